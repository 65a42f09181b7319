import java.util.ArrayList;
import java.util.Hashtable;

public class JexTemperatureTest extends EgLogSnmpTrapd {

	/**
	 * Constructor method which loads up the instance variables
	 * 
	 * @param as
	 *            Array of Parameter=Value sets
	 */
	public JexTemperatureTest(String as[]) {
		super(as);

		// no. of Measures
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Computes the measures.
	 * 
	 * @param hashtable
	 */
	public void computeMeasures(Hashtable hashtable) {

		int count = 0;

		// One measure row per entry in oValue, written under the matching callName index.
		ArrayList[] al_AllMeasures = new ArrayList[oValue.length];
		double diff = 0;

		storeOutputFromFile();
		for (int index = 0; index < oValue.length; index++) {
			al_AllMeasures[index] = new ArrayList();

			// diff is not reset between iterations, so an index with no stored output repeats the
			// previous index's count, or 0 for the first.
			if (al_StoreOutput != null && al_StoreOutput[index] != null) {
				count = al_StoreOutput[index].size();
				diff = count;
			}
			// The measure is the number of stored trap entries for this index.
			al_AllMeasures[index].add(new Double(diff));

			addNewMeasure(callName[index], al_AllMeasures[index]);
		}
	}// End of computeMeasures()
}// End of class JexTemperatureTest
