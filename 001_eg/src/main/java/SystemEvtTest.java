import java.util.Hashtable;

/**
 * File name: SystemEvtTest.java
 *
 */

public class SystemEvtTest extends GenericTest {


	/**
	 * Constructor
	 *
	 * @param String args[ ]
	 */
	public SystemEvtTest(String args[] ) {

		super(args);
		// This passes the inherited measure count back to the base class unchanged.
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

	 }

	/**
	 * computeMeasures Overridden Method
	 *
	 * @param Hashtable info
	 */
	public void computeMeasures(Hashtable params){

	}


	/**
	 * main method for self testing the functionality.
	 *
	 * @param String args []
	 */
	public static void main(String[] args){

		// Runs one empty computeMeasures pass; nothing is measured.
		SystemEvtTest test = new SystemEvtTest(args);
		Hashtable info = new Hashtable();
		test.computeMeasures(info);
	}
  
}
