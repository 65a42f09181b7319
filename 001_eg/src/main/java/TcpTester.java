/**
 * Tester thread context; all setup is done by the superclass.
 */
public class TcpTester extends EgHelperContext {

	public TcpTester(ThreadGroup tstrGroup, String tstrName, 
		EgMainAgent parent, String execType,
                String execFilePath, Long timeOutPeriod) {
		super(tstrGroup, tstrName, parent, execType, execFilePath, 
			timeOutPeriod);
        }
}
