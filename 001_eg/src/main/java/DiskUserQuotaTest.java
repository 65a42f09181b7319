/*
 * Declares a GenericTest flagged as a new dynamic-info test; computeMeasures has an empty body.
 */
import java.util.Hashtable;

public class DiskUserQuotaTest extends GenericTest {

	public DiskUserQuotaTest(String[] args) {
		super(args); 

		setMeasureCount (measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params){

	}
}
