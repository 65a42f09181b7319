/*
 * Collects text lines produced by an agent-side data script or command, or taken from canned
 * static data, and appends them as delimited records to a per-test file in the agent data
 * directory. Lines enter through addLine. They come either from callExecuteProgram, after
 * loadScript, loadVBScript or loadCommand has built the command line, or from uploadStaticDataDD.
 * uploadResults then joins the buffered lines, writes one record per measure name and empties the
 * buffer. The separators, OS name and install directory are static and are set once by the first
 * constructor, so every instance shares them. Appends to the same file are serialized through a
 * per-file lock kept in a static table.
 */
import com.eg.EgDbInfo;
import com.eg.EgLangInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgTest_DD
{

	/**
	 * Maps each output file path to its own lock object, so instances writing the same test's file
	 * append one at a time while writes to different files can proceed in parallel.
	 */
	public static Hashtable usedToSyncFileAccess = new Hashtable();

	String scriptPath = "";

	String scriptFile = "";

	String testName = "";

	String errorMsg = null;

	Process process = null;

	/**
	 * Pending result lines, each already ending in resultSep; addLine fills it, and uploadResults
	 * or clear empties it.
	 */
	ArrayList output = null;

	public static com.eg.EgDateInfo dateInfo;

	public static com.eg.EgConfigInfo configInfo;

	public static long timeout;

	public static String installDir;

	public static String OS;

	/**
	 * Windows environment variables parsed from the output of SET; filled only when this instance
	 * performs the one-time static setup, or later when loadVBScript finds it empty.
	 */
	Hashtable envHash;

	public static String fieldSep;

	public static String resultSep;

	private String fileName = null;

	static
	{
		dateInfo = new com.eg.EgDateInfo();

		configInfo = new com.eg.EgConfigInfo("agent");

		// The overall limit checkForTimeout waits for a script thread: twice the configured
		// response-code timeout, compared against summed System.currentTimeMillis differences.
		timeout = 2L * com.eg.EgConfigInfo.getResponseCodeTimeout;

		installDir = null;

		OS = null;

		fieldSep = null;

		resultSep = null;

	}

	public EgTest_DD(String tstname)
	{
		envHash = new Hashtable();
		testName = tstname;
		// The output path is the agent data directory plus the test name and "_DD", so every
		// instance for the same test appends to the same file.
		fileName = com.eg.EgConfigInfo.egAgentDataDir + testName + "_DD";
		output = new ArrayList();

		// Double-checked setup: the unsynchronized test skips the lock once all three statics are
		// set, and the second test inside the lock stops two threads from both running it, with
		// configInfo serving as the shared monitor.
		if (fieldSep == null || OS == null || installDir == null)
		{

			synchronized (configInfo)
			{
				if(fieldSep == null || OS == null || installDir == null)
				{
		
					installDir = com.eg.EgInstallInfo.getInstallDir();
		
					// Lower-cased so that the "win" checks here and in the load methods match any
					// name containing "Windows".
					OS = System.getProperty("os.name").toLowerCase();
		
					if (OS.indexOf("win") > -1)
					{
						// Fills envHash only on Windows; loadVBScript depends on the SystemRoot
						// entry found by this lookup.
						findWindowsEnvironmentVariable();
					}
		
					com.eg.EgTesterInfo testerInfo = new com.eg.EgTesterInfo("agent");
		
					// fieldSep joins the columns within one line (see uploadStaticDataDD), and
					// resultSep ends each line added by addLine.
					fieldSep = testerInfo.getDDSeparator1();
					resultSep = testerInfo.getDDSeparator2();
					testerInfo = null;
				}
			}
		}
	}

	/**
	 * Drops the buffered lines without writing them.
	 */
	public void clear()
	{
		output.clear();
	}

	/**
	 * Replaces every non-overlapping occurrence of old, scanning left to right and rebuilding the
	 * text in a buffer; for example ("a,,b", ",", "") gives "ab". Both purtext and old must be
	 * non-null.
	 */
	public static String findAndReplaceInfoString(String purtext, String old, String replacement)
	{
		StringBuffer newtext = new StringBuffer();
		while (purtext.indexOf(old) > -1)
		{
			newtext.append(purtext.substring(0, purtext.indexOf(old)) + replacement);
			purtext = purtext.substring(purtext.indexOf(old) + old.length(), purtext.length());
		}
		if (purtext.length() > 0)
		{
			newtext.append(purtext);
		}
		return newtext.toString();
	}

	/**
	 * Blank or null lines are dropped; single quotes become "&acute;" and each kept line ends with
	 * resultSep.
	 */
	public void addLine(String line)
	{
		if (line == null || line.trim().length() == 0)
		{
			return;
		}
		line = findAndReplace(line, "'", "&acute;");

		line = line + resultSep;
		output.add(line);
	}

	/**
	 * With both flags off, "a b,c|d#e#f" becomes "a_bc:d#e:f". index must be non-null, since it is
	 * trimmed first.
	 */
	public String getValidIndex(String index)
	{
		index = index.trim();
		if(! EgMainAgent.useSpaceInDescriptor)
			index =  index.replace(' ', '_');
		index = EgTest_DD.findAndReplaceInfoString(index, ",", "");
		index = index.replace('\'', '_');
		index = EgTest_DD.findAndReplaceInfoString(index, "\"", "");
		index = index.replace('|', ':');

		if(! EgMainAgent.allowHashInDesc)
		{
			// keep only the first '#', turn the rest into ':'
			int first = index.indexOf("#");
			if (first != index.lastIndexOf("#"))
			{
				String before = index.substring(0, first + 1);
				String after = index.substring(first + 1);
				after = after.replace('#', ':');

				index = before + after;
			}
		}

		if (index.length() > 128)
		{
			index = index.substring(0, 127);
		}
		return index;
	}

	/**
	 * Joins the buffered lines into one result, writes one record per measure name and empties the
	 * buffer. Returns false only when the output file cannot be opened; an empty buffer or a "++"
	 * or "++*" descriptor returns true without writing anything.
	 */
	public boolean uploadResults(String methodName, String measureName, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state)
	{
		if (output == null)
		{
			return true;
		}
		int size = 0;
		String result = "";

		// The info descriptor is sanitised and written in the sixth field of each record.
		String descriptor = getValidIndex(info);

		// This early return leaves the buffered lines in place, unlike the later paths, which
		// clear them.
		if (descriptor != null && (descriptor.equals("++") || descriptor.equals("++*")))
		{
			return true;
		}

		// A negative limit disables the length check below; the limit is read from the tester
		// configuration on each call.
		long maxDDUploadLen = new com.eg.EgTesterInfo("agent").getMaxDDUploadLength(testName);

		size = output.size();
		if (size == 0)
		{
			return true;
		}

		for (int ii = 0; ii < size; ii++)
		{
			result += (String) output.get(ii);
			// On break, the lines after the one that crossed the limit are discarded, because the
			// whole buffer is cleared below.
			if (maxDDUploadLen >= 0 && result.length() > maxDDUploadLen)
			{
				logToErrorFile("WARN ", "Length of the DD measure is larger than specified limit for test " + testName);
				logToErrorFile("WARN ", "Skipping DD content for test " + testName + " which is more than " + maxDDUploadLen + " characters ...");
				break;
			}
		}

		int len = result.length();

		output.clear();

		// Removes the resultSep that addLine put after the last line, so the result ends with data
		// rather than a separator.
		if (result.lastIndexOf(resultSep) > 0)
		{
			result = result.substring(0, len - resultSep.length());
		}

		Vector networkinfo = new Vector();
		// "a,b" gives one record for "a" and one for "b"; methodName is then added unless
		// already present.
		if (measureName.indexOf(",") > -1)
		{
			StringTokenizer tokens = new StringTokenizer(measureName, ",");
			while (tokens.hasMoreTokens())
			{
				networkinfo.add(tokens.nextToken());
			}
		}
		else if (!networkinfo.contains(measureName))
		{
			networkinfo.add(measureName);
		}
		// methodName gets its own record, so measureName "a,b" with methodName "m" writes three
		// lines: one each for a, b and m.
		if (!networkinfo.contains(methodName))
		{
			networkinfo.add(methodName);
		}
		int networkinfoSize = networkinfo.size();

		if (networkinfoSize > 0)
		{

			// The table is checked once without its lock and again inside it, so only one lock
			// object is created per file. A fresh Boolean per file keeps different files from
			// sharing a monitor.
			Boolean lock = (Boolean) usedToSyncFileAccess.get(fileName);
			if (lock == null)
			{
				synchronized (usedToSyncFileAccess)
				{
					lock = (Boolean) usedToSyncFileAccess.get(fileName);
					if (lock == null)
					{
						lock = new Boolean(true);
						usedToSyncFileAccess.put(fileName, lock);
					}
				}
			}
			synchronized (lock)
			{
				PrintWriter outFile = null;
				com.eg.EgTesterInfo tstInfo = null;
				boolean isDescriptorEncrypted = false;

				try
				{
					// Opened in append mode with UTF-8 encoding, so each upload adds its records
					// after those already in the file.
					outFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName, true), "UTF-8"));
				}
				catch (IOException e)
				{
					System.err.println("Cannot open output file " + fileName);
					return false;
				}

				for (int ii = 0; ii < networkinfoSize; ii++)
				{
					// Each record is ten fields joined by "$&$": test, measure, reporting name,
					// port, site, descriptor, host, time, state, and the result text with its
					// newlines turned into spaces.
					StringBuffer buffer = new StringBuffer();

					// With global encryption, every field, including the result, is encrypted
					// separately; otherwise only the descriptor may be encrypted, depending on the
					// per-test setting read below.
					if (EgMainAgent.isEncryptionRequired)
					{
						buffer.append(com.eg.EgCrypt.encrypt(testName));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt((String) networkinfo.get(ii)));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(reportingName));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(portNo));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(siteName));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(descriptor));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(msmtHost));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(msmtTime));
						buffer.append("$&$");
						buffer.append(com.eg.EgCrypt.encrypt(state));
						buffer.append("$&$");

						if (result != null && result.length() > 0)
						{
							buffer.append(com.eg.EgCrypt.encrypt(findAndReplaceInfoString(result, "\n", " ")));
						}
						else
						{
							buffer.append(com.eg.EgCrypt.encrypt(result));
						}
					}
					else
					{
						buffer.append(testName);
						buffer.append("$&$");
						buffer.append((String) networkinfo.get(ii));
						buffer.append("$&$");
						buffer.append(reportingName);
						buffer.append("$&$");
						buffer.append(portNo);
						buffer.append("$&$");
						buffer.append(siteName);
						buffer.append("$&$");
						// The tester configuration is read once per call, on the first unencrypted
						// record, and reused for the remaining records.
						if (tstInfo == null)
						{
							tstInfo = new com.eg.EgTesterInfo("agent");
							isDescriptorEncrypted = tstInfo.isEncryptedDescriptor(testName);
						}
						if(isDescriptorEncrypted)
							buffer.append(com.eg.EgCrypt.encrypt(descriptor));
						else
							buffer.append(descriptor);
						buffer.append("$&$");
						buffer.append(msmtHost);
						buffer.append("$&$");
						buffer.append(msmtTime);
						buffer.append("$&$");
						buffer.append(state);
						buffer.append("$&$");

						if (result != null && result.length() > 0)
						{
							buffer.append(findAndReplaceInfoString(result, "\n", " "));
						}
						else
						{
							buffer.append(result);
						}
					}

					String tmp = buffer.toString();
					if (tmp != null && tmp.trim().length() > 0)
						outFile.println(tmp);
				}

				// Closing flushes the writer, and it happens inside the file lock, so another
				// instance cannot interleave its records with these.
				outFile.close();
			}
		}
		output.clear();
		networkinfo.removeAllElements();
		return true;
	}

	/**
	 * Sleeps until the dateInfo clock reaches start plus sleepLength, re-measuring after each
	 * sleep so that an early wake-up sleeps again for the remainder. Each sleep lasts at least
	 * EgAgentCommon.minimumSleep, so the total can exceed sleepLength, and interruptions are
	 * ignored.
	 */
	private void suspendForPeriod(long sleepLength)
	{
		long startTime = dateInfo.egetUTCDate();
		long endTime = startTime + sleepLength;
		long timeLeft = sleepLength;
		while (timeLeft > 0)
		{
			if (timeLeft < EgAgentCommon.minimumSleep)
			{
				timeLeft = EgAgentCommon.minimumSleep;
			}
			try
			{
				Thread.sleep(timeLeft);
			}
			catch (Exception e)
			{
			}
			timeLeft = endTime - dateInfo.egetUTCDate();
		}
	}

	/**
	 * Polls the script thread about every 250 ms. It returns true once the thread's done flag is
	 * set; once the summed wait reaches timeout, it interrupts and stops the thread and returns
	 * false. For example, with a timeout of 600 the waits are roughly 250, 250 and then 100, after
	 * which the thread is stopped.
	 */
	private boolean checkForTimeout(DDThread dde)
	{
		long cumulativeTime = 0;
		long myTimeout = 250;
		long myStart = 0, myEnd = 0;
		for (;;)
		{
			myStart = System.currentTimeMillis();
			suspendForPeriod(myTimeout);
			if (dde.done)
			{
				break;
			}
			myEnd = System.currentTimeMillis();
			long diff = myEnd - myStart;
			cumulativeTime += diff;
			// A negative difference means the wall clock stepped back, and it is handled the same
			// way as a timeout.
			if (cumulativeTime >= timeout || diff < 0)
			{
				dde.interrupt();
				Thread.currentThread().yield();
				dde.stop();
				return false;
			}
			else
			{
				// Shortens the last wait to the time remaining, so the summed waits do not run
				// past timeout.
				myTimeout = (timeout - cumulativeTime < myTimeout) ? timeout - cumulativeTime : myTimeout;
				if (myTimeout <= 0)
				{
					// the script ran longer than allowed; stop it
					dde.interrupt();
					Thread.currentThread().yield();
					dde.stop();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * On Windows the script runs through "cmd /c" from installDir\bin\dd; elsewhere the path under
	 * installDir/bin/dd is executed directly. Its output stays buffered until uploadResults.
	 */
	public void loadScript(String filename)
	{
		if (OS.indexOf("win") > -1)
		{
			this.scriptFile = filename;
			scriptPath = "cmd /c " + installDir + "\\bin\\dd\\" + this.scriptFile;
		}
		else
		{
			scriptPath = installDir + "/bin/dd/" + filename;
		}
		callExecuteProgram();
	}

	/**
	 * Runs a VBScript through cscript.exe from the Windows system folder. Does nothing when not on
	 * Windows or when SystemRoot cannot be found.
	 */
	public void loadVBScript(String filename)
	{
		String systemRoot = null;
		if (OS.indexOf("win") > -1)
		{
			this.scriptFile = filename;
			// envHash is filled only by the instance that did the static setup, so other instances
			// load the environment here first.
			if (envHash.isEmpty())
			{
				findWindowsEnvironmentVariable();
			}
			systemRoot = (String) envHash.get("SystemRoot");
			if (systemRoot != null && systemRoot.length() > 0)
			{
				scriptPath = "cmd /c " + systemRoot + "\\system32\\cscript.exe " + installDir + "/bin/dd/" + filename;
				callExecuteProgram();
			}
		}
	}

	/**
	 * Builds the same command line as loadScript.
	 */
	public void loadCommand(String filename)
	{
		if (OS.indexOf("win") > -1)
		{
			this.scriptFile = filename;
			scriptPath = "cmd /c " + installDir + "\\bin\\dd\\" + this.scriptFile;
		}
		else
		{
			scriptPath = installDir + "/bin/dd/" + filename;
		}
		callExecuteProgram();
	}

	/**
	 * Runs scriptPath and adds each line of the first list returned by getExecOutputLines; a null
	 * or empty result adds nothing, and addLine drops blank lines.
	 */
	public void callExecuteProgram()
	{
		EgUtilities util = EgUtilities.createInstance();
		System.out.println("PATH = " + scriptPath);
		ArrayList lines = util.getExecOutputLines(scriptPath);
		if(lines != null && lines.size() > 0){
			ArrayList innerlines = (ArrayList) lines.get(0);
			if(innerlines != null && innerlines.size() > 0){
				int linessize = innerlines.size();
				for(int ii = 0; ii < linessize; ii++){
					addLine((String)innerlines.get(ii));
				}
			}
		}
	}

	/**
	 * Appends "time level: message" to the agent error file, opening and closing it on each call.
	 * If the file cannot be opened, it reports to stderr and drops the message. The lock covers
	 * this instance only, so different instances can write at the same time.
	 */
	public synchronized void logToErrorFile(String errLevel, String errorMsg)
	{
		PrintWriter outFile = null;
		String errTime = dateInfo.egetDate();

		try
		{
			outFile = new PrintWriter(new FileWriter(com.eg.EgConfigInfo.egAgentErrorFile, true));
		}
		catch (Exception e)
		{
			System.err.println("Cannot open log file ");
			return;
		}
		outFile.println(new String(errTime + " " + errLevel + ": " + errorMsg));
		outFile.close();
		outFile = null;
	}

	/**
	 * Same as the two-argument form, with the class name placed between the level and the message.
	 */
	public synchronized void logToErrorFile(String errLevel, String classname, String errorMsg)
	{
		PrintWriter outFile = null;
		String errTime = dateInfo.egetDate();

		try
		{
			outFile = new PrintWriter(new FileWriter(com.eg.EgConfigInfo.egAgentErrorFile, true));
		}
		catch (Exception e)
		{
			System.err.println("Cannot open log file ");
			return;
		}
		outFile.println(new String(errTime + " " + errLevel + " " + classname + ": " + errorMsg));
		outFile.close();
		outFile = null;
	}

	/**
	 * Runs the SET command and stores each "name=value" line in envHash. The value is the trimmed
	 * text up to the next '=', and lines without two non-empty parts are skipped.
	 */
	private void findWindowsEnvironmentVariable()
	{
		EgUtilities util = EgUtilities.createInstance();
		
		ArrayList lines = util.getExecOutputLines("SET");
		if(lines != null && lines.size() > 0){
			ArrayList innerlines = (ArrayList) lines.get(0);
			if(innerlines != null && innerlines.size() > 0){
				String line = "";
				StringTokenizer st = null;
				String key = "";
				String value = "";
				int size = innerlines.size();
		
				for (int ii = 0; ii < size; ii++)
				{
					line = (String) innerlines.get(ii);
					if (line != null && line.indexOf("=") >= 0)
					{
		
						st = new StringTokenizer(line, "=");
						if (st.countTokens() >= 2)
						{
							key = st.nextToken();
							value = st.nextToken().trim();
							envHash.put(key, value);
						}
					}
				}
			}
		}
	}

	/**
	 * Rounds half away from zero and builds the digits by hand: first the integer part, then the
	 * fraction shifted by 10^places with a leading 1 added so that leading zeros survive. For
	 * example, round(0.04, 2) gives 0.045, so "0", then (long)(1.045*100) = 104, giving "0.04".
	 * The formatValue result is used unless it is null or blank.
	 */
	public String round(double d, int places)
	{
		if (places <= 0)
		{
			// With no decimal places the value is rounded by adding ±0.5 and truncating to int, so
			// 2.6 gives 3 and -2.6 gives -3.
			return "" + (int) (d + ((d > 0) ? 0.5 : -0.5));
		}
		String strRet = "";
		if (d < 0)
		{
			strRet = strRet + "-";
			d = -d;
		}
		d = d + 0.5 * Math.pow(10, -places);

		if (d >= 1)
		{
			long u = (long) d;
			strRet = strRet + u;
			d = d - u;
		}
		else
		{
			strRet = strRet + "0";
		}
		if (d > 0)
		{
			long pl = (long) ((d + 1) * Math.pow(10, places));
			String s = "" + pl;

			strRet = strRet + "." + s.substring(1);
		}

		String tmpRet = com.eg.EgDbInfo.formatValue(strRet);
		if (tmpRet == null || tmpRet.trim().length() == 0)
		{
			return strRet;
		}
		else
		{
			return tmpRet;
		}

	}

	/**
	 * Works like findAndReplaceInfoString, but if any argument is null it returns originalString
	 * unchanged instead of failing.
	 */
	public String findAndReplace(String originalString, String stringToBeReplaced, String replacingString)
	{
		if (originalString == null || stringToBeReplaced == null || replacingString == null)
		{
			return originalString;
		}

		StringBuffer newtext = new StringBuffer();
		while (originalString.indexOf(stringToBeReplaced) > -1)
		{
			newtext.append(originalString.substring(0, originalString.indexOf(stringToBeReplaced)) + replacingString);
			originalString = originalString.substring(originalString.indexOf(stringToBeReplaced) + stringToBeReplaced.length(), originalString.length());
		}
		if (originalString.length() > 0)
		{
			newtext.append(originalString);
		}
		return newtext.toString();
	}

	public static double getDoubleValue(String strValue)
	{
		return EgLangInfo.getDoubleValue(strValue);
	}

	
	/**
	 * Resolves each comma-separated address through EgDnsManager and returns the distinct names
	 * joined by commas, in input order. "-" and "N/A" entries, unresolved addresses and repeated
	 * names are skipped; for example, "x,-,y" with both resolving to the same name returns that
	 * name once. Null or empty input gives "".
	 */
	public String getDNSHostName(String ipAddresses) 
    {
		String hostNames = "";
		if(ipAddresses == null || ipAddresses.length() <= 0)
			return hostNames;
		 EgDnsManager dnsManager = EgDnsManager.getInstance();
		 Vector hosts = new Vector();
		 StringTokenizer st = new StringTokenizer(ipAddresses,",");
		 int size = st.countTokens();
		 if(size > 0)
		 {
			 String currentHost = null;
			 for(int i=0; i<size; ++i)
			 {
				currentHost = st.nextToken();
				if(currentHost == null || currentHost.equals("-") ||  currentHost.equalsIgnoreCase("N/A"))
					continue;
				currentHost = dnsManager.getHostName(currentHost);
				if(currentHost == null || currentHost.length() == 0 || hosts.contains(currentHost))
						continue;
				hosts.add(currentHost);
				hostNames = (hostNames.length() == 0) ? currentHost : (hostNames + "," +currentHost) ;
			 }
		 }
		 return hostNames;
    }
	
	/**
	 * Uses canned rows when eg_staticdata.ini enables STATIC_DATA for "entity-reportingName": the
	 * rows stored under info are buffered and uploaded. Returns true whenever static data is
	 * enabled, even if there were no rows or the upload failed, and false otherwise.
	 */
	protected boolean uploadStaticDataDD(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		IniFile inifile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_staticdata.ini");

		String isStaticDataRequired = inifile.getValue("STATIC_DATA", test.entity + "-" + reportingName);
		String isdebugON = inifile.getValue("DEBUG", test.entity);

		StaticDDData staticData = null;

		if (isStaticDataRequired.equalsIgnoreCase("true") || isStaticDataRequired.equalsIgnoreCase("yes"))
		{
			if (isdebugON.equalsIgnoreCase("true") || isdebugON.equalsIgnoreCase("yes"))
			{
				staticData = new StaticDDData(test.entity, reportingName, methodName, true);
			}
			else
			{
				staticData = new StaticDDData(test.entity, reportingName, methodName, false);
			}
			ArrayList dummyData = (ArrayList) staticData.getMeasureData().get(info);
			if (dummyData != null && dummyData.size() != 0)
			{
				int sq_size = dummyData.size();
				String data = "";
				for (int k = 0; k < sq_size; ++k)
				{
					String dummyLine = (String) dummyData.get(k);
					// Business transaction rows are kept whole, with each GUIDTOREPLACE marker
					// swapped for a fresh random GUID; a failure there skips only that row.
					if (test.entity.equalsIgnoreCase("BusinessTransTest"))
					{
						if (dummyLine.length() > 0)
						{
							try
							{
								addLine(EgManagementBase.stringReplaceAll(dummyLine, "GUIDTOREPLACE", EgManagementBase.getRandomGuid()));
							}
							catch (Exception e)
							{
								System.out.println("Exception occured in changing BTM GUID in EgTest_DD...");
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Other rows are tab-separated: each column is trimmed and the columns are
						// joined with fieldSep, so "a\t b " becomes "a" + fieldSep + "b".
						// Consecutive tabs yield no empty column, because StringTokenizer skips
						// them.
						StringTokenizer sq_st1 = new StringTokenizer(dummyLine, "\t");
						data = "";
						if (sq_st1.hasMoreTokens())
						{
							String token = sq_st1.nextToken().trim();
							data += token;
						}
						while (sq_st1.hasMoreTokens())
						{
							data += fieldSep;
							String token = sq_st1.nextToken().trim();
							data += token;
						}
						if (data.length() > 0)
						{
							addLine(data);
						}
					}
				}

				if (!uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state))
				{
					System.out.println("Exception occured in uploading dummy data for the test " + test);
				}
				else
				{
					System.out.println("uploaded dummy data successfully for the test " + test);
				}
			}
			else
			{
				System.out.println("Data is empty for test " + test);

			}

			return true;
		}
		else
		{

			return false;
		}
	}
}
