/**
 * Passes all constructor arguments unchanged to EgHelperContext.
 */
public class OraRollbackTester extends EgHelperContext 
{
    public OraRollbackTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime)
    {
	super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }
}
