import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EgResetAgent points the agent's start script (bin/start_agent) at another manager, through a
 * copy of the script in /opt/egurkha/tmp.
 */
public class EgResetAgentTest {

    /** One install folder for the class: the agent reads its location once. */
    private static File inst;

    @BeforeClass
    public static void installFolder() throws Exception {
        inst = Files.createTempDirectory("reset-agent").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "bin").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /** Without the copy (here the install is not /opt/egurkha) the reset ends and the script stays whole. */
    @Test
    public void resetWithoutItsCopyEndsAndKeepsTheScript() throws Exception {
        File script = new File(inst, "bin/start_agent");
        Files.write(script.toPath(), Arrays.asList("host=127.0.0.1", "portNo=7077",
                "nohup java EgMainAgent -manager $host -port $portNo -ssl false -highSecurity false > /dev/null 2>&1 &"));
        Thread reset = new Thread(() -> new EgResetAgent().changeConfigInfo("127.0.0.1", "7078", "false", "false",
                null, null, null, null));
        reset.setDaemon(true);
        reset.start();
        reset.join(20000);
        assertFalse("the reset never ended", reset.isAlive());
        assertTrue(new String(Files.readAllBytes(script.toPath()), "UTF-8").contains("nohup java EgMainAgent -manager $host"));
    }

    /** A console that hands over one line a read, as a terminal does when Enter is pressed. */
    private static InputStream console(String... lines) {
        final LinkedList left = new LinkedList();
        for (String line : lines)
            left.add((line + "\n").getBytes());
        return new InputStream() {
            public int read() {
                throw new UnsupportedOperationException();
            }
            public int read(byte[] b, int off, int len) {
                if (left.isEmpty())
                    return -1;
                byte[] line = (byte[]) left.removeFirst();
                System.arraycopy(line, 0, b, off, line.length);
                return line.length;
            }
        };
    }

    /**
     * EgAgentSetup: a proxy given on a pass answered "n", then declined on the next pass, is not
     * written to the start script. The reset works through its copy in /opt/egurkha/tmp, made here
     * when missing (the test is skipped when it cannot be made).
     */
    @Test
    public void setupDropsTheProxyOfAPassAnsweredNo() throws Exception {
        File tmp = new File("/opt/egurkha/tmp");
        File made = tmp.exists() ? null : (new File("/opt/egurkha").exists() ? tmp : new File("/opt/egurkha"));
        Assume.assumeTrue("cannot make /opt/egurkha/tmp", tmp.exists() || tmp.mkdirs());
        File script = new File(inst, "bin/start_agent");
        Files.write(script.toPath(), Arrays.asList("host=127.0.0.1", "portNo=7077",
                "nohup java EgMainAgent -manager $host -port $portNo -ssl false -highSecurity false > /dev/null 2>&1 &"));
        InputStream in = System.in;
        try {
            System.setIn(console("y",
                    "127.0.0.1", "7078", "No", "Yes", "127.0.0.1", "3128", "Yes", "puser", "ppass", "n",
                    "127.0.0.1", "7079", "No", "No", "y"));
            new EgAgentSetup().execute();
        } finally {
            System.setIn(in);
            if (made != null) {
                tmp.delete();
                made.delete();
            }
        }
        String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
        assertTrue(text, text.contains("portNo=7079"));
        assertFalse(text, text.contains("proxy"));
    }
}
