import java.util.ArrayList;
import java.util.Hashtable;

public class XIOSCSIPMITest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	Hashtable xioSCIPMIDDHashtable =  null;
	
	public XIOSCSIPMITest_DD(String testName) {
		super(testName);
		System.out.println(this.getClass().getName() + " constructor");	
	}    
	
	
	/**
	 * Copies the stored diagnosis rows for one instance into lines, then uploads them.
	 */
	public void ipmiLinkConnSt_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest instance) {
		
		try{
			xioSCIPMIDDHashtable = ((XIOSCSIPMITest)instance).xioSCIPMIDDHashtable;
			
			String tempKey = "";
			
			//We add optional prefix + to the instance name
			//We strip out the + and use the result as the token key
			if(info.startsWith("+")){ 
				// The leading "+" is dropped to form the lookup key; without the prefix tempKey
				// stays empty and the lookup uses "".
				tempKey = info.substring(1, info.length());
			}	
					
			
			// The table belongs to the XIOSCSIPMITest instance passed in, so these rows are
			// whatever that test stored during its last run.
			ArrayList dataList = (ArrayList)xioSCIPMIDDHashtable.get(tempKey);
			
			// With no rows for this instance nothing is added and the method returns before
			// uploading, so no upload is made for it.
			if(dataList == null || dataList.size() < 1){
				return;
			}
			
			// Each stored string becomes one line of the detailed diagnosis, kept in list order.
			for(int i=0; i<dataList.size(); i++) {
				String tempDataStr = (String)dataList.get(i);
				addLine(tempDataStr);				
			}
			
		}catch(Exception e){
			System.out.println("Exception in " + reportingName + ":" + this.getClass().getName() + " ipmiLinkConnSt_dd(): " + e.toString());
			e.printStackTrace();
		}
		
		// The upload runs even if building the lines above threw, so a partial set of lines can
		// still be sent.
		try{
			// Now that we have constructed a line we need to upload the line.
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state); 

			if(uploadStatus) {
				//successful
			}else {
				//failure
			}
		}catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + reportingName + ":" + this.getClass().getName());
		}	
		
	}
	
}
