/**
 * Hands the thread group, entity, parent agent, manager address and start time to EgHelperContext.
 */
public class DominoDbTester
    extends EgHelperContext
{

    public DominoDbTester( ThreadGroup tg, String entity, EgMainAgent parent,
                           String mgrIp, String mgrPortNo,  Long startTime )
    {
        super( tg, entity, parent, mgrIp, mgrPortNo, startTime );
    }
}
