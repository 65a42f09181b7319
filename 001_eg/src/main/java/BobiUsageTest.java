/*
 * Reports eight rates of change for CMS query counters, such as defined reports, publications and
 * scheduled reports. debugComputeMeasures queries one fixed metrics object. For each returned
 * entry, it subtracts the previous poll's counter from the current one and divides by
 * timeSinceLastTest times 60. The snapshot kept in prevHash between calls is what makes the rates
 * possible, so the first poll with data reports only -5.0 values. computeMeasures runs it in
 * reporting mode, and main runs three print-only polls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiUsageTest extends BobiBase {

	/**
	 * One rate per counter in attrArrayList, eight in all.
	 */
	private static final int BOBI_USAGE_MEASURE_COUNT = 8;
	
	/**
	 * Attribute tables from the last poll that returned data, keyed by entry name; empty before
	 * that, which leaves every rate at -5.0.
	 */
	public Hashtable prevHash = new Hashtable();

	private static final String DEF_XCELCIUS_MODELS   	  = 		"Number Of defined Xcelcius models";
	private static final String NO_PUBLICATIONS   	  	  = 		"Number of Publications";
	private static final String DEF_CRYSTAL_REPORTS   	  = 		"Number of defined Crystal Reports";
	private static final String DEF_WEB_INTELLIGENCE_REPORTS   	  = 		"Number of defined Web Intelligence Reports";
	private static final String EXECUTED_PROGRAM_INSTANCES   	  = 		"Number of executed Programs instances";
	private static final String GEN_XCELCIUS_SHOCKWAVE_FILES   	  = 		"Number of generated Xcelcius Shockwave files";
	private static final String SCHEDULED_CRYSTAL_REPORTS   	  = 		"Number of scheduled Crystal Reports";
	private static final String SCHEDULED_WI_REPORTS   	  = 		"Number of scheduled Web Intelligence Reports";
	 
	/**
	 * Counter names requested from the metrics object; each measure list holds their rates in this
	 * same order.
	 */
	private static final ArrayList attrArrayList 	=  new ArrayList();
	
	// Add all attributes into arraylist
	static{
		attrArrayList.add(DEF_XCELCIUS_MODELS);
		attrArrayList.add(NO_PUBLICATIONS);
		attrArrayList.add(DEF_CRYSTAL_REPORTS);
		attrArrayList.add(DEF_WEB_INTELLIGENCE_REPORTS);
		attrArrayList.add(EXECUTED_PROGRAM_INSTANCES);
		attrArrayList.add(GEN_XCELCIUS_SHOCKWAVE_FILES);
		attrArrayList.add(SCHEDULED_CRYSTAL_REPORTS);
		attrArrayList.add(SCHEDULED_WI_REPORTS);
		 
	}

	public BobiUsageTest(String pram[]) {
		super(pram);
		setMeasureCount(BOBI_USAGE_MEASURE_COUNT);
		isDynamicInfoTest = true;
	}

	public void debugComputeMeasures(Hashtable params , boolean realFlag)
	{	
		Hashtable attribHT	=  	 	null;
		// create an empty main ArrayList	
		ArrayList mainArrayList = new ArrayList();
		printOut("Node name :"+nodeName);

		// The filter does not depend on nodeName, which is only printed, so every poll reads the
		// same metrics object.
		String queryFilter = "Metrics:name=Metrics.CMSQueryMetrics,type=CMSQueryMetrics";
		printOut("Query Filter :"+queryFilter);
		attribHT = getAttrs(queryFilter, attrArrayList);
		// An empty result returns before prevHash is replaced, so the next successful poll takes
		// differences against the older snapshot.
		if (null == attribHT || attribHT.size() == 0 || attribHT.isEmpty()) {
			logToErrorFile("WARNING", reportingName + ":" + entity, "Attributes data hashtable value is null");
			return;
		}
		Enumeration keys = attribHT.keys();

		// Every rate starts at -5.0, the value kept when there is no previous snapshot or a
		// counter has dropped.
		double xcelciusModelsDefRate	= -5.0d,
					 publicationsRate				= -5.0d,
					 crystalReportsDefRate	= -5.0d,
					 wIReportsDefRate				= -5.0d,
					 progInstancesExecRate				= -5.0d,
					 xcelShockwaveFilesGenRate	= -5.0d,
					 crystalRptsScheduledRate	= -5.0d,
					 wIReportsScheduledRate	= -5.0d;
		
		while(keys.hasMoreElements())
		{
			ArrayList measureSubArrayList = new ArrayList();
			String info = (String) keys.nextElement();
			printOut("Info  :" +	info);
			Hashtable usageAttrHT  = (Hashtable)attribHT.get(info);
			
			// With no previous snapshot this block is skipped, and the entry still gets a list of
			// eight -5.0 values.
			if(prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty()){
				Hashtable prevUsageAttrHT  = (Hashtable)prevHash.get(info);
					// An entry that is new since the last poll, or has no attributes now, is
					// skipped and contributes no list this poll.
					if(prevUsageAttrHT == null 	  ||
						 prevUsageAttrHT.size() == 0||
						 prevUsageAttrHT.isEmpty()  ||
						 
						 usageAttrHT== null 	 ||
						 usageAttrHT.size() == 0			||
						 usageAttrHT.isEmpty()  
					 ) continue;
					
				double currXcelciusModelsDef			= getHashtableData(usageAttrHT,DEF_XCELCIUS_MODELS);
				double prevXcelciusModelsDef    		= getHashtableData(prevUsageAttrHT,DEF_XCELCIUS_MODELS);
					
				double currPublications 				= getHashtableData(usageAttrHT,NO_PUBLICATIONS);
				double prevPublications					= getHashtableData(prevUsageAttrHT,NO_PUBLICATIONS);

				double currCrystalReportsDef 			= getHashtableData(usageAttrHT, DEF_CRYSTAL_REPORTS);
				double prevCrystalReportsDef			= getHashtableData(prevUsageAttrHT, DEF_CRYSTAL_REPORTS);

				double currWIReportsDef 				= getHashtableData(usageAttrHT, DEF_WEB_INTELLIGENCE_REPORTS);
				double prevWIReportsDef					= getHashtableData(prevUsageAttrHT, DEF_WEB_INTELLIGENCE_REPORTS);

				double currProgInstancesExec			= getHashtableData(usageAttrHT, EXECUTED_PROGRAM_INSTANCES);
				double prevProgInstancesExec			= getHashtableData(prevUsageAttrHT, EXECUTED_PROGRAM_INSTANCES);

				double currXcelciusShockwaveFilesGen	= getHashtableData(usageAttrHT, GEN_XCELCIUS_SHOCKWAVE_FILES);
				double prevXcelciusShockwaveFilesGen	= getHashtableData(prevUsageAttrHT, GEN_XCELCIUS_SHOCKWAVE_FILES);

				double currCrystalReportsScheduled			= getHashtableData(usageAttrHT, SCHEDULED_CRYSTAL_REPORTS);
				double prevCrystalReportsScheduled			= getHashtableData(prevUsageAttrHT, SCHEDULED_CRYSTAL_REPORTS);

				double currWIReportsScheduled			= getHashtableData(usageAttrHT, SCHEDULED_WI_REPORTS);
				double prevWIReportsScheduled			= getHashtableData(prevUsageAttrHT, SCHEDULED_WI_REPORTS);
				
				
				// Print-only mode forces the interval to 1, so each rate becomes the raw
				// difference divided by 60.
				if(realFlag) timeSinceLastTest = 1d;

				// The same rule applies to all eight counters: 40 then 55 with timeSinceLastTest 5
				// gives 15 / (5 * 60) = 0.05, and in print-only mode 15 / 60 = 0.25, passed to
				// roundDouble with 2 places. A lower current value, such as after a counter reset,
				// sets both the difference and the rate to -5.0.
				double xcelciusModelsDef	=	currXcelciusModelsDef - prevXcelciusModelsDef;
				if(xcelciusModelsDef < 0){
					xcelciusModelsDef			=	-5.0d;					    
					xcelciusModelsDefRate	=	-5.0d;
	    		}
	    		else
	    			xcelciusModelsDefRate	=	roundDouble((xcelciusModelsDef / (timeSinceLastTest*60d)),2);
				
				double publications	=	currPublications - prevPublications;
				if(publications < 0){
					publications			=	-5.0d;					    
					publicationsRate	=	-5.0d;
	    		}
	    		else
	    			publicationsRate	=	roundDouble((publications / (timeSinceLastTest*60d)),2);
				
							
				double crystalReportsDef	=	currCrystalReportsDef - prevCrystalReportsDef;
				if(crystalReportsDef < 0){
					crystalReportsDef			=	-5.0d;					    
					crystalReportsDefRate	=	-5.0d;
	    		}
	    		else
	    			crystalReportsDefRate	=	roundDouble((crystalReportsDef / (timeSinceLastTest*60d)),2);

				double wIReportsDef	=	currWIReportsDef - prevWIReportsDef;
				if(wIReportsDef < 0){
					wIReportsDef			=	-5.0d;					    
					wIReportsDefRate	=	-5.0d;
	    		}
	    		else
	    			wIReportsDefRate	=	roundDouble((wIReportsDef / (timeSinceLastTest*60d)),2);

				// Each counter is checked on its own, so a reset of only this counter leaves the
				// other seven rates unaffected.
				double progInstancesExec	=	currProgInstancesExec - prevProgInstancesExec;
				if(progInstancesExec < 0){
					progInstancesExec			=	-5.0d;					    
					progInstancesExecRate	=	-5.0d;
	    		}
	    		else
	    			progInstancesExecRate	=	roundDouble((progInstancesExec / (timeSinceLastTest*60d)),2);

				double xcelShockwaveFilesGen	=	currXcelciusShockwaveFilesGen - prevXcelciusShockwaveFilesGen;
				if(xcelShockwaveFilesGen < 0){
					xcelShockwaveFilesGen			=	-5.0d;					    
					xcelShockwaveFilesGenRate	=	-5.0d;
	    		}
	    		else
	    			xcelShockwaveFilesGenRate	=	roundDouble((xcelShockwaveFilesGen / (timeSinceLastTest*60d)),2);

				double crystalRptsScheduled	=	currCrystalReportsScheduled - prevCrystalReportsScheduled;
				if(crystalRptsScheduled < 0){
					crystalRptsScheduled			=	-5.0d;					    
					crystalRptsScheduledRate	=	-5.0d;
	    		}
	    		else
	    			crystalRptsScheduledRate	=	roundDouble((crystalRptsScheduled / (timeSinceLastTest*60d)),2);

				double wIReportsScheduled	=	currWIReportsScheduled - prevWIReportsScheduled;
				if(wIReportsScheduled < 0){
					wIReportsScheduled			=	-5.0d;					    
					wIReportsScheduledRate	=	-5.0d;
	    		}
	    		else
	    			wIReportsScheduledRate	=	roundDouble((wIReportsScheduled / (timeSinceLastTest*60d)),2);
					
					// Raw current and previous counters and the resulting rates are printed in
					// print-only mode or when debug is on; the differences themselves are never
					// reported.
					if(realFlag || debug)
					{
						printOut("currXcelciusModelsDef  :" + currXcelciusModelsDef);
						printOut("prevXcelciusModelsDef  :" + prevXcelciusModelsDef);
						printOut("currPublications  :" + currPublications);
						printOut("prevPublications  :" + prevPublications);
						printOut("currCrystalReportsDef  :" + currCrystalReportsDef);
						printOut("prevCrystalReportsDef :" + prevCrystalReportsDef);
						printOut("currWIReportsDef  :" + currWIReportsDef);
						printOut("prevWIReportsDef :" + prevWIReportsDef);
						printOut("currProgInstancesExec  :" + currProgInstancesExec);
						printOut("prevProgInstancesExec  :" + prevProgInstancesExec);
						printOut("currXcelciusShockwaveFilesGen  :" + currXcelciusShockwaveFilesGen);
						printOut("prevXcelciusShockwaveFilesGen  :" + prevXcelciusShockwaveFilesGen);
						printOut("currCrystalReportsScheduled  :" + currCrystalReportsScheduled);
						printOut("prevCrystalReportsScheduled  :" + prevCrystalReportsScheduled);
						printOut("currWIReportsScheduled  :" + currWIReportsScheduled);
						printOut("prevWIReportsScheduled  :" + prevWIReportsScheduled);
						
						printOut("xcelciusModelsDefRate :" + xcelciusModelsDefRate);
						printOut("publicationsRate :" + publicationsRate);
						printOut("crystalReportsDefRate   :" + crystalReportsDefRate);
						printOut("wIReportsDefRate :" + wIReportsDefRate);
						printOut("progInstancesExecRate :" + progInstancesExecRate); 
						printOut("xcelShockwaveFilesGenRate   :" + xcelShockwaveFilesGenRate);
						printOut("crystalRptsScheduledRate :" + crystalRptsScheduledRate);
						printOut("wIReportsScheduledRate :" + wIReportsScheduledRate);
					} 
			}
			
			// The eight rates are added in attribute order, matching attrArrayList and
			// BOBI_USAGE_MEASURE_COUNT.
			measureSubArrayList.add( new Double(xcelciusModelsDefRate)		);
			measureSubArrayList.add( new Double(publicationsRate) 			);
			measureSubArrayList.add( new Double(crystalReportsDefRate) 	);
			measureSubArrayList.add( new Double(wIReportsDefRate) 			);
			measureSubArrayList.add( new Double(progInstancesExecRate) 	);
			measureSubArrayList.add( new Double(xcelShockwaveFilesGenRate));
			measureSubArrayList.add( new Double(crystalRptsScheduledRate)	);
			measureSubArrayList.add( new Double(wIReportsScheduledRate) 	);
			
			printOut("MeasureArrayList  :" + measureSubArrayList);
			
			// Adding measure values of different instance names separately
			if (!realFlag) addNewMeasure(measureSubArrayList);
			// Reset so no rate from this entry can appear in the next entry's list.
			xcelciusModelsDefRate	= -5.0d;
			publicationsRate			= -5.0d;
			crystalReportsDefRate	= -5.0d;
			wIReportsDefRate		= -5.0d;
			progInstancesExecRate	= -5.0d;
			xcelShockwaveFilesGenRate= -5.0d;
			crystalRptsScheduledRate= -5.0d;
			wIReportsScheduledRate	= -5.0d;
		} 
		// This poll's tables become the baseline for the next differences.
		prevHash 	= attribHT;
	}
	
	public void computeMeasures(Hashtable params)
	{
			debugComputeMeasures(params , false);
	}

	/**
	 * Three print-only polls five seconds apart; rates appear once an earlier poll has returned
	 * data, each being the raw difference over 60.
	 */
	public static void main(String args[])
	{
		int i=0;	
		BobiUsageTest bobiUsageTest=new BobiUsageTest(args);
		int runNo = 3;

		while (i< runNo  ){
			i= i+1;
			Hashtable runMonitorHashtable = new Hashtable();
			bobiUsageTest.debugComputeMeasures(runMonitorHashtable, true);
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
