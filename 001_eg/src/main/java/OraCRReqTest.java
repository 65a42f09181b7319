/*
 * Measures, for each Oracle cluster instance, the average time to receive a consistent-read block.
 * It divides the cumulative 'gc cr block receive time' by 'gc cr blocks received', both taken from
 * gv$sysstat. The constructor reads the connection parameters and turns placeholder values into
 * empty strings or flags. computeMeasures connects through ConnectionManager.getOraClstrConn and
 * runs one query. It sorts the rows into two hashtables keyed by instance label and closes the
 * JDBC resources. Then it adds one single-value measure per instance. main builds the test from
 * command-line arguments and runs it once with an empty parameter table.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraCRReqTest extends GenericTest {
	public String username = "";
	public String password = "";
	public String oraSid = "";
	/**
	 * Stays true unless the servicename parameter is missing, empty, "NULL" or "none". It is
	 * passed to getOraClstrConn along with serviceName.
	 */
	private boolean service=true;
	private String serviceName="";
	public OraCRReqTest(String args[]) {
		super(args);
		setMeasureCount(1);
		username = getValueForParam("username");
		// "user" is read only when the "username" parameter is absent.
		if(username == null){
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		isDynamicInfoTest=true;
		// "NULL" or "none" in any case, or an empty value, counts as not set, so the credentials
		// and SID fall back to empty strings.
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") || username.length() == 0) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") || password.length() == 0) {
			password = "";
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0) {
			oraSid = "";
		}
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
			service=false;
		}
		// A missing debug parameter turns debugging off and "true" or "yes" turns it on. Any other
		// value leaves debug at its inherited setting.
		String debugMode = getValueForParam("debug");
		if (debugMode == null)
		{
			debug=false;
		}
		if ((debugMode != null) && (debugMode.equalsIgnoreCase("true") || debugMode.equalsIgnoreCase("yes")))
		{
			debug=true;
		}
	}
	
	public void computeMeasures(Hashtable params) {
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		
		// The label joins 'DB0' to inst_id, so inst_id 2 gives "DB02". That label is the hashtable
		// key and the measure descriptor.
		String queryStmt = "select 'DB0'||inst_id as Instance, name, value from gv$sysstat where LOWER(name) in('gc cr block receive time','gc cr blocks received') order by 1";

		if(debug) {
			System.out.println("OraCRReqTest===>         queryStmt    \t"+queryStmt);
		}
		try {
			System.out.println("OraCRReqTest before getting connection:"+new Date());
			con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug);
			// With no connection the call adds no measures and has nothing to close.
			if(con==null){
				System.out.println("OraCRReqTest Connection is null:"+new Date());
				return;
			}
			System.out.println("OraCRReqTest connection established:"+new Date());
			stmt = con.createStatement();
			System.out.println("OraCRReqTest statement is created:"+new Date());
			rset = stmt.executeQuery(queryStmt);
			String targetInstance = "";
			String grpName = "";
			String instValue = "";
			Hashtable blksRcvdCnt_ht = new Hashtable();
			Hashtable blkRcvdTime_ht = new Hashtable();
			
			while (rset.next()) {
				targetInstance = rset.getString("Instance");
				grpName = rset.getString("NAME");	
				instValue = rset.getString("VALUE");
				// If the same instance and name come back in two rows, the later value replaces
				// the earlier one.
				if("gc cr blocks received".equals(grpName)){
					blksRcvdCnt_ht.put(targetInstance, instValue);
				}
				else if("gc cr block receive time".equals(grpName)){
					blkRcvdTime_ht.put(targetInstance, instValue);
				}
			}
			
			if(debug) {
				System.out.println("OraCRReqTest===>         blksRcvdCnt_ht    \t"+blksRcvdCnt_ht);
				System.out.println("OraCRReqTest===>         blkRcvdTime_ht    \t"+blkRcvdTime_ht);
			}
			// The JDBC resources are released before the measures are built. The finally block
			// closes them again, and JDBC makes a repeated close have no effect.
			closeRset(rset);
			closeStmt(stmt);
			closeConn(con);

			// Only instances with a receive-time row are visited, so an instance with only a
			// blocks-received row produces no measure.
			Enumeration enums = blkRcvdTime_ht.keys();
			while(enums.hasMoreElements())
			{
				targetInstance = (String)enums.nextElement();
				String blkRcvdTimeStr = null;
				if(blkRcvdTime_ht.containsKey(targetInstance))
				{
					blkRcvdTimeStr = ((String)blkRcvdTime_ht.get(targetInstance));
				}
				double blkRcvdTime = 0;
				try {
					//non-numeric values such as "-" leave the value at 0
					blkRcvdTime = Double.parseDouble(blkRcvdTimeStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String blksRcvdCntStr = null;
				if(blksRcvdCnt_ht.containsKey(targetInstance))
				{
					blksRcvdCntStr = ((String)blksRcvdCnt_ht.get(targetInstance));
				}
				double blksRcvdCnt = 0;
				try {
					//non-numeric values such as "-" leave the value at 0
					blksRcvdCnt = Double.parseDouble(blksRcvdCntStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				double cr_reconst_time = 0;
				
				// When no blocks were received, the result stays 0 instead of dividing. For
				// example, a time of 500 over 250 blocks gives 2.0.
				if(blksRcvdCnt>0)
				{
					cr_reconst_time = blkRcvdTime/blksRcvdCnt;
				}
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(cr_reconst_time));
				if(debug) {
					System.out.println("OraCRReqTest===>   measureList    \t"+measureList);
				}
				System.out.println("OraCRReqTest===>   measureList    \t"+measureList+" CurrentTime:"+new Date());
				// Adds one measure per instance, with the instance label as the descriptor.
				addNewMeasure(targetInstance, measureList);
			}
		} catch (SQLException sqlErr) {
			// A SQLException from either the connection or the query ends the call with a console
			// message. The finally block still runs.
			System.out.println("Could not connect to the database: " + sqlErr.getMessage());
			return;
		} catch (Exception e) {
			logToErrorFile("[OraCRReqTest] compute Measure()","Exception while uploading ",e.toString());
			return;
		} finally{
			try{
				closeRset(rset);
				closeStmt(stmt);
				closeConn(con);				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the result set if it is not null and ignores any exception, so the cleanup in finally
	 * cannot throw. The two helpers below work the same way.
	 */
	void closeRset(ResultSet rset)
	{
		try
		{
			if(rset !=null)
			{
				rset.close();
				rset= null;
			}
		}
		catch(Exception e)
		{
			rset= null;
		}	
	}
	void closeStmt(Statement stmt)
	{
		try
		{
			if(stmt !=null)
			{
				stmt.close();
				stmt= null;
			}
		}
		catch(Exception e)
		{
			stmt= null;
		}	
	}
	void closeConn(Connection connection)
	{
		try
		{
			if(connection !=null)
			{
				connection.close();
				connection= null;
			}
		}
		catch(Exception e)
		{
			connection= null;
		}	
	}
	
	/**
	 * Builds the test from the command-line arguments and runs one measurement with an empty
	 * parameter table.
	 */
	public static void main(String[] args) {
		OraCRReqTest oraCRReqTest = new OraCRReqTest(args);
		oraCRReqTest.computeMeasures(new Hashtable());
	}
}
