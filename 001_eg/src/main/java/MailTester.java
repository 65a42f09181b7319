/**
 * Adds nothing of its own; the constructor passes every argument unchanged to EgHelperContext.
 */
public class MailTester extends EgHelperContext {

	public MailTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {
		super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
	}

}
