/*
 * Runs AsAbap test classes against the system the JCo stubs serve from a JSON data file and checks
 * the measures they compute. withTables copies the bundled system.json and replaces its
 * RFC_READ_TABLE function with answers that readTable builds from the given rows. It writes the
 * result to a temp file and names that file in the sap.standin.file property for the length of one
 * step. Each table test builds and polls its test object inside that step, then checks measures by
 * position. The work process test runs on the bundled data without withTables.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The SAP ABAP table tests (RFC_READ_TABLE through JCo 3) and the work process facade against the
 * stand-in SAP system of the JCo stubs. Each table test gives its own host a data file: the data of
 * standin/sap/system.json with RFC_READ_TABLE answering the test's table with the given rows (the
 * stand-in ignores the where clause).
 */
public class AsAbapStandinTest {

    private static String[] args(String host, String rptName, String... more) {
        // The common arguments come first and the test's own are appended after them; every test
        // runs with JCo version 3, client 100 and a 300-second measure period.
        String[] base = { "-host", host, "-port", "3200", "-rptName", rptName,
                "-clientname", "100", "-sapuser", "MONUSER", "-password", "Standin#1",
                "-sysno", "00", "-router", "none", "-instancename", "none", "-os", "Linux",
                "-timeout", "30", "-Jco_version", "3", "-egMeasPeriod", "300" };
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** RFC_READ_TABLE answers: each table gives its rows on the first page and none after. */
    private static JSONObject readTable(Object[][] tables) {
        JSONArray answers = new JSONArray();
        for (Object[] t : tables) {
            String table = (String) t[0];
            String[] fields = (String[]) t[1];
            String[][] rows = (String[][]) t[2];
            JSONArray flds = new JSONArray();
            // Each column is as wide as its longest cell, at least 1; OFFSET and LENGTH are
            // six-digit zero-padded strings, and each field takes one separator after it, hence
            // width + 1. Example: widths 3 and 16 give offsets 000000 and 000004.
            int[] width = new int[fields.length];
            int offset = 0;
            for (int i = 0; i < fields.length; i++) {
                width[i] = 1;
                for (String[] r : rows)
                    width[i] = Math.max(width[i], r[i].length());
                flds.put(new JSONObject().put("FIELDNAME", fields[i]).put("OFFSET", String.format("%06d", offset))
                        .put("LENGTH", String.format("%06d", width[i])).put("TYPE", "C"));
                offset += width[i] + 1;
            }
            JSONArray data = new JSONArray();
            for (String[] r : rows) {
                StringBuilder wa = new StringBuilder();
                for (int i = 0; i < fields.length; i++)
                    wa.append(String.format("%-" + width[i] + "s", r[i])).append('|');
                data.put(new JSONObject().put("WA", wa.toString()));
            }
            // The answer for ROWSKIPS 0 carries the rows; the second answer matches the table with
            // no ROWSKIPS condition and has no data, so a paged read gets one page and then an
            // empty one.
            answers.put(new JSONObject().put("when", new JSONObject().put("QUERY_TABLE", table).put("ROWSKIPS", "0"))
                    .put("tables", new JSONObject().put("FIELDS", flds).put("DATA", data)));
            answers.put(new JSONObject().put("when", new JSONObject().put("QUERY_TABLE", table))
                    .put("tables", new JSONObject().put("FIELDS", flds).put("DATA", new JSONArray())));
        }
        return new JSONObject().put("tables", new JSONArray().put("OPTIONS")).put("answers", answers);
    }

    /** Runs the step with the stand-in reading the host's data from a file of its own. */
    private static void withTables(Object[][] tables, Runnable step) throws Exception {
        JSONObject sys;
        // system.json is read fresh from the classpath on each call, so one test's table answers
        // never reach another.
        try (InputStream in = AsAbapStandinTest.class.getClassLoader().getResourceAsStream("standin/sap/system.json")) {
            sys = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        sys.getJSONObject("functions").put("RFC_READ_TABLE", readTable(tables));
        File f = File.createTempFile("sapstandin", ".json");
        // The temp file goes when the JVM ends; the property is cleared in finally, so it is set
        // only while the step runs, and test objects must be built and polled inside the Runnable.
        f.deleteOnExit();
        Files.write(f.toPath(), sys.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("sap.standin.file", f.getPath());
        try {
            step.run();
        } finally {
            System.clearProperty("sap.standin.file");
        }
    }

    private static void assertMeasures(double[] expected, ArrayList actual) {
        assertNotNull("no measures", actual);
        // Checks the size first, then each value within 1e-9, naming the index and the whole list
        // in every message.
        assertEquals(actual.toString(), expected.length, actual.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals("measure " + i + " of " + actual, expected[i], ((Double) actual.get(i)).doubleValue(), 1e-9);
    }

    private static final String[] EDIDC = { "MANDT", "DOCNUM", "STATUS", "RCVLAD", "STDMES", "SNDLAD",
            "CREDAT", "CRETIM", "UPDDAT", "UPDTIM", "MAXSEGNUM", "DIRECT" };

    // First run: the two new-idoc measures are -5 (no previous window), then the eight error
    // measures, ten values in the order of measNamesList.
    @Test
    public void idocFirstRunReportsTenMeasuresPerDirection() throws Exception {
        // A one-element array carries the test object out of the lambda, since a captured local
        // must be effectively final.
        final AsAbapIdocStTest[] t = new AsAbapIdocStTest[1];
        withTables(new Object[][] { { "EDIDC", EDIDC, new String[][] {
                { "100", "0000000000000001", "02", "-", "ORDERS", "-", "20261212", "101500", "20261212", "101600", "3", "1" },
                { "100", "0000000000000002", "51", "-", "INVOIC", "-", "20261212", "103000", "20261212", "103100", "5", "2" } } } },
                () -> {
                    t[0] = new AsAbapIdocStTest(args("sapidoc", "sapidoc3"));
                    t[0].debugComputeMeasures(new Hashtable(), false);
                });
        // Each direction gets -5, -5 and then its error counts: the DIRECT 1 idoc with STATUS 02
        // adds 1 at index 4 of outboundMeasList, and the DIRECT 2 idoc with STATUS 51 adds 1 at
        // index 6 of inboundMeasList.
        assertMeasures(new double[] { -5, -5, 1, 0, 1, 0, 0, 0, 0, 0 }, t[0].outboundMeasList);
        assertMeasures(new double[] { -5, -5, 1, 0, 0, 0, 1, 0, 0, 0 }, t[0].inboundMeasList);
    }

    // VBRC 10 is a stopped update, 9 an error update.
    @Test
    public void updateRequestsCountStoppedAndErrorUpdatesApart() throws Exception {
        final AsAbapUpdReqTest[] t = new AsAbapUpdReqTest[1];
        withTables(new Object[][] { { "VBHDR",
                new String[] { "VBKEY", "VBMANDT", "VBUSR", "VBREPORT", "VBTCODE", "VBRC", "VBSTATE", "VBDATE" },
                new String[][] {
                        { "0A1B2C3D4E5F000000000000000000A1", "100", "USER1", "SAPMV45A", "VA01", "10", "255", "20261212110000" },
                        { "0A1B2C3D4E5F000000000000000000A2", "100", "USER1", "SAPMV45A", "VA01", "9", "255", "20261212111000" },
                        { "0A1B2C3D4E5F000000000000000000A3", "100", "USER2", "SAPMM06E", "ME21N", "9", "255", "20261212112000" } } } },
                () -> {
                    t[0] = new AsAbapUpdReqTest(args("sapupd", "sapupd3"));
                    t[0].debugComputeMeasures(new Hashtable(), true);
                });
        ArrayList m = t[0].measures;
        assertNotNull("no measures", m);
        // Of the 11 measures, index 2 counts the one row with VBRC 10 and index 4 the two rows
        // with VBRC 9.
        assertEquals(m.toString(), 11, m.size());
        assertEquals("Total stopped updates of " + m, 1.0, ((Double) m.get(2)).doubleValue(), 1e-9);
        assertEquals("Total error updates of " + m, 2.0, ((Double) m.get(4)).doubleValue(), 1e-9);
    }

    // One call of each of RECORDED, EXECUTED and CPICERR among the sent calls; no stuck states
    // given, so the last measure is -5.
    @Test
    public void trfcCountsEachCallInItsOwnState() throws Exception {
        String[] fields = { "ARFCPID", "ARFCDEST", "ARFCSTATE", "ARFCFNAM", "ARFCRETURN", "ARFCUZEIT", "ARFCDATUM",
                "ARFCUSER", "ARFCRETRYS", "ARFCTCODE", "ARFCRHOST", "ARFCMSG", "ARFCRESERV", "ARFCIPID", "ARFCTIME",
                "ARFCTIDCNT", "ARFCLUWCNT" };
        final AsAbapTrfcTest[] t = new AsAbapTrfcTest[1];
        withTables(new Object[][] {
                { "ARFCSSTATE", fields, new String[][] {
                        { "4101", "S01CLNT200", "RECORDED", "Z_SEND", "-", "110000", "20261212", "USER1", "0", "SE38", "sapstandin", "-", "-", "0A000001", "5F3A1B2C", "0001", "1" },
                        { "4101", "S01CLNT200", "EXECUTED", "Z_SEND", "-", "110500", "20261212", "USER1", "0", "SE38", "sapstandin", "-", "-", "0A000001", "5F3A1B2D", "0002", "1" },
                        { "4102", "S01CLNT200", "CPICERR", "Z_SEND", "-", "111000", "20261212", "USER2", "3", "SE38", "sapstandin", "Partner not reached", "-", "0A000002", "5F3A1B2E", "0003", "1" } } },
                { "ARFCRSTATE", fields, new String[0][] } },
                () -> {
                    t[0] = new AsAbapTrfcTest(args("saptrfc", "saptrfc3"));
                    // descMeasures must exist before computeMeasures, which files each
                    // descriptor's list there; the sent calls come from ARFCSSTATE and ARFCRSTATE
                    // has no rows.
                    t[0].descMeasures = new Hashtable();
                    t[0].computeMeasures(new Hashtable());
                });
        // Each of the three ARFCSSTATE rows counts once in its own state's measure.
        assertMeasures(new double[] { 1, 1, 1, 0, 0, 0, 0, -5 }, (ArrayList) t[0].descMeasures.get("Sent calls"));
        // The CPICERR row is also listed under Sent calls in CPICERRDDTbl; with no SYSFAIL row,
        // SYSFAILDDTbl has no entry.
        assertEquals(1, ((ArrayList) t[0].CPICERRDDTbl.get("Sent calls")).size());
        assertNull(t[0].SYSFAILDDTbl.get("Sent calls"));
    }

    // A spool request with 5 requested prints, 2 of them in problem status.
    @Test
    public void spoolOutputProblemsCountThePrintsInProblemStatus() throws Exception {
        final AsAbapSpoReqTest[] t = new AsAbapSpoReqTest[1];
        withTables(new Object[][] { { "TSP01",
                new String[] { "RQIDENT", "RQPAPER", "RQPJREQ", "RQPJDONE", "RQDEST", "RQPJSERR", "RQPJHERR", "RQTITLE",
                        "RQRECEIVER", "RQDIVISION", "RQARCHSTAT", "RQMODTIME", "RQERROR", "RQCRETIME" },
                new String[][] { { "4711", "X_65_80", "5", "3", "LP01", "2", "0", "Invoice run", "USER1", "FI", "0",
                        "20261212110500", " ", "2026121211000000" } } } },
                () -> {
                    t[0] = new AsAbapSpoReqTest(args("sapspool", "sapspool3"));
                    t[0].debugComputeMeasures(new Hashtable(), true);
                });
        ArrayList m = t[0].measures;
        assertNotNull("no measures", m);
        assertEquals(m.toString(), 11, m.size());
        // The row has RQPJREQ 5, RQPJDONE 3 and RQPJSERR 2, so measure 4 is 2.
        assertEquals("output request printing problems of " + m, 2.0, ((Double) m.get(4)).doubleValue(), 1e-9);
    }

    // TH_WPINFO/TH_REQUEST_QUEUE of standin/sap/system.json; the manager gave no use_sapcontrol.
    @Test
    public void workProcessesAreReportedWithoutUseSapcontrol() {
        AsAbapWorkTest t = new AsAbapWorkTest(args("127.0.0.1", "sapwork3", "-mCount", "14"));
        t.descMeasures = new Hashtable();
        // No withTables here, so this test sets no sap.standin.file and the work process data
        // comes from the bundled system.json.
        t.computeMeasures(new Hashtable());
        ArrayList dialog = (ArrayList) t.descMeasures.get("Dialog");
        assertNotNull("no Dialog measures in " + t.descMeasures, dialog);
        // With -mCount 14 passed, the Dialog descriptor carries 14 values.
        assertEquals(dialog.toString(), 14, dialog.size());
    }
}
