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
            // The server reads the data in its constructor, so the stream can close before start.
            server = new CimServer(in, "admin", "s3cret");
        }
        // start(0) picks a free port. That port is reused by start(port) below and by args.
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
        // The shipped data holds four batteries.
        assertEquals(4, test.descMeasures.size());
        // health index, operational index, detailed index (-5: the battery's OperationalStatus has
        // no second entry), battery status index, all of the battery's own
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(-5), new Double(2)),
                test.descMeasures.get("battery-node0-0"));
        // HealthState 10 (degraded), OperationalStatus 3 (degraded) and BatteryStatus 6
        assertEquals(Arrays.asList(new Double(2), new Double(12), new Double(-5), new Double(5)),
                test.descMeasures.get("battery-node1-0"));
    }

    /** TPD_Battery lives in root/tpd: the test queries it there also when no namespace is given. */
    @Test
    public void batteriesAreQueriedInTheTpdNamespace() {
        String[] a = args("s3cret");
        // Dropping the last two arguments removes "-nameSpace /root/tpd".
        TPDBattTest test = new TPDBattTest(Arrays.copyOf(a, a.length - 2));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), 4, test.descMeasures.size());
    }

    /** A server that is down on the first pass is looked up again on the next one. */
    @Test
    public void storageSystemIsLookedUpAgainAfterAFailedFirstPass() throws Exception {
        TPDBattTest test = new TPDBattTest(args("s3cret"));
        server.stop();
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // With the server down, the poll reports no rows.
        assertTrue(test.descMeasures.isEmpty());
        // The restart on the same port keeps the test's arguments valid.
        server.start(port);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), 4, test.descMeasures.size());
    }

    /** Each CPU reports its own status: OperationalStatus OK with no detailed status. */
    @Test
    public void cpuStatusIsTheCpusOwn() {
        TPDCPUStTest test = new TPDCPUStTest(args("s3cret"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(4, test.descMeasures.size());
        // The detailed status index is -5 because the CPU has none.
        assertEquals(Arrays.asList(new Double(0), new Double(-5)), test.descMeasures.get("node1-cpu1"));
    }

    /** Each drive cage reports its own status: OperationalStatus OK with no detailed status. */
    @Test
    public void cageStatusIsTheCagesOwn() {
        TPDCagStTest test = new TPDCagStTest(args("s3cret"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The shipped data holds two cages.
        assertEquals(2, test.descMeasures.size());
        // health index, operational index, detailed index, CageType, EnclosureID
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(-5), new Double(2), new Double(1)),
                test.descMeasures.get("rack A slot 1/cage1"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        TPDBattTest test = new TPDBattTest(args("wrong"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // A refused login reports no rows.
        assertTrue(test.descMeasures.isEmpty());
    }
}
