/**
 * Configures an aggregate test named DiskSpaceTest that stores measures for detail and has no
 * measure list.
 */
public class DiskSpaceAggTest extends EgAggregateTest {
  public static void main(String[] args) {
  }

  public DiskSpaceAggTest(String[] Params) {
    super(Params);
    testName = "DiskSpaceTest";
    needToStoreMeasuresForDD = true;
    measureList = null;
  }
}
