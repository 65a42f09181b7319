/**
 * Helper context for the SQL*Net test; it adds no behaviour of its own to EgHelperContext.
 */
public class OraSqlNetTester extends EgHelperContext
{
	/**
	 * All arguments are passed to EgHelperContext unchanged.
	 */
	public OraSqlNetTester(ThreadGroup engthg, String threadname, EgMainAgent agt, String tstName, String msgtype, 
			 Long itval)
	{
		super(engthg, threadname, agt, tstName, msgtype, itval);
	}
}
