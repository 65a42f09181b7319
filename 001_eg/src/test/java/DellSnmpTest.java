/*
 * Drives Dell tests against the shared SNMP agent: each test puts values under table OIDs, builds
 * the test with args() and reads each row's measures from descMeasures. Stack uptime tests compare
 * a unit's uptime with the value the same test object saw on its previous poll, so polls must run
 * in order.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

/** Dell storage and switch tests computing their measures from tables walked on a small SNMP4J agent (SnmpTestAgent). */
public class DellSnmpTest extends SnmpAgentCase {

    /**
     * Column bases with the row index appended: STACK_UPTIME + "1" is unit 1's uptime, and
     * CONTROLLER + "4.1" is column 4 of controller row 1.
     */
    private static final String STACK_UPTIME = "1.3.6.1.4.1.6027.3.26.1.3.4.1.12.";
    private static final String CONTROLLER = "1.3.6.1.4.1.674.10893.1.20.130.1.1.";

    /**
     * A new table for each poll keeps rows from an earlier poll out of the returned result.
     */
    private static Hashtable poll(DellSStackUpTest test) {
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return test.descMeasures;
    }

    @Test
    public void stackUnitAddedSinceTheLastPollIsReported() {
        // TimeTicks count hundredths of a second, so 360000 is 3600 s; this first poll gives the
        // baseline for the next one.
        agent.put(STACK_UPTIME + "1", new TimeTicks(360000));
        DellSStackUpTest test = new DellSStackUpTest(args());
        poll(test);
        agent.put(STACK_UPTIME + "1", new TimeTicks(390000));
        agent.put(STACK_UPTIME + "2", new TimeTicks(6000));
        // Unit 1 went from 3600 to 3900 s, which is 300 s since the last poll and 3900 / 60 = 65
        // minutes; unit 2 has no earlier value, so all its measures are -5.
        Hashtable second = poll(test);
        assertEquals(Arrays.asList(new Double(1), new Double(300), new Double(65)), second.get("Unit-1"));
        assertEquals(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)), second.get("Unit-2"));
    }

    @Test
    public void stackUnitUptimeInDaysAndClockTime() {
        agent.put(STACK_UPTIME + "1", new OctetString("2 days, 3:04:05"));
        DellSStackUpTest test = new DellSStackUpTest(args());
        poll(test);
        agent.put(STACK_UPTIME + "1", new OctetString("2 days, 3:09:05"));
        // 2*86400 + 3*3600 + 9*60 + 5 = 184145 seconds, 3069 minutes; 300 seconds since the last poll
        assertEquals(Arrays.asList(new Double(1), new Double(300), new Double(3069)), poll(test).get("Unit-1"));
    }

    @Test
    public void controllerWithATextFirmwareVersionIsReported() {
        agent.put(CONTROLLER + "2.1", new Integer32(0));
        agent.put(CONTROLLER + "4.1", new Integer32(2));
        agent.put(CONTROLLER + "5.1", new Integer32(1));
        agent.put(CONTROLLER + "7.1", new Integer32(512));
        agent.put(CONTROLLER + "9.1", new Integer32(2));
        agent.put(CONTROLLER + "11.1", new OctetString("6.3.0-0001"));
        agent.put(CONTROLLER + "12.1", new OctetString("2.1"));
        agent.put(CONTROLLER + "15.1", new Integer32(0));
        agent.put(CONTROLLER + "38.1", new OctetString("PERC H710"));
        // Text values that do not read as a number come out as -5, while "2.1" comes through as
        // 2.1.
        DellHwArrCtlTest test = new DellHwArrCtlTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2), new Double(1), new Double(512), new Double(2), new Double(-5),
                new Double(2.1), new Double(0), new Double(-5)), test.descMeasures.get("0"));
    }
}
