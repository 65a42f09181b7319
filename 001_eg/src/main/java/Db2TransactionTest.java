/*
 * Turns cumulative DB2 commit and rollback counters from a per-port performance property set into
 * three rates per database: commits, rollbacks and transactions. executeTest waits for the port's
 * last-modified time to pass the time it last read. For each numbered database it compares five
 * counters with the values stored at the previous read and divides the deltas by the elapsed time
 * recorded for the port. The three values go to a result set keyed by site, instance and database
 * name, and databases missing from a read are invalidated and removed. The main method runs ten
 * reads ten seconds apart.
 */
import java.util.ArrayList;
import java.util.Properties;

public class Db2TransactionTest extends EgDb2Test {
    private long lastPropReadTime = 0;
    /**
     * Database names from earlier reads. Index i here matches index i in the five counter lists
     * below and in the per-call tracker, so all of them are added to and removed from together.
     */
    private ArrayList databases = new ArrayList();
    private ArrayList arrCommStmt = new ArrayList();
    private ArrayList arrIntComm = new ArrayList();
    private ArrayList arrIntRoll = new ArrayList();
    private ArrayList arrRollSql = new ArrayList();
    private ArrayList arrIntDeadlockRoll = new ArrayList();

    /**
     * Column positions of the three values in each result set; they fit within the numOutputFields
     * of 3 set by the constructor.
     */
    private int commStmtRateIndex = 0;
    private int rollbackRateIndex = 1;
    private int xRateIndex = 2;

    private String instanceName = null;
    private String index = null;

    private double prevCommStmt = 0;
    private double prevIntComm = 0;
    private double prevIntRoll = 0;
    private double prevIntDeadlockRoll = 0;
    private double prevCommSql = 0;
    private double prevRollSql = 0;

    // Test driver
    // /////////////////////////////////////////////////////////////////

    public static void main(String args[]) {
        System.out.println("Starting test ........");
        Db2TransactionTest t = new Db2TransactionTest(args);
        for (int i = 0; i < 10; i++) {
            t.executeTest();
            try {
                Thread.sleep(10000);
            } catch (Exception e) {
            }
        }
    }

    // ///////////////////////////////////////////////////////////

    public Db2TransactionTest(String args[]) {
        // call the superclass
        super(args);

        numOutputFields = 3; // commit rate, rollback rate, transaction rate
    }

    public boolean executeTest() {
        ArrayList dbsTracker = new ArrayList();
        for (int i = 0; i < databases.size(); i++)
            dbsTracker.add(new Boolean(false)); // false until the database is found in this read
        initTest();

        double commStmtRate = -1, rollbackRate = -1, xRate = -1;
        double commitStmts = 0, internalCommits = 0;
        double rollbackStmts = 0, internalRollbacks = 0, internalDeadlockRollbacks = 0;
        String cpuTimeStr = "";
        Properties dtlPerfData = new Properties();
        // The local timeSinceLastTest, taken from the port's read-time table, is the divisor for
        // all three rates.
        long lastModifiedTime = 0, timeSinceLastTest = 0;

        if (lastModifiedTimeHash.get(portNo) != null) {
            lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();
        }
        if (timeSinceLastReadHash.get(portNo) != null) {
            timeSinceLastTest = ((Long) timeSinceLastReadHash.get(portNo)).longValue();
        }

        // Polls up to five times. A stored read time newer than the data returns with nothing new,
        // an older one breaks out to process, and an equal one waits one second and polls again.
        // After five equal polls the check below returns.
        for (int iReadPerfAttempt = 0; iReadPerfAttempt < 5; iReadPerfAttempt++) {
            getLatestMeasures(targetHost, portNo);
            if (lastModifiedTimeHash.get(portNo) != null) {
                lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();
            }
            if (lastPropReadTime > lastModifiedTime) { // no new data
                updateAllResultSets();
                return true;
            } else if (lastPropReadTime < lastModifiedTime) { // new data
                break;
            } else { // last read at same time as last lastModified
                suspendForPeriod(1000L);
            }
        }

        if (lastPropReadTime == lastModifiedTime) { // still no new data
            updateAllResultSets();
            return true;
        }

        // Storing the modification time here makes later calls treat this data as already read.
        lastPropReadTime = lastModifiedTime;

        index = siteName + siteAndInfoSeparator + infoFieldSeparator;

        String key = "";
        double prevDtCpuTime = 0;

        if (perfdataHash != null) {
            dtlPerfData = (Properties) perfdataHash.get(portNo);
        }

        // A missing property set or one with 15 or fewer entries is not processed and still counts
        // as success.
        if (dtlPerfData == null || dtlPerfData.size() <= 15) {
            updateAllResultSets();
            return true;
        }

        // Without numdb the call fails; a non-numeric value throws from this parse, which no catch
        // covers.
        String strDbCount = dtlPerfData.getProperty("numdb");
        if (strDbCount == null || strDbCount.equals(""))
            return false;
        int dbCount = Integer.parseInt(strDbCount);

        instanceName = dtlPerfData.getProperty("instanceName");
        if (instanceName == null || instanceName.equals(""))
            instanceName = "NULL";

        // Databases come from keys 0dbName, 1dbName and so on. A blank name or any missing counter
        // skips the database and leaves its tracker flag false, so a known database with missing
        // counters is removed at the end.
        for (int k = 0; k < dbCount; k++) {
            try {
                String dbName = dtlPerfData.getProperty(k + "dbName");
                if (dbName == null || dbName.equals(""))
                    continue;
                key = index + instanceName + ":" + dbName;
                String commStmtStr = dtlPerfData.getProperty(dbName + "Commitstatementsattempted");
                if (commStmtStr == null || commStmtStr.equals(""))
                    continue;
                commitStmts = Double.parseDouble(commStmtStr);
                String strIntComm = dtlPerfData.getProperty(dbName + "Internalcommits");
                if (strIntComm == null || strIntComm.equals(""))
                    continue;
                internalCommits = Double.parseDouble(strIntComm);
                String strRollStmt = dtlPerfData.getProperty(dbName + "Rollbackstatementsattempted");
                if (strRollStmt == null || strRollStmt.equals(""))
                    continue;
                rollbackStmts = Double.parseDouble(strRollStmt);
                String strIntRoll = dtlPerfData.getProperty(dbName + "Internalrollbacks");
                if (strIntRoll == null || strIntRoll.equals(""))
                    continue;
                internalRollbacks = Double.parseDouble(strIntRoll);
                String strIntDLRoll = dtlPerfData.getProperty(dbName + "Internalrollbacksduetodeadlock");
                if (strIntDLRoll == null || strIntDLRoll.equals(""))
                    continue;
                internalDeadlockRollbacks = Double.parseDouble(strIntDLRoll);
                int index = -1;

                // A new database stores its five counters as the baseline and reports -1 for all
                // three rates, since a rate needs two readings.
                if ((index = databases.indexOf(dbName)) == -1) { // first pass//new db
                    databases.add(dbName);
                    dbsTracker.add(new Boolean(true));
                    arrCommStmt.add(new Double(commitStmts));
                    arrIntComm.add(new Double(internalCommits));
                    arrRollSql.add(new Double(rollbackStmts));
                    arrIntRoll.add(new Double(internalRollbacks));
                    arrIntDeadlockRoll.add(new Double(internalDeadlockRollbacks));
                    addValueToResultSet(key, commStmtRateIndex, -1);
                    addValueToResultSet(key, rollbackRateIndex, -1);
                    addValueToResultSet(key, xRateIndex, -1);
                    continue;
                }
                dbsTracker.set(index, new Boolean(true));
                // A negative timeSinceLastTest field replaces the baseline with this reading and
                // reports -1 rather than a delta.
                if (this.timeSinceLastTest < 0)
                // last reading either missed or the first time
                {
                    arrCommStmt.set(index, new Double(commitStmts));
                    arrIntComm.set(index, new Double(internalCommits));
                    arrRollSql.set(index, new Double(rollbackStmts));
                    arrIntRoll.set(index, new Double(internalRollbacks));
                    arrIntDeadlockRoll.set(index, new Double(internalDeadlockRollbacks));
                    addValueToResultSet(key, commStmtRateIndex, -1);
                    addValueToResultSet(key, rollbackRateIndex, -1);
                    addValueToResultSet(key, xRateIndex, -1);
                    continue;
                }
                prevCommStmt = ((Double) arrCommStmt.get(index)).doubleValue();
                prevIntComm = ((Double) arrIntComm.get(index)).doubleValue();
                prevRollSql = ((Double) arrRollSql.get(index)).doubleValue();
                prevIntRoll = ((Double) arrIntRoll.get(index)).doubleValue();
                prevIntDeadlockRoll = ((Double) arrIntDeadlockRoll.get(index)).doubleValue();
                // Example with 60 elapsed. Commits attempted going from 500 to 560 plus internal
                // commits going from 10 to 14 give 64 / 60 ≈ 1.07. Rollbacks attempted going from
                // 20 to 23, with internal rollbacks unchanged and deadlock rollbacks going from 1
                // to 2, give 4 / 60 ≈ 0.067. The transaction rate counts only attempted commits
                // and rollbacks: 63 / 60 = 1.05. A non-positive elapsed time or a negative result
                // gives -1.
                commStmtRate = ((timeSinceLastTest > 0))?(commitStmts - prevCommStmt + (internalCommits - prevIntComm)) / timeSinceLastTest : -1;
                commStmtRate = (commStmtRate < 0) ? -1 : commStmtRate;
                rollbackRate = ((timeSinceLastTest > 0))?(rollbackStmts - prevRollSql + (internalRollbacks - prevIntRoll) + (internalDeadlockRollbacks - prevIntDeadlockRoll))
                        / timeSinceLastTest : -1;
                rollbackRate = (rollbackRate < 0) ? -1 : rollbackRate;
                xRate = ((timeSinceLastTest > 0)) ? (commitStmts - prevCommStmt + (rollbackStmts - prevRollSql)) / timeSinceLastTest : -1;
                xRate = (xRate < 0) ? -1 : xRate;
                addValueToResultSet(key, commStmtRateIndex, commStmtRate);
                addValueToResultSet(key, rollbackRateIndex, rollbackRate);
                addValueToResultSet(key, xRateIndex, xRate);
                arrCommStmt.set(index, new Double(commitStmts));
                arrIntComm.set(index, new Double(internalCommits));
                arrRollSql.set(index, new Double(rollbackStmts));
                arrIntRoll.set(index, new Double(internalRollbacks));
                arrIntDeadlockRoll.set(index, new Double(internalDeadlockRollbacks));
            } catch (Exception e) {
                System.out.println(e);
                errorMsg = new String("Performance output file corrupted");
                addValueToResultSet(key, commStmtRateIndex, -1);
                addValueToResultSet(key, rollbackRateIndex, -1);
                addValueToResultSet(key, xRateIndex, -1);
                updateAllResultSets();
                return false;
            }
        }
        updateAllResultSets();
        // Removes each database still flagged false from every parallel list and invalidates its
        // key, stepping i back so the entry shifted into position i is checked too.
        for (int i = 0; i < dbsTracker.size(); i++) {
            boolean found = ((Boolean) dbsTracker.get(i)).booleanValue(); // false marks a database no longer present
            if (!found) {
                String databaseName = (String) databases.get(i);
                invalidateIndex(index + instanceName + ":" + databaseName);
                databases.remove(i);
                dbsTracker.remove(i);
                arrCommStmt.remove(i);
                arrIntComm.remove(i);
                arrRollSql.remove(i);
                arrIntRoll.remove(i);
                arrIntDeadlockRoll.remove(i);
                i--;
            }
        }
        return true;
    }
}
