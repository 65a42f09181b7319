/*
 * Runs Fibre Channel switch tests against a small SNMP agent loaded with connUnit, power supply
 * and sensor rows, then reads the rows each test puts into descMeasures by name. The tests need an
 * install folder holding eg_specs.ini and eg_tests.ini. eg_tests.ini is emptied before every test,
 * so only the case that writes a ManagerVersion sees one.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Fibre Channel switch tests (Fc*) computing their measures from tables walked on SnmpTestAgent. */
public class FibreChannelSnmpTest extends SnmpAgentCase {

    /**
     * Kept static so the per-test reset rewrites the same file the class setup placed in the
     * install folder.
     */
    private static File testsIni;

    /** The tests read the install folder's eg_tests.ini (manager version, status messages). */
    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("fc-eg").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "agent/config/eg_specs.ini").createNewFile();
        testsIni = new File(inst, "agent/config/eg_tests.ini");
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    @Before
    public void noManagerVersion() throws Exception {
        // An empty file means no [MANAGER_SETTINGS] section, whatever an earlier test wrote.
        Files.write(testsIni.toPath(), new byte[0]);
    }

    private void put(String oid, int value) {
        agent.put(oid, new Integer32(value));
    }

    @Test
    public void connectivityUnitIsReportedUnderItsName() {
        // FCMGMT-MIB connUnitTable: type 3, ports 4, state 5, status 6, sensors 14, name 17, contact 20
        String unit = "1.3.6.1.3.94.1.6.1.";
        put(unit + "3.1", 4);
        put(unit + "4.1", 8);
        put(unit + "5.1", 2);
        put(unit + "6.1", 3);
        put(unit + "14.1", 3);
        agent.put(unit + "17.1", new OctetString("fcswitch-a"));
        agent.put(unit + "20.1", new OctetString("san-admin"));
        FcSwConnUnitTest test = new FcSwConnUnitTest(args());
        // computeMeasures fills descMeasures, so a fresh table is set first and read afterwards.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // online (2) and ok (3) on the 0-100 scale
        assertEquals(Arrays.asList(new Double(100), new Double(100)), test.descMeasures.get("fcswitch-a"));
        // Only the unit named by column 17 is reported, as one row keyed "fcswitch-a".
        assertEquals(1, test.descMeasures.size());
    }

    @Test
    public void managerVersionWithoutDotLetsTheTestsStart() throws Exception {
        // The case passes when none of the four constructors throws on a version of "6" without a
        // dot.
        Files.write(testsIni.toPath(), "[MANAGER_SETTINGS]\nManagerVersion=6\n".getBytes("UTF-8"));
        new FcSwConnUnitTest(args());
        new FcSwPortLoadTest(args());
        new FcSwPortStateTest(args());
        new FcSwSensorTest(args());
    }

    @Test
    public void powerSupplyWithoutOperStatusLeavesTheOthersReported() {
        // CISCO-ENTITY-FRU-CONTROL-MIB admin status (1 = on) and oper status (2 = on); 24 has no oper row
        String admin = "1.3.6.1.4.1.9.9.117.1.1.2.1.1.";
        String oper = "1.3.6.1.4.1.9.9.117.1.1.2.1.2.";
        // Indexes 22 to 24 are all administratively on, but the oper column has rows only for 22
        // and 23.
        for (int idx = 22; idx <= 24; idx++)
            put(admin + idx, 1);
        put(oper + 22, 2);
        put(oper + 23, 2);
        FcPowerStatusTest test = new FcPowerStatusTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Both rows that have an oper status are still reported; index 24 is not checked.
        assertEquals(Arrays.asList(new Double(1), new Double(0)), test.descMeasures.get("22"));
        assertEquals(Arrays.asList(new Double(1), new Double(0)), test.descMeasures.get("23"));
    }

    @Test
    public void sensorWithoutTypeIsStillCounted() {
        // CISCO-ENTITY-SENSOR-MIB: three available (1) sensors, sensor 3 has no type row
        String type = "1.3.6.1.4.1.9.9.91.1.1.1.1.1.";
        String status = "1.3.6.1.4.1.9.9.91.1.1.1.1.5.";
        for (int idx = 1; idx <= 3; idx++)
            put(status + idx, 1);
        // Types exist only for sensors 1 and 2. All three sensors have status 1, and the count of
        // 3 under "Available" includes sensor 3.
        put(type + 1, 8);
        put(type + 2, 4);
        FcSensorStateTest test = new FcSensorStateTest(args());
        test.freeTest();
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(3)), test.descMeasures.get("Available"));
    }
}
