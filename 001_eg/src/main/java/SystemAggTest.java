/**
 * File name: SystemAggTest.java
 *
 *
 */

public class SystemAggTest extends EgAggregateTest {
	/**
	 * main method
	 *
	 * @param String args[ ]
	 */

	public static void main(String args[]) {
	}

	/**
	 * Constructor
	 *
	 * @param String args[ ]
	 */

	public SystemAggTest(String args[]) {
		// Only the name, the flag to keep measures for detailed diagnosis and a null measure list
		// are set here; the rest comes from the arguments.
		super(args);
		testName = "SystemTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
	}

}
