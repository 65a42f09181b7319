import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * SQL Server test rules that need no server: pattern matching, the parsing of result rows handed
 * over by MsSqlDbStats, date formatting and the tables shared by the sysprocess tests.
 */
public class MsSqlOfflineTest {

    /** An earlier pattern that matches only its first piece leaves the name whole for the next one. */
    @Test
    public void appsExcludeTriesEachPatternOnTheWholeName() {
        // JOB*XYZ finds "Job" but no "XYZ". SQL*AGENT must then match from the start of the whole
        // name, ignoring case ("Agent" against "AGENT").
        MsSqlAppsTest t = new MsSqlAppsTest("-host 127.0.0.1 -port 1433 -excludePattern JOB*XYZ,SQL*AGENT".split(" "));
        assertTrue(t.excludeInfo("SQLAgent - Job Manager"));
    }

    /** A job message holding the column delimiter ";" is one run, not a row with other values. */
    @Test
    public void jobStatusRowWithDelimiterInMessageCountsOnce() {
        MsSqlJobStatusTest t = new MsSqlJobStatusTest("-host 127.0.0.1 -port 1433 -rptName sql1 -jobname nightly".split(" "));
        final ArrayList rows = new ArrayList();
        // executeQuery is overridden to hand back the prepared rows, so no server is contacted.
        t.sp = new MsSqlDbStats("127.0.0.1", "1433", "msdb", "u", "p", "none", "", "false", true, false) {
            public ArrayList executeQuery(String qry, String separator, int maxLimit) {
                return rows;
            }
        };
        t.descMeasures = new Hashtable();
        // the first call only records the latest run as the baseline
        rows.add("nightly;Success;10;20240101;100000;srv1;The job succeeded.;20240103;0;1");
        t.executeQuery("");
        rows.clear();
        // The message "Step 1 failed; see the log" splits this row into 11 fields instead of 10.
        rows.add("nightly;Failed;20;20240102;100000;srv1;Step 1 failed; see the log;20240103;0;1");
        // The baseline run again. It must not be counted a second time.
        rows.add("nightly;Success;10;20240101;100000;srv1;The job succeeded.;20240103;0;2");
        t.descMeasures = new Hashtable();
        t.executeQuery("");
        // one new run of 20 seconds that failed
        assertEquals(Arrays.asList(1.0, 20.0, 0.0), t.descMeasures.get("nightly"));
    }

    /** The last execution time of a query is read on the 24-hour clock. */
    @Test
    public void longRunQueryTimeInTheNoonHourStaysAtNoon() throws Exception {
        MsSqlLongRunQryTest t = new MsSqlLongRunQryTest("-host 127.0.0.1 -port 1433".split(" "));
        // A private method, reached by reflection.
        Method m = MsSqlLongRunQryTest.class.getDeclaredMethod("getDateFormat", String.class);
        m.setAccessible(true);
        String s = (String) m.invoke(t, "2024-01-05 12:30:00");
        // A 12-hour parse would read 12:30 as half past midnight. The result must keep 12:30:00.
        assertTrue(s, s.endsWith(" 12:30:00"));
    }

    /** A second sysprocess test object keeps the data already collected for other servers. */
    @Test
    public void sysProcessTablesSurviveAnotherTestObject() {
        // The first sysprocess object is created before the shared table gets an entry.
        new MsSqlSysProcsTest("-host 127.0.0.1 -port 1433 -rptName sql1".split(" "));
        Hashtable collected = new Hashtable();
        MsSqlSysProcessTest.dataForDDTable.put("sql1:1433", collected);
        // Creating another object must leave the static table, and what it holds, in place.
        new MsSqlBlockerTest("-host 127.0.0.2 -port 1433 -rptName sql2".split(" "));
        assertSame(collected, MsSqlSysProcessTest.dataForDDTable.get("sql1:1433"));
    }
}
