/*
 * Measures how much of an Oracle instance's table scanning is long-table scanning. Each
 * computeMeasures call reads the cumulative short- and long-table scan counters from V$SYSSTAT and
 * turns them into deltas against the values kept from the previous successful call. It reports the
 * long-scan percentage, the two deltas and, when more than three measures are configured, a count
 * of full-table-access plan rows. It also refills the public ddList with up to ten of the most
 * executed full-scan statements, one separator-joined string per row, which OraScanTest_DD reads
 * afterwards. Version, container and Data Guard facts are looked up once, while a connection is
 * opened and closed on every call.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

@SuppressWarnings("Duplicates")
public class OraScanTest
		extends GenericTest
{
	private String oraSid;
	private String userName;
	private String userPasswd;
	public ArrayList ddList = null;
	private Hashtable ddHash = null;
	/**
	 * Shared by all instances; the constructor fills it once from EgTesterInfo, holding the lock
	 * on sync0.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private boolean foundVersion = false;
	private boolean isSql9 = false;
	private boolean isSql10 = false;
	private static String queryStmt = "SELECT NAME,VALUE FROM V$SYSSTAT WHERE  NAME IN ('table scans (long tables)', 'table scans (short tables)')";
	private String dd_query = "";
	private String versionStr = "";
	private String measureQuery = "";
	/**
	 * prevLong and prevShort hold the counters from the last successful run, with -1 meaning there
	 * is no baseline yet; an exception resets both to -1.
	 */
	private double prevLong = -1.0D;
	private double prevShort = -1.0D;
	/**
	 * Stays -1 until a run succeeds; it is set to 0 without querying when the top-statement list
	 * comes back empty.
	 */
	private double fullMeasureCount = -1.0D;
	public double pctOut;
	public double longOut;
	public double shortOut = -1.0D;
	private double defValue = -5.0D;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * The two query texts are chosen once, on the first call that gets past the container check,
	 * using versionNum.
	 */
	private boolean isFirstTime = true;
	private int versionNum = 9;
	/**
	 * Counts skipped calls on a multitenant container database so the info message is not logged
	 * on every call.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Cleared only after the version detail is read successfully, so a failed lookup is retried on
	 * the next call.
	 */
	private boolean isInitCheckNeeded = true;

	/**
	 * Runs a single measurement from the command line.
	 */
	public static void main(String[] args)
	{
		OraScanTest test = new OraScanTest(args);
		test.computeMeasures(new Hashtable());
	}

	/**
	 * Missing values and the literals "NULL" or "none" (in any case) become empty strings; "user"
	 * is read only when "username" is absent.
	 */
	public OraScanTest(String[] args)
	{
		super(args);
		setMeasureCount(this.measureCount);

		this.userName = getValueForParam("username");
		if (this.userName == null)
		{
			this.userName = getValueForParam("user");
		}
		this.userPasswd = getValueForParam("password");
		this.oraSid = getValueForParam("info");

		if ((this.userName == null) || (this.userName.equalsIgnoreCase("NULL")) || (this.userName.equalsIgnoreCase("none")))
		{
			this.userName = "";
		}
		if ((this.userPasswd == null) || (this.userPasswd.equalsIgnoreCase("NULL")) || (this.userPasswd.equalsIgnoreCase("none")))
		{
			this.userPasswd = "";
		}
		if ((this.oraSid == null) || (this.oraSid.equalsIgnoreCase("NULL")) || (this.oraSid.equalsIgnoreCase("none")))
		{
			this.oraSid = "";
		}
		setSid(this.oraSid);

		this.isNewDynamicInfoTest = true;
		if (this.isPassive) {
			this.defValue = -5.0D;
		}
		// The outer check skips the lock once the separator is set, and the inner check lets only
		// one thread read it from EgTesterInfo.
		if (fieldSep.length() == 0) {
			synchronized (sync0)
			{
				if (fieldSep.length() == 0)
				{
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Flow: a one-time version check, a Data Guard gate and a container gate, then one connection
	 * for three queries, then the delta arithmetic and addNewMeasure. Any early return leaves the
	 * outputs at -1 and adds no measures.
	 */
	public void computeMeasures(Hashtable hashtable)
	{
		if (this.isInitCheckNeeded)
		{
			this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, this.debug, this.reportingName);
			ArrayList versionDetail = new ArrayList();
			versionDetail = ConnectionManager.getOracleVersionDetail(new StringBuffer().append(this.reportingName).append(":").append(this.oraSid).toString());
			// Entries 0 to 2 are read below, so fewer than three entries counts as a failure, and
			// isInitCheckNeeded stays true.
			if ((versionDetail == null) || (versionDetail.size() <= 2))
			{
				logToErrorFile("Error  :", this.entity, new StringBuffer().append("Failed to find the Oracle version detail for targetHost:").append(this.targetHost).append(" reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString());

				return;
			}

			// Entry 0 is an Integer major version and entry 1 a "true"/"false" container flag;
			// entry 2, the multitenant flag, is read only for version 12 and later.
			this.versionNum = ((Integer)versionDetail.get(0)).intValue();

			if (((String)versionDetail.get(1)).equalsIgnoreCase("true")) {
				this.isCDB = true;
			}
			if (this.versionNum >= 12)
			{
				this.isOracle12c = true;

				if (((String)versionDetail.get(2)).equalsIgnoreCase("true")) {
					this.isMultitenantDb = true;
				}
			}

			this.isInitCheckNeeded = false;
		}

		// When Data Guard is enabled, the call also returns if no status is found for the
		// "reportingName:sid" key, the same key form used for the version detail.
		if (this.isDataguardEnabled)
		{
			Hashtable dataGuardStatus = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, this.debug, this.reportingName);
			if ((dataGuardStatus == null) || (dataGuardStatus.size() == 0)) {
				return;
			}
			ArrayList guardInfo = (ArrayList)dataGuardStatus.get(new StringBuffer().append(this.reportingName).append(":").append(this.oraSid).toString());
			if ((guardInfo == null) || (guardInfo.size() <= 0)) {
				return;
			}
			// Entry 2 of the status list is the database role and entry 3 is the open mode.
			String databaseRole = (String)guardInfo.get(2);
			String openMode = (String)guardInfo.get(3);

			// A mounted standby cannot be queried
			if ((!databaseRole.equalsIgnoreCase("PRIMARY")) && (openMode.equalsIgnoreCase("MOUNTED"))) {
				return;
			}
		}
		double shortScans = 0.0;
		double longScans = 0.0;
		Connection connection = null;
		Statement statement = null;
		ResultSet statResult = null;
		ResultSet ddResult = null;
		ResultSet countResult = null;
		// The three outputs are reset before any early return, so a skipped or failed call leaves
		// -1 in them.
		this.longOut = -1.0D;
		this.shortOut = -1.0D;
		this.pctOut = -1.0D;
		String unusedText = "";
		String sqlId = "";
		String address = "";
		String hashValue = "";
		String sqlText = "";
		String executions = "";
		String accessMode = "";
		String objectName = "";
		Object unusedObject = null;
		String unusedText2 = "";

		// Trace of the counter: call 1 logs (counter 0 → 1), calls 2 to 4 raise it to 4, and call
		// 5 logs and resets it, so messages appear on calls 1, 5, 9 and so on.
		if ((this.isMultitenantDb) && (this.isCDB))
		{
			// Log the message only on the first call and then every few calls
			if ((this.msgLogCounter > 3) || (this.msgLogCounter == 0)) {
				logToErrorFile("INFO", "OraScanTest doesnot run for CDB : ", new StringBuffer().append("targetHost:").append(this.targetHost).append("  reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString());

				this.msgLogCounter = 0;
			}
			this.msgLogCounter += 1;
			return;
		}

		if (this.isFirstTime)
		{
			// For version 9, rows are joined on address and hash_value, and sql_id is the literal
			// '-'; other versions join on sql_id. The detail query keeps at most 10 rows (rownum <
			// 11), while the count query counts every matching row.
			if (this.versionNum == 9)
			{
				this.measureQuery = "select count(*) from (select '-' as sql_id,sq.address,sq.hash_value,sq.sql_text as sql_fulltext,sq.executions, sp.operation||' '||sp.options as access_mode,sp.object_name,sp.object_owner  from v$sql sq, v$sql_plan sp where sq.child_number = 0 and sp.child_number = 0 and sp.operation = 'TABLE ACCESS' and sp.options = 'FULL' and sq.address = sp.address  and sq.hash_value = sp.hash_value order by sq.executions desc)";
				this.dd_query = "select * from (select '-' as sql_id,sq.address,sq.hash_value,sq.sql_text sql_fulltext,sq.executions, sp.operation||' '||sp.options as access_mode,sp.object_name,sp.object_owner  from v$sql sq, v$sql_plan sp where sq.child_number = 0 and sp.child_number = 0  and sp.operation = 'TABLE ACCESS' and sp.options = 'FULL' and sq.address = sp.address  and sq.hash_value = sp.hash_value order by sq.executions desc) where rownum < 11";
			}
			else
			{
				this.measureQuery = "select count(*) from (select sq.sql_id,sq.address,sq.hash_value,sq.sql_fulltext,sq.executions,sp.operation||' '||sp.options access_mode,sp.object_name, sp.object_owner from v$sql sq, v$sql_plan sp where sq.child_number = 0  and sp.child_number = 0 and sp.operation = 'TABLE ACCESS'  and sp.options = 'FULL' and sq.sql_id = sp.sql_id order by sq.executions desc)";
				this.dd_query = "select * from (select sq.sql_id,sq.address,sq.hash_value,sq.sql_fulltext,sq.executions,sp.operation||' '||sp.options access_mode,sp.object_name, sp.object_owner from v$sql sq, v$sql_plan sp where sq.child_number = 0  and sp.child_number = 0 and sp.operation = 'TABLE ACCESS'  and sp.options = 'FULL' and sq.sql_id = sp.sql_id order by sq.executions desc) where rownum < 11";
			}
			this.isFirstTime = false;
		}

		try
		{
			// Only non-container multitenant databases reach here, because the container case
			// returned above; they connect through a service connection.
			if (this.isMultitenantDb) {
				connection = ConnectionManager.getOraServiceConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, this.debug);
			}
			else
				connection = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, this.debug);

			if (connection == null)
			{
				logToErrorFile("Error  :", this.entity, new StringBuffer().append("Connection is null targetHost:").append(this.targetHost).append("  reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString());

				return;
			}
			try
			{
				statement = connection.createStatement();
			}
			catch (Exception e)
			{
				logToErrorFile("Error :", new StringBuffer().append("OraScanTest Failed to Create Statement targetHost:").append(this.targetHost).append("  reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString(), e.toString());

				e.printStackTrace();
				closeConn(connection);
				return;
			}
			// queryStmt selects exactly two statistic names; any other row would be skipped by the
			// continue.
			statResult = statement.executeQuery(queryStmt);
			while (statResult.next())
			{
				String statName = statResult.getString(1);
				if (statName.equalsIgnoreCase("table scans (short tables)"))
				{
					shortScans = statResult.getDouble(2);
				}
				else
				{
					if (!statName.equalsIgnoreCase("table scans (long tables)")) {
						continue;
					}
					longScans = statResult.getDouble(2);
				}
			}
			closeRs(statResult);
			// Both collections are replaced on every run, so ddList only ever holds this run's
			// rows.
			this.ddHash = new Hashtable();
			this.ddList = new ArrayList();

			ddResult = statement.executeQuery(this.dd_query);
			unusedText = "";
			sqlId = "";
			address = "";
			hashValue = "";
			sqlText = "";
			executions = "";
			accessMode = "";
			objectName = "";
			unusedObject = null;
			String unusedText3 = "";
			String unusedText4 = "";
			String unusedText5 = "";
			String objectOwner;
			// Each column that is null, empty or "none" (in any case) is replaced with "-" so that
			// every field in the joined string is present.
			while (ddResult.next())
			{
				sqlId = ddResult.getString("SQL_ID");

				if ((sqlId == null) || (sqlId.length() == 0) || (sqlId.equalsIgnoreCase("none"))) {
					sqlId = "-";
				}
				address = ddResult.getString("ADDRESS");
				if ((address == null) || (address.length() == 0) || (address.equalsIgnoreCase("none"))) {
					address = "-";
				}
				hashValue = ddResult.getString("HASH_VALUE");
				if ((hashValue == null) || (hashValue.length() == 0) || (hashValue.equalsIgnoreCase("none"))) {
					hashValue = "-";
				}
				sqlText = ddResult.getString("SQL_FULLTEXT");
				StringBuffer textBuffer = new StringBuffer();
				if ((sqlText == null) || (sqlText.length() <= 0) || (sqlText.equalsIgnoreCase("none")))
				{
					sqlText = "-";
				}
				else
				{
					// Join the statement text into a single line
					StringTokenizer tokenizer = new StringTokenizer(sqlText, "\n");
					// Each line is trimmed and appended with no separator, so "SELECT *\n  FROM t"
					// becomes "SELECT *FROM t".
					while (tokenizer.hasMoreTokens())
					{
						textBuffer.append(tokenizer.nextToken().trim());
					}
					sqlText = textBuffer.toString();
				}
				executions = ddResult.getString("EXECUTIONS");
				if ((executions == null) || (executions.length() == 0) || (executions.equalsIgnoreCase("none"))) {
					executions = "-";
				}
				accessMode = ddResult.getString("ACCESS_MODE");
				if ((accessMode == null) || (accessMode.length() == 0) || (accessMode.equalsIgnoreCase("none"))) {
					accessMode = "-";
				}
				objectName = ddResult.getString("OBJECT_NAME");
				if ((objectName == null) || (objectName.length() == 0) || (objectName.equalsIgnoreCase("none"))) {
					objectName = "-";
				}
				objectOwner = ddResult.getString("OBJECT_OWNER");
				if ((objectOwner == null) || (objectOwner.length() == 0) || (objectOwner.equalsIgnoreCase("none"))) {
					objectOwner = "-";
				}
				// Fields are written as sql id, hash value, address, text, access mode, object
				// name, owner and executions, which puts hash value before address, unlike the
				// query's column order.
				String ddStr = new StringBuffer().append(sqlId).append(fieldSep).append(hashValue).append(fieldSep).append(address).append(fieldSep).append(sqlText).append(fieldSep).append(accessMode).append(fieldSep).append(objectName).append(fieldSep).append(objectOwner).append(fieldSep).append(executions).toString();

				this.ddList.add(ddStr);

				System.out.println(new StringBuffer().append("[OraScanTest] ====> ddStr\t").append(ddStr).toString());
			}
			closeRs(ddResult);

			System.out.println(new StringBuffer().append("[OraScanTest]      ddList==================>").append(this.ddList).toString());
			System.out.println(new StringBuffer().append("[OraScanTest]    SID==> ").append(this.oraSid).append("currShort==> ").append(shortScans).append("currLong==> ").append(longScans).toString());

			// The count query runs only when the top-ten list has rows; count(*) returns a single
			// row, which the loop stores.
			if ((this.ddList == null) || (this.ddList.size() == 0)) {
				this.fullMeasureCount = 0.0D;
			} else {
				countResult = statement.executeQuery(this.measureQuery);
				while (countResult.next())
				{
					this.fullMeasureCount = Double.parseDouble(countResult.getString(1));

					System.out.println(new StringBuffer().append("[OraScanTest ] fullMeasureCount=========> ").append(this.fullMeasureCount).toString());
				}
				closeRs(countResult);
			}
			// Both are closed before the arithmetic, so a failure from here on still reaches the
			// catch with the handles already closed.
			closeSt(statement);
			closeConn(connection);
			// Deltas are unknown on the first run and after a counter reset; those report -5
			double longDelta = -5.0D;
			// Example: with prevLong 100 and a current 130, the delta is 30; with prevLong -1 (the
			// first run or after an error), it stays -5.
			if (this.prevLong >= 0.0D) {
				longDelta = longScans - this.prevLong;
			}
			double shortDelta = -5.0D;
			if (this.prevShort >= 0.0D) {
				shortDelta = shortScans - this.prevShort;
			}

			// A negative delta, meaning the counter went backwards, is reported as -5 instead of a
			// negative count.
			double longValue = longDelta < 0.0D ? -5.0D : longDelta;
			double shortValue = shortDelta < 0.0D ? -5.0D : shortDelta;
			double totalScans = -5.0D;
			// The total is known only when both deltas are known; otherwise it stays -5, and so
			// does the percentage.
			if ((longValue >= 0.0D) && (shortValue >= 0.0D)) {
				totalScans = longValue + shortValue;
			}
			double pct;
			double initialPct = pct = 0.0D;
			// Example: long 30 and short 90 give a total of 120 and 30*100/120 = 25%. A total of
			// zero yields 0, which avoids dividing by zero.
			if (totalScans == 0.0D) {
				pct = 0.0D;
			} else if (totalScans < 0.0D) {
				pct = -5.0D;
			} else {
				pct = longValue * 100.0D / totalScans;
			}

			this.pctOut = pct;
			this.longOut = longValue;
			this.shortOut = shortValue;

			System.out.println(new StringBuffer().append("[OraScanTest]==> numOutputFields........\t").append(this.numOutputFields).toString());

			// The order is fixed: percentage, long delta, short delta, then the full-scan count
			// only when measureCount exceeds 3.
			ArrayList measures = new ArrayList();
			measures.add(new Double(pct));
			measures.add(new Double(longValue));
			measures.add(new Double(shortValue));
			if (this.measureCount > 3)
			{
				measures.add(new Double(this.fullMeasureCount));
			}
			addNewMeasure(measures);

			// The baseline moves forward only after the measures are added, so a failed run never
			// becomes the reference for the next delta.
			this.prevLong = longScans;
			this.prevShort = shortScans;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error  :", new StringBuffer().append(this.entity).append(" ComputeMeasures() exception while uploading targetHost:").append(this.targetHost).append("  reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString(), e.toString());

			// Each handle is closed separately and its close error is ignored, so one failure does
			// not stop the others from closing.
			if (countResult != null) {
				try
				{
					countResult.close();
				}
				catch (Exception ignored)
				{
				}
			}
			if (ddResult != null) {
				try
				{
					ddResult.close();
				}
				catch (Exception ignored)
				{
				}
			}
			if (statResult != null) {
				try
				{
					statResult.close();
				}
				catch (Exception ignored)
				{
				}
			}
			if (statement != null) {
				try
				{
					statement.close();
				}
				catch (Exception ignored)
				{
				}
			}
			if (connection != null) {
				try
				{
					connection.close();
				}
				catch (Exception ignored)
				{
				}
			}
			// Clearing the baselines makes the next call report -5 instead of a delta that spans
			// the failed run.
			this.prevLong = -1.0D;
			this.prevShort = -1.0D;
			this.errorMsg = new String(new StringBuffer().append("Exception while executing  OraScanTest for target: ").append(this.targetHost).toString());
		}
	}

	/**
	 * A close error is swallowed; a null argument throws NullPointerException, which is caught as
	 * well.
	 */
	private void closeRs(ResultSet resultSet)
	{
		try
		{
			resultSet.close();
		}
		catch (Exception e)
		{
		}
	}

	private void closeSt(Statement statement)
	{
		if (statement != null) {
			try
			{
				statement.close();
			}
			catch (Exception e)
			{
			}
		}
	}
  @SuppressWarnings({"Duplicates", "RedundantThrows"})
	private void closeConn(Connection connection)
	{
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the rows with an empty list, so OraScanTest_DD uploads nothing until
	 * computeMeasures fills it again.
	 */
	public void freeTest()
	{ this.ddList = new ArrayList();
	}

	/**
	 * Returns the text before the first '.', for example "19.3.0.0.0" gives "19". It returns ""
	 * when no connection is available, and "11" when there is no row or on any exception,
	 * including a version with no '.', where substring throws.
	 */
	private String getVersion()
	{
		Connection connection = null;
		Statement statement = null;
		String version = "11";
		ResultSet resultSet = null;
		try
		{
			connection = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, this.debug);

			if (connection == null) {
				return "";
			}
			statement = connection.createStatement();

			resultSet = statement.executeQuery("select version from v$instance");
			if ((resultSet != null) && (resultSet.next()))
			{
				String fullVersion = resultSet.getString("version");
				if (this.debug) {
					System.out.println(new StringBuffer().append("[OraScanTest ] Oracle Version is : ").append(fullVersion).toString());
				}
				version = fullVersion.substring(0, fullVersion.indexOf("."));

				if (version != null) version = version.trim();
			}

			resultSet.close();
			statement.close();
			connection.close();

			return version;
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("OraScanTest - Failed to find version for ").append(this.reportingName).toString());
			e.printStackTrace();
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception ignored) {
			}
			try {
				if (statement != null)
					statement.close();
			} catch (Exception ignored) {
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ignored) {
			}
		}
		return "11";
	}
}
