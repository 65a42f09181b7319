/*
 * Drives the NetScaler log tests over temporary log files. Each case writes syslog-style lines and
 * polls the test object once to fix where the file stands. It then appends lines, polls again and
 * checks the measures or stored records built from the appended lines alone. A static counter
 * gives every test object a distinct reporting name. Modification times are set explicitly so that
 * older and newer files in one folder can be ordered.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** NetScaler syslog tests (NSLogBase and its SSL, users and SSL VPN tests) tailing log files in a temporary folder. */
public class NetScalerLogTest {

    /**
     * Common prefix of every written line; it contains "<local0.info>", the same text passed as
     * -search_string, so each line built on it matches.
     */
    private static final String HEAD = "Jan 10 12:00:00 <local0.info> 10.0.0.1 2024-01-10 12:00:00 GMT ns1 0-PPE-0 : default ";
    /**
     * A successful handshake record with no cipher suite; cases append a CipherSuite field or swap
     * SUCCESS for FAILURE.
     */
    private static final String HANDSHAKE = HEAD + "SSLLOG SSL_HANDSHAKE_SUCCESS 101 0 : SPCBId 7 - ClientIP 10.1.1.1"
            + " - ClientPort 50000 - VserverServiceIP 10.0.0.2 - VserverServicePort 443 - ClientVersion TLSv1.2";

    /**
     * Shared by all cases in the class and never reset, so names grow across the run.
     */
    private static int run;

    /** Arguments of a test tailing path; each test gets its own reporting name, as NSLogBase keeps positions per name. */
    private static String[] args(String path) {
        // Pre-increment makes the first name "ns1", the next "ns2" and so on.
        return new String[] {"-host", "10.0.0.1", "-port", "NULL", "-rptName", "ns" + (++run), "-log_File_Path", path,
                "-search_string", "<local0.info>", "-search_string_index", "0"};
    }

    private static void append(File file, long modified, String... lines) throws IOException {
        // Append mode, so repeated calls grow the same file, creating it on the first call.
        FileWriter w = new FileWriter(file, true);
        for (String line : lines)
            w.write(line + "\n");
        w.close();
        // Set after close so the written bytes do not override the chosen time.
        file.setLastModified(modified);
    }

    /** Runs the test once on the file as it is, so that only the lines appended after it are new, and again after appending them. */
    private static void runOnNewLines(GenericTest test, File log, String... lines) throws IOException {
        long now = System.currentTimeMillis();
        // The marker line is a minute older than the lines appended next, so the file holds a
        // matching line before the baseline poll.
        append(log, now - 60000, HEAD + "SSLLOG started");
        test.computeMeasures(new Hashtable());
        append(log, now, lines);
        test.computeMeasures(new Hashtable());
    }

    @Test
    public void linesLeftInTheOldFileAreCountedWhenANewerFileStarts() throws Exception {
        // The folder path is passed rather than a file, so the test has to follow files within it.
        File dir = Files.createTempDirectory("ns-logs").toFile();
        File old = new File(dir, "ns.log.0");
        long now = System.currentTimeMillis();
        append(old, now - 60000, HEAD + "SSLLOG started");
        NSSSLLogsTest test = new NSSSLLogsTest(args(dir.getPath()));
        test.computeMeasures(new Hashtable());
        // One handshake goes into the old file 30 s back, and a second goes into the newer
        // ns.log.1 dated now.
        append(old, now - 30000, HANDSHAKE + " - CipherSuite \"AES-256-CBC-SHA\"");
        append(new File(dir, "ns.log.1"), now, HANDSHAKE + " - CipherSuite \"AES-128-CBC-SHA\"");
        test.computeMeasures(new Hashtable());
        // 2 means one handshake from each file: the old file's late line is not lost when ns.log.1
        // appears.
        assertEquals(new Double(2), test.measures.get(0));
    }

    @Test
    public void handshakeWithoutACipherSuiteIsCounted() throws Exception {
        File log = Files.createTempFile("ns-ssl", ".log").toFile();
        NSSSLLogsTest test = new NSSSLLogsTest(args(log.getPath()));
        // A failure with a Reason but no CipherSuite; only the second measure is expected to be 1.
        runOnNewLines(test, log, HANDSHAKE.replace("SUCCESS", "FAILURE") + " - Reason \"no shared cipher\"");
        assertEquals(Arrays.asList(new Double(0), new Double(1), new Double(0), new Double(0), new Double(0), new Double(0)),
                test.measures);
    }

    @Test
    public void haAndClusterStateChangesAreCountedApart() throws Exception {
        File log = Files.createTempFile("ns-ha", ".log").toFile();
        NSHATest test = new NSHATest(args(log.getPath()));
        runOnNewLines(test, log, HEAD + "EVENT STATECHANGE 105 0 : Device \"self node 10.0.0.1\" - State Primary",
                HEAD + "EVENT CLSTATECHANGE 106 0 : Cluster is operationally ok");
        // stopped, propagation failed, propagation succeeded, HA state changes, cluster state changes
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(0), new Double(1), new Double(1)),
                test.measures);
    }

    @Test
    public void logoutDurationInHoursMinutesSecondsIsStoredInSeconds() throws Exception {
        File log = Files.createTempFile("ns-users", ".log").toFile();
        NSUsersTest test = new NSUsersTest(args(log.getPath()));
        runOnNewLines(test, log, HEAD + "SSLVPN LOGOUT 102 0 : Context john@10.1.1.1 - SessionId: 7 - User john"
                + " - Client_ip 10.1.1.1 - Nat_ip \"Mapped Ip\" - Vserver 10.0.0.2:443 - Start_time \"01/10/2024:10:29:45 GMT\""
                + " - End_time \"01/10/2024:12:00:00 GMT\" - Duration 01:30:15 - Http_resources_accessed 5"
                + " - Total_bytes_send 1000 - Total_bytes_recv 2000 - Total_compressedbytes_send 0"
                + " - LogoutMethod \"Explicit\" - Group(s) \"N/A\"");
        // Records are kept per user name and then per session id ("7"), as one "~!~"-separated
        // string.
        String logout = (String) ((Hashtable) test.logoutHash.get("john")).get("7");
        // Field 12 holds the duration in seconds: 01:30:15 gives 1*3600 + 30*60 + 15 = 5415.
        assertEquals("5415", logout.split("~!~")[12]);
    }

    @Test
    public void hyphensInUserNamesAndUrlsKeepTheDeniedRecords() throws Exception {
        File log = Files.createTempFile("ns-vpn", ".log").toFile();
        NSsslVpnTest test = new NSsslVpnTest(args(log.getPath()));
        // Shared tail of both lines; the hyphen in "jean-luc" sits beside the " - " field
        // separators.
        String user = " - SessionId: 7 - User jean-luc - Vserver 10.0.0.2:443 - Total_bytes_send 512";
        runOnNewLines(test, log,
                HEAD + "SSLVPN NONHTTP_RESOURCEACCESS_DENIED 103 0 : Context jean-luc@10.1.1.1" + user.replace(" - Vserver", " - Client_ip 10.1.1.1 - Nat_ip 10.0.0.9 - Vserver")
                        + " - Total_bytes_recv 0 - Denied_by_policy \"deny_all\" - Group(s) \"N/A\"",
                HEAD + "SSLVPN HTTP_RESOURCEACCESS_DENIED 104 0 : Context jean-luc@10.1.1.1" + user
                        + " - Remote_host 10.0.0.9 - Denied_url GET /self-service - Denied_by_policy \"deny_all\" - Group(s) \"N/A\"");
        // "++" as info keeps the lines instead of uploading them
        NSsslVpnTest_DD dd = new NSsslVpnTest_DD("NSsslVpnTest");
        dd.non_http_denied_dd("t", "p", "y", "c", "d", "10.0.0.1", "++", "NSsslVpnTest", "s", "e", test);
        dd.http_access_denied_dd("t", "p", "y", "c", "d", "10.0.0.1", "++", "NSsslVpnTest", "s", "e", test);
        // One kept record per denied line, in call order, so index 1 is the HTTP record.
        assertEquals(2, dd.output.size());
        String http = (String) dd.output.get(1);
        assertTrue(http, http.indexOf("GET /self-service") > 0 && http.indexOf("deny_all") > 0);
    }
}
