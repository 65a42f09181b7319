/*
 * Polls a SQL Server instance for missing-index suggestions and turns them into per-database
 * counts plus detail rows. The constructor reads connection and threshold parameters and prepares
 * the connection options once. On each poll, computeMeasures joins the missing-index group stats,
 * groups and details views, compares each index's cumulative user seeks with the value kept from
 * the previous poll in prev_index, and keeps only indexes whose seeks changed. Those rows are
 * grouped by database name and walked three times to fill the counts in dbhtLocal and three detail
 * tables that the companion detail class reads. freeTest empties the detail tables.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlMissingIdxTest extends GenericTest{
	
	private static final int missingIdxMeasureCount = 1;
		
	private String user = new String("");
	private String passwd = new String("");
	private String instance = new String("");
	private String domain = new String("");
	private String ssl = "false";
	/**
	 * Detail rows for every changed index, keyed by database name; each value is a list of strings
	 * whose fields are joined with fieldSep, appended on every poll until freeTest replaces the
	 * table.
	 */
	public Hashtable msSqlMissingIdxHashtableDD = new Hashtable();
	/**
	 * Separator shared by all instances; it is loaded once from the agent tester info under the
	 * constructor's lock on sync0.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object guarding the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	private boolean debugFlag = false;
	private Connection connection = null;
	private boolean isNTLMv2 = false;	
	public String useoption = "";
	/**
	 * Cleared after the first poll that finds at least one changed index, so that poll reports
	 * -5.0 per database instead of counts.
	 */
	private boolean isFirst = true;
	/**
	 * Cleared after the very first poll, whose Summary is -5.0 because prev_index is still empty
	 * and no delta exists yet.
	 */
	private boolean isFirstTime = true;
	private Properties infoProperties;	
	/**
	 * Cumulative user_seeks from the previous poll, keyed by index handle concatenated with object
	 * id; replaced after each full read of the result set.
	 */
	Hashtable prev_index = new Hashtable();
	/**
	 * The version check runs once per instance and its result is cached in isvalidTest.
	 */
	private boolean validCheckDone = false;
	private boolean isvalidTest=false;
	/**
	 * Keeps the unsupported-version message to a single log entry.
	 */
	private boolean isMessageLogged = false;
	
	/**
	 * Minimum seek delta for a row to count in the second measure; 1000 when the parameter is
	 * missing or not numeric.
	 */
	private double userSeeksCount = 0.0;
	/**
	 * Minimum avg_user_impact for a row to count in the third measure; 35 by default.
	 */
	private double avgUserImpactPCT = 0.0;
	/**
	 * Upper bound on the detail rows kept per database in each table.
	 */
	private int ddCount = 10;
	
	/**
	 * Detail rows whose seek delta reaches userSeeksCount, keyed by database name.
	 */
	public Hashtable msSqlMissingIdxUserSeekDD = new Hashtable();
	
	/**
	 * Detail rows whose average user impact reaches avgUserImpactPCT, keyed by database name.
	 */
	public Hashtable msSqlMissingAvgUsrImpactDD = new Hashtable();
	
	/**
	 * Reads the parameters, turns the words NULL and none into empty strings, and prepares the
	 * connection option string and properties that every poll reuses.
	 */
	public MsSqlMissingIdxTest(String[] args){
		super(args);					
		
		setMeasureCount(measureCount);
		user = getValueForParam("user");	
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");				
		domain = getValueForParam("domain");		
		ssl = getValueForParam("ssl");
		portNo = getValueForParam("port");
		String temp_uc = getValueForParam("User_seeks_count");
		String temp_ui = getValueForParam("Avg_user_impact_percent");
		String temp_dd = getValueForParam("ddCount");
		
		isNewDynamicInfoTest = true;
		
		// Null, NULL or none becomes an empty string before it reaches the connection manager.
		if(user==null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))			
			user=""; 
		if(passwd==null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))	
			passwd="";
		if(instance==null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))	
			instance ="";
		if(domain==null || domain.equalsIgnoreCase("NULL")||domain.equalsIgnoreCase("none"))	
			domain = "";
		
		String inputFlag = getValueForParam("isntlmv2");			
		// NTLMv2 is on only for true, yes or y, ignoring case and surrounding spaces.
		if(inputFlag!=null && (inputFlag.trim().equalsIgnoreCase("true")|| inputFlag.trim().equalsIgnoreCase("yes")|| inputFlag.trim().equalsIgnoreCase("y")))	
			isNTLMv2 = true;
		else	
			isNTLMv2 = false;
		debug = debugFlag; 
		
		// y or yes become true; other values pass through unchanged, so a null ssl stays null.
		if(ssl!=null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
			ssl = "true";
		
        if(temp_uc == null || temp_uc.equalsIgnoreCase("NULL") || temp_uc.equalsIgnoreCase("none"))			
        	temp_uc=""; 
        if(temp_ui == null || temp_ui.equalsIgnoreCase("NULL") || temp_ui.equalsIgnoreCase("none"))			
        	temp_ui=""; 
        
        // An empty or non-numeric value throws here and falls back to the default, e.g. "" gives
        // 1000.0.
        try{
        	userSeeksCount = Double.parseDouble(temp_uc);
        }catch(Exception e){
        	userSeeksCount = 1000.0;
        }
        
        try{
        	avgUserImpactPCT = Double.parseDouble(temp_ui);
        }catch(Exception e){
        	avgUserImpactPCT = 35.0;
        }
        
		// A missing or none value keeps 10; a non-integer such as 5.5 also falls back to 10 after
		// printing the stack trace.
		if(temp_dd != null && !temp_dd.equalsIgnoreCase("none")){
			try{
				ddCount = Integer.parseInt(temp_dd);
			}catch(NumberFormatException n){
				ddCount = 10;
				n.printStackTrace();
			}
		}
		
		// Normalize the host address before it is handed to the connection manager.
		targetHost = IPV6Helper.getValidIPAddress(targetHost) ;
		
		// The returned option string, together with infoProperties, is what checkVersion and
		// getConnection use on every poll; the database is master.
		useoption = ConnectionManager.establishConnection(entity,targetHost, user, passwd, instance, "master", portNo,ssl, isNTLMv2,domain,debug);			
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);
		
		// Double-checked load: the outer test skips the lock once the separator is known, and the
		// inner test stops a second thread from loading it again.
		if (fieldSep.length() == 0) {
			synchronized(sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo etInfo  = new EgTesterInfo("agent"  );
					fieldSep = etInfo.getDDSeparator1( 	    	);
				}
			}
		}
		
		needAgentlessDD = true;	
	}	
	
	/**
	 * One poll: reads the missing-index stats, keeps the indexes whose seeks changed since the
	 * previous poll, fills the three detail tables, and reports per-database and Summary measures.
	 * The connection is opened here and closed in finally each time.
	 */
	@SuppressWarnings("unused")
	public void computeMeasures(Hashtable params){		
		
		System.out.println("MsSqlMissingIdxTest computeMeasures Start Time::"+System.currentTimeMillis());
				
		// An unsupported server makes every poll return below without querying.
		if(!validCheckDone){			                    										
			isvalidTest =  ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties,debug);
			validCheckDone = true;
        }
	
	    if(!isvalidTest){	    	
	    	
	    	if(!isMessageLogged){
	    		isMessageLogged = true;	        
	    		logToErrorFile("Info :"," MsSqlMissingIdxTest support from MsSql server 2005 onwards ", targetHost);
	    	}
	        
	        isNewDynamicInfoTest = true;
	        return;
	    }		
				
		
		Statement statement =null;
		ResultSet rs = null;
		
		/*current stats */
		String mid_indexHandleStr = "";
		String mid_indexStr = "";
		String mid_dbNameStr = "";
		String mid_dbIdStr = "";
		String mid_tableIdStr = "";		
		String mid_selectStr = "";
		
		String mid_objectTableIdStr = "";
		String mid_redstration_duratrion = "";
		String mid_dbName = "";
		String mid_statement = "";
		String mid_user_seeks = "";
		String mid_user_scans = "";
		String mid_avg_user_impact = "";
		String mid_equality_columns = "";
		String mid_inequality_columns = "";
		String mid_included_columns = "";

		Hashtable ht = new Hashtable();
		ArrayList sortArray = new ArrayList();
		Hashtable dbhtLocal = new Hashtable();
				
		// A fresh connection is opened for each poll; null ends the poll with an error log and no
		// measures.
		connection = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties,debug);		
		
		if(connection == null){
            logToErrorFile("ERROR:",entity, " connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance); 
			return;
		}
		
		try{   
			statement = connection.createStatement();   
        }
        catch(Exception exception){	               	
           logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, exception.toString());             
           // The connection is closed here because this path returns before the finally block
           // below.
           closeConn(connection);   
          
           exception.printStackTrace();
           return;
        }
		
		try{			
			
			// Joins group stats to groups on group handle, and groups to details on index handle,
			// ordered by database id; each row is one suggested index with its group's seeks,
			// scans and impact.
			String selectQuery = "SELECT  migs.group_handle," + 
								"  mid.index_handle, mid.database_id,  db_name(mid.database_id) as database_name," +
								"  mid.object_id, mid.statement," +
								"  migs.user_seeks," +
								"  migs.user_scans," + 
								"  migs.avg_user_impact," +  
								"  mid.equality_columns," +
								"  mid.inequality_columns,"  +
								"  mid.included_columns" +  
			" FROM sys.dm_db_missing_index_group_stats AS migs" +
			" INNER JOIN sys.dm_db_missing_index_groups AS mig" +
			" ON (migs.group_handle = mig.index_group_handle)" +
			" INNER JOIN sys.dm_db_missing_index_details AS mid" +
			" ON (mig.index_handle = mid.index_handle)"+
			" order by mid.database_id";
			
			rs = statement.executeQuery(selectQuery);
			
			if(debugFlag)
				System.out.println("Select Query is  :"+selectQuery);
			
			Hashtable dbMissingIdxHashtable = new Hashtable();
			String ddString = "";
			
			while(rs.next()){
				
				mid_indexHandleStr = rs.getString("index_handle");
				mid_dbName = rs.getString("database_name");
				// Null, empty or none values become - so every detail field has text; a - in
				// user_seeks still fails the numeric parse below.
				if(mid_dbName == null || mid_dbName.length()==0 || mid_dbName.equalsIgnoreCase("none")){
					mid_dbName = "-";
				}
				mid_dbIdStr = rs.getString("database_id");
				if(mid_dbIdStr == null || mid_dbIdStr.length()==0 || mid_dbIdStr.equalsIgnoreCase("none")){
					mid_dbIdStr = "-";
				}
				mid_tableIdStr = rs.getString("object_id");
				if(mid_tableIdStr == null || mid_tableIdStr.length()==0 || mid_tableIdStr.equalsIgnoreCase("none")){
					mid_tableIdStr = "-";
				}
				mid_user_seeks = rs.getString("user_seeks");
				if(mid_user_seeks == null || mid_user_seeks.length()==0 || mid_user_seeks.equalsIgnoreCase("none")){
					mid_user_seeks = "-";
				}
				
				mid_user_scans = rs.getString("user_scans");
				if(mid_user_scans == null || mid_user_scans.length()==0 || mid_user_scans.equalsIgnoreCase("none")){
					mid_user_scans = "-";
				}
				mid_avg_user_impact = rs.getString("avg_user_impact");
				if(mid_avg_user_impact == null || mid_avg_user_impact.length()==0 || mid_avg_user_impact.equalsIgnoreCase("none")){
					mid_avg_user_impact = "-";
				}
				mid_equality_columns = rs.getString("equality_columns");
				if(mid_equality_columns == null || mid_equality_columns.length()==0 || mid_equality_columns.equalsIgnoreCase("none")){
					mid_equality_columns = "-";
				}
				mid_inequality_columns = rs.getString("inequality_columns");
				if(mid_inequality_columns == null || mid_inequality_columns.length()==0 || mid_inequality_columns.equalsIgnoreCase("none")){
					mid_inequality_columns = "-";
				}
				mid_included_columns = rs.getString("included_columns");
				if(mid_included_columns == null || mid_included_columns.length()==0 || mid_included_columns.equalsIgnoreCase("none")){
					mid_included_columns = "-";
				}
				mid_statement = rs.getString("statement");
				if(mid_statement == null || mid_statement.length()==0 || mid_statement.equalsIgnoreCase("none")){
					mid_statement = "-";
				}
				
				
				/*Do something for setting change in value from previous polling*/
				String key = mid_indexHandleStr + mid_tableIdStr;
				// Stores the raw cumulative seeks for the next poll. A non-numeric value throws
				// here, and the outer catch ends the poll without updating prev_index.
				ht.put(key,new Double(mid_user_seeks));
								
				// An index seen for the first time has no previous value, so it yields no row this
				// poll.
				Double KEY_VAL = (Double)prev_index.get(key);
				
				double seeksDelta = 0.0;
				ArrayList perIdx = new ArrayList();
				
				if(KEY_VAL != null){
					
					double KEY_VALDouble = KEY_VAL.doubleValue();
					double serverDouble = Double.parseDouble(mid_user_seeks);
					
					// Indexes whose seeks are unchanged are skipped; only changed ones get a row.
					if(KEY_VALDouble != serverDouble){
						seeksDelta = serverDouble - KEY_VALDouble;						
						
						// Absolute difference: previous 100 and current 130 give 30, and previous
						// 500 and current 20 give 480.
						if(seeksDelta < 0.0){
							seeksDelta = -(seeksDelta);
						}
						
						// Row layout used by all three passes: 0 db id, 1 object id, 2 seek delta,
						// 3 scans, 4 impact, 5 equality, 6 inequality, 7 included columns, 8
						// statement.
						perIdx.add(mid_dbIdStr);
						perIdx.add(mid_tableIdStr);
						perIdx.add(""+seeksDelta);
						perIdx.add(mid_user_scans);
						perIdx.add(""+mid_avg_user_impact);
						perIdx.add(mid_equality_columns);
						perIdx.add(mid_inequality_columns);
						perIdx.add(mid_included_columns);
						perIdx.add(mid_statement);
						
					}				
					
				}				
				
				/*If condition to check Unique DB name */
				if(dbhtLocal.containsKey(mid_dbName)){
					// Per database, dbhtLocal holds a list whose element 0 counts changed indexes;
					// the later passes add elements 1 and 2.
					if(perIdx.size() > 0){	
						
						ArrayList inner = (ArrayList) dbhtLocal.get(mid_dbName);
						double replaceValue = ((Double)inner.get(0)).doubleValue() + 1.0;
												
						inner.set(0,new Double(replaceValue));
						
						dbhtLocal.put(mid_dbName,inner);
						
						ArrayList temp = (ArrayList)dbMissingIdxHashtable.get(mid_dbName);
						temp.add(perIdx);
						dbMissingIdxHashtable.put(mid_dbName, temp);
						
					}
					
				}else{
					// A database enters dbhtLocal and dbMissingIdxHashtable only once it has at
					// least one changed index.
					if(perIdx.size() > 0){	
						double replaceValue = 1.0;
						ArrayList inner = new ArrayList();
						inner.add(new Double(replaceValue));
						dbhtLocal.put(mid_dbName,inner);
						
						ArrayList temp = new ArrayList();
						temp.add(perIdx);
						dbMissingIdxHashtable.put(mid_dbName, temp);
					}
				}
			}
			
			// The baseline is replaced with every index read this poll, so indexes that no longer
			// appear are forgotten.
			prev_index =(Hashtable) ht.clone();	
			
			//Missing Index - All
			Enumeration enumDbNamesLocal = dbMissingIdxHashtable.keys();
			String dbNameLocalStr = "";

			while(enumDbNamesLocal.hasMoreElements()){
				
				dbNameLocalStr = (String)enumDbNamesLocal.nextElement();
				ArrayList mid_values = (ArrayList)dbMissingIdxHashtable.get(dbNameLocalStr);
				
				if(mid_values != null && mid_values.size() > 0){
					
					// Each database's rows are sorted descending on a numeric column before the
					// cut to ddCount.
					EgSorter obj=new EgSorter(mid_values,9);
					mid_values= (ArrayList) obj.sort(3, "Double", "desc");
					
					for(int i=0;i<mid_values.size();i++) {
						
						// At most ddCount rows are kept. A ddCount of 0 keeps none, and a negative
						// value never matches, so every row is kept.
						if(i == ddCount)
							break;
						
						ArrayList localValues = (ArrayList)mid_values.get(i);
						mid_dbIdStr = (String)localValues.get(0); 
						mid_tableIdStr = (String)localValues.get(1);
						mid_user_seeks = (String)localValues.get(2);
						mid_user_scans = (String)localValues.get(3);
						mid_avg_user_impact = (String)localValues.get(4);
						mid_equality_columns = (String)localValues.get(5);
						mid_inequality_columns = (String)localValues.get(6);
						mid_included_columns = (String)localValues.get(7);
						mid_statement = (String)localValues.get(8);
						
						// Fields are joined with fieldSep in row order; the seeks field holds the
						// delta, not the cumulative value.
						ddString = mid_dbIdStr + fieldSep +mid_tableIdStr+fieldSep+mid_user_seeks+fieldSep+mid_user_scans+fieldSep+
						mid_avg_user_impact+fieldSep+mid_equality_columns+fieldSep+mid_inequality_columns+fieldSep+
						mid_included_columns+fieldSep+mid_statement;
						
						
						// The list is appended to and never trimmed, so rows accumulate across
						// polls until freeTest.
						if (msSqlMissingIdxHashtableDD.containsKey(dbNameLocalStr)) {	
							
		    				java.util.ArrayList al = (java.util.ArrayList )msSqlMissingIdxHashtableDD.get(dbNameLocalStr);
		    				al.add(ddString);
		    				msSqlMissingIdxHashtableDD.put(dbNameLocalStr, al);
		    				
		    			} else {	
		    				
		    				java.util.ArrayList al = new java.util.ArrayList ();
		    				al.add(ddString);
		    				msSqlMissingIdxHashtableDD.put(dbNameLocalStr, al);
		    				
		    			}
					}					
				}
			}		
			
			System.out.println("dbNameMeasurementHashtable::"+dbhtLocal);	
			
			System.out.println("First Measure Added");				
		
			//Missing Index - User Seeks
			enumDbNamesLocal = dbMissingIdxHashtable.keys();
			
			// Second pass: counts, in element 1 of each database's dbhtLocal list, the rows whose
			// seek delta reaches userSeeksCount, and keeps up to ddCount of their detail lines.
			while(enumDbNamesLocal.hasMoreElements()){
				
				dbNameLocalStr = (String)enumDbNamesLocal.nextElement();
				ArrayList mid_user_seeks_Values = (ArrayList)dbMissingIdxHashtable.get(dbNameLocalStr);
				
				if(mid_user_seeks_Values != null && mid_user_seeks_Values.size() > 0){
					
					EgSorter obj=new EgSorter(mid_user_seeks_Values,9);
					double localTempVal =-5.0;
					mid_user_seeks_Values= (ArrayList) obj.sort(3, "Double", "desc");
					
					for(int i=0;i<mid_user_seeks_Values.size();i++) {
						
						ArrayList localValues = (ArrayList)mid_user_seeks_Values.get(i);
						mid_dbIdStr = (String)localValues.get(0); 
						mid_tableIdStr = (String)localValues.get(1);
						mid_user_seeks = (String)localValues.get(2);
						mid_user_scans = (String)localValues.get(3);
						mid_avg_user_impact = (String)localValues.get(4);
						mid_equality_columns = (String)localValues.get(5);
						mid_inequality_columns = (String)localValues.get(6);
						mid_included_columns = (String)localValues.get(7);
						mid_statement = (String)localValues.get(8);
						
						ddString = mid_dbIdStr + fieldSep +mid_tableIdStr+fieldSep+mid_user_seeks+fieldSep+mid_user_scans+fieldSep+
						mid_avg_user_impact+fieldSep+mid_equality_columns+fieldSep+mid_inequality_columns+fieldSep+
						mid_included_columns+fieldSep+mid_statement;
									
						// A parse failure gives -5.0, which is below the threshold unless
						// userSeeksCount is -5.0 or less.
						double currentVal = getDoubleValue(mid_user_seeks);
						
						// The first qualifying row of a database creates its detail list and sets
						// the count to 1; later qualifying rows find the list and add 1.
						if(msSqlMissingIdxUserSeekDD.containsKey(dbNameLocalStr)){	
							
							if(currentVal >= userSeeksCount){
								
								ArrayList seekValues = (ArrayList) dbhtLocal.get(dbNameLocalStr);
								double replaceValue = ((Double)seekValues.get(1)).doubleValue() + 1.0;
													
								seekValues.set(1,new Double(replaceValue));
								
				    			java.util.ArrayList al = (java.util.ArrayList )msSqlMissingIdxUserSeekDD.get(dbNameLocalStr);
				    			// Appending stops once the list holds ddCount lines, while the
				    			// count keeps growing.
				    			if(al != null && al.size() < ddCount){
				    				al.add(ddString);
				    				msSqlMissingIdxUserSeekDD.put(dbNameLocalStr, al);
				    			}
				    			dbhtLocal.put(dbNameLocalStr,seekValues);
			    			
							}
							
			    		} else {	
			    			
			    			// Rows that fail the threshold before any row qualifies only pad
			    			// element 1 with 0.0, so the slot read by the report exists.
			    			ArrayList hVal = (ArrayList) dbhtLocal.get(dbNameLocalStr);
			    			
			    			if(currentVal >= userSeeksCount){
			    				
			    				if(hVal.size() == 1)
			    					hVal.add(new Double(1.0));
			    				else
			    					hVal.set(1,new Double(1.0));
			    				
			    				java.util.ArrayList al = new java.util.ArrayList ();
			    				al.add(ddString);
			    				msSqlMissingIdxUserSeekDD.put(dbNameLocalStr, al);	 
			    				
			    			}	
			    			else{
			    				if(hVal.size() == 1)
			    					hVal.add(new Double(0.0));
			    			}
			    			
			    			dbhtLocal.put(dbNameLocalStr, hVal);			    			
			    				
			    		}
					}					
				}
			}		
			
			System.out.println("dbNameMeasurementHashtable::"+dbhtLocal);
			System.out.println("Second Measure Added");				
			
			//Missing Index - Avg User Impact
			enumDbNamesLocal = dbMissingIdxHashtable.keys();
			
			// Third pass: the same scheme as the second, using element 2 and comparing
			// avg_user_impact with avgUserImpactPCT; e.g. an impact of 42.5 against the default 35
			// counts.
			while(enumDbNamesLocal.hasMoreElements()){
				
				dbNameLocalStr = (String)enumDbNamesLocal.nextElement();
				ArrayList mid_user_seeks_Values = (ArrayList)dbMissingIdxHashtable.get(dbNameLocalStr);
				
				if(mid_user_seeks_Values != null && mid_user_seeks_Values.size() > 0){
					
					EgSorter obj=new EgSorter(mid_user_seeks_Values,9);
					double localTempVal =-5.0;
					// This pass sorts on a different column from the first two.
					mid_user_seeks_Values= (ArrayList) obj.sort(5, "Double", "desc");
					
					for(int i=0;i<mid_user_seeks_Values.size();i++) {
						
						ArrayList localValues = (ArrayList)mid_user_seeks_Values.get(i);
						mid_dbIdStr = (String)localValues.get(0); 
						mid_tableIdStr = (String)localValues.get(1);
						mid_user_seeks = (String)localValues.get(2);
						mid_user_scans = (String)localValues.get(3);
						mid_avg_user_impact = (String)localValues.get(4);
						mid_equality_columns = (String)localValues.get(5);
						mid_inequality_columns = (String)localValues.get(6);
						mid_included_columns = (String)localValues.get(7);
						mid_statement = (String)localValues.get(8);
						
						ddString = mid_dbIdStr + fieldSep +mid_tableIdStr+fieldSep+mid_user_seeks+fieldSep+mid_user_scans+fieldSep+
						mid_avg_user_impact+fieldSep+mid_equality_columns+fieldSep+mid_inequality_columns+fieldSep+
						mid_included_columns+fieldSep+mid_statement;
									
						double currentVal = getDoubleValue(mid_avg_user_impact);				
						
						if(msSqlMissingAvgUsrImpactDD.containsKey(dbNameLocalStr)){	
							
							if(currentVal >= avgUserImpactPCT){
								
								ArrayList seekValues = (ArrayList) dbhtLocal.get(dbNameLocalStr);
								double replaceValue = ((Double)seekValues.get(2)).doubleValue() + 1.0;
													
								seekValues.set(2,new Double(replaceValue));
								
				    			java.util.ArrayList al = (java.util.ArrayList )msSqlMissingAvgUsrImpactDD.get(dbNameLocalStr);
				    			
				    			if(al != null && al.size() < ddCount){
				    				al.add(ddString);
				    				msSqlMissingAvgUsrImpactDD.put(dbNameLocalStr, al);
				    			}
				    			dbhtLocal.put(dbNameLocalStr,seekValues);
			    			}
			    			
			    		} else {	
			    			
			    			ArrayList hVal = (ArrayList) dbhtLocal.get(dbNameLocalStr);
			    			
			    			if(currentVal >= avgUserImpactPCT){
			    				
			    				// Size 2 means elements 0 and 1 are present, so the impact count
			    				// is appended as element 2; otherwise element 2 is overwritten.
			    				if(hVal.size() == 2)
			    					hVal.add(new Double(1.0));
			    				else
			    					hVal.set(2,new Double(1.0));
			    				
			    				java.util.ArrayList al = new java.util.ArrayList ();
			    				al.add(ddString);
			    				msSqlMissingAvgUsrImpactDD.put(dbNameLocalStr, al);	 
			    				
			    			}	
			    			else{
			    				if(hVal.size() == 2)
			    					hVal.add(new Double(0.0));
			    			}
			    			dbhtLocal.put(dbNameLocalStr, hVal);
			    		}
					}					
				}
			}	
			
			System.out.println("dbNameMeasurementHashtable::"+dbhtLocal);
			System.out.println("Third Measure Added");				
			
			if(debugFlag){				
				
				System.out.println("DD Hashtable details  ");					
				Enumeration keys = msSqlMissingIdxHashtableDD.keys();
        		String key1 = "";
        		String value = "";
        		while (keys.hasMoreElements()) {	
        			key1 =( keys.nextElement()).toString();	
        			value =( msSqlMissingIdxHashtableDD.get(key1)).toString();	
        			System.out.println(key1+":"+value);
        		}					
				
			}
			
			// Report stage: each database reports its counts, and Summary reports the sums over
			// all databases.
			if(dbhtLocal != null){
				double summaryValue1 = 0.0;		
				double summaryValue2 = 0.0;
				double summaryValue3 = 0.0;
				
				if(dbhtLocal.size() > 0){				
										
					enumDbNamesLocal = dbhtLocal.keys();
					
					while(enumDbNamesLocal.hasMoreElements()){						
						String tempDBName = (String)enumDbNamesLocal.nextElement();						
						ArrayList measureRes = (ArrayList)dbhtLocal.get(tempDBName);		
						
						// On the first poll that has any changed index, every database reports
						// -5.0 instead of counts; the flag is cleared only when dbhtLocal is
						// non-empty.
						if(isFirst == true){
							// With a single measure, only element 0, the changed-index count, is
							// reported.
							if(measureCount < 2){
								ArrayList intermediate = new ArrayList();
								double val = -5.0;
								intermediate.add(new Double(val));
								addNewMeasure(tempDBName,intermediate);
							}
							else{
								ArrayList intermediate = new ArrayList();
								double val = -5.0;
								intermediate.add(new Double(val));
								intermediate.add(new Double(val));
								intermediate.add(new Double(val));
								addNewMeasure(tempDBName,intermediate);	
							}
							
							
						} else {
							
							if(measureCount < 2){
								double val = ((Double)measureRes.get(0)).doubleValue();
								summaryValue1 = summaryValue1 + val;
								ArrayList intermediate = new ArrayList();
								intermediate.add(new Double(val));
								addNewMeasure(tempDBName,intermediate);	
							}
							else{
								// All three elements are read; e.g. counts 4, 1, 2 for one
								// database and 3, 0, 1 for another give a Summary of 7, 1, 3.
								double val1 = ((Double)measureRes.get(0)).doubleValue();
								double val2 = ((Double)measureRes.get(1)).doubleValue();
								double val3 = ((Double)measureRes.get(2)).doubleValue();
								summaryValue1 = summaryValue1 + val1;
								summaryValue2 = summaryValue2 + val2;
								summaryValue3 = summaryValue3 + val3;	
								
								addNewMeasure(tempDBName,measureRes);	
							}							
							
						}							
					}		

					isFirst = false;
				}	
								
				// The very first poll reports a -5.0 Summary. Later polls report the sums, which
				// are 0 when no database had a changed index or while per-database values are
				// still -5.0 placeholders.
				if(isFirstTime == false){					
					ArrayList intermediate = new ArrayList();
					intermediate.add(new Double(summaryValue1));
					if(measureCount > 1){
						intermediate.add(new Double(summaryValue2));
						intermediate.add(new Double(summaryValue3));
					}
					addNewMeasure("Summary",intermediate);					
				}			
				else{
					isFirstTime = false;		
					ArrayList intermediate = new ArrayList();
					intermediate.add(new Double(-5.0));
					if(measureCount > 1){
						intermediate.add(new Double(-5.0));
						intermediate.add(new Double(-5.0));
					}
					addNewMeasure("Summary",intermediate);
				}
			}

		}catch(Exception e){
			
	        logToErrorFile("Error :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());	        
	        e.printStackTrace();
	        
	    }finally{
        	// The result set, statement and connection are released whether the poll succeeded or
        	// failed.
        	if(rs != null)
	            closeRs(rs);
            if(statement != null)
	            closeStmt(statement);	            
            if(connection != null){
            	closeConn(connection);
	        }
      }	  
      
      System.out.println("MsSqlMissingIdxTest computeMeasures End time Time::"+System.currentTimeMillis());
   }
	
	/**
	 * Replaces the three detail tables with empty ones. Without it, the all-index table keeps
	 * growing and the capped tables stop taking lines once full.
	 */
	public void freeTest() {
		
		msSqlMissingIdxHashtableDD = new Hashtable();
		msSqlMissingIdxUserSeekDD = new Hashtable();
		msSqlMissingAvgUsrImpactDD = new Hashtable();
		
	} 
	
	/**
	 * Returns -5.0 when the value is not a number, such as the - placeholder.
	 */
	private double getDoubleValue(String value){
		
		double tempVal = -5.0;
		
		try {
			tempVal = Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return tempVal;
	}
	
	/**
	 * Closes the result set and ignores any error on close.
	 */
	private void closeRs(ResultSet rs){
	      
		if(rs == null)			
			return;
		try{
			rs.close();
			rs = null;
		}catch(Exception re){	      	
			
		}
	}
			
	/**
	 * Closes the statement, printing any error instead of throwing it.
	 */
	private void closeStmt(Statement stmt){
		if(stmt == null)			
			return;
		try{
			stmt.close();
			stmt = null;
		}catch(Exception se){	     	
       	
			se.printStackTrace();
		}catch(Throwable t){
			
			t.printStackTrace();
		}
	}

	/**
	 * Closes the connection, printing any error instead of throwing it.
	 */
	private void closeConn(Connection conn){	    	
      
		if(conn == null)			
			return;
		try{
			conn.close();
			conn = null;
		}catch(Exception ce){	     	
      	
			ce.printStackTrace();
		}catch(Throwable t){
      	
			t.printStackTrace();
		}
	}
	
	/**
	 * Runs three polls five seconds apart. The first poll only sets the baseline, the second
	 * reports per-database placeholders, and only the third can report per-database counts.
	 */
	public static void main(String[] args){		
		MsSqlMissingIdxTest obj = new MsSqlMissingIdxTest(args);		
		
		for(int i = 0; i < 3; i++){
			try{
				obj.computeMeasures(new Hashtable());							
				Thread.sleep(5000);
			}catch(Exception e){
				
			}									
		}	

  }

}
