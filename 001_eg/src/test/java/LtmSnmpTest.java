/*
 * Each test puts values under column OIDs of an F5 table into the SNMP agent that SnmpAgentCase
 * runs, then builds a test with args() and polls once. Two tests check the rows in descMeasures.
 * The third runs the pool and virtual-server tests, then hands each to an anonymous drilldown
 * subclass whose uploadResults copies its output into one list instead of uploading.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** F5 BIG-IP LTM tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class LtmSnmpTest extends SnmpAgentCase {

    /** A CPU the system walk lacks is left out; the other CPUs are still reported. */
    @Test
    public void cpuRowWithoutSystemValueDoesNotEndThePoll() {
        String cpu = "1.3.6.1.4.1.3375.2.1.3.1.2.1.";
        // Columns 1 and 2 exist for CPUs 0 and 1, but column 3 only for CPU 0, so CPU 1 lacks the
        // system value.
        for (int i = 0; i < 2; i++) {
            agent.put(cpu + "1." + i, new Integer32(i));
            agent.put(cpu + "2." + i, new Integer32(10 + i));
        }
        agent.put(cpu + "3.0", new Integer32(5));
        LtmCpuTest test = new LtmCpuTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), 1, test.descMeasures.size());
        // Only Cpu_0 is reported, with its column 2 value, 10, and its column 3 value, 5.
        assertEquals(Arrays.asList(new Double(10), new Double(5)), test.descMeasures.get("Cpu_0"));
    }

    /** A pool whose last column is not numeric is still reported, with -5 there. */
    @Test
    public void nonNumericPoolAvailabilityIsReportedAsUnknown() {
        String pool = "1.3.6.1.4.1.3375.2.2.5.2.3.1.";
        // All four columns share one row index suffix, which makes them a single pool row.
        agent.put(pool + "1.5.119.101.98", new OctetString("web"));
        agent.put(pool + "6.5.119.101.98", new OctetString("available"));
        agent.put(pool + "7.5.119.101.98", new Counter64(200));
        agent.put(pool + "8.5.119.101.98", new Counter64(40));
        LtmPoolDetailsTest test = new LtmPoolDetailsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        java.util.List m = (java.util.List) test.descMeasures.get("web");
        assertNotNull(test.descMeasures.toString(), m);
        // Index 8 holds -5 for the pool whose last column is the text "available".
        assertEquals(new Double(-5), m.get(8));
    }

    /** A pool's and a virtual server's status detail text is the drilldown view of their rows. */
    @Test
    public void statusDetailIsTheDrilldownViewOfPoolsAndVirtualServers() {
        // The same row, with the same status text in column 5, is put into both the pool table and
        // the virtual-server table.
        for (String table : new String[] {"1.3.6.1.4.1.3375.2.2.5.5.2.1.", "1.3.6.1.4.1.3375.2.2.10.13.2.1."}) {
            agent.put(table + "1.3.119.101.98", new OctetString("web"));
            agent.put(table + "2.3.119.101.98", new Integer32(1));
            agent.put(table + "3.3.119.101.98", new Integer32(1));
            agent.put(table + "5.3.119.101.98", new OctetString("The children pool member(s) are up"));
        }
        final ArrayList uploaded = new ArrayList();
        LtmPoolTest pools = new LtmPoolTest(args());
        pools.descMeasures = new Hashtable();
        pools.computeMeasures(new Hashtable());
        // Overriding uploadResults collects the drilldown output into uploaded; returning true
        // reports each upload as done.
        new LtmPoolTest_DD("LtmPoolTest") {
            public boolean uploadResults(String methodName, String measureName, String reportingName, String portNo,
                    String siteName, String info, String msmtHost, String msmtTime, String state) {
                uploaded.addAll(output);
                return true;
            }
        }.PoolStatus_dd("m", "n", "h", "r", "p", "s", "+web", "h", "t", "e", pools);
        LtmVServerTest servers = new LtmVServerTest(args());
        servers.descMeasures = new Hashtable();
        servers.computeMeasures(new Hashtable());
        new LtmVServerTest_DD("LtmVServerTest") {
            public boolean uploadResults(String methodName, String measureName, String reportingName, String portNo,
                    String siteName, String info, String msmtHost, String msmtTime, String state) {
                uploaded.addAll(output);
                return true;
            }
        }.VsStatus_dd("m", "n", "h", "r", "p", "s", "+web", "h", "t", "e", servers);
        // One text per table is expected, each starting with the status detail put in column 5.
        assertEquals(uploaded.toString(), 2, uploaded.size());
        assertTrue((String) uploaded.get(0), ((String) uploaded.get(0)).startsWith("The children pool member(s) are up"));
        assertTrue((String) uploaded.get(1), ((String) uploaded.get(1)).startsWith("The children pool member(s) are up"));
    }
}
