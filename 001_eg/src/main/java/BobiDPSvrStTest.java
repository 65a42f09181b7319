/*
 * Reports the status of processing servers of type xcproc whose names start with the node name as
 * four measures each: health state, running state converted by getServerRunningState, enabled
 * state and busy threads. When an object's health state is below 2.0, its PID and object DLL name
 * are joined with a shared separator and stored in dpServerHealthStHT under the object name.
 * BobiDPSvrStTest_DD later reads that table to upload detail lines, and freeTest replaces it with
 * an empty one. The separator is a static field loaded by the first constructor from EgTesterInfo.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiDPSvrStTest extends BobiBase {
  /***************************************************************************
    CLASS VARIABLES
   ***************************************************************************/
  private static final int DASHBOARDS_PROCESSING_SERVER_STATUS_MEASURE_COUNT = 4;
  private static final String SERVER_TYPE = "xcproc";
  /**
   * Detail lines per object name, read by BobiDPSvrStTest_DD; entries are only added here and
   * disappear when freeTest swaps in a new table.
   */
  public Hashtable dpServerHealthStHT = new Hashtable();

  /***************************************************************************
    ATTRIBUTE NAMES
   ***************************************************************************/
  private static final String HEALTH_STATE        = "Health State";
  private static final String SERVER_RUNNING_STATE    = "Server Running State";
  private static final String SERVER_ENABLED_STATE    = "Server Enabled State";
  private static final String BUSY_SERVER_THREADS     = "Busy Server Threads";
  private static final String PID           = "PID";
  private static final String OBJECT_DLL_NAME     = "Object Dll Name";
  /**
   * Empty until the first constructor fills it, then shared by all instances.
   */
  private static String fieldSep        = new String("");
  /**
   * Lock for the one-time load; it has to be a separate object because fieldSep itself is
   * reassigned.
   */
  private static String fieldSepLock      = new String("x");
  private static final ArrayList attrArrayList = new ArrayList();
  static {
    attrArrayList.add(HEALTH_STATE);
    attrArrayList.add(SERVER_RUNNING_STATE);
    attrArrayList.add(SERVER_ENABLED_STATE); 
    attrArrayList.add(BUSY_SERVER_THREADS); 
    attrArrayList.add(PID); 
    attrArrayList.add(OBJECT_DLL_NAME); 
  }

  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiDPSvrStTest(String[] args ) {
    super(args);
    setMeasureCount(DASHBOARDS_PROCESSING_SERVER_STATUS_MEASURE_COUNT);
    
    // Checked outside the lock to skip locking once the separator is set, and again inside so only
    // the first thread to take the lock loads it.
    if ( fieldSep.length() == 0 ) {
      synchronized( fieldSepLock ) {
        if ( fieldSep.length() == 0 ) {
          EgTesterInfo dwti = new EgTesterInfo("agent");
          fieldSep = dwti.getDDSeparator1();
        }
      }
    }
  }

  /*****************************************************************************
    debugComputeMeasures()
    
      1. Collect attribute values for each object which name begins with nodeName.
      2. Compute Measures based upon current data
      3. Add measures to upload.
   *****************************************************************************/
  public void debugComputeMeasures(Hashtable data, boolean testFlag) {
    Hashtable ht = null;
    String  queryFilter = null;
    Enumeration enumKeys = null;

    /* 1.1 Generate query filter */
    
    printOut("Node name :" + nodeName);
    // Example: node name srv1 gives Servers:name=srv1*,type=xcproc.
    queryFilter =  "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
    printOut("Query Filter :" + queryFilter);
    
    /* 1.2 Query raw data */    
    ht = this.getAttrs(queryFilter,attrArrayList);

    /* 1.3 Build measures per object */
    if ( ht == null || ht.size() == 0 || ht.isEmpty() ){
      // With no data nothing else happens: no measures and no detail entries for this call.
      super.logToErrorFile("WARNING",
                           this.reportingName + ":" + this.entity,
                           "Attributes data hashtable value is null");
    }    
    else { 
      enumKeys = ht.keys();
      ArrayList healthDummyArray = new ArrayList();
      double healthState = -5.0;
      double serverRunning = -5.0;
      double serverEnabled = -5.0;
      double serverBusyThreads = -5.0;
      double pid = -5.0;
      String objectDllName = null;
      ArrayList measureAR = new ArrayList();
      while (enumKeys.hasMoreElements() ) {
        
        // get name of the node...
        String objName  = (String)enumKeys.nextElement();
        // get our hashtable
        Hashtable currData = (Hashtable) ht.get(objName);

        // measure stuff
        healthState = -5.0;
        serverRunning = -5.0;
        serverEnabled = -5.0;
        serverBusyThreads = -5.0;
        measureAR = new ArrayList(); // this should contain all measurements
        printOut("Info :" + objName);

        // Applying the spec and adding measures

        healthState = getHashtableData(currData, HEALTH_STATE);
        // The raw running state goes through getServerRunningState before it becomes the second
        // measure.
        serverRunning = getServerRunningState(getHashtableData(currData, SERVER_RUNNING_STATE));
        serverEnabled = getHashtableData(currData, SERVER_ENABLED_STATE);
        serverBusyThreads = getHashtableData(currData, BUSY_SERVER_THREADS);

        measureAR.add( new Double(healthState) );
        measureAR.add( new Double(serverRunning) );
        measureAR.add( new Double(serverEnabled) );
        measureAR.add( new Double(serverBusyThreads) );

        // now we need to post a data detail if something fails
        if(healthState < 2.0){
          // grab the attributes for this dedata
          pid = getHashtableData(currData,PID);
          // Read only for unhealthy objects, since these two fields go into the detail line and
          // not into the measures.
          objectDllName = getHashtableDataForDD(currData, OBJECT_DLL_NAME);

          // now we give default values if they returned as blank
          pid = pid < 0 ? -5 : pid;

          // now string it all up
          healthDummyArray = new ArrayList();
          // Example: PID 1234.0 and DLL name lib give "1234.0" + fieldSep + "lib", because a
          // double prints with its decimal part; a PID below zero prints as "-".
          healthDummyArray.add( (pid < 0 ? "-" : pid + "") + fieldSep + objectDllName );

          // now we'll save healthDummyArray for now in a hashmap with objectName
          if ( healthDummyArray != null && healthDummyArray.toString().trim().length() > 0 ) {
            // Replaces any earlier entry for the same object; an object that becomes healthy keeps
            // its old entry until freeTest runs.
            dpServerHealthStHT.put(objName,healthDummyArray);
            printOut("Info  :" + objName +"  ,DD ArrayList  :" + healthDummyArray);
          }
        }

        // In test mode the measures are only printed.
        if(!testFlag) {  addNewMeasure(objName,measureAR);  }

        printOut("Info  :" + objName +"  ,Measure ArrayList  :" + measureAR);
      }
    }
  }

  /*****************************************************************************
    freeTest()
   *****************************************************************************/
  public void freeTest(){
    // Drops every stored detail line, so the next run starts with an empty table.
    dpServerHealthStHT = new Hashtable();
  }

  /*****************************************************************************
    computeMeasures()
   *****************************************************************************/
  public void computeMeasures(Hashtable data) {
    // Scheduled path: same computation with testFlag false, so measures reach addNewMeasure.
    debugComputeMeasures(data, false);
  }

  /****************************************************************************
    main()
   ****************************************************************************/
  public static void main(String[] args) {
    BobiDPSvrStTest dsp = new BobiDPSvrStTest(args);  
    // One pass with testFlag true, printing measures and detail lines without passing them to
    // addNewMeasure.
    dsp.debugComputeMeasures(new Hashtable(),true);
  }
}
