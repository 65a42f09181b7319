/*
 * Runs IfxAccessTest twice against the JDBC driver of IBMDb2SnapshotTest, queueing a fresh set of
 * sysprofile rows before each run, and checks the memory sort percentage that the second run
 * reports as measure 1.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * IfxAccessTest (Informix sequential scans and sorts from sysmaster's sysprofile) against the
 * stand-in JDBC driver of IBMDb2SnapshotTest, on the host "standin".
 */
public class IfxAccessSortTest {

    @Before
    public void freshServer() {
        IBMDb2SnapshotTest.SnapshotDriver.reset();
    }

    /**
     * Queues one answer whose rows pair each sysprofile counter NAME with its VALUE.
     */
    private static void profile(int seqscans, int totalsorts, int memsorts, int disksorts) {
        IBMDb2SnapshotTest.SnapshotDriver.answer(
                IBMDb2SnapshotTest.SnapshotDriver.row("NAME", "seqscans", "VALUE", seqscans),
                IBMDb2SnapshotTest.SnapshotDriver.row("NAME", "totalsorts", "VALUE", totalsorts),
                IBMDb2SnapshotTest.SnapshotDriver.row("NAME", "memsorts", "VALUE", memsorts),
                IBMDb2SnapshotTest.SnapshotDriver.row("NAME", "disksorts", "VALUE", disksorts));
    }

    @Test
    public void memorySortsAreAPercentage() {
        IfxAccessTest test = new IfxAccessTest(new String[] {"-host", "standin", "-port", "1526",
                "-instance", "ol_informix", "-user", "informix", "-password", "pw"});
        test.timeSinceLastTest = 60;
        profile(0, 100, 90, 10);
        test.computeMeasures(new Hashtable());
        // 100 more sorts, 90 of them in memory
        profile(0, 200, 180, 20);
        // Counters went from 100 to 200 sorts and from 90 to 180 memory sorts: 90 of the 100 added
        // sorts and 180 of the 200 total both give 90 %.
        test.computeMeasures(new Hashtable());
        assertEquals("memory sort percentage", 90D, ((Double) test.measures.get(1)).doubleValue(), 0.001);
    }
}
