/*
 * Polls the RabbitMQ management "overview" endpoint, turns its JSON into one list of values per
 * cluster, and reports 30 measures per cluster. The configured host and port are tried first. In
 * cluster mode, if that fails, each node read from the saved node list is tried in turn.
 * getRabbitMQClusterOverview parses the response. debugComputeMeasures then compares the counters
 * with the previous poll, kept in prevMeasureHash, to get deltas and per-second rates. It also
 * stores a version line per cluster in RabbitMQClusterDD, which RabMQClusterTest_DD reads when it
 * uploads results.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RabMQClusterTest extends RabbitMQBase
{

    /**
     * Snapshot from the last successful pass, keyed by cluster name. It is empty until the first
     * pass completes, so the first poll reports -5 for every delta and rate.
     */
    private Hashtable prevMeasureHash = new Hashtable();
    /**
     * Maps each cluster name to a one-element list holding the joined version string.
     * RabMQClusterTest_DD.ready_dd looks entries up by group name in this table.
     */
    protected Hashtable RabbitMQClusterDD;
    /**
     * Matches the measure list built per cluster: 3 queue totals, 11 rates, 5 object totals and 11
     * deltas, which make 30.
     */
    private static final int MEASURE_COUNT=30;

    /**
     * The base constructor runs first. setMeasureCount then sets how many default values are sent
     * when parsing yields nothing.
     */
    public RabMQClusterTest(String [] args)
    {
        super(args); // call RabbitMQBase constructor
        this.RabbitMQClusterDD = new Hashtable();
        setMeasureCount(MEASURE_COUNT);
    }

    /**
     * Swaps in an empty DD table, so stale version lines are not uploaded. prevMeasureHash is
     * kept, so deltas still continue across runs.
     */
    public void freeTest()
    {
        this.RabbitMQClusterDD = new Hashtable();
    }

    /**
     * Runs the normal pass, with reporting turned on.
     */
    public void computeMeasures(Hashtable params)
    {
        debugComputeMeasures(params,false);
    }

    /**
     * With isDebugFlag true, per-cluster measures are computed and printed but not passed to
     * addNewMeasure. The empty-parse path below still sends its defaults either way.
     */
    public void debugComputeMeasures(Hashtable params,boolean isDebugFlag)
    {
        final String method = "[debugComputeMeasures] : ";
        String responseString = null;

        // The configured host and port are tried first, on every poll.
        responseString = getJSONDataFromURL("overview",rabbitMQHost,rabbitMQPort);
      //Invoke try to connect to other nodes and replace the url and port with working ones. 
      printOut(method + "responseString " + responseString);
      // The fallback runs only in cluster mode, and only when the first attempt gives null or
      // blank text.
      if (responseString == null || responseString.trim().length() == 0){
        if(isCluster) {
          // Fills rabMQNodeList from the node file written further down.
          readClusterNodesFromFile();
          printOut(method + "Connection not established using " +rabbitMQHost+":"+rabbitMQPort);
          printOut("RabbitMQ list of node read from log files " + rabMQNodeList);
          for (int l=0;l<rabMQNodeList.size();l++) {
            String val = (String)rabMQNodeList.get(l);
            // Each entry is split at its last '@' and last '#'. For example, "x@hostA#15672" gives
            // host "hostA" and port "15672".
            String rabbitHostname=val.substring(val.lastIndexOf("@")+1,val.lastIndexOf("#"));
            String rabbitPort=val.substring(val.lastIndexOf("#")+1,val.length());
            printOut(method + "Trying connection for cluster using " +rabbitHostname+":"+rabbitPort);
            responseString=getJSONDataFromURL("overview",rabbitHostname,rabbitPort);
            // The first non-null response wins. That node's host and port replace the configured
            // ones, so later polls try it first.
            if(responseString!=null)
            {
              rabbitMQHost = rabbitHostname;
              rabbitMQPort = rabbitPort;
              break;
            }else
            {

              printOut(method + "Connection not established using "+rabbitHostname+":"+rabbitPort);
            }
          }
        }
      }

        // Still nothing after the fallback, or not in cluster mode, so a warning is logged. The
        // method returns before reporting anything and before touching prevMeasureHash.
        if (responseString == null || responseString.trim().length() == 0)
        {
            logMessage = method + "Response for method is null or empty ," +
                "Could not proceed further ,So test returning";

            printOut(logMessage, debug);
            putWarningMessageToLogfile(logMessage);
            logMessage = "";
            return;
        }

        Hashtable measureDataHash = getRabbitMQClusterOverview(responseString);
        printOut(method + " Measure hashtable before adding measures "+measureDataHash);
        printOut(method + " PrevHashtable measures " + prevMeasureHash );

        try
        {
            // A null result means blank input, and an empty table means the parse failed. Either
            // way, measureCount values of -5 are reported without a cluster name.
            if (measureDataHash==null || measureDataHash.isEmpty() ||measureDataHash.size() == 0){
                ArrayList defaultMeasureList=new ArrayList();
                for (int i=0;i<measureCount;i++)
                    defaultMeasureList.add(new Double(-5));
                addNewMeasure(defaultMeasureList);
                logMessage =method + "getMeasureDataHash is empty, passing default measures ";
                printOut(logMessage,debug);
                putWarningMessageToLogfile(logMessage);
                logMessage = "";
                return;
            }

            // One pass per cluster name in the parsed table. prevMeasureHash is replaced only
            // after this loop ends, so an exception partway through keeps the older snapshot for
            // the next poll.
            Enumeration keys = measureDataHash.keys();
            String clusterName;

            while (keys != null && keys.hasMoreElements())
            {
                ArrayList measureData = null;
                clusterName = (String)keys.nextElement();
                // The indexes follow the order in getRabbitMQClusterOverview. Indexes 0–2 are
                // version strings, 3–21 are Doubles, and 22 is the node list. Reordering either
                // side breaks these casts.
                measureData = (ArrayList)measureDataHash.get(clusterName);

                // Values from statistics
                String managementVersion = (String) measureData.get(0);
                String rabbitmqVersion = (String) measureData.get(1);
                String erlangVersion = (String) measureData.get(2);
                double messagesReady = ((Double) measureData.get(3)).doubleValue();
                double messagesUnacknowledged = ((Double)   measureData.get(4)).doubleValue();
                double messages = ((Double)   measureData.get(5)).doubleValue();
                double publish = ((Double)   measureData.get(6)).doubleValue();
                double confirm = ((Double)   measureData.get(7)).doubleValue();
                double deliverNoAck = ((Double)   measureData.get(8)).doubleValue();
                double deliver = ((Double)   measureData.get(9)).doubleValue();
                double consumerAck = ((Double)   measureData.get(10)).doubleValue();
                double redeliver = ((Double)   measureData.get(11)).doubleValue();
                double getNoAck = ((Double)   measureData.get(12)).doubleValue();
                double get = ((Double)   measureData.get(13)).doubleValue();
                double returnValue = ((Double)   measureData.get(14)).doubleValue();
                double diskReads = ((Double)   measureData.get(15)).doubleValue();
                double diskWrites = ((Double)   measureData.get(16)).doubleValue();
                double connections = ((Double)   measureData.get(17)).doubleValue();
                double channels = ((Double)   measureData.get(18)).doubleValue();
                double exchanges = ((Double)   measureData.get(19)).doubleValue();
                double queues = ((Double)   measureData.get(20)).doubleValue();
                double consumers = ((Double)   measureData.get(21)).doubleValue();
                ArrayList rabbitNode=(ArrayList)measureData.get(22);

                //delta values
                double publishDelta = -5;
                // Every delta and rate stays at -5 unless this cluster appears in the previous
                // snapshot and timeSinceLastTest is positive.
                double confirmDelta = -5;
                double deliverNoAckDelta = -5;
                double deliverDelta = -5;
                double consumerAckDelta =-5;
                double redeliverDelta =-5;
                double getNoAckDelta = -5;
                double getDelta = -5;
                double returnValueDelta = -5;
                double diskReadsDelta = -5;
                double diskWritesDelta = -5;

                //rate values
                double publishRate = -5;
                double confirmRate = -5;
                double deliverNoAckRate = -5;
                double deliverRate = -5;
                double consumerAckRate = -5;
                double redeliverRate = -5;
                double getNoAckRate = -5;
                double getRate = -5;
                double returnValueRate = -5;
                double diskReadsRate = -5;
                double diskWritesRate = -5;

                //rounded rate values
                double rounddeliverNoAckRate;
                // Each of these is assigned from a rate further down, before any use.
                double roundconfirmRate;
                double roundpublishRate;
                double roundconsumerAckRate;
                double rounddeliverRate;
                double roundredeliverRate;
                double rounddiskReadsRate;
                double rounddiskWritesRate;
                double roundreturnValueRate;
                double roundgetNoAckRate;
                double roundgetRate;


                //Declare previous hashtable values
                double prevpublish=-5;
                // Only the 11 cumulative counters at indexes 6–16 are taken from the previous
                // list. Queue and object totals are reported as they are.
                double prevconfirm=-5;
                double prevdeliverNoAck=-5;
                double prevdeliver=-5;
                double prevconsumerAck=-5;
                double prevredeliver=-5;
                double prevgetNoAck=-5;
                double prevget=-5;
                double prevreturnValue=-5;
                double prevdiskReads=-5;
                double prevdiskWrites=-5;

                //for delta calculation and rate
                if(prevMeasureHash!=null && !prevMeasureHash.isEmpty() && prevMeasureHash.size()>0)
                {
                    // A cluster name not seen last time, for example after a rename, keeps all its
                    // deltas and rates at -5.
                    if(prevMeasureHash.containsKey(clusterName))
                    {
                        ArrayList prevData = (ArrayList)prevMeasureHash.get(clusterName);
                        prevpublish=((Double)prevData.get(6)).doubleValue();
                        prevconfirm=((Double)prevData.get(7)).doubleValue();
                        prevdeliverNoAck=((Double)prevData.get(8)).doubleValue();
                        prevdeliver=((Double)prevData.get(9)).doubleValue();
                        prevconsumerAck=((Double)prevData.get(10)).doubleValue();
                        prevredeliver=((Double)prevData.get(11)).doubleValue();
                        prevgetNoAck=((Double)prevData.get(12)).doubleValue();
                        prevget=((Double)prevData.get(13)).doubleValue();
                        prevreturnValue=((Double)prevData.get(14)).doubleValue();
                        prevdiskReads=((Double)prevData.get(15)).doubleValue();
                        prevdiskWrites=((Double)prevData.get(16)).doubleValue();

                        // A non-positive interval skips the block, which also avoids dividing by
                        // zero.
                        if (timeSinceLastTest > 0) {
                          // A counter lower than last time, for example after a broker restart,
                          // gives -5 instead of a negative delta, and -5 for its rate too. Example:
                          // 1500 now and 1200 before over 60 seconds gives a delta of 300 and a
                          // rate of 5.
                          publishDelta    = (publish >= prevpublish) ? (publish-prevpublish) : -5;
                          confirmDelta    = (confirm >= prevconfirm)?(confirm-prevconfirm): -5;
                          deliverNoAckDelta = (deliverNoAck >= prevdeliverNoAck)?(deliverNoAck-prevdeliverNoAck): -5;
                          deliverDelta    = (deliver >= prevdeliver)?(deliver-prevdeliver):-5;
                          consumerAckDelta = (consumerAck>=prevconsumerAck)?(consumerAck-prevconsumerAck):-5;
                          redeliverDelta   = (redeliver >= prevredeliver)?(redeliver - prevredeliver):-5;
                          getNoAckDelta = (getNoAck >= prevgetNoAck)?(getNoAck-prevgetNoAck):-5;
                          getDelta = (get >= prevget)? (get-prevget):-5;
                          returnValueDelta = (returnValue>=prevreturnValue)?(returnValue-prevreturnValue):-5;
                          diskReadsDelta = (diskReads >=  prevdiskReads)?(diskReads - prevdiskReads):-5;
                          diskWritesDelta = (diskWrites >= prevdiskWrites) ?  (diskWrites - prevdiskWrites):-5;

                          publishRate     =  (publishDelta >= 0) ? publishDelta/timeSinceLastTest : -5;
                          confirmRate     =  (confirmDelta >= 0) ? confirmDelta/timeSinceLastTest : -5;
                          deliverNoAckRate =  (deliverNoAckDelta >= 0) ? deliverNoAckDelta/timeSinceLastTest : -5;
                          deliverRate        =  (deliverDelta >= 0) ? deliverDelta/timeSinceLastTest : -5;
                          consumerAckRate    =  (consumerAckDelta >= 0) ? consumerAckDelta/timeSinceLastTest : -5;
                          redeliverRate      =  (redeliverDelta >= 0) ? redeliverDelta/timeSinceLastTest : -5;
                          getNoAckRate       =  (getNoAckDelta >= 0) ? getNoAckDelta/timeSinceLastTest : -5;
                          getRate            =  (getDelta >= 0) ? getDelta/timeSinceLastTest : -5;
                          returnValueRate    =  (returnValueDelta >= 0) ? returnValueDelta/timeSinceLastTest : -5;
                          diskReadsRate      =  (diskReadsDelta >= 0) ? diskReadsDelta/timeSinceLastTest : -5;
                          diskWritesRate     =  (diskWritesDelta >= 0) ? diskWritesDelta/timeSinceLastTest : -5;

                        }
                    }
                }

                //build the measure and DD lists
                ArrayList measureList = null;
                ArrayList ddList = null;
                String value;
                measureList = new ArrayList();
                ddList = new ArrayList();
                value = null;

                // Fields are joined with fieldSep into a single DD line. It is overwritten on
                // every poll for the same cluster.
                value = managementVersion+fieldSep+rabbitmqVersion+fieldSep+erlangVersion;
                ddList.add(value);
                RabbitMQClusterDD.put(clusterName, ddList);

                //Round the rate values
                rounddeliverNoAckRate  = removeExpAndRound(deliverNoAckRate);
                roundconfirmRate       = removeExpAndRound(confirmRate);
                roundpublishRate       = removeExpAndRound(publishRate);
                roundconsumerAckRate   = removeExpAndRound(consumerAckRate);
                rounddeliverRate       = removeExpAndRound(deliverRate);
                roundredeliverRate     = removeExpAndRound(redeliverRate);
                rounddiskReadsRate     = removeExpAndRound(diskReadsRate);
                rounddiskWritesRate    = removeExpAndRound(diskWritesRate);
                roundreturnValueRate   = removeExpAndRound(returnValueRate);
                roundgetNoAckRate      = removeExpAndRound(getNoAckRate);
                roundgetRate           = removeExpAndRound(getRate);

                // The order of these adds defines the 30 measure positions. Any change must keep
                // MEASURE_COUNT and the default list in step.
                measureList.add(new Double(messagesReady));
                measureList.add(new Double(messagesUnacknowledged));
                measureList.add(new Double(messages));
                measureList.add(new Double(roundpublishRate));
                measureList.add(new Double(roundconfirmRate));
                measureList.add(new Double(rounddeliverNoAckRate));
                measureList.add(new Double(rounddeliverRate));
                measureList.add(new Double(roundconsumerAckRate));
                measureList.add(new Double(roundredeliverRate));
                measureList.add(new Double(roundgetNoAckRate));
                measureList.add(new Double(roundgetRate));
                measureList.add(new Double(roundreturnValueRate));
                measureList.add(new Double(rounddiskReadsRate));
                measureList.add(new Double(rounddiskWritesRate));
                measureList.add(new Double(connections));
                measureList.add(new Double(channels));
                measureList.add(new Double(exchanges));
                measureList.add(new Double(queues));
                measureList.add(new Double(consumers));
                measureList.add(new Double(publishDelta));
                measureList.add(new Double(confirmDelta));
                measureList.add(new Double(deliverNoAckDelta));
                measureList.add(new Double(deliverDelta));
                measureList.add(new Double(consumerAckDelta));
                measureList.add(new Double(redeliverDelta));
                measureList.add(new Double(getNoAckDelta));
                measureList.add(new Double(getDelta));
                measureList.add(new Double(returnValueDelta));
                measureList.add(new Double(diskReadsDelta));
                measureList.add(new Double(diskWritesDelta));

                // Adds the interval in minutes, assuming seconds as in the example above. With
                // 300-second polls it adds 5 each time, so after a reset it first passes 30 on the
                // 7th poll (35).
                timeToAccessLogFile=timeToAccessLogFile+(timeSinceLastTest/60);

                //Write to file during the first test and Every 30mins
                if((isFirstTime && isCluster)||(isCluster && timeToAccessLogFile>30))
                {
                  // Saves this poll's node list for the fallback to read. Clearing isFirstTime and
                  // the timer means only the 30-minute timer triggers later writes.
                  writeClusterNodesToFile(rabbitNode);
                  isFirstTime=false;
                  timeToAccessLogFile=0;
                }


                printOut(method + " Measure adding Info : " + clusterName + " measurelist : "+measureList);
                printOut(method + " DD Measure adding Info : " + clusterName + " measurelist : "+ddList);
                // In debug mode everything above still runs, including the DD table and the node
                // file, but no measure is reported.
                if (!isDebugFlag)
                    addNewMeasure(clusterName, measureList);

            }

        //replace the previous values with the current ones
        prevMeasureHash=measureDataHash;

        }
        catch (Exception excp)
        {

            // Any failure, such as a cast on a list with an unexpected layout, stops the remaining
            // clusters for this poll and leaves prevMeasureHash unchanged.
            logMessage = method + "[Error in computeMeasures]";
            printOutStackTrace(logMessage, excp);
            logMessage = "";
            excp.printStackTrace();
        }
    }

    /**
     * Returns null for blank input and an empty table if parsing or extraction throws. Otherwise
     * it returns one entry keyed by cluster name, holding the 23-element list read by
     * debugComputeMeasures.
     */
    public Hashtable getRabbitMQClusterOverview(String overviewResultStr)
    {

        if (overviewResultStr == null || overviewResultStr.trim().length() == 0)
            return null;

        ArrayList nodes = null;
        JSONParser parser=new JSONParser();
        JSONObject overviewJSONObj;
        Hashtable overviewHashtable = new Hashtable();
        String method = "[getRabbitMQClusterOverview] :";

        //extract the following stats collected
        String clustername, managementVersion, rabbitmqVersion,erlangVersion;
        double messagesReady,messagesUnacknowledged,messages;
        double publish,confirm,deliverNoAck,deliver,consumerAck;
        double redeliver,getNoAck,get,returnValue,diskReads,diskWrites;
        double connections,channels,exchanges,queues,consumers;

        clustername=null;
        managementVersion=null;
        rabbitmqVersion=null;
        erlangVersion=null;
        // Counters start at 0 so they have a defined value before parsing begins.
        messagesReady=messagesUnacknowledged=messages=0;
        publish=confirm=deliverNoAck=deliver=consumerAck=0;
        redeliver=getNoAck=get=returnValue=diskReads=diskWrites=0;
        connections=channels=exchanges=queues=consumers=0;


        try
        {
            // The response must be a JSON object at the top level, or the cast throws and the
            // catch returns an empty table.
            overviewJSONObj = (JSONObject)parser.parse(overviewResultStr);
            printOut(method + " API Result for Cluster overview : "+overviewJSONObj,debug);

            // The queue, message and object sections are each read separately below.
            JSONObject queueTotals = getJSONObject(overviewJSONObj,"queue_totals");
            JSONObject msgStats = getJSONObject(overviewJSONObj,"message_stats");
            JSONObject objectTotals = getJSONObject(overviewJSONObj,"object_totals");


            //Read the nodes from the contexts in the response,which will be written to the file
            nodes=new ArrayList();
            // If "contexts" is absent, get returns null, the size call throws, and the whole
            // result becomes an empty table.
            JSONArray contexts = (JSONArray)overviewJSONObj.get("contexts");
            for(int c=0; c<contexts.size();c++)
            {
              JSONObject contextRes = (JSONObject)contexts.get(c);
              String description = getValueFromJSONObject(contextRes, "node");
              // The value after '#' is the context's port, which the fallback later splits out as
              // the port to connect to.
              String host = getValueFromJSONObject(contextRes, "port");
              nodes.add(description+"#"+host);
            }


            // getting values from JSON returned from server
            clustername = getValueFromJSONObject(overviewJSONObj, "cluster_name");
            managementVersion = getValueFromJSONObject(overviewJSONObj, "management_version");
            rabbitmqVersion = getValueFromJSONObject(overviewJSONObj, "rabbitmq_version");
            erlangVersion = getValueFromJSONObject(overviewJSONObj, "erlang_version");


            // Each value is read as text from its section and converted to a double by
            // stringToDouble.
            messagesReady=stringToDouble(getValueFromJSONObject(queueTotals,"messages_ready"));
            messagesUnacknowledged=stringToDouble(getValueFromJSONObject(queueTotals,"messages_unacknowledged"));
            messages=stringToDouble(getValueFromJSONObject(queueTotals,"messages"));;

            publish=stringToDouble(getValueFromJSONObject(msgStats,"publish"));
            confirm=stringToDouble(getValueFromJSONObject(msgStats,"confirm"));
            deliverNoAck=stringToDouble(getValueFromJSONObject(msgStats,"deliver_no_ack"));
            deliver=stringToDouble(getValueFromJSONObject(msgStats,"deliver"));
            consumerAck=stringToDouble(getValueFromJSONObject(msgStats,"ack"));
            redeliver=stringToDouble(getValueFromJSONObject(msgStats,"redeliver"));
            getNoAck=stringToDouble(getValueFromJSONObject(msgStats,"get_no_ack"));
            get=stringToDouble(getValueFromJSONObject(msgStats,"get"));
            returnValue=stringToDouble(getValueFromJSONObject(msgStats,"return_unroutable"));
            diskReads=stringToDouble(getValueFromJSONObject(msgStats,"disk_reads"));
            diskWrites=stringToDouble(getValueFromJSONObject(msgStats,"disk_writes"));

            connections = stringToDouble(getValueFromJSONObject(objectTotals,"connections"));
            channels=stringToDouble(getValueFromJSONObject(objectTotals,"channels"));
            exchanges=stringToDouble(getValueFromJSONObject(objectTotals,"exchanges"));
            queues=stringToDouble(getValueFromJSONObject(objectTotals,"queues"));
            consumers=stringToDouble(getValueFromJSONObject(objectTotals,"consumers"));

            printOut(method + "Cluster name  \t\t:"+ clustername);
            printOut(method + "Management version\t:"+ managementVersion);
            printOut(method + "RabbitMQ version\t:"+ rabbitmqVersion);
            printOut(method + "Erlang version\t\t:"+ erlangVersion);
            printOut(method + "ready\t\t\t\t:"+      messagesReady);
            printOut(method + "unacknowledged\t\t:"+   messagesUnacknowledged);
            printOut(method + "total\t\t\t\t:"+        messages);
            printOut(method + "publish\t\t\t:"+ publish);
            printOut(method + "confirm\t\t\t:"+ confirm);
            printOut(method + "deliverNoAck\t\t:"+  deliverNoAck);
            printOut(method + "deliver\t\t\t:"+        deliver);
            printOut(method + "consumerAck\t\t:"+  consumerAck);
            printOut(method + "redeliver\t\t\t:"+redeliver);
            printOut(method + "getNoAck\t\t\t:"+       getNoAck);
            printOut(method + "get\t\t\t\t:"+   get);
            printOut(method + "returnValue\t\t:"+      returnValue);
            printOut(method + "diskReads\t\t\t:"+ diskReads);
            printOut(method + "diskWrites\t\t\t:"+  diskWrites);
            printOut(method + "connections\t\t:"+ connections);
            printOut(method + "channels\t\t\t:"+ channels);
            printOut(method + "exchanges\t\t\t:"+ exchanges);
            printOut(method + "queues\t\t\t\t:"+ queues);
            printOut(method + "consumers\t\t\t:"+ consumers);


      // Layout: three version strings, 19 numbers in the order read above, then the node list.
      // debugComputeMeasures depends on these exact positions.
      ArrayList measureDataList;
      measureDataList = null;
      measureDataList = new ArrayList();

      measureDataList.add(managementVersion);
      measureDataList.add(rabbitmqVersion);
      measureDataList.add(erlangVersion);
      measureDataList.add(new Double(messagesReady));
      measureDataList.add(new Double(messagesUnacknowledged));
      measureDataList.add(new Double(messages));
      measureDataList.add(new Double(publish));
      measureDataList.add(new Double(confirm));
      measureDataList.add(new Double(deliverNoAck));
      measureDataList.add(new Double(deliver));
      measureDataList.add(new Double(consumerAck));
      measureDataList.add(new Double(redeliver));
      measureDataList.add(new Double(getNoAck));
      measureDataList.add(new Double(get));
      measureDataList.add(new Double(returnValue));
      measureDataList.add(new Double(diskReads));
      measureDataList.add(new Double(diskWrites));
      measureDataList.add(new Double(connections));
      measureDataList.add(new Double(channels));
      measureDataList.add(new Double(exchanges));
      measureDataList.add(new Double(queues));
      measureDataList.add(new Double(consumers));
      measureDataList.add(nodes);



      // Hashtable rejects null keys, so a missing cluster name throws here and the method returns
      // an empty table.
      overviewHashtable.put(clustername, measureDataList);
    }
    catch (Exception excp)
    {
      logMessage = method + "Exception happened while  parsing the outputs :";
      printOutStackTrace(logMessage, excp);
      logMessage = "";
      excp.printStackTrace();
    }

    printOut(method + "  Output Hashtable :" + overviewHashtable);
    return overviewHashtable;
  }

    /**
     * Runs a single debug pass with an empty parameter table, so results are printed and not
     * reported per cluster.
     */
    public static void main(String [] args)
    {
        RabMQClusterTest test = new RabMQClusterTest(args);
        Hashtable returnHashTable = new Hashtable();

        test.debugComputeMeasures(returnHashTable,true); //true to enable debugging

    }

}
