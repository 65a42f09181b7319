/*
 * Produces a detail listing of non-locally-managed tablespaces. Nonlocal_managed_TS_dd reuses the
 * SID and credentials of the OraTsParamsTest it is given and queries every column of those
 * tablespaces over a direct thin JDBC connection. It then adds one separator-joined line per row
 * and uploads the lines.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class OraTsParamsTest_DD extends EgTest_DD{
    
    boolean uploadStatus = false;
    
    public OraTsParamsTest_DD(String eName)
    {
	super(eName);
    }
    
    public void Nonlocal_managed_TS_dd(String methodName, String measureName,
    String targetHost, String reportingName, String portNo,
    String siteName, String info, String msmtHost, String msmtTime,
    String state, EgTest test) 
    {	
	System.out.println("OraTsParamsTest_DD.class called");
	// The cast is outside the try, so a test of another type throws ClassCastException to the
	// caller.
	OraTsParamsTest otpt = (OraTsParamsTest)test;
	Connection connection = null;
	Statement statement = null;
	ResultSet rs = null;
	
	try
	{
	    Class.forName("oracle.jdbc.driver.OracleDriver");
	    // URL form is host:port:SID, taking the SID from the passed test.
	    connection = DriverManager.getConnection(
	    new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":"+otpt.oraSid),otpt.userName, otpt.userPasswd);
	    statement = connection.createStatement();
	    rs = statement.executeQuery("SELECT * FROM DBA_TABLESPACES WHERE EXTENT_MANAGEMENT <> 'LOCAL'");
	    ArrayList res = new ArrayList();
	    // Only the first 13 columns are joined with fieldSep; a result with fewer columns makes
	    // getString throw, and the catch path runs.
	    while (rs.next()) {
		String str1 = rs.getString(1);
		String str2  = rs.getString(2);
		String str3 = rs.getString(3);
		String str4 = rs.getString( 4);
		String str5 = rs.getString(5);
		String str6 = rs.getString(6);
		String str7 = rs.getString( 7);
		
		String str8 = rs.getString(8);
		String str9 = rs.getString(9);
		String str10 = rs.getString( 10);
		
		String str11 = rs.getString(11);
		String str12 = rs.getString(12);
		String str13 = rs.getString( 13);
		
		String otpStat = str1+fieldSep+str2+fieldSep+str3+fieldSep+str4+fieldSep+str5+fieldSep+str6
		+fieldSep+str7+fieldSep+str8+fieldSep+str9+fieldSep+str10+fieldSep+str11+fieldSep+str12
		+fieldSep+str13;
		res.add(otpStat);
	    }
	    rs.close();
	    statement.close();
	    connection.close();
	    int count = res.size();
	    // With no matching tablespaces nothing is added and nothing is uploaded.
	    if(count == 0){
		return;
	    }
	    else{
		for(int i = 0; i < count; i++)
		{
		    String dt = (String)res.get(i);
		    addLine(dt);
		}
	    }
	} catch (Exception e) { 
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while querying tablespaces");
	    try {
		if (rs != null) {
		    rs.close();
		}
	    } catch (Exception e2) {}
	    try {
		if (statement != null) {
		    statement.close();
		}
	    } catch (Exception e2) {}
	    try {
		if (connection != null) {
		    connection.close();
		}
	    } catch (Exception e2) {}
	    return;
	}
	
	// The upload is not reached after a query failure, because the catch above logs, closes the
	// resources and returns.
	try { 
	    // uploadStatus keeps the latest upload outcome; an exception here leaves it unchanged.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);        
	} catch(Exception e){
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	}
    }
}
