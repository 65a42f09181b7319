/*
 * Lists the database's active services that have a network name and adds one five-value measure
 * per service. Each run first asks ConnectionManager for the version and container flags, until
 * one usable answer arrives, and then keeps them. Databases below version 12 only get a throttled
 * info message, and a multitenant container database gets one message per object. Otherwise the
 * code opens a connection, runs the query, replaces missing values with "-" and adds each row.
 * Result set, statement and connection are closed in that order, and the finally block repeats the
 * closes for anything still open.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraServiceTest_cf extends GenericTest 
{
    private String strDriver;
    private String strDbHost;
    private String strDbPort;
    private String strOraSid;
    private String strUserName;
    private String strPassword;
    private String strUrl;
    private String strQuery;
	private boolean isOracle12c = false;
	/**
	 * Stays true until a version result with at least three entries arrives; it is never set back,
	 * so after that the flags below are fixed for the object's lifetime.
	 */
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	/**
	 * Limits the container-database message to one per object.
	 */
	private boolean isMessageLogged = false;
	private boolean isMultitenantDb = false;
	/**
	 * Throttles the version message: it logs when the counter is 0 or above 3, and each logged run
	 * resets it to 0 before every run adds one, so runs 1, 5, 9 and so on log.
	 */
	private int msgLogCounter = 0;

    public OraServiceTest_cf(String[] args) 
    {
        super(args);
        setMeasureCount(5);
        strDbHost   = targetHost;
        strDbPort   = portNo;
        strOraSid   = getValueForParam("info");
        strUserName = getValueForParam("user");
        strPassword = getValueForParam("password");
        strDriver   = "oracle.jdbc.driver.OracleDriver";
        strUrl      = "jdbc:oracle:thin:@" + strDbHost + ":" + strDbPort + ":" + strOraSid;

  
        // The five columns are read by position 1 to 5 below, so their order here is the order of
        // each measure's values.
        strQuery="select name service_name,network_name,creation_date service_creation_date,blocked is_service_blocked,con_name container_name from v$active_services where network_name is not null";
        
        setConfigInfoTestFlag(true);
        setSid(strOraSid);
    }
    public void computeMeasures(Hashtable params)
    {
        Connection conn = null;
        Statement strmt = null;
        ResultSet rs = null;
        ArrayList ll = new ArrayList();

        
		if (checkOracleVersion)
		{
			ArrayList list = ConnectionManager.checkOracleVersion(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);
			// At least three entries are needed before index 2 is read. A null or shorter result
			// leaves isOracle12c false for this run, and the check is tried again on the next.
			if (list != null && list.size() > 2)
			{
				checkOracleVersion = false;
				// Entries are read as version number, CDB flag text and multitenant flag text; the
				// multitenant flag only counts from version 12, so a version 11 result reporting
				// both flags true still stops at the version check below.
				int dbVersion = (Integer) list.get(0);
				String isCdb = (String) list.get(1);
				if (isCdb.equalsIgnoreCase("true"))
				{
					isCDB = true;
				}
				
				if (dbVersion >= 12)
				{
					isOracle12c = true;
					String isMultitenant = (String) list.get(2);
					if (isMultitenant.equalsIgnoreCase("true"))
					{
						isMultitenantDb = true;
					}
				}
			}
		}
		
		try
		{
			if (!isOracle12c)
			{
				if (msgLogCounter > 3 || msgLogCounter == 0)
				{
					logToErrorFile("INFO :", " OraServiceTest_cf support from Oracle12C onwards ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + strOraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			
			// Both flags must be true; a non-CDB database on version 12 or later still runs the
			// query.
			if (isMultitenantDb && isCDB)
			{
				if (!isMessageLogged)
				{
					logToErrorFile("INFO", "OraServiceTest_cf doesnot run for CDB : ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + strOraSid);
					isMessageLogged = true;
				}
				return;
			}
		
		
	        conn = ConnectionManager.getOraServiceConn(entity,strDbHost,strDbPort,strOraSid,strUserName,strPassword,debug);
	        // A null connection is logged and the run ends with nothing to close.
	        if (conn == null)
	        {
	        	logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + strOraSid);
                return;
	        }
			try {
				strmt = conn.createStatement();
			} catch (Exception ex2) {
				logToErrorFile("Error :", "OraServiceTest_cf Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + strOraSid, ex2.toString());
				ex2.printStackTrace();
				// Nulling conn after closing keeps the finally block from closing it a second
				// time; the same holds for the closes after the loop.
				closeConn(conn); conn = null;
				return;
			}
			
			rs = strmt.executeQuery(strQuery);
			while(rs.next())
			{
				ArrayList dataList = new ArrayList();
        	    
        	    String service_name=rs.getString(1);	
        	    // Each column treats null, empty or "none" in any case as missing and stores "-";
        	    // for example a network name of "NONE" becomes "-".
        	    if(service_name == null || service_name.length() ==0 || service_name.equalsIgnoreCase("none"))
    	    		service_name="-";
        	    
        	    String network_name=rs.getString(2);
        	    if(network_name == null || network_name.length() ==0 || network_name.equalsIgnoreCase("none"))
        	    	network_name="-";
        	    
        	    String service_creation_date=rs.getString(3);
        	    if(service_creation_date == null || service_creation_date.length() ==0 || service_creation_date.equalsIgnoreCase("none"))
        	    	service_creation_date="-";
        	    
        	    String is_service_blocked=rs.getString(4);
        	    if(is_service_blocked == null || is_service_blocked.length() ==0 || is_service_blocked.equalsIgnoreCase("none"))
        		    is_service_blocked="-";
        	    
        	    String container_name=rs.getString(5);
        	    if(container_name == null || container_name.length() ==0 || container_name.equalsIgnoreCase("none"))
        		    container_name="-";
        	    
        	    dataList.add(service_name);
        	    dataList.add(network_name);
        	    dataList.add(service_creation_date);
        	    dataList.add(is_service_blocked);
        	    dataList.add(container_name);
        	    
        	    // One measure per row; an empty result set adds nothing.
        	    addNewMeasure(dataList);
			}
			closeRs(rs); rs = null;
			closeStmt(strmt); strmt = null;
			closeConn(conn); conn = null;
		
        }
        catch(Exception e)
        {
        	e.printStackTrace();	
        }
        finally
        {
        	// Also runs after the early returns above, where the variables are still null and each
        	// close is skipped.
        	try {
				closeRs(rs); rs = null;
				closeStmt(strmt); strmt = null;
				closeConn(conn); conn = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }
	/**
	 * Assigning null here changes only the parameter, which is why callers null their own
	 * variables after each close; close failures are ignored here, while closeStmt and closeConn
	 * print them.
	 */
	private void closeRs(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close(); rs = null;
			}
			catch (Exception ex)
			{
				
			}
		}
	}
	private void closeStmt(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close(); stmt = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}
	}
	private void closeConn(Connection conn)
	{
		if (conn != null)
		{
			try
			{
				conn.close(); conn = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args)
    {
        Hashtable measureHash = new Hashtable();
        OraServiceTest_cf test = new OraServiceTest_cf(args);
        test.computeMeasures(measureHash);
    }
}
