/*
 * Reports Oracle corrupt data blocks per datafile by querying v$database_block_corruption joined
 * to v$datafile. Rows are grouped by datafile name into two tables. ht_val holds the corrupt block
 * counts of each file, and each file's counts are summed into one measure under its name. A
 * "Summary" entry counts the distinct files. ht_DD holds one formatted detail line per corrupt
 * range and is read later by the detail class. The first run probes Dataguard and version details
 * and caches them. Later runs go straight to the gate checks, the query and the reporting.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraCrptBlkTest extends GenericTest {

	/**
	 * Username falls back to the "user" parameter and the SID comes from "info". Null, "NULL" or
	 * "none" in any case all become "", so later connection calls never get null for these three.
	 * The constructor then loads the shared separator.
	 */
	public OraCrptBlkTest(String argStr[]) {

		super(argStr);
		setMeasureCount(1);
		username = getValueForParam("username");
		if(username == null)
			username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;
		if(username == null || username.equalsIgnoreCase("NULL") ||
				username.equalsIgnoreCase("none"))
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL") ||
				password.equalsIgnoreCase("none"))
			password = "";

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
				oraSid.equalsIgnoreCase("none"))
			oraSid = "";

		setSid(oraSid);
		// Double-checked load: the outer test skips the lock once fieldSep is set, and the inner
		// test under syncLock stops two constructors running together from both loading it. If the
		// separator read back is empty, the next constructor tries again.
		if(fieldSep.length() == 0) {
			synchronized (syncLock) {
				if(fieldSep.length() == 0) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					if(testerInfo != null){
						fieldSep = testerInfo.getDDSeparator1();
					}
				}
			}
		}
	}


	/**
	 * Keyed by datafile name, each value a list of detail lines. computeMeasures only adds to it,
	 * so lines build up across runs until freeTest swaps in an empty table.
	 */
	public Hashtable ht_DD = new Hashtable();

	/**
	 * Static, so one separator is shared by every instance; it is placed between the five fields
	 * of each detail line.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");
	public String username = "";
	public String password = "";
	public String oraSid = "";
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Cleared only once the version lookup returns at least three entries, so a failed lookup
	 * makes the next run probe Dataguard and the version again. Until then the multitenant and CDB
	 * flags stay false.
	 */
	private boolean isInitCheckNeeded = true;

	/**
	 * The ht argument is not read. Results reach the framework only through addNewMeasure and
	 * ht_DD, and every early return leaves this run with no measures.
	 */
	public void computeMeasures(Hashtable ht) {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		if(isInitCheckNeeded){
			// logic to check if dataguard is enabled
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			ArrayList oracleVersionList = new ArrayList();
			oracleVersionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Expected layout: index 0 an Integer major version, indexes 1 and 2 strings compared
			// with "true". The multitenant flag is honoured only from version 12 up, so version 11
			// with "true" stays non-multitenant.
			if(oracleVersionList != null && oracleVersionList.size() > 2){
				int oracleLiveVersion = ((Integer)oracleVersionList.get(0)).intValue();
				String isCDBString = (String)oracleVersionList.get(1);
				String isMultitenantString = (String)oracleVersionList.get(2);

				if(isCDBString.equalsIgnoreCase("true"))
					isCDB = true;

				if( oracleLiveVersion >= 12){	// for 12c and above
					isOracle12c = true;
					if(isMultitenantString.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}		
				isInitCheckNeeded = false;
			}else
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);//No I18N
		}

		// The status list is read at index 2 for the role and index 3 for the open mode. The run
		// stops with no measures when the status is unavailable, or when a non-primary database is
		// MOUNTED. A standby opened read-only still goes on to the query.
		if(isDataguardEnabled){
			Hashtable dataGuardMap = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			if(dataGuardMap == null || dataGuardMap.size() == 0)
				return;
			ArrayList dataGuardList = (ArrayList)dataGuardMap.get(reportingName+":"+oraSid);
			if(dataGuardList == null || dataGuardList.size() <= 0)
				return;
			String databaseRole = (String)dataGuardList.get(2);
			String dbOpenMode = (String)dataGuardList.get(3);
			if(!(databaseRole.equalsIgnoreCase("PRIMARY")) && dbOpenMode.equalsIgnoreCase("MOUNTED"))
				return;
		}

		// One row per corrupt range: file number, datafile name, first block, block count, change
		// number at detection and corruption type. The aliases are read back below by their
		// upper-case labels.
		String queryStmt = "select a.file#, b.name, a.block# crpt_blk_num_starts, a.blocks crpt_blks_count, a.corruption_change# scn_detected, a.corruption_type from v$database_block_corruption a, v$datafile b where a.file#=b.file#";

		System.out.println("      queryStmt      "+queryStmt );//No I18N
		try {

			Hashtable ht_val = new Hashtable();
			String file_name = "";
			String tmpCount = "";

			String crpt_blk_num_starts = "";
			String crpt_blks_count = "";
			String scn_detected = "";
			String corruption_type = "";		 

			double numOfCrptfiles = 0;
			int msgsCount = 0;

			// In a multitenant database a CDB root is skipped entirely, while a pluggable database
			// is reached through a service connection. Every other database uses the plain
			// connection.
			if (isMultitenantDb){
				if(isCDB){		// returns if the connected db is CDB											
					// Throttles the info message. The counter is 0 on the first skipped run, so
					// that run logs and leaves the counter at 1. Runs two to four raise it to 4,
					// and the fifth run logs again, so the message appears on skipped runs 1, 5, 9
					// and so on.
					if( ( msgLogCounter > 3)|| (msgLogCounter == 0))
					{
						logToErrorFile("INFO","[OraCrptBlkTest] doesnot run for CDB : ","targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);//No I18N
						msgLogCounter = 0;
					}
					msgLogCounter ++;
					return;
				}
				else
					conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);

			}
			else
				conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);

			if (null == conn) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);//No I18N
				return;
			}

			try {
				stmt = conn.createStatement();
			}
			catch (Exception ex) {
				logToErrorFile("Error :","OraCrptBlkTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());//No I18N
				ex.printStackTrace();
				closeConn(conn);
				return;
			}
			rset = stmt.executeQuery(queryStmt);


			// A file with several corrupt ranges gets one entry per range in both ht_val and
			// ht_DD, so its measure becomes the sum of those ranges.
			while (rset.next()) {
				file_name       = rset.getString("NAME");
				crpt_blks_count = rset.getString("CRPT_BLKS_COUNT");
				String temp_file_num = rset.getString("FILE#");
				crpt_blk_num_starts = rset.getString("CRPT_BLK_NUM_STARTS");
				scn_detected       = rset.getString("SCN_DETECTED");
				corruption_type    = rset.getString("CORRUPTION_TYPE");

				if(!ht_val.containsKey(file_name)){
					ArrayList cblks_Count_List = new ArrayList();
					cblks_Count_List.add(crpt_blks_count);
					ht_val.put(file_name, cblks_Count_List);			
				}
				else
				{
					ArrayList cblks_Count_List = (ArrayList)ht_val.get(file_name);				
					cblks_Count_List.add(crpt_blks_count);
					ht_val.put(file_name, cblks_Count_List);				

				}				

				// Detail line: file number, block count, first block, change number and type, with
				// fieldSep between each pair.
				StringBuffer s1 = new StringBuffer();
				s1.append(temp_file_num);
				s1.append(fieldSep);
				s1.append(crpt_blks_count);
				s1.append(fieldSep);
				s1.append(crpt_blk_num_starts);
				s1.append(fieldSep);
				s1.append(scn_detected);
				s1.append(fieldSep);
				s1.append(corruption_type);
				String str_val = s1.toString();
				if(!ht_DD.containsKey(file_name)){
					ArrayList val_dd_list = new ArrayList();
					val_dd_list.add(str_val);
					ht_DD.put(file_name,val_dd_list);
				}
				else{
					ArrayList val_dd_list1 = (ArrayList)ht_DD.get(file_name);
					val_dd_list1.add(str_val);
					ht_DD.put(file_name,val_dd_list1);

				}

			}// while

			//compute summary measure..which is number of entries in ht_val
			numOfCrptfiles =  ht_val.size();
			ArrayList l = new ArrayList();
			l.add(Double.toString(numOfCrptfiles));
			ht_val.put("Summary",l);	
			//Close the DB objects now

			closeRset(rset);
			closeStmt(stmt);
			closeConn(conn);

			System.out.println(" OraCrptBlkTest  :   ht_val      "+ht_val);


			System.out.println(" OraCrptBlkTest  :  ht_DD      "+ht_DD);


			// Hashtable key order is unspecified. For example, a file with ranges of 3 and 5
			// blocks reports 8.0. A null or non-numeric count throws into the generic catch, so
			// keys not yet reached get no measure in that run.
			Enumeration e = ht_val.keys();

			while(e.hasMoreElements()){

				String key_file_name = (String)e.nextElement();
				ArrayList crptBlks_Count_list = (ArrayList)ht_val.get(key_file_name);

				double tmpVal = 0;

				for(int i = 0; i < crptBlks_Count_list.size(); i++){

					tmpVal += Double.parseDouble((String)crptBlks_Count_list.get(i));
				}

				ArrayList measureList = new ArrayList();
				measureList.add(new Double(tmpVal));

				System.out.println(" OraCrptBlkTest:     measureList      "+measureList);
				if (measureList == null ) continue;
				addNewMeasure(key_file_name,measureList);
			}		
		}
		catch (SQLException e) {
			System.out.println( "Could not connect to the database: "+e.getMessage());	//No I18N
			logToErrorFile("Error :","OraCrptBlkTest Could not connect to the database: targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());//No I18N
		}
		catch (Exception ex) {			
			logToErrorFile("[OraCrptBlkTest] compute Measure()","Exception while uploading ",ex.toString());//No I18N
			logToErrorFile("Error :","OraCrptBlkTest compute Measure() Exception while uploading targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());//No I18N

		}		
		finally {
			try {
				closeRset(rset);
				closeStmt(stmt);
				closeConn(conn);
			} catch (Exception e) {
				e.printStackTrace() ;
			}
		}
	}

	/**
	 * Drops every detail line gathered since the last call, so the next run's ht_DD holds only its
	 * own rows.
	 */
	public void freeTest()		{
		ht_DD = new Hashtable();
	}

	/**
	 * Each closer skips null and swallows any close exception, so it can be called on an object
	 * already closed.
	 */
	void closeRset(ResultSet rset) {
		try {
			if (rset != null) rset.close();     
			rset = null;
		} catch(Exception e) {
			rset = null;
		}
	}

	void closeStmt(Statement stmt) {
		try {
			if (stmt != null) stmt.close();     
			stmt = null;
		} catch(Exception e) {
			stmt = null;
		}
	}

	void closeConn(Connection conn) {
		try {
			if (conn != null) conn.close();     
			conn = null;
		} catch(Exception e) {
			conn = null;
		}
	}

	/**
	 * Runs one measurement from command-line arguments, passing an empty table that
	 * computeMeasures does not read.
	 */
	public static void main (String[] args) {

		OraCrptBlkTest p = new OraCrptBlkTest(args);
		Hashtable oHtDynamicInfo = new Hashtable();
		p.computeMeasures(oHtDynamicInfo);


	}//main
}//classend
