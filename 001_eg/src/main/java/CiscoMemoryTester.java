/**
 * This adds nothing to EgHelperContext. It passes every argument through unchanged.
 */
public class CiscoMemoryTester extends EgHelperContext
{
	public CiscoMemoryTester(ThreadGroup tg, String threadName, EgMainAgent mp,
		String context, String groupId, Long mDelay)
	{
		super(tg,threadName,mp,context,groupId,mDelay);
	}

}
