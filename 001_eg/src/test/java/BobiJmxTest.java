/*
 * Serves BusinessObjects-style server MBeans over remote JMX so the Bobi tests can poll them on
 * loopback. Before each test, a free port is found, an RMI registry is created on it, and a JMX
 * RMI connector server exports a new MBean server holding four ServerBean MBeans of node N1. After
 * each test the connector is stopped and the registry unexported. Tests change the beans' values
 * between computeMeasures calls and check the row each server gets in descMeasures, built from the
 * differences between polls.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * BusinessObjects (Bobi*) tests reading the servers' MBeans over remote JMX from an MBean server
 * of this test (RMI registry and connector on 127.0.0.1): node N1 with its APS and CMS servers.
 */
public class BobiJmxTest {

    /** A server MBean whose attributes (names with spaces, as the BusinessObjects MBeans have) are set by the test. */
    public static class ServerBean implements DynamicMBean {
        /**
         * Maps attribute name to value and is filled directly by the jobs and jobServer helpers;
         * getAttribute reads only this table.
         */
        final Hashtable values = new Hashtable();

        public Object getAttribute(String name) throws AttributeNotFoundException {
            // A name not put here raises AttributeNotFoundException rather than returning null, as
            // happens for the APS bean, which is given no values.
            if (!values.containsKey(name)) throw new AttributeNotFoundException(name);
            return values.get(name);
        }

        public void setAttribute(Attribute attribute) {
        }

        /**
         * Returns an empty list whatever names are asked for, so only single getAttribute reads
         * see the values.
         */
        public AttributeList getAttributes(String[] names) {
            return new AttributeList();
        }

        public AttributeList setAttributes(AttributeList attributes) {
            return attributes;
        }

        public Object invoke(String action, Object[] params, String[] signature) {
            return null;
        }

        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(ServerBean.class.getName(), "server", null, null, null, null);
        }
    }

    private Registry registry;
    private JMXConnectorServer connector;
    private int port;
    private final ServerBean cms = new ServerBean();
    private final ServerBean ajs1 = new ServerBean();
    private final ServerBean ajs2 = new ServerBean();

    @Before
    public void exposeServers() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // Binding port 0 takes a free port from the system; the socket is closed so the registry
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        server.registerMBean(new ServerBean(), new ObjectName("Servers:name=N1.APS1,type=aps"));
        server.registerMBean(cms, new ObjectName("Servers:name=N1.CMS1,type=cms"));
        server.registerMBean(ajs1, new ObjectName("Servers:name=N1.AJS1,type=jobserver"));
        server.registerMBean(ajs2, new ObjectName("Servers:name=N1.AJS2,type=jobserver"));
        // The client finds the connector under the name jmxrmi in the registry on that port.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, server);
        connector.start();
    }

    @After
    public void stop() throws Exception {
        connector.stop();
        // A forced unexport frees the registry even with calls still in progress, so the next test
        // can create its own.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    private void jobs(int failed, int completed) {
        cms.values.put("Failed Jobs", new Integer(failed));
        cms.values.put("Pending Jobs", new Integer(0));
        cms.values.put("Running Jobs", new Integer(1));
        cms.values.put("Completed Jobs", new Integer(completed));
        cms.values.put("Waiting Jobs", new Integer(0));
    }

    private static void jobServer(ServerBean bean, double requests, double failedCreations) {
        bean.values.put("Received Job Requests", new Double(requests));
        bean.values.put("Concurrent Jobs", new Double(1));
        bean.values.put("Failed Job Creations", new Double(failedCreations));
    }

    /**
     * The same port serves as both -port and -Jmx_Remote_Port, and the report name carries it as
     * well.
     */
    private String[] args() {
        return new String[] {"-host", "127.0.0.1", "-port", "" + port, "-rptName", "bobi" + port,
                "-Jmx_Remote_Port", "" + port, "-Node_Name", "N1"};
    }

    @Test
    public void eachJobServerIsComparedWithItsOwnPreviousPoll() {
        BobiAJSPerfTest test = new BobiAJSPerfTest(args());
        test.descMeasures = new Hashtable();
        jobServer(ajs1, 100, 1);
        jobServer(ajs2, 1000, 10);
        test.computeMeasures(new Hashtable());
        jobServer(ajs1, 130, 2);
        jobServer(ajs2, 1050, 10);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // For AJS1 the values are 130-100 requests, concurrent jobs 1 and 2-1 failed creations;
        // for AJS2 they are 1050-1000 and 10-10. Each is taken from its own bean's earlier values.
        assertEquals(Arrays.asList(new Double(30), new Double(1), new Double(1)), test.descMeasures.get("AJS1"));
        assertEquals(Arrays.asList(new Double(50), new Double(1), new Double(0)), test.descMeasures.get("AJS2"));
    }

    @Test
    public void cmsJobsAreCountedSinceThePreviousPoll() {
        BobiCMSJobsTest test = new BobiCMSJobsTest(args());
        test.descMeasures = new Hashtable();
        jobs(2, 10);
        test.computeMeasures(new Hashtable());
        jobs(2, 15);
        test.computeMeasures(new Hashtable());
        // 3 more completed jobs and 1 more failed since the second poll
        jobs(3, 18);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Only the third poll is checked: failed jobs 3-2=1 at index 0 and completed jobs 18-15=3
        // at index 3.
        List row = (List) test.descMeasures.get("CMS1");
        assertNotNull("no row for CMS1: " + test.descMeasures, row);
        assertEquals(new Double(1), row.get(0));
        assertEquals(new Double(3), row.get(3));
    }
}
