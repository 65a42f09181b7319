/**
 * Passes all arguments straight to the EgHelperContext constructor.
 */
public class NetworkBandwidthTester extends EgHelperContext
{

  /**
   * Creates a NetworkBandwidthTester object.
   *
   * @param tg the thread group
   * @param entity the name of this tester
   * @param parent the <code>EgMainAgent</code>
   * @param mgrIp the host
   * @param mgrPortNo the port
   * @param startTime the testing interval
   */
  
  public NetworkBandwidthTester(ThreadGroup tg, 
                                String entity,
                                EgMainAgent parent, 
                                String mgrIp, 
                                String mgrPortNo, 
                                Long startTime) {
    
    super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
  }
  
  
}
