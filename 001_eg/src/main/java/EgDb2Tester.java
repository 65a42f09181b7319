import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Base of the testers of the DB2 tests (EgDb2Test). Their tests read the performance file
 * db2<port>.dat that EgPerfMonitor writes for each DB2 instance; arrPort holds the ports of the
 * tester's tests. writeDb2Frequency tells the job that runs EgPerfMonitor how often the file is
 * read, so that it refreshes the file at the tester's pace.
 */
public abstract class EgDb2Tester extends EgTester {
	/**
	 * The ports (DB2 instances) of this tester's tests, each once.
	 */
	public ArrayList arrPort = new ArrayList();

	public EgDb2Tester(ThreadGroup group, String name, String software, EgMainAgent parent) {
		super(group, name, software, parent);
	}

	/**
	 * Writes the measure period (msecs) of this tester as "frequency=<seconds>" to db2<port>.frq
	 * in the agent's config directory, for each port of arrPort.
	 */
	public void writeDb2Frequency(long period) {
		String dir = configInfo.egAgentConfigDir;
		for (int i = 0; i < arrPort.size(); i++) {
			File f = new File(dir + "db2" + arrPort.get(i) + ".frq");
			FileOutputStream out = null;
			try {
				Properties props = new Properties();
				// Seconds are truncated: 90500 msecs is written as 90, and any period under 1000
				// msecs is written as 0.
				props.setProperty("frequency", String.valueOf(period / 1000));
				// The file is overwritten, not appended to, so it holds only the latest frequency.
				out = new FileOutputStream(f);
				props.store(out, entity);
			} catch (Exception e) {
				logToErrorFile("ERROR", entity, "Cannot write " + f + ": " + e);
			} finally {
				if (out != null)
					try { out.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Checks the result line just added to results (reporting name, port, site, info, host, time,
	 * then the values). Tests that read the same port can give the same descriptor twice in one
	 * pass: the later line is then dropped. A line that equals one of the previous pass
	 * (previous, null when not kept) carries the same test time, that is no new measure: it is
	 * dropped too.
	 */
	public void verifyResults(String name, String port, EgTest[] tests, ArrayList results, String line, String[] previous) {
		if (results == null || line == null)
			return;
		int last = results.lastIndexOf(line);
		if (last < 0)
			return;
		// The first four fields (reporting name, port, site, info) identify the descriptor. The
		// host and time after them are left out of the key.
		String key = firstFields(line, 4);
		// Only lines before the last copy are compared, so the earlier line of a pair is the one
		// kept.
		for (int i = 0; i < last; i++) {
			if (key.equals(firstFields((String) results.get(i), 4))) {
				results.remove(last);
				return;
			}
		}
		if (previous != null) {
			for (int i = 0; i < previous.length; i++) {
				if (line.equals(previous[i])) {
					results.remove(last);
					return;
				}
			}
		}
	}

	private static String firstFields(String line, int count) {
		int pos = -1;
		for (int i = 0; i < count; i++) {
			pos = line.indexOf('\t', pos + 1);
			// A line with fewer than count tabs is used whole as its key.
			if (pos < 0)
				return line;
		}
		return line.substring(0, pos);
	}
}
