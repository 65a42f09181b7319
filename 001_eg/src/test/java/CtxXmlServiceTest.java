import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/**
 * CtxXmlTicketTest against a Citrix XML service started by the test on 127.0.0.1: it reads the
 * NFuse request with an XML parser and answers a ticket for the account ctxmon/p&amp;ss, or an
 * error id when the request cannot be read, the credentials are wrong or the account is disabled.
 */
public class CtxXmlServiceTest {

    private HttpServer server;
    private boolean accountDisabled;
    private int tickets;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port; ticketTest reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scripts/wpnbr.dll", exchange -> {
            String error = null;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                // If the request names a DTD in a DOCTYPE, the parser does not try to load it.
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder b = f.newDocumentBuilder();
                Document request = b.parse(exchange.getRequestBody());
                // A missing element makes item(0) null, and the exception lands in "unspecified"
                // below.
                String user = request.getElementsByTagName("UserName").item(0).getTextContent();
                String password = request.getElementsByTagName("Password").item(0).getTextContent();
                // The parser hands back the decoded text. So "p&ss" only matches if the client
                // escaped it in the XML; an unescaped "&" fails the parse and gives "unspecified".
                if (!user.equals("ctxmon") || !password.equals("p&ss"))
                    error = "failed-credentials";
                else if (accountDisabled)
                    error = "account-disabled";
            } catch (Exception e) {
                error = "unspecified";
            }
            // The ticket number counts only successful logons, which the tests read through
            // tickets.
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE NFuseProtocol SYSTEM \"NFuse.dtd\">\n"
                    + "<NFuseProtocol version=\"4.1\">\n<ResponseTicket>\n"
                    + (error == null ? "<Ticket>" + (++tickets) + "</Ticket>\n" : "<ErrorId>" + error + "</ErrorId>\n")
                    + "</ResponseTicket>\n</NFuseProtocol>\n";
            byte[] bytes = body.getBytes("UTF-8");
            // The length is sent up front, so the body is written in one piece.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    private CtxXmlTicketTest ticketTest() {
        int port = server.getAddress().getPort();
        return new CtxXmlTicketTest(new String[] {"-host", "127.0.0.1", "-port", "" + port, "-rptName", "ctx-xml",
                "-user", "ctxmon", "-password", "p&ss", "-domain", "none", "-xmlHost", "127.0.0.1", "-xmlPort", "" + port,
                "-ssl", "no", "-timeout", "10"});
    }

    // The password holds "&": the service reads the request and hands out a ticket.
    @Test
    public void passwordWithAnAmpersandGetsATicket() {
        CtxXmlTicketTest test = ticketTest();
        test.computeMeasures(new Hashtable());
        // Exactly one request got past the credential and account checks.
        assertEquals(1, tickets);
        // connection, credentials and result availability
        assertEquals(new Double(100), test.measures.get(2));
    }

    // The account is disabled, so the service answers an error id in place of a ticket: the logon failed.
    @Test
    public void errorInPlaceOfATicketIsAFailure() {
        // The credentials stay right, so the error id can come only from the disabled account.
        accountDisabled = true;
        CtxXmlTicketTest test = ticketTest();
        test.computeMeasures(new Hashtable());
        assertEquals(new Double(0), test.measures.get(2));
    }
}
