import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of the testers: a thread, in the agent's thread group, that runs the tests of one test
 * name for all the hosts the manager gave it and hands their results to the upload. A subclass
 * builds its tests in startTester and generateTest and runs them in run(): it calls
 * initializeEgTester() first, then on every pass updateTester(tests), which follows the changes
 * the agent made (arguments, measure period, thresholds, removal of the test) and tells which
 * tests are due, and outputResults(lines, ...), which appends the lines to the test's data file
 * that EgMgrUpload sends to the manager.
 */
public abstract class EgTester extends EgAgentCommon
{
	/**
	 * One lock object (a Vector) per data file name, that is per test name. Testers append and
	 * the uploaders remove lines only while holding it.
	 */
	public static Hashtable dataFileSync = new Hashtable();

	/**
	 * One lock object (a Vector) per threshold file, that is per test name, shared with the
	 * Thresholder that writes those files.
	 */
	public static Hashtable threshFileSync = new Hashtable();

	public EgMainAgent parent = null;

	public EgTest[] tests = null;

	/**
	 * The argument strings the tests were built from; argsStore[i] belongs to tests[i].
	 */
	public String[] argsStore = null;

	/**
	 * Entries of tests from this index on are new and still have to be built by initNewTests.
	 */
	public int newTestIndex = 0;

	/**
	 * Measure period of the tester in msecs.
	 */
	public Integer measurePeriod = new Integer(0);

	public String mgrIp = null;

	public String mgrPortNo = null;

	/**
	 * Name of the test class this tester builds when the subclass does not build its own.
	 */
	public String software = null;

	public EgConfigInfo configInfo = new EgConfigInfo("agent");

	public long startTime = System.currentTimeMillis();

	/**
	 * True while the tester holds the lock of its data file.
	 */
	public boolean inSync = false;

	/**
	 * When set, every test is built again when the agent changes the measure period.
	 */
	public boolean reinitOnMeasurePeriodChange = false;

	/**
	 * The name under which the agent lists this tester in runningThread and deleteThread.
	 */
	private String runningName = null;

	private long lastThresholdCheck = 0;

	private Hashtable sentDisabledInfos = new Hashtable();

	public EgTester(ThreadGroup group, String name, String software, EgMainAgent parent)
	{
		super(group, name);
		this.entity = name;
		this.software = software;
		this.parent = parent;
		if (parent != null)
		{
			this.mgrIp = parent.mgrIp;
			this.mgrPortNo = parent.port;
			// A restarted tester takes the place of the old one in the running list.
			runningName = name + ":" + System.currentTimeMillis();
			// This is locked on the agent, the same lock isRemoved holds while it reads
			// deleteThread.
			synchronized (parent)
			{
				// The list is walked backwards so that a removal does not skip the next entry. The
				// "name:" prefix keeps "foo" from matching "foobar:...".
				for (int i = parent.runningThread.size() - 1; i >= 0; i--)
				{
					if (((String) parent.runningThread.get(i)).startsWith(name + ":"))
						parent.runningThread.remove(i);
				}
				parent.runningThread.add(runningName);
			}
		}
		// Both locks are made up front. getLock also makes them on first use.
		getLock(dataFileSync, name);
		getLock(threshFileSync, name);
	}

	/**
	 * Builds one test per argument string and starts the thread.
	 */
	public void startTester(String[] args, Integer period)
	{
		this.measurePeriod = period;
		this.argsStore = args;
		this.tests = new EgTest[args.length];
		this.newTestIndex = 0;
		initNewTests(this.tests);
		// The thread is started only after the tests are built, so run() sees them.
		start();
	}

	/**
	 * Builds the test class named by software from the space separated argument string.
	 * Returns null when it cannot be built.
	 */
	public EgTest generateTest(String argString)
	{
		StringTokenizer st = new StringTokenizer(argString, " ");
		String[] args = new String[st.countTokens()];
		for (int i = 0; i < args.length; i++)
			args[i] = st.nextToken();
		try
		{
			Class c = Class.forName(software);
			// The test class needs a public constructor taking String[]. Any failure leaves a null
			// entry, and every caller skips null entries.
			return (EgTest) c.getConstructor(new Class[] { String[].class }).newInstance(new Object[] { args });
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR", entity, "Cannot build " + software + ": " + e.toString());
			return null;
		}
	}

	/**
	 * Builds the entries from newTestIndex on from their argument strings, then sets the
	 * thresholds of all the tests.
	 */
	public void initNewTests(EgTest[] tests)
	{
		if (tests == null)
			return;
		// Entries before newTestIndex are kept as they are. argsStore must be at least as long as
		// tests.
		for (int i = newTestIndex; i < tests.length; i++)
			tests[i] = generateTest(argsStore[i]);
		updateThresholds(tests);
	}

	/**
	 * Called once at the start of run().
	 */
	public void initializeEgTester()
	{
		startTime = System.currentTimeMillis();
		// argsStore is taken from the agent when startTester did not set it.
		if (argsStore == null && parent != null)
			argsStore = (String[]) parent.argumentsForTest.get(entity);
		if (tests != null)
			newTestIndex = tests.length;
		File dataDir = new File(configInfo.egAgentDataDir);
		if (!dataDir.exists())
			dataDir.mkdirs();
		updateThresholds(tests);
	}

	/**
	 * Called at the start of every pass. Returns null when the agent no longer runs this test,
	 * and the tester must then end. Otherwise it returns the tests to run: rebuilt where the
	 * agent changed their arguments (or the period, with reinitOnMeasurePeriodChange), with
	 * fresh thresholds when those changed, and with executeNow set on the tests that are due.
	 */
	public EgTest[] updateTester(EgTest[] tests)
	{
		if (parent != null)
		{
			long now = System.currentTimeMillis();
			// tells the agent that this tester is alive
			synchronized (parent.lastUpdateForTest)
			{
				// The time is refreshed only for a test the agent already tracks; the tester never
				// adds itself.
				if (parent.lastUpdateForTest.containsKey(entity))
					parent.lastUpdateForTest.put(entity, new Long(now));
			}
			// This is checked before the arguments, so a removed tester stops its tests and ends
			// without rebuilding them.
			if (isRemoved())
			{
				stopTests(tests);
				return null;
			}
			String[] newArgs = (String[]) parent.argumentsForTest.get(entity);
			Integer newPeriod = (Integer) parent.measurePeriodForTest.get(entity);
			boolean periodChanged = newPeriod != null && !newPeriod.equals(measurePeriod);
			if (periodChanged)
				measurePeriod = newPeriod;
			// A period change alone rebuilds nothing unless reinitOnMeasurePeriodChange is set,
			// though measurePeriod still takes the new value. Null arguments from the agent keep
			// the current tests.
			if (newArgs != null && (periodChanged && reinitOnMeasurePeriodChange || !sameArgs(newArgs, argsStore)))
				tests = rebuildTests(tests, newArgs, periodChanged && reinitOnMeasurePeriodChange);
		}
		if (tests == null)
			return null;
		if (thresholdsChanged())
			updateThresholds(tests);
		sendDisabledInfos(tests);
		for (int i = 0; i < tests.length; i++)
		{
			// Running and invalid tests are not checked for being due.
			if (tests[i] != null && tests[i].isValid && !tests[i].isRunning)
				tests[i].isExecutionTime();
		}
		return tests;
	}

	/**
	 * True when the agent moved this tester to its deleteThread list or started another tester
	 * for the same test.
	 */
	private boolean isRemoved()
	{
		synchronized (parent)
		{
			int pos = parent.deleteThread.indexOf(runningName);
			if (pos >= 0)
			{
				// The entry is removed as it is read, so a removal is reported only once.
				parent.deleteThread.remove(pos);
				return true;
			}
		}
		Object current = parent.testerForTest.get(entity);
		return current != null && current != this;
	}

	private static boolean sameArgs(String[] one, String[] two)
	{
		// Two nulls are equal; a single null is not equal to anything.
		if (one == null || two == null)
			return one == two;
		if (one.length != two.length)
			return false;
		for (int i = 0; i < one.length; i++)
		{
			if (!one[i].equals(two[i]))
				return false;
		}
		return true;
	}

	/**
	 * Keeps the tests whose argument string is still given, stops the others and builds the new
	 * ones (all of them when rebuildAll is set).
	 */
	private EgTest[] rebuildTests(EgTest[] oldTests, String[] newArgs, boolean rebuildAll)
	{
		String[] oldArgs = argsStore;
		boolean[] kept = new boolean[oldArgs == null ? 0 : oldArgs.length];
		ArrayList keptTests = new ArrayList();
		ArrayList keptArgs = new ArrayList();
		ArrayList addedArgs = new ArrayList();
		for (int j = 0; j < newArgs.length; j++)
		{
			int found = -1;
			if (!rebuildAll && oldTests != null)
			{
				for (int i = 0; i < kept.length && i < oldTests.length; i++)
				{
					// Each old test is matched at most once, so two equal argument strings keep
					// two tests.
					if (!kept[i] && oldArgs[i].equals(newArgs[j]))
					{
						found = i;
						break;
					}
				}
			}
			if (found >= 0)
			{
				kept[found] = true;
				keptTests.add(oldTests[found]);
				keptArgs.add(oldArgs[found]);
			}
			else
				addedArgs.add(newArgs[j]);
		}
		if (oldTests != null)
		{
			for (int i = 0; i < oldTests.length; i++)
			{
				// Old tests that were not matched are stopped and marked invalid, including
				// entries beyond the old argument list.
				if (oldTests[i] != null && (i >= kept.length || !kept[i]))
				{
					oldTests[i].stopTest();
					oldTests[i].isValid = false;
				}
			}
		}
		// the new array has the element type of the old one, as some testers cast it back
		Class type = oldTests != null ? oldTests.getClass().getComponentType() : EgTest.class;
		// Kept tests come first, in the order of newArgs, then the added ones. So argsStore may be
		// ordered differently from the agent's list.
		EgTest[] newTests = (EgTest[]) Array.newInstance(type, keptTests.size() + addedArgs.size());
		String[] args = new String[newTests.length];
		for (int i = 0; i < keptTests.size(); i++)
		{
			newTests[i] = (EgTest) keptTests.get(i);
			args[i] = (String) keptArgs.get(i);
		}
		for (int i = 0; i < addedArgs.size(); i++)
			args[keptTests.size() + i] = (String) addedArgs.get(i);
		argsStore = args;
		// Only the added entries are built. The index then moves to the end so they are not built
		// again.
		newTestIndex = keptTests.size();
		initNewTests(newTests);
		newTestIndex = newTests.length;
		return newTests;
	}

	private void stopTests(EgTest[] tests)
	{
		if (tests == null)
			return;
		for (int i = 0; i < tests.length; i++)
		{
			if (tests[i] != null)
				tests[i].stopTest();
		}
	}

	private boolean thresholdsChanged()
	{
		// The sum of the two modification times changes when either file changes (a missing file
		// counts 0). It is compared with the sum taken at the last update.
		long mod = new File(configInfo.egAgentThresholdDir + entity).lastModified()
				+ new File(configInfo.getThresholdsFile("agent")).lastModified();
		return mod != lastThresholdCheck;
	}

	/**
	 * Gives every test the threshold lines the Thresholder downloaded for it, the descriptor
	 * defaults and the test's default thresholds from the thresholds file.
	 */
	public void updateThresholds(EgTest[] tests)
	{
		// The sum is taken before reading, so a change made during the read is seen on the next
		// pass.
		lastThresholdCheck = new File(configInfo.egAgentThresholdDir + entity).lastModified()
				+ new File(configInfo.getThresholdsFile("agent")).lastModified();
		if (tests == null)
			return;
		EgThresholdInfo thresholdInfo = new EgThresholdInfo("agent");
		Hashtable linesOfTest = new Hashtable();
		for (int i = 0; i < tests.length; i++)
		{
			EgTest test = tests[i];
			if (test == null)
				continue;
			String name = test.entity != null ? test.entity : entity;
			// Tests with the same name share one Vector of lines, read once per update.
			Vector lines = (Vector) linesOfTest.get(name);
			if (lines == null)
			{
				lines = readThresholdFile(name);
				linesOfTest.put(name, lines);
			}
			test.thresholds = lines;
			test.globalDescThresholds = getDescThresholds(thresholdInfo, name);
			setDefaultThresholds(test, thresholdInfo.getDefaultThresholdValue(name));
		}
	}

	private Vector readThresholdFile(String name)
	{
		Vector lines = new Vector();
		File f = new File(configInfo.egAgentThresholdDir + name);
		if (!f.exists())
			return lines;
		Vector lock = getLock(threshFileSync, name);
		// The lock is held while reading so that the Thresholder does not rewrite the file at the
		// same time.
		synchronized (lock)
		{
			BufferedReader in = null;
			try
			{
				in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null)
				{
					if (line.trim().length() > 0)
						lines.add(line);
				}
			}
			catch (Exception e)
			{
				logToErrorFile("WARN", entity, "Cannot read thresholds of " + name + ": " + e.toString());
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return lines;
	}

	/**
	 * "descriptor=thresholds" for every descriptor default of the test.
	 */
	private Vector getDescThresholds(EgThresholdInfo thresholdInfo, String name)
	{
		Vector result = new Vector();
		String[] keys = thresholdInfo.getDescDefaultThresholds();
		if (keys == null)
			return result;
		// Keys are "test:descriptor". The ":" keeps "foo" from matching keys of "foobar".
		String prefix = name + ":";
		for (int i = 0; i < keys.length; i++)
		{
			if (!keys[i].startsWith(prefix))
				continue;
			String value = thresholdInfo.getDescDefaultThresholdValue(keys[i], true);
			if (value != null && value.length() > 0)
				result.add(keys[i].substring(prefix.length()) + "=" + value);
		}
		return result;
	}

	/**
	 * The default value holds one "measure:x:lb:ub:window#crossings:priority" entry per measure,
	 * separated by ",", read here as EgTest reads a global threshold.
	 */
	private void setDefaultThresholds(EgTest test, String value)
	{
		if (value == null || value.length() == 0)
			return;
		StringTokenizer st = new StringTokenizer(value, ",");
		int n = st.countTokens();
		String[] measures = new String[n];
		String[] upper = new String[n];
		String[] lower = new String[n];
		int[] windows = new int[n];
		int[] crossings = new int[n];
		for (int k = 0; k < n; k++)
		{
			String[] f = split(st.nextToken().trim(), ":");
			measures[k] = f[0];
			// For "cpu:x:10:90:5#3:1" the fields are cpu, x, 10, 90, 5#3 and 1: lower bound 10,
			// upper 90, window 5, crossings 3. A missing bound becomes "-1".
			lower[k] = f.length > 2 ? f[2] : "-1";
			upper[k] = f.length > 3 ? f[3] : "-1";
			windows[k] = 0;
			crossings[k] = 0;
			if (f.length > 4)
			{
				int pos = f[4].indexOf("#");
				try
				{
					// With no "#", or with "#" first, window and crossings stay 0. A field that is
					// not a number sets both back to 0.
					if (pos > 0)
					{
						windows[k] = Integer.parseInt(f[4].substring(0, pos).trim());
						crossings[k] = Integer.parseInt(f[4].substring(pos + 1).trim());
					}
				}
				catch (Exception e)
				{
					windows[k] = 0;
					crossings[k] = 0;
				}
			}
		}
		test.setThresholdProperties(measures, upper, lower, windows, crossings);
	}

	/**
	 * Empty fields are kept, trailing ones included: "a::" gives "a", "" and "".
	 */
	private static String[] split(String str, String sep)
	{
		ArrayList list = new ArrayList();
		int from = 0;
		int pos;
		while ((pos = str.indexOf(sep, from)) >= 0)
		{
			list.add(str.substring(from, pos));
			from = pos + sep.length();
		}
		list.add(str.substring(from));
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (String) list.get(i);
		return result;
	}

	/**
	 * Sends the descriptors a test may not report on to the manager, once for each change.
	 */
	private void sendDisabledInfos(EgTest[] tests)
	{
		if (parent == null || mgrIp == null)
			return;
		for (int i = 0; i < tests.length; i++)
		{
			EgTest test = tests[i];
			if (test == null || !test.disableInfo || test.infoList == null || test.infoList.isEmpty())
				continue;
			String target = test.reportingName + ":" + test.portNo;
			String infos = test.infoList.toString();
			// A list is sent only when its text differs from the last one sent for that reporting
			// name and port.
			if (infos.equals(sentDisabledInfos.get(target)))
				continue;
			// The list is recorded before the thread is made, so the same list is not sent again.
			sentDisabledInfos.put(target, infos);
			Vector ips = new Vector();
			Vector ports = new Vector();
			Vector targets = new Vector();
			Vector lists = new Vector();
			Vector filters = new Vector();
			ips.add(mgrIp);
			ports.add(mgrPortNo);
			targets.add(target);
			lists.add(new ArrayList(test.infoList));
			filters.add(new Boolean(test.isFilter));
			new DisableInfoThread(ips, ports, targets, lists, filters, entity, parent, this);
		}
	}

	/**
	 * Appends the result lines, as "test=line", to the data file of the test, which EgMgrUpload
	 * sends to the manager it reports to; mgrIp and mgrPortNo name the manager of this tester.
	 */
	public void outputResults(String[] results, String mgrIp, String mgrPortNo)
	{
		if (results == null || results.length == 0)
			return;
		String dataDir = configInfo.egAgentDataDir;
		Vector lock = getLock(dataFileSync, entity);
		synchronized (lock)
		{
			inSync = true;
			PrintWriter out = null;
			try
			{
				File dir = new File(dataDir);
				if (!dir.exists())
					dir.mkdirs();
				// The file is opened in append mode, so lines the upload has not yet taken stay in
				// it.
				out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(dataDir + entity, true), "UTF-8"));
				for (int i = 0; i < results.length; i++)
				{
					if (results[i] != null && results[i].length() > 0)
						out.println(entity + "=" + results[i]);
				}
			}
			catch (Exception e)
			{
				logToErrorFile("ERROR", entity, "Cannot write results to " + dataDir + entity + ": " + e.toString());
			}
			// The file is closed inside the lock, so every line is written before an uploader can
			// take the file.
			if (out != null)
				out.close();
			inSync = false;
		}
	}

	/**
	 * Splits a result set index "site#info" into site and info; null when it has no "#".
	 */
	public String[] getSiteAndInfo(String index)
	{
		if (index == null)
			return null;
		int pos = index.indexOf(EgTest.siteAndInfoSeparator);
		if (pos < 0)
			return null;
		String[] siteAndInfo = new String[2];
		siteAndInfo[0] = index.substring(0, pos);
		// Only the first separator splits: "a#b#c" gives "a" and "b#c".
		siteAndInfo[1] = index.substring(pos + 1);
		return siteAndInfo;
	}

	/**
	 * A period within 10% of the given one, so that testers do not all wake at the same time.
	 */
	public long getNextPeriod(long period)
	{
		double min = period * 0.9;
		double max = period * 1.1;
		// For 60000 msecs this gives 54000 + r * 12000, where r is EgMainAgent.getRandom().
		return (long) (min + EgMainAgent.getRandom() * (max - min));
	}

	private static Vector getLock(Hashtable locks, String name)
	{
		Vector lock = (Vector) locks.get(name);
		if (lock == null)
		{
			synchronized (locks)
			{
				// The name is checked again inside the lock, so two threads never make two locks
				// for one name.
				lock = (Vector) locks.get(name);
				if (lock == null)
				{
					lock = new Vector();
					locks.put(name, lock);
				}
			}
		}
		return lock;
	}
}
