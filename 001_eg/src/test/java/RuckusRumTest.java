/*
 * Checks the Ruckus ZoneDirector SNMP tests by writing values under fixed OID prefixes into the
 * shared agent, then polling each test once or twice. The column number and the row index are
 * appended to a prefix, so each write reaches one table cell or scalar. Rates depend on the
 * seconds given to poll, and a row that has no earlier sample is expected to report -5. One case
 * instead builds a RUM record and its component sets by hand and reads the summaries computed over
 * them.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Ruckus ZoneDirector SNMP tests (RZD*) polling a small SNMP4J agent (SnmpTestAgent), and the RUM
 * summaries of RUMMeasureCategory.
 */
public class RuckusRumTest extends SnmpAgentCase {

    /**
     * OID prefixes. A column and a row index are appended to each, for example WLAN + "108.1" is
     * column 108 of row 1.
     */
    private static final String ZD = "1.3.6.1.4.1.25053.1.2.1.1.1.";
    private static final String WLAN = "1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.";
    private static final String AP = "1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.";
    private static final String RADIO = "1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.";
    private static final String STA = "1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.";

    /** Some of these tests read the detail separator from the install folder. */
    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("ruckus-eg");
    }

    /**
     * Fails with the whole descriptor table in the message, so a wrong key shows which keys were
     * reported.
     */
    private static List row(GenericTest test, String name) {
        List row = (List) test.descMeasures.get(name);
        assertNotNull("no row for " + name + " in " + test.descMeasures, row);
        return row;
    }

    /**
     * timeSinceLastTest is the interval behind the rates: a counter rising from 10 to 40 with
     * seconds 10 is expected as 3. Both result holders are reset, so the assertions see this poll
     * only.
     */
    private static void poll(EgSnmpGenericTest test, double seconds) {
        test.timeSinceLastTest = seconds;
        test.descMeasures = new Hashtable();
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
    }

    // ---- RUMMeasureCategory

    @Test
    public void errorWithAnIgnoredAndACountedCodeIsNotAlsoNormal() {
        RUMMeasureData page = new RUMMeasureData();
        page.setKey("k1");
        page.setApplicationName("shop");
        page.setGroupName("web");
        page.setPageType("home");
        // Two codes: 404 is ignored for "All" and 500 is not, so the record must count as one
        // error and zero normal requests.
        page.setErrorMessage("[404 Not Found],[500 Server Error]");
        page.setIgnoreErrorMessage("404:All");
        Hashtable records = new Hashtable();
        records.put("k1", page);
        Hashtable components = new Hashtable();
        String[] sets = {"app", "browser", "city", "country", "device", "pageType", "region", "group"};
        // Every component set holds only "k1", so each summary covers this single record.
        for (int i = 0; i < sets.length; i++)
            components.put(sets[i], new HashSet(Arrays.asList(new String[] {"k1"})));
        ArrayList pageTypes = new ArrayList(Arrays.asList(new String[] {"home"}));

        // The result maps a category name ("application", "group") to a table of summaries keyed
        // by name.
        Hashtable summaries = new RUMMeasureCategory().computeSummarizedData(records, components, "t", pageTypes);
        RUMSummaryData app = (RUMSummaryData) ((Hashtable) summaries.get("application")).get("shop");
        RUMSummaryData group = (RUMSummaryData) ((Hashtable) summaries.get("group")).get("web");
        assertEquals(new Double(1), app.getErrorRequestCount());
        assertEquals(new Double(0), app.getNormalRequestCount());
        assertEquals(new Double(0), group.getNormalRequestCount());
        // the health column after the record key is "Error" alone, followed by the time zone
        List dash = (List) app.getDDDataList().get(0);
        assertEquals("Error", dash.get(11));
        assertFalse(dash.contains("Healthy"));
    }

    // ---- RZDWLANInfoTest

    /** One WLAN row: its id and the ten counters, in the order of the test's list. */
    private void wlan(int row, String id, long[] counters) {
        // Column numbers in the order the counters array fills them. The WLAN id is written
        // separately to column 108.
        String[] columns = {"12", "16", "14", "15", "13", "45", "44", "26", "28", "29"};
        agent.put(WLAN + "108." + row, new OctetString(id));
        for (int i = 0; i < columns.length; i++)
            agent.put(WLAN + columns[i] + "." + row, new Counter32(counters[i]));
    }

    @Test
    public void wlanRatesComeFromTheirOwnCounters() {
        // An all-zero baseline, so the second poll's values are the deltas over 10 s.
        wlan(1, "7", new long[10]);
        RZDWLANInfoTest test = new RZDWLANInfoTest(args());
        poll(test, 10);
        // 20 MB and 10 MB, then 30, 40, 50 bad frames, 60 auth, 80 auth OK, 90 assoc, 20 assoc OK
        wlan(1, "7", new long[] {20971520, 10485760, 30, 40, 50, 60, 80, 90, 20, 5});
        poll(test, 10);
        // The leading 7 is the id "7" as a number. 20971520 bytes over 10 s is 2 MB per second and
        // 10485760 is 1. The final 25 matches 5 out of 20 as a percent.
        assertEquals(Arrays.asList(new Double(7), new Double(2), new Double(1), new Double(3), new Double(4),
                new Double(5), new Double(6), new Double(8), new Double(9), new Double(2), new Double(25)),
                row(test, "7"));
    }

    @Test
    public void wlanAddedAfterTheFirstSampleIsReported() {
        wlan(1, "7", new long[10]);
        RZDWLANInfoTest test = new RZDWLANInfoTest(args());
        poll(test, 10);
        // WLAN "8" first appears in the second poll. It has no earlier sample, so the test expects
        // -5 for it, next to WLAN "7" in a two-row table.
        wlan(2, "8", new long[10]);
        poll(test, 10);
        assertEquals(new Double(-5), row(test, "8").get(1));
        assertEquals(2, test.descMeasures.size());
    }

    // ---- RZDApRadioTest

    /** Radio row 1 "ap1" of type 1, counters in the walk order of the test, rssi 35, performance 1. */
    private void radio(long base) {
        agent.put(RADIO + "3.1", new Integer32(1));
        agent.put(RADIO + "1.1", new OctetString("ap1"));
        String[] counters = {"40", "13", "10", "14", "11", "15", "12", "28"};
        // Counter i is set to base * (i + 1), so the second poll with base 10 raises the first
        // counter by 10 over 10 s.
        for (int i = 0; i < counters.length; i++)
            agent.put(RADIO + counters[i] + ".1", new Counter32(base * (i + 1)));
        agent.put(RADIO + "16.1", new Integer32(35));
        agent.put(RADIO + "17.1", new Integer32(1));
        agent.put(RADIO + "27.1", new Integer32(1));
        agent.put(RADIO + "5.1", new Counter32(999));
        agent.put(RADIO + "18.1", new Integer32(6));
    }

    @Test
    public void radioRateRssiAndPerformanceComeFromTheirColumns() {
        radio(0);
        RZDApRadioTest test = new RZDApRadioTest(args());
        poll(test, 10);
        // every counter i grows by 10 * (i + 1) in 10 s
        radio(10);
        poll(test, 10);
        // The row key "Radio11a-ap1" is expected for radio type 1 and name "ap1".
        List row = row(test, "Radio11a-ap1");
        // 10 over 10 s gives 1 per second. Index 11 is the rssi of 35 from column 16, and index 12
        // is the 1 of column 17.
        assertEquals(new Double(1), row.get(0));
        assertEquals(new Double(35), row.get(11));
        assertEquals(new Double(1), row.get(12));
    }

    // ---- RZDEthernetTest

    private void port(int row, String name, long count) {
        agent.put(ZD + "18.2.1.2." + row, new OctetString(name));
        // All eight counter columns of a port hold the same value, so "eth0" keeps zero deltas
        // between polls.
        String[] columns = {"5", "16", "17", "20", "21", "18", "19", "9"};
        for (int i = 0; i < columns.length; i++)
            agent.put(ZD + "18.2.1." + columns[i] + "." + row, new Counter32(count));
    }

    @Test
    public void portAddedAfterTheFirstPollIsReported() {
        port(1, "eth0", 100);
        RZDEthernetTest test = new RZDEthernetTest(args());
        poll(test, 10);
        // Port "eth1" appears only in the second poll. It is expected to get its own row with -5,
        // and the table should hold both ports.
        port(2, "eth1", 100);
        poll(test, 10);
        assertEquals(new Double(-5), row(test, "eth1").get(1));
        assertEquals(2, test.descMeasures.size());
    }

    // ---- RZDUserInfoTest

    @Test
    public void userWithoutANameStillGetsARow() {
        // Only the MAC column and one counter are served. The row is keyed "User_1-aa:bb" from the
        // row index and the MAC, and still has 13 values.
        agent.put(STA + "1.1", new OctetString("aa:bb"));
        agent.put(STA + "11.1", new Counter32(10));
        RZDUserInfoTest test = new RZDUserInfoTest(args());
        poll(test, 10);
        assertEquals(13, row(test, "User_1-aa:bb").size());
    }

    // ---- RZDUserInfoTest_cf

    @Test
    public void userWithoutARadioTypeDoesNotStopTheRows() {
        // The row key comes from column 5 and the MAC, and the value at index 1 comes from column
        // 3. No radio type column is served.
        agent.put(STA + "5.1", new OctetString("alice"));
        agent.put(STA + "1.1", new OctetString("aa:bb"));
        agent.put(STA + "3.1", new OctetString("Alice"));
        RZDUserInfoTest_cf test = new RZDUserInfoTest_cf(args());
        poll(test, 10);
        assertEquals("Alice", row(test, "alice-aa:bb").get(1));
    }

    // ---- RZDWlanInfoTest_cf

    @Test
    public void wlanWithoutFlagColumnsIsReported() {
        agent.put(WLAN + "108.1", new OctetString("guest"));
        agent.put(WLAN + "1.1", new OctetString("GuestNet"));
        RZDWlanInfoTest_cf test = new RZDWlanInfoTest_cf(args());
        poll(test, 10);
        List row = row(test, "guest");
        assertEquals("GuestNet", row.get(0));
        // With no flag columns served, the value at index 3 is expected to be "No".
        assertEquals("No", row.get(3));
    }

    // ---- RZDApInfoTest

    private void accessPoint(long registered) {
        agent.put(AP + "1.1", new OctetString("ap1"));
        agent.put(AP + "13.1", new Integer32(2));
        // Column 21 is a counter, so the second poll's rate comes from its delta: 40 - 10 over 10
        // s gives 3.
        agent.put(AP + "21.1", new Counter32(registered));
    }

    @Test
    public void accessPointWithoutARadioTypeIsReported() {
        accessPoint(10);
        // the detail table names the AP but serves no radio type
        agent.put(RADIO + "1.1", new OctetString("ap1"));
        RZDApInfoTest test = new RZDApInfoTest(args());
        poll(test, 10);
        // Even with no radio type, the access point's row is expected to carry all 15 values.
        assertEquals(15, row(test, "ap1").size());
    }

    @Test
    public void registeredClientRateIsClientsPerSecond() {
        accessPoint(10);
        RZDApInfoTest test = new RZDApInfoTest(args());
        poll(test, 10);
        accessPoint(40);
        poll(test, 10);
        assertEquals(new Double(3), row(test, "ap1").get(8));
    }

    // ---- RZDUpTimeTest and RZDApUpTimeTest

    @Test
    public void unreadableControllerUptimeIsNoRestart() {
        agent.put(ZD + "1.8.0", new OctetString("1:02:03:04.50"));
        RZDUpTimeTest test = new RZDUpTimeTest(args());
        poll(test, 10);
        // A readable uptime is followed by one that cannot be parsed. All three measures are then
        // expected to be -5, rather than values that report a restart.
        agent.put(ZD + "1.8.0", new OctetString("unknown"));
        poll(test, 10);
        assertEquals(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)), test.measures);
    }

    @Test
    public void unreadableAccessPointUptimeIsNoReboot() {
        agent.put(AP + "1.1", new OctetString("ap1"));
        agent.put(AP + "6.1", new OctetString("1:02:03:04.50"));
        RZDApUpTimeTest test = new RZDApUpTimeTest(args());
        poll(test, 10);
        agent.put(AP + "6.1", new OctetString("unknown"));
        // The same rule holds per access point: its row falls back to three -5 values.
        poll(test, 10);
        assertEquals(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)), row(test, "ap1"));
    }

    // ---- RZDDetailStatTest

    @Test
    public void counterMissingFromOnePollGivesNoRateNextPoll() {
        // Seven scalar counters hold 100 in both polls. Counter 15.8.0 appears only in the second
        // poll.
        String[] scalars = {"15.5.0", "15.9.0", "15.6.0", "15.11.0", "15.12.0", "15.10.0", "15.7.0"};
        for (int i = 0; i < scalars.length; i++)
            agent.put(ZD + scalars[i], new Counter32(100));
        // the tx counter is missing from the first poll
        RZDDetailStatTest test = new RZDDetailStatTest(args());
        poll(test, 10);
        agent.put(ZD + "15.8.0", new Counter32(1000000));
        poll(test, 10);
        // The first measure has no earlier sample, so it is -5. The second is 0, which is the rate
        // of a counter that stayed at 100 over 10 s.
        assertEquals(new Double(-5), test.measures.get(0));
        assertEquals(new Double(0), test.measures.get(1));
    }
}
