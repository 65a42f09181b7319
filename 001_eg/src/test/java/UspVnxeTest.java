/*
 * Runs two groups of storage tests: the Usp status tests poll SnmpTestAgent after each case stores
 * its rows, and the VNXe tests run a shell script named uemcli that uemcli() writes into a fresh
 * temporary folder passed as -unisphere_cli_path. Each case sets a new descMeasures table, calls
 * computeMeasures and compares the list stored for one descriptor with values worked out by hand.
 * Where a case polls twice it reuses the same test object, so values kept from the first poll,
 * such as the SP uptime, affect the second.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Hitachi USP status tests (Usp*) against SnmpTestAgent, and the VNXe tests (VNXe*) running a
 * uemcli script of the test that prints set outputs, as the real client does, in UTF-16.
 */
public class UspVnxeTest extends SnmpAgentCase {

    /**
     * Prefix of the Usp tables; cases append table, column and unit index.
     */
    private static final String USP = "1.3.6.1.4.1.116.5.11.4.1.1.";

    @BeforeClass
    public static void installFolder() throws Exception {
        emptyInstallFolder("usp-vnxe-eg");
    }

    // ---- Usp* SNMP status tests ----

    @Test
    public void rowWithoutStatusLeavesTheOtherRowsReported() {
        // units 1 and 2 normal (1) in every status column, unit 3 without any status row
        for (int idx = 1; idx <= 3; idx++) {
            // Column 6.1.1 holds the unit index and 5.1.2 the name DKC-n, the descriptor, for
            // units 1 to 3.
            agent.put(USP + "6.1.1." + idx, new Integer32(idx));
            agent.put(USP + "5.1.2." + idx, new OctetString("DKC-" + idx));
        }
        // Status columns 2 to 8 of table 6.1 and column 7.1.5 get 1 only for units 1 and 2, so
        // unit 3 has a name but no status.
        for (int idx = 1; idx <= 2; idx++) {
            for (int col = 2; col <= 8; col++)
                agent.put(USP + "6.1." + col + "." + idx, new Integer32(1));
            agent.put(USP + "7.1.5." + idx, new Integer32(1));
        }
        String[] a = args();
        EgSnmpGenericTest[] tests = {new UspCntrlStatusTest(a), new UspDriveStatusTest(a), new UspFanStatusTest(a),
                new UspPSStatusTest(a), new UspBattStatusTest(a), new UspCacheStatusTest(a), new UspProcStatusTest(a),
                new UspSMStatusTest(a)};
        for (EgSnmpGenericTest test : tests) {
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            // Units 1 and 2 must each report [1.0] although unit 3 lacks its status; unit 3 itself
            // is not checked.
            assertEquals(test.getClass().getName(), Arrays.asList(new Double(1)), test.descMeasures.get("DKC-1"));
            assertEquals(test.getClass().getName(), Arrays.asList(new Double(1)), test.descMeasures.get("DKC-2"));
        }
    }

    // ---- VNXe* tests ----

    private static final String TIME = "1:    Time = 2024-01-01 10:00:00\n";

    /**
     * Writes into dir a uemcli that, for the first pattern found in its arguments, prints the
     * output given after it; an output starting with "!" goes to the error stream instead.
     */
    private static void uemcli(File dir, String... patternAndOutput) throws Exception {
        // The case matches against all arguments joined by $*; each pattern is wrapped in *'...'*
        // to match anywhere, and the shell takes the first matching branch, so earlier pairs win.
        StringBuilder sh = new StringBuilder("#!/bin/sh\ncase \"$*\" in\n");
        for (int i = 0; i < patternAndOutput.length; i += 2) {
            String output = patternAndOutput[i + 1];
            boolean toErr = output.startsWith("!");
            File f = new File(dir, i + ".out");
            // The leading ! is cut off before writing; UTF_16 writes a big-endian byte-order mark,
            // the encoding the VNXe tests must decode.
            Files.write(f.toPath(), (toErr ? output.substring(1) : output).getBytes(StandardCharsets.UTF_16));
            sh.append("*'").append(patternAndOutput[i]).append("'*) cat '").append(f).append(toErr ? "' >&2" : "'")
                    .append(";;\n");
        }
        // Arguments matching no pattern give no output and exit status 0.
        sh.append("esac\n");
        File script = new File(dir, "uemcli");
        Files.write(script.toPath(), sh.toString().getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
    }

    /**
     * A fresh folder per call keeps outputs and the rptName, which is the folder name, apart
     * between cases.
     */
    private static File cliFolder() throws Exception {
        return Files.createTempDirectory("uemcli").toFile();
    }

    private String[] vnxeArgs(File cli) {
        return args("-rptName", cli.getName(), "-username", "admin", "-password", "pw", "-unisphere_cli_path",
                cli.getPath(), "-vnxe_Version", "1600", "-timeout", "20", "-egMeasPeriod", "300");
    }

    private static String summary(String avg, String max) {
        return "Summary\nAverage\n" + avg + "\nMaximum\n" + max + "\n";
    }

    /**
     * Records start at their ID lines and the following keys, including Management type, join that
     * record, giving descriptors Manual/Host_1 and Manual/Host_2; Degraded/Warning (10) is
     * expected as 3.
     */
    @Test
    public void onlyTheIdKeyStartsANewRecord() throws Exception {
        File cli = cliFolder();
        uemcli(cli, "/remote/host show", "1:    ID              = Host_1\n      Name            = esx1\n"
                + "      Management type = Manual\n      Health state    = OK (5)\n"
                + "      Health details  = The component is operating normally.\n\n"
                + "2:    ID              = Host_2\n      Name            = esx2\n"
                + "      Management type = Manual\n      Health state    = Degraded/Warning (10)\n"
                + "      Health details  = The host has an invalid address.\n");
        VNXeHostTest host = new VNXeHostTest(vnxeArgs(cli));
        host.descMeasures = new Hashtable();
        host.computeMeasures(new Hashtable());
        assertEquals(new TreeSet(Arrays.asList("Manual/Host_1", "Manual/Host_2")), new TreeSet(host.descMeasures.keySet()));
        assertEquals(Arrays.asList(new Double(3)), host.descMeasures.get("Manual/Host_2"));
    }

    @Test
    public void singleSpNamedInCapitalsIsReportedAndItsRebootDetected() throws Exception {
        File cli = cliFolder();
        // The ID is spa in lower case, yet the row is expected under SPA; 8589934592 bytes is 8
        // GB, the second expected value.
        String sp = "1:    ID          = spa\n      Health state = OK (5)\n      Memory size = 8589934592 (8G)\n";
        // Average 10 and maximum 20 appear as 20.0 then 10.0; uptime 600 s appears as 10.0 minutes
        // and temperature 40 as 40.0.
        uemcli(cli, "/env/sp show", sp, "/sys/time", TIME, "cpu.summary.utilization", summary("SPA | 10", "SPA | 20"),
                "cpu.uptime", "2024-01-01 10:00:00 | SPA | 600\n", "storageProcessorTemperature",
                "2024-01-01 10:00:00 | SPA | 40\n");
        VNXeSPTest test = new VNXeSPTest(vnxeArgs(cli));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(0.0, 8.0, 20.0, 10.0, 10.0, 0.0, 40.0), test.descMeasures.get("SPA"));

        // the SP restarted: its uptime is now below the stored one
        uemcli(cli, "/env/sp show", sp, "/sys/time", TIME, "cpu.summary.utilization", summary("SPA | 10", "SPA | 20"),
                "cpu.uptime", "2024-01-01 10:05:00 | SPA | 300\n", "storageProcessorTemperature",
                "2024-01-01 10:05:00 | SPA | 40\n");
        // Only the results table is renewed; the object keeps the uptime stored by the first poll.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Uptime 300 s is below the stored 600 s, so it reads 5.0 minutes and the reboot value
        // turns from 0.0 to 1.0.
        assertEquals(Arrays.asList(0.0, 8.0, 20.0, 10.0, 5.0, 1.0, 40.0), test.descMeasures.get("SPA"));
    }

    @Test
    public void aStatisticsCommandWithOnlyErrorsCostsOnlyItsOwnValues() throws Exception {
        File cli = cliFolder();
        uemcli(cli, "/env/sp show", "1:    ID = spa\n", "/sys/time", TIME,
                "summary.cleanPages", "spa | 100\n", "summary.dirtyPages", "spa | 200\n",
                "summary.flushedBlocksRate", "spa | 3\n", "summary.flushesRate", "spa | 4\n",
                "summary.freePages", "spa | 500\n", "summary.maxPages", "spa | 1000\n",
                "readHitsRate", "!Operation failed.\n", "readMissesRate", summary("spa | 11", "spa | 21"),
                "writeHitsRate", summary("spa | 12", "spa | 22"), "writeMissesRate", summary("spa | 13", "spa | 23"),
                "summary.dirtyBytes", summary("spa | 14", "spa | 24"));
        VNXeCacheTest cache = new VNXeCacheTest(vnxeArgs(cli));
        cache.descMeasures = new Hashtable();
        cache.computeMeasures(new Hashtable());
        // The failing readHitsRate gives -5.0 in both its slots, maximum and average, while 21 to
        // 24 maxima and 11 to 14 averages stay; 500 free and 200 dirty of 1000 pages give 50.0 and
        // 20.0 percent.
        assertEquals(Arrays.asList(100.0, 200.0, 3.0, 4.0, 500.0, -5.0, 21.0, 22.0, 23.0, 24.0, -5.0, 11.0, 12.0, 13.0,
                14.0, 50.0, 20.0), cache.descMeasures.get("SPA"));

        cli = cliFolder();
        uemcli(cli, "/net/iscsi/node show", "1:    ID           = eth2\n      SP           = spa\n"
                + "      Health state = OK (5)\n", "/sys/time", TIME,
                "iscsi.fePort.*.readsRate", "!Operation failed.\n",
                "iscsi.fePort.*.writesRate", summary("spa | eth2 | 12", "spa | eth2 | 22"),
                "iscsi.fePort.*.readBytesRate", summary("spa | eth2 | 2048", "spa | eth2 | 4096"),
                "iscsi.fePort.*.writeBytesRate", summary("spa | eth2 | 1024", "spa | eth2 | 3072"));
        VNXeiSCSITest iscsi = new VNXeiSCSITest(vnxeArgs(cli));
        iscsi.descMeasures = new Hashtable();
        iscsi.computeMeasures(new Hashtable());
        // Failed reads give -5.0 twice, writes give 22 and 12, and byte rates divided by 1024 give
        // 4 and 2 for reads, 3 and 1 for writes.
        assertEquals(Arrays.asList(0.0, -5.0, -5.0, 22.0, 12.0, 4.0, 2.0, 3.0, 1.0), iscsi.descMeasures.get("SPA/eth2"));
    }

    /**
     * 1610612736 bytes is 1.5 GB, 536870912 is 0.5 and 1073741824 is 1, so 0.5 of 1.5 gives 33.33
     * used and 66.67 free percent.
     */
    private static final String POOL = "1:    ID                   = pool_1\n      Name                 = Pool1\n"
            + "      Total space          = 1610612736 (1.5G)\n      Current allocation   = 536870912 (512M)\n"
            + "      Remaining space      = 1073741824 (1G)\n      Subscription         = 536870912 (512M)\n"
            + "      Subscription percent = 33%\n      Health state         = OK (5)\n";

    @Test
    public void poolWithUnknownDriveCountIsStillReported() throws Exception {
        File cli = cliFolder();
        // Number of drives is blank, so its value is expected as -5.0 while the eight before it
        // stay as parsed.
        uemcli(cli, "/stor/config/pool show", POOL + "      Number of drives     = \n");
        VNXeStrPoolsTest test = new VNXeStrPoolsTest(vnxeArgs(cli));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(0.0, 1.5, 0.5, 1.0, 33.33, 66.67, 0.5, 33.0, -5.0), test.descMeasures.get("Pool1"));
    }

    @Test
    public void poolSizesKeepTheirDecimalsOnACommaLocale() throws Exception {
        File cli = cliFolder();
        uemcli(cli, "/stor/config/pool show", POOL + "      Number of drives     = 5\n");
        Locale before = Locale.getDefault();
        // Under a comma locale 1.5, 33.33 and 66.67 must still come through, and 5 drives give
        // 5.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            VNXeStrPoolsTest test = new VNXeStrPoolsTest(vnxeArgs(cli));
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertEquals(Arrays.asList(0.0, 1.5, 0.5, 1.0, 33.33, 66.67, 0.5, 33.0, 5.0), test.descMeasures.get("Pool1"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
