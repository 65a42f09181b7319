import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * EgResetAgent points the agent's start script (bin/start_agent) at another manager, through a
 * copy of the script in /opt/egurkha/tmp.
 */
public class EgResetAgentTest {

    /** Without the copy (here the install is not /opt/egurkha) the reset ends and the script stays whole. */
    @Test
    public void resetWithoutItsCopyEndsAndKeepsTheScript() throws Exception {
        File inst = Files.createTempDirectory("reset-agent").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "bin").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
        File script = new File(inst, "bin/start_agent");
        Files.write(script.toPath(), Arrays.asList("host=127.0.0.1", "portNo=7077",
                "nohup java EgMainAgent -manager $host -port $portNo -ssl false -highSecurity false > /dev/null 2>&1 &"));
        Thread reset = new Thread(() -> new EgResetAgent().changeConfigInfo("127.0.0.1", "7078", "false", "false",
                null, null, null, null));
        reset.setDaemon(true);
        reset.start();
        // The reset runs on a daemon thread with a 20 s limit, so a reset that never returns fails
        // here instead of hanging the run or holding the JVM open.
        reset.join(20000);
        assertFalse("the reset never ended", reset.isAlive());
        // The launch line must stay intact: the reset must not leave the script cut short.
        assertTrue(new String(Files.readAllBytes(script.toPath()), "UTF-8").contains("nohup java EgMainAgent -manager $host"));
    }
}
