/*
 * Checks that configured values reach helper processes intact. The Apache test starts a local
 * HttpServer that records the raw query of the status URL. It points the install folder at a
 * directory whose lib jars link to the classes under test. The directory test points java.home at
 * a folder whose bin/java script writes each argument to a file. Both change process-wide settings
 * and restore them in finally blocks.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Tests whose helper runs in a second JVM: the configured values reach the helper's command
 * line whole, as typed.
 */
public class HelperCommandArgsTest {

    /** The status URL's query, with '&', reaches the server whole. */
    @Test
    public void apacheStatusUrlWithTwoQueryParamsIsFetchedWhole() throws Exception {
        // A one-element array lets the handler lambda store the query the server saw.
        final String[] query = new String[1];
        // Port 0 lets the system pick a free port, which is later read from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/server-status", ex -> {
            // The raw query is not decoded, so it shows exactly what the helper sent.
            query[0] = ex.getRequestURI().getRawQuery();
            byte[] body = "<html><body>Server uptime: 1 second</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // the helper JVM's class path is the install folder's lib jars
        File inst = Files.createTempDirectory("apache-eg").toFile();
        new File(inst, "lib").mkdirs();
        // The jars holding ApacheStatHelper and the SSL Provider class are linked in as
        // lib/eg_agent.jar and lib/eg_util.jar.
        Files.createSymbolicLink(new File(inst, "lib/eg_agent.jar").toPath(),
                new File(ApacheStatHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath());
        Files.createSymbolicLink(new File(inst, "lib/eg_util.jar").toPath(), new File(com.sun.net.ssl.internal.ssl.Provider.class
                .getProtectionDomain().getCodeSource().getLocation().toURI()).toPath());
        // The previous install folder is saved so that the finally block can put it back for later
        // tests.
        String oldInstallDir = com.eg.EgInstallInfo.installDirProp;
        com.eg.EgInstallInfo.setInstallDir(inst.getPath());
        try {
            // The query holds '&', and a command line split there would leave the server only
            // "auto".
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/server-status?auto&refresh=5";
            ApacheNSStatTest test = new ApacheNSStatTest(new String[] {"-host", "127.0.0.1", "-port", "80", "-url", url});
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertEquals("auto&refresh=5", query[0]);
        } finally {
            com.eg.EgInstallInfo.setInstallDir(oldInstallDir);
            server.stop(0);
        }
    }

    /** The DN and the password reach the directory helper whole. */
    @Test
    public void directoryPasswordWithDollarReachesHelperWhole() throws Exception {
        // The script prints each argument on its own line into args, so an argument split into two
        // would show as two lines.
        File home = Files.createTempDirectory("nsdir-jre").toFile();
        File args = new File(home, "args");
        File java = new File(home, "bin/java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args.getPath() + "\n")
                .getBytes(StandardCharsets.UTF_8));
        java.setExecutable(true);
        NsDirTest test = new NsDirTest(new String[] {"-host", "127.0.0.1", "-port", "389",
                "-distinguishedname", "cn=Directory Manager", "-password", "Secret$1"});
        test.descMeasures = new Hashtable();
        // the test runs <java.home>/bin/java: here a script that writes its arguments
        String oldHome = System.getProperty("java.home");
        // Set only around computeMeasures, so that the rest of the JVM sees the real java.home
        // again.
        System.setProperty("java.home", home.getPath());
        try {
            test.computeMeasures(new Hashtable());
        } finally {
            System.setProperty("java.home", oldHome);
        }
        List lines = Files.readAllLines(args.toPath());
        // The line after "-D" must be the whole DN, space included.
        assertEquals("cn=Directory Manager", lines.get(lines.indexOf("-D") + 1));
        // If "$1" were expanded by a shell, the line after "-w" would read "Secret" instead.
        assertEquals("Secret$1", lines.get(lines.indexOf("-w") + 1));
    }
}
