/*
 * Tests for the FortiGate FgFn* measures. Each test puts Fortinet OID values into the inherited
 * agent, builds a test from args() and checks measures or a descMeasures row. Several tests poll
 * more than once on one object and change counters between polls, so the results come from deltas
 * against the earlier poll, some divided by timeSinceLastTest. A value of -5 is what the tests
 * expect where a measure has no reading. An answer at VERSION sends the tunnel and virus tests to
 * the older OID tree.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** FortiGate tests (FgFn*) computing their measures from the Fortinet tables walked on SnmpTestAgent. */
public class FortiGateSnmpTest extends SnmpAgentCase {

    /**
     * All Fortinet OIDs below extend this prefix.
     */
    private static final String FORTINET = "1.3.6.1.4.1.12356.";
    /** The system version OID whose answer selects the older OID tree. */
    private static final String VERSION = FORTINET + "1.1.0";

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("fortigate-eg");
    }

    @Test
    public void eachProcessorTypeReportsItsOwnUsage() {
        // fgProcessorTable: usage 2, type 4, columns 6 to 8; an Intel CPU at 10 % and an NP4 at 70 %
        String proc = FORTINET + "101.4.4.2.1.";
        // Two processor rows, .1 and .2, with usages of 10 and 70.
        agent.put(proc + "2.1", new Gauge32(10));
        agent.put(proc + "2.2", new Gauge32(70));
        // The type column holds an OID, and the test turns it into the descriptor, so the rows are
        // keyed by processor kind, not by index.
        agent.put(proc + "4.1", new OID(FORTINET + "101.4.4.3.2"));
        agent.put(proc + "4.2", new OID(FORTINET + "101.4.4.3.7"));
        // Each row gets different counter values, 100 or 200 times the column, so one row's values
        // cannot pass for the other's.
        for (int column = 6; column <= 8; column++) {
            agent.put(proc + column + ".1", new Counter64(100 * column));
            agent.put(proc + column + ".2", new Counter64(200 * column));
        }
        FgFnProcessorTest test = new FgFnProcessorTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(10), ((List) test.descMeasures.get("Intel processor")).get(0));
        assertEquals(new Double(70), ((List) test.descMeasures.get("NP4 security processor")).get(0));
    }

    @Test
    public void tunnelTestGoesBackToTheFirstTreeAfterAFailedVersionQuery() {
        // Nothing is at VERSION yet, so the first computeMeasures meets a version query that
        // fails.
        FgFnVpnTunnelTest test = new FgFnVpnTunnelTest(args());
        test.descMeasures = new Hashtable();
        // the version OID does not answer once
        test.computeMeasures(new Hashtable());
        // From here on, the version answers and the tunnel table sits on the older 9.4.1 tree.
        agent.put(VERSION, new OctetString("FortiGate-60 2.80"));
        agent.put(FORTINET + "9.4.1.1.1", new OctetString("branch-vpn"));
        agent.put(FORTINET + "9.4.1.18.1", new Counter32(2048));
        agent.put(FORTINET + "9.4.1.19.1", new Counter32(1024));
        agent.put(FORTINET + "9.4.1.20.1", new Integer32(2));
        test.timeSinceLastTest = 60;
        test.computeMeasures(new Hashtable());
        // The branch-vpn row shows that the second run walked the 9.4.1 table, and all three of
        // its measures are expected as -5.
        assertEquals(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)),
                test.descMeasures.get("branch-vpn"));
    }

    /** The sixteen virus counters of the older tree, column 2 to 17, each at base + column. */
    private void virusCounters(long base) {
        // The value base + column keeps the columns distinct, and raising base by 30 raises every
        // counter by 30.
        for (int column = 2; column <= 17; column++)
            agent.put(FORTINET + "11.2.1." + column + ".1", new Counter32(base + column));
    }

    @Test
    public void virusCounterThatFailsOnceIsNotReportedAsAChange() {
        agent.put(VERSION, new OctetString("FortiGate-60 2.80"));
        virusCounters(400);
        FgFnVirusTest test = new FgFnVirusTest(args());
        test.timeSinceLastTest = 60;
        // The first run at base 400 sets the baseline for all sixteen counters.
        test.computeMeasures(new Hashtable());
        // the HTTP "detected" counter (column 4) cannot be read in the second run
        agent.mib.remove(new OID(FORTINET + "11.2.1.4.1"));
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(-5), test.measures.get(0));
        // The first measure has no reading, while the second counter did not change and gives a
        // delta of 0.
        assertEquals(new Double(0), test.measures.get(1));
        virusCounters(430);
        test.computeMeasures(new Hashtable());
        // The failed run left no value to subtract from, so even with column 4 now at 434 this run
        // still gives -5.
        assertEquals(new Double(-5), test.measures.get(0));
        virusCounters(460);
        test.computeMeasures(new Hashtable());
        // Now both runs read column 4 (434, then 464), and the delta is 30.
        assertEquals(new Double(30), test.measures.get(0));
    }

    @Test
    public void loginCountsOfTheSecondEntryAreNotDoubled() {
        // two count entries of 2 and the two logged-in users alice and bob
        String users = FORTINET + "101.12.2.4.1.";
        // Two count entries each hold 2, and the two user rows are alice and bob.
        agent.put(FORTINET + "101.12.2.3.1.2.1", new Integer32(2));
        agent.put(FORTINET + "101.12.2.3.1.2.2", new Integer32(2));
        agent.put(users + "3.1", new OctetString("alice"));
        agent.put(users + "3.2", new OctetString("bob"));
        agent.put(users + "6.1", new Integer32(120));
        agent.put(users + "6.2", new Integer32(300));
        for (int i = 1; i <= 2; i++) {
            agent.put(users + "7." + i, new Integer32(1));
            agent.put(users + "8." + i, new Integer32(1));
        }
        FgFnVpnLoginTest test = new FgFnVpnLoginTest(args());
        test.computeMeasures(new Hashtable());
        // The first measure is 2, not the 4 that adding both entries would give, and the other two
        // are expected as -5.
        assertEquals(Arrays.asList(new Double(2), new Double(-5), new Double(-5)), test.measures);
    }

    @Test
    public void blockedPercentWithoutNewRequestsIsNotInfinite() {
        // web filter counters: requests 7, blocked 8, columns 3 to 6
        String filter = FORTINET + "101.10.1.2.2.1.";
        // Columns 3 to 8 all start at 1000, so this first run is the baseline.
        for (int column = 3; column <= 8; column++)
            agent.put(filter + column + ".1", new Counter32(1000));
        FgFnWebFltrReqTest test = new FgFnWebFltrReqTest(args());
        test.computeMeasures(new Hashtable());
        // no new request, but the column 5 and 6 counters grow
        agent.put(filter + "5.1", new Counter32(1010));
        agent.put(filter + "6.1", new Counter32(1010));
        test.computeMeasures(new Hashtable());
        // The measure at index 4 follows the 10 added to columns 5 and 6.
        assertEquals(new Double(10), test.measures.get(4));
        // With no new requests, both blocked measures are expected as -5 and not a division by
        // zero.
        assertEquals(new Double(-5), test.measures.get(6));
        assertEquals(new Double(-5), test.measures.get(7));
    }

    @Test
    public void tunnelRatesComeFromTheInAndOutOctetColumns() {
        // fgVpnTunTable: phase 1 and 2 names 2 and 3, in octets 18, out octets 19, status 20 (up)
        String tun = FORTINET + "101.12.2.2.1.";
        // The descriptor joins the phase 1 and phase 2 names as "hq/hq-p2", and status 2 is the
        // row's first measure.
        agent.put(tun + "2.1", new OctetString("hq"));
        agent.put(tun + "3.1", new OctetString("hq-p2"));
        agent.put(tun + "20.1", new Integer32(2));
        FgFnVpnTunnelTest test = new FgFnVpnTunnelTest(args());
        test.descMeasures = new Hashtable();
        test.timeSinceLastTest = 10;
        // Two runs, at kb 0 and kb 10: the first run is the baseline, and the second adds 10240
        // octets in and 20480 out.
        for (long kb = 0; kb <= 10; kb += 10) {
            agent.put(tun + "18.1", new Counter64(1024 * kb));
            agent.put(tun + "19.1", new Counter64(2048 * kb));
            test.computeMeasures(new Hashtable());
        }
        // 10240 octets over 10 s, divided by 1024, is 1 a second in, and 20480 is 2 out.
        assertEquals(Arrays.asList(new Double(2), new Double(1), new Double(2)), test.descMeasures.get("hq/hq-p2"));
    }

    @Test
    public void eachHaMemberReportsItsOwnSettings() {
        // fgHaStatsTable columns 3 to 6 (settings), 7 to 10 (counters), 11 (member); two members
        String ha = FORTINET + "101.13.2.1.1.";
        // Each member's columns hold 10 * member + column, so member 1 has 13 to 16 and member 2
        // has 23 to 26 as settings.
        for (int member = 1; member <= 2; member++) {
            agent.put(ha + "11." + member, new OctetString("FG" + member));
            for (int column = 3; column <= 10; column++)
                agent.put(ha + column + "." + member, new Integer32(10 * member + column));
        }
        FgFnHaStatusTest test = new FgFnHaStatusTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Each member's first four measures must be its own columns 3 to 6, looked up by the name
        // in column 11.
        for (int member = 1; member <= 2; member++)
            assertEquals(Arrays.asList(new Double(10 * member + 3), new Double(10 * member + 4), new Double(10 * member + 5),
                    new Double(10 * member + 6)), ((List) test.descMeasures.get("FG" + member)).subList(0, 4));
    }
}
