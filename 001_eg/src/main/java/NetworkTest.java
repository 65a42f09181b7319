/*
 * Runs fping-based network tests and records four measures for each host: minimum delay, average
 * delay, loss percentage and availability. The constructor reads `-host` and option pairs from the
 * config array. An optional `-targets` list fills the parallel `names` and `targets` arrays. The
 * no-argument `executeTest` either loops over those targets or tests `targetHost` alone. Before
 * each call to `executeTest(String)` it sets `realIndex`, which is the result-set key for every
 * value that call adds. `executeTest(String)` validates the host, builds an fping or fping6
 * command and runs it through `EgUtilities`. It then parses the first summary line and writes -1
 * for every field on any failure path.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * NetworkTest class does network availability tests and latency tests
 */
public class NetworkTest extends EgTest {
	/**
	 * Parallel arrays: `names[ii]` is the report label for `targets[ii]`. When they stay empty,
	 * `executeTest` tests `targetHost` alone.
	 */
	String[] targets = new String[0];
	String[] names = new String[0];

	public static Hashtable ht_targetHostName = new Hashtable();
	public static Hashtable ht_targetHostsUpdatedTime = new Hashtable();
	private static Vector syncFlag = new Vector();
	/**
	 * Defaults go into the command as fping options: `size` to `-b`, `numPac` to `-c`,
	 * `packetInterval` to `-p` and `timeOut` to `-t`. `timeOut` is in milliseconds.
	 */
	int size = 1000;
	int numPac = 10;
	int packetInterval = 100;
	int timeOut = 1000;
	/**
	 * Set to 100 or 0 by the loss percentage, or to -1 in the exception path. It is an instance
	 * field, so it keeps its last value between targets until reassigned.
	 */
	int availability;

	double minDelay;
	double avgDelay;
	double lossPct;

	/**
	 * Column positions in the result set. The availability column is written only while
	 * `numOutputFields` is greater than 3.
	 */
	private static int avgDelayIndex = 0;
	private static int minDelayIndex = 1;
	private static int lossPctIndex = 2;
	private static int availabilityIndex = 3;

	// for reporting, combining name & target
	private String index;
	/**
	 * `index` followed by the current target's name, such as index + "web". It is rebuilt before
	 * every per-target call.
	 */
	private String realIndex;

	/**
	 * constructor of NetworkTest
	 */
	public NetworkTest(String[] config) {
		super(config);

		// Four fields makes every `numOutputFields > availabilityIndex` check true, so
		// availability is reported.
		numOutputFields = 4;

		String targetsData = "";
		// `-host <value>` must be the first two entries. Otherwise the constructor returns early
		// and no options or targets are parsed.
		if (config.length < 2 || !(config[0].equalsIgnoreCase("-host"))) {
			System.err
					.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
			return;
		}
		targetHost = new String(config[1]);
		index = new String(siteName + siteAndInfoSeparator
				+ infoFieldSeparator);

		// Options come in name/value pairs, and `ii++` consumes the value. Unknown names are
		// skipped. A name with no value prints the usage and returns, leaving later options at
		// their defaults.
		for (int ii = 2; ii < config.length; ii++) {
			if (config[ii].equalsIgnoreCase("-packetSize")) {
				ii++;
				if (ii >= config.length) {
					System.err
							.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac>");
					return;
				}
				// `Integer.parseInt` throws `NumberFormatException` for a non-numeric value, and
				// the exception leaves the constructor.
				size = Integer.parseInt(config[ii]);
			} else if (config[ii].equalsIgnoreCase("-packetCount")) {
				ii++;
				if (ii >= config.length) {
					System.err
							.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac>");
					return;
				}
				numPac = Integer.parseInt(config[ii]);
			} else if (config[ii].equalsIgnoreCase("-timeout")) {
				ii++;
				if (ii >= config.length) {
					System.err
							.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
					return;
				}
				// The option is in seconds: "-timeout 2" becomes 2000, which is then passed to
				// fping `-t`.
				timeOut = Integer.parseInt(config[ii]) * 1000;
			} else if (config[ii].equalsIgnoreCase("-packetInterval")) {
				ii++;
				if (ii >= config.length) {
					System.err
							.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
					return;
				}
				packetInterval = Integer.parseInt(config[ii]);
			} else if (config[ii].equalsIgnoreCase("-targets")) {
				ii++;
				if (ii >= config.length) {
					System.err
							.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
					return;
				}
				targetsData = config[ii];

			}
		}

		// An empty list or "none" (any case) leaves `targets` empty, so the single-host path is
		// used.
		if (targetsData != null && targetsData.length() > 0
				&& (!targetsData.equalsIgnoreCase("none"))) {
			// parse the targetsData: "name:target|name:target|..."
			StringTokenizer targetsTnk = new StringTokenizer(targetsData, "|");
			targets = new String[targetsTnk.countTokens()];
			names = new String[targets.length];
			for (int ii = 0; ii < targets.length; ii++) {
				String thisTarget = targetsTnk.nextToken().trim();
				int idx = thisTarget.indexOf(':');
				if (idx < 0) {
					targets[ii] = thisTarget;
					names[ii] = thisTarget;
				} else {
					names[ii] = thisTarget.substring(0, idx);
					targets[ii] = thisTarget.substring(idx + 1);
				}
			}
		}
	}

	/**
	 * this is the callback for executing network tests, this class is inherited
	 * from EgTest
	 */
	public boolean executeTest() {
		initTest();
		if (targets != null && targets.length > 0) {
			boolean result = true;

			// call executeTest(target) for each of the element
			for (int ii = 0; ii < targets.length; ii++) {
				// `realIndex` must be set before the call because `executeTest(String)` uses it
				// for every value it adds.
				realIndex = new StringBuffer().append(index).append(names[ii])
						.toString();

				// One failing target does not stop the loop. The overall result is false if any
				// target returned false.
				boolean thisTarget = executeTest(targets[ii]);
				if (!thisTarget) {
					result = false;
				}

			}
			updateAllResultSets(true);
			return result;
		} else {
			// Without targets, the key is `index` alone and the host is the `-host` value.
			realIndex = index;
			boolean result = executeTest(targetHost);
			updateAllResultSets();
			return result;
		}
	}

	/**
	 * this acts as the main callback for executing network tests
	 * 
	 * @param target
	 *            is an String, it is the target host on which the test
	 *            parameters are collected
	 */
	public boolean executeTest(String target) {
		String cmd = "";
		String rttField = "";
		String lossField = "";
		// Reset to -1 so the exception handler below never reports delays or loss left over from a
		// previous target.
		minDelay = -1;
		avgDelay = -1;
		lossPct = -1;

		boolean ipv4 = IPV6Helper.validateIPV4(target);
		boolean ipv6 = false;
		// The target is appended to a shell command, so it must be an IPv4 address, an IPv6
		// address or match `isHostName`. Otherwise all four fields get -1 and the method returns
		// false.
		if (!ipv4 && !IPV6Helper.validateIPV6(target) && !isHostName(target)) {
			errorMsg = new String("Invalid target host " + target);

			addValueToResultSet(realIndex, minDelayIndex, -1.0);
			addValueToResultSet(realIndex, avgDelayIndex, -1.0);
			addValueToResultSet(realIndex, lossPctIndex, -1.0);
			if (numOutputFields > availabilityIndex) {
				addValueToResultSet(realIndex, availabilityIndex, -1.0);
			}

			return false;
		}
		// With the defaults this builds "fping -q -e -p 100 -b 1000 -c 10 -t 1000 <target>".
		if (ipv4 == true) {
			cmd = new StringBuffer().append("fping -q -e -p ")
					.append(packetInterval).append(" -b ").append(size).append(
							" -c ").append(numPac).append(" -t ").append(
							timeOut).append(" ").append(target).toString();
		} else {
			ipv6 = IPV6Helper.validateIPV6(target);
			if (ipv6 == true) {
				cmd = new StringBuffer().append("fping6 -q -e -p ").append(
						packetInterval).append(" -b ").append(size).append(
						" -c ").append(numPac).append(" -t ")
						.append(timeOut).append(" ").append(target).toString();
			}
		}
		// A host name reaches here. Setting `ipv4` makes the parsing below treat its output line
		// like an IPv4 line.
		if (ipv4 == false && ipv6 == false) {
			// neither an IPv4 nor an IPv6 address (e.g. a host name): use fping
			cmd = new StringBuffer().append("fping -q -e -p ").append(
					packetInterval).append(" -b ").append(size).append(" -c ")
					.append(numPac).append(" -t ").append(timeOut).append(" ")
					.append(target).toString();
			ipv4 = true;
		}
		ArrayList lines;

		startTime = System.currentTimeMillis();
		// Only the first two lists of the returned list are used. Fewer than two counts as a
		// failed run.
		lines = EgUtilities.createInstance().getExecOutputLines(cmd);

		long endeTime = System.currentTimeMillis();
		System.out.println(new StringBuffer().append("NetworkTest for ")
				.append(targetHost).append(" ").append(reportingName).append(
						" took ").append(endeTime - startTime).toString());

		if (lines == null || lines.size() < 2) {
			errorMsg = new String("Execution of fping failed");

			addValueToResultSet(realIndex, minDelayIndex, -1.0);
			addValueToResultSet(realIndex, avgDelayIndex, -1.0);
			addValueToResultSet(realIndex, lossPctIndex, -1.0);
			if (numOutputFields > availabilityIndex) {
				addValueToResultSet(realIndex, availabilityIndex, -1.0);
			}

			return false;
		}

		// use the second output list when the first one is empty
		ArrayList outputLines = (ArrayList) lines.get(0);
		if (outputLines == null || outputLines.size() == 0) {
			outputLines = (ArrayList) lines.get(1);
			if (outputLines == null || outputLines.size() == 0) {
				errorMsg = new String("Execution of fping failed");

				addValueToResultSet(realIndex, minDelayIndex, -1.0);
				addValueToResultSet(realIndex, avgDelayIndex, -1.0);
				addValueToResultSet(realIndex, lossPctIndex, -1.0);
				if (numOutputFields > availabilityIndex) {
					addValueToResultSet(realIndex, availabilityIndex, -1.0);
				}

				return false;
			}
		}

		// Any parse error inside this block, such as a bad number or a missing token, goes to the
		// catch block.
		try {
			// only the first output line is evaluated
			String thisLine = (String) outputLines.get(0);
			// An IPv6 address holds a varying number of ':', so the address before the first
			// space is dropped and the rest splits like the IPv4 line.
			if (ipv6 == true) {
				int sp = thisLine.indexOf(' ');
				if (sp > 0) {
					thisLine = thisLine.substring(sp);
				}
			}

			// For a line such as "host : xmt/rcv/%loss = 10/10/0%, min/avg/max = 0.10/0.20/0.30"
			// the delimiters give five tokens. A line without the min/avg/max part gives three.
			StringTokenizer tnk = new StringTokenizer(thisLine, ":=,");
			int count = tnk.countTokens();

			// check for number of tokens
			if ((ipv4 == true && count != 5)
					|| (ipv6 == true && count != 5)) {
				// no latency information: report total packet loss
				addValueToResultSet(realIndex, minDelayIndex, -1.0);
				addValueToResultSet(realIndex, avgDelayIndex, -1.0);
				addValueToResultSet(realIndex, lossPctIndex, 100.0);

				if (numOutputFields > availabilityIndex) {
					addValueToResultSet(realIndex, availabilityIndex, 0.0);
				}
				return true;
			}

			// For IPv6 the loss is the 3rd token and the round-trip times the 5th.
			if (ipv6 == true) {
				tnk.nextToken();
				tnk.nextToken();
				// In the example line, `lossField` is " 10/10/0%" and `rttField` is "
				// 0.10/0.20/0.30".
				lossField = tnk.nextToken();
				tnk.nextToken();
				rttField = tnk.nextToken();
			} else if (ipv4 == true) {
				tnk.nextToken();
				tnk.nextToken();
				lossField = tnk.nextToken();
				tnk.nextToken();
				rttField = tnk.nextToken();
			}

			// parse the lossField
			StringTokenizer tnk2 = new StringTokenizer(lossField, "/%");

			// check for number of tokens
			if (tnk2.countTokens() != 3) {
				errorMsg = new String(
						"fping output is not in the expected form");

				addValueToResultSet(realIndex, minDelayIndex, -1.0);
				addValueToResultSet(realIndex, avgDelayIndex, -1.0);
				addValueToResultSet(realIndex, lossPctIndex, -1.0);
				if (numOutputFields > availabilityIndex) {
					addValueToResultSet(realIndex, availabilityIndex, -1.0);
				}
				return false;
			}

			// reading the lossfield
			tnk2.nextToken(); // ignore sent count
			tnk2.nextToken(); // ignore received count
			lossPct = Double.parseDouble(tnk2.nextToken());

			// parse the rttField
			tnk2 = new StringTokenizer(rttField, "/");

			// check for number of tokens
			if (tnk2.countTokens() != 3) {
				errorMsg = new String(
						"fping output is not in the expected form");

				addValueToResultSet(realIndex, minDelayIndex, -1.0);
				addValueToResultSet(realIndex, avgDelayIndex, -1.0);
				addValueToResultSet(realIndex, lossPctIndex, -1.0);
				if (numOutputFields > availabilityIndex) {
					addValueToResultSet(realIndex, availabilityIndex, -1.0);
				}
				return false;
			}

			if (lossPct >= 100) {
				errorMsg = new StringBuffer().append(
						"packet loss is greater than 100  ").append(
						lossPct).toString();
				lossPct = 100;
			}

			// set the availability
			if (lossPct == 100) {
				availability = 0;
			} else if (lossPct < 0) {
				availability = -5;
			} else {
				availability = 100;
			}

			// fping reports milliseconds, and dividing by 1000 stores seconds: 0.20 becomes
			// 0.0002.
			minDelay = Double.parseDouble(tnk2.nextToken()) / 1000;
			avgDelay = Double.parseDouble(tnk2.nextToken()) / 1000;

			addValueToResultSet(realIndex, minDelayIndex, minDelay);
			addValueToResultSet(realIndex, avgDelayIndex, avgDelay);
			addValueToResultSet(realIndex, lossPctIndex, lossPct);
			if (numOutputFields > availabilityIndex) {
				addValueToResultSet(realIndex, availabilityIndex, availability);
			}
		} catch (Exception ex) {
			// Three entries go to the error file: the exception, the raw command output and the
			// values parsed so far.
			errorMsg = new String("Exception during nfping process "
					+ ex.toString());
			StringBuffer prefix1 = new StringBuffer();
			prefix1.append("Exception").append("[").append(realIndex).append(
					"]");
			this.logToErrorFile(prefix1.toString(), entity, errorMsg);
			prefix1.setLength(0);
			prefix1.append("OUTPUT").append("[").append(realIndex).append("]");
			this.logToErrorFile(prefix1.toString(), entity, lines.toString());

			StringBuffer output1 = new StringBuffer();
			output1.append("minDelay=>").append(minDelay).append(" avgDelay =>")
					.append(avgDelay).append(" lossPct =>").append(lossPct)
					.append("availability=>").append(availability);
			prefix1.setLength(0);
			prefix1.append("ExceptionOutput").append("[").append(realIndex)
					.append("]");
			this.logToErrorFile(prefix1.toString(), entity, output1.toString());

			// Keeps what was parsed before the exception. For example, if the loss parsed as 20
			// but a delay failed, loss 20 and availability 100 are reported with both delays at
			// -1. A loss of 0 is reported as -1 with availability -1.
			if (minDelay <= 0) {
				addValueToResultSet(realIndex, minDelayIndex, -1.0);
			} else {
				addValueToResultSet(realIndex, minDelayIndex, minDelay);
			}
			if (avgDelay <= 0) {
				addValueToResultSet(realIndex, avgDelayIndex, -1.0);
			} else {
				addValueToResultSet(realIndex, avgDelayIndex, avgDelay);
			}
			if (lossPct <= 0) {
				addValueToResultSet(realIndex, lossPctIndex, -1.0);
				availability = -1;
			} else {
				addValueToResultSet(realIndex, lossPctIndex, lossPct);
			}
			if (numOutputFields > availabilityIndex) {
				addValueToResultSet(realIndex, availabilityIndex, availability);
			}

			// The exception path returns true, so it does not make the overall result false.
			return true;
		}

		return true;
	}

	/**
	 * The first character must be a letter, digit or underscore, and later characters may also be
	 * '.' or '-'. Spaces and every other character are rejected before the target goes into a
	 * command.
	 */
	private static boolean isHostName(String target) {
		return target != null
				&& target.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*");
	}
}
