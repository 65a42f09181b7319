/*
 * Polls the report application server instances whose names start with the node name and turns
 * each instance's attributes into nine measures. For any instance whose health state is below 2,
 * it also records the PID for detailed diagnosis. debugComputeMeasures fetches all instances in
 * one query, reads most values directly and derives two rates from the difference between this
 * poll's totals and those kept in prevHash from the previous poll. The PID strings go into
 * rptAppServerHealthStHT, which BobiRptApSvrTest_DD reads when building the health diagnosis.
 * computeMeasures runs the method in reporting mode, while main runs it in print-only mode.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiRptApSvrTest extends BobiBase {

	/**
	 * Number of values placed in each instance's measure list; PID is fetched but only reported as
	 * diagnosis, so it is not counted.
	 */
	private static final int REPORT_APPLICATION_SERVER_MEASURE_COUNT = 9;

	private static final String SERVER_TYPE = "rptappserver";	
	
	/**
	 * Attribute tables from the last poll that returned data, keyed by instance name; empty before
	 * that, so no rates are computed on the first such poll.
	 */
	public Hashtable prevHash 	= 	new Hashtable();
	
	/**
	 * Instance name to a one-element list holding the PID string; entries are added or replaced
	 * each poll but removed only when freeTest swaps in a new table.
	 */
	public Hashtable rptAppServerHealthStHT = new Hashtable();
	
	private static final String HEALTH_STATE 	 						= 	"Health State";
	private static final String SERVER_RUNNING_RATE 	 	= 	"Server Running State";
	private static final String SERVER_ENABLED_STATE    = 	"Server Enabled State";
	private static final String BUSY_SERVER_THREADS 		= 	"Busy Server Threads";
	private static final String AUDITING_EVENTS_IN_QUEUE  = 	"Current Number of Auditing Events in the Queue";
	private static final String CURRENT_DOCUMENT   				= 		"metric_currentdoccount";
	private static final String TOTAL_DOCUMENT   					= 		"metric_totaldoccount";
	private static final String CURR_AGENT_THREAD_COUNT 	= 		"metric_currentagentthreadcount";
	private static final String TOTAL_AGENT_THREAD_COUNT 	= 		"metric_totalagentthreadcount";
	private static final String PID 															= 		"PID";
	/**
	 * Attributes requested for each instance: the nine measure sources plus PID, ten in all.
	 */
	private static final ArrayList attrArrayList 					= 		new ArrayList();
	
	static{
		attrArrayList.add(HEALTH_STATE);	
		attrArrayList.add(SERVER_RUNNING_RATE);
		attrArrayList.add(SERVER_ENABLED_STATE);
		attrArrayList.add(BUSY_SERVER_THREADS);
		attrArrayList.add(AUDITING_EVENTS_IN_QUEUE);
		attrArrayList.add(CURRENT_DOCUMENT);
		attrArrayList.add(TOTAL_DOCUMENT);
		attrArrayList.add(CURR_AGENT_THREAD_COUNT);
		attrArrayList.add(TOTAL_AGENT_THREAD_COUNT);
		attrArrayList.add(PID);
	}
	public BobiRptApSvrTest(String pram[]) {
		super(pram);
		setMeasureCount(REPORT_APPLICATION_SERVER_MEASURE_COUNT);
		isDynamicInfoTest = true;
	}

	public void debugComputeMeasures(Hashtable params , boolean realFlag)
	{	
		Hashtable attribHT	=  	 	null;
		// create an empty main ArrayList	
		ArrayList mainArrayList = new ArrayList();
		printOut("Node name :"+nodeName);
		// Built from nodeName followed by '*' and the server type, e.g. node srv1 gives
		// Servers:name=srv1*,type=rptappserver.
		String queryFilter = "Servers:name="+nodeName+"*,type="+SERVER_TYPE;
		printOut("Query Filter :"+queryFilter);
		attribHT = getAttrs(queryFilter, attrArrayList);
		// No data means no measures this poll, and prevHash keeps the older snapshot because the
		// assignment at the end is never reached.
		if (null == attribHT || attribHT.size() == 0 || attribHT.isEmpty()) {
			logToErrorFile("WARNING", reportingName + ":" + entity, "Attributes data hashtable value is null");
			return;
		}
		Enumeration keys = attribHT.keys();
		
		// Derived values start at -5.0, the value also used for invalid readings, so an instance
		// with no earlier snapshot reports -5.0 for both rates.
		double currDocsProcessing			=		-5.0d,
					 currThreadsProcessing	=		-5.0d,
						 currAgentsProcessing	=		-5.0d,
						 		currDocsProcessingRate		=		-5.0d,
					 				 currThreadsProcessingRate	=		-5.0d,
					 						 currAgentsProcessingRate		=		-5.0d,
					 								docsProcessing	=		-5.0d,
					 									 threadsProcessing	=		-5.0d,
					 									 		 agentsProcessing	=		-5.0d;
		
		while(keys.hasMoreElements())
		{
			ArrayList measureSubArrayList = new ArrayList();
			String info = (String) keys.nextElement();
			printOut("Info  :" +	info);
			String pidString = null;
			Hashtable rptAppServerAttrHashtable  = (Hashtable)attribHT.get(info);
			
			double healthStateD = getHashtableData(rptAppServerAttrHashtable,HEALTH_STATE);
			if(healthStateD < 0.0d) healthStateD = -5.0d;
			double	serverRunningStateD	= getServerRunningState(getHashtableData(rptAppServerAttrHashtable,SERVER_RUNNING_RATE));

			double	serverEnabledStateD	= getHashtableData(rptAppServerAttrHashtable,SERVER_ENABLED_STATE);
			double	busyThreadsD				= getHashtableData(rptAppServerAttrHashtable,BUSY_SERVER_THREADS);
			double	auditEventsInQueueD	= getHashtableData(rptAppServerAttrHashtable,AUDITING_EVENTS_IN_QUEUE);
			double	currDocumentsD			= getHashtableData(rptAppServerAttrHashtable,CURRENT_DOCUMENT);
			double	agentCurrentThreadCountD			= getHashtableData(rptAppServerAttrHashtable,CURR_AGENT_THREAD_COUNT);
			// Rates need a previous snapshot; on the first poll with data this block is skipped
			// and both rates stay at -5.0.
			if(prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty()){
				Hashtable prevRptAppServerAttrHashtable  = (Hashtable)prevHash.get(info);
					// An instance absent from the previous snapshot, or with no attributes now, is
					// skipped entirely and reports no measures this poll.
					if(prevRptAppServerAttrHashtable == null 	  ||
						 prevRptAppServerAttrHashtable.size() == 0||
						 prevRptAppServerAttrHashtable.isEmpty()  ||
						 
						 rptAppServerAttrHashtable== null 	 				||
						 rptAppServerAttrHashtable.size() == 0			||
						 rptAppServerAttrHashtable.isEmpty()  
					 ) continue;
					
					// In print-only mode the interval is forced to 1, so each rate equals its raw
					// difference.
					if(realFlag) timeSinceLastTest = 1d;
					double currentProcessedDocs 		= getHashtableData(rptAppServerAttrHashtable,TOTAL_DOCUMENT);
					double prevProcessedDocs    		= getHashtableData(prevRptAppServerAttrHashtable,TOTAL_DOCUMENT);
					
					double currNoOfThreads 					= getHashtableData(rptAppServerAttrHashtable,TOTAL_AGENT_THREAD_COUNT);
					double prevNoOfThreads					= getHashtableData(prevRptAppServerAttrHashtable,TOTAL_AGENT_THREAD_COUNT);

					
					// A drop in the total, such as after a counter reset, sets both the difference
					// and the rate to -5.0; otherwise, e.g. totals 120 then 150 with
					// timeSinceLastTest 10, the rate is 30 / 10 = 3.0, passed to roundDouble with
					// 2 places.
					docsProcessing= currentProcessedDocs - prevProcessedDocs;
					if( docsProcessing < 0 ){
		    			docsProcessing = -5d;
		    			currDocsProcessingRate = -5d;
				    }else
				    	currDocsProcessingRate = roundDouble((docsProcessing / timeSinceLastTest), 2);
					
					threadsProcessing 			= 	currNoOfThreads - prevNoOfThreads;
					if(threadsProcessing < 0){
		    			threadsProcessing = -5d;
		    			currThreadsProcessingRate=-5d;
		    		}
		    		else
		    			currThreadsProcessingRate	= roundDouble((threadsProcessing / timeSinceLastTest), 2);
					
					if(realFlag || debug)
					{
						printOut("currDocsProcessing  :" + currentProcessedDocs);
						printOut("prevDocsProcessing  :" + prevProcessedDocs);
						printOut("currThreadsProcessing  :" + currNoOfThreads);
						printOut("prevThreadsProcessing  :" + prevNoOfThreads);
						
						printOut("docsProcessing  :" + docsProcessing);
						printOut("threadsProcessing :" + threadsProcessing);
						printOut("docsProcessingRate :" + currDocsProcessingRate);
						printOut("threadsProcessingRate :" + currThreadsProcessingRate);
					}
			}
			
			// The nine values go in a fixed order: health, running state, enabled state, busy
			// threads, audit queue, current documents, document rate, current agent threads,
			// thread rate.
			measureSubArrayList.add( new Double(healthStateD)						);
			measureSubArrayList.add( new Double(serverRunningStateD)		);
			measureSubArrayList.add( new Double(serverEnabledStateD)		);
			measureSubArrayList.add( new Double(busyThreadsD) 					);
			measureSubArrayList.add( new Double(auditEventsInQueueD) 		);
			measureSubArrayList.add( new Double(currDocumentsD) 				);
			measureSubArrayList.add( new Double(currDocsProcessingRate) 		);
			measureSubArrayList.add( new Double(agentCurrentThreadCountD) 			);
			measureSubArrayList.add( new Double(currThreadsProcessingRate) 		);
			// the PID is reported as detailed diagnosis when the health state is below 2
			if(healthStateD < 2){
				double pIDD = getHashtableData(rptAppServerAttrHashtable,PID);
				// A negative PID is recorded as a dash; otherwise the double is concatenated as
				// text, so 4312 becomes 4312.0.
				if(pIDD < 0) pidString = "-";
				else		    pidString = ""+pIDD;
			}
			if(pidString != null && pidString.trim().length() > 0 ){
				ArrayList ddArrayList = new ArrayList();
				ddArrayList.add(pidString);
				rptAppServerHealthStHT.put(info,ddArrayList);
				printOut("Info  :" +	info + "  ,DD ArrayList  :"+ddArrayList);
			}
			printOut("Info :" +	info + "  MeasureArrayList  :" + measureSubArrayList);

			// Adding Measure values to different Info 
			if (!realFlag) addNewMeasure(info,measureSubArrayList);
			// Reset so no value from this instance carries into the next instance's list.
			healthStateD = -5.0d;
			serverEnabledStateD = -5.0d;
			busyThreadsD = -5.0d;
			auditEventsInQueueD = -5.0d;
			currDocsProcessingRate = -5.0d;
			currThreadsProcessing = -5.0d;
			agentCurrentThreadCountD = -5.0d; 
			currThreadsProcessingRate = -5.0d;
			currAgentsProcessing = -5.0d;
			docsProcessing = -5.0d;
			threadsProcessing = -5.0d;
			agentsProcessing = -5.0d;
		}
		
		// This snapshot becomes the baseline for the next poll's differences.
		prevHash 	= attribHT;
	}

	/**
	 * Replaces the PID table, discarding every entry recorded by earlier polls.
	 */
	public void freeTest()
	{
		rptAppServerHealthStHT = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{
			debugComputeMeasures(params , false);
	}

	/**
	 * Runs three print-only polls five seconds apart; rates are printed once an earlier poll has
	 * returned data.
	 */
	public static void main(String args[])
	{
		int i=0;	
		BobiRptApSvrTest bobiReportAppServer=new BobiRptApSvrTest(args);
		int runNo = 3;
		while (i< runNo  ){
			i= i+1;
			Hashtable runMonitorHashtable = new Hashtable();
			bobiReportAppServer.debugComputeMeasures(runMonitorHashtable, true);
			
			try
			{
				Thread.sleep(5000);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
