import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Test to measure performance inside Procedure Cache in Adaptive Server Enterprise.
 */


/*
 * Measures:
 * measures the following.
 * <b>procedure_requests</b>  Number of requests for procedures during the sample interval. <br></br>
 * <br><b>procedure_reads</b> Number of times a procedure had to be read from disk during the sample interval. <br></br>
 * <br><b>procedure_writes</b> Number of times a procedure was updated and written to disk during the sample interval.<br></br>
 * <br><b>procedure_removals</b> Number of times a procedure was removed from the procedure cache during the sample interval.<br></br>
 * <br><b>number_of_cache_hits</b>  Number of cache hits.</br>
 */


public class SybProcCacheTest extends EgSybaseTest {
	private static final String testName = "ProcedureCacheTest";
	/**
	 * Must match the number of values getProcedureCacheStats returns.
	 */
	private static final int measureCount  = 5;

	/**
	 * Creates a new instance of SybProcCacheTest
	 * @param arguments -- argument passed by the console
	 */
	public SybProcCacheTest(String[] arguments) {
		super(arguments,testName);
		setMeasureCount(measureCount);

	}

	/**
	 * Method to calculate the measures required by SybProcCacheTest.
	 * The actual logic to calculate the measure is implemented inside this method or any other sub-method 
 	 * @param params Hashtable
	 */

	public void computeMeasures(Hashtable params) {

		// Values are added only when the list is not null, so a null result reports nothing for
		// this run.
		ArrayList tempList = getProcedureCacheStats();
		if(tempList != null){
			addNewMeasure(tempList);
		}

	}
}
