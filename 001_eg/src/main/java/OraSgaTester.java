/**
 * Adds nothing of its own; the constructor passes all six arguments unchanged to EgHelperContext.
 */
public class OraSgaTester extends EgHelperContext
{
	public OraSgaTester(ThreadGroup tg,String entity,EgMainAgent parent,
			                    String mgrIp,String mgrPortNo,Long startTime)
	{
		super(tg,entity,parent,mgrIp,mgrPortNo,startTime);
	}
}
