/*
 * Collects the drill-down data for `NetworkTest`. `Pkt_loss_pct_dd` reloads the hop and wait
 * limits at most every ten minutes. It may swap the host for a configured target selected by
 * `info`, runs traceroute through `runTrace`, passes each line containing "!" to `addLine`, then
 * calls `uploadResults`. `runTrace` builds a traceroute command, runs it with a timeout of
 * `maxWait` × `maxHops` and normalizes each output line. `runTraceForWin` does the same with
 * tracert. `maxHops`, `maxWait` and `lastCheckTime` persist between calls. `st` and `tokCount` are
 * overwritten for each line.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class NetworkTest_DD extends EgTest_DD {

	/**
	 * `lastCheckTime` starts at 0, so the first call always reloads `maxHops` and `maxWait` over
	 * these defaults.
	 */
	boolean uploadStatus = false;
	StringTokenizer st = null;
	int tokCount = 0;
	int maxHops = 30;
	int maxWait = 2;
	long lastCheckTime = 0L;

	public NetworkTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Runs a traceroute to the target and uploads the collected hops.
	 */
	public void Pkt_loss_pct_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state,
			EgTest egTest) {
		long currentTime = System.currentTimeMillis();

		// reload the traceroute settings at most every 10 minutes
		if ((currentTime - lastCheckTime) >= (EgConfigInfo.msecPerMin * 10L)) {
			EgTesterInfo egInfo = new EgTesterInfo("agent");
			maxHops = egInfo.getNetworkDDHops();
			maxWait = egInfo.getNetworkDDWaitTime();
			egInfo = null;
			// The time is taken after loading, so the next reload comes ten minutes after this one
			// finished.
			lastCheckTime = System.currentTimeMillis();
		}

		// a "+"-prefixed name matching a configured target name selects that
		// target's host for the traceroute
		NetworkTest ntt = (NetworkTest) egTest;
		String targetNames[] = ntt.names;
		String targets[] = ntt.targets;
		if (targetNames != null && targetNames.length > 0 && targets != null
				&& targets.length > 0) {
			String nm = "";
			// The lookup name is empty unless info starts with "+". An empty name matches only
			// an empty configured name.
			if (info.startsWith("+")) {
				nm = info.substring(1);
			}
			int nameIndex = Arrays.asList(targetNames).indexOf(nm);
			if (nameIndex >= 0) {
				targetHost = targets[nameIndex];
			}
		}

		String I = "I"; // makes runTrace print hop addresses numerically ('-n ')
		// A query count of 1 adds "-q 1" to the command.
		ArrayList arr = runTrace(targetHost, maxHops, maxWait, 1, I);
		if (arr == null || arr.size() == 0)
			return;
		for (int i = 0; i < arr.size(); i++) {
			String line = (String) arr.get(i);
			// A "!" at position 0 does not select the line.
			if (line.indexOf("!") > 0) {
				addLine(line);
			}
		}
		// The upload runs even when no line was passed to `addLine`, as long as traceroute
		// produced output.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
					siteName, info, msmtHost, msmtTime, state);
		} catch (Exception jwe) {
			jwe.printStackTrace();
			String msg = "Exception while uploading";
			logToErrorFile("Error", msg);
		}
	}

	/**
	 * Runs traceroute against the target.
	 * 
	 * @param refTarget
	 * @param maxHops
	 * @param maxWait
	 * @param numQueries
	 * @param I
	 * @return the processed output lines
	 */
	public ArrayList runTrace(String refTarget, int maxHops, int maxWait,
			int numQueries, String I) {
		boolean ipv6 = IPV6Helper.validateIPV6(refTarget);
		
		ArrayList<String> traceList = new ArrayList<String>();

		String tmpStartCmd;

		// A null or blank target or flag returns an empty list without running anything.
		if (checkForNo_val(refTarget) || checkForNo_val(I))
			return traceList;
		if (!ipv6 && !IPV6Helper.validateIPV4(refTarget)
				&& !isHostName(refTarget))
			return traceList;

		StringBuffer buff = new StringBuffer();
		buff.append("traceroute").append(" ").append("-m ").append(maxHops)
				.append(" ").append("-w ").append(maxWait);

		if (ipv6 == true) {
			buff.setLength(0);
			buff.append("traceroute").append(" ").append("-6").append(" ")
					.append("-m ").append(maxHops).append(" ").append(
							"-w ").append(maxWait);
		}

		if (numQueries > 0) {
			buff.append(" ").append("-q ").append(numQueries);
		}
		if (I.equals("I")) {
			buff.append(" ").append("-n ");
		}

		buff.append(" ").append(refTarget);


		tmpStartCmd = buff.toString();

		long timeOut = 4; // time-out number of seconds for traceroute

		try {
			// For example, `maxWait` 2 and `maxHops` 30 give 60, which is passed as the command's
			// timeout.
			timeOut = (maxWait * maxHops);

		} catch (Exception e) {

		}

		EgUtilities execCmd = EgUtilities.createInstance();
		ArrayList<ArrayList>results = new ArrayList<ArrayList>();
		ArrayList op_msg;

		results = execCmd.getExecOutputLines(tmpStartCmd, timeOut, "traceroute");

		op_msg = null;
		// At least two lists are required, and only the first is parsed.
		if (results != null && results.size() >= 2) {
			op_msg = results.get(0);
		} else {
			return traceList;
		}
		if (op_msg == null || op_msg.size() < 0)
			return traceList;
		else {
			ArrayList<String> mod_op_msg = new ArrayList<String>();
			for (int i = 0; i < op_msg.size(); i++) {

				String tmp_res = (String) op_msg.get(i);
				tmp_res = findAndReplace(tmp_res.trim(), "ms", "").trim();
				st = new StringTokenizer(tmp_res, "  ");
				tokCount = st.countTokens();
				// A two-word line is kept as it is. Otherwise each double space becomes
				// `fieldSep`.
				if (tokCount == 2)
					mod_op_msg.add(tmp_res);
				else {
					mod_op_msg.add(findAndReplace(tmp_res, "  ", fieldSep));
				}
			}
			return mod_op_msg;
		}
	}

	public ArrayList runTraceForWin(String refTarget, int maxHops, int maxWait) {
		ArrayList<String> traceList = new ArrayList<String>();

		String startCmd;
		String tmpStartCmd;

		String windDrive = "cmd.exe /c";

		// The placeholders are filled below: target first, then hops, then wait.
		startCmd = windDrive + " "
				+ "tracert -d -h #MAXHOPS -w #MAXWAIT #TARGET";
		if (checkForNo_val(refTarget))
			return traceList;
		if (!IPV6Helper.validateIPV4(refTarget)
				&& !IPV6Helper.validateIPV6(refTarget)
				&& !isHostName(refTarget))
			return traceList;
		tmpStartCmd = findAndReplace(startCmd, "#TARGET", refTarget).trim();

		tmpStartCmd = findAndReplace(tmpStartCmd, "#MAXHOPS",
				String.valueOf(maxHops)).trim();
		tmpStartCmd = findAndReplace(tmpStartCmd, "#MAXWAIT",
				String.valueOf(maxWait)).trim();

		EgUtilities execCmd = EgUtilities.createInstance();
		ArrayList results = null;


		results = execCmd.getExecOutputLines(tmpStartCmd);
		ArrayList op_msg;
		op_msg = null;
		if (results != null && results.size() >= 2) {
			op_msg = (ArrayList) results.get(0);
		} else {
			return traceList;
		}
		if (op_msg == null || op_msg.size() < 0)
			return traceList;
		else {
			ArrayList<String> mod_op_msg = new ArrayList<String>();
			for (int i = 0; i < op_msg.size(); i++) {

				String tmp_res = (String) op_msg.get(i);

				// Windows lines only lose "ms" and are trimmed. No `fieldSep` is inserted.
				mod_op_msg.add(findAndReplace(tmp_res.trim(), "ms", "").trim());
			}
			return mod_op_msg;

		}
	}

	private static boolean isHostName(String target) {
		return target != null
				&& target.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*");
	}

	/**
	 * True for null or for a string that is empty after trimming.
	 */
	private boolean checkForNo_val(String input) {
		boolean yes = false;
		if (input == null) {
			yes = true;
		} else {
			if (input.trim().equals(""))
				yes = true;
		}
		return yes;
	}

	/**
	 * Replaces each non-overlapping occurrence of `toReplace` in `Find` with `result`, from left
	 * to right. Example: ("a  b  c", "  ", "|") appends "a|" and "b|", then the remaining "c",
	 * giving "a|b|c".
	 */
	public String findAndReplace(String Find, String toReplace, String result) {

		int lenOfFind, index;
		if (Find.indexOf(toReplace) <= -1)
			return Find;
		lenOfFind = toReplace.length();
		index = Find.indexOf(toReplace);
		StringBuffer tmpFind = new StringBuffer();
		while (index > -1) {
			tmpFind.append(Find.substring(0, Find.indexOf(toReplace)));
			tmpFind.append(result);
			Find = Find.substring(index + lenOfFind, Find.length());
			index = Find.indexOf(toReplace);
		}
		if (Find.length() > 0)
			tmpFind.append(Find);
		return tmpFind.toString();
	}

}
