import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * PgNetTest against the PostgreSQL server on 127.0.0.1:5432 that .ci/databases.sh installs and
 * starts (user EG_DB_USER / EG_DB_PASSWORD, default egmon / egmon_pw). Skipped when no server
 * listens there.
 */
public class PgLiveTest {

    static final String USER = System.getenv().getOrDefault("EG_DB_USER", "egmon");
    static final String PASSWORD = System.getenv().getOrDefault("EG_DB_PASSWORD", "egmon_pw");

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void serverUp() {
        Assume.assumeTrue("no PostgreSQL on 127.0.0.1:5432 (run .ci/databases.sh)", listening(5432));
    }

    private PgNetTest netTest(String password) {
        return new PgNetTest(new String[] {"-host", "127.0.0.1", "-port", "5432", "-rptName", "pg1",
                "-username", USER, "-password", password, "-dbName", "postgres",
                "-query", "select count(*) from pg_stat_activity"});
    }

    @Test
    public void availabilityAndResponseTimeFromTheLiveServer() {
        PgNetTest test = netTest(PASSWORD);
        test.computeMeasures(new Hashtable());
        ArrayList measures = test.measures;
        assertNotNull("no measures", measures);
        // availability (the query returned a row) and the query's response time in seconds
        assertEquals(100.0, ((Double) measures.get(0)).doubleValue(), 0.0);
        double seconds = ((Double) measures.get(1)).doubleValue();
        assertTrue("response time " + seconds, seconds >= 0 && seconds < 30);
    }

    @Test
    public void wrongPasswordGivesNoMeasures() {
        PgNetTest test = netTest(PASSWORD + "-wrong");
        test.computeMeasures(new Hashtable());
        // the login fails: the test reports "Could not connect to the database" and adds nothing
        assertNull(test.measures);
    }
}
