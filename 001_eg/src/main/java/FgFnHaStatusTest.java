/*
 * Tracks each cluster member across runs, keyed by the value the first table holds for its index,
 * and reports eight measures per member: four settings read from the device and four values
 * derived from counter changes. computeMeasures fetches nine index-keyed tables through
 * getMeasure, joins them by index into curhash, and compares curhash with prevhash, which holds
 * the lists from the previous run. The first run, with an empty prevhash, reports -5 for the
 * derived values. Later runs report the differences, two of them divided by timeSinceLastTest.
 * prevhash is then replaced with a copy of curhash.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This monitor calculates various stats of a fortinet appliance
 *
 */
class FgFnHaStatusTest extends EgSnmpGenericTest {

    public Hashtable curhash = new Hashtable();
    public Hashtable prevhash = new Hashtable();

    public FgFnHaStatusTest(String[] params) {
        super(params);
        setMeasureCount(8);
        super.snmpPortNo = getValueForParam("snmpPort");
        super.snmpVersion = getValueForParam("snmpVersion");
        super.community = getValueForParam("snmpCommunity");
        super.isNewDynamicInfoTest = true;
    }

    /**
     * Reports per cluster member the HA settings and the changes of its counters
     */
    public void computeMeasures(Hashtable params) {
        Hashtable fnHaMonitorTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.11");
        Hashtable fnHaClusterIdTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.3");
        Hashtable fnHaGroupIdTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.4");
        Hashtable fnHaPriorityTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.5");
        Hashtable fnHaSynchronizedTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.6");
        Hashtable fnHaJobTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.7");
        Hashtable fnHaSessionTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.8");
        Hashtable fnHaByteTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.9");
        Hashtable fnHaPacketTable = getMeasure(".1.3.6.1.4.1.12356.101.13.2.1.1.10");
        String chassisIndex = "";
        String haClusterId = "";
        String haGroupId = "";
        String haPriority = "";
        String haSyn = "";
        String memUsage = "";
        String diskUsage = "";
        String pviflogattach = "";
        String cpuUsage = "";
        String timeDiff = "";
        // curhash is rebuilt on every run, so members the device no longer returns drop out, while
        // prevhash keeps the old lists for comparison.
        this.curhash = new Hashtable();
        for (Enumeration e = fnHaMonitorTable.keys(); e.hasMoreElements();) {
            String index = (String) e.nextElement();
            String serialNumber = (String) fnHaMonitorTable.get(index);
            haClusterId = (String) fnHaClusterIdTable.get(index);
            haGroupId = (String) fnHaGroupIdTable.get(index);
            haPriority = (String) fnHaPriorityTable.get(index);
            haSyn = (String) fnHaSynchronizedTable.get(index);
            String concurrentTCP = (String) fnHaJobTable.get(index);
            String concurrentUDP = (String) fnHaSessionTable.get(index);
            String newConnectionTCP = (String) fnHaByteTable.get(index);
            String newConnectionUDP = (String) fnHaPacketTable.get(index);
            // A blank serial number ends the whole run: no member is reported and prevhash keeps
            // its contents, so the next run compares against older values.
            if (serialNumber.equals(" ") || serialNumber.length() == 0) {
                return;
            }
            ArrayList measureList = new ArrayList();
            // new Double(String) throws NumberFormatException for non-numeric text and
            // NullPointerException when a table lacks this index, and nothing here catches either,
            // so every table must hold a number for every index.
            measureList.add(new Double(concurrentTCP));
            measureList.add(new Double(concurrentUDP));
            measureList.add(new Double(newConnectionTCP));
            measureList.add(new Double(newConnectionUDP));
            // the member's own HA settings follow its counters, read back for its row below
            measureList.add(new Double(haClusterId));
            measureList.add(new Double(haGroupId));
            measureList.add(new Double(haPriority));
            measureList.add(new Double(haSyn));
            curhash.put(serialNumber, measureList);
        }

        if (curhash != null && curhash.size() > 0) {
            for (Enumeration e = curhash.keys(); e.hasMoreElements();) {
                String key1 = (String) e.nextElement();
                // With no previous snapshot there is nothing to subtract, so the member's four
                // settings are reported with -5 in place of the four derived values.
                if (prevhash == null || prevhash.size() <= 0) {
                    ArrayList measureList = new ArrayList();
                    ArrayList currlist = (ArrayList) curhash.get(key1);
                    measureList.add(currlist.get(4));
                    measureList.add(currlist.get(5));
                    measureList.add(currlist.get(6));
                    measureList.add(currlist.get(7));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    System.out.println("[FgFnHaStatusTest] key==>" + key1 + "\t" + "value====>" + measureList);
                    addNewMeasure(key1, measureList);

                    continue;
                }

                ArrayList measureList = new ArrayList();
                ArrayList prevlist = (ArrayList) prevhash.get(key1);
                ArrayList currlist = (ArrayList) curhash.get(key1);
                // A member that first appears after the first run gets no row this run; it is
                // compared from the next run on, once prevhash holds it.
                if (prevlist == null) {
                    continue;
                }

                double tcpC = ((Double) currlist.get(0)).doubleValue();
                double udpC = ((Double) currlist.get(1)).doubleValue();
                double tcpN = ((Double) currlist.get(2)).doubleValue();
                double udpN = ((Double) currlist.get(3)).doubleValue();

                double tcpP = ((Double) prevlist.get(0)).doubleValue();
                double udpP = ((Double) prevlist.get(1)).doubleValue();
                double tcpNP = ((Double) prevlist.get(2)).doubleValue();
                double udpNP = ((Double) prevlist.get(3)).doubleValue();

                // Differences are taken raw, so a counter that dropped gives a negative value, and
                // tcpNN and udpNN are reported exactly as computed.
                double tcpCN = tcpC - tcpP;
                double udpCN = udpC - udpP;
                double tcpNN = tcpN - tcpNP;
                double udpNN = udpN - udpNP;


                // Only a positive udpCN is divided by 1024; for example, a rise of 2048 becomes 2
                // before the division by timeSinceLastTest below.
                if (udpCN > 0) {
                    udpCN = udpCN / 1024;
                }

                // only the first two differences are turned into rates
                tcpCN = Double.parseDouble(round(tcpCN / timeSinceLastTest, 4));
                udpCN = Double.parseDouble(round(udpCN / timeSinceLastTest, 4));

                measureList.add(currlist.get(4));
                measureList.add(currlist.get(5));
                measureList.add(currlist.get(6));
                measureList.add(currlist.get(7));
                measureList.add(new Double(tcpCN));
                measureList.add(new Double(udpCN));
                measureList.add(new Double(tcpNN));
                measureList.add(new Double(udpNN));
                System.out.println("[FgFnHaStatusTest] key1====>" + key1 + " " + "value1===>" + measureList);
                addNewMeasure(key1, measureList);
            }
            // A shallow copy is enough because each run builds a new curhash and new lists, so the
            // snapshot is never changed afterwards.
            prevhash = (Hashtable) curhash.clone();
        }

    }

    public Hashtable getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        Hashtable retTable = new Hashtable();
        String key = "";
        String val = "";
        if (b_result == true) {
            for (int i = 0; i < lhs.length; i++) {
                val = rhs[i];
                key = lhs[i];
                // Keys that begin with a dot are skipped; a failed query gives an empty table, and
                // an empty first table leaves curhash empty, so nothing is reported.
                if (key.startsWith(".")) {
                    continue;
                }
                retTable.put(key, val);
            }
        }
        return retTable;
    }
}
