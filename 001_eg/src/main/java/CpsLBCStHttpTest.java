/*
 * Probes up to four node tables to find which one the device answers, then reads nine per-row
 * statistic tables from the matching branch and reports ten measures for each row of the node
 * table. getMeasure turns a walk into a table keyed by row suffix, getMeasures returns a single
 * value, and getDoubleValue maps anything unparsable to -5. Which probe answered decides both the
 * branch read and whether row names come from the node table's values or are built as "HTTP-" plus
 * the key. A positive total from getMeasures makes rows report under their names; otherwise they
 * are reported unnamed.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

class CpsLBCStHttpTest extends EgSnmpGenericTest {
    /**
     * Reads the SNMP port, version and community from the test parameters and marks the test as
     * one reporting dynamic info names.
     */
    public CpsLBCStHttpTest(String[] args) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(10);
        this.isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {
        try {
            int flgOld = 1;
            int flgNew = 0;
            int flgAlt = 0;
            // Try the known node tables in turn until one returns data
            Hashtable hOidV8 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.40.10.20");
            if (hOidV8 == null || hOidV8.size() == 0) {
                // flgOld stays 1 only when this first probe answered.
                flgOld = 0;
                hOidV8 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.50.10.20");
                if (hOidV8 == null || hOidV8.size() == 0) {
                    hOidV8 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.120");
                    if (hOidV8 != null && hOidV8.size() != 0) {
                        flgNew = 1;
                    } else {
                        hOidV8 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.120");
                        // If none of the four probes returns rows, nothing is reported this poll.
                        if (hOidV8 == null || hOidV8.size() == 0) {
                            return;
                        }
                        flgAlt = 1;
                    }
                }
            }
            String oidV4Temp;
            Hashtable hV311;
            Hashtable hV312;
            Hashtable hV314;
            Hashtable hV315;
            Hashtable hV321;
            Hashtable hV322;
            Hashtable hV323;
            Hashtable hV324;
            Hashtable hV325;
            // Both flags are 0 when the 40.50 probe or the 130.10.120 probe answered; those read
            // the 130 tables and the 40.40 total, while the first and third probes read the 120
            // tables and the 40.30 total.
            if (flgOld == 0 && flgNew == 0) {
                oidV4Temp = getMeasures(".1.3.6.1.4.1.24427.20.20.20.10.10.40.40");
                hV311 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.120");
                hV312 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.130");
                hV314 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.140");
                hV315 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.160");
                hV321 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.170");
                hV322 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.320");
                hV323 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.330");
                hV324 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.340");
                hV325 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.350");
            } else {
                oidV4Temp = getMeasures(".1.3.6.1.4.1.24427.20.20.20.10.10.40.30");
                hV311 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.120");
                hV312 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.130");
                hV314 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.140");
                hV315 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.160");
                hV321 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.170");
                hV322 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.320");
                hV323 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.330");
                hV324 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.340");
                hV325 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.120.10.350");
            }
            String dynamicName = "";
            // Each key is a row suffix from the answered probe and is looked up by the same key in
            // every statistic table.
            for (String key : ((Set<String>)hOidV8.keySet() ) ) {
                // The first two probes hold row names as values; the other two name rows from the
                // key, so key "2" becomes "HTTP-2".
                if (flgNew == 0 && flgAlt == 0) {
                    dynamicName = (String) hOidV8.get(key);
                } else {
                    dynamicName = "HTTP-" + key;
                }
                String handledRequests = (String) hV311.get(key);
                String queuedRequests = (String) hV312.get(key);
                String avgQueuedTime = (String) hV314.get(key);
                String avgRscGetTime = (String) hV315.get(key);
                String rscGetRate = (String) hV321.get(key);
                String rspnTime = (String) hV322.get(key);
                String outstandingRequests = (String) hV323.get(key);
                String awaittingRequests = (String) hV324.get(key);
                String awaitingConnResr = (String) hV325.get(key);
                double dHandledReq = -5, dqueuedReq = -5, dPendingReq = -5, dblReqWatingForServer = -5, dblReqResrcGetRate = -5, dblServRepnseTime = -5;
                double dblAwatingConnResr = -5;
                // Missing or empty cells become "-5", so they parse to -5 without an exception
                // being printed.
                if (handledRequests == null || handledRequests.length() == 0) {
                    handledRequests = "-5";
                }
                if (queuedRequests == null || queuedRequests.length() == 0) {
                    queuedRequests = "-5";
                }
                if (avgQueuedTime == null || avgQueuedTime.length() == 0) {
                    avgQueuedTime = "-5";
                }
                if (avgRscGetTime == null || avgRscGetTime.length() == 0) {
                    avgRscGetTime = "-5";
                }
                if (rscGetRate == null || rscGetRate.length() == 0) {
                    rscGetRate = "-5";
                }
                if (rspnTime == null || rspnTime.length() == 0) {
                    rspnTime = "-5";
                }
                if (outstandingRequests == null || outstandingRequests.length() == 0) {
                    outstandingRequests = "-5";
                }
                if (awaittingRequests == null || awaittingRequests.length() == 0) {
                    awaittingRequests = "-5";
                }
                if (awaitingConnResr == null || awaitingConnResr.length() == 0) {
                    awaitingConnResr = "-5";
                }
                // These four are divided by 1024 only when positive, so -5 and zero pass through
                // unchanged; 2048 becomes 2.0.
                dblReqWatingForServer = getDoubleValue(avgRscGetTime);
                if (dblReqWatingForServer > 0) {
                    dblReqWatingForServer = dblReqWatingForServer / 1024;
                }
                dblReqResrcGetRate = getDoubleValue(rscGetRate);
                if (dblReqResrcGetRate > 0) {
                    dblReqResrcGetRate = dblReqResrcGetRate / 1024;
                }
                dblServRepnseTime = getDoubleValue(rspnTime);
                if (dblServRepnseTime > 0) {
                    dblServRepnseTime = dblServRepnseTime / 1024;
                }
                dblAwatingConnResr = getDoubleValue(awaitingConnResr);
                if (dblAwatingConnResr > 0) {
                    dblAwatingConnResr = dblAwatingConnResr / 1024;
                }
                dHandledReq = getDoubleValue(handledRequests);
                dqueuedReq = getDoubleValue(queuedRequests);
                if (dqueuedReq > 0) {
                    // Handled over queued as a percentage: 30 handled and 60 queued give 50.0;
                    // zero or -5 queued gives -5.
                    dPendingReq = (dHandledReq / dqueuedReq) * 100;
                } else {
                    dPendingReq = -5;
                }
                // getMeasures returns "" when the walk yields no row, which parses to -5, so every
                // row of this poll goes out unnamed.
                double totalVal = getDoubleValue(oidV4Temp);
                ArrayList measures = new ArrayList();
                // Ten measures in fixed order, matching setMeasureCount(10); the response time is
                // added both raw and divided by 1024.
                measures.add(new Double(dqueuedReq));
                measures.add(new Double(dHandledReq));
                measures.add(new Double(dPendingReq));
                // These three go through getDoubleValue, so a non-numeric string gives -5 and the
                // remaining rows are still reported.
                measures.add(new Double(getDoubleValue(avgQueuedTime)));
                measures.add(new Double(dblReqWatingForServer));
                measures.add(new Double(dblReqResrcGetRate));
                measures.add(new Double(getDoubleValue(rspnTime)));
                measures.add(new Double(getDoubleValue(outstandingRequests)));
                measures.add(new Double(dblServRepnseTime));
                measures.add(new Double(dblAwatingConnResr));
                // The total is read once per poll, so either all rows carry dynamicName or none
                // do.
                if (totalVal > 0) {
                    System.out.println("[CpsLBClhttpTest] infoName :" + dynamicName + "MeasureList :" + measures);
                    addNewMeasure(dynamicName, measures);
                } else {
                    System.out.println("[CpsLBClhttpTest]MeasureList :" + measures);
                    addNewMeasure(measures);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Walks oid and copies every row whose lhs does not start with "." into a new table keyed by
     * lhs; a failed walk or error leaves it empty, never null.
     */
    public Hashtable getMeasure(String oid) {
        boolean result = runSnmpCmdForOid(oid);
        Hashtable hTemp = new Hashtable();
        String outData = "";
        String inData = "";
        try {
            if (result == true) {
                for (int i = 0; i < lhs.length; i++) {
                    if (!lhs[i].startsWith(".")) {
                        hTemp.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception exp) {
            logToErrorFile("Error :", "CpsLBClhttpTest error occured in getMeasures", exp.toString());
            exp.printStackTrace();
        }
        return hTemp;
    }

    /**
     * Returns the value of the last row whose lhs does not start with ".", or "" when the walk
     * fails or has no such row.
     */
    public String getMeasures(String oid) {
        boolean result = runSnmpCmdForOid(oid);
        String oidTemp = "";
        String datavalue = "";
        try {
            if (result == true) {
                for (int i = 0; i < lhs.length; i++) {
                    if (!lhs[i].startsWith(".")) {
                        oidTemp = lhs[i];
                        datavalue = rhs[i];
                    }
                }
            }
        } catch (Exception exp) {
            logToErrorFile("Error :", "CpsLBClhttpTest error occured in getMeasures ex", exp.toString());
            exp.printStackTrace();
        }
        return datavalue;
    }

    /**
     * Parses val as a double, returning -5 when it is null or not a number and printing the
     * exception.
     */
    private double getDoubleValue(String val) {
        double retVal = -5;
        try {
            retVal = Double.parseDouble(val);
        } catch (Exception e) {
            System.out.println("Exception in getDoubleValueMethod:" + e);
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Runs one poll against a fixed sample argument set.
     */
    public static void main(String args[]) {
        String[] sib = {"-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161",
                "-snmpversion", "v1", "-snmpCommunity", "public"};
        CpsLBCStHttpTest test = new CpsLBCStHttpTest(sib);
        test.computeMeasures(new Hashtable());
    }
} // LBC Stat HTTP Test
