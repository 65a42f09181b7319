/*
 * Runs HanaDbWorkloadTest through a class loader returned by StandinJdbcDriver.agentWith. The
 * static conn field of that loader's driver class holds a proxy Connection whose every query
 * yields one fixed row. The test's fields are set by reflection against the classes from that
 * loader. computeMeasures then runs twice with identical counters, so the second run sees no
 * change since the first.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HANA workload test against a stand-in com.sap.db.jdbc.Driver (StandinJdbcDriver) whose
 * connection answers each query with the m_workload rows the test gives.
 */
public class HanaWorkloadStandinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a dynamic proxy of the one interface type, and handler h answers every call on it.
     */
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(HanaWorkloadStandinTest.class.getClassLoader(), new Class<?>[] {type}, h));
    }

    /** A connection whose every query answers with the one row given, its columns in order. */
    private static Connection connection(final String... row) {
        // Only executeQuery gets an answer, a new one-row ResultSet, and every other statement
        // call returns null.
        final PreparedStatement st = proxy(PreparedStatement.class, (p, m, a) -> !m.getName().equals("executeQuery") ? null
            : proxy(ResultSet.class, new java.lang.reflect.InvocationHandler() {
                // This flag belongs to each ResultSet, so every query starts again at its one row.
                boolean read;
                public Object invoke(Object r, java.lang.reflect.Method n, Object[] b) {
                    // The first next() sets read and returns true, and every later call returns
                    // false.
                    if (n.getName().equals("next")) return !read && (read = true);
                    // getString takes JDBC's 1-based index, so getString(1) returns "hana1" and
                    // getString(3) returns "100".
                    return n.getName().equals("getString") ? row[(Integer) b[0] - 1] : null;
                }
            }));
        // Every prepareStatement returns the same statement, so every query sees the same row.
        return proxy(Connection.class, (p, m, a) -> m.getName().equals("prepareStatement") ? st : null);
    }

    /**
     * getDeclaredField finds only fields declared by that exact class, so callers must name the
     * declaring class. The argument on is null for a static field.
     */
    private static void set(Class<?> type, Object on, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(on, value);
    }

    @Test
    public void intervalWithoutCommitsOrRollbacksHasNoRollbackPercentage() throws Exception {
        // The driver and test classes must come from this loader, so the field and the constructor
        // are reached by reflection rather than by direct reference.
        ClassLoader agent = StandinJdbcDriver.agentWith(tmp.newFolder().toPath(), "com.sap.db.jdbc.Driver", "jdbc:sap://");
        set(agent.loadClass("com.sap.db.jdbc.Driver"), null, "conn", connection("hana1", "30015", "100", "5", "20", "50", "10"));
        Class<?> type = agent.loadClass("HanaDbWorkloadTest");
        Object test = type.getConstructor(String[].class).newInstance((Object) new String[] {"-host", "127.0.0.1",
            "-port", "30015", "-user", "SYSTEM", "-password", "pw"});
        // The test keeps this table so it can read the row back, and it sets the field on
        // GenericTest, where it is declared.
        Hashtable descMeasures = new Hashtable();
        set(agent.loadClass("GenericTest"), test, "descMeasures", descMeasures);
        set(agent.loadClass("EgTest"), test, "timeSinceLastTest", 60.0);
        // the first run sets the baseline; by the second no counter has moved
        type.getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
        type.getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
        // The row is keyed host:port from the first two columns, "hana1" and "30015".
        List measures = (List) descMeasures.get("hana1:30015");
        // With no commits or rollbacks between the runs, the rollback percentage is expected as 0
        // and not left undefined.
        assertEquals("rollback percentage", new Double(0), measures.get(5));
    }
}
