/*
 * The constructor turns the arguments into parallel per-URL arrays; slots without a content or
 * credential entry hold "none". executeTest then builds one command per URL and runs it either
 * directly or in threads, up to maxThreads at once. Each run's output lines go to
 * processHttpResults, which adds them to the result set, and updateAllResultSets runs once every
 * URL is done. encryptPwdHash maps each full command to a password-free form used only in
 * messages. A subclass picks the class to run by setting httpClass in its constructor.
 */
import com.eg.EgURL;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Web site test: fetches each configured URL in a separate JVM (EgHttpGet, which measures
 * availability, DNS, TCP connect, server response, content validity, response code, content
 * length and transfer time) and reports the "key*meterNum*value" lines it prints, one descriptor
 * per URL. Arguments: -url "desc:url|desc2:url2", -content "mode:text|...", -credentials
 * "user:pass|...", -timeout seconds, -host, -port; all others are passed on to EgHttpGet.
 */
public class HttpTest extends EgTest {

	private EgUtilities egutil = null;
	private String[] urlList = new String[0];
	private String[] desc = new String[0];
	private String[] userList = new String[0];
	private String[] passList = new String[0];
	private String[] contentList = new String[0];
	private String[] contentMode = new String[0];
	private String argumentsForTest = "";
	private long timeOut = 10L;
	/** The class run for each URL. */
	protected String httpClass = "EgHttpGet";
	private Hashtable encryptPwdHash = new Hashtable();

	public static void main(String[] args) {
		new HttpTest(args).executeTest();
	}

	public HttpTest(String[] args) {
		super(args);
		// With fewer than two arguments the arrays stay empty, so executeTest runs no URL.
		if (args.length < 2) {
			System.err.println("Usage: HttpTest -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -cookieFile <cookieFile>");
			return;
		}
		egutil = EgUtilities.createInstance();
		String urls = null;
		String content = "";
		String users = "";
		for (int i = 0; i < args.length; i++) {
			// Each recognised flag consumes the next argument; a flag that comes last has no value
			// and is ignored.
			if (args[i].equals("-url") && i + 1 < args.length) {
				urls = args[++i];
			} else if (args[i].equals("-host") && i + 1 < args.length) {
				targetHost = args[++i];
				argumentsForTest += " -host " + targetHost;
			} else if (args[i].equals("-port") && i + 1 < args.length) {
				portNo = args[++i];
				argumentsForTest += " -port " + portNo;
			} else if (args[i].equalsIgnoreCase("-timeout") && i + 1 < args.length) {
				try {
					// "-timeout abc" or a negative number falls back to 10.
					timeOut = Long.parseLong(args[++i]);
				} catch (NumberFormatException e) {
					timeOut = 10L;
				}
				if (timeOut < 0)
					timeOut = 10L;
			} else if (args[i].equalsIgnoreCase("-content") && i + 1 < args.length) {
				content = args[++i];
			} else if (args[i].equals("-credentials") && i + 1 < args.length) {
				users = args[++i];
			} else if (i + 1 < args.length) {
				// Any other pair is passed through as it stands: "-proxyHost p" appends "
				// -proxyHost p" to every command.
				argumentsForTest += " " + args[i] + " " + args[++i];
			}
		}
		if (urls == null)
			urls = "";

		// "desc:url" entries separated by '|'
		StringTokenizer st = new StringTokenizer(urls, "|");
		int numUrls = st.countTokens();
		urlList = new String[numUrls];
		desc = new String[numUrls];
		for (int j = 0; j < numUrls; j++) {
			String entry = st.nextToken();
			int index = entry.indexOf(":");
			if (index >= 0) {
				desc[j] = entry.substring(0, index);
				urlList[j] = entry.substring(index + 1);
			} else {
				desc[j] = entry;
				urlList[j] = entry;
			}
		}

		contentList = new String[numUrls];
		contentMode = new String[numUrls];
		userList = new String[numUrls];
		passList = new String[numUrls];
		for (int i = 0; i < numUrls; i++) {
			contentList[i] = "none";
			contentMode[i] = "none";
			userList[i] = "none";
			passList[i] = "none";
		}
		st = new StringTokenizer(content, "|");
		// Entries are matched to URLs by position, and extra entries are ignored. An entry without
		// a colon leaves "none"; "m:abc" gives mode "m" and text "abc".
		for (int j = 0; st.hasMoreTokens() && j < numUrls; j++) {
			String str = st.nextToken();
			int ix = str.indexOf(":");
			if (ix >= 0) {
				contentMode[j] = str.substring(0, ix);
				contentList[j] = str.substring(ix + 1);
			}
		}
		st = new StringTokenizer(users, "|");
		for (int j = 0; st.hasMoreTokens() && j < numUrls; j++) {
			String str = st.nextToken();
			int ix = str.indexOf(":");
			if (ix >= 0) {
				userList[j] = str.substring(0, ix);
				passList[j] = str.substring(ix + 1);
			}
		}
		// meterNum values from 0 to 9 are the only ones processHttpResults keeps.
		numOutputFields = 10;
	}

	/** The command that starts the given class in a new JVM with the agent's class path. */
	protected String getJavaCommand(String className) {
		String osname = System.getProperty("os.name");
		boolean isWindowsOS = osname != null && osname.toLowerCase().indexOf("win") >= 0;
		String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Crash logs and heap dumps of the child JVM are sent to the null device.
		String errorOptions = isWindowsOS ? "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash"
				: "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
		String cmd = "\"" + javaBin + "\" " + errorOptions + " -cp \"" + System.getProperty("java.class.path") + "\" " + className + " ";
		if (isWindowsOS)
			cmd = "cmd.exe /c " + cmd;
		return cmd;
	}

	public boolean executeTest() {
		try {
			initTest();
			String cmd = getJavaCommand(httpClass);
			encryptPwdHash = new Hashtable();
			errorMsg = "";
			Vector threads = new Vector();
			for (int k = 0; k < urlList.length; k++) {
				String url = urlList[k];
				// URLs holding '%' go through EgURL's decoding before the encoding step below.
				if (url.indexOf("%") > -1) {
					url = new EgURL(url).getDecodedURL();
				}
				String sendURL = new EgURL(url).getEncodedURL();
				String urlCommand = cmd + " -url \"" + sendURL + "\" " + argumentsForTest + " -contentMode " + contentMode[k]
						+ " -content \"" + EgCrypt.encrypt(contentList[k]) + "\" -user " + userList[k] + " -pass " + passList[k]
						+ " -timeout " + timeOut;
				// the password is kept out of the messages
				encryptPwdHash.put(urlCommand, cmd + " -url \"" + sendURL + "\" " + argumentsForTest + " -contentMode "
						+ contentMode[k] + " -user " + userList[k] + " -timeout " + timeOut);
				// Threads are used only for two or more URLs with maxThreads above 1. While the
				// list is full the loop waits in 500 ms steps.
				if (urlList.length > 1 && maxThreads > 1) {
					while (threads.size() >= maxThreads) {
						suspendForPeriod(500);
					}
					synchronized (this) {
						threads.add(startThread(urlList[k], desc[k], urlCommand, threads));
					}
				} else {
					ArrayList output = egutil.getExecOutputLines(urlCommand);
					// Fewer than two output lists, or an empty standard output, count as a failed
					// run. The message names the command without its password.
					if (output == null || output.size() < 2) {
						errorMsg += "Failed to run " + getErrString(urlCommand) + "\n";
						continue;
					}
					ArrayList standardOut = (ArrayList) output.get(0);
					if (standardOut == null || standardOut.size() == 0) {
						errorMsg += "Failed to run " + getErrString(urlCommand) + "\n";
						continue;
					}
					try {
						processHttpResults(standardOut, urlList[k], desc[k]);
					} catch (Exception e) {
						errorMsg += "Error in " + getClass().getName() + " for " + getErrString(urlCommand) + " " + e.toString() + "\n";
					}
				}
			}
			// Waits until every thread has left the list, so their results are added before
			// updateAllResultSets.
			while (threads.size() > 0) {
				suspendForPeriod(500);
			}
			updateAllResultSets();
			// Returns true only when no URL added to errorMsg.
			return errorMsg.equals("");
		} catch (Exception e) {
			System.out.println("[" + getClass().getName() + "] Exception in executeTest : " + e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/** Runs one URL command in its own thread; the thread removes itself from the list when done. */
	protected Thread startThread(String url, String description, String urlCommand, Vector threads) {
		return new EgHttpThread(this, url, description, urlCommand, threads);
	}

	/** The command as it may be shown in a message (without the password). */
	public String getErrString(String errCmd) {
		if (encryptPwdHash != null && encryptPwdHash.containsKey(errCmd))
			return (String) encryptPwdHash.get(errCmd);
		return errCmd;
	}

	/**
	 * Takes the "key*meterNum*value" lines of the fetch; the part of the key after '+' (the URL)
	 * is replaced by the URL's description.
	 */
	public synchronized void processHttpResults(ArrayList output, String url, String desc) {
		for (int n = 0; n < output.size(); n++) {
			String line = (String) output.get(n);
			StringTokenizer strTok = new StringTokenizer(line, "*");
			int count = strTok.countTokens();
			if (count < 3)
				continue;
			String key = "";
			for (int i = 0; i < (count - 2); i++) {
				key += strTok.nextToken();
				if (i != count - 3)
					key += "*";
			}
			int plus = key.indexOf("+");
			if (plus >= 0)
				key = key.substring(0, plus + 1) + desc;
			int meterNum;
			double value;
			try {
				meterNum = Integer.parseInt(strTok.nextToken().trim());
				value = Double.parseDouble(strTok.nextToken().trim());
			} catch (NumberFormatException e) {
				// a line of other output that happens to hold '*'
				continue;
			}
			// Meters at or above numOutputFields are dropped.
			if (meterNum < numOutputFields)
				addValueToResultSet(key, meterNum, value);
		}
	}

	/**
	 * Sleeps again until the deadline passes, so a sleep that is interrupted or wakes early
	 * resumes for the remaining time. Each sleep is at least EgAgentCommon.minimumSleep long, so
	 * the wait can run past the deadline by up to that amount.
	 */
	private void suspendForPeriod(long timeToSuspend) {
		long endTime = System.currentTimeMillis() + timeToSuspend;
		long currTime = timeToSuspend;
		while (currTime > 0) {
			currTime = (currTime < EgAgentCommon.minimumSleep) ? EgAgentCommon.minimumSleep : currTime;
			try {
				Thread.sleep(currTime);
			} catch (InterruptedException ie) {
			}
			currTime = endTime - System.currentTimeMillis();
		}
	}
}
