/**
 * <code> NetworkInterfaceTester </code> drives/starts the performance
 * test for NetworkInterfaceTest.
 *
 * @see EgHelperContext
 */
public class NetworkInterfaceTester extends EgHelperContext
{

    /**
    * Constructor
    */
	public NetworkInterfaceTester(ThreadGroup tg, String threadName, EgMainAgent mainAgent, String timezone, String dedicated, Long group)
	{
		// Passes every argument unchanged to EgHelperContext; this class adds no behaviour of its
		// own.
		super(tg,threadName,mainAgent,timezone,dedicated,group);
	}

}
