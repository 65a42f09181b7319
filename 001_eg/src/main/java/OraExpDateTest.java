/*
 * Connects to an Oracle database, reads each account's expiry date from dba_users, and reports two
 * measures: how many accounts have already expired and how many expire within No_Of_days days. The
 * constructor reads the connection parameters once. Each computeMeasures call first looks up the
 * version, container and Data Guard details until that lookup succeeds. It then skips the round
 * for a CDB or a mounted standby, and otherwise runs the query. Per-account details are left in
 * expired_al and nearingExpiry_al as flat triplets for the detail class to read, and freeTest
 * empties them.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class OraExpDateTest This Test Class will query the db and fetch the remaining days
 * for all the Users and will compute the Number of expired and nearing expired users.
 * Info :SID
 * user : User Name to Login to the data base
 * Password : Password to Login to the data base
 * No_Of_days : Number of days to be computed for Nearing Expiry
 * 
 * Note: This test will not run for CDB and will run only on PDB.
 * First time, msgLogCounter is incremented to 1, if it crosses 3,code comes into the loop and sets the counter to zero, it helps to write the error
 * messages in the error file. Next time, it will straight enter the loop.
 *
 */

public class OraExpDateTest extends GenericTest {

	private String oraSid = "";
	private String username = "" ;
	private String password = "";
	private String noOfDays = "";
	/**
	 * Flat list with three entries per expired account: user name, expiry date as yyyy-MM-dd
	 * HH:mm:ss, and days since expiry as a positive number. A new list is built on each round that
	 * reaches the query loop.
	 */
	public ArrayList expired_al=null;
	/**
	 * Same triplet layout for accounts with 0 to No_Of_days days left, but the remaining days are
	 * kept as the raw text from the query.
	 */
	public ArrayList nearingExpiry_al=null;
	private long defValue = -1;
	private double NoOfDays_d = 0;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles the CDB notice: it is logged when the counter is 0 or above 3, then the counter is
	 * reset and incremented. So calls 1, 5, 9 and so on log it, and the calls between stay silent.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version details are found, so a failed lookup, including the Data Guard
	 * check, is retried on the next call.
	 */
	private boolean isInitCheckNeeded = true;

	public OraExpDateTest(String[] args) {
		super(args) ;
		setMeasureCount(2);
		isDynamicInfoTest = true;
		username = getValueForParam("user") ;
		password = getValueForParam("password") ;
		noOfDays = getValueForParam("No_Of_days") ;
		oraSid = getValueForParam("info") ;
		
		// The literal values NULL or none, in any case, are treated as not set, the same as a
		// missing parameter.
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL")|| oraSid.equalsIgnoreCase("none"))
		{
		oraSid= "";
		}
		
		if(username == null || username.equalsIgnoreCase("NULL")|| username.equalsIgnoreCase("none"))
		{
		username= "";
		}
		
		if(password == null || password.equalsIgnoreCase("NULL")|| password.equalsIgnoreCase("none"))
		{
		password= "";
		}
		
		if(noOfDays == null || noOfDays.equalsIgnoreCase("NULL")|| noOfDays.equalsIgnoreCase("none"))
		{
		noOfDays= "";
		}
		setSid(oraSid);
		isNewDynamicInfoTest = true;
		if (isPassive == true) {
			defValue = -5;
		}
		
	}	

	public void computeMeasures(Hashtable params) {
		if(isInitCheckNeeded){
			this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.username,this.password, this.debug,this.reportingName);

			ArrayList alOracleVersionDetail = new ArrayList();

			// The list is read by position: 0 holds the major version as an Integer, 1 the CDB
			// flag and 2 the multitenant flag, both strings compared with true. Fewer than three
			// entries counts as a failed lookup.
			alOracleVersionDetail = ConnectionManager.getOracleVersionDetail(this.reportingName + ":" + this.oraSid);
			if (alOracleVersionDetail != null && alOracleVersionDetail.size() > 2)
			{
				int oraMajorVersion = (Integer) alOracleVersionDetail.get(0) ;

				if( ((String) alOracleVersionDetail.get(1)).equalsIgnoreCase("true") ) {
					this.isCDB = true ;
				}
				if(oraMajorVersion >= 12) {
					this.isOracle12c = true ;
					// The multitenant flag is honoured only from version 12 on, so older releases
					// take the ordinary connection path.
					if( ((String) alOracleVersionDetail.get(2)).equalsIgnoreCase("true") ) {
						this.isMultitenantDb = true ;
					}
				}
				this.isInitCheckNeeded = false;
			}
			else {
				logToErrorFile("Error  :",this.entity,"Failed to find the Oracle version detail for targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
			}
		}
		
		// With Data Guard present, role and open mode are fetched on every call. An empty status
		// or no entry under the reportingName:SID key ends the round with no measures.
		if(isDataguardEnabled){

			Hashtable getDGStatus = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug,this.reportingName);
			if (getDGStatus== null ||getDGStatus.size() ==0 ){
				return;
			}
			
			ArrayList htEntry = (ArrayList) getDGStatus.get(this.reportingName + ":" + this.oraSid);
			if(htEntry == null || htEntry.size() <= 0)
			{
				return;
			}
			String database_role = (String) htEntry.get(2) ;
			String open_mode = (String) htEntry.get(3) ;
		
			// A database whose role is not PRIMARY and that is only mounted is skipped for this
			// round without running the query. A primary, or an open standby, goes on.
			if ( !database_role.equalsIgnoreCase("PRIMARY") && open_mode.equalsIgnoreCase("MOUNTED")) {
				return; 
			}
		}

		Connection conn = null ;
		Statement smtm = null;
	        ResultSet rs = null;
	        java.util.Date sysdate=null;
	        String query="";
		double date=-5;
		double expiredRemind=-5;

		try
		{
			// A multitenant CDB is never queried; a multitenant PDB uses the service connection,
			// and any other database uses the ordinary connection.
			if(isMultitenantDb) {
				if(isCDB) {
					/* If Multitentant database is a CDB database, then it will not go past this code */
					if(msgLogCounter>3 || msgLogCounter==0)
					{  
						logToErrorFile("INFO",""+"OraExpDateTest doesnot run for CDB : ","targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						msgLogCounter=0;
					}
					msgLogCounter++;
					return;
				}else{
					conn = ConnectionManager.getOraServiceConn(this.entity, this.targetHost,this.portNo,this.oraSid, this.username, this.password, this.debug);
				}
			}else{
		  	 conn = ConnectionManager.getConnection(this.entity, this.targetHost,this.portNo,this.oraSid, this.username, this.password, this.debug);
			}	

		  if(conn == null)
		  {
             logToErrorFile("Error  :",this.entity,"Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				System.out.println("[OraExpDateTest] connection is null for:"+this.targetHost+" currentTime:"+new java.util.Date());
		    return;
		  }

		// trunc(expiry_date - sysdate) gives whole days left, negative once the date has passed:
		// 2.6 days left gives 2, and 1.4 days past gives -1. Accounts with no expiry date are left
		// out.
		query="select username, expiry_date , sysdate,trunc((expiry_date-sysdate)) day_remind from dba_users where expiry_date is not null";
		
		System.out.println("[OraExpDateTest] -------- Query ---------"+query);

		try {
			smtm = conn.createStatement();
	
		} catch (Exception e) {
			logToErrorFile("Error :","OraExpDateTest"+" Failed to Create Statement"+
					" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
			e.printStackTrace();
    	try
			{
				if(conn!=null)
				conn.close();
			}
			catch(Exception e1)
			{
				/*...Ignore..*/
			}
			return;
		}

		rs = smtm.executeQuery(query);
		
		String newBounceDate="";
		int expiredCount=0;
		int nearingExpiredCount=0;
        // An empty or non-numeric No_Of_days makes parseDouble throw here. The outer catch logs
        // it, so no measures are added for that round and the detail lists keep their previous
        // contents.
        NoOfDays_d = Double.parseDouble(noOfDays);
		expired_al=new ArrayList();
		nearingExpiry_al=new ArrayList();
	
		ArrayList measureList = new ArrayList();

		while(rs!=null && rs.next())
		{
		    String uName=	rs.getString(1);
		    String expiryDate = rs.getString(2);
		    String newDate = rs.getString(4);

		    if(newDate != null && newDate.length()>0)
				date = Double.parseDouble(newDate);

		    // HH is the 24-hour field, so 13:00 is formatted as 13 and 00:30 as 00:30.
		    SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		    // Parses the driver's text of the expiry date from its start and formats it back, so
		    // stored dates use the yyyy-MM-dd HH:mm:ss pattern.
		    String newExpiryDate = formatter.format( formatter.parse( expiryDate, new ParsePosition( 0 ) ) );

		    System.out.println("[OraExpDateTest]=========>date:"+date);              
		    System.out.println("[OraExpDateTest]=========>username:"+uName);
		    System.out.println("[OraExpDateTest]=========>expirydate:"+newExpiryDate);              
		    System.out.println("[OraExpDateTest]=========>remainingdate:"+newDate);
            // Negative days mean expired. This check and the next one cannot both hold, so a row
            // lands in at most one list.
            if(date < 0)
            {
             expiredCount++;
             expired_al.add(uName);
             expired_al.add(newExpiryDate);
             if(newDate!=null && newDate.length()>0)
             expiredRemind = Double.parseDouble(newDate);
             // Stores the days past as a positive double, so a day_remind of -7 is recorded as the
             // string 7.0.
             if(expiredRemind < 0){
			     expiredRemind = expiredRemind < 0 ? -expiredRemind : expiredRemind;
		       }
              String expRemDate= String.valueOf(expiredRemind);
              expired_al.add(expRemDate);
            }

          // Both bounds are inclusive: with No_Of_days 7, accounts with 0 through 7 days left are
          // counted, so one expiring today (0) counts as nearing, not expired.
          if( date >=0 && date <=NoOfDays_d  )
          {
                 nearingExpiredCount++;
                 nearingExpiry_al.add(uName);
                 nearingExpiry_al.add(newExpiryDate);
                 nearingExpiry_al.add(newDate);
		  }
		}
		// Order matters: the expired count comes first and the nearing count second, matching the
		// two measures set in the constructor.
		measureList.add(new Double(expiredCount));
		measureList.add(new Double(nearingExpiredCount));
		System.out.println("[OraExpDateTest] ------------ measureList=========>"+measureList);
		addNewMeasure(measureList);

		if(rs != null)
			rs.close();

		if(smtm != null)
			smtm.close();

	    if(conn != null)
		    conn.close();
		  
		}
		catch(Exception ex)
		{
			logToErrorFile("Error :","OraExpDateTest computeMeasures()"+
					" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
			ex.printStackTrace();
		}
		finally
		{
		// Closes again in case an exception skipped the closes above; a failure from any of these
		// closes is ignored.
		try
		{
			if(rs!=null)
				try
				{
					rs.close();
				}
			catch(Exception e)
				{
			/*...Ignore...*/
				}
			if(smtm!=null)
				try
				{
					smtm.close();
				}
			catch(Exception e)
				{
			/*...Ignore...*/
				}
            if(conn!=null)
				try
				{
					conn.close();
				}
			catch(Exception e)
				{
			/*...Ignore...*/
				}
		}
		catch(Exception e)
		{
    	    System.out.println("[OraExpDateTest] Could not connect to the database: "+e.getMessage());
		}
	}		
}

	/**
	 * Replaces both detail lists with empty ones, so a later detail read finds no rows until the
	 * next round reaches the query.
	 */
	public void freeTest(){

		expired_al=new ArrayList();
		nearingExpiry_al=new ArrayList();
	}


	/**
	 * Runs the test standalone, once a second without end; the empty Hashtable is enough because
	 * computeMeasures does not read its params argument.
	 */
	public static void main(String[] args) 
	{
		OraExpDateTest obj = new OraExpDateTest(args);	
		
		while (true) 
		{
			try 
			{
				obj.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
