import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** The iPlanet tests on the /.perf pages of two web servers run here. */
public class IPlanetPerfTest {

    private HttpServer one, two;

    private static HttpServer server(int keepAliveCount) throws Exception {
        // Each server returns its own KeepAliveCount, so the figures show which server they came
        // from.
        final byte[] page = ("KeepAliveInfo:\n------------------\nKeepAliveCount " + keepAliveCount + "/256\n"
                + "KeepAliveHits 10\nKeepAliveFlushes 0\nKeepAliveTimeouts 0\nKeepAliveTimeout 30 seconds\n").getBytes("US-ASCII");
        // Port 0 picks a free port, which test() reads back from getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
        s.createContext("/.perf", x -> {
            x.sendResponseHeaders(200, page.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(page);
            }
        });
        s.start();
        return s;
    }

    @After
    public void stop() {
        one.stop(0);
        two.stop(0);
    }

    private static KeepAliveTest test(String host, HttpServer s) {
        KeepAliveTest test = new KeepAliveTest(new String[] {"-host", host, "-port", "" + s.getAddress().getPort()});
        // A five-minute period keeps the third poll of first inside the period, so it skips the
        // fetch and must report from its own last page.
        test.measurePeriod = 300000;
        return test;
    }

    private static double keepAliveCount(KeepAliveTest test) {
        // Cleared so that a run setting no measures fails assertNotNull instead of returning the
        // previous list.
        test.measures = null;
        test.computeMeasures(new Hashtable());
        assertNotNull("no measures", test.measures);
        return ((Double) test.measures.get(0)).doubleValue();
    }

    // Two servers watched by two tests: a test that skips its fetch within the period still
    // reports its own server's figures, not those the other test fetched last.
    @Test
    public void eachTestKeepsItsOwnServersFigures() throws Exception {
        one = server(3);
        two = server(7);
        KeepAliveTest first = test("127.0.0.1", one);
        KeepAliveTest second = test("127.0.0.2", two);
        assertEquals(3, keepAliveCount(first), 0);
        assertEquals(7, keepAliveCount(second), 0);
        assertEquals(3, keepAliveCount(first), 0);
    }
}
