package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Fetches a page over HTTPS from a local server whose self-signed certificate is made here, through
 * the probe's own path: the old com.sun.net.ssl API (Provider, java.protocol.handler.pkgs, SSLContext
 * with MyX509TrustManager, MyHostnameVerifier) and a cast of url.openConnection() to
 * com.sun.net.ssl.HttpsURLConnection. The certificate names 127.0.0.1 only as its CN (no IP
 * subjectAltName), so the JDK's own host check fails and MyHostnameVerifier decides.
 */
public class CitrixXenServerHelperThreadTest {

    /** A server context whose self-signed certificate, made here by keytool, names 127.0.0.1 as its CN only. */
    public static SSLContext selfSignedServerContext() throws Exception {
        // The temp file only reserves a unique name; it is deleted so that keytool creates the
        // keystore itself rather than finding an empty file there.
        File ks = File.createTempFile("selfsigned", ".p12");
        ks.delete();
        ks.deleteOnExit();
        char[] pass = "changeit".toCharArray();
        // Uses the keytool of the running JDK, so the test does not depend on PATH. A 2-day
        // validity is enough for one run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        // A non-zero exit means no keystore was written, so the test fails here and not at load().
        assertEquals(0, p.waitFor());

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext serverCtx = SSLContext.getInstance("TLS");
        // No trust managers: the server only presents its own key and asks for no client
        // certificate.
        serverCtx.init(kmf.getKeyManagers(), null, null);
        return serverCtx;
    }

    @Test
    public void readsXenServerPageOverSelfSignedHttps() throws Exception {
        SSLContext serverCtx = selfSignedServerContext();

        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverCtx));
        server.createContext("/", ex -> {
            byte[] body = "<html><body>\n<p>Citrix XenServer 7.1</p>\n</body></html>\n".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Captured before the probe runs so the assertSame checks after it can tell whether the
        // JVM-wide defaults were replaced.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifierBefore = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            CitrixXenServerHelperThread probe = new CitrixXenServerHelperThread("127.0.0.1",
                    server.getAddress().getPort(), 10000, true);
            // Waits at most 20 s, twice the probe's 10000 timeout, so a hung probe fails the done
            // check instead of blocking the test.
            probe.join(20000);
            assertTrue("probe finished", probe.done);
            assertTrue("page read over https", probe.isXen);
            // the probe trusts the self-signed certificate on its own connection only
            assertSame("default SSL socket factory of later HTTPS connections", before,
                    HttpsURLConnection.getDefaultSSLSocketFactory());
            assertSame("default host name check of later HTTPS connections", verifierBefore,
                    HttpsURLConnection.getDefaultHostnameVerifier());
        } finally {
            server.stop(0);
        }
    }
}
