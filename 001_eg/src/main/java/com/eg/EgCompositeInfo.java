/*
 * Loads eg_composite.ini from the manager or agent configuration directory into an IniFile, and
 * answers questions about composite measures, their member tests and metrics, descriptor filters,
 * weightage, thresholds and agent parameters by parsing the file's delimited values. Most readers
 * call checkForUpdate first, which reloads the IniFile when the file's modification time or size
 * has changed. Every access to the shared IniFile reference is guarded by the monitor of the
 * SYNC_WORD string constant, which all instances share. Edits made through setValue, deleteSubject
 * and deleteValue act on the loaded IniFile and are followed by saveFile, which re-runs init so
 * the new stamps are recorded. getQueries also turns a measure's column names into CREATE, DROP,
 * INDEX and ALTER statements for three tables and writes them to a text file.
 */
package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class EgCompositeInfo {

    /**
     * Selects both the configuration directory and how file stamps are read: "manager" uses the
     * manager directory, and "agent" uses File stamps on the agent directory; any other value gets
     * the agent directory but IniFile's stamp lookups.
     */
    private String entity;
    private String compositeFileName;
    private File compositeFile;
    /**
     * Parsed copy of the file that every read and edit goes through. init and checkForUpdate
     * replace it with a fresh IniFile, so edits held only in the old object are dropped on reload.
     */
    private IniFile compositeFilePtr;
    /**
     * Stamps of the file as last loaded; checkForUpdate compares fresh readings against these and
     * against length to decide whether to reload.
     */
    public long lastModifiedTime;
    public long lastSize;
    /**
     * newTime and length hold the most recent readings taken under the lock; length is also the
     * size the unlocked fast path in checkForUpdate compares with.
     */
    public long newTime;
    public long length;

    public static final String TEST_MEASURES = "TEST_MEASURES";
    public static final String COMPONENT_ASSOCIATION = "COMPONENT_ASSOCIATION";
    public static final String TEST_MEASURE_DB_COLUMNS = "TEST_MEASURE_DB_COLUMNS";
    public static final String KEY_METRICS_SEPARATOR = "~Key~";
    public static final String SUPPORT_METRICS_SEPARATOR = "~Sup~";
    public static final String KEY_METRIC = "KeyMetric";
    public static final String SUPPORT_METRIC = "SupportMetric";
    public static final String PRE_DEFINED_COMPOSITE_TESTS = "PRE_DEFINED_COMPOSITE_TESTS";
    public static final String USER_DEFINED_COMPOSITE_TESTS = "USER_DEFINED_COMPOSITE_TESTS";
    public static final String DEFAULTS = "DEFAULTS";

    public static final String INCLUDE_DESCRIPTORS = "INCLUDE_DESCRIPTORS";
    public static final String EXCLUDE_DESCRIPTORS = "EXCLUDE_DESCRIPTORS";
    public static final String IGNORE_SUFFIX_OF_DESC = "IGNORE_SUFFIX_OF_DESC";

    public static final String MEASURES = "MEASURES";
    public static final String TEST_COMP_TYPE_LAYER_MAPPING = "TEST_COMP_TYPE_LAYER_MAPPING";

    /**
     * A string literal is interned, so every instance of this class locks the same object, and so
     * does any other code that synchronizes on the same literal.
     */
    public static final String syncWord = "SYNC_WORD";
    public static final String WEIGHTAGE = "WEIGHTAGE";
    public static final String TIMELAG = "TIMELAG";

    public static final String testInfoExclude = "COMPOSITE_TEST_INFOS_EXCLUDED";
    public static final String MASTER_INFOS_TEST = "MASTER_INFOS_TEST";
    public static final String TEST_INFO_STATUS = "TEST_INFO_STATUS";

    /**
     * Directory prefix that is joined directly to "eg_composite.ini", so it is expected to end
     * with a file separator.
     */
    public String configDir = null;

    /**
     * Only builds a manager-side instance, which loads the file once and then exits.
     */
    public static void main(String args[]) {
        EgCompositeInfo info = new EgCompositeInfo("manager");
    }

    /** Constructor */
    public EgCompositeInfo(String entity) {
        // The stamps are read before the IniFile is built, and init repeats both under the lock so
        // they are recorded together.
        this.entity = entity;
        if (entity.equalsIgnoreCase("manager"))
            configDir = EgConfigInfo.egMgrConfigDir;
        else
            configDir = EgConfigInfo.egAgentConfigDir;
        compositeFileName = new String(configDir + "eg_composite.ini");
        compositeFile = new File(compositeFileName);
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        compositeFilePtr = new IniFile(compositeFileName);
        init();
    }

    public EgCompositeInfo() {
        this("agent");
    }

    /**
     * The agent side asks the file system directly; every other entity value goes through
     * IniFile's static lookup for the same path.
     */
    public long lastModified() {
        if (entity.equalsIgnoreCase("agent"))
            return compositeFile.lastModified();
        else
            return IniFile.getLastModified(compositeFileName);
    }

    public long lastSize() {
        if (entity.equalsIgnoreCase("agent"))
            return compositeFile.length();
        else
            return IniFile.getLastSize(compositeFileName);
    }

    /**
     * Returns true only when this call reloaded the file, so callers that only need fresh data can
     * ignore the result.
     */
    public boolean checkForUpdate() {
        long t = lastModified();
        long l = lastSize();
        // Cheap check without the lock: if the time and the last size seen under the lock both
        // match, nothing is reloaded and the lock is never taken.
        if (t == lastModifiedTime && l == length)
            return false;
        // Stamps are read again under the lock so that when several threads see a change, only the
        // first reloads; the next finds lastModifiedTime and lastSize already equal to the new
        // readings and returns false.
        synchronized (syncWord) {
            newTime = lastModified();
            length = lastSize();
            if (newTime == lastModifiedTime && lastSize == length)
                return false;
            lastModifiedTime = newTime;
            lastSize = length;
            // Replacing the reference is what makes later reads see the new contents; it happens
            // while the lock is still held, so no reader sees a half-updated state.
            compositeFilePtr = new IniFile(compositeFileName);
            return true;
        }
    }

    /**
     * Records the current stamps as the loaded state and reloads unconditionally, whether or not
     * the file changed.
     */
    public void init() {
        synchronized (syncWord) {
            if (compositeFile == null)
                compositeFile = new File(compositeFileName);

            newTime = lastModified();
            length = lastSize();
            lastModifiedTime = newTime;
            lastSize = length;
            compositeFilePtr = new IniFile(compositeFileName);
        }
    }

    public String getValue(String subject, String variable) {
        return getValue(subject, variable, true);
    }

    /**
     * Passing false skips the stamp check, which spares a file-system call when the caller has
     * just checked; the lookup itself is still done under the shared lock.
     */
    public String getValue(String subject, String variable, boolean checkForUpdate) {
        if (checkForUpdate)
            checkForUpdate();
        String s = null;
        synchronized (syncWord) {
            s = compositeFilePtr.getValue(subject, variable);
        }
        return s;
    }

    /**
     * Changes only the loaded IniFile; call saveFile so the change reaches the file and the stamps
     * are updated.
     */
    public boolean setValue(String subject, String variable, String value) {
        synchronized (syncWord) {
            return compositeFilePtr.setValue(subject, variable, value);
        }
    }

    public void deleteSubject(String subject) {
        synchronized (syncWord) {
            compositeFilePtr.deleteSubject(subject);
        }
    }

    public void deleteValue(String subject, String variable) {
        synchronized (syncWord) {
            compositeFilePtr.deleteValue(subject, variable);
        }
    }

    public String[] getVariables(String subject) {
        checkForUpdate();
        synchronized (syncWord) {
            return compositeFilePtr.getVariables(subject);
        }
    }

    /**
     * The boolean argument is not consulted: an update check always runs, and IniFile is always
     * asked for the Vector form of the names.
     */
    public Vector getVariables(String subject, boolean checkForUpdate) {
        checkForUpdate();
        synchronized (syncWord) {
            return compositeFilePtr.getVariables(subject, true);
        }
    }

    /**
     * Values come back in the same order as the names from getVariables, and the lookups below
     * pair them by index on that basis.
     */
    public Vector getAllValues(String subject) {
        checkForUpdate();
        synchronized (syncWord) {
            return compositeFilePtr.getAllValues(subject, true);
        }
    }

    /**
     * init runs after the save so the file's new time and size become the recorded stamps, and the
     * next checkForUpdate does not treat this object's own save as an outside change.
     */
    public void saveFile() {
        synchronized (syncWord) {
            compositeFilePtr.saveFile();
        }
        init();
    }

    /**
     * Keys in TEST_MEASURES take the form "measure:test"; a key "Web:Http" with uxMeasure "Web"
     * contributes "Http". Returns null when the section is empty or no key matches.
     */
    public Vector getUxMeasureNames(String uxMeasure) {
        String[] vars = getVariables(TEST_MEASURES);
        if (vars != null && vars.length > 0) {
            // The colon is added so "Web" does not match a key that starts with "WebApp:".
            String ux_measure = uxMeasure + ":";
            Vector tests = null;
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(ux_measure)) {
                    if (tests == null)
                        tests = new Vector();
                    tests.add(var.substring(var.indexOf(":") + 1));
                }
            }
            return tests;
        } else {
            return null;
        }
    }

    /**
     * Finds the exact key "uxMeasure:testName" and returns the names found in its value, or null
     * when the key is missing or its value yields nothing.
     */
    public Vector getTestMeasuresOfUxMeasure(String uxMeasure, String testName) {

        String value = null;
        String[] vars = getVariables(TEST_MEASURES);

        if (vars != null && vars.length > 0) {
            Vector measures;
            synchronized (syncWord) {
                // getAllValues already takes the lock itself; Java monitors are reentrant, so the
                // outer block does not deadlock.
                measures = getAllValues(TEST_MEASURES);
            }
            String ux_testName = uxMeasure + ":" + testName;
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.equals(ux_testName)) {
                    // vars[i] and measures.get(i) refer to the same entry only because both lists
                    // come from the same section in the same order.
                    value = (String) measures.get(i);
                    break;
                }
            }
        }

        if (value != null) {
            Vector vec = new Vector();
            // The value is split on "|" and then ",", and each piece is cut at its first "~":
            // "Http:Avail~Key~90,Http:Resp~Sup~80" gives ["Http:Avail", "Http:Resp"].
            StringTokenizer strToken = new StringTokenizer(value, "|");
            while (strToken.hasMoreTokens()) {
                String str = strToken.nextToken();

                StringTokenizer strToken1 = new StringTokenizer(str, ",");
                while (strToken1.hasMoreTokens()) {
                    String testMsmt = strToken1.nextToken();
                    // Every comma piece must contain "~"; a piece without one makes substring(0,
                    // -1) throw StringIndexOutOfBoundsException.
                    String pr_msmt = testMsmt.substring(0, testMsmt.indexOf("~"));
                    vec.add(pr_msmt);
                }
            }
            if (!vec.isEmpty())
                return vec;
        }
        return null;
    }

    /**
     * Maps each key "uxMeasure:test" to a list of distinct "test:metric" names taken from its
     * value. Returns null when no key with that prefix has a value containing ":".
     */
    public Hashtable getAllTestMeasuresOfUxMeasures(String uxMeasure) {

        Hashtable ht = null;

        String[] vars = getVariables(TEST_MEASURES);
        if (vars != null && vars.length > 0) {

            Vector measures;
            synchronized (syncWord) {
                measures = getAllValues(TEST_MEASURES);
            }
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    String value = (String) measures.get(i);

                    // Values with no ":" cannot hold any "test:metric" name and are left out of
                    // the result entirely.
                    if (value != null && value.indexOf(":") > -1) {
                        if (ht == null)
                            ht = new Hashtable();
                        ht.put(var, value);
                    }
                }
            }
        }

        if (ht != null) {
            Hashtable retHt = new Hashtable();
            Set st = ht.keySet();
            Iterator itr = st.iterator();
            while (itr.hasNext()) {
                String var = (String) itr.next();
                String value = (String) ht.get(var);
                StringTokenizer strToken = new StringTokenizer(value, "|");
                ArrayList msmtList = new ArrayList();
                while (strToken.hasMoreTokens()) {
                    String str = strToken.nextToken();

                    StringTokenizer strToken1 = new StringTokenizer(str, ",");
                    while (strToken1.hasMoreTokens()) {
                        String testMsmt = strToken1.nextToken();
                        // Only pieces with "~" after at least one character are kept, so a piece
                        // such as "~Key~" yields nothing instead of an empty name.
                        if (testMsmt.indexOf("~") > 0) {
                            String pr_msmt = testMsmt.substring(0, testMsmt.indexOf("~"));
                            // Names repeat across the key and support groups; the contains check
                            // keeps the first occurrence only.
                            if (!msmtList.contains(pr_msmt))
                                msmtList.add(pr_msmt);
                        }
                    }
                }
                retHt.put(var, msmtList);
            }
            return retHt;
        } else {
            return null;
        }
    }

    /**
     * checkForChanges is not read. For each matching key this returns a Hashtable with
     * "KeyMeasuresHt" and/or "SupportMeasuresHt", each a list holding one Hashtable from test name
     * to metric names; keys whose value yields no metrics are left out.
     */
    public Hashtable getAllTestMeasuresOfUxMeasures(String uxMeasure, boolean checkForChanges) {
        Hashtable ht = null;
        String[] vars = getVariables(TEST_MEASURES);
        if (vars != null && vars.length > 0) {

            Vector measures;
            synchronized (syncWord) {
                measures = getAllValues(TEST_MEASURES);
            }
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    String value = (String) measures.get(i);

                    if (value != null && value.indexOf(":") > -1) {
                        if (ht == null)
                            ht = new Hashtable();
                        ht.put(var, value);
                    }
                }
            }
        }

        if (ht != null) {
            Hashtable retHt = new Hashtable();
            Set st = ht.keySet();
            Iterator itr = st.iterator();

            while (itr.hasNext()) {
                String var = (String) itr.next();
                String value = (String) ht.get(var);
                ArrayList keyMetList = new ArrayList();
                ArrayList supMetList = new ArrayList();

                StringTokenizer strToken = new StringTokenizer(value, "|");
                while (strToken.hasMoreTokens()) {
                    String str = strToken.nextToken();
                    StringTokenizer strToken1 = new StringTokenizer(str, ",");

                    while (strToken1.hasMoreTokens()) {
                        String testMsmt = strToken1.nextToken();

                        boolean isKey = false;
                        // A piece counts as a key metric when "~Key~" appears after its first
                        // character; every other piece, including ones marked "~Sup~", goes to the
                        // support group.
                        if (testMsmt.indexOf(EgCompositeInfo.KEY_METRICS_SEPARATOR) > 0)
                            isKey = true;
                        String pr_msmt = testMsmt.substring(0, testMsmt.indexOf("~"));
                        // The name before the first "~" must have at least two ":" parts, or
                        // nextToken throws NoSuchElementException. "Http:Avail~Key~90" gives test
                        // "Http" and metric "Avail".
                        StringTokenizer strToken2 = new StringTokenizer(pr_msmt, ":");
                        String testName = strToken2.nextToken();
                        String metricName = strToken2.nextToken();

                        if (isKey) { // is a key metric
                            // A Hashtable is added only while the list is empty, so keyMetList
                            // never holds more than one; the loop below therefore updates that
                            // single table once per metric.
                            if (keyMetList.isEmpty()) {
                                ArrayList tempList = new ArrayList();
                                tempList.add(metricName);
                                Hashtable tempHt = new Hashtable();
                                tempHt.put(testName, tempList);
                                keyMetList.add(tempHt);
                            } else {
                                for (int i = 0; i < keyMetList.size(); i++) {
                                    Hashtable tempHt = (Hashtable) keyMetList.get(i);
                                    if (tempHt.containsKey(testName)) {
                                        ArrayList tempList = (ArrayList) tempHt.get(testName);
                                        tempList.add(metricName);
                                    } else {
                                        ArrayList tempList = new ArrayList();
                                        tempList.add(metricName);
                                        tempHt.put(testName, tempList);
                                    }
                                }
                            }
                        } else {
                            // Same single-table structure as the key group, built from pieces
                            // without "~Key~".
                            if (supMetList.isEmpty()) {
                                ArrayList tempList = new ArrayList();
                                tempList.add(metricName);
                                Hashtable tempHt = new Hashtable();
                                tempHt.put(testName, tempList);
                                supMetList.add(tempHt);
                            } else {
                                for (int i = 0; i < supMetList.size(); i++) {
                                    Hashtable tempHt = (Hashtable) supMetList.get(i);
                                    if (tempHt.containsKey(testName)) {
                                        ArrayList tempList = (ArrayList) tempHt.get(testName);
                                        tempList.add(metricName);
                                    } else {
                                        ArrayList tempList = new ArrayList();
                                        tempList.add(metricName);
                                        tempHt.put(testName, tempList);
                                    }
                                }
                            }
                        }
                    }

                }

                // Only the groups that received metrics get an entry, so callers must check for
                // each key name before using it.
                Hashtable msmtHt = new Hashtable();
                if (!keyMetList.isEmpty()) {
                    msmtHt.put("KeyMeasuresHt", keyMetList);
                }
                if (!supMetList.isEmpty()) {
                    msmtHt.put("SupportMeasuresHt", supMetList);
                }
                if (!msmtHt.isEmpty()) {
                    retHt.put(var, msmtHt);
                }
            }

            return retHt;

        } else {
            return null;
        }
    }

    /**
     * Returns the distinct test names, sorted, used by the measure's metrics: "Http:Avail",
     * "Http:Resp" and "Dns:Time" give ["Dns", "Http"]. Returns null when there are none.
     */
    public Vector getAssociatedTests(String uxMeasure) {
        Hashtable msmtHt = getAllTestMeasuresOfUxMeasures(uxMeasure);
        if (msmtHt != null) {
            // The TreeSet sorts the "test:metric" strings, and because the test name is their
            // prefix, the names reach the Vector in ascending order.
            Set msmtSet = new TreeSet();
            Enumeration enu = msmtHt.elements();
            while (enu.hasMoreElements()) {
                ArrayList tempList = (ArrayList) enu.nextElement();
                if (tempList != null)
                    msmtSet.addAll(tempList);
            }
            if (!msmtSet.isEmpty()) {
                Vector vec = new Vector();
                Iterator itr = msmtSet.iterator();
                while (itr.hasNext()) {
                    String str = (String) itr.next();
                    // Each name must contain ":"; one without would make substring(0, -1) throw.
                    String testName = str.substring(0, str.indexOf(":"));
                    if (!vec.contains(testName))
                        vec.add(testName);
                }
                return vec;
            }
        }
        return null;
    }

    /**
     * Returns the sorted, distinct "test:metric" names of the measure; this can be an empty Vector
     * when matching keys exist but none of their pieces hold a "~".
     */
    public Vector getAssociatedTestMeasures(String uxMeasure) {
        Hashtable msmtHt = getAllTestMeasuresOfUxMeasures(uxMeasure);
        if (msmtHt != null && !msmtHt.isEmpty()) {
            Set msmtSet = new TreeSet();
            Enumeration enu = msmtHt.elements();
            while (enu.hasMoreElements()) {
                ArrayList tempList = (ArrayList) enu.nextElement();
                if (tempList != null)
                    msmtSet.addAll(tempList);
            }
            return new Vector(msmtSet);
        }
        return null;
    }

    /**
     * Maps each "test:metric" name of the measure to its entry in TEST_MEASURE_DB_COLUMNS; names
     * without an entry are left out. Returns null when that section is empty or the measure has no
     * matching keys.
     */
    public Hashtable getTestMeasureDBColumns(String uxMeasure) {

        Hashtable dbColInfo = new Hashtable();
        Vector keys = getVariables(TEST_MEASURE_DB_COLUMNS, true);
        Vector values = getAllValues(TEST_MEASURE_DB_COLUMNS);

        if (keys != null && !keys.isEmpty() && values != null && !values.isEmpty()) {

            Set allMeasures = new TreeSet();
            Hashtable htMeasures = getAllTestMeasuresOfUxMeasures(uxMeasure);
            if (htMeasures != null) {
                Enumeration enu = htMeasures.elements();
                while (enu.hasMoreElements()) {
                    ArrayList tempList = (ArrayList) enu.nextElement();
                    if (tempList != null)
                        allMeasures.addAll(tempList);
                }

                Hashtable ht = new Hashtable();
                Iterator itr = allMeasures.iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    // keys.indexOf needs an exact, case-sensitive match, and the column value is
                    // taken from the same position in the values list.
                    int index = keys.indexOf(key);
                    if (index > -1) {
                        ht.put(key, values.get(index));
                    }
                }
                return ht;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the "test:metric" names marked as key metrics for "uxMeasure:testName". The result
     * is null when the key is missing or its value is blank, and an empty Vector when the value
     * holds no key metrics.
     */
    public Vector getKeyTestMeasures(String uxMeasure, String testName) {

        checkForUpdate();
        Vector vec = null;
        String ux_Test = uxMeasure + ":" + testName;
        String value = null;

        String[] vars = getVariables(TEST_MEASURES);
        Vector values;
        synchronized (syncWord) {
            values = getAllValues(TEST_MEASURES);
        }
        if (vars != null && vars.length > 0) {
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];

                // Unlike getTestMeasuresOfUxMeasure, the key is matched without regard to case, so
                // "web:http" finds "Web:Http".
                if (var.equalsIgnoreCase(ux_Test)) {
                    value = ((String) values.get(i)).trim();
                    break;
                }
            }
        }
        if (value != null && value.length() > 0) {
            vec = new Vector();
            Vector dbColumns = new Vector();
            StringTokenizer strToken = new StringTokenizer(value, "|");
            while (strToken.hasMoreTokens()) {
                String str = strToken.nextToken();
                StringTokenizer strToken1 = new StringTokenizer(str, ",");
                while (strToken1.hasMoreTokens()) {
                    String testMsmt = strToken1.nextToken();
                    // The "~Key~" marker must appear after the first character; the name returned
                    // is the text before the first "~", as in "Http:Avail" from
                    // "Http:Avail~Key~90".
                    if (testMsmt.indexOf(KEY_METRICS_SEPARATOR) > 0) { // is Key Metric
                        String measureInfo = testMsmt.substring(0, testMsmt.indexOf("~"));
                        vec.add(measureInfo);
                    }
                }
            }
            // Both paths return vec, so a value that held no key metrics still returns an empty
            // Vector rather than null.
            if (!vec.isEmpty())
                return vec;
        }
        return vec;

    } // getKeyTestMeasures end

    /**
     * Mirror of getKeyTestMeasures that keeps the pieces containing "~Sup~"; null and empty
     * results follow the same rules.
     */
    public Vector getSupportTestMeasures(String uxMeasure, String testName) {

        checkForUpdate();
        Vector vec = null;
        String ux_Test = uxMeasure + ":" + testName;
        String value = null;

        String[] vars = getVariables(TEST_MEASURES);
        Vector values;
        synchronized (syncWord) {
            values = getAllValues(TEST_MEASURES);
        }
        if (vars != null && vars.length > 0) {
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.equalsIgnoreCase(ux_Test)) {
                    value = ((String) values.get(i)).trim();
                    break;
                }
            }
        }
        if (value != null && value.length() > 0) {
            vec = new Vector();
            StringTokenizer strToken = new StringTokenizer(value, "|");
            while (strToken.hasMoreTokens()) {
                String str = strToken.nextToken();
                StringTokenizer strToken1 = new StringTokenizer(str, ",");
                while (strToken1.hasMoreTokens()) {
                    String testMsmt = strToken1.nextToken();
                    if (testMsmt.indexOf(SUPPORT_METRICS_SEPARATOR) > 0) { // is Support Metric
                        String measureInfo = testMsmt.substring(0, testMsmt.indexOf("~"));
                        vec.add(measureInfo);
                    }
                }
            }
            if (!vec.isEmpty())
                return vec;
        }
        return vec;

    } // getSupportTestMeasures end

    /**
     * Collects the sorted, distinct test names across every key of the measure. Returns null when
     * TEST_MEASURES is empty, and an empty Vector when keys exist but no test name is found.
     */
    public Vector getKeyAndSupportTests(String uxMeasure) {
        checkForUpdate();
        Vector vec = null;
        Vector value = null;

        String[] vars = getVariables(TEST_MEASURES);
        Vector values;
        synchronized (syncWord) {
            values = getAllValues(TEST_MEASURES);
        }
        if (vars != null && vars.length > 0) {
            value = new Vector();
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    value.add(values.get(i));
                }
            }
        }
        if (value != null) {
            Set testSet = new TreeSet();
            vec = new Vector();
            for (int i = 0; i < value.size(); i++) {
                // The value is split into "#" sections, which are then read independently.
                StringTokenizer strToken = new StringTokenizer((String) value.get(i), "#");
                while (strToken.hasMoreTokens()) {
                    String part = strToken.nextToken();
                    // A section starting with a marker loses everything up to and including its
                    // first "|": "~Key~|Http:Avail~Key~90" becomes "Http:Avail~Key~90", so the
                    // test name "Http" is read from it. Without a "|", indexOf gives -1 and the
                    // whole section is kept.
                    if (part.startsWith("~Key~"))
                        part = part.substring(part.indexOf("|") + 1);
                    else if (part.startsWith("~Sup~"))
                        part = part.substring(part.indexOf("|") + 1);
                    StringTokenizer strToken1 = new StringTokenizer(part, ",");
                    while (strToken1.hasMoreTokens()) {
                        String str = strToken1.nextToken();
                        int index = str.indexOf(":");
                        // Pieces with no ":" or one in the first position add no test name.
                        if (index > 0) {
                            String testName = str.substring(0, index);
                            testSet.add(testName);
                        }
                    }
                }
            }
            if (!testSet.isEmpty()) {
                vec = new Vector();
                vec.addAll(testSet);
            }
        }
        return vec;
    }

    /**
     * Returns test name (the key text after its first ":") mapped to a table of measure name and
     * threshold. For example, "Http:Avail~Key~90" in key "Web:Http" gives Http → {Http:Avail →
     * 90}. Returns null when no key matches or every matching value is blank.
     */
    public Hashtable getThresholdsForMeasures(String uxMeasure) {
        checkForUpdate();

        Hashtable ux_testsHt = null;
        String ux_Test = uxMeasure + ":";
        String[] vars = getVariables(TEST_MEASURES);
        Vector values;
        synchronized (syncWord) {
            values = getAllValues(TEST_MEASURES);
        }
        if (vars != null && vars.length > 0) {
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(ux_Test)) {
                    String testName = var.substring(var.indexOf(":") + 1);
                    String value1 = ((String) values.get(i)).trim();

                    if (value1 != null && value1.length() > 0) {
                        if (ux_testsHt == null)
                            ux_testsHt = new Hashtable();
                        Hashtable msmtHt = new Hashtable();
                        StringTokenizer strToken = new StringTokenizer(value1, "|");
                        while (strToken.hasMoreTokens()) {
                            String str = strToken.nextToken();
                            StringTokenizer strToken1 = new StringTokenizer(str, ",");
                            while (strToken1.hasMoreTokens()) {
                                String testMsmt = strToken1.nextToken();
                                if (testMsmt.indexOf("~") > 0) {
                                    String msmtName = testMsmt.substring(0, testMsmt.indexOf("~"));
                                    // The threshold is the text after the last "~", while the
                                    // measure name is the text before the first, so any middle
                                    // part such as "Key" is dropped.
                                    String thrValue = testMsmt.substring(testMsmt.lastIndexOf("~") + 1);
                                    msmtHt.put(msmtName, thrValue);
                                }
                            }
                        }
                        ux_testsHt.put(testName, msmtHt);
                    }
                }
            }
        }
        return ux_testsHt;
    }

    /**
     * Needs a value with a "#" beyond index 1, exactly two "#" parts and five ":" fields in each;
     * otherwise null. "Key:1:none:none:0#Sup:1:none:none:0" gives keyNormal "1", keyMinor "none",
     * keyMajor "none", keyCritical "0", and the same four support entries.
     */
    public Hashtable getWeightageInfo(String job) {
        Hashtable ht = null;
        String info1 = getValue(WEIGHTAGE, job);
        if (info1 != null && info1.indexOf("#") > 1) {
            StringTokenizer st1 = new StringTokenizer(info1, "#");
            if (st1.countTokens() == 2) {
                StringTokenizer token1 = new StringTokenizer(st1.nextToken(), ":");
                StringTokenizer token2 = new StringTokenizer(st1.nextToken(), ":");

                if (token1.countTokens() == 5 && token2.countTokens() == 5) {
                    ht = new Hashtable();
                    // The first field of each part, such as "Key" or "Sup", is a label and is
                    // skipped.
                    token1.nextToken();
                    token2.nextToken();

                    ht.put("keyNormal", token1.nextToken());
                    ht.put("keyMinor", token1.nextToken());
                    ht.put("keyMajor", token1.nextToken());
                    ht.put("keyCritical", token1.nextToken());

                    ht.put("supportNormal", token2.nextToken());
                    ht.put("supportMinor", token2.nextToken());
                    ht.put("supportMajor", token2.nextToken());
                    ht.put("supportCritical", token2.nextToken());
                }
            }
        }
        return ht;
    }

    /**
     * Returns the measurement names for the measure from EgThresholdInfo, but only if at least one
     * of its associated tests has database columns. Returns null otherwise, or when there are no
     * associated tests.
     */
    public String[] getColumnNamesForTest(String uxMeasure) {

        Vector tests = getAssociatedTests(uxMeasure);
        if (tests == null)
            return null;
        int count = 0;
        int testsSize = tests.size();
        for (int i = 0; i < testsSize; i++) {
            String str = (String) tests.get(i);
            // A new manager-side EgDbInfo is built for every test in the loop.
            EgDbInfo dbInfo = new EgDbInfo("manager");
            String[] cols = dbInfo.getColumnNamesForTest(str);
            if (cols == null || cols.length == 0)
                count++;
        }
        // count is the number of tests with no columns, so equality means none had any.
        if (count == testsSize)
            return null;

        EgThresholdInfo egTh = new EgThresholdInfo("manager");
        String[] testColumns = egTh.getMeasurementsForTest(uxMeasure);
        if (testColumns != null && testColumns.length > 0)
            return testColumns;

        return null;
    }

    /**
     * tableName is also used as the measure name to look up columns. Returns thirteen statements
     * in execution order (the base table, then _TREND, then _THRESH, then a final _TREND index),
     * or null when there are no columns or the name is too long.
     */
    public Vector getQueries(String tableName, boolean isOracle) {

        String[] measures = getColumnNamesForTest(tableName);
        // With 23 characters, the longest derived names, "IDX_TH_" + name and name + "_THRESH",
        // reach 30 characters; "PK_" + name + "_TD" reaches 29.
        if (measures == null || measures.length == 0 || tableName.length() > 23)
            return null;

        int totalMsmts = measures.length;
        Vector queryList = new Vector();

        //CURRENT DATA TABLE
        String dropStatement;
        // The drop is queued before the create, so running the list replaces an existing table. On
        // Oracle, CASCADE CONSTRAINTS also removes foreign keys that point at the table.
        if (isOracle)
            dropStatement = "DROP TABLE " + tableName + " CASCADE CONSTRAINTS";
        else
            dropStatement = "DROP TABLE " + tableName;
        queryList.add(dropStatement);

        StringBuffer tablebuf = new StringBuffer();
        tablebuf.append("CREATE TABLE ");
        tablebuf.append(tableName);
        tablebuf.append("(");
        if (isOracle) {
            tablebuf.append("TRGT_HOST VARCHAR2(32) NOT NULL,");
            tablebuf.append("PORT_NO VARCHAR2(32) NOT NULL,");
            tablebuf.append("SITE_NAME VARCHAR2(64) NOT NULL,");
            tablebuf.append("INFO VARCHAR2(128) NOT NULL,");
            tablebuf.append("MSMT_HOST VARCHAR2(32) NOT NULL,");
            tablebuf.append("MSMT_TIME DATE NOT NULL,");
        } else {
            tablebuf.append("TRGT_HOST VARCHAR(32) NOT NULL,");
            tablebuf.append("PORT_NO VARCHAR(32) NOT NULL,");
            tablebuf.append("SITE_NAME VARCHAR(64) NOT NULL,");
            tablebuf.append("INFO VARCHAR(128) NOT NULL,");
            tablebuf.append("MSMT_HOST VARCHAR(32) NOT NULL,");
            tablebuf.append("MSMT_TIME DATETIME NOT NULL,");
        }
        // Each measure adds a numeric column and a "_ST" text column, and only the last "_ST"
        // column omits the trailing comma. For ["AVAIL", "RESP"] the list ends "...AVAIL_ST ...,
        // RESP NUMBER(20,4) NOT NULL, RESP_ST VARCHAR2(32) NOT NULL)".
        for (int i = 0; i < totalMsmts; i++) {
            if (isOracle) {
                tablebuf.append(measures[i] + " NUMBER(20,4) NOT NULL,");
                if (i + 1 == totalMsmts)
                    tablebuf.append(measures[i] + "_ST VARCHAR2(32) NOT NULL");
                else
                    tablebuf.append(measures[i] + "_ST VARCHAR2(32) NOT NULL,");
            } else {
                tablebuf.append(measures[i] + " DECIMAL(20,4) NOT NULL,");
                if (i + 1 == totalMsmts)
                    tablebuf.append(measures[i] + "_ST VARCHAR(32) NOT NULL");
                else
                    tablebuf.append(measures[i] + "_ST VARCHAR(32) NOT NULL,");
            }
        }
        tablebuf.append(")");
        String createStatement = tablebuf.toString();
        queryList.add(createStatement);
        // The buffer is reused for the next two CREATE statements, so it is cleared after each one
        // is taken out.
        tablebuf.setLength(0);

        String idxname = "IDX_" + tableName;
        String createIndex = "CREATE INDEX " + idxname + " ON " + tableName +
                             "(MSMT_TIME)";
        queryList.add(createIndex);

        String pkname = "PK_" + tableName;
        // The primary key covers all six fixed columns, which means two rows for the same host,
        // port, site, info and measuring host must differ in MSMT_TIME.
        String alterStatement = "ALTER TABLE " + tableName +
                                " ADD CONSTRAINT " + pkname +
                                " PRIMARY KEY(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME)";
        queryList.add(alterStatement);

        //TREND TABLE
        String dropTrendStatement;
        // The trend table mirrors the base table with an extra PERIOD column, which also joins its
        // primary key.
        if (isOracle)
            dropTrendStatement =
                    "DROP TABLE " + tableName + "_TREND CASCADE CONSTRAINTS";
        else
            dropTrendStatement = "DROP TABLE " + tableName + "_TREND";
        queryList.add(dropTrendStatement);
        tablebuf.append("CREATE TABLE ");
        tablebuf.append(tableName + "_TREND(");
        if (isOracle) {
            tablebuf.append("TRGT_HOST VARCHAR2(32) NOT NULL,");
            tablebuf.append("PORT_NO VARCHAR2(32) NOT NULL,");
            tablebuf.append("SITE_NAME VARCHAR2(64) NOT NULL,");
            tablebuf.append("INFO VARCHAR2(128) NOT NULL,");
            tablebuf.append("MSMT_HOST VARCHAR2(32) NOT NULL,");
            tablebuf.append("MSMT_TIME DATE NOT NULL,");
            tablebuf.append("PERIOD VARCHAR2(32) NOT NULL,");
        } else {
            tablebuf.append("TRGT_HOST VARCHAR(32) NOT NULL,");
            tablebuf.append("PORT_NO VARCHAR(32) NOT NULL,");
            tablebuf.append("SITE_NAME VARCHAR(64) NOT NULL,");
            tablebuf.append("INFO VARCHAR(128) NOT NULL,");
            tablebuf.append("MSMT_HOST VARCHAR(32) NOT NULL,");
            tablebuf.append("MSMT_TIME DATETIME NOT NULL,");
            tablebuf.append("PERIOD VARCHAR(32) NOT NULL,");
        }
        // Each measure adds "_MIN" and "_MAX" numeric columns and a "_STCNT" text column, and only
        // the final column omits the trailing comma.
        for (int i = 0; i < totalMsmts; i++) {
            if (isOracle) {
                tablebuf.append(measures[i] + "_MIN NUMBER(20,4) NOT NULL,");
                tablebuf.append(measures[i] + "_MAX NUMBER(20,4) NOT NULL,");
                if (i + 1 == totalMsmts)
                    tablebuf.append(measures[i] + "_STCNT VARCHAR2(32) NOT NULL");
                else
                    tablebuf.append(measures[i] +
                                    "_STCNT VARCHAR2(32) NOT NULL,");
            } else {
                tablebuf.append(measures[i] + "_MIN DECIMAL(20,4) NOT NULL,");
                tablebuf.append(measures[i] + "_MAX DECIMAL(20,4) NOT NULL,");
                if (i + 1 == totalMsmts)
                    tablebuf.append(measures[i] + "_STCNT VARCHAR(32) NOT NULL");
                else
                    tablebuf.append(measures[i] + "_STCNT VARCHAR(32) NOT NULL,");
            }
        }
        tablebuf.append(")");
        String createTrendStatement = tablebuf.toString();
        queryList.add(createTrendStatement);
        tablebuf.setLength(0);

        String pkTrendname = "PK_" + tableName + "_TD";
        String alterTrendStatement = "ALTER TABLE " + tableName +
                                     "_TREND ADD CONSTRAINT " + pkTrendname +
                                     " PRIMARY KEY(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME,PERIOD)";
        queryList.add(alterTrendStatement);

        // THRESHOLD TABLE
        String dropTHStatement;
        if (isOracle)
            dropTHStatement =
                    "DROP TABLE " + tableName + "_THRESH CASCADE CONSTRAINTS";
        else
            dropTHStatement = "DROP TABLE " + tableName + "_THRESH";
        queryList.add(dropTHStatement);

        // The threshold table holds a time range instead of a single time, and its per-measure
        // "_MIN" and "_MAX" columns are text, not numbers.
        tablebuf.append("CREATE TABLE ");
        tablebuf.append(tableName + "_THRESH(");
        if (isOracle) {
            tablebuf.append("TRGT_HOST VARCHAR2(32) NOT NULL,");
            tablebuf.append("PORT_NO VARCHAR2(32) NOT NULL,");
            tablebuf.append("SITE_NAME VARCHAR2(64) NOT NULL,");
            tablebuf.append("INFO VARCHAR2(128) NOT NULL,");
            tablebuf.append("MSMT_HOST VARCHAR2(32) NOT NULL,");
            tablebuf.append("MSMT_TIME_START DATE NOT NULL,");
            tablebuf.append("MSMT_TIME_END DATE NOT NULL,");
        } else {
            tablebuf.append("TRGT_HOST VARCHAR(32) NOT NULL,");
            tablebuf.append("PORT_NO VARCHAR(32) NOT NULL,");
            tablebuf.append("SITE_NAME VARCHAR(64) NOT NULL,");
            tablebuf.append("INFO VARCHAR(128) NOT NULL,");
            tablebuf.append("MSMT_HOST VARCHAR(32) NOT NULL,");
            tablebuf.append("MSMT_TIME_START DATETIME NOT NULL,");
            tablebuf.append("MSMT_TIME_END DATETIME NOT NULL,");
        }

        for (int i = 0; i < totalMsmts; i++) {
            if (isOracle) {
                tablebuf.append(measures[i] + "_MIN VARCHAR2(256) NOT NULL,");
                if (i + 1 == totalMsmts)
                    tablebuf.append(measures[i] +
                                    "_MAX VARCHAR2(256) NOT NULL");
                else
                    tablebuf.append(measures[i] +
                                    "_MAX VARCHAR2(256) NOT NULL,");
            } else {
                tablebuf.append(measures[i] + "_MIN VARCHAR(256) NOT NULL,");
                if (i + 1 == totalMsmts)
                    tablebuf.append(measures[i] +
                                    "_MAX VARCHAR(256) NOT NULL");
                else
                    tablebuf.append(measures[i] +
                                    "_MAX VARCHAR(256) NOT NULL,");
            }
        }

        tablebuf.append(")");
        String createTHStatement = tablebuf.toString();
        queryList.add(createTHStatement);
        tablebuf.setLength(0);

        String pkTHname = "PK_" + tableName + "_TH";
        String alterTHStatement = "ALTER TABLE " + tableName +
                                  "_THRESH ADD CONSTRAINT " + pkTHname +
                                  " PRIMARY KEY(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME_START)";
        queryList.add(alterTHStatement);
        String idxNameTH = "IDX_" + tableName + "_TH";
        String createIndexTH = "CREATE INDEX " + idxNameTH + " ON " + tableName +
                               "_THRESH (MSMT_HOST,MSMT_TIME_START,MSMT_TIME_END)";
        queryList.add(createIndexTH);
        String idxNameTHStart = "IDX_TH_" + tableName;
        String createIndexTHStart = "CREATE INDEX " + idxNameTHStart +
                                    " ON " + tableName + "_THRESH (MSMT_TIME_START)";
        queryList.add(createIndexTHStart);
        // This _TREND index is queued after the threshold statements, so it runs after the trend
        // table has been created; the same order is written to the file.
        String idxNameTR = "IDX_TR_" + tableName;
        String createIndexTR = "CREATE INDEX " + idxNameTR + " ON " + tableName +
                               "_TREND (MSMT_TIME,PERIOD)";
        queryList.add(createIndexTR);

        // The SQL file is written with the same statements in the same order as the returned list;
        // any failure here is caught, and the list is still returned.
        try {
            String fileSep = System.getProperty("file.separator");
            String fileName;
            PrintWriter pw = null;

            if (isOracle) {
                fileName = EgInstallInfo.getInstallDir() + fileSep + "bin" +
                           fileSep +
                           "database" + fileSep + "Composite_Test_Query";
                String sqlFile = fileName + fileSep + tableName + ".txt";
                File file1 = new File(fileName);
                // File.mkdir creates only the last directory, so installDir/bin/database (or
                // .../database/mssql) must already exist, or the FileWriter below fails and the
                // exception is printed.
                if (!file1.isDirectory())
                    file1.mkdir();
                // Opening in non-append mode replaces any earlier file for this table.
                pw = new PrintWriter(new FileWriter(sqlFile, false));
            } else {
                fileName = EgInstallInfo.getInstallDir() + fileSep + "bin" +
                           fileSep + "database" + fileSep + "mssql" +
                           fileSep + "Composite_Test_Query";
                String sqlFile = fileName + fileSep + tableName + ".txt";
                File file1 = new File(fileName);
                if (!file1.isDirectory()) {
                    file1.mkdir();
                }
                pw = new PrintWriter(new FileWriter(sqlFile, false));
            }

            pw.println(dropStatement);
            pw.println();
            pw.println(createStatement);
            pw.println();
            pw.println(createIndex);
            pw.println();
            pw.println(alterStatement);
            pw.println();

            pw.println(dropTrendStatement);
            pw.println();
            pw.println(createTrendStatement);
            pw.println();
            pw.println(alterTrendStatement);
            pw.println();

            pw.println(dropTHStatement);
            pw.println();
            pw.println(createTHStatement);
            pw.println();
            pw.println(alterTHStatement);
            pw.println();
            pw.println(createIndexTH);
            pw.println();
            pw.println(createIndexTHStart);
            pw.println();
            pw.println(createIndexTR);
            pw.println();
            pw.close();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // the queries are returned even if writing the file fails
        }
        return queryList;
    }

    /**
     * Returns the names of the user-defined composite tests, or null when there are none; the
     * Vector is a shallow clone, so a caller's edits change only the copy.
     */
    public Vector getUserDefinedTests() {
        Vector vec = getVariables(USER_DEFINED_COMPOSITE_TESTS, true);
        if (vec == null || vec.isEmpty())
            return null;
        else
            return (Vector) vec.clone();
    }

    /**
     * For each key "uxMeasure:x" whose value contains ":", maps the key to test → descriptor list.
     * The value is split on "|" into "test:desc,desc" groups; "Http: a , b|Dns:none" gives {Http →
     * [a, b]}. Returns null when nothing matches.
     */
    public Hashtable getExcludeInfosPerMeasure(String uxMeasure) {
        checkForUpdate();
        Hashtable ux_testsHt = null;
        String[] vars = getVariables(EXCLUDE_DESCRIPTORS);
        if (vars != null && vars.length > 0) {

            Vector values;
            synchronized (syncWord) {
                values = getAllValues(EXCLUDE_DESCRIPTORS);
            }
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    String value = (String) values.get(i);

                    if (value != null && value.indexOf(":") > -1) {
                        if (ux_testsHt == null)
                            ux_testsHt = new Hashtable();
                        Hashtable testsHt = new Hashtable();
                        StringTokenizer strToken = new StringTokenizer(value, "|");
                        while (strToken.hasMoreTokens()) {
                            String str = strToken.nextToken();
                            int index = str.indexOf(":");
                            // A group must name its test before a ":" at index 1 or later; groups
                            // that do not are skipped.
                            if (index > 0) {
                                String testName = str.substring(0, index);
                                String infoDescs = str.substring(index + 1);
                                ArrayList infoDescList = new ArrayList();
                                StringTokenizer t1 = new StringTokenizer(infoDescs, ",");
                                while (t1.hasMoreTokens()) {
                                    String desc = t1.nextToken().trim();
                                    // "none" (any case) is a placeholder and is not kept; a test
                                    // left with no descriptors is omitted, though its key still
                                    // gets a table, which may be empty.
                                    if (desc.equalsIgnoreCase("none"))
                                        continue;
                                    infoDescList.add(desc);
                                }
                                if (!infoDescList.isEmpty())
                                    testsHt.put(testName, infoDescList);
                            }
                        }
                        ux_testsHt.put(var, testsHt);
                    }
                }
            }
        }
        return ux_testsHt;
    }

    /**
     * Same layout as getExcludeInfosPerMeasure, read from INCLUDE_DESCRIPTORS.
     */
    public Hashtable getIncludeInfosPerMeasure(String uxMeasure) {
        checkForUpdate();
        Hashtable ux_testsHt = null;
        String[] vars = getVariables(INCLUDE_DESCRIPTORS);
        if (vars != null && vars.length > 0) {

            Vector values;
            synchronized (syncWord) {
                values = getAllValues(INCLUDE_DESCRIPTORS);
            }
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    String value = (String) values.get(i);
                    if (value != null && value.indexOf(":") > -1) {
                        if (ux_testsHt == null)
                            ux_testsHt = new Hashtable();
                        Hashtable testsHt = new Hashtable();
                        StringTokenizer strToken = new StringTokenizer(value, "|");
                        while (strToken.hasMoreTokens()) {
                            String str = strToken.nextToken();
                            int index = str.indexOf(":");
                            if (index > 0) {
                                String testName = str.substring(0, index);
                                String infoDesc = str.substring(index + 1);
                                ArrayList infoDescList = new ArrayList();
                                StringTokenizer t1 = new StringTokenizer(infoDesc, ",");
                                while (t1.hasMoreTokens()) {
                                    String desc = t1.nextToken().trim();
                                    // Here the placeholder is "all" (any case); it is dropped, so
                                    // a test whose only entry is "all" gets no list at all.
                                    if (desc.equalsIgnoreCase("all"))
                                        continue;
                                    infoDescList.add(desc);
                                }
                                if (!infoDescList.isEmpty())
                                    testsHt.put(testName, infoDescList);
                            }
                        }
                        ux_testsHt.put(var, testsHt);
                    }
                }
            }
        }
        return ux_testsHt;
    }

    /**
     * Same layout and "none" placeholder as the exclude lookup, read from IGNORE_SUFFIX_OF_DESC.
     */
    public Hashtable getIgnoreSuffixInfosPerMeasure(String uxMeasure) {
        checkForUpdate();
        Hashtable ux_testsHt = null;
        String[] vars = getVariables(IGNORE_SUFFIX_OF_DESC);
        if (vars != null && vars.length > 0) {

            Vector values;
            synchronized (syncWord) {
                values = getAllValues(IGNORE_SUFFIX_OF_DESC);
            }
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    String value = (String) values.get(i);
                    if (value != null && value.indexOf(":") > -1) {
                        if (ux_testsHt == null)
                            ux_testsHt = new Hashtable();
                        Hashtable testsHt = new Hashtable();
                        StringTokenizer strToken = new StringTokenizer(value, "|");
                        while (strToken.hasMoreTokens()) {
                            String str = strToken.nextToken();
                            int index = str.indexOf(":");
                            if (index > 0) {
                                String testName = str.substring(0, index);
                                String infoDesc = str.substring(index + 1);
                                ArrayList infoDescList = new ArrayList();
                                StringTokenizer t1 = new StringTokenizer(infoDesc, ",");
                                while (t1.hasMoreTokens()) {
                                    String desc = t1.nextToken().trim();
                                    if (desc.equalsIgnoreCase("none"))
                                        continue;
                                    infoDescList.add(desc);
                                }
                                if (!infoDescList.isEmpty())
                                    testsHt.put(testName, infoDescList);
                            }
                        }
                        ux_testsHt.put(var, testsHt);
                    }
                }
            }
        }
        return ux_testsHt;
    }

    /**
     * Unlike most lookups here, this never returns null: with no matches it returns an empty
     * table. Values are trimmed, and blank ones are skipped.
     */
    public Hashtable getMasterTestPerMeasure(String uxMeasure) {
        checkForUpdate();
        Hashtable masTestHt = new Hashtable();
        String[] vars = getVariables(MASTER_INFOS_TEST);
        if (vars != null && vars.length > 0) {

            Vector values;
            synchronized (syncWord) {
                values = getAllValues(MASTER_INFOS_TEST);
            }
            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.startsWith(uxMeasure + ":")) {
                    String value = (String) values.get(i);
                    if (value != null && (value = value.trim()).length() > 0) {
                        masTestHt.put(var, value);
                    }
                }
            }
        }
        return masTestHt;
    }

    /**
     * Returns the key text after the first ":" for each TEST_MEASURES key starting with "test:".
     * The result is null when the section is empty, and an empty Vector when no key matches.
     */
    public Vector getMeasurementsForTest(String test) {
        Vector measurements = null;
        Vector vec = getVariables(TEST_MEASURES, true);
        if (vec != null && !vec.isEmpty()) {
            measurements = new Vector();
            String testName = test + ":";
            for (int i = 0; i < vec.size(); i++) {
                String key = (String) vec.get(i);
                if (key.startsWith(testName)) {
                    measurements.add(key.substring(key.indexOf(":") + 1));
                }
            }
        }
        return measurements;
    }

    /**
     * TEST_COMP_TYPE_LAYER_MAPPING values take the form "type#layer"; this returns the text before
     * the first "#", or null when the value is missing or starts with "#".
     */
    public String getComponentTypeForTest(String testName) {
        checkForUpdate();
        String value = getValue(TEST_COMP_TYPE_LAYER_MAPPING, testName);
        if (value != null) {
            int index = value.indexOf("#");
            if (index > 0) {
                String compTpye = value.substring(0, index);
                return compTpye;
            }
        }
        return null;
    }

    /**
     * Returns the text after the first "#", which keeps any later "#" characters; a value that
     * starts with "#" or has none gives null.
     */
    public String getLayerForTest(String testName) {
        checkForUpdate();
        String value = getValue(TEST_COMP_TYPE_LAYER_MAPPING, testName);
        if (value != null) {
            int index = value.indexOf("#");
            if (index > 0) {
                String layer = value.substring(index + 1);
                return layer;
            }
        }
        return null;
    }

    /**
     * Only the value "true" (any case) counts; a missing entry or any other text gives false.
     */
    public boolean isDescriptorBasedTest(String testName) {
        checkForUpdate();
        boolean status = false;
        String value = getValue(TEST_INFO_STATUS, testName);
        if (value != null && value.equalsIgnoreCase("true"))
            status = true;
        return status;
    }

    /**
     * Returns null when the entry is missing or has no "#". Only the exact string
     * "Key:1:none:none:0#Sup:1:none:none:0" (any case) counts as system-defined; any other
     * two-part value is custom.
     */
    public String getWeightageType(String testName) {
        String weightageType = null;
        String value = getValue(WEIGHTAGE, testName);
        if (value != null && value.indexOf("#") != -1) {
            if (value.equalsIgnoreCase("Key:1:none:none:0#Sup:1:none:none:0"))
                weightageType = "SystemDefined";
            else
                weightageType = "CustomDefined";
        }
        return weightageType;
    }

    /**
     * The built-in levels are used unless THRESHOLDS has exactly three entries.
     */
    public Hashtable getDefaultThresholds() {
        Hashtable htTh = new Hashtable();
        htTh.put("MINOR", "90");
        htTh.put("MAJOR", "70");
        htTh.put("CRITICAL", "50");

        Vector keys = getVariables("THRESHOLDS", true);
        Vector values = getAllValues("THRESHOLDS");
        // Matching sizes and a count of three are needed before any override; keys are
        // upper-cased, so "minor" replaces MINOR.
        if (keys != null && values != null && keys.size() == values.size() &&
            keys.size() == 3) {
            for (int i = 0; i < keys.size(); i++) {
                String type = (String) keys.get(i);
                String th = (String) values.get(i);
                try {
                    int tempTh = Integer.parseInt(th);
                    htTh.put(type.toUpperCase(), th);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad value resets the table to the defaults, but the loop goes on: with
                    // minor=80, major=x and critical=40, the result is MINOR 90, MAJOR 70 and
                    // CRITICAL 40.
                    htTh.clear();
                    htTh.put("MINOR", "90");
                    htTh.put("MAJOR", "70");
                    htTh.put("CRITICAL", "50");
                }
            }
        }
        return htTh;
    } // end getDefaultThresholds

    /**
     * Reads TIMELAG/TimeLag as a long. A missing entry reaches Long.parseLong as null, which
     * throws NumberFormatException, so the result falls back to 1.
     */
    public long getTimeLag() {
        long timeLag = 1;
        try {
            String value = getValue(TIMELAG, "TimeLag", true);
            timeLag = Long.parseLong(value);
        } catch (Exception e) {
            timeLag = 1;
        } catch (Throwable e) {
            // keep the current time lag
        }
        return timeLag;
    }

    /**
     * Finds the value of paramName in the agent settings of the component. msmtComponent needs at
     * least two ":" characters: "WebServer:host1:80" gives type "WebServer", id "host1" and suffix
     * "host1:80". Returns null when no agent entry holds the parameter.
     */
    public String getParameterValue(String job, String msmtComponent,
                                    String paramName) {
        String value = null;
        EgExternalInfo extInfo = new EgExternalInfo("manager");

        String componentType = "";
        String componentId = "";

        componentType = msmtComponent.substring(0,
                msmtComponent.indexOf(":"));
        try
        {
            // logs a malformed component before it fails below
            msmtComponent.substring(msmtComponent.indexOf(":") + 1, msmtComponent.lastIndexOf(":"));
        }
        catch(StringIndexOutOfBoundsException e)
        {
            System.out.println("EgAggregateInfo.getParameterValue component    " + msmtComponent);
        }
        // componentId is the text between the first and last ":"; with only one ":" this substring
        // throws StringIndexOutOfBoundsException, which nothing here catches.
        componentId = msmtComponent.substring(msmtComponent.indexOf(":") + 1, msmtComponent.lastIndexOf(":"));
        String componentSuffix = msmtComponent.substring(
                msmtComponent.indexOf(":") + 1, msmtComponent.length());

        List msmts = extInfo.getAgentsFor(job, componentType,
                                          componentId);
        // The agents file is read from the install directory on each call, not from the cached
        // composite file.
        IniFile agentsIniFile = new IniFile(EgInstallInfo.getInstallDir() +
                                            "/manager/config/eg_agents.ini");

        // The loop does not stop at a match, so when several agents hold the parameter, the last
        // one in the list decides the value.
        for (int i = 0; i < msmts.size(); i++) {
            String temp = "";
            String str = (String) msmts.get(i);
            String variables[] = agentsIniFile.getVariables(str);
            String agentName = job +
                    ":" + componentType + ":" + componentSuffix;
            String agentName1 = job + ":" + componentType + ":" + componentId;
            String agentName2 = job + "::" + componentSuffix;
            String agentName3 = job + "::" + componentId;
            List list = Arrays.asList(variables);

            // Names are tried from most to least specific: job:type:suffix, job:type:id, then
            // job::suffix and job::id without the type. The first name present in the agent's
            // section is used.
            if (list.contains(agentName)) {
                temp = agentName;
            } else if (list.contains(agentName1)) {
                temp = agentName1;
            } else if (list.contains(agentName2)) {
                temp = agentName2;
            } else if (list.contains(agentName3)) {
                temp = agentName3;
            }

            if (!temp.equalsIgnoreCase("")) {
                String str1 = agentsIniFile.getValue(str, temp);
                if (str1 != null && (str1 = str1.trim()).length() > 0) {

                    ArrayList paramList = getParameterList(str1);

                    String tempParamName = paramName;
                    // The flag is matched with a leading "-", so "port" and "-port" both look up
                    // "-port"; an empty paramName makes charAt(0) throw.
                    if (tempParamName.charAt(0) != '-') {
                        tempParamName = "-" + tempParamName;
                    }
                    int index = paramList.indexOf(tempParamName);
                    if (index > -1) {
                        // The list alternates flag and value, so the value sits right after its
                        // flag; a flag in the last position has no value and is ignored.
                        index += 1;
                        if (index < paramList.size()) {
                            value = (String) paramList.get(index);
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Splits a command line into an alternating list of flags and values. A new flag starts at
     * each " -", except where the text sits inside double quotes or the dash is followed by a
     * space. For example, "-x 5 - 3 -y 1" gives [-x, "5 - 3", -y, 1].
     */
    private ArrayList getParameterList(String str) {
        String separator = " -";
        ArrayList paramList = new ArrayList();
        String prevToken = "";
        // Text before the first "-" is dropped; a string with no "-" makes substring(-1) throw.
        str = str.substring(str.indexOf("-"));
        int index = str.indexOf(separator);
        while (index != -1) {
            String token = str.substring(0, index);
            if (token.trim().indexOf(" ") == -1) { // flag without a value: take the next segment as its value
                // With "-a -b -c 1", the segment "-a" has no value, so it takes "-b" as its value
                // and the result is [-a, -b, -c, 1]. A valueless flag with no later " -" makes
                // substring(0, -1) throw.
                String subStr = str.substring(token.length() + 1);
                int subIndex = subStr.indexOf(separator);
                String token1 = subStr.substring(0, subIndex);
                token += " " + token1;
                index = token.length();
            }

            // An unclosed double quote in the segment means the value runs on to the next quote.
            // Text inside the quotes that contains " -" is therefore kept as part of one value.
            if (token.indexOf("\"") != -1) {
                String rest = str.substring(index);
                // With "-p "a -b c" -q 2", the first segment "-p "a" has one quote, so the text up
                // to the next quote is added, giving -p → ""a -b c"" with its quotes kept, and
                // then -q → 2.
                if ((token.length() - token.replace("\"", "").length()) % 2 == 1) {
                    String token2 = rest.substring(0, rest.indexOf("\"") + 1);
                    token += token2;
                    rest = rest.substring(rest.indexOf("\"") + 1);
                }

                String flag = token.substring(0, token.indexOf(" "));
                String flagValue = token.substring(token.indexOf(" ") + 1);
                paramList.add(flag.trim());
                paramList.add(flagValue.trim());

                // prevToken is not updated in this branch, so a later "- " continuation joins the
                // last unquoted flag and not a quoted one.
                str = rest.trim();
                if (str.length() == 0) {
                    index = -1;
                    continue;
                }
                index = str.indexOf(separator);
            } else if (token.startsWith("- ")) { // continuation of the previous flag's value
                // The old value is removed and the joined value is appended at the end. This keeps
                // it next to its flag only while that flag's pair is the last one in the list.
                int toIndex = paramList.indexOf(prevToken);
                String prevTokenValue = (String) paramList.get(toIndex + 1);
                String newTokenValue = prevTokenValue + " " + token;
                paramList.remove(toIndex + 1);
                paramList.add(newTokenValue);
                str = str.substring(token.length() + 1);
            } else {
                String flag = token.substring(0, token.indexOf(" "));
                String flagValue = token.substring(token.indexOf(" ") + 1);
                paramList.add(flag.trim());
                paramList.add(flagValue.trim());
                prevToken = flag.trim();
                // index + 1 skips the space before the next "-", so the next pass starts at the
                // flag itself.
                str = str.substring(index + 1);
            }

            index = str.indexOf(separator);
        }

        // Whatever remains after the last " -" is either a continuation or a final flag. A final
        // flag must be followed by a space and a value, or substring(0, -1) throws.
        if (str.length() > 0) {
            if (str.startsWith("- ")) {
                int toIndex = paramList.indexOf(prevToken);
                String prevTokenValue = (String) paramList.get(toIndex + 1);
                String newTokenValue = prevTokenValue + " " + str;
                paramList.remove(toIndex + 1);
                paramList.add(newTokenValue);
            } else {
                String flag = str.substring(0, str.indexOf(" "));
                String flagValue = str.substring(str.indexOf(" ") + 1);
                paramList.add(flag.trim());
                paramList.add(flagValue.trim());
            }
        }

        return paramList;
    }

    /**
     * Collects the distinct text before the first "#" in every TEST_COMP_TYPE_LAYER_MAPPING value.
     * Returns an empty Vector, never null, when the section is empty.
     */
    public Vector getComponentTypes() {
        checkForUpdate();
        Vector values = getAllValues(TEST_COMP_TYPE_LAYER_MAPPING);

        if (values == null || values.size() == 0)
            return new Vector();

        Set set = new TreeSet();
        for (int i = 0; i < values.size(); i++) {
            String value = (String) values.get(i);
            int index = value.indexOf("#");
            if (index > 0) {
                set.add(value.substring(0, index));
            }
        }
        Vector compTypes = new Vector(set);
        Collections.sort(compTypes);

        return compTypes;
    }

    /**
     * Returns the info parts of COMPOSITE_TEST_INFOS_EXCLUDED keys that belong to the given
     * component. Keys take the form "a:b:type:name#info", so "Web:Http:WebServer:host1#info1" with
     * compTypeName "WebServer:host1" yields "info1". Returns null when the section is empty,
     * otherwise a list that may be empty.
     */
    public List getComponentsInfo(String msmtName, String compTypeName) {

        List list = new ArrayList();
        String vars[] = getVariables("COMPOSITE_TEST_INFOS_EXCLUDED");
        if (vars == null || vars.length == 0)
            return null;

        ArrayList retArr = new ArrayList();

        for (int i = 0; i < vars.length; i++) {
            // A plain prefix test with no ":" added, so "Web" also matches keys starting with
            // "WebApp".
            if (vars[i].startsWith(msmtName)) {
                String var = vars[i];
                // Every matching key needs a "#" part and at least four ":" fields before it;
                // otherwise nextToken throws NoSuchElementException.
                StringTokenizer st1 = new StringTokenizer(var, "#");
                String keyPart = st1.nextToken();
                String info = st1.nextToken();
                StringTokenizer st2 = new StringTokenizer(keyPart, ":");

                st2.nextToken();
                st2.nextToken();
                String compType = st2.nextToken();
                String compName = st2.nextToken();
                String comp = compType + ":" + compName;

                if (comp.equals(compTypeName))
                    list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns the raw MASTER_INFOS_TEST value for the exact key "uxMeasure:testName", untrimmed,
     * unlike getMasterTestPerMeasure. Returns null when absent.
     */
    public String getTestForInfos(String uxMeasure, String testName) {

        String value = null;

        String[] vars = getVariables(MASTER_INFOS_TEST);
        if (vars != null && vars.length > 0) {

            Vector values;
            synchronized (syncWord) {
                values = getAllValues(MASTER_INFOS_TEST);
            }

            String ux_Test = uxMeasure + ":" + testName;

            for (int i = 0; i < vars.length; i++) {
                String var = vars[i];
                if (var.equals(ux_Test)) {
                    value = (String) values.get(i);
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Like getTestForInfos, but the caller supplies the full key. A missing section or key gives
     * null.
     */
    public String getMasterInfosTest(String key) {

        String vars[] = getVariables(MASTER_INFOS_TEST);
        if (vars == null)
            return null;

        Vector values;
        synchronized (syncWord) {
            values = getAllValues(MASTER_INFOS_TEST);
        }
        for (int i = 0; i < vars.length; i++) {
            if (vars[i].equals(key)) {
                return (String) values.get(i);
            }
        }

        return null;
    }

    /**
     * Each user-defined composite test is treated as a measure, and it is kept when its associated
     * tests include uxMeasure. The result is null when no user-defined tests exist, otherwise a
     * list that may be empty.
     */
    public ArrayList getAssociatedPRTests(String uxMeasure) {
        ArrayList associatedPRTests = null;
        Vector prTests = getUserDefinedTests();
        if (prTests != null) {
            associatedPRTests = new ArrayList();
            for (int i = 0; i < prTests.size(); i++) {
                String prTestName = (String) prTests.get(i);
                Vector associatedTests = getAssociatedTests(prTestName);
                if (associatedTests != null && associatedTests.contains(uxMeasure)) {
                    associatedPRTests.add(prTestName);
                }
            }
        }
        return associatedPRTests;
    } // end of getAssociatedPRTests

}
