import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OraInstStatusTest writes a sqlplus script into the install folder's lib and runs it for the
 * instance status. No Oracle server or sqlplus is here: the script is checked as written.
 */
public class OraInstStatusScriptTest {

    private static File lib;

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("orainst-status");
        // The script is looked for in lib under the folder named by egurkhaInstallDir.
        lib = new File(System.getProperty("egurkhaInstallDir"), "lib");
        lib.mkdirs();
    }

    private static List<String> script(String sid) throws Exception {
        OraInstStatusTest test = new OraInstStatusTest(new String[] {"-host", "127.0.0.1", "-port", "1",
                "-info", sid, "-user", "scott", "-password", "Tiger42", "-oracle_home", "/u01/app/oracle"});
        test.computeMeasures(new Hashtable());
        // The file name joins host, port and SID with underscores, then "_inst_status_.sh".
        File sh = new File(lib, "127.0.0.1_1_" + sid + "_inst_status_.sh");
        assertTrue(sh.exists());
        return Files.readAllLines(sh.toPath(), StandardCharsets.UTF_8);
    }

    /** With PROD down and another instance's pmon running, the script still asks PROD. */
    @Test
    public void otherInstancesPmonDoesNotChooseTheSid() throws Exception {
        // exec -a names the sleep process ora_pmon_TEST, so for 60 s it looks like another
        // instance's pmon.
        Process pmon = new ProcessBuilder("bash", "-c", "exec -a ora_pmon_TEST sleep 60").start();
        try {
            // Gives bash time to exec before the script is written.
            Thread.sleep(300);
            List<String> lines = script("PROD");
            assertTrue(lines.toString(), lines.contains("ORACLE_SID='PROD'"));
        } finally {
            pmon.destroy();
            // The bounded wait keeps a stuck process from hanging the test.
            pmon.waitFor(5, TimeUnit.SECONDS);
        }
    }

    /** The password goes to sqlplus on its input, not on its command line, in a file only the owner reads. */
    @Test
    public void passwordStaysOffTheCommandLine() throws Exception {
        List<String> lines = script("ORCL");
        // No sqlplus line may carry the password. The connect line of the script body carries it
        // instead.
        for (String line : lines)
            if (line.startsWith("sqlplus"))
                assertFalse(line, line.contains("Tiger42"));
        assertTrue(lines.contains("connect scott/Tiger42"));
        File sh = new File(lib, "127.0.0.1_1_ORCL_inst_status_.sh");
        // The script holds the password, so others must not be able to read it.
        assertFalse(Files.getPosixFilePermissions(sh.toPath()).contains(PosixFilePermission.OTHERS_READ));
    }
}
