/*
 * Turns cumulative DB2 sort counters from a per-port performance property set into two values per
 * database: average sort time and sort overflow ratio between successive reads. executeTest waits
 * for the port's last-modified time to pass the time it last read. It then walks the numbered
 * databases and compares each reading with the counters stored at the previous read. Those stored
 * counters are held in lists kept parallel to the databases list. Databases that stop appearing
 * are invalidated and dropped. The main method runs ten reads ten seconds apart.
 */
import java.util.ArrayList;
import java.util.Properties;

public class Db2SortTest extends EgDb2Test {
    private long lastPropReadTime = 0;
    /**
     * Database names from earlier reads. Position i here matches position i in the three counter
     * lists below and in the per-call tracker, so all of them are added to and removed from
     * together.
     */
    private ArrayList databases = new ArrayList();
    private ArrayList arrTotalSortTime = new ArrayList();
    private ArrayList arrTotalSorts = new ArrayList();
    private ArrayList arrSortOverflow = new ArrayList();
    private int avgSortTimeIndex = 0;
    private int pctSortOverflowIndex = 1;
    private String instanceName = null;
    private String index = null;

    private double prevTotalSortTime = 0;
    private double prevTotalSorts = 0;
    private double prevSortOverflows = 0;

// Test driver
// /////////////////////////////////////////////////////////////////

    public static void main(String args[]) {
        System.out.println("Starting test ........");
        Db2SortTest t = new Db2SortTest(args);
        for (int i = 0; i < 10; i++) {
            t.executeTest();
            try {
                Thread.sleep(10000);
            } catch (Exception e) {
            }
        }
    }
/////////////////////////////////////////////////////////////

    public Db2SortTest(String args[]) {
// call the superclass
        super(args);

        numOutputFields = 2; // avg sort time, % sort overflows
    }

    public boolean executeTest() {
        // Holds one flag per already known database, each starting false. A flag turns true when
        // that database shows up in this read, and entries still false at the end mark databases
        // to drop.
        ArrayList dbsTracker = new ArrayList();
        for (int i = 0; i < databases.size(); i++)
            dbsTracker.add(new Boolean(false));
        initTest();

        double avgSortTime = -1, pctSortOverflow = -1;
        double totalSortTime = 0, totalSorts = 0;
        double sortOverflows = 0;
        String cpuTimeStr = "";
        Properties dtlPerfData = new Properties();
        long lastModifiedTime = 0, timeSinceLastTest = 0;

        if (lastModifiedTimeHash.get(portNo) != null) {
            lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();
        }
        if (timeSinceLastReadHash.get(portNo) != null) {
            ((Long) timeSinceLastReadHash.get(portNo)).longValue();
        }

        // Polls up to five times. A stored read time newer than the data returns with nothing new,
        // an older one breaks out to process, and an equal one waits one second and polls again.
        // After five equal polls the check below returns.
        for (int iReadPerfAttempt = 0; iReadPerfAttempt < 5; iReadPerfAttempt++) {
            if (iReadPerfAttempt == 5)
                return true;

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

        lastPropReadTime = lastModifiedTime;

        // Prefix of every result key; the loop appends instanceName, a colon and the database
        // name, and the removal loop rebuilds the same key to invalidate it.
        index = siteName + siteAndInfoSeparator + infoFieldSeparator;

        String key = "";
        double prevDtCpuTime = 0;

        if (perfdataHash != null) {
            dtlPerfData = (Properties) perfdataHash.get(portNo);
        }

        // A missing property set, or one with 15 or fewer entries, is not processed; the result
        // sets are still refreshed and the call counts as a success.
        if (dtlPerfData == null || dtlPerfData.size() <= 15) {
            updateAllResultSets();
            return true;
        }

        // Without numdb the call fails, and a non-numeric value throws from the parse below, which
        // no catch covers.
        String strDbCount = dtlPerfData.getProperty("numdb");
        if (strDbCount == null || strDbCount.equals(""))
            return false;
        int dbCount = Integer.parseInt(strDbCount);

        instanceName = dtlPerfData.getProperty("instanceName");
        if (instanceName == null || instanceName.equals(""))
            instanceName = "NULL";

        // Databases are read from keys 0dbName, 1dbName and so on. A missing name or any missing
        // counter skips the database and leaves its tracker flag false, so a known database whose
        // counters vanish is removed at the end.
        for (int k = 0; k < dbCount; k++) {
            try {
                String dbName = dtlPerfData.getProperty(k + "dbName");
                if (dbName == null)
                    continue;
                key = index + instanceName + ":" + dbName;
                String sortTimeStr = dtlPerfData.getProperty(dbName + "Totalsorttime(ms)");
                if (sortTimeStr == null || sortTimeStr.equals(""))
                    continue;
                double sortTime = Double.parseDouble(sortTimeStr);
                String sortStr = dtlPerfData.getProperty(dbName + "Totalsorts");
                if (sortStr == null || sortStr.equals(""))
                    continue;
                double sorts = Double.parseDouble(sortStr);
                String overflowStr = dtlPerfData.getProperty(dbName + "Sortoverflows");
                if (overflowStr == null || overflowStr.equals(""))
                    continue;
                double overflows = Double.parseDouble(overflowStr);
                int index = -1;

                // A database not seen before only stores its counters as the baseline and reports
                // -1 for both values, since a delta needs two readings. Its tracker entry is
                // appended at the same position as its name.
                if ((index = databases.indexOf(dbName)) == -1) {
                    databases.add(dbName);
                    dbsTracker.add(new Boolean(true));
                    arrTotalSortTime.add(new Double(sortTime));
                    arrTotalSorts.add(new Double(sorts));
                    arrSortOverflow.add(new Double(overflows));
                    addValueToResultSet(key, avgSortTimeIndex, -1);
                    addValueToResultSet(key, pctSortOverflowIndex, -1);
                    continue;
                }
                dbsTracker.set(index, new Boolean(true));
                if (this.timeSinceLastTest < 0)
                    // last reading either missed or the first time
                {
                    arrTotalSortTime.set(index, new Double(sortTime));
                    arrTotalSorts.set(index, new Double(sorts));
                    arrSortOverflow.set(index, new Double(overflows));
                    addValueToResultSet(key, avgSortTimeIndex, -1);
                    addValueToResultSet(key, pctSortOverflowIndex, -1);
                    continue;
                }
                prevTotalSortTime = ((Double) arrTotalSortTime.get(index)).doubleValue();
                prevTotalSorts = ((Double) arrTotalSorts.get(index)).doubleValue();
                prevSortOverflows = ((Double) arrSortOverflow.get(index)).doubleValue();
                // Worked example: total sort time going from 1000 to 1600 ms while sorts go from
                // 200 to 230 gives 600 / 30 = 20 ms per sort, and overflows going from 10 to 13
                // give 3 / 30 = 0.1. No new sorts reports 0 for both, and a negative result
                // reports -1.
                double incSort = sorts - prevTotalSorts;
                avgSortTime = (incSort != 0)?(sortTime - prevTotalSortTime) / incSort : 0;
                avgSortTime = (avgSortTime < 0) ? -1 : avgSortTime;
                pctSortOverflow = (incSort != 0)?(overflows - prevSortOverflows) / incSort : 0;
                pctSortOverflow = (pctSortOverflow < 0) ? -1 : pctSortOverflow;
                addValueToResultSet(key, avgSortTimeIndex, avgSortTime);
                addValueToResultSet(key, pctSortOverflowIndex, pctSortOverflow);
                arrTotalSortTime.set(index, new Double(sortTime));
                arrTotalSorts.set(index, new Double(sorts));
                arrSortOverflow.set(index, new Double(overflows));
            }
            catch (Exception e) {
                System.out.println(e);
                errorMsg = new String("Performance output file corrupted");
                addValueToResultSet(key, avgSortTimeIndex, -1);
                addValueToResultSet(key, pctSortOverflowIndex, -1);
                updateAllResultSets();
            }
        }
        updateAllResultSets();
        // Removes each database still flagged false from every parallel list and steps i back, so
        // the entry shifted into position i is checked too.
        for (int i = 0; i < dbsTracker.size(); i++) {
            boolean found = ((Boolean) dbsTracker.get(i)).booleanValue();
            String databaseName = (String) databases.get(i);
            if (!found) // invalidate database that is no longer present
            {
                invalidateIndex(index + instanceName + ":" + databaseName);
                databases.remove(i);
                dbsTracker.remove(i);
                arrTotalSortTime.remove(i);
                arrTotalSorts.remove(i);
                arrSortOverflow.remove(i);
                i--;
            }
        }
        return true;
    }
}
