/*
 * Builds a GenericTest from the arguments, re-sends the inherited measureCount to setMeasureCount
 * and sets isNewDynamicInfoTest; main calls computeMeasures with an empty Hashtable.
 */
import java.util.Hashtable;

public class FCResourceTest extends GenericTest{
	
	public FCResourceTest(String[] argv) {
		super(argv);
		setMeasureCount(measureCount); 
		isNewDynamicInfoTest = true;
	}
	
	public static void main(String argv[]) {
		FCResourceTest ptest  = new FCResourceTest(argv);
		Hashtable env = new Hashtable();
	        ptest.computeMeasures(env);
	}
	
	public void computeMeasures(Hashtable params) {

	}

}
