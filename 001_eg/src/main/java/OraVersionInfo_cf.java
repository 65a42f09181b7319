/*
 * Reads the rows of v$version and reports five component banners (Oracle, PL/SQL, CORE, TNS,
 * NLSRTL) as one measure of five values. The constructor pulls host, port, SID, user and password
 * from the inherited test parameters and checks each in turn. computeMeasures then connects
 * through ConnectionManager, sorts each banner row into its slot by prefix and passes the list to
 * addNewMeasure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraVersionInfo_cf extends GenericTest {

  String strQuery ="select banner from v$version";
  String strDriver="oracle.jdbc.driver.OracleDriver";
  String strDbHost;
  String strDbPort;
  String strOraSid;
  String strUserName;
  String strPassword;

  public static void main(String args[]){
	 OraVersionInfo_cf test = new OraVersionInfo_cf(args);

	 //Just created to pass to computeMeasures
	 Hashtable hashtable= new Hashtable();
	 test.computeMeasures(hashtable);
  }


  public OraVersionInfo_cf(String args[]) {
		super(args);
         setMeasureCount(5);
	 setConfigInfoTestFlag(false);
	 strOraSid = getValueForParam("info");
	 setSid(strOraSid);
	 // The checks stop at the first null or empty value. The exception is only printed, so
	 // construction still completes, with the fields not yet read left null.
	 try{
	  strDbHost = targetHost;
	  if(strDbHost == null)
	   	throw new Exception("Db Host cannot be null");
	  if(strDbHost.length() == 0)
	  	throw new Exception("Db Host cannot be empty");
	  strDbPort = portNo;
	  if(strDbPort  == null)
	  	throw new Exception("Db Port cannot be null");
	  if(strDbPort.length() == 0)
	    throw new Exception("Db Port cannot be empty");
	  strOraSid = getValueForParam("INFO");
	  if(strOraSid == null)
	  	throw new Exception("Oracle sid cannot be null");
	  if(strOraSid.length() == 0)
	  	throw new Exception("Oracle sid cannot be empty");
	  strUserName = getValueForParam("USER");
	  if(strUserName == null)
	  	throw new Exception("User name cannot be null");
	  if(strUserName.length() == 0)
	  	throw new Exception("User name cannot be empty");
	  strPassword = getValueForParam("PASSWORD");
	  if(strPassword == null)
	  	throw new Exception("Password connot be null");
	  if(strPassword.length() == 0)
	    throw new Exception("Password cannot be empty");
	 }catch(Exception ex){
       ex.printStackTrace();
	  }
  }

    public void computeMeasures(Hashtable params){
	  String strUrl = "jdbc:oracle:thin:@"+ strDbHost +":"+strDbPort +":"+strOraSid;
	  Connection oraConnection = null;
	  Statement stmt = null;
	  ResultSet rs  = null;
	  String strOracle	= "-";
	  String strPLSQL	= "-";
	  String strTNS		= "-";
	  String strNLSRTL	= "-";
	  String strCORE	= "-";
	  try{
		  oraConnection = ConnectionManager.getConnection(entity,strDbHost,strDbPort,strOraSid,strUserName,strPassword,debug);
		  // No connection means no measure is added for this run.
		  if(oraConnection == null)
		    return;
		  stmt = oraConnection.createStatement();
		  rs = stmt.executeQuery(strQuery);
		  String strOut = "";
		  while(rs.next()){
			strOut = rs.getString(1);
			// Tabs become spaces before the prefix checks. A row matching none of the prefixes is
			// ignored, and a later row with the same prefix replaces an earlier one; a component
			// never seen keeps "-".
			strOut = strOut.replace('\t',' ');
			if(strOut.startsWith("Oracle")){
	    		 strOracle = strOut;
			}
			if(strOut.startsWith("PL/SQL")){
	    		strPLSQL = strOut;
			}
			if(strOut.startsWith("CORE")){
	    		strCORE	= strOut;
			}
			if(strOut.startsWith("TNS")){
				strTNS	= strOut;
			}
			if(strOut.startsWith("NLSRTL")){
				strNLSRTL = strOut;
			}

		  }

		 // The order here decides which of the five measure positions each banner fills, matching
		 // setMeasureCount(5).
		 ArrayList arrList = new ArrayList();
		 arrList.add(strOracle);
		 arrList.add(strPLSQL);
		 arrList.add(strCORE);
		 arrList.add(strTNS);
		 arrList.add(strNLSRTL);
		 addNewMeasure(arrList);

	  }catch(Exception e){
	  	 e.printStackTrace();
	  	 // A query failure sets configError instead of adding a measure.
	  	 configError = true; 
	  }
          finally{
	    try{
		  if(rs!= null)
		    	rs.close();
          if(stmt != null)
	    	stmt.close();
          if(oraConnection != null)
	    	oraConnection.close();
        }catch(Exception e){
		e.printStackTrace();
		}
	 }

   }

}
