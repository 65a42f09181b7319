/**
 * Only forwards its constructor arguments unchanged to EgHelperContext, adding no behaviour.
 */
public class WebLogicTester extends EgHelperContext {

    public WebLogicTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {
        super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }
}
