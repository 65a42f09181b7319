/**
 * Runs the SGA test under the agent's helper thread context.
 */
public class OraSgaTester extends EgHelperContext
{
	public OraSgaTester(ThreadGroup tGroup,String tName,EgMainAgent mainAgent,
			                    String stationId,String testerId,Long delay)
	{
		super(tGroup,tName,mainAgent,stationId,testerId,delay);
	}
}
