import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eg.agent.TestRequest;
import com.eg.agent.TestResponse;
import com.eg.agent.trace.RootTracer;
import com.eg.methodtrace.BtmStarter;
import com.eg.methodtrace.PatternRegistry;
import com.eg.methodtrace.PropsManager;
import com.eg.org.objectweb.asm.Opcodes;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tracing agent (002_eg) started as premain starts it, its server thread answering the
 * monitoring agent's BusinessTransTest and KBusinessTransTest over the BTM port: requests per URL
 * pattern with their average response time, and a slow request with its detailed diagnosis.
 */
public class BusinessTransTracingAgentTest {

    private static final String DOGET = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** What an instrumented servlet's doGet runs: the tracer's entry, the work, the tracer's exit. */
    private static void request(String uri, long millis) throws InterruptedException {
        RootTracer.topComponentMethodBegin(new Object(), new TestRequest(uri), new TestResponse(),
                "com/eg/shop/ShopServlet", "doGet", DOGET, "HTTPSERVLET");
        Thread.sleep(millis);
        RootTracer.topComponentMethodEnd(new Object(), null, new TestResponse(), "com/eg/shop/ShopServlet",
                "doGet", DOGET, true, Opcodes.RETURN);
    }

    @Test
    public void patternsArriveWithTheirRequestCountAndResponseTime() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File dist = new File("../002_eg/src/main/dist");
        List<String> other = new ArrayList<String>();
        // the file's slow threshold as the test's: the agent's file tracker applies the file once
        // more on its first run, which may come after the test's first query
        for (String l : Files.readAllLines(new File(dist, "btmOther.props").toPath()))
            other.add(l.startsWith("BTM_Port=") ? "BTM_Port=" + port
                    : l.startsWith("Slow_URL_Threshold=") ? "Slow_URL_Threshold=1000.0" : l);
        Files.write(new File(home.getRoot(), "btmOther.props").toPath(), other);
        Files.copy(new File(dist, "btmLogging.props").toPath(), Paths.get(home.getRoot().getPath(), "btmLogging.props"));
        System.setProperty("EG_LOG_HOME", home.getRoot().getPath());
        // premain's steps once its version check passes
        PropsManager.propsDir = home.getRoot().getPath();
        assertTrue(BtmStarter.start());
        // the server thread listens once the file tracker's first run has set the port, up to a
        // second later; a query before that finds no one and hands over no settings
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }

        String args = "-host 127.0.0.1 -port 8080 -rptName shop:8080 -BTM_Port " + port
                + " -timeout 5000 -egMeasPeriod 300 -mCount 28 -Slow_URL_Threshold 1000";
        BusinessTransTest test = new BusinessTransTest(args.split(" "));
        KBusinessTransTest groups = new KBusinessTransTest((args + " -URL_Patterns cart:/shop/cart/*").split(" "));
        test.descMeasures = new Hashtable();
        groups.descMeasures = new Hashtable();
        // the first query hands the tracing agent the test's settings
        test.computeMeasures(new Hashtable());
        groups.computeMeasures(new Hashtable());

        for (int i = 0; i < 3; i++)
            request("/shop/catalog/list", 120);
        request("/shop/cart/view", 60);
        request("/shop/cart/view", 60);
        request("/shop/slow/report", 1500);
        // the agent's snapshot timer folds the period's requests into the measures
        PatternRegistry.togglePatternStats();
        PatternRegistry.toggleGroupStats();
        test.computeMeasures(new Hashtable());
        groups.computeMeasures(new Hashtable());

        List catalog = (List) test.descMeasures.get("/shop/catalog/list");
        assertNotNull("no row for /shop/catalog/list: " + test.descMeasures, catalog);
        assertEquals(3.0, (Double) catalog.get(0), 0);
        assertEquals(120.0, (Double) catalog.get(1), 30);
        // requests a minute in a 5 minute period
        assertEquals(0.6, (Double) catalog.get(26), 0);
        List slow = (List) test.descMeasures.get("/shop/slow/report");
        assertNotNull("no row for the slow URL: " + test.descMeasures, slow);
        assertEquals(1.0, (Double) slow.get(2), 0);
        List detail = (List) test.getSlowURLDetails("/shop/slow/report").get(0);
        assertEquals("/shop/slow/report", detail.get(6));
        // the URL group's requests go to KBusinessTransTest alone
        assertEquals(2.0, (Double) ((List) groups.descMeasures.get("cart")).get(0), 0);
    }
}
