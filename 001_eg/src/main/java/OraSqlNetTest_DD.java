/*
 * Builds detailed-diagnosis rows for an Oracle SQL test from the ten heaviest SQL statements, each
 * with its counters and full text, or from lines the test has already gathered, and uploads them.
 * Response_time_dd first learns the server version once and stores the result on the test object.
 * It then hands 9i and later servers to New_response_time_dd and handles older ones with q1
 * itself. Both paths read a statistics query, fetch v$sqltext pieces for the collected addresses,
 * join the pieces per address, add one fieldSep-separated line per statement, then call
 * uploadResults. The shared OraSqlNetTest object carries availability, version flags and
 * userPrivilege, which is cleared once sys.user$ proves unreadable so that later runs pick the
 * simpler query.
 */
import com.eg.IniFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Each public *_dd method reads its settings from the passed test, which must be an OraSqlNetTest,
 * and adds lines through the inherited addLine before uploading them.
 */
public class OraSqlNetTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call made by any of the three diagnosis
	 * methods.
	 */
	boolean uploadStatus = false;

	/**
	 * Statistics query for servers older than 9i. It takes the first ten rows by disk reads, rows
	 * processed and buffer gets, leaving out SYS and SYSTEM. ROWNUM is applied outside the sorted
	 * inline view, so the ten rows are taken after sorting. It has no CPU, elapsed-time or
	 * plan-cost columns.
	 */
	private static String q1 = "SELECT * FROM (SELECT address,username parsing_user,"
							+ "executions,loads, DISK_READS, BUFFER_GETS, "
							+ "ROWS_PROCESSED from v$sqlarea a, dba_users b "
							+ "where a.PARSING_USER_ID = b.user_id and b.username NOT IN ('SYS','SYSTEM') "
							+ "order by DISK_READS desc, ROWS_PROCESSED desc, BUFFER_GETS desc, username) WHERE ROWNUM < 11";

	/**
	 * q2 and q3 enclose a comma-separated list of quoted addresses. ORDER BY piece returns each
	 * statement's text fragments in sequence, so appending them in fetch order rebuilds the full
	 * text.
	 */
	private static String q2 = "SELECT sql_text,address from v$sqltext WHERE address IN ( ";
	private static String q3 = ") ORDER BY piece";

	/**
	 * Query for 9i and later when sys.user$ can't be used. It takes user names from dba_users,
	 * divides cpu_time and elapsed_time by 1000, and sums cpu_cost and io_cost from v$sql_plan per
	 * address. The outer SELECT's parenthesis is left open and the WHERE is left unfinished, so
	 * the configured ORDER BY text can be appended before nq12 closes it.
	 */
	private static String nq1 = "SELECT * FROM (SELECT /*+ordered USE_hash(a c) */ b.username parsing_user,a.executions,a.loads,a.DISK_READS,a.BUFFER_GETS,"
			                  + "a.ROWS_PROCESSED,(a.cpu_time/1000) \"cpu_time\",(a.elapsed_time/1000) \"Execution_time\",c.cpu_cost,c.io_cost,a.address from "
			                  + "sys.v_$sqlarea a,dba_users b,(select sum(cpu_cost) cpu_cost,sum(io_cost) io_cost,address from "
			                  + "(select /*+RULE*/ nvl(cpu_cost,0) cpu_cost,nvl(io_cost,0) io_cost, address from v$sql_plan) sp group by address) c where "
			                  + "a.PARSING_USER_ID = b.user_id and  a.address=c.address and b.username NOT IN ('SYS','SYSTEM')" ;

	/**
	 * Closes the inline view opened in nq1 and keeps ROWNUM 1 to 10. With an empty ORDER BY these
	 * are ten rows in whatever order the server returns them.
	 */
	private static String nq12 = ")WHERE ROWNUM < 11";

	/**
	 * Query for 10g and later. The innermost select reads sys.v_$sqlarea, skips parsing_user_id 0
	 * and 5, and divides both times by 1000. It ends inside its WHERE so that the ORDER BY from
	 * eg_tests.ini sorts these rows before query10g2 applies rownum <= 10.
	 */
	private static String query10g1 = "SELECT " + 
									  "  /*+ ordered use_nl(a,b,c) */ " +
									  "b.name parsing_user, " + 
									  "a.executions, " + 
									  "a.loads, " + 
									  "a.disk_reads, " + 
									  "a.buffer_gets, " + 
									  "a.rows_processed, " +
									  "a.cpu_time, " + 
									  "a.Execution_time," + 
									  "sum(c.cpu_cost) cpu_cost, " + 
									  "sum(c.io_cost) io_cost, " + 
									  "a.address " + 
									  "FROM (" + 
									  "select " + 
									  " a.parsing_user_id, " + 
									  "a.executions, " + 
									  "a.loads, " + 
									  "a.disk_reads," +
									  "a.buffer_gets, " + 
									  "a.rows_processed, " + 
									  "a.address," + 
									  "a.cpu_time," + 
									  "a.execution_time, " +
									  "sql_id, " +
									  "hash_value, " +
									  "plan_hash_value " + 
									  "from (" + 
									  "SELECT " + 
									  " a.parsing_user_id, " + 
									  "a.executions, " + 
									  "a.loads," + 
									  "a.disk_reads, " +
									  "a.buffer_gets, " + 
									  "a.rows_processed, " + 
									  "a.address," + 
									  "(a.cpu_time/1000) cpu_time, "   + 
									  "(a.elapsed_time/1000) Execution_time," +
									  "sql_id, " +
									  "hash_value, " +
									  "plan_hash_value " + 
									  " from " + 
									  " sys.v_$sqlarea a " + 
									  " where " + 
									  "parsing_user_id not in (0,5) " ;
									  // Order by will be placed here 
									  
	private static String query10g2 = ") a " + 
									  " where rownum <= 10) a," + 
									  "sys.user$  b," + 
									  "v$sql_plan c " + 
									  "where " + 
									  " b.user# = a.parsing_user_id " + 
									  " and " + 
									  " c.sql_id = a.sql_id " + 
									  " and " + 
									  " c.hash_value = a.hash_value " + 
									  "and c.plan_hash_value = a.plan_hash_value " + 
									  "and " + 
									  " c.address = a.address " + 
									  "group " + 
									  " by b.name, a.executions, a.loads, a.disk_reads, a.buffer_gets," + 
									  "a.rows_processed, a.cpu_time, a.Execution_time, a.address " + 
									  "order " + 
									  " by executions desc, DISK_READS desc" ;
									
	/**
	 * Passes the test name unchanged to EgTest_DD.
	 */
	public OraSqlNetTest_DD(String name){
		 super(name);
	 }

	    // top 10 statements
	    public void New_response_time_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
								String siteName,String info,
								String msmtHost,String msmtTime,
								String state, EgTest test){

		String curDir = "";
		
		// Fails with ClassCastException if the test passed in is not an OraSqlNetTest.
		OraSqlNetTest st = (OraSqlNetTest)test;
		Connection con = null;
		Statement st1 = null;
		ResultSet rs = null;
		
		// When the test reports availability of zero or less, nothing is queried and nothing is
		// uploaded.
		if(st.availability <= 0)
		{	
			return ;
		}

		
		String orderbyClause = "";
		try
		{
			// The sort order comes from OraSqlNetTestOrderbyClause in eg_tests.ini and is spliced
			// into the SQL as written, so it must be a complete clause such as "order by
			// disk_reads desc". A read error or a missing value leaves it empty, and the query
			// then runs unsorted.
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
			orderbyClause = iniFile.getValue("AGENT_TEST_DEFINITIONS","OraSqlNetTestOrderbyClause");
		
		}catch(Exception e)
		{
			System.out.println("Exception in OraSqlNetTest_DD. reading eg_tests.ini");
			orderbyClause = "";
		}
		
		if(orderbyClause == null)
		{
			orderbyClause = "";
		}

		String sqlNetQry;
		// Both flags must be true to use the 10g query. For example, a 10g server whose user was
		// earlier found unable to read sys.user$ has userPrivilege false and gets nq1.
		if(st.isSql10 == true && st.userPrivilege == true)
		{
			//Query to be used for 10g and above
			System.out.println("OraSqlNetTest_DD version 10g and above"+ targetHost +" user:"+st.userName+ " userPrivilege:" +st.userPrivilege+ " CurrentTime:"+new Date());
			// query10g2 closes the views, takes ten rows, joins sys.user$ for the user name and
			// v$sql_plan on sql_id, hash values and address, and groups so that the plan costs are
			// summed per statement.
			sqlNetQry = query10g1  + orderbyClause + query10g2;
		}else
		{
			//else login has no select on sys.user$ or its below 10g
			System.out.println("OraSqlNetTest_DD doesnot have enough privilege or below 10g"+ targetHost +" user:"+st.userName+ " userPrivilege:" +st.userPrivilege+ " CurrentTime:"+new Date());
			// nq1 gives the same column aliases as the 10g query, so the row-reading code below
			// works with either one.
			sqlNetQry = nq1 + orderbyClause + nq12;
		}

		String dbName = "";
		try
		{
			// Sets the thin-driver URL. A service name gives @//host:port/service and a SID gives
			// @host:port:sid. A pluggable database (multitenant but not CDB) uses @host:port/sid,
			// which uses the SID value as a service name. For example, host db1, port 1521 and SID
			// ORCL give jdbc:oracle:thin:@db1:1521:ORCL.
			Class.forName("oracle.jdbc.driver.OracleDriver");

			// Address of the Oracle Database
			String target;
			if(st.service)
			{
				target = new String("jdbc:oracle:thin:@//"+targetHost+":"+portNo+"/" + st.serviceName);
			}
			else
			{
				target = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":" + st.oraSid);

				if(st.isMultitenantDb && st.isCDB == false)  // pluggable database in a multitenant container
				{
					target = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+"/" + st.oraSid);
				}
			}

			// Obtain a connection to the Database
			con = DriverManager.getConnection(target, st.userName, st.userPasswd);
		}
		catch (Exception e)
		{
			// If the driver fails to load or the connection fails, the method returns without
			// logging or uploading.
			try{if(st1 != null) st1.close();}catch(Exception e2){}
			try{if(con != null) con.close();}catch(Exception e2){}
			return ;
		}

		try
		{
			if(con == null)
			{
				logToErrorFile("Error", "OraSqlNetTest_DD", "Connection is null for :"+targetHost);
				return;
			}
			// The same Statement is used for the main query, the possible retry and the v$sqltext
			// query, and each new executeQuery replaces the earlier ResultSet.
			st1 = con.createStatement();
			try
			{
				// Select required information from the Database
				System.out.println("OraSqlNetTest_dd targetHost:"+ targetHost +" user:"+st.userName+" Query:"+sqlNetQry+" CurrentTime:"+new Date());
				rs = st1.executeQuery(sqlNetQry);
			}catch(Exception e)
			{
				String strerr = e.toString();
				strerr = strerr.toLowerCase();
				try{if(rs != null) rs.close();}catch(Exception ee4){}
				rs = null; 

				// Below 10g, any query error ends the run. On 10g and later, only an error message
				// containing "table or view does not exist" (compared in lower case) leads to a
				// retry, and any other error ends the run.
				if(st.isSql10 == false)
				{
					// failed with below 10g so return
					e.printStackTrace();
					try{if(st1 != null) st1.close();}catch(Exception e5){}
					try{if(con != null) con.close();}catch(Exception e5){}
					return ;
				}else
				{
					// version is 10g or above but failed in query 
					if(strerr.indexOf("table or view does not exist") >= 0)
					{
						//Error sys.user$ do not have privilege 
						logToErrorFile("Error", "OraSqlNetTest_DD " + st.userName +" doesnt have select privilege to access sys.user$ from ", targetHost);	
						String tobeExecQry = new String(nq1 + orderbyClause + nq12);
						// This is stored on the shared test object, so later runs go straight to
						// nq1 at the query choice above. If the retry below throws, the outer
						// catch ends the run without an upload.
						st.userPrivilege = false; // no privilege on sys.user$
						System.out.println("OraSqlNetTest_dd doesnot have enough privilege targetHost:"+ targetHost +" user:"+st.userName+" Query:"+tobeExecQry+" CurrentTime:"+new Date());
						rs = st1.executeQuery(tobeExecQry);
					}else
					{
						//error in query 
						e.printStackTrace();
						try{if(st1 != null) st1.close();}catch(Exception e5){}
						try{if(con != null) con.close();}catch(Exception e5){}
						return ;	
					}
				}
			}

			// Collect the addresses and statistics of the top statements
			ArrayList allAddrArr = new ArrayList();
			// These lists are filled in step with allAddrArr, so index i in every list describes
			// the i-th statistics row. The row-building loop depends on that alignment.
			ArrayList dbusrArr = new ArrayList();
			ArrayList loadArr = new ArrayList();
			ArrayList execArr = new ArrayList();
			ArrayList diskReadArr = new ArrayList();
			ArrayList bufferGetArr = new ArrayList();
			ArrayList rowProcArr = new ArrayList();
			ArrayList cpuTimeArr = new ArrayList();
			ArrayList executionTime = new ArrayList();
			ArrayList cpuCost = new ArrayList();
			ArrayList ioCost = new ArrayList();
			ArrayList allStmtArr = new ArrayList();

			String tmpaddr = "";
			String tmpdbusr = "";
			String tmpexec = "";
			String tmpload = "";
			String tmpdiskReads = "";
			String tmpbufferGet = "";
			String tmprowproc = "";

			String tmpcpuTime = "";
			String tmpexecutionTime = "";
			String tmpCpuCost = "";
			String tmpIOCost = "";

			// Columns are read by alias and kept as strings, including nulls. Row order follows
			// the query's ORDER BY, if one was configured.
			while(rs.next())
			{
				tmpaddr = rs.getString("address");
				allAddrArr.add(tmpaddr);

				tmpdbusr = rs.getString("parsing_user");
				dbusrArr.add(tmpdbusr);

				tmpexec = rs.getString("executions");
				execArr.add(tmpexec);

				tmpload = rs.getString("loads");
				loadArr.add(tmpload);

				tmpdiskReads = rs.getString("disk_reads");
				diskReadArr.add(tmpdiskReads);

				tmpbufferGet = rs.getString("buffer_gets");
				bufferGetArr.add(tmpbufferGet);

				tmprowproc = rs.getString("rows_processed");
				rowProcArr.add(tmprowproc);

				tmpcpuTime = rs.getString("cpu_time");
				cpuTimeArr.add(tmpcpuTime);

				tmpexecutionTime = rs.getString("Execution_time");
				executionTime.add(tmpexecutionTime);

				tmpCpuCost = rs.getString("cpu_cost");
				cpuCost.add(tmpCpuCost);

				tmpIOCost = rs.getString("io_cost");
				ioCost.add(tmpIOCost);
			}
			rs.close();

			// loop through allAddr and fetch statements
			int arrSize = allAddrArr.size();

			// When there are no statistics rows, the connection is closed and nothing is uploaded.
			if(arrSize == 0)
			{
				try{if(st1 != null) st1.close();}catch(Exception e){}
				try{if(con != null) con.close();}catch(Exception e){}
				return;
			}

			String addList = "";
			// Quotes each address and joins them with commas. For example, addresses A1 and B2
			// give 'A1','B2', and the text query becomes "... address IN ( 'A1','B2') ORDER BY
			// piece".
			for(int i = 0; i < arrSize; i++)
			{
				addList = addList + "'" + (String)allAddrArr.get(i) + "'";
				if(i != arrSize - 1)
				{
					addList = addList + ",";
				}
			}

			if(addList.trim().length() == 0)
			{
				try{if(st1 != null) st1.close();}catch(Exception e){}
				try{if(con != null) con.close();}catch(Exception e){}
				return;
			}

			String tobeExecQry = q2 + addList + q3;

			try{
			// If the text query fails, the run ends without an upload.
			rs = st1.executeQuery(tobeExecQry);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try{if(st1 != null) st1.close();}catch(Exception e2){}
				try{if(con != null) con.close();}catch(Exception e2){}
				return;
			}

			// prepare query texts for each address
			// ---------------------------------------
			Hashtable qryHash = new Hashtable(); //address as key, qry as value
			try
			{
				// Joins fragments per address in the order they arrive. For example, pieces
				// "SELECT * FR" and "OM t" for one address become "SELECT * FROM t". Hashtable
				// rejects a null key or value, and the resulting exception is caught below and
				// ends the run.
				while(rs.next())
				{
					String stmtText = rs.getString(1); // stmt text
					String addr = rs.getString(2); // addr of stmt

					// How many pieces does the same stmt have ?
					// Check if that query text is already in the object
					String existingQry = (String)qryHash.get(addr);

					if(existingQry == null)
					{
						qryHash.put(addr,stmtText);
					}
					else
					{
						existingQry = existingQry + stmtText;
						qryHash.put(addr,existingQry);
					}
				}
				rs.close();
			}
			catch(Exception exx)
			{
				exx.printStackTrace();
				try{if(st1 != null) st1.close();}catch(Exception e2){}
				try{if(con != null) con.close();}catch(Exception e2){}
				return;
			}

			// Have stmts for all addresses...ready to insert into the rows arraylist
			// populate query text in the same order as the addresses

			for(int i = 0; i < arrSize; i++)
			{
				// The lookup gives null for an address that has no text rows. It is still added to
				// keep the indexes aligned, and the row loop skips it.
				String tmpQry = (String)qryHash.get( (String)allAddrArr.get(i) );

				// keep an entry for every address so the indexes stay aligned
				allStmtArr.add(tmpQry);

			}

			// The database resources are released before the rows are built, because the rest of
			// the work uses only the lists in memory.
			st1.close();
			rs = null; st1 = null; con.close(); con = null;

			// ----------------Addresses complete-------------------------

			// Now prepare one row per address

			String tmpRow = "";

			int stmtSize = allStmtArr.size();

			for(int i = 0; i < stmtSize; i++)
			{
				String tmpstmt = (String)allStmtArr.get(i);

				// Statements without text produce no row, so the number of lines can be less than
				// the number of statistics rows.
				if(tmpstmt== null || tmpstmt.length() == 0)
				{
					continue;
				}

				// Field order is user, disk reads, buffer gets, loads, executions, rows processed,
				// CPU time, execution time, CPU cost, IO cost, then the statement text. This
				// differs from the query's column order. A null or non-numeric time makes
				// Double.parseDouble throw, and the outer catch then drops the upload.
				tmpRow =    (String)dbusrArr.get(i)
					+ fieldSep 
					+ (String)diskReadArr.get(i)
					+ fieldSep
					+ (String)bufferGetArr.get(i)
					+ fieldSep 
					+ (String)loadArr.get(i)
					+ fieldSep
					+ (String)execArr.get(i)
					+ fieldSep
					+ (String)rowProcArr.get(i)
					+ fieldSep
					+ round(Double.parseDouble((String)cpuTimeArr.get(i)), 4)
					+ fieldSep
					+ round(Double.parseDouble((String)executionTime.get(i)), 4)
					+ fieldSep;

				// A missing plan cost becomes "-", which keeps every line at eleven fields.
				String cpuCostStr = (String)cpuCost.get(i);
				if(cpuCostStr != null && cpuCostStr.trim().length() > 0)
				{
					tmpRow += round(Double.parseDouble(cpuCostStr), 4) + fieldSep;
				}
				else
				{
					tmpRow += "-" + fieldSep;
				}

				String ioCostStr = (String)ioCost.get(i);
				if(ioCostStr != null && ioCostStr.trim().length() > 0)
				{
					tmpRow += round(Double.parseDouble(ioCostStr), 4) + fieldSep + tmpstmt;
				}
				else
				{
					tmpRow += "-" + fieldSep + tmpstmt;
				}

				// Lines gather in the inherited buffer until uploadResults sends them.
				addLine(tmpRow);
			}
		}
		catch(Exception e)
		{
			// Any exception here, including one from the retry query or from number parsing,
			// closes what is open and returns before the upload. Lines already added are then not
			// sent by this call.
			if(rs != null) try{ rs.close(); }catch(Exception ee){}
			if(st1 != null) try{ st1.close(); }catch(Exception ee){}
			if(con != null) try{ con.close(); }catch(Exception ee){}
			e.printStackTrace();
			return;
		}

		// upload the file
		try
		{
			// A false result or an exception ends the method, and only the exception is logged.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus == false)
			{
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
    }


    /**
     * Entry point for the response-time diagnosis. It makes sure the server version is known and
     * then sends 9i and later servers to New_response_time_dd.
     */
    public void Response_time_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
							String siteName,String info,
							String msmtHost,String msmtTime,
							String state, EgTest test)
	{	
		OraSqlNetTest st = (OraSqlNetTest)test;
		ResultSet rs = null;
		Statement st1 = null;
		Connection con = null;
		String curDir = "";

		if(st.availability <= 0)
		{
			return ;
		}

		// isDDNeed false means detailed diagnosis was not requested, so nothing is collected.
		if(st.isDDNeed == false)
		{
			// detailed diagnosis is not needed
			return ;
		}
		
		
		// Version detection opens its own short-lived connection and runs only until foundVersion
		// is set. After that, every call reuses the flags stored on the test object.
		if(st.foundVersion == false)
		{
		
			try
				{
					Class.forName("oracle.jdbc.driver.OracleDriver");

					// Address of the Oracle Database
					String target;
					if(st.service)
					{
						target = new String("jdbc:oracle:thin:@//"+targetHost+":"+portNo+"/" + st.serviceName);
					}
					else
					{
						target = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":" + st.oraSid);
					
						if(st.isMultitenantDb && st.isCDB == false)  // pluggable database in a multitenant container
						{
							target = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+"/" + st.oraSid);
						}
					}

					// Obtain a connection to the Database
					con = DriverManager.getConnection(target, st.userName, st.userPasswd);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					try{if(st1 != null) st1.close();}catch(Exception e2){}
					try{if(con != null) con.close();}catch(Exception e2){}

					// return if failed to connect to db
					return ;
				}
				
				try
				{
					if(con == null)
					{
						logToErrorFile("Error", "OraSqlNetTest_DD", "Connection is null for :"+targetHost);
						return;
					}
					st1 = con.createStatement();

					// This query is to find the version
					String q = "select version from v$instance";

					rs = st1.executeQuery(q);
					if(rs != null)
					{
						if(rs.next())
						{
							String resStr = rs.getString("version");

							if(resStr != null)
							{
								st.foundVersion = true;
								
								// The version string is classified by its first character. "8.1.7"
								// clears isSql9, "9.2.0" sets isSql9, and any other value, such as
								// "10.2.0" or "19.0.0", sets isSql10. A null version or no row
								// leaves foundVersion false.
								if( resStr.startsWith("6") || resStr.startsWith("7") || resStr.startsWith("8") )
								{
									st.isSql9   = false;
									
								}
								else if(resStr.startsWith("9"))
								{
									st.isSql9   = true;
								}
								else
								{
									st.isSql10  = true;
								}
							}
						}
						
					}

					rs.close();
					rs = null;

					st1.close();
					st1 = null; 
					con.close();
					con = null;					
				}
				catch(Exception e)
				{
					// A failure while reading the version closes everything and returns, and
					// detection is tried again on the next call.
					System.out.println("OraSqlNetTest - Failed to find version for " + reportingName);
					e.printStackTrace();
					
					try{if(rs != null)  rs.close();}catch(Exception e2){}
					try{if(st1 != null) st1.close();}catch(Exception e2){}
					try{if(con != null) con.close();}catch(Exception e2){}
					return ;
				}
		}
		
		// The version is still unknown when v$instance gave no row or a null version, so the
		// method stops.
		if(st.foundVersion == false)
		{
			System.out.println("did not find version for Oracle!!!!");
			return ;
		}
		

		// Before DD call, check for version
		if(st.isSql9 || st.isSql10)
		{
			// version is 9i or above
			New_response_time_dd(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state , test);
		}else
		{
			//version is below 9i

			try
			{
				// Path for servers older than 9i. It uses the same URL rules as above and then q1,
				// whose rows lack CPU and cost figures.
				Class.forName("oracle.jdbc.driver.OracleDriver");

				// Address of the Oracle Database
				String target;
				if(st.service)
				{
					target = new String("jdbc:oracle:thin:@//"+targetHost+":"+portNo+"/" + st.serviceName);
				}
				else
				{
					target = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":" + st.oraSid);
								
					if(st.isMultitenantDb && st.isCDB == false)  // pluggable database in a multitenant container
					{
						target = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+"/" + st.oraSid);
					}
				}

				// Obtain a connection to the Database
				con = DriverManager.getConnection(target, st.userName, st.userPasswd);
			}
			catch (Exception e)
			{
				try{if(st1 != null) st1.close();}catch(Exception e2){}
				try{if(con != null) con.close();}catch(Exception e2){}
				return ;
			}

			try
			{
			if(con == null)
			{
				logToErrorFile("Error", "OraSqlNetTest_DD", "Connection is null for :"+targetHost);
				return;
			}
			st1 = con.createStatement();
			// Any failure from here to the row loop ends in the catch at the bottom, which closes
			// resources and skips the upload.
			rs = st1.executeQuery(q1);

			ArrayList allAddr = new ArrayList();
			ArrayList parsingUsr = new ArrayList();
			ArrayList loads = new ArrayList();
			ArrayList execs  = new ArrayList();
			ArrayList disk_reads = new ArrayList();
			ArrayList buffer_g = new ArrayList();
			ArrayList rows_p = new ArrayList();
			ArrayList cpu_times = new ArrayList();
			ArrayList execution_t = new ArrayList();
			ArrayList cpu_cost = new ArrayList();
			ArrayList io_cost = new ArrayList();
			ArrayList allStmt = new ArrayList();


			String tmpaddr = "";
			String tmpdbusr = "";
			String tmpexec = "";
			String tmpload = "";
			String tmpdiskReads = "";
			String tmpbufferGet = "";
			String tmprowproc = "";
			String tmpcpuTime = "";
			String tmpexecutionTime = "";
			String tmpCpuCost = "";
			String tmpIOCost = "";

			while(rs.next())
			{
				tmpaddr = rs.getString("address");
				allAddr.add(tmpaddr);

				tmpdbusr = rs.getString("parsing_user");
				parsingUsr.add(tmpdbusr);

				tmpexec = rs.getString("executions");
				execs.add(tmpexec);

				tmpload = rs.getString("loads");
				loads.add(tmpload);

				tmpdiskReads = rs.getString("disk_reads");
				disk_reads.add(tmpdiskReads);

				tmpbufferGet = rs.getString("buffer_gets");
				buffer_g.add(tmpbufferGet);

				tmprowproc = rs.getString("rows_processed");
				rows_p.add(tmprowproc);

				// q1 has no CPU, time or cost columns, so "-" fills them and the eleven-field
				// layout matches the newer path.
				tmpcpuTime = "-";
				cpu_times.add(tmpcpuTime);

				tmpexecutionTime = "-";
				execution_t.add(tmpexecutionTime);

				tmpCpuCost = "-";
				cpu_cost.add(tmpCpuCost);

				tmpIOCost = "-";
				io_cost.add(tmpIOCost);
			}
			rs.close();

			// loop through allAddr and fetch statements
			int arrSize = allAddr.size();

			if(arrSize == 0)
			{
				try{if(st1 != null) st1.close();}catch(Exception e){}
				try{if(con != null) con.close();}catch(Exception e){}
				return;
			}

			String addList = "";
			for(int i = 0; i < arrSize; i++)
			{
				// Builds the same quoted, comma-separated address list used in the newer path.
				addList = addList + "'" + (String)allAddr.get(i) + "'";
				if(i != arrSize - 1)
				{
					addList = addList + ",";
				}
			}

			if(addList.trim().length() == 0)
			{
				try{if(st1 != null) st1.close();}catch(Exception e){}
				try{if(con != null) con.close();}catch(Exception e){}
				return;
			}

			String tobeExecQry = q2 + addList + q3;

			try{
			rs = st1.executeQuery(tobeExecQry); 
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try{if(st1 != null) st1.close();}catch(Exception e2){}
				try{if(con != null) con.close();}catch(Exception e2){}
				return;
			}

			// prepare query texts for each address
			// ---------------------------------------
			Hashtable qryHash = new Hashtable(); //address as key, qry as value
			try
			{
				while(rs.next())
				{
					String stmtText = rs.getString(1); // stmt text
					String addr = rs.getString(2); // addr of stmt

					// How many pieces does the same stmt have ?
					// Check if that query text is already in the object
					String existingQry = (String)qryHash.get(addr);

					if(existingQry == null)
					{
						qryHash.put(addr,stmtText);
					}
					else
					{
						// Appends each further fragment of one statement, relying on ORDER BY
						// piece for the right sequence.
						existingQry = existingQry + stmtText;
						qryHash.put(addr,existingQry);
					}
				}
				rs.close();
			}
			catch(Exception exx)
			{
				exx.printStackTrace();
				try{if(st1 != null) st1.close();}catch(Exception e2){}
				try{if(con != null) con.close();}catch(Exception e2){}
				return;
			}

			// Have stmts for all addresses...ready to insert into the rows arraylist
			// populate query text in the same order as the addresses

			for(int i = 0; i < arrSize; i++)
			{
				// A missing text still takes a slot as null so that index i stays matched to the
				// other lists.
				String tmpQry = (String)qryHash.get( (String)allAddr.get(i) );

				// keep an entry for every address so the indexes stay aligned
				allStmt.add(tmpQry);

			}

			st1.close();
			rs = null; st1 = null; con.close(); con = null;

			// ----------------Addresses complete-------------------------

			// Now prepare one row per address

			String tmpRow = "";

			int stmtSize = allStmt.size();

			for(int i = 0; i < stmtSize; i++)
			{
				String tmpstmt = (String)allStmt.get(i);

				if(tmpstmt== null || tmpstmt.length() == 0)
				{
					continue;
				}

				// Values are used as read, with no numeric parsing, so a null counter appears as
				// the text "null" in the line.
				tmpRow = 	
						(String)parsingUsr.get(i)  
						+ fieldSep 
						+ (String)disk_reads.get(i) 
						+ fieldSep
						+ (String)buffer_g.get(i)
						+ fieldSep
						+ (String)loads.get(i)
						+ fieldSep
						+ (String)execs.get(i)
						+ fieldSep
						+ (String)rows_p.get(i)
						+ fieldSep
						+ (String)cpu_times.get(i)
						+ fieldSep
						+ (String)execution_t.get(i)
						+ fieldSep
						+ (String)cpu_cost.get(i)
						+ fieldSep
						+ (String)io_cost.get(i)
                    	+ fieldSep
						+ tmpstmt;

				addLine(tmpRow);
			}

			} // end of try which fetches addresses and builds the rows
			
			catch(Exception e)
			{
				if(rs != null) try{ rs.close(); }catch(Exception ee){}
				if(st1 != null) try{ st1.close(); }catch(Exception ee){}
				if(con != null) try{ con.close(); }catch(Exception ee){}
				e.printStackTrace();
				return;
			}

			// upload the file
			try
			{
				// Sends the collected lines, and a false result or an exception ends the call.
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

				if(uploadStatus == false)
				{
					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error", "Exception while uploading");
				return;
			}



		
		} // below 9i
		
    }


    /**
     * Uploads lines the test has already put in sqlNetDDList. A null or empty list returns without
     * an upload. Blank entries are skipped, and a list of only blank entries still leads to an
     * upload with no lines.
     */
    public void Availability_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
		String siteName,String info,
		String msmtHost,String msmtTime,
		String state, EgTest test)
    {

		OraSqlNetTest st = (OraSqlNetTest)test;

		if(st.sqlNetDDList == null || st.sqlNetDDList.size() == 0)
		{
			//No Data to upload
			return;	
		}


		try
		{
			for(int i = 0; i < st.sqlNetDDList.size(); i++)
			{
				String s = ((String)st.sqlNetDDList.get(i));
				if(s != null && s.length() > 0)
				{
					addLine((String)st.sqlNetDDList.get(i)); 
				}
			}		
		}
		catch(Exception e)
		{
			// An error while adding lines is only printed, and the upload below still runs with
			// whatever lines were added.
			e.printStackTrace();
		}

		// upload the file
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus == false)
			{
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
    }

}
