import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Application-server tests (Tomcat status pages, Siebel web-server statistics pages, Tuxedo
 * commands) driven as the agent drives them: Tomcat and Siebel against pages served on 127.0.0.1,
 * Tuxedo through a tux.sh script in the install folder made by the test.
 */
public class AppServerMeasuresTest {

    /**
     * Install folder shared by all tests; tuxScript writes bin/tux.sh under it.
     */
    private static File dir;
    private HttpServer server;
    /**
     * Maps a request path to a page body; a concurrent map because the server's thread reads it
     * while the test thread writes it.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("appsrv");
        // The folder is read from the egurkhaInstallDir system property once emptyInstallFolder
        // has run; tmp and bin are made under it, and bin later holds tux.sh.
        dir = new File(System.getProperty("egurkhaInstallDir"));
        new File(dir, "tmp").mkdirs();
        new File(dir, "bin").mkdirs();
        // The same folder is handed to EgInstallInfo, so code under test that looks up the install
        // dir there finds it.
        com.eg.EgInstallInfo.setInstallDir(dir.getPath());
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back for the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String page = pages.get(x.getRequestURI().getPath());
            byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
            // A path missing from pages gets 404; an empty body is sent with length -1, which
            // HttpServer takes as no body, whereas 0 would start a chunked one.
            x.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String port() {
        return "" + server.getAddress().getPort();
    }

    /**
     * Polls once and picks the measure list of one descriptor from the map that PgLiveTest.poll
     * returns.
     */
    private static ArrayList poll(GenericTest test, String desc) {
        return (ArrayList) PgLiveTest.poll(test).get(desc);
    }

    private static ArrayList poll(GenericTest test) {
        // Clearing measures first means a poll that sets nothing returns null rather than the
        // previous poll's list, and at() then fails with "no measures".
        test.measures = null;
        try {
            test.computeMeasures(new Hashtable());
        } catch (RuntimeException e) {
            // A RuntimeException during collection becomes a test failure that names it, not a
            // test error.
            fail("collection aborted: " + e);
        }
        return test.measures;
    }

    private static double at(ArrayList values, int i) {
        // A missing list fails with a clear message instead of a NullPointerException; each
        // measure is stored as a Double.
        assertNotNull("no measures", values);
        return ((Double) values.get(i)).doubleValue();
    }

    // ---- Tomcat status pages

    private TomcatServletTest servletTest() {
        return new TomcatServletTest(new String[] {"-host", "127.0.0.1", "-port", port()});
    }

    // The status page gives max and min times in milliseconds; they are reported in seconds.
    @Test
    public void servletMaxAndMinTimesAreScaledOnce() throws Exception {
        // Fields after the name are 10, 5000, 2500, 100 and 0; measure 2 is 2500 ms = 2.5 s and
        // measure 3 is 100 ms = 0.1 s, so each is divided by 1000 exactly once.
        pages.put("/egtomcat/J2eeType.jsp", "J2EEType: jsp,10,5000,2500,100,0\n");
        ArrayList values = poll(servletTest(), "jsp");
        assertEquals(2.5, at(values, 2), 1e-9);
        assertEquals(0.1, at(values, 3), 1e-9);
    }

    // With no earlier poll there is no new-request count, so no average processing time.
    @Test
    public void servletAverageNeedsNewRequests() throws Exception {
        pages.put("/egtomcat/J2eeType.jsp", "J2EEType: jsp,10,5000,2500,100,0\n");
        TomcatServletTest test = servletTest();
        // A new TomcatServletTest holds no earlier counters, so measure 1 comes back as -1.
        assertEquals(-1, at(poll(test, "jsp"), 1), 0);
    }

    // After a restart both counters start again below the stored ones: no average can be worked out.
    @Test
    public void connectorRestartGivesNoAverage() throws Exception {
        TomcatConnectorTest test = new TomcatConnectorTest(new String[] {"-host", "127.0.0.1", "-port", port()});
        pages.put("/egtomcat/CatalinaGlobalReqProcessor.jsp", "ReqProcessor: http-8080,100,5000,2048,1024,0\n");
        poll(test, "http-8080");
        // The first poll stores 100 requests and 5000 processing time; the second page has 10 and
        // 400, both lower, so measure 1 is -1 rather than a negative average.
        pages.put("/egtomcat/CatalinaGlobalReqProcessor.jsp", "ReqProcessor: http-8080,10,400,2048,1024,0\n");
        assertEquals(-1, at(poll(test, "http-8080"), 1), 0);
    }

    // ---- Siebel web-server statistics page

    private static String statsPage(String... rows) {
        // The page is a single table holding a header row followed by one row per name/value pair.
        StringBuilder b = new StringBuilder("<html><body><table>\n<tr><td>Name</td><td>Value</td></tr>\n");
        for (String row : rows)
            b.append(row).append('\n');
        return b.append("</table></body></html>\n").toString();
    }

    private static String row(String name, String value) {
        return "<tr><td>" + name + "</td><td>" + value + "</td></tr>";
    }

    private <T extends GenericTest> T siebel(T test) {
        // Every Siebel test object is polled with measurePeriod 0; returning the same object lets
        // this wrap a constructor call.
        test.measurePeriod = 0;
        return test;
    }

    private SiebelSessionTest sessionTest(String host, String url) {
        ArrayList<String> args = new ArrayList<String>();
        args.add("-host");
        args.add(host);
        args.add("-ApplicationName");
        args.add("app1,app2");
        // -url is passed only when given; with null, the session test reaches each application's
        // page from -host alone, as the host:port case below shows.
        if (url != null) {
            args.add("-url");
            args.add(url);
        }
        return siebel(new SiebelSessionTest(args.toArray(new String[0])));
    }

    private String statsUrl() {
        return "http://127.0.0.1:" + port() + "/app1/_stats.swe";
    }

    // Each configured application has its own page; the sessions of all of them are counted.
    @Test
    public void siebelSessionsOfAllApplicationsCount() throws Exception {
        pages.put("/app1/_stats.swe", statsPage(row("siebelA", "120")));
        pages.put("/app2/_stats.swe", statsPage(row("siebelB", "60")));
        // Two applications with one session row each give 2 in measure 0; the second-cell values
        // 120 and 60 are not summed.
        assertEquals(2, at(poll(sessionTest("127.0.0.1:" + port(), null)), 0), 0);
    }

    // A row whose first cell is empty does not stop the collection.
    @Test
    public void siebelRowWithEmptyFirstCellIsSkipped() throws Exception {
        pages.put("/app1/_stats.swe", statsPage(row("", "7"), row("siebelA", "120")));
        // Only the siebelA row counts, so measure 0 is 1.
        assertEquals(1, at(poll(sessionTest("127.0.0.1", statsUrl())), 0), 0);
    }

    // New sessions are the growth of the session count between two polls.
    @Test
    public void siebelNewSessionsFollowTheTotalCount() throws Exception {
        SiebelSessionTest test = sessionTest("127.0.0.1", statsUrl());
        pages.put("/app1/_stats.swe", statsPage(row("siebelA", "120")));
        poll(test);
        pages.put("/app1/_stats.swe", statsPage(row("siebelB", "30"), row("siebelC", "60")));
        // The first poll sees 1 session row and the second sees 2, so measure 1 is 2 - 1 = 1.
        assertEquals(1, at(poll(test), 1), 0);
    }

    // An interval with no new sessions has no average open-session time.
    @Test
    public void siebelIdleIntervalHasNoAverage() throws Exception {
        SiebelEventTest test = siebel(new SiebelEventTest(new String[] {"-host", "127.0.0.1",
                "-ApplicationName", "app1", "-url", statsUrl()}));
        pages.put("/app1/_stats.swe", "<html><body><table>\n<tr><td>Event</td><td>Total</td><td>Count</td></tr>\n"
                + "<tr><td>Open Session Time</td><td>300</td><td>6<br>50</td></tr>\n</table></body></html>\n");
        // The Open Session Time row has total 300 and count cell "6<br>50"; the page is unchanged
        // for the second poll, so with no new sessions measure 3 is -5.
        poll(test);
        assertEquals(-5, at(poll(test), 3), 0);
    }

    // ---- Siebel server over JMX (ServerAdmin bean at jmx/siebel/agent)

    /** The ServerAdmin bean: listStateValuesForComponent answers the current state values. */
    public static class ServerAdmin implements DynamicMBean {
        /**
         * Maps a state value name to its current value; tests change it between polls to change
         * what the bean answers.
         */
        final Map<String, String> values = new ConcurrentHashMap<String, String>();

        /**
         * Every operation, whatever its name or parameters, answers a table with one row per entry
         * of values, indexed by STATEVAL_NAME, with both columns as strings.
         */
        public Object invoke(String op, Object[] p, String[] sig) {
            try {
                String[] cols = {"STATEVAL_NAME", "CURR_VAL"};
                CompositeType rowType = new CompositeType("row", "row", cols, cols,
                        new OpenType[] {SimpleType.STRING, SimpleType.STRING});
                TabularDataSupport t = new TabularDataSupport(
                        new TabularType("values", "values", rowType, new String[] {"STATEVAL_NAME"}));
                for (Map.Entry<String, String> e : values.entrySet())
                    t.put(new CompositeDataSupport(rowType, cols, new Object[] {e.getKey(), e.getValue()}));
                return t;
            } catch (Exception e) {
                // Open-type construction errors are wrapped because invoke here declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }

        public Object getAttribute(String a) { return null; }
        public void setAttribute(Attribute a) {}
        public AttributeList getAttributes(String[] a) { return new AttributeList(); }
        public AttributeList setAttributes(AttributeList a) { return a; }
        /**
         * MBeanInfo lists no attributes or operations; the MBean server hands operation calls on a
         * DynamicMBean straight to invoke.
         */
        public MBeanInfo getMBeanInfo() { return new MBeanInfo(getClass().getName(), "", null, null, null, null); }
    }

    // A counter missing from one poll gives no delta in the next poll, not the whole counter.
    @Test
    public void siebelCounterMissingOncePollsNoSpike() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int jmxPort;
        // A free port is found by binding 0 and closing; the registry then takes that port.
        try (ServerSocket s = new ServerSocket(0)) {
            jmxPort = s.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(jmxPort);
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        ServerAdmin admin = new ServerAdmin();
        mbs.registerMBean(admin, new ObjectName("Siebel:activated=true,name=ServerAdmin,kind=ServerAdmin"));
        // The connector is published at jmx/siebel/agent in the registry on jmxPort, the same port
        // given to the test as -Jmx_Remote_Port.
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
                "service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + jmxPort + "/jmx/siebel/agent"), null, mbs);
        connector.start();
        try {
            SiebelAdmNotifyTest test = new SiebelAdmNotifyTest(new String[] {"-host", "127.0.0.1",
                    "-Jmx_Remote_Port", "" + jmxPort});
            admin.values.put("Number of failed notification handler invocations", "1");
            admin.values.put("Number of notification messages processed", "100");
            admin.values.put("Number of notification messages received", "100");
            admin.values.put("Number of successful notification handler invocations", "99");
            // The first poll stores received 100 and processed 100.
            poll(test);
            // The second poll lacks the received counter. In the third poll received is 120 and
            // processed 118: measure 2 comes out -5 instead of a jump of 120, while processed,
            // seen in every poll, gives 118 - 100 = 18 as measure 1.
            admin.values.remove("Number of notification messages received");
            poll(test);
            admin.values.put("Number of notification messages received", "120");
            admin.values.put("Number of notification messages processed", "118");
            ArrayList values = poll(test);
            assertEquals(-5, at(values, 2), 0);
            assertEquals(18, at(values, 1), 0);
        } finally {
            connector.stop();
            // Unexporting the registry frees its port and its RMI export; this is done in finally,
            // so a failed assertion still cleans up.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    // ---- Tuxedo commands (tux.sh <tuxdir> <appdir> <tuxconfig> <command>)

    private static void tuxScript(String... caseLines) throws Exception {
        // The script matches its whole argument list against shell case patterns, so each entry
        // picks its output by a word of the command; an unmatched call prints nothing.
        StringBuilder b = new StringBuilder("#!/bin/sh\ncase \"$*\" in\n");
        for (String l : caseLines)
            b.append(l).append('\n');
        b.append("esac\n");
        File f = new File(dir, "bin/tux.sh");
        Files.write(f.toPath(), b.toString().getBytes(StandardCharsets.US_ASCII));
        // The executable bit lets tux.sh be run directly as a command.
        f.setExecutable(true);
    }

    // Utilisation is the used share of the configured maximum.
    @Test
    public void tuxedoServerUtilisationIsTheUsedShare() throws Exception {
        tuxScript("*bbparms*) echo 'MAXSERVERS: 50'; echo 'MAXSERVICES: 100'; echo 'MAXINTERFACES: 20';;",
                "*bbstats*) echo '> Current Bulletin Board Status:'; echo 'Current number of servers: 10';"
                        + " echo 'Current number of services: 25'; echo 'Current number of interfaces: 5';"
                        + " echo 'Current number of request queues: 3';;");
        TuxBBDetailsTest test = new TuxBBDetailsTest(new String[] {"-host", "127.0.0.1", "-port", "1"});
        ArrayList values = poll(test);
        // 10 servers of MAXSERVERS 50 gives 20 % in measure 7; 25 services of MAXSERVICES 100
        // gives 25 % in measure 8.
        assertEquals(20, at(values, 7), 1e-9);
        assertEquals(25, at(values, 8), 1e-9);
    }

    // A client whose connect time is not h:m:s still reports its values in their own places.
    @Test
    public void tuxedoClientValuesKeepTheirPlaces() throws Exception {
        tuxScript("*printclient*) echo 'LMID User Client Time Status Bgn/Cmmt/Abrt';"
                + " echo '---------- ---- ------ ---- ------ -------------';"
                + " echo 'simple tuxuser client1 44:13 IDLE 4/3/1';;");
        TuxedoClientTest test = new TuxedoClientTest(new String[] {"-host", "127.0.0.1", "-port", "1"});
        // Time 44:13 has two fields instead of three; the list still has five values, and Bgn 4 of
        // "4/3/1" lands at index 2.
        ArrayList values = poll(test, "tuxuser:client1");
        assertNotNull("no measures", values);
        assertEquals(5, values.size());
        assertEquals(4, at(values, 2), 0);
    }
}
