/*
 * Collects index-fragmentation measures for the SQL Server databases and objects listed in the
 * object_name parameter. The constructor normalizes the connection parameters and builds the
 * common head of a sys.dm_db_index_physical_stats query. It also reads the query timeout and the
 * two fragmentation limits. computeMeasures checks the server version once, opens a connection
 * through MsSqlIndexFragHelper, finishes the query for each comma-separated entry and hands it to
 * the helper. The helper's three-part result becomes a measure list per descriptor, plus high and
 * very-high detail lists kept in HighDDHash and VeryHighDDHash; MsSqlIndexFragTest_DD reads those
 * lists and freeTest resets them between cycles.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlIndexFragTest extends GenericTest
{
    /**
     * Holds only the SELECT ... FROM sys.dm_db_index_physical_stats( head; computeMeasures appends
     * the database and object arguments, the join, the filter and the ordering for each entry.
     */
    private  String  fragmentationQuery ="";
    /**
     * Comma-separated entries, each optionally "descriptor:" followed by "db.*" for a whole
     * database or "db.object" for one object; it becomes "none" when the parameter is missing.
     */
    private  String  objectName = "";
    private  boolean debug = false;   
    /**
     * Keyed by descriptor; each value is the helper's result[1] list, which H_FRAGMENT_dd reads.
     */
    public Hashtable HighDDHash = new Hashtable();
	/**
	 * Keyed the same way, holding result[2] for VH_FRAGMENT_dd.
	 */
	public Hashtable VeryHighDDHash = new Hashtable();
	/**
	 * Shared by every instance and filled once from EgTesterInfo in the constructor; the helper
	 * gets it with each query.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object guarding the one-time initialisation of fieldSep.
	 */
	private static String sync0  = new String("x");
    private  String user = "";
    private  String password = "";
	private  String instance = "";
	private String domain  = "";
	private String ssl="false";
	private boolean  isNTLMv2=false;
    private StringTokenizer strToken = null;
	double highlimit =30;
	double veryhighlimit= 50;
	/**
	 * Kept in milliseconds, while the Query_Time_out parameter is given in minutes.
	 */
	long queryTimeout=30*60*1000;  //30 mimutes to millisec
    public String useoption="";
    private Properties infoProperties;
	private boolean isMessageLogged = false;
  	/**
  	 * The version check runs only on the first computeMeasures call, and its outcome stays cached
  	 * in isvalidTest.
  	 */
  	private boolean isFirstTime = true;
  	private boolean isvalidTest = true;
    public MsSqlIndexFragTest(String args[])
    {
        super(args);
		setMeasureCount(2);  
		user = getValueForParam("user");
		password = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");	
        objectName = getValueForParam("object_name");	
			
		// A missing value or the word NULL or none (any case) means empty, except for objectName,
		// which falls back to "none".
		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) user = "";
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) password = "";
		if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")) instance = "";
		if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")) domain = "";
        if (objectName == null || objectName.equalsIgnoreCase("NULL") || objectName.equalsIgnoreCase("none")) objectName = "none";
		
		String isntlmv2 = getValueForParam("isntlmv2");
		// true, yes or y (trimmed, any case) enable NTLMv2; anything else, including a missing
		// value, disables it.
		if (isntlmv2 != null && ((isntlmv2.trim().equalsIgnoreCase("true"))||(isntlmv2.trim().equalsIgnoreCase("yes"))||(isntlmv2.trim().equalsIgnoreCase("y")))) 
			 isNTLMv2 = true;
		else isNTLMv2 = false;
		// y or yes become "true", and any other value is passed on unchanged.
		if(ssl != null && (ssl.trim().equalsIgnoreCase("y")||ssl.trim().equalsIgnoreCase("yes")))
			ssl="true";
		
		fragmentationQuery  ="SELECT ps.database_id,db_name(ps.database_id) dbname,ps.OBJECT_ID,object_name(ps.object_id) objectname,ps.index_id,b.name as index_name,ps.avg_fragmentation_in_percent ";
          fragmentationQuery += "FROM sys.dm_db_index_physical_stats (";
          String querytmp = getValueForParam("Query_Time_out");
          if (querytmp != null && querytmp.trim().length() != 0){
              try{
                  // For example "5" gives 5*60*1000 = 300000 ms, while a non-numeric value falls
                  // back to 30 minutes (1800000 ms).
                  queryTimeout=Long.parseLong(querytmp.trim());        
                  queryTimeout=queryTimeout*60*1000;
              }
              catch(Exception e){
                  queryTimeout=30*60*1000;
                  e.printStackTrace();
              }
          }
          else queryTimeout=30*60*1000;
          
          // Prepares access to master; the returned option string and the properties below are
          // what checkVersion uses on the first cycle.
          useoption = ConnectionManager.establishConnection(entity, targetHost, user, password, instance, "master", portNo, ssl, isNTLMv2, domain, debug);  
          infoProperties = ConnectionManager.getProperties(user,password,domain,isNTLMv2);
          
          // Double-checked so that only the first instance to arrive fetches the separator, while
          // others wait on sync0 and then see it filled.
          if(fieldSep.length()==0){
              synchronized(sync0){
                  if(fieldSep.length()==0){                           
                      EgTesterInfo tempInf = new EgTesterInfo("agent");
                      fieldSep = tempInf.getDDSeparator1();
                  }
              }
          }
          querytmp = "";
		  querytmp = getValueForParam("Min_High_Fragment_Limit");
          if (querytmp != null && querytmp.trim().length() != 0){
              try{
                  // Long.parseLong accepts whole numbers only, so "40" gives 40.0 but "40.5" falls
                  // back to the default of 30.
                  highlimit=Long.parseLong(querytmp.trim());        
              }
              catch(Exception e){
                  highlimit = 30;
                  e.printStackTrace();
              }
          }
          else highlimit = 30;
		
          querytmp = getValueForParam("Min_Very_High_Fragment_Limit");
          if (querytmp != null && querytmp.trim().length() != 0){
              try{
                  veryhighlimit=Long.parseLong(querytmp.trim());        
              }
              catch(Exception e){
                  veryhighlimit = 50;
                  e.printStackTrace();
              }
          }
          else veryhighlimit = 50;  
          needAgentlessDD=true;
    }
	
    /**
     * Runs one measurement cycle: it validates the version once, opens a helper connection, then
     * for each entry in objectName runs the fragmentation query and files the results under that
     * entry's descriptor. The catch sits inside the method body, so releaseConnection runs after
     * both normal completion and an entry failure.
     */
    public void computeMeasures(Hashtable params)
    {            
        String dbName = objectName;
        
        if(isFirstTime){
            isFirstTime = false;
            isvalidTest = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug);
        }
      
       // On a server older than supported, the info message is logged only once and every later
       // call returns at once, marking the test as a dynamic-info test.
       if(!isvalidTest){
            if(!isMessageLogged){
                isMessageLogged = true;
                logToErrorFile("Info :"," MsSqlIndexFragTest support from MsSql server 2005 onwards ", targetHost);
            }
            isNewDynamicInfoTest = true ;
            return;
       }
      
        MsSqlIndexFragHelper helper = new MsSqlIndexFragHelper();
        if(debug) helper.debug =true;
        // If no connection is made the cycle ends without touching the hashes.
        boolean flag=helper.setConnection(targetHost, portNo, user, password, domain, instance,ssl,isNTLMv2);
            if(!flag){            
            System.out.println("MsSqlIndexFragTest: Unable to get database connection ");
            logToErrorFile("MsSqlIndexFragTest", "ComputeMeasures method", "Unable to get Database connection reportingName :" + reportingName +" Port :"+portNo+" Instance : "+instance );
            return;
            }
            // For example "Sales:salesdb.*,salesdb.orders" yields two tokens.
            strToken=new StringTokenizer(dbName,",");
            String value = "";
			String token = "";
			String desc = "";
			String schema="";

            try{
             while(strToken.hasMoreTokens()){
               token = strToken.nextToken();               
			    if(debug)        
                System.out.println("MsSqlIndexFragTest:computeMeasures token "+token);                 

			    // A colon after position 0 splits a descriptor from the target, so
			    // "Sales:salesdb.*" gives desc "Sales" and token "salesdb.*"; without a colon the
			    // whole token is the descriptor.
			    if(token.indexOf(":") > 0){
					desc = token.substring(0,token.indexOf(":"));				
					token = token.substring(token.indexOf(":")+1);
				}
				else{
					desc = token;
				}
                if(debug)         
                System.out.println("MsSqlIndexFragTest:computeMeasures desc "+desc);

				// A '*' asks for the whole database, named by the text before the character that
				// precedes '*', so "salesdb.*" gives "salesdb".
				if(token.indexOf("*") > 0){
					if(token.indexOf(":") > 0){
						schema		= token.substring(token.indexOf(":")+1,token.indexOf("*")-1);
					}
					else{
						schema		= token.substring(0,token.indexOf("*")-1);
					}
                   
                     if(debug)         
                    System.out.println("MsSqlIndexFragTest:computeMeasures need metrics for complete schema "+schema);
                                     
					// Passes the database id with NULL object, index and partition so that every
					// index in the database is scanned in LIMITED mode; only rows with
					// fragmentation above 0 come back, highest first.
					helper.executeThread(schema, fragmentationQuery+"DB_ID(N'"+escapeLiteral(schema)+"'),NULL, NULL, NULL, 'LIMITED') AS ps "+
                    " INNER JOIN sys.indexes AS b ON ps.OBJECT_ID = b.OBJECT_ID AND ps.index_id = b.index_id WHERE "+
					" ps.avg_fragmentation_in_percent > 0 order by avg_fragmentation_in_percent desc OPTION (MaxDop 1)", fieldSep,queryTimeout,highlimit,veryhighlimit);

                    
				}
				else{
				 String objname = "";				
					// "salesdb.orders" gives schema "salesdb" and objname "orders"; a token with
					// neither '*' nor '.' makes substring throw, and the catch below then ends the
					// loop for all remaining entries.
					schema		= token.substring(0,token.indexOf("."));					
					objname	    = token.substring(token.indexOf(".")+1);					

                    if(debug)         
                      System.out.println("MsSqlIndexFragTest:computeMeasures need metrics for  schema "+schema+ " and for Obect "+objname);                                
						// OBJECT_ID limits the scan to that one object's indexes within the
						// database.
						helper.executeThread(schema, fragmentationQuery+"DB_ID(N'"+escapeLiteral(schema)+"'),OBJECT_ID(N'"+escapeLiteral(objname)+"'), NULL, NULL, 'LIMITED') AS ps "+
                      " INNER JOIN sys.indexes AS b ON ps.OBJECT_ID = b.OBJECT_ID AND ps.index_id = b.index_id WHERE "+
					  "  ps.avg_fragmentation_in_percent > 0 order by avg_fragmentation_in_percent desc OPTION (MaxDop 1)", fieldSep,queryTimeout,highlimit,veryhighlimit);

				}
					
					// result[0] becomes the descriptor's measure list; result[1] and result[2] are
					// stored only when non-empty, so an empty list leaves any earlier entry for
					// that descriptor in the hash until freeTest runs.
					if(helper.result ==null){
						System.out.println("MsSqlIndexFragTest:Metrics for schema "+schema +" is null ");
						logToErrorFile("MsSqlIndexFragTest","Metrics for schema "+schema," is null reportingName :" + reportingName +" Port :"+portNo+" Instance : "+instance );
					}else {
						for(int i=0;i<3;i++){
							if(helper.result !=null){ 
                               if(debug)          
                                 System.out.println("MsSqlIndexFragTest[null]:computeMeasures Measure list for descriptor "+desc+ " is "+helper.result[0]); 
								addNewMeasure(desc, helper.result[0]);
							} 
							if(helper.result[1] !=null && helper.result[1].size()>0){
                                if(debug)          
                                 System.out.println("MsSqlIndexFragTest:computeMeasures DD high Measure list for descriptor "+desc+ " is "+helper.result[1]);  
								HighDDHash.put(desc,helper.result[1]);
							}
							
							if(helper.result[2] !=null && helper.result[2].size()>0){
                                 if(debug)          
                                 System.out.println("MsSqlIndexFragTest:computeMeasures DD very high Measure list for descriptor "+desc+ " is "+helper.result[2]);   
								VeryHighDDHash.put(desc,helper.result[2]);
							}
						}
					}                
             }// while close             
            }
       catch(Exception e)       {
            logToErrorFile("Error :", " MsSqlIdxFragStTest execute  query reportingName :" +reportingName +" Port :"+portNo+" Instance : "+instance, e.toString());
            e.printStackTrace();
            }
			helper.releaseConnection();
    }

    private static String escapeLiteral(String value){
        // Doubles single quotes so that a name like O'Brien becomes O''Brien inside the N'...'
        // literal; null becomes an empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    public void freeTest()
    {
     // Fresh tables each cycle drop the detail lists of descriptors that are not reported again.
     VeryHighDDHash = new Hashtable(); 	
	 HighDDHash = new Hashtable();
    }

	private void closeRs(ResultSet rs){
        try{
            if(rs !=null){
             rs.close();
             rs = null;
            }
        }catch(Exception e){e.printStackTrace();}
    }
    
	private void closeStmt(Statement stmt){
        try{
            if(stmt!=null){
               stmt.close();                   
               stmt = null;
            }
        }catch(Exception e){e.printStackTrace();
        }catch(Throwable t){t.printStackTrace();}
    }
   
	private void closeConn(Connection conn){
        try{
            if(conn!=null){
                conn.close();
				conn = null;
            }
        }catch(Exception e){e.printStackTrace();      
        }catch(Throwable t){t.printStackTrace();
        }
    }
	
	/**
	 * Standalone runner that repeats a cycle every second until the process is stopped; exceptions
	 * are printed and the loop carries on.
	 */
	public static void main(String[] args){
    	MsSqlIndexFragTest indexFrag = new MsSqlIndexFragTest(args);
    	while(true){
			try{
                indexFrag.computeMeasures(new Hashtable());
                Thread.sleep(1000);
			}catch(Exception e){
				e.printStackTrace();
			}
        }
    }
    
    
}
