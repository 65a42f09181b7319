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
	 * @param line  line number (Table line number)
	 * @param date  DD date
	 * @param reserved  not used
	 * @param time  DD time
	 * @param name  Entity name
	 * @param averageGrp  Time period
	 * @param periodType  Type of time period
	 * @param numberOfPeriods  Number of time periods
	 * @param sqlGroupBy sql group by column
	 * @param table table name
	 */
	public void route_advertised_dd(String line, String date, String reserved, String time, String name,String averageGrp, String periodType, String numberOfPeriods, String sqlGroupBy,String table, EgTest test) {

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
			uploadStatus = uploadResults(line, date, time , name ,averageGrp, periodType, numberOfPeriods, sqlGroupBy,table);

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
	 * @param line  line number (Table line number)
	 * @param date  DD date
	 * @param reserved  not used
	 * @param time  DD time
	 * @param name  Entity name
	 * @param averageGrp  Time period
	 * @param periodType  Type of time period
	 * @param numberOfPeriods  Number of time periods
	 * @param sqlGroupBy sql group by column
	 * @param table table name
	 */
	public void route_withdrawn_dd(String line, String date, String reserved, String time, String name,String averageGrp, String periodType, String numberOfPeriods, String sqlGroupBy,String table, EgTest test) {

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
			uploadStatus = uploadResults(line, date, time , name ,averageGrp, periodType, numberOfPeriods, sqlGroupBy,table);

			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}




	/**
	 * This method is used as data dispatcher for route relearnt
	 * @param line  line number (Table line number)
	 * @param date  DD date
	 * @param reserved  not used
	 * @param time  DD time
	 * @param name  Entity name
	 * @param averageGrp  Time period
	 * @param periodType  Type of time period
	 * @param numberOfPeriods  Number of time periods
	 * @param sqlGroupBy sql group by column
	 * @param table table name
	 */
	public void route_relearnt_dd(String line, String date, String reserved, String time, String name,String averageGrp, String periodType, String numberOfPeriods, String sqlGroupBy,String table, EgTest test) {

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
			uploadStatus = uploadResults(line, date, time , name ,averageGrp, periodType, numberOfPeriods, sqlGroupBy,table);

			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}


	/**
	 * This method is used as data dispatcher for HA state changed
	 * @param line  line number (Table line number)
	 * @param date  DD date
	 * @param reserved  not used
	 * @param time  DD time
	 * @param name  Entity name
	 * @param averageGrp  Time period
	 * @param periodType  Type of time period
	 * @param numberOfPeriods  Number of time periods
	 * @param sqlGroupBy sql group by column
	 * @param table table name
	 */
	public void ha_state_changed_dd(String line, String date, String reserved, String time, String name,String averageGrp, String periodType, String numberOfPeriods, String sqlGroupBy,String table, EgTest test) {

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
			uploadStatus = uploadResults(line, date, time , name ,averageGrp, periodType, numberOfPeriods, sqlGroupBy,table);

			if (uploadStatus ) {
			} else {
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading "+ "NSRoutTest_DD"+" Test");
		}

	}

}
