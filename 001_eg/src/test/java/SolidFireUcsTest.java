import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

/**
 * NetApp SolidFire (SolFire*, SolidFireBase) and Cisco UCS (UCS*) tests.
 *
 * No stand-in serves the SolidFire JSON-RPC API (POST over HTTPS on the fixed port 443; the REST
 * stand-in answers GET over HTTP only), so the SolidFire cases answer each API call in
 * executeAPIRequest from a table of replies keyed by method name (and object id); the parsing and
 * reporting run as in the agent. The transport case runs the real transport against 127.0.0.1.
 * No stand-in serves the UCS XML API either: there the first poll's collection against a closed
 * port on 127.0.0.1 fails, and later polls of the same period read the collection tables, which the
 * cases fill as the collection would.
 */
public class SolidFireUcsTest {

    // ---------------------------------------------------------------- SolidFire

    private static String[] solidFireArgs() {
        return new String[] {"-host", "127.0.0.1", "-rptName", "solidfire", "-solidFire_Username", "admin",
                "-solidFire_Password", "secret", "-solidFire_API_Version", "8.0", "-is_eG_Lab_Simulator", "no"};
    }

    /** The reply for a request: by "method:id" for per-object calls, else by method; null if none. */
    static String reply(Map<String, String> replies, String request) {
        // The request is the JSON-RPC body; only its "method" and "params" are read here.
        JSONObject json = new JSONObject(request);
        String method = json.getString("method");
        JSONObject params = json.optJSONObject("params");
        // A per-object reply is tried first, so one object can get its own answer while the others
        // share the method's reply. For example, "GetVolumeStats:8" answers volume 8 only.
        if (params != null)
            for (String key : new String[] {"volumeID", "driveID", "accountID", "volumeAccessGroupID"})
                if (params.has(key) && replies.containsKey(method + ":" + params.get(key)))
                    return replies.get(method + ":" + params.get(key));
        // Null when neither key has a reply.
        return replies.get(method);
    }

    /**
     * Builds a List<Double>, so it compares with the measure lists through equals.
     */
    private static List<Double> doubles(double... values) {
        List<Double> list = new ArrayList<Double>();
        for (double v : values)
            list.add(new Double(v));
        return list;
    }

    /** A device that refuses the connection ends the API call at once, not after the two-minute wait. */
    @Test(timeout = 60000)
    public void refusedConnectionEndsTheCallAtOnce() {
        // Skipped when something listens on 443, because then the connection is not refused. The
        // 60-second timeout is below the two-minute wait, so waiting fails the test.
        Assume.assumeTrue("nothing may listen on 127.0.0.1:443", !PgLiveTest.listening(443));
        SolFireCCapTest test = new SolFireCCapTest(solidFireArgs());
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        assertTrue(test.measures.isEmpty());
    }

    private static Map<String, String> volumeReplies() {
        Map<String, String> replies = new HashMap<String, String>();
        // Both volumes below carry accountID 1, so they map to this account.
        replies.put("ListAccounts", "{\"id\":1,\"result\":{\"accounts\":[{\"accountID\":1,\"username\":\"acme\"}]}}");
        replies.put("ListVolumes", "{\"id\":1,\"result\":{\"volumes\":["
                + "{\"volumeID\":7,\"name\":\"vol7\",\"status\":\"active\",\"access\":\"readWrite\",\"totalSize\":1073741824,"
                + "\"volumePairs\":[],\"accountID\":1,\"createTime\":\"2016-03-31T22:20:22Z\",\"deleteTime\":\"\","
                + "\"iqn\":\"iqn.2010-01.com.solidfire:vol7\",\"enable512e\":true},"
                + "{\"volumeID\":8,\"name\":\"vol8\",\"status\":\"active\",\"access\":\"readWrite\",\"totalSize\":1073741824,"
                + "\"volumePairs\":[],\"accountID\":1,\"createTime\":\"2016-03-31T22:20:22Z\",\"deleteTime\":\"\","
                + "\"iqn\":\"iqn.2010-01.com.solidfire:vol8\",\"enable512e\":true}]}}");
        // One stats reply, keyed by method only, serves every volume.
        replies.put("GetVolumeStats", "{\"id\":1,\"result\":{\"volumeStats\":{\"clientQueueDepth\":0,\"volumeSize\":1073741824,"
                + "\"volumeUtilization\":0,\"latencyUSec\":100,\"readLatencyUSec\":50,\"writeLatencyUSec\":150,"
                + "\"readBytes\":6000,\"writeBytes\":12000,\"readOps\":60,\"writeOps\":120}}}");
        replies.put("GetVolumeEfficiency", "{\"id\":1,\"result\":{\"compression\":1.5,\"deduplication\":2.0,"
                + "\"thinProvisioning\":3.0,\"missingVolumes\":[]}}");
        return replies;
    }

    private static SolFireVolTest volumeTest(final Map<String, String> replies) {
        SolFireVolTest test = new SolFireVolTest(solidFireArgs()) {
            protected String executeAPIRequest(String request) {
                return reply(replies, request);
            }
        };
        test.timeSinceLastTest = 60;
        return test;
    }

    /** The efficiency measures of a later poll are this poll's values, not the previous poll's. */
    @Test
    public void volumeEfficiencyIsTheCurrentOne() {
        Map<String, String> replies = volumeReplies();
        SolFireVolTest test = volumeTest(replies);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Changed between polls. The second poll must report 1.25 + 1.0 + 4.0 = 6.25, not the
        // first reply's 1.5 + 2.0 + 3.0 = 6.5.
        replies.put("GetVolumeEfficiency", "{\"id\":1,\"result\":{\"compression\":1.25,\"deduplication\":1.0,"
                + "\"thinProvisioning\":4.0,\"missingVolumes\":[]}}");
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Volumes are keyed "status/name".
        List measures = (List) test.descMeasures.get("active/vol7");
        assertNotNull(test.descMeasures.toString(), measures);
        // compression, deduplication, thin provisioning, efficiency
        assertEquals(doubles(1.25, 1.0, 4.0, 6.25), measures.subList(14, 18));
    }

    /** An empty GetVolumeStats reply for one volume still leaves the other volumes reported. */
    @Test
    public void emptyStatsReplyForOneVolumeKeepsTheOthers() {
        Map<String, String> replies = volumeReplies();
        // An empty body only for volume 8; volume 7 still gets the shared stats reply.
        replies.put("GetVolumeStats:8", "");
        SolFireVolTest test = volumeTest(replies);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List measures = (List) test.descMeasures.get("active/vol7");
        assertNotNull(test.descMeasures.toString(), measures);
        // queue depth, volume size (GB), latency
        assertEquals(doubles(0, 1, 100), Arrays.asList(measures.get(3), measures.get(4), measures.get(5)));
    }

    /** With no capacity reply, the stats values still go to their own measures, not the capacity ones. */
    @Test
    public void statsKeepTheirPlacesWithoutCapacity() {
        final Map<String, String> replies = new HashMap<String, String>();
        // Only GetClusterStats is answered, so every other call gets null.
        replies.put("GetClusterStats", "{\"id\":1,\"result\":{\"clusterStats\":{\"clusterUtilization\":1,"
                + "\"readBytes\":1000,\"readOps\":10,\"writeBytes\":2000,\"writeOps\":20}}}");
        SolFireCWLTest test = new SolFireCWLTest(solidFireArgs()) {
            protected String executeAPIRequest(String request) {
                return reply(replies, request);
            }
        };
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        // 8 capacity and efficiency values, utilization, 6 rates (none on the first poll)
        assertEquals(doubles(-5, -5, -5, -5, -5, -5, -5, -5, 1, -5, -5, -5, -5, -5, -5), test.measures);
    }

    /** An efficiency reply for one account that is not JSON loses only that account. */
    @Test
    public void unreadableEfficiencyReplyLosesOnlyThatAccount() {
        final Map<String, String> replies = new HashMap<String, String>();
        replies.put("ListAccounts", "{\"id\":1,\"result\":{\"accounts\":["
                + "{\"accountID\":1,\"username\":\"alpha\",\"status\":\"active\",\"volumes\":[1,2]},"
                + "{\"accountID\":2,\"username\":\"beta\",\"status\":\"locked\",\"volumes\":[3]}]}}");
        // A non-JSON body for account 1 only.
        replies.put("GetAccountEfficiency:1", "Service Unavailable");
        replies.put("GetAccountEfficiency:2", "{\"id\":1,\"result\":{\"compression\":1.5,\"deduplication\":2.0,"
                + "\"thinProvisioning\":3.0,\"missingVolumes\":[]}}");
        SolFireAcETest test = new SolFireAcETest(solidFireArgs()) {
            protected String executeAPIRequest(String request) {
                return reply(replies, request);
            }
        };
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // status, volumes, missing volumes, compression, deduplication, thin provisioning, overall
        assertEquals(doubles(1, 1, 0, 1.5, 2, 3, 6.5), test.descMeasures.get("beta"));
        assertFalse(test.descMeasures.containsKey("alpha"));
    }

    /** An error reply to the node name lookup leaves the drives reported. */
    @Test
    public void nodeLookupErrorLeavesTheDrivesReported() {
        final Map<String, String> replies = new HashMap<String, String>();
        // An "error" object in place of "result".
        replies.put("ListAllNodes", "{\"id\":1,\"error\":{\"code\":500,\"name\":\"xUnknownAPIMethod\","
                + "\"message\":\"Unknown method\"}}");
        replies.put("ListDrives", "{\"id\":1,\"result\":{\"drives\":[{\"driveID\":5,\"status\":\"active\","
                + "\"type\":\"block\",\"nodeID\":1,\"serial\":\"scsi-SATA_1\",\"slot\":3}]}}");
        replies.put("GetDriveStats", "{\"id\":1,\"result\":{\"driveStats\":{\"activeSessions\":2,\"failedDieCount\":0,"
                + "\"lifeRemainingPercent\":99,\"lifetimeReadBytes\":1000,\"lifetimeWriteBytes\":2000,\"powerOnHours\":100,"
                + "\"readBytes\":10,\"readOps\":1,\"reallocatedSectors\":0,\"reserveCapacityPercent\":100,"
                + "\"totalCapacity\":2147483648,\"usedCapacity\":1073741824,\"usedMemory\":0,\"writeBytes\":20,\"writeOps\":2}}}");
        SolFireDrivTest test = new SolFireDrivTest(solidFireArgs()) {
            protected String executeAPIRequest(String request) {
                return reply(replies, request);
            }
        };
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Drives are keyed "type/Drive ID:id".
        List measures = (List) test.descMeasures.get("block/Drive ID:5");
        assertNotNull(test.descMeasures.toString(), measures);
        // status active, active sessions, failed dies, life remaining
        assertEquals(doubles(0, 2, 0, 99), measures.subList(0, 4));
    }

    // ---------------------------------------------------------------- UCS

    private static int closedPort() throws Exception {
        // A port bound on loopback and closed again, so connections to it are refused.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static String[] ucsArgs(String rptName) throws Exception {
        // Polls within the same 300-second period read the collection tables instead of collecting
        // again.
        return new String[] {"-host", "127.0.0.1", "-rptName", rptName, "-webPort", String.valueOf(closedPort()),
                "-ssl", "no", "-ucs_User", "admin", "-ucs_Password", "secret", "-show_info_dd", "no",
                "-egMeasPeriod", "300"};
    }

    private static Hashtable fault(String id, String severity) {
        Hashtable row = new Hashtable();
        row.put("id", id);
        row.put("severity", severity);
        row.put("dn", "sys/chassis-1/fault-" + id);
        return row;
    }

    /** One poll of UCSCsFaultTest over the given faults; returns the five counts. */
    private static List poll(UCSCsFaultTest test, String rptName, Hashtable... faults) {
        // The tables are static and keyed by rptName. Each test uses its own rptName so that tests
        // do not see each other's rows.
        UCSTestBase.faultsSummaryHash.put(rptName, new ArrayList(Arrays.asList(faults)));
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        return test.measures;
    }

    /** Critical faults that appear after a poll without any are counted. */
    @Test
    public void newFaultsAfterACleanPollAreCounted() throws Exception {
        String rptName = "ucs-new-faults";
        UCSCsFaultTest test = new UCSCsFaultTest(ucsArgs(rptName));
        // Runs the collection, which fails against the closed port; later polls read the tables.
        test.computeMeasures(new Hashtable()); // the first poll's collection finds no device
        poll(test, rptName, fault("101", "major"));
        // Counts are the change per severity since the previous poll. Critical goes 0 to 2, giving
        // 2; major stays at 1, giving 0.
        List counts = poll(test, rptName, fault("101", "major"), fault("102", "critical"), fault("103", "critical"));
        // critical, major, minor, warning, info
        assertEquals(doubles(2, 0, 0, 0, 0), counts);
        // Sorted because the order of the ids is not fixed.
        assertEquals(Arrays.asList("102", "103"), sorted((List) test.faultsDDHash.get("critical")));
    }

    /** Faults that all clear are reported as a drop. */
    @Test
    public void clearedFaultsAreReportedAsADrop() throws Exception {
        String rptName = "ucs-cleared-faults";
        UCSCsFaultTest test = new UCSCsFaultTest(ucsArgs(rptName));
        test.computeMeasures(new Hashtable()); // the first poll's collection finds no device
        poll(test, rptName, fault("201", "major"), fault("202", "minor"));
        // Major 1 to 0 and minor 1 to 0 give -1 each.
        List counts = poll(test, rptName);
        assertEquals(doubles(0, -1, -1, 0, 0), counts);
    }

    private static List sorted(List list) {
        // Sorts a copy so the test's own list keeps its order.
        List copy = new ArrayList(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /** A fan whose thermal sensor is below the lower non-recoverable threshold reports 7. */
    @Test
    public void lowerNonRecoverableThermalStateIsSeven() throws Exception {
        String rptName = "ucs-fan";
        UCSChassisFanTest test = new UCSChassisFanTest(ucsArgs(rptName));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable()); // the first poll's collection finds no device
        Hashtable fan = new Hashtable();
        fan.put("dn", "sys/chassis-1/fan-module-1-1/fan-1");
        fan.put("id", "1");
        fan.put("operState", "operable");
        fan.put("operability", "operable");
        fan.put("perf", "ok");
        fan.put("power", "on");
        fan.put("presence", "equipped");
        fan.put("thermal", "lower-non-recoverable");
        fan.put("voltage", "ok");
        UCSTestBase.equipmentChassisFanHash.put(rptName, new ArrayList(Arrays.asList(fan)));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The descriptor is the dn without its "sys/" prefix.
        List measures = (List) test.descMeasures.get("chassis-1/fan-module-1-1/fan-1");
        assertNotNull(test.descMeasures.toString(), measures);
        // perf, thermal, voltage
        assertEquals(doubles(1, 7, 1), Arrays.asList(measures.get(2), measures.get(5), measures.get(6)));
    }
}
