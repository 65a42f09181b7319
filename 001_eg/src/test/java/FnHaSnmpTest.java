import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** FortiGate HA status test computing its measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class FnHaSnmpTest extends SnmpAgentCase {

    @Test
    public void noRateAfterACounterThatDidNotParse() {
        String ha = "1.3.6.1.4.1.12356.1.100.6.";
        agent.put(ha + "3.1", new Integer32(10));
        FnHaStatusTest test = new FnHaStatusTest(args());
        // A fixed 10 s interval between runs, so the rates do not depend on elapsed time.
        test.timeSinceLastTest = 10;
        List last = null;
        // The middle poll's counters do not parse. The third poll must not turn either earlier
        // sample into a rate against it.
        String[][] polls = {{"1000", "2048"}, {"n/a", "n/a"}, {"3000", "10240"}};
        for (String[] poll : polls) {
            agent.put(ha + "7.1", new OctetString(poll[0]));
            agent.put(ha + "8.1", new OctetString(poll[1]));
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            last = (List) test.descMeasures.get("1");
        }
        // packets and bytes (measures 4 and 5) have no valid previous sample
        assertEquals(Arrays.asList(new Double(-5), new Double(-5)), new ArrayList(last.subList(3, 5)));
    }
}
