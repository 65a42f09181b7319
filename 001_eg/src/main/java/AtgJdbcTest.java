/*
 * Reports, for each JDBC connection pool found by SNMP walks, the share of the pool's maximum
 * connections in use and the number of idle connections as a percentage of used ones. Pool names,
 * their row indexes and maximum connections are rediscovered only every sixth call of executeTest,
 * while idle and used counts are walked on every call. getOrder lines each walk's rows up with the
 * discovered index list, so position i in every list is the same pool. Each walk overwrites the
 * inherited lhs and rhs, so each getter copies its rows before the next walk runs. A value of -1
 * marks a measure that could not be computed.
 */
import java.util.ArrayList;

public class AtgJdbcTest extends EgSnmpTest {

    private static String poolNamesOid = ".1.3.6.1.4.1.2725.1.5.1.1.2";
    private static String maxConnsOid = ".1.3.6.1.4.1.2725.1.5.1.1.4";
    private static String idleConnsOid = ".1.3.6.1.4.1.2725.1.5.1.1.8";
    private static String usedConnsOid = ".1.3.6.1.4.1.2725.1.5.1.1.9";
    private static int pctConnUsedIndex = 0;
    private static int pctIdleConnIndex = 1;


    /* Private Fields */
    private String poolName = null;
    private double pctConnUsed = 0;
    private double pctIdleConn = 0;
    ArrayList poolNames = new ArrayList();
    ArrayList indexes = new ArrayList();
    ArrayList maxConns = new ArrayList();
    ArrayList freeConns = new ArrayList();
    ArrayList usedConns = new ArrayList();
    int maxRediscPeriod = 6; /*      every 6 iterations */
    int currDiscCount = 0; /*      intitialized to 0 */


    public AtgJdbcTest(String[] args) {
        super(args);
        this.numOutputFields = 2;
    }

    public static void main(String args[]) {
        AtgJdbcTest test = new AtgJdbcTest(args);
        test.executeTest();
    }

    public boolean executeTest() {

        initTest();
        String dataStr = siteName + siteAndInfoSeparator + infoFieldSeparator;
        // With maxRediscPeriod 6, currDiscCount goes 0, 1, ... 5 and wraps to 0, so discovery runs
        // on calls 1, 7, 13 and so on; the calls in between reuse poolNames, indexes and maxConns.
        if (currDiscCount == 0) {
            /*  collect all the jdbc connection pool names.
             *  clear the maxConns array which has info from the earlier walk
             */
            getPoolNames();
            // If the walk returns no rows, getPoolNames keeps the earlier lists, so this check
            // fails only while no pool has ever been found.
            if (poolNames != null && poolNames.size() != 0) {
            } else {
                /* collection not done,update the datastructures with no-op values */
                updateAllResultSets();
                return false;
            }
            maxConns = new ArrayList();
            /* collect the max number of connections */
            getMaxConns();
        }
        currDiscCount++;
        if (currDiscCount == maxRediscPeriod)
            currDiscCount = 0;
        /*  collect the idle connections */
        getIdleConns();
        /*  collect the used connections */
        getUsedConns();
        /*  process the values collected above, for each pool. */
        for (int index = 0; index < poolNames.size(); index++) {
            String key = dataStr + (String) poolNames.get(index);
            String maxConnStr = (String) maxConns.get(index);
            String freeConnStr = (String) freeConns.get(index);
            String usedConnStr = (String) usedConns.get(index);

            int maxConnsInt = 0;
            int idleConnsInt = 0;
            int usedConnsInt = 0;

            if (maxConnStr != null)
                maxConnsInt = Integer.parseInt(maxConnStr);
            else
                maxConnsInt = -1;
            if (freeConnStr != null)
                idleConnsInt = Integer.parseInt(freeConnStr);
            else
                idleConnsInt = -1;
            if (usedConnStr != null)
                usedConnsInt = Integer.parseInt(usedConnStr);
            else
                usedConnsInt = -1;
            // For example, 20 used of 50 max gives 40.0; a missing or zero maximum gives -1.
            if ((maxConnsInt > 0) && (usedConnsInt >= 0))
                pctConnUsed = usedConnsInt * 100.0 / maxConnsInt;
            else
                pctConnUsed = -1;
            // Idle is measured against used, not against max: 5 idle with 20 used gives 25.0.
            if ((usedConnsInt > 0) && (idleConnsInt >= 0))
                pctIdleConn = idleConnsInt * 100.0 / usedConnsInt;
            else
                pctIdleConn = -1;
            addValueToResultSet(key, pctConnUsedIndex, pctConnUsed) ;
            addValueToResultSet(key, pctIdleConnIndex, pctIdleConn) ;
        }
        freeConns = null;
        usedConns = null;
        updateAllResultSets();
        return true;
    }

    public void getPoolNames() {
        runSnmpCmdForOid(poolNamesOid);
        if (rhs == null || rhs.length == 0)
            return;

        poolNames = new ArrayList();
        indexes = new ArrayList();
        // lhs and rhs come from the same walk row by row, so poolNames and indexes stay equal in
        // length and in position.
        for (int index = 0; index < rhs.length; index++) {
            poolNames.add((rhs[index]));
            indexes.add(lhs[index]);
        }
    }

    public void getMaxConns() {
        runSnmpCmdForOid(maxConnsOid);
        if (rhs == null || rhs.length == 0)
            currDiscCount = -1; /* counter becomes 0 after this run, so discovery runs again */

        maxConns = new ArrayList();
        String[] tempRhs  =  getOrder(indexes, lhs, rhs);
        for (int i = 0; i < tempRhs.length ;i++)
            maxConns.add(tempRhs[i]);
    }

    /**
     * The result has one slot per known pool index. A pool with no row in the walk, or a row
     * whose index is not in indexes, leaves its slot null.
     */
    private String[] getOrder(ArrayList indexes, String[] lhs, String[] rhs)
    {
        String[] returnValues = new String[indexes.size()];
        if (lhs == null || rhs == null)
            return returnValues;
        for (int i = 0; i< lhs.length ; i++)
        {
            // indexOf compares with equals, so a row lands in a slot only when its index string is
            // identical to the one recorded at discovery.
            int theIndex = indexes.indexOf(lhs[i]);
            if ( theIndex != -1)
                returnValues[theIndex] = rhs[i];
        }
        return returnValues;
    }


    public void getIdleConns() {
        runSnmpCmdForOid(idleConnsOid);
        freeConns = new ArrayList();
        String[] tempRhs  =  getOrder(indexes, lhs, rhs);
        for (int i = 0; i < tempRhs.length ;i++)
            freeConns.add(tempRhs[i]);
    }

    public void getUsedConns() {
        runSnmpCmdForOid(usedConnsOid);

        usedConns = new ArrayList();
        String[] tempRhs  =  getOrder(indexes, lhs, rhs);
        for (int i = 0; i < tempRhs.length ;i++)
            usedConns.add(tempRhs[i]);
    }
}
