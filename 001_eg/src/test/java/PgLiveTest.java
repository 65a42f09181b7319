/*
 * Runs the PostgreSQL monitoring tests against a live server and checks what they report. Each
 * case builds an argument array and polls the test with a fresh descriptor table. Some cases
 * compare the poll with the server's own answer over a direct JDBC login. The @Before check marks
 * every case skipped, not failed, when nothing accepts a TCP connection on port 5432.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * PgNetTest against the PostgreSQL server on 127.0.0.1:5432 that .ci/databases.sh installs and
 * starts (user EG_DB_USER / EG_DB_PASSWORD, default egmon / egmon_pw). Skipped when no server
 * listens there.
 */
public class PgLiveTest {

    /**
     * Map.getOrDefault falls back only when the variable is absent, so a variable set to an empty
     * string is used as it stands.
     */
    static final String USER = System.getenv().getOrDefault("EG_DB_USER", "egmon");
    static final String PASSWORD = System.getenv().getOrDefault("EG_DB_PASSWORD", "egmon_pw");

    /**
     * Only a TCP connect with a 2000 ms timeout is tried. A refusal, a timeout or any other
     * exception gives false, and the socket is closed either way, so this does not show that the
     * listener is PostgreSQL.
     */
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

    /**
     * The password is a parameter so that the failure case can reuse the same arguments with a
     * login that cannot succeed.
     */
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
    public void wrongPasswordReportsTheDatabaseUnavailable() {
        // Appending a suffix to the configured password makes the login fail while host, port and
        // database stay valid.
        PgNetTest test = netTest(PASSWORD + "-wrong");
        test.computeMeasures(new Hashtable());
        // the login fails: the test reports "Could not connect to the database" and availability 0
        assertEquals(Arrays.asList(0.0), test.measures);
    }

    /**
     * Appends the extra options after the twelve base entries, so args("-elapsed_time", "0") gives
     * a fourteen-entry array ending with that pair.
     */
    private static String[] args(String... more) {
        String[] base = {"-host", "127.0.0.1", "-port", "5432", "-rptName", "pg1", "-username", USER,
                "-password", PASSWORD, "-dbName", "postgres"};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /**
     * Opens a JDBC connection with the same credentials as the tests under check. This needs the
     * PostgreSQL driver on the classpath.
     */
    private static Connection login() throws Exception {
        Properties props = new Properties();
        props.setProperty("user", USER);
        props.setProperty("password", PASSWORD);
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", props);
    }

    /** One poll as the agent runs it; the per-descriptor measures it reported. */
    static Hashtable poll(GenericTest test) {
        // A new table is set before each poll, so rows left by an earlier poll cannot satisfy a
        // later assertion.
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        return test.descMeasures;
    }

    @Test
    public void databaseSizeIsReportedInKilobytes() throws Exception {
        PgDBStatsTest test = new PgDBStatsTest(args());
        poll(test);
        // Only the result of the second poll is checked.
        Hashtable found = poll(test);
        ArrayList postgres = (ArrayList) found.get("postgres");
        assertNotNull(found.toString(), postgres);
        try (Connection c = login(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select pg_database_size('postgres')/1024")) {
            rs.next();
            // Both sides are in kilobytes, because the SQL divides by 1024 with integer division.
            // The 1024 KB delta allows the database to change size between the poll and this
            // query.
            assertEquals(rs.getDouble(1), ((Double) postgres.get(0)).doubleValue(), 1024);
        }
    }

    @Test
    public void secondPollStillListsTheDatabases() {
        // the server lists template0, which takes no connections, last
        GenericTest[] tests = {new PgIndexIOTest(args()), new PgIndexStatsTest(args()), new PgTableIOTest(args()),
                new PgTableStatsTest(args()), new PgMissingIdxTest(args()),
                new PgLongRunQryTest(args("-elapsed_time", "0"))};
        // Each test is polled twice and the second result must contain the expected key:
        // "postgres" for PgMissingIdxTest and "Summary" for every other test.
        for (GenericTest test : tests) {
            poll(test);
            Hashtable found = poll(test);
            String name = test.getClass().getName();
            assertTrue(name + " " + found, found.containsKey(test instanceof PgMissingIdxTest ? "postgres" : "Summary"));
        }
    }
}
