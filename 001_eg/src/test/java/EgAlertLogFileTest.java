import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EgAlertLogTest (the base of EgThreshLogTest and EgTrendLogTest) on log files given as
 * "alias@path".
 */
public class EgAlertLogFileTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static String[] args(String alertFile) {
        // The search pattern is named errors; -port NULL also starts the result keys.
        return new String[] {"-host", "127.0.0.1", "-port", "NULL", "-alertFile", alertFile, "-searchPattern", "errors:*ERROR*"};
    }

    /** A run that reads its file counts as a success. */
    @Test
    public void runThatReadsItsFileSucceeds() throws Exception {
        File log = dir.newFile("app.log");
        Files.write(log.toPath(), "started\nERROR disk full\n".getBytes());
        // The file is given as "alias@path" with alias web.
        EgAlertLogTest test = new EgAlertLogTest(args("web@" + log));
        assertTrue(test.errorMsg, test.executeTest());
        // The key joins the port, "#+", the alias and the pattern name: NULL#+web:errors.
        assertNotNull(test.results.keySet().toString(), test.results.get("NULL#+web:errors"));
    }

    /** A missing file reports -5 under its alias, the key its counts have when it is there. */
    @Test
    public void missingFileIsReportedUnderItsAlias() {
        EgAlertLogTest test = new EgAlertLogTest(args("web@" + new File(dir.getRoot(), "gone.log")));
        test.executeTest();
        EgResultSet rs = (EgResultSet) test.results.get("NULL#+web:errors");
        assertNotNull(test.results.keySet().toString(), rs);
        // The first value of a missing file is -5.
        assertEquals(-5.0, Double.parseDouble(rs.values[0]), 0);
    }
}
