/*
 * Reads session statistics from every MBean matching WebSphere:type=SessionStats over the JMX
 * connection that connect() sets up, and builds one list of five values per session source. Each
 * run keeps its raw counters in prevHash, so the next run can report create, invalidate and
 * timeout counts as the change since the last run, with the create change also divided by
 * timeSinceLastTest. computeMeasures passes the results to addNewMeasure, while main runs the same
 * path in debug mode, which only prints. When no MBean data comes back, a list of five -5 values
 * is passed instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

public class IBMWLPSessTest extends IBMWLPBase{
	
	/**
	 * Number of values per session source. It is passed to setMeasureCount, sets the length of the
	 * -5 default list, and must match the five entries built for each source below.
	 */
	private final static int IBM_WEBSPHERE_LIBERTY_PROFILE_SESSION_MEASURE_COUNT=5;
	/**
	 * Raw counters from the last run that found MBean data, keyed like Measure, each list in the
	 * order CreateCount, LiveCount, ActiveCount, InvalidatedCount, InvalidatedCountbyTimeout. It
	 * starts empty, so the first run has no baseline and reports -5 for the difference-based
	 * values.
	 */
	private Hashtable prevHash = new Hashtable(); 

	public IBMWLPSessTest(String [] args) {
		super(args);
		setMeasureCount(IBM_WEBSPHERE_LIBERTY_PROFILE_SESSION_MEASURE_COUNT);
		printOut("inside constructor");	
	
	}
	
	public void computeMeasures(Hashtable params)
	{
		debugComputeMeasures(params,false);
	}
	
	public static void main(String args[]) {
		
		IBMWLPSessTest test = new IBMWLPSessTest(args);
	
		test.debugComputeMeasures(new Hashtable(),true);
	}
	
	/**
	 * With flag true, as main uses it, everything is read, computed and printed, and prevHash is
	 * still replaced, but nothing is passed to addNewMeasure. connect() has to run first because
	 * every later step depends on beanServerConnection.
	 */
	public void debugComputeMeasures (Hashtable params,boolean flag)
	{
		connect();
	
		// Without a connection the run ends after logging, so no measures are passed and prevHash
		// keeps its old contents.
		if(beanServerConnection == null) {
			logMessage = "beanServerConnection  is null ,Connection to JMX Agent is not established ";
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage="";
			disconnect();
	    	return;
		}
		String objectNameText=null;
		
		try{
			
			objectNameText="WebSphere:type=SessionStats,name=*";
			ObjectName objectName = new ObjectName(objectNameText);
			Hashtable mbeanDataHash = null;
			String[] attributesList = null;
			// Attribute names requested from each MBean; the containsKey checks below must use
			// exactly these spellings, including InvalidatedCountbyTimeout.
			ArrayList list = new ArrayList();
			list.add("CreateCount");
			list.add("LiveCount");
			list.add("ActiveCount");
			list.add("InvalidatedCount");
			list.add("InvalidatedCountbyTimeout");
			mbeanDataHash = getData(objectName, list);
    		double createCount=0;
    		double liveCount=0;
    		double activeCount=0;
    		double invalidatedCount =0;
    		double timeoutInvalidates =0; 
    		String attrValue=null;
    		String realInfo=null;
    		Hashtable Measure= new Hashtable();
    		
    		if(mbeanDataHash!=null && !mbeanDataHash.isEmpty() && mbeanDataHash.size() != 0) {

			    Enumeration  mbeanDatakeys = mbeanDataHash.keys();
			    while (mbeanDatakeys != null && mbeanDatakeys.hasMoreElements()) {
			    	String objectNameKey = (String)mbeanDatakeys.nextElement();
					Hashtable measureMap = (Hashtable)mbeanDataHash.get(objectNameKey);//will contain the attribute name ,attribute value
				    
					
					if(measureMap.containsKey("CreateCount")){
						attrValue = (String)measureMap.get("CreateCount");
						// Double.parseDouble throws NumberFormatException on a non-numeric value,
						// which sends the whole run to the catch below, so no source is reported
						// for that run.
						createCount = Double.parseDouble(attrValue);
					}
					
					if(measureMap.containsKey("LiveCount")){
						attrValue = (String)measureMap.get("LiveCount");
						liveCount = Double.parseDouble(attrValue);
						
					}
					
					if(measureMap.containsKey("ActiveCount")){
						attrValue = (String)measureMap.get("ActiveCount");
						activeCount = Double.parseDouble(attrValue);
					}
					
					if(measureMap.containsKey("InvalidatedCount")){
						attrValue = (String)measureMap.get("InvalidatedCount");
						invalidatedCount = Double.parseDouble(attrValue);
					}
					
					if(measureMap.containsKey("InvalidatedCountbyTimeout")){
						attrValue = (String)measureMap.get("InvalidatedCountbyTimeout");
						timeoutInvalidates = Double.parseDouble(attrValue);
					}
					
					//getting only the name part from the ObjectName
					realInfo =  objectNameKey.substring(objectNameKey.indexOf("name=")+5);	
					
					printOut("createCount " + createCount);
					printOut("liveCount " + liveCount);
					printOut("activeCount " + activeCount);
					printOut("invalidatedCount " + invalidatedCount);
					printOut("timeoutInvalidates " + timeoutInvalidates);
					printOut("realInfo " + realInfo); 
					
					//storing the Measure data.
			
			    	ArrayList measureList = new ArrayList();
				    measureList.add(new Double(createCount));
				    measureList.add(new Double(liveCount));
				    measureList.add(new Double(activeCount));
				    measureList.add(new Double(invalidatedCount));
				    measureList.add(new Double(timeoutInvalidates ));
				    
				    Measure.put(realInfo,measureList);
			    }
			
			 
				printOut("Measure Hashtable before adding measure : " + Measure);
		
				if(Measure!=null && !Measure.isEmpty() && Measure.size()>0) {
					Enumeration  MeasureKeys = Measure.keys();
					while (MeasureKeys != null && MeasureKeys.hasMoreElements()) {
						String info = (String)MeasureKeys.nextElement();
					    ArrayList measureList = (ArrayList) Measure.get(info);
					    double activeSessionDiff=0,sessionCreateRate=0,invalidatedSessionDiff=0 ,invalidateByTimeoutDiff=0;
					    double sessionCreate=0,activesessioncount=0,activeCountValue=0,invalidatedSessionCount=0,invalidatedByTimeoutCount=0;
					    
					    sessionCreate= ( (Double)measureList.get(0)).doubleValue();
						activesessioncount=((Double)measureList.get(1)).doubleValue();
						activeCountValue=((Double)measureList.get(2)).doubleValue();
						invalidatedSessionCount=((Double)measureList.get(3)).doubleValue();
						invalidatedByTimeoutCount=((Double)measureList.get(4)).doubleValue();
						
						// These -5 markers remain when there is no earlier reading for this
						// source, as on the first run or for a source that has just appeared.
						sessionCreateRate=-5;
						invalidatedSessionDiff=-5;
						invalidateByTimeoutDiff=-5;
						printOut("Current Hash "+Measure);
						printOut("Prev Hash "+prevHash);
				    	// Only the three cumulative counters are compared with the previous run;
				    	// the live and active counts are reported as read.
				    	if(prevHash!=null && !prevHash.isEmpty() && prevHash.size()>0 ){
							if(prevHash.containsKey(info)){
								ArrayList listHash = (ArrayList) prevHash.get(info);
							
								double sessionCreatePrevValue,invalidatedSessionCountPrevCount,invalidatedByTimeoutPrevCount;
								sessionCreatePrevValue = ((Double)listHash.get(0)).doubleValue();
							    invalidatedSessionCountPrevCount=((Double)listHash.get(3)).doubleValue();
								invalidatedByTimeoutPrevCount=((Double)listHash.get(4)).doubleValue();
								
								// A counter below its previous value is treated as having
								// restarted, so the current value itself is the change: previous
								// 500 and current 20 gives 20, not -480.
								if(sessionCreate>= sessionCreatePrevValue ) {
									sessionCreateRate = sessionCreate - sessionCreatePrevValue;
								} else {
									sessionCreateRate = sessionCreate;
								}
								
								if(invalidatedSessionCount >= invalidatedSessionCountPrevCount ) {
									invalidatedSessionDiff = invalidatedSessionCount - invalidatedSessionCountPrevCount;
								} else {
								 invalidatedSessionDiff = invalidatedSessionCount;
								}
								
								if(invalidatedByTimeoutCount >= invalidatedByTimeoutPrevCount ) {
									invalidateByTimeoutDiff = invalidatedByTimeoutCount - invalidatedByTimeoutPrevCount;
								} else {
									invalidateByTimeoutDiff = invalidatedByTimeoutCount;
								}
	
							}
				    	}
				    	printOut("timeSinceLastTest " + timeSinceLastTest);
				    	printOut("diffcreateCount " + sessionCreateRate);
				    	// Only the create change becomes a rate. For example, 130 now and 100
				    	// before with timeSinceLastTest 10 gives 30 / 10 = 3. The sign check keeps
				    	// the -5 marker from being divided, and a zero interval leaves the raw
				    	// difference.
				    	if(timeSinceLastTest > 0.0 && sessionCreateRate >= 0.0 )
				    	{
				    		sessionCreateRate = sessionCreateRate / timeSinceLastTest;
					    }
					    
					    printOut("diffcreateCountRate " + sessionCreateRate);
					   
					    // All five values pass through removeExpAndRound before they are reported.
					    sessionCreateRate = removeExpAndRound(sessionCreateRate);
					    activesessioncount = removeExpAndRound(activesessioncount);
					    activeCountValue = removeExpAndRound(activeCountValue);
					    invalidatedSessionDiff = removeExpAndRound(invalidatedSessionDiff);
					    invalidateByTimeoutDiff = removeExpAndRound(invalidateByTimeoutDiff);
		
					    // Reported order: create rate, live count, active count, invalidated
					    // change, timeout change.
					    ArrayList measureList1 = new ArrayList();
					    measureList1.add(new Double(sessionCreateRate));
					    measureList1.add(new Double(activesessioncount));
					    measureList1.add(new Double(activeCountValue));
					    measureList1.add(new Double(invalidatedSessionDiff));
					    measureList1.add(new Double(invalidateByTimeoutDiff));
					    
					    printOut("Info "+info+" measure "+ measureList1);
					
						//sending measurement only when not running in debug mode
					    if(!flag) {
					    	addNewMeasure(info,measureList1);
					    }
					}
				
				} else {
					//if measure is null send default values.
				
					printOut("Measure Hashtable is null ,So adding default measures  ");
					// The default list has one -5 per measure and is passed without a source name.
					ArrayList pulavMeasureValues = new ArrayList();
				
					for(int k=0; k < IBMWLPSessTest.IBM_WEBSPHERE_LIBERTY_PROFILE_SESSION_MEASURE_COUNT; k++){
						double notApplicable = -5;
						pulavMeasureValues.add(new Double(notApplicable));
					}
					
					if(!flag) {
						addNewMeasure(pulavMeasureValues);
						
					}
				}
				// The whole current table becomes the baseline for the next run, even in debug
				// mode. Runs that found no MBean data leave the older baseline in place.
				prevHash = Measure;
			
			} else {
			//	if mbean hash is null  ,send default values.
				logMessage="Mbean Data hash is null. ObjectName : "+objectNameText+" might not exists ,So adding default values ";
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				ArrayList pulavMeasureValues = new ArrayList();
				
				for(int k=0; k < IBMWLPSessTest.IBM_WEBSPHERE_LIBERTY_PROFILE_SESSION_MEASURE_COUNT; k++){
					double notApplicable = -5;
					pulavMeasureValues.add(new Double(notApplicable));
				}
				
				if(!flag) {
					addNewMeasure(pulavMeasureValues);
					
				}
			}
		
			disconnect();
		} catch (Exception e) {
			// Any exception from the query, a parse or a put ends the run here, and neither the
			// per-source lists nor the -5 defaults are passed.
			logMessage="Error in computeMeasures "+e.toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage="";
			
			printOutStackTrace(e);
			e.printStackTrace();
			
			disconnect();
			
			
		} finally {
			printOut("Reached finally block ");
			disconnect();
		}
		
	}

}
