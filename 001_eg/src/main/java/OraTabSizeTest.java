/*
 * Finds non-system Oracle tables whose table segments exceed a size threshold in GB, and reports
 * how many there are. The constructor reads the credentials, SID and threshold from the test
 * parameters and fills the shared field separator once. Each computeMeasures run first settles the
 * version, container and Data Guard facts and skips instances it should not query. It then picks a
 * connection method and appends one owner/table/size row per result to ddMeasures. Last, it adds
 * the row count as the single measure. OraTabSizeTest_DD reads ddMeasures for upload, and freeTest
 * replaces it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;



/**
 * This class retrieves the details of the Oracle tables larger than a given size.
 *-info SID -user <dbusername> -password <dbpassword> -table_size_GB <table_size_in_GB>
 * 

 */
public class OraTabSizeTest extends GenericTest {
		
	/**
	 * Separator placed between owner, table name and size in each row; it is static, so every
	 * instance shares it and it is filled only once.
	 */
	private static String fieldSep=new String("");
	private static String sync0=new String("sync");
	private String userName="",userPasswd="";
	private String oraSid="";
	private double table_size_GB=5.0;
	private String tableSize="";
    /**
     * Detail rows, one string per large table; computeMeasures only appends to it, and freeTest
     * swaps in a new empty list.
     */
    public ArrayList ddMeasures=new ArrayList();
    private boolean isOracle12c=false;
    private boolean isCDB=false;
    private int msgLogCounter=0;
    private boolean isMultitenantDb=false;
    private boolean isDataguardEnabled=false;
    /**
     * Stays true until the version lookup succeeds, so the Data Guard and version checks repeat on
     * every run until then.
     */
    private boolean isInitCheckNeeded=true;
	
	
	public OraTabSizeTest(String[] args)
	{		
		super(args);
		setMeasureCount(1); 
		userName=getValueForParam("user");			
		userPasswd=getValueForParam("password");
		oraSid=getValueForParam("info");
		tableSize=getValueForParam("table_size_GB");			
		// A missing value or "none" keeps the 5.0 default, and text that does not parse also falls
		// back to 5.0; e.g. "2.5" gives a 2.5 GB threshold.
		if((tableSize!=null) && !(tableSize.equalsIgnoreCase("none"))){
			try{
				table_size_GB=Double.parseDouble(tableSize);
			}catch(NumberFormatException ex){
				table_size_GB=5.0;		//if table_size_GB parameter value is not a number it will take the default value as 5GB
				ex.printStackTrace();
			}
		}	
		// Null, "NULL" and "none" all mean no value, so each credential and the SID fall back to
		// an empty string.
		if((userName==null)||userName.equalsIgnoreCase("NULL")||userName.equalsIgnoreCase("none"))userName="";
		if((userPasswd==null)||userPasswd.equalsIgnoreCase("NULL")||userPasswd.equalsIgnoreCase("none"))userPasswd="";
		if((oraSid==null)||oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none"))oraSid="";
		setSid(oraSid); // sends the SID info to the EgTest base class
		
		
		isNewDynamicInfoTest=true;
		
		// Double-checked fill: the outer test avoids the lock once fieldSep is set, and the inner
		// test stops a thread that waited on sync0 from filling it a second time.
		if (fieldSep.length()==0){
			synchronized (sync0){
				if (fieldSep.length()==0) {
					EgTesterInfo egtesterinfo = new EgTesterInfo("agent"); 
					fieldSep = egtesterinfo.getDDSeparator1();
				}
			}
		}
		
		
		

	
	}
	/**
	 * This method lists the tables larger than table_size_GB and reports their count.
	 */
	   public void computeMeasures(Hashtable params)
	    {
	 
		   //Set initCheckNeeded=false for Oracle12c determination, CDB/nonCDB and IsMultitenant checks
		   if(isInitCheckNeeded){	    			
	    		//Check if Dataguard is enabled in an instance
	    		isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
	    		
	    		//Check if targetHost is running Oracle12cCDB
	    		ArrayList oracleVersionFlag=new ArrayList();
				// The key is reportingName:SID, and the list holds the major version as an
				// Integer, then the CDB and multitenant flags as strings, so at least three
				// entries are required.
				oracleVersionFlag=ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
				
				if(oracleVersionFlag!=null && oracleVersionFlag.size()>2){
					
					int versionNumber=(Integer)oracleVersionFlag.get(0);
					String strCDB=(String)oracleVersionFlag.get(1);
					String strMulti=(String)oracleVersionFlag.get(2);
					
					if(strCDB.equalsIgnoreCase("true"))
						isCDB=true;
					
					// The multitenant flag is only honoured from version 12 on; e.g. version 11
					// with a "true" flag leaves isMultitenantDb false and takes the plain
					// connection path.
					if(versionNumber>=12){
			    		isOracle12c=true;
			    		
			    		if(strMulti.equalsIgnoreCase("true"))
			    			isMultitenantDb=true;
			    	}			   
					
					// Only reached when the lookup succeeded; on failure the error is logged and
					// the checks run again next time.
					isInitCheckNeeded=false;
					
	    		}else
	    			logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo +" SID :"+oraSid);
		   }
		
		//If Oracle Dataguard feature is enabled, skip a non-PRIMARY instance that is only MOUNTED
		if(isDataguardEnabled){
					
			Hashtable targetHostDgMap=ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,reportingName);
			
			if(targetHostDgMap==null || targetHostDgMap.size()==0)
				return;
			ArrayList instList=new ArrayList();
			instList=(ArrayList) targetHostDgMap.get(reportingName+":"+oraSid);		
			
			if(instList==null || instList.size()<=0)
				return;
			
			// Positions 2 and 3 of the instance entry hold the database role and the open mode.
			String dbRole=(String)instList.get(2);
			String dbOpen=(String)instList.get(3);		
			
			// A primary, or any instance that is not just mounted, carries on; e.g. STANDBY with
			// MOUNTED returns here, while STANDBY with READ ONLY continues.
			if(dbRole.equalsIgnoreCase("PRIMARY") || !dbOpen.equalsIgnoreCase("MOUNTED")){}
			else
				return;
		}
		
	       //Now Connect to the database
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		double count=0;
		String qry="";
		try{		
			
			//Check if Oracle12cCDB
			if(isOracle12c && isMultitenantDb){
					
					//skip for the container DB
					if(isCDB){	
						// Logs the skip on the first run and then every fourth: the counter goes
						// 1, 2, 3, 4, and at 4 the message is written and the counter restarts, so
						// runs 1, 5 and 9 log.
						if(msgLogCounter>3 || msgLogCounter==0){
							logToErrorFile("INFO","OraTabSizeTest doesnot run for CDB : ","targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
							msgLogCounter=0;
						}
						msgLogCounter++;
						
						return;
						
					}else if(!isCDB){//For Oracle 12c PDB Schema
						// A pluggable database in a multitenant 12c setup connects through
						// getOraServiceConn; every other case uses getConnection.
						conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
						
						if (conn == null) {
							logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
					    	return;
					    }
					}					
				
			}else{
				conn= ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd,debug); 
				 
				if (conn==null){
				     	logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
				     	return;
				}
			}						
			
			try{
		     stmt =conn.createStatement();
		   }catch(Exception e){
		     logToErrorFile("Error :","OraTabSizeTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,e.toString());
		     e.printStackTrace();
		     closeConn(conn);
		     return;
		    }
		     System.out.println("[OraTabSizeTest]===> table_size_GB\t "+table_size_GB);
		     
		     // The size filter applies to each segment's rounded GB before the sum, so a table
		     // with 6.2 and 3.0 GB segments under a 5.0 threshold reports 6.2. SYS, SYSTEM and
		     // SYSMAN are excluded, and rows come largest first.
		     qry="SELECT owner,table_name,sum(size_in_GB) size_in_GB FROM (SELECT segment_name table_name, owner,round(bytes/1024/1024/1024,2) size_in_GB FROM dba_segments "+ 
		     " WHERE segment_type = 'TABLE') where size_in_GB > ("+table_size_GB+") and owner not in('SYSTEM','SYS','SYSMAN') GROUP BY table_name,"+
		     " owner ORDER BY size_in_GB desc";
		 		     
		     System.out.println("qry=========>"+qry);
		     rs = stmt.executeQuery(qry); 
				
				String owner = "";
				String table_name = "";
				String size_in_GB = "";
				String alertSummary="";
		     
				while(rs.next())
			     { 
					owner=(rs.getString("OWNER"));
					// Null, empty or "none" columns become "-" so every row keeps three fields.
					if(owner==null || owner.length()==0 || owner.equalsIgnoreCase("none"))
			    		owner="-";
					table_name=(rs.getString("TABLE_NAME"));
					if(table_name==null || table_name.length()==0 || table_name.equalsIgnoreCase("none"))
			    		table_name="-";
					size_in_GB=(rs.getString("SIZE_IN_GB"));	
					if(size_in_GB==null || size_in_GB.length()==0 || size_in_GB.equalsIgnoreCase("none"))
			    		size_in_GB="-";
										    				
		           	 // E.g. APP, ORDERS and 6.2 become APP<sep>ORDERS<sep>6.2 with no spaces
		           	 // added.
		           	 String line=owner+fieldSep+table_name+fieldSep+size_in_GB;
		           	 ddMeasures.add(line);
		        	 
		             count++;
			     }
					rs.close();
					stmt.close();
					conn.close();
		     
		     
		     System.out.println("[OraTabSizeTest]==> count  \t"+count);
		     System.out.println("[OraTabSizeTest]==> ddMeasures  \t"+ddMeasures);
			// The count is only added when the query completes, so a failed run adds no measure.
			ArrayList aMeasures = new ArrayList();
		    aMeasures.add(new Double(count));
		    addNewMeasure(aMeasures);
		    
		    
		}catch(SQLException se) {
			// Connection and query failures are logged, not rethrown.
			logToErrorFile("Error  :",entity+" ComputeMeasures() Could not connect to the database: targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,se.toString());
			
		} catch( Exception ex) {
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,ex.toString());
			
		}finally{		
			try{
				// After the explicit closes on success these calls find closed objects, and JDBC
				// close on a closed object does nothing; the helpers also swallow close errors.
				closers(rs);
				closeStmt(stmt);  					
				closeConn(conn);			 
			}catch(Exception e){e.printStackTrace();}
		}
	    }  	
	
	    void closers(ResultSet rs){
	       	   try{
	    		   if(rs!=null)
	    			   rs.close();
	    		   rs=null;
	    	   }catch(Exception e){rs=null;}
	       }

	       void closeStmt(Statement stmt){
	    	   try{
	    		   if(stmt!=null)
	    			   stmt.close();
	    		   stmt=null;
	    	   }catch(Exception e){stmt=null;}
	       }
	    	   
	       void closeConn(Connection conn){
	    	   try{
	    		   if(conn!=null)
	    			   conn.close();
	    		   conn=null;
	    	   }catch(Exception e){conn=null;}
	       }
	       
	    /**
	     * Replacing the list drops all rows gathered so far.
	     */
	    public void freeTest(){
	    	ddMeasures = new ArrayList();
			
		}   
	    
	/**
	 * Runs one measurement from the command line; computeMeasures does not read the empty table it
	 * is given.
	 */
	public static void main(String[] args){
	 		Hashtable h =new Hashtable();
			OraTabSizeTest ob= new OraTabSizeTest(args);
			ob.computeMeasures(h);	
		}
}
