/*
 * Builds detail lines for two VMMonitoringTest measures from the tables that the test's
 * computeMeasures left on the same instance, then uploads them. Authen_Failed_VMs_dd groups
 * failed-VM entries by their first field and emits one line per entry. Total_VMs_dd emits one line
 * per powered-on VM row. Each method adds its lines with addLine before calling uploadResults, and
 * stores the result in uploadStatus.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VMMonitoringTest_DD extends EgTest_DD{

	public VMMonitoringTest_DD(String testName)
	{
		super(testName);
	}
	
	/**
	 * The test last passed in; both methods read its fields rather than recomputing anything.
	 */
	VMMonitoringTest ddt = null;
	
	boolean uploadStatus = false;
	
	public void Authen_Failed_VMs_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,
			String siteName, String info,String msmtHost, String msmtTime,String state, EgTest test1) 
	{
	    try {
	    	
	    	ddt = (VMMonitoringTest)test1;
	    	Hashtable validUsers_a = ddt.ddHashList;
	    	
	    	// An empty or missing table returns before uploadResults, so nothing is uploaded for
	    	// that call.
	    	if(validUsers_a == null || validUsers_a.size() <= 0) {
	 				return;
	    	}
	    	
	    	String ipAddress = "";
			String outputLine = "";
			
	    	Hashtable tempVmHas_h_a = new Hashtable();
	    	ArrayList tempVM_a_a = null;
	    	
	    	Enumeration validUsersKey_enum_a_a = validUsers_a.keys();
	    	
	    	while(validUsersKey_enum_a_a.hasMoreElements()) {
	    		
	    		String vmKey = (String)validUsersKey_enum_a_a.nextElement();
	    		tempVM_a_a = (ArrayList)validUsers_a.get(vmKey);
	    		
	    		// Entries with fewer than three items, such as those lacking a domain=user part,
	    		// are skipped.
	    		if(tempVM_a_a != null && tempVM_a_a.size() >= 3) {
	    			ipAddress = (String)tempVM_a_a.get(0);
	    			String domain = (String)tempVM_a_a.get(1);
	    			String user = (String)tempVM_a_a.get(2);
	    			
	    			// Key, domain and user are followed by five "-" fields.
	    			outputLine = vmKey + fieldSep + domain + fieldSep + user + fieldSep + "-"
		    		+ fieldSep + "-" +  fieldSep + "-" + fieldSep + "-"
		    		 + fieldSep + "-";
	    			
		    		// Entries are grouped by their first field so that lines sharing that value
		    		// are emitted together.
		    		if(tempVmHas_h_a.containsKey(ipAddress)) {
		    			
		    			ArrayList statusForAVM_a_a = (ArrayList)tempVmHas_h_a.get(ipAddress);
		    			if(statusForAVM_a_a == null) {
		    				statusForAVM_a_a = new ArrayList();
		    			}
		    			statusForAVM_a_a.add(outputLine);
		    			tempVmHas_h_a.put(ipAddress,statusForAVM_a_a);
		    		}else {
		    			ArrayList statusForAVM_a_a = new ArrayList();
		    			statusForAVM_a_a.add(outputLine);
		    			tempVmHas_h_a.put(ipAddress,statusForAVM_a_a);
		    		}
	    		}
	    	}
	    	
	    	Enumeration tempVMNames_enum_a_a = tempVmHas_h_a.keys();
	    	
	    	while(tempVMNames_enum_a_a.hasMoreElements()) {
	    		
	    		Object ob_tempVMNames = tempVMNames_enum_a_a.nextElement();
	    		ipAddress = (String)ob_tempVMNames;
	    		
	    		tempVM_a_a = (ArrayList)tempVmHas_h_a.get(ipAddress);
	    		int tempVMLen = tempVM_a_a.size();
	    		
	    		for(int itemTEmp=0;itemTEmp < tempVMLen; itemTEmp++ ) {
	    			
	    			// Each line starts with the group's first field; for example, the entry k ->
	    			// [a, d, u] gives a S k S d S u S - S - S - S - S -.
	    			outputLine = ipAddress + fieldSep + tempVM_a_a.get(itemTEmp);
	    			
	    			addLine(outputLine);
	    		}
	    	}
	    	
		} catch(Exception exc_a) {exc_a.printStackTrace();}
	    
		// The upload still runs when building the lines threw, because that exception was caught
		// above.
		try {
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info,msmtHost, msmtTime,state);
			
			
		}
		catch(Exception exc_a) {exc_a.printStackTrace();}
	}
	
	public void Total_VMs_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,
			String siteName, String info,String msmtHost, String msmtTime,String state, EgTest test1) 
	{
		try {
		    ddt = (VMMonitoringTest)test1;
			Hashtable vmHash_h_a = ddt.vmDDHashList;
			String vm;
			ArrayList outPut_a_a = null;
			// As above, an empty table returns before uploading.
			if(vmHash_h_a == null || vmHash_h_a.size() <= 0) {
				return;
			}
				
			Enumeration poweredVM_enum_a_a = vmHash_h_a.keys();
			while(poweredVM_enum_a_a.hasMoreElements()) {
				
				vm = (String)poweredVM_enum_a_a.nextElement();
				outPut_a_a = (ArrayList)vmHash_h_a.get(vm);
				
				// Each stored row of a VM becomes one line prefixed with the VM key.
				for(int j=0;j<outPut_a_a.size();j++)
					addLine(vm + fieldSep + outPut_a_a.get(j));
			}
			
				
		} catch(Exception exc_a) {exc_a.printStackTrace();}
		
		try {
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info,msmtHost, msmtTime,state);
			
			
		}
		catch(Exception exc_a) {exc_a.printStackTrace();}
		
	}


}
