/*
 * For each configured entry, counts the trap records loaded by storeOutputFromFile and reports
 * that count under the entry's callName, or 0 when none are stored.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NscTrapsTest extends EgLogSnmpTrapd {
	
	public NscTrapsTest(String[] args) {
		super(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable values)
	{
		ArrayList[] measureList = new ArrayList[oValue.length];
		double trap_count = 0.0d;
		storeOutputFromFile();
		for(int i=0; i< oValue.length; i++) {
			measureList[i] = new ArrayList();
			trap_count = 0.0d;
			if (al_StoreOutput != null && al_StoreOutput[i] != null) {
				trap_count = al_StoreOutput[i].size();
			}
			measureList[i].add(new Double(trap_count));
			addNewMeasure(callName[i], measureList[i]);
		}
	}
}//class
