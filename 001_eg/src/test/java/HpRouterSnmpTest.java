import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** HP (H3C) router tests (HPR*) computing their measures from the tables walked on SnmpTestAgent. */
public class HpRouterSnmpTest extends SnmpAgentCase {

    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("hpr-eg");
    }

    @Test
    public void entityWithoutNameLeavesTheNextEntityReported() {
        // entities 10 and 20 are listed; only 20 has a name (entPhysicalName) and a voltage
        agent.put("1.3.6.1.4.1.25506.2.3.1.3.3.1.2.1", new Integer32(10));
        agent.put("1.3.6.1.4.1.25506.2.3.1.3.3.1.2.2", new Integer32(20));
        agent.put("1.3.6.1.2.1.47.1.1.1.1.7.20", new OctetString("Board 2"));
        agent.put("1.3.6.1.4.1.25506.2.6.1.1.1.1.14.20", new Integer32(12));
        HPRVoltageTest test = new HPRVoltageTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The descriptor is the entity's entPhysicalName, and 12 is its voltage.
        assertEquals(Arrays.asList(new Double(12)), test.descMeasures.get("Board 2"));
    }
}
