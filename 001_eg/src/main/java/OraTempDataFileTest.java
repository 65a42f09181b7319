/*
 * Collects, for each Oracle temp data file, its allocated, used and free size in MB plus the free
 * share as a percentage, and passes them to the base class as four measures keyed by file name.
 * The constructor reads credentials and the SID from parameters. On each call computeMeasures
 * first caches Data Guard and version flags from ConnectionManager, stops when the database role
 * is not PRIMARY while its status is MOUNTED, then runs one query and turns each returned row into
 * one measure entry.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/** This class reports the allocated, used and free space of the Oracle temp data files.
 */
public class OraTempDataFileTest extends GenericTest {


	public  String oraSid  = null;
	public  String username = null;
	public  String password = null;

	/**
	 * Four values per file, in the order they are added to each measure list: allocated MB, used
	 * MB, free MB and free percent.
	 */
	private static final int i_measureCount=4; 

	private boolean isOracle12c=false;
	private boolean isCDB=false;
	private boolean isMultitenantDb=false;
	private boolean  isDataguardEnabled=false;
	/**
	 * Stays true until version details are found, so the Data Guard and version lookups repeat on
	 * every call until one succeeds.
	 */
	private boolean isInitCheckNeeded=true;



	public OraTempDataFileTest (String args[]) {
		super (args);
		setMeasureCount(i_measureCount);
		username = getValueForParam("username");
		if(username == null){
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest=true;
		// "NULL" and "none", in any letter case, are treated like a missing value and become empty
		// strings.
		if (username == null || username.equalsIgnoreCase("NULL")
		|| username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL")
		|| password.equalsIgnoreCase("none")) {
			password = "";
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
		|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		setSid(oraSid);
	}



	public void computeMeasures(Hashtable   params) {

		if(isInitCheckNeeded) {
			isDataguardEnabled =ConnectionManager.checkDataguardAvailability(entity,   targetHost,   portNo, oraSid, username, password, debug,reportingName);

			ArrayList versionDetailList = new ArrayList();
			versionDetailList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Version details are read by position: index 0 is the major version as an Integer,
			// index 1 a "true"/"false" flag for isCDB, and index 2 a flag read only for version 12
			// and above that sets isMultitenantDb.
			if(versionDetailList!=null &&  versionDetailList.size()>2){
				int major_version =((Integer)versionDetailList.get(0)).intValue();
				String isServiceBased = (String) versionDetailList.get(1);
				if(isServiceBased.equalsIgnoreCase("true")){
					this.isCDB=true;
				}
				if(major_version>=12){
					isOracle12c=true;
					String  oraSchemaName= (String) versionDetailList.get(2);
					if(oraSchemaName.equalsIgnoreCase("true")){
						this.isMultitenantDb=true;
					}
				}
				isInitCheckNeeded=false;
			}else{
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);

			}

		}

		if( isDataguardEnabled) {
			// The status list for this database is read by position: index 2 is the role and index
			// 3 the status; a missing or empty result also ends the call with no measures.
			Hashtable resultsHash= ConnectionManager.getDataGuardStatus(entity,  targetHost,    portNo, oraSid,username,password,debug,reportingName);
			if(resultsHash==null ||resultsHash.size() == 0){
				return;
			}
			ArrayList resultList=(ArrayList)resultsHash.get(reportingName+":"+oraSid);
			if(resultList==null || resultList.size()<=0){
				return;
			}
			String dataGuardRoles=(String) resultList.get(2);
			String dataGuardStatus=(String) resultList.get(3);
			if(! dataGuardRoles.equalsIgnoreCase("PRIMARY") && dataGuardStatus.equalsIgnoreCase("MOUNTED") ){
				return;
			}
		}



		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		// The query joins temp files to the temp space header by tablespace name and file id and converts
		// bytes to MB. For example, 104857600 bytes / 1024 / 1024 = 100 MB.
		String sql= "select a.file_name,(a.allocated_bytes/1024/1024) as \"Allocated_Size(MB)\","+
		"(b.bytes_used/1024/1024) as \"Used_Size(MB)\","+
		"(b.bytes_free/1024/1024) as \"Free_Size(MB)\" from "+

		"(select tablespace_name,file_id,file_name, bytes as allocated_bytes from "+
		"dba_temp_files) a,"+
		"(select tablespace_name,file_id,bytes_used as bytes_used,bytes_free as bytes_free "+
		"from v$temp_space_header) b where a.tablespace_name = b.tablespace_name and a.file_id = b.file_id";

		try {
			// A multitenant database reached without the CDB flag is queried through the
			// service-based connection; every other case uses the SID connection.
			if(isMultitenantDb  && !isCDB) {
				conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
			}else {
				conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
			}
			if (conn == null ) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);
				return;
			}

			try{
				stmt = conn.createStatement();
			}catch(Exception e){
				logToErrorFile("Error :","OraTempDataFileTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid,e.toString());
				e.printStackTrace();
				// The connection is closed here before returning; the finally block still runs
				// after this return.
				try {
					if (conn != null)
						conn.close();
				} catch (Exception e1){

				}
				return;
			}
			rs = stmt.executeQuery(sql);

			double allocatedMB = 0.0;
			double freePct = 0.0;

			while (rs.next()) {

				String fileName				=	rs.getString(1);
				allocatedMB					=	Double.parseDouble(rs.getString(2));
				double usedMB 	 			=	Double.parseDouble(rs.getString(3));
				double freeMB 				= 	Double.parseDouble(rs.getString(4));
				// For example 25 MB free out of 100 MB allocated gives 25 / 100 * 100 = 25.0
				// percent.
				freePct 					=	freeMB/allocatedMB*100;

				ArrayList al = new ArrayList();

				al.add(new Double (allocatedMB));
				al.add(new Double (usedMB));
				al.add(new Double (freeMB));
				al.add(new Double (freePct));
				addNewMeasure(fileName, al) ; 
			}
		} catch (Exception e) {
			logToErrorFile	("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid,e.toString());
			System.out.println("Exception Occured in OraTempDataFileTest.computeMeasures() :" + e.toString());
			return;
		} finally {
			// Result set, statement and connection are closed in reverse order of creation, after
			// both normal completion and the early returns inside the try.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null) 
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (Exception e){
				System.out.println("Exception Occured in OraTempDataFileTest.computeMeasures() in finllay block :" + e.toString());
			}
		}
	}


	/**
	 * Runs a single measurement using the command-line arguments and an empty parameter table.
	 */
	public static void main (String args[]) {
		OraTempDataFileTest  t = new OraTempDataFileTest (args);
		Hashtable	dynamicEntities = new Hashtable();
		t.computeMeasures (dynamicEntities);
	}

}
