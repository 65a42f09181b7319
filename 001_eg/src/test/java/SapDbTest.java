/*
 * Runs the MaxDB test classes without a database. Each test is an anonymous subclass whose
 * getOutput override returns hand-built rows, each a Hashtable from column name to string value.
 * Tests that need a previous poll call computeMeasures twice and swap the returned rows between
 * the calls. Assertions read measures, descMeasures or ddResults, where -5 marks a measure with no
 * value.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The SAP DB (MaxDB) tests (Db*Test on DbBaseTest) computing their measures from the rows of their
 * system table queries. No SAP DB server runs here, so each test's getOutput hands it the rows.
 */
public class SapDbTest {

    private static final String[] ARGS = {"-host", "127.0.0.1", "-port", "7210", "-databasename", "EGDB",
            "-username", "control", "-password", "control"};

    /** A row of the named columns, given as name, value pairs. */
    private static Hashtable row(String... nameValues) {
        Hashtable row = new Hashtable();
        // nameValues must have an even length, because an odd trailing name makes nameValues[i +
        // 1] throw.
        for (int i = 0; i < nameValues.length; i += 2)
            row.put(nameValues[i], nameValues[i + 1]);
        return row;
    }

    private static ArrayList rows(Hashtable... rows) {
        ArrayList list = new ArrayList();
        for (Hashtable row : rows)
            list.add(row);
        return list;
    }

    /**
     * This is the DESCRIPTION/VALUE row shape that the activity and lock queries are given here.
     */
    private static Hashtable desc(String description, String value) {
        return row("DESCRIPTION", description, "VALUE", value);
    }

    @Test
    public void rollbackCounterResetGivesNoRollbackPercentage() {
        // The one-element array lets the anonymous subclass return rows that the test replaces
        // between polls, since a captured local must be effectively final.
        final ArrayList[] data = new ArrayList[1];
        DbActivityTest test = new DbActivityTest(ARGS) {
            public ArrayList getOutput(String sql) { return data[0]; }
            protected ArrayList getActivityData() { return data[0]; }
        };
        // This is the 60 s window behind the rate: commits go from 100 to 160, so the first
        // measure expects 60 / 60 = 1.
        test.timeSinceLastTest = 60;
        data[0] = rows(desc("COMMITs", "100"), desc("ROLLBACKs", "50"));
        test.computeMeasures(new Hashtable());
        // 60 more commits in 60 s; the rollback counter went back (a restart)
        data[0] = rows(desc("COMMITs", "160"), desc("ROLLBACKs", "10"));
        test.computeMeasures(new Hashtable());
        List measures = test.measures;
        assertEquals(new Double(1), measures.get(0));
        assertEquals(new Double(-5), measures.get(1));
        assertEquals("rollback percentage", new Double(-5), measures.get(2));
    }

    @Test
    public void shortLockStatisticsStillGiveTenMeasures() {
        DbLocksTest test = new DbLocksTest(ARGS) {
            public ArrayList getOutput(String sql) {
                // Queries are told apart by a substring of their SQL text, and any other query
                // gets null.
                if (sql.indexOf("lockliststatistics") >= 0)
                    return rows(desc("TRANSACTIONS HOLDING     LOCKS", "3"));
                if (sql.indexOf("monitor_lock") >= 0)
                    return rows(desc("Lock list deadlocks", "4"), desc("Lock list TRANSACTIONS HOLDING     LOCKS", "2"));
                return null;
            }
        };
        test.computeMeasures(new Hashtable());
        List measures = test.measures;
        assertNotNull("no measures", measures);
        // The expected count stays ten even though only one lock list row and two monitor rows are
        // supplied.
        assertEquals(10, measures.size());
        // one recognised lock list row, two of the six monitor rows; the missing ones are -5
        assertEquals(new Double(3), measures.get(1));
        assertEquals(new Double(-5), measures.get(2));
        assertEquals(new Double(2), measures.get(5));
        assertEquals(new Double(-5), measures.get(9));
    }

    @Test
    public void eachLogQueueHasItsOwnBaseline() {
        final ArrayList[] data = new ArrayList[1];
        DbLogQueueTest test = new DbLogQueueTest(ARGS) {
            public ArrayList getOutput(String sql) { return data[0]; }
        };
        test.timeSinceLastTest = 60;
        // A fresh descMeasures before each poll means the later assertions read only the second
        // poll's entries.
        test.descMeasures = new Hashtable();
        data[0] = rows(row("QUEUEID", "1", "QUEUEINSERTCOUNT", "100"), row("QUEUEID", "2", "QUEUEINSERTCOUNT", "1000"));
        test.computeMeasures(new Hashtable());
        test.descMeasures = new Hashtable();
        data[0] = rows(row("QUEUEID", "1", "QUEUEINSERTCOUNT", "160"), row("QUEUEID", "2", "QUEUEINSERTCOUNT", "1030"));
        test.computeMeasures(new Hashtable());
        // The expected values are per-queue differences, 160 - 100 = 60 and 1030 - 1000 = 30. They
        // only come out this way if each QUEUEID keeps its own earlier count.
        assertEquals(new Double(60), ((List) test.descMeasures.get("1")).get(1));
        assertEquals(new Double(30), ((List) test.descMeasures.get("2")).get(1));
    }

    @Test
    public void eachSessionHasItsOwnCacheBaseline() {
        final ArrayList[] data = new ArrayList[1];
        DbSessCacheTest test = new DbSessCacheTest(ARGS) {
            public ArrayList getOutput(String sql) { return data[0]; }
        };
        data[0] = rows(row("SESSIONID", "11", "ACCESSCOUNT", "100", "SUCCESSFULACCESSCOUNT", "90"),
                row("SESSIONID", "12", "ACCESSCOUNT", "1000", "SUCCESSFULACCESSCOUNT", "500"));
        test.computeMeasures(new Hashtable());
        // session 11: 90 hits of 100 accesses, session 12: 50 of 100
        data[0] = rows(row("SESSIONID", "11", "ACCESSCOUNT", "200", "SUCCESSFULACCESSCOUNT", "180"),
                row("SESSIONID", "12", "ACCESSCOUNT", "1100", "SUCCESSFULACCESSCOUNT", "550"));
        test.computeMeasures(new Hashtable());
        // Both sessions together give 100 + 100 = 200 new accesses and 90 + 50 = 140 new hits, so
        // 140 / 200 = 70 %.
        assertEquals(new Double(70), test.measures.get(0));
    }

    @Test
    public void sessionStartKeepsItsHourOfTheDay() {
        DbSessionsTest test = new DbSessionsTest(ARGS) {
            public ArrayList getOutput(String sql) {
                // The start timestamps carry microseconds, and one of them is an afternoon hour.
                return rows(session("11", "2026-12-12 15:30:00.123456"), session("12", "2026-12-12 12:05:00.000000"));
            }
        };
        test.computeMeasures(new Hashtable());
        // Column 3 of each ddResults row expects MM/dd/yyyy HH:mm:ss with the microseconds
        // dropped, and 15:30 must stay 15:30 rather than turning into a 12-hour value.
        assertEquals("12/12/2026 15:30:00", ((List) test.ddResults.get(0)).get(3));
        assertEquals("12/12/2026 12:05:00", ((List) test.ddResults.get(1)).get(3));
    }

    private static Hashtable session(String id, String start) {
        return row("SESSIONID", id, "SESSIONTYPE", "USER", "USERNAME", "MONA", "STARTDATE", start,
                "APPLICATIONNODE", "app1", "APPLICATIONPROCESS", "4711", "APPLICATIONTYPE", "JDBC",
                "CATALOGCACHEUSEDSIZE", "2048");
    }
}
