/*
 * Turns the "date|message" entries that AGateStatusTest stored for one info key into detail rows
 * and uploads them. Num_messages_dd looks up the key in the test's ht_data and rejoins date and
 * message with the inherited fieldSep for addLine. It then calls uploadResults for the given
 * measure.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class AGateStatusTest_DD extends EgTest_DD
{
	/*-----------------------------------------------------------------------------------------------------

		Member declarations.

	-----------------------------------------------------------------------------------------------------*/
	boolean uploadStatus = false;

	/*-----------------------------------------------------------------------------------------------------

		Constructor.

	-----------------------------------------------------------------------------------------------------*/
	public AGateStatusTest_DD(String testName)
	{
		super(testName);
	}

	/*-----------------------------------------------------------------------------------------------------

		Detail DD function (Messages)

	-----------------------------------------------------------------------------------------------------*/
	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName,
					 String portNo, String siteName, String info, String msmtHost,
					 String msmtTime, String state, EgTest t)
	{
		// Any EgTest that is not an AGateStatusTest makes this cast throw, and the catch below
		// logs it without uploading.
		AGateStatusTest test = (AGateStatusTest)t;
		try
		{
			if(test.ht_data != null)
			{
				// The first character of info is dropped to recover the info key used in
				// ht_data.
				String path = info.substring(1);
				// A key with no stored list adds no rows, yet uploadResults below still runs.
				if(test.ht_data.containsKey(path))
				{
					ArrayList data = (ArrayList)test.ht_data.get (path);

					if(data != null && data.size() > 0)
					{
						String line = null;
						String dataString = null;
						
						String date = null;
						String msg = null;

						for(int i = 0; i < data.size(); i++)
						{
							dataString = (String) data.get (i);
							if(dataString != null)
							{
								System.out.println("DD:" + dataString);
								StringTokenizer st = new StringTokenizer(dataString,"|");

								// Each entry is split on "|", so the first token is the date and
								// the second is the message text.
								date = st.nextToken();
								msg = st.nextToken();
								
								line = date + fieldSep + msg ;
								addLine(line);
							}
						}
					}
				}
			}
			//***********Upload Results************************************************
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus)
				return;

		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
			System.out.println (ex.getMessage ());
			// uploadResults sits inside the same try, so an exception while building rows also
			// skips the upload for this call.
			logToErrorFile("Error","Exception while uploading");
		}
	}
}
