/*
 * Computes one cycle of browser real-user-monitoring measures for a service and keeps per-key
 * detail for later retrieval. The constructor reads the report_all_metrics flag. computeMeasures
 * resets the per-cycle maps, reads getBrowserStatistics, and adds one 23-value row per key. It
 * also remembers each key per service in a static table shared by all instances. isDDAvailable,
 * getDDData and getDDResourceData read maps that computeMeasures fills, so they reflect only its
 * latest run.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class RUMBrowserTest extends EgRUMBase {
	
	private Hashtable ddDataTable = null;
	private Hashtable ddResourceDataTable = null;
	/**
	 * Static, so shared by every instance: maps a service name to every key it has reported in
	 * earlier runs. This lets reportAllMetrics fill rows for keys that are absent this cycle.
	 */
	private static Hashtable serviceInfoTable = new Hashtable();
	/**
	 * Keys are a category prefix, a colon and the key, for example "Slow:home". Rebuilt on every
	 * computeMeasures call.
	 */
	private Hashtable measureDDAvailabilityMap = null;
	private boolean reportAllMetrics = false;
	DecimalFormat formatter = new DecimalFormat("#.##");
	/**
	 * Number of values in each measure row; the limit branch and the per-key branch in
	 * computeMeasures each add exactly this many.
	 */
	private int measureCount = 23;
	
	public RUMBrowserTest(String[] argv) {
		super(argv);
		setMeasureCount(measureCount);
		String paramVal = getValueForParam("report_all_metrics");
		// Only the exact lowercase strings "true" or "yes" enable the flag; null or any other
		// value leaves it false.
		if ((paramVal != null) && (paramVal.equals("true") || paramVal.equals("yes"))) {
			reportAllMetrics = true;
		}
		logger.debug("["+reportingName+"]"+ "["+entity+"]"+" Report all metrics is : " + reportAllMetrics);		
		logger.info("["+reportingName+"]"+ "["+entity+"]"+" Test is initilized !!!");
	}

	public void computeMeasures(Hashtable params) {
		logger.debug("["+reportingName+"]"+ "["+entity+"]"+" #########################################");
		logger.debug("["+reportingName+"]"+ "["+entity+"]"+" IS STARTING !!!");
		isAppTestFinishedExecution();
		// Fresh maps each cycle keep availability and resource data from the previous run from
		// being returned.
		measureDDAvailabilityMap = new Hashtable();
		ddResourceDataTable = new Hashtable();
		try {
			computeValues();
		} catch (Exception e) {
			logger.error("["+reportingName+"]"+ "["+entity+"]"+" Error in computeValues() method : " + e.getMessage());
			logger.trace("["+reportingName+"]"+ "["+entity+"]"+" Error in computeValues() method : ",e);
		}
		// Records when this run happened in the base class's shared map, keyed
		// "entity:reportingName".
		EgRUMBase.siteRumTimeMap.put(entity+":"+reportingName,new Long(System.currentTimeMillis()));
        ArrayList values = new ArrayList();
        // Past the daily limit, one row of 23 minusFive values is added under serviceName and no
        // statistics are fetched.
        if(isPerDayLimitExceeded()){
        	values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        values.add(minusFive);
	        addNewMeasure(serviceName, values);
        	return;
        }
        try {
	        ddDataTable = new Hashtable();
	        HashSet serviceDDSet = (HashSet)serviceInfoTable.get(serviceName);
			if(serviceDDSet == null){
				serviceDDSet = new HashSet();
			}
	        // Each earlier-seen key gets a row of zeros, except positions 18 and 22 (user session
	        // and experience index), which get minusFive. The same list is reused for all of these
	        // keys.
	        if(reportAllMetrics){
	            for(int i=0;i<measureCount;i++){
	            	if(i== 18 || i == 22){
	            		values.add(minusFive);
	            	}else{
	            		values.add(zeroDouble);
	            	}
	            }
	            Iterator iterator = serviceDDSet.iterator();
				while(iterator.hasNext()){
	            	String ddName = (String)iterator.next();
	            	addNewMeasure(ddName, values);
	            }
	        }
	        
			Hashtable statisticsDataTable = getBrowserStatistics();
			if(statisticsDataTable != null) {
				Iterator itr = statisticsDataTable.keySet().iterator();
				while(itr.hasNext()) {
					String ddName = (String)itr.next();
					RUMSummaryData summaryData = (RUMSummaryData)statisticsDataTable.get(ddName);
					double satisfiedCount = summaryData.getSatisfiedRequestCount();
					double toleratedCount = summaryData.getToleratedRequestCount();
					double frustratedCount = summaryData.getFrustratedRequestCount();
					// The index is (satisfied + tolerated/2) / requests, rounded to two decimals
					// by a format-then-parse round trip. For example, 6 satisfied, 2 tolerated and
					// 10 requests give (6+1)/10 = 0.7. It stays -5 when there are no requests,
					// which avoids dividing by zero.
					Double userExperienceIndex = new Double(-5);
					if(summaryData.getRequestCount() != 0) {
						String index = formatter.format((satisfiedCount + (toleratedCount/2))/(summaryData.getRequestCount())); 
						userExperienceIndex = Double.valueOf(formatter.parse(index).doubleValue());
					}	
					values = new ArrayList();
			        values.add(summaryData.getRequestCount());
			        values.add(summaryData.getSlowRequestCount());
			        values.add(summaryData.getErrorRequestCount());
			        values.add(summaryData.getAveragePageLoadTime());
			        values.add(summaryData.getAverageFrontEndTime());
			        values.add(summaryData.getPageRenderingTime());
			        values.add(summaryData.getAverageDocumentReadyTime());
			        values.add(summaryData.getDomDownloadTime());
			        values.add(summaryData.getDomProcessingTime());
			        values.add(summaryData.getAverageFirstByteTime());
			        values.add(summaryData.getAverageResponseAvailableTime());
			        values.add(summaryData.getAverageNetworkTime());
			        values.add(summaryData.getDNSLookUpTime());
			        values.add(summaryData.getTCPConnectionTime());
			        values.add(summaryData.getRequestPerMinute());
			        values.add(summaryData.getNormalPercentage());
			        values.add(summaryData.getSlowPercentage());
			        values.add(summaryData.getErrorPercentage());
			        // The user session arrives as a string. A non-numeric value throws, which the
			        // outer catch logs; the remaining keys and the serviceInfoTable update are
			        // then skipped.
			        values.add(new Double(Double.parseDouble(summaryData.getUserSession())));
			        values.add(summaryData.getSatisfiedRequestCount());
			        values.add(summaryData.getToleratedRequestCount());
			        values.add(summaryData.getFrustratedRequestCount());
			        values.add(userExperienceIndex);
			        
			        serviceDDSet.add(ddName);
			        ddDataTable.put(ddName, summaryData.getDDDataList());
			        // Keyed by ddName, matching ddDataTable, so each entry keeps its own data.
			        ddResourceDataTable.put(ddName, summaryData.getDDResourceData());
			        
			        // The "All" entry is recorded only when healthyTopNDD_Limit is non-zero.
			        if(healthyTopNDD_Limit != 0 && summaryData.getRequestCount() > 0) {
			        	measureDDAvailabilityMap.put("All:"+ddName,new Boolean(true));
			        }
			        if(summaryData.getSlowRequestCount() > 0) {
			        	measureDDAvailabilityMap.put("Slow:"+ddName,new Boolean(true));
			        }
			        if(summaryData.getErrorRequestCount() > 0) {
			        	measureDDAvailabilityMap.put("Error:"+ddName,new Boolean(true));
			        }
			        if(summaryData.getSatisfiedRequestCount() > 0) {
			        	measureDDAvailabilityMap.put("Satisfied:"+ddName,new Boolean(true));
			        }
			        if(summaryData.getToleratedRequestCount() > 0) {
			        	measureDDAvailabilityMap.put("Tolerating:"+ddName,new Boolean(true));
			        }
			        if(summaryData.getFrustratedRequestCount() > 0) {
			        	measureDDAvailabilityMap.put("Frustrated:"+ddName,new Boolean(true));
			        }
			        addNewMeasure(ddName, values);
				}
			}
			// Stored after the loop, so keys accumulate across runs and the set never shrinks.
			serviceInfoTable.put(serviceName, serviceDDSet);
        }
        catch (Exception e) {
        	logger.error("["+reportingName+"]"+ "["+entity+"]"+" Exception in computing the measures : "+ e.getMessage());
        	logger.trace("["+reportingName+"]"+ "["+entity+"]"+" Exception in computing the measures : ",e);
		}
	}
	
	public boolean isDDAvailable(String ddName) {
		// A missing key means unavailable; stored entries are only ever true.
		if(!measureDDAvailabilityMap.containsKey(ddName)) {
			return false;
		}
		else {
			Boolean val = (Boolean)measureDDAvailabilityMap.get(ddName);
			if(val.booleanValue()){
				return true;
			}
		}
		return false;
	}
	
	public ArrayList getDDData(String ddName) {
		ArrayList ddData = null;
		
		// Data is handed out only while isDDSent(entity) is false. Because remove is used, a
		// second call for the same key returns null.
		if(!isDDSent(entity))
			ddData = (ArrayList)ddDataTable.remove(ddName);
		
		return ddData;
	}
	
	public ArrayList getDDResourceData(String ddName) {
		ArrayList ddResourceData = null;
		
		// Same rule as getDDData: returned at most once per cycle, and only while isDDSent(entity)
		// is false.
		if(!isDDSent(entity))
			ddResourceData = (ArrayList)ddResourceDataTable.remove(ddName);
		
		return ddResourceData;
	}
}
