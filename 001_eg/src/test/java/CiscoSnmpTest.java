import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Cisco memory tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class CiscoSnmpTest extends SnmpAgentCase {

    /** CiscoMemoryTest asks the install folder's (empty) config for its measure names. */
    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("cisco-eg");
    }

    @Test
    public void nexusMemoryKilobytesAreReportedInMegabytes() {
        // CISCO-PROCESS-MIB cpmCPUMemoryUsed/Free are in kilobytes: 1 GB used, 1 GB free
        agent.put("1.3.6.1.4.1.9.9.109.1.1.1.1.2.1", new OctetString("sup"));
        agent.put("1.3.6.1.4.1.9.9.109.1.1.1.1.12.1", new Gauge32(1048576));
        agent.put("1.3.6.1.4.1.9.9.109.1.1.1.1.13.1", new Gauge32(1048576));
        CisNexusMemoryTest test = new CisNexusMemoryTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2048), new Double(1024), new Double(1024), new Double(50)),
                test.descMeasures.get("MemoryModule-sup"));
    }

    @Test
    public void nexusProcessMemoryReportsUsedAndFreeInTheirOwnPlaces() {
        // capacity 2 GB, free 0.5 GB, used 1.5 GB, in bytes
        agent.put("1.3.6.1.4.1.9.9.195.1.1.1.1.0", new Gauge32(2147483648L));
        agent.put("1.3.6.1.4.1.9.9.195.1.1.1.2.0", new Gauge32(536870912));
        agent.put("1.3.6.1.4.1.9.9.195.1.1.1.3.0", new Gauge32(1610612736));
        CisNexusProcMemTest test = new CisNexusProcMemTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2), new Double(1.5), new Double(0.5), new Double(2), new Double(75)),
                test.measures);
    }

    @Test
    public void memoryPoolIsReportedWithOneMeasure() {
        // without measure names from the manager the test has one output field, % memory used
        agent.put("1.3.6.1.4.1.9.9.48.1.1.1.2.1", new OctetString("Processor"));
        agent.put("1.3.6.1.4.1.9.9.48.1.1.1.4.1", new Integer32(1));
        agent.put("1.3.6.1.4.1.9.9.48.1.1.1.5.1", new Gauge32(30 * 1048576));
        agent.put("1.3.6.1.4.1.9.9.48.1.1.1.6.1", new Gauge32(10 * 1048576));
        CiscoMemoryTest test = new CiscoMemoryTest(args());
        assertTrue(test.executeTest());
        String[] found = null;
        for (Object rs : test.results.values()) {
            if (((EgResultSet) rs).index.endsWith("Processor"))
                found = ((EgResultSet) rs).values;
        }
        assertNotNull("no row for the pool in " + test.results.keySet(), found);
        assertEquals(1, found.length);
        assertEquals(75.0, Double.parseDouble(found[0]), 0.001);
    }
}
