/**
 * Adds nothing to EgHelperContext; its constructor only forwards every argument.
 */
public class ColdfusionTester extends EgHelperContext
{
	public ColdfusionTester(ThreadGroup tg,String  entity,EgMainAgent parent,String mgrIp,String mgrPortNo,Long startTime)
	{
		super(tg,entity,parent,mgrIp,mgrPortNo,startTime);
	}
	
	
}
