public class OraProcessTester extends EgHelperContext {

    /**
     * Only passes its arguments on to EgHelperContext.
     */
    public OraProcessTester(ThreadGroup tg, String nn,
	    EgMainAgent agent, String h, String p, Long checkTime) {
	super(tg, nn, agent, h, p, checkTime);
    }
}
