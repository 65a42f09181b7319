package com.eg;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class EgDbInfo extends EgConfigInfo {
	public static String writeFlag = "write";
	public static IniFile dbFilePtr = null;
	private static String dbFileName = null;
	public static String dbServType = "";
	private static String configDbSection = "CONFIG_DB_MAPPING";
	// index of the first measure column in a test table
	public static int measurementFieldStartIndex = 6;
	// index of the first field column in a detailed diagnosis table
	public static int dddFieldStartIndex = 10;
	public static String infoColumn = "INFO";
	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;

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
                    if (isSqlAdapter)
                    sql = "select distinct trgt_host from measure_last WITH(NOLOCK) where " +
                       "(" + "msmt_time between " +
                       "DATEADD(minute,-" + lastinmins + "," + nowDate + ")" +
                       " and " + nowDate + ") "+
                       "and test_name in (" + testNames +")";
                    else sql = "select distinct trgt_host from measure_last where " +
                                         "(" + "msmt_time between " +
                                         nowDate + "-" + lastinmins + "/1440" +
                                         " and " + nowDate + ") "+
                                         "and test_name in" + "(" + testNames +")";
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
				if (dynaTableList.contains(tests[i])) {
					String[] measures = getMeasurementsForTest(tests[i]);
					tableFields = getDbColumns(tableName,dbCon);
					if (tableFields == null || tableFields.size() == 0) continue;
					added = true;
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
					dbColName = "" + k;
					mapMeasureToDb(tests[i],measureName,dbColName,dbIni);
				}
			}
		}
		//see if there is anything to write.
		if (added)dbIni.saveFile();
		}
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
			return updateMeasureDbMapping(dbCon,testName, false,null);
		}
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
					egdbaseinfo.addDynamicTable(testName, type);
	  			}
				}
	
  			update();
 	 	  return added;
  		}
  		else return false;
	 }
	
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
				for (dbColIdx=EgDbInfo.dddFieldStartIndex; dbColIdx<dbTfldsCnt;dbColIdx++,measureIdx++) {
					System.out.println("Setting "+testName+" "+measures[measureIdx]+" "+(String)tableFields.get(dbColIdx));
					mapMeasureToDb(dddTestName,measures[measureIdx], (String)tableFields.get(dbColIdx), dbIni);
				}
			dbIni.saveFile();
			}

		update();
		return true;
  	}

public ArrayList getDbColumns(String tableName,Connection dbCon){
 		Statement stmt = null;
		ResultSet myRs = null;
		String query = "";
		if (dbCon== null) return null;
		String upperTableName = tableName.toUpperCase();
		if(isOraAdapter){
                        query = "select column_name from user_tab_columns where table_name=? "+
                                        " order by column_id";
		}
		else{
			String dbVersion = getDBVersion();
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
		return insertToDbTable(tableName,fields,values,pageDbConn,true);
	}
}
