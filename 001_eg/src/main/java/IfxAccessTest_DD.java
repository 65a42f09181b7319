/*
 * Builds a detail report for the sequential-scan measure: the ten table/database pairs with the
 * most sequential scans. Each pair becomes one line joined with fieldSep, and the lines are passed
 * to uploadResults. The connection settings come from the IfxAccessTest instance that is passed
 * in.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class IfxAccessTest_DD extends EgTest_DD
{
  
	boolean uploadStatus = false;

	public IfxAccessTest_DD ( String testName )
	{

		super(testName);

	}

	public void Sequential_scan_rate_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test )
	{
		String cmd = 
			"SELECT first 10 tabname,dbsname,sum(seqscans) tot_scans "+
			"FROM sysptprof "+
			"WHERE seqscans>0 AND dbsname NOT LIKE 'sys%' AND tabname NOT LIKE 'sys%' "+
			"GROUP BY tabname,dbsname "+
			"order by 3 DESC";

		Statement stmt = null ;
		ResultSet rs = null ;

		// The test argument must be an IfxAccessTest, otherwise the cast throws a
		// ClassCastException.
		IfxAccessTest tmpTest = (IfxAccessTest) test;


		InformixDbHelper helper = new InformixDbHelper( targetHost, portNo, tmpTest.instance, tmpTest.user, tmpTest.pwd );
		Connection conn = helper.getConnection();

		if ( conn == null )
		{
			System.out.println("Informix database connection is null");
			return ;
		}

		try
		{ 
			stmt = conn.createStatement();
			rs = stmt.executeQuery(cmd);
			while( rs.next() )
			{   String tabName = rs.getString(1);
			String dbaseName = rs.getString(2);
			String totalcount = rs.getString(3);
			// Each line holds table name, database name and summed scan count, in that order.
			addLine(tabName+fieldSep+dbaseName+fieldSep+totalcount);
			}
		}catch ( Exception e )
		{
			e.printStackTrace();
		} finally
		{
			helper.closeRs(rs);
			helper.closeStmt(stmt);
		}
		helper.closeConn(conn);
		// The upload still runs after a failed query, carrying whatever lines were added before
		// the failure.
		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}

}
