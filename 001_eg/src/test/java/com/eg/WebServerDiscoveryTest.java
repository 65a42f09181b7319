/*
 * Runs two com.eg web server discovery probes against servers on 127.0.0.1. The SAP Web Dispatcher
 * test serves a ping path on port 80 and writes an eg_tests.ini listing two suffixes. It points
 * EgInstallInfo.installDirProp at a temporary folder so the discovery reads that file, then
 * restores the old folder. The second test fills a listener's backlog so a connect hangs, and
 * checks that WebServerHelperThread still ends near its timeout.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assume;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Web server discovery probes of package com.eg against listeners on 127.0.0.1.
 */
public class WebServerDiscoveryTest {

    /** On port 80 a SAP Web Dispatcher that answers only the second configured suffix is found. */
    @Test
    public void sapWebDispatcherOnPort80IsFoundWithTheSecondSuffix() throws Exception {
        HttpServer server;
        try {
            // Binding port 80 may need privileges; if it fails, the test is skipped rather than
            // failed.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (Exception e) {
            Assume.assumeNoException("port 80 of 127.0.0.1 cannot be bound", e);
            // The compiler does not know that assumeNoException always throws, so this return
            // keeps server definitely assigned below.
            return;
        }
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/sap/public/icman/ping"))
                ex.getResponseHeaders().set("Server", "SAP NetWeaver Application Server / ICM");
            // Only the ICM ping path gets a Server header, so it answers 200 and every other path
            // answers 404.
            ex.sendResponseHeaders(ex.getResponseHeaders().containsKey("Server") ? 200 : 404, -1);
            ex.close();
        });
        server.start();
        String installDir = EgInstallInfo.installDirProp;
        File inst = java.nio.file.Files.createTempDirectory("sapwd").toFile();
        new File(inst, "manager/config").mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(inst, "manager/config/eg_tests.ini")), "UTF-8")) {
            // The colon separates the suffixes; the first gets 404 here and the second gets 200,
            // so discovery must try both in turn.
            w.write("[SAP_DISCOVERY]\nSAP_WEB_DISP=sap/public/ping:sap/public/icman/ping\n");
        }
        EgInstallInfo.installDirProp = inst.getPath();
        try {
            String[] found = new SapWebDispatcherDiscovery().startTest(
                    "-timeout 2000 -server SAP_WEB_DISP -hostIp 127.0.0.1 -hostName 127.0.0.1 -port 80");
            assertEquals(2, found.length);
            // The found entry names the suffix that answered, sap/public/icman/ping.
            assertEquals("SAP_WEB_DISP:127.0.0.1:80=SAP_WEB_DISP,127.0.0.1,127.0.0.1,80,sap/public/icman/ping,no", found[1]);
        } finally {
            EgInstallInfo.installDirProp = installDir;
            server.stop(0);
        }
    }

    /** A port whose connects never complete (full backlog) ends the web server probe within its timeout. */
    @Test
    public void webServerProbeEndsWithinItsTimeoutWhenTheConnectHangs() throws Exception {
        // Backlog 1 and no accept() call, so the two queued connects below fill the queue and the
        // probe's own connect is left waiting.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket[] queued = new Socket[2];
        try {
            for (int i = 0; i < queued.length; i++) {
                queued[i] = new Socket();
                queued[i].connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 2000);
            }
            WebServerHelperThread probe = new WebServerHelperThread("127.0.0.1", server.getLocalPort(), 500);
            probe.join(5000);
            // Finishing within 5 s shows the probe keeps to its 500 ms timeout; status stays false
            // because no connection was made.
            assertTrue("probe still connecting 5 s after its 500 ms timeout", probe.done);
            assertFalse(probe.status);
        } finally {
            for (Socket s : queued)
                if (s != null)
                    s.close();
            server.close();
        }
    }
}
