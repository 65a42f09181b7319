import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The SAP tests on the SAPControl web service (SapControlBase) against a SAPControl service started
 * by the test on 127.0.0.1, which answers each SOAP operation with the body the case gives it, and
 * the TREX queue test against a TREX directory in a temp folder whose scripts print the output the
 * case gives them.
 */
public class SapControlTrexTest {

    private HttpServer server;
    /** SOAP operation name -> body of its response element. */
    private final Hashtable answers = new Hashtable();

    @Before
    public void startService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            String body = (String) answers.get(action);
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                    + "<SAPControl:" + action + "Response xmlns:SAPControl=\"urn:SAPControl\">" + (body == null ? "" : body)
                    + "</SAPControl:" + action + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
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

    private String[] args(String rptName, String... more) {
        String[] base = { "-host", "127.0.0.1", "-port", "50013", "-rptName", rptName, "-wsdl_port",
                "" + server.getAddress().getPort(), "-os_username", "none", "-os_password", "none", "-ssl", "false",
                "-egMeasPeriod", "300" };
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** One item element per row, each holding the named elements with the given values. */
    private static String items(String[] names, String[]... rows) {
        StringBuffer sb = new StringBuffer();
        for (String[] row : rows) {
            sb.append("<item>");
            for (int i = 0; i < names.length; i++)
                sb.append("<").append(names[i]).append(">").append(row[i]).append("</").append(names[i]).append(">");
            sb.append("</item>");
        }
        return sb.toString();
    }

    // A second ICM test in the same agent: its threads are counted as for the first one
    // (2 workers of 50, one running, one idle).
    @Test
    public void secondIcmTestCountsTheThreads() {
        String[] nv = { "name", "value" };
        answers.put("GetProcessParameter", "<parameter>" + items(nv, new String[] { "icm/max_threads", "50" },
                new String[] { "icm/max_conn", "500" }) + "</parameter>");
        String[] ns = { "name", "status" };
        answers.put("ICMGetThreadList", "<thread>" + items(ns, new String[] { "Worker &lt;0&gt;", "Running" },
                new String[] { "Worker &lt;1&gt;", "Idle" }) + "</thread>");
        answers.put("ICMGetConnectionList", "<connection>" + items(new String[] { "peer-address" }, new String[] { "10.0.0.1" })
                + "</connection>");
        answers.put("GetQueueStatistic", "<queue>" + items(new String[] { "Typ", "Now", "High", "Max" },
                new String[] { "ICM/Intern", "5", "9", "100" }) + "</queue>");
        new SAPICMTest(args("sapicm1", "-mCount", "13"));
        SAPICMTest second = new SAPICMTest(args("sapicm2", "-mCount", "13"));
        second.computeMeasures(new Hashtable());
        // running, idle, created, max threads, created %, running %, running of created %,
        // used connections, used connections %, max connections, queue now, queue %, queue max
        SapJcoStandinTest.assertMeasures(new double[] { 1, 1, 2, 50, 4, 2, 50, 1, 0.2, 500, 5, 5, 100 }, second.measures);
    }

    // The three HACheckConfig rows of one instance, the state row with its "; 22 2" suffix: one
    // instance, replication enabled, active and configured.
    @Test
    public void enqueueReplicationRowsOfOneInstanceGiveOneRow() {
        String[] names = { "state", "category", "description", "comment" };
        answers.put("HACheckConfig", "<check>" + items(names,
                new String[] { "SAPControl-HA-SUCCESS", "SAPControl-HA-SYSTEM", "Enqueue replication enabled (ERS10)", "Enqueue replication enabled" },
                new String[] { "SAPControl-HA-SUCCESS", "SAPControl-HA-SYSTEM", "Enqueue replication state (ERS10 ; 22 2 )", "Enqueue replication active" },
                new String[] { "SAPControl-HA-SUCCESS", "SAPControl-HA-SYSTEM", "Enqueue replication HA polling interface configured (ERS10)", "HA polling interface configured" })
                + "</check>");
        SapWasEnqRepTest t = new SapWasEnqRepTest(args("sapenq", "-mCount", "3"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        assertEquals(t.descMeasures.toString(), 1, t.descMeasures.size());
        SapJcoStandinTest.assertMeasures(new double[] { 1, 1, 1 }, (ArrayList) t.descMeasures.get("ERS10"));
    }

    private static String[] cache(String invalidations, String clusterInvalidations) {
        return new String[] { "SessionCache", "server0", "Local", "1000", "10", "20", "30", "25", "100", "60", "45", "5", "2",
                "1", invalidations, clusterInvalidations, "2026 12 12 10:00:00", "SAPControl-GREEN" };
    }

    // A cache polled twice, its invalidation counters up by 5 and 6 in between.
    @Test
    public void cacheInvalidationsAreCountedSinceThePreviousPoll() {
        String[] names = { "cachename", "processname", "type", "size", "attrSize", "keysSize", "cachedObjects",
                "usedObjects", "puts", "gets", "hits", "changes", "removes", "evictions", "instanceInvalidations",
                "clusterInvalidations", "updateTime", "dispstatus" };
        SapWasCachesTest t = new SapWasCachesTest(args("sapcache", "-mCount", "5"));
        answers.put("J2EEGetCacheStatistic", "<cache>" + items(names, cache("10", "20")) + "</cache>");
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        answers.put("J2EEGetCacheStatistic", "<cache>" + items(names, cache("15", "26")) + "</cache>");
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        // status, size, hit ratio, instance invalidations, cluster invalidations
        SapJcoStandinTest.assertMeasures(new double[] { 1, 1000, 75, 5, 6 }, (ArrayList) t.descMeasures.get("server0\\SessionCache"));
    }

    private static String thread(String requests) {
        return "<thread>" + items(new String[] { "name", "id", "requests", "status", "requesttype" },
                new String[] { "Worker &lt;0&gt;", "1", requests, "Running", "READ_REQ" }) + "</thread>";
    }

    // An ICM thread polled twice, 300 s apart, with 300 more requests: 1 request per second.
    @Test
    public void icmThreadRequestRateUsesThePreviousPoll() {
        SapWasIcmTest t = new SapWasIcmTest(args("sapwasicm", "-mCount", "3"));
        answers.put("ICMGetThreadList", thread("100"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        answers.put("ICMGetThreadList", thread("400"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        // status running, request type read request, requests per second
        SapJcoStandinTest.assertMeasures(new double[] { 0, 2, 1 }, (ArrayList) t.descMeasures.get("Worker <0>"));
    }

    private static String process(String elapsed, String errors) {
        return "<process>" + items(new String[] { "telnetPort", "name", "pid", "type", "restart", "exitCode", "state",
                "statetext", "startTime", "elapsedTime", "restartCount", "errorCount", "cpu", "debug" },
                new String[] { "50008", "server0", "4711", "server", "yes", "0", "SAPControl-GREEN", "Running",
                        "2026 12 12 09:00:00", elapsed, "0", errors, "0:00:10", "no" }) + "</process>";
    }

    // A J2EE process polled twice, running on (elapsed time up) with 3 and then 5 errors: started
    // state 1 (running on) and 2 new errors.
    @Test
    public void j2eeProcessStateAndErrorsUseThePreviousPoll() {
        SapWasProcessTest t = new SapWasProcessTest(args("sapproc", "-mCount", "4"));
        answers.put("J2EEGetProcessList", process("1:00:00", "3"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        answers.put("J2EEGetProcessList", process("1:05:00", "5"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        ArrayList m = (ArrayList) t.descMeasures.get("server0");
        assertNotNull("no measures in " + t.descMeasures, m);
        assertEquals("start state of " + m, 1.0, ((Double) m.get(1)).doubleValue(), 1e-9);
        assertEquals("new errors of " + m, 2.0, ((Double) m.get(3)).doubleValue(), 1e-9);
    }

    // Components alpha and gamma, the exclude list alpha,beta: only gamma is reported, once.
    @Test
    public void excludedComponentIsNotReported() {
        String[] names = { "type", "name", "startupmode", "status", "expectedstatus", "details", "dispstatus" };
        answers.put("J2EEGetComponentList", "<component>" + items(names,
                new String[] { "Application", "alpha-app", "always", "running", "running", "ok", "SAPControl-GREEN" },
                new String[] { "Application", "gamma-app", "always", "running", "running", "ok", "SAPControl-GREEN" })
                + "</component>");
        SapWasComponentTest t = new SapWasComponentTest(args("sapcomp", "-mCount", "3", "-Startup_mode", "all",
                "-Exclude_Apps/Servers", "alpha,beta"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        assertEquals(t.descMeasures.toString(), 1, t.descMeasures.size());
        assertEquals(t.descMeasures.toString(), 3, ((ArrayList) t.descMeasures.get("Application#gamma-app")).size());
    }

    // Exclude pattern *admin*: the aliases without "admin" are reported under the pattern.
    @Test
    public void aliasesOutsideAStarExcludePatternAreReported() {
        String[] names = { "AppName", "Alias", "TotalRequests", "AppActive", "IgnoreCookie" };
        answers.put("J2EEGetApplicationAliasList", "<alias>" + items(names,
                new String[] { "shop", "/shop", "600", "yes", "no" },
                new String[] { "adminui", "/admin", "300", "yes", "no" }) + "</alias>");
        SapWasAliasesTest t = new SapWasAliasesTest(args("sapalias", "-mCount", "3", "-Exclude_Aliases", "*admin*"));
        t.descMeasures = new Hashtable();
        t.computeMeasures(new Hashtable());
        // 1 alias, none inactive, 600 requests in 300 s
        SapJcoStandinTest.assertMeasures(new double[] { 1, 0, 2 }, (ArrayList) t.descMeasures.get("*admin*"));
    }

    /**
     * A TREX directory in a temp folder: TrexSettings.sh does nothing, and the Python of
     * exe/Python prints the script file it is given, whose text is the given output.
     */
    private static String trexDir(String queuesOutput) throws Exception {
        File dir = Files.createTempDirectory("trex").toFile();
        File settings = new File(dir, "TrexSettings.sh");
        Files.write(settings.toPath(), "#!/bin/sh\nexit 0\n".getBytes(StandardCharsets.UTF_8));
        File python = new File(dir, "exe/Python/python");
        python.getParentFile().mkdirs();
        Files.write(python.toPath(), "#!/bin/sh\ncat \"$1\"\n".getBytes(StandardCharsets.UTF_8));
        File scripts = new File(dir, "exe/python_support");
        scripts.mkdirs();
        Files.write(new File(scripts, "QSgetQueues.py").toPath(), queuesOutput.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(scripts, "QSgetEntries.py").toPath(),
                "[1, 0.1] << ending QSgetEntries, rc = 0 (RC_TEST_OK), after 0.1 secs\n".getBytes(StandardCharsets.UTF_8));
        settings.setExecutable(true);
        python.setExecutable(true);
        return dir.getPath();
    }

    private static String queue(String name, String state, String docStates) {
        return "[1, 0.1] <fuzzypy.QueueStateReturn object at 0x01>\n"
                + "[1, 0.1]   errorCode <trex.ApiError, code 0, OK>\n"
                + "[1, 0.1]   key '" + name + "'\n"
                + "[1, 0.1]   state 2 (" + state + ")\n"
                + "[1, 0.1]   last index/deindex '2026-12-12 10:00:00'\n"
                + docStates;
    }

    private TrexQueueTest trexQueueTest(String output) throws Exception {
        TrexQueueTest t = new TrexQueueTest(new String[] { "-host", "127.0.0.1", "-port", "30001", "-rptName", "trexq",
                "-Trex_directory", trexDir(output), "-timeout", "30", "-mCount", "24", "-Include_queue_group_patterns",
                "none", "-Exclude_queue_patterns", "none" });
        t.descMeasures = new Hashtable();
        return t;
    }

    private static double measure(Hashtable desc, String descriptor, String name) {
        ArrayList m = (ArrayList) desc.get(descriptor);
        assertNotNull("no measures for " + descriptor + " in " + desc, m);
        return ((Double) m.get(TrexQueueTest.measureNamesList.indexOf(name))).doubleValue();
    }

    // A queue whose output has no document state lines: it is still reported, as idle.
    @Test
    public void trexQueueWithoutDocumentStatesIsReported() throws Exception {
        TrexQueueTest t = trexQueueTest(queue("q1", "TREX_QUEUE_STATE_IDLE", "")
                + "[1, 0.2] << ending QSgetQueues, rc = 0 (RC_TEST_OK), after 0.2 secs\n");
        t.computeMeasures(new Hashtable());
        assertEquals(1.0, measure(t.descMeasures, "q1", "TREX_QUEUE_STATE_IDLE"), 1e-9);
    }

    // A queue suspending its indexing and a queue optimizing: each is counted under its own state.
    @Test
    public void trexQueueStatesAreCountedUnderTheirOwnMeasure() throws Exception {
        String noDocs = "[1, 0.1]   <fuzzypy.DocStateReturn object at 0x02>\n"
                + "[1, 0.1]     docStateSum 0\n[1, 0.1]     docState 2 (TREX_QDOC_STATE_PREPROCESS_FAILED)\n"
                + "[1, 0.1]     docStateSum 0\n[1, 0.1]     docState 4 (TREX_QDOC_STATE_TRANSMIT_FAILED)\n"
                + "[1, 0.1]     docStateSum 0\n[1, 0.1]     docState 7 (TREX_QDOC_STATE_SYNCHRONIZE_FAILED)\n";
        TrexQueueTest t = trexQueueTest(queue("q1", "TREX_QUEUE_STATE_INDEXING_SUSPEND_IN_PROGRESS", noDocs)
                + queue("q2", "TREX_QUEUE_STATE_OPTIMIZING", noDocs)
                + "[1, 0.2] << ending QSgetQueues, rc = 0 (RC_TEST_OK), after 0.2 secs\n");
        t.computeMeasures(new Hashtable());
        assertEquals(1.0, measure(t.descMeasures, "q1", "TREX_QUEUE_STATE_SUSPEND_IN_PROGRESS"), 1e-9);
        assertEquals(-5.0, measure(t.descMeasures, "q1", "TREX_QUEUE_STATE_INDEXING"), 1e-9);
        assertEquals(1.0, measure(t.descMeasures, "q2", "TREX_QUEUE_STATE_OPTIMIZING"), 1e-9);
    }

    private static final String[] LOCK_STAT = { "owner-now", "owner-max", "arguments-now", "arguments-max", "locks-now",
            "locks-high", "locks-max", "enqueue-requests", "enqueue-rejects", "enqueue-errors", "dequeue-requests",
            "dequeue-errors", "backup-requests", "lock-time", "lock-wait-time", "server-time" };

    /** Polls SAPLocksTest with the given enqueue-requests, enqueue-errors, dequeue-requests, dequeue-errors and lock-time. */
    private ArrayList pollLocks(SAPLocksTest test, String enqRequests, String enqErrors, String deqRequests, String deqErrors,
            String lockTime) {
        String[] values = { "2", "100", "3", "100", "5", "9", "1000", enqRequests, "1", enqErrors, deqRequests, deqErrors,
                "0", lockTime, "0", "0" };
        StringBuffer sb = new StringBuffer("<statistic>");
        for (int i = 0; i < LOCK_STAT.length; i++)
            sb.append("<").append(LOCK_STAT[i]).append(">").append(values[i]).append("</").append(LOCK_STAT[i]).append(">");
        answers.put("EnqGetStatistic", sb.append("</statistic>").toString());
        answers.put("EnqGetLockTable", "<lock><item><lock-mode>E</lock-mode><use-count-owner-vb>1</use-count-owner-vb></item></lock>");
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
        SAPLocksTest test = new SAPLocksTest(args("locks"));
        pollLocks(test, "900", "2", "800", "1", "0");
        ArrayList m = pollLocks(test, "1200", "5", "1100", "4", "0");
        assertEquals("new enqueue errors in " + m, 3, at(m, 17), 0);
        assertEquals("new dequeue errors in " + m, 3, at(m, 21), 0);
    }

    // The first poll has no earlier dequeue-request count, so the new dequeue requests are not
    // applicable (-5), as the new enqueue requests are.
    @Test
    public void firstLocksPollHasNoDequeueRequestDelta() {
        ArrayList m = pollLocks(new SAPLocksTest(args("locks")), "900", "2", "800", "1", "0");
        assertEquals("new enqueue requests in " + m, -5, at(m, 12), 0);
        assertEquals("new dequeue requests in " + m, -5, at(m, 19), 0);
    }

    // An enqueue server up for a long while has 6000 s of lock time on the first poll; that is not
    // lock time of the last 300 s, so no lock time percentage is given yet.
    @Test
    public void firstLocksPollHasNoLockTimePercentage() {
        ArrayList m = pollLocks(new SAPLocksTest(args("locks")), "900", "2", "800", "1", "6000");
        assertEquals("lock time % in " + m, -5, at(m, 24), 0);
    }
}
