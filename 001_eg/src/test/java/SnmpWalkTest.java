/*
 * Before each test, a fresh SnmpTestAgent with community "public" is filled with six values of the
 * CPU table, and it is closed after each test. A10CPUTest is pointed at the agent's port through
 * -snmpPort. It walks the table and names one measure per row from the row's type and id.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.Integer32;

/**
 * A vendor SNMP test (A10CPUTest) computing its measures from a table walked (com.eg.snmpgetsubtree)
 * on a small SNMP4J agent started by the test (SnmpTestAgent).
 */
public class SnmpWalkTest {

    /**
     * The OID keeps the leading dot used when the measure walks it. agent.put receives it without
     * the dot, via substring(1).
     */
    private static final String CPU = ".1.3.6.1.4.1.22610.2.4.1.3.2.1";
    private SnmpTestAgent agent;

    @Before
    public void startAgent() throws Exception {
        agent = new SnmpTestAgent("public");
        // A10 CPU table: id, load, type (1 control, 0 data) of two CPUs
        agent.put(CPU.substring(1) + ".1.1", new Integer32(1));
        agent.put(CPU.substring(1) + ".1.2", new Integer32(2));
        agent.put(CPU.substring(1) + ".2.1", new Integer32(12));
        agent.put(CPU.substring(1) + ".2.2", new Integer32(47));
        agent.put(CPU.substring(1) + ".4.1", new Integer32(1));
        agent.put(CPU.substring(1) + ".4.2", new Integer32(0));
    }

    @After
    public void stopAgent() throws Exception {
        agent.close();
    }

    @Test
    public void a10CpuTestMeasuresComeFromTheWalkedTable() {
        A10CPUTest test = new A10CPUTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-snmpPort",
                "" + agent.port, "-snmpversion", "v2", "-snmpCommunity", "public", "-timeout", "2"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // There are two rows, so there are exactly two measures: row 1 with type 1 becomes
        // "Control CPU_1" with load 12, and row 2 with type 0 becomes "data CPU_2" with load 47.
        assertEquals(2, test.descMeasures.size());
        assertEquals(Arrays.asList(new Double(12)), test.descMeasures.get("Control CPU_1"));
        assertEquals(Arrays.asList(new Double(47)), test.descMeasures.get("data CPU_2"));

        // the walk finds nothing: no measures, and the error names the walk that failed
        agent.mib.clear();
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.descMeasures.size());
        assertTrue(test.errorMsg, test.errorMsg.startsWith("Failed to run java com/eg/snmpgetsubtree -p "
                + agent.port + " -c public -o -v 2 127.0.0.1 .1.3.6.1.4.1.22610.2.4.1.3.2.1"));
    }

    @Test
    public void versionNoneIsPolledWithTheCommunity() {
        // Even with -snmpversion "none", the agent is reached with the community and returns row
        // 2's load.
        A10CPUTest test = new A10CPUTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-snmpPort",
                "" + agent.port, "-snmpversion", "none", "-snmpCommunity", "public", "-timeout", "2"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(47)), test.descMeasures.get("data CPU_2"));
    }
}
