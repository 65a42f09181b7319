/*
 * Polls the m_transactions view of a HANA database for ACTIVE transactions on one host and turns
 * them into per-transaction-type measures plus detail lines. The constructor reads connection,
 * agentless and exclusion parameters. computeMeasures first resolves the host name to filter on,
 * either locally or through getHostName over SSH or rexec, then runs one query and builds, for
 * each type, a two-value list of count and the age of the first row seen. Detail lines live in
 * hanaTransactionDDHashtable, which outlives a poll until freeTest replaces it and which
 * HanaTransactTest_DD reads during upload. The field separator is a static value shared by all
 * instances.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HanaTransactTest extends GenericTest
{
	/**
	 * Each type's measure list holds exactly this many values: the transaction count, then the age
	 * in seconds of the oldest transaction of that type.
	 */
	private static final int TRANSACTION_MEASURE_COUNT = 2;
	/**
	 * The parse pattern is 23 characters long, so timeDiffInSeconds cuts each timestamp to that
	 * length before parsing.
	 */
	private static final String dateFormat = "yyyy/MM/dd HH:mm:ss.SSS";

	private String userName = "";
	
	private String password = "";

	
	/**
	 * Maps a transaction type to a list holding the detail line of the first row of that type. A
	 * type already present is never overwritten, so entries persist across polls until freeTest
	 * swaps in a new table.
	 */
	public Hashtable hanaTransactionDDHashtable = new Hashtable();
	
	/**
	 * Shared by every instance; it is filled once from EgTesterInfo in the constructor and joins
	 * the fields of each detail line.
	 */
	private static  String fieldSep = new String("");
	
	/**
	 * Lock object guarding the one-time initialisation of fieldSep.
	 */
	private static String syncLock = new String("x");
	
	
	/**
	 * Upper-cased transaction types to skip; stays null when the exclude parameter is absent,
	 * empty or none.
	 */
	ArrayList excludeInfo = null;
	
	private String hostNameToFilter ="";
	
	/**
	 * True until a host name has been resolved once; the failure paths leave it true so the next
	 * poll tries again.
	 */
	private boolean checkHostName = true; 
	
	
	/**
	 * Reads parameters through getValueForParam and sets inherited flags. It must run before
	 * computeMeasures because it fills fieldSep and the exclude list.
	 */
	public HanaTransactTest(String[] strin)
	{
		super(strin);

		
		setMeasureCount(TRANSACTION_MEASURE_COUNT);

		/* flag needAgentlessDD should be set to true if DD is obtained through Agentless methods*/
		needAgentlessDD = true;


		userName =  getValueForParam("user");

		password = getValueForParam("password");


		/* regular EG offerings and other general params*/	

		String debugString =  getValueForParam("debug");

		String isSSHString = getValueForParam("isSSH");

		String isREXECString = getValueForParam("isRexec");
		
		String alosString = getValueForParam("alos");

		String sshPortString = getValueForParam("sshPort");
		String meAgentlessString = getValueForParam("meAgentless");
		String isPerfStatString = getValueForParam("isPerfmon");

		// A user or password that is null, NULL or none (any case) becomes the empty string.
		if((userName == null) || (userName.equalsIgnoreCase("NULL")||userName.equalsIgnoreCase("none")))
		{
			userName= "";
		}
		if((password == null) || (password.equalsIgnoreCase("NULL")||password.equalsIgnoreCase("none")))
		{
			password = "";
		}

		// Each boolean flag accepts only true or yes, ignoring case and surrounding spaces; any
		// other value leaves the inherited setting untouched.
		if((debugString != null)&&((debugString.trim().equalsIgnoreCase("true")) || (debugString.trim().equalsIgnoreCase("yes")) ))
		{
			debug=true;
		}

		if((isSSHString != null)&&((isSSHString.trim().equalsIgnoreCase("true")) || (isSSHString.trim().equalsIgnoreCase("yes")) ))
		{
			isSSH=true;
		}

		if((isREXECString != null)&&((isREXECString.trim().equalsIgnoreCase("true")) || (isREXECString.trim().equalsIgnoreCase("yes")) ))
		{
			isRexec=true;
		}

		if(alosString != null)
		{
			alos=alosString.trim();
		}
		
		
		// A missing or non-numeric port falls back to 7077. For example "abc" makes parseInt
		// throw, which yields 7077.
		if(sshPortString != null)
		{
			try {
				sshPort = Integer.parseInt(sshPortString);
			}
			catch (Exception e) {
				//default
				sshPort = 7077;
			}
		} else {
			sshPort = 7077;
		}
		
		if(meAgentlessString != null)
		{
			if(((meAgentlessString.trim().equalsIgnoreCase("true")) || (meAgentlessString.trim().equalsIgnoreCase("yes")) ))
			{
				meAgentless = true;
			}
		}
		
		if(isPerfStatString != null)
		{
			if(((isPerfStatString.trim().equalsIgnoreCase("true")) || (isPerfStatString.trim().equalsIgnoreCase("yes")) ))
			{
				isPerfmon = true;
			} 
		}
		 
		
		String excludeTransactionType = getValueForParam("exclude_transaction_type");
	
		// Splits on commas, trimming and upper-casing each token, so " rebuild , Internal" becomes
		// [REBUILD, INTERNAL]. These are later compared with the upper-cased transaction type.
		if ((excludeTransactionType != null) && (excludeTransactionType.length() > 0) && (! excludeTransactionType.equalsIgnoreCase("none"))) 
		{
			StringTokenizer st =null;
			try
			{
				st = new StringTokenizer(excludeTransactionType, ",");
				excludeInfo = new ArrayList();
				String exCmd = null;
				while (st.countTokens() > 0) 
				{
					exCmd = st.nextToken().trim().toUpperCase();
				
					excludeInfo.add(exCmd);
				} //end of while
			} 
			catch(Exception e)
			{
				logToErrorFile("Error :", entity + "  StringTokenizer error ", e.toString());
				e.printStackTrace();
			}
		}//End of main if
		
		// Double-checked initialisation: the unlocked test skips the lock once the separator is
		// set, and the repeated test inside the lock stops a second instance from reading it
		// again.
		if(fieldSep.length() == 0) 
    	{
        	synchronized (syncLock) {   	
        		if(fieldSep.length() == 0) 
    	    	{	
	            	EgTesterInfo tinfo = new EgTesterInfo("agent");
	            	fieldSep = tinfo.getDDSeparator1();
    	    	}
			}//End of Synch
        }//End of if
				

	}


	/**
	 * Runs one poll: resolves the host name to filter on, reads active transactions for it, and
	 * fills the per-type measures and detail lines. The params argument is not used.
	 */
	public void computeMeasures(Hashtable params)
	{

		String method = "ssh";
		//Obtain the Hostname to filter based on the hostname fetched for targetHost
		if(checkHostName)
		{
			// With a local agent the name of this machine is used; in agentless mode the target
			// host itself is asked.
			if(! meAgentless)
			{
				try
				{
					hostNameToFilter = (InetAddress.getLocalHost()).getHostName();
		
					if(hostNameToFilter != null && hostNameToFilter.length() > 0 )
					{
						hostNameToFilter = hostNameToFilter.toLowerCase().trim();
						System.out.println(entity + "hostNameToFilter::"+hostNameToFilter);
					} else {
						// An empty local host name ends the poll with checkHostName still true, so
						// resolution is tried again on the next poll.
						return;
					}
					
				} catch(Exception e) {
					logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:"+targetHost);
					e.printStackTrace();
					checkHostName = true;
					return;
				}
			} else { //In case of Agentless Get the hostName in different way
				
				if(isSSH || isRexec)
				{
					if((alos.equalsIgnoreCase("none")) || (aluser.equalsIgnoreCase("NONE")))
					{
						errorMsg = entity + " is configured in Agentless and os/aluser can't  be NONE for "+ targetHost;
						logToErrorFile("ERROR :", entity, errorMsg);
						System.out.println("[" + entity  + "]  " + "Error    " + errorMsg);
					}

					if(isSSH)
					{
						method = "ssh";
					} else if (isRexec) {
						method = "rexec";
					}
					
					alos = alos.toUpperCase();
					// Windows targets are not queried here, so hostNameToFilter keeps its earlier
					// value, and an empty one ends the poll just below.
					if(!alos.startsWith("WIN"))
					{
	
						hostNameToFilter = getHostName(method, targetHost, sshPort ,aluser , alpassword);
					} 
					
					if(hostNameToFilter == null || hostNameToFilter.length() == 0){
						logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:"+targetHost);
						checkHostName = true;
						return;
					}
					
				}
				System.out.println(entity + "hostNameToFilter::"+hostNameToFilter);

			}
			// Once this is false, later polls skip resolution and reuse the cached
			// hostNameToFilter.
			checkHostName = false;
			if(hostNameToFilter != null && hostNameToFilter.length() > 0 )
			{
				// Stored lower-cased and trimmed because the query compares it with lower(host).
				hostNameToFilter = hostNameToFilter.toLowerCase().trim();
			}
		}
			Connection dbConnection = null;
			ResultSet resultSet = null;
			Statement statement = null;
			String host="";
			String port = "";
			String connectionID = "";
			String transactionID = "";
			String transactionStatus = "";
			String transactionType="";
			String startTime = "";
			String endTime = "";
			String startTimeMilli = "";
			String currTimeMilli = "";
			String tempTranactnDuration = "";
			String executedStmtCount = "";
			String activeStmtCount ="" ;
			String acquiredLockCount = "";
			String currentStmtID = ""	;		
			String allocMemSizeBytes = "";
			String redoLogAmtBytes = "";
			String undoLogAmtBytes = "";
				
			
			// Per-poll map from type to [count, oldest age]; unlike the detail table, it is
			// rebuilt on every call.
			Hashtable hashForTransactionType = new Hashtable();

			ArrayList hanaTransactionType = null;

			Object tempAllocMemSizeBytes = null;
			
			Object tempRedoLogAmtBytes = null;

			double tempUndoLogAmtBytes = 0;
			
			String hostName = "";
			
			Object outElements[] = null;

			double tranactnDuration = 0.0;
			
			double tranactnDuration_sec=0.0;

			StringBuffer squery = new StringBuffer();
	
			//Hana database is fetching records for one particular host on active status
		
	
		//	host, port, connection_id, transaction_id, transaction_status, 
		//	transaction_type,start_time, end_time, start_time_millis, current_timestamp_millis, 	
		//	executed_statement_count, active_statement_count, acquired_lock_count, lock_wait_count,		
		//	current_statement_id, allocated_memory_size, redo_log_amount, undo_log_amount  
		
				squery.append("Select   host,  port,  connection_id,  transaction_id,  transaction_status,  transaction_type, ");
				// Second-precision start and end times go into the detail line, while the FF3
				// millisecond strings feed timeDiffInSeconds. Both millisecond values come from
				// the database, so the age is measured against the database clock.
				squery.append(" to_char(start_time,'YYYY/MM/DD HH24:MI:SS') start_time_sec,  ");
				squery.append(" to_char(end_time,'YYYY/MM/DD HH24:MI:SS') end_time_sec, ");
				squery.append(" to_char(start_time,'YYYY/MM/DD HH24:MI:SS.FF3') start_time_millis, ");
				squery.append(" to_char(current_timestamp,'YYYY/MM/DD HH24:MI:SS.FF3')  curr_time_millis, ");
				squery.append(" executed_statement_count,  active_statement_count,   Acquired_lock_count, ");
				squery.append(" Lock_wait_count  current_statement_id,  allocated_memory_size allocated_memory_size_bytes, ");
				squery.append(" redo_log_amount redo_log_amount_bytes,  undo_log_amount undo_log_amount_bytes  from  ");
				// single quotes in the host name are doubled so the literal stays intact
				squery.append( " m_transactions where transaction_status='ACTIVE' and lower(host)='" + String.valueOf(hostNameToFilter).replace("'", "''") + "' order by start_time");

		String query = ""; 
		query = squery.toString();


		System.out.println(entity + "==>"+"Query:"+query+" targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo);

		try
		{ 
			/************ PREPARE DB CONNECTION ************/    
			dbConnection = ConnectionManager.getConnection(entity, targetHost, portNo, userName, password, debug);
			// A null connection from ConnectionManager ends the poll without measures.
			if(dbConnection == null)
			{
				logToErrorFile("ERROR :", entity,"Connection is null for targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo);
				return;
			} 
	
			try
			{
				// If the statement cannot be created, the connection is closed here and the method
				// returns. The outer finally block still runs and calls the close helpers again,
				// and they swallow any exception.
				statement = dbConnection.createStatement();
			}  catch(Exception st) {
				logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo, st.toString());
				closeSt(statement);
				closeConn(dbConnection);
				st.printStackTrace();
				return;
			}
			
			resultSet = statement.executeQuery(query);
	
			while(resultSet.next())
			{
				host = checkStringValue(resultSet.getString(1));
				port = checkStringValue(resultSet.getString(2));
				connectionID = checkStringValue(resultSet.getString(3));
				transactionID = checkStringValue(resultSet.getString(4));
				transactionStatus = checkStringValue(resultSet.getString(5));
				transactionType = checkStringValue(resultSet.getString(6));
				
				// checkStringValue turns null, empty and none into "-", so a type of "-" means the
				// column had no usable value and the row is skipped.
				if (transactionType.equalsIgnoreCase("-"))
				{
					continue;
				}
				String upperTransactionType = transactionType.toUpperCase();
				
				// A row passes when there is no exclude list or its upper-cased type is not in the
				// list; excluded types produce neither a measure nor a detail line.
				if((excludeInfo == null) || (excludeInfo.size() == 0) || (! excludeInfo.contains(upperTransactionType)))
				{
				
				startTime = checkStringValue(resultSet.getString(7));
				endTime = checkStringValue(resultSet.getString(8));
				startTimeMilli = checkStringValue(resultSet.getString(9));
				currTimeMilli = checkStringValue(resultSet.getString(10));
				executedStmtCount = checkStringValue(resultSet.getString(11));
				activeStmtCount = checkStringValue(resultSet.getString(12));
				acquiredLockCount = checkStringValue(resultSet.getString(13));
				currentStmtID = checkStringValue(resultSet.getString(14));		
				allocMemSizeBytes = checkStringValue(resultSet.getString(15));
				redoLogAmtBytes = checkStringValue(resultSet.getString(16));
				undoLogAmtBytes = checkStringValue(resultSet.getString(17));
		
			 	// The result is in seconds, e.g. 10:00:00.000 to 10:00:02.500 gives 2.5.
			 	tranactnDuration = timeDiffInSeconds(startTimeMilli, currTimeMilli);
					
					
					System.out.println("host "+host);
					System.out.println("port  "+port);
					System.out.println("connectionID  "+connectionID);
					System.out.println("transactionID  "+transactionID);
					System.out.println("transactionStatus   "+transactionStatus);
					System.out.println("transactionType  "+transactionType);
					System.out.println("startTime   "+startTime);
					System.out.println("endTime  "+endTime);
					System.out.println("startTimeMillis   "+startTimeMilli);
					System.out.println("currTimeMillis  "+currTimeMilli);
					System.out.println("tempTranactnDuration   "+ tranactnDuration);
					System.out.println("executedStmtCount   "+executedStmtCount);
					System.out.println("activeStmtCount  "+activeStmtCount);
					System.out.println("acquiredLockCount   "+acquiredLockCount);
					System.out.println("currentStmtID   "+currentStmtID);
					System.out.println("allocMemSizeBytes   "+allocMemSizeBytes);
					System.out.println("redoLogAmtBytes  "+redoLogAmtBytes);
					System.out.println("undoLogAmtBytes    "+undoLogAmtBytes);
				
					//DD line
					StringBuffer tLine = new StringBuffer();
				
					// Only the detail line sees this clamp to zero; the measure branch below
					// recomputes the age without it.
					if(tranactnDuration  < 0)
					{
						tranactnDuration =0;
					}
					// Sixteen fields joined by fieldSep in query column order, with the computed
					// age placed right after end time.
					tLine.append(host+fieldSep+port+fieldSep+connectionID+fieldSep+
								 transactionID+fieldSep+transactionStatus+fieldSep); 
					tLine.append(transactionType+fieldSep+startTime+fieldSep+endTime+fieldSep+tranactnDuration+
								fieldSep+ executedStmtCount+fieldSep);
					tLine.append(activeStmtCount+fieldSep+acquiredLockCount+fieldSep+currentStmtID+fieldSep+
								allocMemSizeBytes+fieldSep);		
					tLine.append(redoLogAmtBytes+ fieldSep+	undoLogAmtBytes);
					
					String ddTransactionLine = tLine.toString();
					System.out.println("DD Line is "+tLine);	 
					 
					// Because rows arrive ordered by start_time, the first row of a type is its
					// oldest, and later rows only raise the count and keep that first age. For
					// example, ages 30.0 then 12.5 for one type give [2.0, 30.0].
					if(hashForTransactionType.containsKey(transactionType))
					{
						ArrayList temp = (ArrayList)hashForTransactionType.get(transactionType);
						double tempTransactionCount = ((Double)temp.get(0)).doubleValue();
						double tempDuration =  ((Double)temp.get(1)).doubleValue() ;
	
						ArrayList values = new ArrayList();
						values.add(new Double(tempTransactionCount + 1.0));
						values.add(new Double(tempDuration));
	
						hashForTransactionType.put(transactionType, values);
					} else {
						ArrayList values = new ArrayList();  

						double tempTransactionCount = 1.0;
						double tempDuration = 0.0;
	
				
						// The age is computed again for the first row of a type; a negative result
						// is stored as -5 instead of the age.
						double firstTranactnDuration =timeDiffInSeconds(startTimeMilli, currTimeMilli); 
	
						values.add(new Double(tempTransactionCount));
						if(firstTranactnDuration >=0)
						{
							values.add(new Double(firstTranactnDuration));		
							
							// Only the first row of a type ever gets a detail line, and a type
							// kept from an earlier poll keeps its older line.
							if(! hanaTransactionDDHashtable.containsKey(transactionType))  
							{
								ArrayList ddlines= new ArrayList();
								ddlines.add(ddTransactionLine);
								hanaTransactionDDHashtable.put(transactionType,ddlines );			    	 
							}	
						} else {
							values.add(new Double(-5));	
							 
							if(! hanaTransactionDDHashtable.containsKey(transactionType))  
							{
								ArrayList ddlines= new ArrayList();
								ddlines.add(ddTransactionLine);
								hanaTransactionDDHashtable.put(transactionType,ddlines );				    	 
							}
						}
						hashForTransactionType.put(transactionType, values);
	
					}//End of else
				}//Exclude Command Loop
			}//End of Result Set While
	
			// Each type with at least one counted row becomes one measure named after the type,
			// carrying [count, oldest age].
			if( hashForTransactionType != null)
			{
				Enumeration e = hashForTransactionType.keys();
	
				while (e.hasMoreElements())
				{
					String hanaTransactionElement = (String )e.nextElement();
	
					ArrayList info = (ArrayList)hashForTransactionType.get(hanaTransactionElement);
					addNewMeasure(hanaTransactionElement,info  );
	
					System.out.println("[ "+ entity  +" ]"+ " info====>  " +hanaTransactionElement+"  value===>  "+info);
	
				}
			} 			
	
			
			System.out.println(entity+"  DD Hashtable values are   "+hanaTransactionDDHashtable);

		} catch(SQLException sqe) {
			logToErrorFile("ERROR :", entity + " SQL Error in computeMeasures targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo, sqe.toString());
			System.out.println("ERROR : Exception occured in "+entity +  "targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo+ " Exception:"+ sqe.toString());
			sqe.printStackTrace();
		} catch(Exception xx) {
			logToErrorFile("ERROR :", entity + " computeMeasures targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo, xx.toString());
			System.out.println("ERROR : Exception occured in "+entity +  "targetHost :"+ targetHost+" reportingName :"+reportingName+ " Port :"+portNo+ " Exception:"+ xx.toString());
			xx.printStackTrace();
		} finally {
			// Closed in reverse order of opening; each helper ignores null and swallows
			// exceptions, so one failure does not stop the rest.
			try  {
				closeRs(resultSet);
				closeSt(statement);
				closeConn(dbConnection);
			} catch(Exception l) {
				l.printStackTrace();
			}
		}
	
	}

	/**
	 * Closes the result set when it is not null and swallows any exception thrown by close;
	 * closeSt and closeConn below follow the same pattern.
	 */
	private void closeRs(ResultSet resultSet)
	{
		        try {
                if(resultSet != null)
                resultSet.close();
                        resultSet=null;
        } catch(Exception e){

		}

}

private void closeSt(Statement statement)
{
		        try {
                if(statement != null)
                statement.close();
                        statement=null;
        } catch(Exception e){
               
		}

}

private void closeConn(Connection dbConnection)
{
		        try {
                if(dbConnection != null)
                dbConnection.close();
                        dbConnection=null;
        } catch(Exception e){
                
		}
}




	/**
	 * Normalises a column value: null, empty or none (any case) becomes "-", and anything else is
	 * returned unchanged.
	 */
	private String checkStringValue(String str)
	{	
		String retStr = "";	
		if(str == null || str.length() == 0 || str.equalsIgnoreCase("none"))
		{			
			retStr ="-".toString();	 
		} else {
			retStr = str;		
		}
		return retStr;
	}



	/**
	 * Parses both timestamps with the 23-character pattern and returns the difference in
	 * fractional seconds, which is negative when currTime is earlier. Each string must hold at
	 * least 23 characters, or substring throws StringIndexOutOfBoundsException; extra characters
	 * are dropped.
	 */
	private double timeDiffInSeconds(String startTime, String currTime)
	{
		double retVal = 0.0;

		String mStartTime = "";
		String mCurrTime = "";

		Date firstDate = null;

		Date secondDate = null;

		long firstEpoch = 0;

		long secondEpoch = 0;

		long millisDiff = 0;
		
		mStartTime = startTime.substring(0,dateFormat.length());
		mCurrTime =currTime.substring(0, dateFormat.length());

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	
			firstDate = sdf.parse(mStartTime);

			secondDate = sdf.parse(	mCurrTime);

		} catch(ParseException pe)
		{
			pe.printStackTrace();
			logToErrorFile("ERROR  :" , entity , pe.toString());
		}

		// Get epoch (milliseconds since Jan 1 1970)
		firstEpoch = firstDate.getTime();
		secondEpoch = secondDate.getTime();
		millisDiff =  secondEpoch-firstEpoch;
		
		retVal = millisDiff / 1000.0;
		System.out.println("Start Time  "+mStartTime);
		System.out.println("Current Time  "+mCurrTime);
		System.out.println("Start Time in Millis   "+firstEpoch);
		System.out.println("Current  Time Millis   "+secondEpoch);
		System.out.println("Diff  Time in Seconds    "+retVal);
		return retVal;
	}

	/**
	 * Replaces the detail table so the next poll starts with no stored lines and each type's line
	 * can be rebuilt.
	 */
	public void freeTest()
	{
		hanaTransactionDDHashtable = new Hashtable();
	}









	/**
	 * Runs the hostname command on the remote host over SSH or rexec and returns its single output
	 * line. It returns null when the command fails or gives no output, and an empty string when
	 * the output has more than one line. connPort is passed to rexec as well as to SSH.
	 */
	private String getHostName(String method, String host, int connPort, String connUser, String connPassword)
	{
		String method1 = method;
		String shost = host;
		int sshPort1 = connPort;
		String userName1 = connUser;
		String password1 = connPassword;
	
		boolean isssh1 = false;
	
		boolean isrexec1 = false;

		if(method1.equalsIgnoreCase("ssh"))
		{
			isssh1 = true;
		}
		else if(method1.equalsIgnoreCase("rexec"))
		{
			isrexec1 = true;
		}

		String command = "hostname";

		ArrayList dd1 = null;
		try
		{
			if(isssh1)
			{
				// With the Java SSH client, element 0 of a two-element result is taken as the
				// output lines; a result of any other size leaves dd1 null.
				if(EgMainAgent.bUseJavaSshForRemoteAgent)
				{
					EgJavaSSH sshDate = new EgJavaSSH(shost, sshPort1, userName1, password1, alencrypt, alkeyfile, EgMainAgent.TIME_OUT_JavaSsh);
					ArrayList osdateTmp1 = sshDate.executeCommand(command);
					
					if(osdateTmp1 != null && osdateTmp1.size() == 2)
					{
						dd1 = (ArrayList)osdateTmp1.get(0);
					}
				}
				else
				{
					dd1 = EgSSHUtil.getExecResults(shost, sshPort1, userName1, password1,command);
				}
			}
			else if(isrexec1)
			{
				dd1 = EgRexecUtil.getExecResults(shost, sshPort1, userName1, password1,command);				
			}

			int osdatesize = 0;
			if(dd1 != null)
			{	
				osdatesize = dd1.size();
			}

			// An empty output list is treated the same as a failed command.
			if (osdatesize <= 0 )
			{	

				System.out.println("Problem while executing the command " +  command +" for " + shost);
				logToErrorFile("ERROR  :", entity, "Problem while executing the command " +  command +" for " + shost);

				dd1 = null;
			}
		}
		catch(Exception x)
		{
			x.printStackTrace();
			System.out.println("Problem while executing the command " + command +" for " + shost);
			logToErrorFile("ERROR  :", entity, "Problem while executing the command " +  command +" for " + shost);
			dd1 = null;
		}


		ArrayList osdate = dd1;
		System.out.println(entity + " getHostName() outdata:"+ osdate +" for " + shost);
		
		if(osdate == null)
		{
			return null;
		}
		
		String retFileName = "";
		if (osdate.size() == 1)
		{
			retFileName = (String)osdate.get(0);
		}

		return retFileName;
	}
	
	/**
	 * Runs a single poll from the command line; the empty table is passed as params, which
	 * computeMeasures does not read.
	 */
	public static void main(String[] strings)
	{
		HanaTransactTest hanaDgm = new HanaTransactTest(strings);
		//Empty Hashtable
		Hashtable dummyHashTable = new Hashtable();
		hanaDgm.computeMeasures(dummyHashTable);
	}

}// END
