import java.util.ArrayList;
import java.util.Hashtable;

public class UnivDBAcGrLkTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private UnivDBAcGrLkTest obj =null;
	public UnivDBAcGrLkTest_DD(String deviceName)
	{
		super(deviceName);
	}

	public void lockCount_dd(String deviceName, String reportingServer, String testName, String entity, String clusterId, String clusterKey,String key, String errmsg,String val, String measID, EgTest egtest)
	{
		try
		{
			obj = (UnivDBAcGrLkTest)egtest;
			Hashtable activeGroupLockCountDDHT = obj.activeGroupLockCountDDHT;

			if((activeGroupLockCountDDHT == null) || (activeGroupLockCountDDHT.isEmpty()) || (activeGroupLockCountDDHT.size() == 0)) return;

			String inter = "";
			// A key without a leading "+" leaves inter empty. That matches no group, so no detail
			// lines are added, but the upload below still runs.
			if(key.startsWith("+")) {
				inter=key.substring(1,key.length());
			}

			// The group name after "+" selects the lock lines that debugComputeMeasures stored for
			// that group.
			ArrayList tmpList = (ArrayList)activeGroupLockCountDDHT.get(inter);
			if(tmpList ==null || tmpList.size()<1) return;

			for(int k=0; k< tmpList.size(); k++) {
				addLine((String)tmpList.get(k));
			}
		}
		catch(Exception exp)
		{
			logToErrorFile("Error", getClass().getName()+" "+exp.toString());
			exp.printStackTrace();
		}

		try
		{
			// This runs even when the detail table was missing or the lookup failed in the block
			// above.
			uploadStatus = uploadResults(deviceName, reportingServer, entity, clusterId, clusterKey,key, errmsg,val, measID);
			if(!uploadStatus) return;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			logToErrorFile("Error", getClass().getName()+"    Exception while uploading");
		}
	}
}
