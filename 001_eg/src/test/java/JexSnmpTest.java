import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Juniper EX tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class JexSnmpTest extends SnmpAgentCase {

    private static final String OPERATING = "1.3.6.1.4.1.2636.3.1.13.1.";

    /** jnxOperatingUpTime is in hundredths of a second: 9000 is 1.5 minutes. */
    @Test
    public void uptimeIsReadInHundredthsOfASecond() {
        agent.put(OPERATING + "5.9.1.0.0", new OctetString("Routing Engine"));
        // 9000 hundredths is 90 s, which is 1.5 minutes.
        agent.put(OPERATING + "13.9.1.0.0", new Integer32(9000));
        JexUptimeTest test = new JexUptimeTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(1.5)), test.descMeasures.get("Routing Engine"));
    }

    /** A redundancy row the usage walk lacks still leaves the other rows reported. */
    @Test
    public void redundancyRowWithoutUsageDoesNotEndThePoll() {
        String red = "1.3.6.1.4.1.2636.3.1.14.1.";
        agent.put(red + "5.9.1.0.0", new OctetString("Routing Engine 0"));
        agent.put(red + "5.9.2.0.0", new OctetString("Routing Engine 1"));
        agent.put(red + "7.9.1.0.0", new Integer32(1));
        agent.put(red + "7.9.3.0.0", new Integer32(2));
        JexRedundentTest test = new JexRedundentTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Exactly one row: only the index present in both walks is reported.
        assertEquals(test.descMeasures.toString(), 1, test.descMeasures.size());
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("Routing Engine 0"));
    }
}
