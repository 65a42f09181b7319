/**
 * Passes the thread group, entity, parent agent, manager address, port and start time straight to
 * EgHelperContext.
 */
public class TcpTester extends EgHelperContext {

	public TcpTester(ThreadGroup tg, String entity, 
		EgMainAgent parent, String mgrIp,
                String mgrPortNo, Long startTime) {
		super(tg, entity, parent, mgrIp, mgrPortNo, 
			startTime);
        }
}
