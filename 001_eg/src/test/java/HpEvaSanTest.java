/*
 * Checks that constructing an array status test writes an executable script under lib, and that a
 * shelf port test turns a cached shelf listing into one measure row per port.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** HP EVA tests: the evaperf scripts they write on Linux and the SSSU disk shelf listing they read. */
public class HpEvaSanTest {

    private static String lib;

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("hpeva-eg").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
        lib = EgInstallInfo.getInstallDir() + "/lib";
        new File(lib).mkdirs();
    }

    @Test
    public void theEvaperfScriptIsMadeExecutable() {
        new HpEvaArrStsTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-rptName", "eva1",
                "-ArrayName", "EVA1"});
        // The script name is the -rptName value followed by AS.
        assertTrue(new File(lib, "eva1AS.sh").canExecute());
    }

    @Test
    public void eachPortOfAShelfGetsItsOwnState() {
        HpEvaEncFCPortTest test = new HpEvaEncFCPortTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-rptName", "eva2", "-ArrayName", "EVA2", "-egMeasPeriod", "300"});
        test.descMeasures = new Hashtable();
        // the listing of the last SSSU run, taken by the helper a moment ago
        Hashtable data = new Hashtable();
        // The shelf's own operationalstate comes before the port marker; each name line starts a
        // port's block, and the state and fail prediction after it belong to that port.
        data.put("DSHELF", new ArrayList(Arrays.asList(
                "objectname ........: \\Hardware\\Rack 1\\Disk Enclosure 3",
                "operationalstate ..: good",
                "port",
                "name ..............: Port A",
                "operationalstate ..: failed",
                "failprediction ....: no",
                "name ..............: Port B",
                "operationalstate ..: good",
                "failprediction ....: yes")));
        // Both cached maps are keyed by the -rptName value, eva2 here.
        EgHpEvaSanHelper.final_measures.put("eva2", data);
        EgHpEvaSanHelper.ht_lastTime.put("eva2", new Long(System.currentTimeMillis()));
        // Rows are keyed by the last segment of the shelf's object name, an underscore and the
        // port name; Port A's failed and no give 0 and 0, Port B's good and yes give 1 and 1.
        test.computeMeasures(new Hashtable());
        // operational state, fail prediction, output link, input link, state
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(-5), new Double(-5), new Double(-5)),
                test.descMeasures.get("Disk Enclosure 3_Port A"));
        assertEquals(Arrays.asList(new Double(1), new Double(1), new Double(-5), new Double(-5), new Double(-5)),
                test.descMeasures.get("Disk Enclosure 3_Port B"));
    }
}
