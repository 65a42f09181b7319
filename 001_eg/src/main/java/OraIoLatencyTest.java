/*
 * Polls Oracle's V$IO_OUTLIER view and turns its rows into per-function I/O measures plus
 * detailed-diagnosis text. The constructor normalizes the credentials and fills the shared field
 * separator. Each computeMeasures call first settles the database version and container flags and
 * stops early below version 12. It then queries the view, aggregates rows by function name and
 * reports one measure list per function through addNewMeasure. Row strings are kept in the public
 * ddHash, where OraIoLatencyTest_DD reads them, until freeTest replaces the table.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraIoLatencyTest extends GenericTest {
     private String oraSid = "";
    private String username = "";
    private String password = "" ;
    /**
     * Set from the cached version check; while it is false, computeMeasures returns before opening
     * any connection.
     */
    private boolean isOracle12c = false ;
    /**
     * Stays true until the version lookup returns a non-empty result, so a failed lookup is
     * retried on the next poll.
     */
    private boolean checkOracleVersion = true ;
    private boolean isCDB = false ; 

    /**
     * Static, so every instance shares the separator that joins the fields of a detailed-diagnosis
     * row; the first constructor that finds it empty fills it once from EgTesterInfo.
     */
    private static String fieldSep=new String("");
    /**
     * Lock object guarding the one-time fill of fieldSep.
     */
    private static String sync0 = new String("x");
    /**
     * Maps function name to an ArrayList of at most five row strings; public so the
     * detailed-diagnosis class can read it, and computeMeasures never clears it, only freeTest
     * replaces it.
     */
    public Hashtable ddHash =  new Hashtable();
    private boolean isMessageLogged = false;
    /**
     * Counts polls on pre-12 databases so the unsupported-version notice is logged only
     * periodically.
     */
    private int msgLogCounter = 0;

    /**
     * True only when the version is 12 or later and the third version result is "true"; together
     * with isCDB it selects the service connection.
     */
    private boolean isMultitenantDb = false;
    
    public OraIoLatencyTest(String Args[]){
    	
        super(Args);
      
        setMeasureCount(measureCount);
        
        // Falls back to the "user" parameter when "username" is absent.
        username = getValueForParam("username");
        if(username==null)
          username= getValueForParam("user");
        
        password= getValueForParam("password");
        oraSid = getValueForParam("info");
        
        // Each credential treats null, "NULL" or "none" (any case) as absent and stores an empty
        // string instead.
        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
           username = "";
        
        if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
           password = "";
       
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
          oraSid = "";
             
         setSid(oraSid) ;
        
        isNewDynamicInfoTest = true ;
        // Double-checked: the outer test skips locking once the separator is set, and the inner
        // test stops two concurrent constructors from both reading it.
        if(fieldSep.length() == 0)
        {
        	synchronized(sync0)
        	{
        		if(fieldSep.length() == 0)
        		{
        			EgTesterInfo egInfo=new EgTesterInfo("agent");
        			fieldSep = egInfo.getDDSeparator1();
        		}
        	}
        }
     }
    	
     public void computeMeasures(Hashtable params){
     	
     	   // Only rows with io_size above zero are read, which keeps both the per-byte division in
     	   // the query and the later average from dividing by zero. Ordering by per-byte latency
     	   // descending puts each function's slowest-per-byte rows first. Only the first six
     	   // columns are read below.
     	   String query="select function_name,io_size io_size_bytes,wait_event,file_name,io_latency io_latency_millisec,"+
 		   "round((io_latency/io_size),2) io_latency_per_byte,"+
 		   "decode(disk1_name,null,'NON_ASM') disk1_name,"+
 		   "disk1_latency disk1_latency_millisec,"+
 		   "decode(disk2_name,null,'NON_ASM') disk2_name,"+
 		   "disk2_latency disk2_latency_millisec,"+
 		   "decode(disk3_name,null,'NON_ASM') disk3_name,"+
 		   "disk3_latency disk3_latency_millisec "+
        	"from V$IO_OUTLIER where io_size>0 order by function_name, io_latency_per_byte desc";
     	
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        ArrayList measure ;
        // Maps function name to [total size, total latency, maximum latency per byte] for this
        // poll only.
        Hashtable alertlog_info = new Hashtable();
        String function_name = "";
        String wait_event = "";
        String file_name = "";
        String aValue = "";
        double io_size = 0;
        double io_latency = 0;
        double io_latency_per_byte = 0 ;
       
        // The version is checked until the check returns something; after that the cached flags
        // are used.
        if(checkOracleVersion)
        {
            // Index 0 holds the major version as an Integer, index 1 is "true" for a container
            // database and index 2 is "true" for multitenant; index 2 is read only for version 12
            // or above.
            ArrayList retValues = ConnectionManager.checkOracleVersion(entity, targetHost, portNo, oraSid, username, password, debug) ;
          
              if(retValues != null && retValues.size() > 0)
              {
                 checkOracleVersion = false ;
                 int versionNo = ((Integer)retValues.get(0)).intValue() ;
                 if(((String)retValues.get(1)).equalsIgnoreCase("true"))
                    isCDB = true;
                 
                 if(versionNo >= 12)
                 {
                    isOracle12c = true ;
                    if(((String)retValues.get(2)).equalsIgnoreCase("true"))
                    	isMultitenantDb = true;

                 }

              }
          
        }
        
        if(!isOracle12c)
        {
           // A counter of 0 or above 3 logs. The first call logs, resets to 0 and increments to 1,
           // calls two to four stay quiet, and the fifth call (counter 4) logs again, so the
           // notice appears once every four polls.
           if(msgLogCounter > 3 || msgLogCounter == 0)
           {
              String serverStr =  "targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
              logToErrorFile("INFO :"," OraIoLatencyTest support from Oracle12C onwards ", serverStr); 
              msgLogCounter = 0;
           }
           
           msgLogCounter++;
           return;
        }
        try
        {
        	// A multitenant database that is not itself the container is reached through a service
        	// connection; every other case uses the plain connection.
        	if(isMultitenantDb && !isCDB)
        		 connection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug) ;
        	else
                 connection = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);

        	
            // A null connection is only logged; control then falls through to the finally block
            // and nothing is reported.
            if(connection == null)
            {
            	String serverStr =  "Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
                logToErrorFile("Error  :", entity, serverStr); 
            }
            else
            {
                // If statement creation fails, the connection is closed and the method returns;
                // the finally block still runs and calls closeConn again.
                try
                {
                   statement = connection.createStatement();
               
                }catch(Exception e)
                {
                    logToErrorFile("Error :", "OraIoLatencyTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
                    e.printStackTrace();
                    closeConn(connection);
                    return;
                }
                
                rs = statement.executeQuery(query);
                
                while(rs.next())
                {
                    function_name = rs.getString(1);
                    io_size =  rs.getDouble(2);
                    wait_event = rs.getString(3);
                    file_name = rs.getString(4);
                    io_latency =  rs.getDouble(5); 
                    io_latency_per_byte =  rs.getDouble(6);
                    
                    // Missing or blank wait events become "-" so the joined row keeps one token
                    // per field.
                    if(wait_event == null || wait_event.equalsIgnoreCase("null") || wait_event.trim().length() == 0) 
                    	 wait_event = "-";
                   
                    // The row text is wait event, file name, size, latency and per-byte latency
                    // joined by fieldSep, in that order.
                    aValue = wait_event+fieldSep+file_name+fieldSep+io_size+fieldSep+io_latency+fieldSep+io_latency_per_byte;
                    
                    ArrayList entries = (ArrayList)alertlog_info.get(function_name);
                    // The first row for a function seeds the totals; later rows add their size and
                    // latency and keep the largest per-byte value. Example: rows (100 bytes, 50
                    // ms, 0.5) and (300 bytes, 30 ms, 0.1) give [400, 80, 0.5].
                    if(entries == null){
                    	entries = new ArrayList();
                        entries.add(new Double(io_size));
                        entries.add(new Double(io_latency));
                        entries.add(new Double(io_latency_per_byte));
                        
                    }else
                    {
                    	double temp_io_size = ((Double)entries.get(0)).doubleValue();
                    	  double temp_io_latency = ((Double)entries.get(1)).doubleValue();
                    	  double temp_io_latency_per_byte = ((Double)entries.get(2)).doubleValue();
                    	
                    	  temp_io_size += io_size;
                    	  temp_io_latency += io_latency;
                    	  if(temp_io_latency_per_byte < io_latency_per_byte)
                    		  temp_io_latency_per_byte = io_latency_per_byte;
                    	
                    	 entries.set(0,new Double(temp_io_size));
                         entries.set(1,new Double(temp_io_latency));
                         entries.set(2,new Double(temp_io_latency_per_byte));
                    	
                    	
                    } 
                    alertlog_info.put(function_name, entries);
                    
                    ArrayList ddEntries = (ArrayList)ddHash.get(function_name);
                    if(ddEntries == null){
                    	ddEntries = new ArrayList();
                    	ddEntries.add(aValue);
                    }else
                    {
                    	// At most five strings are kept per function. Because rows arrive slowest
                    	// per byte first, these are its five worst rows on the first poll. ddHash
                    	// survives across polls until freeTest, so later rows are dropped once
                    	// five are stored.
                    	if(ddEntries.size() < 5)
                    	      ddEntries.add(aValue);
                    }
                    
                    ddHash.put(function_name, ddEntries);
           
                    
                }
                
                // Resources are released before the measures are built; the finally block repeats
                // these calls to cover the exception paths.
                closeRs(rs) ;
                closeStmt(statement) ;
                closeConn(connection) ;
                
                Enumeration dataSources = alertlog_info.keys();
                while(dataSources.hasMoreElements())
                {
                	function_name = (String) dataSources.nextElement();
                   
                     ArrayList entries = (ArrayList)alertlog_info.get(function_name);
                     if(entries != null && entries.size()>0){
                       double tt_io_size = ((Double)entries.get(0)).doubleValue();
                       double tt_io_latency = ((Double)entries.get(1)).doubleValue();
                       double fl_io_latency_per_byte = ((Double)entries.get(2)).doubleValue();
                       
                       // The average per byte is total latency over total size, so each row is
                       // weighted by its size. The example above gives 80 / 400 = 0.2, while the
                       // reported maximum stays 0.5.
                       double fl_avg_io_latency_per_byte = tt_io_latency/tt_io_size;
                       
                       // Measure order is total size, total latency, average per byte and maximum
                       // per byte, reported under the function name.
                       measure = new ArrayList();
                       measure.add(new Double(tt_io_size));
                       measure.add(new Double(tt_io_latency));
                       measure.add(new Double(fl_avg_io_latency_per_byte));
                       measure.add(new Double(fl_io_latency_per_byte));
                       
                       addNewMeasure(function_name,measure);
                       
                     }
                }
                
            }
            
        }catch(Exception e)
        {
        	// Any failure during the query or aggregation ends the poll here after printing and
        	// logging.
        	System.out.println("Exception Occured in ["+getClass().getName()+"].computeMeasures():"+e.toString());
            e.printStackTrace();
            logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
        
        }finally
        {
            try
            {
            	closeRs(rs) ;
                closeStmt(statement) ;
                closeConn(connection) ;
            }catch(Exception e)
            {
            	System.out.println("Exception Occured in ["+getClass().getName()+"].computeMeasures() - finally block :"+e.toString());
            }
        }
        
    }

   
    /**
     * Closes quietly and ignores errors; the null assignment clears only the parameter, so the
     * caller's variable still refers to the closed result set.
     */
    private void closeRs(ResultSet rs){
	    if(rs!=null){
		try{
		   rs.close();
		   rs=null;
		
		}catch(Exception e){
		    
		}
	    }
    }
    /**
     * Works like closeRs, but prints the stack trace of any failure, including Throwables that are
     * not Exceptions.
     */
    private void closeStmt(Statement stmt){
	if(stmt!=null){
	    try{
		stmt.close();
		stmt=null;
		
	    }catch(Exception e){
		e.printStackTrace();
            }catch(Throwable e)
            {
                e.printStackTrace();
            }
	}
    }
    
    private void closeConn(Connection conn){
	if(conn!=null){
	    try{
		conn.close();
		conn = null;
		
	    }catch(Exception e){
		e.printStackTrace();
            } catch(Throwable e)
            {
                e.printStackTrace();
            }
	}
	
    }
    /**
     * Replaces ddHash with an empty table, dropping all stored rows so the next poll can store up
     * to five per function again.
     */
    public void freeTest(){
    	ddHash = new Hashtable();
  }
    
    /**
     * Runs one poll from the command-line arguments with an empty parameter table.
     */
    public static void main(String a[]){
        new OraIoLatencyTest(a).computeMeasures(new Hashtable());
    }
}
