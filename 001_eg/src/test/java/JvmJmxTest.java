/*
 * Serves this JVM's platform MBeans over an RMI JMX connector on a free loopback port, set up
 * before and stopped after each test, and points JvmThreadTest, JvmCpuTest and JVMGarbageTest at
 * it; refused connections use a freshly released port where nothing listens.
 */
import static org.junit.Assert.*;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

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
        // Names the registry just created and its entry jmxrmi, where the connector binds its stub
        // when started.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer());
        connector.start();
    }

    @After
    public void stop() throws Exception {
        connector.stop();
        // Forced unexport stops the registry listening even with calls in progress, releasing the
        // port.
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
        // Cleared so a test can tell whether computeMeasures stored any measures.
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

    // A JVM that cannot be reached: its CPU measure is reported unknown.
    @Test
    public void refusedConnectionMarksTheCpuUnknown() throws Exception {
        int refused = freePort();
        JvmCpuTest test = new JvmCpuTest(new String[] {"-host", "127.0.0.1", "-port", "" + refused,
                "-Jmx_Remote_Port", "" + refused});
        test.measures = null;
        test.computeMeasures(new Hashtable());
        assertNotNull("no measures", test.measures);
        assertEquals(-5, ((Number) test.measures.get(0)).doubleValue(), 0);
    }

    // Two threads each holding a lock the other waits for: the deadlock is counted although no
    // monitor is involved (this JVM's java.version is 9 or later).
    @Test
    public void deadlockOnLocksIsCounted() throws Exception {
        final ReentrantLock a = new ReentrantLock(), b = new ReentrantLock();
        final CountDownLatch held = new CountDownLatch(2);
        // Each thread takes its first lock, then the second: one holds a and wants b, two holds b
        // and wants a.
        Thread one = deadlocking(a, b, held), two = deadlocking(b, a, held);
        try {
            held.await();
            // Gives both threads time to pass the latch and block in lockInterruptibly before the
            // threads are counted.
            Thread.sleep(200);
            JvmThreadTest test = threadTest(port);
            test.computeMeasures(new Hashtable());
            assertNotNull("no measures", test.measures);
            assertEquals(2, ((Number) test.measures.get(11)).doubleValue(), 0);
        } finally {
            // Interrupting ends lockInterruptibly with an exception, and each thread's finally
            // releases its own lock.
            one.interrupt();
            two.interrupt();
        }
    }

    private static Thread deadlocking(final ReentrantLock mine, final ReentrantLock other, final CountDownLatch held) {
        Thread t = new Thread(() -> {
            mine.lock();
            try {
                held.countDown();
                // Waiting until both hold their first lock makes the cross wait certain, not a
                // race.
                held.await();
                other.lockInterruptibly();
                other.unlock();
            } catch (InterruptedException e) {
            } finally {
                mine.unlock();
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static long gcMillis() {
        // Sums collection time in milliseconds over every collector this JVM has.
        long total = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
            total += gc.getCollectionTime();
        return total;
    }

    // Collection time read over JMX (in milliseconds) is reported in seconds: the few
    // milliseconds collected between two polls stay well under one second.
    @Test
    public void garbageCollectionTimeIsReportedInSeconds() {
        JVMGarbageTest test = new JVMGarbageTest(new String[] {"-host", "127.0.0.1", "-port", "" + port,
                "-Jmx_Remote_Port", "" + port, "-measurement_mode", "no", "-egMeasPeriod", "300"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        long before = gcMillis();
        // Calls System.gc up to 500 times until at least 5 ms more collection time is recorded.
        for (int i = 0; i < 500 && gcMillis() - before < 5; i++)
            System.gc();
        assertTrue("no collection time to report", gcMillis() - before >= 5);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        double seconds = 0;
        for (Iterator i = test.descMeasures.values().iterator(); i.hasNext();)
            seconds += ((Double) ((ArrayList) i.next()).get(1)).doubleValue();
        assertTrue("collection time " + seconds + " in " + test.descMeasures, seconds > 0 && seconds < 1);
    }
}
