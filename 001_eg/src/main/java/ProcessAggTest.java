/**
 * Aggregate test for process test.
 * 
 */

public class ProcessAggTest extends EgAggregateTest {

    public static void main(String[] args) {

    }

    /**
     * Names ProcessTest as the aggregated test and keeps its measures for detailed diagnosis, with
     * measureList cleared.
     */
    public ProcessAggTest(String[] args) {
        super(args);

        testName = "ProcessTest";
        needToStoreMeasuresForDD = true;
        measureList = null;
    }

}
