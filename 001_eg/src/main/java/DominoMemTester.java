/**
 * Builds a helper context for the Domino memory test by passing every constructor argument
 * unchanged to EgHelperContext.
 */
public class DominoMemTester extends EgHelperContext {

    public DominoMemTester(ThreadGroup tg, String entity,
                      EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {

         super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }

}
