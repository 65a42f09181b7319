/*
 * Lists Oracle deferred transactions and deferred-transaction errors, counting each and keeping
 * one separator-joined text line per record for later detail upload. The constructor reads the
 * credentials (falling back from "username" to "user") and the debug flag, and loads the shared
 * static field separator under a lock whenever it is still empty. computeMeasures runs two queries
 * on one connection and statement, fills ddMeasures and err_ddMeasures, and adds two measures: the
 * transaction count and the error count. The lists are public so that OraRacDferTrnTest_DD can
 * read them after computeMeasures.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacDferTrnTest extends GenericTest {

	private String username = "";
	private String password = "";
	private String oraSid = "";
	/**
	 * Replaced at the start of each computeMeasures call; each entry is one deferred transaction
	 * with its fields joined by fieldSep.
	 */
	public ArrayList ddMeasures = new ArrayList();
	public ArrayList err_ddMeasures = new ArrayList();
	/**
	 * Static, so all instances share it; an empty string means it has not been loaded yet.
	 */
	private static String fieldSep=new String("");
	/**
	 * Built with new String so it is a distinct object used only as this monitor.
	 */
	private static String fieldSepLock = new String("sync");
	private boolean service = true;
	private String serviceName = "";
	//constructor
	public OraRacDferTrnTest(String [] argv) {
		super(argv);
		setMeasureCount(2);
		username = getValueForParam("username");
		if(username == null){
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")){
			username = "";
		}
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")){
			password = "";
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid = "";
		}
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") ||
				serviceName.length() == 0) {
			service = false;
		}
		String debugFlag = null;
		debugFlag = getValueForParam("debug");
		if (debugFlag == null) {
			debug = false;
		}
		if((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		// The unlocked check skips synchronization once the separator is set, and the second check
		// inside the lock stops a waiting thread from loading it again.
		if(fieldSep.length() == 0 ) {
			synchronized(fieldSepLock) {
				if(fieldSep.length() == 0) {//Check again: another thread may have set it while this one waited
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}	
		needAgentlessDD = true;	
    }

	public void computeMeasures(Hashtable params) {

		ArrayList tempMeasures = new ArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		
		double count =0;
		String sDtranId = "";
		String sDOrder = "";
		String sDest = "";
		String sStime = "";
		// Reset so rows from a previous run are not uploaded again.
		ddMeasures = new ArrayList();
		
		// Newest first; start_time is formatted in SQL so every line carries the same mm/dd/yyyy
		// HH24:MI:SS text.
		String query = "select deferred_tran_id, delivery_order, destination_list, to_char(start_time,'mm/dd/yyyy HH24:MI:SS') as Stime from sys.deftran order by start_time desc";
		
		try {
			System.out.println("OraRacDferTrnTest before getting connection targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid, service, serviceName,  username, password,  debug);
			if(conn == null){
				System.out.println("OraRacDferTrnTest connection is null targetHost:"+targetHost+" CurrentTime:"+(new Date()));
				return;
			}
			System.out.println("OraRacDferTrnTest connection is established targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			stmt = conn.createStatement();
			System.out.println("OraRacDferTrnTest statement is created targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			System.out.println("OraRacDferTrnTest before executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			rset = stmt.executeQuery(query);
			System.out.println("OraRacDferTrnTest after executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			while (rset.next()) {
				count++;
				sDtranId  = rset.getString("deferred_tran_id");
				sDOrder   = rset.getString("delivery_order");
				sDest     = rset.getString("destination_list");
				sStime    = rset.getString("Stime");			
				
				// Null or blank fields become "-" so each line keeps the same field count; a row
				// with a null destination becomes id<sep>order<sep>-<sep>time.
				if(sDtranId == null || sDtranId.trim().length()==0)
					sDtranId = "-";
				if(sDOrder == null || sDOrder.trim().length()==0)
					sDOrder = "-";
				if(sDest == null || sDest.trim().length()==0)
					sDest = "-";
				if(sStime == null || sStime.trim().length()==0)
					sStime = "-";

				String s = sDtranId + fieldSep + sDOrder + fieldSep + sDest + fieldSep + sStime;
				ddMeasures.add(s);

				
			}
			
			if (debug)
				System.out.println("OraRacDferTrnTest: Number of transactions " + count);

			// closeRset nulls only its own parameter, so rset is cleared here explicitly before
			// the statement is reused for the error query.
			closeRset(rset);
			rset = null;

			try {
				ArrayList measures = new ArrayList();
				double tCount = 0;
				sDtranId = "";
				String  sOrigDbid = "";
				String  sOrigTId = "";
				String  sCallno  = "";
				sDest = "";
				sStime = "";
				String  sEnumber = "";
				String  sEmsg    = ""; 
				String  sRcvr    = "";
				String  sSchemaName = "";
				String  sPackageName = "";
				String  sProcName    = "";
				
				// Reset only when the flow reaches this point; an earlier exception leaves the
				// previous run's error rows in place.
				err_ddMeasures = new ArrayList();
				String  sDelTime = "";

				// conn is non-null here because the null case returned earlier.
				if(conn != null){

					if(stmt == null)
					{
						stmt = conn.createStatement();
					}

					// Deferred transaction errors joined with their calls, oldest first
					String q = "select a.deferred_tran_id as deferred_tran_id, a.origin_tran_db as origin_tran_db,  a.origin_tran_id as origin_tran_id, a.callno as callno, a.destination as destination,to_char(a.start_time,'mm/dd/yyyy HH24:MI:SS') as Stime, a.error_number as error_number, a.error_msg as error_msg,a.receiver as receiver,b.schemaname as schemaname, b.packagename as packagename, b.procname  as procname from sys.deferror a, sys.defcall b where a.deferred_tran_id = b.deferred_tran_id and a.callno = b.callno order by a.start_time";
					System.out.println("OraRacDferTrnTest before executing error query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
					rset = stmt.executeQuery(q);
					System.out.println("OraRacDferTrnTest after executing error query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
					while (rset.next()){
						tCount++;
						sDtranId = rset.getString("deferred_tran_id");
						sCallno = rset.getString("callno");
						sDest  = rset.getString("destination");
						sStime = rset.getString("Stime");
						sEnumber = rset.getString("error_number");
						sEmsg    = rset.getString("error_msg");
						sRcvr    = rset.getString("receiver");
						sSchemaName = rset.getString("schemaname");
						sPackageName = rset.getString("packagename");
						sProcName = rset.getString("procname");
				
					
						if(sDtranId == null || sDtranId.trim().length()==0)
							sDtranId = "-";
						if(sCallno == null || sCallno.trim().length()==0)
							sCallno = "-";
						if(sDest == null || sDest.trim().length()==0)
							sDest = "-";
						if(sStime == null || sStime.trim().length()==0)
							sStime = "-";
						if(sEnumber == null || sEnumber.trim().length()==0)
							sEnumber = "-";
						if(sEmsg== null || sEmsg.trim().length()==0)
							sEmsg = "-";
						if(sRcvr== null || sRcvr.trim().length()==0)
							sRcvr = "-";
						if(sSchemaName== null || sSchemaName.trim().length()==0)
							sSchemaName = "-";
						if(sPackageName== null || sPackageName.trim().length()==0)
							sPackageName = "-";
						if(sProcName== null || sProcName.trim().length()==0)
							sProcName = "-";

						String s = sDtranId + fieldSep + sCallno + fieldSep + sDest + fieldSep + sStime + fieldSep + sEnumber + fieldSep+sEmsg+ fieldSep + sRcvr +fieldSep + sSchemaName + fieldSep + sPackageName + fieldSep + sProcName;
						err_ddMeasures.add(s);
					}
					// Resources are closed before the measures are added; the finally block closes
					// them again, and the helpers swallow any errors.
					closeRset(rset);
					closeStmt(stmt);
					closeConn(conn);
					// The two measures are added only when the error query also succeeds, so a
					// failure there leaves ddMeasures filled but no counts reported.
					tempMeasures.add(new Double(count));  //Defer Count
					tempMeasures.add(new Double(tCount)); //Defer Error Count
					addNewMeasure(tempMeasures);
				}
				else{
					System.out.println("OraRacDferTrnErTest connection is null");
				}
			}
			catch (SQLException e) {
				System.out.println("OraRacDferTrnErTest==>   Could not connect to the database: " + e.getMessage());	
			}	
			catch (Exception e) {
				logToErrorFile("[OraRacDferTrnErTest] compute Measure()", "Exception while uploading ", e.toString());
			}
		
	
		} catch (SQLException e) {
			System.out.println("[OraRacDferTrnTest] Could not connect to the database: " + e.getMessage());	
			e.printStackTrace();
		} catch (Exception e) {
			logToErrorFile("[OraRacDferTrnTest] compute Measure()", "Exception while uploading ", e.toString());
			e.printStackTrace();
		} finally {
			try {
				closeRset(rset);
				closeStmt(stmt);
				closeConn(conn);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	} //computeMeasures    
	
	/**
	 * Any close error is swallowed; setting the parameter to null does not affect the caller's
	 * variable.
	 */
	void closeRset(ResultSet rset){
		try{
			if(rset != null){
				rset.close();
				rset=null;
			}
		}
		catch(Exception e){
		}
	}
	
	void closeStmt(Statement stmt){
		try{
			if(stmt != null){
				stmt.close();
				stmt=null;
			}
		}
		catch(Exception e){
		}
	}

	void closeConn(Connection conn){
		try{
			if(conn != null){
				conn.close();
				conn=null;
			}
		}
		catch(Exception e){
		}
	}  
	
    /**
     * Runs one measurement with an empty parameter table.
     */
    public static void main(String [] argv) {
		new OraRacDferTrnTest(argv).computeMeasures(new Hashtable());
    }
}
