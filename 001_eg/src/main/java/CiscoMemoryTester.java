/**
 * Hands every constructor argument unchanged to the EgHelperContext constructor and adds nothing
 * else.
 */
public class CiscoMemoryTester extends EgHelperContext
{
	public CiscoMemoryTester(ThreadGroup tg, String entity, EgMainAgent parent,
		String mgrIp, String mgrPortNo, Long startTime)
	{
		super(tg,entity,parent,mgrIp,mgrPortNo,startTime);
	}

}
