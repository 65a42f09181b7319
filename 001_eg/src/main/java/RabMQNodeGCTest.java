/*
 * Reports garbage-collection and context-switch activity for each RabbitMQ node in the management
 * node list. debugComputeMeasures fetches the "nodes" JSON, with a fallback to cluster nodes read
 * from a file. getRabbitMQNodeGC reduces each node to three cumulative counters keyed by node
 * name. Five values are then derived from the growth of those counters since the counts stored in
 * prevMeasureHash by the previous successful call. Each node name is reordered before it is used
 * as the measure key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 *  This test continuously monitors rabbitMQ node's garbage collection and context switches
 */
public class RabMQNodeGCTest  extends RabbitMQBase
{
    /**
     * Five outputs, in this order: GC count rate, reclaimed-bytes rate, context-switch rate,
     * reclaimed amount for the interval, and GC count for the interval.
     */
    private static final int MEASURE_COUNT = 5;  	// No of measures .

    /**
     * Raw counters from the last response whose loop finished without an exception, keyed by the
     * node name as returned, before any reordering.
     */
    private Hashtable 	  prevMeasureHash  =  new Hashtable();

    public RabMQNodeGCTest(String args[])
    {
	super(args);
	setMeasureCount(MEASURE_COUNT);
    }

    public void computeMeasures(Hashtable params)
    {
        debugComputeMeasures(params,false);
    }

    /**
     * Driver routine for executing this test by an agent .
     */
    public void debugComputeMeasures(Hashtable params,boolean test)
    {
	String methodName      = "[debugComputeMeasures] : ";
	String responseString	  = "";

	// A null or blank reply here starts the cluster fallback when isCluster is set.
	responseString =	getJSONDataFromURL("nodes",  rabbitMQHost, rabbitMQPort);//actual method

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
               // text after the last '#': "rabbit@h1#15672" gives "h1" and "15672". Without a '#'
               // the substring call throws outside any try block.
               String tempHostHash     = nodeHostPort.substring( nodeHostPort.lastIndexOf("@") + 1, nodeHostPort.lastIndexOf("#"));
               String tempPortHash    = nodeHostPort.substring( nodeHostPort.lastIndexOf("#") + 1, nodeHostPort.length() );
               printOut( methodName + "Trying connection for cluster using " + tempHostHash + ":" + tempPortHash );
               // The fallback probes "nodes" like the primary host, so the response parsed below
               // is the node array.
               responseString =   getJSONDataFromURL("nodes",  tempHostHash, tempPortHash);
               // Any non-null reply ends the search and makes this node the host and port for
               // later calls.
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

        if ( responseString != null && responseString.trim().length() != 0)  {
            Hashtable getMeasureDataHash   = getRabbitMQNodeGC(responseString);
            printOut( methodName + " Measure hashtable before adding measures " + getMeasureDataHash );
            printOut( methodName + " PrevHashtable measures " + prevMeasureHash );

			// Adding measures here
			try {
				// When no nodes were parsed, measureCount copies of -5.0 are added without a key
				// and the baseline is kept.
				if ( getMeasureDataHash == null ||  getMeasureDataHash.isEmpty() ||  getMeasureDataHash.size() == 0 ) {
					//Adding default measures with - 5
					ArrayList measuresList = new ArrayList();
					for ( int i = 0; i < measureCount; i++)
					measuresList.add(new Double(-5.0));
					addNewMeasure(measuresList);
					logMessage = methodName + "getMeasureDataHash is empty, passing default measures ";
					printOut(logMessage,debug);
					putWarningMessageToLogfile(logMessage);
					logMessage  = "";
					return;
                }
                Enumeration e =  getMeasureDataHash.keys();
                while ( e != null && e.hasMoreElements() ) {
                    String 	key	    	        =  (String) e.nextElement();
                    ArrayList measureList       =  (ArrayList) getMeasureDataHash.get(key);

                    // Index order follows getRabbitMQNodeGC: 0 gc_num, 1 gc_bytes_reclaimed, 2
                    // context_switches.
                    double gc_num               =  ((Double)measureList.get(0)).doubleValue();
                    double gc_bytes_reclaimed 	=  ((Double)measureList.get(1)).doubleValue();
                    double context_switches 	=  ((Double)measureList.get(2)).doubleValue();

                    // All five outputs keep -5.0 for a node seen for the first time or when
                    // timeSinceLastTest is not positive.
                    double gcNumDelta           = -5.0;
                    double gcNumRate            = -5.0;
                    double contextSwitchesRate  = -5.0;
                    double bytesReclaimedRate   = -5.0;
                    double bytesReclaimedMb     = -5.0;

                    if ( prevMeasureHash != null && !prevMeasureHash.isEmpty() && prevMeasureHash.size() > 0 && prevMeasureHash.containsKey(key) ) {
                        ArrayList measureListPrev   = (ArrayList) prevMeasureHash.get(key);
                        double    gc_num_prev               = ((Double)measureListPrev.get(0)).doubleValue();
                        double 	  gc_bytes_reclaimed_prev 	= ((Double)measureListPrev.get(1)).doubleValue();
                        double 	  context_switches_prev 	= ((Double)measureListPrev.get(2)).doubleValue();

                        if ( timeSinceLastTest  > 0 ) {
                            // Each value is computed only when its counter did not go down; a
                            // smaller current counter gives -5.0 for that value. For example, with
                            // timeSinceLastTest 60, gc_num going from 1000 to 1300 gives a delta
                            // of 300 and a rate of 5.0.
                            gcNumRate            = gc_num >= gc_num_prev ? ( gc_num - gc_num_prev ) / timeSinceLastTest : -5.0  ;
                            gcNumDelta           = gc_num >= gc_num_prev ? ( gc_num - gc_num_prev ) : -5.0;
                            contextSwitchesRate  = context_switches >= context_switches_prev ? ( context_switches - context_switches_prev ) / timeSinceLastTest  : -5.0;
                            // Byte growth is divided by 1.024E06 for both byte outputs, and for
                            // the rate also by timeSinceLastTest: 2,048,000 bytes over a
                            // timeSinceLastTest of 10 gives 0.2 here and 2.0 below.
                            bytesReclaimedRate   = gc_bytes_reclaimed >= gc_bytes_reclaimed_prev ? ((gc_bytes_reclaimed - gc_bytes_reclaimed_prev ) / 1.024E06)/timeSinceLastTest  : -5.0 ;
                            bytesReclaimedMb     = gc_bytes_reclaimed >= gc_bytes_reclaimed_prev ?  (gc_bytes_reclaimed - gc_bytes_reclaimed_prev ) / 1.024E06  :  -5.0 ;
                        }
                    }
                    // All five values, placeholders included, pass through removeExpAndRound.
                    gcNumRate           = removeExpAndRound(gcNumRate );
                    bytesReclaimedMb    = removeExpAndRound(bytesReclaimedMb );
                    bytesReclaimedRate  = removeExpAndRound(bytesReclaimedRate);
                    contextSwitchesRate = removeExpAndRound(contextSwitchesRate);
                    gcNumDelta          = removeExpAndRound(gcNumDelta);

                    ArrayList measuresList = new ArrayList();
                    measuresList.add(new Double(gcNumRate));
                    measuresList.add(new Double(bytesReclaimedRate));
                    measuresList.add(new Double(contextSwitchesRate));
                    measuresList.add(new Double(bytesReclaimedMb));
                    measuresList.add(new Double(gcNumDelta));

                    // Swaps the two parts around the first '@' and joins them with fielSepar, so
                    // "rabbit@h1" becomes "h1", fielSepar, "rabbit". A name without '@' makes
                    // substring throw, and the catch below then ends this run's loop.
                    String newKey = key.substring(key.indexOf("@")+1,key.length()) + fielSepar + key.substring(0,key.indexOf("@"));
                    printOut( methodName + " Measure adding Info : " + newKey + " measurelist : " + measuresList );
                    if ( !test )
                        addNewMeasure(newKey,measuresList);
                    printOut( methodName + " Measure adding Info : " + newKey + " measurelist : " + measuresList );
                    if ( !test )
                        addNewMeasure(newKey,measuresList);
                }
                // Assigning to prevHash
                prevMeasureHash = getMeasureDataHash;
            }catch(Exception ex) {
                // A failure partway leaves earlier nodes' measures added and does not replace the
                // baseline, so the next run computes from the older counters.
                logMessage = methodName + "[Error in computeMeasures]";
                printOutStackTrace( logMessage , ex );
                logMessage = "";
                ex.printStackTrace();
            }

     }else {
        // No measures are added when neither the configured host nor any cluster node returned
        // usable data.
        logMessage  = methodName + "Response for method is null or empty ,Could not proceed further ,So test returning";
        printOut(logMessage,debug);
        putWarningMessageToLogfile(logMessage);
        logMessage  = "";
     }
  }

	/**
	 * This method is used to get the rabbitMQ node's important metric like
	 * gc_num , gc_bytes_reclaimed ,context_switches
	 * from the json string
	 */
	public Hashtable getRabbitMQNodeGC( String jsonString )
	{
		// Returns null only for null or blank input; otherwise a table that may be empty or may
		// hold only the nodes parsed before an exception.
		if (jsonString == null || jsonString.trim().length() == 0)
				return null;

		JSONArray jsonArray = null;
		Hashtable rabbitMQDataHash    = null;
		String methodName    = "[getRabbitMQNodeGC] : ";
		String nodeName = "";
		double  gc_num_no = 0;
		double  gc_bytes_reclaimed_no = 0;
		double  context_switches_no = 0;

		JSONObject obj = null;

		try {
			   rabbitMQDataHash = new  Hashtable();

			   jsonArray   =  (JSONArray) new JSONParser().parse(jsonString);
			   for ( int i=0 ; i < jsonArray.size();i++ ) {
				   obj =  (JSONObject) jsonArray.get(i);
				   // The raw node name is the key, which lets debugComputeMeasures look it up in
				   // the previous table before reordering it.
				   nodeName  		             = getValueFromJSONObject(obj,"name");
				   // The counters are read from the top level of each node object and converted
				   // with stringToDouble.
				   gc_num_no  					 = stringToDouble(getValueFromJSONObject(obj,"gc_num"));
				   gc_bytes_reclaimed_no  		 = stringToDouble(getValueFromJSONObject(obj,"gc_bytes_reclaimed"));
				   context_switches_no  		 = stringToDouble(getValueFromJSONObject(obj,"context_switches"));
				   ArrayList valueList = new ArrayList();

				   valueList.add(new Double(gc_num_no));
				   valueList.add(new Double(gc_bytes_reclaimed_no));
				   valueList.add(new Double(context_switches_no));

				   // A repeated name replaces the earlier node's counters.
				   rabbitMQDataHash.put(nodeName ,valueList);
				}
				}catch (Exception pe) {
					logMessage = methodName + "Exception happened while  parsing the outputs :";
					printOutStackTrace( logMessage , pe );
					logMessage = "";
					pe.printStackTrace();
				}
				printOut(methodName + "  Output Hashtable :" + rabbitMQDataHash);
                return rabbitMQDataHash ;
         }


    public static void main(String args[])
    {
        // Single test-mode pass; with an empty baseline every value printed is -5.0.
        new RabMQNodeGCTest(args).debugComputeMeasures(new Hashtable(), true);
    }
}
