/*
 * Checks one PostgreSQL database by running a configured query and reports two measures.
 * Availability is 100 when the query returns at least one row and 0 otherwise; the second measure
 * is the query's response time in seconds. The constructor turns the parameters into a URL and
 * connection properties. computeMeasures connects, times the query, adds both values and closes
 * its resources.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class PgNetTest extends GenericTest {
	private String pgsqlURL="";
	private String pgsqlUser="";
	private String pgsqlPW="";
	private String pgsqlDbName="";
	private String query="";
        private String ssl = "false"	;
	private String debugFlag ="";
	private String pgsqlDriver="";
	private java.util.Properties props = null;
	private boolean debug = false;

	public PgNetTest(String[] args)
	{
		super(args);
		setMeasureCount(2);	
		props = new java.util.Properties();
		
		pgsqlUser = getValueForParam("username");
		pgsqlPW = getValueForParam("password");
		pgsqlDbName = getValueForParam("dbName");
		debugFlag = getValueForParam("debug");
		// The SQL to run comes straight from the query parameter; no default is built here.
		query = getValueForParam("query");
		ssl = getValueForParam("ssl") ;

		pgsqlDriver = "org.postgresql.Driver";
		
		// Null, NULL or none in any letter case leaves the user, database name or password empty.
		if (pgsqlUser==null || pgsqlUser.equalsIgnoreCase("NULL") || 
		pgsqlUser.equalsIgnoreCase("none"))
			pgsqlUser="";
		if (pgsqlDbName==null || pgsqlDbName.equalsIgnoreCase("NULL") || 
		pgsqlDbName.equalsIgnoreCase("none"))
			pgsqlDbName="";
		if (pgsqlPW==null || pgsqlPW.equalsIgnoreCase("NULL") || 
		pgsqlPW.equalsIgnoreCase("none"))
			pgsqlPW="";
		if (debugFlag==null)
			debug = false;
		else if ((debugFlag!=null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))        {
			debug = true;
		} else  {
			debug = false;
		}
		pgsqlURL = "jdbc:postgresql://"+targetHost+":"+portNo+"/"+pgsqlDbName;	
                props.setProperty("user", pgsqlUser);
                props.setProperty("password", pgsqlPW);
                if (ssl != null && ssl.equalsIgnoreCase("true")) {
                        props.setProperty("ssl",ssl);
                }
				} 


	public void computeMeasures(Hashtable paramList) {

		ArrayList measureList = new ArrayList();
		Connection connection=null;
		Statement statement=null;
		ResultSet resultSet=null;
		try 
		{
		Class.forName(pgsqlDriver);
                connection = DriverManager.getConnection(pgsqlURL,props);

		
		statement = connection.createStatement();

		// Only executeQuery is timed; loading the driver, connecting and reading rows fall outside
		// the interval. For example, 1250 ms becomes 1.25 seconds.
		long startTime = System.currentTimeMillis();
		resultSet = statement.executeQuery(query);
		long endTime = System.currentTimeMillis();
		long timeElapsed = endTime-startTime;
		double elapsed = (double)timeElapsed/1000.00;
		// Availability is 100 when the query returns at least one row
		String variable = "0";
		if (resultSet.next()) {
			variable = "100";
		}
		
			// Availability must come first and elapsed seconds second, to fill the two measures
			// set by setMeasureCount(2).
			measureList.add(new Double(variable));
			measureList.add(new Double(elapsed));
		
 			if (debug) System.out.println("[PgNetTest]====> measureList====>"+measureList);
	
  		addNewMeasure(measureList);

		
		closeRS(resultSet);
		closeST(statement);
		closeConn(connection);
		}
		catch(ClassNotFoundException ex)
		{
			System.out.println("Could not load database driver:"+ex.getMessage());
			ex.printStackTrace();
			// A missing driver adds no measure at all.
			return;
		}
		catch(SQLException sqlEx)
		{
			System.out.println("Could not connect to the database: "+sqlEx.getMessage());
			sqlEx.printStackTrace();
			// A connection or query error reports only availability 0, with no response time.
			measureList.clear();
			measureList.add(new Double(0));
			addNewMeasure(measureList);
			return;
		}
 		catch (Exception e) {
            // Any other failure is only logged, so no measure is added.
            logToErrorFile("[PgNetTest] compute Measure()","Exception while uploading ", e.toString());

        } finally {
			// Closes resources on every exit path; the helpers skip null arguments and swallow
			// errors from close().
			try
			{
				closeRS(resultSet);
				closeST(statement);
				closeConn(connection);

	    }catch(Exception e1)
	    {
	    	e1.printStackTrace();

	    }
        }
	}
	
	void closeRS(ResultSet rs)
	{
		try
		{
			if(rs!=null)
			{
				rs.close();
			}
			rs=null;
		}
		catch(Exception e)
		{
			rs=null;
		}
	}
	void closeST(Statement st)
	{
		try
		{
			if(st!=null)
			{
				st.close();
			}
			st=null;
		}
		catch(Exception e)
		{
			st=null;
		}
	}
	void closeConn(Connection connection)
	{
		try
		{
			if(connection!=null)
			{
				connection.close();
			}
			connection=null;
		}
		catch(Exception e)
		{
			connection=null;
		}
	}

    public static void main(String[] args)
    {
	PgNetTest pgt = new PgNetTest(args);
	Hashtable h = new Hashtable();
	pgt.computeMeasures(h);
    }
	
	
}
