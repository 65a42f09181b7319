/**
 * Helper context that passes thread group, entity, agent, manager address and start time upward.
 */
public class UdpTester extends EgHelperContext {

  public UdpTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {
    super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
  }
}
