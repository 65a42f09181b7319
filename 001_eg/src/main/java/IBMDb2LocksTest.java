/*
 * Reads lock counters for every database row of a DB2 snapshot table function and reports eight
 * values for each database name. Four of them are differences since the last call: deadlocks,
 * X_LOCK_ESCALS, lock escalations and lock timeouts. The others are locks held as read, the
 * percentage of waiting locks to current connections, lock waits per unit of timeSinceLastTest,
 * and average wait time per lock wait. computeMeasures calls getLockStats, which opens a
 * connection on each call, rebuilds activeDatabases and keeps six raw counters for each name in
 * lastValues between calls. The first time a database appears, this only primes lastValues, so
 * every value except locks held stays at -5 until the next call.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class IBMDb2LocksTest extends GenericTest {

    /**
     * Passed to setMeasureCount and used for the length of getNotAvailableMeasures; the
     * per-database list in getLockStats has eight adds that must stay in step with it.
     */
    private static final int MEASURES_COUNT = 8;
    /**
     * Read once in the constructor from the named parameters and passed to every DB2JdbcHelper
     * created in getLockStats.
     */
    public String user, password;
    private String dbName;
    private HashMap lastValues; // Table for storing last counter values per database
    private ArrayList activeDatabases; // List of currently active database.

    public IBMDb2LocksTest(String[] argv) {
        super(argv);
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        dbName = getValueForParam("database");

        // Each value is a six-element list of Double in the order LOCK_ESCALS, X_LOCK_ESCALS,
        // LOCK_TIMEOUTS, LOCK_WAITS, LOCK_WAIT_TIME, DEADLOCKS; entries are never removed.
        lastValues = new HashMap();
    }

    public static void main(String[] argv) {
        IBMDb2LocksTest IBMDb2LocksTest = new IBMDb2LocksTest(argv);
        // Passing null is possible because computeMeasures never reads its argument.
        IBMDb2LocksTest.computeMeasures(null);
    }

    /**
     * Relies on getLockStats having just rebuilt activeDatabases; it prints each name with its
     * list before reporting it, and a null or empty map reports nothing.
     */
    public void computeMeasures(Hashtable ht) {
        HashMap vect = getLockStats();
        if (vect == null || vect.size() <= 0)
            return;
        Iterator iterator = vect.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            ArrayList list = (ArrayList) vect.get(key);
            System.out.println(key + "=" + list);
            if (activeDatabases.contains(key))
                addNewMeasure(key, list);
            else
                addNewMeasure(key, getNotAvailableMeasures());
        }
    }

    /**
     * Method for calculating all the Lock details
     */
    public HashMap getLockStats() {
        // Returns null only when no connection is made; an exception while reading rows is printed
        // and swallowed, and the map built so far is returned.
        String snapshotTable = null, dbname = null;
        Connection con = null;
        ResultSet result = null;
        String query = null;
        Statement stmt = null;
        HashMap databases = new HashMap();
        ArrayList prev = null; // Array to store the old values of Lock related
                               // stuff
        double currentLockHeld = 0, currentLockEscalation = 0, currentXLockEscalation = 0,
                currentLockTimeouts = 0, currentLockWaits = 0,
                currentLockWaitTime = 0, currentLocksWaiting = 0,
                currentUserConnections = 0, currentDeadlocks = 0;

        double lockEscalation = -5, XLockEscalation = -5, lockTimeouts = -5,
                lockWaitTime = -5, waitingPercent = -5, lockWaitRate = -5,
                deadlocks = -5;

        DB2JdbcHelper helper = new DB2JdbcHelper(targetHost, portNo, user,
                password, dbName);
        con = helper.getConnection();

        if (con == null) {
            System.out.println("Error in getting database connection");
            return null;
        }
        // The returned function text is spliced directly into the FROM clause of the query below.
        snapshotTable = helper.getDbSnapshotFunction(con);
        System.out.println("snapshotTable for " + entity + " = " + snapshotTable);
        query = "SELECT DB_NAME," +
                "LOCKS_HELD," +
                "LOCK_ESCALS," +
                "X_LOCK_ESCALS," +
                "LOCK_TIMEOUTS," +
                "LOCK_WAITS," +
                "LOCK_WAIT_TIME," +
                "LOCKS_WAITING," +
                "APPLS_CUR_CONS," +
                "DEADLOCKS FROM table(" + snapshotTable + ") DB";
                try {
                    stmt = con.createStatement();
                    result = stmt.executeQuery(query);
                    activeDatabases = new ArrayList();
                    while (result.next()) {
                        // Reset on every row so that a database with no stored counters never
                        // reports the results of the row before it.
                        lockEscalation = -5;
                        XLockEscalation = -5;
                        lockTimeouts = -5;
                        lockWaitTime = -5;
                        waitingPercent = -5;
                        lockWaitRate = -5;
                        deadlocks = -5;

                        dbname = result.getString("DB_NAME");
                        currentLockHeld = result.getDouble("LOCKS_HELD");
                        currentLockEscalation = result.getDouble("LOCK_ESCALS");
                        currentXLockEscalation = result.getDouble("X_LOCK_ESCALS");
                        currentLockTimeouts = result.getDouble("LOCK_TIMEOUTS");
                        currentLockWaits = result.getDouble("LOCK_WAITS");
                        currentLockWaitTime = result.getDouble("LOCK_WAIT_TIME");
                        currentLocksWaiting = result.getDouble("LOCKS_WAITING");
                        currentUserConnections = result.getDouble("APPLS_CUR_CONS");
                        currentDeadlocks = result.getDouble("DEADLOCKS");

                        // Added before any math, so every name put into databases is also in
                        // activeDatabases.
                        activeDatabases.add(dbname);
                        prev = (ArrayList) lastValues.get(dbname);
                        ArrayList cur;
                        // First sighting: the counters are stored in the order read back by index
                        // below, and LOCKS_HELD and LOCKS_WAITING are not stored because they are
                        // used as read, not as differences.
                        if (prev == null) {
                            cur = new ArrayList(6);
                            cur.add(new Double(currentLockEscalation));
                            cur.add(new Double(currentXLockEscalation));
                            cur.add(new Double(currentLockTimeouts));
                            cur.add(new Double(currentLockWaits));
                            cur.add(new Double(currentLockWaitTime));
                            cur.add(new Double(currentDeadlocks));

                        } else {
                            double prevLockEscalation = ( (Double) prev.get(0)).doubleValue();
                            double prevXLockEscalation = ( (Double) prev.get(1)).doubleValue();
                            double prevLockTimeouts = ( (Double) prev.get(2)).doubleValue();
                            double prevLockWaits = ( (Double) prev.get(3)).doubleValue();
                            double prevLockWaitTime = ( (Double) prev.get(4)).doubleValue();
                            double prevDeadlocks = ( (Double) prev.get(5)).doubleValue();

                            // Example: 30 more lock waits over a timeSinceLastTest of 60 gives
                            // 0.5; when timeSinceLastTest is not positive, the rate stays -5.
                            if (timeSinceLastTest > 0)
                                lockWaitRate = (currentLockWaits - prevLockWaits) / timeSinceLastTest;

                            // These four are plain differences since the last call and are not
                            // divided by time.
                            deadlocks = currentDeadlocks - prevDeadlocks;
                            XLockEscalation = currentXLockEscalation - prevXLockEscalation;
                            lockTimeouts = currentLockTimeouts - prevLockTimeouts;
                            lockEscalation = currentLockEscalation - prevLockEscalation;

                            // This is the lock wait time per lock wait.
                            // Example: 200 more wait time over 10 more waits gives 20.
                            double lockWaitTimeDiff = currentLockWaitTime - prevLockWaitTime;
                            double lockWaitDiff = currentLockWaits - prevLockWaits;

                            // A zero or negative wait difference gives 0; a positive one paired
                            // with a lower wait time than stored gives a negative average, which
                            // becomes -5 in the list.
                            if (lockWaitDiff > 0)
                                lockWaitTime = lockWaitTimeDiff / lockWaitDiff;
                            else
                                lockWaitTime = 0;

                            // Uses current readings, not differences: 3 locks waiting with 60
                            // current connections gives 5, and zero connections gives 0.
                            if (currentUserConnections > 0)
                                waitingPercent = (currentLocksWaiting * 100) / currentUserConnections;
                            else
                                waitingPercent = 0;

                            // Update the array
                            prev.set(0, new Double(currentLockEscalation));
                            prev.set(1, new Double(currentXLockEscalation));
                            prev.set(2, new Double(currentLockTimeouts));
                            prev.set(3, new Double(currentLockWaits));
                            prev.set(4, new Double(currentLockWaitTime));
                            prev.set(5, new Double(currentDeadlocks));
                            // The stored list was overwritten in place above, so the put below
                            // stores the same object again.
                            cur = prev;
                        }

                        lastValues.put(dbname, cur);
                        // Negative values become -5, except waitingPercent, which is added as
                        // computed; the positions are deadlocks, X_LOCK_ESCALS, locks held,
                        // timeouts, escalations, waiting percent, wait rate, then wait time per
                        // wait.
                        ArrayList list = new ArrayList(8);
                        list.add(new Double(deadlocks < 0 ? -5 : deadlocks));
                        list.add(new Double(XLockEscalation < 0 ? -5
                                : XLockEscalation));
                        list.add(new Double(currentLockHeld < 0 ? -5
                                : currentLockHeld));
                        list.add(new Double(lockTimeouts < 0 ? -5 : lockTimeouts));
                        list.add(new Double(lockEscalation < 0 ? -5 : lockEscalation));
                        list.add(new Double(waitingPercent));
                        list.add(new Double(lockWaitRate < 0 ? -5 : lockWaitRate));
                        list.add(new Double(lockWaitTime < 0 ? -5 : lockWaitTime));
                        // If a name appears in two rows, only the later list is kept here,
                        // although lastValues has been advanced by both rows.
                        databases.put(dbname, list);
                    }
                } catch (Exception e) {
                    // Rows processed before the failure keep their entries in databases and
                    // lastValues, and the connection is still closed below.
                    e.printStackTrace();
                } finally {
                    helper.closeStatement(stmt);
                    helper.closeResultSet(result);
                }
                helper.closeConnection(con);
                return databases;
    }

    /**
     * Builds MEASURES_COUNT entries, each -5, with the same length as a list from getLockStats.
     */
    private ArrayList getNotAvailableMeasures() {
        ArrayList list = new ArrayList(MEASURES_COUNT);
        for (int i = 0; i < MEASURES_COUNT; i++)
            list.add(new Double( -5));
        return list;
    }
}
