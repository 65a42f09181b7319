import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.NitroAppliance;

/**
 * NetScaler Insight Center tests, HDX/ICA insight (CtxNsIsTestBase) and Web insight
 * (CtxNsIsWebTestBase), through the Insight NITRO client (com.citrix.insight.nitro) against the
 * stand-in (standin.NitroAppliance) serving the shipped standin/insight.json on 127.0.0.1.
 *
 * Both bases wait for the login up to Netscaler_Insight_Timeout seconds ([AGENT_SETTINGS] of
 * agent/config/eg_tests.ini, 240 when unset): the install folder made here sets it to 2 so that a
 * failed login ends soon. Surefire runs this class in its own JVM, so the property is set before
 * any agent class loads.
 */
public class NetScalerInsightTest {

    private static NitroAppliance insight;
    private static int port;

    @BeforeClass
    public static void startInsight() throws Exception {
        File inst = Files.createTempDirectory("insight-eg").toFile();
        File config = new File(inst, "agent/config");
        config.mkdirs();
        new File(inst, "agent/logs").mkdirs();
        try (FileWriter w = new FileWriter(new File(config, "eg_tests.ini"))) {
            w.write("[AGENT_SETTINGS]\nNetscaler_Insight_Timeout=2\n");
        }
        System.setProperty("egurkhaInstallDir", inst.getPath());
        try (InputStream in = NetScalerInsightTest.class.getClassLoader().getResourceAsStream("standin/insight.json")) {
            insight = new NitroAppliance(in);
        }
        port = insight.start(0);
    }

    @AfterClass
    public static void stopInsight() {
        insight.stop();
    }

    private static String[] args(String reportingName, String password, String measureCount) {
        return new String[] {"-host", "127.0.0.1:" + port, "-port", "NULL", "-rptName", reportingName,
                "-Insight_username", "nsroot", "-Insight_password", password, "-ssl", "no", "-mCount", measureCount};
    }

    private static ArrayList doubles(double... values) {
        ArrayList list = new ArrayList();
        for (double v : values)
            list.add(new Double(v));
        return list;
    }

    @Test
    public void icaUserMeasuresComeFromTheInsightCenter() {
        CtxNsIsIcaUserTest test = new CtxNsIsIcaUserTest(args("is-users", "nsroot", "13"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // app launches, bandwidth (bytes/s x 8 as a device is NS 11, then /1000), ICA RTT, client and
        // server latency, client and server SRTT, client and server jitter, active apps, active
        // desktops, sessions (desktop sessions + app sessions of no desktop, type 1 left out), total
        // bytes / 1024
        assertEquals(doubles(3, 2, 120, 40, 15, 35, 10, 4.5, 1.5, 2, 1, 2, 2048), test.descMeasures.get("alice"));
        assertEquals(doubles(1, 1, 90, 30, 12, 25, 8, 2, 0.5, 1, 0, 1, 1024), test.descMeasures.get("bob"));
        assertEquals(doubles(0, 0.5, 150, 60, 20, 45, 12, 6, 2.5, 0, 1, 1, 512), test.descMeasures.get("carol"));
        // the applications each user launched (ica_app filtered by user); carol launched none
        assertEquals("Word,Excel", test.ddHash.get("alice"));
        assertEquals("Notepad", test.ddHash.get("bob"));
        assertFalse(test.ddHash.containsKey("carol"));
        // alice's active sessions: her desktop session s-a2, then app session s-a1
        ArrayList sessions = (ArrayList) test.activeSessionsDDHash.get("alice");
        assertEquals(Arrays.asList("s-a2", "s-a1"),
                Arrays.asList(((ArrayList) sessions.get(0)).get(1), ((ArrayList) sessions.get(1)).get(1)));
    }

    /** The start time in the active-sessions detail of each session of the user, by session id. */
    private static Hashtable startTimes(CtxNsIsIcaUserTest test, String user) {
        Hashtable times = new Hashtable();
        for (Object session : (ArrayList) test.activeSessionsDDHash.get(user))
            times.put(((ArrayList) session).get(1), ((ArrayList) session).get(2));
        return times;
    }

    @Test
    public void sessionStartTimesAreKeptAcrossPolls() throws Exception {
        CtxNsIsIcaUserTest test = new CtxNsIsIcaUserTest(args("is-users-start", "nsroot", "13"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // desktop sessions of alice and carol, app sessions of alice and bob
        Hashtable alice = startTimes(test, "alice"), bob = startTimes(test, "bob"), carol = startTimes(test, "carol");
        assertEquals(2, alice.size());
        Thread.sleep(1100);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(alice, startTimes(test, "alice"));
        assertEquals(bob, startTimes(test, "bob"));
        assertEquals(carol, startTimes(test, "carol"));
    }

    @Test
    public void wrongPasswordGivesNoMeasures() {
        CtxNsIsIcaUserTest test = new CtxNsIsIcaUserTest(args("is-wrong", "wrong", "13"));
        test.descMeasures = new Hashtable();
        // the login is refused; the wait for it runs out after 2 s and the tables are emptied
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.descMeasures.size());
        assertTrue(((Hashtable) CtxNsIsTestBase.icaUserHash.get("is-wrong")).isEmpty());
    }

    @Test
    public void serverMeasuresComeFromTheInsightCenter() {
        CtxNsIsWebSrvTest test = new CtxNsIsWebSrvTest(args("insight-web-srv", "nsroot", "11"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // the servers of ns-web-1 (Up); 10.1.2.41 belongs to ns-old, which is Down
        assertEquals(2, test.descMeasures.size());
        // requests, KB, server response time and server-side latency (/1000), cache hits, misses, hit %,
        // bypasses, KB of hits, misses and bypasses
        assertEquals(Arrays.asList(new Double(1200), new Double(2048), new Double(0.25), new Double(0.04),
                new Double(300), new Double(100), new Double(75), new Double(20), new Double(512), new Double(1.5),
                new Double(0)), test.descMeasures.get("10.1.2.31"));
        // no cache hits: no hit %
        assertEquals(Arrays.asList(new Double(80), new Double(10), new Double(1.5), new Double(0.005),
                new Double(0), new Double(80), new Double(-5), new Double(0), new Double(0), new Double(10),
                new Double(0)), test.descMeasures.get("10.1.2.32"));
        assertEquals(Arrays.asList("10.1.2.31", "10.1.1.10", "ns-web-1"), test.ddHash.get("10.1.2.31"));
    }

    @Test
    public void wrongPasswordClearsTheWebTables() {
        CtxNsIsWebSrvTest test = new CtxNsIsWebSrvTest(args("insight-web-wrong", "wrong", "11"));
        test.descMeasures = new Hashtable();
        // the failed login leaves the connection thread undone until the 2 second wait runs out
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.descMeasures.size());
        assertEquals(new Hashtable(), CtxNsIsWebTestBase.serversHash.get("insight-web-wrong"));
    }

    @Test
    public void validatorChecksTheLogin() {
        String[] ok = {"-host:127.0.0.1:" + port, "-port:NULL", "-Insight_username:nsroot", "-Insight_password:nsroot", "-ssl:false"};
        assertEquals(Arrays.asList("Citrix NetScaler Insight Connectivity$#$OK", "Host IP/Name$#$OK"),
                new CtxNsIsValidator(ok, Boolean.TRUE).getValidationMsgs());
        String[] wrong = ok.clone();
        wrong[3] = "-Insight_password:wrong";
        assertTrue(((String) new CtxNsIsValidator(wrong, Boolean.TRUE).getValidationMsgs().get(0))
                .startsWith("Citrix NetScaler Insight Connectivity$#$Failed"));
    }

    @Test
    public void sslVpnLicensesInUseArePercentOfTotal() throws Exception {
        CtxNsIsVpnLicTest test = new CtxNsIsVpnLicTest(args("is-vpnlic", "nsroot", "4"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // total, in use, % in use, licenses left (37 of 100 in use)
        assertEquals(Arrays.asList(new Double(100), new Double(37), new Double(37), new Double(63)),
                test.descMeasures.get("SSL VPN Licenses"));

        // every license in use
        org.json.JSONObject data;
        try (InputStream in = NetScalerInsightTest.class.getClassLoader().getResourceAsStream("standin/insight.json")) {
            data = new org.json.JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        data.getJSONObject("config").getJSONArray("ssl_vpn_license").getJSONObject(0).put("license_in_use", 100);
        NitroAppliance full = new NitroAppliance(new java.io.ByteArrayInputStream(data.toString().getBytes("UTF-8")));
        String[] a = args("is-vpnlic-full", "nsroot", "4");
        a[1] = "127.0.0.1:" + full.start(0);
        try {
            test = new CtxNsIsVpnLicTest(a);
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertEquals(new Double(100), ((ArrayList) test.descMeasures.get("SSL VPN Licenses")).get(2));
        } finally {
            full.stop();
        }
    }
}
