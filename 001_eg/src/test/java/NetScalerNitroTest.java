import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.NitroAppliance;

/**
 * A NetScaler performance test (CtxNsCpuTest) and a configuration test (CtxNsSysInfoTest_cf) through
 * the NITRO client (com.citrix.netscaler.nitro) against the appliance stand-in
 * (standin.NitroAppliance) started by the test on 127.0.0.1 with the shipped data.
 */
public class NetScalerNitroTest {

    private NitroAppliance appliance;
    private int port;

    @Before
    public void startAppliance() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netscaler.json")) {
            appliance = new NitroAppliance(in);
        }
        port = appliance.start(0);
    }

    @After
    public void stopAppliance() {
        appliance.stop();
    }

    private String[] args(String reportingName, String password) {
        // NITRO addresses the appliance as <ip>[:port]; the port is given with the host
        return new String[] {"-host", "127.0.0.1:" + port, "-port", "NULL", "-rptName", reportingName,
                "-NetScaler_username", "nsroot", "-NetScaler_password", password, "-ssl", "no"};
    }

    @Test
    public void cpuMeasuresComeFromTheAppliance() {
        CtxNsCpuTest test = new CtxNsCpuTest(args("ns-cpu", "nsroot"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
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
        test.computeMeasures(new Hashtable());
        // first run: no earlier count to subtract
        assertEquals(Arrays.asList(new Double(-1)), test.descMeasures.get("www.example.com"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(0)), test.descMeasures.get("mail.example.com"));
    }

    @Test
    public void configTestReadsSystemInformation() {
        CtxNsSysInfoTest_cf test = new CtxNsSysInfoTest_cf(args("ns-cf", "nsroot"));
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
}
