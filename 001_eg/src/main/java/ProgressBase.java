/*
 * Base for tests that query a database over JDBC. The constructor reads database_name, username
 * and password, mapping null, "NULL" or "none" to empty strings. getConnection builds its URL from
 * targetHost, portNo and dbName. Every connection it opens without an exception also increments a
 * per-entity counter in connMonitoring. The close helpers swallow any exception, so callers can
 * use them freely during cleanup.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class ProgressBase extends GenericTest {

	private static final String dbDriver  	= "com.ddtek.jdbc.openedge.OpenEdgeDriver";
	
	private String dbName 		= "";
	private String user   		= "";	
	private String password		= "";
	
	/**
	 * Maps entity to the number of connections opened so far, stored as a Double.
	 */
	protected Hashtable connMonitoring = new Hashtable();
	private int conCount=0;
	
	public ProgressBase (String args[]) {
		super(args);
		
		dbName 		= getValueForParam("database_name");
		user   		= getValueForParam("username");	
		password	= getValueForParam("password");
		
		if(dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")) {
			dbName = "";
		}
		
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {
			user = "";
		}
		
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}
		
		
	}
	
	/**
	 * Returns null if loading the driver or connecting fails; the exception is only printed.
	 */
	public Connection getConnection() {
		Connection conn = null;

			try {
				// Load Progress driver
				Class.forName(dbDriver);
				conn = DriverManager.getConnection("jdbc:datadirect:openedge://"+targetHost+":"+portNo+";databaseName="+dbName, user, password);
				
				
		// The stored Double is parsed back through its string form: "2.0" would make
		// Integer.parseInt throw, which the catch prints while the connection just opened is still
		// returned.
		if ((connMonitoring != null) && connMonitoring.containsKey(entity)) {
			conCount = Integer.parseInt(connMonitoring.get(entity).toString());
			conCount ++;
		} else {
			conCount = 0;
			conCount ++;
		}
		
		connMonitoring.put(entity, new Double(conCount));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return conn;
	}
	
	/**
	 * Null is accepted, and close failures are ignored.
	 */
	public void closeConnnection(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		}
		catch (Exception e) {
			
		}
	}
	
	public void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		}
		catch (Exception ex) {
			
		}
	}
	
	public void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		}
		catch (Exception e) { }
	}
}
