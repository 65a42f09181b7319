/*
 * Reports the status of event servers whose names start with the node name as five measures:
 * health state, running state via getServerRunningState, enabled state, busy threads and auditing
 * events waiting in the queue. Objects with a health state below 2.0 also get a detail entry
 * holding only their PID, stored in eventServerHealthStHT under the object name until freeTest
 * replaces the table. computeMeasures sends the measures to addNewMeasure; main runs one pass that
 * only prints.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiEventSvrTest extends BobiBase {
  /***************************************************************************
    CLASS VARIABLES
   ***************************************************************************/
  private static final int EVENT_SERVER_MEASURE_COUNT = 5;
  private static final String SERVER_TYPE = "eventserver";
  /**
   * Detail entries keyed by object name; each new entry replaces the old one for that object, and
   * all are kept until freeTest.
   */
  public Hashtable eventServerHealthStHT = new Hashtable();
  /***************************************************************************
    ATTRIBUTE NAMES
   ***************************************************************************/
  private static final String HEALTH_STATE                  = "Health State";
  private static final String SERVER_RUNNING_STATE          = "Server Running State";
  private static final String SERVER_ENABLED_STATE          = "Server Enabled State";
  private static final String BUSY_SERVER_THREADS           = "Busy Server Threads";
  private static final String AUDIT_EVENTS_IN_QUEUE         = "Current Number of Auditing Events in the Queue";
  private static final String PID                           = "PID" ;
  private static final ArrayList attrArrayList = new ArrayList();
  static {
    attrArrayList.add(HEALTH_STATE);
    attrArrayList.add(SERVER_RUNNING_STATE);
    attrArrayList.add(SERVER_ENABLED_STATE);
    attrArrayList.add(BUSY_SERVER_THREADS);
    attrArrayList.add(AUDIT_EVENTS_IN_QUEUE);
    attrArrayList.add(PID);
  }

  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiEventSvrTest(String[] args ) {
    super(args);
    setMeasureCount(EVENT_SERVER_MEASURE_COUNT);
    isDynamicInfoTest = true;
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
    // Example: node name srv1 gives Servers:name=srv1*,type=eventserver.
    queryFilter =  "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
    printOut("Query Filter :" + queryFilter);

    /* 1.2 Query raw data */
    ht = this.getAttrs(queryFilter,attrArrayList);

    /* 1.3 Build measures per object */
    if ( ht == null || ht.size() == 0 || ht.isEmpty() ){
      // With no data the call only logs this warning, with no measures and no detail entries.
      super.logToErrorFile("WARNING",
                           this.reportingName + ":" + this.entity,
                           "Attributes data hashtable value is null");
    }
    else {
      enumKeys = ht.keys();

      ArrayList healthDummyArray = new ArrayList();
      double pid = -5.0;
      double healthState = -5.0;
      double serverRunning = -5.0;
      double serverEnabled = -5.0;
      double serverBusyThreads = -5.0;
      double serverAuditInQueue = -5.0;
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
        serverAuditInQueue = -5.0;
        // A fresh list per object, so each object's five values stay separate.
        measureAR = new ArrayList(); // this should contain all measurements
        printOut("Info :" + objName);

        // Applying the spec and adding measures

        healthState = getHashtableData(currData, HEALTH_STATE);
        // The raw running state goes through getServerRunningState before it becomes the second
        // measure.
        serverRunning = getServerRunningState(getHashtableData(currData, SERVER_RUNNING_STATE));
        serverEnabled = getHashtableData(currData, SERVER_ENABLED_STATE);
        serverBusyThreads = getHashtableData(currData, BUSY_SERVER_THREADS);
        serverAuditInQueue = getHashtableData(currData, AUDIT_EVENTS_IN_QUEUE);

        // Order here is the order of the uploaded measures and must stay in line with
        // EVENT_SERVER_MEASURE_COUNT.
        measureAR.add( new Double(healthState) );
        measureAR.add( new Double(serverRunning) );
        measureAR.add( new Double(serverEnabled) );
        measureAR.add( new Double(serverBusyThreads) );
        measureAR.add( new Double(serverAuditInQueue) );

        // now we need to post a data detail if something fails
        if(healthState < 2.0){
          // grab the attributes for this dedata
          pid = getHashtableData(currData,PID);

          // now we give default values if they returned as blank
          pid = pid < 0 ? -5 : pid;

          // now string it all up
          healthDummyArray = new ArrayList();
          // Example: PID 4321.0 is stored as "4321.0"; any PID below zero is first set to -5 and
          // then stored as "-".
          healthDummyArray.add( (pid < 0 ? "-" : pid+"") );

          // now we'll save healthDummyArray for now in a hashmap with objectName
          if ( healthDummyArray != null && healthDummyArray.toString().trim().length() > 0 ) {
            // Replaces any earlier entry for this object; an object that becomes healthy keeps its
            // old entry until freeTest runs.
            eventServerHealthStHT.put(objName,healthDummyArray);
            printOut("Info  :" + objName + "  ,DD ArrayList  :" + healthDummyArray);
          }
        }

        // In test mode the measures are only printed.
        if(!testFlag) {  addNewMeasure(objName,measureAR);  }

        printOut("Info  :" + objName + "  ,Measure ArrayList  :" + measureAR);
      }
    }
  }

  /*****************************************************************************
    freeTest()
   *****************************************************************************/
  public void freeTest(){
    // Drops every stored detail entry, so the next run starts with an empty table.
    eventServerHealthStHT = new Hashtable();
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
    BobiEventSvrTest dsp = new BobiEventSvrTest(args);
    // One pass with testFlag true that prints measures and detail entries without passing them to
    // addNewMeasure.
    dsp.debugComputeMeasures(new Hashtable(),true);
  }
}
