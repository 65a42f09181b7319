/*
 * Declares a dynamic-info test with one measure, built on RunPrtdiag, whose computeMeasures
 * ignores its values.
 */
import java.util.Hashtable;

public class TemperatureTest extends RunPrtdiag {

	public TemperatureTest(String[] testParams) {
		super(testParams);
		setMeasureCount(1);
        this.isDynamicInfoTest = true;
	}

  public void computeMeasures(Hashtable values) {
  }
}
