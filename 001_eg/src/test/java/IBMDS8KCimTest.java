/*
 * Runs the storage-array pool and FC-port tests against a local CIM server loaded from an
 * in-memory XML repository holding one namespace with two pool instances. JUnit creates a fresh
 * server on a free port before each test and stops it afterwards. args() reads that port, so it is
 * only valid once startServer has run. The first test checks that a pool without a name does not
 * stop the other pool from being reported. The second test counts the storage-system lookups made
 * across two polls.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.wbem.cim.CIMInstance;
import javax.wbem.client.CIMClient;

import standin.CimServer;

/** IBM DS8000 tests over WBEM/CIM against the CIM server stand-in (standin.CimServer) on 127.0.0.1. */
public class IBMDS8KCimTest {

    /**
     * Created and started anew for each test, then stopped after it.
     */
    private CimServer server;
    /**
     * Filled by start(0); port 0 lets the system pick any free port.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        // The two pools differ only in ElementName: P0 has pool_0 and P1 has none.
        String data = "<CIMDATA><DATA.NAMESPACE NAME=\"root/ibm\">"
                + "<CLASS NAME=\"IBMTSDS_ArrayPool\" SUPERCLASS=\"\"/>"
                + pool("P0", "<PROPERTY NAME=\"ElementName\" TYPE=\"string\"><VALUE>pool_0</VALUE></PROPERTY>")
                + pool("P1", "") // a pool without ElementName
                + "</DATA.NAMESPACE></CIMDATA>";
        // These credentials must match the -user and -password values that args() passes.
        server = new CimServer(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), "admin", "s3cret");
        port = server.start(0);
    }

    /**
     * Builds one named instance keyed by InstanceID. The more string is placed after InstanceID,
     * and every pool then gets the same health value 5, a total of 2147483648 bytes and a
     * remaining 1073741824.
     */
    private static String pool(String id, String more) {
        return "<VALUE.NAMEDINSTANCE><INSTANCENAME CLASSNAME=\"IBMTSDS_ArrayPool\"><KEYBINDING NAME=\"InstanceID\">"
                + "<KEYVALUE VALUETYPE=\"string\">" + id + "</KEYVALUE></KEYBINDING></INSTANCENAME>"
                + "<INSTANCE CLASSNAME=\"IBMTSDS_ArrayPool\">"
                + "<PROPERTY NAME=\"InstanceID\" TYPE=\"string\"><VALUE>" + id + "</VALUE></PROPERTY>" + more
                + "<PROPERTY NAME=\"HealthState\" TYPE=\"uint16\"><VALUE>5</VALUE></PROPERTY>"
                + "<PROPERTY NAME=\"TotalManagedSpace\" TYPE=\"uint64\"><VALUE>2147483648</VALUE></PROPERTY>"
                + "<PROPERTY NAME=\"RemainingManagedSpace\" TYPE=\"uint64\"><VALUE>1073741824</VALUE></PROPERTY>"
                + "</INSTANCE></VALUE.NAMEDINSTANCE>";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * With -ssl false the client connects in plain text to the server's port.
     */
    private String[] args() {
        return new String[] {"-host", "127.0.0.1", "-rptName", "ds8k", "-user", "admin", "-password", "s3cret",
                "-ssl", "false", "-CIM_Server_Port", "" + port, "-isEmbedded", "no", "-serialNumber", "75ABC12",
                "-nameSpace", "/root/ibm"};
    }

    @Test
    public void aPoolWithoutANameLeavesTheOtherPoolsReported() {
        IBMDS8KAPStTest test = new IBMDS8KAPStTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Only the pool_0 row is expected, so the unnamed P1 must add no row of its own.
        assertEquals(1, test.descMeasures.size());
        // health, operational and detailed status, then the total managed space: 2 GB
        assertEquals(new Double(2), ((ArrayList) test.descMeasures.get("pool_0")).get(3));
    }

    @Test
    public void theStorageSystemIsLookedUpAgainAfterAFailedLookup() {
        final int[] lookups = {0};
        // Overrides the lookup so that each call is counted and finds nothing.
        IBMDS8KFCPortTest test = new IBMDS8KFCPortTest(args()) {
            protected CIMInstance findStorageSystem(CIMClient client, String namespace, boolean isEmbedded, String name) {
                lookups[0]++;
                return null; // the array is not found (yet)
            }
        };
        test.computeMeasures(new Hashtable());
        test.computeMeasures(new Hashtable());
        // A count of 2 means the empty result of the first poll was not kept; the second poll
        // asked again.
        assertEquals(2, lookups[0]);
    }
}
