public class WsEjbTester extends EgHelperContext {

	public WsEjbTester(ThreadGroup thrdGroup, String targetHost, EgMainAgent mainAgent,
					   String domain, String reportingName, Long timeoutLong) {
		super(thrdGroup, targetHost, mainAgent, domain, reportingName, timeoutLong);
	}

}
