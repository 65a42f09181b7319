/*
 * Runs SmAuthLogTest and SmAzLogTest against a temp log file. A first run establishes the
 * baseline, then lines are appended to the file. A second run counts only the outcome lines that
 * were appended. The counts are read from measures, or from the results table when the per-period
 * scaling is checked.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Test;

/** SmAuthLogTest, SmAzLogTest: the authentication and authorization outcomes added to a SiteMinder log between two runs. */
public class SiteMinderAuthLogTest {

    /** Two measure periods after the last run, the counts are reported per period (EgTest's count scaling). */
    @Test
    public void countsOverTwoPeriodsAreReportedPerPeriod() throws Exception {
        File log = File.createTempFile("smauth", ".log");
        SmAuthLogTest test = new SmAuthLogTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-LogFile", log.getPath(), "-egMeasPeriod", "1"});
        // This first run happens before any line is appended, so it only sets the baseline for the
        // next run.
        test.executeTest();
        String lines = "";
        for (int i = 0; i < 6; i++)
            lines += "[01/Jan/2026] user" + i + " Authenticated.\n";
        Files.write(log.toPath(), lines.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The 2.1 s pause spans two of the measure periods set by -egMeasPeriod 1, so the 6
        // appended lines are reported as 6 / 2 = 3.
        Thread.sleep(2100);
        // Clearing the first run's rows makes value() read the second run's row.
        test.results.clear();
        test.executeTest();
        assertEquals(3.0, Double.parseDouble(value(test, 0)), 0.001);
    }

    /** Lines that begin with the outcome text: the first appended byte and a match at index 0 both count. */
    @Test
    public void linesStartingWithTheAuthenticationOutcomeAreCounted() throws Exception {
        File log = File.createTempFile("smauth", ".log");
        SmAuthLogTest test = new SmAuthLogTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-LogFile", log.getPath()});
        test.computeMeasures(new Hashtable());
        Thread.sleep(50);
        Files.write(log.toPath(), "Authenticated. user1\nAuthentication Attempt Failed. user2\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        test.computeMeasures(new Hashtable());
        // One line of each outcome gives two counts of 1, and 1 success out of 2 lines gives 50
        // percent.
        assertEquals(Arrays.asList(new Double(1), new Double(1), new Double(50)), test.measures);
    }

    @Test
    public void linesStartingWithTheAuthorizationOutcomeAreCounted() throws Exception {
        File log = File.createTempFile("smaz", ".log");
        SmAzLogTest test = new SmAzLogTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-LogFile", log.getPath()});
        test.computeMeasures(new Hashtable());
        Thread.sleep(50);
        Files.write(log.toPath(), "Not Authorized. user1\nAuthorized. user2\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(1), new Double(1), new Double(50)), test.measures);
    }

    /**
     * Returns the given measure from the first result set the iterator yields, or "no result" when
     * results is empty. This is enough because each test here produces one row.
     */
    private static String value(EgTest test, int measure) {
        for (Iterator it = test.results.values().iterator(); it.hasNext(); )
            return ((EgResultSet) it.next()).values[measure];
        return "no result";
    }
}
