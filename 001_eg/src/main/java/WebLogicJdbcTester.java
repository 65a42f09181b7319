public class WebLogicJdbcTester extends EgHelperContext {

    public WebLogicJdbcTester(ThreadGroup tg, String name, EgMainAgent egAgent, String mgrIp, String mgrPort, Long interval) {
        super(tg, name, egAgent, mgrIp, mgrPort, interval);
    }
}
