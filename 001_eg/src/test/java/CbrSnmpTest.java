import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Branch repeater SNMP tests (Cbr*) computing their measures from the repeater's tables walked on
 * a small SNMP4J agent started by the test (SnmpTestAgent).
 */
public class CbrSnmpTest extends SnmpAgentCase {

    private static final String CBR = "1.3.6.1.4.1.3845.30.4.1.1.2.";

    /** Row 1 of the ICA table, circuit "ica1": KB in and out, 3 connections, status 1. */
    private void ica(long kbIn, long kbOut) {
        agent.put(CBR + "4.1.1.1", new Integer32(1));
        agent.put(CBR + "4.1.2.1", new OctetString("ica1"));
        agent.put(CBR + "4.1.4.1", new Counter32(kbIn));
        agent.put(CBR + "4.1.5.1", new Integer32(3));
        agent.put(CBR + "4.1.6.1", new Counter32(kbOut));
        agent.put(CBR + "4.1.7.1", new Integer32(1));
    }

    @Test
    public void icaTrafficIsTheRateOfThisPoll() {
        ica(1000, 2000);
        CbrIcaStatsTest test = new CbrIcaStatsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());

        // 3000 KB in and 600 KB out in 300 s
        ica(4000, 2600);
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List row = (List) test.descMeasures.get("ica1");
        assertNotNull("no row for ica1: " + test.descMeasures, row);
        assertEquals(new Double(10), row.get(0));
        assertEquals(new Double(2), row.get(1));
    }

    @Test
    public void applicationWithoutAStatusCellDoesNotStopThePoll() {
        // applications 1 "web" and 2 "mail"; the agent serves no status cell for "mail"
        for (int row = 1; row <= 2; row++) {
            agent.put(CBR + "7.1.1." + row, new Integer32(row));
            agent.put(CBR + "7.1.2." + row, new OctetString(row == 1 ? "web" : "mail"));
            for (int column = 6; column <= 12; column++)
                agent.put(CBR + "7.1." + column + "." + row, new Counter32(100));
        }
        agent.put(CBR + "7.1.13.1", new Integer32(1));
        CbrAppStatsTest test = new CbrAppStatsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(2, test.descMeasures.size());
        assertEquals(8, ((List) test.descMeasures.get("mail")).size());
    }

    /** Polls a table whose row 1 is "r1" twice, its counter column going from 1000 to 4000 in 300 s. */
    private List rateRow(EgSnmpGenericTest test, String table, int column) {
        agent.put(CBR + table + ".1.1", new Integer32(1));
        agent.put(CBR + table + ".2.1", new OctetString("r1"));
        agent.put(CBR + table + "." + column + ".1", new Counter32(1000));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        agent.put(CBR + table + "." + column + ".1", new Counter32(4000));
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return (List) test.descMeasures.get("r1");
    }

    @Test
    public void applicationLinkAndQosCountersGiveTheirRate() {
        // 3000 KB in 300 s: the in bytes, the in counter and the pre-bandwidth of the three tables
        assertEquals(new Double(10), rateRow(new CbrAppStatsTest(args()), "7.1", 6).get(0));
        assertEquals(new Double(10), rateRow(new CbrLinkStatsTest(args()), "6.1", 3).get(0));
        assertEquals(new Double(10), rateRow(new CbrQosStatsTest(args()), "8.1", 4).get(0));
    }

    /** Policies "p1" and "p2" of the service policy table: direction 1 and 2, target 100, counters as given. */
    private void policies(long counters) {
        for (int row = 1; row <= 2; row++) {
            agent.put(CBR + "2.1.1." + row, new Integer32(row));
            agent.put(CBR + "2.1.2." + row, new OctetString("p" + row));
            agent.put(CBR + "2.1.3." + row, new Integer32(row));
            agent.put(CBR + "2.1.5." + row, new Integer32(100));
            for (int column = 6; column <= 12; column++)
                agent.put(CBR + "2.1." + column + "." + row, new Counter32(counters));
        }
    }

    @Test
    public void policyTargetIsReadAndItsOfferedPacketsDiffed() {
        policies(1024);
        CbrSvcStatsTest test = new CbrSvcStatsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // the first poll reports each policy's own direction and target
        assertEquals(new Double(1), ((List) test.descMeasures.get("p1")).get(0));
        assertEquals(new Double(2), ((List) test.descMeasures.get("p2")).get(0));
        assertEquals(new Double(100), ((List) test.descMeasures.get("p1")).get(2));

        // 10240 packets offered since, reported in units of 1024 as the other counters
        policies(11264);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List row = (List) test.descMeasures.get("p1");
        assertEquals(new Double(100), row.get(2));
        assertEquals(new Double(10), row.get(3));
    }

    @Test
    public void uptimeDropIsTheOnlyReboot() {
        String uptime = "1.3.6.1.4.1.3845.30.4.1.1.1.28.0";
        agent.put(uptime, new OctetString("7200 seconds"));
        CbrUptimeTest test = new CbrUptimeTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(0), test.measures.get(0));
        agent.put(uptime, new OctetString("300 seconds"));
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(100), test.measures.get(0));
    }
}
