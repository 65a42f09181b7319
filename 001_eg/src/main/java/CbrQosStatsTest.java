/*
 * Polls a QoS statistics table over SNMP, one column per getMeasure call, and reports eight values
 * per row, keyed by the row's policy map name. Each computeMeasures call fills curhash with this
 * call's raw readings. It then compares them with prevhash, the copy saved by an earlier call, and
 * passes either differences or -5 placeholders to addNewMeasure. Four of the differences are
 * divided by timeSinceLastTest and four are left as plain differences. Each result depends on the
 * prevhash left by an earlier call, so calls must run in sequence on one instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The SNMP settings, the lhs and rhs result arrays, timeSinceLastTest and addNewMeasure are not
 * declared here and come from EgSnmpGenericTest.
 */
class CbrQosStatsTest extends EgSnmpGenericTest {

    public CbrQosStatsTest(String param[]) {
        super(param);
        // Eight matches the length of every list passed to addNewMeasure below, one entry per
        // measure per row.
        setMeasureCount(8);
        // These three values come from the named entries in the constructor's parameters; no
        // default is applied here when an entry is absent.
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * Each call polls every column, rebuilds curhash and compares it with prevhash from the
     * previous call. The first call, and any row with no entry in prevhash, reports -5 or is
     * skipped. The params argument is not read.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // read the columns of the QoS statistics table
            Hashtable cbrQosSvcStatisticsQIndex = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.1");
            Hashtable cbrQosSvcStatisticsPolicyMapName = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.2");
            // the direction column is polled but not reported
            getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.3");
            Hashtable cbrQosSvcStatisticsPreBandwidth = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.4");
            Hashtable cbrQosSvcStatisticsOfferredBandwidth = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.5");
            Hashtable cbrQosSvcStatisticsOfferredBytePkts = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.6");
            Hashtable cbrQosSvcStatisticsOfferredBitPkts = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.7");
            Hashtable cbrQosSvcStatisticsDropBytePkts = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.8");
            Hashtable cbrQosSvcStatisticsMarkBytePkts = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.9");
            Hashtable cbrQosSvcStatisticsAvgBitRate = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.10");
            Hashtable cbrQosSvcStatisticsPeakBitRate = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.8.1.11");

            String key = "";
            String interOid = "";
            String preBwOid = "";
            String qOfferedBwOid = "";
            String bytePktOid = "";
            String bitPktOid = "";
            String dropBytesPktOid = "";
            String markBytesPktOid = "";
            String avgBitRateOid = "";
            String peakBitRateOid = "";
            double out1 = 0.0;
            double out2 = 0.0;
            double out3 = 0.0;
            double out4 = 0.0;
            // Rows are driven by the index column. A row missing from another column gives a null
            // string, which getValue reports as -5. A row with no policy map name is skipped.
            curhash.clear();
            // Because curhash is cleared just above, only rows found in this walk are compared,
            // and a row that has vanished since the last call is no longer reported.
            for (Enumeration e = cbrQosSvcStatisticsQIndex.keys(); e
                    .hasMoreElements();) {
                key = (String) e.nextElement();
                interOid = (String) cbrQosSvcStatisticsPolicyMapName.get(key);
                if (interOid == null) {
                    continue;
                }
                preBwOid = (String) cbrQosSvcStatisticsPreBandwidth.get(key);
                qOfferedBwOid = (String) cbrQosSvcStatisticsOfferredBandwidth
                        .get(key);
                bytePktOid = (String) cbrQosSvcStatisticsOfferredBytePkts
                        .get(key);
                bitPktOid = (String) cbrQosSvcStatisticsOfferredBitPkts
                        .get(key);
                dropBytesPktOid = (String) cbrQosSvcStatisticsDropBytePkts
                        .get(key);
                markBytesPktOid = (String) cbrQosSvcStatisticsMarkBytePkts
                        .get(key);
                avgBitRateOid = (String) cbrQosSvcStatisticsAvgBitRate.get(key);
                peakBitRateOid = (String) cbrQosSvcStatisticsPeakBitRate
                        .get(key);

                // getValue turns a missing or unparsable cell into -5 before scaling by octetsToKb.
                out1 = getValue(preBwOid) * octetsToKb;
                out2 = getValue(qOfferedBwOid) * octetsToKb;

                out3 = getValue(dropBytesPktOid) * octetsToKb;
                out4 = getValue(markBytesPktOid) * octetsToKb;

                // The comparison loop reads entries by position, so this order is fixed: 0 from
                // the .4 column, 1 from .5, 2 from .6, 3 from .7, 4 from .8, 5 from .9, 6 from
                // .10, 7 from .11.
                ArrayList arrayList = new ArrayList();
                arrayList.add(new Double(out1));
                arrayList.add(new Double(out2));
                // These four columns go through getValue, so a null or non-numeric cell gives -5
                // for that row and the remaining rows are still read.
                arrayList.add(new Double(getValue(bytePktOid)));
                arrayList.add(new Double(getValue(bitPktOid)));
                arrayList.add(new Double(out3));
                arrayList.add(new Double(out4));
                arrayList.add(new Double(getValue(avgBitRateOid)));
                arrayList.add(new Double(getValue(peakBitRateOid)));

                // Rows are keyed by policy map name, not by row index. Two rows with the same name
                // overwrite each other and only the last one enumerated is kept.
                curhash.put(interOid, arrayList);
            }

            // When no rows were built, prevhash is left as it was, so the next call compares with
            // the last non-empty snapshot.
            if ((curhash != null) && (curhash.size() > 0)) {
                for (Enumeration d = curhash.keys(); d.hasMoreElements();) {
                    key = (String) d.nextElement();

                    // prevhash starts as an empty Hashtable, so the first call with rows takes the
                    // placeholder branch. Once any snapshot exists, every row goes through this
                    // comparison branch.
                    if ((prevhash != null) && (prevhash.size() > 0)) {

                        ArrayList MeasureList = new ArrayList();
                        ArrayList al = (ArrayList) prevhash.get(key);
                        ArrayList new_arrayList = (ArrayList) curhash.get(key);

                        // The row is still stored in curhash, so it is cloned into prevhash at the
                        // end and can be compared on the next call.
                        if (al == null) {
                            continue;
                        }

                        double newout1 = ((Double) new_arrayList.get(0))
                                .doubleValue();
                        double newout2 = ((Double) new_arrayList.get(1))
                                .doubleValue();
                        double newout3 = ((Double) new_arrayList.get(2))
                                .doubleValue();
                        double newout4 = ((Double) new_arrayList.get(3))
                                .doubleValue();
                        double newout5 = ((Double) new_arrayList.get(4))
                                .doubleValue();
                        double newout6 = ((Double) new_arrayList.get(5))
                                .doubleValue();
                        double newout7 = ((Double) new_arrayList.get(6))
                                .doubleValue();
                        double newout8 = ((Double) new_arrayList.get(7))
                                .doubleValue();

                        double oldout1 = ((Double) al.get(0)).doubleValue();
                        double oldout2 = ((Double) al.get(1)).doubleValue();
                        double oldout3 = ((Double) al.get(2)).doubleValue();
                        double oldout4 = ((Double) al.get(3)).doubleValue();
                        double oldout5 = ((Double) al.get(4)).doubleValue();
                        double oldout6 = ((Double) al.get(5)).doubleValue();
                        double oldout7 = ((Double) al.get(6)).doubleValue();
                        double oldout8 = ((Double) al.get(7)).doubleValue();

                        // A cell that was -5 in both snapshots gives a difference of 0, not -5. A
                        // cell that falls from any reading above -5 to -5 gives a negative
                        // difference and so becomes -5 below.
                        double rateCheckPre = newout1 - oldout1;
                        double rateCheckPost = newout2 - oldout2;
                        double rateCheckOffPre = newout3 - oldout3;
                        double rateCheckOffPost = newout4 - oldout4;
                        double rateCheckPreDrop = newout5 - oldout5;
                        double rateCheckPostDrop = newout6 - oldout6;
                        double rateCheckAvg = newout7 - oldout7;
                        double rateCheckPeak = newout8 - oldout8;

                        // Indexes 2, 3, 6 and 7 are reported as plain differences between the two
                        // snapshots, not divided by time; any negative difference is reported as
                        // -5.
                        if (rateCheckOffPre < 0) {
                            rateCheckOffPre = -5;
                        }
                        if (rateCheckOffPost < 0) {
                            rateCheckOffPost = -5;
                        }
                        if (rateCheckAvg < 0) {
                            rateCheckAvg = -5;
                        }
                        if (rateCheckPeak < 0) {
                            rateCheckPeak = -5;
                        }

                        // Indexes 0, 1, 4 and 5 are divided by timeSinceLastTest only when the
                        // difference is not negative. For example, old 1000, new 4000 and
                        // timeSinceLastTest 60 give 3000 / 60 = 50.
                        if (rateCheckPre < 0) {
                            rateCheckPre = -5;
                        } else {
                            rateCheckPre = rateCheckPre / timeSinceLastTest;
                        }

                        if (rateCheckPost < 0) {
                            rateCheckPost = -5;
                        } else {
                            rateCheckPost = rateCheckPost / timeSinceLastTest;
                        }

                        if (rateCheckPreDrop < 0) {
                            rateCheckPreDrop = -5;
                        } else {
                            rateCheckPreDrop = rateCheckPreDrop / timeSinceLastTest;
                        }

                        if (rateCheckPostDrop < 0) {
                            rateCheckPostDrop = -5;
                        } else {
                            rateCheckPostDrop = rateCheckPostDrop / timeSinceLastTest;
                        }

                        // Output positions match the stored positions, so measure n of a row
                        // always comes from the same column.
                        MeasureList.add(new Double(rateCheckPre));
                        MeasureList.add(new Double(rateCheckPost));
                        MeasureList.add(new Double(rateCheckOffPre));
                        MeasureList.add(new Double(rateCheckOffPost));
                        MeasureList.add(new Double(rateCheckPreDrop));
                        MeasureList.add(new Double(rateCheckPostDrop));
                        MeasureList.add(new Double(rateCheckAvg));
                        MeasureList.add(new Double(rateCheckPeak));

                        System.out.println("[CbrQosStatsTest]" + "info"
                                + "====>" + key + " " + " MeasureList" + "==="
                                + ">" + MeasureList);

                        addNewMeasure(key, MeasureList);
                    } else {
                        // No previous values yet.
                        ArrayList al = new ArrayList();
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));

                        System.out.println("[CbrQosStatsTest]" + " info"
                                + "==>" + key + " " + "valueList" + "====>"
                                + al);

                        addNewMeasure(key, al);
                    }
                }
                // clone gives prevhash its own table, so the curhash.clear() at the start of the
                // next call does not empty it. The row lists inside are built fresh on each call
                // and not modified after being stored.
                prevhash = (Hashtable) curhash.clone();
            }

        } catch (Exception exec) {
            // Any exception thrown while reading or comparing rows is printed and ends the call.
            // prevhash then keeps its old contents, because the clone above is not reached.
            exec.printStackTrace();
        }
    }

    /**
     * Walks the given OID and returns its values keyed by row index.
     */
    public Hashtable getMeasure(String OID) {
        // lhs and rhs are read as parallel arrays after the walk: the name at lhs[i] is stored
        // with the value at rhs[i]. When the walk reports failure, the table stays empty.
        boolean success = runSnmpCmdForOid(OID);
        Hashtable values = new Hashtable();

        String retVal = "";
        String readValue = "";

        if (success) {
            for (int i = 0; i < lhs.length; i++) {

                // Names starting with a dot are left out and the rest become keys. computeMeasures
                // looks up the index table's keys in every other column table, so values line up
                // only where the walks name their rows alike.
                if (!lhs[i].startsWith(".")) {
                    values.put(lhs[i], rhs[i]);
                }
            }
        }

        return values;
    }

    /**
     * Returns the parsed reading, or -5 when the input is null or Double.parseDouble rejects it.
     * For example, "1500" gives 1500.0 and "abc" gives -5. A real reading of -5 looks the same as
     * a missing one.
     */
    private double getValue(String inValue) {
        double ret = -5;
        if (inValue == null) {
            return ret;
        }
        try {
            double val = Double.parseDouble(inValue);
            return val;
        } catch (Exception exec) {
        }

        return ret;
    }

    /**
     * Readings of the current call, keyed by policy map name; each value is an eight-entry list of
     * Doubles in the order built above.
     */
    public Hashtable curhash = new Hashtable();
    /**
     * Copy of curhash from the last call that built any rows. It is empty until then, which sends
     * the first such call down the -5 branch.
     */
    public Hashtable prevhash = new Hashtable();
    /**
     * Scale for indexes 0, 1, 4 and 5. At 1.0, a reading of 2048 is stored as 2048.
     */
    double octetsToKb = 1.0;
}
