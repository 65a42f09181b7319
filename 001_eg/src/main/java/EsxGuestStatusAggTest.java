/**
 * Configures the inherited aggregate logic for "EsxGuestStatusTest", with measures stored for
 * detailed diagnosis.
 */
public class EsxGuestStatusAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       }

	public EsxGuestStatusAggTest(String args[])
        {
		super( args );
		testName = "EsxGuestStatusTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
