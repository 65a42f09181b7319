/*
 * Turns one measure's group name into detailed-diagnosis lines. It takes the name from `info`
 * after a leading "+", looks it up in the table that `UnivDBAcGrLkTest` filled, adds each stored
 * row as a line and then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UnivDBAcGrLkTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private UnivDBAcGrLkTest obj =null;
	public UnivDBAcGrLkTest_DD(String testName)
	{
		super(testName);
	}

	public void lockCount_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost,String msmtTime, String state, EgTest egtest)
	{
		try
		{
			obj = (UnivDBAcGrLkTest)egtest;
			Hashtable activeGroupLockCountDDHT = obj.activeGroupLockCountDDHT;

			// An empty table, or a missing group list below, returns before the upload step.
			if((activeGroupLockCountDDHT == null) || (activeGroupLockCountDDHT.isEmpty()) || (activeGroupLockCountDDHT.size() == 0)) return;

			String inter = "";
			// Without a leading "+", `inter` stays "" and is looked up as the key.
			if(info.startsWith("+")) {
				inter=info.substring(1,info.length());
			}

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
			// This runs even after an exception in the block above, uploading whatever lines were
			// added.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,info, msmtHost,msmtTime, state);
			if(!uploadStatus) return;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			logToErrorFile("Error", getClass().getName()+"    Exception while uploading");
		}
	}
}
