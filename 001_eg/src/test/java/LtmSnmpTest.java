import static org.junit.Assert.*;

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
        // CPU table: column 1 is the index, column 2 is filled for both CPUs, column 3 only for
        // CPU 0.
        String cpu = "1.3.6.1.4.1.3375.2.1.3.1.2.1.";
        for (int i = 0; i < 2; i++) {
            agent.put(cpu + "1." + i, new Integer32(i));
            agent.put(cpu + "2." + i, new Integer32(10 + i));
        }
        // CPU 1 has no column 3 value, so only Cpu_0 is reported, with [10, 5].
        agent.put(cpu + "3.0", new Integer32(5));
        LtmCpuTest test = new LtmCpuTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), 1, test.descMeasures.size());
        assertEquals(Arrays.asList(new Double(10), new Double(5)), test.descMeasures.get("Cpu_0"));
    }

    /** A pool whose last column is not numeric is still reported, with -5 there. */
    @Test
    public void nonNumericPoolAvailabilityIsReportedAsUnknown() {
        String pool = "1.3.6.1.4.1.3375.2.2.5.2.3.1.";
        // Column 1 is the pool name, column 6 holds the availability as text, and columns 7 and 8
        // are counters.
        agent.put(pool + "1.5.119.101.98", new OctetString("web"));
        agent.put(pool + "6.5.119.101.98", new OctetString("available"));
        agent.put(pool + "7.5.119.101.98", new Counter64(200));
        agent.put(pool + "8.5.119.101.98", new Counter64(40));
        LtmPoolDetailsTest test = new LtmPoolDetailsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        java.util.List m = (java.util.List) test.descMeasures.get("web");
        assertNotNull(test.descMeasures.toString(), m);
        // Index 8 is the availability. A non-numeric value gives -5.
        assertEquals(new Double(-5), m.get(8));
    }
}
