import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;

/** HP (Compaq) hardware tests computing their measures from values walked on a small SNMP4J agent (SnmpTestAgent). */
public class HwSnmpTest extends SnmpAgentCase {

    /** The corrected-error measure is the change in the raw error count between two polls. */
    @Test
    public void correctedErrorsAreTheChangeInTheErrorCount() {
        agent.put("1.3.6.1.4.1.232.6.1.3.0", new Integer32(2));
        agent.put("1.3.6.1.4.1.232.6.2.3.2.0", new Integer32(2));
        agent.put("1.3.6.1.4.1.232.6.2.3.3.0", new Counter32(10));
        HwOverviewTest test = new HwOverviewTest(args());
        test.computeMeasures(new Hashtable());
        // The first poll only records the count of 10; the counter then rises to 25, so the second
        // poll reports 25 - 10 = 15.
        agent.put("1.3.6.1.4.1.232.6.2.3.3.0", new Counter32(25));
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(15), test.measures.get(2));
    }
}
