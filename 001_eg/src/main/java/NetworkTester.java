/**
 * Builds a helper context by passing every constructor argument straight to `EgHelperContext`.
 */
public class NetworkTester extends EgHelperContext {

  public NetworkTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {
    super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
  }


}
