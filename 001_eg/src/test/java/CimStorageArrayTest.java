import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CimServer;

/**
 * A storage array test over WBEM/CIM (TPDBattTest, through the javax.wbem CIM-XML client) against the
 * CIM server stand-in (standin.CimServer) started by the test on 127.0.0.1 with the shipped data.
 */
public class CimStorageArrayTest {

    private CimServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/cim/tpd-array.xml")) {
            server = new CimServer(in, "admin", "s3cret");
        }
        port = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String[] args(String password) {
        return new String[] {"-host", "127.0.0.1", "-rptName", "3par", "-user", "admin", "-password", password,
                "-ssl", "false", "-CIM_Server_Port", String.valueOf(port), "-isEmbedded", "no",
                "-serialNumber", "2FF70002AC01B2C4", "-nameSpace", "/root/tpd"};
    }

    @Test
    public void batteryMeasuresComeFromTheCimServer() {
        TPDBattTest test = new TPDBattTest(args("s3cret"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(4, test.descMeasures.size());
        // health index, array operational index, detailed index, battery status index
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(0), new Double(2)),
                test.descMeasures.get("battery-node0-0"));
        // HealthState 10 (degraded) and BatteryStatus 6
        assertEquals(Arrays.asList(new Double(2), new Double(0), new Double(0), new Double(5)),
                test.descMeasures.get("battery-node1-0"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        TPDBattTest test = new TPDBattTest(args("wrong"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertTrue(test.descMeasures.isEmpty());
    }
}
