/*
 * Builds detailed diagnosis output for one LUN health measurement: it reads the per-instance line
 * lists from the DelCmplLUNTest run, adds the lines for the named instance, and then uploads.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DelCmplLUNTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	Hashtable genericSMISLUNDDHashtable = null;

	public DelCmplLUNTest_DD(String testName) {
		super(testName);	
	}

	public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest eTest) {
		try
		{
			genericSMISLUNDDHashtable = ((DelCmplLUNTest)eTest).genericSMISLUNDDHashtable;
			String instanceName = "";
			// Info such as "+Lun05" yields the key "Lun05"; info without the '+' prefix is looked
			// up under an empty key.
			if(info.startsWith("+")) {
				instanceName = info.substring(1,info.length());
			}
			ArrayList al = (ArrayList) genericSMISLUNDDHashtable.get(instanceName);
			
			// A null or empty list ends the call before the upload; an exception in this block is
			// only printed, and the upload below still runs.
			if(al==null || al.size() < 1) return;
			
			for(int i = 0; i < al.size(); i++) {
			  addLine((String) al.get(i));
			}
		}
		catch(Exception e) {
			System.out.println("Exception in "+this.getClass().getName()+" healthState_dd(): "+e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) {
				return;
			}
		}
		catch(Exception ex) {
			logToErrorFile("Error","Exception while uploading "+this.getClass().getName());
		}
	}
}
