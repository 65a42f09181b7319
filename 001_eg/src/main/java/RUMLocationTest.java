/*
 * Turns per-location RUM summaries into 23-value measure rows, one descriptor per city, region and
 * country, and records which descriptors have drill-down data. computeMeasures drives each run. It
 * refreshes the base-class data and stops with a row of minusFive values when the daily limit is
 * hit. Otherwise it can zero every descriptor reported in earlier runs, then walks the city,
 * region and country tables in that order. The static serviceInfoTable carries the set of
 * descriptors from one run to the next, keyed by serviceName. isDDAvailable reads the flags built
 * during a run, and getDDData hands out the per-country drill-down lists stored during it, so both
 * depend on computeMeasures having run first.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
*
* This class reports RUM (Real User Monitoring) measures per city, region and country.
*/

public class RUMLocationTest extends EgRUMBase {

/**
 * Maps a country descriptor to its drill-down list. It is rebuilt on each run that passes the
 * daily-limit check, and getDDData removes entries as it hands them out.
 */
private Hashtable ddDataTable = new Hashtable();
	/**
	 * Set once in the constructor. When true, descriptors reported in earlier runs get a reset row
	 * before fresh values are added.
	 */
	private boolean reportAllMetrics = false;
	/**
	 * Static, so every instance in the JVM shares it. Each serviceName maps to a HashSet of
	 * descriptors that only grows, because entries are added and never removed.
	 */
	private static Hashtable serviceInfoTable = new Hashtable();
 /**
  * Keys look like "Slow:City:Austin (Texas - US)", and only true values are ever stored. The map
  * is replaced at the start of each run so flags from the previous run do not carry over.
  */
 private Hashtable measureDDAvailabilityMap = new Hashtable();
	/**
	 * Two-decimal pattern with US symbols, so the formatted apdex always uses '.' as its separator
	 * and the Double constructor can parse it back whatever the default locale is.
	 */
	DecimalFormat formatter = new DecimalFormat("#.##", new java.text.DecimalFormatSymbols(java.util.Locale.US));

	// measure count of all site report measures
	private int measureCount = 23;

/**
 * Passes the parameter array to the base class and registers 23 as the measure count, the length
 * of every row this class builds.
 */
public RUMLocationTest(String p[]) {
	super(p);
	setMeasureCount(measureCount);

	// Only the exact lowercase strings "true" or "yes" switch this on; "TRUE", "Yes" or a missing
	// parameter leave it off.
	String isReportAllMetrics = this.getValueForParam("report_all_metrics");
  if (isReportAllMetrics != null &&
		(isReportAllMetrics.equals("true") || isReportAllMetrics.equals("yes"))) {
	    reportAllMetrics = true;
	}
	logger.debug("[" + reportingName + "][" + entity + "] Report all metrics is : " +
		reportAllMetrics);
  logger.info("[" + reportingName + "][" + entity +
			"] Test is initilized !!!");
}

/**
 * The params argument is not read; data comes from computeValues and the base-class getters. If
 * computeValues fails, the failure is logged and the run goes on with whatever those getters then
 * return.
 */
public void computeMeasures(Hashtable params) {

	logger.debug("[" + reportingName + "][" + entity +
			"] #########################################");
	logger.debug("[" + reportingName + "][" + entity +
			"] IS STARTING !!!");

	isAppTestFinishedExecution();
	measureDDAvailabilityMap = new Hashtable();

	try {
		computeValues();
	} catch (Exception e) {
		logger.error("[" + reportingName + "][" + entity +
			"] Error occured during computingmeasurs method : " + e.getMessage());
		logger.trace("[" + reportingName + "][" + entity +
			"] Error occured during computingmeasurs method : ", e);
	}

	//Adding service runtime to map
	siteRumTimeMap.put(entity + ":" + reportingName, new Long(
			System.currentTimeMillis()));

// Shared row buffer. The limit branch and the reset branch fill it, and the per-location loops
// replace it with a new list for each row.
ArrayList tmpArrayList = new ArrayList();

	// When the per-day limit is exceeded, one row of 23 minusFive values is reported under
	// serviceName itself and nothing else is reported. ddDataTable and the stored descriptor set
	// keep their previous contents.
	if (isPerDayLimitExceeded()) {
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);
		tmpArrayList.add(minusFive);

		addNewMeasure(serviceName, tmpArrayList);
		return;
	}

	// Cleared only after the limit check, so on a limited run any drill-down data not yet
	// collected from the previous run can still be retrieved.
	ddDataTable = new Hashtable();

	// On the first run for a service the set starts empty; it is stored in serviceInfoTable at the
	// end of the method.
	HashSet measureSet = (HashSet) serviceInfoTable.get(serviceName);
	if (measureSet == null) {
		measureSet = new HashSet();
	}

	//Resetting previously reported measures to 0.0 (user sessions and apdex to -5) if report all metrics is selected
	if (reportAllMetrics) {
		for (int j = 0; j < measureCount; j++) {
			if(j!=18 && j!=22) {
				tmpArrayList.add(zeroDouble);
			}
			else {
				tmpArrayList.add(minusFive);
			}
		}
		// Every descriptor collected in any earlier run gets the same reset row, whether or not it
		// reappears in this run's tables.
		for (Iterator i = measureSet.iterator(); i.hasNext(); ) {
			String uri = (String) i.next();
			addNewMeasure(uri, tmpArrayList);
		}
	}

	// Each level has its own try block. An exception in one row ends only that level's loop: its
	// remaining rows are skipped, but the later levels still run.
	try {
		Hashtable locationTable = getLocationStatistics();
		String StringTokenizerToken = ":";
		//City Statictics
		if (locationTable != null) {
			for (Iterator iter = locationTable.keySet().iterator(); iter.hasNext(); ) {
				String riTemp = (String) iter.next();
				RUMSummaryData riData = (RUMSummaryData) locationTable.get(
						riTemp);
				double satisfiedCount = riData.getSatisfiedRequestCount();
				double toleratingCount = riData.getToleratedRequestCount();
				double frustratingCount = riData.getFrustratedRequestCount();
				// Apdex stays -5 when a city has no requests; the region and country blocks do
				// the same.
				Double apdexScore = new Double(-5);
				if (riData.getRequestCount() != 0) {
					// Example: 8 satisfied, 4 tolerating and 12 requests give (8 + 4/2) / 12 =
					// 0.8333, formatted as "0.83" and stored as 0.83. Frustrated requests add
					// nothing to the numerator.
					apdexScore = new Double(formatter.format((satisfiedCount +
						(toleratingCount / 2.0)) /
						riData.getRequestCount()));
				}
				// The row order is fixed and shared by all three levels: counts, timings, rate,
				// percentages, user session at index 18, the three satisfaction counts, then apdex
				// at index 22. That makes 23 entries, matching measureCount.
				tmpArrayList = new ArrayList();
				tmpArrayList.add(riData.getRequestCount());
				tmpArrayList.add(riData.getSlowRequestCount());
				tmpArrayList.add(riData.getErrorRequestCount());
				tmpArrayList.add(riData.getAveragePageLoadTime());
				tmpArrayList.add(riData.getAverageFrontEndTime());
				tmpArrayList.add(riData.getPageRenderingTime());
				tmpArrayList.add(riData.getAverageDocumentReadyTime());
				tmpArrayList.add(riData.getDomDownloadTime());
				tmpArrayList.add(riData.getDomProcessingTime());
				tmpArrayList.add(riData.getAverageFirstByteTime());
				tmpArrayList.add(riData.getAverageResponseAvailableTime());
				tmpArrayList.add(riData.getAverageNetworkTime());
				tmpArrayList.add(riData.getDNSLookUpTime());
				tmpArrayList.add(riData.getTCPConnectionTime());
				tmpArrayList.add(riData.getRequestPerMinute());
				tmpArrayList.add(riData.getNormalPercentage());
				tmpArrayList.add(riData.getSlowPercentage());
				tmpArrayList.add(riData.getErrorPercentage());
				// getUserSession returns text. A value that Double.parseDouble cannot read throws
				// NumberFormatException, which ends the city loop through the catch below.
				tmpArrayList.add(new Double(Double.parseDouble(riData.getUserSession())));
				tmpArrayList.add(riData.getSatisfiedRequestCount());
				tmpArrayList.add(riData.getToleratedRequestCount());
				tmpArrayList.add(riData.getFrustratedRequestCount());
				tmpArrayList.add(apdexScore);
				String tempServer = riTemp;
				String city = "";
				String region = "";
				String country = "";
				// Keys are split at the first and last ':' into country, region and city, so
				// "US:Texas:Austin" becomes "Austin (Texas - US)". A key without ':' is used
				// unchanged as the name.
				int firstIndex = tempServer.indexOf(StringTokenizerToken);
				if (firstIndex > -1) {
					country = tempServer.substring(0, firstIndex);
					region = tempServer.substring(firstIndex +
						StringTokenizerToken.length(),
						tempServer.lastIndexOf(StringTokenizerToken));
					city = tempServer.substring(tempServer.lastIndexOf(
						StringTokenizerToken) +
						StringTokenizerToken.length());
					// A part that is "-" after trimming is shown as "Unknown", so "US:-:-" gives
					// "Unknown (Unknown - US)".
					if(region.trim().equals("-")){
						region = "Unknown";
					}
					if(city.trim().equals("-")){
						city = "Unknown";
					}
					tempServer = city + " (" + region + " - " + country + ")";
				}

				// Recorded even when the row has zero requests, so with report all metrics on, the
				// descriptor is reset on every later run.
				measureSet.add("City:" + tempServer);

				// The "All" flag also needs a non-zero healthyTopNDD_Limit. The other five flags
				// depend only on their own count being positive.
				if (healthyTopNDD_Limit!=0 && riData.getRequestCount() > 0) {
					measureDDAvailabilityMap.put("All:City:" + tempServer, new Boolean(
						true));
				}
				if (riData.getSlowRequestCount() > 0) {
					measureDDAvailabilityMap.put("Slow:City:" + tempServer, new Boolean(
						true));
				}
				if (riData.getErrorRequestCount() > 0) {
					measureDDAvailabilityMap.put("Error:City:" + tempServer, new Boolean(
						true));
				}
				if (riData.getSatisfiedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Satisfied:City:" + tempServer, new Boolean(
							true));
				}
				if (riData.getToleratedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Tolerating:City:" + tempServer, new Boolean(
							true));
				}
				if (riData.getFrustratedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Frustrated:City:" + tempServer, new Boolean(
							true));
				}
				// City and region rows store no drill-down data; only country rows fill
				// ddDataTable.
				addNewMeasure("City:" + tempServer, tmpArrayList);
			}
		}
	} catch (Exception e) {
		logger.error("[" + reportingName + "][" + entity +
			"] Iteration of specied hashtable failed in City : " + e.getMessage());
		logger.trace("[" + reportingName + "][" + entity +
			"] Iteration of specied hashtable failed in City : ", e);
	}

	//Region Statictics
  try {
		Hashtable regionTable = getRegionStatistics();
		String StringTokenizerToken = ":";
		if (regionTable != null) {
			for (Iterator iter = regionTable.keySet().iterator(); iter.hasNext(); ) {
				String riTemp = (String) iter.next();
				RUMSummaryData riData = (RUMSummaryData) regionTable.get(
						riTemp);
				double satisfiedCount = riData.getSatisfiedRequestCount();
				double toleratingCount = riData.getToleratedRequestCount();
				double frustratingCount = riData.getFrustratedRequestCount();
				// As in the city block, apdex stays -5 when a region has no requests.
				Double apdexScore = new Double(-5);
				if (riData.getRequestCount() != 0) {
					apdexScore = new Double(formatter.format((satisfiedCount +
						(toleratingCount / 2.0)) /
						riData.getRequestCount()));
				}
				tmpArrayList = new ArrayList();
				tmpArrayList.add(riData.getRequestCount());
				tmpArrayList.add(riData.getSlowRequestCount());
				tmpArrayList.add(riData.getErrorRequestCount());
				tmpArrayList.add(riData.getAveragePageLoadTime());
				tmpArrayList.add(riData.getAverageFrontEndTime());
				tmpArrayList.add(riData.getPageRenderingTime());
				tmpArrayList.add(riData.getAverageDocumentReadyTime());
				tmpArrayList.add(riData.getDomDownloadTime());
				tmpArrayList.add(riData.getDomProcessingTime());
				tmpArrayList.add(riData.getAverageFirstByteTime());
				tmpArrayList.add(riData.getAverageResponseAvailableTime());
				tmpArrayList.add(riData.getAverageNetworkTime());
				tmpArrayList.add(riData.getDNSLookUpTime());
				tmpArrayList.add(riData.getTCPConnectionTime());
				tmpArrayList.add(riData.getRequestPerMinute());
				tmpArrayList.add(riData.getNormalPercentage());
				tmpArrayList.add(riData.getSlowPercentage());
				tmpArrayList.add(riData.getErrorPercentage());
				tmpArrayList.add(new Double(Double.parseDouble(riData.getUserSession())));
				tmpArrayList.add(riData.getSatisfiedRequestCount());
				tmpArrayList.add(riData.getToleratedRequestCount());
				tmpArrayList.add(riData.getFrustratedRequestCount());
				tmpArrayList.add(apdexScore);
				String tempServer = riTemp;
				String region = "";
				String country = "";
				// Region keys are split only at the first ':', so "US:Texas" gives "Texas (US)",
				// and any further colons stay inside the region name.
				int firstIndex = tempServer.indexOf(StringTokenizerToken);
				if (firstIndex > -1) {
					country = tempServer.substring(0, firstIndex);
					region = tempServer.substring(firstIndex +
						StringTokenizerToken.length());
					if(region.trim().equals("-")){
						region = "Unknown";
					}
					tempServer = region + " (" + country + ")";
				}

				measureSet.add("Region:" + tempServer);

				if (healthyTopNDD_Limit!=0 && riData.getRequestCount() > 0) {
					measureDDAvailabilityMap.put("All:Region:" + tempServer, new Boolean(
						true));
				}
				if (riData.getSlowRequestCount() > 0) {
					measureDDAvailabilityMap.put("Slow:Region:" + tempServer, new Boolean(
						true));
				}
				if (riData.getErrorRequestCount() > 0) {
					measureDDAvailabilityMap.put("Error:Region:" + tempServer, new Boolean(
						true));
				}
				if (riData.getSatisfiedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Satisfied:Region:" + tempServer, new Boolean(
							true));
				}
				if (riData.getToleratedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Tolerating:Region:" + tempServer, new Boolean(
							true));
				}
				if (riData.getFrustratedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Frustrated:Region:" + tempServer, new Boolean(
							true));
				}
				addNewMeasure("Region:" + tempServer, tmpArrayList);
			}
		}
	} catch (Exception e) {
		logger.error("[" + reportingName + "][" + entity +
			"] Iteration of specied hashtable failed in Region : " + e.getMessage());
		logger.trace("[" + reportingName + "][" + entity +
			"] Iteration of specied hashtable failed in Region : ", e);
	}
	//Country Statictics
	try {
		// Country keys are used as they stand, except that "-" becomes "Unknown".
		Hashtable countryTable = getCountryStatistics();
		if (countryTable != null) {
			for (Iterator iter = countryTable.keySet().iterator(); iter.hasNext(); ) {
				String riTemp = (String) iter.next();
				RUMSummaryData riData = (RUMSummaryData) countryTable.get(
						riTemp);
				double satisfiedCount = riData.getSatisfiedRequestCount();
				double toleratingCount = riData.getToleratedRequestCount();
				double frustratingCount = riData.getFrustratedRequestCount();
				Double apdexScore = new Double(-5);
				if (riData.getRequestCount() != 0) {
					apdexScore = new Double(formatter.format((satisfiedCount +
						(toleratingCount / 2.0)) /
						riData.getRequestCount()));
				}
				tmpArrayList = new ArrayList();
				tmpArrayList.add(riData.getRequestCount());
				tmpArrayList.add(riData.getSlowRequestCount());
				tmpArrayList.add(riData.getErrorRequestCount());
				tmpArrayList.add(riData.getAveragePageLoadTime());
				tmpArrayList.add(riData.getAverageFrontEndTime());
				tmpArrayList.add(riData.getPageRenderingTime());
				tmpArrayList.add(riData.getAverageDocumentReadyTime());
				tmpArrayList.add(riData.getDomDownloadTime());
				tmpArrayList.add(riData.getDomProcessingTime());
				tmpArrayList.add(riData.getAverageFirstByteTime());
				tmpArrayList.add(riData.getAverageResponseAvailableTime());
				tmpArrayList.add(riData.getAverageNetworkTime());
				tmpArrayList.add(riData.getDNSLookUpTime());
				tmpArrayList.add(riData.getTCPConnectionTime());
				tmpArrayList.add(riData.getRequestPerMinute());
				tmpArrayList.add(riData.getNormalPercentage());
				tmpArrayList.add(riData.getSlowPercentage());
				tmpArrayList.add(riData.getErrorPercentage());
				tmpArrayList.add(new Double(Double.parseDouble(riData.getUserSession())));
				tmpArrayList.add(riData.getSatisfiedRequestCount());
				tmpArrayList.add(riData.getToleratedRequestCount());
				tmpArrayList.add(riData.getFrustratedRequestCount());
				tmpArrayList.add(apdexScore);
				if(riTemp.trim().equals("-")){
					riTemp = "Unknown";
				}
				// Stored under the same "Country:" descriptor the measure uses, so getDDData finds
				// it by that name. Two keys that both map to "Unknown" leave only the later list.
				ddDataTable.put("Country:" + riTemp, riData.getDDDataList());

				measureSet.add("Country:" + riTemp);

				if (healthyTopNDD_Limit!=0 && riData.getRequestCount() > 0) {
					measureDDAvailabilityMap.put("All:Country:" + riTemp, new Boolean(
						true));
				}
				if (riData.getSlowRequestCount() > 0) {
					measureDDAvailabilityMap.put("Slow:Country:" + riTemp, new Boolean(
						true));
				}
				if (riData.getErrorRequestCount() > 0) {
					measureDDAvailabilityMap.put("Error:Country:" + riTemp, new Boolean(
						true));
				}
				if (riData.getSatisfiedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Satisfied:Country:" + riTemp, new Boolean(
							true));
				}
				if (riData.getToleratedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Tolerating:Country:" + riTemp, new Boolean(
							true));
				}
				if (riData.getFrustratedRequestCount() > 0) {
					measureDDAvailabilityMap.put("Frustrated:Country:" + riTemp, new Boolean(
							true));
				}
				addNewMeasure("Country:" + riTemp, tmpArrayList);
			}
		}
	} catch (Exception e) {
		logger.error("[" + reportingName + "][" + entity +
			"] Iteration of specied hashtable failed in Country : " + e.getMessage());
		logger.trace("[" + reportingName + "][" + entity +
			"] Iteration of specied hashtable failed in Country : ", e);
	}

	//Remembering the measures reported for this service for the next run
	serviceInfoTable.put(serviceName, measureSet);

}

/**
 * True only when the current run set a flag for this exact name, such as "Error:Country:US". Names
 * from earlier runs are gone because the map is replaced at the start of each run.
 */
public boolean isDDAvailable(String reportName) {
	if(!measureDDAvailabilityMap.containsKey(reportName)){
		return false;
	}
	if (((Boolean) measureDDAvailabilityMap.get(reportName)).booleanValue()){
		return true;
	}
	else{
		return false;
	}
}

/**
 * Hands each country drill-down list out once. Because the entry is removed, a second call for the
 * same name returns null. City and region names also return null, as does any call made after
 * isDDSent(entity) reports true.
 */
public ArrayList getDDData(String connectorName) {

	ArrayList tempDDDataList = null;
	if (!isDDSent(entity)) {
		tempDDDataList = (ArrayList) ddDataTable.remove(connectorName);
	}
	return tempDDDataList;
}
}
