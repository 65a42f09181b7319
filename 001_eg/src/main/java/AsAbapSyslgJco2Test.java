/*
 * Polls the ABAP system log over JCo and turns its rows into per-category counters, plus lists of
 * formatted lines for detailed diagnosis. The constructor reads the custom-pattern, alert and
 * severity parameters and fetches a shared field separator once. computeMeasures calls
 * collectDataFromSyslog, which loads the TSL1D, TSL1T and TSL4T lookup tables on its first run
 * only, then calls RSLG_FILEINFO_INIT and RSLG_READ_FILE for the window since the previous poll.
 * Each returned row is classified and counted through addToMeasureHash. The window start, the
 * lookup caches and the diagnosis tables persist between polls, and freeTest resets only the
 * diagnosis tables.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Connections, function creation and execution, table reads, timestamps, parameters and logging
 * come from the inherited base-class methods called unqualified here (getConnection,
 * createFunction, executeFunction, getTblData, getSystemTimestamp, getValueForParam, printOut,
 * logToErrorFile).
 */
public class AsAbapSyslgJco2Test extends AsAbapTblJco2Base {
   
    /**
     * Maps AREA_SUBID to a list of [classId, subClassId, severity, MONBEW, MONKAT].
     * collectDataFromSyslog reads that list by those positions, so the add order in
     * getDataFromTSL1DTable must stay the same.
     */
    private Hashtable tSL1DDataHashtable = new Hashtable();
    /**
     * Maps a TSL4T key (RSLGNKKY) to its trimmed English description. These descriptions are the
     * default category names that key measureHashtable.
     */
    private Hashtable tSL4TDataHashtable = new Hashtable();
    /**
     * Maps AREA_SUBID to the untrimmed English TSL1T text, which is matched against custom-pattern
     * keywords.
     */
    private Hashtable tSL1TDataHashtable = new Hashtable();
    /**
     * Set to false after the first collectDataFromSyslog call, so the three lookup tables are read
     * only once per object.
     */
    private boolean isFirstTime = true; 
    /**
     * Receives every TSL4T description on each call to collectDataFromSyslog, so it grows with
     * every poll.
     */
    private ArrayList descArrayList = new ArrayList(); 
    
    /**
     * Replaced with a fresh table at the start of each computeMeasures call, so a failed poll
     * leaves it empty rather than holding the previous values.
     */
    protected Hashtable jCo2MeasureHashtable = new Hashtable(); 
    
    /**
     * Each detailed-diagnosis table maps a category name (default or custom) to the lines counted
     * under that measure. The tables keep accumulating across polls until freeTest replaces them.
     */
    public Hashtable asAbapSyslogWarningDDHashtable = new Hashtable();
    public Hashtable asAbapSyslogTransactionsDDHashtable = new Hashtable();
    public Hashtable asAbapSyslogDumpsDDHashtable = new Hashtable();
    public Hashtable asAbapSyslogASProblemDDHashtable = new Hashtable();
    public Hashtable asAbapSyslogMemoryProblemDDHashtable = new Hashtable();
    public Hashtable asAbapSyslogErrorsDDHashtable = new Hashtable();
    /**
     * Custom description mapped to its list of keywords, all of which must be found for a syslog
     * row to count under that description.
     */
    Hashtable newDescHT=new Hashtable();
    /**
     * Start of the next read window. It is null before the first poll and is then set to the
     * current system date and time just before each read.
     */
    String startDate;
    String startTime;
	String sysName; 
    
    
    /**
     * Turns a TSL1D MONBEW code into the text shown in the alert column of a diagnosis line. A
     * code not listed here yields null, which string concatenation renders as "null".
     */
    private final static Hashtable alertCategoryHashtable = new Hashtable();
    static{
        alertCategoryHashtable.put("GR","Green");
        alertCategoryHashtable.put("RA","Red with alert");
        alertCategoryHashtable.put("RE","Red without alert");
        alertCategoryHashtable.put("WH","white (no assessment)");
        alertCategoryHashtable.put("YA","Yellow with alert");
        alertCategoryHashtable.put("YE","Yellow without alert");

    }
	

    /**
     * With a cut-off of 0, only rows whose severity parses to a negative value fall below it.
     */
    private static final double DEFAULT_SEVERITY_CUT_OFF = 0;

    // Constants for TSL1D table.
    public static final ArrayList fieldNamesList; 
    
    public static final int AREA = 0; 
    public static final int SUBID = 1; 
    public static final int CLASID = 2; 
    public static final int SUBCLASID = 3; 
    public static final int SEVERITY = 4; 
    public static final int MONBEW = 5;
    public static final int MONKAT = 6;  
    
    static {
        fieldNamesList = new ArrayList(); 
        fieldNamesList.add("AREA");
        fieldNamesList.add("SUBID");
        fieldNamesList.add("CLASID");
        fieldNamesList.add("SUBCLASID");
        fieldNamesList.add("SEVERITY"); 
        fieldNamesList.add("MONBEW");
        fieldNamesList.add("MONKAT");
    }

    // Constants for TSL4T table. 
    public static final ArrayList fieldNamesList1;

    public static final int RSLGNKKY = 0;
    public static final int RSLGSPRA = 1; 
    public static final int RSLGNKVA = 2; 
  
    static {
        fieldNamesList1 = new ArrayList(); 
        fieldNamesList1.add("RSLGNKKY");
        fieldNamesList1.add("RSLGSPRA");
        fieldNamesList1.add("RSLGNKVA");
    }

    // Constants for TSL1T table. 
    public static final ArrayList fieldNamesList2;

    /**
     * AREA and SUBID sit at positions 1 and 2 here because SPRAS comes first in this field list,
     * so they need their own constants rather than the TSL1D ones.
     */
    public static final int SPRAS = 0;
    public static final int AREA2 = 1; 
    public static final int SUBID2 = 2; 
    public static final int TXT = 3; 
    
    static {
        fieldNamesList2 = new ArrayList(); 
        fieldNamesList2.add("SPRAS");
        fieldNamesList2.add("AREA");
        fieldNamesList2.add("SUBID");
        fieldNamesList2.add("TXT");
    }
    
    /**
     * Positions in each category's measure list. That list has seven slots, and the last slot
     * (ALL) receives the total computed after all rows are processed.
     */
    private static final int TRANSACTIONS = 0;
    private static final int WARNINGS = 1;    
    private static final int DUMPS = 2;
    private static final int ASPROBLEMS = 3;
    private static final int MEMORY = 4;
    private static final int ERRORS = 5;


    
    /**
     * Its size (7) sets both the measure count reported to the base class and the length of every
     * list built by createDefaultArrayList.
     */
    private static ArrayList measureNameArrayList;
    static {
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
     * When true, a row counts toward its default category only if its MONBEW is RA or YA.
     * Custom-pattern counts ignore this flag.
     */
    private boolean showAlerts  = true;
    private double severityCutoff = DEFAULT_SEVERITY_CUT_OFF;          

    // Used as an indicator for fetching the field separator. 
    // Will help in avoiding multiple trips to the agent. 
    private static String fieldSep = new String(""); 
    private static String sync0 = new String("x");
    String customPattern="";

	String strShowAlerts="yes";
	String strSeverityCutOff="0";
    
    /**
     * Reads parameters in this order: CustomPatterns into newDescHT, showAlertsOnly, then
     * severityCutOff, and finally the shared separator. These must be done before the first
     * collectDataFromSyslog call.
     */
    public AsAbapSyslgJco2Test(String[] args) {
        super(args);
        setMeasureCount(measureNameArrayList.size());
        customPattern=getValueForParam("CustomPatterns");

        // After this step customPattern is either empty or non-blank, so the next test reduces to
        // checking that it is non-empty.
        if(customPattern == null || customPattern.trim().length() == 0 || customPattern.equalsIgnoreCase("none")){
            customPattern="";
        }

        if(!customPattern.equalsIgnoreCase("") || customPattern.trim().length() > 0){
            printOut("Custom Patterns are "+customPattern);
            // Entries are split on commas, and each entry's keywords on "*".
            // "Logon=user*locked,Dump" yields "Logon" with keywords [user, locked] and "Dump" with
            // keyword [Dump]. Keywords are not trimmed, so "a= b" gives the keyword " b" with its
            // leading space. A repeated description keeps only its last keyword list.
            StringTokenizer st = new StringTokenizer(customPattern,",");
            String temp=null;
            
            String description =  null;
            String pattern =  null;          
            ArrayList patternArrayList  =  null;
            int tokenCount = -1; 
            String keyWordString =  null; 
            String keyWord =  null; 

            while(st.hasMoreTokens()){
                temp = st.nextToken();
                temp=temp.trim();
                int eq=temp.indexOf("=");
                if(eq>-1){
                    description=temp.substring(0,eq);
                    keyWordString = temp.substring(eq+1);
                    patternArrayList = new ArrayList(); 
                    StringTokenizer st1=new StringTokenizer(keyWordString,"*");
                    tokenCount = st1.countTokens();
                    for(int j=0;j<tokenCount;j++){
                        keyWord = st1.nextToken();
                        patternArrayList.add(keyWord);
                    }
                    
                }else{
                    description=temp;
                    patternArrayList = new ArrayList();
                    StringTokenizer st1=new StringTokenizer(description,"*");
                    tokenCount = st1.countTokens();
                    for(int j=0;j<tokenCount;j++){
                        keyWord = st1.nextToken();
                        patternArrayList.add(keyWord);
                    }                    
                    
                }
                newDescHT.put(description,patternArrayList);                       
            }
        }
        
          printOut("New descriptors is "+newDescHT.toString());
        
        // Only a missing or blank value, or "no" in any case, turns the filter off. Any other
        // text, such as "yes" or "true", turns it on.
        strShowAlerts=getValueForParam("showAlertsOnly");
        if(strShowAlerts == null  || strShowAlerts.trim().length() ==0 || strShowAlerts.equalsIgnoreCase("no")){
            showAlerts=false;
        }else{
            showAlerts=true;
        }          
        strSeverityCutOff=getValueForParam("severityCutOff");
        if(strSeverityCutOff == null  || strSeverityCutOff.trim().length() ==0){
            severityCutoff=0;
        }else{
            try{
                // Parsed with Integer.parseInt, so a value such as "2.5" fails and falls back to
                // 0.
                severityCutoff=Integer.parseInt(strSeverityCutOff);
            }catch(Exception e){
                severityCutoff=0;
            }
        }

        // Double-checked under the sync0 lock so that concurrent constructors fetch the separator
        // from EgTesterInfo only once. Later instances skip the fetch because fieldSep is static.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egTesterInfoObj = new EgTesterInfo("agent");
                    fieldSep = egTesterInfoObj.getDDSeparator1();
                }
            }
 
        }
    }
 
   
    
    /**
     * Builds a fresh list for each category so that categories never share counter objects. For
     * example, seven slots of 0.0 come from the seven measure names.
     */
    private ArrayList createDefaultArrayList(){
        ArrayList tempArrayList = new ArrayList(); 
        for(int i=0;i<measureNameArrayList.size();i++){
            tempArrayList.add(new Double(0));
        }
        return tempArrayList; 
    }
    
    /*
     * Method to extract Hashtable containing computedMeasureArrayLists.
     */
    private Hashtable collectDataFromSyslog() {
        // Returns category name → seven-slot measure list, or null when the connection, function
        // creation, window lookup or execution fails. The client is released on every return path
        // and before any RuntimeException is rethrown.
        Hashtable measureHashtable = new Hashtable();
        ArrayList currentTimeArrayList = null; 
        
        String startTimeStamp;
        String stopTimeStamp;
        String currentDate;
        String currentTime;
        String sapsid = "";
        
        // Filling up all the Hashtables needed to calculate data (only on the first run)
        if(isFirstTime){
            // Run only on the first call, so lookup-table changes on the server after that are not
            // picked up by this object.
            getDataFromTSL1DTable();
            getDataFromTSL1TTable();
            getDataFromTSL4TTable();
            isFirstTime = false; 
        }
        
        // Iterates the key set, which also works when the table is empty.
        Iterator iterator= tSL4TDataHashtable.keySet().iterator();
        // Each TSL4T description gets zeroed counters for this poll. Keys that share the same
        // description text collapse into one entry.
        for(int i=0;i<tSL4TDataHashtable.size();i++) {
            // Getting total measures to be initialized set of descriptors(TSL4T table data )
            String key = (String)iterator.next();
            String descString = (String)tSL4TDataHashtable.get(key);
            descArrayList.add(descString);
            measureHashtable.put(descString, createDefaultArrayList());
        }    
        if(newDescHT!=null && newDescHT.size() >0){
            Enumeration newKeysEnumeration=newDescHT.keys();
            String newKey=null;
            while(newKeysEnumeration.hasMoreElements()){
                newKey=(String)newKeysEnumeration.nextElement();
                // Custom descriptions get their own counters. A custom name equal to a TSL4T
                // description replaces that entry with another zeroed list, so the two share
                // counts.
                measureHashtable.put(newKey,createDefaultArrayList());                
            }
        }

        JCO.Client jcoClientObj = null;
        
   
        try {
           jcoClientObj = getConnection(); 
        } catch (Exception e) {
            printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
            logToErrorFile("ERROR", entity + "  " +  thisServer, "Exception while getting connection from pool " + thisServer + " : " + e.toString());
            releaseClient(jcoClientObj);
            return null;
        }
        

        // RSLG_FILEINFO_INIT reports the log file layout in INFO_AFTER. Every field of it is
        // copied unchanged into RSLG_READ_FILE's FILE_INFO below, so that call reads the same file
        // state.
        JCO.Function syslogFunction = createFunction("RSLG_FILEINFO_INIT");
        if(syslogFunction == null){
            releaseClient(jcoClientObj);
            return null;
        }

        // Filling the import parameters of the function 
        JCO.ParameterList importParameterList = syslogFunction.getImportParameterList();
        JCO.Structure infoBeforeStructure = importParameterList.getStructure("INFO_BEFORE");
        infoBeforeStructure.setValue("L","WHICHLOG");
        infoBeforeStructure.setValue("","POS");
        importParameterList.setValue("L","WHICHLOG");
        
        JCO.ParameterList exportParameterList = null;

        try {
            executeFunction(syslogFunction, jcoClientObj, false);
        } catch(Exception e) {
            printOut("Error : Exception while executing function : " + e.toString());
            logToErrorFile("ERROR", entity , "Exception while executing function : " + e.toString());
            releaseClient(jcoClientObj);   
            return null;
        }
 
        // Any RuntimeException in the reading and counting below (for example a severity that
        // Double.parseDouble rejects) releases the client in the catch and is rethrown.
        try {
        exportParameterList = syslogFunction.getExportParameterList();
        JCO.Structure infoAfterStructure = exportParameterList.getStructure("INFO_AFTER");
        String whichLog;
        int pos;
        int maxSize;
        int wrapCount;
        int noOfFiles;
        int readPosi;
        String oldFileName;
        String actFileName;
        int oldCFileNo;
        int actCFileNo;
        int recordSize;

        whichLog = infoAfterStructure.getString("WHICHLOG");
        pos = infoAfterStructure.getInt("POS");
        maxSize = infoAfterStructure.getInt("MAXSIZE");
        wrapCount = infoAfterStructure.getInt("WRAPCOUNT");
        noOfFiles = infoAfterStructure.getInt("NOOFFILES");
        readPosi = infoAfterStructure.getInt("READ_POSI");
        oldFileName = infoAfterStructure.getString("OLDFILENAM");
        actFileName = infoAfterStructure.getString("ACTFILENAM");
        oldCFileNo = infoAfterStructure.getInt("OLDCFILENO");
        actCFileNo = infoAfterStructure.getInt("ACTCFILENO");
        recordSize = infoAfterStructure.getInt("RECORDSIZE");

        
        
        printOut(" DEBUG " + " : WHICHLOG  :" +  whichLog);
        printOut(" DEBUG " + " : POS  :" + pos);  
        printOut(" DEBUG " + " : MAXSIZE  :" + maxSize); 
        printOut(" DEBUG " + " : WRAPCOUNT  :" + wrapCount); 
        printOut(" DEBUG " + " : NOOFFILES  :" + noOfFiles);
        printOut(" DEBUG " + " : READ_POSI  :" + readPosi); 
        printOut(" DEBUG " + " : OLDFILENAM  :" + oldFileName);
        printOut(" DEBUG " + " : ACTFILENAM   :" + actFileName); 
        printOut(" DEBUG " + " : OLDCFILENO   :" + oldCFileNo);
        printOut(" DEBUG " + " : ACTCFILENO  :" + actCFileNo); 
        printOut(" DEBUG " + " : RECORDSIZE  :" + recordSize);  

        syslogFunction = createFunction("RSLG_READ_FILE");
        if(syslogFunction == null){
            releaseClient(jcoClientObj);
            return null;
        }

        // Filling the import parameters of the function 
        importParameterList = syslogFunction.getImportParameterList();

        JCO.Structure structure = importParameterList.getStructure("FILE_INFO");
        structure.setValue(whichLog,"WHICHLOG");  
        structure.setValue(pos,"POS");
        structure.setValue(maxSize,"MAXSIZE");
        structure.setValue(wrapCount,"WRAPCOUNT");
        structure.setValue(noOfFiles,"NOOFFILES");
        structure.setValue(readPosi,"READ_POSI");
        structure.setValue(oldFileName,"OLDFILENAM");
        structure.setValue(actFileName,"ACTFILENAM");
        structure.setValue(oldCFileNo,"OLDCFILENO");
        structure.setValue(actCFileNo,"ACTCFILENO");
        structure.setValue(recordSize,"RECORDSIZE");
        
        JCO.Structure selectionStructure = importParameterList.getStructure("SELECTION");


        // Setting START_DATE and STOP_DATE values
        ArrayList tsArrayList = null;

		// Only on the first poll does the window start come from getEndAndStartTimestamps, at
		// positions 2 and 3. Later polls reuse the end of the previous window.
		if ( startDate == null &&  startTime== null) {
			//get all the start Date and TimeStamps from SAP
			tsArrayList = getEndAndStartTimestamps();
			System.out.println("Calling first time getEndAndStartTimestamps  method ");
			if (tsArrayList == null) {
				releaseClient(jcoClientObj);
				return null;
			}
			
			startDate = (String) tsArrayList.get(2);
			startTime = (String) tsArrayList.get(3);		
		}
        
        // Position 0 holds the current date and position 1 the current time. Both become the
        // window end and then the next window start.
        currentTimeArrayList  = getSystemTimestamp();
        if(currentTimeArrayList == null){
            printOut("currentTimeArrayList  is null "+",test returned ");
            logToErrorFile("ERROR  :",reportingName + " : " + entity, " currentTimeArrayList  is null "+",test returned ");
            releaseClient(jcoClientObj);
            return null;
        }

        currentDate = (String)currentTimeArrayList.get(0);
        currentTime = (String)currentTimeArrayList.get(1);
         
        printOut("Trying to fetch records from : " + startDate + " " + startTime +  " To " + currentDate + " " + currentTime);
        String timeSeconds="00";

        // Seconds are fixed at "00" for both window edges, and the stop value is passed as
        // STOP_DATE.
        startTimeStamp = startDate + startTime + timeSeconds;
        stopTimeStamp =  currentDate + currentTime + timeSeconds;
             
        selectionStructure.setValue("L", "WHICHLOG");
        selectionStructure.setValue(startTimeStamp, "STARTDATE");
        selectionStructure.setValue(stopTimeStamp, "STOP_DATE");
        
        
        // Stored in the inherited instanceName field and sent as INST, which restricts the read to
        // this instance's entries.
        instanceName = getInstanceName();
        
        selectionStructure.setValue(instanceName,"INST");

        // The window start moves forward before the read runs. If the read then fails, the next
        // poll starts at this window's end and does not re-read this window.
        startDate = currentDate;
        startTime = currentTime;        

        try {
            executeFunction(syslogFunction, jcoClientObj, false);
        } catch(Exception e) {
            printOut("Error : Exception while executing function : " + e.toString());
            logToErrorFile("ERROR", entity , "Exception while executing function : " + e.toString());
            releaseClient(jcoClientObj);
            return null;
        }
 
        JCO.ParameterList tableParameterList = syslogFunction.getTableParameterList();
        JCO.Table table = null;

        table = tableParameterList.getTable("SYSLOG_IN_TABLE");
        
        double transactionDouble = 0;
        double warningDouble = 0;
        double dumpDouble = 0; 
        double debugDouble = 0; 
        double memoryDouble = 0; 
        double errorDouble = 0; 

        // The ...Prev variables and rules form the pending record. A row is counted only when the
        // next non-continuation row arrives or the table ends, because continuation rows keep
        // adding text to it first.
        String terminal = ""; 
        String username = "";
        String client = "";
        String severity = "";
        String programName = ""; 
        String dateOnly = ""; 
        String timeOnly = "";
        String centData=null;
        String prevCentData=null;
        // Stays 1 until the first classified row seeds the pending record; the branch below then
        // switches it to 0.
        int firstRecord = 1;
        String rules = "";
        String clientPrev="";
        String userPrev="";
        String terminalPrev="";
        String severityPrev="";
        String alertPrev="";
        String datePrev="";
        String timePrev="";
        String programPrev="";
        String categoryPrev="";
        int flushedTheLine=0;
        
        
        for(int i=0;i<table.getNumRows();i++) {

            table.setRow(i);
            ArrayList arraylist=null;
            double severityDouble=0;

            // Now choosing which all measures to add 
            ArrayList patternKeywordsList = new ArrayList();
            boolean valueFound = false;
            String categoryKey; 
            double measureDouble = 0;
            String areaSubKey = table.getString("AREA")+ "_" + table.getString("SUBID");
            
            centData = table.getString("CENTDATA");
            
            printOut(" DEBUG "+" : centData  :" + centData);
            printOut(" DEBUG "+" : Area SubId  :" + areaSubKey);
            
            // A row whose CENTDATA starts with "p" is not counted. It is kept, and its text from
            // position 116 on is passed as extra context with the next classified row. A later "p"
            // row replaces an earlier one.
            if(centData.startsWith("p")){
                prevCentData = centData;
                printOut(" DEBUG "+" : prevCentdata   :" + prevCentData);                
            }else if(areaSubKey == null || areaSubKey.trim().length() <= 0 ){
                continue;
            }else {
                arraylist = (ArrayList)tSL1DDataHashtable.get(areaSubKey);
                
                if(arraylist == null || arraylist.isEmpty() || arraylist.size() == 0){
                    logToErrorFile("ERROR", entity,"While checking this areaSubID '"+ areaSubKey + "' we found null or empty arraylist");
                    printOut("ERROR " + entity + "  While checking this area subid '" + areaSubKey + "' we found null or empty arraylist");
                    continue; 
                }

                // Positions follow the list built in getDataFromTSL1DTable: 0 classId, 2 severity,
                // 3 MONBEW, 4 MONKAT.
                String classid = (String)(arraylist.get(0));
                severity = (String)(arraylist.get(2));
                String MONBEW = (String)arraylist.get(3);
                String MONKAT = (String)arraylist.get(4);

                printOut(" DEBUG "+" : Class ID  :" + classid);
                printOut(" DEBUG "+" : severity  :" + severity);               
                printOut(" DEBUG "+" : MONBEW  value  :" + MONBEW);               
                printOut(" DEBUG "+" : MONKAT  value  :" + MONKAT);               

		
                // Will filter this syslog line from counting against the default measures via this flag
                boolean filterThisSyslog = false;
                
                severityDouble = Double.parseDouble(severity);
                // MONKAT is a TSL4T key. A MONKAT missing from the English TSL4T rows gives null
                // here and the line is skipped.
                String categoryString = (String)tSL4TDataHashtable.get(MONKAT);
                if(categoryString == null){
                    logToErrorFile("ERROR", entity,"No English descriptor found for category '"+ MONKAT + "' of areaSubID '" + areaSubKey + "'");
                    printOut("ERROR " + entity + "  No English descriptor found for category '" + MONKAT + "' of area subid '" + areaSubKey + "'");
                    continue;
                }
                categoryString = categoryString.trim();
                
                // categoryString is a trimmed value taken from this same table, whose values are
                // stored trimmed, so this test holds for every row that reaches it and both
                // filters are applied.
                if((tSL4TDataHashtable.contains(categoryString))){

                    if(showAlerts){
                        if(MONBEW.trim().equalsIgnoreCase("RA") || MONBEW.trim().equalsIgnoreCase("YA")){
				printOut(" INFO "+ " :  user selected show alerts only yes option");
                        }else{
                            filterThisSyslog = true;}
                    }
                    // Example: with a cut-off of 3, a row of severity 2 is excluded from its
                    // default category but can still count under custom patterns.
                    if( severityDouble < severityCutoff ){
                        filterThisSyslog = true;
                    }                                                                                       
                }
                if(filterThisSyslog){
                    printOut("Syslog line has been filtered from inclusion in default categories");
                }
                ArrayList measureArrayList = (ArrayList) measureHashtable.get(categoryString);
                
                if(measureArrayList == null){
                    printOut(" INFO "+" : measureHashtable  arraylist value is null ");
                }
		
                // Lines whose AREA_SUBID has no English TSL1T text are skipped.
                String fullDesc = (String)tSL1TDataHashtable.get(areaSubKey);
                if(fullDesc == null){
                    logToErrorFile("ERROR", entity,"No English text found for areaSubID '"+ areaSubKey + "'");
                    printOut("ERROR " + entity + "  No English text found for area subid '" + areaSubKey + "'");
                    continue;
                }
                fullDesc = fullDesc.trim();
                if(centData.length() < 116){
                    logToErrorFile("ERROR", entity,"Syslog line shorter than expected for areaSubID '"+ areaSubKey + "' : " + centData);
                    printOut("ERROR " + entity + "  Syslog line shorter than expected for area subid '" + areaSubKey + "' : " + centData);
                    continue;
                }
                String ts = centData.substring(4,20);
                terminal = centData.substring(32,40);
                // Blank terminal, user, program and client fields are replaced with "-" so that no
                // column of a diagnosis line is empty.
                if(terminal.trim().length() == 0){ 
                    terminal = "-";
                }
                username = centData.substring(40,52);
                if(username.trim().length()==0){ 
                    username = "-";
                }
                programName = centData.substring(72,112);
                if(programName.trim().length()==0){ 
                    programName = "-"; 
                }
                client =  centData.substring(112,115); 
                if(client.trim().length() == 0){ 
                    client = "-";
                }
                
                // Record layout taken by fixed offsets into CENTDATA: timestamp at 4-20, terminal
                // 32-40, user 40-52, program 72-112, client 112-115, free text from 116 on. Rows
                // shorter than 116 characters are skipped before this point.
                String centDataDetails = centData.substring(116);
                // The 16-character timestamp starts with 8 date characters followed by 6 time
                // characters. They are joined with "_" for the time formatter.
                String strDate = ts.substring(0,8); 
                String strTime = ts.substring(8,14);
                
                String tempDateTime = strDate + "_" + strTime; 
                timeOnly = convertTimeOnlyFormatEG(tempDateTime); 
                dateOnly = convertDateOnlyFormatEG(strDate); 
                printOut(" DEBUG "+" : Category  :" + categoryString);
                
                printOut(" DEBUG "+" : CentData   :" + centData);
                printOut(" DEBUG "+" : Time Stamp :" + ts);
                printOut(" DEBUG "+" : dateOnly  :" + dateOnly + "  ,timeOnly  : " + timeOnly);
                printOut(" DEBUG "+" : Terminal name :" + terminal);
                printOut(" DEBUG "+" : User name :" + username);
                printOut(" DEBUG "+" : Client :" + client);
                printOut(" DEBUG "+" : Program Name :" + programName);
                printOut(" DEBUG "+" : Before centdataDetails :" + centDataDetails);                
                
		// Checking centdata details string with fulldescription to apply applicable rules

                String prevCData = null;
                // The "p" row text is used only if it reaches the 116-character boundary. It is
                // cleared right after use, so it affects only this one row.
                if(prevCentData != null && prevCentData.length() >= 116){
                    prevCData = prevCentData.substring(116);
                }
                
                // The helper's result is the rules text for this row. A leading ">" marks the row
                // as a continuation of the pending record.
                String rulesApplied  = AsAbapSysLogTestHelper.checkWhichRulesToApply(centDataDetails,fullDesc,prevCData);
                prevCentData = null;

                Enumeration customKeys = null; 
                String customKeyDescription = null;
                String customKeyDescription1 = null;
                ArrayList patternArrList=null;
     
                customKeys = newDescHT.keys();
                String tempKeyValue = null;
                
                // The alert label for this row's MONBEW. It goes into the pending record only when
                // a new record starts, so continuation rows keep the first row's alert.
                String alertPRErule=(String)alertCategoryHashtable.get(MONBEW);
                if(firstRecord == 0){
                    // The continuation text is appended to the pending rules, and the pending
                    // fields take this row's values with a trailing space. Unless this is the last
                    // row, counting is deferred to a later row.
                    if(rulesApplied.startsWith(">")){
                        // Continuation line: append it to the pending record
                        rules = rules + " ," + rulesApplied;
                        clientPrev = client + " ";
                        userPrev = username + " ";
                        terminalPrev = terminal + " ";
                        severityPrev = severity;
                        datePrev = dateOnly;
                        timePrev = timeOnly;
                        programPrev = programName + " ";
                        categoryPrev = categoryString;
                        if(i != table.getNumRows()-1){
                            continue;
                        }
                    }
                        
                                // Builds the pending record's diagnosis line with fieldSep between
                                // the columns: client, user, terminal, severity, alert, date-time,
                                // "-", program, rules. The current row then becomes the new
                                // pending record, while categoryPrev still names the old record's
                                // category until after counting.
                                String line = clientPrev+fieldSep+userPrev+fieldSep+terminalPrev+fieldSep+severityPrev+fieldSep+alertPrev+fieldSep+datePrev+" "+timePrev+fieldSep+"-"+fieldSep+programPrev+fieldSep+rules;
                                rules = rulesApplied;
                                clientPrev = client;
                                userPrev=username;
                                terminalPrev=terminal;
                                severityPrev=severity;
                                alertPrev=alertPRErule;
                                datePrev=dateOnly;
                                timePrev=timeOnly;
                                programPrev=programName;

                        ArrayList tempALRules =null;
                        boolean flag1=false;
                        String temp999 = null;
                        customKeyDescription = null;
                        customKeyDescription1 = null;
                        patternArrList=null;
                        
                        
                        printOut("Checking for presence of custom patterns:");
                     
                        // A description matches only if each of its keywords occurs in this row's
                        // TSL1T text or its rules text. The first missing keyword stops the check,
                        // so "user*locked" needs both words.
                        while( customKeys.hasMoreElements()){
                            customKeyDescription = (String) customKeys.nextElement();
                            patternArrList=(ArrayList)newDescHT.get(customKeyDescription);
                            String keyWord = null;
                            for(int x=0;x<patternArrList.size();x++){
                                keyWord=(String)patternArrList.get(x);
                               if (fullDesc.indexOf(keyWord) != -1 || rulesApplied.indexOf(keyWord) > -1){
                                    flag1 = true;
                            }else{
                                flag1 = false;
                                break;
                            }
                        }
                            if(flag1){
                                patternKeywordsList.add(customKeyDescription);
                            
                                printOut("DEBUG : Found pattern "+customKeyDescription); 
                            }
                        }       
                        customKeyDescription=null;
                        int ntimes=0;

                        // Usually a single pass that counts the line just built. When the current
                        // row is the last one and not a continuation, a second pass counts that
                        // row too, so the table's final record is not dropped; ntimes caps this at
                        // two passes.
                        do{
                            ntimes++;

                            // temp8 is the rules column together with its leading separator. If it
                            // is blank, continue jumps to the loop condition, skipping all
                            // counting on this pass.
                            if(rules.trim().length() > 0) {
                        	String temp8 = line.substring(line.lastIndexOf(fieldSep));
                        	if(temp8 == null || temp8.trim().length() == 0)
                                continue;
                                
                            // classId and filterThisSyslog come from the current row, while the
                            // line and categoryPrev belong to the record just completed.
                            // Custom-pattern categories are counted even when filterThisSyslog is
                            // set.
                            if (classid.equalsIgnoreCase("T")){
                                if(!filterThisSyslog){
                                    addToMeasureHash(categoryPrev, TRANSACTIONS, asAbapSyslogTransactionsDDHashtable, line, measureHashtable);
                                }
                                for ( int patternIdx = 0;  patternIdx < patternKeywordsList.size(); patternIdx++ ){
                                    categoryKey = (String)patternKeywordsList.get(patternIdx);
                                    ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(categoryKey);
                                    addToMeasureHash(categoryKey, TRANSACTIONS, asAbapSyslogTransactionsDDHashtable, line, measureHashtable);
                                }
                                }
                                
                            if (classid.equalsIgnoreCase("W")){
                                if(!filterThisSyslog){
                                    addToMeasureHash(categoryPrev, WARNINGS, asAbapSyslogWarningDDHashtable, line, measureHashtable);
                                }
                                for ( int patternIdx = 0;  patternIdx < patternKeywordsList.size(); patternIdx++ ){
                                    categoryKey = (String)patternKeywordsList.get(patternIdx);
                                    ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(categoryKey);
                                    addToMeasureHash(categoryKey, WARNINGS, asAbapSyslogWarningDDHashtable, line, measureHashtable);
                                }
                            }

                            // The text tests are case-sensitive, and one line can count under
                            // several measures. For example, a class W line containing "memory"
                            // counts under WARNINGS and MEMORY, but "Memory" would not match.
                            if (temp8.indexOf("Run-time error") > -1){
                                if(!filterThisSyslog){
                                    addToMeasureHash(categoryPrev, DUMPS, asAbapSyslogDumpsDDHashtable, line, measureHashtable);
                                }
                                for ( int patternIdx = 0;  patternIdx < patternKeywordsList.size(); patternIdx++ ){
                                    categoryKey = (String)patternKeywordsList.get(patternIdx);
                                    ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(categoryKey);
                                    addToMeasureHash(categoryKey, DUMPS, asAbapSyslogDumpsDDHashtable, line, measureHashtable);
                                }
                            }


                            if (classid.equalsIgnoreCase("K")){
                                if(!filterThisSyslog){
                                    addToMeasureHash(categoryPrev, ASPROBLEMS, asAbapSyslogASProblemDDHashtable, line, measureHashtable);
                                }
                                for ( int patternIdx = 0;  patternIdx < patternKeywordsList.size(); patternIdx++ ){
                                    categoryKey = (String)patternKeywordsList.get(patternIdx);
                                    ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(categoryKey);
                                    addToMeasureHash(categoryKey, ASPROBLEMS, asAbapSyslogASProblemDDHashtable, line, measureHashtable);
                                }
                            }
                 

                            if (temp8.indexOf("memory") > -1) {
                                if(!filterThisSyslog){
                                    addToMeasureHash(categoryPrev, MEMORY, asAbapSyslogMemoryProblemDDHashtable, line, measureHashtable);
                                }
                                for ( int patternIdx = 0;  patternIdx < patternKeywordsList.size(); patternIdx++ ){
                                    categoryKey = (String)patternKeywordsList.get(patternIdx);
                                    ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(categoryKey);
                                    addToMeasureHash(categoryKey, MEMORY, asAbapSyslogMemoryProblemDDHashtable, line, measureHashtable);
                                }
                            }
                            
                 
                            // Lines containing "Run-time error" already counted as DUMPS are kept
                            // out of ERRORS by the second test.
                            if (temp8.indexOf("error") > -1 && temp8.indexOf("Run-time error") <= -1) {
                                if(!filterThisSyslog){
                                    addToMeasureHash(categoryPrev, ERRORS, asAbapSyslogErrorsDDHashtable, line, measureHashtable);
                                }
                                for ( int patternIdx = 0;  patternIdx < patternKeywordsList.size(); patternIdx++ ){
                                    categoryKey = (String)patternKeywordsList.get(patternIdx);
                                    ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(categoryKey);
                                    addToMeasureHash(categoryKey, ERRORS, asAbapSyslogErrorsDDHashtable, line, measureHashtable);
                                }
                            }
                            
                            
                      }
                            // On the last row the line is rebuilt from the pending record, which
                            // now holds this row, and is marked for the second pass of the loop.
                            if(!rulesApplied.startsWith(">")){
                                if(i==table.getNumRows()-1){
                                    line = clientPrev+fieldSep+userPrev+fieldSep+terminalPrev+fieldSep+severityPrev+fieldSep+alertPrev+fieldSep+datePrev+" "+timePrev+fieldSep+"-"+fieldSep+programPrev+fieldSep+rules;
                                    flushedTheLine=1;
                                    categoryPrev=categoryString;
                                }
                            }
                     }while(flushedTheLine!=0 && ntimes<2);
                        String alert="";
                        // Only now does the category move to the current row, so the counting
                        // above used the previous record's category.
                        categoryPrev=categoryString;
                    }else{
                        // The first classified row only seeds the pending record; it is counted
                        // when the next record starts or the table ends.
                        rules = rulesApplied;
                        clientPrev = client;
                        userPrev=username;
                        terminalPrev=terminal;
                        severityPrev=severity;
                        alertPrev=alertPRErule;
                        datePrev=dateOnly;
                        timePrev=timeOnly;
                        programPrev=programName;
                        categoryPrev=categoryString;
                        firstRecord=0;
                    }
                    
            }
            
        }


        // Now adding the total value for the keys ;
        Set keySet = measureHashtable.keySet();
        Iterator setIterator = keySet.iterator();
        while(setIterator.hasNext()) {
            String descString = (String) setIterator.next();
            ArrayList tempArrayList1 = (ArrayList) measureHashtable.get(descString);

            double totalSum = 0; 
            // ALL sums only TRANSACTIONS, WARNINGS and ASPROBLEMS. For counts [3,2,1,4,0,5] the
            // total is 3+2+4=9, and DUMPS, MEMORY and ERRORS are left out.
            totalSum = ((Double)tempArrayList1.get(TRANSACTIONS)).doubleValue() + ((Double)tempArrayList1.get(WARNINGS)).doubleValue() + ((Double)tempArrayList1.get(ASPROBLEMS)).doubleValue(); 
            tempArrayList1.set(tempArrayList1.size() -1, new Double(totalSum));
            measureHashtable.put(descString, tempArrayList1);   
        }
        
        printOut(" DEBUG "+" : measureHashtable  values are  :" + measureHashtable);           
         
        printOut(" DEBUG "+" : Number of records in SYSLOG_IN_TABLE table : "+table.getNumRows());
        
        printOut(" DEBUG "+" : asAbapSyslogTransactionsDDHashtable  :" + asAbapSyslogTransactionsDDHashtable);
        printOut(" DEBUG "+" : asAbapSyslogWarningDDHashtable  :" + asAbapSyslogWarningDDHashtable);
        printOut(" DEBUG "+" : asAbapSyslogDumpsDDHashtable  :" + asAbapSyslogDumpsDDHashtable);
        printOut(" DEBUG "+" : asAbapSyslogASProblemDDHashtable  :" + asAbapSyslogASProblemDDHashtable);
        printOut(" DEBUG "+" : asAbapSyslogMemoryProblemDDHashtable  :" + asAbapSyslogMemoryProblemDDHashtable);
        printOut(" DEBUG "+" : asAbapSyslogErrorsDDHashtable  :" + asAbapSyslogErrorsDDHashtable);
        } catch (RuntimeException e) {
            releaseClient(jcoClientObj);
            throw e;
        }
        
        releaseClient(jcoClientObj); 


  
        return measureHashtable;
        
    }


    /**
     * Helper method which increments the given measure and collects the record text (in the form of line)
     * into the given detailed diagnosis Hashtable.
     */

    void addToMeasureHash(String descr, int measIndex, Hashtable ddHashtable, String ddLine, Hashtable measureHashtable){
        // Adds one to the slot at measIndex in descr's list of measureHashtable, for example
        // WARNINGS going from 2.0 to 3.0. It then appends ddLine to descr's list in ddHashtable,
        // creating that list on first use. The same line can therefore appear in several diagnosis
        // tables, and repeats within one list are kept.
        double measureDouble=0;
        ArrayList tempArrayList = (ArrayList) measureHashtable.get(descr);
         if(tempArrayList == null){
             printOut("Warning : measList found to be null for descr " + descr + ", MEAS " + measIndex + ", ddLine " + ddLine + ", measureHashtable " + measureHashtable);
         }
        measureDouble = ((Double)tempArrayList.get(measIndex)).doubleValue();
        measureDouble++; 
        tempArrayList.set(measIndex,new Double(measureDouble));     
        
        ArrayList tempArrayList1 =(ArrayList)ddHashtable.get(descr);
        if(tempArrayList1 == null){
            tempArrayList1 = new ArrayList();
            ddHashtable.put(descr,tempArrayList1);
        }
        tempArrayList1.add(ddLine);
        
    }//end addToMeasureHash()
    
    /**
     * Resets the detailed diagnosis hashtables.
     */
    
    public void freeTest() {
            // Assigns new tables instead of clearing the old ones, so a reference to an old table
            // held elsewhere keeps its contents.
            asAbapSyslogTransactionsDDHashtable = new Hashtable();
            asAbapSyslogWarningDDHashtable = new Hashtable();
            asAbapSyslogDumpsDDHashtable = new Hashtable();
            asAbapSyslogASProblemDDHashtable = new Hashtable();
            asAbapSyslogMemoryProblemDDHashtable = new Hashtable();
            asAbapSyslogErrorsDDHashtable = new Hashtable();
    }//end freeTest()

    private void getDataFromTSL1DTable() {

        // No condition list is passed for TSL1D. Rows are keyed AREA_SUBID, and a later row with
        // the same key replaces an earlier one.
        String tableName = "TSL1D";
        
        ArrayList conditionList = new ArrayList(); 
        
        ArrayList tempArrayList = null; 

        String fieldCSV = getFldCSV(fieldNamesList);

        // Calling helper method in super class
        tempArrayList = getTblData(tableName, fieldCSV, null);

        printOut("DEBUG : Got  " + tempArrayList.size() + " rows of " + tableName + " table data");
        
        String area;
        String subId; 
        String classId;
        String subClassId; 
        String severity; 
        String monbew;
        String monkat; 
        for(int i = 0; i < tempArrayList.size(); i++) {
            ArrayList measureArrayList = (ArrayList)tempArrayList.get(i);
            area = (String)(measureArrayList.get(AREA));
            subId = (String)(measureArrayList.get(SUBID));
            classId = (String)(measureArrayList.get(CLASID));
            subClassId = (String)(measureArrayList.get(SUBCLASID));
            severity = (String)(measureArrayList.get(SEVERITY));
            monbew = (String)(measureArrayList.get(MONBEW));
            monkat = (String)(measureArrayList.get(MONKAT));
            String key = area + "_" + subId; 
            ArrayList tempArrayList1 = new ArrayList(); 
            tempArrayList1.add(classId);
            tempArrayList1.add(subClassId);
            tempArrayList1.add(severity);
            tempArrayList1.add(monbew);
            tempArrayList1.add(monkat);
            
            tSL1DDataHashtable.put(key, tempArrayList1);
        }
        
    }
    
    private void getDataFromTSL4TTable() {

        String tableName = "TSL4T";
        
        ArrayList conditionList = new ArrayList(); 
        // Only rows with RSLGSPRA = 'E' are requested. Keys are stored untrimmed, so a MONKAT from
        // TSL1D must match RSLGNKKY exactly.
        conditionList.add("RSLGSPRA = 'E'"); 
        
        ArrayList tempArrayList = null; 

        String fieldCSV = getFldCSV(fieldNamesList1);

        // Calling helper method in super class
        tempArrayList = getTblData(tableName, fieldCSV, conditionList);

        printOut("DEBUG : Got " + tempArrayList.size() + " rows of " + tableName + "  table data");
        
        String rsLgnkky;
        String rslGspra; 
        String desc; 
        for(int i = 0; i < tempArrayList.size(); i++) {
            ArrayList measureArrayList = (ArrayList)tempArrayList.get(i);
            rsLgnkky = (String)(measureArrayList.get(RSLGNKKY));
            rslGspra = (String)(measureArrayList.get(RSLGSPRA));
            desc = ((String)(measureArrayList.get(RSLGNKVA))).trim();
            tSL4TDataHashtable.put(rsLgnkky, desc);
          }
        
    }

    private void getDataFromTSL1TTable() {
        

        String tableName = "TSL1T";
        
        ArrayList conditionList = new ArrayList(); 
        // Only rows with SPRAS = 'E' are requested. The text is stored untrimmed and is trimmed
        // where collectDataFromSyslog uses it.
        conditionList.add("SPRAS = 'E'"); 
        
        ArrayList tempArrayList = null; 

        String fieldCSV = getFldCSV(fieldNamesList2);

        // Calling helper method in super class
        tempArrayList = getTblData(tableName, fieldCSV, conditionList);

        printOut("DEBUG : Got " + tempArrayList.size() + " rows of " + tableName + " table data");
        
        String area;
        String subId; 
        String txt; 
        String spras; 
        String key; 
        for(int i = 0; i < tempArrayList.size(); i++) {
            ArrayList measureArrayList = (ArrayList)tempArrayList.get(i);
            spras = (String)(measureArrayList.get(SPRAS));
            area = (String)(measureArrayList.get(AREA2));
            subId = (String)(measureArrayList.get(SUBID2));
            txt = (String)(measureArrayList.get(TXT));
            key = area + "_" + subId; 
            
            tSL1TDataHashtable.put(key, txt);
        }
        
    }

    /**
     * Joins the names with commas, for example ["SPRAS","AREA","SUBID","TXT"] becomes
     * "SPRAS,AREA,SUBID,TXT". The list must hold at least one name, because the last element is
     * read unconditionally.
     */
    private String getFldCSV(ArrayList fieldNamesList) {
        StringBuffer fieldCSVStringBuffer = new StringBuffer(); 
        int i = 0; 
        for( ; i < fieldNamesList.size() - 1; i++) {
            fieldCSVStringBuffer.append((String)fieldNamesList.get(i)).append(",");
        }
        fieldCSVStringBuffer.append((String)fieldNamesList.get(i));
        return fieldCSVStringBuffer.toString(); 
    }


  
    public void computeMeasures(Hashtable params) {
    	

        jCo2MeasureHashtable = new Hashtable(); 

        // A null or empty result leaves jCo2MeasureHashtable empty for this poll.
        Hashtable tempHashtable = collectDataFromSyslog();

        if( tempHashtable != null && tempHashtable.size() > 0 ){
		
            if(!tempHashtable.isEmpty()){
                // keys() of a non-empty Hashtable is also an Iterator, so this cast holds here.
                Iterator hashtableIterator = (Iterator) tempHashtable.keys();
                String key = null;
                ArrayList tempArrayList = null; 
                while(hashtableIterator.hasNext()){
                    key = (String)hashtableIterator.next();    
                    tempArrayList = new ArrayList(); 
                    tempArrayList = (ArrayList) tempHashtable.get(key); 
                    printOut(" DEBUG "+" : Key   :" + key + " ,  ArrayList   :" + tempArrayList);
                    jCo2MeasureHashtable.put(key, tempArrayList); 
                }
            }
        }
    }
    
    protected Hashtable getMeasureHashtable() {
        return jCo2MeasureHashtable; 
    }
    
    public static void main(String[] args) {        
        // The value after "-password" is replaced in place with its EgCrypt.decrypt result before
        // the constructor reads the arguments. Only the first occurrence is handled.
        for(int i = 0;i < args.length; i++){
            if(args[i].equalsIgnoreCase("-password")){
                args[i+1]=EgCrypt.decrypt(args[i+1]);
                break;
            }
        }
        AsAbapSyslgJco2Test jcoTest = new AsAbapSyslgJco2Test(args);
        int i = 0;
        // Runs four polls ten seconds apart. Because the window start carries over, each later
        // poll reads only entries since the previous one.
        while(i++ < 4){
            
            System.out.println("Calling collectDataFromSyslog  :" + jcoTest.collectDataFromSyslog());
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}//end AsAbapSyslgJco2Test
