/*
 * Counts the expensive statements recorded in the m_expensive_statements view for one host and
 * finds the longest one. computeMeasures first resolves the host name, either locally or by
 * running hostname over ssh or rexec in agentless mode, and caches it through checkHostName. It
 * then opens one connection and runs a count query and a top-N-by-duration query. The count and
 * the longest duration in milliseconds become the two measures. Each returned row is also turned
 * into a separator-joined line and appended to hanaExpensStmtDDArrayList, which keeps growing
 * until freeTest replaces it.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

public class HanaExpensStmtTest extends GenericTest{

	/**
	 * Two values per run, in order: the expensive statement count, then the longest duration in
	 * milliseconds; this must match the list built in computeMeasures.
	 */
	private static final int EXPENS_STMT_MEASURE_COUNT = 2;
	private String userName = "";
	private String password = "";
	/**
	 * Detailed-diagnosis column separator shared by all instances; it stays empty until the first
	 * constructor loads it from EgTesterInfo, and fieldSepLock guards that one-time load.
	 */
	private static String fieldSep = new String("");
	private static String fieldSepLock = new String("x");
	/**
	 * Holds one joined line per detail row; maxExecutionTimeStmt fills it, HanaExpensStmtTest_DD
	 * reads it, and only freeTest resets it.
	 */
	public ArrayList hanaExpensStmtDDArrayList = new ArrayList();
	/**
	 * Inserted verbatim after top in the detail query, so it must be a plain number; it defaults
	 * to " 10 " when the ddrecords parameter is missing, NULL or none.
	 */
	private String recordsCount = "";
	private String hostNameToFilter = ""; 
	/**
	 * Stays true until a host lookup succeeds, so a failed lookup is retried on the next
	 * computeMeasures call.
	 */
	private boolean checkHostName = true;
	public HanaExpensStmtTest(String[] args){
		super(args);
		setMeasureCount(EXPENS_STMT_MEASURE_COUNT);
	    needAgentlessDD = true;
	    
		userName = getValueForParam("user");
		password = getValueForParam("password"); 
		recordsCount = getValueForParam("ddrecords");
		
		String strDebug = getValueForParam("debug");
		String strSsh = getValueForParam("isSSH");
		String strRexec = getValueForParam("isRexec");

		String strAlos = getValueForParam("alos");
		String strSshPort = getValueForParam("sshPort");
		String strMeAgentless = getValueForParam("meAgentless");
		String strPerfmon = getValueForParam("isPerfmon");
		
		// The strings NULL and none, in any case, mean the parameter is unset, so the credentials
		// fall back to empty strings.
		if(userName == null || userName.equalsIgnoreCase("NULL")  ||  userName.equalsIgnoreCase("none")){
			userName = "";
		}
		if(password == null || password.equalsIgnoreCase("NULL") ||  password.equalsIgnoreCase("none")){
			password = "";
		}
		if(recordsCount == null || recordsCount.equalsIgnoreCase("NULL")  ||  recordsCount.equalsIgnoreCase("none")){
			recordsCount = " 10 ";
		}
		if (strDebug != null && (strDebug.trim().equalsIgnoreCase("true") || strDebug.trim().equalsIgnoreCase("yes")))
		  debug = true;
		if (strSsh != null && (strSsh.trim().equalsIgnoreCase("true") || strSsh.trim().equalsIgnoreCase("yes")))
		  isSSH = true;
		if (strRexec != null && (strRexec.trim().equalsIgnoreCase("true") || strRexec.trim().equalsIgnoreCase("yes")))
		  isRexec = true;
		if (strAlos != null)
		  alos = strAlos.trim();
		// A missing or non-numeric sshPort falls back to 7077; getHostName also passes this same
		// port to rexec.
		if (strSshPort != null){
		  try{
		    sshPort = Integer.parseInt(strSshPort);
		  }catch(Exception e){
		    sshPort = 7077;
		  }
		}else{
		  sshPort = 7077;
		}
		if (strMeAgentless != null && (strMeAgentless.trim().equalsIgnoreCase("true") || strMeAgentless.trim().equalsIgnoreCase("yes")))
		  meAgentless = true;
		if (strPerfmon != null && (strPerfmon.trim().equalsIgnoreCase("true") || strPerfmon.trim().equalsIgnoreCase("yes")))
		  isPerfmon = true;
		
		// Double-checked so that only the first constructor to take the lock reads the separator;
		// later instances see the non-empty value and skip the load.
		if (fieldSep.length() == 0){
			synchronized(fieldSepLock){
				if (fieldSep.length() == 0){
			EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
			fieldSep = egTesterInfo.getDDSeparator1();
		}
	}
		}
		}
	
	public void computeMeasures(Hashtable params){
		
		//agentless
		String agentlessType="";
		// Each early return below leaves checkHostName true and adds no measure for that call, so
		// the lookup is tried again on the next run.
		if(checkHostName){
	    // With an agent on the box, the local machine's name is used, lower-cased and trimmed so
	    // that it matches lower(host) in the queries.
	    if (!meAgentless) {
	      try {
	        hostNameToFilter = InetAddress.getLocalHost().getHostName();
	        if (hostNameToFilter == null || hostNameToFilter.length() <= 0)
	          return;
                    hostNameToFilter = hostNameToFilter.toLowerCase().trim();
	        System.out.println(entity + " hostNameToFilter::" + hostNameToFilter);
	      } catch (Exception e) {
	        logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
	        e.printStackTrace();
	              checkHostName = true;
	        return;
	      }
	    } else {
	      // In agentless mode the name comes from running hostname on the target; a NONE os or
	      // user is only logged here, and the lookup is still attempted.
	      if (isSSH || isRexec) {
	        if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")){
	          errorMsg = entity + " is configured in Agentless and os/aluser can't  be NONE for " + targetHost;
	                  logToErrorFile("ERROR :", entity,errorMsg);
	                  System.out.println("["+entity + "]  Error    "+errorMsg);
	        }
	        if(isSSH){
	          agentlessType = "ssh";
	        }else if(isRexec){
	          agentlessType = "rexec";
	        }
	        alos = alos.toUpperCase();
	        // For an os starting with WIN no remote lookup happens, so hostNameToFilter stays
	        // empty and the check below returns.
	        if(!alos.startsWith("WIN")){
	                    hostNameToFilter= getHostName(agentlessType,targetHost,sshPort,aluser,alpassword);
	        }
	        if(hostNameToFilter == null || hostNameToFilter.length() == 0){
	                          logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:"+targetHost);
	                          checkHostName = true;
	                          return;
	                  }
	      }
	      System.out.println(entity + " hostNameToFilter::" + hostNameToFilter);
	    }
	    // From here on the name is cached; in agentless mode without ssh or rexec, the initial
	    // empty value is what gets cached and queried.
	    checkHostName = false;
	     if((hostNameToFilter != null && hostNameToFilter.length() > 0))
	     hostNameToFilter = hostNameToFilter.toLowerCase().trim();
	  } 
		
		Connection conn = null;
		double countValue = 0,maxValue = 0;
		// quote-escaped host name for use inside the SQL string literal
		String hostLiteral = hostNameToFilter == null ? null : hostNameToFilter.replace("'", "''");
		// Both queries compare against lower(host), which is why the name is lower-cased above; a
		// host o'host becomes the literal 'o''host'.
		String checkQuery =" select count(*) from m_expensive_statements where lower(host)='"+hostLiteral+"'";     //query to get the expensive statement count
		String maxQuery = "";
		StringBuffer queryMax = new StringBuffer(); 
    // Detail query returning the recordsCount longest statements for the host, longest first, so
    // the first row carries the maximum duration.
    queryMax.append("select  top "+recordsCount+" host, port, connection_id, transaction_id, statement_id, db_user, app_user,");
    queryMax.append(" to_char(start_time,'YYYY/MM/DD HH24:MI:SS') start_time, duration_microsec, object_name, records,statement_string ");
    queryMax.append(" from m_expensive_statements where lower(host)='"+hostLiteral+"' order by duration_microsec desc");
    maxQuery = queryMax.toString();
		
		System.out.println(entity+"==>Query1:"+checkQuery+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
		System.out.println(entity+"==>Query2:"+maxQuery+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
		try {
			  Properties pp = new Properties();
			  pp.put("user", userName);
			  pp.put("password", password);
			  pp.put("SetBigStringTryClob", "true");

			  conn = ConnectionManager.getConnection(entity, targetHost, portNo, pp, "false", debug);

			  // A null connection ends the run without adding any measure.
			  if(conn == null) {
				
				logToErrorFile("ERROR :",entity,"Connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
				return;
			}else{
					// The count runs first, then the detail query on the same connection; either
					// helper returns -1 on failure, and that -1 is reported as the measure value.
					countValue = statementCountHash(conn,checkQuery);
					maxValue = maxExecutionTimeStmt(conn,maxQuery);
					System.out.println("Count value "+countValue);
					System.out.println("max  value   "+maxValue );
					ArrayList values = new ArrayList();
					values.add(new Double(countValue));	
					values.add(new Double(maxValue));
					// The order must match EXPENS_STMT_MEASURE_COUNT: the count first, then the
					// maximum duration in milliseconds.
					addNewMeasure(values);
				}
									
		}
		catch(Exception e) {
			logToErrorFile("ERROR :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo,e.toString());
			e.printStackTrace();
			System.out.println("Error "+e);
		}
    finally {
      try {
        // The connection is closed on every run, including after failures; closeConn ignores null.
        closeConn(conn);
      } catch (Exception e) {
        e.printStackTrace();
      }
		}
	}
		
	/**
	 * Returns the first column of the last row read (the count query yields one row), or 0 if that
	 * value can't be parsed. Returns -1 for a null connection or any error. If creating the
	 * statement fails, it also closes the passed connection.
	 */
	private double statementCountHash(Connection conn, String checkQuery)  {
		
		if(conn == null) {
			
			logToErrorFile("ERROR :",entity,"statementCountHash() Connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			return -1;
		}
		Statement stmt1 = null;
		ResultSet rs1 = null;
		double countO = 0;
		String versionInfo="";
		
		try {
			try {
			stmt1 = conn.createStatement();
			}catch(Exception e)
			{
				logToErrorFile("ERROR:", entity+" statementCountHash() Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
				closeSt(stmt1);
				closeConn(conn);
				e.printStackTrace();
				return -1;
			}
			
			rs1 = stmt1.executeQuery(checkQuery);
			while(rs1.next()) {
				countO = getDoubleValue(rs1.getString(1));
			}
			System.out.println("Statement Count  "+countO);
			return countO;
			
		} catch(SQLException sqle) {
			
			logToErrorFile("ERROR :",entity+" SQL Error in statementCountHash() targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, sqle.toString());
			System.out.println("ERROR : Exception occured in "+entity+" statementCountHash() method targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+sqle.toString());
			sqle.printStackTrace();
			return -1;
		} catch(Exception e) {
				
			logToErrorFile("ERROR :",entity+" statementCountHash() targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
			System.out.println("ERROR : Exception occured in "+entity+" statementCountHash() method targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+e.toString());
			e.printStackTrace();
			return -1;
		} finally {
			
			try {
				closeRs(rs1);
				closeSt(stmt1);	
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}	

	/**
	 * Turns each detail row into a fieldSep-joined line in hanaExpensStmtDDArrayList and returns
	 * the first row's duration in milliseconds, rounded to two places: 1234567 microseconds gives
	 * 1234.567, reported as 1234.57. Returns 0 when no row matches and -1 on a null connection or
	 * any error; lines added before an error stay in the list.
	 */
	private double maxExecutionTimeStmt(Connection conn,String maxQuery) {
		
		if(conn == null) {
			
			logToErrorFile("ERROR :",entity,"maxExecutionTimeStmt() Connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			return -1;
		}
		Statement stmt2 = null;
		ResultSet rs2 = null;
		String host="",port="", connection_id="",transaction_id="", statement_id="",db_user="",app_user="";  
		String start_time="",duration_microsec="0",object_name="",records="",statement_string="";
		double maxduration_microsec = 0.0,maxduration_microsec1 = 0.0;
	    int flag = 0,flag1 = 0;
		
		try {
			try {
			stmt2 = conn.createStatement();
			}catch(Exception e)
			{
				logToErrorFile("ERROR:", entity+" maxExecutionTimeStmt() Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
				closeSt(stmt2);
				closeConn(conn);
				e.printStackTrace();
				return -1;
			}
			
			rs2 = stmt2.executeQuery(maxQuery);
			while(rs2.next()) {
				host = getStringValue(rs2.getString(1));
				port = getStringValue(rs2.getString(2));
				connection_id = getStringValue(rs2.getString(3));
				transaction_id = getStringValue(rs2.getString(4));
				statement_id = getStringValue(rs2.getString(5));
				db_user = getStringValue(rs2.getString(6));
				app_user = getStringValue(rs2.getString(7));
				start_time = getStringValue(rs2.getString(8));
				// Kept raw rather than passed through getStringValue, so a null duration is
				// written as the text null in the line and parsed as 0 below.
				duration_microsec =  rs2.getString(9);
        
				// Only the first row is read, since the query sorts by duration descending.
				if (flag == 0){ 
		        maxduration_microsec = getDoubleValue(duration_microsec);  
		        flag = 1;
		        System.out.println("Max Duration in MicroSecs" + maxduration_microsec);
		      }
        
				object_name = getStringValue(rs2.getString(10));
				records = getStringValue(rs2.getString(11));
				statement_string = getStringValue(rs2.getString(12));
				StringBuffer lineBuffer = new StringBuffer();
				// Twelve columns in query order, from host first to statement text last, which is
				// the layout the detail consumer receives.
				lineBuffer.append(host+fieldSep+port+fieldSep+connection_id+fieldSep+transaction_id+fieldSep+statement_id+fieldSep);
				lineBuffer.append(db_user+fieldSep+app_user+fieldSep+start_time+fieldSep+duration_microsec+fieldSep);
				lineBuffer.append(object_name+fieldSep+records+fieldSep+statement_string);
			  String line = lineBuffer.toString();
			  hanaExpensStmtDDArrayList.add(line);
              System.out.println(entity + "  DD Line is  " + line);
			}
			System.out.println("HanaExpensStmtDDHashTable values are  "+hanaExpensStmtDDArrayList);
		} catch(SQLException sqle) {
			
			logToErrorFile("ERROR :",entity+" SQL Error in maxExecutionTimeStmt() targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, sqle.toString());
			System.out.println("ERROR : Exception occured in "+entity+" maxExecutionTimeStmt() method targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+sqle.toString());
			sqle.printStackTrace();
			flag1 = 1;
			
		} catch(Exception e) {
				
			logToErrorFile("ERROR :",entity+" maxExecutionTimeStmt() targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
			System.out.println("ERROR : Exception occured in "+entity+" maxExecutionTimeStmt() method targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+e.toString());
			e.printStackTrace();
			flag1 = 1;
		} finally {
			
			try {
				closeRs(rs2);
				closeSt(stmt2);	
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		// A flag set by either catch overrides any maximum already read.
		if (flag1 == 1)
		  return -1;
		return roundDouble(maxduration_microsec/1000);
	}
	/**
	 * Replaces the list rather than clearing it, so a reference taken earlier still holds the old
	 * lines.
	 */
	public void freeTest(){
		hanaExpensStmtDDArrayList = new ArrayList();
	}
	
	/**
	 * Maps null, empty or none (in any case) to "-" so that every column in a line has text.
	 */
	private String getStringValue(String val) {
		String res = "";
		if(val == null || val.length() == 0 || val.equalsIgnoreCase("none")) 
			return "-".toString();
		res = val;
		return res;	
	}
	
	/**
	 * Null, empty, none or unparseable input yields 0, so a bad count or duration reads as zero
	 * rather than as an error.
	 */
	private double getDoubleValue(String val) {
		double res = 0;
		if(val == null || val.length() == 0 || val.equalsIgnoreCase("none")) 
			return 0;
		try {
			res = Double.parseDouble(val.trim());
		} catch(Exception e) {
			res = 0;
		}
		return res;	
	}
	
	 /**
	  * Formats to at most two decimals using DecimalFormat's default half-even rounding, then
	  * parses the result back, e.g. 12.3456 becomes "12.35" and then 12.35.
	  */
	 private double roundDouble(double intiVal) {
	      // The decimal separator is always a dot, so the parse on the next line can read it.
	      DecimalFormat d = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));//2 ind to formart the double value 
	      String dbl = d.format(intiVal);
	        double f = Double.parseDouble(dbl);
	         return f;   // value after converting to 2 indecimal places
	        }
	
	/**
	 * The close helpers swallow every exception so that cleanup in the finally blocks never
	 * throws.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if(rs != null) {
				rs.close();
			}
			rs = null;
		} catch(Exception e) {
		}

	}

	private void closeSt(Statement st) {
		try {
			if(st != null) {
				st.close();
			}
                        st = null;
		} catch(Exception e) {
		}

	}

	private void closeConn(Connection con) {
		try {
			if(con != null) {
				con.close();
			}
                        con = null;
		} catch(Exception e) {
		}

	}
	/**
	 * Runs hostname on the target through Java SSH, the SSH utility or rexec, and returns its
	 * single output line. Returns null when the command fails or prints nothing, and an empty
	 * string when it prints more than one line; the caller treats both as a failed lookup. The
	 * local isSSH and isRexec shadow the fields and follow siteTechType alone.
	 */
	private String getHostName(String siteTechType,String targetHost,int sshPort,String aluser, String alpassword)
	{
	 		String siteTechTypeCopy = siteTechType;
			String targetHostCopy = targetHost;
			int sshPortCopy = sshPort;
			String aluserCopy = aluser;
			String alpasswordCopy = alpassword;

			boolean isSSH = false;
			boolean isRexec = false;

			if(siteTechTypeCopy.equalsIgnoreCase("ssh")){
				isSSH = true;
			}else if(siteTechTypeCopy.equalsIgnoreCase("rexec")){
				isRexec = true;
			}
			String hostName = "";
			String command = "hostname";
			ArrayList outData = null;
		    try {
			      if (isSSH) {
			          if (EgMainAgent.bUseJavaSshForRemoteAgent) {
			              EgJavaSSH javaSHNode = new EgJavaSSH(targetHostCopy, sshPortCopy, aluserCopy, alpasswordCopy, alencrypt, alkeyfile, EgMainAgent.TIME_OUT_JavaSsh);
			              ArrayList outData1 = javaSHNode.executeCommand(command);
						  // Only a two-element result is accepted, and its first element holds the
						  // output lines.
						  if (outData1 != null && outData1.size() == 2)
							outData = (ArrayList)outData1.get(0);				
			        } else 
									  outData = EgSSHUtil.getExecResults(targetHostCopy, sshPortCopy, aluserCopy, alpasswordCopy, command);
			      } else if (isRexec) { 
						outData = EgRexecUtil.getExecResults(targetHostCopy, sshPortCopy, aluserCopy, alpasswordCopy, command); 
										 
			      }
            			int outDataSize = 0;
            			if(outData != null) { 
            				outDataSize =outData.size();
            			}
            			if(outDataSize<=0) {
            					System.out.println("Problem while executing the command "+command+" for "+targetHostCopy);
            					logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command+" for "+targetHostCopy);
								outData = null;
            			}
            	} catch(Exception e) {
            		e.printStackTrace();
            		System.out.println("Problem while executing the command "+command+" for "+targetHostCopy);
            		logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command+" for "+targetHostCopy);
            		outData = null;
            	}
            ArrayList dataLines = outData;
            System.out.println(entity+" getHostName() outdata:"+outData+" for "+targetHostCopy);
			if(dataLines == null) return null;
			int len = dataLines.size();
			// The line is returned untrimmed; computeMeasures trims and lower-cases it after
			// caching.
			if(len == 1) hostName = (String)dataLines.get(0);
			return hostName;
	}
	/**
	 * Standalone loop that runs once every 30 seconds with empty parameters; it never calls
	 * freeTest, so the detail list keeps every run's lines. Any exception, including an interrupt
	 * during the sleep, ends the loop.
	 */
	public static void main(String[] args){
		HanaExpensStmtTest obj = new HanaExpensStmtTest(args);
		try 
		{ 
			while(true)
			{ 
				obj.computeMeasures(new Hashtable()); 
				Thread.sleep(30000); 
			} 
		}
		catch(Exception e){ System.out.println(e.toString()); } 
	}
	
}
