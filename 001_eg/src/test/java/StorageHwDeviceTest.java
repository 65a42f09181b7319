/*
 * Feeds fixed SNMP values into the agent inherited from SnmpAgentCase, runs one UEB or UPS test's
 * computeMeasures and compares its list of Doubles, in order, with values worked out by hand. Two
 * UEB cases switch the default locale to Germany, which writes decimals with a comma, and restore
 * it in finally so later tests keep the old locale. The Stratus case reads the eg_stratus.ini
 * written before any test and an empty temporary log.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Hardware tests: UEB backup server (UEB*) and UPS (Ups*) SNMP tests
 * against the SNMP4J agent of the tests (SnmpTestAgent), and the Stratus hardware trap test
 * (StratusHwTrapTest) on a trap log in a temp folder.
 */
public class StorageHwDeviceTest extends SnmpAgentCase {

    /**
     * Common prefix of the UEB OIDs; each put appends column and instance index, e.g. 6.4.0 for a
     * scalar.
     */
    private static final String UEB = "1.3.6.1.4.1.21865.1.";

    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("storage-hw");
        File config = new File(System.getProperty("egurkhaInstallDir"), "agent/config");
        // The Stratus test reads its device classes from this file, so it is written once before
        // all tests; devices=cpu gives the single descriptor cpu checked below.
        Files.write(new File(config, "eg_stratus.ini").toPath(), Arrays.asList("[DEVICE_CLASS]", "devices=cpu"));
    }

    /** Under a locale with a decimal comma, fractional memory values are still reported. */
    @Test
    public void uebMemoryWithAFractionUnderACommaLocale() {
        // Values in MB: 4608/1024 gives 4.5, 1536 gives 1.5, 3072 gives 3, and 1536 of 4608 is
        // 33.33 percent, the four expected measures.
        agent.put(UEB + "6.4.0", new Integer32(4608));
        agent.put(UEB + "6.5.0", new Integer32(1536));
        agent.put(UEB + "6.6.0", new Integer32(3072));
        // Saved first so the finally block restores it even when the assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            UEBMemUsageTest test = new UEBMemUsageTest(args());
            test.computeMeasures(new Hashtable());
            assertEquals(Arrays.asList(new Double(4.5), new Double(1.5), new Double(3), new Double(33.33)),
                    test.measures);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Under a locale with a decimal comma, fractional backup capacities are still reported. */
    @Test
    public void uebBackupCapacityWithAFractionUnderACommaLocale() {
        agent.put(UEB + "3.20.1.0", new Integer32(1));
        agent.put(UEB + "3.20.2.1.2.1", new OctetString("1"));
        agent.put(UEB + "3.20.2.1.3.1", new OctetString("pool"));
        // 1536, 512 and 1024 MB become 1.5, 0.5 and 1 GB; 512/1536 gives 33.33 and 1024/1536 gives
        // 66.67 percent, stored under the name from column 3.
        agent.put(UEB + "3.20.2.1.5.1", new OctetString("1536 MB"));
        agent.put(UEB + "3.20.2.1.6.1", new OctetString("512 MB"));
        agent.put(UEB + "3.20.2.1.7.1", new OctetString("1024 MB"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            UEBBkpCapacityTest test = new UEBBkpCapacityTest(args());
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertEquals(Arrays.asList(new Double(1.5), new Double(0.5), new Double(1), new Double(33.33),
                    new Double(66.67)), test.descMeasures.get("pool"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** An archive row that the status and bytes columns lack is still counted. */
    @Test
    public void uebArchiveRowWithoutStatusAndBytesIsCounted() {
        // Two rows share the name daily but only row 1 has columns 4 and 10; the count must still
        // be 2 and the detail list for daily must keep both rows.
        agent.put(UEB + "3.40.1.0", new Integer32(2));
        agent.put(UEB + "3.40.2.1.3.1", new OctetString("daily"));
        agent.put(UEB + "3.40.2.1.3.2", new OctetString("daily"));
        agent.put(UEB + "3.40.2.1.4.1", new OctetString("1"));
        agent.put(UEB + "3.40.2.1.6.1", new OctetString("10:00"));
        agent.put(UEB + "3.40.2.1.6.2", new OctetString("11:00"));
        agent.put(UEB + "3.40.2.1.10.1", new OctetString("100"));
        UEBTotalArchivTest test = new UEBTotalArchivTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2)), test.descMeasures.get("daily"));
        assertEquals(2, ((ArrayList) test.ddHash.get("daily")).size());
    }

    /** upsBatteryCurrent is in 0.1 A: 250 is 25.0 A. */
    @Test
    public void upsBatteryCurrentIsScaledOnce() {
        String battery = "1.3.6.1.2.1.33.1.2.";
        agent.put(battery + "2.0", new Integer32(0));
        agent.put(battery + "3.0", new Integer32(40));
        agent.put(battery + "4.0", new Integer32(90));
        agent.put(battery + "5.0", new Integer32(275));
        // Column 6 holds 250 in tenths of an ampere, so the expected 25.0 comes from one
        // multiplication by 0.1; 275 in column 5 becomes 27.5 the same way.
        agent.put(battery + "6.0", new Integer32(250));
        agent.put(battery + "7.0", new Integer32(31));
        UpsBattDetailsTest test = new UpsBattDetailsTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(0), new Double(40), new Double(90), new Double(0.1 * 275),
                new Double(0.1 * 250), new Double(31)), test.measures);
    }

    /** Each device class of eg_stratus.ini gets its row of 15 state flags. */
    @Test
    public void stratusDeviceClassesAreReported() throws Exception {
        File log = File.createTempFile("stratus", ".log");
        log.deleteOnExit();
        StratusHwTrapTest test = new StratusHwTrapTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-sourceaddress", "any", "-oidvalue", "any", "-showoid", "true", "-trapoids", "all"});
        // Set after construction so the test reads the empty temporary file, leaving all 15 flags
        // of cpu at 0.
        test.logFilePath = log.getPath();
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Collections.nCopies(15, new Double(0)), test.descMeasures.get("cpu"));
    }
}
