import java.util.Hashtable;

/**
 * This InfoTest is meant to show the values of Page files of the managed host.
 */
class PageFileTest extends GenericTest {

  /**
   * Constructor
   *
   * @param args
   *            parameters given to the InfoTest.
   */
  public PageFileTest(String[] args) {
    // The constructor declares one measure and marks the test dynamic, but computeMeasures adds
    // nothing, so no values are reported for any target.
    super(args);
    // Set the count of measures/info provided by this InfoTest
    setMeasureCount(1);
    // Set the flag to true to indicate the InfoTest is Dynamic (provides
    // measure values for all the targets)
    isDynamicInfoTest = true;
  }

  /**
   * This method is invoked to collect the measure/info values. It reports nothing at present.
   *
   * @param input
   *            not used
   */
  public void computeMeasures(Hashtable input) {
  }

}
