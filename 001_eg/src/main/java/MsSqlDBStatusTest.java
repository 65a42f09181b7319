/*
 * Reads each database's state, user-access mode, recovery model and log-reuse-wait code from
 * sys.databases, reports the state as a numeric measure per database, and stores the other three
 * codes as text detail rows keyed by database name. The constructor cleans up the parameters,
 * resolves the host and sets up the connection options once. Each computeMeasures call then checks
 * the server version on the first call only, opens a new connection, walks the result rows, and
 * closes the result set, statement and connection in finally. Detail rows build up in
 * sqlDbStatusTableDD until freeTest replaces the table.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlDBStatusTest extends GenericTest{
   private static final int i_measureCount = 1;
   public Hashtable sqlDbStatusTableDD = new Hashtable();
   private String user = new String("");
   private String passwd = new String("");
   private String instance = new String("");
   private String domain = new String("");
   private String ssl = "false";
   private boolean isNTLMv2 = false;
   public String useoption = "";
   private boolean firstTime = true;
   private Properties infoProperties;
   /**
    * fieldSep is static, so all instances share it; the first constructor that finds it empty
    * fills it while holding a lock on sync0.
    */
   private static String fieldSep = new String("");
   private static String sync0 = new String("x");
   private boolean validCheckDone=false;
   private boolean isvalidTest=false;
   private boolean isMessageLogged=false;

   public MsSqlDBStatusTest(String[] args) {
      super(args);
      setMeasureCount(i_measureCount);
      this.isNewDynamicInfoTest = true;
      this.user = getValueForParam("user");
		this.passwd = getValueForParam("password");
		this.instance = getValueForParam("instance");
	  	this.domain = getValueForParam("domain");
	  	this.ssl = getValueForParam("ssl");
      // Parameters given as null, "NULL" or "none" (in any case) become empty strings before they
      // are passed to the connection calls.
      if(this.user == null || this.user.equalsIgnoreCase("NULL") || this.user.equalsIgnoreCase("none"))
			this.user = "";
		if(this.passwd == null || this.passwd.equalsIgnoreCase("NULL") || this.passwd.equalsIgnoreCase("none"))
			this.passwd = "";
		if(this.instance == null || this.instance.equalsIgnoreCase("NULL") || this.instance.equalsIgnoreCase("none"))
			this.instance = "";
		if(this.domain == null || this.domain.equalsIgnoreCase("NULL") || this.domain.equalsIgnoreCase("none"))
			this.domain = "";
		// Double-checked: the outer test skips the lock once the separator is set, and the inner
		// test stops a thread that waited on the lock from fetching it a second time.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
				}
			}
		}
		// Only "true", "yes" or "y", trimmed and in any case, turn NTLMv2 on; null or any other
		// text leaves it off.
		String str = getValueForParam("isntlmv2");
		if (str != null && ((str.trim().equalsIgnoreCase("true"))||str.trim().equalsIgnoreCase("yes")||str.trim().equalsIgnoreCase("y"))) {
			this.isNTLMv2 = true;
		} else {
			this.isNTLMv2 = false;
		}
		// "y" and "yes" are rewritten to "true"; any other value, including "true" itself, passes
		// through unchanged.
		if((ssl != null) && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
			ssl = "true";
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
      useoption = ConnectionManager.establishConnection(entity, targetHost, user, passwd, instance, "master", portNo, ssl, isNTLMv2, domain, debug);
  	  infoProperties = ConnectionManager.getProperties(user , passwd, domain, isNTLMv2);
  	  this.needAgentlessDD=true;
   }

   public void computeMeasures(Hashtable params){
	// The version check result is cached for the life of the object; when the server is not
	// supported, the info message is logged once and every call returns here without querying.
	if (!validCheckDone) {
			isvalidTest = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug);
			validCheckDone=true;
	}
	if (!isvalidTest) {
			if(isMessageLogged==false){
			isMessageLogged=true;
			this.logToErrorFile("Info :"," MsSqlDBStatusTest support from MsSql server 2005 onwards ",targetHost);
			}
			this.isNewDynamicInfoTest = true;
			return;
	}
	// These values are declared outside the loop; the text values are reset for each database, so
	// a code not listed below leaves its text empty.
	String access = "";
	// The -5 start values are overwritten from each row before they are used.
	int user_access = -5;

	int state = -5;
	String recovery = "";
	int recovery_model = -5;
	String log = "";
	int log_reuse_wait = -5;
	Statement statement = null;
	ResultSet directory = null;

	Connection con = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug);
      if(con == null){
      this.logToErrorFile("ERROR:",entity," connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance);
      return;
      }
      try{
      statement = con.createStatement();
      }
      catch (Exception e) {
         this.logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());
         closeConn(con);
         e.printStackTrace();
         return;
      }
      try{
     
	// Columns are read by position, so the getString/getInt indexes below must follow this select
	// list order.
	directory = statement.executeQuery("select name as dbname,state, user_access, recovery_model , log_reuse_wait   from sys.databases");
	while (directory.next()){
	String dbname = directory.getString(1);
		state = directory.getInt(2);
		user_access = directory.getInt(3);
		recovery_model = directory.getInt(4);
		log_reuse_wait = directory.getInt(5);
		access = "";
		recovery = "";
		log = "";
	ArrayList dbvalue = new ArrayList();
	// Only state becomes the measure value; the other three codes go into the detail text.
	dbvalue.add(new Double(state));

			// For example, user_access 1 gives "SINGLE_USER specified"; a code outside 0 to 2
			// leaves access empty.
			if (user_access == 0)
			access = "MULTI_USER specified";
else if (user_access == 1)
			access = "SINGLE_USER specified";
		else if (user_access == 2)
			access = "RESTRICTED_USER specified";
		if (recovery_model == 1)
			recovery = "FULL";
		else if
	 (recovery_model == 2)
		recovery = "BULK_LOGGED";
	 else if (recovery_model == 3)
			recovery = "SIMPLE";
		if (log_reuse_wait == 0)
	  log = "Nothing";
else if (log_reuse_wait == 1)
			log = "Checkpoint";
		else if (log_reuse_wait == 2)
			log = "Log backup";
		// This chain starts a new if rather than continuing the else chain, but each code matches
		// at most one branch, so the result is the same; code 4 skips the first chain and sets
		// "Active transaction" here.
		if (log_reuse_wait == 3)
			log = "Active backup or restore";
else if (log_reuse_wait == 4)
		   	log = "Active transaction"; else if (log_reuse_wait == 5)
			log = "Database mirroring";
if (log_reuse_wait == 6)
			log = "Replication";
		else if (log_reuse_wait == 7)
			log = "Database snapshot creation";
	else if (log_reuse_wait == 8)
			log = "Log Scan";
		else if (log_reuse_wait == 9)
			log = "Other (transient)";

     addNewMeasure(dbname,dbvalue);
      // For example, codes 0, 3 and 0 give "MULTI_USER specified", "SIMPLE" and "Nothing" joined
      // by fieldSep.
      String ddInfo=access + fieldSep + recovery + fieldSep + log;
     // A database name already in the table gets another row appended, so its list grows on each
     // run until freeTest clears it.
     if(sqlDbStatusTableDD != null && sqlDbStatusTableDD.size()>0 && sqlDbStatusTableDD.containsKey(dbname)){
      ArrayList temp = (ArrayList) sqlDbStatusTableDD.get(dbname);
      temp.add(ddInfo);
      sqlDbStatusTableDD.put(dbname,temp);
      }
      else{
      ArrayList temp = new ArrayList();
      temp.add(ddInfo);
      sqlDbStatusTableDD.put(dbname,temp);
      }

    }
     }
     catch(Exception e){
     this.logToErrorFile("Error :",entity  +" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());
     e.printStackTrace();
     return;
     }
   finally {
         if(directory != null)
             closeRs(directory);
         if (statement != null) {
             closeStmt(statement);
     }
     if (con != null) {
         closeConn(con);
     }
     }
  }
   public void freeTest(){
    sqlDbStatusTableDD = new Hashtable();
   }
/**
 * Errors while closing are swallowed here, while closeStmt and closeConn print the stack trace.
 */
private void closeRs(ResultSet rs) {
		if (rs!=null) {
			try {
				rs.close();
				rs = null;
				}
				catch (Exception se) {
				}
		}
	}
	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			try {
				 stmt.close();
				 stmt = null;
			 }
			catch (Exception sqle) {
				sqle.printStackTrace();
				}
			catch(Throwable th) {
				th.printStackTrace();
				}
		}
	}
	private void closeConn(Connection con) {
		if (con != null) {
			try {
				con.close();
				con = null;
				}
			catch (Exception sqle) {
				sqle.printStackTrace();
			}
			catch(Throwable th) {
				th.printStackTrace();
			}
		}
	}
/**
 * Builds the test from the command-line arguments and runs one measurement with an empty parameter
 * table.
 */
public static void main(String args[]){
  MsSqlDBStatusTest msdb = new MsSqlDBStatusTest(args);
  msdb.computeMeasures(new Hashtable());
  }
}
