/*
 * Turns the delimited row strings gathered by an MsSqlBlockerTest into fieldSep-joined output
 * lines, one method per measure, and passes them to addLine before calling uploadResults. Each
 * public method casts the given test into the shared ps field and reads its delimiter and data:
 * the blockers table, the "blocking" and "blocked" lists, or maxBlockTimeDDHash. Every row first
 * has its empty fields filled with "-", is then split, and is used only when its token count
 * matches. Long fields are cut by checkSize, and numeric millisecond fields are parsed and turned
 * into seconds.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class MsSqlBlockerTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call made by any of the three measure
	 * methods.
	 */
	boolean uploadStatus=false;
	/**
	 * Reassigned from the test argument at the start of each measure method, so it always refers
	 * to the test passed to the latest call.
	 */
	MsSqlBlockerTest  ps=null;

    public MsSqlBlockerTest_DD(String iname) {
		super(iname);
	}
	
	public void Num_blockers_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
	    try{
	    	ps=(MsSqlBlockerTest)test;
	    	
	    	// With no blockers counted, the method returns before building rows or uploading
	    	// anything.
	    	if(ps.numBlockers==0){
	    		return;
	    	}
	    	
	    	Hashtable ht=ps.blockers;
		    if(ht==null)
		    {
		    	return;
		    } 
		    		    
		    Set set=ht.keySet();
		    	
		    // Rows come out in the Hashtable's key order, which is not defined, so output line
		    // order can differ between runs.
		    for(Iterator it=set.iterator();it.hasNext(); ){
		    	
		    	String key=(String)it.next();
		    	String val=(String)ht.get(key);
		    	
		    	//empty fields between two delimiters become "-"
		    	String search = ps.delim+ps.delim;
		    	String repl = ps.delim+"-"+ps.delim;
		    	// StringTokenizer drops empty tokens, so without the "-" filler an empty field
		    	// would shift every later field and change the token count.
		    	String val1=replaceAll(search, repl, val);
		    	StringTokenizer st=new StringTokenizer(val1, ps.delim);
		    	
		    	// Rows that do not split into exactly 17 tokens are skipped without any message.
		    	if(st.countTokens()==17){
		    		String spid=st.nextToken();
		    		String dbname=st.nextToken();
		    		String hostname=st.nextToken();
		    		String uname2=st.nextToken();
		    		String appname=st.nextToken();	    		
		    		String reads=st.nextToken();
		    		String programname=st.nextToken();
		    		hostname=checkSize(hostname,  32);
		    		appname=checkSize(appname,  128);
		    		programname=checkSize(programname,  128);
		    		
		    		StringBuffer sb=new StringBuffer();
		    		String ip_address=st.nextToken();
		    		String login_time=st.nextToken();
		    		String last_request_start_time=st.nextToken();
		    		String last_request_end_time=st.nextToken();
		    		String open_transactions=st.nextToken();
		    		String sql_text=st.nextToken();
		    		String wait_type=st.nextToken();
		    		String wait_time=st.nextToken();
		    		String last_wait_type=st.nextToken();
		    		String last_wait_time=st.nextToken();			
		    		
		    		// Called with dbname before it is truncated below, so getCmdTable sees the
		    		// full value.
		    		String cmd_sql=ps.getCmdTable(dbname, last_wait_type);
		    		dbname=checkSize(dbname,  32);
		    		ip_address=checkSize(ip_address,  32);
		    		sql_text=checkSize(sql_text,  32);
		    		wait_type=checkSize(wait_type,  32);
		    		cmd_sql=checkSize(cmd_sql,  2048);
		    		// The nine output fields run dbname, uname2, appname, cmd_sql, sql_text,
		    		// wait_type, programname, last_wait_time, spid; many parsed tokens are not
		    		// written.
		    		sb.append(dbname+fieldSep+uname2+fieldSep+appname+fieldSep+cmd_sql+fieldSep+sql_text+fieldSep);
		    		sb.append(wait_type+fieldSep+programname+fieldSep+last_wait_time+fieldSep+spid);
		    		
		    		addLine(sb.toString());
		    	}
		    }

		    uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		    if(uploadStatus)
		    {
		    	return;
		    }

		}
		catch (Exception e) {
			// Any exception, such as a failed cast of test, is printed and the method returns
			// normally with no upload.
			e.printStackTrace();
		}
	}
	    
	public void Blocked_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		ps=(MsSqlBlockerTest)test;
		// Filled from the "blocking" rows in the first pass and read during the second pass over
		// the "blocked" rows.
		Hashtable add_hashtable=new Hashtable();
		
	    try{
	    	if(ps.blockedProcs==0){
	    		return;
	    	}
			    
		    ArrayList al=ps.getDDData("blocking");
		    // An empty or missing blocking list ends the method before the blocked rows are read
		    // or anything is uploaded.
		    if(al==null || al.size()==0){
		    	return;
		    }
		    
		    int size=al.size();
		    for(int i=0;i<size;i++ ){
		    	String search = ps.delim+ps.delim;
		    	String repl = ps.delim+"-"+ps.delim;
		    	String val1=replaceAll(search, repl, (String)al.get(i));

		    	StringTokenizer st=new StringTokenizer(val1, ps.delim);
		    	// Only 16 of the 17 tokens are read, so the last token is ignored.
		    	if(st.countTokens()==17){
		    		String open_tran_cnt=st.nextToken();
		    		String spid=st.nextToken();	    		
		    		String host_name=st.nextToken();
		    		String login_name=st.nextToken();
		    		String application_name=st.nextToken();
		    		String program_name=st.nextToken();
		    		
		    		String database_name=st.nextToken();
		    		String open_tran_time=st.nextToken();	    		
		    		String open_transactions=st.nextToken();
		    		String request_status=st.nextToken();
		    		String request_time=st.nextToken();
		    		String statement_start_offset=st.nextToken();
		    		String statement_end_offset=st.nextToken();			
		    		String wait_type=st.nextToken();
		    		String wait_resource=st.nextToken();
		    		String last_wait_type=st.nextToken();

		    		//make query call for last_wait_type
				    String cmd_sql=ps.getCmdTable(spid, last_wait_type);	
				    
		    		spid=checkSize(spid,  32);
		    		host_name=checkSize(host_name,  32);
		    		login_name=checkSize(login_name,  128);
		    		application_name=checkSize(application_name,  128);
		    		program_name=checkSize(program_name,  128);
		    		database_name=checkSize(database_name,  128);	
		    		open_tran_time=checkSize(open_tran_time,  32);
		    		open_transactions=checkSize(open_transactions,  32);
		    		request_status=checkSize(request_status,  32);
		    		request_time=checkSize(request_time,  32);
		    		statement_start_offset=checkSize(statement_start_offset,  32);
		    		statement_end_offset=checkSize(statement_end_offset,  32);

		    		
		    		wait_resource=checkSize(wait_resource,  32);
		    		wait_type=checkSize(wait_type,  32);
		    		cmd_sql=checkSize(cmd_sql,  2048);
		    		
		    		//spid is used as key to add_hashtable
		    		StringBuffer add_buffer=new StringBuffer();
		    		add_buffer.append(spid+fieldSep+login_name+fieldSep+application_name+fieldSep+program_name+fieldSep+database_name+fieldSep+cmd_sql);
		    		// The key is spid after checkSize, so a spid longer than 32 characters is
		    		// stored under its shortened form.
		    		add_hashtable.put(spid, add_buffer.toString());
		    	}
		    }
		    
		    //blocked sessions
		    al=ps.getDDData("blocked");
		    if(al==null || al.size()==0){
		    	// If no blocked rows exist, the method returns without uploading, even when
		    	// blocking entries were built.
		    	return;
		    }
		    
		    size=al.size();
		    for(int i=0;i<size;i++ ){
		    	String search = ps.delim+ps.delim;
		    	String repl = ps.delim+"-"+ps.delim;
		    	String val1=replaceAll(search, repl, (String)al.get(i));

		    	StringTokenizer st=new StringTokenizer(val1, ps.delim);
		    	// Of the 16 tokens, the first 15 are read and the last is ignored.
		    	if(st.countTokens()==16){
		    		String spid=st.nextToken();		    		
		    		String host_name=st.nextToken();
		    		String login_name=st.nextToken();
		    		String application_name=st.nextToken();
		    		String program_name=st.nextToken();
		    		
		    		String database_name=st.nextToken();
		    		String open_tran_time=st.nextToken();	    		
		    		String open_transactions=st.nextToken();
		    		String request_status=st.nextToken();
		    		String request_time=st.nextToken();
		    		String statement_start_offset=st.nextToken();
		    		String statement_end_offset=st.nextToken();			
		    		String wait_type=st.nextToken();
		    		String wait_resource=st.nextToken();
		    		String last_wait_type=st.nextToken();

		    		//make query call for last_wait_type
				    String cmd_sql=ps.getCmdTable(spid, last_wait_type);	
				    
		    		spid=checkSize(spid,  32);
		    		host_name=checkSize(host_name,  32);
		    		login_name=checkSize(login_name,  128);
		    		application_name=checkSize(application_name,  128);
		    		program_name=checkSize(program_name,  128);
		    		database_name=checkSize(database_name,  128);	
		    		open_tran_time=checkSize(open_tran_time,  32);
		    		open_transactions=checkSize(open_transactions,  32);
		    		request_status=checkSize(request_status,  32);
		    		request_time=checkSize(request_time,  32);
		    		statement_start_offset=checkSize(statement_start_offset,  32);
		    		statement_end_offset=checkSize(statement_end_offset,  32);

		    		
		    		wait_resource=checkSize(wait_resource,  32);
		    		wait_type=checkSize(wait_type,  32);
		    		cmd_sql=checkSize(cmd_sql,  2048);
		    		
		    		// A request_time of "none", empty or unparsable gives 0.0; otherwise
		    		// milliseconds become seconds, e.g. "2500" becomes 2.5.
		    		double request_time_dbl=getDoubleVal(request_time);
		    		if(request_time_dbl>0)
		    			request_time_dbl=(request_time_dbl)/1000;	    		//seconds
		    		
		    		StringBuffer sb=new StringBuffer();
		    		sb.append(spid+fieldSep+login_name+fieldSep+application_name+fieldSep+program_name+fieldSep+database_name+fieldSep+cmd_sql+fieldSep);
		    		// The lookup uses this row's host_name; when nothing is stored under it,
		    		// StringBuffer.append writes the text "null".
		    		String val=(String)add_hashtable.get(host_name);
		    		sb.append(val);
		    		// The final field is the double's default string form, e.g. 2.5 or 0.0.
		    		sb.append(fieldSep+request_time_dbl);
		    		
		    		addLine(sb.toString());
	
		    	}
		    	
		    }
		    uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		    if(uploadStatus)
		    {
		    	return;
		    }
		    
			return;
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	    
    public void Max_blocking_time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {

	    try{
	    	ps=(MsSqlBlockerTest)test;
	    	
	    	Hashtable ht=ps.maxBlockTimeDDHash;
		    if(ht==null)
		    {
		    	return;
		    } 

		    Set set=ht.keySet();
		    	
		    for(Iterator it=set.iterator();it.hasNext(); ){
		    	String key=(String)it.next();
		    	String val=(String)ht.get(key);
		    	
		    	//empty fields between two delimiters become "-"
		    	String search = ps.delim+ps.delim;
		    	String repl = ps.delim+"-"+ps.delim;
		    	String val1=replaceAll(search, repl, val);
		    	StringTokenizer st=new StringTokenizer(val1, ps.delim);
		    	
		    	// All 17 tokens are read in order; rows with any other count produce no line.
		    	if(st.countTokens()==17){
		    		String host_name=st.nextToken();
		    		String session_id=st.nextToken();	    		
		    		String db_name=st.nextToken();
		    		String program_name=st.nextToken();
		    		String login_time=st.nextToken();
		    		String client_net_address=st.nextToken();
		    		String currently_blocked_count=st.nextToken();
		    		
		    		db_name=checkSize(db_name,  32);
		    		login_time=checkSize(login_time,  128);
		    		currently_blocked_count=checkSize(currently_blocked_count,  128);
		    		
		    		StringBuffer sb=new StringBuffer();
		    		String login_name=st.nextToken();
		    		String currently_block_time=st.nextToken();
		    		String wait_type=st.nextToken();
		    		String wait_resource=st.nextToken();
		    		String sql_text=st.nextToken();
		    		String open_tran_cnt=st.nextToken();
		    		String statement_start_offset=st.nextToken();
		    		
		    		String statement_end_offset=st.nextToken();
		    		String memory_usage=st.nextToken();			
		    		String scheduler_id=st.nextToken();
		    		// Passes session_id and memory_usage, both untruncated, to getCmdTable.
		    		String cmd_sql=ps.getCmdTable(session_id, memory_usage);
		    		
		    		session_id=checkSize(session_id,  32);
		    		login_name=checkSize(login_name,  32);
		    		open_tran_cnt=checkSize(open_tran_cnt,  32);
		    		statement_start_offset=checkSize(statement_start_offset,  32);
		    		cmd_sql=checkSize(cmd_sql,  2048);
		    		// The wait_resource token is parsed as milliseconds and turned into seconds
		    		// for the output, e.g. "1500" gives 1.5; currently_block_time is read but not
		    		// written.
		    		double wait_resource_dbl=getDoubleVal(wait_resource);
		    		if(wait_resource_dbl>0)
		    			wait_resource_dbl=(wait_resource_dbl)/1000;	    		//seconds		
	    		
		    		// The output has 16 fields, with session_id first and db_name last.
		    		sb.append(session_id+fieldSep+host_name+fieldSep+program_name+fieldSep+login_time+fieldSep+client_net_address+fieldSep+currently_blocked_count+fieldSep+login_name+fieldSep);
		    		sb.append(wait_type+fieldSep+wait_resource_dbl+fieldSep+sql_text+fieldSep+open_tran_cnt+fieldSep+statement_start_offset+fieldSep);
		    		sb.append(statement_end_offset+fieldSep+cmd_sql+fieldSep+scheduler_id+fieldSep+db_name);
		    		addLine(sb.toString());
	
		    	}
		    }

		    //Upload results
		    uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		    if(uploadStatus)
		    {
		    	return;
		    }
		    
			return;

		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Each pass rescans from the start of the string, so runs of delimiters are all filled: with
	 * delimiter "|", "a|||b" becomes "a|-||b" and then "a|-|-|b".
	 */
	private String replaceAll(String search, String repl, String val){
		int index=val.indexOf(search);
		while(index!=-1){
			String tmp=val.substring(0,index);
			// The rest of the string resumes two characters past the match, which is the length of
			// search when the delimiter is one character.
			String tmp1=val.substring(index+2);
				
			val=tmp+repl+tmp1;
			index=val.indexOf(search);		
			
		}
		return val;
	}
	
	/**
	 * Null or empty values become "-"; values longer than maxsize keep maxsize-4 characters plus
	 * "..", so a 40-character value with maxsize 32 becomes 28 characters plus "..", 30 in all.
	 */
	private String checkSize(String val, int maxsize){
		if(val==null || val.length()<=0)
			val="-";
		else if(val.length()>maxsize){
			val=val.substring(0,(maxsize-4))+"..";
		}
		return val;
	}

	//convert string into double
	private double getDoubleVal(String intStr){
		double dbl_val=0.0;
		// "none" is matched without regard to case and, like null or empty text, yields 0.0;
		// unparsable text also falls back to 0.0 in the catch below.
		if (intStr==null || intStr.length()==0 || intStr.equalsIgnoreCase("none"))
			return dbl_val;
		try{
			dbl_val=Double.parseDouble(intStr);
		}
		catch(Exception e){
			dbl_val=0.0;
		}
		return dbl_val;
	}
	
}
