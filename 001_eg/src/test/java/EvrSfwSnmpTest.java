/*
 * Fills a small SNMP agent with Everrun PVM host rows and SafeNet VPN rows, then polls each test
 * through PgLiveTest.poll, which yields a table keyed by row name. Each PVM case has two rows that
 * are alike except that the second lacks column 104, and it expects only the first row back. The
 * VPN case polls one test object twice to catch a row that vanished in between.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** Everrun PVM and SafeNet firewall tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class EvrSfwSnmpTest extends SnmpAgentCase {

    /**
     * Both prefixes end in a dot; the column number, a dot and the row index are appended.
     */
    private static final String PVM = "1.3.6.1.4.1.3390.1000.20.1.1.1002.1.";
    private static final String VPN = "1.3.6.1.4.1.8741.1.3.2.1.1.1.";

    @Test
    public void hostCpuRowMissingAStatusIsSkipped() {
        agent.put(PVM + "1.1", new OctetString("cpu1"));
        agent.put(PVM + "100.1", new Integer32(4));
        agent.put(PVM + "104.1", new Integer32(1));
        agent.put(PVM + "1.2", new OctetString("cpu2"));
        agent.put(PVM + "100.2", new Integer32(4));
        Hashtable found = PgLiveTest.poll(new evrPVMHostTest(args()));
        assertEquals(Arrays.asList(new Double(14), new Double(91)), found.get("cpu1"));
        assertFalse(found.containsKey("cpu2"));
    }

    @Test
    public void hostNicRowMissingAStatusIsSkipped() {
        String nic = PVM + "1000.1.1.1.";
        agent.put(nic + "2.1", new OctetString("eth0"));
        agent.put(nic + "100.1", new Integer32(1));
        agent.put(nic + "104.1", new Integer32(3));
        agent.put(nic + "2.2", new OctetString("eth1"));
        agent.put(nic + "100.2", new Integer32(1));
        Hashtable found = PgLiveTest.poll(new evrPVMHostNicTest(args()));
        assertEquals(Arrays.asList(new Double(91), new Double(81)), found.get("eth0"));
        assertFalse(found.containsKey("eth1"));
    }

    @Test
    public void hostLoadRowMissingAStatusIsSkipped() {
        String cpu = PVM + "1000.8.1.1.";
        for (int i = 1; i <= 2; i++) {
            agent.put(cpu + "2." + i, new OctetString("cpu" + i));
            agent.put(cpu + "6." + i, new Integer32(10));
            agent.put(cpu + "7." + i, new Integer32(2));
            agent.put(cpu + "9." + i, new Integer32(5));
            agent.put(cpu + "100." + i, new Integer32(2));
        }
        // Only cpu1 gets column 104. Its first three measures, 10, 2 and 5, are the values of
        // columns 6, 7 and 9.
        agent.put(cpu + "104.1", new Integer32(5));
        Hashtable found = PgLiveTest.poll(new evrPVMHostLATest(args()));
        assertEquals(Arrays.asList(new Double(10), new Double(2), new Double(5), new Double(-5), new Double(81), new Double(0)),
                found.get("cpu1"));
        assertFalse(found.containsKey("cpu2"));
    }

    /**
     * Each of the eight columns gets the row index, except column 14, which holds the name, and
     * column 9, which holds the byte count. A null name instead removes all eight OIDs from the
     * agent. For example, vpnRow(1, "site-a", 1024) sets 9.1 to 1024 and 14.1 to "site-a".
     */
    private void vpnRow(int index, String name, int bytes) {
        String[] columns = {"1", "14", "12", "13", "9", "11", "8", "10"};
        for (int c = 0; c < columns.length; c++) {
            String oid = VPN + columns[c] + "." + index;
            if (name == null) agent.mib.remove(new OID(oid));
            else agent.put(oid, c == 1 ? new OctetString(name) : new Integer32(c == 4 ? bytes : index));
        }
    }

    @Test
    public void vpnNameGoneSinceTheLastPollIsNoLongerReported() {
        vpnRow(1, "site-a", 1024);
        vpnRow(2, "site-b", 1024);
        sfwVPNStatsTest test = new sfwVPNStatsTest(args());
        // This first poll on the test object sets the baseline the second poll is compared with.
        PgLiveTest.poll(test);
        vpnRow(1, "site-a", 3072);
        vpnRow(2, null, 0);
        Hashtable second = PgLiveTest.poll(test);
        assertEquals(Arrays.asList(new Double(0), new Double(0), new Double(2), new Double(0), new Double(0), new Double(0)),
                second.get("site-a"));
        assertFalse("gone since the last poll: " + second, second.containsKey("site-b"));
    }
}
