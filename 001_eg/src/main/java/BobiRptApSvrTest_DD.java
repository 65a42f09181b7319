import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Supplies the PID diagnosis for the health state measure, taken from the running
 * BobiRptApSvrTest.
 */
public class BobiRptApSvrTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	Hashtable rptAppServerHealthStHT = new Hashtable();

	public BobiRptApSvrTest_DD(String tname){
		super(tname);
	}

	public void healthState_dd(String measID,String measName,String ci_ID,
							  String ci_name,String ci_type,String inst_ID,
							  String inst_name,String inst_URL,String meas_value,
							  String extraInfo,EgTest egTest){
		try{
			// The table is read from the test object passed in, so it holds whatever the latest
			// poll stored.
			rptAppServerHealthStHT = ((BobiRptApSvrTest)egTest).rptAppServerHealthStHT;
			// For the measures(infnames) that starts with +
			// we need to ignore the leading '+'
			String infname = inst_name;

			// The key has the leading '+' removed; names without '+' do not receive this
			// adjustment.
			if (inst_name.startsWith("+")){
				infname = inst_name.substring(1,inst_name.length());
			}

			ArrayList listofDD = (ArrayList)rptAppServerHealthStHT.get(infname);

			// When no diagnosis exists, the method returns before uploadResults, so nothing is
			// uploaded for this measure.
			if(listofDD == null	||	listofDD.size() < 1)
				return;

			for(int i=0 ; i<listofDD.size() ; i++){
				addLine((String)listofDD.get(i));
			}

		}catch(Exception e){
			System.out.println("Exception in "+this.getClass().getName()+" :"+e.toString());
			e.printStackTrace();
		}

		try{
			uploadStatus = uploadResults(measID,measName, ci_name,
									 ci_type,inst_ID, inst_name, inst_URL,
									 meas_value, extraInfo);
			if (!uploadStatus){
				return;
			}
		}catch(Exception e) {
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());

		}
	}

}
