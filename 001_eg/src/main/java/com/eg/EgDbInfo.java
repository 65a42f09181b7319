/*
 * Loads database settings from an INI-style configuration file through IniFile, maps test measures
 * to database columns, and uses both to build and run SQL through JDBC for either of two database
 * adapters, chosen by isOraAdapter or isSqlAdapter. Instances share static state: the parsed
 * dbFilePtr, the file's recorded timestamp and size, and several Hashtable caches that initDbInfo
 * clears whenever checkForUpdate sees the file change; the String held in infoColumn is the common
 * lock. Many getters call checkForUpdate, read one key under that lock and fall back to a default.
 * The JDBC helpers commit when auto-commit is off and record a connection in
 * EgInstallInfo.inValidConnections when an exception's text reports an invalid state. Table
 * creation reads statements from SQL scripts under the install directory, and the mapping updaters
 * write discovered column names back to the file under the writeFlag lock before forcing a reload.
 */
package com.eg;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class EgDbInfo extends EgConfigInfo {
	/**
	 * The String object referenced here is the lock for the updaters that rewrite the settings
	 * file through their own IniFile, so the field has to keep referring to the same instance for
	 * those writers to exclude one another.
	 */
	public static String writeFlag = "write"; //$NON-NLS-1$
	/**
	 * Parsed settings shared by all instances; the constructors, checkForUpdate, forceTheUpdate
	 * and init replace it with a freshly parsed IniFile. Instance reads are mostly done while
	 * holding the infoColumn lock, so a read does not overlap a reload run by another thread
	 * holding that lock.
	 */
	public static IniFile dbFilePtr = null;
	/**
	 * Path of the settings file. The one-argument constructor treats a non-null value as "already
	 * loaded" and returns early, which is why that constructor assigns it only after initDbInfo
	 * has finished.
	 */
	private static String dbFileName = null;
	/**
	 * Set to false when the agent entity is built through the one-argument constructor. Then
	 * getMeasureForColumn, both getColumnNamesForTest overloads, getMeasurementColumnsForTest and
	 * getColumnListForTable skip reading their Hashtables and rebuild the answer from the file on
	 * each call.
	 */
	public static boolean cache = true;
	/**
	 * File handle on the settings file, created once; for the agent entity it supplies the
	 * modification time and the length that checkForUpdate compares.
	 */
	private static File dbFile = null;
	/**
	 * Adapter name read from DB_Server_Type. Besides driving findDbType's flags it is compared
	 * directly by isDateValue, isDDDDateValue and deleteDbTable, so those methods react to the
	 * exact text stored in the file.
	 */
	public static String dbServType = "";
	/**
	 * Modification time recorded at the last load; together with lastSize it decides in
	 * checkForUpdate whether the file has to be parsed again.
	 */
	public static long lastModifiedTime = 0;
	public static String dbType = "sql"; //$NON-NLS-1$
	/**
	 * Stamped at the start and at the end of initDbInfo. Lookups copy it before reading the file
	 * and store their answer only if it is still unchanged, so a result computed from the previous
	 * file contents is not cached after a reload.
	 */
	public static long lastUpdatedTime = 0;
	/**
	 * Cache for getMeasureForColumn, keyed "test:column" and holding the measure name found for
	 * that column.
	 */
	public static Hashtable measureColumnMap = new Hashtable();
	/**
	 * Cache for getColumnNamesForTest(String), keyed by test name and holding all columns mapped
	 * under that test.
	 */
	public static Hashtable columnNamesForTest = new Hashtable();
	/**
	 * Cache for getColumnNamesForTest(String, String), keyed "test:layer"; it is replaced by a new
	 * Hashtable whenever EgTablesInfo reports a change of its own.
	 */
	public static Hashtable testColumnMap = new Hashtable();
	/**
	 * File size recorded at the last load, compared with the current size by checkForUpdate.
	 */
	public static long lastSize = 0;
	/**
	 * Cache for getColumnListForTable, keyed by table name and holding the comma-separated column
	 * list used for inserts.
	 */
	public static Hashtable tableColumnMap = new Hashtable();
	/**
	 * Cache for getMeasurementColumnsForTest, keyed by test name.
	 */
	public static Hashtable measColumns = new Hashtable();
	/**
	 * Entity name given to the constructor; "agent" selects the agent config directory and
	 * File-based change checks, any other value the manager directory and IniFile's checks.
	 */
	public String entity;
	/**
	 * Section holding the table-name suffixes that initDbInfo reads and the StateCountSuffix read
	 * by the trend and state-count helpers.
	 */
	public static String testTablesSection = "TEST_TABLES"; //$NON-NLS-1$
	private static String configTablesSection = "CONFIG_TABLES"; //$NON-NLS-1$
	private static String dbPropsSection = "DB_PROPERTIES"; //$NON-NLS-1$
	private static String threadPropsSection = "THREADPOOL_PROPERTIES"; //$NON-NLS-1$
	/**
	 * Section holding "test:measure=column" entries, together with "test:measure:state" and
	 * "test_DDD:field" entries, which the column lookups scan and the mapping updaters write.
	 */
	private static String measureDbSection = "MEASUREMENT_DB_MAPPING"; //$NON-NLS-1$
	private static String configDbSection = "CONFIG_DB_MAPPING"; //$NON-NLS-1$
	/**
	 * Section with the cleanup periods, trend settings and yes/no flags read by the getters below.
	 */
	private static String managerSettingsSection = "MANAGER_SETTINGS"; //$NON-NLS-1$
	private static String dbProperties = "DB_PROPERTIES"; //$NON-NLS-1$
	/**
	 * Position of MSMT_HOST among a test table's columns, matching its place in testTableIndices.
	 */
	public static int measurementHostIndex = 4;
	// index of the first measure column in a test table
	public static int measurementFieldStartIndex = 6;
	// index of the first field column in a detailed diagnosis table
	public static int dddFieldStartIndex = 10;
	/**
	 * Number of leading key fields in an uploaded config row; insertToConfigDbTableFromUpload
	 * escapes quotes only in entries below this index, the ones it quotes into its SQL text.
	 */
	public static int dateFieldIndex = 5;
	/**
	 * One past measurementFieldStartIndex: the first state column, since each measure column is
	 * directly followed by its state column.
	 */
	public static int stateFieldStartIndex = measurementFieldStartIndex + 1;
	/**
	 * Positions of the start and end time columns in a config test table, right after the five key
	 * columns.
	 */
	public static int measurementStartTimeColumnIndex = 5;
	public static int measurementEndTimeColumnIndex = 6;
	/**
	 * First bound column of threshold and trend tables; threshTableIndices and trendTableIndices
	 * each hold seven columns, positions 0 to 6.
	 */
	public static int thresholdFieldStartIndex = 7;
	public static int trendFieldStartIndex = 7;
	/**
	 * Counters incremented by insertToConfigDbTableFromUpload for each UPDATE or INSERT it issues,
	 * split by whether configCheck is "upload" or "UploadData"; other configCheck values leave
	 * them untouched.
	 */
	public static long uploadInsertCount = 0;
	public static long uploadUpdateCount = 0;
	public static long uploadDataInsertCount = 0;
	public static long uploadDataUpdateCount = 0;
	public static long uploadDiagnosisInsertCount = 0;
	public static long uploadDiagnosisUpdateCount = 0;
	public static long uploadDiagnosisDataInsertCount = 0;
	/**
	 * Column names shared by the SQL builders below and by the index lists that follow.
	 */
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
	/**
	 * Width used for a config table value when htSizeOfTests has no entry for that table;
	 * initDbInfo replaces it with the "Default" entry for the manager.
	 */
	public static int default_size_defined = 512;
	/**
	 * Width passed to EgConfigDbInfo.insertChangeConfigData for change records; initDbInfo takes
	 * it from the CONFIG_CHANGE_MASTER entry when one is present.
	 */
	public static int field_size_config_change_master = 1024;
	/**
	 * Per-table value widths from EgDbaseInfo.getConfigTestFieldSize, loaded only when the manager
	 * entity initialises and null until then.
	 */
	public static Hashtable htSizeOfTests = null;
	/**
	 * Leading key columns of a plain test table in column order; getColumnListForTable starts such
	 * a table's list with this string, and measurementFieldStartIndex (6) points just past these
	 * six columns.
	 */
	public static String testTableIndices = ((((((targetHostColumn + ',') + portNoColumn) + ',') + siteNameColumn)
			+ ',') + infoColumn)
			+ ',' + measurementHostColumn + ',' + measurementTimeColumn;
	/**
	 * The same keys followed by PERIOD, the seven leading columns of a trend table.
	 */
	public static String trendTableIndices = (((((((targetHostColumn + ',')
			+ portNoColumn) + ',') + siteNameColumn) + ',') + infoColumn)
			+ ',' + measurementHostColumn + ',' + measurementTimeColumn)
			+ ',' + periodColumn;
	/**
	 * Threshold tables carry a start and an end time instead of MSMT_TIME, giving seven leading
	 * columns.
	 */
	public static String threshTableIndices = (((((((targetHostColumn + ',')
			+ portNoColumn) + ',') + siteNameColumn) + ',') + infoColumn)
			+ ',' + measurementHostColumn + ',' + measurementStartTimeColumn)
			+ ',' + measurementEndTimeColumn;
	/**
	 * The complete column list of a config test table, matching the ten columns created by
	 * getConfigData, so a config table's insert list needs no per-measure columns.
	 */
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
	/**
	 * Recreated by each initDbInfo; supplies the desktop agent test names and the
	 * CaseSensitiveConfigCompare agent setting.
	 */
	private static EgTesterInfo testerInfo = null;
	/**
	 * Seconds, derived by the one-argument constructor from half of sql.conntimeout with a floor
	 * of 10; it becomes 60 when the value does not parse.
	 */
	public static int queryTimeout = 60;
	private static String functionality = "Infrastructure";
	/**
	 * Suffixes read from TEST_TABLES by initDbInfo. Although static, they are assigned through
	 * this, so all instances see whatever the last load stored.
	 */
	private static String stateSuffix = null;
	private static EgThresholdInfo thresholdInfo = null;
	private static EgTablesInfo tablesInfo = null;
	private static String ubsuffix = "";
	private static String lbsuffix = "";
	private static String trendSuffix = "";
	private static String thresholdSuffix = "";
	/**
	 * Set by findDbType, which acts only while both are false; nothing in this class clears them
	 * again, so a later change of DB_Server_Type is not applied by a reload.
	 */
	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;
	private static String defaultDeletionIntervalsSection = "DELETION_INTERVALS_DEFAULT"; //$NON-NLS-1$
	/**
	 * Cache of getDDDFieldsList keyed by test name; initDbInfo sets it to null so the next call
	 * rebuilds it from the reloaded file.
	 */
	private static Hashtable dddFields = null;
	private static String specificDeletionIntervalsSection = "DELETION_INTERVALS_SPECIFIC"; //$NON-NLS-1$
	/**
	 * Number of days that deleteTestGroupsFromAllTables clears hour by hour; initDbInfo replaces
	 * it with UnmanageRowsToDelete for the manager, which yields -1 when unset and switches that
	 * method to a single delete.
	 */
	public static int recordsToDelete = 3;
	/**
	 * Read from DoubleByteEnabled when the manager initialises; when true, table creation rewrites
	 * varchar column types through checkForVarChar.
	 */
	public static boolean doubleByteEnabled = false;
	/**
	 * Set once the manager-only part of initDbInfo has run.
	 */
	public static boolean initialized = false;
	/**
	 * Per-table memo used by insertToDDDTable: a list of the reordered type array, the reordered
	 * field list and the original BLOB index, so the reordering is worked out once per table.
	 */
	private static final Hashtable BLOB_MAPPING = new Hashtable();
	/**
	 * Shared formatter configured in the static block and used by the formatValue overloads and,
	 * through them, by round.
	 */
	private static DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
	/**
	 * Separators used by getBLOBData to split EXTERNAL_SERVICE_DETAILS data; they are assigned in
	 * the static block.
	 */
	private static String detailsSep;
	private static String keyValueSep;
	private static String nextKeysep;
	/**
	 * Desktop agent test names, refreshed by initDbInfo; insertToConfigDbTableFromUpload writes
	 * change records for these tests to UD_CONFIG_CHANGE_MASTER instead of CONFIG_CHANGE_MASTER.
	 */
	private static List desktopAgentTests;
	/**
	 * Per-instance helpers; aggregateInfo names a table's mapped predefined aggregate test, apm
	 * decides which tables get the BLOB reordering in insertToDDDTable.
	 */
	EgAggregateInfo aggregateInfo = null;
	EgAPMInfo apm = null;

	static {
		// numbers are always formatted with '.' and without grouping
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// The pattern "#.####" keeps at most four fraction digits, rounds in DecimalFormat's
		// default half-even mode and drops trailing zeros; for example 1234.56789 formats as
		// 1234.5679 and 2.50 as 2.5.
		symbols.setDecimalSeparator('.');
		df.applyPattern("#.####");
		df.setDecimalFormatSymbols(symbols);
		df.setGroupingSize(0);
		// These are multi-character separators; egTokenizer matches each as a whole string, not as
		// a set of characters.
		detailsSep = "|~|";
		keyValueSep = "[~v*]";
		nextKeysep = "~#*";
		desktopAgentTests = null;
	}

	/**
	 * Diagnostic entry point: loads the manager settings and prints the columns mapped for
	 * SystemTest in the HOST layer, one per line.
	 */
	public static void main(String[] args) {
		EgDbInfo agenodenfo = new EgDbInfo("manager"); //$NON-NLS-1$
		String dt[] = agenodenfo.getColumnNamesForTest("SystemTest",
				"HOST");
		for (int i = 0; i < dt.length; i++) {
			System.out.println(dt[i]);
		}

	}

	/**
	 * Rebuilds the state derived from the current dbFilePtr: clears the lookup caches, rereads the
	 * suffixes and desktop agent test names, settles the adapter type and, for the manager, loads
	 * field sizes, UnmanageRowsToDelete and DoubleByteEnabled. Each caller in this class runs it
	 * while holding the infoColumn lock, so readers on that lock do not see a half-finished
	 * reload.
	 */
	private void initDbInfo(String fileName, String entity) {
		// The early stamp makes lookups that began before this reload find a different value when
		// they come to cache, so they drop their stale result.
		lastUpdatedTime = System.currentTimeMillis();
		testerInfo = new EgTesterInfo(entity);
		// Only the caches are cleared; thresholdInfo and tablesInfo survive a reload and rely on
		// their own update checks.
		measureColumnMap.clear();
		testColumnMap.clear();
		tableColumnMap.clear();
		columnNamesForTest.clear();
		measColumns.clear();
		// Created once; later reloads reuse the same File because the path does not change.
		if (dbFile == null)
			dbFile = new File(fileName);
		// getStateSuffix takes the infoColumn lock again, which Java's reentrant monitors allow on
		// the thread that already holds it.
		this.stateSuffix = getStateSuffix();
		this.lbsuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "LowerBoundSuffix");
		this.ubsuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "UpperBoundSuffix");
		this.trendSuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "TrendTableSuffix");
		this.thresholdSuffix = dbFilePtr.getValue(EgDbInfo.testTablesSection, "ThresholdTableSuffix");
		// Refreshed on each reload, so a changed list of desktop agent tests affects the next
		// config upload.
		desktopAgentTests = testerInfo.getDesktopAgentTestNames();
		findDbType();
		// The settings below concern the manager's database work; other entities keep the static
		// defaults.
		if (entity != null && entity.equalsIgnoreCase("manager")) {
			htSizeOfTests = new EgDbaseInfo("manager").getConfigTestFieldSize();
			if (htSizeOfTests != null) {
				// Entries missing from the map keep the current values, 512 and 1024 unless set
				// earlier.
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
		// Makes getDDDFieldsList rebuild its map from the new file on its next call.
		dddFields = null;
		// Second stamp at the end, so a lookup that copied the value during the reload also skips
		// caching.
		lastUpdatedTime = System.currentTimeMillis();
	}

	// The agent reads its database settings from the agent config directory,
	// every other entity from the manager config directory.
	public EgDbInfo(String entity) {
		this.entity = entity;
		// Built for each instance, including those that take the early return below.
		aggregateInfo = new EgAggregateInfo(entity);
		apm = new EgAPMInfo(entity);

		// Once any instance has loaded the file, later constructions share it and rely on
		// checkForUpdate to pick up edits.
		if (dbFileName != null)
			return;

		synchronized (infoColumn) {
			// Rechecked under the lock so that when several threads construct at once, one of them
			// parses the file.
			if (dbFileName == null) {
				String egDbFile = ""; //$NON-NLS-1$
				if (entity.equals("agent")) {
					egDbFile = new String(egAgentConfigDir + egDbConfigFile);
					// The agent works without the lookup caches; see the cache field.
					cache = false;
				} else {
					egDbFile = new String(egMgrConfigDir + egDbConfigFile);
				}
				if (dbFile == null)
					dbFile = new File(egDbFile);
				// Parsed here once; later reloads build a new IniFile through its single-argument
				// constructor.
				dbFilePtr = new IniFile(egDbFile, false);
				String timeout = dbFilePtr.getValue(dbProperties,
						"sql.conntimeout"); //$NON-NLS-1$
				try {
					if (timeout != null && timeout.length() > 0)
						queryTimeout = Integer.parseInt(timeout) / 2;
					if (queryTimeout < 10)
						queryTimeout = 10;
				} catch (Exception e) {
					queryTimeout = 60;
				}
				initDbInfo(egDbFile, entity);
				// Assigned after initDbInfo so the early return above fires only for a fully
				// loaded state, and before lastModified and lastSize, which read it for entities
				// other than the agent.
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
		// Decides the adapter once: exactly "EgMsSqlAdapter", compared case-sensitively, sets
		// isSqlAdapter, and any other value, a misspelt one included, sets isOraAdapter.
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
	 * Reloads unconditionally, unlike the one-argument form: it resets dbFileName, records time
	 * and size, parses the file and reinitialises. Its cache argument is passed only to IniFile
	 * and hides the static cache field inside this constructor.
	 */
	public EgDbInfo(String entity, boolean cache) {
		this.entity = entity;
		aggregateInfo = new EgAggregateInfo(entity);
		synchronized (infoColumn) {
			if (entity.equals("agent")) //$NON-NLS-1$
				dbFileName = new String(egAgentConfigDir + egDbConfigFile);
			else
				dbFileName = new String(egMgrConfigDir + egDbConfigFile);
			// The inner block takes the same lock again, which Java's reentrant monitors permit.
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
	 * Returns dbServType when it is already set; otherwise reads DB_Server_Type from the manager
	 * file into the static field. The file is parsed on each call, before the cached value is
	 * checked.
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
	 * The local dbServType hides the static field and starts out null, so the read branch is taken
	 * on each call: this variant rereads the given entity's file every time and leaves the shared
	 * dbServType unchanged.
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
	 * The agent asks the File directly; other entities go through IniFile.getLastModified with the
	 * stored path.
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

	/**
	 * A missing or empty RecreateTables counts as yes: "" or "TRUE" give true, while "no" or "0"
	 * give false.
	 */
	public boolean recreateTables() {
		checkForUpdate();
		String value = null;
		String entry = "RecreateTables"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value == null || value.length() == 0
				|| value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("true"))
			return true;
		return false;
	}

	/**
	 * Opposite default to recreateTables: a missing value gives false, and only yes or true in any
	 * case give true.
	 */
	public boolean restartOnCorruption() {
		checkForUpdate();
		String value = null;
		String entry = "RestartOnCorruption"; //$NON-NLS-1$
		synchronized (infoColumn) {
			value = dbFilePtr.getValue(managerSettingsSection, entry);
		}
		if (value != null
				&& (value.equalsIgnoreCase("yes") || value
						.equalsIgnoreCase("true"))) {
			return true;
		}
		return false;

	}

	/**
	 * Double-checked reload: a cheap unlocked comparison of modification time and size, then the
	 * same comparison under the lock, so one of several threads noticing the change performs the
	 * reload. Only the thread that reloaded gets true. An edit that leaves both the timestamp and
	 * the size unchanged is not detected.
	 */
	public boolean checkForUpdate() {
		long ts = lastModified();
		long size = lastSize();
		if (ts == lastModifiedTime && lastSize == size)
			return false;

		synchronized (infoColumn) {
			// Another thread may have reloaded while this one waited for the lock.
			ts = lastModified();
			size = lastSize();
			if (ts == lastModifiedTime && lastSize == size)
				return false;
			if (dbFile == null)
				dbFile = new File(dbFileName);
			lastModifiedTime = lastModified();
			lastSize = lastSize();
			dbFilePtr = new IniFile(dbFileName);
			initDbInfo(dbFileName, entity);
			return true;
		}
	}
	/**
	 * Reloads without comparing time or size; update() uses it after the mapping methods save the
	 * file, so the caches reflect what was just written.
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
	 * Builds the seven lines of a [DB_PROPERTIES] section in the file's own text form: the header
	 * first, then key=value for the six connection keys in a fixed order. Values are copied as
	 * read, the password without EgCrypt.decrypt, and a null value appears as "null" through
	 * string concatenation.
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
	 * Falls back to 14 for a missing, empty, non-numeric, zero or negative value; "30" gives 30
	 * and "-5" gives 14.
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

	/**
	 * Returns the stored text unchanged, or "Day" when unset.
	 */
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
	 * The stored value is in minutes, as the inline note says, and is returned in milliseconds:
	 * "90" gives 90 * 60000 = 5400000. Unset gives -1, and non-numeric text makes Long.parseLong
	 * throw to the caller.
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

	/**
	 * Returns the raw TrendTime text with no default, so callers get whatever getValue yields for
	 * a missing key.
	 */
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
	 * Here any parse failure also falls back to 14, while a negative number is returned as it is.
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
	 * Same pattern as the clean periods below: -1 when unset, and a non-numeric value throws
	 * NumberFormatException out of the method.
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

	/**
	 * Reads EventHistoryCleanPeriod; -1 tells the caller the period is not configured.
	 */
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

	/**
	 * DetailedDiagnosisCleanPeriod, with -1 when absent.
	 */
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

	/**
	 * Reads the key DesktopMeasurementCleanPeriod, spelled differently from the method name.
	 */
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

	/**
	 * Counterpart of setDbIniHourly, which stores the same key.
	 */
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
	 * Parsed as a double, so a fractional limit such as "0.75" is kept; -1 when unset.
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
	 * Defaults to 3 when unset, while MaxCleanDays above defaults to -1.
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

    /**
     * Defaults for the three trend granularities are 10, 120 and 360 when unset; a non-numeric
     * value throws.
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

    /**
     * Defaults to 60 when unset; the threshold and trend variants below default to 12 * 60 = 720.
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
     * Per-test entry of TABLE_DELETE_PERIODS read as a long; absent or unparsable values give -1,
     * so callers can fall back to a default.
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
     * Per-test override from DELETION_INTERVALS_SPECIFIC; -1 when absent, while a non-numeric
     * value throws.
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
     * Super-manager installs get a sorted copy without duplicates, so {"b","a","b"} becomes
     * {"a","b"} in TreeSet's case-sensitive natural order. Other installs get EgThresholdInfo's
     * array unchanged, which may be null.
     */
    public String[] getAllTests() {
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

        // Reverse lookup: scans MEASUREMENT_DB_MAPPING for a key starting with "testName:" whose
        // column value equals columnName ignoring case, and returns the key after its first ':'.
        // The entry "DiskTest:Usage=C7" with column "c7" gives "Usage"; the first match in file
        // order wins.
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

        // Only non-empty answers are cached, so a column with no measure is rescanned on each
        // call.
        if (cache) {
            String value = (String) measureColumnMap.get(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        }

        // Snapshot compared before caching; see lastUpdatedTime.
        long ptr = lastUpdatedTime;


        String[] allVariables = null;
        Vector<String> allValues = null;
        // The loop pairs index i of both results, so it relies on getVariables and getAllValues
        // returning the section in the same order.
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
     * For a super manager the first spelling of each measure is kept, compared ignoring case, so
     * {"Usage","USAGE","Free"} becomes {"Usage","Free"}; an empty result becomes null there
     * instead of an empty array.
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

        // For each measure of the test that EgTablesInfo places in layerName, returns its column
        // followed by that column plus stateSuffix, in file order: columns C7 and C9 with state
        // suffix S give {C7, C7S, C9, C9S}.
        checkForUpdate();

        if (testName == null) {
            return new String[0];
        }

        StringBuffer temp = new StringBuffer(256);
        temp.append(testName);
        temp.append(":");
        temp.append(layerName);
        String key = temp.toString();

        // Created lazily under a double check; a fresh testColumnMap goes with it so no entry can
        // come from an earlier EgTablesInfo.
        if (tablesInfo == null) {
            synchronized (EgDbInfo.infoColumn) {
                if (tablesInfo == null) {
                    tablesInfo = new EgTablesInfo(entity);
                    testColumnMap = new Hashtable<String, String[]>();
                }
            }
        }
        // Layer membership comes from EgTablesInfo, so a change reported there discards all cached
        // per-layer lists.
        if (tablesInfo.checkForUpdate()) {
            synchronized (EgDbInfo.infoColumn) {
                testColumnMap = new Hashtable<String, String[]>();
            }
        }

        if (cache) {
            String[] value = (String[]) testColumnMap.get(key);
            // Empty arrays are not served from the cache, so a test with no columns in the layer
            // is recomputed each time.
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
        for (int i = 0; i < allVariables.length; i++) {
            if (allVariables[i].startsWith(threshName)) {
                int index = allVariables[i].indexOf(':');
                if (index >= 0) {
                    String measForImprovement = allVariables[i].substring(index + 1);
                    if (tablesInfo.isMeasureInLayer(testName, measForImprovement, layerName)) {
                        String column = allValues.get(i);
                        // A super manager drops a later column whose upper-case form was already
                        // seen, together with its state column.
                        if (EgInstallInfo.isSuperManager) {
                            //check duplication
                            String upperCaseColName = column.toUpperCase();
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
        if (cache && columnNamesForTest != null) {
            synchronized (stateColumn) {
                // Stored only if no reload happened since the snapshot.
                if (ptr == lastUpdatedTime) {
                    testColumnMap.put(key, columnNamesForTest);
                }
            }
        }
        return columnNamesForTest;
    }

    //WILL RETURN AN EMPTY STRING ARRAY IF MEASURE IS NOT FOUND
    public String[] getColumnNamesForTest(String testName) {
        // Returns all values mapped under "testName:" in file order, which includes the columns of
        // "measure:state" entries; a super manager drops repeats compared ignoring case.
        checkForUpdate();

        if (cache) {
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
        // Empty results are not cached.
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
        // Returns the key part after "testName:" of each entry, not the mapped columns: entries
        // "DiskTest:Usage" and "DiskTest:Usage:state" give {"Usage", "Usage:state"}.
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

        // Forward lookup of the exact key "testName:measName" as a direct IniFile read, with no
        // cache of its own.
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
     * Returns two entries, lower bound then upper bound, or null if the measure has no column.
     */
    public String[] getThresholdColumnsForMeasure(String testName, String measure) {
        // The update check runs once here, so the column lookup is told to skip it. With column
        // C7, lower-bound suffix L and upper-bound suffix U the result is {C7L, C7U}.
        checkForUpdate();
        String[] thresholdColumns = new String[2];
        String measureCol = getColumnForMeasure(testName, measure, false);
        if (measureCol == null || measureCol.equals(""))
            return null;
        thresholdColumns[0] = measureCol + lbsuffix;
        thresholdColumns[1] = measureCol + ubsuffix;
        return thresholdColumns;
    }

    /**
     * Of the table-name getters, this one alone checks for file changes first.
     */
    public String getTopologyTable() {
        checkForUpdate();
        String tTable = null;
        synchronized (infoColumn) {
            tTable = dbFilePtr.getValue(configTablesSection, "TopologyTable");
        }
        return tTable;
    }

    /**
     * Makes sure dbFile exists, then reloads unconditionally; the mapping updaters call it after
     * saving so the lookups see the new mapping.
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
     * These CONFIG_TABLES getters do not call checkForUpdate, so they return names as of the last
     * reload.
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
     * Threshold tables are named by appending thresholdSuffix to the test name.
     */
    public String getThresholdTableForTest(String testName) {
        return testName + thresholdSuffix;
    }

    /**
     * Tables carry the name of their test, so the mapping is the identity, as in getTableForTest.
     */
    public String getTestForTable(String testTable) {
        return testTable;
    }

    public ArrayList<String> getDDDFields(String testName) {
        String DDD_Fields = getDDDFieldsList(testName);
        if (DDD_Fields == null || DDD_Fields.length() == 0) {
            return null;
        }
        // Empty entries survive the split: "A,,B" gives [A, "", B].
        return myTokenizer(DDD_Fields, ',');
    }

    /**
     * Splits on one character and keeps empty pieces, unlike StringTokenizer: "a,,b" gives [a, "",
     * b] and "a," gives [a, ""]; null or empty input gives null.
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

    /**
     * Joins, in file order, the column values of entries whose key starts with testName + "_DDD:",
     * separated by commas. The result, even an empty one, stays cached in dddFields until the next
     * reload, whatever the cache flag says.
     */
    public String getDDDFieldsList(String testName) {
        checkForUpdate();
        String result = null;
        // Unlocked fast path; the map is checked again under the lock before building.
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

            // Each match is prefixed with a comma and the leading one is cut below: values A and B
            // build ",A,B" and then "A,B".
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
            if (result.startsWith(",")) {
                result = result.substring(1);
            }

            dddFields.put(testName, result);
            return result;
        }
    }

	/**
	 * Builds the comma-separated column list for an insert into tableName, chosen by name suffix:
	 * threshold tables get their keys plus each measure's lower and upper bound columns, trend
	 * tables add a state-count column per measure, config test tables get their fixed columns, and
	 * other tables their keys plus each measure's value and state columns. Null when a needed
	 * mapping is missing.
	 */
	public String getColumnListForTable(String tableName)
	{
		if(tableName.equals(""))
		{
			logToTmpFile("OOOOOOPS tableName " + tableName);
			System.out.println("OOOOOOPS tableName " + tableName);			
			return null;
		}
		checkForUpdate();
		
		if(cache)
		{
			String result = (String) tableColumnMap.get(tableName);
			if (result != null && result.length() > 0)
			{
				return result;
			}
		}

		// thresholdSuffix is tested first and any name ends with an empty string, so an empty
		// suffix would route all tables into the threshold branch; the log line records that
		// state.
		if(thresholdSuffix==null || thresholdSuffix.length() == 0 )
		{
			logToTmpFile("BUG IN EG DB INFO!!!");
		}
	   
		String columnList = null;
		
		// the cache is only filled if the db info was not reloaded meanwhile
		long saveTime = lastUpdatedTime;
		
		if(tableName.endsWith(thresholdSuffix))
		{
			// The test name is the text before the first occurrence of the suffix: with suffix _X,
			// "DiskTest_X" gives "DiskTest".
			String realTestName = tableName.substring(0,tableName.indexOf(thresholdSuffix));
			if(realTestName.equals(""))
			{
				logToTmpFile("OOOOOOOOOOOOOOOOOPS realTestName " + realTestName + " " + tableName);
				return null;
			}
			columnList = getThresholdTableIndices();

			String[] measures = getMeasurementsForTest(realTestName);
			if (measures != null)
			{
				int len = measures.length;
				for (int i=0; i < len;  i++)
				{
					// Measures without a mapped column get null here and are left out of the list.
					String[] lbub = getThresholdColumnsForMeasure(realTestName,measures[i]);
					if (lbub!=null && lbub.length == 2)
					{
						// append the lower and upper bound columns of the measure
						columnList += ("," + lbub[0]+ "," + lbub[1]);
					}
				}
			} else {
				return null;
			}
			if(cache && columnList!=null && columnList.length()>0)
			{
				synchronized (infoColumn) {
					if(saveTime == lastUpdatedTime )
						tableColumnMap.put(tableName,columnList);
				}
			}
			return columnList;
		}else if(tableName.endsWith(trendSuffix)){
			// Same derivation of the test name as for threshold tables, without the empty-name
			// guard.
			String realTestName = tableName.substring(0,tableName.indexOf(trendSuffix));
			String stateCountSuffix = null;
			columnList = getTrendTableIndices();

			String[] measures = getMeasurementsForTest(realTestName);

			int len = 0;
			if (measures != null)
				len = measures.length;
			else
				return null;

				// Read once for all measures of this table.
				synchronized(infoColumn){
					stateCountSuffix = dbFilePtr.getValue(testTablesSection, "StateCountSuffix");
				}

				for (int i=0; i < len;  i++)
				{
					String[] lbub = getThresholdColumnsForMeasure(realTestName,measures[i]);
					if (lbub!=null && lbub.length == 2) {
						columnList += ("," + lbub[0] + "," + lbub[1]);
						String measure = getColumnForMeasure(realTestName, measures[i], false);
						if( measure !=null) {
							// Each measure contributes its lower bound, its upper bound and then
							// its column plus StateCountSuffix: column C7 with suffixes L, U and N
							// adds ",C7L,C7U,C7N".
							columnList += ("," + measure + stateCountSuffix);
						} 
					}
				} 
		
			if(cache && columnList!=null && columnList.length()>0)
			{
				synchronized (infoColumn) {
					if(saveTime == lastUpdatedTime )
						tableColumnMap.put(tableName,columnList);
				}
			}
			return columnList;
		}
		else{
			// Config tests are recognised by name through EgInstallInfo.
			boolean isConfigTest = EgInstallInfo.isConfigTest(tableName);
			if(!isConfigTest){
				// Plain test tables start from the six key columns of testTableIndices.
				columnList = getTestTableIndices();

				String realTestName = getTestForTable(tableName);
				
				String[] measures = getMeasurementsForTest(realTestName);
				if(measures==null){

					System.out.println("Measures is NULL for "+ tableName+ " $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ ");
					return null;
				}
				// The cache is consulted again under the lock because another thread may have
				// filled it since the first check.
				synchronized (infoColumn) {					
	  				if(cache){
						String result = (String) tableColumnMap.get(tableName);
						if (result != null && result.length() > 0)
						{
							return result;
						}
					}

					for (int i = 0; i < measures.length; i++)
					{
						// Keys use tableName as the test prefix, valid because tables carry their
						// test's name; each measure adds its value column and the column of
						// "measure:state". A measure with no mapping ends the branch with null
						// after logging, so this branch does not return a partial list.
						String newfield = dbFilePtr.getValue(measureDbSection , tableName + ":" + measures[i] );
						if(newfield!=null && !newfield.equals(""))
						{
							columnList+=(',' + newfield);
							newfield = dbFilePtr.getValue(measureDbSection , tableName + ':' + getStateFieldForMeasure(measures[i]));
							columnList+=(',' + newfield);
						}else{
							
							logToErrorFile(
								"INFO",
								"DbInfo:getColumnListForTable","Table: "+tableName+" measure: "+measures[i]);
							
							System.out.println("New field is null for "+measureDbSection + " " + tableName + " "+ measures[i] + " $$$$$$$$$$$$$$$$$$");
	  						System.out.println("Last Modified " + lastModifiedTime + " Last Size " + lastSize );
	  						System.out.println("Current time " + dbFile.lastModified() + " Current Size " + dbFile.length() );
							return null;
						}
					}
				}
			}
			else{
				// A config test table's columns are fixed; the loop only checks that each measure
				// has a mapping and returns null otherwise.
				columnList = getConfigTestTableIndices();

				String realTestName = getTestForTable(tableName);
				
				String[] measures = getMeasurementsForTest(realTestName);
				synchronized (infoColumn) {
					for (int i = 0; i < measures.length; i++){
						String newfield = dbFilePtr.getValue(measureDbSection , tableName + ":" + measures[i] );
						if(newfield==null || newfield.equals("")) return null;
					}
				}
			}

			// Reached by both the plain and the config branch.
			if(cache && columnList!=null && columnList.length()>0) {
				synchronized(infoColumn) {
					if(saveTime == lastUpdatedTime ){
						tableColumnMap.put(tableName,columnList);
					}
				}
				System.out.println("Fields found for "+ tableName);
			}else{
				System.out.println("************** Fields not found for "+ tableName);
			}
			return columnList;
		}
	}

	/**
	 * State entries are keyed as "measure:state", the names written by updateMeasureDbMapping.
	 */
	private String getStateFieldForMeasure(String measure)
	{
		if(measure == null) return null;
		StringBuffer buf = new StringBuffer(256);
		buf.append(measure);
		buf.append(":state");
		return buf.toString();
	}

	public String getTrendTableForTest(String testName)
	{
		String tableName = getTableForTest(testName);
		String tTable = tableName + trendSuffix;

		return tTable;
	}

	/**
	 * Same reload as forceTheUpdate, but also creates the File handle when it is missing.
	 */
	public void init()
	{
		synchronized (infoColumn) {
			if( dbFile == null ) dbFile = new File(dbFileName);
			lastModifiedTime = lastModified();
			lastSize = lastSize();
			dbFilePtr = new IniFile(dbFileName);
			initDbInfo(dbFileName,entity);
		}

	}

 public static String getTableForTest(String testName){
	return testName;
}

 /**
  * Name of the upper-bound column derived from a measure or column name by appending ubsuffix.
  */
 public String getUpperBoundForMeasure(String measureName)
{
  String result = measureName + ubsuffix;
  return result;
}

/**
 * StateCountSuffix is reread on each call instead of being kept like the other suffixes.
 */
public String getStateCountForMeasure(String measureName)
{
  String stateCountSuffix = null;
  synchronized(infoColumn)
  {
  	stateCountSuffix = dbFilePtr.getValue(testTablesSection, "StateCountSuffix");
  }
  String result = measureName + stateCountSuffix;
  return result;
}

  /**
   * initDbInfo stores this in stateSuffix; a direct caller gets the value currently in the file.
   */
  public String getStateSuffix(){
  	String suffix = null;
  	synchronized(infoColumn)
  	{
		suffix = dbFilePtr.getValue(testTablesSection , "StateSuffix");
  	}
  	return suffix;
  }

public String getLowerBoundForMeasure(String measureName)
{
 String result = measureName + lbsuffix;
 return result;
}

/**
 * Writes into the shared dbFilePtr; the private overload lets the mapping updaters write into
 * their own IniFile, which they save themselves.
 */
public void mapMeasureToDb(String testName, String measureName, String fieldName){
	mapMeasureToDb(testName, measureName, fieldName, dbFilePtr);
}

private void mapMeasureToDb(String testName, String measureName, String fieldName, IniFile filePtr)
{
	synchronized (infoColumn) {
		filePtr.setValue(measureDbSection, testName + ':' + measureName, fieldName);
	}

}

/**
 * Stores the text as given under MANAGER_SETTINGS for getMeasurementCleanPeriod to read back; no
 * number check is made here.
 */
public void setDbIniMeas(String days)
{
	synchronized (infoColumn) {
		dbFilePtr.setValue(managerSettingsSection, "MeasurementCleanPeriod" , days);
	}

}

/**
 * Daily counterpart, stored under DailyCleanPeriod for getDailyCleanPeriod.
 */
public void setDbIniDaily(String days)
{
	synchronized (infoColumn) {
		dbFilePtr.setValue(managerSettingsSection, "DailyCleanPeriod" , days);
	}

}

public void setDbIniHourly(String days)
{
	synchronized (infoColumn) {
		dbFilePtr.setValue(managerSettingsSection, "HourlyCleanPeriod" , days);
	}

}

public void setDbIniMonthly(String days)
{
	synchronized (infoColumn) {
		dbFilePtr.setValue(managerSettingsSection, "MonthlyCleanPeriod" , days);
	}

}

/**
 * Returns the raw "pools" entry of DB_PROPERTIES.
 */
public String getObjVars()
{
	String pools = null;
  	synchronized (infoColumn){
		pools = dbFilePtr.getValue(dbPropsSection , "pools");
	}
	return pools;
}

/**
 * Key names of DB_PROPERTIES as IniFile lists them.
 */
public String[] getDbVars()
{
	String[] names = null;
  	synchronized (infoColumn){
		names = dbFilePtr.getVariables(dbPropsSection);
	}
	return names;
}

/**
 * Splits PoolNames on commas without trimming; StringTokenizer drops empty pieces, so "a,,b" gives
 * [a, b]. Null when the key is unset or empty.
 */
public  ArrayList getThreadPoolNames()
{
	String propertyName = "PoolNames";
	String poolNames = null;
  	synchronized (infoColumn) {
		poolNames = dbFilePtr.getValue(threadPropsSection, propertyName);
	}

	ArrayList poolNamesList = null;
	if((poolNames!= null) && (poolNames.length()>0))
	{
		poolNamesList = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(poolNames, ",");
		String name = null;
		while(tokenizer.hasMoreTokens())
		{
			name = tokenizer.nextToken();
			poolNamesList.add(name);
		}
	}

	return poolNamesList;
}

public String getDbDrivers()
{
	String propertyName = "drivers";
	String driverNames = null;
  	synchronized (infoColumn) {
		driverNames = dbFilePtr.getValue(dbPropsSection, propertyName);
	}

	return driverNames;
}

/**
 * The key is db + ".driver", so db "sql" reads sql.driver, the same key getEntriesForAgent lists.
 * The key must be present because trim is called on the value directly; the same holds for the
 * per-database getters below.
 */
public String getDriverForDb(String db)
{
	String prop = db + ".driver";
	String driver = null;
  	synchronized (infoColumn) {
		driver = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}

	return driver;
}

public String getUserForDb(String db)
{
	String prop = db + ".user";
	String user = null;
  	synchronized (infoColumn) {
		user = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}

	return user;
}

/**
 * The stored text is trimmed and passed through EgCrypt.decrypt before it is returned.
 */
public String getPasswdForDb(String db)
{
	String prop = db + ".password";
	String password = null;
  	synchronized (infoColumn) {
		password = EgCrypt.decrypt(dbFilePtr.getValue(dbPropsSection, prop).trim());
	}

	return password;
}

public String getNtlmV2ForDb(String db)
{
	String prop = db + ".ntlmv2";
	String ntlmv2 = null;
  	synchronized (infoColumn) {
		ntlmv2 = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}

	return ntlmv2;
}

public String getUrlForDb(String db)
{
	String prop = db + ".url";
	String url = null;
  	synchronized (infoColumn) {
		url = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}
	return url;
}

public String getMaxconnsForDb(String db)
{
	String prop = db + ".maxconns";
	String maxconns = null;
  	synchronized (infoColumn) {
		maxconns = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}

	return maxconns;
}

public String getInitconnsForDb(String db)
{
	String prop = db + ".initconns";
	String initconns = null;
  	synchronized (infoColumn) {
		initconns = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}

	return initconns;
}

/**
 * The key is "poolName.propName" inside THREADPOOL_PROPERTIES.
 */
public String getThreadPoolProperties(String poolName , String propName)
{
	String prop =null;
	String propValue = null;
	prop = new StringBuffer().append(poolName).append(".").append(propName).toString();
  	synchronized (infoColumn) {
		propValue =  dbFilePtr.getValue(threadPropsSection, prop).trim();
	}
	return propValue;
}

public  String getLogintimeoutForDb(String db)
{
	String prop = db + ".logintimeout";
	String logintimeout = null;
  	synchronized (infoColumn) {
		logintimeout = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}
	return logintimeout;
}

/**
 * Unlike the other per-database getters, the two timeout getters check for file changes first.
 */
public String getConntimeoutForDb(String db)
{
	checkForUpdate();
	String prop = db + ".conntimeout";
	String conntimeout = null;
  	synchronized (infoColumn) {
		conntimeout = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}

	return conntimeout;
}

/**
 * An empty value becomes "120".
 */
public String getShortConntimeoutForDb(String db)
{
	checkForUpdate();
	String prop = db + ".shortconntimeout";
	String conntimeout = null;
  	synchronized (infoColumn) {
		conntimeout = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}
	if (conntimeout == null || conntimeout.length() == 0)
	{
		conntimeout = "120";
	}
	return conntimeout;
}

/**
 * Joins the names with ':' into one CONFIG_DB_MAPPING entry: [A, B, C] becomes "A:B:C" and an
 * empty list stores "". It writes into the IniFile passed in, which the caller saves.
 */
public void setConfigTableFields(String confTable, ArrayList uniqueFields, IniFile filePtr)
{
	String columns = new String("");
	int len = uniqueFields.size();
	if(len > 0)
	{
		columns += (String) uniqueFields.get(0);
		for(int i=1;i<len;i++){
			columns += ':' + (String) uniqueFields.get(i);
		}
	}
	synchronized (infoColumn) {
		filePtr.setValue(configDbSection, confTable , columns);
	}

}

/**
 * Inverse of setConfigTableFields: "A:B:C" gives {A, B, C}; StringTokenizer skips empty pieces,
 * and a missing or empty entry gives null.
 */
public String[] getConfigTableFields(String confTable)
{
  	checkForUpdate();
	String columns = null;
  	synchronized(infoColumn){
		columns = dbFilePtr.getValue(configDbSection , confTable);
	}

	if(columns == null || columns.equals("") ) return null;
	StringTokenizer tokens = new StringTokenizer(columns, ":");
	String[] tokenArray = new String[tokens.countTokens()];
	int i = 0;
	while(tokens.countTokens() > 0)
	{
		String token = tokens.nextToken();
		tokenArray[i] = token;
		i++;
	}

   return tokenArray;
}

	/**
	 * Wraps a column for text output in the adapter's syntax: to_char with DD/MM/YYYY HH24:MI:SS,
	 * or convert with style 103, which is dd/mm/yyyy. Null while neither adapter flag is set.
	 */
	public String dbColumnToChar(String columnName)
	{
		if(isOraAdapter)
		{
			return "to_char(" + columnName + ",'DD/MM/YYYY HH24:MI:SS')";
		}else if(isSqlAdapter)
		{
			return "convert(datetime," + columnName + ",103)";
		}
		return null;
	}

/**
 * -1 for a missing, negative or non-numeric value; "0" is returned as 0.
 */
public long getOldDataIgnorePeriod()
{
	checkForUpdate();
	String oldDataIgnorePeriod = null;
	long period = -1;
  	synchronized(infoColumn)
	{
		oldDataIgnorePeriod = dbFilePtr.getValue(managerSettingsSection , "OldDataIgnorePeriod");
	}
	if((oldDataIgnorePeriod) == null || oldDataIgnorePeriod.length() ==0) return -1;
	try {
		period =  Long.parseLong(oldDataIgnorePeriod);
		if(period >= 0)
	  		return period;
		else
			return - 1;
	} catch (Exception e) {}

	return -1;
}

	/**
	 * Placeholder form of dbDate for prepared statements; every case without isOraAdapter uses the
	 * convert form.
	 */
	public String dbDateString()
	{
		if(isOraAdapter)
		{
			return "to_date(?,'DD/MM/YYYY HH24:MI:SS')";
		}else{
			if(isSqlAdapter)
				return "convert(datetime,?,103)";
			return "convert(datetime,?,103)";
		}
	}

	/**
	 * Wraps a "dd/MM/yyyy HH:mm:ss" text in the adapter's conversion. Text already containing
	 * "to_date" or "convert(datetime" comes back unchanged, so applying it twice does no harm;
	 * with neither flag set the input is returned as is.
	 */
	public String dbDate(String dateString)
	{
		String dbString = null;
		if(isOraAdapter && dateString.indexOf("to_date") == -1)
		{
			dbString = "to_date('"+dateString+"','DD/MM/YYYY HH24:MI:SS')";
			return dbString;
		}else{
			if(isSqlAdapter && dateString.indexOf("convert(datetime") == -1)
				dbString = "convert(datetime,'"+dateString+"',103)";
			else
				return dateString;
			return dbString;

		}
	}

	/**
	 * Two steps: a lookup by HOST_NAME chooses between an INSERT and an UPDATE whose timestamp is
	 * inlined via dbDate, then that statement runs in manual-commit mode with the host name bound.
	 * True when a row was affected. A null host-name leaves the SQL null, the second step fails
	 * inside its try, and the result is false.
	 */
	public boolean updateDesktopAgentInfo(Hashtable desktopAgentInfo ,Connection conn) throws Exception
	{
		EgDateInfo date = new EgDateInfo();
		String currDate = dbDate(date.egetDate() );
		String name = (String) desktopAgentInfo.get("host-name");
		PreparedStatement st = null;
		ResultSet rs= null;
		String sql =null;		
		boolean updateStatus = false;
		boolean isSiteNameAvailable = false;

		try{
			if(name != null)
			{
				StringBuffer buf = new StringBuffer();
				buf.append("select * from desktop where HOST_NAME=?");
				sql = buf.toString();
				st = conn.prepareStatement(sql);
				st.setString(1, name);
				rs = st.executeQuery();
				if(rs.next())
				{
					isSiteNameAvailable = true;
				}

				if(!isSiteNameAvailable)
				{
					buf = new StringBuffer();
					buf.append("insert into desktop(HOST_NAME,LAST_MODIFIED_TIME) ");
					buf.append("values (?,");
					buf.append(currDate).append(")");
				}else
				{
					buf = new StringBuffer();
					buf.append("update desktop set ");
					buf.append("LAST_MODIFIED_TIME=").append(currDate);
					buf.append(" where HOST_NAME=?");
				}
				sql = buf.toString();
				closeResultSet(rs);
				closeStmt(st);

			}
		}catch(Exception e)
		{
			String dbExceptionMsg = e.toString();
			// The indexOf(...) > 0 tests look for the exception class name after the start of
			// toString(), as in "java.sql.SQLException: ...", together with the driver text
			// "Invalid state"; the same check recurs throughout this class.
			if(dbExceptionMsg != null && dbExceptionMsg.indexOf("SQLException") > 0 && dbExceptionMsg.indexOf("Invalid state")> 0)
			{
				EgInstallInfo.inValidConnections.put(conn,"1");
			}
			closeResultSet(rs);
			closeStmt(st);
		}
		try {
			// Manual commit around the single statement; the catch also restores auto-commit so
			// the connection is handed back in its default mode.
			conn.setAutoCommit(false);
			st = conn.prepareStatement(sql);
			st.setString(1, name);
			int status = st.executeUpdate();
			if(status > 0)
			{
				updateStatus  = true;
			}
			conn.commit();
			closeStmt(st);
			conn.setAutoCommit(true);
		}catch(Exception e)
		{
			try {
					conn.commit();
			}catch(Exception rbEx){}
			closeStmt(st);
			try{
				conn.setAutoCommit(true);
			}catch(Exception f){}
		}
		return updateStatus;
	}

	/**
	 * Rows of the desktop table modified within the given number of hours. The isSqlAdapter branch
	 * uses DATEADD; the other subtracts days, so 6 hours gives 60*6/1440 = 0.25 days. Column 1
	 * becomes the agent name, and a failure returns the agents read before it.
	 */
	public List getExistingDesktopAgents(int hours,Connection conn)
	{
		EgDateInfo date = new EgDateInfo();
		String currDate = dbDate(date.egetDate() );
		Statement st = null;
		ResultSet rs= null;
		String sql =null;		
		String hoursSql = "";
		DesktopAgent desktop = null;
		List agents = new ArrayList();

		try{
			if(isSqlAdapter)
				hoursSql = "select * from desktop WITH(NOLOCK) where LAST_MODIFIED_TIME between DATEADD(HOUR,-" + hours + "," + currDate +") and "+ currDate;
			else
				hoursSql = "select * from desktop where LAST_MODIFIED_TIME between "+ currDate +"-(60*" + hours + ")/1440 and "+ currDate;

			sql = hoursSql;
			st = conn.createStatement();
			rs = st.executeQuery(sql);
			while(rs.next())
			{
				desktop = new DesktopAgent();
				desktop.setName(rs.getString(1));
				agents.add(desktop);
			}

			closeResultSet(rs);
			closeStmt(st);
			
		}catch(Exception e)
		{
			String dbExceptionMsg = e.toString();
			if(dbExceptionMsg != null && dbExceptionMsg.indexOf("SQLException") > 0 && dbExceptionMsg.indexOf("Invalid state")> 0)
			{
				EgInstallInfo.inValidConnections.put(conn,"1");
			}
			closeResultSet(rs);
			closeStmt(st);
			e.printStackTrace();
		}
		return agents;
	}

	/**
	 * Deletes desktop rows not modified within the given number of hours, using the same date
	 * arithmetic as getExistingDesktopAgents; false when the statement fails.
	 */
	public boolean deleteDesktopAgentInfo(int hours,Connection conn)
	{
		EgDateInfo date = new EgDateInfo();
		String currDate = dbDate(date.egetDate() );
		Statement st = null;
		String sql =null;
		String hoursSql = "";
		boolean deleteStatus = false;

		try{
				if(isSqlAdapter)
					hoursSql = "delete from desktop where last_modified_time <= DATEADD(HOUR,-"+ hours +"," +currDate+ ")";
				else
					hoursSql = "delete from desktop where last_modified_time <="+ currDate +"-(60*" + hours + ")/1440";

				if(hoursSql != null && hoursSql.length() != 0){
					sql = hoursSql;
					st = conn.createStatement();
					st.executeUpdate(sql);
					deleteStatus = true;
				}
		}catch(Exception e)
		{
			String dbExceptionMsg = e.toString();
			if(dbExceptionMsg != null && dbExceptionMsg.indexOf("SQLException") > 0 && dbExceptionMsg.indexOf("Invalid state")> 0)
			{
				EgInstallInfo.inValidConnections.put(conn,"1");
			}
			e.printStackTrace();
			return false;
		}finally{
			closeStmt(st);
		}
		return deleteStatus;
	}

    /**
     * One '?' per test name, so three tests give "test_name in (?,?,?)", bound in list order.
     * returnType 0 collects host names, 1 collects DesktopAgent objects with name and latest
     * measure time, and other values leave the list empty. Any failure returns null, including an
     * empty test list, which leaves "in ()".
     */
    public ArrayList getRunningDesktopAgents(int lastinmins, ArrayList tests,
                                             int returnType, Connection pageDbConn) {
            String nowDate = null;
            EgDateInfo egDate = null;
            int outParamIndex;
            Statement stmt = null;
            ResultSet curResultSet = null;
            ArrayList desktopagents = null;

            egDate = new EgDateInfo();
            nowDate = egDate.egetDate();
            nowDate = dbDate(nowDate);


            desktopagents = new ArrayList();
            int size = tests.size();
            String testNames ="";
            String sql="";
            for (int i=0;i<size;i++){
                    if (i==size-1){
                            testNames =  testNames + "?";
                    }
                    else  testNames =  testNames + "?" + ",";
            }

            try {
                    // The time window is DATEADD by minutes, or on the other adapter now minus
                    // lastinmins/1440 days, so 30 minutes is 30/1440 of a day.
                    if (isSqlAdapter)
                    sql = "select trgt_host, max(msmt_time) from measure_last WITH(NOLOCK) where " +
                       "(" + "msmt_time between " +
                       "DATEADD(minute,-" + lastinmins + "," + nowDate + ")" +
                       " and " + nowDate + ") "+
                       "and test_name in (" + testNames +") group by trgt_host";
                    else sql = "select trgt_host, max(msmt_time) from measure_last where " +
                                         "(" + "msmt_time between " +
                                         nowDate + "-" + lastinmins + "/1440" +
                                         " and " + nowDate + ") "+
                                         "and test_name in" + "(" + testNames +") group by trgt_host";
                    if ( sql != null && sql.length() != 0) {
                            PreparedStatement ps = pageDbConn.prepareStatement(sql);
                            stmt = ps;
                            for (int i=0;i<size;i++){
                                    ps.setString(i+1, (String)tests.get(i));
                            }
                            curResultSet = ps.executeQuery();
                            while (curResultSet.next()) {
                                    if (returnType == 0) desktopagents.add(curResultSet.getString(1));
                                    else if (returnType == 1) {
                                            DesktopAgent da = new DesktopAgent();
                                            outParamIndex = 1;
                                            da.setName(curResultSet.getString(outParamIndex++));
                                            da.setLastAccessedTime(curResultSet.getString(outParamIndex++));
                                            desktopagents.add(da);
                                    }
                            }
                    }
            } catch (Exception e) {
                    String errMsg = e.toString();
                  if (errMsg != null && (errMsg.indexOf("SQLException") > 0) &&
                      (errMsg.indexOf("Invalid state") > 0))
                                            EgInstallInfo.inValidConnections.put(pageDbConn, "1");
                    e.printStackTrace();
                    desktopagents = null;
            } finally {
                    closeResultSet(curResultSet);
                    closeStmt(stmt);
            }
            return desktopagents;
    }

	/**
	 * Binds the given names as test_name values, collects the trgt_host values of rows inside the
	 * window, and returns those input names that also appear among the hosts, in input order. Null
	 * on failure.
	 */
	public ArrayList getRunningDesktopAgentsTests (int lastinmins, ArrayList agents,Connection pageDbConn){
		String nowDate = null;
		EgDateInfo egDate = null;
		Statement stmt = null;
		ResultSet curResultSet = null;
		ArrayList desktopagents = null, tests = null;

		egDate = new EgDateInfo();
		nowDate = egDate.egetDate();
		nowDate = dbDate(nowDate);

		
		desktopagents = new ArrayList();
		tests =(ArrayList) agents.clone(); 
		int size = agents.size();
		String agentNames ="";
		for (int i=0;i<size;i++){
			 if (i==size-1){ 
			 	agentNames  = agentNames + "?";
			 }
			 else  agentNames  = agentNames + "?" + ",";
		}
		try {
			String sql="";
			if (isSqlAdapter)
			sql = "select distinct trgt_host,test_name from measure_last WITH(NOLOCK) where " +
				   "(" + "msmt_time between " +
				   "DATEADD(minute,-" + lastinmins + "," + nowDate + ")" +
				   " and " + nowDate + ") "+ 
				   "and test_name in (" + agentNames +")";
			else sql = "select distinct trgt_host,test_name from measure_last where " +
					   	   "(" + "msmt_time between " +
					   	   nowDate + "-" + lastinmins + "/1440" +
					   	   " and " + nowDate + ") "+ 
					   	   "and test_name in" + "(" + agentNames +")";
			if ( sql != null && sql.length() != 0) {
				PreparedStatement ps = pageDbConn.prepareStatement(sql);
				stmt = ps;
				for (int i=0;i<size;i++){
					ps.setString(i+1, (String)agents.get(i));
				}
				curResultSet = ps.executeQuery();
				while (curResultSet.next()) {
					desktopagents.add(curResultSet.getString(1));
				}
			}
			// retainAll runs on the clone, so the caller's list is left unchanged.
			tests.retainAll(desktopagents);
		} catch (Exception e) {
			String errMsg = e.toString();
			if (errMsg != null && (errMsg.indexOf("SQLException") > 0)) { 
			if(errMsg.indexOf("Invalid state") > 0) {	
			  		EgInstallInfo.inValidConnections.put(pageDbConn, "1");
				}
			}
   			e.printStackTrace();
			tests = null;
		}
		finally {
			closeResultSet(curResultSet);
			closeStmt(stmt);
		}
		return tests;
	}

	/**
	 * Rewrites MEASUREMENT_DB_MAPPING for tests whose tables EgDbaseInfo lists as dynamic, using
	 * the tables' real columns. Changes go to a separate IniFile that is saved once if anything
	 * was mapped, and update() then reloads. False with no connection or no tests.
	 */
	public boolean updateMeasureDbMapping(Connection dbCon) {
		int measureIdx =0,maxMeasures ,dbColIdx;
		String measureName=null,dbColName=null;
		ArrayList tableFields = null;
		 boolean added =false;
		if (dbCon == null) return false;
		String[] tests = getAllTests();
		if (tests != null && tests.length > 0) {
		synchronized (writeFlag){
		IniFile dbIni =new IniFile(dbFileName,true);
		EgDbaseInfo egdbase = new EgDbaseInfo("manager");
		String[] dynaTables = egdbase.getDynamicTables();
		List dynaTableList = Arrays.asList(dynaTables);
		for (int i = 0; i < tests.length; i++) {
			boolean isConfigTest = EgInstallInfo.isConfigTest(tests[i]);
			String tableName = getTableForTest(tests[i]);
			if (!isConfigTest) {
				// Here only tables already registered as dynamic are remapped; the single-test
				// overload below handles the opposite case.
				if (dynaTableList.contains(tests[i])) {
					String[] measures = getMeasurementsForTest(tests[i]);
					tableFields = getDbColumns(tableName,dbCon);
					if (tableFields == null || tableFields.size() == 0) continue;
					added = true;
					// From measurementFieldStartIndex the loop takes two columns per measure:
					// columns [six keys, C1, C1S, C2, C2S] with measures [A, B] give A=C1,
					// A:state=C1S, B=C2, B:state=C2S. It needs exactly two columns per measure
					// after the keys, in measure order.
					measureIdx = 0;
					int tabCnt = tableFields.size();
					// each measure has a value column followed by a state column
					for (dbColIdx= EgDbInfo.measurementFieldStartIndex; dbColIdx<tabCnt;
											dbColIdx++,measureIdx++){
						dbColName = (String)tableFields.get(dbColIdx);
						measureName = measures[measureIdx];
						mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
						dbColIdx++;
						dbColName = (String)tableFields.get(dbColIdx);
						measureName = measures[measureIdx]+":state";
						mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
					}
				}	
			} else {
				// config test measures are mapped to their index
				String[] measures = getMeasurementsForTest(tests[i]);
				tableFields = getDbColumns(tableName,dbCon);
				if (tableFields == null || tableFields.size() <= 0) continue;
				if (measures == null || measures.length == 0) continue;
				maxMeasures = measures.length;
				added = true;
				for (int k =0;k<maxMeasures;k++) {
					measureName = measures[k];
					// Config tests map each measure to its position as text: measures [X, Y] give
					// X=0 and Y=1, the MSMT_NO values of their rows.
					dbColName = "" + k;
					mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
				}
			}
		}
		//see if there is anything to write.
		if (added)dbIni.saveFile();
		}
		// The reload runs after the writeFlag block, once the file has been saved.
		update();
		return added;
		}
		else return false;
	}

		public boolean updateMeasureDbMapping(Connection dbCon, String testName){
			return updateMeasureDbMapping(dbCon,testName,false);
		}

		public boolean updateMeasureDbMapping(Connection dbCon,
										  String testName, boolean ddd){
			// Delegates with a null type, which is later handed to addDynamicTable.
			return updateMeasureDbMapping(dbCon,testName, false,null);
		}

	/**
	 * Remaps one test, but only when its table is not yet listed as dynamic, the reverse of the
	 * no-argument version; after saving, it registers the table through addDynamicTable with type,
	 * through which createPartitionforTestTableInDb passes the partition's last day.
	 */
	public boolean updateMeasureDbMapping(Connection dbCon,
											  String testName, boolean ddd,String type) {
			 if (dbCon == null) return false;
			int measureIdx =0,maxMeasures ,dbColIdx;
	  		String measureName=null,dbColName=null;
	  		ArrayList tableFields = null;
			String tableName;
			boolean added = false;
	  		String[] tests = getAllTests();
	  		if (tests != null && tests.length > 0) {
 		  		synchronized (writeFlag){
	  			IniFile dbIni =new IniFile(dbFileName,true);
				EgDbaseInfo egdbase = new EgDbaseInfo("manager");
				String[] dynaTables = egdbase.getDynamicTables();
				List dynaTableList = Arrays.asList(dynaTables);
	  			for (int i = 0; i < tests.length; i++) {
	  				if(tests[i].equals(testName)){
					tableName = getTableForTest(tests[i]);
					if (!dynaTableList.contains(tests[i])){
						boolean isConfigTest = EgInstallInfo.isConfigTest(tests[i]);
		  				if (!isConfigTest) {
	  						String[] measures = getMeasurementsForTest(tests[i]);
							tableFields = getDbColumns(tableName,dbCon);
							if (tableFields == null || tableFields.size() == 0) continue;
							added = true;
							// Same two-columns-per-measure pairing as in the no-argument version.
							measureIdx = 0;
							int tabCnt = tableFields.size();
							// each measure has a value column followed by a state column
							for (dbColIdx= EgDbInfo.measurementFieldStartIndex; dbColIdx<tabCnt;
	  												dbColIdx++,measureIdx++){
								dbColName = (String)tableFields.get(dbColIdx);
								measureName = measures[measureIdx];
		  						mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
	  							dbColIdx++;
								dbColName = (String)tableFields.get(dbColIdx);
								measureName = measures[measureIdx]+":state";
								mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
							}
	  					}
						else {
	  						String[] measures = getMeasurementsForTest(tests[i]);
		  					tableFields = getDbColumns(tableName,dbCon);
							if (tableFields == null || tableFields.size() <= 0) continue;
							if (measures == null || measures.length == 0) continue;
							maxMeasures = measures.length;
							added = true;
							for (int k =0;k<maxMeasures;k++) {
		  						measureName = measures[k];
		  						dbColName = "" + k;
								mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
	  						}
		  				}
						dynaTableList = null;
	  				}
	  				}
				}
				//see if there is anything to write.
				if (added) {
					dbIni.saveFile();
					EgDbaseInfo egdbaseinfo = new EgDbaseInfo("manager");
					// Registration follows the save, so a table is listed as dynamic only once its
					// mapping has been written.
					egdbaseinfo.addDynamicTable(testName, type);
	  			}
				}
	
  			update();
 	 	  return added;
  		}
  		else return false;
	 }

	/**
	 * Maps each field of testName's detailed diagnosis test, as EgFormatInfo lists them, to the
	 * column of testName_DDD at the same position after dddFieldStartIndex: one column per field
	 * and no state columns. All exits reload the settings; false when fields or columns are
	 * missing.
	 */
	public boolean updateDDDDbMapping(Connection dbCon,String testName){
		if (dbCon == null) return false;
	  		ArrayList tableFields = null;
			String dddTestName;
			synchronized (writeFlag){
				IniFile dbIni =new IniFile(dbFileName,true);
				int dbColIdx;
				EgFormatInfo formInfo = new EgFormatInfo("manager");
				String[] measures = formInfo.getFieldsForDDDTest(testName);
				if (measures == null || measures.length == 0)	{
				update();
					System.out.println("OOOPS GONE IN FIELDS ...");
					return false;
					}
				dddTestName = testName + "_DDD";
				tableFields = getDbColumns(dddTestName,dbCon);
				if (tableFields == null || tableFields.size() == 0) {
					update();
					System.out.println("Gone in COLS!");
					return false;
				}
				int measureIdx = 0,dbTfldsCnt = tableFields.size();
				// With columns [ten leading, D1, D2] and fields [f, g] the entries become
				// testName_DDD:f=D1 and testName_DDD:g=D2, the keys getDDDFieldsList scans later.
				for (dbColIdx=EgDbInfo.dddFieldStartIndex; dbColIdx<dbTfldsCnt;dbColIdx++,measureIdx++) {
					System.out.println("Setting "+testName+" "+measures[measureIdx]+" "+(String)tableFields.get(dbColIdx));
					mapMeasureToDb(dddTestName,measures[measureIdx], (String)tableFields.get(dbColIdx), dbIni);
				}
			dbIni.saveFile();
			}

		update();
		return true;
  	}

/**
 * Column names of a table in column order, keeping the first occurrence of each name; an empty
 * list for an unknown table and null when the query fails.
 */
public ArrayList getDbColumns(String tableName,Connection dbCon){
 		Statement stmt = null;
		ResultSet myRs = null;
		String query = "";
		if (dbCon== null) return null;
		// The name is bound in upper case for the catalog query.
		String upperTableName = tableName.toUpperCase();
		if(isOraAdapter){
                        query = "select column_name from user_tab_columns where table_name=? "+
                                        " order by column_id";
		}
		else{
			String dbVersion = getDBVersion();
			// Version text containing "SQL" together with 2005 or 2000 selects
			// information_schema.columns; any other text uses sys.columns with OBJECT_ID.
			if (dbVersion != null && dbVersion.indexOf("SQL")>-1 &&
			       (dbVersion.indexOf("2005")>-1 || dbVersion.indexOf("2000")>-1)) {
			query = "select column_name from information_schema.columns where table_name=?"+
                                                        " order by ordinal_position";
			}
			else
                        query = "SELECT name FROM sys.columns WHERE object_id = OBJECT_ID(?) "+
                                        "order by column_id";
		}
		ArrayList rows = new ArrayList();
                try {
                        PreparedStatement ps = dbCon.prepareStatement(query);
                        stmt = ps;
                        ps.setString(1, upperTableName);
                        myRs = ps.executeQuery();
                        while(myRs.next()) {
						String msrName = myRs.getString(1);
						if (!rows.contains(msrName))rows.add(msrName);
                        }
			closeResultSet(myRs);
			closeStmt(stmt);
			return rows;
		}
		catch (Exception e) 			{
				closeResultSet(myRs);
				closeStmt(stmt);
				String errMsg = e.toString();
				if (errMsg != null && (errMsg.indexOf("SQLException") > 0)) {
					if(errMsg.indexOf("Invalid state") > 0) {
                                                EgInstallInfo.inValidConnections.put(dbCon, "1");
					}
				}
				System.out.println("Exception in getDbColumns "+errMsg+" "+query);
				e.printStackTrace();
				rows = null;
		}
		return rows;
}

	/**
	 * Rebuilds CONFIG_DB_MAPPING from the real columns of thirteen configuration tables, each
	 * stored as a ':'-joined list. The file is saved only when all thirteen were found; otherwise
	 * nothing is written and the result is false. Both paths reload the settings.
	 */
	public boolean updateConfigDbMapping(Connection dbCon){
		boolean metaTestDone,errorDone,eventHistoryDone,fixFound,alarmFound;
		boolean unknownHistoryDone,detailedDiagnosisDone,reportDone,measureLastDone,udDetailedDiagnosisFound;
		boolean sumReportDone,stateLogDone,ddMeasureDone;
		alarmFound = reportDone = stateLogDone = ddMeasureDone = false;
		metaTestDone =false;
		errorDone = false;
		eventHistoryDone = false;
		unknownHistoryDone = false;
		fixFound = false;
		detailedDiagnosisDone = false;
		measureLastDone = false;
		sumReportDone = false;
		udDetailedDiagnosisFound =false;
		synchronized(writeFlag){
			IniFile dbIni = new IniFile(dbFileName,true);
			// clean up old mapping
			dbIni.deleteSubject(configDbSection);
			String tableName = getReportTable();
			ArrayList tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				reportDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getMetaTestTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				metaTestDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getAlarmTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				alarmFound = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getErrorTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				errorDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getEventHistoryTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				eventHistoryDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getUnknownHistoryTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				unknownHistoryDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getFixTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0){
				fixFound = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getDetailedDiagnosisTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0) {
				detailedDiagnosisDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getUdDetailedDiagnosisTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0) {
				udDetailedDiagnosisFound = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getMeasureLastTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0) {
				measureLastDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getStateHistoryTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0) {
				stateLogDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			tableName = getReportStateSummaryTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0) {
				sumReportDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
			}
			tableName = getDDMeasureLastTable();
			tableFields = getDbColumns(tableName,dbCon);
			if (tableFields.size() != 0) {
				ddMeasureDone = true;
				setConfigTableFields(tableName,tableFields,dbIni);
				}
			// One missing table vetoes the whole rewrite, keeping the previous mapping on disk.
			if (reportDone&& metaTestDone&&alarmFound&&errorDone&&eventHistoryDone&&
				unknownHistoryDone&&fixFound&&detailedDiagnosisDone&&measureLastDone&&stateLogDone
				&& sumReportDone&& ddMeasureDone &&udDetailedDiagnosisFound ) {
				dbIni.saveFile();
				update();
				return true;
			}
		}
		update();
		return false;
	 }

        /**
         * Empties the table with TRUNCATE; the check compares dbServType, and any other adapter
         * gets "reuse storage" added. False on failure, after the invalid-connection check.
         */
        public boolean deleteDbTable(String tableName, Connection pageDbConn){
		Statement stmt = null;
		if (pageDbConn == null ) return false;
		try {
                        stmt = pageDbConn.createStatement();
                        String sql = null;
						if (dbServType.equals("EgMsSqlAdapter"))sql = "truncate table " + tableName;
						else sql = "truncate table "+tableName+" reuse storage";
						stmt.executeUpdate(sql);
                        try {
                                if (!pageDbConn.getAutoCommit()) pageDbConn.commit();
                        }
                        catch (Exception e){
                        }
                        closeStmt(stmt);
                        return true;
        	} 
		catch (Exception e) {
  				try {
                                if (!pageDbConn.getAutoCommit()) pageDbConn.commit();
  				}
				catch (Exception ee){}
				closeStmt(stmt);
				e.printStackTrace();
				String errMsg = e.toString();
			  if (errMsg != null && (errMsg.indexOf("SQLException") > 0)&&
                              (errMsg.indexOf("Invalid state") > 0))
                                            EgInstallInfo.inValidConnections.put(pageDbConn, "1");
				return false;
		}
}

	/**
	 * cond is appended after the table name with a leading space ensured, so "WHERE x=1" gives
	 * "DELETE FROM T WHERE x=1"; callers build cond themselves.
	 */
	public boolean deleteFromDbTable(String tableName, String cond, Connection pageDbConn){
		Statement stmt = null;
		String sql = null;
		if (pageDbConn == null ) return false;
		if (!cond.startsWith(" ")) cond = " "+cond;
		try {
			stmt = pageDbConn.createStatement();
			sql = "DELETE FROM " +tableName+cond;
			stmt.executeUpdate(sql);
			try {
				if (!pageDbConn.getAutoCommit()) pageDbConn.commit();
			}
			catch (Exception e){
			}
			closeStmt(stmt);
			return true;
		}
		catch (Exception e) {
				try {
					if (!pageDbConn.getAutoCommit()) pageDbConn.commit();
				}
				catch (Exception ee){}
				closeStmt(stmt);
				System.out.println(sql);
				String errMsg = e.toString();
				if (errMsg != null && (errMsg.indexOf("SQLException") > 0) &&
				    errMsg.indexOf("Invalid state") > 0){
				     EgInstallInfo.inValidConnections.put(pageDbConn, "1");
					}
				e.printStackTrace();
				return false;
		}
	}

	/**
	 * Runs the statements in list order on one Statement; the first failure ends the loop and
	 * returns false, with the earlier statements already executed.
	 */
	public boolean deleteFromDbTable(ArrayList sqls, Connection pageDbConn){
		Statement stmt = null;

		if (pageDbConn == null ) return false;
		if (sqls == null) return false;
		try {
			stmt = pageDbConn.createStatement();
			int sz = sqls.size();
			for (int i=0;i<sz;i++)
			stmt.executeUpdate(sqls.get(i).toString());
			try {
				if (!pageDbConn.getAutoCommit()) pageDbConn.commit();
			}
			catch (Exception e){
			}
			closeStmt(stmt);
			return true;
		}
		catch (Exception e) {
				try {
					if (!pageDbConn.getAutoCommit()) pageDbConn.commit();
				}
				catch (Exception ee){}
				closeStmt(stmt);
				String errMsg = e.toString();
				if (errMsg != null && (errMsg.indexOf("SQLException") > 0) &&
				    errMsg.indexOf("Invalid state") > 0){
				     		EgInstallInfo.inValidConnections.put(pageDbConn, "1");
				}
				e.printStackTrace();
				return false;
		}
	}

	/**
	 * Turns the ':'-joined list stored by setConfigTableFields into a comma list for SQL: "A:B:C"
	 * becomes "A,B,C".
	 */
	public String getConfigTableFieldList(String configType){
		String fieldsLine = null;
		StringTokenizer strtok = null;
		String fields = "";
		synchronized (infoColumn){
		fieldsLine = dbFilePtr.getValue(configDbSection,configType);
		}
		if (fieldsLine == null || fieldsLine.equals("")) return null;
		strtok = new StringTokenizer(fieldsLine,":");
		while(strtok.countTokens()>0) {
			String field = strtok.nextToken();
			fields = fields + field;
			if(strtok.hasMoreElements()) fields = fields + ',';
		}
		return fields;
	}

	public boolean insertToDbTable(String tableName, String fields,
                                       String[] values, Connection pageDbConn){
		// Commits by default.
		return insertToDbTable(tableName,fields,values,pageDbConn,true);
	}

	/**
	 * This method inserts into any database table
	 */
	public boolean insertToDbTable(String tableName, String columnHeaders, String values[],
			Connection createdConnection, boolean executeCommitFlag) {

		// Values that isDateValue accepts as date expressions are written into the SQL text; the
		// others become '?' parameters bound in the same order. Values {"h1", "to_date(...)", "v"}
		// give "values (?,to_date(...),?)" and bind h1 and then v.
		String insertStmt = null;
		PreparedStatement stmt = null;

		if (createdConnection == null) {
			logToErrorFile("ERROR", "DbInfo:insertToDbTable", "Database connection is " + createdConnection + " table "
					+ tableName);
			return false;
		}

		try {
			insertStmt = "INSERT into " + tableName;
			// The row-lock hint is added in the isSqlAdapter case only.
			if (isSqlAdapter)
				insertStmt = insertStmt + " WITH (ROWLOCK) ";
			insertStmt = insertStmt + " (" + columnHeaders + ")" + " values (";

			for (int i = 0; i < values.length; i++) {

				if (!isDateValue(values[i])) {
					insertStmt = insertStmt + "?";
				} else {
					insertStmt = insertStmt + values[i];

				}

				if (i != values.length - 1) {
					insertStmt = insertStmt + ",";
				} else {
					insertStmt = insertStmt + ")";
				}
			}

			// translateForDoubleByte returns its input unchanged, so the SQL runs exactly as
			// built.
			insertStmt = translateForDoubleByte(insertStmt, true);
			stmt = createdConnection.prepareStatement(insertStmt);
			int paramIndex = 1;
			for (int i = 0; i < values.length; i++) {
				if (!isDateValue(values[i])) {
					stmt.setString(paramIndex++, values[i]);
				}
			}
			stmt.executeUpdate();
			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}

			closeStmt(stmt);
			return true;
		} catch (SQLException sqle) {
			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}
			closeStmt(stmt);
			String excStr = sqle.toString();
			// Mark the connection as invalid
			if (excStr != null && excStr.indexOf("SQLException") > 0 && excStr.indexOf("Invalid state") > 0) {
				EgInstallInfo.inValidConnections.put(createdConnection, "1");
			}
			excStr = excStr.toLowerCase();
			boolean isSuccess = true;
			if (isOraAdapter) {
				if (excStr.indexOf("unique constraint") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			} else {
				if (excStr.indexOf("duplicate key") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			}
			return isSuccess;

		} catch (Exception ex) {
			// Non-SQL exceptions get the same duplicate handling but no invalid-connection check.
			closeStmt(stmt);
			String excStr = ex.toString();
			excStr = excStr.toLowerCase();

			boolean isSuccess = true;
			if (isOraAdapter) {
				if (excStr.indexOf("unique constraint") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			} else {
				if (excStr.indexOf("duplicate key") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			}
			return isSuccess;
		}
	}

	/*
	 * Returns 0 on success, 1 for an invalid connection, 2 for a general error
	 * and 4 when the tablespace is full or the insert timed out.
	 */
	public int insertToDbTableFromUpload(String tableName, String columnHeaders, String values[], Connection createdConnection) {
		// Commits by default; see the return codes above.
		return insertToDbTableFromUpload(tableName, columnHeaders, values, createdConnection, true);
	}

	/**
	 * Rounds half away from zero and then passes the text through formatValue, which keeps at most
	 * four fraction digits and drops trailing zeros.
	 */
	public static String round(double dbl_value, int number_of_decimal_places) {

		// With no decimal places the half is added or subtracted before the cast truncates: 2.5
		// gives 3 and -2.5 gives -3.
		if (number_of_decimal_places <= 0) {
			return "" + (int) (dbl_value + ((dbl_value > 0) ? 0.5 : -0.5));
		}

		String result = "";

		if (dbl_value < 0) { // Keep the sign
			result = result + "-";
			dbl_value = -dbl_value;
		}

		// Adding half a unit of the last place makes the later truncation round: round(2.5, 4)
		// adds 0.00005.
		double dboffset = 0.5 * (Math.pow(10, (-number_of_decimal_places)));
		dbl_value += dboffset;

		if (dbl_value >= 1.0) {
			long num_whole = (long) dbl_value;
			result = result + num_whole;
			dbl_value -= num_whole;
		} else {
			result = result + "0";
		}

		if (dbl_value > 0) {
			// Adding 1 before scaling keeps leading zeros of the fraction: for round(3.04, 2) the
			// remainder 0.045 becomes 104 and then "04", giving "3.04". round(2.5, 4) builds
			// "2.5000", which formatValue turns into "2.5".
			String str_value = "" + (long) ((dbl_value + 1) * (Math.pow(10, number_of_decimal_places)));
			result = result + "." + (str_value.substring(1));
		}

		// Prefer the formatted value when one is returned
		String fixedFormat = formatValue(result);
		// A blank formatted result keeps the hand-built text.
		if (!(fixedFormat == null || fixedFormat.trim().length() == 0)) {
			result = fixedFormat;
		}
		return result;
	}

	/*
	 * Returns 0 on success, 1 for an invalid connection, 2 for a general error
	 * and 4 when the tablespace is full or the insert timed out.
	 */
	public int insertToDbTableFromUpload(String tableName, String columnHeaders, String values[], Connection createdConnection,
			boolean executeCommitFlag) {

		// Same statement construction as insertToDbTable, but the outcome is a code: 0 success, 1
		// no connection, 4 for space or timeout messages, and 2 for duplicates and all other
		// failures.
		String insertStmt = null;
		PreparedStatement stmt = null;
		if (createdConnection == null) {
			return 1; // Invalid Connection
		}
		try {
			insertStmt = "INSERT into " + tableName;
			if (isSqlAdapter)
				insertStmt = insertStmt + " WITH (ROWLOCK) ";
			insertStmt = insertStmt + " (" + columnHeaders + ")" + " values (";

			for (int i = 0; i < values.length; i++) {

				if (!isDateValue(values[i])) {
					insertStmt = insertStmt + "?";
				} else {
					insertStmt = insertStmt + values[i];
				}

				if (i != values.length - 1) {
					insertStmt = insertStmt + ",";
				} else {
					insertStmt = insertStmt + ")";
				}

			}

			insertStmt = translateForDoubleByte(insertStmt, true);
			stmt = createdConnection.prepareStatement(insertStmt);
			int paramIndex = 1;
			for (int i = 0; i < values.length; i++) {
				if (!isDateValue(values[i])) {
					stmt.setString(paramIndex++, values[i]);
				}
			}
			stmt.executeUpdate();

			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}
			closeStmt(stmt);

			return 0;
		} catch (Exception ex) {

			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}
			closeStmt(stmt);

			String excep = ex.toString();
			if (excep != null && excep.indexOf("SQLException") > 0 && excep.indexOf("Invalid state") > 0) {
				EgInstallInfo.inValidConnections.put(createdConnection, "1");
			}
			excep = excep.toLowerCase();

			// Unique constraint and duplicate key errors are not logged
			if (isOraAdapter) {
				if (excep.indexOf("unique constraint") < 0 && excep.indexOf("error during execution of trigger") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTableFromUpload", excep + " Query is " + insertStmt);
				}
			} else {
				if (excep.indexOf("duplicate key") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTableFromUpload", excep + " Query is " + insertStmt);
				}
			}

			// Classification uses getMessage rather than toString: "ORA-00001" or a
			// unique-constraint text give 2 and "unable to extend" or "timed out" give 4; on the
			// other adapter "filegroup is full" or "timed out" give 4.
			String realError = ex.getMessage().toLowerCase();
			if (isOraAdapter) {
				if (realError.indexOf("unique constraint") >= 0) {
					return 2;
				} else if (realError.indexOf("ora-00001") >= 0) {
					return 2;
				} else if (realError.indexOf("unable to extend") >= 0 || realError.indexOf("timed out") >= 0) {
					return 4;
				}
			} else {
				if (realError.indexOf("filegroup is full") >= 0 || realError.indexOf("timed out") >= 0) {
					return 4;
				} else if (realError.indexOf("violation of primary key") >= 0 || realError.indexOf("insert duplicate key") >= 0) {
					return 2;
				}
			}
			return 2;
		}
	}

	/**
	 * values[8] becomes the first value (MSMT_TIME) and values[9] the last, both unquoted, so they
	 * must already be SQL expressions; values[10] onward follow the header columns and are bound
	 * unless isDDDDateValue accepts them as date expressions.
	 */
	public int insertToOtherTable(String machineName, String serverName, String values[], String columnHeaders, String tableName,
			Connection createdConnection, boolean executeCommitFlag) {
		if (createdConnection == null) {
			return 1; // Invalid Connection
		}
		if (tableName == null) {
			return 2; // No table name
		}
		PreparedStatement statement = null;

		StringBuffer query = new StringBuffer();
		boolean groupTableFlag = false;
		String mName = values[9];
		String sName = values[8];

		String modColumnHeaders = "MSMT_TIME," + columnHeaders;

		// For RUM_DETAILS the last header column is replaced by SITE_NAME and bound to values[0]:
		// headers "A,B,X" become "MSMT_TIME,A,B,SITE_NAME".
		if (tableName.equals("RUM_DETAILS")) {
			groupTableFlag = true;
			if (modColumnHeaders.lastIndexOf(",") > 0) {
				modColumnHeaders = modColumnHeaders.substring(0, modColumnHeaders.lastIndexOf(","));
			}
			modColumnHeaders += ",SITE_NAME";

		}
		try {
			query.append("INSERT INTO " + tableName);
			if (isSqlAdapter)
				query.append(" WITH (ROWLOCK) ");
			query.append(" (" + modColumnHeaders + ") values (");
			query.append(sName + ",");
			// Column values start at index 10
			for (int i = 10; i < values.length; i++) {
				if (!isDDDDateValue(values[i]))
					query.append("?");
				else
					query.append(values[i]);
				query.append(",");
			}

			if (groupTableFlag) {
				query.append("?");
				query.append(")");
			} else {
				query.append(mName);
				query.append(")");
			}
			String stmtStr = translateForDoubleByte(query.toString(), true);
			statement = createdConnection.prepareStatement(stmtStr);
			int paramIndex = 1;
			for (int i = 10; i < values.length; i++) {
				if (!isDDDDateValue(values[i]))
					statement.setString(paramIndex++, values[i]);
			}
			if (groupTableFlag) {
				statement.setString(paramIndex++, values[0]);
			}
			statement.executeUpdate();
			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit())
					createdConnection.commit();
			} catch (Exception ef) {
				// Ignored
			}

			closeStmt(statement);
			return 0;
		} catch (Exception e) {
			closeStmt(statement);
			System.out.println(" Exception Occured in insertToOtherTable ... :");
			e.printStackTrace();
			String excep = e.toString();
			excep = excep.toLowerCase();

			if (excep.indexOf("data truncation") >= 0) {
				System.out.println(" data truncation error in insertToOtherTable");
			}

			return 2;
		}

	}

	/**
	 * Typed variant: the header list loses its last column, "A,B,C" giving "MSMT_TIME,A,B", and
	 * all values are parameters. Parameter 1 is values[8] read as epoch milliseconds; dataTypes[k]
	 * binds values[10 + k] as parameter k + 2.
	 */
	public int insertToOtherTable(String machineName, String serverName, String values[], String columnHeaders, String tableName,
			Connection createdConnection, boolean executeCommitFlag, String[] dataTypes) {

		if (createdConnection == null) {
			return 1; // Invalid Connection
		}
		if (tableName == null) {
			return 2; // No table name
		}
		PreparedStatement pStmt = null;

		StringBuffer query = new StringBuffer();
		int numNonStandardCols = 0;

		String modifiedColumnHeader = "MSMT_TIME," + columnHeaders;

		// The "MSMT_TIME," prefix guarantees a comma, so the last header column is dropped on each
		// call.
		if (modifiedColumnHeader.lastIndexOf(",") > 0) {
			modifiedColumnHeader = modifiedColumnHeader.substring(0, modifiedColumnHeader.lastIndexOf(","));
		}

		StringTokenizer STKZ = new StringTokenizer(modifiedColumnHeader, ",");
		numNonStandardCols = STKZ.countTokens();

		query.append("INSERT INTO " + tableName);
		if (isSqlAdapter)
			query.append(" WITH (ROWLOCK) ");
		query.append(" (" + modifiedColumnHeader + ") VALUES (");
		for (int j = 1; j <= numNonStandardCols; j++) {
			query.append("?");
			if (j != numNonStandardCols) {
				query.append(",");
			}
		}
		query.append(")");
		try {
			pStmt = createdConnection.prepareStatement(translateForDoubleByte(query.toString(), true));

			pStmt.setTimestamp(1, new Timestamp(Long.parseLong(values[8])));
			int valCount = 10;
			for (int k = 0; k < dataTypes.length; k++) {
				String dataType = dataTypes[k];

				// A type name outside these five leaves its parameter unbound, so executeUpdate
				// fails and 2 is returned.
				if (dataType.equalsIgnoreCase("STRING")) {
					pStmt.setString(k + 2, values[valCount]);
				}
				else if (dataType.equalsIgnoreCase("DATE")) {
					pStmt.setTimestamp(k + 2, new Timestamp(Long.parseLong(values[valCount])));
				}
				else if (dataType.equalsIgnoreCase("INTEGER")) {
					pStmt.setInt(k + 2, Integer.parseInt(values[valCount]));
				}
				else if (dataType.equalsIgnoreCase("DOUBLE")) {
					pStmt.setDouble(k + 2, Double.parseDouble(values[valCount]));
				}
				else if (dataType.equalsIgnoreCase("BLOB")) {
					// BLOB values are serialised by getBLOBData.
					pStmt.setBytes(k + 2, getBLOBData(tableName, values[valCount]));
				}
				valCount++;
			}

			pStmt.executeUpdate();

			if (executeCommitFlag) {
				try {
					if (!createdConnection.getAutoCommit())
						createdConnection.commit();
				} catch (Exception ef) {
					// Ignored
				}
			}

			closeStmt(pStmt);
			return 0;
		} catch (Exception e) {
			closeStmt(pStmt);
			System.out.println(" Exception Occured in insertToOtherTable ... :");
			e.printStackTrace();
			String excep = e.toString();
			excep = excep.toLowerCase();

			if (excep.indexOf("data truncation") >= 0) {
				System.out.println(" data truncation error in insertToOtherTable");
			}

			return 2;
		}
	}

	/**
	 * Keeps, per EG_GUID, the worst experience seen, scored Healthy 20, Slow 15, Stalled 10 and
	 * Error 5, plus one flag column per calling test. A missing row (score 0) is inserted;
	 * otherwise the score is only lowered, through the "BTM_EXPERIENCE > currExp" guard, and
	 * iName's flag column is set to 1 if it was below that.
	 */
	public void insertToBTMUserExperience(String status, String sMsmtTime, String egGuid, String iName, Connection createdConnection,
			boolean executeCommitFlag) {
		if (createdConnection == null) {
			return; // Invalid Connection
		}
		String query;
		String qry;
		Statement stmt = null;
		int tTestFlg = 1;

		ResultSet rset = null;
		String qry2 = "SELECT BTM_EXPERIENCE, " + iName + " FROM BTM_USER_EXPERIENCE WHERE EG_GUID = ?";
		boolean dbUpdate = false;
		boolean insert = false;
		int dbExp = 0;
		int currExp = 0;

		int dbTTest = dbExp;
		boolean expChanged = false;
		boolean tTestChanged = false;

		int bTransTest = 0;
		int KbTransTest = 0;
		int dotNetTest = 0;
		int KdotNetTest = 0;
		int nodejsTest = 0;
		int KnodejsTest = 0;
		int phpTransTest = 0;
		int KphpTransTest = 0;

		// Flag the column of the calling test
		if (iName.equals("BusinessTransTest")) {
			bTransTest = 1;
		} else if (iName.equals("KBusinessTransTest")) {
			KbTransTest = 1;
		} else if (iName.equals("DOTNETMonitorTest")) {
			dotNetTest = 1;
		} else if (iName.equals("KDOTNETMonitorTest")) {
			KdotNetTest = 1;
		} else if (iName.equals("NodejsTransTest")) {
			nodejsTest = 1;
		} else if (iName.equals("KNodejsTransTest")) {
			KnodejsTest = 1;
		} else if (iName.equals("PHPTransTest")) {
			phpTransTest = 1;
		} else if (iName.equals("KPHPTransTest")) {
			KphpTransTest = 1;
		}

		// A status with none of the four markers leaves currExp at 0. Stored 20 with status
		// "Slow_..." updates the score to 15; stored 10 with "Healthy_..." leaves the score alone.
		if (status.indexOf("Healthy_") > -1) {
			currExp = 20;
		} else if (status.indexOf("Slow_") > -1) {
			currExp = 15;
		} else if (status.indexOf("Stalled_") > -1) {
			currExp = 10;
		} else if (status.indexOf("Error_") > -1) {
			currExp = 5;
		}
		try {
			PreparedStatement selectStmt = createdConnection.prepareStatement(qry2);
			stmt = selectStmt;
			selectStmt.setString(1, egGuid);
			rset = selectStmt.executeQuery();
			// Keeps the last matching row; with none, dbExp stays 0, which selects the insert.
			while (rset.next()) {
				dbExp = rset.getInt(1);
				dbTTest = rset.getInt(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			closeStmt(stmt);
			if (dbExp == 0) {
				insert = true;
			}

			else if (dbExp > currExp || tTestFlg > dbTTest) {
				dbUpdate = true;
				if (dbExp > currExp) {
					expChanged = true;
				}
				if (tTestFlg > dbTTest) {
					tTestChanged = true;
				}
			}

		}

		if (insert) {
			// The insert names no columns, so its value order (time, GUID, score, then eight test
			// flags) must match the table's column order; sMsmtTime is written as an SQL
			// expression.
			if (isSqlAdapter)
				qry = "INSERT INTO BTM_USER_EXPERIENCE  WITH (ROWLOCK) VALUES( " + sMsmtTime + ", ? , " + currExp + ", "
						+ bTransTest + " , " + KbTransTest + " , " + dotNetTest + " , " + KdotNetTest + " ," + nodejsTest + " , "
						+ KnodejsTest + " , "  + phpTransTest + " , " + KphpTransTest + ")";
			else
				qry = "INSERT INTO BTM_USER_EXPERIENCE VALUES( " + sMsmtTime + ", ? , " + currExp + ", " + bTransTest
						+ " , " + KbTransTest + " , " + dotNetTest + " , " + KdotNetTest + " ," + nodejsTest + " , " + KnodejsTest + " , "
						+ phpTransTest + " , " + KphpTransTest + ")";
			query = translateForDoubleByte(qry, true);
		} else if (dbUpdate) {
			if (expChanged && tTestChanged) {
				query = "UPDATE BTM_USER_EXPERIENCE SET BTM_EXPERIENCE = " + currExp + " , " + iName + " = " + tTestFlg
						+ " WHERE EG_GUID = ? AND BTM_EXPERIENCE > " + currExp;
			} else if (expChanged) {
				query = "UPDATE BTM_USER_EXPERIENCE SET BTM_EXPERIENCE = " + currExp + " WHERE EG_GUID = ?"
						+ " AND BTM_EXPERIENCE > " + currExp;
			} else if (tTestChanged) {
				query = "UPDATE BTM_USER_EXPERIENCE SET " + iName + " = " + tTestFlg + " WHERE EG_GUID = ?";
			} else {
				query = null;
			}

		} else {
			query = null;
		}

		if (query != null) {
			try {
				PreparedStatement updateStmt = createdConnection.prepareStatement(query);
				stmt = updateStmt;
				updateStmt.setString(1, egGuid);
				updateStmt.executeUpdate();
			} catch (Exception e) {
				// Ignored
			} finally {
				try {
					if (executeCommitFlag && !createdConnection.getAutoCommit()) {
						createdConnection.commit();
					}

				} catch (Exception ef) {
					// Ignored
				}
				closeStmt(stmt);
			}
		}
	}

	/**
	 * For tables apm.isAPMTest accepts whose last type is not BLOB, the first BLOB column moves to
	 * the end in types, field list and values, memoised in BLOB_MAPPING, and the status at index 4
	 * is scored through insertToBTMUserExperience. The insert binds tableFields[0..7] as strings,
	 * dateStr as timestamp, tableFields[9] as int, then tableFields[10] onward by type. Returns
	 * codes like insertToDbTableFromUpload.
	 */
	public int insertToDDDTable(String table ,String[] tableFields,String dddFields,Connection connection, boolean flag,String dateStr, String[] types){
		if(connection == null) {
			return 1; 
		}
		boolean isElapsedTest = apm.isAPMTest(table);
		String[] newTypes = null;
		String newDDDFields = null;
		int blobColumnPosition = -1;
		
		if(isElapsedTest && !types[types.length-1].equals("BLOB")) {
			if(BLOB_MAPPING.containsKey(table)) {
				ArrayList arl = (ArrayList)BLOB_MAPPING.get(table);
				newTypes = (String[])arl.get(0);
				newDDDFields = (String)arl.get(1);
				blobColumnPosition = (Integer)arl.get(2);
			} else {
				// getBLOBColumnIndex yields -999 when there is no BLOB, and then nothing is
				// memoised.
				int blobColumnIndex = EgDbInfo.getBLOBColumnIndex(types);
				if(blobColumnIndex > -1) {
					newTypes = EgDbInfo.modifyBLOBColumnPosition(types, blobColumnIndex);
					newDDDFields = EgDbInfo.modifiedFields(dddFields, blobColumnIndex);
					ArrayList arl = new ArrayList();
					arl.add(newTypes);
					arl.add(newDDDFields);
					arl.add(new Integer(blobColumnIndex));
					blobColumnPosition = blobColumnIndex;
					BLOB_MAPPING.put(table, arl);
				}
			}
			if(blobColumnPosition > -1) {
				// move the BLOB value to the last position, matching the reordered columns
				int len = tableFields.length;
				// Typed values start at index 10, so with types [STRING, BLOB, INTEGER] the value
				// at 11 swaps with the last, matching types reordered to [STRING, INTEGER, BLOB].
				// The swap is made in the caller's array.
				int index = blobColumnPosition+10;
				String val = tableFields[index];
				tableFields[index] = tableFields[len-1];
				tableFields[len-1] = val;
			} else {
				newTypes = types;
				newDDDFields = dddFields;
			}
			String elapsed_time = tableFields[4];
			String sql = tableFields[8];
			String page_name = tableFields[10];
			// Statuses containing "Entry_" are not scored; tableFields[8] and [10] are passed on
			// as measurement time and GUID.
			if(elapsed_time.indexOf("Entry_") <= -1) {
				insertToBTMUserExperience(elapsed_time, sql, page_name, table, connection, flag);
			}
		}else {
			newTypes = types;
			newDDDFields = dddFields; 
		}
		
		PreparedStatement tempStmt	=	null ;
		String table_name	=	null ;
		table_name		=	table + "_DDD";
		
		StringBuffer buffer = new StringBuffer();
		
		// The placeholder count follows the possibly reordered field list, which has to hold ten
		// fixed fields plus one per type.
		int len = new StringTokenizer(newDDDFields,",").countTokens();
		buffer.append("INSERT INTO "+table_name);
		if(isSqlAdapter) {		
			buffer.append(" WITH (ROWLOCK) ");
		}
		buffer.append(" ("+newDDDFields+") VALUES (");
		for(int j = 1;j<=len;j++) {
			buffer.append("?");
			if(j!=len) {
				buffer.append(",");
			}
		}			
		buffer.append(")");
	
		try {            
			tempStmt = connection.prepareStatement(translateForDoubleByte(buffer.toString(),true));          
			
			// getTimeInMillis returns -1 when dateStr does not parse, which becomes a timestamp
			// one millisecond before the epoch.
			long time = getTimeInMillis(dateStr);    
			Timestamp ts = new Timestamp(time);
			int index=1;
			// tableFields[8] is not bound; the timestamp parsed from dateStr takes its place as
			// parameter 9.
			for(int i=0;i<8;i++) {
				tempStmt.setString(index,tableFields[i]);
				index++;
			}
			
			tempStmt.setTimestamp(index,ts);
			index++;
			
			tempStmt.setInt(index,Integer.parseInt(tableFields[9]));
			index++; 
			
			int i = 10;
			for(int j =0;j<newTypes.length;j++) {
				String type =newTypes[j];
				if(type.equalsIgnoreCase("STRING"))
					tempStmt.setString(index, tableFields[i]);
				else if(type.equalsIgnoreCase("DATE"))
					tempStmt.setTimestamp(index, new Timestamp(Long.parseLong(tableFields[i])));
				else if(type.equalsIgnoreCase("INTEGER"))
					tempStmt.setInt(index, Integer.parseInt(tableFields[i]));
				else if(type.equalsIgnoreCase("DOUBLE"))
					tempStmt.setDouble(index, Double.parseDouble(tableFields[i]));
				else if(type.equalsIgnoreCase("BLOB"))
					tempStmt.setBytes(index,getBLOBData(table_name,tableFields[i]));
				index++;
				i++;
			}
			
			tempStmt.executeUpdate();
			if(flag){
				try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
	        }
			closeStmt(tempStmt);
			return 0 ;
		}catch(Exception ae){
			closeStmt(tempStmt);
			ae.printStackTrace();
			String msg = ae.toString().toLowerCase();
			if(msg.indexOf("data truncation") >= 0){
				System.out.println(" data truncation error in insertToOtherTable");
				System.out.println(" String[] values :"+Arrays.asList(tableFields));
			}
			if(isOraAdapter) {
				if(msg.indexOf("unique constraint") < 0)
					logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+buffer.toString());
			} else {
				if(msg.indexOf("duplicate key") < 0)
					logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+buffer.toString());
			}
			// With isOraAdapter only "unable to extend" gives 4 here; "timed out" gives 4 only on
			// the other adapter.
			msg = ae.getMessage().toLowerCase();
			if(isOraAdapter) {
				if(msg.indexOf("unique constraint") >= 0){
					return 2;
				}else if(msg.indexOf("ora-00001") >= 0){
					return 2;
				}else if(msg.indexOf("unable to extend") >= 0){
					return 4;
				}
			} else {
				if(msg.indexOf("filegroup is full") >= 0){ 
					return 4;
				}else if(msg.indexOf("timed out") >= 0){
					return 4;
				}else if(msg.indexOf("violation of primary key") >= 0){
					return 2;
				}else if(msg.indexOf("insert duplicate key") >= 0){
					return 2;
				}
			}
			return 2 ;
		}
	}	

	/**
	 * Swaps the field at blobColumnPosition + 10 with the last, the 10 skipping the fixed leading
	 * fields: a0..a9, X, Y, Z with position 0 become a0..a9, Z, Y, X.
	 */
	private static String modifiedFields(String fields, int blobColumnPosition) {
		StringTokenizer st = new StringTokenizer(fields,",");
		int len = st.countTokens();
		String[] strArray = new String[len];
		for(int i=0; i<len; i++)
			strArray[i] = st.nextToken();
		
		int index = blobColumnPosition+10;
		String val = strArray[index];
		strArray[index] = strArray[len-1];
		strArray[len-1] = val;

		StringBuffer dddfields = new StringBuffer();
		for(int i=0; i<strArray.length-1; i++) {
			dddfields.append(strArray[i]).append(",");
		}
		dddfields.append(val);
		return dddfields.toString();
	}

	/**
	 * Copy of types with blobColumnPosition and the last entry swapped; no offset is needed
	 * because types cover only the typed values.
	 */
	private static String[] modifyBLOBColumnPosition(String[] types, int blobColumnPosition){
		int length = types.length;
		String[] newTypes = new String[length];
		for(int i=0; i<length; i++)
			newTypes[i] = types[i];
		String temp = newTypes[blobColumnPosition];
		newTypes[blobColumnPosition] = newTypes[length-1];
		newTypes[length-1] = temp;
		return newTypes;
	}

	/**
	 * First index whose type is exactly "BLOB", or -999 when there is none.
	 */
	private static int getBLOBColumnIndex(String[] types) {
		int blobColumnIndex = -999;
		for(int i=0; i<types.length; i++) {
			if(types[i].equals("BLOB")) {
				blobColumnIndex = i;
				break;
			}
		}
		return blobColumnIndex;
	}

	/**
	 * Literal-SQL variant: values are quoted through escapeLiteral unless isDDDDateValue accepts
	 * them as date expressions; eg_ud_measure and eg_ud_ud_measure keep their name, other tables
	 * get _DDD. On a truncation error it retries with over-long values shortened; if that does not
	 * return, it retries with decimals rounded, and otherwise returns a code.
	 */
	public int insertToDDDTable(String table ,String[] values,String fields,Connection connection, boolean flag){
		if(connection == null) {
			return 1; 
		}	
		
		Statement  stmt		=	null ;
		String query		=	null ;
		String table_name	=	null ;
		table_name		=	table + "_DDD";
		
		if(table.equalsIgnoreCase("eg_ud_measure") || table.equalsIgnoreCase("eg_ud_ud_measure")) {
			table_name = table ; 
		}
		try{
			stmt	=	connection.createStatement(); 
			query = "INSERT into "+table_name;
			if(isSqlAdapter)
				query += " WITH (ROWLOCK) ";
			query += " ("+fields+")"+" values"+" (";
			for(int j = 0;j<values.length;j++) {
				if(!isDDDDateValue(values[j]))
					query += "'"+escapeLiteral(values[j])+"'";
				else
					query += values[j];
				if(j!=values.length-1)
					query += ",";
				else
					query += ")";
			}		
			query = translateForDoubleByte(query,true);
			stmt.executeUpdate(query);
			if(flag){
				try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
	        }
			closeStmt(stmt);
			return 0 ;
		}catch(Exception ae){      
			String msg = ae.toString().toLowerCase();
			boolean b1 = false;
			// A truncation error calls getQueryAfterTruncate, which shortens over-long varchar
			// values in place and rebuilds the statement.
			if(msg.indexOf("data truncation") >= 0){
				try{
					 query = getQueryAfterTruncate(table_name,values,fields,connection);
					 query = translateForDoubleByte(query,true);
					 stmt.executeUpdate(query);
					 if(flag){
						 try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
					}
					closeStmt(stmt);
					 return 0 ;
				}catch(Exception e){
					b1 = false;
					System.out.println("Exception While Truncation "+table_name);
					e.printStackTrace();
				}
			}
				
			// As b1 is false at this point, this rounding retry runs whenever no earlier attempt
			// has returned.
			if(b1 == false || msg.indexOf("error converting data type") >= 0){
				query = "INSERT into "+table_name;
				if(isSqlAdapter) 		
					query += " WITH (ROWLOCK) ";
				query += " ("+fields+")"+" values"+" (";
				for(int j = 0;j<values.length;j++) {
					if(!isDateValue(values[j])){
						String tempVal = values[j];
						// From index 8 on, values containing '.' are rounded to four places, so
						// "3.14159265" becomes "3.1416"; a value that does not parse is kept.
						if(j > 7){
							//use some precision.
							if(tempVal.indexOf(".") >= 0){
								try{
									tempVal = EgDbInfo.round(Double.parseDouble(tempVal),4);
								}catch(Exception e){
									tempVal = values[j];
								}
							}
						}
						query += "'"+escapeLiteral(tempVal)+"'";
						} else{
						query += values[j];
					}
					if(j!=values.length-1)
						query += ",";
					else
						query += ")";
				}
				query = translateForDoubleByte(query,true);
				try{stmt.executeUpdate(query);
				if(flag){
					 try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
				}
				closeStmt(stmt);
				return 0 ;
				}catch(Exception e3){
					String message = e3.toString();
					if(message != null)
					{
						if(message.indexOf("SQLException") > 0)
						{
							if(message.indexOf("Invalid state") > 0)
							{
								EgInstallInfo.inValidConnections.put(connection,"1");
							}
						} 
					}
					msg = message.toLowerCase();
					
				}
			}
				try{
					if(flag && !connection.getAutoCommit())
						connection.commit();
				}catch(Exception e){}
			
				closeStmt(stmt);
				if(isOraAdapter){
					if(msg.indexOf("unique constraint") < 0)
						logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+query);
				} else {
					if(msg.indexOf("duplicate key")<0)
						logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+query);
				}
			// The code is derived from the first exception, not from the retries.
			msg = ae.getMessage().toLowerCase();
			if(isOraAdapter) {
				if(msg.indexOf("unique constraint") >= 0){
					return 2;
				}else if(msg.indexOf("ora-00001") >= 0){
					return 2;
				}else if(msg.indexOf("unable to extend") >= 0){
					return 4;
				}
			} else {
				if(msg.indexOf("filegroup is full") >= 0){ 
					return 4;
				}else if(msg.indexOf("timed out") >= 0){
					return 4;
				}else if(msg.indexOf("violation of primary key") >= 0){
					return 2;
				}else if(msg.indexOf("insert duplicate key") >= 0){
					return 2;
				}
			}
			return 2 ;
		}
	}

	/**
	 * Doubles single quotes for SQL literals: "it's" becomes "it''s".
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Turns varchar column types in the query into NVARCHAR, leaving NVARCHAR as it is
	public static String checkForVarChar(String input){
		
		// Handles only the spellings "varchar" and "VARCHAR". A match preceded by N or n is
		// written as VARCHAR after that letter, others as NVARCHAR: "x varchar(10)" becomes "x
		// NVARCHAR(10)" and "c varchar2(32)" becomes "c NVARCHAR2(32)". The text after the last
		// match is appended at the end.
		int number=0;
		
		int nextIndex=0;
		
		StringBuffer strBuff = new StringBuffer();
		while( input.indexOf("varchar",nextIndex) != -1 || input.indexOf("VARCHAR",nextIndex) != -1)
		{
			int varCharIndex = input.indexOf("varchar",nextIndex);
			
			int capsIndex = input.indexOf("VARCHAR",nextIndex);
			
			//Both varchar and VARCHAR are present: take the earlier one
			
			if(varCharIndex != -1 && capsIndex!= -1)
			{
				if(varCharIndex > capsIndex)
				{
					number=capsIndex;
				}
				
				else if(capsIndex > varCharIndex)
				{
					number=varCharIndex;
				}
			}
			
			//If only VARCHAR is present
			
			else if (varCharIndex == -1)
			{
				number=capsIndex;
			}
			
			//If only simple varchar is present
			
			else if(capsIndex == -1){
				number=varCharIndex;
			}
			
			if (input.substring(number-1,number).equalsIgnoreCase("N"))
			{
				String str1 = input.substring(nextIndex,number);
				
				String str3 = input.substring(number+7);
				
				if(number != -1 && (number+7) <= input.length())
				{
					strBuff.append(str1+"VARCHAR");
				}
				else
				{
					strBuff.append(str1+"VARCHAR"+str3);
				}
			}
			else
			{
				String str1 = input.substring(nextIndex,number);

				String str3 = input.substring(number+7);
				
				if(number != -1 && (number+7) <= input.length())
				{
					strBuff.append(str1+"NVARCHAR");	
				}
				else
				{
					strBuff.append(str1+"NVARCHAR"+str3);	
				}
			}
			// Skips the seven letters of the match so the search resumes after it.
			nextIndex=number+7;
		}
		
		strBuff.append(input.substring(nextIndex));
		
		if(strBuff.length()==0)
		{
			return input;
		}
		else
		{
			return strBuff.toString();
		}
	}

	/**
	 * Closes the open row of a config test: the end time becomes values[5], written unquoted into
	 * the SQL, where values[0..4] match the five key columns and the end time is still NULL. Fewer
	 * than six values return false. The commit runs in finally, also after a failure.
	 */
	public boolean updateConfigTableEndTime(String table,String[] values,Connection connection){
		if(values.length < 6)
			return false;
		String query = "UPDATE " + table + " SET " + EgDbInfo.measurementEndTimeColumn + "="+values[5]+" WHERE "+EgDbInfo.targetHostColumn+"=?"+" and "+
		EgDbInfo.portNoColumn+"=?"+" and "+EgDbInfo.siteNameColumn+"=?"+" and "+
		EgDbInfo.infoColumn+"=?"+" and "+EgDbInfo.measurementHostColumn+"=?"+" and "+EgDbInfo.measurementEndTimeColumn+" IS NULL";
		PreparedStatement localStatement = null;	
		boolean updated = false;
		try{
			connection.setAutoCommit(false);
			localStatement = connection.prepareStatement(query);
			for(int i=0;i<5;i++) {
				localStatement.setString(i+1, values[i]);
			}
			localStatement.executeUpdate();
			updated = true;
		}catch(Exception e){
			e.printStackTrace();
			String message = e.toString();
			if(message != null)
			{
				if(message.indexOf("SQLException") > 0)
				{
					if(message.indexOf("Invalid state") > 0)
					{
						EgInstallInfo.inValidConnections.put(connection,"1");
					}
				} 
			}
			updated = false;
		}finally{
			try{
				connection.commit();
				if(localStatement != null)
				localStatement.close();
				connection.setAutoCommit(true);
			}catch(Exception e){}
		}
		return updated;
	}

	/**
	 * Width for a config table: its own entry in htSizeOfTests, otherwise default_size_defined; an
	 * empty or unloaded map also gives the default.
	 */
	public int getConfigFieldSizeDefined(String fieldName) {
		int fieldSize = default_size_defined;
		if((htSizeOfTests == null) || (htSizeOfTests.size() == 0)) {
			return fieldSize;
		}
		Integer size = (Integer) htSizeOfTests.get(fieldName);
		if(size == null) {
			size = default_size_defined; 
		} 
		return size;
	}

	public int insertToConfigDbTableFromUpload(String table,String fields,String[] values,Connection connection){
		return insertToConfigDbTableFromUpload(table,fields,values,connection,true);
	}

	public int insertToConfigDbTableFromUpload(String table,String fields,String[] values,Connection connection,boolean isAutoCommit){
		return insertToConfigDbTableFromUpload(table,fields,values,connection,isAutoCommit,"EgDbInfo");
	}

	/**
	 * Stores one uploaded configuration snapshot: rowData[0..4] are the keys, rowData[5] the time
	 * as an SQL expression, and each later entry the value for MSMT_NO equal to its index minus 6.
	 * Open rows (end time NULL) are read in MSMT_NO, SEQ_NO order; changed values are closed and
	 * recorded in the change-master table, and new open rows are inserted. Returns 0, or 2 for a
	 * row with no values or an exception.
	 */
	public int insertToConfigDbTableFromUpload(String tableName, String cols,
			String[] rowData, Connection con, boolean commit,
			String configCheck){
		int fieldSize = getConfigFieldSizeDefined(tableName);
		boolean isDesktopAgent = false;
		if(desktopAgentTests != null && desktopAgentTests.contains(tableName)){
			isDesktopAgent = true;
		}
		String dataChangeMasterDbName = "";
		if(isDesktopAgent)
			dataChangeMasterDbName = "UD_CONFIG_CHANGE_MASTER";
		else
			dataChangeMasterDbName = "CONFIG_CHANGE_MASTER";
    	int rtn = 0;
			int rdLen = rowData.length;
			// Cloned so the quote escaping below does not alter the caller's array.
			rowData = rowData.clone();
			for(int k=0;k<rdLen && k<dateFieldIndex;k++)
				rowData[k] = escapeLiteral(rowData[k]);
			String initPart = "";
			// At least seven entries are needed: one value after the six fixed ones.
			if(rdLen > measurementFieldStartIndex){
				initPart = "SELECT MSMT_NO,SEQ_NO,MSMT_VALUE FROM "+tableName;
			
			if(isSqlAdapter)
	        	   initPart = initPart + " WITH(NOLOCK)";
			
			String whereClause = initPart+" WHERE "+
			targetHostColumn+"='"+rowData[0]+"' and "+portNoColumn+"='"+rowData[1]+"' and "+siteNameColumn+"='"+rowData[2]+"' and "+
			infoColumn+"='"+rowData[3]+"' and "+measurementHostColumn+"='"+
			rowData[4]+"' and "+measurementEndTimeColumn+" IS NULL ORDER BY MSMT_NO,SEQ_NO";			
			// The current open values for this key, one per stored row, in MSMT_NO order.
			List configData = EgConfigDbInfo.getConfigData(whereClause,con);			
			int originalListSize = 0;
			if(configData != null)
				originalListSize = configData.size();
						
			int length = rdLen - measurementFieldStartIndex;
			
			String insPart = "INSERT INTO "+tableName;
			if(isSqlAdapter)
	        	   insPart = insPart + " WITH(ROWLOCK) ";
			
			// Each new row starts open: after the five keys and the start time comes a NULL end
			// time, then MSMT_NO and two placeholders appended per value.
			insPart = insPart+" ("+cols+") values "+"('"+
			rowData[0]+"','"+rowData[1]+"','"+rowData[2]+"','"+rowData[3]+"','"+
			rowData[4]+"',"+rowData[5]+",NULL";
			
			String configDataItem = "";			
			String insSql = "";
			String delSql = "";
			Statement st = null;
			String caseSensitiveConfigCompare = null;
			boolean caseSensitiveValue=false;
			boolean deleteFailed = false;
			// "no" or "false" in any case makes the value comparison case-insensitive; anything
			// else, an unset value included, keeps it case-sensitive.
			caseSensitiveConfigCompare = testerInfo.getValueFor("AGENT_SETTINGS","CaseSensitiveConfigCompare");			
			try{
				// Three cases by comparing the new value count with the stored one: equal counts
				// or nothing stored are handled here, more new values below, and fewer new values
				// fall through without any write and return 0.
				if(originalListSize == 0 || length == originalListSize){
					if(originalListSize != 0){
						// Equal counts: unchanged values are skipped; a changed value's open row
						// is closed, a change record with old and new value is written if that
						// close touched a row, and a new open row is inserted.
						for(int i=measurementFieldStartIndex;i<rdLen;i++){
							configDataItem = (String)configData.get(i-measurementFieldStartIndex);
							caseSensitiveValue = true;
							if(caseSensitiveConfigCompare != null && (caseSensitiveConfigCompare.equalsIgnoreCase("no") || caseSensitiveConfigCompare.equalsIgnoreCase("false")))
								caseSensitiveValue = false;
							if(!caseSensitiveValue){
								if(rowData[i].equalsIgnoreCase(configDataItem))
									continue;
							}else{
								if(rowData[i].equals(configDataItem))
									continue;
							}
								// Closes the open row for this MSMT_NO by setting its end time;
								// the row itself stays in the table.
								delSql = "UPDATE "+
								tableName+" SET "+
								measurementEndTimeColumn+"="+rowData[5]+" WHERE "+
								targetHostColumn+"='"+rowData[0]+"' and "+
								portNoColumn+"='"+rowData[1]+"' and "+
								siteNameColumn+"='"+rowData[2]+"' and "+
								infoColumn+"='"+rowData[3]+"' and "+
								measurementHostColumn+"='"+rowData[4]+"' and "+
								measurementEndTimeColumn+" IS NULL and "+
								measurementNumber+"="+(i-measurementFieldStartIndex);
							deleteFailed = false;
							int ins=0;
							try{
								// Each close runs in its own manual-commit transaction and
								// auto-commit is restored afterwards, also on failure.
								con.setAutoCommit(false);
								st = con.createStatement();
								
								if(configCheck.equalsIgnoreCase("upload"))
									uploadUpdateCount += 1;
								else if(configCheck.equalsIgnoreCase("UploadData"))
									uploadDataUpdateCount += 1;
								ins = st.executeUpdate(delSql);
								con.commit();
								st.close();
								con.setAutoCommit(true);
								st = null;
							}catch(Exception e){
								try{
									con.commit();
								}catch(Exception e1){}
								try{
									if(st != null){
										try{st.close();st = null;}catch(Exception e2){}
									}
									con.setAutoCommit(true);
								}catch(Exception e1){}
								String customMsg = e.toString();
								if(customMsg != null && customMsg.indexOf("SQLException") > 0 && customMsg.indexOf("Invalid state") > 0)
									EgInstallInfo.inValidConnections.put(con,"InvalidCons");
								e.printStackTrace();
								deleteFailed = true;
							}
							// The change record is written only when the close succeeded and
							// affected a row.
							if(!deleteFailed && ins > 0){
								StringBuffer buf = new StringBuffer();
								buf.append("INSERT INTO ");
								buf.append(dataChangeMasterDbName);
								
								if(isSqlAdapter)
									buf.append(" WITH(ROWLOCK) ");
								buf.append(" VALUES(");
								buf.append("'"+rowData[0]+"',");
								buf.append("'"+rowData[1]+"',");
								buf.append("'"+rowData[2]+"',");
								buf.append("'"+rowData[3]+"',");
								buf.append("'"+rowData[4]+"',");
								buf.append("'"+tableName+"',");
								buf.append(rowData[5]+",");
								buf.append((i-measurementFieldStartIndex)+",");
								buf.append("?,");
								buf.append("?,");
								buf.append("?");
								buf.append(")");
								if(configCheck.equalsIgnoreCase("upload"))
									uploadInsertCount += 1;
								else if(configCheck.equalsIgnoreCase("UploadData"))
									uploadDataInsertCount += 1;
								EgConfigDbInfo.insertChangeConfigData(buf.toString(),configDataItem,rowData[i],field_size_config_change_master,con);
							}
							// EgConfigDbInfo.insertConfigData receives this SQL with its last two
							// placeholders open, together with the value and the table's field
							// width.
							insSql =
							insSql+insPart+","+(i-measurementFieldStartIndex)+",?,?)";	
							if(configCheck.equalsIgnoreCase("upload"))
								uploadInsertCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataInsertCount += 1;
							EgConfigDbInfo.insertConfigData(insSql,rowData[i],fieldSize,con);
							insSql = "";
						}																	
					}else{
						// Nothing stored for this key: a value gets a change record only when
						// related open rows exist whose earliest start time differs from this
						// upload's time; a new open row is inserted for each value.
						for(int i=measurementFieldStartIndex;i<rdLen;i++){
							StringBuffer buf = new StringBuffer();
							
							String strQry1 = "";
							// For info not starting with '+', related rows are open rows whose
							// info begins with the text before the first '+' followed by '+', so
							// such info must contain '+'; info starting with '+' matches all open
							// rows of the host, port, site and measuring host.
							if(rowData[3].startsWith("+")==false){
								strQry1 =
								"SELECT min("+measurementStartTimeColumn+") FROM "+tableName;
								if(isSqlAdapter)
									strQry1 = strQry1 + " WITH(NOLOCK) ";
								strQry1 = strQry1 +
								" WHERE "+
								targetHostColumn+"='"+rowData[0]+"' and "+
								portNoColumn+"='"+rowData[1]+"' and "+
								siteNameColumn+"='"+rowData[2]+"' and "+
								infoColumn+" like '"+rowData[3].substring(0,rowData[3].indexOf("+"))+"+%' and "+
								measurementHostColumn+"='"+rowData[4]+"' and "+
								measurementEndTimeColumn+" IS NULL";
							}else{
								strQry1 =
								"SELECT min("+measurementStartTimeColumn+") FROM "+tableName;
								if(isSqlAdapter)
									strQry1 = strQry1 + " WITH(NOLOCK) ";
								strQry1 = strQry1 +
								" WHERE "+
								targetHostColumn+"='"+rowData[0]+"' and "+
								portNoColumn+"='"+rowData[1]+"' and "+
								siteNameColumn+"='"+rowData[2]+"' and "+
								measurementHostColumn+"='"+rowData[4]+"' and "+
								measurementEndTimeColumn+" IS NULL";
							}
							
							String strQry = "";
							boolean deleteStatus = false;
							boolean isSameInfo = true;
							// "~M~" info: no open entry for its prefix, or the latest one started at this upload time, marks the value as new info
							if(rowData[3].indexOf("~M~") != -1){
								deleteStatus = true;
								String strInfo = rowData[3].substring(0,rowData[3].lastIndexOf("~M~"));
								strQry = "SELECT max("+measurementStartTimeColumn+") FROM "+tableName;
								if(isSqlAdapter)strQry = strQry + " WITH(NOLOCK)";
								strQry = strQry + " WHERE "+targetHostColumn+"='"+rowData[0]+"' and "+portNoColumn+"='"+rowData[1]+"' and "+siteNameColumn+
								"='"+rowData[2]+"' and "+infoColumn+" like '"+strInfo+"%' and "+measurementHostColumn+"='"+rowData[4]+"' and "+measurementEndTimeColumn+" IS NULL";

								// Latest start time among open rows whose info begins with the
								// text before the last "~M~".
								List listTimes = EgConfigDbInfo.getQueryData(strQry,con);
								if(listTimes != null){
									if(listTimes.size() == 0){
										isSameInfo = false;
									}else{
										String strMaxTime = (String)listTimes.get(0);
										// The database returns times like "yyyy-MM-dd HH:mm:ss",
										// with or without ".0"; the suffix is added so the pattern
										// ending in S parses, and the time is reformatted as
										// dd/MM/yyyy HH:mm:ss to be searched for inside
										// rowData[5].
										if(strMaxTime != null && strMaxTime.indexOf(".0")==-1)
											strMaxTime = strMaxTime+".0";
										
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
										Date dateVal = dateFormat.parse(strMaxTime);
										dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
										strMaxTime = dateFormat.format(dateVal);
										if(rowData[5].indexOf(strMaxTime) != -1){																
											isSameInfo = false;
										}
									}
								}
							}
							
							List list = EgConfigDbInfo.getQueryData(strQry1,con);
							if(list != null && list.size() != 0){
								String strMinTime = (String)list.get(0);		
								
								if(strMinTime != null && strMinTime.indexOf(".0")==-1)
									strMinTime = strMinTime+".0";

								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
								Date dateVal = dateFormat.parse(strMinTime);
								dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
								strMinTime = dateFormat.format(dateVal);
								// A change record is written when rowData[5] does not contain the
								// earliest related start time; when it does, no record is made.
								if(rowData[5].indexOf(strMinTime) == -1){																
									
									buf.append("INSERT INTO ");
									buf.append(dataChangeMasterDbName);											
									if(isSqlAdapter)
										buf.append(" WITH(ROWLOCK) ");
									buf.append(" VALUES(");
									buf.append("'"+rowData[0]+"',");
									buf.append("'"+rowData[1]+"',");
									buf.append("'"+rowData[2]+"',");
									buf.append("'"+rowData[3]+"',");
									buf.append("'"+rowData[4]+"',");
									buf.append("'"+tableName+"',");
									buf.append(rowData[5]+",");
									buf.append((i-measurementFieldStartIndex)+",");
									buf.append("?,");
									buf.append("?,");
									buf.append("?");
									buf.append(")");											
									// "~M~" info records "##NEW##" when isSameInfo holds and
									// "##NEW-INFO##" when no related open row exists or the latest
									// one started at this upload's time; other info records
									// "##NEW##".
									if(deleteStatus){
										if(isSameInfo){
											if(configCheck.equalsIgnoreCase("upload"))
												uploadInsertCount += 1;
											else if(configCheck.equalsIgnoreCase("UploadData"))
												uploadDataInsertCount += 1;
											EgConfigDbInfo.insertChangeConfigData(buf.toString(),"##NEW##",rowData[i],field_size_config_change_master,con);
										}else{
											if(configCheck.equalsIgnoreCase("upload"))
												uploadInsertCount += 1;
											else if(configCheck.equalsIgnoreCase("UploadData"))
												uploadDataInsertCount += 1;
											EgConfigDbInfo.insertChangeConfigData(buf.toString(),"##NEW-INFO##",rowData[i],field_size_config_change_master,con);
										}
									}else{
										if(configCheck.equalsIgnoreCase("upload"))
											uploadInsertCount += 1;
										else if(configCheck.equalsIgnoreCase("UploadData"))
											uploadDataInsertCount += 1;
										EgConfigDbInfo.insertChangeConfigData(buf.toString(),"##NEW##",rowData[i],field_size_config_change_master,con);
									}											
								}
							}
							insSql =
							insSql+insPart+","+(i-measurementFieldStartIndex)+",?,?)";	
							if(configCheck.equalsIgnoreCase("upload"))
								uploadInsertCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataInsertCount += 1;
							EgConfigDbInfo.insertConfigData(insSql,rowData[i],fieldSize,con);							
							insSql = "";
						}
					}
				}else if(length > originalListSize){
					// More new values than stored ones: the overlapping positions are compared as
					// above, then each position from the old count on is inserted as a new open
					// row.
					int uptil = 0;
					for(int i=measurementFieldStartIndex;i<rdLen;i++){						
						uptil = i;
						int configDataIndex = i-measurementFieldStartIndex;
						// Stops at the first new position, leaving uptil at 6 plus the old count,
						// where the insert loop below starts.
						if(configDataIndex >= originalListSize)
							break;
							configDataItem = (String)configData.get(configDataIndex);
							if(caseSensitiveConfigCompare != null && (caseSensitiveConfigCompare.equalsIgnoreCase("no") ||
								caseSensitiveConfigCompare.equalsIgnoreCase("false")))
								caseSensitiveValue = false;
							else
								caseSensitiveValue = true;
						if(!caseSensitiveValue){
							if(rowData[i].equalsIgnoreCase(configDataItem))
								continue;
						}else{
							if(rowData[i].equals(configDataItem))
								continue;
						}
							delSql = "UPDATE "+tableName+" SET "+measurementEndTimeColumn+"="+rowData[5]+" WHERE "+targetHostColumn+
							"='"+rowData[0]+"' and "+portNoColumn+"='"+rowData[1]+"' and "+siteNameColumn+"='"+rowData[2]+"' and "+infoColumn+
							"='"+rowData[3]+"' and "+measurementHostColumn+"='"+rowData[4]+"' and "+measurementEndTimeColumn+" IS NULL and "+
							measurementNumber+"="+configDataIndex;
						deleteFailed = false;						
						int ins=0;
						try{
							con.setAutoCommit(false);
							st = con.createStatement();
							if(configCheck.equalsIgnoreCase("upload"))
								uploadUpdateCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataUpdateCount += 1;
							ins = st.executeUpdate(delSql);
							con.commit();
							st.close();
							con.setAutoCommit(true);
							st = null;
						}catch(Exception e){
							try{
								con.commit();
							}catch(Exception e1){}
							try{
								if(st != null){
									try{st.close();st = null;}catch(Exception e2){}
								}
								con.setAutoCommit(true);
							}catch(Exception e1){}
							e.printStackTrace();							
							deleteFailed = true;
							String customMsg = e.toString();
							if(customMsg != null && customMsg.indexOf("SQLException") > 0 && customMsg.indexOf("Invalid state") > 0)
								EgInstallInfo.inValidConnections.put(con,"1");
						}						
						// In this case the new row is inserted before the change record, even when
						// closing the old row failed.
						insSql = insSql+insPart+","+configDataIndex+",?,?)";	
						if(configCheck.equalsIgnoreCase("upload"))
							uploadInsertCount += 1;
						else if(configCheck.equalsIgnoreCase("UploadData"))
							uploadDataInsertCount += 1;
						EgConfigDbInfo.insertConfigData(insSql,rowData[i],fieldSize,con);
						insSql = "";						
						// No change record when the new value is "##R##", or when the old value is
						// "##Y##" and the new one is not "##N##".
						if((!configDataItem.equals("##Y##") || rowData[i].equals("##N##")) &&
						!rowData[i].equals("##R##") && !deleteFailed && ins > 0){
							StringBuffer buf = new StringBuffer();
							buf.append("INSERT INTO ");
							buf.append(dataChangeMasterDbName);							
							if(isSqlAdapter)
								buf.append(" WITH(ROWLOCK) ");
							buf.append(" VALUES(");
							buf.append("'"+rowData[0]+"',");
							buf.append("'"+rowData[1]+"',");
							buf.append("'"+rowData[2]+"',");
							buf.append("'"+rowData[3]+"',");
							buf.append("'"+rowData[4]+"',");
							buf.append("'"+tableName+"',");
							buf.append(rowData[5]+",");
							buf.append(configDataIndex+",");
							buf.append("?,");
							buf.append("?,");
							buf.append("?");
							buf.append(")");
							if(configCheck.equalsIgnoreCase("upload"))
								uploadInsertCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataInsertCount += 1;
							EgConfigDbInfo.insertChangeConfigData(buf.toString(),configDataItem,rowData[i],field_size_config_change_master,con);
						}
					}
					// With three stored values and five new ones, MSMT_NO 3 and 4 are inserted
					// here.
					for(int i=uptil;i<rdLen;i++){						
						insSql =
						insSql+insPart+","+(i-measurementFieldStartIndex)+",?,?)";	
						if(configCheck.equalsIgnoreCase("upload"))
							uploadInsertCount += 1;
						else if(configCheck.equalsIgnoreCase("UploadData"))
							uploadDataInsertCount += 1;
						EgConfigDbInfo.insertConfigData(insSql,rowData[i],fieldSize,con);					
						insSql = "";						
					}
				}
				// With commit false the final commit is left to the caller when auto-commit is
				// off.
				try{			            	
	               	if(commit){
	               		if(!con.getAutoCommit())
	               			con.commit();
	               	}
	           	}catch(Exception e1){}
			}catch(Exception e){
				e.printStackTrace();
				rtn = 2;
			}
		}else{			
			// Rows without any value after the six fixed fields return 2 without touching the
			// database.
			rtn = 2;
		}
		return rtn;
	}	

	/**
	 * Sets colName to value where each of colNames equals the matching colValues entry, all bound:
	 * value is parameter 1 and colValues[i] parameter i + 2. Runs in manual-commit mode and
	 * returns false on failure.
	 */
	public boolean updateDbTable(String tableName, String colName, String value, String[] colNames, String[] colValues, Connection con){
		if(con == null)
			return false;
		PreparedStatement pst = null;
		boolean status = true;
		try{
			String sql = "UPDATE "+tableName;
			if(isSqlAdapter)
				   sql = sql+" WITH (ROWLOCK)";
			sql = sql + " SET "+colName+"=? WHERE ";
			for(int i=0;i<colNames.length;i++){
				sql = sql+colNames[i]+"=? ";
				if(i != colNames.length-1)
					sql = sql+" and ";
			}
			con.setAutoCommit(false);
			pst = con.prepareStatement(translateForDoubleByte(sql,true));
			pst.setString(1,value);
			for(int i=0;i<colValues.length;i++){
				pst.setString(i+2,colValues[i]);
			}
			pst.executeUpdate();
			con.commit();
			pst.close();
			con.setAutoCommit(true);
		}catch(Exception e){
			try{
				con.commit();
			}catch(Exception excp){}
			status = false;			
			closeStmt(pst);
			try{con.setAutoCommit(true);}catch(Exception excp){}
			String customMsg = e.toString();
			if(customMsg != null && customMsg.indexOf("SQLException") > 0 && customMsg.indexOf("Invalid state") > 0)
				EgInstallInfo.inValidConnections.put(con,"1");
			System.out.println("Exception in updateDbTable "+customMsg);
		}
		return status;
	}

  public boolean updateDbTable(String table,
                                  String[] updateExpressions,
                                  String[] updateValues,
                                  String[] searchExpressions,
                                  String[] searchValues,
                                  Connection con) {

    // Builds "UPDATE table SET ... WHERE a=? and b=?", binding the search values in order after
    // the SET parameters.
    if (con == null) return false;
    PreparedStatement stmt = null;

    try {

      ArrayList<String> params = new ArrayList<String>();
      String query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET ";

      // TIME columns take a raw expression, all others a bound value
      for (int i = 0; i < updateExpressions.length; i++) {
        // An expression containing "TIME" anywhere, LAST_MODIFIED_TIME included, takes
        // updateValues[i] as raw SQL; others are bound. {"STATE","MSMT_TIME"} with
        // {"1","to_date(...)"} gives "STATE=?, MSMT_TIME=to_date(...)".
        if (updateExpressions[i].indexOf("TIME") < 0) {
          query += updateExpressions[i] + "=?";
          params.add(updateValues[i]);
        }
        else  query += updateExpressions[i] + "=" + updateValues[i];


        if (i != (updateExpressions.length - 1)) query += ", ";
      }
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(translateForDoubleByte(query,true));
      bindValues(stmt, params);
      stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);

    }
    catch (Exception ex) {
        try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDbTable " + ex.toString());
      return false;
    }
    return true;
  }

  public boolean updateDbTableForTrans(String table,
      String[] updateExpressions,
      String[] updateValues,
      String[] searchExpressions,
      String[] searchValues,
      Connection con) {

      return updateDbTableForTrans(table,updateExpressions,updateValues,
                                   searchExpressions,searchValues,con,true);
  }

  /**
   * Like updateDbTable, but whether a value goes inline is decided by isDateValue on the value
   * instead of by the column name, and the result is true only when exactly one row was updated.
   */
  public boolean updateDbTableForTrans(String table,
      String[] updateExpressions,
      String[] updateValues,
      String[] searchExpressions,
      String[] searchValues,
      Connection con,boolean translate) {

    if (con == null) return false;
    PreparedStatement stmt = null;
    int ret = 0;
    try {

      ArrayList<String> params = new ArrayList<String>();
      String query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET ";


      for (int i = 0; i < updateExpressions.length; i++) {


          if (! isDateValue(updateValues[i]))
          {
               query += updateExpressions[i] + "=?";
               params.add(updateValues[i]);
          }
          else  query += updateExpressions[i] + "=" + updateValues[i];


          if (i != (updateExpressions.length - 1)) query += ", ";
      }
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(translateForDoubleByte(query,true));
      bindValues(stmt, params);
      ret = stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);

    }
    catch (Exception ex) {
        try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDbTableForTrans " + ex.toString());
      return false;
    }
    return (ret == 1);
  }

  /**
   * Null search values are left out: names [A, B, C] with values [x, null, z] give "A=? and C=?".
   * A trailing " and " left by a null last value is cut; with all values null the WHERE clause is
   * empty and the statement fails.
   */
  public boolean searchAndDeleteFromDbTable(String table,
                                               String[] searchExpressions,
                                               String[] searchValues,
                                               Connection con) {

    if (con == null) return false;
    PreparedStatement stmt = null;

    try {

      ArrayList<String> params = new ArrayList<String>();
      String query = "DELETE from " + table + " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        if(searchValues[i] != null) {
          query += searchExpressions[i] + "=?";
          params.add(searchValues[i]);
          if (i != searchExpressions.length - 1) query += " and ";
        }
      }
      if(query.endsWith(" and ")) query = query.substring(0,query.lastIndexOf(" and "));

      stmt = con.prepareStatement(query);
      bindValues(stmt, params);
      stmt.executeUpdate();
      try {
        if(! con.getAutoCommit ())
          con.commit ();
      } catch (Exception ex2) {}
      closeStmt(stmt);
    }
    catch (Exception ex) {
        try {
          if(! con.getAutoCommit ())
              con.commit ();
          } catch (Exception ex2) {}
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in searchAndDeleteFromDbTable " + ex.toString());
      return false;
    }
    return true;
  }

  /**
   * Decides whether a value is an SQL date expression to inline rather than bind: for
   * EgOracleAdapter it must start with to_date, for EgMsSqlAdapter with convert or cast, and
   * contain '(' and ','. Matching is case-sensitive, and other dbServType values give false.
   */
  public boolean isDateValue(String value) {

    if(dbServType.equals("EgOracleAdapter")) {
      return (   ( value.startsWith("to_date")       &&
                   value.indexOf("(") > -1  &&
                   value.indexOf(",") > -1 ));
    } else if(dbServType.equals("EgMsSqlAdapter")) {
       return ((  value.startsWith("convert") ||
                  value.startsWith("cast")) &&
               value.indexOf("(") > -1  &&
               value.indexOf(",") > -1 );
    }
    return false;
  }

  /**
   * Stricter check for detailed diagnosis values: the expression must also end with ')' and
   * contain no '&'.
   */
  private boolean isDDDDateValue(String value) {
     boolean valAtt = false;
    if(dbServType.equals("EgOracleAdapter")) {
      valAtt = (   ( value.startsWith("to_date") &&
                   value.indexOf("(") > -1  &&
                   (value.indexOf(",") > -1) &&
                   (value.endsWith(")")) &&
                   (value.indexOf("&") < 0)));
    } else if(dbServType.equals("EgMsSqlAdapter")) {
      valAtt = ((  value.startsWith("convert") ||
                   value.startsWith("cast")) &&
                (value.indexOf("(") > -1 ) &&
                (value.indexOf(",") > -1) &&
                (value.endsWith(")")) &&
                (value.indexOf("&") < 0));
    }
    return valAtt;
  }

  /**
   * searchExpressions are complete conditions joined with "and" and inserted as written. Negative
   * values are dropped; no rows give an empty array and a failure gives null.
   */
  public double[] selectDbColumn(String table, String column, String[] searchExpressions, Connection con) {

    if (con == null) return null;
    Statement stmt = null;
    ArrayList<Double> retArray = new ArrayList<Double>();
    ResultSet rs = null;
    double val;

    try  {

      stmt = con.createStatement();
      String query = "SELECT " + column + " FROM " + table + " WHERE ";
      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i];
        if (i != searchExpressions.length - 1) query += " and ";
      }

      rs = stmt.executeQuery(query);

      while(rs.next()) {
        val = rs.getDouble(column);
        if(val >= 0) { // negative values are skipped
          retArray.add(new Double(val));
        }
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }

    catch (Exception ex) {
      closeResultSet(rs);
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("Exception in selectDbColumn " + expMsg);
      return null;
    }

    int sz = retArray.size();
    if( sz == 0) return new double[0];
    double[] dRet = new double[sz];
    for(int i = 0; i < sz; i++)
        dRet[i] = retArray.get(i).doubleValue();

    return dRet;
  }

  /**
   * Each row becomes its selected values joined by ';'. The first expression is written as
   * distinct(...), and SQL applies DISTINCT to the whole selected row.
   */
  public String[] selectDistinctsFromDb(String table,
                                        String[] selectExpressions,
                                        String[] searchExpressions,
                                        Connection con) {

    if (con == null) return null;
    Statement stmt = null;
    ArrayList<String> retArray;
    ResultSet rs = null;
    String query = null;

    try  {
      retArray = new ArrayList<String>();
      stmt = con.createStatement();
      rs = null;
      query = "SELECT " ;


      for(int i = 0; i < selectExpressions.length; i++){
        if(i == 0)
          query += "distinct(" + selectExpressions[i] + ")";
        else
          query += selectExpressions[i] ;

        if(i != selectExpressions.length - 1) query += ",";
      }

      query += " FROM " + table + " WHERE ";
      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i];
        if (i != searchExpressions.length - 1) query += " and ";
      }
      rs = stmt.executeQuery(query);

      // each row becomes its selected values joined by ';'
      while(rs.next()) {
        String valstr = "";
        for(int i = 0; i < selectExpressions.length; i++) {
           if(i == 0) {
                valstr = rs.getString(selectExpressions[i]);
           }
           else {
                valstr += ";" + rs.getString(selectExpressions[i]);
           }
        }
        retArray.add(valstr);
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }

    catch (Exception ex) {
      closeResultSet(rs);
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println(table + "=Exception in selectDistinctsFromDb "
                   + expMsg  + " Query " + query );
      return null;
    }
    int sz = retArray.size();
    if( sz == 0) return new String[0];

    String[] sRet = new String[sz];

    for(int i = 0; i < sz; i++)
      sRet[i] = retArray.get(i) ;

    return sRet;
  }

  public String getThresholdTableIndices() {
    return threshTableIndices;
  }

  public String getTrendTableIndices() {
    return trendTableIndices;
  }

  public String getTestTableIndices() {
    return testTableIndices;
  }

  public String getConfigTestTableIndices() {
    return configTestTableIndices;
  }

  private void closeStmt(Statement stmt) {
    if(stmt == null) return;
    try {
      stmt.close();
    } catch (Exception ex) {}
  }

  private void closeStmt(PreparedStatement stmt) {
    if(stmt == null) return;
    try {
      stmt.close();
    } catch (Exception ex) {}
  }

  private void closeResultSet(ResultSet rs) {
    if(rs == null) return;
    try {
      rs.close();
    } catch (Exception ex) {}
  }

  /**
   * Parameters are 1-based, so values.get(0) fills the first '?'.
   */
  private void bindValues(PreparedStatement stmt, ArrayList<String> values) throws SQLException {
    for (int i = 0; i < values.size(); i++)
      stmt.setString(i + 1, values.get(i));
  }

  /**
   * One list per column with rows kept aligned across lists: a negative value is stored as -5.0
   * rather than dropped as in selectDbColumn. Null on failure.
   */
  public ArrayList[] selectDbColumns(String table, String[] columns,
                                        String[] searchExpressions,
                                        Connection con) {

    if (con == null) return null;
    Statement stmt = null;
    ArrayList[] retArray = new ArrayList[columns.length];
    ResultSet rs = null;
    double val = 0;

    for(int i = 0; i < retArray.length; i++)
      retArray[i] = new ArrayList();

    try {

      stmt = con.createStatement();
      String query = "SELECT " ;
      for(int i = 0; i < columns.length; i++){
        query += columns[i];
        if(i != columns.length - 1) query += ",";
      }
      query += " FROM " + table + " WHERE ";
      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i];
        if (i != searchExpressions.length - 1) query += " and ";
      }
      rs = stmt.executeQuery(query);

      // negative values are stored as -5.0
      while(rs.next()) {
        for(int j = 0 ; j < columns.length ; j++) {
          val =    rs.getDouble(columns[j]);
          if(val >= 0)
              retArray[j].add(new Double(val));
          else
              retArray[j].add(new Double(-5.0));
         }
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }

    catch (Exception ex) {
      closeResultSet(rs);
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("Exception in selectDbColumns " + ex);
      return null;
    }
    return retArray;
  }

  /**
   * Appends a timestamped line to egDebugFile, first renaming a file of 500000 bytes or more to
   * the same name plus ".1". Being static synchronized, writers in this JVM take turns; if the
   * file cannot be opened the message is dropped after a note on stderr.
   */
  public static synchronized void logToTmpFile(String message) {
    String tmp = new EgDateInfo().egetDate(false);
    new EgConfigInfo("manager");
    PrintWriter tmpFile = null;

    // roll the debug file over once it reaches 500000 bytes
    File fh = new File(egDebugFile);
    if (fh.length() >= 500000)
      EgInstallInfo.fileRename(egDebugFile, egDebugFile + ".1");

    try {
      tmpFile = new PrintWriter(new FileWriter(egDebugFile, true));
    }
    catch (Exception e) {
      System.err.println("Cannot open log file = /tmp/eg_debug");
      return;
    }

    tmpFile.println(new String(tmp + " " + message));
    tmpFile.close();
  } // End of logToTmpFile

  /**
   * Sets fieldname to value written as raw SQL, for date expressions, with the search values
   * bound. Returns the number of rows updated, or -1 on failure or without a connection.
   */
  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  Connection con) {
    return updateDateInTable(table, fieldname, value, searchExpressions, searchValues, con, true);
  }

  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  Connection con,boolean translate) {
    String query = null;
    PreparedStatement stmt = null;
    if (con == null) return -1;

    try {
      ArrayList<String> params = new ArrayList<String>();
      query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET " + fieldname + "=" + value;
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(query);
      bindValues(stmt, params);
      int ret = stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);
      return ret;


    }
    catch (Exception ex) {
        try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDateInTable " + ex.toString() + " Query is " + query);
      return -1;
    }
  }

  /**
   * extracond is a raw condition appended with "and", or directly after WHERE when there are no
   * search expressions.
   */
  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  String extracond,
                                  Connection con) {
    return updateDateInTable(table,fieldname,value,searchExpressions,searchValues,extracond,con,true);
  }

  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  String extracond,
                                  Connection con,boolean translate) {
    PreparedStatement stmt = null;
    if (con == null) return -1;

    try {
      ArrayList<String> params = new ArrayList<String>();
      String query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET " + fieldname + "=" + value;
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      if(extracond != null) {
        if(searchExpressions.length > 0)
          query += " and " + extracond;
        else
          query += " " + extracond;
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(query);
      bindValues(stmt, params);
      int ret = stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);
      return ret;
    }
    catch (Exception ex) {
       try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDateInTable " + expMsg);
      return -1;
    }
  }

  /**
   * Deletes a transaction's rows: report, meta-test and error rows for the site and info, then
   * EGTRANSACTION rows for the name after the first '+' in info, then its alarm entries. Info of
   * one character or less is ignored, and info without '+' stops after the first three tables.
   */
  public void deleteTransFromAllTables(String siteName,
                                      String info, Connection con) {
    if(info == null || info.length() <= 1) return;

    String tbl = null;
    String whereClause = " WHERE site_name='" + escapeLiteral(siteName) + "' AND " +
                          "info='" + escapeLiteral(info) + "'";

    tbl = getReportTable();
    deleteFromDbTable(tbl,whereClause,con);


    tbl = getMetaTestTable();
    deleteFromDbTable(tbl,whereClause,con);

    tbl = getErrorTable();
    deleteFromDbTable(tbl,whereClause,con);

    // the transaction name follows the '+' in info
    tbl = "EGTRANSACTION";
    int idx = info.indexOf("+");
    if(idx < 0) return;
    // For info "grp+checkout" the transaction name is "checkout".
    String transname = info.substring(idx + 1);
    whereClause = " WHERE trans_name='" + escapeLiteral(transname) + "' AND " +
                          "site_name='" + escapeLiteral(siteName) + "'";



    deleteFromDbTable(tbl,whereClause,con);

    // The info string is what deleteTransFromAlarmTable matches alarm entries against.
    deleteTransFromAlarmTable(siteName,info,con);

  }

  /**
   * Deletes one test's rows for each comma-separated info item from the report, meta-test and
   * measure-last tables in one batch through deleteFromDbTable(ArrayList, Connection). compName
   * "h1:80" gives component names "h1:80" and "h1:NULL"; info "a,b" then yields 2 tables x 2 names
   * x 2 items = 8 statements, plus 4 for the measure-last table with port 80 and NULL.
   */
  public void deleteFromAllTables(String compName, String testName, String info, Connection conn)
  {
    String testInfo2 = null;
    String testInfo = null;
    String site = null;
    String hostName2 = null;
    String hostName = null;
    String query = null;
    String[] siteArr;
    String[] infoArr;
    if ((info == null) || (info.length() == 0))
    {
      return;
    }
    infoArr = tokenizeInfo(info);

    if ((infoArr == null) || (infoArr.length == 0))
      return;
    int hlc = compName.indexOf(":");
    // testInfo2 is the host with the port replaced by NULL: "h1:80:x" and "h1" both give
    // "h1:NULL".
    if (hlc < 0)
    {
      testInfo2 = compName + ":" + "NULL";
    }
    else
    {
      testInfo2 = compName.substring(0, hlc) + ":" + "NULL";
    }

    // compName is host[:port[:testInfo]]
    int i = compName.indexOf(":");
    if (i >= 0)
    {
      hostName = compName.substring(0, i);
      site = compName.substring(i + 1);
      int site0 = site.indexOf(":");
      if (site0 < 0)
      {
        hostName2 = site;
      }
      else
      {
        hostName2 = site.substring(0, site0);
        testInfo = site.substring(site0 + 1);
      }
    }
    else
    {
      hostName = compName;
      hostName2 = "NULL";
    }

    String site5 = getReportTable();
    String site6 = getMetaTestTable();

    String[] tableArr = { site5, site6 };

    // When compName has no port, or already names port NULL, the single name "host:NULL" is used.
    if ((compName.indexOf(":") == -1) || (compName.equals(testInfo2)))
    {
      siteArr = new String[1];

      siteArr[0] = (" WHERE comp_name='" + testInfo2 + "'");
    }
    else
    {
      siteArr = new String[2];

      siteArr[0] = (" WHERE comp_name='" + compName + "'");

      siteArr[1] = (" WHERE comp_name='" + testInfo2 + "'");
    }

    ArrayList alarmQueries = new ArrayList();

    for (i = 0; i < tableArr.length; i++)
    {
      String tbl = tableArr[i];

      for (int j = 0; j < siteArr.length; j++)
      {
        String siteStr = siteArr[j];
        // The row-lock hint is placed after the table name, before WHERE.
        if (isSqlAdapter) siteStr = "with (rowlock) " + siteArr[j];
        for (int k = 0; k < infoArr.length; k++) {
          query = "DELETE FROM " + tbl + " " + siteStr + " AND info='" + infoFieldSeparator + infoArr[k] + "' AND test_name='" + testName + "'";

          alarmQueries.add(query);
        }
      }
    }

    String tAN = getMeasureLastTable();
    if (hostName2.equals("NULL"))
    {
      siteArr = new String[1];

      siteArr[0] = (" WHERE trgt_host='" + hostName + "' AND " + "port_no='" + hostName2 + "'");
    }
    else
    {
      siteArr = new String[2];

      siteArr[0] = (" WHERE trgt_host='" + hostName + "' AND port_no='" + hostName2 + "'");

      siteArr[1] = (" WHERE trgt_host='" + hostName + "' AND port_no='NULL'");
    }

    for (i = 0; i < siteArr.length; i++) {
      String siteStr = siteArr[i];
      if (isSqlAdapter) siteStr = "with (rowlock) " + siteArr[i];
      for (int j = 0; j < infoArr.length; j++) {
        query = "DELETE FROM " + tAN + " " + siteStr;
        // For tests whose name starts with "Ora", the part of compName after the port is put in
        // front of the separator in the info value.
        if ((testName.startsWith("Ora")) && (testInfo != null)) {
          query = query + " AND info='" + testInfo + infoFieldSeparator + infoArr[j] + "'  AND test_name='" + testName + "'";
        }
        else
        {
          query = query + " AND info='" + infoFieldSeparator + infoArr[j] + "'  AND test_name='" + testName + "'";
        }

        alarmQueries.add(query);
      }
    }

    deleteFromDbTable(alarmQueries, conn);
  }

  /**
   * Same key parsing as deleteFromAllTables, but each table gets one statement with OR'ed
   * conditions: info "a,b" gives " AND (info='<sep>a' OR info='<sep>b')", with infoFieldSeparator
   * as <sep>. Report, meta-test and error rows go first, then the test's own table with the error
   * table's host and port condition, then the alarm entries.
   */
  public void deleteEjbGroupsFromAllTables(String compName, String testName, String info, Connection conn)
  {
    String testInfo2 = null;
    String testInfo = null;
    String site = null;
    String hostName2 = null;
    String hostName = null;
    if ((info == null) || (info.length() == 0))
    {
      return;
    }
    String[] infoArr = tokenizeInfo(info);

    if ((infoArr == null) || (infoArr.length == 0))
      return;
    int hlc = compName.indexOf(":");
    if (hlc < 0)
    {
      testInfo2 = compName + ":" + "NULL";
    }
    else
    {
      testInfo2 = compName.substring(0, hlc) + ":" + "NULL";
    }

    // compName is host[:port[:testInfo]]
    int i = compName.indexOf(":");
    if (i >= 0)
    {
      hostName = compName.substring(0, i);
      site = compName.substring(i + 1);
      int site0 = site.indexOf(":");
      if (site0 < 0)
      {
        hostName2 = site;
      }
      else
      {
        hostName2 = site.substring(0, site0);
        testInfo = site.substring(site0 + 1);
      }
    }
    else
    {
      hostName = compName;
      hostName2 = "NULL";
    }

    String query = null;
    String siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "')";

    String infoStr = " AND (info='";
    for (i = 0; i < infoArr.length; i++) {
      if (i != infoArr.length - 1)
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
      else {
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "')";
      }
    }
    String testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    String site5 = getReportTable();
    deleteFromDbTable(site5, query, conn);

    String site6 = getMetaTestTable();
    siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "') ";

    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    deleteFromDbTable(site6, query, conn);

    String site7 = getErrorTable();
    siteStr = " WHERE trgt_host='" + hostName + "' AND " + "(port_no='" + hostName2 + "'" + " OR " + "port_no='" + "NULL')";

    if ((testName.startsWith("Ora")) && (testInfo != null)) {
      infoStr = " AND (info='";
      for (i = 0; i < infoArr.length; i++) {
        if (i != infoArr.length - 1)
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
        else {
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "')";
        }
      }
    }
    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;

    deleteFromDbTable(site7, query, conn);

    // Test tables carry the test's name, so testName serves as the table name.
    deleteFromDbTable(testName, siteStr + infoStr, conn);

    deleteFromAlarmTable(compName, testInfo2, testName, tokenizeAsArrayList(info), conn);
  }

  /**
   * For each alarm description of either component name that mentions the test, entries are split
   * on problemDescSeparator; an entry mentioning the test whose info is in the list is removed. A
   * description that loses all entries deletes its row; otherwise the remaining entries are
   * written back joined by ','.
   */
  private void deleteFromAlarmTable(String compName, String testInfo, String testName, ArrayList info, Connection conn)
  {
    if ((info == null) || (info.size() == 0)) {
      return;
    }
    String site = getAlarmTable();
    String query = "SELECT problem_desc from " + site + " WHERE comp_name=" + "'" + compName + "'" + " OR " + "comp_name=" + "'" + testInfo + "'";

    ArrayList result = selectFromDb(query, conn);

    if ((result == null) || (result.size() == 0)) {
      return;
    }
    String query2 = null;
    String site0 = null; String site3 = null;
    for (int ic = 0; ic < result.size(); ic++) {
      boolean red1 = false;
      int red2 = 0;
      // one flag per entry of the description: true means the entry is removed
      ArrayList reds = new ArrayList();
      String site4 = "";
      site3 = (String)result.get(ic);
      // Descriptions that do not mention the test are skipped whole.
      if (site3.indexOf(testName) < 0) continue;
      ArrayList sites = tokenizeAsArrayList(site3);

      if ((sites == null) || (sites.size() == 0)) continue;
      for (int id = 0; id < sites.size(); id++) {
        site0 = (String)sites.get(id);
        if (site0.indexOf(testName) < 0) {
          reds.add(Boolean.FALSE);
          continue;
        }
        String site6 = getInfoFromProbDesc(site0);
        if ((site6 == null) || (site6.length() == 0)) {
          reds.add(Boolean.FALSE);
          continue;
        }
        // ArrayList.indexOf compares with equals, so the info has to match a list item exactly.
        if (info.indexOf(site6) >= 0) {
          Boolean site7 = new Boolean(true);
          reds.add(site7); red1 = true;
          red2++;
        }
        else {
          Boolean site7 = new Boolean(false);
          reds.add(site7);
        }
      }
      if (!red1) {
        continue;
      }
      // Three entries with one removed become an update keeping two; three of three delete the
      // row.
      if (red2 == sites.size())
      {
        String red = "WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo + "')" + " AND " + "problem_desc='" + site3 + "'";

        deleteFromDbTable(site, red, conn); continue;
      }

      // keep the remaining entries
      for (int i = 0; i < reds.size(); i++) {
        Boolean red3 = (Boolean)reds.get(i);
        if (red3.booleanValue()) {
          continue;
        }
        site4 = site4 + (String)sites.get(i) + ",";
      }
      // Drops the trailing comma left by the join.
      site4 = site4.substring(0, site4.length() - 1);

      query2 = "UPDATE " + site + " SET " + "problem_desc='" + site4 + "'" + " WHERE " + "(comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo + "') " + "AND PROBLEM_DESC = '" + site3 + "'";

      updateAlarmTable(query2, conn);
    }
  }

  /**
   * Scans all alarm descriptions without a component filter, removing entries that mention
   * testName and whose info equals it exactly; rows left empty are deleted and the others
   * rewritten.
   */
  private void deleteTransFromAlarmTable(String compName, String testName, Connection conn)
  {
    String query = null;
    String query2 = null;
    String site0 = null;
    String site2 = null;
    String site4 = null;

    String site = getAlarmTable();
    query = "SELECT problem_desc from " + site;

    ArrayList alarms = selectFromDb(query, conn);

    if ((alarms == null) || (alarms.size() == 0))
      return;
    for (int ic = 0; ic < alarms.size(); ic++) {
      boolean red1 = false;
      int red2 = 0;
      // one flag per entry of the description: true means the entry is removed
      ArrayList reds = new ArrayList();

      String red = "";
      site0 = (String)alarms.get(ic);
      if (site0.indexOf(testName) < 0)
        continue;
      ArrayList sites = tokenizeAsArrayList(site0);

      if ((sites == null) || (sites.size() == 0))
        continue;
      for (int id = 0; id < sites.size(); id++) {
        site4 = (String)sites.get(id);
        if (site4.indexOf(testName) < 0) {
          reds.add(Boolean.FALSE);
          continue;
        }
        String site3 = getInfoFromProbDesc(site4);
        if ((site3 == null) || (site3.length() == 0)) {
          reds.add(Boolean.FALSE);
          continue;
        }
        if (testName.equals(site3)) {
          Boolean site5 = new Boolean(true);
          reds.add(site5); red1 = true;
          red2++;
        }
        else {
          Boolean site5 = new Boolean(false);
          reds.add(site5);
        }

      }

      if (!red1) {
        continue;
      }
      if (red2 == sites.size())
      {
        site2 = "WHERE problem_desc='" + site0 + "'";

        deleteFromDbTable(site, site2, conn); continue;
      }

      // keep the remaining entries
      for (int i = 0; i < reds.size(); i++) {
        Boolean site5 = (Boolean)reds.get(i);
        if (site5.booleanValue()) {
          continue;
        }
        red = red + (String)sites.get(i) + ",";
      }
      red = red.substring(0, red.length() - 1);

      query2 = "UPDATE " + site + " SET " + "problem_desc='" + red + "'" + " WHERE " + "problem_desc='" + site0 + "'";

      updateAlarmTable(query2, conn);
    }
  }

  /**
   * Runs one statement in manual-commit mode and restores auto-commit in both outcomes.
   */
  private void updateAlarmTable(String query, Connection conn)
  {
    Statement stmt = null;
    try {
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      stmt.executeUpdate(query);
      conn.commit();
      closeStmt(stmt);
      conn.setAutoCommit(true);
    }
    catch (Exception e) {
      try {
        conn.commit();
      }
      catch (Exception ex)
      {
      }
      closeStmt(stmt);
      try {
        conn.setAutoCommit(true);
      }
      catch (Exception ex)
      {
      }

      String errMsg = e.toString();
      if ((errMsg != null) && (errMsg.indexOf("SQLException") > 0) && (errMsg.indexOf("Invalid state") > 0)) {
        EgInstallInfo.inValidConnections.put(conn, "1");
      }
      System.out.println("Exception in updateAlarmTable " + errMsg);
    }
  }

  /**
   * First column of each row as strings. A failure before the query runs returns null; a failure
   * while reading returns the rows collected so far.
   */
  private ArrayList selectFromDb(String query, Connection conn)
  {
    Statement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      result = new ArrayList();
      while (rs.next()) {
        result.add(rs.getString(1));
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }
    catch (Exception e)
    {
      closeResultSet(rs);
      closeStmt(stmt);
      String errMsg = e.toString();
      if ((errMsg != null) && (errMsg.indexOf("SQLException") > 0) && (errMsg.indexOf("Invalid state") > 0)) {
        EgInstallInfo.inValidConnections.put(conn, "1");
      }
      System.out.println("Exception in selectFromDb " + errMsg);
    }

    return result;
  }

  // returns the second token without its first character, or null
  private String getInfoFromProbDesc(String probDesc)
  {
    // StringTokenizer treats each character of siteAndInfoSeparator as a delimiter, not the string
    // as a whole.
    StringTokenizer st = new StringTokenizer(probDesc, siteAndInfoSeparator);

    if (st.countTokens() < 2) {
      return null;
    }
    st.nextToken();

    String token = st.nextToken();
    if (token.length() < 2) {
      return null;
    }
    return token.substring(1);
  }

  /**
   * Splits on the characters of problemDescSeparator; null when the text holds no tokens.
   */
  public ArrayList tokenizeAsArrayList(String info) {
    StringTokenizer st = new StringTokenizer(info, problemDescSeparator);

    int size = st.countTokens();
    if (size == 0) {
      return null;
    }
    ArrayList infoArr = new ArrayList();

    for (int i = 0; i < size; i++) {
      infoArr.add(st.nextToken());
    }
    return infoArr;
  }

  /**
   * StringTokenizer drops empty items, so "a,,b" gives {a, b}; null when nothing remains.
   */
  public String[] tokenizeInfo(String info)
  {
    StringTokenizer st = new StringTokenizer(info, ",");

    int size = st.countTokens();
    if (size == 0) {
      return null;
    }
    String[] infoArr = new String[size];

    for (int i = 0; i < size; i++) {
      infoArr[i] = st.nextToken();
    }

    return infoArr;
  }

  /**
   * Same deletions as deleteEjbGroupsFromAllTables, except for the test's own table: with
   * recordsToDelete above zero it is cleared one hour per statement going back that many days,
   * otherwise by a single statement.
   */
  public void deleteTestGroupsFromAllTables(String compName, String testName, String info, Connection conn)
  {
    String testInfo2 = null;
    String testInfo = null;
    String site = null;
    String hostName2 = null;
    String hostName = null;
    if ((info == null) || (info.length() == 0))
    {
      return;
    }
    String[] infoArr = tokenizeInfo(info);

    if ((infoArr == null) || (infoArr.length == 0))
      return;
    int hlc = compName.indexOf(":");
    if (hlc < 0)
    {
      testInfo2 = compName + ":" + "NULL";
    }
    else
    {
      testInfo2 = compName.substring(0, hlc) + ":" + "NULL";
    }

    // compName is host[:port[:testInfo]]
    int i = compName.indexOf(":");
    if (i >= 0)
    {
      hostName = compName.substring(0, i);
      site = compName.substring(i + 1);
      int site0 = site.indexOf(":");
      if (site0 < 0)
      {
        hostName2 = site;
      }
      else
      {
        hostName2 = site.substring(0, site0);
        testInfo = site.substring(site0 + 1);
      }
    }
    else
    {
      hostName = compName;
      hostName2 = "NULL";
    }

    String query = null;
    EgDateInfo dateUtil = null;

    String siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "')";

    String infoStr = " AND (info='";
    for (i = 0; i < infoArr.length; i++) {
      if (i != infoArr.length - 1)
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
      else {
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "')";
      }
    }
    String testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    String site6 = getReportTable();
    deleteFromDbTable(site6, query, conn);

    String site7 = getMetaTestTable();
    siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "') ";

    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    deleteFromDbTable(site7, query, conn);

    String site8 = getErrorTable();
    siteStr = " WHERE trgt_host='" + hostName + "' AND " + "(port_no='" + hostName2 + "'" + " OR " + "port_no='" + "NULL')";

    if ((testName.startsWith("Ora")) && (testInfo != null)) {
      infoStr = " AND (info='";
      for (i = 0; i < infoArr.length; i++) {
        if (i != infoArr.length - 1)
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
        else {
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "')";
        }
      }
    }
    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    deleteFromDbTable(site8, query, conn);

    // recordsToDelete = 3 gives 72 statements, each limited to MSMT_TIME between the start and end
    // of one hour plus non-blank SITE_NAME and MSMT_HOST. The loop stops when site10 equals
    // site12, which the hourly steps reach when a day is a whole number of them.
    if (recordsToDelete > 0) {
      dateUtil = new EgDateInfo();
      String site9 = dateUtil.egetDate(false);
      long site10 = dateUtil.egetUTCDate(false);
      String site11 = dbDate(site9);
      long site12 = site10 - recordsToDelete * msecPerDay;

      // delete one hour at a time, going back recordsToDelete days
      while (site10 != site12)
      {
        long site13 = site10 - msecPerHour;
        String site14 = dbDate(dateUtil.egetDate(site13));

        String infoStr2 = " And SITE_NAME>' '" + infoStr + " AND MSMT_HOST> ' '" + " AND MSMT_TIME" + " between " + site14 + " and " + site11;

        site10 = site13;
        site11 = dbDate(dateUtil.egetDate(site10));
        deleteFromDbTable(testName, siteStr + infoStr2, conn);
      }

    }
    else
    {
      deleteFromDbTable(testName, siteStr + infoStr, conn);
    }

    deleteFromAlarmTable(compName, testInfo2, testName, tokenizeAsArrayList(info), conn);
  }

    /**
     * Creates a test table: config tests use getConfigData's statements, other tables the
     * statements for the table from the adapter's total.sql minus those of a mapped predefined
     * aggregate test. Failures of statements starting with DROP are tolerated. With isMSSQL false,
     * non-config tables then get triggers, and when nothing failed the measure mapping is written
     * and the table registered as dynamic.
     */
    public void createTableInDb(String tableName, Connection conn, boolean isMSSQL)
    {
        Statement stmt = null;
        boolean failure = false;
        boolean testAvailable = EgInstallInfo.isConfigTest(getTestForTable(tableName));
        if (conn == null) 
        {
            logToErrorFile("ERROR", "DbInfo:createTableInDb - Failed to create table - no connection for " + tableName);
            return;
        }
        String tablesFile = EgInstallInfo.getInstallDir()+"/bin/database/";
        String trigDir = null;
        if (!testAvailable) 
        {
        	if (isMSSQL) 
        	{
        		tablesFile += "mssql/total.sql";
        	} 
        	else 
        	{
                tablesFile += "total.sql";
                trigDir = EgInstallInfo.getInstallDir()+"/bin/database/trigger";
        	}
        }
        // getData returns null for a missing file and an empty vector for a default table, both of
        // which reach the error log at the end.
        Vector tables = (testAvailable) ? getConfigData(tableName, isMSSQL) : getData(tablesFile, tableName);

        // Leave out the statements that belong to the predefined aggregate test mapped to this table.
        String predefTest = aggregateInfo.getMappedPredefinedAggTest(tableName);

        // Statements shared with the predefined aggregate test are removed by equality of their
        // text.
        if (predefTest != null && predefTest.length() > 0 && (tables != null && !tables.isEmpty())) 
        {
            Vector tableVec = getData(tablesFile, predefTest, true);
            if (tableVec != null && !tableVec.isEmpty()) 
            {
                
                tables.removeAll(tableVec);
            }
        }
        if (tables != null && tables.size() != 0)
        {
            try 
            {
                try
                {
                	stmt = conn.createStatement();
                }
                catch (Exception e) 
                {
                    logToErrorFile("ERROR", "DbInfo:createTableInDb - Failed to create table - no statement for " + tableName);
                    return;
                }
                for (int i = 0; i < tables.size(); i++) 
                {
                	String table = (String)tables.get(i);
                    table = table.trim();
                    // With double-byte support, varchar types become NVARCHAR, and with
                    // isOraAdapter the widths (2048) and (4000) become (1024) and (2000).
                    if (doubleByteEnabled) {
                    	table = checkForVarChar(table);
                    	if (isOraAdapter) 
                    	{
                    		table = replace(replace(table, "(2048)", "(1024)"), "(4000)", "(2000)");
                    	}
                    } 
                    try 
                    {
                    	boolean ok = stmt.execute(table);
                        logToErrorFile("INFO", "DbInfo:createTableInDb - Executing", " Query is " + table + " Result is " + ok);
                        try 
                        {
                        	if (!conn.getAutoCommit()) 
                        	{
	                            conn.commit();
	                        }
                        } catch (Exception e) 
                        {
                        }
                    } catch (SQLException se) 
                    {
                        // A DROP fails when the table does not exist yet, so such a failure is not
                        // counted.
                        if (table.startsWith("DROP") == false) 
                        {
                            failure = true;
                            se.printStackTrace();
                            String err = se.getMessage();
                            // The error code is matched to log the message with a note about
                            // space.
                            if (err.indexOf("ORA-01658") >= 0) 
                            {
                                System.err.println("Error while creating tables. Table creation failed due to insufficient space! ");
                                logToErrorFile("INFO", "DbInfo:createTableInDb", err + " Query is " + table);
                            } 
                            else
                            {
                            	System.out.println("Error while creating tables! " + table);
	                            logToErrorFile("INFO", "DbInfo:createTableInDb", "Error in creating tables! Query is "  + table);
	                            System.out.println(se.toString());
                            }
                        }
                        String tmpstr = se.toString();
                        if ((tmpstr != null) && (tmpstr.indexOf("SQLException") > 0) && (tmpstr.indexOf("Invalid state") > 0)) 
                        {
                        	EgInstallInfo.inValidConnections.put(conn, "1"); // The SQLException points to an invalid connection, so remember the connection.
                        }
                    } catch (Exception e) 
                    {
                        failure = true;
                        e.printStackTrace();
                        logToErrorFile("ERROR", "DbInfo:createTableInDb - Exception in create table - " + tableName + " Exception is " + e.toString());
                    }
                }
            } catch (Exception e) 
            {
                logToErrorFile("ERROR", "DbInfo:createTableInDb - Exception in create table2 - " + tableName + " Exception is " + e.toString());
                failure = true;
            }
            if (stmt != null) 
            {
                try 
                {
                    stmt.close();
                } catch (Exception ee) 
                {
                }
            }
            try 
            {
                if (!conn.getAutoCommit()) 
                {
                    conn.commit();
                }
            } catch (Exception e) 
            {
            }
            boolean ok = true;
            // Triggers are deployed only for non-config tables with isMSSQL false, where trigDir
            // was set.
            if (!testAvailable && !isMSSQL && trigDir != null) 
            {
                if (!new EgCreateTrigger(conn, trigDir).deployTriggers(tableName)) 
                {
                	logToErrorFile("INFO", "DbInfo:createTableInDb", "Error while creating trigger " + tableName);
                }
            }
            try 
            {
                if (!conn.getAutoCommit()) 
                {
                    conn.commit();
                }
            } catch (Exception e) 
            {
            }
            if (!failure) 
            {
                try 
                {                    
                    synchronized (dbType) 
                    {                    	
                        // Passing true picks the single-table overload, which maps only tables not
                        // yet listed as dynamic and then registers them with a null type.
                        updateMeasureDbMapping(conn, tableName, true);
                    }
                } catch (Exception e) 
                {
                }
            }
            return;
        }

        // Reached when no statements were found; _ag and _agx tables get their own message.
        if ((tableName.endsWith("_ag")) || (tableName.endsWith("_agx"))) 
        {
            logToErrorFile("ERROR", "DbInfo:createTableInDb - Failed to create " + tableName + " table as its associated individual test table has not yet been created in eG system");
        } 
        else 
        {
            logToErrorFile("ERROR", "DbInfo:createTableInDb - Failed to getData from " + tablesFile + " for " + tableName);
        }
    }

    /**
     * Replaces each occurrence: replace("a(4000)b(4000)", "(4000)", "(2000)") gives
     * "a(2000)b(2000)".
     */
    private static String replace(String source, String pattern, String replace) {
        StringBuffer str = new StringBuffer();
        while (source.indexOf(pattern)>-1) {
            str.append(source.substring(0, source.indexOf(pattern)) + replace);
            source = source.substring(source.indexOf(pattern)+pattern.length(), source.length());
        }
        if (source.length()>0) {
            str.append(source);
        }
        return str.toString();
    }

    /**
     * Generates the drop, create, primary key and index statements of a config test table, its
     * columns matching configTestTableIndices and the MSMT_VALUE width taken from EgDbaseInfo. The
     * isMSSQL order adds the constraint before the index, the other order the index first.
     */
    public static Vector getConfigData(String tableName, boolean isMSSQL) {
        Vector tables = new Vector();
        String tableDropSql = "";
        String tableCreateSql = "";
        String constraintSql = "";
        String indexSql = "";
        EgDbaseInfo dbInfo = new EgDbaseInfo("manager");
        if(isMSSQL){
        	tableDropSql = "DROP TABLE " + tableName;
        	tableCreateSql = "CREATE TABLE " + tableName + 
        	"(" + 
        	"TRGT_HOST       nvarchar(32) NOT NULL," +
        	"PORT_NO         nvarchar(32) NOT NULL," + 
        	"SITE_NAME       nvarchar(64) NOT NULL," + 
        	"INFO            nvarchar(256) NOT NULL,"+
        	"MSMT_HOST       nvarchar(32) NOT NULL," +
        	"MSMT_TIME_START datetime NOT NULL," +
        	"MSMT_TIME_END datetime," +
        	"MSMT_NO smallint NOT NULL," +
        	"SEQ_NO smallint NOT NULL," +
        	"MSMT_VALUE nvarchar(" + dbInfo.getConfigTestFieldSize(tableName) + ") NOT NULL)";
        	constraintSql = "ALTER TABLE " + tableName + " ADD constraint PK_" + tableName + " PRIMARY KEY (TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME_START,MSMT_NO,SEQ_NO)";
        	indexSql = "CREATE INDEX IDX_" + tableName + " ON " + tableName + "(MSMT_TIME_END,TRGT_HOST,PORT_NO)";
        	
        	tables.addElement(tableDropSql);
        	tables.addElement(tableCreateSql);
        	tables.addElement(constraintSql);
        	tables.addElement(indexSql);
        }else{
        	tableDropSql = "DROP TABLE " + tableName + " CASCADE CONSTRAINTS";
        	tableCreateSql = "CREATE TABLE " + tableName + 
        		"(" + 
        		"TRGT_HOST       varchar2(32) NOT NULL," +
        		"PORT_NO         varchar2(32) NOT NULL," + 
        		"SITE_NAME       varchar2(64) NOT NULL," + 
        		"INFO            varchar2(256) NOT NULL,"+
        		"MSMT_HOST       varchar2(32) NOT NULL," +
        		"MSMT_TIME_START date NOT NULL," +
        		"MSMT_TIME_END date," +
        		"MSMT_NO Number(7,0) NOT NULL," +
        		"SEQ_NO Number NOT NULL," +
        		"MSMT_VALUE varchar2(" + dbInfo.getConfigTestFieldSize(tableName) + ") NOT NULL)";   
        	constraintSql = "ALTER TABLE " + tableName + " ADD constraint PK_" + tableName + " PRIMARY KEY (TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME_START,MSMT_NO,SEQ_NO)";
        	indexSql = "CREATE INDEX IDX_" + tableName + " ON " + tableName + "(MSMT_TIME_END,TRGT_HOST,PORT_NO)";
        		    	
        	tables.addElement(tableDropSql);
        	tables.addElement(tableCreateSql);
        	tables.addElement(indexSql);
        	tables.addElement(constraintSql);

        }
        
        
         
        return tables;
    }

    /**
     * Creates tableName_DDD from the statements in the adapter's dddtotal.sql and, when none
     * failed, maps its fields and registers it as dynamic. False only without a connection.
     */
    public boolean createDDDTableInDb(String tableName, Connection conn, boolean isMSSQL)
    {
        Statement stmt = null;
        boolean failure = false;
        
        if (conn == null) 
        {
            return false;
        }
        
        String dddTableName =  tableName + "_DDD";
        String tablesFile = EgInstallInfo.getInstallDir()+"/bin/database/";        
       
        if (isMSSQL) 
    	{
    		tablesFile += "mssql/dddtotal.sql";
    	} 
    	else 
    	{
    		tablesFile += "dddtotal.sql";
    	}
        
        Vector tables = null;       
        
        // The name passed already carries _DDD, so the file is searched for the detailed diagnosis
        // table itself.
        tables = getData(tablesFile, dddTableName);

        if (tables != null && tables.size() > 0)
        {
            try 
            {
                boolean autoCommitMode = conn.getAutoCommit();
                stmt = conn.createStatement();
                String table;
                for (int i = 0; i < tables.size(); i++) 
                {
                	table = (String)tables.get(i);
                    table = table.trim();
                    if (doubleByteEnabled) {
                    	table = checkForVarChar(table);
                    	if (isOraAdapter) 
                    	{
                    		table = replace(replace(table, "(2048)", "(1024)"), "(4000)", "(2000)");
                    	}
                    } 
                    try 
                    {
                    	// Statement.execute returns true only when the first result is a result
                    	// set, so the in-loop commit is skipped for plain DDL; the commit after
                    	// the loop covers it.
                    	if (stmt.execute(table)) 
                    	{
                    		if (!autoCommitMode) 
                    		{
	                            try 
	                            {
	                            	conn.commit();
	                            } catch (Exception e) 
	                            {
	                            }
                    		}	                            
                        }                        
                    } catch (SQLException se) 
                    {
                        if (table.startsWith("DROP") == false) 
                        {
                            failure = true;
                            se.printStackTrace();
                            String err = se.getMessage();
                            if (err.indexOf("ORA-01658") >= 0) 
                            {
                                System.err.println("Error while creating tables. Table creation failed due to insufficient space! ");
                                logToErrorFile("INFO", "DbInfo:createDDDTableInDb", err + " Query is " + table);
                            } 
                            else
                            {
                            	System.out.println("Error while creating tables! " + table);
	                            logToErrorFile("INFO", "DbInfo:createDDDTableInDb", "Error while creating tables! Query is " + table);
	                            System.out.println(se.toString());
                            }
                        }
                        String tmpstr = se.toString();
                        if ((tmpstr != null) && (tmpstr.indexOf("SQLException") > 0) && (tmpstr.indexOf("Invalid state") > 0)) 
                        {
                        	EgInstallInfo.inValidConnections.put(conn, "1"); // The SQLException points to an invalid connection, so remember the connection.
                        }
                    } 
                }
            } catch (Exception e) 
            {
            }
            if (stmt != null) 
            {
                try 
                {
                	stmt.close();
                } catch (Exception ee) 
                {
                }
            }            
            if (!failure) 
            {
                synchronized (dbType) 
                {
                	EgDbaseInfo dbInfo = new EgDbaseInfo("manager");
                	boolean status = false;
                    try 
                    {
                    	status = updateDDDDbMapping(conn, tableName);
                    	if (status)
                    	{
                    		dbInfo.addDynamicTable(dddTableName);
                    	}
                    } catch (Exception e) 
                    {                        	
                    }
                }
            }            
        }
        try 
        {
            if (!conn.getAutoCommit()) 
            {
            	conn.commit();
            }
        } 
        catch (Exception e) 
        {
        }
        return true;
    }

    private static Vector getData(String filename, String table) {
        return getData(filename, table, false);
    }

    /**
     * Finds the statements for a table. Aggregate (_ag, _agx) and composite (_rx) tables, and
     * without isOraAdapter aggregate threshold tables, get generated statements unless
     * parentTableSpecified is set. Otherwise ';'-terminated statements are collected from the
     * file, each starting at a line that mentions the table; a missing file gives null.
     */
    private static Vector getData(String filename, String table, boolean parentTableSpecified) 
    {
        if (!parentTableSpecified && (table.endsWith("_ag") || table.endsWith("_agx"))) 
        {
            return new EgAggregateInfo("manager").getQueries(table, isOraAdapter);
        }
        if (!parentTableSpecified && !isOraAdapter && (table.endsWith("_ag_THRESH") || table.endsWith("_agx_THRESH"))) 
        {
            return new EgAggregateInfo("manager").getAggThreshQueries(table);
        } 
        if (!parentTableSpecified && table.endsWith("_rx")) 
        {
            return new EgCompositeInfo("manager").getQueries(table, isOraAdapter);
        }
        BufferedReader reader = null;
        String buf = "";
        boolean found = true;
        String dbaseVersion = " Null";
        String version = "";
        
        Vector queries = new Vector();
        boolean defaultTable = false;
        String tableNames = null;
        table = table.toLowerCase();
        // For total.sql files a default table gives an empty vector, and a statement is kept only
        // if, after "table", " on " or " into ", it names the table followed by a space, '_' or
        // '(' ('_' not for inserts). So for disktest, "create table disktest_thresh" is kept as
        // well.
        if (filename.endsWith("total.sql")) {
        	defaultTable = true;
        	EgDbaseInfo dbinfo = new EgDbaseInfo("manager");
        	String[] defTables = dbinfo.getDefaultTables();
        	if (defTables != null) {
        		for (int m=0; m<defTables.length; m++) {
        			if (defTables[m].equalsIgnoreCase(table)) {
        				return queries;
        			}
        		}
        	}
        }            
        try 
        {
            reader = new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException e) 
        {
            return null;
        }
        String line;
        try 
        {
            String query = "";
            String xtraNm = new String(" " + table + " ");
            String xtraNm1 = new String(" " + table + "_");
            String xtraNm2 = new String(" " + table + "(");
            boolean queryFound = false;
            while ((line = reader.readLine()) != null) 
            {
                // Outside a statement, lines are skipped unless they contain the table name; once
                // a statement has started, each line up to the ';' is appended.
                if ((line.length() <= 0) || ((queryFound == false) && (line.toLowerCase().indexOf(table) < 0))) {               	
                    continue;                    
                }          
                queryFound = true;
                query = query + " " + line;
                if (query.indexOf(";") != -1) 
                {
                    query = query.replace(';', ' ');
                    if (defaultTable == false) {
                    	queries.addElement(query);
                    } else {
                    	int index;
                    	String str1 = null;
                    	String str2 = query.toLowerCase();
                    	if ((index = str2.indexOf("table")) >= 0) {
                    		str2 = str2.substring(index+5);
                    		if (str2.indexOf(xtraNm) >= 0 || str2.indexOf(xtraNm1) >=0 || str2.indexOf(xtraNm2) >= 0) {
                    			queries.addElement(query);
                    		}
                    	} else if ((index = str2.indexOf(" on ")) >= 0) {
                    		str2 = str2.substring(index + 3);
                    		if (str2.indexOf(xtraNm1) >= 0 || str2.indexOf(xtraNm) >= 0 || str2.indexOf(xtraNm2) >= 0) {
	                    		if(isSqlAdapter) {
	                    			String dbVersion = dbFilePtr.getValue(dbPropsSection, "MsSqlDatabaseVersion");
	                    			   	
	                        	    if(dbVersion!=null && dbVersion.startsWith("Microsoft SQL Server  2000"))
	                        	    {
	                        	        if (str2!= null && str2.indexOf("nonclustered")>-1) {
	                        	            str1 = str2.substring(0,str2.indexOf("nonclustered"));
	                        	            str2 =  str2.substring(str2.indexOf("nonclustered")+"nonclustered".length());
	                        	            str2 = str1 + str2;
	                        	            if(str2.indexOf("include")>-1)
	                        	            	str1 = str2.substring(0,str2.indexOf("include"));
	                        	        }
	                        	    }
	                    		}
	                    		queries.addElement(query);
                    		}              
                    	} else if ((index = str2.indexOf(" into ")) >= 0) {
                    		str2 = str2.substring(index+5);
                    		if (str2.indexOf(xtraNm) >= 0 || str2.indexOf(xtraNm2) >= 0) {
                    			queries.addElement(query);
                    		}
                    	}
                    }
                    queryFound = false;
                    query = "";
                }
            }
            reader.close();
        } catch (Exception e) 
        {
        }
        return queries;
    }

    /**
     * Only "TRUE", in any case, enables it.
     */
    public boolean isDoubleByteEnabled() {
    	String str = "";
    	synchronized (infoColumn) {
    		str = dbFilePtr.getValue(dbProperties, "DoubleByteEnabled");
    	}
    	if (str != null && str.length()!=0 && str.equalsIgnoreCase( "TRUE")) {
    		return true;
    	}
    	return false;
    }

    /**
     * Read from the services config file, not the database settings; -1 when unset or not a
     * number.
     */
    public int getUnmanageRowsToDelete() {	
    	IniFile iniFile = null;
    	String fileName = egMgrConfigDir + egServicesConfigFile;	
    	iniFile = new IniFile(fileName);		
    	String value = iniFile.getValue("MISC_ARGS", "UnmanageRowsToDelete");
    	if (value != null) {
    		value = value.trim();
    	}
    	if(value == null || value.length() == 0) {
            return -1;
    	}
    	try {
    		return Integer.parseInt(value);
    	} catch(Exception e) {
    	} finally {
    		iniFile = null;
    	}
    	return -1;
    }

    /**
     * Both overloads return the query unchanged.
     */
    public static String translateForDoubleByte(String query) {
    	return query;
    }

    public String translateForDoubleByte(String query, boolean toBeUsed) {

    	return query;
    }

    /**
     * Prints three sample statements before and after translateForDoubleByte.
     */
    public static void testTranslateForDoubleByte() {
    	String query1 = "select * from emp where emp_name='Arun' and father_name='Venkatesan'";
    	String query2 = "insert into user_site(user_id, site_name) values('Arun', 'Arun''s Site''s')";        
    	String query3 = "insert into user_site(user_id, site_name) values('Arun', 'Arun''''s Site''s')";
    	String translateQuery1 = translateForDoubleByte(query1) ;
    	System.out.println(query1);
    	System.out.println("");
    	System.out.println(translateQuery1);
    	System.out.println("");
    	String translateQuery2 = translateForDoubleByte(query2) ;
    	System.out.println(query2);
    	System.out.println("");
    	System.out.println(translateQuery2);
    	String translateQuery3 = translateForDoubleByte(query3) ;
    	System.out.println(query3);
    	System.out.println("");
    	System.out.println(translateQuery3);
    }

    /**
     * Values in exponent notation such as "1E5" are returned as given; others go through
     * BigDecimal and df, so "1.50000" gives "1.5" and "2.123456" gives "2.1235". Text that is not
     * a number comes back unchanged, and null stays null.
     */
    public static String formatValue(String value)
    {
    	String newVal = "";
    	try { 
    		String strTmp = null;
    		if (value != null && value.length() > 0) {
    			strTmp = value.toLowerCase().trim();
    		}
    		if (strTmp != null && strTmp.indexOf("e") > -1) { // If the value contains 'E' don't do any formatting.
    			newVal = value;
    		} else {
    			BigDecimal bg = new BigDecimal(value);
    			newVal = df.format(bg);
    		}
    	} catch (Exception ex) {
			newVal = value;
		}
    	return newVal;
    }

    /**
     * Same formatting for a double: 0.1 + 0.2 prints as 0.3 because only four fraction digits are
     * kept.
     */
    public static String formatValue(double value)
    {
    	String newVal = "";
    	try { 
    		newVal = df.format(value);
    	} catch (Exception ex) {
			newVal = value + "";
		}
    	return newVal;
    }

	  /**
	   * The text "null" also counts as unset, and a non-numeric value gives -1.
	   */
	  public int getcitrixUserBillingCleanPeriod()
	  {
	  	checkForUpdate();
	  	String vl = null;
	  	String key = "CtxUserBillingCleanPeriod";
	  	synchronized (infoColumn)
	  	{
	  		String section = managerSettingsSection;
	  		vl = dbFilePtr.getValue(section, key);
	  	}
	  	if ((vl == null) || (vl.length() == 0) || (vl.equalsIgnoreCase("null"))) {
	  		return -1;
	  	}
	  	try
	  	{
	  		return Integer.parseInt(vl);
	  	}
	  	catch (Exception e) {}
	  	return -1;
	  }

	public int getcitrixUserMonthlyBillingCleanPeriod()
	  {
	  	checkForUpdate();
	  	String vl = null;
	  	String key = "CtxUserMonthlyBillingCleanPeriod";
	  	synchronized (infoColumn)
	  	{
	  		String section = managerSettingsSection;
	  		vl = dbFilePtr.getValue(section, key);
	  	}
	  	if ((vl == null) || (vl.length() == 0) || (vl.equalsIgnoreCase("null"))) {
	  		return -1;
	  	}
	  	try
	  	{
	  		return Integer.parseInt(vl);
	  	}
	  	catch (Exception e) {}
	  	return -1;
	  }

	  /**
	   * Parse errors propagate here, unlike in the two billing periods above.
	   */
	  public int getAuditLogCleanPeriod()
	  {
	  	checkForUpdate();
	  	String vl = null;
	  	String key = "AuditLogCleanPeriod";
	  	synchronized (infoColumn)
	  	{
	  		String section = managerSettingsSection;
	  		vl = dbFilePtr.getValue(section, key);
	  	}
	  	if ((vl == null) || (vl.length() == 0)) {
	  		return -1;
	  	}
	  	return Integer.parseInt(vl);
	  }

	  public int getConfigMeasureCleanPeriod()
	  {
	  	checkForUpdate();
	  	String vl = null;
	  	String key = "ConfigMeasurementCleanPeriod";
	  	synchronized (infoColumn)
	  	{
	  		String section = managerSettingsSection;
	  		vl = dbFilePtr.getValue(section, key);
	  	}
	  	if ((vl == null) || (vl.length() == 0)) {
	  		return -1;
	  	}
	  	return Integer.parseInt(vl);
	  }

	  public int getConfigChangeMasterCleanPeriod()
	  {
	  	checkForUpdate();
	  	String vl = null;
	  	String key = "ConfigChangeMasterCleanPeriod";
	  	synchronized (infoColumn)
	  	{
	  		String section = managerSettingsSection;
	  		vl = dbFilePtr.getValue(section, key);
	  	}
	  	if ((vl == null) || (vl.length() == 0)) {
	  		return -1;
	  	}
	  	return Integer.parseInt(vl);
	  }

	  public int getAckHistoryCleanPeriod()
	  {
	  	checkForUpdate();
	  	String vl = null;
	  	String key = "AcknowledgementHistoryCleanPeriod";
	  	synchronized (infoColumn)
	  	{
	  		String section = managerSettingsSection;
	  		vl = dbFilePtr.getValue(section, key);
	  	}
	  	if ((vl == null) || (vl.length() == 0)) {
	  		return -1;
	  	}
	  	return Integer.parseInt(vl);
	  }

		  /**
		   * Copies the keys and values of META_CLEANUP into a new table in one pass under the
		   * lock.
		   */
		  public Hashtable getMetaCleanTests()
		  {
		  	Hashtable hashTable = new Hashtable();
		  	String[] keys = null;
		  	checkForUpdate();
		  	String section = null;
		  	synchronized (infoColumn)
		  	{
		  		section = "META_CLEANUP";      
		  		keys = dbFilePtr.getVariables(section);
		  		if ((keys != null) && (keys.length > 0)) {
		  			for (int i = 0; i < keys.length; i++)
		  			{
		  				String vl = dbFilePtr.getValue(section, keys[i]);
		  				hashTable.put(keys[i], vl);
		  			}
		  		}
		  	}
		  	return hashTable;
		  }

    /**
     * Same copy for MEASURELAST_CLEANUP.
     */
    public Hashtable getMeasureLastCleanTests() {
	Hashtable cleandetails = new Hashtable();
	checkForUpdate();
	String section = null;
	synchronized(infoColumn){
	    section = "MEASURELAST_CLEANUP";
	    String[] tests = dbFilePtr.getVariables(section);
	    if(tests != null && tests.length > 0) {
		for(int count=0; count < tests.length; count++) {
		    String value = dbFilePtr.getValue(section, tests[count]);
		    cleandetails.put(tests[count], value);
		}
	    }
	}
	return cleandetails;
    }

    /**
     * Shortens values longer than their varchar column to size - 5 characters plus "...", so a
     * 15-character value in a 10-wide column becomes 5 characters and "...". The values array is
     * changed in place; column names must match the database's spelling exactly, and the INSERT is
     * rebuilt with quoted, escaped literals.
     */
    public String getQueryAfterTruncate(String tableName, String[] values, String coloumns, Connection conn) {

        String query = null;
 	Hashtable colSizeTable = getDBColumnSize(tableName, conn);
	ArrayList colList = myTokenizer(coloumns, ',');
	for(int i=0; i < colList.size(); i++) {
	    String cName = (String)colList.get(i);
	    String value = values[i];
	    int valueSize = value.length();
	    if(colSizeTable.containsKey(cName)) {
		String dataType = (String)colSizeTable.get(cName);
		if(!dataType.equals("date")) {
		    String type = dataType.substring(0, dataType.indexOf(":"));
		    int colSize = Integer.parseInt(dataType.substring(dataType.indexOf(":")+1));
		    if(type.equals("varchar") && valueSize > colSize) {
			value = value.substring(0, colSize-5);
			value += "...";
			values[i] = value;
			logToErrorFile("INFO", "DbInfo:getQueryAfterTruncate ", "Data truncation is done in the " + tableName + " at the Column :"+cName + " = "+value);
		    }
		}
	    }
	}
        query = "INSERT into "+tableName;
	if(isSqlAdapter) {
	    query += " WITH (ROWLOCK) ";
	}
        query+=" ("+coloumns+")";
        query+=" values (";
        String tempQry = "";
        String value = null;
        for(int i = 0; i < values.length; i++){

            if(!isDateValue(values[i]))
                value="'"+escapeQuotes(values[i])+"'";
            else
                value=values[i];
            tempQry+=value;
            if(i != (values.length-1)){
                query+=tempQry+",";
                tempQry="";
            }else{
                query+=tempQry+")";
                tempQry="";
            }
        }
        return query;
    }

    private static String escapeQuotes(String value) {
        if(value == null)
            return value;
        return value.replace("'", "''");
    }

    /**
     * Maps each varchar-like column to "varchar:<length>"; other types are left out. Only the
     * sys.columns query upper-cases the table name, and after a failure the map holds what was
     * read.
     */
    private Hashtable getDBColumnSize(String tableName, Connection connection) {
	Hashtable varCharDetails = new Hashtable();
	PreparedStatement statement = null;
	ResultSet resultSet = null;
	String query = null;
	if(isSqlAdapter) {
	    String dbName = EgDbInfo.getDBVersion();
	    if(dbName != null && dbName.indexOf("SQL") > -1 && (dbName.indexOf("2005") > -1 || dbName.indexOf("2000") > -1)) {
		query = "select column_name, data_type , character_maximum_length , numeric_precision from information_schema.columns where table_name = ? order by ordinal_position";
	    } else {
		query = "select name, TYPE_NAME(system_type_id) as data_type , max_length , precision from sys.columns WHERE object_id = OBJECT_ID(?) order by column_id";
		tableName = tableName.toUpperCase();
	    }
	    
	} else {
	    query = "select column_name, data_type ,data_length , data_precision from user_tab_columns where table_name= ? order by column_id";
	}
	try {
	    statement = connection.prepareStatement(query);
	    statement.setString(1, tableName);
	    resultSet = statement.executeQuery();
	    while(resultSet.next())
	    {
		String colName = resultSet.getString(1);
		String dataType = resultSet.getString(2);
		if(dataType.toLowerCase().indexOf("varchar") > -1){
		    String colSize = resultSet.getString(3);
		    varCharDetails.put(colName, "varchar:"+colSize);
		} 
	    }
	} catch(Exception e) {
	    System.out.println("Exception Occured while in getDBColumnSize Method...");
	    e.printStackTrace();
	    String exception = e.toString();
	    if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		EgInstallInfo.inValidConnections.put(connection, "1");
	    }
	} finally {
	    closeResultSet(resultSet);
	    closeStmt(statement);
	}
	return varCharDetails;

    }

    public static String formatValue(Double value) {
	return formatValue(value.doubleValue());
    }

    public int getUserLicenseReportCleanPeriod(){
	checkForUpdate();
	String clean=null;
	synchronized(infoColumn){
	    clean = dbFilePtr.getValue(managerSettingsSection,"UserLicenseReportCleanPeriod");
	}
	if(clean == null ||  clean.length() ==0 || clean.equalsIgnoreCase("null"))
	    return -1;
	try {
	    int cleanPeriod = Integer.parseInt(clean);
	    return cleanPeriod;
	} catch(Exception e) {
	    return -1;
	}
    }

    public int getCcUserLicenseReportCleanPeriod(){
	checkForUpdate();
	String clean=null;
	synchronized(infoColumn){
	    clean = dbFilePtr.getValue(managerSettingsSection,"CcUsersLicenseTablesCleanPeriod");
	}
	if(clean == null ||  clean.length() ==0 || clean.equalsIgnoreCase("null"))
	    return -1;
	try {
	    int cleanPeriod = Integer.parseInt(clean);
	    return cleanPeriod;
	} catch(Exception e) {
	    return -1;
	}
    }

    /**
     * Parses dd/MM/yyyy HH:mm:ss in the default time zone; -1 when the text does not parse.
     */
    public long getTimeInMillis(String date){
	long millis = -1;
	try{
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	    java.util.Date d = sdf.parse(date); 
	    millis = d.getTime();
	}catch(Exception e){
	    System.out.println(" Exception while coverting date to milliseconds ");
	}
	return millis;
    }

    private byte[] getBLOBData(String str,String theData){
    
	Hashtable outObj=new Hashtable( );
	byte[] theDataBytes = null;
	//only EXTERNAL_SERVICE_DETAILS data is tokenized into a map
	boolean groupcfgmaps=false;
	if(str.equalsIgnoreCase("EXTERNAL_SERVICE_DETAILS"))
	    groupcfgmaps = true;


	//tokenizer
	if (groupcfgmaps){

	    
	    ArrayList maintkn=egTokenizer(theData, nextKeysep);
            if(maintkn!=null){
                if(maintkn.size()>0){
                    for(int i=0;i<maintkn.size();i++){
                        ArrayList tkn=egTokenizer( (String) maintkn.get(i),keyValueSep);

                        if(tkn!=null){
			    //this should be just 2 if not something was wrong....will skip those
                            if(tkn.size()==2){
                                outObj.put( (String) tkn.get(0) , egTokenizer( (String) tkn.get(1), detailsSep));
                            }
                        }
                    }
                }
            } 
	}

        ObjectOutputStream out=null;
        ByteArrayOutputStream bout=null;
        try{
            bout = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bout);
	    if (groupcfgmaps){
		out.writeObject(outObj);
	    } else {
		out.writeObject(theData);
	    }
            out.close();
            theDataBytes = bout.toByteArray();
        }
        catch(Exception ex){
            System.out.println(" Exception in getBLOBData Method");
            ex.printStackTrace();
        }finally{
            try{
                if(out!=null)
                    out.close();
                if(bout!=null)
                    bout.close();
            }catch(Exception ex){}
        }
	if(theDataBytes == null)
	    theDataBytes = "-".getBytes();
        return theDataBytes;
    }

    private static ArrayList egTokenizer(String indata,String seperator){
        if(indata== null || indata.length()==0)
            return null;
        ArrayList tokens=new ArrayList( );
        int inc=seperator.length();
        int tpos=0;
        int pos=indata.indexOf(seperator);
        if(pos>=0){
            while(pos>=0){
                tokens.add(indata.substring(tpos,pos) );
                tpos=pos+inc;
                pos=indata.indexOf(seperator,tpos);
            }
        }

        tokens.add(indata.substring(tpos));

        return tokens;
    }

    public boolean getBackupDefaultTables(){
	checkForUpdate();
	String backupdefTables=null;
	synchronized(infoColumn){
	    backupdefTables = dbFilePtr.getValue(managerSettingsSection, "BackupDefaultTables");
	}
	boolean backupdefTables_value = false;
	if(backupdefTables == null || backupdefTables.length() ==0 || backupdefTables.equalsIgnoreCase("null") ){
	    backupdefTables_value = false;
	}else if(backupdefTables.equalsIgnoreCase("false") || backupdefTables.equalsIgnoreCase("no") || backupdefTables.equalsIgnoreCase("N")){
	    backupdefTables_value = false;
	}else if(backupdefTables.equalsIgnoreCase("yes") || backupdefTables.equalsIgnoreCase("Y") || backupdefTables.equalsIgnoreCase("true")){
	    backupdefTables_value = true;
	}
	return backupdefTables_value;
    }

    public void deleteTransFromAlarms(String test, String transId, Connection con){
        if(transId == null || transId.length() <= 1)
            return;
	else 
	    deleteTransFromAlarmTable(test, transId, con);
    }

    public void createPartitionforTestTableInDb(String tableName, Connection connection) {
	
	Statement statement = null;
	boolean flag = false;
	String lastDay = "";
	EgDbaseInfo dbaseinfo = new EgDbaseInfo("manager");
	
	if(connection == null) {
            logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Failed to create table - no connection for "+tableName);
            return;
        }
	try {
	    statement = connection.createStatement();
	} catch(Exception e) {
	    logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Failed to create table - no statement for "+tableName);
	    if(statement != null) {
		try{ statement.close(); } catch(Exception e1) {}
	    }
	    return;
	}

	EgInstallInfo.isConfigTest(getTestForTable(tableName));
	ArrayList defaultTests = getDefTablesforPartition();
	
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	String partFun = "CREATE PARTITION FUNCTION "+tableName+"_pf (datetime) AS RANGE RIGHT FOR VALUES ( ";
	String partSch = "";
	EgDateInfo dates = new EgDateInfo();
	String dayinfo = sdf.format(dates.egetRealDate());
	String justDate = dayinfo.substring(0,dayinfo.indexOf(" "));
	String date = justDate;
	logToErrorFile("INFO", entity, "Creating table partition for "+tableName);
	int days = getMaxPartitionDays();
	int value = 24 * 60 * 60 * 1000;
	for(int i=0; i < days; i++) {
	    try {
		Date date1 = sdf.parse(date+" 00:00:00");
		date = sdf.format(date1);
		partFun += "convert(datetime,'"+date+"',101),";
		if(i == (days - 1))  {
		    partFun = partFun.substring(0, partFun.length() -1);
		    partFun += ")";
		    lastDay = date.substring(0, date.indexOf(" ")); 
		} else {
		    date1.setTime(date1.getTime() + value); 
		    date = sdf.format(date1);
		}
	    } catch(Exception e1) { 
		logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Failed to parse date ");
	    }
	}
        
        String result = "";
	try {
	    result = "Drop table "+tableName;
	    statement.execute(result);
	} catch(SQLException se) {
	    String exception = se.toString();
	    if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		EgInstallInfo.inValidConnections.put(connection, "1");
		if(statement != null) {
		    try{ statement.close(); } catch(Exception e) {}
		}
		return;
	    }
	}
	if(defaultTests != null && defaultTests.size() > 0 && !defaultTests.contains(tableName)){
	    try {
		result = "Drop partition scheme "+tableName+"_sch";
		statement.execute(result);
	    }catch(SQLException se) {
		String exception = se.toString();
		if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		    EgInstallInfo.inValidConnections.put(connection, "1");
		    if(statement != null) {
			try{ statement.close(); } catch(Exception e) {}
		    }
		    return;
		}
	    }
	    try {
		result = "Drop partition function "+tableName+"_pf";
		statement.execute(result);
	    }catch(SQLException se) {
		String exception = se.toString();
		if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		    EgInstallInfo.inValidConnections.put(connection, "1");
		    if(statement != null) {
			try{ statement.close(); } catch(Exception e) {}
		    }
		    return;
		}
	    }
	    try {
		result = "Drop table "+tableName+"_thresh";
		statement.execute(result);
	    }catch(SQLException se) {
		String exception = se.toString();
		if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		    EgInstallInfo.inValidConnections.put(connection, "1");
		    if(statement != null) {
			try{ statement.close(); } catch(Exception e) {}
		    }
		    return;
		}
	    }
	    try {
		result = "Drop partition scheme "+tableName+"_thresh_sch";
		statement.execute(result);
	    }catch(SQLException se) {
		String exception = se.toString();
		if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		    EgInstallInfo.inValidConnections.put(connection, "1");
		    if(statement != null) {
			try{ statement.close(); } catch(Exception e) {}
		    }
		    return;
		}
	    }
	    try {
		result = "Drop partition function "+tableName+"_thresh_pf";
		statement.execute(result);
	    }catch(SQLException se) {
		String exception = se.toString();
		if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		    EgInstallInfo.inValidConnections.put(connection, "1");
		    if(statement != null) {
			try{ statement.close(); } catch(Exception e) {}
		    }
		    return;
		}
	    }
	}
	if(Arrays.asList(dbaseinfo.getPartitionTables()).contains(tableName))
	    dbaseinfo.removePartitionEntry(tableName);
        result = partFun;
	try {
	    boolean partCreated = statement.execute(result); 
            logToErrorFile("INFO", "DbInfo:createPartitionTableInDb - Executing", " Partition Function Query is "+result+" Result is "+partCreated);
	    try { if(!connection.getAutoCommit()) connection.commit(); } catch(Exception e) {}
	} catch(Exception e) {
	    flag = true;
	    logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Exception in Partition function creation - "+ tableName+" Exception is "+e.toString());
	}

	
	try {
	    partSch = "CREATE PARTITION SCHEME "+tableName +"_sch AS PARTITION "+tableName+"_pf ALL TO ([PRIMARY])";
	    result = partSch;
	    boolean partSchCr = statement.execute(result);
	    logToErrorFile("INFO", "DbInfo:createPartitionTableInDb - Executing", " Partition Scheme Query is "+result+" Result is "+partSchCr);
	    try { if(!connection.getAutoCommit()) connection.commit(); } catch(Exception e) {}
	    
	} catch(Exception e) {
	    flag = true;
	    logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Exception in Partition scheme creation - "+ tableName+" Exception is "+e.toString());
	}
	
	
	 String filePath = EgInstallInfo.getInstallDir()+"/bin/database/mssql/total.sql";
	 Vector queries = getQueryforTables(filePath,tableName);
         String aggTest = aggregateInfo.getMappedPredefinedAggTest(tableName);
         if(aggTest != null && aggTest.length() > 0){
             if(queries != null && !queries.isEmpty()){
                 Vector pdAggqueries = getData(filePath,aggTest,true);
                 if(pdAggqueries != null && !pdAggqueries.isEmpty())
                     queries.removeAll(pdAggqueries);
             }
         }
	for(int j=1;j<queries.size();j++) {
	    String query=(String)queries.get(j);
	    query = query.trim();
	    if(query.toLowerCase().indexOf("table") >=0  && (query.toLowerCase().indexOf(" "+tableName.toLowerCase()+"(") >= 0 || query.toLowerCase().indexOf(" "+tableName.toLowerCase()+" (") >= 0 || query.toLowerCase().indexOf(" "+tableName.toLowerCase()+"  (") >= 0)) {
		query += "on "+tableName.toLowerCase()+"_sch(msmt_time)";
	    }
	    
	    else if (query.toLowerCase().startsWith("create table") && query.toLowerCase().indexOf("table") >= 0 && query.toLowerCase().indexOf(tableName.toLowerCase()+"_thresh") >= 0) { 
		
		if(partFun != null && partFun.trim().length() != 0 ) {
		    String thrPfunc = replace(partFun, tableName + "_pf", tableName.toLowerCase()+"_thresh_pf");
		    try{
			statement.execute(thrPfunc);
			logToErrorFile("INFO", "DbInfo:createPartitionTableInDb - Executing", " Partition Function Query for thresh table is "+thrPfunc);
			try { if(!connection.getAutoCommit()) connection.commit(); } catch(Exception e) {}
		    }catch(Exception e) {
			flag = true;
			logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Exception in Partition function creation for thresh table - "+ tableName+" Exception is "+e.toString());
		    }
		}

		
		if(partSch != null && partSch.trim().length() != 0 ) {
		    String thrPsch = replace(replace(partSch, tableName + "_sch", tableName.toLowerCase()+"_thresh_sch"),  tableName + "_pf", tableName.toLowerCase()+"_thresh_pf");
		    try{
			statement.execute(thrPsch);
			logToErrorFile("INFO", "DbInfo:createPartitionTableInDb - Executing", " Partition Scheme Query for thresh table is "+thrPsch);
			try { if(!connection.getAutoCommit()) connection.commit(); } catch(Exception e) {}
		    }catch(Exception e) {
			flag = true;
			logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Exception in Partition scheme creation for thresh table - "+ tableName+" Exception is "+e.toString());
		    }
		}
		query += "on "+tableName.toLowerCase()+"_thresh_sch(msmt_time_start)";
		
	    } 
	    
	    //double byte support for varchar columns
	    if(doubleByteEnabled){
		query = checkForVarChar(query); 
	    }
	    
	    try {
		boolean executed=statement.execute(query); 
                logToErrorFile("INFO", "DbInfo:createPartitionTableInDb - Executing", " Query is "+query+" Result is "+executed);
		try { if(!connection.getAutoCommit()) connection.commit(); } catch(Exception e) {}
	    } catch(SQLException e){
		if(!query.toLowerCase().startsWith("drop")) {
		    flag = true;
		    logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb", "Error in creating tables! Query is "+query+" Exception is "+e.toString());
		}
		String exception = e.toString();
		if(exception != null && exception.indexOf("SQLException") > 0 && exception.indexOf("Invalid state") > 0) {
		    EgInstallInfo.inValidConnections.put(connection, "1");
		    if(statement != null) {
			try{ statement.close(); } catch(Exception e1) {}
		    }
		    return;
		}
	    } catch(Exception e3) {
		flag = true;
		logToErrorFile("ERROR", "DbInfo:createPartitionTableInDb - Exception in create table - "+ tableName+" Exception is "+e3.toString());
	    }
	}
	if(statement != null) {
	    try{ statement.close(); } catch(Exception e) {}
	}
	try { if(!connection.getAutoCommit()) connection.commit(); } catch(Exception e) {}
	
	if(!flag) { 
	    logToErrorFile("INFO", entity, "Created table partition for "+tableName);
	    
	    
	    try{
		synchronized(dbType) {
		    if(defaultTests != null && defaultTests.size() > 0 && defaultTests.contains(tableName)) {
			EgDbaseInfo dbinfoObj=new EgDbaseInfo("manager");
			dbinfoObj.updatePartitionedDate(tableName, lastDay);
		    } else {
			updateMeasureDbMapping(connection, tableName, true, lastDay);
		    }
		}
	    }catch(Exception e) {}
	}       
        
    }

	public void createPartitionforDDDTableInDb(String tblName, Connection connz) {

		
		Statement stmt=null;
		boolean hasError = false;
		String partitonStartDate ="";
		EgDbaseInfo dbInfo = new EgDbaseInfo("manager");
		
		String DDDtableName =  tblName + "_DDD";
		
		
		if(connz == null){
			logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - Failed to create table - no connection for " + DDDtableName);				
			return ;
		}
		try{
			stmt = connz.createStatement();
		}
		catch(Exception ex){
			logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - Failed to create table - no statement for " + DDDtableName);	
			if(stmt != null){
				try{ 
					stmt.close(); 
				}
				catch(Exception e2) {
				}
			}
			return ;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String partitionFunctionQuery = "CREATE PARTITION FUNCTION " + DDDtableName + "_pf " + "(datetime) AS RANGE RIGHT FOR VALUES ( " ;
		Date realDate = new EgDateInfo().egetRealDate();
		String currentDate = sdf.format(realDate);
		
		currentDate = currentDate.substring(0,currentDate.indexOf(" "));
		
		logToErrorFile("INFO",entity, "Creating table partition for " + DDDtableName);
		int partitionCount = getMaxPartitionDays();
		
		int dayMilliSeconds = 24 * 60 * 60 * 1000;
		
		// One range boundary per day, starting at midnight of the current date
		for(int i=0;i<partitionCount;i++){
			try{
				Date newDate = sdf.parse(currentDate + " 00:00:00");
				
				
				currentDate = sdf.format(newDate);
				partitionFunctionQuery = partitionFunctionQuery + "convert(datetime,'" + currentDate + "',101)," ;
				
				if(i == partitionCount-1){
					
					partitionFunctionQuery= partitionFunctionQuery.substring(0, partitionFunctionQuery.length()-1) + ")";
					partitonStartDate = currentDate.substring(0,currentDate.indexOf(" "));
				}
				else{
					newDate.setTime(newDate.getTime() + dayMilliSeconds);
					currentDate	= sdf.format(newDate);
				}
					
			}
			catch(Exception e){
				logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - " +"Failed to parse date ");
			}
		}
		
		String dropQuery ="";
		try{
			dropQuery = "Drop table " + DDDtableName;
			stmt.execute(dropQuery) ;
		}
		catch(SQLException se){
			String normaSE = se.toString();
			if(normaSE != null && normaSE.indexOf("SQLException")>0 && normaSE.indexOf("Invalid state")>0)  {
				EgInstallInfo.inValidConnections.put(connz,"1");
				if(stmt!=null) {
					try { 
						stmt.close(); 
					}
					catch(Exception ex) {}
				}
				return ;	
			}
		}
		try{
			dropQuery = "Drop partition scheme " + DDDtableName + "_sch";
			stmt.execute(dropQuery) ;
		}
		catch(SQLException se){
			String normaSE = se.toString();
			if(normaSE != null && normaSE.indexOf("SQLException")>0 && normaSE.indexOf("Invalid state")>0)  {
				EgInstallInfo.inValidConnections.put(connz,"1");
				if(stmt!=null) {
					try { 
						stmt.close(); 
					}
					catch(Exception ex) {}
				}
				return ;	
			}
		}
		try{
			dropQuery = "Drop partition function " + DDDtableName + "_pf";
			stmt.execute(dropQuery) ;
		}
		catch(SQLException se){
			String normaSE = se.toString();
			if(normaSE != null && normaSE.indexOf("SQLException")>0 && normaSE.indexOf("Invalid state")>0)  {
				EgInstallInfo.inValidConnections.put(connz,"1");
				if(stmt!=null) {
					try { 
						stmt.close(); 
					}
					catch(Exception ex) {}
				}
				return ;	
			}
		}
		
		if(Arrays.asList(dbInfo.getPartitionTables()).contains(tblName))
			dbInfo.removePartitionEntry(tblName);
		
		try{
			boolean bTemp = stmt.execute(partitionFunctionQuery);
			logToErrorFile("INFO","DbInfo:createPartitionforDDDTableInDb - " + "Executing"," Partition Function Query is "+ partitionFunctionQuery +" Result is "+bTemp);
			try{ if(!connz.getAutoCommit()) connz.commit();  }
			catch(Exception e) {}
		}
		catch(Exception e){
			hasError = true;
			e.printStackTrace();
			logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - " + "Exception in partition function creation - " + DDDtableName + " Exception is "+ e.toString());	
		}
		
		try{
			String partitionSchemeQuery="CREATE PARTITION SCHEME "+ DDDtableName + "_sch AS PARTITION " + DDDtableName + "_pf ALL TO ([PRIMARY])";
			boolean bTemp = stmt.execute(partitionSchemeQuery);
			logToErrorFile("INFO","DbInfo:createPartitionforDDDTableInDb - " + "Executing"," Partition Scheme Query is "+ partitionSchemeQuery +" Result is "+bTemp);
			try{ if(!connz.getAutoCommit()) connz.commit();  }
			catch(Exception e) {}
		}
		catch(Exception e){
			hasError = true;
			e.printStackTrace();
			logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - " + "Exception in partition scheme creation - " + DDDtableName + " Exception is "+ e.toString());	
		}
		
		
		String query = "";
		
		
		
		Vector qryVector = getData(EgInstallInfo.getInstallDir() + "/bin/database/mssql/dddtotal.sql",DDDtableName);
		for(int i=1;i<qryVector.size();i++){
			query = ((String)qryVector.get(i)).trim();
				
				
			if(query.indexOf("TABLE")>=0 && (query.indexOf(" "+DDDtableName+"(")>=0 || query.indexOf(" "+DDDtableName+" (")>=0 || query.indexOf(" "+DDDtableName+"  (")>=0)){	
				query += "on " + DDDtableName + "_sch(msmt_time)" ;
			}
			
			if(doubleByteEnabled){
				query = checkForVarChar(query);
			}
			
			try{
				boolean bStatus = true;
				bStatus = stmt.execute(query);
				logToErrorFile("INFO","DbInfo:createPartitionforDDDTableInDb - " + "Executing"," Query is "+ query +" Result is "+bStatus);
				try{ if(!connz.getAutoCommit()) connz.commit();  }
				catch(Exception e) {}
				
			}
			catch(SQLException e2)
			{					
				if(!query.startsWith("DROP")) { 
					hasError = true;
					e2.printStackTrace(); 
					System.out.println("Error while createPartitionforDDDTableInDb tables! "+query);
					logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb","Error in creating tables! Query is " + query + " Exception is "+ e2.toString());
					System.out.println(e2.toString());
				}
				
				String normaSQE = e2.toString();
				if(normaSQE != null && normaSQE.indexOf("SQLException")>0 && normaSQE.indexOf("Invalid state")>0)  {
					EgInstallInfo.inValidConnections.put(connz,"1");
					if(stmt!=null) {
						try { 
							stmt.close(); 
						}
						catch(Exception ex) {}
					}
					return ;	
				}
			}
			catch(Exception e){
				hasError = true;
				e.printStackTrace();
				logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - " + "Exception in create table - " + DDDtableName + " Exception is "+ e.toString());
			}

		}
		
		if(stmt!=null) {
			try { 
				stmt.close(); 
			}
			catch(Exception ex) {}
		}
		
		try{ if(!connz.getAutoCommit()) connz.commit();  }
		catch(Exception e) {}
		
		
		if(!hasError){
			logToErrorFile("INFO",entity, "Created table partition for " + DDDtableName);
			try{
				synchronized(dbType){
					if(updateDDDDbMapping(connz,tblName))
						dbInfo.addDynamicTable(DDDtableName,partitonStartDate);
				}	
			}
			catch(Exception e){}
		}
	}

	public boolean isMsSqlEnterpriseEdition(){
		
		checkForUpdate();
		
		IniFile tempIniFile = null;
		String msSqlDBEdition = "";
		String msSqlPartitionSupportedDBMS = "";
		
		boolean bMsSqlEnterpriseEdition = false;
		
		synchronized(infoColumn){
			msSqlDBEdition = dbFilePtr.getValue("DB_PROPERTIES","MsSqlDatabaseEdition");
			msSqlPartitionSupportedDBMS = dbFilePtr.getValue("PARTITION_SUPPORTED_DB","DB");
		}
		
		if(msSqlPartitionSupportedDBMS != null && msSqlPartitionSupportedDBMS.length() > 0){
			StringTokenizer allowedSqlVersions = new StringTokenizer(msSqlPartitionSupportedDBMS.toLowerCase(),",");
			while(allowedSqlVersions.hasMoreTokens()){
				String strToken = allowedSqlVersions.nextToken();
				if(strToken != null && strToken.trim().length() > 0 && msSqlDBEdition != null && msSqlDBEdition.toLowerCase().indexOf(strToken) != -1){
					bMsSqlEnterpriseEdition = true;
					break;
				}
			}
		}
		else{
			bMsSqlEnterpriseEdition = false;
		}
		
		if(msSqlDBEdition == null || msSqlDBEdition.length() == 0 || msSqlDBEdition.equalsIgnoreCase("null") || msSqlDBEdition.equalsIgnoreCase("")){
			bMsSqlEnterpriseEdition = false;
		}
		
		return bMsSqlEnterpriseEdition;
	}

	public boolean isPartitionFlagEnabled(){
		
		checkForUpdate();
		
		IniFile tempIniFile = null;
		String MSSqlPartitionFlag = "";
		boolean enable_table_partition = false;
		
		synchronized(infoColumn){
			MSSqlPartitionFlag = dbFilePtr.getValue("DB_PROPERTIES","EnableTablePartition");
		}
		
		if(MSSqlPartitionFlag == null ||  MSSqlPartitionFlag.length() == 0 || MSSqlPartitionFlag.equalsIgnoreCase("null") || MSSqlPartitionFlag.equalsIgnoreCase("false") || MSSqlPartitionFlag.equalsIgnoreCase("no") || MSSqlPartitionFlag.equalsIgnoreCase("N")){
			enable_table_partition = false;
		}
		else if(MSSqlPartitionFlag.equalsIgnoreCase("yes") || MSSqlPartitionFlag.equalsIgnoreCase("Y") || MSSqlPartitionFlag.equalsIgnoreCase("true")){
			enable_table_partition = true;
		}
			
		return enable_table_partition;
	}

	public int getMaxPartitionDays(){
			
		checkForUpdate();
		
		IniFile tempIniFile = null;
		String maxPartitionDaysStr = "";
		int maxPartitionDays = 30;
		
		synchronized(infoColumn){
			maxPartitionDaysStr = dbFilePtr.getValue(managerSettingsSection,"MaxPartitionDays");
		}
		
		if(maxPartitionDaysStr == null ||  maxPartitionDaysStr.length() == 0 || maxPartitionDaysStr.equals("") || maxPartitionDaysStr.equalsIgnoreCase("null"))
			maxPartitionDays = 30;
		else
			maxPartitionDays = Integer.parseInt(maxPartitionDaysStr);
			
		return maxPartitionDays;
	}

	public Vector getQryForPartition(String fName,String tblName){
		return getData(fName,tblName);
	}

	public Vector getQueryforTables(String fName, String tblName)
	{
		return getQueryforTables(fName,tblName, false);
	}

	// Collects the ';'-terminated statements of the SQL file that refer to the given table
	public Vector getQueryforTables(String fName, String tblName, boolean isReset)
	{
		
		if(!isReset) {
			if(tblName.endsWith("_ag")||tblName.endsWith("_agx")) {
				EgAggregateInfo aggrInfoObj = new EgAggregateInfo("manager");
				return aggrInfoObj.getQueries(tblName,isOraAdapter);
			}
			
			if(tblName.endsWith("_rx")) {
				EgCompositeInfo compositeInfoObj = new EgCompositeInfo("manager");
				return compositeInfoObj.getQueries(tblName,isOraAdapter);
			}	
		}

		BufferedReader toRead = null;
		String fBuffer = null;
		boolean flagStart = false;	
		int completeQueryFlag = 1;
		String defTableName = null;
		String totalFileName = null;
		String wholeQryStr = "";
		Vector tableVector = null;
		tableVector = new Vector();
		boolean totalfileFlag = false;
		String tableOperation = null;
		
		tblName = tblName.toLowerCase();
		if(fName.endsWith("total.sql"))
			totalfileFlag = true;		
		
		try
		{
			toRead = new BufferedReader(new FileReader(fName));
		}

		catch(FileNotFoundException e)
		{
			return null;
		}
		try{
		
			String absQueryPart = "";
			String srchTblWord = new String(" " + tblName + " ");
			String srchTblWordUnder = new String(" "+tblName + "_");
			String srchTblWordBracket = new String(" "+tblName + "(");
								
			while ((fBuffer = toRead.readLine()) != null )
			{
				
				if(fBuffer.length()>0)
				{
					 
					if( !flagStart )
					{
						if( fBuffer.toLowerCase().indexOf(tblName) >= 0 )
							flagStart = true;
						else
							continue;
					}
					absQueryPart = absQueryPart + " " + fBuffer;
					
					if( absQueryPart.indexOf(";") != -1 ) 
					{
						String semiTrimmed = absQueryPart.replace(';', ' ');
						
						if(totalfileFlag == false )
							tableVector.addElement(semiTrimmed);	
						else
						{
							String semiTrimmedLowerCase = semiTrimmed.toLowerCase();
							int tableIndex = semiTrimmedLowerCase.indexOf("table");
							if(tableIndex >= 0 )
							{
								String querySubpart = semiTrimmedLowerCase.substring(tableIndex+5);
								if((querySubpart.indexOf(srchTblWord)>=0) || (querySubpart.indexOf(srchTblWordUnder)>=0) || (querySubpart.indexOf(srchTblWordBracket)>=0))
									tableVector.addElement(semiTrimmed);				
							}
							else if((tableIndex = semiTrimmedLowerCase.indexOf(" on "))>= 0)
							{
								String querySubpart = semiTrimmedLowerCase.substring(tableIndex+3);
								if((querySubpart.indexOf(srchTblWordUnder)>=0) || (querySubpart.indexOf(srchTblWord)>=0) || (querySubpart.indexOf(srchTblWordBracket)>=0))
								{		
									if(isSqlAdapter)
									{
										String versionSql = dbFilePtr.getValue(dbPropsSection,"MsSqlDatabaseVersion");
										 
										if(versionSql != null && versionSql.startsWith("Microsoft SQL Server  2000")){
											if (semiTrimmedLowerCase != null && semiTrimmedLowerCase.indexOf("nonclustered") > -1){
												String tmp = semiTrimmedLowerCase.substring(0, semiTrimmedLowerCase.indexOf("nonclustered"));
												tmp += semiTrimmedLowerCase.substring(semiTrimmedLowerCase.indexOf("nonclustered")+"nonclustered".length());	
												if (tmp.indexOf("include") > -1)
													tmp = tmp.substring(0, tmp.indexOf("include"));									
											}
										} 
									}
									tableVector.addElement(semiTrimmed);	
								}
							}
							else if((tableIndex = semiTrimmedLowerCase.indexOf(" into "))>= 0)
							{
								String querySubpart = semiTrimmedLowerCase.substring(tableIndex+5);
								if((querySubpart.indexOf(srchTblWord)>=0) || (querySubpart.indexOf(srchTblWordBracket)>=0))
									tableVector.addElement(semiTrimmed);	
							}
						}
						
						flagStart=false;
						absQueryPart = "";
					}
				}
			}
			toRead.close();
		}
		catch ( Exception ee ) { }	
		
		return tableVector;

	}

	public static ArrayList getDefTablesforPartition(){
		ArrayList partitonTable = new ArrayList();
		String defTables = dbFilePtr.getValue("PARTITTION_FOR_DEF_TABLES","Tables");
			 
		if(defTables !=null && defTables.trim().length()> 0){
			StringTokenizer defaultTables = new StringTokenizer(defTables,",");
			while (defaultTables.hasMoreTokens())
			{
				partitonTable.add(defaultTables.nextToken());
			}
		}
		return partitonTable;
	}

	public static String getDBVersion()
	{
		return dbFilePtr.getValue("DB_PROPERTIES","MsSqlDatabaseVersion");
	}
}
