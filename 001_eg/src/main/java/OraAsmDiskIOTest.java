/*
 * Turns cumulative ASM disk I/O counters into per-disk rates. Each computeMeasures call reads
 * reads, writes, read errors and write errors for every disk, keyed as "diskgroup:disk". It
 * compares them with the previous sample kept in prevhash and divides each positive difference by
 * timeSinceLastTest. The four resulting values per disk go to addNewMeasure with the disk key.
 * Version and Data Guard setup follow a run-once pattern guarded by isInitCheckNeeded, and a
 * mounted standby or a PDB is skipped before any query. main keeps one instance and calls it every
 * second, so prevhash carries state from one call to the next.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class OraAsmDiskIOTest extends GenericTest {
	private String oraSid = "";
	private String username = "";
	private String password = "";
	private long defValue = -1;
	/**
	 * Holds the previous call's counters per disk key, each as four Doubles in the order reads,
	 * writes, read errors, write errors. It is empty until the first successful query, and while
	 * it is empty every disk gets placeholder values.
	 */
	public Hashtable prevhash = new Hashtable();
	private boolean isOracle12c=false;
	private boolean isCDB=false;
	private int msgLogCounter = 0;
	private boolean isMultitenantDb=false;
	private boolean isDataguardEnabled = false;
	private boolean isInitCheckNeeded = true;
	
	public OraAsmDiskIOTest(String aregv[]) {
		super(aregv);
		// One value per disk for each of read rate, write rate, read error rate and write error
		// rate.
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
		// Only the "user" parameter supplies the user name here.
		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		if (username == null || username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none")) {
			password = "";
		}
		setSid(oraSid);
		if (isPassive)
			defValue = -5;

	}
	
	public void computeMeasures(Hashtable hash) {
		
		// Version details are retried until one lookup succeeds; only the CDB and multitenant
		// flags derived from them are kept.
		if (isInitCheckNeeded) {
			// dataguard availability flag from the db manager
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
					username, password, debug, reportingName);

			ArrayList oracleVersionInfo = new ArrayList();
			oracleVersionInfo = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

			if (null == oracleVersionInfo || oracleVersionInfo.size() <= 2) {
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"
						+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			}

			int majorVersionToConsider = (int) oracleVersionInfo.get(0);

			if (((String) oracleVersionInfo.get(1)).equalsIgnoreCase("true"))
				isCDB = true;

			if (majorVersionToConsider >= 12) {
				isOracle12c = true;
				if (((String) oracleVersionInfo.get(2)).equalsIgnoreCase("true")) {
					isMultitenantDb = true;
				}
			}

			isInitCheckNeeded = false;
		}

		if (isDataguardEnabled) {
			Hashtable dataGuardStatusTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, 
					username, password, debug, reportingName);
			
			if(null == dataGuardStatusTable || dataGuardStatusTable.size() == 0){
				return;
			}
			
			ArrayList dataGuardStatus = (ArrayList) dataGuardStatusTable.get(reportingName+":"+oraSid);
			if(null == dataGuardStatus || dataGuardStatus.size() <= 0){
				return;
			}
			String databaseRole = (String) dataGuardStatus.get(2);
			String databaseOpenMode = (String) dataGuardStatus.get(3);
			
			// skip a mounted standby database
			if(!databaseRole.equalsIgnoreCase("PRIMARY")){
				if(databaseOpenMode.equalsIgnoreCase("MOUNTED")){
					return;
				}
			}
		}

		String DiskGroup_DiskName = "";
		String GroupNumber = "";
		String DiskNumber = "";
		String MountStatus = "";
		String HeaderStatus = "";
		double Read = 0.0;
		double Write = 0.0;
		double ReadErr = 0.0;
		double WriteErr = 0.0;
		String ModeStatus = "";
		String State = "";
		String PhyFilePath = "";
		String rs1="";
		Hashtable diskhashtable = new Hashtable();

		Connection dBCxn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// This return sits inside the try, so the finally block still runs, with null
			// resources that the close helpers skip.
			if (isMultitenantDb && !isCDB) {
				if (msgLogCounter > 3 || msgLogCounter==0) {
					logToErrorFile("INFO", "OraAsmDiskIOTest doesnot run for PDB : ", "targetHost:"
							+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
					
			dBCxn = ConnectionManager.getConnection(entity, targetHost,
					portNo, oraSid, username, password, debug);

			if (dBCxn == null) {
				logToErrorFile("Error  :", entity,
						"Connection is null " + "targetHost:" + targetHost
								+ " reportingName :" + reportingName + " Port :"
								+ portNo + " SID :" + oraSid);
				
				return;
			}

			String SqlQuery="";
			// Column 1 joins the group name and disk name with ':' to form the key; columns 9 to
			// 12 are the cumulative reads, writes, read_errs and write_errs.
			SqlQuery  = "select b.name||':'||a.name diskgp_diskname,a.group_number,a.disk_number,a.mount_status,a.header_status,a.mode_status,a.state,a.path phy_filepath,a.reads,a.writes,a.read_errs,a.write_errs from v$asm_disk a,v$asm_diskgroup b where a.group_number = b.group_number";

			try {
				stmt = dBCxn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :",
						"OraAsmDiskIOTest Failed to Create Statement targetHost:"
								+ targetHost + " reportingName :"
								+ reportingName + " Port :" + portNo + " SID :"
								+ oraSid, e.toString());
				e.printStackTrace();
				closeConn(dBCxn);
				return;
			}
			rs = stmt.executeQuery(SqlQuery);
			while (rs.next()) {
				DiskGroup_DiskName = rs.getString(1);

				Read = Double.parseDouble(rs.getString(9));

				Write = Double.parseDouble(rs.getString(10));
				ReadErr = Double.parseDouble(rs.getString(11));
				WriteErr = Double.parseDouble(rs.getString(12));

				ArrayList arrTemp = new ArrayList();
				arrTemp.add(new Double(Read)); // 0
				arrTemp.add(new Double(Write)); // 1
				arrTemp.add(new Double(ReadErr)); // 2
				arrTemp.add(new Double(WriteErr)); // 3
				// A repeated key overwrites the earlier row, leaving one entry per disk name
				// within a group.
				diskhashtable.put(DiskGroup_DiskName, arrTemp);

			} // end of while loop

			if (diskhashtable == null) {
			} else {

				Enumeration enum11 = diskhashtable.keys();
				while (enum11.hasMoreElements()) {

					String diskKey = (String) enum11.nextElement();
					
					double prev_Read = 0.0;
					double prev_Write = 0.0;
					double prev_ReadErr = 0.0;
					double prev_WriteErr = 0.0;

					double cur_Read = 0.0;
					double cur_Write = 0.0;
					double cur_ReadErr = 0.0;
					double cur_WriteErr = 0.0;

					double diff_Read = 0.0;
					double diff_Write = 0.0;
					double diff_ReadErr = 0.0;
					double diff_WriteErr = 0.0;
				
					double nor_read = 0.0;
					double nor_write = 0.0;
					double nor_readErr = 0.0;
					double nor_writeErr = 0.0;

					// no previous sample yet, so no rate can be computed
					if (prevhash == null || prevhash.size() <= 0) {
						// Every disk gets -5 for all four values on the first sample, because no
						// rate exists yet.
						ArrayList arrDiskBny = new ArrayList();
						arrDiskBny.add(new Double(-5.0));
						arrDiskBny.add(new Double(-5.0));
						arrDiskBny.add(new Double(-5.0));
						arrDiskBny.add(new Double(-5.0));
						System.out.println("[OraAsmDiskIOTest] key==>"+diskKey+" value===>"+arrDiskBny);
						addNewMeasure(diskKey,arrDiskBny);
					} else {

						ArrayList prevarr = new ArrayList();
						prevarr = (ArrayList) prevhash.get(diskKey);

						ArrayList curarr11 = new ArrayList();
						curarr11 = (ArrayList) diskhashtable.get(diskKey);

						// A disk absent from the previous sample gets no measure this call; it
						// gets rates from the next call on.
						if (prevarr == null || curarr11 == null) {
						} else {

							cur_Read = ((Double) curarr11.get(0)).doubleValue();
							cur_Write = ((Double) curarr11.get(1))
									.doubleValue();
							cur_ReadErr = ((Double) curarr11.get(2))
									.doubleValue();
							cur_WriteErr = ((Double) curarr11.get(3))
									.doubleValue();

							prev_Read = ((Double) prevarr.get(0)).doubleValue();
							prev_Write = ((Double) prevarr.get(1))
									.doubleValue();
							prev_ReadErr = ((Double) prevarr.get(2))
									.doubleValue();
							prev_WriteErr = ((Double) prevarr.get(3))
									.doubleValue();

							diff_Read = cur_Read - prev_Read;
							diff_Write = cur_Write - prev_Write;
							diff_ReadErr = cur_ReadErr - prev_ReadErr;
							diff_WriteErr = cur_WriteErr - prev_WriteErr;

							// Only positive differences are divided, so a zero or negative change,
							// such as after a counter reset, reports 0. For example, reads going
							// from 1000 to 1600 with timeSinceLastTest at 60 give 10.0.
							if (diff_Read > 0) {
								nor_read = diff_Read / timeSinceLastTest;
							}
							if (diff_Write > 0) {
								nor_write = diff_Write / timeSinceLastTest;
							}

							if (diff_ReadErr > 0) {
								nor_readErr = diff_ReadErr / timeSinceLastTest;
							}
							if (diff_WriteErr > 0) {
								nor_writeErr = diff_WriteErr / timeSinceLastTest;
							}
							
							// Rounds to at most four decimals with Locale.ROOT, so the separator
							// is '.', which new Double(String) below requires. For example,
							// 10.123456 becomes "10.1235".
							DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.ROOT));
							String nor_readstr = df.format(nor_read);
							String nor_writestr = df.format(nor_write);
							String nor_readErrstr = df.format(nor_readErr);
							String nor_writeErrstr = df.format(nor_writeErr);
							
							ArrayList arrDiskBny = new ArrayList();

							arrDiskBny.add(new Double(nor_readstr));
							arrDiskBny.add(new Double(nor_writestr));
							arrDiskBny.add(new Double(nor_readErrstr));
							arrDiskBny.add(new Double(nor_writeErrstr));
							
							System.out.println("[OraAsmDiskIOTest] key==>"+diskKey+" measurelist===>"+arrDiskBny);
							addNewMeasure(diskKey,arrDiskBny);

						}

					}

				}
				// Hashtable.clone is shallow, so the lists are shared with diskhashtable. That
				// table and its lists are created fresh on each call, so the stored sample does
				// not change afterwards.
				prevhash = (Hashtable)diskhashtable.clone();
				
			}
			// These closes run again in the finally block; the helpers swallow any error from the
			// second close.
			closeRS(rs);
			closeST(stmt);
			closeConn(dBCxn);

		} catch (SQLException e) {
			
			logToErrorFile(
					"ERROR: [OraAsmDiskIOTest] compute Measure()",
					"Could not connect to the database " + "targetHost:"
							+ targetHost + " reportingName :" + reportingName
							+ " Port :" + portNo, e.toString());

			System.out
					.println("[OraAsmDiskIOTest] Could not connect to the database: "
							+ "targetHost:"
							+ targetHost
							+ " reportingName :"
							+ reportingName
							+ " Port :" + portNo + e.getMessage());
		} catch (Exception e) {
			
			logToErrorFile("ERROR:  [OraAsmDiskIOTest] compute Measure()",
					"Exception while uploading " + "targetHost:" + targetHost
							+ " reportingName :" + reportingName + " Port :"
							+ portNo, e.toString());

			}
		finally {
			try {

				closeRS(rs);
				closeST(stmt);
				closeConn(dBCxn);

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	/**
	 * Closes the result set when it is not null and swallows any exception from close; closeST and
	 * closeConn follow the same pattern for statements and connections.
	 */
	void closeRS(ResultSet ref) {
		try {
			if (ref != null) {
				ref.close();
			}
			ref = null;
		} catch (Exception e) {
			ref = null;
		}
	}

	void closeST(Statement ref) {
		try {
			if (ref != null) {
				ref.close();
			}
			ref = null;
		} catch (Exception e) {
			ref = null;
		}
	}

	void closeConn(Connection ref) {
		try {
			if (ref != null) {
				ref.close();
			}
			ref = null;
		} catch (Exception e) {
			ref = null;
		}
	}

	/**
	 * Loops forever with one call per second, printing and surviving any exception. Reusing the
	 * one instance keeps prevhash, so real rates appear from the second pass.
	 */
	public static void main(String args[]) {
		OraAsmDiskIOTest oraasmdiskiotest = new OraAsmDiskIOTest(args);

		while (true)

		{

			try {
				oraasmdiskiotest.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
