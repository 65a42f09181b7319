/*
 * Reads Depth, MaxQueueSize, SendAllowed and Identifier from every MBean matching
 * WebSphere:feature=wasJmsServer,type=Topic and reports three values per topic, keyed by
 * Identifier: a send flag, the depth and the maximum queue size. computeMeasures passes each
 * topic's list to addNewMeasure, while main runs the same path with flag true, which only prints.
 * No state is kept between runs. If the query finds nothing, a single list of three -5 values is
 * passed instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

public class IBMWLPTopicTest extends IBMWLPBase{
	
	/**
	 * Number of values per topic. It is passed to setMeasureCount, sets the length of the -5
	 * default list, and must match the three entries added for each topic.
	 */
	private final static int IBM_WEBSPHERE_LIBERTY_PROFILE_TOPIC_MEASURE_COUNT=3;

	public IBMWLPTopicTest(String [] args) {
		super(args);	
		setMeasureCount(IBM_WEBSPHERE_LIBERTY_PROFILE_TOPIC_MEASURE_COUNT);
		printOut("inside constructor ");
	}
	
	public static void main(String args[]) {
		
		IBMWLPTopicTest test = new IBMWLPTopicTest(args);
	
		test.debugComputeMeasures(new Hashtable(),true);
	}
	
	public void computeMeasures(Hashtable hash)
	{
		debugComputeMeasures(hash,false);
	}
	
	public void debugComputeMeasures (Hashtable params,boolean flag)
	{
		// connect() has to run before the null check, since every query below goes through
		// beanServerConnection.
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
			printOut("beanServerConnection "  + beanServerConnection);
			// The name=* wildcard matches every topic MBean of the JMS feature, and each match is
			// expected as one entry of mbeanDataHash.
			objectNameText="WebSphere:feature=wasJmsServer,type=Topic,name=*"; 
			ObjectName objectName = new ObjectName(objectNameText);
			Hashtable mbeanDataHash = null;
			String[] attributesList = null;
			ArrayList list = new ArrayList();
			list.add("Depth");
			list.add("MaxQueueSize");
			list.add("SendAllowed");
			list.add("Identifier");
			mbeanDataHash = getData(objectName, list);

			double depth = 0;
			double maxQueueSize=0;
			double sendAllowedValue=0;
    		String attrValue=null;
    		String maxQsize=null;
    		// realInfo keeps its value across MBeans, so a missing Identifier silently takes the
    		// previous topic's value; sendallowed is reset for each topic.
    		String sendallowed=null;
    		String identifier=null;
    		String realInfo=null;
    		Hashtable Measure= new Hashtable();
    		
    		if(mbeanDataHash!=null && !mbeanDataHash.isEmpty() && mbeanDataHash.size() != 0) {

			    Enumeration  mbeanDatakeys = mbeanDataHash.keys();
			    while (mbeanDatakeys != null && mbeanDatakeys.hasMoreElements()) {
			    	String objectNameKey = (String)mbeanDatakeys.nextElement();
					Hashtable measureMap = (Hashtable)mbeanDataHash.get(objectNameKey);//will contain the attribute name ,attribute value
					sendallowed = null;
				   		
					if(measureMap.containsKey("Depth")){
						attrValue = (String)measureMap.get("Depth");
						// A non-numeric Depth or MaxQueueSize makes parseDouble throw, and the
						// outer catch then ends the run without any measures.
						depth = Double.parseDouble(attrValue);
					}
					
					if(measureMap.containsKey("MaxQueueSize")){
						maxQsize = (String)measureMap.get("MaxQueueSize");
						maxQueueSize = Double.parseDouble(maxQsize);
						
					}
					
					if(measureMap.containsKey("SendAllowed")){
						sendallowed = (String)measureMap.get("SendAllowed");
					}
					
					if(measureMap.containsKey("Identifier")){
						realInfo= (String)measureMap.get("Identifier");
						
					}
					
	
					// Depth and maximum size pass through removeExpAndRound before they are
					// stored.
					depth = removeExpAndRound(depth);
					maxQueueSize = removeExpAndRound(maxQueueSize);
					
					
					double canSend = 0;
					// A topic without SendAllowed leaves sendallowed null and gets -1.
					if("true".equalsIgnoreCase(sendallowed)) {
						// The flag is inverted: sending allowed reports 0 and blocked reports 1,
						// so any nonzero value marks a topic that is either blocked or has no
						// SendAllowed reading.
						canSend=0;
					} else if("false".equalsIgnoreCase(sendallowed)){
						canSend =1;
					} else {
						canSend=-1;
					} 
					printOut("sendAllowed " + canSend); 
					printOut("depth " + depth);
					printOut("maxQueueSize " + maxQueueSize);
					printOut("identifier " + realInfo);
					//storing the Measure data.
				    ArrayList measureList = new ArrayList();
				    // Reported order: send flag, depth, maximum queue size.
				    measureList.add(new Double(canSend));
					measureList.add(new Double(depth));
				    measureList.add(new Double(maxQueueSize));
				    // Hashtable rejects a null key, so if no Identifier has been read yet this put
				    // throws NullPointerException and the outer catch ends the run.
				    Measure.put(realInfo,measureList);
			    }
				
				printOut("Measure Hashtable before adding measure : " + Measure);
		
				if(Measure!=null && !Measure.isEmpty() && Measure.size()>0) {
					Enumeration  MeasureKeys = Measure.keys();
					while (MeasureKeys != null && MeasureKeys.hasMoreElements()) {
						String info = (String)MeasureKeys.nextElement();
					    ArrayList measureList = (ArrayList) Measure.get(info);
					    printOut("info "+info+" measureList "+ measureList);
					    if(!flag) {
					    	// Each topic is passed separately with its Identifier as the key.
					    	addNewMeasure(info,measureList);
					    }
					}
				
				} else {
					//if measure is null send default values.
				
					printOut("Measure Hashtable is null,So adding default measures  ");
					// The default list has one -5 per measure and is passed without a topic name.
					ArrayList pulavMeasureValues = new ArrayList();
				
					for(int k=0; k < IBMWLPTopicTest.IBM_WEBSPHERE_LIBERTY_PROFILE_TOPIC_MEASURE_COUNT; k++){
						double notApplicable = -5;
						pulavMeasureValues.add(new Double(notApplicable));
					}
					
					if(!flag) {
						addNewMeasure(pulavMeasureValues);
					}
				}
			
			} else {
			//	if mbean hash is null  ,send default values.
				logMessage="Mbean Data hash is null. ObjectName : "+objectNameText+" might not exists,So adding default measures";
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				ArrayList pulavMeasureValues = new ArrayList();
				
				for(int k=0; k < IBMWLPTopicTest.IBM_WEBSPHERE_LIBERTY_PROFILE_TOPIC_MEASURE_COUNT; k++){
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
			// per-topic lists nor the -5 defaults are passed.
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
