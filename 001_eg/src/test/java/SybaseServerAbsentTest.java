import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Test;

/**
 * A Sybase ASE test (SybDBStatsTest) with no server to reach: its charset lookup
 * (SybDbStats.getCharSetName) connects by the jConnect driver name to a port of 127.0.0.1 that
 * nothing listens on, fails, and the test reports nothing (it asks again on its next run).
 */
public class SybaseServerAbsentTest {

    @Test
    public void closedPortGivesNoMeasures() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SybDBStatsTest test = new SybDBStatsTest(new String[] {"-host", "127.0.0.1", "-port", "" + port,
                "-rptName", "ase", "-user", "sa", "-password", "x"});
        test.descMeasures = new Hashtable();
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
        try {
            test.computeMeasures(new Hashtable());
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        assertTrue(test.descMeasures.isEmpty());
        assertTrue(out.toString(), out.toString().contains("Connection failed for targetHost :127.0.0.1"));
        // the driver tried the port (not "No suitable driver")
        assertTrue(out.toString(), out.toString().contains("Connection refused"));
    }
}
