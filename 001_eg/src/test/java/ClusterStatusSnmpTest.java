import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** ClusterStatusTest (the cluster table of enterprise 6213) polling the SNMP4J agent of the tests (SnmpTestAgent). */
public class ClusterStatusSnmpTest extends SnmpAgentCase {

    private static final String ENTRY = "1.3.6.1.4.1.6213.2.4.2.5.1.";

    @Test
    public void eachClusterKeepsItsOwnStatusWhenColumnsFollowTheStatus() {
        // cluster 1 is up, cluster 2 down; both have a column after the status column
        for (int i = 1; i <= 2; i++) {
            agent.put(ENTRY + "1." + i, new Integer32(i));
            agent.put(ENTRY + "2." + i, new OctetString("c" + i));
            agent.put(ENTRY + "4." + i, new Integer32(2 - i));
            agent.put(ENTRY + "5." + i, new Integer32(7));
        }
        ClusterStatusTest test = new ClusterStatusTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(100)), test.descMeasures.get("c1"));
        assertEquals(Arrays.asList(new Double(0)), test.descMeasures.get("c2"));
    }
}
