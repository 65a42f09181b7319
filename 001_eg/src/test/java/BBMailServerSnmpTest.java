import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** BBMailServerTest on the BES mail server table walked on a small SNMP4J agent (SnmpTestAgent). */
public class BBMailServerSnmpTest extends SnmpAgentCase {

    private static final String BES = "1.3.6.1.4.1.3530.5.";

    /** Row 1 of the mail server table is mail server id 42, "mail1", of BES instance 7, "bes1". */
    @Test
    public void mailServerNameIsReadFromItsOwnRow() {
        agent.put(BES + "20.1.2.7", new OctetString("bes1"));
        agent.put(BES + "26.1.1.1", new Integer32(7));
        agent.put(BES + "26.1.2.1", new Integer32(42));
        agent.put(BES + "26.1.3.1", new OctetString("mail1"));
        agent.put(BES + "26.1.10.1", new Counter32(12));
        agent.put(BES + "26.1.11.1", new Integer32(2500));
        agent.put(BES + "26.1.12.1", new Counter32(3));
        BBMailServerTest test = new BBMailServerTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // no users baseline yet, 2.5 s average response, 3 failed connections
        assertEquals(Arrays.asList(new Double(-5), new Double(2.5), new Double(3)), test.descMeasures.get("bes1:mail1"));
    }
}
