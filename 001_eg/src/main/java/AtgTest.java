/**
 * Walks three SNMP subtrees on the server in turn: system info, then sessions, then requests. From
 * these it derives percent memory used, session creation rate, current session count, request rate
 * and average time per request, and reports the five values under a key of site and server name.
 * Rates are differences from counters saved on the previous call, so the same object must persist
 * between calls. Each walk replaces lhs and rhs, so each stage is parsed before the next walk. A
 * stage that fails reports the values already known, puts -1 in the rest and still calls
 * updateAllResultSets.
 */
public class AtgTest extends EgSnmpTest {

    private static String sysServer = ".1.3.6.1.4.1.2725.1.1";
    private static String sessionOid = ".1.3.6.1.4.1.2725.1.3";
    private static String requestOid = ".1.3.6.1.4.1.2725.1.4";
    private static int pctMemoryUsedIndex = 0;
    private static int sessionRateIndex = 1;
    private static int sessionCountIndex = 2;
    private static int drpRequestRateIndex = 3;
    private static int drpRespTimeIndex = 4;

    /* Private Fields */
    private String serverName = null;
    private double pctMemoryUsed = 0;
    private double sessionRate = 0;
    private long sessionCount = 0;
    private double drpRequestRate = 0;
    private double drpRespTime = 0;
    private long prevCreateSessionCnt = -1;
    private long prevTotReqsServed = -1;
    private long prevTotReqTime = -1;


    public AtgTest(String[] args) {
        super(args);
        this.numOutputFields = 5;
    }

    public static void main(String args[]) {
        AtgTest test = new AtgTest(args);
        test.executeTest();
    }

    public boolean executeTest() {

        initTest();

        String dataStr = siteName + siteAndInfoSeparator + infoFieldSeparator;

        boolean foundServerName = false;
        boolean foundPctMemoryFree = false;
        boolean foundTotMem = false;
        String name = "";
        String memfree = "";
        String totmem = "";

        /* collect the system server info */
        runSnmpCmdForOid(sysServer);

        // At least six rows are required; with fewer, nothing is added for this call.
        if (rhs == null || rhs.length <= 5) {
            updateAllResultSets();
            return true;
        }
        /* parse the result  */
        for (int index = 0; index < lhs.length; index++) {
            // In the system walk, row 1 holds the name, row 4 the total memory and row 5 the free
            // memory.
            if (lhs[index].equals("1")) {
                name = rhs[index];
                foundServerName = true;

            } else {
                if (lhs[index].equals("4")) {
                    totmem = rhs[index];
                    foundTotMem = true;
                } else {
                    if (lhs[index].equals("5")) {
                        memfree = rhs[index];
                        foundPctMemoryFree = true;
                    }
                }

            }
        }
        /** the result should contain server name, memory free and
         * 	total memory .
         */
        if (!(foundServerName && foundPctMemoryFree && foundTotMem)) {
            updateAllResultSets();
            return true;
        }

        String key = dataStr + name;

        // The arithmetic is done in long, so the percentage is truncated before it is stored: 1000
        // total and 333 free gives 667*100/1000 = 66.
        long totalMemory = Long.parseLong(totmem);
        this.pctMemoryUsed = ((totalMemory - Long.parseLong(memfree)) * 100) / totalMemory;
        System.out.println(" the pct mem used is " + this.pctMemoryUsed);

        /* collect the session info */
        runSnmpCmdForOid(sessionOid);

        // From here on, every stage that fails still reports the memory percentage and whatever
        // was computed before it.
        if (rhs == null || rhs.length < 2) {
            addValueToResultSet(key, pctMemoryUsedIndex, this.pctMemoryUsed);
            addValueToResultSet(key, sessionRateIndex, -1.0);
            addValueToResultSet(key, sessionCountIndex, -1.0);
            addValueToResultSet(key, drpRequestRateIndex, -1.0);
            addValueToResultSet(key, drpRespTimeIndex, -1.0);
            updateAllResultSets();
            return true;

        }

        /*	parse the session info */
        boolean foundCreateSessionCnt = false;
        boolean foundSessionCnt = false;
        String createdSessCount = "";
        String sessCount = "";
        for (int index = 0; index < lhs.length; index++) {
            if (lhs[index].equals("1")) {
                createdSessCount = rhs[index];
                foundCreateSessionCnt = true;
            } else {
                if (lhs[index].equals("2")) {
                    sessCount = rhs[index];
                    foundSessionCnt = true;
                }
            }
        }
        if (!(foundCreateSessionCnt && foundSessionCnt)) {
            addValueToResultSet(key, pctMemoryUsedIndex, this.pctMemoryUsed);
            addValueToResultSet(key, sessionRateIndex, -1.0);
            addValueToResultSet(key, sessionCountIndex, -1.0);
            addValueToResultSet(key, drpRequestRateIndex, -1.0);
            addValueToResultSet(key, drpRespTimeIndex, -1.0);
            updateAllResultSets();
            return true;
        }

        // The session rate below divides the change in created sessions since the previous call by
        // timeSinceLastTest. prevCreateSessionCnt starts at -1, so the first call reports -1; for
        // example, 100 then 160 created sessions with a timeSinceLastTest of 30 gives 2.0. A
        // counter that went down also gives -1.
        long newCreateSessionCnt = Long.parseLong(createdSessCount);
        this.sessionCount = Long.parseLong(sessCount);

        /* compute  session rate */
        if (this.timeSinceLastTest > 0 && this.prevCreateSessionCnt >= 0)
            this.sessionRate =
                    (double) (newCreateSessionCnt - this.prevCreateSessionCnt) / this.timeSinceLastTest;
        else
            this.sessionRate = -1;

        /* check for out-of-validity range */
        if (this.sessionRate < 0)
            this.sessionRate = -1;

        // This baseline is saved before the request walk, so it moves forward even when the
        // request stage below fails.
        this.prevCreateSessionCnt = newCreateSessionCnt;

        /* collect the request info */
        boolean foundTotReqsServed = false;
        boolean foundTotTimeServing = false;
        String totReqsServed = "";
        String totTimeServing = "";
        // This walk replaces lhs and rhs, which is why the session values were read first.
        runSnmpCmdForOid(requestOid);

        if (lhs == null || lhs.length < 2) {
            addValueToResultSet(key, pctMemoryUsedIndex, this.pctMemoryUsed);
            addValueToResultSet(key, sessionRateIndex, this.sessionRate);
            addValueToResultSet(key, sessionCountIndex, this.sessionCount);
            addValueToResultSet(key, drpRequestRateIndex, -1.0);
            addValueToResultSet(key, drpRespTimeIndex, -1.0);
            updateAllResultSets();
            return true;
        }
        /* parse the request info */
        for (int index = 0; index < lhs.length; index++) {
            // In the request walk, row 3 is the total number of requests served and row 4 the
            // total time spent serving them.
            if (lhs[index].equals("3")) {
                totReqsServed = rhs[index];
                foundTotReqsServed = true;
            } else {
                if (lhs[index].equals("4")) {

                    totTimeServing = rhs[index];
                    foundTotTimeServing = true;
                }
            }
        }
        if (!(foundTotReqsServed && foundTotTimeServing)) {
            addValueToResultSet(key, pctMemoryUsedIndex, this.pctMemoryUsed);
            addValueToResultSet(key, sessionRateIndex, this.sessionRate);
            addValueToResultSet(key, sessionCountIndex, this.sessionCount);
            addValueToResultSet(key, drpRequestRateIndex, -1.0);
            addValueToResultSet(key, drpRespTimeIndex, -1.0);
            updateAllResultSets();
            return true;

        }

        // The early returns above leave both previous request counters unchanged, so the next
        // rates span back to the last call that got this far.
        long newTotReqsServed = Long.parseLong(totReqsServed);
        long newTotReqTime = Long.parseLong(totTimeServing);

        /*  compute request rate */
        if (this.timeSinceLastTest > 0 && this.prevTotReqsServed >= 0)
            this.drpRequestRate =
                    (double) (newTotReqsServed - this.prevTotReqsServed) / this.timeSinceLastTest;
        else
            this.drpRequestRate = -1;

        /* compute average time per request */
        if (this.timeSinceLastTest > 0 && this.prevTotReqTime >= 0) {
            // prevTotReqsServed and prevTotReqTime are always saved together, so checking one
            // covers both. A negative difference gives -1 and a zero difference gives 0.
            long diffReqs = newTotReqsServed - this.prevTotReqsServed;
            if (diffReqs < 0)
                this.drpRespTime = -1;
            else if (diffReqs == 0)
                this.drpRespTime = 0;
            else {
                // Long division truncates: 3000 more time units over 40 more requests gives 75.
                this.drpRespTime =
                        (newTotReqTime - this.prevTotReqTime) / diffReqs;

                /*  check for out-of-validity range */
                if (this.drpRespTime < 0)
                    this.drpRespTime = -1;
            }
        } else
            this.drpRespTime = -1;

        /* save current  counts as previous counts for the next walk */
        this.prevTotReqsServed = newTotReqsServed;
        this.prevTotReqTime = newTotReqTime;

        System.out.println(" Pct Memory Used " + this.pctMemoryUsed);
        System.out.println(" Session Rate " + this.sessionRate);
        System.out.println(" Session Count " + this.sessionCount);
        System.out.println(" Drp Request Rate " + this.drpRequestRate);


        addValueToResultSet(key, pctMemoryUsedIndex, this.pctMemoryUsed);
        addValueToResultSet(key, sessionRateIndex, this.sessionRate);
        addValueToResultSet(key, sessionCountIndex, this.sessionCount);
        addValueToResultSet(key, drpRequestRateIndex, this.drpRequestRate);
        addValueToResultSet(key, drpRespTimeIndex, this.drpRespTime);

        updateAllResultSets();
        return true;
    }

}
