/*
 * Writes the stored detail lines for one GC measure instance and uploads them. numGC_dd strips a
 * leading plus from the instance info and looks up that key in the ddTbl of the SapWasGCTest
 * passed in. It adds each stored line with addLine, then calls uploadResults, but returns before
 * uploading when there are no lines.
 */
import java.util.ArrayList;

public class SapWasGCTest_DD extends EgTest_DD {
	boolean uploadStatus = false ;

	public SapWasGCTest_DD(String testName) {
		super(testName);
	}
	
	public void numGC_dd (String methodName, 
							String measureName, 
							String targetHost,
							String reportingName, 
							String portNo,
							String siteName,
							String info,
							String msmtHost,
							String msmtTime,
							String state, EgTest testRef) {
		
		try {
			SapWasGCTest testRef0 = (SapWasGCTest) testRef ;
			Object gcList = null ;
			// ddTbl keys have the form process\type with no leading plus.
			String instanceKey = info ;
			if (instanceKey.startsWith("+"))
				instanceKey = instanceKey.substring(1) ;
			
			gcList = (ArrayList) testRef0.ddTbl.get(instanceKey) ;
			System.out.println("SapWasGCTest_DD : DD table for instance " + instanceKey + " is " + gcList) ;
			// This return inside the try skips the upload below, whereas an exception here is only
			// logged and the upload still runs.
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
		
				
		try {
			uploadStatus = uploadResults (
				methodName,	// methodName
				measureName,
				reportingName, // test name
				portNo,	// test key
				siteName, 	// entity id
				info, // instance key 
				msmtHost, 	// entity type key
				msmtTime, state) ;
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
