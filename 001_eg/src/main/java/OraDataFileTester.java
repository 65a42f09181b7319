/**
 * Thread wrapper that runs the data file test for a given host, run interval and port.
 */
public class OraDataFileTester extends EgHelperContext
{
	public OraDataFileTester( ThreadGroup tg, String name, EgMainAgent target, String targetHost,String RunInterval , Long PortNo)
	{
		// All scheduling comes from EgHelperContext.
		super( tg, name, target, targetHost, RunInterval, PortNo);
	}
}
