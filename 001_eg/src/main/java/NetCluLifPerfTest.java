import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

// Computes and sends deltas rather than raw values for the measures.

class NetCluLifPerfTest extends NAUSDCluBase {

    /**
     * Counter lists from the previous poll, keyed by LIF instance name. It stays null until the
     * first successful poll, which therefore produces no measures.
     */
    Hashtable prevPerfHT;

    public NetCluLifPerfTest(String args[]) {
        super(args);
        // Eight values are reported per LIF: recv/sent data, errors and packets (six values), then
        // uptime in minutes and the uptime delta in seconds.
        this.setMeasureCount(8);
        isNewDynamicInfoTest = true; // this test support new dynamic instance discovery
    }

    public void computeMeasures(Hashtable myParams) {
        NaServer server = null;
        Hashtable counterOut = new Hashtable();
        Hashtable u2Out = new Hashtable();
        try {
            server = getConnection();
            if (server == null) {
                closeConnection(server);
                logToErrorFile("Error :", "NetCluLifPerfTest ", "Connection is null");
                printOut("Error", "NetCluLifPerfTest Connection is null ");

                return;
            }
        } catch(Exception ex) {
            logToErrorFile("Error :", "NetCluLifPerfTest connection is null ", ex.toString());
            printOut("Error", "NetCluLifPerfTest Connection is null " + ex.toString());
            ex.printStackTrace();
        }

        try {

        int i;
        //for each LIF object.  can be more than one LIF.
        String inCounters[] = {"recv_data", "recv_errors", "recv_packet",
                   "sent_data", "sent_errors", "sent_packet", "up_time"
                  };

        // Construct the XML input to retrieve perf object instance
        // information for the specified object.
        ArrayList nameList = new ArrayList();
        String nextTag = null;
        NaElement  request;
        NaElement  response;
        NaElement  attrList;
        List list;
        do {
        request = new NaElement("perf-object-instance-list-info-iter");
        request.addChildElem(new NaElement("objectname", "lif"));
        if (nextTag != null)
            request.addNewChild("tag", nextTag);

        // Invoke the API.
        response = execONTAPI(server, request);

        if (response == null) {
            closeConnection(server);
            printOut("DEBUG", "NetCluLifPerfTest instance is null ");
            return;
        }
        int recordsCount = response.getChildIntValue("num-records", 0);
        // Is there any instance to process?
        if( recordsCount <= 0 )     //There are no instances to process
        {
            if (nextTag != null)
                break;
            closeConnection(server);
            printOut("DEBUG", "NetCluLifPerfTest noOfRecords is zero ");
            return;
        }
        //list of LIF instances
        attrList = response.getChildByName("attributes-list");
        list = attrList.getChildren();
        Iterator iterator = list.iterator();

        /* Retrieve the name of each instance returned.
         */
        while (iterator.hasNext()) {
            // attrList is reused here as the loop element. The list being iterated was already
            // taken from it, so the reassignment does not disturb the loop.
            attrList = (NaElement)iterator.next();
            String name = attrList.getChildContent("name");
            nameList.add(name); // placing it to a Arraylist
        }
        nextTag = response.getChildContent("next-tag");
        } while (nextTag != null && nextTag.length() > 0);

        String[] instances = new String[nameList.size()];
        for(int k = 0; k < instances.length; k++) {
            instances[k] = (String)nameList.get(k);
        }

        // Prepare all the instances and counters to get all the
        // performance values in single zapi call

        String  timeStamp = "";
        NaElement apiInput = new NaElement("perf-object-get-instances");
        apiInput.addChildElem(new NaElement("objectname", "lif"));
        NaElement  input1 = new NaElement("instances");
        NaElement  input2 = new NaElement("counters");
        int instance_length = instances.length;
        int counter_length  = inCounters.length;
        for( i = 0; i < instance_length; i++ )
            input1.addNewChild( "instance", instances[i] );
        for( i = 0; i < counter_length; i++ )
            input2.addNewChild( "counter", inCounters[i] );
        apiInput.addChildElem( input1 );
        apiInput.addChildElem( input2 );
        NaElement ds_collection = null;
        NaElement ds_element = null;
        String Name = "";
        long tempVal = 0;
        String counterName = "";

        // Get all the perf measures of all the object's instances
        response = execONTAPI(server, apiInput);
        if(response == null) {
            closeConnection(server);
            printOut("DEBUG", "Output for NetCluLifPerfTest is null ");
            return;
        }

        // One timestamp covers every instance in the response. It becomes element 0 of each list
        // and serves as the divisor for all rate measures.
        timeStamp = response.getChildContent("timestamp");
        attrList = response.getChildByName("instances");
        list = attrList.getChildren();

        // Run as many times as the number of instances inside the object
        for( Iterator it = list.iterator(); it.hasNext(); ) //instances
        {
            ds_collection = (NaElement) it.next();
            Name = ds_collection.getChildContent("name");
            ds_element = ds_collection.getChildByName("counters");
            List list1 = ds_element.getChildren();
            counterOut.clear();
            for( Iterator it2 = list1.iterator(); it2.hasNext(); ) //counters
            {
                ds_collection = (NaElement) it2.next();
                counterName = ds_collection.getChildContent("name");
                tempVal = ds_collection.getChildLongValue("value", 0);
                // counterOut is cleared for each instance, so a counter that one instance omits
                // falls back to NADbl.
                counterOut.put(counterName, new Double(tempVal));
            }
            String type = null;
            u2Out.put(Name, getPerfList(counterOut, inCounters, timeStamp, type));
        }

        if (u2Out == null) {
            closeConnection(server);
            return;
        }
        // The first poll only records a baseline, because deltas need two samples. Measures start
        // from the second call onward.
        if(prevPerfHT == null) {
            // The clone is shallow, but the lists are rebuilt on every poll, so the baseline list
            // objects are never changed afterwards.
            prevPerfHT = ( Hashtable )u2Out.clone();
            closeConnection(server);
            return;
        }

        Enumeration enu = u2Out.keys();
        while (enu.hasMoreElements()) {
            String key = (String)enu.nextElement();
            ArrayList currPerf = (ArrayList)u2Out.get(key);
            // A LIF that first appears in this poll has no entry in the baseline, so prevPerf is
            // null here. How that case behaves depends on getDiffList.
            ArrayList prevPerf = (ArrayList)prevPerfHT.get(key);
            ArrayList diffPerf = calcPerfMeas(key, currPerf, prevPerf);
            addNewMeasure(key, diffPerf);
        }

        // redefine prevPerfHT
        prevPerfHT = ( Hashtable )u2Out.clone();

        }catch(Exception ex) {
            logToErrorFile("Error :", "NetCluLifPerfTest error in computeMeasure ", ex.toString());
            printOut("Error", "NetCluLifPerfTest error in computeMeasure " + ex.toString());
            ex.printStackTrace();
        }
        closeConnection(server);
    }

    /**
     * Each list holds the timestamp followed by the seven counters, in the order of inCounters.
     * The returned list follows the order given by setMeasureCount(8).
     */
    private ArrayList calcPerfMeas(String key, ArrayList currPerf, ArrayList prevPerf) {
        ArrayList diffPerf = new ArrayList();

        // Index 7 is the current raw up_time, not a delta. Dividing by 60000 converts milliseconds
        // to minutes, for example 7,200,000 becomes 120.
        double diffUptime = ((Double)currPerf.get(7)).doubleValue();
        Double upTime  = divide(new Double(diffUptime), new Double(60000));

        //find the difference in counter values
        double megaByte = 1024*1024;
        ArrayList diffList = getDiffList(currPerf, prevPerf);
        // counter deltas are divided by the timestamp delta (index 0)
        double recvData = divide(diffList.get(1), diffList.get(0));
        Double recvErrors  = divide(diffList.get(2), diffList.get(0));
        Double recvPackets  = divide(diffList.get(3), diffList.get(0));
        double sentData = divide(diffList.get(4), diffList.get(0));
        Double sentErrors = divide(diffList.get(5), diffList.get(0));
        Double sentPackets = divide(diffList.get(6), diffList.get(0));

        // The byte rates are converted to megabytes per time unit. For example, a delta of
        // 10,485,760 bytes over 10 seconds gives 1.0.
        diffPerf.add(new Double(recvData/megaByte));
        diffPerf.add(recvErrors);
        diffPerf.add(recvPackets);
        diffPerf.add(new Double(sentData/megaByte));
        diffPerf.add(sentErrors);
        diffPerf.add(sentPackets);
        diffPerf.add(upTime);
        // used to keep track of uptime.
        diffPerf.add(divide(diffList.get(7), new Double(1000)));
        return diffPerf;
    }

    /**
     *  Processes the output and returns an ArrayList holding the timestamp
     *  followed by the counter values.
     */
    private ArrayList getPerfList(Hashtable counterOut,
                                 String inCounters[],
                                 String timeStamp, String noKeyFlag) {
        int size = inCounters.length;

        // List to store all the object's instance counter's values
        String counter;

        // A counter that is missing from the response is filled with NADbl, so every list has the
        // same length and the same positions.
        Double nullValue = NADbl;
        Object counterValue;
        ArrayList perfList = new ArrayList();
        // The timestamp goes in first, which shifts each counter to its inCounters index plus one.
        // This throws NumberFormatException if the timestamp is null or not numeric.
        perfList.add(new Double(timeStamp));
        for(int i = 0; i < size; i++)
        {
            counter = inCounters[i];
            // When noKeyFlag names a counter, that counter is skipped and every later index shifts
            // down by one. Both callers pass null.
            if (noKeyFlag == null || noKeyFlag.equalsIgnoreCase(counter) == false) {

                counterValue = (Double)counterOut.get(counter);
                if(counterValue == null)
                    counterValue = nullValue;
                perfList.add(counterValue);
            }
        }
        return perfList;

    }

    /**
     * Two polls two seconds apart, because the first poll only builds the baseline.
     */
    public static void main(String args[]) {
        NetCluLifPerfTest test = new NetCluLifPerfTest(args);
        test.computeMeasures(new Hashtable());
        try {
            Thread.sleep(2000);
        }catch(InterruptedException ex) {
        }
        test.computeMeasures(new Hashtable());
    }
}
