/*
 * Copies stored text lines for one reported row into the output with the inherited addLine, then
 * uploads that row's results through uploadResults. The lines come from the realDDHash table of
 * the ANLBRSTest object passed in.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ANLBRSTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private ANLBRSTest obj = null;

	public ANLBRSTest_DD(String testName)
	{
		super(testName);
	}

	/**
	 * The lookup and the upload sit in separate try blocks, so an exception while adding lines is
	 * logged and the row is still uploaded.
	 */
	public void rsStatus_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest scriptObj)
	{
		try
		{
			obj = (ANLBRSTest) scriptObj;

			Hashtable realDDHash = obj.realDDHash;
			// The key stays empty unless info starts with "+"; for example, info "+siteA" gives
			// key "siteA".
			String ddKey = "";
			if (info.startsWith("+"))
			{
				ddKey = info.substring(1,info.length());
			}
			if (realDDHash != null && realDDHash.size() > 0)
			{
				ArrayList tempList = (ArrayList) realDDHash.get(ddKey);
				if (tempList != null && tempList.size() > 0)
				{
					for (int i = 0; i < tempList.size(); i++)
					{
						addLine((String) tempList.get(i));
					}
				}
			}
		}
		catch (Exception e)
		{
			logToErrorFile("Error:", "Exception occur in ANLBRSTest_DD,"
					+ e.toString());
			e.printStackTrace();
		}

		try
		{
			// The boolean result is kept in the uploadStatus field.
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:", "ANLBRSTest_DD Exception while uploading");
		}
	}

}
