import static org.junit.Assert.*;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** HostProcessTest reading a host's processes (HOST-RESOURCES-MIB) from a small SNMP4J agent (SnmpTestAgent). */
public class HostProcessSnmpTest extends SnmpAgentCase {

    /** A -process entry without "name:" is left out; the other groups are still reported. */
    @Test
    public void anEntryWithoutANameLeavesTheOthersReported() {
        agent.put("1.3.6.1.2.1.25.4.2.1.2.100", new OctetString("java"));
        agent.put("1.3.6.1.2.1.25.2.2.0", new Integer32(4096000));
        agent.put("1.3.6.1.2.1.25.5.1.1.1.100", new Integer32(1500));
        agent.put("1.3.6.1.2.1.25.5.1.1.2.100", new Integer32(204800));
        // "sshd" has no "name:" and is left out; the jv group is still reported.
        HostProcessTest test = new HostProcessTest(args("-process", "jv:*java*|sshd"));
        test.executeTest();
        // Result key: the port, "#+", then the group name.
        EgResultSet rs = (EgResultSet) test.results.get("NULL#+jv");
        assertNotNull(test.results.keySet().toString(), rs);
        // one process, 5% of the memory
        assertEquals(1, Double.parseDouble(rs.values[0]), 0);
        // 204800 KB used of 4096000 KB of memory is 5%.
        assertEquals(5, Double.parseDouble(rs.values[2]), 0.001);
    }
}
