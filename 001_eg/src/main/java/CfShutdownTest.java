import java.util.ArrayList;
import java.util.Hashtable;

public class CfShutdownTest extends EgLogSnmpTrapd {

	// Constructor
	public CfShutdownTest(String argv[]) {
		// Initialize the super class
		super(argv);

		// one measure: the number of messages
                setMeasureCount(1);
	} // constructor

	// Method to compute Measure values
	public void computeMeasures(Hashtable params) {
		// One measure list per entry in oValue, each reported under the matching callName.
		ArrayList measureList[] = new ArrayList[oValue.length];
		// val is not reset inside the loop, so an entry with no stored output reports the count
		// from the previous entry.
		double val = 0;
		storeOutputFromFile();

		for(int i=0;i<oValue.length;i++){
			measureList[i] = new ArrayList();
			if(al_StoreOutput != null && al_StoreOutput[i] != null)
				val = al_StoreOutput[i].size();
			measureList[i].add(new Double(val));
			addNewMeasure(callName[i], measureList[i]);
		}
	} // computeMeasures

} // CfShutdownTest
