/**
 * Configures the inherited aggregate logic for "EsxMemoryTest", with measures stored for detailed
 * diagnosis.
 */
public class EsxMemoryAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       }

	public EsxMemoryAggTest(String args[])
        {
		super( args );
		testName = "EsxMemoryTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
