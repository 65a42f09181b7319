/**
 * Passes all six constructor arguments unchanged to EgHelperContext and adds no behaviour.
 */
public class WebLogicEjbTester extends EgHelperContext
{
    public WebLogicEjbTester(ThreadGroup tg,  String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) 
    {
        super(tg, entity, parent, mgrIp, mgrPortNo, startTime);  
    }    
}
