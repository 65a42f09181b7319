/**
 * Adds nothing beyond forwarding all constructor arguments unchanged to EgHelperContext.
 */
public class OraSessionTester extends EgHelperContext {

	public OraSessionTester(ThreadGroup tg,
			String entity,
			EgMainAgent parent,
			String mgrIp,
			String mgrPortNo,
			Long startTime) {
		super(tg,entity,parent,mgrIp,mgrPortNo,startTime);
	}

}
