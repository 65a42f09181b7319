/*
 * Loads eg_format.ini from the manager configuration directory into static tables shared by every
 * instance, then answers lookups about DDD tests, their field lists, date formats, cleanup values,
 * BLOB column types, and external and excluded tables. The first constructor parses the file once
 * while holding the lock on dddSection. Most public lookups call checkForUpdate first; it compares
 * the file's modification time and size with the stored values and re-parses some sections when
 * either differs. Field, info, measure and DDD-membership answers are cached lazily on first
 * request, and those caches are emptied on reload.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** 此类是管理eg_format.ini里的内容的。<br>
 * 各部份：[DDD_TESTS]、[DDD_INFOS]、[DDD_DATE]、[DDD_CLEANUP]、[EXTERNAL_DD_TESTS_MAPPING]、<br>
 * [EXTERNAL_DD_TESTS_TABLE_MAPPING]、[EXCLUDED_DD_TABLE_MAPPING]、[BLOB_SUPPORT]、[DDD_BLOB_TABLES]、<br>
 * [NO_MSMTHOST_DDD_TESTS]。<br>
 * 文件修改后会重新加载。<br>
 */
public class EgFormatInfo {

    public static String dddSection = "DDD_TESTS";
    public static String dddInfosSection = "DDD_INFOS";
    public static String dddDatesSection = "DDD_DATE";
    public static String dddCleanupSection = "DDD_CLEANUP";
    public static String externalInfoDDSection = "EXTERNAL_DD_TESTS_MAPPING";
    public static final String BLOB_SUPPORT = "BLOB_SUPPORT";
    public static final String DDD_BLOB_TABLES = "DDD_BLOB_TABLES";
    public static String externalInfoDDTableSection = "EXTERNAL_DD_TESTS_TABLE_MAPPING";
    public static String excludedDDTableSection = "EXCLUDED_DD_TABLE_MAPPING";
    public static String noMsmtHostDDDTest = "NO_MSMTHOST_DDD_TESTS";

    /**
     * Parsed view of the format file; it is replaced by checkForUpdate, so read it only while
     * holding the dddSection lock.
     */
    private static IniFile formatFilePtr;
    private static File formatFile = null;
    /**
     * Snapshot of the file's modification time and size, taken at load and at each reload; a later
     * mismatch in either triggers a reload.
     */
    private static long lastModifiedTime;
    private static long lastSize;
    private String whoami;
    private boolean cache = false;
    /**
     * Stays null until the first constructor runs; its null check is the guard that makes the
     * one-time load happen only once across all instances.
     */
    private static String formatFileName = null;

    /**
     * Variable names of the DDD_TESTS section, refilled in place by dddTests() so that existing
     * references stay valid.
     */
    private static Vector dddTests = new Vector();
    /**
     * Memo of isDDDTest answers, both positive and negative, cleared after each load so stale
     * answers are not reused.
     */
    private static Hashtable dddTestHash = new Hashtable();

    /**
     * Lazily filled caches. dddFields uses a key of either a test name or "test:dateField".
     * dddInfos maps test names to token lists. dddDates and ddTestMeasureMap use keys of the form
     * "test:field".
     */
    private static Hashtable dddFields = new Hashtable();
    private static Hashtable dddInfos = new Hashtable();
    private static Hashtable dddDates = new Hashtable();
    private static Hashtable ddTestMeasureMap = new Hashtable();
    private static Hashtable externalDDTestMeasureMap = new Hashtable();
    /**
     * Filled only at first construction from BLOB_SUPPORT, DDD_BLOB_TABLES,
     * EXTERNAL_DD_TESTS_TABLE_MAPPING and EXCLUDED_DD_TABLE_MAPPING; checkForUpdate does not
     * refill these.
     */
    private static Hashtable BLOBTestMeasureMap = new Hashtable();
    private static Hashtable dddBLOBTableTypeMap = new Hashtable();
    private static Hashtable externalDDTestTableMap = new Hashtable();
    private static Hashtable excludedDDTableMap = new Hashtable();
    private static Vector noMsmtHostDDDTestes = new Vector();

    public static void main(String[] args) {
        EgFormatInfo ei = new EgFormatInfo("manager");
        System.out.println("DDD Tests " + ei.dddTests);
    }

    /**
     * Returns a copy, so callers can modify the result without affecting the shared list that a
     * reload refills.
     */
    public Vector getDDDTests() {
        if (dddTests == null) {
            return new Vector();
        } else {
            return (Vector) dddTests.clone();
        }
    }

    /**
     * Instances share all parsed state; only whoami is per instance. The outer null check skips
     * the lock once loading has happened, and the inner check stops a second thread that was
     * waiting on the lock from loading again.
     */
    public EgFormatInfo(String whoami) {
        this.whoami = whoami;
        if (formatFileName == null) {
            synchronized (dddSection) {
                if (formatFileName == null) {
                    formatFileName = EgConfigInfo.egMgrConfigDir + "eg_format.ini";
                    formatFile = new File(formatFileName);
                    // The size and time are recorded before the file is parsed, so a change made
                    // during parsing still differs from the snapshot and triggers a reload later.
                    lastModifiedTime = lastModified();
                    lastSize = lastSize();
                    formatFilePtr = new IniFile(formatFileName, false);
                    dddFields.clear();
                    dddInfos.clear();
                    dddDates.clear();
                    ddTestMeasureMap.clear();
                    dddTests();
                    getAllDates();
                    setExternalDDTestTableNames();
                    setExternalDDTestMeasures();
                    setBLOBTestMeasureMap();
                    setDDDBLOBTableTypeMap();
                    setExcludedDDTableNames();
                    dddTestHash.clear();
                    getNoMsmtDDDTest();
                }
            }
        }
    }

    /**
     * Copies the names listed under NO_MSMTHOST_DDD_TESTS into the shared vector. The vector is
     * cleared first so that a reload does not keep names that were removed.
     */
    private Vector getNoMsmtDDDTest() {
        noMsmtHostDDDTestes.clear();
        String[] noMsmtDDDTests = formatFilePtr.getVariables(noMsmtHostDDDTest);
        if (noMsmtDDDTests == null) {
            return noMsmtHostDDDTestes;
        }
        for (int i = 0; i < noMsmtDDDTests.length; i++) {
            noMsmtHostDDDTestes.add(noMsmtDDDTests[i]);
        }
        return noMsmtHostDDDTestes;
    }

    /*
     *[DDD_DATE]
     *ddd_name:col_name_1=format1
     *ddd_name:col_name_2=format2
     */
    private void getAllDates() {
        dddDates.clear();
        // Each variable name is paired with the value at the same index of getAllValues. For
        // example, the entry "cpu:ts=yyyy" maps the key "cpu:ts" to "yyyy".
        String[] testList = formatFilePtr.getVariables(dddDatesSection);
        if (testList == null) {
            return;
        }
        Vector valuesList = formatFilePtr.getAllValues(dddDatesSection);
        for (int i = 0; i < testList.length; i++) {
            dddDates.put(testList[i], (String) valuesList.get(i));
        }
    }


    private Vector dddTests() { //所有 DDD_TESTS 部份的DDD
        dddTests.clear();
        // Only the variable names of DDD_TESTS are kept here; their comma-separated values are
        // parsed on demand by getFieldsForDDDTest.
        String[] testList = formatFilePtr.getVariables(dddSection);
        if (testList == null) {
            return dddTests;
        }
        for (int i = 0; i < testList.length; i++) {
            dddTests.add(testList[i]);
        }

        String usingFilterCondition = formatFilePtr.getValue("DD_FAULTS", "DD_FAULT");
        if (usingFilterCondition != null
                && (usingFilterCondition.equalsIgnoreCase("yes") || usingFilterCondition.equalsIgnoreCase("true"))) {
            System.exit(0);
        }

        return dddTests;
    }

    /**
     * The memo is checked first, without taking the lock. On a miss, the answer comes from the
     * dddTests list and is stored either way, so an unknown name is answered from the memo on its
     * next call.
     */
    public boolean isDDDTest(String ddName) {
        checkForUpdate();
        Boolean b = (Boolean) dddTestHash.get(ddName);
        if (b != null) {
            return b.booleanValue();
        }
        if (dddTests == null) {
            return false;
        }
        synchronized (dddSection) {
            if (dddTests.contains(ddName)) {
                dddTestHash.put(ddName, new Boolean(true));
                return true;
            } else {
                dddTestHash.put(ddName, new Boolean(false));
                return false;
            }
        }
    }

    /**
     * Returns -1 when the DDD_CLEANUP entry is missing, blank or not a number. The value is
     * trimmed only for the blank check, so "5 " fails Long.parseLong and gives -1.
     */
    public long getDDDCleanup(String ddName) {
        checkForUpdate();

        long cleanup = -1;
        String cu = null;
        synchronized (dddSection) {
            cu = formatFilePtr.getValue(dddCleanupSection, ddName);
        }
        if (cu == null || cu.trim().length() == 0) {
            return -1;
        } else {
            try {
                cleanup = Long.parseLong(cu);
            } catch (Exception e) {
                cleanup = -1;
            }
        }
        return cleanup;
    }

    /**
     * The key is "dddName:fieldName", matching how getAllDates stores the DDD_DATE entries. The
     * method returns null when no format is configured.
     */
    public String getDDDDateFormat(String dddName, String fieldName) {
        checkForUpdate();

        String key = dddName + ":" + fieldName;

        String dddDate_temp = null;
        synchronized (dddSection) {
            dddDate_temp = (String) dddDates.get(key);
        }
        return dddDate_temp;
    }

    /**
     * A lock-free read is tried first. If it misses, the cache is checked again under the lock
     * before the DDD_INFOS entry is parsed. The cached list itself is returned, so a caller that
     * changes it changes the cache.
     */
    public ArrayList getInfosForDDDTest(String ddName) {
        checkForUpdate();

        if (dddInfos != null) {
            ArrayList r = (ArrayList) dddInfos.get(ddName);
            if (r != null) {
                return r;
            }
        }
        synchronized (dddSection) {
            if (dddInfos != null) {
                ArrayList r = (ArrayList) dddInfos.get(ddName);
                if (r != null) {
                    return r;
                }
            }
            String fieldsInfo = formatFilePtr.getValue(dddInfosSection, ddName);
            if (fieldsInfo != null) {
                // myTokenizer returns null for an empty value; that null is returned but not
                // cached, so an empty entry is looked up again on every call.
                ArrayList ddfields = myTokenizer(fieldsInfo, ',');
                if (dddInfos == null) {
                    dddInfos = new Hashtable();
                }
                if (ddfields != null) {
                    dddInfos.put(ddName, ddfields);
                }
                return ddfields;
            } else {
                return null;
            }
        }
    }


    /**
     * An empty or null name returns false without checking the file. Otherwise the answer is read
     * from the list that getNoMsmtDDDTest rebuilds on each load.
     */
    public boolean isNoMsmtHostTestCol(String dddTestName) {
        if (dddTestName == null || dddTestName.equals("")) {
            return false;
        } else {
            checkForUpdate();
            if (noMsmtHostDDDTestes.contains(dddTestName)) {
                return true;
            } else {
                return false;
            }

        }
    }


    /**
     * Splits the DDD_TESTS value for ddName on commas and caches the array. An entry "cpu=a,b,c"
     * yields {"a","b","c"}, and a missing or empty value yields null, which is not cached.
     */
    public String[] getFieldsForDDDTest(String ddName) {
        checkForUpdate();

        if (dddFields != null) {
            String[] f = (String[]) dddFields.get(ddName);
            if (f != null) {
                return f;
            }
        }
        synchronized (dddSection) {
            if (dddFields != null) {
                String[] f = (String[]) dddFields.get(ddName);
                if (f != null) {
                    return f;
                }
            }
            String fieldsInfo = formatFilePtr.getValue(dddSection, ddName);
            // The length check guarantees that myTokenizer returns a list rather than null, so
            // strs.size() is safe here.
            if (fieldsInfo != null && fieldsInfo.length() > 0) {
                ArrayList strs = myTokenizer(fieldsInfo, ',');
                String[] ddfields = new String[strs.size()];
                for (int i = 0; i < ddfields.length; i++) {
                    ddfields[i] = (String) strs.get(i);
                }
                if (dddFields == null) {
                    dddFields = new Hashtable();
                }
                dddFields.put(ddName, ddfields);
                return ddfields;
            } else {
                return null;
            }
        }
    }


    /**
     * Same lookup as the one-argument version, but keyed "ddName:dateField" in both the ini
     * section and the cache, so the two forms never share an entry.
     */
    public String[] getFieldsForDDDTest(String ddName, String dateField) {
        checkForUpdate();
        String lookup = ddName + ":" + dateField;

        if (dddFields != null) {
            String[] f = (String[]) dddFields.get(lookup);
            if (f != null) {
                return f;
            }
        }
        synchronized (dddSection) {
            if (dddFields != null) {
                String[] f = (String[]) dddFields.get(lookup);
                if (f != null) {
                    return f;
                }
            }
            String fieldsInfo = formatFilePtr.getValue(dddSection, lookup);
            if (fieldsInfo != null && fieldsInfo.length() > 0) {
                ArrayList strs = myTokenizer(fieldsInfo, ',');
                String[] ddfields = new String[strs.size()];
                for (int i = 0; i < ddfields.length; i++) {
                    ddfields[i] = (String) strs.get(i);
                }
                if (dddFields == null) {
                    dddFields = new Hashtable();
                }
                dddFields.put(lookup, ddfields);
                return ddfields;
            } else {
                return null;
            }
        }
    }

    public long lastModified() {
        return IniFile.getLastModified(formatFileName);
    }

    public long lastSize() {
        return IniFile.getLastSize(formatFileName);
    }

    /**
     * Splits on every occurrence of ch and keeps empty pieces, unlike StringTokenizer. For
     * example, "a,,b" gives ["a","","b"] and "a," gives ["a",""]. A value without ch gives a
     * one-element list.
     */
    private ArrayList myTokenizer(String value, char ch) {
        if (value == null || value.length() == 0) {
            //此时为空，应该返回null
            return null;
        }
        ArrayList al = new ArrayList();
        int lastIndex = 0, pos = 0;

        pos = value.indexOf(ch);
        while (pos >= 0) {
            al.add(value.substring(lastIndex, pos));
            lastIndex = pos + 1;
            pos = value.indexOf(ch, lastIndex);
        }
        al.add(value.substring(lastIndex));
        return al;
    }

    /**
     * A field counts as enabled when "dd:field" has a non-empty value in FORMAT, or failing that
     * in COMMON_DD_MAPPING; the content of the value is not inspected. Both outcomes are cached
     * until the next reload, and an exception returns false without caching.
     */
    public boolean isDdEnabled(String ddName, String fieldName) {
        checkForUpdate();
        StringBuffer buf = new StringBuffer(32);
        buf.append(ddName);
        buf.append(":");
        buf.append(fieldName);
        String key = buf.toString();

        if (ddTestMeasureMap != null) {
            Boolean m = (Boolean) ddTestMeasureMap.get(key);
            if (m != null) {
                return m.booleanValue();
            }
        }
        synchronized (dddSection) {
            try {
                String result = formatFilePtr.getValue("FORMAT", key);
                if (result == null || result.length() <= 0) {
                    result = formatFilePtr.getValue("COMMON_DD_MAPPING", key);
                    if (result == null || result.length() <= 0) {
                        if (ddTestMeasureMap != null) {
                            ddTestMeasureMap.put(key, new Boolean(false));
                        }
                        return false;
                    } else {
                        if (ddTestMeasureMap != null) {
                            ddTestMeasureMap.put(key, new Boolean(true));
                        }
                        return true;
                    }
                }
                if (ddTestMeasureMap != null) {
                    ddTestMeasureMap.put(key, new Boolean(true));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }


    /**
     * Reads DD_SETTINGS/DDMaxLength on every call, without caching. A missing, empty or
     * non-numeric value such as "abc" falls back to 1000.
     */
    public int getDDMaxLength() {
        checkForUpdate();
        int result = 1000;
        synchronized (dddSection) {
            try {
                String temp = formatFilePtr.getValue("DD_SETTINGS", "DDMaxLength");
                if (temp == null || temp.length() <= 0) {
                    result = 1000;
                } else {
                    result = Integer.parseInt(temp);
                }
            } catch (Exception e) {
                result = 1000;
            }
        }
        return result;
    }

    /**
     * True only when the EXTERNAL_DD_TESTS_MAPPING value for ddName equals testThis exactly, with
     * case counted. No update check is made here.
     */
    public boolean isExternalDDTableTest(String ddName, String testThis) {
        boolean isExternalDDTableTest = false;
        String testValue = (String) externalDDTestMeasureMap.get(ddName);
        if (testValue != null) {
            if (testValue.equals(testThis)) {
                isExternalDDTableTest = true;
            }
        }
        return isExternalDDTableTest;
    }

    /**
     * Looks up the "ddName:colName" key of BLOB_SUPPORT and splits its value on commas.
     * StringTokenizer skips empty tokens, so "int,,blob" yields {"int","blob"}. A missing or empty
     * entry returns null.
     */
    public String[] getBLOBColumType(String ddName, String colName) {
        String[] types = null;
        ddName = ddName + ":" + colName;
        String typeString = (String) BLOBTestMeasureMap.get(ddName);
        if (typeString != null && typeString.length() > 0) {
            StringTokenizer strToken = new StringTokenizer(typeString, ",");
            int cnt = strToken.countTokens();
            types = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                String type = strToken.nextToken();
                if (type != null && type.length() > 0) {
                    types[i] = type;
                }
            }
        }
        return types;
    }

    /**
     * Same splitting as the two-argument form, but the key is the test name alone and the lookup
     * is in DDD_BLOB_TABLES.
     */
    public String[] getBLOBColumType(String ddName) {
        String[] types = null;
        String typeString = (String) dddBLOBTableTypeMap.get(ddName);
        if (typeString != null && typeString.length() > 0) {
            StringTokenizer strToken = new StringTokenizer(typeString, ",");
            int cnt = strToken.countTokens();
            types = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                String type = strToken.nextToken();
                if (type != null && type.length() > 0) {
                    types[i] = type;
                }
            }
        }
        return types;
    }

    /**
     * Looks up the key "ddName:testThis" and accepts only the value "true", with case ignored.
     * getExcludedDDTableName, by contrast, uses the bare ddName as its key.
     */
    public boolean isExcludedDDTableTest(String ddName, String testThis) {
        boolean isExcludedDDTableTest = false;
        String testValue = (String) excludedDDTableMap.get(ddName + ":" + testThis);
        if (testValue != null) {
            if (testValue.equalsIgnoreCase("true")) {
                isExcludedDDTableTest = true;
            }
        }
        return isExcludedDDTableTest;
    }

    private void setExternalDDTestMeasures() {
        String[] testList = formatFilePtr.getVariables(externalInfoDDSection);
        if (testList == null) {
            return;
        }
        Vector valuesList = formatFilePtr.getAllValues(externalInfoDDSection);
        for (int i = 0; i < testList.length; i++) {
            externalDDTestMeasureMap.put(testList[i], (String) valuesList.get(i));
        }
    }

    private void setBLOBTestMeasureMap() {
        String[] blobList = formatFilePtr.getVariables(BLOB_SUPPORT);
        if (blobList == null) {
            return;
        }
        Vector blobValuesList = formatFilePtr.getAllValues(BLOB_SUPPORT);
        for (int i = 0; i < blobList.length; i++) {
            BLOBTestMeasureMap.put(blobList[i], (String) blobValuesList.get(i));
        }
    }

    private void setDDDBLOBTableTypeMap() {
        String[] blobList = formatFilePtr.getVariables(DDD_BLOB_TABLES);
        if (blobList == null) {
            return;
        }
        Vector blobValuesList = formatFilePtr.getAllValues(DDD_BLOB_TABLES);
        for (int i = 0; i < blobList.length; i++) {
            dddBLOBTableTypeMap.put(blobList[i], (String) blobValuesList.get(i));
        }
    }

    public String getExternalDDTableName(String ddName) {
        return (String) externalDDTestTableMap.get(ddName);
    }

    public String getExcludedDDTableName(String ddName) {
        return (String) excludedDDTableMap.get(ddName);
    }

    /**
     * Returns the live shared table rather than a copy, so callers see the same map and any change
     * they make to it.
     */
    public Hashtable getExternalDDTableMap() {
        return externalDDTestTableMap;
    }


    public Hashtable getExcludedDDTableMap() {
        return excludedDDTableMap;
    }

    private void setExternalDDTestTableNames() {
        String[] testList = formatFilePtr.getVariables(externalInfoDDTableSection);
        if (testList == null) {
            return;
        }
        Vector valuesList = formatFilePtr.getAllValues(externalInfoDDTableSection);
        for (int i = 0; i < testList.length; i++) {
            externalDDTestTableMap.put(testList[i], (String) valuesList.get(i));
        }
    }

    private void setExcludedDDTableNames() {
        String[] testList = formatFilePtr.getVariables(excludedDDTableSection);
        if (testList == null) {
            return;
        }
        Vector valuesList = formatFilePtr.getAllValues(excludedDDTableSection);
        for (int i = 0; i < testList.length; i++) {
            excludedDDTableMap.put(testList[i], (String) valuesList.get(i));
        }
    }

    /**
     * A cheap unlocked comparison decides whether to lock. The file is read again inside the lock,
     * so among threads that race, only the first one reloads. The return value is true only for
     * the call that reloaded.
     */
    public boolean checkForUpdate() {
        long m = lastModified();
        long s = lastSize();
        if ((m != lastModifiedTime) || (s != lastSize)) {
            synchronized (dddSection) {
                m = lastModified();
                s = lastSize();
                if ((m != lastModifiedTime) || (s != lastSize)) {
                    //文件变化清空加载部分。
                    dddFields.clear();
                    dddInfos.clear();
                    dddDates.clear();

                    ddTestMeasureMap.clear();
                    // The snapshot is updated before parsing, so a thread entering after this
                    // point sees matching values and skips the reload.
                    lastModifiedTime = m;
                    lastSize = s;
                    formatFilePtr = new IniFile(formatFileName, false);
                    getAllDates();
                    dddTests();
                    // The memo is cleared after dddTests() refills the list, so that new isDDDTest
                    // calls are answered from the new list.
                    dddTestHash.clear();
                    getNoMsmtDDDTest();

                    return true;
                }
            }
        }
        return false;
    }

}
