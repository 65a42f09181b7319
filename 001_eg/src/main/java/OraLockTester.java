/**
 * Helper context that runs OraLockTest; all behaviour comes from the superclass.
 */
public class OraLockTester extends EgHelperContext
{
	public OraLockTester( ThreadGroup tGroup, String tName, EgMainAgent eMainAgent, String tType, String dType, Long cutOffSeconds )
	{
		super( tGroup, tName, eMainAgent, tType, dType, cutOffSeconds );
	}
}
