/*
 * Two temporary logs are polled twice by AGateServerTest, with lines appended to both between the
 * runs. The second run's rows are then checked: busy's third value is 70 after its appended status
 * line, and quiet's row is nine -5 values after an appended line that is not a status line.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;

/** AGateServerTest on two logs, each read from where the previous run left it. */
public class AGateServerLogTest {

    /** A log with no new status line reports -5, whatever the log before it reported. */
    @Test
    public void logWithoutStatusLineReportsNoValues() throws Exception {
        File dir = Files.createTempDirectory("agateserver").toFile();
        File busy = new File(dir, "busy.log");
        File quiet = new File(dir, "quiet.log");
        Files.write(busy.toPath(), "start\n".getBytes(StandardCharsets.UTF_8));
        Files.write(quiet.toPath(), "start\n".getBytes(StandardCharsets.UTF_8));
        AGateServerTest test = new AGateServerTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-logfilepath",
                "busy=" + busy.getPath() + ",quiet=" + quiet.getPath()});
        test.descMeasures = new Hashtable();
        // The first run reads both logs up to their current end, so the second run sees only the
        // lines appended after it.
        test.computeMeasures(new Hashtable());

        Files.write(busy.toPath(), "AG 12/12/2026 gw1 300 1000 20 100 1 2 3 x x x x\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        Files.write(quiet.toPath(), "no status\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // descMeasures is replaced before each run, so the asserted rows come from the second run
        // alone.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(70), ((java.util.List) test.descMeasures.get("busy")).get(2));
        // quiet gets nine -5 values and none of the values busy's line produced.
        assertEquals(Collections.nCopies(9, new Double(-5)), test.descMeasures.get("quiet"));
    }
}
