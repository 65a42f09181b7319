/*
 * Reads CIFS performance counters for every instance and reports six derived rates and latencies
 * per instance. computeMeasures pages through the instance names and fetches the seven counters
 * for all of them in one request. For each instance, getPerfList builds a list holding the
 * timestamp followed by the counter values. The first call only stores these lists in prevPerfHT;
 * each later call hands the current and previous lists to calcPerfMeas, which works on their
 * differences, and reports the results under the instance key. prevPerfHT is the only state
 * carried between calls, so the method must run repeatedly to yield measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

// Collects per-instance CIFS performance counters and derives rates and latencies.
class NetCluCifsPerfTest extends NAUSDCluBase {

    /**
     * Snapshot of the previous call's lists keyed by "name [uuid]"; it stays null until the first
     * call that gets this far, and that call reports nothing.
     */
    Hashtable prevPerfHT;

    public NetCluCifsPerfTest(String args[]) {
        super(args);
        // Six matches the six values calcPerfMeas returns per instance.
        setMeasureCount(6);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable argsHt) {
        NaServer server = null;
        Hashtable ht= null;
        NaElement instance = null;

        ht = new Hashtable();
        Hashtable totalHt = new Hashtable();
        try
        {
            server = getConnection();

            if(server==null)
            {
                closeConnection(server);
                logToErrorFile("Error :","NetCluCifsPerfTest ","Connection is null");
                printOut("Error","NetCluCifsPerfTest Connection is null");
                return;
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error :","NetCluCifsPerfTest error occured while connecting ",e.toString());
            printOut("Error","NetCluCifsPerfTest error occured while connecting: "+e.toString());
            e.printStackTrace();
        }

        try
        {
			final String[] counterNames = {
				"cifs_ops",
				"cifs_latency",
				"cifs_read_ops",
				"cifs_write_ops",
				"cifs_read_latency",
				"cifs_write_latency",
				"cifs_latency_base"};

			ArrayList instTmp = new ArrayList();
			String nextTag = null;
			NaElement input1;
			// Pages through the instance list: each response's next-tag is sent back as tag until
			// it is empty or absent. Zero records on the first page ends the call; on a later page
			// it only ends paging.
			do {
			input1 = new NaElement("perf-object-instance-list-info-iter");
			input1.addChildElem(new NaElement("objectname","cifs"));
			if (nextTag != null)
				input1.addNewChild("tag", nextTag);
			NaElement output = execONTAPI(server,input1);
            if(output==null) {
                closeConnection(server);
                printOut("DEBUG","NetCluCifsPerfTest instance is null");
                return;
            }
			int noOfRecords = output.getChildIntValue("num-records",0);
			if (noOfRecords <=0)
            {
                if (nextTag != null)
                    break;
                closeConnection(server);
                printOut("DEBUG","NetCluCifsPerfTest noOfRecords:"+noOfRecords);
                return;
            }
			NaElement attrsList = output.getChildByName("attributes-list");
			List attrs =  attrsList.getChildren();
			Iterator infoList = attrs.iterator();
			String instanceName;
			while(infoList.hasNext())
			{
				instance = (NaElement) infoList.next();
				instanceName = instance.getChildContent("name");
				instTmp.add(instanceName);
			}
			nextTag = output.getChildContent("next-tag");
			} while (nextTag != null && nextTag.length() > 0);

			int instSize = instTmp.size();
			String[] instances = new String[instSize];
			for(int i =0; i< instSize; i++)
				instances[i] = (String) instTmp.get(i);

			// One request asks for the seven named counters on all collected instances at once.
			input1 = new NaElement("perf-object-get-instances");
			input1.addChildElem(new NaElement("objectname","cifs"));

			NaElement instElm0 = new NaElement("instances");
			NaElement counterElm = new NaElement("counters");
			
			int len = instances.length;
			int cLen = 	counterNames.length;	
			
			for(int i = 0; i < len; i++)
			{
				instElm0.addNewChild("instance",instances[i]);
			}
			
			for(int i = 0; i < cLen; i++)
			{
				counterElm.addNewChild("counter",counterNames[i]);
			}

			input1.addChildElem(instElm0);
			input1.addChildElem(counterElm);
			String timestamp = "";
			List instList1 = null;
            String instName , instValue,uuid ;
            List counters;
			NaElement perfOutput = execONTAPI(server,input1);
            if(perfOutput==null) {
                printOut("DEBUG","Output for cifsPerf is null");
                closeConnection(server);
                return;
            }
			// The single response timestamp is shared by all instances and becomes element 0 of
			// each list.
			timestamp = perfOutput.getChildContent("timestamp");
			NaElement instResp = perfOutput.getChildByName("instances");
			instList1 = instResp.getChildren();
			for (NaElement aList1 : (List<NaElement>) instList1) {
				instance = aList1;
				instName = instance.getChildContent("name");
				uuid = instance.getChildContent("uuid");
				NaElement counterResp = instance.getChildByName("counters");
				counters =  counterResp.getChildren();
				// The key combines name and uuid as "name [uuid]"; the same key must come back on
				// the next call for a previous list to be found.
				instName = instName + " [" + uuid + "]";

				// ht is cleared for each instance, so a counter absent for this instance becomes
				// NADbl.
				ht.clear();
				for (NaElement counter : (List<NaElement>) counters) {
					instValue = counter.getChildContent("name");
					long value = counter.getChildLongValue("value", 0);
					// getChildLongValue falls back to the given default of 0 when the value cannot
					// be read.
					ht.put(instValue, new Double(value));
				}
				String counterToBeExcld = null;
				ArrayList tmpList2 = new ArrayList();
				// With no counter excluded, the list holds the timestamp followed by all seven
				// counters in counterNames order.
				tmpList2 = getPerfList(ht, counterNames, timestamp, counterToBeExcld);
				totalHt.put(instName, tmpList2);
			}
			if(totalHt == null)
			{
				closeConnection(server);
				return;
			}
			else if(prevPerfHT == null)
			{
				prevPerfHT = (Hashtable)totalHt.clone();
				closeConnection(server);
				return;
			}
			else
			{
				Enumeration enumCurVals = totalHt.keys();
				String nextKey = null;
				ArrayList currA = null;
				ArrayList prevA = null;
				ArrayList measures = null;
				while(enumCurVals.hasMoreElements()) {
					nextKey =(String)enumCurVals.nextElement();
					currA = (ArrayList)totalHt.get(nextKey);
					prevA = (ArrayList)prevPerfHT.get(nextKey);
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

				// A shallow clone is enough because each call builds new lists for totalHt.
				prevPerfHT = (Hashtable)totalHt.clone();
			}
        }
        catch (Exception e)
        {
            logToErrorFile("Error :","NetCluCifsPerfTest error occured in computeMeasure ",e.toString());
            printOut("Error","NetCluCifsPerfTest error occured in computeMeasure:"+e.toString());
            e.printStackTrace();
        }
        // Reached after normal completion and after a caught exception; the early returns above
        // close the connection themselves.
        closeConnection(server);
    }

    /**
     * Turns the difference list into six values in this order: ops per second, average latency,
     * read ops per second, write ops per second, read latency and write latency.
     */
    private ArrayList calcPerfMeas(String name, ArrayList currA, ArrayList prevA) {
        // Derived metrics -
        ArrayList derivs = new ArrayList();
        // diffA idx -
        // 0 timestamp, 1 cifs_ops, 2 cifs_latency, 3 read_ops, 4 write_ops, 5 cifs_read_latency,
        // 6 cifs_write_latency, 7 cifs_latency_base
        ArrayList diffA = getDiffList(currA,prevA);

        // Derived metrics -
        Double ops_per_sec = null;
        Double latency_ms = null;
        Double read_ops_per_sec = null;
        Double write_ops_per_sec= null;
        Double read_latency_ms= null;
        Double write_latency_ms = null;

        // Rates divide a counter delta by the timestamp delta; for example, 500 more ops over a
        // timestamp delta of 10 gives 50.
        ops_per_sec = divide(diffA.get(1),diffA.get(0));
        // Average latency is the cifs_latency delta over the cifs_latency_base delta, then divided
        // by 1,000,000.
        latency_ms = divide(divide(diffA.get(2),diffA.get(7)),new Double(1000000));
        read_ops_per_sec = divide(diffA.get(3),diffA.get(0));
        write_ops_per_sec = divide(diffA.get(4),diffA.get(0));
        // Read and write latencies use the read and write op deltas as their base instead of
        // cifs_latency_base, and then take the same 1,000,000 divisor.
        read_latency_ms = divide(diffA.get(5),diffA.get(3));
        write_latency_ms= divide(diffA.get(6),diffA.get(4));
        read_latency_ms = divide(read_latency_ms,new Double(1000000));
        write_latency_ms = divide(write_latency_ms,new Double(1000000));

        derivs.add(ops_per_sec);
        derivs.add(latency_ms);
        derivs.add(read_ops_per_sec);
        derivs.add(write_ops_per_sec);
        derivs.add(read_latency_ms);
        derivs.add(write_latency_ms);
        return derivs;
    }

    /**
     * Builds the per-instance list: the timestamp parsed as a Double at index 0, then each counter
     * in valueArgs order, skipping any name equal to counterToExcld regardless of case. Counters
     * missing from aHt become NADbl, so the positions stay aligned with the indices calcPerfMeas
     * expects.
     */
    private ArrayList getPerfList(Hashtable aHt, String[] valueArgs, String TimeStamp, String counterToExcld) {
		Hashtable instDetails = new Hashtable();
		int cLen = valueArgs.length;
		String counterName = null;
		Double counterValue = null;
		String timeStamp = "";
		ArrayList perfList = new ArrayList();
		// A null or non-numeric timestamp throws here; computeMeasures catches it, and that call
		// reports no measures.
		perfList.add(new Double(TimeStamp));
		for(int i = 0; i < cLen; i++)
		{
			counterName = valueArgs[i];
			if(counterToExcld != null && counterToExcld.equalsIgnoreCase(counterName))
			{
				continue;
			}
			else
			{
				counterValue = (Double) aHt.get(counterName);
				if(counterValue == null)
				{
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
        NetCluCifsPerfTest obj = new NetCluCifsPerfTest(args);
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
