/**
 * An alert-log test that only marks itself as a new-style dynamic-info test.
 */
public class EgThreshLogTest extends EgAlertLogTest
{
	private static String thisTest ="EgThreshLogTest";
	public EgThreshLogTest(String [] config)
	{
		super(config);
		isNewDynamicInfoTest =true;
	}

}
