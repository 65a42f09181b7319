/**
 * Helper context for the mail statistics test; it only passes its arguments to the parent.
 */
public class DominoMailStatsTester extends EgHelperContext {

    public DominoMailStatsTester(ThreadGroup threadGroup, String s,
                      EgMainAgent agent, String host, String period, Long counter) {

         super(threadGroup, s, agent, host, period, counter);
    }

}
