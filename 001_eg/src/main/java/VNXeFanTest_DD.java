/*
 * Adds the detail rows that VNXeFanTest stored for one fan to the report, then uploads the health
 * result with uploadResults. The heartbeat argument must be the VNXeFanTest instance that just
 * ran, because its vnxeFanDDHT is read through a cast.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeFanTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	
	Hashtable ddHashtable =null;
	String className = getClass().getName();

	public VNXeFanTest_DD(String testName)
	{
		super(testName);
		System.out.println(className+" constructor");
	}

	public void healthStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String  info, String msmtHost,String msmtTime,String state,EgTest heartbeat)
	{
		try
		{
			ddHashtable = ((VNXeFanTest) heartbeat).vnxeFanDDHT;
			String updatedKey = "";
			// Fan names are stored without the leading "+" that info carries. For example "+Fan
			// A" is looked up as "Fan A".
			if (info.startsWith("+"))
			{
				updatedKey = info.substring(1, info.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			// When this fan has no rows, the method returns here before uploadResults is called,
			// so nothing is uploaded for it.
			if(ddArrList == null || ddArrList.size() <=0) return;
			
			for (int i = 0; i < ddArrList.size(); i++)
			{
				super.addLine((String) ddArrList.get(i));
			}
			
		} catch (Exception e)
		{
			System.out.println("Exception in " + className + ".HealthState_dd():" + e.toString());
			e.printStackTrace();
		}

		try
		{
			// Also runs after a failed lookup, because the first catch does not return.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}

	}
}
