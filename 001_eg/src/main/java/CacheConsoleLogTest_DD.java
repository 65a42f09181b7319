/*
 * Provides the drill-down uploads for the three CacheConsoleLogTest measures. Each method casts
 * the passed test to CacheConsoleLogTest and reads one of its per-instance message maps. It adds
 * every stored message through addLine, then calls uploadResults once. The three methods differ
 * only in which map they read, and the fatal variant also prints a marker to standard output
 * before uploading.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheConsoleLogTest_DD extends EgTest_DD {

	/**
	 * Result of the most recent upload, shared and overwritten by all three methods.
	 */
	boolean uploadStatus = false;

	public CacheConsoleLogTest_DD(String testName) {
		super(testName);
	}

	public void Num_errors_dd (String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest telenetTest) {

		// The cast throws ClassCastException if any other test type is passed in.
		CacheConsoleLogTest cct = (CacheConsoleLogTest)telenetTest;
		String removePlus = "+";
		// The leading plus is stripped here and removePlus adds one back, so "+abc" and "abc" are
		// both sent as "+abc".
		if (info.startsWith("+"))
			info = info.substring(1);

		// The map size counts instances, not messages: after the first counted run every readable
		// instance has an entry, so an upload can happen with no lines added.
		if(cct.htErrorLog != null && cct.htErrorLog.size() > 0){
			Hashtable errorList = cct.htErrorLog;
			Enumeration enumList = errorList.keys();

			while(enumList.hasMoreElements()){
				String instance = (String)enumList.nextElement();
				ArrayList al = (ArrayList)errorList.get(instance);
				if(al == null || al.size() == 0)
					continue;
				// Lines are added in list order per instance, while the instance order follows
				// Hashtable enumeration and is unspecified.
				for(int jj = 0; jj < al.size(); jj++){
					String temp = (String)al.get(jj);
					addLine(temp);
				}
			}
			try {		
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, removePlus + info, msmtHost, msmtTime, state);
				if(!uploadStatus){
				}
			} catch ( Exception e ) {
				// An upload exception is logged and not rethrown, so the caller continues.
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}
		}
	}

	public void Num_severe_errors_dd (String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest telenetTest) {

		// Same flow as Num_errors_dd, applied to the severe-error map.
		CacheConsoleLogTest cct = (CacheConsoleLogTest)telenetTest;
		String removePlus = "+";
		if (info.startsWith("+"))
			info = info.substring(1);

		if(cct.htSevereErrorLog != null && cct.htSevereErrorLog.size() > 0){
			Hashtable errorList = cct.htSevereErrorLog;
			Enumeration enumList = errorList.keys();

			while(enumList.hasMoreElements()){
				String instance = (String)enumList.nextElement();
				ArrayList al = (ArrayList)errorList.get(instance);
				if(al == null || al.size() == 0)
					continue;				
				for(int jj = 0; jj < al.size(); jj++){					
					String temp = (String)al.get(jj);
					addLine(temp);
				}
			}
			try {		
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, removePlus + info, msmtHost, msmtTime, state);
				if(!uploadStatus){
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}
		}
	}

	public void Num_fatal_errors_dd (String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest telenetTest) {

		// Same flow as Num_errors_dd, applied to the fatal-error map.
		CacheConsoleLogTest cct = (CacheConsoleLogTest)telenetTest;
		String removePlus = "+";
		if (info.startsWith("+"))
			info = info.substring(1);

		if(cct.htFatalErrorLog != null && cct.htFatalErrorLog.size() > 0){
			Hashtable errorList = cct.htFatalErrorLog;
			Enumeration enumList = errorList.keys();

			while(enumList.hasMoreElements()){
				String instance = (String)enumList.nextElement();
				ArrayList al = (ArrayList)errorList.get(instance);
				if(al == null || al.size() == 0)
					continue;				
				for(int jj = 0; jj < al.size(); jj++){				
					String temp = (String)al.get(jj);
					addLine(temp);
				}
			}
			try {		
				System.out.println(">>>>>>>>>>>>>>>UPLOADING>>>>>>>>>>>>>>>>");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, removePlus + info, msmtHost, msmtTime, state);
				if(!uploadStatus){
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}
		}
	}
}
