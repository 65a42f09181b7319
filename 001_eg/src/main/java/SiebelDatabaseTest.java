/*
 * Tracks SQL activity from the listStatistics table: for each of execute, fetch and parse it keeps
 * the cumulative time and count from the previous poll and reports per-poll average time per
 * operation and per-poll operation counts. Each call connects, fetches, closes, then compares the
 * new cumulative values with the six stored fields and stores the new ones for the next call. The
 * first successful poll only primes the fields.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelDatabaseTest extends SiebelBase {
    	/**
    	 * Cumulative times and counts from the previous poll; -1 means none stored yet, -5 that
    	 * the value was unavailable.
    	 */
    	private double lastSqlExecTime = -1;
    	private double lastSqlFetchTime = -1;
    	private double lastSqlParseTime = -1;

    	private double lastSqlExec = -1;
    	private double lastSqlFetch = -1;
    	private double lastSqlParse = -1;

	public SiebelDatabaseTest(String args[]) {
		super(args);
		setMeasureCount(6);
		isDynamicInfoTest = true;
	}

    	public void computeMeasures(Hashtable h){

		String info = "";
		String sqlexectimeinfo = "";
		String sqlfetchtimeinfo = "";
		String sqlparsetimeinfo = "";

		String sqlexecinfo = "";
		String sqlfetchinfo = "";
		String sqlparseinfo = "";

		double sqlexectime = 0;
		double sqlfetchtime = 0;
		double sqlparsetime = 0;

		double sqlexec = 0;
		double sqlfetch = 0;
		double sqlparse = 0;

        	double lastRunSqlExecTime = -5;
        	double lastRunSqlFetchTime = -5;
        	double lastRunSqlParseTime = -5;

        	double currentSqlExecRate = -5;
        	double currentSqlFetchRate = -5;
        	double currentSqlParseRate = -5;

        	double lastRunSqlExec = -5;
        	double lastRunSqlFetch = -5;
        	double lastRunSqlParse = -5;

        	double currentSqlExecAvg = 0;
        	double currentSqlFetchAvg = 0;
        	double currentSqlParseAvg = 0;

        	double currentSqlExec = 0;
        	double currentSqlFetch = 0;
        	double currentSqlParse = 0;
        	
                if (!connectToJVM()) {
                        closeJVMConn(); 
                        return;
                }

                Hashtable appstatisticshash = getStatistics();
                if (debug) System.out.println("[siebelDatabaseTest]Appstatistics========>" + appstatisticshash);

                // Here the connection is closed before the empty check, so both exits leave it
                // closed.
                closeJVMConn();

                if (appstatisticshash == null || appstatisticshash.size() == 0) {
                        return;
                }

                
		ArrayList measurelist = new ArrayList();
	                
                sqlexectimeinfo = (String)appstatisticshash.get("SQL Execute Time");
                sqlfetchtimeinfo = (String)appstatisticshash.get("SQL Fetch Time");
                sqlparsetimeinfo = (String)appstatisticshash.get("SQL Parse Time");
                sqlexecinfo = (String)appstatisticshash.get("Number of SQL Executes");
                sqlfetchinfo = (String)appstatisticshash.get("Number of SQL Fetches");
                sqlparseinfo = (String)appstatisticshash.get("Number of SQL Parses");

                // Missing or non-numeric statistics become -5.
                sqlexectime = stringtoDouble(sqlexectimeinfo);
                sqlfetchtime = stringtoDouble(sqlfetchtimeinfo);
                sqlparsetime = stringtoDouble(sqlparsetimeinfo);

                sqlexec = stringtoDouble(sqlexecinfo);
                sqlfetch = stringtoDouble(sqlfetchinfo);
                sqlparse = stringtoDouble(sqlparseinfo);

                // Deltas start only after every field has been stored once; each one then also
                // needs both its current and previous value non-negative, else it stays -5.
                if (lastSqlExecTime != -1 && lastSqlFetchTime != -1 && lastSqlParseTime != -1 && lastSqlExec != -1 && lastSqlFetch != -1 && lastSqlParse != -1) {
                        if (sqlexectime >= 0 && lastSqlExecTime >= 0)
                                lastRunSqlExecTime = sqlexectime - lastSqlExecTime;
                        if (sqlfetchtime >= 0 && lastSqlFetchTime >= 0)
                                lastRunSqlFetchTime = sqlfetchtime - lastSqlFetchTime;
                        if (sqlparsetime >= 0 && lastSqlParseTime >= 0)
                                lastRunSqlParseTime = sqlparsetime - lastSqlParseTime;

                        // Count deltas also need a positive timeSinceLastTest; when it is not
                        // positive the count delta stays -5 and the matching average stays 0.
                        if (sqlexec >= 0 && lastSqlExec >= 0 && timeSinceLastTest > 0) {
                                lastRunSqlExec = sqlexec - lastSqlExec;
                                currentSqlExecRate =  lastRunSqlExec / timeSinceLastTest;
                        }
                        if (sqlfetch >= 0 && lastSqlFetch >= 0 && timeSinceLastTest > 0) {
                                lastRunSqlFetch = sqlfetch - lastSqlFetch;
                                currentSqlFetchRate =  lastRunSqlFetch / timeSinceLastTest;
                        }
                        if (sqlparse >= 0 && lastSqlParse >= 0 && timeSinceLastTest > 0) {
                                lastRunSqlParse = sqlparse - lastSqlParse;
                                currentSqlParseRate =  lastRunSqlParse / timeSinceLastTest;
                        }

                        // Average time per operation is the time delta over the count delta; for
                        // example execute time 1500 then 1800 with 200 then 260 executes gives 300
                        // / 60 = 5. With no new operations the average stays 0.
                        if (lastRunSqlExec > 0)
                                currentSqlExecAvg = lastRunSqlExecTime/lastRunSqlExec;
                        if (lastRunSqlFetch > 0)
                                currentSqlFetchAvg = lastRunSqlFetchTime/lastRunSqlFetch;
                        if (lastRunSqlParse > 0)
                                currentSqlParseAvg = lastRunSqlParseTime/lastRunSqlParse;
                }

                // Stored on every poll, even -5, so an unavailable value also removes the next
                // poll's delta for that counter.
                lastSqlExecTime = sqlexectime;
                lastSqlFetchTime = sqlfetchtime;
                lastSqlParseTime = sqlparsetime;

                lastSqlExec = sqlexec;
                lastSqlFetch = sqlfetch;
                lastSqlParse = sqlparse;

                // Six measures in order: average execute, fetch and parse time, then execute,
                // fetch and parse counts for the poll; a first poll reports 0, 0, 0, -5, -5, -5.
                measurelist.add(new Double(currentSqlExecAvg));
                measurelist.add(new Double(currentSqlFetchAvg));
                measurelist.add(new Double(currentSqlParseAvg));
                
                measurelist.add(new Double(lastRunSqlExec));
                measurelist.add(new Double(lastRunSqlFetch));
                measurelist.add(new Double(lastRunSqlParse));

		if (debug) System.out.println("[siebelDatabaseTest]measurelist======>" + measurelist);	
                addNewMeasure(measurelist);
        }	
	
	/**
	 * Runs one poll on a new instance, which only primes the stored values.
	 */
	public static void main(String[] args) {
		Hashtable h = new Hashtable();
        	SiebelDatabaseTest obj = new SiebelDatabaseTest(args);
        	obj.computeMeasures(h);
	}
}
