/*
 * Drives 7-mode NetApp tests, and a few cluster tests, over the ONTAPI client against a local
 * NetAppFiler server that answers from an XML state each case writes. serve replaces the running
 * filer with one loaded from new state, handing the previous port back to start, so a test object
 * built earlier reaches the new state; args puts that port into the shared command line as
 * -API_Port. Each case serves a state, builds a test, runs computeMeasures once or twice, and
 * checks measures, descMeasures or a detail table. Where delta counters or baselines are checked,
 * the second run sees a changed state served between the runs.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

import netapp.manage.NaElement;
import netapp.manage.NaServer;
import standin.NetAppFiler;

/**
 * 7-mode NetApp tests (NAUSD*) through the ONTAPI client (netapp.manage) against the filer stand-in
 * (standin.NetAppFiler) on 127.0.0.1, serving the filer state each case writes.
 */
public class NAUSDOntapiTest {

    /**
     * The filer serving now, or null before the first serve call.
     */
    private NetAppFiler filer;
    /**
     * Starts at 0 and then holds what start returned. It is passed to every later start and copied
     * into args, so args must be called after serve for the port to be known.
     */
    private int port;

    /**
     * Stops whatever filer the case left running. Cases that never call serve leave it null, so
     * nothing is stopped.
     */
    @After
    public void stopFiler() {
        if (filer != null) {
            filer.stop();
        }
    }

    /** Serves this filer state (the children of the data file's root) from now on, on the same port. */
    private void serve(String state) throws Exception {
        // The root element carries the same user and password that args sends, so the
        // LOGIN_PASSWORD login matches.
        String xml = "<filer user=\"root\" password=\"netapp1!\">" + state + "</filer>";
        NetAppFiler next = new NetAppFiler(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The old filer is stopped before the new one starts on the same port value.
        if (filer != null) {
            filer.stop();
        }
        port = next.start(port);
        filer = next;
    }

    /**
     * Builds the flags every test shares and appends the case's own flag pairs after them, keeping
     * their order.
     */
    private String[] args(String... more) {
        String[] common = {"-host", "127.0.0.1", "-port", "NULL", "-Authentication_Mechanism", "LOGIN_PASSWORD",
                "-user", "root", "-password", "netapp1!", "-Use_SSL", "false", "-API_Port", "" + port,
                "-vFilerName", "none", "-timeout(secs)", "10"};
        String[] all = new String[common.length + more.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        return all;
    }

    /**
     * One plex entry; only the name and the online flag vary, and it is never resyncing.
     */
    private static String plex(String name, boolean online) {
        return "<plex-info><name>" + name + "</name><is-online>" + online + "</is-online><is-resyncing>false</is-resyncing></plex-info>";
    }

    /**
     * An aggregate with fixed sizes and file counts. Only the name, the raid-status text and the
     * plex list vary between cases.
     */
    private static String aggr(String name, String raidStatus, String plexes) {
        return "<aggr-info><name>" + name + "</name><state>online</state><is-inconsistent>false</is-inconsistent>"
                + "<mirror-status>mirrored</mirror-status><raid-status>" + raidStatus + "</raid-status>"
                + "<checksum-status>active</checksum-status><size-total>1048576</size-total><size-used>524288</size-used>"
                + "<size-percentage-used>50</size-percentage-used><files-total>100</files-total><files-used>10</files-used>"
                + "<plexes>" + plexes + "</plexes></aggr-info>";
    }

    /**
     * aggr0 has raid status "true", one offline plex and one online plex; aggr1 has "raid_dp,
     * normal" and a single online plex. Two cases read this shared state.
     */
    private static final String AGGRS = "<api name=\"aggr-list-info\"><aggregates>"
            + aggr("aggr0", "true", plex("/aggr0/plex0", false) + plex("/aggr0/plex1", true))
            + aggr("aggr1", "raid_dp, normal", plex("/aggr1/plex0", true)) + "</aggregates></api>";

    /**
     * vol0 has both counters, but vol1 lacks write_ops. The missing counter is expected to come
     * back as -5, not to drop vol1 or shift its values.
     */
    @Test
    public void counterMissingFromAnInstanceIsNA() throws Exception {
        serve("<iter name=\"perf-object-get-instances\" list=\"instances\" where-objectname=\"volume\">"
                + "<instance-data><name>vol0</name><counters><counter-data><name>read_ops</name><value>10</value></counter-data>"
                + "<counter-data><name>write_ops</name><value>20</value></counter-data></counters></instance-data>"
                + "<instance-data><name>vol1</name><counters><counter-data><name>read_ops</name><value>30</value></counter-data>"
                + "</counters></instance-data></iter>");
        // getPerfInstance is called directly on a connection from getConnection, asking for two
        // counters of the volume object with no instance filter.
        NAUSDAggrTest test = new NAUSDAggrTest(args());
        NaServer server = test.getConnection();
        Hashtable perf = test.getPerfInstance(server, new String[] {"read_ops", "write_ops"}, "volume", null);
        ArrayList vol1 = (ArrayList) perf.get("vol1");
        // [timestamp, read_ops, write_ops]
        assertEquals(Arrays.asList(new Double(30), new Double(-5)), vol1.subList(1, 3));
    }

    /**
     * raid_DD is keyed by aggregate name. Only aggr0, whose raid status is "true", is kept; aggr1
     * with "raid_dp, normal" is not.
     */
    @Test
    public void raidDetailHoldsOnlyTheAggregateWithThatRaidStatus() throws Exception {
        serve(AGGRS);
        NAUSDAggrTest test = new NAUSDAggrTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(Collections.singleton("aggr0"), test.raid_DD.keySet());
    }

    /**
     * plex_DD maps an aggregate to the names of its offline plexes. aggr0's online plex1 is left
     * out, and aggr1, which has no offline plex, gets no entry.
     */
    @Test
    public void plexDetailListsOnlyTheOfflinePlex() throws Exception {
        serve(AGGRS);
        NAUSDAggrTest test = new NAUSDAggrTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList("/aggr0/plex0"), test.plex_DD.get("aggr0"));
    }

    /**
     * One test object runs twice: first with the plex offline, then, after serve swaps the state,
     * with the plex online. plex_DD must end up empty, so an entry from the first run does not
     * survive.
     */
    @Test
    public void plexBackOnlineLeavesThePlexDetail() throws Exception {
        serve("<api name=\"aggr-list-info\"><aggregates>" + aggr("aggr0", "raid_dp, normal", plex("/aggr0/plex0", false))
                + "</aggregates></api>");
        NAUSDAggrTest test = new NAUSDAggrTest(args());
        test.computeMeasures(new Hashtable());
        serve("<api name=\"aggr-list-info\"><aggregates>" + aggr("aggr0", "raid_dp, normal", plex("/aggr0/plex0", true))
                + "</aggregates></api>");
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.plex_DD.size());
    }

    /**
     * Turns each ASCII byte into two lower-case hex digits, for example "A" becomes "41". The
     * file-read-file reply carries its data in this form.
     */
    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Runs the console log test twice: the log is 1000 bytes at the first run and has grown by newLines at the second. */
    private NAUSDConsoleLogTest consoleLogRuns(String searchPattern, String newLines) throws Exception {
        serve("<api name=\"file-get-file-info\"><file-info><file-size>1000</file-size></file-info></api>");
        NAUSDConsoleLogTest test = new NAUSDConsoleLogTest(args("-Syslog_full_path", "/etc/messages", "-searchPattern", searchPattern));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        serve("<api name=\"file-get-file-info\"><file-info><file-size>" + (1000 + newLines.length()) + "</file-size></file-info></api>"
                + "<api name=\"file-read-file\"><length>" + newLines.length() + "</length><data>" + hex(newLines) + "</data></api>");
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return test;
    }

    /**
     * Pattern "disk=failed" names a measure "disk" that matches lines containing "failed". Both
     * new lines match, so the first line of the new data must be counted too, giving 2.
     */
    @Test
    public void firstNewLogLineIsCounted() throws Exception {
        NAUSDConsoleLogTest test = consoleLogRuns("disk=failed",
                "Mon Jan  6 10:00:00 GMT [filer: raid.disk.failed]: disk 0a.16 failed\n"
                + "Mon Jan  6 10:00:05 GMT [filer: raid.disk.failed]: disk 0a.17 failed\n");
        assertEquals(Arrays.asList(new Double(2)), test.descMeasures.get("disk"));
    }

    /**
     * The second pattern follows ", ", and its name "fan" must still be found. It counts the one
     * new line containing "stopped".
     */
    @Test
    public void patternAfterCommaAndSpaceIsCounted() throws Exception {
        NAUSDConsoleLogTest test = consoleLogRuns("disk=failed, fan=stopped",
                "Mon Jan  6 10:00:00 GMT [filer: monitor.fan]: fan 2 stopped\n");
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("fan"));
    }

    /**
     * Two adapters, 0a and 0b, report the same stats and both are online. After a first run and a
     * second run on the same object, both must have a descMeasures entry, so the first run must
     * have recorded a baseline for each adapter, not just one.
     */
    @Test
    public void everyAdapterSeenFirstGetsItsBaseline() throws Exception {
        String stats = "";
        String list = "";
        for (String a : new String[] {"0a", "0b"}) {
            // Stats entry for one adapter; every adapter gets the same counter values.
            stats += "<fcp-adapter-stats-info><adapter>" + a + "</adapter><lip-resets>1</lip-resets><crc-errors>0</crc-errors>"
                    + "<discarded-frames>0</discarded-frames><initiators-connected>2</initiators-connected><link-breaks>0</link-breaks>"
                    + "<spurious-interrupts>0</spurious-interrupts><protocol-errors>0</protocol-errors>"
                    + "<scsi-requests-dropped>0</scsi-requests-dropped><total-logins>5</total-logins><total-logouts>3</total-logouts>"
                    + "<queue-depth>256</queue-depth><is-spf-optical-transceiver-valid>true</is-spf-optical-transceiver-valid>"
                    + "</fcp-adapter-stats-info>";
            // Config entry that lists the adapter as online and not standby.
            list += "<fcp-config-adapter-info><adapter>" + a + "</adapter><state>online</state><standby>false</standby></fcp-config-adapter-info>";
        }
        serve("<api name=\"fcp-adapter-stats-list-info\"><fcp-adapter-stats>" + stats + "</fcp-adapter-stats></api>"
                + "<api name=\"fcp-adapter-list-info\"><fcp-config-adapters>" + list + "</fcp-config-adapters></api>");
        NAUSDFCAdapterTest test = new NAUSDFCAdapterTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(2, test.descMeasures.size());
    }

    @Test
    public void aluaDetailListsTheMismatchLines() throws Exception {
        // Two initiators have ALUA mismatches. The single-image check is served with an empty
        // reply, so only the mismatch list has content.
        serve("<api name=\"lun-config-check-info\"><alua-setting-mismatch-initiators>"
                + "<alua-mismatch-info><initiator-name>iqn.a</initiator-name><initiator-group-name>ig1</initiator-group-name><alua-is-enabled>false</alua-is-enabled></alua-mismatch-info>"
                + "<alua-mismatch-info><initiator-name>iqn.b</initiator-name><initiator-group-name>ig2</initiator-group-name><alua-is-enabled>false</alua-is-enabled></alua-mismatch-info>"
                + "</alua-setting-mismatch-initiators></api><api name=\"lun-config-check-single-image-info\"></api>");
        NAUSDInitiatorTest test = new NAUSDInitiatorTest(args());
        test.computeMeasures(new Hashtable());
        // The detail method reads the mismatches kept on the test object from computeMeasures, so
        // it must run after that call.
        NAUSDInitiatorTest_DD dd = new NAUSDInitiatorTest_DD("NAUSDInitiatorTest");
        // "++" as descriptor keeps the lines instead of uploading them
        dd.Alua_Setting_dd("p", "q", "c", "m", "o", "ch", "++", "l", "mm", "f", test);
        assertEquals(2, dd.output.size());
    }

    @Test
    public void failedConfigQueryClosesTheConnection() throws Exception {
        // An empty state serves no API, so each call the test makes fails.
        serve("");
        final int[] closed = {0};
        // closeConnection is overridden to count calls. The case expects exactly one close after
        // the failed query, neither none nor two.
        NAUSDIGroupTest test = new NAUSDIGroupTest(args()) {
            protected void closeConnection(NaServer s) {
                closed[0]++;
            }
        };
        test.computeMeasures(new Hashtable());
        assertEquals(1, closed[0]);
    }

    @Test
    public void mediaScrubWithNoEntriesIsUnavailable() throws Exception {
        // Both the disk list and the media scrub list are empty. The three disk counts are
        // expected as 0 and the scrub percent as -5.
        serve("<api name=\"disk-list-info\"><disk-details></disk-details></api>"
                + "<api name=\"aggr-mediascrub-list-info\"><mediascrub-details></mediascrub-details></api>");
        NAUSDUnGrpDiskTest test = new NAUSDUnGrpDiskTest(args("-rptName", "filer1"));
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        // zeroing, offline, broken disks and media scrub percent complete
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(0), new Double(-5)), test.measures);
    }

    @Test
    public void missingBooleanChildIsFalse() throws Exception {
        // No filer is served, because getChildBooleanMeas reads only the element it is given.
        NetCluAggrSpceTest test = new NetCluAggrSpceTest(args("-rptName", "cluster1", "-exclude_aggregates", "none",
                "-records_per_call", "2"));
        // An element without an "is-home" child is expected to read as 0.
        assertEquals(new Double(0), test.getChildBooleanMeas(new NaElement("aggr-attributes"), "is-home"));
    }

    /**
     * Takes name and value in alternating order. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when it reads nameValues[i + 1] for the last name.
     */
    private static String counters(String... nameValues) {
        String xml = "<counters>";
        for (int i = 0; i < nameValues.length; i += 2) {
            xml += "<counter-data><name>" + nameValues[i] + "</name><value>" + nameValues[i + 1] + "</value></counter-data>";
        }
        return xml + "</counters>";
    }

    @Test
    public void volumeOverTwoGibibytesKeepsItsSize() throws Exception {
        // The sizes exceed the int range. 4294967296 bytes / 1048576 is 4096 MB, 3221225472 is
        // 3072 MB, and 805306368 of 3221225472 is 25 percent of the reserve used.
        serve("<iter name=\"volume-list-info\" list=\"volumes\"><volume-info><name>vol0</name><state>online</state>"
                + "<percentage-used>10</percentage-used><size-total>4294967296</size-total><reserve>3221225472</reserve>"
                + "<reserve-used-actual>805306368</reserve-used-actual><files-total>100</files-total><files-used>10</files-used>"
                + "</volume-info></iter>");
        NAUSDVolTest test = new NAUSDVolTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // total size and reserve (MB), percent of reserve used
        assertEquals(Arrays.asList(new Double(4096), new Double(3072), new Double(25)),
                ((ArrayList) test.descMeasures.get("vol0")).subList(4, 7));
    }

    /**
     * Counters scale with n, so the change from lunPerf(1) to lunPerf(2) is 10 read ops, 4096 read
     * bytes, 2048 write bytes and 30 other ops. gone-SN2 has only read_ops and no lun-list-info
     * entry, so it is not listed.
     */
    private static String lunPerf(int n) {
        return "<iter name=\"perf-object-get-instances\" list=\"instances\" where-objectname=\"lun\">"
                + "<instance-data><name>/vol/v/l1-SN1</name>" + counters("read_ops", "" + 10 * n, "write_ops", "0",
                "avg_latency", "0", "queue_full", "" + 7 * n, "read_data", "" + 4096 * n, "write_data", "" + 2048 * n,
                "queue_depth_lun", "0", "avg_read_latency", "0", "avg_write_latency", "0", "other_ops", "" + 30 * n,
                "total_ops", "" + 40 * n) + "</instance-data>"
                + "<instance-data><name>/vol/v/gone-SN2</name>" + counters("read_ops", "1") + "</instance-data></iter>"
                + "<api name=\"lun-list-info\"><luns><lun-info><path>/vol/v/l1</path><serial-number>SN1</serial-number>"
                + "<online>true</online><size>1048576</size><size-used>0</size-used></lun-info></luns></api>";
    }

    @Test
    public void lunRatesReadTheirOwnCountersPastAnUnlistedLun() throws Exception {
        serve(lunPerf(1));
        NAUSDLunTest test = new NAUSDLunTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Keeps the two polls more than a second apart, so the interval the rates are taken over
        // is not zero.
        Thread.sleep(1100);
        serve(lunPerf(2));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList m = (ArrayList) test.descMeasures.get("/vol/v/l1-SN1");
        // Each rate is divided by the read-op rate so the interval length cancels out: 4096 / 10 =
        // 409.6, 2048 / 10 = 204.8 and 30 / 10 = 3.0.
        double readOps = ((Double) m.get(4)).doubleValue();
        // read and write bytes, other ops per second, relative to the 10 read ops of the interval
        assertEquals(Arrays.asList(409.6, 204.8, 3.0), Arrays.asList(((Double) m.get(8)).doubleValue() / readOps,
                ((Double) m.get(9)).doubleValue() / readOps, ((Double) m.get(10)).doubleValue() / readOps));
    }

    /**
     * Each of the four stats groups reports the same number as both its total and its reject
     * count.
     */
    private static String iscsiStats(int total) {
        String info = "";
        for (String s : new String[] {"cdb", "error", "received", "transmitted"}) {
            info += "<iscsi-" + s + "-stats><iscsi-" + s + "-stats-info><total>" + total + "</total><reject>" + total
                    + "</reject></iscsi-" + s + "-stats-info></iscsi-" + s + "-stats>";
        }
        return "<api name=\"iscsi-stats-list-info\"><iscsi-stats-info>" + info + "</iscsi-stats-info></api>";
    }

    @Test
    public void iscsiCountsAreTakenPerInterval() throws Exception {
        // State served only so the test object can be built; the loop then serves each total
        // before running.
        serve(iscsiStats(10));
        NAUSDiSCSIStsTest test = new NAUSDiSCSIStsTest(args());
        // The runs see 10, 20 and 35. The per-interval changes are 0, 10 and 15, so the last run
        // must report 15.
        for (int total : new int[] {10, 20, 35}) {
            serve(iscsiStats(total));
            test.measures = new ArrayList();
            test.computeMeasures(new Hashtable());
        }
        // CDB total and transmitted rejects of the last interval
        assertEquals(Arrays.asList(new Double(15), new Double(15)), Arrays.asList(test.measures.get(0), test.measures.get(10)));
    }

    @Test
    public void snapshotsOnlyOnIncludedVolumesThatAreNotExcluded() throws Exception {
        // The volume list holds vol0, vol1 and db0, and the aggregate list is empty.
        String state = "<api name=\"perf-object-instance-list-info\" where-objectname=\"volume\"><instances>"
                + "<instance-info><name>vol0</name></instance-info><instance-info><name>vol1</name></instance-info>"
                + "<instance-info><name>db0</name></instance-info></instances></api>"
                + "<api name=\"perf-object-instance-list-info\" where-objectname=\"aggregate\"><instances></instances></api>";
        for (String vol : new String[] {"vol0", "vol1", "db0"}) {
            state += "<api name=\"snapshot-list-info\" where-target-name=\"" + vol + "\"><snapshots><snapshot-info>"
                    + "<name>hourly.0</name><busy>true</busy></snapshot-info></snapshots></api>";
        }
        serve(state);
        // "vol*" keeps vol0 and vol1 and leaves out db0, and excluding vol1 leaves only vol0. Its
        // snapshot is keyed as volume/snapshot name.
        NAUSDSnapshotsTest test = new NAUSDSnapshotsTest(args("-Include_volumes", "vol*", "-Exclude_volumes", "vol1",
                "-Include_aggregates", "none", "-Exclude_aggregates", "none"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Collections.singleton("vol0/hourly.0"), test.descMeasures.keySet());
    }

    @Test
    public void diskPerfFollowsTheInstanceListPages() throws Exception {
        // 21 disks, d0 to d20, in the instance list.
        String disks = "";
        for (int i = 0; i < 21; i++) {
            disks += "<instance-info><name>d" + i + "</name></instance-info>";
        }
        // only a request for disk d20 alone is answered
        serve("<get-iter name=\"perf-object-instance-list-info-iter\">" + disks + "</get-iter>"
                + "<api name=\"perf-object-get-instances\" where-objectname=\"disk\" where-instances=\"d20\"><timestamp>100</timestamp>"
                + "<instances><instance-data><name>d20</name><uuid>u20</uuid>" + counters("disk_busy", "5")
                + "</instance-data></instances></api>");
        // With one record per call, reaching d20 means following the instance list page by page.
        // The first run's output is discarded; descMeasures is set only before the second run, and
        // the expected key is the name followed by the uuid in brackets.
        NetCluDiskPerfTest test = new NetCluDiskPerfTest(args("-rptName", "cluster1", "-exclude_disk", "none",
                "-records_per_call", "1"));
        test.computeMeasures(new Hashtable());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Collections.singleton("d20 [u20]"), test.descMeasures.keySet());
    }
}
