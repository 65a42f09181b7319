/*
 * Computes per-region real user monitoring measures for one service on each run. Each region's
 * summary statistics become a 23-value row passed to addNewMeasure. computeMeasures resets the
 * per-run tables and calls computeValues. It then either reports -5 for every measure when the
 * daily limit is exceeded, or walks the result of getRegionStatistics. Region names seen for a
 * service are kept in a static table shared by all instances, so later runs can emit default rows
 * for them. The three public lookups read tables filled by the latest computeMeasures run, and the
 * two data getters remove entries as they return them.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class RUMRegionTest extends EgRUMBase {
    
    private Hashtable ddDataTable = new Hashtable();
    private Hashtable ddResourceDataTable =null;
    /**
     * Static, so region name sets keyed by serviceName survive across runs and instances;
     * computeMeasures writes the updated set back at its end.
     */
    private static Hashtable serviceInfoTable = new Hashtable();
    /**
     * Keys are a category prefix such as "All:", "Slow:" or "Error:" followed by a display region
     * name; only true values are stored, so presence alone means available.
     */
    private Hashtable measureDDAvailabilityMap = new Hashtable();
    private boolean reportAllMetrics = false;
    /**
     * US symbols force a dot separator, so Double.valueOf can parse the formatted text back; for
     * example 0.8333 becomes "0.83".
     */
    DecimalFormat formatter = new DecimalFormat("#.##", new java.text.DecimalFormatSymbols(java.util.Locale.US));
    /**
     * Must equal the number of values added to each measure row below, which is 23.
     */
    private int measureCount = 23;
	
	public RUMRegionTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        String value = getValueForParam("report_all_metrics");
        //by default reportAllMetrics is false
        if (value != null && (value.equals("true") || value.equals("yes"))) {
        	reportAllMetrics = true;
        }
        
        logger.debug("[" + reportingName + "][" + entity + "] Report all metrics is : " + reportAllMetrics);
        logger.info("[" + reportingName + "][" + entity + "] Test is initilized !!!");
    }
    
    public void computeMeasures(Hashtable params) {
		
		logger.debug("[" + reportingName + "][" + entity + "] #########################################");
		logger.debug("[" + reportingName + "][" + entity + "] IS STARTING !!!");
	    
		isAppTestFinishedExecution();
		// Both tables are recreated before computeValues so the lookup methods only see data from
		// this run.
		measureDDAvailabilityMap = new Hashtable();
		ddResourceDataTable = new Hashtable();
	    try {
			computeValues();
			logger.debug(" ------- Region Test compute: ");
	    } catch (Exception ex) {
            logger.error("[" + reportingName + "][" + entity + "] Error occured during computingmeasurs method : " + ex.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Error occured during computingmeasurs method : ", ex); 
        }
	    // Stamped before the limit check, so the run time is recorded even when the daily limit
	    // causes an early return.
	    siteRumTimeMap.put(entity+":"+reportingName,new Long(System.currentTimeMillis()));
	    ArrayList measureList = new ArrayList();
	    // When the limit is hit, one row of -5 values goes out under serviceName, and ddDataTable
	    // and the stored region set are left as they were.
	    if(isPerDayLimitExceeded()) {
	        
	        //Note:Do not change the iteration count- must be same as the number of measures
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            measureList.add(minusFive);
            addNewMeasure(serviceName, measureList);
	        return;
	    }
		ddDataTable = new Hashtable();
        // Starts from regions recorded in earlier runs; a service with no entry yet gets an empty
        // set.
        HashSet set = (HashSet) serviceInfoTable.get(serviceName);
        if (set == null) {
        	set = new HashSet();
        }
        logger.debug(" ------- Region Test Static Test abc : ");
        //if report all metrics is true then report default values for every known region
		if (reportAllMetrics) {
			for (int i=0; i<measureCount; i++) {
				// Positions 18 and 22 hold user session and apdex index in the per-region row, so
				// they default to -5 while all other measures default to 0.
				if (i == 18 || i == 22) {
					measureList.add(minusFive);
				} else {
					measureList.add(zeroDouble);
				}
			}
		
			// Default rows are added first for every known region; rows for regions returned this
			// run are added afterwards under the same display names.
			Iterator itr = set.iterator();
        	while (itr.hasNext()) {
	        	addNewMeasure((String)itr.next(), measureList);
			}
			
		}
        try {	        
	        Hashtable regionTable = getRegionStatistics();
	        if (regionTable != null) {
		        Iterator iterator = regionTable.keySet().iterator();
		        String ddName;
		        while (iterator.hasNext()) {
		        	ddName = (String) iterator.next();
		        	RUMSummaryData summaryData = (RUMSummaryData) regionTable.get(ddName);		        	
		        	double satisfiedCount = summaryData.getSatisfiedRequestCount();
		        	double tolerateCount = summaryData.getToleratedRequestCount();
		        	summaryData.getFrustratedRequestCount().doubleValue();
		        	// The -5 stays when the request count is zero, which avoids dividing by zero.
		        	Double apdexIndex = new Double(-5);
		        	if (summaryData.getRequestCount().doubleValue() != 0) {
						// Apdex is (satisfied + tolerated/2) / requests; for example 80 satisfied,
						// 10 tolerated and 100 requests give (80 + 5) / 100 = 0.85.
						apdexIndex = Double.valueOf(formatter.format((satisfiedCount + tolerateCount/2 )/ summaryData.getRequestCount().doubleValue()));
			        }
		        	measureList = new ArrayList();
			        
			        measureList.add(summaryData.getRequestCount());
		        	measureList.add(summaryData.getSlowRequestCount());
		        	measureList.add(summaryData.getErrorRequestCount());
		        	measureList.add(summaryData.getAveragePageLoadTime());
		        	measureList.add(summaryData.getAverageFrontEndTime());
		        	measureList.add(summaryData.getPageRenderingTime());
		        	measureList.add(summaryData.getAverageDocumentReadyTime());
		        	measureList.add(summaryData.getDomDownloadTime());
		        	measureList.add(summaryData.getDomProcessingTime());
		        	measureList.add(summaryData.getAverageFirstByteTime());
		        	measureList.add(summaryData.getAverageResponseAvailableTime());
		        	measureList.add(summaryData.getAverageNetworkTime());
		        	measureList.add(summaryData.getDNSLookUpTime());
		        	measureList.add(summaryData.getTCPConnectionTime());
		        	measureList.add(summaryData.getRequestPerMinute());
		        	measureList.add(summaryData.getNormalPercentage());
		        	measureList.add(summaryData.getSlowPercentage());
		        	measureList.add(summaryData.getErrorPercentage());
		        	// User session arrives as text; non-numeric text throws NumberFormatException,
		        	// which the outer catch handles, skipping every remaining region for this run.
		        	measureList.add(new Double(Double.parseDouble(summaryData.getUserSession())));
		        	measureList.add(summaryData.getSatisfiedRequestCount());
		        	measureList.add(summaryData.getToleratedRequestCount());
		        	measureList.add(summaryData.getFrustratedRequestCount());
		        	measureList.add(apdexIndex);
		        	
		        	String originalDDName = ddName;
		        	// A "host:region" key becomes "region (host)", split at the first colon, and a
		        	// "-" region shows as "Unknown"; for example "web1:-" becomes "Unknown
		        	// (web1)".
		        	int delimeterPos = ddName.indexOf(":");
		        	if (delimeterPos > -1) {
			        	String ddHostName = ddName.substring(0, delimeterPos);
			        	ddName = ddName.substring(delimeterPos+1);
			        	if (ddName.trim().equals("-")) {
			        		ddName = "Unknown";
						}
			        	ddName = ddName + " (" + ddHostName + ")";
			        } else {
			        	ddName = originalDDName;
			        }
		        	
		        	ddDataTable.put(ddName, summaryData.getDDDataList());
		        	// Keyed by region, matching ddDataTable, so each region keeps its own data.
		        	ddResourceDataTable.put(ddName, summaryData.getDDResourceData());
		        	set.add(ddName);
		        	// The "All:" entry needs a nonzero healthyTopNDD_Limit as well as at least one
		        	// request.
		        	if (healthyTopNDD_Limit != 0 && summaryData.getRequestCount() > 0) {
		        		measureDDAvailabilityMap.put("All:"+ddName, new Boolean(true));
		        	}
		        	if (summaryData.getSlowRequestCount() > 0) {
		        		measureDDAvailabilityMap.put("Slow:"+ddName, new Boolean(true));
		        	}
		        	if (summaryData.getErrorRequestCount() > 0) {
		        		measureDDAvailabilityMap.put("Error:"+ddName, new Boolean(true));
		        	}
		        	if (summaryData.getSatisfiedRequestCount() > 0) {
		        		measureDDAvailabilityMap.put("Satisfied:"+ddName, new Boolean(true));
		        	}
		        	if (summaryData.getToleratedRequestCount() > 0) {
		        		measureDDAvailabilityMap.put("Tolerating:"+ddName, new Boolean(true));
		        	}
		        	if (summaryData.getFrustratedRequestCount() > 0) {
		        		measureDDAvailabilityMap.put("Frustrated:"+ddName, new Boolean(true));
		        	}
		        	addNewMeasure(ddName, measureList);
					
				}
	        }
	        
	        
		} catch (Exception ex) {
			 logger.error("[" + reportingName + "][" + entity + "] Iteration of specied hashtable failed : " + ex.getMessage());
	            logger.trace("[" + reportingName + "][" + entity + "] Iteration of specied hashtable failed : ", ex); 
		}
		// Stored even after an exception, so regions added before the failure are still remembered
		// next run.
		serviceInfoTable.put(serviceName, set);
    }
    
	/**
	 * True only when an entry exists and holds true; absent keys give false.
	 */
	public boolean isDDAvailable(String ddName) {
		if (!measureDDAvailabilityMap.containsKey(ddName)) {
			return false;
		}
		boolean value = ((Boolean) measureDDAvailabilityMap.get(ddName)).booleanValue();
		if (value == true) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when isDDSent(entity) is true or no entry exists; otherwise the entry is
	 * removed, so a second call for the same name returns null until the next run refills the
	 * table.
	 */
	public ArrayList getDDData(String ddName) {
		ArrayList ddList = null;
		if (!isDDSent(entity)) {
			ddList = (ArrayList) ddDataTable.remove(ddName);
		}
		return ddList;
	}
	
	/**
	 * Works like getDDData on the resource table; the table starts as null, so computeMeasures
	 * must have run once before this is called.
	 */
	public ArrayList getDDResourceData(String ddName) {
		ArrayList ddList = null;
		if (!isDDSent(entity)) {
			ddList = (ArrayList) ddResourceDataTable.remove(ddName);
		}
		return ddList;
	}

}
