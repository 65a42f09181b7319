import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the detailed-diagnosis line for one PSU from the table filled by UCSCsPSUsTest.
 */
public class UCSCsPSUsTest_DD extends EgTest_DD {
    /**
     * The constructor for the DD test
     *
     * @param name the name of the desired test
     */
    public UCSCsPSUsTest_DD(String name){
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
            // A name without the leading "+" leaves inst empty, so the lookup below finds nothing.
            if(info.startsWith("+")){
                inst = info.substring(1);
            }
            
    		Hashtable chassisPSUsDDHash = ((UCSCsPSUsTest)fromTest).chassisPSUsDDHash;

			if(chassisPSUsDDHash==null || chassisPSUsDDHash.size()==0) return;
			
			// An unknown instance skips the line and the upload, which would have nothing to send.
			if(!chassisPSUsDDHash.containsKey(inst)) return;

			ArrayList DDHashRecord = (ArrayList) chassisPSUsDDHash.get(inst);
			
			// Needs the five fields in the order written by UCSCsPSUsTest.
			if(DDHashRecord == null || DDHashRecord.size()<5) return;

			String id = (String) DDHashRecord.get(0);
			String model = (String) DDHashRecord.get(1);
			String revision = (String) DDHashRecord.get(2);
			String serial = (String) DDHashRecord.get(3);
			String vendor = (String) DDHashRecord.get(4);
			
    		
    		addLine(id + fieldSep +  model + fieldSep + revision + fieldSep + serial + fieldSep +vendor); 
    		
    	}catch(Exception ex){	  
			logToErrorFile("ERROR","UCSCsPSUsTest_DD",  EgInstallInfo.getStackTraceAsString(ex)); 
			ex.printStackTrace();
		}
    	// Runs when the block above added its line or failed; an early return above skips it, and
    	// then no line was added, so uploadResults would have had nothing to send.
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
