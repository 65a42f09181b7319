import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/** EgTestOverviewTest reporting the agent's own tests from the timings the testers record. */
public class AgentSelfMonitorTest {

    /** The seven entries EgTest.updateAllResultSets keeps for a test that ran once in 2 s. */
    private static ArrayList ranOnce() {
        return new ArrayList(Arrays.asList(new Double(1), new Long(1), new Double(2), new Double(2), new Double(2),
                new ArrayList(Arrays.asList("host1")), "host1"));
    }

    @Test
    public void aTesterThatIsNotAsleepIsReportedBusy() throws Exception {
        String name = "SelfMonitorBusyTest";
        // Static agent state shared with other tests in this JVM; the finally block restores the
        // flag and removes the entries.
        boolean monitoring = EgMainAgent.is_eGAgentMonitoringEnabled;
        try {
            EgTestOverviewTest test = new EgTestOverviewTest(new String[] {"-host", "127.0.0.1", "-port", "NULL"});
            test.descMeasures = new Hashtable();
            // the tester is running its test: no sleep this window and none going on (start 0)
            EgMainAgent.ht_AgentSelfTestInfo.put(name, ranOnce());
            EgMainAgent.ht_TotalSleepTimeHash.put(name, new Long(0));
            EgMainAgent.ht_SleepStartTimeHash.put(name, new Long(0));
            // The first call only starts the window; the second, 300 ms later, reports on it.
            test.computeMeasures(new Hashtable());
            Thread.sleep(300);
            EgMainAgent.ht_AgentSelfTestInfo.put(name, ranOnce());
            test.computeMeasures(new Hashtable());
            List row = (List) test.descMeasures.get(name);
            // No sleep was recorded in the window, so the tester counts as busy the whole time:
            // 100.
            assertEquals("tester busy %", new Double(100), row.get(5));
        } finally {
            EgMainAgent.is_eGAgentMonitoringEnabled = monitoring;
            EgMainAgent.ht_AgentSelfTestInfo.remove(name);
            EgMainAgent.ht_TotalSleepTimeHash.remove(name);
            EgMainAgent.ht_SleepStartTimeHash.remove(name);
        }
    }
}
