/**
 * Passes the thread group, entity, parent agent, manager address and start time unchanged to
 * `EgHelperContext`.
 */
public class SystemTester extends EgHelperContext {

	public SystemTester(	ThreadGroup tg,
			String entity,
			EgMainAgent parent,
			String mgrIp,
			String mgrPortNo,
			Long startTime ) {

		super(tg, entity, parent, mgrIp, mgrPortNo, startTime );
	}


} /* SystemTester */
