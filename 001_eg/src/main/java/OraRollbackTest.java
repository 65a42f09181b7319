/*
 * Measures Oracle rollback (undo) contention as two percentages: undo-class wait counts from
 * v$waitstat and the summed block and consistent gets from V$SYSSTAT are each differenced against
 * the previous poll. The constructor normalizes connection parameters and builds both queries.
 * Each computeMeasures call runs a version and Data Guard probe, repeated until it finds version
 * details. It then skips the poll for a mounted non-primary database or a container database;
 * otherwise it connects, queries, adds the measures and keeps the counters. The prev fields carry
 * state between polls, so the first poll's differences start from zero.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRollbackTest extends GenericTest {

	/** Member Variables **/

	private String oraSid;
	private String userName;
	private String userPasswd;
	private String queryStmt;
	private String queryStmt1;

	/**
	 * Counter values from the last poll that completed; they are replaced only after the measures
	 * are added.
	 */
	private double prevSUH = 0D;
	private double prevSUB = 0D;
	private double prevUH = 0D;
	private double prevUB = 0D;
	private double prevS = 0D;
	private double defValue = -1;

	private boolean isOracle12c = false;

	/* is the Database an Oracle12c container db */
	private boolean isCDB = false;
        
	/**
	 * Throttles the CDB notice: it is logged when the counter is 0 or above 3, so calls 1, 5, 9
	 * and so on log it.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled= false;
	/**
	 * Stays true until version details are found, so the probes repeat on every poll until then.
	 */
	private boolean isInitCheckNeeded= true;

	/** Member Methods **/

	public static void main(String[] args) 
	{
		OraRollbackTest comp = new OraRollbackTest(args);
		comp.computeMeasures(new Hashtable());
	}

	/* constructor to initialize.. */
	public OraRollbackTest (String[] args) {
		super(args);
		// Two measures per poll: the system undo wait ratio and the undo wait ratio.
		this.setMeasureCount(2);

		userName = getValueForParam("username");

		if(userName == null)
		{
			userName = getValueForParam("user");
		}	
		userPasswd = getValueForParam("password");

		//The instance, if not found is taken as empty
		oraSid = getValueForParam("info");

		// The literal values "NULL" and "none", in any case, count as unset, just like a missing
		// parameter.
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName  = "";

		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
			userPasswd  = "";

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid  = "";
		
		this.setSid(oraSid);
		this.isNewDynamicInfoTest = true;

		if(isPassive)
		{
			defValue = -5;

		}

		queryStmt = "select class, count "
				+ "from v$waitstat "
				+ "where class in "
				+ "('system undo header', 'system undo block', 'undo header', 'undo block')";

		queryStmt1 = "SELECT sum(value) FROM V$SYSSTAT WHERE name in ('db block gets', 'consistent gets')";

	}

	public void computeMeasures(Hashtable params)
	{
		if(isInitCheckNeeded)
		{
			// The Data Guard check sits inside the init block, so it repeats whenever the version
			// lookup failed before.
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug ,reportingName);
			
			ArrayList dbDetails = new ArrayList();
			 dbDetails = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			// Needs at least three entries: index 0 is the major version as an Integer, 1 the CDB
			// flag and 2 the multitenant flag, both as "true"/"false" strings.
			if (dbDetails!=null && dbDetails.size() > 2)
			{
				int verDetails = (Integer)dbDetails.get(0);
				if((((String)dbDetails.get(1)).equalsIgnoreCase("true")))
				{
					this.isCDB = true;
				}
				
				
				// The multitenant flag is read only for version 12 or later, so older databases
				// always take the plain getConnection path.
				if (verDetails >= 12)
				{
					this.isOracle12c = true;
					if((((String)dbDetails.get(2)).equalsIgnoreCase("true")))
					{
						this.isMultitenantDb = true;
					}
					
				}
				isInitCheckNeeded = false;//version details found, no need to check again
			}
			else
			{

				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+ targetHost + " reportingName :" + reportingName+ " Port :" + this.portNo + " SID :" + oraSid);
			}
		}
		

		// No measure is added when the Data Guard status is missing or when a non-primary database
		// is only MOUNTED.
		if(isDataguardEnabled)
		{
			Hashtable dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug ,reportingName);
			if(dataGuardStatus == null || dataGuardStatus.size() == 0)
			{
				return;
			}
			ArrayList dgDetails = (ArrayList)dataGuardStatus.get(reportingName+":"+oraSid);
			if(dgDetails == null || dgDetails.size() <= 0)
			{
				return;
			}
			// Index 2 of the details holds the database role and index 3 the open mode.
			String database_role = (String)dgDetails.get(2);
			String open_mode = (String)dgDetails.get(3);
			if(!database_role.equalsIgnoreCase("PRIMARY"))
			{
				if (open_mode.equalsIgnoreCase("MOUNTED"))
				{
					return;
				}
			}
		}

		double sysUndoHdr = 0.0,
				sysUndoBlk = 0.0,
				undoHdr = 0.0,
				undoBlk = 0.0,
				sess = 0.0;
		double rollbackGets = 0;
		double rollbackWaits = 0;
		double s1 = 0;
		double sg5 = 0;

		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try
		{
			// A multitenant container database is skipped entirely, and a non-CDB gets a service
			// connection instead.
			if(this.isMultitenantDb)
			{
				if(this.isCDB)
				{
					// the test is not run against a CDB; log this only now and then
					if(msgLogCounter>3 || msgLogCounter == 0)
					{
						logToErrorFile("INFO", "OraRollbackTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo + " SID :" + oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}
				else
				{
					// Get the connection to the Non-CDB container
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
				}
			}
			else
			{
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
			}
			if(conn == null)
			{
				logToErrorFile("Error  :", entity,"Connection is null targetHost:"+ targetHost + " reportingName :" + reportingName+ " Port :" + this.portNo + " SID :" + oraSid);
				return;
			}
			try
			{
			 stmt = conn.createStatement();
			}
			catch (Exception e) 
			{
				logToErrorFile("Error :","OraRollbackTest Failed to Create Statement targetHost:" + targetHost + "  reportingName :" + reportingName+ " Port :" + portNo + " SID :" + oraSid, e.toString());
				e.printStackTrace();
				try {
									if(conn != null) {
										conn.close();
									}
								
								} catch(Exception	ex) {
                } 
				return;
            }
			rs = stmt.executeQuery(queryStmt);

			// Rows for other classes are ignored, and a class with no row keeps its value of 0.
			while(rs.next())
			{
				String name = rs.getString(1);
				if(name.equalsIgnoreCase("system undo header"))
					sysUndoHdr = rs.getDouble(2);
				else if(name.equalsIgnoreCase("system undo block"))
					sysUndoBlk = rs.getDouble(2);
				else if(name.equalsIgnoreCase("undo header"))
					undoHdr = rs.getDouble(2);
				else if(name.equalsIgnoreCase("undo block"))
					undoBlk = rs.getDouble(2);
			}
			rs.close();
			rs = stmt.executeQuery(queryStmt1);
			// The sum yields one row; if none is returned, sess stays 0.
			while(rs.next())
			{
				sess = rs.getDouble(1);
			}

			double ratio = 0D;
			// counters went backwards (e.g. instance restart): no valid diff
			if(prevSUH > sysUndoHdr ||
					prevSUB > sysUndoBlk ||
					prevUH > undoHdr ||
					prevUB > undoBlk ||
					prevS  > sess)
			{
				// Both measures are reported as -1, and the prev fields still take the new values,
				// so the next poll differences from this baseline.
				ratio = -1;
				rollbackGets = -1;
			}
			else
			{
				// Example: if system undo header and block waits rise by 3 and 2, undo waits rise
				// by 20 and gets rise by 1000, then ratio = 5*100/1000 = 0.5 and rollbackGets =
				// 20*100/1000 = 2.0.
				double	diff1 = (sysUndoHdr - prevSUH)
						+ (sysUndoBlk - prevSUB),
						diff2 = (undoHdr - prevUH)
						+ (undoBlk - prevUB),
						diff = sess - prevS;
				
				// With no new gets, both measures are 0 instead of a division by zero, which would
				// yield Infinity or NaN.
				if(diff == 0)
				{
					ratio = 0D;
					rollbackGets = 0D;
				}
				else
				{
					ratio = (diff1 * 100) / (diff);
					rollbackGets = (diff2 * 100) / (diff);
				}
			}

			// The list order must match the measure order: ratio first, then rollbackGets.
			ArrayList al = new ArrayList();
			al.add(new Double(ratio));
			al.add(new Double(rollbackGets));
			addNewMeasure(al);
			rs.close();
			stmt.close();
			conn.close();

			// On an exception this point is not reached, so the earlier baseline stays for the
			// next poll.
			prevS = sess;
			prevSUH = sysUndoHdr;
                  	prevSUB = sysUndoBlk;
                  	prevUH = undoHdr;
                  	prevUB = undoBlk;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo+ " SID :" + oraSid, e.toString());
			if(rs != null)
			{
				try {
					rs.close();
				} catch (Exception ex) {
				}
			}
			if(stmt != null)
			{
				try {
					stmt.close();
				} catch (Exception ex) {
				}
			}
			if(conn != null)
			{
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			// No measure is added for this poll; only the error message is recorded.
			this.errorMsg = new String("Exception while executing  OraRollbackTest for target: "+targetHost);
		}
		finally
		{
			// The resources are closed again here on every path, and any errors from closing are
			// ignored.
			if(rs != null)
			{
				try {
					rs.close();
				} catch (Exception ex) {
				}
			}
			if(stmt != null)
			{
				try {
					stmt.close();
				} catch (Exception ex) {
				}
			}
			if(conn != null)
			{
				try {
					conn.close();
				} catch (Exception ex) {
					
				}
			}
		}
	}

}
