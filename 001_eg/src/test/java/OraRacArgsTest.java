import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Oracle RAC tests read their options from the argument list the agent hands out. No Oracle server
 * listens here, so the connection made while building the test fails and only the options count.
 */
public class OraRacArgsTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("orarac-args");
    }

    /** The option that follows an exclude list is still read. */
    @Test
    public void optionAfterExcludeListIsRead() {
        // The exclude value holds spaces and a "|", and "-port" comes after it, so port "1" shows
        // the parsing went on past the list.
        OraRacSysWaitTest test = new OraRacSysWaitTest(new String[] {
            "-host", "127.0.0.1", "-exclude", "gc cr request|gc buffer busy", "-port", "1" });
        assertEquals("1", test.portNo);
    }
}
