/**
 * Configures the inherited aggregate logic for "EsxGuestTest", with measures stored for detailed
 * diagnosis.
 */
public class EsxGuestAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       }

	public EsxGuestAggTest(String args[])
        {
		super( args );
		testName = "EsxGuestTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
