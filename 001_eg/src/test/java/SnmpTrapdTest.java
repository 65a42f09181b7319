/*
 * Two tests check how NetworkTrapTest counts trap lines from a receiver's log. The first runs
 * com.eg.snmptrapd as a child JVM on a free UDP port, with its stdout appended to a temp log. It
 * sends two SNMPv2c traps with SNMP4J, then checks both the logged line format and the count
 * NetworkTrapTest reports. The second writes a line in the same format by hand, with no receiver.
 * In both, computeMeasures runs once before any trap line exists and again afterwards, with
 * descMeasures reset before each call.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A trap's way to a trap test: com.eg.snmptrapd runs as its own program on a UDP port with its
 * output appended to the trap log (as stubs/snmpd/run-snmptrapd.sh runs it), traps are sent to
 * the port, and NetworkTrapTest (an EgLogSnmpTrapd) counts the matching ones from the log.
 */
public class SnmpTrapdTest {

    private static void sendTrap(Snmp snmp, int port, String trapOID) throws Exception {
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        target.setAddress(GenericAddress.parse("udp:127.0.0.1/" + port));
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(4200)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOID)));
        pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.1.2"), new Integer32(2)));
        snmp.send(pdu, target);
    }

    /**
     * Polls up to 100 times, 100 ms apart, so about 10 seconds. If the lines never arrive it
     * returns what the log holds, so the caller's assertion fails and shows the real content.
     */
    private static List<String> waitForLines(File log, int count) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<String> lines = Files.readAllLines(log.toPath());
            if (lines.size() >= count) return lines;
            Thread.sleep(100);
        }
        return Files.readAllLines(log.toPath());
    }

    @Test
    public void trapReachesNetworkTrapTest() throws Exception {
        File dir = Files.createTempDirectory("egtrap").toFile();
        File log = new File(dir, "snmptrapd.log");
        int port;
        // Binding port 0 and closing again yields a free port number for the receiver to bind.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        // The child uses this JVM and this test classpath, so com.eg.snmptrapd resolves as it does
        // in the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Stderr goes to its own file, so the trap log holds only the receiver's stdout lines.
        Process trapd = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.eg.snmptrapd",
                "-p", "" + port, "-c", "public").redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                .redirectError(new File(dir, "err.log")).start();
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        try {
            // The banner line is awaited before any trap is sent, so no trap is sent before the
            // banner appears.
            assertEquals("Trap receiver listening on port: " + port, waitForLines(log, 1).get(0));

            NetworkTrapTest test = new NetworkTrapTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                    "-sourceaddress", "any", "-oidvalue", "LinkDown:any", "-showoid", "true",
                    "-trapoids", ".1.3.6.1.6.3.1.1.5.3"});
            test.logFilePath = log.getPath();
            // the first run only marks where the log ends
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertEquals(Arrays.asList(new Double(0)), test.descMeasures.get("LinkDown"));

            sendTrap(snmp, port, "1.3.6.1.6.3.1.1.5.3"); // linkDown
            sendTrap(snmp, port, "1.3.6.1.6.3.1.1.5.4"); // linkUp, filtered out by -trapoids
            // Three lines are the banner plus both traps. The receiver logs the linkUp trap too,
            // and only NetworkTrapTest drops it.
            List<String> lines = waitForLines(log, 3);
            assertTrue(lines.get(1), lines.get(1).matches("Sender~\\[127\\.0\\.0\\.1\\]\\|Trap_sent_Time~[-0-9]+\\|"
                    + "Trap_oid~\\.1\\.3\\.6\\.1\\.6\\.3\\.1\\.1\\.5\\.3\\|Variables~\\.1\\.3\\.6\\.1\\.2\\.1\\.2\\.2\\.1\\.1\\.2 2"));

            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            // Only one trap counts, because -trapoids admits only the linkDown OID.
            assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("LinkDown"));
            // Each stored trap is a list with the trap OID at index 2. Each variable appears as an
            // element of the form "oid= value, ".
            ArrayList trap = (ArrayList) test.al_StoreOutput[0].get(0);
            assertEquals(".1.3.6.1.6.3.1.1.5.3", trap.get(2));
            assertTrue(trap.toString(), trap.contains(".1.3.6.1.2.1.2.2.1.1.2= 2, "));
        } finally {
            snmp.close();
            // The receiver is killed and awaited, so it has exited before the next test starts.
            trapd.destroy();
            trapd.waitFor();
        }
    }

    @Test
    public void filterOnAVariableOidCountsTheTrap() throws Exception {
        // No receiver runs here. The first computeMeasures sees an empty file, so the hand-written
        // line comes after the recorded end and is counted under "IfIndex".
        File log = File.createTempFile("egtrap", ".log");
        log.deleteOnExit();
        NetworkTrapTest test = new NetworkTrapTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-sourceaddress", "any", "-oidvalue", "IfIndex:.1.3.6.1.2.1.2.2.1.1.2-any", "-showoid", "true",
                "-trapoids", "all"});
        test.logFilePath = log.getPath();
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        Files.write(log.toPath(), Arrays.asList("Sender~[127.0.0.1]|Trap_sent_Time~2024-5-6-7-8-9|"
                + "Trap_oid~.1.3.6.1.6.3.1.1.5.3|Variables~.1.3.6.1.2.1.2.2.1.1.2 2"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(1)), test.descMeasures.get("IfIndex"));
    }
}
