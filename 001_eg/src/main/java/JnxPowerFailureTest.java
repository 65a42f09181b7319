/*
 * Reports each configured entry's stored record count as its only measure, under the callName at
 * the same position.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class JnxPowerFailureTest extends EgLogSnmpTrapd {
	public JnxPowerFailureTest(String[] args) {
		super(args);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		ArrayList al_MeasureList[] = new ArrayList[oValue.length];
		double count_MeasureValue = 0.0;
		// Loads al_StoreOutput, which the counting loop reads, so this call must come first.
		storeOutputFromFile();
		for (int j = 0; j < oValue.length; j++) {
			al_MeasureList[j] = new ArrayList();
			if (al_StoreOutput != null && al_StoreOutput[j] != null)
				count_MeasureValue = al_StoreOutput[j].size();
			al_MeasureList[j].add(new Double(count_MeasureValue));
			addNewMeasure(callName[j], al_MeasureList[j]);
		}
	}

}
