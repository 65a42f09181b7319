/*
 * Sets a measure count of seven, held in numMeasures, and the dynamic-info flag on a GenericTest
 * subclass.
 */
import java.util.Hashtable;

public class WinNetworkTrafficTest extends GenericTest  {
	
	 private final int numMeasures = 7;
	 
	public WinNetworkTrafficTest(String argv[]){
		super(argv);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
	} 
	
	public void computeMeasures(Hashtable localHash){
			
			
	}

}
