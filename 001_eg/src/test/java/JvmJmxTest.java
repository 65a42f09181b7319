import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A JVM test read over remote JMX (JvmThreadTest) against this test's own JVM: its platform MBean
 * server is exposed by a JMXConnectorServer (RMI registry and connector on 127.0.0.1).
 */
public class JvmJmxTest {

    private Registry registry;
    private JMXConnectorServer connector;
    private int port;

    @Before
    public void exposeJvm() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        port = freePort();
        registry = LocateRegistry.createRegistry(port);
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer());
        connector.start();
    }

    @After
    public void stop() throws Exception {
        connector.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private JvmThreadTest threadTest(int jmxPort) {
        JvmThreadTest test = new JvmThreadTest(new String[] {"-host", "127.0.0.1", "-port", "" + jmxPort,
                "-Jmx_Remote_Port", "" + jmxPort, "-mCount", "12"});
        test.measures = null;
        return test;
    }

    @Test
    public void threadMeasuresComeFromTheJvm() {
        JvmThreadTest test = threadTest(port);
        test.computeMeasures(new Hashtable());
        assertNotNull("no measures", test.measures);
        assertEquals(12, test.measures.size());
        double total = ((Number) test.measures.get(0)).doubleValue();
        double daemons = ((Number) test.measures.get(10)).doubleValue();
        assertTrue("thread count " + total, total >= 2);
        assertTrue("daemon threads " + daemons, daemons >= 1 && daemons <= total);
        assertTrue(((Number) test.measures.get(8)).doubleValue() >= total);
    }

    @Test
    public void refusedConnectionGivesNoMeasures() throws Exception {
        JvmThreadTest test = threadTest(freePort());
        test.computeMeasures(new Hashtable());
        assertNull(test.measures);
    }
}
