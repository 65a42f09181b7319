/*
 * Turns per-country real-user-monitoring statistics into rows of 23 measures, one row per country
 * key, and records which drill-down categories have data. Each cycle, computeMeasures resets the
 * drill-down tables and calls computeValues. If the daily limit is exceeded it emits a single all
 * -5 row; otherwise it builds rows from getCountryStatistics. A static table remembers the
 * countries seen for each service name, so with report_all_metrics on, earlier countries get a
 * default row before this cycle's rows are added. isDDAvailable, getDDData and getDDResourceData
 * read the tables filled by the latest computeMeasures call.
 */
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

public class RUMCountryTest extends EgRUMBase {

	private Hashtable ddDataTable = null;
	private Hashtable ddResourceDataTable = null;
	/**
	 * Static, so it is shared by every instance and kept across cycles: service name maps to the
	 * set of country keys reported so far.
	 */
	private static Hashtable serviceInfoTable = new Hashtable();
	private Hashtable measureDDAvailabilityMap = null;
	private boolean reportAllMetrics = false;
	/**
	 * Locale.ROOT keeps '.' as the decimal separator so Double.valueOf can parse the output;
	 * "#.##" rounds to two places.
	 */
	DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT));
	/**
	 * Must equal the number of values each row adds, which is 23.
	 */
	private int measureCount = 23;
	
    public RUMCountryTest(String[] args)	
    {
    	super(args);
    	
    	setMeasureCount( measureCount );
    	String s = getValueForParam("report_all_metrics");
    	
    	// Only the exact lowercase values "true" or "yes" turn the option on.
    	if((s != null) && ( s.equals("true") || s.equals("yes") ) ) {
    		reportAllMetrics = true;
    	}
    	
    	logger.debug("["+reportingName+"]["+entity+"] Report all metrics is : " + reportAllMetrics);
    	logger.info("["+reportingName+"]["+entity+"] Test is initilized !!!");
    }

	public void computeMeasures(Hashtable params)
	{
		logger.debug("["+reportingName+"]["+entity+"] #########################################");
		logger.debug("["+reportingName+"]["+entity+"] IS STARTING !!!");
		
		isAppTestFinishedExecution();
		
		measureDDAvailabilityMap = new Hashtable();

		ddResourceDataTable = new Hashtable();
		
		try
		{
			computeValues();
		} catch (Exception ex)
		{
			logger.error("["+reportingName+"]["+entity+"] Error occured during computingmeasurs method : " + ex.getMessage());
			logger.trace("["+reportingName+"]["+entity+"] Error occured during computingmeasurs method : ",ex);
		}
		
		// Recorded even when computeValues threw, because that exception is caught above.
		siteRumTimeMap.put(entity +":"+reportingName,new Long(System.currentTimeMillis()));
		
		ArrayList<Double> al = new ArrayList<Double>();
		
		// Returns before the country tables and serviceInfoTable are touched, so the remembered
		// countries stay as they were.
		if(isPerDayLimitExceeded())
		{
			// -5 for everything....
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);
			
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);
			
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);
			
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);
			
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);
			
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);
			
			al.add(minusFive);
			al.add(minusFive);
			al.add(minusFive);

			al.add(minusFive);	
			
			al.add(minusFive);	
			
			this.addNewMeasure(serviceName,al);
			return;
		}
		
		ddDataTable = new Hashtable();
		
		HashSet hs = (HashSet)serviceInfoTable.get(serviceName);
		
		if(hs == null) {
			hs = new HashSet();
		}
		
		if(reportAllMetrics) {
			for(int i=0; i<measureCount; i++)
			{
				// Index 18 (user sessions) and index 22 (Apdex) default to -5; every other index
				// defaults to zero.
				if(i==18) {
					al.add(minusFive);
				} else if(i == 22){
					
				// Apdex score (index 22) is -5 when it cannot be computed.
					
					al.add(minusFive);
				} else {
					al.add(zeroDouble);	
				}
			}
		
			// Every remembered country gets the same list instance; countries present this cycle
			// then add their own row below.
			for(String s : (HashSet<String>) hs) {
				this.addNewMeasure(s,al);
			}
		}
	
		try
		{
			Hashtable ht = getCountryStatistics();
			
			if(ht != null)
			{
				for(String key : ((Set<String>)ht.keySet()))
				{
					al = new ArrayList<Double>();

					RUMSummaryData ds = (RUMSummaryData) ht.get(key);
					
					double doubleVal1 = ds.getSatisfiedRequestCount().doubleValue();
					double doubleVal2 = ds.getToleratedRequestCount().doubleValue();
					double doubleVal3 = ds.getFrustratedRequestCount().doubleValue();

					Double apdex_score = new Double(-5.0);
					
					// With zero requests the score stays -5 and no division happens. Example: 8
					// satisfied, 3 tolerated, 12 total gives (8 + 1.5) / 12 = 0.7916, formatted as
					// "0.79".
					if(ds.getRequestCount().doubleValue() != 0) {
						
						apdex_score = Double.valueOf( df.format((doubleVal1 + doubleVal2/2.0) / ds.getRequestCount().doubleValue()));
					}
					
					al.add(ds.getRequestCount());
					al.add(ds.getSlowRequestCount());
					al.add(ds.getErrorRequestCount());
					
					al.add(ds.getAveragePageLoadTime());
					al.add(ds.getAverageFrontEndTime());
					al.add(ds.getPageRenderingTime());
					
					al.add(ds.getAverageDocumentReadyTime());
					al.add(ds.getDomDownloadTime());
					al.add(ds.getDomProcessingTime());
					
					al.add(ds.getAverageFirstByteTime());
					al.add(ds.getAverageResponseAvailableTime());
					al.add(ds.getAverageNetworkTime());
					
					al.add(ds.getDNSLookUpTime());
					al.add(ds.getTCPConnectionTime());
	
					al.add(ds.getRequestPerMinute());
					al.add(ds.getNormalPercentage());  // Percentage of normal requests
					al.add(ds.getSlowPercentage()); // Percentage of slow requests
					al.add(ds.getErrorPercentage());  // Percentage of error requests
					// A user-session string that does not parse throws, which jumps to the catch
					// below and skips the remaining countries.
					al.add(new Double(Double.parseDouble(ds.getUserSession())));
					
					al.add(ds.getSatisfiedRequestCount());
					al.add(ds.getToleratedRequestCount());
					al.add(ds.getFrustratedRequestCount());
					
					al.add(apdex_score);
					
					// The key is renamed before it is used for the tables, the remembered set and
					// the measure row, so all of them use "Unknown".
					if(key.trim().equals("-")) {
						key = "Unknown";
					}
					
					ddDataTable.put(key,ds.getDDDataList());
					
					// Keyed by country, matching ddDataTable, so each country keeps its own data.
					ddResourceDataTable.put(key,ds.getDDResourceData());
					
					hs.add(key);

					// Entry for healthy top-N detailed data
					if(healthyTopNDD_Limit != 0) {
						if(ds.getRequestCount() > 0)
						{
							measureDDAvailabilityMap.put("All:"+key, new Boolean(true));
						}
					}
					
					// Keys have the form "<category>:<country>", for example "Slow:Unknown";
					// isDDAvailable looks up these exact strings.
					if(ds.getSlowRequestCount() > 0)
					{
						measureDDAvailabilityMap.put("Slow:"+key, new Boolean(true));
					}
					
					if(ds.getErrorRequestCount() > 0)
					{
						measureDDAvailabilityMap.put("Error:"+key, new Boolean(true));
					}
					
					if(ds.getSatisfiedRequestCount() > 0)
					{
						measureDDAvailabilityMap.put("Satisfied:"+key, new Boolean(true));
					}
					
					if(ds.getToleratedRequestCount() > 0)
					{
						measureDDAvailabilityMap.put("Tolerating:"+key, new Boolean(true));
					}
					
					if(ds.getFrustratedRequestCount() > 0)
					{
						measureDDAvailabilityMap.put("Frustrated:"+key, new Boolean(true));
					}
					
					this.addNewMeasure(key,al);
				}
			}	
		}catch(Exception ex)
		{
			logger.error("["+reportingName+"]["+entity+"] Iteration of specied hashtable failed : " + ex.getMessage());
			logger.trace("["+reportingName+"]["+entity+"] Iteration of specied hashtable failed : ",ex);
		}
		
		// Runs even after a caught failure, so countries added before the failure are still
		// remembered.
		serviceInfoTable.put(serviceName,hs);
	}
	
	public boolean isDDAvailable(String measureName) {
		
		// A name never flagged this cycle counts as unavailable.
		if(!measureDDAvailabilityMap.containsKey(measureName)) {
			return false;
		}
		
		if( ((Boolean)measureDDAvailabilityMap.get(measureName)).booleanValue()){
			return true;
		}
		
		return false;
	}
	
	public ArrayList getDDData(String measureName)
	{
		ArrayList al = null;
		
		// Data is returned only when isDDSent reports false for this entity. Because remove is
		// used, each country's list is handed out at most once per cycle, and later calls get
		// null.
		if(!isDDSent(entity))
		{
			al = (ArrayList) this.ddDataTable.remove(measureName);
		}  
		
		return al;
	}
	
	public ArrayList getDDResourceData(String measureName)
	{
		ArrayList al = null;
		
		// Same once-only rule as getDDData, applied to the resource data table.
		if(!isDDSent(entity))
		{
			al = (ArrayList) this.ddResourceDataTable.remove(measureName);
		}  
		
		return al;
	}
}
