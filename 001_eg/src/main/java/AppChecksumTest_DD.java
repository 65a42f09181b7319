/*
 * Builds the drill-down line for one changed file. It takes the measure key passed as info, looks
 * up the [old, new] checksum pair that AppChecksumTest put in checkSumDD_Ht during the same run,
 * adds one "old<sep>new" line, and uploads it with uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AppChecksumTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	AppChecksumTest obj = null;

	public AppChecksumTest_DD(String args) {
		super(args);
	}

	public void ChecksumMod_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

		String thisEntityID = msmtHost;
	    try {
	    
	    	// info is the measure key, for example "App1*config.xml" or a bare path, possibly with
	    	// a leading '+'.
	    	String obj_entity = info;
			/*
			 * Check if obj_entity has a '+' sign in the beginning. If yes,
			 * remove it
			 */
			if (obj_entity.startsWith("+"))
				obj_entity = obj_entity.substring(1);

	    	// The test passed in must be an AppChecksumTest; any other type throws, is caught
	    	// below, and no line is added.
	    	obj = (AppChecksumTest) test;
	    	AppChecksumTest checksumobj = obj;
	    	
	    	Hashtable checkSumDD_Htables = checksumobj.checkSumDD_Ht;
	    	// Returns before uploading when the run found no changes or has no pair for this key,
	    	// so nothing is uploaded for an unchanged file.
	    	if(checkSumDD_Htables == null || checkSumDD_Htables.size() == 0){
	    		return;
	    	}
	    	
	    	
	    	ArrayList filechecksums = (ArrayList) checkSumDD_Htables.get(obj_entity);
	    	if(	filechecksums == null || filechecksums.size() < 2){
	    		return;
	    	}
	    	   
	    	String 	oldFileChecksum = (String) filechecksums.get(0)	;
	    	if(	oldFileChecksum == null || oldFileChecksum.length() == 0){
	    		// An empty stored value is shown as "N/A".
	    		oldFileChecksum = "N/A";
	    	}else{
	    		oldFileChecksum = oldFileChecksum.trim();
	    	}
	    	
	    	String newfileChecksum = (String) filechecksums.get(1);
	    	
	    	if(	newfileChecksum == null || newfileChecksum.length() == 0){
	    		newfileChecksum = "N/A";
	    	}else{
	    		newfileChecksum = newfileChecksum.trim();
	    	}
	    	
	    	String tdata = oldFileChecksum + fieldSep + newfileChecksum ;
	    	
	    	System.out.println("[AppChecksumTest_DD] ChecksumMod_dd==>"+tdata);
			
			addLine(tdata);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if building the line above threw an exception.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, thisEntityID, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading");
		}

	}
}
