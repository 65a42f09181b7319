import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The MySQL code against the MariaDB server on 127.0.0.1:3306 that .ci/databases.sh installs and
 * starts (user EG_DB_USER / EG_DB_PASSWORD, default egmon / egmon_pw); skipped when no server
 * listens there. EgSqlTest (the agent's SQL query test, type MySql, driver
 * org.gjt.mm.mysql.Driver) takes its query from the agent's tests file, and MySqlValidator (the
 * check of a MySQL server's settings) reads the manager's test specifications, so each runs in a
 * JVM of its own (main below) on an install directory made for it.
 */
public class MySqlLiveTest {

    /** The query and measure mapping of EgSqlTest, as the agent's tests file holds them. */
    static final String TESTS_INI = "[QUERIES]\n"
            + "EgSqlTest=select (select variable_value from information_schema.global_status where variable_name = 'THREADS_CONNECTED'),"
            + " (select variable_value from information_schema.global_status where variable_name = 'UPTIME')\n"
            + "[TEST_PARAM_MAPPING]\nEgSqlTest=Threads_connected:UNALTERED,Uptime:UNALTERED\n"
            + "[CONVERSION_FACTOR]\nEgSqlTest=Threads_connected:1#Uptime:1\n";

    /**
     * Every test in the class is skipped when nothing listens on 3306.
     */
    @Before
    public void serverUp() {
        Assume.assumeTrue("no MySQL/MariaDB on 127.0.0.1:3306 (run .ci/databases.sh)", PgLiveTest.listening(3306));
    }

    /** In the child JVM: runs EgSqlTest or MySqlValidator and prints what it found, "key=value" a line. */
    public static void main(String[] args) {
        // args[0] is "sql" for EgSqlTest and otherwise a validator run, where "validator-ssl"
        // turns SSL on. args[1] and args[2] are the user and password.
        if (args[0].equals("sql")) {
            // mCount 2 matches the two columns the query selects.
            EgSqlTest t = new EgSqlTest(new String[] {"-host", "127.0.0.1", "-rptName", "mysql1", "-mCount", "2",
                    "-driver", "org.gjt.mm.mysql.Driver", "-dbhost", "127.0.0.1", "-dbport", "3306", "-type", "MySql",
                    "-user", args[1], "-password", args[2], "-database", "mysql"});
            t.computeMeasures(new Hashtable());
            System.out.println("measures=" + t.measures);
            System.out.println("error=" + t.errorMsg);
            return;
        }
        // The validator takes "-name:value" options, unlike EgSqlTest's separate name and value.
        MySqlValidator v = new MySqlValidator(new String[] {"-host:127.0.0.1", "-port:3306", "-db:mysql", "-rptname:mysql1",
                "-userName:" + args[1], "-password:" + args[2], "-ssl:" + args[0].equals("validator-ssl")}, Boolean.FALSE);
        System.out.println("version=" + v.getDatabaseVersion());
        System.out.println("ok=" + v.isConnectivityOk);
        for (Object msg : v.getValidationMsgs())
            System.out.println("msg=" + msg);
        System.out.println("error=" + v.validationErrorMap.get("MySql_Connectivity"));
    }

    /** Runs main in a child JVM on a fresh install directory; what it printed. */
    private List<String> run(String what, String password) throws Exception {
        // Every run gets its own temporary directory, which is deleted once the child has exited.
        Path dir = Files.createTempDirectory("mysql-live");
        Path inst = dir.resolve("egurkha");
        if (what.equals("sql")) {
            // EgSqlTest needs only the tests file under the install directory.
            Files.createDirectories(inst.resolve("agent/config"));
            Files.write(inst.resolve("agent/config/eg_tests.ini"), TESTS_INI.getBytes(StandardCharsets.UTF_8));
        } else {
            // Files.walk visits a directory before its contents, so each directory is copied
            // (empty) before its files. The first path is dist itself, which relativizes to "" and
            // so creates inst.
            Path dist = new File("dist/egurkha").toPath();
            try (Stream<Path> files = Files.walk(dist)) {
                files.forEach(p -> {
                    try {
                        Files.copy(p, inst.resolve(dist.relativize(p).toString()));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
        // Surefire puts the test class path in its own property. Outside surefire, java.class.path
        // is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child JVM runs this class's main, with the fresh directory as install directory.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DegurkhaInstallDir=" + inst, "-cp", cp, "MySqlLiveTest", what, PgLiveTest.USER, password);
        // Stack traces from the child land in the same lines as its output.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
            // All output is read before waitFor, so the child cannot block on a full pipe.
            for (String line; (line = r.readLine()) != null;)
                out.add(line);
        }
        p.waitFor();
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order deletes files before the directories that hold them.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        return out;
    }

    /**
     * The value of the first "key=" line, or null when there is none.
     */
    private static String value(List<String> out, String key) {
        for (String line : out)
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1);
        return null;
    }

    @Test
    public void queryMeasuresFromTheLiveServer() throws Exception {
        List<String> out = run("sql", PgLiveTest.PASSWORD);
        String measures = value(out, "measures");
        assertTrue(out.toString(), measures != null && measures.startsWith("["));
        // threads connected (this test's own connection at least) and the server's uptime in seconds
        List<String> values = Arrays.asList(measures.substring(1, measures.length() - 1).split(", "));
        assertEquals(measures, 2, values.size());
        assertTrue(measures, Double.parseDouble(values.get(0)) >= 1);
        assertTrue(measures, Double.parseDouble(values.get(1)) > 0);
        // The child prints a null error as the text "null".
        assertEquals("null", value(out, "error"));
    }

    @Test
    public void wrongPasswordGivesNoQueryMeasures() throws Exception {
        List<String> out = run("sql", PgLiveTest.PASSWORD + "-wrong");
        // The measures printed as "null": no values were collected.
        assertEquals(out.toString(), "null", value(out, "measures"));
        String error = value(out, "error");
        assertTrue(out.toString(), error != null && error.indexOf("Access denied") >= 0);
    }

    @Test
    public void validatorReadsVersionAndStatus() throws Exception {
        List<String> out = run("validator", PgLiveTest.PASSWORD);
        // the version the driver reports (getDatabaseProductVersion): MariaDB 10.11 here hands older
        // clients "5.5.5-10.11...", of which the validator takes 5.5
        String version = value(out, "version");
        assertNotNull(out.toString(), version);
        assertTrue(out.toString(), Double.parseDouble(version) >= 5);
        // connectivity: "show global status" ran as the user
        assertEquals(out.toString(), "true", value(out, "ok"));
        assertEquals("MySQL Server Connectivity$#$OK", value(out, "msg"));
    }

    @Test
    public void validatorWithSslConnects() throws Exception {
        // the ssl setting asks the driver for SSL; this server has none, so the driver goes on without
        List<String> out = run("validator-ssl", PgLiveTest.PASSWORD);
        assertEquals(out.toString(), "true", value(out, "ok"));
        assertEquals("MySQL Server Connectivity$#$OK", value(out, "msg"));
    }

    @Test
    public void validatorWrongPasswordTakesTheErrorPath() throws Exception {
        List<String> out = run("validator", PgLiveTest.PASSWORD + "-wrong");
        assertEquals(out.toString(), "false", value(out, "ok"));
        String first = value(out, "msg");
        assertTrue(out.toString(), first != null && first.startsWith("MySQL Server Connectivity$#$") && !first.endsWith("$#$OK"));
        // the server refused the login (error 1045): the validator's message for it
        String error = value(out, "error");
        assertTrue(out.toString(), error != null && error.startsWith("Invalid username/password"));
    }
}
