/*
 * Counts the nodes in the RabbitMQ node list and how many of them report as running or stopped.
 * debugComputeMeasures fetches the "nodes" JSON, falling back to cluster nodes from a file when
 * needed. getRabbitMQNodeStatus maps each node name to "Running", "Stopped" or "Unknown". The
 * totals are added as one unkeyed set of three measures, and each stopped node is also appended to
 * ddMeasureList, which keeps growing across calls until freeTest replaces it. No values from
 * earlier calls enter the counts.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This test monitors RabbitMQ cluster node status and display it's running and
 * stopped node .
 */
public class RabMQNodeStTest extends RabbitMQBase
{
    /**
     * Three measures: total nodes, running nodes and stopped nodes.
     */
    private static final int MEASURE_COUNT = 3; // No of measures

    /**
     * Entries are the node name, fieldSep and "Stopped". They are appended in debugComputeMeasures
     * and cleared only by freeTest.
     */
    public ArrayList ddMeasureList = new ArrayList();

    public RabMQNodeStTest(String args[])
    {
	super(args);
	setMeasureCount(MEASURE_COUNT);
    }

    public void computeMeasures(Hashtable params)
    {
        debugComputeMeasures(params,false);
    }

    /**
     * Resets the list of stopped nodes .
     */
    public void freeTest()
    {
        // Assigns a new list rather than clearing the old one, so a reference taken earlier still
        // holds the old entries.
        ddMeasureList  = new ArrayList();
    }

    /**
     * Driver routine for executing this test by an agent .
     */
    public void debugComputeMeasures(Hashtable params,boolean test)
    {
        String methodName    = "[debugComputeMeasures] : ";
        String responseString   = "";

        // The fallback below probes "nodes" as well, so a cluster fallback parses the node list too.
        responseString = getJSONDataFromURL("nodes",  rabbitMQHost, rabbitMQPort);//actual method

        printOut( methodName +  "responseString " + responseString );

        // Check for the cluster if the connection is refused using the host and port then fetch cluster node list from log file .
        if ( ( responseString == null || responseString.trim().length() == 0) && isCluster ) {
            // Reading the node's hostname and port from log file .
            readClusterNodesFromFile();
            printOut( methodName + "Connection not established using " +rabbitMQHost+ ":" +rabbitMQPort);
            printOut( "RabbitMQ list of node read from log files " + rabMQNodeList );

            // Connect to the cluster using each host&port .
            for ( int i = 0; i < rabMQNodeList.size(); i++ ) {
                String nodeHostPort    = (String) rabMQNodeList.get(i);
                // The host is the text between the last '@' and the last '#', and the port is the
                // text after the last '#'.
                String tempHostHash    = nodeHostPort.substring( nodeHostPort.lastIndexOf("@") + 1, nodeHostPort.lastIndexOf("#"));
                String tempPortHash    = nodeHostPort.substring( nodeHostPort.lastIndexOf("#") + 1, nodeHostPort.length() );
                printOut( methodName + "Trying connection for cluster using " + tempHostHash + ":" + tempPortHash );
                responseString =  getJSONDataFromURL("nodes",  tempHostHash, tempPortHash );
                // A non-null reply stops the search and becomes the host and port for later calls,
                // even if it is blank.
                if ( responseString != null ) {
                    rabbitMQHost = tempHostHash;
                    rabbitMQPort = tempPortHash;
                    break;
                }
                else  {
                    printOut( methodName + "Connection not established using " +tempHostHash+ ":" +tempPortHash );
                }
            }
        }

        if ( responseString != null && responseString.trim().length() != 0) {
            Hashtable getMeasureDataHash   = getRabbitMQNodeStatus(responseString);
            printOut( methodName + " Measure hashtable before adding measures " + getMeasureDataHash );

            try {

                // An empty table yields measureCount values of -5 added without a key, and
                // ddMeasureList is left untouched.
                if (getMeasureDataHash == null || getMeasureDataHash.isEmpty() || getMeasureDataHash.size() == 0 ) {
                    //Adding default measures with - 5
                    ArrayList measuresList = new ArrayList();
                    for ( int i = 0; i < measureCount; i++)
                    measuresList.add(new Double(-5));
                    addNewMeasure(measuresList);
                    logMessage = methodName + "getMeasureDataHash is empty, passing default measures ";
                    printOut(logMessage,debug);
                    putWarningMessageToLogfile(logMessage);
                    logMessage  = "";
                    return;
                }

                double totalNodes   = 0;
                double runningNodes = 0;
                double stoppedNodes = 0;

                Enumeration e =  getMeasureDataHash.keys();

                // Every node adds to totalNodes, but an "Unknown" status counts toward neither
                // running nor stopped, so the total can exceed their sum. For example, three
                // nodes, two "true" and one with another running value, give 3, 2 and 0.
                while (e != null && e.hasMoreElements() ) {
                    String key   = (String) e.nextElement();
                    String value = (String) getMeasureDataHash.get(key);
                    if (value.equalsIgnoreCase("Running"))
                        runningNodes ++;
                    else if (value.equalsIgnoreCase("Stopped"))  {
                        // Stopped nodes are also recorded by name for separate reporting.
                        String measure = key + fieldSep + value;
                        ddMeasureList.add(measure);
                        stoppedNodes ++;
                    }
                    totalNodes ++;
                }

                ArrayList measuresList = new ArrayList();
                measuresList.add(new Double(totalNodes));
                measuresList.add(new Double(runningNodes));
                measuresList.add(new Double(stoppedNodes));
                printOut( methodName + " Measure adding measurelist : " + measuresList );
                printOut( methodName + " ddMeasure measurelist : " + ddMeasureList );
                // In test mode nothing is added, yet ddMeasureList has still grown.
                if ( !test )
                    addNewMeasure(measuresList);

            }catch(Exception ex) {
                // On an exception no totals are added, while stopped nodes found before the
                // failure remain in ddMeasureList.
                logMessage = methodName + "[Error in computeMeasures]";
                printOutStackTrace( logMessage , ex );
                logMessage = "";
                ex.printStackTrace();
            }
        } else {
            // No totals are added when no host replied with data.
            logMessage  = methodName + "Response for method is null or empty ,Could not proceed further ,So test returning";
            printOut(logMessage,debug);
            putWarningMessageToLogfile(logMessage);
            logMessage  = "";
        }
    }

    /**
     * Method to create a hashtable with rabbitMQ nodes and it's
     * status .
     *@param jsonString JSON response listing the nodes
     */
    public Hashtable getRabbitMQNodeStatus( String jsonString) {
        if (jsonString == null || jsonString.trim().length() == 0)
            return null;

        JSONArray jsonArray = null;
        Hashtable rabbitMQDataHash    = new  Hashtable();
        String methodName   = "[getRabbitMQNodeStatus] : ";
        String name         = "";
        String status       = "";

        JSONObject obj = null;
        try {
            jsonArray   =  (JSONArray) new JSONParser().parse(jsonString);

            for ( int i =  0 ; i < jsonArray.size() ; i++ ) {
                obj         = (JSONObject) jsonArray.get(i);
                name        = getValueFromJSONObject(obj,"name");
                // The running field is read as text and compared case-insensitively, so "true" and
                // "TRUE" both count as running.
                status      = getValueFromJSONObject(obj,"running");
                if (status.equalsIgnoreCase("true"))
                    status = "Running";
                else if (status.equalsIgnoreCase("false"))
                    status = "Stopped";
                else
                    status = "Unknown";
                // A repeated node name overwrites the earlier status, so that node is counted
                // once.
                rabbitMQDataHash.put(name ,status);
            }
        }catch (Exception pe) {
            // A parse failure returns whatever nodes were mapped before it.
            logMessage = methodName + "Exception happened while  parsing the outputs :";
            printOutStackTrace( logMessage , pe );
            logMessage = "";
            pe.printStackTrace();
        }
        printOut(methodName +  "Output Hashtable :" + rabbitMQDataHash);
        return rabbitMQDataHash ;
    }

    public static void main(String args[]) {
        // Single test-mode pass that prints the totals and the stopped-node list without adding
        // measures.
        new RabMQNodeStTest(args).debugComputeMeasures(new Hashtable(),true);
    }

}
