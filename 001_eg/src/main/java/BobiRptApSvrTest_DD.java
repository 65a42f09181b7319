/*
 * Builds the detailed diagnosis for the report application server health measure by copying the
 * PID strings that BobiRptApSvrTest stored for the instance, then uploads the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BobiRptApSvrTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	Hashtable rptAppServerHealthStHT = new Hashtable();

	public BobiRptApSvrTest_DD(String tname){
		super(tname);
	}

	public void healthState_dd(String methodName,String measureName,String targetHost,
							  String reportingName,String portNo,String siteName,
							  String info,String msmtHost,String msmtTime,
							  String state,EgTest egTest){
		try{
			rptAppServerHealthStHT = ((BobiRptApSvrTest)egTest).rptAppServerHealthStHT;
			// For the measures(infnames) that starts with +
			// we need to ignore the leading '+'
			String infname = info;

			// Strip one leading '+' so the name matches the key used when the PID was stored.
			if (info.startsWith("+")){
				infname = info.substring(1,info.length());
			}

			ArrayList listofDD = (ArrayList)rptAppServerHealthStHT.get(infname);

			// With no stored PID, the method returns before uploading anything.
			if(listofDD == null	||	listofDD.size() < 1)
				return;

			for(int i=0 ; i<listofDD.size() ; i++){
				addLine((String)listofDD.get(i));
			}

		}catch(Exception e){
			System.out.println("Exception in "+this.getClass().getName()+" :"+e.toString());
			e.printStackTrace();
		}

		// Also reached when the lookup above threw, since that exception is only printed.
		try{
			uploadStatus = uploadResults(methodName,measureName, reportingName,
									 portNo,siteName, info, msmtHost,
									 msmtTime, state);
			if (!uploadStatus){
				return;
			}
		}catch(Exception e) {
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());

		}
	}

}
