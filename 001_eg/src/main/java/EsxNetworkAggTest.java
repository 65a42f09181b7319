/**
 * Configures the inherited aggregate logic for "EsxNetworkTest", with measures stored for detailed
 * diagnosis.
 */
public class EsxNetworkAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       
	
	}

	public EsxNetworkAggTest(String args[])
        {
		super( args );
		testName = "EsxNetworkTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
