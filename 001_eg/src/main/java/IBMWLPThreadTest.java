/*
 * Reads ActiveThreads, PoolSize and PoolName from every MBean matching
 * WebSphere:type=ThreadPoolStats and reports two values per thread pool, the active thread count
 * and the pool size, keyed by pool name. computeMeasures passes the results to addNewMeasure,
 * while main runs the same method with flag true, which only prints. No state is kept between
 * runs, so each value is the current reading. When the query returns nothing, a list of two -5
 * values is passed instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

public class IBMWLPThreadTest extends IBMWLPBase{
	
	/**
	 * Number of values per pool. It is passed to setMeasureCount, sets the length of the -5
	 * default list, and must match the two entries added for each pool.
	 */
	private final static int IBM_WEBSPHERE_LIBERTY_PROFILE_THREAD_POOL_MEASURE_COUNT=2;

	public IBMWLPThreadTest(String [] args) {
		super(args);
		setMeasureCount(IBM_WEBSPHERE_LIBERTY_PROFILE_THREAD_POOL_MEASURE_COUNT);
		printOut("inside constructor");	
	}
	
	public void computeMeasures(Hashtable hash)
	{
		debugComputeMeasures(hash,false);
	}
	
	public static void main(String args[]) {
		
		IBMWLPThreadTest test = new IBMWLPThreadTest(args);
	
		test.debugComputeMeasures(new Hashtable(),true);
	}
	
	/**
	 * With flag true, as set by main, the values are read and printed but never passed to
	 * addNewMeasure.
	 */
	public void debugComputeMeasures (Hashtable params,boolean flag)
	{
		// connect() must precede the null check, because beanServerConnection is what every later
		// query uses.
		connect();
	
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
			printOut("beanServerConnection "  +beanServerConnection);
			objectNameText="WebSphere:type=ThreadPoolStats,name=*";
			ObjectName objectName = new ObjectName(objectNameText);
			Hashtable mbeanDataHash = null;
			String[] attributesList = null;
			ArrayList list = new ArrayList();
			list.add("ActiveThreads");
			list.add("PoolSize");
			list.add("PoolName");
			// PoolName is kept as a string and used as the key; only ActiveThreads and PoolSize
			// are parsed as numbers.
			mbeanDataHash = getData(objectName, list);

    		double activeThreads=0;
    		double poolSize=0;
    		double freeThreads=0 ;
    		double activeThreadPercent=0;
    		double freeThreadPercent=0;
    		double unusedthreadpercent=0;
    		String attrValue=null;
    		String poolName=null;
    		String realInfo=null;
    		Hashtable Measure= new Hashtable();
    		
			if(mbeanDataHash!=null && !mbeanDataHash.isEmpty() && mbeanDataHash.size() != 0) {

			    Enumeration  mbeanDatakeys = mbeanDataHash.keys();
			    while (mbeanDatakeys != null && mbeanDatakeys.hasMoreElements()) {
			    	String objectNameKey = (String)mbeanDatakeys.nextElement();
					Hashtable measureMap = (Hashtable)mbeanDataHash.get(objectNameKey);//will contain the attribute name ,attribute value
				   
					if(measureMap.containsKey("ActiveThreads")){
						attrValue = (String)measureMap.get("ActiveThreads");
						// A non-numeric value makes parseDouble throw, and the outer catch then
						// ends the run without passing any measures.
						activeThreads = Double.parseDouble(attrValue);
					}
					
					if(measureMap.containsKey("PoolSize")){
						attrValue = (String)measureMap.get("PoolSize");
						poolSize = Double.parseDouble(attrValue);
						
					}
					
					if(measureMap.containsKey("PoolName")){
						poolName = (String)measureMap.get("PoolName");
					}
					
					// Measure is a Hashtable, which rejects a null key. If no PoolName has been
					// read yet, the put below throws NullPointerException and the outer catch ends
					// the run. MBeans that share a pool name leave only the last one's values.
					realInfo = poolName;
					
					freeThreads = poolSize - activeThreads;
					
					try
					{
				       activeThreadPercent = ( activeThreads * 100 ) / poolSize;
					    activeThreadPercent = removeExpAndRound(activeThreadPercent);
					}
					catch(Exception e)
					{
				       activeThreadPercent =-5;	    
					}  
					
					
					try
					{
				       freeThreadPercent = ( freeThreads * 100 ) / poolSize;
					    freeThreadPercent = removeExpAndRound(freeThreadPercent);
					}
					catch(Exception e)
					{
				       freeThreadPercent =-5;	    
					}  
					
					
					printOut("activeThreads " + activeThreads);
					printOut("poolSize " + poolSize);
					printOut("realInfo " + realInfo);
					 
					//storing the Measure data.
			
			    	ArrayList measureList = new ArrayList();
				    // Reported order: active thread count, then pool size.
				    measureList.add(new Double(activeThreads));
					measureList.add(new Double(poolSize));
				    Measure.put(realInfo,measureList);
			    }
			
				printOut("Measure Hashtable before adding measure : " + Measure);
		
				if(Measure!=null && !Measure.isEmpty() && Measure.size()>0) {
					Enumeration  MeasureKeys = Measure.keys();
					while (MeasureKeys != null && MeasureKeys.hasMoreElements()) {
						String info = (String)MeasureKeys.nextElement();
					    ArrayList measureList = (ArrayList) Measure.get(info);
					    printOut("Info "+info+" measure "+ measureList);
					
						//sending measurement only when not running in debug mode
					    if(!flag) {
					    	// Each pool is passed separately with its name as the key.
					    	addNewMeasure(info,measureList);
					    }
					}
				
				} else {
					//if measure is null send default values.
				
					printOut("Measure Hashtable is null ,So adding default measures  ");
					// The default list has one -5 per measure and is passed without a pool name.
					ArrayList pulavMeasureValues = new ArrayList();
				
					for(int k=0; k < IBMWLPThreadTest.IBM_WEBSPHERE_LIBERTY_PROFILE_THREAD_POOL_MEASURE_COUNT; k++){
						double notApplicable = -5;
						pulavMeasureValues.add(new Double(notApplicable));
					}
					
					if(!flag) {
						addNewMeasure(pulavMeasureValues);
					}
				}
			
			} else {
			//	if mbean hash is null  ,send default values.
				logMessage="Mbean Data hash is null. ObjectName : "+objectNameText+" might not exists ,So adding default values ";
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				ArrayList pulavMeasureValues = new ArrayList();
				
				for(int k=0; k < IBMWLPThreadTest.IBM_WEBSPHERE_LIBERTY_PROFILE_THREAD_POOL_MEASURE_COUNT; k++){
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
			// per-pool lists nor the -5 defaults are passed.
			logMessage="Error in computeMeasure "+e.toString();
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
