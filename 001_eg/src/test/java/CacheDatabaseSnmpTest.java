import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** CacheDatabaseTest on the Caché database table walked on a small SNMP4J agent (SnmpTestAgent). */
public class CacheDatabaseSnmpTest extends SnmpAgentCase {

    private static final String DB = "1.3.6.1.4.1.16563.1.1.3.1.";

    /** Database USER: 250 of its 1000 MB free, so 75 percent occupied. */
    @Test
    public void occupancyIsTheUsedShareOfTheSize() {
        agent.put(DB + "2.1", new OctetString("USER"));
        agent.put(DB + "5.1", new Integer32(40));
        agent.put(DB + "6.1", new Integer32(1000));
        agent.put(DB + "7.1", new Integer32(250));
        CacheDatabaseTest test = new CacheDatabaseTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(40), new Double(1000), new Double(250), new Double(75)), test.descMeasures.get("USER"));
    }
}
