/*
 * Measures, for each cluster instance and wait class, what share of the instance's non-idle wait
 * time user sessions spent in that class, and keeps sample session lines for drill-down. The
 * constructor reads credentials, the SID or service name, the debug flag and ddCount, the cap on
 * drill-down lines per key. computeMeasures runs one query over gv$session_wait_class joined with
 * gv$session and gv$sqlarea. It groups rows by a key such as DB01_User I/O and then by SID, sums
 * the scaled wait time per key and per instance, and adds one percentage measure per non-idle key.
 * ddhash, holding the drill-down lines per key, persists across calls until freeTest replaces it,
 * and OraRacDBTmeSpntTest_DD reads it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Oracle DB "TIME WAITED" Events
 * Percentage of time waited per wait class on each instance.
 */

public class OraRacDBTmeSpntTest extends GenericTest
{
	private String username = "";
    private String password = "";
    private String oraSid = "";
	private String ddline="";
	/**
	 * Cap on the drill-down lines kept per key; 5 unless the ddCount parameter parses as an
	 * integer.
	 */
	private int ddCount = 5;
	/**
	 * Maps each key to its list of drill-down lines; public so the drill-down class can read it,
	 * and kept across computeMeasures calls until freeTest.
	 */
	public Hashtable ddhash = new Hashtable();
	private static final int i_measureCount = 1;
	private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    private boolean service=true;
    private String serviceName = "";

	public OraRacDBTmeSpntTest( String[] args )
    {
        super(args) ;
		setMeasureCount(i_measureCount);

		username = getValueForParam("username");
		// The parameter name user is a fallback when username is absent.
		if(username == null)
			username = getValueForParam("user");

		password = getValueForParam("password");

        oraSid  = getValueForParam("orasid") ;

        serviceName = getValueForParam("servicename");

        String dCount = getValueForParam("ddCount");

		isDynamicInfoTest = true;

		if( username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if( password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		if( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

		if( serviceName == null                     ||
            serviceName.equalsIgnoreCase("NULL")    ||
            serviceName.equalsIgnoreCase("none")    ||
            serviceName.length() == 0               ) service = false;

		// A missing or "none" ddCount keeps 5, and any text that is not an integer, including
		// "NULL", also ends at 5 through the catch.
		if( dCount != null && !dCount.equalsIgnoreCase("none"))
		{
			try
			{
				ddCount = Integer.parseInt(dCount);
			}catch(NumberFormatException ne)
			{
				ddCount=5;
				ne.printStackTrace();
			}
		}

        String debugStr = getValueForParam("debug");
        if( debugStr == null )
            debug = false;

        if( debugStr != null )
        {
        	if(debugStr.equalsIgnoreCase("true")||debugStr.equalsIgnoreCase("yes"))
            	debug = true;
        }

        // Double-checked locking on the shared separator that joins the fields of each drill-down
        // line.
        if( fieldSep.length() == 0 )
        {
            synchronized( sync0 )
            {
                if( fieldSep.length() == 0 )
                {
                    EgTesterInfo egInfo = new EgTesterInfo("agent");
                    fieldSep = egInfo.getDDSeparator1();
                }
            }
        }

		needAgentlessDD = true;
    }

    public void computeMeasures( java.util.Hashtable previousMeasures )
    {
   		Connection conn = null;
		Statement stmt = null;
		ResultSet rs   = null;

		String dd_line = "";
		String p_name = "";
		String e_class = "";
		String e_name = "";
		String serial  = "";
		String status = "";
		String username= "";
        String machine = "";
        String program = "";
        String sql_text = "";
        String osUser="";
        double m_total_waits = -5.0d;
    	double m_total_timeouts = -5.0d;

        Hashtable htCls = new Hashtable();
		// 'DB0'||inst_id builds instance names such as DB01, and b.username > '0' drops sessions
		// without a username. The order by wait class, then descending time waited, puts the
		// largest waiters of each class first.
		String qry = ""
					+ "select"
					+ " 'DB0'||a.inst_id,"
					+ "a.sid,"
					+ "a.serial#,"
					+ "nvl(b.username,'0')username,"
					+ "b.machine,"
					+ "b.program,"
					+ "b.status,"
					+ "b.osuser,"
					+ "b.event,"
					+ " b.seconds_in_wait,"
					+ "b.sql_fulltext,"
					+ "a.wait_class,"
					+ "a.total_waits,"
					+ "a.time_waited"
					+ " from"
					+ " gv$session_wait_class a,"
					+ "(select se.inst_id,se.sid,se.serial#,se.username,se.machine,se.program,se.status,se.osuser,se.sql_id,se.event,se.seconds_in_wait,sq.sql_fulltext from gv$session se,gv$sqlarea sq where se.sql_id=sq.sql_id and se.inst_id=sq.inst_id) b"
					+ " where"
					+ "\ta.sid=b.sid and"
					+ " a.serial#=b.serial# and"
					+ "\ta.inst_id=b.inst_id and"
					+ "\tb.username > '0' and a.time_waited > 0"
					+ " order by a.wait_class,a.time_waited desc";
		try
	    {
			System.out.println("OraRacDBTmeSpntTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			// Credentials travel in a Properties object together with a driver option, instead of
			// as separate arguments.
			Properties prop = new Properties();
			prop.put("user",this.username);
			prop.put("password",this.password);
			prop.put("SetBigStringTryClob","true");

	        conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid, service, serviceName, prop, debug);
			// Returns without measures; the finally block still runs and skips the null handles.
			if( conn == null )
			{
				System.out.println("OraRacDBTmeSpntTest connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
				return;
			}
			System.out.println("OraRacDBTmeSpntTest connection is established targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			stmt = conn.createStatement();
			System.out.println("OraRacDBTmeSpntTest statement is created targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			System.out.println("OraRacDBTmeSpntTest before executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			rs = stmt.executeQuery(qry);
			System.out.println("OraRacDBTmeSpntTest after executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());

			while( rs.next() )
	     	{
				String instname = "";
				ArrayList alData = new ArrayList();

				instname = rs.getString(1);

				p_name = rs.getString("SID");
				serial = rs.getString("SERIAL#");
				username = rs.getString("USERNAME");
				machine = rs.getString("MACHINE");

				program = rs.getString("PROGRAM");
				status = rs.getString("STATUS");
				osUser = rs.getString("OSUSER");
				e_name = rs.getString("EVENT");
				rs.getString("SECONDS_IN_WAIT");

				sql_text = rs.getString("SQL_FULLTEXT");
				e_class = rs.getString("WAIT_CLASS");
				m_total_waits = rs.getDouble("TOTAL_WAITS");
	    		m_total_timeouts = rs.getDouble("TIME_WAITED");
	    		//instanceName - DB0,1
				instname = instname+"_"+e_class;
				if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0)
					program = "-";
				// The aggregation loop reads these positions back by index: 1 is the key, 2 total
				// waits, 3 time waited.
				alData.add(p_name);//0
				alData.add(instname);//1
				alData.add(new Double(m_total_waits));//2
				alData.add(new Double(m_total_timeouts)); //3
				alData.add(username);//4
				alData.add(program);//5

				// Field order of a drill-down line: user, SID, serial, OS user, machine, program,
				// status, event, total waits, time waited, SQL text.
				dd_line = username+fieldSep+p_name+fieldSep+serial+fieldSep+osUser+fieldSep+machine+fieldSep+program+fieldSep+status+fieldSep+e_name+fieldSep+m_total_waits+fieldSep+m_total_timeouts+fieldSep+sql_text;
				ddline = dd_line;
				if(!ddhash.containsKey(instname))
				{
					ArrayList ddal = new ArrayList();
					ddal.add(ddline);
					ddhash.put(instname,ddal);
				}
				else
		    	{
		    		ArrayList ddal1 = (ArrayList)ddhash.get(instname);
		    		// Rows of one key arrive in descending time waited, so the cap keeps the
		    		// ddCount heaviest sessions. Lines from earlier runs count against the cap
		    		// until freeTest.
		    		if(ddal1.size() < ddCount)
		    		{
						ddal1.add(ddline);
		    			ddhash.put(instname,ddal1);
		    		}
		    	}
				if(!htCls.containsKey(instname))
				{
					Hashtable htData = new Hashtable();
					// The inner table is keyed by SID, so a later row with the same SID under the
					// same key replaces the earlier one.
					htData.put(p_name,alData);
					htCls.put(instname,htData);
				}
				else
				{
					Hashtable htData = (Hashtable)htCls.get(instname);
					htData.put(p_name,alData);
					htCls.put(instname,htData);
				}
			}
			try
			{
				// Closes the JDBC resources before the in-memory aggregation; errors here are
				// ignored, and the finally block closes again.
				if(rs != null)rs.close();if(stmt != null)stmt.close();if(conn != null)conn.close();
			}catch(Exception e15)
			{}
			Enumeration enm = htCls.keys();
			Hashtable htValues = new Hashtable();
			double othTtlTmlsp = 0.0d;
			Hashtable htInstTtl = new Hashtable();
			// First pass: for each key, sums time waited divided by 100 over the rows where both
			// counters are positive, and adds the sum to the instance total unless the class is
			// Idle.
			while(enm.hasMoreElements())
			{
				String key = (String)enm.nextElement();
				Hashtable htData = (Hashtable)htCls.get(key);
				double ttlprcnt = 0.0D;double ttlHits = 0.0D;
				double pTTimespent = 0.0D;

				Enumeration innerEnum = htData.keys();
				while(innerEnum.hasMoreElements())
				{
					String ke = (String)innerEnum.nextElement();
					ArrayList alTemp = (ArrayList)htData.get(ke);
					double tw = ((Double)alTemp.get(2)).doubleValue();
					double tt = ((Double)alTemp.get(3)).doubleValue();
					String trStat = (String)alTemp.get(1);
					String uname = (String)alTemp.get(4);
					String pName = (String)alTemp.get(5);
					if(tw > 0 && tt > 0)
					{
						ttlHits = ttlHits+1.0d;
						double tt1 = tt/100;
						pTTimespent=pTTimespent+tt1;
						ttlprcnt = ttlprcnt+tt1/tw;
					}
				}
				String inst = key.substring(0,key.indexOf("_"));
				Double prevTtl = (Double)htInstTtl.get(inst);
				// Example: User I/O rows of 3000 and 1000 give 40, Commit gives 10 and Idle gives
				// 500, which leaves DB01 at 50 because Idle adds 0.
				othTtlTmlsp = (prevTtl == null ? 0.0d : prevTtl.doubleValue())+("Idle".equals(key.substring(key.indexOf("_")+1)) ? 0.0d : pTTimespent);
				htInstTtl.put(inst,new Double(othTtlTmlsp));

				ArrayList alPrcnt = new ArrayList();

				alPrcnt.add(new Double(ttlprcnt));
				alPrcnt.add(new Double(pTTimespent));
				alPrcnt.add(new Double(ttlHits));
				htValues.put(key,alPrcnt);

			}
			// The second pass starts only after every instance total is complete, because each
			// share divides by its instance's total. Example: with DB01 at 50, User I/O gives
			// 40/50*100 = 80 and Commit gives 20.
			enm = htValues.keys();
			while(enm.hasMoreElements())
			{
				ArrayList alAdd = new ArrayList();
				String ky = (String)enm.nextElement();
				ArrayList al = (ArrayList)htValues.get(ky);
				double tt = ((Double)al.get(1)).doubleValue();
				// The share is taken against the total over all classes of the same instance, Idle
				// left out. If all classes are 0 the division is 0/0 and gives NaN.
				tt = (tt/((Double)htInstTtl.get(ky.substring(0,ky.indexOf("_")))).doubleValue())*100;
				alAdd.add(new Double(tt));

				// The class name is the text after the first underscore of the key; the Idle class
				// is not reported.
				String evt = ky.substring(ky.indexOf("_")+1,ky.length());
				if(!"Idle".equals(evt))
					addNewMeasure(ky,alAdd);
			}
        }
		catch(Exception ne)
		{
			ne.printStackTrace();
			// Any exception above ends the run with errorMsg set for this target.
			errorMsg = new String("Exception while executing  OraRacDBTmeSpntTest for target: "+targetHost);
		}
		finally
	    {
	    	try
			{
				if (rs!=null)
					rs.close();
				if (stmt!=null)
					stmt.close();
				if (conn!=null)
					conn.close();
			}
			catch (Exception ex)
			{
				System.out.println("Exception Occured in ["+this.getClass().getName()+"].computeMeasures() in finally block :"+ex.toString());
			}
		}
    }

    public void freeTest()
    {
        // Drops all drill-down lines so the next run starts with empty lists and the ddCount cap
        // applies afresh.
        ddhash = new Hashtable();
    }

    /**
     * Runs one collection with the command-line arguments and an empty previous-measures table.
     */
    public static void main(String[] args)
    {
		//create an instance of OraRacDBTmeSpntTest
		OraRacDBTmeSpntTest myTest = new OraRacDBTmeSpntTest(args);
		//call the computeMeasures method
	    myTest.computeMeasures(new java.util.Hashtable());
    }
}
