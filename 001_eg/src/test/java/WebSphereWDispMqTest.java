import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WebSphere tests (WAS*) against pages served on 127.0.0.1 as the monitoring web application
 * serves them (one answer per module or bean name), SAP Web Dispatcher tests (WDisp*) through
 * wdispmon / sapwebdisp scripts in a folder made here, and the MQ queue details test (WsMq*) with
 * the queue browsing of EgMq answered here.
 */
public class WebSphereWDispMqTest {

    private static File dir;
    private HttpServer server;
    /** Page bodies by module or bean name of the request. */
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
    /** The Authorization header the server asks for; null: none. */
    private volatile String authorization;

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("was");
        dir = new File(System.getProperty("egurkhaInstallDir"));
        com.eg.EgInstallInfo.setInstallDir(dir.getPath());
    }

    private final HttpHandler handler = x -> {
        String query = String.valueOf(x.getRequestURI().getRawQuery());
        String page = null;
        for (String p : query.split("&"))
            if (p.startsWith("module=") || p.startsWith("beanName="))
                page = pages.get(p.substring(p.indexOf('=') + 1));
        boolean allowed = authorization == null || authorization.equals(x.getRequestHeaders().getFirst("Authorization"));
        byte[] body = (page == null || !allowed ? "" : page).getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(!allowed ? 401 : page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    };

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String[] args(int appPort, String... more) {
        List<String> all = new ArrayList<String>(Arrays.asList("-host", "127.0.0.1", "-port", "9080", "-appport",
                "" + appPort, "-serverhostname", "127.0.0.1", "-connectorport", "8880", "-nodename", "node1",
                "-servername", "server1", "-user", "none", "-password", "none", "-ssl", "false", "-timeout", "1"));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    private String[] args(String... more) {
        return args(server.getAddress().getPort(), more);
    }

    private static String record(String name, int values) {
        StringBuilder b = new StringBuilder("[eGMeasure][" + name + "]\n");
        for (int i = 1; i <= values; i++)
            b.append("[eGMeasure][").append(i).append("]\n");
        return b.toString();
    }

    private static Hashtable poll(GenericTest test) {
        test.descMeasures = new Hashtable();
        test.measures = null;
        test.computeMeasures(new Hashtable());
        return test.descMeasures;
    }

    // A user name that URL encoding changes still logs in (the header carries the name as
    // configured), and the password of the query string is not printed.
    @Test
    public void basicAuthCarriesThePlainUserAndTheLogNoPassword() throws Exception {
        pages.put("EJBTimer", record("timer1", 5));
        authorization = "Basic " + Base64.getEncoder().encodeToString("admin@corp:secret".getBytes("UTF-8"));
        WASEJBTimer_cf test = new WASEJBTimer_cf(args("-user", "admin@corp", "-password", "secret"));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Hashtable rows;
        try {
            rows = poll(test);
        } finally {
            System.setOut(out);
        }
        assertNotNull("no row: " + rows, rows.get("timer1"));
        assertFalse(log.toString(), log.toString().matches("(?s).*password=(?!\\*).*"));
    }

    // With ssl the all-trusting trust manager serves this test's own connection to a server with a
    // self-signed certificate; the process-wide default still refuses that server.
    @Test
    public void trustAllStaysOnTheTestsOwnConnection() throws Exception {
        SSLContext ctx = com.eg.CitrixXenServerHelperThreadTest.selfSignedServerContext();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", handler);
        https.start();
        try {
            pages.put("JMSProvider", record("jms1", 5));
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            WASJMSProvider_cf test = new WASJMSProvider_cf(args(https.getAddress().getPort(), "-ssl", "true"));
            assertNotNull("no row over https", poll(test).get("jms1"));

            SSLSocket s = (SSLSocket) javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory()
                    .createSocket("127.0.0.1", https.getAddress().getPort());
            try {
                s.startHandshake();
                fail("the process-wide default trusts the self-signed server");
            } catch (SSLException expected) {
            } finally {
                s.close();
            }
        } finally {
            https.stop(0);
        }
    }

    // With ssl the host name check that takes the self-signed server serves this test's own
    // connection; the process-wide default host name verifier is left as it was.
    @Test
    public void hostNameCheckStaysOnTheTestsOwnConnection() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(com.eg.CitrixXenServerHelperThreadTest.selfSignedServerContext()));
        https.createContext("/", handler);
        https.start();
        try {
            pages.put("jvmRuntimeModule", "1048576,524288,524288,40,8000,1,2,3,4,5,12,600\n");
            javax.net.ssl.HostnameVerifier before = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
            WASJVMTest test = new WASJVMTest(args(https.getAddress().getPort(), "-ssl", "true"));
            poll(test);
            poll(test);
            assertNotNull("no measures over https", test.measures);
            assertSame("the process-wide default host name verifier", before,
                    javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier());
        } finally {
            https.stop(0);
        }
    }

    private static double at(List values, int i) {
        assertNotNull("no measures", values);
        return ((Double) values.get(i)).doubleValue();
    }

    private static String jcaLine(int faults) {
        // allocate, freed, create, close, pool size, free, waiting, faults, % used, % maxed, use
        // time, wait time, managed connections, handles
        return "pool1:100,90,10,5,10,5,0," + faults + ",50,0,20,5,10,10\n";
    }

    // Interval values: the JCA fault rate is the interval's faults per second (0 for none), and a JVM
    // with no garbage collection between two polls has no average collection time (not NaN).
    @Test
    public void pmiIntervalValues() throws Exception {
        WASJCAConnTest jca = new WASJCAConnTest(args());
        jca.timeSinceLastTest = 60;
        double[] rates = new double[2];
        int[] faults = {10, 16, 16};
        for (int i = 0; i < faults.length; i++) {
            pages.put("j2cModule", jcaLine(faults[i]));
            List row = (List) poll(jca).get("pool1");
            if (i > 0)
                rates[i - 1] = at(row, 7);
        }
        assertEquals("[0.1, 0.0]", Arrays.toString(rates));

        pages.put("jvmRuntimeModule", "1048576,524288,524288,40,8000,1,2,3,4,5,12,600\n");
        WASJVMTest jvm = new WASJVMTest(args());
        jvm.timeSinceLastTest = 60;
        poll(jvm);
        poll(jvm);
        List values = jvm.measures;
        assertEquals(-5, at(values, 4), 0);
        assertEquals(-5, at(values, 11), 0);
    }

    private static File script(String name, String... lines) throws Exception {
        File d = Files.createTempDirectory("wdisp").toFile();
        File f = new File(d, name);
        StringBuilder b = new StringBuilder("#!/bin/sh\ncat <<'EOF'\n");
        for (String l : lines)
            b.append(l).append('\n');
        Files.write(f.toPath(), b.append("EOF\n").toString().getBytes(StandardCharsets.UTF_8));
        f.setExecutable(true);
        return d;
    }

    // The cache URL is read from its own column; the instances of a server group are matched with
    // the check lines by their own host, not the message server's.
    @Test
    public void webDispatcherColumns() throws Exception {
        File cacheDir = script("wdispmon", "", "", "name,size,valid,creation_time,cacheurl,expiry",
                "entry1,2048,true,20240101,/sap/public/ping,3600");
        WDispCacheTest cache = new WDispCacheTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-web_dispatcher_dir", cacheDir.getPath(), "-profile_file", "wd", "-timeout(seconds)", "20"});
        cache.computeMeasures(new Hashtable());
        assertEquals(1, cache.ddList.size());
        assertTrue(cache.ddList.toString(), ((String) cache.ddList.get(0)).endsWith("/sap/public/ping"));

        String border = "+---------------------+---------------------+---------+----------+";
        File configDir = script("sapwebdisp", "", "", "",
                "Server info will be retrieved from host: msghost:8101 with protocol: HTTP",
                String.format("%-48s", "Checking server group") + "G1.",
                "Retrieving server info from message server msghost:8101...OK",
                "|    instance name    |    hostname         |HTTP port|HTTPS port|", border,
                "| app1_SID_00         | apphost1            |    8000 |          |", border,
                "Checking ABAP server with URL http://apphost1:8000...OK");
        WDispConfigTest config = new WDispConfigTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-web_dispatcher_dir", configDir.getPath(), "-profile_file", "wd", "-timeout(seconds)", "20"});
        Hashtable rows = poll(config);
        assertEquals(Arrays.asList(new Double(1)), rows.get("G1/ABAP SERVER\\app1_SID_00"));
    }

    private static ArrayList message(String id, long ageMillis) {
        return new ArrayList(Arrays.asList(new Date(System.currentTimeMillis() - ageMillis), id));
    }

    // A queue drained between two polls reports its messages as out; with a comma as decimal
    // separator the delays are still reported (1.5 minutes, not 0).
    @Test
    public void drainedQueueAndCommaLocale() throws Exception {
        final Hashtable queues = new Hashtable();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            WsMqQDetailsTest test = new WsMqQDetailsTest(new String[] {"-host", "127.0.0.1", "-port", "1414"});
            test.mq = new EgMq() {
                public Hashtable peekQueues(boolean ignoreSystemFlag, ArrayList filterList) {
                    messageHash.put("Q1", new Double(((ArrayList) queues.get("Q1")).size()));
                    return queues;
                }

                public void end() {
                }
            };
            queues.put("Q1", new ArrayList(Arrays.asList(message("m1", 90000), message("m2", 90000))));
            List first = (List) poll(test).get("Q1");
            assertEquals(1.5, at(first, 3), 0);
            queues.put("Q1", new ArrayList());
            List second = (List) poll(test).get("Q1");
            assertEquals(2, at(second, 1), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
