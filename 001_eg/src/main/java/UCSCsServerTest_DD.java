import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the detailed-diagnosis line for one server from the table filled by UCSCsServerTest.
 */
public class UCSCsServerTest_DD extends EgTest_DD {
    /**
     * The constructor for the DD test
     *
     * @param name the name of the desired test
     */
    public UCSCsServerTest_DD(String name){
        super(name);
    }
  
    boolean uploadStatus = false;    

    public void OperState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
        String siteName, String info, String msmtHost, String msmtTime, String state,
         EgTest fromTest) {
    	String chassis = null;
    	try{
    		// Instance names arrive with a leading "+"
    		String inst="";
            // Without the "+" prefix, inst stays empty and no record is found.
            if(info.startsWith("+")){
                inst = info.substring(1);
            }
            
    		Hashtable chassisServersDDHash = ((UCSCsServerTest)fromTest).chassisServersDDHash;

			if(chassisServersDDHash==null || chassisServersDDHash.size()==0) return;
			
			if(!chassisServersDDHash.containsKey(inst)) return;

			ArrayList DDHashRecord = (ArrayList) chassisServersDDHash.get(inst);
			
			// Needs all ten fields, in the order written by UCSCsServerTest.
			if(DDHashRecord == null || DDHashRecord.size()<10) return;

			String slotId = (String) DDHashRecord.get(0);
			String chassisId = (String) DDHashRecord.get(1);
			String model = (String) DDHashRecord.get(2);
			String revision = (String) DDHashRecord.get(3);
			String serial = (String) DDHashRecord.get(4);
			String vendor = (String) DDHashRecord.get(5);
			String name = (String) DDHashRecord.get(6);
			String uuid = (String) DDHashRecord.get(7);
			String assignedToDn = (String) DDHashRecord.get(8);
			String originalUuid = (String) DDHashRecord.get(9);
			
    		
    		addLine(slotId + fieldSep +  chassisId + fieldSep + model + fieldSep + revision + fieldSep + serial + fieldSep +vendor + fieldSep + name+ fieldSep + uuid + fieldSep + assignedToDn + fieldSep+ originalUuid); 
    		
    	}catch(Exception ex){	  
			logToErrorFile("ERROR","UCSCsServerTest_DD",  EgInstallInfo.getStackTraceAsString(ex)); 
			ex.printStackTrace();
		}
    	// Runs when a line was added or the block above failed; an early return above skips it,
    	// and then no line was added, so uploadResults would have had nothing to send.
    	try{
    		//Method for uploading the gathered information to the server.
    		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    	}
    	catch(Exception ex){
        	ex.printStackTrace();
        	logToErrorFile("Error", "Exception while uploading");	
        	return;
        }   		
	}
	
}
