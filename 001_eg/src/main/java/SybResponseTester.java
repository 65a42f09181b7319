/**
 * Adds nothing of its own; all arguments go unchanged to the helper context.
 */
public class SybResponseTester extends EgHelperContext {
	/**
	 * Sole constructor which passes all arguments to the super class
	 * constructor.
	 */
	public SybResponseTester(ThreadGroup tg, String troopName,
			EgMainAgent main_a, String iterationInterval,
			String argsString, Long longLStartTime)
	{
		super(tg, troopName, main_a, iterationInterval, argsString,
				longLStartTime);
	}
}
