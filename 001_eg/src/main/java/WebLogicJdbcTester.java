/**
 * Adds no behaviour of its own; the constructor passes every argument unchanged to
 * EgHelperContext.
 */
public class WebLogicJdbcTester extends EgHelperContext {

    public WebLogicJdbcTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime) {
        super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }
}
