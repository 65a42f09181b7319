import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.NitroAppliance;

/**
 * NetScaler performance tests (CtxNsCpuTest, CtxNsLBTest, ...) and a configuration test (CtxNsSysInfoTest_cf) through
 * the NITRO client (com.citrix.netscaler.nitro) against the appliance stand-in
 * (standin.NitroAppliance) started by the test on 127.0.0.1 with the shipped data.
 */
public class NetScalerNitroTest {

    /**
     * Replaced for each test by startAppliance; tests that change the data put a new instance on
     * the same port in its place.
     */
    private NitroAppliance appliance;
    private int port;

    @Before
    public void startAppliance() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netscaler.json")) {
            appliance = new NitroAppliance(in);
        }
        // Port 0 lets the system choose a free port. The port returned is kept so that args() and
        // restarted appliances use the same one.
        port = appliance.start(0);
    }

    @After
    public void stopAppliance() {
        // Runs after every test, so it stops whichever instance the test started last.
        appliance.stop();
    }

    /**
     * Arguments for the Ctx tests. "-port" is "NULL" because the port travels inside "-host", and
     * SSL is off.
     */
    private String[] args(String reportingName, String password) {
        // NITRO addresses the appliance as <ip>[:port]; the port is given with the host
        return new String[] {"-host", "127.0.0.1:" + port, "-port", "NULL", "-rptName", reportingName,
                "-NetScaler_username", "nsroot", "-NetScaler_password", password, "-ssl", "no"};
    }

    @Test
    public void cpuMeasuresComeFromTheAppliance() {
        CtxNsCpuTest test = new CtxNsCpuTest(args("ns-cpu", "nsroot"));
        // Each run gets an empty table, so rows from an earlier run are never asserted.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // -5 marks a measure with no value. Per-CPU rows carry only the usage.
        assertEquals(Arrays.asList(new Double(14), new Double(-5), new Double(-5), new Double(-5)),
                test.descMeasures.get("CPU_1"));
        assertEquals(Arrays.asList(new Double(9), new Double(-5), new Double(-5), new Double(-5)),
                test.descMeasures.get("CPU_2"));
        // the average row: usage, management and packet CPU usage (%), number of CPUs
        assertEquals(Arrays.asList(new Double(12.4), new Double(3.1), new Double(9.8), new Double(2)),
                test.descMeasures.get("Summary"));
    }

    @Test
    public void serviceGroupAndCertificateMeasuresComeFromTheAppliance() {
        CtxNsSvcGroupTest groups = new CtxNsSvcGroupTest(args("ns-sg", "nsroot"));
        groups.descMeasures = new Hashtable();
        groups.computeMeasures(new Hashtable());
        // enabled state (0 enabled, 1 disabled); the runtime state is sent with more than one measure
        assertEquals(Arrays.asList(new Double(0)), groups.descMeasures.get("sg_web"));
        assertEquals(Arrays.asList(new Double(1)), groups.descMeasures.get("sg_old"));

        CtxNsSslCertTest certs = new CtxNsSslCertTest(args("ns-cert", "nsroot"));
        certs.descMeasures = new Hashtable();
        certs.computeMeasures(new Hashtable());
        // days to expiry, status (1 valid, 0 expired), expiry monitor (1 enabled, 0 disabled)
        assertEquals(Arrays.asList(new Double(412), new Double(1), new Double(1)),
                certs.descMeasures.get("ns-server-certificate"));
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(0)), certs.descMeasures.get("old-www"));
        // detail: certificate file, issuer, subject and expiry (seconds since 1970)
        ArrayList detail = (ArrayList) certs.ddHash.get("ns-server-certificate");
        assertEquals("ns-server.cert", detail.get(3));
        assertEquals(new Long(1832580000L), detail.get(6));
    }

    @Test
    public void gslbDomainQueriesAreDifferencesBetweenRuns() {
        CtxNsGslbDomainTest test = new CtxNsGslbDomainTest(args("ns-gslb", "nsroot"));
        test.descMeasures = new Hashtable();
        // The same object must run again below, because the difference needs the count kept from
        // this run.
        test.computeMeasures(new Hashtable());
        // first run: no earlier count to subtract
        assertEquals(Arrays.asList(new Double(-1)), test.descMeasures.get("www.example.com"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Checked only on the second run, where an unchanged count gives 0.
        assertEquals(Arrays.asList(new Double(0)), test.descMeasures.get("mail.example.com"));
    }

    @Test
    public void lbServiceCountersAreDifferencesBetweenPolls() throws Exception {
        CtxNsLBTest test = new CtxNsLBTest(args("ns-lb", "nsroot"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // first poll: state (0 UP, 1 DOWN), average TTFB, client idle timeout and throughput rate
        // are shown as they are; the counters have no earlier poll yet (-1), and the positions
        // NITRO has no per-service counter for stay -5 where the test says so
        ArrayList first = (ArrayList) test.descMeasures.get("svc_web1");
        assertEquals(Arrays.asList(new Double(0), new Double(12), new Double(180), new Double(3), new Double(-1),
                new Double(-5)), first.subList(0, 6));
        assertEquals(new Double(-1), first.get(9));
        assertEquals(new Double(1), ((ArrayList) test.descMeasures.get("svc_web2")).get(0));
        // detail: name, weight and address of the service, the vservers it is bound to, GSLB option
        ArrayList detail = (ArrayList) test.ddHash.get("svc_web1");
        assertEquals(Arrays.asList("svc_web1", new Integer(1), "10.102.29.101"), detail.subList(0, 3));
        // Bindings are a Hashtable keyed by vserver name, held at index 3 of the detail row.
        assertEquals(Arrays.asList("UP", new Integer(1), "12", null), ((Hashtable) detail.get(3)).get("vs_web"));
        assertEquals("NONE", detail.get(4));

        // the appliance serves svc_web1 again after 600 requests, 590 responses and 3 MB of throughput
        JSONObject data;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netscaler.json")) {
            // The "\\A" delimiter makes Scanner return the whole resource as one token.
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Entry 0 of stat.service must be svc_web1 for these edits to change the right service.
        JSONObject svc = data.getJSONObject("stat").getJSONArray("service").getJSONObject(0);
        // 120600 and 120390 are 600 and 590 above the counts the first poll saw.
        svc.put("totalrequests", "120600");
        svc.put("totalresponses", "120390");
        // 2048 is the first poll's throughput; adding 3 * 1048576 bytes gives the whole 3 MB
        // asserted below.
        svc.put("throughput", String.valueOf(2048 + 3 * 1048576));
        // The appliance is replaced, not edited. It restarts on the same port so the -host already
        // given to test still reaches it.
        appliance.stop();
        appliance = new NitroAppliance(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
        appliance.start(port);

        // The same test object is polled again because it holds the first poll's counters.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList second = (ArrayList) test.descMeasures.get("svc_web1");
        // throughput difference in MB, then requests and responses since the first poll
        assertEquals(new Double(3), second.get(6));
        assertEquals(new Double(600), second.get(9));
        assertEquals(new Double(590), second.get(10));
        assertEquals(new Double(0), second.get(11));
        // svc_web2 was not changed, so its difference is 0.
        assertEquals(new Double(0), ((ArrayList) test.descMeasures.get("svc_web2")).get(9));
    }

    @Test
    public void configTestReadsSystemInformation() {
        CtxNsSysInfoTest_cf test = new CtxNsSysInfoTest_cf(args("ns-cf", "nsroot"));
        // The config test reports through measures, a flat list, rather than descMeasures.
        test.computeMeasures(new Hashtable());
        assertFalse(test.configError);
        assertNotNull(test.measures);
        // address, netmask, system type, time zone, ... then the hardware of nshardware
        assertEquals(Arrays.asList("10.102.29.60", "255.255.255.0", "Stand-alone", "CoordinatedUniversalTime",
                "Fri Dec 11 09:12:44 2026", "Thu Dec 10 18:02:13 2026", "NetScaler Virtual Appliance 450070",
                "3/14/2025", "2400 MHz", "1337625312", "ZQ4YL8NJ0S", "4b5d1b0d9c7e3a11"), test.measures);
    }

    @Test
    public void wrongPasswordGivesNoData() {
        CtxNsCpuTest test = new CtxNsCpuTest(args("ns-cpu-wrong", "wrong"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.descMeasures.size());

        CtxNsSysInfoTest_cf cf = new CtxNsSysInfoTest_cf(args("ns-cf-wrong", "wrong"));
        // the failed login is noticed when the connection wait runs out
        CtxNsConfigTestBase.NITRO_API_TIMEOUT = 2;
        cf.computeMeasures(new Hashtable());
        assertNull(cf.measures);
        assertTrue(cf.configError);
    }

    @Test
    public void validatorChecksTheLogin() {
        // the validator takes "-name:value" arguments
        String[] ok = {"-host:127.0.0.1:" + port, "-port:NULL", "-NetScaler_username:nsroot", "-NetScaler_password:nsroot", "-ssl:false"};
        assertEquals(Arrays.asList("Citrix NetScaler Connectivity$#$OK", "Host IP/Name$#$OK"),
                new CtxNsValidator(ok, Boolean.TRUE).getValidationMsgs());
        String[] wrong = ok.clone();
        // Index 3 holds the password argument.
        wrong[3] = "-NetScaler_password:wrong";
        assertTrue(((String) new CtxNsValidator(wrong, Boolean.TRUE).getValidationMsgs().get(0))
                .startsWith("Citrix NetScaler Connectivity$#$Failed"));
    }

    @Test
    public void udpReceivedCountersAreDifferencesBetweenPolls() throws Exception {
        CtxNsUdpTest test = new CtxNsUdpTest(args("ns-udp", "nsroot"));
        test.computeMeasures(new Hashtable());

        // the appliance has received 1000 more datagrams and 2 MB more since the first poll
        JSONObject data;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netscaler.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONObject udp = data.getJSONObject("stat").getJSONObject("protocoludp");
        // 935567 is 1000 above the first poll's count. 80740352 is the first poll's byte count, so
        // adding 2 * 1048576 gives the 2 MB asserted.
        udp.put("udptotrxpkts", "935567");
        udp.put("udptotrxbytes", String.valueOf(80740352 + 2 * 1048576));
        appliance.stop();
        appliance = new NitroAppliance(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
        appliance.start(port);

        test.computeMeasures(new Hashtable());
        // packets received since the first poll as a count, bytes received in MB
        assertEquals(new Double(1000), test.measures.get(2));
        assertEquals(new Double(2), test.measures.get(3));
    }

    @Test
    public void gslbVserverHitsAndRequestsAreCountsBetweenPolls() throws Exception {
        CtxNsGslbVsTest test = new CtxNsGslbVsTest(args("ns-gslbvs", "nsroot"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());

        // 300 more hits and requests and 3 MB more request bytes since the first poll
        JSONObject data;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netscaler.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONObject vs = data.getJSONObject("stat").getJSONArray("gslbvserver").getJSONObject(0);
        // 19034 is 300 above the first poll's hits and requests. 2400000 is its request-byte
        // count, so 3 * 1048576 more gives 3 MB.
        vs.put("tothits", "19034");
        vs.put("totalrequests", "19034");
        vs.put("totalrequestbytes", String.valueOf(2400000 + 3 * 1048576));
        appliance.stop();
        appliance = new NitroAppliance(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
        appliance.start(port);

        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // hits and requests since the first poll as counts, request bytes in MB
        assertEquals(Arrays.asList(new Double(300), new Double(300), new Double(3)),
                ((ArrayList) test.descMeasures.get("gvs_www")).subList(6, 9));
    }

    @Test
    public void vpnSessionsWithEveryAddressZeroAreOver() throws Exception {
        // The copy keeps args()'s 12 entries. Positions 10 and 11, "-ssl" and "no", are
        // overwritten by "-mCount" and "2".
        String[] a = Arrays.copyOf(args("ns-vpnica", "nsroot"), 12);
        a[10] = "-mCount";
        a[11] = "2";
        CtxNsVpnICATest test = new CtxNsVpnICATest(a);
        test.computeMeasures(new Hashtable());
        // ICA connections, then the AAA sessions not over: alice; bob's session has ended
        assertEquals(new Double(1), test.measures.get(1));

        // bob's ended session with its gateway address given as 0.0.0.0
        JSONObject data;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netscaler.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        data.getJSONObject("config").getJSONArray("aaasession").getJSONObject(1).put("intranetip", "0.0.0.0");
        appliance.stop();
        appliance = new NitroAppliance(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
        appliance.start(port);

        test.computeMeasures(new Hashtable());
        assertEquals(new Double(1), test.measures.get(1));
    }
}
