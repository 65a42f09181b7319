/**
 * Sets testName to "CtxLoginTest", sets needToStoreMeasuresForDD, and clears measureList; main
 * does nothing.
 */
public class CtxLoginAggTest extends EgAggregateTest {

    public CtxLoginAggTest(String[] args) {
        super(args);
        this.testName = new String("CtxLoginTest");
        needToStoreMeasuresForDD = true;
        measureList = null;
    }
    public static void main(String[] args) {
    }
}
