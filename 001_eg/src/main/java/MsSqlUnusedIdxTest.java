/*
 * Reports, per database on a SQL Server instance, how many indexes on user tables have a
 * usage-stats row but no user seeks, scans or lookups, and builds the detail lines behind each
 * count. The constructor normalises the connection parameters, sets up the connection option
 * through ConnectionManager and fetches the shared DD field separator once. Each computeMeasures
 * pass runs the server version check once, then runs the index query in every online database and
 * compares each index's update count with the snapshot that prev_index holds from the previous
 * pass. Per-database counts and a Summary total go to addNewMeasure. The detail lines stay in
 * msSqlUnusedIdxHashtableDD, keyed by database name, where MsSqlUnusedIdxTest_DD reads them until
 * freeTest replaces the table.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlUnusedIdxTest extends GenericTest {
   private static final int unusedIdxMeasureCount = 1;
   private String user     = new String("");
   private String passwd   = new String("");
   private String instance = new String("");
   private String domain   = new String("");
   private String ssl      = "false";	  	
   /**
    * Maps a database name to the list of DD lines built for it; it is public so
    * MsSqlUnusedIdxTest_DD can read it, and computeMeasures only replaces or appends to lists, so
    * a database with no lines in a pass keeps its older list until freeTest.
    */
   public  Hashtable msSqlUnusedIdxHashtableDD = new Hashtable();
   /**
    * Static, so one separator value serves every instance in the JVM; it is set by the first
    * constructor that finds it empty.
    */
   private static String fieldSep = new String("");
   /**
    * Lock object guarding the one-time separator fetch in the constructor.
    */
   private static String syncLock = new String("x");
   private boolean debugFlag = false;
   private Connection connection = null;
   private boolean isNTLMv2 = false;
   public String useoption  = "";
   private boolean firstTime = true;
   /**
    * Cleared after the very first per-database measure is sent, which carries -5 instead of its
    * count.
    */
   private boolean isFirst = true;
   /**
    * Plays the same role for the Summary measure on the first pass.
    */
   private boolean isFirstTime = true;
   /**
    * Maps an index key to the user_updates value seen on the previous pass; it is replaced as a
    * whole at the end of each pass that finishes without error.
    */
   Hashtable prev_index = new Hashtable();
   private Properties infoProperties;

   /**
    * Holds the result of the one-time version check; validCheckDone marks that the check has run.
    */
   private boolean isvalidTest  = false;
   private boolean validCheckDone =false;
   /**
    * Keeps the unsupported-version message to one log entry per instance.
    */
   private boolean isMessageLogged=false;
   public MsSqlUnusedIdxTest(String [] args) {
	   super(args);
	   setMeasureCount(unusedIdxMeasureCount);
    
       // Each parameter may come back null or as the literal NULL or none; the checks below turn
       // those into empty strings, so the user, password, instance and domain handed to
       // ConnectionManager are never null.
       user 	  = getValueForParam("user");
       passwd 	  = getValueForParam("password");
       instance   = getValueForParam("instance");
       domain     = getValueForParam("domain");
       ssl        = getValueForParam("ssl");
       portNo     = getValueForParam("port");
       isNewDynamicInfoTest = true ;
       
    if ((user == null)   	   || 
           (user.equalsIgnoreCase("NULL"))   		|| 
           (user.equalsIgnoreCase("none")))
        {
        user = "";
        }

    if ((passwd == null) 	   		|| 
           (passwd.equalsIgnoreCase("NULL"))   		|| 
           (passwd.equalsIgnoreCase("none")))
        {
        passwd = "";
        }
		
    if ((instance == null)      || 
           (instance.equalsIgnoreCase("NULL"))  || 
           (instance.equalsIgnoreCase("none"))) {
            instance = "";
        }

      if ((domain == null)      || 
           (domain.equalsIgnoreCase("NULL"))  || 
           (domain.equalsIgnoreCase("none")))
           domain = "";
     String valueOfNTLMv2Flag = getValueForParam("isntlmv2");
                // Only true, yes or y, in any case and ignoring surrounding spaces, turns NTLMv2
                // on; anything else, including a missing value, leaves it off.
                if (valueOfNTLMv2Flag != null && (valueOfNTLMv2Flag.trim().equalsIgnoreCase("true") || valueOfNTLMv2Flag.trim().equalsIgnoreCase("yes") || valueOfNTLMv2Flag.trim().equalsIgnoreCase("y"))) {
                    isNTLMv2 = true;
                }
                else {
                    isNTLMv2 = false;
                }

      // The values y and yes become true; true and every other value, null included, pass through
      // unchanged.
      if (ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
	  ssl = "true"; 
	  
    targetHost = IPV6Helper.getValidIPAddress(targetHost); 
    
         // The connection option is set up against the master database; each pass later uses it to
         // get a fresh connection and switches database itself.
         useoption = ConnectionManager.establishConnection(entity, targetHost, user,
                                                       passwd, instance,
                                                       "master", portNo, ssl,isNTLMv2, domain,
                                                       debug);
                                                       

        infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);
            
    // The lock is double-checked so the separator is fetched once: the second test inside the lock
    // stops a thread that was waiting on the lock from fetching it again.
    if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
					
                }
            }
        }
   }

   public void computeMeasures(Hashtable params){
   
    // The version check runs only on the first pass and its result is reused, so on an unsupported
    // server every pass returns here before any connection is opened.
    if (!validCheckDone) {
                        isvalidTest = ConnectionManager.checkVersion(entity, targetHost, useoption , infoProperties, debug);
                        validCheckDone = true;
                    }

       if (!isvalidTest) {
                        
                        if(!isMessageLogged) {
                            isMessageLogged=true;
                        logToErrorFile("Info :", " MsSqlUnusedIdxTest support from MsSql server 2005 onwards ",targetHost);
                        }
                        isNewDynamicInfoTest = true;
                        return;
                    }
     
       ResultSet rs=null;
       Statement stmt=null;
       String sqlString = "";
       String usedDatabaseID = "";
       String usedDatabaseName = "";
       String usedIndexID = "";
       String usedIndexname = "";
       String usedTableID = "";
       String usedTableName ="";
       String usedIndexType="";
       String usedUserseeks="";
       String usedUserscans = "";
       String usedUserlookups = "";
       String usedUserUpdates = "";
       String dd_string ="";
       // Maps each index key to its current user_updates during this pass; at the end it becomes
       // prev_index.
       Hashtable htChkCurrentUpdates = new Hashtable();
       ArrayList alsActStatus = new ArrayList();
      // A new connection is taken on each pass and closed in the finally block below.
      connection = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
     
      if(connection == null){
	   	logToErrorFile("ERROR:", entity," connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance );
                return ;
            }				
	 	try{
			    stmt = connection.createStatement();
                } catch (Exception e) {
                    logToErrorFile("ERROR:", entity+" Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance , e.toString());
                    // The connection is closed here because this return happens before the try
                    // whose finally block would close it.
                    closeConn(connection);
		    e.printStackTrace();
		    return ;                        
                }
			
	 	try{
            // Lists indexes on user tables, excluding heaps and system objects, that have a
            // usage-stats row for the current database yet zero user seeks, scans and lookups. The
            // database_id test drops indexes with no such row. Rows come most-updated first, then
            // by table name and index name.
            String sqlQuery ="select  indusage.database_id, db_name(indusage.database_id) as database_name, "+ 
			                    " ind.Index_id, ind.Name as IndexName, Obj.object_id as Table_id, obj.Name as TableName, "+
								"ind.Type_Desc as IndexType,  indUsage.user_seeks, indUsage.user_scans, "+
								" indUsage.user_lookups, indUsage.user_updates "+
								"from Sys.Indexes as ind "+
								"JOIN Sys.Objects as obj on ind.object_id=obj.Object_ID "+
								"LEFT JOIN  sys.dm_db_index_usage_stats indUsage ON ind.object_id = indUsage.object_id "+
								"AND ind.Index_id=indUsage.Index_id AND indUsage.database_id = db_id() where ind.type_desc<>'HEAP' and obj.type<>'S' "+
								"AND objectproperty(obj.object_id,'isusertable') = 1 AND (isnull(indUsage.user_seeks,0)=0 "+ 
								"AND isnull(indUsage.user_scans,0)=0 and isnull(indUsage.user_lookups,0)=0) "+
								"and isnull(indusage.database_id,0)>0"+
								" order by indusage.user_updates desc ,obj.name,ind.Name";
								
             if(debugFlag) System.out.println("Select Query is  :"+sqlQuery);
            double value = 0 ;
            String prevDB_Name="";
            Hashtable htCheckDB = new Hashtable();
            // The catalog views list only the current database's objects, so the query runs in
            // each online database in turn; one the login cannot use is skipped.
            ArrayList dbList = new ArrayList();
            // The names are read into a list and the result set is closed first, because running
            // another statement on the same Statement closes any result set it still has open.
            rs = stmt.executeQuery("select name from sys.databases where state=0");
            while(rs.next()) dbList.add(rs.getString(1));
            closeRs(rs);
            for(int d = 0; d < dbList.size(); d++) {
            try {
                // Closing brackets in the name are doubled so the name can be quoted, e.g. a]b
                // becomes use [a]]b]; a database that cannot be entered skips its query.
                stmt.executeUpdate("use [" + ((String)dbList.get(d)).replace("]", "]]") + "]");
            } catch (Exception e) {
                continue;
            }
            rs=stmt.executeQuery(sqlQuery);
            while(rs.next() )
			{
						 
                                                 // Each column below gets the same treatment: null,
                                                 // empty or none becomes a dash, so no field in a DD
                                                 // line is blank.
                                                 String act_database_id = rs.getString("database_id");
							
						if(act_database_id ==null)
							act_database_id="-";
						if(act_database_id.length()==0)
							act_database_id="-";
						if(act_database_id.equalsIgnoreCase("none"))
							act_database_id="-";
                                                
						 usedDatabaseID = act_database_id;
						 
                                                 String act_database_name = rs.getString("database_name");

						 if(act_database_name ==null)
							 act_database_name="-";
						 if(act_database_name.length()==0)
							 act_database_name="-";
						 if(act_database_name.equalsIgnoreCase("none"))
							 act_database_name="-";
                                                 
					
						 
                                                String act_Index_id = rs.getString("Index_id");
						if(act_Index_id ==null)
							act_Index_id="-";
						if(act_Index_id.length()==0)
							act_Index_id="-";
						if(act_Index_id.equalsIgnoreCase("none"))
							act_Index_id="-";
                                                 
						 usedIndexID = act_Index_id;
						 
                                                 String act_IndexName = rs.getString("IndexName");
						if(act_IndexName ==null)
							act_IndexName="-";
						if(act_IndexName.length()==0)
							act_IndexName="-";
						if(act_IndexName.equalsIgnoreCase("none"))
							act_IndexName="-";
						 
  			                          usedIndexname = act_IndexName; 
  			                          
  			                          String act_Table_id = rs.getString("Table_id");
						if(act_Table_id ==null)
							act_Table_id="-";
						if(act_Table_id.length()==0)
							act_Table_id="-";
						if(act_Table_id.equalsIgnoreCase("none"))
							act_Table_id="-";
                                                 
						 usedTableID = act_Table_id;
						 
                     
  			                         String act_TableName = rs.getString("TableName");
						if(act_TableName ==null)
							act_TableName="-";
						if(act_TableName.length()==0)
							act_TableName="-";
						if(act_TableName.equalsIgnoreCase("none"))
							act_TableName="-";
                     
  		    				
  		    				usedTableName = act_TableName;
  		    				
	   		    		
  		    				String act_IndexType = rs.getString("IndexType");
						if(act_IndexType ==null)
							act_IndexType="-";
						if(act_IndexType.length()==0)
							act_IndexType="-";
						if(act_IndexType.equalsIgnoreCase("none"))
							act_IndexType="-";
                     
  		    				
  		    				usedIndexType = act_IndexType;
                                                 
                                                 
  			    			String act_user_seeks = rs.getString("user_seeks");
						if(act_user_seeks ==null)
							act_user_seeks="-";
						if(act_user_seeks.length()==0)
							act_user_seeks="-";
						if(act_user_seeks.equalsIgnoreCase("none"))
							act_user_seeks="-";
                     
  		    				
  		    				usedUserseeks = act_user_seeks;

                                 
                     String act_user_scans = rs.getString("user_scans");
						if(act_user_scans ==null)
							act_user_scans="-";
						if(act_user_scans.length()==0)
							act_user_scans="-";
						if(act_user_scans.equalsIgnoreCase("none"))
							act_user_scans="-";
                     
						
  		    				usedUserscans = act_user_scans;
                                                 
                     String act_user_lookups = rs.getString("user_lookups");
						if(act_user_lookups ==null)
							act_user_lookups="-";
						if(act_user_lookups.length()==0)
							act_user_lookups="-";
						if(act_user_lookups.equalsIgnoreCase("none"))
							act_user_lookups="-";
                     
  		    				
  		    				usedUserlookups = act_user_lookups;
                     
                     String act_user_updates = rs.getString("user_updates");
						if(act_user_updates ==null)
							act_user_updates="-";
						if(act_user_updates.length()==0)
							act_user_updates="-";
						if(act_user_updates.equalsIgnoreCase("none"))
							act_user_updates="-";
                     
  		    				
  		    				usedUserUpdates = act_user_updates;
  		    				
  			    			// The ids are joined without a separator, e.g. database 5, index 2 and
  			    			// table 117 give the key 52117.
  			    			String hash_key = usedDatabaseID + usedIndexID + usedTableID;
  			    			
  			    			// The count is recorded whether or not a line is produced, so the next
  			    			// pass can compare against it.
  			    			htChkCurrentUpdates.put(hash_key, new Double(usedUserUpdates));
  			    				
						// Null means the index was not listed on the previous pass, which holds
						// for every index on the first pass.
						Double chkValue = (Double)prev_index.get(hash_key);				
												
							// first sighting of this index: report the absolute update count
							if(chkValue ==null) {
								dd_string =usedDatabaseID+fieldSep+usedIndexID + fieldSep + usedIndexname + fieldSep + 
										 usedTableID + fieldSep + 
										 usedTableName + fieldSep + usedIndexType + fieldSep + 
										 usedUserseeks + fieldSep+ usedUserscans+ fieldSep + usedUserlookups + fieldSep + 
										  usedUserUpdates;
							}
							
							// seen before: report only the change in updates, skip if unchanged
							else {
								
								double value1 = chkValue.doubleValue();
								double value2 = Double.parseDouble(usedUserUpdates);
								double result;
								if(value1 != value2 )
		                        {
		                            // The difference is made positive, e.g. 120 before and 150 now
		                            // give 30.0; the delta prints as a double, unlike the raw
		                            // count used on a first sighting.
		                            result = value2 - value1;
		                            if(result < 0)
		                            	result = -result;
									
									dd_string =usedDatabaseID+fieldSep+usedIndexID + fieldSep + usedIndexname + fieldSep + 
											 usedTableID + fieldSep + 
											 usedTableName + fieldSep + usedIndexType + fieldSep + 
											 usedUserseeks + fieldSep+ usedUserscans+ fieldSep + usedUserlookups + fieldSep + 
											  result;
		                        }
								else
									dd_string ="";
							}
							
                                                        if(debugFlag)
                                                        System.out.println("DD Line is "+dd_string);
							
  			    				
			        		// htCheckDB counts the lines kept per database. The first line for a
			        		// database in a pass starts a new list that replaces any list left
			        		// from an earlier pass, and later lines append to it; e.g. two changed
			        		// indexes in one database leave a count of 2 and two lines.
			        		if(htCheckDB.containsKey(act_database_name)) {
			        			if(dd_string.length() > 0 ) {
			        				value = Double.valueOf(htCheckDB.get(act_database_name).toString()).doubleValue();
			        				htCheckDB.put(act_database_name, new Double(value+1));
			        				ArrayList alsTempDD = (ArrayList)msSqlUnusedIdxHashtableDD.get(act_database_name);
			        				alsTempDD.add(dd_string);
			        				msSqlUnusedIdxHashtableDD.put(act_database_name, alsTempDD);
			        			}
			        		}
			        		else {
			        			if(dd_string.length() > 0 ) {
			        				htCheckDB.put(act_database_name, new Double(1));
			        				ArrayList alsTempDD = new ArrayList();
			    					alsTempDD.add(dd_string);
			    					msSqlUnusedIdxHashtableDD.put(act_database_name, alsTempDD);
			        			}
			        		}
		
			} // outer while
            closeRs(rs);
            } // databases
	 	
	 	
	 	
	 	// Only indexes listed in this pass are kept, so an index that drops out and comes back is
	 	// reported with its absolute count again; if the loop throws, this line is skipped and the
	 	// old snapshot stays.
	 	prev_index = (Hashtable)htChkCurrentUpdates.clone();	
	 	
	 	
	 	
	 	if(debugFlag) {
	 		System.out.println("DD Hashtable details  ");
	 		Enumeration htKeys = msSqlUnusedIdxHashtableDD.keys();
	 		while(htKeys.hasMoreElements()) {
	 			String temp = htKeys.nextElement().toString();
	 			String temp1 = msSqlUnusedIdxHashtableDD.get(temp).toString();
	 			System.out.println(temp+":"+temp1);
	 		}
	 	}
	 		
	 	// Sends one measure per database that produced lines this pass, holding its line count;
	 	// value1 sums these counts for Summary.
	 	if (htCheckDB != null) {
            double value1 = 0;
            Enumeration as = htCheckDB.keys();
            while (as.hasMoreElements())
            {
            	
                String as1 = (String)as.nextElement();
                
                double value_ = Double.valueOf(htCheckDB.get(as1).toString()).doubleValue();
                value1 = value1 + value_;
				
				
				alsActStatus = new ArrayList();
				alsActStatus.add(new Double(value_));				
				if(debugFlag)
					System.out.println("[msSqlUnusedIdxTest] DB Name ==== > "+as1+
							" Measurement value is===> "+value_);
				// Only the very first database measure that this instance sends is -5; the rest of
				// that pass and all later passes carry real counts.
				if(!isFirst)
				{
					addNewMeasure(as1,alsActStatus);				
				}
				else
				{
					isFirst = false; 
					alsActStatus = new ArrayList();
					alsActStatus.add(new Double(-5));				
					addNewMeasure(as1,alsActStatus);			
				}				
            }
           
            // Summary is sent on every pass that gets this far, even when no database produced
            // lines, in which case it is 0; the first such pass sends -5 instead.
            if(!isFirstTime)
    		{
            	 alsActStatus = new ArrayList();
                alsActStatus.add(new Double(value1));
                addNewMeasure("Summary", alsActStatus);
    		}	
    		else
    		{
    			isFirstTime = false; 
    			alsActStatus = new ArrayList();
    			alsActStatus.add(new Double(-5));
    			addNewMeasure("Summary", alsActStatus);
    		}		
             
        }
		
	    } // try
	 	
	   
	 	 catch(Exception e) {
		   // Lines and measures added before the failure stay in place.
		   logToErrorFile("Error :", entity + " computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance ,e.toString());
		   e.printStackTrace();
	   }
	   finally {
			  // Runs on every exit from the try, including after an error, and closes whatever is
			  // still open along with this pass's connection.
			  if ( rs != null) {
					closeRs(rs);
				  }
                          if(stmt != null){
                                 closeStmt(stmt);
                          }

			 if(connection != null){
				  closeConn(connection);
			   }
			
					 
		   }
	 	
   }

      public void freeTest()
   {
	   // Replacing the table drops every database's lines, so MsSqlUnusedIdxTest_DD finds nothing
	   // until the next pass adds lines.
	   msSqlUnusedIdxHashtableDD = new Hashtable();
   }
/**
 * Close errors are swallowed without any logging.
 */
private void closeRs(ResultSet rs){
        if(rs == null){
         return;
         }
         try{
             rs.close();
             rs=null;
  }catch(Exception e){        
                  }       
 } 
            /**
             * Unlike closeRs, this method prints a stack trace when close fails.
             */
            private void closeStmt(Statement stmt){
          
          if(stmt == null){
           return;
            } 
   try{
         stmt.close();
         stmt = null;
               }catch(java.sql.SQLException se){
         se.printStackTrace();
         } catch(Throwable t) {
           t.printStackTrace();
        }
}
/**
 * Follows the same pattern as closeStmt for the connection: a failure is printed and not rethrown.
 */
private void closeConn(Connection connection ){
         if(connection == null){
          return;
          }	
         try{		
              connection.close();
               connection=null;
                      }catch(java.sql.SQLException se){
          se.printStackTrace();
       } catch(Throwable t) {
           t.printStackTrace();
           }
}

		

      /**
       * Builds the test from command-line parameters and runs a single pass; computeMeasures does
       * not read the empty Hashtable.
       */
      public static void main(String[] args) {
      new MsSqlUnusedIdxTest(args).computeMeasures(new Hashtable());
   }

}
