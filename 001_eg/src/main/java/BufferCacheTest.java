/*
 * Sets up a six-measure dynamic test whose computeMeasures produces nothing; parse turns text into
 * a double and gives -5.0 when parsing fails.
 */
import java.util.Hashtable;

public class BufferCacheTest extends GenericTest {
	
	public BufferCacheTest(String args[]) {
		super(args);
		setMeasureCount(BUFFER_CACHE_MEASURE_COUNT);
		isDynamicInfoTest=true;
	}
	
	public void computeMeasures(Hashtable params) {
		
	}

	private double parse(String in) {
		double result = -5.0;
		try {
			result = Double.parseDouble(in);
		} catch (Exception exp) {
			// ignore
		}
		return result;
	}


	private static final int BUFFER_CACHE_MEASURE_COUNT = 6;





}
