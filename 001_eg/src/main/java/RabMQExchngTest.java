/*
 * Polls the RabbitMQ management data for the exchange list and reports four values for each
 * exchange: a type code, a flag code, and publish-in and publish-out rates over timeSinceLastTest.
 * debugComputeMeasures fetches the JSON from the configured host. When that reply is null or blank
 * and isCluster is set, it retries against cluster nodes read from a file. getRabbitMQExchanges
 * then turns each exchange into four raw numbers keyed by vhost and name. Rates come from the
 * growth of these counts since the counts kept in prevMeasureHash by the previous call, so no rate
 * other than -5 can appear before a second successful call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This test monitors RabbitMQ exchanges.
 */
public class RabMQExchngTest extends RabbitMQBase
{
   /**
    * Four values are reported per exchange, in the order type code, flag code, publish-in rate and
    * publish-out rate, matching the list built at the end of the loop in debugComputeMeasures.
    */
   private static final int MEASURE_COUNT = 4;  // No of measures .

   /**
    * Holds the raw counts from the last response whose loop finished without an exception, keyed
    * like getRabbitMQExchanges output (vhost, separator, name). It is replaced as a whole after
    * the loop, so a failed run keeps the older baseline.
    */
   private Hashtable prevMeasureHash = new Hashtable(); // Hashtable for storing previa measures..

   public RabMQExchngTest(String args[])
   {
	super(args);
	setMeasureCount(MEASURE_COUNT);
   }

   public void computeMeasures(Hashtable params)
   {
       // Agent entry point; passing false means the computed values are actually added as
       // measures.
       debugComputeMeasures(params, false);  // For actual Run
   }
   /**
    * Driver routine  for executing this test by an agent .
    */
   public void debugComputeMeasures(Hashtable params, boolean test)
   {
	String methodName    = "[debugComputeMeasures] : ";
	String responseString = "";

	// First attempt against the configured host and port; a null or blank result is what starts
	// the cluster fallback below.
	responseString =	getJSONDataFromURL("exchanges",  rabbitMQHost, rabbitMQPort);//actual method
	printOut( methodName  +  "responseString " + responseString );

	// Check for the cluster if the connection is refused using the host and port then fetch cluster node list from log file .
	if ( ( responseString == null || responseString.trim().length() == 0) && isCluster ) {
		// Reading the node's hostname and port from log file .
        readClusterNodesFromFile();
        printOut( methodName + "Connection not established using " +rabbitMQHost+ ":" +rabbitMQPort);
        printOut( "RabbitMQ list of node read from log files " + rabMQNodeList );

        // Connect to the cluster using each host&port .
        for ( int i = 0; i < rabMQNodeList.size(); i++ ) {
            String nodeHostPort    = (String) rabMQNodeList.get(i);
            // Each entry is split on its last '@' and last '#': "rabbit@h1#15672" yields host "h1"
            // and port "15672". Without a '#', lastIndexOf returns -1 and substring throws, and
            // that exception leaves this method because the loop sits outside the try block.
            String tempHostHash    = nodeHostPort.substring( nodeHostPort.lastIndexOf("@") + 1, nodeHostPort.lastIndexOf("#"));
            String tempPortHash    = nodeHostPort.substring( nodeHostPort.lastIndexOf("#") + 1, nodeHostPort.length() );
            printOut( methodName + "Trying connection for cluster using " + tempHostHash + ":" + tempPortHash );
            // The fallback probes "exchanges", so the response parsed below is the exchange list.
            responseString =  getJSONDataFromURL("exchanges",  tempHostHash, tempPortHash );
            // Only null counts as failure here, so any non-null reply ends the search. On success
            // the working host and port replace the configured ones for later calls.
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

     // Reached both when the configured host answered and when a cluster node did.
     if ( responseString != null && responseString.trim().length() != 0)  {
	   Hashtable getMeasureDataHash   = getRabbitMQExchanges(responseString);
	   printOut( methodName + " Measure hashtable before adding measures " + getMeasureDataHash );
	   printOut( methodName + " PrevHashtable measures " + prevMeasureHash );

       try {

            // An empty table comes from an empty exchange array or from a parse failure before the
            // first entry. In either case measureCount values of -5 are added without a key, and
            // prevMeasureHash is left as it was.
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

            Enumeration e =  getMeasureDataHash.keys();

            while (e !=  null && e.hasMoreElements() ) {
                 String key             = (String) e.nextElement();
                 ArrayList measureList  = (ArrayList) getMeasureDataHash.get(key);

                 // Both rates end up at -5 unless this exchange was also in the previous response
                 // and timeSinceLastTest is positive.
                 double msgInRate  = 0 ;
                 double msgOutRate = 0 ;
                 double msgInPrev  = 0 ;
                 double msgOutPrev = 0 ;
                 msgInRate  = -5 ;
                 msgOutRate = -5 ;
                 // Currently modifing only : No of In mesage and No of Out messages
                 double exType  = ((Double) measureList.get(0)).doubleValue();
                 double exFlag  = ((Double) measureList.get(1)).doubleValue();
                 double msgInNo   = ((Double) measureList.get(2)).doubleValue();
                 double msgOutNo  = ((Double) measureList.get(3)).doubleValue();

                 if ( prevMeasureHash != null && !prevMeasureHash.isEmpty() && prevMeasureHash.size() > 0 && prevMeasureHash.containsKey(key) ) {
                          ArrayList measureListPrev   = (ArrayList) prevMeasureHash.get(key);
                          double msgInNoPrev    = ((Double) measureListPrev.get(2)).doubleValue();  // Publish in
                          double msgOutNoPrev   = ((Double) measureListPrev.get(3)).doubleValue();  // Publish out

                          if ( timeSinceLastTest > 0 ) {
                               // The rate is the count growth divided by timeSinceLastTest: a
                               // previous publish_in of 100, a current one of 160 and a
                               // timeSinceLastTest of 30 give 2.0. A count lower than before
                               // yields -5 rather than a negative rate.
                               msgInRate  = msgInNo >= msgInNoPrev ? ( ( msgInNo - msgInNoPrev ) / timeSinceLastTest ) : -5 ;
                               msgOutRate = msgOutNo >= msgOutNoPrev ? ( ( msgOutNo - msgOutNoPrev ) / timeSinceLastTest ) : -5 ;
                          }
                 }

                 // Both rates, -5 placeholders included, go through removeExpAndRound before being
                 // stored.
                 msgInRate  = removeExpAndRound(msgInRate);
                 msgOutRate = removeExpAndRound(msgOutRate);

                 ArrayList measuresList = new ArrayList();
                 measuresList.add(new Double(exType));
                 measuresList.add(new Double(exFlag));
                 measuresList.add(new Double(msgInRate));
                 measuresList.add(new Double(msgOutRate));
                 printOut( methodName + " Measure adding Info : " + key + " measurelist : " + measuresList );
                 // In test mode the values are only printed, but prevMeasureHash is still advanced
                 // after the loop.
                 if ( !test )
                     addNewMeasure(key,measuresList);

              }
              // Stores raw counts, not rates, because the next call subtracts counts; exchanges
              // absent from this response drop out of the baseline.
              prevMeasureHash       = getMeasureDataHash;
         }catch(Exception ex) {
               // A cast or index failure stops the remaining exchanges for this run. Measures
               // already added stay added, and the baseline is not advanced.
               logMessage = methodName + "[Error in computeMeasures]";
               printOutStackTrace( logMessage , ex );
               logMessage = "";
              ex.printStackTrace();
         }

     }else {
       // Taken when the configured host gave nothing and either isCluster is false or the cluster
       // fallback also ended without usable data; no measures are added at all.
       logMessage  = methodName + "Response for method is null or empty ,Could not proceed further ,So test returning";
       printOut(logMessage,debug);
       putWarningMessageToLogfile(logMessage);
       logMessage  = "";
    }
  }

    /**
     * Method to create a hashtable with various exchanges and its corresponding
     * metrics : type, flags, published in count and published out count .
     * @param jsonString JSON response listing the exchanges
     */
    public Hashtable getRabbitMQExchanges( String jsonString) {
       // Returns null only for a null or blank string; otherwise it returns a table, which may be
       // empty or partial.
       if (jsonString == null || jsonString.trim().length() == 0)
            return null;

       JSONArray jsonArray = null;
       Hashtable rabbitMQDataHash    = new  Hashtable();
       String methodName    = "[getRabbitMQExchanges] : ";

       double exType  = 0;
       double exFlag   = 0;
       double msgInNo  = 0;
       double msgOutNo = 0;
       JSONObject  obj = null;
       JSONObject  messageStats = null;

       try {
             // The top level must be a JSON array. Anything else makes the cast throw, and the
             // catch below then leaves the result empty.
             jsonArray   =  (JSONArray) new JSONParser().parse(jsonString);

             String name        =  "";
             String vhost       =  "";
             String typeName    =  "";
             String durable     =  "";
             String internal    =  "";

             for ( int i =  0 ; i < jsonArray.size() ; i++ ) {
                       obj        = (JSONObject) jsonArray.get(i);

                       vhost       =  getValueFromJSONObject(obj,"vhost").trim();
                       name        =  getValueFromJSONObject(obj,"name").trim();
                       typeName    =  getValueFromJSONObject(obj,"type").trim();
                       durable     =  getValueFromJSONObject(obj,"durable").trim();
                       internal    =  getValueFromJSONObject(obj,"internal").trim();

                       // The type name maps case-insensitively to 1 direct, 2 fanout, 3 headers
                       // and 4 topic; any other name becomes -1.
                       if ( typeName.equalsIgnoreCase("direct") )
                           exType = 1;
                       else if ( typeName.equalsIgnoreCase("fanout") )
                           exType = 2;
                       else if ( typeName.equalsIgnoreCase("headers") )
                           exType = 3;
                       else if ( typeName.equalsIgnoreCase("topic") )
                           exType = 4;
                       else
                           exType = -1;

                       // The flag code combines the two booleans: durable and internal gives 10,
                       // durable only gives 0, internal only gives 1, and neither, or unrecognised
                       // text, gives -1.
                       if ( durable.equalsIgnoreCase("true") && internal.equalsIgnoreCase("true") )
                           exFlag = 10;
                       else if ( durable.equalsIgnoreCase("true") && internal.equalsIgnoreCase("false") )
                           exFlag = 0;
                       else if ( durable.equalsIgnoreCase("false") && internal.equalsIgnoreCase("true") )
                           exFlag = 1;
                       else
                           exFlag = -1;

                       // A direct exchange named "-" is stored under the name "AMQP default",
                       // which changes its key.
                       if ( typeName.equalsIgnoreCase("direct") && name.equalsIgnoreCase("-") )
                             name  =  "AMQP default";

                       //Numerical values.
                       messageStats    = getJSONObject(obj,"message_stats");
                       // The counts come from the nested message_stats object and are converted
                       // with stringToDouble.
                       msgInNo =  stringToDouble(getValueFromJSONObject(messageStats,"publish_in"));
                       msgOutNo =  stringToDouble(getValueFromJSONObject(messageStats,"publish_out"));

                       ArrayList valueList = new ArrayList();
                       valueList.add(new Double(exType));
                       valueList.add(new Double(exFlag));
                       valueList.add(new Double(msgInNo));
                       valueList.add(new Double(msgOutNo));

                       // The key joins vhost, fielSepar and name, so equal names in different
                       // vhosts stay separate; a repeated key overwrites the earlier entry.
                       rabbitMQDataHash.put(vhost + fielSepar + name ,valueList);
               }
          }catch (Exception pe) {
               // A failure partway through the array keeps the entries already put, so the caller
               // may receive a partial table.
               logMessage = methodName + "Exception happened while  parsing the outputs :";
               printOutStackTrace( logMessage , pe );
               logMessage = "";
               pe.printStackTrace();
          }
          printOut(methodName +"  Output Hashtable :" + rabbitMQDataHash);
          return rabbitMQDataHash ;
     }

    public static void main( String args[]) {
	 // Runs one pass in test mode; because prevMeasureHash starts empty, every rate printed on
	 // this single pass is -5.
	 new RabMQExchngTest(args).debugComputeMeasures(new Hashtable(),true);
    }
}
