import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SQL Server lock wait test against a stand-in jTDS driver (StandinJdbcDriver) whose connection
 * answers the version query with 15.0 and every other query with the waiting lock rows the test gives.
 */
public class MsSqlLockWaitStandinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(MsSqlLockWaitStandinTest.class.getClassLoader(), new Class<?>[] {type}, h));
    }

    private static ResultSet rows(final List<String[]> rows) {
        return proxy(ResultSet.class, new java.lang.reflect.InvocationHandler() {
            int at = -1;
            public Object invoke(Object r, java.lang.reflect.Method m, Object[] a) {
                if (m.getName().equals("next")) return ++at < rows.size();
                return m.getName().equals("getString") ? rows.get(at)[(Integer) a[0] - 1] : null;
            }
        });
    }

    /** A waiting lock row of the test's query: waiter, lock, wait in ms, holder and its text. */
    private static String[] lockRow(String mode, String waitMs) {
        return new String[] {"61", "ws1", "app", ".Net", "bob", "DOM", "bob", "shop", "KEY", mode, "WAIT", "TRANSACTION",
            waitMs, "55", "ws2", "app", ".Net", "ann", "DOM", "ann", "update orders set qty = 1"};
    }

    /** Runs one poll against the given lock rows and returns the measures by lock mode name. */
    private Hashtable poll(String[]... lockRows) throws Exception {
        ClassLoader agent = StandinJdbcDriver.agentWith(tmp.newFolder().toPath(), "net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:");
        final List<String[]> locks = Arrays.asList(lockRows);
        final Statement st = proxy(Statement.class, (p, m, a) -> !m.getName().equals("executeQuery") ? null
            : rows(((String) a[0]).contains("SERVERPROPERTY") ? Arrays.<String[]>asList(new String[] {"15.0.2000.5"}) : locks));
        Field conn = agent.loadClass("net.sourceforge.jtds.jdbc.Driver").getField("conn");
        conn.set(null, proxy(Connection.class, (p, m, a) -> m.getName().equals("createStatement") ? st : null));
        Class<?> type = agent.loadClass("MsSqlLockWaitTest");
        Object test = type.getConstructor(String[].class).newInstance((Object) new String[] {"-host", "127.0.0.1",
            "-port", "1433", "-rptName", "sql1", "-user", "sa", "-password", "pw"});
        Hashtable descMeasures = new Hashtable();
        Field f = agent.loadClass("GenericTest").getDeclaredField("descMeasures");
        f.setAccessible(true);
        f.set(test, descMeasures);
        type.getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
        return descMeasures;
    }

    /** The average wait is reported in seconds. */
    @Test
    public void averageWaitIsInSeconds() throws Exception {
        Hashtable measures = poll(lockRow("X", "2500"));
        assertEquals(Arrays.asList(1.0, 2.5), measures.get("Exclusive"));
    }

    /** A session waiting on a key-range lock (a mode without a measure) leaves the other modes' measures. */
    @Test
    public void keyRangeLockWaitKeepsTheOtherModes() throws Exception {
        Hashtable measures = poll(lockRow("RangeS_U", "1000"), lockRow("X", "2500"));
        List exclusive = (List) measures.get("Exclusive");
        assertNotNull(measures.toString(), exclusive);
        assertEquals(1.0, exclusive.get(0));
    }
}
