/*
 * Publishes one count per entry of oValue, named by the callName at the same index. Each count is
 * the size of the matching al_StoreOutput slot, read after storeOutputFromFile runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NimDiskTrapTest extends EgLogSnmpTrapd {


 public NimDiskTrapTest(String arg[]) {
		super(arg);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	 public void computeMeasures(Hashtable params) {
		double measureCnt = 0;
		ArrayList al_values[] = new ArrayList[oValue.length];
		storeOutputFromFile();

		for(int i = 0; i < oValue.length; i++){
			measureCnt = 0;
			al_values[i] = new ArrayList();

			// If the array or its slot is null, the count stays zero, so no name is left without a
			// measure.
			if(al_StoreOutput != null && al_StoreOutput[i] != null){
				measureCnt = al_StoreOutput[i].size();
			}
			al_values[i].add(new Double(measureCnt));

			addNewMeasure(callName[i], al_values[i]);
		}

	 }
}
