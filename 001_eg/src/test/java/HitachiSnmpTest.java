import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Hitachi VSP storage (HiVSP*) and BladeSymphony (HBlade*) tests computing their measures from the
 * Hitachi tables walked on SnmpTestAgent.
 */
public class HitachiSnmpTest extends SnmpAgentCase {

    /**
     * Prefix of the VSP tables; each put appends the column and the row index.
     */
    private static final String VSP = "1.3.6.1.4.1.116.5.11.4.1.1.";
    /** Stands for a primary controller that does not answer; its walks come back empty. */
    private static final String PRIMARY_DOWN = "primary-ctl";

    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("hitachi-eg");
    }

    /**
     * The primary is a name no agent answers to; only the secondary reaches the local agent.
     */
    private String[] failover() {
        return args("-primary_controller_ip", PRIMARY_DOWN, "-secondary_controller_ip", "127.0.0.1");
    }

    @Test
    public void namesAndStatusAreReadFromTheSecondaryController() {
        // unit 1 (DKC-1) has battery status 1 (normal) and fan status 1 (normal)
        agent.put(VSP + "6.1.1.1", new Integer32(1));
        agent.put(VSP + "5.1.2.1", new OctetString("DKC-1"));
        agent.put(VSP + "6.1.7.1", new Integer32(1));
        agent.put(VSP + "6.1.8.1", new Integer32(1));
        HiVSPBattStTest battery = new HiVSPBattStTest(failover()) {
            // Walks of the primary give no rows, so DKC-1 can only come from the secondary
            // controller.
            public boolean runSnmpCmdForOid(String oid, String host) {
                return PRIMARY_DOWN.equals(host) ? noAnswer(this) : super.runSnmpCmdForOid(oid, host);
            }
        };
        HiVSPFanStTest fan = new HiVSPFanStTest(failover()) {
            public boolean runSnmpCmdForOid(String oid, String host) {
                return PRIMARY_DOWN.equals(host) ? noAnswer(this) : super.runSnmpCmdForOid(oid, host);
            }
        };
        // Both tests read the same name table and get the same single status.
        for (EgSnmpGenericTest test : new EgSnmpGenericTest[] {battery, fan}) {
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            // The message uses the superclass name because the anonymous subclasses have generated
            // names.
            assertEquals(test.getClass().getSuperclass().getName(), Arrays.asList(new Double(1)),
                    test.descMeasures.get("DKC-1"));
        }
    }

    /** What a walk of a controller that does not answer leaves: no rows. */
    private static boolean noAnswer(EgSnmpGenericTest test) {
        // Both result arrays are cleared and false returned, as a walk that found nothing.
        test.lhs = null;
        test.rhs = null;
        return false;
    }

    @Test
    public void driveWithoutStatusLeavesTheOtherDrivesReported() {
        // drives 1 and 2 normal (1), drive 3 without a status row
        for (int idx = 1; idx <= 3; idx++) {
            agent.put(VSP + "6.1.1." + idx, new Integer32(idx));
            agent.put(VSP + "5.1.2." + idx, new OctetString("HDD-" + idx));
        }
        // Drive 3 gets no row in the status column (7.1.5).
        agent.put(VSP + "7.1.5.1", new Integer32(1));
        agent.put(VSP + "7.1.5.2", new Integer32(1));
        HiVSPDriveStTest test = new HiVSPDriveStTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Drives 1 and 2 still get status 1 although drive 3 has none.
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("HDD-1"));
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("HDD-2"));
    }

    @Test
    public void managementModuleLedWithoutStatusIsReported() {
        // one management module with LEDs 1 (no status row) and 2, both of colour 3
        String led = "1.3.6.1.4.1.116.5.52.1.2.2.1.4.5.1.";
        agent.put("1.3.6.1.4.1.116.5.52.1.1.2.2.0", new Integer32(1));
        agent.put(led + "2.1", new OctetString("Power"));
        agent.put(led + "2.2", new OctetString("Error"));
        // Only LED 2 has a status row; LED 1 has a colour but no status.
        agent.put(led + "3.2", new Integer32(1));
        agent.put(led + "4.1", new Integer32(3));
        agent.put(led + "4.2", new Integer32(3));
        HBladeMgtModLEDTest test = new HBladeMgtModLEDTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The missing status reads -5 while the colour 3 is still reported. The descriptor is the
        // module name and number, then the LED name.
        assertEquals(Arrays.asList(new Double(-5), new Double(3)), test.descMeasures.get("Management Module-1_Power"));
        assertEquals(Arrays.asList(new Double(1), new Double(3)), test.descMeasures.get("Management Module-1_Error"));
    }
}
