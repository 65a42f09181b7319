/*
 * Sets up, once for the class, a fake Sun ONE install folder with a space in its name, whose
 * bin/asadmin script answers the version, list-instances, list and get commands with fixed lines.
 * The EJB pool, EJB cache and transaction tests then run against it. Each test object gets the
 * command-line ARGS and the table from params(), and both name user admin and password Secret$1.
 * The assertions compare the measure lists that computeMeasures fills.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sun ONE application server 8 tests against an asadmin script that checks the login, in an
 * install folder whose path has a space: the folder and the password reach asadmin as typed.
 */
public class SunOneAsadminTest {

    private static final String[] ARGS = {"-host", "127.0.0.1", "-port", "4848", "-user", "admin",
            "-password", "Secret$1", "-adminport", "4849", "-server", "server"};
    private static File root;

    @BeforeClass
    public static void appServer() throws Exception {
        SnmpAgentCase.emptyInstallFolder("sunone");
        com.eg.EgInstallInfo.setInstallDir(System.getProperty("egurkhaInstallDir"));
        // The "Sun AppServer" subfolder puts a space in the path of asadmin, so a path split at
        // its space would not find the script.
        root = new File(Files.createTempDirectory("sunone").toFile(), "Sun AppServer");
        File asadmin = new File(root, "bin/asadmin");
        asadmin.getParentFile().mkdirs();
        // The script reads its arguments by position: $1 is the subcommand, $3 the user, $5 the
        // password and ${11} the dotted name. Any other user or password prints the error and
        // exits with 1, and the single quotes keep the $1 in Secret$1 literal.
        Files.write(asadmin.toPath(), String.join("\n", "#!/bin/sh",
                "[ \"$3\" = admin ] && [ \"$5\" = 'Secret$1' ] || { echo 'Invalid user or password'; exit 1; }",
                "case \"$1 ${11}\" in",
                "version*) echo 'Version = Sun Java System Application Server Enterprise Edition 8.2' ;;",
                "list-instances*) echo 'server <running>' ;;",
                "'list server.applications') echo server.applications.shop ;;",
                "'list server.applications.shop') echo server.applications.shop.cart_jar ;;",
                "'list server.applications.shop.cart_jar') echo server.applications.shop.cart_jar.CartBean ;;",
                "'get server.applications.shop.cart_jar.CartBean.bean-pool.*') printf '%s\\n' 'p.totalbeansdestroyed-count = 1'"
                        + " 'p.numthreadswaiting-current = 2' 'p.numbeansinpool-current = 3' 'p.numbeansinpool-upperbound = 4'"
                        + " 'p.totalbeanscreated-count = 5' ;;",
                "'get server.applications.shop.cart_jar.CartBean.bean-cache.*') printf '%s\\n' 'c.cachemisses-current = 1'"
                        + " 'c.numpassivations-count = 2' 'c.cachehits-current = 3' 'c.numpassivationerrors-count = 4'"
                        + " 'c.numbeansincache-current = 5' 'c.numexpiredsessionsremoved-count = 6'"
                        + " 'c.numbeansincache-upperbound = 7' 'c.numpassivationsuccess-count = 8' ;;",
                "'get server.transaction-service.*') printf '%s\\n' 't.activecount-count = 2' 't.committedcount-count = 10'"
                        + " 't.rolledbackcount-count = 1' ;;",
                "esac", "").getBytes(StandardCharsets.UTF_8));
        asadmin.setExecutable(true);
    }

    /**
     * The configuration table handed to computeMeasures carries the same user and password as
     * ARGS, plus the install folder with the space.
     */
    private static Hashtable params() {
        Hashtable p = new Hashtable();
        p.put("appserverdir", root.getPath());
        p.put("user", "admin");
        p.put("password", "Secret$1");
        p.put("adminport", "4849");
        p.put("server", "server");
        return p;
    }

    @Test
    public void ejbPoolAndCacheAreRead() {
        Sun1EjbPoolTest pool = new Sun1EjbPoolTest(ARGS);
        pool.descMeasures = new Hashtable();
        pool.computeMeasures(params());
        // Of the five pool counts the script prints, only 2, 3 and 4 appear, at positions 3 to 5;
        // the other positions hold -4.0 or -1.0.
        assertEquals(Arrays.asList(new Double[] {-4.0, -4.0, -1.0, 2.0, 3.0, 4.0, -4.0, -1.0}),
                pool.descMeasures.get("CartBean"));
        Sun1EjbCacheTest cache = new Sun1EjbCacheTest(ARGS);
        cache.descMeasures = new Hashtable();
        cache.computeMeasures(params());
        // From the cache lines only 5 (beans in cache) and 7 (their upper bound) appear, at
        // positions 6 and 8; the rest are -4.0 or -1.0.
        assertEquals(Arrays.asList(new Double[] {-4.0, -1.0, -4.0, -1.0, -1.0, -1.0, 5.0, -1.0, 7.0, -1.0}),
                cache.descMeasures.get("CartBean"));
    }

    @Test
    public void transactionsAreRead() {
        Sun1TxTest test = new Sun1TxTest(ARGS);
        test.computeMeasures(params());
        // This test fills measures rather than descMeasures, and of the three transaction counts
        // only the active count 2 appears, in last place.
        assertEquals(Arrays.asList(new Double[] {-1.0, -1.0, 2.0}), test.measures);
    }
}
