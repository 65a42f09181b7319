/*
 * Reads ABAP workload statistics records for one application server instance through SAP JCo,
 * groups the steps into transactions, and keeps per-server measure tables for users, transaction
 * codes and task types, together with detail rows ranked by response time, memory and DB request
 * time. getData runs a collection at most about once per measure period per server, under a lock
 * shared by every instance with the same target host. collectDataFromSAP first replaces the three
 * per-server tables. It then sums each record into a per-transaction Hashtable through
 * addStepMetrics, which also files detail rows through addStepDDInfo. Next it derives the
 * response-time breakdown, rolls each transaction into the tables with addMetrics and turns the
 * sums into per-step averages in postProcessMetrics. All results sit in static Hashtables keyed by
 * server name, and -5 marks a value that is not available until a non-negative value replaces it.
 */
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Aggregator over statistics records. It builds on the RFC and table helpers of AsAbapTblJco3Base
 * (getFunction, executeFunction, getTblData, printOut and others) and adds the per-step,
 * per-transaction and per-entity bookkeeping.
 */
public class AsAbapSessJco3Base extends AsAbapTblJco3Base{

	// Modifier IDs
    public static final int AVERAGE  = 1;
    /**
     * The type IDs select how each column is folded. AVERAGE values are summed per step and later
     * divided by STEPS in postProcessMetrics. MAX keeps the largest value. FIRST keeps the first
     * string seen. SUM is added up and never divided.
     */
    public static final int MAX      = 2;
    public static final int FIRST    = 3;
    public static final int LATEST   = 4;
    public static final int SUM      = 5;
    /**
     * NA is only the starting value of the type variable in printTransaction and is never put in
     * any column list.
     */
    public static final int NA       = 6;
    /**
     * SPL marks INVOCATIONS and NEW_INVOCATIONS. The loops in addMetrics and postProcessMetrics
     * skip it, so these counters are kept only by the explicit incrementField calls.
     */
    public static final int SPL      = 7;

    public static final String BLANK = "";
    /**
     * The value -5 stands for "not available". incrementField and maximizeField accept -5 only as
     * a first value and let any later non-negative value replace it.
     */
    public static final Double NADbl = new Double(-5);
    public static final Double initDbl = new Double (0);
    /**
     * stepColsList and stepColTypesList are parallel: entry i of the second gives the aggregation
     * type of column i of the first. Every add must go to both lists in the same order, or each
     * later column reads the wrong type.
     */
    public static final ArrayList stepColsList = new ArrayList();
    public static final ArrayList stepColTypesList = new ArrayList();   

    /**
     * This list is filled by the third static block, in the same order as the keys put into
     * dummyMeasTbl. printOneTbl prints metrics in this order.
     */
    protected static final ArrayList finalMetricsList = new ArrayList();

    static{
      // Step-level columns read from each MAINREC record. The AVERAGE time columns arrive in
      // microseconds and are divided by 10^6 in addStepMetrics.
      stepColsList.add("RESPTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("CPUTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("QUEUETI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("GENERATETI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("REPLOADTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("CUALOADTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("DYNPLOADTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("ROLLINTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("ROLLED_OUT");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("READDIRTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("READSEQTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("INSTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("UPDTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("DELTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("COMMITTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("DBPROCTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("LOCKTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("RFCTI");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("GUITIME");
      stepColTypesList.add(new Integer(AVERAGE));
      stepColsList.add("GUINETTIME");
      stepColTypesList.add(new Integer(AVERAGE));

      // The MAX memory columns are divided by 1000 when stored. For example, a raw 5,000,000 is
      // kept as 5000.0.
      stepColsList.add("MEMSUM");
      stepColTypesList.add(new Integer(MAX));
      stepColsList.add("PRIVSUM");
      stepColTypesList.add(new Integer(MAX));
      stepColsList.add("USEDBYTES");
      stepColTypesList.add(new Integer(MAX));

      // The FIRST columns keep the first step's string for the transaction. addMetrics and the
      // post-processing loop later read TASKTYPE, ACCOUNT and TCODE back from these values.
      stepColsList.add("TASKTYPE");   
      stepColTypesList.add(new Integer(FIRST));

      stepColsList.add("ACCOUNT");   
      stepColTypesList.add(new Integer(FIRST));

      stepColsList.add("MANDT");   
      stepColTypesList.add(new Integer(FIRST));

      stepColsList.add("TCODE");   
      stepColTypesList.add(new Integer(FIRST));
   }

    /**
     * transColsList and transColTypesList are parallel in the same way as the step lists. These
     * are the per-transaction columns that addMetrics rolls into the user, transaction and task
     * tables.
     */
    public static final ArrayList transColsList = new ArrayList();
    public static final ArrayList transColTypesList = new ArrayList();

    static{
      transColsList.add("RESPTI");
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("MAXSTEPRESPTI");
      transColTypesList.add(new Integer(MAX));   
      transColsList.add("CPUTI");
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("QUEUETI");
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("ROLLTIME");
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("LOCKTI");
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("RFCTI");
      transColTypesList.add(new Integer(AVERAGE));   
      transColsList.add("GUITIME");
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("GUINETTIME");
      transColTypesList.add(new Integer(AVERAGE));   

      transColsList.add("MEMSUM");
      transColTypesList.add(new Integer(MAX));
      transColsList.add("PRIVSUM");
      transColTypesList.add(new Integer(MAX));
      transColsList.add("USEDBYTES");
      transColTypesList.add(new Integer(MAX));

      transColsList.add("ACCOUNT");   
      transColTypesList.add(new Integer(FIRST));

      transColsList.add("TCODE");   
      transColTypesList.add(new Integer(FIRST));

      // STEPS and RESTARTS stay as totals. STEPS is also the divisor postProcessMetrics uses for
      // every AVERAGE column, so it has to be summed and not averaged.
      transColsList.add("STEPS");
      transColTypesList.add(new Integer(SUM));
      transColsList.add("RESTARTS");
      transColTypesList.add(new Integer(SUM));   

      //Following values are derived; some from RESPTI breakups at step level
      transColsList.add("DBREQTIME");   
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("PROCTIME");   
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("LOADGENTIME");   
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("USERRESPTIME");   
      transColTypesList.add(new Integer(AVERAGE));
      // The two SPL counters are kept by incrementField calls in addMetrics and addStepDDInfo and
      // not by the column loop.
      transColsList.add("INVOCATIONS"); 
      transColTypesList.add(new Integer(SPL));
      transColsList.add("STEPRESPTIME");   
      transColTypesList.add(new Integer(AVERAGE));
      transColsList.add("NEW_INVOCATIONS"); 
      transColTypesList.add(new Integer(SPL));
   }

    /**
     * Template for new task-type tables: each metric starts at -5, so a task type that receives no
     * value for a metric still reports -5. addMetrics and addStepDDInfo clone it for each new
     * task-type label.
     */
    protected static final Hashtable dummyMeasTbl = new Hashtable();
    protected static final ArrayList dummyMeasuresList = new ArrayList();

    static{
      dummyMeasTbl.put("ACTIVITY", NADbl);
      finalMetricsList.add("ACTIVITY");
      dummyMeasTbl.put("PCTCPU", NADbl);
      finalMetricsList.add("PCTCPU");
      dummyMeasTbl.put("MEMSUM", NADbl);
      finalMetricsList.add("MEMSUM");
      dummyMeasTbl.put("PRIVSUM", NADbl);
      finalMetricsList.add("PRIVSUM");
      dummyMeasTbl.put("USEDBYTES", NADbl);
      finalMetricsList.add("USEDBYTES");
      dummyMeasTbl.put("RESTARTS", NADbl);
      finalMetricsList.add("RESTARTS");
      dummyMeasTbl.put("USERRESPTIME", NADbl);
      finalMetricsList.add("USERRESPTIME");
      dummyMeasTbl.put("MAXSTEPRESPTI", NADbl);
      finalMetricsList.add("MAXSTEPRESPTI");
      dummyMeasTbl.put("GUITIME", NADbl);
      finalMetricsList.add("GUITIME");
      dummyMeasTbl.put("GUINETTIME", NADbl);
      finalMetricsList.add("GUINETTIME");
      dummyMeasTbl.put("RESPTI", NADbl);
      finalMetricsList.add("RESPTI");
      dummyMeasTbl.put("PROCTIME", NADbl);
      finalMetricsList.add("PROCTIME");
      dummyMeasTbl.put("QUEUETI", NADbl);
      finalMetricsList.add("QUEUETI");
      dummyMeasTbl.put("LOADGENTIME", NADbl);
      finalMetricsList.add("LOADGENTIME");
      dummyMeasTbl.put("ROLLTIME", NADbl);
      finalMetricsList.add("ROLLTIME");
      dummyMeasTbl.put("DBREQTIME", NADbl);
      finalMetricsList.add("DBREQTIME");
      dummyMeasTbl.put("LOCKTI", NADbl);
      finalMetricsList.add("LOCKTI");
      dummyMeasTbl.put("RFCTI", NADbl);
      finalMetricsList.add("RFCTI");
      dummyMeasTbl.put("STEPRESPTIME", NADbl);
      finalMetricsList.add("STEPRESPTIME");
      dummyMeasTbl.put("INVOCATIONS", NADbl);
      finalMetricsList.add("INVOCATIONS");
      dummyMeasTbl.put("NEW_INVOCATIONS", NADbl);
      finalMetricsList.add("NEW_INVOCATIONS");
      // One NADbl per final metric, so dummyMeasuresList has the same length as finalMetricsList.
      for (int i = 0; i < finalMetricsList.size(); i++){
       dummyMeasuresList.add(NADbl);
     }
   }

   /**
    * Maps each target host to its own String lock object. getData and hostLock both take the lock
    * from here, so collection and DD lookups for one host exclude each other.
    */
   private static Hashtable syncHash = new Hashtable();
   /**
    * Time in milliseconds of the last collection per server. Because it is static, every instance
    * for the same server shares one throttle.
    */
   private static Hashtable ht_lastTime = new Hashtable();
   /**
    * Total CPU capacity in seconds over one measure period, set in the constructor and used as the
    * PCTCPU denominator.
    */
   double totalTime = 0;
   Hashtable ht_userData = new Hashtable();
   /**
    * Last GUINETTIME seen per TRANSID during one collection. collectDataFromSAP replaces it before
    * reading records, so values never carry over between collections.
    */
   protected Hashtable ht_prevGuiNetTimes = null;
   /**
    * When false, steps whose account equals this.user are skipped and do not count toward
    * maxSteps.
    */
   protected boolean Include_eG_SAP_User = false;
   /**
    * Maps a task-type code string to its label. taskTypesList holds the same labels in insertion
    * order. Codes missing from the map are labelled "TASKTYPE_" plus the code wherever the map is
    * read.
    */
   private static final Hashtable taskTypeMappingTbl = new Hashtable();
   protected static final ArrayList taskTypesList = new ArrayList();

   static{
    taskTypeMappingTbl.put("01", "Dialog");
    taskTypesList.add("Dialog");
    taskTypeMappingTbl.put("02", "Updates");
    taskTypesList.add("Updates");
    taskTypeMappingTbl.put("03", "Print");
    taskTypesList.add("Print");
    taskTypeMappingTbl.put("04", "Background processing");
    taskTypesList.add("Background processing");
    taskTypeMappingTbl.put("05", "Enqueues");
    taskTypesList.add("Enqueues");
    taskTypeMappingTbl.put("06", "Buffer synchronization");
    taskTypesList.add("Buffer synchronization");
    taskTypeMappingTbl.put("07", "Auto Abap");
    taskTypesList.add("Auto Abap");
    taskTypeMappingTbl.put("08", "Updates v2");
    taskTypesList.add("Updates v2");
    taskTypeMappingTbl.put("09", "Native RFC");
    taskTypesList.add("Native RFC");
    taskTypeMappingTbl.put("0A", "External Plugins");
    taskTypesList.add("External Plugins");
    taskTypeMappingTbl.put("0B", "Auto task handler");
    taskTypesList.add("Auto task handler");
    taskTypeMappingTbl.put("0C", "RPC task handler");
    taskTypesList.add("RPC task handler");
    taskTypeMappingTbl.put("0D", "RFC in VMC");
    taskTypesList.add("RFC in VMC");
    taskTypeMappingTbl.put("0E", "DDLog cleanup");
    taskTypesList.add("DDLog cleanup");
    taskTypeMappingTbl.put("0F", "Delayed task handler call");
    taskTypesList.add("Delayed task handler call");
    taskTypeMappingTbl.put("10", "Auto Java");
    taskTypesList.add("Auto Java");
    taskTypeMappingTbl.put("11", "License server");
    taskTypesList.add("License server");
    taskTypeMappingTbl.put("12", "Auto CCMS");
    taskTypesList.add("Auto CCMS");
    taskTypeMappingTbl.put("13", "MS Administration");
    taskTypesList.add("MS Administration");
    taskTypeMappingTbl.put("14", "SYS startup");
    taskTypesList.add("SYS startup");
    taskTypeMappingTbl.put("15", "Background RFC scheduler");
    taskTypesList.add("Background RFC scheduler");
    taskTypeMappingTbl.put("16", "Background RFC units");
    taskTypesList.add("Background RFC units");
    taskTypeMappingTbl.put("17", "ABAP Push Channel");
    taskTypesList.add("ABAP Push Channel");
    taskTypeMappingTbl.put("18", "ABAP Messaging Channel");
    taskTypesList.add("ABAP Messaging Channel");
    taskTypeMappingTbl.put("21", "Other");
    taskTypesList.add("Other");
    taskTypeMappingTbl.put("22", "Dialog without GUI");
    taskTypesList.add("Dialog without GUI");
    taskTypeMappingTbl.put("23", "Batch inputs");
    taskTypesList.add("Batch inputs");
    taskTypeMappingTbl.put("65", "HTTP requests");
    taskTypesList.add("HTTP requests");
    taskTypeMappingTbl.put("66", "HTTPS requests");
    taskTypesList.add("HTTPS requests");
    taskTypeMappingTbl.put("67", "NNTP requests");
    taskTypesList.add("NNTP requests");
    taskTypeMappingTbl.put("68", "SMTP requests");
    taskTypesList.add("SMTP requests");
    taskTypeMappingTbl.put("69", "FTP requests");
    taskTypesList.add("FTP requests");
    taskTypeMappingTbl.put("6C", "Fast RFC");
    taskTypesList.add("Fast RFC");
    taskTypeMappingTbl.put("75", "JSP over HTTP");
    taskTypesList.add("JSP over HTTP");
    taskTypeMappingTbl.put("76", "JSP over HTTPS");
    taskTypesList.add("JSP over HTTPS");
    taskTypeMappingTbl.put("F8", "Number Range buffer calls");
    taskTypesList.add("Number Range buffer calls");
    taskTypeMappingTbl.put("F9", "Auto RFC");
    taskTypesList.add("Auto RFC");
    taskTypeMappingTbl.put("FA", "Web Services over RFC");
    taskTypesList.add("Web Services over RFC");
    taskTypeMappingTbl.put("FB", "Web Services over HTTP");
    taskTypesList.add("Web Services over HTTP");
    taskTypeMappingTbl.put("FC", "Enterprise Service Framework Repository");
    taskTypesList.add("Enterprise Service Framework Repository");
    taskTypeMappingTbl.put("FD", "IDoc processing");
    taskTypesList.add("IDoc processing");
    taskTypeMappingTbl.put("FE", "RFC");
    taskTypesList.add("RFC");
    taskTypeMappingTbl.put("FF", "CPIC communication");
    taskTypesList.add("CPIC communication");
   }

   /**
    * new String gives two distinct lock objects even though the literals are equal. syncString
    * guards creation of per-host locks, and syncString2 guards writes to ht_lastTime.
    */
   private static final String syncString = new String("SAP");

   private static final String syncString2 = new String("SAP");

   /**
    * Per-server result tables keyed by thisServer. ht_users maps account to metrics,
    * ht_transactions maps transaction description to metrics, and ht_tasks maps task-type label to
    * metrics. Each metrics table also holds the detail lists.
    */
   protected static Hashtable ht_transactions = new Hashtable();
   protected static Hashtable ht_users = new Hashtable();
   String startDate;
   String startTime;
   String sysName;
   protected static Hashtable ht_tasks = new Hashtable();
   /**
    * Age counter per transaction key "server_account_transid_tcode_label_session". A key present
    * here means the transaction was seen recently and is not counted as new. collectDataFromSAP
    * decrements the counters and drops stale keys.
    */
   protected static Hashtable ht_transKeys = new Hashtable();
   /**
    * maxSteps is the working row limit for one collection. It starts from origMaxSteps and grows
    * by one for each skipped own-account step.
    */
   protected long maxSteps = 2000;
   protected long origMaxSteps = 2000;

   /**
    * The constructor reads the measure period, the CPU count of this server and two parameters,
    * with defaults for anything it cannot parse.
    */
   public AsAbapSessJco3Base(String[] args){
    super(args);

    isDynamicInfoTest = true;

    printOut("Measure period is " + measurePeriod);
    // Example: a measurePeriod of 300000 ms on a server with 4 CPUs gives 300000 * 4 / 1000 = 1200
    // CPU seconds.
    totalTime = measurePeriod * ((Integer)ht_NumCPUs.get(this.thisServer)).intValue()/1000.0;
    printOut("Total measure period is " + totalTime);

    String val = null;

    //Get the 'Maximum Steps' from these args.
    val =  getValueForParam("Maximum_Steps");
    // A missing parameter gives null, which Long.parseLong rejects, so both a missing and a
    // malformed value fall back to 2000 and are logged.
    try {
     origMaxSteps = Long.parseLong(val); 
   } catch (Exception e) {
     origMaxSteps = 2000;
     printOut("Error parsing maximum steps cutoff parameter : " + e.toString() + ". " +
       "Defaulting to " + origMaxSteps);
     logToErrorFile("ERROR", entity, "Error parsing maximum steps cutoff parameter : " + e.toString() + ". " +
       "Defaulting to " + origMaxSteps);
   }
   printOut("Orig Max steps is " + origMaxSteps);

   // Only a case-insensitive "true" enables the flag. Any other value, or none, leaves it false.
   val =  getValueForParam("Include_eG_SAP_User");
   if (val != null && val.equalsIgnoreCase("true") == true) {
    Include_eG_SAP_User = true;
  }

  printOut("Include_eG_SAP_User = " + Include_eG_SAP_User + " and eG SAP user = " + this.user);

  printOut("thisServer is " + thisServer);
}

/**
 * Returns the per-server table for "USERS" or "TRANSACTIONS", and the task-type table for any
 * other entity name. A fresh collection runs first when at least 90% of the measure period has
 * passed since the last one for this server. The result can be null if no collection has stored a
 * table yet.
 */
Hashtable getData(String entity){
  String mutex = (String)syncHash.get(this.targetHost);
  // Double-checked creation of the per-host lock. The second lookup inside syncString stops two
  // threads from putting different lock objects for the same host.
  if (mutex == null) {
   synchronized (syncString) {
    mutex = (String)syncHash.get(this.targetHost);
    if (mutex == null) {
     syncHash.put(this.targetHost, new String(this.targetHost));
     mutex = (String)syncHash.get(this.targetHost);
   }
 }
}
// Throttling and collection run under the per-host lock, so at most one collection per host runs
// at a time. Other callers wait and then read the fresh tables.
synchronized (mutex) {
 isDynamicInfoTest = false;
 if (isDebugOn)
  printOut ("Coming in to setData " + this.entity);

  //Check to see if lastrundata is already there.
  long currentRun = System.currentTimeMillis();
  Long getLastRun = null;
  try {
    getLastRun = (Long)ht_lastTime.get(thisServer);
  } catch (Exception e) {
    e.printStackTrace();
  }

  long lastRun = 0;
  // No earlier run leaves lastRun at 0, so diff equals the current epoch time, which passes the
  // threshold and forces a collection on the first call.
  if (getLastRun != null)
   lastRun = getLastRun.longValue();

 // Example: with measurePeriod 300000 ms the threshold is 270000 ms. A call 280 s after the last
 // run collects, and a call 200 s after returns the stored tables.
 long diff = currentRun - lastRun;
 long minimumPeriod =  (long)(0.9*this.measurePeriod);

 if (isDebugOn)
  printOut(this.entity + " diff " + diff + " mp " + minimumPeriod);

boolean collectData = false;

  //Check to see if we are past the current measurement interval. If so, collect data from SAP;
  //if not just return the data collected previously.

if (diff >= (0.9)*this.measurePeriod) {
      // The time is stored before collecting, so a failed collection still counts as a run and is
      // not retried until the next period.
      collectData = true;
      //Need to update latest time a data was summarized.
      long tmpCurr  = currentRun;
      synchronized(syncString2) {
        try {
          ht_lastTime.put(thisServer, new Long(tmpCurr));
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    printOut("collectData ? :" + collectData);
    // The elapsed time is passed on as the read window. collectDataFromSAP caps it when it exceeds
    // twice the period.
    if (collectData) {
      collectDataFromSAP(diff);
    } 

    if (entity.equals("USERS")) 
     return (Hashtable)ht_users.get(thisServer);

   else if (entity.equals("TRANSACTIONS"))
    return (Hashtable)ht_transactions.get(thisServer);

  return (Hashtable)ht_tasks.get(thisServer);
}
}

/**
 * Runs one full collection. It fetches the statistics records for the window ending now, groups
 * them by transaction key, derives the breakdown times, and rebuilds the per-server user,
 * transaction and task tables plus their detail lists. It returns false when the destination, the
 * function, the call or the records are unavailable. The per-server tables are replaced before any
 * of these checks except the first two.
 */
boolean collectDataFromSAP(long lastCollectionInterval){

  // maxSteps is raised during the loop when own-account steps are skipped, so it has to be reset
  // for each collection.
  maxSteps = origMaxSteps;
  try{
    // Only checks that the destination can be resolved. A failure ends the collection before any
    // table is touched.
    JCoDestinationManager.getDestination(destName);
  } catch (Exception e) {
    printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
    logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
    return false;
  }
  printOut("DEBUG : Got destination " + destName);

  //Call function SAPWL_GET_STATRECS_FRAME
  JCoFunction statRecFrameFunction = getFunction("SAPWL_GET_STATRECS_FRAME");
  if (statRecFrameFunction == null){
    return false;
  }

  // The tables are replaced before the records are read because addStepDDInfo writes detail rows
  // into whatever ht_users, ht_transactions and ht_tasks hold for this server. The same tables are
  // fetched again after the loop.
  ht_users.put(thisServer, new Hashtable());
  ht_transactions.put(thisServer, new Hashtable());
  ht_tasks.put(thisServer, new Hashtable());

  //Get the current time in SAP format as well as the last collection and start collection time in 
  //SAP format.
  if (lastCollectionInterval > 2*this.measurePeriod) {
    // Example: on a first run, or when main passes the current epoch time, the interval is far
    // above 2 * measurePeriod and is reset to one measure period.
    printOut("DEBUG : Looks like first time. Resetting cutoff from " + lastCollectionInterval + 
     " to " + measurePeriod);
    lastCollectionInterval = measurePeriod;
  }

  // The returned list holds end date, end time, start date and start time, in that order, as the
  // four gets below read them.
  ArrayList timeStampDates = getEndAndStartTimestamps(lastCollectionInterval);
  if (timeStampDates == null) {
    return false;
  }

  String endDate = (String)timeStampDates.get(0);
  String endTime = (String)timeStampDates.get(1);
  String startDate = (String)timeStampDates.get(2);
  String startTime = (String)timeStampDates.get(3);

  printOut("Trying to fetch records from : " + startDate + " " + startTime + 
     " To " + endDate + " " + endTime);

  // The window is passed as the import parameters of SAPWL_GET_STATRECS_FRAME.
  statRecFrameFunction.getImportParameterList().setValue("READ_START_DATE", startDate);
  statRecFrameFunction.getImportParameterList().setValue("READ_START_TIME", startTime);
  statRecFrameFunction.getImportParameterList().setValue("READ_END_DATE", endDate);
  statRecFrameFunction.getImportParameterList().setValue("READ_END_TIME", endTime);
  String origTimeStampDate = endDate;
  String origTimeStampTime = endTime;

  //Read only from the current system
  JCoTable sysCons = statRecFrameFunction.getImportParameterList().getTable("SELECT_FROM_SYSTEMS");
  // One selection row restricted to this instance's server name limits the read to the current
  // instance.
  sysCons.appendRow();
  this.instanceName = getInstanceName();
  sysCons.setValue("ONLY_SERV", this.instanceName);

  // setSessID and endSession wrap the call. endSession runs only when the call succeeds, because
  // the catch block returns first.
  try {    
    setSessID();
    executeFunction(statRecFrameFunction, false);
    } catch (Exception e) {
      printOut("Error : Exception while executing function : " + e.toString());
      logToErrorFile("ERROR", entity, "Exception while executing function : " + e.toString());
      return false;
    }
    endSession();
    JCoTable allRecsKb = statRecFrameFunction.getExportParameterList().getTable("ALL_RECORDS_KB");

  // Without records the collection stops here, leaving the freshly emptied tables in place for
  // readers.
  if (allRecsKb==null || allRecsKb.getNumRows() < 1) {
    printOut("Error : Records table is null or empty : " + allRecsKb);
    return false;
  }

  printOut("Number of records in ALL STAT RECS table : " + allRecsKb.getNumRows());
  printOut("===========================================================");
  String account = null;
  String tCode = null;
  String taskTypeCode = null;
  String taskTypeLabel = null;
  String pKey = null;
  String sessID = null;

  String systemID = null;
  String servName = null;
  Hashtable stepsAndTitsList = new Hashtable();
  Hashtable stepsList = null;

  //Get data for the system
  systemID = allRecsKb.getString("SYSTEMID");
  printOut("System : " + systemID);
  servName = allRecsKb.getString("SERVERNAME");
  printOut("Instance : " + servName);

  JCoTable statRecs = allRecsKb.getTable("STATRECS");
  int statRecsCnt = statRecs.getNumRows();
  printOut("Number of single statistics records = " + statRecsCnt);
  // The warning compares the raw count with the limit before skipped own-account steps raise it,
  // so the reported skip count can be larger than the number of rows finally left out.
  if (statRecsCnt > maxSteps) {
    printOut("WARNING : Number of steps returned (" + statRecsCnt + ") exceeds maximum number of steps limit (" + 
      maxSteps + "). Skipping " + (statRecsCnt - maxSteps) + " records. Period : " + origTimeStampDate + " " + 
      origTimeStampTime + " To " + endDate + " " + endTime);
    logToErrorFile("WARNING", entity, "WARNING : Number of steps returned (" + statRecsCnt + ") exceeds maximum number of steps limit (" + 
      maxSteps + "). Skipping " + (statRecsCnt - maxSteps) + " records. Period : " + origTimeStampDate + " " + 
      origTimeStampTime + " To " + endDate + " " + endTime);
  }
   // GUINETTIME carry-over is reset here so that the first step of each transaction in this
   // collection uses its own value.
   ht_prevGuiNetTimes = new Hashtable();

  String transKey = null;

  if (statRecsCnt > 0) {
    // The loop stops at maxSteps rows, and each skipped own-account row raises maxSteps by one.
    // Example: with a limit of 2000 and 10 skipped rows among the first 2010, up to 2010 rows are
    // read and 2000 are processed.
    for (int statRecNum = 0; statRecNum < statRecsCnt && statRecNum < maxSteps; statRecNum++) {
      statRecs.setRow(statRecNum);
      JCoStructure oneRec = statRecs.getStructure("MAINREC");

      account = oneRec.getString("ACCOUNT");
      account = account.trim();

      //Check to see if we need to consider eG User's steps at all.
      if (Include_eG_SAP_User == false && account.equalsIgnoreCase(this.user)) {
        // Raising the limit keeps skipped own-account steps from using up the row budget.
        maxSteps++;
        continue;
      }

      //get session id from ROLLKEY
      String rollKey = oneRec.getString("ROLLKEY");
      //Sess ID is in positions 1 : 6
      sessID = rollKey.substring(0, 6);

      // TRANSID, TCODE and the task-type label together with account and session form the grouping
      // key, so steps of one transaction in one session are summed together.
      pKey = oneRec.getString("TRANSID");
      tCode = oneRec.getString("TCODE");

      taskTypeCode = oneRec.getString("TASKTYPE");

      // Unmapped task-type codes still form a distinct key through the "TASKTYPE_" prefix.
      if (taskTypeCode != null) {
        taskTypeLabel = (String)taskTypeMappingTbl.get(taskTypeCode);
        if (taskTypeLabel == null) {
          printOut("Warning : No task type mapping for task type code " + taskTypeCode);
          taskTypeLabel = "TASKTYPE_" + taskTypeCode;
        }
      } else {
        taskTypeLabel = "TASKTYPE_UNKNOWN";
      }

      // Example key: account "U1", TRANSID "T9", tcode "ABC", label "Dialog" and session "000123"
      // give "U1_T9_ABC_Dialog_000123".
      transKey = account + "_" + pKey + "_" + tCode + "_" + taskTypeLabel + "_" + sessID;

      // The per-transaction Hashtable is created on the first step with this key and accumulates
      // every later step.
      stepsList = (Hashtable)stepsAndTitsList.get(transKey);
      if (stepsList == null) {
        stepsList = new Hashtable();
        stepsAndTitsList.put(transKey, stepsList);
      }
      // addStepMetrics adds this step's values into the transaction sums and also files the step's
      // detail row into the per-server tables.
      addStepMetrics(stepsList, oneRec);

    }

    // Because maxSteps grows once per skipped own-account step, this difference is the number of
    // own-account steps skipped.
    printOut("Number of steps skipped since we are skipping eG SAP user steps = " + (maxSteps - origMaxSteps));
  }

  Double queueTiDbl = null;
  Double lockTiDbl = null;
  Double rollInTiDbl = null;
  Double rolledOut = null;
  Double dbProcTiDbl = null;
  Double dbReqTiDbl = null;
  Double loadGenTime = null;
  Double guiNetTiDbl = null;
  Double procTiDbl = null;
  Double rollTime = null;
  Double respTi = null;
  Double userRespTiList = null;

  String transWithSteps = null;
  String taskType = null;
  Enumeration stepsAndTitsKeys = stepsAndTitsList.keys();

  Hashtable usersHT = (Hashtable)ht_users.get(thisServer);
  Hashtable transHT = (Hashtable)ht_transactions.get(thisServer); 
  Hashtable tasksHT = (Hashtable)ht_tasks.get(thisServer);

  printOut("Post processing 1 : ");

  // Second pass: for each transaction, derive the breakdown columns from the summed step values,
  // then roll the transaction into the user, transaction and task tables.
  while(stepsAndTitsKeys.hasMoreElements()) {
    transWithSteps = (String)stepsAndTitsKeys.nextElement();
    transKey = thisServer + "_" + transWithSteps;

    stepsList = (Hashtable)stepsAndTitsList.get(transWithSteps);

    //Get task type label to determine whether rolledOut is valid
    taskType = (String)stepsList.get("TASKTYPE");
    // TASKTYPE here is the FIRST-column value stored by addStepMetrics, so a blank code was
    // already replaced by "RFC".
    taskType = taskType.trim();
    taskTypeLabel = (String)taskTypeMappingTbl.get(taskType);
    if (taskTypeLabel == null) {
      printOut("Warning : No task type mapping for task type code " + taskType);
      taskTypeLabel = "TASKTYPE_" + taskType;
    }

    //Get respTi
    respTi = (Double)stepsList.get("RESPTI");
    // DB request time is the sum of the direct read, sequential read, insert, update and delete
    // times, all already in seconds.
    dbReqTiDbl = new Double(((Double)stepsList.get("READDIRTI")).doubleValue() + ((Double)stepsList.get("READSEQTI")).doubleValue() + ((Double)stepsList.get("INSTI")).doubleValue() + ((Double)stepsList.get("UPDTI")).doubleValue() + ((Double)stepsList.get("DELTI")).doubleValue());
    //Add DBREQTIME to stepListValues
    stepsList.put("DBREQTIME", dbReqTiDbl);

    // Load and generation time is the sum of the generate time and the report, CUA and screen load
    // times.
    loadGenTime = new Double(((Double)stepsList.get("GENERATETI")).doubleValue() + ((Double)stepsList.get("REPLOADTI")).doubleValue() + ((Double)stepsList.get("CUALOADTI")).doubleValue() + ((Double)stepsList.get("DYNPLOADTI")).doubleValue());
    //Add LoadGenTime to stepsListValues
    stepsList.put("LOADGENTIME", loadGenTime);
    lockTiDbl = (Double)stepsList.get("LOCKTI");
      //If RFC, don't count rolledOut.
    if (taskTypeLabel.equals("RFC")) {
      rolledOut = zeroDbl;
    } else {
      rolledOut = (Double)stepsList.get("ROLLED_OUT");
    }

    rollInTiDbl = (Double)stepsList.get("ROLLINTI");
    queueTiDbl = (Double)stepsList.get("QUEUETI");
    dbProcTiDbl = (Double)stepsList.get("DBPROCTI");
    // Processing time is what remains of the response time after every other breakdown part.
    // Example: 2.0 s response minus 0.1 lock, 0.2 rolled out, 0.5 DB request, 0.1 load, 0.1
    // roll-in, 0.3 queue and 0 DB procedure gives 0.7 s.
    double tempCalc  = respTi.doubleValue() - lockTiDbl.doubleValue() - rolledOut.doubleValue() - dbReqTiDbl.doubleValue() - loadGenTime.doubleValue() - rollInTiDbl.doubleValue() - queueTiDbl.doubleValue() - dbProcTiDbl.doubleValue();

    //Add only if positive; sometimes RESPTI is slightly less than some of the breakups

    procTiDbl = new Double(tempCalc);

    // A negative remainder is logged and stored as zero, so processing time is never negative.
    if (tempCalc < 0) {
      printOut("Found transaction with inconsistent response time breakup. Processing time = " + procTiDbl);
      procTiDbl = zeroDbl;
    }
    stepsList.put("PROCTIME", procTiDbl);

    //Get Roll out time for this step
    rollInTiDbl = (Double)stepsList.get("ROLLINTI");
    if (taskTypeLabel.equals("RFC")) {
      rolledOut = zeroDbl;
    } else {
      rolledOut = (Double)stepsList.get("ROLLED_OUT");
    }

    // Roll time adds roll-in and rolled-out time, with rolled-out forced to zero for RFC.
    rollTime = new Double(rollInTiDbl.doubleValue() + rolledOut.doubleValue());

    stepsList.put("ROLLTIME", rollTime);

    //Get GUINetTime for this step
    guiNetTiDbl = (Double)stepsList.get("GUINETTIME");
    //Adjust respTi by adding GUINetTime to it
    userRespTiList = new Double(respTi.doubleValue() + guiNetTiDbl.doubleValue());
    // User response time adds the GUI network time to the server response time, for example 1.5 s
    // + 0.3 s = 1.8 s.
    stepsList.put("USERRESPTIME", userRespTiList);

    //Also set this so that we don't add step response time in addMetrics.
    stepsList.put("STEPRESPTIME", this.NaDbl);

    // The transaction's summed values are added once into each of the three tables, each of which
    // then counts one more invocation.
    addMetrics(stepsList, usersHT, transHT, tasksHT, transKey);
  }

  //Average the metrics per step for users, transactions and task types.
  printOut("FINAL POST PROCESSING FOR USERS TABLE");
  // Averaging runs only after every transaction has been added, because it divides the totals by
  // the total STEPS of each entry.
  postProcessMetrics(usersHT);
  printOut("FINAL POST PROCESSING FOR TRANSACTIONS TABLE");
  postProcessMetrics(transHT);
  printOut("FINAL POST PROCESSING FOR TASK TABLE");
  postProcessMetrics(tasksHT);

  //Age the known transaction keys; drop those not seen for several collections
  Enumeration en2 = ht_transKeys.keys();
  String localKey = null;
  int localVal = 0;

  // Aging applies only to this server's keys. A key seen in this collection was set to 1 and drops
  // to 0 here. Each later collection without it lowers the value by one: -1, -2, -3, and removal
  // when the value would reach -4. Until removal, the key is not treated as new.
  while (en2.hasMoreElements()) {
    localKey = (String)en2.nextElement();
    if (!localKey.startsWith(thisServer + "_")) {
      continue;
    }
    localVal= ((Integer)ht_transKeys.get(localKey)).intValue();

    if (localVal >= 1) {
      localVal--;
      ht_transKeys.put(localKey, new Integer(localVal));
    } else {
      localVal--;
      if (localVal < -3) {
        ht_transKeys.remove(localKey);
      } else {
        ht_transKeys.put(localKey, new Integer(localVal));
      }
    }
  }

  // The tables were filled in place, so these puts store the same objects already held in the
  // maps.
  ht_users.put(thisServer, usersHT);
  ht_transactions.put(thisServer, transHT);
  ht_tasks.put(thisServer, tasksHT);

  return true;
}

/**
 * Prints the names of a column list on one tab-separated line to standard output.
 */
void printColsList(ArrayList al){
  String colName = null;
  for (int i = 0; i < al.size(); i++) {
    colName = (String)al.get(i);
    System.out.print("\t" +  colName);
  }
  System.out.println();
}

/**
 * Prints a list of step values as one tab-separated line. Each element is cast to String.
 */
void printStepList(ArrayList al){
  String stepVal = null;
  for (int stepColNum = 0; stepColNum < al.size(); stepColNum++) {
    stepVal = (String)al.get(stepColNum);
    System.out.print("\t" +  stepVal);
  }
  System.out.println();
}

/**
 * Prints one transaction's columns in transColsList order. AVERAGE, SUM and MAX columns are read
 * as Double and all others as String.
 */
void printTransaction(Hashtable summaryHT){
  String colName = null;
  Double colValDbl = null;
  String colValStr = null;
  int colType = NA;
  for (int col = 0; col < transColsList.size(); col++) {
    colName = (String)transColsList.get(col);
    colType = ((Integer)transColTypesList.get(col)).intValue();
    if (colType == AVERAGE || colType == SUM || colType == MAX) {
      colValDbl = (Double)summaryHT.get(colName);
      System.out.print("\t" +  colValDbl.toString());
    } else {
      colValStr = (String)summaryHT.get(colName);
      System.out.print("\t" +  colValStr);
    }
  }
  System.out.println();
}

/**
 * Prints the column header, each raw step list stored for the transaction, and then its
 * unprocessed summary.
 */
void printTransStepsAndSummary(Hashtable summaryHT, Hashtable transsAndStepsHT, String trans){
  ArrayList steps = (ArrayList)transsAndStepsHT.get(trans);

  printColsList(transColsList);
  for (int stepNum = 0; stepNum < steps.size(); stepNum++) {
    printStepList((ArrayList)steps.get(stepNum));
  }

  printOut("Unprocessed Summary : ");
  printTransaction(summaryHT);
}

/**
 * Parses a step value. An unparsable string is logged with the name of the column at that index of
 * stepColsList and returned as NADbl.
 */
Double str2Dbl(String doubleStr, int colNum) {
  Double niceDblObj = null;

  try {
    niceDblObj = new Double(doubleStr);
  } catch (NumberFormatException nfe) {
    printOut("Error : Could not parse value " + doubleStr + " for " + (String)stepColsList.get(colNum));
    niceDblObj = NADbl;
  }
  return niceDblObj;
}

/**
 * Adds one statistics record to the transaction sums in localStepsHT. It counts the step, tracks
 * restarts, folds each step column by its type, keeps the largest step response time, and finally
 * builds the record's detail row through addStepDDInfo.
 */
void addStepMetrics(Hashtable localStepsHT, JCoStructure oneRec){

  Integer metricType = null;
  String stepLabel = null;
  Double val1 = null;
  Double val2 = null;
  String transID = null;

  //Increment number of steps per step - for internal use
  incrementField(localStepsHT, "STEPS", 1);
  //Increment restart count for this step
  val1 = getDblFromStruct(oneRec, "WPRESTART");

  // The first step of a key only seeds RESTARTS at 0. Only later steps with a non-zero WPRESTART
  // add one.
  val2 = (Double)localStepsHT.get("RESTARTS");
  if (val2 == null) {
    incrementField(localStepsHT, "RESTARTS", 0);
  } else {
    if (val1.doubleValue() != 0) {
      incrementField(localStepsHT, "RESTARTS", 1);
    }
  }

  transID = oneRec.getString("TRANSID");

  // Each column is folded by its type from stepColTypesList. The GUINETTIME check comes first so
  // that it takes its own path instead of the plain AVERAGE sum.
  for (int StepColNum = 0; StepColNum < stepColsList.size(); StepColNum++) {
    metricType = (Integer)stepColTypesList.get(StepColNum);
    stepLabel = (String)stepColsList.get(StepColNum);

    if (stepLabel.equalsIgnoreCase("GUINETTIME") ) {
      /* 
         For GuiNetTime, the value remembered from the previous step of this transaction is added,
         and the current value is remembered for the next step. The first step of a transaction
         adds its own value.
       */
      Double prevVal = (Double)ht_prevGuiNetTimes.get(transID);
      val1 = getDblFromStruct(oneRec, stepLabel);

        //Divide microseconds by 10^6 for secs floating point.
      if (val1.doubleValue() != NaDbl.doubleValue()) {
        val1 = new Double(val1.doubleValue()/1000000);
      }

      // Example: steps with 0.2, 0.5 and 0.1 s add 0.2 (the first step's own value), then 0.2,
      // then 0.5, for a total of 0.9 s.
      if (prevVal == null) {
        prevVal = val1;
      }

      // Adding the remembered value before storing the current one gives the one-step shift. This
      // depends on the records for a TRANSID being read in order.
      incrementField(localStepsHT, stepLabel, prevVal); 
      ht_prevGuiNetTimes.put(transID, val1);
    } else if (metricType.intValue() == AVERAGE ) {
      val1 = getDblFromStruct(oneRec, stepLabel);

      if (val1.doubleValue() != NaDbl.doubleValue()) {
        incrementField(localStepsHT, stepLabel, new Double(val1.doubleValue()/1000000));
      }
    } else if (metricType.intValue() == SUM) {
      val1 = getDblFromStruct(oneRec, stepLabel);

      if (val1.doubleValue() != NaDbl.doubleValue()) {
        incrementField(localStepsHT, stepLabel, val1);
      }
    } else if (metricType.intValue() == MAX) {    
      val1 = getDblFromStruct(oneRec, stepLabel);

      if (val1.doubleValue() != NaDbl.doubleValue()) {
        val2 = (Double)localStepsHT.get(stepLabel);
        // Stored MAX values are one thousandth of the raw value, so the stored value is scaled
        // back by 1000 for the comparison. Example: stored 5000.0 and raw 4,000,000 compare
        // 4,000,000 > 5,000,000, which is false, so 5000.0 stays.
        if (val2 == null || val1.doubleValue() > val2.doubleValue() * 1000) {
          localStepsHT.put(stepLabel, new Double(val1.doubleValue()/1000));
        }
      } else {
        printOut("Got -5 val at step level column " + stepLabel);  
      }
    } else if (metricType.intValue() == FIRST && (String)localStepsHT.get(stepLabel) == null) {
      // A FIRST column is written only while the key has no value yet, so later steps cannot
      // overwrite it. A blank value is stored as "RFC".
      String val1Str = oneRec.getString(stepLabel);
      if (val1Str == null || val1Str.trim().length() == 0) {
        val1Str = "RFC";
      }
      localStepsHT.put(stepLabel, val1Str);
    }
  }  

  //Evaluate the Maximum step Response Time for this transaction
  val1 = getDblFromStruct(oneRec, "RESPTI");
  // MAXSTEPRESPTI keeps the largest single-step response time in seconds, separate from the summed
  // RESPTI.
  if (val1.doubleValue() != NaDbl.doubleValue()) {
    val1 = new Double (val1.doubleValue()/1000000);
    val2 = (Double)localStepsHT.get("MAXSTEPRESPTI");

    if (val2 == null || val1.doubleValue() > val2.doubleValue()) {
      localStepsHT.put("MAXSTEPRESPTI", val1);
    }
  } else {
    printOut("Got -5 val at step level column " + stepLabel);  
  }

  // The detail row is built from the raw record, independent of the sums above.
  addStepDDInfo(oneRec);
}

/**
 * Adds one transaction's values into the user table for its account, the transaction table for its
 * tcode description, and the task table for its task-type label. Each table gets one more
 * invocation. AVERAGE and SUM columns are added, MAX columns keep their maximum, and FIRST and SPL
 * columns are skipped.
 */
void addMetrics(Hashtable ht_OneTrans, Hashtable usersTbl, Hashtable transTbl, Hashtable tasksTbl, String transKey){
  String account = (String)ht_OneTrans.get("ACCOUNT");
  String tCode = (String)ht_OneTrans.get("TCODE");
  String taskType = (String)ht_OneTrans.get("TASKTYPE");
  taskType = taskType.trim();
  String taskTypeLabel = (String)taskTypeMappingTbl.get(taskType);
  if (taskTypeLabel == null) {
    printOut("Warning : No task type mapping for task type code " + taskType);
    taskTypeLabel = "TASKTYPE_" + taskType;
  }

  Integer metricType = null;
  String colName = null;
  Double oneColumnDbl = null;

  // User and transaction tables start empty, so their metrics exist only once a value has been
  // added. Task tables start from the -5 template.
  Hashtable u_userMetricsTbl = (Hashtable)usersTbl.get(account);
  if (u_userMetricsTbl == null) {
    u_userMetricsTbl = new Hashtable();
    usersTbl.put(account, u_userMetricsTbl);
  }

  // Transactions are grouped by their description string, which descOfTCode looks up and caches on
  // first use.
  String transactionDesc = descOfTCode(tCode);
  Hashtable t_transactionMetricsTbl = (Hashtable)transTbl.get(transactionDesc);
  if (t_transactionMetricsTbl == null) {
    t_transactionMetricsTbl = new Hashtable();   
    transTbl.put(transactionDesc, t_transactionMetricsTbl);
  }

  Hashtable tt_tasksMetricsTbl = (Hashtable)tasksTbl.get(taskTypeLabel);
  if (tt_tasksMetricsTbl == null) {
      //Just take a clone and add it to tasksTbl, since it is not generally too big
      Hashtable tmpHt = (Hashtable)dummyMeasTbl.clone();
      tasksTbl.put(taskTypeLabel, tmpHt);
      tt_tasksMetricsTbl = tmpHt;
    }

    //Increment invocations for this account and trans in respective tables
    incrementField(u_userMetricsTbl, "INVOCATIONS", 1);
    // INVOCATIONS counts grouped transactions, one per call, while STEPS counts the individual
    // records.
    incrementField(t_transactionMetricsTbl, "INVOCATIONS", 1);
    incrementField(tt_tasksMetricsTbl, "INVOCATIONS", 1);

    //For each metric, if Average or Sum, add to the corresponding user/trans/task tables; if MAX
    //keep the maximum in the corresponding tables.
    for (int metricNum = 0; metricNum < transColsList.size(); metricNum++) {
      metricType = (Integer)transColTypesList.get(metricNum);
      colName = (String)transColsList.get(metricNum);

      // incrementField adds to values that are already non-negative, replaces -5 with the first
      // non-negative value, and ignores further -5 values.
      if (metricType.intValue() == AVERAGE || metricType.intValue() == SUM) {
        oneColumnDbl = (Double)ht_OneTrans.get(colName);
        if (oneColumnDbl == null) {
          printOut("ht_OneTrans colname " + colName + " value is null");
        }
        incrementField(u_userMetricsTbl, colName, oneColumnDbl);
        incrementField(t_transactionMetricsTbl, colName, oneColumnDbl); 
        incrementField(tt_tasksMetricsTbl, colName, oneColumnDbl); 
      } else if (metricType.intValue() == MAX) {
        // MAX columns are compared against NaDbl. A not-available value is offered as 0, which
        // still turns a -5 template value into 0.
        oneColumnDbl = (Double)ht_OneTrans.get(colName);
        if (oneColumnDbl.doubleValue() != NaDbl.doubleValue()) {
          maximizeField(u_userMetricsTbl, colName, oneColumnDbl);
          maximizeField(t_transactionMetricsTbl, colName, oneColumnDbl);
          maximizeField(tt_tasksMetricsTbl, colName, oneColumnDbl);
        } else {
          maximizeField(u_userMetricsTbl, colName, 0);
          maximizeField(t_transactionMetricsTbl, colName, 0);        
          maximizeField(tt_tasksMetricsTbl, colName, 0);        
        }
      }
    } 
}

/**
 * Adds one detail row to the table's three ranked lists and, for a new transaction, to
 * NEW_TRANS_DD. Lists are created on first use. The indices passed to addToSortedList point into
 * the row: 2 is the response time, 4 the memory and 5 the DB request time, after the two leading
 * label fields.
 */
void addDDInfo(Hashtable tblForUserOrTrans, ArrayList thisTransDdList, boolean isNewTrans) {
  ArrayList memDD = null;
  ArrayList dbReqDD = null;
  ArrayList newTransDD = null;

  ArrayList resTiDd = (ArrayList)tblForUserOrTrans.get("STEP_RESPTI_DD");
  if (resTiDd == null) {
    resTiDd = new ArrayList();
    tblForUserOrTrans.put("STEP_RESPTI_DD", resTiDd);
  }
  addToSortedList(resTiDd, 2, thisTransDdList, 5);

  memDD = (ArrayList)tblForUserOrTrans.get("MEMORY_DD");
  if (memDD == null) {
    memDD = new ArrayList();
    tblForUserOrTrans.put("MEMORY_DD", memDD);
  }
  addToSortedList(memDD, 4, thisTransDdList, 5);

  dbReqDD = (ArrayList)tblForUserOrTrans.get("DBREQTIME_DD");
  if (dbReqDD == null) {
    dbReqDD = new ArrayList();
    tblForUserOrTrans.put("DBREQTIME_DD", dbReqDD);
  }
  addToSortedList(dbReqDD, 5, thisTransDdList, 5);

  // NEW_TRANS_DD gets one unsorted entry per step of a transaction whose key was not in
  // ht_transKeys.
  if (isNewTrans) {
    newTransDD = (ArrayList)tblForUserOrTrans.get("NEW_TRANS_DD");
    if (newTransDD == null) {
     newTransDD = new ArrayList();
     tblForUserOrTrans.put("NEW_TRANS_DD", newTransDD);
   }
         //No need to add to sorted list for new trans DD.
   newTransDD.add(thisTransDdList); 
 }
}

/**
 * Builds the detail row for one record. In order it holds response, queue, memory, DB request,
 * load/generation, GUI, GUI network, processing and roll times, then start and end timestamps each
 * followed by "-", then WPID, REPORT, MANDT, CUA_PROG, TERMINALID and a trailing NaDbl. Three
 * copies with different leading labels go to the user, transaction and task tables, and the
 * transaction key decides whether the row also counts as new.
 */
void addStepDDInfo(JCoStructure oneRec) {
  ArrayList ddFieldsList = new ArrayList();
  String val = null;
  //Response time, in microseconds.
  Double tmpDbl = getDblFromStruct(oneRec, "RESPTI");
  // Negative raw values, including -5, are clamped to 0 before the conversion, so the response
  // time in the row is never negative.
  Double respTiDbl = new Double(tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  if (respTiDbl.doubleValue() != NaDbl.doubleValue()) {
    respTiDbl = new Double(roundDouble(respTiDbl.doubleValue()/1000000, 2));
  }
  ddFieldsList.add(respTiDbl);

  Double queueTiDbl = getDblFromStruct(oneRec, "QUEUETI");
  if (queueTiDbl.doubleValue() != NaDbl.doubleValue()) {
    queueTiDbl = new Double(roundDouble(queueTiDbl.doubleValue()/1000000, 2));
  }
  ddFieldsList.add(queueTiDbl);

  // Memory is divided by 1024*1024 and rounded to two places. Example: 3,145,728 becomes 3.0.
  Double memSumDbl = getDblFromStruct(oneRec, "MEMSUM");
  if (memSumDbl.doubleValue() != NaDbl.doubleValue()) {
    memSumDbl = new Double(roundDouble(memSumDbl.doubleValue()/(1024*1024), 2));
  }
  ddFieldsList.add(memSumDbl);

  // Each DB part is clamped at zero before summing, so a -5 part adds nothing. Example: 400,000 +
  // 100,000 + 0 + 0 + 0 microseconds gives 0.5 s.
  tmpDbl = getDblFromStruct(oneRec, "READDIRTI");
  double readDirTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "READSEQTI");
  double readSeqTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "INSTI");
  double insTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "UPDTI");
  double updTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "DELTI");
  double delTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  Double dbReqTimeDbl = new Double(readDirTmp + readSeqTmp + insTmp + updTmp + delTmp);

  dbReqTimeDbl = new Double(roundDouble(dbReqTimeDbl.doubleValue()/(1000000), 2));
  ddFieldsList.add(dbReqTimeDbl);

  double generateTiTmp = 0.0, repLoadTiTmp = 0.0, cuaLoadTiTmp = 0.0, dynpLoadTiTmp = 0.0;
  tmpDbl = getDblFromStruct(oneRec, "GENERATETI");
  generateTiTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "REPLOADTI");
  repLoadTiTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "CUALOADTI");
  cuaLoadTiTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);
  tmpDbl = getDblFromStruct(oneRec, "DYNPLOADTI");
  dynpLoadTiTmp = (tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0);

  // The four load parts are clamped the same way, so their sum is never negative before the
  // division.
  Double loadGenTimeDbl = new Double(generateTiTmp + repLoadTiTmp + cuaLoadTiTmp + dynpLoadTiTmp);

  if (loadGenTimeDbl.doubleValue() != NaDbl.doubleValue()) {
    loadGenTimeDbl = new Double(roundDouble(loadGenTimeDbl.doubleValue()/(1000000), 2));
  }
  ddFieldsList.add(loadGenTimeDbl);

  Double guiTiDbl = getDblFromStruct(oneRec, "GUITIME");
  if (guiTiDbl.doubleValue() != NaDbl.doubleValue()) {
    guiTiDbl = new Double(roundDouble(guiTiDbl.doubleValue()/1000000, 2));
  }
  ddFieldsList.add(guiTiDbl);

  Double guiNetTiDbl = getDblFromStruct(oneRec, "GUINETTIME");
  if (guiNetTiDbl.doubleValue() != NaDbl.doubleValue()) {
    guiNetTiDbl = new Double(roundDouble(guiNetTiDbl.doubleValue()/1000000, 2));
  }
  ddFieldsList.add(guiNetTiDbl);

  String taskTypeCode = oneRec.getString("TASKTYPE");
  String taskTypeLabel = null;

  if (taskTypeCode != null) {
    taskTypeLabel = (String)taskTypeMappingTbl.get(taskTypeCode);
    if (taskTypeLabel == null) {
      printOut("Warning : No task type mapping for task type code " + taskTypeCode);
      taskTypeLabel = "TASKTYPE_" + taskTypeCode;
    }
  } else {
    taskTypeLabel = "TASKTYPE_UNKNOWN";
  }

  // Lock, rolled-out, roll-in, queue and DB procedure times are clamped at zero and summed in
  // microseconds into partialRespTi.
  tmpDbl = getDblFromStruct(oneRec, "LOCKTI");
  Double lockTLevel = new Double((tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0));
      //If RFC, don't count rolledOut.
  Double rolledOutDbl = null;
  // As in the transaction-level breakdown, rolled-out time counts as zero for the RFC label, here
  // compared case-insensitively.
  if (taskTypeLabel.equalsIgnoreCase("RFC")) {
    rolledOutDbl = AsAbapSessJco3Base.zeroDbl;
  } else {
    tmpDbl = getDblFromStruct(oneRec, "ROLLED_OUT");
    rolledOutDbl = new Double((tmpDbl.doubleValue() >= 0? tmpDbl.doubleValue() : 0));
  }

  tmpDbl = getDblFromStruct(oneRec, "ROLLINTI");
  Double rollInTiDbl = new Double((tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0));

  tmpDbl = getDblFromStruct(oneRec, "QUEUETI");
  Double queueTiTPLevel = new Double((tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0));

  tmpDbl = getDblFromStruct(oneRec, "DBPROCTI");
  Double dbProcTiTPLevel = new Double((tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0));

  // The Double values are unboxed for the sum, which is converted to seconds on the next line.
  double partialRespTi = lockTLevel + rolledOutDbl + rollInTiDbl + queueTiTPLevel + dbProcTiTPLevel;
  partialRespTi/=1000000;

  // Example: response 2.0 s, DB request 0.5, load 0.1 and partial 0.3 give a processing time of
  // 1.1 s. A negative result is logged with the partial row and replaced by zero.
  Double procTiDbl = new Double(roundDouble((respTiDbl.doubleValue() -
   dbReqTimeDbl.doubleValue() - loadGenTimeDbl.doubleValue() - partialRespTi), 2));
  if (procTiDbl < 0) {
    printOut("Found record with inconsistent response time breakup. processing time = " + procTiDbl);
    printOut("Partial DD : " + ddFieldsList);
    procTiDbl = AsAbapSessJco3Base.zeroDbl;
  }

  ddFieldsList.add(procTiDbl);

  // Roll time is read again from the record with the same clamping and the same RFC rule.
  tmpDbl = getDblFromStruct(oneRec, "ROLLINTI");
  rollInTiDbl = new Double((tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0));
  if (taskTypeLabel.equalsIgnoreCase("RFC")) {
    rolledOutDbl = AsAbapSessJco3Base.zeroDbl;
  } else {
    tmpDbl = getDblFromStruct(oneRec, "ROLLED_OUT");
    rolledOutDbl = new Double((tmpDbl.doubleValue() >= 0 ? tmpDbl.doubleValue() : 0));
  }

  Double rollTime = new Double(rollInTiDbl.doubleValue() + rolledOutDbl.doubleValue());
  if (rollTime.doubleValue() != NaDbl.doubleValue()) {
    rollTime = new Double(roundDouble(rollTime.doubleValue()/1000000, 2));
  }
  ddFieldsList.add(rollTime);

  String startDate = oneRec.getString("STARTDATE");
  String startTime = oneRec.getString("STARTTIME");
  String endDate = oneRec.getString("ENDDATE");
  String endTime = oneRec.getString("ENDTIME");
  // Separators are removed so the date and time can be joined as "date_time" for the two format
  // converters.
  startDate = removeString(startDate, "-");
  startTime = removeString(startTime, ":");
  endDate = removeString(endDate, "-");
  endTime = removeString(endTime, ":");

  // The start and end are each stored as one "date time" string followed by "-".
  String eGStartDate = convertDateOnlyFormatEG(startDate + "_" + startTime);
  String eGStartTime = convertTimeOnlyFormatEG(startDate + "_" + startTime);

  ddFieldsList.add(eGStartDate + " " + eGStartTime);   //Dont remove the space in between
  ddFieldsList.add("-");
  String eGEndDate = convertDateOnlyFormatEG(endDate + "_" + endTime);
  String eGEndTime = convertTimeOnlyFormatEG(endDate + "_" + endTime);
  ddFieldsList.add(eGEndDate + " " + eGEndTime);   //Dont remove the space in between
  ddFieldsList.add("-");

  // Blank CUA_PROG and TERMINALID values are stored as "-". WPID, REPORT and MANDT are stored as
  // read.
  val = oneRec.getString("WPID");
  ddFieldsList.add(val);
  val = oneRec.getString("REPORT");
  ddFieldsList.add(val);
  val = oneRec.getString("MANDT");
  ddFieldsList.add(val);
  val = oneRec.getString("CUA_PROG"); 
  if (val.trim().length() == 0)
    val = "-";
  ddFieldsList.add(val);
  val = oneRec.getString("TERMINALID");
  if (val.trim().length() == 0)
    val = "-";
  ddFieldsList.add(val);

  ddFieldsList.add(this.NaDbl);

  String account = oneRec.getString("ACCOUNT");
  taskTypeCode = oneRec.getString("TASKTYPE");
  taskTypeLabel = (String)taskTypeMappingTbl.get(taskTypeCode);
  if (taskTypeLabel == null) {      
    taskTypeLabel = "TASKTYPE_" + taskTypeCode;
  }
  String tCode = oneRec.getString("TCODE");
  tCode = tCode.trim();
  // A blank tcode is treated as "RFC" both for the description lookup and for the transaction key
  // below.
  if (tCode == null || tCode.length() == 0) {
    tCode = "RFC";
  }
  String tCodeDesc = descOfTCode(tCode);

  // Each table's row begins with the two dimensions that are not its own key: the user row with
  // tcode description and task label, the transaction row with account and task label, and the
  // task row with account and tcode description. Each row uses its own clone of the fields.
  ArrayList userLvlsList = new ArrayList();
  userLvlsList.add(tCodeDesc);
  userLvlsList.add(taskTypeLabel);
  ArrayList resultsList = (ArrayList)ddFieldsList.clone();
  userLvlsList.addAll(resultsList);    

  ArrayList transLvlsList = new ArrayList();
  transLvlsList.add(account);
  transLvlsList.add(taskTypeLabel);
  resultsList = (ArrayList)ddFieldsList.clone();
  transLvlsList.addAll(resultsList); 

  ArrayList tasksLvlsList = new ArrayList();
  tasksLvlsList.add(account);
  tasksLvlsList.add(tCodeDesc);
  resultsList = (ArrayList)ddFieldsList.clone();
  tasksLvlsList.addAll(resultsList); 

  // The tables were normally created by collectDataFromSAP. These checks create a table only if
  // none is stored for the server.
  Hashtable usersTbl =  (Hashtable)ht_users.get(thisServer);
  if (usersTbl == null) {
   synchronized (thisServer) {
    if (usersTbl == null)
      usersTbl = new Hashtable();
    ht_users.put(thisServer, usersTbl);
  }
}

Hashtable transTbl = (Hashtable)ht_transactions.get(thisServer);
if (transTbl == null) {
 synchronized (thisServer) {
  if (transTbl == null)
      transTbl = new Hashtable();
    ht_transactions.put(thisServer, transTbl);
  }
} 
Hashtable tasksTbl = (Hashtable)ht_tasks.get(thisServer);
if (tasksTbl == null) {
 synchronized (thisServer) {
  if (tasksTbl == null)
      tasksTbl = new Hashtable();
    ht_tasks.put(thisServer, tasksTbl);
  }
} 
// Per-account, per-description and per-label entries are created on first use. Task-type entries
// start from the -5 template, as in addMetrics.
Hashtable u_MeasTbl = (Hashtable)usersTbl.get(account);
if (u_MeasTbl  == null) {
  u_MeasTbl  = new Hashtable(); 
  usersTbl.put(account,u_MeasTbl );
}

Hashtable t_MeasTbl = (Hashtable)transTbl.get(tCodeDesc);
if (t_MeasTbl  == null) {
  t_MeasTbl  = new Hashtable(); 
  transTbl.put(tCodeDesc,t_MeasTbl );
}

Hashtable tt_MeasTbl = (Hashtable)tasksTbl.get(taskTypeLabel);
if (tt_MeasTbl  == null) {
   //Just take a clone and add it to tasksTbl, since it is not generally too big
  Hashtable tmpHt = (Hashtable)dummyMeasTbl.clone();
  tasksTbl.put(taskTypeLabel, tmpHt);
  tt_MeasTbl = tmpHt;
}

  //Check to see if this is a new transaction
String transID = oneRec.getString("TRANSID");
sessID = oneRec.getString("ROLLKEY").substring(0, 6);

// The key has the same layout as the one aged in collectDataFromSAP, prefixed with the server
// name, and here uses the trimmed tcode, or "RFC" when it is blank.
String transKey = thisServer + "_" + account + "_" + 
transID + "_" + tCode + "_" + taskTypeLabel + "_" + sessID;

boolean isNewTrans = false;

// A key missing from ht_transKeys marks a new transaction: NEW_INVOCATIONS grows by one. Otherwise
// adding 0 still creates the counter at 0 if it is absent.
if ((Integer)ht_transKeys.get(transKey) == null) {
  isNewTrans = true;
  incrementField(u_MeasTbl, "NEW_INVOCATIONS", 1);
  incrementField(t_MeasTbl, "NEW_INVOCATIONS", 1);
  incrementField(tt_MeasTbl, "NEW_INVOCATIONS", 1);
} else {
  incrementField(u_MeasTbl, "NEW_INVOCATIONS", 0);
  incrementField(t_MeasTbl, "NEW_INVOCATIONS", 0);
  incrementField(tt_MeasTbl, "NEW_INVOCATIONS", 0);
}
// Resetting the counter to 1 keeps the key from aging out while its steps keep arriving.
ht_transKeys.put(transKey, new Integer(1));

// The isNewTrans flag decides whether each of the three rows also goes into NEW_TRANS_DD.
addDDInfo(u_MeasTbl, userLvlsList, isNewTrans);
addDDInfo(t_MeasTbl, transLvlsList, isNewTrans);
addDDInfo(tt_MeasTbl, tasksLvlsList, isNewTrans);
}

/**
 * Converts summed metrics into per-step averages for every entry of one table, then sets ACTIVITY
 * and PCTCPU from the step count and the summed CPU time.
 */
void postProcessMetrics(Hashtable transformedTbl) {
  String colName = null;
  Double colValDbl = null;
  Double numSteps = null;
  Integer metricsVal = null;
  Hashtable trTblForOneTrans = null;

  Enumeration en = transformedTbl.keys(); 
  Double tmpNumSteps = null;

  String key = null;
  while (en.hasMoreElements()) {
    key = (String)en.nextElement();

    trTblForOneTrans = (Hashtable)transformedTbl.get(key);
      //If steps associated with trans > 0, it is normal. Otherwise it is -5.
    numSteps = (Double)trTblForOneTrans.get("STEPS");
    // CPUTI is read before the loop divides it, so PCTCPU below works from the total and not from
    // the average.
    Double cpuSumDbl = (Double)trTblForOneTrans.get("CPUTI");
    // Only AVERAGE columns are divided. SUM, MAX, FIRST and SPL columns keep their values.
    for (int colNum = 0; colNum < transColsList.size(); colNum++) {
      metricsVal = (Integer)transColTypesList.get(colNum);
      colName = (String)transColsList.get(colNum);      
        if (metricsVal.intValue() == AVERAGE) {
          // Without a positive step count there is no divisor, so every AVERAGE column is set to
          // NaDbl.
          if (numSteps == null || numSteps.doubleValue() <= 0) {
            printOut("ERROR : Got null or negative count " + numSteps + " for colName " + colName + " for key " + key + " !" );
            trTblForOneTrans.put(colName, this.NaDbl);
          } else {      
            colValDbl = (Double)trTblForOneTrans.get(colName);
            // Example: RESPTI summed to 8.0 over STEPS 4.0 becomes 2.0. Values equal to NaDbl stay
            // unchanged.
            if (colValDbl.doubleValue() != NaDbl.doubleValue()) {
              trTblForOneTrans.put(colName, new Double(roundDouble(colValDbl.doubleValue()/numSteps.doubleValue(), 2)));
            } else {
                  //Not printing out message if it is for step response time since it is always -5
              if (colName.equals("STEPRESPTIME") == false) {
                printOut("Got negative count for colName " + colName + " for key " + key + " !" );
              }
              trTblForOneTrans.put(colName, NaDbl);
            }
          }
        }
      }

      tmpNumSteps = (Double)trTblForOneTrans.get("STEPS");
      if (tmpNumSteps != null)  {   
        printOut ("STEPS DEBUG : Final post processing : key " + key + ", Number Steps = " + tmpNumSteps.doubleValue());
      }
      // ACTIVITY is steps per second over the measure period. Example: 600 steps in 300000 ms give
      // 2.0.
      tmpNumSteps = (tmpNumSteps == null ? NaDbl : new Double(roundDouble(tmpNumSteps.doubleValue()/(measurePeriod/1000.0), 2)));
      trTblForOneTrans.put("ACTIVITY", tmpNumSteps);

      tmpNumSteps = cpuSumDbl;
      // PCTCPU is CPU seconds as a percentage of total capacity. For example, 60 s out of 1200 s
      // gives 5.0. This uses CPUTI as read before the averaging above, so it is the summed CPU time.
      tmpNumSteps = (tmpNumSteps == null ? NaDbl : new Double(roundDouble(tmpNumSteps.doubleValue() * 100/totalTime, 2)));
      trTblForOneTrans.put("PCTCPU", tmpNumSteps);      
    }
  }

  /**
   * Collects each step column's raw string from one record, in stepColsList order.
   */
  private ArrayList getStepList(JCoStructure oneRec){
    ArrayList stepList = new ArrayList();
    String colName = null;

    for (int scol = 0; scol < stepColsList.size(); scol++) {
      colName = (String)stepColsList.get(scol);
      stepList.add(oneRec.getString(colName));
    }
    return stepList;
  }

  /**
   * Adds a value to a column with the -5 rules. A non-negative value is added to a non-negative
   * old value, or replaces a missing or negative one, and the sum is rounded to two places. A -5
   * is stored only when the column has no value. Any other negative value is logged and ignored.
   * Example: old -5 plus 1.234 gives 1.23.
   */
  void incrementField(Hashtable transs, String colName, double value) {
    Double oldVal = (Double)transs.get(colName);

    double newVal = 0.0;
    if (value >= 0) {
      if (oldVal == null) {
        newVal = value;
      } else if (oldVal.doubleValue() >= 0) {
        newVal = oldVal.doubleValue() + value;
      } else {  
          //Old value is -5; replace it.
             newVal = value;
           }

           transs.put(colName, new Double(roundDouble(newVal, 2)));
         } else if (value == -5) {
      if (oldVal == null) {    //Set to -5 if there is no value yet
        transs.put(colName, new Double(roundDouble(value, 2)));    
      }
      //Otherwise keep the existing value.
    } else {  
      printOut("ERROR !!!! TRYING TO INCREMENT WITH NEGATIVE VAL NOT -5. fieldName = " + colName +", Val = " + value + " tbl = " 
       + transs);
    }
  }

  /**
   * Keeps the larger of the stored and offered values with the same -5 rules as incrementField. A
   * non-negative value wins over a missing or negative old value or a smaller one. A -5 is stored
   * only when nothing is stored. Any other negative is logged.
   */
  void maximizeField(Hashtable transs, String colName, double value) {

    Double oldVal = (Double)transs.get(colName);
    double newVal = 0;
    boolean valSet = false;

    if (value >= 0) {
      if (oldVal == null) {
        newVal = value;
        valSet = true;
      } else if (oldVal.doubleValue() >= 0) {
        if (value > oldVal.doubleValue()) {
          newVal = value;
          valSet = true;
        }
      } else {
        valSet = true;
        newVal = value;
      }
    } else if (value == -5) {

      if (oldVal == null) {
        newVal = value;
        valSet = true;
      }
    } else {  
      printOut("ERROR !!!! TRYING TO MAXIMIZE WITH NEGATIVE VAL NOT -5. fieldName = " + colName +", Val = " + value + " tbl = " 
       + transs);
    }
    
    if (valSet) {   //Only store the value if it has changed.
      transs.put(colName, new Double(roundDouble(newVal, 2)));
    }
  }

  /**
   * Returns the per-host lock object from syncHash, creating it under syncString if needed. It is
   * the same object getData synchronizes on, so lookups never see a collection half done.
   */
  private Object hostLock() {
    synchronized (syncString) {
      String mutex = (String)syncHash.get(this.targetHost);
      if (mutex == null) {
        mutex = new String(this.targetHost);
        syncHash.put(this.targetHost, mutex);
      }
      return mutex;
    }
  }

  /**
   * Returns the stored detail list itself, for example MEMORY_DD, for one account of this server.
   * It returns null when the server table, the account or the list is missing.
   */
  public ArrayList getUserDDLists(String user, String ddField) {
    ArrayList array = null;
    Hashtable userTbl = null;
    Hashtable usersTbl = null;

    // The lookups lock on the per-host string, the same object the collection above locks on.
    synchronized (hostLock()) {
      usersTbl = (Hashtable)ht_users.get(thisServer);
      if (usersTbl == null || usersTbl.size() <= 0) {
        printOut("getUserDDLists usersTbl is empty. Processing user " + user + " and ddField " + ddField);  
        return null;
      } 

      // Empty account tables are treated the same as missing ones.
      userTbl = (Hashtable)usersTbl.get(user);
      if (userTbl == null || userTbl.size() <= 0) {
        printOut("getUserDDLists userTbl is empty for user " + user + " and ddField " + ddField);  
        return null;
      }

      array = (ArrayList)userTbl.get(ddField);
      if (array == null) {
        printOut("getUserDDLists : No ddList found for user " + user + " and ddField " + ddField);
        return null;
      }

      return array;
    }
  }

  /**
   * Same lookup for a transaction-description key in the transaction table of this server.
   */
  public ArrayList getTransDDLists(String tCode, String ddField) {
    ArrayList array = null;
    Hashtable transTbl = null;
    Hashtable tranTbl = null;

    synchronized (hostLock()) {
      transTbl = (Hashtable)ht_transactions.get(thisServer);
      if (transTbl == null || transTbl.size() <= 0) {
        printOut("getTransDDLists:  transTbl is empty. Processing tCode " + tCode + " and ddField " + ddField);  
        return null;
      } 

      tranTbl = (Hashtable)transTbl.get(tCode);
      if (tranTbl == null || tranTbl.size() <= 0) {
        printOut("getTransDDLists : tranTbl is empty for tCode " + tCode + " and ddField " + ddField);  
        return null;
      }

      array = (ArrayList)tranTbl.get(ddField);
      if (array == null) {
        printOut("getTransDDLists : No ddList found for tCode " + tCode + " and ddField " + ddField);
        return null;
      }

      return array;
    }
  }

  /**
   * Same lookup for a task-type label in the task table of this server. It also prints the whole
   * task map to standard output.
   */
  public ArrayList getTaskTypeDDLists(String taskType, String ddField) {
    ArrayList array = null;
    Hashtable tasksTbl = null;
    Hashtable taskTbl = null;

    synchronized (hostLock()) {
      tasksTbl = (Hashtable)ht_tasks.get(thisServer);
      System.out.println("ht_tasks  JCo3  values  :"+ht_tasks);
      if (tasksTbl == null || tasksTbl.size() <= 0) {
        printOut("getTaskTypeDDList1s:  tasksTbl is empty. Processing taskType " + taskType + " and ddField " + ddField);  
        return null;
      } 

      taskTbl = (Hashtable)tasksTbl.get(taskType);
      if (taskTbl == null || taskTbl.size() <= 0) {
        printOut("getTaskTypeDDList1s : taskTbl is empty for taskType " + taskType + " and ddField " + ddField);  
        return null;
      }

      array = (ArrayList)taskTbl.get(ddField);
      if (array == null) {
        printOut("getTaskTypeDDList1s : No ddList found for taskType " + taskType + " and ddField " + ddField);
        return null;
      }

      return array;
    }
  }

  /**
   * Same account lookup as getUserDDLists. Only the log messages differ.
   */
  public ArrayList getDDLists(String user, String ddField) {
    ArrayList array = null;
    Hashtable userTbl = null;
    Hashtable usersTbl = null;

    synchronized (hostLock()) {
      usersTbl = (Hashtable)ht_users.get(thisServer);
      if (usersTbl == null || usersTbl.size() <= 0) {
        printOut("getUserDD usersTbl is empty. Processing user " + user + " and ddField " + ddField);  
        return null;
      } 

      userTbl = (Hashtable)usersTbl.get(user);
      if (userTbl == null || userTbl.size() <= 0) {
        printOut("getUserDD userTbl is empty for user " + user + " and ddField " + ddField);  
        return null;
      }

      array = (ArrayList)userTbl.get(ddField);
      if (array == null) {
        printOut("getUserDD : No ddList found for user " + user + " and ddField " + ddField);
        return null;
      }

      return array;
    }
  }

  /**
   * Logs the entity name and every key of the table. The measures themselves are not printed here.
   */
  void printMeasForEntity(Hashtable tbl, String entity){
   printOut("Printing measures for all " + entity);   
   Hashtable userMeasures = null;
   String key = null;
   Enumeration en = tbl.keys();
   while (en.hasMoreElements()) {
    key = (String)en.nextElement();
    printOut("printing measures for " + key);
    userMeasures = (Hashtable)tbl.get(key);
    }

  }

  /**
   * Prints one table's metrics numbered in finalMetricsList order. Missing metrics print as null.
   */
  void printOneTbl(Hashtable userMeasures){
    String metric = null;

    for (int i = 0; i < finalMetricsList.size(); i++) {
      metric = (String)finalMetricsList.get(i);
      printOut((i+1) + ".) " + metric + " = " + userMeasures.get(metric));
    }
  }

  /**
   * Caches the display text for a tcode under TCodeMapSync: "code - description" when a
   * description is found, otherwise the code alone. Example: "ABC" with text "Sample" is stored as
   * "ABC - Sample".
   */
  public void updateTCodeDesc(String transCode){
   synchronized (TCodeMapSync) {
    String transDesc = null;

    transDesc = lookupTCodeDesc(transCode);

    if (transDesc == null) {
      transDesc = transCode;
    } else {
      transDesc = transCode + " - " + transDesc;
    }
    ht_TCodeMap.put(transCode, transDesc);   
  }
}

/**
 * Reads the TTEXT column of table TSTCT for the tcode, filtered on SPRSL = 'E', through
 * getTblData, and returns the first value of the first row, or null when there are no rows.
 */
String lookupTCodeDesc(String transCode){

  String transDescObj = null;

  //Quotes in the code are doubled so they stay inside the literal
  String quotedCode = (transCode == null ? null : transCode.replace("'", "''"));
  // Example: a code O'X gives the clause SPRSL = 'E' AND TCODE = 'O''X'.
  String whereClause = "SPRSL = 'E' AND TCODE = '" + quotedCode + "'";
  ArrayList whereVals = new ArrayList();
  whereVals.add(whereClause);
  ArrayList values = getTblData("TSTCT", "TTEXT", whereVals);

  if (values.size() == 0) {
    return null;
  }
  // Each row from getTblData is a list of column values, so get(0).get(0) is TTEXT of the first
  // match.
  transDescObj = (String)((ArrayList)values.get(0)).get(0);
  printOut("Looked up description for Tcode " + transCode + " to be '" + transDescObj + "'");
  return transDescObj;
}

/**
 * Uses the cached description when there is one and performs the lookup only on the first use of a
 * tcode.
 */
String descOfTCode(String transCode){
    //Look up and cache the description if it is not known yet
  if (getTCodeDesc(transCode) == null) {
    updateTCodeDesc(transCode);
  }
  return getTCodeDesc(transCode);
}

/**
 * Standalone run: decrypts the password argument, then does three rounds 15 s apart. Each round
 * collects, reads the three entity tables and prints every detail list.
 */
public static void main(String[] args){
  // The argument after "-password" is replaced in place by EgCrypt.decrypt of it before the
  // instance reads the arguments.
  for (int argIndx = 0; argIndx < args.length; argIndx++) {
    if (args[argIndx].equalsIgnoreCase("-password")) {
      args[argIndx + 1] = EgCrypt.decrypt(args[argIndx + 1]);
      break;
    }
  }
  long startTime = System.currentTimeMillis();
  AsAbapSessJco3Base as = new AsAbapSessJco3Base(args);
  
  Object result = null;
  Hashtable userResults = null;
  Hashtable tResults = null;
  Hashtable tasksResults = null;
  String userKey = null;
  String tKey1 = null;

  int numLists = 3;
  int intvl = 15000;

  // collectDataFromSAP caps the epoch-time interval to one measure period. getData keeps its own
  // throttle, so the first getData call can run another collection.
  for (int i = 0; i < numLists; i++){

    result = as.collectDataFromSAP(System.currentTimeMillis());
    as.printOut("Collect Data from SAP = " + result);
    // If getData returns null for an entity, the printing and key enumeration below have no table
    // to work on.
    userResults = as.getData("USERS");
    as.printOut("User measures");
    as.printMeasForEntity(userResults, "users");

    tResults = as.getData("TRANSACTIONS");
    as.printOut("transaction measures");
    as.printMeasForEntity(tResults, "transactions");

    tasksResults = as.getData("TASKS");
    as.printOut("task type measures");
    as.printMeasForEntity(tasksResults, "Tasks");

    as.printOut("DD:");
    as.printOut("User DD:");
    as.printOut("*****************************************************");
    // Each stored key is passed back to the getters, which look it up again under the host lock.
    Enumeration en = userResults.keys();
    while (en.hasMoreElements()) {
      userKey = (String)en.nextElement();
      as.printOut("DD for user : " + userKey);
      as.printOut("Memory :");
      as.printOut(as.getUserDDLists(userKey, "MEMORY_DD") + ""); 
      as.printOut("DB Request Time:");
      as.printOut(as.getUserDDLists(userKey, "DBREQTIME_DD") + ""); 
      as.printOut("Maximum step response Time:");
      as.printOut(as.getUserDDLists(userKey, "STEP_RESPTI_DD") + ""); 
      as.printOut("New Trans DD:");
      as.printOut(as.getUserDDLists(userKey, "NEW_TRANS_DD") + ""); 
      as.printOut("------------------------------------------------------");
    }
    as.printOut("*****************************************************");

     //Get trans DD for all transactions
     as.printOut("Trans DD:");
     en = tResults.keys();
     while (en.hasMoreElements()) {
      tKey1 = (String)en.nextElement();
      as.printOut("DD for Tcode : " + tKey1);
      as.printOut("Memory :");
      as.printOut(as.getTransDDLists(tKey1, "MEMORY_DD") + ""); 
      as.printOut("DB Request Time:");
      as.printOut(as.getTransDDLists(tKey1, "DBREQTIME_DD") + ""); 
      as.printOut("Maximum step response Time:");
      as.printOut(as.getTransDDLists(tKey1, "STEP_RESPTI_DD") + "");
      as.printOut("New Trans DD:");
      as.printOut(as.getTransDDLists(tKey1, "NEW_TRANS_DD") + "");  
      as.printOut("------------------------------------------------------");
    }

    String tKey2 = null;
    as.printOut("*****************************************************");
    as.printOut("Task Types DD:");
    en = tasksResults.keys();
    while (en.hasMoreElements()) {
      tKey2 = (String)en.nextElement();
      as.printOut("DD for Task type : " + tKey2);
      as.printOut("Memory :");
      as.printOut(as.getTaskTypeDDLists(tKey2, "MEMORY_DD") + "");
      as.printOut("DB Request Time:");
      as.printOut(as.getTaskTypeDDLists(tKey2, "DBREQTIME_DD") + "");
      as.printOut("Maximum step response Time:");
      as.printOut(as.getTaskTypeDDLists(tKey2, "STEP_RESPTI_DD") + "");  
      as.printOut("New Trans DD:");
      as.printOut(as.getTaskTypeDDLists(tKey2, "NEW_TRANS_DD") + "");  
      as.printOut("------------------------------------------------------");
    }   

    as.printOut("INFO : Total executing time in ms = " + (System.currentTimeMillis() - startTime));
    try {
     Thread.sleep(intvl);
   } catch (InterruptedException ie) {
     ie.printStackTrace();
   }
 }
}
}
