import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OctetString;

/**
 * Cache (InterSystems Caché) SNMP tests computing their measures from the Caché tables walked on
 * a small SNMP4J agent started by the test (SnmpTestAgent).
 */
public class CacheSnmpTest extends SnmpAgentCase {

    private static final String CACHE = "1.3.6.1.4.1.16563.1.1.";

    @Before
    public void cacheInstances() {
        // two Caché instances, 1 and 2
        agent.put(CACHE + "1.1.2.1", new OctetString("CACHE1"));
        agent.put(CACHE + "1.1.2.2", new OctetString("CACHE2"));
    }

    /** The 18 columns of the performance table of one instance, each column's counter at base + column. */
    private void perf(int instance, long base) {
        // Column c of the instance holds base + c, so perf(1, 1000) gives 1001 to 1018.
        for (int column = 1; column <= 18; column++)
            agent.put(CACHE + "2.1." + column + "." + instance, new Counter32(base + column));
    }

    private CachePerfTest perfTest(String instanceName) {
        CachePerfTest test = new CachePerfTest(args("-instanceName", instanceName));
        test.descMeasures = new Hashtable();
        return test;
    }

    @Test
    public void firstPollReportsTheEighteenDeclaredMeasures() {
        perf(1, 1000);
        perf(2, 5000);
        CachePerfTest test = perfTest("all");
        test.computeMeasures(new Hashtable());
        List row = (List) test.descMeasures.get("CACHE1");
        assertNotNull("no row for CACHE1: " + test.descMeasures, row);
        assertEquals(18, row.size());
        // The first poll has no previous values, so the rate measures report -5.
        assertEquals(new Double(-5), row.get(11));
        // the raw counters 13 to 18
        assertEquals(new Double(1013), row.get(12));
    }

    @Test
    public void configuredInstanceGetsItsOwnRates() {
        perf(1, 1000);
        perf(2, 5000);
        CachePerfTest test = perfTest("CACHE2");
        test.computeMeasures(new Hashtable());
        // CACHE2's counters grow by 600 in 60 s: 10 a second; CACHE1's do not move
        perf(2, 5600);
        // The rate divides the growth by this interval: 600 / 60 = 10 a second.
        test.timeSinceLastTest = 60;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // "-instanceName CACHE2" restricts the rows to that instance.
        assertEquals(1, test.descMeasures.size());
        List row = (List) test.descMeasures.get("CACHE2");
        assertEquals(new Double(10), row.get(0));
        // Index 11 is the plain growth, 5600-5000 = 600, not a rate.
        assertEquals(new Double(600), row.get(11));
        // The raw counter is 5600 + 13.
        assertEquals(new Double(5613), row.get(12));
    }

    @Test
    public void ecpDataServerWithAMissingColumnStillReports() {
        // ECP data server row of CACHE1 with references and get requests only
        agent.put(CACHE + "5.1.1.1", new Counter32(100));
        agent.put(CACHE + "5.1.2.1", new Counter32(50));
        EcpDataServerTest test = new EcpDataServerTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Column 3 is absent, so it reports -5 instead of failing the row.
        assertEquals(new Double(-5), ((List) test.descMeasures.get("CACHE1")).get(2));
        agent.put(CACHE + "5.1.1.1", new Counter32(160));
        test.timeSinceLastTest = 60;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List row = (List) test.descMeasures.get("CACHE1");
        // 160 - 100 = 60, while the missing column stays -5.
        assertEquals(new Double(60), row.get(0));
        assertEquals(new Double(-5), row.get(2));
    }

    @Test
    public void ecpAppServerWithAMissingColumnStillReports() {
        // ECP application server row of CACHE1 with references only
        agent.put(CACHE + "4.1.1.1", new Counter32(100));
        EcpAppServerTest test = new EcpAppServerTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        agent.put(CACHE + "4.1.1.1", new Counter32(160));
        test.timeSinceLastTest = 60;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List row = (List) test.descMeasures.get("CACHE1");
        assertEquals(new Double(60), row.get(0));
        // 160 - 100 = 60 at index 0; every other column is absent and index 1 reports -5.
        assertEquals(new Double(-5), row.get(1));
    }
}
