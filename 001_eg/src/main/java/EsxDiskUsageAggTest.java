/**
 * Configures the inherited aggregate logic for "EsxDiskUsageTest", with measures stored for
 * detailed diagnosis.
 */
public class EsxDiskUsageAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       }

	public EsxDiskUsageAggTest(String args[])
        {
		super( args );
		testName = "EsxDiskUsageTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
