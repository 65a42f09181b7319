import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hitachi AMS tests turning the tables of the export (rows keyed per controller) into measures. */
public class HitachiAmsTablesTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("hitachi-ams-eg").toFile();
        // A lib folder is made along with the logs and config folders.
        new File(inst, "lib").mkdirs();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    private static String[] args() {
        return new String[] {"-host", "127.0.0.1", "-port", "NULL", "-rptName", "ams1"};
    }

    /**
     * A table of one row, keyed the way the export keys rows per controller, with the values as
     * strings.
     */
    private static Hashtable table(String key, String... values) {
        Hashtable t = new Hashtable();
        t.put(key, new ArrayList(Arrays.asList(values)));
        return t;
    }

    @Test
    public void eachMeasureIsReadFromItsOwnColumn() {
        // backend: seven rates, then the five command counts (online verify rate 7, its count 12)
        HitachiBackendTest backend = new HitachiBackendTest(args());
        backend.descMeasures = new Hashtable();
        // Each value equals its 1-based column, so the value read shows which column was used: 7
        // is the seventh.
        backend.displayBackendInfo(table("CTL0_Path0_Loop0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"));
        assertEquals(new Double(7), ((ArrayList) backend.descMeasures.get("CTL0_Path0_Loop0")).get(6));
        // raid group row: CTL, RG, eight rates, then read and write command counts 31 and 32
        HitachiRaidTest raid = new HitachiRaidTest(args());
        raid.descMeasures = new Hashtable();
        // The counts 31 and 32 sit at columns 11 and 12 and must come out as measures 6 and 7.
        raid.displayRGInfo(table("CTL0_RG1", "0", "1", "11", "12", "13", "14", "15", "16", "17", "18", "31", "32", "0", "0", "0", "0"));
        ArrayList rg = (ArrayList) raid.descMeasures.get("CTL0_RG1");
        assertEquals(Arrays.asList(new Double(31), new Double(32)), rg.subList(6, 8));
        // drive row: CTL, unit, HDU, operating rate 40, tag count 3, unload time 9
        HitachiDriveOpTest drive = new HitachiDriveOpTest(args());
        drive.descMeasures = new Hashtable();
        // Only the tag count and unload time are reported. The operating rate 40 is not in the
        // row.
        drive.displayDriveOperateInfo(table("CTL0_Unit0_HDU1", "0", "0", "1", "40", "3", "9"));
        assertEquals(Arrays.asList(new Double(3), new Double(9)), drive.descMeasures.get("CTL0_Unit0_HDU1"));
    }

    @Test
    public void aShortEntryLeavesTheOtherLunsReported() {
        HitachiLunTest lun = new HitachiLunTest(args());
        lun.descMeasures = new Hashtable();
        Hashtable info = new Hashtable();
        // Eight complete entries of 60 values each.
        for (int i = 0; i < 8; i++) {
            ArrayList full = new ArrayList();
            for (int j = 0; j < 60; j++)
                full.add("1");
            info.put("CTL0_LU" + i, full);
        }
        // one LU whose sections after the I/O rate row are missing
        info.put("CTL0_LU8", new ArrayList(Arrays.asList("0", "8", "1")));
        lun.displayLUInfo(info);
        assertEquals(8, lun.descMeasures.size());
    }
}
