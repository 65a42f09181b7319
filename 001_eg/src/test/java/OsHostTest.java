import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent host's own parsing: fping6's summary of an IPv6 target (NetworkTest), "mount -v" lines
 * of NFS mounts (NfsMountTest, DiskSpaceTest), and log lines split by a record pattern (PatternHelper).
 */
public class OsHostTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("os-host");
    }

    /** ::1 answers every ping: no loss and full availability, as for an IPv4 target. */
    @Test
    public void ipv6TargetThatRepliesIsAvailable() {
        // Two packets with a one-second timeout keep the fping6 run short.
        NetworkTest test = new NetworkTest(new String[] {"-host", "::1", "-port", "NULL", "-packetCount", "2", "-timeout", "1"});
        assertTrue(test.executeTest());
        double[] row = SnmpAgentCase.row(test);
        // avg delay, min delay, loss %, availability
        assertEquals(0, row[2], 0);
        assertEquals(100, row[3], 0);
    }

    /** A remote path ending in "on" keeps its mount point whole. */
    @Test
    public void nfsRemoteEndingInOnKeepsItsMountPoint() {
        // The remote path ends in "on", and the line has a second " on " before the date, so both
        // must be told apart from the separator.
        ArrayList lines = new ArrayList(Arrays.asList("srv:/export/common on /mnt/common type nfs rw,vers=4 on Sat Dec 12 15:58:36 2026"));
        String[] args = {"-host", "127.0.0.1", "-port", "NULL", "-report_By_File_system", "local"};
        // NfsMountTest maps mount point to remote path; DiskSpaceTest maps the other way.
        assertEquals("srv:/export/common", new NfsMountTest(args).getNFSNames(lines).get("/mnt/common"));
        assertEquals("/mnt/common", new DiskSpaceTest(args).getNFSNames(lines).get("srv:/export/common"));
    }

    /** An empty field keeps its place (f2 stays the third value), and a pattern given in double quotes is the pattern inside them. */
    @Test
    public void recordPatternFieldsKeepTheirPlaces() {
        PatternHelper helper = new PatternHelper();
        helper.setMasterPattern("{a},{b},{c}");
        // The two adjacent commas give an empty middle field, not a dropped one, so "z" stays
        // third.
        assertEquals(Arrays.asList("x", "", "z"), helper.tokenize("x,,z"));
        helper.setMasterPattern("\"{a};{b}\"");
        assertEquals(Arrays.asList("x", "y"), helper.tokenize("x;y"));
    }

    /** AVG averages its own field wherever it stands among the computations, also when given twice. */
    @Test
    public void everyAverageIsDividedByTheLineCountOnce() {
        PatternHelper helper = new PatternHelper();
        helper.setMasterPattern("{a},{b},{c}");
        assertTrue(helper.setInfoPattern("r:ALL,SUM(f0),MAX(f1),AVG(f2)#&s:ALL,AVG(f0),AVG(f2)"));
        helper.processLines("1,2,3");
        helper.processLines("1,4,5");
        helper.processOutput();
        assertEquals(Arrays.asList(2.0, 4.0, 4.0), helper.h_results.get("r"));
        assertEquals(Arrays.asList(1.0, 4.0), helper.h_results.get("s"));
    }
}
