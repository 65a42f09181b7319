/*
 * The constructor passes the arguments to GenericTest, hands measureCount to setMeasureCount and
 * sets isNewDynamicInfoTest; main runs computeMeasures with a new empty Hashtable.
 */
import java.util.Hashtable;

public class FCResouCntrlTest extends GenericTest {

	public FCResouCntrlTest(String[] argv) {
		super(argv);
		setMeasureCount(measureCount); 
		isNewDynamicInfoTest = true;
	}

	public static void main(String argv[]) {
		FCResouCntrlTest ptest  = new FCResouCntrlTest(argv);
		Hashtable env = new Hashtable();
		ptest.computeMeasures(env);
	}

	public void computeMeasures(Hashtable params) {

	}

}
