import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GenericTester builds each test from the argument string the manager hands out.
 */
public class GenericTesterArgsTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("generic-tester").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /** A parameter left empty takes the parameter after it as its value, also when that one is the last. */
    @Test
    public void emptyParameterBeforeTheLastOneStillBuildsTheTest() {
        GenericTester tester = new GenericTester(new ThreadGroup("GenericTesterArgsTest"), "DiskSpaceTest", null, "127.0.0.1", "7077", 0L);
        // The two spaces leave -use_sudo with no value just before the last pair. The test must
        // still be built with its host.
        EgTest test = tester.generateTest("-host 127.0.0.1 -port NULL -rptName 127.0.0.1 -mCount 5 -use_sudo  -sudo_path none");
        assertTrue(String.valueOf(test), test instanceof DiskSpaceTest);
        assertEquals("127.0.0.1", test.targetHost);
    }
}
