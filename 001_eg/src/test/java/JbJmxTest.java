/*
 * Registers dynamic MBeans under the object names a JBoss AS 7 server uses in this JVM's platform
 * MBean server, and exposes that server through an RMI connector on a free local port. Each test
 * then points a JBoss test at that port, polls once or twice, and checks one measure of a row.
 * Between polls a test changes a bean's table, so the second poll reads the new value. The setup
 * always registers the server-root bean. Every name registered goes into a shared list, which
 * teardown unregisters before it stops the connector and the registry.
 */
import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The JBoss 7 tests read over JMX (measurement_mode no) from MBeans registered here the way a
 * JBoss AS 7 server names them, in this JVM's platform MBean server exposed on 127.0.0.1.
 */
public class JbJmxTest {

    /** An MBean whose attributes are the entries of a table, all read-only. */
    static class Bean implements DynamicMBean {
        /**
         * The tests change entries here between polls; getAttribute reads from this table, so the
         * next poll sees the new value.
         */
        final Hashtable values = new Hashtable();

        /**
         * The arguments alternate name and value, so ("a", 1L, "b", 2L) gives two attributes. An
         * odd count fails at pairs[i + 1], and a null name or value fails in Hashtable.put.
         */
        Bean(Object... pairs) {
            for (int i = 0; i < pairs.length; i += 2)
                values.put(pairs[i], pairs[i + 1]);
        }

        /**
         * An unknown name gives null, not an AttributeNotFoundException.
         */
        public Object getAttribute(String name) {
            return values.get(name);
        }

        /**
         * Writes are ignored, which keeps every attribute read-only.
         */
        public void setAttribute(Attribute a) {
        }

        public AttributeList getAttributes(String[] names) {
            AttributeList l = new AttributeList();
            // A name missing from the table still gets an Attribute, with a null value.
            for (String n : names)
                l.add(new Attribute(n, values.get(n)));
            return l;
        }

        public AttributeList setAttributes(AttributeList l) {
            // An empty list reports that no attribute was set.
            return new AttributeList();
        }

        public Object invoke(String op, Object[] p, String[] s) {
            return null;
        }

        public MBeanInfo getMBeanInfo() {
            // There is one read-only, non-writable, non-"is" attribute per entry, typed by the
            // value's runtime class. Their order follows the Hashtable's key iteration, not the
            // constructor's.
            MBeanAttributeInfo[] attrs = new MBeanAttributeInfo[values.size()];
            int i = 0;
            for (Iterator it = values.keySet().iterator(); it.hasNext(); i++) {
                String n = (String) it.next();
                attrs[i] = new MBeanAttributeInfo(n, values.get(n).getClass().getName(), n, true, false, false);
            }
            // The nulls declare no constructors, operations or notifications.
            return new MBeanInfo(getClass().getName(), "", attrs, null, null, null);
        }
    }

    /**
     * The platform server lives for the whole JVM, so a name left registered would make the next
     * test's registerMBean fail with InstanceAlreadyExistsException.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private final ArrayList names = new ArrayList();
    private Registry registry;
    private JMXConnectorServer connector;
    private int port;

    /**
     * Recording the name lets stop() unregister it.
     */
    private void register(String name, Bean bean) throws Exception {
        ObjectName on = new ObjectName(name);
        server.registerMBean(bean, on);
        names.add(on);
    }

    @Before
    public void jboss7() throws Exception {
        // This is set before the registry and connector export anything, so their stubs name
        // 127.0.0.1.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // Binding port 0 picks a free port, and the socket is closed at once so the registry can
        // take that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        // The connector is bound as "jmxrmi" in the registry on that same port.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, server);
        connector.start();
        register("jboss.as:management-root=server", new Bean("releaseVersion", "7.1.1.Final"));
    }

    @After
    public void stop() throws Exception {
        // Unregistering these names before the connector stops leaves the platform server free of
        // this test's beans.
        for (Iterator i = names.iterator(); i.hasNext();)
            server.unregisterMBean((ObjectName) i.next());
        connector.stop();
        // Forcing the unexport frees the registry port even if calls are pending.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    private String[] args() {
        // The same port is passed both as -port and as -Jmx_Remote_Port.
        return new String[] {"-host", "127.0.0.1", "-port", "" + port, "-Jmx_Remote_Port", "" + port,
                "-measurement_mode", "no", "-rptName", "jb7"};
    }

    /**
     * This clears descMeasures, runs one poll, and returns the key's row. It fails with every row
     * listed when the key is missing.
     */
    private static ArrayList row(GenericTest test, String key) {
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList row = (ArrayList) test.descMeasures.get(key);
        assertNotNull(key + " in " + test.descMeasures, row);
        return row;
    }

    // A connector that had served no request yet, then 30 in 300 s: 0.1 requests a second.
    @Test
    public void requestsAfterAnIdlePollGiveTheirRate() throws Exception {
        Bean http = new Bean("name", "http", "requestCount", 0L, "maxTime", 0L, "bytesSent", 0L,
                "processingTime", 0L, "bytesReceived", 0L, "errorCount", 0L);
        register("jboss.as:subsystem=web,connector=http", http);
        JbServerTest test = new JbServerTest(args());
        // Thirty requests over these 300 seconds give 30 / 300 = 0.1.
        test.timeSinceLastTest = 300;
        // The first poll's row is discarded; the poll only sets the baseline count of 0.
        row(test, "http");
        http.values.put("requestCount", 30L);
        assertEquals(0.1, ((Double) row(test, "http").get(0)).doubleValue(), 1e-9);
    }

    // A queue with 1000 messages added, then 1030: 30 in 300 s is an add rate of 0.1 a second.
    @Test
    public void queueAddRateIsOfTheMessagesAddedSinceTheLastPoll() throws Exception {
        Bean orders = new Bean("queueAddress", "jms.queue.orders", "consumerCount", 1L, "deliveringCount", 0L,
                "messageCount", 2L, "messagesAdded", 1000L, "scheduledCount", 0L);
        register("jboss.as:subsystem=messaging,hornetq-server=default,jms-queue=orders", orders);
        JbMQQueueTest test = new JbMQQueueTest(args());
        test.timeSinceLastTest = 300;
        row(test, "jms.queue.orders");
        orders.values.put("messagesAdded", 1030L);
        // Index 9 is expected to be (1030 − 1000) / 300 = 0.1.
        assertEquals(0.1, ((Double) row(test, "jms.queue.orders").get(9)).doubleValue(), 1e-9);
    }

    /**
     * Only the message count varies; the subscription counts are fixed at 5, 2 and 3.
     */
    private static Bean topic(long messages) {
        return new Bean("topicAddress", "jms.topic.orders", "durableMessageCount", 4L, "nonDurableMessageCount", 6L,
                "durableSubscriptionCount", 2L, "nonDurableSubscriptionCount", 3L, "messageCount", messages,
                "subscriptionCount", 5L);
    }

    // Subscriptions in the declared order: all (5), durable (2), non-durable (3).
    @Test
    public void topicSubscriptionCountsComeInTheirDeclaredOrder() throws Exception {
        register("jboss.as:subsystem=messaging,hornetq-server=default,jms-topic=orders", topic(10));
        // One poll is enough, because the counts are asserted as the values given.
        ArrayList row = row(new JbMQTopicTest(args()), "jms.topic.orders");
        assertEquals(5, ((Double) row.get(4)).doubleValue(), 0);
        assertEquals(2, ((Double) row.get(5)).doubleValue(), 0);
        assertEquals(3, ((Double) row.get(6)).doubleValue(), 0);
    }

    // Messages consumed between two polls: the message rate is 0, not negative.
    @Test
    public void consumedTopicMessagesGiveNoNegativeRate() throws Exception {
        Bean orders = topic(10);
        register("jboss.as:subsystem=messaging,hornetq-server=default,jms-topic=orders", orders);
        JbMQTopicTest test = new JbMQTopicTest(args());
        test.timeSinceLastTest = 300;
        row(test, "jms.topic.orders");
        // The count falls from 10 to 4, a change of −6; index 1 must still be 0.
        orders.values.put("messageCount", 4L);
        assertEquals(0, ((Double) row(test, "jms.topic.orders").get(1)).doubleValue(), 0);
    }
}
