/**
 * Aggregates DiskActivityTest results, storing measures for detail reporting, with no fixed
 * measure list.
 */
public class DiskActivityAggTest extends EgAggregateTest {

	public static void main (String[] args)
	{

	}

	public DiskActivityAggTest(String[] fromClient)
	{
		super(fromClient);

		testName = "DiskActivityTest";
		needToStoreMeasuresForDD = true;
		measureList = null;

	}

}
