import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Counters and states of host devices (network interfaces, RSA authentication, printer outputs)
 * polled from SnmpTestAgent.
 */
public class OsSnmpTest extends SnmpAgentCase {

    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("os-snmp");
    }

    /** An up interface whose octet counters did not move since the last poll carries no traffic, not the rates of the poll before. */
    @Test
    public void idleInterfaceReportsNoTraffic() {
        // IF-MIB row 1: description lan0, speed 100000000 bit/s, admin and oper status 1 (up).
        agent.put("1.3.6.1.2.1.2.2.1.2.1", new OctetString("lan0"));
        agent.put("1.3.6.1.2.1.2.2.1.5.1", new Gauge32(100000000));
        agent.put("1.3.6.1.2.1.2.2.1.7.1", new Integer32(1));
        agent.put("1.3.6.1.2.1.2.2.1.8.1", new Integer32(1));
        NetworkInterfaceTest test = new NetworkInterfaceTest(args());
        // Every poll writes its rows into this one table; the lan0 row left by the last poll is
        // checked.
        test.descMeasures = new Hashtable();
        // 13107200 octets over 100 s are 1 Mbps; then none
        for (long octets : new long[] {1000000, 14107200, 14107200}) {
            // In and out octets move together; the third poll repeats the second value, so both
            // deltas are zero.
            agent.put("1.3.6.1.2.1.2.2.1.10.1", new Counter32(octets));
            agent.put("1.3.6.1.2.1.2.2.1.16.1", new Counter32(octets));
            // Each poll is 100 s after the one before.
            test.timeSinceLastTest = 100;
            test.computeMeasures(new Hashtable());
        }
        // status, in and out Mbps
        ArrayList row = (ArrayList) test.descMeasures.get("lan0");
        assertEquals(Arrays.asList(new Double(100), new Double(0), new Double(0)), row.subList(0, 3));
    }

    /**
     * Sets the total, the successes (total minus failed) and the failures; the last two counters
     * stay at 1.
     */
    private void authCounters(long total, long failed) {
        agent.put("1.3.6.1.4.1.2197.20.10.0", new Counter32(total));
        agent.put("1.3.6.1.4.1.2197.20.12.0", new Counter32(total - failed));
        agent.put("1.3.6.1.4.1.2197.20.14.0", new Counter32(failed));
        agent.put("1.3.6.1.4.1.2197.30.1.9.0", new Counter32(1));
        agent.put("1.3.6.1.4.1.2197.30.1.10.0", new Counter32(1));
    }

    /** 10 failures among the 100 authentications since the last poll are 10 percent, whatever the counters' totals. */
    @Test
    public void rsaFailureRateIsOverTheAuthenticationsOfThePoll() {
        RSAAuthenticateTest test = new RSAAuthenticateTest(args());
        authCounters(1000, 10);
        test.computeMeasures(new Hashtable());
        // Totals 1000 to 1100 give 100 authentications and failures 10 to 20 give 10, so the rate
        // is 10 / 100 = 10 percent.
        authCounters(1100, 20);
        test.computeMeasures(new Hashtable());
        // total, success, failed increments, failure rate
        assertEquals(100, ((Double) test.measures.get(0)).doubleValue(), 0);
        assertEquals(10, ((Double) test.measures.get(2)).doubleValue(), 0);
        assertEquals(10, ((Double) test.measures.get(3)).doubleValue(), 0.001);
    }

    /** An output whose status (9: 1001) sets no availability reports 0, not the -1 of its earlier status (5: 101). */
    @Test
    public void printerOutputAvailabilityIsOfThisPoll() {
        PrinterOutputTest test = new PrinterOutputTest(args());
        test.descMeasures = new Hashtable();
        agent.put("1.3.6.1.2.1.43.9.2.1.12.1.1", new OctetString("tray"));
        agent.put("1.3.6.1.2.1.43.9.2.1.6.1.1", new Integer32(5));
        test.computeMeasures(new Hashtable());
        // Same output, new status; descMeasures is not reset, so the tray row left is the one from
        // this poll.
        agent.put("1.3.6.1.2.1.43.9.2.1.6.1.1", new Integer32(9));
        test.computeMeasures(new Hashtable());
        // availability, busy
        assertEquals(Arrays.asList(new Double(0), new Double(1)), test.descMeasures.get("tray"));
    }
}
