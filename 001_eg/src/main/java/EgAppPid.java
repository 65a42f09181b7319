/*
 * Builds a map from process id to the text in the first field of AppPid output for a Windows host,
 * run locally or on a remote node through XCmdGeneric. checkOS first decides, from the caption
 * printed by os-info.vbs, whether the host runs AppPid.vbs or AppPid.exe, and caches that choice
 * in static state per node. execute then runs the chosen tool, and in script mode also tasklist,
 * and splits their lines with myTokenizer. It also masks a password argument and refills the
 * public userHash with each pid's user, so callers read userHash after execute.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Collects the command line and owning user of each process id on a Windows
 * host, using AppPid.exe or AppPid.vbs
 */
public class EgAppPid {
    // code to test by calling from command prompt
    public static void main(String[] args) {
	EgAppPid egAppPid = new EgAppPid();
	Hashtable ht = egAppPid.execute("localhost");
	System.out.println(ht);
    }

    private boolean use_script;
    /**
     * Together with agent_script, this caches the localhost answer for every instance once the
     * first check has run.
     */
    private static boolean firstTime = false;
    private static boolean agent_script;
    private EgUtilities egutil = EgUtilities.createInstance();
    /**
     * Per remote node cache of the script decision, filled by checkOS only when the remote
     * os-info.vbs returned output.
     */
    private static Hashtable useScripts = new Hashtable();
    private String encodingFormat = null;
    public Hashtable userHash = null;

    /**
     * Takes the output encoding once, first running the language helper if it has not run; execute
     * passes this encoding to the local script run.
     */
    public EgAppPid () {
	if (!EgLanguageHelper.isDone) {
	    EgLanguageHelper.getEncodingFormat();
	}
	this.encodingFormat = EgLanguageHelper.encoding;
    }

    /**
     * Returns element 0 of getExecOutputLines' result as the output lines, or null when that
     * result has fewer than two elements.
     */
    private ArrayList executeScript(String strCommand) {
	ArrayList list = EgUtilities.createInstance().getExecOutputLines(strCommand);
	if (list == null || list.size() < 2) {
	    return null;
	}

	return (ArrayList) list.get(0);
    }

    /**
     * returns a boolean indicating if AppPid.vbs should be used, based on the
     * operating system caption in the output of os-info.vbs
     */
    private boolean useScript(ArrayList retList) {
	String caption = "";
	if (retList == null || retList.size() == 0) {
	    caption = "none";
	}
	else {
	    for (int i = 0, size = retList.size(); i < size; i++) {
		String str = ((String)retList.get(i)).trim();
		if (str.startsWith("Caption")) {
		    // Only the text between the first and second colon is kept, so a caption with a
		    // further colon is cut there. A Caption line with no colon throws
		    // NoSuchElementException.
		    StringTokenizer stk = new StringTokenizer(str, ":");
		    stk.nextToken();
		    caption = stk.nextToken();
		    break;
		}
	    }
	}

	    
	// A match at position 0 does not count, and an empty or "none" caption fails every test.
	// Example: " Microsoft Windows 7 Professional" finds "Windows 7" at index 11 and returns true.
	if (caption.indexOf("Vista") > 0 ||
	    caption.indexOf("2008") > 0 ||
	    caption.indexOf("2003") > 0 ||
	    caption.indexOf("XP") > 0 ||
	    caption.indexOf("Windows 7") > 0 ||
	    caption.indexOf("2012") > 0 ||
	    caption.indexOf("Windows 8") > 0) {
	    return true;
	}

	return false;
    }

    /**
     * Sets use_script for the node. The localhost answer is computed once per class load. On first
     * sight of a remote node it copies os-info.vbs there and runs it; if no output comes back,
     * use_script is false and nothing is cached, so the next call tries again.
     */
    public void checkOS(String nodeInfo) {
	String strCommand = "cscript //Nologo " +
	    EgInstallInfo.getInstallDir() + "/lib/os-info.vbs";
			
	if (nodeInfo.equalsIgnoreCase("localhost")) {
	    if (!firstTime) {
		this.firstTime = true;
		agent_script = this.useScript(executeScript(strCommand));
	    }
	    this.use_script = agent_script;
	}
	else {
	    Boolean bo = (Boolean) useScripts.get(nodeInfo);
	    if (bo == null) {
		XCmdGeneric xcg = new XCmdGeneric (nodeInfo);
		xcg.copyExeToRemote(EgInstallInfo.getInstallDir() + "/lib/os-info.vbs", true);
				
		ArrayList retList = xcg.executeRemoteCommand("cscript  //Nologo " +
							     EgMainAgent.strCScriptOptionalParamters + " " +
							     EgInstallInfo.getXCmdRemoteDirectory() +
							     "os-info.vbs");
		boolean bVbs = false;
		if (retList != null && retList.size() > 0) {
		    // As with the local run, element 0 of the remote result holds the output lines.
		    bVbs = useScript((ArrayList) retList.get(0));
		    this.use_script = bVbs;
		    useScripts.put(nodeInfo, new Boolean (this.use_script));
		}
		else {
		    this.use_script = false;
		}
	    }
	    else {
		this.use_script = bo.booleanValue();
	    }
	}
    }

    /**
     * Returns null when the AppPid run gives fewer than two result elements, and an empty map when
     * parsing its lines throws. A repeated pid keeps the values from its last line.
     */
    public Hashtable execute(String nodeInfo) {
	ArrayList retList = null;
	ArrayList vbsList = null;
	XCmdGeneric xcg = null;
	String vbsCommand = null;
	String egTool = EgInstallInfo.getInstallDir() + "/bin/AppPid.exe";
	String vbsTool = "cscript  //Nologo " +
	    EgInstallInfo.getInstallDir() + "/lib/AppPid.vbs";

	String dnsCommand = "tasklist /v /fo csv";
	Hashtable applogicInfoHash = new Hashtable();

	java.util.ArrayList userInfo = new java.util.ArrayList();
	java.util.ArrayList vbsUser = new java.util.ArrayList();
	userHash = new Hashtable();

	boolean isLocalHost = false;

	//if system is localhost
	if (nodeInfo.equalsIgnoreCase("localhost")) {
	    isLocalHost = true;
	}
	// Must run before the tool choice below, since it sets use_script and fills useScripts, which
	// the remote path reads again with false when the node has no entry.
	checkOS (nodeInfo);

	if (isLocalHost) {
	    if (use_script) {
		// tasklist runs only in script mode; without it, users come from the AppPid output.
		vbsList = egutil.getExecOutputLines(dnsCommand);
		if (this.encodingFormat != null && this.encodingFormat.length() > 0) {
		    retList = egutil.getExecOutputLines(vbsTool, this.encodingFormat);
		}
		else {
		    retList = egutil.getExecOutputLines(vbsTool);
		}
	    }
	    else {
		retList = egutil.getExecOutputLines(egTool);
	    }
	}
	else {
	    try {
		if (xcg == null) {
		    xcg = new XCmdGeneric (nodeInfo);
		}

		if (useScripts == null) {
		    this.use_script = false;
		}
		else {
		    Boolean bo = (Boolean) useScripts.get(nodeInfo);
		    if (bo == null) {
			this.use_script = false;
		    }
		    else {
			this.use_script = bo.booleanValue();
		    }
		}

		String exeOrVbsName;
		if (use_script) {
		    exeOrVbsName = "AppPid.vbs";
		}
		else {
		    exeOrVbsName = "AppPid.exe";
		}
						
		// The tool is copied only when it is absent on the remote node, and the script then runs
		// from the remote XCmd directory.
		boolean bExistsOnRemote = xcg.checkForExeOnRemote(exeOrVbsName);
		if (!bExistsOnRemote) {
		    String fileToCopy = "";
		    if (use_script) {
			fileToCopy = EgInstallInfo.getInstallDir() +
			    "/lib/AppPid.vbs";
		    }
		    else {
			fileToCopy = EgInstallInfo.getInstallDir() +
			    "/bin/AppPid.exe";
		    }
		    xcg.copyExeToRemote(fileToCopy, true);
		}

		if (use_script) {
		    vbsList = xcg.executeRemoteCommand(dnsCommand);
		    vbsCommand = "cscript  //Nologo " +
			EgMainAgent.strCScriptOptionalParamters + " " +
			EgInstallInfo.getXCmdRemoteDirectory() +
			"AppPid.vbs";
		}
		else {
		    vbsCommand = "AppPid.exe";
		}
		retList = xcg.executeRemoteCommand(vbsCommand);
	    }
	    catch (Exception e) {
		e.printStackTrace();
		retList = null;
		vbsList = null;
	    }
	}

	// The message names the executable even when the script was the tool run.
	if (retList == null || retList.size() < 2) {
	    String msg = "Failed to run" + egTool;
	    System.out.println(msg);
	    return null;
	}

	Hashtable<String, String> pidUserHash = new Hashtable();
	if (vbsList != null && vbsList.size() >= 2) {
	    ArrayList dnsLists = (ArrayList) vbsList.get(0);
	    try {
		if (dnsLists != null && dnsLists.size() > 0) {
		    String DNSSeparator = "#,#";
		    for (int j = 0, dnsSize = dnsLists.size(); j < dnsSize; j++) {
			String strTemp = (String) dnsLists.get(j);
			strTemp = strTemp.trim();
			if (strTemp == null || strTemp.length() == 0) {
			    continue;
			}
			// Skips status lines and the tasklist header row, which has no pid to record.
			if (strTemp.startsWith("Ok")) {
			    continue;
			}

			if (strTemp.startsWith("EgDone 0(0x0)")) {
			    continue;
			}
			if (strTemp.indexOf("Image Name") >= 0) {
			    continue;
			}

			// Turning quotes into '#' lets '#,#' split the CSV fields. For example,
			// "a.exe","42",... becomes #a.exe#,#42#,... and splits into #a.exe, 42, and so on.
			// Field 1 is the PID and field 6 is the tasklist /v user name column, and rows with
			// fewer than nine fields are skipped.
			if (strTemp.indexOf('"') >= 0) { // check for "
			    strTemp = strTemp.replace('"', '#');
			}
			ArrayList dnsList2 = this.myTokenizer(strTemp, DNSSeparator);

			if (dnsList2 != null && dnsList2.size() >= 9) {
			    String pid = (String) dnsList2.get(1);
			    String userName = (String) (dnsList2.get(6));
			    userName = userName.trim();
			    pidUserHash.put(pid.trim(), userName);
			}
		    }
		}
		else {
		    String msg = "No output from apppid command: " + egTool;
		    System.out.println(msg);
		    System.out.println("Command " + egTool + " returned " + retList);
		}
	    }
	    catch (Exception e) {
		// Any parse failure drops all tasklist users, so user names fall back to the third AppPid
		// field.
		e.printStackTrace();
		pidUserHash = new Hashtable();
	    }
			
	}
	else {
	    String msg = "Failed to run" + dnsCommand;
	    System.out.println(msg);
	}

	// Each AppPid line holds three '#~#'-separated fields: the text kept as the value, the pid
	// used as key, and a user; lines with fewer fields are skipped.
	ArrayList retLists = (ArrayList) retList.get(0);
	try {
	    if (retLists != null && retLists.size() > 0) {
		String applogicSeparator = "#~#";
		for (int i = 0, retSize = retLists.size(); i < retSize; i++) {
		    String strTemp = (String) retLists.get(i);
		    strTemp = strTemp.trim();
		    ArrayList retList2 = this.myTokenizer(strTemp, applogicSeparator);
		    if (retList2 == null || retList2.size() < 3) {
			continue;
		    }
		    String applogicInfo = (String) retList2.get(0);
		    String apiti = (String) (retList2.get(1));
		    String user = (String) (retList2.get(2));
		    user = user.trim();
		    applogicInfo = applogicInfo.trim();

		    // This swaps every quote in the string for a space, not just the outer ones; the trim
		    // below removes those at the ends.
		    if (applogicInfo.startsWith("\"")) {// check for "
			applogicInfo = applogicInfo.replace('"', ' ');
		    }

		    if (applogicInfo.endsWith("\"")) {// check for "
			applogicInfo = applogicInfo.replace('"', ' ');
		    }

		    // hide password info in the appLogicInfo
		    // these will be in the string "/pwd: XXXX "
		    if (applogicInfo.toLowerCase().indexOf("egremote") >= 0) {
			String pwdStr = "/pwd:";
			int index = applogicInfo.indexOf(pwdStr);
			if (index > 0) {
			    int seekposStart = index + pwdStr.length();
			    String firstSegment = applogicInfo.substring(0, seekposStart);
			    String secondSegment = applogicInfo.substring(seekposStart);
			    secondSegment = secondSegment.trim();
			    int endIndex = secondSegment.indexOf(" ");
			    secondSegment = endIndex >= 0 ? secondSegment.substring(endIndex) : "";

			    // hard code password display
			    String starPwd = "****";
			    applogicInfo = firstSegment + starPwd + secondSegment;
			}
		    }
		    applogicInfo = applogicInfo.trim();
		    apiti = apiti.trim();
		    applogicInfoHash.put(apiti, applogicInfo);
		    // When tasklist users were parsed, only pids also listed there get a userHash entry;
		    // otherwise the third AppPid field is the user.
		    if (pidUserHash != null && pidUserHash.size() > 0) {
			for (Enumeration enum1 = pidUserHash.keys(); enum1.hasMoreElements();) {
			    String pid = (String) enum1.nextElement();
			    String userName = pidUserHash.get(pid);
			    if (pid.equals(apiti)) {
				userHash.put(pid, userName);			
			    }
			}
		    }
		    else {
			apiti = apiti.trim();
			user = user.trim();
			userHash.put(apiti,user);
		    }
		}
	    }
	    else {
		String msg = "No output from apppid command: " + egTool;
		System.out.println(msg);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    applogicInfoHash = new Hashtable();
	}

	return applogicInfoHash;
    }

    /**
     * Splits on every occurrence of sep, trims each piece and keeps empty pieces: "a#~#b#~#" gives
     * [a, b, ""], "abc" gives [abc], and a null or empty string gives an empty list.
     */
    private static ArrayList myTokenizer(String str, String sep) {
	if (str == null || str.length() == 0) {
	    return new ArrayList();
	}

	ArrayList al = new ArrayList();
	String first;
	int prev = 0;
        
	int pos = str.indexOf(sep);
	while(pos >= 0) {
	    first = str.substring(prev, pos).trim();
	    prev = pos + sep.length();
	    pos = str.indexOf(sep, prev);
	    al.add(first);
	}
	String last = str.substring(prev).trim();
	al.add(last);
	return al;
    }
}
