/*
 * Gathers cluster wait statistics for a RAC database, grouped by instance and wait event, and
 * reports how much they grew since the previous poll. The constructor parses the options and asks
 * getOracleServerVersion which query to use. It then sets isRAC through checkRACMode, and main
 * runs executeTest only when that is true. executeTest builds first (key "inst_id:event", then
 * Integer sid, then a six-entry list), compares it with previous, and writes four sums per key to
 * the result set. It also writes per-sid deltas into DDhash for OraRacSessWaitTest_DD, then keeps
 * first as the new previous, so the first poll reports no rows.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacSessWaitTest extends EgTest
{
    /**
     * oraSid starts empty and is set by -sid or -info, which also set the inherited sid;
     * userPasswd stays null unless -password is given.
     */
    private String oraSid = "", userName, userPasswd = null, queryStmt;
    /**
     * Column positions of total waits, timeouts, average time waited and max wait in each row
     * passed to addValueToResultSet.
     */
    private int totwaitIndex = 0, tottimeoutsIndex = 1, timewaitedIndex = 2, maxwaitIndex = 3;
    /**
     * Static so main can read it after the constructor has run checkRACMode.
     */
    private static boolean isRAC = false;
	/**
	 * Rebuilt on each poll: "inst_id:event" maps to a Hashtable of Integer sid to a list of sid,
	 * username, total waits, total timeouts, time waited and max wait.
	 */
	Hashtable first = new Hashtable();
	Hashtable second = new Hashtable();
	ArrayList measures;
	/**
	 * Snapshot of first from the last poll that completed; deltas are taken against it.
	 */
	Hashtable previous = new Hashtable();
	/**
	 * Per key, maps sid to a six-entry delta list, holding only sids whose wait or timeout count
	 * rose this interval.
	 */
	public Hashtable DDhash;
	/**
	 * Exact "inst_id:event" strings to skip; stays null when -exclude is absent or "none".
	 */
	ArrayList excludeInfo;
	private String index;
	private double defValue = -1.0;
	
    public static void main(String [] args)
    {
        OraRacSessWaitTest curObj = new OraRacSessWaitTest(args);
		
		if(isRAC == true)
			curObj.executeTest();
    }

    /**
     * args[0] must be -host and args[1] the host name; the other options may come in any order,
     * and the port defaults to 1521.
     */
    public OraRacSessWaitTest(String[] args)
    {
        super(args);
        numOutputFields  = 4;
		isDynamicInfoTest = true;
		
        /////////// process args //////////
        if(args.length < 2 || args[0].equalsIgnoreCase("-host") == false)
        {
			System.err.println("Usage: OraRacSessWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
			System.exit(-1);
        }
        targetHost  = new String(args[1]);
        portNo      = new String("1521");
		index = new String(siteName + EgConfigInfo.siteAndInfoSeparator + EgConfigInfo.infoFieldSeparator);

        if(args.length > 2)
        {
            for(int j = 2; j < args.length; j++)
            {
                if(args[j].equalsIgnoreCase("-port"))
                {
                    // Each option takes the next argument as its value; if it is missing, the
                    // constructor returns early, so the query is never set and isRAC stays false.
                    j++;
                    if(j >= args.length)
                    {
                        System.err.println("Usage: OraRacSessWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                        return;

                    }
                    portNo = new String(args[j]);

                }else if(args[j].equalsIgnoreCase("-sid") || args[j].equalsIgnoreCase("-info"))
                    {
                        j++;
                        if(j >= args.length)
                        {
                            System.err.println("Usage: OraRacSessWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                            return;

                        }
                        oraSid = new String(args[j]);
                        sid = oraSid;

                    }else if(args[j].equalsIgnoreCase("-user"))
                    {
                        j++;
                        if(j >= args.length)
                        {
                            System.err.println("Usage: OraRacSessWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                            return;

                        }
                       userName = new String(args[j]);

                    }else if(args[j].equalsIgnoreCase("-password"))
                    {
                        j++;
                        if(j >= args.length)
                        {
                            System.err.println("Usage: OraRacSessWaitTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                            return;

                        }
                        userPasswd = new String(args[j]);
                    }else if(args[j].equals("-exclude"))
                    {
                        j++;
                        // The value may span several arguments up to the next one starting with
                        // "-". They are joined by spaces and split on "|". For example, "1:gc cr
                        // request | 2:gc buffer busy" gives two trimmed entries.
                        if(j < args.length && !args[j].equalsIgnoreCase("none"))
                        {
                            // collect the words up to the next option
                            String str = args[j];
                            while(j + 1 < args.length && !args[j + 1].startsWith("-"))
                                str += (" " + args[++j]);

                            StringTokenizer st = new StringTokenizer( str, "|");
                            excludeInfo = new ArrayList();
                            while(st.countTokens() > 0)
                                excludeInfo.add((st.nextToken()).trim());

                        }
                    }
        }
    }
	
	// Uses the measure count from the threshold configuration when it has one, replacing the 4 set
	// above.
	String _tmpStr[] = new EgThresholdInfo("agent").getMeasurementsForTest("OraRacSessWaitTest");
	if(_tmpStr != null)
		numOutputFields = _tmpStr.length;
	Object _obj = null;
    // Opens its own connection; 0.0 when none is available, which selects the first query.
    double version = getOracleServerVersion();
	// Before release 10, cluster waits are picked by event names containing "gc" or "global"; from
	// 10 on, by WAIT_CLASS 'cluster'. Both join session and event on SID and INST_ID and skip
	// sessions without a username.
	queryStmt = "SELECT a.inst_id, A.SID, B.USERNAME, A.EVENT, A.TOTAL_WAITS, A.TOTAL_TIMEOUTS,A.TIME_WAITED, A.MAX_WAIT FROM GV$SESSION_EVENT A, GV$SESSION B WHERE A.SID=B.SID AND A.INST_ID=B.INST_ID AND B.USERNAME IS NOT NULL AND (lower(A.EVENT) LIKE '%gc%' or lower(A.EVENT) LIKE '%global%') ORDER BY EVENT,SID";
	    
	if(version >=10.0)
		queryStmt = "SELECT a.inst_id, A.SID, B.USERNAME, A.EVENT, A.TOTAL_WAITS, A.TOTAL_TIMEOUTS,A.TIME_WAITED, A.MAX_WAIT FROM GV$SESSION_EVENT A, GV$SESSION B WHERE A.SID=B.SID AND A.INST_ID=B.INST_ID " +
					  " AND B.USERNAME IS NOT NULL AND lower(A.WAIT_CLASS)='cluster' ORDER BY EVENT,SID";
	 
	isRAC = checkRACMode();
	
	if(this.isPassive == true)
		defValue = -5.0;
		
	
	}
	
	 /**
	  * Counts as RAC when PARALLEL_SERVER or CLUSTER_DATABASE is "true", or PARALLEL_SERVER_INSTANCES
	  * or CLUSTER_DATABASE_INSTANCES is above 1. Any failure or missing connection returns false.
	  */
	 public boolean checkRACMode()
    {
        Connection     con = null;
        Statement       stmt = null;
        ResultSet        rset = null;

        String RAC_MODE_KEY = "PARALLEL_SERVER";
		String NO_OF_INSTANCES = "PARALLEL_SERVER_INSTANCES";
        String qryStmt = "SELECT VALUE FROM V$PARAMETER WHERE upper(name) IN ('"+RAC_MODE_KEY+"', 'CLUSTER_DATABASE')";
		String qryStmt1 = "SELECT VALUE FROM V$PARAMETER WHERE upper(name) IN ('"+NO_OF_INSTANCES+"', 'CLUSTER_DATABASE_INSTANCES')";
        String status = "false", value;
		int numOfInstances =0;
	try
        {
             con = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd,
				debug);

            if(con == null)
	               return false;

	   stmt =con.createStatement();
           rset = stmt.executeQuery(qryStmt);

            // If both parameters return rows, status keeps the value of whichever row comes last.
            while(rset.next())
            {
                value = rset.getString(1);
                status = value;
            }
			rset.close();
			rset = stmt.executeQuery(qryStmt1);

            // getInt yields 0 for a NULL value, so a missing count never counts as RAC.
            while(rset.next())
            {
                 numOfInstances = rset.getInt(1);
            }

            rset.close();
            stmt.close();
            con.close();

        }catch(Exception e){
                e.printStackTrace();
                errorMsg = new String("Exception while executing  OraRacSessWaitTest for target: " + targetHost);

                  try
                  {
                    con.close();
                  }catch(Exception e1){}

                    return false;
        }

		if(numOfInstances >1 || status.equalsIgnoreCase("true"))
		{
			return true;
		}

        return false;
    }
	
	/**
	 * Takes each space-separated token that contains a dot and parses its first dot-separated
	 * piece: "8.1.7.0.0" gives 8.0. Later tokens and rows overwrite earlier ones. A dotted token
	 * with no numeric piece, such as "a.b", gives 8.0.
	 */
	public double getOracleServerVersion()
    {
        Connection     con = null;
        Statement       stmt = null;
        ResultSet        rset = null;
        double version = 0.0;

        String qryStmt = "select * from V$version where instr(upper(banner),'ORACLE')>0";
        String value;

        try
        {
             con = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd,
				debug);

            if(con == null)
	           return 0.0;

            stmt =con.createStatement();
            rset = stmt.executeQuery(qryStmt);

            while(rset.next())
            {
                value = rset.getString(1);
                // Oracle 8i Enterprise Edition Release 8.1.7.0.0 - Production
                StringTokenizer st = new StringTokenizer(value, " ");
                while(st.hasMoreTokens())
                {
                    String str = st.nextToken();

                    StringTokenizer st1 = new StringTokenizer(str,".");
                    if(st1.countTokens() > 1)
                    {
                        while(st1.hasMoreTokens())
                        {
                            try
                            {
                                version = Double.parseDouble(st1.nextToken());
                                break;
                            }
                            catch(Exception e1)
                            {
                                version = 8.0;
                            }
                        }
                    }
                }
            }

            rset.close();
            stmt.close();
            con.close();

        }catch(Exception e){
                e.printStackTrace();
                errorMsg = new String("Exception while executing  OraRacSessWaitTest for target: " + targetHost);

                  try
                  {
                    con.close();
                  }catch(Exception e1){}

                    return version;
        }

        return version;
    }

    /**
     * Returns false when not RAC, on an active run with no connection, or on error. It returns
     * true after a full poll, or on a passive run with no connection.
     */
    public boolean executeTest()
    {
        double totwaitValue = -5.0, tottimeoutsValue = -5.0, timewaitedValue = -5.0, maxwaitValue = -5.0;
        Connection     con = null;
        Statement       stmt = null;
        ResultSet        rset = null;
		initTest();
        String event, Inst_id, Username;
		double Total_waits, total_timeouts, time_waited, Max_wait;
		int sid;
        
		// Publishes the result sets without adding rows, so a non-RAC target still reports.
		if(isRAC == false)
		{
			updateAllResultSets();
			return false;
		}
	try
        {
            con = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd,
				debug);

	    if(con == null)
	    {
		if(isPassive == true)
		{
			updateAllResultSets();
			return true;
		}
		return false;
	    }

	    stmt =con.createStatement();

            rset = stmt.executeQuery(queryStmt);
            String key;
            first.clear();
			
			while(rset.next())
            {
				// A fresh list and table for each row, so entries stored in first are never shared
				// between rows.
				measures = new ArrayList();
				second = new Hashtable();
                event = rset.getString("event");
				Inst_id = rset.getString("Inst_id");
                Total_waits = rset.getDouble("Total_waits");
                total_timeouts = rset.getDouble("total_timeouts");
                time_waited = rset.getDouble("time_waited");
                sid = rset.getInt("sid");
                Username = rset.getString("username");
                Max_wait = rset.getDouble("Max_wait");
				
				// The skip key has the same "inst_id:event" form as the keys of first.
				if(this.excludeInfo != null && this.excludeInfo.size() > 0)
						if(this.excludeInfo.contains((new StringBuffer()).append(Inst_id).append(":").append(event).toString()))
							continue;
				
				measures.add(new Integer(sid));
				measures.add(Username);
				measures.add(new Double(Total_waits));
				measures.add(new Double(total_timeouts));
				measures.add(new Double(time_waited));
				measures.add(new Double(Max_wait));
				// The first row for a key creates its sid table; later rows add to it. A sid
				// repeated under one key keeps the last row.
				if(!first.containsKey((new StringBuffer()).append(Inst_id).append(":").append(event).toString()))
				{
					second.put(new Integer(sid), measures);
					first.put((new StringBuffer()).append(Inst_id).append(":").append(event).toString(),second);
					continue;
				}		
				else
				{
					second = (Hashtable)first.get((new StringBuffer()).append(Inst_id).append(":").append(event).toString());
					if(second != null && second.size() > 0 && measures != null && measures.size() > 0)
						second.put(new Integer(sid), measures);
					if(second != null && second.size() > 0)
						first.put((new StringBuffer()).append(Inst_id).append(":").append(event).toString(),second);
				}
			}

        rset.close();
        stmt.close();
        con.close();
        
		// Replaced on every poll, so the diagnosis class sees only the latest interval.
		DDhash = new Hashtable();
		
		Enumeration eventEnum = first.keys();
		double totwaitSum = 0, wait_Diff = 0, totaltimeoutSum = 0,timeout_Diff = 0, timeWaitedSum = 0, timeWaited_Diff = 0, Max_WaitSum = 0, Max_Wait_Diff = 0;
		
		while(eventEnum.hasMoreElements())
		{
			// Result row key: site name, separator, oraSid, field separator, then "inst_id:event".
			key = (String)eventEnum.nextElement();this.index = new String(this.siteName + this.siteAndInfoSeparator + this.oraSid + this.configInfo.infoFieldSeparator + key);
			second = (Hashtable)first.get(key);//event by sid by wait time
			Hashtable _second = (Hashtable)previous.get(key);		
			// Keys with no entry in previous, including every key on the first poll, produce no
			// row at all.
			if(_second == null)
				continue;
								
			totwaitSum = 0.0; wait_Diff = 0.0; totaltimeoutSum = 0.0;timeout_Diff = 0.0; timeWaitedSum = 0.0; timeWaited_Diff = 0.0; Max_WaitSum = 0.0; Max_Wait_Diff = 0.0;
			
			Enumeration enum1 = second.keys();
			Hashtable tempHash = new Hashtable();
			while(enum1.hasMoreElements())
			{

				wait_Diff = 0.0; timeout_Diff = 0.0; timeWaited_Diff = 0.0; Max_Wait_Diff = 0.0;
				sid = ((Integer)enum1.nextElement()).intValue();
				measures = (ArrayList) second.get(new Integer(sid));  //get you details
				_second = (Hashtable)previous.get(key);
				if(_second == null)
					continue;
				// sid                                   0
				// username                 1
				// Total_waits            2
				// total_timeouts          3
				// time_waited            4
				// Max_wait                         5
				
				ArrayList _measures = (ArrayList) _second.get(new Integer(sid));
				// Sessions that are new since the last poll are left out until the next one.
				if(_measures == null || measures == null)
					continue;
				
				double totwaitTmp = 0, tottimeoutsTmp = 0, timewaitedTmp = 0, maxwaitTmp = 0;
				double _curValue = 0, _preValue = 0;
				_curValue =  ((Double)measures.get(2)).doubleValue();
				_preValue = ((Double)_measures.get(2)).doubleValue();
				// Negative values are ignored, and a counter that fell counts as 0. For example,
				// previous 120 and current 150 add 30.
				if(_curValue >= 0 && _preValue  >= 0 )
				{ 
					if (_curValue >= _preValue)
						totwaitTmp = _curValue - _preValue;

					totwaitSum += totwaitTmp;
					wait_Diff = totwaitTmp;
				}
				
				_curValue = ((Double)measures.get(3)).doubleValue();
				_preValue = ((Double)_measures.get(3)).doubleValue();
				if(_curValue >= 0 && _preValue  >= 0 )
				{ 
					if (_curValue >= _preValue)
						tottimeoutsTmp = _curValue - _preValue;

					totaltimeoutSum += tottimeoutsTmp;
					timeout_Diff = tottimeoutsTmp;
				}

				
				_curValue = ((Double)measures.get(4)).doubleValue();
				_preValue = ((Double)_measures.get(4)).doubleValue();
				if(_curValue >= 0 && _preValue  >= 0 )
				{ 
					if (_curValue >= _preValue)
						timewaitedTmp = _curValue - _preValue;

					// The time-waited rise is scaled by 0.01, so a rise of 250 gives 2.5.
					timewaitedTmp = timewaitedTmp * 0.01;
					if(Double.isNaN(timewaitedTmp))
						timewaitedTmp =0;
					// The running sum is rounded to four places after each session.
					timeWaitedSum = Double.parseDouble(round(timeWaitedSum + timewaitedTmp, 4));
					timeWaited_Diff = timewaitedTmp;
				}
								
				_curValue = ((Double)measures.get(5)).doubleValue();
				_preValue = ((Double)_measures.get(5)).doubleValue();
									
				// Max wait is not a delta: it uses the current value scaled by 0.01 and keeps the
				// largest across the key's sessions.
				if(_curValue > 0 )
				{
					maxwaitTmp = _curValue;
					if(maxwaitTmp >= 0)	
						maxwaitTmp = maxwaitTmp * 0.01;
					
					if(maxwaitTmp > Max_WaitSum)
						Max_WaitSum = maxwaitTmp;
					
					Max_Wait_Diff = maxwaitTmp;
				}	
				
				ArrayList toBePut = new ArrayList();
				String user= (String)measures.get(1);
				
				// Only sessions whose waits or timeouts rose go into the detail table.
				if(wait_Diff>0 || timeout_Diff>0)
				{
					timeWaited_Diff = Double.parseDouble(round(timeWaited_Diff,4));
					Max_Wait_Diff = Double.parseDouble(round(Max_Wait_Diff, 4));
					toBePut.add(new Integer(sid));
					toBePut.add(user);
					toBePut.add(new Double(wait_Diff));
					toBePut.add(new Double(timeout_Diff));
					toBePut.add(new Double(timeWaited_Diff));
					toBePut.add(new Double(Max_Wait_Diff));
					tempHash.put(new Integer(sid),toBePut);

				}
					
			}
			if(tempHash.size() >0)
				DDhash.put(key,tempHash);
			
		//	Average time waited
			if(timeWaitedSum > 0 && totwaitSum > 0)
				timeWaitedSum = timeWaitedSum / totwaitSum;			
			

			timeWaitedSum = Double.parseDouble(round(timeWaitedSum, 4));
			Max_WaitSum = Double.parseDouble(round(Max_WaitSum, 4));
			// A key whose total waits did not rise this interval gets no result row.
			if(totwaitSum > 0)
			{
				addValueToResultSet(this.index, this.totwaitIndex, totwaitSum);
				addValueToResultSet(this.index, this.tottimeoutsIndex, totaltimeoutSum);
				addValueToResultSet(this.index, this.timewaitedIndex, timeWaitedSum);
				addValueToResultSet(this.index, this.maxwaitIndex, Max_WaitSum);
			}
		}
	
		// Shallow copy; each poll builds new inner tables, so the next poll does not alter the
		// ones kept here.
		previous = (Hashtable)first.clone();	
		updateAllResultSets(true);

		return true;
                }catch(Exception e){
                        updateAllResultSets();
			e.printStackTrace();
			errorMsg = new String("Exception while executing  OraRacSessWaitTest for target: " + targetHost);
			
			try
			{
				con.close();
			}catch(Exception e1){}
			
                	return false;
			}finally{
				if(con != null)
					try
					{
						con.close();
					}catch(Exception e)
					{}
				if(stmt != null)
					try
					{
						stmt.close();
					}catch(Exception e)
					{}
				if(rset != null)
					try
					{
						rset.close();
					}catch(Exception e)
					{}

			}
	}
	
	/**
	 * Returns a decimal string. With places <= 0 it adds ±0.5 and truncates: 2.5 gives "3" and
	 * -2.5 gives "-3". Otherwise it adds half a unit, writes the integer part, then the fraction.
	 * For example, 3.14159 to 4 places becomes 3.14164, so "3" is written and 0.14164 remains.
	 */
	public String round(double number, int decimalPlaces)
	{
		String result = "";

		if(decimalPlaces <= 0)
		{
			number += ( number>0 ? 0.5 : -0.5 );
			result += (int)number;
			return result;
		}

		if(number < 0)
		{
			result += "-";
			number = -number;
		}

		number += 0.5 * Math.pow(10,-decimalPlaces);
		if(number >= 1)
		{
			long x = (long)number;
			result += x;
			number -= (double)x;
		}else
			result += "0";

		if(number > 0)
		{
            String y = "";
            // Adding 1 keeps leading zeros. 1.14164×10^4 truncates to 11416, and dropping the
            // first digit leaves "1416". Likewise 0.05 to 2 places gives 105, hence "05".
            y = y + (long)((number +1)*Math.pow(10, decimalPlaces));
            result += ".";
            result += y.substring(1);
		}

		return result;
	}

}
