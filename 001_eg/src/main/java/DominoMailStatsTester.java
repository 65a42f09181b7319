/**
 * Builds a helper context for the Domino mail statistics test by passing every constructor
 * argument unchanged to EgHelperContext.
 */
public class DominoMailStatsTester extends EgHelperContext {

    public DominoMailStatsTester(ThreadGroup tg, String entity,
                      EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {

         super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }

}
