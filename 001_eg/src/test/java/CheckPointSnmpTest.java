import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.OctetString;

/** Check Point HA state (CpHAStatusTest) polled from a small SNMP4J agent (SnmpTestAgent). */
public class CheckPointSnmpTest extends SnmpAgentCase {

    @Test
    public void everyHaSwitchIsReported() {
        CpHAStatusTest test = new CpHAStatusTest(args());
        // [is active, switched since the last poll]; the switch back to active counts too
        String[] states = {"active", "standby", "active"};
        // The first poll has nothing to switch from. Every later change of state counts once.
        double[][] expected = {{1, 0}, {0, 1}, {1, 1}};
        for (int i = 0; i < states.length; i++) {
            // A scalar, instance .0, overwritten before each poll.
            agent.put("1.3.6.1.4.1.2620.1.5.6.0", new OctetString(states[i]));
            test.computeMeasures(new Hashtable());
            assertEquals("poll " + (i + 1) + " (" + states[i] + ")",
                    Arrays.asList(new Double(expected[i][0]), new Double(expected[i][1])), test.measures);
        }
    }
}
