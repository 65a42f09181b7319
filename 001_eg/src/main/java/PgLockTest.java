/*
 * Counts PostgreSQL lock waits, grouped by the mode of the granted lock that blocks them, and
 * keeps each blocking row as a separator-joined detail line for later drill-down. The constructor
 * turns test parameters into a JDBC URL, connection properties and a shared field separator. On
 * its first run, computeMeasures picks a catalog query by server version; every run then executes
 * it, counts rows per blocking mode, and reports one measure per mode seen plus a zero for each
 * default mode not seen. Detail lines are stored in ddHash under the same mode keys, where
 * PgLockTest_DD reads them, and freeTest replaces that table.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class PgLockTest extends GenericTest{

	private String pgsqlURL="";
    private String pgsqlUser = "";
    private String pgsqlPW = "";
    private String pgsqlDbName="";
    private String ssl = "false";
	private String debugFlag="";
	private String query = "";
	private String pgsqlDriver = "";
	/**
	 * Holds the query text while it is assembled on the first run; query keeps the finished
	 * string.
	 */
	StringBuffer strBuff=null;
	private PgHelper help =null;
	private Properties props = null;
	/**
	 * For each blocking lock mode, the detail lines from the latest run that saw that mode; public
	 * so the detail uploader can read it by mode name.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Static, so one separator is shared by every instance and fetched only once per class load.
	 */
	private static String fieldSep = new String(""); 
	private static String sync0 = new String("x");
	/**
	 * The eight modes that get a measure on every run, with the value zero when no blocked lock
	 * names them.
	 */
	private static String[] defLocks={"AccessShareLock","RowShareLock","RowExclusiveLock","ShareUpdateExclusiveLock","ShareLock",
									  "ShareRowExclusiveLock","ExclusiveLock","AccessExclusiveLock"};
	private ArrayList infolist = new ArrayList();
	private boolean debug=false;
	private boolean check=false;
	/**
	 * Stays at 8.0, or at the last parsed value, when the reported version text cannot be parsed
	 * as a double.
	 */
	private double psgrsVersion = 8.0;
	/**
	 * Cleared only after the query is built, so a run that cannot read the version tries again
	 * next time.
	 */
	private boolean isFirstTime = true;

 /**
  * Constructor.
  * @param args parameters for this test
  */
  public PgLockTest(String[] args){
     super(args);
     setMeasureCount(1);
	 
	 props = new Properties();

	help =new PgHelper(args);
 	
	pgsqlUser=getValueForParam("username");
	pgsqlPW=getValueForParam("password");
	pgsqlDbName=getValueForParam("dbName"); 
	debugFlag=getValueForParam("debug"); 
	ssl=getValueForParam("ssl"); 
	pgsqlDriver="org.postgresql.Driver";
	// A missing value or the words NULL or none, in any case, all mean an empty user name; the
	// same rule holds for the database name and password.
	if (pgsqlUser == null || pgsqlUser.equalsIgnoreCase("NULL") || pgsqlUser.equalsIgnoreCase("none")){
            pgsqlUser = "";
	}
	if (pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase("NULL") || pgsqlDbName.equalsIgnoreCase("none")){
            pgsqlDbName = "";
	}
	if (pgsqlPW == null || pgsqlPW.equalsIgnoreCase("NULL") || pgsqlPW.equalsIgnoreCase("none")){
            pgsqlPW = "";
	}
	// Debug output is on only for true or yes, in any case.
	if(debugFlag==null)
		debug=false;
	else
	{
		if ((debugFlag!=null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
         	   debug=true;
		else
		debug=false;
	}
    pgsqlURL= "jdbc:postgresql://"+ targetHost+":"+ portNo +"/" + pgsqlDbName;
	props.setProperty("user", pgsqlUser);
	props.setProperty("password", pgsqlPW);
	/// ssl setting
	if(ssl!=null && ssl.equalsIgnoreCase("true")){
		props.setProperty("ssl", ssl);
	}

	// Double-checked under sync0 so concurrent constructors fetch the separator once; the inner
	// test catches an instance that filled it while this one waited.
	if(fieldSep.length()==0)
	{
		synchronized(sync0)
		{
			if(fieldSep.length()==0)
			{
				fieldSep = ((new EgTesterInfo("agent")).getDDSeparator1()); 
			}	
		}   
	}
   }
	 

 /*
 * Queries the blocked locks and reports the number of them per blocking lock mode.
 * @param params the test's parameter table
 */
  public void computeMeasures(Hashtable params){
	  String temp=null;
		if(isFirstTime)
		{
			// Returns early with no measures when no version can be found; isFirstTime stays true,
			// so the next call retries.
			temp = help.getDBVersion(pgsqlDriver,props, pgsqlURL);
			if(temp == null){
				logToErrorFile("INFO",entity+" failed to find version detail for URL:"+pgsqlURL,targetHost);
				return;
			}
			try{
				psgrsVersion=Double.parseDouble(temp);
			}catch(Exception e){
			}
			boolean isPostgresabove92 =false;
			// For example version 9.2 selects the query that reads pg_stat_activity.query and pid,
			// while 9.1 selects the one that reads current_query and procpid.
			if(psgrsVersion>= 9.2){
				isPostgresabove92=true;	
			}
			System.out.println("pgLockTest isPostgresabove92  -----:"+isPostgresabove92);

			if(isPostgresabove92){
				// Pairs each ungranted lock with a granted lock held by another process on the
				// same database and relation, or on the same transaction id; the fourteen columns
				// come in a fixed order that the loop below reads by index.
				strBuff= new StringBuffer("SELECT waiting_stm.datname AS database_name,waiting.locktype AS waiting_locktype,");
				strBuff.append("waiting.relation::regclass AS waiting_table,waiting_stm.query  AS waiting_query,");
				strBuff.append("waiting.mode AS waiting_mode,waiting.pid AS waiting_pid,waiting_stm.usename AS waiting_username,");
				strBuff.append("blocking.locktype AS blocking_locktype,blocking.relation::regclass   AS blocking_table,blocking_stm.query AS blocking_query,");
				strBuff.append("blocking.mode AS blocking_mode,blocking.pid AS blocking_pid,blocking_stm.usename AS blocking_username,");
				strBuff.append("(CASE WHEN blocking.granted = 'f' THEN 'False' WHEN blocking.granted = 't' THEN 'True' ELSE 'Unknown' END) AS blocking_granted FROM pg_catalog.pg_locks AS waiting JOIN pg_catalog.pg_stat_activity AS waiting_stm ON (");
				strBuff.append("waiting_stm.pid = waiting.pid) JOIN pg_catalog.pg_locks AS blocking ON ((waiting.\"database\" = blocking.\"database\"");
				strBuff.append(" AND waiting.relation  = blocking.relation) OR waiting.transactionid = blocking.transactionid)");
				strBuff.append(" JOIN pg_catalog.pg_stat_activity AS blocking_stm ON (blocking_stm.pid = blocking.pid) WHERE NOT waiting.granted");
				strBuff.append(" AND waiting.pid <> blocking.pid AND blocking.granted ='t'");
			}else{
				strBuff= new StringBuffer("SELECT waiting_stm.datname AS database_name,waiting.locktype AS waiting_locktype,");
				strBuff.append("waiting.relation::regclass AS waiting_table,waiting_stm.current_query  AS waiting_query,");
				strBuff.append("waiting.mode AS waiting_mode,waiting.pid AS waiting_pid,waiting_stm.usename AS waiting_username,");
				strBuff.append("blocking.locktype AS blocking_locktype,blocking.relation::regclass   AS blocking_table,blocking_stm.current_query AS blocking_query,");
				strBuff.append("blocking.mode AS blocking_mode,blocking.pid AS blocking_pid,blocking_stm.usename AS blocking_username,");
				strBuff.append("(CASE WHEN blocking.granted = 'f' THEN 'False' WHEN blocking.granted = 't' THEN 'True' ELSE 'Unknown' END) AS blocking_granted FROM pg_catalog.pg_locks AS waiting JOIN pg_catalog.pg_stat_activity AS waiting_stm ON (");
				strBuff.append("waiting_stm.procpid = waiting.pid) JOIN pg_catalog.pg_locks AS blocking ON ((waiting.\"database\" = blocking.\"database\"");
				strBuff.append(" AND waiting.relation  = blocking.relation) OR waiting.transactionid = blocking.transactionid)");
				strBuff.append(" JOIN pg_catalog.pg_stat_activity AS blocking_stm ON (blocking_stm.procpid = blocking.pid) WHERE NOT waiting.granted");
				strBuff.append(" AND waiting.pid <> blocking.pid AND blocking.granted ='t'");
			}
			query = strBuff.toString();
		
			isFirstTime= false;
		}
		// Counts per blocking mode for this run only, whereas ddHash outlives the run.
		Hashtable h = new Hashtable();
		ArrayList list = new ArrayList();
		// check is never set, so each run refills infolist with the eight default modes, and
		// the removal below drops each mode seen.
		if(!check){
			infolist.clear();
			for(int i=0;i<defLocks.length;i++){
				String info = defLocks[i];
				infolist.add(info);
			}
		}
		ArrayList infoList = infolist;
		
		Connection con=null;
		Statement stmt = null;
		ResultSet res = null;
		try{
			Class.forName(pgsqlDriver); 
			try {  
				// A connection failure is swallowed here and shows up as the null check that
				// follows.
				con = DriverManager.getConnection(pgsqlURL,props);
			}catch(Exception e){
			
			}
			if(con==null){
			logToErrorFile("ERROR",entity," Connection is null for for targetHost :"+ targetHost + " reportingName :"+reportingName+" Port :"+portNo );
			return;
		}
       		try{
			stmt = con.createStatement();
		}catch(Exception e){
			closeST(stmt);closeConn(con); 
			e.printStackTrace(); 
			return;
		}
		res = stmt.executeQuery(query);
			
		// Column indexes must match the SELECT list order; adding or moving a column in either
		// query shifts every index after it.
		while (res.next() ){
			String database_name = res.getString(1);
			String waiting_locktype = res.getString(2);
			String waiting_table = res.getString(3);
			String waiting_query = res.getString(4);
			String waiting_mode = res.getString(5);
			String waiting_pid = res.getString(6);
			String waiting_username = res.getString(7);
			String blocking_locktype = res.getString(8);
			String blocking_table = res.getString(9);
			String blocking_query = res.getString(10);
			String blocking_mode = res.getString(11);
			String blocking_pid = res.getString(12);
			String blocking_username = res.getString(13);
			String blocking_granted = res.getString(14);
			
			
			
			// Null, the text NULL or NaN, and empty values all become a dash, so every field keeps
			// its slot in the joined line.
			if (database_name == null || database_name.equalsIgnoreCase("NULL") || database_name.equalsIgnoreCase("")|| database_name.equalsIgnoreCase("NaN") ||database_name.length()==0) { 
				database_name="-";
			}
			if (waiting_locktype == null || waiting_locktype.equalsIgnoreCase("NULL") || waiting_locktype.equalsIgnoreCase("")|| waiting_locktype.equalsIgnoreCase("NaN") || waiting_locktype.length()==0) { 
				waiting_locktype="-";
			}
			if (waiting_table == null || waiting_table.equalsIgnoreCase("NULL") || waiting_table.equalsIgnoreCase("")|| waiting_table.equalsIgnoreCase("NaN") ||waiting_table.length()==0) { 
				waiting_table="-";
			}
			if (waiting_query == null || waiting_query.equalsIgnoreCase("NULL") || waiting_query.equalsIgnoreCase("")|| waiting_query.equalsIgnoreCase("NaN") || waiting_query.length()==0) { 
				waiting_query="-";
			}
			if (waiting_mode == null || waiting_mode.equalsIgnoreCase("NULL") || waiting_mode.equalsIgnoreCase("")|| waiting_mode.equalsIgnoreCase("NaN") || waiting_mode.length()==0) { 
				waiting_mode="-";
			}
			if (waiting_pid == null || waiting_pid.equalsIgnoreCase("NULL") || waiting_pid.equalsIgnoreCase("")|| waiting_pid.equalsIgnoreCase("NaN") || waiting_pid.length()==0) { 
				waiting_pid="-";
			}
			if (waiting_username == null || waiting_username.equalsIgnoreCase("NULL") || waiting_username.equalsIgnoreCase("")|| waiting_username.equalsIgnoreCase("NaN") || waiting_username.length()==0) { 
				waiting_username="-";
			}
			if (blocking_locktype == null || blocking_locktype.equalsIgnoreCase("NULL") || blocking_locktype.equalsIgnoreCase("")|| blocking_locktype.equalsIgnoreCase("NaN") || blocking_locktype.length()==0) { 
				blocking_locktype="-";
			}
			if (blocking_table == null || blocking_table.equalsIgnoreCase("NULL") || blocking_table.equalsIgnoreCase("")|| blocking_table.equalsIgnoreCase("NaN") || blocking_table.length()==0) { 
				blocking_table="-";
			}
			if (blocking_query == null || blocking_query.equalsIgnoreCase("NULL") || blocking_query.equalsIgnoreCase("")|| blocking_query.equalsIgnoreCase("NaN") || blocking_query.length()==0) { 
				blocking_query="-";
			}
			if (blocking_mode == null || blocking_mode.equalsIgnoreCase("NULL") || blocking_mode.equalsIgnoreCase("")|| blocking_mode.equalsIgnoreCase("NaN") || blocking_mode.length()==0) { 
				blocking_mode="-";
			}
			if (blocking_pid == null || blocking_pid.equalsIgnoreCase("NULL") || blocking_pid.equalsIgnoreCase("")|| blocking_pid.equalsIgnoreCase("NaN") || blocking_pid.length()==0) { 
				blocking_pid="-";
			}
			if (blocking_username == null || blocking_username.equalsIgnoreCase("NULL") || blocking_username.equalsIgnoreCase("")|| blocking_username.equalsIgnoreCase("NaN") || blocking_username.length()==0) { 
				blocking_username="-";
			}
			if (blocking_granted == null || blocking_granted.equalsIgnoreCase("NULL") || blocking_granted.equalsIgnoreCase("")|| blocking_granted.equalsIgnoreCase("NaN") || blocking_granted.length()==0) { 
				blocking_granted="-";
			}
			
			
			// Thirteen fields joined by the shared separator; blocking_mode is left out because it
			// is the key the line is stored under.
			String values = database_name+fieldSep+waiting_locktype+fieldSep+waiting_table+fieldSep+waiting_query+fieldSep+waiting_mode+fieldSep+waiting_pid+fieldSep+waiting_username+fieldSep+blocking_locktype+fieldSep+blocking_table+fieldSep+blocking_query+fieldSep+blocking_pid+fieldSep+blocking_username+fieldSep+blocking_granted;
			ArrayList tempList = new ArrayList();
			// rows are grouped by the mode of the blocking lock
			if(h.containsKey(blocking_mode)){
				int tempcount = (((Integer)(h.get(blocking_mode))) ).intValue();
				tempcount=tempcount+1;
				h.put(blocking_mode, new Integer(tempcount));	
				tempList = (ArrayList)(ddHash.get(blocking_mode));
				tempList.add(values);
				ddHash.put(blocking_mode, tempList);

			}else{
				// The first row of a mode in a run puts a fresh list in ddHash, replacing any list
				// left under that key by an earlier run.
				h.put(blocking_mode, new Integer(1));
				tempList.add(values);
				ddHash.put(blocking_mode, tempList);
			}
			
		}
							
			
			// h is created above, so only the size test decides the branch.
			if(h!=null && h.size()>0){ 
				Set keys = h.keySet();
				Iterator keyIter = keys.iterator();
				
				while(keyIter.hasNext()){
					String info = (String)keyIter.next();
					
					Integer tempfreq = (Integer)(h.get(info));
					ArrayList measureList = new ArrayList();
					
					measureList.add(new Double(tempfreq.intValue()));
					if(debug)
						System.out.println("[PgLockTest]====> info====>"+info+"=====>measureList====>"+measureList);
					// A mode outside the eight defaults is still reported with its count.
					addNewMeasure(info, measureList);
					// Removing a reported mode keeps it from getting a second, zero measure below;
					// with two ShareLock rows the run reports ShareLock as 2 and the other seven
					// defaults as 0.
					if(infoList.contains(info))
						infoList.remove(info);
				}
				if(infoList!=null && infoList.size()>0){
					for(int i=0;i<infoList.size();i++){
						String info =(String)infoList.get(i);
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(0.0));
						if(debug)
							System.out.println("[PgLockTest]====> info====>"+info+"=====>measureList====>"+measureList);
						addNewMeasure(info, measureList);
					}
				}
			}else{
				// No blocked locks at all: each of the eight default modes is reported as zero.
				for(int i=0;i<infoList.size();i++){
					String info =(String)infoList.get(i);
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(0.0));
					if(debug)
						System.out.println("[PgLockTest]====> info====>"+info+"=====>measureList====>"+measureList);
					addNewMeasure(info, measureList);
				}
			}
			// The finally block closes the same objects again, and the helpers swallow any failure
			// from that second close.
			closeRS(res);closeST(stmt);closeConn(con);
		}catch(Exception e){
			// Any SQL or cast error ends the run here, so measures not yet added for this run are
			// not reported.
			logToErrorFile("[PgLockTest] compute Measure()","Exception while uploading ",e.toString());
		} finally {
		      try {
				closeRS(res);closeST(stmt);closeConn(con); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
   }
/**
 * Closes quietly; a null argument or a failing close is ignored, and each of the three helpers
 * works the same way.
 */
void closeRS(ResultSet rsSet) {
	try {
		if (rsSet != null) {
			rsSet.close();
		}
		rsSet = null;
	} catch (Exception e) {
		rsSet = null;
	}
}

void closeST(Statement stSet) {
	try {
		if (stSet != null) {
			stSet.close();
		}
		stSet = null;
	} catch (Exception e) {
		stSet = null;
	}
}

void closeConn(Connection conn) {
	try {
		if (conn != null) {
			conn.close();
		}
		conn = null;
	} catch (Exception e) {
		conn = null;
	}
}

 /**
  * Without this call, detail lists for modes absent from the latest run remain in ddHash.
  */
 public void freeTest(){
        ddHash = new Hashtable();
    }
	
	
  /**
   * Runs a single measurement pass with an empty parameter table.
   */
  public static void main(String[] argv){
	new PgLockTest(argv).computeMeasures(new Hashtable());
  }
}
