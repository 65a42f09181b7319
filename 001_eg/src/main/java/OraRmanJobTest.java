/*
 * Counts backup jobs from v$RMAN_BACKUP_JOB_DETAILS whose END_TIME falls at or after the previous
 * run's test time, and reports eight counts as one measure. The counts cover seven status groups
 * plus jobs whose elapsed seconds reach a threshold. The first computeMeasures call only records
 * testDateAndTime as the start of the window; each later call runs the query over that window.
 * Every matching job is also turned into a detail string joined by a shared separator and appended
 * to per-status public lists. These lists grow across calls until freeTest replaces them.
 * Connections come from ConnectionManager and are released through the close helpers in a finally
 * block.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRmanJobTest extends GenericTest {
	private String user = new String("");		// DataBase Username
	private String passwd = new String("");  	// DataBase passwd
	private String oraSid = new String("");
	private String query = new String("");
	/**
	 * Threshold as given in minutes; d_elapsedTime holds the same value in seconds once the
	 * constructor finishes.
	 */
	private String s_elapsedTime = new String("");
	private double d_elapsedTime = 0.0d;

	private String s_debug = "false";
	private boolean isDebug = false;

	/**
	 * Static, so it is shared by all instances and fetched only while it is still empty; sync0 is
	 * the lock object for that fetch.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
	/**
	 * Start of the query window; start stays 0 until the first call records it.
	 */
	private String      prevTestDate                = "";
	private int			start = 0;
	
	/**
	 * Detail strings per status. exceededDDList is filled independently of the status lists, so
	 * one job can appear in two lists.
	 */
	public ArrayList runningJobDDList = new ArrayList() ;
	public ArrayList compledtedJobDDList = new ArrayList() ;
	public ArrayList failedJobDDList = new ArrayList() ;
	public ArrayList runErrorJobDDList = new ArrayList() ;
	public ArrayList runWarnJobDDList = new ArrayList() ;
	public ArrayList completeErrorJobDDList = new ArrayList() ;
	public ArrayList completeWarnJobDDList = new ArrayList() ;
	public ArrayList exceededDDList = new ArrayList();

	public OraRmanJobTest(String inputparams[]) {

		super(inputparams);

		// Eight measures, matching the eight counts added at the end of computeMeasures.
		setMeasureCount(8);

		user = getValueForParam("user");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("info");
		s_elapsedTime  = getValueForParam("elapsedTime");
		s_debug        = getValueForParam("isdebug");

		setSid(oraSid);
		// Debug output is on only for "true" or "yes", in any case.
		if (s_debug != null && (s_debug.equalsIgnoreCase("true") || s_debug.equalsIgnoreCase("yes")) ){
			isDebug = true;
		} else {
			isDebug = false;
		}
		if (user == null || user.equalsIgnoreCase("NULL")||user.equalsIgnoreCase("none")) user = "";
		if (passwd == null || passwd.equalsIgnoreCase("NULL") ||passwd.equalsIgnoreCase("none")) passwd = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none") ) oraSid = "";

		// A missing, empty or unparsable threshold falls back to 10 minutes.
		if (s_elapsedTime != null && s_elapsedTime.length() > 0){
			try{
				d_elapsedTime = (new Double(s_elapsedTime)).doubleValue();
			}catch(Exception e){
				d_elapsedTime = 10.0d;
			}
		}else{
			d_elapsedTime = 10.0d;
		}

		// Minutes become seconds: "15" gives 900.0, and the default gives 600.0.
		d_elapsedTime = d_elapsedTime * 60;

		if (fieldSep == null || fieldSep.length() == 0) {
			synchronized (sync0) {
				EgTesterInfo testerInfo = new EgTesterInfo("agent");
				fieldSep = testerInfo.getDDSeparator1();
			}
		}
	}
	
	/**
	 * Reparses a day-first timestamp and rewrites it month-first with the same time, swapping only
	 * the day and month fields. If parsing fails, the trace is printed and an empty string is
	 * returned.
	 */
	public String getDateFormat(String dateStr) {
		String formatDate = "";
		
		try {
			Date currentDate       = new Date();
			SimpleDateFormat frmt  = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String dtFormat        = "MM/dd/yyyy HH:mm:ss";
			Date givenDate         = frmt.parse(dateStr);
			frmt                   = new SimpleDateFormat(dtFormat);
			formatDate             = frmt.format(givenDate);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("[OraRmanJobTest].getDateFormat() method : "+e.toString());
		}
		
		return formatDate.trim();
	}
	
	
	public void computeMeasures(Hashtable params) {
		
		// The first call only opens the window and reports no measure.
		if (start==0){
			prevTestDate = testDateAndTime;
			start = 1;
		}else{
		
			Connection con  = null;
			Statement stmt  = null;
			ResultSet rs    = null;
			StringBuffer   buf      = new StringBuffer();
			
			buf.append("SELECT SESSION_KEY,SESSION_STAMP,COMMAND_ID,INPUT_TYPE,STATUS,");
			buf.append("TO_CHAR(START_TIME,'mm/dd/yyyy hh24:mi:ss') as start_time,");
			buf.append("to_char(END_TIME ,'mm/dd/yyyy hh24:mi:ss') as end_time,");
			buf.append("ELAPSED_SECONDS,TIME_TAKEN_DISPLAY FROM v$RMAN_BACKUP_JOB_DETAILS");
			// The previous test time, rewritten month-first, bounds END_TIME from below.
			buf.append(" where END_TIME >= TO_DATE('"+getDateFormat(prevTestDate)+"', 'MM/DD/YY HH24:MI:SS') ");
			buf.append(" ORDER BY STATUS");
			query = buf.toString();
			

			String RMS_session_key  = "-";
			String RMS_session_stamp= "-";
			String RMS_cmd_id       = "-";
			String RMS_input_type   = "-";
			String RMS_status       = "-";
			String RMS_start_time   = "-";
			String RMS_end_time     = "-";
			double d_seconds        = 0.00d;
			String RMS_time_taken   = "-";

			int complete_jobs       = 0;
			int failed_jobs         = 0;
			int running_jobs        = 0;
			int running_error_jobs  = 0;
			int running_warn_jobs   = 0;
			int complete_error_jobs = 0;
			int complete_warn_jobs  = 0;
			int exceeded_jobs		= 0;
			
			ArrayList ListOfLists = new ArrayList();
			
			
			if (isDebug) {
				System.out.println("[OraRmanJobTest].computeMeasures() TestDateAndTime ==> "+testDateAndTime);
				System.out.println("[OraRmanJobTest].computeMeasures() PreviousTestDateAndTime ==> "+prevTestDate);
				System.out.println("[OraRmanJobTest].computeMeasures() Query :" + query);
			}
			
			try {
				// A connection is attempted only when both host and port are set; otherwise con
				// stays null and the call returns with no measure and the window unchanged.
				if (targetHost != null && portNo != null)
					con = ConnectionManager.getConnection(entity, targetHost, portNo,
							oraSid, user, passwd, debug);
				if (con == null) {
					return;
				}
				stmt = con.createStatement();
				if (stmt == null){
					return;
				}

				rs = stmt.executeQuery(query);

				// A null result set reports eight zeros and returns before the window moves.
				if (rs == null) {
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					ListOfLists.add(new Double(0.0));
					System.out.println("measureList is "+ListOfLists);
					addNewMeasure(ListOfLists);
					return;
				}

				while (rs.next()) {
					RMS_session_key   = rs.getString("SESSION_KEY");
					RMS_session_stamp = rs.getString("SESSION_STAMP");
					RMS_cmd_id        = rs.getString("COMMAND_ID");
					RMS_input_type    = rs.getString("INPUT_TYPE");
					RMS_status        = rs.getString("STATUS");
					RMS_start_time    = rs.getString("START_TIME");
					RMS_end_time      = rs.getString("END_TIME");
					d_seconds         = rs.getDouble("ELAPSED_SECONDS");
					RMS_time_taken    = rs.getString("TIME_TAKEN_DISPLAY");

					// A row with any null text column is skipped entirely. ELAPSED_SECONDS is read
					// with getDouble, so it is not part of this check.
					if (RMS_session_key != null && RMS_session_stamp != null && RMS_cmd_id != null &&
					    RMS_input_type != null && RMS_status != null && RMS_start_time != null &&
					    RMS_end_time != null && RMS_time_taken != null)
					{
						if (isDebug){
							System.out.println("[OraRmanJobTest]-session_key    : "+RMS_session_key);
							System.out.println("[OraRmanJobTest]-session_stamp  : "+RMS_session_stamp);
							System.out.println("[OraRmanJobTest]-command_id     : "+RMS_cmd_id);
							System.out.println("[OraRmanJobTest]-input_type     : "+RMS_input_type);
							System.out.println("[OraRmanJobTest]-RMAN Jobs Status : "+RMS_status);
							System.out.println("[OraRmanJobTest]-start_time       : "+RMS_start_time);
							System.out.println("[OraRmanJobTest]-end_time   : "+RMS_end_time);
							System.out.println("[OraRmanJobTest]-d_seconds  : "+d_seconds);
							System.out.println("[OraRmanJobTest]-time_taken : "+RMS_time_taken);
							System.out.println();
						}

						// Eight fields in query order, joined by fieldSep; ELAPSED_SECONDS is left
						// out.
						String ddStr = RMS_session_key + fieldSep + RMS_session_stamp +
						fieldSep + RMS_cmd_id + fieldSep + RMS_input_type + fieldSep + RMS_status
						+ fieldSep + RMS_start_time +
						fieldSep + RMS_end_time + fieldSep + RMS_time_taken;

						if (isDebug){
							System.out.println("[OraRmanJobTest] User set Elapsed time ==> "+d_elapsedTime);
							System.out.println("[OraRmanJobTest] Job Elapsed Secs ==> "+d_seconds);
						}

						// Checked before and apart from the status branch. With a 600-second
						// threshold, a 720-second COMPLETED job is counted both as exceeded and as
						// completed.
						if(d_seconds >= d_elapsedTime){
							exceeded_jobs++;
							exceededDDList.add(ddStr);
						}

						// Statuses are matched case-insensitively; a status outside these seven
						// adds only to the exceeded count, when it applies.
						if (RMS_status.equalsIgnoreCase("RUNNING")) {
							running_jobs++;
							runningJobDDList.add(ddStr);
						}
						else if (RMS_status.equalsIgnoreCase("COMPLETED")) {
							complete_jobs++;
							compledtedJobDDList.add(ddStr);
						}else if (RMS_status.equalsIgnoreCase("FAILED")) {
							failed_jobs++;
							failedJobDDList.add(ddStr);
						}else if (RMS_status.equalsIgnoreCase("RUNNING WITH WARNINGS")) {
							running_warn_jobs++;
							runWarnJobDDList.add(ddStr);
						}else if (RMS_status.equalsIgnoreCase("RUNNING WITH ERRORS")) {
							running_error_jobs++;
							runErrorJobDDList.add(ddStr);
						}else if(RMS_status.equalsIgnoreCase("COMPLETED WITH WARNINGS")){
							complete_warn_jobs++;
							completeWarnJobDDList.add(ddStr);
						}else if (RMS_status.equalsIgnoreCase("COMPLETED WITH ERRORS")) {
							complete_error_jobs++;
							completeErrorJobDDList.add(ddStr);
						}
					}
				}
			} catch (Exception e) {
				// On any query or read error nothing is reported and the window is not moved; the
				// finally block still closes what was opened.
				logToErrorFile("Error :"," OraRmanJobTest execute query : ", e.toString());
				e.printStackTrace();
				return;
			}finally {
				if (rs != null)
					closeRs(rs);
				if (stmt != null)
					closeStmt(stmt);
				if (con != null)
					closeConn(con);
			}
			if (isDebug){
				System.out.println("[OraRmanJobTest]-runningJobDDList    : "+runningJobDDList);
				System.out.println("[OraRmanJobTest]-compledtedJobDDList : "+compledtedJobDDList);
				System.out.println("[OraRmanJobTest]-failedJobDDList     : "+failedJobDDList);
				System.out.println("[OraRmanJobTest]-runErrorJobDDList   : "+runErrorJobDDList);
				System.out.println("[OraRmanJobTest]-runWarnJobDDList    : "+runWarnJobDDList);
				System.out.println("[OraRmanJobTest]-completeErrorJobDDList : "+completeErrorJobDDList);
				System.out.println("[OraRmanJobTest]-completeWarnJobDDList  : "+completeWarnJobDDList);
				System.out.println("[OraRmanJobTest]-exceededDDList  : "+exceededDDList);
			}
			// This order fixes the meaning of each measure: completed, failed, running, running
			// with errors, running with warnings, completed with errors, completed with warnings,
			// exceeded.
			ListOfLists.add(new Double(complete_jobs));
			ListOfLists.add(new Double(failed_jobs));
			ListOfLists.add(new Double(running_jobs));
			ListOfLists.add(new Double(running_error_jobs));
			ListOfLists.add(new Double(running_warn_jobs));
			ListOfLists.add(new Double(complete_error_jobs));
			ListOfLists.add(new Double(complete_warn_jobs));
			ListOfLists.add(new Double(exceeded_jobs));
			
			if (isDebug) {
				System.out.println("[OraRmanJobTest]-Final Measure List : "+ListOfLists);
			}

			addNewMeasure(ListOfLists);
			// The window moves forward only after a successful query; a failed run returns early
			// and keeps the window, so those jobs are picked up later.
			prevTestDate = testDateAndTime;
		}
	}
	
	
	/**
	 * Replaces every detail list with an empty one; without this call the lists keep entries from
	 * all earlier runs.
	 */
	public void freeTest() {
		runningJobDDList = new ArrayList() ;
		compledtedJobDDList = new ArrayList() ;
		failedJobDDList = new ArrayList() ;
		runErrorJobDDList = new ArrayList() ;
		runWarnJobDDList = new ArrayList() ;
		completeErrorJobDDList = new ArrayList() ;
		completeWarnJobDDList = new ArrayList() ;
		exceededDDList = new ArrayList();
	}
	

	/**
	 * Close errors are swallowed here, so a failed close never masks the measurement.
	 */
	private void closeRs(ResultSet rs) {

		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {}
	}

	private void closeStmt(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void closeConn(Connection con) {
		try {
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three calls five seconds apart; the first only sets the window, so two queries run.
	 */
	public static void main(String args[]) {
		OraRmanJobTest jt = new OraRmanJobTest(args);
		for (int i = 0; i < 3; i++) {
			System.out.println("Excecuting OraRmanJobTest " + i + " th time");
			jt.computeMeasures(new Hashtable());
			try {
				Thread.currentThread().sleep(5000);
			} catch (Exception e) {}
		}
	}
}
