/**
 * Passes its thread group, entity, parent agent, manager address, port and start time unchanged to
 * EgHelperContext.
 */
public class CiscoCpuTester extends EgHelperContext {

	public CiscoCpuTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp,
				                String mgrPortNo, Long startTime) {
		super(tg,entity,parent,mgrIp,mgrPortNo,startTime);
	}
}
