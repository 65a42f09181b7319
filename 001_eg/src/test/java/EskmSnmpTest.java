import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;

/** HP ESKM server request counters walked on a small SNMP4J agent (SnmpTestAgent). */
public class EskmSnmpTest extends SnmpAgentCase {

    private static final String REQ = "1.3.6.1.4.1.11.13.1.3.3.";

    @Test
    public void successfulRequestsAreTheTotalLessTheFailed() {
        // key generation: 10 requests, 2 of them failed
        agent.put(REQ + "2.3.0", new Counter32(10));
        // Successful requests are 10 - 2 = 8. The row lists successful, total, then failed.
        agent.put(REQ + "2.4.0", new Counter32(2));
        ESKMServerReqTest test = new ESKMServerReqTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(8), new Double(10), new Double(2)), test.descMeasures.get("Key Generate"));
    }
}
