/*
 * Feeds the JSON that the WildFly management interface answers straight into each test's
 * ProcessingJson, mostly twice with a fresh descMeasures table before each call, and checks
 * measures by row key and index. Counters are asserted as changes since the previous call, and
 * levels as read. The last test starts an HTTPS server with a self-signed certificate, reads the
 * servlet and management data through it with ssl on, and checks that HttpsURLConnection's default
 * socket factory and hostname verifier are still the same objects afterwards.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The WildFly tests (EgJbJPATest, EgJbTransactionTest, EgJbMQQueueTest, EgJbMQTopicTest,
 * EgJbServletTest) on the JSON that the management interface answers, polled twice; and the JBoss
 * servlet and management connections with ssl on.
 */
public class JbWildFlyTest {

    /**
     * In the parsing tests, the JSON is handed in directly; the host and port here only fill the
     * arguments.
     */
    private static String[] args(String reportingName) {
        return new String[] {"-host", "127.0.0.1", "-port", "9990", "-rptName", reportingName};
    }

    /**
     * This fails with all rows listed when the key is missing, then unboxes the Double at that
     * index.
     */
    private static double measure(Hashtable descMeasures, String key, int index) {
        ArrayList row = (ArrayList) descMeasures.get(key);
        assertNotNull(key + " in " + descMeasures, row);
        return ((Double) row.get(index)).doubleValue();
    }

    /**
     * Builds one deployment, shop.war, whose persistence unit holds one entity and one collection,
     * with cumulative load counts.
     */
    private static String jpa(int loads, int collectionLoads) {
        return "[{\"address\": [{\"deployment\": \"shop.war\"}], \"result\": {\"hibernate-persistence-unit\": {\"shop.war#shop\": {"
                + "\"entity\": {\"com.example.Order\": {\"entity-load-count\": " + loads + "}},"
                + "\"collection\": {\"com.example.Order.items\": {\"collection-load-count\": " + collectionLoads + "}}}}}}]";
    }

    // An entity with a collection, polled twice: its loads since the first poll are reported.
    @Test
    public void jpaEntityWithACollectionReportsItsLoadsSinceTheLastPoll() {
        EgJbJPATest test = new EgJbJPATest(args("wf-jpa"));
        test.descMeasures = new Hashtable();
        // This first call only sets the baseline for the cumulative load count.
        test.ProcessingJson(jpa(100, 10), "deployment");
        test.descMeasures = new Hashtable();
        test.ProcessingJson(jpa(105, 12), "deployment");
        // The entity's loads since the first poll are 105 − 100 = 5.
        assertEquals(5, measure(test.descMeasures, "deployment:shop.war#example.Order", 0), 0);
    }

    // In-flight transactions are a level: 3 then 5 in flight reports 5.
    @Test
    public void transactionsInFlightAreReportedAsTheyAre() {
        EgJbTransactionTest test = new EgJbTransactionTest(args("wf-tx"));
        // No descMeasures is set here; the results are read from test.measures instead.
        test.ProcessingJson("{\"number-of-transactions\": 40, \"number-of-inflight-transactions\": 3}");
        test.ProcessingJson("{\"number-of-transactions\": 50, \"number-of-inflight-transactions\": 5}");
        // Index 0 is the transaction count since the previous call, 50 − 40 = 10; index 5 is the
        // in-flight level, 5.
        assertEquals(10, ((Double) test.measures.get(0)).doubleValue(), 0);
        assertEquals(5, ((Double) test.measures.get(5)).doubleValue(), 0);
    }

    // A queue seen for the first time has no earlier count: no messages added and no add rate yet.
    @Test
    public void queueSeenForTheFirstTimeHasNoAddedMessagesYet() {
        EgJbMQQueueTest test = new EgJbMQQueueTest(args("wf-mq"));
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        // A single call is made, so there is no earlier messages-added count to subtract from.
        test.ProcessingJson("[{\"result\": {\"queue-address\": \"jms.queue.orders\", \"message-count\": 20,"
                + " \"messages-added\": 50000, \"scheduled-count\": 0, \"consumer-count\": 2}}]", "deployment");
        // With no earlier count, index 5 is -5 and the add rate at index 9 is 0.
        assertEquals(-5, measure(test.descMeasures, "deployment:jms.queue.orders", 5), 0);
        assertEquals(0, measure(test.descMeasures, "deployment:jms.queue.orders", 9), 0);
    }

    /**
     * messages-added stays at 100, so only the message count and the durable count change between
     * polls.
     */
    private static String topic(int messages, int durable) {
        return "[{\"result\": {\"topic-address\": \"jms.topic.news\", \"message-count\": " + messages
                + ", \"messages-added\": 100, \"durable-message-count\": " + durable + "}}]";
    }

    // Topic depth is a level: 10 messages (4 durable), then 30 (12 durable), reports 30 and 12.
    @Test
    public void topicMessageCountsAreReportedAsTheyAre() {
        EgJbMQTopicTest test = new EgJbMQTopicTest(args("wf-topic"));
        test.descMeasures = new Hashtable();
        test.ProcessingJson(topic(10, 4), "deployment");
        test.descMeasures = new Hashtable();
        test.ProcessingJson(topic(30, 12), "deployment");
        // Index 0 carries the second poll's message count, 30, and index 2 its durable count, 12,
        // not their changes.
        assertEquals(30, measure(test.descMeasures, "deployment:jms.topic.news", 0), 0);
        assertEquals(12, measure(test.descMeasures, "deployment:jms.topic.news", 2), 0);
    }

    private static String servlet(int requests) {
        return "[{\"address\": [{\"deployment\": \"shop.war\"}, {\"subsystem\": \"undertow\"}, {\"servlet\": \"cart\"}],"
                + " \"result\": {\"request-count\": " + requests + "}}]";
    }

    // 1000 requests served, then 1030: 30 in 300 s is 0.1 requests a second.
    @Test
    public void servletRequestRateIsOfTheRequestsSinceTheLastPoll() {
        EgJbServletTest test = new EgJbServletTest(args("wf-servlet"));
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        test.ProcessingJson(servlet(1000), true, "deployment");
        test.descMeasures = new Hashtable();
        test.ProcessingJson(servlet(1030), true, "deployment");
        // Index 3 is the request rate, (1030 − 1000) / 300 = 0.1.
        assertEquals(0.1, measure(test.descMeasures, "deployment:shop.war#cart", 3), 1e-9);
    }

    // With ssl on, the servlet (both bases) and the management interface of a server with a self-signed
    // certificate are read, and trusting it stays with those connections: the JVM's defaults are untouched.
    @Test
    public void sslTrustOfTheJBossConnectionsStaysWithThem() throws Exception {
        // These serialized Properties are the answer for /egjboss/ paths, and encrypt must give
        // back an equal object.
        Properties servlet = new Properties();
        servlet.setProperty("/shop", "1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(servlet);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server context comes from another test class's self-signed helper.
        server.setHttpsConfigurator(new HttpsConfigurator(com.eg.CitrixXenServerHelperThreadTest.selfSignedServerContext()));
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().startsWith("/egjboss/") ? bytes.toByteArray()
                    : "{\"number-of-transactions\": 40}".getBytes("UTF-8");
            // The request body is drained before the reply is sent.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The defaults are captured so the assertSame checks can detect any replacement; the
        // finally block restores them so later tests in this JVM keep them.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            String[] args = {"-host", "127.0.0.1", "-port", "" + server.getAddress().getPort(), "-ssl", "true",
                    "-rptName", "jb-ssl"};
            assertEquals(servlet, new JbServletTest(args).encrypt("JbServletTest"));
            assertEquals(servlet, new JbServerTest(args).encrypt("JbServerTest"));
            // The management read returns the response body as text.
            assertEquals("{\"number-of-transactions\": 40}", new EgJbTransactionTest(args).getDataFromUrlConnection("x"));
            assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
            assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
            server.stop(0);
        }
    }
}
