/*
 * Turns DB2 lock counters, read from a per-port performance properties file, into six measures per
 * database. Deadlocks, exclusive lock escalations, lock timeouts and lock escalations are reported
 * as differences since the last run; locks currently held and the percentage of connected
 * applications waiting on locks are reported as they stand. executeTest retries until the file's
 * timestamp moves, then walks each database listed in the file. Previous counters live in lists
 * kept parallel to databases by position. Databases absent from a run are dropped from all of
 * those lists and their result-set index is invalidated.
 */
import java.util.ArrayList;
import java.util.Properties;

public class Db2LockAndDeadlockTest extends EgDb2Test {

	/**
	 * Timestamp of the last file processed, compared with the file's modification time to tell new
	 * data from old.
	 */
	private long lastPropReadTime = 0;

	/**
	 * Database names seen so far; position i here is position i in each arr list below.
	 */
	private ArrayList databases = new ArrayList();

	private ArrayList arrTotalDeadlocks = new ArrayList();

	private ArrayList arrTotalExclusiveLockEscalations = new ArrayList();

	private ArrayList arrLockTimeouts = new ArrayList();

	private ArrayList arrLockEscalations = new ArrayList();
	
	private ArrayList arrAgentInLockWait = new ArrayList();
	private ArrayList arrTotalAppConnected = new ArrayList();

	/**
	 * Output field positions 0 to 5, matching the numOutputFields value of 6 set in the
	 * constructor.
	 */
	private static int totalDeadlocksIndex = 0;

	private static int totalExclusiveLockEscalationsIndex = 1;

	private static int locksHeldIndex = 2;

	private static int lockTimeoutsIndex = 3;

	private static int lockEscalationsIndex = 4;
	
	private static int pctApplicationsInLockWaitIndex = 5;

	private String instanceName;

	private String index;

	private long prevTotalDeadlocks = 0;

	private long prevTotalExclusiveLockEscalations = 0;

	private long prevLockTimeouts = 0;

	private long prevLockEscalations = 0;
	
	private double prevPctApplicationInLockwait = 0;
	
	private long agentInLockWait = 0;
	private long totalAppConnected = 0;

	/** Test Method */
	public static void main(String[] args) {
		System.out.println("Starting test ........");

		Db2LockAndDeadlockTest tester = new Db2LockAndDeadlockTest(args);
		// Runs the test ten times, ten seconds apart, so later runs have earlier counters to
		// subtract from.
		for (int i = 0; i < 10; i++) {
			tester.executeTest();
			try {
				Thread.sleep(10000L);
			} catch (Exception e) {
			}
		}

	}

	public Db2LockAndDeadlockTest(String[] args) {
		super(args);

		numOutputFields = 6;
	}

	/**
	 * Calculates the values corresponding to the result set name of the test
	 * and if successful returns true else false
	 */
	public boolean executeTest() {

		// Initialize ArrayList which serves like a flag array.
		// All index in this array correspond to index in 'database'
		// array list.
		// Change this to true if value for this database is
		// present in performance data file
		ArrayList flag = new ArrayList();
		// Holds one false entry per known database; entries become true as databases are found,
		// and those left false are removed at the end.
		for (int i = 0; i < databases.size(); i++) {
			flag.add(new Boolean(false));
		}

		initTest();

		long tmpValueTotalDeadlocks = 0;
		long tmpValueTotalExclusiveLockEscalations = -1;
		long tmpValueLocksHeld = -1;
		long tmpValueLockTimeouts = -1;
		long tmpValueLockEscalations = -1;
		double tmpValueApplInLockWait = -1;

		String db = "";

		Properties newProp = new Properties();
		long fileTS = 0;
		long timeSinceLastRead = 0;

		if (lastModifiedTimeHash.get(portNo) != null)
			fileTS = ((Long) lastModifiedTimeHash.get(portNo)).longValue();
		if (timeSinceLastReadHash.get(portNo) != null)
			timeSinceLastRead = ((Long) timeSinceLastReadHash.get(portNo))
					.longValue();

		// Makes up to five attempts. A file older than the last read republishes the previous
		// results, a newer one proceeds, and an unchanged one waits a second and retries.
		for (int i = 0; i < 5; i++) {

			getLatestMeasures(targetHost, portNo);
			if (lastModifiedTimeHash.get(portNo) != null)
				fileTS = ((Long) lastModifiedTimeHash.get(portNo)).longValue();

			if (lastPropReadTime > fileTS) {

				updateAllResultSets();
				return true;
			}

			// If the property has been read successfully
			if (lastPropReadTime < fileTS) {
				break;
			}

			suspendForPeriod(1000);
		}

		// No new data could be read after 5 retries
		if (lastPropReadTime == fileTS) {

			// The timestamp never moved, so the previous results are republished and true is
			// returned.
			updateAllResultSets();
			return true;
		}
		// The timestamp is recorded before parsing, so this file is not processed again on the
		// next call even if parsing fails below.
		lastPropReadTime = fileTS;

		// Result-set key prefix; each database key appends instanceName:dbName.
		index = this.siteName + this.siteAndInfoSeparator + infoFieldSeparator;
		String ind = "";

		// Get the corresponding performance data from the targetHash
		if (perfdataHash != null)
			newProp = (Properties) perfdataHash.get(portNo);

		// A file with 15 or fewer entries counts as having no data. Results are republished and,
		// since no flag is set, every known database is removed below.
		if (newProp != null && newProp.size() > 15) {
			String temp = newProp.getProperty("numdb");
			// means unable to read or an error file
			if (temp == null || temp.equals(""))
				return false;

			// numdb gives how many numbered dbName keys to read, counting from 0. A non-numeric
			// value throws here, outside the per-database try, and propagates out of executeTest.
			int numDBs = Integer.parseInt(temp);

			this.instanceName = newProp.getProperty("instanceName");
			if (instanceName == null || instanceName.equals("")) {

				this.instanceName = "NULL";
			}
			int pos = -1;
			for (int i = 0; i < numDBs; i++) {
				try {
					db = newProp.getProperty(i + "dbName");
					// Any missing name or counter skips the database without setting its flag, so
					// a known database with incomplete data is removed at the end of this call.
					if (db == null || db.equals(""))
						continue;
					ind = this.index + this.instanceName + ":" + db;
					String str1 = newProp.getProperty(db
							+ "Deadlocksdetected");
					if (str1 == null || str1.equals(""))
						continue;
					long totalDeadlocks = Long.parseLong(str1);
					str1 = newProp.getProperty(db
							+ "Exclusivelockescalations");
					if (str1 == null || str1.equals(""))
						continue;
					long totalExclusiveLockEscalations = Long
							.parseLong(str1);
					str1 = newProp.getProperty(db
							+ "Locksheldcurrently");
					if (str1 == null || str1.equals(""))
						continue;
					long locksHeld = Long.parseLong(str1);
					str1 = newProp
							.getProperty(db + "LockTimeouts");
					if (str1 == null || str1.equals(""))
						continue;
					long lockTimeouts = Long.parseLong(str1);
					str1 = newProp
							.getProperty(db + "Lockescalations");
					if (str1 == null || str1.equals(""))
						continue;
					long lockEscalations = Long.parseLong(str1);
					
					str1 = newProp.getProperty(db + "Agentscurrentlywaitingonlocks");
					if (str1==null || str1.equals("")) continue;
					this.agentInLockWait = Long.parseLong(str1);

					str1 = newProp.getProperty(db + "Applicationsconnectedcurrently");
					if (str1==null || str1.equals("")) continue;
					this.totalAppConnected = Long.parseLong(str1);
					
					// searching db in list

					if ((pos = this.databases.indexOf(db)) != -1) {
						flag.set(pos, new Boolean(true));
						// When timeSinceLastTest is negative, no difference is computed; the
						// baseline is stored at this database's position and -1 is reported.
						if (this.timeSinceLastTest < 0) {
							arrTotalDeadlocks.set(pos, new Long(totalDeadlocks));
							arrTotalExclusiveLockEscalations.set(pos, new Long(
									totalExclusiveLockEscalations));
							arrLockTimeouts.set(pos, new Long(lockTimeouts));
							arrLockEscalations.set(pos, new Long(lockEscalations));

							this.addValueToResultSet(ind,
									totalDeadlocksIndex, -1.0);
							this.addValueToResultSet(ind,
									totalExclusiveLockEscalationsIndex, -1.0);
							this.addValueToResultSet(ind,
									lockTimeoutsIndex, -1.0);
							this.addValueToResultSet(ind,
									lockEscalationsIndex, -1.0);
							this.addValueToResultSet(ind, locksHeldIndex,
									-1.0);
							
							this.addValueToResultSet(ind, pctApplicationsInLockWaitIndex, -1.0);
						} else {
							// Previous counters are read back from this database's position.
							this.prevTotalDeadlocks = ((Long) this.arrTotalDeadlocks
									.get(pos)).intValue();
							this.prevTotalExclusiveLockEscalations = ((Long) this.arrTotalExclusiveLockEscalations
									.get(pos)).intValue();
							this.prevLockTimeouts = ((Long) this.arrLockTimeouts
									.get(pos)).intValue();
							this.prevLockEscalations = ((Long) this.arrLockEscalations
									.get(pos)).intValue();
							double tmpPctInLockWait = 100 *((double)this.agentInLockWait/this.totalAppConnected);

							// Each counter is reported as its change since the previous run; for
							// example, 12 deadlocks now and 9 stored gives 3.
							tmpValueTotalDeadlocks = totalDeadlocks
									- this.prevTotalDeadlocks;
							tmpValueTotalExclusiveLockEscalations = totalExclusiveLockEscalations
									- this.prevTotalExclusiveLockEscalations;
							tmpValueLockTimeouts = lockTimeouts
									- this.prevLockTimeouts;
							tmpValueLockEscalations = lockEscalations
									- this.prevLockEscalations;
							// Locks held is a current count and is reported unchanged.
							tmpValueLocksHeld = locksHeld;
							
							// 3 applications waiting out of 12 connected gives 25.0. A zero in
							// either count reports 0, which also avoids dividing by zero.
							if(this.agentInLockWait!=0 && this.totalAppConnected!=0)
								tmpValueApplInLockWait = 100 * (((double)this.agentInLockWait)/this.totalAppConnected);
							else
								tmpValueApplInLockWait = 0;

							this.addValueToResultSet(ind,
									totalDeadlocksIndex,
									tmpValueTotalDeadlocks);
							this.addValueToResultSet(ind,
									totalExclusiveLockEscalationsIndex,
									tmpValueTotalExclusiveLockEscalations);
							this.addValueToResultSet(ind,
									lockTimeoutsIndex, tmpValueLockTimeouts);
							this.addValueToResultSet(ind,
									lockEscalationsIndex,
									tmpValueLockEscalations);
							this.addValueToResultSet(ind, locksHeldIndex,
									tmpValueLocksHeld);
							this.addValueToResultSet(ind, pctApplicationsInLockWaitIndex,
									tmpValueApplInLockWait);

							// The current counters become the baseline for the next run.
							this.arrTotalDeadlocks.set(pos, new Long(
									totalDeadlocks));
							this.arrTotalExclusiveLockEscalations
									.set(pos, new Long(
											totalExclusiveLockEscalations));
							this.arrLockTimeouts
									.set(pos, new Long(lockTimeouts));
							this.arrLockEscalations.set(pos, new Long(
									lockEscalations));
						}
					} else {
						// first time this database is seen: remember its counters
						this.databases.add(db);
						// databases and flag grow together, so the new flag sits at the same
						// position as the new name. It is set to true so the removal loop keeps
						// this database.
						flag.add(new Boolean(true));
						arrTotalDeadlocks.add(new Long(totalDeadlocks));
						arrTotalExclusiveLockEscalations.add(new Long(
								totalExclusiveLockEscalations));
						arrLockTimeouts.add(new Long(lockTimeouts));
						arrLockEscalations.add(new Long(lockEscalations));

						// A first sighting has no earlier counters, so all six fields report -1.
						this.addValueToResultSet(ind,
								totalDeadlocksIndex, -1.0);
						this.addValueToResultSet(ind,
								totalExclusiveLockEscalationsIndex, -1.0);
						this.addValueToResultSet(ind,
								lockTimeoutsIndex, -1.0);
						this.addValueToResultSet(ind,
								lockEscalationsIndex, -1.0);
						this.addValueToResultSet(ind, locksHeldIndex,
								-1.0);
						this.addValueToResultSet(ind, pctApplicationsInLockWaitIndex, -1.0);
					}

				} catch (Exception e) {
					// A parse failure reports -1 for the current database, publishes the results
					// and returns false before the removal loop, so no database is removed on this
					// call.
					System.out.println(e);
					this.errorMsg = new String("Performance output file corrupted"); 	
					this.addValueToResultSet(ind, totalDeadlocksIndex, -1.0);
					this.addValueToResultSet(ind,
							totalExclusiveLockEscalationsIndex, -1.0);
					this.addValueToResultSet(ind, lockTimeoutsIndex, -1.0);
					this.addValueToResultSet(ind, lockEscalationsIndex, -1.0);
					this.addValueToResultSet(ind, locksHeldIndex, -1.0);
					this.addValueToResultSet(ind, pctApplicationsInLockWaitIndex, -1.0);

					updateAllResultSets();

					return false;
				}
			}
			updateAllResultSets();

		} else {
			updateAllResultSets();
		}

		// removing databases for which no value came up
		// remove from databases and correspondingly from
		// the other arraylists
		for (int i = 0; i < flag.size(); i++) {
			if (((Boolean) flag.get(i)).booleanValue() == false) {
				String dbName = (String) this.databases.get(i);
				// Invalidates the result set under the same key that was built for this database
				// above.
				this.invalidateIndex(this.index + this.instanceName + ":"
						+ dbName);
				this.databases.remove(i);
				flag.remove(i);
				this.arrTotalDeadlocks.remove(i);
				this.arrTotalExclusiveLockEscalations.remove(i);
				this.arrLockTimeouts.remove(i);
				this.arrLockEscalations.remove(i);
				// Steps back after each removal, because remove shifts the later elements down by
				// one.
				i--;
			}
		}
		return true;
	}
}
