/*
 * Reports five values for each Oracle data file: size, used space, free space, used percentage and
 * free percentage. On each call, computeMeasures first tries to read cached version details, which
 * tell it whether the target is a container or a pluggable database, and it keeps trying until
 * they are found. When Data Guard is enabled, it skips the run for a non-primary database that is
 * only mounted. It then opens a connection, runs one grouped query over DBA_DATA_FILES and passes
 * each row's values to addNewMeasure, keyed by file name.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The constructor takes connection settings from test parameters. computeMeasures fills the flags
 * below and reuses them on later calls.
 */
public class OraDBFileGrowthTest extends GenericTest {

    public String user;
    public String passwd; 
    public String oraSid;
    public String viewName;
    /**
     * Must match the five values added per row in computeMeasures.
     */
    private static final int i_measureCount = 5;//Total No of counters;
    /**
     * The divisor 1048576 is 1024 times 1024, so a column value of 2147483648 becomes 2048.
     */
    private static double gbConvertor = 1048576.0;// in Bytes
    
    private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version details are found, so the lookup repeats on every run until one
	 * finds them.
	 */
	private boolean isInitCheckNeeded = true;

    public OraDBFileGrowthTest(String aug[]){
        super(aug);
        setMeasureCount(i_measureCount);
        user =  getValueForParam("user");
        passwd =  getValueForParam("password");        
        oraSid =  getValueForParam("info");
        viewName = getValueForParam("alternate_view");
        // Falls back to the sid parameter when info is absent.
        if (oraSid == null) oraSid = getValueForParam("sid");
        isNewDynamicInfoTest = true;
        // Null, NULL and none, in any letter case, all become an empty string.
        if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
                user = "";
        }
        if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")){
                passwd = "";
        }
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
            oraSid = "";
        }       
        setSid(oraSid);        
    }
    
    public void computeMeasures(Hashtable params){ 
    	
    	if(isInitCheckNeeded) {
			//Check for the Oracle Data Guard availability
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
					user, passwd, debug, reportingName);
			
			ArrayList oracleVersionDetail = new ArrayList();
			// Details are looked up by reportingName and SID joined with a colon. Index 0 holds
			// the major version, index 1 the container flag, and index 2 whether the session is
			// connected to a pluggable database.
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid); 
			// With fewer than three entries the flags keep their values, an error is logged, and
			// the query still runs with those flags.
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
								+ " SID :" + oraSid);
			}			
		}
		
		if (isDataguardEnabled) {
			Hashtable dgInfoDtlTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid,
					user, passwd, debug, reportingName);
			
			if (dgInfoDtlTable == null || dgInfoDtlTable.size() == 0) {
				return;
			}
			// This entry is looked up by reportingName alone; index 2 holds the database role and
			// index 3 its open mode.
			ArrayList dataguardStatusDetail = (ArrayList) dgInfoDtlTable.get(reportingName);
			if (dataguardStatusDetail == null || dataguardStatusDetail.size() <= 0) {
				return;
			} 
			String planNo = (String) dataguardStatusDetail.get(2);
			String dbMountStatus = (String) dataguardStatusDetail.get(3);
			// A database that is not primary and is only mounted ends the run with no measures. A
			// primary, or any database not in MOUNTED mode, continues.
			if (!planNo.equalsIgnoreCase("PRIMARY") && dbMountStatus.equalsIgnoreCase("MOUNTED")) {
				return;
			} 
		}
        ArrayList measureList = new ArrayList();
        Connection conn=null;
        Statement stmt=null;
        ResultSet rs=null;
        String filename="";
        double fileSize = 0.0;
        double usedSize = 0.0;
        double freeSize = 0.0;
        
        String query ="";
    if(viewName != null && !viewName.equals("") && !viewName.equalsIgnoreCase("NULL") && !viewName.equalsIgnoreCase("none")){
 	query = "SELECT FILE_NAME,NVL(FILE_SIZE_MB,0) \"FILE_SIZE(MB)\",NVL(USED_SIZE_MB,0) AS \"USED_SIZE(MB)\", "+
 		"NVL(FREE_SIZE_MB,0) AS \"FREE_SIZE(MB)\" FROM "+  
                 "(SELECT FILE_NAME FILE_NAME,FILE_SIZE FILE_SIZE_MB,USED_SIZE USED_SIZE_MB,(FILE_SIZE - USED_SIZE) FREE_SIZE_MB " +
                 "FROM (SELECT FILE_ID,FILE_NAME,SUM(MAXBYTES) FILE_SIZE,sum(bytes) used_size FROM DBA_DATA_FILES GROUP BY FILE_ID,FILE_NAME) B )" +
                 "order by \"USED_SIZE(MB)\" desc";
    }else{
	query = "SELECT FILE_NAME,NVL(FILE_SIZE_MB,0) \"FILE_SIZE(MB)\",NVL(USED_SIZE_MB,0) AS \"USED_SIZE(MB)\", "+
 		"NVL(FREE_SIZE_MB,0) AS \"FREE_SIZE(MB)\" FROM "+  
                 "(SELECT FILE_NAME FILE_NAME,FILE_SIZE FILE_SIZE_MB,USED_SIZE USED_SIZE_MB,(FILE_SIZE - USED_SIZE) FREE_SIZE_MB " +
                 "FROM (SELECT FILE_ID,FILE_NAME,SUM(MAXBYTES) FILE_SIZE,sum(bytes) used_size FROM DBA_DATA_FILES GROUP BY FILE_ID,FILE_NAME) B )" +
                  "order by \"USED_SIZE(MB)\" desc";
    }
        
        try{
          
        	// A pluggable database session uses the service-based connection. A container or
        	// non-multitenant database uses the plain SID connection.
        	if (isMultitenantDb && !isCDB) {		
				conn = ConnectionManager.getOraServiceConn(entity, targetHost,
						portNo, oraSid, user, passwd,debug);
			} else {
				conn = ConnectionManager.getConnection(entity, targetHost,
						portNo, oraSid, user, passwd, debug);
			}
						
			
			if(conn == null) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid); 
				return;
			}
		    
          try{
            stmt = conn.createStatement();
          } catch(Exception e){
              logToErrorFile("Error :","OraDBFileGrowthTest Failed to Create Statement targetHost:"+targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());            
              e.printStackTrace();                     
              return;
          }
          rs = stmt.executeQuery(query);
          
          System.out.println("[OraDBFileGrowthTest]query--------->"+query);
          
          // Rows arrive largest used size first. Each row gets a fresh list, so every file keeps
          // its own values.
          while(rs.next()){
              measureList = new ArrayList();
              filename = rs.getString("FILE_NAME");
              fileSize = rs.getDouble("FILE_SIZE(MB)");
              fileSize = fileSize / gbConvertor;
              measureList.add(new Double(fileSize));
              usedSize = rs.getDouble("USED_SIZE(MB)");
              usedSize = usedSize / gbConvertor;
              measureList.add(new Double(usedSize));
              freeSize = rs.getDouble("FREE_SIZE(MB)");
              freeSize = freeSize / gbConvertor;
              measureList.add(new Double(freeSize));
              // Percentages are rounded half-even to two places, so used 512 of 2048 gives 25.00.
              // A zero file size adds -5.0 instead of dividing by zero.
              if(fileSize != 0){
                    BigDecimal bd = new BigDecimal(((usedSize/fileSize)*100));
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    measureList.add(new Double(bd.doubleValue()));
              }else{
                    measureList.add(new Double(-5.0));
              }
              if(fileSize != 0){
                    BigDecimal bd = new BigDecimal(((freeSize/fileSize)*100));
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    measureList.add(new Double(bd.doubleValue()));
              }else{
                    measureList.add(new Double(-5.0));
              }       
              // The file name keys this row's five values, in the order size, used, free, used
              // percent, free percent.
              addNewMeasure(filename,measureList);
         }
         // Closing and clearing these here leaves nothing for the finally block to close except
         // the connection.
         rs.close(); rs=null;
         stmt.close(); stmt=null;    
       } catch(Exception e){
    	   logToErrorFile("Error :","OraDBFileGrowthTest computeMeasures() targetHost:"+targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
           System.out.println("Exception Occured in OraDBFileGrowthTest.computeMeasures():"+e.toString());
       }
       finally{
          // Each resource is closed separately so one failing close does not stop the others. The
          // finally block also runs on the early returns, so an opened connection is closed in
          // every path.
          try { 
                if (rs != null) { 
                    try { 
                        rs.close(); rs=null; 
                    } catch (Exception ex) {} 
                }
                if (stmt != null) { 
                    try { 
                        stmt.close(); stmt=null; 
                    } catch (Exception ex) {} 
                } 
                if(conn != null){
                    conn.close();conn = null;
                }
           } catch (Exception ex) {
                System.out.println("Exception Occured in OraDBFileGrowthTest.computeMeasures() in finllay block:"+ex.toString());
           }     
       }
	        
    } 
}
