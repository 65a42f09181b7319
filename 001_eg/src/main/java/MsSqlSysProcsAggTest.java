/**
 * Sets up the aggregate base with the MsSqlSysProcsTest test name, no measure list, and
 * needToStoreMeasuresForDD set.
 */
public class MsSqlSysProcsAggTest extends EgAggregateTest{

        public static void main(String args[]) {
        }

	public MsSqlSysProcsAggTest(String args[])
	{
		super(args);
		testName = "MsSqlSysProcsTest";
		measureList = null ;
		needToStoreMeasuresForDD = true ;
	}
}
