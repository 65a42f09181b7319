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
			value=0;
			
			// value is reset inside the loop, so a null slot reports 0.
			if(al_StoreOutput!=null){
				if(al_StoreOutput[i]!=null)
					value=al_StoreOutput[i].size();
				
			}
			al.add(new Double(value));
			addNewMeasure(callName[i],al);
		}
		
	}

}
