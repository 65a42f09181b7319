/*
 * Reads disk performance counters for every disk instance that configuration does not exclude, and
 * reports thirteen derived values per disk. The constructor reads exclude_disk and
 * records_per_call. computeMeasures pages through the instance names, drops excluded ones, and
 * queries the rest in batches through getOutput, which fills currPerfHT with one list per disk.
 * The first call only copies currPerfHT into prevPerfHT; later calls pass each disk's current and
 * previous lists to calcPerfMeas and report the result. currPerfHT is rebuilt on every call, while
 * prevPerfHT carries the previous sample from one call to the next.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluDiskPerfTest extends NAUSDCluBase {
    /**
     * Previous sample keyed by "name [uuid]"; it stays null until the first call that reaches the
     * comparison step.
     */
    Hashtable prevPerfHT;
    /**
     * Patterns from exclude_disk, each tested with isMatch against every instance name.
     */
    ArrayList excludeList = new ArrayList();
    /**
     * Filled by getOutput across all batches of one call.
     */
    Hashtable currPerfHT = new Hashtable();
    /**
     * Upper bound on instances per perf-object-get-instances request; it is 10 unless
     * records_per_call gives a number.
     */
    private int maxRecords = 10;

    public NetCluDiskPerfTest(String[] args) {
        super(args);
        // Thirteen matches the thirteen values calcPerfMeas returns.
        setMeasureCount(13);
        String exclude_disk = getValueForParam("exclude_disk");
        String records_per_call = getValueForParam("records_per_call");
        excludeList = new ArrayList();

        // A comma-separated value such as "a, b" gives the entries a and b after trimming; "none"
        // in any letter case means no exclusions.
        if(exclude_disk != null && (!(exclude_disk.equalsIgnoreCase("none")))) {
            StringTokenizer excludeTokens = new StringTokenizer(exclude_disk,",");
            int noOfTokens = excludeTokens.countTokens();

            for(int i = 0; i < noOfTokens; i++) {
                String token = excludeTokens.nextToken().trim();
                excludeList.add(token);
            }
        }

        // A non-numeric value keeps 10. Zero or a negative number is accepted, and then batchCount
        // never equals maxRecords, so the batch loop flushes only at the last instance and
        // everything goes into one request.
        if ((records_per_call != null ) && ( ! (records_per_call.equalsIgnoreCase("none")))){
            try {
                maxRecords = Integer.parseInt(records_per_call);
            } catch(NumberFormatException e) {
                maxRecords =10;
            }
        }
    }

    public void computeMeasures(Hashtable argsHt) {
        NaServer server = null;
        // Starting from an empty table means a disk returned only in an earlier call is not
        // reported again.
        currPerfHT = new Hashtable();
        try {
            server = getConnection();
            if(server==null) {
                closeConnection(server);
                logToErrorFile("Error :","NetCluDiskPerfTest ","Connection is null");
                printOut("Error","NetCluDiskPerfTest Connection is null");
                return;
            }
        } catch(Exception e) {
            logToErrorFile("Error :","NetCluDiskPerfTest connection is null ",e.toString());
            printOut("Error","NetCluDiskPerfTest Connection is null:"+e.toString());
            e.printStackTrace();
        }
        try {
			final String[] counter_names = {
				"cp_read_latency",
				"cp_read_blocks",
				"cp_reads",
				"disk_busy",
				"base_for_disk_busy",
				"io_pending",
				"io_queued",
				"total_transfers",
				"user_read_blocks",
				"user_read_latency",
				"user_reads",
				"user_write_blocks",
				"user_write_latency",
				"user_writes",
				"dlsched_io_time"
			};

			ArrayList instTmp = new ArrayList();
			String nextTag = null;
			// Pages through the instance names by sending each next-tag back as tag. An empty
			// first page ends the call; an empty later page only ends paging.
			do {
			NaElement instanceList = new NaElement("perf-object-instance-list-info-iter");
			instanceList.addChildElem(new NaElement("objectname","disk"));
			if (nextTag != null)
				instanceList.addNewChild("tag", nextTag);
			NaElement output = execONTAPI(server,instanceList);
            if(output==null)
            {
                closeConnection(server);
                printOut("DEBUG","NetCluDiskPerfTest instance is null");
                return;
            }
			int noOfRecords = output.getChildIntValue("num-records",0);
			if (noOfRecords <=0)
            {
                if (nextTag != null)
                    break;
                closeConnection(server);
                printOut("DEBUG","NetCluDiskPerfTest noOfRecords is zero ");
                return;
            }
			NaElement attrsList = output.getChildByName("attributes-list");
			List attrs =  attrsList.getChildren();
			Iterator infoList = attrs.iterator();
			String instanceName;
			boolean toExclude = false;

			while(infoList.hasNext()) {
				NaElement instance = (NaElement) infoList.next();
				instanceName = instance.getChildContent("name");
				toExclude = false;

				// Each name is checked against each pattern until the first match; matched names
				// are left out of every request.
				if(excludeList != null && excludeList.size() > 0) 
				{
					for( int i = 0; i < excludeList.size(); i++) {
						toExclude = isMatch(instanceName,(String) excludeList.get(i));

						if(toExclude) 
							break;
					}
				}

				if(toExclude == false)
					instTmp.add(instanceName);
			}
			nextTag = output.getChildContent("next-tag");
			} while (nextTag != null && nextTag.length() > 0);

			int instSize = instTmp.size();

            if(instSize>0) {
                ArrayList instances = new ArrayList();
                int batchCount = 0;
                int index = 0;

                // Query the instances in batches of at most maxRecords
                for(int i =0; i< instSize; i++) {
                    batchCount++;
                    index++;
                    instances.add(instTmp.get(i));

                    if (batchCount == maxRecords || index == instSize) {
                        getOutput(server,instances,counter_names);
                        batchCount = 0;
                        instances = new ArrayList();
                    }
                }
            } else {
                // Reached when nothing was listed or every instance was excluded; nothing is
                // stored or reported.
                closeConnection(server);
                printOut("DEBUG","NetCluDiskPerfTest instance list is zero ");
                return;
            }

            /**
             ** Get delta list from most recent to last stored delta info.
             **	and calculate other anlytical metrics for each instance.
             **         currPerfHT contains the most latest perf info for all instance.
             **/
			if(currPerfHT == null) {
				closeConnection(server);
				return;
			} else if(prevPerfHT == null) {
				// First call: store the snapshot and report nothing, since differences need two
				// samples.
				prevPerfHT = (Hashtable)currPerfHT.clone();
				closeConnection(server);
				return;
			} else {
				Enumeration enumCurVals = currPerfHT.keys();
				String nextKey = null;

				ArrayList currA = null;
				ArrayList prevA = null;
				ArrayList measures = null;

				while(enumCurVals.hasMoreElements()) {
					nextKey =(String)enumCurVals.nextElement();
					currA = (ArrayList)currPerfHT.get(nextKey);
					prevA = (ArrayList)prevPerfHT.get(nextKey);
					// prevA is null for a disk missing from the previous sample, and it is passed
					// on to calcPerfMeas as is.
					measures = calcPerfMeas(nextKey,currA,prevA);
					/* Shorten nextKey with "..." before its last ']' if it is longer than 128 chars */
					if (nextKey.length() > 128) {
						int strLen = nextKey.length();
						strLen = strLen - 124;
						int endIndex = nextKey.lastIndexOf(']');
						String tempStr = nextKey.substring(endIndex-strLen,endIndex);
						nextKey = findAndReplaceString(nextKey,tempStr,"...");
					}

					addNewMeasure(nextKey,measures);
				}
				// A shallow clone is enough because getOutput builds new lists on every call.
				prevPerfHT = (Hashtable)currPerfHT.clone();
			}
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error :","NetCluDiskPerfTest error occured in computeMeasure ",e.toString());
            printOut("Error","NetCluDiskPerfTest error occured in computeMeasure: "+e.toString());
        }
        closeConnection(server);
    }

    /**
     * Queries one batch and adds each returned disk's list to currPerfHT. Errors are caught here,
     * so a failing batch only loses its own disks and the other batches still run.
     */
    private void getOutput(NaServer server, ArrayList instances, String[] counter_names) {
        Hashtable ht2 = new Hashtable();
        ArrayList tmpList2 = null;

        try {
            int len=instances.size();
            String[] tempInstance = new String[len];

            for(int i = 0 ; i < len; i++) {
                tempInstance[i] = (String) instances.get(i) ;
            }

            // Only the instances go into the request; counter_names is used afterwards to pick and
            // order the values found in the response.
            NaElement input2 = new NaElement("perf-object-get-instances");
            input2.addChildElem(new NaElement("objectname","disk"));
            NaElement instElm2 = new NaElement("instances");
            int len2 = tempInstance.length;
            int cLen2 =counter_names.length;

            for(int i = 0; i < len2; i++) {
                instElm2.addNewChild("instance",tempInstance[i]);
            }

            input2.addChildElem(instElm2);

            List instList1;
            String timestamp = "";
            String instName, instValue,uuid ;
            List counters;
            NaElement perfOutput2 = execONTAPI(server,input2);

            // A null response skips this batch without closing the connection, because
            // computeMeasures still uses it for the remaining batches.
            if(perfOutput2==null) {
                printOut("DEBUG", "Output for NetCluDiskPerfTest is null ");
                return;
            }

            timestamp = perfOutput2.getChildContent("timestamp");
            NaElement instResp2 = perfOutput2.getChildByName("instances");
            instList1 = instResp2.getChildren();
            for (NaElement aList1 : (List<NaElement>) instList1) {
                NaElement instance = aList1;
                instName = instance.getChildContent("name");
                uuid = instance.getChildContent("uuid");
                NaElement counterResp = instance.getChildByName("counters");
                counters =  counterResp.getChildren();
                // The key "name [uuid]" must match between calls for the previous sample to be
                // found.
                instName = instName + " [" + uuid + "]";

                // ht2 is cleared for each disk, so a counter missing on one disk becomes NADbl.
                ht2.clear();
                for (NaElement counter : (List<NaElement>) counters) {
                    instValue = counter.getChildContent("name");
                    long value = counter.getChildLongValue("value", 0);
                    ht2.put(instValue, new Double(value));
                }

                String counterToBeExcld = null;
                tmpList2 = new ArrayList();
                // The list holds the timestamp and then the fifteen counters, sixteen entries in
                // all, matching the indices listed in calcPerfMeas.
                tmpList2 = getPerfList(ht2,counter_names, timestamp, counterToBeExcld);
                currPerfHT.put(instName,tmpList2);
            }
        } catch (Exception e) {
            logToErrorFile("Error :","NetCluDiskPerfTest error occured in getoutput:",e.toString());
            printOut("Error","NetCluDiskPerfTest error occured in getoutput: "+ e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Produces thirteen values in reporting order. All but the last come from differences between
     * the two samples.
     */
    private ArrayList calcPerfMeas(String name, ArrayList currA, ArrayList prevA) {

        ArrayList derivs = new ArrayList();
        double convertToMs = 1000000.0;
        // dlsched_io_time is read from the current sample at index 15, not from the difference,
        // and is divided by 1,000,000.
        Double dlsched_ms = divide((Double) currA.get(15), new Double(convertToMs));
        // diffA idx -
        // 0 timestamp, 1 cp_read_latency, 2 cp_read_blocks, 3 cp_reads, 4 disk_busy, 5 base_for_disk_busy
        // 6 io_pending, 7 io_queued, 8 total_transfers, 9 user_read_blocks, 10 user_read_latency
        // 11 user_reads, 12 user_write_blocks, 13 user_write_latency, 14 user_writes, 15 dlsched_io_time

        ArrayList diffA = getDiffList(currA,prevA);

        // Derived metrics -
        Double cp_reads_per_sec = null;
        double cp_read_latency_ms = 0.0;
        double disk_busy_pct = 0.0;

        Double io_pending_avg=null;
        Double io_queued_avg=null;
        Double xfers_per_sec = null;

        Double user_read_blks_per_sec=null;
        double user_read_latency_ms=0.0;
        Double user_reads_per_sec=null;

        Double user_write_blks_per_sec=null;
        double user_write_latency_ms=0.0;
        Double user_writes_per_sec=null;

        // Per-second values divide a counter delta by the timestamp delta at index 0; for example,
        // cp_reads up by 300 over a delta of 60 gives 5.
        cp_reads_per_sec = divide(diffA.get(3), diffA.get(0));
        // Latencies divide the latency delta by the matching block delta and then by 1,000,000:
        // cp_read_latency over cp_read_blocks here, and the user latencies over their user block
        // counts.
        cp_read_latency_ms = divide(diffA.get(1), diffA.get(2)) / convertToMs;
        // Busy percent is the disk_busy delta over the base_for_disk_busy delta times 100, so 40
        // over 200 gives 20.0.
        disk_busy_pct = divide(diffA.get(4), diffA.get(5)) * 100.0;
        // The pending and queued averages also use base_for_disk_busy as their divisor.
        io_pending_avg = divide(diffA.get(6), diffA.get(5));
        io_queued_avg = divide(diffA.get(7), diffA.get(5));
        xfers_per_sec = divide(diffA.get(8), diffA.get(0));

        user_read_blks_per_sec = divide(diffA.get(9), diffA.get(0));
        user_read_latency_ms = divide(diffA.get(10), diffA.get(9)) / convertToMs;
        user_reads_per_sec = divide(diffA.get(11), diffA.get(0));

        user_write_blks_per_sec = divide(diffA.get(12), diffA.get(0));
        user_write_latency_ms = divide(diffA.get(13), diffA.get(12)) / convertToMs;
        user_writes_per_sec = divide(diffA.get(14), diffA.get(0));

        derivs.add(cp_reads_per_sec);
        // Primitive results are boxed, so every entry handed to addNewMeasure is a Double.
        derivs.add(new Double(cp_read_latency_ms));
        derivs.add(new Double(disk_busy_pct));
        derivs.add(io_pending_avg);
        derivs.add(io_queued_avg);
        derivs.add(xfers_per_sec);
        derivs.add(user_read_blks_per_sec);
        derivs.add(new Double(user_read_latency_ms));
        derivs.add(user_reads_per_sec);
        derivs.add(user_write_blks_per_sec);
        derivs.add(new Double(user_write_latency_ms));
        derivs.add(user_writes_per_sec);
        derivs.add(dlsched_ms);

        return derivs;
    }


    /**
     * Same list layout as above: the timestamp first, then each counter in valueArgs order, with
     * NADbl for any counter the disk did not return.
     */
    private ArrayList getPerfList(Hashtable aHt, String[] valueArgs, String TimeStamp, String counterToExcld) {
        Hashtable instDetails = new Hashtable();
        int cLen = valueArgs.length;
        String counterName = null;
        Double counterValue = null;
        String timeStamp = "";
        ArrayList perfList = new ArrayList();

        // A null or non-numeric timestamp throws here; getOutput catches it, so only this batch is
        // lost.
        perfList.add(new Double(TimeStamp));

        for(int i = 0; i < cLen; i++) {
            counterName = valueArgs[i];

            if(counterToExcld != null && counterToExcld.equalsIgnoreCase(counterName)) {
                continue;
            } else {
                counterValue = (Double) aHt.get(counterName);

                if(counterValue == null) {
                    counterValue = NADbl;
                }

                perfList.add(counterValue);
            }
        }

        return perfList;
    }

    /**
     * Makes two calls two seconds apart: the first only stores a snapshot and the second reports
     * measures.
     */
    public static void main(String[] args) {
        NetCluDiskPerfTest obj = new NetCluDiskPerfTest(args);
		Hashtable ht = new Hashtable();
		obj.computeMeasures(ht);
		try{
			Thread.sleep(2 * 1000);
		}
		catch(InterruptedException e)
		{
		}
		obj.computeMeasures(ht);
    }
}
