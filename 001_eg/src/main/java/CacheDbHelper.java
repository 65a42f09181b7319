/*
 * Opens JDBC connections to a Cache database and closes JDBC resources quietly. getConnection
 * builds the URL from the stored fields, loads the driver class and returns the connection, or
 * null after printing the stack trace, so callers must check for null. The close helpers swallow
 * any exception.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class CacheDbHelper {

	private static final String driver = "com.intersys.jdbc.CacheDriver";

	private String host = null;
	private String port = null;
	private String db = null;
	private String user = null;
	private String pwd = null;

	public CacheDbHelper(String host, String port, String user, String pwd) {
		this.host = host;
		this.port = port;
		// The four-argument constructor defaults to the %SYS namespace.
		this.db = "%SYS";
		this.user = user;
		this.pwd = pwd;
	}

	public CacheDbHelper(String host, String port, String db, String user, String pwd) {
		this.host = host;
		this.port = port;
		this.db = db;
		this.user = user;
		this.pwd = pwd;
	}

	public Connection getConnection(){
		Connection conn = null;
		String connstr = "jdbc:Cache://"+host+":"+port+"/"+db;
		System.out.println(connstr);
		try {
			Class.forName(driver);
			conn = DriverManager.getConnection(connstr, user, pwd);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	public void closeConn(Connection conn){
		// A null argument throws NullPointerException, which is caught, so passing null has no
		// effect.
		try { conn.close(); } catch (Exception ignore) { } finally { conn = null; }
	}

	public void closeRs(ResultSet rs){
		try { rs.close(); } catch (Exception ignore) { } finally { rs = null; }
	}

	public void closeStmt(Statement stmt){
		try { stmt.close(); } catch (Exception ignore) { } finally { stmt = null; }
	}
}
