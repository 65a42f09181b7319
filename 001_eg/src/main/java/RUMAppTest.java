/*
 * Turns real-user-monitoring statistics into rows of 26 numeric measures reported under
 * serviceName, and records which drill-down categories had traffic. computeMeasures resets the
 * per-run tables, calls computeValues, and stamps the site's run time. It then either sends a
 * fixed "limit exceeded" row, or builds one row per user-group entry of getApplicatonStatistics.
 * isDDAvailable, getDDData and getDDResourceData read the tables that computeMeasures fills, so
 * they depend on it having run first.
 */
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public  class RUMAppTest extends EgRUMBase {
	/**
	 * Maps serviceName to the drill-down list of the last processed user group; rebuilt on each
	 * run that gets past the limit check.
	 */
	private Hashtable ddDataTable = null;
	private Hashtable ddResourceDataTable = null;
	private static Hashtable serviceInfoTable = new Hashtable();
	/**
	 * Keys look like "Slow:" plus serviceName; an entry holds true only when that category had at
	 * least one request in this run. It starts null, so isDDAvailable fails until computeMeasures
	 * has run.
	 */
	private Hashtable measureDDAvailabilityMap = null;
	private boolean reportAllMetrics = true;
	/**
	 * Rounds to at most two decimals with US symbols, so the text always uses "." and
	 * Double.valueOf can read it back, e.g. 0.8333 becomes "0.83".
	 */
	DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	/**
	 * 23 values from the application summary plus 3 device request counts.
	 */
	private int measureCount = 26;

 
    public RUMAppTest(String param[]){
        super(param);
	setMeasureCount(measureCount);
	allowNegativeValues = new boolean[measureCount];
	for(int i = 0 ; i < measureCount ; i++)
		allowNegativeValues[i] = false;
	// Only the first measure, the request count, may be negative, which lets the -100 limit marker
	// through.
	allowNegativeValues[0] = true;	
        logger.info("[" + reportingName  + "][" + entity + "] Test is initilized !!!");
    }
        
    public void computeMeasures(Hashtable params){
	logger.debug("[" + reportingName  + "][" + entity + "] #########################################");
        logger.debug("[" + reportingName  + "][" + entity + "] IS STARTING !!!");
	// Reset before computeValues so categories and resource data from the previous run are not
	// reported again.
	measureDDAvailabilityMap = new Hashtable();
	ddResourceDataTable = new Hashtable();
	try {
        	computeValues();
	} catch(Exception e) {
		logger.error("[" + reportingName  + "][" + entity + "] Error occured during computingmeasurs method : " + e.getMessage());
		logger.trace("[" + reportingName  + "][" + entity + "] Error occured during computingmeasurs method : ", e);
	}
	// Recorded even when computeValues threw, since its exception is caught above.
	EgRUMBase.siteRumTimeMap.put(reportingName, new Long(System.currentTimeMillis()));
	ArrayList measuresList = new ArrayList();
	if(isPerDayLimitExceeded()) {
		logger.debug("[" + reportingName  + "][" + entity + "] Per day limit has been exceeded sending -100 for page views !!!");
		// -100 marks page views as over the daily limit; the 25 lines that follow fill the other
		// measures with minusFive so the row still has 26 values.
		measuresList.add(new Double(-100d));
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		measuresList.add(minusFive);
		addNewMeasure(serviceName, measuresList);
		return;
	}
	try{
		ddDataTable = new Hashtable();
		Hashtable appStats = getApplicatonStatistics();
		// If no flag is stored for this site, isFlag is null and the check below throws; the outer
		// catch logs it and nothing is sent.
		String isFlag = (String)flagTable.get(reportingName);
		logger.debug("[" + reportingName  + "][" + entity + "] flagTable is : " + flagTable);
		logger.debug("[" + reportingName  + "][" + entity + "] isFlag is : " + isFlag);
		if(appStats == null || !isFlag.equalsIgnoreCase("true")) {
			logger.warn("Either the collector is down or there is no data to send !!!");
			return;
		}
		// Every group is reported under the same serviceName, and the drill-down tables are
		// overwritten each pass, so they end up holding the last group's data.
		Iterator<String> itr = appStats.keySet().iterator();
		while(itr.hasNext()){
			String appUserGroup = itr.next();
			RUMSummaryData sData = (RUMSummaryData) appStats.get(appUserGroup);
			double satisfied = sData.getSatisfiedRequestCount();
			double tolerated = sData.getToleratedRequestCount();
			double frustrated = sData.getFrustratedRequestCount().doubleValue();
			// Stays -5 when there were no requests, which avoids dividing by zero.
			Double apdex = new Double(-5D);
			
			// Apdex = (satisfied + tolerated / 2) / total requests
			if(sData.getRequestCount().doubleValue() != 0D) {
				// With 80 satisfied, 10 tolerated and 100 requests: (80 + 10/2) / 100 = 0.85.
				Double satisfiedSum = satisfied + tolerated/2;
				apdex = Double.valueOf(formatter.format(satisfiedSum/sData.getRequestCount().doubleValue()));  
			}	
			
			measuresList = new ArrayList();
			measuresList.add(sData.getRequestCount());
            		measuresList.add(sData.getSlowRequestCount());
            		measuresList.add(sData.getErrorRequestCount());
			measuresList.add(sData.getAveragePageLoadTime());
			measuresList.add(sData.getAverageFrontEndTime());
			measuresList.add(sData.getPageRenderingTime());
			measuresList.add(sData.getAverageDocumentReadyTime());
			measuresList.add(sData.getDomDownloadTime());
			measuresList.add(sData.getDomProcessingTime());
			measuresList.add(sData.getAverageFirstByteTime());
			measuresList.add(sData.getAverageResponseAvailableTime());
			measuresList.add(sData.getAverageNetworkTime());
			measuresList.add(sData.getDNSLookUpTime());
			measuresList.add(sData.getTCPConnectionTime());
			measuresList.add(sData.getRequestPerMinute());
			measuresList.add(sData.getNormalPercentage());
			measuresList.add(sData.getSlowPercentage());
			measuresList.add(sData.getErrorPercentage());
            	
			// The session count is text; a non-numeric value throws and ends the loop for all
			// remaining groups.
			measuresList.add(new Double(Double.parseDouble(sData.getUserSession())));
			measuresList.add(sData.getSatisfiedRequestCount());
			measuresList.add(sData.getToleratedRequestCount());
			measuresList.add(sData.getFrustratedRequestCount());
			measuresList.add(apdex);
			// A device type with no entry counts as 0, and with no device statistics at all all
			// three counts are 0.
			Hashtable deviceStats = getDeviceStatistics();
			if(deviceStats != null) {
				
				RUMSummaryData rdata = (RUMSummaryData)deviceStats.get("Desktop");
				if(rdata != null) {
					measuresList.add(rdata.getRequestCount());
					if(rdata.getRequestCount() > 0)
						measureDDAvailabilityMap.put("Desktop:" + serviceName, new Boolean(true));
				} else {
					measuresList.add(zeroDouble);
				}
				rdata = (RUMSummaryData)deviceStats.get("Mobile");
				if(rdata != null) {
					measuresList.add(rdata.getRequestCount());
					if(rdata.getRequestCount() > 0)
						measureDDAvailabilityMap.put("Mobile:" + serviceName, new Boolean(true));
				} else {
					measuresList.add(zeroDouble);
				}
				
				rdata = (RUMSummaryData)deviceStats.get("Tablet");
				if(rdata != null) {
					measuresList.add(rdata.getRequestCount());
					if(rdata.getRequestCount() > 0)
						measureDDAvailabilityMap.put("Tablet:" + serviceName, new Boolean(true));
				} else {
					measuresList.add(zeroDouble);
				}
				
			} else {
				measuresList.add(zeroDouble);
				measuresList.add(zeroDouble);
				measuresList.add(zeroDouble);
			}
			
			
			logger.debug("-[" + reportingName  + "][" + entity + "]-measuresList : " + measuresList);
			List<RUMDDData> l  = sData.getDDDataList();
			ddDataTable.put(this.serviceName, l);
			List<RUMResourceDDData> lresult = sData.getDDResourceData();
			ddResourceDataTable.put(this.serviceName, lresult);
			// The "All" category is marked only when healthyTopNDD_Limit is nonzero.
			if(healthyTopNDD_Limit != 0 && sData.getRequestCount() > 0) {
				measureDDAvailabilityMap.put("All:" + serviceName, new Boolean(true));
			}
			if(sData.getSlowRequestCount() > 0)
				measureDDAvailabilityMap.put("Slow:" + serviceName, new Boolean(true));
			if(sData.getErrorRequestCount() > 0)
				measureDDAvailabilityMap.put("Error:" + serviceName, new Boolean(true));
			if(sData.getSatisfiedRequestCount() > 0)
				measureDDAvailabilityMap.put("Satisfied:" + serviceName, new Boolean(true));
			if(sData.getToleratedRequestCount() > 0)
				measureDDAvailabilityMap.put("Tolerating:" + serviceName, new Boolean(true));
			if(sData.getFrustratedRequestCount() > 0)
				measureDDAvailabilityMap.put("Frustrated:" + serviceName, new Boolean(true));
			addNewMeasure(serviceName, measuresList);
			logger.debug("[" + reportingName  + "][" + entity + "] Successfully sent the measures !!!");
		
		}
    	} catch(Exception e) {
		logger.error("[" + reportingName  + "][" + entity + "] Iteration of specied hashtable failed : " + e.getMessage());
		logger.trace("[" + reportingName  + "][" + entity + "] Iteration of specied hashtable failed : ", e);
    	}
  }
  
    /**
     * Returns false for any key not recorded in the current run.
     */
    public boolean isDDAvailable(String dataKey) {
    	if(!measureDDAvailabilityMap.containsKey(dataKey))
    		return false;
    	else {
    		boolean bl = ((Boolean)measureDDAvailabilityMap.get(dataKey)).booleanValue();
    		if(bl)
    			return true;
    		else
    			return false;
    	}
    }
    
    public ArrayList getDDData(String key) {
    	ArrayList dList = null;
    	if(!isDDSent(entity)) {
    		// remove hands each list out at most once per run; null comes back if the key is
    		// absent or isDDSent(entity) is true.
    		dList = (ArrayList)ddDataTable.remove(key);
    	}
    	return dList;
    }
    
    public ArrayList getDDResourceData(String key) {
    	ArrayList rList = null;
    	if(!isDDSent(entity)) {
    		// Same one-shot rule as getDDData, applied to the per-resource drill-down lists.
    		rList = (ArrayList)ddResourceDataTable.remove(key);
    	}
    	return rList;
    }

}
