/**
 * Only passes all constructor arguments to EgHelperContext without adding any behaviour.
 */
public class MailTester extends EgHelperContext {

	public MailTester(ThreadGroup threadgroup, String s, EgMainAgent egmainagent, String s1, String s2, Long l) {
		super(threadgroup, s, egmainagent, s1, s2, l);
	}

}
