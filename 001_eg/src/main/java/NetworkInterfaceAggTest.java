/**
 * Aggregate test named NetworkInterfaceTest that sets needToStoreMeasuresForDD and starts with a
 * null measure list; main does nothing.
 */
public class NetworkInterfaceAggTest extends EgAggregateTest
{
    public static void main(String args[])
    {

    }

  public NetworkInterfaceAggTest(String[] args)
  {
      super(args);
      testName = new String("NetworkInterfaceTest");
      needToStoreMeasuresForDD = true;
      measureList               = null;
  }
}
