/*
 * Sets a measure count of seven and the dynamic-info flag on a GenericTest subclass.
 */
import java.util.Hashtable;

public class WinMemoryTest extends GenericTest {	
    
	
	public WinMemoryTest(String argv[]){
		super(argv);		
		setMeasureCount(7);
		isDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable localHash){
		
	}
}
