/*
 * Polls per-row packet counters over SNMP. For every row found by a periodic name walk, it reports
 * how much each counter grew since the previous poll, plus two Tx-to-Rx percentages. discIds maps
 * each row key to its name. computeMeasures walks six counter columns, turns each raw reading into
 * a delta against the prev* tables, then joins the current tables by key into an eight-value row
 * per name. State carries over between calls, so a delta needs two polls, and any change in names
 * drops every baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VpnFilterTest extends EgSnmpGenericTest {

        private static String id = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.1";
        private static String inPktsFiltered = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.3";
        private static String outPktsFiltered = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.4";
        private static String inPktsRx = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.5";
        private static String outPktsRx = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.6";
        private static String inPktsTx = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.7";
        private static String outPktsTx = ".1.3.6.1.4.1.3076.2.1.2.9.2.1.7";

        /**
         * Matches the eight values that computeMeasures adds to each row.
         */
        private static int numMeasures = 8;
        /**
         * Starts at -1, so the first call's increment reaches 0 and runs discovery at once.
         */
        private int rediscCount = -1;
        /**
         * Discovery runs when the counter is 0. Values 1 to 3 skip it, so the id column is walked
         * on every fourth call.
         */
        private static int maxRediscPeriod = 4;

        /**
         * Names from the last successful id walk, compared with the next walk to detect names that
         * were added or removed.
         */
        ArrayList idNames = new ArrayList();

        /**
         * Maps each row key (lhs) of the id walk to its name. Rows are reported only for keys held
         * here.
         */
        private Hashtable idMap = new Hashtable();
        /**
         * Last valid raw counter per row key, one table per column. These persist across calls and
         * are cleared only by initPrev.
         */
        private Hashtable prevInFiltered = new Hashtable();
        private Hashtable prevOutFiltered = new Hashtable();
        private Hashtable prevInRx = new Hashtable();
        private Hashtable prevOutRx = new Hashtable();
        private Hashtable prevInTx = new Hashtable();
        private Hashtable prevOutTx = new Hashtable();

        /**
         * Deltas for the current poll only. initAll rebuilds them empty on each call, so a key
         * missing from this poll's walk reports -1.
         */
        private Hashtable inFiltered;
        private Hashtable outFiltered;
        private Hashtable outRx;
        private Hashtable inRx;
        private Hashtable outTx;
        private Hashtable inTx;


        /**
         * Row count from the last successful id walk. While it is 0, computeMeasures adds nothing.
         */
        private int numIds = 0;

        public VpnFilterTest(String argv[]) {
                super(argv);
                setMeasureCount(numMeasures);
        }

        /**
         * Runs one poll from the command line against a fixed host, community and SNMP port 161.
         */
        public static void main(String argv[]) {
                String test[] = new String[8];
                test[0] = "-host";
                test[1] = "203.0.113.17";
                test[2] = "-port";
                test[3] = "NULL";
                test[4] = "-snmpCommunity";
                test[5] = "SNMP_COMMUNITY";
                test[6] = "-snmpPort";
                test[7] = "161";

                VpnFilterTest temp = new VpnFilterTest(test);
                Hashtable ht = new Hashtable();
                temp.computeMeasures (ht);
        }

    private void initAll () {
        inFiltered = new Hashtable();
        outFiltered = new Hashtable();
        outRx = new Hashtable();
        inRx = new Hashtable();
        outTx = new Hashtable();
        inTx = new Hashtable();
    }

    /**
     * With every baseline gone, the next poll reports -1 for each column of each row, because no
     * previous reading exists.
     */
    private void initPrev () {
        prevInFiltered = new Hashtable();
        prevOutFiltered = new Hashtable();
        prevInRx = new Hashtable();
        prevOutRx = new Hashtable();
        prevInTx = new Hashtable();
        prevOutTx = new Hashtable();
    }

    /**
     * Walks the id column only when rediscCount is 0. For example, calls 1, 5 and 9 run it, while
     * calls 2 to 4 return early.
     */
    private void discIds () {
        rediscCount++;

        if (rediscCount >= maxRediscPeriod) {
            rediscCount = 0;
        }

        if (rediscCount != 0) {
            return;
        }

        // idMap, idNames and numIds are replaced only by a walk that returns rows, so a failed
        // walk keeps the previous mapping.
        if (runSnmpCmdForOid (id) && lhs != null && lhs.length > 0) {
                idMap = new Hashtable();
                boolean change = false;
                ArrayList temp = new ArrayList();

                for (int i = 0; i < lhs.length; i++) {
                    idMap.put (lhs[i], rhs[i]);
                    temp.add (rhs[i]);
                }

                // Names count as unchanged only when both lists are the same size and each name of
                // one list is found in the other, in any order.
                if (temp.size() == idNames.size()) {
                    for (int i = 0; i < temp.size(); i++) {
                        String name = (String) temp.get(i);
                        if (idNames.contains (name)) {
                            continue;
                        } else {
                            change = true;
                            break;
                        }
                    }
                    if (change == false) {
                        for (int i = 0; i < idNames.size(); i++) {
                            String name = (String) idNames.get(i);
                            if (temp.contains(name)) {
                                continue;
                            } else {
                                change = true;
                                break;
                            }
                        }
                    }
                } else {
                    change = true;
                }

                // One changed name clears the baselines of every row, not just the changed one.
                if (change == true) {
                    initPrev (); // reset counters
                }

                idNames = temp;
                numIds = lhs.length;
        } else {
            // After a failed or empty walk, the counter returns to -1, so the next call retries
            // discovery instead of waiting four calls.
            rediscCount = -1;
        }
    }

    /**
     * Parses a raw counter, returning -1 for any text that is not a number.
     */
    private double getValue (String str) {
        double val = -1;
        try {
            val = Double.parseDouble (str);
        } catch (Exception e) {
        }
        return val;
    }

        public void computeMeasures(Hashtable ph) {
            // Runs before the walks so this poll's tables start empty.
            initAll ();
            discIds (); // periodically rediscover ids based on name. We assume that if the names go away or
                        // get added to, the whole data is completely reset. so we do not try id by id to compute error,
                        // but rather output error for all ids

            if (numIds == 0) {
                // No id walk has succeeded yet, so there are no row names to report under.
                return;
            }

            // The six blocks below share one rule, described here for the inbound filtered column.
            if (runSnmpCmdForOid (inPktsFiltered)) {
                if (lhs != null && lhs.length > 0) {
                    for (int i = 0; i < lhs.length; i++) {
                        double val = getValue (rhs[i]);
                        double prevVal = -1;
                        if (prevInFiltered.containsKey (lhs[i])) {
                            prevVal = ((Double) prevInFiltered.get(lhs[i])).doubleValue();
                        }
                        double rateCnt = -1;

                        // A delta is kept only when both readings are valid and the counter did
                        // not go down. For example, prev 100 and now 150 give 50, while now 90
                        // gives -1.
                        if (val >= 0 && prevVal >= 0) {
                            double tmpCnt = val - prevVal;
                            if (tmpCnt >= 0) {
                                rateCnt = tmpCnt;
                            }
                        }

                        // The baseline moves to any valid reading, even one that dropped, so the
                        // next poll counts from it. An unparseable reading keeps the older
                        // baseline.
                        if (val >= 0) {
                            prevInFiltered.put (lhs[i], new Double (val));
                        }

                        // Stored even when it is -1. A key absent from this walk gets no entry,
                        // and the row later reports -1 for it too.
                        inFiltered.put (lhs[i], new Double (rateCnt));
                    }
                }
            }

            if (runSnmpCmdForOid (outPktsFiltered)) {
                if (lhs != null && lhs.length > 0) {
                    for (int i = 0; i < lhs.length; i++) {
                        double val = getValue (rhs[i]);
                        double prevVal = -1;
                        if (prevOutFiltered.containsKey (lhs[i])) {
                            prevVal = ((Double) prevOutFiltered.get(lhs[i])).doubleValue();
                        }
                        double rateCnt = -1;

                        if (val >= 0 && prevVal >= 0) {
                            double tmpCnt = val - prevVal;
                            if (tmpCnt >= 0) {
                                rateCnt = tmpCnt;
                            }
                        }

                        if (val >= 0) {
                            prevOutFiltered.put (lhs[i], new Double (val));
                        }

                        outFiltered.put (lhs[i], new Double (rateCnt));
                    }
                }
            }

            if (runSnmpCmdForOid (inPktsRx)) {
                if (lhs != null && lhs.length > 0) {
                    for (int i = 0; i < lhs.length; i++) {
                        double val = getValue (rhs[i]);
                        double prevVal = -1;
                        if (prevInRx.containsKey (lhs[i])) {
                            prevVal = ((Double) prevInRx.get(lhs[i])).doubleValue();
                        }
                        double rateCnt = -1;

                        if (val >= 0 && prevVal >= 0) {
                            double tmpCnt = val - prevVal;
                            if (tmpCnt >= 0) {
                                rateCnt = tmpCnt;
                            }
                        }

                        if (val >= 0) {
                            prevInRx.put (lhs[i], new Double (val));
                        }

                        inRx.put (lhs[i], new Double (rateCnt));
                    }
                }
            }


            if (runSnmpCmdForOid (outPktsRx)) {
                if (lhs != null && lhs.length > 0) {
                    for (int i = 0; i < lhs.length; i++) {
                        double val = getValue (rhs[i]);
                        double prevVal = -1;
                        if (prevOutRx.containsKey (lhs[i])) {
                            prevVal = ((Double) prevOutRx.get(lhs[i])).doubleValue();
                        }
                        double rateCnt = -1;

                        if (val >= 0 && prevVal >= 0) {
                            double tmpCnt = val - prevVal;
                            if (tmpCnt >= 0) {
                                rateCnt = tmpCnt;
                            }
                        }

                        if (val >= 0) {
                            prevOutRx.put (lhs[i], new Double (val));
                        }

                        outRx.put (lhs[i], new Double (rateCnt));
                    }
                }
            }

            if (runSnmpCmdForOid (inPktsTx)) {
                if (lhs != null && lhs.length > 0) {
                    for (int i = 0; i < lhs.length; i++) {
                        double val = getValue (rhs[i]);
                        double prevVal = -1;
                        if (prevInTx.containsKey (lhs[i])) {
                            prevVal = ((Double) prevInTx.get(lhs[i])).doubleValue();
                        }
                        double rateCnt = -1;

                        if (val >= 0 && prevVal >= 0) {
                            double tmpCnt = val - prevVal;
                            if (tmpCnt >= 0) {
                                rateCnt = tmpCnt;
                            }
                        }

                        if (val >= 0) {
                            prevInTx.put (lhs[i], new Double (val));
                        }

                        inTx.put (lhs[i], new Double (rateCnt));
                    }
                }
            }

            if (runSnmpCmdForOid (outPktsTx)) {
                if (lhs != null && lhs.length > 0) {
                    for (int i = 0; i < lhs.length; i++) {
                        double val = getValue (rhs[i]);
                        double prevVal = -1;
                        if (prevOutTx.containsKey (lhs[i])) {
                            prevVal = ((Double) prevOutTx.get(lhs[i])).doubleValue();
                        }
                        double rateCnt = -1;

                        if (val >= 0 && prevVal >= 0) {
                            double tmpCnt = val - prevVal;
                            if (tmpCnt >= 0) {
                                rateCnt = tmpCnt;
                            }
                        }

                        if (val >= 0) {
                            prevOutTx.put (lhs[i], new Double (val));
                        }

                        outTx.put (lhs[i], new Double (rateCnt));
                    }
                }
            }

            // Rows are driven by the keys from the last discovery. A counter is used only when its
            // walk's lhs equals a key from the id walk, and keys seen only in a counter walk are
            // never reported.
            Enumeration en = idMap.keys();
            while (en.hasMoreElements()) {
                String id = (String) en.nextElement();
                String idName = (String) idMap.get (id);
                double inFilteredDouble = -1;
                double outFilteredDouble = -1;
                double outRxDouble = -1;
                double inRxDouble = -1;
                double outTxDouble = -1;
                double inTxDouble = -1;

                // The null checks are extra guards, since initAll has already made every table
                // non-null.
                if (inFiltered != null && inFiltered.containsKey (id)) {
                    inFilteredDouble = ((Double) inFiltered.get (id)).doubleValue();
                }
                if (outFiltered != null && outFiltered.containsKey (id)) {
                    outFilteredDouble = ((Double) outFiltered.get (id)).doubleValue();
                }
                if (outRx != null && outRx.containsKey (id)) {
                    outRxDouble = ((Double) outRx.get (id)).doubleValue();
                }
                if (inRx != null && inRx.containsKey (id)) {
                    inRxDouble = ((Double) inRx.get (id)).doubleValue();
                }
                if (outTx != null && outTx.containsKey (id)) {
                    outTxDouble = ((Double) outTx.get (id)).doubleValue();
                }
                if (inTx != null && inTx.containsKey (id)) {
                    inTxDouble = ((Double) inTx.get (id)).doubleValue();
                }

                double inPerc = -1;
                double outPerc = -1;

                // Share of received packets also counted as transmitted. For example, inRx 200 and
                // inTx 150 give 75.
                if (inRxDouble > 0) {
                    inPerc = (inTxDouble * 100)/inRxDouble;
                } else {
                    // Zero received reports 100. An unknown inRx of -1 leaves the result at -1.
                    if (inRxDouble == 0) {
                        inPerc = 100;
                    }
                }

                // A negative result collapses to the -1 marker. For example, an unknown inTx of -1
                // over an inRx of 200 gives -0.5, which becomes -1.
                if (inPerc < 0) {
                    inPerc = -1;
                }

                // Same rule for the outbound pair, with 100 when outRx is 0.
                if (outRxDouble > 0) {
                    outPerc = (outTxDouble * 100)/outRxDouble;
                } else {
                    if (outRxDouble == 0) {
                        outPerc = 100;
                    }
                }

                if (outPerc < 0) {
                    outPerc = -1;
                }

                // Fixed order: filtered in and out, Rx in and out, Tx in and out, then the in and
                // out percentages.
                ArrayList list = new ArrayList();
                list.add (new Double (inFilteredDouble));
                list.add (new Double (outFilteredDouble));
                list.add (new Double (inRxDouble));
                list.add (new Double (outRxDouble));
                list.add (new Double (inTxDouble));
                list.add (new Double (outTxDouble));
                list.add (new Double (inPerc));
                list.add (new Double (outPerc));

                // Each row is printed to standard output as well as added under the row's name.
                System.out.println ("ID="+idName+" "+list);
                addNewMeasure (idName, list);

            }
        }

}
