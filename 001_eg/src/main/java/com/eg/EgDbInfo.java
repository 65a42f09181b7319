package com.eg;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.List;

public class EgDbInfo extends EgConfigInfo {
	public static String writeFlag = "write"; //$NON-NLS-1$
	public static IniFile dbFilePtr = null;
	private static String dbFileName = null;
	public static boolean cache = true;
	private static File dbFile = null;
	public static String dbServType = "";
	public static long lastModifiedTime = 0;
	public static String dbType = "sql"; //$NON-NLS-1$
	public static long lastUpdatedTime = 0;
	public static Hashtable measureColumnMap = new Hashtable();
	public static Hashtable columnNamesForTest = new Hashtable();
	public static Hashtable testColumnMap = new Hashtable();
	public static long lastSize = 0;
	public static Hashtable tableColumnMap = new Hashtable();
	public static Hashtable measColumns = new Hashtable();
	public String entity;
	public static String testTablesSection = "TEST_TABLES"; //$NON-NLS-1$
	private static String configTablesSection = "CONFIG_TABLES"; //$NON-NLS-1$
	private static String dbPropsSection = "DB_PROPERTIES"; //$NON-NLS-1$
	private static String threadPropsSection = "THREADPOOL_PROPERTIES"; //$NON-NLS-1$
	private static String measureDbSection = "MEASUREMENT_DB_MAPPING"; //$NON-NLS-1$
	private static String configDbSection = "CONFIG_DB_MAPPING"; //$NON-NLS-1$
	private static String managerSettingsSection = "MANAGER_SETTINGS"; //$NON-NLS-1$
	private static String dbProperties = "DB_PROPERTIES"; //$NON-NLS-1$
	public static int measurementHostIndex = 4;
	public static int measurementFieldStartIndex = 6;
	public static int dddFieldStartIndex = 10;
	public static int dateFieldIndex = 5;
	/**
	 * Kept one past the measurement field start; changing that index moves this one too.
	 */
	public static int stateFieldStartIndex = measurementFieldStartIndex + 1;
	public static int measurementStartTimeColumnIndex = 5;
	public static int measurementEndTimeColumnIndex = 6;
	public static int thresholdFieldStartIndex = 7;
	public static int trendFieldStartIndex = 7;
	public static long uploadInsertCount = 0;
	public static long uploadUpdateCount = 0;
	public static long uploadDataInsertCount = 0;
	public static long uploadDataUpdateCount = 0;
	public static long uploadDiagnosisInsertCount = 0;
	public static long uploadDiagnosisUpdateCount = 0;
	public static long uploadDiagnosisDataInsertCount = 0;
	public static String targetHostColumn = "TRGT_HOST"; //$NON-NLS-1$
	public static String portNoColumn = "PORT_NO"; //$NON-NLS-1$
	public static String siteNameColumn = "SITE_NAME"; //$NON-NLS-1$
	public static String infoColumn = "INFO"; //$NON-NLS-1$
	public static String measurementStartTimeColumn = "MSMT_TIME_START"; //$NON-NLS-1$
	public static String measurementEndTimeColumn = "MSMT_TIME_END"; //$NON-NLS-1$
	public static String measurementTimeColumn = "MSMT_TIME"; //$NON-NLS-1$
	public static String measurementHostColumn = "MSMT_HOST"; //$NON-NLS-1$
	public static String reporterTimeColumn = "SUMM_DATE"; //$NON-NLS-1$
	public static String stateColumn = "STATE"; //$NON-NLS-1$
	public static String testNameColumn = "TEST_NAME"; //$NON-NLS-1$
	public static String measurementNameColumn = "MSMT_NAME"; //$NON-NLS-1$
	public static String periodColumn = "PERIOD"; //$NON-NLS-1$
	public static String measurementNumber = "MSMT_NO"; //$NON-NLS-1$
	public static String sequenceNumber = "SEQ_NO"; //$NON-NLS-1$
	public static String measurementValue = "MSMT_VALUE"; //$NON-NLS-1$
	public static int default_size_defined = 512;
	public static int field_size_config_change_master = 1024;
	public static Hashtable htSizeOfTests = null;
	/**
	 * Comma-separated column list; the trend and threshold lists below extend the same first five
	 * columns with their own time columns.
	 */
	public static String testTableIndices = ((((((targetHostColumn + ',') + portNoColumn) + ',') + siteNameColumn)
			+ ',') + infoColumn)
			+ ',' + measurementHostColumn + ',' + measurementTimeColumn;
	public static String trendTableIndices = (((((((targetHostColumn + ',')
			+ portNoColumn) + ',') + siteNameColumn) + ',') + infoColumn)
			+ ',' + measurementHostColumn + ',' + measurementTimeColumn)
			+ ',' + periodColumn;
	public static String threshTableIndices = (((((((targetHostColumn + ',')
			+ portNoColumn) + ',') + siteNameColumn) + ',') + infoColumn)
			+ ',' + measurementHostColumn + ',' + measurementStartTimeColumn)
			+ ',' + measurementEndTimeColumn;
	public static String configTestTableIndices = targetHostColumn + ','
			+ portNoColumn
			+ ','
			+ siteNameColumn
			+ ','
			+ infoColumn
			+ ','
			+ measurementHostColumn
			+ ','
			+ measurementStartTimeColumn
			+ ','
			+ measurementEndTimeColumn
			+ ','
			+ measurementNumber
			+ ','
			+ sequenceNumber
			+ ','
			+ measurementValue;
	private static EgTesterInfo testerInfo = null;
	public static int queryTimeout = 60;
	private static String functionality = "Infrastructure";
	private static String stateSuffix = null;
	private static EgThresholdInfo thresholdInfo = null;
	private static EgTablesInfo tablesInfo = null;
	private static String ubsuffix = "";
	private static String lbsuffix = "";
	private static String trendSuffix = "";
	private static String thresholdSuffix = "";
	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;
	private static String defaultDeletionIntervalsSection = "DELETION_INTERVALS_DEFAULT"; //$NON-NLS-1$
	private static Hashtable dddFields = null;
	private static String specificDeletionIntervalsSection = "DELETION_INTERVALS_SPECIFIC"; //$NON-NLS-1$
	public static int recordsToDelete = 3;
	public static boolean doubleByteEnabled = false;
	public static boolean initialized = false;
	private static final Hashtable BLOB_MAPPING = new Hashtable();
	private static DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
	private static String detailsSep;
	private static String keyValueSep;
	private static String nextKeysep;
	private static List desktopAgentTests;
	EgAggregateInfo aggregateInfo = null;
	EgAPMInfo apm = null;

	static {
		// numbers are always formatted with '.' and without grouping
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		df.applyPattern("#.####");
		df.setDecimalFormatSymbols(symbols);
		df.setGroupingSize(0);
		detailsSep = "|~|";
		keyValueSep = "[~v*]";
		nextKeysep = "~#*";
		desktopAgentTests = null;
	}

	public static void main(String[] args) {
		EgDbInfo agenodenfo = new EgDbInfo("manager"); //$NON-NLS-1$
		String dt[] = agenodenfo.getColumnNamesForTest("SystemTest",
				"HOST");
		for (int i = 0; i < dt.length; i++) {
			System.out.println(dt[i]);
		}

	}

	/**
	 * Clears all cached column maps and re-reads the bound, trend and threshold suffixes from
	 * TEST_TABLES; lastUpdatedTime is stamped before and after.
	 */
	private void initDbInfo(String fileName, String entity) {
		lastUpdatedTime = System.currentTimeMillis();
		testerInfo = new EgTesterInfo(entity);
		measureColumnMap.clear();
		testColumnMap.clear();
		tableColumnMap.clear();
		columnNamesForTest.clear();
		measColumns.clear();
		// The file handle is created once and kept across reloads, so a later different file name
		// does not replace it.
		if (dbFile == null)
			dbFile = new File(fileName);
		this.stateSuffix = getStateSuffix();
		this.lbsuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "LowerBoundSuffix");
		this.ubsuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "UpperBoundSuffix");
		this.trendSuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "TrendTableSuffix");
		this.thresholdSuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "ThresholdTableSuffix");
		desktopAgentTests = testerInfo.getDesktopAgentTestNames();
		findDbType();
		// Field sizes, rows to delete and the double byte flag are loaded only for the manager;
		// other entities keep the static defaults, such as 512 and 1024.
		if (entity != null && entity.equalsIgnoreCase("manager")) {
			htSizeOfTests = new EgDbaseInfo("manager").getConfigTestFieldSize();
			if (htSizeOfTests != null) {
				Integer defaultSize = (Integer) htSizeOfTests.get("Default");
				Integer cmSize = (Integer) htSizeOfTests.get("CONFIG_CHANGE_MASTER");
				if (defaultSize != null)
					default_size_defined = defaultSize.intValue();
				if (cmSize != null)
					field_size_config_change_master = cmSize.intValue();
			}
			recordsToDelete = getUnmanageRowsToDelete();
			doubleByteEnabled = isDoubleByteEnabled();
			initialized = true;
		}
		// Reset so the deletion field table is rebuilt from the newly loaded file on next use.
		dddFields = null;
		lastUpdatedTime = System.currentTimeMillis();
	}

	// The agent reads its database settings from the agent config directory,
	// every other entity from the manager config directory.
	public EgDbInfo(String entity) {
		this.entity = entity;
		aggregateInfo = new EgAggregateInfo(entity);
		apm = new EgAPMInfo(entity);

		// The first instance loads the file once; later instances skip straight out, sharing the
		// static data and relying on checkForUpdate to reload.
		if (dbFileName != null)
			return;

		// All static state is guarded by locking on this shared static String, so every reader and
		// writer of the ini data must synchronize on the same object.
		synchronized (infoColumn) {
			// Checked again under the lock so two threads racing past the first test load the file
			// only once.
			if (dbFileName == null) {
				String egDbFile = ""; //$NON-NLS-1$
				if (entity.equals("agent")) {
					egDbFile = new String(egAgentConfigDir + egDbConfigFile);
					cache = false;
				} else {
					egDbFile = new String(egMgrConfigDir + egDbConfigFile);
				}
				if (dbFile == null)
					dbFile = new File(egDbFile);
				dbFilePtr = new IniFile(egDbFile, false);
				String timeout = dbFilePtr.getValue(dbProperties,
						"sql.conntimeout"); //$NON-NLS-1$
				try {
					// The query timeout is half the configured connection timeout, e.g. 45 gives
					// 22, and is never below 10; an unparsable value falls back to 60.
					if (timeout != null && timeout.length() > 0)
						queryTimeout = Integer.parseInt(timeout) / 2;
					if (queryTimeout < 10)
						queryTimeout = 10;
				} catch (Exception e) {
					queryTimeout = 60;
				}
				initDbInfo(egDbFile, entity);
				// Set only after initDbInfo finishes, so other constructors keep waiting for or
				// redoing the load until the static maps are filled.
				dbFileName = egDbFile;
				lastModifiedTime = lastModified();
				lastSize = lastSize();
			}
		}
	}

	/**
	 * Method for determining the DBAdapter type from the input value
	 * present in the .conf file
	 *  
	 */
	private void findDbType() {
		synchronized (infoColumn) {
			if (isSqlAdapter == false && isOraAdapter == false) {
				dbServType = dbFilePtr.getValue(dbProperties,
						"DB_Server_Type"); //$NON-NLS-1$
				if (dbServType.equals("EgMsSqlAdapter")) {
					isSqlAdapter = true;
					isOraAdapter = false;
				} else {
					isSqlAdapter = false;
					isOraAdapter = true;
				}
			}
		}
	}

	/**
	 * Unlike the single-argument constructor, this always re-reads the file and rebuilds the
	 * shared maps, and it does not create the APM info.
	 */
	public EgDbInfo(String entity, boolean cache) {
		this.entity = entity;
		aggregateInfo = new EgAggregateInfo(entity);
		synchronized (infoColumn) {
			if (entity.equals("agent")) //$NON-NLS-1$
				dbFileName = new String(egAgentConfigDir + egDbConfigFile);
			else
				dbFileName = new String(egMgrConfigDir + egDbConfigFile);
			synchronized (infoColumn) {
				if (dbFile == null)
					dbFile = new File(dbFileName);
				lastModifiedTime = lastModified();
				lastSize = lastSize();
				dbFilePtr = new IniFile(dbFileName, cache);
				initDbInfo(dbFileName, entity);
			}
		}
	}

	/**
	 * Returns the server type already cached by an earlier read if there is one, otherwise reads
	 * it from the manager config file and caches it.
	 */
	public static String checkDBType() {
		synchronized (infoColumn) {
			String fileName = new String(egMgrConfigDir + egDbConfigFile);
			IniFile dbfile = new IniFile(fileName);
			if (dbServType == null || dbServType.equals("")) {
				try {
					dbServType = dbfile.getValue(dbPropsSection,
							"DB_Server_Type");
					if (dbServType == null)
						return null;
					else
						return dbServType;
				} catch (Exception e) {
					System.out
							.println("Exception  at EgDbInfo.checkDbType "
									+ e);
					return null;
				}
			} else
				return dbServType;

		}
	}

	/**
	 * Always reads from the file for the given entity, because the local variable shadows the
	 * cached static value and starts out null.
	 */
	public static String checkDBType(String entity) {

		synchronized (infoColumn) {
			String dbServType = null;
			String fileName = null;
			IniFile dbfile = null;
			if (entity.equals("agent"))
				fileName = new String(egAgentConfigDir + egDbConfigFile);
			else
				fileName = new String(egMgrConfigDir + egDbConfigFile);

			dbfile = new IniFile(fileName);
			if (dbServType == null || dbServType.equals("")) {
				try {
					dbServType = dbfile.getValue(dbPropsSection,
							"DB_Server_Type");
					if (dbServType == null)
						return null;
					else
						return dbServType;
				} catch (Exception e) {
					System.out
							.println("Exception  at EgDbInfo.checkDbType "
									+ e);
					return null;
				}
			} else
				return dbServType;
		}
	}

	/**
	 * The agent stats the file directly; other entities ask IniFile, which may answer from its own
	 * cache.
	 */
	public long lastModified() {
		if (entity.equals("agent")) {
			return dbFile.lastModified();
		}
		return IniFile.getLastModified(dbFileName);

	}

	public long lastSize() {
		if (entity.equals("agent"))
			return dbFile.length();

		return IniFile.getLastSize(dbFileName);
	}

	public boolean recreateTables() {
		checkForUpdate();
		String value = null;
		String entry = "RecreateTables"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		// Missing or empty means yes, so tables are recreated unless the setting explicitly says
		// something else.
		if (value == null || value.length() == 0
				|| value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("true"))
			return true;
		return false;
	}

	public boolean restartOnCorruption() {
		checkForUpdate();
		String value = null;
		String entry = "RestartOnCorruption"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		// Unlike RecreateTables, a missing value here means no.
		if (value != null
				&& (value.equalsIgnoreCase("yes") || value
						.equalsIgnoreCase("true"))) {
			return true;
		}
		return false;

	}

	/**
	 * Unlocked first test avoids the lock on the common unchanged path; the test is repeated under
	 * the lock so only one thread reloads after a change.
	 */
	public boolean checkForUpdate() {
		long ts = lastModified();
		long size = lastSize();
		// A change in either the modification time or the size counts as an update, so an edit
		// within the same timestamp tick is still seen if the length differs.
		if (ts == lastModifiedTime && lastSize == size)
			return false;

		synchronized (infoColumn) {
			ts = lastModified();
			size = lastSize();
			if (ts == lastModifiedTime && lastSize == size)
				return false;
			if (dbFile == null)
				dbFile = new File(dbFileName);
			lastModifiedTime = lastModified();
			lastSize = lastSize();
			dbFilePtr = new IniFile(dbFileName);
			// Reloading clears and rebuilds every shared column map, so callers holding earlier
			// lookups may see them emptied.
			initDbInfo(dbFileName, entity);
			return true;
		}
	}
	/**
	 * Reloads unconditionally, even when the file's time and size are unchanged.
	 */
	public void forceTheUpdate() {
		synchronized (infoColumn) {
				lastModifiedTime = lastModified();
				lastSize = lastSize();
				dbFilePtr = new IniFile(dbFileName);
				initDbInfo(dbFileName, entity);
		}
	}
	
	/**
	 * Returns seven "key=value" lines headed by the section name; a missing key appears as the
	 * text "null" after the equals sign.
	 */
	public String[] getEntriesForAgent() {
		checkForUpdate();
		String[] data = null;

		synchronized (infoColumn) {
			data = new String[7];

			String entry = "[" + dbPropsSection + "]"; //$NON-NLS-1$  //$NON-NLS-2$
			data[0] = entry;

			entry = "DB_Server_Type"; //$NON-NLS-1$
			String value = dbFilePtr.getValue(dbPropsSection, entry);
			data[1] = entry + '=' + value;

			entry = "drivers"; //$NON-NLS-1$
			value = dbFilePtr.getValue(dbPropsSection, entry);
			data[2] = entry + '=' + value;

			entry = "sql.driver"; //$NON-NLS-1$
			value = dbFilePtr.getValue(dbPropsSection, entry);
			data[3] = entry + '=' + value;

			entry = "sql.url"; //$NON-NLS-1$
			value = dbFilePtr.getValue(dbPropsSection, entry);
			data[4] = entry + '=' + value;

			entry = "sql.user"; //$NON-NLS-1$
			value = dbFilePtr.getValue(dbPropsSection, entry);
			data[5] = entry + '=' + value;

			entry = "sql.password"; //$NON-NLS-1$
			value = dbFilePtr.getValue(dbPropsSection, entry);
			data[6] = entry + '=' + value;
		}
		return data;
	}

	/**
	 * Defaults to 14 when missing, unparsable, zero or negative.
	 */
	public int getThresholdCheckPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "ThresholdCheckPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return 14;

		try {
			int val = Integer.parseInt(value);
			return (val <= 0) ? 14 : val;
		} catch (Exception ex) {
			return 14;
		}
	}

	public String getThresholdCheckInterval() {
		checkForUpdate();
		String value = null;
		String entry = "ThresholdCheckInterval"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return "Day"; //$NON-NLS-1$

		return value;
	}

	/**
	 * The setting is in minutes and is returned in milliseconds, e.g. 90 gives 5400000; -1 means
	 * not set. A non-numeric value throws NumberFormatException.
	 */
	public long getTrendStartTime() {
		checkForUpdate();
		String value = null;
		String entry = "TrendStartTime"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		long hr = Long.parseLong(value); // now in minutes
		long mn = 60 * 1000;
		return hr * mn;
	}

	public String getTrendTime() {
		checkForUpdate();
		String value = null;
		String entry = "TrendTime"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}

		return value;
	}

	/**
	 * Defaults to 14 when missing or unparsable; zero and negative values pass through unchanged.
	 */
	public long getConfigBackupDays() {
		checkForUpdate();
		String value = null;
		String entry = "ConfigBackupDays"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return 14;

		try {
			return Long.parseLong(value);
		} catch (Exception ex) {
			return 14;
		}
	}

	/**
	 * The clean period getters return -1 when the setting is missing or empty and throw
	 * NumberFormatException on non-numeric text.
	 */
	public int getFixHistoryCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "FixHistoryCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getEventHistoryCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "EventHistoryCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getDetailedDiagnosisCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "DetailedDiagnosisCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getUnknownHistoryCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "UnknownHistoryCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getMeasurementCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "MeasurementCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getMeasureLastCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "MeasureLastCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getDesktopAgentMeasurementCleanPeriod() {
		checkForUpdate();
		String value = null;
		String entry = "DesktopMeasurementCleanPeriod"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;

		return Integer.parseInt(value);
	}

	public int getHourlyCleanPeriod() {
		checkForUpdate();
		String value = null;
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection,
					"HourlyCleanPeriod");
		}
		if (value == null || value.length() == 0)
			return -1;
		return Integer.parseInt(value);
	}

	public int getDailyCleanPeriod() {
		checkForUpdate();
		String value = null;
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, "DailyCleanPeriod");
		}
		if (value == null || value.length() == 0) {
			return -1;
		}
		return Integer.parseInt(value);
	}

	public int getMonthlyCleanPeriod() {
		checkForUpdate();
		String value = null;
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection,
					"MonthlyCleanPeriod");
		}
		if (value == null || value.length() == 0) {
			return -1;
		}
		return Integer.parseInt(value);
	}

	/**
	 * -1 means no limit is configured; non-numeric text throws NumberFormatException.
	 */
	public double getPoolThrottleLimit() {
		checkForUpdate();
		String value = null;
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, "PoolThrottleLimit");
		}
		if (value == null || value.length() == 0) {
			return -1;
		}
		return Double.parseDouble(value);
	}

	public int getMaxCleanDays() {
		checkForUpdate();
		String value = null;

		String entry = "MaxCleanDays"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return -1;
		return Integer.parseInt(value);
	}

	/**
	 * Defaults to 3 rather than -1 when missing; non-numeric text throws NumberFormatException.
	 */
	public int getMaxDaysToCleanOnce() {
		checkForUpdate();
		String value = null;

		String entry = "MaxDaysToCleanOnce"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0)
			return 3;

		return Integer.parseInt(value);
	}
}
