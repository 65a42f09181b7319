/*
 * Builds a throwaway install folder holding agent/config, agent/logs and a minimal eg_tests.ini,
 * and points the egurkhaInstallDir property at it. It then has the validator log one working test
 * and reads eg_status.ini back from that folder's config directory to check that the entry was
 * written.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** EgServerValidator noting the working and failing tests of the agent in eg_status.ini. */
public class ServerValidatorStatusTest {

    /**
     * The temp install's agent/config folder; setup creates it and the test reads eg_status.ini
     * from it.
     */
    private static File config;

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("validator-eg").toFile();
        config = new File(inst, "agent/config");
        config.mkdirs();
        new File(inst, "agent/logs").mkdirs();
        // eg_tests.ini holds only an AGENT_SETTINGS section with error_logging turned on.
        Files.write(new File(config, "eg_tests.ini").toPath(),
                "[AGENT_SETTINGS]\nerror_logging=true\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    @Test
    public void aWorkingTestIsNotedTheFirstTimeItIsSeen() throws Exception {
        EgServerValidator validator = new EgServerValidator(new String[] {"-host:127.0.0.1", "-port:3306"});
        // Section WORKING_TESTS, key of the form test#host:port, value of the form status#time.
        validator.logMsgToStatusFile("WORKING_TESTS", "MySqlTest#127.0.0.1:3306", "OK#10:00");
        String status = new String(Files.readAllBytes(new File(config, "eg_status.ini").toPath()), StandardCharsets.UTF_8);
        assertTrue(status, status.contains("MySqlTest#127.0.0.1:3306"));
    }
}
