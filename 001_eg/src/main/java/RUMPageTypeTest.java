/*
 * Turns per-page-type real-user statistics into report rows for one service. computeMeasures first
 * calls computeValues. It then either reports 23 placeholder values under serviceName when the
 * per-day limit is exceeded, or builds a 23-value row for each page type from getPageStatistics,
 * including a computed apdex. The same pass stores per-page-type diagnosis lists and availability
 * flags, which isDDAvailable, getDDData and getDDResourceData read afterwards. A static table
 * remembers each service's page types, so that with report_all_metrics on, page types without
 * fresh data still get zero rows.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class RUMPageTypeTest extends EgRUMBase {
    /**
     * Maps a page type to its diagnosis list. It is replaced only after the per-day limit check,
     * and getDDData removes entries as it hands them out.
     */
    private Hashtable ddDataTable=new Hashtable();
    /**
     * Uses the same page-type keys as ddDataTable. It stays null until the first computeMeasures
     * call, so getDDResourceData needs at least one run first.
     */
    private Hashtable ddResourceDataTable = null;
    /**
     * Static, so every instance shares it. It maps serviceName to the set of page types reported
     * for that service in earlier runs.
     */
    private static Hashtable serviceInfoTable = new Hashtable();
    /**
     * Keys take the form "<category>:<pageType>", where the category is All, Slow, Error,
     * Satisfied, Tolerating or Frustrated. The map is rebuilt at the start of each run.
     */
    private Hashtable measureDDAvailabilityMap =new Hashtable();
    private boolean reportAllMetrics = false;
    /**
     * Rounds apdex to at most two decimals using US symbols, so the text always uses '.' and
     * Double.valueOf can parse it whatever the default locale is.
     */
    DecimalFormat formatter=new DecimalFormat("#.##", new java.text.DecimalFormatSymbols(java.util.Locale.US));
    /**
     * Must equal the length of every row: indices 0 to 22 in computeMeasures, and the 23
     * placeholders used when the per-day limit is exceeded.
     */
    private int measureCount = 23;

    public RUMPageTypeTest(String[] params) {
        super(params);
        setMeasureCount(measureCount);
        // Only the exact lower-case strings "true" or "yes" turn this on. "TRUE", "Yes" or a
        // missing parameter leave it false.
        String strReportOnAllMetrics = getValueForParam("report_all_metrics");
        if (strReportOnAllMetrics != null
                && (strReportOnAllMetrics.equals("true") || strReportOnAllMetrics
                .equals("yes")))
            reportAllMetrics = true;
        logger.debug("[" + reportingName + "][" + entity
                + "] Report all metrics is : " + reportAllMetrics);
        logger.info("[" + reportingName + "][" + entity
                + "] Test is initilized !!!");
    }

    @Override
    public void computeMeasures(Hashtable params) {
        logger.debug("[" + reportingName + "][" + entity
                + "] #########################################");
        logger.debug("[" + reportingName + "][" + entity
                + "] IS STARTING !!!");
        isAppTestFinishedExecution();
        // Resetting both tables before computeValues keeps flags and resource data from the
        // previous run out of this one.
        measureDDAvailabilityMap = new Hashtable();
        ddResourceDataTable = new Hashtable();
        // A failure here is logged and swallowed. The run time is still recorded and reporting
        // continues with whatever statistics are available.
        try {
            computeValues();
        } catch (Exception e) {
            logger.error("[" + reportingName + "][" + entity
                    + "] Error occured during computingmeasurs method : "
                    + e.getMessage());
            logger.trace("[" + reportingName + "][" + entity
                    + "] Error occured during computingmeasurs method : ", e);
        }

        // The key is "entity:reportingName" and the value is the current time in milliseconds,
        // recorded even when computeValues failed.
        siteRumTimeMap.put(entity + ":" + reportingName, new Long(
                System.currentTimeMillis()));
        // History:No Data
        ArrayList add_measures = new ArrayList();
        // In this case a single row goes out under serviceName instead of one per page type. The
        // method returns before page types or diagnosis data are touched.
        if (isPerDayLimitExceeded()) {
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            add_measures.add(minusFive);
            addNewMeasure(serviceName, add_measures);
            return;
        }
        try {
            ddDataTable = new Hashtable();
            // The set taken from serviceInfoTable is the stored object itself, so the adds below
            // update it in place. Only a newly created set depends on the put after the loop.
            HashSet pageTypeSet = (HashSet) serviceInfoTable.get(serviceName);
            if (pageTypeSet == null)
                pageTypeSet = new HashSet();
            // make all data to zero if no data comes to config.
            if (reportAllMetrics) {
                //Populate zeroDoubles in array list, -5 for user sessions and apdex
                for (int i = 0; i < measureCount; i++) {
                    // Indices 18 (user sessions) and 22 (apdex) get minusFive, and every other
                    // index gets zeroDouble. Any page type that also has fresh statistics is
                    // passed to addNewMeasure a second time below with its real row.
                    if(i == 18 || i == 22)
                            add_measures.add(minusFive);
                    else
                            add_measures.add(zeroDouble);
                }

                Iterator keys = pageTypeSet.iterator();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    addNewMeasure(key, add_measures);
                }
            }
            Hashtable pageStatistics = getPageStatistics();
            if (pageStatistics != null) {
                Iterator entityIterator = pageStatistics.keySet().iterator();
                while (entityIterator.hasNext()) {
                    String pageType = (String) entityIterator.next();
                    RUMSummaryData summary = (RUMSummaryData) pageStatistics.get(pageType);
                    double satisfiedRequest=summary.getSatisfiedRequestCount();
                    double toleratingRequests=summary.getToleratedRequestCount();
                    double frustratedRequests=summary.getFrustratedRequestCount();
                    Double apdex = new Double(-5);
                    // Apdex is (satisfied + tolerating / 2) / requests, rounded by formatter. For
                    // example, 6 satisfied and 2 tolerating out of 10 requests gives (6 + 1) / 10
                    // = 0.7, and 2 satisfied out of 3 gives 0.67. With zero requests it stays -5.
                    if(summary.getRequestCount()!=0){
                        apdex = Double.valueOf(formatter.format((satisfiedRequest + (toleratingRequests / 2) )/summary.getRequestCount()));
                    }
                    // The order of the adds is the row layout: each value must sit at the index
                    // noted beside it.
                    ArrayList measureValues = new ArrayList();
                    measureValues.add(summary.getRequestCount()); // 0
                    measureValues.add(summary.getSlowRequestCount());// 1
                    measureValues.add(summary.getErrorRequestCount());// 2
                    measureValues.add(summary.getAveragePageLoadTime());// 3
                    measureValues.add(summary.getAverageFrontEndTime());// 4
                    measureValues.add(summary.getPageRenderingTime());// 5
                    measureValues.add(summary.getAverageDocumentReadyTime());// 6
                    measureValues.add(summary.getDomDownloadTime()); //7
                    measureValues.add(summary.getDomProcessingTime());// 8
                    measureValues.add(summary.getAverageFirstByteTime());// 9
                    measureValues.add(summary.getAverageResponseAvailableTime());// 10
                    measureValues.add(summary.getAverageNetworkTime());// 11
                    measureValues.add(summary.getDNSLookUpTime());// 12
                    measureValues.add(summary.getTCPConnectionTime());// 13
                    measureValues.add(summary.getRequestPerMinute());// 14
                    measureValues.add(summary.getNormalPercentage());// 15
                    measureValues.add(summary.getSlowPercentage());// 16
                    measureValues.add(summary.getErrorPercentage());// 17
                    // The session count arrives as a string. A null or non-numeric value throws
                    // here, and the outer catch then ends the loop, so the remaining page types
                    // are not reported this run.
                    measureValues.add(new Double(Double.parseDouble(summary
                            .getUserSession())));// 18
                    measureValues.add(summary.getSatisfiedRequestCount());// 19
                    measureValues.add(summary.getToleratedRequestCount());// 20
                    measureValues.add(summary.getFrustratedRequestCount());// 21
                    measureValues.add(apdex);// 22
                    pageTypeSet.add(pageType);
                    ddDataTable.put(pageType, summary.getDDDataList());
                    // Keyed by page type, matching ddDataTable, so each page type keeps its own
                    // resource data.
                    ddResourceDataTable.put(pageType, summary.getDDResourceData());
                    // The All flag also needs a non-zero healthyTopNDD_Limit. Every other flag
                    // needs only a positive count in its own category.
                    if(healthyTopNDD_Limit!=0 && summary.getRequestCount() > 0)
                    {
                        measureDDAvailabilityMap.put("All:"+pageType, new Boolean(true));
                    }
                    if(summary.getSlowRequestCount() > 0)
                    {
                        measureDDAvailabilityMap.put("Slow:"+pageType, new Boolean(true));      
                    }   
                    if(summary.getErrorRequestCount() > 0)
                    {
                        measureDDAvailabilityMap.put("Error:"+pageType, new Boolean(true));      
                    } 
                    if(summary.getSatisfiedRequestCount() > 0)
                    {
                        measureDDAvailabilityMap.put("Satisfied:"+pageType, new Boolean(true));      
                    } 
                    if(summary.getToleratedRequestCount() > 0)
                    {
                        measureDDAvailabilityMap.put("Tolerating:"+pageType, new Boolean(true));      
                    } 
                    if(summary.getFrustratedRequestCount() > 0)
                    {
                        measureDDAvailabilityMap.put("Frustrated:"+pageType, new Boolean(true));      
                    }
                    addNewMeasure(pageType, measureValues);
                }
            }
            // Reached only when every page type was processed without an exception.
            serviceInfoTable.put(serviceName, pageTypeSet);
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
     * Returns true only for a key flagged in the latest run; an absent key gives false.
     */
    public boolean isDDAvailable(String key) {
        if(measureDDAvailabilityMap.containsKey(key))
        {
            if((Boolean)measureDDAvailabilityMap.get(key) == true)
                return true;
            else return false;
        }
        else
            return false;

    }

    /**
     * Removes the page type's list and returns it, so a second call with the same key returns
     * null. When isDDSent(entity) is true, nothing is removed and null is returned.
     */
    public ArrayList getDDData(String key)
    {
        ArrayList ddData = null;
        if(!isDDSent(entity))
        {
            ddData =(ArrayList) ddDataTable.remove(key);
        }
        return ddData;
    }

    /**
     * Behaves like getDDData, but reads ddResourceDataTable with the same page-type keys.
     */
    public ArrayList getDDResourceData(String key)
    {
        ArrayList resourceDDData = null;
        if(!isDDSent(entity))
        {
            resourceDDData =(ArrayList) ddResourceDataTable.remove(key);
        }
        return resourceDDData;
    }
}
