import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** The SiteMinder log checks (SmAuthTest, SmAzTest) counting the lines added to a log file. */
public class SiteMinderLogTest {

    private static String[] args(File log) {
        return new String[] {"-host", "127.0.0.1", "-port", "NULL", "-logOption", "logFile", "-Path", log.getPath(),
                "-AgentNames", "agent1"};
    }

    private static void append(File log, String lines) throws Exception {
        Files.write(log.toPath(), lines.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    @Test
    public void aRotatedLogIsReadFromItsStart() throws Exception {
        File log = File.createTempFile("smps", ".log");
        append(log, "AuthAccept user1 agent1 a b\nAuthAccept user2 agent1 a b\nAuthAccept user3 agent1 a b\n");
        SmAuthTest test = new SmAuthTest(args(log));
        test.computeMeasures(new Hashtable());
        // rotated: the new, shorter file holds one accept and one reject
        Files.write(log.toPath(), "AuthAccept u4 agent1 a b\nAuthReject u5 agent1 a b\n".getBytes(StandardCharsets.UTF_8));
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(1), new Double(1), new Double(0), new Double(0), new Double(50),
                new Double(0)), test.measures);
    }

    @Test
    public void countsWaitForTheCheckThatHasNotCollectedThemYet() throws Exception {
        File log = File.createTempFile("smps", ".log");
        append(log, "started\n");
        SmAuthTest auth = new SmAuthTest(args(log));
        SmAzTest az = new SmAzTest(args(log));
        auth.computeMeasures(new Hashtable());
        az.computeMeasures(new Hashtable());
        auth.computeMeasures(new Hashtable());
        append(log, "AzAccept u1 agent1 a b\nAzAccept u2 agent1 a b\nAzAccept u3 agent1 a b\n");
        auth.computeMeasures(new Hashtable());
        // the authentication check reads the file again before the authorization check collects
        append(log, "AzAccept u4 agent1 a b\nAzReject u5 agent1 a b\n");
        auth.computeMeasures(new Hashtable());
        az.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(4), new Double(1), new Double(20)), az.measures);
    }
}
