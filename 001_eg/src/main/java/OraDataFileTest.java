/*
 * Collects per-data-file block I/O from an Oracle instance on each run and reports it as measures
 * keyed by file name. computeMeasures first reads the Data Guard and version details and repeats
 * that until the version lookup succeeds. It then skips mounted non-primary databases and
 * container databases in multitenant mode, and runs a query joining file statistics to data file
 * names. The query's counters are cumulative, so the method keeps them in prevHash and
 * sum_prevTotalIo. The next run turns them into read and write rates and a share of total I/O.
 * Runs must be sequential, because each run's result depends on the snapshot the previous run
 * left.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDataFileTest extends GenericTest {
	
	private String oraSid;
	private String userName;
	private String userPasswd;
	/**
	 * The values "no" or "false", in any case, strip the directory from each file name; any other
	 * value keeps the full path.
	 */
	private String includePath = "no";
	
	private String queryStmt = null;
	/**
	 * Reported for every measure on a run with no earlier snapshot, and in place of any rate or
	 * percentage that comes out negative.
	 */
	private double defValue = -5.0;

	private boolean isOracle12c = false;
	private boolean isCDB = false;

	/**
	 * Maps each file name to a list of the previous run's cumulative block reads, block writes and
	 * total block I/O, in that order.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * The previous run's total of Total_ios over all files, used as the baseline for the
	 * instance-wide I/O difference.
	 */
	private double sum_prevTotalIo;

	/**
	 * Throttles the CDB message: it is logged when the counter is 0 or above 3, so it appears on
	 * calls 1, 5, 9 and so on.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version detail is read successfully, so the Data Guard and version
	 * checks are retried on every run until then.
	 */
	private boolean isInitCheckNeeded = true;
	
	public static void main(String[] args) {
		OraDataFileTest Obj = new OraDataFileTest(args);
		Obj.computeMeasures(new Hashtable());
	}	

	/**
	 * Initializations of various parameters 
	 * 
	 * @param args
	 */
	public OraDataFileTest(String[] args) {
		super(args);
		//default number of measures
		numOutputFields = 2;

		// "username" takes precedence; "user" is consulted only when it is absent.
		userName = getValueForParam("username");		
		if (userName == null) {
			userName = getValueForParam("user");				
		}

		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		includePath = getValueForParam("includepath");		
		if (includePath == null) {
			includePath = "no";
		}
		
		// The literal values "NULL" and "none", in any case, are treated the same as a missing
		// value.
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {	
			userName = "";
		}

		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
			userPasswd = "";
		}

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		
		setSid(oraSid);

		EgThresholdInfo th = new EgThresholdInfo("agent");
		// The configured measure list overrides the default of 2; more than 2 measures enables the
		// percent-activity value in computeMeasures.
		String[] measures = th.getMeasurementsForTest("OraDataFileTest");
		if (measures != null) {
			numOutputFields = measures.length;
		}

		th = null;	
		
		measureCount = numOutputFields;
		setMeasureCount(measureCount);		
		// Columns 5, 6 and 7 (block reads, block writes, their sum) are later read by position, so
		// their order here must not change.
		queryStmt = "SELECT /*+ rule */ df.file#,df.name,fs.phyrds,fs.phywrts,fs.phyblkrd,fs.phyblkwrt,fs.phyblkrd+fs.phyblkwrt as Total_ios FROM v$filestat fs,v$dbfile df WHERE fs.file#=df.file# ORDER BY fs.phyblkrd+fs.phyblkwrt desc";
		isNewDynamicInfoTest = true;
		
		if (isPassive) {
			defValue = -5;
		}
	}

	public void computeMeasures(Hashtable params) {
	
		if(isInitCheckNeeded == true) {
	
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);

			ArrayList oraVerInfo = new ArrayList();
			oraVerInfo = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid );

			// oraVerInfo contains
			// index 0 --> OracleVersion                          => Integer
			// index 1 --> isCDB                                  => String
			// index 2 --> CDB_MULTITENANTDB                      => String

			if(oraVerInfo != null && oraVerInfo.size() > 2) {
				// The size check above guarantees that indices 0 to 2 exist; their layout is
				// described in the comment above.
				int oraVersion = ((Integer)oraVerInfo.get(0)).intValue();

				if(((String)oraVerInfo.get(1)).equalsIgnoreCase("true"))
					isCDB = true;

				// The multitenant flag is only consulted for version 12 or later; older versions
				// keep isMultitenantDb false.
				if(oraVersion >= 12) {
					isOracle12c = true;
					String multiTentantFlag = (String)oraVerInfo.get(2);
					if(multiTentantFlag.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}

				isInitCheckNeeded = false;
			} else {
				// The flags keep their previous values and isInitCheckNeeded stays true, so the
				// lookup is retried next run; this run goes on as non-multitenant.
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
			}
	
		}
		//check the DB status of the monitored server.
		if(isDataguardEnabled == true) { 
			// The status is looked up under "reportingName:oraSid". A null or empty map, or no
			// entry for this key, ends the run with no measures.
			Hashtable dgStatusInfo = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);

			if (dgStatusInfo == null || dgStatusInfo.size() == 0 ) {
				return;
			}

			ArrayList dgItemValues = (ArrayList)dgStatusInfo.get(reportingName + ":" + oraSid );
			if (dgItemValues != null && dgItemValues.size() > 0) {
				String dbRole 	= (String) dgItemValues.get(2);
				String dbOpenMode 	= (String) dgItemValues.get(3);
				// Index 2 holds the role and index 3 the open mode. A database that is not PRIMARY
				// and is only MOUNTED is skipped.
				if (!dbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED")) {
					return;
			}
		}else {
				return;
		}
		}
		
		double totalIo = 0.0;
		Connection sqlCon = null;
		String queryStart = null;
		Statement stmt = null;
		ResultSet sqlResult = null;		
		try {
			// Three outcomes: a multitenant non-CDB connects through a service connection, a CDB
			// is skipped with a throttled message, and everything else uses a plain connection.
			if(isMultitenantDb == true) {
					if(isCDB == false) {

					sqlCon = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
				}else {
						// OraDataFileTest does not run for CDB
						if(msgLogCounter > 3 || msgLogCounter == 0) {
							logToErrorFile("INFO", "OraDataFileTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
							msgLogCounter = 0;
					}
					msgLogCounter++;
						return;
				}
			}else {
					sqlCon = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
				}

			if (sqlCon == null) {
				logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			} else {
				try {
					stmt = sqlCon.createStatement();
				}
				catch (Exception ex) {
					logToErrorFile("Error :", "OraDataFileTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
					ex.printStackTrace();

					try {
						if(sqlCon != null)
							sqlCon.close();
					}catch(Exception ignore) {}
					return;
				}               
			}
			
			sqlResult = stmt.executeQuery(queryStmt);
			double timeSpent = 0;
			ArrayList rowList = null;
			Hashtable objectHash = new Hashtable();
                        ArrayList objectList = new ArrayList();
                        Hashtable tmpHash = null;
			ArrayList tmpList = null;
			Hashtable curHash = new Hashtable();
                        while (sqlResult.next()) {
                                tmpList = new ArrayList();
                                String fileName = sqlResult.getString("NAME");

                                // For example, "/u01/data/users01.dbf" becomes "users01.dbf".
                                // Without "/", the last backslash is used. With neither,
                                // lastIndexOf gives -1 and substring(0) keeps the whole name.
                                if (includePath.equalsIgnoreCase("no") || includePath.equalsIgnoreCase("false")) {
                                        int fp = fileName.lastIndexOf("/");
                                        if (fp >= 0) {
                                                fileName= new String(fileName.substring(fp+1));
                                        } else {
                                                fp = fileName.lastIndexOf("\\");
                                                fileName= new String(fileName.substring(fp+1));
                                        }
                                }

				double phRs =  sqlResult.getDouble(5);
				double phWs =  sqlResult.getDouble(6);
				double totalios =  sqlResult.getDouble(7);

				totalIo = totalIo + totalios;
				tmpList.add(new Double(phRs));
				tmpList.add(new Double(phWs));
				tmpList.add(new Double(totalios));
				// If two paths reduce to the same name, the later row replaces the earlier one in
				// curHash.
				curHash.put(fileName, tmpList);
			}
			sqlResult.close();
			stmt.close();
			sqlCon.close();

			for (Enumeration keys = curHash.keys(); curHash != null && keys.hasMoreElements(); ) {			
				String key = (String)keys.nextElement();
				ArrayList valueList;
			// On the first run prevHash is empty, so every file gets defValue for each of its
			// measures.
			if(prevHash != null && prevHash.size() > 0)
			{
				ArrayList prevList = (ArrayList)prevHash.get(key);
				ArrayList curList = (ArrayList)curHash.get(key);							
				// A file missing from the previous snapshot gets no measure this run; it is
				// reported from the following run on.
				if(prevList == null || curList == null)
						continue;
					double c_physicalReads = ((Double)curList.get(0)).doubleValue();
					double c_physicalWrites = ((Double)curList.get(1)).doubleValue();
					double c_totalIosPerFile = ((Double)curList.get(2)).doubleValue();				
					double p_physicalReads = ((Double)prevList.get(0)).doubleValue();
					double p_physicalWrites = ((Double)prevList.get(1)).doubleValue();
					double p_totalIosPerFile = ((Double)prevList.get(2)).doubleValue();				
					double differenceReads = c_physicalReads - p_physicalReads;
					double differenceWrites = c_physicalWrites - p_physicalWrites;
					double differenceTotalIosPerFile = c_totalIosPerFile - p_totalIosPerFile;
					// totalIo is the sum over all files this run, so this is the instance-wide
					// difference, and it is the same for every file.
					double differenceTotalIos = totalIo - sum_prevTotalIo;					

					// Only positive differences are divided. For example, reads going from 1000 to
					// 1600 with timeSinceLastTest 300 gives 2.0. Zero stays zero, and negatives
					// become defValue below.
					if (this.timeSinceLastTest > 0) {						
					if (differenceReads > 0) 
							differenceReads = differenceReads/this.timeSinceLastTest;

					if (differenceWrites > 0) 
							differenceWrites = differenceWrites/this.timeSinceLastTest;
				}
				
				double percentActivity = 0;
					// For example, a file difference of 150 against an instance difference of 600
					// gives 25.0. A zero or negative instance difference leaves 0.
					if (differenceTotalIos > 0)
						percentActivity = (differenceTotalIosPerFile / differenceTotalIos) * 100;
					valueList = new ArrayList();
				
					double physicalReads = (differenceReads<0)? defValue : differenceReads;
					double physicalWrites = (differenceWrites<0)? defValue : differenceWrites;
					double activityPercent = (percentActivity<0)? defValue : percentActivity;

					valueList.add(new Double(physicalReads));
					valueList.add(new Double(physicalWrites));					
					// The third value is added only when the threshold configuration defines more
					// than two measures.
					if (measureCount > 2) {
					valueList.add(new Double(activityPercent));
				}	
			}else {							
					valueList = new ArrayList();
					valueList.add(new Double(defValue));
					valueList.add(new Double(defValue));
					if (measureCount > 2) {
					valueList.add(new Double(defValue));
				}
			}
				addNewMeasure(key, valueList);					
		}
		// The snapshot is replaced only after every file has been processed. An exception earlier
		// leaves the previous snapshot for the next run.
		sum_prevTotalIo = totalIo;
		// curHash is a new local table on each run, so the lists shared by this shallow clone are
		// not modified afterwards.
		prevHash = (Hashtable)curHash.clone();
	}
		catch (Exception ex) {
			errorMsg = new String("Exception while executing " + "OraDataFileTest" + " for target: " + targetHost);
			ex.printStackTrace();			
			logToErrorFile("Error", "OraDataFileTest" + " error occured in computeMeasures : " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid  , ex.toString());
		}
		finally {
			// These closes repeat the ones done after the query. Closing an already-closed JDBC
			// object has no effect, and any exception is ignored.
			if (sqlResult != null) {
				try{sqlResult.close();}
				catch (Exception ignore) {}
				}
			if (stmt != null) {
				try{stmt.close();}
				catch (Exception ignore) {}
			}
			if (sqlCon != null) {
				try{sqlCon.close();}
				catch (Exception ignore) {}
			}
		}
		
	}	
}
