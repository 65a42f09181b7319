/*
 * Turns the entries that AGateAccessTest stored for one info key into detail rows and then uploads
 * them. Num_accesses_dd looks up the key in the test's ht_data and splits each "|"-joined entry
 * into its six columns. It rejoins them with the inherited fieldSep and hands each row to addLine,
 * after which uploadResults sends the result for the given measure.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class AGateAccessTest_DD extends EgTest_DD
{
	/*-----------------------------------------------------------------------------------------------------

		Member declarations.

	-----------------------------------------------------------------------------------------------------*/
	boolean uploadStatus = false;

	/*-----------------------------------------------------------------------------------------------------

		Constructor.

	-----------------------------------------------------------------------------------------------------*/
	public AGateAccessTest_DD(String testName)
	{
		super(testName);
	}

	/*-----------------------------------------------------------------------------------------------------

		Detail DD function (Uploads).

	-----------------------------------------------------------------------------------------------------*/
	public void Num_accesses_dd(String methodName, String measureName, String targetHost, String reportingName,
					 String portNo, String siteName, String info, String msmtHost,
					 String msmtTime, String state, EgTest t)
	{
		// The cast expects the EgTest passed in to be an AGateAccessTest; any other type throws,
		// and the catch below logs it before anything is uploaded.
		AGateAccessTest test = (AGateAccessTest)t;
		try
		{
			if(test.ht_data != null)
			{
				// The first character of info is dropped to recover the info key used in
				// ht_data.
				String path = info.substring(1);
				// A key with no stored entries adds no rows, but uploadResults below still runs.
				if(test.ht_data.containsKey(path))
				{
					ArrayList data = (ArrayList)test.ht_data.get (path);

					if(data != null && data.size() > 0)
					{
						String line = null;
						String dataString = null;

						String appName = null;
						String date = null;
						String client = null;
						String hostName = null;
						String method = null;
						String uri = null;

						for(int i = 0; i < data.size(); i++)
						{
							dataString = (String) data.get (i);
							if(dataString != null)
							{
								System.out.println("DD:" + dataString);
								StringTokenizer st = new StringTokenizer(dataString,"|");

								// Each entry holds six non-empty fields written by
								// AGateAccessTest, so the six nextToken calls line up with
								// appName, date, client, hostName, method and uri.
								appName = st.nextToken();
								date = st.nextToken();
								client = st.nextToken();
								hostName = st.nextToken();
								method = st.nextToken();
								uri = st.nextToken();

								line = appName + fieldSep + date + fieldSep + client + fieldSep + hostName + fieldSep + method + fieldSep + uri;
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
			// uploadResults sits inside the same try, so an exception while looking up or
			// splitting entries also skips the upload for this call.
			logToErrorFile("Error","Exception while uploading");
		}
	}
}
