import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * RUMCityTest gets RUM statistics for city reports.
 *
 */
public class RUMCityTest extends EgRUMBase {

	// Detailed diagnosis data per location
	private Hashtable ddDataTable=null;
	
	// Detailed diagnosis resource data per service
	private Hashtable ddResourceDataTable=null;
	
	/**
	 * Static, so it is shared by every instance: it maps a service name to the set of location
	 * keys reported for it on earlier runs.
	 */
	private static Hashtable serviceInfoTable=new Hashtable(); 
	
	private Hashtable measureDDAvailabilityMap=null;
	
	private boolean reportAllMetrics=false;
	
	DecimalFormat formatter=new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	
	private int measureCount=23;
	/**
	 * <p> Construct City test</p>
	 *
	 * @param properties test configuration
	 */
	public RUMCityTest(String[] properties) {
		
		super(properties);
		setMeasureCount(measureCount);
		
		String value=getValueForParam("report_all_metrics");
		if(value !=null){
			// The check is case-sensitive: only exactly "true" or "yes" turn reporting of all
			// metrics on.
			if(value.equals("true") || value.equals("yes")){
				reportAllMetrics=true;
			}// end of if blcok
		}
		
		logger.debug("["+reportingName+"]["+entity+"] Report all metrics is : "+reportAllMetrics);
		logger.info("["+reportingName+"]["+entity+"] Test is initilized !!!");
	}//End of construtor
	
	/**
	 * Get collector statistics and convert values.
	 */
	public void computeMeasures(Hashtable params) {
		logger.debug("["+reportingName+"]["+entity+"] #########################################");
		logger.debug("["+reportingName+"]["+entity+"] IS STARTING !!!");
		isAppTestFinishedExecution();
		
		// These are rebuilt on every run, so isDDAvailable and getDDResourceData only reflect the
		// current run.
		measureDDAvailabilityMap=new Hashtable();
		ddResourceDataTable=new Hashtable();
		
		try{
			computeValues();
		}catch(Exception ex){
			logger.error("["+reportingName+"]["+entity+"] Error occured during computingmeasurs method : "+ex.getMessage());
			logger.trace("["+reportingName+"]["+entity+"] Error occured during computingmeasurs method : ", ex);			
		}// end of catch bloc
		
		//Updating map with time
		EgRUMBase.siteRumTimeMap.put(entity+":"+reportingName, new Long(System.currentTimeMillis()));
		
		ArrayList measures=new ArrayList();
		
		// When the daily limit is exceeded, only the service row is reported, with all 23 measures
		// set to -5, and location processing is skipped.
		if(isPerDayLimitExceeded()){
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
			addNewMeasure(serviceName, measures);
			return;
		}// end of if block
		
		ddDataTable=new Hashtable();
		
		HashSet serviceSet=(HashSet)serviceInfoTable.get(serviceName);
		
		if(serviceSet==null){
			serviceSet=new HashSet();
		}// end of if block
		
		// Every location seen before is first reported with default values, so a location with no
		// traffic this run still shows up. Its values are overwritten if it appears again below.
		if(reportAllMetrics){
			for(int i=0;i<measureCount;i++){
				// Measures 18 and 22 (user sessions and Apdex score) get -5 rather than 0,
				// matching the -5 Apdex used when a location has no requests.
				if(i==18 || i==22){
					measures.add(minusFive);
				}// end of if block
				else{
					measures.add(zeroDouble);
				}// end of else block
			}// end of for loop
			
			Iterator serviceIterator=serviceSet.iterator();
			String service=null;
			
			while(serviceIterator.hasNext()){
				service=(String)serviceIterator.next();
				addNewMeasure(service, measures);
			}// end of while loop
		}// end of if block
		
		try{
			Hashtable cityTable=getLocationStatistics();
		
			if(cityTable !=null){
				for(Iterator i=cityTable.keySet().iterator();i.hasNext();){
					String key=(String)i.next();
					RUMSummaryData data=(RUMSummaryData)cityTable.get(key);
					
					double percentageNormal=data.getSatisfiedRequestCount();
					double percentageSlow=data.getToleratedRequestCount();
					double percentageError=data.getFrustratedRequestCount();
					
					Double apdexScore=new Double(-5);
					
					if(data.getRequestCount()!=0){
						// Apdex is satisfied plus half of tolerated, over all requests. For
						// example, 60 satisfied, 20 tolerated and 100 requests give (60+10)/100 =
						// 0.7.
						double score=(percentageNormal+(percentageSlow/2))/data.getRequestCount();
						
						// The "#.##" format rounds to two decimals before parsing back. The format
						// always uses a dot as the decimal separator so the parse succeeds.
						apdexScore=Double.valueOf(formatter.format(score));
						
					} // end of if block 
					
					
					measures=new ArrayList();
					measures.add(data.getRequestCount());
					measures.add(data.getSlowRequestCount());
					measures.add(data.getErrorRequestCount());
					
					measures.add(data.getAveragePageLoadTime());
					measures.add(data.getAverageFrontEndTime());
					measures.add(data.getPageRenderingTime());
					measures.add(data.getAverageDocumentReadyTime());
					measures.add(data.getDomDownloadTime());
					measures.add(data.getDomProcessingTime());
	
					measures.add(data.getAverageFirstByteTime());
					measures.add(data.getAverageResponseAvailableTime());
					measures.add(data.getAverageNetworkTime());
					measures.add(data.getDNSLookUpTime());
					measures.add(data.getTCPConnectionTime());
					measures.add(data.getRequestPerMinute());
					measures.add(data.getNormalPercentage());
					measures.add(data.getSlowPercentage());
					measures.add(data.getErrorPercentage());
					// getUserSession is parsed as text, so a null value or a non-numeric one
					// throws and stops the rest of the loop.
					measures.add(new Double(Double.parseDouble(data.getUserSession())));
					
					measures.add(data.getSatisfiedRequestCount());
					measures.add(data.getToleratedRequestCount());
					measures.add(data.getFrustratedRequestCount());
					measures.add(apdexScore);
					
					String strKey=key;
					
					
					String locationKey=key;
					String tmpCountry="";
					String tmpCity="";
					String tmpPoolName="";
					
					int indexVal=key.indexOf(":");
					
					// Keys of the form "a:b:c" are shown as "c (b - a)"
					if(indexVal > -1){
						strKey=key.substring(0, indexVal);
						// This takes the text between the first and last colon. A key with only
						// one colon gives an empty middle part, and the pool name is the text
						// after that colon.
						tmpCountry=key.substring(indexVal+1, Math.max(indexVal+1, key.lastIndexOf(":")));
						tmpPoolName=key.substring(key.lastIndexOf(":")+1);
						
						if(tmpCountry.trim().equals("-")){
							tmpCountry="Unknown";
						}// end of if block
						
						if(tmpPoolName.trim().equals("-")){
							tmpPoolName="Unknown";
						}// end of if block
						
						// For example, "a:b:c" becomes "c (b - a)". A part that is "-" after
						// trimming is shown as "Unknown".
						locationKey=tmpPoolName+" ("+tmpCountry+" - "+strKey+")";
					}// end if block
					
					if(indexVal == -1){
						strKey=key;
						locationKey=strKey;
					}// end if block
					
					
					ddDataTable.put(locationKey, data.getDDDataList());
					// Keyed by location, matching ddDataTable, so each location keeps its own data.
					ddResourceDataTable.put(locationKey, data.getDDResourceData());
					serviceSet.add(locationKey);
					
					
					//Storing service availability for alerts
					if(healthyTopNDD_Limit != 0 && data.getRequestCount()>0)
						measureDDAvailabilityMap.put("All"+":"+locationKey, new Boolean(true));
					
					if(data.getSlowRequestCount()>0)
						measureDDAvailabilityMap.put("Slow"+":"+locationKey, new Boolean(true));
					
					if(data.getErrorRequestCount()>0)
						measureDDAvailabilityMap.put("Error"+":"+locationKey, new Boolean(true));
					
					if(data.getSatisfiedRequestCount()>0)
						measureDDAvailabilityMap.put("Satisfied"+":"+locationKey, new Boolean(true));
					
					if(data.getToleratedRequestCount()>0)
						measureDDAvailabilityMap.put("Tolerating"+":"+locationKey, new Boolean(true));
					
					if(data.getFrustratedRequestCount()>0)
						measureDDAvailabilityMap.put("Frustrated"+":"+locationKey, new Boolean(true));
					
					addNewMeasure(locationKey, measures);
				}// end of for loop
			}// end of if block
		}catch(Exception ex){
			logger.error("["+reportingName+"]["+entity+"] Iteration of specied hashtable failed : "+ex.getMessage());
			logger.trace("["+reportingName+"]["+entity+"] Iteration of specied hashtable failed : ", ex);
		}// end of catch block
		
		// The set is stored back even when location parsing throws, so locations seen before the
		// failure are still zero-filled next run.
		serviceInfoTable.put(serviceName, serviceSet);
		
	}// end of method
	
	public boolean isDDAvailable(String ddName){
		// Keys have the form "<kind>:<locationKey>". Only true is ever stored, so any key that is
		// present means available.
		if(!measureDDAvailabilityMap.containsKey(ddName))
			return false;
		
		if( ((Boolean)measureDDAvailabilityMap.get(ddName)).booleanValue())
			return true;
		
		return false;
	}// end of method
	
	
	public ArrayList getDDData(String serviceName){
		ArrayList ddData=null;
		if(!isDDSent(entity)){
			// remove hands each location's data out once. A second call, or any call after
			// isDDSent(entity) is true, returns null.
			ddData=(ArrayList)ddDataTable.remove(serviceName);
		}// end of if block
		return ddData;
	}// end of method
	
	public ArrayList getDDResourceData(String serviceName){
		ArrayList ddResourceData=null;
		if(!isDDSent(entity)){
			ddResourceData=(ArrayList)ddResourceDataTable.remove(serviceName);
		}// end of if block
		return ddResourceData;
	}// end of method
}// end of class
