public class WebLogicTester extends EgHelperContext {

    public WebLogicTester(ThreadGroup tg, String name, EgMainAgent egAgent, String mgrIp, String mgrPort, Long interval) {
        super(tg, name, egAgent, mgrIp, mgrPort, interval);
    }
}
