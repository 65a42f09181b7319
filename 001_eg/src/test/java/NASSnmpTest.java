/*
 * Runs two QNAP NAS tests against the SNMP agent that SnmpAgentCase provides. Each case fills the
 * agent's OIDs, calls computeMeasures once and checks the values left in measures or descMeasures.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.OctetString;

/** NAS (QNAP) SNMP tests polling the SNMP4J agent of the tests (SnmpTestAgent). */
public class NASSnmpTest extends SnmpAgentCase {

    /**
     * Fan2 has a name row but no speed row. Its value is expected as -5, while Fan1 gets 3200,
     * read from "3200 RPM".
     */
    @Test
    public void fanMissingFromTheSpeedTableIsUnavailable() {
        agent.put("1.3.6.1.4.1.24681.1.2.14.0", new OctetString("2"));
        agent.put("1.3.6.1.4.1.24681.1.2.15.1.2.1", new OctetString("Fan1"));
        agent.put("1.3.6.1.4.1.24681.1.2.15.1.2.2", new OctetString("Fan2"));
        agent.put("1.3.6.1.4.1.24681.1.2.15.1.3.1", new OctetString("3200 RPM"));
        NASFanTest test = new NASFanTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(3200)), test.descMeasures.get("Fan1"));
        assertEquals(Arrays.asList(new Double(-5)), test.descMeasures.get("Fan2"));
    }

    /**
     * Only one OID is answered, with "12 %". All three uptime measures are expected as -5.
     */
    @Test
    public void failedUptimeQueryReportsDefaults() {
        agent.put("1.3.6.1.4.1.24681.1.2.1.0", new OctetString("12 %"));
        NASUptimeTest test = new NASUptimeTest(args());
        test.measures = new ArrayList();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)), test.measures);
    }
}
