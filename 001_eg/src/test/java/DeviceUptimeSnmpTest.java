/*
 * Checks that uptimes given as "N days, h:mm:ss.cc" text are turned into minutes, and that an
 * uptime that grew between polls is not reported as a reboot.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.OctetString;

/** Uptime tests reading sysUpTime from a small SNMP4J agent (SnmpTestAgent). */
public class DeviceUptimeSnmpTest extends SnmpAgentCase {

    /** DeviceUptimeTest keeps the last uptime in the install folder's agent/logs. */
    @BeforeClass
    public static void installFolder() throws Exception {
        // A fresh temporary install folder with agent/logs and agent/config, named through
        // egurkhaInstallDir before any test object is built, keeps the stored last uptime from
        // carrying over between runs.
        File inst = Files.createTempDirectory("uptime-eg").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    @Test
    public void uptimeInDaysAndClockTimeIsReported() {
        agent.put("1.3.6.1.2.1.1.3.0", new OctetString("5 days, 3:04:05.00"));
        DeviceUptimeTest test = new DeviceUptimeTest(args());
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        // 5*86400 + 3*3600 + 4*60 + 5 = 443045 seconds
        assertEquals(Arrays.asList(new Double(0), new Double(-5), new Double(443045 / 60.0)), test.measures);
    }

    @Test
    public void sysUpTimeInDaysAndClockTimeThatGrewIsNoReboot() {
        agent.put("1.3.6.1.2.1.1.3.0", new OctetString("5 days, 3:04:05.00"));
        SysUpTimeTest test = new SysUpTimeTest(args());
        // The first poll gives the earlier uptime the second is compared with; 300 s later is a
        // larger value, so the measure is 0.
        test.computeMeasures(new Hashtable());
        agent.put("1.3.6.1.2.1.1.3.0", new OctetString("5 days, 3:09:05.00"));
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(0)), test.measures);
    }
}
