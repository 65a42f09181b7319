/**
 * Only passes its constructor arguments to EgHelperContext.
 */
public class ProcessTester extends EgHelperContext
{
    
    public ProcessTester( ThreadGroup tg, String threadName, EgMainAgent handle, String hostName, String monName, Long thisChkInterval )
    {
        super( tg, threadName, handle, hostName, monName, thisChkInterval );
    }
}
