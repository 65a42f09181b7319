import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The WildFly tests (EgJbJPATest, EgJbTransactionTest, EgJbMQQueueTest) on the JSON that the
 * management interface answers, polled twice.
 */
public class JbWildFlyTest {

    private static String[] args(String reportingName) {
        return new String[] {"-host", "127.0.0.1", "-port", "9990", "-rptName", reportingName};
    }

    private static double measure(Hashtable descMeasures, String key, int index) {
        ArrayList row = (ArrayList) descMeasures.get(key);
        assertNotNull(key + " in " + descMeasures, row);
        return ((Double) row.get(index)).doubleValue();
    }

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
        // The second argument starts the row keys, as in "deployment:...".
        test.ProcessingJson(jpa(100, 10), "deployment");
        test.descMeasures = new Hashtable();
        test.ProcessingJson(jpa(105, 12), "deployment");
        // The row is keyed from unit "shop.war#shop" and entity "com.example.Order"; 105 - 100 = 5
        // loads since the first poll.
        assertEquals(5, measure(test.descMeasures, "deployment:shop.war#example.Order", 0), 0);
    }

    // In-flight transactions are a level: 3 then 5 in flight reports 5.
    @Test
    public void transactionsInFlightAreReportedAsTheyAre() {
        EgJbTransactionTest test = new EgJbTransactionTest(args("wf-tx"));
        // No descMeasures is set up: the transaction test keeps its values in measures.
        test.ProcessingJson("{\"number-of-transactions\": 40, \"number-of-inflight-transactions\": 3}");
        test.ProcessingJson("{\"number-of-transactions\": 50, \"number-of-inflight-transactions\": 5}");
        // Index 0 is 50 - 40 = 10 transactions since the first call; index 5 keeps the in-flight
        // level, 5, as it stands.
        assertEquals(10, ((Double) test.measures.get(0)).doubleValue(), 0);
        assertEquals(5, ((Double) test.measures.get(5)).doubleValue(), 0);
    }

    // A queue seen for the first time has no earlier count: no messages added and no add rate yet.
    @Test
    public void queueSeenForTheFirstTimeHasNoAddedMessagesYet() {
        EgJbMQQueueTest test = new EgJbMQQueueTest(args("wf-mq"));
        test.timeSinceLastTest = 300;
        test.descMeasures = new Hashtable();
        test.ProcessingJson("[{\"result\": {\"queue-address\": \"jms.queue.orders\", \"message-count\": 20,"
                + " \"messages-added\": 50000, \"scheduled-count\": 0, \"consumer-count\": 2}}]", "deployment");
        // With no earlier count to subtract 50000 from, index 5 is -5 and index 9 is 0.
        assertEquals(-5, measure(test.descMeasures, "deployment:jms.queue.orders", 5), 0);
        assertEquals(0, measure(test.descMeasures, "deployment:jms.queue.orders", 9), 0);
    }
}
