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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Agent core of package com.eg: ini files read by IniFile, the choice of a manager's URL through a
 * proxy (EgManagerInfo), and the discovery probes OSHelperThread, SSLWebServerHelperThread and
 * TomcatSSLDiscoveryThread against listeners on 127.0.0.1.
 */
public class EgAgentCoreTest {

    /** A section header met twice, then another section: the first section keeps its entries. */
    @Test
    public void repeatedSectionKeepsTheEntriesOfItsFirstSection() throws Exception {
        File f = File.createTempFile("eg_repeated", ".ini");
        f.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            // The second [MISC_ARGS] block must neither override DiscBase nor add a second entry,
            // and the section after it must still be read.
            w.write("[MISC_ARGS]\nDiscBase=ip\n[EXEC]\nExecuteThresholdAsProcess=yes\n"
                    + "[MISC_ARGS]\nDiscBase=nick\n[SMS_SETTINGS]\nport=25\n");
        }
        IniFile ini = new IniFile(f.getPath());
        assertEquals("ip", ini.getValue("MISC_ARGS", "DiscBase"));
        // Exactly one variable, so the repeated header adds no duplicate key.
        assertArrayEquals(new String[] {"DiscBase"}, ini.getVariables("MISC_ARGS"));
        assertEquals("yes", ini.getValue("EXEC", "ExecuteThresholdAsProcess"));
        assertEquals("25", ini.getValue("SMS_SETTINGS", "port"));
    }

    /**
     * Through a proxy, a plain HTTP manager URL that the proxy cannot reach gets the proxy's 502:
     * the NAT URL, which the proxy reaches, is chosen.
     */
    @Test
    public void proxyGatewayErrorMakesTheNatUrlChosen() throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            // the request line of a proxy names the whole URL; port 2 stands for the NAT address
            int code = ex.getRequestURI().getPort() == 2 ? 200 : 502;
            // A length of -1 sends no body, and close() ends the exchange.
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        proxy.start();
        try {
            // The proxy answers 502 for port 1, so nothing has to listen on port 1 itself.
            String url = "http://127.0.0.1:1/final/servlet/";
            String natUrl = "http://127.0.0.1:2/final/servlet/";
            EgManagerInfo mgr = new EgManagerInfo(true, "127.0.0.1", null, false, true, false, false, url,
                    "127.0.0.1", String.valueOf(proxy.getAddress().getPort()), null, null, true, natUrl);
            mgr.setValidUrlForManager();
            assertEquals(natUrl, mgr.getURL());
            // The NAT URL succeeded, so not both addresses count as failed.
            assertFalse(mgr.checkIfBothIpsFailed());
        } finally {
            proxy.stop(0);
        }
    }

    /** A host that accepts the connection but never sends a banner: the probe ends at its timeout. */
    @Test
    public void osProbeOfASilentHostEnds() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // A one-element holder lets the lambda hand back the accepted socket.
        Socket[] accepted = new Socket[1];
        Thread acceptor = new Thread(() -> {
            try {
                // Accepts once and never writes, so the probe waits for a banner until its 1000 ms
                // timeout.
                accepted[0] = server.accept();
            } catch (Exception e) {
            }
        });
        acceptor.start();
        try {
            OSHelperThread probe = new OSHelperThread("127.0.0.1", server.getLocalPort(), 1000, "linux");
            probe.join(15000);
            assertTrue("probe still running after 15 s", probe.done);
            // status is true because the connect succeeded even though no banner came.
            assertTrue("connection was opened", probe.status);
        } finally {
            // accepted[0] stays null if accept() failed, so it is closed only when set.
            acceptor.join(1000);
            if (accepted[0] != null) accepted[0].close();
            server.close();
        }
    }

    /**
     * The SSL web server and Tomcat SSL probes set their trust on their own connection, not as the
     * process default nor as Axis's JVM-wide socket factory.
     */
    @Test
    public void sslProbesLeaveTheDefaultTrustAndAxisFactoryAlone() throws Exception {
        // clearProperty returns the old value, which is restored in finally. Clearing it lets the
        // null check below see only what the probes set.
        String axisFactory = System.clearProperty("org.apache.axis.components.net.SecureSocketFactory");
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) server.accept().close();
            } catch (Exception e) {
            }
        });
        acceptor.start();
        try {
            SSLWebServerHelperThread probe = new SSLWebServerHelperThread("127.0.0.1", server.getLocalPort(), 5000);
            probe.join(20000);
            assertTrue("probe finished", probe.done);
            // assertSame checks identity, so even an equal replacement factory fails.
            assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
            assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
            TomcatSSLDiscoveryThread tomcat = new TomcatSSLDiscoveryThread("127.0.0.1", server.getLocalPort(), 5000);
            tomcat.join(20000);
            assertTrue("Tomcat probe finished", tomcat.done);
            assertNull(System.getProperty("org.apache.axis.components.net.SecureSocketFactory"));
        } finally {
            // Restored even when an assertion fails, so later tests in the same JVM see the
            // original defaults.
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
            if (axisFactory != null)
                System.setProperty("org.apache.axis.components.net.SecureSocketFactory", axisFactory);
            server.close();
        }
    }
}
