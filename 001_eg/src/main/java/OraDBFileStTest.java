/*
 * Reports the status and access mode of each Oracle data file as two numeric codes read from
 * v$datafile. computeMeasures first tries to resolve version and container details, which it keeps
 * retrying until found, and skips a non-primary Data Guard database that is only mounted. It then
 * picks a connection and query by database type. A container database not connected to a pluggable
 * database is not measured, and a throttled info message is logged instead. statusCheck and
 * access_modeCheck map each row's text to codes through lists built in the constructor, and the
 * pair is added under the file name.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDBFileStTest extends GenericTest {
    
    private static final int dbMeasureCount = 2;//Total No of counters      
    private String orclSID = "";
    private String user = "";
    private String password = "";
    /**
     * Shared by all instances; it starts empty and is filled once by the constructor.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object that guards the one-time fill of fieldSep.
     */
    private static String sync0 = new String("x");
    private ArrayList measureList;
    private ArrayList statusArrayList;
	private ArrayList modeArrayList;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	//Counter to check the numbers of message log to file
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	private boolean isInitCheckNeeded = true;
    
	public OraDBFileStTest(String[] arg){
            super(arg);
            setMeasureCount(dbMeasureCount);
            user  = getValueForParam("user");
            password  = getValueForParam("password");
            orclSID = getValueForParam("info");
            
            //explicitly mentioning Dynamic Info test.
            isNewDynamicInfoTest = true;
            
            if(orclSID == null || orclSID.equalsIgnoreCase("NULL") || orclSID.equalsIgnoreCase("none")){
                orclSID = "";
            }
            if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
                        user = "";
            }
            if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")){
                        password = "";
            }
            setSid(orclSID);   

               // Checked before and after taking the lock, so once the first constructor to get
               // the lock fills the separator, later ones skip the lookup.
               if(fieldSep.length() == 0){ 
                  synchronized(sync0){
                   if(fieldSep.length() == 0){
                     EgTesterInfo dd = new EgTesterInfo("agent");
                     fieldSep = dd.getDDSeparator1();
                   }
                  }
            }

			// List positions become the measure codes: OFFLINE 0, SYSTEM 1, ONLINE 2, RECOVER 3.
			statusArrayList = new ArrayList();
			statusArrayList.add("OFFLINE");
			statusArrayList.add("SYSTEM");
			statusArrayList.add("ONLINE");
			statusArrayList.add("RECOVER");
			// Codes for access mode: DISABLED 0, READ ONLY 1, READ WRITE 2.
			modeArrayList = new ArrayList();
			modeArrayList.add("DISABLED");
			modeArrayList.add("READ ONLY");
			modeArrayList.add("READ WRITE");
        }
 
    public void computeMeasures(Hashtable table) {
    	if(isInitCheckNeeded) {
			//Check for the Oracle Data Guard availability
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, orclSID,
					user, password, debug, reportingName);
			
			ArrayList oracleVersionDetail = new ArrayList();
			// Details are looked up by reportingName and SID joined with a colon. Index 0 holds
			// the major version, index 1 the container flag, and index 2 whether the session is
			// connected to a pluggable database.
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+orclSID); 
			if (oracleVersionDetail!= null	&& oracleVersionDetail.size() > 2) {
				int oracleVersion = (Integer) oracleVersionDetail.get(0);
				String cdbDB = (String) oracleVersionDetail.get(1);
				if (cdbDB.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if (oracleVersion >= 12) {
					isOracle12c = true;
					String isCDB_Connected_To_PDB = (String) oracleVersionDetail.get(2);
					if (isCDB_Connected_To_PDB.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}	
				isInitCheckNeeded = false;	
			} else {
				logToErrorFile("Error  :",
						entity,
						"Failed to find the Oracle version detail "
								+ "for targetHost:" + targetHost + " reportingName :" + reportingName
								+ " Port :" + portNo 
								+ " SID :" + orclSID);
			}			
		}
		
		if (isDataguardEnabled) {
			Hashtable dgInfoDtlTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, orclSID,
					user, password, debug, reportingName);
			
			if (dgInfoDtlTable == null || dgInfoDtlTable.size() == 0) {
				return;
			}
			// The Data Guard entry is keyed by reportingName and SID joined with a colon. Index 2
			// holds the role and index 3 the open mode.
			ArrayList dataguardStatusDetail = (ArrayList) dgInfoDtlTable.get(reportingName+":"+orclSID);
			if (dataguardStatusDetail == null || dataguardStatusDetail.size() <= 0) {
				return;
			} 
			String planNo = (String) dataguardStatusDetail.get(2);
			String dbMountStatus = (String) dataguardStatusDetail.get(3);
			// A database that is not primary and is only mounted ends the run with no measures.
			if (!planNo.equalsIgnoreCase("PRIMARY") && dbMountStatus.equalsIgnoreCase("MOUNTED")) {
				return;
			} 
		}
            Connection conn = null;
            Statement pstmt = null;
            ResultSet resultSet = null;
            String Name_dbf = "";
            String NAME = "";
            String STATUS = "";
            String ENABLED = "";
            // Rows are read by position, so the column order matters: file number, then name,
            // status and access mode.
            String QUERY = "select file#, name,status, enabled as access_mode from v$datafile";
            if(isMultitenantDb) {
            	if(isCDB) {
            		//this is the case when this is CDB, without connecting to PDB
					if (msgLogCounter > 3 || msgLogCounter == 0) {
						logToErrorFile("INFO", "OraDBfileStTest doesnot run for CDB : ", "targetHost:" + targetHost
								+ " reportingName :" + reportingName + " Port :" + portNo + " SID :" + orclSID);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				} else {
					//CDB, Connected to PDB version
					QUERY = "select file#, name,status, enabled as access_mode from v$datafile where con_id > 0";
					// Inside a pluggable database the query keeps only rows with con_id above
					// zero, and the connection goes through the service name.
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, orclSID, user, password,
							debug);
				}	
			} else {
				//Non Multitenant database
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, orclSID, user, password, debug);
			}
         
            if(conn == null) {
                logToErrorFile("Error  :",
						entity,
						"Connection is null targetHost:"
								+ targetHost + " reportingName :" + reportingName
								+ " Port :" + portNo 
								+ " SID :" + orclSID);
                return;
            }
           
            try {
                pstmt = conn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :","OraDBFileStTest Failed to Create Statement targetHost:"+targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + orclSID,e.toString());            
                e.printStackTrace();                     
                // The connection is already open at this point, so it is closed before returning.
                closeConn(conn);
                return;
            }
            try{
		System.out.println("[OraDBFileStTest ] Used Query is : "+QUERY);

        		resultSet = pstmt.executeQuery(QUERY);
        		
        		
                while (resultSet.next()) {
                	measureList = new ArrayList();

                	// Every column is trimmed. Status and mode are also upper-cased so they match
                	// the lookup lists exactly.
                	Name_dbf = resultSet.getString(1).trim();
                    NAME = resultSet.getString(2).trim();
                    STATUS = resultSet.getString(3).trim().toUpperCase();
                    ENABLED = resultSet.getString(4).trim().toUpperCase();
                        
                    
                    // For example, ONLINE with READ WRITE yields the measures 2.0 and 2.0.
                    int statusValue = statusCheck(STATUS);
                    int enableValue = access_modeCheck(ENABLED);
                        
                    measureList.add(new Double(statusValue));
                    measureList.add(new Double(enableValue));
                    
                    System.out.println("[OraDBFileStTest] DBF name  "+NAME+"\t Measures "+measureList);
                    
                    addNewMeasure(NAME, measureList);                        
            	} 
           } catch (Exception e) {
               logToErrorFile("Error :"," OraDBfileStTest computeMeasures() reportingName :" + reportingName + " Port :" + portNo + " SID :" + orclSID, e.toString());
                e.printStackTrace();
           } finally {     
                // Resources are released in reverse order of opening. Each helper handles its own
                // close failure so the rest still run.
                if(resultSet != null){
                    closeRs(resultSet);
                }
                if(pstmt != null){
                    closeStmt(pstmt);
                }
                if(conn != null){
                    closeConn(conn);
                }
                
           }

       }

       /**
        * Returns the list position of a known status, 0 to 3, or 4 for anything else. For example,
        * RECOVER gives 3 and an empty string gives 4.
        */
       private int statusCheck(String value)
       {
			int index = statusArrayList.indexOf(value);
			if(index == -1)
			{
				index = 4;
			}
			else if(index > -1 && index <= 3)
			{
				
			}
			else
			{
				index = 4;
			}
			System.out.println("[OraDBFileStTest] Oracle DBF Status value is   :"+index);
			return index;
	   }


        /**
         * Returns 0 to 2 for a known mode and 3 otherwise; READ WRITE gives 2 and an unrecognised
         * value gives 3.
         */
        private int access_modeCheck(String value)
        {
			int index = modeArrayList.indexOf(value);
			if(index == -1)
			{
				index = 3;
			}
			else if (index > -1 && index <= 2)
			{
				
			}
			else
			{
				index = 3;
			}
			System.out.println("[OraDBFileStTest] oracle DBF Access Mode Value is     :"+index);
			return index;
       }

       /**
        * Close failures are swallowed so cleanup in computeMeasures carries on.
        */
       private void closeRs(ResultSet rs) {

            if (rs != null) {
                try {
                    rs.close();
                    rs = null;	
                } catch (Exception ex) {
                }
            }
       }

       /**
        * Prints any failure, errors included, instead of letting it escape the finally block.
        */
       private void closeStmt(Statement stmt) {

             if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
               } catch (Exception ex) {
                    ex.printStackTrace();
               } catch (Throwable ex) {
                    ex.printStackTrace();
               }
            } 

       }

       /**
        * Called both after a failed statement creation and from the finally block. Failures are
        * printed, not thrown.
        */
       private void closeConn(Connection dbconn) {
    	if (dbconn != null) {
        	try {
            	dbconn.close();
            	dbconn = null;
	        } catch (Exception e) {
             	e.printStackTrace();
        	} catch (Throwable ex) {
                ex.printStackTrace();
 	       } 
			}
       }
    	/**
    	 * Runs one measurement from the command line, using the arguments as test parameters and
    	 * an empty table.
    	 */
    	public static void main(String[] args) {
        
            OraDBFileStTest stMon = new OraDBFileStTest(args);
            stMon.computeMeasures(new Hashtable());
        
        }	
}
