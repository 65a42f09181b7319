import java.util.ArrayList;
import java.util.Enumeration;

public class R3StatusTest_DD extends EgTest_DD
{
	boolean uploadStatus;

	public R3StatusTest_DD(String testName)
	{
		super(testName);
		uploadStatus = false;
	}

	/**
	 * Reports, for the component named by info without its first character, every status value
	 * that does not end in "Ok"; "Entire System" is never reported.
	 */
	public void Success_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		R3StatusTest obj = (R3StatusTest)test;
		try
		{
			String compName = "";
			for(Enumeration keys = obj.ht_StatusValues.keys(); keys.hasMoreElements(); )
			{
				compName = (String)keys.nextElement();
				if(compName == null || compName.equalsIgnoreCase("Entire System")) continue;
				// info must be at least one character long, or substring throws and the catch
				// below logs an upload error.
				if(!compName.equalsIgnoreCase(info.substring(1))) continue;
				ArrayList statusValues = (ArrayList)obj.ht_StatusValues.get(compName);
				for(int i=0; i<statusValues.size(); i++)
				{
					String status = (String)statusValues.get(i);
					if(status.endsWith("Ok")) continue;
					
					System.out.println("DD:" + status);
					addLine(compName + this.fieldSep + status);
				}
			}
			// Upload runs even when no line was added, so an all-Ok component still sends an empty
			// result.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
