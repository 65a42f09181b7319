/*
 * Collects SQL Server session data from sysprocesses in timed passes and publishes it under a
 * reportingName:portNo key in two static tables that subclasses read. The constructor normalises
 * the parameters and opens a connection. getSysProcesses checks the server version once, then runs
 * at most once per 0.9 of the measure period for each key. Each pass runs two queries:
 * getDDInformation turns the session rows into status buckets and blocking details, and
 * getFullCmdInformation turns the statement texts into a spid map. getDDData and getCmdTable read
 * those results back for the same key, and the static prevTimeHash lets instances that share a key
 * share one run clock.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class MsSqlSysProcessTest extends GenericTest {
	private String user = new String("") ;
	private String passwd = new String("") ;
	private String instance = new String("") ;
	private String domain = "none";   
	private String ssl = "false";
	private String query = new String("") ;

        protected String excludeUser = "none" ; 
	/**
	 * Static lock shared by all instances, so only one pass at a time in the process runs the
	 * timing check and the queries.
	 */
	private static String sqlSync = new String("sqlSync") ;
	public String delim = ";" ;
	public MsSqlDbStats sp = null;
	/**
	 * Keyed by reportingName:portNo; each value is the Hashtable built by getDDInformation.
	 */
	public static Hashtable dataForDDTable = null ;
	/**
	 * Keyed like dataForDDTable; each value maps a spid string to its statement text.
	 */
	public static Hashtable fullCmdTable = null ;
	public long preQueryRuntime = 0l ;

	/**
	 * Last run time per reportingName:portNo key, shared by all instances so that passes for one
	 * key are spaced by the same clock.
	 */
	private static Hashtable prevTimeHash = new Hashtable() ;
	private long lastRunTime = 0 ;
	private boolean isDone = false ;
	private boolean isNTLMv2 = false;
        private boolean isSqlabove2005 = false ;
	private boolean isvalidTest= false ;
        private boolean validCheckDone = false ;
	private boolean isValidCheckDone = false ;
	private boolean isMessageLogged = false ;
	public String useoption = "";
	private Properties infoProperties;
	/**
	 * Threshold on how many sessions a blocker holds up, counted over two levels in
	 * getDDInformation; defaults to 1.
	 */
	private int blockedCount = 1;
	/**
	 * Compared with each blocked session's wait converted to seconds; defaults to 1.
	 */
	private int blockingTime = 1;//seconds

	/**
	 * The static tables are created only by the first instance, so later instances share them.
	 */
	public MsSqlSysProcessTest(String s1[])
	{
		super(s1) ;
		if(dataForDDTable == null)
			dataForDDTable = new Hashtable() ;
		if(fullCmdTable == null)
			fullCmdTable = new Hashtable() ;
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
	        excludeUser = getValueForParam("excludeUser");
		String bcount = getValueForParam("blocked_session_count");
		String bTime = getValueForParam("max_blocking_time_secs");

                // null, NULL or none (any case) become empty for user, password and instance,
                // while domain falls back to none.
                if((user == null) || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
                        user = "" ;
                if((passwd == null) || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
                        passwd = "" ;
                if((instance == null) || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
                        instance = "" ;
                if((domain == null) || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
                        domain = "none" ;

	        if((excludeUser == null) || excludeUser.equalsIgnoreCase("NULL") || excludeUser.equalsIgnoreCase("none"))
		     excludeUser = "" ;

		String isNTlmv2 = getValueForParam("isntlmv2");

		// Only true, yes or y (trimmed, any case) turn NTLMv2 on; anything else, including a
		// missing value, leaves it off.
		if((isNTlmv2 != null) && (isNTlmv2.trim().equalsIgnoreCase("true") || isNTlmv2.trim().equalsIgnoreCase("yes") || isNTlmv2.trim().equalsIgnoreCase("y")))
		    isNTLMv2 = true;
		else
		    isNTLMv2 = false;

		// y or yes become true; any other value, null included, is passed on unchanged.
		if((ssl!= null) && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
			ssl = "true";
		
		// A missing, none or blank count keeps the default 1, and a non-numeric one such as 5x
		// also gives 1; the blocking time below follows the same rules.
		if((bcount!= null) &&(!bcount.equalsIgnoreCase("none")) && (bcount.trim().length()!=0))
		{
			try
			{
				blockedCount = Integer.parseInt(bcount);
			}
			catch(NumberFormatException nfe)
			{
			blockedCount = 1;
			}
		}

		if((bTime!= null) &&(!bTime.equalsIgnoreCase("none")) && (bTime.trim().length()!=0))
                {
						try
						{
		                blockingTime = Integer.parseInt(bTime);
						}
						catch(NumberFormatException nfe)
						{
							blockingTime = 1;
						}
                }


		// Stores lastRunTime, still 0, for this key, replacing any time an earlier instance
		// stored; the first getSysProcesses call therefore runs at once, since now minus 0 passes
		// the threshold.
		setLastRunTime();
				// The option string returned here and the properties below are what
				// getSysProcesses passes to the version check.
				useoption = ConnectionManager.establishConnection(entity, targetHost,user, passwd, instance, "master",portNo, ssl, isNTLMv2, domain, debug);
				infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);

	}

	public void getSysProcesses()
	{
		  // The version check runs once per instance, and its result is cached in isvalidTest.
		  if(!validCheckDone)
		{
				isvalidTest = ConnectionManager.checkVersion(entity,targetHost,useoption, infoProperties, debug);
				validCheckDone = true;
		}
		if(!isvalidTest)
		{
			// The unsupported-version notice is logged only once per instance.
			if(!isMessageLogged) {
				isMessageLogged = true;
			        logToErrorFile("Info :"," MsSqlSysProcessTest support from MsSql server 2005 onwards ", targetHost);
			}
			isNewDynamicInfoTest = true;
			return ;
		}
		
		synchronized(this.sqlSync) 
		{
			// Loads the shared last run time for this key, so a pass made by another instance with
			// the same key counts here too.
			getPrevRunTime();
			long now = System.currentTimeMillis();
			// Runs only if at least 0.9 of measurePeriod has passed; e.g. with measurePeriod
			// 300000 the gap must be 270000 or more, so a call 200000 after the last pass is
			// skipped.
			if ((now - this.lastRunTime) >= (0.9 * this.measurePeriod)) 
			{
				this.isDone = true;
				// Records the start time in the shared table before querying; it is set again to
				// the finish time once the queries are done.
				this.lastRunTime = now;
				setLastRunTime();
			}
			else 
			{
				this.isDone = false;
			}
			if (this.isDone) 
			{
				// A new connection is opened for each pass and closed after the queries.
				sp = new MsSqlDbStats(targetHost, portNo, "master", user, passwd, domain, instance, ssl, true, isNTLMv2) ;
				sp.setConnection() ;

				try
				{
					ArrayList ddResultSet = null ;
					ArrayList cmdTableSet = null ;
					Hashtable ddInfo = null ;
					Hashtable cmdInfo = null ;

					// Status must be the first field of every row, because getDDInformation splits
					// it off at the first delim.
					query = "select a.status ,a.spid ,a.blocked,a.loginame,DB_NAME(a.dbid) AS DB_NAME,a.hostname ,a.program_name, a.Login_time, a.Last_batch, DATEDIFF (mi, a.last_batch,getdate()) as idle_time_min,a.waittime as waittime_millisec, a.lastwaittype, a.physical_io, a.memusage,a.open_tran,a.cmd,b.total_elapsed_time from master.dbo.sysprocesses as a with (NOLOCK) left outer join sys.dm_exec_requests as b on a.spid = b.session_id order by status , memusage DESC,physical_io DESC";
                                        ddResultSet = sp.executeQuery(query,delim,-1);

					// Pairs each session's spid with up to 2050 characters of its current
					// statement text, only for rows where sysprocesses and the SQL text agree on
					// dbid.
					cmdTableSet = sp.executeQuery("select sp.spid , substring(st.text,1,2050) text from master.dbo.sysprocesses as sp cross apply sys.dm_exec_sql_text(sp.sql_handle) as st where sp.dbid=st.dbid", delim, -1);

	
					ddInfo = getDDInformation(ddResultSet);
					cmdInfo = getFullCmdInformation(cmdTableSet);

					// Results replace this key's previous entry, and a null result would be stored
					// as an empty table, so readers always find an entry after a successful pass.
					if(ddInfo != null)
					{
						dataForDDTable.put(new StringBuffer().append(reportingName).append(":").append(portNo).toString(), ddInfo) ;
					}
					else
					{
						dataForDDTable.put(new StringBuffer().append(reportingName).append(":").append(portNo).toString(), new Hashtable()) ;
					}

					if(cmdInfo != null)
					{
						fullCmdTable.put(new StringBuffer().append(reportingName).append(":").append(portNo).toString(), cmdInfo) ;
					}
					else
					{
						fullCmdTable.put(new StringBuffer().append(reportingName).append(":").append(portNo).toString(), new Hashtable()) ;
					}

				} 
				catch (Exception e)
				{
					// Any failure, such as a non-numeric id in getDDInformation, is logged, and
					// the previous results for this key stay in place because the puts are not
					// reached.
					System.out.println(new StringBuffer().append("Error occured while getting ").append(entity).toString()) ;

					logToErrorFile("Error :",new StringBuffer().append(entity).append(" computeMeasures targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" Instance : ").append(instance).toString(),e.toString());

					sp.close();
					e.printStackTrace();
				}
				sp.close();
				// Resets the clock to the finish time, so the next pass is spaced from the end of
				// this one.
				this.lastRunTime = System.currentTimeMillis();
				setLastRunTime();
			}
		}
	}

	/**
	 * Sorts the session rows into status buckets and works out blocking: which sessions block
	 * others, how many sessions they hold up over two levels, the longest qualifying wait, and the
	 * blockers that are not blocked themselves. A null input yields an empty table with no keys.
	 */
	private Hashtable getDDInformation(ArrayList resultSet)
	{
		Hashtable ddInformation = new Hashtable() ;

		if(resultSet == null) return ddInformation ;

		ArrayList background = new ArrayList() ;
		ArrayList running = new ArrayList() ;
		ArrayList sleeping = new ArrayList() ;
		ArrayList rollback = new ArrayList() ;
		ArrayList dormant = new ArrayList() ;
		ArrayList pending = new ArrayList() ;
		ArrayList spinloop = new ArrayList() ;
		ArrayList suspended = new ArrayList() ;
		ArrayList blocked = new ArrayList() ;
		Set blockedSpids = new HashSet();
		ArrayList blocking = new ArrayList();
		Hashtable rootBlocker = new Hashtable() ;

		Hashtable userLevelTable = new Hashtable() ;

		// rows of blocking sessions that are not blocked themselves
		Hashtable blockerRows = new Hashtable();
		Hashtable spidRowTable = new Hashtable();
		double maxBlockingTime = 0.0;
		Hashtable maxBlockingTimeHash = new Hashtable();
		// Per blocker id, the wait times of the sessions it blocks, kept in the same order as that
		// blocker's rows in spidRowTable, so index j matches in both.
		Hashtable<String, ArrayList<String>> spidBlockedSpidsTable = new Hashtable<String,ArrayList<String>>();
		// Maps a blocker id to the spids it directly blocks; filled in the second pass.
		Hashtable linesHash = new Hashtable();

		String row = "";
		String spid = "0";
		String blocked_by_spid = "0";
		for(int i=0;i<resultSet.size();i++)
		{
			row = (String)resultSet.get(i);
			// Status is split off first, so the tokens below start at the field after status.
			String thisStatus = row.substring(0,row.indexOf(delim));
           		String thisRow = row.substring(row.indexOf(delim)+1);
			StringTokenizer st = new StringTokenizer(thisRow,delim);
			 // With rows in select-list order, the three tokens are the spid, blocked and loginame
			 // columns, so spid here holds the id of this session's blocker and blocked_by_spid
			 // holds the login.
			 if((st != null) && (st.countTokens()>=3))
                         {
			 	String thisUser = st.nextToken();
                        	spid = st.nextToken();
                        	blocked_by_spid = st.nextToken();

				// A non-numeric value throws NumberFormatException and ends the whole pass in the
				// catch of getSysProcesses; 0 means the session is not blocked.
				long spidLong = Long.parseLong(spid);

				if(spidLong > 0)
				{
					blocked.add(thisRow);
					blockedSpids.add(spid);
					// Groups the full rows of blocked sessions under their blocker id; e.g.
					// sessions 52 and 53, both blocked by 51, give 51 -> [row52, row53].
					ArrayList tempArray = (ArrayList)spidRowTable.get(spid);
					// Skips six fields to reach the tenth field after status, which is
					// waittime_millisec in select order.
					for(int j=0; j< 6; j++)
						st.nextToken();
					String waittime = st.nextToken();
            				ArrayList waittimeArray = new ArrayList();
					if(tempArray == null)
					{
						tempArray = new ArrayList();
						tempArray.add(row);
						waittimeArray.add(waittime);
					}
					else
					{
						if(spidRowTable != null && spidRowTable.containsKey(spid))
						{
							waittimeArray = spidBlockedSpidsTable.get(spid);
							tempArray.add(row);	
							waittimeArray.add(waittime);	
						}
						else if(spidRowTable != null && (!spidRowTable.containsKey(spid)))
						{
							tempArray =  new ArrayList();
							waittimeArray = new ArrayList();
							tempArray.add(row);
							waittimeArray.add(waittime);
						}	
					}
					spidRowTable.put(spid,tempArray);
					spidBlockedSpidsTable.put(spid,waittimeArray);
				}

				// Groups every row, blocked or not, by blocked_by_spid, the third field after
				// status.
				ArrayList tempList = (ArrayList)userLevelTable.get(blocked_by_spid);
				if((tempList == null) || (tempList.size()<=0))
				{
					ArrayList alist = new ArrayList();
					alist.add(row);
					userLevelTable.put(blocked_by_spid,alist);
				}
				else
				{
					tempList.add(row);
					userLevelTable.put(blocked_by_spid,tempList);
				}
	                }

			// Buckets are checked in this order and the first match wins; a status that matches
			// none is counted in no bucket, and the bucket lists hold the row without its status.
			if(thisStatus.indexOf("background") > -1)      		
				background.add(thisRow);
			else if((thisStatus.indexOf("running") >-1) || (thisStatus.indexOf("runnable") >-1))
				running.add(thisRow);
			else if(thisStatus.indexOf("sleep") >-1)
			{
				// Sleeping rows ending with LOG WRITER or CHECKPOINT SLEEP are left out of every
				// bucket.
				if(!( thisRow.endsWith("LOG WRITER") ||   thisRow.endsWith("CHECKPOINT SLEEP") ) )
					sleeping.add(thisRow);
			}
			else if(thisStatus.indexOf("rollback") > -1)		
				rollback.add(thisRow);
			else if(thisStatus.indexOf("dormant") > -1)		
				dormant.add(thisRow);
			else if(thisStatus.indexOf("pending") > -1)		
				pending.add(thisRow);
			else if(thisStatus.indexOf("spinloop") > -1)		
				spinloop.add(thisRow);
			else if(thisStatus.indexOf("suspended") > -1)		
				suspended.add(thisRow);
 
		}

		// The second pass is needed only when at least one session is blocked.
		if(blockedSpids.size() > 0)
		{
			for(int i=0;i<resultSet.size();i++)
			{
				row = (String)resultSet.get(i);
				// Unlike the first pass, this tokenizes the full row, so spid and blocked_by_spid
				// are the spid and blocked columns and thisUser holds the status.
				StringTokenizer st = new StringTokenizer(row,delim);
				if((st != null) && (st.countTokens()>=3))
				{
					String thisUser = st.nextToken();
					spid = st.nextToken();
					blocked_by_spid = st.nextToken();
					// blockedSpids holds blocker ids, so this collects the rows of sessions that
					// block others; a blocker whose own blocked value is 0 or less is a root
					// blocker.
					if(blockedSpids.contains(spid))
					{
						blocking.add(row);
						if(Long.parseLong(blocked_by_spid)<=0)
							blockerRows.put(spid,row);
					}
					// Builds blocker -> direct children for every row; unblocked sessions collect
					// under the key 0.
					if(linesHash.containsKey(blocked_by_spid))
					{
						ArrayList tempArray = (ArrayList)linesHash.get(blocked_by_spid);
						tempArray.add(spid);
						linesHash.put(blocked_by_spid,tempArray);	
					}
					else
					{
						ArrayList nextArray = new ArrayList();
						nextArray.add(spid);
						linesHash.put(blocked_by_spid,nextArray);
					}
				}
			}
			String blockedSpid = "";
			ArrayList blockedArrays = new ArrayList();
			// Copied into a list so the blockers can be walked by index.
			for(Object tempSpid : blockedSpids)
			{
				blockedArrays.add(tempSpid);
			}
			for(int i=0;i<blockedArrays.size();i++)
			{
				int totalChildCount = 0;
				blockedSpid = (String)blockedArrays.get(i);
				ArrayList tempHashArray = (ArrayList)spidRowTable.get(blockedSpid);
				// Counts the sessions a blocker holds up directly plus those its direct children
				// hold up; e.g. if 51 blocks 52 and 53 and 52 blocks 54, the count is 2 + 1 = 3,
				// and deeper levels are not counted.
				if(tempHashArray != null) {
					totalChildCount = tempHashArray.size();

				if(linesHash.containsKey(blockedSpid))
				{
					ArrayList linesArray = (ArrayList)linesHash.get(blockedSpid);
					for(int j=0;j<linesArray.size();j++)
					{
                                                String theNextSpid = (String)linesArray.get(j);
                                                if(linesHash.containsKey(theNextSpid))
                                                {
							ArrayList nextLines = (ArrayList)linesHash.get(theNextSpid);
							totalChildCount = totalChildCount + nextLines.size();
						}
					}
				}
				}
				
				ArrayList timesArray = (ArrayList)spidBlockedSpidsTable.get(blockedSpid);
				// A blocked session qualifies if its blocker holds up at least blockedCount
				// sessions or its own wait in seconds reaches blockingTime; e.g. a wait of 2500 ms
				// becomes 2.5 and passes the default of 1.
				for(int j=0;j<timesArray.size();j++)
				{
					double currentWait = getDoubleValue((String)timesArray.get(j)) / 1000.0;
					if((totalChildCount >= blockedCount) || (currentWait >= blockingTime)) 
					{
						String rootElement = (String)blockerRows.get(blockedSpid);
						// The longest qualifying wait across all blockers wins; the hash is
						// emptied first, so it keeps one entry: blocker id -> full row of that
						// waiting session.
						if(maxBlockingTime < currentWait)
						{	maxBlockingTime = currentWait; 
							 String blockedLine =  (String)tempHashArray.get(j);
							if(maxBlockingTimeHash.size() > 0)
								maxBlockingTimeHash = new Hashtable();
		
							maxBlockingTimeHash.put(blockedSpid,blockedLine);
						}
						// Only blockers that pass the count threshold and are not blocked
						// themselves become root blockers; the wait threshold alone does not add
						// them.
						if( (totalChildCount >= blockedCount) && (rootElement != null) && (rootElement.length()>0))
							rootBlocker.put(blockedSpid,rootElement) ;
					}
				}

			}
		}
		// Every key is present whenever the input is non-null, even with no rows, and
		// maxBlockingTime stays 0.0 when nothing qualifies.
		ddInformation.put("background", background);	
		ddInformation.put("running", running);	
		ddInformation.put("sleeping", sleeping);	
		ddInformation.put("rollback", rollback);	
		ddInformation.put("dormant", dormant);	
		ddInformation.put("pending", pending);	
		ddInformation.put("spinloop", spinloop);
		ddInformation.put("suspended", suspended);	
		ddInformation.put("blocked", blocked);	
		ddInformation.put("blocking", blocking);	
		ddInformation.put("userLevelTable", userLevelTable);
		ddInformation.put("rootBlocker",rootBlocker) ;	
		ddInformation.put("maxBlockingTime", new Double(maxBlockingTime));
		ddInformation.put("maxBlockingTimeDDHash",maxBlockingTimeHash);
		return ddInformation ;
	}

	/**
	 * Maps spid to statement text for rows that split into exactly two tokens; a text containing
	 * the delimiter gives more tokens, so its row is dropped, and a later duplicate spid replaces
	 * an earlier one.
	 */
	private Hashtable getFullCmdInformation(ArrayList cur)
	{
		Hashtable cmdInfo = new Hashtable() ;
		String thisData = "" ;

		if(cur == null) return cmdInfo ;

		for(int k = 0 ; k < cur.size() ; k++)
		{
			thisData = (String)cur.get(k) ;

			StringTokenizer st = new StringTokenizer(thisData, delim) ;

			if((st != null) && (st.countTokens()==2))
			{
				String cmdKey = st.nextToken() ;
				String cmdVal = st.nextToken() ;

				cmdInfo.put(cmdKey, cmdVal) ;
			}
		}

		return cmdInfo ;
	}

	/**
	 * Leaves lastRunTime unchanged when nothing is stored yet for this key.
	 */
	private void getPrevRunTime()
	{
		Long val_long = (Long)this.prevTimeHash.get(new StringBuffer().append(this.reportingName).append(":").append(this.portNo).toString());
		if (val_long != null)
			this.lastRunTime = val_long.longValue();
	}

	private void setLastRunTime() 
	{
		this.prevTimeHash.put(new StringBuffer().append(this.reportingName).append(":").append(this.portNo).toString(), new Long(this.lastRunTime));
	}

	/**
	 * Returns null for a null key and an empty list when this key has no results yet; otherwise
	 * the key must name a list-valued bucket such as blocked or sleeping, and an unknown key gives
	 * null.
	 */
	public ArrayList getDDData(String ddKey)
	{
		if(dataForDDTable == null || ddKey == null)
			return null ;

		Hashtable ddInformation = (Hashtable)dataForDDTable.get(new StringBuffer().append(reportingName).append(":").append(portNo).toString());
		ArrayList ddData = new ArrayList() ;

		if((ddInformation == null) || (ddInformation.size() <= 0))
			return ddData ;

		ddData = (ArrayList)ddInformation.get(ddKey);
		return ddData ;
	}

	/**
	 * Returns a spid's statement text with each line trimmed and the lines joined by single
	 * spaces, e.g. SELECT * and FROM t on two lines become "SELECT * FROM t " with a trailing
	 * space; returns defVal when this key has no results or the spid has no text.
	 */
	public String getCmdTable(String fullCmdKey, String defVal)
	{
		if(fullCmdTable == null || fullCmdKey == null)
			return null ;

		String fullCmdData = new String() ;
		Hashtable fullCmdInfo = null;

		fullCmdInfo = (Hashtable)fullCmdTable.get(new StringBuffer().append(reportingName).append(":").append(portNo).toString());

		if((fullCmdInfo != null) && (fullCmdInfo.size() > 0))
		{
			fullCmdData= (String)fullCmdInfo.get(fullCmdKey) ;

			if((fullCmdData != null) && (fullCmdData.length() > 0))
			{
				StringTokenizer str = new StringTokenizer(fullCmdData, "\n") ;
				StringBuffer buf1 = new StringBuffer() ;
				while(str.hasMoreTokens())
				{
					buf1.append(new StringBuffer().append(str.nextToken().trim()).append(" ").toString()) ;
				}
				fullCmdData = buf1.toString();
			}
			else
				fullCmdData = defVal ;
		}
		else
			fullCmdData = defVal ;

		return fullCmdData ;
	}

	/**
	 * null, empty, none (any case) and unparsable text all give 0.0.
	 */
	private double getDoubleValue(String doubleVal)
	{
		double val_double;
	
		if((doubleVal == null) || (doubleVal.length() == 0) ||(doubleVal.equalsIgnoreCase("none")) )
			val_double = 0.0;
		else
		{
			try
			{
				val_double = Double.parseDouble(doubleVal);
			}
			catch(NumberFormatException nme)
			{
				val_double = 0.0;
			}
		}
		return val_double;
	}
}
