/**
 * Passes its thread group, entity, parent agent, manager address, port and start time unchanged to
 * EgHelperContext.
 */
public class DnsTester
    extends EgHelperContext
{

    public DnsTester( ThreadGroup tg, String entity, EgMainAgent parent,
                             String mgrIp,
                             String mgrPortNo,  Long startTime )
    {
        super( tg, entity, parent, mgrIp, mgrPortNo, startTime );
    }
}
