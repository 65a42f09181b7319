import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OID;

/** GroupWise GWIA IMAP and LDAP counters read from a small SNMP4J agent (SnmpTestAgent). */
public class GroupWiseSnmpTest extends SnmpAgentCase {

    private static final String GWIA = "1.3.6.1.4.1.23.2.70.1.";

    private void counters(int first, int last, long value) {
        for (int column = first; column <= last; column++)
            agent.put(GWIA + column + ".0", new Counter32(value));
    }

    @Test
    public void aFailedReadIsNoBaselineForTheNextRate() {
        // Columns 83 to 94 all start at 1000.
        counters(83, 94, 1000);
        GwImapTest test = new GwImapTest(args());
        test.computeMeasures(new Hashtable());
        // the third counter cannot be read in the second run
        agent.mib.remove(new OID(GWIA + "86.0"));
        test.timeSinceLastTest = 60;
        test.computeMeasures(new Hashtable());
        // The unread counter reports -1.
        assertEquals(new Double(-1), ((List) test.measures).get(2));
        agent.put(GWIA + "86.0", new Counter32(1060));
        test.computeMeasures(new Hashtable());
        // no rate over a run whose counter was not read: never (1060 + 1) / 60
        assertEquals(new Double(-1), ((List) test.measures).get(2));
        // Column 87 did not change, so its rate is 0.
        assertEquals(new Double(0), ((List) test.measures).get(3));
    }

    @Test
    public void bothLdapRatesArePerSecond() {
        counters(79, 82, 1000);
        GwLdapTest test = new GwLdapTest(args());
        test.computeMeasures(new Hashtable());
        // 600 more of each in 60 s
        counters(80, 81, 1600);
        test.timeSinceLastTest = 60;
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(10), ((List) test.measures).get(2));
        assertEquals(new Double(10), ((List) test.measures).get(3));
    }
}
