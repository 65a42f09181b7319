import org.junit.After;
import org.junit.Before;

/** The SNMP4J agent of the tests (SnmpTestAgent), started before and closed after each case. */
public abstract class SnmpAgentCase {

    protected SnmpTestAgent agent;

    @Before
    public void startAgent() throws Exception {
        agent = new SnmpTestAgent("public");
    }

    @After
    public void stopAgent() throws Exception {
        agent.close();
    }

    /** The arguments of an SNMP v2 test polling the agent, followed by {@code more}. */
    protected String[] args(String... more) {
        String[] common = {"-host", "127.0.0.1", "-port", "NULL", "-snmpPort", "" + agent.port,
                "-snmpversion", "v2", "-snmpCommunity", "public", "-timeout", "2"};
        String[] all = new String[common.length + more.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        return all;
    }
}
