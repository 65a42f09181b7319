/**
 * Sets up an aggregate test named OraCursorTest that stores measures for DD; main does nothing.
 */
public class OraCursorAggTest extends EgAggregateTest {
    public static void main(String[] args) {
    }
	public OraCursorAggTest(String args[]) {
		super(args);
		testName = "OraCursorTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
	}
}
