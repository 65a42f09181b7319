import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Test;

import com.ibm.broker.config.proxy.BrokerProxy;
import com.ibm.broker.config.proxy.ConfigManagerProxyLoggedException;
import com.ibm.broker.config.proxy.MQBrokerConnectionParameters;

/**
 * IBM i (jt400) and Integration Bus tests with no host to reach on 127.0.0.1: the served jt400 and MQ
 * client make their real connection attempts, and the tests take their own error paths.
 */
public class IbmHostsAbsentTest {

    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void ibmISignonFailureGivesNoMeasures() {
        String[] args = {"-host", "127.0.0.1", "-rptName", "ibmi", "-ServerName", "127.0.0.1", "-UserID", "QSECOFR",
                "-Password", "secret"};
        AS400PoolTest test = new AS400PoolTest(args);
        assertNull(AS400Helper.getAS400Instance("127.0.0.1", "QSECOFR", "secret", test));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertTrue(test.descMeasures.isEmpty());
    }

    @Test
    public void brokerQueueManagerNotReachable() throws Exception {
        int port = closedPort();
        try {
            BrokerProxy.getInstance(new MQBrokerConnectionParameters("127.0.0.1", port, "IB9QMGR"));
            fail("connected to a broker that does not run");
        } catch (ConfigManagerProxyLoggedException e) {
            // MQRC_HOST_NOT_AVAILABLE
            assertTrue(e.getMessage(), e.getMessage().contains("reason 2538"));
        }
    }
}
