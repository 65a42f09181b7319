/**
* Alert log test variant whose measures are reported as dynamic info.
*/


public class EgTrendLogTest extends EgAlertLogTest { 
	private static String thisTest = "EgTrendLogTest";

	public EgTrendLogTest( String[] args ) {
		super( args );
		// Only the reporting mode differs; all alert log handling is inherited.
		isNewDynamicInfoTest = true;
	}
}
