/*
 * Runs one SNMP walk and pairs each "25.1.1." row, used as a name, with the numeric "25.1.2." row
 * that has the same index. It reports a one-value measure per name under "LinkFailIndex_" followed
 * by the trimmed name. Nothing is kept from earlier calls, so values are reported as read, not as
 * deltas. Any "26." row is copied into the public failedReason_dd field and is not part of the
 * measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CssRedunLinkTest extends EgSnmpGenericTest {

    private static String oid = ".1.3.6.1.4.1.9.9.368.1.9.1";

    /**
     * Holds the text of the last "26." row seen; it is never reset, so a poll without such rows
     * keeps the earlier value.
     */
    public String failedReason_dd = "";

    private static int numMeasures = 1;

    public CssRedunLinkTest(String[] args) {
        super(args);
        setMeasureCount(numMeasures);
    }

    /**
     * Unparsable or missing text becomes -1.0 after its stack trace is printed.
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

        if ( (lhs == null) || (lhs.length == 0) )
            return;

        double zeroVal = 0.0;
        double oidVal25_2 = zeroVal;

        Hashtable OidVal25_1_HashTb = new Hashtable();
        Hashtable OidVal25_2_HashTb = new Hashtable();

        for (int i = 0; i < lhs.length; i++) {

            if (lhs[i].startsWith("25.1.1.")) {
                OidVal25_1_HashTb.put(lhs[i].substring(7), rhs[i]);
            }

            else if (lhs[i].startsWith("25.1.2.")) {
                oidVal25_2 = getValue(i);
                OidVal25_2_HashTb.put(lhs[i].substring(7),
                                     new Double(oidVal25_2));
            }

            else if (lhs[i].startsWith("26.")) {
                // Overwritten on every "26." row, so only the last one in lhs order is kept.
                failedReason_dd = rhs[i];
            }
        }

        String indexName = null;

         ArrayList MeasureList = null;

        // per device stuff
        Enumeration index_named_keys = OidVal25_1_HashTb.keys();
        while (index_named_keys.hasMoreElements()) {

            String key = (String)index_named_keys.nextElement();

           indexName = (String)OidVal25_1_HashTb.get(key);

            MeasureList = new ArrayList();

            // The value is null when no "25.1.2." row shares this index; the list then carries
            // that null.
            MeasureList.add(OidVal25_2_HashTb.get(key));

            // The name is trimmed, so two indices whose names differ only in surrounding spaces
            // report under the same key.
            addNewMeasure("LinkFailIndex_" + indexName.trim(), MeasureList);
        }
    }


    public static void main(String[] args) {
        new CssRedunLinkTest(args).computeMeasures(new Hashtable());
    }
}
