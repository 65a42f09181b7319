import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Base of the DB2 tests that read the performance file of a DB2 instance. EgPerfMonitor, run on
 * the DB2 host as "EgPerfMonitor <port> <instance>", writes the measures of the instance and of
 * its databases as a properties file db2<port>.dat in the agent's config directory, holding the
 * lock file db2<port>.loc while it writes. The tests take the port (the fourth argument) as the
 * key of that file: getLatestMeasures reads it again whenever it changed, into the tables below,
 * which all the tests of the port share.
 */
public class EgDb2Test extends EgTest {
	/**
	 * Port to the Properties read last from the port's performance file.
	 */
	public static Hashtable perfdataHash = new Hashtable();
	/**
	 * Port to the modification time (Long, msecs) of the performance file read last.
	 */
	public static Hashtable lastModifiedTimeHash = new Hashtable();
	/**
	 * Port to the time (Long, msecs) the performance file was checked last.
	 */
	public static Hashtable timeSinceLastReadHash = new Hashtable();

	/**
	 * Takes the port (the key of the instance's performance file) from "-port".
	 */
	public EgDb2Test(String[] args) {
		super(args);
		// The loop stops one short of the end so that args[i + 1] always exists. A trailing
		// "-port" with no value leaves portNo unchanged.
		for (int i = 0; args != null && i < args.length - 1; i++) {
			if (args[i].equalsIgnoreCase("-port"))
				portNo = args[i + 1];
		}
	}

	/**
	 * Reads the performance file of the port when it is newer than the one read last and no
	 * writer holds its lock. The file is local to the agent, which runs on the DB2 host, so the
	 * host only names the target in the error message.
	 */
	public static synchronized void getLatestMeasures(String host, String port) {
		String dir = EgConfigInfo.egAgentConfigDir;
		File dataFile = new File(dir + "db2" + port + ".dat");
		File lockFile = new File(dir + "db2" + port + ".loc");
		// This is recorded even when the file is missing or locked, so it marks the last check,
		// not the last read.
		timeSinceLastReadHash.put(port, new Long(System.currentTimeMillis()));
		// While the lock file exists the writer may be partway through the file. The measures read
		// before are kept, and the next call tries again.
		if (!dataFile.exists() || lockFile.exists())
			return;
		long modTime = dataFile.lastModified();
		Long lastModTime = (Long) lastModifiedTimeHash.get(port);
		// The file is unchanged and its measures are already held, so there is nothing new to
		// read.
		if (lastModTime != null && lastModTime.longValue() == modTime && perfdataHash.get(port) != null)
			return;
		Properties props = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(dataFile);
			props.load(in);
			perfdataHash.put(port, props);
			// The time is stored only after a full load. A failed read leaves the old measures and
			// time in place, and the file is read again on the next call.
			lastModifiedTimeHash.put(port, new Long(modTime));
		} catch (Exception e) {
			System.err.println("EgDb2Test: cannot read " + dataFile + " for " + host + ":" + port + ": " + e);
		} finally {
			if (in != null)
				try { in.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Drops the result set of a descriptor that is gone (a database no longer in the file).
	 */
	public void invalidateIndex(String index) {
		String validIndex = getValidIndex(index);
		results.remove(validIndex);
		indexMap.remove(validIndex);
	}

	/**
	 * Sleeps for the whole period, even when interrupted.
	 */
	public void suspendForPeriod(long period) {
		long end = System.currentTimeMillis() + period;
		while (period > 0) {
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {}
			// After an interruption it sleeps only for what is left. For example, if it is
			// interrupted 2000 msecs into a 5000 msec period, it sleeps 3000 more.
			period = end - System.currentTimeMillis();
		}
	}
}
