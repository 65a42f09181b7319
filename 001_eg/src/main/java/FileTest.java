/*
 * Counts, per user, the files in a directory whose names contain the '*'-separated parts of a
 * pattern, and how many of them are new or have a later modification time than at the previous
 * call. The first computeMeasures call parses the 'path' setting into user, pattern and directory
 * entries. Each call then runs findFile to fill the shared data table with path-to-timestamp
 * pairs, and computeCoreCount compares data with the per-user snapshot in prevData, stores a new
 * snapshot and clears data. Each row holds two doubles: the file count and the new-or-changed
 * count.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This test counts, for each configured user, the files matching a name pattern
 * inside a directory and how many of them are new or changed since the last run
 */
class FileTest extends GenericTest {
	/**
	 * Read once from the 'recursive' setting; when true, findFile descends into subdirectories and
	 * keeps adding to data instead of starting a new table.
	 */
	Boolean recursive;
	String path;
	Hashtable userPathFileName;
	/**
	 * Per-user snapshot of file path to last-modified time from the previous call, the baseline
	 * for the changed count.
	 */
	Hashtable prevData;
	/**
	 * Filled by findFile for the current user and emptied by computeCoreCount, so for each user
	 * the two must run in that order.
	 */
	Hashtable data;

	public FileTest(String arr[]) {
		super(arr);
		try {

			this.setMeasureCount(2);
			userPathFileName = new Hashtable();
			prevData = new Hashtable();
			data = new Hashtable();
		} catch (Exception e) {
			System.out.println("Error in the constructor");

		}
	}

	/**
	 * Computes the measures for every configured user.
	 */

	public void computeMeasures(Hashtable config) {
		try {

			ArrayList row = new ArrayList();

			// first time flag if it's true
			if (path == null) {

				// path stays non-null after the first call, so the configuration is read only once
				// and later calls reuse userPathFileName.
				path = (String) config.get("path");
				recursive = new Boolean((String) config.get("recursive"));

				// Missing settings yield a row of -1 values that is recorded without a user.
				if ((path == null) || (recursive == null)) {
					row.add(new Double(-1));
					row.add(new Double(-1));
					this.addNewMeasure(row);
				} else {
					// Backslashes become '/' before the value is split on ':', '@' and '|'.
					path = this.findAndReplaceString(path, "\\", "/");

					// we need to store the path of the log file
					StringTokenizer st = new StringTokenizer(path, ":@|");
					// Each entry takes three tokens in turn: user, file name pattern, directory;
					// for example 'u1|*.log|/var/log' maps u1 to pattern '*.log' and directory
					// '/var/log'.
					while (st.hasMoreTokens()) {
						Vector temp = new Vector();
						String currentUser = st.nextToken();
						temp.add(st.nextToken());
						temp.add(st.nextToken());
						userPathFileName.put(currentUser, temp);
					}
				}

			}

			Enumeration userKeys = userPathFileName.keys();
			while (userKeys.hasMoreElements()) {
				String user = (String) userKeys.nextElement();
				Vector temp = (Vector) userPathFileName.get(user);
				String logFileName = (String) temp.get(0);
				String filePath = (String) temp.get(1);
				// findFile returns 0 when the directory lists no entries or cannot be listed,
				// which gives a zero row and leaves prevData untouched.
				int list = this.findFile(filePath, logFileName);

				if (list == 0) {
					row = new ArrayList();
					row.add(new Double(0));
					row.add(new Double(0));
					this.addNewMeasure(user, row);
				} else {
					row = this.computeCoreCount(user);
					if ((row == null) || (row.size() == 0)) {
						// no & changed files = 0
						row.add(new Double(0));
						row.add(new Double(0));
						this.addNewMeasure(user, row);
						continue;
					}

					this.addNewMeasure(user, row);
				}

			}

		} catch (Exception e) {
			System.out.println("Err in Compute measures" + e.toString());
		}
	}

	public int findFile(String filePath, String logFileName) {
		File f = new File(filePath);

		// check for atleast one file there
		File files[] = f.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if ((files == null) || (files.length == 0))
			return 0;

		// here we are no recursively search
		if (recursive == false) {
			// The flat case starts a fresh table, while the recursive case keeps adding to data
			// across nested calls until computeCoreCount clears it.
			data = new Hashtable();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {

					try {
						String s = files[i].toString();
						if (isValidFileName(files[i].getName(), logFileName) == 1) {

							File f1 = new File(s);
							long time = f1.lastModified();
							data.put(s, new Long(time));

						}
					} catch (Exception e) {

						this.setErrorMessage("Err while parsing the log file");

					}

				}
			}

		} else {
			// here we need to do recurisve search
			for (int i = 0; i < files.length; i++) {
				// The return value of the nested call is ignored; each call adds its matches to
				// the same data table.
				if (files[i].isDirectory())
					this.findFile(files[i].toString(), logFileName);
				else {

					String s = files[i].toString();
					if (isValidFileName(files[i].getName(), logFileName) == 1) {

						File f1 = new File(s);
						long time = f1.lastModified();
						data.put(s, new Long(time));

					}
				}
			}

		}
		return 1;
	}

	public ArrayList computeCoreCount(String user) {
		Hashtable prevLogEntries = null;
		// On the first sighting of a user every current file counts as new, so both values equal
		// the file count.
		if ((prevData == null) || (prevData.isEmpty()) || (!(prevData.containsKey(user)))) {
			ArrayList row = new ArrayList();

			row.add(new Double(data.size()));
			row.add(new Double(data.size()));
			// A copy is stored because data is cleared right after.
			prevData.put(user, new Hashtable(data));
			data.clear();
			return row;
		}
		// we have prev values

		int changedLog = 0;
		ArrayList row = new ArrayList();

		Hashtable temp = new Hashtable();
		prevLogEntries = (Hashtable) prevData.get(user);

		// now we have compare the curr data with prev values in our hashtable
		Enumeration currNames = data.keys();
		while (currNames.hasMoreElements()) {
			String currName = (String) currNames.nextElement();
			// A file counts as changed when it is absent from the previous snapshot or its
			// timestamp grew; files that disappeared are not counted.
			if (!prevLogEntries.containsKey(currName))
				changedLog++;
			else {
				long prevTime = ((Long) prevLogEntries.get(currName)).longValue();
				long currTime = ((Long) data.get(currName)).longValue();
				if (currTime > prevTime)
					changedLog++;
			}
		}

		row.add(new Double(data.size()));
		row.add(new Double(changedLog));
		prevData.put(user, new Hashtable(data));
		data.clear();
		return row;
	}

	/**
	 * Returns 1 when every '*'-separated part of the pattern occurs in the name; match is set to
	 * true on a failure. The order check uses the first occurrence of each part. Example: pattern
	 * 'app*.log' on 'app1.log' finds 'app' at 0 and then '.log' at 4, so 1 is returned.
	 */
	public int isValidFileName(String fileName, String filePattern) {

		int i = 0, startingIndex = 0;
		boolean match = false;

		// every part between the '*' wildcards must occur in the name in order
		StringTokenizer st = new StringTokenizer(filePattern, "*");
		int tokens = st.countTokens();
		for (i = 0; i < tokens; i++) {
			String currToken = st.nextToken();
			if (fileName.indexOf(currToken) < 0) {
				match = true;
				break;
			}
			int t = fileName.indexOf(currToken);
			if (startingIndex == 0)
				startingIndex = t;
			else {
				if (t > startingIndex)
					startingIndex = t;
				else {
					match = true;
				}
			}
		}
		if (match == false)
			return 1;
		else
			return 0;

	}

	/**
	 * find and replace * string.
	 */
	public String findAndReplaceString(String s, String subString, String with) {
		// Replaces every occurrence from left to right; for example a\b\c with '\' replaced by '/'
		// becomes a/b/c.
		StringBuffer buf = new StringBuffer();
		while (s.indexOf(subString) > -1) {
			buf.append(s.substring(0, s.indexOf(subString)) + with);
			s = s.substring(s.indexOf(subString) + subString.length(), s.length());
		}
		if (s.length() > 0)
			buf.append(s);
		return buf.toString();
	}

}
