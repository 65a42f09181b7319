/**
 * Passes thread group, entity, agent, manager address and start time to EgHelperContext.
 */
public class OraTableSpaceTester  extends EgHelperContext {

	public OraTableSpaceTester(ThreadGroup tg, String entity, EgMainAgent parent,String mgrIp,String mgrPortNo,Long startTime) {
		super(tg, entity, parent,mgrIp,mgrPortNo,startTime);
	}
}
