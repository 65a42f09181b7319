/*
 * Collects two lock measures from a Sybase server: the number of lock rows held by live processes,
 * and the average blocked time of waiting processes. The constructor sets the measure count and
 * reads the user and password parameters. computeMeasures opens one connection through
 * getConnection and runs both queries on a single statement. It hands the two values to
 * addNewMeasure in a fixed order, count first, and then closes the connection. The wait-time query
 * runs only when the lock count is above zero, and a failing query leaves its value at 0.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * SybLockStatsTest class is responsible for collecting the following stats:<br>
 * <li>Number of locks.<br>
 * <li>Average lock wait time.<br>
 * <p>
 */
public class SybLockStatsTest extends GenericTest {
    public String user;

    public String passwd;

    public String delim=";";

    
    private String driver= "com.sybase.jdbc2.jdbc.SybDriver";
    /**
     * Must match the number of values added to the measure line in computeMeasures, which is two.
     */
    private static final int i_measureCount = 2;

    /**
     * Creates the SybLockStatsTest object and reads the user and password parameters.
     * 
     * @see GenericTest#GenericTest(String[])
     */
    public SybLockStatsTest(String [] s_clientSpawnParams) {
        super(s_clientSpawnParams);
        setMeasureCount(i_measureCount);
        user = getValueForParam("user");
        passwd = getValueForParam("password");
        
    } // end constructor

    public void computeMeasures(Hashtable ht_params) {
    	double waitTotal = 0;
    	double avgWaitTime = 0;

    	//Establish connection to Database
		
	    SybConnection jdbcConn  = getConnection(targetHost, portNo, user, passwd);
		
	    SybStatement jdbcStmt = null;
	    ResultSet jdbcRs = null;
	    
		try{
			// A null connection from getConnection makes this call throw; the catch prints the
			// trace and returns, so no measure is added for this run.
			jdbcStmt = (SybStatement)jdbcConn.createStatement();
		}catch(Exception ex) 
		{
			ex.printStackTrace();
			return ;
		}

		try {  
		     // Counts one row per lock whose spid and fid match a process, so waitTotal ends up
		     // holding the lock count rather than a time.
		     jdbcRs = jdbcStmt.executeQuery("select s.spid from master.dbo.syslocks s,master.dbo.sysprocesses p where s.spid=p.spid and s.fid = p.fid ");
		     while(jdbcRs.next()){
		    	 waitTotal = waitTotal + 1; 
		     }
		     // Only the result set is closed here, because the same statement is reused for the
		     // wait-time query.
		     closeRs(jdbcRs );
		    
		} catch (Exception e) {
			
		}
		
		//Get the Avgerage lock wait time 

		 try {  
		// With no locks there can be no blocked waiter, so the second query is skipped and
		// avgWaitTime stays 0.
		if(waitTotal > 0){

		     StringBuffer queryWaitTime = new StringBuffer();
			   queryWaitTime.append(" SELECT  ");
			   queryWaitTime.append(" W.time_blocked 'Lock Time' ");
			   queryWaitTime.append(" FROM  ");
			   queryWaitTime.append(" \tmaster.dbo.syslocks L,  ");
			   queryWaitTime.append(" \tmaster.dbo.sysprocesses H,  ");
			   queryWaitTime.append(" \tmaster.dbo.sysprocesses W,  ");
			   queryWaitTime.append(" \tmaster.dbo.spt_values V  ");
			   queryWaitTime.append(" WHERE  ");
			   queryWaitTime.append(" \tL.spid=W.blocked AND  ");
			   queryWaitTime.append(" \tH.spid=W.blocked AND  ");
			   queryWaitTime.append(" \tL.type=V.number AND  ");
			   queryWaitTime.append(" \tV.type='L' AND ");
			   queryWaitTime.append(" \tW.time_blocked!=0 ");

			   jdbcRs =jdbcStmt.executeQuery(queryWaitTime.toString());
			   int count =0;
			   String str = new String();
		       while(jdbcRs.next()){
		    	 str = jdbcRs.getString(1);
		    	 // Null or "NULL" values are neither summed nor counted. For example, values "4",
		    	 // "NULL" and "8" give a sum of 12 over a count of 2, so the average is 6.
		    	 if (str == null || str.equalsIgnoreCase("NULL")) continue ;
		    	 avgWaitTime  = avgWaitTime + Double.parseDouble(str);
		    	 count++;
		       } 
		       // Guards the division when every row was skipped or no rows came back; the average
		       // then stays 0.
		       if(count > 0){
		    	 avgWaitTime = avgWaitTime/count;
		       }
		    }
		}
		catch (Exception e) {
			
		}
		
		ArrayList arrl_line = new ArrayList(i_measureCount);
		arrl_line.add(new Double(waitTotal));
		arrl_line.add(new Double(avgWaitTime));
		
		addNewMeasure(arrl_line);
		closeConn( jdbcConn );

    } 
    
    /**
     * Loads the driver class and connects to jdbc:sybase:Tds:host:port. On any exception it prints
     * the trace and returns null, so callers must check for null.
     */
    private SybConnection getConnection(String server, String port, String user,String passwd) {
    	
		SybConnection conn = null;
		try {
			Class.forName(driver);
			String dbURL = "jdbc:sybase:Tds:" + server + ":"+port;
		    Properties props = new Properties();
		    props.put("user", user);
		    props.put("password", passwd);
		    props.put("charset", "iso_1");
		    props.put("IS_CLOSED_TEST", "INTERNAL");
		    conn = (SybConnection)DriverManager.getConnection(dbURL,props);
			
		}
		catch(Exception e){
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}
    
    
    /**
     * Returns the first column of the last row read. It returns an empty string when there are no
     * rows, null when the connection or the result set is null, and whatever had been read so far
     * when an exception occurs.
     */
    public String executeQuery(String query,SybConnection dbConnection)
    {
    	if( dbConnection == null ) {
            
            System.out.println("SybDbStats: Failed to establish a connection!");
            return null;
        }
    	SybStatement stmt = null;
    	ResultSet rs = null;
		String temp = new String();

        try {              

          stmt = (SybStatement)dbConnection.createStatement();

          rs = stmt.executeQuery( query );

          if ( rs == null ) {

            closeStmt(stmt );
            return null;
          }
          
          while ( rs.next() ) {
        	  temp = rs.getString(1);
          }
          closeRs(rs);
          closeStmt(stmt );

        }
        catch(Exception e){
           e.printStackTrace();

           closeRs(rs);
           closeStmt(stmt);

        }
        return temp;
    }
    
	/** 
	 * Closes the specified result set. Nothing happens if it is null.
	 */
	private void closeRs(ResultSet rs) {
		if(rs != null) {
			try {
				rs.close();
			} catch(Exception e) {
			} finally { rs = null; }
		}
	}

	/** 
	 *	Closes the specified  statement. Nothing happens if it is null.
	 */ 
	private void closeStmt(SybStatement stmt) {
		if(stmt != null) {
			try {
				stmt.close();
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable t) {
				t.printStackTrace();
			} finally { stmt = null; }
		}
	}
	/** 
	 *	Closes the specified connection. Nothing happens if it is null.
	 */ 
	private void closeConn(SybConnection conn) {
		if(conn != null) {
			try {
				conn.close();
			} catch(Exception e) {
				e.printStackTrace();				
			} catch(Throwable t) {
				t.printStackTrace();
			} finally {conn = null;}
		}
	}

} // end class SybLockStatsTest
