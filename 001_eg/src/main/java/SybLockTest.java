import java.util.ArrayList;
import java.util.Hashtable;

/**
 * SybLockTest class is responsible for collecting the following stats:<br>
 * <li>Number of Lock Requests per second.<br>
 * <li>Number of Lock Waits per second.<br>
 * <li>Average Lock Wait Time.<br>
 * <li>Number of Dead Locks per second.<br>
 * <li>Lock Timeouts per second.<br> 
 * <p>
 */
public class SybLockTest extends EgSybaseTest {
	/**
	 * There are five measures, matching the stats listed on the class.
	 */
	private final static int measureCount = 5;
	private final static String testName = "LockTest";
	/**
	 * Maps each lock type name to its list of comma-separated statistics. SybLockTest_DD fills and
	 * reads this map.
	 */
	public Hashtable ht_lockDetails = new Hashtable();
	/**
	 * Together with execFlag, this limits refreshes of ht_lockDetails to one per measure period.
	 */
	public long lastExecTime = 0;
	public boolean execFlag = true;

	/**
	 * Creates the SybLockTest object.
	 * @param clientSpawnParams String[] of clientSpawnParams
	 */
	public SybLockTest(String [] clientSpawnParams) {
		super(clientSpawnParams,testName);
		setMeasureCount(measureCount);
	} // end constructor


	/**
	 * Computes the actual measurements when the method is invoked and adds them as a new measure.
	 * The measurements are obtained by calling the getLockStats method.
	 * @param ht_params Hashtable of required parameters
	 */

	public void computeMeasures(Hashtable ht_params) {	
		ArrayList arrl_rowToParse = getLockStats();
		// A null result means no measure is added for this run.
		if( arrl_rowToParse != null ) {	
			addNewMeasure(arrl_rowToParse);	
		}//end if   	

	} // end computeMeasures
}
