/*
 * Measures tRFC call traffic on an ABAP system by reading the sent-call table ARFCSSTATE and the
 * received-call table ARFCRSTATE for the rows stamped since the previous run. Each row is counted
 * by its ARFCSTATE value into eight measures, which are handed to addNewMeasure. For CPICERR and
 * SYSFAIL rows, other-state rows (when enabled), and calls stuck too long, a separator-delimited
 * detail (DD) line is built and stored in a public table keyed by measure name. A companion DD
 * class reads those tables later, and freeTest renews them between runs.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Per-instance state (the time window, the DD tables and the parsed parameters) persists across
 * computeMeasures calls until freeTest clears the DD tables.
 */
public class AsAbapTrfcTest extends  AsAbapTblBase
{ 
	/**
	 * Each of these tables maps a measure name ("Sent calls" or "Received calls") to an ArrayList
	 * of DD line strings, filled by addTblMeasures or collectlongWaitingCalls.
	 */
	public  Hashtable CPICERRDDTbl 		= new Hashtable(); 	
	public  Hashtable SYSFAILDDTbl 		= new Hashtable(); 	
	public  Hashtable OTHERDDTbl  		= new Hashtable(); 
	public  Hashtable longWaitCallsTbl 	= new Hashtable();
	
	// column positions in a table data row, in the order of fieldNamesList
	public final static int ARFCPID = 0;
	public final static int ARFCDEST = 1;
	public final static int ARFCSTATE = 2;
	public final static int ARFCFNAM = 3;
	public final static int ARFCRETURN = 4;
	public final static int ARFCUZEIT = 5;
	public final static int ARFCDATUM = 6;
	public final static int ARFCUSER = 7;
	public final static int ARFCRETRYS = 8;
	public final static int ARFCTCODE = 9;
	public final static int ARFCRHOST = 10;
	public final static int ARFCMSG = 11;
	public final static int ARFCRESERV = 12;
	public final static int ARFCIPID = 13;
	public final static int ARFCTIME = 14;
	public final static int ARFCTIDCNT = 15;
	public final static int ARFCLUWCNT = 16;
	
	private int longWaitingCallsCutoff =0;  // calls in a stuck state older than this many hours count as long waiting
	private final static int DEFAULT_LONG_WAITING_CUT_OFF_HRS = 1;  // 1 hr
	/**
	 * Eight placeholder values, one per measure, added instead of real counts when no time window
	 * can be obtained; its size also sets the measure count.
	 */
	public final static ArrayList errMeasList = new ArrayList();
	private final static Double NaDbl = new Double(-5) ;	
	static	
	{		
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
		errMeasList.add(NaDbl);
	}
	/**
	 * Shared by all instances and filled lazily on first construction; the empty string means "not
	 * yet read".
	 */
	private static String fieldSep = new String("") ;
	private static String sync0 = new String("x");
	
	String startDate = null;
	String startTime = null;
	HashSet stuckStatesSet = new HashSet();
	boolean needOtherDD = false;

	public AsAbapTrfcTest(String []cmdLineArgs) 
	{  
		super(cmdLineArgs);
		// The count must stay equal to the eight values built in addTblMeasures, in the same
		// order.
		setMeasureCount(errMeasList.size());
		
		// read the longWaiting cut off or set default if not found
		String longWaitCutOffParamVal = getValueForParam("longWaitingCutoff(Hrs)");
		if(longWaitCutOffParamVal != null)
		{
			try
			{
				// A non-numeric value such as "two" throws and falls back to the one-hour default.
				longWaitingCallsCutoff = Integer.parseInt(longWaitCutOffParamVal);
			}
			catch(Exception ex)
			{
				longWaitingCallsCutoff = DEFAULT_LONG_WAITING_CUT_OFF_HRS;
			}
		}
		else
			longWaitingCallsCutoff = DEFAULT_LONG_WAITING_CUT_OFF_HRS; 

		String needOtherDDParam = getValueForParam("needDDForOtherStates");
		// Any casing of "yes" turns on DD lines for unrecognised states; any other value or a
		// missing parameter leaves it off.
		if((needOtherDDParam != null) && (needOtherDDParam.equalsIgnoreCase("yes")))
			needOtherDD = true;
		
		
		//read the value of "Stuck States" param
		String stuckStatesParamLst = getValueForParam("StuckStates");
		if(stuckStatesParamLst != null)
		{
			String items = null;
			printOut("Stuck states parameter : " + stuckStatesParamLst);
			//parse the string with delimiter | 
			StringTokenizer stkz = new StringTokenizer(stuckStatesParamLst, "|");
			while(stkz.hasMoreTokens())
			{
				items = stkz.nextToken();
				// Upper-cased so they match ARFCSTATE values in the IN clause; for example
				// "cpicerr|Sysfail" becomes {CPICERR, SYSFAIL}, and a repeated state collapses to
				// one entry.
				stuckStatesSet.add(items.toUpperCase());
			}
		}
		printOut("(Parsed) stuck states list : " + stuckStatesSet.toString());
		// Double-checked on the static lock object so that only one thread reads the separator
		// while later instances skip the lock.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1(); 
			}
		}
	}

	
	public final static ArrayList fieldNamesList;
	static
	{
		fieldNamesList = new ArrayList();
		fieldNamesList.add("ARFCPID"); // 0
		fieldNamesList.add("ARFCDEST");
		fieldNamesList.add("ARFCSTATE");
		fieldNamesList.add("ARFCFNAM");
		fieldNamesList.add("ARFCRETURN");  // 4
		fieldNamesList.add("ARFCUZEIT");
		fieldNamesList.add("ARFCDATUM");
		fieldNamesList.add("ARFCUSER");
		fieldNamesList.add("ARFCRETRYS");
		fieldNamesList.add("ARFCTCODE");  // 9
		fieldNamesList.add("ARFCRHOST");
		fieldNamesList.add("ARFCMSG");
		fieldNamesList.add("ARFCRESERV");
		fieldNamesList.add("ARFCIPID");
		fieldNamesList.add("ARFCTIME");  // 14
		fieldNamesList.add("ARFCTIDCNT");
		fieldNamesList.add("ARFCLUWCNT");
	}

	/*
	 * comma separated list of the field names to read
	 */
	private String getFldCSV()
	{
		StringBuffer sbuf = new StringBuffer();
		int i;
		// Appends the first size-1 names each followed by a comma, then the last name alone,
		// giving "ARFCPID,ARFCDEST,...,ARFCLUWCNT" with no trailing comma.
		for(i = 0; i < fieldNamesList.size() - 1; i++)
			sbuf.append((String) fieldNamesList.get(i)).append(",");
		sbuf.append((String) fieldNamesList.get(i));
		printOut("DEEP DEBUG : fields CSV is " + sbuf.toString());
		return sbuf.toString();
	}
	
	/*
	 * reads the rows of the table written since the last run, counts them by call state
	 * and adds the counts as measures for measureName
	 */
	void addTblMeasures(String tblName,String measureName,boolean addMeasure)
	{
		int recordedCount = 0;
		int executedCount = 0;
		int cpicErrCount = 0;
		int sysFailCount = 0;
		int mailedCount = 0;
		int readCount = 0;
		int otherCount = 0;
		int longWaitingCallsCount = 0;
		// Only on the first call is the window start taken from the base class (elements 2 and 3);
		// later calls reuse the end of the previous window, one pair shared by both tables on this
		// instance.
		if(startDate == null && startTime == null)
		{					
			ArrayList endAndStartTmstmp = getEndAndStartTimestamps();
			if(endAndStartTmstmp == null)	
			{
				// Without timestamps, the placeholder list is still added in normal mode so the
				// measures are reported as unavailable.
				if(addMeasure == true)//added to support debug mode
					addNewMeasure(measureName,errMeasList);
				return ;
			}
			startDate = (String)endAndStartTmstmp.get(2);
			startTime = (String)endAndStartTmstmp.get(3);
		}		
		
		ArrayList currentTimeArrayList = getSystemTimestamp();
		// Here nothing is added at all, unlike the missing start timestamp case above.
		if(currentTimeArrayList == null)
		{
			printOut("currentTimeArrayList  is null ,test returned ");
			logToErrorFile("ERROR  :",reportingName + " : "+ entity," currentTimeArrayList  is null ,test returned ");
			return ;
		}
		String currentDate = (String)currentTimeArrayList.get(0);
		String currentTime = (String)currentTimeArrayList.get(1);	
		// rows between the last start date/time and the current system date/time
		// (each where line stays within the 72 characters of an RFC_READ_TABLE option line)
		String whereClauseFrom = "( ARFCDATUM > '" + startDate + "' OR ( ARFCDATUM = '" + startDate + "' AND " ;
		String whereClauseFromTime = "ARFCUZEIT > '" + startTime + "' ) ) " ;
		String whereClauseTo = " AND ( ARFCDATUM < '" + currentDate + "' OR ( ARFCDATUM = '" + currentDate + "' AND " ;
		String whereClauseToTime = "ARFCUZEIT < '" + currentTime + "' ) )" ;
		// the current date and time become the start of the next run
		startDate = currentDate;	startTime = currentTime; 
		// The four pieces are sent as separate option lines and are read together as one
		// condition.
		ArrayList whereClauses = new ArrayList();whereClauses.add(whereClauseFrom); whereClauses.add(whereClauseFromTime); whereClauses.add(whereClauseTo); whereClauses.add(whereClauseToTime);
		printOut("DEBUG : Whereclause is "+whereClauses.toString());
		ArrayList fullTable = getTblData(tblName,getFldCSV(),whereClauses);
		printOut("DEBUG : Got "+fullTable.size()+" rows of table data");
		String fldValue = null;
		String ddLine = null;
		
		//go through all records, classifying them by call state
		for(int i = 0 ; i < fullTable.size() ; i ++)
		{
			ddLine = null;
			printOut("Processing row "+(i+1));
			ArrayList currentCall = (ArrayList) fullTable.get(i);
			// The state column drives the classification; the comparisons ignore case, and
			// anything unmatched lands in the other branch.
			fldValue = (String)currentCall.get(ARFCSTATE);
			// the DD line is built once per row and reused by the state branches below
			ddLine = getDDLine(currentCall,ddLine,"-");
			if(fldValue.equalsIgnoreCase("RECORDED"))
			{
				recordedCount++;
			}
			else if(fldValue.equalsIgnoreCase("EXECUTED"))
			{
				executedCount++;
			}
			else if(fldValue.equalsIgnoreCase("CPICERR"))
			{
				cpicErrCount++;
				// DD lines are kept per measure name
				ArrayList partialList = null;
				partialList = (ArrayList)CPICERRDDTbl.get(measureName);
				if(partialList == null)
				{
					partialList = new ArrayList();
					CPICERRDDTbl.put(measureName, partialList);				
				}
				ddLine = getDDLine(currentCall,ddLine,"-");
				partialList.add(ddLine);
				
			}
			else if(fldValue.equalsIgnoreCase("SYSFAIL"))
			{
				sysFailCount++;
				// ditto here
				ArrayList partialList = null;
				partialList = (ArrayList)SYSFAILDDTbl.get(measureName);
				if(partialList == null)
				{
					partialList = new ArrayList();
					SYSFAILDDTbl.put(measureName, partialList);				
				}
				ddLine = getDDLine(currentCall,ddLine,"-");
				partialList.add(ddLine);
			}
			else if(fldValue.equalsIgnoreCase("MAILED"))
			{
				mailedCount++;
			}
			else if(fldValue.equalsIgnoreCase("READ"))
			{
				readCount++;
			}
			else   // any other state 
			{
				otherCount++;
				// DD of the other states only when asked for
				if(needOtherDD)
				{
				
					ArrayList partialList = null;
					partialList = (ArrayList)OTHERDDTbl.get(measureName);			//ditto 
					if(partialList == null)
					{
						partialList = new ArrayList();
						OTHERDDTbl.put(measureName, partialList);				
					}
					ddLine = getDDLine(currentCall,ddLine,"-");
					partialList.add(ddLine);
				}
			}
		}
		// collectlongWaitingCalls needs at least one stuck state to build its IN clause, so with
		// none configured the measure is reported as -5.
		if(stuckStatesSet.size() > 0)
			longWaitingCallsCount =  collectlongWaitingCalls(tblName, measureName, longWaitingCallsCutoff);
		else
			longWaitingCallsCount =  ((int)NaDbl.doubleValue());
		printOut("Adding measures : ");	
		// The order here must match errMeasList and the measure definitions: recorded, executed,
		// CPICERR, SYSFAIL, mailed, read, other, long waiting.
		ArrayList finalArrayList = new ArrayList();		 
		finalArrayList.add( new Double(recordedCount));    				printOut("Num calls recorded = "+recordedCount);
		finalArrayList.add( new Double(executedCount));     				printOut("Num calls executed = "+executedCount);
		finalArrayList.add( new Double(cpicErrCount));    				printOut("Num calls w/CPICERR = "+cpicErrCount);
		finalArrayList.add( new Double(sysFailCount));					printOut("Num calls w/SYSFAIL = "+sysFailCount);
		finalArrayList.add( new Double(mailedCount));					printOut("Num calls MAILED = "+mailedCount);
		finalArrayList.add( new Double(readCount));						printOut("Num calls READ (executed in target) = "+readCount);
		finalArrayList.add( new Double(otherCount));    				printOut("Num calls in other states = "+otherCount);											
		finalArrayList.add( new Double(longWaitingCallsCount));   printOut("Number of longWaiting Calls = "+longWaitingCallsCount);
		
		if(addMeasure == true)
			addNewMeasure(measureName,finalArrayList); 	
	}

	/*
	 * builds the DD line for a table row, unless one is already available
	 */
	public String getDDLine(ArrayList rowData, String ddLine, String appendedDDItem)
	{
		if(ddLine != null)
			return(ddLine);
		StringBuffer sbuf = new StringBuffer();
		
		String ipid = (String) rowData.get(ARFCIPID);
		String pid = (String) rowData.get(ARFCPID);
		String time = (String) rowData.get(ARFCTIME);
		String tidCnt = (String) rowData.get(ARFCTIDCNT);
		String luwCnt = (String) rowData.get(ARFCLUWCNT);
		
		// The key concatenates the four values with no separator, for example ipid "A", pid "B",
		// time "C" and count "D" give "ABCD".
		String callInstanceKey = ipid + pid + time + tidCnt; 
		sbuf.append((String) rowData.get(ARFCRHOST));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCPID));
		String date = (String) rowData.get(ARFCDATUM);
		String uzeit = (String) rowData.get(ARFCUZEIT);
		// Date and time are joined with "_" before conversion, the same form timeStampToMillsecond
		// receives in collectlongWaitingCalls.
		String tmstampStr = convertTimeStampForEG(date+"_"+uzeit);
		sbuf.append(fieldSep).append(tmstampStr);
		// A fixed "-" fills the fourth column.
		sbuf.append(fieldSep).append("-");
		sbuf.append(fieldSep).append((String) rowData.get(ARFCDEST));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCFNAM));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCUSER));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCRETRYS));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCTCODE));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCMSG));
		sbuf.append(fieldSep).append((String) rowData.get(ARFCRESERV));	
		// The caller's extra item goes here: "-" from addTblMeasures, or the age in hours from
		// collectlongWaitingCalls.
		sbuf.append(fieldSep).append(appendedDDItem);
		sbuf.append(fieldSep).append(callInstanceKey);
		sbuf.append(fieldSep).append(luwCnt);
		return(sbuf.toString());
	}

	/**
	 * Renews all DD tables, so their lines do not add up across runs.
	 */
	public void freeTest()
	{
		//this is a bit hard coded
		CPICERRDDTbl = new Hashtable();
		SYSFAILDDTbl = new Hashtable();
		OTHERDDTbl = new Hashtable();
		longWaitCallsTbl = new Hashtable();
		
	}
	/**
	 * With testingInDeveleopmentMode false, the counts and DD lines are still computed but no
	 * measure is added.
	 */
	public void debugComputeMeasures(Hashtable params,boolean testingInDeveleopmentMode)
	{
		// trfc sent calls
		addTblMeasures("ARFCSSTATE","Sent calls",testingInDeveleopmentMode);
		// trfc received calls
		addTblMeasures("ARFCRSTATE","Received calls",testingInDeveleopmentMode);		
	}
	
	public void computeMeasures(Hashtable params)

	{
		debugComputeMeasures(params,true);

	}
	public static void main(String []cmdLineArgs)
	{
		// The argument after "-password" is replaced by its decrypted form before the test is
		// constructed.
		for (int i = 0;i < cmdLineArgs.length ; i++) 
		{
			if(cmdLineArgs[i].equalsIgnoreCase("-password") == true)
			{
				cmdLineArgs[i+1] = EgCrypt.decrypt(cmdLineArgs[i+1]);
				break;
			}
		}
		AsAbapTrfcTest localTest = new AsAbapTrfcTest(cmdLineArgs);
		int i =0;
		// Runs four rounds (i goes 0 to 3) ten seconds apart; freeTest is not called, so DD lines
		// pile up across rounds.
		while(i++ < 4)
		{
			localTest.debugComputeMeasures(new Hashtable(),false);
			try{
				Thread.sleep(10000);
			}catch(InterruptedException exp){exp.printStackTrace();}			
		}
	}

	/*
	 * counts the calls of the table that are in one of the stuck states and older than
	 * longWaitingCallsCutoff hours, and keeps their DD lines under measureName
	 */
	public int collectlongWaitingCalls(String tblName, String measureName, long longWaitingHrs)
	{
		int collectlongWaitingCalls = 0;
		// Only a null result matters here; when it is null the count is unavailable and -5 is
		// returned.
		ArrayList endAndStartTmstmps = getEndAndStartTimestamps(longWaitingHrs);
		if(endAndStartTmstmps == null)
			return ((int)NaDbl.doubleValue());
		String longWaitingCallsCutoffDate = (String)endAndStartTmstmps.get(0);
		String longWaitingCallsCutoffTime = (String)endAndStartTmstmps.get(1);
		String startDate = (String)endAndStartTmstmps.get(2);
		String startTime = (String)endAndStartTmstmps.get(3);
		
		// where clause selecting the rows in any of the stuck states
		Iterator itr = stuckStatesSet.iterator();
		String fldValue = null;
		String itrFldWhereClause = "ARFCSTATE IN (";
		String whereClause = null;
		// Needs a non-empty stuckStatesSet, which addTblMeasures checks; two states give
		// "ARFCSTATE IN ('CPICERR','SYSFAIL')", in set iteration order.
		fldValue = (String)itr.next();
		itrFldWhereClause = itrFldWhereClause + "'" + fldValue  + "'";
		while(itr.hasNext())
		{
			fldValue = (String)itr.next();
			itrFldWhereClause = itrFldWhereClause + ",'" + fldValue + "'" ;			
		}
		whereClause= itrFldWhereClause+")";
		printOut("long waiting calls query - whereClause is "+ whereClause);
		ArrayList whereClauses = new ArrayList();whereClauses.add(whereClause);
		// Unlike addTblMeasures, this query has no date bounds, so every row in a stuck state is
		// read and its age is checked below.
		ArrayList fullTable = getTblData(tblName,getFldCSV(),whereClauses);
		
		// Without the current time the count is unavailable and -5 is returned.
		ArrayList currentTimeArrayList = getSystemTimestamp();
		if(currentTimeArrayList == null)
			return ((int)NaDbl.doubleValue());
		String currentDate = (String)currentTimeArrayList.get(0);
		String currentTime = (String)currentTimeArrayList.get(1);	
		// The same date_time form is used for each row, so both sides of the difference are in
		// milliseconds.
		long systemCurTimestamp =  timeStampToMillsecond(currentDate+"_"+currentTime);  
		long amCreatedOrUpdTimestamp = 0; // default date is Jan 1 1970
		long endTimestamp = 0; // default date is Jan 1 1970
		double diffTime = 0;
		ArrayList goodEndLst = new ArrayList();
		ArrayList goodBeginLst = new ArrayList();
		String ddLine = null;
		for(int i = 0 ; i < fullTable.size() ; i ++)
		{
			ArrayList currentCall = (ArrayList) fullTable.get(i);
			
			ddLine = null;
			endTimestamp = 0;
			String dateFldValue = (String) currentCall.get(ARFCDATUM);
			String timeFldValue = (String) currentCall.get(ARFCUZEIT);
			amCreatedOrUpdTimestamp = timeStampToMillsecond(dateFldValue+"_"+timeFldValue); 
			// age of the call in hours
			long diffTimeinMillSec = systemCurTimestamp-amCreatedOrUpdTimestamp;
			// A call 9,000,000 ms old gives 9000000 / 3600000 = 2.5 hours.
			diffTime = diffTimeinMillSec/(1000.0 * 60 * 60);
			printOut("diffTime   in hours " +   diffTime);
			// The comparison is strict: with a cutoff of 1, a call exactly 1.0 hour old is not
			// counted, but 2.5 hours is, and "2.5" becomes its DD item.
			if(diffTime > longWaitingCallsCutoff)
			{
				collectlongWaitingCalls++;
				ddLine = getDDLine(currentCall, ddLine, Double.toString(diffTime));
				ArrayList partialList = (ArrayList)longWaitCallsTbl.get(measureName);		 
				if(partialList == null)
				{
					partialList = new ArrayList();
					longWaitCallsTbl.put(measureName, partialList);				
				}
				partialList.add(ddLine);  
			}
		}			
		return collectlongWaitingCalls;
	}
}
