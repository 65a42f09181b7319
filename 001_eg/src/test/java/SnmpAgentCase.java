import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;

/** The SNMP4J agent of the tests (SnmpTestAgent), started before and closed after each case. */
public abstract class SnmpAgentCase {

    protected SnmpTestAgent agent;

    @Before
    public void startAgent() throws Exception {
        // A fresh agent per case, so OIDs put by one case never answer another.
        agent = new SnmpTestAgent("public");
    }

    @After
    public void stopAgent() throws Exception {
        // Frees the agent's UDP port after each case.
        agent.close();
    }

    /** The arguments of an SNMP v2 test polling the agent, followed by {@code more}. */
    protected String[] args(String... more) {
        // The community matches the agent's. With a wrong one the agent stays silent and the poll
        // only times out.
        String[] common = {"-host", "127.0.0.1", "-port", "NULL", "-snmpPort", "" + agent.port,
                "-snmpversion", "v2", "-snmpCommunity", "public", "-timeout", "2"};
        // The 12 common entries come first. For example, args("-x", "1") gives 14 entries.
        String[] all = new String[common.length + more.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        return all;
    }

    /** Points the agent at a new install folder with empty eg_specs.ini and eg_tests.ini, for tests that ask it for measure names. */
    protected static void emptyInstallFolder(String prefix) throws Exception {
        File inst = Files.createTempDirectory(prefix).toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        // Created empty so that both files exist but define nothing.
        new File(inst, "agent/config/eg_specs.ini").createNewFile();
        new File(inst, "agent/config/eg_tests.ini").createNewFile();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /** The values of the test's one row, reset rows left out. */
    protected static double[] row(EgTest test) {
        for (Iterator it = test.results.values().iterator(); it.hasNext(); ) {
            EgResultSet rs = (EgResultSet) it.next();
            // Rows whose index holds EgTest.resetInfo are skipped, and the first other row is
            // returned.
            if (rs.index.indexOf(EgTest.resetInfo) < 0) {
                double[] values = new double[rs.values.length];
                for (int i = 0; i < values.length; i++)
                    values[i] = Double.parseDouble(rs.values[i]);
                return values;
            }
        }
        // fail throws, so the return below is never reached.
        fail("no row in " + test.results.keySet());
        return null;
    }
}
