import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Collects lock rows from monLocks joined to monProcess and reports, per lock type, how many locks
 * are held and their average wait time in seconds.
 */
public class SybLockWaitTest extends GenericTest{

	/*
	 * Attributes
	 */
	private   String  user   = null;
	private  	String  passwd = null;
	private 	String	s_debug= "false";
	private 	boolean isDebug= false;
	private   String  driver = "com.sybase.jdbc2.jdbc.SybDriver";
	private 	final static int i_measureCount = 2;

	public    Hashtable  ddHash = new Hashtable();
	private   String     query  = "";
	private   boolean    isFirstTime    = true;
	private   String     defaultCharSet = "iso_1";

	/**
	 * Public constructor calls super contructor and takes in user parameters
	 * @param  args  User input parameters
	 */
	public SybLockWaitTest(String[] args){
		super(args);
		setMeasureCount(i_measureCount);
		isDynamicInfoTest = true;

		//user & password
		 user      = getValueForParam("user");
		passwd   = getValueForParam("password");
		s_debug = getValueForParam("isdebug");

		try{
			// Any value other than "true" (ignoring case), including null, gives false.
			isDebug = new Boolean(s_debug).booleanValue();
		}
		catch(Exception e){
			e.printStackTrace();
			isDebug = false;
		}

		/*
		 * Query String ==>
		 *  Select a.SPID, a.KPID, b.Login UserName, a.DBID, b.DBName, a.LockID, a.ObjectID, object_name(a.ObjectID) as ObjectName,
		 *  a.LockState, a.LockType, a.LockLevel, a.WaitTime WaitTimeSec, a.PageNumber, a.RowNumber
		 *  From monLocks a,  monProcess b
		 *  Where a.SPID = b.SPID and a.KPID = b.KPID and a.DBID = b.DBID
		 */

		//Query String to be executed on Sybase System
		StringBuffer qryBuff = new StringBuffer();
		qryBuff.append(" Select a.SPID, a.KPID, b.Login UserName, a.DBID, ");
		qryBuff.append(" b.DBName, a.LockID, a.ObjectID, object_name(a.ObjectID) as ObjectName, a.LockState, a.LockType, ");
		qryBuff.append(" a.LockLevel, a.WaitTime WaitTimeSec, a.PageNumber, a.RowNumber ");
		qryBuff.append(" From monLocks a, monProcess b ");
		qryBuff.append(" Where a.SPID = b.SPID and a.KPID = b.KPID and a.DBID = b.DBID ");
		query = qryBuff.toString();
	}

	/**
	 * Gets the LockWait Details and adds one measure per lock type
	 * (lock count and average wait time).
	 * @param  params  the test's parameter table
	 */
   public void computeMeasures(Hashtable params){

		String val="";

		// The charset must be known before connecting because getConnection passes it as a
		// property; until a non-empty name is fetched, every run returns early and retries.
		if (isFirstTime){
			String rsVal = SybDbStats.getCharSetName(targetHost, portNo, user, passwd);

			if (rsVal != null && rsVal.length()>0){
				defaultCharSet = rsVal;
				isFirstTime = false;
			}else{
				isFirstTime = true;
				return;
			}
		}

		// Each run opens its own connection and closes it in the finally block below.
		SybConnection conn=getConnection(targetHost, portNo, user, passwd);
		SybStatement stmt=null;
		ResultSet rs=null;

		if (isDebug){
			System.out.println("[" + getClass().getName() + "]-Query String ::: " +query );
		}

				//If connection is null
		if (conn == null) return;

		//create statement
		try	{
			stmt = (SybStatement) conn.createStatement();
		}catch(Exception e1){
			e1.printStackTrace();
			if(conn!=null) closeConn(conn);
			return ;
		}//end of catch


    	try {
			Hashtable lockList = new Hashtable();
			ArrayList countValue=new ArrayList();
			String spid     = "";
			String kpid			= "";
			String uname		= "";
			String dbid			= "";
			String dbname		= "";
			String lockid		= "";
			String objectid = "";
			String objectname	= "";
			String lockstate= "";
			String locktype	= "";
			String locklevel= "";
			double waittimesec	= 0.0;
			String pagenumber = "";
			String rownumber	= "";
			double totalwaittime = 0.0;

		   rs=stmt.executeQuery(query);
		   while (rs.next()) {

		   	// A fresh list is made per row but only kept when this lock type is seen for the first
		   	// time; for later rows the row is appended to the existing list.
		   	ArrayList ddList = new ArrayList();
			spid     = rs.getString(1);
			kpid     = rs.getString(2);
			uname    = rs.getString(3);
			dbid     = rs.getString(4);
			dbname   = rs.getString(5);
			lockid   = rs.getString(6);
			objectid = rs.getString(7);
			objectname   = rs.getString(8);
			lockstate    = rs.getString(9);
			locktype     = rs.getString(10);
			locklevel    = rs.getString(11);
			waittimesec  = rs.getDouble(12);
			pagenumber   = rs.getString(13);
			rownumber    = rs.getString(14);

			// Fields are joined with "~!~" in query-column order; SybLockWaitTest_DD splits on
			// this separator and expects exactly 14 tokens, so the two must change together.
			val = spid + "~!~" + kpid + "~!~" + uname + "~!~" + dbid + "~!~" + dbname + "~!~" + lockid + "~!~"
				+ objectid + "~!~" + objectname + "~!~" + lockstate + "~!~" + locktype + "~!~" + locklevel + "~!~"
				+ waittimesec + "~!~" + pagenumber + "~!~" + rownumber;

				   		if (isDebug){
				   			System.out.println("[" + getClass().getName() + "]- ::: Query Output ::: " +val );
				   			System.out.println("[" + getClass().getName() + "]-lock_type   ==>" +locktype );
				   			System.out.println("[" + getClass().getName() + "]-waitTimeSec ==>" +waittimesec );
				   		}

				   		// lockList maps lock type to [count, total wait seconds], both kept as
				   		// Double. Example: waits of 2 and 4 on one type give [2.0, 6.0].
				   		if (lockList.containsKey(locktype)){
				   			//updating lockList(locktype) and ddList(locktype)
				   			ArrayList temp = (ArrayList) lockList.get(locktype);

				   			Double prevCount = (Double)temp.get(0);
				   			Double prevTTime = (Double)temp.get(1);
				   			double d_prevCount = prevCount.doubleValue();
				   			double d_prevTTime = prevTTime.doubleValue();

				   			double d_newCount = d_prevCount + 1;
				   			double d_newTTime  = d_prevTTime + waittimesec;

				   			//updating lockList
				   			ArrayList countList = new ArrayList();
				   			countList.add(new Double(d_newCount));
				   			countList.add(new Double(d_newTTime));

				   			//Updating the lockList hash table
				   			lockList.put(locktype, countList);

				   			//updating the dd hashtable
							ArrayList old_dd = (ArrayList) ddHash.get(locktype);
							// The list is changed in place, so the put below only stores the same
							// reference again.
							old_dd.add(val);
							ddHash.put(locktype, old_dd);
				   		}else {

				   			double d_newCount = 1;

				   			//updating  lockList
				   			ArrayList countList=new ArrayList();
				   			countList.add(new Double(d_newCount));
				   			countList.add(new Double(waittimesec));

				   			//Updating the lockList hash table
				   			lockList.put(locktype, countList);

				   			//updating the dd hashtable
				   			ddList.add(val);
				   			ddHash.put(locktype, ddList);
				   		}
		   }//end of while

			if (isDebug){
				System.out.println("[" + getClass().getName() + "]-measure table ==>" + lockList);
			}

			 ArrayList measureList = null;
			 // With no rows, no measure is added at all rather than a zero measure.
			 if (lockList != null && lockList.size()>0){
			 	Enumeration e_lockList = lockList.keys();

			 	while (e_lockList.hasMoreElements()){

	            String ID = (String)e_lockList.nextElement();
	            ArrayList list = (ArrayList)lockList.get(ID);

	            if (list==null) continue;

					Double min = (Double)list.get(0);
					Double Ttime = (Double)list.get(1);

					//Implementation for zero division
					double d_avg = 0;
					double d_Ttime = Ttime.doubleValue();
					double d_num = min.doubleValue();
					// Guards against division by zero. Example: [2.0, 6.0] gives an average of 3.0
					// seconds.
					if (d_num>0){
						d_avg = d_Ttime/d_num;
					}
					measureList = new ArrayList();
					// Order matters: index 0 is the lock count, index 1 is the average wait.
					measureList.add(new Double(d_num));//no of lock type
					measureList.add(new Double(d_avg)); //avg waittime
					if (isDebug){
						System.out.println("[" + getClass().getName() + "]-Final MeasureList ==>" +ID + "-->" + measureList);
						System.out.println("[" + getClass().getName() + "]-dd table      ==>" +ddHash);
					}
					// The lock type name is used as the measure ID, and it is also the key
					// SybLockWaitTest_DD uses to look up the detail rows.
					addNewMeasure(ID,measureList);
				}
			}

			}catch (Exception e) {
		    	logToErrorFile("Error :"," SybLockWaitTest execute query ", e.toString());
				e.printStackTrace();
			}finally {
		      	//close everything
		      	if (rs != null ) closeRs(rs);
		      	// Closed in the reverse order of opening: result set, then statement, then
		      	// connection.
		      	if (stmt != null) closeStmt(stmt);
		      	if (conn != null) closeConn(conn);
		   }//end of finally
		}

		//Resets the detailed diagnosis table
		public void freeTest(){
			// Called between runs so the detail rows from earlier polls are dropped.
			ddHash = new Hashtable();
		}

	/***
	 * This method establishes connction with Sybase Server.
	 * @param String host
	 * @param String  port
	 * @param String  user
	 * @param String  passwd
	 * @return SybConnection conn
	 */
	private SybConnection getConnection(String host, String port, String user,String passwd){

		SybConnection conn = null;
		try {
			//loading driver
		   	Class.forName(driver);
		   	//connecting to db
			String url="jdbc:sybase:Tds:"+host+":"+port;
			Properties prop=new Properties();
			prop.put("user",user);
			prop.put("password",passwd);
			prop.put("charset",defaultCharSet);
			// IS_CLOSED_TEST and REPEAT_READ are driver connection properties passed through as
			// given.
			prop.put("IS_CLOSED_TEST","INTERNAL");
			prop.put("REPEAT_READ","false");
				conn =(SybConnection) DriverManager.getConnection(url,prop);
			// Auto-commit is off; this class only reads, and it never commits.
			conn.setAutoCommit(false);
		}catch(Exception e){
			logToErrorFile("Error :","Exception while Connection ", e.toString());
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}

	/***
	 * This method closes rs
	 * @param ResultSet rs
	 */
	private void closeRs(ResultSet rs){
		//closes resultset
		if (rs != null){
			try{
				rs.close();
				// Setting the parameter to null affects only this local copy, not the caller's
				// reference.
				rs=null;
			}catch(Exception rse){
			}
		}
	}

	/***
	 * This method closes stmt
	 * @param SybStatement stmt
	 */
	private void closeStmt(SybStatement stmt){
		//closes statement
		if (stmt != null){
			try{
				stmt.close();
				stmt=null;
			}catch(Exception se){
				se.printStackTrace();
			}catch(Throwable se){
				se.printStackTrace();
			}
		}
	}

	/***
	 * This method closes connection
	 * @param  SybConnection conn
	 */
	private void closeConn(SybConnection conn){
		//Close connection
		if (conn != null){
			try{
				conn.close();
				conn=null;
			}catch(Exception ce){
				ce.printStackTrace();
			}catch(Throwable ce){
				ce.printStackTrace();
			}
		}
	}

	public static void main(String args[]){
		Hashtable bufferCacheHash=new Hashtable();
		SybLockWaitTest buffCache = new SybLockWaitTest(args);
		buffCache.computeMeasures(bufferCacheHash);
   }
}

/*
END of SybLockWaitTest.java
*/
