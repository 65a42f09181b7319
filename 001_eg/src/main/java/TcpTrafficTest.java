/*
 * Declares a dynamic-info test with four measures whose computeMeasures ignores the values it is
 * given.
 */
import java.util.Hashtable;

public class TcpTrafficTest extends GenericTest {

	public TcpTrafficTest(String[] testParams) {
		super(testParams);
		setMeasureCount(4);
        this.isDynamicInfoTest = true;
	}

   public void computeMeasures(Hashtable values) {
    }

}
