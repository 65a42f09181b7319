/**
 * Thread context for the network tester. All behaviour comes from EgHelperContext.
 */
public class NetworkTester extends EgHelperContext {

  public NetworkTester(ThreadGroup group, String name, EgMainAgent mainAgent, String agtName, String accNum, Long interval) {
    super(group, name, mainAgent, agtName, accNum, interval);
  }


}
