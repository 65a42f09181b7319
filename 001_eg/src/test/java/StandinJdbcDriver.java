import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

/**
 * A stand-in for a vendor's JDBC driver, for tests of the agent's database tests. ConnectionManager
 * instantiates the vendor's driver by name (the real one needs its server), so the agent's own
 * default-package classes are loaded anew by a loader whose driver of that name, compiled here, hands
 * out the connection set in its static "conn" for the URLs it accepts; once its static "sid" is set,
 * only for a URL that ends with that SID.
 */
final class StandinJdbcDriver {

    private StandinJdbcDriver() {
    }

    /** The agent's default-package classes and the stand-in driver, loaded before the parent's. */
    static ClassLoader agentWith(Path dir, final String driverName, String urlPrefix) throws Exception {
        int dot = driverName.lastIndexOf('.');
        Path src = dir.resolve(driverName.substring(dot + 1) + ".java");
        Files.write(src, ("package " + driverName.substring(0, dot) + ";\n"
            + "public class " + driverName.substring(dot + 1) + " implements java.sql.Driver {\n"
            + "  public static java.sql.Connection conn;\n"
            + "  public static String sid;\n"
            + "  public java.sql.Connection connect(String url, java.util.Properties p) {\n"
            + "    return acceptsURL(url) && (sid == null || url.endsWith(\":\" + sid) || url.endsWith(\"/\" + sid)) ? conn : null; }\n"
            + "  public boolean acceptsURL(String url) { return url.startsWith(\"" + urlPrefix + "\"); }\n"
            + "  public java.sql.DriverPropertyInfo[] getPropertyInfo(String u, java.util.Properties p) { return new java.sql.DriverPropertyInfo[0]; }\n"
            + "  public int getMajorVersion() { return 1; }\n"
            + "  public int getMinorVersion() { return 0; }\n"
            + "  public boolean jdbcCompliant() { return false; }\n"
            + "  public java.util.logging.Logger getParentLogger() { return null; }\n"
            + "}\n").getBytes("UTF-8"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        URL agentClasses = GenericTest.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[] {dir.toUri().toURL(), agentClasses}, StandinJdbcDriver.class.getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(name);
                if (c == null && (name.indexOf('.') < 0 || name.equals(driverName)))
                    try { c = findClass(name); } catch (ClassNotFoundException e) { }
                return c != null ? c : super.loadClass(name, resolve);
            }
        };
    }
}
