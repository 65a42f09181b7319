import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent's HP-UX host tests of sar, disks and file systems, run as the agent runs them: their
 * commands (sar, iostat, df, mount) are the HP-UX stand-ins of stubs/hpux, which surefire puts first
 * on PATH, printing this host's live figures.
 */
public class HpuxDiskTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("hpux-eg").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /**
     * Measures come back as Strings or numbers; toString covers both.
     */
    private static double d(Object o) {
        return Double.parseDouble(o.toString());
    }

    @Test
    public void diskSpaceReadsUsedAndFreeOfDfK() {
        DiskSpaceTest test = new DiskSpaceTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-mCount", "5"});
        test.executeTest();
        String[] root = null;
        // The root file system is the row whose key ends in "+/".
        for (Object k : test.results.keySet())
            if (((String) k).endsWith("+/"))
                root = ((EgResultSet) test.results.get(k)).values;
        assertNotNull("no row for / in " + test.results.keySet(), root);
        // capacity, used, free (MB), % used, availability; df -k's used and free (not the total line)
        File f = new File("/");
        // Used space seen by the JVM at nearly the same moment as df.
        double usedMb = (f.getTotalSpace() - f.getFreeSpace()) / 1048576.0;
        // Tolerance is 2% of the total, since files change between the two readings; on a 100 GB
        // disk that is 2048 MB.
        assertEquals(usedMb, d(root[1]), f.getTotalSpace() / 1048576.0 / 50);
        // Capacity is exactly used plus free, not df's total.
        assertEquals(d(root[0]), d(root[1]) + d(root[2]), 0.01);
        assertEquals(100 * d(root[1]) / d(root[0]), d(root[3]), 0.01);
        assertEquals(100, d(root[4]), 0);
    }

    /** An NFS drive's df -k (read by parseOutput) gives its values in the order of the local drives. */
    @Test
    public void diskSpaceReadsDfKOfOneDriveAsOfAll() {
        DiskSpaceTest test = new DiskSpaceTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-mCount", "5"});
        ArrayList out = (ArrayList) com.egurkha.util.EgUtilities.createInstance().getExecOutputLines("df -k /").get(0);
        ArrayList root = test.parseOutput(out);
        File f = new File("/");
        double usedMb = (f.getTotalSpace() - f.getFreeSpace()) / 1048576.0;
        assertEquals(usedMb, d(root.get(1)), f.getTotalSpace() / 1048576.0 / 50);
        assertEquals(100 * d(root.get(1)) / d(root.get(0)), d(root.get(3)), 0.01);
    }

    @Test
    public void sarReportsGiveCpuPagingAndTables() throws Exception {
        SarCpuTest cpu = new SarCpuTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-outFile", "none"});
        cpu.computeMeasures(new Hashtable());
        // sar -u without an interval reports from the previous such run: all CPUs busy in between
        long end = System.currentTimeMillis() + 2000;
        List<Thread> spin = new ArrayList<Thread>();
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++)
            spin.add(new Thread(() -> { while (System.currentTimeMillis() < end) Math.sqrt(end); }));
        spin.forEach(Thread::start);
        for (Thread t : spin)
            t.join();
        cpu.computeMeasures(new Hashtable());
        ArrayList m = cpu.measures;
        // The first four measures are shares of CPU time and add up to 100.
        assertEquals(100, d(m.get(0)) + d(m.get(1)) + d(m.get(2)) + d(m.get(3)), 0.01);
        assertTrue("usage " + m, d(m.get(4)) > 50);

        IOWaitTest io = new IOWaitTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-duration", "1"});
        io.computeMeasures(new Hashtable());
        assertTrue("wio " + io.measures, d(io.measures.get(0)) >= 0 && d(io.measures.get(0)) <= 100);

        PagingTest paging = new PagingTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-duration", "1"});
        paging.computeMeasures(new Hashtable());
        assertTrue("swap outs " + paging.measures, d(paging.measures.get(0)) >= 0);

        UnixTablesTest tables = new UnixTablesTest(new String[] {"-host", "127.0.0.1", "-port", "NULL"});
        tables.computeMeasures(new Hashtable());
        // processes, in-core inodes and open files: in use, table size, % of it
        m = tables.measures;
        // Index 1, the process table size, is the stub's threads-max.
        assertEquals(12, m.size());
        String threadsMax = Files.readAllLines(new File("/proc/sys/kernel/threads-max").toPath()).get(0).trim();
        assertEquals(Double.parseDouble(threadsMax), d(m.get(1)), 0);
        assertTrue("processes " + m, d(m.get(0)) > 0 && d(m.get(3)) > 0 && d(m.get(6)) > 0);
        // % of the table is in use divided by table size, times 100.
        assertEquals(100 * d(m.get(6)) / d(m.get(7)), d(m.get(8)), 1e-9);
    }

    @Test
    public void diskActivityJoinsIostatWithSarAverages() {
        DiskActivityTest test = new DiskActivityTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-mCount", "14"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertFalse(test.descMeasures.isEmpty());
        for (Object disk : test.descMeasures.keySet()) {
            ArrayList m = (ArrayList) test.descMeasures.get(disk);
            // iostat's second report: transfers/s and KB/s; sar -d's Average line of the same disk:
            // %busy and avque (-5 when sar names no such disk)
            assertTrue(disk + " " + m, d(m.get(7)) >= 0 && d(m.get(8)) >= 0);
            assertTrue(disk + " " + m, d(m.get(0)) >= 0 && d(m.get(5)) >= 0);
        }
    }

    /**
     * InodeTest picks its df by the JVM's os.name: the HP-UX JVM's name while it is made. Its base
     * classes run commands as they load, and the JDK's process launcher takes its platform from
     * os.name then: they load first.
     */
    private static InodeTest inodeTest(String fstype) throws Exception {
        // Loads InodeTest and its base classes before os.name is changed.
        Class.forName("InodeTest");
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "HP-UX");
        try {
            InodeTest test = new InodeTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-fstype", fstype});
            test.descMeasures = new Hashtable();
            return test;
        } finally {
            // Restored even when the constructor fails, so later process launches see the real
            // os.name.
            System.setProperty("os.name", os);
        }
    }

    @Test
    public void inodeTestReadsBothHpuxLayouts() throws Exception {
        InodeTest all = inodeTest("none");
        all.computeMeasures(new Hashtable());
        // df -il: total, free, used, % used
        ArrayList m = (ArrayList) all.descMeasures.get("/");
        assertNotNull(all.descMeasures.keySet().toString(), m);
        assertEquals(d(m.get(0)), d(m.get(1)) + d(m.get(2)), 0);

        String type = null;
        // The third field of the root's line in /proc/self/mounts is its file system type.
        for (String line : Files.readAllLines(new File("/proc/self/mounts").toPath()))
            if (line.split(" ")[1].equals("/"))
                type = line.split(" ")[2];
        InodeTest one = inodeTest(type);
        one.computeMeasures(new Hashtable());
        // df -F TYPE -o i: used, free, their sum, % used
        ArrayList n = (ArrayList) one.descMeasures.get("/");
        assertNotNull(type + " " + one.descMeasures.keySet(), n);
        // df -il's total equals the used plus free of the -o i layout.
        assertEquals(d(m.get(0)), d(n.get(2)), 0);
        assertEquals(100 * d(n.get(0)) / d(n.get(2)), d(n.get(3)), 1e-9);

        // the type goes into the df command line: only a plain name is taken
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures stderr to see why the type was refused.
        System.setErr(new PrintStream(out, true));
        try {
            // A type with ";" is refused, and no df runs for it.
            InodeTest bad = inodeTest("ext4;touch /tmp/x");
            bad.computeMeasures(new Hashtable());
            assertTrue(bad.descMeasures.isEmpty());
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString(), out.toString().contains("Invalid option for the df command"));
    }

    @Test
    public void nfsMountsAreKeyedByTheReportMode() {
        ArrayList lines = (ArrayList) com.egurkha.util.EgUtilities.createInstance().getCommandOutputLines("mount -v");
        assertTrue(lines.toString(), lines.size() > 0);
        lines.add("srv:/export on /mnt/exp type nfs rw,vers=4 on Sat Dec 12 15:58:36 2026");
        lines.add("srv:/tmp on /mnt/tmp type nfs rw on Sat Dec 12 15:58:36 2026");
        String[] args = {"-host", "127.0.0.1", "-port", "NULL", "-exclude_file_systems", "*/tmp*", "-report_By_File_system", "both"};
        HashMap both = new NfsMountTest(args).getNFSNames(lines);
        // With "both", the key is the mount point with the remote path in brackets, and the value
        // is the mount point.
        assertEquals(Arrays.asList("/mnt/exp(srv:/export)"), new ArrayList(both.keySet()));
        assertEquals("/mnt/exp", both.get("/mnt/exp(srv:/export)"));
        // The report mode is the last argument; "local" keys by mount point and gives the remote
        // path.
        args[args.length - 1] = "local";
        assertEquals("srv:/export", new NfsMountTest(args).getNFSNames(lines).get("/mnt/exp"));
    }
}
