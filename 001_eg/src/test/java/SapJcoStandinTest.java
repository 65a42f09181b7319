import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The SAP ABAP tests over JCo 3 and JCo 2 against the stand-in SAP system of the JCo stubs
 * (standin/sap/system.json: client 100, user MONUSER): measures come from the function modules'
 * tables, and a wrong password takes the tests' logon error path.
 */
public class SapJcoStandinTest {

    private static String[] args(String rptName, String password) {
        return new String[] { "-host", "127.0.0.1", "-port", "3200", "-rptName", rptName,
                "-clientname", "100", "-sapuser", "MONUSER", "-password", password,
                "-sysno", "00", "-router", "none", "-instancename", "none", "-os", "Linux",
                "-timeout", "30" };
    }

    static void assertMeasures(double[] expected, ArrayList actual) {
        assertNotNull("no measures", actual);
        assertEquals(actual.toString(), expected.length, actual.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals("measure " + i + " of " + actual, expected[i], ((Double) actual.get(i)).doubleValue(), 1e-9);
    }

    // ICM_GET_INFO: running, 10 of 50 threads (3 of them waiting), 5 of 500 queue entries,
    // 40 of 500 connections, 2 of 3 services inactive
    private static final double[] ICM = { 100, 10, 40, 20, 6, 5, 1, 40, 8, 2 };

    @Test
    public void jco3IcmMeasuresComeFromFunctionTables() {
        AsAbapIcmJco3Test t = new AsAbapIcmJco3Test(args("sapstandin3", "Standin#1"));
        assertEquals("sapstandin_S01_00", t.getInstanceName());
        assertMeasures(ICM, t.getICMInfo());
        assertEquals(2, t.inActiveServicesDDList.size());
        assertEquals(3, t.waitingThreadsDDList.size());
    }

    @Test
    public void jco2IcmMeasuresComeFromFunctionTables() {
        AsAbapIcmJco2Test t = new AsAbapIcmJco2Test(args("sapstandin2", "Standin#1"));
        assertMeasures(ICM, t.getICMInfo());
    }

    @Test
    public void jco3ReadTablePagesThroughRfcReadTable() {
        AsAbapTblJco3Base t = new AsAbapTblJco3Base(args("sapstandintbl", "Standin#1"));
        ArrayList where = new ArrayList();
        where.add("SPRAS = 'E'");
        ArrayList rows = t.getTblData("TSL1T", "AREA, SUBID, TXT", where);
        assertEquals(Arrays.asList(Arrays.asList("BY", "0", "Database error"),
                Arrays.asList("R4", "9", "Transaction canceled")), rows);
    }

    @Test
    public void wrongPasswordTakesTheLogonErrorPath() {
        AsAbapIcmJco3Test t3 = new AsAbapIcmJco3Test(args("sapstandinbad3", "wrong"));
        assertNull(t3.getICMInfo());
        R3ConnectionJco3Test c3 = new R3ConnectionJco3Test(args("sapstandinbad3c", "wrong"));
        assertMeasures(new double[] { 0, 0, 0 }, c3.getMeasList());
        assertTrue(c3.getErrorMsgForValidation(), c3.getErrorMsgForValidation().indexOf("Name or password is incorrect") != -1);

        R3ConnectionJco2Test c2 = new R3ConnectionJco2Test(args("sapstandinbad2c", "wrong"));
        assertMeasures(new double[] { 0, 0, 0 }, c2.getMeasList());
        assertTrue(c2.getErrorMsgForValidation(), c2.getErrorMsgForValidation().indexOf("Name or password is incorrect") != -1);
    }

    private static String[] argsFor(String rptName, String sysno, String... extra) {
        ArrayList a = new ArrayList(Arrays.asList(args(rptName, "Standin#1")));
        a.set(13, sysno);
        a.addAll(Arrays.asList(extra));
        return (String[]) a.toArray(new String[0]);
    }

    // The stand-in's system.json, plus the given function modules for the system number sysno
    // of 127.0.0.1, as a data folder (sap.standin.dir) for the next connections.
    private static void standinData(String sysno, String functions) throws Exception {
        java.io.InputStream in = SapJcoStandinTest.class.getClassLoader().getResourceAsStream("standin/sap/system.json");
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        org.json.JSONObject data = new org.json.JSONObject(text);
        org.json.JSONObject more = new org.json.JSONObject(functions);
        for (String name : more.keySet())
            data.getJSONObject("functions").put(name, more.get(name));
        java.io.File dir = java.nio.file.Files.createTempDirectory("sapstandin").toFile();
        java.nio.file.Files.write(new java.io.File(dir, "system.json").toPath(), text.getBytes("UTF-8"));
        java.nio.file.Files.write(new java.io.File(dir, "127.0.0.1_" + sysno + ".json").toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("sap.standin.dir", dir.getPath());
    }

    // TH_WPINFO polled twice while no work process used CPU: every type's CPU busy is 0, as the
    // first poll's counters are the baseline of the second.
    @Test
    public void jco3WorkCpuBusyIsZeroWhenCpuCountersDoNotMove() {
        AsAbapWorkJco3Test t = new AsAbapWorkJco3Test(argsFor("sapstandinwp3", "00", "-mCount", "14", "-egMeasPeriod", "300"));
        t.computeMeasures(new java.util.Hashtable());
        t.computeMeasures(new java.util.Hashtable());
        java.util.Hashtable m = t.getMeasureHashtable();
        for (String type : new String[] { "Dialog", "Background", "Update" })
            assertEquals(type + " " + m.get(type), 0.0, ((Double) ((ArrayList) m.get(type)).get(AsAbapWorkJco3Test.CPU_PERCENT)).doubleValue(), 1e-9);
    }

    // userJobs written with a blank after each comma, as "JOB_A:1, JOB_B:2": both jobs are reported.
    @Test
    public void jco3StdJobUserJobsWithBlankAfterComma() {
        AsAbapStdJobJco3Test t = new AsAbapStdJobJco3Test(argsFor("sapstandinstd3", "00", "-userJobs", "JOB_A:1, JOB_B:2", "-standardJobMonitor", "none"));
        t.computeMeasures(new java.util.Hashtable());
        assertTrue(t.getMeasureHashtable().toString(), t.getMeasureHashtable().containsKey("JOB_B"));
    }

    // ENQUEUE_READ on a system that holds no lock: the lock percents are 0, not NaN.
    @Test
    public void jco3EnqueueWithNoLocksReportsNoNaN() throws Exception {
        standinData("71", "{ \"ENQUEUE_READ\": { \"tables\": { \"ENQ\": [] } } }");
        try {
            AsAbapEnqStJco3Test t = new AsAbapEnqStJco3Test(argsFor("sapstandinenq3", "71"));
            t.computeMeasures(new java.util.Hashtable());
            java.util.Hashtable m = t.getMeasureHashtable();
            assertFalse("no measures", m.isEmpty());
            for (Object v : m.values())
                assertFalse(m.toString(), ((ArrayList) v).contains(Double.NaN));
        } finally {
            System.clearProperty("sap.standin.dir");
        }
    }

    // Two running jobs of class A (TBTCO) that started within the measure period, 30 s and 10 s
    // after their scheduled start: their average delay is 20000 ms, for class A and for ALL.
    @Test
    public void jco3BGJobAverageDelayOfNewJobs() throws Exception {
        StringBuffer fields = new StringBuffer();
        String[] names = ("JOBNAME:10 JOBCOUNT:8 SDLSTRTDT:8 SDLSTRTTM:6 SDLUNAME:8 RELUNAME:8 STRTDATE:8 STRTTIME:6 ENDDATE:8"
                + " ENDTIME:6 PERIODIC:1 EMERGMODE:1 STATUS:1 NEWFLAG:1 JOBCLASS:1 PRIORITY:1 REAXSERVER:20 INTREPORT:8").split(" ");
        for (int i = 0, offset = 0; i < names.length; offset += Integer.parseInt(names[i].split(":")[1]), i++)
            fields.append(i == 0 ? "" : ",").append("{ \"FIELDNAME\": \"" + names[i].split(":")[0] + "\", \"OFFSET\": \"" + offset
                    + "\", \"LENGTH\": \"" + names[i].split(":")[1] + "\" }");
        String rows = "{ \"WA\": \"ZJOB1     1159000120261212115830BATCH           20261212115900                R A2sapstandin_S01_00   ZREP\" },"
                + "{ \"WA\": \"ZJOB2     1158000120261212115750BATCH           20261212115800                R A2sapstandin_S01_00   ZREP\" }";
        standinData("72", "{ \"RFC_READ_TABLE\": { \"tables\": [\"OPTIONS\"], \"answers\": ["
                + "{ \"when\": { \"QUERY_TABLE\": \"TBTCO\", \"ROWSKIPS\": \"0\" }, \"tables\": { \"FIELDS\": [" + fields + "], \"DATA\": [" + rows + "] } },"
                + "{ \"tables\": { \"FIELDS\": [" + fields + "], \"DATA\": [] } } ] } }");
        try {
            AsAbapBGJobJco3Test t = new AsAbapBGJobJco3Test(argsFor("sapstandinbg3", "72", "-egMeasPeriod", "300"));
            t.computeMeasures(new java.util.Hashtable());
            int avgDelay = AsAbapBGJobJco3Test.measureNamesList.indexOf("AVGDELAY");
            for (String info : new String[] { "Class A", "ALL" })
                assertEquals(info, 20000.0, ((Double) ((ArrayList) t.getMeasureHashtable().get(info)).get(avgDelay)).doubleValue(), 1e-9);
        } finally {
            System.clearProperty("sap.standin.dir");
        }
    }

    // monitor_sets names one set: the set is reported (the stand-in cannot take the MONI_SET_NAME
    // structure of BAPI_SYSTEM_MON_GETLIST, so its monitor list comes back as "-").
    @Test
    public void jco3MonitorSetsNamedInTheParameterAreReported() throws Exception {
        standinData("74", "{ \"BAPI_SYSTEM_MON_GETLIST\": { \"tables\": { \"MONITOR_NAMES\": [ { \"MONI_NAME\": \"Buffers\" } ] } } }");
        try {
            SapMonsJco3_cf t = new SapMonsJco3_cf(argsFor("sapstandinmons3", "74", "-monitor_sets", "SAP CCMS Monitor Templates"));
            Hashtable m = t.getMeasures();
            assertEquals(m.toString(), java.util.Collections.singleton("SAP CCMS Monitor Templates"), m.keySet());
        } finally {
            System.clearProperty("sap.standin.dir");
        }
    }

    // The user's date format is DATFM "A" (not one of the six codes in the table): the alert test
    // still ends its run and reports the configured monitor.
    @Test
    public void jco3AlertsWithAnUnlistedUserDateFormat() throws Exception {
        standinData("75", "{ \"BAPI_USER_GET_DETAIL\": { \"tables\": [\"RETURN\"], \"export\": { \"DEFAULTS\": { \"DATFM\": \"A\" },"
                + " \"LOGONDATA\": { \"TZONE\": \"UTC\" }, \"ADDRESS\": { \"TIME_ZONE\": \"UTC\" } } } }");
        try {
            SapAlertsJco3Test t = new SapAlertsJco3Test(argsFor("sapstandinalerts3", "75", "-Sets", "SAP CCMS Monitor Templates",
                    "-Monitors", "Buffers", "-egMeasPeriod", "300", "-XMI_Audit_Level", "0"));
            Hashtable m = t.getMeasures(new Hashtable());
            assertEquals(m.toString(), 7, ((ArrayList) m.get("Buffers")).size());
        } finally {
            System.clearProperty("sap.standin.dir");
        }
    }
}
