/*
 * Builds a throwaway Siebel install folder whose bin/srvrmgr is a shell script that writes every
 * argument it gets on its own line to an args file. It then runs the tasks, object manager and
 * statistics tests against that folder with a password holding a space, and checks the values that
 * follow -u and -p.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The Siebel tests run the server manager with each configured value as one whole argument. */
public class SiebelSrvrmgrArgsTest {

    private File path;
    private File args;

    /** <InstallDirectory>/bin/srvrmgr: here a script that writes its arguments, one a line. */
    @Before
    public void serverManager() throws Exception {
        path = Files.createTempDirectory("siebel").toFile();
        args = new File(path, "args");
        File srvrmgr = new File(path, "bin/srvrmgr");
        srvrmgr.getParentFile().mkdirs();
        // The quoted "$@" hands printf each argument as received, one per line, so "my pass" stays
        // on one line only if it arrived as a single argument.
        Files.write(srvrmgr.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args.getPath() + "\n")
                .getBytes(StandardCharsets.UTF_8));
        srvrmgr.setExecutable(true);
        // sourced by the script the tests write when /opt/egurkha/tmp exists
        new File(path, "siebenv.sh").createNewFile();
    }

    private String[] params() {
        return new String[] {"-host", "127.0.0.1", "-port", "2321", "-InstallDirectory", path.getPath(),
                "-GateWayServer", "gw", "-EnterpriseServer", "ent", "-UserName", "sadmin", "-Password", "my pass",
                "-SiebelServerName", "srv"};
    }

    private void assertWhole() throws Exception {
        List lines = Files.readAllLines(args.toPath());
        // The flag's line is found first, and the next line is its value; with no "-u" line,
        // indexOf is -1 and the first line is compared instead.
        assertEquals("sadmin", lines.get(lines.indexOf("-u") + 1));
        assertEquals("my pass", lines.get(lines.indexOf("-p") + 1));
    }

    @Test
    public void tasksPasswordWithASpaceReachesSrvrmgrWhole() throws Exception {
        new SiebelTasksTest(params()).computeMeasures(new Hashtable());
        assertWhole();
    }

    @Test
    public void objectManagerPasswordWithASpaceReachesSrvrmgrWhole() throws Exception {
        new SiebelObjMgrTest(params()).computeMeasures(new Hashtable());
        assertWhole();
    }

    @Test
    public void statisticsPasswordWithASpaceReachesSrvrmgrWhole() throws Exception {
        new SiebelStatsTest(params()).computeStats();
        assertWhole();
    }
}
