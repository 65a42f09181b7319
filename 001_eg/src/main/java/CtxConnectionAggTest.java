/**
 * Sets testName to "CtxConnectionTest", sets needToStoreMeasuresForDD, and clears measureList;
 * main does nothing.
 */
public class CtxConnectionAggTest extends EgAggregateTest {

    public CtxConnectionAggTest(String[] args) {
        super(args);
        this.testName = new String("CtxConnectionTest");
        needToStoreMeasuresForDD = true;
        measureList = null;
    }
    public static void main(String[] args) {
    }
}
