/*
 * Each test puts cells into the test agent under a table's OID prefix and builds one CpsLB test
 * from args(). It then replaces descMeasures and runs computeMeasures once, so every assertion is
 * on a single poll. The checks are on the row keyed by the name cell's string: a pool farm, an
 * HTTP instance and a server.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Load balancer pool, HTTP and server statistics (CpsLB*Test) computed from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class CpsSnmpTest extends SnmpAgentCase {

    /**
     * POOL has no trailing dot, so each cell key below starts with one; LB ends with a dot and its
     * keys do not.
     */
    private static final String POOL = "1.3.6.1.4.1.24427.20.20.20.10.10.50";
    private static final String LB = "1.3.6.1.4.1.24427.20.20.20.10.10.";

    @Test
    public void farmWithANamedServiceChainIsReported() {
        agent.put(POOL + ".10.0", new Integer32(1));
        agent.put(POOL + ".20.10.20.1", new OctetString("web-farm"));
        // The expected 12.5 at index 2 is 25 as a percentage of this 200.
        agent.put(POOL + ".40.10.90.1", new Integer32(25));
        agent.put(POOL + ".40.10.100.1", new Counter32(200));
        agent.put(POOL + ".40.10.110.1", new Integer32(1));
        agent.put(POOL + ".40.10.350.1", new OctetString("chain-a"));
        agent.put(POOL + ".40.10.360.1", new Integer32(3));
        CpsLBPoolStTest test = new CpsLBPoolStTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // A missing row fails the test with the whole descMeasures in its message rather than a
        // bare null.
        ArrayList row = (ArrayList) test.descMeasures.get("web-farm");
        assertNotNull("no row for the farm: " + test.descMeasures, row);
        assertEquals(10, row.size());
        assertEquals(new Double(12.5), row.get(2));
        assertEquals(new Double(1), row.get(3));
        // No cell is put for the value at index 8, and the row is expected to hold -5 there; index
        // 9 carries the 3 of the service chain cell.
        assertEquals(new Double(-5), row.get(8));
        assertEquals(new Double(3), row.get(9));
    }

    @Test
    public void httpErrorRateIsTheFailedShareOfProcessedTransactions() {
        agent.put(LB + "40.50.0", new Integer32(1));
        agent.put(LB + "40.60.10.20.1", new OctetString("web"));
        // The expected 25 at index 2 is 30 as a percentage of this 120.
        agent.put(LB + "40.140.10.150.1", new Counter32(120));
        agent.put(LB + "40.140.10.160.1", new Counter32(30));
        CpsLBClHttpsTest test = new CpsLBClHttpsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList row = (ArrayList) test.descMeasures.get("web");
        assertNotNull("no row for the instance: " + test.descMeasures, row);
        assertEquals(new Double(25), row.get(2));
    }

    @Test
    public void serverCheckFailuresAreReportedAsACount() {
        agent.put(LB + "90.20.10.20.1", new OctetString("srv1"));
        // On this single poll index 5 is expected to equal the raw counter value of 3, with no
        // earlier poll to diff against.
        agent.put(LB + "90.40.10.110.1", new Counter32(3));
        CpsLBSrvrStTest test = new CpsLBSrvrStTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList row = (ArrayList) test.descMeasures.get("srv1");
        assertNotNull("no row for the server: " + test.descMeasures, row);
        assertEquals(new Double(3), row.get(5));
    }
}
