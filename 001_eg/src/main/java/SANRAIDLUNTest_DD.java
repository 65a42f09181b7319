import java.util.ArrayList;
import java.util.Hashtable;

public class SANRAIDLUNTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	Hashtable genericSMISLUNDDHashtable = null;
	
	public SANRAIDLUNTest_DD(String args){
		super(args);
	}
	
	public void healthState_dd(String methodName,  String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, 
	 		String msmtHost, String msmtTime, String state, EgTest egt) { 
		
		try {
		genericSMISLUNDDHashtable = ((SANRAIDLUNTest)egt).genericSMISLUNDDHashtable;
		String okLabel  = "";		
		if (info.startsWith("+")) {
			okLabel = info.substring(1, info.length());
		}
		// The lookup key is info minus a leading "+"; without that prefix the key stays empty,
		// and an empty or missing list ends the method before anything is uploaded.
		ArrayList LUNList = (ArrayList)genericSMISLUNDDHashtable.get(okLabel);
		if (LUNList != null) {
			if (LUNList.size() >= 1) {
				for (int i=0; i<LUNList.size(); i++) {
					addLine((String)LUNList.get(i));
				}
			} else {
				return;
			}
		} else {
			return;
		}
		} catch (Exception e) {
			System.out.println("Exception in "+this.getClass().getName()+" healthState_dd(): "+e.toString());
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName,  measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e){
			logToErrorFile("Error", "Exception while uploading "+this.getClass().getName());
		}

	}	
	
}
