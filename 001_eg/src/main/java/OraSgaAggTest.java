/**
 * Aggregates the test named OraSgaTest and keeps its measures for detailed diagnosis.
 */
public class OraSgaAggTest extends EgAggregateTest {

    public static void main(String args[]) {
    }

    public OraSgaAggTest(String args[]) {
    	
    	super(args);

        testName = "OraSgaTest";
        needToStoreMeasuresForDD = true;
        measureList = null;
    }

}
