/*
 * Collects per-wait-event SQL wait figures from an Oracle database once per run, measured over the
 * minutes elapsed since the previous run. The first call only records a start time. On later calls
 * computeMeasures detects Data Guard and multitenant setup, skips a mounted standby or a container
 * database, and queries active session history for the window. It then sums wait seconds per event
 * and SQL id and reports, per event, the average wait and the number of SQL ids that waited.
 * Per-SQL detail rows are kept in DDhash, which OraSqlWaitEventTest_DD reads by event name.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraSqlWaitEventTest extends GenericTest
{
	public String username="";
	public String password="";
	public String oraSid="";
	/**
	 * Window length in whole minutes, put into the query as duration/1440 of a day.
	 */
	public long duration = -1;
	/**
	 * UTC milliseconds at the start of the current window; zero or below means no start time has
	 * been recorded yet.
	 */
	private long prev_time = -1;
	public com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/**
	 * Event name to (SQL id to [sql text, sql id, event name, sample time, time waited]); unlike
	 * the working table, sample time comes before time waited here.
	 */
	public Hashtable DDhash;

	/**
	 * Each event reports two values: average wait seconds and the count of SQL ids with a positive
	 * wait.
	 */
	private static final int i_measureCount = 2;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private int msgLogCounter = 0;
	private boolean isMultitenantDb=false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the version lookup returns at least three entries, so the Data Guard and
     * version checks repeat on each call until then.
     */
    private boolean isInitCheckNeeded=true;

	public void freeTest() 
	{
		// Drops all detail rows by swapping in an empty table.
		DDhash =  new Hashtable();
	}

    public OraSqlWaitEventTest(String[] args)
    {
        super(args);
		setMeasureCount(i_measureCount);

		 // Falls back to the "user" parameter when "username" is absent.
		 username = getValueForParam("username");
		if(username == null)
			username = getValueForParam("user");

		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;

        // A missing value, "NULL" or "none" all become an empty string.
        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) 
            username = "";
        if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) 
            password = "";
        if( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) 
            oraSid = "";

		setSid(oraSid);
    }

    public void computeMeasures(Hashtable htArgs)
    {
		if(isInitCheckNeeded)
        {
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,
                    targetHost, portNo, oraSid, username, password, debug, reportingName);

            //Check for an Oracle Multitenant DB
            ArrayList multiTenantDbDetails = new ArrayList();
            // The list is keyed by "reportingName:sid"; index 0 holds the major version as an
            // Integer, and indexes 1 and 2 hold "true"/"false" strings for container and
            // multitenant.
            multiTenantDbDetails = ConnectionManager.getOracleVersionDetail(new StringBuffer().append(reportingName).append(":").append(oraSid).toString());
            if(multiTenantDbDetails !=null && multiTenantDbDetails.size()>2)
            {
                //Multitenant DBs are only considered from Oracle 12c onwards
                int dbVersion =  (Integer)multiTenantDbDetails.get(0);
                boolean isContainerEnabledDb = ((String)multiTenantDbDetails.get(1)).equalsIgnoreCase("true");

                if(isContainerEnabledDb)
                    isCDB=true;

                if(dbVersion >= 12)
                {
                    isOracle12c = true;

                    // The multitenant flag is honoured only from version 12 onward.
                    if(((String)multiTenantDbDetails.get(2)).equalsIgnoreCase("true"))
                        isMultitenantDb=true;
                }
                isInitCheckNeeded = false;
            }
            else
                logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
        }

        if(isDataguardEnabled)
        {
            Hashtable dataguardDetailHashtable = ConnectionManager.getDataGuardStatus(entity,
                                                targetHost, portNo, oraSid, username,password, debug, reportingName);

            // Without a Data Guard status the run ends with no measures, and prev_time is left as
            // it was, so the next window covers the skipped time.
            if(dataguardDetailHashtable == null || dataguardDetailHashtable.size() == 0 )
                return;

            ArrayList dataguardDetailList = (ArrayList)dataguardDetailHashtable.get(new StringBuffer().append(reportingName).append(":").append(oraSid).toString());

            if(dataguardDetailList == null || dataguardDetailList.size() <= 0)
                return;

            String DATABASE_ROLE = (String)dataguardDetailList.get(2);
            String OPEN_MODE = (String)dataguardDetailList.get(3);

            
            // A database that is not primary and is only MOUNTED cannot be queried, so the run is
            // skipped.
            if(!DATABASE_ROLE.equalsIgnoreCase("PRIMARY") && OPEN_MODE.equalsIgnoreCase("MOUNTED"))
                return;
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

		// The first call only stores the start time, so measures begin on the second call.
		if( prev_time <= 0 ) {
			prev_time = dateInfo.egetUTCDate();
			return;
		}
		long currentTime = dateInfo.egetUTCDate();
		// A negative clock reading clears the start time, and the next call records a new one.
		if( currentTime < 0 ) {
			prev_time = -1;
			return;
		}

		// Only whole minutes move the start forward. For example, 330000 ms elapsed gives duration
		// 5, and prev_time advances 300000 ms; the other 30000 ms carry into the next window.
		duration = (currentTime - prev_time)/60000L;
		prev_time = prev_time + duration*60000L;

		// Wait time is divided by 1000*1000 to give seconds. Grouping includes the sample time, so
		// one SQL id and event pair can come back as several rows.
		String query="SELECT to_char(a.sample_time,'dd-mon-yyyy hh24:mi:ss') SAMPLE_TIME,SQL_TEXT,C.SQL_ID SQL_ID, B.NAME NAME, (SUM(TIME_WAITED)/(1000*1000)) TIME_WAITED_SECS"
				+" FROM v$ACTIVE_SESSION_HISTORY A, v$EVENT_NAME B, v$SQLAREA C WHERE A.EVENT# = B.EVENT#"
				+" AND A.SQL_ID = C.SQL_ID AND a.sample_time BETWEEN sysdate - "+duration+"/1440 AND sysdate and TIME_WAITED > 0"
				+" GROUP BY C.SQL_TEXT, B.NAME, C.SQL_ID, a.sample_time";

		try
		{
            // Multitenant check
            if(isMultitenantDb)
            {
                if(isCDB)
                {
                    // No data collection for the container database,
                    // the pluggable DBs are monitored instead
                    if(msgLogCounter > 3 || msgLogCounter == 0)
                    {
                        // The message is written when the counter is 0 or above 3, so it appears
                        // on the first call and then on every fourth call.
                        logToErrorFile("INFO","OraSqlWaitEventTest doesnot run for CDB : ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                }
                else
                   conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug); 
            }
            else
                conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);

			// The log names host, port and SID so a failed connection can be traced to its target.
			if( conn == null ) 
			{
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}
			try{
				stmt = conn.createStatement();
			}
			catch(Exception ex){
				logToErrorFile("Error :","OraSqlWaitEventTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
				ex.printStackTrace();

				try 
				{
                   if( conn != null )conn.close();
				} catch(Exception e){}
				return;
			}

			rs = stmt.executeQuery(query);

			String sql_sample_time = "";

			String sql_text="";
			String sql_id="";
			String event_name="";
			double time_waited=0;
			Hashtable tempHash = new Hashtable();
			ArrayList sqlarray = new ArrayList();

			// event name -> (sql id -> [sql text, sql id, event name, time waited, sample time])
			while (rs.next())
			{
				// The working row layout is [sql text, sql id, event name, time waited, sample
				// time].
				ArrayList tm = new ArrayList();
				sql_sample_time = rs.getString("SAMPLE_TIME");
				 sql_text=rs.getString("SQL_TEXT");
				 sql_id=rs.getString("SQL_ID");
				 event_name=rs.getString("NAME");
				 time_waited=rs.getDouble("TIME_WAITED_SECS");
				 tm.add(sql_text);
				 tm.add(sql_id);
				 tm.add(event_name);
				tm.add(new Double(time_waited));
				 tm.add(sql_sample_time);

				// Rows are grouped by event and then by SQL id; a later row with the same SQL id
				// and event replaces the earlier one but carries the summed wait time.
				if( ! tempHash.containsKey(event_name) ) 
				{
					Hashtable valArr = new Hashtable();
					valArr.put(sql_id,tm);
					tempHash.put(event_name,valArr);
				}
				else
				{
					Hashtable valArr = (Hashtable) tempHash.get(event_name);
					// For example, rows of 1.5 s and 2.0 s for the same pair leave one entry of
					// 3.5 s that holds the later row's sample time.
					if( valArr.containsKey(sql_id) )
						tm.set(3, new Double(time_waited + ((Double)((ArrayList)valArr.get(sql_id)).get(3)).doubleValue()));
					valArr.put(sql_id,tm);
					tempHash.put(event_name,valArr);
				}
			}


				// The database resources are released before the in-memory aggregation; the
				// finally block repeats these closes.
				try {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					if( conn != null ) conn.close();
				
				} catch (Exception e) {	}


			// The detail table is rebuilt only after a successful query; an earlier exception
			// leaves the previous run's details in place.
			DDhash = new Hashtable();

			Enumeration EE = tempHash.keys();

			Hashtable finalHash = new Hashtable();

			while( EE.hasMoreElements())
			{
				String EVENT = (String) EE.nextElement();
				Hashtable hashArr = (Hashtable) tempHash.get(EVENT);
				if( hashArr == null ) 
				{
					ArrayList mesArr = new ArrayList();
					mesArr.add(new Double(-5));
					mesArr.add(new Double(-5));
					addNewMeasure(EVENT, mesArr);
					continue;
				}

				double sum_time_waited = 0;
				double occurrence = 0;

				Enumeration EE1 = hashArr.keys();
				Hashtable ddArray = new 
 Hashtable();

				while( EE1.hasMoreElements())
				{
					String SQLID = (String) EE1.nextElement();
					ArrayList mesArr = (ArrayList) hashArr.get(SQLID);
					if( mesArr == null ) continue;

					// This value is the summed wait seconds of one SQL id for this event.
					double totAvg = ((Double)mesArr.get(3)).doubleValue();
					if( totAvg >= 0 ) 
					{
						sum_time_waited += totAvg;
					}

					ArrayList ddlist = new ArrayList();

					sql_text= (String) mesArr.get(0);
					sql_id=(String) mesArr.get(1);
					event_name= (String) mesArr.get(2);
					sql_sample_time= (String) mesArr.get(4);
					Double time_waite= (Double) mesArr.get(3);

					// Only SQL ids with a positive wait add to the occurrence count and get a
					// detail row.
					if(time_waite > 0) 
					{
						occurrence++;
						ddlist.add(sql_text);
						ddlist.add(sql_id);
						ddlist.add(event_name);
						ddlist.add(sql_sample_time);
						ddlist.add(new Double(time_waite));
						ddArray.put(SQLID, ddlist);
					}
				}

				if( ddArray.size() > 0 ) 
				{
					DDhash.put(EVENT, ddArray);
				}

				// The sum starts at 0 and only non-negative values are added, so every event
				// reaches finalHash.
				if( sum_time_waited >= 0)
				{
					ArrayList avList = new ArrayList();
					avList.add(new Double(sum_time_waited));
					avList.add(new Double(occurrence));
					finalHash.put(EVENT, avList);
				}
			}

			Enumeration EE2 = finalHash.keys();
			
			while( EE2.hasMoreElements())
			{
				ArrayList mesArr = new ArrayList();
				String EVENTS = (String) EE2.nextElement();
				ArrayList avgArr = (ArrayList) finalHash.get(EVENTS);
				
				double sum_time_waited1 = ((Double)avgArr.get(0)).doubleValue();
				double occurrence1 = ((Double)avgArr.get(1)).doubleValue();;
                
				// The average stays -5 unless at least one SQL id had a positive wait. For
				// example, 3.0 s over 2 SQL ids gives 1.5 and the measure [1.5, 2.0].
				double avgTime = -5;
                if(occurrence1 > 0 && sum_time_waited1 > 0)
    				avgTime = (sum_time_waited1/occurrence1);

				double totalTime = -5;
				
				mesArr.add(new Double(avgTime));
				mesArr.add(new Double(occurrence1));
				
				// One measure row is added per event, keyed by the event name.
				addNewMeasure(EVENTS,mesArr);
			}
		}
		catch(Exception ex)
		{
			logToErrorFile("Error  :",entity + " ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
			ex.printStackTrace();
			// prev_time has already advanced, so the minutes in a failed window are not queried
			// again.
			errorMsg = new String("Exception while executing  OraSqlWaitEventTest for target: " + targetHost);
			return;
		}
		finally
		{
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if( conn != null ) conn.close();
			}
			catch (Exception e) {
				System.out.println("Exception Occured in ["+getClass().getName()+"].computeMeasures() in finally block :" + e.toString());
			}
		}
    }


    /**
     * Runs a single collection from the command-line arguments with an empty configuration table.
     */
    public static void main(String[] args)
    {
        Hashtable cfgHash = new Hashtable();
        new OraSqlWaitEventTest(args).computeMeasures(cfgHash);
    }

}
