import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HANA workload test against a stand-in HANA driver. ConnectionManager instantiates
 * com.sap.db.jdbc.Driver by name (the real one needs a HANA server), so the agent's own classes are
 * loaded anew by a loader whose com.sap.db.jdbc.Driver, compiled here, hands out the test's
 * connection; each query answers with the m_workload rows the test gives.
 */
public class HanaWorkloadStandinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String DRIVER = "package com.sap.db.jdbc;\n"
        + "public class Driver implements java.sql.Driver {\n"
        + "  public static java.sql.Connection conn;\n"
        + "  public java.sql.Connection connect(String url, java.util.Properties p) { return url.startsWith(\"jdbc:sap://\") ? conn : null; }\n"
        + "  public boolean acceptsURL(String url) { return url.startsWith(\"jdbc:sap://\"); }\n"
        + "  public java.sql.DriverPropertyInfo[] getPropertyInfo(String u, java.util.Properties p) { return new java.sql.DriverPropertyInfo[0]; }\n"
        + "  public int getMajorVersion() { return 1; }\n"
        + "  public int getMinorVersion() { return 0; }\n"
        + "  public boolean jdbcCompliant() { return false; }\n"
        + "  public java.util.logging.Logger getParentLogger() { return null; }\n"
        + "}\n";

    /** The agent's default-package classes and the stand-in driver, loaded before the parent's. */
    private ClassLoader agentWithStandinDriver() throws Exception {
        Path dir = tmp.newFolder().toPath();
        Path src = dir.resolve("Driver.java");
        Files.write(src, DRIVER.getBytes("UTF-8"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        URL agentClasses = GenericTest.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[] {dir.toUri().toURL(), agentClasses}, getClass().getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(name);
                if (c == null && (name.indexOf('.') < 0 || name.equals("com.sap.db.jdbc.Driver")))
                    try { c = findClass(name); } catch (ClassNotFoundException e) { }
                return c != null ? c : super.loadClass(name, resolve);
            }
        };
    }

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(HanaWorkloadStandinTest.class.getClassLoader(), new Class<?>[] {type}, h));
    }

    /** A connection whose every query answers with the one row given, its columns in order. */
    private static Connection connection(final String... row) {
        final PreparedStatement st = proxy(PreparedStatement.class, (p, m, a) -> !m.getName().equals("executeQuery") ? null
            : proxy(ResultSet.class, new java.lang.reflect.InvocationHandler() {
                boolean read;
                public Object invoke(Object r, java.lang.reflect.Method n, Object[] b) {
                    if (n.getName().equals("next")) return !read && (read = true);
                    return n.getName().equals("getString") ? row[(Integer) b[0] - 1] : null;
                }
            }));
        return proxy(Connection.class, (p, m, a) -> m.getName().equals("prepareStatement") ? st : null);
    }

    private static void set(Class<?> type, Object on, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(on, value);
    }

    @Test
    public void intervalWithoutCommitsOrRollbacksHasNoRollbackPercentage() throws Exception {
        ClassLoader agent = agentWithStandinDriver();
        set(agent.loadClass("com.sap.db.jdbc.Driver"), null, "conn", connection("hana1", "30015", "100", "5", "20", "50", "10"));
        Class<?> type = agent.loadClass("HanaDbWorkloadTest");
        Object test = type.getConstructor(String[].class).newInstance((Object) new String[] {"-host", "127.0.0.1",
            "-port", "30015", "-user", "SYSTEM", "-password", "pw"});
        Hashtable descMeasures = new Hashtable();
        set(agent.loadClass("GenericTest"), test, "descMeasures", descMeasures);
        set(agent.loadClass("EgTest"), test, "timeSinceLastTest", 60.0);
        // the first run sets the baseline; by the second no counter has moved
        type.getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
        type.getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
        List measures = (List) descMeasures.get("hana1:30015");
        assertEquals("rollback percentage", new Double(0), measures.get(5));
    }
}
