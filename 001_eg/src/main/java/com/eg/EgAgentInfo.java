/*
 * Wraps one INI-style agent file whose sections are the targets an agent monitors and whose
 * entries map keys such as test:app:host:port to values of the form test, options, frequency. Each
 * instance holds an IniFile handle together with the file's last modification time and size.
 * checkForUpdate compares these with the file and, under the per-instance syncVector lock, swaps
 * in a freshly read IniFile and section list. Most queries refresh first, read variables and
 * values under the lock, and then parse keys at ':' and values at ',' or at options such as -host,
 * -port or -rptName. The index-based getters skip the refresh, so their indexes stay tied to the
 * current targetNames.
 */
package com.eg;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Encapsulates the agent information.
 */
public class EgAgentInfo extends EgConfigInfo {
    /**
     * Reflective class and its no-argument constructor, both loaded lazily by isSegmentLimit,
     * isSegmentLimit2 and checkValidity with a double check under syncVector. If loading fails,
     * the class is reset to null, so each later call tries again.
     */
    private Constructor ctor = null;
    private Class UserBean = null;
    /**
     * File handle for the IniFile of the agent.
     */
    IniFile agentFilePtr;

    /**
     * Used for the time and size stamps only when entity is "agent"; every other entity asks
     * IniFile for them by file name.
     */
    private File agentFile;
    private String agentFileName;
    /**
     * Name passed to getAgentsFile and compared with "agent" to pick the stamp source;
     * getTestsForTarget(String, boolean) compares it with "manager" and passes it to
     * EgServicesInfo and EgDiscInfo.
     */
    private String entity;
    /**
     * Snapshot of the stamps taken at the last load; checkForUpdate reloads only when the current
     * time or size differs from these.
     */
    private long lastModifiedTime;
    private long lastSize;

    /**
     * Section names in the agent file are the names of the targets (servers)
     * that the agent monitors.
     */
    public String[] targetNames;

    /**
     * new String creates a distinct object rather than the interned literal, so each instance
     * locks its own monitor. It guards every swap of agentFilePtr and targetNames and every read
     * of variables and values.
     */
    private String syncVector = new String("test");

    /**
     * Set only by the level constructor; when true, every reload in the checkForUpdate methods
     * also calls loadAndParse if the new IniFile reports it is not loaded.
     */
    private boolean loadAll = false;

    /**
     * Mainly for testing purpose.
     * <p>
     * @param argv Command line parameters, not used.
     */
    public static void main(String argv[]) {
        // Uses the "agent" entity, so the stamps come from java.io.File directly.
        EgAgentInfo agent = new EgAgentInfo("agent");

        System.out.println(agent.isExternalAgent());
        for (int i = 0; i < agent.targetNames.length; i++) {
            System.out.println(agent.targetNames[i]);
        }
    }

    /**
     * Stamps are taken before the IniFile is built, so a change that lands during construction
     * still looks new to the first checkForUpdate. targetNames comes from the new file's subjects.
     */
    public EgAgentInfo(String name) {
        entity = name;
        agentFileName = getAgentsFile(name);
        agentFile = new File(agentFileName);
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        agentFilePtr = new IniFile(agentFileName);

        targetNames = agentFilePtr.getSubjects();
    }

    /**
     * Same as the name-only constructor, but it sets loadAll and forces a full loadAndParse now if
     * the IniFile has not loaded itself.
     */
    public EgAgentInfo(String name, int level) {
        entity = name;
        agentFileName = getAgentsFile(name);
        agentFile = new File(agentFileName);
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        agentFilePtr = new IniFile(agentFileName);

        targetNames = agentFilePtr.getSubjects();
        loadAll = true;
        if (!agentFilePtr.isFileLoaded()) {
            agentFilePtr.loadAndParse();
        }
    }

    /**
     * Adopts an already built IniFile instead of reading one. The stamps still come from the file
     * that getAgentsFile names, so they may describe a different file than filePt.
     */
    public EgAgentInfo(String name, IniFile filePt) {
        entity = name;
        agentFilePtr = filePt;
        agentFileName = getAgentsFile(name);
        targetNames = filePt.getSubjects();
        agentFile = new File(agentFileName);
        lastModifiedTime = lastModified();
        lastSize = lastSize();
    }

    /**
     * Reads an explicit file path instead of the one derived from the entity name, and passes true
     * as the IniFile's second argument.
     */
    public EgAgentInfo(String name, String fileName) {
        entity = name;
        agentFileName = fileName;
        agentFile = new File(agentFileName);
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        agentFilePtr = new IniFile(agentFileName, true);

        targetNames = agentFilePtr.getSubjects();
    }

    /**
     * Passes the caller's track flag straight through as the IniFile's second argument; otherwise
     * the same as the name-only constructor.
     */
    public EgAgentInfo(String name, boolean track) {
        entity = name;
        agentFileName = getAgentsFile(name);
        agentFile = new File(agentFileName);
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        agentFilePtr = new IniFile(agentFileName, track);
        targetNames = agentFilePtr.getSubjects();
    }

    /**
     * Get the tests configured for all targets of the agent.
     * <p>
     * @return ArrayList containing the tests monitored by the agent
     */
    public ArrayList getCurrentTests() {
        // Always returns a list, never null. It is empty when there are no targets or when
        // getAllTestsFor finds nothing and returns null.
        ArrayList allTests = new ArrayList();

        if ((null != targetNames) && (0 != targetNames.length)) {
            String testsArray[] = this.getAllTestsFor(targetNames);
            if ((null != testsArray) && (0 != testsArray.length)) {
                for (String curTest : testsArray) {
                    allTests.add(curTest);
                }
            }
        }

        return allTests;
    }

    /**
     * Like getCurrentTests, but configuration tests are left out.
     * <p>
     * @return ArrayList containing the performance tests monitored by the agent
     */
    public ArrayList getCurrentPerformanceTests() {
        ArrayList allTests = new ArrayList();

        if ((null != targetNames) && (0 != targetNames.length)) {
            String testsArray[] = this.getAllTestsFor(targetNames);
            if ((null != testsArray) && (0 != testsArray.length)) {
                for (String curTest : testsArray) {
                    // Each distinct test name from getAllTestsFor is kept unless EgInstallInfo
                    // classes it as a configuration test.
                    if (EgInstallInfo.isConfigTest(curTest) == false) {
                        allTests.add(curTest);
                    }
                }
            }
        }

        return allTests;
    }

    /**
     * Holds no resources to free, so this call has no effect.
     */
    public void release() {
        // do nothing
    }

    /**
     * Case-insensitive check: an entity of "Agent" or "AGENT" also reads the java.io.File stamp,
     * and any other entity uses IniFile's static lookup for the same path.
     */
    public long lastModified() {
        if (entity.equalsIgnoreCase("agent")) {
            return agentFile.lastModified();
        } else {
            return IniFile.getLastModified(agentFileName);
        }
    }

    /**
     * Mirrors lastModified: the java.io.File length for the "agent" entity, and IniFile's recorded
     * size otherwise.
     */
    public long lastSize() {
        if (entity.equalsIgnoreCase("agent")) {
            return agentFile.length();
        } else {
            return IniFile.getLastSize(agentFileName);
        }
    }

    /**
     * Returns true only when it replaced agentFilePtr. The first stamp comparison runs without the
     * lock, so the common unchanged case costs no locking; the comparison is repeated inside the
     * lock because another thread may have reloaded in between.
     */
    public boolean checkForUpdate() {
        long size = lastSize();
        if ((lastModified() == lastModifiedTime) && (size == lastSize)) {
            return false;
        }

        // Inside this block both the IniFile and targetNames are replaced together, so readers
        // holding the lock never see one updated without the other.
        synchronized (syncVector) {
            // When no sections were known, any non-empty file is reloaded at once and the method
            // returns true. This path does not consult the loadAll flag.
            if ((null == targetNames) || (0 == targetNames.length)) {
                // no targets loaded yet; reload as soon as the file has content
                File file = new File(agentFileName);
                if (file.length() > 0) {
                    lastModifiedTime = lastModified();
                    lastSize = lastSize();
                    agentFilePtr = new IniFile(agentFileName);
                    targetNames = agentFilePtr.getSubjects();
                    return true;
                }
            }

            // Stamps are read again under the lock. If another thread already reloaded, they equal
            // the saved ones and the method returns false without reading the file a second time.
            size = lastSize();
            long modifiedTime = lastModified();
            if ((modifiedTime == lastModifiedTime) && (size == lastSize)) {
                return false;
            }

            // The stamps are saved before the file is read, so a change made while it is being
            // read gives a new stamp and triggers one more reload later.
            lastModifiedTime = modifiedTime;
            lastSize = size;
            agentFilePtr = new IniFile(agentFileName);
            targetNames = agentFilePtr.getSubjects();
            // Keeps the fully parsed state that the level constructor set up; without this, a
            // reload would drop back to whatever the plain IniFile constructor loads.
            if (loadAll) {
                if (!agentFilePtr.isFileLoaded()) {
                    agentFilePtr.loadAndParse();
                }
            }
        }
        return true;
    }

    /**
     * Reload the contents of the agent file after a random wait of up to a second.
     * <p>
     * @param force Required to differentiate this from the other checkForUpdate(). But, really not used.
     * @return Currently always returns <CODE>true</CODE>
     */
    public boolean checkForUpdate(boolean force) {
        // 0 <= num < 1
        double num = Math.random();
        // Math.random gives a value in [0, 1), so the wait is 0 to 999 ms; for example 0.4273
        // becomes 427 ms. This spreads out reloads when many callers arrive at once.
        num *= 1000.0;
        long waitTime = (long) num;
        try {
            // An interrupt or any other exception during the sleep is swallowed, and the reload
            // then goes ahead at once.
            Thread.sleep(waitTime);
        } catch (Exception e) {
        }
        // Unlike checkForUpdate(), this reloads without comparing stamps, and the stamps are
        // refreshed before the file is read.
        synchronized (syncVector) {
            lastModifiedTime = lastModified();
            lastSize = lastSize();
            agentFilePtr = new IniFile(agentFileName);
            targetNames = agentFilePtr.getSubjects();
            if (loadAll) {
                if (!agentFilePtr.isFileLoaded()) {
                    agentFilePtr.loadAndParse();
                }
            }
        }
        return true;
    }

    /**
     * Get the measure period of a test.
     * @param test Test name
     * @param hostName Host the test runs against
     * @param port Port of the test, or <CODE>NULL</CODE> if it has none
     * @param qualifier Its part before a '+' further qualifies the test
     * @param targetName Section of the agent file to search
     * @return Selected measure period or default period (currently defined as 300 seconds).
     */
    public int getMeasurePeriod(String test, String hostName,
                                String port,
                                String qualifier,
                                String targetName) {
        // Refreshes first, so a period edited in the file is seen on the next call. An empty or
        // missing section yields the default of 300.
        checkForUpdate();
        if ((null == targetNames) || (0 == targetNames.length)) {
            return 300;
        }

        String[] agentVariables = null;
        Vector agentValues = null;
        synchronized (syncVector) {
            agentVariables = agentFilePtr.getVariables(targetName);
            agentValues = agentFilePtr.getAllValues(targetName);
        }
        if ((null == agentVariables) || (0 == agentVariables.length)
            || (null == agentValues)) {
            return 300;
        }

        // A key matches when it starts with "test:" and ends with the suffix. With port "NULL" and
        // host web1, the suffix is ":web1". With port 8080 and qualifier "db1+x", it is
        // ":web1:8080:db1".
        String targetKey = test + ':';
        String fudged = "";
        // The check is idx > 0, so a qualifier that starts with '+' or has no '+' adds nothing to
        // the key; "db1+x" adds "db1".
        int idx = qualifier.indexOf('+');
        // only the part before the '+' belongs to the key
        if (idx > 0) {
            fudged = qualifier.substring(0, idx);
        }
        String keySuffix = null;
        // The port is compared with the literal text "NULL", not with a null reference, and a real
        // null port would throw here. With no port, the qualifier is ignored.
        if (port.equals("NULL")) {
            keySuffix = ":" + hostName;
        } else {
            keySuffix = ":" + hostName + ':' + port;
            if (0 < fudged.length()) {
                keySuffix += ':' + fudged;
            }
        }
        String value = null;
        StringTokenizer tok = null;
        // The first matching key wins, in the order getVariables returns. Values are read by the
        // same index, so variables and values must stay aligned.
        for (int i = 0; i < agentVariables.length; i++) {
            if (!agentVariables[i].startsWith(targetKey) || !agentVariables[i].endsWith(
                    keySuffix)) {
                continue;
            }
            value = null;
            try {
                value = (String) agentValues.get(i);
            } catch (Exception e) {
                continue;
            }
            // the measure period is the last comma separated item
            tok = new StringTokenizer(value, ",");
            // Skips all tokens except the last. For "Ping, -host web1 -port 80, 300", count is 2,
            // two tokens are skipped, and "300" is parsed.
            int count = tok.countTokens() - 1;
            for (int j = 0; j < count; j++) {
                tok.nextToken();
            }
            value = tok.nextToken().trim();
            // A non-numeric last token such as "5m" falls back to 300 instead of throwing.
            int validResponse = 300;
            try {
                validResponse = Integer.parseInt(value);
            } catch (Exception e) {
                validResponse = 300;
            }

            return validResponse;
        }
        // No key matched the test, host and port, so the default period is used.
        return 300;
    }

    /**
     * Identical key matching and parsing to the five-argument form. The extra flag only decides
     * whether checkForUpdate runs first; pass false when the caller has just refreshed or must not
     * trigger a reload.
     */
    public int getMeasurePeriod(String test, String hostName,
                                String port,
                                String qualifier,
                                String targetName, boolean checkForUpdates) {
        if (checkForUpdates) {
            checkForUpdate();
        }
        if ((null == targetNames) || (0 == targetNames.length)) {
            return 300;
        }

        String[] agentVariables = null;
        Vector agentValues = null;
        synchronized (syncVector) {
            agentVariables = agentFilePtr.getVariables(targetName);
            agentValues = agentFilePtr.getAllValues(targetName);
        }
        if ((null == agentVariables) || (0 == agentVariables.length)
            || (null == agentValues)) {
            return 300;
        }

        String targetKey = test + ':';
        String fudged = "";
        int idx = qualifier.indexOf('+');
        // only the part before the '+' belongs to the key
        if (idx > 0) {
            fudged = qualifier.substring(0, idx);
        }
        String keySuffix = null;
        if (port.equals("NULL")) {
            keySuffix = ":" + hostName;
        } else {
            keySuffix = ":" + hostName + ':' + port;
            if (0 < fudged.length()) {
                keySuffix += ':' + fudged;
            }
        }
        String value = null;
        StringTokenizer tok = null;
        for (int i = 0; i < agentVariables.length; i++) {
            if (!agentVariables[i].startsWith(targetKey) || !agentVariables[i].endsWith(
                    keySuffix)) {
                continue;
            }
            value = null;
            try {
                value = (String) agentValues.get(i);
            } catch (Exception e) {
                continue;
            }
            // the measure period is the last comma separated item
            tok = new StringTokenizer(value, ",");
            int count = tok.countTokens() - 1;
            for (int j = 0; j < count; j++) {
                tok.nextToken();
            }
            value = tok.nextToken().trim();
            int validResponse = 300;
            try {
                validResponse = Integer.parseInt(value);
            } catch (Exception e) {
                validResponse = 300;
            }

            return validResponse;
        }
        return 300;
    }

    /**
     * Takes a list of names, checks to see which target, external or remote (manager only) agent
     * monitors those targets and returns a subset of the original list.
     * @param field The list of agent names.
     * @return List of agent names.
     */
    public ArrayList getValidAgentsFromList(ArrayList field) {
        // Always returns a list. It is empty for a null or empty input or when no targets are
        // loaded; otherwise each input name adds at most one name to the result.
        checkForUpdate();
        if ((null == field) || (0 == field.size())) {
            return new ArrayList();
        }

        if ((null == targetNames) || (0 == targetNames.length)) {
            return new ArrayList();
        }

        EgServicesInfo servicesInfo = new EgServicesInfo("manager");
        EgExternalInfo externalInfo = new EgExternalInfo("manager");

        // When autoIpNameCheck is off, the maps below stay empty and only exact, case-insensitive
        // section-name matches are returned.
        boolean doNameCheck = servicesInfo.autoIpNameCheck();
        // nick <-> host lists
        Hashtable hostNickMap = null;
        Hashtable externalAgentMap = new Hashtable();
        Hashtable remoteAgentMap = new Hashtable();
        // Builds address-to-agent-list maps. Several external or remote agents may share one
        // address, so each address keys a list of agent names in the order the external info
        // returns them.
        if (doNameCheck) {
            String nameArr[] = externalInfo.getAllExternalAgents();
            for (int i = 0; i < nameArr.length; i++) {
                String agentName = nameArr[i];
                String ip = externalInfo.getIpForAgent(agentName);
                // The maps are keyed by address, and the lookups below use the input name itself
                // as the key, so an input finds external or remote agents only when it is written
                // exactly as that address.
                ArrayList externalAgents = (ArrayList) externalAgentMap.get(ip);
                if (externalAgents == null) {
                    externalAgents = new ArrayList();
                    externalAgents.add(agentName);
                    externalAgentMap.put(ip, externalAgents);
                } else {
                    externalAgents.add(agentName);
                    externalAgentMap.put(ip, externalAgents);
                }
            }

            nameArr = externalInfo.getAllRemoteAgents();
            for (int i = 0; i < nameArr.length; i++) {
                String agentName = nameArr[i];
                String ip = externalInfo.getIpForRemoteAgent(agentName);
                ArrayList remoteAgents = (ArrayList) remoteAgentMap.get(ip);
                if (remoteAgents == null) {
                    remoteAgents = new ArrayList();
                    remoteAgents.add(agentName);
                    remoteAgentMap.put(ip, remoteAgents);
                } else {
                    remoteAgents.add(agentName);
                    remoteAgentMap.put(ip, remoteAgents);
                }
            }

            // hostNickMap maps a host or address to a ':'-separated list of nick names, as the
            // split at ':' below shows.
            EgDiscInfo discInfo = new EgDiscInfo("manager");
            hostNickMap = discInfo.getIpNickMap();
        }

        ArrayList retList = new ArrayList();
        // Checks run in order: section name, then nick names, then external agents, then remote
        // agents. done stops an input at the first check that adds a name. For example, input
        // "web1" with a section "WEB1" adds "web1", as spelled in the input.
        for (int i = 0; i < field.size(); i++) {
            String target = (String) field.get(i);

            boolean done = false;
            // Matching is case-insensitive, while the input spelling is the one stored, and only
            // if not already present.
            for (int j = 0, len = targetNames.length; j < len; j++) {
                if (targetNames[j].equalsIgnoreCase(target)) {
                    if (!retList.contains(target)) {
                        retList.add(target);
                    }
                    done = true;
                    break;
                }
            }
            if (done) {
                continue;
            }
            // Without the name check, inputs that are not section names are simply dropped.
            if (!doNameCheck) {
                continue;
            }
            if (hostNickMap != null) {
                // getHostName returns null for unknown hosts, so those inputs fall through to the
                // external and remote checks.
                String nickName = getHostName(target, hostNickMap);
                if ((null == nickName) || (0 == nickName.length())) {
                    continue;
                }

                // We must check if any of the names is our target name.
                StringTokenizer tok = null;
                // Adds the first nick name that is itself a section, in the nick name's own
                // spelling.
                tok = new StringTokenizer(nickName, ":");
                int count = tok.countTokens();
                for (int j = 0; j < count; j++) {
                    String str = tok.nextToken();
                    // for this str, we see if some target matches.
                    for (int k = 0; k < targetNames.length; k++) {
                        if (targetNames[k].equalsIgnoreCase(str)) {
                            if (!retList.contains(str)) {
                                retList.add(str);
                            }
                            done = true;
                            break;
                        }
                    }
                    if (done) {
                        break;
                    }
                }
                if (done) {
                    continue;
                }
            }

            // now we will check any external agent.
            ArrayList agentList = (ArrayList) externalAgentMap.get(target);
            // Adds the first external agent for this address that is not already in the result,
            // comparing case-insensitively. If all are present, done stays false and the remote
            // agents are tried.
            if ((null != agentList) && (agentList.size() > 0)) {
                // at least one external agent.
                for (int k = 0; k < agentList.size(); k++) {
                    String agentName = (String) agentList.get(k);
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String temp = (String) retList.get(m);
                        if (agentName.equalsIgnoreCase(temp)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(agentList.get(k));
                        done = true;
                        break;
                    }
                }
                if (done) {
                    continue;
                }
            }
            // no external agent or already added. now try remote.
            agentList = (ArrayList) remoteAgentMap.get(target);
            // Same rule as for external agents: at most one new remote agent name per input.
            if ((null != agentList) && (agentList.size() > 0)) {
                // at least one remote agent.
                for (int k = 0; k < agentList.size(); k++) {
                    String agentName = (String) agentList.get(k);
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String temp = (String) retList.get(m);
                        if (agentName.equalsIgnoreCase(temp)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(agentList.get(k));
                        done = true;
                        break;
                    }
                }
                if (done) {
                    continue;
                }
            }
        }
        // Order follows the input list, and duplicates are removed case-insensitively only where
        // the code compares agent names. Section and nick matches use contains, which is
        // case-sensitive.
        return retList;
    }


    /**
     * In addition to the valid targets, also take the remote and external viewers
     * that are taken care of by this agent.
     * <p>
     * @param allAgents All of the monitored agent names, separated by the
     * IP separator (or the IPv6 separator when the IPv6 identifier is present).
     * @return List containing valid targets (severs, applications, databases or message queues)
     * and viewers.
     */
    public ArrayList getValidAgents(String allAgents) {
        // Unlike getValidAgentsFromList, this returns null, not an empty list, for null input or
        // when no sections are loaded, and each token may add several names.
        checkForUpdate();
        // The same map building follows as in getValidAgentsFromList; see the notes there about
        // address keys.
        if ((null == allAgents) || (null == targetNames)
            || (0 == targetNames.length)) {
            return null;
        }

        EgServicesInfo servicesInfo = new EgServicesInfo("manager");
        EgExternalInfo externalInfo = new EgExternalInfo("manager");

        boolean doNameCheck = servicesInfo.autoIpNameCheck();
        // nick <-> host lists
        Hashtable hostNickMap = null;
        Hashtable externalAgentMap = new Hashtable();
        Hashtable remoteAgentMap = new Hashtable();
        if (doNameCheck) {
            String nameArr[] = externalInfo.getAllExternalAgents();
            for (int i = 0; i < nameArr.length; i++) {
                String agentName = nameArr[i];
                String ip = externalInfo.getIpForAgent(agentName);
                ArrayList externalAgents = (ArrayList) externalAgentMap.get(ip);
                if (externalAgents == null) {
                    externalAgents = new ArrayList();
                    externalAgents.add(agentName);
                    externalAgentMap.put(ip, externalAgents);
                } else {
                    externalAgents.add(agentName);
                    externalAgentMap.put(ip, externalAgents);
                }
            }

            nameArr = externalInfo.getAllRemoteAgents();
            for (int i = 0; i < nameArr.length; i++) {
                String agentName = nameArr[i];
                String ip = externalInfo.getIpForRemoteAgent(agentName);
                ArrayList remoteAgents = (ArrayList) remoteAgentMap.get(ip);
                if (remoteAgents == null) {
                    remoteAgents = new ArrayList();
                    remoteAgents.add(agentName);
                    remoteAgentMap.put(ip, remoteAgents);
                } else {
                    remoteAgents.add(agentName);
                    remoteAgentMap.put(ip, remoteAgents);
                }
            }

            EgDiscInfo discInfo = new EgDiscInfo("manager");
            hostNickMap = discInfo.getIpNickMap();
        }

        StringTokenizer tok = null;
        String delimiter = EgInstallInfo.ipV6Identifier;
        String delim;
        // If the IPv6 identifier occurs anywhere in the string, the IPv6 separator is used and as
        // many leading characters as the identifier has are dropped. This assumes the identifier
        // is a prefix.
        if (allAgents.indexOf(delimiter) >= 0) {
            delim = EgInstallInfo.ipV6Sep;
            allAgents = allAgents.substring(delimiter.length());
        } else {
            delim = EgInstallInfo.ipSep;
        }
        // StringTokenizer skips empty fields, and each token is trimmed before matching.
        tok = new StringTokenizer(allAgents, delim);
        ArrayList retList = new ArrayList();
        while (tok.hasMoreTokens()) {
            String target = tok.nextToken().trim();
            for (int i = 0, len = targetNames.length; i < len; i++) {
                // With the name check on, the section's own spelling is added; with it off, the
                // token's spelling is added. The match itself is case-insensitive in both cases.
                if (doNameCheck) {
                    if (targetNames[i].equalsIgnoreCase(target)) {
                        if (!retList.contains(targetNames[i])) {
                            retList.add(targetNames[i]);
                        }
                        break;
                    }
                } else {
                    if (targetNames[i].equalsIgnoreCase(target)) {
                        if (!retList.contains(target)) {
                            retList.add(target);
                        }
                        break;
                    }
                }
            }

            // The nick, external and remote steps run only with the name check, and they run even
            // when the token already matched a section.
            if (!doNameCheck) {
                continue;
            }
            // Unlike the list-based method, every nick name of the address that is a section is
            // added, not just the first.
            if (hostNickMap != null) {
                String nickName = getHostName(target, hostNickMap);
                if ((null == nickName) || (0 == nickName.length())) {
                    continue;
                }

                // Add every nick name of this address that is one of our targets.
                StringTokenizer tok1 = null;
                tok1 = new StringTokenizer(nickName, ":");
                int count = tok1.countTokens();
                for (int j = 0; j < count; j++) {
                    String str = tok1.nextToken();
                    // for this str, we see if some target matches.
                    for (int k = 0; k < targetNames.length; k++) {
                        if (targetNames[k].equalsIgnoreCase(str)) {
                            if (!retList.contains(str)) {
                                retList.add(str);
                            }
                            break;
                        }
                    }
                }
            }

            // now we will check any external agent.
            ArrayList agentList = (ArrayList) externalAgentMap.get(target);
            // Every external agent for the token that is not yet in the result is added, not only
            // the first.
            if ((null != agentList) && (agentList.size() > 0)) {
                // at least one external agent.
                for (int k = 0; k < agentList.size(); k++) {
                    String agentName = (String) agentList.get(k);
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String temp = (String) retList.get(m);
                        if (agentName.equalsIgnoreCase(temp)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(agentList.get(k));
                    }
                }
            }
            // now try remote.
            agentList = (ArrayList) remoteAgentMap.get(target);
            // Every remote agent for the token that is not yet in the result is added as well.
            if ((null != agentList) && (agentList.size() > 0)) {
                // at least one remote agent.
                for (int k = 0; k < agentList.size(); k++) {
                    String agentName = (String) agentList.get(k);
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String temp = (String) retList.get(m);
                        if (agentName.equalsIgnoreCase(temp)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(agentList.get(k));
                    }
                }
            }
        }

        // The result lists sections, nick matches, external agents and remote agents in the order
        // the tokens produced them.
        return retList;
    }

    /**
     * In addition to the valid targets, also take the remote and external viewers
     * that are taken care of by this agent.
     * <p>
     * @param allAgents All of the monitored agent names
     * separated by ':'.
     * @param includeInternal Include internal viewers also.
     * @return List containing valid targets (severs, applications, databases or message queues)
     * and viewers.
     */
    public ArrayList getValidAgents(String allAgents, boolean includeInternal) {
        // Follows the same steps as getValidAgents(String), but tokens are always split at ':'
        // with no IPv6 handling, and section matches are added in the token's spelling even when
        // the name check is on.
        checkForUpdate();
        if ((null == allAgents) || (null == targetNames)
            || (0 == targetNames.length)) {
            return null;
        }

        EgServicesInfo servicesInfo = new EgServicesInfo("manager");
        EgExternalInfo externalInfo = new EgExternalInfo("manager");

        boolean doNameCheck = servicesInfo.autoIpNameCheck();
        // nick <-> host lists
        Hashtable hostNickMap = null;
        Hashtable externalAgentMap = new Hashtable();
        Hashtable remoteAgentMap = new Hashtable();
        // Stays an empty table unless both the name check and includeInternal are on. It maps a
        // token to a single internal agent name, not to a list.
        Hashtable internalAgentMap = new Hashtable();
        if (doNameCheck) {
            String nameArr[] = externalInfo.getAllExternalAgents();
            for (int i = 0; i < nameArr.length; i++) {
                String agentName = nameArr[i];
                String ip = externalInfo.getIpForAgent(agentName);
                ArrayList externalAgents = (ArrayList) externalAgentMap.get(ip);
                if (externalAgents == null) {
                    externalAgents = new ArrayList();
                    externalAgents.add(agentName);
                    externalAgentMap.put(ip, externalAgents);
                } else {
                    externalAgents.add(agentName);
                    externalAgentMap.put(ip, externalAgents);
                }
            }

            nameArr = externalInfo.getAllRemoteAgents();
            for (int i = 0; i < nameArr.length; i++) {
                String agentName = nameArr[i];
                String ip = externalInfo.getIpForRemoteAgent(agentName);
                ArrayList remoteAgents = (ArrayList) remoteAgentMap.get(ip);
                if (remoteAgents == null) {
                    remoteAgents = new ArrayList();
                    remoteAgents.add(agentName);
                    remoteAgentMap.put(ip, remoteAgents);
                } else {
                    remoteAgents.add(agentName);
                    remoteAgentMap.put(ip, remoteAgents);
                }
            }
            // The internal map is fetched only under the name check, so includeInternal has no
            // effect when autoIpNameCheck is off.
            if (includeInternal) {
                internalAgentMap = externalInfo.getInternalAgentMap();
            }
            EgDiscInfo discInfo = new EgDiscInfo("manager");
            hostNickMap = discInfo.getIpNickMap();
        }

        StringTokenizer tok = null;
        // A ':' separator cannot carry IPv6 addresses, since those contain ':' themselves.
        tok = new StringTokenizer(allAgents, ":");
        ArrayList retList = new ArrayList();
        while (tok.hasMoreTokens()) {
            String target = tok.nextToken().trim();
            for (int i = 0, len = targetNames.length; i < len; i++) {
                if (targetNames[i].equalsIgnoreCase(target)) {
                    if (!retList.contains(target)) {
                        retList.add(target);
                    }
                    break;
                }
            }

            if (!doNameCheck) {
                continue;
            }
            if (hostNickMap != null) {
                String nickName = getHostName(target, hostNickMap);
                if ((null == nickName) || (0 == nickName.length())) {
                    continue;
                }

                // Add every nick name of this address that is one of our targets.
                StringTokenizer tok1 = null;
                tok1 = new StringTokenizer(nickName, ":");
                int count = tok1.countTokens();
                for (int j = 0; j < count; j++) {
                    String str = tok1.nextToken();
                    // for this str, we see if some target matches.
                    for (int k = 0; k < targetNames.length; k++) {
                        if (targetNames[k].equalsIgnoreCase(str)) {
                            if (!retList.contains(str)) {
                                retList.add(str);
                            }
                            break;
                        }
                    }
                }
            }

            // now we will check any external agent.
            ArrayList agentList = (ArrayList) externalAgentMap.get(target);
            if ((null != agentList) && (agentList.size() > 0)) {
                // at least one external agent.
                for (int k = 0; k < agentList.size(); k++) {
                    String agentName = (String) agentList.get(k);
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String temp = (String) retList.get(m);
                        if (agentName.equalsIgnoreCase(temp)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(agentList.get(k));
                    }
                }
            }
            // now try remote.
            agentList = (ArrayList) remoteAgentMap.get(target);
            if ((null != agentList) && (agentList.size() > 0)) {
                // at least one remote agent.
                for (int k = 0; k < agentList.size(); k++) {
                    String agentName = (String) agentList.get(k);
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String temp = (String) retList.get(m);
                        if (agentName.equalsIgnoreCase(temp)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(agentList.get(k));
                    }
                }
            }
            // Runs last for each token: the mapped internal name is trimmed, and it is added if no
            // entry already in the result equals it case-insensitively.
            if (includeInternal && (internalAgentMap != null) &&
                (internalAgentMap.size() > 0)) {
                String temp = (String) internalAgentMap.get(target);
                if ((temp != null) && (temp.trim().length() > 0)) {
                    temp = temp.trim();
                    boolean isDone = false;
                    for (int m = 0; m < retList.size(); m++) {
                        String str = (String) retList.get(m);
                        if (temp.equalsIgnoreCase(str)) {
                            isDone = true;
                            break;
                        }
                    }
                    if (!isDone) {
                        retList.add(temp);
                    }
                }
            }
        }

        return retList;
    }

    /**
     * Update agent information on the basis of supplied index
     * @param index The index to be used to truncate stored agent information
     */
    public void update(int index) {
        // Removes every section from position index to the end of targetNames, so update(2) on
        // five sections keeps the first two. A negative or too-large index removes nothing.
        // targetNames itself is not refreshed here.
        synchronized (syncVector) {
            if ((index >= 0) && (targetNames.length > index)) {
                for (int i = index; i < targetNames.length; i++) {
                    agentFilePtr.deleteSubject(targetNames[i]);
                }
            }
            // The file is saved even when nothing was removed.
            agentFilePtr.saveFile();
        }
    }

    /**
     * Checks whether the number of premium and basic agents equals the limit.
     */
    public boolean isSegmentLimit(int limit) {
        // A negative limit returns false and a zero limit returns true, before any class loading.
        if (limit < 0) {
            return false;
        } else if (limit == 0) {
            return true;
        }
        // Double-checked lazy load: the outer test avoids the lock once loaded, and the inner test
        // stops two threads from both loading.
        if (UserBean == null) {
            synchronized (syncVector) {
                if (UserBean == null) {
                    try {
                        UserBean = Class.forName("egurkha.UserBean");
                        Class[] rdtArr = {};
                        ctor = UserBean.getConstructor(rdtArr);
                    } catch (Exception E) {
                        UserBean = null;
                        E.printStackTrace();
                    }
                }
            }
        }
        // When the class cannot be loaded, the check passes.
        if (UserBean == null) {
            return true;
        }
        try {
            Object[] args = {};
            Class[] rdtArr = {};
            // A fresh instance is created on every call, and both methods are looked up by name
            // each time.
            Object ub = ctor.newInstance(args);
            Object[] rdtPt = {};
            Method method = null;
            method = UserBean.getMethod("getPremiumAgents", rdtArr);
            ArrayList alist = (ArrayList)method.invoke(ub, rdtPt);
            method = UserBean.getMethod("getCurrentBasicAgents", rdtArr);
            ArrayList blist = (ArrayList)method.invoke(ub, rdtPt);
            int alen = 0;
            int blen = 0;
            if (alist != null) {
                alen = alist.size();
            }
            if (blist != null) {
                blen = blist.size();
            }
            // Returns true only when the two list sizes add up to exactly limit, with a null list
            // counting as 0. For limit 5, lists of 3 and 2 give true, and 3 and 1 give false.
            if (alen + blen != limit) {
                return false;
            }
        } catch (Exception ex) {
            // Any reflective failure, including a missing method or a wrong return type in the
            // cast, makes the check pass.
            ex.printStackTrace();
            return true;
        }

        return true;
    }

    /**
     * Follows the same steps as isSegmentLimit but compares two Integer counts instead of list
     * sizes.
     */
    public boolean isSegmentLimit2(int limit) {
        if (limit < 0) {
            return false;
        } else if (limit == 0) {
            return true;
        }
        if (UserBean == null) {
            synchronized (syncVector) {
                if (UserBean == null) {
                    try {
                        UserBean = Class.forName("egurkha.UserBean");
                        Class[] rdtArr = {};
                        ctor = UserBean.getConstructor(rdtArr);
                    } catch (Exception E) {
                        UserBean = null;
                        E.printStackTrace();
                    }
                }
            }
        }
        if (UserBean == null) {
            return true;
        }
        try {
            Object[] args = {};
            Class[] rdtArr = {};
            Object ub = ctor.newInstance(args);
            Object[] rdtPt = {};
            Method method = null;

            method = UserBean.getMethod("getPremiumMonitorsCount", rdtArr);
            Integer apayload = (Integer)method.invoke(ub, rdtPt);
            method = UserBean.getMethod("getBasicMonitorsCount", rdtArr);
            Integer bpayload = (Integer)method.invoke(ub, rdtPt);

            // A null Integer throws here; the catch below then returns true.
            if ((apayload.intValue() + bpayload.intValue()) != limit) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }

        return true;
    }

    /**
     * Upper-bound form: a negative limit always passes, and unlike the equality checks, a class
     * that cannot be loaded or a reflective failure makes it fail.
     */
    public boolean checkValidity(int limit) {
        if (limit < 0) {
            return true;
        }
        if (UserBean == null) {
            synchronized (syncVector) {
                if (UserBean == null) {
                    try {
                        UserBean = Class.forName("egurkha.UserBean");
                        Class[] rdtArr = {};
                        ctor = UserBean.getConstructor(rdtArr);
                    } catch (Exception E) {
                        UserBean = null;
                        E.printStackTrace();
                    }
                }
            }
        }
        if (UserBean == null) {
            return false;
        }
        try {
            Object[] args = {};
            Class[] rdtArr = {};
            Object ub = ctor.newInstance(args);
            Object[] rdtPt = {};
            Method method = null;
            method = UserBean.getMethod("getPremiumAgents", rdtArr);
            ArrayList alist = (ArrayList)method.invoke(ub, rdtPt);
            method = UserBean.getMethod("getCurrentBasicAgents", rdtArr);
            ArrayList blist = (ArrayList)method.invoke(ub, rdtPt);
            int alen = 0;
            int blen = 0;
            if (alist != null) {
                alen = alist.size();
            }
            if (blist != null) {
                blen = blist.size();
            }
            // Fails only when the total exceeds the limit. For limit 4, 2 + 2 passes and 3 + 2
            // fails.
            if (alen + blen > limit) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Includes all tests, be it default, automatic, and manual test.
     * <p>
     * @param targetNames Target names
     * @return array of distinct test names, or null if there are none.
     */
    public String[] getAllTestsFor(String targetNames[]) {
        // The parameter hides the field of the same name. It refreshes first, but the loop uses
        // the caller's array, which may be a copy of targetNames taken before the refresh.
        checkForUpdate();
        ArrayList allTests = new ArrayList();
        // For key "Ping:app:web1", the test name is "Ping". Keys without ':' are kept whole. The
        // array returned by getVariables is overwritten in place with the shortened names.
        for (int i = 0; i < targetNames.length; i++) {
            String names[] = null;
            synchronized (syncVector) {
                names = agentFilePtr.getVariables(targetNames[i]);
            }
            if ((null == names) || (0 == names.length)) {
                continue;
            }
            for (int j = 0; j < names.length; j++) {
                int index = names[j].indexOf(':');
                // the test name is the part before the first ':'
                if (index >= 0) {
                    String temp = new String(names[j].substring(0, index));
                    names[j] = temp;
                }
                // filter out duplicates.
                if (!allTests.contains(names[j])) {
                    allTests.add(names[j]);
                }
            }
        }

        // Returns null rather than an empty array when nothing was found; callers such as
        // getCurrentTests test for null.
        int count = allTests.size();
        if (0 == count) {
            return null;
        }

        String testsArray[] = new String[count];
        for (int i = 0; i < count; i++) {
            String obj = (String) allTests.get(i);
            testsArray[i] = obj;
        }

        return testsArray;
    }

    /**
     * Get the tests for a target.
     * <p>
     * @param targetIndex "index" of target in list of targets
     */
    public String[] getTestsForTarget(int targetIndex) {
        // Defaults to the names-only form, which keeps every entry.
        return getTestsForTarget(targetIndex, true);
    }

    /**
     * Get the tests for target
     * <p>
     * @param targetIndex "index" of the target in list of targets
     * @param justTestNames A <CODE>true</CODE> value will return the test names of all entries
     * for the specified target, while a <CODE>false</CODE> skips automatic entries whose
     * options contain <CODE> $</CODE>.
     */
    public String[] getTestsForTarget(int targetIndex, boolean justTestNames) {
        // No refresh happens here, so targetIndex indexes the targetNames in place since the last
        // reload. An out-of-range index throws ArrayIndexOutOfBoundsException.
        String names[] = null;
        Vector vect = null;
        synchronized (syncVector) {
            names = agentFilePtr.getVariables(targetNames[targetIndex]);
            if (!justTestNames) {
                vect = agentFilePtr.getAllValues(targetNames[targetIndex]);
            }
        }
        // Returns one name per entry, in the same order as the values. Keys without ':' are left
        // whole.
        if (justTestNames) {
            for (int j = 0; j < names.length; j++) {
                int index = names[j].indexOf(':');
                // the test name is the part before the first ':'
                if (index >= 0) {
                    String temp = new String(names[j].substring(0, index));
                    names[j] = temp;
                }
            }
            return names;
        }
        // In this form the result can be shorter than the entry list, so positions no longer line
        // up with getValsForTarget.
        ArrayList alist = new ArrayList();
        for (int j = 0; j < names.length; j++) {
            String str = (String) vect.get(j);
            // An entry is skipped only when its value starts with "-auto" and contains " $"; both
            // conditions are needed.
            if (str.startsWith("-auto") && (str.indexOf(" $") >= 0)) {
                continue;
            }
            int index = names[j].indexOf(':');
            // the test name is the part before the first ':'
            if (index >= 0) {
                String temp = new String(names[j].substring(0, index));
                alist.add(temp);
            }
        }
        // Unlike the names-only form, keys without ':' are dropped here, not kept whole.
        names = new String[alist.size()];
        for (int j = 0; j < names.length; j++) {
            names[j] = (String) alist.get(j);
        }
        return names;
    }

    /**
     * Get the values for a target.
     * <p>
     * @param targetIndex "index" of the target in list of targets
     *
     */
    public Vector getValsForTarget(int targetIndex) {
        // Returns the raw values, including the automatic " $" entries, so positions match
        // getTestsForTarget(int).
        return getValsForTarget(targetIndex, true);
    }

    /**
     * Get the values for a target.
     * <p>
     * @param targetIndex "index" of the target in list of targets
     * @param includeSpecial A <CODE>true</CODE> value will return all of the raw values
     * for this target, while a <CODE>false</CODE> will exclude automatic values
     * containing <CODE> $</CODE>.
     */
    public Vector getValsForTarget(int targetIndex, boolean includeSpecial) {
        // With includeSpecial true, the Vector from the IniFile is returned as it is, with no new
        // Vector built.
        Vector vect = null;
        synchronized (syncVector) {
            vect = agentFilePtr.getAllValues(targetNames[targetIndex]);
        }
        if (includeSpecial) {
            return vect;
        }
        // The filtered Vector keeps the original order, minus values that start with "-auto" and
        // contain " $", the same rule as in getTestsForTarget(int, boolean).
        Vector alist = new Vector();
        for (int j = 0; j < vect.size(); j++) {
            String str = (String) vect.get(j);
            if (str.startsWith("-auto") && (str.indexOf(" $") >= 0)) {
                continue;
            }
            alist.add(str);
        }
        return alist;
    }

    /**
     * Get the host name on which the supplied test is to be run.
     * <p>
     * @param targetIndex Index of the target for which the test should be found.
     * @param testIndex Index of the test for which the host name should be found.
     */
    public String getTargetHostForTest(int targetIndex, int testIndex) {
        // No refresh, so both indexes refer to the data as last loaded; testIndex must be below
        // the value count or Vector.get throws.
        Vector vect = null;
        synchronized (syncVector) {
            agentFilePtr.getVariables(targetNames[targetIndex]);
            vect = agentFilePtr.getAllValues(targetNames[targetIndex]);
        }
        if (null == vect) {
            return null;
        }
        String str = (String) vect.get(testIndex);
        // Values without "-rptName", or without two commas for threeTokenizer, give null. For
        // "Ping, -host 10 -rptName web1 -port 80, 300", the middle part is passed on and yields
        // "web1".
        if (str.indexOf("-rptName") < 0) {
            return null;
        }
        ArrayList list = threeTokenizer(str);
        if (null == list) {
            return null;
        }
        str = getTargetHostForTest( (String) list.get(1));

        return str;
    }

    /**
     * Get the host name on which the supplied test is to be run.
     * <p>
     * @param value The test options, read from the value of the <CODE>-rptName</CODE> option.
     * @return Host name for the test (for example <CODE>solaris1</CODE>)
     */
    public String getTargetHostForTest(String value) {
        // Needs "-rptName" followed by a space; 9 is the length of "-rptName ".
        int index = value.indexOf("-rptName ");
        if (index < 0) {
            return null;
        }
        // The word after the option is returned, ending at the next space or at the end. "-rptName
        // web1 -port 80" gives "web1".
        String temp = value.substring(index + 9).trim();
        index = temp.indexOf(' ');
        if (index < 0) {
            return temp.trim();
        }
        return temp.substring(0, index).trim();
    }

    /**
     * Get a list of configured servers of a type for a test.
     * <p>
     * @param test Test name
     * @param service Server type (for example, IIS or MS Exchange)
     */
    public String[] getConfiguredServers(String test, String service) {
        // "Configured" means the entry's value starts with "-manual".
        return getServers(test, service, "-manual");
    }

    /**
     * Get a list of unconfigured servers of a type for a test.
     * <p>
     * @param test Test name
     * @param service Server type (for example, IIS or MS Exchange)
     */
    public String[] getUnconfiguredServers(String test, String service) {
        // "Unconfigured" means the entry's value starts with "-auto".
        return getServers(test, service, "-auto");
    }

    /**
     * For every entry that has a -host option, it replaces the host with the name's single mapped
     * value from the nick-to-address map, keeps the old host as -rptName, and saves the file. Both
     * the stamps and the IniFile are renewed afterwards, so the write is not seen as an outside
     * change.
     */
    public void setNick() {
        if ((targetNames == null) || (targetNames.length == 0)) {
            return;
        }
        Hashtable nickIpMap = null;
        EgDiscInfo discInfo = new EgDiscInfo("manager");
        nickIpMap = discInfo.getNickIpMap();
        if (nickIpMap == null) {
            return;
        }
        synchronized (syncVector) {
            // The file is reread with true as the second argument before editing, so edits start
            // from the current contents, not from the cached handle.
            agentFilePtr = new IniFile(agentFileName, true);
            targetNames = agentFilePtr.getSubjects();
            for (int i = 0; i < targetNames.length; i++) {
                String names[] = agentFilePtr.getVariables(targetNames[i]);
                Vector vect = agentFilePtr.getAllValues(targetNames[i]);
                if ((names != null) && (names.length != 0) && (vect != null)) {
                    for (int j = 0; j < names.length; j++) {
                        String str = (String) vect.get(j);
                        if (str == null) {
                            continue;
                        }
                        ArrayList list = threeTokenizer(str);
                        if (list == null) {
                            continue;
                        }
                        String test = (String) list.get(0);
                        String testOptn = (String) list.get(1);
                        String freq = (String) list.get(2);
                        // find the value following the -host option
                        StringTokenizer tok = null;
                        tok = new StringTokenizer(testOptn);
                        String commands[] = new String [tok.countTokens()];
                        int hostComIdx = -1;
                        // If "-host" appears more than once, the last one wins. A "-host" that
                        // ends the options has no value and is skipped.
                        for (int k = 0; k < commands.length; k++) {
                            commands[k] = tok.nextToken().trim();
                            if (commands[k].equals("-host")) {
                                hostComIdx = k + 1;
                            }
                        }
                        // Entries with no -host value are left unchanged.
                        if ((hostComIdx < 0) || (hostComIdx >= commands.length)) {
                            continue;
                        }
                        String hostName = commands[hostComIdx];
                        // Skipped when the host has no mapping or when it maps to several
                        // ':'-separated values, since no single replacement exists.
                        String nick = (String) nickIpMap.get(hostName);
                        if ( (nick == null) || (nick.indexOf(':') >= 0)) {
                            continue;
                        }
                        // Now we want to un-nick the name.
                        commands[hostComIdx] = nick;
                        // now construct the string
                        String btLHS = commands[0];
                        // Options are rejoined with single spaces, so any original extra spacing
                        // is normalized.
                        for (int k = 1; k < commands.length; k++) {
                            btLHS += " " + commands[k];
                        }
                        // check if rptName exists.
                        if (btLHS.indexOf("-rptName") < 0) {
                            // For "Ping, -host web1 -port 80, 300" with web1 mapped to a1, the
                            // entry becomes "Ping,-host a1 -port 80 -rptName web1,300". An
                            // existing -rptName is kept.
                            btLHS += " -rptName " + hostName;
                        }
                        // Rebuilt without spaces around the commas; threeTokenizer trims the
                        // parts, so parsing gives the same three fields.
                        btLHS = test + "," + btLHS + "," + freq;
                        agentFilePtr.setValue(targetNames[i],
                                                          names[j], btLHS);
                    }
                }
            }
            // Saves, then takes new stamps and reloads, so the next checkForUpdate sees no change
            // and does not read the file again.
            agentFilePtr.saveFile();
            agentFile = new File(agentFileName);
            lastModifiedTime = lastModified();
            lastSize = lastSize();
            agentFilePtr = new IniFile(agentFileName);
            targetNames = agentFilePtr.getSubjects();
        }
        return;
    }

    /**
     * Reverse of setNick, using the address-to-nick map: the -host value is replaced by its single
     * nick name.
     */
    public void unsetNick() {
        if ((targetNames == null) || (targetNames.length == 0)) {
            return;
        }
        Hashtable ipNickMap = null;
        EgDiscInfo discInfo = new EgDiscInfo("manager");
        ipNickMap = discInfo.getIpNickMap();
        if (ipNickMap == null) {
            return;
        }
        synchronized (syncVector) {
            agentFilePtr = new IniFile(agentFileName, true);
            targetNames = agentFilePtr.getSubjects();
            for (int i = 0; i < targetNames.length; i++) {
                String names[] = agentFilePtr.getVariables(targetNames[i]);
                Vector vect = agentFilePtr.getAllValues(targetNames[i]);
                if ((names != null) && (names.length != 0) && (vect != null)) {
                    for (int j = 0; j < names.length; j++) {
                        String str = (String) vect.get(j);
                        if (str == null) {
                            continue;
                        }
                        ArrayList list = threeTokenizer(str);
                        if (list == null) {
                            continue;
                        }
                        String test = (String) list.get(0);
                        String testOptn = (String) list.get(1);
                        String freq = (String) list.get(2);
                        // find the value following the -host option
                        StringTokenizer tok = null;
                        tok = new StringTokenizer(testOptn);
                        String commands[] = new String [tok.countTokens()];
                        int hostComIdx = -1;
                        for (int k = 0; k < commands.length; k++) {
                            commands[k] = tok.nextToken().trim();
                            if (commands[k].equals("-host")) {
                                hostComIdx = k + 1;
                            }
                        }
                        if ((hostComIdx < 0) || (hostComIdx >= commands.length)) {
                            continue;
                        }
                        // Skipped when there is no nick or when the address has several
                        // ':'-separated nick names.
                        String hostName = (String) ipNickMap.get(commands[hostComIdx]);
                        if ( (hostName == null) || (hostName.indexOf(':') >= 0)) {
                            continue;
                        }
                        // Replace the address with its nick name.
                        commands[hostComIdx] = hostName;
                        // now construct the string
                        String btLHS = commands[0];
                        for (int k = 1; k < commands.length; k++) {
                            btLHS += " " + commands[k];
                        }
                        // check if rptName exists.
                        if (btLHS.indexOf("-rptName") < 0) {
                            // If -rptName is missing, the new nick is appended as -rptName, not
                            // the replaced address.
                            btLHS += " -rptName " + hostName;
                        }
                        btLHS = test + "," + btLHS + "," + freq;
                        agentFilePtr.setValue(targetNames[i],
                                                          names[j], btLHS);
                    }
                }
            }
            // Save and reload in the same order as setNick, so the stamps match the written file.
            agentFilePtr.saveFile();
            agentFile = new File(agentFileName);
            lastModifiedTime = lastModified();
            lastSize = lastSize();
            agentFilePtr = new IniFile(agentFileName);
            targetNames = agentFilePtr.getSubjects();
        }
        return;
    }

    /**
     * careAbout is the prefix that the entry's value must start with, "-manual" or "-auto". The
     * result is one instance, instance:component or instance:component:test string per matching
     * entry, in file order.
     */
    private String[] getServers(String test, String service, String careAbout) {
        String changes[] = null;
        String elements[] = null;
        String subtype[] = null;
        EgDiscInfo discInfo = new EgDiscInfo(entity);
        // Each discovery entry is split at ':'. The first field is skipped, the second is the
        // element name, the third the change value compared with a component, and the fourth the
        // subtype compared with a test name.
        String params[] = discInfo.getAllServersOfType(service);
        elements = new String [params.length];
        subtype = new String [params.length];
        changes = new String [params.length];
        for (int i = 0; i < params.length; i++) {
            StringTokenizer tok = new StringTokenizer(params[i], ":");
            int count = tok.countTokens();
            if (count < 1) {
                changes[i] = null;
                subtype[i] = null;
                elements[i] = null;
                continue;
            } else {
                tok.nextToken(); // Id;
                elements[i] = tok.nextToken();
            }
            // With fewer than three fields, changes and subtype stay null for that server.
            if (count < 3) {
                changes[i] = null;
                subtype[i] = null;
                continue;
            } else {
                changes[i] = tok.nextToken();
            }
            if (count < 4) {
                subtype[i] = null;
            } else {
                subtype[i] = tok.nextToken();
            }
        }
        // Now collect the matching entries of the agent file
        checkForUpdate();
        // The refresh runs after the discovery parse and before reading the agent file.
        ArrayList list = new ArrayList();
        // Keys must start with "test::" or "test:service:". The instance name follows the second
        // ':'.
        String str = new StringBuffer().append(test).append("::").toString();
        String str2 = new StringBuffer().append(test).append(':').append(
            service).append(':').toString();
        for (int i = 0; i < targetNames.length; i++) {
            String names[] = null;
            Vector vect = null;
            synchronized (syncVector) {
                names = agentFilePtr.getVariables(targetNames[i]);
                vect = agentFilePtr.getAllValues(targetNames[i]);
            }
            for (int j = 0; j < names.length; j++) {
                if (names[j].startsWith(str) || names[j].startsWith(str2)) {
                    String value = (String) vect.get(j);
                    // Leading spaces in the value are trimmed first, so " -manual ..." still
                    // matches "-manual".
                    if ( (value.trim()).startsWith(careAbout)) {
                        int index = names[j].indexOf(':');
                        if (index >= 0) {
                            index = names[j].indexOf(':',
                                index + 1);
                            // the instance name follows the second ':'
                            if (index >= 0) {
                                // For key "Http:IIS:web1:comp1:t1", the instance is web1, the
                                // component comp1 and the test t1. Missing later fields leave
                                // compName or testName null.
                                int subtIdx = names[j].indexOf(':',
                                    index + 1);
                                String instanceName = null;
                                String compName = null;
                                String testName = null;
                                if (subtIdx < 0) {
                                    instanceName = names[j].substring(index + 1);
                                } else {
                                    instanceName = names[j].substring(index + 1,
                                        subtIdx);
                                    index = names[j].indexOf(':', subtIdx + 1);
                                    if (index < 0) {
                                        compName = names[j].substring(subtIdx + 1);
                                    } else {
                                        compName = names[j].substring(subtIdx + 1,
                                            index);
                                        testName = names[j].substring(index + 1);
                                    }
                                }
                                // The first discovered server whose element equals the instance
                                // decides; a later server with the same element is checked only if
                                // this one is skipped by continue.
                                for (int k = 0; k < elements.length; k++) {
                                    if (!elements[k].equals(instanceName)) {
                                        continue;
                                    }
                                    // check for compName
                                    if (compName == null) {
                                        list.add(instanceName);
                                        break;
                                    }
                                    // The component must equal that server's change field; the
                                    // test name in turn must equal its subtype, which skips
                                    // servers whose subtype is null.
                                    if (!changes[k].equals(compName)) {
                                        continue;
                                    }
                                    // check for test
                                    if (testName == null) {
                                        list.add(new StringBuffer().append(
                                            instanceName).append(':').append(
                                            compName).toString());
                                        break;
                                    }
                                    if (subtype[k] == null) {
                                        continue;
                                    }
                                    if (!subtype[k].equals(testName)) {
                                        continue;
                                    }
                                    list.add(new StringBuffer().append(
                                        instanceName).append(':').append(
                                        compName).append(':').append(testName).
                                        toString());
                                    break;
                                }
                            } // index > 0
                        } // index > 0
                    } // value startsWith
                } // names startsWith
            } // for list
        } // target Names
        // The array may hold the same server more than once if several entries or sections name
        // it.
        String servers[] = new String[list.size()];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = (String) list.get(i);
        }

        return servers;
    }

    /**
     * Get the port number on which a test is to be run.
     * <p>
     * @param targIdx Index of the target
     * @param testIdex Index of the test
     */
    public String getPortNoForTest(int targIdx, int testIdex) {
        // No refresh; both indexes refer to the data as last loaded. A value without two commas
        // returns null.
        Vector vect = null;
        synchronized (syncVector) {
            agentFilePtr.getVariables(targetNames[targIdx]);
            vect = agentFilePtr.getAllValues(targetNames[targIdx]);
        }
        String s2 = (String) vect.get(testIdex);
        ArrayList list = threeTokenizer(s2);
        if (list == null) {
            return null;
        }
        // Only the middle (options) part is searched, so a port in the test name or frequency is
        // not picked up.
        s2 = getPortNoForTest( (String) list.get(1));

        return s2;
    }

    /**
     * Get the port number on which the supplied test is to be run.
     * <p>
     * @param value The test options, read from the value of the <CODE>-port</CODE> option.
     * @return String containing the port number (for example <CODE>110</CODE>)
     */
    public String getPortNoForTest(String value) {
        // 6 is the length of "-port ". For "-host web1 -port 110 -x", the result is "110"; with no
        // following space, the rest of the string is returned.
        int index = value.indexOf("-port ");
        if (index < 0) {
            return null;
        }

        // The value after the option is trimmed first, so extra spaces between "-port" and the
        // number are allowed.
        String temp = value.substring(index + 6).trim();
        index = temp.indexOf(' ');

        if (index < 0) {
            return temp.trim();
        }

        return temp.substring(0, index).trim();
    }


    /**
     * Splits a value of the form <CODE>test, options, frequency</CODE> at the
     * first and the last comma. Returns null if either is missing.
     */
    public ArrayList threeTokenizer(String lhs) {
        // Splits at the first comma and at the last one, so the middle part may itself contain
        // commas. "Ping, -a x,y , 300" gives "Ping", "-a x,y" and "300". With only one comma, the
        // rest has no comma left and null is returned.
        int index = lhs.indexOf(',');
        if (index < 0) {
            return null;
        }
        String part1 = lhs.substring(0, index).trim();
        String temp = lhs.substring(index + 1);
        index = temp.lastIndexOf(',');
        if (index < 0) {
            return null;
        }
        String part2 = temp.substring(0, index).trim();
        String part3 = temp.substring(index + 1).trim();
        ArrayList list = new ArrayList();
        list.add(part1);
        list.add(part2);
        list.add(part3);
        return list;
    }

    /**
     * Get the informational value for a test.
     * <p>
     * @param targIdx Index of the target
     * @param testIdex Index of the test
     */
    public String getInfoForTest(int targIdx, int testIdex) {
        // No refresh; both indexes refer to the data as last loaded.
        Vector vect = null;
        synchronized (syncVector) {
            agentFilePtr.getVariables(targetNames[targIdx]);
            vect = agentFilePtr.getAllValues(targetNames[targIdx]);
        }
        String s2 = (String) vect.get(testIdex);
        ArrayList list = threeTokenizer(s2);
        if (list == null) {
            return null;
        }
        s2 = getInfoForTest( (String) list.get(1));

        return s2;
    }

    /**
     * Get the value for the <CODE>-info</CODE> option of the supplied test.
     * <p>
     * @param value The test options.
     * @return String containing the information
     */
    public String getInfoForTest(String value) {
        // 6 is the length of "-info ". Only the first word after the option is returned, so a
        // value containing spaces is cut at the first space.
        int index = value.indexOf("-info ");
        if (index < 0) {
            return null;
        }
        String temp = value.substring(index + 6).trim();
        index = temp.indexOf(' ');
        if (index < 0) {
            return temp.trim();
        }
        return temp.substring(0, index).trim();
    }


    /**
     * Get the measure period for a test.
     * <p>
     * @param targIdx Index of the target
     * @param testIdex Index of the test
     */
    public String getMeasurePeriodForTest(int targIdx, int testIdex) {
        // No refresh; testIndex must be a valid value position or Vector.get throws.
        Vector vect = null;
        synchronized (syncVector) {
            agentFilePtr.getVariables(targetNames[targIdx]);
            vect = agentFilePtr.getAllValues(targetNames[targIdx]);
        }
        return getMeasurePeriodForTest( (String) vect.get(testIdex));
    }

    /**
     * Get the measure period for a supplied test.
     * <p>
     * @param value The value for the test's lhs. Normally, the string
     * would have the following format <CODE>test, options, frequency</CODE>
     * @return Value of the frequency (for example <CODE>300</CODE>)
     */
    public String getMeasurePeriodForTest(String value) {
        // Returns the trimmed text after the last comma, such as "300" in "Ping, -host web1, 300",
        // or null when there are fewer than two commas.
        ArrayList list = threeTokenizer(value);
        if (null == list) {
            return null;
        }
        String s2 = (String) list.get(2);
        return s2;
    }

    /**
     * Only the handle is replaced; the stamps and targetNames are kept, so a later checkForUpdate
     * still compares against the old stamps.
     */
    public void init() {
        synchronized (syncVector) {
            agentFilePtr = new IniFile(agentFileName);
        }
    }

    /**
     * Get the tests configured for a target. If none are found and this is the
     * manager, collect the tests for the target from the sections of all names
     * sharing its addresses.
     */
    public String[] getTestsForTarget(String targetName, boolean brute) {
        // Returns the section's own entries when there are any. The fallback runs only for the
        // "manager" entity when getDiscUniqueTargets is on.
        String temp[] = getTestsForTarget(targetName);
        if (temp != null) {
            return temp;
        }
        // temp is always null here, so this returns null for any entity other than "manager".
        if ( (temp == null) && (!entity.equals("manager"))) {
            return null;
        }

        EgServicesInfo servicesInfo = new EgServicesInfo(entity);
        boolean check = servicesInfo.getDiscUniqueTargets();
        if (!check) {
            return null;
        }

        EgDiscInfo discInfo = new EgDiscInfo(entity);
        ArrayList alist = new ArrayList();

        Hashtable hashtable = null;
        Hashtable revHashtable = null;

        hashtable = discInfo.getNickIpMap();
        revHashtable = discInfo.getIpNickMap();
        if ( (hashtable == null) || (revHashtable == null)) {
            return null;
        }
        // The nick-to-address map gives the target's addresses, which may be several ':'-separated
        // values. Each address is then mapped back to every name that shares it.
        String ip = (String)hashtable.get(targetName);
        if (ip == null) {
            return null;
        }
        // The char tokenizer keeps empty fields, so "a1::a2" yields "a1", "" and "a2". An empty
        // field simply finds no match in the reverse map.
        ArrayList ipList = myTokenizer(ip, ':');
        if (ipList == null) {
            return null;
        }
        int ipListLen = ipList.size();
        // Only entries whose "name=value" string starts with "target:" are collected,
        // deduplicated, from the sections of all names that share an address with the target.
        String appPrefix = new StringBuffer(targetName).append(':').toString();
        for (int i = 0; i < ipListLen; i++) {
            String matches = (String)revHashtable.get( (String)ipList.get(i));
            if (matches == null) {
                continue;
            }
            ArrayList matchList = myTokenizer(matches, ':');
            if (matchList == null) {
                continue;
            }
            for (int j = 0; j < matchList.size(); j++) {
                temp = getTestsForTarget( (String)matchList.get(j));
                if (temp == null) {
                    continue;
                }
                for (int k = 0; k < temp.length; k++) {
                    // This applies the prefix test to the whole "name=value" string that
                    // getTestsForTarget(String) builds, not to a test name alone.
                    if (temp[k].startsWith(appPrefix)) {
                        if (!alist.contains(temp[k])) {
                            alist.add(temp[k]);
                        }
                    }
                }
            }
        }
        // Reaching this point returns an empty array, not null, when nothing matched.
        temp = new String[alist.size()];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = (String)alist.get(i);
        }
        return temp;
    }

    /**
     * Unlike StringTokenizer, it keeps empty fields and a trailing empty field: "a::b:" gives "a",
     * "", "b" and "". Null or empty input gives null.
     */
    private ArrayList myTokenizer(String str, char ch) {
        if ( (str == null) || (str.length() == 0)) {
            return null;
        }
        ArrayList result = new ArrayList();
        int startIndex = 0;
        int index = str.indexOf(ch);
        // Each match moves the start just past the separator character, so the next search begins
        // after it.
        while (index >= 0) {
            result.add(str.substring(startIndex, index));
            startIndex = index + 1;
            index = str.indexOf(ch, startIndex);
        }
        // The text after the last separator, possibly empty, is always added.
        result.add(str.substring(startIndex));
        return result;
    }

    private ArrayList myTokenizer(String str, String delim) {
        if ( (str == null) || (str.length() == 0)) {
            return null;
        }
        ArrayList result = new ArrayList();
        int startIndex = 0;
        int index = str.indexOf(delim);
        while (index >= 0) {
            result.add(str.substring(startIndex, index));
            startIndex = index + 1;
            index = str.indexOf(delim, startIndex);
        }
        result.add(str.substring(startIndex));
        return result;
    }

    /**
     * Prints each entry as section==key=======value to standard output, pairing keys and values by
     * position.
     */
    private void printIniFile(IniFile ini) {
        String names[] = ini.getSubjects();
        String alist[] = null;
        Vector avect = null;
        for (int i = 0; i < names.length; i++) {
            alist = ini.getVariables(names[i]);
            avect = ini.getAllValues(names[i]);
            if (alist == null) {
                continue;
            }
            for (int j = 0; j < alist.length; j++) {
                System.out.println(new StringBuffer(names[i]).append("==").
                                   append(alist[j]).append("=======").append(avect
                    .get(j)).toString());
            }
        }
    }

    /**
     * Get the entries of a target as <CODE>name=value</CODE> strings,
     * or null if there are none.
     */
    public String[] getTestsForTarget(String targetName) {
        // Refreshes first, so this sees edits made since the last load. Null is returned for an
        // unknown or empty section and when no values come back.
        checkForUpdate();
        String names[] = null;
        Vector avect = null;
        StringBuffer temp = null;
        synchronized (syncVector) {
            names = agentFilePtr.getVariables(targetName);
            avect = agentFilePtr.getAllValues(targetName);
        }
        if ( (names == null) || (names.length == 0)) {
            return null;
        }
        if (avect == null) {
            return null;
        }
        // Entry i pairs key i with value i, joined by '=', so "Ping:app:web1" and "Ping, -host
        // web1, 300" give "Ping:app:web1=Ping, -host web1, 300".
        String rawTests[] = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String contents = (String) avect.get(i);
            temp = new StringBuffer(512);
            synchronized (temp) {
                temp.append(names[i]).append("=").append(contents);
            }
            rawTests[i] = temp.toString();
        }
        return rawTests;
    }

    /*
     * Returns the part of each entry before the first ':'.
     */
    public String[] getTests(String rawTests[]) {
        // Entries without ':' leave a null slot, so the result keeps the input's length and order.
        if ( (rawTests == null) || (rawTests.length == 0)) {
            return null;
        }
        String rTests[] = new String[rawTests.length];
        for (int i = 0; i < rTests.length; i++) {
            // For "Ping:app:web1=...", the result is "Ping"; only the text before the first ':' is
            // kept.
            int index = rawTests[i].indexOf(':');
            if (index >= 0) {
                rTests[i] = (rawTests[i].substring(0, index));
            }
        }
        return rTests;
    }

    /**
     * Returns the part of each entry before the first ':', followed by the
     * next field if it is not empty and another ':' follows it.
     */
    public String[] getTests(String rawTests[], boolean withSubtype) {
        if ( (rawTests == null) || (rawTests.length == 0)) {
            return null;
        }
        String rTests[] = new String[rawTests.length];
        for (int i = 0; i < rTests.length; i++) {
            // "Http:IIS:web1=..." gives "Http:IIS". "Http::web1=..." gives "Http", because the
            // second field is empty, and "Http:IIS=x" also gives "Http", since no ':' follows IIS.
            int index = rawTests[i].indexOf(':');
            if (index >= 0) {
                rTests[i] = (rawTests[i].substring(0, index));
                String temp = rawTests[i].substring(index + 1);
                if (!temp.startsWith(":")) {
                    int index2 = temp.indexOf(':');
                    if (index2 >= 0) {
                        temp = temp.substring(0, index2);
                        rTests[i] += ":" + temp;
                    }
                }
            }
        }
        return rTests;
    }

    /**
     * Splits at the first '=', so the key part is returned and a '=' inside a value does not
     * matter. Strings without '=' leave a null slot.
     */
    public String[] getLhs(String rawTests[]) {
        if ( (rawTests == null) || (rawTests.length == 0)) {
            return null;
        }
        String rTests[] = new String[rawTests.length];
        for (int i = 0; i < rTests.length; i++) {
            int index = rawTests[i].indexOf('=');
            if (index >= 0) {
                rTests[i] = (rawTests[i].substring(0, index));
            }
        }
        return rTests;
    }

    /**
     * Everything after the first '=' is returned, including any later '=' characters. Strings
     * without '=' leave a null slot.
     */
    public String[] getRhs(String rawTests[]) {
        if ( (rawTests == null) || (rawTests.length == 0)) {
            return null;
        }
        String rTests[] = new String[rawTests.length];
        for (int i = 0; i < rTests.length; i++) {
            int index = rawTests[i].indexOf('=');
            if (index >= 0) {
                rTests[i] = (rawTests[i].substring(index + 1));
            }
        }
        return rTests;
    }

    /**
     * Returns the first non-empty value of the variable among all targets,
     * or null if there is none.
     */
    public String getValueForVar(String var) {
        // Does not refresh. It returns the first non-empty value found, searching sections in
        // targetNames order.
        if (targetNames == null) {
            return null;
        }
        if (agentFilePtr == null) {
            return null;
        }

        synchronized (syncVector) {
            for (int i = 0; i < targetNames.length; i++) {
                String result = agentFilePtr.getValue(targetNames[i], var);
                if ( (result != null) && (result.length() > 0)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns the third ':'-separated field of each key, up to the next ':' if there is one.
     * "Ping:app:web1:80" gives "web1". Keys with fewer than two ':' leave a null slot.
     */
    public String[] getTargetHosts(String names[]) {
        if ( (names == null) || (names.length == 0)) {
            return null;
        }

        String hosts[] = new String [names.length];
        for (int i = 0; i < names.length; i++) {
            String temp = names[i];
            int index = temp.indexOf(':');
            if (index >= 0) {
                temp = temp.substring(index + 1);
                int index2 = temp.indexOf(':');
                if (index2 >= 0) {
                    // the host is the third field
                    temp = temp.substring(index2 + 1);
                    int index3 = temp.indexOf(':');
                    if (index3 >= 0) {
                        temp = temp.substring(0, index3);
                    }
                    hosts[i] = temp;
                }
            } // have 0th index
        } // for

        return hosts;
    }

    /**
     * Removal goes to the IniFile under the lock; saveFile must be called for it to reach disk
     * through this class.
     */
    public void deleteValue(String subj, String var) {
        synchronized (syncVector) {
            agentFilePtr.deleteValue(subj, var);
        }
    }

    /**
     * Changes only the in-memory IniFile under the lock; targetNames and the stamps are not
     * updated.
     */
    public void setValue(String subj, String var, String value) {
        synchronized (syncVector) {
            agentFilePtr.setValue(subj, var, value);
        }
    }

    public void deleteValues(String subj, Vector vect) {
        synchronized (syncVector) {
            agentFilePtr.deleteValues(subj, vect);
        }
    }

    /**
     * add is passed through to IniFile.setValues unchanged.
     */
    public void setValues(String subj, Vector vars, Vector values, boolean add) {
        synchronized (syncVector) {
            agentFilePtr.setValues(subj, vars, values, add);
        }
    }

    /**
     * Writing under the lock keeps a save from interleaving with a reload or an edit.
     */
    public void saveFile() {
        synchronized (syncVector) {
            agentFilePtr.saveFile();
        }
    }

    /**
     * Does not call internally checkForUpdate.
     */
    public boolean isAgentlessServer(String hostName, String ip) {
        // The section searched is the one named after the remote agent that the external info
        // gives for this host.
        boolean found = false;
        EgExternalInfo externalInfo = new EgExternalInfo("manager");
        String agentName = externalInfo.getRemoteAgentForHost(hostName);

        String names[] = null;
        Vector avect = null;
        synchronized (syncVector) {
            names = agentFilePtr.getVariables(agentName);
            avect = agentFilePtr.getAllValues(agentName);
        }

        // A key matches if it contains ":ip:host:" or "::host". The second form covers keys with
        // an empty field before the host, and as a plain substring test it also matches longer
        // host names that begin with hostName.
        StringBuffer buff = new StringBuffer(32);
        buff.append(":").append(ip).append(":").append(hostName).append(":");
        String str1 = buff.toString();

        StringBuffer buff2 = new StringBuffer(32);
        buff2.append(":").append(":").append(hostName);
        String str2 = buff2.toString();

        for (int i = 0; i < names.length; i++) {
            if ( (names[i].indexOf(str1) > -1)
                || (names[i].indexOf(str2) > -1)) {
                String contents = (String) avect.get(i);
                // Both one and two spaces between "-agentless" and "y" are accepted; any other
                // spacing is not.
                if ( (contents.indexOf("-agentless y") > -1) ||
                    (contents.indexOf("-agentless  y") > -1)) {
                    return true;
                }
            }
        }

        return found;
    }

    /**
     * Like isAgentlessServer, but returns false when remote DD is enabled.
     */
    public boolean isAgentlessServer(String hostName, String ip, boolean brute) {
        // Adds one check on top of the plain lookup: a server found to be agentless is reported as
        // false while remote DD is enabled.
        boolean agentless = isAgentlessServer(hostName, ip);
        // an agentless server is not reported as such when remote DD is enabled
        if (agentless) {
            EgTesterInfo testerInfo = new EgTesterInfo("manager");
            if (testerInfo.isRemoteDDEnabled()) {
                return false;
            } else {
                return agentless;
            }
        }

        return agentless;
    }

    /**
     * Decides from the configured entries whether this agent mainly
     * monitors other hosts.
     */
    public boolean isExternalAgent() {
        // Does not refresh. Each key's host is its third ':'-separated field, and keys with fewer
        // than two ':' are ignored.
        String subjs[] = null;
        synchronized (syncVector) {
            subjs = agentFilePtr.getSubjects();
        }
        if ( (subjs == null) || (subjs.length == 0)) {
            return false;
        }
        int potentialRemote = 0;
        int potentialThis = 0;
        int potentialAgentlessServer = 0;
        for (int i = 0; i < subjs.length; i++) {
            String names[] = null;
            Vector avect = null;
            synchronized (syncVector) {
                names = agentFilePtr.getVariables(subjs[i]);
                avect = agentFilePtr.getAllValues(subjs[i]);
            }
            if ( (names == null) || (names.length == 0)) {
                continue;
            }
            for (int j = 0; j < names.length; j++) {
                String hostName = "";
                int index1 = names[j].indexOf(':');
                if (index1 < 0) {
                    continue;
                }
                int index2 = names[j].indexOf(':', index1 + 1);
                if (index2 < 0) {
                    continue;
                }
                int index3 = names[j].indexOf(':', index2 + 1);
                if (index3 < 0) {
                    hostName = names[j].substring(index2 + 1);
                } else {
                    hostName = names[j].substring(index2 + 1, index3);
                }

                // An "-agentless n" option counts the entry as local, and any other -agentless
                // option counts it as agentless. Without the option, a host other than the section
                // name counts it as remote.
                String value = (String) avect.get(j);
                if (value.indexOf("-agentless") >= 0) {
                    if (value.indexOf("-agentless n") >= 0) {
                        potentialThis++;
                    } else {
                        potentialAgentlessServer++;
                    }
                } else {
                    if (!hostName.equals(subjs[i])) {
                        potentialRemote++;
                    } else {
                        potentialThis++;
                    }
                }
            }
        }

        // Returns false only when local entries strictly outnumber both remote and agentless ones.
        // Counts of local 3 and remote 3 give true; local 4, remote 3 and agentless 1 give false.
        // With no counted entries, it returns false.
        if ( (potentialThis > 0) || (potentialRemote > 0)
            || (potentialAgentlessServer > 0)) {
            if ( (potentialRemote < potentialThis)
                && (potentialAgentlessServer < potentialThis)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Get the unique <CODE>instance:host:target</CODE> combinations of the
     * entries for instances other than their own target.
     * <p>
     * @return Array of the combinations, or null if the file has no sections.
     */
    public String[] getUniqueHosts() {
        // seenHosts keeps first-seen order and drops exact duplicates.
        ArrayList seenHosts = new ArrayList();
        String members[] = null;
        synchronized (syncVector) {
            members = agentFilePtr.getSubjects();
        }
        if ( (members == null) || (members.length == 0)) {
            return null;
        }
        for (int i = 0; i < members.length; i++) {
            String names[] = null;
            Vector vect = null;
            synchronized (syncVector) {
                names = agentFilePtr.getVariables(members[i]);
                vect = agentFilePtr.getAllValues(members[i]);
            }
            if ( (names == null) || (names.length == 0)) {
                continue;
            }
            if (vect == null) {
                continue;
            }
            for (int j = 0; j < names.length; j++) {
                String instanceName = "";
                int index1 = names[j].indexOf(':');
                if (index1 < 0) {
                    continue;
                }
                int index2 = names[j].indexOf(':', index1 + 1);
                if (index2 < 0) {
                    continue;
                }
                int index3 = names[j].indexOf(':', index2 + 1);
                if (index3 < 0) {
                    instanceName = names[j].substring(index2 + 1);
                } else {
                    instanceName = names[j].substring(index2 + 1, index3);
                }
                // Entries whose third field equals their own section name are skipped, so only
                // entries aimed at other instances are collected.
                if (instanceName.equals(members[i])) {
                    continue;
                }
                String value = (String) vect.get(j);
                if ( (value == null) || (value.equals(""))) {
                    continue;
                }
                // {Test, command, freq}
                ArrayList alist = threeTokenizer(value);
                if (alist == null) {
                    continue;
                }
                // Only the options part, the text between the first and last comma, is searched
                // for -host.
                value = (String) alist.get(1);
                StringTokenizer tok = new StringTokenizer(value);
                int length = tok.countTokens();
                String hostName = "";
                // The first "-host" in the options is used. For key "Ping:app:web2" in section
                // "web1" with "-host h2", the result is "web2:h2:web1".
                for (int k = 0; k < length; k++) {
                    value = tok.nextToken().trim();
                    // since -host will be followed by its value
                    if (value.equals("-host")) {
                        hostName = tok.nextToken();
                        StringBuffer buff = new StringBuffer(512);
                        synchronized (buff) {
                            buff.append(instanceName).append(":").append(
                                hostName).append(":").append(members[i]);
                        }
                        value = buff.toString();
                        // indexOf on an ArrayList uses equals, so duplicates are dropped
                        // case-sensitively.
                        if (seenHosts.indexOf(value) < 0) {
                            seenHosts.add(value);
                        }
                        break;
                    }
                } // for k
            }
        }
        // An empty array is returned when sections exist but no entry qualifies; null is only for
        // a file with no sections.
        String tests[] = new String[seenHosts.size()];
        int size = seenHosts.size();
        for (int i = 0; i < size; i++) {
            tests[i] = (String) seenHosts.get(i);
        }
        return tests;
    }

    private boolean isIpAddress(String host) {
        boolean result = false;

        StringTokenizer tok = new StringTokenizer(host, ".");
        if (tok.countTokens() != 4) {
            return result;
        }
        int size = tok.countTokens();
        for (int i = 0; i < size; i++) {
            try {
                int num = Integer.parseInt(tok.nextToken());
                if ( (num > 255) || (num < 0)) {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }
        }

        return true;
    }

    /**
     * Returns the map value for host, or null when it is missing, empty or the lookup throws.
     */
    private String getHostName(String host, Hashtable nameIpMap) {
        try {
            // For a name rather than a dotted address, the map key that equals it
            // case-insensitively is found first, so "WEB1" finds the entry stored as "web1".
            // Addresses are looked up exactly.
            if (!isIpAddress(host)) {
                // could be a name
                Iterator iter = nameIpMap.keySet().iterator();
                while (iter.hasNext()) {
                    String temp = (String) iter.next();
                    if (temp.equalsIgnoreCase(host)) {
                        host = temp;
                        break;
                    }
                }
            }
            Object obj = nameIpMap.get(host);
            String hostName = ( (obj == null) ? null : (String) obj);
            if ( (hostName == null) || (hostName.length() == 0)) {
                return null;
            }
            return hostName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes the section only from the in-memory IniFile; targetNames is not refreshed and
     * nothing is saved here.
     */
    public void deleteSection(String member) {
        synchronized (syncVector) {
            agentFilePtr.deleteSubject(member);
        }
        return;
    }

    /**
     * Does not refresh. startsWith is a plain prefix test, so testName "Http" also matches keys
     * beginning "HttpX".
     */
    public ArrayList getComponentsAssociatedForTest(String testName) {
        if ( (testName == null) || (testName.length() == 0)
            || (targetNames == null) || (targetNames.length == 0)) {
            return new ArrayList();
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < targetNames.length; i++) {
            String varList[] = null;
            synchronized (syncVector) {
                varList = agentFilePtr.getVariables(targetNames[i]);
            }
            for (int j = 0; j < varList.length; j++) {
                String name = varList[j];
                if (name.startsWith(testName)) {
                    // the component is everything after "::", or after the second ':'
                    String str = "";
                    // The component is taken from "::" when present and after position 0.
                    // "Ping::web1" gives "web1", and "Ping:app:web1:80" gives "web1:80", the
                    // remaining fields joined by ':'.
                    int index = name.indexOf("::");
                    if (index > 0) {
                        str = name.substring(index + 2);
                    } else {
                        // Needs at least three ':'-separated fields; a key with fewer throws
                        // NoSuchElementException from nextToken.
                        StringTokenizer tok = new StringTokenizer(name, ":");
                        if (tok.hasMoreTokens()) {
                            tok.nextToken();
                            tok.nextToken();
                            str = tok.nextToken();
                            while (tok.hasMoreTokens()) {
                                str += ":" + tok.nextToken();
                            }
                        }
                    }
                    if (!list.contains(str)) {
                        list.add(str);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Get the measure period of a test for a target of the form
     * <CODE>appName:subType[:...]</CODE>, read from the first agent that monitors it.
     */
    public String getTestFrequency(String target, String test) {
        if ( (target == null) || (test == null)
            || (target.equals("")) || (test.equals(""))) {
            return null;
        }
        String freq = null;
        EgSpecsInfo specsInfo = new EgSpecsInfo("manager");
        EgExternalInfo externalInfo = new EgExternalInfo("manager");
        int index = target.indexOf(":");

        // target is split into appName and the rest. For "app1:web:80", appName is "app1", temp is
        // "web:80" and subType is "web". Without a second ':', subType is the whole rest.
        String appName = target.substring(0, index);
        String temp = target.substring(index + 1);
        String subType;
        if (temp != null && temp.indexOf(":") > -1) {
            index = temp.indexOf(":");
            subType = temp.substring(0, index);
        } else {
            subType = temp;
        }

        // Port-relevant tests use the full rest, such as "web:80", in the key; others use only the
        // subtype "web".
        boolean ifPort = specsInfo.isPortRelevantForTest(test);

        String availableLabName = "";
        if (ifPort) {
            availableLabName = test + "::" + temp;
        } else {
            availableLabName = test + "::" + subType;
        }
        // Looks first for "test::rest", such as "Ping::web:80", and then for "test:appName:rest",
        // such as "Ping:app1:web:80", in the first agent's section.
        List servAgents = externalInfo.getAgentsFor(test, appName, subType);
        // only the first agent is consulted
        synchronized (syncVector) {
            for (int i = 0; i < servAgents.size(); i++) {
                String agentName = (String) servAgents.get(i);
                // the frequency is the last comma separated item of the value
                String rhs = agentFilePtr.getValue(agentName, availableLabName);
                // An empty value is treated the same as a missing one, so the longer key is tried.
                if ( (rhs == null) || (rhs.equals(""))) {
                    if (ifPort) {
                        availableLabName = test + ":" + appName + ":" + temp;
                    } else {
                        availableLabName = test + ":" + appName + ":" + subType;
                    }
                    rhs = agentFilePtr.getValue(agentName, availableLabName);

                }
                if ( (rhs != null) && (!rhs.equals(""))) {
                	// Everything after the last comma is the frequency. A value with no comma
                	// gives lastIndexOf of -1, so the whole value is returned.
                	freq = rhs.substring(rhs.lastIndexOf(",") + 1);
                }
                if ( (freq != null) && (freq.length() > 0)) {
                    freq = freq.trim();
                }
                return freq;
            }
        }

        return null;
    }


    /**
     * Return the component names of a type, as given by the
     * <CODE>-filter</CODE> option of its entries.
     * @return ArrayList of distinct names, or null if the type is missing or
     * the file has no usable sections.
     */
    public ArrayList getPolicyNames(String compType) {
        // Refreshes first, returns null for a null or empty type, and returns null for the whole
        // call if any section yields null variables.
        checkForUpdate();
        ArrayList list = new ArrayList();
        if (compType == null || compType.length() == 0) {
            return null;
        }
        String subjs[] = null;
        synchronized (syncVector) {
            subjs = agentFilePtr.getSubjects();
        }
        if ( (subjs == null) || (subjs.length == 0)) {
            return null;
        }
        String filters = "";
        // Keys are trimmed before the prefix test, so " Web:1" still matches "Web:".
        String prefix = compType + ":";
        for (int i = 0; i < subjs.length; i++) {
            String subj = subjs[i].trim();
            String names[] = null;
            Vector avect = null;
            synchronized (syncVector) {
                names = agentFilePtr.getVariables(subj);
                avect = agentFilePtr.getAllValues(subj);
            }
            if (names == null) {
                return null;
            }
            for (int j = 0; j < names.length; j++) {
                // Within a section, the first entry with the prefix decides: without -filter,
                // scanning of that section stops.
                if (names[j].trim().startsWith(prefix)) {
                    String value = (String) avect.get(j);
                    int index = value.indexOf("-filter");
                    if (index == -1) {
                        break;
                    }
                    String s1 = value.substring(index + "-filter".length());
                    // The name ends at the next '-' or, failing that, at the next ','. For "X,
                    // -filter pol1 -y z, 300", the name is "pol1". Names may not themselves
                    // contain '-'. If neither mark follows, the next entry is tried.
                    index = s1.indexOf("-");
                    if (index == -1) {
                        index = s1.indexOf(",");
                    }
                    if (index != -1) {
                        value = s1.substring(0, index);
                        value = value.trim();
                        filters += value + ";";
                        break;
                    }
                }
            }
        }
        // Collected names are joined with ';' and then split again, so empty names are dropped and
        // duplicates are removed in first-seen order.
        StringTokenizer tok = new StringTokenizer(filters, ";");
        while (tok.hasMoreTokens()) {
            String name = tok.nextToken().trim();
            if (!list.contains(name)) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Generic routine to determine a parameter value.
     * Returns what follows the option name <CODE>type</CODE> in the
     * options of the matching entries.
     */
    public String getParamValue(String test, String hostName,
                                String port,
                                String qualifier,
                                String targetName,
                                String type) {
        // Builds the key the same way as getMeasurePeriod, but port relevance comes from
        // EgSpecsInfo for the test rather than from a port of "NULL".
        checkForUpdate();
        EgSpecsInfo specsInfo = new EgSpecsInfo("manager");
        String value = null;
        if ( (targetNames == null) || (targetNames.length == 0)) {
            return value;
        }

        String[] agentVariables = null;
        Vector agentValues = null;
        synchronized (syncVector) {
            agentVariables = agentFilePtr.getVariables(targetName);
            agentValues = agentFilePtr.getAllValues(targetName);
        }
        if ( (null == agentVariables) || (0 == agentVariables.length)
            || (null == agentValues)) {
            return value;
        }

        String targetKey = test + ':';
        String fudged = "";
        int idx = qualifier.indexOf('+');
        // only the part before the '+' belongs to the key
        if (idx > 0) {
            fudged = qualifier.substring(0, idx);
        }
        String keySuffix = null;
        // For a test without a relevant port, the key suffix is ":host" and the port and qualifier
        // are ignored.
        boolean ifPort = specsInfo.isPortRelevantForTest(test);
        if (!ifPort) {
            keySuffix = ":" + hostName;
        } else {
            keySuffix = ":" + hostName + ':' + port;
            if (0 < fudged.length()) {
                keySuffix += ':' + fudged;
            }
        }
        StringTokenizer tok = null;
        // Every matching entry is processed, not just the first, so a later match overwrites the
        // value found earlier.
        for (int i = 0; i < agentVariables.length; i++) {
            if (! (agentVariables[i].startsWith(targetKey)
                   && agentVariables[i].endsWith(keySuffix))) {
                continue;
            }
            String rhs = "";
            try {
                rhs = (String) agentValues.get(i);
            } catch (Exception e) {
                continue;
            }
            // split the value into its options
            tok = new StringTokenizer(rhs, ",");
            // The value is split at every ',' first.
            ArrayList list = new ArrayList();
            int count = tok.countTokens();
            for (int j = 0; j < count; j++) {
                String token = tok.nextToken().trim();
                // A token with a '-' past position 1 is split at every '-'. "-host web1 -port 80"
                // becomes "host web1 " and "port 80", so a '-' inside a value also splits it.
                if (token.lastIndexOf("-") > 1) {
                    StringTokenizer tk = new StringTokenizer(token, "-");
                    int cnt = tk.countTokens();
                    for (int k = 0; k < cnt; k++) {
                        list.add(tk.nextToken());
                    }
                } else {
                    // A token with a single leading '-' loses that '-' and is kept whole; a token
                    // with no '-' stays as it is.
                    if (token.indexOf("-") == 0) {
                        token = token.substring(1);
                    }
                    list.add(token);
                }
            }

            // Options are matched by prefix: type "port" on "port 80" gives "80". The last
            // matching option wins, and a type that prefixes a longer option name also matches.
            for (int j = 0; j < list.size(); j++) {
                String option = ((String) list.get(j)).trim();
                if (option.startsWith(type)) {
                    value = option.substring(type.length()).trim();
                }
            }
        }

        return value;
    }

    /**
     * Return the <CODE>-ddFreq</CODE> option, if any, of a test for a target.
     * @return The option's value, or null if none is found.
     */
    public String getDDFrequency(String target, String test) {
        // Refreshes first. Unlike getTestFrequency, subType stays empty when the rest of target
        // has no ':', and every agent returned is tried until one has -ddFreq.
        checkForUpdate();
        if ( (target == null) || (test == null)
            || (target.equals("")) || (test.equals(""))) {
            return null;
        }
        EgSpecsInfo specsInfo = new EgSpecsInfo("manager");
        EgExternalInfo externalInfo = new EgExternalInfo("manager");
        String subType = "";
        int index = target.indexOf(":");
        String appName = target.substring(0, index);
        String temp = target.substring(index + 1);
        // For "app1:web:80", subType is "web". For "app1:web", subType is "" while temp is "web".
        if (temp != null && temp.indexOf(":") > -1) {
            index = temp.indexOf(":");
            subType = temp.substring(0, index);
        }

        boolean ifPort = specsInfo.isPortRelevantForTest(test);
        String availableLabName;
        if (ifPort) {
            availableLabName = test + "::" + temp;
        } else {
            availableLabName = test + "::" + subType;
        }
        // Each agent's section is searched with the short key first and then with the full
        // test:appName:rest key, both under the lock.
        List servAgents = externalInfo.getAgentsFor(test, appName, subType);
        for (int i = 0; i < servAgents.size(); i++) {
            String agentName = (String) servAgents.get(i);
            String values = null;
            synchronized (syncVector) {
                values = agentFilePtr.getValue(agentName, availableLabName);
                if ( (values == null) || (values.equals(""))) {
                    String fullLabName;
                    if (ifPort) {
                        fullLabName = test + ":" + appName + ":" + temp;
                    } else {
                        fullLabName = test + ":" + appName + ":" + subType;
                    }
                    values = agentFilePtr.getValue(agentName, fullLabName);
                }
            }
            if ( (values != null) && (!values.equals(""))) {
                // An agent whose value lacks -ddFreq is passed over and the next agent is tried.
                index = values.indexOf("-ddFreq");
                if (index != -1) {
                    String s1 = values.substring(index + "-ddFreq".length());
                    // The frequency ends at the next '-' or, failing that, at the next ','. For
                    // "Ping, -ddFreq 2 -x y, 300", the result is "2".
                    index = s1.indexOf("-");
                    if (index == -1) {
                        index = s1.indexOf(",");
                    }
                    return s1.substring(0, index).trim();
                }
            }
        }
        return null;
    }
}
