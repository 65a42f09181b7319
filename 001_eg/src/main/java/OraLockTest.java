/*
 * Polls an Oracle instance for locks held in a mode above NULL, joined to their sessions and
 * locked objects, and reports two measures: total lock count and average lock time. The
 * constructor reads connection parameters and include/exclude lock-type lists, then builds the
 * query text once. Each computeMeasures call does a version/CDB check until it succeeds, skips a
 * mounted non-primary Data Guard standby, connects, runs the query and appends one
 * separator-joined detail row per result to al_LockDDData. OraLockTest_DD reads totalLocks and
 * those rows, and freeTest replaces the row list.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraLockTest extends GenericTest
{
	/**
	 * notInList and inList hold comma-separated quoted lock-type literals, and stay empty when no
	 * filter was given.
	 */
	public String oraSid, userName, userPasswd, notInList = "", inList = "";
	private String queryStmt;
	private String fieldSep = "";
	public ArrayList al_LockDDData = new ArrayList();
	private double defValue = -1;
	/**
	 * Reset to -1 near the start of each computeMeasures run and set to the summed lock count only
	 * when a query completes.
	 */
	public double totalLocks = -1;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles the CDB info message: it is logged on calls 1, 5, 9 and so on, because the counter
	 * is reset after passing 3.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version details are found, so the version check is retried on every cycle
	 * until then.
	 */
	private boolean isInitCheckNeeded = true;

	/**
	 * Stand-alone loop that runs computeMeasures once a second and ignores any exception.
	 */
	public static void main( String[ ] args )
	{
		OraLockTest oltest = new OraLockTest( args );
		for( ; ; )
		{
			try
			{
				oltest.computeMeasures( new java.util.Hashtable() );
				Thread.sleep( 1000 );
			}
			catch( Exception e )
			{
			}
		}
	}

	public OraLockTest( String _args[] )
	{
		super( _args );
		// Two measures, matching the two values added to the list before addNewMeasure.
		setMeasureCount( 2 );
		al_LockDDData = new ArrayList();

		ArrayList al_exclude = new ArrayList();
		ArrayList al_include = new ArrayList();
		isNewDynamicInfoTest = true;

		userName = getValueForParam( "username" );
		if( userName == null )
			userName = getValueForParam( "user" );
		userPasswd = getValueForParam( "password" );
		oraSid = getValueForParam( "info" );

		String LockExcludeList = getValueForParam( "excludeLocks" );
		String LockIncludeList = getValueForParam( "includeLocks" );

		// The literal values "NULL" and "none" count as unset, as does a missing parameter.
		if( userName == null || userName.equalsIgnoreCase( "NULL" ) || userName.equalsIgnoreCase( "none" ) )
			userName = "";
		if( userPasswd == null || userPasswd.equalsIgnoreCase( "NULL" ) || userPasswd.equalsIgnoreCase( "none" ) )
			userPasswd = "";
		if( oraSid == null || oraSid.equalsIgnoreCase( "NULL" ) || oraSid.equalsIgnoreCase( "none" ) )
			oraSid = "";

		if( LockExcludeList != null && LockExcludeList.trim().length( ) > 0 )
		{
			StringTokenizer stk  = new StringTokenizer( LockExcludeList, "," );
			while( stk.hasMoreTokens() )
			{
				String trimed = stk.nextToken().trim();
				// "none" tokens and duplicates are dropped, so "TX, TM,TX,none" yields [TX, TM].
				if( trimed.equalsIgnoreCase( "none" ) ) 
					continue;
				if( !al_exclude.contains( trimed ) )
					al_exclude.add( trimed );
			}
		}
		if( LockIncludeList != null && LockIncludeList.trim().length( ) > 0 )
		{
			StringTokenizer stk  = new StringTokenizer( LockIncludeList, "," );
			while( stk.hasMoreTokens() )
			{
				String trimed = stk.nextToken().trim();
				// "all" and "none" are ignored here, so an include list of just "all" adds no TYPE
				// filter.
				if( trimed.equalsIgnoreCase( "all" ) || trimed.equalsIgnoreCase( "none" ) ) 
					continue;
				if( !al_include.contains( trimed ) )
					al_include.add( trimed );
			}
		}
		setSid( oraSid );

		if( isPassive )
			defValue = -5;
		notInList = "";
		int siz = al_exclude.size();

		// lock types are embedded as SQL literals, so single quotes are doubled
		for( int i = 0; i < siz; i++ )
		{
			notInList += "'" + ( ( String ) al_exclude.get( i ) ).replace( "'", "''" ) + "'";
			if( i!=siz-1 )
				notInList += "," ;
			
		}

		inList = "";
		siz = al_include.size();
		for( int i = 0; i < siz; i++ )
		{
			inList += "'" + ( ( String ) al_include.get( i ) ).replace( "'", "''" ) + "'";
			if( i!=siz-1 )
				inList += "," ;
		}

		// Column order matters: later reads use index 10 for LOCK_TIME, 11 for NUMBER_OF_LOCK, and
		// 12 and 13 for sid and serial#. The inner query counts locks and sums ctime per lmode,
		// ctime, sid and id1 group.
		queryStmt = 	"select b.username,b.osuser,a.lock_mode,c.object_name,c.object_type,c.owner,b.machine,b.terminal,b.program,"+
			"a.lock_time,a.number_of_lock,b.sid,b.serial# from "+
			"(select /*+ordered*/sid,id1,"+
			"decode(lmode,0,'NONE',1,'NULL',2,'ROW SHARE',3,'ROW EXCLUSIVE',4,'SHARE',5,'SHARE ROW  EXCLUSIVE',6,'EXCLUSIVE')\tas \"LOCK_MODE\","+
			"count(lmode) AS \"NUMBER_OF_LOCK\" ,sum(ctime) AS \"LOCK_TIME\" "+
			"from v$lock ";
		
		// Tracks whether a WHERE exists so the LMODE condition is joined with AND or starts the
		// clause; with only TX included the text becomes " WHERE TYPE IN ('TX') AND LMODE > 1".
		boolean bl_where = false;
		if( inList.length( ) > 0 )
		{
			bl_where = true;
			queryStmt += " WHERE TYPE IN (" + inList + ") ";
		}
		if( notInList.length( ) > 0 )
		{
			if( !bl_where )
			{
				queryStmt += " WHERE ";
				bl_where = true;
			}
			else
				queryStmt += " AND " ;
			queryStmt += " TYPE NOT IN (" + notInList + ") ";
		}
		if( bl_where )
			queryStmt += "AND ";
		else
			queryStmt += " WHERE ";

		// LMODE > 1 leaves out the NONE and NULL modes.
		queryStmt +=	"LMODE > 1"+
			" group by lmode,ctime,sid,id1) a"+
			",v$session b"+
			",(select x.session_id,y.object_id,y.object_name,y.object_type,y.owner from v$locked_object x,dba_objects y where x.object_id=y.object_id) c"+
			" where a.sid=b.sid"+
			" and c.object_id=a.id1"+
			" and b.sid=c.session_id"+
			" order by lock_mode asc,lock_time desc";
		
		// Separator placed between the fields of each detail row.
		fieldSep = new com.eg.EgTesterInfo( "agent" ).getDDSeparator1();
	}

	public void computeMeasures( java.util.Hashtable ht )
	{
		/**
		 * ********************************************************************************
		 * Only for Oracle multitenant database(For Oracle version >=12) non-CDB test has to run. If CDB is selected as target host then it is not allowed.
		 */
		if( isInitCheckNeeded )
		{
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability( entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName );
			ArrayList al_details = new ArrayList();
			al_details = ConnectionManager.getOracleVersionDetail( reportingName +":"+ oraSid );
			// Needs at least three entries: version number, CDB flag and multitenant flag, read at
			// indexes 0, 1 and 2.
			if( al_details != null && al_details.size()>2)
			{
				int dbVersion = (Integer) al_details.get(0);
				if( ( ( String ) al_details.get(1) ).equalsIgnoreCase( "true" ) )
					isCDB = true;
				if( dbVersion >= 12 )
				{
					isOracle12c = true;
					if( ( ( String ) al_details.get(2) ).equalsIgnoreCase( "true" ) )
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}
			else
				logToErrorFile( "Error  :", entity, "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid );
		}

		// Checked on each cycle: no measures are produced when the status is missing, or when the
		// role at index 2 is not PRIMARY and the state at index 3 is MOUNTED.
		if( isDataguardEnabled )
		{
			Hashtable dataGuardStatus = ConnectionManager.getDataGuardStatus( entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName );
			if( dataGuardStatus == null || dataGuardStatus.size()==0 )
				return;
			ArrayList<String> activeStatus = ( ArrayList<String> ) dataGuardStatus.get( reportingName +":"+ oraSid );
			if( activeStatus == null || activeStatus.size()<=0 )
				return;
			String oracleRole = activeStatus.get( 2 );
			String oracleStatus = activeStatus.get( 3 );
			if( !( oracleRole.equalsIgnoreCase( "PRIMARY" ) ) &&  oracleStatus.equalsIgnoreCase( "MOUNTED" ) )
				return;
		}
		double numOflocks = 0, lockTime = 0, tmpDoble = 0;
		Statement s = null;
		ResultSet rs = null;
		Connection con = null;
		double measValues[] = null;
		// Any later early return or exception leaves totalLocks at -1, which the detail upload
		// treats as nothing to send.
		totalLocks = -1;
		try
		{
			// On a multitenant database only a non-CDB target gets a service connection, and a CDB
			// target returns without measures.
			if( isMultitenantDb )
			{
				if( !isCDB )
					con = ConnectionManager.getOraServiceConn( entity, targetHost, portNo, oraSid, userName, userPasswd, debug );
				else
				{
					if( msgLogCounter > 3 || msgLogCounter == 0 )
					{
						logToErrorFile( "INFO", "OraLockTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid );
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}
			}
			else
				con = ConnectionManager.getConnection( entity, targetHost, portNo, oraSid, userName, userPasswd, debug );

			if( con == null )
			{
				logToErrorFile( "Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				return;
			}
			try
			{
				s = con.createStatement();
			}
			catch( Exception ex )
			{
				logToErrorFile( "Error :", "OraLockTest Failed to Create Statement targetHost:"+targetHost+" reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid, ex.toString( ) );
				ex.printStackTrace( );
				try
				{
					if( con != null )
						con.close();
				}
				catch( Exception th )
				{
				}
				return;
			}			
			System.out.println( "OraLockTest Query ; " + queryStmt );
			rs = s.executeQuery( queryStmt );

			String sid_ser= "", status = "", username = "", usClientInfo= "", program = "", osuser = "", locktime = "";
			// This local oraSid shadows the field inside the try block, so the catch block's log
			// still reports the configured SID.
			String oraSid = "", serNo = "";
			String lockmode = "", objName = "", objType = "", owner = "";
			String machineName = "", terminals = "";
			String tmpStr ="";

			while( rs.next( ) )
			{
				// Lock counts and lock times are summed over all rows to build the two measures.
				tmpDoble = rs.getDouble( 11 );
				numOflocks += tmpDoble;
				tmpDoble = rs.getDouble( 10 );
				lockTime += tmpDoble;

				username = rs.getString( 1 );
				osuser	= rs.getString( 2 );
				lockmode = rs.getString( 3 );
				objName = rs.getString( 4 );
				objType = rs.getString( 5 );
				owner = rs.getString( 6 );
				machineName = rs.getString( 7 );
				terminals = rs.getString( 8 );
				oraSid = rs.getString( 12 );
				serNo = rs.getString( 13 );

				// Null, blank or "null" values become "-"; lock mode, object name, type, owner,
				// machine and lock time are passed through unchanged.
				if( username == null || username.trim().length( ) == 0 || username.trim().equalsIgnoreCase( "null" ) )
					username ="-";
				if( terminals == null || terminals.trim().length( ) == 0 || terminals.trim().equalsIgnoreCase( "null" ) )
					terminals ="-";
				program = rs.getString( 9 );
				if( program == null || program.trim().length( ) == 0 || program.trim().equalsIgnoreCase( "null" ) )
					program ="-";
				if( osuser == null || osuser.trim().length( ) == 0 || osuser.trim().equalsIgnoreCase( "null" ) )
					osuser ="-";
				locktime = rs.getString( 10 );
				if( oraSid == null || oraSid.trim().length( ) == 0 || oraSid.trim().equalsIgnoreCase( "null" ) )
					oraSid ="-";
				if( serNo == null || serNo.trim().length( ) == 0 || serNo.trim().equalsIgnoreCase( "null" ) )
					serNo ="-";

				// Row field order: sid, serial#, user, OS user, lock mode, object name, object
				// type, owner, machine, terminal, program, lock time.
				tmpStr = oraSid + fieldSep  + serNo + fieldSep +  username + fieldSep + osuser + fieldSep + lockmode + fieldSep + objName + fieldSep + objType + fieldSep + owner + fieldSep + machineName + fieldSep + terminals + fieldSep + program + fieldSep + locktime;
				// Rows are appended without clearing, so they build up across cycles until
				// freeTest replaces the list.
				al_LockDDData.add( tmpStr );
			}

			rs.close( );
			// Each handle is nulled after closing so the finally block does not close it again.
			rs = null;
			s.close( );
			s = null;
			con.close( );
			con = null;

			double avgLockTime;
			// Example: two rows with counts 2 and 1 and lock times 40 and 20 give 60 / 3 = 20;
			// with no rows the average is 0.
			if( numOflocks == 0 )
				avgLockTime = 0;
			else
				avgLockTime = lockTime / numOflocks;

			ArrayList al = new ArrayList( );
			// Zero when no lock matched, which also makes the detail upload skip.
			totalLocks = numOflocks;
			al.add( new Double( numOflocks ) );
			al.add( new Double( avgLockTime ) );
			addNewMeasure( al );
			return;
		}
		catch( Exception e )
		{
			// On failure the resources are closed, the error is logged and errorMsg is set, and no
			// measure is added for this cycle.
			e.printStackTrace( );
			try
			{
				if( rs !=  null )
					rs.close( );
			}
			catch( Exception th )
			{
			}
			try
			{
				if( s != null )
					s.close( );
			}
			catch( Exception th )
			{
			}			
			try
			{
				con.close( );
			}
			catch( Exception th )
			{
			}
			logToErrorFile( "Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString( ) );
			errorMsg = new String( "Exception while executing OraLockTest for target: " + targetHost );
			return;
		}
		finally
		{
			// After a successful run every handle is already null, so this only closes what an
			// early return left open.
			try
			{
				if( rs != null )
					rs.close( );
			}
			catch( Exception th )
			{
			}
			try
			{
				if( s != null )
					s.close();
			}
			catch( Exception th )
			{
			}
			try
			{
				if( con != null )
					con.close();
			}
			catch( Exception th )
			{
			}
		}
	}

	/**
	 * Discards the accumulated detail rows.
	 */
	public void freeTest(){
		al_LockDDData = new ArrayList();
	}
}
