import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RestDevice;

/**
 * A REST/JSON device test (RabMQNodeStTest, RabbitMQ management API over HTTP with basic auth)
 * against the device stand-in (standin.RestDevice) started here on 127.0.0.1 with the shipped data
 * (stubs/src/main/resources/standin/rest/rabbitmq). Further cases start a second device from files
 * in a temp folder, and run in an install folder of their own (cluster node files in agent/logs, a
 * bin/fping that answers "alive" for the validator).
 */
public class RabbitMQRestDeviceTest {

    private static String oldInstallDir;
    private static File inst;

    private RestDevice device;
    private int port;
    private RestDevice other;
    private File otherData;

    @BeforeClass
    public static void installFolder() throws Exception {
        inst = Files.createTempDirectory("rabbitmq-eg").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        File fping = new File(inst, "bin/fping");
        fping.getParentFile().mkdirs();
        Files.write(fping.toPath(), "#!/bin/sh\necho \"$1 is alive\"\n".getBytes(StandardCharsets.UTF_8));
        fping.setExecutable(true);
        oldInstallDir = com.eg.EgInstallInfo.installDirProp;
        com.eg.EgInstallInfo.setInstallDir(inst.getPath());
    }

    @AfterClass
    public static void oldInstallFolder() {
        com.eg.EgInstallInfo.setInstallDir(oldInstallDir);
    }

    @Before
    public void startDevice() throws Exception {
        device = new RestDevice("rabbitmq", null);
        port = device.start(0);
    }

    @After
    public void stopDevice() {
        device.stop();
        if (other != null)
            other.stop();
    }

    private static String[] args(int port) {
        return new String[] {"-host", "127.0.0.1", "-port", String.valueOf(port), "-rptName", "mq",
                "-username", "egmon", "-password", "egmon-secret", "-ssl", "no"};
    }

    private RabMQNodeStTest run(String password) {
        RabMQNodeStTest test = new RabMQNodeStTest(new String[] {"-host", "127.0.0.1", "-port", String.valueOf(port),
                "-rptName", "mq", "-username", "egmon", "-password", password, "-ssl", "no"});
        test.computeMeasures(new Hashtable());
        return test;
    }

    /** Writes api/<name> of the second device's data folder. */
    private void write(String name, String content) throws IOException {
        File f = new File(otherData, "api/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** A second device on a free port, with the shipped credentials and the given file. */
    private int startOther(String name, String content) throws IOException {
        otherData = Files.createTempDirectory("rabbitmq-data").toFile();
        try (InputStream in = RestDevice.class.getClassLoader().getResourceAsStream("standin/rest/rabbitmq/device.properties")) {
            Files.copy(in, new File(otherData, "device.properties").toPath());
        }
        write(name, content);
        other = new RestDevice("rabbitmq", otherData);
        return other.start(0);
    }

    private static String vhosts(int publish, int confirm) {
        return "[{\"name\": \"/\", \"messages_ready\": 4, \"messages_unacknowledged\": 1, \"messages\": 5,"
                + " \"message_stats\": {\"publish\": " + publish + ", \"confirm\": " + confirm + "}}]";
    }

    /** Two polls of RabMQVHostTest 30 seconds apart; the measures of vhost "/" after the second. */
    private ArrayList vhostMeasures(int publish1, int confirm1, int publish2, int confirm2) throws IOException {
        RabMQVHostTest test = new RabMQVHostTest(args(startOther("vhosts.json", vhosts(publish1, confirm1))));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        write("vhosts.json", vhosts(publish2, confirm2));
        test.timeSinceLastTest = 30;
        test.computeMeasures(new Hashtable());
        return (ArrayList) test.descMeasures.get("/");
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

    @Test
    public void clusterNodeTakesOverWithItsNodeList() throws Exception {
        // the configured node answers an empty node list; the node file written by the cluster
        // test names the shipped device as another node of the cluster
        int first = startOther("nodes.json", "");
        Files.write(new File(inst, "agent/logs/RabbitMQCluster_127.0.0.1_" + first + "_mq").toPath(),
                ("rabbit@127.0.0.1#" + port + ",").getBytes(StandardCharsets.UTF_8));
        RabMQNodeStTest test = new RabMQNodeStTest(args(first));
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(3), new Double(2), new Double(1)), test.measures);
    }

    @Test(timeout = 30000)
    public void nodeThatRefusesTheConnectionIsGivenUpAtOnce() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        RabMQNodeStTest test = new RabMQNodeStTest(args(closed));
        test.computeMeasures(new Hashtable());
        assertNull(test.measures);
    }

    @Test(timeout = 30000)
    public void validatorReportsAServerThatDropsTheRequest() throws Exception {
        // the validator reads the manager's eg_specs.ini and eg_tests.ini of the install folder
        File mgr = new File(com.eg.EgConfigInfo.egMgrConfigDir);
        mgr.mkdirs();
        new File(mgr, "eg_specs.ini").createNewFile();
        new File(mgr, "eg_tests.ini").createNewFile();
        // the port accepts connections and closes them without an HTTP answer
        final ServerSocket server = new ServerSocket(0);
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true)
                        server.accept().close();
                } catch (IOException e) {
                }
            }
        };
        t.start();
        try {
            RabbitMQValidator v = new RabbitMQValidator(new String[] {"-host:127.0.0.1", "-port:" + server.getLocalPort(),
                    "-rptname:mq", "-username:egmon", "-password:egmon-secret", "-ssl:false"}, Boolean.FALSE);
            assertEquals(Arrays.asList("Host IP/Name$#$OK", "Port$#$OK", "User/Password$#$NA",
                    "RabbitMQ Server Connectivity$#$No Response from server"), v.validationMsgs);
        } finally {
            server.close();
        }
    }

    @Test
    public void counterThatWentBackHasNoRate() throws Exception {
        // publish 100 -> 160 in 30 s is 2 per second; confirm fell from 50 to 40 (server restart)
        ArrayList m = vhostMeasures(100, 50, 160, 40);
        assertEquals(new Double(2.0), m.get(3));
        assertEquals(new Double(-5.0), m.get(4));
        assertEquals(new Double(-5.0), m.get(15));
    }

    @Test
    public void ratesKeepTheirFractionUnderACommaLocale() throws Exception {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // publish 100 -> 175 in 30 s is 2.5 per second
            assertEquals(new Double(2.5), vhostMeasures(100, 50, 175, 50).get(3));
        } finally {
            Locale.setDefault(old);
        }
    }
}
