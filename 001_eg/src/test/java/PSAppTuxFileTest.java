import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PeopleSoft Tuxedo tests read files that a writer drops in the agent's config folder, holding
 * "<app>.read.loc" while they read. A lock left behind must not hang a later poll.
 */
public class PSAppTuxFileTest {

    private static String oldConfigDir;
    private static File dir;

    @BeforeClass
    public static void configFolder() throws Exception {
        dir = Files.createTempDirectory("psapptux").toFile();
        // Points the static config folder at the temp folder, keeping the "/" ending; restore puts
        // the old value back for later test classes.
        oldConfigDir = EgConfigInfo.egAgentConfigDir;
        EgConfigInfo.egAgentConfigDir = dir.getPath() + "/";
    }

    @AfterClass
    public static void restore() {
        EgConfigInfo.egAgentConfigDir = oldConfigDir;
    }

    private static void write(String name, String... lines) throws Exception {
        try (FileWriter w = new FileWriter(new File(dir, name))) {
            for (String l : lines)
                w.write(l + "\n");
        }
    }

    /**
     * Each poll is 300 s after the last and starts from an empty descMeasures, so the returned row
     * is from this poll only.
     */
    private static ArrayList poll(GenericTest test, String row) {
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return (ArrayList) test.descMeasures.get(row);
    }

    /** A short client line fails one poll; the next poll still reads the file. */
    @Test(timeout = 10000)
    public void aShortClientLineDoesNotHangTheNextPoll() throws Exception {
        PSAppTuxCltTest test = new PSAppTuxCltTest("-host 127.0.0.1 -port NULL -APPNAME clt".split(" "));
        // Four fields only; the lines written next have six.
        write("clt.pclt", "PSAPPSRV 1234 cl1 00:00:01");
        poll(test, "cl1");
        write("clt.pclt", "PSAPPSRV 1234 cl1 00:00:01 00:00:02 00:00:03", "PSAPPSRV 1235 cl1 00:00:01 00:00:02 00:00:03");
        // Two lines for client cl1 give 2 as the first measure.
        assertEquals(2.0, ((Double) poll(test, "cl1").get(0)).doubleValue(), 0);
    }

    /** A read lock left by a crashed agent is cleared when the server test starts again. */
    @Test(timeout = 10000)
    public void aServerTestStartsPastAStaleReadLock() throws Exception {
        // An empty lock file, as a crashed agent would leave it.
        write("svr.read.loc");
        write("svr.psr", "APPSRV_1 PSAPPSRV 00001.00001 1 10 500 IDLE");
        PSAppTuxSvrTest test = new PSAppTuxSvrTest("-host 127.0.0.1 -port NULL -APPNAME svr".split(" "));
        assertEquals(100.0, ((Double) poll(test, "APPSRV_1_1").get(0)).doubleValue(), 0);
    }
}
