/*
 * Builds Informix JDBC connections from host, port, server instance, database, user, password and
 * optional locales, and closes JDBC resources while ignoring any errors. Callers create one helper
 * per run, call getConnection, and hand the result set, statement and connection back to the close
 * methods.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class InformixDbHelper
{
	private static final String driver = "com.informix.jdbc.IfxDriver"; 
	private String host = null;
	private String port = null;
	private String instance = null;
	private String db = null;
	private String user = null;
	private String pwd = null;
	private String dblocale = "none";
	private String clientlocale = "none";
	
	public InformixDbHelper(String host,String port,String instance,String user, String passwd)
	{
		this.host = host;
		this.port = port;
		this.instance = instance;
		// Constructors without a database name connect to sysmaster; those without locales keep
		// "none", which getConnection treats as no locale.
		this.db = "sysmaster";
		this.user = user;
		this.pwd = passwd;
	}
	
	public InformixDbHelper(String host,String port,String instance,String user, String passwd, String dblocale, String clientlocale)
	{
		this.host = host;
		this.port = port;
		this.instance = instance;
		this.db = "sysmaster";
		this.user = user;
		this.pwd = passwd;
		this.dblocale = dblocale;
		this.clientlocale = clientlocale;
	}
	
	public InformixDbHelper(String host,String port,String instance,String database,String user, String passwd)
	{
		this.host = host;
		this.port = port;
		this.instance = instance;
		this.db = database;
		this.user = user;
		this.pwd = passwd;
	}
	
	public InformixDbHelper(String host,String port,String instance,String database,String user, String passwd, String dblocale, String clientlocale)
	{
		this.host = host;
		this.port = port;
		this.instance = instance;
		this.db = database;
		this.user = user;
		this.pwd = passwd;
		this.dblocale = dblocale;
		this.clientlocale = clientlocale;
	}
	
	public Connection getConnection()
	{
		Connection con = null;
		String url = "";
		if("none".equalsIgnoreCase(dblocale) && "none".equalsIgnoreCase(clientlocale))
		{
			url = new StringBuffer()
							.append("jdbc:informix-sqli://")
							.append(host).append(":").append(port)
							.append("/").append(db)
							.append(":informixserver=").append(instance)
							.toString();
		}
		else
		{
			// If either locale differs from "none", both are appended, so an unset one is sent as
			// "none".
			url = new StringBuffer()
							.append("jdbc:informix-sqli://")
							.append(host).append(":").append(port)
							.append("/").append(db)
							.append(":informixserver=").append(instance)
							.append(";DB_LOCALE=").append(dblocale)
							.append(";CLIENT_LOCALE=").append(clientlocale)
							.toString();
		}
		System.out.println(url);
		try
		{
			Class.forName(driver);
			// Any failure, including a missing driver class, is printed and null is returned,
			// which the shown callers check before use.
			con = DriverManager.getConnection(url,user,pwd);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return con;
	}
	
	/**
	 * A null argument raises NullPointerException inside the try and is ignored, so these methods
	 * can be called with resources that were never opened.
	 */
	public void closeConn(Connection con)
	{
		try{con.close();}
		catch(Exception e){}
		con = null;
	}
	
	public void closeRs(ResultSet rs)
	{
		try{rs.close();}
		catch(Exception e){}
		rs = null;
	}
	
	public void closeStmt(Statement stmt)
	{
		try{stmt.close();}
		catch(Exception e){}
		stmt= null;
	}
}
