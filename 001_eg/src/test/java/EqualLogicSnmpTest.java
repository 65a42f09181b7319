/*
 * Tests for the EqualLogic pool, controller, disk and connection measures. Each test puts OID
 * values into the inherited agent, builds a test object from args() and runs computeMeasures. It
 * then compares the measures list or one descMeasures row with expected doubles. The connection
 * tests call connections() twice on one object and set timeSinceLastTest to 10 in between, so
 * their rates come from the counter changes between the two polls.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** EqualLogic storage tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class EqualLogicSnmpTest extends SnmpAgentCase {

    /**
     * Every OID below is this prefix plus a table column and a row index.
     */
    private static final String EQL = "1.3.6.1.4.1.12740.";

    @Test
    public void fullPoolHasNoFreeSpace() {
        // Only the .1 row is given, with the used and total values equal, so the pool is full.
        agent.put(EQL + "1.1.2.1.1.1", new Integer32(4096));
        agent.put(EQL + "1.1.2.1.2.1", new Integer32(4096));
        agent.put(EQL + "1.1.2.1.4.1", new Integer32(1024));
        agent.put(EQL + "1.1.2.1.15.1", new Integer32(0));
        EqlPoolStTest test = new EqlPoolStTest(args());
        test.computeMeasures(new Hashtable());
        // 4096 and 1024 come back as 4 and 1, that is, divided by 1024, and with column 15 at 0
        // the last two measures are 0.
        assertEquals(Arrays.asList(new Double(4), new Double(4), new Double(1), new Double(0), new Double(0)),
                test.measures);
    }

    @Test
    public void controllerWithoutAPrimaryRowIsStillReported() {
        // Only row .1.1 of the controller table exists, and the row is keyed by the text of column
        // 2.
        agent.put(EQL + "4.1.1.1.2.1.1", new OctetString("70-0400"));
        agent.put(EQL + "4.1.1.1.5.1.1", new Integer32(1));
        agent.put(EQL + "4.1.1.1.6.1.1", new Integer32(3600));
        agent.put(EQL + "4.1.1.1.7.1.1", new Integer32(45));
        agent.put(EQL + "4.1.1.1.8.1.1", new Integer32(40));
        EqlControllerTest test = new EqlControllerTest(args());
        // A fresh table is needed because the row is read back from descMeasures after
        // computeMeasures.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Columns 5 to 8 come through as given, and the fifth measure, which no OID here feeds, is
        // expected as -5.
        assertEquals(Arrays.asList(new Double(1), new Double(3600), new Double(45), new Double(40), new Double(-5)),
                test.descMeasures.get("70-0400"));
    }

    @Test
    public void disksOfOneModelAreEachReported() {
        // Both disks share the model ST300, so the descriptors must also carry the disk index to
        // stay apart.
        for (int disk = 1; disk <= 2; disk++) {
            agent.put(EQL + "3.1.1.1.1.1." + disk, new OctetString("ST300"));
            agent.put(EQL + "3.1.1.1.6.1." + disk, new Integer32(2048));
            agent.put(EQL + "3.1.1.1.8.1." + disk, new Integer32(1));
        }
        EqlDiskStatusTest test = new EqlDiskStatusTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(new HashSet(Arrays.asList("Disk_ST300_1", "Disk_ST300_2")), test.descMeasures.keySet());
    }

    /** Member "m1", 3 connections: its latency (columns 2 and 3), ops (6 and 7) and byte (8 and 9) counters as given. */
    private List connections(EqlConnDetailTest test, long latency, long ops, long bytes) {
        agent.put(EQL + "2.1.1.1.9.1.1", new OctetString("m1"));
        // The connection count of 3 is the first value in m1's row.
        agent.put(EQL + "2.1.12.1.1.1.1", new Integer32(3));
        // Column 2 gets the latency and column 3 twice the latency, which are the read and write
        // latency counters. Columns 4 and 5 get a fixed 5000, 6 and 7 the ops, and 8 and 9 the
        // bytes.
        for (int column = 2; column <= 9; column++)
            agent.put(EQL + "2.1.12.1." + column + ".1.1", new Counter32(column < 4 ? latency * (column - 1) : column < 6 ? 5000 : column < 8 ? ops : bytes));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The row is keyed by the member name "m1" from the member table, not by the row index.
        return (List) test.descMeasures.get("m1");
    }

    @Test
    public void connectionRatesAreAgainstThePreviousPoll() {
        EqlConnDetailTest test = new EqlConnDetailTest(args());
        // The first poll only sets the baseline: read latency 1000, write latency 2000, 1000 ops
        // and 1024 bytes.
        connections(test, 1000, 1000, 1024);
        test.timeSinceLastTest = 10;
        // 20000 of read latency over 10000 reads in 10 s, 102400 bytes each way
        List row = connections(test, 21000, 11000, 103424);
        // Three connections; read latency is the 20000 added latency over the 10000 added ops,
        // which gives 2.
        assertEquals(Arrays.asList(new Double(3), new Double(2)), row.subList(0, 2));
        // The unchanged 5000 columns give 5. The 10000 ops over 10 s (1000 a second) give 1, and
        // the 102400 bytes over 10 s give 10, that is, 10240 per second divided by 1024.
        assertEquals(Arrays.asList(new Double(5), new Double(5), new Double(1), new Double(1), new Double(10),
                new Double(10)), row.subList(3, 9));
    }

    @Test
    public void writeLatencyIsReadFromTheConnectionTable() {
        EqlConnDetailTest test = new EqlConnDetailTest(args());
        connections(test, 1000, 1000, 1024);
        // With the same deltas as above, write latency goes from 2000 to 42000: 40000 over 10000
        // writes is 4.
        test.timeSinceLastTest = 10;
        // 40000 of write latency over 10000 writes
        assertEquals(new Double(4), connections(test, 21000, 11000, 103424).get(2));
    }

    @Test
    public void idleConnectionHasNoLatency() {
        EqlConnDetailTest test = new EqlConnDetailTest(args());
        connections(test, 1000, 1000, 1024);
        // The second poll repeats the baseline values, so every delta is 0 and both latencies are
        // expected as 0 while the connection count stays 3.
        test.timeSinceLastTest = 10;
        // no reads or writes since the first poll
        assertEquals(Arrays.asList(new Double(3), new Double(0), new Double(0)),
                connections(test, 1000, 1000, 1024).subList(0, 3));
    }
}
