/*
 * Builds detail rows for the lock measures: one method lists the sessions holding the most locks,
 * the other lists the sessions with deadlocks. Each method runs a single query over syslocks,
 * sysdatabases, syssessions and syssesprof. It writes each row through addLine as four fields
 * joined by fieldSep, closes the JDBC objects, then calls uploadResults and keeps its result in
 * uploadStatus. Credentials come from the pTest argument, which is cast to IfxLockTest, so any
 * other test type there throws ClassCastException.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class IfxLockTest_DD extends EgTest_DD{

    /**
     * Holds the result of the last uploadResults call; it is not changed when the upload throws.
     */
    boolean uploadStatus = false;

    public IfxLockTest_DD(String testId){

	super(testId);

    }

    public void Lock_requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest pTest){

	// Only locks whose tabname is sysdatabases are kept, and rowidlk is matched to
	// sysdatabases.rowid to name the database. FIRST 10 with ORDER BY 4 DESC keeps the ten
	// sessions with the largest locksheld.
	String query = "SELECT FIRST 10 sl.owner sid,ss.username,sd.name database,sp.locksheld FROM syslocks sl, sysdatabases sd,syssessions ss, syssesprof sp "  
	    +  "WHERE sp.locksheld>0 AND sl.tabname = 'sysdatabases' AND sl.rowidlk = sd.rowid AND sl.owner = ss.sid AND ss.sid = sp.sid " 
	    +  "ORDER BY 4 DESC";
	Statement st = null;
	ResultSet rs = null;
	IfxLockTest lTest = (IfxLockTest)pTest;
	// Uses the five-argument helper constructor, so the locale values that IfxLockTest holds are
	// not passed here.
	InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,lTest.instance,lTest.user,lTest.pwd);
	Connection conn = db_helper.getConnection();

	if(conn == null){
	    System.out.println("Informix database connection is null");
	    // Returns before the upload, so nothing is uploaded and uploadStatus keeps its previous
	    // value.
	    return;
	}
	try{
	    st = conn.createStatement();
	    rs = st.executeQuery(query);
	    while(rs.next()){
		String sid = rs.getString(1);
		String uname = rs.getString(2);
		String dbname = rs.getString(3);
		String locksHeld = rs.getString(4);
		// Each line has the fields sid, username, database and locks held, in that order.
		addLine(sid + fieldSep + uname + fieldSep + dbname + fieldSep + locksHeld);
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    db_helper.closeRs(rs);
	    db_helper.closeStmt(st);
	}
	db_helper.closeConn(conn);
	try{
	    // The upload runs even if the query threw, sending whatever lines were added before the
	    // failure.
	    uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
	}catch(Exception e){
	    e.printStackTrace();
	    logToErrorFile("Error","Exception while uploading");
	}
    }

    public void Deadlocks_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest pTest){

	// Unlike the lock query, this one has no row limit and sorts by deadlock count in ascending
	// order.
	String query = "SELECT sl.owner sid,ss.username,sd.name database,sp.deadlks FROM syslocks sl, sysdatabases sd,syssessions ss, " 
	    + "syssesprof sp WHERE sp.deadlks>0 AND sl.tabname = 'sysdatabases' AND sl.rowidlk = sd.rowid "
	    + "AND sl.owner = ss.sid AND ss.sid = sp.sid ORDER BY 4";

	Statement st = null;
	ResultSet rs = null;
	IfxLockTest lTest = (IfxLockTest)pTest;
	InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,lTest.instance,lTest.user,lTest.pwd);
	Connection conn = db_helper.getConnection();
	if(conn == null){
	    System.out.println("Informix database connection is null");
	    return;
	}
	try{
	    st = conn.createStatement();
	    rs = st.executeQuery(query);
	    while(rs.next()){
		String sid = rs.getString(1);
		String uname = rs.getString(2);
		String db = rs.getString(3);
		String deadlks = rs.getString(4);
		addLine(sid + fieldSep + uname + fieldSep + db + fieldSep + deadlks);
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    db_helper.closeRs(rs);
	    db_helper.closeStmt(st);
	}
	db_helper.closeConn(conn);
	try{
	    uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
	}catch(Exception e){
	    e.printStackTrace();
	    logToErrorFile("Error","Exception while uploading");
	}
    }

}
