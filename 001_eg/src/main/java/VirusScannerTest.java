import java.util.ArrayList;
import java.util.Hashtable;

/**
 * EgLogSnmpTrapd based test that reports the number of stored entries per call.
 **/
public class VirusScannerTest extends EgLogSnmpTrapd{

	public VirusScannerTest(String argv[]) {
		super(argv);
		setMeasureCount(1);
	}
	
	public void computeMeasures(Hashtable NotUsed) {
		ArrayList alNewStore[]=null;
		ArrayList al;
		double value=0;
		alNewStore=new ArrayList[oValue.length];
		
		storeOutputFromFile();
		
		// One measure per call name, holding the count of stored entries for that call.
		for(int i=0;i<oValue.length;i++){
			al=new ArrayList();
			
			// value is not reset inside the loop, so a null slot repeats the count of the slot
			// before it, or 0 if it is the first.
			if(al_StoreOutput!=null){
				if(al_StoreOutput[i]!=null)
					value=al_StoreOutput[i].size();
				
			}
			al.add(new Double(value));
			addNewMeasure(callName[i],al);
		}
		
	}

}
