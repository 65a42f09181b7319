/*
 * Runs the Progress OpenEdge tests by subclassing each one with a getConnection override. Most
 * cases route queries to IBMDb2SnapshotTest.SnapshotDriver's queued answers; the throughput case
 * uses a proxy connection built here instead. Each case queues answers and polls once or twice
 * through PgLiveTest.poll or computeMeasures. It then checks per-row values, deltas between polls,
 * or what is still reported after a failed query. SnapshotDriver state is set through static
 * members (answer, fail), so it is reset before every case.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * The Progress OpenEdge tests (ProgressBase) on the JDBC stand-in of {@link IBMDb2SnapshotTest}: each
 * query takes the next queued answer, as the OpenEdge virtual system tables would give it.
 */
public class ProgressVstTest {

    /**
     * Host, port and database name match the URL that standin() opens.
     */
    private static final String[] ARGS = {"-host", "standin", "-port", "8910", "-rptName", "oe1",
            "-database_name", "sampledb", "-username", "dbadmin", "-password", "pw"};

    @Before
    public void freshServer() {
        IBMDb2SnapshotTest.SnapshotDriver.reset();
    }

    /** The connection ProgressBase would open, taken from the stand-in instead of the OpenEdge driver. */
    static Connection standin() {
        // Any failure to connect yields null instead of an exception, leaving the tested code to
        // handle a missing connection.
        try {
            return DriverManager.getConnection("jdbc:datadirect:openedge://standin:8910;databaseName=sampledb");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every area row has the same number "7", so the rows differ only in name and sizes.
     */
    private static Map<String, Object> area(String name, double total, double free) {
        return IBMDb2SnapshotTest.SnapshotDriver.row("AREA_NUMBER", "7", "AREA_NAME", name,
                "TOT_AREA_SIZE_MB", total, "AEEASTATUS_LASTEXTEND", "ext", "FREE_AREA_SIZE_MB", free);
    }

    @Test
    public void storageAreasKeepTheirOwnLinesAndAnEmptyAreaIsZeroPercentUsed() {
        ProStorageAreaTest test = new ProStorageAreaTest(ARGS) {
            public Connection getConnection() { return standin(); }
        };
        // One answer with four rows: A appears twice, B once, and C has a total and free size of
        // 0.
        IBMDb2SnapshotTest.SnapshotDriver.answer(area("A", 100, 50), area("B", 100, 75), area("A", 100, 50),
                area("C", 0, 0));
        Hashtable found = PgLiveTest.poll(test);
        // Rows repeating a name are collected under that name rather than replacing each other.
        assertEquals(2, ((ArrayList) test.ddHash.get("A")).size());
        assertEquals(1, ((ArrayList) test.ddHash.get("B")).size());
        // the percent used of C, whose size is zero
        assertEquals(0.0, ((Double) ((ArrayList) found.get("C")).get(3)).doubleValue(), 0.0);
    }

    /**
     * Only the read and unbuffered-read counts vary; all the write and buffered columns stay 0.
     */
    private static Map<String, Object> file(double reads, double ubreads) {
        return IBMDb2SnapshotTest.SnapshotDriver.row("FILENAME", "sampledb.db", "IOFILE_WRITES", 0,
                "IOFILE_READS", reads, "IOFILE_BREADS", 0, "IOFILE_BWRITES", 0, "IOFILE_UBREADS", ubreads,
                "IOFILE_UBWRITES", 0);
    }

    @Test
    public void fileIoReportsUnbufferedReadsAndTheirShare() {
        ProFileIoTest test = new ProFileIoTest(ARGS) {
            public Connection getConnection() { return standin(); }
        };
        IBMDb2SnapshotTest.SnapshotDriver.answer(file(100, 20));
        // One answer per poll, used in queue order.
        IBMDb2SnapshotTest.SnapshotDriver.answer(file(200, 70));
        PgLiveTest.poll(test);
        ArrayList measures = (ArrayList) PgLiveTest.poll(test).get("sampledb.db");
        // reads, writes, unbuffered reads, ... and the unbuffered share of all reads, in percent
        assertEquals(100.0, ((Double) measures.get(0)).doubleValue(), 0.0);
        // Unbuffered reads: 70 - 20 = 50.
        assertEquals(50.0, ((Double) measures.get(2)).doubleValue(), 0.0);
        // The share uses the second poll's cumulative counts, not the deltas: 70 of 200 reads is
        // 35%.
        assertEquals(35.0, ((Double) measures.get(6)).doubleValue(), 1e-9);
    }

    @Test
    public void aRowWithoutALockKeepsTheUsersCount() {
        ProUsersLockTest test = new ProUsersLockTest(ARGS) {
            public Connection getConnection() { return standin(); }
        };
        IBMDb2SnapshotTest.SnapshotDriver.answer(IBMDb2SnapshotTest.SnapshotDriver.row("USER_NAME", "ann", "LOCK_TYPE", null));
        // The second poll holds one REC lock row and one lock-free row for the same user.
        IBMDb2SnapshotTest.SnapshotDriver.answer(IBMDb2SnapshotTest.SnapshotDriver.row("USER_NAME", "ann", "LOCK_TYPE", "REC"),
                IBMDb2SnapshotTest.SnapshotDriver.row("USER_NAME", "ann", "LOCK_TYPE", null));
        // The first poll, with only a lock-free row, sets the baseline for ann.
        PgLiveTest.poll(test);
        // one lock more than on the first poll
        assertEquals(1.0, ((Double) ((ArrayList) PgLiveTest.poll(test).get("ann")).get(0)).doubleValue(), 0.0);
    }

    /** A connection answering with one server, whose "_Server-..." columns are read under the aliases the query gives them. */
    private static Connection actServer(final Map<String, Object> columns) {
        ClassLoader loader = ProgressVstTest.class.getClassLoader();
        final Map<String, Object> row = new HashMap<>();
        final boolean[] read = {false};
        // next returns true exactly once, because the assignment flips read[0]; getDouble reads by
        // column label from row, and every other call returns null.
        final Object rs = Proxy.newProxyInstance(loader, new Class<?>[] {ResultSet.class}, (p, m, a) ->
                m.getName().equals("next") ? !read[0] && (read[0] = true)
                : m.getName().equals("getDouble") ? ((Number) row.get(a[0])).doubleValue() : null);
        final Object st = Proxy.newProxyInstance(loader, new Class<?>[] {Statement.class}, (p, m, a) -> {
            if (!m.getName().equals("executeQuery")) return null;
            // Each quoted "_Server-..." column followed by an alias maps that alias to the
            // column's value in columns, so getDouble finds the value by alias.
            Matcher alias = Pattern.compile("\"(_Server-\\w+)\" (\\w+)").matcher((String) a[0]);
            while (alias.find()) row.put(alias.group(2), columns.get(alias.group(1)));
            return rs;
        });
        // Only createStatement is answered; other Connection calls, including close, return null.
        return (Connection) Proxy.newProxyInstance(loader, new Class<?>[] {Connection.class},
                (p, m, a) -> m.getName().equals("createStatement") ? st : null);
    }

    /**
     * Query and transaction counters stay 0; only traffic varies between polls.
     */
    private static Map<String, Object> traffic(double bytesSent, double bytesReceived, double msgsSent, double msgsReceived) {
        return IBMDb2SnapshotTest.SnapshotDriver.row("_Server-ByteSent", bytesSent, "_Server-ByteRec", bytesReceived,
                "_Server-MsgSent", msgsSent, "_Server-MsgRec", msgsReceived, "_Server-QryRec", 0, "_Server-Trans", 0);
    }

    @Test
    public void trafficSentByTheServerIsReportedAsSent() {
        // One entry per expected getConnection call: zeros first, then 2 MiB sent, 1 MiB received,
        // 40 and 10 messages.
        final LinkedList<Map<String, Object>> polls = new LinkedList<>(Arrays.asList(traffic(0, 0, 0, 0),
                traffic(2 * 1048576, 1048576, 40, 10)));
        ProThroughputTest test = new ProThroughputTest(ARGS) {
            public Connection getConnection() { return actServer(polls.poll()); }
        };
        test.computeMeasures(new Hashtable());
        test.computeMeasures(new Hashtable());
        // MB sent, MB received, messages sent, messages received
        assertEquals(Arrays.asList(2.0, 1.0, 40.0, 10.0), test.measures.subList(0, 4));
    }

    @Test
    public void aFailedQueryStillReportsTheConnection() {
        ProDbAvailableTest test = new ProDbAvailableTest(ARGS) {
            public Connection getConnection() { return standin(); }
        };
        // Set before the only poll, with no answer queued, so the query fails after the connection
        // opens.
        IBMDb2SnapshotTest.SnapshotDriver.fail = true;
        test.computeMeasures(new Hashtable());
        assertNotNull("no measures", test.measures);
        // connected (100), but the table query gave nothing (-5)
        assertEquals(100.0, ((Double) test.measures.get(2)).doubleValue(), 0.0);
        assertEquals(-5.0, ((Double) test.measures.get(4)).doubleValue(), 0.0);
    }
}
