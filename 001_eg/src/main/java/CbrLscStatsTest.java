/*
 * Reads an SNMP table of eleven columns, each fetched by its own getMeasure call, and reports
 * eight measures per row under the id found in the second column. computeMeasures stores the
 * present values in curhash and diffs them against prevhash, the copy saved by the previous call.
 * inCells, outCells, DOutUsp and the high buffer column are turned into rates over
 * timeSinceLastTest. The other four values are reported as deltas, with -5.0 replacing anything
 * negative or unavailable. Calls must keep running on the same instance, since the first one has
 * no prior values and yields -5.0 throughout.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CbrLscStatsTest extends EgSnmpGenericTest {

    /**
     * Latest poll, mapping id to eight Doubles; rebuilt from scratch on every call.
     */
    public Hashtable 	curhash = new Hashtable();
    /**
     * Values from the previous poll that produced rows. Only the clone at the end of
     * computeMeasures replaces it.
     */
    public Hashtable 	prevhash = new Hashtable();
    /**
     * Multiplier applied to the four scaled counters.
     */
    double octetsToKb = 1.0;

    /**
     * Loads the SNMP connection settings from the parameters. Eight measures per row is the length
     * of every list passed to addNewMeasure below.
     */
    public CbrLscStatsTest(String params[]) {
        super(params);

        setMeasureCount(8);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    /**
     * Queries all eleven columns in turn, fills curhash, then passes one list per id to
     * addNewMeasure. An exception anywhere is printed and stops the call before prevhash is
     * replaced. For example, Hashtable throws when a row's id is null.
     */
    public void computeMeasures(Hashtable hashtable) {
        try {
            String id, in, out, dstOutUsp, mbrUspIn, mbrUspOut, noCellDisc, bufPlow, bufPhig;
            double dIn = 0.0, dOut = 0.0, dDOutUsp = 0.0, dBufPhig = 0.0;

            // the rows are walked by the keys of the first column
            Hashtable hIndex       = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.1");
            // Ids come from the second column, so two rows sharing an id end up as a single
            // curhash entry.
            Hashtable hmindex      = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.2");
            // queried, but not part of the measures
            getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.3");
            Hashtable hIn          = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.4");
            Hashtable hOut         = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.5");
            Hashtable hNoCellDisc  = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.6");
            Hashtable hBufPlow     = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.7");
            Hashtable hDOutUsp     = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.8");
            Hashtable hBufPhig     = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.9");
            Hashtable hMbrUspIn  	   = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.10");
            Hashtable hMbrUspOut  	   = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.9.1.11");

            // Starts each poll empty so rows gone from the table are not reported again. The
            // earlier snapshot lives on in prevhash.
            curhash.clear();
            Enumeration e = hIndex.keys();
            while (e.hasMoreElements()) {
                String snmpPortIndex = (String) e.nextElement();
                // All columns share the first column's row keys. A missing cell becomes null and
                // then -5.0 once getValue reads it.
                id    	= (String) hmindex.get(snmpPortIndex);
                in    	= (String) hIn.get(snmpPortIndex);
                out   	= (String) hOut.get(snmpPortIndex);
                noCellDisc 	= (String) hNoCellDisc.get(snmpPortIndex);
                bufPlow    	= (String) hBufPlow.get(snmpPortIndex);
                dstOutUsp   	= (String) hDOutUsp.get(snmpPortIndex);
                bufPhig    	= (String) hBufPhig.get(snmpPortIndex);
                mbrUspIn    = (String) hMbrUspIn.get(snmpPortIndex);
                mbrUspOut    = (String) hMbrUspOut.get(snmpPortIndex);

                dIn       = getValue(in);
                dOut      = getValue(out);
                dDOutUsp  = getValue(dstOutUsp);
                dBufPhig  = getValue(bufPhig);

                //conversion to kbyte.
                dIn   *= octetsToKb;
                dOut  *= octetsToKb;
                dDOutUsp *= octetsToKb;
                dBufPhig *= octetsToKb;

                // Index order is the contract with the delta step: 0 in, 1 out, 2 no-cell
                // discards, 3 low buffer, 4 DOutUsp, 5 high buffer, 6 MbrUspIn, 7 MbrUspOut.
                ArrayList a = new ArrayList();
                a.add(new Double(dIn));  //inCells
                a.add(new Double(dOut));  //outCells
                // Read through getValue; a null or non-numeric value gives -5.0 and the rest of
                // the poll goes on.
                a.add(new Double(getValue(noCellDisc)));
                a.add(new Double(getValue(bufPlow)));
                a.add(new Double(dDOutUsp)); //DOutUsp
                a.add(new Double(dBufPhig));
                a.add(new Double(getValue(mbrUspIn)));// MbrUspIn
                a.add(new Double(getValue(mbrUspOut)));//MbrOut
                curhash.put(id, a);
            }
            // Only a poll that produced rows reports anything or replaces prevhash.
            if (curhash != null && curhash.size() > 0) {
                Enumeration e1 = curhash.keys();
                while (e1.hasMoreElements()) {
                    String ss = (String) e1.nextElement();
                    // The first poll finds prevhash empty and sends eight -5.0 values per id.
                    // After that, an id unseen last poll is skipped by the continue, so its first
                    // real measures appear one poll later.
                    if (prevhash != null && prevhash.size() > 0) {
                        ArrayList prevDlist = (ArrayList) prevhash.get(ss);
                        ArrayList curDlist = (ArrayList) curhash.get(ss);
                        if (prevDlist == null) {
                            continue;
                        }
                        double curd1 = ((Double) curDlist.get(0)).doubleValue();
                        double prevd1 = ((Double) prevDlist.get(0)).doubleValue();
                        double curd2 = ((Double) curDlist.get(1)).doubleValue();
                        double prevd2 = ((Double) prevDlist.get(1)).doubleValue();
                        double curd3 = ((Double) curDlist.get(2)).doubleValue();
                        double prevd3 = ((Double) prevDlist.get(2)).doubleValue();
                        double curd4 = ((Double) curDlist.get(3)).doubleValue();
                        double prevd4 = ((Double) prevDlist.get(3)).doubleValue();
                        double curd5 = ((Double) curDlist.get(4)).doubleValue();
                        double prevd5 = ((Double) prevDlist.get(4)).doubleValue();
                        double curd6 = ((Double) curDlist.get(5)).doubleValue();
                        double prevd6 = ((Double) prevDlist.get(5)).doubleValue();
                        double curd7 = ((Double) curDlist.get(6)).doubleValue();
                        double prevd7 = ((Double) prevDlist.get(6)).doubleValue();
                        double curd8 = ((Double) curDlist.get(7)).doubleValue();
                        double prevd8 = ((Double) prevDlist.get(7)).doubleValue();

                        // Deltas are current minus previous values. A fall, such as 500 to 200
                        // giving -300, is reported as -5.0.
                        double d1 = (curd1 - prevd1);
                        double d2 = (curd2 - prevd2);
                        double d3 = (curd3 - prevd3);
                        double d4 = (curd4 - prevd4);
                        double d5 = (curd5 - prevd5);
                        double d6 = (curd6 - prevd6);
                        double d7 = (curd7 - prevd7);
                        double d8 = (curd8 - prevd8);
                        // Indexes 2, 3, 6 and 7 are reported as raw counts gained since the
                        // previous poll.
                        if (d3 < 0) {
                            d3 = -5.0;//noCell
                        }
                        if (d4 < 0) {
                            d4 = -5.0;//bufplow
                        }
                        if (d7 < 0) {
                            d7 = -5.0;//MbrUspIn
                        }
                        if (d8 < 0) {
                            d8 = -5.0;//MbrOut
                        }

                        // Indexes 0, 1, 4 and 5 become rates. For example, outCells going from
                        // 2000 to 2600 with timeSinceLastTest at 60 gives 600 / 60 = 10. With
                        // timeSinceLastTest at 0 the result is Infinity or NaN.
                        double val1 = -5.0;
                        if (d1 < 0) {
                            val1 = -5.0;
                        } else {
                            val1 = d1 / timeSinceLastTest;
                        }

                        double val2 = -5.0;
                        if (d2 < 0) {
                            val2 = -5.0;
                        } else {
                            val2 = d2 / timeSinceLastTest;
                        }

                        double val3 = -5.0;
                        if (d5 < 0) {
                            val3 = -5.0;
                        } else {
                            val3 = d5 / timeSinceLastTest;
                        }

                        double val4 = -5.0;
                        if (d6 < 0) {
                            val4 = -5.0;
                        } else {
                            val4 = d6 / timeSinceLastTest;
                        }
                        // The list keeps the source order, so rates sit at 0, 1, 4 and 5 and
                        // deltas at 2, 3, 6 and 7.
                        ArrayList dlist = new ArrayList();
                        dlist.add(new Double(val1));//inCells
                        dlist.add(new Double(val2));//outCells
                        dlist.add(new Double(d3));//NoCell
                        dlist.add(new Double(d4));//bufplow
                        dlist.add(new Double(val3)); //DOutUsp
                        dlist.add(new Double(val4));
                        dlist.add(new Double(d7));//MbrUspIn
                        dlist.add(new Double(d8));//MbrOut
                        System.out.println("[ctxLscStatesTest]info====>" + ss + " " +
                                " MeasureList===>" + dlist);
                        addNewMeasure(ss, dlist);
                    } else {
                        ArrayList dlist = new ArrayList();
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        dlist.add(new Double(-5.0));
                        System.out.println("[ctxLscStatesTest] info==>" + ss + " " +
                                "valueList====>" + dlist);
                        addNewMeasure(ss, dlist);
                    }
                }
                // Cloning gives prevhash its own table, so the next curhash.clear() does not erase
                // the values it compares against.
                prevhash = (Hashtable) curhash.clone();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends one SNMP query for the OID and, when it succeeds, copies lhs[i] to rhs[i] pairs into a
     * table, leaving out keys that start with ".". On failure it returns an empty table, so every
     * row gets null for that column.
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
     * Turns a cell value into a double, so "640" gives 640.0. null, or text that parseDouble
     * cannot read, gives -5.0.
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
}// end of CbrLscStatsTest
