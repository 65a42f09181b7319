/**
 * Sets testName to "CtxAppTest", sets needToStoreMeasuresForDD, and clears measureList; main does
 * nothing.
 */
public class CtxAppAggTest extends EgAggregateTest {

    public CtxAppAggTest(String[] args) {
        super(args);
        this.testName = new String("CtxAppTest");
        needToStoreMeasuresForDD = true;
        measureList = null;
    }
    public static void main(String[] args) {
    }
}
