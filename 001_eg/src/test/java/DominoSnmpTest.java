import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;

/** Lotus Domino SNMP tests reading the Domino statistics from a small SNMP4J agent (SnmpTestAgent). */
public class DominoSnmpTest extends SnmpAgentCase {

    private static final String DOMINO = "1.3.6.1.4.1.334.72.1.1.";


    @Test
    public void aFailedReadOfTheDeliveredCountIsNoBaseline() {
        // Delivered mail and the other mail counters, each at 100 for the first run's baseline.
        for (int column : new int[] {1, 2, 3, 6, 7, 9})
            agent.put(DOMINO + "4." + column + ".0", new Counter32(100));
        DominoMailStatsTest test = new DominoMailStatsTest(args());
        test.executeTest();
        // Without the delivered count, the read fails and that measure is -1.
        agent.mib.remove(new OID(DOMINO + "4.2.0"));
        // Cleared so row(test) sees only this run's results.
        test.results.clear();
        test.executeTest();
        assertEquals(-1, row(test)[0], 0);
        // 160 against the last count read, 100, gives 60. The failed read must not have replaced
        // the baseline.
        agent.put(DOMINO + "4.2.0", new Counter32(160));
        test.results.clear();
        test.executeTest();
        // 60 mails delivered since the last count read
        assertEquals(60, row(test)[0], 0);
    }

    @Test
    public void anUnreadableOpenCountGivesNoHitRatio() {
        // current and maximum entries and hits; the initial opens cannot be read
        for (int column : new int[] {15, 17, 20})
            agent.put(DOMINO + "10." + column + ".0", new Gauge32(30));
        DominoDbTest test = new DominoDbTest(args());
        test.executeTest();
        test.results.clear();
        test.executeTest();
        // No initial opens, so the hit ratio at index 2 is -1.
        assertEquals(-1, row(test)[2], 0);
    }

    @Test
    public void unreadableMemoryIsReportedUnavailable() {
        // process and shared memory, 2 MB each; the total cannot be read
        agent.put(DOMINO + "9.2.0", new Gauge32(2097152));
        agent.put(DOMINO + "9.3.0", new Gauge32(2097152));
        DominoMemTest test = new DominoMemTest(args());
        test.executeTest();
        test.results.clear();
        test.executeTest();
        // Without the total, memory is -1 at index 0.
        assertEquals(-1, row(test)[0], 0);
        assertEquals(2, row(test)[1], 0);
    }
}
