/*
 * Samples SQL Server requests that are waiting on I/O and turns them into one measure row plus
 * per-request detail lines. The constructor reads and normalises the connection parameters, then
 * resolves the shared field separator and the connection option and properties. computeMeasures
 * opens a connection with these and runs one query for the ten longest I/O waits. It publishes the
 * first row's wait time and read rate through addNewMeasure and appends a separator-joined line
 * per row to ddArrayList. MsSqlIOTest_DD reads that list and freeTest empties it, so the list
 * grows across computeMeasures calls until freeTest runs.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlIOTest extends GenericTest
{
    private String user = "";
    private String passwd = "";
    private String instance = "";
    private String domain = "";
    private String ssl = "false";
    private String ddLine = "";

    /**
     * Separator between fields of a detail line; static so it is fetched once per process and
     * shared by every instance, and empty until it has been loaded.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object guarding the one-time load of fieldSep; created with new String so it is a
     * distinct object from any interned "x" literal.
     */
    private static String syncLock = new String("x");
    int defValue = -1;
    
    private Connection connection = null;
    private boolean isNTLMv2 = false;
    public String useoption = "";
    private Properties infoProperties;
    /**
     * One line per waiting request, appended by computeMeasures and kept until freeTest replaces
     * the list.
     */
    public ArrayList ddArrayList = new ArrayList();
    
    public MsSqlIOTest(String[] args)
    {
        super(args);
        // Two values are published per sample: the wait time and the read rate, added together in
        // computeMeasures.
        setMeasureCount(2);

        user = getValueForParam("user");
        passwd = getValueForParam("password");
        instance =  getValueForParam("instance");
        domain = getValueForParam("domain");
        ssl = getValueForParam("ssl");
        portNo = getValueForParam("port");
        isNewDynamicInfoTest = true;
        
        String debugMode = getValueForParam("debug");
        // Debug output is on only for "true" or "yes" in any case; a missing parameter turns it
        // off, and any other value leaves the inherited setting unchanged.
        if(debugMode == null)
        	debug = false;
        if(debugMode != null &&( debugMode.equalsIgnoreCase("true") || debugMode.equalsIgnoreCase("yes")))
        {
                debug = true;
        }

        
        // "NULL" and "none" in any case, like a missing value, become an empty string; the same
        // rule is applied to password, instance and domain below.
        if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
    	{
    		user = "";
    	}
        
        if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
    	{
    		passwd = "";
    	}
        
        if  (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
    	{
    		instance = "";
    	}
        
        if  (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
    	{
    		domain = "";
    	}
        
        String s1 = getValueForParam("isntlmv2");
        if(s1 != null && (s1.trim().equalsIgnoreCase("true") || s1.trim().equalsIgnoreCase("yes")))
        	isNTLMv2 = true;
        else
        	isNTLMv2 = false;
                
         // The unsynchronised test skips the lock once the separator is loaded, and the second
         // test inside the lock stops two constructors that both saw it empty from loading it
         // twice.
         if ( fieldSep.length() == 0) 
			 {
				synchronized(syncLock) {
				if ( fieldSep.length() == 0)
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}

        targetHost = IPV6Helper.getValidIPAddress(targetHost);
        // The option returned here is passed back to ConnectionManager.getConnection on each
        // computeMeasures call, together with the properties built on the next line.
        useoption = ConnectionManager.establishConnection(entity,targetHost,user,passwd,instance,"master",portNo,ssl,isNTLMv2,domain,debug);
        infoProperties = ConnectionManager.getProperties(user,passwd,domain,isNTLMv2); 
        
        // In passive mode the default value becomes -5, the same figure published as the read rate
        // when no request is waiting.
        if(isPassive)
        {
            defValue = -5;
        }
    }
    
    public void computeMeasures(Hashtable hashtable)
    {
    	Statement stmtSelect = null;
    	ResultSet rs = null;
    	double avgWriteIOPS = 0.0;
    	double avgReadIOPS = 0.0;
    	double avgIOPS = 0.0;
    	double avgLogicalReadIOPS = 0.0;
    	double avgTotalConnTime = 0.0;
    	int reads = 0;
    	int writes = 0;
    	int count = 1;
    	double maxWaitTimeInSecs = 0.0;
    	double totalWaitTimeInSecs = 0.0;
    	double totalConnTimeInSecs = 0.0;
    	ArrayList txData = new ArrayList();
    	
    	// A new connection is taken on every call and closed before the method returns.
    	connection = ConnectionManager.getConnection(entity,targetHost,useoption,infoProperties,debug);
    
    	try 
        {
    		stmtSelect = connection.createStatement();
  		//top 10 requests currently waiting on IO
       		String sql =
       			"SELECT top 10 "
       			+ "sder.session_id AS [Session ID], "
       			+ " sdes.login_name AS [Login Name], "
       			+ " sd.name AS [DBName],"
       			+ "sder.start_time AS [Request Start Time], "
       			+ " sder.status AS [Status], "
       			+ " sder.wait_type AS [Wait_Type],"
       			+ "sder.wait_time AS [Wait Time MillSecs], "
       			+ " sder.cpu_time AS [CPU Time Millsecs],"
       			+ "sder.total_elapsed_time AS [Total Elpsd Time Millsecs], "
       			+ " sder.reads AS [Reads], "
       			+ "sder.writes AS [Writes], "
       			+ "sder.logical_reads AS [Logical Reads], "
       			+ " sdes.memory_usage*8 as [Memory_Usage_KB], "
       			+ "sdes.login_time as [Login Time], "
       			+ "datediff(ss,sder.start_time,getdate()) as [Connect Total Time Secs], "
       			+ "sdet.text AS [SQL Text], "
       			+ "sder.sql_handle as handle "
       			+ "FROM sys.dm_exec_requests sder"
       			+ " CROSS APPLY "
       			+ " sys.dm_exec_sql_text(sql_handle) AS sdet"
       			+ " JOIN "
       			+ " sys.dm_exec_sessions sdes on sder.session_id = sdes.session_id"
       			+ " JOIN "
       			+ " sys.databases sd on sder.database_id = sd.database_id"
       			+ " where"
       			+"\tsder.wait_time > 0 and"				// only waiting process
       			+"\tsder.reads+sder.writes > 0 and"		// eliminate queries doing only cpu operations
       			
       			+"\tsder.wait_type in ('ASYNC_IO_COMPLETION','ASYNC_NETWORK_IO','DISKIO_SUSPEND','IO_COMPLETION',"
       			+ "'PAGEIOLATCH_DT','PAGEIOLATCH_EX','PAGEIOLATCH_KP','PAGEIOLATCH_SH','PAGEIOLATCH_UP')"	// only IO waiting process
       			+" order by sder.wait_time desc,sder.reads desc ,sder.writes desc option (maxdop 1)";
            // Rows come ordered by wait time, then reads, then writes, all descending, so the
            // first row is the longest I/O wait; maxdop 1 limits the query to one processor.
            rs = stmtSelect.executeQuery(sql);
           
            // The first next() both tests for rows and positions on the first one, which is why
            // the loop below is a do-while.
            if (rs != null && rs.next())
    		{
                do
                {
                	String sSessId = rs.getString(1);
                	String sLoginName = rs.getString(2);
                	String sDBName = rs.getString(3);
                	String sStartTime = rs.getString(4);
                	String sStatus = rs.getString(5);
                	String sWaitType = rs.getString(6);
                	String sWaitTime = rs.getString(7);
                	String sCPUTime = rs.getString(8);
                	String sTotTime = rs.getString(9);
                	double iReads = getDoubleValue(rs.getString(10));
                	double iWrites = getDoubleValue(rs.getString(11));
                	double iLogicalReads = getDoubleValue(rs.getString(12));
                	String sMemoryUsageKB = rs.getString(13);
                	String sLoginTime = rs.getString(14);
                	String sTotConnTime = rs.getString(15);
                	// Column 15 is the whole seconds since the request started, from datediff on
                	// start_time and getdate().
                	double dTotConnTimeSecs = getDoubleValue(sTotConnTime);
                	String sSQLText = rs.getString(16);
                	rs.getString(17);
                	
                	// Rates are per second of request time: 600 reads over 120 seconds gives 5.0;
                	// when the time is 0, missing or unparsable, the raw counts are used, which
                	// avoids a division by zero.
                	if(dTotConnTimeSecs > 0)
                	{
                		avgReadIOPS = iReads / dTotConnTimeSecs;
                		avgWriteIOPS = iWrites / dTotConnTimeSecs;
                		avgLogicalReadIOPS = iLogicalReads / dTotConnTimeSecs;
                	}
                	else
                	{
                		avgReadIOPS = iReads;
                		avgWriteIOPS = iWrites;
                		avgLogicalReadIOPS = iLogicalReads;
                	}
                	
                	// Only the first row, the longest wait, feeds the measure: its wait time in
                	// milliseconds and its read rate.
                	if(count == 1)
                	{
                		//Publish Tx
                		sWaitTime = rs.getString(7);
                		txData.add(new Double(sWaitTime));
                		txData.add(new Double (avgReadIOPS));
                		this.addNewMeasure(txData);
                	}
                	
                	// Sixteen fields joined by fieldSep, with the three computed rates after the
                	// wait time and the SQL text last.
                	ddLine = 
                		sDBName + fieldSep
                		+ sSessId + fieldSep
                		+ sLoginName + fieldSep
                		+ sStartTime + fieldSep
                		+ sStatus + fieldSep
                    	+ sWaitType + fieldSep
                    	+ sWaitTime + fieldSep
                    	+ avgReadIOPS + fieldSep
                    	+ avgWriteIOPS + fieldSep
                    	+ avgLogicalReadIOPS + fieldSep
                    	+ sCPUTime + fieldSep
                    	+ sTotTime + fieldSep
                    	+ sMemoryUsageKB + fieldSep
                    	+ sLoginTime + fieldSep
                    	+ sTotConnTime + fieldSep
                    	+ sSQLText;
                	
                	ddArrayList.add(ddLine);
                	
                	if(debug)
            		{
            			System.out.println("MsSqlIOTest ddline====>" + ddLine);
            		}
                	
                	count++;
                }
                while (rs.next());
            }
            else
            {
                    // With no waiting request the published values are 0.0 for wait time and -5.0
                    // for read rate.
                    txData.add(new Double(0.0));
                    txData.add(new Double(-5.0));
                    addNewMeasure(txData);
            }
            
            closeRs(rs);
            closeStmt(stmtSelect);
            closeConn(connection);
        }
        catch(Exception e)
        {
            System.out.println("Exception in MsSqlIOTest:" + e.toString());
            e.printStackTrace();
        }
        finally
        {
            // The finally block closes again so the result set, statement and connection are also
            // released when the query or row handling throws; each close helper catches its own
            // errors.
            closeRs(rs);
			closeStmt(stmtSelect);
			closeConn(connection);
        }
    }
    
    /**
     * Parses a number leniently: null, empty, "none" in any case, or text that does not parse all
     * give 0.0, so one bad column does not stop the row loop.
     */
    private double getDoubleValue(String str)
    {
    	double val = 0.0;
    	
    	try
    	{
	    	if(str == null || str.length() == 0 || str.equalsIgnoreCase("none"))
	    	{
	    		val = 0.0;
	    	}
	    	else
	    	{
	    		val = Double.parseDouble(str);
	    	}
    	}
    	catch(Exception e)
    	{
    		val = 0.0;
    	}
    	
    	return val;
    }
    
    public void freeTest()
    {
	   	 // Replaces rather than clears the list, so a reader still holding the old list keeps its
	   	 // contents.
	   	 ddArrayList = new ArrayList();
    }
 
    /**
     * Each close helper ignores null and prints, rather than rethrows, any failure, so the closes
     * after it still run.
     */
    private void closeRs(ResultSet rs)
    {
    	if(rs != null)
		{
			try
			{
				rs.close();
				rs = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    }
    
    private void closeStmt(Statement stmt)
    {
    	if(stmt != null)
		{
			try
			{
				stmt.close();
				stmt = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable tt)
    		{
    			tt.printStackTrace();
    		}
		}
    }
    
    private void closeConn(Connection conn)
    {
    	if(conn != null)
		{
			try
			{
				conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable tt)
    		{
    			tt.printStackTrace();
    		}
		}
    }
    
    public static void main(String args[])
    {
        // Runs one sample from the command-line parameters with an empty measure table.
        MsSqlIOTest MsSqlMaxWaitTime1 = new MsSqlIOTest(args);
        MsSqlMaxWaitTime1.computeMeasures(new Hashtable());
    }
}
