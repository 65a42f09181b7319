import static org.junit.Assert.*;

import org.junit.Test;
import org.snmp4j.smi.OctetString;

/** NasSnmpTest on a walk that returns nothing. */
public class NasSnmpWalkErrorTest extends SnmpAgentCase {

    @Test
    public void agentWithoutEngineRowsLeavesNoEngines() {
        // the engine-name walk returns no row
        NasSnmpTest test = new NasSnmpTest(args());
        assertEquals(0, test.numEngs);
    }

    @Test
    public void failedV3WalkShowsNoPlainPasswords() throws Exception {
        // the engine found when the test is built
        agent.put("1.3.6.1.4.1.1450.3.21.1.5.8080.1", new OctetString("eng1"));
        NasSnmpTest test = new NasSnmpTest(args());
        // an SNMPv3 user with both passwords, whom the agent does not know
        test.snmpVersion = "v3";
        test.username = "eguser";
        test.authType = "MD5";
        test.authPass = "authSecret1";
        test.isEncryptionEnabled = true;
        test.encryptType = "DES";
        test.encryptPass = "privSecret1";
        assertFalse(test.runSnmpCmdForOid(".1.3.6.1.4.1.1450.3.21.1.13"));
        assertTrue(test.errorMsg, test.errorMsg.startsWith("Failed to run java com/eg/snmpgetsubtree"));
        assertTrue(test.errorMsg, test.errorMsg.indexOf("authSecret1") < 0);
        assertTrue(test.errorMsg, test.errorMsg.indexOf("privSecret1") < 0);
    }
}
