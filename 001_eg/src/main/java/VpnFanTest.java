/*
 * Polls six SNMP values, a speed and a status for each of three fans, and reports them as a single
 * measure row. Each runSnmpCmdForOid call fills the inherited lhs and rhs arrays, and the getValue
 * call right after it reads them, so each read must directly follow its own fetch. Any value whose
 * fetch fails stays at -1.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VpnFanTest extends EgSnmpGenericTest {

        private static String fan1rpm = ".1.3.6.1.4.1.3076.2.1.2.22.1.37";
        private static String fan1status = ".1.3.6.1.4.1.3076.2.1.2.22.1.38";
        private static String fan2rpm = ".1.3.6.1.4.1.3076.2.1.2.22.1.41";
        private static String fan2status = ".1.3.6.1.4.1.3076.2.1.2.22.1.42";
        private static String fan3rpm = ".1.3.6.1.4.1.3076.2.1.2.22.1.45";
        private static String fan3status = ".1.3.6.1.4.1.3076.2.1.2.22.1.46";

        /**
         * Matches the six entries that computeMeasures adds, in the same order.
         */
        private static int numMeasures = 6;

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

                VpnFanTest temp = new VpnFanTest(test);
                Hashtable ht = new Hashtable();
                temp.computeMeasures (ht);
        }

        public VpnFanTest(String argv[]) {
                super(argv);
                setMeasureCount(numMeasures);
        }

    /**
     * Returns -5 when the last fetch gave no rows, and -1 when the first rhs entry is missing or
     * not numeric. Otherwise it returns that entry as a number.
     */
    private double getValue () {
        if (lhs == null || lhs.length == 0) {
            return -5;
        }

        double val = -1;

		try {
                val = Double.parseDouble (rhs[0]);
        } catch (Exception e) {
        }

        return val;
    }

    /**
     * Works like getValue(). When invert is true it also maps 2 to 1 and 1 to 0, and leaves every
     * other value, including -1 and -5, unchanged. For example, a raw status of 2 reports 1.
     */
    private double getValue (boolean invert) {
        if (lhs == null || lhs.length == 0) {
            return -5;
        }

        double val = -1;

		try {
                val = Double.parseDouble (rhs[0]);
        } catch (Exception e) {
        }

        if (invert == true) {
            if (val == 2) {
                val = 1;
            } else if (val == 1) {
                val = 0;
            }
        }
        return val;
    }

        public void computeMeasures (Hashtable ph) {

        double val1rpm = -1, val1status = -1;
        double val2rpm = -1, val2status = -1;
        double val3rpm = -1, val3status = -1;

        if (runSnmpCmdForOid (fan1rpm)) {
            val1rpm = getValue ();
        }

        if (runSnmpCmdForOid (fan1status)) {
            val1status = getValue (true);
        }

        if (runSnmpCmdForOid (fan2rpm)) {
            val2rpm = getValue ();
        }

        if (runSnmpCmdForOid (fan2status)) {
            val2status = getValue (true);
        }

        if (runSnmpCmdForOid (fan3rpm)) {
            val3rpm = getValue ();
        }

        if (runSnmpCmdForOid (fan3status)) {
            val3status = getValue (true);
        }

        ArrayList list = new ArrayList();

        list.add (new Double (val1rpm));
        list.add (new Double (val1status));
        list.add (new Double (val2rpm));
        list.add (new Double (val2status));
        list.add (new Double (val3rpm));
        list.add (new Double (val3status));

        // Added without a descriptor, so the six doubles form one row ordered speed then status
        // for fans 1, 2 and 3.
        addNewMeasure (list);
        }

}
