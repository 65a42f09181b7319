/*
 * Collects counts from an ABAP system log for each monitoring category and keeps drill-down lines
 * for each kind of count. The constructor parses the custom patterns, the alert-only and
 * severity-cutoff options, and a field separator shared by all instances. Each
 * collectDataFromSyslog call loads three lookup tables on the first run only. It then runs
 * RSLG_FILEINFO_INIT and feeds its output into RSLG_READ_FILE for the window from the previous end
 * time to the system's current time. Rows are parsed by fixed offsets and each row is held until
 * the next one arrives, so continuation lines can be merged into it. computeMeasures stores the
 * seven-slot count lists for getMeasureHashtable, and freeTest empties the drill-down tables.
 */
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reads the system log of an SAP ABAP system through RSLG_FILEINFO_INIT and RSLG_READ_FILE
 * and counts the entries per category as transactions, warnings, dumps, AS problems,
 * memory problems, errors and all, keeping the drill-down lines of each kind per category.
 */
public class AsAbapSyslgJco3Test extends AsAbapTblJco3Base
{

	/**
	 * Maps "AREA_SUBID" to the list [classId, subClassId, severity, MONBEW, MONKAT] built from
	 * TSL1D, so positions 0, 2, 3 and 4 are read later as class, severity, alert rating and
	 * category key.
	 */
	private Hashtable tSL1DDataHashtable = new Hashtable();
	/**
	 * Maps the TSL4T key (the MONKAT value of a TSL1D row) to its trimmed English description,
	 * which becomes the category name used as the key of the result table.
	 */
	private Hashtable tSL4TDataHashtable = new Hashtable();
	/**
	 * Maps "AREA_SUBID" to the untrimmed English TSL1T text; it is trimmed when used and searched
	 * for custom patterns.
	 */
	private Hashtable tSL1TDataHashtable = new Hashtable();
	/**
	 * Guards the three lookup-table loads so they run only on the first collectDataFromSyslog call
	 * of this instance.
	 */
	private boolean isFirstTime = true;
	private ArrayList descArrayList = new ArrayList();
	/**
	 * Category name to its seven-slot count list from the last computeMeasures call; replaced by a
	 * new table on each call.
	 */
	protected Hashtable jCo3MeasureHashtable = new Hashtable();
	/**
	 * Each of the six drill-down tables maps a category or custom pattern name to the list of
	 * separator-joined report lines counted under that kind. addToMeasureHash fills them and
	 * freeTest replaces them.
	 */
	public  Hashtable asAbapSyslogWarningDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogTransactionsDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogDumpsDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogASProblemDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogMemoryProblemDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogErrorsDDHashtable = new Hashtable();
	/**
	 * Custom pattern name to the list of substrings that must all be found in a log line for the
	 * line to count under that name.
	 */
	Hashtable newDescHT = new Hashtable();
	/**
	 * Start of the next read window. Null on the first run, then set to the end of each previous
	 * window.
	 */
	String startDate;
	String startTime;
	String sysName;

	/**
	 * Turns a MONBEW rating code into readable text that goes into the alert-text field of each
	 * drill-down line.
	 */
	private static final Hashtable alertCategoryHashtable = new Hashtable();


	/**
	 * With the default cutoff of 0, a line is dropped from its default category only when its
	 * severity is below 0.
	 */
	private static final double DEFAULT_SEVERITY_CUT_OFF = 0;

	static{
		alertCategoryHashtable.put("GR","Green");
		alertCategoryHashtable.put("RA","Red with alert");
		alertCategoryHashtable.put("RE","Red without alert");
		alertCategoryHashtable.put("WH","white (no assessment)");
		alertCategoryHashtable.put("YA","Yellow with alert");
		alertCategoryHashtable.put("YE","Yellow without alert");
	}

	/*TSL1D table related*/
	public final static ArrayList fieldNamesList = new ArrayList();
	/**
	 * Positions within each TSL1D row returned by getTblData. They must match the order of the
	 * names added to fieldNamesList below, since that list builds the requested field list.
	 */
	public final static int AREA = 0;
	public final static int SUBID = 1;
	public final static int CLASID = 2;
	public final static int SUBCLASID = 3;
	public final static int SEVERITY = 4;
	public final static int MONBEW = 5;
	public final static int MONKAT = 6;

	/*TSL4T table related*/
	public final static ArrayList fieldNamesList1 = new ArrayList();
	/**
	 * Positions in each TSL4T row, matching the order of fieldNamesList1.
	 */
	public final static int RSLGNKKY = 0;
	public final static int RSLGSPRA = 1;
	public final static int RSLGNKVA = 2;

	/*TSL1T table related*/
	public final static ArrayList fieldNamesList2 = new ArrayList();
	/**
	 * Positions in each TSL1T row, matching the order of fieldNamesList2. AREA2 and SUBID2 avoid
	 * clashing with the TSL1D constants.
	 */
	public final static int SPRAS = 0;
	public final static int AREA2 = 1;
	public final static int SUBID2 = 2;
	public final static int TXT = 3;

	static {

		fieldNamesList.add("AREA");
		fieldNamesList.add("SUBID");
		fieldNamesList.add("CLASID");
		fieldNamesList.add("SUBCLASID");
		fieldNamesList.add("SEVERITY");
		fieldNamesList.add("MONBEW");
		fieldNamesList.add("MONKAT");

		fieldNamesList1.add("RSLGNKKY");
		fieldNamesList1.add("RSLGSPRA");
		fieldNamesList1.add("RSLGNKVA");

		fieldNamesList2.add("SPRAS");
		fieldNamesList2.add("AREA");
		fieldNamesList2.add("SUBID");
		fieldNamesList2.add("TXT");

	}

	/*Indexes of the measures in each measure list*/
	private final static int TRANSACTIONS = 0;
	/**
	 * These indexes must follow the order of measureNameArrayList, because addToMeasureHash uses
	 * them as slots in lists sized from that list.
	 */
	private final static int WARNINGS = 1;
	private final static int DUMPS = 2;
	private final static int ASPROBLEMS = 3;
	private final static int MEMORY = 4;
	private final static int ERRORS = 5;


	/*measure names, the last one (ALL) holds the sum of transactions, warnings and AS problems*/
	private static ArrayList measureNameArrayList ;

	static{

		// Seven names in total, so every count list has seven slots and index 6 (ALL) is filled
		// after the log rows are processed.
		measureNameArrayList = new ArrayList();
		measureNameArrayList.add("TRANSACTIONS");
		measureNameArrayList.add("WARNINGS");
		measureNameArrayList.add("DUMPS");
		measureNameArrayList.add("ASPROBLEMS");
		measureNameArrayList.add("MEMORY");
		measureNameArrayList.add("ERRORS");
		measureNameArrayList.add("ALL");

	}
	/**
	 * Shared by all instances and filled once, in the first constructor that finds it empty. sync0
	 * is the lock for that one-time fill.
	 */
	private static String fieldSep = new String("");
    private static String sync0 = new String("x");

	/**
	 * Overwritten in the constructor from showAlertsOnly.
	 */
	private boolean showAlerts = true;
	private double severityCutoff = DEFAULT_SEVERITY_CUT_OFF;
	String customPattern = "";
	String strShowAlerts = "yes";
	String strSeverityCutOff = "0";


	/**
	 * Reads the task parameters through the base class. The measure count must be set to the seven
	 * measure names before any count lists are built.
	 */
	public AsAbapSyslgJco3Test(String[] parameters){

		super(parameters);
		/*We need to set count of the measure as no of measures*/
		setMeasureCount(measureNameArrayList.size());

		// A blank value or "none" (in any case) means no custom patterns.
		customPattern = getValueForParam("CustomPatterns");

		if (customPattern==null||customPattern.trim().length()==0|| customPattern.equalsIgnoreCase("none") ){
			customPattern = "";
		}
		// After the normalisation above, this runs only when at least one non-blank character was
		// given.
		if (!customPattern.equalsIgnoreCase("") || customPattern.trim().length()> 0){

			printOut("Custom Patterns are "+customPattern);
			// Entries are comma separated, and each may be "name=value*value" or just
			// "value*value". For example "Dumps=ABAP*dump,memory" gives {Dumps=[ABAP, dump],
			// memory=[memory]}.
			StringTokenizer st = new StringTokenizer (customPattern,",");
			String customName = null;
			String dollardelimitedvalue = null;
			ArrayList values = null;
			int i=-1;
			StringTokenizer st2=null;
			while (st.hasMoreTokens()){
				/*
				 * These are key-value pairs
				 * */
				String currCustomDescValue = st.nextToken().trim();
				// Only the first "=" splits name from values, so later "=" characters stay in the
				// value text.
				int indexofequal = currCustomDescValue.indexOf("=");

				if (indexofequal >-1){
					customName = currCustomDescValue.substring(0, indexofequal);
					dollardelimitedvalue = currCustomDescValue.substring(indexofequal+1);
					values = new ArrayList();
					// "*" separates the substrings that must all match. The single values are not
					// trimmed, so spaces around them are kept.
					st2 =new StringTokenizer(dollardelimitedvalue,"*");
					int noTokens = st2.countTokens();

					for (i= 0; i < noTokens;i++) {
						String filter_item = st2.nextToken();
						values.add( filter_item);
					}

				} else {
					// Without "=", the whole entry is both the pattern name and the source of its
					// substrings.
					customName = currCustomDescValue;
					values = new ArrayList();

					st2 =new StringTokenizer(customName,"*");
					int noTokens = st2.countTokens();
					for (i= 0; i < noTokens;i++){
						values.add( st2.nextToken());
					}
				}
				// A repeated name replaces the earlier entry with the same name.
				newDescHT.put(customName, values);
			} // end of while
		}
		printOut("New descriptors is "+newDescHT.toString());

		/*
		 * We need to check what is the value for showAlerts  and severityCutoff
		 */
		// ==advanced configs
		strShowAlerts = getValueForParam("showAlertsOnly");

		// Any non-blank value other than "no" (in any case) turns alert-only mode on, and a
		// missing or blank value turns it off.
		if ( strShowAlerts != null  &&  strShowAlerts.trim().length() != 0 && !strShowAlerts.equalsIgnoreCase("no") ){
			showAlerts = true;
		}else{
			showAlerts = false;
		}

		// Only whole numbers are accepted; a value such as "2.5" fails to parse and falls back to
		// the default of 0.
		strSeverityCutOff = getValueForParam("severityCutOff");
		if (strSeverityCutOff != null && strSeverityCutOff.trim().length() != 0){
			try{
				severityCutoff = Integer.parseInt(strSeverityCutOff);
			}catch (Exception e) {
				severityCutoff = DEFAULT_SEVERITY_CUT_OFF;
			}
		}else{
			severityCutoff = DEFAULT_SEVERITY_CUT_OFF;
		}

		// Double-checked so the separator is looked up once for all instances. The inner check
		// stops a second thread from fetching it again after waiting on the lock.
		if (fieldSep.length() == 0) {
			synchronized(sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egti = new EgTesterInfo("agent");
					fieldSep = egti.getDDSeparator1();
				}
			}
		}
	}



	/**
	 * Returns seven zero counts, one per measure name, used as the starting list for every
	 * category and custom pattern.
	 */
	private ArrayList createDefaultArrayList(){
		ArrayList newArrList = new ArrayList();

		for (int i=0;i< measureNameArrayList.size();i++){
			newArrList.add(new Double(0));
		}
		return newArrList;
	}

	/**
	 * Returns category or pattern name to seven counts for the log rows since the previous call,
	 * or null when the destination, a function, the call or a timestamp fails. Drill-down lines
	 * are appended to the instance tables, not returned.
	 */
	private Hashtable collectDataFromSyslog(){

		Hashtable resultHashtable = new Hashtable();
		String current_message = "";

		// TSL1D must be loaded before any rows are read, because every row is resolved through it
		// and then through TSL4T.
		if (isFirstTime == true){

			getDataFromTSL1DTable();
			getDataFromTSL1TTable();
			getDataFromTSL4TTable();
			isFirstTime =false;
		}

		/*
		 * Adding descriptions to measureHashtable which has <NameOfTheDescription,ArrayListContainingNoOfMeasures>
		 */
		Iterator tSL4TKeysIterator = tSL4TDataHashtable.keySet().iterator();
		String chkSL;
		String description;

		// Iterates by size and pulls from the key iterator in step, giving each TSL4T description
		// a zeroed count list. Two keys with the same description share one entry.
		for (int i=0 ;i< tSL4TDataHashtable.size() ;i++){

			chkSL = (String) tSL4TKeysIterator.next();
			description = (String) tSL4TDataHashtable.get(chkSL);
			descArrayList.add(description);
			resultHashtable.put(description,createDefaultArrayList());
		}

		/*
		 *For new custom descriptions - let us add them to measureHashtable
		 */
		String customDescKey = null;
		// Custom pattern names get their own zeroed lists, so pattern matches can be counted even
		// when they differ from every TSL4T description.
		if (newDescHT != null && newDescHT.size() >0 ){

			Enumeration newDescKeysenum = newDescHT.keys();
			while (newDescKeysenum.hasMoreElements()) {
				customDescKey = (String)newDescKeysenum.nextElement();

				resultHashtable.put(customDescKey,createDefaultArrayList());
			}
		}

		/*
		 * SAP JAVA Connector 3.0  specific*/
		JCoFunction rslgFileInfoInitJco3Function = null;
		try{
			// The returned destination is not kept; the call only checks that the destination name
			// resolves before the functions are fetched.
			JCoDestinationManager.getDestination(this.destName);
		}catch(Exception e){

			printOut("ERROR : Exception while getting destination with name "+this.destName+" : "+e.toString());
			logToErrorFile("ERROR",entity,"Exception while getting destination with name "+this.destName+" : "+e.toString());

			return null;
		}
		printOut("DEBUG : Got destination "+this.destName);

		// A null from getFunction ends the whole collection with null.
		rslgFileInfoInitJco3Function      = getFunction("RSLG_FILEINFO_INIT");
		if (rslgFileInfoInitJco3Function == null){
			return null;
		}

		// WHICHLOG "L" with an empty position is passed in both the INFO_BEFORE structure and the
		// plain WHICHLOG import.
		JCoStructure infoBefore = rslgFileInfoInitJco3Function.getImportParameterList().getStructure("INFO_BEFORE");

		infoBefore.setValue("WHICHLOG","L");
		infoBefore.setValue("POS","");

		/**************
		 * Importing parameters to RSLG_FILEINFO_INIT Function
		 */
		rslgFileInfoInitJco3Function.getImportParameterList().setValue("WHICHLOG","L");

		// A session is opened only around each function call and ended right after it.
		try{
			setSessID();
			executeFunction(rslgFileInfoInitJco3Function, false);
		}catch (Exception exception) {
			printOut("Error : Exception while executing function : "+exception.toString());
			logToErrorFile("ERROR",entity,"Exception while executing function : "+exception.toString());
			return null;
		}

		endSession();
		// The INFO_AFTER fields are read into locals and passed unchanged into FILE_INFO of
		// RSLG_READ_FILE, so the read uses the file position this call reports.
		JCoStructure RslginiOutInfo = rslgFileInfoInitJco3Function.getExportParameterList().getStructure("INFO_AFTER");

		int wrapcount;
		String whichlog;
		int pos;
		int readposi;
		int noofFiles;
		String oldfile;
		String actnameoflog;
		int oldcfileno;
		int actcfileno;
		int maxsize;
		int recordsize;

		whichlog = RslginiOutInfo.getString("WHICHLOG");
		pos = RslginiOutInfo.getInt("POS");
		maxsize = RslginiOutInfo.getInt("MAXSIZE");
		wrapcount = RslginiOutInfo.getInt("WRAPCOUNT");
		noofFiles = RslginiOutInfo.getInt("NOOFFILES");
		readposi = RslginiOutInfo.getInt("READ_POSI");
		oldfile = RslginiOutInfo.getString("OLDFILENAM");
		actnameoflog = RslginiOutInfo.getString("ACTFILENAM");
		oldcfileno = RslginiOutInfo.getInt("OLDCFILENO");
		actcfileno = RslginiOutInfo.getInt("ACTCFILENO");
		recordsize = RslginiOutInfo.getInt("RECORDSIZE");

		printOut(" DEBUG  : WHICHLOG  :" +whichlog);
		printOut(" DEBUG  : POS  :" +pos);
		printOut(" DEBUG  : MAXSIZE  :" +maxsize);
		printOut(" DEBUG  : WRAPCOUNT  :" +wrapcount);
		printOut(" DEBUG  : NOOFFILES  :" +noofFiles);
		printOut(" DEBUG  : READ_POSI  :" +readposi);
		printOut(" DEBUG  : OLDFILENAM  :" +oldfile);
		printOut(" DEBUG  : ACTFILENAM   :" +actnameoflog);
		printOut(" DEBUG  : OLDCFILENO   :" +oldcfileno);
		printOut(" DEBUG  : ACTCFILENO  :" +actcfileno);
		printOut(" DEBUG  : RECORDSIZE  :" +recordsize);

		JCoFunction rslgReadFileJco3Function = null;

		try{
			// Same destination check as before the first function.
			JCoDestinationManager.getDestination(this.destName);
		}catch(Exception e){

			printOut("ERROR : Exception while getting destination with name "+this.destName+" : "+e.toString());
			logToErrorFile("ERROR",entity,"Exception while getting destination with name "+this.destName+" : "+e.toString());

			return null;
		}
		printOut("DEBUG : Got destination "+this.destName);

		/*Defining RSLG_READ_FILE before process*/
		rslgReadFileJco3Function      = getFunction("RSLG_READ_FILE");
		if (rslgReadFileJco3Function == null){
			return null;
		}

		// The eleven values copied here mirror the eleven read from INFO_AFTER above.
		JCoStructure fileInfo = rslgReadFileJco3Function.getImportParameterList().getStructure("FILE_INFO");

		fileInfo.setValue("WHICHLOG",whichlog);
		fileInfo.setValue("POS",pos);
		fileInfo.setValue("MAXSIZE",maxsize);
		fileInfo.setValue("WRAPCOUNT",wrapcount);
		fileInfo.setValue("NOOFFILES",noofFiles);
		fileInfo.setValue("READ_POSI",readposi );
		fileInfo.setValue("OLDFILENAM",oldfile );
		fileInfo.setValue("ACTFILENAM",actnameoflog );
		fileInfo.setValue("OLDCFILENO",oldcfileno );
		fileInfo.setValue("ACTCFILENO",actcfileno );
		fileInfo.setValue("RECORDSIZE",recordsize );

		//Building structure with import parameters
		JCoStructure selectionStruct = rslgReadFileJco3Function.getImportParameterList().getStructure("SELECTION");
		String startDateSFString=null;

		// Only the first run takes its start from the base class. Elements 2 and 3 of that list
		// are used as start date and start time.
		if (startDate == null && startTime == null){
			/*
			 * On the first run the start of the period comes from getEndAndStartTimestamps
			 */
			ArrayList endAndStartTimesArrayList = getEndAndStartTimestamps();
			System.out.println("Calling first time getEndAndStartTimestamps  method ");
			if (endAndStartTimesArrayList==null){
				return null;
			}else{
				startDate = (String)endAndStartTimesArrayList.get(2);
				startTime = (String)endAndStartTimesArrayList.get(3);
			}
		}

		/*Getting current date/time from the managed system*/
		ArrayList currentTimeArrayList = getSystemTimestamp();
		// The end of the window is the managed system's current time, not the local clock.
		if (currentTimeArrayList==null){
			printOut("currentTimeArrayList  is null ,test returned ");
			logToErrorFile("ERROR  :",reportingName+" : "+entity," currentTimeArrayList  is null ,test returned ");
			return null;
		}

		// Elements 0 and 1 of the system timestamp are the end date and end time.
		String endDate = (String)currentTimeArrayList.get(0);
		String endTime = (String)currentTimeArrayList.get(1);

		printOut("Trying to fetch records from : "+startDate+" "+startTime+" To "+endDate+" "+endTime);

		//Seconds are fixed to 00
		startDateSFString = startDate + startTime + "00";
		// Date, time and "00" are joined into one string for the STARTDATE and STOP_DATE fields of
		// SELECTION.
		String endDtSFString = endDate + endTime +"00" ;
		selectionStruct.setValue("WHICHLOG","L");
		selectionStruct.setValue("STARTDATE",startDateSFString);
		selectionStruct.setValue("STOP_DATE",endDtSFString);

		// Limits the read to this instance's log entries.
		instanceName= this.getInstanceName();
		selectionStruct.setValue("INST",instanceName);

		/*
		 * We need to update startDate for next iteration
		 */
		startDate = endDate;
		// The window moves forward here, before the read runs, so the next call starts from this
		// end time whatever the read returns.
		startTime = endTime;

		try{
			setSessID();
			executeFunction(rslgReadFileJco3Function, false);
		}catch (Exception exception) {
			printOut("Error : Exception while executing function : "+exception.toString());
			logToErrorFile("ERROR",entity,"Exception while executing function : "+exception.toString());

			return null;
		}

		endSession ();

		//Reading the syslog entries
		JCoTable RslgifileTable = rslgReadFileJco3Function.getTableParameterList().getTable("SYSLOG_IN_TABLE");
		// Holds the last row starting with "p" so its message part can be passed as context to the
		// row after it.
		String prevCentData=null;
		double transactionCntr = 0.0;
		double warningsCntr = 0.0;
		double errorsCntr = 0.0;
		double dumpsCntr = 0.0;
		double memoryCntr = 0.0;
		double asproblemsCntr = 0.0;
		String tmid = "";
		String serverid = "";
		String programName = "";
		String alertLevel = "";
		String recentMessage = "";
		String originalMessage = "";
		String lastMessage = "";
		String pendingAlertData= "",pendingClient = "",pendingUser = "",pendingTerminal = "",pendingSeverity = "",
		pendingAlertText = "",pendingDate = "",pendingTime="" , pendingProgram ="",pendingCategory="";
		// 1 until the first countable row has been buffered. From then on, each row first flushes
		// the buffered row into a drill-down line.
		int firstTimeForHash = 1;
		// Set to 1 on the last table row so the do-while below runs a second pass that counts the
		// still-buffered final row.
		int endOfTable = 0;

		// JCoTable is a cursor: setRow moves it so the getString calls below read the current row.
		for (int index =0 ;index < RslgifileTable.getNumRows();index++){
			RslgifileTable.setRow(index);

			ArrayList patternCategoryMatchesArrayList = new ArrayList();
			String areaThreeDigit =RslgifileTable.getString("AREA");
			String subId =RslgifileTable.getString("SUBID");
			String centData = RslgifileTable.getString("CENTDATA");

			printOut(" DEBUG  : centData  :" +centData);
			String areaSubId = areaThreeDigit+"_"+subId;
			printOut(" DEBUG  : Area SubId  :" +areaSubId);

			// Rows starting with "p" are not counted themselves; they only add context to the next
			// row through prev_Msg.
			if (centData.startsWith("p")){
				prevCentData = centData;
				printOut(" DEBUG  : prevCentdata   :" +prevCentData);
				continue;
			}

			if (areaSubId !=null&& areaSubId.trim().length() >0){
				// A row whose AREA_SUBID has no TSL1D entry is logged and skipped, so it can never
				// be counted.
				ArrayList areaSubIdArrayList = (ArrayList)tSL1DDataHashtable.get(areaSubId);
				if (areaSubIdArrayList==null || areaSubIdArrayList.isEmpty()==true||areaSubIdArrayList.size()==0){
					logToErrorFile("ERROR",entity,"While checking this areaSubID '"+areaSubId+"' we found null or empty arraylist");
					printOut("ERROR "+entity+"  While checking this area subid '"+areaSubId+"' we found null or empty arraylist");
					continue;
				}
				// Positions 0, 2, 3 and 4 follow the order in which getDataFromTSL1DTable builds
				// the list: class, subclass, severity, MONBEW, MONKAT.
				String classId = (String)areaSubIdArrayList.get(0);
				String severity = (String)areaSubIdArrayList.get(2);
				String MONBEWValue = (String)areaSubIdArrayList.get(3);
				String MONKATValue = (String)areaSubIdArrayList.get(4);

				printOut(" DEBUG  : Class ID  :" +classId);
				printOut(" DEBUG  : severity  :" +severity);
				printOut(" DEBUG  : MONBEW  value  :" +MONBEWValue);
				printOut(" DEBUG  : MONKAT  value  :" +MONKATValue);

				// The severity text must be numeric here, since it is compared with the cutoff.
				double severityvalue = Double.parseDouble(severity);
				// MONKAT links to a TSL4T description. Rows whose key has no description are
				// logged and skipped.
				String categoryDesc = (String) tSL4TDataHashtable.get(MONKATValue);
				if (categoryDesc == null){
					logToErrorFile("ERROR",entity,"No description found for category '"+MONKATValue+"' of areaSubID '"+areaSubId+"'");
					printOut("ERROR "+entity+"  No description found for category '"+MONKATValue+"' of area subid '"+areaSubId+"'");
					continue;
				}
				// TSL4T values are stored trimmed, so the contains check below holds for every row
				// that reaches it, and the filters always apply.
				String category = categoryDesc.trim();
				boolean toBeFiltered = false;
				//Filter the values which are to be included
				if(tSL4TDataHashtable.contains(category)){
					// In alert-only mode, only ratings "RA" and "YA" (red or yellow with alert)
					// remain in the default category. For example, "YE" is filtered.
					if(showAlerts){
						if(!MONBEWValue.trim().equalsIgnoreCase("RA")&&(!MONBEWValue.trim().equalsIgnoreCase("YA"))){
							toBeFiltered = true;
						}else{
							printOut(" INFO  :  user selected show alerts only yes option");
						}
					}
					//Lines below the severity cutoff are filtered out
					if(severityvalue<severityCutoff){
						// For example, with severityCutOff=3 a row of severity 2 is filtered.
						// Filtering only skips the default-category count; custom pattern counts
						// below are not affected by it.
						toBeFiltered = true;
					}
				}

				if(toBeFiltered){
					printOut("Syslog line has been filtered from inclusion in default categories");
				}


				// Looked up only for the log message; counting goes through addToMeasureHash.
				ArrayList eachCategoryArrayList = (ArrayList)resultHashtable.get(category);
				if (eachCategoryArrayList==null ) {
					printOut(" INFO  : measureHashtable  arraylist value is null ");
				}

				// The TSL1T text for this AREA_SUBID is searched for custom patterns and passed to
				// the helper. An empty string is used when there is none.
				String eachAreaAreaSubId =(String) tSL1TDataHashtable.get(areaSubId);
				if (eachAreaAreaSubId == null) {
					eachAreaAreaSubId = "";
				}
				eachAreaAreaSubId = eachAreaAreaSubId.trim();
				// The fixed-width fields end at offset 116, so shorter rows would break the
				// substring calls and are skipped.
				if (centData.length() < 116) {
					logToErrorFile("ERROR",entity,"Syslog line shorter than expected for areaSubID '"+areaSubId+"' : "+centData);
					printOut("ERROR "+entity+"  Syslog line shorter than expected for area subid '"+areaSubId+"' : "+centData);
					continue;
				}
				// Fixed offsets in CENTDATA: timestamp 4–19, terminal 32–39, user 40–51, program
				// 72–111, client 112–114, message from 116. Blank fields become "-" so every
				// drill-down column holds a value.
				String timeStamp = centData.substring(4,20);
				String terminalName = centData.substring(32,40);
				if (terminalName.trim().length()==0) {
					terminalName="-";
				}
				String userName = centData.substring(40,52);
				if (userName.trim().length()==0) {
					userName="-";
				}
				String programname = centData.substring(72,112);
				if (programname.trim().length()==0) {
					programname="-";
				}
				String client = centData.substring(112,115);
				if (client.trim().length()==0) {
					client="-";
				}
				String centdataDetails = centData.substring(116);
				// The first 8 characters of the timestamp are the date and the next 6 are the
				// time. They are joined as date_time for the time-only format.
				String date = timeStamp.substring(0,8);
				String time = timeStamp.substring(8,14);
				String tmeStampForLogUtility ="";
				String dateTimeCombination = date+"_"+time;
				tmeStampForLogUtility = convertTimeOnlyFormatEG(dateTimeCombination);
				String dt = convertDateOnlyFormatEG(date);

				printOut(" DEBUG  : Category  :" +category);
				printOut(" DEBUG  : CentData   :" +centData);
				printOut(" DEBUG  : Time Stamp :"+timeStamp);
				printOut(" DEBUG  : dateOnly  :" +dt+"  ,timeOnly  : "+tmeStampForLogUtility);
				printOut(" DEBUG  : Terminal name :"+terminalName);
				printOut(" DEBUG  : User name :" +userName);
				printOut(" DEBUG  : Client :" +client);
				printOut(" DEBUG  : Program Name :" +programname);
				printOut(" DEBUG  : Before centdataDetails :" +centdataDetails);

				String prev_Msg = null;
				// Uses the message part of the preceding "p" row only if it is long enough to have
				// one.
				if ( prevCentData!=null && prevCentData.length() >= 116 ){
					prev_Msg = prevCentData.substring(116);
				}


				// The helper turns the raw message into the detail text. A result starting with
				// ">" marks a line that belongs to the previous entry.
				String details = AsAbapSysLogTestHelper.checkWhichRulesToApply(centdataDetails,eachAreaAreaSubId,prev_Msg);
				// Cleared so a "p" row gives context to just one following row.
				prevCentData = null;
				Enumeration newDescHTEnu = newDescHT.keys();
				String detailReport = null;
				// Null when MONBEW is not one of the six mapped codes.
				String severityLevel = (String) alertCategoryHashtable.get(MONBEWValue);
				if (firstTimeForHash==0){
					// For a continuation line, its text is appended to the buffered entry with "
					// ," and the buffered columns take this row's values with a trailing space.
					// Counting waits for the next row unless this is the last one.
					if (details.startsWith(">")){ //If these lines are tagged under others, these need to be included
						//under the  previous log message
						pendingAlertData = pendingAlertData+" ,"+details;
						pendingClient = client+" ";
						pendingUser = userName+" ";
						pendingTerminal = terminalName+" ";
						pendingSeverity = severity;
						pendingDate = dt;
						pendingTime = tmeStampForLogUtility;
						pendingProgram = programname+" ";
						pendingCategory = category+"";
						if (index!=RslgifileTable.getNumRows()-1) {
							continue;
						}
					}
					// The drill-down line is built from the buffered row: client, user, terminal,
					// severity, alert text, "date time", "-", program, then the alert data last,
					// all joined by fieldSep.
					detailReport = pendingClient+fieldSep+pendingUser+fieldSep+pendingTerminal+fieldSep+pendingSeverity+fieldSep+
					pendingAlertText+fieldSep+pendingDate+" "+pendingTime+ fieldSep +"-"+fieldSep+pendingProgram+fieldSep+pendingAlertData;
					// This row becomes the new buffered entry, to be flushed when the next
					// non-continuation row or the end of the table arrives.
					pendingAlertData = details;
					pendingClient = client;
					pendingUser = userName;
					pendingTerminal = terminalName;
					pendingSeverity = severity;
					pendingAlertText = severityLevel;
					pendingDate = dt;
					pendingTime = tmeStampForLogUtility;
					pendingProgram = programname;
				}else{
					// The first countable row is only buffered; nothing is counted until a second
					// row or the end of the table.
					pendingAlertData = details;
					pendingClient = client;
					pendingUser = userName;
					pendingTerminal = terminalName;
					pendingSeverity = severity;
					pendingAlertText = severityLevel;
					pendingDate = dt;
					pendingTime = tmeStampForLogUtility;
					pendingProgram = programname;
					pendingCategory = category;
					firstTimeForHash = 0;
					continue;
				}
				String testMatchPatterns = "";

				// A pattern matches only if every one of its substrings is found in the TSL1T text
				// or the detail text. For example, [ABAP, dump] matches the detail "ABAP short
				// dump" but not "ABAP error".
				Enumeration pendingHTKeys = newDescHT.keys();
				ArrayList newDescArrayList =null;
				int customPtrnsMatchFlag = 0 ;

				int iterationCounter =0;
				printOut("Checking for presence of custom patterns:");
				while (pendingHTKeys.hasMoreElements()) {

					testMatchPatterns = (String) pendingHTKeys.nextElement();
					newDescArrayList = (ArrayList)newDescHT.get(testMatchPatterns);

					for (int k= 0; k < newDescArrayList.size();k++){
						String searchPattern = "";
						searchPattern = (String)newDescArrayList.get(k);

						// The check is case-sensitive, and the first missing substring stops the
						// check for that pattern.
						if ((eachAreaAreaSubId.indexOf(searchPattern) > -1) || (details.indexOf(searchPattern) > -1)   )
						{

							customPtrnsMatchFlag = 1;
						}else{
							customPtrnsMatchFlag = 0;
							break;
						}
					}
					if (customPtrnsMatchFlag == 1){
						patternCategoryMatchesArrayList.add(testMatchPatterns);
						printOut("DEBUG : Found pattern " + testMatchPatterns);
					}
				}
				pendingHTKeys =null;
                ArrayList categoriesList = null;
                // Normally one pass. On the last row it is set up for a second pass so the final
                // buffered row is counted too.
                do{
                    iterationCounter++;
                    if (pendingAlertData.trim().length()>0){
                        //Last field of the drill-down line holds the alert data
                        String alertDataField = detailReport.substring(detailReport.lastIndexOf(fieldSep));
                        // Takes everything from the last separator on, so it includes the
                        // separator followed by the alert data.
                        if (alertDataField == null || alertDataField.trim().length() == 0){
                            continue;
                        }

                        // Class ids T, W and K (any case) choose transactions, warnings and AS
                        // problems. Each kind adds to the buffered category unless filtered, and
                        // to every matched custom pattern.
                        if (classId.equalsIgnoreCase("T")){
                            if(!toBeFiltered)
                                addToMeasureHash(pendingCategory, TRANSACTIONS, asAbapSyslogTransactionsDDHashtable, detailReport, resultHashtable);
                            for(int u=0;u<patternCategoryMatchesArrayList.size();u++){
                                testMatchPatterns = (String) patternCategoryMatchesArrayList.get(u);
                                categoriesList = (ArrayList)resultHashtable.get(testMatchPatterns);
                                addToMeasureHash(testMatchPatterns, TRANSACTIONS, asAbapSyslogTransactionsDDHashtable, detailReport, resultHashtable);
                            }
                        }
                        if (classId.equalsIgnoreCase("W")){
                            if(!toBeFiltered)
                                addToMeasureHash(pendingCategory,WARNINGS, asAbapSyslogWarningDDHashtable, detailReport, resultHashtable);
                            for(int u=0;u<patternCategoryMatchesArrayList.size();u++){
                                testMatchPatterns = (String) patternCategoryMatchesArrayList.get(u);
                                categoriesList = (ArrayList)resultHashtable.get(testMatchPatterns);
                                addToMeasureHash(testMatchPatterns, WARNINGS, asAbapSyslogWarningDDHashtable, detailReport, resultHashtable);
                            }
                        }
                        // Dumps are found by the text "Run-time error" in the alert data,
                        // regardless of class id, so one line may add to several measures.
                        if (alertDataField.indexOf("Run-time error") > -1){
                            if(!toBeFiltered)
                                addToMeasureHash(pendingCategory,DUMPS, asAbapSyslogDumpsDDHashtable, detailReport, resultHashtable);
                            for(int u=0;u<patternCategoryMatchesArrayList.size();u++){
                                testMatchPatterns = (String) patternCategoryMatchesArrayList.get(u);
                                categoriesList = (ArrayList)resultHashtable.get(testMatchPatterns);
                                addToMeasureHash(testMatchPatterns, DUMPS, asAbapSyslogDumpsDDHashtable, detailReport, resultHashtable);
                            }
                        }
                        if (classId.equalsIgnoreCase("K")){
                            if(!toBeFiltered)
                                addToMeasureHash(pendingCategory,ASPROBLEMS,asAbapSyslogASProblemDDHashtable, detailReport, resultHashtable);
                            for(int u=0;u<patternCategoryMatchesArrayList.size();u++){
                                testMatchPatterns = (String) patternCategoryMatchesArrayList.get(u);
                                categoriesList = (ArrayList)resultHashtable.get(testMatchPatterns);
                                addToMeasureHash(testMatchPatterns, ASPROBLEMS, asAbapSyslogASProblemDDHashtable, detailReport, resultHashtable);
                            }
                        }
                        // Case-sensitive: "memory" counts, "Memory" does not.
                        if (alertDataField.indexOf("memory") > -1){
                            if(!toBeFiltered)
                                addToMeasureHash(pendingCategory,MEMORY,asAbapSyslogMemoryProblemDDHashtable, detailReport, resultHashtable);
                            for(int u=0;u<patternCategoryMatchesArrayList.size();u++){
                                testMatchPatterns = (String) patternCategoryMatchesArrayList.get(u);
                                categoriesList = (ArrayList)resultHashtable.get(testMatchPatterns);
                                addToMeasureHash(testMatchPatterns, MEMORY, asAbapSyslogMemoryProblemDDHashtable, detailReport, resultHashtable);
                            }
                        }
                        // "Run-time error" contains "error", so dumps are excluded here. For
                        // example, "Run-time error X" adds only to DUMPS and "update error" only
                        // to ERRORS.
                        if ((alertDataField.indexOf("error") > -1)&&(!(alertDataField.indexOf("Run-time error") > -1)) ){
                            if(!toBeFiltered)
                                addToMeasureHash(pendingCategory,ERRORS,asAbapSyslogErrorsDDHashtable, detailReport, resultHashtable);
                            for(int u=0;u<patternCategoryMatchesArrayList.size();u++){
                                testMatchPatterns = (String) patternCategoryMatchesArrayList.get(u);
                                categoriesList = (ArrayList)resultHashtable.get(testMatchPatterns);
                                addToMeasureHash(testMatchPatterns, ERRORS, asAbapSyslogErrorsDDHashtable, detailReport, resultHashtable);
                            }
                        }
                    }
                    // On the last row, the buffer (which now holds this row) is turned into a
                    // report line and endOfTable is set, so the loop condition allows the second
                    // pass that counts it.
                    if (!details.startsWith(">") && index == RslgifileTable.getNumRows()-1 ){
                        detailReport = pendingClient+fieldSep+pendingUser+fieldSep+pendingTerminal+fieldSep+
                        pendingSeverity+fieldSep+pendingAlertText+fieldSep+pendingDate+" "+pendingTime+ fieldSep+"-"+fieldSep+
                        pendingProgram+fieldSep+pendingAlertData;
                        endOfTable = 1;
                        pendingCategory = category;
                    }
                }while(endOfTable != 0  && iterationCounter < 2) ;
				// Kept as the category of the entry now buffered, so the next flush counts under
				// it.
				pendingCategory =category;
			}
		}


		//Adding Transactions+asproblems+warnings values and storing into measureHashtable so that we can display in measure page
		for (String key: (Set<String>) resultHashtable.keySet()) {

			//For each Key(category); we need to do the sum of Transactions+asproblems+warnings
			ArrayList<Double> measureArrayList = (ArrayList<Double>)resultHashtable.get(key);
			double sumAlertValue =0.0;

			// ALL is the sum of slots 0, 1 and 3. For example, counts [2,1,5,3,0,4,0] give ALL =
			// 2+1+3 = 6, leaving dumps, memory and errors out.
			sumAlertValue = measureArrayList.get(0)+measureArrayList.get(1)+measureArrayList.get(3);

			//Includes +All measure value
			measureArrayList.set(measureArrayList.size()-1,new Double(sumAlertValue));

			resultHashtable.put(key,measureArrayList);
		}

		printOut(" DEBUG  : measureHashtable  values are  :" +resultHashtable);
		printOut(" DEBUG  : Number of records in SYSLOG_IN_TABLE table : " + RslgifileTable.getNumRows());
		printOut(" DEBUG  : asAbapSyslogTransactionsDDHashtable  :" +asAbapSyslogTransactionsDDHashtable);
		printOut(" DEBUG  : asAbapSyslogWarningDDHashtable  :" +asAbapSyslogWarningDDHashtable);
		printOut(" DEBUG  : asAbapSyslogDumpsDDHashtable  :" +asAbapSyslogDumpsDDHashtable);
		printOut(" DEBUG  : asAbapSyslogASProblemDDHashtable  :" +asAbapSyslogASProblemDDHashtable);
		printOut(" DEBUG  : asAbapSyslogMemoryProblemDDHashtable  :" +asAbapSyslogMemoryProblemDDHashtable);
		printOut(" DEBUG  : asAbapSyslogErrorsDDHashtable  :" +asAbapSyslogErrorsDDHashtable);

		return resultHashtable;
	} //end of collectDataFromSyslog()

	/**
	 * Adds 1 to slot measureNo of the key's count list in measureHashtable and appends the
	 * drill-down line under the same key in measureHTPtr. Keys must have been given a count list
	 * first; those are the TSL4T descriptions and custom pattern names.
	 */
	void addToMeasureHash(String key,int measureNo,Hashtable measureHTPtr,String dataStr, Hashtable measureHashtable){

		double measValue =0;
		ArrayList<Double> measList = null;
		measList =(ArrayList<Double>) measureHashtable.get(key);

		if (measList==null ) {
			printOut("Warning : measList found to be null for descr "+key+", MEAS "+measureNo+", ddLine "+dataStr+", measureHashtable "+measureHashtable);
		}
		// Counts are stored as Double, so the slot is replaced with a new Double one higher. For
		// example, 2.0 becomes 3.0.
		measValue = measList.get(measureNo).doubleValue();
		measList.set(measureNo,new Double(measValue + 1));

		ArrayList<String> alertTypeSpecificArrayList =(ArrayList<String>)measureHTPtr.get(key);

		/*
		 * Hashtable
		 * Key is a description (for e.g Job cancelled after system exception)
		 * value as ArrayList containing DD values which we need to display on drill down page
		 */
		if (alertTypeSpecificArrayList==null) {
			// The first line for a key creates its list. Later lines append, so the list grows in
			// row order.
			alertTypeSpecificArrayList = new ArrayList<String>();
			measureHTPtr.put(key, alertTypeSpecificArrayList);
		}

		alertTypeSpecificArrayList.add(dataStr);

	} //end of addToMeasureHash

	/**
	 * Drops all drill-down lines collected so far. Count lists need no reset because
	 * collectDataFromSyslog builds them anew on each call.
	 */
	public void freeTest(){

		this.asAbapSyslogTransactionsDDHashtable = new Hashtable();
		asAbapSyslogWarningDDHashtable = new Hashtable();
		this.asAbapSyslogDumpsDDHashtable = new Hashtable();
		this.asAbapSyslogASProblemDDHashtable = new Hashtable();
		this.asAbapSyslogMemoryProblemDDHashtable = new Hashtable();
		this.asAbapSyslogErrorsDDHashtable = new Hashtable();
	}

	/**
	 * Fetches all TSL1D rows (no condition) and keys them by "AREA_SUBID". A later row with the
	 * same key replaces the earlier one.
	 */
	private void getDataFromTSL1DTable(){

		String tableName = "TSL1D";
		ArrayList finalResultOfGetTblData = new ArrayList();

		String csvFieldNames = getFldCSV(fieldNamesList);
		// Each returned row is a list of strings in the order of fieldNamesList, so the constants
		// below index it.
		finalResultOfGetTblData = getTblData(tableName, csvFieldNames, null);

		printOut("DEBUG : Got  "+finalResultOfGetTblData.size()+" rows of "+tableName+" table data");

		for(int ii=0;ii<finalResultOfGetTblData.size();ii++){

			//Extracting 2 dimensional arraylist row by row, i.e. we get 7 fields
			ArrayList extractData = (ArrayList)finalResultOfGetTblData.get(ii);

			String area = (String)extractData.get(AREA);
			String subId = (String)extractData.get(SUBID);
			String classId = (String)extractData.get(CLASID);
			String subClassId = (String)extractData.get(SUBCLASID);
			String severity = (String)extractData.get(SEVERITY);
			String monBew = (String)extractData.get(MONBEW);
			String monKat = (String)extractData.get(MONKAT);


			//Logically connecting AREA_SUBID as a key to fetch remaining values
			String areaFullSubId = area+"_"+subId;

			// The key parts are left out; the order here fixes the positions 0–4 read in
			// collectDataFromSyslog.
			ArrayList iterateDataArrayList = new ArrayList();
			iterateDataArrayList.add(classId);
			iterateDataArrayList.add(subClassId);
			iterateDataArrayList.add(severity);
			iterateDataArrayList.add(monBew);
			iterateDataArrayList.add(monKat);

			tSL1DDataHashtable.put(areaFullSubId,iterateDataArrayList);
		}
	}


	/**
	 * Loads only English rows (RSLGSPRA = 'E') and maps RSLGNKKY to the trimmed description. Rows
	 * with the same key keep the last value.
	 */
	private void getDataFromTSL4TTable(){

		String tableName = "TSL4T";
		ArrayList finalResultOfGetTblData = new ArrayList();
		ArrayList conditionsTblDataList = new ArrayList();

		//RSLGNKKY, RSLGSPRA = 'E', RSLGNKVA
		String csvFieldNames = getFldCSV(fieldNamesList1);

		//forming conditions
		String theOneConditionsTblData = "RSLGSPRA = 'E'";

		//Only one condition is needed
		conditionsTblDataList.add(theOneConditionsTblData);

		finalResultOfGetTblData = getTblData(tableName, csvFieldNames, conditionsTblDataList);

		printOut("DEBUG : Got "+finalResultOfGetTblData.size()+" rows of "+tableName+"  table data");

		for(int ii=0;ii<finalResultOfGetTblData.size();ii++){

			//Extracting 2 dimensional arraylist row by row, i.e. we get three fields
			//For e.g
			// Data: [41, E, Job cancelled after system exception ]
			ArrayList extractData = (ArrayList)finalResultOfGetTblData.get(ii);
			String monKat = (String)extractData.get(RSLGNKKY);
			String slgsprea = (String)extractData.get(RSLGSPRA);
			String rslgnkva = (String)extractData.get(RSLGNKVA);
			//trim it to get only description.
			rslgnkva = rslgnkva.trim();
			// The description is trimmed so it equals the trimmed category used as the result key.
			tSL4TDataHashtable.put(monKat,rslgnkva);
		}
	}

	/**
	 * Loads English TSL1T texts keyed by "AREA_SUBID", the same key format as TSL1D, so each log
	 * row's text can be found from its AREA and SUBID.
	 */
	private void getDataFromTSL1TTable(){

		String tableName = "TSL1T";
		ArrayList finalResultOfGetTblData = new ArrayList();
		ArrayList conditionsTblDataList = new ArrayList();

		//SPRAS, AREA, SUBID, TXT
		String csvFieldNames = getFldCSV(fieldNamesList2);

		//forming conditions
		String theOneConditionsTblData = "SPRAS = 'E'";

		//Only one condition is needed
		conditionsTblDataList.add(theOneConditionsTblData);

		// The only filter is SPRAS = 'E'.
		finalResultOfGetTblData = getTblData(tableName, csvFieldNames, conditionsTblDataList);

		printOut("DEBUG : Got "+finalResultOfGetTblData.size()+" rows of "+tableName+" table data");

		for(int ii=0;ii<finalResultOfGetTblData.size();ii++){

			ArrayList extractData = (ArrayList)finalResultOfGetTblData.get(ii);
			String spras = (String)extractData.get(SPRAS);
			String area = (String)extractData.get(AREA2);
			String subId = (String)extractData.get(SUBID2);
			String txt = (String)extractData.get(TXT);

			//given that SPRAS = 'E' and connecting AREA_SUBID as a key
			String areaSubId = area+"_"+subId;
			tSL1TDataHashtable.put(areaSubId,txt);
		}
	}


	/**
	 * Joins the names with commas and no spaces. For example, [SPRAS, AREA, SUBID, TXT] gives
	 * "SPRAS,AREA,SUBID,TXT". The list must hold at least one name, since the last element is
	 * appended after the loop.
	 */
	private String getFldCSV(ArrayList fieldNamesListArg){

		StringBuffer fldCSVSB = new StringBuffer();
		int fldCount =0;
		int i;
		// Stops one short of the end so no trailing comma is written.
		for(i=fldCount; i<fieldNamesListArg.size()-1; i++) {
			fldCSVSB.append((String)fieldNamesListArg.get(i)).append(",");
		}

		fldCSVSB.append((String)fieldNamesListArg.get(i));


		return fldCSVSB.toString();
	}


	/**
	 * Runs one collection and copies its category entries into a fresh jCo3MeasureHashtable. When
	 * collection returns null or empty, the table stays empty for this cycle.
	 */
	public void computeMeasures(Hashtable params){

		jCo3MeasureHashtable = new Hashtable();
		Hashtable indMeasureHashtable = collectDataFromSyslog();

		if (indMeasureHashtable!=null && indMeasureHashtable.size()>0 && ! indMeasureHashtable.isEmpty() ){

			// The key enumeration is cast to Iterator and walked with hasNext and next.
			Iterator measueIntrIterator = (Iterator) indMeasureHashtable.keys();
			String eachKey = null;
			ArrayList<Double> arList = null;

			while (measueIntrIterator.hasNext()) {
				eachKey = (String)measueIntrIterator.next();
				arList = new ArrayList<Double>();
				// The new list made above is replaced by the collected one, so the stored value is
				// the same list object the collection built.
				arList = (ArrayList<Double>)indMeasureHashtable.get(eachKey);

				printOut(" DEBUG  : Key   :" +eachKey+" ,  ArrayList   :" +arList);

				jCo3MeasureHashtable.put(eachKey,arList);
			}

		}
	}


	/**
	 * Returns the table from the most recent computeMeasures call.
	 */
	protected Hashtable getMeasureHashtable(){
		return jCo3MeasureHashtable;
	}

	/**
	 * Runs the collector from the command line. The argument after "-password" is replaced in
	 * place by EgCrypt.decrypt of it before the constructor reads the parameters.
	 */
	public static void main(String ar[]){
		int j =0;

		for (j=0;j< ar.length ;j++ ){
			if ( ar[j].equalsIgnoreCase("-password") ){
				ar[j+1] = EgCrypt.decrypt(ar[j+1]);
				break;

			}
		}
		AsAbapSyslgJco3Test syslgObj = new AsAbapSyslgJco3Test(ar);

		int q=0;
		// Four collections, ten seconds apart. The start time carries over, so each run reads from
		// the previous end time onward.
		while (q++ <4){

			Hashtable rssHT= syslgObj.collectDataFromSyslog();
			System.out.println("Calling collectDataFromSyslog  :"+rssHT);
			try{
				Thread.sleep(10*1000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
