/*
 * Finds statements on a Sybase server whose wait time exceeds a threshold and reports, per
 * database, how many there are and their average elapsed time. The constructor reads the
 * parameters and builds the monitoring query once. Each computeMeasures call opens a fresh
 * connection and groups the rows by database name. For the first rows it also fetches the SQL text
 * through getDDQueryOut on a second connection. Those detail lines are kept in the public ddHash,
 * keyed by database name, for the detailed-diagnosis class to read, and freeTest replaces that
 * table. The character set is looked up until a lookup succeeds, and then every connection from
 * getConnection uses it.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class SybLongRunQueryTest extends GenericTest{

	
	private String user=null;
	private String passwd=null;
	/**
	 * Threshold compared against the computed ElapsedTime column; it is pasted into the SQL text
	 * as given, so it has to be a numeric literal.
	 */
	private String elapTime=new String("");
    /**
     * Text of the row cutoff for SQL-text lookups; it is parsed on every computeMeasures call and
     * falls back to 5 when it is absent or not an integer.
     */
    private String ddrowcount=new String("");
	
    private String s_debug=new String("false");
    private boolean isDebug=false;	
    /**
     * Maps a database name to a list of "~!~"-joined detail lines; it keeps its contents across
     * calls until freeTest replaces it, and SybLongRunQueryTest_DD reads it directly.
     */
    public Hashtable ddHash=new Hashtable();
    
    private String driver="com.sybase.jdbc2.jdbc.SybDriver";
    /**
     * Two measures per database: the statement count followed by the average elapsed time, in the
     * order computeMeasures passes them to addNewMeasure.
     */
    private static final int i_measureCount=2;
    private String query=new String("");
    /**
     * Stays true until a non-empty character set name is obtained, so the lookup runs again on
     * every call until it succeeds.
     */
    private boolean isFirstTime=true;
    /**
     * Charset passed to every connection; it is used as is until the first successful lookup
     * replaces it.
     */
    private String defaultCharSet="iso_1";

   
    public SybLongRunQueryTest(String[] args)
    {
    	super(args);
		setMeasureCount(i_measureCount);
		isDynamicInfoTest=true;
		 user=getValueForParam("user");
		 passwd=getValueForParam("password");
		 elapTime=getValueForParam("elapsed_time");
		 ddrowcount=getValueForParam("dd_row_count");
		 s_debug=getValueForParam("isdebug");
		  
		 try
	     {
	    	 // Boolean's string constructor yields true only for "true" in any letter case and
	    	 // false for anything else, including null, so the catch is only a fallback.
	    	 isDebug=(new Boolean(s_debug)).booleanValue();
	     }
	     catch(Exception e)
	     {
	    	e.printStackTrace();
	    	isDebug=false;
	     }
	     // A missing threshold becomes "5", so the query always has a value after the greater-than
	     // sign.
	     if(elapTime==null || elapTime.length()==0){
	    	 elapTime = "5";
	     }
	     
		
		StringBuffer sb=new StringBuffer();
		// Joins the statement and lookup monitor tables on both SPID and KPID, derives ElapsedTime
		// as WaitTime divided by 1000, and keeps only rows above the threshold, longest first; the
		// column order here fixes the indexes 1 to 13 read in computeMeasures.
		sb.append(" select * from (select x.SPID,x.KPID,x.DBID,db_name(x.DBID) ") ;
		sb.append("  db_name,y.Login UserName,y.Application Application,y.ClientHost HostName, "); 
		sb.append(" y.ClientIP ClientIP,y.ClientOSPID ClientOSPID,x.BatchID, ");
		sb.append(" x.ProcedureID,x.StartTime,ElapsedTime = x.WaitTime / 1000.00  ");
		sb.append(" from monProcessStatement x,monProcessLookup y ");
		sb.append("  where x.SPID = y.SPID and x.KPID = y.KPID )  ");
		sb.append(new StringBuffer().append("  a Where a.ElapsedTime > ").append(elapTime).append(" order by a.ElapsedTime desc ").toString());
		
		query=sb.toString();	
		
		        
    }

    public void computeMeasures(Hashtable params)
    {
    	// Without a character set name no measuring happens this cycle; the method returns and the
    	// lookup runs again on the next call.
    	if(isFirstTime){
    		
    		String strTemp = SybDbStats.getCharSetName(this.targetHost, this.portNo , this.user,this.passwd);
        	if(strTemp!=null && strTemp.length()>0){
        		this.defaultCharSet = strTemp;
        		isFirstTime = false;
        	}else{
        		isFirstTime = true;
        		return;
        	}
    	}
    	
    	
    	// Opens a new connection for each cycle; a null result means getConnection has already
    	// logged the failure.
    	SybConnection conn = getConnection(this.targetHost,this.portNo,this.user,this.passwd);
    	SybStatement stmt=null;
    	ResultSet rs=null;
		int rowCount = 0;
    	if(conn == null){
    		return;
    	}
    	
    	int i_cut=5;
    	
    	if(ddrowcount!=null && ddrowcount.length()>0)
    	{
    		try
    		{
    			i_cut=Integer.parseInt(ddrowcount);	
    		}
    		catch(Exception e)
    		{
    			// keeps the default of 5
    		}
    		
    	}
    	
    	if(isDebug)System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]-Query String ::: ").append(query).toString());
    	try{
    		// If the statement cannot be created, the connection is closed here, because the
    		// finally block below is not reached from this point.
    		stmt=(SybStatement)conn.createStatement();
    	}catch(Exception e){
    		e.printStackTrace();
    		closeConn(conn);
			return;
    	}
    	
    	try{
    		Hashtable miniHash=new Hashtable();
    		String spID="";
    		String kpID="";
    		String dbID="";
    		String dbName="";
    		String userName="";
    		String application="";
    		String hostName="";
    		String clientIP="";
    		String clientOsPID="";
    		String batchID="";
    		String procedureID="";
    		String startTime="";
    		double elapsedTime=0;
    		int rCount=0;
    		String measureString="";
    		
    		rs=stmt.executeQuery(query);
    		while(rs.next()){
    			
    			spID=rs.getString(1);
    			kpID=rs.getString(2);
    			dbID=rs.getString(3);
    			dbName=rs.getString(4);
    			userName=rs.getString(5);
    			application=rs.getString(6);
    			hostName=rs.getString(7);
    			clientIP=rs.getString(8);
    			clientOsPID=rs.getString(9);
    			batchID=rs.getString(10);
    			procedureID=rs.getString(11);
    			startTime=rs.getString(12);
    			elapsedTime=rs.getDouble(13);
    			
    			if(isDebug){
    				System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- ::: Query Output :::").toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- spID : ").append(spID).append("-kpID : ").append(kpID).toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- dbID : ").append(dbID).append("-dbName : ").append(dbName).toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- userName : ").append(userName).append("-application : ").append(application).toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- hostName : ").append(hostName).append("-clientIP : ").append(clientIP).toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- clientOsPID : ").append(clientOsPID).append("-batchID : ").append(batchID).toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- procedureID : ").append(procedureID).append("-startTime : ").append(startTime).toString());
    	    		System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]- elapsedTime : ").append(elapsedTime).toString());
    			}
    			
    			String ddLine="";
    			
    			// The post-increment makes the cutoff inclusive: with i_cut 5, rows 0 through 5
    			// pass, so the six longest-running statements get SQL text and a detail line,
    			// while later rows only count toward the totals.
    			if(rCount++<=i_cut)
    			{
    				
    				// Each lookup goes through getDDQueryOut on its own connection while the outer
    				// result set stays open on the first one.
    				String qry = new StringBuffer().append("select SQLText from monSysSQLText where SPID=").append(spID).append(" and KPID=").append(kpID).append(" and BatchID=").append(batchID).append("").toString();
    				if(isDebug)System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]-Query String for SQLText ::: ").append(qry).toString());
        			String sqlText=getDDQueryOut(qry);
        			if(sqlText==null)
        			{
        				sqlText="-";
        			}
        			
        			// Joins the 13 query columns plus the SQL text, 14 fields in all, with "~!~";
        			// null column values appear as the text "null", and SybLongRunQueryTest_DD
        			// splits on the same separator and expects exactly 14 fields.
        			ddLine=new StringBuffer().append(spID).append("~!~").append(kpID).append("~!~").append(dbID).append("~!~").append(dbName).append("~!~").append(userName).append("~!~").append(application).append("~!~").append(hostName).append("~!~").append(clientIP).append("~!~").append(clientOsPID).append("~!~").append(batchID).append("~!~").append(procedureID).append("~!~").append(startTime).append("~!~").append(elapsedTime).append("~!~").append(sqlText).toString();
        			if(isDebug)System.out.println(new StringBuffer().append("[SybLongRunQueryTest]- SQLText output : ").append(sqlText).toString());
        			if(isDebug)System.out.println(new StringBuffer().append("[SybLongRunQueryTest]- dd Line : ").append(ddLine).toString());
    			}
    			
    			
        		
        		// miniHash holds, per database, a two-element list of total elapsed time and row
        		// count, both as Double; Hashtable rejects null keys, so a null database name
        		// throws and ends the cycle in the catch below.
        		if(miniHash.containsKey(dbName)){
        			ArrayList tempList=(ArrayList)miniHash.get(dbName);
        			double tempTime=0;
        			double tempCount=0;
        		
        			if(tempList !=null){
        			tempTime=((Double)tempList.get(0)).doubleValue();
        			tempCount=((Double)tempList.get(1)).doubleValue();
        			tempTime=tempTime+elapsedTime;
        			tempCount++;
        			ArrayList measureList=new ArrayList();
        			measureList.add(new Double (tempTime));
        			measureList.add(new Double (tempCount));
        			miniHash.put(dbName,measureList);
        			if(ddLine !=null && ddLine.length()>0)
        			{
        				// A detail line is appended only when ddHash already holds a list for this
        				// database; that list is the same object, so the put stores it again
        				// unchanged.
        				ArrayList array=(ArrayList)ddHash.get(dbName);
        				if(array!=null){
        					array.add(ddLine);
        					ddHash.put(dbName,array);
        				}
        				
        			}
        			
        			}
        			
        		}else{
        			// The first row for a database starts its totals at this row's time and a
        			// count of 1, and any detail line replaces whatever list ddHash held for that
        			// database.
        			ArrayList tempList=new ArrayList();
        			double tempCount=1;
        			tempList.add(new Double(elapsedTime));
        			tempList.add(new Double(tempCount));
        			miniHash.put(dbName,tempList);
        			if(ddLine !=null && ddLine.length()>0)
        			{
        				ArrayList array=new ArrayList();
        				array.add(ddLine);
        				ddHash.put(dbName,array);
        			}
        		}
        	}
    		
    		if(isDebug)System.out.println(new StringBuffer().append("SybLongRunQueryTest Measure table :").append(miniHash).toString());
    		if(miniHash!=null ){
    			Enumeration en =miniHash.keys();
    			while(en.hasMoreElements()){
    				dbName=(String)en.nextElement();
    				ArrayList list=(ArrayList)miniHash.get(dbName);
    				if(list!=null){
    					// Turns each total into an average: rows of 12.0 and 8.0 give a total of
    					// 20.0 and a count of 2, reported as [2.0, 10.0]; the count is at least 1
    					// here, so the -5 default is not reached from this loop.
    					double dbTime=((Double)list.get(0)).doubleValue();
    					double dbCount=((Double)list.get(1)).doubleValue();
    					double avgTime=-5;
    					if(dbCount>0){
    						avgTime=dbTime/dbCount;
    					}
    					ArrayList measureList=new ArrayList();
    					measureList.add(new Double (dbCount));
    					measureList.add(new Double (avgTime));
    					
    					if(isDebug)System.out.println(new StringBuffer().append("[").append(this.getClass().getName()).append("]-Final MeasureList==>").append(dbName).append("-->").append(measureList).toString());
    					addNewMeasure(dbName,measureList);

    				}

    			}

    		}

    		
    	}catch(Exception e){
    		// Any failure while reading rows drops this cycle's measures; the finally block still
    		// closes the result set, statement and connection.
    		logToErrorFile("Error :", "Exception execute query ", e.toString());
    		e.printStackTrace();
			return;
		}finally{
			
			if(rs!=null){
				closeRs(rs);
				rs = null;
			}
			if(stmt!=null){
				closeStmt(stmt);
				stmt = null;
			}
			if(conn!=null){
				closeConn(conn);
				conn = null;
			}

    	}
		        
    }

    public void freeTest()
    {
		// Discards all detail lines gathered so far, so the following cycles start with an empty
		// table.
		ddHash=new Hashtable();
		
    }
    
    /**
     * Runs a detail query on a separate connection and joins the first column of every returned
     * row in order, writing "-" for null or empty rows. It returns null only when no connection or
     * statement can be made; after a query error it returns whatever was read, and an empty result
     * becomes "-".
     */
    private String getDDQueryOut(String qry)
    {
    	SybConnection conn = getConnection(this.targetHost,this.portNo,this.user,this.passwd);
    	SybStatement stmt=null;
    	ResultSet rs=null;
    	ResultSet rsAlt=null;
    	
	    boolean isAvailable=false;
		
    	if(conn == null){
    		return null;
    	}
    	try{
    		stmt=(SybStatement)conn.createStatement();
    	}catch(Exception e){
    		closeConn(conn);
    		e.printStackTrace();
			return null;
    	}
    	
    	String line="";
    	StringBuffer buffer=new StringBuffer();
    	
    	try{
    		rs=stmt.executeQuery(qry);
    		while(rs.next()){
    			isAvailable=true;
    			 line=rs.getString(1);
    			if(line!=null && line.length()>0){
    				
    				buffer.append(line);
    			}else{
    				buffer.append("-");
    			}
        	}
    		if(!isAvailable){
    			
    			// statement no longer in the history table; try the currently running text
    			String sqlQuery=findAndReplaceString(qry,"monSysSQLText","monProcessSQLText");
    			
    			// Running a second query on the same statement closes rs under JDBC rules, and
    			// closing an already closed result set in the finally block has no effect.
    			rsAlt=stmt.executeQuery(sqlQuery);
	    		while(rsAlt.next()){
	    			 line=rsAlt.getString(1);
	    			if(line!=null && line.length()>0){
	    				
	    				buffer.append(line);
	    			}else{
	    				buffer.append("-");
	    			}
	        	}
    			
    		}
    		
    	}catch(Exception e){
			logToErrorFile("Error :", "Exception execute dd query ", e.toString());
		    e.printStackTrace();
			
		}finally{
			if(rs!=null){
				closeRs(rs);
				rs = null;
			}
			
			if(rsAlt!=null){
				closeRs(rsAlt);
				rsAlt = null;
			}
			
			if(stmt!=null){
				closeStmt(stmt);
				stmt = null;
			}
			if(conn!=null){
				closeConn(conn);
				conn = null;
			}

    	}
		String output="";
		if(buffer!=null){
			output=buffer.toString();
		}
		if(output==null || output.length()==0){
			output="-";
		}
		
		return output;
    	
    }
    
	/**
	 * Builds a URL of the form jdbc:sybase:Tds:host:port, passes the credentials and
	 * defaultCharSet as properties and turns off auto-commit; any failure, including a missing
	 * driver class, is logged and yields null.
	 */
	private SybConnection getConnection(String targetHost,String portNo,String userName,String passwd ){
		SybConnection conn = null;
		try{
			
			Class.forName(this.driver);
			String url=new StringBuffer().append("jdbc:sybase:Tds:").append(targetHost).append(":").append(portNo).toString();
			Properties props=new Properties();
			props.put("user",userName);
			props.put("password",passwd);
			props.put("charset",this.defaultCharSet);
            props.put("IS_CLOSED_TEST","INTERNAL");
			props.put("REPEAT_READ","false");
			
			conn=(SybConnection)DriverManager.getConnection(url,props);
			conn.setAutoCommit(false);
			
		}catch(Exception e){
			logToErrorFile("Error :", "Exception while Connection ", e.toString());
			e.printStackTrace();
			return null;
		}
		
		return conn;
	}
	
	/**
	 * Closes quietly: an exception from close is ignored, so cleanup in finally blocks does not
	 * throw.
	 */
	private void closeRs(ResultSet rs){
		try{
			if(rs!=null ){
				rs.close();
				rs=null;
			}
		}catch(Exception e){
			rs=null;
		}
	}
	/**
	 * Same quiet close for statements, also catching non-Exception throwables and printing them.
	 */
	private void closeStmt(SybStatement stmt){
		try{
			if(stmt!=null ){
				stmt.close();
				stmt=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	private void closeConn(SybConnection conn){
		try{
			if(conn!=null ){
				conn.close();
				conn=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces every occurrence of toFind by copying the text before each match and then the
	 * replacement: replacing "X" with "Y" in "aXbX" yields "aYbY". Matches never overlap, because
	 * the scan resumes after each match.
	 */
	private String findAndReplaceString(String source,String toFind,String toReplace){
		StringBuffer buf=new StringBuffer();
		String temp=null;
		while((source.indexOf(toFind))>-1){
			temp=source.substring(0,source.indexOf(toFind));
			buf.append(temp).append(toReplace);
			source=source.substring(source.indexOf(toFind)+(toFind.length()),source.length());
		}
		if(source.length()>0){
			buf.append(source);
			
			
		}
		return buf.toString();

	}

	/**
	 * Runs a single measurement cycle with the command-line parameters and an empty parameter
	 * table.
	 */
	public static void main(String arr[]){
		new SybLongRunQueryTest(arr).computeMeasures(new Hashtable());
		

    }

}
