/*
 * Uploads per-lock-type detail rows for the five measures of SybLockTest. Each public *_dd method
 * passes an index from 0 to 4 to uploadSybDD. uploadSybDD refreshes the ht_lockDetails table on
 * the test object through updateLockDetails. It then writes one line per lock type, dividing each
 * count by the process run period, and calls uploadResults. updateLockDetails calls
 * sp_egmonitor_dd 1 and reads the first row's thirteen columns. It maps each column position to a
 * lock type name and stores that column's comma-separated values as a list. execFlag and
 * lastExecTime limit the query to once per measurePeriod, so calls made within that period reuse
 * the stored table.
 */
import com.eg.EgDbInfo;
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class works along with the class SybLockTest. <br>
 * It collects the per lock type details into SybLockTest <br>
 * and uploads them. <br>
 */
public class SybLockTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	private String driver= "com.sybase.jdbc2.jdbc.SybDriver";
	
	/**
	 * Equals the number of named cases in getLockType and sets how many result columns
	 * updateLockDetails reads.
	 */
	private int lockTypesCount = 13;

	public SybLockTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Index 0 writes both the request value (list item 0) and the wait value (list item 1). The
	 * other methods write the single list item matching their index.
	 */
	public void Lock_requests_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {
		uploadSybDD(methodName,measureName,reportingName,portNo,
				siteName,info,msmtHost,msmtTime,state,testObject,0);
	}

	public void Lock_waits_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {
		uploadSybDD(methodName,measureName,reportingName,portNo,
				siteName,info,msmtHost,msmtTime,state,testObject,1);   	
	}

	public void Avg_lock_wait_time_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {
		uploadSybDD(methodName,measureName,reportingName,portNo,
				siteName,info,msmtHost,msmtTime,state,testObject,2);   	
	}

	public void Lock_timeouts_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {
		uploadSybDD(methodName,measureName,reportingName,portNo,
				siteName,info,msmtHost,msmtTime,state,testObject,3);   	
	}

	public void Dead_locks_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {
		uploadSybDD(methodName,measureName,reportingName,portNo,
				siteName,info,msmtHost,msmtTime,state,testObject,4);    
	}

	/**
	 * The arguments are forwarded to uploadResults by position, in the same order the public
	 * methods pass them.
	 */
	private void uploadSybDD(String s_DDPath, String s_QueryPlanPath, String s_InstanceName, String s_Host,
			String s_DbName, String s_DbType, String s_Hardware, String num_Hrs, String num_To_Ret, EgTest testObject,int type) {
		try {

			SybLockTest sybTestObj = (SybLockTest)testObject;

			// This value is the divisor that turns raw counts into rates. For example, 120
			// requests over a period of 60 gives 2.0, which is then formatted by
			// EgDbInfo.formatValue. When the period is 0, the raw values are uploaded unchanged.
			long processRunPeriod = SybLockTest.getProcRunPeriod(sybTestObj.measurePeriod);

			updateLockDetails(sybTestObj);

			Enumeration keys = sybTestObj.ht_lockDetails.keys();
			// An empty table means the refresh failed or returned no usable columns, so the method
			// returns without uploading.
			if(!keys.hasMoreElements())return;
			// Hashtable enumeration order is not defined, so the order of lock-type lines can
			// differ between runs.
			while(keys.hasMoreElements())
			{
				String lockType = (String)keys.nextElement();
				// A list shorter than the requested index makes get throw. The outer catch then
				// abandons the whole upload, including lines already added.
				ArrayList arrVal = (ArrayList)sybTestObj.ht_lockDetails.get(lockType);
				if(type ==0)
				{
					String s_LockRequestVal = (String)arrVal.get(0);
					String s_LockWaitVal = (String)arrVal.get(1);
					// A blank request value drops the line for that lock type. The wait value is
					// not checked on its own.
					if(!(s_LockRequestVal == null || s_LockRequestVal.trim().length()==0))
					{
						double dblQetQry = 0, dblQueryDur=0;
						// If either value fails to parse, both are left as raw strings, but the
						// line is still added.
						try{
							dblQetQry = Double.parseDouble(s_LockRequestVal);
							dblQueryDur = Double.parseDouble(s_LockWaitVal);

							if(processRunPeriod!=0){
								double tempQetQry = dblQetQry/processRunPeriod;
								double tempQueryDur = dblQueryDur/processRunPeriod;
								s_LockRequestVal = EgDbInfo.formatValue(String.valueOf(tempQetQry));
								s_LockWaitVal = EgDbInfo.formatValue(String.valueOf(tempQueryDur));
							}

						}catch(Exception exc){}
						addLine(lockType+fieldSep+s_LockRequestVal
						+fieldSep+s_LockWaitVal);
					}
				}
				else
				{
					// list item 1 is lock waits, 2 is average wait time, 3 is timeouts and 4 is
					// deadlocks.
					String s_Val = (String)arrVal.get(type);

					if(!( s_Val == null || s_Val.trim().length()==0) )
					{
						double dblTotalTxn = 0;

						try{

							dblTotalTxn = Double.parseDouble(s_Val);

							if(processRunPeriod!=0){
								double tempTotalTxn = dblTotalTxn/processRunPeriod;
								s_Val = EgDbInfo.formatValue(String.valueOf(tempTotalTxn));
							}

						}catch(Exception exc){}
						addLine(lockType+fieldSep+s_Val);
					}

				}
			}

			uploadStatus = uploadResults(s_DDPath,s_QueryPlanPath,s_InstanceName,s_Host,
					s_DbName,s_DbType,s_Hardware,num_Hrs,num_To_Ret);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}//end uploadSybDD


	private void updateLockDetails(SybLockTest testObj){
		// A negative timeSinceLastTest skips the refresh and leaves the stored table as it is.
		if(testObj.timeSinceLastTest<0)
			return;
		// Once measurePeriod has passed since the last run, the refresh is allowed again.
		if((System.currentTimeMillis()-testObj.lastExecTime) >= testObj.measurePeriod){
			testObj.execFlag = true;
		}
		if(!testObj.execFlag)
			return;
		// The table is cleared before connecting, so a failed connection leaves it empty.
		// uploadSybDD then returns at its emptiness check.
		testObj.ht_lockDetails.clear();

	    SybConnection jdbcConn  = null;
	    ResultSet jdbcRs = null;
		
		jdbcConn = getConnection(testObj.targetHost ,testObj.portNo,testObj.user,testObj.pwd);
		if(jdbcConn == null)
		{
			// Returning here skips the lastExecTime update at the end of the method.
			return;
		}
		SybStatement jdbcSt = null;
		String exec = "sp_egmonitor_dd 1";
		
		try{
			jdbcSt =(SybStatement)jdbcConn.createStatement();
			jdbcRs = jdbcSt.executeQuery(exec);
			// Only the first row is read; column i holds the comma-separated values for lock type
			// i.
			if(jdbcRs.next())
			{
				for(int i=1; i<=lockTypesCount; i++)
				{
					storeLockDetails(i,jdbcRs.getString(i),testObj);
				}
			}
			// execFlag is cleared only after a successful read. On an exception it stays true, so
			// the next call queries again.
			testObj.execFlag = false;
		}catch(Exception exe){
			exe.printStackTrace();
		}finally{
			closeRs( jdbcRs );
			closeStmt(jdbcSt);
			closeConn(jdbcConn);		
		}

		testObj.lastExecTime = System.currentTimeMillis();
	}


	/**
	 * When getTokens returns null, nothing is stored for that lock type, and no line is written
	 * for it later.
	 */
	private void storeLockDetails(int i,String statistics,SybLockTest testObj){

		String lockType = getLockType(i);

		ArrayList tempArrl = EgSybaseTest.getTokens(statistics, ",");

		if(tempArrl!=null){
			testObj.ht_lockDetails.put(lockType,tempArrl);
		}

	}
	
	/**
	 * Maps 1 to 13 onto lock type names. Any other value gives an empty string.
	 */
	private String getLockType(int val)
	{
		 String lockType  ="";
		switch(val)
		{
			case 1 : lockType = "Exclusive Table";
				break;

			case 2 : lockType = "Shared Table";
				break;

			case 3 : lockType = "Exclusive Intent";
				break;


			case 4 : lockType = "Shared Intent";
				break;

			case 5 : lockType = "Exclusive Page";
				break;

			case 6 : lockType = "Update Page";
				break;

			case 7 : lockType = "Shared Page";
				break;

			case 8 : lockType = "Exclusive Row";
				break;

			case 9 : lockType = "Update Row";
				break;

			case 10 : lockType = "Shared Row";
				break;

			case 11 : lockType = "Next-Key";
				break;

			case 12 : lockType = "Exclusive Address";
				break;
			
			case 13 : lockType = "Shared Address";
				break;
			
			default : break;
		}//end switch
		
		return lockType;
	}


	/**
	 * Builds the same jdbc:sybase:Tds:host:port URL as the other classes. It returns null on any
	 * exception, and updateLockDetails checks for that.
	 */
	private SybConnection getConnection(String server, String port, String user,String passwd) {
    	
		SybConnection conn = null;
		try {
			Class.forName(driver);
			String dbURL = "jdbc:sybase:Tds:" + server + ":"+port;
		    Properties props = new Properties();
		    props.put("user", user);
		    props.put("password", passwd);
		    props.put("charset", "iso_1");
		    props.put("IS_CLOSED_TEST", "INTERNAL");
		    conn = (SybConnection) DriverManager.getConnection(dbURL,props);
			
		}
		catch(Exception e){
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}
	 /** 
	 * Closes the specified result set. Nothing happens if it is null.
	 */
	private void closeRs(ResultSet rs) {
		if(rs != null) {
			try {
				rs.close();
			} catch(Exception e) {
			} finally { rs = null; }
		}
	}
	/** 
	 *	Closes the specified  statement. Nothing happens if it is null.
	 */ 
	private void closeStmt(SybStatement stmt) {
		if(stmt != null) {
			try {
				stmt.close();
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable t) {
				t.printStackTrace();
			} finally { stmt = null; }
		}
	}
	/** 
	 *	Closes the specified connection. Nothing happens if it is null.
	 */ 
	private void closeConn(SybConnection conn) {
		if(conn != null) {
			try {
				conn.close();
			} catch(Exception e) {
				e.printStackTrace();				
			} catch(Throwable t) {
				t.printStackTrace();
			} finally {conn = null;}
		}
	}
}
