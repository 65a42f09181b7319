/**
 * Adds nothing beyond the helper context; it only passes its constructor arguments through.
 */
public class OraSessionTester extends EgHelperContext {

	public OraSessionTester(ThreadGroup threadGrp,
			String name,
			EgMainAgent mainAgentObj,
			String cfgHost,
			String dbUserName,
			Long timeInterval) {
		super(threadGrp,name,mainAgentObj,cfgHost,dbUserName,timeInterval);
	}

}
