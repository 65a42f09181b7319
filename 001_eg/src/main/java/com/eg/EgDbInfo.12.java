package com.eg;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

// This file shows one part of the EgDbInfo class. This part handles MS SQL partition setup for DDD tables,
// partition and edition checks against the INI settings, and reading query text from SQL files.
// Members used here but declared elsewhere in the class:
//   public boolean checkForUpdate()
//   public boolean updateDDDDbMapping(Connection connection, String s)
//   public static String checkForVarChar(String s)
//   private static Vector getData(String s, String s1)
//   private static Vector getData(String s, String s1, boolean z)
public class EgDbInfo extends EgConfigInfo {
	public static IniFile dbFilePtr = null;
	public static String dbType = "sql";
	public String entity;
	private static String dbPropsSection = "DB_PROPERTIES";	
	private static String managerSettingsSection = "MANAGER_SETTINGS";
	public static String infoColumn = "INFO";
	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;		
	public static boolean doubleByteEnabled = false;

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
		// RANGE RIGHT puts each boundary value into the partition on its right, so N boundaries
		// give N+1 partitions, each holding one day from midnight to just before the next
		// midnight.
		String partitionFunctionQuery = "CREATE PARTITION FUNCTION " + DDDtableName + "_pf " + "(datetime) AS RANGE RIGHT FOR VALUES ( " ;
		Date realDate = new EgDateInfo().egetRealDate();
		String currentDate = sdf.format(realDate);
		
		// Keeps only the MM/dd/yyyy part so each boundary can be rebuilt as midnight of that day.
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
				
				// On the last boundary the trailing comma is replaced by the closing parenthesis.
				// partitonStartDate then holds the date part of this last boundary, not the first.
				if(i == partitionCount-1){
					
					partitionFunctionQuery= partitionFunctionQuery.substring(0, partitionFunctionQuery.length()-1) + ")";
					partitonStartDate = currentDate.substring(0,currentDate.indexOf(" "));
				}
				else{
					// Adds 24 hours in milliseconds. The next iteration parses the date back at
					// 00:00:00, so each boundary stays at midnight.
					newDate.setTime(newDate.getTime() + dayMilliSeconds);
					currentDate	= sdf.format(newDate);
				}
					
			}
			catch(Exception e){
				logToErrorFile("ERROR","DbInfo:createPartitionforDDDTableInDb - " +"Failed to parse date ");
			}
		}
		
		// Objects are dropped in reverse order of dependency: the table, then the scheme built on
		// the function, then the function. Doing it in another order would fail while a dependent
		// object still exists.
		String dropQuery ="";
		try{
			dropQuery = "Drop table " + DDDtableName;
			stmt.execute(dropQuery) ;
		}
		catch(SQLException se){
			String normaSE = se.toString();
			// An "Invalid state" error marks this connection in EgInstallInfo.inValidConnections,
			// closes the statement and stops the whole setup.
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
		
		// Clears any partition entry recorded for this table before the partitions are rebuilt.
		if(Arrays.asList(dbInfo.getPartitionTables()).contains(tblName))
			dbInfo.removePartitionEntry(tblName);
		
		// The function must exist before the scheme that maps all of its partitions to PRIMARY. A
		// failure here only sets hasError, and the later steps still run.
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
		
		
		
		// Element 0 of the returned vector is never executed, because the loop starts at index 1.
		Vector qryVector = getData(EgInstallInfo.getInstallDir() + "/bin/database/mssql/dddtotal.sql",DDDtableName);
		for(int i=1;i<qryVector.size();i++){
			query = ((String)qryVector.get(i)).trim();
				
				
			// A CREATE for the DDD table itself is placed on the partition scheme keyed by
			// msmt_time. The three checks allow zero, one or two spaces before the parenthesis.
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
				// Failed DROP statements are expected when the object is absent, so they do not
				// set hasError.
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
		
		// Commits only when auto-commit is off. Any failure here is ignored.
		try{ if(!connz.getAutoCommit()) connz.commit();  }
		catch(Exception e) {}
		
		
		// The DDD mapping and the dynamic table entry are recorded only when no create step
		// failed.
		if(!hasError){
			logToErrorFile("INFO",entity, "Created table partition for " + DDDtableName);
			try{
				// Locks on the shared static dbType string. Code that reassigns dbType would no
				// longer lock on the same object.
				synchronized(dbType){
					if(updateDDDDbMapping(connz,tblName))
						dbInfo.addDynamicTable(DDDtableName,partitonStartDate);
				}	
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * True only when a non-empty entry in the comma-separated PARTITION_SUPPORTED_DB/DB list
	 * occurs, ignoring case, as a substring of MsSqlDatabaseEdition. An empty edition, or the text
	 * "null", always gives false.
	 */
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
	
	/**
	 * Only yes/Y/true, ignoring case, enable partitioning. Any other value, including a missing
	 * one, gives false.
	 */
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
	
	/**
	 * A missing value, an empty value or the text "null" gives 30. A non-numeric value throws
	 * NumberFormatException from Integer.parseInt.
	 */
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
		
		// Matching is done on lowercased text, so the table name is lowercased to compare the same
		// way.
		tblName = tblName.toLowerCase();
		// Files ending in total.sql hold statements for many tables, so only those naming this
		// table after TABLE, ON or INTO are kept.
		if(fName.endsWith("total.sql"))
			totalfileFlag = true;		
		
		try
		{
			toRead = new BufferedReader(new FileReader(fName));
		}

		catch(FileNotFoundException e)
		{
			// A missing file gives null, not an empty vector. Callers must check for it.
			return null;
		}
		try{
		
			String absQueryPart = "";
			// Each pattern needs a space before the name, so a table whose name only ends with
			// tblName does not match. The underscore form also catches related objects such as
			// tblName_xxx.
			String srchTblWord = new String(" " + tblName + " ");
			String srchTblWordUnder = new String(" "+tblName + "_");
			String srchTblWordBracket = new String(" "+tblName + "(");
								
			while ((fBuffer = toRead.readLine()) != null )
			{
				
				if(fBuffer.length()>0)
				{
					 
					if( !flagStart )
					{
						// Collection starts at the first line that mentions the table name
						// anywhere. Lines are joined with spaces until one holding ';' closes the
						// statement.
						if( fBuffer.toLowerCase().indexOf(tblName) >= 0 )
							flagStart = true;
						else
							continue;
					}
					absQueryPart = absQueryPart + " " + fBuffer;
					
					if( absQueryPart.indexOf(";") != -1 ) 
					{
						// Every ';' is replaced with a space before the statement is stored.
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
								// The search starts after the word "table". For example, in
								// "create table t1 (" the search text begins " t1 (", so " t1 "
								// matches.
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
										String versionSql = (String) dbFilePtr.getValue(dbPropsSection,"MsSqlDatabaseVersion");
										 
										if(versionSql != null && versionSql.startsWith("Microsoft SQL Server  2000")){
											if (semiTrimmedLowerCase != null && semiTrimmedLowerCase.indexOf("nonclustered") > -1){
												String tmp = semiTrimmedLowerCase.substring(0, semiTrimmedLowerCase.indexOf("nonclustered"));
												tmp += semiTrimmedLowerCase.substring(semiTrimmedLowerCase.indexOf("nonclustered")+"nonclustered".length());	
												if (tmp.indexOf("include") > -1)
													tmp = tmp.substring(0, tmp.indexOf("include"));									
											}
										} 
									}
									// ON statements, such as index creation, are kept unchanged
									// whatever the SQL Server version check finds.
									tableVector.addElement(semiTrimmed);	
								}
							}
							else if((tableIndex = semiTrimmedLowerCase.indexOf(" into "))>= 0)
							{
								String querySubpart = semiTrimmedLowerCase.substring(tableIndex+5);
								// For INTO statements only the exact name, followed by a space or
								// by "(", is accepted.
								if((querySubpart.indexOf(srchTblWord)>=0) || (querySubpart.indexOf(srchTblWordBracket)>=0))
									tableVector.addElement(semiTrimmed);	
							}
						}
						
						// The state is reset so that the next statement must again mention the
						// table before it is collected.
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
	
	
	/**
	 * Splits the comma-separated Tables value of the PARTITTION_FOR_DEF_TABLES section. Tokens are
	 * not trimmed, and an empty or missing value gives an empty list.
	 */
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
