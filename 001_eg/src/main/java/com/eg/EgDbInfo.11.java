package com.eg;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class EgDbInfo extends EgConfigInfo {

    public static IniFile dbFilePtr=null;
    public static String dbType = "sql";
    public String entity;
    private static String managerSettingsSection = "MANAGER_SETTINGS";
    public static String infoColumn = "INFO";
    public static boolean isSqlAdapter = false;
    public static boolean doubleByteEnabled = false;
    private static String detailsSep, keyValueSep, nextKeysep;
    EgAggregateInfo aggregateInfo = null;
    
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

}
