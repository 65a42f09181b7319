import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import standin.WebServer;
import standin.manager.ManagerStandIn;

/**
 * Starts the agent (EgMainAgent, in its own JVM) with a copy of the sample install folder
 * (dist/egurkha) against the manager stand-in (standin.manager.ManagerStandIn), started here on
 * 127.0.0.1 with one test (UptimeTest) to hand out, and checks what arrives at the stand-in: the
 * time sync, then the licence check with the agent's OS name and addresses. The stand-in grants no
 * licence (403), and the agent then waits and retries without asking for its tests or running them:
 * no test list is downloaded and no measure arrives. Discovery runs before the licence check, with
 * the sample manager's discovery settings (dist/egurkha/manager/config/eg_agentTests.ini) and the
 * host's web server (standin.WebServer) on the port they name.
 */
public class AgentManagerStandInTest {

    private ManagerStandIn manager;
    private WebServer web;
    private int webPort;
    private Process agent;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // the agent finds its addresses with "netstat -in" (EgAgentCommon) before it calls the manager
        Assume.assumeTrue("netstat (Debian package net-tools) is not installed",
                new File("/usr/bin/netstat").exists() || new File("/bin/netstat").exists());
        // The sample folder is copied so the discovery settings can be rewritten and the agent can
        // write its logs without touching dist/egurkha.
        dir = Files.createTempDirectory("agent-standin").toFile();
        File inst = new File(dir, "egurkha");
        copyTree(new File("dist/egurkha").toPath(), inst.toPath());
        // These folders must exist in the copy before the agent starts; the first test reads
        // agent/logs/error_log from it.
        for (String d : new String[] {"bin", "tmp", "agent/logs", "agent/data", "agent/threshold"})
            new File(inst, d).mkdirs();
        // the web server discovery probes, on a free port instead of 20080
        web = new WebServer();
        webPort = web.start(0);
        Path disc = inst.toPath().resolve("manager/config/eg_agentTests.ini");
        // The leading space limits the change to a port number that follows a space, so a longer
        // number merely ending in 20080 is left as it is.
        Files.write(disc, new String(Files.readAllBytes(disc), "UTF-8").replace(" 20080", " " + webPort).getBytes("UTF-8"));
        File config = new File(dir, "manager-standin.ini");
        PrintWriter pw = new PrintWriter(config, "UTF-8");
        pw.println("[SETTINGS]");
        pw.println("ServeDir=egurkha");
        pw.println("[127.0.0.1]");
        pw.println("UptimeTest:127.0.0.1:NULL=-auto, -host 127.0.0.1 -port NULL -rptName 127.0.0.1, 60");
        pw.close();
        manager = new ManagerStandIn(config, new File(dir, "manager-out"), new PrintStream(new ByteArrayOutputStream()));
        int port = manager.start(0);

        // Under surefire, java.class.path can hold only its booter, so this property supplies the
        // test class path, with java.class.path as the fallback elsewhere.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DegurkhaInstallDir=" + inst.getPath(), "-cp", cp,
                "EgMainAgent", "-manager", "127.0.0.1", "-port", String.valueOf(port), "-dir", inst.getPath());
        pb.environment().put("EGURKHA_INSTALL_DIR", inst.getPath());
        pb.directory(dir);
        pb.redirectErrorStream(true);
        // Output goes to a file, never a pipe, so the agent cannot block on a full pipe and
        // agentLog() can quote it in failure messages.
        pb.redirectOutput(new File(dir, "agent.log"));
        agent = pb.start();
    }

    @After
    public void tearDown() throws Exception {
        if (agent != null) {
            agent.destroyForcibly();
            agent.waitFor();
        }
        if (manager != null)
            manager.stop();
        if (web != null)
            web.stop();
    }

    @Test
    public void agentAsksForTimeAndLicenceAndRunsNoTestWithoutLicence() throws Exception {
        long end = System.currentTimeMillis() + 90000L;
        // Up to 90 s for the licence check; the loop also ends as soon as the agent process dies,
        // and the asserts then report its output.
        while (System.currentTimeMillis() < end && find("com.eg.EgLicenseServlet") == null && agent.isAlive())
            Thread.sleep(200);
        String time = find("com.eg.EgTimeServlet");
        String licence = find("com.eg.EgLicenseServlet");
        assertNotNull("no time sync arrived; agent output: " + agentLog(), time);
        assertTrue(time, time.contains("[junk]"));
        assertNotNull("no licence check arrived; agent output: " + agentLog(), licence);
        // the agent sends its OS name and its address list (~#<ip>^...^<host>) and is refused
        assertTrue(licence, licence.contains("~#"));
        assertTrue(licence, licence.contains("refused (403)"));

        // refused, the agent waits and retries: no test list, no measures
        Thread.sleep(8000);
        assertTrue("agent ended: " + agentLog(), agent.isAlive());
        assertNull(find("eg_agents.ini"));
        assertNull(find("com.eg.upload upload"));
        assertTrue(manager.measureLines.isEmpty());
        String errors = new String(Files.readAllBytes(new File(dir, "egurkha/agent/logs/error_log").toPath()), "UTF-8");
        // The agent's message is matched exactly as it writes it, including "notbe".
        assertTrue(errors, errors.contains("Manager could notbe contacted. Waiting"));
    }

    @Test
    public void agentDiscoversTheWebServerOfItsHostFromItsStart() throws Exception {
        long end = System.currentTimeMillis() + 90000L;
        while (System.currentTimeMillis() < end && find("com.eg.AgentDiscoverServlet") == null && agent.isAlive())
            Thread.sleep(200);
        String upload = find("com.eg.AgentDiscoverServlet");
        assertNotNull("no discovery upload arrived; agent output: " + agentLog(), upload);
        // the Apache stand-in on the host's own address (not 127.x), as Apache and as a web server
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Apache_web_server ([0-9.]+) " + webPort).matcher(upload);
        assertTrue(upload, m.find() && !m.group(1).startsWith("127."));
        assertTrue(upload, upload.contains("Web_server " + m.group(1) + " " + webPort));
        // nothing listens on the Oracle port
        assertFalse(upload, upload.contains("Oracle_server"));
    }

    private String find(String what) {
        synchronized (manager.requests) {
            for (String r : manager.requests)
                if (r.contains(what))
                    return r;
        }
        return null;
    }

    private String agentLog() {
        try {
            return new String(Files.readAllBytes(new File(dir, "agent.log").toPath()), "UTF-8");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Files.walk yields a folder before its contents, so each folder is made before files are
     * copied into it. The relative path is resolved as a string, which also works when the two
     * paths are on different file systems.
     */
    private static void copyTree(Path from, Path to) throws Exception {
        List<Path> paths = new ArrayList<Path>();
        try (Stream<Path> s = Files.walk(from)) {
            s.forEach(paths::add);
        }
        for (Path p : paths) {
            Path t = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
                Files.createDirectories(t);
            else
                Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
