/**
 * Adds nothing to EgHelperContext, and its constructor passes every argument unchanged to the
 * parent.
 */
public class OraSqlNetTester extends EgHelperContext
{
	public OraSqlNetTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, 
			 Long startTime)
	{
		super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
	}
}
