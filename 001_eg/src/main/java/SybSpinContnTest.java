/*
 * Samples spinlock counters from a Sybase ASE server, turns them into per-spinlock rates and a
 * contention percentage, and keeps one text line per spinlock for detailed diagnosis. Each
 * computeMeasures call resolves the charset once, opens a fresh connection, checks the server
 * version once, runs the spinlock query and folds rows by spinlock name. It then compares the
 * totals against the snapshot kept from the previous call in PrevSpinLckContHash. Rates therefore
 * need at least two successful runs. The first run only reports placeholder values of -5.
 * SybSpinContnTest_DD reads ddSpinLckContHash, keyed by spinlock name, to emit the diagnosis line
 * for a reported measure.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class SybSpinContnTest extends GenericTest {

    private String user = null;
    private String passwd = null;
    private String s_debug = null;
	private boolean isDebug = false;

	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	/**
	 * Four measures are reported per spinlock, in this order: contention percentage, Grabs rate,
	 * Spins rate and Waits rate.
	 */
	private static final int i_measureCount = 4;
	/**
	 * Shared by all instances and filled lazily from EgTesterInfo; the empty length marks it as
	 * not yet loaded, and the check is repeated inside the lock on sync0 so only one thread loads
	 * it.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Also assigned and closed inside getSybaseVersion, so the version check must finish before
	 * computeMeasures creates its own statement.
	 */
	private SybStatement stmt =null;
	private String s_spinLockQuery = null;
	/**
	 * Snapshot of the previous run's per-name lists (summed Grabs, Spins, Waits as Doubles, then
	 * nine strings), used as the baseline for rate calculation.
	 */
	public Hashtable PrevSpinLckContHash = new Hashtable();
	private boolean isFirstTime = true;
	private boolean isASE15Point7AndAbove = false;
	private boolean validCheckDone = false;
	/**
	 * Maps spinlock name to a one-element list holding the diagnosis line; rebuilt on each run and
	 * read by SybSpinContnTest_DD.
	 */
	public Hashtable ddSpinLckContHash = new Hashtable();       

	/**
	 * Counts runs on pre-15.7 servers so the unsupported-version message is not logged every time.
	 */
	private int msgLogCounter = 0 ;
	private boolean isFirstCheck= true;
	private  String defaultCharSet= "iso_1";


	/*
	 Constructor mainly used to get the user and the password
	 */
	public SybSpinContnTest(String[] s) {
		super(s);
		setMeasureCount(i_measureCount);
		isDynamicInfoTest = true;

		user = getValueForParam("user");
		passwd = getValueForParam("password");

		s_debug = getValueForParam("isdebug");
		try
		{
			// A null or unrecognised value gives false here, because Boolean's string constructor
			// only accepts "true" in any case.
			isDebug = (new Boolean(s_debug)).booleanValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isDebug = false;
		}
		if( fieldSep.length() == 0){
			synchronized (sync0) {
				if( fieldSep.length() == 0){
					EgTesterInfo ti = new EgTesterInfo("agent") ;
					fieldSep = ti.getDDSeparator1();
				}
			}
		}
		StringBuffer sb =  new StringBuffer();
		sb.append("select a.SpinlockName,");
		sb.append("cast(a.Grabs as varchar(50)) Grabs,cast(a.Spins as varchar(50)) Spins, cast(a.Waits as varchar(50)) Waits,");
		sb.append("a.SpinlockSlotID, a.OwnerPID, a.LastOwnerPID,");
		sb.append("b.spid,suser_name(b.suid) as login_name,b.status,b.hostname, b.program_name,");
		sb.append("b.cmd from monSpinlockActivity a ");
		sb.append("left join sysprocesses b on " );
		// The joined process is the current owner when OwnerPID is positive, otherwise the last
		// owner; only spinlocks with Contention above zero are returned, and counters arrive as
		// varchar text parsed later by getDoubleValue.
		sb.append("b.kpid=case when OwnerPID > 0 then OwnerPID ");
		sb.append("when LastOwnerPID > 0 then LastOwnerPID else LastOwnerPID end ");
		sb.append("where Contention>0 ");
		s_spinLockQuery =  sb.toString();
		
	}

/*
computeMeasures reads the spinlock activity, computes the per-second deltas against
the previous run and the contention percentage, and reports them per spinlock.
 */

	public void computeMeasures(Hashtable params) {
		Hashtable spLckCntVal = new Hashtable();
		ddSpinLckContHash.clear();
		if (ddSpinLckContHash != null && ddSpinLckContHash.size() > 0
				&& !ddSpinLckContHash.isEmpty()) {
			ddSpinLckContHash = new Hashtable();
		}
		// The charset must be known before connecting; if the lookup yields nothing the run ends
		// and the lookup is retried next time.
		if (isFirstCheck) {
			String dbCharSet = SybDbStats.getCharSetName(targetHost, portNo,
					user, passwd);
			if (dbCharSet != null && dbCharSet.length() > 0) {
				defaultCharSet = dbCharSet;
				isFirstCheck = false;
			}
			else
			{
				isFirstCheck= true;
				return;
			}

		}

		SybConnection conn = getConnection(targetHost, portNo, user, passwd);
		if (conn == null) {
			logToErrorFile("ERROR:",entity,
					" connection is null "+targetHost);
			return;
		}

		// The version is read and parsed once per instance, even when parsing fails, so the
		// supported-version decision is fixed after the first connection.
		if (!validCheckDone) {
			String version = getSybaseVersion(conn);
			double versionNumber = 0.0;

			try {
				// Only the text before the first space is parsed, e.g. "15.7 ..." gives 15.7; text
				// that does not parse yields 0.0, which counts as below 15.7.
				String versionNum = version.trim();
				if (versionNum.indexOf(' ') > 0) {
					versionNum = versionNum.substring(0, versionNum.indexOf(' '));
				}
				versionNumber = Double.parseDouble(versionNum);
			} catch (Exception e) {
				versionNumber = 0.0;
			}

			if (versionNumber >= 15.7) {
				isASE15Point7AndAbove = true;
			}
			validCheckDone = true;
		}

		// With the counter starting at 0, the message is logged on runs 1, 4, 7 and so on: after a
		// log the counter resets to 0 and is then incremented to 1.
		if (!isASE15Point7AndAbove) {
			// log the unsupported-version message only every few runs
			if (msgLogCounter > 2 || msgLogCounter == 0) {
				logToErrorFile("Info :",
						" SybSpinContnTest support from Sybase ASE 15.7 onwards ",
						targetHost);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			if (conn != null) {
				closeConn(conn);
			}
			return;
		}

		try {
			stmt = (SybStatement) conn.createStatement();
		}
		catch (Exception e) {
			logToErrorFile("Error :","SybSpinContnTest Create Statement ",e.toString());
			e.printStackTrace();
			if (conn != null) {
				closeConn(conn);
			}
			return;
		}

		if (isDebug) {
			System.out.println("[" + this.getClass().getName()+"]-s_spinLockQuery String :: "+s_spinLockQuery );
		}
		ResultSet spinrs = null;
		try {
			spinrs = stmt.executeQuery(s_spinLockQuery);

			String Name = "";
			String SlotID = "";
			String OwnerPID = "";
			String LastOwnerPID = "";
			String spid = "";
			String loginName = "";
			String status = "";
			String hostname = "";
			String pName = "";
			String cmd = "";
			String loginName2 = "";
			String hostname2 = "";
			String pName2 = "";
			String Slot1 = "";
			String Slot2 = "";
			double Grabs = 0;
			double Spins = 0;
			double Waits = 0;
			String s_loopValCnt = "";
			String s_contenPerc ="";
			
			// Columns 2, 3 and 4 hold Grabs, Spins and Waits, despite the variable names they are
			// read into.
			while (spinrs.next()) {
				ArrayList arrspLckCnstList = new ArrayList();
				Name = spinrs.getString(1).trim();
				s_loopValCnt = spinrs.getString(2);
				s_contenPerc = spinrs.getString(3);
				Slot1 = spinrs.getString(4);
				SlotID = spinrs.getString(5);
				OwnerPID = spinrs.getString(6);
				LastOwnerPID = spinrs.getString(7);

				spid = spinrs.getString(8);
				loginName = spinrs.getString(9);
				status = spinrs.getString(10);
				hostname = spinrs.getString(11);
				pName = spinrs.getString(12);
				cmd = spinrs.getString(13);

				Grabs = getDoubleValue(s_loopValCnt);
				Spins = getDoubleValue(s_contenPerc);
				Waits = getDoubleValue(Slot1);
				// Slots that share a spinlock name are summed into one entry per name.
				ArrayList prevSlotList = (ArrayList) spLckCntVal.get(Name);
				// Counters accumulate across slots of the same name, but SlotID, owner and process
				// fields come from whichever row is read last.
				if (prevSlotList != null) {
					Grabs += ((Double) prevSlotList.get(0)).doubleValue();
					Spins += ((Double) prevSlotList.get(1)).doubleValue();
					Waits += ((Double) prevSlotList.get(2)).doubleValue();
				}
				// Missing process data, such as when no process matched the join, becomes "-" so
				// the diagnosis line keeps its field count.
				loginName2 = checkForEmptyValue(loginName);
				spid = checkForEmptyValue(spid);
				status = checkForEmptyValue(status);
				hostname2 = checkForEmptyValue(hostname);
				pName2 = checkForEmptyValue(pName);
				cmd = checkForEmptyValue(cmd);

				arrspLckCnstList.add(new Double(Grabs));// column 1 starts
														// from 0
				arrspLckCnstList.add(new Double(Spins));
				arrspLckCnstList.add(new Double(Waits));
				arrspLckCnstList.add(SlotID);
				arrspLckCnstList.add(OwnerPID);
				arrspLckCnstList.add(LastOwnerPID);
				arrspLckCnstList.add(spid);
				arrspLckCnstList.add(loginName2);
				arrspLckCnstList.add(status);
				arrspLckCnstList.add(hostname2);
				arrspLckCnstList.add(pName2);
				arrspLckCnstList.add(cmd);
				spLckCntVal.put(Name, arrspLckCnstList);
			}// while rs ends here

			double spLock1 = 0;
			double spLock2 = 0;
			double spLock3 = 0;
			double value = -5;
			double contenPerc = -5;
			double Slot1Diff = -5;
			double Slot2Diff = -5;
			double Slot3Diff = -5;
			double lockval1 = -5;
			double lockval2 = -5;
			double lockval3 = -5;
			String DDVal = "";
			// The first successful run only stores a baseline and reports one unkeyed set of four
			// -5 values, since no rate can be computed yet.
			if (isFirstTime) {
				ArrayList arrMeasureList = new ArrayList();
			
				arrMeasureList.add(new Double(value));
				arrMeasureList.add(new Double(value));
				arrMeasureList.add(new Double(value));
				arrMeasureList.add(new Double(value));
				addNewMeasure(arrMeasureList);
				isFirstTime = false;
			}//if isFirstTimes ends 
			else {

				String keyVal="";
				if (spLckCntVal != null && spLckCntVal.size()>0) {
					Enumeration enumerateSpLkCntVal = null;
					enumerateSpLkCntVal = spLckCntVal.keys();
					while (enumerateSpLkCntVal.hasMoreElements()) {
						keyVal = "";
						keyVal = (String) enumerateSpLkCntVal.nextElement();
						// An empty previous snapshot yields -5 placeholders for every current
						// name; a name absent from a non-empty snapshot is skipped for this run.
						if (PrevSpinLckContHash != null && PrevSpinLckContHash.size()>0) {
							ArrayList arrsplckList = (ArrayList) PrevSpinLckContHash.get(keyVal);
							ArrayList arrspLckCntVal = (ArrayList) spLckCntVal.get(keyVal);
							if (arrsplckList == null) {
								continue;
							} 
							else {
								lockval1 = ((Double) arrspLckCntVal.get(0))
										.doubleValue();
								lockval2 = ((Double) arrspLckCntVal.get(1))
										.doubleValue();
								lockval3 = ((Double) arrspLckCntVal.get(2))
										.doubleValue();
								SlotID = (String) arrspLckCntVal.get(3);
								OwnerPID = (String) arrspLckCntVal.get(4);
								LastOwnerPID = (String) arrspLckCntVal.get(5);
								spid = (String) arrspLckCntVal.get(6);
								loginName2 = (String) arrspLckCntVal.get(7);
								status = (String) arrspLckCntVal.get(8);
								hostname2 = (String) arrspLckCntVal.get(9);
								pName2 = (String) arrspLckCntVal.get(10);
								cmd = (String) arrspLckCntVal.get(11);

								spLock1 = ((Double) arrsplckList.get(0))
										.doubleValue();
								spLock2 = ((Double) arrsplckList.get(1))
										.doubleValue();
								spLock3 = ((Double) arrsplckList.get(2))
										.doubleValue();

								Slot1Diff = 0.0;

								Slot1Diff = getDiff(lockval1, spLock1);

								Slot2Diff = 0.0;

								Slot2Diff = getDiff(lockval2, spLock2);

								Slot3Diff = 0.0;

								Slot3Diff = getDiff(lockval3, spLock3);

								contenPerc = 0.0;
								// Contention is the Waits rate as a share of the Grabs rate, e.g.
								// 25 waits per 1000 grabs gives 2.5; with no new grabs it is 0.
								contenPerc = (Slot1Diff > 0) ? (Slot3Diff / Slot1Diff) * 100 : 0.0;

								// The line's field order (slot, owner, last owner, spid, login,
								// status, host, program, cmd) is what the diagnosis output
								// receives.
								StringBuffer buffer = new StringBuffer(150);
								buffer.append(SlotID).append(fieldSep).append(
										OwnerPID).append(fieldSep).append(
										LastOwnerPID).append(fieldSep);
								buffer.append(spid).append(fieldSep).append(
										loginName2).append(fieldSep).append(status)
										.append(fieldSep);
								buffer.append(hostname2).append(fieldSep).append(
										pName2).append(fieldSep);
								buffer.append(cmd);
								DDVal = buffer.toString();
								
								ArrayList arrDdVal= new ArrayList();
								arrDdVal.add(DDVal);
								ddSpinLckContHash.put(keyVal,arrDdVal);

								// Add the new measure to the middle layer
								ArrayList empArray3 = new ArrayList();
								empArray3.add(new Double(contenPerc));// column
																		// 1
																		// starts
																		// from
																		// 0
								empArray3.add(new Double(Slot1Diff));
								empArray3.add(new Double(Slot2Diff));
								empArray3.add(new Double(Slot3Diff));
								// Measures are keyed by spinlock name, matching the key later
								// looked up in ddSpinLckContHash.
								addNewMeasure(keyVal,empArray3);
							}
						} 
						else {
							ArrayList arrMeasureList = new ArrayList();
							arrMeasureList.add(new Double(value));
							arrMeasureList.add(new Double(value));
							arrMeasureList.add(new Double(value));
							arrMeasureList.add(new Double(value));

							addNewMeasure(keyVal, arrMeasureList);
						}
					}
				}
			}// else ends
			// The snapshot is only replaced when the query and processing complete; after an
			// exception the older baseline stays for the next run.
			PrevSpinLckContHash = (Hashtable) spLckCntVal.clone();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The statement and connection are closed on every path, so each run opens a new
			// connection.
			if (spinrs != null) {
				closeRs(spinrs);
			}
			if (stmt != null) {
				closeStmt(stmt);
			}
			if (conn != null) {
				closeConn(conn);
			}
		}
	}

	/**
	 * Drops all diagnosis lines so a later lookup by name finds nothing until the next
	 * computeMeasures run.
	 */
	public void freeTest() {
		ddSpinLckContHash = new Hashtable();       
	}

	// To check the value is null, blank or "none" and to replace it with "-"
	private String checkForEmptyValue(String valToCheck) {

		// Null, empty or "none" (any case) all map to "-"; other values are trimmed.
		String tmp = "";
		if (valToCheck == null || valToCheck.length() == 0 || valToCheck.equalsIgnoreCase("none")) {
			tmp="-";
		}
		else 
			tmp = valToCheck.trim();
		
		return tmp;
	}

	/**
	 * Null, empty, "none" and unparsable text all count as 0, so a bad counter never aborts the
	 * row.
	 */
	private double getDoubleValue(String str) {
		double lVal = 0;
		if (str == null || str.length() == 0 || str.equalsIgnoreCase("none")) {
			lVal = 0;
		} else {
			try {
				lVal = Double.parseDouble(str);
			} catch (Exception e) {
				lVal = 0;
			}
		}
		return lVal;
	}

/*
getDiff returns the per-second increase of a counter since the previous run.
 */

	private double getDiff(double preDiff1, double preDiff2) {
		double CurDiff = 0;

		// A negative previous value or a counter that went down, e.g. after a server restart,
		// yields 0 instead of a negative rate.
		if (preDiff2 < 0) {
			CurDiff = 0;
		} else if (preDiff1 < preDiff2) {
			CurDiff = 0;
		} else {
			CurDiff = (preDiff1 - preDiff2);
			// The increase is divided by timeSinceLastTest, e.g. counters of 2000 then 5000 with
			// timeSinceLastTest 300 give 10.
			if (CurDiff > 0)
				CurDiff = (CurDiff) / timeSinceLastTest;
		}
		return CurDiff;
	}

	/*
	 Get the server Version.
	 */

	private String getSybaseVersion(SybConnection sybConn) {
		String sybaseVer = "";
		String updatedValue = "";
		String tempString = "";
		String aseString = "";
		ResultSet verrs = null;
		try {
			stmt = (SybStatement) sybConn.createStatement();
			verrs = stmt.executeQuery("SELECT @@VERSION");

			while (verrs.next()) {
				tempString = verrs.getString(1);
				// The @@VERSION text is read as alternating name and value tokens split on "/";
				// the loop stops at the value following "Adaptive Server Enterprise", otherwise
				// the last value read is returned.
				StringTokenizer token = new StringTokenizer(tempString, "/");
				updatedValue = "";
				aseString = "";
				while (token.hasMoreTokens()) {
					updatedValue = token.nextToken();

					// Two tokens are taken per pass; if a name has no following value, nextToken
					// throws and the catch returns "".
					sybaseVer = token.nextToken();
					if ((updatedValue.equalsIgnoreCase("Adaptive Server Enterprise"))
							&& ((sybaseVer != null) && (sybaseVer.length() > 0)))
						break;
				}
			}
			if (verrs != null) {
				verrs.close();
				verrs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception sbe) {
			sbe.printStackTrace();
			try {
				if (verrs != null)
					verrs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception closeException) {
			}
			sybaseVer = "";
		}
		return sybaseVer;
	}

/*
Return the Sybaseconnection using the user/password,host/port.
 */
	private SybConnection getConnection(String host, String port, String user,
			String passwd) {
		// Returns null on any failure after logging it, which computeMeasures treats as a reason
		// to skip the run.
		SybConnection conn = null;
		try {
			Class.forName(driver);
			String url = "jdbc:sybase:Tds:" + host + ":" + port;
			
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", passwd);
			// Uses the charset resolved from the server on the first successful check, or "iso_1"
			// before that.
			props.put("charset", defaultCharSet);
		   	props.put("IS_CLOSED_TEST", "INTERNAL");
			props.put("REPEAT_READ", "false");			
			conn = (SybConnection) DriverManager.getConnection(url, props);
			// Auto-commit is off; the connection is only used for reads and is closed at the end
			// of each run.
			conn.setAutoCommit(false);
		} catch (Exception e) {
			logToErrorFile("Error :","Exception while Connection ",e.toString());
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}


	/**
	 * Close failures are ignored; setting the parameter to null affects only this method's copy.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Any Throwable raised while closing is printed and not rethrown, so cleanup of the remaining
	 * resources continues.
	 */
	private void closeStmt(SybStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Like closeStmt, close errors are printed and swallowed so the caller's finally block always
	 * completes.
	 */
	private void closeConn(SybConnection conn) {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	  /**
	   * Just a main method for testing a test. Not needed for actual
	   * execution.
	   */
	  public static void main(String[] args) {
		// A single run only stores the baseline; rates would need a second call on the same
		// instance.
		SybSpinContnTest test = new SybSpinContnTest(args);
		test.computeMeasures(new Hashtable());
	  }

}// SybSpinContnTest  ends
