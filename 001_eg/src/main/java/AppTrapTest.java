/*
 * For each entry in oValue, storeOutputFromFile is called first and one measure is then recorded
 * under callName[i]. That measure is the size of the matching al_StoreOutput list, or 0 when the
 * array or that list is null.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AppTrapTest extends EgLogSnmpTrapd {

	public AppTrapTest(String []args){
		super(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable ht){
		ArrayList[] measureArray = new ArrayList[oValue.length];
		double dataSize = 0.0;

		storeOutputFromFile();

		for(int i=0;i<oValue.length;i++){

			measureArray[i] = new ArrayList();
			if(al_StoreOutput != null && al_StoreOutput[i] != null)
				dataSize = al_StoreOutput[i].size();
			else
				dataSize = 0.0;

			measureArray[i].add(new Double(dataSize));

			addNewMeasure(callName[i],measureArray[i]);

		}//for
	}//computeMeasures
}
