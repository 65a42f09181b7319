import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.RestDevice;

/**
 * A REST/JSON device test (RabMQNodeStTest, RabbitMQ management API over HTTP with basic auth)
 * against the device stand-in (standin.RestDevice) started here on 127.0.0.1 with the shipped data
 * (stubs/src/main/resources/standin/rest/rabbitmq).
 */
public class RabbitMQRestDeviceTest {

    private RestDevice device;
    private int port;

    @Before
    public void startDevice() throws Exception {
        device = new RestDevice("rabbitmq", null);
        port = device.start(0);
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    private RabMQNodeStTest run(String password) {
        RabMQNodeStTest test = new RabMQNodeStTest(new String[] {"-host", "127.0.0.1", "-port", String.valueOf(port),
                "-rptName", "mq", "-username", "egmon", "-password", password, "-ssl", "no"});
        test.computeMeasures(new Hashtable());
        return test;
    }

    @Test
    public void nodeCountsComeFromTheDevice() {
        RabMQNodeStTest test = run("egmon-secret");
        // total, running and stopped nodes
        assertEquals(Arrays.asList(new Double(3), new Double(2), new Double(1)), test.measures);
        assertTrue(test.ddMeasureList.toString(), test.ddMeasureList.size() == 1
                && ((String) test.ddMeasureList.get(0)).startsWith("rabbit@mq-node-3"));
    }

    @Test
    public void wrongPasswordTakesTheErrorPath() {
        RabMQNodeStTest test = run("wrong");
        // the device answers 401 {"error":"not_authorized"}: no node list, the default -5 values
        assertEquals(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)), test.measures);
        assertTrue(test.ddMeasureList.isEmpty());
    }
}
