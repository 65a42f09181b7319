import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** EqualLogic storage tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class EqualLogicSnmpTest extends SnmpAgentCase {

    private static final String EQL = "1.3.6.1.4.1.12740.";

    @Test
    public void fullPoolHasNoFreeSpace() {
        // Total and used are both 4096 and report as 4 (4096 / 1024), and 1024 reports as 1; a
        // full pool leaves 0 free.
        agent.put(EQL + "1.1.2.1.1.1", new Integer32(4096));
        agent.put(EQL + "1.1.2.1.2.1", new Integer32(4096));
        agent.put(EQL + "1.1.2.1.4.1", new Integer32(1024));
        agent.put(EQL + "1.1.2.1.15.1", new Integer32(0));
        EqlPoolStTest test = new EqlPoolStTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(4), new Double(4), new Double(1), new Double(0), new Double(0)),
                test.measures);
    }

    @Test
    public void controllerWithoutAPrimaryRowIsStillReported() {
        // Only the row with index 1.1 exists. The fifth measure has no column set here and must
        // come back as -5, not drop the controller.
        agent.put(EQL + "4.1.1.1.2.1.1", new OctetString("70-0400"));
        agent.put(EQL + "4.1.1.1.5.1.1", new Integer32(1));
        agent.put(EQL + "4.1.1.1.6.1.1", new Integer32(3600));
        agent.put(EQL + "4.1.1.1.7.1.1", new Integer32(45));
        agent.put(EQL + "4.1.1.1.8.1.1", new Integer32(40));
        EqlControllerTest test = new EqlControllerTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(1), new Double(3600), new Double(45), new Double(40), new Double(-5)),
                test.descMeasures.get("70-0400"));
    }

    @Test
    public void disksOfOneModelAreEachReported() {
        // Both disks share the model ST300, so the row keys carry the disk index; otherwise one
        // would overwrite the other.
        for (int disk = 1; disk <= 2; disk++) {
            agent.put(EQL + "3.1.1.1.1.1." + disk, new OctetString("ST300"));
            agent.put(EQL + "3.1.1.1.6.1." + disk, new Integer32(2048));
            agent.put(EQL + "3.1.1.1.8.1." + disk, new Integer32(1));
        }
        EqlDiskStatusTest test = new EqlDiskStatusTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(new HashSet(Arrays.asList("Disk_ST300_1", "Disk_ST300_2")), test.descMeasures.keySet());
    }
}
