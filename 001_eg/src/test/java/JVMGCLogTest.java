import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JVMGCTest on GC logs written here, with a JRE home whose bin/java is a script that prints a
 * 1.6 version line. Its state file lives in a new install folder.
 */
public class JVMGCLogTest {

    private static File dir;

    @BeforeClass
    public static void installFolder() throws Exception {
        dir = Files.createTempDirectory("jvmgc").toFile();
        new File(dir, "agent/logs").mkdirs();
        new File(dir, "agent/config").mkdirs();
        new File(dir, "agent/config/eg_specs.ini").createNewFile();
        new File(dir, "agent/config/eg_tests.ini").createNewFile();
        System.setProperty("egurkhaInstallDir", dir.getPath());
        // Both the system property and EgInstallInfo are pointed at the same new folder, where the
        // state file is kept.
        com.eg.EgInstallInfo.setInstallDir(dir.getPath());
    }

    private static String jre(String name) throws Exception {
        File bin = new File(dir, name + "/bin");
        bin.mkdirs();
        File java = new File(bin, "java");
        // The version line goes to stderr, where the java launcher prints it.
        write(java, false, "#!/bin/sh", "echo 'java version \"1.6.0_45\"' >&2");
        java.setExecutable(true);
        return new File(dir, name).getPath();
    }

    private static void write(File f, boolean append, String... lines) throws Exception {
        try (FileWriter w = new FileWriter(f, append)) {
            for (String l : lines)
                w.write(l + "\n");
        }
    }

    /** A new test (as after an agent start) polling the log under the name "app". */
    private static JVMGCTest test(String rptName, File log, String jreHome, Hashtable params) {
        // The name before "@" starts the row keys, as in "app[Minor GC]".
        params.put("LogFileName", "app@" + log.getPath());
        params.put("JREHome", jreHome);
        return new JVMGCTest(new String[] {"-host", "127.0.0.1", "-port", "8080", "-rptName", rptName});
    }

    private static ArrayList run(JVMGCTest test, Hashtable params, double sinceLastRun, String row) {
        // -1 for the first run of a test object, 300 for the runs after it.
        test.timeSinceLastTest = sinceLastRun;
        // A fresh table per run, so a row read back comes from this run only.
        test.descMeasures = new Hashtable();
        test.computeMeasures(params);
        return (ArrayList) test.descMeasures.get(row);
    }

    private static double value(ArrayList row, int i) {
        assertNotNull("no row", row);
        return ((Double) row.get(i)).doubleValue();
    }

    // A JRE home with a space in its path: the version is found and the log is read.
    @Test
    public void jreHomeWithASpaceIsRun() throws Exception {
        File log = new File(dir, "space.log");
        // The trailing "-" line is held back instead of the last GC line, so both collections are
        // read.
        write(log, false, "[GC 3000K->2000K(8000K), 0.0300 secs]", "[GC 3000K->2000K(8000K), 0.0300 secs]", "-");
        Hashtable p = new Hashtable();
        JVMGCTest test = test("space", log, jre("jre home"), p);
        // The first run's row is not checked; the run after it reports the 2 collections.
        run(test, p, -1, "app[Minor GC]");
        assertEquals(2, value(run(test, p, 300, "app[Minor GC]"), 0), 0);
    }

    // A collection whose heap figures follow on the next line counts with those figures.
    @Test
    public void heapFiguresOnTheNextLineBelongToTheirCollection() throws Exception {
        File log = new File(dir, "next.log");
        // The ParNew collection is split over two lines; its 0.0200 s total comes from the second
        // line.
        write(log, false, "10.0: [GC 10.0: [ParNew", ": 1000K->100K(2000K), 0.0100 secs] 5000K->4000K(8000K), 0.0200 secs]",
                "20.0: [GC 3000K->2000K(8000K), 0.0300 secs]", "-");
        Hashtable p = new Hashtable();
        JVMGCTest test = test("next", log, jre("jre"), p);
        run(test, p, -1, "app[Minor GC]");
        ArrayList row = run(test, p, 300, "app[Minor GC]");
        assertEquals(2, value(row, 0), 0);
        // Index 1 sums the times: 0.0200 + 0.0300 = 0.05 s.
        assertEquals(0.05, value(row, 1), 1e-9);
    }

    // After a restart the log is read on from the offset saved by the run before.
    @Test
    public void restartGoesOnFromTheSavedOffset() throws Exception {
        File log = new File(dir, "restart.log");
        write(log, false, "[GC 3000K->2000K(8000K), 0.0300 secs]", "[GC 3000K->2000K(8000K), 0.0300 secs]", "-");
        Hashtable p = new Hashtable();
        JVMGCTest before = test("restart", log, jre("jre"), p);
        run(before, p, -1, "app[Minor GC]");
        assertEquals(2, value(run(before, p, 300, "app[Minor GC]"), 0), 0);
        // A new object with the same rptName acts as a restart: it reads from the saved offset,
        // finds nothing new and reports 0.
        JVMGCTest after = test("restart", log, jre("jre"), p);
        assertEquals(0, value(run(after, p, -1, "app[Minor GC]"), 0), 0);
    }

    // The last line, held back while it may still be written, is read whole by the next run.
    @Test
    public void heldBackLastLineIsReadWholeNextRun() throws Exception {
        File log = new File(dir, "held.log");
        // No trailing line, so the 4096K line is held back and the next run counts only the first
        // collection.
        write(log, false, "[GC 3000K->2000K(8000K), 0.0300 secs]", "[GC 4096K->1024K(8000K), 0.0400 secs]");
        Hashtable p = new Hashtable();
        JVMGCTest test = test("held", log, jre("jre"), p);
        run(test, p, -1, "app[Minor GC]");
        assertEquals(1, value(run(test, p, 300, "app[Minor GC]"), 0), 0);
        // With "-" after it, the held-back line is complete and is read by the next run.
        write(log, true, "-");
        ArrayList row = run(test, p, 300, "app[Minor GC]");
        assertEquals(1, value(row, 0), 0);
        // 4 is 4096K in MB (4096 / 1024), a figure only the held-back line has.
        assertEquals(4, value(row, 6), 1e-9);
    }

    // A CMS remark logged without its "[1 CMS-remark:" part does not cost the log its measures.
    @Test
    public void remarkWithoutItsRemarkPartKeepsTheMeasures() throws Exception {
        File log = new File(dir, "remark.log");
        write(log, false, "[GC 3000K->2000K(8000K), 0.0300 secs]",
                "40.0: [GC[YG occupancy: 167128 K (169088 K)][Rescan (parallel) , 0.1948436 secs]", "-");
        Hashtable p = new Hashtable();
        JVMGCTest test = test("remark", log, jre("jre"), p);
        run(test, p, -1, "app[Minor GC]");
        assertEquals(1, value(run(test, p, 300, "app[Minor GC]"), 0), 0);
    }

    // A CMS cycle begun in one run and ended in the next reports the time of all its phases.
    @Test
    public void cmsCycleOverTwoRunsKeepsItsEarlierTime() throws Exception {
        File log = new File(dir, "cms.log");
        write(log, false, "50.0: [GC [1 CMS-initial-mark: 632067K(1387392K)] 829057K(1500000K), 0.5102450 secs]"
                + " [Times: user=0.01 sys=0.00, real=0.51 secs]", "-");
        Hashtable p = new Hashtable();
        JVMGCTest test = test("cms", log, jre("jre"), p);
        run(test, p, -1, "app[Full GC]");
        // This run ends with the CMS cycle still open after its initial mark.
        run(test, p, 300, "app[Full GC]");
        write(log, true, "[CMS-concurrent-reset: 0.010/0.010 secs] [Times: user=0.01 sys=0.00, real=0.01 secs]", "-");
        // 0.52 is the real= times of both phases, 0.51 + 0.01.
        assertEquals(0.52, value(run(test, p, 300, "app[Full GC]"), 1), 1e-9);
    }
}
