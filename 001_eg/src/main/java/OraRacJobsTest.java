/*
 * connects to an Oracle cluster and counts jobs in dba_jobs in two groups: jobs with failures that
 * are not broken, and broken jobs. The constructor reads the connection parameters and turns
 * "NULL" or "none" into empty strings. It also loads the static field separator once for all
 * instances. computeMeasures runs both queries and stores each row as a '#'-joined string in the
 * public lists, which OraRacJobsTest_DD reads afterwards. It then reports the two counts as
 * measures, failed first and broken second.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacJobsTest extends GenericTest 
{
	private String oraSid = "";
	private String username = "";
	private String password = "";
	
	private boolean service = true;
	private String serviceName = "";

	/**
	 * two measures per run, matching the two values added at the end of computeMeasures.
	 */
	private static final int i_measureCount = 2;
	
	/**
	 * rebuilt on every computeMeasures call; each entry is one job row with its columns joined by
	 * '#', so the detail handlers can split it again.
	 */
	public ArrayList failedJobsList_dd = null;
	public ArrayList brokenJobsList_dd = null;
		
	/**
	 * static, so one value is shared by every instance; an empty string means it has not been
	 * loaded yet.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	/**
	 * leaves empty lists rather than null, so a detail handler called afterwards finds zero
	 * entries and uploads nothing.
	 */
	public void freeTest()
	{
		failedJobsList_dd = new ArrayList();
		brokenJobsList_dd = new ArrayList();	
	}
	
	public OraRacJobsTest(String[] args)
	{
		super(args);
		setMeasureCount(i_measureCount);
	
		// "user" is only consulted when "username" is absent, i.e. null.
		username = getValueForParam("username");
		if (username == null)
			username = getValueForParam("user");

		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		
		serviceName = getValueForParam("servicename");

		// the literals NULL and none match in any case, so "None" also becomes "".
		if ((username == null) || (username.equalsIgnoreCase("NULL")) || (username.equalsIgnoreCase("none"))) 
			username = "";

		if ((password == null) || (password.equalsIgnoreCase("NULL")) || (password.equalsIgnoreCase("none")))
			password = "";

		if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")))
			oraSid = "";
		
		// without a usable service name the connection goes by SID
		if ((serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) || (serviceName.length() == 0))
		{
			service = false;
		}

		// double-checked: the outer test skips the lock once the separator is set, and the inner
		// test stops a second thread that waited on sync0 from loading it again.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
				{									
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}					
			}
		}
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
	}

	public void computeMeasures(Hashtable params)
	{
        // failed jobs are those with failures > 0 that are still not broken; the dates come back
        // as formatted text.
        String query_fjobs = "Select log_user,job,to_char(last_date, 'mon dd, YYYY hh:mi:ss') last_date,to_char(next_date, 'mon dd, YYYY hh:mi:ss') next_date,failures,broken,what as jobname from dba_jobs where failures>0 and broken = 'N' ";
        String query_bjobs = "Select log_user,job,to_char(last_date, 'mon dd, YYYY hh:mi:ss') last_date,next_date,failures,broken,what as jobname from dba_jobs where broken = 'Y' ";
        ArrayList measures = new ArrayList();
        int i_failedjobs = 0,i_brokenjobs = 0;

		// fresh lists so rows from the previous run never reach this run's detail output.
		failedJobsList_dd = new ArrayList();
		brokenJobsList_dd = new ArrayList();
		
		Connection myconn = null;
		Statement stmt = null;
		ResultSet rs = null;

		String log_user = "", job = "", last_date = "", next_date = "", broken = "-", failures = "", jobname = "";

		try
		{
			System.out.println("OraRacJobsTest before getting connection targetHost:" +targetHost+" CurrentTime:"+new Date());
			
			myconn = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid,service,serviceName, username, password, debug);

			// returns without adding any measure, even in passive mode, unlike the exception path
			// below.
			if (myconn == null)
			{
				System.out.println("OraRacJobsTest connection is null targetHost:" +targetHost+" CurrentTime:"+new Date());
				return;
			}
			System.out.println("OraRacJobsTest connection is established targetHost:" +targetHost+" CurrentTime:"+new Date());

			stmt = myconn.createStatement();

			System.out.println("OraRacJobsTest statement is created targetHost:" +targetHost+" CurrentTime:"+new Date());
			
			System.out.println("OraRacJobsTest before executing query targetHost:" +targetHost+" CurrentTime:"+new Date());
			rs = stmt.executeQuery(query_fjobs);
			System.out.println("OraRacJobsTest after executing query targetHost:" +targetHost+" CurrentTime:"+new Date());

			while (rs.next())
			{
				log_user = rs.getString(1);
				job = rs.getString(2);
				last_date = rs.getString(3);
				next_date = rs.getString(4);
				failures = rs.getString(5);
				jobname = rs.getString(7);
				// a column value containing '#' would change the token count, and
				// OraRacJobsTest_DD drops rows whose count is not 6; a null column becomes the
				// text "null".
				String temp = log_user + "#" + job + "#" + last_date + "#" + next_date + "#" + failures + "#" + jobname;
				failedJobsList_dd.add(temp);
				i_failedjobs++;
            }

			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e){}

			rs = null;

			// the same statement is reused for the second query after the first result set is
			// closed.
			rs = stmt.executeQuery(query_bjobs);

			while (rs.next())
			{
				log_user = rs.getString(1);
				job = rs.getString(2);
				last_date = rs.getString(3);
				// by the query's where clause this column is always 'Y' here.
				broken = rs.getString(6);
				jobname = rs.getString(7);
                String temp = log_user + "#" + job + "#" + last_date + "#" + broken + "#" + jobname;
                brokenJobsList_dd.add(temp);
				i_brokenjobs++;
            }
			
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (myconn != null)
					myconn.close();
			}
			catch (Exception e){}

			measures.add(new Double(i_failedjobs));
			measures.add(new Double(i_brokenjobs));

			addNewMeasure(measures);
		}
		catch (Exception e)
		{
			System.out.println("Exception Occured in OraRacJobsTest.computeMeasures():"+e.toString());
			e.printStackTrace();
			// passive mode still reports both measures, as -5 each, so the run leaves a value
			// instead of nothing.
			if(isPassive)
			{
				ArrayList errorMeasures = new ArrayList();
				errorMeasures.add(new Double(-5.0));
				errorMeasures.add(new Double(-5.0));
				addNewMeasure(errorMeasures);
			}
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (myconn != null)
					myconn.close();
			}
			catch (Exception ex)
			{
				System.out.println("Exception Occured in OraRacJobsTest.computeMeasures() - finally block:"+ex.toString());
			}
		}
	}

	/**
	 * runs a single measurement with empty params.
	 */
	public static void main(String[] args)
	{
		OraRacJobsTest jb = new OraRacJobsTest(args);
		jb.computeMeasures(new Hashtable());
    }


}
