/*
 * Measures whether a JDBC query runs and how long it takes. The constructor reads the driver
 * class, URL, query and credentials from test parameters. Each computeMeasures call connects, runs
 * the query once and adds a two-value measure, keeping any error text for getErrorMessage.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class SqlResponseTest extends GenericTest{

	private final static int MEASURE_COUNT = 2;
	private String driver;
	private String url;
	private String query;
	private String user;
	private String password;
	private String errorMsg;

	public SqlResponseTest(String[] args){
		super(args);
		setMeasureCount(MEASURE_COUNT);
		driver = getValueForParam("jdbc_driver");
		url = getValueForParam("connection_url");
		query = getValueForParam("query");
		user = getValueForParam("user");
		password = getValueForParam("password");
	}
	
	public void computeMeasures(Hashtable hash){
		Statement stmt=null;
		ResultSet rs=null;
		Connection conn=null;
		double up=0, resptime = -5;
		errorMsg="";
		
		try{
			// The time covers driver loading, connecting, creating the statement and executing,
			// but not reading rows; e.g. 120 ms gives 0.12.
			long start = System.currentTimeMillis();
			Class.forName(driver);
			conn = DriverManager.getConnection(url, user, password);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			long end = System.currentTimeMillis();
			resptime = (end-start)/1000.0;
			up=1;
			
		}catch(Exception e){
			// On failure, up stays 0 and resptime stays -5, and the error text is logged and kept.
			errorMsg = e.toString();
			logToErrorFile("ERROR", entity, "driver=" + driver + " url=" + url + "\n" + errorMsg);
			e.printStackTrace();
		}finally{
			try{rs.close();}catch(Exception e){e.printStackTrace();}
			try{stmt.close();}catch(Exception e){e.printStackTrace();}
			try{conn.close();}catch(Exception e){e.printStackTrace();}
			rs=null;
			stmt=null;
			conn=null;
		}
		
		// Order is up, then response time, matching MEASURE_COUNT.
		ArrayList values = new ArrayList(MEASURE_COUNT);
		values.add(new Double(up));
		values.add(new Double(resptime));
		addNewMeasure(values);
	}

	public String getErrorMessage(){
		return errorMsg;
	}
}
