/*
 * Collects a count of data-file headers that need recovery or report an error, then a per-file
 * breakdown across all instances of an Oracle cluster. The constructor normalises the connection
 * parameters and loads the shared field separator. computeMeasures opens one connection and reuses
 * one statement for both queries. It stores the count as the single measure through addNewMeasure
 * and builds one separator-joined line per matching file in ddMeasures. OraRacDatFileErTest_DD
 * reads ddMeasures afterwards, so it sees only what the most recent computeMeasures call left
 * there.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacDatFileErTest extends GenericTest {

	/**
	 * username, password and oraSid end up as empty strings when the parameter is absent or is
	 * given as NULL or none, in any letter case.
	 */
	private String username = "";
 	private String password = "";
 	private String oraSid = "";
 	
 	/**
 	 * Public so the detailed-diagnosis class can read it. It is replaced with a fresh list at the
 	 * start of every computeMeasures call, so it never carries lines from an earlier run.
 	 */
 	public ArrayList ddMeasures = new ArrayList();
 	 	
	/**
	 * Stays true only when a usable service name was supplied. getOraClstrConn receives both this
	 * flag and serviceName.
	 */
	private boolean service =true;
	private String serviceName = "";
 	/**
 	 * Static monitor shared by every instance, used only to guard the one-time load of fieldSep.
 	 */
 	private static String syncLock = new String("x");
	/**
	 * Static, so the first constructor that finds it empty loads it and all later instances reuse
	 * that value.
	 */
	private static String fieldSep = new String("");
 	
	private double defValue=-1.0;

	public OraRacDatFileErTest(String myArgs[])
	{
		super(myArgs);
		// One measure: the count that computeMeasures passes to addNewMeasure as a one-element
		// list.
		setMeasureCount(1);

		// Now initialize variables
		username = getValueForParam("username");
		// Falls back to the user parameter only when username is not given at all.
		if(username == null) username = getValueForParam("user");
		
		password = getValueForParam("password");
 		oraSid = getValueForParam("orasid");
 		serviceName = getValueForParam("servicename");
 		
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) username = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) password = "";
 		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) oraSid = "";
 		 		
 		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
 			 service=false;		 		
 		
 		// the separator is loaded once and shared by all instances
 		if(fieldSep.length() == 0)  {
			synchronized(syncLock)  {
				// The length is checked again inside the lock because a thread that waited here
				// may find that another thread has already loaded the separator.
				if(fieldSep.length() == 0) fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			}
		} 
 		
 		needAgentlessDD = true;
	} // end of constructor

	/*
	Counts the data files that need recovery or report an error and
	collects one detailed diagnosis line per such data file.
	*/
		
	public void computeMeasures(Hashtable params)
 	{
 		// Declared outside the try so the finally block can close whatever was opened, whichever
 		// path the method leaves by.
 		Connection conn = null;
		
 		Statement stmt = null;
 		
 		ResultSet rset = null;
 		ResultSet ddRset = null;
 		
 		// Returns exactly one row. The unquoted alias comes back in upper case, which is why the
 		// column is read as L_MISSING_MEDIA_FILES.
 		String queryStmt = "SELECT count(file#) l_missing_media_files FROM v$datafile_header " + "WHERE recover ='YES' OR error is not null";
 		
 		// The gv$ view spans every cluster instance. inst_id is prefixed with the literal text DB0
 		// through ||, so instance 2 is reported as DB02.
 		String queryDD = "SELECT 'DB0'||inst_id as inst_id, FILE# as fileno, STATUS, ERROR, RECOVER, TABLESPACE_NAME, NAME " +
 						" FROM   gV$DATAFILE_HEADER  WHERE  RECOVER = 'YES' OR error is not null"; 		
 		
		System.out.println("          OraRacDataFileErTest queryStmt            \t" + queryStmt); 
		
		try
		{	
			
		    ddMeasures = new ArrayList();
		    System.out.println("OraRacDatFileErTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
		    // Because ddMeasures was just reset, a failed connection leaves it empty and the
		    // diagnosis step uploads nothing.
		    conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug);
			
			if(conn == null)
			{
 				logToErrorFile("Error  :",entity, "Connection is null for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
 				System.out.println("OraRacDatFileErTest connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
				return;
			}
			                     
			
			System.out.println("OraRacDatFileErTest connection is established targetHost:"+targetHost+" CurrentTime:"+new java.util.Date()); 			
 						
			try 
			{				
				stmt = conn.createStatement();														 			
	 		} 
	 		catch(Exception e) 
	 		{
		 		logToErrorFile("Error :",entity + " Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,e.toString());
		 		e.printStackTrace();
		 			 		
		 		// The finally block closes the connection again; closeConn swallows any error from
		 		// the repeat.
		 		closeConn(conn);
		 		return;
	 		}	 			 		
	 		
	 		System.out.println("OraRacDatFileErTest statement is created targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
	 		System.out.println("OraRacDatFileErTest before executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
	 		
	 		rset = stmt.executeQuery(queryStmt);
	 		
	 		System.out.println("OraRacDatFileErTest after executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());	 		
			
			ArrayList rsList = new ArrayList(); 
			String instVal="";
			String ddContent = "";
			ddMeasures = new ArrayList();
			
			if(rset == null)
			{
				System.out.println("OraRacDatFileErTest==>   rset==null "); 
			}
		
			while(rset.next()) 
			{
	 			
	 			// The loop keeps the value of the last row; the count query yields a single row.
	 			instVal = rset.getString("L_MISSING_MEDIA_FILES");							
	 			
			} 
			closeRset(rset); 
      		rset = null;	
      		
      		
			// The trimmed text is parsed as a Double, so "3" becomes 3.0. A null column leaves
			// rsList empty when it reaches addNewMeasure.
			if(instVal!=null) rsList.add(new Double(instVal.trim()));
	 		
	 		addNewMeasure(rsList);	 		
			// DD
	 		
	 		
	 		System.out.println("OraRacDatFileErTest before executing ddquery targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
	 		
	 		// The same statement is reused, which is why rset was closed just before.
	 		ddRset = stmt.executeQuery(queryDD);
	 		
	 		System.out.println("OraRacDatFileErTest after executing ddquery targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());	 		

	 		if(ddRset == null)	 		
	 			System.out.println("OraRacDatFileErTest===>   dd query null   \t"); 
	 		
			// DD	 		
	 		String fNo="";
	 		String status="";
	 		String sqn="";
	 		String frqsy="";
	 		String del="";
	 		String ddip="";
	 		String ddname="";
	 			 		
			// Each line joins, in this order, instance, file number, status, error, recover flag,
			// tablespace and file name. A null column appears as the text null, because string
			// concatenation turns null into "null".
			while(ddRset.next())
			{				
				 fNo = ddRset.getString("fileno");
				 status = ddRset.getString("status");
				 sqn = ddRset.getString("error");			 
				 frqsy = ddRset.getString("recover");			 
				 del = ddRset.getString("tablespace_name");			 
				 ddip = ddRset.getString("name");
				 ddname = ddRset.getString("inst_id");
				 ddContent = ddname+fieldSep+fNo+fieldSep+status+fieldSep+sqn+fieldSep+frqsy+fieldSep+del+fieldSep+ddip; 
				 
				 ddMeasures.add(ddContent);										
			}			
			
			// Closed here on success; the finally block repeats these calls on every path.
			closeRset(ddRset);
			closeStmt(stmt);
			closeConn(conn);
		} 			
		catch (SQLException e) {
 			logToErrorFile("Error :",entity + " Could not connect to the database: targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,e.toString()); 			
			System.out.println("OraRacDatFileErTest==> Could not connect to the database: " + e.getMessage());		
 			e.printStackTrace();
 		}
		catch (Exception e)
		{
 			logToErrorFile("Error :",entity + " computeMeasure() Exception while uploading reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,e.toString());			
			e.printStackTrace();
		}
		finally
		{
			try
			{
				closeRset(rset);
				closeRset(ddRset);
				closeStmt(stmt);
				closeConn(conn);	 				
			} 
	 		catch(Exception e) 
	 		{
	 			e.printStackTrace(); 
	 		}	
		} // finally	
		
	}// computeMeasures

	/**
	 * Closes the result set if present and swallows any error. The null assignment changes only
	 * the parameter, so the caller's variable still holds the closed object.
	 */
	void closeRset(ResultSet rset)
	{
		try 
		{
			if (rset != null)
			    rset.close();
		   rset = null;
		} 
		catch (Exception e) 
		{
		   rset = null;
		}
	}
	
	/**
	 * Same pattern as closeRset, applied to a statement.
	 */
	void closeStmt(Statement st)
	{
		try 
		{
			if (st != null)
			   st.close();
			st = null;
		} 
		catch (Exception e) 
		{
			st = null;
		}
	}
	
	/**
	 * Same pattern as closeRset, applied to a connection; errors on close are swallowed.
	 */
	void closeConn(Connection conn)
	{
		try 
		{
			if (conn != null)
			   conn.close();
			conn = null;
		} 
		catch (Exception e) 
		{
	 	    conn = null;
		}
	}		
 	
	public static void main(String myArgs[])
	{
		// Builds the test from the command-line arguments and runs one collection pass with an
		// empty parameter table.
		OraRacDatFileErTest mTest = new OraRacDatFileErTest(myArgs);
		mTest.computeMeasures(new Hashtable());
	} 							
}
