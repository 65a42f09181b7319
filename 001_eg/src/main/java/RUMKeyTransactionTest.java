/*
 * Computes real-user measures for key transactions and keeps the detailed rows that a companion
 * class pulls later. The constructor turns the Url_Patterns_RUM parameter into a pattern list
 * stored under reportingName. computeMeasures asks the base class to compute values, reads the
 * per-info statistics, and reports one 23-value row per info name with an Apdex score at the end.
 * A static table remembers, per service, every info name reported so far, so later runs still emit
 * placeholder rows for them. getDDData hands out each info's detail list once per run.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class RUMKeyTransactionTest extends EgRUMBase{
	
	/**
	 * Detail rows per info name for the current run only; rebuilt at the start of each statistics
	 * pass in computeMeasures and drained by getDDData.
	 */
	private Hashtable ddDataTable = new Hashtable();
	/**
	 * Static, so every instance shares it: maps a service name to the set of info names reported
	 * so far. Entries only grow, which is how an info that drops out of the statistics still gets
	 * a placeholder row.
	 */
	private static Hashtable serviceInfoTable = new Hashtable();
	private boolean reportAllMetrics = true;
	DecimalFormat formatter = new DecimalFormat("#.##");	
	/**
	 * Must equal the number of values added per row: 22 statistics plus the Apdex score.
	 */
	private int measureCount=23;

    public RUMKeyTransactionTest(String[] args) {

		
        super(args);
		setMeasureCount(measureCount);
		try{
			allUrlPatterns = getValueForParam("Url_Patterns_RUM");
			
			// A missing parameter or the word None, in any case, leaves no pattern list stored for
			// this reportingName.
			if (allUrlPatterns == null || allUrlPatterns.equalsIgnoreCase("None"))
				return;
			
			StringTokenizer st = new StringTokenizer(allUrlPatterns, ",");	                         

			ArrayList patterns = new ArrayList();    
			while(st.hasMoreTokens()) {
				String urlPattern = st.nextToken();
				if (urlPattern != null)
					patterns.add(urlPattern);
			}
			keyTransactionPatterns.put(reportingName,patterns);
		}catch(Exception e){
			System.err.println("Exception while parsing patterns ");
            e.printStackTrace();

		}
    }

    public void computeMeasures(Hashtable params) {

		logger.debug("*********** we are in RUMKeyTransactionTest");

		try {
			// Failures here are only logged, so the method goes on to report whatever statistics
			// are available.
			computeValues();
		}catch(Exception e){
			logger.error("Error occured during computingmeasurs method",e);
		}
		
		ArrayList values = new ArrayList();
		// Over the daily limit, a single row of 23 minusFive values is reported under the service
		// name, and no per-info rows follow.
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
			addNewMeasure(serviceName,values);
			
			return;
		}
		try{

			ddDataTable = new Hashtable();
			HashSet tempHashSet = (HashSet)serviceInfoTable.get(serviceName);

			if (tempHashSet == null){
				tempHashSet = new HashSet();
			}
			// Placeholder row: zero for every measure except index 18 (user sessions) and index 22
			// (Apdex), which get minusFive. The same list object is reused for every remembered
			// info name. Any info also present in the statistics below is then reported again with
			// real values.
			if(reportAllMetrics){
				for(int i=0;i<measureCount;i++){
					if(i==18 || i==22)
						values.add(minusFive);
					else
						values.add(zeroDouble);
					
				}
				Iterator itr = tempHashSet.iterator();
				while(itr.hasNext()){
					String infoName = (String)itr.next();
					addNewMeasure(infoName,values);
				}
			}
			
			Hashtable statsTab = getKeyTransactionStatistics();
			if(statsTab != null){
				Iterator itr = statsTab.keySet().iterator();
				while(itr.hasNext()){
					String infoName = (String)itr.next();
					RUMSummaryData data = (RUMSummaryData)statsTab.get(infoName);
					double normalRequestCount = data.getSatisfiedRequestCount();
					double toleratedRequestCount = data.getToleratedRequestCount();
					double frustratedRequestCount = data.getFrustratedRequestCount().doubleValue();

					logger.debug("normalRequestCount : "+normalRequestCount);
					logger.debug("toleratedRequestCount : "+toleratedRequestCount);
					logger.debug("data.getRequestCount().doubleValue() : "+data.getRequestCount().doubleValue());
					logger.debug("(toleratedRequestCount/2) : "+(toleratedRequestCount/2));
					logger.debug("formatter.format((normalRequestCount + (toleratedRequestCount/2))/data.getRequestCount().doubleValue()) : "+formatter.format((normalRequestCount + (toleratedRequestCount/2))/data.getRequestCount().doubleValue()));

					
					// Apdex = (satisfied + tolerated/2) / total. Example: 80 satisfied and 10
					// tolerated out of 100 requests gives (80 + 5)/100 = 0.85. With no requests at
					// all, 0/0 is NaN and the score becomes -5.
					double tempApdex = (normalRequestCount + (toleratedRequestCount/2))/data.getRequestCount().doubleValue();
					Double apdex = new Double(0);
					logger.debug("tempApdex : "+tempApdex);
					if (Double.isNaN(tempApdex)) {
						apdex = new Double(-5);
					}
					else {
						// Formatting and then parsing rounds to at most two decimals, e.g. 0.8567
						// becomes 0.86.
						apdex = new Double(formatter.parse(formatter.format(tempApdex)).doubleValue());
					}
					
					logger.debug("apdex : "+apdex);
					
					values = new ArrayList();
					values.add(data.getRequestCount());
					values.add(data.getSlowRequestCount());
					values.add(data.getErrorRequestCount());
					values.add(data.getAveragePageLoadTime());
					values.add(data.getAverageFrontEndTime());
					values.add(data.getPageRenderingTime());
					values.add(data.getAverageDocumentReadyTime());
					values.add(data.getDomDownloadTime());
					values.add(data.getDomProcessingTime());
					values.add(data.getAverageFirstByteTime());
					values.add(data.getAverageResponseAvailableTime());
					values.add(data.getAverageNetworkTime());
					values.add(data.getDNSLookUpTime());
					values.add(data.getTCPConnectionTime());
					values.add(data.getRequestPerMinute());
					values.add(data.getNormalPercentage());
					values.add(data.getSlowPercentage());
					values.add(data.getErrorPercentage());
					// User sessions arrive as a string and must parse as a number. Otherwise the
					// exception ends the loop, skipping the remaining infos and the service-table
					// update.
					values.add(new Double(Double.parseDouble(data.getUserSession())));
					values.add(data.getSatisfiedRequestCount());
					values.add(data.getToleratedRequestCount());
					values.add(data.getFrustratedRequestCount());
				    values.add(apdex);
					tempHashSet.add(infoName);
					ddDataTable.put(infoName, data.getDDDataList());
					addNewMeasure(infoName,values);
				}

			}
			// Stored on every successful pass, so a service seen for the first time gets its set.
			serviceInfoTable.put(serviceName, tempHashSet);
			


		}catch(Exception e){
			logger.error("Iteration of specied hashtable failed in RUMKeyTransactionTest",e);
		}
    }

	/**
	 * Returns and removes the detail list for ddName, so a second call in the same run gets null.
	 * It is also null when isDDSent(entity) is true or the info had no statistics this run.
	 */
	public ArrayList getDDData(String ddName){

		ArrayList temp = null;
		if(!isDDSent(entity))
			temp = (ArrayList)ddDataTable.remove(ddName);
		return temp;
	}

    
}
