import java.util.ArrayList;

/**
 * Detail test that uploads the stored concurrent and full GC lines for one GC key.
 */
public class SapWasGCTest_DD extends EgTest_DD {
	boolean uploadStatus = false ;

	public SapWasGCTest_DD(String testNainstanceKey_value) {
		super(testNainstanceKey_value);
	}
	
	public void numGC_dd (String seq_id, 
							String server_id, 
							String serverName,
							String testNameVal, 
							String testKey,
							String entId,
							String instanceKeyVal,
							String groupKeyVal,
							String dbOK,
							String extraVal, EgTest testRef) {
		
		try {
			SapWasGCTest testRef0 = (SapWasGCTest) testRef ;
			Object gcList = null ;
			String instanceKey = instanceKeyVal ;
			// A leading "+" on the instance key is removed before the lookup; the original key is
			// still the one uploaded.
			if (instanceKey.startsWith("+"))
				instanceKey = instanceKey.substring(1) ;
			
			// Reads the test's ddTbl from its latest run; a key with no lines adds nothing, and
			// the method returns before uploading.
			gcList = (ArrayList) testRef0.ddTbl.get(instanceKey) ;
			System.out.println("SapWasGCTest_DD : DD table for instance " + instanceKey + " is " + gcList) ;
			if (gcList == null || ((ArrayList) gcList).size() == 0) // no GC entries
				return ;
				
			for (int f = 0 ; f < ((ArrayList) gcList).size() ; f++) {
				String lineStr = (String) ((ArrayList) gcList).get(f) ;				
				addLine (lineStr) ;
			}
			
		} catch (Exception e) {			
			System.out.println ("Error SapWasGCTest_DD : " + e.toString()) ;
			logToErrorFile("Error", "SapWasGCTest_DD : " + e.toString()) ;
			e.printStackTrace() ;
		}
		
				
		// Reached after lines are added, or after an exception while adding them.
		try {
			uploadStatus = uploadResults (
				seq_id,	// seq_id
				server_id,
				testNameVal, // test name
				testKey,	// test key
				entId, 	// entity id
				instanceKeyVal, // instance key 
				groupKeyVal, 	// entity type key
				dbOK, extraVal) ;
				System.out.println ("Upload status :: " + uploadStatus) ;
			if (uploadStatus) {
			} 
		
		} catch (Exception e) {
			e.printStackTrace() ;
			logToErrorFile ("Error", "Exception while uploading") ;
			System.out.println ("Error : Exception while uploading") ;
		}

				
	}
	
	

}
