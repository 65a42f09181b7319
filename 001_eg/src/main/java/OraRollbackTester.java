public class OraRollbackTester extends EgHelperContext 
{
    /**
     * Passes all arguments unchanged to the EgHelperContext constructor.
     */
    public OraRollbackTester(ThreadGroup tg, String ksName, EgMainAgent agent, String agentHost, String myTargetHost, Long target_id)
    {
	super(tg, ksName, agent, agentHost, myTargetHost, target_id);
    }
}
