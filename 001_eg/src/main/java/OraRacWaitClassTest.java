/*
 * Collects per-instance, per-wait-class counts of active waiting sessions from an Oracle cluster
 * and reports each as a two-value measure, while keeping detail lines for the companion DD class
 * to upload. computeMeasures first calls getVersion on its own connection and stops unless the
 * major version is 10 or higher. It then runs one query over gv$session and gv$sqlarea and groups
 * rows by instance and wait class in a local table. Each group's count and wait time go to
 * addNewMeasure, and up to five formatted session lines are stored per group in ddHashtable. Those
 * lines stay there until freeTest replaces the table.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraRacWaitClassTest extends GenericTest
{

    /**
     * Connection parameters; the constructor turns a null, "NULL" or "none" value into an empty
     * string.
     */
    private String oraSid = "" ;
    private String username = "" ;
    private String password = "" ;

    int defValue = -1 ;

    /**
     * Static, so every instance shares one separator; it is filled once from EgTesterInfo when
     * first found empty.
     */
    private static String fieldSep = new String("") ;

    // used to lock synchronization block. 
    private static String syncLock = new String("x") ;
    /**
     * Scratch buffer for the session detail line currently being built; it holds no value between
     * rows.
     */
    private String ddLine = "" ;
    /**
     * Passed to getOraClstrConn with serviceName; false when no usable service name was supplied.
     */
    private boolean service = true ;
	private String serviceName = "" ;

    private boolean isFirstTime = true ;
        
    /**
     * Maps keys such as "DB01_Commit" to lists of detail lines; OraRacWaitClassTest_DD reads this
     * table directly by key.
     */
    public Hashtable ddHashtable = new Hashtable() ;
    /**
     * Keys that are always reported, filled on the first computeMeasures call only so repeated
     * runs do not add duplicates.
     */
    private ArrayList waitClassList = new ArrayList() ;       

    private boolean isVaildTest = false ;

    private static final int WAIT_CLASS_MEASURE_COUNT = 2 ;

    public OraRacWaitClassTest(String[] prsdCmdArgs)
    {
        super(prsdCmdArgs) ;

        // Set the No of DD measure 2 for this test
        setMeasureCount(WAIT_CLASS_MEASURE_COUNT) ;
        username = getValueForParam("username") ;
        password = getValueForParam("password") ;
        oraSid = getValueForParam("orasid") ;
        serviceName = getValueForParam("servicename") ;
        
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) 
            username = "" ;
        
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) 
            password = "" ;
        
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) 
            oraSid = "" ;
        
        // An empty service name also counts as absent here, unlike the other parameters, which
        // only check for null, "NULL" and "none".
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) 
            service = false ;

        isNewDynamicInfoTest = true ;

        // The check is repeated inside the lock so that only the first constructor that finds the
        // separator empty loads it.
        if ( fieldSep.length() == 0 )
        {
            synchronized (syncLock)
            {
                if ( fieldSep.length() == 0 )
                {
                    EgTesterInfo etstrinfo = new EgTesterInfo("agent") ;
                    fieldSep = etstrinfo.getDDSeparator1() ;
                }
            }
        }
        needAgentlessDD = true ;

    }


    public void computeMeasures(Hashtable prmtrs)
    {
        Connection conn = null ;
        Statement stmt = null ;
        ResultSet rs = null ;
        double active_count = 0.0 ;
        double active_wt = 0.0 ;
        double cnt = 0.0 ;
		String sid ="";
		String serial ="";
		String dbUser="";
		String osuser="";
		String machine="";
		String program="";
		String event="";
		String seconds_in_wait="";
        String sql_id = "" ;
        String sql_text = "" ;
        String instName = "" ;
        
        Hashtable uniQueries = new Hashtable() ;
        
        // The five keys cover one instance only; groups for other instances are reported only when
        // the query returns rows for them.
        if(isFirstTime)
        {
            waitClassList.add("DB01_Administrative") ;
            waitClassList.add("DB01_Application") ;
            waitClassList.add("DB01_Cluster") ;
            waitClassList.add("DB01_Commit") ;
            waitClassList.add("DB01_Concurrency") ;
            isFirstTime = false ;
        }       
       
        // Opens and closes a separate connection just to check the version, before the main
        // connection is made.
        isVaildTest = getVersion() ;

        if(!isVaildTest)
            return ;
        
        // Sessions are kept only when wait class number is neither 0 nor 6, status is ACTIVE, the
        // session has waited more than 0 seconds and its sql_id matches gv$sqlarea on its own instance. Rows come
        // longest wait first, and the last column yields instance names such as "DB01", which is
        // the prefix used in waitClassList.
        String query = "select  se.sid, se.serial#, se.username, se.osuser, se.machine, se.program,se.wait_class#,se.wait_class,se.event,se.seconds_in_wait, se.sql_id, sq.sql_fulltext,'DB0'||se.inst_id from gv$session se, gv$sqlarea sq where se.wait_class# <> 6 and se.status='ACTIVE' and se.wait_class# <> 0 and se.sql_id=sq.sql_id and se.inst_id=sq.inst_id and se.seconds_in_wait > 0 order by se.seconds_in_wait desc" ;

        try {
               System.out.println("OraRacWaitClassTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date()) ;
               conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug) ;      
        } 
        catch(Exception ex ) 
        {
            ex.printStackTrace() ;
            return ;
        }

        if(conn == null) 
        {
            System.out.println("Connection is null OraRacWaitClassTest targetHost:"+targetHost+" CurrentTime:"+new Date()) ;
            return ;
        }
        System.out.println("OraRacWaitClassTest connection is established targetHost:"+targetHost+" CurrentTime:"+new Date()) ;
        try {
                stmt = conn.createStatement() ;
        } 
        catch(Exception ex ) 
        {
			ex.printStackTrace() ;
			return ;
        }
        System.out.println("OraRacWaitClassTest statement is created targetHost:"+targetHost+" CurrentTime:"+new Date()) ;
        try
        {
            System.out.println("OraRacWaitClassTest before executing query targetHost:"+targetHost+" CurrentTime:"+new Date()) ;
            rs = stmt.executeQuery(query) ;
            System.out.println("OraRacWaitClassTest after executing query targetHost:"+targetHost+" CurrentTime:"+new Date()) ;
            
            while( rs.next() )
            		{
                         
						// Every row counts as one session; the else branch replaces this with the
						// running count for its group.
						cnt = 1.0 ;
						sid = rs.getString(1) ;
						serial = rs.getString(2);
						dbUser = rs.getString(3);
						osuser = rs.getString(4);
						machine = rs.getString(5);
						program = rs.getString(6);
						
                        String wait_class = rs.getString(8) ;
						event = rs.getString(9) ;
                        seconds_in_wait = rs.getString(10) ;
                        // Blank, "none" or unparsable wait values become 0.0.
                        active_wt = getDoubleValue(seconds_in_wait) ;
                        sql_id = rs.getString(11) ;
                        sql_text = rs.getString(12) ;
                        instName = rs.getString(13) ;
                        // The key joins the instance name and wait class, for example "DB01" and
                        // "Commit" give "DB01_Commit", which matches the names in waitClassList.
                        String hashKey = new StringBuffer().append(instName).append("_").append(wait_class).toString() ;

                        // Each group's value list holds the session count at index 0 and the wait
                        // time at index 1.
                        ArrayList countList = (ArrayList) uniQueries.get(hashKey) ;
                        if(countList == null)
                        {
                           countList = new ArrayList() ;
                           ArrayList ddLineList = (ArrayList)ddHashtable.get(hashKey) ;
                           // Between freeTest calls, a list left over from an earlier run
                           // suppresses this first row's line, but later rows still append to that
                           // list.
                           if(ddLineList == null) 
                           { 
                              ddLineList = new ArrayList() ;
                            
                              ddLine = new StringBuffer().append(sid).append(fieldSep).append(serial).append(fieldSep).append(dbUser).append(fieldSep).append(osuser).append(fieldSep).append(machine).append(fieldSep).append(program).append(fieldSep).append(event).append(fieldSep).append(seconds_in_wait).append(fieldSep).append(sql_id).append(fieldSep).append(sql_text).toString() ;
                              ddLineList.add(ddLine) ;
                              ddHashtable.put(hashKey,ddLineList) ;
                           } 
                           // Because rows arrive longest wait first, the first row of a group
                           // supplies the group's wait time, and later rows never change it.
                           countList.add(new Double(cnt)) ;
                           countList.add(new Double(active_wt)) ;
                           uniQueries.put(hashKey, countList) ;
                        }
                        else
                        {
                            ArrayList wtList = new ArrayList() ;
                            ArrayList ddLineList = (ArrayList)ddHashtable.get(hashKey) ;
                            double waitTime = ((Double)countList.get(1)).doubleValue() ;
                            cnt = ((Double)countList.get(0)).doubleValue() ;
                            cnt++ ;
                            // Detail lines are added only while the count is below 6. For a group
                            // with 7 sessions, rows 2 to 5 are appended and rows 6 and 7 are only
                            // counted, so the measure reads 7.
                            if(cnt < 6)
                            {
                               ddLine = new StringBuffer().append(sid).append(fieldSep).append(serial).append(fieldSep).append(dbUser).append(fieldSep).append(osuser).append(fieldSep).append(machine).append(fieldSep).append(program).append(fieldSep).append(event).append(fieldSep).append(seconds_in_wait).append(fieldSep).append(sql_id).append(fieldSep).append(sql_text).toString() ;
                               ddLineList.add(ddLine) ;
                               ddHashtable.put(hashKey,ddLineList) ;
                            }
                            wtList.add(new Double(cnt)) ;
                            wtList.add (new Double(waitTime)) ;
                            uniQueries.put(hashKey,wtList) ;
                            
                        }	
            		}
            	    // Missing default keys are reported as zero count and zero wait rather than
            	    // being left out.
            	    for(int i=0;i< waitClassList.size(); i++)
                    {
                        String hashStr =(String)waitClassList.get(i) ;
                        ArrayList resList = (ArrayList)uniQueries.get(hashStr) ;
                        if(resList == null)
                        {
                            resList = new ArrayList() ;
                            resList.add(new Double(0.0)) ;
                            resList.add(new Double(0.0)) ;
                            uniQueries.put(hashStr,resList) ;
                        }
                    }
                   // Hashtable enumeration order is unspecified, so measures are added in no fixed
                   // key order.
                   Enumeration e= uniQueries.keys() ;
                   while(e.hasMoreElements())
                   {
                                                 
                       String waitClass = (String) e.nextElement() ;
                       addNewMeasure( waitClass,(ArrayList)uniQueries.get(waitClass)) ;		
            	   }
                closeRs(rs) ;
                closeStmt(stmt) ;
                closeConn(conn) ;
                
            }
            
            catch(Exception ex )
            {
			    System.out.println("Exception Occured in OraRacWaitClassTest.computeMeasures():"+ex.toString()) ;
                ex.printStackTrace() ;
                return ;
			}
			finally
			{
				closeRs(rs) ;
				closeStmt(stmt) ;
				closeConn(conn) ;
			}
	}    

    /**
     * Swallows close failures so that the statement and connection are still closed after it.
     */
    private void closeRs(ResultSet rs) 
    {
        try
        {
            if( ( rs != null) )
            {
                rs.close() ;
                rs = null ;
            }
        }
        catch(Exception ex) { }
    }

    private void closeStmt(Statement stmt)
    {
        try
        {
            if( ( stmt != null) )
            {
                stmt.close() ;
                stmt = null ;
            }
        }
        catch(Exception ex) { ex.printStackTrace() ; }
        
        catch(Throwable th) { th.printStackTrace() ; }
    }

    private void closeConn(Connection conn)
    {
        try
        {
            if ((conn != null ))
            {
                conn.close() ;
                conn = null ;
            }
        }
        catch(Exception ex) { ex.printStackTrace() ; }
        
        catch(Throwable th) { th.printStackTrace() ; }

    }

    /**
     * Replaces the detail table so the next run starts empty and the first row of each group is
     * stored again.
     */
    public void freeTest()
    {
        ddHashtable = new Hashtable() ;
    } 
    
    /**
     * Returns 0.0 for null, empty, "none" or non-numeric input instead of throwing.
     */
    private double getDoubleValue(String dbl)
    {
        double retDbl = 0.0 ;
        if(dbl != null && dbl.length() != 0 && !dbl.equalsIgnoreCase("none"))
        {
            try
            {
                retDbl = Double.parseDouble(dbl) ;
            }
            catch(Exception exception){ }

        }
        return retDbl ;
    }
    
    
	private boolean getVersion()
	{
		Connection conn = null ;
		Statement stmt = null ;
		ResultSet rs = null ;
		// Stays "9" when v$instance returns no row, which makes the test invalid.
		String version = "9" ;
		boolean isValid = false ;
		try
		{
			conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug) ;
			if (conn == null)
				return isValid ;

			stmt = conn.createStatement() ;

			rs = stmt.executeQuery("select version from v$instance") ;

			if(rs != null && rs.next())
			{           
				String ver = rs.getString("version") ;
				version = ver.substring(0,ver.indexOf(".")) ;  
				if(version != null)
				{
				    version = version.trim() ;
				}
			}

			double ver = getDoubleValue(version) ;
			if(ver >= 10)
			{
				isValid = true ;
			}
			else
			{
			   	isValid = false ;
			   	logToErrorFile("Error :","OraRacWaitClassTest ","Support from oracle 10g onwards " + reportingName) ;
            }

			//----- close rs ------------//
			if(rs != null)
			{
				rs.close() ;
				rs = null ;
			}
			//----- close stmt ----------//
			if(stmt != null)
			{
				stmt.close() ;
				stmt = null ;
			}                       
			if (conn != null)
			{
				conn.close() ;
				conn = null ;
			}
			return isValid ;    
		}
		catch(Exception ex)
		{
			System.out.println("OraScanTest - Failed to find version for " + reportingName) ;
			ex.printStackTrace() ;
			try
			{
				if(rs != null)
				{
					rs.close() ;
					rs = null ;
				}
			}
			catch(Exception ignore){}
			try
			{
				if(stmt != null)
				{
					stmt.close() ;
					stmt = null ;
				}
			}
			catch(Exception ignore){}
			try
			{
				if (conn != null)
				{
					conn.close() ;
					conn = null ;
				}
			}
			catch(Exception ignore){}
			// Any failure in connecting, querying or parsing disables the test for this run.
			return false ;
		}
	}

    /**
     * Runs one collection with an empty parameter table, using the command-line arguments parsed
     * by the superclass.
     */
    public static void main(String[] argv)
    {
        OraRacWaitClassTest Obj = new OraRacWaitClassTest(argv) ;
        Obj.computeMeasures(new Hashtable()) ;
    }
}
