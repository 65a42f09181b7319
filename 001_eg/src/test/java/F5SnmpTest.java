import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;

/** F5 BIG-IP tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class F5SnmpTest extends SnmpAgentCase {

    @Test
    public void percentOfMaximumConnectionsUsesTheCurrentConnections() {
        String global = "1.3.6.1.4.1.3375.1.1.1.2.";
        agent.put(global + "10.0", new Gauge32(150));
        agent.put(global + "14.0", new Gauge32(600));
        agent.put(global + "15.0", new Counter32(90000));
        F5StatusTest test = new F5StatusTest(args());
        test.computeMeasures(new Hashtable());
        // The current connections are 150 and the maximum is 600, so 150 / 600 = 25 %. The 90000
        // counter must not enter the percentage.
        assertEquals(new Double(25), test.measures.get(9));
    }
}
