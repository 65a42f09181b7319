import static org.junit.Assert.*;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Cisco LocalDirector tests polling a small SNMP4J agent (SnmpTestAgent). */
public class LdSnmpTest extends SnmpAgentCase {

    /**
     * Virtual server table. Column n of server i is VIRTUAL + n + "." + i.
     */
    private static final String VIRTUAL = "1.3.6.1.4.1.9.9.99.1.1.2.1.";

    /**
     * Fills columns 1 to 8 except 7 for server i. Column 5, the state, is filled only when
     * withState is set.
     */
    private void row(int i, boolean withState) {
        agent.put(VIRTUAL + "1." + i, new OctetString("10.0.0." + i));
        agent.put(VIRTUAL + "2." + i, new Integer32(80));
        agent.put(VIRTUAL + "3." + i, new Integer32(0));
        agent.put(VIRTUAL + "4." + i, new Integer32(6));
        if (withState)
            agent.put(VIRTUAL + "5." + i, new Integer32(1));
        agent.put(VIRTUAL + "6." + i, new Counter32(100));
        agent.put(VIRTUAL + "8." + i, new Counter32(1000));
    }

    private static boolean reported(EgTest test, String address) {
        for (Object key : test.results.keySet())
            if (((String) key).indexOf(address + "_") >= 0)
                return true;
        return false;
    }

    /** A virtual server the state walk lacks is left out; the others are still reported. */
    @Test
    public void rowWithoutStateDoesNotEndTheRun() {
        row(1, true);
        row(2, false);
        LdVirtualServerTest test = new LdVirtualServerTest(args());
        // The run still succeeds although server 2 has no state.
        assertTrue(test.executeTest());
        assertTrue(test.results.keySet().toString(), reported(test, "10.0.0.1"));
        assertFalse(reported(test, "10.0.0.2"));
    }

    /** A virtual server that vanishes on a run that rediscovers (a new one appeared) is no longer reported. */
    @Test
    public void vanishedRowIsDroppedWhenANewRowTriggersDiscovery() {
        row(1, true);
        row(2, true);
        LdVirtualServerTest test = new LdVirtualServerTest(args());
        test.executeTest();
        assertTrue(reported(test, "10.0.0.2"));
        // Removes every column of server 2, so the walk no longer sees it.
        for (String column : new String[] {"1.", "2.", "3.", "4.", "5.", "6.", "8."})
            agent.mib.remove(new org.snmp4j.smi.OID(VIRTUAL + column + 2));
        // The new server 3 is what makes the second run rediscover.
        row(3, true);
        test.executeTest();
        assertTrue(reported(test, "10.0.0.3"));
        assertFalse(test.results.keySet().toString(), reported(test, "10.0.0.2"));
    }
}
