/*
 * Sets up a RunPrtdiag-based dynamic-info test with one measure; computeMeasures does nothing.
 */
import java.util.Hashtable;

public class DiskStatusTest extends RunPrtdiag {
  public DiskStatusTest(String[] Params) {
    super(Params);
    setMeasureCount(1);
    isDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {
  }
}
