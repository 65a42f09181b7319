/*
 * Builds the detail rows for the warning measure from the template maps CfLogTest filled in its
 * latest run, and uploads them in one call.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class CfLogTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	// Constructor
	public CfLogTest_DD(String testName) {
		super(testName);	
	} // constructor

	public void Current_warnings_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest currentTest) {
		CfLogTest cfLogTest = (CfLogTest)currentTest;
		Hashtable fileCountMap = cfLogTest.fileCountMap;
		Hashtable fileTimeMap = cfLogTest.fileTimeMap;
		// Missing or empty maps mean no template line was timed, so nothing is uploaded.
		if((fileCountMap == null) || (fileCountMap.size() == 0)
			|| (fileTimeMap == null) || (fileTimeMap.size() == 0)) {
			return;
		}

		Enumeration enu = fileCountMap.keys();
		// One row per template, in Hashtable order: name, hit count and average time to 4 places,
		// e.g. count 2 and total 350 give 175.0; templates with a missing entry or a zero count
		// are skipped.
		while(enu.hasMoreElements()){
			String key = (String)enu.nextElement();

			Long count  = (Long)fileCountMap.get(key);
			Long time  = (Long)fileTimeMap.get(key);
			if((count == null) || (time == null)){
				continue;
			}
			
			long cnt = count.longValue();
			long tim = time.longValue();
			if(cnt == 0)
				continue;
			double avg = (double)tim/cnt;
			
			addLine(new StringBuffer().append(key).append(fieldSep).append(cnt).append(fieldSep).append(round(avg,4)).toString());

		}

		// Upload the results now
		try {
			// All rows go out together after the loop; a thrown exception is printed and logged as
			// an upload error.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus == false) {
					// we have internally handled the logging of the error into the logfile
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}

}  // CfLogTest_DD
