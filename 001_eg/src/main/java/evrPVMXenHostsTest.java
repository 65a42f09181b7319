/*
 * Reads two sets of four SNMP columns (name, ID, state and power state), each keyed by row index,
 * and reports one two-value measure per row under the label "<id>_<name>". getMeasure turns each
 * OID into an index-to-value table. computeMeasures walks the ID table of each set, looks up the
 * same index in the other three tables, recodes the state and power-state codes, and passes the
 * pair to addNewMeasure. The constructor reads the SNMP port, version and community from
 * parameters before any query runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMXenHostsTest extends EgSnmpGenericTest
{
    public evrPVMXenHostsTest(final String[] args)
    {
        super(args);
        // Two measures per row, matching the two values each valueList carries.
        setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(final Hashtable arg0)
    {
        // Each call runs a separate SNMP query. An empty ID table means that set produces no rows.
        // An empty state or power-state table means every row of that set is skipped.
        final Hashtable NameAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1002.1.0");
        final Hashtable IDAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1002.3.0");
        final Hashtable stateAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1002.100.0");
        final Hashtable poewerstateAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1002.104.0");

        // The second set uses the same column numbers under a different branch and goes through an
        // identical loop below.
        final Hashtable TNameAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1002.1.0");
        final Hashtable TIDAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1002.3.0");
        final Hashtable TstateAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1002.100.0");
        final Hashtable TpoewerstateAll = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1002.104.0");

        // Rows come from the ID table; a row missing from a state table is skipped.
        for (final Enumeration en = IDAll.keys(); en.hasMoreElements();)
        {
            final ArrayList valueList = new ArrayList();
            final String index = (String) en.nextElement();
            final String tempname = (String) NameAll.get(index);
            final String tempid = (String) IDAll.get(index);
            final String tempstate = (String) stateAll.get(index);
            final String temppowerstate = (String) poewerstateAll.get(index);
            if (tempstate == null || temppowerstate == null)
                continue;
            // The label joins ID and name with an underscore, so ID "7" and name "hostA" give
            // "7_hostA".
            final String info = tempid + "_" + tempname;
            // known state codes are mapped to measure values, others are kept as reported
            String value = tempstate;
            String value1 = temppowerstate;
            // State codes 1, 2, 3, 4 and 6 become 91, 81, 13, 14 and 0. The comparison uses the
            // trimmed string, so " 2 " maps to 81, while "5" passes through and is reported as 5.
            if (tempstate.trim().equalsIgnoreCase("1"))
            {
                value = "91";
            }
            else if (tempstate.trim().equalsIgnoreCase("2"))
            {
                value = "81";
            }
            else if (tempstate.trim().equalsIgnoreCase("3"))
            {
                value = "13";
            }
            else if (tempstate.trim().equalsIgnoreCase("4"))
            {
                value = "14";
            }
            else if (tempstate.trim().equalsIgnoreCase("6"))
            {
                value = "0";
            }

            // Power-state codes 1, 3 and 5 become 91, 81 and 0. Any other code, for example 2, is
            // reported unchanged.
            if (temppowerstate.trim().equalsIgnoreCase("1"))
            {
                value1 = "91";
            }
            else if (temppowerstate.trim().equalsIgnoreCase("3"))
            {
                value1 = "81";
            }
            else if (temppowerstate.trim().equalsIgnoreCase("5"))
            {
                value1 = "0";
            }
            // An unmapped value that is not numeric makes the Double constructor throw
            // NumberFormatException, which ends computeMeasures for all remaining rows.
            valueList.add(new Double(value));
            valueList.add(new Double(value1));
            System.out.println("[evrPVMXenHostsTest]info====>" + info + "  measureList====>" + valueList);

            // Measure order is the state value first, then the power-state value.
            addNewMeasure(info, valueList);
        }
        for (final Enumeration en = TIDAll.keys(); en.hasMoreElements();)
        {
            final ArrayList valueList = new ArrayList();
            final String index = (String) en.nextElement();
            final String temperaturename = (String) TNameAll.get(index);
            final String temperatureid = (String) TIDAll.get(index);
            final String temperaturestate = (String) TstateAll.get(index);
            final String temperaturepowerstate = (String) TpoewerstateAll.get(index);
            // Applies the same skip rule and the same code mappings as the first loop to the
            // second set's rows.
            if (temperaturestate == null || temperaturepowerstate == null)
                continue;
            final String info = temperatureid + "_" + temperaturename;
            String value = temperaturestate;
            String value1 = temperaturepowerstate;
            if (temperaturestate.trim().equalsIgnoreCase("1"))
            {
                value = "91";
            }
            else if (temperaturestate.trim().equalsIgnoreCase("2"))
            {
                value = "81";
            }
            else if (temperaturestate.trim().equalsIgnoreCase("3"))
            {
                value = "13";
            }
            else if (temperaturestate.trim().equalsIgnoreCase("4"))
            {
                value = "14";
            }
            else if (temperaturestate.trim().equalsIgnoreCase("6"))
            {
                value = "0";
            }

            if (temperaturepowerstate.trim().equalsIgnoreCase("1"))
            {
                value1 = "91";
            }
            else if (temperaturepowerstate.trim().equalsIgnoreCase("3"))
            {
                value1 = "81";
            }
            else if (temperaturepowerstate.trim().equalsIgnoreCase("5"))
            {
                value1 = "0";
            }
            valueList.add(new Double(value));
            valueList.add(new Double(value1));
            System.out.println("[evrPVMXenHostsTest]info====>" + info + "  valueList====>" + valueList);
            addNewMeasure(info, valueList);
        }

    } //end of compute measures

    /**
     * Builds the index-to-value table for one OID. After runSnmpCmdForOid reports success, lhs[i]
     * becomes a key and rhs[i] its value. Entries whose key starts with "." are left out, a
     * repeated key keeps the last value, and a failed query returns an empty table.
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
