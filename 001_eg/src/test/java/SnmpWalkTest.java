import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

import com.eg.snmpgetsubtree;

/**
 * The SNMP walk (com.eg.snmpgetsubtree) against a small SNMP4J agent started by the test
 * (SnmpTestAgent), and a vendor test (A10CPUTest) computing its measures from the walked table.
 */
public class SnmpWalkTest {

    private static final String CPU = ".1.3.6.1.4.1.22610.2.4.1.3.2.1";
    private SnmpTestAgent agent;

    @Before
    public void startAgent() throws Exception {
        agent = new SnmpTestAgent("public");
        // A10 CPU table: id, load, type (1 control, 0 data) of two CPUs
        agent.put(CPU.substring(1) + ".1.1", new Integer32(1));
        agent.put(CPU.substring(1) + ".1.2", new Integer32(2));
        agent.put(CPU.substring(1) + ".2.1", new Integer32(12));
        agent.put(CPU.substring(1) + ".2.2", new Integer32(47));
        agent.put(CPU.substring(1) + ".4.1", new Integer32(1));
        agent.put(CPU.substring(1) + ".4.2", new Integer32(0));
        agent.put("1.3.6.1.2.1.1.3.0", new TimeTicks(9012345L));
        agent.put("1.3.6.1.2.1.1.5.0", new OctetString("eg-test-host"));
    }

    @After
    public void stopAgent() throws Exception {
        agent.close();
    }

    private ArrayList walk(String version, String oid, String community) {
        return new snmpgetsubtree(new String[] {"-p", "" + agent.port, "-c", community, "-o", "-v", version,
                "127.0.0.1", oid, "udp"}, 2).getSubTree();
    }

    @Test
    public void walkGivesOidEqualsValueLines() {
        assertEquals(Arrays.asList(CPU + ".2.1=12", CPU + ".2.2=47"), walk("1", CPU + ".2", "public"));
        assertEquals(Arrays.asList(CPU.substring(1) + ".4.1=1", CPU.substring(1) + ".4.2=0"),
                walk("2", CPU.substring(1) + ".4", "public"));
        // strings quoted, time ticks as days:hours:minutes:seconds.hundredths
        assertEquals(Arrays.asList(".1.3.6.1.2.1.1.3.0=1:01:02:03.45", ".1.3.6.1.2.1.1.5.0=\"eg-test-host\""),
                walk("2", ".1.3.6.1.2.1.1", "public"));
        // SNMPv3 authPriv, in the argument layout of EgSnmpGenericTest
        ArrayList v3 = new snmpgetsubtree(new String[] {"-o", "-w", "2", "-v", "3", "-p", "" + agent.port, "-u",
                "eguser", "-a", "sha", "-A", "egauthpass", "-x", "aes", "-X", "egprivpass", "127.0.0.1",
                CPU + ".2", "-n", "", "udp"}, 2).getSubTree();
        assertEquals(Arrays.asList(CPU + ".2.1=12", CPU + ".2.2=47"), v3);
        // nothing under the OID, or no answer (wrong community): an empty list
        assertEquals(0, walk("2", ".1.3.6.1.4.1.99999", "public").size());
        assertEquals(0, walk("2", CPU, "wrong").size());
    }

    @Test
    public void a10CpuTestMeasuresComeFromTheWalkedTable() {
        A10CPUTest test = new A10CPUTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-snmpPort",
                "" + agent.port, "-snmpversion", "v2", "-snmpCommunity", "public", "-timeout", "2"});
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(2, test.descMeasures.size());
        assertEquals(Arrays.asList(new Double(12)), test.descMeasures.get("Control CPU_1"));
        assertEquals(Arrays.asList(new Double(47)), test.descMeasures.get("data CPU_2"));

        // the walk finds nothing: no measures, and the error names the walk that failed
        agent.mib.clear();
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(0, test.descMeasures.size());
        assertTrue(test.errorMsg, test.errorMsg.startsWith("Failed to run java com/eg/snmpgetsubtree -p "
                + agent.port + " -c public -o -v 2 127.0.0.1 .1.3.6.1.4.1.22610.2.4.1.3.2.1"));
    }
}
