/**
 * Aggregate test named NetworkTest that sets needToStoreMeasuresForDD and starts with a null
 * measure list; main does nothing.
 */
public class NetworkAggTest extends EgAggregateTest
{
    public static void main(String args[])
    {

    }

  public NetworkAggTest(String[] args)
  {
      super(args);
      testName = new String("NetworkTest");
      needToStoreMeasuresForDD = true;
      measureList               = null;
  }
}
