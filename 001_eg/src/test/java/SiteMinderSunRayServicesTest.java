/*
 * Runs several monitoring tests against local fakes: the SNMP agent from SnmpAgentCase filled with
 * table rows under two OID prefixes, a socket server that answers late, an HTTP server whose
 * /.perf counter changes between runs, and this host's /etc/services. Each case builds the test
 * with its arguments and sets descMeasures to an empty table where one is read. It then calls
 * computeMeasures one or more times and inspects descMeasures or measures.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Checks of the SiteMinder, Sun Ray, iPlanet session and services tests: the SiteMinder agent and
 * policy server tables on the tests' SNMP4J agent (SnmpTestAgent), a Sun Ray server and an iPlanet
 * /.perf page served here on 127.0.0.1, and this host's /etc/services.
 */
public class SiteMinderSunRayServicesTest extends SnmpAgentCase {

    /**
     * Row prefix of the agent table. Per agentCache, column 7 is the agent name, 19 and 21 are
     * cache hits and misses, and 23 and 25 are session cache hits and misses, all for row index 1.
     */
    private static final String AGENT = "1.3.6.1.4.1.2552.200.300.2.1.1.";
    private static final String SERVER = "1.3.6.1.4.1.2552.200.300.1.3.1.";

    /**
     * Writes one row named agent1 with cumulative Counter32 values, so the test computes its
     * figures from the difference between two polls.
     */
    private void agentCache(long hits, long misses, long sessHits, long sessMisses) {
        agent.put(AGENT + "7.1", new OctetString("agent1"));
        agent.put(AGENT + "19.1", new Counter32(hits));
        agent.put(AGENT + "21.1", new Counter32(misses));
        agent.put(AGENT + "23.1", new Counter32(sessHits));
        agent.put(AGENT + "25.1", new Counter32(sessMisses));
    }

    /** An interval with no cache hits but some misses hits nothing: 0 percent. */
    @Test
    public void noCacheHitsButMissesIsZeroPercent() {
        SmAgentCacheTest test = new SmAgentCacheTest(args());
        test.descMeasures = new Hashtable();
        // The first poll sets the baseline of 500/100 and 300/50. The second poll reads 500/110
        // and 300/55, which is 0 new hits against 10 and 5 new misses, so both percentages are 0.
        agentCache(500, 100, 300, 50);
        test.computeMeasures(new Hashtable());
        agentCache(500, 110, 300, 55);
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(0), new Double(0)), test.descMeasures.get("agent1"));
    }

    /** The first poll has no deltas: the accept percentages are unknown (-5), not a figure made of the markers. */
    @Test
    public void firstPollOfThePolicyServerHasNoAcceptPercent() {
        // Row ps1 has an Integer32 in column 18 and four cumulative counters in columns 19 to 22.
        agent.put(SERVER + "9.1", new OctetString("ps1"));
        agent.put(SERVER + "18.1", new Integer32(3));
        agent.put(SERVER + "19.1", new Counter32(300));
        agent.put(SERVER + "20.1", new Counter32(100));
        agent.put(SERVER + "21.1", new Counter32(200));
        agent.put(SERVER + "22.1", new Counter32(50));
        SmPolicyServerTest test = new SmPolicyServerTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List row = (List) test.descMeasures.get("ps1");
        assertNotNull("no row: " + test.descMeasures, row);
        // Indexes 3 and 6 hold the two accept percentages, and -5 marks them as unknown because no
        // earlier poll exists.
        assertEquals(new Double(-5), row.get(3));
        assertEquals(new Double(-5), row.get(6));
    }

    /** A Sun Ray server that takes longer than the first 250 ms wait to answer is still read. */
    @Test
    public void sunRayServerAnsweringAfterAMomentIsReported() throws Exception {
        // Port 0 takes a free port. The socket listens on loopback only, with a backlog of 5.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread serve = new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    // The 600 ms delay goes past the test's first 250 ms wait, so the reply is
                    // only read if the test keeps waiting.
                    Thread.sleep(600);
                    PrintWriter out = new PrintWriter(s.getOutputStream());
                    // The reply is a series of key=value lines ending with "end". Its realIP value
                    // becomes the row key that is checked below.
                    out.print("realIP=10.0.0.5\nterminalPackets=100\nterminalLostPackets=1\nterminalBytes=2048\n"
                            + "terminalConnectTime=60\nterminalIdleTime=5\nterminalLatency=20\nend\n");
                    out.flush();
                } catch (Exception e) {
                }
            }
        };
        serve.start();
        try {
            SunRayClientTest test = new SunRayClientTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                    "-targetPort", "" + server.getLocalPort()});
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertNotNull("no row: " + test.descMeasures, test.descMeasures.get("10.0.0.5"));
        } finally {
            // Closing the listening socket in finally frees the port even when the assertion
            // fails.
            server.close();
        }
    }

    /** After the session counter restarts, the interval is unknown and the next one counts from the new value. */
    @Test
    public void sessionCounterRestartRebasesOnTheNewValue() throws Exception {
        // The one-element array lets the handler lambda serve a counter that the loop below
        // changes between runs.
        final int[] created = {100};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/.perf", x -> {
            byte[] page = ("SessionCreationInfo:\n------------------------\nActive Sessions 5\n"
                    + "Total Sessions Created " + created[0] + "/1024\n").getBytes("US-ASCII");
            x.sendResponseHeaders(200, page.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(page);
            }
        });
        server.start();
        try {
            SessionInfoTest test = new SessionInfoTest(new String[] {"-host", "127.0.0.1", "-port",
                    "" + server.getAddress().getPort()});
            test.measurePeriod = 0;
            double[] createdPerRun = new double[4];
            int[] counter = {100, 130, 20, 50};
            // Traces the counter values 100, 130, 20 and 50. At 100 there is no previous value, so
            // the result is -5. 130 - 100 gives 30. 20 is below 130, which is a restart, so the
            // result is -5 again. 50 - 20 gives 30, counted from the new base.
            for (int i = 0; i < counter.length; i++) {
                created[0] = counter[i];
                test.computeMeasures(new Hashtable());
                createdPerRun[i] = ((Double) test.measures.get(1)).doubleValue();
            }
            assertEquals("[-5.0, 30.0, -5.0, 30.0]", Arrays.toString(createdPerRun));
        } finally {
            server.stop(0);
        }
    }

    /** /etc/services separates its columns with tabs: ports, protocols and aliases are no services. */
    @Test
    public void servicesAreTheFirstColumnOfEtcServices() {
        // The test is skipped on hosts where /etc/services cannot be read.
        Assume.assumeTrue(new File("/etc/services").canRead());
        ServicesInfo_cf test = new ServicesInfo_cf(new String[] {"-host", "127.0.0.1", "-port", "NULL"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertFalse("no services", test.descMeasures.isEmpty());
        for (Iterator it = test.descMeasures.keySet().iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            // A '/' would mean a port/protocol column was taken as a name, and a '#' would mean a
            // comment was.
            assertTrue(name, name.indexOf('/') < 0 && name.indexOf('#') < 0);
        }
    }
}
