import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * A UniVerse test (UnivDBAcGrLkTest) run as the agent runs it: it writes its script under the
 * install folder's bin and runs the universe shell path's bin/list_readu, here a small script in a
 * temp folder that prints the layout of "list_readu EVERY".
 */
public class UniVerseLocksTest {

    /**
     * Two group-lock lines under "Active Group Locks" and an empty record-lock section. The quoted
     * 'EOF' stops the shell from expanding anything in the here-document.
     */
    static final String LIST_READU = "#!/bin/sh\ncat <<'EOF'\n"
            + "Active Group Locks:                                    Record Group Group Group\n"
            + "Device.... Inode..... Netnode Userno  Lmode G-Address.  Locks ...RD ...SH ...EX\n"
            + " 1073741838    1084360       0     12 19 IN        4000      1     0     0     0\n"
            + " 1073741838    1084361       0     14 21 IN        6000      1     0     0     0\n"
            + "\n"
            + "Active Record Locks:\n"
            + "Device.... Inode..... Netnode Userno  Lmode        Pid Login Id Item-ID.............\n"
            + "EOF\n";

    @Test
    public void everyGroupLockLineIsCounted() throws Exception {
        File inst = Files.createTempDirectory("universe-eg").toFile();
        new File(inst, "bin").mkdirs();
        new File(inst, "agent/logs").mkdirs();
        File uv = new File(inst, "uv");
        File listReadu = new File(uv, "bin/list_readu");
        listReadu.getParentFile().mkdirs();
        Files.write(listReadu.toPath(), LIST_READU.getBytes(StandardCharsets.UTF_8));
        // The test runs the file as a program, so without the execute bit there is no output and
        // no row.
        listReadu.setExecutable(true);
        // The install folder is static state that other tests read, so it is saved here and
        // restored in finally.
        String oldInstallDir = com.eg.EgInstallInfo.installDirProp;
        com.eg.EgInstallInfo.setInstallDir(inst.getPath());
        try {
            UnivDBAcGrLkTest test = new UnivDBAcGrLkTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                    "-rptName", "uv", "-universe_shell_path", uv.getPath(), "-timeout", "30"});
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            // two group locks in mode IN
            assertEquals(Arrays.asList(new Double(2)), test.descMeasures.get("IN"));
        } finally {
            com.eg.EgInstallInfo.setInstallDir(oldInstallDir);
        }
    }
}
