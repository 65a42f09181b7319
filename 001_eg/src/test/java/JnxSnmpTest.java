import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Juniper tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class JnxSnmpTest extends SnmpAgentCase {

    private static final String OPERATING = "1.3.6.1.4.1.2636.3.1.13.1.";

    /** A CPU row the usage walk lacks still leaves the other rows reported. */
    @Test
    public void cpuRowWithoutUsageDoesNotEndThePoll() {
        agent.put(OPERATING + "5.9.1.0.0", new OctetString("Routing Engine"));
        agent.put(OPERATING + "5.7.1.0.0", new OctetString("FPC 0"));
        // Usage is given only for the Routing Engine row, 9.1.0.0.
        agent.put(OPERATING + "8.9.1.0.0", new Gauge32(7));
        JnxCpuUsageTest test = new JnxCpuUsageTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), 1, test.descMeasures.size());
        assertEquals(Arrays.asList(new Double(7)), test.descMeasures.get("Routing Engine"));
    }

    /** jnxOperatingUpTime is in hundredths of a second: 12000 is 2 minutes. */
    @Test
    public void uptimeIsReadInHundredthsOfASecond() {
        agent.put(OPERATING + "5.9.1.0.0", new OctetString("Routing Engine"));
        // 12000 hundredths is 120 s, which is 2 minutes.
        agent.put(OPERATING + "13.9.1.0.0", new Integer32(12000));
        JnxUptimeTest test = new JnxUptimeTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2)), test.descMeasures.get("Routing Engine"));
    }
}
