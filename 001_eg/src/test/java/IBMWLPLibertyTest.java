/*
 * Checks the application-state test twice: once for its rounding under a default locale that
 * writes decimals with a comma, and once against a JMX connector server over RMI on 127.0.0.1.
 * That server's address is written to a local address file in a temporary folder, which is passed
 * as -service_URL_path. The registered MBean exposes only a Name, so the application has no state
 * to read.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

/**
 * WebSphere Liberty tests: a Liberty server is stood in for by an MBean server behind an RMI connector on
 * 127.0.0.1, whose address is written to the local connector file Liberty leaves in its state folder.
 */
public class IBMWLPLibertyTest {

    /**
     * Has only getName, so the MBean built from it has a Name attribute and nothing else.
     */
    public interface Application {
        String getName();
    }

    @Test
    public void roundingKeepsTheFractionUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The finally block restores the default locale so later tests are not run under GERMANY.
        try {
            IBMWLPAppStTest test = new IBMWLPAppStTest(new String[] {"-host", "127.0.0.1", "-port", "9080",
                    "-service_URL_path", "/tmp"});
            // A delta of 0 requires exactly 1.23.
            assertEquals(1.23, test.removeExpAndRound(1.2345), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void applicationWithoutStateIsReportedAsUnknown() throws Exception {
        int port;
        // A free port is found by opening and closing a socket, and the RMI registry is then
        // created on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Makes exported RMI stubs advertise 127.0.0.1.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        Registry registry = LocateRegistry.createRegistry(port);
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        server.registerMBean(new StandardMBean(new Application() {
            public String getName() {
                return "app1";
            }
        }, Application.class), new ObjectName("WebSphere:service=com.ibm.websphere.application.ApplicationMBean,name=app1"));
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, server);
        connector.start();
        try {
            File state = Files.createTempDirectory("wlp-state").toFile();
            // The file holds the connector's service URL followed by a newline.
            Files.write(new File(state, "com.ibm.ws.jmx.local.address").toPath(), (url + "\n").getBytes());
            IBMWLPAppStTest test = new IBMWLPAppStTest(new String[] {"-host", "127.0.0.1", "-port", "9080",
                    "-service_URL_path", state.getPath()});
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            // The single measure for app1 is -1.0, the value for an unknown state.
            assertEquals(Arrays.asList(-1.0), test.descMeasures.get("app1"));
        } finally {
            connector.stop();
            // Unexporting the registry frees its port for other tests.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
