/*
 * Lists the control files of an Oracle database. The constructor collects host, port, sid, user
 * and password, and computeMeasures connects through ConnectionManager, queries v$controlfile and
 * adds one measure per returned path. A null connection produces no measures and no error flag,
 * and the finally block closes whatever was opened.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraControlFiles_cf	extends GenericTest{

	String strQuery = "select name from v$controlfile";
	String strDriver = "oracle.jdbc.driver.OracleDriver";
	String strDbHost;
	String strDbPort;	
	String strOraSid;
	String strUserName;
	String strPassword;
	
	public OraControlFiles_cf(String[] args) {
		super(args);
		setMeasureCount(2);
		setConfigInfoTestFlag(true);	
		// strOraSid is first read from "info" and passed to setSid, then overwritten from "Info"
		// below; the connection uses the second value.
		strOraSid = getValueForParam("info");
		setSid(strOraSid);
		try{
			strDbHost = this.targetHost;
			// The first missing or empty value throws, so later fields stay null; the catch only
			// prints the trace, and construction still completes.
			if(strDbHost==null)
				throw new Exception("Db Host cannot be null");
			else if(strDbHost.length()==0)
				throw new Exception("Db Host cannot be empty");

			strDbPort = this.portNo;
			if(strDbPort==null)
				throw new Exception("Db Port cannot be null");
			else if(strDbPort.length()==0)
				throw new Exception("Db Port cannot be empty");
							
			strOraSid = getValueForParam("Info");
			if(strOraSid==null)
				throw new Exception("Oracle sid cannot be null");
			else if(strOraSid.length()==0)
				throw new Exception("Oracle sid cannot be empty");
		
			strUserName = getValueForParam("USER");
			if(strUserName==null)
				throw new Exception("User name cannot be null");
			else if(strUserName.length()==0)
				throw new Exception("User name cannot be empty");
	 	
			strPassword = getValueForParam("PASSWORD");
			if(strPassword==null)
				throw new Exception("Password connot be null");
			else if(strPassword.length()==0)
				throw new Exception("Password cannot be empty");
		
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}

	public void computeMeasures(Hashtable ht) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs=null;
		try {
			conn = ConnectionManager.getConnection( entity, strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);
			if(conn != null) {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(strQuery);
				int nRow = 1;
				// The separator of the JVM running this test is used along with '/' and '\\',
				// so names stored on either kind of server are split; names without any are skipped.
				String strFileSeparator = System.getProperties().getProperty("file.separator");
				while(rs.next()) {
					ArrayList list = new ArrayList();
					String strControlFileName = rs.getString(1);
					// Takes the last separator of any kind, e.g. "/u01/oradata/control01.ctl"
					// gives "control01.ctl" and "C:\ora\CONTROL01.CTL" gives "CONTROL01.CTL".
					int nIndexToSlach = Math.max(strControlFileName.lastIndexOf(strFileSeparator),
							Math.max(strControlFileName.lastIndexOf('/'), strControlFileName.lastIndexOf('\\')));
					if(nIndexToSlach<0)  // skip names without a file separator
						continue;
					String strTemp = strControlFileName.substring(nIndexToSlach+1);
					list.add(strControlFileName);
					// Each measure is named by the bare file name and carries the full path as its
					// single value; two files with the same name in different directories give two
					// measures with the same name.
					addNewMeasure(strTemp, list);
				}
			}
		}
		catch(Exception ex){
			// Any failure in connecting or querying marks the run as a configuration error; rows
			// already added stay added.
			this.configError = true;
			ex.printStackTrace();
		}
		finally{
			try {
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
				if(conn!=null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		OraControlFiles_cf ora = new OraControlFiles_cf(args);
		ora.computeMeasures(new Hashtable());
	}
}
