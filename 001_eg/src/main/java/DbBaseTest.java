/*
 * Base for tests that query the database over JDBC and return the rows as a list of Hashtables.
 * The constructor reads the database name and credentials from the test parameters and takes host
 * and port from the target. getOutput opens a new connection for each query, times the query,
 * copies every row, and closes everything in a finally block. All of this holds a lock on the
 * interned "Db" string, so queries from every subclass instance run one at a time.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class DbBaseTest extends GenericTest

{
    protected static final double MB = 1024.0;
    
    protected static final double SECS = 1000.0;
			
    protected static final String Db = "Db";

    protected static final String NA = "NA";
    
    Connection conn = null;
	
    Statement stmt = null;
		
    ResultSet rs = null ;
    
    ResultSetMetaData rsmd  = null;
	
    String dbName = null, username = null, password = null, host = null, port = null;
    
    double respTime = 0.0;

    public DbBaseTest(String []args)

    {
	super(args);

	dbName = getValueForParam("databasename");
	username = getValueForParam("username");
	password = getValueForParam("password");
	host = targetHost;
	port = portNo;
    }
    
    private boolean dbConnect()

    {
	try

	    {
		Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
			
		conn = DriverManager.getConnection("jdbc:sapdb://" + host + ":" + port + "/" + dbName, username,password);

		if(conn == null)

		    { 
			return false;
		    }
	    }
	catch (ClassNotFoundException c)

	    {
		System.out.println("class exception:" + c.getMessage());
		return false;
	    }
	
	catch (SQLException se)

	    {
		System.out.println("SQL exception:" + se.getMessage());
		return false;
	    }

	catch (Exception e)

	    {
		System.out.println("exception:" + e.getMessage());
		return false;
	    }
				
	return true;  
    }
    
    public ArrayList getOutput(String sql)

    {

	ArrayList baseQueryList = new ArrayList();
	
	Hashtable tmpHash = null;

	synchronized(Db)

	    {

		try
		
		    {
			if(!dbConnect())

			    { 
				// -5.0 marks the response time as unavailable. Returning null here, and only here,
				// tells callers that the connect failed.
				respTime = -5.0;
				return null ;
			    }

			stmt = conn.createStatement();

			long strt_tm = System.currentTimeMillis();

			rs = stmt.executeQuery(sql);
		
			// Only executeQuery is timed, and milliseconds are converted to seconds: 250 ms gives
			// 0.25.
			respTime = (System.currentTimeMillis() - strt_tm)/SECS;

			rsmd = rs.getMetaData();

			int col_cnt = rsmd.getColumnCount();

			String colName = null, colValue = null;
		
			while(rs.next() )
		
			    {
				tmpHash = new Hashtable();
				
				for( int i=1; i<=col_cnt; i++)
	
				    {
					colName = rsmd.getColumnName(i) ; 
						
					colValue = rs.getString(colName);

					// Hashtable rejects null values, so SQL NULL is stored as "NA".
					if (colValue == null)

					    colValue = NA;
					
					tmpHash.put(colName,colValue);
					
				    }
				
				baseQueryList.add(tmpHash);

			    }

		    }

		catch (Exception e)

		    {
			System.out.println("unable to run query :"+ e.getMessage());
			// A failing query returns the rows copied so far, possibly none, rather than null.
			return baseQueryList;
		    }

		finally

		    {
			dbDisConnect();
		    }

		return baseQueryList;

	    }
    }
    
    public void dbDisConnect()

    {
	try 

	    {
		// Closed in reverse order of creation: result set, then statement, then connection.
		if (rs != null)
		
		    rs.close();

		if (stmt != null)

		    stmt.close();

		if (conn != null)

		    conn.close();

	    } 
	
	catch(SQLException e) 

	    {
		// errors on close are ignored
	    }
    }
}
