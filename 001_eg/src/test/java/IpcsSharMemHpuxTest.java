import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** IpcsSharMemTest on the agent's HP-UX host: ipcs is the stand-in of stubs/hpux, listing this host's segments. */
public class IpcsSharMemHpuxTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("hpux-ipcs").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        // Set before any test object is built, so the agent/logs and agent/config folders made
        // above are the ones the test finds.
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /** Two 3 GB segments of one owner (the user running the tests), as database buffers: the owner's size is their sum in KB. */
    @Test
    public void segmentsOfMoreThan2GbAreSummed() throws Exception {
        List<String> ids = new ArrayList<String>();
        try {
            // 3221225472 bytes is 3 GB, past the signed 32-bit range; ipcmk's reply is cut down to
            // its digits to keep only the segment id.
            for (int i = 0; i < 2; i++)
                ids.add(run("ipcmk", "-M", "3221225472", "-p", "600").replaceAll("[^0-9]", ""));
            IpcsSharMemTest test = new IpcsSharMemTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-report_by", "Owner", "-mCount", "4"});
            test.executeTest();
            // Row key is the "-port" value "NULL", then "#+" and the owner's user name.
            EgResultSet rs = (EgResultSet) test.results.get("NULL#+" + System.getProperty("user.name"));
            assertNotNull(test.results.keySet().toString(), rs);
            // segments, size in KB
            assertEquals(2, Double.parseDouble(rs.values[0]), 0);
            // 2 × 3221225472 / 1024 = 6291456 KB, exact, so the tolerance is 0.
            assertEquals(2 * 3221225472.0 / 1024, Double.parseDouble(rs.values[3]), 0);
        } finally {
            // Segments are removed even when an assertion fails, so none outlive the run.
            for (String id : ids)
                run("ipcrm", "-m", id);
        }
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // A nonzero exit fails the test, with the command's output as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
