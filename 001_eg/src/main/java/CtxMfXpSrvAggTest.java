/**
 * Sets testName to "CtxMfXpSrvTest", sets needToStoreMeasuresForDD, and clears measureList; main
 * does nothing.
 */
public class CtxMfXpSrvAggTest extends EgAggregateTest {

    public CtxMfXpSrvAggTest(String[] args) {
        super(args);
        this.testName = new String("CtxMfXpSrvTest");
        needToStoreMeasuresForDD = true;
        measureList = null;
    }
    public static void main(String[] args) {
    }
}
