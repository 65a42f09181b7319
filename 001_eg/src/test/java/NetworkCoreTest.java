/*
 * Exercises the network-core tests against an in-process SNMP agent, a local socket that plays the
 * BTM side, or syslog files in temp folders. Each SNMP test puts OID values into the inherited
 * agent, builds the test from an args(...) argument array, then calls computeMeasures. It reads
 * the result from measures or descMeasures. Tests that compare two polls reuse one test object, so
 * the first computeMeasures sets the baseline that the second one differences against. Most tests
 * give descMeasures a fresh Hashtable beforehand, so only rows from the poll being checked are
 * asserted.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * Network-core tests (SNMP system and stack-unit tests, syslog, uptime, NetFlow top talkers,
 * BTM transaction flows, target-server clusters) against a small SNMP4J agent
 * (SnmpTestAgent), a BTM stand-in socket on 127.0.0.1, or files in a temp folder.
 */
public class NetworkCoreTest extends SnmpAgentCase {

    /**
     * Prefix of the top-flows table; flow() appends a column number and the row index, e.g. FLOWS
     * + "3.1" is the source of row 1.
     */
    private static final String FLOWS = "1.3.6.1.4.1.9.9.387.1.7.8.1.";
    /**
     * Prefix of the cluster tables; twoClusterPolls appends "1.1.2" for names and the caller's
     * counter column, each followed by the cluster index.
     */
    private static final String CLUSTER = "1.3.6.1.4.1.6213.2.4.5.";

    // ---- SNMP tests ----

    @Test
    public void nonNumericOidValueCostsOnlyItsOwnMeasure() {
        // The first measure OID holds a number and the second a string, so only one value is
        // numeric.
        agent.put("1.3.6.1.4.1.99.1.0", new Integer32(5));
        agent.put("1.3.6.1.4.1.99.2.0", new OctetString("up"));
        SnmpNonInfoTest test = new SnmpNonInfoTest(args("-measure_oid", ".1.3.6.1.4.1.99.1.0,.1.3.6.1.4.1.99.2.0"));
        test.computeMeasures(new Hashtable());
        // Expects the numeric 5 first and -5 in each of the other seven slots, so the string value
        // must not discard the measure already read.
        assertEquals(Arrays.asList(new Double(5), new Double(-5), new Double(-5), new Double(-5), new Double(-5),
                new Double(-5), new Double(-5), new Double(-5)), test.measures);
    }

    @Test
    public void firstPollRateIsUnavailableNotANegativeRate() {
        String ucd = "1.3.6.1.4.1.2021.11.";
        agent.put(ucd + "2.0", new OctetString("systemStats"));
        // Only one counter sample exists, so a rate over timeSinceLastTest has no earlier value to
        // subtract from.
        agent.put(ucd + "57.0", new Counter32(6000));
        SnmpSystemTest test = new SnmpSystemTest(args());
        test.descMeasures = new Hashtable();
        test.timeSinceLastTest = 60;
        test.computeMeasures(new Hashtable());
        ArrayList row = (ArrayList) test.descMeasures.get("0:systemStats");
        assertNotNull("no row in " + test.descMeasures.keySet(), row);
        // The first column of the row keyed by index and description must be -5, not a rate
        // computed against a zero baseline.
        assertEquals(-5.0, ((Double) row.get(0)).doubleValue(), 0.0);
    }

    @Test
    public void stackUnitsWithTheSameDescriptionKeepTheirOwnRows() {
        String unit = "1.3.6.1.4.1.6027.3.19.1.2.1.1.";
        for (int u = 1; u <= 2; u++) {
            // Both units report the same description "S4810" but different unit numbers and
            // serials, so a row keyed by description alone would collapse them into one.
            agent.put(unit + "2." + u, new OctetString("S4810"));
            agent.put(unit + "4." + u, new Integer32(u));
            agent.put(unit + "5." + u, new Integer32(2));
            agent.put(unit + "17." + u, new OctetString("SN" + u));
        }
        StckUnitInfo_cf test = new StckUnitInfo_cf(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), 2, test.descMeasures.size());
    }

    @Test
    public void processorsOfTheSameTypeKeepTheirOwnRows() {
        String proc = "1.3.6.1.4.1.6027.3.19.1.2.6.1.";
        for (int u = 1; u <= 2; u++) {
            // Both processors have type 1 and differ only in their unit index and memory values.
            agent.put(proc + "1." + u + ".1", new Integer32(1));
            agent.put(proc + "3." + u + ".1", new Integer32(512 * u));
            agent.put(proc + "4." + u + ".1", new Integer32(256 * u));
        }
        StckUnitProcessr_cf test = new StckUnitProcessr_cf(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Two rows prove the key includes the unit index, not just the shared type.
        assertEquals(test.descMeasures.toString(), 2, test.descMeasures.size());
    }

    @Test
    public void unreadableUptimeIsNoReboot() {
        agent.put("1.3.6.1.2.1.1.3.0", new OctetString("5 days, 3:04:05.00"));
        SysUpTimeTest test = new SysUpTimeTest(args());
        test.computeMeasures(new Hashtable());
        // The second poll's uptime is a string the test cannot parse.
        agent.put("1.3.6.1.2.1.1.3.0", new OctetString(""));
        // Cleared so the assertion sees only the second poll's measures.
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        // No 1.0 may appear, i.e. the unparseable uptime must not be read as a drop from the 5-day
        // value.
        assertFalse("reboot reported: " + test.measures, test.measures.contains(new Double(1)));
    }

    @Test
    public void netFlowCheckNamesTheEntriesItRead() throws Exception {
        // the validator reads the manager's eg_specs.ini and eg_tests.ini of the install folder
        emptyInstallFolder("validator-eg");
        // The validator's manager config folder; empty ini files are enough for it to construct.
        File mgr = new File(com.eg.EgConfigInfo.egMgrConfigDir);
        mgr.mkdirs();
        new File(mgr, "eg_specs.ini").createNewFile();
        new File(mgr, "eg_tests.ini").createNewFile();
        // The NetFlow OID answers 0, which the check must treat as unsupported.
        agent.put("1.3.6.1.4.1.9.9.387.1.7.2.0", new Integer32(0));
        SNMPValidator v = new SNMPValidator(new String[] {"-host:127.0.0.1", "-snmpPort:" + agent.port,
                "-snmpversion:v2", "-snmpCommunity:public"}, Boolean.FALSE);
        assertFalse(v.checkNetFlowSupport(v.netFlowOID));
        // The error text has to contain "387", showing it names the OID it actually read.
        assertTrue("message: '" + v.validationErrorMsg + "'", v.validationErrorMsg.indexOf("387") >= 0);
    }

    /** One NetFlow top-flows row: source and destination address, input and output interface, bytes. */
    private void flow(int row, String src, String dst, int inIf, int outIf, int bytes) {
        agent.put(FLOWS + "3." + row, new OctetString(src));
        agent.put(FLOWS + "6." + row, new OctetString(dst));
        // Interface indexes and byte counts are stored as strings, as the flow test is expected to
        // parse them.
        agent.put(FLOWS + "14." + row, new OctetString("" + inIf));
        agent.put(FLOWS + "15." + row, new OctetString("" + outIf));
        agent.put(FLOWS + "24." + row, new OctetString("" + bytes));
        // Column 25 gets the same "10" in every row.
        agent.put(FLOWS + "25." + row, new OctetString("10"));
    }

    /** Interfaces 1 to 3 by name, a speed only for those up to withSpeed. */
    private void interfaces(int withSpeed) {
        for (int i = 1; i <= 3; i++) {
            agent.put("1.3.6.1.2.1.2.2.1.2." + i, new OctetString("Fa" + i));
            // Interfaces above withSpeed get a name row but no speed row.
            if (i <= withSpeed)
                agent.put("1.3.6.1.2.1.2.2.1.5." + i, new Integer32(100000000));
        }
    }

    @Test
    public void topSourceFindsAnInterfaceThatHasNoSpeedRow() {
        // Only Fa1 has a speed, while the flow runs between interfaces 2 and 3.
        interfaces(1);
        flow(1, "10 0 0 1", "10 0 0 9", 2, 3, 1048576);
        TopSrcFlowTest test = new TopSrcFlowTest(args("-rptName", "topsrc-speed"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertNotNull("no row in " + test.descMeasures.keySet(), test.descMeasures.get("10.0.0.1"));
    }

    @Test
    public void topSourceLimitReportsOnlyTheBiggestSources() {
        interfaces(3);
        // the biggest source, 10.0.0.1, comes last in the table's order
        flow(1, "10 0 0 1", "10 0 0 9", 2, 3, 4194304);
        flow(2, "10 0 0 2", "10 0 0 9", 2, 3, 1048576);
        // With a limit of 1, only the source with 4194304 bytes (4 MB) should be reported, not the
        // one with 1048576 (1 MB).
        TopSrcFlowTest test = new TopSrcFlowTest(args("-rptName", "topsrc-limit", "-Report_No_Of_Flows_limit", "1"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(test.descMeasures.toString(), Arrays.asList("10.0.0.1"), new ArrayList(test.descMeasures.keySet()));
    }

    @Test
    public void topDestinationFindsAnInterfaceThatHasNoSpeedRow() {
        interfaces(1);
        flow(1, "10 0 0 1", "10 0 0 9", 2, 3, 1048576);
        TopDstFlowTest test = new TopDstFlowTest(args("-rptName", "topdst-speed"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertNotNull("no row in " + test.descMeasures.keySet(), test.descMeasures.get("10.0.0.9"));
    }

    /** Two clusters; only cluster 1 has a counter on the first poll, both on the second. */
    private Hashtable twoClusterPolls(EgSnmpGenericTest test, String column) {
        agent.put(CLUSTER + "1.1.2.1", new OctetString("c1"));
        agent.put(CLUSTER + "1.1.2.2", new OctetString("c2"));
        // First poll: only cluster 1 has a counter, so cluster 2 has no baseline.
        agent.put(CLUSTER + column + ".1", new Counter32(1000));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Cluster 1 grows by exactly 3 × 1048576 bytes between polls.
        agent.put(CLUSTER + column + ".1", new Counter32(1000 + 3 * 1048576));
        agent.put(CLUSTER + column + ".2", new Counter32(5000));
        // Reset so the returned table holds only the second poll's rows.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return test.descMeasures;
    }

    @Test
    public void newClusterWithoutInputBaselineIsUnavailable() {
        Hashtable rows = twoClusterPolls(new TrgtSvrIOTest(args()), "1.1.5");
        // (1000 + 3·1048576 − 1000) / 1048576 = 3.0 for c1, while c2, first seen on this poll,
        // must be -5.
        assertEquals(3.0, ((Double) ((List) rows.get("c1")).get(0)).doubleValue(), 0.0);
        assertEquals(-5.0, ((Double) ((List) rows.get("c2")).get(0)).doubleValue(), 0.0);
    }

    @Test
    public void newClusterWithoutRedirectBaselineIsUnavailable() {
        Hashtable rows = twoClusterPolls(new TrgtSvrRspTest(args()), "2.1.9");
        // Same two-poll pattern on the redirect column; only the new cluster's -5 is checked.
        assertEquals(-5.0, ((Double) ((List) rows.get("c2")).get(0)).doubleValue(), 0.0);
    }

    @Test
    public void newClusterWithoutHttpRedirectBaselineIsUnavailable() {
        Hashtable rows = twoClusterPolls(new TrgtSvrHttpTest(args()), "2.1.9");
        assertEquals(-5.0, ((Double) ((List) rows.get("c2")).get(0)).doubleValue(), 0.0);
    }

    // ---- syslog files ----

    private static SysLogSvrTest syslog(String files, String host, String... more) {
        // Every syslog test uses "-port NULL"; extra flags are appended after these six arguments.
        String[] base = {"-host", host, "-port", "NULL", "-syslogfile", files};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        SysLogSvrTest test = new SysLogSvrTest(all);
        test.descMeasures = new Hashtable();
        return test;
    }

    @Test
    public void missingLastLogFileDoesNotStopReading() throws Exception {
        File dir = Files.createTempDirectory("syslog-missing").toFile();
        File log = new File(dir, "messages");
        CfLogFileTest.append(log, "Dec 12 10:00:00 10.0.0.1 sshd[1]: old line\n");
        // The list names an existing file followed by one that does not exist.
        SysLogSvrTest test = syslog(log.getPath() + "," + new File(dir, "absent").getPath(), "syslog-missing");
        test.computeMeasures(new Hashtable());
        CfLogFileTest.append(log, "Dec 12 10:00:01 10.0.0.1 sshd[2]: new line\n");
        test.computeMeasures(new Hashtable());
        // The first poll baselines the old line, so only the appended line counts: 1 for 10.0.0.1.
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("10.0.0.1"));
    }

    @Test
    public void newlyRotatedLogFileIsBaselinedAndThenRead() throws Exception {
        File dir = Files.createTempDirectory("syslog-rotate").toFile();
        File first = new File(dir, "messages.1");
        CfLogFileTest.append(first, "Dec 12 10:00:00 10.0.0.1 sshd[1]: old line\n");
        // Aging messages.1 by 60 s makes messages.2, created later, the newer file.
        first.setLastModified(System.currentTimeMillis() - 60000);
        SysLogSvrTest test = syslog(new File(dir, "messages").getPath(), "syslog-rotate", "-rotatingFile", "true");
        test.computeMeasures(new Hashtable());
        File second = new File(dir, "messages.2");
        CfLogFileTest.append(second, "Dec 12 10:00:01 10.0.0.2 sshd[2]: before the first look\n");
        // This poll first sees messages.2, and its existing line must be taken as the baseline,
        // not counted.
        test.computeMeasures(new Hashtable());
        CfLogFileTest.append(second, "Dec 12 10:00:02 10.0.0.2 sshd[3]: new line\n");
        test.computeMeasures(new Hashtable());
        // Only the line appended after that baseline counts, giving 1 for 10.0.0.2.
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("10.0.0.2"));
    }

    @Test
    public void shortLogLineDoesNotDropTheLinesAfterIt() throws Exception {
        File dir = Files.createTempDirectory("syslog-short").toFile();
        File log = new File(dir, "messages");
        CfLogFileTest.append(log, "Dec 12 10:00:00 10.0.0.1 sshd[1]: old line\n");
        SysLogSvrTest test = syslog(log.getPath(), "syslog-short");
        test.computeMeasures(new Hashtable());
        // A line too short for the timestamp-host layout sits between the baseline and a normal
        // line.
        CfLogFileTest.append(log, "-- MARK --\n");
        CfLogFileTest.append(log, "Dec 12 10:00:01 10.0.0.1 sshd[2]: new line\n");
        test.computeMeasures(new Hashtable());
        // The normal line after it must still be counted, giving 1.
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("10.0.0.1"));
    }

    // ---- BTM transaction flows ----

    /** A BTM stand-in on 127.0.0.1 that reads the request and sends the given tables (none: it stays silent). */
    private static ServerSocket btm(final Hashtable[] tables) throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    // The output stream is created and flushed before the input stream because the
                    // ObjectInputStream constructor blocks until the peer's stream header arrives;
                    // reversing the order can deadlock both sides.
                    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                    out.flush();
                    // Consumes the client's request before answering.
                    new ObjectInputStream(s.getInputStream()).readObject();
                    if (tables == null) {
                        // With no tables the server stays silent for 60 s, far longer than the
                        // client's timeout.
                        Thread.sleep(60000);
                    } else {
                        for (int i = 0; i < tables.length; i++)
                            out.writeObject(tables[i]);
                        out.flush();
                    }
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        // Daemon, so a sleeping server thread does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static Hashtable[] btmTables() {
        // Seven empty tables are sent in index order; each test fills only the ones it needs.
        Hashtable[] tables = new Hashtable[7];
        for (int i = 0; i < tables.length; i++)
            tables[i] = new Hashtable();
        // WS calls (index 3): a complete entry
        tables[3].put("svc", new Long(3));
        // The execution time is stored under the entry name plus "_EXETIME"; together with the
        // count this yields the row "WS-svc".
        tables[3].put("svc_EXETIME", new Double(1.5));
        return tables;
    }

    private static TransactionFlowTest transactionFlow(ServerSocket server) {
        TransactionFlowTest test = new TransactionFlowTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-trgtHost", "127.0.0.1", "-BTM_Port", "" + server.getLocalPort(), "-timeout", "1"});
        test.descMeasures = new Hashtable();
        return test;
    }

    /**
     * The 20 s JUnit limit fails the test if computeMeasures keeps waiting for the 60 s silent
     * server instead of stopping at its own timeout.
     */
    @Test(timeout = 20000)
    public void silentBtmEndsTheCycleAtTheTimeout() throws Exception {
        ServerSocket server = btm(null);
        try {
            transactionFlow(server).computeMeasures(new Hashtable());
        } finally {
            server.close();
        }
    }

    @Test
    public void jmsCountWithoutExecutionTimeCostsNoOtherMeasure() throws Exception {
        Hashtable[] tables = btmTables();
        // A count with no matching "_EXETIME" entry in the same table.
        tables[4].put("queue1", new Long(5));
        ServerSocket server = btm(tables);
        try {
            TransactionFlowTest test = transactionFlow(server);
            test.computeMeasures(new Hashtable());
            // The complete web-service entry must still produce its row despite the incomplete
            // entry.
            assertNotNull("no row in " + test.descMeasures.keySet(), test.descMeasures.get("WS-svc"));
        } finally {
            server.close();
        }
    }

    @Test
    public void databaseCountWithoutExecutionTimeCostsNoOtherMeasure() throws Exception {
        Hashtable[] tables = btmTables();
        // Same case as the JMS test, with the incomplete entry in table 1.
        tables[1].put("db1", new Long(4));
        ServerSocket server = btm(tables);
        try {
            TransactionFlowTest test = transactionFlow(server);
            test.computeMeasures(new Hashtable());
            assertNotNull("no row in " + test.descMeasures.keySet(), test.descMeasures.get("WS-svc"));
        } finally {
            server.close();
        }
    }
}
