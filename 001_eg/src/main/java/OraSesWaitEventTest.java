/*
 * Samples per-session wait statistics from an Oracle database, grouped by wait class, and reports
 * for each class how much waiting happened since the previous run. computeMeasures first settles
 * whether Data Guard and a multitenant layout apply, then skips mounted non-primary databases and
 * container roots. For the rest it queries the session wait views and diffs each session's
 * counters against the snapshot kept in previous. Per-class totals go out through addNewMeasure,
 * while per-session detail is left in DDhash for OraSesWaitEventTest_DD to turn into drilldown
 * rows. Each successful run replaces previous, so the first run after start or after an error only
 * sets the baseline.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraSesWaitEventTest extends GenericTest{
	public String username = "";
	public String password = ""; 
	public String oraSid = "";
	/**
	 * Snapshot from the last successful run: wait class to a table of SID to the six-item row list
	 * built in computeMeasures; deltas are taken against it.
	 */
	Hashtable previous = new Hashtable();
	/**
	 * Per-session detail of the latest run: wait class to SID to a seven-item list of SID, class,
	 * user, program, delta waits, seconds waited and average wait. Only classes with at least one
	 * qualifying session appear.
	 */
	public Hashtable DDhash;
	/**
	 * Two values are reported per wait class: the summed average wait and the count of sessions
	 * that waited.
	 */
	private static final int i_measureCount = 2;

	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	//To Check Oracle Version Detail and DataGuard Status
	private boolean isInitCheckNeeded = true;



	/**
	 * Resets drilldown data so that no rows from an earlier run are served.
	 */
	public void freeTest(){
		DDhash=new Hashtable();
	}
	public OraSesWaitEventTest(String[] args){
		super(args);
		setMeasureCount(i_measureCount);
		// The user name may come under either username or user; the literal NULL or none, in any
		// case, means an empty value, as it does for password and info.
		username = getValueForParam("username");
		if(username == null){
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;
		
		if(username == null || (username.equalsIgnoreCase("NULL"))||(username.equalsIgnoreCase("none"))){ 
			username = "";
		}
		if(password == null || (password.equalsIgnoreCase("NULL"))||(password.equalsIgnoreCase("none"))){ 
			password = "";
		}			
		if(oraSid == null || (oraSid.equalsIgnoreCase("NULL"))||(oraSid.equalsIgnoreCase("none"))){ 
			oraSid = "";
		}
		setSid(oraSid);	
	}
	public void computeMeasures(Hashtable params){		
		
		// Stays set until the version lookup succeeds; a failed lookup logs and leaves the flag
		// set, so both checks repeat on the next call.
		if (isInitCheckNeeded){
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, 
			username, password, debug, reportingName);
			
			ArrayList oracleVersionInfo = new ArrayList();
			//Check For Oracle version 12c And isCDB Option
			oracleVersionInfo = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// The list holds the version as an Integer, then the CDB flag and the multitenant flag
			// as strings; the multitenant flag is read only for version 12 and above.
			if(oracleVersionInfo != null && oracleVersionInfo.size() > 2){
				int oracleVersion = (Integer)oracleVersionInfo.get(0);
				String isCDB_Value = (String)oracleVersionInfo.get(1);
				if(isCDB_Value.equalsIgnoreCase("true")){
					isCDB = true;
				}
				if(oracleVersion >= 12){
					isOracle12c = true;
					String multiTenantValue = (String)oracleVersionInfo.get(2);
					if(multiTenantValue.equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				
				isInitCheckNeeded = false;
			}else{
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			}
		}


		// An empty status, or a role other than PRIMARY with the database only MOUNTED, ends the
		// run with no measures and leaves previous as it was.
		if(isDataguardEnabled){
			Hashtable dgstatusHastable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, 
			username, password, debug, reportingName);
			if(dgstatusHastable == null || dgstatusHastable.size() == 0){
				return;
			}
			ArrayList dgStatusDetail = (ArrayList)dgstatusHastable.get(reportingName+":"+oraSid);
			if(dgStatusDetail == null || dgStatusDetail.size() <=0 ){
				return;
			}
			String databaseRole = (String)dgStatusDetail.get(2);
			String databaseMode = (String)dgStatusDetail.get(3);
			if((!(databaseRole.equalsIgnoreCase("PRIMARY")))&&(databaseMode.equalsIgnoreCase("MOUNTED"))){
				return;
			}
		}
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Joins each session's per-class wait totals to its session row on SID and serial#. It
		// leaves out wait class number 6 and sessions whose user name does not sort after '0',
		// which includes null ones.
		String query = "select a.sid,a.serial#,nvl(b.username,'0') username,b.machine,b.program, a.wait_class,a.total_waits,a.time_waited from v$session_wait_class a, v$session b where a.wait_class# <> 6 and a.sid=b.sid and a.serial#=b.serial# and b.username > '0' ";
		double total_waits = -5, time_waited = -5 ;
		
		
		 try {
			 if(isMultitenantDb){
				if(isCDB){
					
					// Logs on the first skipped run and then on every fourth: the counter goes 1,
					// 2, 3, 4, and at 4 it logs and restarts at 1.
					if(msgLogCounter > 3 || msgLogCounter == 0){
						logToErrorFile("INFO","OraSesWaitEventTest doesnot run for CDB : ", "targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return ;
				}else{
					// Pluggable databases are reached through a service connection, all others
					// through the plain connection.
					con = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password, debug);
				}
			 }else{
				con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password, debug);
			 }
			 
			if(con == null){
				logToErrorFile("Error :","OraSesWaitEventTest"," Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
          		return;	   
			}
			try {
				stmt = con.createStatement();
			}catch (Exception e) {
				logToErrorFile("Error :","OraSesWaitEventTest Failed to Create Statement targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
				e.printStackTrace();
				try {
					if(con != null){
						con.close();
					}
				} catch (Exception ex2) {
				}
				return;
			}
			rs = stmt.executeQuery(query);

			Hashtable ht = null;
			ArrayList tempArr = null;
			String sid="", serial="", username="", program="", wait_class="";
			double sum_avg_wait=0, sum_wait_per_sec=0, val=0;
			Hashtable tempHash=new Hashtable();
			ArrayList tempList = new ArrayList();
				
			while(rs.next()){
				tempArr = new ArrayList();
				sid = rs.getString("SID");
				serial = rs.getString("SERIAL#");
				username = rs.getString("USERNAME");
				program = rs.getString("PROGRAM");
				wait_class = rs.getString("WAIT_CLASS");
				total_waits = rs.getDouble("TOTAL_WAITS");			
				time_waited = rs.getDouble("TIME_WAITED");
					
				// A missing, blank or literal null program becomes '-', so drilldown rows always
				// have a value.
				if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0){
					program = "-";
				}
				// Row layout read later by index: 0 SID, 1 wait class, 2 total waits, 3 time
				// waited, 4 user, 5 program.
				tempArr.add(sid);
				tempArr.add(wait_class);
				tempArr.add(new Double(total_waits));
				tempArr.add(new Double(time_waited));
				tempArr.add(username);
				tempArr.add(program);
					
				// Rows are keyed by SID alone within a class, so if two rows share a SID in one
				// class, the later one wins.
				if(tempHash.containsKey(wait_class)){

					ht = (Hashtable)tempHash.get(wait_class);
					ht.put(sid,tempArr);

					tempHash.put(wait_class,ht);					
				}else{
						
					ht = new Hashtable();
					ht.put(sid,tempArr);	
					tempHash.put(wait_class,ht);
				}
			}
				
			try{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			    if (con != null) con.close();
			}catch(Exception e){}
			
			// Replaced before the loop so that drilldown shows only this run's sessions.
			DDhash=new Hashtable();
			Enumeration enSysClass = tempHash.keys();
			Hashtable valueHash = new Hashtable();
			Hashtable delVal;
			ArrayList valueArr = null;
				
			while(enSysClass.hasMoreElements()){
				valueArr = new ArrayList();
				sum_avg_wait=0;
				sum_wait_per_sec=0;
				val=0;
		
				String tmpClass = (String)enSysClass.nextElement();
				
				ht = (Hashtable)tempHash.get(tmpClass);
				delVal = (Hashtable)previous.get(tmpClass);
	
				// A class or session absent from previous has no baseline and is skipped, so the
				// first run reports no measures at all.
				if(delVal == null) continue;
				Enumeration enSysKey = ht.keys();
				Hashtable tmpHt = new Hashtable();
					
				while(enSysKey.hasMoreElements()){	
					String tmpKey = (String)enSysKey.nextElement();				
					ArrayList rsArrTmp = (ArrayList)ht.get(tmpKey);
					ArrayList delValArr = (ArrayList)delVal.get(tmpKey);
					
					if(delValArr == null) continue;	
					
					if(delValArr != null){
						double deltatwaits=0,deltatwaited=0;
						double t_w=0,t_w1=0,t_wd=0,t_wa=0,t_wad=0;
				
						t_w = ((Double)rsArrTmp.get(2)).doubleValue();
						t_w1 = ((Double)delValArr.get(2)).doubleValue();		
						t_wa = ((Double)rsArrTmp.get(3)).doubleValue();
						t_wad = ((Double)delValArr.get(3)).doubleValue();
						// Each delta is taken only when the counter did not drop. After a drop,
						// such as a new session reusing the SID, the delta stays 0 and the session
						// is not counted.
						if(t_w >= 0.0 && t_w1 >= 0.0){

							if(t_w >= t_w1)
								deltatwaits = t_w - t_w1;
							else
								t_wd = t_w1;
						}
	
						if(t_wa >= 0.0 && t_wad >= 0.0){
								
							if(t_wa >= t_wad)
								deltatwaited = t_wa - t_wad;
							else
								t_wd = t_wad;
						}
						
						ArrayList delList = new ArrayList();
						String tmp_class=(String)rsArrTmp.get(1);
						String tmp_user=(String)rsArrTmp.get(4);
						String tmp_prgm=(String)rsArrTmp.get(5);
							
						
						// Dividing by 100 turns hundredths of a second into seconds. Example: time
						// waited going from 1500 to 1800 and total waits from 10 to 40 gives 300 /
						// 100 = 3.0 seconds over 30 waits, an average of 0.1 seconds per wait.
						if(deltatwaits > 0 && deltatwaited>0){
							
							val = val + 1;
							double r_waited = 0;
							r_waited = deltatwaited/100;
							sum_wait_per_sec = sum_wait_per_sec + r_waited;
							delList.add(tmpKey);
							delList.add(tmp_class);
							delList.add(tmp_user);
							delList.add(tmp_prgm);
							delList.add(new Double(deltatwaits));
							delList.add(new Double(r_waited));
							double avg_wait=0;
							avg_wait=r_waited/deltatwaits;
							delList.add(new Double(avg_wait));
							sum_avg_wait = sum_avg_wait + avg_wait;														
							tmpHt.put(tmpKey,delList);												
						}
					}					
				}
	
				if(tmpHt.size() > 0){					
					DDhash.put(tmpClass,tmpHt);
				}
				// A class that has a baseline is reported even when no session qualified, with
				// zeros.
				valueArr.add(new Double(sum_avg_wait));
				valueArr.add(new Double(sum_wait_per_sec));
				valueArr.add(new Double(val));	
				valueHash.put(tmpClass,valueArr);				
			}
			enSysClass = valueHash.keys();
			
			while(enSysClass.hasMoreElements()){
				
				ArrayList tmpArr = new ArrayList();
								
				String tmpKey = (String)enSysClass.nextElement();
				ArrayList valueArrTmp = (ArrayList)valueHash.get(tmpKey);			
											
				double tmpSumAvgWait = ((Double)valueArrTmp.get(0)).doubleValue();
				double tmpSumWaitSecond = ((Double)valueArrTmp.get(1)).doubleValue();
				double tmpVal = ((Double)valueArrTmp.get(2)).doubleValue();
							
				// The measure carries the summed average wait and the session count, in that
				// order.
				tmpArr.add(new Double(tmpSumAvgWait));		
				tmpArr.add(new Double(tmpVal));
				addNewMeasure(tmpKey,tmpArr);				
			}
			// The raw snapshot, not the deltas, becomes the next baseline.
			previous = (Hashtable)tempHash.clone();
		}catch (Exception e) {
			logToErrorFile ("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
			e.printStackTrace();														
			errorMsg = new String("Exception while executing  OraSesWaitEventTest for target: " + targetHost);
			// Dropping the baseline after a failure makes the next run start over rather than diff
			// against older values.
			previous = new Hashtable();						
		}finally{
			
            try {
            	if (rs != null)
            		rs.close();
                if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
            }catch (Exception entityException) {
				System.out.println("Exception Occured in ["+this.getClass().getName()+"].computeMeasures() in finally block :"+entityException.toString());
			}
		}
	}
	/**
	 * Runs a single collection cycle with the command-line arguments, which only sets a baseline.
	 */
	public static void main(String[] args){
		
		Hashtable test = new Hashtable();
		OraSesWaitEventTest ofh = new OraSesWaitEventTest(args);
		ofh.computeMeasures(test);
	}
}
