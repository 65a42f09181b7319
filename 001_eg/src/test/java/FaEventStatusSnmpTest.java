import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** FaEventStatusTest counting the Brocade switch events walked on a small SNMP4J agent (SnmpTestAgent). */
public class FaEventStatusSnmpTest extends SnmpAgentCase {

    private static final String EVENT = "1.3.6.1.4.1.1588.2.1.1.1.8.5.1.";
    private static final String SWITCH_TIME = "1.3.6.1.4.1.1588.2.1.1.1.1.1.0";

    @Test
    public void anEventWithoutALevelIsLeftOutOfTheCounts() {
        agent.put(SWITCH_TIME, new OctetString("Mon Jan 05 10:00:00 2026"));
        FaEventStatusTest test = new FaEventStatusTest(args("-rptName", "fabric-events"));
        // The first run records the switch time as a baseline while there are no events yet.
        test.computeMeasures(new Hashtable());
        // two events since the first run; the level walk has a row for the first only
        agent.put(SWITCH_TIME, new OctetString("Mon Jan 05 10:05:00 2026"));
        for (int event = 1; event <= 2; event++) {
            agent.put(EVENT + "1." + event, new Integer32(event));
            agent.put(EVENT + "2." + event, new OctetString("2026/01/05-10:02:00"));
            agent.put(EVENT + "5." + event, new OctetString("port " + event + " offline"));
        }
        // Only event 1 gets a level (3), and it lands in the third count. Event 2 has no level row
        // and must be counted nowhere.
        agent.put(EVENT + "3.1", new Integer32(3));
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(1), new Double(0), new Double(0)),
                test.measures);
    }
}
