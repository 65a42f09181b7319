import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** HttpHelper, the thread that fetches a web site's page for the HTTP tests. */
public class HttpHelperRedirectTest {

    /** A redirect whose Location is a path of the same site is followed to the page. */
    @Test
    public void aRelativeRedirectIsFollowed() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/home")) {
                byte[] page = "<html>ok</html>".getBytes("ISO-8859-1");
                ex.sendResponseHeaders(200, page.length);
                OutputStream os = ex.getResponseBody();
                os.write(page);
                os.close();
            } else {
                ex.getResponseHeaders().add("Location", "/home");
                // -1 sends the redirect with no body.
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        });
        server.start();
        try {
            HttpURLConnection uc = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
            // as once a post test has turned the JDK's own following off
            uc.setInstanceFollowRedirects(false);
            HttpHelper helper = new HttpHelper(uc, null, "ISO-8859-1", "site", true);
            // Waits at most 20 seconds for the fetch to finish.
            helper.join(20000);
            assertTrue(helper.done);
            // A false status means the 302 itself was taken as the page.
            assertTrue("redirect not followed, response " + helper.responseCode, helper.status);
            assertEquals(200, helper.responseCode);
        } finally {
            server.stop(0);
        }
    }
}
