/**
 * Sets testName to "CtxDisconnectsTest", sets needToStoreMeasuresForDD, and clears measureList;
 * main does nothing.
 */
public class CtxDisconnectsAggTest extends EgAggregateTest {

    public CtxDisconnectsAggTest(String[] args) {
        super(args);
        this.testName = new String("CtxDisconnectsTest");
        needToStoreMeasuresForDD = true;
        measureList = null;
    }
    public static void main(String[] args) {
    }
}
