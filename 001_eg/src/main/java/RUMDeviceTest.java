/*
 * Computes per-device real-user-monitoring measures for one service on each run and publishes
 * them, together with detailed-diagnosis data for those devices. computeMeasures takes device
 * statistics from getDeviceStatistics and builds a 23-value row for each device. It also records
 * in measureDDAvailabilityMap which metric categories have data, and stores diagnosis lists in
 * ddDataTable and ddResourceDataTable. isDDAvailable, getDDData and getDDResourceData read those
 * tables, so they depend on computeMeasures having run earlier in the same cycle. serviceInfoTable
 * is static, so the devices seen for each service are kept across instances and runs.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class RUMDeviceTest extends EgRUMBase {

    /**
     * Maps device name to its diagnosis list; it is rebuilt in each run and emptied as getDDData
     * hands entries out.
     */
    private Hashtable ddDataTable = new Hashtable();
    /**
     * Stays null until the first computeMeasures call creates it.
     */
    private Hashtable ddResourceDataTable = null;
    /**
     * Maps service name to the HashSet of every device name reported for it so far, which lets the
     * reportAllMetrics pass give default rows to devices with no data in the current run.
     */
    private static Hashtable serviceInfoTable = new Hashtable();
    /**
     * Keys are a category prefix plus the device name, such as "Slow:" + name; it is replaced with
     * a new table at the start of each run.
     */
    private Hashtable measureDDAvailabilityMap = new Hashtable();
    /*
     * To check whether need to report all metric or omitting : true / false
     */
    private boolean reportAllMetrics = false;
    /**
     * DecimalFormat for Satisfaction.
     */
    DecimalFormat formatter = new DecimalFormat("#.##");

    /**
     * Number of values in every row; both the limit-exceeded branch and the per-device row add
     * exactly this many, in the same order.
     */
    private int measureCount = 23;

    public RUMDeviceTest(String[] params) {
        super(params);
        super.setMeasureCount(measureCount);
        String perReport = getValueForParam("report_all_metrics");
        // The match is case-sensitive, so "True" or "YES" leaves reportAllMetrics false.
        if (perReport != null && (perReport.equals("true") || perReport.equals("yes"))) {
            reportAllMetrics = true;
        }
        logger.debug("[" + reportingName + "][" + entity + "]" + " Report all metrics is : " + reportAllMetrics);
        logger.info("[" + reportingName + "][" + entity + "]" + " Test is initilized !!!");
    }

    public void computeMeasures(Hashtable params) {
        logger.debug("[" + reportingName + "][" + entity + "]" + " #########################################");
        logger.debug("[" + reportingName + "][" + entity + "]" + " IS STARTING !!!");

        // Check whether the previous iteration finished execution
        isAppTestFinishedExecution();
        // Fresh tables each run keep availability flags and resource data from the previous run
        // from being served again.
        measureDDAvailabilityMap = new Hashtable();
        ddResourceDataTable = new Hashtable();

        // Prepare the data used by both the detailed diagnosis and the measures.
        try {
            // A failure here is only logged, and measure reporting still goes ahead.
            computeValues();
        } catch (Exception e) {
            logger.error("[" + reportingName + "][" + entity + "]" + " Error occured during computingmeasurs method : " + e.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "]" + " Error occured during computingmeasurs method : ", e);
        }

        // Store current time in table
        siteRumTimeMap.put((entity + ":" + reportingName), (new Long(System.currentTimeMillis())));

        ArrayList measures = new ArrayList();
        // Measure data Daily limit is exceeded
        if (isPerDayLimitExceeded()) {
            // With the daily limit exceeded, one row of 23 minusFive values is reported under
            // serviceName in place of any per-device rows.
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            measures.add(minusFive);
            // Add service measures
            addNewMeasure(serviceName, measures);
            return;
        }

        RUMSummaryData groupMetricsData;
        String ddName;
        int i;

        try {
            ddDataTable = new Hashtable();
            HashSet serviceDDs = (HashSet) serviceInfoTable.get(serviceName);
            if (serviceDDs == null) {
                serviceDDs = new HashSet();
            }

            // ----------------------------------------------------
            // When all metrics are reported, every known DD first gets default values.
            // ----------------------------------------------------
            if (reportAllMetrics) {
                for (i = 0; i < measureCount; i++) {
                    // Positions 18 and 22 are the user-session count and the satisfaction score in
                    // the row built below; they default to minusFive and all other positions
                    // default to zero.
                    if (i == 18 || i == 22) {
                        measures.add(minusFive);
                    } else {
                        measures.add(zeroDouble);
                    }
                }
                // The same default list goes to every known device; devices that have data this
                // run get their real row below, in a new list.
                for (String element : (HashSet<String>) serviceDDs) {
                    ddName = element;
                    // Fill the default value for each measure, for each DD
                    addNewMeasure(ddName, measures);
                }
            }

            Hashtable deviceTable = getDeviceStatistics();
            if (deviceTable != null) {
                for (Iterator itrDD = deviceTable.keySet().iterator(); itrDD.hasNext(); ) {
                    ddName = (String) itrDD.next();
                    groupMetricsData = (RUMSummaryData) deviceTable.get(ddName);

                    double satisfied;
                    double tolerated;
                    double frustrated;

                    satisfied = groupMetricsData.getSatisfiedRequestCount().doubleValue();
                    tolerated = groupMetricsData.getToleratedRequestCount().doubleValue();
                    frustrated = groupMetricsData.getFrustratedRequestCount().doubleValue();

                    // Stays -5 when there were no requests, which also avoids dividing by zero.
                    Double satisfactionVal = new Double(-5);
                    if (groupMetricsData.getRequestCount().doubleValue() != 0) {
                        // The score is (satisfied + tolerated / 2) / requests, rounded to two
                        // decimals by formatting and parsing back; for example 5 satisfied, 1
                        // tolerated and 7 requests give 5.5 / 7 = 0.7857, which becomes 0.79.
                        satisfactionVal = Double.valueOf(formatter.parse(formatter.format((satisfied + (tolerated / 2)) / groupMetricsData.getRequestCount().doubleValue())).doubleValue());
                    }

                    // A new list keeps the shared default list used above from being changed.
                    measures = new ArrayList();
                    measures.add(groupMetricsData.getRequestCount());
                    measures.add(groupMetricsData.getSlowRequestCount());
                    measures.add(groupMetricsData.getErrorRequestCount());
                    measures.add(groupMetricsData.getAveragePageLoadTime());
                    measures.add(groupMetricsData.getAverageFrontEndTime());
                    measures.add(groupMetricsData.getPageRenderingTime());
                    measures.add(groupMetricsData.getAverageDocumentReadyTime());
                    measures.add(groupMetricsData.getDomDownloadTime());
                    measures.add(groupMetricsData.getDomProcessingTime());
                    measures.add(groupMetricsData.getAverageFirstByteTime());
                    measures.add(groupMetricsData.getAverageResponseAvailableTime());

                    // network measures
                    measures.add(groupMetricsData.getAverageNetworkTime());
                    measures.add(groupMetricsData.getDNSLookUpTime());
                    measures.add(groupMetricsData.getTCPConnectionTime());

                    measures.add(groupMetricsData.getRequestPerMinute());
                    measures.add(groupMetricsData.getNormalPercentage());
                    measures.add(groupMetricsData.getSlowPercentage());
                    measures.add(groupMetricsData.getErrorPercentage());
                    // The session count arrives as a string; a non-numeric value throws, and the
                    // outer catch then skips the remaining devices and the update of
                    // serviceInfoTable.
                    measures.add(new Double(Double.parseDouble(groupMetricsData.getUserSession())));

                    measures.add(groupMetricsData.getSatisfiedRequestCount());
                    measures.add(groupMetricsData.getToleratedRequestCount());
                    measures.add(groupMetricsData.getFrustratedRequestCount());
                    measures.add(satisfactionVal);
                    // End measures

                    serviceDDs.add(ddName);
                    ddDataTable.put(ddName, groupMetricsData.getDDDataList());
                    // Keyed by ddName, matching ddDataTable, so each device keeps its own
                    // resource data.
                    ddResourceDataTable.put(ddName, groupMetricsData.getDDResourceData());
                    // The "All:" flag is set only when healthyTopNDD_Limit is non-zero and the
                    // device had at least one request.
                    if (healthyTopNDD_Limit != 0 && groupMetricsData.getRequestCount() > 0) {
                        measureDDAvailabilityMap.put("All:" + ddName, new Boolean(true));
                    }
                    if (groupMetricsData.getSlowRequestCount() > 0) {
                        measureDDAvailabilityMap.put("Slow:" + ddName, new Boolean(true));
                    }
                    if (groupMetricsData.getErrorRequestCount() > 0) {
                        measureDDAvailabilityMap.put("Error:" + ddName, new Boolean(true));
                    }
                    if (groupMetricsData.getSatisfiedRequestCount() > 0) {
                        measureDDAvailabilityMap.put("Satisfied:" + ddName, new Boolean(true));
                    }
                    if (groupMetricsData.getToleratedRequestCount() > 0) {
                        measureDDAvailabilityMap.put("Tolerating:" + ddName, new Boolean(true));
                    }
                    if (groupMetricsData.getFrustratedRequestCount() > 0) {
                        measureDDAvailabilityMap.put("Frustrated:" + ddName, new Boolean(true));
                    }
                    addNewMeasure(ddName, measures);
                }
            }
            // The stored set holds devices from earlier runs as well as the ones added in this
            // run.
            serviceInfoTable.put(serviceName, serviceDDs);
        } catch (Exception e) {
            logger.error("[" + reportingName + "][" + entity + "]" + " Iteration of specied hashtable failed : " + e.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "]" + " Iteration of specied hashtable failed : ", e);
        }
    }

    /**
     * Returns true only when the key, a category prefix plus device name, is present and mapped to
     * true; absent keys give false.
     */
    public boolean isDDAvailable(String ddName) {
        if (!measureDDAvailabilityMap.containsKey(ddName)) {
            return false;
        } else if (((Boolean) measureDDAvailabilityMap.get(ddName)).booleanValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null once diagnosis has been sent for this entity; otherwise removes the entry, so
     * each device's list is handed out at most once per run and a second call returns null.
     */
    public ArrayList getDDData(String ddName) {
        ArrayList dataList = null;
        if (!isDDSent(entity))
            dataList = (ArrayList) ddDataTable.remove(ddName);
        return dataList;
    }

    /**
     * Works like getDDData but on the resource table, which computeMeasures must have created
     * first.
     */
    public ArrayList getDDResourceData(String ddName) {
        ArrayList resourceList = null;
        if (!isDDSent(entity))
            resourceList = (ArrayList) ddResourceDataTable.remove(ddName);
        return resourceList;
    }
}
