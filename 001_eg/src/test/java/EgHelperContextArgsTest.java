import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EgHelperContext builds each test from the argument string the manager hands out.
 */
public class EgHelperContextArgsTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("helper-context").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    private static EgTest generate(String args) {
        // The tester builds DiskSpaceTest from each argument string handed to generateTest.
        EgHelperContext tester = new EgHelperContext(new ThreadGroup("EgHelperContextArgsTest"), "DiskSpaceTest", null, "127.0.0.1", "7077", 0L);
        return tester.generateTest(args);
    }

    /** An empty parameter followed by one last parameter takes that one as its value. */
    @Test
    public void emptyParameterBeforeTheLastOneStillBuildsTheTest() {
        // -use_sudo has no value; -sudo_path and its value follow it.
        EgTest test = generate("-host 127.0.0.1 -port NULL -rptName 127.0.0.1 -mCount 5 -use_sudo -sudo_path none");
        assertTrue(String.valueOf(test), test instanceof DiskSpaceTest);
        // The parameters before the empty one are read as usual.
        assertEquals("127.0.0.1", test.targetHost);
    }

    @Test
    public void emptyLastParameterStillBuildsTheTest() {
        // -use_sudo ends the string with no value at all.
        EgTest test = generate("-host 127.0.0.1 -port NULL -rptName 127.0.0.1 -mCount 5 -use_sudo");
        assertTrue(String.valueOf(test), test instanceof DiskSpaceTest);
    }

    /** A quoted value ends at its own closing quote, not at the next parameter's opening one. */
    @Test
    public void quotedValueKeepsTheParametersAfterIt() {
        // Two quoted values with spaces. The first must end at its own quote, not at the quote
        // after -sudo_path.
        EgTest test = generate("-host 127.0.0.1 -port NULL -rptName \"disk host\" -mCount 5 -sudo_path \"/opt/my tools/bin\"");
        assertTrue(String.valueOf(test), test instanceof DiskSpaceTest);
        // The quotes are not part of the value.
        assertEquals("disk host", test.reportingName);
    }
}
