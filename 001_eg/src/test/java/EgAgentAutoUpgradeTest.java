/*
 * Checks the agent's auto-upgrade against a local HTTP server standing in for the manager. One
 * test expects the startup-info post to come before the package request. The other expects a
 * refused connection to be logged while the object is still built. Both tests write eg_counter.ini
 * into a temporary install folder shared by the class, with its URLString pointing at the chosen
 * port.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The agent's auto-upgrade (EgAgentAutoUpgrade) sends its startup info to the manager's
 * AgentInfoServlet, then asks its UpgradeServlet for a package, at the URL of eg_counter.ini.
 */
public class EgAgentAutoUpgradeTest {

    private static File inst;

    @BeforeClass
    public static void installFolder() throws Exception {
        inst = Files.createTempDirectory("auto-upgrade").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    private static void counterIni(int port) throws Exception {
        Files.write(new File(inst, "agent/config/eg_counter.ini").toPath(), Arrays.asList("AgentID=agent1",
                "AgentVersion=7.2", "AgentOS=Linux", "EgInstallDir=" + inst.getPath(), "AgentInfoUploaded=false",
                "URLString=http://127.0.0.1:" + port + "/final/"));
    }

    @Test
    public void startupInfoTakenByTheManagerLetsTheUpgradeAskForItsPackage() throws Exception {
        // The handler runs on the server's own thread, so the paths go into a list the test thread
        // can read afterwards without locking.
        List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer manager = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        manager.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.getRequestBody().readAllBytes();
            byte[] body = ex.getRequestURI().getPath().endsWith("UpgradeServlet") ? "RC05".getBytes() : new byte[0];
            // A length of -1 sends no body, so only the UpgradeServlet reply carries bytes.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        manager.start();
        try {
            counterIni(manager.getAddress().getPort());
            new EgAgentAutoUpgrade().downloadPackage();
            assertEquals(Arrays.asList("/final/com.eg.AgentInfoServlet", "/final/com.eg.UpgradeServlet"), asked);
        } finally {
            manager.stop(0);
        }
    }

    /** The first upgrade object, built while the manager cannot be reached, logs that and is made. */
    @Test
    public void firstUpgradeWithTheManagerDownIsMade() throws Exception {
        // Binding to port 0 and closing again yields a port nothing listens on, so connecting to
        // it is refused.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        counterIni(port);
        // Clearing this static field lets the constructor act as it does for the first object
        // built.
        EgAgentAutoUpgrade.egAgentAutoUpgradeOut = null;
        new EgAgentAutoUpgrade();
        String log = new String(Files.readAllBytes(new File(inst, "agent/logs/autoupgrade.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("ConnectException while writing agent startup info"));
    }
}
