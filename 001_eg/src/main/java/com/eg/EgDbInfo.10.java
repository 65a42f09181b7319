package com.eg;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

public class EgDbInfo extends EgConfigInfo
{
    public static IniFile dbFilePtr = null;
    public static String dbType = "sql";
    private static String dbPropsSection = "DB_PROPERTIES";
    private static String managerSettingsSection = "MANAGER_SETTINGS";
    private static String dbProperties = "DB_PROPERTIES";
    public static String infoColumn = "INFO";
    public static boolean isOraAdapter = false;
    public static boolean isSqlAdapter = false;
    public static boolean doubleByteEnabled = false;
    EgAggregateInfo aggregateInfo = null;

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
        // A config test table gets its DDL generated in code; any other table reads it from
        // total.sql (or mssql/total.sql). A null result means the file could not be opened, an
        // empty one means nothing matched or the table is a default table.
        Vector tables = (testAvailable) ? getConfigData(tableName, isMSSQL) : getData(tablesFile, tableName);

        // Leave out the statements that belong to the predefined aggregate test mapped to this table.
        String predefTest = aggregateInfo.getMappedPredefinedAggTest(tableName);

        if (predefTest != null && predefTest.length() > 0 && (tables != null && !tables.isEmpty())) 
        {
            Vector tableVec = getData(tablesFile, predefTest, true);
            if (tableVec != null && !tableVec.isEmpty()) 
            {
                
                // Statements that also belong to the mapped predefined aggregate test are dropped
                // by string equality, so only exact duplicates of the file text are removed;
                // getData with the parent flag set reads the file directly and skips the aggregate
                // and composite shortcuts.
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
                    if (doubleByteEnabled) {
                    	table = checkForVarChar(table);
                    	if (isOraAdapter) 
                    	{
                    		// With double byte enabled on Oracle, the 2048 and 4000 column widths
                    		// are halved, e.g. varchar2(4000) becomes varchar2(2000), so the same
                    		// character count fits the byte limit.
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
                        // A failing DROP is expected on first creation because the table does not
                        // exist yet, so it neither marks failure nor is logged.
                        if (table.startsWith("DROP") == false) 
                        {
                            failure = true;
                            se.printStackTrace();
                            String err = se.getMessage();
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
                        // indexOf must be greater than zero, so a message that starts with
                        // "SQLException" does not count; the connection is flagged only when both
                        // phrases occur later in the text.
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
            // Triggers are deployed only for file based tables on non MSSQL databases; trigDir is
            // set only in that branch, and a trigger failure is logged but does not block the
            // mapping update.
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
            // The measure mapping is recorded only when no non-DROP statement failed, so a partly
            // created table is never registered.
            if (!failure) 
            {
                try 
                {                    
                    // The lock is taken on the string held in dbType, so mapping updates are
                    // serialised only while dbType still refers to that same object; reassigning
                    // dbType would silently split the lock.
                    synchronized (dbType) 
                    {                    	
                        updateMeasureDbMapping(conn, tableName, true);
                    }
                } catch (Exception e) 
                {
                }
            }
            return;
        }

        // Reached when the statement list is null or empty; for an aggregate table this usually
        // means its individual test table is not created yet, since aggregate queries are derived
        // from it.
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
     * Replaces every occurrence of pattern without regex handling. An empty pattern would loop
     * forever, because indexOf("") is always 0 and the source never shrinks.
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
     * Builds the drop, create, key and index statements for a config test table. The MSSQL list
     * adds the key before the index, the other list adds the index first; in both, the DROP comes
     * first so its expected failure on a new table is ignored.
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
     * Returns false only for a null connection; otherwise it returns true even when statements
     * failed, so callers cannot tell success from a partial failure. The _DDD table is registered
     * as dynamic only if the mapping update succeeds.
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
                    	// Commits only when execute reports a result set, which DDL normally does
                    	// not; the commit at the end of the method covers the usual case.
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
     * When parentTableSpecified is true, the aggregate, aggregate threshold and composite
     * shortcuts are skipped and the statements for that table are read straight from the file.
     */
    private static Vector getData(String filename, String table, boolean parentTableSpecified) 
    {
        // Threshold tables for aggregates are delegated only on non Oracle adapters; on Oracle
        // they fall through to reading the file.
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
        // Both total.sql and dddtotal.sql match this check. A table listed as default returns an
        // empty vector, which the callers treat as nothing to create.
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
                // A statement starts at the first non-empty line whose text contains the table
                // name, as a case insensitive substring, so e.g. "abc" also starts on lines for
                // "abc_x". Later lines are added until a ';' appears.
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
                    	// In the default table files, a statement is kept only if the name after
                    	// TABLE, ON or INTO is followed by a space, '_' or '(', which filters out
                    	// tables whose names merely contain this one. INTO statements do not
                    	// accept the '_' form.
                    	if ((index = str2.indexOf("table")) >= 0) {
                    		str2 = str2.substring(index+5);
                    		if (str2.indexOf(xtraNm) >= 0 || str2.indexOf(xtraNm1) >=0 || str2.indexOf(xtraNm2) >= 0) {
                    			queries.addElement(query);
                    		}
                    	} else if ((index = str2.indexOf(" on ")) >= 0) {
                    		str2 = str2.substring(index + 3);
                    		if (str2.indexOf(xtraNm1) >= 0 || str2.indexOf(xtraNm) >= 0 || str2.indexOf(xtraNm2) >= 0) {
	                    		// This SQL Server 2000 branch works only on a lowercased copy
	                    		// (str2/str1); the query added to the list is the unchanged text.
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
            // Any read error is swallowed and the statements collected so far are returned; the
            // reader is left open if an exception occurs before this line.
            reader.close();
        } catch (Exception e) 
        {
        }
        return queries;
    }

    public boolean isDoubleByteEnabled() {
    	String str = "";
    	// Reads of the shared ini pointer are serialised on the infoColumn string object, which
    	// all the getters here share.
    	synchronized (infoColumn) {
    		str = dbFilePtr.getValue(dbProperties, "DoubleByteEnabled");
    	}
    	if (str != null && str.length()!=0 && str.equalsIgnoreCase( "TRUE")) {
    		return true;
    	}
    	return false;
    }

    /**
     * Returns -1 when the key is missing, blank or not an integer. The services config file is
     * read again on every call.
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
     * Both overloads currently return the query unchanged, so testTranslateForDoubleByte prints
     * each query twice.
     */
    public static String translateForDoubleByte(String query) {
    	return query;
    }

    public String translateForDoubleByte(String query, boolean toBeUsed) {

    	return query;
    }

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
	 * The formatter uses the default locale, so grouping and decimal separators depend on it, e.g.
	 * 1234.5 becomes "1,234.5" in an English locale. DecimalFormat is not thread safe and this
	 * static instance is shared.
	 */
	private static DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance();
    
    public static String formatValue(String value)
    {
    	String newVal = "";
    	try { 
    		String strTmp = null;
    		if (value != null && value.length() > 0) {
    			strTmp = value.toLowerCase().trim();
    		}
    		// Values in exponent notation are returned as given. A null or empty value makes
    		// BigDecimal throw, and the catch returns the input unchanged.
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
	  	// The literal text "null" is treated as unset here, but the clean period getters further
	  	// down do not check for it.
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
	  	// A value that is not a number throws NumberFormatException to the caller, unlike the
	  	// Citrix getters, which return -1.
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
		   * Takes every key of the META_CLEANUP section with its raw value. Hashtable rejects null
		   * values, so a key whose value reads back as null would throw.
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

	  
}
