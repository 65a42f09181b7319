import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** Wireless access point SNMP tests (WAP*) polling a small SNMP4J agent (SnmpTestAgent). */
public class WapWirelessSnmpTest extends SnmpAgentCase {

    private static final String WAP = "1.3.6.1.4.1.9.6.1.104.1.";
    /**
     * 1024 × 1024 bytes.
     */
    private static final double MB = 1048576;

    /** Some of these tests log to the install folder. */
    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("wap-eg");
    }

    private static void poll(EgSnmpGenericTest test) {
        // Every poll claims 10 s since the last one. The expected values below are raw changes,
        // not changes per second.
        test.timeSinceLastTest = 10;
        test.descMeasures = new Hashtable();
        // Reset as well, because WAPMailAlertTest_cf reports through measures instead of
        // descMeasures.
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
    }

    private static List row(GenericTest test, String name) {
        List row = (List) test.descMeasures.get(name);
        assertNotNull("no row for " + name + " in " + test.descMeasures, row);
        return row;
    }

    private static List list(double... values) {
        List l = new ArrayList();
        for (int i = 0; i < values.length; i++)
            l.add(new Double(values[i]));
        return l;
    }

    /**
     * Values match columns by position, so values needs at least as many entries as columns.
     */
    private void put(String prefix, String[] columns, String index, long[] values) {
        for (int i = 0; i < columns.length; i++)
            agent.put(WAP + prefix + columns[i] + "." + index, new Counter32(values[i]));
    }

    // ---- WAPClientStatTest: client row "1.2" (key "-1:2"), radio and client MAC columns hold numbers

    private static final String[] CLIENT = {"3", "5", "6", "7", "8", "14", "13", "12", "11", "25", "24"};

    /** Signal and frame changes are reported as they are, byte changes in MB, and a client that left is dropped. */
    @Test
    public void clientDeltasKeepTheirUnitsAndALeftClientIsDropped() {
        WAPClientStatTest test = new WAPClientStatTest(args());
        // The first poll only sets the baseline for the changes.
        put("7.1.1.", CLIENT, "1.2", new long[] {7, 1, 54, 20, 5, 100, 100, 1000, 1000, (long) MB, (long) MB});
        poll(test);
        put("7.1.1.", CLIENT, "1.2", new long[] {7, 1, 54, 30, 8, 110, 120, 1500, 1600, (long) (3 * MB), (long) (5 * MB)});
        poll(test);
        // The first value, 7, is as read and the next two did not change. 30−20 = 10, 8−5 = 3,
        // 1500−1000 = 500, and 3 MB − 1 MB = 2.
        assertEquals(list(7, 0, 0, 10, 3, 10, 20, 500, 600, 2, 4), row(test, "-1:2"));
        // the client leaves and another one comes
        for (int i = 0; i < CLIENT.length; i++)
            agent.mib.remove(new OID(WAP + "7.1.1." + CLIENT[i] + ".1.2"));
        // The new client uses index 1.3 after all of the columns for 1.2 were removed.
        put("7.1.1.", CLIENT, "1.3", new long[] {7, 1, 54, 20, 5, 100, 100, 1000, 1000, (long) MB, (long) MB});
        poll(test);
        assertFalse("left client still reported: " + test.descMeasures, test.descMeasures.containsKey("-1:2"));
    }

    // ---- WAPWrkGrpDwStrmTest, WAPWrkGrpUpStrmTest and WAPTSpecClientTest

    private static final String[] DOWN = {"19", "25", "27", "24", "26"};
    private static final String[] UP = {"20", "22", "19", "21"};
    private static final String[] TSPEC = {"2.1.1", "2.1.2", "2.1.3", "2.1.4"};

    /** Byte changes are in MB, packet changes are counts, a counter that stays 0 changes by 0, and a row that left is dropped. */
    @Test
    public void bridgeAndTSpecDeltasAndLeftRows() {
        WAPWrkGrpDwStrmTest down = new WAPWrkGrpDwStrmTest(args());
        WAPWrkGrpUpStrmTest up = new WAPWrkGrpUpStrmTest(args());
        WAPTSpecClientTest tspec = new WAPTSpecClientTest(args());
        agent.put(WAP + "19.3.1.1", new OctetString("wgb0"));
        // no status row for the up stream radio
        agent.put(WAP + "19.2.1.1", new OctetString("radio0"));
        agent.put(WAP + "12.6.1.1.3.1", new OctetString("r0"));
        put("19.3.", DOWN, "1", new long[] {50, (long) MB, 0, (long) MB, 7});
        put("19.2.", UP, "1", new long[] {(long) MB, 10, (long) MB, 100});
        put("12.6.", TSPEC, "1", new long[] {5, 5, 0, 0});
        poll(down);
        poll(up);
        poll(tspec);
        put("19.3.", DOWN, "1", new long[] {60, (long) (3 * MB), 0, (long) (2 * MB), 12});
        put("19.2.", UP, "1", new long[] {(long) (3 * MB), 10, (long) (2 * MB), 150});
        put("12.6.", TSPEC, "1", new long[] {9, 5, 0, (long) (2 * MB)});
        poll(down);
        poll(up);
        poll(tspec);
        // 60 is as read, not a change. 3 MB − 1 MB = 2, 0 stays 0, 2 MB − 1 MB = 1, and 12−7 = 5.
        assertEquals(list(60, 2, 0, 1, 5), row(down, "wgb0"));
        // -5 is the missing status. 3 MB − 1 MB = 2, 10 stays 10 and gives 0, 2 MB − 1 MB = 1, and
        // 150−100 = 50.
        assertEquals(list(-5, 2, 0, 1, 50), row(up, "radio0"));
        // 9−5 = 4, 5 and 0 did not change, and 0 to 2 MB = 2.
        assertEquals(list(4, 0, 0, 2), row(tspec, "r0"));
        // each row is renamed on the device: the old names are gone
        agent.put(WAP + "19.3.1.1", new OctetString("wgb1"));
        agent.put(WAP + "19.2.1.1", new OctetString("radio1"));
        agent.put(WAP + "12.6.1.1.3.1", new OctetString("r1"));
        poll(down);
        poll(up);
        poll(tspec);
        assertEquals(Arrays.asList("wgb1"), new ArrayList(down.descMeasures.keySet()));
        assertEquals(Arrays.asList("radio1"), new ArrayList(up.descMeasures.keySet()));
        assertEquals(Arrays.asList("r1"), new ArrayList(tspec.descMeasures.keySet()));
    }

    // ---- WAPRadioStatTest and WAPMailAlertTest_cf

    /** A negative noise floor is reported as read, and a missing mail alert mode still leaves the other values. */
    @Test
    public void noiseFloorAndMailAlertAreReportedAsRead() {
        agent.put(WAP + "6.1.1.3.1", new OctetString("radio0"));
        agent.put(WAP + "6.1.1.2.1", new Integer32(40));
        agent.put(WAP + "6.1.1.11.1", new Integer32(-95));
        agent.put(WAP + "6.1.1.24.1", new Integer32(3));
        agent.put(WAP + "6.1.1.36.1", new Integer32(80));
        WAPRadioStatTest radio = new WAPRadioStatTest(args());
        poll(radio);
        // The reported order is not the put order: column 36 (80) comes first, then 2, 11 and 24.
        assertEquals(list(80, 40, -95, 3), row(radio, "radio0"));

        // no mode row
        agent.put(WAP + "16.1.2.0", new Integer32(4));
        agent.put(WAP + "16.1.13.0", new OctetString("mail.local"));
        agent.put(WAP + "16.1.5.0", new OctetString("25"));
        WAPMailAlertTest_cf mail = new WAPMailAlertTest_cf(args());
        poll(mail);
        // The missing mode shows as "-", and the value 4 shows as "Warning". Host and port are
        // strings as read.
        assertEquals(Arrays.asList("-", "Warning", "mail.local", "25"), mail.measures);
    }
}
