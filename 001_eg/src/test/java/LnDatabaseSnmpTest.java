import static org.junit.Assert.*;

import org.junit.Test;
import org.snmp4j.smi.Counter32;

/** LnDatabaseTest reading the Domino database statistics from a small SNMP4J agent (SnmpTestAgent). */
public class LnDatabaseSnmpTest extends SnmpAgentCase {

    private static final String DB = "1.3.6.1.4.1.334.72.1.1.10.";


    /** Cache hits and initial opens as the last rows of the reply: the hit ratio is still computed. */
    @Test
    public void theHitRatioIsComputedWhenTheCacheRowsComeLast() {
        // The first poll only records these counters as the base.
        agent.put(DB + "17.0", new Counter32(1000));
        agent.put(DB + "18.0", new Counter32(2000));
        LnDatabaseTest test = new LnDatabaseTest(args());
        test.executeTest();
        agent.put(DB + "17.0", new Counter32(1300));
        agent.put(DB + "18.0", new Counter32(2400));
        // Cleared so that row(test) reads what the second poll reported.
        test.results.clear();
        test.executeTest();
        // 300 hits over 400 initial opens since the last poll
        assertEquals(75, row(test)[13], 0.001);
    }
}
