import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SQL Server lock wait test against a stand-in jTDS driver. ConnectionManager instantiates
 * net.sourceforge.jtds.jdbc.Driver by name (the real one needs a server), so the agent's own classes
 * are loaded anew by a loader whose driver, compiled here, hands out the test's connection: the
 * version query answers 15.0, every other query the waiting lock rows the test gives.
 */
public class MsSqlLockWaitStandinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String DRIVER = "package net.sourceforge.jtds.jdbc;\n"
        + "public class Driver implements java.sql.Driver {\n"
        + "  public static java.sql.Connection conn;\n"
        + "  public java.sql.Connection connect(String url, java.util.Properties p) { return url.startsWith(\"jdbc:jtds:\") ? conn : null; }\n"
        + "  public boolean acceptsURL(String url) { return url.startsWith(\"jdbc:jtds:\"); }\n"
        + "  public java.sql.DriverPropertyInfo[] getPropertyInfo(String u, java.util.Properties p) { return new java.sql.DriverPropertyInfo[0]; }\n"
        + "  public int getMajorVersion() { return 1; }\n"
        + "  public int getMinorVersion() { return 0; }\n"
        + "  public boolean jdbcCompliant() { return false; }\n"
        + "  public java.util.logging.Logger getParentLogger() { return null; }\n"
        + "}\n";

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
        Path dir = tmp.newFolder().toPath();
        Path src = dir.resolve("Driver.java");
        Files.write(src, DRIVER.getBytes("UTF-8"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        URL agentClasses = GenericTest.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader agent = new URLClassLoader(new URL[] {dir.toUri().toURL(), agentClasses}, getClass().getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(name);
                if (c == null && (name.indexOf('.') < 0 || name.equals("net.sourceforge.jtds.jdbc.Driver")))
                    try { c = findClass(name); } catch (ClassNotFoundException e) { }
                return c != null ? c : super.loadClass(name, resolve);
            }
        };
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
