/*
 * Keeps one process-wide view of the disable config file: the file name, the parsed IniFile and
 * every cache are static, so all instances share them. The first constructor loads the file.
 * Readers call checkForUpdate first, which reparses the file and empties every cache when its size
 * or modification time has changed, and then cache their results by key. Writers get an IniFile
 * from EgConfigFilesSync, edit it, save it and release it, then call checkForUpdate so the shared
 * view picks up the change. Entries use keys such as category:server or category:test:value, with
 * values that are comma-separated lists split by myTokenizer.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgDisableInfo {

    private static	File		disableFile = null;
    private			String		entity;
    private static	IniFile		disableFilePtr;
    /**
     * Section names; the deletedServers String object is also the monitor guarding the load, the
     * reload and most reads of the static state.
     */
    private static	String		deletedServers = "Deleted_Servers";
    private static	String		defaultServers = "Default_server";
    private static	String		disabledServers = "Disabled_servers";
    private static	String		disableFileName = null;
    /**
     * Public and static; together with lastLength it forms the snapshot that checkForUpdate
     * compares.
     */
    public static	long		lastModifiedTime = 0;
    private static	long		lastLength = 0;
    private static	String[]	deleted = null;
    /**
     * The maps are emptied on every reload. Their keys are section name (deletedType),
     * "server:type" (testsForDeleted), "category:server:test" to Boolean (disabledTestsMap),
     * server name (testsForServer) and "name:port" (serverTypeMap).
     */
    private static	Hashtable	deletedType = new Hashtable();
    private static	String[]	defServers = null;
    private static	Hashtable	testsForDeleted = new Hashtable();
    private static	Hashtable	disabledTestsMap = new Hashtable();
    private static	Hashtable	testsForServer = new Hashtable();
    private static	Hashtable	serverTypeMap = new Hashtable();
    
    public static void main(String args[]) {

	EgDisableInfo eg = new EgDisableInfo("manager");
	System.out.println( eg.getServerType("dummy:80"));
    }

    /**
     * Double-checked under the lock, so only the first instance in the process loads the file,
     * using the file path for that caller's role. disableFileName is assigned after the caches are
     * reset, so a non-null name marks loading as done; later instances only store who.
     */
    public EgDisableInfo(String who) {

	entity = who;

	if (disableFileName == null) {
	    synchronized (deletedServers) {
		if (disableFileName == null) {
		    String s = EgConfigInfo.getDisableFile(who);
		    disableFile = null;
		    disableFile = new File(s);
		    disableFilePtr = new IniFile(s);
		    deleted = null;
		    deletedType = new Hashtable();
		    defServers = null;
		    testsForDeleted = new Hashtable();
		    disabledTestsMap = new Hashtable();
		    testsForServer = new Hashtable();
		    serverTypeMap = new Hashtable();
		    disableFileName = s;
		    lastModifiedTime = lastModified();
		    lastLength = lastLength();
		}
	    }
	}
    }

    public long lastModified() {

	long lastModified = -1;
	// The -1 set above is always overwritten by IniFile's static helper.
	lastModified = IniFile.getLastModified(disableFileName);

	return lastModified;
    }

    public long lastLength() {

	long length = -1;
	length = IniFile.getLastSize(disableFileName);
	return length;
    }

    /**
     * Checks without the lock first, then re-checks under it, so callers racing on one change
     * reparse once. Only the caller that actually reloads gets true.
     */
    public boolean checkForUpdate() {

	long lastModified = lastModified();
	long lastSize = lastLength();
	if (lastModified != lastModifiedTime || lastSize != lastLength) {
	    synchronized (deletedServers) {
		long lastModified1 = lastModified();
		long lastSize1 = lastLength();
		if (lastModified1 != lastModifiedTime || lastSize1 !=
			lastLength) {
		    lastModifiedTime = lastModified();
		    lastLength = lastLength();
		    disableFilePtr = new IniFile(disableFileName);
		    deleted = null;
		    deletedType = new Hashtable();
		    defServers = null;
		    testsForDeleted = new Hashtable();
		    disabledTestsMap = new Hashtable();
		    testsForServer = new Hashtable();
		    serverTypeMap = new Hashtable();
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * The entry is named category:testName:value in section category, and its value is a
     * comma-separated list of display names. A missing entry is created holding addDisplayName. A
     * name already in the list, compared after trimming, returns without writing. Otherwise the
     * name is appended; for example "h1,h2" plus "h3" gives "h1,h2,h3". Every path returns true.
     */
    public boolean disableTestForServer(String testName, String value,
	    String category, String addDisplayName) {

	String disabledServersEntryName = "";

	disabledServersEntryName = category.toString() +
	    ":" + testName	+
	    ":" + value;
	IniFile disabledServersFile =
	    EgConfigFilesSync.getInstance(disableFileName);
	String entries = disabledServersFile.getValue(category,
	    disabledServersEntryName);
	if (isEmpty(entries)) {
	    disabledServersFile.setValue(category, category + ":" + testName +
		":" + value, addDisplayName);
	    disabledServersFile.saveFile();
	    EgConfigFilesSync.releaseInstance(disabledServersFile);
	    disabledServersFile = null;
	    checkForUpdate();

	    return true;

	} else {

	    ArrayList disabledServersList = myTokenizer(entries, ',');
	    int count = 0;

	    if(disabledServersList != null) {
		count = disabledServersList.size();
	    }

	    for(int i=0; i<count; i++) {
		String server = (String) disabledServersList.get(i);
		if(server.trim().equals(addDisplayName)) {
		    // The shared instance is released on this early return too, before any write.
		    EgConfigFilesSync.releaseInstance(disabledServersFile);
		    return true;
		}
	    }

	    entries = entries + "," + addDisplayName;

	    disabledServersFile.setValue(category, category + ':' + testName +
		':' + value, entries);
	    disabledServersFile.saveFile(false);
	    EgConfigFilesSync.releaseInstance(disabledServersFile);
	    disabledServersFile = null;
	    checkForUpdate();
	    return true;
	}
    }

    /**
     * A null section result is not cached, so it is read again on each call.
     */
    public String[] getDeletedServers() {

	checkForUpdate();
	synchronized (deletedServers) {
	    if (deleted != null) {
		return deleted;
	    } else {
		deleted = disableFilePtr.getVariables(deletedServers);
		return deleted;
	    }
	}
    }

    /**
     * Caches the variable names per section, but only when they are non-null.
     */
    public String[] getDeletedServersOfType(String type) {

	String[] retVal = null;

	checkForUpdate();
	retVal = null;
	synchronized (deletedServers) {
	    retVal = (String[]) deletedType.get(type);
	    if (retVal == null) {
		retVal = disableFilePtr.getVariables(type);
		if (retVal != null) {
		    deletedType.put(type, retVal);
		}
	    }
	}

	return retVal;
    }

    /**
     * Collects the text before the first colon of each deleted-server name that ends with ":" plus
     * serverNameAndPort, without duplicates. Example: "Web:h1:80" and "Db:h1:80" for "h1:80" give
     * [Web, Db]. When the section is missing, an empty list is cached.
     */
    public ArrayList getServerType(String serverNameAndPort) {

	checkForUpdate();
	ArrayList type = (ArrayList) serverTypeMap.get(serverNameAndPort);
	if (type != null) {
	    return type;
	}
	type = null;
	type = new ArrayList();
	String match = ':' + serverNameAndPort;

	synchronized (deletedServers) {
	    String[] vars = disableFilePtr.getVariables(deletedServers);
	    if (vars == null) {
		ArrayList arr = new ArrayList();
		serverTypeMap.put(serverNameAndPort, arr);
		return arr;
	    }
	    for (int i=0; i < vars.length; i++) {
		if (vars[i].endsWith(match)) {
		    int colon = vars[i].indexOf(':');
		    if (colon >= 0) {
			String typ = vars[i].substring(0, colon);
			if (!type.contains(typ)) {
			    type.add(typ);
			}
		    }
		}
	    }
	    serverTypeMap.put(serverNameAndPort, type);
	    return type;
	}
    }

    /**
     * Strips everything up to the first colon from each name, so "Default_server:h1" gives "h1".
     * An empty section returns null, which is not cached.
     */
    public String[] getDefaultServers() {

	String retval[] = null;
	String[] vars = null;

	checkForUpdate();
	retval = null;
	vars = null;
	synchronized (deletedServers) {
	    if (defServers != null) {
		return defServers;
	    } else {
		vars = disableFilePtr.getVariables(defaultServers);
		if (vars == null || vars.length == 0) {
		    return null;
		}
		retval = new String[vars.length];
		for (int i=0; i<retval.length; i++) {
		    int colon = vars[i].indexOf(':');
		    if (colon < 0) {
			retval[i] = vars[i];
		    } else {
			retval[i] = vars[i].substring(colon+1);
		    }
		}
		defServers = retval;
	    }
	}

	return retval;
    }

    /**
     * Reads the variable "Default_server:" plus serverName and returns its comma-separated tests
     * trimmed. A missing value caches an empty array.
     */
    public String[] getTestsForDefaultServer(String serverName) {

	checkForUpdate();
	String[] vars = (String[]) testsForServer.get(serverName);
	if (vars != null) {
	    return vars;
	}

	StringBuffer key = new StringBuffer(64);
	synchronized (key) {
	    key.append(defaultServers);
	    key.append(":");
	    key.append(serverName);
	}
	String val = null;
	vars = null;
	String[] retVal = null;

	synchronized (deletedServers) {
	    val = disableFilePtr.getValue(defaultServers, key.toString());
	    ArrayList list = myTokenizer(val, ',');
	    int total = 0;

	    if(list != null) {
		total = list.size();
	    }

	    if(total == 0) {
		retVal = new String[0];
		testsForServer.put(serverName, retVal);
		return retVal;
	    }

	    retVal = new String[total];
	    for(int i=0; i<total; i++) {
		retVal[i] = ((String) list.get(i)).trim();
	    }

	    testsForServer.put(serverName, retVal);
	    return retVal;
	}
    }

    /**
     * Takes the position of displayName among the section's variable names and uses it to pick
     * that entry's value from vec, so both lists must come in the same order. An empty section
     * makes every result false. All results, including those taken from the cache, are stored in
     * disabledTestsMap at the end.
     */
    public boolean[] areTestsDisabled(String category, String serverName,
	String[] testNames)
    {
	boolean[]	retVal;
	Vector		vec = null;
	Vector			vars = null;
	
	checkForUpdate();
	vec = null;
	vars = null;
	synchronized (deletedServers) {
	    vec = disableFilePtr.getAllValues(category);

	    retVal = new boolean[testNames.length];
	    if (vec == null || vec.size() == 0) {
		for (int i=0; i<testNames.length; i++) {
		    StringBuffer key = new StringBuffer(64);
		    key.append(category);
		    key.append(':');
		    key.append(serverName);
		    key.append(':');
		    key.append(testNames[i]);
		    retVal[i] = false;
		    disabledTestsMap.put(key.toString(), new Boolean(false));
		}
		return retVal;
	    }
		
	    vars = disableFilePtr.getVariables(category, true);
	    String[] keys = new String[testNames.length];
		
	    for (int i=0; i<testNames.length; i++) {
		String testName = testNames[i];
		StringBuffer key = new StringBuffer(64);
		key.append(category);
		key.append(':');
		key.append(serverName);
		key.append(':');
		key.append(testName);
		keys[i] = key.toString();
		Boolean val = (Boolean) disabledTestsMap.get(key.toString());
		if (val != null) {
		    retVal[i] = val.booleanValue();
		    continue;
		}
		    
		String displayName = serverName;
		// A serverName that already starts with the category is used as the variable name
		// unchanged.
		if (!displayName.startsWith(category)) {
		    displayName = category + ':' + serverName;
		}
		int index = vars.indexOf(displayName);
		if (index < 0) {
		    retVal[i] = false;
		    continue;
		}
		String tests = (String) vec.get(index);
		boolean isFound = false;
		    
		// Substring pre-check: if testName does not occur anywhere in the value, it cannot be one
		// of the list's tokens.
		if (tests.indexOf(testName) < 0) {
		    retVal[i] = false;
		    continue;
		}
		
		ArrayList list = myTokenizer(tests, ',');
		int total = 0;

		if(list != null) {
		    total = list.size();
		}

		for(int j=0; j<total; j++) {
		    String name = (String) list.get(j);
		    name = name.trim();
		    if(name.equals(testName)) {
			retVal[i] = true;
			isFound = true;
			break;
		    }
		}

		if (!isFound) {
		    retVal[i] = false;
		}
	    }

	    for (int i=0; i<keys.length; i++) {
		disabledTestsMap.put(keys[i], new Boolean(retVal[i]));
	    }

	    return retVal;
	}
    }

    /**
     * Example: category "Web", server "h1:80", test "Ping" gives cache key "Web:h1:80:Ping" and
     * looks up variable "Web:h1:80". A value of "Http, Ping" splits into "Http" and " Ping", which
     * trims to a match, so the result is true. Both outcomes are cached.
     */
    public boolean isTestDisabled(String category, String serverName,
	    String testName) {

	checkForUpdate();
	StringBuffer key = new StringBuffer(64);
	key.append(category);
	key.append(':');
	key.append(serverName);
	key.append(':');
	key.append(testName);
	Boolean val = (Boolean) disabledTestsMap.get(key.toString());
	if (val != null) {
	    return val.booleanValue();
	}

	String displayName = serverName;
	if (!displayName.startsWith(category)) {
	    displayName = category + ':' + serverName;
	}

	String tests = null;

	synchronized (deletedServers) {
	    tests = disableFilePtr.getValue(category, displayName);
	    if (tests == null || tests.length() == 0) {
		disabledTestsMap.put(key.toString(), new Boolean(false));
		return false;
	    }
	
	    ArrayList list = myTokenizer(tests, ',');
	    int total = 0;

	    if(list != null) {
		total = list.size();
	    } else {
		disabledTestsMap.put(key.toString(), new Boolean(false));
		return false;
	    }

	    for(int i=0; i<total; i++) {
		String name = (String) list.get(i);
		name = name.trim();
		if(name.equals(testName)) {
		    disabledTestsMap.put(key.toString(), new Boolean(true));
		    return true;
		}
	    }

	    disabledTestsMap.put(key.toString(), new Boolean(false));
	    return false;
	}
    }

    /**
     * Looks up variable serverName in section type and caches the result under "serverName:type".
     * A missing value returns null, which is not cached.
     */
    public String[] getDeletedTestsForServer(String serverName, String type) {

	checkForUpdate();
	StringBuffer key = new StringBuffer(64);
	key.append(serverName);
	key.append(":");
	key.append(type);
	String[] vars = (String[]) testsForDeleted.get(key.toString());
	if (vars != null) {
	    return vars;
	}

	String val = null;
	vars = null;
	String[] retVal = null;

	synchronized (deletedServers) {
	    val = disableFilePtr.getValue(type, serverName);
	    if (val == null || val.length() == 0) {
		return null;
	    }
	    ArrayList list = myTokenizer(val, ',');
	    int total = 0;

	    if(list != null) {
		total = list.size();
	    }
	    retVal = new String[total];

	    for(int i=0; i<total; i++) {
		retVal[i] = ((String) list.get(i)).trim();
	    }

	    testsForDeleted.put(key.toString(), retVal);
	    return retVal;
	}
    }

    public void registerDisable(String displayName) {
	
	// Display names containing either of these two substrings are never registered.
	if (displayName.indexOf("WebLogicEjbTest") >= 0) {
	    return;
	}

	if (displayName.indexOf("WsEjbTest") >= 0) {
	    return;
	}
		
	IniFile disabledServersFile =
	    EgConfigFilesSync.getInstance(disableFileName);
	// The display name is written as both the key and the value in the Disabled_servers section.
	disabledServersFile.setValue(disabledServers, displayName, displayName);
	disabledServersFile.saveFile();
	EgConfigFilesSync.releaseInstance(disabledServersFile);
	disabledServersFile = null;
	checkForUpdate();
    }
    
    public boolean disableRegistered(String displayName) {

	String[] disabledList;

	// The names are read under the lock, while the trimmed comparison runs after it is released.
	checkForUpdate();
	disabledList = null;
	synchronized (deletedServers) {
	    disabledList = disableFilePtr.getVariables(disabledServers);
	}
	if (disabledList == null || disabledList.length == 0) {
	    return false;
	}
	
	for (int i=0; i<disabledList.length; i++) {
	    if (disabledList[i].trim().equals(displayName)) {
		return true;
	    }
	}

	return false;
    }

    private boolean isEmpty(String str) {
	boolean retval = false;

	if (str == null) {
	    return true;
	}

	if (str.length() == 0) {
	    return true;
	}

	return retval;
    }
    
    /**
     * Splits on every occurrence of token, keeping empty pieces and not trimming them; returns
     * null for null or empty input. Example: "a,,b" gives ["a", "", "b"], and "a," gives ["a",
     * ""].
     */
    private ArrayList myTokenizer(String strToTokenize, char token) {

	if(isEmpty(strToTokenize)) {
	    return null;
	}

	ArrayList al = new ArrayList();
	String tmp = null;
	int lastIndex = 0;
	int index = strToTokenize.indexOf(token);

	while(index >= 0) {
	    tmp = strToTokenize.substring(lastIndex, index);
	    al.add(tmp);
	    lastIndex = index + 1;
	    index = strToTokenize.indexOf(token, lastIndex);
	}

	tmp = strToTokenize.substring(lastIndex);
	al.add(tmp);

	return al;
    }

    /**
     * Joins the default-server list for the host part before the first colon with the entry
     * "type:serverName" from section type. It keeps only names EgSpecsInfo lists for type, without
     * duplicates and in first-seen order. Example: "h1:80" with type "Web" reads
     * "Default_server:h1" and "Web:h1:80". No colon, or no entries, returns null.
     */
    public ArrayList getExcludedTestsForComponent(String serverName,
						  String type) {
	checkForUpdate();

	ArrayList retList = null;

	String commaSeparatedTests = "";
	String type1 = "";
	String type2 = "";
	String testType = "";

	int colonIndex = serverName.indexOf(":");
	if(colonIndex == -1) {
	    return retList;
	}

	String serverNameKey = defaultServers + ":" +
	    serverName.substring(0, colonIndex);
	type1 = disableFilePtr.getValue(defaultServers, serverNameKey);
	testType = type + ":" + serverName;
	type2 = disableFilePtr.getValue(type, testType);

	boolean bType1 = true;
	boolean bType2 = true;

	if(type1 == null || type1.length() <= 0) {
	    bType1 = false;
	}

	if(type2 == null || type2.length() <= 0) {
	    bType2 = false;
	}

	if(bType1 && bType2) {
	    commaSeparatedTests = type1 + "," + type2;
	} else if(bType1) {
	    commaSeparatedTests = type1;
	} else if (bType2) {
	    commaSeparatedTests = type2;
	}

	if(commaSeparatedTests.length() == 0) {
	    return retList;
	}

	EgSpecsInfo specs = new EgSpecsInfo("manager");
	String[] vTests = specs.getTestsForServer(type);
	ArrayList testLab = new ArrayList(Arrays.asList(vTests));
	retList = new ArrayList();

	// If no comma appears after the first character, the whole untrimmed string must match a test
	// name.
	int idx = commaSeparatedTests.indexOf(",");
	if(idx > 0) {
	    StringTokenizer st = new StringTokenizer(commaSeparatedTests, ",");
	    while(st.hasMoreTokens()) {
		String tmpTest = st.nextToken();
		tmpTest = tmpTest.trim();
		if(testLab.contains(tmpTest) && !retList.contains(tmpTest)) {
		    retList.add(tmpTest);
		}
	    }
	} else {
	    if(testLab.contains(commaSeparatedTests)) {
		retList.add(commaSeparatedTests);
	    }
	}

	type1 = null;
	type2 = null;
	vTests = null;
	testLab = null;

	return retList;
    }
}
