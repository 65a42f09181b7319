/**
 * Only forwards its arguments to EgHelperContext.
 */
public class WebLogicEjbTester extends EgHelperContext
{
    public WebLogicEjbTester(ThreadGroup parent,  String domainName, EgMainAgent mainAgent, String s1, String s2, Long l) 
    {
        super(parent, domainName, mainAgent, s1, s2, l);  
    }    
}
