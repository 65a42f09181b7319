import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * BlackBerry Enterprise Server SNMP tests (BBSys*, BBUser*) computing their measures from the
 * BES tables walked on a small SNMP4J agent started by the test (SnmpTestAgent).
 */
public class BBServerTest extends SnmpAgentCase {

    private static final String BES = "1.3.6.1.4.1.3530.5.";

    @Before
    public void besInstance() {
        // BES instance 1 is server 7, named bes1
        agent.put(BES + "20.1.2.7", new OctetString("bes1"));
    }

    /**
     * Sets three message counters of instance 1 and zeroes three others, so only the first three
     * move between polls.
     */
    private void messages(long total, long toHandheld, long fromHandheld) {
        agent.put(BES + "25.1.20.1", new Counter32(total));
        agent.put(BES + "25.1.21.1", new Counter32(toHandheld));
        agent.put(BES + "25.1.22.1", new Counter32(fromHandheld));
        agent.put(BES + "25.1.25.1", new Counter32(0));
        agent.put(BES + "25.1.26.1", new Counter32(0));
        agent.put(BES + "25.1.27.1", new Counter32(0));
    }

    @Test
    public void filteredMessagesAreTheRateOfThisPoll() {
        agent.put(BES + "25.1.1.1", new Integer32(7));
        messages(1000, 600, 300);
        BBSysMsgsTest test = new BBSysMsgsTest(args());
        // Each poll gets a fresh table, so the read below holds only the second poll.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());

        // 300 processed, 100 to and 80 from handhelds in 60 s: 120 filtered, 2 a second
        messages(1300, 700, 380);
        // The rate is taken over this many seconds.
        test.timeSinceLastTest = 60;
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List values = (List) test.descMeasures.get("bes1");
        // The first three measures are the deltas 1300-1000, 700-600 and 380-300.
        assertEquals(Arrays.asList(new Double(300), new Double(100), new Double(80)), values.subList(0, 3));
        assertEquals(new Double(2), values.get(6));
    }

    @Test
    public void werUserWithoutAnIdRowIsReported() {
        // user 1 on server 7, named alice; the agent serves no user id column
        agent.put(BES + "30.1.1.1", new Integer32(7));
        agent.put(BES + "30.1.3.1", new OctetString("alice"));
        agent.put(BES + "30.1.90.1", new Integer32(1));
        agent.put(BES + "30.1.91.1", new Counter32(40));
        agent.put(BES + "30.1.92.1", new Counter32(30));
        BBUserWerTest test = new BBUserWerTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The user is still keyed as server name plus user name, with -5 in both last places.
        assertEquals(Arrays.asList(new Double(1), new Double(-5), new Double(-5)), test.descMeasures.get("bes1_alice"));
    }
}
