/*
 * Collects redo log statistics from an Oracle database once per cycle and records six measures.
 * The constructor reads the login and SID parameters and resolves a field separator shared by all
 * instances. Each computeMeasures call first learns the Data Guard setting and the database
 * version until that lookup succeeds. It then skips standby databases that are mounted and
 * container roots, and opens a connection. It runs three queries and turns the cumulative counters
 * into per-cycle deltas against the previous call's values. The session-wait rows it gathers stay
 * in waitList for OraRedoLogTest_DD to upload.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is the testing agent which when invoked (using command
 * line or by listener) gives redo log processes status.
 *
 */
public class OraRedoLogTest extends GenericTest {
	public String oraSid;
	public String userName;
	public String userPasswd;
	/**
	 * Static, so it is resolved once for every instance in the JVM: from EgTesterInfo if possible,
	 * else ";".
	 */
	public static String fieldSep = null;
	
	/**
	 * Rebuilt on each cycle that gets past the Data Guard checks. Each entry is sid, event,
	 * seconds in wait and state joined by fieldSep, and OraRedoLogTest_DD reads it after the
	 * cycle.
	 */
	public ArrayList waitList = null;

	//all the queries to collect the measures
	private String q1 = 
		"SELECT name, value FROM v$sysstat" +
		" WHERE name IN ('redo buffer allocation retries', 'redo entries'," +
		"'redo log space requests')";

	/**
	 * Returns one row per session waiting on a log buffer space event; the row count becomes the
	 * fifth measure.
	 */
	private String q2 = 
		"SELECT sid, event, seconds_in_wait, state FROM v$session_wait" +
		" WHERE event like 'log buffer space%'";
    
    // this % is the opposite to Waiting %; redo_nowait_pct = (1 - (redo log space requests / redo entries)) * 100%
    private String q3 = 
        "SELECT round(100*(1-(b.value/a.value)),2) redo_nowait_pct" +
        " FROM v$sysstat a, v$sysstat b" +
        " WHERE a.name='redo entries' and b.name='redo log space requests' "; 	

	//Values used in the measure computation.
	private double prevRetries = -1;
	/**
	 * Cumulative counter values from the previous successful cycle. They are -1 until the first
	 * sample and again after an error, and a delta is computed only when both the previous and
	 * current values are zero or more.
	 */
	private double prevSpaceReqs = -1;
	private double prevEntries = -1;
	private double defValue = -5;

	// These flags are used to make sure only if the target oracle version is 12c then redo log should be collected on container database level
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Counts skipped runs on a container root so the "doesnot run" message is logged only now and
	 * then.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;

	private boolean isDataguardEnabled = false;

	/**
	 * Cleared only when the version detail is found, so the Data Guard and version lookups are
	 * repeated on every cycle until that succeeds.
	 */
	private boolean isInitCheckNeeded = true;

	//main method for testing command
	//on a listener.
	public static void main(String args[])
	{
		(new OraRedoLogTest(args)).computeMeasures(new Hashtable());
	}

	public OraRedoLogTest(String args[]) {
		//Step 1 - base initialization
		super(args);

		//Step 2 - set number of measures to be collected in each cycle
		setMeasureCount(measureCount);

		//Step 3 - get configuration information
		userName = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(userName == null) userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");

		// A missing value, or the literal "NULL" or "none" in any case, becomes an empty string.
		if(userName == null || userName.equalsIgnoreCase("NULL") ||
		  userName.equalsIgnoreCase("none"))  userName = "";
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") ||
		  userPasswd.equalsIgnoreCase("none"))  userPasswd = "";
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
		  oraSid.equalsIgnoreCase("none")) oraSid = "";
		setSid(oraSid);

		//Step 4 - other initialization like loadpatterns, etc.
		if(fieldSep == null) {
			// Runs only for the first instance constructed, because fieldSep is static.
			EgTesterInfo tstObj = new EgTesterInfo("agent");

			fieldSep = tstObj.getDDSeparator1();
			tstObj = null;
		}
		// Used when EgTesterInfo yields no separator.
		if(fieldSep == null) {
			fieldSep = ";";
		}

		isNewDynamicInfoTest = true;

		if(isPassive == true) {
			defValue = -5;
		}
	}

	//computeMeasures: measures are computed and uploaded using this method.
	public void computeMeasures(Hashtable params) {
		//compute & add measures
		if(isInitCheckNeeded == true)
		{
		
			// The Data Guard flag is fetched only during the initial check. Later cycles reuse it.
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
		               userName, userPasswd, debug,reportingName);
			ArrayList oraVerisonDetail = new ArrayList();
		
			
			oraVerisonDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			// Three entries are needed: the version as an Integer at index 0, a CDB flag string at
			// 1, and a multitenant flag string at 2.
			if(oraVerisonDetail==null || oraVerisonDetail.size() <=2 )
			{
			
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+ targetHost+ " reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			}
			else
			{
				int version = (Integer)oraVerisonDetail.get(0);
				
				String cdb = (String)oraVerisonDetail.get(1);
				
				if(cdb.equalsIgnoreCase("true"))
				{
					isCDB = true;
				}
				
				// Index 2 is read only for version 12 or above, so older versions are never
				// treated as multitenant.
				if(version >= 12)
				{
					isOracle12c = true;
					cdb = (String)oraVerisonDetail.get(2);
					if(cdb.equalsIgnoreCase("true"))
					{
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}
		}

		// Checked on every cycle because the database role can change.
		if(isDataguardEnabled) {
			Hashtable phnsInfo = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo,oraSid, userName, userPasswd, debug,reportingName);
			if(phnsInfo == null || phnsInfo.size() == 0) {
				return;
			}

			// Keyed by "reportingName:SID". Index 2 holds the role and index 3 the state.
			ArrayList dbInfo = (ArrayList)phnsInfo.get(reportingName+":"+oraSid);
			if(dbInfo == null || dbInfo.size() <= 0)
			{
				return;
			}
			String primary = (String)dbInfo.get(2);
			String st = (String)dbInfo.get(3);
			// A database that is not PRIMARY and is MOUNTED gets no measures for this cycle. For
			// example, a standby in the MOUNTED state is skipped.
			if ((primary.equalsIgnoreCase("PRIMARY") == false) && st.equalsIgnoreCase("MOUNTED"))  {
				return;
			}
		}

		Connection con = null;
		ResultSet rs = null;
		Statement st = null;
		
		// Created only after the Data Guard checks, so an earlier return leaves the previous
		// cycle's list in place.
		waitList = new ArrayList();

		// -1 marks a statistic that was not read or did not parse. Its delta then stays -5.
		double curRetries = -1;
		double curSpaceReqs = -1;
		double curEntries = -1;
		// Stays -5 when q3 returns no row or fails.
		double curWaitPct = -5;

		try {
			if(isMultitenantDb == true)
			{
				if(isCDB == true)
				{
					// Trace: at 0 it logs, resets to 0 and increments to 1. Calls at 1, 2 and 3
					// stay silent. At 4 it logs again. So the message appears once every four
					// cycles.
					if(msgLogCounter > 3 || msgLogCounter == 0)
					{
						logToErrorFile("INFO", "OraRedoLogTest doesnot run for CDB : ", "targetHost:"+ targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						msgLogCounter = 0;
						
					}
					msgLogCounter++;
					return;
				}
				else
				{
					// For pluggable databases, this instance's queries are rewritten to include only
					// rows with con_id above 0, so other instances of the class are not affected.
					q1 = 
						"SELECT name, value FROM v$sysstat" +
						" WHERE con_id > 0 and name IN ('redo buffer allocation retries', 'redo entries'," +
						"'redo log space requests')";

					q2 = 
						"SELECT sid, event, seconds_in_wait, state FROM v$session_wait" +
						" WHERE con_id > 0 and event like 'log buffer space%'";
					
				    // this % is the opposite to Waiting %; redo_nowait_pct = (1 - (redo log space requests / redo entries)) * 100%
				    q3 = 
				        "SELECT round(100*(1-(b.value/a.value)),2) redo_nowait_pct" +
				        " FROM v$sysstat a, v$sysstat b" +
				        " WHERE a.con_id > 0 and b.con_id > 0 and a.name='redo entries' and b.name='redo log space requests' "; 	
					
					// Pluggable databases use a service connection. All other cases use
					// getConnection.
					con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo,oraSid, userName, userPasswd, debug);
				}
				
			}
			else
			{
				con = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid, userName, userPasswd, debug);
			}
			if(con == null) {
				logToErrorFile("Error  :", entity, "Connection is null targetHost:"+ targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}

			// If the statement fails, the method returns before the counters are touched, so the
			// next cycle still computes deltas against the last good sample.
			try{
				st = con.createStatement();
			}catch(Exception e){
				logToErrorFile("Error :", "OraRedoLogTest Failed to Create Statement targetHost:"+ targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
				e.printStackTrace();
				try{if(con != null) con.close();}catch(Exception e0){}
				return;
			}

			String statName = "";
			String statVal = "";

			// Each query has its own try, so a failure leaves only its own values at their
			// defaults and the later queries still run.
			try{
				rs = st.executeQuery(q1);
				while(rs.next()) {
					statName = rs.getString(1);
					statVal = rs.getString(2);

					// Rows are matched by name without regard to case. An unparsable value leaves
					// the counter at -1.
					if(statName.equalsIgnoreCase("redo buffer allocation retries")){
						try{curRetries = Double.parseDouble(statVal);}catch(Exception e0){}
						continue;
					}

					if(statName.equalsIgnoreCase("redo log space requests")){
						try{curSpaceReqs = Double.parseDouble(statVal);}catch(Exception e0){}
						continue;
					}

					if(statName.equalsIgnoreCase("redo entries")){
						try{curEntries = Double.parseDouble(statVal);}catch(Exception e0){}
						continue;
					}

				}

				rs.close();
				rs = null;

			}catch(Exception se){
				if(rs != null) {
					try{rs.close();}catch(Exception e0){}
				}
			}

			try{
				rs = st.executeQuery(q2);
				while(rs.next()) {
					String sid = rs.getString(1);
					String waitevent = rs.getString(2);
					String waitTime = rs.getString(3);
					String state = rs.getString(4);

					// With the default separator an entry looks like "12;log buffer
					// space;3;WAITING".
					waitList.add(sid + fieldSep + waitevent + fieldSep + waitTime + fieldSep + state);

				}

				rs.close();
				rs = null;

			}catch(Exception se){
				if(rs != null) {
					try{rs.close();}catch(Exception e0){}
				}
			}
			try {
				  rs = st.executeQuery(q3);

				  while(rs.next()) {
				    // If several rows come back, the last one wins.
				    curWaitPct = rs.getDouble(1);   
				  }

				  rs.close();
				  rs = null;

				} catch(Exception se){
				  if(rs != null) {
				    try{rs.close();}catch(Exception e0){}
				  }
				}			

			st.close();
			con.close();

			double retries = -5;
			double spaceReqs = -5;
			double entries = -5;
			double spaceWaitPct = -5;

			// A counter that went down since the last cycle gives a negative delta, which is
			// reported as -5.
			if(prevRetries >= 0 && curRetries >= 0) {
				retries = curRetries - prevRetries;
				retries = retries >= 0? retries : -5;
			}

			if(prevSpaceReqs >= 0 && curSpaceReqs >= 0) {
				spaceReqs = curSpaceReqs - prevSpaceReqs;
				spaceReqs = spaceReqs >= 0? spaceReqs : -5;
			}

			if(prevEntries >= 0 && curEntries >= 0) {
				entries = curEntries - prevEntries;
				entries = entries >= 0? entries : -5;
			}
			// The share of entries that waited for space. For example, 5 requests out of 1000
			// entries gives 0.5.
			if(entries > 0 && spaceReqs >= 0) {
				// Needs entries above zero so that the division never uses zero. Otherwise the
				// percentage stays -5.
				spaceWaitPct = (spaceReqs * 100) / entries;
			} 
						

			// Stored even when a current value is -1, so the next cycle skips that delta as well.
			prevRetries = curRetries;
			prevSpaceReqs = curSpaceReqs;
			prevEntries = curEntries;

			// The order is fixed and must match the measure definitions: retries, space requests,
			// entries, space wait percent, waiting session count, no-wait percent from q3.
			ArrayList vctMsr = new ArrayList();
			vctMsr.add(new Double(retries));
			vctMsr.add(new Double(spaceReqs));
			vctMsr.add(new Double(entries));
			vctMsr.add(new Double(spaceWaitPct));
			vctMsr.add(new Double(waitList.size()));
			vctMsr.add(new Double(curWaitPct)); //redo no-wait percentage from q3

			addNewMeasure(vctMsr);

		}catch(Exception re) {
			re.printStackTrace();
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+ targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, re.toString());
			
			if(rs != null) {
				try{rs.close();}catch(Exception e0){}
			}

			if(st != null) {
				try{st.close();}catch(Exception e0){}
			}

			if(con != null) {
				try{con.close();}catch(Exception e0){}
			}

			// The baseline is reset so the first cycle after a failure reports -5 deltas instead
			// of spanning the gap.
			prevRetries = -1;
			prevSpaceReqs = -1;
			prevEntries = -1;

			errorMsg = new String("Exception while executing "+
					" OraRedoLogTest for target: "+targetHost);

			return;
		}finally{
			if(rs != null) {
				try{rs.close();}catch(Exception e0){}
			}

			if(st != null) {
				try{st.close();}catch(Exception e0){}
			}

			if(con != null) {
				try{con.close();}catch(Exception e0){}
			}
		}
	}

}
