/**
 * Helper context for the network test; it only passes its arguments to the parent.
 */
public class DominoNetTester extends EgHelperContext {

    public DominoNetTester(ThreadGroup threadGroup, String s,
                      EgMainAgent agent, String host, String period, Long counter) {

         super(threadGroup, s, agent, host, period, counter);
    }
}
