import java.util.ArrayList;
import java.util.Hashtable;

/** Measures network related statistics of Sybase Server
 */

/*
 * Measures:
 * <b>received_per_sec</b> Amount of data received by server from the client <br></br>
 * <br><b>sent_per_sec</b> Amount of data sent from the server to the client <br></br>
 * <br><b>packets_received_per_sec</b> Number of packets received from the client</br>
 * <br><b>packets_sent_per_sec</b> Number of packets sent to the client</br>
 * <br><b>connections_per_sec</b> Number of logical connections that are currently active with the server.</br>
 */
public class SybNetworkTest extends EgSybaseTest {

	private static final String testName = "NetworkTest";
	/**
	 * Must match the number of values getNetworkStats returns for each run.
	 */
	private static final int measureCount  = 5;

	/**
	 * Creates a new instance of SybNetworkTest
	 * @param arguments -- argument passed by the console
	 */

	public SybNetworkTest(String[] arguments) {
		super(arguments,testName);
		setMeasureCount(measureCount);
	}
	
	/**
	 * Method to calculate the measures required by SybNetworkTest.
	 * The actual logic to calculate the measure is implemented inside this method or any other sub-method 
 	 * @param params Hashtable
	 */

	public void computeMeasures(Hashtable params) {

		// A null result reports nothing for this run.
		ArrayList tempList = getNetworkStats();
		if(tempList != null){
			addNewMeasure(tempList);
		}

	}
}
