import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

/**
 * Publishes, per application/servlet, the requests since the last run, the requests per second and
 * the response time. It needs one earlier run before it yields real numbers.
 */
public class IBMWLPServlTest extends IBMWLPBase {
	
	/**
	 * Must match the three values in each published list and in the default list.
	 */
	private static final int IBM_WEBSPHERE_LIBERTY_PROFILE_SERVLET_MEASURE_COUNT = 3;	


	// the raw request count and response time of the previous run, per info
	private Hashtable prevHash = new Hashtable();

	public IBMWLPServlTest(String[] args) {
		super(args) ; 
		this.setMeasureCount(IBM_WEBSPHERE_LIBERTY_PROFILE_SERVLET_MEASURE_COUNT);
		// isNewDynamicInfoTest is set only here among these tests. The infos are
		// application/servlet pairs that can change between runs.
		this.isNewDynamicInfoTest = true;
	}
		
	// this is the main here, so one can start this class directly, with the 'dryRun' flag set
	// it runs the measure twice, 10 seconds apart, so the deltas can be seen
	public static void main(String[] args)
	{
		// The 10 second sleep before each of the two runs lets the second run compute a delta
		// against the first.
		IBMWLPServlTest instance = new IBMWLPServlTest(args) ;
		
		for (int i = 0; i < 2; i++)
		{
			try {
				Thread.sleep(10000);
				instance.debugComputeMeasures(new Hashtable(), true) ;
			} 
			catch (Exception e) {}
		}
	
	}
	
	public void computeMeasures(Hashtable params)
	{
		debugComputeMeasures(params, false) ;
	}
	
	/**
	 * Collects the raw request count and response time per servlet, then publishes values derived
	 * from them against the previous run.
	 */
	public void debugComputeMeasures(Hashtable params, boolean dryRun) {

		connect();

		if (beanServerConnection == null) {
			logMessage = "beanServerConnection  is null ,Connection to JMX Agent is not established ";
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage) ;
			logMessage = "" ;
			disconnect();
			return ;
		}
		
		try {
	
			String printString;
			printString = ("beanServerConnection " + beanServerConnection);
			printOut(printString);
				
			String objectNamePattern = "WebSphere:type=ServletStats,name=*";
			ObjectName objectNameSs = new ObjectName(objectNamePattern);

			Object objectNameServerInstance = null;

			// an ArrayList instance to hold all the attributes that we want to read
			ArrayList attributeList = new ArrayList();
			
			// and add the names of the attributes that we want to read from this Mbean type
			attributeList.add("ServletName");
			attributeList.add("RequestCount");
			attributeList.add("ResponseTime");
			attributeList.add("AppName"); // we'll use concat of AppName + ServletName
			
			// then call the generic data collection function which understands the objectNamePattern and the list of attributes
			// the returned hashtable will contain for each key , the Mbean object name and as values, a hashtable containing the attributes / values that we asked
			Hashtable dataHash = getData(objectNameSs, attributeList);

			if (dataHash != null && !dataHash.isEmpty() && dataHash.size() != 0) {
				
				// These are shared across servlets, so a missing attribute keeps the previous
				// servlet's value.
				double requestCount = 0;
				double responseTime = 0;
				double requestCountPerSecond = 0;
				
				String appName = null ;
				String servletName = null ;
				
				// the hashtable that we will build, containing for each of the infos the set of values read
				Hashtable measureHashInfo = new Hashtable();

				
				Enumeration allServetKeys = dataHash.keys();
				
				// the flow is now first to collect all the details in the measures (request count, response time, names from the Mbean)
				while(allServetKeys != null && allServetKeys.hasMoreElements()) {
					
					Object sMgr = allServetKeys.nextElement(); // this is just 'one of the servlets'
					String key = (String)sMgr;				
					
					Hashtable values = (Hashtable)dataHash.get(key);
	
					if(values.containsKey("RequestCount")){
						requestCount = Double.parseDouble((String)values.get("RequestCount")); // present as a String - to be converted to a number
					}
					
					if(values.containsKey("ResponseTime")){
						responseTime = Double.parseDouble((String)values.get("ResponseTime")); // present as a String - to be converted to a number
					}
					
					// the names are used as they are
					if(values.containsKey("AppName")){
						appName = (String)values.get("AppName");
					}
					
					if(values.containsKey("ServletName")){
						servletName = (String)values.get("ServletName");
					}
					

					// the time since the last run, used for the rate per second
					requestCountPerSecond = this.timeSinceLastTest ;
					
					// Dividing by 1,000,000 rescales the raw ResponseTime. For example, 31996100
					// becomes 31.9961.
					responseTime = responseTime / 1000000 ;

					

					// now combine the app name and the servlet name into the "realInfo" name
					String realInfo = appName + "/" + servletName ;
					
					printOut("requestCount " + requestCount);
					printOut("responseTime " + responseTime);
					printOut("realInfo " + realInfo); 
					
					// the raw values of this servlet, kept under the realInfo key
					ArrayList class1Measurement = new ArrayList();
					
					// Order is fixed: index 0 is the count and index 1 is the response time.
					// prevHash relies on this order.
					class1Measurement.add(new Double(requestCount));
					class1Measurement.add(new Double(responseTime));
				
					measureHashInfo.put(realInfo, class1Measurement);
				} // (while there are more MBeans in the pattern-) query)
				
				printOut("Measure Hashtable before adding measure : " + measureHashInfo);
				
				// now that we have collected values in the measureHashInfo data structure, we'll need to write those out 
				// per entry / info
				if (measureHashInfo != null && !measureHashInfo.isEmpty() && measureHashInfo.size() > 0) {
					// if we got data that looks as if it should be valid
					Enumeration infoEnumeration = measureHashInfo.keys();

					// loop over all infos
					while (infoEnumeration != null && infoEnumeration.hasMoreElements()) {

						// the 'info' is the application name and servlet name
						String info = (String) infoEnumeration.nextElement();
						ArrayList measures = (ArrayList) measureHashInfo.get(info);		// the raw request count and response time

						// the request count needs to become a delta and a rate per second since the last run

						// 1) see if we aleady  have previous measures
						double requCount = 0.0 ;
						double threadCount = 0.0 ;
						double respTime = 0.0 ;
						double requPerSecond = 0.0 ;
						double deltas = 0.0;
						ArrayList prevList = new ArrayList();

						requCount = ((Double) measures.get(0)).doubleValue();
						respTime = ((Double) measures.get(1)).doubleValue();
						
						printOut("prevHash " + prevHash);
						// Three cases: an empty history publishes defaults, a known info publishes
						// the delta, and an info that is new while the history is non-empty
						// publishes nothing this run.
						if (prevHash != null && !prevHash.isEmpty() && prevHash.size() > 0) {

							double oldReq = 0 ;
							double oldThr = 0 ;

							if (prevHash.containsKey(info))
							{
								prevList = (ArrayList) prevHash.get(info);
								oldReq = ((Double) prevList.get(0)).doubleValue();
								
								// A count lower than the previous one is taken as a reset. For
								// example, prev 500 and now 40 gives a delta of 40.
								if (requCount >= oldReq)
								{
									deltas = requCount - oldReq ;
								}
								else
								{
									// the counter was reset, so take the current value as the delta
									deltas = requCount ;
								}

								// if there is a valid delta and we have some valid time since the last check
								if (this.timeSinceLastTest > 0 && deltas >= 0)
								{
									requPerSecond = (deltas)/timeSinceLastTest ;
								}
								else
								{
									requPerSecond = -5 ;
								}
								
								// The response time is zeroed when no requests arrived since the
								// last run.
								if (deltas <= 0)
								{
									respTime = 0 ;  // we could not find any new requests, so the avg response time is zero now
								}

								// we don't want the exponents here
								deltas = this.removeExpAndRound(deltas);
								requPerSecond = this.removeExpAndRound(requPerSecond);
								respTime = this.removeExpAndRound(respTime);

								ArrayList newMeasure = new ArrayList();
								newMeasure.add(new Double(deltas));
								newMeasure.add(new Double(requPerSecond));
								newMeasure.add(new Double(respTime));

								printOut("Info " + info + " measure " + newMeasure);

								if (!dryRun)
								{
									addNewMeasure(info, newMeasure);
								}
							}
							// an info that was not there in the previous run is only published from the next run on
							continue;
						}

						// no previous run at all, so publish the defaults
						printOut("First time agent running ,So adding default measures  ");
						ArrayList firstMeasure = new ArrayList();
						// First-run list: -5 for the delta, 0 for the rate and -5 for the response
						// time.
						firstMeasure.add(new Double(-5.0));
						firstMeasure.add(new Double(0.0));
						firstMeasure.add(new Double(-5.0));

						printOut("Info " + info + " measure " + firstMeasure);

						if (!dryRun)
						{
							addNewMeasure(info, firstMeasure);
						}
					}

					// The raw counts are stored, not the deltas, which the next run needs.
					// Servlets absent now lose their history.
					prevHash = measureHashInfo;
					printOut("prevHash " + prevHash);
	
				}
				else {
					printOut("Measure Hashtable is null ,So adding default measures  ");

					ArrayList defaultMeasureList = new ArrayList();
					
					for(int i=0;i<IBM_WEBSPHERE_LIBERTY_PROFILE_SERVLET_MEASURE_COUNT;i++){
						defaultMeasureList.add(new Double(-5.0)) ;
					}

					if (!dryRun)
					{
						addNewMeasure(defaultMeasureList);
					}
				}
				
			} // (found some data)
			else {
				// and here the other case, if we could not find any data to work from !!!
				logMessage = "Mbean Data hash is null. ObjectName : " + objectNamePattern + " might not exists ,So adding default values ";
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage) ;
				logMessage = "" ;
	
				ArrayList defaultMeasureList = new ArrayList();
				
				for(int i=0;i<IBM_WEBSPHERE_LIBERTY_PROFILE_SERVLET_MEASURE_COUNT;i++){
					defaultMeasureList.add(new Double(-5.0)) ;
				}

				if (!dryRun)
				{
					addNewMeasure(defaultMeasureList);
				}
			}
			
			// disconnect runs again in finally, so repeated calls must be harmless.
			disconnect();

		} catch (Exception ex) {
			logMessage = ("Error in computeMeasure " + ex.toString());
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage) ;
			logMessage = "" ;
			printOutStackTrace(ex);
			ex.printStackTrace() ;
			disconnect();
			return ;
		}
		finally {
			printOut("Reached finally block ");
	
			disconnect();
			
		}
	}	
}
