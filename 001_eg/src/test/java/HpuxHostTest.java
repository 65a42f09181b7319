import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the agent's own host (HP-UX; the stand-in stubs/hpux is first on PATH) that the local tests rest
 * on: the RAM size comes from the install folder's bin/memstat, and ProcessTest's -ignorecase.
 */
public class HpuxHostTest {

    /** An install folder with the sample's bin/memstat: EgInstallInfo reads egurkhaInstallDir when it loads. */
    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("hpux-host").toFile();
        for (String d : new String[] {"bin", "agent/config", "agent/logs"})
            new File(inst, d).mkdirs();
        // Relative path: the test runs from the module folder, where the sample memstat lies.
        Files.copy(Paths.get("dist/egurkha/bin/memstat"), new File(inst, "bin/memstat").toPath());
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    @Test
    public void ramSizeComesFromTheInstallFoldersMemstat() throws Exception {
        long memTotalKb = 0;
        for (String l : Files.readAllLines(Paths.get("/proc/meminfo")))
            if (l.startsWith("MemTotal:"))
                memTotalKb = Long.parseLong(l.replaceAll("[^0-9]", ""));
        // findRamSize gives MB: 16384000 / 1024 = 16000, by integer division.
        assertEquals(memTotalKb / 1024, com.eg.EgInstallInfo.findRamSize());
    }

    /** -ignorecase yes matches "SLEEP*" with "sleep 60"; no (the default) keeps the case. */
    @Test
    public void processTestIgnoresCaseOnlyWhenAsked() throws Exception {
        // A live "sleep 60" in lower case for "SLEEP*" to match; it is destroyed in finally.
        Process sleep = new ProcessBuilder("sleep", "60").start();
        try {
            assertTrue(count("yes") >= 1);
            assertEquals(0, count("no"));
        } finally {
            sleep.destroy();
        }
    }

    private static int count(String ignoreCase) {
        ProcessTest t = new ProcessTest(("-host 127.0.0.1 -port NULL -process sl:SLEEP* -ignorecase " + ignoreCase).split(" "));
        // A failed run shows its errorMsg rather than an empty count.
        assertTrue(t.errorMsg, t.executeTest());
        EgResultSet rs = (EgResultSet) t.results.get("NULL#+sl");
        assertNotNull(t.results.keySet().toString(), rs);
        return (int) Double.parseDouble(rs.values[0]);
    }
}
