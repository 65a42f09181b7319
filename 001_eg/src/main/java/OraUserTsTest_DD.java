/*
 * Builds detail lines listing each account other than SYS and SYSTEM whose default or temporary
 * tablespace is SYSTEM, then uploads them. It reads the SID and credentials from the OraUserTsTest
 * instance passed in and connects directly through the Oracle thin driver. It collects one line
 * per row and closes the JDBC objects, and only then adds the lines and calls uploadResults.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class OraUserTsTest_DD extends EgTest_DD{
  boolean uploadStatus = false;

  public OraUserTsTest_DD(String s){
    super(s);
  }


  public void System_TS_users_dd(String methodName,String measureName,String targetHost,
                              String reportingName,String portNo,String siteName,
                              String info,String msmtHost,String msmtTime,String state,
                              EgTest test){
    System.out.println("OraUserTsTest_DD is called");
    OraUserTsTest test2 = (OraUserTsTest)test;

    Connection con = null;
    Statement stmt = null;
    ResultSet rs   = null;
    try{
      Class.forName("oracle.jdbc.driver.OracleDriver");
      // The host and port are taken from targetHost and module, not from the test's own fields.
      String dbURL = new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":"+test2.oraSid);
      con = DriverManager.getConnection(dbURL,test2.userName,test2.userPasswd);
      stmt = con.createStatement();
      // Only SYS and SYSTEM are excluded here, so accounts such as OUTLN or MGMT_VIEW can appear
      // in these lines while the count in OraUserTsTest leaves them out.
      rs = stmt.executeQuery("SELECT USERNAME,DEFAULT_TABLESPACE,TEMPORARY_TABLESPACE FROM DBA_USERS WHERE USERNAME NOT IN"+
                            "('SYS','SYSTEM') AND (DEFAULT_TABLESPACE='SYSTEM' OR TEMPORARY_TABLESPACE='SYSTEM')");
	    ArrayList userTsList = new ArrayList();

      while(rs.next()){
        String username = rs.getString(1);
		    String defaultTS = rs.getString(2);
		    String tempTs = rs.getString(3);
		    String line = new String(username+fieldSep+defaultTS+fieldSep+tempTs);
		    userTsList.add(line);
      }//while
      // Each object is nulled after closing so the finally block does not close it again.
      rs.close(); rs = null;
	    stmt.close(); stmt = null;
      con.close(); con = null;

	    int userTsCount = userTsList.size();
	    // With no rows the method returns before the upload, though the finally block still runs.
	    if(userTsCount==0)
         return;
	    for(int i=0;i<userTsCount;i++){
         addLine((String)userTsList.get(i));
	    }//For
    }catch(Exception e){
      e.printStackTrace();
      logToErrorFile("Error", "Exception while querying users");
      return;
    }
    finally{
      try{
        if(rs!=null)
          rs.close();
      }catch(Exception e){}
      try{
        if(stmt!=null)
          stmt.close();
      }catch(Exception e){}
      try{
        if(con!=null)
          con.close();
      }catch(Exception e){}
    }//finally
    try{
      uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
      if(!uploadStatus){
      }
    }catch(Exception e){
      e.printStackTrace();
      logToErrorFile("Error","Exception while uploading");
    }
  }//System_TS_users_dd

}//OraUserTsTest_DD Class
