import java.util.ArrayList;
import java.util.Hashtable;

public class SANRAIDLUNTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	Hashtable genericSMISLUNDDHashtable = null;
	
	public SANRAIDLUNTest_DD(String args){
		super(args);
	}
	
	public void healthState_dd(String datacenter,  String type, String level, String test_name, String test_type, String noHealthState, String NotOKKey, 
	 		String NotOKLabel, String OKKey, String OKLabel, EgTest egt) { 
		
		try {
		genericSMISLUNDDHashtable = ((SANRAIDLUNTest)egt).genericSMISLUNDDHashtable;
		String okLabel  = "";		
		if (NotOKKey.startsWith("+")) {
			okLabel = NotOKKey.substring(1, NotOKKey.length());
		}
		// The lookup key is NotOKKey minus a leading "+"; without that prefix the key stays empty,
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
			uploadStatus = uploadResults(datacenter,  type, test_name, test_type, noHealthState, NotOKKey, NotOKLabel, OKKey, OKLabel);
		} catch (Exception e){
			logToErrorFile("Error", "Exception while uploading "+this.getClass().getName());
		}

	}	
	
}
