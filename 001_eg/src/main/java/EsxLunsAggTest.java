/**
 * Configures the inherited aggregate logic for "EsxLunsTest", with measures stored for detailed
 * diagnosis.
 */
public class EsxLunsAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       }

	public EsxLunsAggTest(String args[])
        {
		super( args );
		testName = "EsxLunsTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
