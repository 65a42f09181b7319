import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is a system test run against an Oracle database. This test has no
 * runtime component and is run only to collect an inventory of data files.
 */

public class OraDataFile_cf extends OraServerBase {
	
	String strDriver;
	String strDbHost;
	String strDbPort;
	String strOraSid;
	String strUserName;
	String strPassword;
	String strUrl;
	String strQuery;

	private int measureCount = 4;
	/**
	 * Initializations at time of construction
	 */
	public OraDataFile_cf(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		strDbHost=targetHost;
		strDbPort=portNo;
		strOraSid=getValueForParam("info");
		strUserName=getValueForParam("user");
		strPassword=getValueForParam("password");
		strDriver="oracle.jdbc.driver.OracleDriver" ;
		strUrl="jdbc:oracle:thin:@"+strDbHost +":" +strDbPort+":"+strOraSid;
		// Sizes are converted to kilobytes. The columns are later read back by their expression
		// labels, such as "MAXBYTES/1024".
		strQuery="SELECT FILE_NAME,TABLESPACE_NAME,BYTES/1024,MAXBYTES/1024 FROM DBA_DATA_FILES";
		setConfigInfoTestFlag(true);
		setSid(strOraSid);
	}

	/**
	 * Computes all the values that are constant for a test run in this method
	 */
	public void computeMeasures(Hashtable params) 
	{
		Hashtable valueList;
		Connection sqlCon=null;
		Statement stmt=null;
		ResultSet sqlResult=null;
		
		try {
			sqlCon=ConnectionManager.getConnection(entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);

			if(sqlCon == null) {
				return;
			}

			stmt=sqlCon.createStatement();
			sqlResult=stmt.executeQuery(strQuery);
			int totalCols =  sqlResult.getMetaData().getColumnCount();
			while(sqlResult.next())
			{   
				ArrayList objectlst=new ArrayList();
				String object_Name=sqlResult.getString("FILE_NAME");
				objectlst.add(checkNull(sqlResult.getString("TABLESPACE_NAME"),null));
				// The second value is a fixed "-", and the BYTES/1024 column is selected but never
				// reported.
				objectlst.add("-");
				// Only the maximum size goes out as a number; a file with no MAXBYTES value passes
				// through checkNull.
				objectlst.add(checkNull(sqlResult.getString("MAXBYTES/1024"),null));
				addNewMeasure(object_Name,objectlst);
			}		
		}catch(Exception e) {
			// Any query failure marks the whole inventory as a configuration error.
			configError = true;
			e.printStackTrace();
		} finally {
			try {
				if(sqlResult!=null)
					sqlResult.close();
				if(stmt!=null)
					stmt.close();
				if(sqlCon!=null)
					sqlCon.close();
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	public static void main(String[] args) {
		OraDataFile_cf Obj=new OraDataFile_cf(args);
		Obj.computeMeasures(new Hashtable());
	}

}
