import java.util.ArrayList;
import java.util.Hashtable;

public class ANLBRSTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private ANLBRSTest obj = null;

	public ANLBRSTest_DD(String dataFile)
	{
		super(dataFile);
	}

	public void rsStatus_dd(String procDirectory, String DDReportingName,
			String inputFileName, String inputDataFile, String spoolPath,
			String spoolFileName, String pp, String ee,
			String dc, String url, EgTest scriptObj)
	{
		try
		{
			obj = (ANLBRSTest) scriptObj;

			Hashtable realDDHash = obj.realDDHash;
			String ddKey = "";
			if (pp.startsWith("+"))
			{
				ddKey = pp.substring(1,pp.length());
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
			uploadStatus = uploadResults(procDirectory, DDReportingName,
					inputDataFile, spoolPath, spoolFileName, pp, ee, dc, url);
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
