    /**
     * Passes every argument unchanged to EgHelperContext.
     */
    public class NetworkTrafficTester extends EgHelperContext {

        public NetworkTrafficTester(ThreadGroup threadgroup, String s, EgMainAgent egmainagent, String s1, String s2, Long long1)
        {
            super(threadgroup, s, egmainagent, s1, s2, long1);
        }
    }
