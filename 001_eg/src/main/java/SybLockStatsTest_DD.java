/*
 * Builds the detail rows behind the blocked-time measure of SybLockStatsTest. It reuses that test
 * object's host, port, user and password to open its own connection. It runs a query that pairs
 * each waiting process (W) with the process blocking it (H), that process's locks (L) and the lock
 * type names from spt_values (V). Each result row becomes one string with its columns joined by
 * fieldSep. Avg_block_time_dd adds these strings with addLine and then calls uploadResults. When
 * the connection fails or no rows come back, nothing is uploaded. executeQuery limits the session
 * to ten rows while the query runs and resets the limit afterwards.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class works along with the class SybLockStatsTest. <br>
 * It queries the blocked process details using the connection parameters <br>
 * of SybLockStatsTest and uploads them. <br>
*/
public class SybLockStatsTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the most recent uploadResults call.
	 */
	boolean uploadStatus = false;

	private String driver= "com.sybase.jdbc2.jdbc.SybDriver";

	private int lockTypesCount = 13;

	public SybLockStatsTest_DD(String testName) {
		super(testName);
	}

	public void Avg_block_time_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {
		ArrayList arr =  uploadSybLockDD(testObject);
		// A null list (no connection) and an empty list (no blocked processes) both return here,
		// before any upload.
		if(arr!=null && arr.size()>0) {
			int sz = arr.size();
			for(int i=0; i<sz; i++) { 
				addLine((String)arr.get(i));				
			}
		}else {			
			return;
		}
		this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

		if(!uploadStatus){
			return;
		}    
	}


	/**
	 * The cast throws ClassCastException if testObj is not a SybLockStatsTest. The connection is
	 * closed in the finally block whether or not the query succeeds.
	 */
	private  ArrayList uploadSybLockDD(EgTest testObj) {
	    SybConnection jdbcConn  = null;
		ArrayList arr = new  ArrayList();
		
		SybLockStatsTest sybTestObj = (SybLockStatsTest)testObj;
		jdbcConn = getConnection(sybTestObj.targetHost ,sybTestObj.portNo,sybTestObj.user,sybTestObj.passwd);
		if(jdbcConn == null){
			System.out.println("Unable to create sybase Connection is null");
			return null;
		}
			
		try{
			
			StringBuffer miniqueryBuff = new StringBuffer();
			miniqueryBuff.append(" SELECT  ");
			// The order of the seventeen selected columns sets the order of the fields in each
			// uploaded line.
			miniqueryBuff.append(" W.time_blocked 'Lock Time', ");
			miniqueryBuff.append(" DB_NAME(L.dbid) 'Database', ");
			miniqueryBuff.append(" OBJECT_NAME(L.id,L.dbid) 'Object Name' , ");
			miniqueryBuff.append(" W.spid 'Waiting ID',  ");
			miniqueryBuff.append(" W.hostname 'Waiting Host',  ");
			miniqueryBuff.append(" SUSER_NAME(W.suid) 'Waiting User', ");
			miniqueryBuff.append(" W.cmd 'Waiting Command', ");
			miniqueryBuff.append(" W.program_name 'Waiting Program',  ");
			miniqueryBuff.append(" V.name 'Lock Type',  ");
			miniqueryBuff.append(" L.page 'Lock Page', ");
			miniqueryBuff.append(" L.class 'Lock Class',  ");
			miniqueryBuff.append(" H.spid 'Holding ID', ");
			miniqueryBuff.append(" SUSER_NAME(H.suid) 'Holding User', ");
			miniqueryBuff.append(" H.hostname 'Holding Host',  ");
			miniqueryBuff.append(" H.program_name 'Holding Program', ");
			miniqueryBuff.append(" H.cmd 'Holding Command',  ");
			miniqueryBuff.append(" H.status 'Status' ");
			miniqueryBuff.append(" FROM  ");
			miniqueryBuff.append(" \tmaster.dbo.syslocks L,  ");
			miniqueryBuff.append(" \tmaster.dbo.sysprocesses H,  ");
			miniqueryBuff.append(" \tmaster.dbo.sysprocesses W,  ");
			miniqueryBuff.append(" \tmaster.dbo.spt_values V  ");
			miniqueryBuff.append(" WHERE  ");
			// Both the lock row and the holder H are tied to the spid that the waiter W is blocked
			// by, so each row describes a lock held by the blocking process.
			miniqueryBuff.append(" \tL.spid=W.blocked AND  ");
			miniqueryBuff.append(" \tH.spid=W.blocked AND  ");
			miniqueryBuff.append(" \tL.type=V.number AND  ");
			miniqueryBuff.append(" \tV.type='L' AND ");
			miniqueryBuff.append(" \tW.time_blocked!=0 ");
			// Sorting by blocked time descending, together with the row limit set in executeQuery,
			// keeps the ten longest waits.
			miniqueryBuff.append(" ORDER BY 1 desc  ");

			arr = this.executeQuery(miniqueryBuff.toString(),jdbcConn);

		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			closeConn(jdbcConn);
		}



		return arr;
	}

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
			    conn = (SybConnection) DriverManager.getConnection(dbURL,props);
				
			}
			catch(Exception e){
				e.printStackTrace();
				conn = null;
			}
			return conn;
		}
	/**
	 *
	 *Closes the specified resultset. Nothing happens if it is null.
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
    
  
    /**
     * Returns one string per row; an empty list means the query returned no rows. It returns null
     * if the connection or the result set is null. On an exception, the rows read so far are kept
     * and returned.
     */
    public  ArrayList executeQuery(String query,SybConnection dbConnection)
    {
    	if( dbConnection == null ) {
            
            System.out.println("SybDbStats: Failed to establish a connection!");
            return null;
        }
    	SybStatement stmt = null;
    	ResultSet rs = null;
		
		ArrayList arr = new  ArrayList();
        try {              

        	stmt = (SybStatement)dbConnection.createStatement();
        	// "set rowcount" applies to the session, so it caps the next query at ten rows. It is
        	// reset to 0 on both the success path and the error path.
        	stmt.executeUpdate("set rowcount 10");
          rs = stmt.executeQuery( query );

          if ( rs == null ) {
        	  
        	  closeStmt(stmt );
        	  return null;
          }
          // The column count from the metadata lets every selected column be joined without
          // hard-coding seventeen.
          ResultSetMetaData rsmd = rs.getMetaData();
          int col_count = rsmd.getColumnCount();
          
          while ( rs.next() ) {
        	  String temp = "";
        	  StringBuffer temp_line = new StringBuffer();
        	  for(int i=1; i<=col_count; i++){
        		  try{
        		  temp = rs.getString(i);
        		  if(i==1) System.out.println("value is " +temp);
        		  temp = temp.trim();
        		  if(i==1) System.out.println("AFter trim value is " +temp);
        		  }catch(Exception e){}
        		  temp_line.append(temp);
        		  // The separator goes only between columns. Three columns a, b and c give "a" +
        		  // fieldSep + "b" + fieldSep + "c", with no trailing separator.
        		  if(i < col_count)
        			  temp_line.append(fieldSep);
        	  }
        	  arr.add(temp_line.toString());
          }
          stmt.executeUpdate("set rowcount 0");
          closeRs(rs);
          closeStmt(stmt );

        }
        catch(Exception e){
           e.printStackTrace();

           closeRs(rs);
           try{
        	   // If createStatement failed, stmt is null here, and the resulting exception is
        	   // swallowed by the inner catch.
        	   stmt.executeUpdate("set rowcount 0");
           }catch(Exception ex){}
           closeStmt(stmt);

        }
        return arr;
    }
    
}
