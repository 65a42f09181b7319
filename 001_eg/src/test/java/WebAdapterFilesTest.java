import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web adapter tests (WebAdapterTest) reading the webadapter files, and their testers. */
public class WebAdapterFilesTest {

    /** The testers read the topology of the install folder. */
    @BeforeClass
    public static void installFolder() throws Exception {
        // Uses the same install folder helper as the SNMP tests.
        SnmpAgentCase.emptyInstallFolder("webadapter-eg");
    }

    private static File file(File dir, String name, String text, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        assertTrue(f.setLastModified(modified));
        return f;
    }

    /**
     * The newest webadapter file is read, a Listen entry without port is passed over, and a tester
     * matching ports against such an entry answers.
     */
    @Test
    public void newestFileIsReadAndAnEntryWithoutPortMatchesNothing() throws Exception {
        File dir = Files.createTempDirectory("webadapter-cfg").toFile();
        String configDir = EgTest.egConfigDir;
        // Static and read with a trailing separator, so the separator is added here and the old
        // value is restored in finally.
        EgTest.egConfigDir = dir.getPath() + File.separator;
        try {
            // Cut to whole seconds so the modification times survive file systems that store only
            // seconds.
            long now = System.currentTimeMillis() / 1000 * 1000;
            file(dir, "webadapter.a", "Shmid=11\nStructures=4\nListen=_default_,*:8080\n", now);
            // Sixty seconds older than webadapter.a, so "a" is picked and shmId is 11.
            File b = file(dir, "webadapter.b", "Shmid=22\nStructures=4\nListen=*:8080\n", now - 60000);
            WebAdapterTest test = new WebAdapterTest(new String[] {"-host", "127.0.0.1", "-port", "8080", "-period",
                    "300", "-hostIp", "127.0.0.1"});
            assertTrue(test.searchFiles());
            assertEquals(11, test.shmId);

            WebAdapterTester tester = new WebSiteTransactionTester(null, "WebSiteTransactionTest", null, "127.0.0.1",
                    "0", null);
            // "_default_" has no port and is passed over. "*:8080" matches 8080, and nothing
            // matches 8081.
            assertTrue(tester.isMultiPortServer("127.0.0.1", "8080", test));
            assertFalse(tester.isMultiPortServer("127.0.0.1", "8081", test));

            // Once b is newer, the next search picks it, so every call searches again.
            assertTrue(b.setLastModified(now + 60000));
            assertTrue(test.searchFiles());
            assertEquals(22, test.shmId);
        } finally {
            EgTest.egConfigDir = configDir;
        }
    }

    /** A server with no web sites in the topology is answered, from the topology and then from the cache. */
    @Test
    public void serverWithoutSitesIsAnswered() {
        WebSiteTransactionTester transactions = new WebSiteTransactionTester(null, "WebSiteTransactionTest", null,
                "127.0.0.1", "0", null);
        WebSiteTester sites = new WebSiteTester(null, "WebSiteTest", null, "127.0.0.1", "0", null);
        // Two rounds: the first is answered from the topology and the second from the cache. Null
        // and empty are both accepted.
        for (int i = 0; i < 2; i++) {
            String[] t = transactions.getWebSitesForServer("web1:80");
            assertTrue(t == null || t.length == 0);
            String[] s = sites.getWebSitesForServer("web1:80");
            assertTrue(s == null || s.length == 0);
        }
    }
}
