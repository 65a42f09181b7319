/*
 * Supplies detail rows for one cache measure by reading the detail table that the SapWasCachesTest
 * run filled in. The instance key comes from info with its leading plus sign removed, and a
 * matching entry is added through addLine before uploadResults sends the result.
 */
import java.util.Hashtable;

public class SapWasCachesTest_DD extends EgTest_DD {
	
	private SapWasCachesTest obj = null;
	boolean uploadStatus = false;
	
	
	public SapWasCachesTest_DD(String name){ 
		super(name);
	}
	
	
	public void health_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {

		try {
			
			// The cast requires the test object to be a SapWasCachesTest; any other type throws,
			// which is caught and logged, and the upload is still attempted.
			obj = (SapWasCachesTest) testObject;
			
			Hashtable <String, String> measureDDHash = obj.measureDDHash;
			
			System.out.println("DEBUG : SapWasAcsPntTest_DD >> Measure Hash = " + measureDDHash);
			
			if (measureDDHash == null || measureDDHash.isEmpty() || measureDDHash.size() <= 0) 
				return;
			
			// When info lacks a leading plus the key stays empty, and since every stored key
			// contains a backslash the lookup finds nothing and the method returns without
			// uploading.
			String instanceNameKey = "";
			if (info.startsWith("+"))
				instanceNameKey = info.substring(1, info.length());
			
			// For example, info +server0\C1 looks up server0\C1, the key built in computeMeasures.
			String measureValue = measureDDHash.get(instanceNameKey);
			
			// A cache that was GREEN has no entry, so the method returns here without reaching the
			// upload.
			if (measureValue == null || measureValue.length() < 1) 
				return;
			else
				addLine(measureValue);
			
		} catch (Exception e) {
			logToErrorFile("Error", "SapWasAcsPntTest_DD " + e.toString());
			e.printStackTrace(); 
		}

		try {
			
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			
			System.out.println("Upload status :: " + uploadStatus);
			
			 if(uploadStatus)
				return; 
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
