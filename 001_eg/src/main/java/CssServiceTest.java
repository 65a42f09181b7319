/*
 * Polls one SNMP table and collects eight columns per service row, each keyed by the row index
 * after its column prefix, with names taken from the "1." rows. For each named index, the eight
 * current values go into currentTable. When previousTable already has that index, an eight-entry
 * measure is reported under the service name. In that measure the "26.", "12." and "17." values
 * are passed through as read, and the other five are current minus previous. previousTable is then
 * replaced by a clone of currentTable, so a service first appears one poll after it is first seen.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is to collect the CSS service measures via SNMP.
 */

class CssServiceTest extends EgSnmpGenericTest {

    public Hashtable typeAndStateDD = new Hashtable();

    /**
     * Table root that runSnmpCmdForOid walks at the start of each computeMeasures call.
     */
    private static String oid = ".1.3.6.1.4.1.9.9.368.1.15.2.1";

    /**
     * Maps a row index to the eight Doubles of the last successful poll, in the column order 26,
     * 12, 14, 15, 17, 19, 20, 40 that the positions 2, 3, 5, 6 and 7 read below depend on.
     */
    private Hashtable previousTable = new Hashtable();
    private Hashtable currentTable = new Hashtable();

    /**
     * Eight matches the eight entries of each MeasureList.
     */
    private static int measureCount = 8;

    /**
     * Class constructor
     * @param args command-line parameters
     */

    public CssServiceTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
    }

    /**
     * Clears the current snapshot and typeAndStateDD but keeps previousTable, so deltas continue
     * on the next poll.
     */
    public void freeTest() {
        typeAndStateDD = new Hashtable();
        currentTable  = new Hashtable();
    }

    /**
     * Parse failures, including null, print a stack trace and give -1.0, which is then stored and
     * subtracted like a real value.
     */
    private double getValue(int index) {
        double value = -1.0;
        try {
            value = Double.parseDouble(rhs[index]);
        } catch(Exception e) { e.printStackTrace(); }
        return value;
    }

    public void computeMeasures(Hashtable params)
    {
        if (!runSnmpCmdForOid(oid))
          return;

        // Returns before currentTable is reset, so an empty poll leaves both tables as they were.
        if ( (lhs == null) || (lhs.length == 0) )
            return;

        currentTable  = new Hashtable();

        double zeroVal = 0.0;
        double oidVal26 = zeroVal;
        double oidVal12 = zeroVal;
        double oidVal14 = zeroVal;
        double oidVal15 = zeroVal;
        double oidVal17 = zeroVal;
        double oidVal19 = zeroVal;
        double oidVal20 = zeroVal;
        double oidVal40 = zeroVal;
        String reason = "";

        String service_name = null;

        Hashtable serviceNameDD        = new Hashtable();
        Hashtable serviceType_26_HashTb    = new Hashtable();
        Hashtable serviceRealIP_12_HashTb = new Hashtable();
        Hashtable serviceRealPort_14_HashTb = new Hashtable();
        Hashtable serviceProtocol_15_HashTb = new Hashtable();
        Hashtable serviceState_17_HashTb = new Hashtable();
        Hashtable servicePackets_19_HashTb = new Hashtable();
        Hashtable serviceBytes_20_HashTb = new Hashtable();
        Hashtable serviceAvrRsp_40_HashTb = new Hashtable();

        for (int i = 0; i < lhs.length; i++) {
            if (lhs[i].startsWith("1.")) {
                // Unlike the owner parsing elsewhere, there is no quote check: the first and last
                // characters are always dropped, so the value must be at least two characters
                // long.
                String lineRhsValue  = rhs[i].trim();
                        // substring as string has double quotes around it
                        service_name = lineRhsValue.substring(1, lineRhsValue.length() - 1);
                // substring(2) turns "1.4" into "4", the same key that "26.4" gives through
                // substring(3).
                serviceNameDD.put((lhs[i].substring(2)), service_name);
            }
            else if (lhs[i].startsWith("26.")) {
                oidVal26 = getValue(i);
                serviceType_26_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal26));
            }
            else if (lhs[i].startsWith("12.")) {
                oidVal12 = getValue(i);
                serviceRealIP_12_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal12));
            }
            else if (lhs[i].startsWith("14.")) {
                oidVal14 = getValue(i);
                serviceRealPort_14_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal14));
            }
            else if (lhs[i].startsWith("15.")) {
                oidVal15 = getValue(i);
                serviceProtocol_15_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal15));
            }
            else if (lhs[i].startsWith("17.")) {
                // Rows of column "17." are written into the service state table.
                oidVal17 = getValue(i);
                serviceState_17_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal17));
            }
            else if (lhs[i].startsWith("19.")) {
                oidVal19 = getValue(i);
                servicePackets_19_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal19));
            }
            else if (lhs[i].startsWith("20.")) {
                oidVal20 = getValue(i);
                serviceBytes_20_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal20));
            }
            else if (lhs[i].startsWith("40.")) {
                oidVal40 = getValue(i);
                serviceAvrRsp_40_HashTb.put(lhs[i].substring(3),
                                     new Double(oidVal40));
            }
        }

        ArrayList prevValueList = null;
        ArrayList currentValueList = new ArrayList();

        currentTable  = new Hashtable();

        // Only indices with a name row are visited; rows of other columns without a matching name
        // are ignored.
        Enumeration serviceNameDDKey = serviceNameDD.keys();
        while (serviceNameDDKey.hasMoreElements()) {

            String key = (String)serviceNameDDKey.nextElement();
            String serviceKey = (String)serviceNameDD.get(key);

            prevValueList = (ArrayList)previousTable.get(key);

            // A baseline exists for this index, so the deltas can be computed.
            if (prevValueList != null)
            {
                ArrayList MeasureList = new ArrayList();

                currentValueList = new ArrayList();

                double serviceRealPort = zeroVal;
                double serviceProtocol = zeroVal;
                double servicePackets = zeroVal;
                double serviceBytes = zeroVal;
                double serviceAvrRsp = zeroVal;

                double serviceRealPort_prev = zeroVal;
                double serviceProtocol_prev = zeroVal;
                double servicePackets_prev = zeroVal;
                double serviceBytes_prev = zeroVal;
                double serviceAvrRsp_prev = zeroVal;

                // Current values are stored before the deltas are taken, so the next poll uses
                // this poll as its baseline.
                currentValueList.add(serviceType_26_HashTb.get(key));
                currentValueList.add(serviceRealIP_12_HashTb.get(key));
                currentValueList.add(serviceRealPort_14_HashTb.get(key));
                currentValueList.add(serviceProtocol_15_HashTb.get(key));
                currentValueList.add(serviceState_17_HashTb.get(key));
                currentValueList.add(servicePackets_19_HashTb.get(key));
                currentValueList.add(serviceBytes_20_HashTb.get(key));
                currentValueList.add(serviceAvrRsp_40_HashTb.get(key));

                currentTable.put(key, currentValueList);

                // Each cast needs a row in that column for this index, because get returns null
                // otherwise.
                serviceRealPort = ((Double)(serviceRealPort_14_HashTb.get(key))).
                                   doubleValue();
                serviceProtocol = ((Double)(serviceProtocol_15_HashTb.get(key))).
                                   doubleValue();
                servicePackets = ((Double)(servicePackets_19_HashTb.get(key))).
                                   doubleValue();
                serviceBytes = ((Double)(serviceBytes_20_HashTb.get(key))).
                                   doubleValue();
                serviceAvrRsp = ((Double)(serviceAvrRsp_40_HashTb.get(key))).
                                   doubleValue();

                // Positions 2, 3, 5, 6 and 7 match the insertion order at 429-436; positions 0, 1
                // and 4 are not read because those values are reported without a delta.
                serviceRealPort_prev = ((Double)prevValueList.get(2)).
                                   doubleValue();
                serviceProtocol_prev = ((Double)prevValueList.get(3)).
                                   doubleValue();
                servicePackets_prev = ((Double)prevValueList.get(5)).
                                   doubleValue();
                serviceBytes_prev = ((Double)prevValueList.get(6)).
                                   doubleValue();
                serviceAvrRsp_prev = ((Double)prevValueList.get(7)).
                                   doubleValue();

                // Unchanged readings give 0.0, for example 80 then 80.
                double delta_serviceRealPort =
                                             serviceRealPort - serviceRealPort_prev;
                double delta_serviceProtocol =
                                             serviceProtocol - serviceProtocol_prev;
                // Example: 500 packets at the last poll and 800 now give 300; a counter that
                // dropped gives a negative value.
                double delta_servicePackets = servicePackets - servicePackets_prev;
                double delta_serviceBytes = serviceBytes - serviceBytes_prev;
                double delta_serviceAvrRsp = serviceAvrRsp - serviceAvrRsp_prev;

                // Output order: the type, IP and state values as read, at positions 0, 1 and 4,
                // mixed with the five deltas.
                MeasureList.add(serviceType_26_HashTb.get(key));
                MeasureList.add(serviceRealIP_12_HashTb.get(key));
                MeasureList.add(new Double(delta_serviceRealPort));
                MeasureList.add(new Double(delta_serviceProtocol));
                MeasureList.add(serviceState_17_HashTb.get(key));
                MeasureList.add(new Double(delta_servicePackets));
                MeasureList.add(new Double(delta_serviceBytes));
                MeasureList.add(new Double(delta_serviceAvrRsp));

                addNewMeasure(serviceKey, MeasureList);
            }
            else
            {
                // First sighting of this index: store the baseline only, with no measure this
                // call.
                currentValueList = new ArrayList();

                currentValueList.add(serviceType_26_HashTb.get(key));
                currentValueList.add(serviceRealIP_12_HashTb.get(key));
                currentValueList.add(serviceRealPort_14_HashTb.get(key));
                currentValueList.add(serviceProtocol_15_HashTb.get(key));
                currentValueList.add(serviceState_17_HashTb.get(key));
                currentValueList.add(servicePackets_19_HashTb.get(key));
                currentValueList.add(serviceBytes_20_HashTb.get(key));
                currentValueList.add(serviceAvrRsp_40_HashTb.get(key));

                currentTable.put(key, currentValueList);
            }
        }

        // A shallow clone is enough because currentTable gets new lists on every call.
        previousTable = (Hashtable)currentTable.clone();
    }

    public static void main(String[] args) {
        // A single call only fills the baseline, so no measures are reported.
        new CssServiceTest(args).computeMeasures(new Hashtable());
    }
}
