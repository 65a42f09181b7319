/**
 * Aggregate test named OraLockWaitTest that keeps its measures for detail data.
 */
public class OraLockWaitAggTest extends EgAggregateTest
{
	public static void main( String[] args ) {

	}

	public OraLockWaitAggTest( String[] _args )
	{
		super( _args );
		testName = "OraLockWaitTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
	}
}
