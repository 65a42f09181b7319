import java.util.ArrayList;

import com.eg.EgInstallInfo;

/**
 * Dispatcher for NSRoutTest; each method writes one of its four route lists as lines and then
 * uploads them with the given table parameters.
 */
public class NSRoutTest_DD extends EgTest_DD {

	boolean uploadStatus = false;


	public NSRoutTest_DD(String name){
		super(name);
	}



	/**
	 * This method is used as data dispatcher for route advertised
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
	public void route_advertised_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test) {

		try {
			// The test must be an NSRoutTest. Any other type throws ClassCastException, which is
			// logged, and the upload below still runs with no lines added.
			ArrayList dd_routeAdvertise =((NSRoutTest)test).dd_routeAdvertise;

			// The size check is always true for a non-null list, so an empty list still leads to
			// an upload with no lines.
			if ((dd_routeAdvertise != null) && (dd_routeAdvertise.size() >= 0)){

				// The size is read on every pass; a null entry or an entry that is not a String
				// throws, and the lines after it are not added.
				for (int i =0;i<dd_routeAdvertise.size();i++){
					addLine(((String)dd_routeAdvertise.get(i)).trim());
				}

			}
		} catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}

	

		// The upload runs whether or not the lines above were added. Its failure is logged by
		// class name only, without the stack trace.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);

			// Both branches are empty; the result is kept only in the shared uploadStatus field.
			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}



	/**
	 * This method is used as data dispatcher for route withdrawn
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
	public void route_withdrawn_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test) {

		try {
			// Same cast rule as route_advertised_dd: the test must be an NSRoutTest.
			ArrayList dd_routeWithdrawn =((NSRoutTest)test).dd_routeWithdrawn;

			if ((dd_routeWithdrawn != null) && (dd_routeWithdrawn.size() >= 0)){

				for (int i =0;i<dd_routeWithdrawn.size();i++){
					addLine(((String)dd_routeWithdrawn.get(i)).trim());
				}

			}
		} catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}

		

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);

			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}




	/**
	 * This method is used as data dispatcher for route relearnt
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
	public void route_relearnt_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test) {

		try {
			// Same cast rule as route_advertised_dd: the test must be an NSRoutTest.
			ArrayList dd_routeRelearnt =((NSRoutTest)test).dd_routeRelearnt;

			if ((dd_routeRelearnt != null) && (dd_routeRelearnt.size() >= 0)){

				for (int i =0;i<dd_routeRelearnt.size();i++){
					addLine(((String)dd_routeRelearnt.get(i)).trim());
				}

			}
		} catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}

		

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);

			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}


	/**
	 * This method is used as data dispatcher for HA state changed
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
	public void ha_state_changed_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test) {

		try {
			// Same cast rule as route_advertised_dd: the test must be an NSRoutTest.
			ArrayList dd_haStateChange =((NSRoutTest)test).dd_haStateChange;

			if ((dd_haStateChange != null) && (dd_haStateChange.size() >= 0)){

				for (int i =0;i<dd_haStateChange.size();i++){
					addLine(((String)dd_haStateChange.get(i)).trim());
				}

			}
		} catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}

		

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName , portNo ,siteName, info, msmtHost, msmtTime,state);

			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}

}
