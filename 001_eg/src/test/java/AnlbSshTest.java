import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * An SSH test (ANLBDSTest: JSch shell channel, enable mode, "show memory") run by its main against
 * Debian's sshd on 127.0.0.1:2222 as set up by .ci/sshd.sh (user egssh, whose session is the
 * appliance command line stand-in on the shipped ANLB data). Skipped when that sshd is not running.
 */
public class AnlbSshTest {

    private File inst;

    @Before
    public void needSshd() throws Exception {
        boolean up;
        try (Socket s = new Socket()) {
            // This only checks that something accepts TCP on the port within 2000 ms. Any
            // exception counts as no sshd.
            s.connect(new InetSocketAddress("127.0.0.1", 2222), 2000);
            up = true;
        } catch (Exception e) {
            up = false;
        }
        // Skips the tests instead of failing them when sshd is absent, before any folder is made.
        Assume.assumeTrue("no sshd on 127.0.0.1:2222 (run .ci/sshd.sh as root)", up);
        inst = Files.createTempDirectory("anlb-ssh").toFile();
        new File(inst, "agent/logs").mkdirs();
    }

    private String run(String password, String enablePassword) throws Exception {
        // The surefire test classpath lets the child JVM load ANLBDSTest and its libraries.
        // Outside surefire, java.class.path is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        File out = new File(inst, "run.log");
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DegurkhaInstallDir=" + inst.getPath(), "-cp", cp, "ANLBDSTest",
                "-host", "127.0.0.1", "-port", "2222", "-rptName", "anlb", "-ssh_userName", "egssh",
                "-ssh_password", password, "-ssh_enable_Password", enablePassword, "-ssh_port", "2222",
                "-egPrint", "yes");
        // Output and errors share one file, which is both polled for the end marker and returned
        // for the assertions.
        pb.redirectErrorStream(true);
        pb.redirectOutput(out);
        Process p = pb.start();
        // the test keeps its SSH session open for its next run (JSch's thread is not a daemon), so
        // its main does not end on its own: wait for the result lines, then end it
        String text = "";
        // Waits at most 90 s. It stops early if the process exits or prints either the measure
        // line or the empty-list line.
        long end = System.currentTimeMillis() + 90000L;
        try {
            while (System.currentTimeMillis() < end) {
                text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
                if (!p.isAlive() || text.contains("MEASURES") || text.contains("ArrayList size is Empty"))
                    break;
                Thread.sleep(200);
            }
            // A short pause lets the remaining result lines reach the file before it is read once
            // more.
            Thread.sleep(300);
            return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        } finally {
            // The process is always killed, since its main would not end by itself. waitFor makes
            // sure it is gone before the next test.
            p.destroyForcibly();
            p.waitFor();
        }
    }

    @Test
    public void diskSpaceComesFromTheAppliance() throws Exception {
        String out = run("egssh-pass", "en-secret");
        // total, used, free (MB) and used (%) from "diskspace: available=5120 MB, total=16384 MB"
        assertTrue(out, out.contains("MEASURES : [16384.0, 11264.0, 5120.0, 69.0]"));
    }

    @Test
    public void wrongPasswordTakesTheErrorPath() throws Exception {
        // A failed login must give the auth error and the empty-list line, and no MEASURES line.
        String out = run("wrong-password", "en-secret");
        assertTrue(out, out.contains("JSchException: Auth fail"));
        assertTrue(out, out.contains("ArrayList size is Empty"));
        assertFalse(out, out.contains("MEASURES"));
    }

    /** ANLBMemoryTest connects on its ssh_port (the sshd of .ci listens on 2222 only). */
    @Test
    public void memoryTestUsesTheConfiguredSshPort() throws Exception {
        // This test runs in this JVM, not as a child with -DegurkhaInstallDir, so the install
        // folder is set directly.
        com.eg.EgInstallInfo.setInstallDir(inst.getPath());
        ANLBMemoryTest test = new ANLBMemoryTest(new String[] {"-host", "127.0.0.1", "-port", "2222", "-rptName", "anlb",
                "-ssh_userName", "egssh", "-ssh_password", "egssh-pass", "-ssh_enable_Password", "en-secret",
                "-ssh_port", "2222"});
        // computeMeasures fills this table per descriptor, so it must exist before the call.
        test.descMeasures = new Hashtable();
        try {
            test.computeMeasures(new Hashtable());
        } finally {
            // The SSH session stays open after computeMeasures, so it is closed here even when the
            // computation throws.
            if (test.session != null)
                test.session.disconnect();
        }
        // count, condition, limit and used of the "system:" row of "show memory"
        assertEquals(Arrays.asList(12.0, 1.0, 8192.0, 3210.0), test.descMeasures.get("system"));
    }
}
