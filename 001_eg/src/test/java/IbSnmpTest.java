import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Infoblox tests computing their measures from values walked on a small SNMP4J agent (SnmpTestAgent). */
public class IbSnmpTest extends SnmpAgentCase {

    /** A system description with no "+...." version part still leaves CPU and memory reported. */
    @Test
    public void textualDescriptionDoesNotDropTheSystemMeasures() {
        String sys = "1.3.6.1.4.1.7779.3.1.1.2.1.";
        // The description has no "+" version part, and the CPU and memory values 12, 4096 and 1024
        // must still come through.
        agent.put(sys + "1.0", new OctetString("IB-1410"));
        agent.put(sys + "8.1.1.0", new Integer32(12));
        agent.put(sys + "8.2.1.0", new Integer32(4096));
        agent.put(sys + "8.3.1.0", new Integer32(1024));
        IbSystemTest test = new IbSystemTest(args());
        test.computeMeasures(new Hashtable());
        // Only the last value is -5.
        assertEquals(Arrays.asList(new Double(12), new Double(4096), new Double(1024), new Double(-5)), test.measures);
    }
}
