/**
 * Passes all arguments straight to the EgHelperContext constructor.
 */
public class NetworkBandwidthTester extends EgHelperContext
{

  /**
   * Creates a NetworkBandwidthTester object.
   *
   * @param tg the thread group
   * @param name the name of this tester
   * @param ma the <code>EgMainAgent</code>
   * @param host the host
   * @param port the port
   * @param iv the testing interval
   */
  
  public NetworkBandwidthTester(ThreadGroup tg, 
                                String name,
                                EgMainAgent ma, 
                                String host, 
                                String port, 
                                Long iv) {
    
    super(tg, name, ma, host, port, iv);
  }
  
  
}
