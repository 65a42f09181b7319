/*
 * Measures Oracle RAC lock contention by joining the cluster-wide lock and session views, which
 * pairs each blocking session with each session waiting on the same lock. computeMeasures counts
 * both sides into two measures and keeps per-row detail strings in the two public lists, which the
 * detail-diagnosis class reads afterwards. The constructor normalizes the connection parameters
 * and loads the shared field separator once. The first successful computeMeasures call runs
 * getVersion, which sets ora10g or ora9g, and that flag picks which query text is built. freeTest
 * empties the detail lists between runs.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraRacBlockerTest extends GenericTest{
    private String username = "";
    private String password = "";
	private String oraSid = "";
    private String debugFlag="";
	/**
	 * Set to false by the constructor when no usable service name is given; it and serviceName go
	 * to every connection request.
	 */
	private boolean service = true;
	private String serviceName="";
	/**
	 * Becomes true once getVersion connects and reads the instance; while it is false, each
	 * computeMeasures call retries the lookup.
	 */
	private boolean version = false;
	private boolean  debug = false;
	/**
	 * One entry per result row, with 12 fields joined by fieldSep; every successful
	 * computeMeasures run rebuilds it and the detail-diagnosis class reads it.
	 */
	public ArrayList blockedddList=null;
	/**
	 * One entry per distinct blocking SID, holding only the six blocking-side fields.
	 */
	public ArrayList blockingddlist=null;
	/**
	 * Static and shared by all instances; it starts empty so the first constructor fetches it from
	 * the agent info, and sync0 guards that load.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private boolean foundVersion = false;
	/**
	 * Set by getVersion, which makes at most one of ora10g and ora9g true; the flag chooses the
	 * query in computeMeasures.
	 */
	private boolean ora10g = false;
	private boolean ora9g = false;	
	
	
	private static int numMeasures = 2 ;
	public OraRacBlockerTest(String[] params ) {
		super( params );
		setMeasureCount( numMeasures );
		debugFlag=getValueForParam("debug");
		username = getValueForParam("username");
        // The user parameter is read only as a fallback when username is absent.
        if(username == null)
                username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid=getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		isDynamicInfoTest = true;
		
		// Null, or the literal NULL or none in any case, means no credential and becomes the empty
		// string.
		if( 	(username == null) ||
					username.equalsIgnoreCase("NULL") ||
					username.equalsIgnoreCase("none") ){
				username = "";
		}

		if( 	(password == null) ||
					password.equalsIgnoreCase("NULL") ||
					password.equalsIgnoreCase("none") ){
				password = "";
		}
		if(	    (oraSid==null) ||
				oraSid.equalsIgnoreCase("NULL") ||
				oraSid.equalsIgnoreCase("none")){
            		oraSid = "";
        	}
        	
        	// Only true or yes, in any case, turn debug on; a missing or other value leaves it
        	// off.
        	if(	debugFlag == null){
        			debug =	false;
			}	else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
			 			debug = true;	
			}else{
				debug = false;
			}
			
		// An empty value counts as missing here too, and service then stays false for every
		// connection request.
		if(	(serviceName==null) ||
				 serviceName.equalsIgnoreCase("NULL") ||
				 serviceName.equalsIgnoreCase("none") ||
				 serviceName.length() == 0){
					service = false;
			}
			
		// Double-checked load: the outer test skips the lock once the separator is known, and the
		// inner test stops a thread that waited on sync0 from loading it again.
		if( fieldSep.length() == 0 ){
			synchronized( sync0 ){
				if( fieldSep.length() == 0 ){
					EgTesterInfo _eg	= new EgTesterInfo( "agent" );
					fieldSep = _eg.getDDSeparator1();
				}
			}
	 	}
	 	needAgentlessDD = true;
	 }
	public void computeMeasures( Hashtable params ) {
		String query = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet results = null;
		String blockingInstance="1";
		String blockedInstance="1";
		ArrayList tmpList=new ArrayList();

		String tmp="";
		// These properties are passed unchanged to both the version lookup and the measurement
		// connection.
		Properties cnProps = new Properties();
		cnProps.put("user",username);
		cnProps.put("password",password);
		cnProps.put("SetBigStringTryClob","true");

		// getVersion also returns true when the version text is empty; in that case neither query
		// flag is set.
		if(!version){
			foundVersion =true;
			version = getVersion(entity,targetHost,portNo,oraSid,service,serviceName,cnProps,debug);
		}	
	// Twelve columns in fixed order: blocking user, lock ctime, SID, SQL id (the previous SQL id
	// when none is current) and SQL text; then the waiter's user, ctime, SID, current SQL id and
	// text; then both instance labels, built as DB0 plus inst_id, so instance 2 gives DB02. There
	// is one row for each pair where l1 holds a block and l2 requests the same id1/id2 resource,
	// largest blocking ctime first.
	if(ora10g){
		query="select "+
			" s1.username blocking_username , "+
			" l1.ctime blocking_ctime_secs,"+
			"s1.sid blocking_sid, "+
    	"DECODE (s1.sql_id, null, s1.prev_sql_id, s1.sql_id) blocking_sql_id,"+
    	"(select "+
    	" sql_fulltext from"+
    	"	gv$sqlarea s where"+
    	"	s.inst_id = s1.inst_id and "+
    	"	s.sql_id = DECODE (s1.sql_id, null, s1.prev_sql_id, s1.sql_id) "+

					" ) blocking_sql_text,"+
			" s2.username waiting_username , "+
			" l2.ctime waiting_ctime_secs," +
			"s2.sid waiting_sid,"+
  		"s2.sql_id waiting_sql_id, "+
 		"(select sql_fulltext sql_text "+
 		"from	v$sqlarea where	sql_id=s2.sql_id ) as waiting_sql_text,"+
		" 'DB0'||s1.inst_id,'DB0'||s2.inst_id "+
		"from	Gv$lock l1, "+
			 " Gv$session s1, "+
  			 " Gv$lock l2, "+
  			 " Gv$session s2 "+
		"where	l1.inst_id=s1.inst_id and "+
			 "	l2.inst_id=s2.inst_id and "+
			"	s1.sid=l1.sid and "+
			"	s2.sid=l2.sid and "+
			"	l1.BLOCK=1 and "+
			"	l2.request > 0 and "+
			"	l1.id1 = l2.id1 and "+
			"	l1.id2 = l2.id2 order by blocking_ctime_secs desc";
		}else if(ora9g){
			// Same twelve columns in the same order, so the row-reading loop below serves both
			// branches; here SQL is identified by hash value and address, falling back to the
			// previous hash when the current one is 0.
			query=" select "+
			"	s1.username " +"blocking_username"+ " , "+
			"	l1.ctime "+"blocking_ctime_secs"+", "+
			"	s1.sid "+"blocking_sid"+", "+
			"decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value) "+"blocking_sql_hash_value "+", "+
			"(select sql_text from v$sqlarea where address=decode(s1.sql_address,null,s1.prev_sql_addr,s1.sql_address) and hash_value=decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value)) as "+"blocking_sql_text"+", "+
			"	s2.username "+"waiting_username"+" , "+
			"	l2.ctime "+"waiting_ctime_secs"+", "+
			"s2.sid "+"waiting_sid"+", "+
  			"s2.sql_hash_value "+"waiting_sql_hash_value "+", "+
  			"(select sql_text from v$sqlarea where address=s2.sql_address and hash_value=s2.sql_hash_value ) as "+"waiting_sql_text"+", "+
			" 'DB0'||s1.inst_id,'DB0'||s2.inst_id "+
			"from	Gv$lock l1, "+
			 " Gv$session s1, "+
  			 " Gv$lock l2, "+
  			 " Gv$session s2 "+
			"where	l1.inst_id=s1.inst_id "+
			 "	and"+" l2.inst_id=s2.inst_id"+
			" and "+" s1.sid=l1.sid "+"and "+
			" s2.sid=l2.sid and "+
			" l1.BLOCK=1 "+
			"and "+" l2.request > 0 "+
			"and "+" l1.id1 = l2.id1 and "+
			" l1.id2 = l2.id2 order by blocking_ctime_secs desc";

		}
			try{
				System.out.println("OraRacBlockerTest Before getting connection"				+" targetHost:"+targetHost+" CurrentTime:"+new Date());
				// A null connection ends the run before any measure is added.
				conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo, oraSid, service,serviceName,cnProps,debug);
				if(conn == null){
					System.out.println("OraRacBlockerTest Connection is null!!!!"							+" targetHost:"+targetHost+" CurrentTime:"+new Date());
					return;
				}
				System.out.println("OraRacBlockerTest Connection is established"					+" targetHost:"+targetHost+" CurrentTime:"+new Date());
				stmt  = conn.createStatement();
				System.out.println("OraRacBlockerTest Statement is created"				+" targetHost:"+targetHost+" CurrentTime:"+new Date());
				System.out.println("OraRacBlockerTest before executing query"
												+" targetHost:"+targetHost+" CurrentTime:"+new Date());
				results=stmt.executeQuery(query);
				System.out.println("OraRacBlockerTest after executing query"															+" targetHost:"+targetHost+" CurrentTime:"+new Date());
				// Defaults shown for missing values; the checks below also map null, the text null
				// and NaN to -.
				String blockingName="-";
				String blockingctime="-";
				String blockingSid="-";
				String blockingSql = "-";
				String blockingSqlText="-";
				
				String blockedname="-";
				String blockedctime="-";
				String blockedSid="-";
				String blockedSql = "-";
				String blockedSqlText="-";
				int blockingcnt = 0;
				int blockedcnt 	= 0;
				// New lists each run, so detail from an earlier run never mixes with this one.
				blockedddList=new ArrayList();
				blockingddlist=new ArrayList();
				while(results.next()){
					// Columns are read by position and must match the select order of both
					// queries.
					blockingName = results.getString(1);
					blockingctime = results.getString(2);
					blockingSid = results.getString(3);
					blockingSql = results.getString(4);
					blockingSqlText = results.getString(5);
					blockedname	=	results.getString(6);
					blockedctime	=	results.getString(7);
					blockedSid	=	results.getString(8);
					blockedSql	=	results.getString(9);
					blockedSqlText =	results.getString(10);
					blockingInstance = results.getString(11);
					blockedInstance = results.getString(12);
					if(blockingName == null || blockingName.equalsIgnoreCase("null") || blockingName.equalsIgnoreCase("") || blockingName.equalsIgnoreCase("NaN") || blockingName.length()==0 ){
						blockingName="-";
					}
					if(blockingctime == null || blockingctime.equalsIgnoreCase("null") || blockingctime.equalsIgnoreCase("") || blockingctime.equalsIgnoreCase("NaN") || blockingctime.length()==0 ){
				        blockingctime="-";
					}
					if(blockingSid == null || blockingSid.equalsIgnoreCase("null") || blockingSid.equalsIgnoreCase("") || blockingSid.equalsIgnoreCase("NaN") || blockingSid.length()==0 ) {
						blockingSid="-";
					}
					if(blockingSql == null || blockingSql.equalsIgnoreCase("null") || blockingSql.equalsIgnoreCase("") || blockingSql.equalsIgnoreCase("NaN") || blockingSql.length()==0 ) {
						blockingSql="-";
					}
					if(blockingSqlText == null || blockingSqlText.equalsIgnoreCase("null") || blockingSqlText.equalsIgnoreCase("") || blockingSqlText.equalsIgnoreCase("NaN") || blockingSqlText.length()==0 ) {
						blockingSqlText="-";
					}
					if(blockedname == null || blockedname.equalsIgnoreCase("null") || blockedname.equalsIgnoreCase("")  || blockedname.equalsIgnoreCase("NaN") || blockedname.length()==0 ){
						blockedname="-";
					}
					if(blockedctime == null || blockedctime.equalsIgnoreCase("null") || blockedctime.equalsIgnoreCase("")  || blockedctime.equalsIgnoreCase("NaN") || blockedctime.length()==0 ){
						blockedctime="-";
					}
					if(blockedSid == null || blockedSid.equalsIgnoreCase("null") || blockedSid.equalsIgnoreCase("")  || blockedSid.equalsIgnoreCase("NaN") || blockedSid.length()==0 ){
						blockedSid="-";
					}
					if(blockedSql == null || blockedSql.equalsIgnoreCase("null") || blockedSql.equalsIgnoreCase("")  || blockedSql.equalsIgnoreCase("NaN") || blockedSql.length()==0 ){
						blockedSql	="-";
					}
					if(blockedSqlText == null || blockedSqlText.equalsIgnoreCase("null") || blockedSqlText.equalsIgnoreCase("")  || blockedSqlText.equalsIgnoreCase("NaN") || blockedSqlText.length()==0 ){
						blockedSqlText	="-";
					}
					// Each row becomes one blocked entry: the six blocking fields, then the six
					// waiting fields, each group starting with its instance label.
					tmp=blockingInstance+fieldSep+blockingSid+fieldSep+blockingName+fieldSep+blockingctime+fieldSep+blockingSql+fieldSep+blockingSqlText;
					tmp = tmp + fieldSep + blockedInstance+fieldSep+blockedSid+fieldSep+blockedname+fieldSep+blockedctime+fieldSep+blockedSql+fieldSep+blockedSqlText;
					blockedddList.add(tmp);
					blockedcnt = blockedcnt+1;
					// tmpList remembers blocking SIDs already seen, keyed on the SID text alone,
					// so a blocker holding up several sessions counts once; rows for SIDs 45, 45
					// and 78 give blocked 3 and blocking 2.
					if(!tmpList.contains(blockingSid)){
						tmpList.add(blockingSid);
					tmp=blockingInstance+fieldSep+blockingSid+fieldSep+blockingName+fieldSep+blockingctime+fieldSep+blockingSql+fieldSep+blockingSqlText;
						blockingddlist.add(tmp);
						blockingcnt = blockingcnt +1;
					}
				}
				// The first value is the blocker count and the second the waiter count, matching
				// the two measures set in the constructor.
				ArrayList tmpMesList=new ArrayList();
				tmpMesList.add( new Double(blockingcnt));
				tmpMesList.add( new Double(blockedcnt));
				addNewMeasure(tmpMesList);
				// Closed here and again in finally; the helpers skip null and catch errors, so the
				// second pass matters only on the exception path.
				closeRs(results);
				closeStmt(stmt);
				closeConn(conn);
			}catch(Exception ex){
				// On any failure no measure is added for this run.
				logToErrorFile("[OraRacBlockerTest] compute Measure()","Exception while uploading ",ex.toString());
				ex.printStackTrace();
				return;
			}finally{
				try{
					closeRs(results);
					closeStmt(stmt);
					closeConn(conn);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
	}	
	/**
	 * Opens its own connection, reads the instance version and sets ora10g for major version 10 or
	 * above, otherwise ora9g. Returns false when the connection is null or any step throws,
	 * including a non-numeric major part, and the caller then retries on the next run.
	 */
	public boolean getVersion(String entity,String targetHost, String portNo,String oraSid,boolean service,String serviceName,Properties props, boolean debug){
		Statement stmt = null;
		ResultSet rs = null;
		String query = "select version from v$instance";
		String version =	"";
		String errorEntity = entity +"getVersion()";
		Connection conn = ConnectionManager.getOraClstrConn(errorEntity,targetHost, portNo,oraSid,service, serviceName,props, debug);	
		if(conn == null )
			return false;
	
		try{
			stmt    =       conn.createStatement();
			rs    =       stmt.executeQuery(query);
			// If several rows come back, the last one wins.
			while(rs != null && rs.next()){
				version =       rs.getString(1);
			}
				closeRs(rs);
		                closeStmt(stmt);
				closeConn(conn);
				if(version != null && version.trim().length() != 0){
					// Only the text before the first dot is kept: 11.2.0.4.0 becomes 11 (ora10g)
					// and 9.2.0.8.0 becomes 9 (ora9g).
					StringTokenizer stk = new StringTokenizer(version,".");
					if (stk.countTokens() >0) {
						version = stk.nextToken();
					}
				}else{
					logToErrorFile("OraRacBlockerTest:","Query  select @@version returning null ","Hence assuming that the result set is empty");
				}
				if(version != null && version.length()>0){
					if(Integer.parseInt(version) >= 10){
						ora10g = true;
				    }else{
						ora9g = true;
					}
				}
			return true;
		}catch(Exception e){
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			e.printStackTrace();
			return false;
		}finally{
			try{
		    closeRs(rs);
		    closeStmt(stmt);
			closeConn(conn);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}	
	/**
	 * Closes quietly: null is skipped and a close error is printed, not thrown, so callers can use
	 * it from both try and finally.
	 */
	private void closeRs(ResultSet rs){
		try { 
			if(rs != null){
					rs.close();
					rs = null;
			}
		} catch (Exception ex1) { 
			ex1.printStackTrace();
		} finally {
			rs = null;
		}
	}	
	/**
	 * Also catches Throwable, so even an Error raised by close is printed rather than propagated.
	 */
	private void closeStmt(Statement st){
		try { 
			if(st != null){
					st.close();
					st = null;
			}
		} catch (Exception ex1) { 
			ex1.printStackTrace();
			} catch (Throwable ex1) { 
			ex1.printStackTrace();
			} finally {
			st = null;
		}
	}
	private void closeConn(Connection conn){
		try { 
			if(conn != null){
					conn.close();
					conn = null;
			}
		} catch (Exception ex1) { 
			ex1.printStackTrace();
			} catch (Throwable ex1) { 
			ex1.printStackTrace();
			} finally {
			conn = null;
		}
	}

	/**
	 * Replaces both detail lists with empty ones; the next successful computeMeasures rebuilds
	 * them.
	 */
	public void freeTest() {
	    blockedddList=new ArrayList();
        blockingddlist=new ArrayList();
    }
	

	/**
	 * Runs one measurement with the command-line arguments as test parameters and an empty
	 * parameter table.
	 */
	public static void main (String[] argv) {
		OraRacBlockerTest blockerTest = new OraRacBlockerTest( argv );
		blockerTest.computeMeasures(new Hashtable());
	}
}
