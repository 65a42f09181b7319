import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The SiteMinder log checks (SmAuthTest, SmAzTest) counting the lines added to a log file, and the
 * detail lines (SmAzTest_DD, SmAdminTest_DD) made from the reject lines.
 */
public class SiteMinderLogTest {

    /**
     * Each log line names agent1 as its third field, matching -AgentNames.
     */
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
        // The first pass reads three accepts and keeps its offset at the end of the longer file.
        test.computeMeasures(new Hashtable());
        // rotated: the new, shorter file holds one accept and one reject
        Files.write(log.toPath(), "AuthAccept u4 agent1 a b\nAuthReject u5 agent1 a b\n".getBytes(StandardCharsets.UTF_8));
        // The new file is shorter than the kept offset, so reading restarts at its start. One
        // accept and one reject give 1, 1 and 50 percent among the six measures.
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
        // Both checks first mark the end of "started\n".
        auth.computeMeasures(new Hashtable());
        az.computeMeasures(new Hashtable());
        // With nothing new, this run changes no counts.
        auth.computeMeasures(new Hashtable());
        append(log, "AzAccept u1 agent1 a b\nAzAccept u2 agent1 a b\nAzAccept u3 agent1 a b\n");
        // The authentication check reads the three AzAccept lines, and they must stay pending for
        // the authorization check.
        auth.computeMeasures(new Hashtable());
        // the authentication check reads the file again before the authorization check collects
        append(log, "AzAccept u4 agent1 a b\nAzReject u5 agent1 a b\n");
        auth.computeMeasures(new Hashtable());
        // The authorization check gets the lines of both appends: 4 accepts and 1 reject, so 1 of
        // 5 is 20 percent.
        az.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(4), new Double(1), new Double(20)), az.measures);
    }
    /** A reject line that cannot be parsed ends the pass, yet the lines parsed before it are uploaded. */
    @Test
    public void rejectLinesParsedBeforeABadLineAreUploaded() throws Exception {
        File log = File.createTempFile("smps", ".log");
        append(log, "started\n");
        SmAzTest az = new SmAzTest(args(log));
        az.computeMeasures(new Hashtable());
        // The first reject has the bracketed time and the quoted fields. The second lacks them and
        // is the line that cannot be parsed.
        append(log, "AzReject x1 [01/Jan/2024:10:00:00 -0500] \"10.0.0.1 /app/index.html\" \"agent1 user1 denied\"\n"
                + "AzReject u5 agent1 a b\n");
        az.computeMeasures(new Hashtable());
        final ArrayList uploaded = new ArrayList();
        // uploadResults is overridden to collect the output lines instead of sending them.
        SmAzTest_DD dd = new SmAzTest_DD("SmAzTest") {
            public boolean uploadResults(String methodName, String measureName, String reportingName, String portNo,
                    String siteName, String info, String msmtHost, String msmtTime, String state) {
                uploaded.addAll(output);
                return true;
            }
        };
        dd.Az_rejects_dd("t", "p", "y", "c", "d", "e", "10.0.0.1", "s", "x", "m", az);
        // Exactly one detail line is expected, the one parsed before the bad line.
        assertEquals(String.valueOf(uploaded), 1, uploaded.size());
        assertTrue(String.valueOf(uploaded), ((String) uploaded.get(0)).indexOf("/app/index.html") > 0);
    }

    /** The message of an admin reject line keeps the spaces between its words. */
    @Test
    public void adminRejectMessageKeepsItsSpaces() throws Exception {
        File log = File.createTempFile("smps", ".log");
        append(log, "started\n");
        SmAdminTest admin = new SmAdminTest(args(log));
        admin.computeMeasures(new Hashtable());
        // The quoted message holds spaces, and the assertion checks that it comes back whole.
        append(log, "AdminReject admin1 [01/Jan/2024:10:00:00 -0500] \"10.0.0.1 Invalid admin password\" type1\n");
        admin.computeMeasures(new Hashtable());
        // "++" as info keeps the lines instead of uploading them
        SmAdminTest_DD dd = new SmAdminTest_DD("SmAdminTest");
        dd.Admin_rejects_dd("t", "p", "s", "y", "i", "l", "++", "d", "c", "r", admin);
        assertEquals(1, dd.output.size());
        assertTrue((String) dd.output.get(0), ((String) dd.output.get(0)).indexOf("Invalid admin password") > 0);
    }
}
