/**
 * Configures the inherited aggregate logic for "EsxCpuSummaryTest", with measures stored for
 * detailed diagnosis.
 */
public class EsxCpuSummaryAggTest extends EgAggregateTest
{
	public static void main(String args[])
	{       }

	public EsxCpuSummaryAggTest(String args[])
        {
		super( args );
		testName = "EsxCpuSummaryTest";
		needToStoreMeasuresForDD = true;
		measureList = null;
        }
}
