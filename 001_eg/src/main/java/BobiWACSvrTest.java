/*
 * Reads the attributes of the servers matched by a name filter built from the node name and turns
 * each server into six measures, reported under the server name. The attribute query returns one
 * inner table per server. Six of its values become measures in a fixed order, while the PID and
 * the running-connector list are joined into a drill-down line. Drill-down lines are kept in two
 * public tables keyed by server name: one for servers whose health value is below 2 and one for
 * servers whose failed-connector value is 0, so BobiWACSvrTest_DD can read them after a run. These
 * tables grow across runs until freeTest replaces them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiWACSvrTest extends BobiBase
{
    /**
     * Must match the six values added to measureArrayList per server in debugComputeMeasures; PID
     * and the running-connector list are not counted because they only feed drill-down lines.
     */
    private static final int    WEB_APPLICATION_CONTAINER_SERVER_MEASURE_COUNT          = 6;
    private static final String SERVER_TYPE                                             = "wacs";
    /**
     * Server name to list of drill-down lines, filled when the health value is below 2 and read by
     * BobiWACSvrTest_DD.healthState_dd; lines are appended, never removed, until freeTest.
     */
    public Hashtable            wacServerHealthStHT                                     = new Hashtable();
    /**
     * Server name to list of drill-down lines, filled when the failed-connector value is exactly 0
     * and read by BobiWACSvrTest_DD.isConnectorNotFailed_dd.
     */
    public Hashtable            wacServerConnectorsHT                                   = new Hashtable();

    // Attribute names
    private static final String HEALTH_STATE                                            = "Health State";
    private static final String SERVER_RUNNING_STATE                                    = "Server Running State";
    private static final String SERVER_ENABLED_STATE                                    = "Server Enabled State";
    private static final String BUSY_SERVER_THREADS                                     = "Busy Server Threads";
    private static final String WACS_CONNECTOR_FAILED_AT_START_UP                       = "WACS Connector_s_ Failed at Startup";
    private static final String AUDIT_EVENTS_IN_QUEUE                                   = "Current Number of Auditing Events in the Queue";
    private static final String PID                                                     = "PID";
    private static final String RUNNING_WACS_CONNECTORS                                 = "List of Running WACS Connectors";

    // list of all the attributes
    private static final ArrayList  attrArrayList = new ArrayList();

    /**
     * Static, so every instance locks the same object while it looks up the drill-down separator.
     */
    private static String       syncLock                                                = new String("x");
    /**
     * Separator placed between the PID and the connector list in each drill-down line; empty until
     * the constructor fills it.
     */
    String                      fieldSep = "";

    /**
     * The attribute names requested from getAttrs; the order of the reported measures is set by
     * the add calls in debugComputeMeasures, not by this list.
     */
    static
    {
        attrArrayList.add(HEALTH_STATE);
        attrArrayList.add(SERVER_RUNNING_STATE);
        attrArrayList.add(SERVER_ENABLED_STATE);
        attrArrayList.add(BUSY_SERVER_THREADS);
        attrArrayList.add(WACS_CONNECTOR_FAILED_AT_START_UP);
        attrArrayList.add(AUDIT_EVENTS_IN_QUEUE);
        attrArrayList.add(PID);
        attrArrayList.add(RUNNING_WACS_CONNECTORS);

    }

    // constructor
    public BobiWACSvrTest(String[] args)
    {
        super(args);
        setMeasureCount(WEB_APPLICATION_CONTAINER_SERVER_MEASURE_COUNT);
        isDynamicInfoTest = true;
        // Checks fieldSep before and after taking the shared lock, so the separator is read from
        // an EgTesterInfo for "agent" only while fieldSep is still empty.
        if(fieldSep.length()==0){
            synchronized(syncLock){
                if(fieldSep.length()==0){
                    EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
                    fieldSep = egTesterInfo.getDDSeparator1();
                }
            }
        }
    } // end of the constructor

    // computes the measures of all servers; a test run does not report them
    public void debugComputeMeasures(Hashtable data, boolean isTestRun)
    {
        Enumeration serverNames;
        String serverName;
        ArrayList measureArrayList;
        // Every value starts at -5 and is overwritten for each server from that server's table.
        double healthStateValue = -5;
        double runningStateValue = -5;
        double enableStateValue = -5;
        double busyServerThreadsValue = -5;
        double connectorsFailedValue = -5;
        double auditEventsQueueValue = -5;
        String connectorName = null;
        String PIDTemp = "";
        double pIDDouble = -5;
        String structString;
        Hashtable hash = null;

        // For node "n1" the filter below becomes Servers:name=n1*,type=wacs.
        printOut("Node name :"+nodeName);

        // query filter for all the servers
        String queryFilter = "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;

        printOut("Query Filter :"+queryFilter);

        // getting all the attributes for this query
        hash = getAttrs(queryFilter, attrArrayList);

        // A null or empty result only logs a warning; no measures are added and both drill-down
        // tables keep their contents.
        if (hash == null || hash.size() == 0 || hash.isEmpty())
        {
            logToErrorFile("WARNING", reportingName + ":" + entity,
                           "Attributes data hashtable value is null");
        }
        else
        {
            // Each key is a server name and each value is that server's own attribute table.
            serverNames = hash.keys();

            // loop for each server
            while (serverNames.hasMoreElements())
            {
                serverName = (String) serverNames.nextElement();
                Hashtable restOfData = (Hashtable) hash.get(serverName);
                // A fresh list per server, so no values from the previous server carry over.
                measureArrayList = new ArrayList();
                printOut("Info :"+serverName);

                // getting values
                healthStateValue = getHashtableData(restOfData, HEALTH_STATE);
                // The raw running-state value goes through getServerRunningState before it becomes
                // the second measure.
                runningStateValue=getServerRunningState(getHashtableData(restOfData, SERVER_RUNNING_STATE));
                enableStateValue = getHashtableData(restOfData, SERVER_ENABLED_STATE);
                busyServerThreadsValue = getHashtableData(restOfData, BUSY_SERVER_THREADS);
                connectorsFailedValue = getHashtableData(restOfData, WACS_CONNECTOR_FAILED_AT_START_UP);
                auditEventsQueueValue = getHashtableData(restOfData, AUDIT_EVENTS_IN_QUEUE);

                // Order: health, running state, enabled state, busy threads, connectors failed,
                // audit events in queue; six values, matching
                // WEB_APPLICATION_CONTAINER_SERVER_MEASURE_COUNT.
                measureArrayList.add(new Double(healthStateValue));
                measureArrayList.add(new Double(runningStateValue));
                measureArrayList.add(new Double(enableStateValue));
                measureArrayList.add(new Double(busyServerThreadsValue));
                measureArrayList.add(new Double(connectorsFailedValue));
                measureArrayList.add(new Double(auditEventsQueueValue));

                // drill-down line : PID and the running connectors
                pIDDouble = getHashtableData(restOfData, PID);
                // A negative PID is shown as "-"; otherwise the double is concatenated, so a PID
                // of 4120 appears as "4120.0".
                if (pIDDouble < 0)
                    PIDTemp = "-";
                else
                    PIDTemp = "" + pIDDouble;
                connectorName = getHashtableDataForDD(restOfData, RUNNING_WACS_CONNECTORS);
                // With PID 4120 and connector list "c1", the line is "4120.0", then fieldSep, then
                // "c1".
                structString = PIDTemp + fieldSep + connectorName;

                ArrayList stateStringArrayList;
                // Health values below 2, for example 0 or 1, store this line for the health
                // drill-down; 2 and above store nothing.
                if (healthStateValue < 2)
                {
                    stateStringArrayList = (ArrayList)wacServerHealthStHT.get(serverName);
                    if (stateStringArrayList == null)
                    {
                        stateStringArrayList = new ArrayList();
                        wacServerHealthStHT.put(serverName, stateStringArrayList);
                    }
                    // Appended rather than replaced, so repeated runs without freeTest add one
                    // line per run for the same server.
                    stateStringArrayList.add(structString);
                    printOut("Info  :"+serverName+ "  ,Health DD line :"+ structString);
                }

                // Only an exact 0 stores the line for the running-connectors drill-down; -5 or any
                // other value does not.
                if (connectorsFailedValue == 0)
                {
                    stateStringArrayList = (ArrayList)wacServerConnectorsHT.get(serverName);
                    if (stateStringArrayList == null)
                    {
                        stateStringArrayList = new ArrayList();
                        wacServerConnectorsHT.put(serverName, stateStringArrayList);
                    }
                    stateStringArrayList.add(structString);
                    printOut("Info  :"+serverName+"  ,Running connectors DD line :"+structString);
                }

                // adding the new array list to the outer hash table
                if (isTestRun == false)
                    addNewMeasure(serverName, measureArrayList);

                // A test run, as started from main, computes and prints the values but does not
                // add them.
                printOut("Info  :"+serverName+  "  ,Measure ArrayList  :"+measureArrayList);
            } // end of hash loop for each server
        }
    }

    // method to reset the test in between
    public void freeTest()
    {
        // New tables replace the old ones, so drill-down lines from earlier runs are dropped.
        wacServerHealthStHT = new Hashtable();
        wacServerConnectorsHT = new Hashtable();
    }

    public void computeMeasures(Hashtable hashtable){
        // Scheduled runs use the same code path with reporting on.
        debugComputeMeasures(hashtable, false);
    }

    // maps the connectors failed value : 100 gives 0, any other value gives 100
    protected double wacsConnectorFailedAtStartUp(Double value){
        // A null value gives -5.
        double node = -5.0;
        if (value == null){
            return node;
        }
        // The comparison is exact on the double, so 100.0 gives 0 while 99.5 gives 100.
        if (value.doubleValue() == 100){
            node = 0.0;
        }else{
            node = 100.0;
        }

    return node;
    }

    // test main function
    public static void main(String[] args)
    {
        BobiWACSvrTest egt = new BobiWACSvrTest(args);
        // A single test run: values are printed and drill-down lines are kept in memory, but
        // nothing is reported.
        egt.debugComputeMeasures(new Hashtable(), true);
    } // end of main
}
