/*
 * Polls a clustered Oracle database for each instance's crash-recovery figures from
 * gv$instance_recovery and reports seven numbers per instance through addNewMeasure. Each instance
 * is keyed by a name built in SQL from 'DB0' and its instance id. The constructor reads and
 * normalizes the connection parameters. computeMeasures opens a connection through
 * ConnectionManager.getOraClstrConn, runs the query and converts each column to a Double, using -5
 * where the column is empty. When the query returns no rows, it lists the instances from
 * gv$instance and reports zeros for each instead; the close helpers release JDBC objects without
 * letting close errors escape.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

//test to get detailed information about MTTR
public class OraRacMttrTest extends GenericTest {

	/**
	 * Connection settings filled by the constructor: "NULL", "none" (any case) or empty values
	 * become "", and service stays true only when a usable service name was supplied.
	 */
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	private boolean service = true;
	private String serviceName = "";

	/**
	 * Replaced by a fresh list for every reported instance, so each addNewMeasure call gets its
	 * own list.
	 */
	ArrayList measureList = null;

	public OraRacMttrTest(String[] params) {
		super(params);
		// Seven matches the seven Doubles that computeMeasures adds per instance, in both the
		// normal and the zero-filled path.
		setMeasureCount(7);
		isDynamicInfoTest = true;
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		// The "user" key is tried only when "username" is absent entirely; a value of "none" under
		// "username" is not replaced by "user".
		if (userName == null)
			userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
		// debug turns on only for "true" or "yes" (any case) and is forced off when the key is
		// absent; any other text keeps the inherited value.
		String dbg = getValueForParam("debug");
		if (dbg == null)
			debug = false;
		if (dbg != null
				&& (dbg.equalsIgnoreCase("true") || dbg.equalsIgnoreCase("yes")))
			debug = true;
		// Like the user fallback, "sid" is read only when "orasid" is absent, before placeholder
		// values are normalized to "".
		if (oraSid == null)
			oraSid = getValueForParam("sid");
		if (userName == null || userName.equalsIgnoreCase("NULL")
				|| userName.equalsIgnoreCase("none") || userName.length() == 0)
			userName = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
			oraSid = "";
		if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL")
				|| userPasswd.equalsIgnoreCase("none")
				|| userPasswd.length() == 0)
			userPasswd = "";
		// A missing or placeholder service name turns service off but leaves serviceName as it was
		// read, possibly null.
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL")
				|| serviceName.equalsIgnoreCase("none")
				|| serviceName.length() == 0) {
			service = false;
		}
	}

	/**
	 * Each call opens its own connection and closes it before returning, whether it succeeds,
	 * finds no rows or fails.
	 */
	public void computeMeasures(Hashtable params) {
		StringBuffer SqlBuf = new StringBuffer();

		// The instance key is built in SQL, e.g. inst_id 2 gives "DB02"; sql2 uses the same
		// expression so the fallback rows get matching keys.
		SqlBuf
				.append("select 'DB0'||inst_id DB, ");
		SqlBuf
				.append("TARGET_MTTR,ESTIMATED_MTTR,RECOVERY_ESTIMATED_IOS,TARGET_REDO_BLKS,ACTUAL_REDO_BLKS,");
		SqlBuf
				.append("WRITES_LOGFILE_SIZE, WRITES_AUTOTUNE from gv$instance_recovery order by inst_id");

		String query = SqlBuf.toString();

		if (debug)
			System.out.println("OraRacMttrTest............" + query);

		String sql2 = ("select 'DB0'||inst_id from gv$instance");
		Connection conn = null;
		Statement st1 = null;
		Statement st = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		// Set to 1 as soon as one recovery row is read; it decides whether the zero-filled
		// fallback runs.
		int i = 0;
		try {
			conn = ConnectionManager.getOraClstrConn(entity, targetHost,
					portNo, oraSid, service, serviceName, userName, userPasswd,
					debug);
			// Without a connection nothing is reported for this poll; the finally block still runs
			// but finds nothing to close.
			if(conn == null){
				System.out.println("Connection is null ");
				return;
			}
			st = conn.createStatement();
			rs = st.executeQuery(query);
			while ((rs).next()) {
				i = 1;
				measureList = new ArrayList();

				String info = rs.getString(1);
				info = info.trim();
				// Each of the seven columns is handled the same way: a SQL NULL (getString returns
				// null) or the text "null" becomes "-5", otherwise the trimmed text is kept; e.g.
				// a NULL TARGET_MTTR yields -5.0 in the first slot.
				String targetMttr;
				String tmpTmttr = rs.getString(2);
				if (tmpTmttr != null && !tmpTmttr.equalsIgnoreCase("null")) {
					tmpTmttr = tmpTmttr.trim();
					targetMttr = tmpTmttr;
				} else {
					targetMttr = "-5";
				}
				String estimatedMttr;
				String tmpEstimatedMttr = rs.getString(3);
				if (tmpEstimatedMttr != null
						&& !tmpEstimatedMttr.equalsIgnoreCase("null")) {
					tmpEstimatedMttr = tmpEstimatedMttr.trim();
					estimatedMttr = tmpEstimatedMttr;
				} else {
					estimatedMttr = "-5";
				}
				String recoveryIo;
				String tmpRecoveryIo = rs.getString(4);
				if (tmpRecoveryIo != null
						&& !tmpRecoveryIo.equalsIgnoreCase("null")) {
					tmpRecoveryIo = tmpRecoveryIo.trim();
					recoveryIo = tmpRecoveryIo;
				} else {
					recoveryIo = "-5";
				}
				String targetRedo;
				String tmpTargetRedo = rs.getString(5);
				if (tmpTargetRedo != null
						&& !tmpTargetRedo.equalsIgnoreCase("null")) {
					tmpTargetRedo = tmpTargetRedo.trim();
					targetRedo = tmpTargetRedo;
				} else {
					targetRedo = "-5";
				}
				String actRedo;
				String tmpActRedo = rs.getString(6);
				if (tmpActRedo != null
						&& !tmpActRedo.equalsIgnoreCase("null")) {
					tmpActRedo = tmpActRedo.trim();
					actRedo = tmpActRedo;
				} else {
					actRedo = "-5";
				}
				String writeLog;
				String tmpWriteLog = rs.getString(7);
				if (tmpWriteLog != null
						&& !tmpWriteLog.equalsIgnoreCase("null")) {
					tmpWriteLog = tmpWriteLog.trim();
					writeLog = tmpWriteLog;
				} else {
					writeLog = "-5";
				}
				String writeInst;
				String tmpWriteInst = rs.getString(8);
				if (tmpWriteInst != null
						&& !tmpWriteInst.equalsIgnoreCase("null")) {
					tmpWriteInst = tmpWriteInst.trim();
					writeInst = tmpWriteInst;
				} else {
					writeInst = "-5";
				}

				// This order fixes the measure order. new Double(String) throws
				// NumberFormatException on non-numeric text, which ends the loop; instances
				// already added stay reported and the outer catch prints the exception.
				measureList.add(new Double(targetMttr));
				measureList.add(new Double(estimatedMttr));
				measureList.add(new Double(recoveryIo));
				measureList.add(new Double(targetRedo));
				measureList.add(new Double(actRedo));
				measureList.add(new Double(writeLog));
				measureList.add(new Double(writeInst));
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "info=====" + info);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "targetMttr=====" + targetMttr);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "estMttr=====" + estimatedMttr);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "recover=====" + recoveryIo);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "tgtRedoBlks=====" + targetRedo);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "actRedoBlks=====" + actRedo);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "writeLogSize=====" + writeLog);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "writeAutoTune=====" + writeInst);
				if (debug)
					System.out.println("[OraRacMttrTest]==>" + "measureList=====" + measureList);
				addNewMeasure(info, measureList);
			} // while
			// Closed before the fallback query runs; the finally block closes them again, which
			// the helpers tolerate.
			closeRS(rs);
			closeST(st);
			// no recovery rows: report zeros for every instance
			if (i == 0) {
				// Seven zeros per instance keep the list length equal to the measure count even
				// when recovery data is absent.
				st1 = conn.createStatement();
				rs1 = st1.executeQuery(sql2);
				while ((rs1).next()) // loop throuh all database instance
				{
					String DBInstance = rs1.getString(1);
					DBInstance = DBInstance.trim();
					measureList = new ArrayList();
					measureList.add(new Double(0));
					measureList.add(new Double(0));
					measureList.add(new Double(0));
					measureList.add(new Double(0));
					measureList.add(new Double(0));
					measureList.add(new Double(0));
					measureList.add(new Double(0));
					addNewMeasure(DBInstance, measureList);
				} // while
			}
			// This covers the normal path; the finally block repeats every close so an exception
			// at any step still releases the connection.
			closeRS(rs1);
			closeST(st1);
			closeConn(conn);
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeRS(rs);
			closeST(st);
			closeRS(rs1);
			closeST(st1);
			closeConn(conn);
		}
	}
    
    /**
     * Closes the result set if present and swallows any close exception, so the cleanup calls
     * after it still run.
     */
    void closeRS(ResultSet r){
    	try{
    		if (r != null)
    			r.close();
    		r = null;
    		}catch(Exception e){
    			r = null;
    		}
    }
    void closeST(Statement s){
    	try{
    		if (s != null)
    			s.close();
    		s = null;
    		}catch(Exception e){
    			s = null;
    		}
    }
    void closeConn(Connection c){
    	try{
    		if (c != null)
    			c.close();
    		c = null;
    		}catch(Exception e){
    			c = null;
    		}
    }


	/**
	 * Standalone runner: builds the test from the command-line arguments and polls once a second
	 * forever; an exception in one poll is printed and the loop continues.
	 */
	public static void main(String args[]) {
		OraRacMttrTest dd = new OraRacMttrTest(args);

		while (true) {
			try {

				dd.computeMeasures(new Hashtable());

				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
