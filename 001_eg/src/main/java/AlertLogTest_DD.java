import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Purpose          : This class defines Data Dicitionary methods for AlertLogTest class
 */
public class AlertLogTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	public AlertLogTest_DD(String testName){
		super(testName);
	}
	
	/** 
	* This is the data dictionary method for the Num_recent_errors measument. 
	* This is intended to do the programatic configuration of the Graph Setups/Groups.
	*/
	public void Num_recent_errors_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime, String state,EgTest testObj) {
		
		// The caller must pass the AlertLogTest whose h_patternsAL was filled during its own
		// collection run. Otherwise the cast fails.
		AlertLogTest te = (AlertLogTest)testObj;
		
		Hashtable h_patternsAL = te.h_patternsAL;
		
		if(h_patternsAL == null || h_patternsAL.size() == 0)
			return;
			
		// The expression is the key used to pick one pattern's list of matched record groups.
		if(!te.h_patternsAL.containsKey(info))
			return;
			
		ArrayList matchVector = (ArrayList)te.h_patternsAL.get(info);
		
		
		if(matchVector == null)
			return;
		
		int size = matchVector.size();
		for(int i = 0; i< size; i++){
			
			// Each element is a group of record lines. A null group is skipped.
			ArrayList records = (ArrayList)matchVector.get(i);
			
			if(records == null)
				continue;
			
			int recSize = records.size();
			for(int j = 0; j < recSize; j++){
				String rec = ((String)records.get(j)).trim();
				// Blank lines are left out of the upload.
				if(rec.length() > 0)
					addLine(rec);
			}	
		}// end of outer for loop
				
		try{
			// Any exception from the upload is logged, and the drill-down just ends without
			// results.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state); 
			if(uploadStatus);	
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}// end of catch	
		
	}//end of Num_recent_errors_dd

}//end of AlertLogTest_DD
