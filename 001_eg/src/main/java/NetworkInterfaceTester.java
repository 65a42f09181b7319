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
	public NetworkInterfaceTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime)
	{
		// Passes every argument unchanged to EgHelperContext; this class adds no behaviour of its
		// own.
		super(tg,entity,parent,mgrIp,mgrPortNo,startTime);
	}

}
