/**
 * Helper context for UDP tests; only passes its arguments to the base class.
 */
public class UdpTester extends EgHelperContext {

  public UdpTester(ThreadGroup tg, String name, EgMainAgent ma, String targetHost, String master, Long testMasterRef) {
    super(tg, name, ma, targetHost, master, testMasterRef);
  }
}
