/*
 * Builds a shell or batch script at construction that changes into a configured directory and runs
 * `list_readu EVERY` from the configured path's bin folder. Each measurement run executes that
 * script on a worker thread and keeps the non-blank lines between the "Active Group Locks" header
 * and the "Active Record Locks" header. It groups those lines by their sixth token and reports one
 * measure per group: the number of lines in it. The per-group rows stay in
 * `activeGroupLockCountDDHT`, where `UnivDBAcGrLkTest_DD` reads them for diagnosis, and they build
 * up across runs until `freeTest` replaces the table.
 */
import com.eg.EgDbInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UnivDBAcGrLkTest extends GenericTest {

	private static final int UNIVERSE_DATABASE_ACTIVE_GROUP_LOCK_MEASURE_COUNT = 1;

	private static final String LIST_READU_EVERY_COMMAND = "list_readu EVERY";

	/**
	 * Twelve-hour clock with an AM/PM marker, used only to timestamp `printOut` lines.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	public Hashtable activeGroupLockCountDDHT = new Hashtable();

	private static String fieldSep = new String(""); // to get dd separators
	private static String syncLock = new String("x"); // to synchronise the
														// dd seperators
														// call

	String cmd = null;
	String cliPath = "";
	String eclipsePath = "none";
	String str_timeout = "";
	String sys_OS = null;
	/**
	 * Used when the timeout parameter is empty or does not parse as a long.
	 */
	long tmp_timeout = 300; // default is 300
	boolean needScriptFile = false;
	private String eg_dir = "";
	private String cmdToExec = null;

	public UnivDBAcGrLkTest(String args[]) {
		super(args);
		setMeasureCount(UNIVERSE_DATABASE_ACTIVE_GROUP_LOCK_MEASURE_COUNT);

		// Universe path
		cliPath = getValueForParam("universe_shell_path");

		// eclipse path
		eclipsePath = getValueForParam("eclipse_path");
		// An eclipse path that is null, blank, or "none"/"null" in any case counts as absent, and
		// the script then changes into the shell path instead.
		if ((eclipsePath == null) || (eclipsePath.trim().length() == 0)
				|| eclipsePath.equalsIgnoreCase("NONE")
				|| eclipsePath.equalsIgnoreCase("NULL")) {
			needScriptFile = false;
		} else {
			needScriptFile = true;
		}

		// timeout variable
		str_timeout = getValueForParam("timeout");
		if (str_timeout == null || str_timeout.trim().length() == 0) {
			tmp_timeout = 300;
		} else {
			try {
				tmp_timeout = Long.parseLong(str_timeout);
			} catch (Exception tm) {
				putErrorMessageToLogfile("In constructor===>timeout "
						+ tm.toString());
				tmp_timeout = 300;
			}
		}

		// get the system name
		sys_OS = System.getProperty("os.name");
		// Without an OS name the constructor stops here, so `cmd` and `cmdToExec` stay null and
		// the field separator is not fetched.
		if (sys_OS == null) {
			putErrorMessageToLogfile("In constructor===> Operating System Name not Found");
			return;
		}

		sys_OS = sys_OS.trim().toUpperCase();
		if (sys_OS.trim().startsWith("WIN")) {
			cliPath = cliPath.replace('/', '\\');
		} else {
			cliPath = cliPath.replace('\\', '/');
		}
		printOut("sys_OS  :" + sys_OS);

		// Command
		String pathSep = sys_OS.trim().startsWith("WIN") ? "\\" : "/";
		// The closing quote comes after "bin" so that spaces in the path survive; for example,
		// "/opt/uv" on Linux gives "/opt/uv/bin"/list_readu EVERY, with the quotes around the
		// directory part.
		cmd = "\"" + cliPath + pathSep + "bin\"" + pathSep + LIST_READU_EVERY_COMMAND;
		printOut("Command to execute >> " + cmd);

		PrintWriter bcwr = null;
		String tempScriptFile = null;
		eg_dir = EgInstallInfo.getInstallDir();

		// The host and reporting name are part of the file name, so each test instance on the
		// agent writes its own script; Windows scripts go to lib and all others to bin.
		if (sys_OS.trim().startsWith("WIN")) {
			tempScriptFile = eg_dir + "\\lib\\eg_" + targetHost + "_"
					+ reportingName + "_list_readu_uvsh_AcGrLk.bat";
		} else {
			tempScriptFile = eg_dir + "/bin/eg_" + targetHost + "_"
					+ reportingName + "_list_readu_uvsh_AcGrLk.sh";
		}

		try {

			File missingFile = null;
			// Any old script is deleted first, and a failed delete is ignored because the new
			// FileOutputStream truncates the file anyway.
			try {
				missingFile = new File(tempScriptFile);
				if (missingFile.exists()) {
					missingFile.delete();
				}
				missingFile = null;
			} catch (Exception imp1) {
				if (missingFile != null) {
					missingFile = null;
				}
			}
			bcwr = new PrintWriter(new FileOutputStream(new File(tempScriptFile)));

			String mypath = "";
			if (needScriptFile) {
				mypath = eclipsePath;
			} else {
				mypath = cliPath;
			}

			if (sys_OS.trim().startsWith("WIN")) {

				bcwr.println("@echo off");
				bcwr.println("cd /d " + mypath);

				// `cmd /c` runs the quoted command through the Windows command interpreter after
				// the drive-aware `cd /d`.
				bcwr.println("cmd /c " + cmd);
				bcwr.close();

			} else { // UNIX block

				bcwr.println("#!/bin/sh");

				bcwr.println("cd " + mypath);

				bcwr.println(cmd);
				bcwr.close();

				// The new shell script is made executable, or the later run could not start it
				// directly.
				EgUtilities.createInstance().getExecOutputLines(
						"chmod +x " + tempScriptFile);
			}

			bcwr = null;
			// This is set only when the script was fully written; if writing throws, `cmdToExec`
			// stays null.
			cmdToExec = tempScriptFile;
		} catch (Exception exp2) {

			if (bcwr != null) {
				try {
					bcwr.close();
					bcwr = null;
				} catch (Exception ebcwr) {
				}
			}

			exp2.printStackTrace();
		}

		// Get the Field separator once
		if (fieldSep.length() == 0) {
			// `fieldSep` is static, so only the first instance to get here queries `EgTesterInfo`,
			// and the second check stops concurrent constructors from fetching it twice.
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo eti = new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}

	/**
	 * When `diagnose` is true, only the parsing and printing run and no measures are added, which
	 * is how `main` uses it.
	 */
	public void debugComputeMeasures(Hashtable params, boolean diagnose) {

		// Collect the lock lines that follow the "Active Group Locks" header,
		// up to the "Active Record Locks" section
		ArrayList activeLockArrayList = new ArrayList();
		// 0 means the group-lock header has not been seen yet; 1 means lines are being collected.
		int readStatus=0;

		try {
			// `debug` is passed as the isErrStream flag; the result holds stdout lines at index 0
			// and stderr lines at index 1.
			ArrayList cmdoutput=executeCommand(cmdToExec, tmp_timeout, "uvsh", debug);
			printOut("Command output "+cmdoutput);
			// A null result comes from a failed thread start; an empty list comes from a thread
			// that did not finish.
			if((cmdoutput == null) || (cmdoutput.size()<2)) {
				putErrorMessageToLogfile("Active group lock measures not available");
				if(debug) printOut("computeMeasures  Active group lock measures not available");
				return ;
			}

			String line = "";
			ArrayList stdOutArrayList = (ArrayList)cmdoutput.get(0);
			ArrayList stdErrArrayList = (ArrayList)cmdoutput.get(1);

			// If there is some Standard Error Message, assume that there will not be any Standard Out Message
			if (stdErrArrayList!=null && stdErrArrayList.size()>0) {
				putErrorMessageToLogfile("Command Execution error" + stdErrArrayList);
				if(debug) printOut("computeMeasures:  Command Execution error" + stdErrArrayList);
				return ;
			}

			if((stdOutArrayList == null) || (stdOutArrayList.size()==0)) {
				putErrorMessageToLogfile("Active group lock measures not available");
				if(debug) printOut("computeMeasures  Active group lock measures not available");
				return ;
			}

			// For example, the lines "Active Group Locks", a column header, two lock lines and
			// then "Active Record Locks" collect exactly the two lock lines.
			for(int m=0; m<stdOutArrayList.size(); m++) {
				line = (String)stdOutArrayList.get(m);

				if(line==null || line.trim().length()==0) {
					continue;
				}
				if((readStatus==0) && (line.indexOf("Active Group Locks") > -1)) {
					printOut("Line :"+line);
					readStatus=1;
				} else if((readStatus!=0) && (line.indexOf("Device")>-1 && line.indexOf("Inode")>-1 && line.indexOf("Netnode")>-1 && line.indexOf("Userno")>-1)) {
					printOut("Line :"+line);
					continue;
				} else if((readStatus!=0) && (line.indexOf("Active Record Locks") > -1)) {
					break;
				} else if(readStatus!=0) {
					activeLockArrayList.add(line);
				}
			}

		} catch(Exception exp) {
			// The exception is only printed, so any lines already collected are still counted
			// below.
			exp.printStackTrace();
		}

		System.out.println("activeGroupLockArrayList  :");
		// Index starts at 0, so every line gathered after the "Active Group Locks" header is
		// counted. Each line needs at least seven space-separated tokens, or
		// nextToken throws and ends the whole method.
		for(int n=0; n<activeLockArrayList.size(); n++) {
			String line = (String)activeLockArrayList.get(n);
			StringTokenizer stc = new StringTokenizer(line," ");

			// For the line "1 2 3 4 5 G7 9", the key is "G7" and the stored row is "1", "2", "3",
			// "4" and "9" joined by `fieldSep`.
			String device = stc.nextToken();
			String Inode = stc.nextToken();
			String Netnode = stc.nextToken();
			String Userno = stc.nextToken();
			stc.nextToken(); // FropOff is not used
			String Group = stc.nextToken();
			String gValue = stc.nextToken();

			String value =
				device+fieldSep +
				Inode+fieldSep +
				Netnode+fieldSep +
				Userno+fieldSep +
				gValue;

			if(activeGroupLockCountDDHT.containsKey(Group)) {
				ArrayList tmpList = (ArrayList)activeGroupLockCountDDHT.get(Group);
				tmpList.add(value);
				activeGroupLockCountDDHT.put(Group,tmpList);
			} else {
				ArrayList tmpList = new ArrayList();
				tmpList.add(value);
				activeGroupLockCountDDHT.put(Group,tmpList);
			}
		}

		printOut("interActiveDDHT  :");
		// Each group key becomes its own measure, named by the key and valued at its row count;
		// two rows under "G7" give 2.0.
		for(Enumeration e = activeGroupLockCountDDHT.keys();e.hasMoreElements();) {
			String key = (String)e.nextElement();
			ArrayList tmpList = (ArrayList)activeGroupLockCountDDHT.get(key);
			int size = tmpList.size();
			double value = 0;
			printOut("key  "+" :"+key+" Count :"+size);

			ArrayList MeasureArrayList = new ArrayList();
			MeasureArrayList.add(new Double(size));

			if(!diagnose) addNewMeasure(key,MeasureArrayList);

			printOut("Info :"+key+"  MeasureArrayList  :"+MeasureArrayList);

			if(debug) {
				for(int l=0;l<size; l++) {
					printOut((String)tmpList.get(l));
				}
			}
		}
    }

	public static void main(String args[]) {
		UnivDBAcGrLkTest obj = new UnivDBAcGrLkTest(args);
		Hashtable measureHT = new Hashtable();
		obj.debugComputeMeasures(measureHT,true);
	}

	public void freeTest() {
		// A fresh table makes the next run count only its own lines, because
		// `debugComputeMeasures` adds to whatever the table holds.
		activeGroupLockCountDDHT = new Hashtable();
	}

	/**
	 * Picks a thread constructor from the OS name: a name with none of UNIX, LINUX, SOLARIS or
	 * SUNOS takes the three- or four-argument form depending on the flag, and the rest pass the OS
	 * name. The call blocks on join and returns the thread's output only if `done` is set,
	 * otherwise an empty list, and null if starting the thread throws.
	 */
	private ArrayList executeCommand(String osCommandStr, long timeout, String myShell, boolean isErrStream) {

		HitachiUSPThread execThread = null;
		try {
			String osCommand = osCommandStr;
			if ((sys_OS.indexOf("UNIX") < 0) && (sys_OS.indexOf("LINUX") < 0)
					&& (sys_OS.indexOf("SOLARIS") < 0)
					&& (sys_OS.indexOf("SUNOS") < 0)) {

				if (isErrStream) {
					if (isErrStream) {
						printOut(" debug = true block ");
					}

					execThread = new HitachiUSPThread(osCommandStr, timeout,
							osCommand, isErrStream);
				} else {
					execThread = new HitachiUSPThread(osCommandStr, timeout,
							osCommand);
				}
			} else {
				if (isErrStream) {
					printOut(" isErrStream  = true   block");
				}
				execThread = new HitachiUSPThread(osCommandStr, timeout,
						osCommand, sys_OS, true);
			}

			if (isErrStream) {
				printOut("executeCommand() ===> Going to invoke the Execution Thread "
						+ (new java.util.Date()));
			}
			execThread.t.start();
			execThread.t.join();
		} catch (Exception exp1) {
			putErrorMessageToLogfile(" executeCommand " + exp1.toString());
			printOut("Error : executeCommand "+exp1.toString());
			return null;
		}

		ArrayList al = new ArrayList();
		if (execThread.done) {
			al = execThread.output;
			if (isErrStream) {
				printOut(" execThread is done");
			}
		}
		return al;
	}

	private double roundDouble(double x, int n) {
		double numb = 0.0;
		String roundedVal = "";

		if (n <= 0) {
			roundedVal = "" + (int) (x + (x > 0.0 ? 0.5 : -0.5));
		} else {
			String sign = "";
			if (x < 0.0) {
				sign = sign + "-";
				x = -x;
			}
			double rest = x + 0.5 * Math.pow(10.0, -n);
			String numStr;
			if (rest >= 1.0) {
				int whole = (int) rest;
				numStr = sign + whole;
				rest -= (double) whole;
			} else {
				numStr = sign + "0";
			}
			if (rest > 0.0) {
				// the leading "1" keeps the leading zeros of the fraction
				String fraction = "" + (int) ((rest + 1.0) * Math.pow(10.0, n));
				numStr = numStr + "." + fraction.substring(1);
			}
			String formatted = EgDbInfo.formatValue(numStr);
			if (formatted != null && formatted.trim().length() != 0) {
				roundedVal = formatted;
			} else {
				roundedVal = numStr;
			}
		}

		Double rounded = new Double(roundedVal);
		if (rounded.isNaN()) {
			numb = 0.0;
		} else {
			numb = rounded.doubleValue();
		}
		return numb;
	}

	/**
	 * Prints only when the inherited `debug` flag is set.
	 */
	public void printOut(String str) {
		printOut(str, debug);
	}

	public void printOut(String str, boolean debugFlag) {
		if (debugFlag) {
			System.out.println(" >> [ " + entity + " ] : [ " + reportingName
					+ " ] : [ " + mySDF.format(new java.util.Date())
					+ " ] : >> " + str);
		}
	}

	/**
	 * Each log entry is tagged with the reporting name and the entity, so lines from several
	 * instances can be told apart.
	 */
	public void putErrorMessageToLogfile(String str) {
		logToErrorFile("ERROR :", reportingName + " : " + entity, str);
	}

	public void putInfoMessageToLogfile(String str) {
		logToErrorFile("INFO :", reportingName + " : " + entity, str);
	}

	public void putWarningMessageToLogfile(String str) {
		logToErrorFile("WARNING :", reportingName + " : " + entity, str);
	}

	public ArrayList execCommandDuplicate() {

		BufferedReader br = null;
		String filename = "list_readu_every_log";
		ArrayList x = new ArrayList();
		try {
			br = new BufferedReader( new InputStreamReader (
					new FileInputStream(
							EgInstallInfo.getInstallDir()+"/lib/"+filename
					)
           		)
			);
			String tmpstring;
			while( (tmpstring=br.readLine()) != null ) {
				x.add(tmpstring);
			}
        } catch(Exception e) {
			e.printStackTrace();
		}

		ArrayList outEr = new ArrayList();
		outEr.add(x);
		outEr.add(new ArrayList());
		return outEr;
	}

}
