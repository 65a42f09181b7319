import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.VmaServer;

/**
 * The VirtualCenter web service client (com.vmware.vma) and a VMware test (VMCpuTest) against the
 * VirtualCenter stand-in (standin.VmaServer) started by the test on 127.0.0.1 with the shipped data.
 */
public class VmaVirtualCenterTest {

    private VmaServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/vma/virtualcenter.xml")) {
            server = new VmaServer(in);
        }
        // The port that start(0) returns is the one actually bound, and every -Web_service_url
        // built later points at it.
        port = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private VMCpuTest cpuTest(String password) {
        VMCpuTest test = new VMCpuTest(new String[] {"-host", "esx01", "-port", "443", "-Admin_user", "vcadmin",
                "-Admin_password", password, "-Web_service_url", "http://127.0.0.1:" + port + "/sdk/vma"});
        test.descMeasures = new Hashtable();
        return test;
    }

    @Test
    public void cpuMeasuresComeFromTheVirtualCenter() {
        VMCpuTest test = cpuTest("vc-secret");
        test.computeMeasures(new Hashtable());
        // the two powered-on guests of esx01; old01 is powered off
        assertEquals(2, test.descMeasures.size());
        // 9000 ms used, 1200 ms system, 400 ms wait in a 20 s interval on one CPU
        ArrayList web01 = (ArrayList) test.descMeasures.get("web01:cpu0");
        // Each CPU value is milliseconds over the 20000 ms interval: 9000/20000 is 45%, 1200/20000
        // is 6% and 400/20000 is 2%.
        assertEquals(45.0, ((Double) web01.get(0)).doubleValue(), 1e-9);
        assertEquals(6.0, ((Double) web01.get(1)).doubleValue(), 1e-9);
        assertEquals(2.0, ((Double) web01.get(2)).doubleValue(), 1e-9);
        // a guest without a host name is named by its IP address
        ArrayList db01 = (ArrayList) test.descMeasures.get("192.0.2.12:cpu0");
        assertEquals(75.0, ((Double) db01.get(0)).doubleValue(), 1e-9);
    }

    @Test
    public void wrongPasswordGivesNoMeasures() {
        VMCpuTest test = cpuTest("wrong");
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.descMeasures.size());
    }

    /**
     * Web01's inner table is cloned, so the "empty" key with its empty list goes only into the
     * copy put back under web01. The inner table returned by the getter and the other guests stay
     * as they were.
     */
    private static Hashtable withEmptyEntry(Hashtable vms) {
        Hashtable entries = (Hashtable) ((Hashtable) vms.get("web01")).clone();
        entries.put("empty", new ArrayList());
        vms.put("web01", entries);
        return vms;
    }

    @Test
    public void emptyEntriesKeepTheTenStatsValuesInPlace() {
        VMStatsTest test = new VMStatsTest(new String[] {"-host", "esx01", "-port", "443", "-Admin_user", "vcadmin",
                "-Admin_password", "vc-secret", "-Web_service_url", "http://127.0.0.1:" + port + "/sdk/vma"}) {
            protected Hashtable get_VM_CPU_Data() { return withEmptyEntry(super.get_VM_CPU_Data()); }
            protected Hashtable get_VM_Memory_Data() { return withEmptyEntry(super.get_VM_Memory_Data()); }
            protected Hashtable get_VM_Disk_Data() { return withEmptyEntry(super.get_VM_Disk_Data()); }
            protected Hashtable get_VM_Net_Data() { return withEmptyEntry(super.get_VM_Net_Data()); }
        };
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList web01 = (ArrayList) test.descMeasures.get("web01");
        assertEquals(10, web01.size());
        // disk written last but two: 8192000 bytes in 20 s; network sent last: 1024000 bytes in 20 s
        assertEquals(400.0, ((Double) web01.get(7)).doubleValue(), 1e-9);
        assertEquals(50.0, ((Double) web01.get(9)).doubleValue(), 1e-9);
    }

    @Test
    public void missingNetworkBytesAreMarkedMissing() throws Exception {
        String data;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/vma/virtualcenter.xml")) {
            data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The server from startServer is stopped before a new one holding the edited data replaces
        // it, and stopServer later stops that replacement.
        server.stop();
        // Removing the bytesIn element leaves web01's vmnic0 without its received-bytes value
        // while its sent bytes remain.
        server = new VmaServer(new ByteArrayInputStream(
                data.replace("<bytesIn>2048000</bytesIn>", "").getBytes(StandardCharsets.UTF_8)));
        port = server.start(0);
        VMNetTest test = new VMNetTest(new String[] {"-host", "esx01", "-port", "443", "-Admin_user", "vcadmin",
                "-Admin_password", "vc-secret", "-Web_service_url", "http://127.0.0.1:" + port + "/sdk/vma"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList web01 = (ArrayList) test.descMeasures.get("web01:vmnic0");
        // The removed value is reported as -5.0. The sent rate, 1024000 bytes in 20 s divided by
        // 1024, still comes out as 50.
        assertEquals(-5.0, ((Double) web01.get(0)).doubleValue(), 1e-9);
        assertEquals(50.0, ((Double) web01.get(1)).doubleValue(), 1e-9);
    }
}
