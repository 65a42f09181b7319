/*
 * Answers questions about monitoring tests from two INI files whose paths come from EgConfigInfo:
 * a specs file and a tests file. It covers which tests map to which server type, whether a test's
 * specification carries -port, -info, -site or -agentless, and whether it runs internally
 * ($hostName) or externally ($EG_SERVER). All state is static, so every instance shares one loaded
 * copy; the first constructor call loads it. Most queries first call checkForUpdate, which
 * compares the specs file's modification time and size and, on a change, clears every cache and
 * re-parses both files. Caches then refill lazily, and a result is stored only if no reload
 * happened while it was being computed.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every field is static, so creating more instances only gives access to the single shared copy of
 * the parsed files and caches.
 */
public class EgSpecsInfo {

    /**
     * Wall-clock time in milliseconds of the most recent checkForUpdate comparison; the int
     * overload of isPortRelevantForTest reads it to throttle reload checks.
     */
    public static long lastSpecsCheckTime = 0;
    /**
     * Five times EgConfigInfo.msecPerMin; the int overload of isPortRelevantForTest uses it as the
     * minimum gap between two update checks.
     */
    public static long specsCacheTime = 5*EgConfigInfo.msecPerMin;

    /**
     * Parsed specs file, replaced by a new IniFile on every reload; reads of it are done while
     * holding the settingsSection lock.
     */
    private static IniFile specsFilePtr;
    private static File specsFile;
    private static String specsFileName;

    /**
     * Parsed tests file; in this class it is only read for the AGENTS_FOR_AGGREGATE_COMPONENTS
     * setting.
     */
    private static IniFile testsFilePtr;
    private static String testsFileName;

    /**
     * Stays null until the first constructor call has finished loading, so a non-null value means
     * the shared state is populated and later constructors skip the load.
     */
    private static String whoami = null;

    public static String defTestMappingSection =
        "DEFAULT_TEST_MAPPING";

    public static String testSpecSection =
        "TEST_SPECIFICATION";

    public static String testMappingSection =
        "TEST_MAPPING";

    /**
     * Besides naming the SETTINGS section, this string object is the single lock used for every
     * reload, every IniFile read and every cache write.
     */
    public static String settingsSection =
        "SETTINGS";

    public static String fGenericTestSection =
        "CONFIG_FGENERIC_TESTS";

    public static String testInfoDelimiter = 
        "TEST_INFO_DELIMITER";

    public static String testInfoPattern = 
        "TEST_INFO_PATTERN";

    public static String testPatternDisplay =
        "TEST_PATTERN_DISPLAY";

    public static String aggregateTestSection = 
        "AGGREGATE_TESTS";

    /**
     * Cache of test name to Boolean for isPortRelevantForTest, emptied on reload.
     */
    public static Hashtable portRelevantForTest = new Hashtable();
    /**
     * Cache for isInfoRelevantForTest, keyed both by "test" and by "test:servertype", so the two
     * forms share one table.
     */
    public static Hashtable infoRelevantForTest = new Hashtable();
    public static Hashtable siteRelevantForTest = new Hashtable();
    /**
     * Server type to ArrayList of test names from TEST_MAPPING; a missing entry is cached as an
     * empty list so later lookups answer false without reading the file.
     */
    public static Hashtable testServerMap       = new Hashtable();
    /**
     * Like testServerMap but filled from DEFAULT_TEST_MAPPING, by the boolean overload of
     * isTestRelevantForServer.
     */
    public static Hashtable fullTestServerMap   = new Hashtable();
    /**
     * Server type to String[] from TEST_MAPPING for getTestsForServer; empty results are never
     * stored here.
     */
    public static Hashtable allTestsServerMap   = new Hashtable();
    /**
     * Filled eagerly by loadInternalTests: key "test" or "test:servertype" maps to true when the
     * matching spec value starts with $hostName, otherwise false.
     */
    public static Hashtable internalTests       = new Hashtable();

    /**
     * Variable names of TEST_SPECIFICATION, loaded lazily by checkTestSpecVars and reset to null
     * on every reload.
     */
    private static String[] testSpecVars = null;

    /**
     * Manual check that loads the manager's files and prints the server types with event log tests
     * and those with agentless tests.
     */
    public static void main(String [] args) {
        EgSpecsInfo SpecsInfo = new EgSpecsInfo("manager");
        String[] test = SpecsInfo.getEventLogTypes();
        System.out.println(Arrays.asList(test));
        System.out.println(SpecsInfo.getAllAgentlessServers());
    }

    /**
     * Double-checked lazy load: the outer test avoids the lock once the array is set, and the
     * inner test stops two threads that both saw null from reading it twice.
     */
    private void checkTestSpecVars() {
        if (testSpecVars == null)
            synchronized(settingsSection) {
                if (testSpecVars == null)
                    testSpecVars =
                        specsFilePtr.getVariables(testSpecSection);
            }
    }

    /**
     * Only the first call that finds whoami unset loads anything; later calls ignore their
     * argument, so the role passed first decides which files serve the whole process.
     */
    public EgSpecsInfo(String whoami) {
        if (EgSpecsInfo.whoami == null)
            synchronized(settingsSection) {
                if (EgSpecsInfo.whoami == null) {

                    EgConfigInfo configPtr = 
                        new EgConfigInfo (whoami);
                    specsFileName = configPtr.getSpecsFile(whoami);
                    testsFileName = configPtr.getTestsFile(whoami);

                    specsFile = new File(specsFileName);
                    // Size and time are recorded before parsing, so if the file changes after this
                    // point the next checkForUpdate sees a difference and reloads.
                    lastModifiedTime = lastModified();
                    lastSize = lastSize();

                    testsFilePtr = new IniFile(testsFileName);
                    specsFilePtr = new IniFile (specsFileName);
                    // Same reset that checkForUpdate performs, so no derived value from an earlier
                    // load can survive.
                    testSpecVars = null;
                    internalTests.clear();
                    portRelevantForTest.clear();
                    infoRelevantForTest.clear();
                    siteRelevantForTest.clear();
                    testServerMap.clear();
                    fullTestServerMap.clear();
                    allTestsServerMap.clear();
                    allExtTests = null;
                    allExtServers = null;
                    eventServers = null;
                    allIntTests = null;

                    // eventTests is never cleared on reload, so the size check keeps it from
                    // gaining duplicate names; getEventLogTypes looks for these names.
                    if (eventTests.size() == 0) {
                        eventTests.add("SecurityLogTest");
                        eventTests.add("AppEvtLogTest");
                        eventTests.add("SystemEvtLogTest");
                        eventTests.add("AppEvtTest");
                        eventTests.add("SystemEvtTest");
                    }

                    // Both IniFile objects must exist first: the aggregate flag is read from the
                    // tests file and the internal-test table from the specs file.
                    setExternalAgentsForAggComps();
                    loadInternalTests();
                    // Set last, so a thread that sees it non-null does not skip a load that is
                    // still half done.
                    EgSpecsInfo.whoami = whoami;
                    // Acts as a load generation stamp: computations compare it before and after
                    // their work to tell whether a reload happened in between.
                    lastUpdatedTime = System.currentTimeMillis();
                }
            }
    }

    /**
     * Reports the specs file only; changes to the tests file alone do not trigger a reload.
     */
    public long lastModified() {
        return IniFile.getLastModified(specsFileName);
    }

    public long lastSize() {
        return IniFile.getLastSize(specsFileName);
    }

    /**
     * Returns true only when this call performed a reload. For example, if the specs file is saved
     * with a new size, the first thread fails the fast compare, takes the lock, still sees a
     * difference and reloads; a second waiting thread then finds matching values and returns
     * false.
     */
    public boolean checkForUpdate() {

        // No need to synchronize here.
        long lastModified = lastModified();
        long lastSize = lastSize();

        // Both time and size must match; a save that keeps the same timestamp but changes the
        // length is still caught.
        if (lastModified == lastModifiedTime &&
            lastSize == EgSpecsInfo.lastSize) {
            // Recorded even when nothing changed, which restarts the throttle interval used by the
            // int overload of isPortRelevantForTest.
            lastSpecsCheckTime = System.currentTimeMillis();
            return false;
        }

        // Now we need all threads waiting to get this lock
        synchronized(settingsSection) {

            // Check if some other thread beat us to reloading the file. 
            lastSpecsCheckTime = System.currentTimeMillis();
            // Values are read again under the lock because another thread may have finished a
            // reload while this one waited.
            lastModified = lastModified();
            lastSize = lastSize();

            if (lastModified == lastModifiedTime &&
                lastSize == EgSpecsInfo.lastSize)
                return false;

            // Caches are cleared before the new files are parsed so that no entry built from the
            // old contents remains once the new IniFile objects are in place.
            testSpecVars = null;
            internalTests.clear();
            portRelevantForTest.clear();
            infoRelevantForTest.clear();
            siteRelevantForTest.clear();
            testServerMap.clear();
            fullTestServerMap.clear();
            allTestsServerMap.clear();
            allExtTests = null;
            allExtServers = null;
            allIntTests = null;
            eventServers = null;

            lastModifiedTime = lastModified();
            EgSpecsInfo.lastSize = lastSize();
            // The tests file is re-parsed too, even though only the specs file's time and size are
            // compared.
            testsFilePtr = new IniFile(testsFileName);
            specsFilePtr = new IniFile(specsFileName);
            setExternalAgentsForAggComps();
            loadInternalTests();
            // Changing the stamp makes any computation that captured the old value skip storing
            // its now stale result in a cache.
            lastUpdatedTime = System.currentTimeMillis();
            lastSpecsCheckTime = lastUpdatedTime;

        }
        return true;
    }


    /**
     * Value of EG_SERVER in the SETTINGS section of the specs file.
     */
    public String getEGServer() {
        checkForUpdate();
        synchronized(settingsSection) {
            return specsFilePtr.getValue(settingsSection, "EG_SERVER");
        }
    }

    /**
     * testname must be the full TEST_SPECIFICATION variable name, not just a test name, since it
     * is used as the key unchanged.
     */
    public String getArgsForTest(String testname) {
        checkForUpdate();
        synchronized(settingsSection) {
            return specsFilePtr.getValue(testSpecSection,testname);
        }
    }

    // Maybe we should put in a hashtable for look up by
    // hostname, port and test name but does not seem necessary
    public String findTest(String EgServer, String ServerType) {

        checkForUpdate();
        String[] tests = null;
        synchronized(settingsSection) {
            tests = specsFilePtr.getVariables(testSpecSection);
        }
        int n = tests.length;

        StringBuffer prefixBuffer = new StringBuffer(128);
        synchronized(prefixBuffer) {
            prefixBuffer.append(EgServer);
            prefixBuffer.append(":");
            prefixBuffer.append(ServerType);
            prefixBuffer.append(":");
        }
        String prefix = prefixBuffer.toString();
        for (int j=0; j<n; j++)
            if (tests[j].startsWith(prefix)) return tests[j];

        // Second pass: an empty middle field marks an entry that applies to any server type.
        StringBuffer statementBuffer2 = new StringBuffer(128);
        synchronized(statementBuffer2) {
            statementBuffer2.append(EgServer);
            statementBuffer2.append("::");
        }
        prefix = statementBuffer2.toString();
        for (int j=0; j<n; j++)
            if (tests[j].startsWith(prefix)) return tests[j];

        return null;
    }

    /**
     * Variable names listed in the TEST_INFO_DELIMITER section.
     */
    public String[] getTestInfosWithDelimiters() {
        checkForUpdate();
        synchronized(settingsSection) {
            return specsFilePtr.getVariables(testInfoDelimiter);
        }
    }

    /**
     * Returns an empty string instead of null when no delimiter is configured, so callers can use
     * the result directly.
     */
    public String getTestInfoDelimiter(String testname) {
        checkForUpdate();
        synchronized(settingsSection) {
            String delim = specsFilePtr.getValue(testInfoDelimiter,testname);
            if (delim == null) return "";
            return delim;
        }
    }

    /**
     * Same lookup as getTestInfoDelimiter, in the TEST_INFO_PATTERN section.
     */
    public String getTestInfoPattern(String testname) {
        checkForUpdate();
        synchronized(settingsSection) {
            String pattern = specsFilePtr.getValue(testInfoPattern,testname);
            if (pattern == null) return "";
            return pattern;
        }
    }

    /**
     * Same lookup in the TEST_PATTERN_DISPLAY section, again with "" for a missing entry.
     */
    public String getTestPatternDisplay(String testname) {
        checkForUpdate();
        synchronized(settingsSection) {
            String pattern =
                specsFilePtr.getValue(testPatternDisplay,testname);
            if (pattern == null) return "";
            return pattern;
        }
    }

    /**
     * Host_system is answered by EgTablesInfo, bypassing the specs file and the cache. Otherwise
     * the TEST_MAPPING value is split on commas and trimmed, so "A, B ,C" gives ["A","B","C"];
     * empty tokens are skipped by StringTokenizer, so "A,,B" gives two names. The cached array
     * itself is returned, so changing its elements changes what later callers see.
     */
    public String [] getTestsForServer(String servertype) {
        if (servertype != null && servertype.equals("Host_system"))
            return (String [])
                new EgTablesInfo("manager").getHostLevelTests().
                toArray(new String[0]);

        checkForUpdate();

        String[] tests = (String[]) allTestsServerMap.get(servertype);
        if (tests != null && tests.length > 0)
            return tests;

        // Generation stamp taken before reading, so a reload during the split can be detected.
        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        String statement;
        synchronized(settingsSection) {
            statement = specsFilePtr.getValue(testMappingSection,servertype);
        }
        // A missing or empty mapping returns null and is not cached, so it is read again on each
        // call.
        if (statement == null || statement.length() == 0)
            return null;
        StringTokenizer st = new StringTokenizer(statement,",");
        int n = st.countTokens();
        tests = new String[n];
        for (int i=0; i<n; i++)
            tests[i] = st.nextToken().trim();

        // Stored only if no reload happened meanwhile; the test is repeated inside the lock
        // because the reload runs under that lock.
        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection) {
                if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
                    allTestsServerMap.put (servertype, tests);
            }

        return tests;
    }

    /**
     * Same splitting as getTestsForServer but from DEFAULT_TEST_MAPPING, with no caching, so a
     * fresh array is built on every call.
     */
    public String [] getDefaultTestsForServer(String servertype) {
        if (servertype != null && servertype.equals("Host_system"))
            return (String [])
                new EgTablesInfo("manager").getHostLevelTests().
                toArray(new String[0]);

        checkForUpdate();
        String statement;
        synchronized(settingsSection) {
            statement = specsFilePtr.getValue(defTestMappingSection,servertype);
        }
        if (statement == null || statement.length() == 0)
            return null;
        StringTokenizer st = new StringTokenizer(statement,",");
        int n = st.countTokens();
        String [] dtests = new String[n];
        for (int i=0; i<n; i++)
            dtests[i] = st.nextToken().trim();
        return dtests;
    }

    /**
     * With doCheckUpdate true the answer comes from DEFAULT_TEST_MAPPING through
     * fullTestServerMap. With false it delegates to the two-argument overload, which reads
     * TEST_MAPPING instead and still checks for an update.
     */
    public boolean isTestRelevantForServer(
        String servertype,
        String testname,
        boolean doCheckUpdate) {

        if (servertype != null && servertype.equals("Host_system"))
            return new EgTablesInfo("manager").
                isHostLevelTest(testname);

        if (!doCheckUpdate) {
            return isTestRelevantForServer (servertype, testname);
        }

        checkForUpdate();

        ArrayList tests = (ArrayList) fullTestServerMap.get(servertype);
        if (tests != null) {
            return tests.contains(testname);
        }

        // Stamp captured before the file read so a stale list is never stored after a reload.
        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        String statement;
        synchronized(settingsSection) {
            statement = specsFilePtr.getValue(defTestMappingSection,servertype);
        }
        if (statement == null ||
            statement.equals(""))
        {
            fullTestServerMap.put(servertype, new ArrayList());
            return false;
        }

        StringTokenizer st = new StringTokenizer(statement,",");
        int n = st.countTokens();
        tests = new ArrayList();
        for (int i=0; i<n; i++)
            tests.add(st.nextToken().trim());

        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection) {
                if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
                    fullTestServerMap.put (servertype, tests);
            }

        return tests.contains(testname);

    }

    /**
     * Uses TEST_MAPPING and always checks for an update first, by passing 1.
     */
    public boolean isTestRelevantForServer(String servertype, 
                                           String testname) {
        return isTestRelevantForServer(servertype, testname, 1);
    }

    /**
     * Any nonzero doCheckUpdate triggers checkForUpdate; the answer comes from TEST_MAPPING
     * through testServerMap, caching an empty list for a missing entry.
     */
    public boolean isTestRelevantForServer(String servertype, 
                                           String testname,
                                           int doCheckUpdate) {

        if (servertype != null && servertype.equals("Host_system"))
            return new EgTablesInfo("manager").isHostLevelTest(testname);

        if (doCheckUpdate != 0) checkForUpdate();
        ArrayList tests = (ArrayList) testServerMap.get(servertype);
        if (tests != null) {
            return tests.contains(testname);
        }

        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        String statement;
        synchronized(settingsSection) {
            statement = specsFilePtr.getValue(testMappingSection,servertype);
        }
        if (statement == null ||
            statement.equals(""))
        {
            testServerMap.put(servertype, new ArrayList());
            return false;
        }

        StringTokenizer st = new StringTokenizer(statement,",");
        int n = st.countTokens();
        tests = new ArrayList();
        for (int i=0; i<n; i++)
            tests.add(st.nextToken().trim());

        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection) {
                if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
                    testServerMap.put (servertype, tests);
            }

        return tests.contains(testname);
    }

    /**
     * Checks for an update on every call by passing true.
     */
    public boolean isPortRelevantForTest(String test) {
        return isPortRelevantForTest (test, true);
    }

    /**
     * Only the value 1 can trigger a check, and only when more than specsCacheTime has passed
     * since lastSpecsCheckTime; any other value never checks. Either way the lookup then runs
     * without a further check.
     */
    public boolean isPortRelevantForTest(String test,
                                         int doCheckForUpdate) {

        // Only reload the specs file once the cache time has elapsed
        if ( doCheckForUpdate == 1 )
            if ( System.currentTimeMillis() - lastSpecsCheckTime >
                 specsCacheTime )
                checkForUpdate();

        return isPortRelevantForTest(test, false);
    }

    /**
     * Scans for the first TEST_SPECIFICATION variable starting with "test:" and answers whether
     * its value contains "-port " with a trailing space; later entries for other server types are
     * not examined. For example, "-port 80 -host x" gives true, while a value ending in "-port"
     * gives false. No matching entry gives false, which is cached too.
     */
    public boolean isPortRelevantForTest(String test,
                                         boolean doCheckForUpdate) {

        if ( doCheckForUpdate ) checkForUpdate();

        Boolean portRelevant = (Boolean) portRelevantForTest.get(test);
        if ( portRelevant != null) return portRelevant.booleanValue();

        checkTestSpecVars();

        // Null only when the specs section yielded no variable list; the answer is then false and
        // nothing is cached.
        if (testSpecVars == null)
            return false;

        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        boolean relevant = false;

        StringBuffer prefixBuffer = new StringBuffer(128);
        synchronized(prefixBuffer) {
            prefixBuffer.append(test);
            prefixBuffer.append(":");
        }
        String prefix = prefixBuffer.toString();
        for (int i=0; i<testSpecVars.length; i++) {
            if (!testSpecVars[i].startsWith(prefix))
                continue;

            String statement;
            synchronized(settingsSection) {
                statement = specsFilePtr.getValue(testSpecSection,
                                                  testSpecVars[i]);
            }
            if (statement.indexOf("-port ") < 0) {
                relevant = false;
            } else {
                relevant = true;
            }
            break;
        }

        // Stored only when no reload has happened since the stamp was taken.
        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection)
            {
                portRelevantForTest.put(test,new Boolean(relevant));
            }
        return relevant;
    }

    public boolean isInfoRelevantForTest(String test) {
        return isInfoRelevantForTest(test, 1);
    }

    /**
     * Like the port check but looks for "-info" with no trailing space, so any value containing
     * that text, such as "-information", counts as relevant.
     */
    public boolean isInfoRelevantForTest(String test,
                                         int doCheckForUpdate) {

        if ( doCheckForUpdate != 0 ) checkForUpdate();

        Boolean infoRelevant = (Boolean) infoRelevantForTest.get(test);
        if ( infoRelevant != null) return infoRelevant.booleanValue();

        // Here the stamp is taken before checkTestSpecVars, so a reload during that load also
        // blocks caching.
        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        checkTestSpecVars();
        if (testSpecVars == null)
            return false;

        boolean relevant = false;
        StringBuffer prefixBuffer = new StringBuffer(128);
        synchronized(prefixBuffer) {
            prefixBuffer.append(test);
            prefixBuffer.append(":");
        }
        String prefix = prefixBuffer.toString();
        for (int i=0; i<testSpecVars.length; i++) {
            if (!testSpecVars[i].startsWith(prefix))
                continue;

            String statement;
            synchronized(settingsSection) {
                statement = specsFilePtr.getValue(testSpecSection,
                                                  testSpecVars[i]);
            }
            if (statement.indexOf("-info") < 0) {
                relevant = false;
            } else {
                relevant = true;
            }
            break;
        }
        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection)
            {
                infoRelevantForTest.put(test,new Boolean(relevant));
            }
        return relevant;
    }

    public boolean isInfoRelevantForTest(String test, 
                                         String servertype) {
        return isInfoRelevantForTest (test, servertype, true);
    }

    /**
     * First looks for an entry starting "test:servertype:"; if one exists its value decides.
     * Otherwise it falls back to the per-test answer from the first "test:" entry. With variables
     * ["T::a", "T:S:b"], ("T","S") reads "T:S:b"; with only "T::a" it falls back to that entry.
     * Either result is cached under "test:servertype".
     */
    public boolean isInfoRelevantForTest(String test, 
                                         String servertype, 
                                         boolean doCheckForUpdate) {

        if ( doCheckForUpdate ) checkForUpdate();

        Boolean infoRelevant = (Boolean)
            infoRelevantForTest.get(test+":"+servertype);
        if ( infoRelevant != null) return infoRelevant.booleanValue();

        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        checkTestSpecVars();
        if (testSpecVars == null)
            return false;

        boolean found = false;
        boolean relevant = false;
        StringBuffer prefixBuffer = new StringBuffer(128);
        synchronized(prefixBuffer) {
            prefixBuffer.append(test);
            prefixBuffer.append(":");
            prefixBuffer.append(servertype);
            prefixBuffer.append(":");
        }
        String prefix = prefixBuffer.toString();
        for (int i=0; i<testSpecVars.length; i++) {
            if (!testSpecVars[i].startsWith(prefix))
                continue;

            String statement;
            synchronized(settingsSection) {
                statement = specsFilePtr.getValue(testSpecSection,
                                                  testSpecVars[i]);
            }
            found = true;
            if (statement.indexOf("-info") < 0) {
                relevant = false;
            } else {
                relevant = true;
            }
            break;
        }
        if (found) {
            if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
                synchronized(settingsSection)
                {
                    infoRelevantForTest.put(test+":"+servertype,
                                            new Boolean(relevant));
                }
            return relevant;
        }

        // No server type specific entry, fall back to the test itself
        boolean testRelevant = ( doCheckForUpdate ) ?
            isInfoRelevantForTest(test, 1) :
            isInfoRelevantForTest(test, 0);
        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection)
            {
                infoRelevantForTest.put(test+":"+servertype,
                                        new Boolean(testRelevant));
            }
        return testRelevant;
    }

    public boolean isSiteRelevantForTest(String test) {
        return isSiteRelevantForTest (test, true);
    }

    /**
     * Same first-entry scan as the port check, looking for "-site" anywhere in the value.
     */
    public boolean isSiteRelevantForTest(String test, 
                                         boolean doCheckForUpdate) {
        if ( doCheckForUpdate ) checkForUpdate();

        Boolean siteRelevant = (Boolean) siteRelevantForTest.get(test);
        if ( siteRelevant != null) return siteRelevant.booleanValue();

        long saveLastUpdatedTime = EgSpecsInfo.lastUpdatedTime;

        checkTestSpecVars();
        if (testSpecVars == null)
            return false;

        boolean relevant = false;
        StringBuffer prefixBuffer = new StringBuffer(128);
        synchronized(prefixBuffer) {
            prefixBuffer.append(test);
            prefixBuffer.append(":");
        }
        String prefix = prefixBuffer.toString();
        for (int i=0; i<testSpecVars.length; i++) {
            if (!testSpecVars[i].startsWith(prefix))
                continue;

            String statement;
            synchronized(settingsSection) {
                statement = specsFilePtr.getValue(testSpecSection,
                                                  testSpecVars[i]);
            }
            if (statement.indexOf("-site") < 0) {
                relevant = false;
            } else {
                relevant = true;
            }
            break;
        }

        if (saveLastUpdatedTime == EgSpecsInfo.lastUpdatedTime)
            synchronized(settingsSection)
            {
                siteRelevantForTest.put(test,new Boolean(relevant));
            }
        return relevant;
    }

    public boolean isTestInternal(String test, String servertype) {
        return isTestInternal(test, servertype, true);
    }

    /**
     * Reads only the table built at load time, so it never touches the file itself. The
     * server-specific key wins over the plain one: with {"T"→true, "T:S"→false}, ("T","S") gives
     * false and ("T","X") gives true; with neither key present the answer is false.
     */
    public boolean isTestInternal(String test, 
                                  String servertype, 
                                  boolean doCheckForUpdate) {

        if ( doCheckForUpdate ) checkForUpdate();

        Boolean internal = (Boolean)
            internalTests.get(test+":"+servertype);
        if ( internal != null) return internal.booleanValue();

        internal = (Boolean) internalTests.get(test);
        if ( internal != null) return internal.booleanValue();

        return false;
    }

    /**
     * Load generation stamp, set after each load or reload; see the constructor and
     * checkForUpdate.
     */
    private static long lastUpdatedTime = 0;

    /**
     * Specs file modification time captured at the last load, compared by checkForUpdate.
     */
    public static long lastModifiedTime;

    /**
     * Specs file size captured at the last load, compared alongside lastModifiedTime.
     */
    private static long lastSize = 0;

    /**
     * Reads ExternalAgentRunsAllAggTests from AGENTS_FOR_AGGREGATE_COMPONENTS in the tests file. A
     * missing, blank or "null" value becomes "yes"; then yes, true, y and t, in any case, give
     * true and anything else gives false. For example " " trims to empty and gives true, while
     * "No" gives false.
     */
    private void setExternalAgentsForAggComps() {
        synchronized(settingsSection) {
            String s =
                testsFilePtr.getValue ("AGENTS_FOR_AGGREGATE_COMPONENTS",
                                       "ExternalAgentRunsAllAggTests");
            // A missing, empty or "null" setting defaults to yes
            if (s == null ||
                (s = s.trim()).length() == 0 ||
                s.equalsIgnoreCase("null"))
                s = str_YES;
            externalAgentsForAggComps =
                s.equalsIgnoreCase(str_YES) ||
                s.equalsIgnoreCase("true")  ||
                s.equalsIgnoreCase("y")     ||
                s.equalsIgnoreCase("t");
        }
    }

    private static final String str_YES = "yes";
    /**
     * When true, any test name ending in "_ag" or "_agx" counts as external without a table
     * lookup, and getAllExternalServerTypes skips server types starting with "Agg_".
     */
    private static boolean externalAgentsForAggComps;

    /**
     * Pairs each TEST_SPECIFICATION variable with the value at the same index, so getVariables and
     * getAllValues must return matching order and length. Only names with at least two colons are
     * used: "test::..." sets key "test" and "test:type:..." sets key "test:type". The value is
     * true when the trimmed value starts with "$hostName". For example "Disk:Unix:x" with value
     * "$hostName -port 1" stores "Disk:Unix"→true. Later duplicates overwrite earlier ones.
     */
    private void loadInternalTests() {
        String[] tests = null;
        Vector hosts;
        synchronized(settingsSection) {
            tests = specsFilePtr.getVariables(testSpecSection);
            hosts = specsFilePtr.getAllValues(testSpecSection);
        }
        int n = tests.length;
        int s;
        int t;
        String test;
        String servertype;
        String host;
        for (int i=0; i<tests.length; i++) {
            s = tests[i].indexOf(":");
            if (s >= 0) {
                test = tests[i].substring(0,s);
                // t is an offset into the text after the first colon, which is why the server type
                // is cut from s+1 to s+1+t below.
                t = tests[i].substring(s+1).indexOf(":");
				host = tests[i].substring(s+1);
                // An empty middle field marks a generic entry, stored under the bare test name.
                if ( host.startsWith(":") ) {
                    if ( ((String) hosts.get(i)).trim().startsWith("$hostName") )
                        internalTests.put(test,new Boolean(true));
                    else
                        internalTests.put(test,new Boolean(false));
                } else if ( t >= 0) {
                    servertype = tests[i].substring(s+1,s+1+t);
                    if ( ((String) hosts.get(i)).trim().startsWith("$hostName") )
                        internalTests.put(test+":"+servertype,new Boolean(true));
                    else
                        internalTests.put(test+":"+servertype,new Boolean(false));
                }
            }
        }
    }

    /**
     * Same answer as the single-argument isTestExternal; the aggregate-suffix check is repeated
     * before delegating.
     */
    public boolean isExternalTest(String test) {
        if (externalAgentsForAggComps &&
            (test.endsWith("_ag") ||
             test.endsWith("_agx")))
            return true;
        return isTestExternal(test);
    }

    /**
     * Same answer as isTestExternal(test, servertype).
     */
    public boolean isExternalTest(String test, String servertype) {
        if (externalAgentsForAggComps &&
            (test.endsWith("_ag") ||
             test.endsWith("_agx")))
            return true;
        return isTestExternal(test, servertype);
    }

    /**
     * External simply means not internal, and isTestInternal answers false when no key exists, so
     * a test with no spec entry counts as external here.
     */
    public boolean isTestExternal(String test, String servertype) { 
        if (externalAgentsForAggComps &&
            (test.endsWith("_ag") ||
             test.endsWith("_agx")))
            return true;

        if (!isTestInternal(test,servertype))
            return true;
        return false;
    }

    /**
     * Same as the two-argument form but lets the caller skip the update check.
     */
    public boolean isTestExternal(String test, 
                                  String servertype, 
                                  boolean doCheckForUpdate) {
        if (externalAgentsForAggComps &&
            (test.endsWith("_ag") ||
             test.endsWith("_agx")))
            return true;

        if (!isTestInternal(test,servertype, doCheckForUpdate))
            return true;
        return false;
    }

    /**
     * Delegates with an update check; the suffix test here is repeated in the callee.
     */
    public boolean isTestExternal(String test) {
        if (externalAgentsForAggComps &&
            (test.endsWith("_ag") ||
             test.endsWith("_agx")))
            return true;

        return isTestExternal(test,true);
    }

    // The test may carry its server type as "test:servertype"
    public boolean isTestExternal(String test, 
                                  boolean doCheckForUpdate) {

        // A "test:servertype" argument is split at its first colon and handled by the two-argument
        // form. A plain name consults only the bare key and defaults to external when it is
        // absent.
        if (externalAgentsForAggComps &&
            (test.endsWith("_ag") ||
             test.endsWith("_agx")))
            return true;

        if ( doCheckForUpdate ) checkForUpdate();

        int k;
        if ( ( k = test.indexOf(':') ) >= 0 )
            return isTestExternal( 
                                  test.substring (0,k), 
                                  test.substring (k+1)
                                   );
        else {
            Boolean internal = (Boolean) internalTests.get(test);
            if ( internal != null) return (!internal.booleanValue());
            return true;
        }
    }

    /**
     * Cached result of getAllExternalServerTypes, reset to null on every reload.
     */
    private static String[] allExtServers = null;

    /**
     * Walks server types named in DEFAULT_TEST_MAPPING, skipping "Format:" and "#" names and, when
     * the aggregate flag is set, "Agg_" names. A type qualifies if its TEST_MAPPING list is empty
     * or every test in it is external for that type. For example, S with [A, B] where A is
     * internal for S is left out. Returns null when DEFAULT_TEST_MAPPING has no names.
     */
    public String[] getAllExternalServerTypes() {
        checkForUpdate();

        if (allExtServers != null) return allExtServers;

        String servertype;
        List list = new LinkedList();
        String[] servertypes = null;
        synchronized(settingsSection) {
            servertypes = specsFilePtr.getVariables(defTestMappingSection);
        }
        if (servertypes == null || servertypes.length == 0) 
            return null;

        for (int i=0, n=servertypes.length; i<n; i++)  {
            servertype = servertypes[i];
            if (servertype.startsWith("Format:") ||
                servertype.startsWith("#") ||
                (externalAgentsForAggComps &&
                 servertype.startsWith("Agg_")))
                continue;
            String[] tests = getTestsForServer(servertype);
            if (tests == null || tests.length == 0)
            { 
                list.add(servertype);
            } else
                { 
                    boolean external = true;
                    for (int j=0; j<tests.length; j++) {
                        if (!isTestExternal(tests[j],servertypes[i])) {
                            external = false;
                            break;
                        }
                    }
                    if ( external )
                        list.add(servertype);
                }
        }

        int n = list.size();
        // An empty result is returned before the cache assignment, so it is recomputed on the next
        // call.
        if (n == 0) return new String[0];

        String[] servers = new String[n];
        for (int i=0; i<n; i++) {
            servers[i] = (String) list.get(i);
        }

        synchronized(settingsSection) {
            allExtServers = servers;
        }
        return servers;
    }

    /**
     * Cached result of getExternalTests, reset to null on every reload.
     */
    private static String[] allExtTests = null;

    /**
     * Returns tests whose spec values all start with "$EG_SERVER". Any other entry for the same
     * test excludes it whatever the order: with "T:A" → "$EG_SERVER ..." and "T:B" → "$hostName
     * ...", T is added and then removed; had T:B come first, T would never be added. Names keep
     * their first-appearance order, and variables with no colon are skipped.
     */
    public String[] getExternalTests() {
        checkForUpdate();

        if (allExtTests != null) return allExtTests;

        checkTestSpecVars();

        if (testSpecVars == null || testSpecVars.length == 0)
            return null;

        ArrayList ext_tests   = new ArrayList();
        ArrayList int_tests   = new ArrayList();

        int k;

        String testname;

        for (int i=0; i<testSpecVars.length; i++) {
            if (testSpecVars[i].startsWith("Format:"))
                continue;
            String statement;
            synchronized(settingsSection) {
                statement = specsFilePtr.getValue(testSpecSection,
                                                  testSpecVars[i]);
            }
            // The raw value is compared without trimming, so leading spaces make an entry count as
            // non-external.
            if (statement.startsWith("$EG_SERVER")) {
                k = testSpecVars[i].indexOf(':');
                if (k >= 0) {
                    testname = testSpecVars[i].substring(0,k);
                    if ( ! int_tests.contains(testname) &&
                         ext_tests.indexOf(testname) < 0 )
                        ext_tests.add(testname);
                }
            } else {
                k = testSpecVars[i].indexOf(':');

                if (k >= 0) {
                    testname = testSpecVars[i].substring(0,k);
                    if ( ! int_tests.contains(testname) )
                        int_tests.add(testname);
                    int n;
                    if ( (n = ext_tests.indexOf(testname)) >= 0 ) {
                        ext_tests.remove(n);
                    }
                }
            }
        }

        int n = ext_tests.size();
        String[] tests = new String[n];
        for (int i=0; i<n; i++) {
            tests[i] = (String) ext_tests.get(i);
        }

        synchronized(settingsSection) {
            allExtTests = tests;
        }

        return tests;
    }

    /**
     * Cached result of getInternalTests, reset to null on every reload.
     */
    private static String[] allIntTests = null;

    /**
     * Returns each test with at least one spec value starting with "$hostName", once each, in
     * first-appearance order. A test can have such an entry and also "$EG_SERVER" entries, so
     * appearing here does not mean every entry is internal.
     */
    public String[] getInternalTests() {
        checkForUpdate();

        if (allIntTests != null) return allIntTests;

        checkTestSpecVars();

        if (testSpecVars == null || testSpecVars.length == 0)
            return null;

        ArrayList tests   = new ArrayList();

        String testname;

        for (int i=0; i<testSpecVars.length; i++) {
            if (testSpecVars[i].startsWith("Format:"))
                continue;
            String statement;
            synchronized(settingsSection) {
                statement = specsFilePtr.getValue(testSpecSection,
                                                  testSpecVars[i]);
            }
            if (statement.startsWith("$hostName")) {
                int k = testSpecVars[i].indexOf(':');
                if (k >= 0) {
                    testname = testSpecVars[i].substring(0,k);
                    if ( ! tests.contains(testname) )
                        tests.add(testname);
                }
            }
        }

        int n = tests.size();
        String[] test_array = new String[n];
        for (int i=0; i<n; i++) {
            test_array[i] = (String) tests.get(i);
        }

        synchronized(settingsSection) {
            allIntTests = test_array;
        }

        return test_array;
    }

    /**
     * Replaces each occurrence of pat with rep, scanning left to right without re-examining
     * inserted text: replace("a$xb$x", "$x", "1") gives "a1b1". pat must be non-empty.
     */
    private String replace (String s, String pat, String rep) {
        StringBuffer buffer = new StringBuffer();
        int patlen = pat.length();
        String vars = s;
        while (vars.indexOf(pat) >= 0) {
            buffer.append
                (vars.substring(0,vars.indexOf(pat)) + rep);
            vars = vars.substring(vars.indexOf(pat)+patlen,vars.length());
        }
        if (vars.length() > 0) buffer.append (vars);
        return buffer.toString();
    }

    /**
     * Raw comma-separated value for a group in CONFIG_FGENERIC_TESTS, or "" when the group is
     * absent.
     */
    public String getTestsInGroup(String groupname) {
        checkForUpdate();

        synchronized(settingsSection) {
            String value =
                specsFilePtr.getValue(fGenericTestSection, groupname);
            if (value == null) return "";
            return value;
        }
    }

    /**
     * Returns the shared cached array itself, not a copy.
     */
    public String [] getTestSpecVar() {
        checkForUpdate();
        checkTestSpecVars();
        return testSpecVars;
    }

    /**
     * Joins every group's value with trailing commas, then splits and trims, giving one flat list
     * of test names across all groups with duplicates kept; group names are not included. For
     * example g1="A,B" and g2="C" build "A,B,C," and yield [A, B, C]. Names and values are paired
     * by index.
     */
    public Vector getTestsWithGroupNames() {
        checkForUpdate();
        Vector vec = new Vector();
        String[] statements;
        String strTest;
        String value = "";
        Vector groups;
        synchronized(settingsSection) {
            statements = specsFilePtr.getVariables(fGenericTestSection);
            groups = specsFilePtr.getAllValues(fGenericTestSection);
            for (int i=0; i<statements.length; i++)
                value = value + ((String) groups.get(i))+",";
        }
        StringTokenizer st = new StringTokenizer(value,",");
        while (st.hasMoreTokens()) {
            strTest = st.nextToken();
            vec.add(strTest.trim());
        }
        return vec;
    }

    /**
     * Checks the first "test:serverType:" entry, then the first "test::" entry; the first match
     * decides. A value starting "$EG_SERVER" gives false, one containing " -agentless " with
     * spaces on both sides gives true, anything else false. For example "$hostName -agentless
     * -port 1" gives true; after trimming, a value ending in "-agentless" does not match. An
     * exception from reading a value skips that entry.
     */
    public boolean isAgentlessTest(String test, String serverType) 
    {
        checkForUpdate();

        String[] statements;
        Vector statementsv;

        synchronized(settingsSection) {
            statements = specsFilePtr.getVariables(testSpecSection);
            statementsv = specsFilePtr.getAllValues(testSpecSection);
        }
        if (statements == null || statementsv == null) return false;

        String prefix = test + ':' + serverType + ':';
        int i;
        String statement = "";
        for (i=0; i<statements.length; i++) {
            if (statements[i].startsWith(prefix)) {
                statement = "";
                try {
                    statement = ((String) statementsv.get(i)).trim();
                }
                catch (Exception se) {continue;}
                if (statement.startsWith ("$EG_SERVER"))
                    return false;
                if (statement.indexOf(" -agentless ") >= 0)
                    return true;
                return false;
            }
        }
        prefix = test + "::";
        for (i=0; i<statements.length; i++) {
            if (statements[i].startsWith(prefix)) {
                try {
                    statement = ((String) statementsv.get(i));
                }
                catch (Exception se) {continue;}
                if (statement.startsWith ("$EG_SERVER"))
                    return false;
                if (statement.indexOf(" -agentless ") >= 0)
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * True when at least one test in the type's TEST_MAPPING list is agentless for that type; a
     * missing mapping gives false.
     */
    public boolean isAgentlessServer(String serverType) {
        checkForUpdate();

        boolean ret_val = false;
        String[] tests = getTestsForServer(serverType);
        if (tests != null && tests.length > 0) {
            for (int i=0; i<tests.length; i++) {
                if (isAgentlessTest(tests[i], serverType)) {
                    ret_val = true;
                    break;
                }
            }
        }
        return ret_val;
    }

    /**
     * Filters the server types known to EgDiscInfo through isAgentlessServer; returns an empty
     * list, never null, when there are none.
     */
    public ArrayList getAllAgentlessServers() {
        checkForUpdate();

        String[] serverTypes = new EgDiscInfo("manager").getServerTypes();
        ArrayList agentlessServers = new ArrayList();

        if (serverTypes != null && serverTypes.length > 0) {
            for (int i=0; i<serverTypes.length; i++) {
                if (isAgentlessServer(serverTypes[i])) {
                    agentlessServers.add(serverTypes[i]);
                }
            }
        }
        return agentlessServers;
    }

    /**
     * Copies EgThresholdInfo's test names into a new list; the result is never null.
     */
    private ArrayList getTestsFromTests() {
        ArrayList configTests = new ArrayList();
        String[] configuredTests =
            new EgThresholdInfo("manager").getAllTests();
        if (configuredTests == null || configuredTests.length == 0)
            return configTests;

        for (int i=0; i<configuredTests.length; i++) {
            configTests.add(configuredTests[i]);
        }
        return configTests;
    }

    /**
     * Keeps only the names EgInstallInfo.isConfigTest accepts; this method does not itself check
     * the specs file for updates.
     */
    public ArrayList getAllConfigTests() {
        // fetch config tests from configured tests first
        ArrayList allfgTests = getTestsFromTests();
        ArrayList fgTests = new ArrayList();
        for (int i=0,n=allfgTests.size(); i<n; i++) {
            String testname = (String) allfgTests.get(i);
            if (EgInstallInfo.isConfigTest(testname)) {
                fgTests.add(testname);
            }
        }
        return fgTests;
    }

    /**
     * Reads TEST_MAPPING with no reload check and no caching. Tokens are trimmed, as in the other
     * splitters.
     */
    public ArrayList getConfigTestsForServer(String serverType) 
    {
        String statement = "";
        synchronized(settingsSection) {
            statement = specsFilePtr.getValue(testMappingSection, serverType);
        }
        // Null for a missing or whitespace-only entry; otherwise names EgInstallInfo.isConfigTest
        // rejects are dropped and duplicates are kept.
        if (statement == null)
            return null;
        statement = statement.trim();
        if (statement.length() == 0)
            return null;
        StringTokenizer st = new StringTokenizer(statement,",");
        int n = st.countTokens();
        statement = "";
        ArrayList tests = new ArrayList();
        for (int i=0; i<n; i++) {
            statement = st.nextToken().trim();
            if (EgInstallInfo.isConfigTest(statement))
                tests.add(statement);
        }
        return tests;
    }

    /**
     * Starts from every config test and removes any that a TEST_MAPPING entry lists for a server
     * type named in DEFAULT_TEST_MAPPING. For example config tests [A, B] with S mapped to A give
     * [B]. removeAll drops every copy of a listed name. Returns null when DEFAULT_TEST_MAPPING has
     * no names.
     */
    public ArrayList getAllowedConfigTests() {
        ArrayList allfgTests = getAllConfigTests();

        String[] serverTypes;
        synchronized(settingsSection) {
            serverTypes =
                specsFilePtr.getVariables(defTestMappingSection);
        }
        if (serverTypes == null || serverTypes.length == 0)
            return null;

        for (String serverType : serverTypes) {
            ArrayList tests = getConfigTestsForServer(serverType);
            if (tests != null && tests.size() != 0) {
                allfgTests.removeAll(tests);
            }
        }
        return allfgTests;
    }

    /**
     * The test name is used as the TEST_MAPPING key, and an entry must exist for it; the answer is
     * whether that value contains "_cf".
     */
    public boolean isConfigTestEnabled (String test)
    {
        checkForUpdate ();
        String value;
        synchronized (settingsSection)
        {
            value = specsFilePtr.getValue(testMappingSection, test);
        }
        if (value.indexOf("_cf") > -1) {return true;}
        return false;
    }

    /**
     * Splits the server type's TEST_MAPPING value and keeps either only config tests or only
     * non-config tests, dropping duplicates and keeping first-appearance order. The entry must
     * exist, since StringTokenizer needs a non-null string.
     */
    public ArrayList getEnabledTests(
        String serverType, boolean configOnly) 
    {
        checkForUpdate();
        String statement = "";
        ArrayList ArrayL = new ArrayList();
        synchronized(settingsSection) {
            statement = specsFilePtr.getValue(testMappingSection, serverType);
        }
        StringTokenizer st = new StringTokenizer(statement,",");
        int n = st.countTokens();
        for (int i=0; i<n; i++) {
            String a = st.nextToken();
            a = a.trim();
            if (configOnly && EgInstallInfo.isConfigTest(a) &&
                !ArrayL.contains(a)) {
                ArrayL.add(a);
            }
            else if (!configOnly && !EgInstallInfo.isConfigTest(a) &&
                     !ArrayL.contains(a)) {
                ArrayL.add(a);
            }
        }
        return ArrayL;
    }

    // Tests listed with "yes" in the [AGGREGATE_TESTS] section
    public String[] getTestsFromAggTestsSection() {
        // The whole scan holds the lock so names and values come from one loaded file. The "yes"
        // test ignores case, and when no entry is "yes" the result is an empty array rather than
        // null.
        checkForUpdate();
        String[] values;
        synchronized(settingsSection) {
            values = specsFilePtr.getVariables(aggregateTestSection);
            if (values == null || values.length == 0) {
                return null;
            }
            Vector vector = new Vector();
            for (String string : values) {
                if (specsFilePtr.getValue(aggregateTestSection, string
                ).equalsIgnoreCase("yes")) {
                    vector.add(string);
                }
            }
            values = new String [vector.size()];
            vector.copyInto(values);
        }
        return values;
    }

    // This method only filters out aggregate tests
    // when aggregation is not supported.
    public ArrayList getLicensedTests(ArrayList gotTests)
    {
        // The caller's own list is modified and returned. indexOf and remove drop only the first
        // copy of each aggregate test, and a null or empty argument gives a new empty list.
        ArrayList allowedTests = gotTests;
        if (allowedTests == null || allowedTests.size() == 0)
            return new ArrayList();

        boolean aggEnabled = EgInstallInfo.isAggregationSupported();
        
        String[] aggTests = getTestsFromAggTestsSection();
        if (aggTests != null && !aggEnabled) {
            for (String aggTest : aggTests) {
                int loc = allowedTests.indexOf(aggTest);
                if (loc > -1)
                    allowedTests.remove(loc);
            }
        }

        return allowedTests;
    }

    /* Checks whether there's an Oracle_server dependency
     * rather than the test itself.
     */

    public boolean isInfoRelevantForTest (
        String test, 
        boolean doCheckForUpdate) {
        // True when the first "test:" entry carries -info; otherwise the Oracle_server-specific
        // lookup decides, which itself falls back to the per-test answer. Both calls check for an
        // update.
        return 
            (isInfoRelevantForTest(test)) ? 
            (true) : 
            isInfoRelevantForTest (test, "Oracle_server");
    }

    /* Server types whose tests include an event log test. */

    private static String[] eventServers = null;
    /**
     * Event log test names, filled once in the constructor and never cleared on reload.
     */
    private static ArrayList eventTests = new ArrayList();
    /**
     * Walks DEFAULT_TEST_MAPPING server types, skipping "Format:" and "#" names, and keeps those
     * whose TEST_MAPPING list contains any name from eventTests.
     */
    public String[] getEventLogTypes() {
        checkForUpdate();

        if (eventServers != null) return eventServers;

        String servertype;
        List list = new LinkedList();

        String[] servertypes = null;
        synchronized(settingsSection) {
            servertypes = specsFilePtr.getVariables(defTestMappingSection);
        }
        if (servertypes == null || servertypes.length == 0) 
            return null;

        for (int i=0, n=servertypes.length; i<n; i++) 
        {
            servertype = servertypes[i];
            if (servertype.startsWith("Format:") ||
                servertype.startsWith("#"))
                continue;
            String[] tests = getTestsForServer(servertype);
            if (tests != null && tests.length != 0)
            {
                boolean isTestSupported = false;
                int s=0;
                for (s=0; s<tests.length; s++)
                {
                    if (eventTests.contains(tests[s]))
                    {
                        isTestSupported = true;
                        break;
                    }
                }
                if (isTestSupported)
                    list.add(servertype);
            }
        }

        int n = list.size();
        // Returns null, not an empty array, when no type qualifies, and leaves the cache unset so
        // the scan reruns on the next call.
        if (n == 0) return null;

        String[] servers = new String[n];
        for (int i=0; i<n; i++) {
            servers[i] = (String) list.get(i);
        }
        synchronized(settingsSection) {
            eventServers = servers;
        }
        return servers;
    }

    /*
     * This method returns true if the DESCRIPTOR_DETAILS section
     * has a non-empty entry for "server".
     */
    public boolean getDescriptorDetailsInSpec (String server)
    {

        // Makes no update check, so it reads whichever copy of the specs file was last loaded.
        boolean detailsExists = false;
        String value;
        synchronized (settingsSection)
        {
            value =
                specsFilePtr.getValue("DESCRIPTOR_DETAILS", server);
            if (value != null && !value.equals(""))
                detailsExists = true;
        }

        return detailsExists;
    }

    /*
     * This method returns configured tests
     * that involves  managed components
     */
    public String [] getManagedCompTestList(String[] allTest)
    {

        EgDiscInfo egdisinfo = new EgDiscInfo("manager");
        ArrayList managedServer = egdisinfo.getManagedComponentTypes();
        ArrayList testsFromServers = new ArrayList();
        int n=managedServer.size();
        String [] tests;
        String test;
        for (int i=0; i<n; i++)
        {
            tests = getTestsForServer(managedServer.get(i).toString());
            if (tests != null && tests.length > 0)
            {
                int m=tests.length;
                for (int j=0; j<m; j++)
                {
                    test = tests[j];
                    if (!testsFromServers.contains(test))
                        testsFromServers.add(test);
                }
            }
        }

        ArrayList utilTestsList =
            new ArrayList(Arrays.asList(allTest));
        utilTestsList.retainAll(testsFromServers);

        return (String []) utilTestsList.toArray(new String [0]);

    }

    /**
     * Elements must be Strings for the array conversion. The result comes from Arrays.asList, so
     * it has a fixed size and adding or removing throws UnsupportedOperationException.
     */
    public List getManagedCompTestList(List utilList)
    {
        String[] utilArray = (String []) utilList.toArray(new String [0]);
        String [] testsTobeSubmitted = getManagedCompTestList(utilArray);

        List ret_val = null;
        ret_val = Arrays.asList(testsTobeSubmitted);
        return ret_val;
    }

    /**
     * Uses the boolean overload with true, so relevance comes from DEFAULT_TEST_MAPPING and
     * Host_system is answered by EgTablesInfo; an empty list results when EgDiscInfo returns no
     * server types.
     */
    public ArrayList getAllComponentTypesForTest(String test)
    {

        EgDiscInfo egdisinfo = new EgDiscInfo("manager");
        String[] serverTypes = egdisinfo.getServerTypes();
        ArrayList componentTypes = new ArrayList();
        if (serverTypes != null)
        {
            int len = serverTypes.length;
            for (int i=0; i<len; i++)
            {
                if (isTestRelevantForServer(serverTypes[i],test,true))
                    componentTypes.add(serverTypes[i]);
            }
        }
        return componentTypes;

    }
}
