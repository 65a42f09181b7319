/*
 * Supplies detailed-diagnosis lines for a volume measure. It fetches the instance's stored lines
 * from the volume test's table, adds each one with addLine, and then uploads them together with
 * the measure details.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolFireVolTest_DD extends EgTest_DD
{

	boolean uploadStatus = false;
	Hashtable ddHashtable = null;
	String className;
	
	public SolFireVolTest_DD(String testName)
	{
		super(testName);
		className = this.getClass().getName();
		System.out.println(className + " constructor");
	}
	
	public void access_dd(String methodName,
		String measureName,
                String targetHost,
                String reportingName,
                String portNo,
                String siteName,
                String info,
                String msmtHost,
                String msmtTime,
                String state,
		EgTest testObject)
	{
		
		String instanceNameKey = "";
		
		try
		{
			// Reads the table held by the test object; the cast requires a SolFireVolTest.
			ddHashtable = ((SolFireVolTest) testObject).solidFireVolumeDDHT;
			
			// Info "+vol1" gives key "vol1"; info without a leading "+" leaves the key empty.
			if (info.startsWith("+"))
			{
				instanceNameKey = info.substring(1,info.length());
			}
		
			ArrayList dataVector = (ArrayList)ddHashtable.get(instanceNameKey);

			if (dataVector != null && dataVector.size() >=1)
			{
				for (int i=0; i<dataVector.size(); i++)
				{
				  addLine ((String) dataVector.get(i));
				}
			}
			else
			{
				// If there are no lines for the key, the method returns without uploading
				// anything.
				return;
			}
		}
		catch (Exception exception)
		{
			System.out.println("Exception in "  + className + ".access_dd():" + exception.toString());
			exception.printStackTrace();
		}
		
		try
		{
			// targetHost is not passed on to the upload
			uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == true)
			{
			}
			else
			{
			}
		}
		catch(Exception exception)
		{
			logToErrorFile("Error","Exception while uploading " + className);
		}
	}
}
