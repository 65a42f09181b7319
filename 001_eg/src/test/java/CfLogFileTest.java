/*
 * Checks that CfLogTest, on its second run, counts the warning lines appended to a log file after
 * its first run, read from the result keyed by port and file name.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CfLogTest counting the "processing template" warnings appended to a log file between two runs.
 */
public class CfLogFileTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Opens the file in append mode, so earlier lines stay, and closes it before the test reads
     * it.
     */
    static void append(File log, String text) throws Exception {
        try (FileWriter w = new FileWriter(log, true)) {
            w.write(text);
        }
    }

    @Test
    public void appendedWarningsAreCounted() throws Exception {
        File log = dir.newFile("app.log");
        append(log, "started\n");
        CfLogTest test = new CfLogTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-logFile", log.getPath()});
        // the first run takes the file as it is
        assertTrue(test.executeTest());

        // Waits more than a second so the append falls in a later second than the first run.
        Thread.sleep(1100);
        append(log, "Warning: processing template orders, took 1 ms 40 now\nWarning: error in processing template\n");
        assertTrue(test.executeTest());
        EgResultSet rs = (EgResultSet) test.results.get("NULL#+app.log:Warnings");
        assertNotNull("no count for app.log: " + test.results.keySet(), rs);
        assertEquals(2.0, Double.parseDouble(rs.values[0]), 0);
    }
}
