import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Oracle tests against a stand-in Oracle driver (StandinJdbcDriver) serving one SID (no connection
 * while that database is down); each query answers with the rows the test gives for it.
 */
public class OraObjFileIoStandinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void installFolder() throws Exception {
        SnmpAgentCase.emptyInstallFolder("ora-standin");
    }

    private ClassLoader agent;

    /** The agent's test of that name, loaded with the stand-in driver. */
    private Object newTest(String type, String... args) throws Exception {
        agent = StandinJdbcDriver.agentWith(tmp.newFolder().toPath(), "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:");
        Object test = agent.loadClass(type).getConstructor(String[].class).newInstance((Object) args);
        set("GenericTest", test, "descMeasures", new Hashtable());
        return test;
    }

    private void serve(String sid, Function<String, Object[][]> rows) throws Exception {
        set("oracle.jdbc.driver.OracleDriver", null, "sid", sid);
        set("oracle.jdbc.driver.OracleDriver", null, "conn", rows == null ? null : connection(rows));
    }

    private void set(String type, Object on, String field, Object value) throws Exception {
        Field f = agent.loadClass(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(on, value);
    }

    private Object get(String type, Object on, String field) throws Exception {
        Field f = agent.loadClass(type).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(on);
    }

    private static void run(Object test) throws Exception {
        test.getClass().getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
    }

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(OraObjFileIoStandinTest.class.getClassLoader(), new Class<?>[] {type}, h));
    }

    /** A connection answering each query with the rows given for it (none if null), columns in order. */
    private static Connection connection(final Function<String, Object[][]> rows) {
        final Statement st = proxy(Statement.class, (p, m, a) -> !m.getName().equals("executeQuery") ? null
            : proxy(ResultSet.class, new java.lang.reflect.InvocationHandler() {
                final Object[][] all = rows.apply((String) a[0]);
                int at = -1;
                public Object invoke(Object r, java.lang.reflect.Method n, Object[] b) {
                    if (n.getName().equals("next")) return all != null && ++at < all.length;
                    Object v = n.getName().startsWith("get") ? all[at][b[0] instanceof Integer ? (Integer) b[0] - 1 : 0] : null;
                    if (n.getName().equals("getString")) return String.valueOf(v);
                    return n.getName().equals("getDouble") ? ((Number) v).doubleValue() : null;
                }
            }));
        return proxy(Connection.class, (p, m, a) -> m.getName().equals("createStatement") ? st : null);
    }

    /** A non-CDB 19c database: the version lookups, no Data Guard, then the test's own query. */
    private static Object[][] version19(String sql, Object[][] own) {
        if (sql.contains("v$instance")) return new Object[][] {{"19.0.0.0.0"}};
        if (sql.contains("v$database")) return new Object[][] {{"NO"}};
        if (sql.contains("v$parameter")) return null;
        return own;
    }

    /** The SID comes from -sid; -info holds the accounts whose invalid objects are counted. */
    @Test
    public void infoListsTheAccountsAndSidNamesTheDatabase() throws Exception {
        Object test = newTest("OraObjTest", "-host", "127.0.0.1", "-port", "1521", "-sid", "ORCL",
            "-info", "SCOTT,HR", "-user", "system", "-password", "pw");
        serve("ORCL", sql -> version19(sql, new Object[][] {{"SCOTT", "EMP_V", "VIEW"}}));
        run(test);
        List scott = (List) ((Hashtable) get("GenericTest", test, "descMeasures")).get("SCOTT");
        assertNotNull("no measures for SCOTT", scott);
        assertEquals("invalid objects", 1.0, ((Number) scott.get(0)).doubleValue(), 0);
    }

    private static Object[] ioRow(String key, double... v) {
        Object[] row = new Object[v.length + 1];
        row[0] = key;
        for (int i = 0; i < v.length; i++)
            row[i + 1] = v[i];
        return row;
    }

    /** Sync read latency over sync reads, then total I/O seconds, as the data file and temp file tests. */
    @Test
    public void otherFileSyncReadLatencyIsPerSyncRead() throws Exception {
        Object test = newTest("OraOtherFileIOTest", "-host", "127.0.0.1", "-port", "1521", "-info", "ORCL",
            "-user", "system", "-password", "pw");
        // columns 2-13: read/write requests and service times, sync reads, sync latency, total I/O
        // seconds, sync reads
        final Object[][][] row = {{ioRow("Control File", 0, 0, 0, 0, 0, 0, 0, 0, 100, 1000, 10, 100)}};
        serve("ORCL", sql -> version19(sql, row[0]));
        run(test);
        row[0] = new Object[][] {ioRow("Control File", 0, 0, 0, 0, 0, 0, 0, 0, 150, 1400, 12, 150)};
        run(test);
        List values = (List) ((Hashtable) get("GenericTest", test, "descMeasures")).get("Control File");
        assertEquals("sync read latency", 8.0, ((Number) values.get(4)).doubleValue(), 1e-9);
        assertEquals("total I/O seconds", 2.0, ((Number) values.get(5)).doubleValue(), 1e-9);
    }

    /** 10 large reads taking 2 s in all average 0.2 s a read. */
    @Test
    public void tempFileReadTimeIsPerRequest() throws Exception {
        Object test = newTest("OraTempFileIOTest", "-host", "127.0.0.1", "-port", "1521", "-info", "ORCL",
            "-user", "system", "-password", "pw");
        // columns: file#, name, filetype, then large/small read requests, their service times (ms),
        // large/small write requests, their service times, sync latency, total I/O s, sync reads
        final Object[][][] row = {{{1, "/u01/temp01.dbf", "Temp File", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}};
        serve("ORCL", sql -> version19(sql, row[0]));
        run(test);
        row[0] = new Object[][] {{1, "/u01/temp01.dbf", "Temp File", 10, 0, 2000, 0, 0, 0, 0, 0, 0, 2, 0}};
        run(test);
        List values = (List) ((Hashtable) get("GenericTest", test, "descMeasures")).get("/u01/temp01.dbf");
        assertEquals("large read time", 0.2, ((Number) values.get(0)).doubleValue(), 1e-9);
    }

    /** The database is down on the first poll and up on the second, which then reports its PDBs. */
    @Test
    public void pdbStatusVersionCheckRetriesAfterAFailedPoll() throws Exception {
        Object test = newTest("OraPdbStatusTest_cf", "-host", "127.0.0.1", "-port", "1521", "-info", "ORCL",
            "-user", "system", "-password", "pw");
        serve("ORCL", null);
        run(test);
        serve("ORCL", sql -> version19(sql, new Object[][] {{"SALESPDB", "READ WRITE", "NO", "2024-01-02 03:04:05"}}));
        run(test);
        List measures = (List) get("GenericTest", test, "measures");
        assertNotNull("no PDB row after the database came up", measures);
        assertEquals("SALESPDB", measures.get(0));
    }
}
