/*
 * Runs sar -u, optionally against a recorded file, and reports user, system, wait-I/O and idle CPU
 * percentages, plus usage as 100 minus idle. The outFile parameter picks the file: a directory
 * means its newest file, an existing file is used as is, and any other value is split into a
 * directory and a name pattern. The output is scanned forward for the date in the OS header line
 * and backward for the newest data row. lastLine keeps the last row read, so the same instance
 * does not report an unchanged row twice.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SarCpuTest extends GenericTest {

	public EgUtilities egutil = null;
	private String cmd = "sar -u ";
	private String fname;

	/**
	 * Last data row read, kept across calls.
	 */
	private String lastLine = "";

	public SarCpuTest(String args[]) {
		super(args);
		egutil = EgUtilities.createInstance();
		setMeasureCount (5);

		fname = getValueForParam("outFile");
		// The value none, in any letter case, turns file reading off, so sar runs on live data.
		if(fname != null && fname.equalsIgnoreCase("none")) fname = null;
		fixedTestPeriod = true;
	}

	public static void main(String args[]) {
		SarCpuTest cputest = new SarCpuTest(args);
		Hashtable dbInfo = new Hashtable();
		cputest.computeMeasures(dbInfo);
	}

	/**
	 * Returns the newest file in dir by lastModified; on ties the first in listing order wins, and
	 * an empty or unreadable directory gives an empty string.
	 */
	private String getLatestFile(File dir) {
		File files[] = dir.listFiles();
		if(files == null || files.length == 0)
			return "";
		long latest = -1;
		File latestFile = null;
		for(int i=0;i<files.length; i++) {
			long lm = files[i].lastModified();
			if(lm > latest) {
				latest = lm;
				latestFile = files[i];
			}
		}
		if(latest < 0) {
			return "";
		}

		return latestFile.getAbsolutePath();
	}

	public void computeMeasures(Hashtable params) {
		String cmdToRun = cmd;
		if(fname != null) {
			File path = new File(fname);
			String latestFile = "";
			if(path.exists() && path.isDirectory()) {

				latestFile = getLatestFile(path);
				if(latestFile == null || latestFile.length() == 0) {
					System.out.println("SarCpuTest - failed to get latest file in directory " + fname);
					return;
				}

				cmdToRun += (" -f " + latestFile);
			}
			else if(path.exists() && path.isFile()) {
				cmdToRun += (" -f " + fname);
			}
			else {
				// The path must contain a slash here; without one, lastIndexOf gives -1 and
				// substring throws StringIndexOutOfBoundsException.
				int index = fname.lastIndexOf("/");
				latestFile = getLatestFile(fname.substring(0, index),
					fname.substring(index+1));
				if(latestFile == null || latestFile.length() == 0) {
					System.out.println("SarCpuTest - failed to get latest file in directory " + fname);
					return;
				}

				cmdToRun += (" -f " + latestFile);
			}
		}

		System.out.println("Executing " + cmdToRun + " SarCpuTest");

		ArrayList outarrs = egutil.getExecOutputLines(cmdToRun);
		// Fewer than two result lists counts as a failed run; only the first list, read as the
		// output lines, is parsed.
		if(outarrs == null || outarrs.size() < 2) {
			System.out.println("Failed to run" + cmdToRun);
			setErrorMessage("SarCpuTest: Failed to run " + cmdToRun);
			return;
		}
		ArrayList arr = (ArrayList)outarrs.get(0);
		if(arr == null || arr.size() == 0)
			return;

		int size = arr.size();
		String line = "";

		// The value -5 marks a percentage not yet parsed.
		double user = -5.0;
		double system = -5.0;
		double wio = -5.0;
		double idle = -5.0;

		String date = "";
		String time = "";
		for(int i=0; i<size; i++) {
			line = (String)arr.get(i);
			if(line.trim().length() == 0) continue;
			// The last token of the first header line is taken as the date, and it is kept only if
			// it contains a slash.
			if(line.startsWith("SunOS")||line.startsWith("AIX") || line.startsWith("HP-UX") || line.startsWith("Linux")){
				StringTokenizer st = new StringTokenizer(line);
				while(st.hasMoreTokens()) {
					date = st.nextToken();
				}
				if(date.indexOf("/") < 0) date = "";
				System.out.println("Date is "+date);
				break;
			}
		}

		// Scanning from the end finds the latest row first; Average lines and column headings
		// containing %usr or %sys are skipped.
		for(int i=size-1; i>=0; i--) {
			line = (String)arr.get(i);
			if(line.trim().length() == 0) continue;
			if(line.startsWith("SunOS")||line.startsWith("AIX") || line.startsWith("HP-UX") || line.startsWith("Linux")){
				StringTokenizer st = new StringTokenizer(line);
				while(st.hasMoreTokens()) {
					date = st.nextToken();
				}
				if(date.indexOf("/") < 0) date = "";
				System.out.println("Date2 is "+date);
			}
			else if(!line.startsWith("Average") && line.indexOf("%usr") < 0 && line.indexOf("%sys") < 0) {
				System.out.println("CPU TEST EX - considers "+line);
				StringTokenizer st = new StringTokenizer(line);
				if(st.countTokens() >= 5) {
					// A row equal to lastLine leaves every value at -5, so the method returns
					// below without adding a measure.
					if(!line.equals(lastLine)) {
						time = st.nextToken();

						try {
							user = Double.parseDouble(st.nextToken());
							system = Double.parseDouble(st.nextToken());
							wio = Double.parseDouble(st.nextToken());
							idle = Double.parseDouble(st.nextToken());
						}
						catch(Exception e) {
							// A row whose fields don't parse is skipped, and the scan moves on to
							// earlier rows.
							continue;
						}
					}
					lastLine = line;
					break;
				}
			}
		}

		if(user < 0 && system < 0 && wio < 0 && idle < 0)
			return;

		// A date token MM/DD/YY with time hh:mm:ss becomes DD/MM/20YY hh:mm:ss; a date without
		// exactly three parts leaves testDateAndTime unchanged.
		if(date != null && date.length() > 0 && time != null && time.length() > 0){
			StringTokenizer st = new StringTokenizer(date, "/");
			if(st.countTokens() == 3) {
				String mon = st.nextToken();
				String day = st.nextToken();
				String year = st.nextToken();
				if(year.length() == 2) {
					year = "20" + year;
				}

				testDateAndTime = day + "/" + mon + "/" + year + " " + time;
				System.out.println("Setting date and time of SarCpuTest to " + testDateAndTime);
			}
		}

		ArrayList values = new ArrayList();
		values.add(new Double(user));
		values.add(new Double(system));
		values.add(new Double(wio));
		values.add(new Double(idle));
		// Usage is 100 minus idle, capped at 100; for example, idle 87.5 gives 12.5.
		double usage = 100.0 - idle;
		if(usage > 100.0) usage = 100.0;
		values.add(new Double(usage));

		addNewMeasure(values);
	}

	/**
	 * Works like the other getLatestFile, but only files whose names pass isPatternMatch count, so
	 * no match gives an empty string.
	 */
	private String getLatestFile(String path, String pattern) {
		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory()) {
			return "";
		}

		File files[] = dir.listFiles();
		if(files == null || files.length == 0)
			return "";
		long latest = -1;
		File latestFile = null;
		for(int i=0;i<files.length; i++) {
			if(isPatternMatch(files[i].getName(), pattern)) {
				long lm = files[i].lastModified();
				if(lm > latest) {
					latest = lm;
					latestFile = files[i];
				}
			}
		}
		if(latest < 0) {
			return "";
		}

		return latestFile.getAbsolutePath();
	}
}
