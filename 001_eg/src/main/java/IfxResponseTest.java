/*
 * Times a configured query, measuring connection setup plus execution, and records two values:
 * status 100 on success or 0 on failure, and the elapsed seconds or -1.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxResponseTest extends GenericTest{

    private static final int i_measureCount = 2;
    private String instance;
    private String db;
    private String user;
    private String pwd;
    private String query = "";
    public String dblocale;
    public String clientlocale = "none";

     public IfxResponseTest(String[] params){
	 super(params);
	 setMeasureCount(i_measureCount);
	 instance = getValueForParam("instance");
	 db = getValueForParam("db");
	 user = getValueForParam("user");
	 pwd = getValueForParam("password");
	 query = getValueForParam("query");
	 dblocale = getValueForParam("dblocale");
	 clientlocale = getValueForParam("clientlocale");

	 if(dblocale == null){
	    dblocale = "none";
	 } 
	 if(clientlocale == null){
	    clientlocale = "none";
	 }
     }

     public void computeMeasures(Hashtable params){
	 // With no query or a blank one, the method returns and nothing is recorded.
	 if(query == null || query.trim().length() == 0){
	     return;
	 }
	 Statement st = null;
	 ResultSet rs = null;
	 Connection conn = null;
	 double txStatus = 0;
	 double responseTime = -1;

	 InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,instance,db,user,pwd,dblocale,clientlocale);
	 try{
	     // The timer starts before getConnection, so the measured time includes connecting.
	     long startTime = System.currentTimeMillis();
	     conn = db_helper.getConnection();
	     if(conn != null){
		 st = conn.createStatement();
		 rs = st.executeQuery(query);
		 long endTime = System.currentTimeMillis();
		 // Set only after executeQuery returns, and no rows are fetched; on an exception or a null
		 // connection, status stays 0 and time stays -1.
		 txStatus = 100;
		 // Milliseconds are converted to seconds, so 1250 ms gives 1.25.
		 responseTime = (double) (endTime - startTime) /1000;
		 
	     }
	 }catch(Exception e){
	     e.printStackTrace();
	 }finally{
	     db_helper.closeRs(rs);
	     db_helper.closeStmt(st);
	 }
	 ArrayList values = new ArrayList(i_measureCount);
	 values.add(new Double(txStatus));
	 values.add(new Double(responseTime));
	 // Recorded even when the query failed, so a failure shows up as status 0.
	 addNewMeasure(values);

	 db_helper.closeConn(conn);
    }
}
