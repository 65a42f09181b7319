/*
 * Writes a Tomcat conf/server.xml into a temporary folder for each test and runs the connector and
 * valve configuration tests on it. The checks cover the descriptor keys and the values recorded
 * under them. Each key is the element path joined by ">", ending in a connector's port or a
 * valve's class name, and each value is a list read by position. A folder without server.xml
 * leaves the table empty.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Tomcat configuration test (TomcatConnector_cf) reading the conf/server.xml of a Tomcat folder
 * made by the test.
 */
public class TomcatConfigTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so folder names
     * reused across tests do not collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * -serverPath is the Tomcat home whose conf/server.xml is read, and descMeasures starts as an
     * empty table for computeMeasures to fill.
     */
    private TomcatConnector_cf connectorTest(File home) {
        TomcatConnector_cf test = new TomcatConnector_cf(new String[] {"-host", "127.0.0.1", "-port", "8080",
                "-serverPath", home.getPath()});
        test.descMeasures = new Hashtable();
        return test;
    }

    @Test
    public void connectorsComeFromServerXml() throws Exception {
        File home = folder.newFolder("tomcat");
        new File(home, "conf").mkdirs();
        Files.write(new File(home, "conf/server.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Server port=\"8005\" shutdown=\"SHUTDOWN\">\n"
                + "  <Service name=\"Catalina\">\n"
                + "    <Connector port=\"8080\" protocol=\"HTTP/1.1\" connectionTimeout=\"20000\" redirectPort=\"8443\" maxThreads=\"150\"/>\n"
                + "    <Connector port=\"8009\" protocol=\"AJP/1.3\" redirectPort=\"8443\"/>\n"
                + "    <Engine name=\"Catalina\" defaultHost=\"localhost\">\n"
                + "      <Host name=\"localhost\" appBase=\"webapps\"/>\n"
                + "    </Engine>\n"
                + "  </Service>\n"
                + "</Server>\n").getBytes(StandardCharsets.UTF_8));
        TomcatConnector_cf test = connectorTest(home);
        test.computeMeasures(new Hashtable());
        // Each of the two Connector elements gives one entry; the Engine and Host add none to this
        // test.
        assertEquals(2, test.descMeasures.size());
        // The key is Server, then the Service name Catalina, then the connector's port 8080.
        ArrayList http = (ArrayList) test.descMeasures.get("Server>Catalina>8080");
        assertNotNull(http);
        // redirectPort, connectionTimeout, maxThreads and protocol in the order of the finders
        assertEquals("8443", http.get(4));
        assertEquals("20000", http.get(14));
        assertEquals("150", http.get(20));
        assertEquals("HTTP/1.1", http.get(23));
        assertEquals("AJP/1.3", ((ArrayList) test.descMeasures.get("Server>Catalina>8009")).get(23));
    }

    /** An access log valve placed directly inside its Host, the usual layout, is reported. */
    @Test
    public void accessLogValveInsideHostIsReported() throws Exception {
        File home = folder.newFolder("valve");
        new File(home, "conf").mkdirs();
        Files.write(new File(home, "conf/server.xml").toPath(), ("<Server><Service name=\"Catalina\">"
                + "<Engine name=\"Catalina\"><Host name=\"localhost\">"
                + "<Valve className=\"org.apache.catalina.valves.AccessLogValve\" directory=\"logs\" pattern=\"common\"/>"
                + "</Host></Engine></Service></Server>").getBytes(StandardCharsets.UTF_8));
        TomcatValve_cf test = new TomcatValve_cf(new String[] {"-host", "127.0.0.1", "-port", "8080",
                "-serverPath", home.getPath()});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The valve's key runs through Server, the Service name, the Engine name, the Host name
        // and the valve's className, which is why Catalina appears twice.
        ArrayList valve = (ArrayList) test.descMeasures
                .get("Server>Catalina>Catalina>localhost>org.apache.catalina.valves.AccessLogValve");
        assertNotNull(test.descMeasures.toString(), valve);
        assertEquals("logs", valve.get(0));
        assertEquals("common", valve.get(1));
    }

    @Test
    public void missingServerXmlGivesNoMeasures() throws Exception {
        TomcatConnector_cf test = connectorTest(folder.newFolder("empty"));
        test.computeMeasures(new Hashtable());
        // Without conf/server.xml the test records no entries, and the poll completes without
        // throwing.
        assertEquals(0, test.descMeasures.size());
    }
}
