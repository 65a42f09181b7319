/**
 * Helper context that only passes its constructor arguments to EgHelperContext.
 */
public class OraLockTester extends EgHelperContext
{
	public OraLockTester( ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime )
	{
		super( tg, entity, parent, mgrIp, mgrPortNo, startTime );
	}
}
