import static org.junit.Assert.*;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** MtaTest reading a GroupWise MTA's counters from a small SNMP4J agent (SnmpTestAgent). */
public class MtaSnmpTest extends SnmpAgentCase {

    private static final String MTA = "1.3.6.1.4.1.23.2.37.1.1.1.";


    /** A poll that cannot read the attempted recipients leaves no zero base: the next delta is not the whole counter. */
    @Test
    public void aFailedReadOfTheAttemptedCountIsNoBaseline() {
        agent.put(MTA + "2.1", new OctetString("mta1"));
        // Every counter starts at 5000.
        for (int column : new int[] {3, 4, 5, 6, 7, 8, 9, 11, 13, 45})
            agent.put(MTA + column + ".1", new Counter32(5000));
        MtaTest test = new MtaTest(args());
        test.executeTest();
        // On the second poll, column 11 cannot be read.
        agent.mib.remove(new OID(MTA + "11.1"));
        test.results.clear();
        test.executeTest();
        agent.put(MTA + "11.1", new Counter32(5030));
        test.results.clear();
        test.executeTest();
        // The third poll gives -1 at index 7, not the whole counter 5030.
        assertEquals(-1, row(test)[7], 0);
    }
}
