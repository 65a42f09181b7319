import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;

/**
 * DTConnectionTest (the connection table of enterprise 2592) and DTMemUsageTest polling the SNMP4J
 * agent of the tests.
 */
public class DTConnectionSnmpTest extends SnmpAgentCase {

    private static final String CONN = "1.3.6.1.4.1.2592.3.6.2.1.";

    /** One connection row: index column 1, time column 3 (seconds), LAN host column 4, counters 5 to 15 at base + column. */
    private void connection(int row, Integer32 seconds, long base) {
        agent.put(CONN + "1." + row, new Integer32(row));
        if (seconds != null)
            agent.put(CONN + "3." + row, seconds);
        agent.put(CONN + "4." + row, new Integer32(row));
        for (int column = 5; column <= 15; column++)
            agent.put(CONN + column + "." + row, new Integer32((int) (base + column)));
    }

    private void poll(DTConnectionTest test) {
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
    }

    @Test
    public void vanishedConnectionIsNoLongerReported() {
        connection(1, new Integer32(600), 100);
        connection(2, new Integer32(120), 500);
        DTConnectionTest test = new DTConnectionTest(args());
        poll(test);
        assertEquals(2, test.descMeasures.size());
        // connection 2 closes on the device
        for (int column = 1; column <= 15; column++)
            agent.mib.remove(new OID(CONN + column + ".2"));
        poll(test);
        assertNotNull(test.descMeasures.get("Conn_1"));
        assertNull("vanished connection still reported: " + test.descMeasures, test.descMeasures.get("Conn_2"));
    }

    @Test
    public void rowWithoutTimeOrWithAnAddressAsLanHostIsStillReported() {
        // connection 1 has no time entry, connection 2 reports its LAN host as an address
        connection(1, null, 100);
        connection(2, new Integer32(150), 500);
        agent.put(CONN + "4.2", new IpAddress("10.0.0.5"));
        DTConnectionTest test = new DTConnectionTest(args());
        poll(test);
        assertEquals(2, test.descMeasures.size());
        poll(test);
        List one = (List) test.descMeasures.get("Conn_1");
        List two = (List) test.descMeasures.get("Conn_2");
        assertEquals(new Double(-5), one.get(0));
        // 150 s is 2.5 minutes, rounded to 3; the address is no number, so the LAN host is -5
        assertEquals(new Double(3), two.get(0));
        assertEquals(new Double(-5), two.get(1));
    }

    @Test
    public void unansweredMemoryPollIsReportedAsUnavailable() {
        // the agent has no allocated-memory object, so the walk gives no reply
        DTMemUsageTest test = new DTMemUsageTest(args());
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(-5)), test.measures);
    }
}
