/**
 * Aggregate test under the name "TcpTest", which keeps measures for detailed diagnosis and sets no
 * measure list.
 */
public class TcpAggTest extends EgAggregateTest {

    // Constructor
    public TcpAggTest(String[] args) {
        super(args);

        testName = "TcpTest";

        needToStoreMeasuresForDD = true;
        measureList = null;
    }

    public static void main(String[] args) {
    }
}
