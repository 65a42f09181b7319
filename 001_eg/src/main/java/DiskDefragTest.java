/*
 * Dynamic-info test whose computeMeasures is empty, so it reports no measures.
 */
import java.util.Hashtable;

public class DiskDefragTest extends GenericTest {

	public DiskDefragTest ( String [] fromClient ) {
		super(fromClient);
		setMeasureCount(measureCount);
		isDynamicInfoTest = true;
	}

	public void computeMeasures ( Hashtable params ) {

	}

}
