/*
 * Reports per-instance cluster wait statistics for an Oracle RAC database as the change between
 * two successive samples. The constructor reads command-line flags and asks the server for its
 * version, which picks one of two GV$SYSTEM_EVENT queries. It also records in a static flag
 * whether the database runs in cluster mode, and main runs executeTest only when that flag is set.
 * Each executeTest call fills the current table with running totals keyed by instance and event,
 * diffs them against the table saved by the previous call, emits waits, timeouts and average
 * seconds per wait, then keeps the current table as the next baseline. Because the baseline starts
 * empty, the first call on an object emits no values.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacSysWaitTest extends EgTest
{
	/**
	 * Stays empty unless -sid or -info is given; it is passed as the SID to every connection and
	 * becomes part of each output index.
	 */
	private String	oraSid = "";
	private String	userName;
	private String	userPasswd;
	private String	queryStmt;
	/**
	 * Positions of the three output values in the result set: total waits, total timeouts and
	 * average wait time in seconds.
	 */
	private int		totwaitIndex = 0;
	private int		tottimeoutsIndex = 1;
	private int		timewaitedIndex = 2;
	/**
	 * Set in the constructor to a placeholder and replaced in executeTest with one index per
	 * instance and event key.
	 */
	private String	index;
	private double	defValue = -1.0;
	/**
	 * Static, so the RAC check made by the last constructed object decides whether main runs the
	 * test.
	 */
	private static boolean	isRAC = false;
	public ArrayList 		measureList = new ArrayList();
	/**
	 * Event names to skip, filled from the -exclude flag; stays null when the flag is absent or
	 * its value is none.
	 */
	ArrayList 		excludeInfo;
	/**
	 * Maps instId:eventName to a three-element list of running totals for waits, timeouts and time
	 * waited; previous holds the same kind of table from the prior executeTest call.
	 */
	public Hashtable 		current = new Hashtable();
	Hashtable 			previous = new Hashtable();
	

	public static void main(String[] args)
	{
		OraRacSysWaitTest test = new OraRacSysWaitTest(args);
		// A constructor that returns early on a missing flag value never reaches the RAC check, so
		// isRAC stays false and nothing runs.
		if (isRAC)
			test.executeTest();
	}

	public OraRacSysWaitTest(String[] args)
	{
		super(args);
		// Three fields by default; replaced below by the number of measurements configured for
		// this test when that lookup returns a list.
		numOutputFields = 3;
		isDynamicInfoTest = true;

		// The first two arguments must be -host and a host name; the other flags may follow in any
		// order, and the port defaults to 1521.
		if ( (args.length < 2)
			|| !args[0].equalsIgnoreCase("-host") )
		{
			System.err.println("Usage: OraRacSysWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
			System.exit(-1);
		}
		targetHost = new String(args[1]);
		portNo = new String("1521");

		index = new String(siteName+siteAndInfoSeparator+infoFieldSeparator);

		if (args.length > 2)
		{
			for (int i = 2; i < args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-port"))
				{
					i++;
					if (i >= args.length)
					{
						System.err.println("Usage: OraRacSysWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					portNo = new String(args[i]);
				}
				else if (args[i].equalsIgnoreCase("-sid") || args[i].equalsIgnoreCase("-info"))
				{
					i++;
					if (i >= args.length)
					{
						System.err.println("Usage: OraRacSysWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					oraSid = new String(args[i]);
					sid = oraSid;
				}
				else if (args[i].equalsIgnoreCase("-user"))
				{
					i++;
					if (i >= args.length)
					{
						System.err.println("Usage: OraRacSysWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					userName = new String(args[i]);
				}
				else if (args[i].equalsIgnoreCase("-password"))
				{
					i++;
					if (i >= args.length)
					{
						System.err.println("Usage: OraRacSysWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					userPasswd = new String(args[i]);
				}
				else if (args[i].equals("-exclude"))
				{
					i++;
	    			if ((i< args.length) && !args[i].equalsIgnoreCase("none"))
	    			{
						String fldval = args[i];
						i++;
						while (i < args.length && !args[i].startsWith("-"))
						{
							fldval = fldval +" "+ args[i];
							i++;
						}
						// Steps back one so the for loop's increment lands on the next flag
						// instead of skipping it.
						i--;

						StringTokenizer st = new StringTokenizer(fldval, "|");
						excludeInfo = new ArrayList();
	    				while (st.countTokens() > 0)
							excludeInfo.add((st.nextToken()).trim());
					}
				}
			}
		}

    	EgThresholdInfo 	tinfo = new EgThresholdInfo("agent");
		String		[]measurements = tinfo.getMeasurementsForTest("OraRacSysWaitTest");
		if (measurements != null)
			numOutputFields = measurements.length;

        // Must run before the query is chosen; a missing connection or a failure yields 0.0, which
        // selects the event-name query.
        double 		ver = getOracleServerVersion();
        
        
        queryStmt = "SELECT INST_ID,EVENT, TOTAL_WAITS,TOTAL_TIMEOUTS, TIME_WAITED FROM GV$SYSTEM_EVENT WHERE lower(EVENT) LIKE '%gc%' or lower(EVENT) LIKE '%global%' ORDER BY TIME_WAITED DESC";
        // Servers at version 10 or later select events by the cluster wait class instead of by
        // patterns in the event name.
        if(ver >= 10.0)
        	queryStmt = "SELECT INST_ID,EVENT, TOTAL_WAITS,TOTAL_TIMEOUTS, TIME_WAITED FROM GV$SYSTEM_EVENT WHERE lower(WAIT_CLASS)='cluster' ORDER BY TIME_WAITED DESC";

		
		
		// Opens its own connection; any failure there counts as not RAC.
		isRAC = checkRACMode();
		
		if(isPassive) defValue = -5.0;
	}
	
	/**
	 * Runs both parameter queries on one connection and keeps the last value each returns; a null
	 * connection returns false, and an exception also sets errorMsg before returning false.
	 */
	public boolean checkRACMode()
    {
		Connection  dbConn = null;
		Statement 	stmt = null;
		ResultSet 	rs = null;
        String  	racParamQuery = "SELECT VALUE FROM V$PARAMETER WHERE upper(name) IN ('PARALLEL_SERVER', 'CLUSTER_DATABASE')";
        String 		instancesQuery = "SELECT VALUE FROM V$PARAMETER WHERE upper(name) IN ('PARALLEL_SERVER_INSTANCES', 'CLUSTER_DATABASE_INSTANCES')";
        String 		serverValue ="false";
        int 		numInstances = 0;
        try 
        {
            dbConn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
            if(dbConn == null) return false;

            stmt = dbConn.createStatement();
            rs = stmt.executeQuery(racParamQuery);

            while (rs.next())
            {
                serverValue = rs.getString(1);
            }
            rs.close();

            rs = stmt.executeQuery(instancesQuery);
            while (rs.next())
            {
                numInstances = rs.getInt(1);
            }
            rs.close();
            stmt.close();
            dbConn.close();
        } 
        catch (Exception e)
		{
			e.printStackTrace();
			errorMsg = new String("Exception while executing  OraRacSysWaitTest for target: " + targetHost);
			try{ dbConn.close(); } catch (Exception ee) {}
			return false;
		}

        // Either more than one configured instance or PARALLEL_SERVER or CLUSTER_DATABASE set to
        // true counts as RAC; with several rows only the last value read is kept.
        if ((numInstances > 1) || (serverValue.equalsIgnoreCase("true")))
        {
        // This is RAC
           return true;
        }

        // No RAC
        return false;
    }
	
	/**
	 * Splits each banner row containing ORACLE on spaces and, for every token with a dot, tries
	 * its dot-separated pieces until one parses; a token 10.2.0.1.0 gives 10.0. A piece that fails
	 * sets 8.0 and the next piece is tried. The last dotted token read decides the result. No
	 * connection gives 0.0, and an exception returns whatever was parsed so far.
	 */
	public double getOracleServerVersion()
	 {
	        String version = new String();
	        Connection dbConn = null;
	        Statement stmt = null;
	        ResultSet rs = null;
	        String versionQuery = "select * from V$version where instr(upper(banner),'ORACLE')>0";
	        double ver = 0;
	        try
	        {
	            dbConn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
	            if(dbConn == null) return 0.0;
	            stmt = dbConn.createStatement();
	            rs = stmt.executeQuery(versionQuery);

	            while (rs.next())
	            {
	                version = rs.getString(1);
	                String toks = new String(" ");
	                StringTokenizer st = new StringTokenizer(version, toks);
	                while (st.hasMoreTokens())
	                {
	                    // look at the tokens which have a dot in them
	                    String tok = st.nextToken();
	                    StringTokenizer st1 = new StringTokenizer(tok, ".");
	                    if (st1.countTokens() > 1)
	                    {
	                        // this has a dot in it
	                        while(st1.hasMoreTokens()) {
	 
	                       try {
	                      	  double myVal = Double.parseDouble(st1.nextToken());
	                    	  ver = myVal;
	                    	  break;
	                        }catch (Exception e)
	                        {
	                        	 ver = 8.0;
	                        }
	                       
	                        }

	                    }
	                }
	            }
	            rs.close();
	            stmt.close();
	            dbConn.close();
	            return ver;
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            errorMsg = new String("Exception while executing  OraRacSysWaitTest for target: "+ targetHost);
	            try{ dbConn.close(); } catch (Exception ee) {}
	            return ver;
	        }
	 }

	/**
	 * Takes one sample per call, so deltas appear only when it is called repeatedly on the same
	 * object. Outside RAC mode, or in passive mode with no connection, it only flushes the result
	 * sets. It returns true after a full sample and false on failure.
	 */
	public boolean executeTest()
	{
		initTest();

		Connection  dbConn = null;
		Statement 	stmt = null;
		ResultSet 	rs = null;

		if (!isRAC)
		{
			 updateAllResultSets();			
			 return false;
		}

		try 
		{
			dbConn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
			if(dbConn == null) 
			{
				if(isPassive)
				{
					updateAllResultSets();							
					return true;
				}
				else return false;
			}

			stmt = dbConn.createStatement();
			rs = stmt.executeQuery(queryStmt);

			String	instId;
			String 	eventName;
			double 	totWaits, totTimeouts, timeWaited;	
			ArrayList 	newList;
			
			// Cleared so events missing from this sample do not carry over; a repeated instance
			// and event pair keeps only its last row.
			current.clear();
			while (rs.next())
			{
				newList = new ArrayList();
				instId = rs.getString("Inst_id");
				eventName = rs.getString("event");
				totWaits = rs.getDouble("Total_waits");
				totTimeouts = rs.getDouble("total_timeouts");
				timeWaited = rs.getDouble("time_waited");
				
				
				if (excludeInfo != null && excludeInfo.size() > 0)
				{
					// contains compares with equals, so excluded names must match exactly,
					// including case.
					if (excludeInfo.contains(eventName))
							continue;
					
				}
				
				newList.add(new Double(totWaits));
				newList.add(new Double(totTimeouts));
				newList.add(new Double(timeWaited));
				
				current.put(instId + ":"+ eventName,newList);

			}
			rs.close();
			stmt.close();
			dbConn.close();

			Enumeration  sites = current.keys();
			
			while(sites.hasMoreElements())
		 	{
				ArrayList oldList;
		 		String k = (String)sites.nextElement();
		 		// One index per instance:event key under the configured SID.
		 		index = new String(siteName+siteAndInfoSeparator+oraSid+EgConfigInfo.infoFieldSeparator+k);		 
		 		newList  = (ArrayList)current.get(k);
		 		oldList =  (ArrayList)previous.get(k);
		 		
				// no earlier sample to diff against yet
				if(oldList == null || ((oldList != null) && (oldList.size() <= 0)))
				{
					continue;
				}
				
				// The stored values are running totals, so their difference is the activity
				// between two calls. Example: waits going from 100 to 150 and time waited from 500
				// to 800 give 50 waits, 3 seconds and 0.06 seconds per wait.
				double totWaits1 = ((Double)oldList.get(0)).doubleValue();
				double totTimeouts1 = ((Double)oldList.get(1)).doubleValue();
				double timeWaited1 = ((Double)oldList.get(2)).doubleValue();
	
				double totWaits2 = ((Double)newList.get(0)).doubleValue();
				double totTimeouts2 = ((Double)newList.get(1)).doubleValue();
				double timeWaited2 = ((Double)newList.get(2)).doubleValue();
				
				double tot_wait = totWaits2 - totWaits1;
				double tot_timeout = totTimeouts2 - totTimeouts1;
				double time_wait = (timeWaited2 - timeWaited1);
				// centiseconds to seconds
				if (time_wait >= 0)  time_wait = time_wait*0.01;
				
				double time_wait_time;
				
				// Zero or negative waits give an average of zero, which avoids dividing by zero.
				if (tot_wait > 0)
					time_wait_time =  (time_wait / tot_wait) ;
	            else time_wait_time = 0.0;
	            
	            if (Double.isNaN(time_wait_time)) time_wait_time = 0.0;
				// round returns a string with four decimals, and it is parsed back into a double.
				time_wait_time = Double.parseDouble(round(time_wait_time,4));

				// Keys with no new waits emit nothing, so timeouts are reported only together with
				// waits.
				if (tot_wait > 0)
				{
					addValueToResultSet(index, totwaitIndex, tot_wait); // tot waits
					addValueToResultSet(index, tottimeoutsIndex, tot_timeout); // tot Timeouts
					addValueToResultSet(index, timewaitedIndex, time_wait_time); //  timeWaited
				}
					
		 	}

			// A shallow copy is enough because the next call clears current and puts fresh lists
			// rather than changing these.
			previous  = (Hashtable)current.clone();			
			updateAllResultSets(true);
			
			return true;
		} 
		catch (Exception e)
		{
			// The baseline is not replaced on failure, so the next call diffs against the last
			// completed sample.
			updateAllResultSets();
			e.printStackTrace();
			errorMsg = new String("Exception while executing  OraRacSystemTest for target: " + targetHost);
			try{ dbConn.close(); } catch (Exception ee) {}
			return false;
		}
	}//end of executeTest
	
	/**
    * round the double value to be z precision after decimal.
    * @param d double. The value to be rounded.
    * @param z int. The precision required. 
    */
    
	public String round(double d, int z)
	{
    	// With z of zero or less it rounds half away from zero to an integer, so 2.5 gives 3 and
    	// -2.5 gives -3.
    	if (z<=0) return ""+(int)(d+(d>0?0.5:-0.5));
		String rv = "";
		// Works on the magnitude and prepends the sign.
		if (d<0) { rv+="-"; d=-d; }
		// Adding half a unit of the last kept digit makes the truncation below round to nearest.
		d+=0.5*(Math.pow(10,-z));
		if (d>=1)
		{
			long f = (long)d;
			rv+=f;
			d-=(double)f;
		} else rv+="0";

    	if (d>0)
    	{
    		// Prefixing 1 keeps the fraction's leading zeros: 0.06 with z 4 becomes 0.06005,
    		// (long)(1.06005*10000) is 10600, dropping its first digit leaves 0600, and the result
    		// is 0.0600.
    		String fs = ""+(long)((1+d)*(Math.pow(10,z)));
    		rv+="."+fs.substring(1);
    	}
    	return rv;
	}
}  ///end of class OraRacSysWaitTest
