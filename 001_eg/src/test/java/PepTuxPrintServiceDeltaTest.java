import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PeopleSoft and Tuxedo "printservice" tests (PepAppServiceTest, PepPrsServiceTest,
 * TuxedoServiceTest) polled twice, through peoplesoft.sh, PeopleProcessScheduler.sh and tux.sh
 * scripts in an install folder made by the test; each script prints the listing the case gives.
 */
public class PepTuxPrintServiceDeltaTest {

    private static File dir;

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("peptuxsvc");
        dir = new File(System.getProperty("egurkhaInstallDir"));
        new File(dir, "bin").mkdirs();
        for (String name : new String[] {"peoplesoft.sh", "PeopleProcessScheduler.sh", "tux.sh"}) {
            File f = new File(dir, "bin/" + name);
            Files.write(f.toPath(), ("#!/bin/sh\nexec /bin/cat " + new File(dir, "listing") + "\n").getBytes(StandardCharsets.US_ASCII));
            f.setExecutable(true);
        }
    }

    @Before
    public void install() {
        com.eg.EgInstallInfo.setInstallDir(dir.getPath());
    }

    /** Prints the header, the dashed line and the given rows, then polls the test. */
    private static Hashtable poll(GenericTest test, String... rows) throws Exception {
        StringBuilder b = new StringBuilder("header\n---------- ----\n");
        for (String r : rows)
            b.append(r).append('\n');
        Files.write(new File(dir, "listing").toPath(), b.toString().getBytes(StandardCharsets.US_ASCII));
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return test.descMeasures;
    }

    private static double at(Hashtable found, String key, int i) {
        ArrayList values = (ArrayList) found.get(key);
        assertNotNull("no row " + key + " in " + found, values);
        return ((Double) values.get(i)).doubleValue();
    }

    private static String[] args() {
        return "-host 127.0.0.1 -port NULL".split(" ");
    }

    // Two servers whose cumulative job counts go up by 30 and 60 between two polls.
    @Test
    public void appServiceJobsOfEveryServerAreCountedSinceThePreviousPoll() throws Exception {
        PepAppServiceTest test = new PepAppServiceTest(args());
        poll(test, "1 111 RUN PSAPPSRV q1 1 100 AVAIL", "1 112 RUN PSQCKSRV q1 1 200 AVAIL");
        Hashtable found = poll(test, "1 111 RUN PSAPPSRV q1 1 130 AVAIL", "1 112 RUN PSQCKSRV q1 1 260 AVAIL");
        assertEquals(30, at(found, "PSAPPSRV:RUN:1", 1), 0);
        assertEquals(60, at(found, "PSQCKSRV:RUN:1", 1), 0);
    }

    // Two process scheduler entries whose counts go up by 30 and 60 between two polls.
    @Test
    public void processSchedulerCountsOfEveryEntryAreCountedSinceThePreviousPoll() throws Exception {
        PepPrsServiceTest test = new PepPrsServiceTest(args());
        poll(test, "RUN d1 heapA dom1 s1 1 100 AVAIL", "RUN d1 heapB dom1 s1 2 200 AVAIL");
        Hashtable found = poll(test, "RUN d1 heapA dom1 s1 1 130 AVAIL", "RUN d1 heapB dom1 s1 2 260 AVAIL");
        assertEquals(30, at(found, "dom1:heapA:RUN", 1), 0);
        assertEquals(60, at(found, "dom1:heapB:RUN", 1), 0);
    }

    // Two Tuxedo services whose counters go up by 3 and 6 between two polls.
    @Test
    public void tuxedoServicesAreEachComparedWithThePreviousPoll() throws Exception {
        TuxedoServiceTest test = new TuxedoServiceTest(args());
        poll(test, "svcA grp1 rtnA 11 5 0 12 AVAIL", "svcB grp1 rtnB 12 5 0 20 AVAIL");
        Hashtable found = poll(test, "svcA grp1 rtnA 11 5 0 15 AVAIL", "svcB grp1 rtnB 12 5 0 26 AVAIL");
        assertEquals(3, at(found, "11:rtnA:svcA", 1), 0);
        assertEquals(6, at(found, "12:rtnB:svcB", 1), 0);
    }
}
