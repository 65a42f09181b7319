/*
 * Collects two Informix drill-down reports, current sessions and blocked sessions, by querying the
 * server over JDBC and turning each result row into one line of fields joined by fieldSep. Each
 * public method opens its own connection through InformixDbHelper using the instance, user and
 * password held by the IfxSessionTest passed in. It then adds the lines with addLine, closes the
 * result set, statement and connection, and calls uploadResults. Both methods follow the same
 * order of query, close, upload, and an unavailable connection ends the call before any upload.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class IfxSessionTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call from either method; it keeps its old
	 * value if that call throws.
	 */
	boolean uploadStatus = false;
	
	public IfxSessionTest_DD(String entity)
	{
		super(entity);
	}

	/**
	 * Lists up to test.ifxSesDDRowCount lock owners on sysdatabases rows with their session
	 * details, newest connection first. The caller must pass an IfxSessionTest as test2, or the
	 * cast below throws ClassCastException.
	 */
	public  void Current_sessions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test2)
	{
		ResultSet rs = null; 
		Statement stmt = null;
		IfxSessionTest test = (IfxSessionTest)test2;
		// Credentials come from the test object.
		InformixDbHelper dbHelper = new InformixDbHelper(targetHost,portNo,test.instance,test.user,test.pwd);
		Connection connection = dbHelper.getConnection();
		if(connection == null)
		{
			System.out.println("Informix database connection is null");
			return;
		}
		
		int topRows = test.ifxSesDDRowCount;
		// FIRST limits the row count, the outer join keeps locks whose owner has no matching
		// session, and ORDER BY 5 sorts on start_time; for example, an ifxSesDDRowCount of 10
		// makes the query start with SELECT FIRST 10.
		String query = new StringBuffer()
						.append("SELECT FIRST ")
						.append(topRows)
						.append(" syslocks.owner sid,syssessions.username,")
						.append("sysdatabases.name database,syssessions.hostname,")
						.append("EXTEND (dbinfo('UTC_TO_DATETIME',connected), YEAR TO MINUTE) start_time ")
						.append("FROM syslocks, sysdatabases , outer syssessions ")
						.append("WHERE syslocks.tabname = 'sysdatabases' ")
						.append("AND syslocks.rowidlk = sysdatabases.rowid ")
						.append("AND syslocks.owner = syssessions.sid ")
						.append("ORDER BY 5 DESC").toString();
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			String sid,username,dbname,hostname,start_time,command_type;
			// command_type is never read from the result set, so the last three fields of every
			// line are always "-".
			sid=username=dbname=hostname=start_time=command_type="-";
			while (rs.next())
			{
				sid = rs.getString(1);
				// When the outer join finds no session, getString returns null for the session
				// columns and StringBuffer appends the text "null".
				username = rs.getString(2);
				dbname = rs.getString(3);
	   	 		hostname = rs.getString(4);
	   	 		start_time = rs.getString(5);
	   	 		
				String 	singleResult = 
						new StringBuffer()
						.append(		sid			).append(  fieldSep	)
						.append(	  username		).append(  fieldSep	)
						.append(	 dbname			).append(  fieldSep	)
						.append(	hostname		).append(  fieldSep	)
						.append(	start_time		).append(  fieldSep	)
						.append(	command_type	).append(  fieldSep	)
						.append(	command_type	).append(  fieldSep	)
						.append(	command_type	)
						.toString();
				
				addLine(singleResult);
	   	 	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dbHelper.closeRs(rs); 
			dbHelper.closeStmt(stmt);
		}
		// The connection is closed only after the finally block, and the upload still runs if the
		// query failed, so any lines already added are sent.
		dbHelper.closeConn(connection);
		
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}	
	
	/**
	 * Lists wait statistics per session from sysseswts joined to syssessions, largest cumulative
	 * wait time first; test2 must be an IfxSessionTest.
	 */
	public void Blocked_sessions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test2)
	{
		String query = "SELECT A.sid,username,reason,numwaits,cumtime FROM sysseswts A,syssessions B WHERE A.sid=B.sid ORDER BY cumtime DESC";
		ResultSet rs = null; 
		Statement stmt =null;
		IfxSessionTest test = (IfxSessionTest)test2;
		InformixDbHelper dbHelper = new InformixDbHelper(targetHost,portNo,test.instance,test.user,test.pwd);
		Connection connection = dbHelper.getConnection();
		if(connection == null)
		{
			System.out.println("Informix database connection is null");
			return;
		}
		
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			String sid,username,reason,numwaits,cumtime,blocked_time,sql_text,blocking_user;
			// blocked_time, sql_text and blocking_user are never assigned from the query, so each
			// line carries "-" in those three positions.
			sid=username=reason=numwaits=cumtime=blocked_time=sql_text=blocking_user="-";
			long t=0;
			while (rs.next())
			{
	   	 		sid = rs.getString(1);
	   	 		username = rs.getString(2);
	   	 		reason = rs.getString(3);
	   	 		numwaits = rs.getString(4);
				t = rs.getLong(5); 
				// Long division truncates: a cumtime of 2,500,000 becomes "2", and any value under
				// 1,000,000 becomes "0".
				cumtime = t/(1000*1000)+"";
				
				String 	singleResult = 
						new StringBuffer()
						.append(		sid			).append(  fieldSep	)
						.append(	  username		).append(  fieldSep	)
						.append(	blocked_time	).append(  fieldSep	)
						.append(	sql_text		).append(  fieldSep	)
						.append(	blocking_user	).append(  fieldSep	)
						.append(		reason		).append(  fieldSep	)
						.append(	  numwaits		).append(  fieldSep	)
						.append(	 cumtime		)
						.toString();
				
				addLine(singleResult);
	   	 	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dbHelper.closeRs(rs); 
			dbHelper.closeStmt(stmt);
		}	
		dbHelper.closeConn(connection);
		
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}	
}
