/*
 * A generic test whose computeMeasures is empty, so running main only builds the test and records
 * no measure.
 */
import java.util.Hashtable;

public class AppEvtTest extends GenericTest {

	public AppEvtTest(String args[]) {
		super(args);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
	}
	public static void main (String[] args){
	  AppEvtTest obj = new AppEvtTest(args);
	  obj.computeMeasures(new Hashtable());
  }
}
