/*
 * Opens short-lived JDBC connections to a PostgreSQL server to list its database names and to
 * reduce its version text to a "major.minor" string. Each query method loads the driver class,
 * connects with the caller's URL and properties, reads the rows of one fixed query, and closes
 * result set, statement and connection both in the try block and again in finally, so failure
 * paths release them too.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class PgHelper extends GenericTest {
		
		private String query = "";
		private String versionQry = "";

		public PgHelper(String[] args) {
			super(args);
			//Get the Database Name 
			query = "select datname database_name from pg_stat_database";			
			versionQry = "Select version()";
		}
	
		/**
		 * Returns one entry per row of pg_stat_database, that is, each database the server tracks.
		 * Any failure gives null instead of a list, so callers must check for null as well as
		 * empty.
		 */
		public ArrayList getDBName(String pgsqlDriver,Properties props,String pgsqlURL) {
			ArrayList dbList = new ArrayList();
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			try {
				Class.forName(pgsqlDriver);
			// connection
				conn = DriverManager.getConnection(pgsqlURL,props);
			// create statement
				stmt = conn.createStatement();
			// execute statement
				rs = stmt.executeQuery(query); 
				// iterate through the java resultset
				while (rs.next()) {
					dbList.add(rs.getString(1));
				}
				// Closing here and again in finally does no harm, because JDBC close on an already
				// closed object does nothing.
				closeRS(rs);
				closeST(stmt);
				closeConn(conn);
				return dbList;
			} catch (ClassNotFoundException e) {
				System.out.println("Could not load database driver:"+e.getMessage());	
				return null;
			} catch(SQLException e){
				System.out.println("Could not connect to the database: "+e.getMessage());
				return null;
			} catch (Exception e) {
				logToErrorFile("[PgHelper] compute Measure()","Exception while uploading ",e.toString());					
				return null;	
			} finally {
				try	{
					closeRS(rs);
					closeST(stmt);
					closeConn(conn);
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Returns "major.minor" from the version() text. It falls back to "8.0" when that text is
		 * empty, null or not in the expected form, and returns null on any exception.
		 */
		public String getDBVersion(String pgsqlDriver,Properties props,String pgsqlURL) {
			
			String version = "";
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;	
			String dbVersion = "8.0";
			try {
				Class.forName(pgsqlDriver);
				// connection
				conn = DriverManager.getConnection(pgsqlURL,props);
				// create statement
				stmt = conn.createStatement();
				// execute statement
				rs = stmt.executeQuery(versionQry); 
				// iterate through the java resultset
				while (rs.next()) {
					// Only the last row is kept; version() yields a single row.
					version = rs.getString(1);
				}	
				closeRS(rs);
				closeST(stmt);
				closeConn(conn);
				System.out.println("PgHelper dbVersion  -----:"+version);
				if(version != null && version.trim().length() != 0){
					version = version.toLowerCase();
					int maj = 8;
					int min = 0;
					// Example: "PostgreSQL 9.6.3 on x86_64..." lowercases to a text whose part
					// from index 11 up to the first "on" trims to "9.6.3", giving "9.6".
					if(version.startsWith("postgresql")){
						int posn = 11;
						int blankPosn = version.indexOf("on");
						String dbVer = version.substring(posn,blankPosn).trim();
						if(dbVer.indexOf(".") > -1) {
							String majStr = dbVer.substring(0,dbVer.indexOf("."));
							// Only one character after the first dot is taken, so "9.10" gives
							// "9.1" while "10.4" gives "10.4".
							String minStr = dbVer.substring(dbVer.indexOf(".") + 1,dbVer.indexOf(".") + 2);
							System.out.println("Maj::"+majStr);
							System.out.println("min::"+minStr);
							dbVersion = majStr+"."+minStr;
						}
					}
				} else {
					logToErrorFile("PgHelper:","Query  Select version() returning null ","Hence assuming that this Postgress server "+reportingName+" is 9.2 and above version ");					
					return dbVersion;
				}			
			} catch (Exception e) {
				logToErrorFile("[PgHelper] compute Measure()","Exception while uploading ",e.toString());		
				return null;
			} finally {
				try	{
					closeRS(rs);
					closeST(stmt);
					closeConn(conn);
				}catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			return dbVersion; 
		}
		/**
		 * Each close helper skips null and swallows close errors, so cleanup in finally never
		 * throws.
		 */
		void closeRS( ResultSet ref )
		{
			try	{
				if( ref!=null ) ref.close();
				ref = null;
			} catch( Exception e ) {
				ref = null;
			}
		}

		void closeST ( Statement ref )
		{
			try	{
				if( ref!=null ) ref.close();
				ref = null;
			} catch( Exception e ) {
				ref = null;
			}
		}

		void closeConn ( Connection ref )
		{
			try	{
				if( ref!=null ) ref.close();
				ref = null;
			} catch( Exception e ) {
				ref = null;
			}
		}
		
		public static void main(String[] args) {
			Hashtable x = new Hashtable();
			new PgHelper(args).computeMeasures(x);
		}
}
