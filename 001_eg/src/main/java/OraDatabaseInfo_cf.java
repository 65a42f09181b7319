/*
 * Reports the database name, creation time, log mode and open mode from v$database as
 * configuration measures, with one measure per returned row keyed by name. The constructor reads
 * the host, port, SID, user and password and checks that each is present and non-empty.
 * computeMeasures opens a connection, runs the query and closes its resources in finally.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDatabaseInfo_cf extends GenericTest {

  String strQuery = "select name,created,log_mode,open_mode from v$database";
  String strDriver = "oracle.jdbc.driver.OracleDriver";
  String strDbHost;
  String strDbPort;
  String strOraSid;
  String strUserName;
  String strPassword;

  public OraDatabaseInfo_cf(String[] args) {
    super(args);

    setMeasureCount(4);
	setConfigInfoTestFlag(true);	 
	// The SID passed to setSid is read under "info"; the value used for the connection is reread
	// below under "INFO".
	strOraSid=getValueForParam("info");	
	setSid(strOraSid);

	// Checks stop at the first missing or empty value. The exception is only printed, so the
	// object is still built and later fields stay null.
	try {
      strDbHost = targetHost;
      if ( strDbHost == null ) {
        throw new Exception("Db Host cannot be null");
      }
      if ( strDbHost.length() == 0 ) {
          throw new Exception("Db Host cannot be empty");
      }
      strDbPort = portNo;
      if ( strDbPort == null ) {
        throw new Exception("Db Port cannot be null");
      }
      if ( strDbPort.length() == 0 ) {
        throw new Exception("Db Port cannot be empty");
      }
      strOraSid = getValueForParam("INFO");
      if ( strOraSid == null ) {
        throw new Exception("Oracle sid cannot be null");
      }
      if ( strOraSid.length() == 0 ) {
        throw new Exception("Oracle sid cannot be empty");
      }
      strUserName = getValueForParam("USER");
      if ( strUserName == null ) {
        throw new Exception("User name cannot be null");
      }
      if ( strUserName.length() == 0 ) {
        throw new Exception("User name cannot be empty");
      }
      strPassword = getValueForParam("PASSWORD");
      if ( strPassword == null ) {
        throw new Exception("Password connot be null");
      }
      if ( strPassword.length() == 0 ) {
        throw new Exception("Password cannot be empty");
      }
    }catch ( Exception e ) {
      e.printStackTrace();
    }
  }

	public void computeMeasures(Hashtable params) {
	
	  Connection sqlCon=null;
	  Statement stmt=null;
	  ResultSet sqlResult=null;
	  
	  try {
	      // A null connection ends the run with no measures and without setting configError.
	      sqlCon=ConnectionManager.getConnection(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);
	      if(sqlCon == null)
	    	  return;
	      stmt=sqlCon.createStatement();
		  sqlResult=stmt.executeQuery(strQuery);  
		  int count = 1;
		  String object_Name="";
		  while(sqlResult.next())
		  {   
			  ArrayList objectlst=new ArrayList();
			  // Column 1 (name) is the key; columns 2 to 4 are added in order: created, log_mode,
			  // open_mode.
			  object_Name=sqlResult.getString(1);
			  objectlst.add(sqlResult.getString(2));
			  objectlst.add(sqlResult.getString(3));
			  objectlst.add(sqlResult.getString(4)); 			
			  addNewMeasure(object_Name,objectlst);
		  }   		  
      	 }
 
      catch(Exception ex) {
      	// Any failure while connecting or querying marks the run as a configuration error.
      	configError = true;
      	ex.printStackTrace();	
      }

      finally {
  		try {
  			if(sqlResult!=null)
  			sqlResult.close();
  			if(stmt!=null)
  			stmt.close();
  			if(sqlCon!=null)
  			sqlCon.close();
  		  
  		} catch(Exception e) {
  			e.printStackTrace();
  		}
      }  
		
  }  
  
   public static void main(String[] args) {
 }//end main
}
