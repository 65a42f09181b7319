import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * This class extends from EgRUMBase to compute eG RUM metrics at group level.
 */
public class RUMGrpTest extends EgRUMBase {

	/*
	 * DD data for the present group measures (satisfied, tolerated, frustrated,
	 * slow, error). The data may have more than measure. The map key holds name
	 * of the DD, while value contains an ArrayList containing DDData object.
	 */
	private Hashtable ddDataTable = new Hashtable();

	/*
	 * Stores the resource DD data corresponding to each page.
	 */
	private Hashtable ddResourceDataTable = null;

	/*
	 * Table containing the serviceName as the key and the DD names (present at
	 * group level) as the value.
	 */
	private static Hashtable serviceInfoTable = new Hashtable();

	/*
	 * Store info about whether a particular DD exists or not. This is needed to
	 * display the correct information in the eG UI through 2D parameters
	 */
	private Hashtable measureDDAvailabilityMap = new Hashtable();

	/*
	 * Flag to indicate whether ALL the metrics need to be reported from the
	 * SiteScope Group layer.
	 */
	private boolean reportAllMetrics = false;

	/*
	 * Formatter to format the double data shown.
	 */
	DecimalFormat formatter = new DecimalFormat("#.##",
			new DecimalFormatSymbols(Locale.US));

	/*
	 * Number of measures of the monitor
	 */
	private int measureCount = 24;

	/**
	 * Constructs and initializes a RUMGrpTest object.
	 * 
	 * @param args
	 *            Arguments of the test passed to the base class.
	 */
	public RUMGrpTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		// Does the user want ALL metrics to be reported or just the top N
		// report?
		String reportAll = getValueForParam("report_all_metrics");
		// Only the exact lowercase values "true" and "yes" enable full reporting. Any other value,
		// or no value at all, keeps top-N reporting.
		if (reportAll != null
				&& (reportAll.equals("true") || reportAll.equals("yes"))) {
			reportAllMetrics = true;
		}

		logger.debug("[" + reportingName + "][" + entity
				+ "] Report all metrics is : " + reportAllMetrics);
		logger.info("[" + reportingName + "][" + entity
				+ "] Test is initilized !!!");

	}

	public void computeMeasures(Hashtable requestParams) {

		logger.debug("[" + reportingName + "][" + entity
				+ "] #########################################");
		logger.debug("[" + reportingName + "][" + entity
				+ "] IS STARTING !!!");

		// first check if this measurement apps were already executed
		isAppTestFinishedExecution();

		// to store the status about whether a particular DD exists or not
		measureDDAvailabilityMap = new Hashtable();

		ddResourceDataTable = new Hashtable();

		try {
			computeValues();
		} catch (Exception e) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Error occured during computingmeasurs method : "
					+ e.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Error occured during computingmeasurs method : ", e);

		}

		// to store last ran time.
		siteRumTimeMap.put((entity + ":" + reportingName), new Long(System
				.currentTimeMillis()));

		// values reported for the measures
		ArrayList dataList = new ArrayList();

		// Once the per-day limit is hit, one row of -5 values is reported for the service and
		// nothing else is computed. The row must hold exactly measureCount (24) entries, in the
		// same order as the measure list built further down.
		if (isPerDayLimitExceeded()) {
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			dataList.add(minusFive);
			addNewMeasure(serviceName, dataList);
			return;
		}

		try {

			// iterates through top N DD available and stores it in the attribute
			// ddDataTable
			ddDataTable = new Hashtable();

			// get the group measure names for the current service
			HashSet serviceInfoSet = (HashSet) serviceInfoTable
					.get(serviceName);

			if (serviceInfoSet == null) {
				serviceInfoSet = new HashSet();
			}

			// Add the whole data list incase all the metrics need to be
			// displayed.
			if (reportAllMetrics == true) {
				// Placeholder row reported for every group seen in an earlier run, so groups that
				// get no data this run still show values. Index 18 (user sessions) and index 22
				// (performance index) get -5, and all other measures get 0.
				for (int i = 0; i < measureCount; i++) {
					// -5 for the user sessions and the performance index
					if (i == 18 || i == 22)
						dataList.add(minusFive);
					else
						dataList.add(zeroDouble);
				}
				Iterator itr = serviceInfoSet.iterator();
				String groupMeasureName = null;
				while (itr.hasNext()) {
					groupMeasureName = (String) itr.next();
					addNewMeasure(groupMeasureName, dataList);
				}

			}

			// get the data from server specific table
			Hashtable serverDataTable = getGroupStatistics();

			if (serverDataTable != null) {

				Set entrySet = serverDataTable.keySet();

				String key = null;
				ArrayList groupMeasureList = null;
				RUMSummaryData groupRUMData = null;
				String customerSatisfaction = null;

				Iterator it = entrySet.iterator();
				while (it.hasNext()) {
					key = (String) it.next();

					groupMeasureList = (ArrayList) serverDataTable.get(key);

					groupRUMData = (RUMSummaryData) groupMeasureList.get(0);
					customerSatisfaction = (String) groupMeasureList.get(1);

					double satCount = groupRUMData
							.getSatisfiedRequestCount();
					double tolCount = groupRUMData
							.getToleratedRequestCount();
					groupRUMData.getFrustratedRequestCount().doubleValue();
					
					Double perIndex = new Double(-5);
					if (groupRUMData.getRequestCount()!=0.0)
					{
						// Performance index is (satisfied + tolerated / 2) / total requests,
						// rounded to two decimals through the formatter. For example, 60
						// satisfied, 20 tolerated and 100 requests give (60 + 10) / 100 = 0.7. It
						// stays -5 when there are no requests, so the division never runs on zero.
						perIndex = Double.valueOf(formatter
								.format((satCount + (tolCount / 2))
										/ groupRUMData.getRequestCount()));
					}
					
					

					// The order of entries is the measure order and must match measureCount (24).
					// Adding, removing or reordering entries shifts every measure after that
					// position.
					dataList = new ArrayList();
					dataList.add(groupRUMData.getRequestCount());
					dataList.add(groupRUMData.getSlowRequestCount());
					dataList.add(groupRUMData.getErrorRequestCount());
					dataList
							.add(groupRUMData.getAveragePageLoadTime());
					dataList
							.add(groupRUMData.getAverageFrontEndTime());
					dataList.add(groupRUMData.getPageRenderingTime());
					dataList.add(groupRUMData
							.getAverageDocumentReadyTime());
					dataList.add(groupRUMData.getDomDownloadTime());
					dataList.add(groupRUMData.getDomProcessingTime());
					dataList.add(groupRUMData
							.getAverageFirstByteTime());
					dataList.add(groupRUMData
							.getAverageResponseAvailableTime());
					dataList
							.add(groupRUMData.getAverageNetworkTime());
					dataList.add(groupRUMData.getDNSLookUpTime());
					dataList.add(groupRUMData.getTCPConnectionTime());
					dataList.add(groupRUMData.getRequestPerMinute());
					dataList.add(groupRUMData.getNormalPercentage());
					dataList.add(groupRUMData.getSlowPercentage());
					dataList.add(groupRUMData.getErrorPercentage());
					// The user session count arrives as a String, so a value that is not numeric
					// throws here. The outer catch then stops processing of all remaining groups
					// for this run.
					dataList.add(new Double(Double
							.parseDouble(groupRUMData.getUserSession())));
					dataList
							.add(groupRUMData.getSatisfiedRequestCount());
					dataList
							.add(groupRUMData.getToleratedRequestCount());
					dataList.add(groupRUMData
							.getFrustratedRequestCount());
					dataList.add(perIndex);
					if (customerSatisfaction != null) {
						// A customer satisfaction value that is not numeric also throws here and
						// ends the loop for the remaining groups.
						dataList.add(new Double(customerSatisfaction));
					} else {
						// This is just to add a value 0 for customer
						// satisfaction
						dataList.add(zeroDouble);
					}
					// Recording the key in serviceInfoSet means the group gets placeholder rows in
					// later runs when reportAllMetrics is on.
					serviceInfoSet.add(key);
					ddDataTable.put(key, groupRUMData.getDDDataList());

					// Keyed by group key, matching ddDataTable, so each group keeps its own
					// resource data.
					ddResourceDataTable.put(key, groupRUMData
							.getDDResourceData());

					// update the measureDDAvailabilityMap about existence or non
					// existance of DDs
					if (healthyTopNDD_Limit != 0 && groupRUMData.getRequestCount() > 0) {
						measureDDAvailabilityMap.put("All:" + key,
								new Boolean(true));
					}

					// If slow requests received > 0
					if (groupRUMData.getSlowRequestCount() > 0) {
						measureDDAvailabilityMap.put("Slow:" + key,
								new Boolean(true));
					}

					if (groupRUMData.getErrorRequestCount() > 0) {
						measureDDAvailabilityMap.put("Error:" + key,
								new Boolean(true));
					}

					// If satisfied requests > 0
					if (groupRUMData.getSatisfiedRequestCount() > 0) {
						measureDDAvailabilityMap.put("Satisfied:" + key,
								new Boolean(true));
					}

					if (groupRUMData.getToleratedRequestCount() > 0) {
						measureDDAvailabilityMap.put("Tolerating:" + key,
								new Boolean(true));
					}

					if (groupRUMData.getFrustratedRequestCount() > 0) {
						measureDDAvailabilityMap.put("Frustrated:" + key,
								new Boolean(true));
					}

					addNewMeasure(key, dataList);
				}

			}

			// The set is stored back even when no server data came in, so an empty set is kept for
			// a service seen for the first time. This table is static and shared by all instances.
			serviceInfoTable.put(serviceName, serviceInfoSet);

		} catch (Exception e) {
			logger
					.error("[" + reportingName + "][" + entity
							+ "] Iteration of specied hashtable failed : "
							+ e.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Iteration of specied hashtable failed : ", e);

		}
	}

	/**
	 * This method returns true if ddData (corresponding to the passed measure
	 * key) is available for the current MonObj or not.
	 * 
	 * @param measure
	 *            key of the measure.
	 * @return boolean true if ddData is available else false
	 */
	public boolean isDDAvailable(String measure) {

		if (!measureDDAvailabilityMap.containsKey(measure))
			return false;
		// Entries are only ever stored as true, so any key that is present counts as available.
		if (((Boolean) measureDDAvailabilityMap.get(measure)).booleanValue())
			return true;
		else
			return false;

	}

	/**
	 * This method returns the DD data for the given key, or null if DD data
	 * was already sent for the entity.
	 */
	public ArrayList getDDData(String key) {
		ArrayList ddData = null;
		// remove() hands out each group's data at most once per run. A second call for the same
		// key returns null.
		if (isDDSent(entity) == false) {
			ddData = (ArrayList) ddDataTable.remove(key);
		}
		return ddData;

	}
	

	/**
	 * This method returns Resource level Data (DD data)
	 */
	public ArrayList getDDResourceData(String key) {
		ArrayList resourceData = null;
		// Follows the same once-only rule as getDDData. Callers must pass serviceName as the key,
		// because that is the only key stored.
		if (isDDSent(entity) == false) {
			resourceData = (ArrayList) ddResourceDataTable.remove(key);

		}
		return resourceData;

	}

}// class end
