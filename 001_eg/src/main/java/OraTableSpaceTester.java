public class OraTableSpaceTester  extends EgHelperContext {

	/**
	 * This class adds nothing; all of its work comes from EgHelperContext.
	 */
	public OraTableSpaceTester(ThreadGroup tg, String thName, EgMainAgent mainAgent,String utestName,String userName,Long id) {
		super(tg, thName, mainAgent,utestName,userName,id);
	}
}
