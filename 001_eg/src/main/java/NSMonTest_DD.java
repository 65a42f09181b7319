import java.util.ArrayList;

import com.eg.EgInstallInfo;

/**
 * Dispatcher for the three monitor event lists collected by NSMonTest; each method writes one
 * list's lines and then uploads them.
 */
public class NSMonTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	public NSMonTest_DD(String name){
		super(name);
	}

	/**
	 * This method is used as data dispatcher for Monitor Hit Threshold DD
	 * @param methodName  the measure key
	 * @param measureName  the detailed-diagnosis measure names
	 * @param targetHost  not used
	 * @param reportingName  the reporting name
	 * @param portNo  the port number
	 * @param siteName  the site name
	 * @param info  the info (descriptor)
	 * @param msmtHost  the measurement host
	 * @param msmtTime the measurement time
	 * @param state the state
	 */
	public void monitor_hit_threshold_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state,EgTest test) {

		try {

			// The test is cast to NSMonTest, so passing any other EgTest throws
			// ClassCastException, which the catch below logs before the upload still runs.
			ArrayList dd_hitThreshold =((NSMonTest)test).dd_hitThreshold;

			// The size check is always true once the list is non-null, so an empty list adds no
			// lines but still reaches the upload.
			if ((dd_hitThreshold != null) && (dd_hitThreshold.size() >= 0)){
				int size = dd_hitThreshold.size();
				// Each entry is trimmed before it is added; a non-String entry or a null entry
				// throws and stops the remaining lines.
				for (int i =0 ;i < size;i++)
				addLine(((String)dd_hitThreshold.get(i)).trim());
			}
		}catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}
			
		// This block runs even when collecting lines failed, so whatever lines were added before
		// the failure are still uploaded.
		try {
		uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);
		
			// Both branches are empty; the result is kept only in the uploadStatus field, which
			// each call overwrites.
			if (!uploadStatus) {
			}else {
			}
		}catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSMonTest_DD"+" Test");
		}

		}

	/**
	 * This method is used as data dispatcher for Monitor Service Down DD
	 * @param methodName  line number (Table line number)
	 * @param measureName  DD date
	 * @param targetHost  not used
	 * @param reportingName  DD time
	 * @param portNo  Entity name
	 * @param siteName  Time period
	 * @param info  Type of time period
	 * @param msmtHost  Number of time periods
	 * @param msmtTime sql group by column
	 * @param state table name
	 */
	public void monitor_service_down_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test) {

		try {

			// Same cast rule as the threshold dispatcher: the test must be an NSMonTest.
			ArrayList dd_serviceDown =((NSMonTest)test).dd_serviceDown;

			if ((dd_serviceDown != null) && (dd_serviceDown.size() >= 0)){
				int size = dd_serviceDown.size();
				for (int i =0 ;i < size;i++)
				addLine(((String)dd_serviceDown.get(i)).trim());
			}
		}catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}
		
		try {
		uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);
			if (!uploadStatus) {
			}else {
			}
		}catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSMonTest_DD"+" Test");
		}

		}

	/**
	 * This method is used as data dispatcher for Monitor Service Up DD
	 * @param methodName  line number (Table line number)
	 * @param measureName  DD date
	 * @param targetHost  not used
	 * @param reportingName  DD time
	 * @param portNo  Entity name
	 * @param siteName  Time period
	 * @param info  Type of time period
	 * @param msmtHost  Number of time periods
	 * @param msmtTime sql group by column
	 * @param state table name
	 */
	public void monitor_service_up_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state,EgTest test) {

		try {

			// Same cast rule as the threshold dispatcher: the test must be an NSMonTest.
			ArrayList dd_serviceUp =((NSMonTest)test).dd_serviceUp;

			if ((dd_serviceUp != null) && (dd_serviceUp.size() >= 0)){
				int size = dd_serviceUp.size();
				for (int i =0 ;i < size;i++)
				addLine(((String)dd_serviceUp.get(i)).trim());
			}
		}catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}

		try {
		uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);
	
				if (!uploadStatus) {
				}else {
				}
		}catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSMonTest_DD"+" Test");
		}

		}}
