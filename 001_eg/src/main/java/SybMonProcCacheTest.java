/*
 * Measures the procedure cache hit ratio of an Adaptive Server and collects the largest cached
 * procedures for detailed diagnosis. The constructor reads the parameters and builds both query
 * strings. On the first run, computeMeasures looks up the server character set. On every run it
 * then opens a connection with that character set and creates one statement. On that statement it
 * runs the hit-ratio query and, only if that query returns rows, the diagnosis query. The
 * diagnosis query fills ddList, which SybMonProcCacheTest_DD reads afterwards. freeTest empties
 * ddList between runs.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 *	Measures to present details of Procedure Cache in Adaptive Server Enterprise. 
 *	It measures Hit Ratio of Procedure Cache and present corresponding DD
 *
 *
 * Measure : <br> 
 * <b>Procedure_hit_ratio</b> :  The ratio of hits to the number of lookups or requests. Lower values indicate inefficiency. <br><br>
 *
 *
 */
public class SybMonProcCacheTest extends GenericTest {

	private String user = null;
	private String passwd = null;
	private String ddRowcount = null;
	private String s_debug = "false";
	private boolean isDebug = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	/**
	 * Stays -1 unless the test is passive, when it becomes -5; it is reported only when
	 * computeMeasures catches an exception in passive mode.
	 */
	private double defValue = -1;
	private static final int i_measureCount = 1;
	/**
	 * Each entry holds eight column values joined by "~!~". A value containing "~" or "!" yields
	 * extra tokens, and SybMonProcCacheTest_DD skips any entry without exactly eight tokens.
	 * Entries accumulate until freeTest replaces the list.
	 */
	public ArrayList ddList = new ArrayList();

	private String testQuery = "";
	private String ddQuery = "";

	/**
	 * Cleared only once a non-empty character set name is found, so every earlier run returns
	 * without reporting a measure.
	 */
	private boolean isFirstTime = true;
	
	private String defaultCharSet = "iso_1";

	//-------------------------------------------------------------------------------------------------------------------------
	/** Creates a new instance of SybMonProcCacheTest
	 * @param args -- arguments as passed by the console.
	 */
	
	public SybMonProcCacheTest(String[] args){
		super(args);
		setMeasureCount(i_measureCount);
		StringBuffer sb = new StringBuffer();
		StringBuffer sbDD = new StringBuffer();

		user = getValueForParam("user");
		passwd = getValueForParam("password");
		ddRowcount = getValueForParam("dd_row_count");
		s_debug = getValueForParam("isdebug");
		try{
			// Boolean parsing gives true only for "true" in any letter case; null or any other
			// text gives false without an exception.
			isDebug = new Boolean(s_debug).booleanValue();
		}catch(Exception e){
			e.printStackTrace();
			isDebug = false;
		}

		if(ddRowcount == null || ddRowcount.length() == 0){
			ddRowcount = "10";
		} 
		// only a number may go into the DD query
		try{
			// The value is placed directly into the "set rowcount" clause, so it is normalised
			// through an int parse: " 25 " becomes "25", and "abc" falls back to "10".
			ddRowcount = String.valueOf(Integer.parseInt(ddRowcount.trim()));
		}catch(NumberFormatException e){
			ddRowcount = "10";
		}

		if( isPassive  ){
			defValue = -5;
		}

		// For example, 200 requests with 50 loads gives (200 - 50) * 100 / 200 = 75.
		sb.append("select Proc_hit_ratio = ( Requests - Loads ) * 100 / Requests from monProcedureCache ");		
		// Limits the diagnosis rows to ddRowcount, taking the procedures that use the most memory
		// first.
		sbDD.append(" set rowcount "+ddRowcount+" select ObjectID, ");
		sbDD.append("  OwnerUID, DBID,DBName, ");
		sbDD.append("  MemUsageKB, ObjectName,  ");
		sbDD.append(" ObjectType, OwnerName  ");
		sbDD.append("  from monCachedProcedures order by MemUsageKB desc  ");

		testQuery = sb.toString();
		ddQuery = sbDD.toString();
	}
	
	public void freeTest(){
		ddList = new ArrayList();
	}
	
	//-------------------------------------------------------------------------------------------------------------------------

	/** 
	 *Collects the procedure cache hit ratio and, if a value was returned, runs the DD query.
	 *If the query does not return any value, a value of -5 is reported.
	 *On an error, a passive test reports the default value.
	 * @param params Hashtable
	 */
	
	public void computeMeasures(Hashtable params) {
		if(isFirstTime){
			String charSetName = SybDbStats.getCharSetName(targetHost,portNo,user,passwd);
			if(charSetName != null && charSetName.length()>0){
				defaultCharSet = charSetName;
				isFirstTime=false;
			}
			else{
				isFirstTime=true;
				return;
			}
		}
		// The connection must come after the character set lookup, because getConnection passes
		// defaultCharSet as the "charset" property.
		SybConnection con = getConnection(targetHost,portNo,user,passwd);
		SybStatement st = null;

		if(isDebug){
			System.out.println("[SybMonProcCacheTest] Test Query : "+testQuery);
			System.out.println("[SybMonProcCacheTest] DD   Query : "+ ddQuery);
		}
	
		if( con == null ){
			return;
		}
		try{
			// If creating the statement fails, the connection is closed here, because the finally
			// block below is never reached.
			st = (SybStatement)con.createStatement();
		}catch(Exception e){
			e.printStackTrace();
			if(con != null ){
				closeConn(con);
			}
		return;
		}
	
		try {
			
			// executeTestQuery catches its own errors, so a failed query arrives here as an empty
			// list rather than an exception.
			ArrayList sList = executeTestQuery(st,testQuery);	

			if(sList!= null && sList.size() > 0){
				if( isDebug )
					System.out.println("["+this.getClass().getName()+"]-Final MeasureList ==>"+sList);
				addNewMeasure(sList);	
				// Runs on the same statement only after a measure is added, so ddList reflects
				// only runs that produced a hit ratio.
				executeDDQuery(st,ddQuery);
				if( isDebug )
					System.out.println("[SybMonProcCacheTest]-dd output List ==>"+ddList);

			}else{
				// When no row comes back, -5 is reported whether or not the test is passive.
				ArrayList arrTemp = new ArrayList();
				arrTemp.add(new Double(-5));
				addNewMeasure(arrTemp);
			}
		}catch (Exception e) {
			logToErrorFile("Error :","SybMonProcCacheTest computeMeasure ",e.toString());
			e.printStackTrace();

			// A non-passive test reports nothing for this run.
			if( isPassive ){
				ArrayList arrTemp = new ArrayList();
				arrTemp.add(new Double(defValue));
				addNewMeasure(arrTemp);
			}
		}finally{
			if( st != null){
				closeStmt(st);
			}
			if(con != null ){
				closeConn(con);
			}
		}
	}

	private ArrayList executeTestQuery( SybStatement st, String query ) {		
		ResultSet rs = null;
		ArrayList measList = new ArrayList();
		double value = 0;
		
		try{
			rs =  st.executeQuery( query ); 		
			
			while(rs.next()){
				// Adds one Double per result row; the measure count is 1, so the query normally
				// yields a single row.
				value = rs.getDouble(1);
				measList.add( new Double(value));
			}
		}catch( Exception e ){
			logToErrorFile("Error :","SybMonProcCacheTest execute Test Query ",e.toString());
			e.printStackTrace();
		}finally{
			if( rs != null ){
				closeRs( rs );
			}
		}
		return measList;
	}

	//-------------------------------------------------------------------------------------------------------------------------

	private void executeDDQuery( SybStatement st, String ddQuery ) {		
		ResultSet rs = null;
		String ObjectID = "";
		String OwnerUID = "";
		String DBID = "";
		String DBName = "";
		String MemUsageKB = "";
		String ObjectName = "";
		String ObjectType = "";
		String OwnerName = "";
		
		try{
			rs =  st.executeQuery( ddQuery ); 		
			while(rs.next()){
				ObjectID = (rs.getString(1));
				OwnerUID = (rs.getString(2));
				DBID = (rs.getString(3));
				DBName = (rs.getString(4));
				MemUsageKB = (rs.getString(5));
				ObjectName = (rs.getString(6));
				ObjectType = (rs.getString(7));
				OwnerName = (rs.getString(8));
								
				StringBuffer sb = new StringBuffer();
				// A SQL NULL column read by getString is appended as the text "null"; the
				// diagnosis class turns that text into "-" only for the owner name.
				sb.append(ObjectID).append("~!~");
				sb.append(OwnerUID).append("~!~");
				sb.append(DBID).append("~!~");
				sb.append(DBName).append("~!~");
				sb.append(MemUsageKB).append("~!~");
				sb.append(ObjectName).append("~!~");
				sb.append(ObjectType).append("~!~");
				sb.append(OwnerName);
				ddList.add(sb.toString());
			}
		}catch( Exception e ){
			logToErrorFile("Error :","SybMonProcCacheTest execute DD Query ",e.toString());
			e.printStackTrace();
		}finally{
			if( rs != null ){
				closeRs( rs );
			}
		}
	}

	private SybConnection getConnection( String hostName,
											String portNum,
											String username,
											String password ) {
		SybConnection conn = null;
		String url = null;
		try{
			Class.forName( driver );
			// Forms a jTDS-style TDS URL such as jdbc:sybase:Tds:host:5000 from the host and port
			// parameters.
			url = "jdbc:sybase:Tds:"+hostName+":"+portNum;
			Properties props = new Properties();
			props.put("user",username);
			props.put("password",password);
			props.put("charset",defaultCharSet);
			props.put("IS_CLOSED_TEST","INTERNAL");
			props.put("REPEAT_READ", "false");
			conn =  (SybConnection)DriverManager.getConnection( url,props );
			// Auto-commit is off, and the connection is closed without a commit; the statements
			// only read.
			conn.setAutoCommit(false);
		} catch( Exception e ){
			logToErrorFile("Error :","SybMonProcCacheTest unable to connect the DB ",e.toString());
			e.printStackTrace();
			return null;
		}
		return conn;
	}
	//-------------------------------------------------------------------------------------------------------------------------

	private void closeRs(ResultSet r) {
		// Close errors are ignored so that cleanup in finally never throws.
		try {
			if(r!=null) {
				r.close();
				r=null;
			}
		} catch (Exception e1) {
		}
	}
	//-------------------------------------------------------------------------------------------------------------------------

	private void closeStmt(SybStatement s) {
		try {
			if(s!=null) {
				s.close();
				s=null;
			}
		}catch(Exception e){
		e.printStackTrace();
		}catch(Throwable e){
		e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------------------------------------------------------------
	private void closeConn(SybConnection c) {
	try {
		if(c!=null) {
		c.close();
		c=null;
		}
	}catch(Exception e){
		e.printStackTrace();
	}catch(Throwable e){
		e.printStackTrace();
	}
	}
	
	/**
	 * Runs a single measurement with an empty parameter table.
	 */
	public static void main(String[] args) {
		SybMonProcCacheTest obj = new SybMonProcCacheTest(args);
		obj.computeMeasures(new Hashtable());
	}

}
