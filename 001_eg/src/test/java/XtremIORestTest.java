import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RestDevice;

/**
 * XtremIO tests (XIO*, XtremIOBase: REST API v2 over HTTP with basic auth) against the REST
 * stand-in (standin.RestDevice) on 127.0.0.1, serving files written here to a temp folder. The
 * device listens on a free port, which the component's port (-port) names. Each object's href in a
 * list points to a folder of its own, so that every object has its own answer file (the tests
 * query ".../<folder>?name=..."). The XMS list is given to the XMS test directly (see there).
 */
public class XtremIORestTest {

    private static String oldInstallDir;

    private File data;
    private RestDevice device;
    private int port;

    @BeforeClass
    public static void installFolder() throws Exception {
        // The install folder in place before this class is saved, so oldInstallFolder() can
        // restore it for other classes.
        oldInstallDir = com.eg.EgInstallInfo.installDirProp;
        SnmpAgentCase.emptyInstallFolder("xtremio-eg");
        com.eg.EgInstallInfo.setInstallDir(System.getProperty("egurkhaInstallDir"));
    }

    @AfterClass
    public static void oldInstallFolder() {
        com.eg.EgInstallInfo.setInstallDir(oldInstallDir);
    }

    @Before
    public void startDevice() throws Exception {
        data = Files.createTempDirectory("xtremio-data").toFile();
        // These credentials match -XtremIO_user and -XtremIO_password in args(); any other login
        // gets 401.
        write("device.properties", "auth=basic\nuser=admin\npassword=secret\nunauthorized.status=401\n");
        device = new RestDevice("xtremio", data);
        // The port is known only after start, and list() and args() embed it, so list files must
        // be written after this.
        port = device.start(0);
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    private void write(String name, String content) throws IOException {
        File f = new File(data, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The list answer of api/json/v2/types/<type>: each name with an href in folder <name>. */
    private void list(String type, String key, String... names) throws IOException {
        StringBuilder sb = new StringBuilder("{\"" + key + "\": [");
        for (int i = 0; i < names.length; i++)
            sb.append(i > 0 ? ", " : "").append("{\"href\": \"http://127.0.0.1:" + port + "/" + names[i]
                    + "/" + (i + 1) + "\", \"name\": \"" + names[i] + "\"}");
        write("api/json/v2/types/" + type + ".json", sb.append("]}").toString());
    }

    private String[] args() {
        return new String[] {"-host", "127.0.0.1", "-port", String.valueOf(port), "-rptName", "xio",
                "-XtremIO_user", "admin", "-XtremIO_password", "secret", "-XtremIO_API_Version", "2",
                "-XtremIO_Cluster", "c1", "-ssl", "no"};
    }

    private static ArrayList doubles(double... values) {
        ArrayList list = new ArrayList();
        for (double v : values)
            list.add(new Double(v));
        return list;
    }

    /**
     * One controller answers text that is not JSON: the other controller keeps its values, and the
     * failed one reports -5 under its per-port names, not under the bare controller name.
     */
    @Test(timeout = 60000)
    public void sasPortsOfAControllerThatAnswersNoJson() throws Exception {
        list("storage-controllers", "storage-controllers", "X1-SC1", "X1-SC2");
        // Health level_1_clear and state up are expected as 0 and 0; level_4_minor and down as 4
        // and 1.
        write("X1-SC1.json", "{\"content\": {\"sas1-hba-port-health-level\": \"level_1_clear\", \"sas1-port-state\": \"up\","
                + " \"sas2-hba-port-health-level\": \"level_4_minor\", \"sas2-port-state\": \"down\"}}");
        // Plain text, not JSON.
        write("X1-SC2.json", "Service Unavailable");
        XIOSCSASPortTest test = new XIOSCSASPortTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        Hashtable m = test.descMeasures;
        assertEquals(doubles(0, 0), m.get("X1-SC1/sas1"));
        assertEquals(doubles(4, 1), m.get("X1-SC1/sas2"));
        assertEquals(doubles(-5, -5), m.get("X1-SC2/sas1"));
        assertEquals(doubles(-5, -5), m.get("X1-SC2/sas2"));
        // Four rows: the failed controller adds no row under its bare name.
        assertEquals(4, m.size());
    }

    /** A volume without I/O between two polls has read and write rates of 0, not -5. */
    @Test(timeout = 60000)
    public void idleVolumeHasZeroRates() throws Exception {
        list("volumes", "volumes", "vol1");
        // lb-size is a JSON number, while every other value is a string.
        write("vol1.json", "{\"content\": {\"bw\": \"0\", \"rd-bw\": \"0\", \"wr-bw\": \"0\", \"iops\": \"0\","
                + " \"rd-iops\": \"0\", \"wr-iops\": \"0\", \"vol-size\": \"1048576\", \"logical-space-in-use\": \"524288\","
                + " \"acc-num-of-rd\": \"5000\", \"acc-size-of-wr\": \"8192\", \"lb-size\": 512}}");
        XIOVolumesTest test = new XIOVolumesTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The interval is set only for the second poll, the one that has previous counters to
        // compare.
        test.timeSinceLastTest = 30;
        test.computeMeasures(new Hashtable());
        ArrayList m = (ArrayList) test.descMeasures.get("vol1");
        assertEquals(17, m.size());
        // The last two of the 17 measures are the read and write rates; unchanged counters give 0.
        assertEquals(Arrays.asList(new Double(0), new Double(0)), m.subList(15, 17));
    }

    /** An XMS up for one day ("1 day, ...") reports its uptime and the rest of its measures. */
    @Test(timeout = 60000)
    public void xmsUpForOneDay() throws Exception {
        // The answer file for href /xms1/1.
        write("xms1/1.json", "{\"content\": {\"bw\": \"2048\", \"cpu\": \"12.5\", \"ram-total\": \"16777216\","
                + " \"ram-usage\": \"8388608\", \"uptime\": \"1 day, 2:03:04\", \"xms-id\": \"1\"}}");
        // The XMS list is asked at "//api/json/v2/types/xms", a path the stand-in's HTTP server
        // refuses (400), so the list is given here; the XMS itself is asked from the device.
        final Hashtable xms = new Hashtable();
        xms.put("xms1", "http://127.0.0.1:" + port + "/xms1/1");
        // getXMS is overridden so the XMS list comes from this table and not the device.
        XIOXMSTest test = new XIOXMSTest(args()) {
            protected Hashtable getXMS() {
                return xms;
            }
        };
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList m = (ArrayList) test.descMeasures.get("xms1");
        assertNotNull("no measures for xms1", m);
        // bw 2048 is expected as 2.0.
        assertEquals(new Double(2.0), m.get(0));
        assertEquals(new Double(1.0), m.get(21));
    }
}
