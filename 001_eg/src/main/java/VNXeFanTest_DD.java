import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeFanTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	
	Hashtable ddHashtable =null;
	String className = getClass().getName();

	public VNXeFanTest_DD(String applicationId)
	{
		super(applicationId);
		System.out.println(className+" constructor");
	}

	public void healthStatus_dd(String groupname, String hyperIP, String envId, String hyper, String instName, String timeStamp, String  diskkey, String diskcapacity,String attribute,String alertlevel,EgTest heartbeat)
	{
		try
		{
			ddHashtable = ((VNXeFanTest) heartbeat).vnxeFanDDHT;
			String updatedKey = "";
			// Fan names are stored without the leading "+" that diskkey carries. For example "+Fan
			// A" is looked up as "Fan A".
			if (diskkey.startsWith("+"))
			{
				updatedKey = diskkey.substring(1, diskkey.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			// With no detail rows for this key, the method returns before uploading.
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
			uploadStatus = uploadResults(groupname, hyperIP, hyper, instName, timeStamp, diskkey, diskcapacity,attribute,alertlevel);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}

	}
}
