import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;

/**
 * A10 load balancer tests against the SNMP4J agent of the tests (SnmpTestAgent).
 */
public class A10DeviceTest extends SnmpAgentCase {

    private static final String CPU = ".1.3.6.1.4.1.22610.2.4.1.3.2.1";

    /** A CPU row the type column lacks still leaves the other rows reported. */
    @Test
    public void cpuRowWithoutTypeDoesNotEndThePoll() {
        for (int i = 1; i <= 3; i++) {
            // The agent's keys are given without the leading dot; column 2 holds 10, 20, 30 for
            // rows 1 to 3.
            agent.put(CPU.substring(1) + ".1." + i, new Integer32(i));
            agent.put(CPU.substring(1) + ".2." + i, new Integer32(10 * i));
        }
        // Only rows 1 and 3 get a type column; row 2 has none.
        agent.put(CPU.substring(1) + ".4.1", new Integer32(1));
        agent.put(CPU.substring(1) + ".4.3", new Integer32(0));
        A10CPUTest test = new A10CPUTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // All three rows are reported, row 2 as well.
        assertEquals(test.descMeasures.toString(), 3, test.descMeasures.size());
        // Row 1's value 10 and row 3's value 30 come from column 2.
        assertEquals(Arrays.asList(new Double(10)), test.descMeasures.get("Control CPU_1"));
        assertEquals(Arrays.asList(new Double(30)), test.descMeasures.get("data CPU_3"));
    }
}
