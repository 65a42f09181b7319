/*
 * Reports one measure row for each pluggable database listed in v$pdbs, holding its name, open
 * mode, restricted flag and open time. The constructor builds a thin-driver JDBC URL from the
 * host, the port and the "info" parameter. Before querying, computeMeasures uses a version list to
 * decide whether the target qualifies: it must be version 12 or later, and it must not be flagged
 * both multitenant and CDB. For a qualifying target it opens a service connection, runs the query
 * and hands each row to addNewMeasure. The close helpers release the result set, statement and
 * connection, and the finally block runs them again.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraPdbStatusTest_cf extends GenericTest {

		private String strDriver;
		private String strUrl;
		private String strDbHost;
		private String strDbPort;
		private String strOraSid;
		private String strUserName;
		private String strPassword;
		private String strQuery;

		/**
		 * Set once the version list reports a major version of 12 or more; while it stays false,
		 * every call returns before connecting.
		 */
		private boolean isOracle12c=false;
		private boolean checkOracleVersion=true;
		private boolean isCDB=false;
		private boolean isMessageLogged=false;
		private boolean isMultitenantDb=false;
		/**
		 * Throttles the INFO message to the first skipped call and then every fourth one: at 0 it
		 * logs, resets to 0 and increments to 1; it logs again when it reaches 4 (calls 1, 5, 9,
		 * ...).
		 */
		private int msgLogCounter=0;

		public OraPdbStatusTest_cf(String argv[]) {
				super(argv);
				setMeasureCount(measureCount);
				strDbHost = targetHost;
				strDbPort = portNo;
				strOraSid=getValueForParam("info");
				strUserName=getValueForParam("user");
				strPassword=getValueForParam("password");

				strDriver = "oracle.jdbc.driver.OracleDriver";
				// Gives the host:port:sid form of the thin URL, so the "info" parameter is used as
				// an SID.
				strUrl = "jdbc:oracle:thin:@"+strDbHost +":"+strDbPort+":"+strOraSid;
				// The column order here fixes the indexes 1 to 4 read in computeMeasures.
				strQuery = "select name pluggable_database_name,open_mode , restricted Is_Pdb_Restricted, open_time from v$pdbs";
				setConfigInfoTestFlag(true);
				setSid(strOraSid);
		}

		public void computeMeasures(Hashtable params) {

			Statement stmt=null;
			ResultSet resultset=null;
			ArrayList tempAL=new ArrayList();

			// The version check runs until it succeeds; the flag is cleared only once the list holds
			// all three entries, so a null or short list is retried on the next call.
			if(checkOracleVersion == true) {
					ArrayList tempVersionList = ConnectionManager.checkOracleVersion(this.entity,strDbHost,strDbPort,strOraSid,strUserName,strPassword,this.debug);
					if(tempVersionList!=null) {
							if(tempVersionList.size()>2) {
									checkOracleVersion = false;
									// Entry 0 is the major version as an Integer, entry 1 a
									// "true"/"false" CDB flag and entry 2 a multitenant flag; the
									// multitenant flag is read only for version 12 or later.
									int tempVersion = (Integer)tempVersionList.get(0);
									if(((String)tempVersionList.get(1)).equalsIgnoreCase("true"))
											isCDB=true;
									if(tempVersion>=12) {
											isOracle12c=true;
											if(((String)tempVersionList.get(2)).equalsIgnoreCase("true"))
													isMultitenantDb=true;
									}
							}
					}
			}
			// Below version 12, or while no version list has been read, the call adds no measure.
			if(!isOracle12c) {
					if(msgLogCounter>3 || msgLogCounter==0){
							String errMsg = " OraPdbStatusTest_cf support from Oracle12C onwards ";
							logToErrorFile("INFO :", errMsg, "targetHost:"+this.targetHost+"  reportingName :"+this.reportingName + " Port :" + portNo + " SID :" + strOraSid);
							msgLogCounter=0;
					}
					msgLogCounter++;
					return;
			}
			
			// Targets flagged both multitenant and CDB are skipped with the same throttled
			// message; every other 12c target goes on to the query.
			if(isMultitenantDb && isCDB) {
					if(msgLogCounter>3 || msgLogCounter==0){
							String errMsg = "OraPdbStatusTest_cf doesnot run for CDB : ";
							logToErrorFile("INFO", errMsg, "targetHost:"+this.targetHost+"  reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.strOraSid);
							msgLogCounter=0;
					}
					msgLogCounter++;
					return;
			}
			Connection conn= ConnectionManager.getOraServiceConn(this.entity, strDbHost, strDbPort, this.strOraSid, this.strUserName, this.strPassword, this.debug);

			try {
					if(conn==null){
							String msg = "Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.strOraSid;
							logToErrorFile("Error  :", entity, msg);
							return;
					}
					try {
							// On failure the connection is closed here before returning, and the
							// finally block still runs the close helpers.
							stmt = conn.createStatement();
					} catch (Exception e) {
							logToErrorFile("Error :", "OraCdbStatusTest_cf Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.strOraSid,e.toString());
							e.printStackTrace();
							closeConn(conn);
							return;
					}
					resultset=stmt.executeQuery(strQuery);
					while(resultset.next()){
							ArrayList MeasureAL = new ArrayList();
							String pluggable_database_name = resultset.getString(1);
							// Null, empty or "none" (any case) becomes "-", so each row always
							// carries four strings; the other three columns use the same rule.
							if((pluggable_database_name == null)||(pluggable_database_name.length() == 0)||(pluggable_database_name.equalsIgnoreCase("none")))
							{
									pluggable_database_name = "-";
							}
							String open_mode = resultset.getString(2);
							if((open_mode == null)||(open_mode.length() == 0)||(open_mode.equalsIgnoreCase("none")))
									open_mode = "-";
							String is_pdb_restricted = resultset.getString(3);
							if((is_pdb_restricted == null)||(is_pdb_restricted.length() == 0)||(is_pdb_restricted.equalsIgnoreCase("none")))
									is_pdb_restricted = "-";
							String open_time = resultset.getString(4);
							if((open_time == null)||(open_time.length() == 0)||(open_time.equalsIgnoreCase("none")))
									open_time = "-";

							MeasureAL.add(pluggable_database_name);
							MeasureAL.add(open_mode);
							MeasureAL.add(is_pdb_restricted);
							MeasureAL.add(open_time);
							// Each v$pdbs row becomes its own measure row, ordered name, open
							// mode, restricted, open time.
							addNewMeasure(MeasureAL);
					}
					// Resources are closed here on success and again in finally; each helper
					// catches its own exceptions, so the second pass cannot throw out of the
					// method.
					closeRs(resultset);
					closeStmt(stmt);
					closeConn(conn);
					return;
			} catch (Exception e) {
					String errMsg = entity+" ComputeMeasures() exception while uploading reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.strOraSid;
					logToErrorFile("Error  :", errMsg, e.toString());
					e.printStackTrace();
			} finally {
					try{
							closeRs(resultset);
							closeStmt(stmt);
							closeConn(conn);
					}catch(Exception e){
							e.printStackTrace();
					}
			}
	}
		/**
		 * Discards close errors silently, while the statement and connection helpers print the
		 * stack trace.
		 */
		private void closeRs(ResultSet rs){
				try{
						if(rs !=null ){
								rs.close();
								rs=null;
						}
				} catch(Exception e){
				}
		}
		private void closeStmt(Statement st){
				try{
						if(st !=null ){
								st.close();
								st=null;
						}
				} catch(Exception e){
						e.printStackTrace();
				}catch(Throwable e){
						e.printStackTrace();
				}
		}
		private void closeConn(Connection conn){
				try{
						if(conn !=null ){
								conn.close();
								conn=null;
						}
				} catch(Exception e){
						e.printStackTrace();
				}catch(Throwable e){
						e.printStackTrace();
				}
		}
		/**
		 * Runs one collection pass with an empty parameter table, taking its configuration from
		 * the command-line arguments.
		 */
		public static void main(String[] args) {
				Hashtable ht = new Hashtable();
				new OraPdbStatusTest_cf(args).computeMeasures(ht);
		}
}
