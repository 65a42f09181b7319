/*
 * Turns cumulative per-name SNMP counters into per-run differences. computeMeasures reads eight
 * columns keyed by row index and gathers six numeric columns per name into curHash. It then
 * compares each name with prevHash from the previous run, reports the differences through
 * addNewMeasure, and copies curHash into prevHash for the next run. Because of this shared state,
 * the first run reports only placeholder values, and real differences appear from the second call
 * on.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class sfwVPNStatsTest extends EgSnmpGenericTest
{
    /**
     * curHash is cleared at the start of each run, so it holds only the names seen in that run.
     */
    public Hashtable curHash = new Hashtable();
    /**
     * Holds the previous run's value lists by name. It stays empty until a run finds at least one
     * complete row.
     */
    public Hashtable prevHash = new Hashtable();

    public sfwVPNStatsTest(final String[] args)
    {
        super(args);
        // Six measures, one per column difference reported below.
        setMeasureCount(6);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(final Hashtable arg0)
    {
        final Hashtable IDAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.1");
        // Values are stored under the name column rather than the index. Two rows with the same
        // name therefore collapse into one entry, and which one survives depends on Hashtable
        // enumeration order.
        final Hashtable nameAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.14");
        final Hashtable tunnelsAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.12");
        final Hashtable policiesAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.13");
        final Hashtable totalBytesAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.9");
        final Hashtable totalEspAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.11");
        final Hashtable compBytesAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.8");
        final Hashtable compEspAll = getMeasure(".1.3.6.1.4.1.8741.1.3.2.1.1.1.10");
        String curID = "";
        String curName = "";
        String tunnels = "";
        String policies = "";
        String totBytes = "";
        String totESP = "";
        String compBytes = "";
        String compESP = "";
        curHash.clear();
        for (final Enumeration en = IDAll.keys(); en.hasMoreElements();)
        {
            final String index = (String) en.nextElement();
            curName = (String) nameAll.get(index);
            tunnels = (String) tunnelsAll.get(index);
            policies = (String) policiesAll.get(index);
            totBytes = (String) totalBytesAll.get(index);
            totESP = (String) totalEspAll.get(index);
            compBytes = (String) compBytesAll.get(index);
            compESP = (String) compEspAll.get(index);
            if (curName == null || tunnels == null || policies == null || totBytes == null || totESP == null || compBytes == null || compESP == null)
                continue;
            // Positions 0 to 5 hold tunnels, policies, total bytes, total ESP, compressed bytes
            // and compressed ESP. The difference step reads them by position, whatever its
            // variable names suggest.
            final ArrayList valueList = new ArrayList();
            // A row missing from any table is skipped above; a non-numeric value throws here and
            // stops the run before prevHash is updated.
            valueList.add(new Double(tunnels));
            valueList.add(new Double(policies));
            valueList.add(new Double(totBytes));
            valueList.add(new Double(totESP));
            valueList.add(new Double(compBytes));
            valueList.add(new Double(compESP));
            curHash.put(curName, valueList);
        }
        //this is to get the difference of previous data
        if ((curHash != null) && (curHash.size() > 0))
        {
            final Enumeration currentKeyNames = curHash.keys();
            while (currentKeyNames.hasMoreElements())
            {
                final String id = (String) currentKeyNames.nextElement();
                final ArrayList curList = (ArrayList) curHash.get(id);
                // An empty prevHash means no earlier run had a complete row, so every current name
                // gets the placeholder list in the else branch.
                if ((prevHash != null) && (prevHash.size() > 0))
                {
                    final ArrayList prevList = (ArrayList) prevHash.get(id);
                    // Once prevHash has entries, a name missing from it gets no measure this run
                    // and is reported from the next run on.
                    if (prevList != null)
                    {
                        final double curTPackets = ((Double) curList.get(0)).doubleValue();
                        final double prevTPackets = ((Double) prevList.get(0)).doubleValue();
                        final double curDropPackets = ((Double) curList.get(1)).doubleValue();
                        final double prevDropPackets = ((Double) prevList.get(1)).doubleValue();
                        final double curRxPackets = ((Double) curList.get(2)).doubleValue();
                        final double prevRxPackets = ((Double) prevList.get(2)).doubleValue();
                        final double curRxPacketsMB = ((Double) curList.get(3)).doubleValue();
                        final double prevRxPacketsMB = ((Double) prevList.get(3)).doubleValue();
                        final double curDTPackets = ((Double) curList.get(4)).doubleValue();
                        final double prevDTPackets = ((Double) prevList.get(4)).doubleValue();
                        final double curTxPacketsMB = ((Double) curList.get(5)).doubleValue();
                        final double prevTxPacketsMB = ((Double) prevList.get(5)).doubleValue();
                        // Each measure is the current value minus the previous one. For example,
                        // 1500 now and 1200 before gives 300. A counter that went down gives a
                        // negative value, which is reported as is.
                        final double TPackets = curTPackets - prevTPackets;
                        final double dropPackets = curDropPackets - prevDropPackets;
                        double rxPackets = curRxPackets - prevRxPackets;
                        double diffRxPacketsMB = curRxPacketsMB - prevRxPacketsMB;
                        final double DTPackets = curDTPackets - prevDTPackets;
                        final double diffTxPacketsMB = curTxPacketsMB - prevTxPacketsMB;
                        // Only positions 2 and 3 are scaled, and only when the difference is
                        // positive. A difference of 3072 becomes 3.0, while -2048 or 0 stay
                        // unscaled.
                        if (rxPackets > 0)
                        {
                            rxPackets = rxPackets / 1024;
                        }
                        if (diffRxPacketsMB > 0)
                        {
                            diffRxPacketsMB = diffRxPacketsMB / 1024;
                        }
                        final ArrayList Mlist = new ArrayList();
                        Mlist.add(new Double(TPackets));
                        Mlist.add(new Double(dropPackets));
                        Mlist.add(new Double(rxPackets));
                        Mlist.add(new Double(diffRxPacketsMB));
                        Mlist.add(new Double(DTPackets));
                        Mlist.add(new Double(diffTxPacketsMB));
                        System.out.println("[sfwVPNStatsTest]" + "if info====>" + id + " " + " MeasureList===>" + Mlist);
                        addNewMeasure(id, Mlist);
                    }
                }
                else
                {
                    // Each of the six measures gets -5 on this run because there is no earlier
                    // sample to subtract.
                    final ArrayList valueList = new ArrayList();
                    valueList.add(new Double(-5));
                    valueList.add(new Double(-5));
                    valueList.add(new Double(-5));
                    valueList.add(new Double(-5));
                    valueList.add(new Double(-5));
                    valueList.add(new Double(-5));
                    System.out.println("[sfwVPNStatsTest]" + "else info==>" + id + " " + "valueList====>" + valueList);
                    addNewMeasure(id, valueList);
                }
            }
            // The copy happens only when curHash has entries, so a run with no complete rows keeps
            // the older prevHash for the next comparison. Hashtable.clone makes a new table
            // holding the same lists, so the curHash.clear() at the next run does not empty
            // prevHash.
            prevHash = (Hashtable) curHash.clone();
        }
    } //end of compute measures

    /**
     * Uses the same index-to-value mapping as the other tests: keys come from lhs entries not
     * starting with ".", values from the matching rhs, and the table is empty when the query
     * fails.
     */
    public Hashtable getMeasure(final String snmpOid)
    {
        final Hashtable resultSet = new Hashtable();
        String lhsValue = "";
        String rhsValue = "";
        final boolean flag = runSnmpCmdForOid(snmpOid);
        if (flag)
        {
            for (int i = 0; i < lhs.length; i++)
            {
                lhsValue = lhs[i];
                if (!lhsValue.startsWith("."))
                {
                    rhsValue = rhs[i];
                    resultSet.put(lhsValue, rhsValue);
                }
            }
        }
        return resultSet;
    }
}
