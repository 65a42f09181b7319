/*
 * Polls fifteen per-row SNMP columns for server ports and reports fourteen values per row,
 * labelled name#protocol:port. Six columns are counters: getDiff turns each into a per-second rate
 * by comparing this poll's map with the one kept from the previous poll in the prev* fields, which
 * computeMeasures replaces with the current maps once all rows are added. The other columns are
 * joined on row index and reported as read, with -5 used for anything missing or not derivable, so
 * every rate is -5 on an instance's first poll.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10ServerPortTest extends EgSnmpGenericTest {
    /**
     * Raw counter maps from the previous poll, keyed by row index; they start empty, so the first
     * poll's diffs all come out as -5.
     */
    private Hashtable prevBytesIn = new Hashtable();
    private Hashtable prevBytesOut = new Hashtable();
    private Hashtable prevPktsIn = new Hashtable();
    private Hashtable prevPktsOut = new Hashtable();
    private Hashtable prevTotConns = new Hashtable();
    private Hashtable prevTotReq = new Hashtable();

    /**
     * 1024 x 1024; getDiff divides byte-count differences by it before dividing by the elapsed
     * time.
     */
    private static final double BYTE_TO_MB = (double) (1024 * 1024);

    public A10ServerPortTest(String[] inputs) {
        super(inputs);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Fourteen values per row, matching both the status-only branch and the full branch below.
        setMeasureCount(14);
        isDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable hash) {
        try {

            Hashtable proto = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.2");
            Hashtable port = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.3");

            Hashtable serverName = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.4");
            Hashtable bytesIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.6");
            Hashtable bytesOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.8");
            Hashtable pktsIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.5");
            Hashtable pktsOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.7");
            Hashtable currConns = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.10");
            Hashtable totConns = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.9");
            Hashtable currReq = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.11");
            Hashtable l7Req = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.16");
            Hashtable fastReq = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.14");
            Hashtable totReq = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.13");
            Hashtable currReqQueued = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.15");
            Hashtable status = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.4.1.1.12");

            String name;
            String psProto;
            String psPort;
            String stat;
            String totalConns;
            String curConns;
            String curReq;
            String fastRett;
            String l7Ret;
            String currReqQ;

            String label;

            Hashtable bytesInDiff;
            Hashtable bytesOutDiff;
            Hashtable pktsInDiff;
            Hashtable pktsOutDiff;
            Hashtable totConnsDiff;
            Hashtable totReqDiff;


            // An empty name map is only logged, on every poll; the loop below then adds nothing,
            // but the diffs are still computed and the prev* maps still replaced.
            if (serverName == null || serverName.size() == 0) {
                logToErrorFile("Error :", "A10ServerPortTest error occured in Compute Measures for ", targetHost);
            }

            // Rates for all rows are computed up front from this poll's and the last poll's
            // counter maps; only the two byte counters are scaled by BYTE_TO_MB.
            bytesInDiff = getDiff(bytesIn, prevBytesIn, true);
            bytesOutDiff = getDiff(bytesOut, prevBytesOut, true);
            pktsInDiff = getDiff(pktsIn, prevPktsIn, false);
            pktsOutDiff = getDiff(pktsOut, prevPktsOut, false);
            totConnsDiff = getDiff(totConns, prevTotConns, false);
            totReqDiff = getDiff(totReq, prevTotReq, false);


            // Rows are taken from the name map, so a row index absent there is never reported even
            // if other columns have it.
            for (Enumeration keys = serverName.keys(); keys.hasMoreElements(); ) {
                String index = (String) keys.nextElement();

                if (index == null) {
                    continue;
                }

                name = (String) serverName.get(index);
                psProto = (String) proto.get(index);
                psPort = (String) port.get(index);
                stat = (String) status.get(index);

                // A row with no status or protocol entry is skipped entirely and gets no measures
                // this poll.
                if (stat == null || psProto == null) {
                    continue;
                }

                double percentConns = -5;

                if (psProto != null) {
                    // Protocol "2" becomes "TCP" and "3" becomes "UDP"; other values are kept as
                    // read, so name web1, protocol 2 and port 80 give the label "web1#TCP:80".
                    if (psProto.equalsIgnoreCase("2")) {

                        psProto = "TCP";
                    } else if (psProto.equalsIgnoreCase("3")) {
                        psProto = "UDP";
                    }
                }

                label = name + "#" + psProto + ":" + psPort;

                Double value;

                ArrayList measures = new ArrayList();


                // status 0 or 2: only the status is reported, all other measures are unavailable
                if (stat.equalsIgnoreCase("0") || stat.equalsIgnoreCase("2")) {
                    // Status first, then thirteen -5 values, keeping the same fourteen positions
                    // as the full branch.
                    value = new Double(stat);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    value = new Double(-5);
                    measures.add(value);
                    addNewMeasure(label, measures);
                } else {

                    totalConns = (String) totConns.get(index);
                    curConns = (String) currConns.get(index);
                    curReq = (String) currReq.get(index);
                    l7Ret = (String) l7Req.get(index);
                    fastRett = (String) fastReq.get(index);
                    currReqQ = (String) currReqQueued.get(index);

                    // Each blank or missing raw column falls back to "-5" so the new Double calls
                    // below never see null; non-numeric text still throws there.
                    if (totalConns == null || totalConns.trim().length() == 0) {
                        totalConns = "-5";
                    }

                    if (curConns == null || curConns.trim().length() == 0) {
                        curConns = "-5";
                    }

                    if (curReq == null || curReq.trim().length() == 0) {
                        curReq = "-5";
                    }

                    if (l7Ret == null || l7Ret.trim().length() == 0) {
                        l7Ret = "-5";
                    }

                    if (fastRett == null || fastRett.trim().length() == 0) {
                        fastRett = "-5";
                    }

                    if (currReqQ == null || currReqQ.trim().length() == 0) {
                        currReqQ = "-5";
                    }

                    // Current connections go through getDoubleValue, so bad text becomes -5
                    // without throwing; tc is the per-second rate of total connections from
                    // getDiff, not the raw total.
                    double cc = getDoubleValue(curConns);
                    double tc = getValue(totConnsDiff, index);

                    // The percent is current connections over that rate, only when both are
                    // positive, and capped at 100; e.g. cc 50 and tc 200 give 25, while cc 300 and
                    // tc 200 give 150, cut to 100.
                    if (tc > 0 && cc > 0) {
                        percentConns = (cc / tc) * 100;
                    }


                    if (percentConns > 100) {
                        percentConns = 100;
                    }


                    // Measure order: status, bytes-out rate, bytes-in rate, packets-out rate,
                    // packets-in rate, current connections, raw total connections,
                    // total-connection rate, percent, current requests, the l7Req and fastReq
                    // columns, total-request rate, queued requests.
                    value = new Double(stat);
                    measures.add(value);

                    value = getValue(bytesOutDiff, index);
                    measures.add(value);

                    value = getValue(bytesInDiff, index);
                    measures.add(value);

                    value = getValue(pktsOutDiff, index);
                    measures.add(value);

                    value = getValue(pktsInDiff, index);
                    measures.add(value);

                    value = new Double(cc);
                    measures.add(value);

                    // Unlike current connections, the raw total is parsed with new Double, so
                    // non-numeric text throws and the outer catch skips the remaining rows and the
                    // prev* update.
                    value = new Double(totalConns);
                    measures.add(value);

                    value = getValue(totConnsDiff, index);
                    measures.add(value);

                    value = new Double(percentConns);
                    measures.add(value);

                    value = new Double(curReq);
                    measures.add(value);

                    value = new Double(l7Ret);
                    measures.add(value);

                    value = new Double(fastRett);
                    measures.add(value);

                    value = getValue(totReqDiff, index);
                    measures.add(value);

                    value = new Double(currReqQ);
                    measures.add(value);

                    System.out.println("[A10ServerPortTest]serverName===>" + label + "  measure===>" + measures);

                    addNewMeasure(label, measures);
                }
            }

            // Replacing the previous maps only after the loop keeps every getDiff call in this
            // poll against the same earlier snapshot; an exception before this point leaves the
            // older maps in place for the next poll.
            prevBytesIn = bytesIn;
            prevBytesOut = bytesOut;
            prevPktsIn = pktsIn;
            prevPktsOut = pktsOut;
            prevTotConns = totConns;
            prevTotReq = totReq;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Per-second rate of change since the previous poll; byte counters are converted to MB.
    private Hashtable getDiff(Hashtable currentValue, Hashtable prevValue, boolean bytesList) {
        Hashtable ht = new Hashtable();

        // A null map on either side gives an empty result, so getValue later returns -5 for every
        // row.
        if (currentValue == null || prevValue == null) {
            return ht;
        }

        for (Enumeration keys = currentValue.keys(); keys.hasMoreElements(); ) {
            String ky = (String) keys.nextElement();
            String temp = (String) currentValue.get(ky);
            String tempOld = (String) prevValue.get(ky);

            // A row with no previous value, as for a new row or on the first poll, maps to -5.
            if (tempOld == null) {
                Double val = new Double(-5);
                ht.put(ky, val);
                continue;
            }

            if (temp == null) {
                continue;
            }


            try {

                double tot = -5;

                double dTemp = getDoubleValue(temp);
                double dTempOld = getDoubleValue(tempOld);

                // Both readings must be non-negative (getDoubleValue gives -5 on bad text), and a
                // negative difference or a non-positive timeSinceLastTest also gives -5; e.g. byte
                // readings 10485760 then 31457280 differ by 20971520, which is 20 after dividing
                // by BYTE_TO_MB, and 2 per second when timeSinceLastTest is 10.
                if (dTemp >= 0 && dTempOld >= 0) {
                    double val = dTemp - dTempOld;

                    if (bytesList) {
                        val = val / BYTE_TO_MB;
                    }

                    if (timeSinceLastTest > 0 && val >= 0) {
                        tot = val / timeSinceLastTest;
                    } else {
                        tot = -5;
                    }
                }

                Double d = new Double(tot);
                ht.put(ky, d);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ht;
    }

    public Hashtable getMeasure(String parameter) {
        boolean success = runSnmpCmdForOid(parameter);
        Hashtable ht = new Hashtable();
        String key = "";
        String value = "";

        try {
            if (success) {
                for (int i = 0; i < lhs.length; i++) {
                    // Dot-prefixed left-hand sides are dropped and the rest map lhs to rhs; a
                    // failed command returns an empty map, never null, which computeMeasures
                    // relies on when it calls get on each column.
                    if (!lhs[i].startsWith(".")) {
                        ht.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "A10ServerPortTest error occured in getMeasures", e.toString());
            e.printStackTrace();
        }
        return ht;

    }

    /**
     * Parses text to a double, returning -5 on null or non-numeric input instead of throwing.
     */
    private double getDoubleValue(String dblAsString) {
        double dblValue = -5;

        try {
            dblValue = Double.parseDouble(dblAsString);
        } catch (Exception e) {
            System.out.println("Exception in getDoubleValueMethod:" + e);
            e.printStackTrace();
        }

        return dblValue;
    }

    /**
     * Looks up a rate from a getDiff map, returning -5 when the map is null, the row has no entry,
     * or the entry is not a Double.
     */
    private Double getValue(Hashtable ht, String key) {
        Double value = new Double(-5);

        if (ht == null) {
            return value;
        }

        try {
            Double found = (Double) ht.get(key);

            if (found != null) {
                return found;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
