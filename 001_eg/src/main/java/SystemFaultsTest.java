import java.util.Hashtable;

/**
 * File name: SystemFaultsTest.java
 *
 */
public class SystemFaultsTest extends RunPrtdiag {

	/**
	 * Constructor
	 *
	 * @param String args[ ]
	 */
	public SystemFaultsTest(String args[]) {         
		super(args);
		// One measure per info row, reported as dynamic info.
		setMeasureCount(1);
		isDynamicInfoTest = true;
	}

	/**
	 * computeMeasures Overridden Method
	 *
	 * @param Hashtable info
	 */
	public void computeMeasures(Hashtable params) {
		
	}

}
