/*
 * Polls an eleven-column SNMP table with one getMeasure call per column OID and turns each row
 * into eight measures, keyed by the row's value in the second column. computeMeasures first
 * gathers all current row values into curhash. It then compares each row with its entry in
 * prevhash, kept from the previous call. Four counters become rates by dividing their delta by
 * timeSinceLastTest, and four are reported as plain deltas. The value -5.0 stands in wherever a
 * number cannot be produced. Because prevhash starts empty, the first poll reports -5.0 for every
 * measure of every row.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CbrLinkStatsTest extends EgSnmpGenericTest {

    /**
     * Current poll: id mapped to an ArrayList of eight Doubles in the order built in
     * computeMeasures; emptied at the start of each call.
     */
    public Hashtable curhash = new Hashtable();
    /**
     * Snapshot of curhash from the last poll that yielded rows; polls with no rows, or that throw
     * midway, leave it as it was.
     */
    public Hashtable prevhash = new Hashtable();

    /**
     * Multiplier applied to the four scaled counters before any delta is taken.
     */
    double octetsToKb = 1.0;

    /**
     * Copies the SNMP port, version and community from the test parameters into inherited fields.
     * The measure count of eight matches the eight values every row adds in computeMeasures, so
     * the two must be changed together.
     */
    public CbrLinkStatsTest(String params[]) {
        super(params);

        setMeasureCount(8);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    /**
     * Each call runs the eleven queries, builds curhash, then reports one eight-value list per id
     * through addNewMeasure. Any exception is printed and ends the call with prevhash unchanged.
     * One example is a row with no second-column entry, since Hashtable rejects a null key.
     */
    public void computeMeasures(Hashtable hashtable) {
        try {
            String id, inC = "", outC = "", noCellDiscC = "", bufOfLowCLPC = "", bufOfHighCLPC = "", fwdCellC = "", rcvOk = "", rcvNok = "";
            double in = 0.0, out = 0.0, bufOfLowCLP = 0.0, bufOfHighCLP = 0.0;

            // the rows are walked by the keys of the first column
            Hashtable hIndex = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.1");
            // The second column gives the id a row is stored and reported under. Two rows with the
            // same id collapse into one, and the row enumerated last wins.
            Hashtable mindex = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.2");
            Hashtable hInC = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.3");
            Hashtable hOutC = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.4");
            Hashtable hNoCellDiscC = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.5");
            Hashtable hFwdCellC = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.6");
            Hashtable hBufOfLowCLPC = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.7");
            Hashtable hBufOfHigCLPC = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.8");
            Hashtable hRcvOk = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.9");
            Hashtable hRcvNok = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.6.1.10");

            // Clearing drops ids that no longer appear on the device. prevhash is a separate table
            // by now, so it keeps the last poll's rows.
            curhash.clear();
            Enumeration e = hIndex.keys();
            while (e.hasMoreElements()) {
                String snmpPortIndex = (String) e.nextElement();
                // Every column is looked up with the row key taken from the first column. A column
                // lacking that key gives null here, which getValue later turns into -5.0.
                id = (String) mindex.get(snmpPortIndex);
                inC = (String) hInC.get(snmpPortIndex);
                outC = (String) hOutC.get(snmpPortIndex);
                noCellDiscC = (String) hNoCellDiscC.get(snmpPortIndex);
                bufOfLowCLPC = (String) hBufOfLowCLPC.get(snmpPortIndex);
                bufOfHighCLPC = (String) hBufOfHigCLPC.get(snmpPortIndex);
                fwdCellC = (String) hFwdCellC.get(snmpPortIndex);
                rcvOk = (String) hRcvOk.get(snmpPortIndex);
                rcvNok = (String) hRcvNok.get(snmpPortIndex);

                in = getValue(inC);
                out = getValue(outC);
                bufOfLowCLP = getValue(bufOfLowCLPC);
                bufOfHighCLP = getValue(bufOfHighCLPC);

                //conversion to kbyte.
                in = in * octetsToKb;
                out = out * octetsToKb;
                bufOfLowCLP = bufOfLowCLP * octetsToKb;
                bufOfHighCLP = bufOfHighCLP * octetsToKb;

                // The delta step reads this list strictly by index 0 to 7. Reordering these adds
                // changes which value is turned into a rate and which into a plain delta.
                ArrayList a = new ArrayList();
                a.add(new Double(in)); 			//SupportIn
                a.add(new Double(out)); 		//SupportOut
                // These four columns go through getValue, so a missing or unparsable value gives
                // -5.0 and the remaining rows are still read.
                a.add(new Double(getValue(noCellDiscC))); //NoCellDiscC
                a.add(new Double(getValue(fwdCellC))); 	//fwdCellC
                a.add(new Double(bufOfLowCLP)); //bufOfLowCLPC
                a.add(new Double(bufOfHighCLP)); 	//bufOfHighCLPC
                a.add(new Double(getValue(rcvOk))); //rcvOK
                a.add(new Double(getValue(rcvNok))); //rcvNok
                curhash.put(id, a);
            }
            // When every query fails or returns no rows, curhash stays empty. Nothing is then
            // reported, and prevhash keeps the older poll.
            if ((curhash != null) && (curhash.size() > 0)) {
                Enumeration e1 = curhash.keys();
                while (e1.hasMoreElements()) {
                    String ss = (String) e1.nextElement();
                    // With prevhash empty, every id takes the else branch and gets eight -5.0
                    // values. Once prevhash holds data, an id new this poll hits the continue
                    // below and reports nothing until the next poll.
                    if ((prevhash != null) && (prevhash.size() > 0)) {
                        ArrayList prevDlist = (ArrayList) prevhash.get(ss);
                        ArrayList curDlist = (ArrayList) curhash.get(ss);
                        if (prevDlist == null) {
                            continue;
                        }
                        double curd1 = ((Double) curDlist.get(0)).doubleValue();
                        double curd2 = ((Double) curDlist.get(1)).doubleValue();
                        double curd3 = ((Double) curDlist.get(2)).doubleValue();
                        double curd4 = ((Double) curDlist.get(3)).doubleValue();
                        double curd5 = ((Double) curDlist.get(4)).doubleValue();
                        double curd6 = ((Double) curDlist.get(5)).doubleValue();
                        double curd7 = ((Double) curDlist.get(6)).doubleValue();
                        double curd8 = ((Double) curDlist.get(7)).doubleValue();
                        double prevd1 = ((Double) prevDlist.get(0)).doubleValue();
                        double prevd2 = ((Double) prevDlist.get(1)).doubleValue();
                        double prevd3 = ((Double) prevDlist.get(2)).doubleValue();
                        double prevd4 = ((Double) prevDlist.get(3)).doubleValue();
                        double prevd5 = ((Double) prevDlist.get(4)).doubleValue();
                        double prevd6 = ((Double) prevDlist.get(5)).doubleValue();
                        double prevd7 = ((Double) prevDlist.get(6)).doubleValue();
                        double prevd8 = ((Double) prevDlist.get(7)).doubleValue();
                        // Each delta is current minus previous, so a counter that went down gives
                        // a negative delta. For example, previous 900 and current 100 give -800,
                        // which the checks below report as -5.0.
                        double d1 = curd1 - prevd1;
                        double d2 = curd2 - prevd2;
                        double d3 = curd3 - prevd3;
                        double d4 = curd4 - prevd4;
                        double d5 = curd5 - prevd5;
                        double d6 = curd6 - prevd6;
                        double d7 = curd7 - prevd7;
                        double d8 = curd8 - prevd8;

                        // Indexes 2, 3, 6 and 7 (no-cell discards, forwarded cells, receive ok and
                        // not ok) stay raw per-poll deltas and are not divided by time.
                        if (d3 < 0) {
                            d3 = -5.0;
                        }
                        if (d4 < 0) {
                            d4 = -5.0;
                        }
                        if (d7 < 0) {
                            d7 = -5.0;
                        }
                        if (d8 < 0) {
                            d8 = -5.0;
                        }

                        // Indexes 0, 1, 4 and 5 become rates. For example, in rising from 1000 to
                        // 4000 with timeSinceLastTest at 30 gives d1 = 3000 and val1 = 100. A zero
                        // timeSinceLastTest makes this double division give Infinity, or NaN when
                        // the delta is also 0.
                        double val1 = -5.0;
                        if (d1 < 0) {
                            val1 = -5.0;//SupportIn
                        } else {
                            val1 = d1 / timeSinceLastTest;
                        }
                        double val2 = -5.0;
                        if (d2 < 0) {
                            val2 = -5.0;//supportOut
                        } else {
                            val2 = d2 / timeSinceLastTest;
                        }
                        double val3 = -5.0;
                        if (d5 < 0) {
                            val3 = -5.0;//bufPlow
                        } else {
                            val3 = d5 / timeSinceLastTest;
                        }
                        double val4 = -5.0;
                        if (d6 < 0) {
                            val4 = -5.0;//bufPHigh
                        } else {
                            val4 = d6 / timeSinceLastTest;
                        }
                        // Output order keeps the list positions: rate, rate, delta, delta, rate,
                        // rate, delta, delta.
                        ArrayList dlist = new ArrayList();
                        dlist.add(new Double(val1));
                        dlist.add(new Double(val2));
                        dlist.add(new Double(d3));//NoCell
                        dlist.add(new Double(d4));//FwdCellC
                        dlist.add(new Double(val3));
                        dlist.add(new Double(val4));
                        dlist.add(new Double(d7));//rcvOk
                        dlist.add(new Double(d8));//rcvNok
                        System.out.println("[ctxLscStatesTest]info====>" + ss + " " +
                                " MeasureList===>" + dlist);
                        addNewMeasure(ss, dlist);
                    } else {
                        ArrayList dlist = new ArrayList();
                        dlist.add(new Double(-5.0));//SupportIn
                        dlist.add(new Double(-5.0));//SupportOut
                        dlist.add(new Double(-5.0));//NoCell
                        dlist.add(new Double(-5.0));//FwdCellC
                        dlist.add(new Double(-5.0));//bufPlow
                        dlist.add(new Double(-5.0));//bufPHigh
                        dlist.add(new Double(-5.0));//rcvOk
                        dlist.add(new Double(-5.0));//rcvNok
                        System.out.println("[ctxLscStatesTest] info==>" + ss + " " +
                                "valueList====>" + dlist);
                        addNewMeasure(ss, dlist);
                    }
                }
                // Hashtable.clone builds a new table holding the same lists. Without it, prevhash
                // would be the very table the next call clears before comparing.
                prevhash = (Hashtable) curhash.clone();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs one SNMP query for a column OID and pairs the inherited lhs and rhs arrays by index
     * into a key-to-value table. Keys starting with "." are skipped. A failed query yields an
     * empty table, so computeMeasures sees null for that column in every row.
     */
    public Hashtable getMeasure(String xSNMPString) {
        boolean result;
        Hashtable htObjTable = new Hashtable();
        String key = "";
        String value = "";
        result = runSnmpCmdForOid(xSNMPString);
        if (result) {
            for (int i = 0; i < lhs.length; i++) {
                key = "";
                value = "";
                key = lhs[i];
                value = rhs[i];
                if (!key.startsWith(".")) {
                    htObjTable.put(key, value);
                }
            }
        }
        return htObjTable;
    }

    /**
     * Parses a counter string, for example "12345" gives 12345.0. A null string or one parseDouble
     * rejects gives -5.0.
     */
    private double getValue(String val) {
        if (val == null) {
            return -5.0;
        }
        double result = -5.0;
        try {
            result = Double.parseDouble(val);
        } catch (Exception e) {
            result = -5.0;
        }
        return result;
    }
}// end of CbrLinkStatsTest
