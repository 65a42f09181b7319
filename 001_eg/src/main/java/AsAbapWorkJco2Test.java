/*
 * Gathers SAP ABAP work process measures for each work process type by calling TH_WPINFO and then
 * TH_REQUEST_QUEUE over a pooled JCo connection. computeMeasures rebuilds jco2MeasureHashtable on
 * each call. collectMeasures fills one list of measureCount doubles per type name, indexed by the
 * constants below, and adds per-process detail lines to the DD hashtables. addQueueMeasures then
 * writes the request queue slots into the same lists. CPU and dump figures are differences against
 * readings kept from the previous call, so the order and repetition of calls matter. The DD
 * hashtables grow across calls until freeTest replaces them.
 */
import com.eg.EgDbInfo;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapWorkJco2Test extends AsAbapJco2Base {

	String		sysnr;
	String		user;
	String		pass;
	/**
	 * Used only inside error messages in the code shown here.
	 */
	String thisServer = null;
	
	/**
	 * Starts at 1 and is set from findNumProcessors in the constructor. It is the divisor in the
	 * CPU busy percentage, where 0 is replaced by 2.
	 */
	int numberOfProcessors =1;

	/**
	 * Each DD hashtable maps a type name such as "Dialog" to the detail rows of the work processes
	 * that matched its condition. They are never cleared inside computeMeasures, so rows from
	 * successive calls pile up until freeTest runs.
	 */
	public Hashtable onHoldDDHashtable = new Hashtable();
			public Hashtable stoppedDDHashtable = new Hashtable();
			public Hashtable totalDumpsDDHashtable = new Hashtable(); 
			public Hashtable cpuDDHashtable = new Hashtable();
			public Hashtable runningDDHashtable = new Hashtable();   
			public Hashtable privmodeDDHashtable = new Hashtable();
			public Hashtable longRunningDDHashtable = new Hashtable();
	/**
	 * Maps a type name to an ArrayList of Double measures, read by position with the index
	 * constants. Several keys may point to the shared static NAMeasList or WPNAMeasList, so a list
	 * must be copied before it is changed in place.
	 */
	protected Hashtable jco2MeasureHashtable = new Hashtable();
	
	
	/**
	 * Last raw CPU reading in minutes, keyed by type abbreviation and work process number (for
	 * example "DIA_3"). The next call subtracts this value to get its CPU busy figure.
	 */
	Hashtable prevCpuValues = new Hashtable();
	/**
	 * Last cumulative dump count, keyed like prevCpuValues. Only a rise over this value counts as
	 * new dumps.
	 */
	Hashtable prevDumpValues  = new Hashtable();

	/**
	 * Long-running thresholds in minutes, keyed by the raw type abbreviation (WP_TYP), not the
	 * expanded name. It is filled once by the constructor.
	 */
	Hashtable cutoffTbl = new Hashtable();

	/**
	 * Lock object for the one-time lazy setup of fieldSep in the constructor.
	 */
	private static String sync0 = new String("x");
	
	/**
	 * measureCount zeros. Each regular type list begins as a copy of this on every collect cycle.
	 */
	ArrayList defaultList = new ArrayList();

	/**
	 * Fourteen entries of -1, which marks "not available". One instance is shared by every type
	 * after a failure.
	 */
	public static final ArrayList NAMeasList = new ArrayList();
	
	/**
	 * Fourteen entries of -5, with TOTAL_COUNT set to 0. It is shared by every type that reported
	 * no work processes.
	 */
	public static final ArrayList WPNAMeasList = new ArrayList();
	
	
	/**
	 * Positions inside each measure list. Slots 0–10 and 13 come from TH_WPINFO, and slots 11–12
	 * come from TH_REQUEST_QUEUE.
	 */
	protected static int WAIT_COUNT=0;
	protected static int WAIT_PERCENT=1;
	protected static int HOLD_COUNT=2;
	protected static int HOLD_PERCENT=3;	
	protected static int PRIV_COUNT=4;
	protected static int PRIV_PERCENT=5;
	protected static int RUN_COUNT=6;
	protected static int STOP_COUNT=7;
	protected static int TOTAL_COUNT=8;
	protected static int DUMPS_COUNT=9;
	protected static int CPU_PERCENT=10;

	//These are obtained from Request queue measures
	protected static int WAIT_REQ=11;
	protected static int QUEUE=12;
	/**
	 * Counts the processes whose elapsed time reached the cutoff in cutoffTbl for their type.
	 */
	protected static int LONGRUN_COUNT = 13;

	/**
	 * Turns WP_TYP abbreviations into the type names used as keys in jco2MeasureHashtable and the
	 * DD hashtables.
	 */
	public static final Hashtable WPTypExpansionTbl = new Hashtable();
	
	static{
		WPTypExpansionTbl.put("BGD","Background");
		WPTypExpansionTbl.put("DIA","Dialog");
		WPTypExpansionTbl.put("ENQ","Enqueue");
		WPTypExpansionTbl.put("NOWP","Dispatcher");
		WPTypExpansionTbl.put("SPO","Spool");
		WPTypExpansionTbl.put("UP2","Update 2");
		WPTypExpansionTbl.put("UPD","Update");
		
		
		// These fixed lists hold 14 entries, one for each index constant from 0 through 13.
		for(int i=0; i < 14; i++) NAMeasList.add(new Double(-1));

		//Place value of -5 . NA value is -1
		for(int i=0; i < 14; i++) WPNAMeasList.add(new Double(-5));
		//For Total_count a value of 0 needs to be set so we can show that
		//work process measures are available but 0
		WPNAMeasList.set(TOTAL_COUNT, new Double(0));

	}

    /**
     * After the base setup, this loads the processor count and instance name, sets up the shared
     * separator, and fills cutoffTbl for six types. Every cutoff ends up in minutes.
     */
    public AsAbapWorkJco2Test(String args[]) {
        super(args);
		setMeasureCount(measureCount);
		numberOfProcessors = findNumProcessors();
		instanceName = getInstanceName();
		// Double-checked locking: the separator is read from EgTesterInfo only once, even when
		// several instances are built at the same time.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo mib = new EgTesterInfo("agent");
					fieldSep = mib.getDDSeparator1();
				}
			}			
		}
		
		for(int i=0; i < measureCount; i++) defaultList.add(new Double(0));
		
		parseAndUpdateCutoff("Long_running_DIA_step(mins)","DIA",new Double(10),1);	
		// The background cutoff parameter is given in hours, so it is multiplied by 60. Its
		// default of 24*60 = 1440 minutes is already in minutes.
		parseAndUpdateCutoff("Long_running_BGD_step(hrs)","BGD",new Double(24*60),60);
		parseAndUpdateCutoff("Long_running_ENQ_step(mins)","ENQ",new Double(60),1);	
		parseAndUpdateCutoff("Long_running_SPO_step(mins)","SPO",new Double(5),1);	
		parseAndUpdateCutoff("Long_running_UPD_step(mins)","UPD",new Double(5),1);
		parseAndUpdateCutoff("Long_running_UP2_step(mins)","UP2",new Double(5),1);			
		
    }

	/**
	 * Stores the cutoff for wpvalue in cutoffTbl. It uses the configured value of param times
	 * mult, or defaultCutoff when the value is missing or does not parse. Example: a BGD value of
	 * "2" with mult 60 stores 120.0.
	 */
	void parseAndUpdateCutoff(String param,String wpvalue, Double defaultCutoff, 	int mult){

		String totvalueStr=null;
		Double cutoff=null;
		totvalueStr=getValueForParam(param);
		if(totvalueStr==null) {
			printOut("Warning : Value missing for cutoff param "+param + ". using default "+ defaultCutoff);
			logToErrorFile("WARNING",entity,"Warning : Value missing for cutoff param  "+param + ". using default "+ defaultCutoff);
			cutoffTbl.put(wpvalue,defaultCutoff);
			return;
		}
		

		cutoff=null; double totval=0;
		try{
			// Any parse failure falls through to the catch, then to the default put after it. A
			// parsed value returns early.
			totval=Double.parseDouble(totvalueStr);
			cutoff=new Double(totval*mult);
			printOut("Got cutoff value " + cutoff.toString() + " for param "+param);
			cutoffTbl.put(wpvalue,cutoff);
			return;

		}catch(Exception e){
			printOut("ERROR : Error parsing long running cutoff value " + totvalueStr+ " for param "+param +". using default "+ defaultCutoff);
			logToErrorFile("ERROR",entity,"ERROR : Error parsing long running cutoff value " + totvalueStr+ " for param "+param +". using default "+ defaultCutoff);
		}
		cutoffTbl.put(wpvalue,defaultCutoff);
	}


	
    /**
     * Calls TH_WPINFO for instanceName and accumulates per-type counts, percentages, CPU and dump
     * figures. It returns false before processing any rows when the connection or function call
     * fails. Each row's data updates the running totals of its type list and may add a detail line
     * to the DD hashtables.
     */
    private boolean collectMeasures() {
		
		
		//Add default value 0 to the arraylist
		jco2MeasureHashtable.put("Dialog", new ArrayList(defaultList));
		jco2MeasureHashtable.put("Background", new ArrayList(defaultList));
		jco2MeasureHashtable.put("Enqueue", new ArrayList(defaultList));
		jco2MeasureHashtable.put("Spool", new ArrayList(defaultList));
		jco2MeasureHashtable.put("Update 2", new ArrayList(defaultList));
		jco2MeasureHashtable.put("Update", new ArrayList(defaultList));
        ArrayList dispatcherList =new ArrayList();

        // The Dispatcher list starts with -5 in the work process slots and 0 in the request queue
        // slots 11–12. This assumes measureCount is at least 13.
        for(int i=0; i < 11; i++){dispatcherList.add(new Double(-5));} //Setting defaults to -5
        for(int i=11;i<13;i++) { //Setting defaults to 0 for work request and queue
        	dispatcherList.add(new Double(0));
        }
 

        for(int i=13; i<measureCount; i++){dispatcherList.add(new Double(-5));}
        jco2MeasureHashtable.put("Dispatcher", dispatcherList);
        		
  		//Using pool of connections
		JCO.Client connection = null;
		
		try{
			connection = getConnection();
		}
		catch (Exception e){
			printOut("ERROR : Exception while getting connection from pool "+ thisServer+ " : " +e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer ,"Exception while getting connection from pool "+ thisServer+ " : " +e.toString());
		
			releaseClient(connection);
			return false;
		}

		// A null function means it could not be created. The connection is released so the pool
		// does not lose it.
		JCO.Function function = createFunction("TH_WPINFO");
		
		if(function == null){
			releaseClient(connection);
			return false;
		}
		long t1 = System.currentTimeMillis();
		try{
			JCO.ParameterList input = function.getImportParameterList();
			printOut("Getting work process measures for instance " + instanceName);
			input.setValue(instanceName,"SRVNAME");

			// The value "01" is passed as WITH_CPU, and the WP_CPU column is then parsed from each
			// row.
			String  withcpu = "01";
			input.setValue(withcpu, "WITH_CPU");

			executeFunction(function,connection,false);
		}
		catch(Exception e){
			printOut("Error : Exception while executing TH_WPINFO : " +e.toString());
			logToErrorFile("ERROR", entity,"Error : Exception while executing TH_WPINFO : " +e.toString());
			e.printStackTrace();
			releaseClient(connection);
			return false;
		}
		
			
		long timeneeded = System.currentTimeMillis() - t1;
		printOut("DEBUG : TH_WPINFO successfully executed in " + timeneeded + " ms." );
		
		String status, istatus, action, wpPID; String username,program,tableName;
		double cpudbl=0.0, waitingdbl=0, procsstoptime=0;
		double holdTime=0, total=0, privPercent=0, holdTotal=0, running_cumulative=0;

		//Keeps the last successfully parsed dumps value across work processes
		double dumpsdbl=0;

		int	holdFlag = 0;
		int	stoppedFlag = 0;
		int	runningFlag = 0;
		int	dumpsFlag = 0;
		int	cpuFlag  = 0;
		int	privmodeFlag  = 0;
		int longrunningFlag = 0;

		ArrayList measureList = null;


		// Each row of WPLIST describes one work process of the instance.
		JCO.Table table  =  function.getTableParameterList().getTable("WPLIST");
		int tabRowCnt = table.getNumRows();

		printOut("DEBUG   :  number of work processes is " + tabRowCnt);

		String ddLine=null;
		String ddLineFull=null;

		for(int i=0; i < tabRowCnt; i++){

			// Holds the new DUMPS_COUNT for this row's type. It is written back only when
			// dumpsFlag is set.
			double dns_index_total =0;

			table.setRow(i);

			holdFlag = 0;
			stoppedFlag = 0;
			runningFlag = 0;
			dumpsFlag = 0;
			cpuFlag  = 0;
			privmodeFlag =0;
			longrunningFlag = 0;

			String wpType = table.getString("WP_TYP");
			if((wpType==null) || (wpType.trim().length()==0)){
				//Report error
				printOut("Error : work process type is null or empty!");
				logToErrorFile("Error", entity, "work process type is null or empty!");
				continue;
			}

			// For an unknown abbreviation the abbreviation itself becomes the key, and a zero list
			// is created for it on first sight.
			String infoName =(String)WPTypExpansionTbl.get(wpType);
		 	if(infoName==null){
				printOut("Warning : could not find mapping for work process type abbreviation : " + wpType);
				infoName = wpType;
				if(jco2MeasureHashtable.get(infoName)==null){
					jco2MeasureHashtable.put(infoName, new ArrayList(defaultList));
				}
			}	
			printOut("Mapped info is "+ infoName);

            measureList = (ArrayList)jco2MeasureHashtable.get(infoName);
		
            // A list whose size differs from measureCount would make the indexed set calls fail,
            // so that row is skipped.
            if((measureList==null) || (measureList.size()!= measureCount)){
            	//Error
				printOut("Error : Measure List for info " + infoName + " is null or its size is less than the measures count: " + measureList);
	
				continue;
            }

			//Separate work process numbers
			String WPNo  = table.getString("WP_NO");
			String infoWPNo;
			
			// When WP_NO is blank, the row index takes its place, for example "DIA_4" for row 4.
			// This key must stay the same across calls for the CPU and dump deltas to line up.
			if(WPNo==null || WPNo.trim().length()==0){
				infoWPNo=(new StringBuffer()).append(wpType).append("_").append(i).toString();
			}
			else
				infoWPNo=(new StringBuffer()).append(wpType).append("_").append(WPNo).toString();

			
			wpPID = table.getString("WP_PID");	
			wpPID = wpPID.trim();
			
			if((wpPID == null) || (wpPID.trim().length() == 0)){
				wpPID =  "Not Available";
			}
			
			
			String cpuVString=table.getString("WP_CPU");

			if(cpuVString==null || cpuVString.trim().length()==0)
				cpuVString="0";

			// Gives minutes, or NaDbl when the value cannot be parsed. Blank input was already
			// turned into "0", which gives 0.
			cpudbl = getMinsFromCPUDuration(cpuVString);
			
			double prevval=-1,cpudiff=0,cpuBusy=0;
			
			// With no earlier reading, prevval stays -1. The first cycle therefore always gives a
			// busy value of 0.
			Double prevcpu=(Double)prevCpuValues.get(infoWPNo);
			
			if(prevcpu != null) 
				prevval=prevcpu.doubleValue();
			
			// A negative or missing current or previous value, or a counter that went backwards,
			// gives a busy value of 0 for this cycle. The raw reading is still stored as the new
			// baseline, so the next cycle is measured against it.
			if(cpudbl<0 || prevval<0 || cpudbl<prevval){
				printOut("DEBUG : AsAbapWorkTest : Cpu diff is less than previous CPU value. CPU =  " + cpudbl + ", Prev CPU = " + prevval + " for info " + wpType);
				cpudiff=0;
				cpuBusy=0;
				if(cpudbl<0) cpudbl=-1;
			}
			else{
				cpudiff=cpudbl-prevval;

				if(numberOfProcessors==0) numberOfProcessors=2;  //If number of procesors is 0 , they are set to 2
				if(measurePeriod == 0)  measurePeriod=300000;	//If measurePeriod is 0, it is set to 300000

				// The CPU minutes used during the period are converted to seconds and divided by the
				// period length in seconds times the processor count, then scaled by 100. Example:
				// a difference of 0.5 with measurePeriod 300000 and 2 processors gives
				// 0.5 * 60 / (300 * 2) * 100, which is 5.
				cpuBusy  =  ((cpudiff * 60.0)/((double)(measurePeriod / 1000) * (double)numberOfProcessors))*100;	//Calculation  CPU average 
				
			}
			
			// Stored even when the busy value was forced to 0, so a counter reset becomes the new
			// baseline.
			prevCpuValues.put(infoWPNo,new Double(cpudbl));

			// CPU percentages add up over all processes of the same type. The sum is written to
			// CPU_PERCENT at the end of the row.
			double cpuTotal = Double.parseDouble(measureList.get(CPU_PERCENT).toString()) + cpuBusy;

			if(cpuBusy > 0){
				cpuFlag = 1;
			}


			String dumpsVString=table.getString("WP_DUMPS");
			
			if((dumpsVString == null) || (dumpsVString.trim().length() == 0))
				dumpsVString="0";
			
			double dumpsdiff;	
			try{
				// If parsing fails, dumpsdbl keeps the previous row's value and no delta is taken.
				dumpsdbl=Double.parseDouble(dumpsVString);

				Double dmpdbl=(Double)prevDumpValues.get(infoWPNo);
				double dumpval=0;
				if(dmpdbl!=null) { dumpval=dmpdbl.doubleValue();}
				// A missing previous value counts as 0. The first cycle therefore reports every
				// dump already on the process as new. Example: a previous value of 3 and a current
				// value of 5 add 2 to the type's DUMPS_COUNT.
				dumpsdiff=dumpsdbl-dumpval;
				if(dumpsdiff > 0){
					printOut("DEBUG : Got new dumps from work process " + infoWPNo + " : " + dumpsdiff + ". Previous dumps = " + dumpval + " and current dumps = " + dumpsdbl );
					dumpsFlag = 1;
					dns_index_total =  Double.parseDouble(measureList.get(DUMPS_COUNT).toString());
				
					dns_index_total+=dumpsdiff;
					
				}
				prevDumpValues.put(infoWPNo,new Double(dumpsdbl));

			}
			catch(Exception e){
			  printOut("ERROR: Exception parsing dumpsMeasure string dumps "+dumpsVString +  " for info " + wpType+ " : " +e.toString());
			  logToErrorFile("ERROR:",entity, "Exception parsing dumpsMeasure string dumps "+dumpsVString +  " for info " + wpType+ " : " +e.toString());
			  //First time initialisation of dumps value
			if((Double)prevDumpValues.get(infoWPNo)==null) prevDumpValues.put(infoWPNo,new Double(0));
			}

			username = table.getString("WP_BNAME");	
			username = username.trim();
			
			
			if((username == null) || (username.trim().length() == 0)){
				username =  "Not Available";
			}
			
			
			program = table.getString("WP_REPORT");
			
			
			if((program == null) || (program.trim().length() == 0)){
				program =  "Not Available";
			}
			
			tableName = table.getString("WP_TABLE");		
			tableName = tableName.trim();	
			
			if((tableName == null) || (tableName.trim().length() == 0)){
				tableName =  "Not Available"; 
			}
			
			String ActionTime = table.getString("WP_ELTIME");		
			ActionTime = ActionTime.trim();
			
			double actiondbl;

			if((ActionTime==null) || (ActionTime.length()==0)){
				ActionTime= "Not Available";
				actiondbl=0;
			}
			else{
				try{
					// WP_ELTIME is taken as seconds and turned into minutes, for example "900"
					// becomes 15.0.
					actiondbl=Double.parseDouble(ActionTime)/60.0;
				}
				catch(Exception e){
					printOut("Error while parsing elapsed time " + ActionTime+ " for work process " + infoWPNo + " : " + e.toString());
					logToErrorFile("ERROR",entity, "Error while parsing elapsed time " + ActionTime+ " for work process " + infoWPNo + " : " + e.toString());
					actiondbl=0;
					ActionTime = "Not Available";
				}
			}
			
			//actiondbl holds the elapsed time in minutes
			printOut("DEEP_DEBUG: Got elapsed time " + actiondbl + " minutes ( " + (actiondbl * 60.0) + " seconds) for info " + infoWPNo);

			// The lookup uses the abbreviation, so types without an entry in cutoffTbl are never
			// flagged as long running. Example: a DIA process with 15 minutes against the default
			// cutoff of 10 is flagged.
			Double maxTypeTime=(Double)cutoffTbl.get(wpType);
			if((maxTypeTime != null) && (actiondbl >= maxTypeTime.doubleValue())){
				longrunningFlag=1;
				printOut("DEEP_DEBUG: Got long running process " + infoWPNo + " with elapsed minutes " + actiondbl);
				Double prevLongRunningCount = (Double)measureList.get(LONGRUN_COUNT);
				measureList.set(LONGRUN_COUNT, new Double(prevLongRunningCount.doubleValue() + 1));
			}

			action = table.getString("WP_ACTION");
			action = action.trim();

			status=table.getString("WP_STATUS");
			
			status=status.trim();

        	if(status==null){
                status="UNKNOWN";
			}

			status=status.trim().toUpperCase();
			
			istatus=table.getString("WP_ISTATUS");
			
			istatus=istatus.trim();
			if(istatus==null){
			                 istatus="UNKNOWN CODE";
			}

			String waitingStr = table.getString("WP_WAITING");
			waitingStr = waitingStr.trim();
			if((waitingStr == null) || (waitingStr.length() == 0)){
				waitingStr = "Not Available";
			}

			// Each row that gets this far adds to TOTAL_COUNT, whatever its status.
			total=Double.parseDouble(measureList.get(TOTAL_COUNT).toString())+ 1;
			measureList.set(TOTAL_COUNT, new Double(total));
			// The status text or the WP_ISTATUS code picks a single bucket. Matching stops at the
			// first hit, checked in this order: running (4), waiting (2), stopped (16), on hold
			// (8).
			if(status.equalsIgnoreCase("RUNNING") || istatus.equals("4")){
				runningFlag = 1;
				running_cumulative = Double.parseDouble(measureList.get(RUN_COUNT).toString()) + 1;
				measureList.set(RUN_COUNT, new Double(running_cumulative));
			}
			else if (status.equalsIgnoreCase("WAITING") || istatus.equals("2")){
				waitingdbl=Double.parseDouble(measureList.get(WAIT_COUNT).toString())+ 1;
				measureList.set(WAIT_COUNT,new Double(waitingdbl));

			}
			else if (status.equalsIgnoreCase("STOPPED") || istatus.equals("16")){
				stoppedFlag = 1;
				procsstoptime=Double.parseDouble(measureList.get(STOP_COUNT).toString())+ 1;
				measureList.set(STOP_COUNT,new Double(procsstoptime));
			}
			else if (status.equalsIgnoreCase("ON HOLD") || istatus.equals("8")){
				holdFlag = 1;
				holdTime = Double.parseDouble(measureList.get(HOLD_COUNT).toString())+ 1;
				measureList.set(HOLD_COUNT,new Double(holdTime));

				//Work processes on hold in PRIV mode are counted as privilege mode
				if((waitingStr != null) && (waitingStr.trim().equalsIgnoreCase("PRIV"))){
									
					// Only on-hold processes whose WP_WAITING value is "PRIV" count toward
					// PRIV_COUNT. They stay in HOLD_COUNT as well.
					double privCount = Double.parseDouble(measureList.get(PRIV_COUNT).toString()) + 1;
					
					measureList.set(PRIV_COUNT, new Double(privCount));
					privmodeFlag = 1;
				}
			}

			if((action == null) || (action.trim().length() == 0)){
				action =  "Not Available";
			}

			new com.eg.EgDbInfo("");
			printOut("Pre DD : cpu Busy = "+ cpuBusy +", dumpsMeasure = "+ dumpsdbl);
			// Fields are PID, CPU busy, dumps, user, program, action, table and elapsed minutes,
			// joined with fieldSep. This line is parsed back into typed values for the sorted CPU
			// and dump tables.
			ddLine =  wpPID + fieldSep+new Double(com.eg.EgDbInfo.formatValue(cpuBusy))+fieldSep 
												 + new Double(dumpsdbl)+ fieldSep+
												 username + fieldSep + program + fieldSep + action + fieldSep + tableName + fieldSep + actiondbl; 

			// Same fields as ddLine, with the CPU value trimmed and a trailing "-" column. This
			// string goes as-is into the on-hold, stopped, running, priv-mode and long-running
			// tables.
			ddLineFull =  wpPID + fieldSep + com.eg.EgDbInfo.formatValue(cpuBusy).trim() + fieldSep 
												 + dumpsdbl + fieldSep 
												 + username + fieldSep + program + fieldSep + action + fieldSep + tableName + fieldSep + actiondbl 
												 + fieldSep + "-";

		printOut("Converted DD Line :"+ddLine);
		// Produces [PID, Double CPU, Double dumps, remaining strings], so the numeric columns can
		// be compared when sorting.
		ArrayList al=ddLineToArrayList(ddLine);

		// A process can land in several tables at once, such as running plus CPU plus long
		// running.
		if(holdFlag!=0)
			{
				ArrayList onholdArrayList = (ArrayList)onHoldDDHashtable.get(infoName);					
				if(onholdArrayList==null){
					onholdArrayList = new ArrayList();
					onHoldDDHashtable.put(infoName,onholdArrayList );
				}
				onholdArrayList.add(ddLineFull);
			}
			if(stoppedFlag!=0)
			{
				ArrayList stoppedArrayList = (ArrayList)stoppedDDHashtable.get(infoName);					
				if(stoppedArrayList==null){
					stoppedArrayList = new ArrayList();
					stoppedDDHashtable.put(infoName,stoppedArrayList );
				}
				stoppedArrayList.add(ddLineFull); 
			}
			if(runningFlag!=0)
				{
				ArrayList runningArrayList = (ArrayList)runningDDHashtable.get(infoName);					
				if(runningArrayList==null){
					runningArrayList = new ArrayList();
					runningDDHashtable.put(infoName,runningArrayList );
				}
				runningArrayList.add(ddLineFull);
			}
			if(dumpsFlag!=0) {
				ArrayList totalDumpsArrayList = (ArrayList)totalDumpsDDHashtable.get(infoName);					
				if(totalDumpsArrayList==null){
					totalDumpsArrayList = new ArrayList();
					totalDumpsDDHashtable.put(infoName,totalDumpsArrayList );
				}
				ArrayList al2 = new ArrayList(al);
				al2.add(status);
				// Each entry is a copy of the parsed line with the status added. It is inserted
				// using column 2, the dumps value.
				addToSortedList(totalDumpsArrayList, 2, al2,1000); //2 for Dumps
			}
			if(cpuFlag!=0) {
			 ArrayList cpuDDHashtableArrayList = (ArrayList)cpuDDHashtable.get(infoName);					
			 if(cpuDDHashtableArrayList==null)
			  {
				  cpuDDHashtableArrayList = new ArrayList();
				  cpuDDHashtable.put(infoName,cpuDDHashtableArrayList );
			  }
			 ArrayList al3 = new ArrayList(al);
				al3.add(status);
			 // Column 1, the CPU busy value, is passed here, as the trailing comment says.
			 addToSortedList(cpuDDHashtableArrayList, 1, al3,1000);  //1 for CPUs
		   }
			
			if(privmodeFlag!=0) {
				printOut("Entered priv mode Flag true for DD Hashtable ");
				ArrayList privmodeDDHashtableArrayList = (ArrayList)privmodeDDHashtable.get(infoName);					
								if(privmodeDDHashtableArrayList ==null)
								{
									privmodeDDHashtableArrayList  = new ArrayList();
											privmodeDDHashtable.put(infoName,privmodeDDHashtableArrayList );
								}
								privmodeDDHashtableArrayList.add(ddLineFull);
			 }

			if(longrunningFlag!=0){
				
				System.out.println("Entered long running Flag true for DD Hashtable ");
				ArrayList longRunningDDHashtableArrayList = (ArrayList)longRunningDDHashtable.get(infoName);					
							if(longRunningDDHashtableArrayList ==null)
							{
								longRunningDDHashtableArrayList  = new ArrayList();
								longRunningDDHashtable.put(infoName,longRunningDDHashtableArrayList );
							}
							longRunningDDHashtableArrayList.add(ddLineFull);
							
			}

			//add all static counters to measure list
			total=Double.parseDouble(measureList.get(TOTAL_COUNT).toString());

			// The percentages are recomputed from the running counts after every row, so the
			// values left after the last row cover the whole type. Example: 2 waiting out of 8
			// total gives 25.0.
			waitingdbl=Double.parseDouble(measureList.get(WAIT_COUNT).toString());
			if(total>0) {waitingdbl = waitingdbl / total*100.0;}
			else waitingdbl=0;
			
			measureList.set(WAIT_PERCENT, new Double(waitingdbl));


			privPercent=Double.parseDouble(measureList.get(PRIV_COUNT).toString());
			if(total>0) {privPercent = privPercent / total*100.0;} else {privPercent=0;}
			measureList.set(PRIV_PERCENT, new Double(privPercent));


			holdTotal=Double.parseDouble(measureList.get(HOLD_COUNT).toString());
			if(total>0) {holdTotal = 
								holdTotal / total*100.0;} else {holdTotal=0;}
			measureList.set(HOLD_PERCENT, new Double(holdTotal));
			measureList.set(CPU_PERCENT, new Double(cpuTotal));
			// Without new dumps in this row, DUMPS_COUNT keeps whatever earlier rows added.
			if(dumpsFlag!=0) measureList.set(DUMPS_COUNT, new Double(dns_index_total));

		}
		
		printOut("Previous Dump values : " +prevDumpValues);
		printOut("Previous CPU values : " +  prevCpuValues);

			 printOut("onHoldDDHashtable :"+onHoldDDHashtable);
		   printOut("stoppedDDHashtable  :"+stoppedDDHashtable);
		   printOut("totalDumpsDDHashtable   :"+totalDumpsDDHashtable);
		   printOut("cpuDDHashtable  :"+cpuDDHashtable);
		   printOut("longRunningDDHashtable  :"+longRunningDDHashtable);
		   
				printOut("End of collect work process measures only : jco2MeasureHashtable = " + jco2MeasureHashtable);
		//Access hashtable using getMeasureHashtable()
		releaseClient(connection);
		return true;
		
    }
    
    /**
     * Calls TH_REQUEST_QUEUE and writes the current queue length into WAIT_REQ and the fill
     * percentage into QUEUE for each type named in its output. It returns false on a connection or
     * call failure, leaving the lists from collectMeasures as they are.
     */
    private boolean addQueueMeasures(){
		JCO.Client connection = null;
		try{
			//gets a connection to the R/3 system
        	connection = getConnection();
		}
		catch (Exception e){
 		  printOut("ERROR : Exception while getting connection from pool " + thisServer+ " : " +e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer ,"Exception while getting connection from pool "+ thisServer+ " : " +e.toString());
			releaseClient(connection);
			return false;
		}

		JCO.Function function = createFunction("TH_REQUEST_QUEUE");

		if(function == null){
			releaseClient(connection);
			return false;
		}
	
			long t1 = System.currentTimeMillis();
		try{
			executeFunction(function,connection,false);
		}
		catch(Exception e){
           printOut("Error : Exception while executing TH_REQUEST_QUEUE : " +e.toString());
			logToErrorFile("ERROR",  entity + " : " + thisServer ,"Exception while executing TH_REQUEST_QUEUE : " +e.toString());
			e.printStackTrace();
		   releaseClient(connection);
		   return false;
		}
			

		long timeneeded = System.currentTimeMillis() - t1;
			
			printOut("DEBUG : TH_REQUEST_QUEUE successfully executed in " + timeneeded + " ms." );
			
			String line=null;
			String infoType = "";
			String info		= "";
			double measureDbl=0;
			int tokensFound=0;

			// Each REQUEST_QUEUES row is one line of text in column THLINE, read as
			// whitespace-separated tokens.
			JCO.Table table  =  function.getTableParameterList().getTable("REQUEST_QUEUES");

			double waitQ=0, measMax=0;
			
			ArrayList measureList = null;

			
			int tabRowCnt = table.getNumRows();
			int i;
			
			for(i = 0; i< tabRowCnt; i++){
				
				waitQ=0;
				measMax=0;
				infoType = "";
				info		= "";

	            table.setRow(i);

				line=table.getString("THLINE");
				if(line == null || line.trim().length() == 0){
					printOut("TH_REQUEST_INFO output line is null or empty") ;
					continue;
				}

				StringTokenizer st1=new StringTokenizer(line);
				
				tokensFound=st1.countTokens();
				// Only the first four tokens are used, but lines with fewer than six tokens are
				// rejected.
				if(tokensFound < 6 ){
					printOut("Error : Insufficient output tokens < 6 for work process queue ouput  : line is " + line);
					logToErrorFile("ERROR:AsAbapWorkTest", "Insufficient output tokens < 6 for work process queue ouput " , "line is " + line);
                    continue;
                }

				infoType = st1.nextToken();
				
				if((infoType == null) || (infoType.trim().length() == 0)){
				

					printOut("Error : Info is null or empty");
					continue;

				}
				infoType=infoType.trim();
				// The queue output uses "BTC" for background, so it is renamed to match the WP_TYP
				// key "BGD".
				if(infoType.equalsIgnoreCase("BTC")){
					infoType="BGD";
				}
				info =(String)WPTypExpansionTbl.get(infoType);
				if(info==null){
					printOut("Error : Request queue method : could not find mapped info for work process type info : " + infoType);
					info = infoType;
				}
			
				printOut("queue measures : info is " + info);

				if(!jco2MeasureHashtable.containsKey(info)){
					 printOut("Note : Possible non-Central Instance : Request Queue Measures does not match with work process summary measures for info " + 
					 infoType + " for request info " + line) ;
				
				}

				// A type missing from the TH_WPINFO results gets a fresh list of -5 values, so
				// only its queue slots hold real values.
				ArrayList tempList=(ArrayList)jco2MeasureHashtable.get(info);
				if(tempList==null || tempList.size() != measureCount){
					tempList=new ArrayList();
					for(int j = 0; j < measureCount;j++){
						tempList.add(new Double("-5")); //NOT_APPLICABLE double

					}
					jco2MeasureHashtable.put(info,tempList);
				}
				else if(tempList == NAMeasList){
					tempList = new ArrayList(tempList);
					jco2MeasureHashtable.put(info,tempList);
				}

				
				measureList = tempList;

				// Token 2 is the current queue length. A value that does not parse becomes -5.
				String reqqueue = st1.nextToken(); //Get length of current queue
				
				if(reqqueue == null || reqqueue.trim().length() == 0) waitQ=0;
				else{
					
					try{
						waitQ=Double.parseDouble(reqqueue);
					}
					catch(Exception e){
						logToErrorFile("ERROR:AsAbapWorkTest", "Exception while parsing request queue measures " + reqqueue, "Exceoption message :" + e.toString());
		  					printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measures " + reqqueue);
		     			 e.printStackTrace();	
                         waitQ= -5;
					}
				}

				// Token 3 is skipped. Token 4 is the maximum queue size and becomes the divisor.
				reqqueue = st1.nextToken(); //Jump the initial maximum request allowed

				reqqueue = st1.nextToken(); //Get the maximum number of requests allowed
				if(reqqueue == null || reqqueue.trim().length() == 0) measMax = 0;
				else{
					try{
						measMax=Double.parseDouble(reqqueue);
					}
					catch(Exception e){
						logToErrorFile("ERROR:AsAbapWorkTest", "Exception while parsing request queue measure maximum request length " + reqqueue, "Exceoption message :" + e.toString());
		  					printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measure maximum Request length " + reqqueue);
		     			 e.printStackTrace();	
                         measMax= 0;
					}
				}

				measureDbl=-5;

				// The percentage is computed only when the maximum is positive, otherwise it stays
				// -5. Example: 5 waiting with a maximum of 2000 gives 0.25.
				if(measMax > 0){
					printOut("For work process queue " + info + ", Request queue length is " + waitQ + " and Maximum number of requests allowed queue size is " + measMax );
					measureDbl = (waitQ/measMax) * 100;
				}
				
				measureList.set(WAIT_REQ, new Double(waitQ));
				measureList.set(QUEUE, new Double(measureDbl));
				
				
			}
			
			
			
			printOut("End of 'append work process queue measures' : jco2MeasureHashtable = " + jco2MeasureHashtable);
			
			releaseClient(connection);
			return true;
	}
    /**
     * Rebuilds the measure table from scratch on each call. The params argument is not read.
     */
    public void computeMeasures(Hashtable params) {
		
	jco2MeasureHashtable = new Hashtable(); //re-initialised
	
	try{
	
		// A failed collect fills all seven standard types with NAMeasList, yet the queue step
		// still runs. A failed queue step resets every type to NAMeasList, dropping what collect
		// had gathered.
		if(!collectMeasures()){
			printOut("CollectMeasures() failed. Resetting measures");
			populateNAMeasureHashtable();
	}
		
		//params is not used
				
		if(!addQueueMeasures()){
			printOut("addQueueMeasures() failed. Resetting measures");
			populateNAMeasureHashtable();
		}

		for(Enumeration keys = jco2MeasureHashtable.keys(); keys.hasMoreElements() ;){
			info = (String) keys.nextElement();
			// Types whose TOTAL_COUNT is exactly 0, such as a standard type with no rows in
			// WPLIST, are switched to the shared WPNAMeasList. Lists filled with -1 or -5 do not
			// match this test.
			ArrayList measurelist = (ArrayList) jco2MeasureHashtable.get(info);
			//No work process of this type : total count 0, other measures not applicable
			if(((Double) measurelist.get(TOTAL_COUNT)).doubleValue() == 0.0){
				printOut("Debug : Setting 0 meas for unavailable work process info " + info );
				jco2MeasureHashtable.put(info,WPNAMeasList);
			}
		}
		
		
		printOut("jco2MeasureHashtable is " + jco2MeasureHashtable);
		
	} 
	catch(Exception e){
			printOut("ERROR : Exception in AsAbapWorkJco2est : " +e.toString());
			logToErrorFile("ERROR:","Exception in AsAbapWorkJco2est :", e.toString());
			e.printStackTrace();
			// Any unexpected exception leaves all seven standard types as not available, though
			// keys added earlier in the call remain.
			populateNAMeasureHashtable();
				
	}
    }

	/**
	 * All seven keys point to the same static list. Code that writes into a list must copy it
	 * first, as addQueueMeasures does.
	 */
	protected void populateNAMeasureHashtable(){
		 jco2MeasureHashtable.put("Background",NAMeasList);
			jco2MeasureHashtable.put("Dialog",NAMeasList);
			jco2MeasureHashtable.put("Enqueue",NAMeasList);
			jco2MeasureHashtable.put("Spool",NAMeasList);
			jco2MeasureHashtable.put("Update 2",NAMeasList);
			jco2MeasureHashtable.put("Update",NAMeasList);
			jco2MeasureHashtable.put("Dispatcher",NAMeasList);
	}
	/**
	 * Returns the live table, not a copy. It is replaced on the next computeMeasures call.
	 */
	protected Hashtable getMeasureHashtable(){
		return jco2MeasureHashtable;  
	}

    public static void main(String[] args) {
		
		// The argument after "-password" is decrypted in place before the constructor reads args.
		// The argument after the flag must exist.
		for(int i=0;i<args.length;i++){
		if(args[i].equalsIgnoreCase("-password")){
			args[i+1] = EgCrypt.decrypt(args[i+1]);
			break;
		}
		}
		AsAbapWorkJco2Test at;
		at=new AsAbapWorkJco2Test(args);
		// Runs two cycles 5 seconds apart. The second cycle has stored CPU baselines, so it can
		// report non-zero CPU busy values.
		for( int i =0; i < 2; i++){
			
		at.computeMeasures(null);
			
				try{
				Thread.sleep(5000);
				} catch(InterruptedException ie1){ie1.printStackTrace();}
			
			}
			
    }
			
	/**
	 * Points all DD tables and the measure table at new empty hashtables. prevCpuValues,
	 * prevDumpValues and cutoffTbl are kept, so the deltas continue across a reset.
	 */
	public void freeTest(){

			
			 onHoldDDHashtable = new Hashtable();
			 runningDDHashtable = new Hashtable();   
			  longRunningDDHashtable = new Hashtable();
			 stoppedDDHashtable = new Hashtable();
			 totalDumpsDDHashtable = new Hashtable(); 
			 cpuDDHashtable = new Hashtable();
			 privmodeDDHashtable = new Hashtable();
	
		jco2MeasureHashtable = new Hashtable();
	}
	
	
	 /**
	  * Converts a CPU time written as "M:SS" into minutes: for example "2:30" gives 150 seconds,
	  * which is returned as 2.5. The inputs "0" and "0:00" return 0 straight away. When there is
	  * no colon, when the colon is the first character, when a part is not a number, or when the
	  * total is not above 0 minutes, the result is NaDbl.
	  */
	 public double getMinsFromCPUDuration(String sTime) {
		if(sTime.equalsIgnoreCase("0:00")){
			return 0;
		}
		if(sTime.equalsIgnoreCase("0")){
			return 0;
		}
		String hrsStr = null;
		long hrs = 0, mins = -1;
		int index  = -1;

        index = sTime.indexOf(":");
        
        // With index 0, a leading colon, the code takes the same error path as a missing colon.
        if(index > 0){
            hrsStr = sTime.substring(0,index);
            try{
                hrs = Long.parseLong(hrsStr);
					hrs *= 60;

				String minStr = sTime.substring(index + 1);
				mins = 0;

				try{
					// A separate catch for the part after the colon leaves mins at -1. A bad first
					// part is caught by the outer handler instead.
					mins = hrs + Long.parseLong(minStr);
				}
				catch(NumberFormatException nfe1){
					printOut("Error while parsing cpu duration "+sTime+" : " +nfe1.toString());
					logToErrorFile("ERROR",entity,"Error while parsing cpu duration "+sTime+" : " +nfe1.toString());
				mins = -1;
				}
				
            }catch(NumberFormatException nfe){
				printOut("Error while parsing cpu duration "+sTime+" : " +nfe.toString());
				logToErrorFile("ERROR",entity,"Error while parsing cpu duration "+sTime+" : " +nfe.toString());
				mins = -1;
            }
            
            
        }else{
			printOut("Error : No colon found while parsing cpu duration " + sTime);
			logToErrorFile("ERROR",entity,"Error : No colon found while parsing cpu duration " + sTime);
				mins = -1;
        }
        	
		 double cpudbl=0;
		// A total of 0 from input such as "0:0" also gives NaDbl, because only positive totals
		// count. Only the exact strings "0" and "0:00" return 0.
		if(mins >0) 
			cpudbl=mins/60.0;
		else cpudbl=NaDbl;
        printOut("cpudbl  :"+cpudbl);
		return cpudbl;
    }

 

	/**
	 * Parses ddLine: token 1 stays a String, tokens 2 and 3 become Doubles, and the rest are added
	 * as Strings.
	 */
	private ArrayList ddLineToArrayList(String line){
		ArrayList i = new ArrayList(); 
		// StringTokenizer treats each character of fieldSep as a delimiter and skips empty tokens,
		// so the number of fields can vary with the content.
		StringTokenizer st = new StringTokenizer(line,fieldSep);
		String s  = st.nextToken();

		i.add(s);
		// Tokens 2 and 3 must be numeric text. Both come from Double values in ddLine, so
		// parseDouble can read them back.
		double d = Double.parseDouble(st.nextToken());
		Double dbl = new Double(d);
		i.add(dbl);
	
		d = Double.parseDouble(st.nextToken());
		dbl = new Double(d);
		i.add(dbl);

		while(st.hasMoreTokens()){
			s  = st.nextToken(); 
			i.add(s);
		}

		return i;
	}

}
