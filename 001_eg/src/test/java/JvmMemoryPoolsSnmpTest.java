/*
 * Fills the test agent's memory manager, pool and manager-to-pool tables, runs JvmMemoryPools_cf
 * in SNMP mode and checks the type text each pool row starts with.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** JvmMemoryPools_cf in SNMP mode, walking the JVM-MANAGEMENT-MIB memory tables of the test agent. */
public class JvmMemoryPoolsSnmpTest extends SnmpAgentCase {

    private static final String MEM = "1.3.6.1.4.1.42.2.145.3.163.1.1.2.";

    // jvmMemPoolType is heap(1) or nonheap(2).
    @Test
    public void poolTypesFollowTheMib() {
        agent.put(MEM + "100.1.2.1", new OctetString("PS Scavenge"));
        agent.put(MEM + "100.1.2.2", new OctetString("CodeCacheManager"));
        // Pool rows end in the pool index: pool 1 is PS Eden Space with type 1, pool 2 is Code
        // Cache with type 2.
        agent.put(MEM + "110.1.2.1", new OctetString("PS Eden Space"));
        agent.put(MEM + "110.1.2.2", new OctetString("Code Cache"));
        agent.put(MEM + "110.1.3.1", new Integer32(1));
        agent.put(MEM + "110.1.3.2", new Integer32(2));
        agent.put(MEM + "120.1.2.1.1", new OctetString("PS Scavenge"));
        agent.put(MEM + "120.1.2.2.2", new OctetString("CodeCacheManager"));
        JvmMemoryPools_cf test = new JvmMemoryPools_cf(args("-mode", "yes"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        List eden = (List) test.descMeasures.get("PS Eden Space");
        List code = (List) test.descMeasures.get("Code Cache");
        assertNotNull("pools: " + test.descMeasures, eden);
        // Type 1 turns into Heap Memory and type 2 into Non-Heap Memory, at index 0 of each row.
        assertEquals("Heap Memory", eden.get(0));
        assertEquals("Non-Heap Memory", code.get(0));
    }
}
