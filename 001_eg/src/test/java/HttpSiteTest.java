import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The web site tests (HttpTest, HttpPostTest, SMHttpTest) and the threads that run their fetches. */
public class HttpSiteTest {

    /**
     * Descriptor "site" on loopback port 1; the threads are given their own URL and data.
     */
    private static final String[] ARGS = {"-url", "site:http://127.0.0.1:1/", "-host", "127.0.0.1", "-port", "NULL"};

    /** A fetch whose command prints nothing still leaves the list the test waits on. */
    @Test
    public void aFetchThatPrintsNothingLeavesTheListTheTestWaitsOn() throws Exception {
        HttpTest http = new HttpTest(ARGS);
        assertLeaves(http, new Vector(), "get");
        HttpPostTest post = new HttpPostTest(ARGS);
        assertLeaves(post, new Vector(), "post");
        SMHttpTest sm = new SMHttpTest(ARGS);
        assertLeaves(sm, new Vector(), "siteminder");
    }

    private static void assertLeaves(EgTest test, Vector threads, String kind) throws Exception {
        Thread t;
        // as the tests add them: under the test's lock, which the thread takes to leave the list
        synchronized (test) {
            if (test instanceof HttpPostTest)
                t = new EgHttpPostThread((HttpPostTest) test, "u", "d", "true", threads);
            else if (test instanceof SMHttpTest)
                t = new EgSMHttpThread((SMHttpTest) test, "u", "d", "true", threads);
            else
                t = new EgHttpThread((HttpTest) test, "u", "d", "true", threads);
            threads.add(t);
        }
        // A thread that hangs fails the test after 20 seconds instead of blocking it.
        t.join(20000);
        assertFalse(kind + " thread still running", t.isAlive());
        assertTrue(kind + " thread still listed: " + test.errorMsg, threads.isEmpty());
    }

    /** A posted query whose first parameter has no "=" is sent whole, and its result is reported. */
    @Test
    public void aQueryParameterWithoutValueIsPosted() throws Exception {
        final List<String> bodies = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the request body until the end of the stream.
            for (int n; (n = in.read(buf)) > 0; )
                bo.write(buf, 0, n);
            // Requests are handled on the server's threads, so the list is locked.
            synchronized (bodies) {
                bodies.add(ex.getRequestMethod() + " " + new String(bo.toByteArray(), StandardCharsets.UTF_8));
            }
            byte[] page = "<html>ok</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            OutputStream os = ex.getResponseBody();
            os.write(page);
            os.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            // The query's first parameter, "wsdl", has no "=".
            HttpPostTest test = new HttpPostTest(new String[] {"-url", "svc:http://127.0.0.1:" + port + "/svc?wsdl&lang=en",
                    "-host", "127.0.0.1", "-port", "NULL"});
            test.executeTest();
            // The query is posted whole as the body, not split into name and value pairs.
            assertEquals(java.util.Arrays.asList("POST wsdl&lang=en"), bodies);
            // availability (measure 0) of the URL's descriptor
            assertEquals("no result: " + test.errorMsg, 100.0, Double.parseDouble(value(test, 0)), 0.001);
        } finally {
            server.stop(0);
        }
    }

    /** An https site whose private key cannot be loaded is still fetched, and reported unavailable when down. */
    @Test
    public void aSiteWithAnUnreadableKeyIsReported() throws Exception {
        // A port just freed, so nothing listens on it and the connection is refused.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        HttpTest test = new HttpTest(new String[] {"-url", "secure:https://127.0.0.1:" + port + "/", "-host", "127.0.0.1",
                "-port", "NULL", "-privateKeyFile", new java.io.File("no-such-key.p12").getAbsolutePath(),
                "-privateKeyPass", "none"});
        test.executeTest();
        assertEquals("no result: " + test.errorMsg, 0.0, Double.parseDouble(value(test, 0)), 0.001);
    }

    /** A web service whose page does not come within the timeout is reported without the times of the one before it. */
    @Test
    public void aWebServiceThatTimesOutHasNoTimesOfThePreviousOne() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().startsWith("/slow"))
                try {
                    // Twice the timeout set below.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            byte[] page = "<html>ok</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            OutputStream os = ex.getResponseBody();
            os.write(page);
            os.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            WebServiceTest test = new WebServiceTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                    "-WSDL_URL", "fast:" + base + "/fast?wsdl|slow:" + base + "/slow?wsdl"});
            // Below the 2-second delay of the slow page; the fast one comes in time.
            test.timeout = 1;
            test.descMeasures = new java.util.Hashtable();
            test.computeMeasures(new java.util.Hashtable());
            List slow = (List) test.descMeasures.get("slow");
            assertNotNull("no row: " + test.descMeasures, slow);
            // availability, total response time, ..., TCP connect time, server response time, response code
            assertEquals(new Double(0), slow.get(0));
            // -1 rather than the fast page's times carried over.
            assertEquals(new Double(-1), slow.get(1));
            assertEquals(new Double(-1), slow.get(4));
            assertEquals(new Double(-1), slow.get(5));
            assertEquals(new Double(-1), slow.get(6));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The value of the first result set; "-1" when there are none, which fails the checks that
     * read it.
     */
    private static String value(EgTest test, int measure) {
        for (Iterator it = test.results.values().iterator(); it.hasNext(); )
            return ((EgResultSet) it.next()).values[measure];
        return "-1";
    }
}
