/*
 * Runs AGateStatusTest twice over two temporary logs, appending messages to one log only between
 * the runs, and checks that each log gets its own count.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * AGateStatusTest on two logs, each read from where the previous run left it.
 */
public class AGateLogTest {

    /** A log with no new messages reports 0, whatever the log before it reported. */
    @Test
    public void quietLogReportsNoMessages() throws Exception {
        File dir = Files.createTempDirectory("agate").toFile();
        File busy = new File(dir, "busy.log");
        File quiet = new File(dir, "quiet.log");
        Files.write(busy.toPath(), "start\n".getBytes(StandardCharsets.UTF_8));
        Files.write(quiet.toPath(), "start\n".getBytes(StandardCharsets.UTF_8));
        // -logfilepath takes comma-separated name=path pairs; the names busy and quiet are the
        // measure keys asserted at the end.
        AGateStatusTest test = new AGateStatusTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-logfilepath",
                "busy=" + busy.getPath() + ",quiet=" + quiet.getPath()});
        test.descMeasures = new Hashtable();
        // The baseline run: its measures are replaced before the second run, which should count
        // only lines appended after it.
        test.computeMeasures(new Hashtable());

        // Two message lines go to busy only, so the second run expects 2 for busy and 0 for quiet.
        Files.write(busy.toPath(), ("AG 12/12/2026 [gw1] , 7, link down\nAG 12/12/2026 [gw1] , 8, link up\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2)), test.descMeasures.get("busy"));
        assertEquals(Arrays.asList(new Double(0)), test.descMeasures.get("quiet"));
    }
}
