/*
 * Reports per-LUN op rates, latencies and the change in SCSI errors between two successive polls.
 * computeMeasures first pages through lun-stats-get-iter to collect each path's SCSI error count.
 * It then pages through the lun perf object's instance names, drops excluded ones, and fetches
 * counters in batches through getOutput, which fills currPerfHT. The first call only stores these
 * snapshots in prevPerfHT and prevLunError. Each later call compares the new snapshot with the
 * stored one and reports seven values per instance, so measures appear only from the second call
 * on.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

// Computes and sends deltas rather than raw values for the measures.
class NetCluLunPerfTest extends NAUSDCluBase {
    /**
     * Counter snapshot from the previous call, keyed by instance name; while it is null a call
     * only stores the baseline and reports nothing.
     */
    private Hashtable prevPerfHT;
    /**
     * SCSI error counts from the previous call, keyed by LUN path, each a one-element list.
     */
    private Hashtable prevLunError = new Hashtable();
    /**
     * Instances whose name matches any of these patterns through isMatch are left out of the perf
     * queries and get no measure.
     */
    ArrayList excludeList = new ArrayList();
    /**
     * Filled by getOutput across all batches of one call and replaced at the start of each call,
     * so the table held in prevPerfHT is never changed afterwards.
     */
    Hashtable    currPerfHT = new Hashtable();
    private int maxRecords = 10;

    public NetCluLunPerfTest(String args[]) {
        super(args);
        // Seven values per LUN: other, read and write op rates, average, read and write latency,
        // then the SCSI error delta.
        this.setMeasureCount(7);
        isNewDynamicInfoTest = true; // this test support new dynamic instance discovery
        String excl;
        String max_records_per_call;

        excl = getValueForParam("exclude_lun");
        max_records_per_call = getValueForParam("records_per_call");

        // populate excluded lun(s)
        excludeList = new ArrayList();
        // The exclude_lun parameter is split on commas and each name trimmed; a value of none, in
        // any case, leaves the list empty.
        if (excl != null && !(excl.equalsIgnoreCase("none"))) {
            StringTokenizer st = new StringTokenizer(excl, ",");
            int size = st.countTokens();
            for (int i = 0; i < size; i++) {
                String token = st.nextToken().trim();
                excludeList.add(token);
            }
        }

        // take max_records_per_call from params
        if (max_records_per_call != null && !(max_records_per_call.equalsIgnoreCase("none")))
            try {
                // A non-numeric value falls back to 10; the value is not range-checked, so zero or
                // a negative number makes the batching loop send every instance in one batch.
                maxRecords = Integer.parseInt(max_records_per_call);
            } catch (NumberFormatException nfe) {
                maxRecords = 10;
            }
    }

    public void computeMeasures(Hashtable myParams) {
        NaServer server = null;
        currPerfHT = new Hashtable();
        Hashtable currLunError = new Hashtable();
        try {
            server = getConnection();
            if(server == null) {
                closeConnection(server);
                logToErrorFile("Error :", "NetCluLunPerfTest ", "Connection is null");
                printOut("Error", "NetCluLunPerfTest Connection is null ");
                return;
            }
        }catch(Exception ex) {
            logToErrorFile("Error :", "NetCluLunPerfTest error occured while connecting ", ex.toString());
            printOut("Error", "NetCluLunPerfTest error occured while connecting " + ex.toString());
            ex.printStackTrace();
        }

        try {

        String inCounters[] = {"avg_latency", "avg_read_latency", "avg_write_latency",
                   "other_ops", "read_ops", "write_ops"
                  };

        NaElement request, response;
        NaElement attrList;
        List list;
        Iterator iterator;
        // call the api for lun.
        String next = "";
        request = new NaElement("lun-stats-get-iter");
        // Pages through the LUN statistics; the next-tag of each response is sent as the tag of
        // the following request.
        while (next != null) {
            request = new NaElement("lun-stats-get-iter");
            request.addNewChild("max-records", "10");
            if (next.equals("") == false)
                request.addNewChild("tag",next);
            response = execONTAPI(server,request);
            if(response == null) {
                closeConnection(server);
                printOut("DEBUG","NetCluLunPerfTest output is null ");
                return;
            }
            next = response.getChildContent("next-tag");
            int recordsCount = response.getChildIntValue("num-records",0);
            // Is there any instance to process?
            if( recordsCount <= 0 ) {    //There are no instances to process
                printOut("DEBUG","NetCluLunPerfTest noOfRecords is zero ");
                // Clearing next stops paging even when this response carried a next-tag.
                next = null;
                continue;
            }
            attrList = response.getChildByName("attributes-list");
            list = attrList.getChildren();
            for(iterator = list.iterator(); iterator.hasNext(); ) {
                ArrayList scsiErrors = new ArrayList();
                NaElement element = (NaElement)iterator.next();
                String path = element.getChildContent("path");
                String scsiErrorsStr = element.getChildContent("scsi-errors");
                // Kept as a one-element list because the delta step passes it to getDiffList and
                // reads element 0 of the result.
                double scsiErrorsCounter = stringtoDouble(scsiErrorsStr);
                scsiErrors.add(new Double(scsiErrorsCounter));
                currLunError.put(path, scsiErrors);
            }
        }// end while

            ArrayList nameList = new ArrayList();
            String nextTag = null;
            do {
            // call the api for lun object non interface based call
            request = new NaElement("perf-object-instance-list-info-iter");
            request.addChildElem(new NaElement("objectname", "lun"));
            if (nextTag != null)
                request.addNewChild("tag", nextTag);
            response = execONTAPI(server, request);
            if (response == null) {
                closeConnection(server);
                return;
            }
            attrList = response.getChildByName("attributes-list");
            // A later page with no attributes-list ends paging with the names gathered so far.
            if (attrList == null && nextTag != null)
                break;
            list = attrList.getChildren();
            iterator = list.iterator();
        /* Retrieve the name of each instance returned, skipping
        * excluded ones.
        */
            while (iterator.hasNext()) {
                NaElement element = (NaElement)iterator.next();
                String path = element.getChildContent("name");

                boolean excluded = false;
                if (excludeList != null && excludeList.size() > 0) {
                    for (int i=0; i< excludeList.size(); i++) {
                        String woo = (String)excludeList.get(i);
                        if ( isMatch(path, woo) ) {
                            excluded  = true;
                            break;
                        }
                    }
                }

                if (excluded) {
                    continue;
                }
                nameList.add(path); // placing it to a ArrayList
            }
            nextTag = response.getChildContent("next-tag");
            } while (nextTag != null && nextTag.length() > 0);
            String[] instances = new String[nameList.size()];
            int i = 0;
            int size = 0;
            int size2 = instances.length;
            ArrayList lunPath  = new ArrayList();
            // Names go to getOutput in batches of maxRecords plus a final partial batch: with 23
            // names and maxRecords 10 the batches hold 10, 10 and 3. i counts names in the current
            // batch and size counts all names so far.
            if(size2 > 0) {
                // query the instances in batches of maxRecords
                for(int k = 0; k < instances.length; k++) {
                    i = i+1;
                    size = size+1;
                    instances[k] = (String)nameList.get(k);
                    lunPath.add(instances[k]);
                    if((i == maxRecords)||(size == size2)) {
                        getOutput(server, lunPath, inCounters);
                        i = 0;
                        lunPath = new ArrayList();
                    }
                }
            } else {
                // With no instances after exclusion nothing is reported and the stored snapshots
                // stay as they were.
                closeConnection(server);
                return;
            }

            if (currPerfHT == null) {
                closeConnection(server);
                return;
            }
            // A shallow clone is enough because currPerfHT and currLunError are new tables on
            // every call.
            if(prevPerfHT == null) {
                prevPerfHT = ( Hashtable )currPerfHT.clone();
                prevLunError = (Hashtable)currLunError.clone();
                closeConnection(server);
                return;
            }
            // Only instances seen in this call are reported; one that has vanished drops out when
            // prevPerfHT is replaced below.
            Enumeration enu = currPerfHT.keys();
            while (enu.hasMoreElements()) {
                String key = (String)enu.nextElement();
                ArrayList currPerf = (ArrayList)currPerfHT.get(key);
                ArrayList prevPerf = (ArrayList)prevPerfHT.get(key);
                ArrayList currLunErr = (ArrayList)currLunError.get(key);
                ArrayList prevLunErr = (ArrayList)prevLunError.get(key);
                ArrayList diffPerf = calcPerfMeas(key, currPerf, prevPerf);
                ArrayList diffLunErr = getDiffList(currLunErr , prevLunErr);
                // make all values -5
                ArrayList finalPerf = new ArrayList();
                finalPerf.add(new Double (-5));
                finalPerf.add(new Double (-5));
                finalPerf.add(new Double (-5));
                finalPerf.add(new Double (-5));
                finalPerf.add(new Double (-5));
                finalPerf.add(new Double (-5));
                finalPerf.add(new Double (-5));

                // The SCSI error delta is looked up under the same key as the perf data; when
                // getDiffList returns null, index 6 keeps -5.
                if (diffLunErr != null) {
                    finalPerf.set(6, diffLunErr.get(0));
                }else {
                    finalPerf.set(6, new Double(-5));
                }
                // calcPerfMeas returns six values, so this fills indexes 0 to 5 and leaves index 6
                // as set above.
                for (i = 0; i < diffPerf.size(); i++){
                    finalPerf.set(i, diffPerf.get(i));
                }

                addNewMeasure(key, finalPerf);
            }

            // The baseline moves forward only after every measure is added; an exception earlier
            // keeps the older baseline for the next call.
            prevPerfHT = ( Hashtable )currPerfHT.clone();
            prevLunError = (Hashtable)currLunError.clone();
           }catch(Exception ex) {
               logToErrorFile("Error :", "NetCluLunPerfTest error occured in computeMeasure", ex.toString());
               printOut("Error", "NetCluLunPerfTest error occured in computeMeasure:" + ex.toString());
               ex.printStackTrace();

        }
        closeConnection(server);
    }


    /**
     * Queries one batch of instance names in a single perf-object-get-instances call and stores
     * each returned instance's list in currPerfHT under its name. A null response or an exception
     * loses only the rest of this batch, and computeMeasures goes on to the next batch.
     */
    private void getOutput(NaServer server, ArrayList instance, String inCounters[]) {
        // This map is cleared for each instance in the batch, so a counter missing for one
        // instance becomes NADbl.
        Hashtable counterOut = new Hashtable();

        try {

            // Prepare all the instances and counters to get all the
            // performance values in single zapi call

            String[] instances = new String[instance.size()];
            for (int k = 0; k < instances.length; k++) {
                instances[k] = (String)instance.get(k);
            }
            String  timeStamp = "";
            NaElement apiInput = new NaElement("perf-object-get-instances");
            apiInput.addChildElem(new NaElement("objectname", "lun"));
            NaElement  input1 = new NaElement("instances");
            NaElement  input2 = new NaElement("counters");
            int instance_length = instances.length;
            int counter_length  = inCounters.length;
            for( int i = 0; i < instance_length; i++ )
                input1.addNewChild( "instance", instances[i] );
            for( int j = 0; j < counter_length; j++ )
                input2.addNewChild( "counter", inCounters[j] );
            apiInput.addChildElem( input1 );
            apiInput.addChildElem( input2 );
            NaElement ds_collection = null;
            NaElement ds_element = null;
            String Name = "";
            long tempVal = 0;
            String counterName = "";

            // Get all the perf measures of all the object's instances
            NaElement response = execONTAPI(server, apiInput);
            if(response == null) {
                printOut("DEBUG","Output for NetCluLunPerfTest is null");
                return;
            }

            // One timestamp serves every instance in the batch and becomes index 0 of each list.
            timeStamp = response.getChildContent("timestamp");
            NaElement attrList = response.getChildByName("instances");
            List list = attrList.getChildren();

            for( Iterator it = list.iterator(); it.hasNext(); ) //instances
            {
                NaElement instanceElement = ( NaElement )it.next();
                Name = instanceElement.getChildContent("name");
                ds_collection = instanceElement.getChildByName("counters");
                List list1 = ds_collection.getChildren();
                counterOut.clear();
                for( Iterator it2 = list1.iterator(); it2.hasNext(); ) //counters
                {
                    ds_element = ( NaElement ) it2.next();
                    counterName = ds_element.getChildContent("name");
                    tempVal = ds_element.getChildLongValue("value",0);
                    counterOut.put(counterName, new Double(tempVal));
                }
                String type = null;
                // type is null, so getPerfList keeps every counter and each list has seven
                // entries.
                ArrayList PerIntanceArrayList = getPerfList(counterOut, inCounters, timeStamp, type);
                currPerfHT.put(Name, PerIntanceArrayList);
            }
        } catch (Exception ex) {
            logToErrorFile("Error :", "NetCluLunPerfTest error occured in getoutput:", ex.toString());
            printOut("Error", "NetCluLunPerfTest error occured in getoutput:" + ex.toString());
            ex.printStackTrace();
        }
        return;
    }



    /**
     * Reads diffList at the positions getPerfList fills: 0 timestamp, 1 to 3 the latency counters,
     * 4 to 6 other, read and write ops. Latencies are divided by the matching op delta, then by
     * 1,000,000: a read latency delta of 5,000,000 over 1000 read ops gives 5000, then 0.005. Op
     * deltas are divided by the timestamp delta, so 600 read ops over 60 gives 10.
     */
    private ArrayList calcPerfMeas(String key, ArrayList currPerf, ArrayList prevPerf) {
        ArrayList diffPerf = new ArrayList();
        //find the difference in counter values
        ArrayList diffList = getDiffList(currPerf, prevPerf);

        // divide the values so that avg latency, avg_read_latency and avg_write_latency can be calculated.
        Double avg_latency = divide(divide(diffList.get(1), sumOps(diffList.get(4), diffList.get(5), diffList.get(6))), new Double(1000000));
        Double avg_read_latency  = divide(divide(diffList.get(2), diffList.get(5)), new Double(1000000));
        Double avg_write_latency = divide(divide(diffList.get(3), diffList.get(6)), new Double(1000000));

        Double other_ops  = divide(diffList.get(4), diffList.get(0));
        Double read_ops  = divide(diffList.get(5), diffList.get(0));
        Double write_ops = divide(diffList.get(6), diffList.get(0));
        // Op rates come before latencies, which is the measure order, not the order of inCounters.
        diffPerf.add(other_ops);
        diffPerf.add(read_ops);
        diffPerf.add(write_ops);

        diffPerf.add(avg_latency);
        diffPerf.add(avg_read_latency);
        diffPerf.add(avg_write_latency);

        return diffPerf;
    }

    /**
     * Total of the other, read and write ops deltas. NADbl is returned when any of them is NADbl.
     */
    private Object sumOps(Object other, Object read, Object write) {
        if (NADbl.equals(other) || NADbl.equals(read) || NADbl.equals(write))
            return NADbl;
        // Deltas of 10, 20 and 30 give 60, the divisor for the overall average latency.
        return new Double(((Double)other).doubleValue() + ((Double)read).doubleValue()
                + ((Double)write).doubleValue());
    }

    /**
     *  Processes the output and returns an ArrayList holding the timestamp
     *  followed by the counter values.
     */
    private ArrayList getPerfList( Hashtable counterOut,
                                   String inCounters[],
                                   String timeStamp, String noKeyFlag ) {
        int size = inCounters.length;

        // List to store all the object's instance counter's values
        String counter;

        Double nullValue = NADbl;
        Object counterValue;
        ArrayList perfList = new ArrayList();
        // new Double needs a numeric timestamp string; a missing one throws, and getOutput's catch
        // drops the rest of that batch.
        perfList.add(new Double(timeStamp));
        for(int i = 0; i < size; i++) {

            counter = inCounters[i];

            // A non-null noKeyFlag drops the counter it names and shifts every later index that
            // calcPerfMeas reads; getOutput always passes null.
            if (noKeyFlag == null || noKeyFlag.equalsIgnoreCase(counter) == false) {

                // A counter absent from the response becomes NADbl so later positions still line
                // up.
                counterValue = (Double)counterOut.get(counter);
                if(counterValue == null)
                    counterValue = nullValue;
                perfList.add(counterValue);
            }

        }
        return perfList;

    }

    /**
     * Two polls two seconds apart, because the first call only stores the baseline and the second
     * is the first to add measures.
     */
    public static void main(String args[]) {
        NetCluLunPerfTest test = new NetCluLunPerfTest(args);
        test.computeMeasures(new Hashtable());
        try {
            Thread.sleep(2000);
        }catch(InterruptedException ex) {}
        test.computeMeasures(new Hashtable());
    }

}
