/**
 * Helper context for the memory test; it only passes its arguments to the parent.
 */
public class DominoMemTester extends EgHelperContext {

    public DominoMemTester(ThreadGroup threadGroup, String s,
                      EgMainAgent agent, String host, String period, Long counter) {

         super(threadGroup, s, agent, host, period, counter);
    }

}
