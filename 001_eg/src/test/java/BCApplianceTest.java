import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;

/**
 * Blue Coat appliance SNMP tests (BC*) computing their measures from values read on a small
 * SNMP4J agent started by the test (SnmpTestAgent).
 */
public class BCApplianceTest extends SnmpAgentCase {

    private static final String AV = "1.3.6.1.4.1.3417.2.10.1.";

    private void scans(long scanned, long detected) {
        agent.put(AV + "1.0", new Counter32(scanned));
        agent.put(AV + "2.0", new Counter32(detected));
    }

    @Test
    public void antiVirusPollThatFailsKeepsTheBaseline() {
        BCAntiVirusTest test = new BCAntiVirusTest(args());
        scans(10, 1);
        test.computeMeasures(new Hashtable());

        // the appliance does not answer this poll
        agent.mib.clear();
        test.computeMeasures(new Hashtable());
        // A failed poll reports -5 for both measures.
        assertEquals(Arrays.asList(new Double(-5), new Double(-5)), test.measures);

        scans(15, 2);
        test.computeMeasures(new Hashtable());
        // These are deltas against the first poll (15-10=5, 2-1=1), so the failed poll left the
        // baseline unchanged.
        assertEquals(Arrays.asList(new Double(5), new Double(1)), test.measures);
    }
}
