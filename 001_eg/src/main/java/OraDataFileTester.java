/**
 * Constructs a helper context by passing every argument unchanged to its superclass.
 */
public class OraDataFileTester extends EgHelperContext
{
	public OraDataFileTester( ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp,String mgrPortNo , Long startTime)
	{
		super( tg, entity, parent, mgrIp, mgrPortNo, startTime);
	}
}
