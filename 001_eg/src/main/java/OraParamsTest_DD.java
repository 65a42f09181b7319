/*
 * Produces the detail view behind the count: one line per non-default parameter, holding its name
 * and value joined by fieldSep, then uploads those lines. It connects directly through the Oracle
 * thin driver. It reuses the SID, credentials and multitenant/CDB flags of the OraParamsTest
 * passed in, so its choices follow that test's last computeMeasures call.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class OraParamsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	public OraParamsTest_DD(String testName)
	{
		super(testName);
	}
 	
	public void Non_default_params_dd(String methodName,String measureName,String targetHost, String reportingName,
								String portNo,String siteName,String info,String msmtHost,
								String msmtTime,String state,EgTest test)
	{
		OraParamsTest oraTest = (OraParamsTest)test;	
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			Class.forName("oracle.jdbc.driver.OracleDriver");
	        String dbURL="";
	        
	        // A multitenant database is addressed by service name and any other by SID. For host
	        // db1, port 1521 and SID ORCL, this gives @db1:1521/ORCL versus @db1:1521:ORCL.
	        if(oraTest.isMultitenantDb){
	        	if(oraTest.isCDB){	        		
	        		return;
	        	}
	        	dbURL = "jdbc:oracle:thin:@" + targetHost + ":" + portNo + "/" + oraTest.oraSid;
	        }
	        else{
	        	dbURL = "jdbc:oracle:thin:@" + targetHost + ":" + portNo + ":" + oraTest.oraSid;
	        }				
               conn = DriverManager.getConnection(dbURL, oraTest.userName, oraTest.userPasswd);
               
			stmt=conn.createStatement();
			String q="SELECT NAME,VALUE FROM V$PARAMETER WHERE ISDEFAULT='FALSE'";
			rs = stmt.executeQuery(q);
			ArrayList resultList = new ArrayList();
			while ( rs.next() ) 
			{
				String paramName = rs.getString(1);
				String paramValue = rs.getString(2);
				// A missing, empty or literal "null" value becomes "-", so every line carries a
				// value after the separator.
				if (paramValue ==null || paramValue.length()==0 || paramValue.equalsIgnoreCase("null"))
				    paramValue = "-";
				resultList.add(paramName+fieldSep+paramValue);
			}
			rs.close();
			stmt.close();
			conn.close();
			int numRows = resultList.size();
			// With no rows, no lines are added and nothing is uploaded.
			if (numRows == 0) return;
			for (int i=0; i < numRows; i++)
				addLine((String)resultList.get(i));

		}
		catch (Exception e){
			try{if (rs != null) rs.close();}catch (Exception e1) {}
			try{if (stmt != null) stmt.close();}catch (Exception e1) {}
			try{if (conn != null) conn.close();}catch (Exception e1) {}
			e.printStackTrace();
			logToErrorFile("Error", "Exception while collecting non-default parameters");
			return;
		}
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus) 
				return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	
}
