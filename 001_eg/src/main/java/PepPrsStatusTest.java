/*
 * Counts scheduler process requests per run status by querying a database chosen through the
 * dbType parameter. The constructor reads connection parameters for that type, and for MsSql
 * prepares the connection options once; computeMeasures opens a connection each call, reads every
 * request joined with its status name, and files one separator-joined detail line per request in
 * ddHashtable under that name. It then turns the list sizes into twenty counts, one per known
 * status plus a last slot summing every other name, which are also recorded in otherProcs. Both
 * tables keep growing across calls until freeTest replaces them.
 */
import com.eg.IPV6Helper;
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/*
*
*
*This test collects the number of process requests per run status:
*
*Initiated
*Processing
*Pending
*Queued
*Hold
*Posting
*Posted
*Content Generated
*Unable to Post
*Blocked
*Cancel
*Cancelled
*Success
*Success with Warning
*Not Successful
*Resend
*Restart
*Delete
*Error
*Others
*
*
*/

public class PepPrsStatusTest extends GenericTest {

        private String oraSid       = "";
        private String username     = "";
        private String password     = "";
        int defValue            = -1;


        /**
         * Shared by all instances and loaded once from the tester configuration by the first
         * constructor that finds it empty; sync0 is only the lock for that load.
         */
        private static String fieldSep          = new String("");
        private static String sync0             = new String("x");

        private String ddLine        = "";
        private String dbType   = "";
        private String dbPort   = "";
        private String dbName;

        /**
         * Maps a status name to the list of detail lines for requests in that status.
         */
        public Hashtable ddHashtable          = new Hashtable();

        private boolean isNTLMv2         = false;

        public String useoption     = "";
        private Properties infoProperties=null;
        private String instance     = "";
        private String domain       = "";
		private String ssl          = "false";
        private String driver="com.sybase.jdbc2.jdbc.SybDriver";

        public String dblocale =null;
        public String clientlocale="none";
		public ArrayList otherProcs = new ArrayList();


    public PepPrsStatusTest (String [] aArguments) {
        super(aArguments);
        // Twenty values: nineteen named statuses plus the total of all other status names.
        setMeasureCount(20);
        username    = getValueForParam("user");
        password    = getValueForParam("password");

        dbType      = getValueForParam("dbType");
        dbPort      = getValueForParam("dbPort");
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
                username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
                password = "";
        }
        if (dbType == null || dbType.equalsIgnoreCase("NULL") || dbType.equalsIgnoreCase("none")) {
                dbType = "";
        }
        // An absent port becomes the literal "NULL" string rather than empty, and that string is
        // what the connection helpers receive.
        if (dbPort == null || dbPort.equalsIgnoreCase("NULL") || dbPort.equalsIgnoreCase("none")) {
                dbPort = "NULL";
        }

        if (dbType.equalsIgnoreCase("Oracle")) {
                oraSid      = getValueForParam("oracle_sid");
                if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
                        oraSid = "";
                }
        }
        // These checks, unlike the Oracle one above, match dbType case-sensitively, so the extra
        // settings are read only for the exact spellings MsSql, Informix and DB2.
        if (dbType.equals("MsSql")) {
                domain = getValueForParam("domain");
				ssl = getValueForParam("ssl");

                instance  = getValueForParam("instance");

                if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")) {
                        instance = "";
                }

                if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")) {
                        domain = "";
                }

                String strIsNTLMv2 = getValueForParam("isntlmv2");

                if (strIsNTLMv2 != null &&
                    ( strIsNTLMv2.trim().equalsIgnoreCase("true") || strIsNTLMv2.trim().equalsIgnoreCase("yes"))) {
                    isNTLMv2 = true;
                } else {
                    isNTLMv2 = false;
                }

                // The host is normalised before being used to build the connection options.
                targetHost = IPV6Helper.getValidIPAddress(targetHost);

                // useoption and infoProperties are kept in fields and reused by every
                // computeMeasures call for MsSql.
                useoption   = ConnectionManager.establishConnection(entity, targetHost, username, password,
                                                                    instance, "master", dbPort,ssl,
                                                                    isNTLMv2, domain, debug);
                infoProperties= ConnectionManager.getProperties(username,password,domain,isNTLMv2);
        }
        if (dbType.equals("Informix")) {
                dblocale  = getValueForParam("dblocale");
                clientlocale      = getValueForParam("clientlocale");
                instance  = getValueForParam("instance");

                if (instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")) {
                        instance = "";
                }

                // Missing locales fall back to "none" before reaching the Informix helper.
                if (dblocale == null )
                        dblocale = "none";
                if (clientlocale == null )
                        clientlocale = "none";

        }

        if (dbType.equals("DB2")) {
                dbName=getValueForParam("database");
        }

        isNewDynamicInfoTest   = true;

        // Checked again inside the lock so two instances built together load the separator only
        // once.
        if( fieldSep.length() == 0 ) {
            synchronized(sync0) {
                if( fieldSep.length() == 0 ) {
                    EgTesterInfo testerInfo = new EgTesterInfo("agent");
                    fieldSep  = testerInfo.getDDSeparator1();
                }
            }
        }

	   // Passive mode uses -5 as the default value instead of -1.
	   if (isPassive) {
	        defValue    = -5;
	   }

    }

    public void computeMeasures (Hashtable params) {

        Connection      myConn          = null;
        Statement       myStmt          = null;
        ResultSet       myRs            = null;
        SybConnection myDB2Conn     = null;

        SybStatement    myDB2Stmt   = null;
        int             iColumnCount    = 0;

        String	prcsInstance ="";
		String	prcsType = "";
		String	prcsName ="";
		String   serverNameRun ="";
		String runDttm="";
		String lastUpdDttm="";
		String timeZone="";
		String statusName="";
		String oprId="";

		String strRow = "";
		String StrColumnValue = "";
        String strRunStatus="";

         String query="";


		// Lists every request with its translated status name, newest run time first.
		query="SELECT B.PRCSINSTANCE,B.PRCSTYPE,B.PRCSNAME,B.SERVERNAMERUN,"
				+"B.RUNDTTM,B.LASTUPDDTTM,B.RUNSTATUS,B.TIMEZONE,A.FIELDVALUE, "
				+"A.XLATLONGNAME,B.OPRID FROM PSXLATITEM A, PSPRCSRQST B "
				+"WHERE  A.FIELDNAME = 'RUNSTATUS' AND A.FIELDVALUE=B.RUNSTATUS "
				+"ORDER BY B.RUNDTTM DESC";

        try {

                // Each dbType builds its connection differently; Sybase alone uses the private
                // getConnection and fills myDB2Conn instead of myConn.
                if (dbType.equalsIgnoreCase("MsSql")) {
                        myConn  = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
                }
                else if (dbType.equalsIgnoreCase("Oracle")) {
                        myConn  = ConnectionManager.getConnection(entity, targetHost, dbPort, oraSid, username, password, debug);
                } 
				else if (dbType.equalsIgnoreCase("DB2")) {
                        DB2JdbcHelper      jdbcHelper = new DB2JdbcHelper(targetHost, dbPort, username, password, dbName);

                        myConn  = jdbcHelper.getConnection();
                } 
				else if (dbType.equalsIgnoreCase("Sybase")) {
                        myDB2Conn  =  getConnection(targetHost, dbPort, username, password);
                }
                else if (dbType.equalsIgnoreCase("Informix")) {
                        InformixDbHelper informixHelper = new InformixDbHelper(targetHost, dbPort, instance, username, password, dblocale, clientlocale);
                        myConn  = informixHelper.getConnection();
                }

        }catch (Exception  e) {
                e.printStackTrace();
                return;
        }
        // An unmatched dbType or a helper returning null leaves both connections null, so the call
        // logs and stops without adding a measure.
        if (myConn == null && myDB2Conn == null) {
                System.out.println("PepPrsStatusTest connection is null targetHost:"+targetHost+" reportingName:"+reportingName);
                logToErrorFile( "Exception Occured:",
                        "in PepPrsStatusTest",
                        "Unable to getconnection " + targetHost + " reportingName:" + reportingName );
                return;
        }
        
        try {
				// The statement type has to match the connection that was opened above.
				if( dbType.equalsIgnoreCase("Sybase")  ) {
						
                        myDB2Stmt = (SybStatement) myDB2Conn.createStatement();
						
                }else{
                        myStmt = myConn.createStatement();
                }
        }catch (Exception  e) {
                e.printStackTrace();
                return;
        }

        try {
                if( dbType.equalsIgnoreCase("Sybase") ) {
						myRs=myDB2Stmt.executeQuery(query);
                }
                else{
				   myRs=myStmt.executeQuery(query);
               }

                // Column 10 (the translated status) is the grouping key; column 9 is not read.
                while (myRs.next()) {	
			prcsInstance=myRs.getString(1);
			prcsType=myRs.getString(2);
			prcsName=myRs.getString(3);
			serverNameRun=myRs.getString(4);						
			runDttm=myRs.getString(5);
			lastUpdDttm=myRs.getString(6);						
			myRs.getInt(7);
			timeZone=myRs.getString(8);
			statusName=myRs.getString(10);
			oprId=myRs.getString(11);
			
			// Both times carry the request time zone, for example a run time followed by a space
			// and the zone value.
			runDttm=runDttm + " "+timeZone;
                   
			lastUpdDttm= lastUpdDttm + " "+ timeZone;
                       
            // The detail line order is instance, type, name, server, operator, run time and last
            // update, which differs from the column order; a null column is appended as the text
            // "null".
            ddLine = new StringBuffer().append(prcsInstance).append(fieldSep)

            .append(prcsType).append(fieldSep)

            .append(prcsName).append(fieldSep)   

            .append(serverNameRun).append(fieldSep)

            .append(oprId).append(fieldSep)

            .append(runDttm).append(fieldSep)

            .append(lastUpdDttm).toString();	
						
            // Rows with a null or blank status name are dropped and counted nowhere.
            if( statusName != null && statusName.trim().length() >0 ){
							
				ArrayList tmpList1 =(ArrayList)ddHashtable.get(statusName);
                                
				if( tmpList1 == null ){
					tmpList1 = new ArrayList();
					tmpList1.add(ddLine);
					ddHashtable.put(statusName,tmpList1);

									  	
				}else{
					tmpList1.add(ddLine);
					ddHashtable.put(statusName,tmpList1);
				}/////if( tmpList1 == null )

			} ///// if( statusName != null && statusName.trim().length() >0 ){

                           
            }
			// Resources are closed here and again in finally; closing an already closed JDBC
			// object has no effect.
			closeRs(myRs);
            closeStmt(myStmt);
            closeConn(myConn);
	    double ot_cnt=0;
			ArrayList returnList= new ArrayList();

			// Every slot starts at zero, so a status with no rows still reports 0.
			for(int i=0;i<20;i++){
				returnList.add(new Double(0));
			}
			Enumeration enm= ddHashtable.keys();
			while(enm.hasMoreElements()){
				String key=(String)enm.nextElement();
				
				ArrayList tmpList =(ArrayList)ddHashtable.get(key);

				if(tmpList==null ) tmpList =new ArrayList();
				double vCount= tmpList.size();
				// Names match case-insensitively: "Success" with three lines sets slot 12 to 3,
				// while unknown names "Foo" (2 lines) and "Bar" (1 line) add up to 3 in slot 19
				// and both go into otherProcs.
				if(key.equalsIgnoreCase("Initiated")){
					returnList.set(0,new Double(vCount));
				}else if(key.equalsIgnoreCase("Processing")){
					returnList.set(1,new Double(vCount));
				}else if(key.equalsIgnoreCase("Pending")){
					returnList.set(2,new Double(vCount));
				}else if(key.equalsIgnoreCase("Queued")){
					returnList.set(3,new Double(vCount));
				}else if(key.equalsIgnoreCase("Hold")){
					returnList.set(4,new Double(vCount));
				}else if(key.equalsIgnoreCase("Posting")){
					returnList.set(5,new Double(vCount));
				}else if(key.equalsIgnoreCase("Posted")){
					returnList.set(6,new Double(vCount));
				}else if(key.equalsIgnoreCase("Content Generated")){
					returnList.set(7,new Double(vCount));
				}else if(key.equalsIgnoreCase("Unable to Post")){
					returnList.set(8,new Double(vCount));
				}else if(key.equalsIgnoreCase("Blocked")){
					returnList.set(9,new Double(vCount));
				}else if(key.equalsIgnoreCase("Cancel")){
					returnList.set(10,new Double(vCount));
				}else if(key.equalsIgnoreCase("Cancelled")){
					returnList.set(11,new Double(vCount));
				}else if(key.equalsIgnoreCase("Success")){
					returnList.set(12,new Double(vCount));
				}else if(key.equalsIgnoreCase("Success with Warning")){
					returnList.set(13,new Double(vCount));
				}else if(key.equalsIgnoreCase("Not Successful")){
					returnList.set(14,new Double(vCount));
				}else if(key.equalsIgnoreCase("Resend")){
					returnList.set(15,new Double(vCount));
				}else if(key.equalsIgnoreCase("Restart")){
					returnList.set(16,new Double(vCount));
				}else if(key.equalsIgnoreCase("Delete")){
					returnList.set(17,new Double(vCount));
				}else if(key.equalsIgnoreCase("Error")){
					returnList.set(18,new Double(vCount));
				}else{
					ot_cnt+=vCount;
					otherProcs.add(key);
				}
					
			}
			// The last slot carries the total of all names that matched no named status.
			returnList.set(19, new Double(ot_cnt)); 
			
			addNewMeasure(returnList);
			
		} catch (Exception  e) {
                e.printStackTrace();
                System.out.println("Exception Occured in PepPrsStatusTest.computeMeasures():"+e.toString());
                logToErrorFile( "Exception Occured:",
                        "in PepPrsStatusTest",
                        "computeMeasure " + targetHost + " reportingName:" + reportingName + " Error:" + e.toString());
                return;
        } finally {
                closeRs(myRs);
                closeStmt(myStmt);
                closeConn(myConn);

                closeStmt(myDB2Stmt);
                closeConn(myDB2Conn);
              
        }
    }

    /**
     * Opens a Tds connection to host and port with the given credentials and fixed properties; any
     * failure is logged and returns null, which computeMeasures treats as no connection.
     */
    private SybConnection  getConnection(String host,String port,String user,String password) {
				SybConnection dBLConn=null;
                try{
                        Class.forName(driver);
                        String  cruedrip ="jdbc:sybase:Tds:" + host + ":" + port;
                        Properties props=new Properties();
                        props.put("user",user);
						props.put("password",password);
                        props.put("charset","iso_1");
                        props.put("IS_CLOSED_TEST","INTERNAL");
                        props.put("REPEAT_READ","false");
                        dBLConn = (SybConnection)DriverManager.getConnection(cruedrip, props);
						
						
						
                         // Auto-commit is turned off on the new connection before it is returned.
                         if (dBLConn!=null)
                                dBLConn.setAutoCommit(false);
                }
                catch(Exception e){
					logToErrorFile("Error :",
							   "Exception while Connection " ,e.toString());
                    e.printStackTrace();
					return null;
                }
                return dBLConn;
        }
	
	
    /**
     * Errors on close are silently ignored here, while the other close helpers print them.
     */
    private void closeRs(ResultSet rs){
        if(rs!=null){
            try{
                rs.close();
                rs=null;
            }catch(Exception ee){

            }
        }
    }

    private void closeStmt(Statement stmt){
        if(stmt!=null){
                try{
                stmt.close();
                stmt=null;
                }catch(Exception ex){
                    ex.printStackTrace();
                }   catch(Throwable ex){
                    ex.printStackTrace();
            }
        }
    }

    private void closeConn(Connection conn){

        if(conn!=null){
            try{
                conn.close();
                conn=null;
            }catch(Exception ex){
                ex.printStackTrace();
            }catch(Throwable ex){
                    ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces both tables with empty ones, so the next computeMeasures counts only rows it reads
     * itself.
     */
    public void freeTest() {

        ddHashtable          = new Hashtable();
		otherProcs = new ArrayList();


    }

    /**
     * Returns 0.0 for null, empty, "none" in any case, or text that does not parse as a double.
     */
    private double getDoubleValue(String v) {
    double  value = 0.0;

      if ((v != null) && (v.length() != 0) && (!v.equalsIgnoreCase("none"))) {
    try {
      value= Double.parseDouble(v);

    } catch (Exception nfe) {
      value = 0.0;
    }
      }
      return value;
    }//end of getDoubleValue()

    /**
     * Runs a single collection pass with an empty parameter table.
     */
    public static void main (String [] aArgv) {
        PepPrsStatusTest checkForCon       = null;

        checkForCon = new PepPrsStatusTest(aArgv);
        Hashtable aAttrList =new Hashtable();
        checkForCon.computeMeasures(aAttrList);

    }
}//end of class
