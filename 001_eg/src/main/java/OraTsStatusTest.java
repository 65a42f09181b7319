/*
 * Reports the status of each tablespace as a numeric measure keyed by tablespace name. Each
 * computeMeasures call resolves Data Guard and Oracle version details until the version lookup
 * succeeds, and it skips a mounted non-primary database. It then picks a connection: a multitenant
 * container database is skipped with a throttled log entry, a pluggable one is reached through a
 * service connection, and any other uses the plain connection. The query result is mapped row by
 * row to one value per tablespace.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**********************************************************
* monitoring test for Oracle Tablespace Status

 **********************************************************/
public class OraTsStatusTest extends GenericTest
{
	String username = null;
	String password = null;
	String oraSid = null;

    private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Counts skipped calls on a container database so the INFO entry is not logged on every call.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	private boolean isInitCheckNeeded = true;

	public OraTsStatusTest(String [] args)
	{
		super(args);
		// One value per measure; each tablespace becomes its own measure in computeMeasures.
		setMeasureCount(1) ;
		username = getValueForParam("user") ; 
		password = getValueForParam("password") ; 
		oraSid   = getValueForParam("info") ; 
		
		// The literal strings NULL and none, in any case, count as missing and become empty
		// strings.
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") ){
			username="" ;
		}
		
		if ( password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") ) {
			password=""  ;
		}
		
		if ( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") ) {
			oraSid=""  ;
		}    
		
		setSid(oraSid) ;
		isNewDynamicInfoTest  = true;       
	}
	
	public void computeMeasures(Hashtable params)
	{	
		// Detect Data Guard and the Oracle version details until they are known.
		if ( isInitCheckNeeded)  {
			// Recomputed on each call until the version list is found, because isInitCheckNeeded
			// is cleared only when the list has at least three entries.
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
		    entity, targetHost, portNo, 
			oraSid, username,password
			,debug, reportingName);
			
			ArrayList oraVerList =  new ArrayList()  ;
			oraVerList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid)  ;
			// Index 0 is the major version as Integer, and index 1 and index 2 are the CDB and
			// multitenant flags as the strings true or false; the multitenant flag is read only
			// for version 12 and above.
			if (  oraVerList != null && oraVerList.size() > 2  )  {
				int majorVersion = ((Integer)oraVerList.get(0)).intValue();	
				if(((String)oraVerList.get(1)).equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if (majorVersion >= 12 ) {
					isOracle12c = true;
					if(((String)oraVerList.get(2)).equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					} 
				}

				isInitCheckNeeded = false;				
			} else {
				logToErrorFile( "Error  :" , entity, "Failed to find the Oracle version detail " + 
			    "for targetHost:" + targetHost + " reportingName :" + reportingName + 
			    " Port :" + portNo + " SID :" + oraSid);
			}

		}
		
		if ( isDataguardEnabled ) {
			Hashtable dataGuardStatusTab = ConnectionManager.getDataGuardStatus(
		    entity, targetHost, portNo, oraSid, username,password ,
		    debug, reportingName );
		    
			// Return from this function if no row found in dataGuardStatus object.
			if ( dataGuardStatusTab == null  || 
				dataGuardStatusTab.size() == 0 ) {
					return ;		   
			}
			ArrayList dataGuardData = (ArrayList)dataGuardStatusTab.get(reportingName + ":" + oraSid);
			if ( dataGuardData == null || dataGuardData.size() <= 0 ) {
				return ;
			}
			// Index 2 of the Data Guard entry is the role and index 3 the status; a missing table
			// or entry also skips this call.
			String dbRole = (String)dataGuardData.get(2);	
			String dbStatus = (String)dataGuardData.get(3);
			
			if (!dbRole.equalsIgnoreCase("PRIMARY") && dbStatus.equalsIgnoreCase("MOUNTED")) {
				return ;
			}
		}
		
		Connection connection = null ;
        Statement statement = null ;
        ResultSet resultSet = null ;
		
		String sqlStr = "select tablespace_name,status from dba_tablespaces";

		try {			
			// A multitenant CDB is skipped; a PDB is reached
			// through a connection to a service in the container.
			if ( isMultitenantDb ) { 
				if(isCDB) {
					// Logs when the counter is 0 or above 3, then resets it to 0 before the
					// increment, so calls 1, 5, 9 and so on log and the others stay quiet.
					if(msgLogCounter > 3 || msgLogCounter == 0 ) {
						logToErrorFile( "INFO", "OraTsStatusTest doesnot run for CDB : " ,
						"targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" +
						portNo + " SID :" + oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return ;
				}
				connection = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid,
				username,password,debug);
			} else {
				connection = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid,
				username,password, debug);
			}

			
			// Null means no connection could be made, so nothing is measured for this call.
			if(connection == null)  {
				logToErrorFile( "Error  :" , entity, "Connection is null " + 
			    "targetHost:" + targetHost + " reportingName :" + reportingName + 
			    " Port :" + portNo + " SID :" + oraSid);
				return ;
			}

			try {
				statement = connection.createStatement();
			} catch(Exception e) {
				logToErrorFile( "Error :" , "OraTsStatusTest Failed to Create Statement " + 
			    "targetHost:" + targetHost + "  reportingName :" + reportingName + 
			    " Port :" + portNo + " SID :" + oraSid , e.toString());
				e.printStackTrace();
				try {
					if (connection != null) {
						connection.close();
					}
				} catch(Exception e1) {}
			
				return ;
			}

			resultSet = statement.executeQuery(sqlStr) ;
			String tableName = null;
	    	String status = null;
			String spaceName = "";
	    	double  spaceStatus = 0;
			while (resultSet.next()) {
		    	tableName = resultSet.getString(1) ;
		    	status = resultSet.getString(2) ;
				ArrayList values = new ArrayList();
				// Mapping: online 100, read write 20, read only 10, offline 0; any other status
				// gives -5 in passive mode.
				if(status.equalsIgnoreCase("online")){
					spaceStatus = 100;	
					values.add(new Double(spaceStatus));
				} else if(status.equalsIgnoreCase("read only")) {
					spaceStatus = 10;	
					values.add(new Double(spaceStatus));
				} else if(status.equalsIgnoreCase("read write")) {
					spaceStatus = 20;	
					values.add(new Double(spaceStatus));
				} else if(status.equalsIgnoreCase("offline")){
					spaceStatus = 0;
					values.add(new Double(spaceStatus));
				} else {
					if(isPassive) {
						spaceStatus = -5;
					}
					values.add(new Double(spaceStatus));
				} 
				System.out.println("[OraTsStatusTest] INFO NAME ==>"+tableName+"==measure==>"+values);
				// Each tablespace name becomes its own measure holding this single value.
				addNewMeasure(tableName,values);
			}
			try {
				resultSet.close() ;
			} catch (Exception e1) {}
			try {
				statement.close() ;
			} catch (Exception e1) {}
			try {
				connection.close();
			} catch (Exception e1) {}
			
		} catch(Exception e) {
			logToErrorFile( "Error  :" , entity + " ComputeMeasures() " + 
		    "exception while uploading " + 
		    "targetHost:" + targetHost + "  reportingName :" + reportingName + 
		    " Port :" + portNo + " SID :" + oraSid , e.toString());
			e.printStackTrace();  
			try {
				// Resources may still be null here; the resulting NullPointerException is
				// swallowed by the empty catches.
				resultSet.close();
			} catch (Exception e1) {}
			try {
				statement.close();
			} catch (Exception e1) {}
			try {
				connection.close();
			} catch (Exception e1) {}
		}
	}
	
	/**
	 * Runs one measurement with an empty parameter table.
	 */
	public static void main(String [] args)
	{    
		OraTsStatusTest otst = new OraTsStatusTest(args) ;
		otst.computeMeasures( new Hashtable()) ;
	}
}
