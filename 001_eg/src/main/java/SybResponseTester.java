/**
 * Adds nothing of its own; all arguments go unchanged to the helper context.
 */
public class SybResponseTester extends EgHelperContext {
	/**
	 * Sole constructor which passes all arguments to the super class
	 * constructor.
	 */
	public SybResponseTester(ThreadGroup tg, String entity,
			EgMainAgent parent, String mgrIp,
			String mgrPortNo, Long startTime)
	{
		super(tg, entity, parent, mgrIp, mgrPortNo,
				startTime);
	}
}
