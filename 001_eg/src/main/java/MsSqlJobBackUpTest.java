/*
 * Reports, for each SQL Server database, its most recently finished backup group from msdb, with
 * the backup type as a number, two timing values and a detail line for drill-down. The constructor
 * normalizes the connection parameters, prepares connection options for msdb and fetches the
 * shared field separator once. computeMeasures opens a connection, runs one grouped query over
 * sysdatabases and backupset, keeps the first usable row per database and closes the JDBC objects.
 * Detail strings go into jobBackpDDHash keyed by database name, and freeTest clears that table
 * between cycles.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlJobBackUpTest extends GenericTest
{


    private  String user = "";
    private  String passwd = "";
	private  String instance = "";
	private String domain  = "";
	private String ssl="false";

    int defValue = -1;

	private Connection  connection = null;
    private boolean  isNTLMv2=false;

    public String useoption="";
	private Properties infoProperties;
	private static String fieldSep = new String("");
	private static String sync0  = new String("x");
     /**
      * Keyed by database name; each value is a one-element list holding the detail string built in
      * computeMeasures.
      */
     public Hashtable jobBackpDDHash = new Hashtable();
     /**
      * Matches the start of the SQL Server style 113 text returned as LastSuccessfulBackupDate,
      * which timeFormat rewrites with requiredFormat.
      */
     private SimpleDateFormat  serverFormat = new SimpleDateFormat ("dd MMM yyyy HH:mm:ss");
     private SimpleDateFormat  requiredFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	

    public MsSqlJobBackUpTest(String args[]) {
        super(args);
		// Three measures per database: the backup type code, then the query's column 8, then its
		// column 7.
		setMeasureCount(3);  
       user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
     // The port parameter replaces portNo before the connection options are prepared.
     portNo=getValueForParam("port");
		isNewDynamicInfoTest = true;
		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) user = "";
		if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")) passwd = "";
		if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")) instance = "";
		if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")) domain = "";
		
		String isntlmv2 = getValueForParam("isntlmv2");
		if (isntlmv2 != null && ((isntlmv2.trim().equalsIgnoreCase("true"))||(isntlmv2.trim().equalsIgnoreCase("yes"))||(isntlmv2.trim().equalsIgnoreCase("y")))) 
			 isNTLMv2 = true;
		else isNTLMv2 = false;
		if(ssl != null && (ssl.trim().equalsIgnoreCase("y")||ssl.trim().equalsIgnoreCase("yes")))
			ssl="true";


          // Unlike the index test, this connection targets msdb.
          useoption = ConnectionManager.establishConnection(entity, targetHost, user, passwd, instance, "msdb",portNo, ssl, isNTLMv2, domain, debug);  
          infoProperties = ConnectionManager.getProperties(user,passwd,domain,isNTLMv2);

		if(isPassive){
			defValue=-5;
		}
       if(fieldSep.length()==0){
			synchronized(sync0){
				if(fieldSep.length()==0){				
					EgTesterInfo tempInf = new EgTesterInfo("agent");
					fieldSep = tempInf.getDDSeparator1();
				}
			}
		}
		
		 needAgentlessDD=true;
    }


    /**
     * Opens a connection from the prepared options, reads every backup group and records one
     * measure list and one detail line per database. The finally block makes sure the result set,
     * statement and connection are closed on every path.
     */
    public void computeMeasures(Hashtable hashtable) {
        
        Statement stmt = null;
        ResultSet rs = null;
		String value = "";
		String dbName ="";	
		double lastBkup = -5;
		double bkupIntv = -5;
		String bkupname = "";  	
        String bkuptype = "";
		String username = "";
        String servername = "";
        String strLastBkup = "";    
		ArrayList list = new ArrayList();
        String serverTime ="";
        
        String sql ="";
        
        try{
            connection = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
            if(connection == null){
              logToErrorFile("ERROR:",entity," connection is null for targetHost :"+ targetHost +" reportingName :" + reportingName +" Port :"+ portNo+" Instance : "+ instance);
				return;
			}
        try{
            stmt = connection.createStatement();
            
        }catch(Exception e){
                   e.printStackTrace();
                   logToErrorFile("ERROR:",entity + " Failed to Create Statement targetHost :"+ targetHost +" reportingName :" + reportingName +" Port :"+ portNo+" Instance : "+ instance,e.toString() );
                   closeStmt(stmt);
                   closeConn(connection);
            }
            
            // Groups by database, backup type, backup name, user and server. For each group it
            // returns the latest finish date as text (or NEVER), whole days since then (seconds
            // divided by 86400) and the minutes between the latest start and the latest finish,
            // plus the raw start and finish values. Ordering by database name and then finish date
            // descending puts each database's newest group first.
            sql = "Select a.name as database_name,"+
                	"b.name as backupname,"+
                	"b.user_name,b.server_name,"+            	
            		" case" +
            		" when b.type = 'D' then 'Full'" +
            		" else case" +
            		" when b.type = 'I' then 'Diff-Database'" +
            		" else case" +
            		" when b.type = 'L' then 'T-Log'" +
            		" else case" +
            		" when b.type = 'F' then 'File/FileGroup'" +
            		" else case" +
            		" when b.type = 'G' then 'Diff-File'" +
            		" else case" +
            		" when b.type = 'P' then 'Partial'" +
            		" else case" +
            		" when b.type = 'Q' then 'Diff-Partial'" +
            		" else 'No backup'" +
            		" end" +
            		" end end end end end end as 'Backup',"+
            	  "ISNULL(Convert(varchar(100), MAX(backup_finish_date), 113), 'NEVER') as 'LastSuccessfulBackupDate',"+
                  "ISNULL(convert(varchar(10), (DATEDIFF(SECOND,MAX(backup_finish_date),GETDATE())/86400)),0) as [IntervalSinceLastBackup],"+
                  "ISNULL(convert(varchar(10), (DATEDIFF(minute,max(backup_start_date),max(backup_finish_date)))) ,0) as [backup_duration_minute],"+
                  "isnull(max(backup_start_date),0) backup_start_date,isnull(max(backup_finish_date), 0) backup_finish_date "+  
                	"From  " +
                	"master..sysdatabases a "+
                	"LEFT OUTER JOIN "+
                    "msdb..backupset b "+
                	"ON a.name = b.database_name "+
                	"where   b.type != 'No backup' " +
                	"Group By a.name, b.type ,b.name,b.user_name, b.server_name " +
                	"Order By a.name,backup_finish_date desc";
        
            // Databases already reported in this cycle; later rows for the same database are
            // ignored.
            ArrayList listDB  = new ArrayList();
            
            
             rs = stmt.executeQuery(sql);
            while (rs.next()){
             list   = new ArrayList();
            value = rs.getString(1);
            
                       
             bkupname = rs.getString(2);
             username = rs.getString(3);
             servername = rs.getString(4);   
             bkuptype         = rs.getString(5);       
             strLastBkup        = rs.getString(6);
        
		 // Column 7 holds the days since the last backup and column 8 the duration in minutes; the
		 // list below adds them in the opposite order.
		 lastBkup         = rs.getDouble(7);
         bkupIntv         = rs.getDouble(8);
		 String startBTime=rs.getString(9);
		 String endBTime=rs.getString(10);
             
             // Rows with no database name are skipped.
             if(value == null || value.trim().length() < 1){
            
             continue;
             }
             value = value.trim();
            
             if(bkuptype != null && bkuptype.length()>0) {
                 bkuptype  = bkuptype.trim();
                 // Maps the type text to a code from 1 (Full) to 7 (Diff-Partial); any other text,
                 // such as 'No backup', skips the row without a measure.
                 if(bkuptype.equalsIgnoreCase("Full"))
                     list.add(new Double(1.0));
                 else if(bkuptype.equalsIgnoreCase("Diff-Database"))
                     list.add(new Double(2.0));
                 else if(bkuptype.equalsIgnoreCase("T-Log"))
                    list.add(new Double(3.0));
                 else  if(bkuptype.equalsIgnoreCase("File/FileGroup"))
                     list.add(new Double(4.0));
                 else if(bkuptype.equalsIgnoreCase("Diff-File"))
                     list.add(new Double(5.0));
		   else if(bkuptype.equalsIgnoreCase("Partial"))
                     list.add(new Double(6.0));
                 else if(bkuptype.equalsIgnoreCase("Diff-Partial"))
                     list.add(new Double(7.0));
                 else continue;
                                        // For example, a full backup that took 12 minutes and
                                        // finished 3 days ago gives the list [1.0, 12.0, 3.0].
                                        list.add(new Double(bkupIntv));
                   						list.add(new Double(lastBkup));
                if(listDB != null){
                // Only the first row that reaches here for a database becomes its measure and
                // detail, and the query's ordering makes that row its most recently finished
                // group.
                if(!(listDB.contains(value))){
                   strLastBkup       = timeFormat(strLastBkup);
                // Backup name, type, user, server, reformatted last date, start and end, joined
                // with fieldSep.
                String  bkupdetail =bkupname+fieldSep+bkuptype+fieldSep+username+fieldSep+servername+fieldSep+strLastBkup+fieldSep+startBTime+fieldSep+endBTime;
                   ArrayList valueList = new ArrayList();
                    valueList.add(bkupdetail);
                jobBackpDDHash.put(value,valueList);
                addNewMeasure(value,list);
                listDB.add(value);
            }
            }
                
            }
                 
            }
            // Closed here on success; the finally block closes them again, which JDBC treats as a
            // no-op for closed objects, and also covers the exception path.
            closeRs(rs); 
           closeStmt(stmt);  
           closeConn(connection);
        }catch(Exception e){
            logToErrorFile("Error :", entity+ " computeMeasures targetHost :"+ targetHost +" reportingName :" + reportingName +" Port :"+ portNo+" Instance : "+ instance, e.toString());
            e.printStackTrace();
        }finally{
            closeRs(rs);	
			closeStmt(stmt);	
			closeConn(connection);
         
        }
    }

    public void freeTest() {
      jobBackpDDHash = new Hashtable();
	
    }
     /**
      * Turns server text into yyyy-MM-dd HH:mm:ss; empty text gives "-", and text that does not
      * parse, such as NEVER, prints the error and returns null. Parsing stops after the seconds
      * field, so the trailing milliseconds of style 113 are ignored.
      */
     public String timeFormat(String serverTime){
            String rTime =serverTime;
          int length = serverTime.length();
          String  retime =null;
            try{
               if(rTime != null && length>0){

                 Date date= serverFormat.parse(serverTime);  
                  retime =requiredFormat.format(date);      
                 
              }
              else retime ="-";

            }catch(Exception e){
             e.printStackTrace();
            }
      
        return retime;
        
        }

	
	/**
	 * Closes quietly, printing errors instead of passing them on; setting the parameter to null
	 * affects only the local copy.
	 */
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
     * Runs a single measurement cycle from the command line.
     */
    public static void main(String[] args) 
    {
        
        MsSqlJobBackUpTest mscTest = new MsSqlJobBackUpTest(args);    
        mscTest.computeMeasures(new Hashtable());
    }
}
