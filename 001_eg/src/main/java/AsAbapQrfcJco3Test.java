/*
 * Collects queued RFC (qRFC) queue statistics from an ABAP system through JCo for the outbound and
 * inbound directions. computeMeasures calls getQrfcInfo once per direction. Each call runs a
 * remote overview function through getTableViewAndData and walks the paired QTABLE and QVIEW rows.
 * It counts queue states and time thresholds, and appends one delimited detail line per row to
 * direction-keyed hashtables. The two count lists are summed into an "All" list and stored under
 * direction keys for getMeasureHashtable. The detail hashtables keep growing across runs until
 * freeTest replaces them.
 */
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds on AsAbapJco3Base, which supplies destName, debug, entity, printOut, parameter lookup,
 * session handling and the timestamp and string helpers used below.
 */
public class AsAbapQrfcJco3Test  extends AsAbapJco3Base{

String sysnr, user, pass;
  /**
   * Stays null here and is only read when an execution error is logged.
   */
  String thisServer = null;
  
   
  
  /**
   * Both cutoffs hold hours while the constructor parses them and milliseconds once it finishes,
   * so getQrfcInfo compares them directly with millisecond queue durations.
   */
  private double longRunningQCutoff = 0;
  private double longReadyQCutoff = 0;
  
  /**
   * Used when the running cutoff parameter is absent or unparsable, giving 24 * 3600000 =
   * 86,400,000 ms.
   */
  private static final int DEFAULT_LONG_RUNNING_QUEUE_CUTTOFF_HOURS = 24;
  private static final int DEFAULT_LONG_READY_QUEUE_CUTTOFF_HOURS = 1;
  
  /**
   * Filled by the static block with one -5 per measure name (11 entries); computeMeasures stores
   * this shared list for a direction whose query returned null.
   */
  private static ArrayList defaultMeasures = new ArrayList();
  
  /**
   * Each of these eight tables maps a direction key ("OutBound" or "InBound") to an ArrayList of
   * delimited detail lines, one per queue row in the matching state.
   */
  public Hashtable asAbapQrfcSysFailHashtable = new Hashtable();
  public Hashtable asAbapQrfcSysLoadlHashtable = new Hashtable();
  public Hashtable asAbapQrfcCpicErrlHashtable = new Hashtable();
  public Hashtable asAbapQrfcWaitingHashtable = new Hashtable();
  public Hashtable asAbapQrfcNoSendsHashtable = new Hashtable();
  public Hashtable asAbapQrfcLongReadyHashtable = new Hashtable();
  public Hashtable asAbapQrfcLongRunningHashtable = new Hashtable();
  public Hashtable asAbapQrfcLongDurationHashtable = new Hashtable();
  
  /**
   * Static and shared by all instances; it is loaded once by the first constructor that finds it
   * with length zero.
   */
  private static String fieldSep = new String("");
  /**
   * Serves only as the monitor for the one-time load of fieldSep.
   */
  private static String syncLock = new String("x");
 
  /**
   * These three keys name the entries in jCo3MeasureHashtable, and the first two also key the
   * detail hashtables.
   */
  private static final String OUT_BOUND = "OutBound" ;
  
  private static final String IN_BOUND = "InBound" ;
  
  private static final String ALL = "All";
  
  /**
   * Replaced on every computeMeasures call, so getMeasureHashtable returns only the latest run's
   * lists.
   */
  protected Hashtable jCo3MeasureHashtable = new Hashtable();
  /**
   * The order of these names is the order of the values getQrfcInfo returns, and computeMeasures
   * pairs them by index when printing.
   */
  public static final ArrayList debugMeasureNames= new ArrayList();
  
    static {
      
      
      debugMeasureNames.add("Queue entries");
      debugMeasureNames.add("Queues");
      debugMeasureNames.add("Queues blocked");
      debugMeasureNames.add("SYSFAILs");
      debugMeasureNames.add("SYSLOADs");
      debugMeasureNames.add("CPICERRs");
      debugMeasureNames.add("WAITING");
      debugMeasureNames.add("Nosends");
      debugMeasureNames.add("Long ready queues");
      debugMeasureNames.add("Long running queues");
      debugMeasureNames.add("Long duration queues");
     
        // Sizes the default list from the name list so both always have the same length.
        for(int i = 0; i < debugMeasureNames.size(); i++){
          defaultMeasures.add(new Double(-5)); 
        }
      
    }    
    
 /**
  * Parses both cutoff parameters, falling back to the defaults when a parameter is missing or
  * Double.parseDouble throws. For example, "2" for the ready cutoff yields 2 * 3600000 = 7,200,000
  * ms.
  */
 public AsAbapQrfcJco3Test( String args[]){
      super(args);
    // Declares one measure per debug name (11) to the base class.
    setMeasureCount(debugMeasureNames.size());
      
      String longReadyParam = getValueForParam("longReadyCutoff(hrs)");
      String longRunningParam = getValueForParam("longRunningCutoff(hrs)");
      if ( longReadyParam != null ){
        try{
          longReadyQCutoff = Double.parseDouble(longReadyParam );
        }catch(Exception e){
          longReadyQCutoff = DEFAULT_LONG_READY_QUEUE_CUTTOFF_HOURS ;
        }
      }else{
        longReadyQCutoff = DEFAULT_LONG_READY_QUEUE_CUTTOFF_HOURS ;
      }
      
      // Printed before the multiplication below so the log shows hours rather than milliseconds.
      if ( debug ){
        printOut("Long Ready QCutoff in Hours  :" + longReadyQCutoff );
      }
      
      // hours to milliseconds
      longReadyQCutoff = longReadyQCutoff * 3600000;
      
      
      
      
      if ( longRunningParam != null ){
        try{
          longRunningQCutoff = Double.parseDouble(longRunningParam );
        }catch(Exception e){
          longRunningQCutoff = DEFAULT_LONG_RUNNING_QUEUE_CUTTOFF_HOURS ;
        }
      }else{
        longRunningQCutoff = DEFAULT_LONG_RUNNING_QUEUE_CUTTOFF_HOURS ;
      }
    
      if ( debug ){
        printOut("Long Running QCutoff in Hours  :" +  longRunningQCutoff );
       }
      // Converts the running cutoff from hours to milliseconds, e.g. the default 24 becomes
      // 86,400,000.
      longRunningQCutoff = longRunningQCutoff * 3600000;


      
 
       // Double-checked test: the outer check skips locking once the separator is loaded, and the
       // inner check stops a second thread from loading it again after waiting on syncLock.
       if ( fieldSep.length() == 0 ){
             synchronized (syncLock){
                 if ( fieldSep.length() == 0 ){
                     EgTesterInfo ei=new EgTesterInfo("agent");
                     fieldSep=ei.getDDSeparator1();
                 }
             }
          }
           
      
 }
 
 /**
  * Reads the QDEEP text as base 16, so "1A" gives 26. Text that is not hex throws
  * NumberFormatException out to the caller.
  */
 private double hexTodecimal(String hex){
  int decimal = Integer.parseInt(hex, 16);
  return decimal;
 }
 
  /**
   * Returns the trimmed value of the named column in the current row, or "N/A" when reading it
   * throws (for example, for a column the table lacks).
   */
  private String getFieldNameFromRow(JCoTable tab, String param ){
          String dest = "N/A";
         try {
            
            dest = tab.getString(param).trim();
         }
         catch(Exception e){
           
          dest = "N/A"; 
         }
         
         return dest;
      }
  
   /**
    * Converts both "yyyyMMdd_HHmmss"-style stamps through the base's timeStampToMillsecond and
    * returns end minus start, so stamps two hours apart give 7,200,000.
    */
   private double getQProcessTime(String fromTime, String toTime){
        double timeInMilli = 0 ;
        long fromTimeStamp = timeStampToMillsecond(fromTime);
        long toTimeStamp = timeStampToMillsecond(toTime);

        timeInMilli = toTimeStamp - fromTimeStamp  ;

        return timeInMilli;
  }
  
  
  /**
   * Runs the named overview function and returns 11 counts in debugMeasureNames order, or null
   * when the destination, function or call fails. As a side effect, it appends detail lines for
   * each matched state to the hashtables under the given direction.
   */
  ArrayList getQrfcInfo(String tableName, String direction){
    ArrayList returnList = new ArrayList();
    
    ArrayList ddLines = new ArrayList();
    double qEntriesCount = 0;
      double noOfQueues = 0;
      double noOfQBlocked = 0;
      double noOfSysFails = 0;
      double noOfSysLoads = 0;
      double noOfCpicErrs = 0;
      double noOfWaitStatus = 0;
      double noOfNoSendStatus = 0;
      
      double noSend8OutOfRange = 0;
      double noSend9OutOfRange = 0;
      double longReadyQueues = 0;
      double longRunningQueues = 0;
      double longDurationQueues =0;
      
      
      String mandt=null,qname=null,dest=null;
      double qdeep=0;
      String qlockcnt=null,qrfcuser=null,qrfcfnam=null;
      String startTime=null,startTimeForEg=null,endEtime=null,endEtimeForEg=null,retryNr=null,errMess=null,qstate=null,ddLine=null;
      String longRunningTime = "-";
      String longReadyTime = "-" ;
      
      
     // Element 0 is QTABLE (queue names, destinations, errors) and element 1 is QVIEW (client,
     // depth, state, first and last timestamps).
     ArrayList tableAndViewData = getTableViewAndData(tableName);
     if ( tableAndViewData == null ){
       return null;
     }
     JCoTable qTable = (JCoTable)tableAndViewData.get(0);
     JCoTable qView = (JCoTable)tableAndViewData.get(1);
     
     
     
    
    printOut("Number of records in " + tableName + "  QTABLE table : " + qTable.getNumRows());
    printOut("Number of records in " + tableName + "  QVIEW table : " + qView.getNumRows());
    // Iterates to the larger of the two row counts, with row k of QVIEW paired with row k of
    // QTABLE.
    int numOfRecords = qView.getNumRows() > qTable.getNumRows()? qView.getNumRows():qTable.getNumRows();
    
    for (int k = 0; k < numOfRecords; k++) {
        
        // Both tables are positioned on the same index before any getString, since all later reads
        // use the current row.
        qTable.setRow(k);
        qView.setRow(k);
        // Per-row values are reset so a row without a state or depth does not carry values over
        // from the previous row.
        ddLine= "";
        qdeep=0;
        retryNr="";
        qstate="";
        longRunningTime = "-";
        longReadyTime = "-";
      mandt = qView.getString("MANDT");
      String sqdeep =  qView.getString("QDEEP") ;
      // An empty or blank depth leaves qdeep at 0, so such a row adds nothing to the entry total.
      if(sqdeep != null && sqdeep.trim().length() > 0 ){
       qdeep  = hexTodecimal(sqdeep) ;
      }
      // Sums queue depths, e.g. rows with QDEEP "A" and "10" add 10 + 16 = 26 entries.
      qEntriesCount = qEntriesCount  + qdeep ;
      
      qstate = qView.getString("QSTATE".trim()) ;
      
      // Separators are stripped so the date and time join as digits around "_", the form both
      // convertTimeStampForEG and getQProcessTime take.
      String fDate = removeString(qView.getString("FDATE"),"-");
      String fTime = removeString(qView.getString("FTIME"),":");
      String lDate = removeString(qView.getString("LDATE"),"-");
      String lTime = removeString(qView.getString("LTIME"),":");
      
      
      startTime = fDate + "_" +  fTime ;
      startTimeForEg = convertTimeStampForEG(startTime);
      endEtime =  lDate + "_"  + lTime ;
      endEtimeForEg = convertTimeStampForEG(endEtime);
      // Duration from first to last timestamp in milliseconds; it is compared with the cutoffs
      // below.
      double queueProcessTime  = getQProcessTime(startTime,endEtime );

      // Counting happens only for a non-blank state; the state tests are case-insensitive.
      if ( qstate != null && qstate.trim().length() > 0 ) {
      // Ten states count as blocked, so one SYSFAIL row raises both the blocked count and the
      // SYSFAIL count.
      if ( qstate.equalsIgnoreCase("SYSLOAD")
           || qstate.equalsIgnoreCase("SYSFAIL")
           || qstate.equalsIgnoreCase("CPICERR")
           || qstate.equalsIgnoreCase("STOP")
           || qstate.equalsIgnoreCase("WAITSTOP")
           || qstate.equalsIgnoreCase("WAITING")
           || qstate.equalsIgnoreCase("NOSENDS")
           || qstate.equalsIgnoreCase("WAITUPDA")
           || qstate.equalsIgnoreCase("ANORETRY")
           || qstate.equalsIgnoreCase("MODIFY")
           ) {
       noOfQBlocked = noOfQBlocked + 1;
      }
      
      if ( qstate.equalsIgnoreCase("SYSFAIL")) {
        noOfSysFails = noOfSysFails + 1;
      }
      if ( qstate.equalsIgnoreCase("SYSLOAD")) {
        noOfSysLoads = noOfSysLoads + 1;
      }
      if ( qstate.equalsIgnoreCase("CPICERR")) {
        noOfCpicErrs = noOfCpicErrs + 1;
      }
      // Three waiting states share one counter and one detail table.
      if ( qstate.equalsIgnoreCase("WAITSTOP") 
            ||  qstate.equalsIgnoreCase("WAITING")
           || qstate.equalsIgnoreCase("WAITUPDA")
         ) {
        noOfWaitStatus = noOfWaitStatus + 1;
      }
      if ( qstate.equalsIgnoreCase("NOSENDS")) {
        noOfNoSendStatus = noOfNoSendStatus + 1;
      }
      
      // With the default 1-hour cutoff, a READY queue whose timestamps are 90 minutes apart
      // (5,400,000 > 3,600,000) counts as long ready and records "5400000.0" as its ready time.
      if ( qstate.equalsIgnoreCase("READY")  && queueProcessTime > longReadyQCutoff ) {
        longReadyQueues = longReadyQueues + 1;
        longReadyTime = queueProcessTime  + "" ; 
      }
      
      if ( qstate.equalsIgnoreCase("RUNNING")  && queueProcessTime > longRunningQCutoff ) {
        longRunningQueues = longRunningQueues + 1;
        longRunningTime = queueProcessTime  + "" ;
      }
      
      // EXECUTED queues are measured against the running cutoff, and the duration goes into the
      // same running-time column.
      if ( qstate.equalsIgnoreCase("EXECUTED")  && queueProcessTime > longRunningQCutoff ) {
        longDurationQueues = longDurationQueues + 1;
        longRunningTime = queueProcessTime  + "" ;
      }
      
      
      
      
      }
      
      
      // These QTABLE fields come through getFieldNameFromRow, so any unreadable column shows as
      // "N/A" in the detail line.
      qname = getFieldNameFromRow(qTable,"QNAME");
      dest = getFieldNameFromRow(qTable,"DEST");
      
       // Replace < and > signs in destination string
          if ( (dest.indexOf("<")) > 0 || (dest.indexOf(">")) > 0 ){
          // The test uses indexOf > 0, so only a sign after the first character starts the
          // substitution through the base's replaceAll.
          dest = replaceAll(dest,"<"," 'LT' " );
          dest = replaceAll(dest,">","  'GT' " );
          if ( debug )
          printOut(" DEBUG  : Dest  :" + dest);
                  
        }
        
        
      // Kept as text for the detail line; none of these are counted.
      qlockcnt = getFieldNameFromRow(qTable,"QLOCKCNT") ;
      qrfcuser = getFieldNameFromRow(qTable,"QRFCUSER");
      qrfcfnam = getFieldNameFromRow(qTable,"QRFCFNAM");
      retryNr = getFieldNameFromRow(qTable,"RETRYNR");
      
      errMess = getFieldNameFromRow(qTable,"ERRMESS");
      
      // Replace < and > signs in error message
          if ( (errMess.indexOf("<")) > 0 || (errMess.indexOf(">")) > 0 ){
          // The error message gets the same substitution rule as the destination: it starts only
          // when a sign appears after index 0.
          errMess = replaceAll(errMess,"<"," 'LT' " );
          errMess = replaceAll(errMess,">","  'GT' " );
          if ( debug )
          printOut(" DEBUG  : ERRMESS  :" + errMess);
                  
        }
        
       // Each state block below builds a 14-field line: quoted client, name, destination, raw hex
       // depth, lock count, user, function name, start, end, retry number, error message, ready
       // time, running time and a final column.
       if ( qstate.equalsIgnoreCase("SYSFAIL")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess
            + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
         if ( debug) 
           printOut("SYSFAIL DDLine  :" + ddLine);
         
         // Appends to the direction's existing list or creates one, so repeated runs keep adding
         // lines until freeTest.
         if ( asAbapQrfcSysFailHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcSysFailHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcSysFailHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcSysFailHashtable.put(direction,newData);
         }
        }
        
         // Same layout and append rule as the SYSFAIL block, stored in the SYSLOAD table.
         if ( qstate.equalsIgnoreCase("SYSLOAD")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
            + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
          if ( debug) 
           printOut("SYSLOAD DDLine  :" + ddLine);
         
         
         
         if ( asAbapQrfcSysLoadlHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcSysLoadlHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcSysLoadlHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcSysLoadlHashtable.put(direction,newData);
         }
        }
        
        // Same layout and append rule, stored in the CPICERR table.
        if ( qstate.equalsIgnoreCase("CPICERR")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
            + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
         
         
        
         
         if ( asAbapQrfcCpicErrlHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcCpicErrlHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcCpicErrlHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcCpicErrlHashtable.put(direction,newData);
         }
         
          if ( debug) 
           printOut("CPICERR DDLine  :" + ddLine);
        }
        
        // For the three waiting states the final column holds the actual state instead of "-", so
        // the waiting table shows which of the three applies.
        if ( qstate.equalsIgnoreCase("WAITSTOP")
             || qstate.equalsIgnoreCase("WAITING")
           || qstate.equalsIgnoreCase("WAITUPDA")
         ){
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
            + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   qstate 
             ;
         
         
         
        
         
         if ( asAbapQrfcWaitingHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcWaitingHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcWaitingHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcWaitingHashtable.put(direction,newData);
         }
         
          if ( debug) 
           printOut("WAITING DDLine  :" + ddLine);
        }     
   
        if ( qstate.equalsIgnoreCase("NOSENDS")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
            + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
         
         if ( asAbapQrfcNoSendsHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcNoSendsHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcNoSendsHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcNoSendsHashtable.put(direction,newData);
         }
         
          if ( debug) 
           printOut("NOSEND DDLine  :" + ddLine);
        }     
        
   // Every READY row gets a line here whether or not it passed the ready cutoff; only those over
   // the cutoff carry a number instead of "-" in the ready-time column.
   if ( qstate.equalsIgnoreCase("READY")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
             + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
         
         if ( asAbapQrfcLongReadyHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcLongReadyHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcLongReadyHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcLongReadyHashtable.put(direction,newData);
         }
         
          if ( debug) 
           printOut("READY DDLine  :" + ddLine);
        }     
        
  // Every RUNNING row is stored. The running-time column is filled only when the duration exceeded
  // the running cutoff.
  if ( qstate.equalsIgnoreCase("RUNNING")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
             + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
         
         
        
         
         if ( asAbapQrfcLongRunningHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcLongRunningHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcLongRunningHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcLongRunningHashtable.put(direction,newData);
         }
         
         if ( debug) 
           printOut("RUNNING DDLine  :" + ddLine);
        }     
        
        
  // Every EXECUTED row goes to the long-duration table, with the running-time column set only
  // above the running cutoff.
  if ( qstate.equalsIgnoreCase("EXECUTED")) {
         ddLine = "\"" + mandt + "\"" 
            + fieldSep +  qname
            + fieldSep +  dest
            + fieldSep +  sqdeep
            + fieldSep +  qlockcnt
            + fieldSep +  qrfcuser
            + fieldSep +   qrfcfnam
            + fieldSep +   startTimeForEg
            + fieldSep +   endEtimeForEg
            + fieldSep +   retryNr
            + fieldSep +   errMess 
            + fieldSep +   longReadyTime     
            + fieldSep +   longRunningTime  
            + fieldSep +   "-"
             ;
         
         
         
         if ( asAbapQrfcLongDurationHashtable.containsKey(direction) ){
           ArrayList data = (ArrayList)asAbapQrfcLongDurationHashtable.get(direction);
           data.add(ddLine);
           asAbapQrfcLongDurationHashtable.put(direction,data);
         }else{
           ArrayList newData = new ArrayList();
           newData.add(ddLine);
           asAbapQrfcLongDurationHashtable.put(direction,newData);
         }
         
        
         
         if ( debug) 
           printOut("EXECUTED DDLine  :" + ddLine);
        } 
    }
    
    
   // The queue count is the QTABLE row count, not the number of loop passes.
   noOfQueues  = qTable.getNumRows()  ;
   
   
   if ( debug ){
     printOut("qEntriesCount     :" + qEntriesCount);
   printOut("noOfQueues        :" + noOfQueues);
   printOut("noOfQBlocked      :" + noOfQBlocked);
   printOut("noOfSYSFAILs      :" + noOfSysFails);
   printOut("noOfSYSLOADs      :" + noOfSysLoads);
   printOut("noOfCPICERRs      :" + noOfCpicErrs);
   printOut("noOfWaitStatus    :" + noOfWaitStatus);
   printOut("noOfNoSendStatus  :" + noOfNoSendStatus);
   printOut("longReadyQueues     :" + longReadyQueues);
   printOut("longRunningQueues     :" + longRunningQueues);
   printOut("longDurationQueues     :" + longDurationQueues);
   }
   
   // The add order must match debugMeasureNames, since callers pair names and values by index.
   returnList.add(new Double(qEntriesCount));
   returnList.add(new Double(noOfQueues));
   returnList.add(new Double(noOfQBlocked));
   returnList.add(new Double(noOfSysFails));
   returnList.add(new Double(noOfSysLoads));
   returnList.add(new Double(noOfCpicErrs));
   returnList.add(new Double(noOfWaitStatus));
   returnList.add(new Double(noOfNoSendStatus));
   returnList.add(new Double(longReadyQueues));
   returnList.add(new Double(longRunningQueues));
   returnList.add(new Double(longDurationQueues));
    return returnList;
  }
  
   
  /**
   * Queries outbound, then inbound, sums them, and stores each list by direction key. The
   * measureParams argument is not read.
   */
  public void computeMeasures (Hashtable measureParams) {
     // A fresh table means keys from a previous run do not survive into this one.
     jCo3MeasureHashtable = new Hashtable();
     ArrayList outBound = getQrfcInfo("TRFC_QOUT_OVERVIEW", OUT_BOUND  );
     ArrayList inBound = getQrfcInfo("TRFC_QIN_OVERVIEW", IN_BOUND );
     // Null whenever either direction failed, since allMeasuresArrayList needs both lists.
     ArrayList allMeaseures = allMeasuresArrayList(inBound, outBound);
     
     // A failed direction is reported with the shared list of -5 values instead of being left out.
     if ( outBound == null ){
       jCo3MeasureHashtable.put(OUT_BOUND, defaultMeasures);
     }else {
       for (int i = 0; i < debugMeasureNames.size(); i++){
         printOut((String)debugMeasureNames.get(i) + " : " + ((Double)outBound.get(i)).toString());
       }
       
       
        jCo3MeasureHashtable.put(OUT_BOUND, outBound);
      }
     
       // The "All" entry is set only inside the inbound-success branch, so a failed inbound query
       // leaves no "All" key at all.
       if ( inBound == null ){
       jCo3MeasureHashtable.put(IN_BOUND, defaultMeasures);
     }else {
       for (int i = 0; i < debugMeasureNames.size(); i++){
         printOut((String)debugMeasureNames.get(i) + " : " + ((Double)inBound.get(i)).toString());
       }   
        jCo3MeasureHashtable.put(IN_BOUND, inBound);
        
       
        if ( allMeaseures == null ){
       jCo3MeasureHashtable.put(ALL, defaultMeasures);
     }else {
            for (int i = 0; i < debugMeasureNames.size(); i++){
         printOut((String)debugMeasureNames.get(i) + " : " + ((Double)allMeaseures.get(i)).toString());
       } 
           jCo3MeasureHashtable.put(ALL, allMeaseures);
     }
      }
      
     // The detail tables are only printed here; they are read directly through the public fields.
     if ( debug ){
     printOut("asAbapQrfcSysFailHashtable   :" + asAbapQrfcSysFailHashtable );
      printOut("asAbapQrfcSysLoadlHashtable  :" + asAbapQrfcSysLoadlHashtable);
      
    
     printOut("asAbapQrfcCpicErrlHashtable  :" + asAbapQrfcCpicErrlHashtable);
     printOut("asAbapQrfcWaitingHashtable   :" + asAbapQrfcWaitingHashtable);
     printOut("asAbapQrfcNoSendsHashtable   :" + asAbapQrfcNoSendsHashtable);
     printOut("asAbapQrfcLongReadyHashtable  " +  asAbapQrfcLongReadyHashtable);
     printOut("asAbapQrfcLongRunningHashtable " + asAbapQrfcLongRunningHashtable);
     printOut("asAbapQrfcLongDurationHashtable " + asAbapQrfcLongDurationHashtable);
     
     
     }
     printOut("===========================================================");
      
}


    /**
     * Returns the table built by the last computeMeasures call, holding up to three keys:
     * OutBound, InBound and All.
     */
    protected Hashtable getMeasureHashtable(){
    
      return  jCo3MeasureHashtable ;
  }
        

  
  
 /**
  * Runs the given remote function module on destination destName and returns its QTABLE and QVIEW
  * tables in that order. It returns null if the destination lookup, the function lookup or the
  * execution fails.
  */
 private ArrayList getTableViewAndData(String rfmName){
           ArrayList result =new ArrayList();

           JCoDestination destination = null;
           // Get Destination
            
       
    try{
      // Only this lookup failure is also written to the error file; a failed function lookup is
      // only printed.
      destination = JCoDestinationManager.getDestination(destName);
    }catch(Exception e){
        printOut(  "ERROR : Exception while getting destination with name " + destName + " : " +e.toString());
        logToErrorFile("ERROR",entity,"Exception while getting destination with name " + destName + " : " +e.toString());
        
        return null;
        
        }
     printOut("DEBUG : Got destination for the  " +rfmName +"  RFM  :" + destName);
        
        JCoFunction function = null;
        try{
          function = destination.getRepository().getFunction(rfmName);
        }catch(Exception e){
             printOut("ERROR : Exception while getting " + rfmName + " function for destination name " + destName + " : " + e.toString());
        return null;
        }
        
        // The repository may return null for an unknown function name, which is treated like a
        // lookup failure.
        if (function == null)
              return null;
              
        
        printOut("DEBUG : Got Function "+rfmName);
           
       
        
        
         //Set input parameters
        function.getImportParameterList().setValue("CLIENT","*");
       
        // Timing covers setSessID, execution and endSession, and the elapsed time is printed as a
        // debug line.
        long beginTime = System.currentTimeMillis();
        
        try {
          // setSessID is called before executeFunction and endSession after it, so the call runs
          // inside one session opened and closed by the base class.
          setSessID();
              executeFunction(function,false);//Execute the remote function module
          }
           
          
        catch (Exception e)
          {
            printOut("Error : Exception while executing " + rfmName + " : " +e.toString());
          logToErrorFile("ERROR",entity + " : " + thisServer,"Exception while executing " + rfmName + " : " +e.toString());
          e.printStackTrace();
          return null;
          }
        
          endSession();
        
        
        long totalTime = System.currentTimeMillis() -beginTime;
        printOut("DEBUG : " + rfmName + " successfully executed in " + totalTime + " ms.");
        // The tables are read from the function after execution; the caller casts the list
        // elements back to JCoTable by position.
        JCoTable qTable = function.getTableParameterList().getTable("QTABLE");
        JCoTable qView = function.getTableParameterList().getTable("QVIEW");
          result.add(qTable);
        result.add(qView);
        return result;
}

 /**
  * Replaces all eight detail tables so the next run starts with no lines; computeMeasures itself
  * never clears them.
  */
 public void freeTest() {
     asAbapQrfcSysFailHashtable = new Hashtable();
     asAbapQrfcSysLoadlHashtable = new Hashtable();
     asAbapQrfcCpicErrlHashtable = new Hashtable();
     asAbapQrfcWaitingHashtable = new Hashtable();
     asAbapQrfcNoSendsHashtable  = new Hashtable();
     asAbapQrfcLongRunningHashtable = new Hashtable();
     asAbapQrfcLongReadyHashtable  = new Hashtable();
     asAbapQrfcLongDurationHashtable  = new Hashtable();
     
  }
 
 /**
  * Adds the two lists element by element, e.g. 3 inbound SYSFAILs and 2 outbound give 5. It
  * returns null if either list is null.
  */
 private ArrayList allMeasuresArrayList(ArrayList inBound,ArrayList outBound){
   ArrayList all = new ArrayList();
   double inBoundMeasureValue = 0;
   double outBoundMeasureValue = 0;
   if ( inBound == null || outBound == null ){
     return null;
   }
  // Iterates over the inbound size, with the outbound list read at the same index; both come from
  // getQrfcInfo with 11 entries.
  for (int i = 0; i < inBound.size(); i++){
    outBoundMeasureValue = ((Double)outBound.get(i)).doubleValue();
    inBoundMeasureValue = ((Double)inBound.get(i)).doubleValue();
    all.add(new Double ( inBoundMeasureValue + outBoundMeasureValue ));
  }
   
    return all;
 }
 /**
  * Runs both directions once from the command line, prints the counts and their sums, then prints
  * the outbound SYSFAIL and EXECUTED detail lines.
  */
 public static void main (String args[])
   {
    
     
     // The value after "-password" is replaced with EgCrypt.decrypt's result before the arguments
     // reach the constructor; the loop stops after the first match.
     for(int i=0;i<args.length;i++) {
        if(args[i].equalsIgnoreCase("-password")) {
           String enc=args[i+1];
           args[i+1]=EgCrypt.decrypt(enc);
           break;
            }
        }
     
     // main calls getQrfcInfo directly instead of computeMeasures, so jCo3MeasureHashtable stays
     // empty in this path.
     AsAbapQrfcJco3Test qrfcMeasureTest = new AsAbapQrfcJco3Test(args);
     ArrayList outBound =qrfcMeasureTest.getQrfcInfo("TRFC_QOUT_OVERVIEW", OUT_BOUND  );
     System.out.println("TRFC_QOUT_OVERVIEW  ArrayList  :" + outBound);
     
     
     ArrayList inBound =qrfcMeasureTest.getQrfcInfo("TRFC_QIN_OVERVIEW", IN_BOUND );
     System.out.println("TRFC_QIN_OVERVIEW  ArrayList  :" + inBound);
     ArrayList all = qrfcMeasureTest.allMeasuresArrayList(inBound,outBound) ;
     System.out.println("All Measures :" + all);
     
     
        // Reads the "OutBound" detail lists filled by the earlier getQrfcInfo call and prints each
        // line.
        qrfcMeasureTest.printOut("asAbapQrfcSysFailHashtable  DD : ");
   	ArrayList dd = (ArrayList)qrfcMeasureTest.asAbapQrfcSysFailHashtable.get("OutBound");
        for (int i = 0; i < dd.size(); i++){
          qrfcMeasureTest.printOut((String)dd.get(i));
        }
        
        
        qrfcMeasureTest.printOut("asAbapQrfcLongDurationHashtable  DD : ");
   	ArrayList dd2 = (ArrayList)qrfcMeasureTest.asAbapQrfcLongDurationHashtable.get("OutBound");
        for (int i = 0; i < dd2.size(); i++){
          qrfcMeasureTest.printOut((String)dd2.get(i));
        }
     
   }
}
