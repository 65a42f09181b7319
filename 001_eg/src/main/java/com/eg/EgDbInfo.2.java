package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/*
 * Accessors that read table names, deletion intervals, and measure, column and
 * threshold lookups from the database settings file, with caching of the results.
 */
public class EgDbInfo extends EgConfigInfo {

    public static IniFile dbFilePtr = null;
    private static String dbFileName = null;
    private static File dbFile = null;

    /**
     * When false, the lookups below skip their caches and rescan the settings file on every call.
     */
    public static boolean cache = true;
    /**
     * Compared against a copy taken before a scan; a result is cached only if this value has not
     * moved, so a reload during the scan keeps stale entries out of the caches.
     */
    public static long lastUpdatedTime = 0;

    /**
     * Key is "test:column" and the value is the measure name; filled by getMeasureForColumn.
     */
    public static Hashtable measureColumnMap = new Hashtable<String, String>();
    /**
     * Keyed by test name only; holds the measure-section values for that test, without layer
     * filtering or state columns.
     */
    public static Hashtable columnNamesForTest = new Hashtable<String, String[]>();
    /**
     * Key is "test:layer"; replaced with a new empty table whenever the tables info reports an
     * update.
     */
    public static Hashtable testColumnMap = new Hashtable<String, String[]>();
    public static Hashtable measColumns = new Hashtable<String, String[]>();

    public String entity;


    private static String configTablesSection = "CONFIG_TABLES";

    private static String measureDbSection = "MEASUREMENT_DB_MAPPING";
    private static String managerSettingsSection = "MANAGER_SETTINGS";
    public static String infoColumn = "INFO";
    public static String stateColumn = "STATE";
    private static String stateSuffix = null;

    private static EgThresholdInfo thresholdInfo = null;
    private static EgTablesInfo tablesInfo = null;




    /**
     * Returns the value of HourlyTrendMaxDaysToCleanOnce, or 10 when it is absent or empty; a
     * non-numeric value throws NumberFormatException.
     */
    public int getHourlyTrendMaxDaysToCleanOnce() {
        checkForUpdate();
        String systemSetting = null;
        int intVal;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(managerSettingsSection, "HourlyTrendMaxDaysToCleanOnce");
        }
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = 10;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }

    /**
     * Same as the hourly form with a default of 120.
     */
    public int getDailyTrendMaxDaysToCleanOnce() {
        checkForUpdate();
        String systemSetting = null;
        int intVal;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(managerSettingsSection, "DailyTrendMaxDaysToCleanOnce");
        }
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = 120;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }

    /**
     * Same as the hourly form with a default of 360.
     */
    public int getMonthlyTrendMaxDaysToCleanOnce() {
        checkForUpdate();
        String systemSetting = null;
        int intVal;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(managerSettingsSection, "MonthlyTrendMaxDaysToCleanOnce");
        }
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = 360;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }



    private static String defaultDeletionIntervalsSection = "DELETION_INTERVALS_DEFAULT";
    private static String specificDeletionIntervalsSection = "DELETION_INTERVALS_SPECIFIC";

    /**
     * Default deletion interval for test tables, 60 when unset; a non-numeric value throws.
     */
    public int getDefaultTestTablesDeletionInterval() {
        checkForUpdate();
        String systemSetting = null;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(defaultDeletionIntervalsSection, "TestTables");
        }
        int intVal;
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = 60;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }

    /**
     * Default for threshold tables; 12 * 60 gives 720 when unset.
     */
    public int getDefaultThreshTablesDeletionInterval() {
        checkForUpdate();
        String systemSetting = null;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(defaultDeletionIntervalsSection, "ThreshTables");
        }
        int intVal;
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = 12 * 60;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }

    /**
     * Unlike the other getters, a missing, empty or unparsable value all give -1, so callers must
     * treat a negative result as "not configured".
     */
    public long getTestDeletePeriod(String testName) {
        checkForUpdate();
        String systemSetting = null;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue("TABLE_DELETE_PERIODS", testName);
        }
        long longVal;
        if (systemSetting == null || systemSetting.length() == 0) {
            longVal = -1L;
        } else {
            try {
                longVal = Long.parseLong(systemSetting);
            } catch (Exception e) {
                longVal = -1L;
            }
        }

        return longVal;
    }

    /**
     * Default for trend tables; 720 when unset, as with threshold tables.
     */
    public int getDefaultTrendTablesDeletionInterval() {
        checkForUpdate();
        String systemSetting = null;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(defaultDeletionIntervalsSection, "TrendTables");
        }
        int intVal;
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = 12 * 60;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }

    /**
     * Per-test interval; -1 when unset, but a non-numeric value throws rather than returning -1.
     */
    public int getDeletionInterval(String testName) {
        checkForUpdate();
        String systemSetting = null;
        int intVal;
        synchronized (infoColumn) {
            systemSetting = dbFilePtr.getValue(specificDeletionIntervalsSection, testName);
        }
        if (systemSetting == null || systemSetting.length() == 0) {
            intVal = -1;
        } else {
            intVal = Integer.parseInt(systemSetting);
        }
        return intVal;
    }



    /**
     * On a super manager the names are de-duplicated and sorted through a TreeSet, e.g.
     * {"b","a","b"} becomes {"a","b"}; elsewhere the array comes back unchanged and may be null.
     */
    public String[] getAllTests() {
        // The null check sits outside the lock and is not repeated inside it, so two threads may
        // each build an instance; the last assignment wins.
        if (thresholdInfo == null) {
            synchronized (EgDbInfo.infoColumn) {
                thresholdInfo = new EgThresholdInfo(entity);
            }
        }
        String[] testsWithThresholds = thresholdInfo.getAllTests();

        if (EgInstallInfo.isSuperManager && testsWithThresholds!=null && testsWithThresholds.length > 0) {
            Set<String> treeSet = new TreeSet<String>();
            treeSet.addAll(Arrays.asList(testsWithThresholds));
            String[] tests = new String[treeSet.size()];
            testsWithThresholds = treeSet.toArray(tests);
        }

        return testsWithThresholds;
    }

//WILL RETURN NULL IF MEASURE NOT FOUND
    public String getMeasureForColumn(String testName, String columnName) {
        return getMeasureForColumn(testName, columnName, true);
    }

    //WILL RETURN NULL IF MEASURE NOT FOUND
    public String getMeasureForColumn(String testName, String columnName, boolean checkForUpdate) {

        if (checkForUpdate) {
            checkForUpdate();
        }

        if (testName == null) {
            return null;
        }

        StringBuffer temp = new StringBuffer(256);
        temp.append(testName);
        temp.append(":");
        temp.append(columnName);
        String key = temp.toString();

        // Empty cached values are treated as misses, so they force a rescan.
        if (cache) {
            String value = (String) measureColumnMap.get(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        }

        // Taken before the scan so the result can be discarded if the file reloads meanwhile.
        long ptr = lastUpdatedTime;


        String[] allVariables = null;
        Vector<String> allValues = null;
        // Variable names and values are read under one lock so their indexes line up; the loop
        // relies on allValues.get(i) belonging to allVariables[i].
        synchronized (infoColumn) {
            allVariables = dbFilePtr.getVariables(measureDbSection);
            allValues = dbFilePtr.getAllValues(measureDbSection);
        }
        if (allVariables == null || allValues == null) {
            return null;
        }

        temp = new StringBuffer();
        temp.append(testName);
        temp.append(':');
        String threshName = temp.toString();
        for (int i = 0; i < allVariables.length; i++) {
            // The prefix includes the colon, so test "ab" does not match keys of test "abc".
            if (allVariables[i].startsWith(threshName) && allValues.get(i).equalsIgnoreCase(columnName)) {
                int index = allVariables[i].indexOf(':');
                if (index >= 0) {
                    String ret = allVariables[i].substring(index + 1);

                    if (cache) {
                        synchronized (infoColumn) {
                            if (ptr == lastUpdatedTime) {
                                measureColumnMap.put(key, ret);
                            }
                        }
                    }
                    return ret;

                }
            }
        }
        return null;
    }

    /**
     * On a super manager, measures that differ only in case are collapsed to the first one seen,
     * and an empty result becomes null. This path assumes the threshold info returns a non-null
     * array.
     */
    public String[] getMeasurementsForTest(String testName) {
        if (thresholdInfo == null) {
            synchronized (EgDbInfo.infoColumn) {
                thresholdInfo = new EgThresholdInfo(entity);
            }
        }

        if (EgInstallInfo.isSuperManager) {
            ArrayList<String> filteredMeas = new ArrayList<String>();
            ArrayList<String> upperCaseCollector = new ArrayList<String>();
            String[] measurementsForTest = thresholdInfo.getMeasurementsForTest(testName);
            for (int i = 0; i < measurementsForTest.length; i++) {
                String measurement = measurementsForTest[i];
                String upperCase = measurement.toUpperCase();
                if (!upperCaseCollector.contains(upperCase)) {
                    upperCaseCollector.add(upperCase);
                    filteredMeas.add(measurement);
                }
            }
            if (filteredMeas.isEmpty()) { return null; }
            return filteredMeas.toArray(new String[filteredMeas.size()]);

        } else {
            return thresholdInfo.getMeasurementsForTest(testName);
        }
    }


    //WILL RETURN AN EMPTY STRING ARRAY IF MEASURE IS NOT FOUND
    public String[] getColumnNamesForTest(String testName, String layerName) {

        checkForUpdate();

        if (testName == null) {
            return new String[0];
        }

        StringBuffer temp = new StringBuffer(256);
        temp.append(testName);
        temp.append(":");
        temp.append(layerName);
        String key = temp.toString();

        // Double-checked so only one tables info is built; its cache is reset at the same time.
        if (tablesInfo == null) {
            synchronized (EgDbInfo.infoColumn) {
                if (tablesInfo == null) {
                    tablesInfo = new EgTablesInfo(entity);
                    testColumnMap = new Hashtable<String, String[]>();
                }
            }
        }
        // A change in the tables info makes every cached layer result stale, so the whole map is
        // replaced instead of having keys removed.
        if (tablesInfo.checkForUpdate()) {
            synchronized (EgDbInfo.infoColumn) {
                testColumnMap = new Hashtable<String, String[]>();
            }
        }

        if (cache) {
            String[] value = (String[]) testColumnMap.get(key);
            if (value != null && value.length > 0) {
                return value;
            }
        }

        String[] allVariables = null;
        Vector<String> allValues = null;

        String[] columnNamesForTest = null;
        long ptr = lastUpdatedTime;
        synchronized (infoColumn) {
            allVariables = dbFilePtr.getVariables(measureDbSection);
            allValues = dbFilePtr.getAllValues(measureDbSection);
        }

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> duplicateRepository = new ArrayList<String>();
        temp = new StringBuffer();
        temp.append(testName);
        temp.append(":");
        String threshName = temp.toString();
        // If the measure section is missing, allVariables is null here and the loop throws, unlike
        // getMeasureForColumn which returns null.
        for (int i = 0; i < allVariables.length; i++) {
            if (allVariables[i].startsWith(threshName)) {
                int index = allVariables[i].indexOf(':');
                if (index >= 0) {
                    String measForImprovement = allVariables[i].substring(index + 1);
                    if (tablesInfo.isMeasureInLayer(testName, measForImprovement, layerName)) {
                        String column = allValues.get(i);
                        if (EgInstallInfo.isSuperManager) {
                            //check duplication
                            String upperCaseColName = column.toUpperCase();
                            // The duplicate check is on the upper-cased column, so the state
                            // column is added only once per distinct name too.
                            if (duplicateRepository.contains(upperCaseColName)) {
                                continue;
                            }
                            duplicateRepository.add(upperCaseColName);
                        }
                        result.add(column);
                        result.add(column + stateSuffix);
                    }
                }
            }
        }
        columnNamesForTest = new String[result.size()];
        for (int i = 0; i < columnNamesForTest.length; i++) {
            columnNamesForTest[i] = result.get(i);
        }
        // An empty result is stored as well, but the lookup treats empty as a miss, so it is
        // recomputed each time.
        if (cache && columnNamesForTest != null) {
            // This write locks stateColumn instead of infoColumn, so it is not serialized with the
            // map replacement done above under infoColumn.
            synchronized (stateColumn) {
                if (ptr == lastUpdatedTime) {
                    testColumnMap.put(key, columnNamesForTest);
                }
            }
        }
        return columnNamesForTest;
    }

    //WILL RETURN AN EMPTY STRING ARRAY IF MEASURE IS NOT FOUND
    public String[] getColumnNamesForTest(String testName) {
        checkForUpdate();

        if (cache) {
            // Reads the static cache; the local variable of the same name below shadows it, hence
            // the class-qualified put further down.
            String[] value = (String[]) columnNamesForTest.get(testName);
            if (value != null && value.length > 0) {
                return value;
            }
        }

        String[] allVariables = null;
        Vector<String> allValues = null;

        String[] columnNamesForTest = null;
        long ptr = lastUpdatedTime;
        synchronized (infoColumn) {
            allVariables = dbFilePtr.getVariables(measureDbSection);
            allValues = dbFilePtr.getAllValues(measureDbSection);
        }

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> duplicateRepository = new ArrayList<String>();
        String threshName = testName + ':';
        for (int i = 0; i < allVariables.length; i++) {
            if (allVariables[i].startsWith(threshName)) {
                if (EgInstallInfo.isSuperManager) {
                    //check duplication
                    String upperCaseColName = allValues.get(i).toUpperCase();
                    if (duplicateRepository.contains(upperCaseColName)) {
                        continue;
                    }
                    duplicateRepository.add(upperCaseColName);
                }
                result.add(allValues.get(i));
            }
        }
        columnNamesForTest = new String[result.size()];
        for (int i = 0; i < columnNamesForTest.length; i++) {
            columnNamesForTest[i] = result.get(i);
        }
        // Only non-empty results are cached, which matches the lookup that treats empty as a miss.
        if (columnNamesForTest != null && columnNamesForTest.length > 0) {
            synchronized (infoColumn) {
                if (cache && ptr == lastUpdatedTime) {
                    EgDbInfo.columnNamesForTest.put(testName, columnNamesForTest);
                }
            }
        }
        return columnNamesForTest;


    }


    //WILL RETURN AN EMPTY STRING ARRAY IF MEASURE IS NOT FOUND
    public String[] getMeasurementColumnsForTest(String testName) {
        checkForUpdate();

        if (cache) {
            String[] value = (String[]) measColumns.get(testName);
            if (value != null && value.length > 0) {
                return value;
            }
        }

        String[] allVariables = null;


        String[] measColumnsForTest = null;
        long ptr = lastUpdatedTime;
        synchronized (infoColumn) {
            allVariables = dbFilePtr.getVariables(measureDbSection);
        }

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> duplicateRepository = new ArrayList<String>();
        String threshName = testName + ':';
        for (int i = 0; i < allVariables.length; i++) {
            if (allVariables[i].startsWith(threshName)) {
                if (EgInstallInfo.isSuperManager) {
                    //check duplication
                    String upperCaseColName = allVariables[i].substring(allVariables[i].indexOf(':') + 1).toUpperCase();
                    if (duplicateRepository.contains(upperCaseColName)) {
                        continue;
                    }
                    duplicateRepository.add(upperCaseColName);
                }
                result.add(allVariables[i].substring(allVariables[i].indexOf(':') + 1));
            }
        }
        measColumnsForTest = new String[result.size()];
        for (int i = 0; i < measColumnsForTest.length; i++) {
            measColumnsForTest[i] = result.get(i);
        }
        if (measColumnsForTest != null && measColumnsForTest.length > 0) {
            synchronized (infoColumn) {
                if (ptr == lastUpdatedTime) {
                    measColumns.put(testName, measColumnsForTest);
                }
            }
        }
        return measColumnsForTest;
    }


//WILL RETURN NULL IF MEASURE IS NOT FOUND
    public String getColumnForMeasure(String testName, String measName) {
        return getColumnForMeasure(testName, measName, true);
    }

    //WILL RETURN NULL IF MEASURE IS NOT FOUND
    public String getColumnForMeasure(String testName, String measName, boolean checkForUpdate) {

        if (checkForUpdate) {
            checkForUpdate();
        }

        if (testName == null) {
            return null;
        }

        StringBuffer temp = new StringBuffer(256);
        temp.append(testName);
        temp.append(":");
        temp.append(measName);

        String result = null;
        synchronized (infoColumn) {
            result = dbFilePtr.getValue(measureDbSection, temp.toString());
        }
        return result;
    }

    /**
     * Always returns two entries, lower bound then upper bound. If the measure has no column both
     * begin with the text "null" from string concatenation, not with null.
     */
    public String[] getThresholdColumnsForMeasure(String testName, String measure) {
        checkForUpdate();
        String[] thresholdColumns = new String[2];
        String measureCol = getColumnForMeasure(testName, measure, false);
        thresholdColumns[0] = measureCol + lbsuffix;
        thresholdColumns[1] = measureCol + ubsuffix;
        return thresholdColumns;
    }


    /**
     * These suffixes start empty and are not assigned in this class, so the threshold names equal
     * the plain column and test names until something sets them.
     */
    private static String ubsuffix = "";
    private static String lbsuffix = "";
    private static String thresholdSuffix = "";

    public String getTopologyTable() {
        checkForUpdate();
        String tTable = null;
        synchronized (infoColumn) {
            tTable = dbFilePtr.getValue(configTablesSection, "TopologyTable");
        }
        return tTable;
    }

    /**
     * Creates the File once, then always forces a reload.
     */
    private void update() {
        synchronized (EgDbInfo.infoColumn) {
            if (dbFile == null) {
                dbFile = new File(dbFileName);
            }
        }
        forceTheUpdate();
    }

    /**
     * The table-name getters from here on read the file without calling checkForUpdate, so they
     * may return values from before a reload; getTopologyTable is the only one that checks.
     */
    public String getErrorTable() {
        String errorTable = null;
        synchronized (infoColumn) {
            errorTable = dbFilePtr.getValue(configTablesSection, "ErrorTable");
        }
        return errorTable;
    }

    public String getUdEventHistoryTable() {
        String eventTable = null;
        synchronized (infoColumn) {
            eventTable = dbFilePtr.getValue(configTablesSection, "UdEventHistoryTable");
        }
        return eventTable;
    }

    public String getEventHistoryTable() {
        String eventTable = null;
        synchronized (infoColumn) {
            eventTable = dbFilePtr.getValue(configTablesSection, "EventHistoryTable");
        }
        return eventTable;
    }

    public String getStateHistoryTable() {
        String stateTable = null;
        synchronized (infoColumn) {
            stateTable = dbFilePtr.getValue(configTablesSection, "StateHistoryTable");
        }
        return stateTable;
    }

    public String getReportStateSummaryTable() {
        String stateTable = null;
        synchronized (infoColumn) {
            stateTable = dbFilePtr.getValue(configTablesSection, "ReportStateSummaryTable");
        }
        return stateTable;
    }

    public String getUnknownHistoryTable() {
        String unknownTable = null;
        synchronized (infoColumn) {
            unknownTable = dbFilePtr.getValue(configTablesSection, "UnknownHistoryTable");
        }
        return unknownTable;
    }

    public String getDetailedDiagnosisTable() {
        String dddTable = null;
        synchronized (infoColumn) {
            dddTable = dbFilePtr.getValue(configTablesSection, "DetailedDiagnosisTable");
        }
        return dddTable;
    }

    public String getUdDetailedDiagnosisTable() {
        String dddTable = null;
        synchronized (infoColumn) {
            dddTable = dbFilePtr.getValue(configTablesSection, "UdDetailedDiagnosisTable");
        }
        return dddTable;
    }

    public String getFixTable() {
        String fixTable = null;
        synchronized (infoColumn) {
            fixTable = dbFilePtr.getValue(configTablesSection, "FixTable");
        }
        return fixTable;
    }

    public String getReportTable() {
        String reportTable = null;
        synchronized (infoColumn) {
            reportTable = dbFilePtr.getValue(configTablesSection, "ReportTable");
        }
        return reportTable;
    }

    public String getMetaTestTable() {
        String metaTestTable = null;
        synchronized (infoColumn) {
            metaTestTable = dbFilePtr.getValue(configTablesSection, "MetaTestTable");
        }
        return metaTestTable;
    }

    public String getAlarmTable() {
        String alarmTable = null;
        synchronized (infoColumn) {
            alarmTable = dbFilePtr.getValue(configTablesSection, "AlarmTable");
        }
        return alarmTable;
    }



    public String getComponentLayerTable() {
        String componentTable = null;
        synchronized (infoColumn) {
            componentTable = dbFilePtr.getValue(configTablesSection, "Component_Layer_Table");
        }
        return componentTable;
    }

    public String getMeasureLastTable() {
        String measureLastTable = null;
        synchronized (infoColumn) {
            measureLastTable = dbFilePtr.getValue(configTablesSection, "Measure_Last");
        }
        return measureLastTable;
    }

    public String getDDMeasureLastTable() {
        String dddMeasureLastTable = null;
        synchronized (infoColumn) {
            dddMeasureLastTable = dbFilePtr.getValue(configTablesSection, "DDMeasure_Last");
        }
        return dddMeasureLastTable;
    }

    public String getMeasurementLayerTable() {
        String measLayerTable = null;
        synchronized (infoColumn) {
            measLayerTable = dbFilePtr.getValue(configTablesSection, "Measurement_Layer_Table");
        }
        return measLayerTable;
    }

    /**
     * The result is testName plus thresholdSuffix; with an empty suffix it is just testName.
     */
    public String getThresholdTableForTest(String testName) {
        return testName + thresholdSuffix;
    }

    public String getTestForTable(String testTable) {
        return testTable;
    }

    /**
     * Gives null, not an empty list, when the test has no detailed diagnosis fields.
     */
    public ArrayList<String> getDDDFields(String testName) {
        String DDD_Fields = getDDDFieldsList(testName);
        if (DDD_Fields == null || DDD_Fields.length() == 0) {
            return null;
        }
        return myTokenizer(DDD_Fields, ',');
    }


    /**
     * Splits on every delimiter and keeps empty pieces: "a,,b" gives ["a","","b"] and "a," gives
     * ["a",""].
     */
    private ArrayList<String> myTokenizer(String body, char delimitor) {
        if (body == null || body.length() == 0) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        int indexOfComma = body.indexOf(delimitor);
        int beginIndex = 0;
        while (indexOfComma >= 0) {
            result.add(body.substring(beginIndex, indexOfComma));
            beginIndex = indexOfComma + 1;
            indexOfComma = body.indexOf(delimitor, beginIndex);
        }
        result.add(body.substring(beginIndex));
        return result;
    }


    private static Hashtable dddFields = null;

    /**
     * Joins, in file order, the values of keys that start with "testName_DDD:" into a comma list;
     * a test with none gives "" and that is cached too. This cache is never cleared in this class,
     * so it keeps its entries after a reload.
     */
    public String getDDDFieldsList(String testName) {
        checkForUpdate();
        String result = null;
        if (dddFields != null) {
            result = (String) dddFields.get(testName);
            if (result != null) {
                return result;
            }
        }


        String[] allVariables = null;
        Vector<String> allValues = null;
        String threshName = testName + "_" + "DDD";
        synchronized (infoColumn) {
            // Looked up again under the lock because another thread may have filled the entry
            // since the unlocked check.
            if (dddFields != null) {
                result = (String) dddFields.get(testName);
                if (result != null) {
                    return result;
                }
            } else {
                dddFields = new Hashtable<String, String>();
            }

            StringBuffer temp = new StringBuffer();
            temp.append(threshName);
            temp.append(':');
            threshName = temp.toString();

            allVariables = dbFilePtr.getVariables(measureDbSection);
            allValues = dbFilePtr.getAllValues(measureDbSection);

            result = "";
            for (int i = 0; i < allVariables.length; i++) {
                if (allVariables[i].startsWith(threshName)) {
                    temp = new StringBuffer();
                    temp.append(result);
                    temp.append(',');
                    temp.append(allValues.get(i));
                    result = temp.toString();
                }
            }
            // Each value is added after a comma, so the result starts with one extra comma, e.g.
            // ",f1,f2" becomes "f1,f2".
            if (result.startsWith(",")) {
                result = result.substring(1);
            }

            dddFields.put(testName, result);
            return result;
        }
    }
}
