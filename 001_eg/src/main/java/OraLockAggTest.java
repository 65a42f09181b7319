/**
 * Aggregate test tied to OraLockTest by name, with needToStoreMeasuresForDD set and measureList
 * cleared.
 */
public class OraLockAggTest extends EgAggregateTest
{
	public static void main(String[] args) 
	{

	}

	public OraLockAggTest(String args[]) {
		super(args);
		this.testName = "OraLockTest";
		this.needToStoreMeasuresForDD = true;
		measureList = null;
	}

}
