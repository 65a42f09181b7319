public class SystemTester extends EgHelperContext {

	public SystemTester(	ThreadGroup tg,
			String iName,
			EgMainAgent mainAgent,
			String hNameCache,
			String hDataCache,
			Long sleepSpanCache ) {

		// All setup is done by the helper context base class.
		super(tg, iName, mainAgent, hNameCache, hDataCache, sleepSpanCache );
	}


} /* SystemTester */
