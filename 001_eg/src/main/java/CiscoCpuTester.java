/**
 * Runs the configured program at the given frequency through EgHelperContext; adds no behaviour.
 */
public class CiscoCpuTester extends EgHelperContext {

	public CiscoCpuTester(ThreadGroup tg, String name, EgMainAgent client, String program,
				                String arguments, Long frequency) {
		super(tg,name,client,program,arguments,frequency);
	}
}
