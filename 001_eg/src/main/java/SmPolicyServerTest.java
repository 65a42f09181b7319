/*
 * Polls per-agent statistics over SNMP and reports seven measures per agent on each
 * computeMeasures call. discIds refreshes the id-to-name map on the first call and every fourth
 * call after it. When the set of agent names changes, it drops the stored counter baselines. Each
 * counter walk fills the lhs (id) and rhs (value) arrays, and the raw counters are turned into
 * per-run deltas against the prev tables. The deltas are then combined per id into accept
 * percentages and passed to addNewMeasure. A value of -5.0 throughout means no usable reading.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SmPolicyServerTest extends EgSnmpGenericTest {
        
    private static String name = ".1.3.6.1.4.1.2552.200.300.1.3.1.9";		// name
    private static String agentConn = ".1.3.6.1.4.1.2552.200.300.1.3.1.18";	// connected agents
    private static String acceptAuth = ".1.3.6.1.4.1.2552.200.300.1.3.1.19";	// auth accepts
    private static String rejectAuth = ".1.3.6.1.4.1.2552.200.300.1.3.1.20";	// auth rejects
    private static String acceptAz = ".1.3.6.1.4.1.2552.200.300.1.3.1.21";	// az accepts
    private static String rejectAz = ".1.3.6.1.4.1.2552.200.300.1.3.1.22";	// az rejects
    /**
     * Must equal the number of values added to each list in computeMeasures, which is seven.
     */
    private static int numMeasures = 7;

    /**
     * Starts at -1 so the first discIds call increments it to 0 and discovers. Setting it back to
     * -1 anywhere forces discovery on the next call.
     */
    private int rediscCount = -1;
    /**
     * Traced: the counter goes -1→0 (discover), 1, 2, 3, then wraps to 0 (discover), so discovery
     * runs on the first call and every fourth call after it.
     */
    private static int maxRediscPeriod = 4;  // rediscover the ids every 4 runs

    /**
     * Maps each id from the name walk (lhs) to its name (rhs). It is iterated at the end of
     * computeMeasures, so only discovered ids are reported.
     */
    private Hashtable idToNameMap = new Hashtable();
    private Hashtable htAgentConn = null;
    private Hashtable htAcceptAuth = null;
    private Hashtable htRejectAuth = null;
    private Hashtable htAcceptAz = null;
    private Hashtable htRejectAz = null;

    /**
     * These hold the last readable raw counter per id. computeMeasures uses them only once idNames
     * is non-empty, and the first successful discovery that yields any names differs from the
     * initial empty idNames, so initPrev has run by then.
     */
    private Hashtable prevAcceptAuth = null;
    private Hashtable prevRejectAuth = null;
    private Hashtable prevAcceptAz = null;
    private Hashtable prevRejectAz = null;

    ArrayList idNames = new ArrayList();

    public SmPolicyServerTest(String[] args) {
        super(args);
        setMeasureCount(numMeasures);
    }

    /**
     * Drops every baseline, so each id's next reading yields -5.0 rather than a delta spanning a
     * changed agent set.
     */
    private void initPrev()
    {
        prevAcceptAuth = new Hashtable();
        prevRejectAuth = new Hashtable();
        prevAcceptAz = new Hashtable();
        prevRejectAz = new Hashtable();
    }

    private void discIds()
    {
        rediscCount++;
        if (rediscCount >= maxRediscPeriod) rediscCount = 0;
        // All calls other than discovery calls keep the map from the last discovery.
        if (rediscCount != 0) return;
        if (runSnmpCmdForOid(name)) {
            // An empty walk, or a failed walk (the else branch), sets the counter to -1 so
            // discovery is retried on the very next call instead of four calls later.
            if (lhs == null || lhs.length <= 0) {
                rediscCount = -1;
                return;
            }
            idToNameMap = new Hashtable();
            boolean bRet = false;
            ArrayList idList = new ArrayList();
            for (int i = 0;i < lhs.length; i++) {
                idToNameMap.put(lhs[i], rhs[i]);
                idList.add(rhs[i]);
            }
            // Compares the new names with the old ones as sets, in both directions. Any difference
            // in size or membership marks a change.
            if (idList.size() == idNames.size()) {
                for (int i = 0; i < idList.size(); i++) {
                    String s = (String)idList.get(i);
                    if (idNames.contains(s)) continue;
                    bRet = true;
                    break;
                }
                if (bRet == false) {
                    // reverse check
                    for (int i = 0;i < idNames.size();i++) {
                        String s = (String)idNames.get(i);
                        if (!idList.contains(s)) {
                            bRet = true;
                            break;
                        }
                    }
                }
            }
            else
                bRet = true;
            if (bRet)
                initPrev();
            // Replaced even when unchanged. It is the list that computeMeasures checks for
            // emptiness.
            idNames = idList; 
        }
        else
            rediscCount = -1;
    }

    private void emptyAll()
    {
        htAgentConn = new Hashtable();
        htAcceptAuth = new Hashtable();
        htRejectAuth = new Hashtable();
        htAcceptAz = new Hashtable();
        htRejectAz = new Hashtable();
    }

    /**
     * Unparsable text gives -5.0. Callers treat any negative value as missing.
     */
    private double getValue(String res)
    {
        double val = -5.0;
        try {
            val = Double.parseDouble(res);
        }catch(Exception e){
        }
        return val;
    }

    public void computeMeasures(Hashtable params)
    {
        // agent id | agent connections
        htAgentConn = new Hashtable();
        htAcceptAuth = new Hashtable();
        htRejectAuth = new Hashtable();
        htAcceptAz = new Hashtable();
        htRejectAz = new Hashtable();
        // Must run before the walks, because it may reset the prev tables that the deltas below
        // read.
        discIds();
        if (idNames == null || idNames.size() == 0) return;
        // get all connected agents
        if (runSnmpCmdForOid(agentConn)) {
            if (lhs != null && lhs.length > 0) {
                for (int i = 0;i < lhs.length; i++) {
                    double val = getValue(rhs[i]);
                    // Connection counts are stored raw, not as deltas.
                    htAgentConn.put(lhs[i], new Double(val));
                }
            }
        }
        // get auth accepts
        if (runSnmpCmdForOid(acceptAuth)) {
            if (lhs != null && lhs.length > 0) {
                for (int i = 0;i < lhs.length; i++) {
                    double val = getValue(rhs[i]);
                    // Example: a baseline of 100 and a reading of 130 give 30. A reading of 90
                    // gives a negative difference, stored as -5.0. An id with no baseline yet gets
                    // -5.0 but stores its reading as the first baseline.
                    double prev = -5.0;
                    if (prevAcceptAuth.containsKey(lhs[i])) {
                        prev = ((Double)prevAcceptAuth.get(lhs[i])).doubleValue();
                    }
                    double diff = -5.0;
                    if (val >= 0 && prev >= 0) {
                        diff = val - prev;
                        if (diff < 0) diff = -5.0;
                    }
                    // An unreadable value leaves the old baseline in place, so the next good
                    // reading's delta covers both runs.
                    if (val >= 0)
                        prevAcceptAuth.put(lhs[i], new Double(val));
                    htAcceptAuth.put(lhs[i], new Double(diff));
                }
            }
        }
        else
            htAcceptAuth = new Hashtable();

        // get auth rejects
        if (runSnmpCmdForOid(rejectAuth)) {
            if (lhs != null && lhs.length > 0) {
                for (int i = 0;i < lhs.length; i++) {
                    double val = getValue(rhs[i]);
                    double prev = -5.0;
                    if (prevRejectAuth.containsKey(lhs[i])) {
                        prev = ((Double)prevRejectAuth.get(lhs[i])).doubleValue();
                    }
                    double diff = -5.0;
                    if (val >= 0 && prev >= 0) {
                        diff = val - prev;
                        if (diff < 0) diff = -5.0;
                    }
                    if (val >= 0)
                        prevRejectAuth.put(lhs[i], new Double(val));
                    htRejectAuth.put(lhs[i], new Double(diff));
                }
            }
        }
        else
            htRejectAuth = new Hashtable();

        // get az accepts
        if (runSnmpCmdForOid(acceptAz)) {
            // Same delta scheme as the auth counters, with its own baseline table.
            if (lhs != null && lhs.length > 0) {
                for (int i = 0;i < lhs.length; i++) {
                    double val = getValue(rhs[i]);
                    double prev = -5.0;
                    if (prevAcceptAz.containsKey(lhs[i])) {
                        prev = ((Double)prevAcceptAz.get(lhs[i])).doubleValue();
                    }
                    double diff = -5.0;
                    if (val >= 0 && prev >= 0) {
                        diff = val - prev;
                        if (diff < 0) diff = -5.0;
                    }
                    if (val >= 0)
                        prevAcceptAz.put(lhs[i], new Double(val));
                    htAcceptAz.put(lhs[i], new Double(diff));
                }
            }
        }
        else
            htAcceptAz = new Hashtable();

        // get az rejects
        if (runSnmpCmdForOid(rejectAz)) {
            // Same delta scheme, for az rejects.
            if (lhs != null && lhs.length > 0) {
                for (int i = 0;i < lhs.length; i++) {
                    double val = getValue(rhs[i]);
                    double prev = -5.0;
                    if (prevRejectAz.containsKey(lhs[i])) {
                        prev = ((Double)prevRejectAz.get(lhs[i])).doubleValue();
                    }
                    double diff = -5.0;
                    if (val >= 0 && prev >= 0) {
                        diff = val - prev;
                        if (diff < 0) diff = -5.0;
                    }
                    if (val >= 0)
                        prevRejectAz.put(lhs[i], new Double(val));
                    htRejectAz.put(lhs[i], new Double(diff));
                }
            }
        }
        else
            htRejectAz = new Hashtable();

        // now aggregate the stuff
        Enumeration e = idToNameMap.keys();
        Double absVal = null;
        double tmpVal = 0.0;
        double authAcceptVal = 0.0;
        double authRejectVal = 0.0;
        double azAcceptVal = 0.0;
        double azRejectVal = 0.0;

        // Ids missing from a walk keep the default set just before each lookup below.
        while (e.hasMoreElements()) {
            String id = (String)e.nextElement();

            String name = (String)idToNameMap.get(id);
            if (name == null) {
                // A missing name forces discovery on the next call, and the id is skipped.
                rediscCount = -1;
                continue;
            }

            tmpVal = -5.0;
            absVal = (Double)htAcceptAuth.get(id);
            if (absVal != null) tmpVal = absVal.doubleValue();
            authAcceptVal = tmpVal;

            // The default here is -1.0 instead of -5.0. Either negative value still blocks the
            // auth percentage below.
            tmpVal = -1.0;
            absVal = (Double)htRejectAuth.get(id);
            if (absVal != null) tmpVal = absVal.doubleValue();
            authRejectVal = tmpVal;

            tmpVal = -5.0;
            absVal = (Double)htAcceptAz.get(id);
            if (absVal != null) tmpVal = absVal.doubleValue();
            azAcceptVal = tmpVal;

            tmpVal = -5.0;
            absVal = (Double)htRejectAz.get(id);
            if (absVal != null) tmpVal = absVal.doubleValue();
            azRejectVal = tmpVal;

            // With no rejects in the interval the percent is 100. For example, 30 accepts and 10
            // rejects give 75. Zero accepts and zero rejects, or any missing reading, give -5.0.
            double authAcceptPercent = -5.0;
            if (authAcceptVal >= 0 && authRejectVal >= 0 && (authAcceptVal + authRejectVal) > 0) {
                authAcceptPercent = authAcceptVal/(authAcceptVal + authRejectVal);
                authAcceptPercent = authAcceptPercent * 100;
            }
            double azAcceptPercent = -5.0;
            if (azAcceptVal >= 0 && azRejectVal >= 0 && (azAcceptVal + azRejectVal) > 0) {
                azAcceptPercent = azAcceptVal/(azAcceptVal + azRejectVal);
                azAcceptPercent = azAcceptPercent * 100;
            }

            ArrayList list = new ArrayList();

            // The connection count is added as read, so an id absent from that walk puts null in
            // the list.
            list.add((Double)htAgentConn.get(id));   
            // The order of these seven values is the order of the measures reported for each name.
            list.add(new Double(authAcceptVal));   
            list.add(new Double(authRejectVal));   
            list.add(new Double(authAcceptPercent));   
            list.add(new Double(azAcceptVal));   
            list.add(new Double(azRejectVal));   
            list.add(new Double(azAcceptPercent));   

            // The agent name, not the id, labels the measure row.
            super.addNewMeasure(name, list);
        }

        // Only the per-run tables are reset. The baselines, the id map and idNames carry over to
        // the next call.
        emptyAll();
    }
}
