import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * SAPLocksTest against a SAPControl service started by the test on 127.0.0.1, which answers
 * EnqGetLockTable with one lock and EnqGetStatistic with the counters the case gives it.
 */
public class SapLocksEnqueueTest {

    private static final String[] STAT = { "owner-now", "owner-max", "arguments-now", "arguments-max", "locks-now",
            "locks-high", "locks-max", "enqueue-requests", "enqueue-rejects", "enqueue-errors", "dequeue-requests",
            "dequeue-errors", "backup-requests", "lock-time", "lock-wait-time", "server-time" };

    private HttpServer server;
    private volatile String statistic = "";

    @Before
    public void startService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            String body = action.equals("EnqGetStatistic") ? statistic
                    : "<lock><item><lock-mode>E</lock-mode><use-count-owner-vb>1</use-count-owner-vb></item></lock>";
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                    + "<SAPControl:" + action + "Response xmlns:SAPControl=\"urn:SAPControl\">" + body
                    + "</SAPControl:" + action + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    private SAPLocksTest locksTest() {
        return new SAPLocksTest(new String[] { "-host", "127.0.0.1", "-port", "50013", "-wsdl_port",
                "" + server.getAddress().getPort(), "-os_username", "none", "-os_password", "none", "-ssl", "false" });
    }

    /** Polls with the given enqueue-requests, enqueue-errors, dequeue-requests, dequeue-errors and lock-time. */
    private ArrayList poll(SAPLocksTest test, String enqRequests, String enqErrors, String deqRequests, String deqErrors,
            String lockTime) {
        String[] values = { "2", "100", "3", "100", "5", "9", "1000", enqRequests, "1", enqErrors, deqRequests, deqErrors,
                "0", lockTime, "0", "0" };
        StringBuffer sb = new StringBuffer("<statistic>");
        for (int i = 0; i < STAT.length; i++)
            sb.append("<").append(STAT[i]).append(">").append(values[i]).append("</").append(STAT[i]).append(">");
        statistic = sb.append("</statistic>").toString();
        test.timeSinceLastTest = 300;
        test.measures = null;
        test.computeMeasures(new Hashtable());
        assertNotNull("no measures", test.measures);
        assertEquals(27, test.measures.size());
        return test.measures;
    }

    private static double at(ArrayList values, int i) {
        return ((Double) values.get(i)).doubleValue();
    }

    // Enqueue errors go from 2 to 5 and dequeue errors from 1 to 4 between two polls: 3 new each.
    @Test
    public void enqueueAndDequeueErrorsAreCountedSinceThePreviousPoll() {
        SAPLocksTest test = locksTest();
        poll(test, "900", "2", "800", "1", "0");
        ArrayList m = poll(test, "1200", "5", "1100", "4", "0");
        assertEquals("new enqueue errors in " + m, 3, at(m, 17), 0);
        assertEquals("new dequeue errors in " + m, 3, at(m, 21), 0);
    }

    // The first poll has no earlier dequeue-request count, so the new dequeue requests are not
    // applicable (-5), as the new enqueue requests are.
    @Test
    public void firstPollHasNoDequeueRequestDelta() {
        ArrayList m = poll(locksTest(), "900", "2", "800", "1", "0");
        assertEquals("new enqueue requests in " + m, -5, at(m, 12), 0);
        assertEquals("new dequeue requests in " + m, -5, at(m, 19), 0);
    }

    // An enqueue server up for a long while has 6000 s of lock time on the first poll; that is not
    // lock time of the last 300 s, so no lock time percentage is given yet.
    @Test
    public void firstPollHasNoLockTimePercentage() {
        ArrayList m = poll(locksTest(), "900", "2", "800", "1", "6000");
        assertEquals("lock time % in " + m, -5, at(m, 24), 0);
    }
}
