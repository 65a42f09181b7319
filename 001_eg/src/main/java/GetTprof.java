import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs the AIX tprof profiler on this host for a few seconds and reads the CPU share of each
 * process from its report. runTprof returns a Hashtable whose "tprof" entry maps each PID (String)
 * to its Total CPU % (Double), summed over the threads of the process.
 */
public class GetTprof {
	/**
	 * Shared with GetTprofRemote so both sample for the same time.
	 */
	static final int SAMPLE_SECONDS = 5;

	public Hashtable runTprof() {
		Hashtable result = new Hashtable();
		File dir = new File(System.getProperty("java.io.tmpdir"));
		// tprof writes sleep.prof into the current directory, hence the cd. ';' lets cat print the
		// report even if tprof fails.
		String cmd = "cd " + dir.getAbsolutePath() + " && tprof -x sleep " + SAMPLE_SECONDS + " > /dev/null 2>&1; cat " + dir.getAbsolutePath() + "/sleep.prof";
		ArrayList execOutput = EgUtilities.createInstance().getExecOutputLines(new String[] {"/bin/sh", "-c", cmd});
		ArrayList lines = null;
		// Element 0 is taken as the standard output lines.
		if (execOutput != null && execOutput.size() >= 1)
			lines = (ArrayList) execOutput.get(0);
		result.put("tprof", parseReport(lines));
		return result;
	}

	/**
	 * Reads the per thread section of a tprof report ("Process PID TID Total Kernel User Shared
	 * Other ...") and adds up the Total column per PID.
	 */
	static Hashtable parseReport(ArrayList lines) {
		Hashtable cpuByPid = new Hashtable();
		if (lines == null)
			return cpuByPid;
		boolean inThreadSection = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			StringTokenizer st = new StringTokenizer(line);
			// The header "Process PID TID ..." opens the per thread section; earlier lines are
			// ignored.
			if (st.countTokens() >= 4 && line.startsWith("Process") && line.indexOf("PID") > -1 && line.indexOf("TID") > -1) {
				inThreadSection = true;
				continue;
			}
			if (!inThreadSection || st.countTokens() < 4)
				continue;
			String name = st.nextToken();
			// Separator rows of '=' and the Total row are not processes.
			if (name.startsWith("=") || name.equalsIgnoreCase("Total"))
				continue;
			String pid = st.nextToken();
			String tid = st.nextToken();
			String total = st.nextToken();
			try {
				// Parsed only as a check: rows whose PID or TID is not an integer are skipped.
				Integer.parseInt(pid);
				Integer.parseInt(tid);
				double cpu = Double.parseDouble(total);
				Double old = (Double) cpuByPid.get(pid);
				// Threads of one PID add up: 1.5 and 0.5 give 2.0.
				cpuByPid.put(pid, new Double(old == null ? cpu : old.doubleValue() + cpu));
			} catch (NumberFormatException e) {
			}
		}
		return cpuByPid;
	}
}
