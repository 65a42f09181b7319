/*
 * Builds a parent agent and a tester without their own constructors, starts a local HTTP server in
 * place of the manager and has DisableInfoThread deliver 60 disable lines to it. The server fails
 * the first request and takes the rest, and the test checks that every line arrives once, in
 * order.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * DisableInfoThread posts a tester's disable lines to the manager's EgDisableServlet, 50 lines a
 * request, and tries again when the manager does not take a request.
 */
public class DisableInfoThreadTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("disable-info").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /**
     * Uses the serialization constructor: an object of class c is made by running only base's
     * no-argument constructor, so c's own constructors and those of classes between c and base are
     * skipped.
     */
    private static Object make(Class<?> c, Class<?> base) throws Exception {
        Constructor<?> k = sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(c, base.getDeclaredConstructor());
        return k.newInstance();
    }

    @Test
    public void linesOfARequestTheManagerFailedAreSentAgain() throws Exception {
        // Filled on the server's handler thread and read on the test thread, so a concurrent list
        // is used.
        List<String> taken = new CopyOnWriteArrayList<String>();
        int[] requests = {0};
        HttpServer manager = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        manager.createContext("/final/servlet/com.eg.EgDisableServlet", ex -> {
            // Lines before index 5 are treated as the request header; only the later ones are
            // counted as disable lines.
            String[] body = new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("\r?\n");
            // the first request fails on the manager's side; the others are taken
            boolean ok = requests[0]++ > 0;
            if (ok)
                for (int i = 5; i < body.length; i++)
                    taken.add(body[i]);
            byte[] answer = "true\n".getBytes("UTF-8");
            ex.sendResponseHeaders(ok ? 200 : 500, answer.length);
            OutputStream out = ex.getResponseBody();
            out.write(answer);
            out.close();
        });
        manager.start();
        try {
            EgMainAgent parent = (EgMainAgent) make(EgMainAgent.class, EgAgentCommon.class);
            parent.idDigestStr = "digest";
            EgTester tester = (EgTester) make(GenericTester.class, Thread.class);
            // 60 lines at 50 a request: the first 50 are refused with status 500, so for the final
            // equality those same 50 must be sent again and taken before the last 10.
            ArrayList lines = new ArrayList();
            for (int i = 0; i < 60; i++)
                lines.add("UptimeTest:host1:NULL:line" + i);
            // Parallel vectors with one entry each: the manager's address and port, the target,
            // its lines and its filter flag.
            Vector ips = new Vector(), ports = new Vector(), targets = new Vector(), lists = new Vector(), filters = new Vector();
            ips.add("127.0.0.1");
            ports.add(String.valueOf(manager.getAddress().getPort()));
            targets.add("host1");
            lists.add(lines);
            filters.add(Boolean.FALSE);
            DisableInfoThread t = new DisableInfoThread(ips, ports, targets, lists, filters, "DisableInfoThreadTest", parent, tester);
            // Waits at most a minute for the thread to finish its posts.
            t.join(60000);
            assertEquals(lines, new ArrayList(taken));
        } finally {
            manager.stop(0);
        }
    }
}
