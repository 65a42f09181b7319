/**
 * Builds a helper context for the Domino network test by passing every constructor argument
 * unchanged to EgHelperContext.
 */
public class DominoNetTester extends EgHelperContext {

    public DominoNetTester(ThreadGroup tg, String entity,
                      EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {

         super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }
}
