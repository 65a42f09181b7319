package com.eg;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the database mapping read from an ini file through dbFilePtr. Table column lists are
 * cached in tableColumnMap, which is only filled while lastUpdatedTime stays the same as when the
 * list was built.
 */
public class EgDbInfo extends EgConfigInfo
{

	private static String dbFileName = null;
	public static boolean cache = true;
	private static File dbFile = null;
	public static long lastModifiedTime = 0;
	public static long lastUpdatedTime = 0;

	public static IniFile dbFilePtr = null;
	public static long lastSize = 0;
	public static Hashtable tableColumnMap = new Hashtable();
	public String entity; 

	public static String testTablesSection = "TEST_TABLES";
	private static String dbPropsSection = "DB_PROPERTIES";
	private static String threadPropsSection = "THREADPOOL_PROPERTIES";
	private static String measureDbSection = "MEASUREMENT_DB_MAPPING";
	private static String configDbSection = "CONFIG_DB_MAPPING";
	private static String managerSettingsSection = "MANAGER_SETTINGS";
    public static String infoColumn = "INFO";
	private static String ubsuffix = "";
	private static String lbsuffix = "";
	private static String trendSuffix = "";

	private static String thresholdSuffix = ""; 
	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;
	
	/**
	 * Builds the comma-separated column list for a table. A name ending in thresholdSuffix gets
	 * the threshold indices plus a lower and upper bound column per measure. A name ending in
	 * trendSuffix also gets a state count column per measure. Any other name is looked up in the
	 * measurement or config mapping. Returns null for an empty name or when a measure or mapping
	 * is missing.
	 */
	public String getColumnListForTable(String tableName)
	{
		if(tableName.equals(""))
		{
			logToTmpFile("OOOOOOPS tableName " + tableName);
			System.out.println("OOOOOOPS tableName " + tableName);			
			return null;
		}
		// The file is checked for changes before the cache is read, so a changed file is reloaded
		// first instead of serving old entries.
		checkForUpdate();
		
		if(cache)
		{
			String result = (String) tableColumnMap.get(tableName);
			if (result != null && result.length() > 0)
			{
				return result;
			}
		}

		if(thresholdSuffix==null || thresholdSuffix.length() == 0 )
		{
			logToTmpFile("BUG IN EG DB INFO!!!");
		}
	   
		String columnList = null;
		
		// the cache is only filled if the db info was not reloaded meanwhile
		long saveTime = lastUpdatedTime;
		
		// The suffixes are tested in order: threshold, then trend, then a plain test table. A name
		// matching both suffixes is handled as a threshold table.
		if(tableName.endsWith(thresholdSuffix))
		{
			// indexOf finds the first occurrence of the suffix, so the test name ends where the
			// suffix first appears in the table name. For example, "CPU_TH" with suffix "_TH"
			// gives "CPU".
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
					String[] lbub = getThresholdColumnsForMeasure(realTestName,measures[i]);
					// Bound columns are added only when exactly two names come back, lower then
					// upper. Measures without them are skipped.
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
				// infoColumn is a shared static String, and all reads and writes of dbFilePtr and
				// the cache lock on it, so one monitor guards the whole class.
				synchronized (infoColumn) {
					// The list goes into the cache only if no reload happened since saveTime was
					// taken; otherwise it is returned but not stored.
					if(saveTime == lastUpdatedTime )
						tableColumnMap.put(tableName,columnList);
				}
			}
			return columnList;
		}else if(tableName.endsWith(trendSuffix)){
			String realTestName = tableName.substring(0,tableName.indexOf(trendSuffix));
			String stateCountSuffix = null;
			columnList = getTrendTableIndices();

			String[] measures = getMeasurementsForTest(realTestName);

			int len = 0;
			if (measures != null)
				len = measures.length;
			else
				return null;

				// The state count suffix is read once per call and appended to each measure column
				// below. For example, a measure column "CPU" with suffix "_CNT" gives "CPU_CNT".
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
			boolean isConfigTest = EgInstallInfo.isConfigTest(tableName);
			if(!isConfigTest){
				columnList = getTestTableIndices();

				String realTestName = getTestForTable(tableName);
				
				String[] measures = getMeasurementsForTest(realTestName);
				if(measures==null){

					System.out.println("Measures is NULL for "+ tableName+ " $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ ");
					return null;
				}
				// The cache is checked again under the lock because another thread may have stored
				// this table since the first check.
				synchronized (infoColumn) {					
	  				if(cache){
						String result = (String) tableColumnMap.get(tableName);
						if (result != null && result.length() > 0)
						{
							return result;
						}
					}

					// Each measure contributes its mapped column followed by its state column. The
					// state column is found under the key "table:measure:state". If any measure
					// has no mapping, the whole call returns null.
					for (int i = 0; i < measures.length; i++)
					{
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
				columnList = getConfigTestTableIndices();

				String realTestName = getTestForTable(tableName);
				
				String[] measures = getMeasurementsForTest(realTestName);
				// Config tables only check that every measure has a mapping. The column list stays
				// the config table indices and gains no measure columns.
				synchronized (infoColumn) {
					for (int i = 0; i < measures.length; i++){
						String newfield = dbFilePtr.getValue(measureDbSection , tableName + ":" + measures[i] );
						if(newfield==null || newfield.equals("")) return null;
					}
				}
			}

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
	 * Returns the key "measure:state" used to look up a measure's state column; null stays null.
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
	 * Opens the ini file and records its time and size under the lock, so readers never see
	 * dbFilePtr half set up. dbFile is created only once.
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
 public String getUpperBoundForMeasure(String measureName)
{
  String result = measureName + ubsuffix;
  return result;
}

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
public void mapMeasureToDb(String testName, String measureName, String fieldName){
	mapMeasureToDb(testName, measureName, fieldName, dbFilePtr);
}
/**
 * Writes the mapping under the key "test:measure", the same key format getColumnListForTable
 * reads.
 */
private void mapMeasureToDb(String testName, String measureName, String fieldName, IniFile filePtr)
{
	synchronized (infoColumn) {
		filePtr.setValue(measureDbSection, testName + ':' + measureName, fieldName);
	}

}
public void setDbIniMeas(String days)
{
	synchronized (infoColumn) {
		dbFilePtr.setValue(managerSettingsSection, "MeasurementCleanPeriod" , days);
	}

}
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
public String getObjVars()
{
	String pools = null;
  	synchronized (infoColumn){
		pools = dbFilePtr.getValue(dbPropsSection , "pools");
	}
	return pools;
}
public String[] getDbVars()
{
	String[] names = null;
  	synchronized (infoColumn){
		names = dbFilePtr.getVariables(dbPropsSection);
	}
	return names;
}

/**
 * Returns null when PoolNames is absent or empty, not an empty list. Tokens are split on commas
 * and kept as they are, without trimming.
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

public String getDriverForDb(String db)
{
	String prop = db + ".driver";
	String driver = null;
  	synchronized (infoColumn) {
		// trim() is called on the raw value, so a property missing from the file throws instead of
		// returning null.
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

public String getPasswdForDb(String db)
{
	String prop = db + ".password";
	String password = null;
  	synchronized (infoColumn) {
		// The stored password is trimmed and then decrypted before it is returned.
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

public String getShortConntimeoutForDb(String db)
{
	checkForUpdate();
	String prop = db + ".shortconntimeout";
	String conntimeout = null;
  	synchronized (infoColumn) {
		conntimeout = dbFilePtr.getValue(dbPropsSection, prop).trim();
	}
	// A blank value falls back to 120.
	if (conntimeout == null || conntimeout.length() == 0)
	{
		conntimeout = "120";
	}
	return conntimeout;
}

/**
 * Joins the unique field names with ':' into one value. An empty list stores an empty string,
 * which getConfigTableFields reads back as null.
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

public String[] getConfigTableFields(String confTable)
{
  	checkForUpdate();
	String columns = null;
  	synchronized(infoColumn){
		columns = dbFilePtr.getValue(configDbSection , confTable);
	}

	// Returns null both when the entry is missing and when it is empty.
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
	 * Returns null when neither adapter flag is set.
	 */
	public String dbColumnToChar(String columnName)
	{
		if(isOraAdapter)
		{
			return "to_char(" + columnName + ",'DD/MM/YYYY HH24:MI:SS')";
		}else if(isSqlAdapter)
		{
			return "convert(datetime,'" + columnName + "',103)";
		}
		return null;
	}

public long getOldDataIgnorePeriod()
{
	checkForUpdate();
	String oldDataIgnorePeriod = null;
	long period = -1;
  	synchronized(infoColumn)
	{
		oldDataIgnorePeriod = dbFilePtr.getValue(managerSettingsSection , "OldDataIgnorePeriod");
	}
	// Returns -1 when the value is missing, blank, negative or not a number, so callers can treat
	// any negative result as "not set".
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
	 * The SQL Server form is also used when neither adapter flag is set.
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
	 * A value that already contains the database's date function is returned unchanged, so
	 * wrapping the same string twice is harmless. If neither flag is set, the input is returned as
	 * is.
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
	 * The first step only decides between insert and update by looking for the host name, and
	 * builds the SQL for that. Both statements put the host name in their only parameter, so the
	 * second step binds it the same way.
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
			// A connection whose error text reports an invalid state is recorded in
			// inValidConnections.
			if(dbExceptionMsg != null && dbExceptionMsg.indexOf("SQLException") > 0 && dbExceptionMsg.indexOf("Invalid state")> 0)
			{
				EgInstallInfo.inValidConnections.put(conn,"1");
			}
			closeResultSet(rs);
			closeStmt(st);
		}
		try {
			// Auto-commit is switched off for the write and turned back on afterwards, both on
			// success and on error.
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
	 * Lists agents whose LAST_MODIFIED_TIME falls within the given number of hours before now. On
	 * a query error it returns the agents read so far.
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
	 * Deletes agents not updated within the given hours, using the same day arithmetic as
	 * getExistingDesktopAgents. Returns true when the delete ran, even if no rows matched.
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

}
