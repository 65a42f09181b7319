/*
 * Runs the database snapshot tests against a JDBC driver registered in this class for URLs on host
 * "standin". The driver answers each executeQuery with the next queued list of rows. Connections,
 * statements, result sets and metadata are built as dynamic proxies, and all driver state is
 * static, so @Before resets it for each test. Each test queues its answers in the order the test
 * under check will query. It then calls computeMeasures once or twice and checks measures derived
 * from the differences between polls.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

/**
 * The DB2 tests (IBMDb2*Test on DB2JdbcHelper) against a stand-in JDBC driver for the host
 * "standin": each query answers with the next queued rows of the snapshot function.
 */
public class IBMDb2SnapshotTest {

    /**
     * A JDBC driver for URLs whose host is "standin" (DB2 or Informix): each executeQuery takes the
     * next queued result (a list of rows, a row maps column names to values in column order); a
     * query naming a function in {@link #unknownFunction} or any query while {@link #fail} is set
     * throws, as a server would. Closed connections are counted.
     */
    public static class SnapshotDriver implements Driver {
        /**
         * A FIFO queue. Each answer call adds one result, and each executeQuery removes one.
         */
        static final LinkedList<List<Map<String, Object>>> results = new LinkedList<>();
        /**
         * Version reported by connection metadata, plus counts of connect and close calls.
         */
        static int major = 9, minor = 7, opened, closed;
        /**
         * When set, every execute call throws.
         */
        static boolean fail;
        static String unknownFunction;

        static {
            try {
                // Runs when the class is first initialized, which is at the reset call in @Before,
                // before any connection is requested.
                DriverManager.registerDriver(new SnapshotDriver());
            } catch (SQLException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        static void reset() {
            results.clear();
            major = 9;
            minor = 7;
            opened = closed = 0;
            fail = false;
            unknownFunction = null;
        }

        /** A row of the named columns, given as name, value pairs. */
        static Map<String, Object> row(Object... nameValues) {
            // Insertion order is kept so that getXxx(int) can find a column by its position.
            Map<String, Object> row = new LinkedHashMap<>();
            // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameValues.length; i += 2)
                row.put((String) nameValues[i], nameValues[i + 1]);
            return row;
        }

        @SafeVarargs
        static void answer(Map<String, Object>... rows) {
            results.add(Arrays.asList(rows));
        }

        /**
         * Default result for methods the proxies do not handle. An InvocationHandler that returns
         * null for a primitive return type causes a NullPointerException, so boolean, int, long
         * and double get zero values.
         */
        private static Object none(Method m) {
            Class<?> t = m.getReturnType();
            if (t == boolean.class) return false;
            if (t == int.class) return 0;
            if (t == long.class) return 0L;
            if (t == double.class) return 0D;
            return null;
        }

        private static <T> T proxy(Class<T> type, InvocationHandler h) {
            return type.cast(Proxy.newProxyInstance(SnapshotDriver.class.getClassLoader(), new Class<?>[] {type}, h));
        }

        private static ResultSet resultSet(final List<Map<String, Object>> rows) {
            // Starts before the first row, so the first next() moves to row 0 and returns false
            // once past the last row.
            final int[] at = {-1};
            return proxy(ResultSet.class, (p, m, a) -> {
                String n = m.getName();
                if (n.equals("next"))
                    return ++at[0] < rows.size();
                // Single-argument getters only. An Integer argument is a 1-based column position;
                // a String is a name upper-cased before lookup, so getString("db_name") reads
                // DB_NAME.
                if (n.startsWith("get") && a != null && a.length == 1) {
                    Map<String, Object> row = rows.get(at[0]);
                    Object v = a[0] instanceof Integer ? new ArrayList<>(row.values()).get((Integer) a[0] - 1)
                            : row.get(((String) a[0]).toUpperCase());
                    if (n.equals("getString"))
                        return v == null ? null : String.valueOf(v);
                    // Numeric getters parse the value's string form, and a missing value reads as
                    // 0.
                    double d = v == null ? 0 : Double.parseDouble(String.valueOf(v));
                    // getInt truncates, for example 2.9 becomes 2; every other numeric getter
                    // returns a double.
                    return n.equals("getInt") ? (Object) (int) d : (Object) d;
                }
                return none(m);
            });
        }

        private static Statement statement() {
            return proxy(Statement.class, (p, m, a) -> {
                if (m.getName().startsWith("execute")) {
                    String q = (String) a[0];
                    // The unknown function matches only when its name is followed by "(", and the
                    // check covers every execute method, not just executeQuery.
                    if (fail || (unknownFunction != null && q.indexOf(unknownFunction + "(") >= 0))
                        throw new SQLException("SQL0440N No authorized routine named in " + q);
                    // Only executeQuery consumes a queued answer; with the queue empty it returns
                    // a result set with no rows.
                    if (m.getName().equals("executeQuery"))
                        return resultSet(results.isEmpty() ? new ArrayList<>() : results.poll());
                }
                return none(m);
            });
        }

        public Connection connect(String url, Properties info) {
            // Returning null tells DriverManager that this URL belongs to another driver.
            if (url.indexOf("//standin:") < 0)
                return null;
            opened++;
            final DatabaseMetaData meta = proxy(DatabaseMetaData.class, (p, m, a) ->
                    m.getName().equals("getDatabaseMajorVersion") ? major
                    : m.getName().equals("getDatabaseMinorVersion") ? minor : none(m));
            return proxy(Connection.class, (p, m, a) -> {
                switch (m.getName()) {
                    case "createStatement": return statement();
                    case "getMetaData": return meta;
                    // Compared with opened, this shows whether the test under check closes what it
                    // opens.
                    case "close": closed++; return null;
                    default: return none(m);
                }
            });
        }

        public boolean acceptsURL(String url) { return url.indexOf("//standin:") >= 0; }
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
        public int getMajorVersion() { return 1; }
        public int getMinorVersion() { return 0; }
        public boolean jdbcCompliant() { return false; }
        public Logger getParentLogger() { return Logger.getGlobal(); }
    }

    /**
     * Host standin sends every connection from these tests to SnapshotDriver.
     */
    private static final String[] ARGS = {"-host", "standin", "-port", "50000", "-user", "db2inst1",
            "-password", "pw", "-database", "SAMPLE", "-include_db", "SAMPLE", "-exclude_db", "none"};

    @Before
    public void freshServer() {
        SnapshotDriver.reset();
    }

    /**
     * One activity row: the database name followed by six statement counters.
     */
    private static Map<String, Object> activity(String db, int dynamic, int select, int uid, int failed, int stat, int ddl) {
        return SnapshotDriver.row("DB_NAME", db, "DYNAMIC_SQL_STMTS", dynamic, "SELECT_SQL_STMTS", select,
                "UID_SQL_STMTS", uid, "FAILED_SQL_STMTS", failed, "STATIC_SQL_STMTS", stat, "DDL_SQL_STMTS", ddl);
    }

    @Test
    public void databaseOnItsFirstRunHasNoRatesOfAnother() {
        IBMDb2ActivityTest test = new IBMDb2ActivityTest(ARGS);
        test.descMeasures = new Hashtable();
        test.timeSinceLastTest = 10;
        SnapshotDriver.answer(activity("SAMPLE", 100, 50, 20, 0, 100, 0));
        // The first poll only records SAMPLE's counters as a baseline.
        test.computeMeasures(new Hashtable());
        // SAMPLE has its baseline and computes rates; TOOLSDB appears now, after it
        SnapshotDriver.answer(activity("SAMPLE", 200, 100, 40, 10, 100, 0), activity("TOOLSDB", 5, 5, 0, 0, 5, 0));
        test.computeMeasures(new Hashtable());
        // Dynamic statements went from 100 to 200 over timeSinceLastTest 10, so (200 - 100) / 10 =
        // 10.
        assertEquals(new Double(10), ((List) test.descMeasures.get("SAMPLE")).get(0));
        // TOOLSDB has no earlier row, so all seven of its measures are -5 rather than rates worked
        // out against another database's counters.
        assertEquals("new database", Arrays.asList(-5D, -5D, -5D, -5D, -5D, -5D, -5D), test.descMeasures.get("TOOLSDB"));
    }

    private static Map<String, Object> agents(int fromPool, int createdEmptyPool) {
        return SnapshotDriver.row("AGENTS_REGISTERED", 10, "AGENTS_WAITING_ON_TOKEN", 0, "IDLE_AGENTS", 2,
                "AGENTS_FROM_POOL", fromPool, "AGENTS_CREATED_EMPTY_POOL", createdEmptyPool, "AGENTS_STOLEN", 0);
    }

    @Test
    public void agentsAllCreatedOnAnEmptyPoolGiveAZeroHitRatio() {
        IBMDb2AgentsTest test = new IBMDb2AgentsTest(ARGS);
        test.timeSinceLastTest = 10;
        SnapshotDriver.answer(agents(100, 10));
        test.computeMeasures(new Hashtable());
        // none of the 10 agents obtained since came from the pool
        SnapshotDriver.answer(agents(100, 20));
        test.computeMeasures(new Hashtable());
        // AGENTS_FROM_POOL stays at 100 while AGENTS_CREATED_EMPTY_POOL rises by 10, so the ratio
        // is 0 / (0 + 10) = 0.
        assertEquals("pool hit ratio", new Double(0), test.measures.get(3));
    }

    @Test
    public void failedSnapshotQueryClosesTheConnection() {
        IBMDb2DbmTest test = new IBMDb2DbmTest(ARGS);
        // The failure hits the first query, after the connection is already open.
        SnapshotDriver.fail = true;
        test.computeMeasures(new Hashtable());
        // One connection is opened and exactly one is closed despite the exception.
        assertEquals(1, SnapshotDriver.opened);
        assertEquals("connections closed", 1, SnapshotDriver.closed);
    }

    private static Map<String, Object> pool(int dataL, int dataP, int indexL, int indexP, int asyncData, int asyncIndex) {
        return SnapshotDriver.row("DB_NAME", "SAMPLE", "POOL_DATA_L_READS", dataL, "POOL_DATA_P_READS", dataP,
                "POOL_INDEX_L_READS", indexL, "POOL_INDEX_P_READS", indexP, "POOL_ASYNC_DATA_READS", asyncData,
                "POOL_ASYNC_INDEX_READS", asyncIndex);
    }

    @Test
    public void asyncReadsAreAShareOfThePhysicalReads() {
        IBMDb2PoolTest test = new IBMDb2PoolTest(ARGS);
        test.descMeasures = new Hashtable();
        SnapshotDriver.answer(pool(0, 0, 0, 0, 0, 0));
        test.computeMeasures(new Hashtable());
        // 1000 logical and 100 physical reads, 60 of them by the prefetchers
        SnapshotDriver.answer(pool(800, 80, 200, 20, 50, 10));
        test.computeMeasures(new Hashtable());
        List measures = (List) test.descMeasures.get("SAMPLE");
        // Physical reads rise by 80 + 20 = 100 and async reads by 50 + 10 = 60, so the share is 60
        // / 100 = 60%.
        assertEquals("async read percentage", 60D, ((Double) measures.get(3)).doubleValue(), 0.001);
    }

    @Test
    public void serverNotReachedReportsTheServiceDown() throws Exception {
        int closedPort;
        // Opening and closing a socket yields a port with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        IBMDb2ServiceTest test = new IBMDb2ServiceTest(new String[] {"-host", "127.0.0.1", "-port", "" + closedPort,
                "-user", "db2inst1", "-password", "pw", "-database", "SAMPLE", "-query", "none"});
        test.computeMeasures(new Hashtable());
        // Availability 0 and response time -5 when no connection is made.
        assertEquals("availability, response time", Arrays.asList(0D, -5D), test.measures);
    }

    @Test
    public void version95ServerListsItsTablespaces() {
        IBMDb2TbsTest test = new IBMDb2TbsTest(ARGS);
        test.descMeasures = new Hashtable();
        // DB2 9.5 has no SNAP_GET_TBSP_PART_V97 yet
        SnapshotDriver.minor = 5;
        // Queries naming this function throw, so the single queued answer goes to a query that
        // does not use it.
        SnapshotDriver.unknownFunction = "SNAP_GET_TBSP_PART_V97";
        SnapshotDriver.answer(SnapshotDriver.row("TABLESPACE_NAME", "USERSPACE1", "TABLESPACE_TYPE", 0,
                "USABLE_PAGES", 1000, "USED_PAGES", 750, "FREE_PAGES", 250, "PAGE_SIZE", 4096));
        test.computeMeasures(new Hashtable());
        List measures = (List) test.descMeasures.get("SAMPLE_USERSPACE1");
        assertNotNull("no tablespace measures", measures);
        // Free pages 250 of 1000 usable pages gives 25%. The row key joins the database and
        // tablespace names with "_".
        assertEquals("free percent", 25D, ((Double) measures.get(4)).doubleValue(), 0.001);
    }
}
