/*
 * Drives three BlackBerry server tests against the SNMP agent that SnmpAgentCase provides. Values
 * are put at table OIDs, each test is built from args() and polled with computeMeasures, and the
 * row stored in descMeasures under the name column's value is compared with the expected measures.
 * Two of the tests poll twice, since their expected values come from the change between polls or
 * from the second poll.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;

/**
 * BlackBerry server SNMP tests (BBerry*) computing their measures from tables walked on a small
 * SNMP4J agent started by the test (SnmpTestAgent).
 */
public class BBerryServerTest extends SnmpAgentCase {

    /**
     * Fills row 1 of one MDS statistics table with six counter columns, in the parameter order, so
     * a second call overwrites the same cells with the next poll's values.
     */
    private void mdsStatistics(int refused, int invalidPkts, int truncated, int invalidConns, int srpOk, int srpFailed) {
        String t = "1.3.6.1.4.1.3530.6.7.40.40.15.1.";
        agent.put(t + "6.1", new Integer32(refused));
        agent.put(t + "8.1", new Integer32(invalidPkts));
        agent.put(t + "10.1", new Integer32(truncated));
        agent.put(t + "14.1", new Integer32(invalidConns));
        agent.put(t + "16.1", new Integer32(srpOk));
        agent.put(t + "18.1", new Integer32(srpFailed));
    }

    @Test
    public void mdsStatisticsReportTheTruncatedConnectionsDelta() {
        agent.put("1.3.6.1.4.1.3530.6.7.40.10.10.1.4.1", new OctetString("mds1"));
        mdsStatistics(100, 20, 5, 7, 50, 3);
        BBerryMdsStsTest test = new BBerryMdsStsTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());

        mdsStatistics(110, 26, 9, 8, 60, 4);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Each expected value is the second call's counter less the first's: 110-100=10, 26-20=6,
        // 9-5=4, 8-7=1, 60-50=10 and 4-3=1.
        assertEquals(Arrays.asList(new Double(10), new Double(6), new Double(4), new Double(1), new Double(10),
                new Double(1)), test.descMeasures.get("mds1"));
    }

    @Test
    public void routerReportsTheUsedShareOfItsConnections() {
        agent.put("1.3.6.1.4.1.3530.6.7.35.10.10.1.4.1", new OctetString("router1"));
        agent.put("1.3.6.1.4.1.3530.6.7.35.10.10.1.10.1", new Integer32(200));
        agent.put("1.3.6.1.4.1.3530.6.7.35.10.10.1.12.1", new Integer32(40));
        agent.put("1.3.6.1.4.1.3530.6.7.35.20.5.1.2.1", new Integer32(50));
        agent.put("1.3.6.1.4.1.3530.6.7.35.20.5.1.4.1", new Integer32(10));
        BBerryRouterTest test = new BBerryRouterTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The last two values are shares in percent: 50 of 200 and 10 of 40 are both 25.
        assertEquals(Arrays.asList(new Double(200), new Double(40), new Double(50), new Double(10), new Double(25),
                new Double(25)), test.descMeasures.get("router1"));
    }

    @Test
    public void failedUsersRowWithANullCellIsReported() {
        // the users added cell of mds1 holds an SNMP NULL
        agent.put("1.3.6.1.4.1.3530.6.7.10.10.10.1.4.1", new OctetString("mds1"));
        agent.put("1.3.6.1.4.1.3530.6.7.10.20.10.1.4.1", new Null());
        agent.put("1.3.6.1.4.1.3530.6.7.10.20.13.1.2.1", new Integer32(3));
        BBerryFailUrTest test = new BBerryFailUrTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // Only the second poll's row is checked; the NULL cell comes back as -5 while the other
        // cell, 3, is still reported.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(-5), new Double(3)), test.descMeasures.get("mds1"));
    }
}
