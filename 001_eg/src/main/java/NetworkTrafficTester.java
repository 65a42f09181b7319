    /**
     * Passes its thread group, entity, parent, manager address, port and start time straight to
     * EgHelperContext.
     */
    public class NetworkTrafficTester extends EgHelperContext {

        public NetworkTrafficTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime)
        {
            super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
        }
    }
