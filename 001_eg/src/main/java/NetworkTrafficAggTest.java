/**
 * Sets the test name to "NetworkTrafficTest", sets `needToStoreMeasuresForDD` and clears
 * `measureList`. `main` is empty.
 */
public class NetworkTrafficAggTest extends EgAggregateTest {

	public static void main(String[] args) {

	}

  public NetworkTrafficAggTest(String[] configArray) {
    super(configArray);
    testName = "NetworkTrafficTest";
    needToStoreMeasuresForDD = true;
    measureList = null;
  }

}
