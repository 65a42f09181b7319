/*
 * Counts, for each database on a SQL Server instance that it can switch to, the user tables whose
 * used space exceeds a GB threshold, and keeps one detail line per such table. The constructor
 * normalizes the parameters, prepares the connection option and properties once, and fills the
 * shared field separator. Each computeMeasures call checks the server version on its first run,
 * opens a connection, lists the databases, switches to each with USE and runs one size query.
 * Databases with matching tables get a count measure through addNewMeasure and a list of detail
 * lines in msSqlTabSizeHashtableDD, which MsSqlTabSizeTest_DD reads; freeTest empties that table.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlTabSizeTest extends GenericTest {
	
	private String user = new String("");
	private String passwd = new String("");
	private String instance = new String(""); // MS-Sql Instance
	private String domain = new String("");
	private String ssl = "false";
	/**
	 * Keyed by database name, each value an ArrayList of detail lines; only databases with at
	 * least one table over the threshold get an entry. Public because MsSqlTabSizeTest_DD reads it
	 * through a cast, and entries persist across computeMeasures calls until freeTest replaces the
	 * table.
	 */
	public Hashtable msSqlTabSizeHashtableDD = new Hashtable();
	private static final int tableMeasureCount = 1;	//one measure: count of tables whose used space exceeds table_size_GB
	/**
	 * Static and empty until the first constructor fills it from EgTesterInfo, so all instances
	 * share one separator.
	 */
	private static String fieldSep = new String("");  //separates TableName RowCounts TotalSpaceGB UsedSpaceGB UnusedSpaceGB in a DD line
	/**
	 * Lock object guarding the one-time fill of fieldSep.
	 */
	private static String sync0 = new String("x");
	private ArrayList <Double> tableCountMeasureList = new ArrayList<Double>();
	ArrayList databaseNameArrayList = new ArrayList();
	/**
	 * Threshold compared in the query against the exact used-space column; the table_size_GB
	 * parameter can override it.
	 */
	private double table_size_GB = 5; //Default Value 5 GB
	/**
	 * When true, results are printed and addNewMeasure is skipped; the constructor also copies it
	 * into debug for the connection calls.
	 */
	private boolean debugFlag = false;
	/**
	 * Number of matching tables in the current database, reset before each database's rows are
	 * read.
	 */
	private double table_count = 0;
	private Connection connection=null;
	private boolean isNTLMv2=false;
	public String useoption="";
	private boolean firstTime=true;
	private Properties infoProperties;
	/**
	 * Together with isvalidTest and isMessageLogged, these cache the version check and the
	 * unsupported-version message so each happens only once per instance.
	 */
	private boolean validCheckDone = false;
	private boolean isvalidTest = false;
	private boolean isMessageLogged = false;
	
	//*************************************************************************************
	public MsSqlTabSizeTest(String[] input) {
		super(input);
		setMeasureCount(tableMeasureCount);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		portNo = getValueForParam("port");
		isNewDynamicInfoTest = true;
		// A missing or "none" value keeps the 5 GB default; a value such as "10" gives 10.0, and
		// an unparsable one such as "ten" falls back to 5.
		String s = getValueForParam("table_size_GB");
		if( s != null && !s.equalsIgnoreCase("none"))
		{
		try {
			table_size_GB = Double.parseDouble(s);
		      }catch(Exception e1)
		     {
			 table_size_GB = 5;
		     }
		}
		// Credentials, instance and domain treat null, "NULL" and "none" (any case) as empty.
		if( user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
		{
			user = "";
		}
		if( passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
		{
			passwd = "";
		}
		if( instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
		{
			instance = "";
		}
		if( domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
		{
			domain = "";
		}
		// NTLMv2 is on only for true, yes or y, trimmed and in any case; anything else, including
		// null, turns it off.
		String option_value=getValueForParam("isntlmv2");
		if( option_value!=null && (option_value.trim().equalsIgnoreCase("true")|| option_value.trim().equalsIgnoreCase("yes")|| option_value.trim().equalsIgnoreCase("y")))
		{
			isNTLMv2 = true;
		}
		else
		{
			isNTLMv2 = false;
		}
		// y or yes becomes "true"; any other value, including null, is passed on as given.
		if(ssl!=null && (ssl.trim().equalsIgnoreCase("y")|| ssl.trim().equalsIgnoreCase("yes")))
		{
			ssl = "true";
		}
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		debug=debugFlag;
		// Connection setup targets the master database; the returned option string and the
		// properties are reused by the checkVersion and getConnection calls in computeMeasures.
		useoption = ConnectionManager.establishConnection(entity,targetHost,user,passwd, instance,"master",portNo,ssl,isNTLMv2, domain,debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);	
		// Double-checked fill: the outer test skips the lock once the separator is set, and the
		// inner test stops a thread that waited on the lock from fetching it a second time.
		if( fieldSep.length() == 0)
	      {
		  synchronized (sync0)
		  {
		      if( fieldSep.length() == 0)
			  {
			  EgTesterInfo eg = new EgTesterInfo("agent");
			  fieldSep = eg.getDDSeparator1();
			  }
		    }
		}
		needAgentlessDD = true;
		
	}

	//***************************************************************************************
	
	public void computeMeasures(Hashtable params) {
		// The version check runs on the first call only; if it failed, the unsupported-version
		// message is logged on the first such call and each call returns without opening a
		// connection.
		if( !validCheckDone)
		{
			isvalidTest = ConnectionManager.checkVersion(entity,targetHost,useoption,infoProperties,debug);
			validCheckDone = true;
		}
		if(!isvalidTest)
		{
			if(!isMessageLogged)
			{
				isMessageLogged = true;
				logToErrorFile("Info :", " MsSqlTabSizeTest support from MsSql server 2005 onwards ", targetHost);
			}
			isNewDynamicInfoTest = true;
			return;
		}		
		String query = null;
		String selectQuery = null;
		Statement st1 = null;
		ResultSet rs2 = null;
		String useQuery = "";
		String dbf_name = "";
		String file_type = "";
		String db_name = "";
		String projInstanceName ="";
		String disk_name= "";
		String database = "";
		int totalNoOfDatabase = 0;
		if (debugFlag)
			System.out.println("Table size   "+table_size_GB+" GB");
		
		// A fresh connection is taken on each call and closed in the finally block below.
		connection = ConnectionManager.getConnection(entity,targetHost,useoption,infoProperties,debug);
		if( connection == null)
		  {
		    logToErrorFile("ERROR:", entity, " connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" 
		    		+ portNo + " Instance : "+ instance);
		    return;
                  } 
		
		try 
		{
			// One statement serves both the USE and the size query for every database in the loop.
			st1 = connection.createStatement();	
		}catch(Exception e1)
		{
		    logToErrorFile("ERROR:", entity+" Failed to Create Statement" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
		    + portNo + " Instance : "+ instance , e1.toString());
		    // This failure happens before the try whose finally closes resources, so the
		    // connection is closed here.
		    closeConn(connection);
			e1.printStackTrace();
			return;
		}
		
		try 
		{
			// databaseNameList also stores this connection in the connection field and returns the
			// names from master.dbo.sysdatabases.
			databaseNameArrayList = databaseNameList(connection);
			for(int i =0; i < databaseNameArrayList.size(); i++)
			{
				boolean databaseFound = false;
				try {
					database =  databaseNameArrayList.get(i).toString();
					// Brackets quote the name and each ] is doubled, so a database named a]b
					// yields use [a]]b].
					useQuery = "use ["+ database.replace("]", "]]")+"]";
					st1.executeUpdate(useQuery); //Before Measurement change the Database
					if (debugFlag)
						System.out.println("[ MsSqlTabSizeTest ] Use Database Query is : "+ useQuery);
					databaseFound =true;
				} catch (Exception e1) {
					// A failed USE skips only this database; the loop goes on to the next.
					databaseFound = false;
					System.out.println("Failed to change database   "+ database);
					e1.printStackTrace();
				}
				if (databaseFound == true)
				{
					  // Page counts are in 8 KB pages, so SUM*8/(1024*1024) gives GB; 262144 pages
					  // is 2 GB. The reported sizes use integer division, so they are whole GB rounded
					  // down; the threshold is compared against an exact used-space column.
					  selectQuery = "select * from ("+
						                 "  SELECT" +
            								"  t.NAME AS TableName,"+
		     								"  p.rows AS RowCounts,"+
											"  (SUM(a.total_pages) * 8)/(1024*1024) AS TotalSpaceGB,"+
											"  (SUM(a.used_pages) * 8)/(1024*1024)  AS UsedSpaceGB,"+
											"  ((SUM(a.total_pages) - SUM(a.used_pages)) * 8)/(1024*1024) AS UnusedSpaceGB,"+ 
											"  (SUM(a.used_pages) * 8.0)/(1024*1024) AS UsedSpaceExactGB"+
											"  FROM"+
											"  sys.tables t INNER JOIN sys.indexes i"+
											"  ON t.OBJECT_ID = i.object_id"+
											"  INNER JOIN sys.partitions p"+
											"  ON i.object_id = p.OBJECT_ID"+
											"  AND i.index_id = p.index_id"+
											"  INNER JOIN sys.allocation_units a"+
											"  ON p.partition_id = a.container_id"+
											"  WHERE p.rows > 0"+
											"  and t.is_ms_shipped = 0"+
											"  and i.OBJECT_ID > 255"+
											"  GROUP BY t.Name, p.Rows"+
											"  ) a"+
											"  where a.UsedSpaceExactGB > "+ table_size_GB + " order by RowCounts desc";
											
						
						
						// table_size_GB is appended as a Java double, so the default yields
						// a.UsedSpaceExactGB > 5.0; only tables with rows, not shipped by the
						// server and with object_id above 255 are counted, largest row count
						// first.
						if(debugFlag)
							System.out.println(" Select  Query is   :"+ selectQuery);
						rs2 = st1.executeQuery(selectQuery);
				       if (debugFlag)
						  System.out.println("Measurement Database  Name  :" +database);
					   
					   // Count and detail list start empty for each database, so results never mix
					   // between databases.
					   table_count = 0;
					   String ddLine ="";
					   ArrayList Dd =new ArrayList();
				    	while(rs2.next())
						{    
				    		
				    		String tableName = rs2.getString(1);
				    		// Each of the five columns maps null, empty or "none" to "-", so every
				    		// detail line keeps five fields.
				    		if( tableName == null || tableName.length() == 0 || tableName.equalsIgnoreCase("none"))
				    			tableName = "-";
				    		
				    		String rowCounts = rs2.getString(2);
				    		if( rowCounts== null || rowCounts.length() == 0 || rowCounts.equalsIgnoreCase("none"))
				    			rowCounts = "-";
						
				    		String totalSpaceGB = rs2.getString(3);
				    		if( totalSpaceGB == null || totalSpaceGB.length() == 0 || totalSpaceGB.equalsIgnoreCase("none"))
				    			totalSpaceGB = "-";
	
				    		String usedSpaceGB = rs2.getString(4);
				    		if( usedSpaceGB == null || usedSpaceGB.length() == 0 || usedSpaceGB.equalsIgnoreCase("none"))
				    			usedSpaceGB= "-";
						
				    		String unusedSpaceGB = rs2.getString(5);
				    		if( unusedSpaceGB== null || unusedSpaceGB.length() == 0 || unusedSpaceGB.equalsIgnoreCase("none"))
				    			unusedSpaceGB= "-";
						    		
				    		// For example a table Orders with 1200000 rows, 7 GB total, 6 GB used
				    		// and 1 GB unused gives Orders, 1200000, 7, 6 and 1 joined by
				    		// fieldSep.
				    		ddLine =tableName+fieldSep+rowCounts+fieldSep+totalSpaceGB+fieldSep+usedSpaceGB+fieldSep+unusedSpaceGB;
				    		Dd.add(ddLine);
				    	
				    		table_count ++;
				    		if (debugFlag)
				    			System.out.println("[MsSqlTabSizeTest] DD Line is     :" + ddLine);
						 } //while loop 
					    // A database with no oversized tables produces neither a measure nor a
					    // detail entry, and an entry left from an earlier call is not removed
					    // here.
					    if( table_count > 0)
					    {
			                tableCountMeasureList = new ArrayList<Double>();
			                tableCountMeasureList.add(new Double(table_count));
							// The key matches the name passed to addNewMeasure;
							// MsSqlTabSizeTest_DD looks entries up by the info string with a
							// leading + removed.
							msSqlTabSizeHashtableDD.put(database, Dd);
							if( !debugFlag)
	                            	addNewMeasure(database,tableCountMeasureList);
			                if(debugFlag)
			                {
			                	
				    	          System.out.println("[MsSqlTabSizeTest] DBF name  "+database+"\t"+" Measures "+ tableCountMeasureList);
	                              System.out.println(tableCountMeasureList+" tables have greater than above " + table_size_GB +" GB in " + database + " Database");
	                              System.out.println("DD : ");
	                              System.out.println(Dd);
	                             
				    	       }
					     }
				      
				   }// IF CONDITION FOR FINDING DATABASE 
				
			} //for i < databaseNameArrayList.size()
	
				
		}
		catch(Exception e)
	    {
	    	// Any failure after the USE step, such as a failed size query, ends the loop, so later
	    	// databases are not measured in this call.
	    	logToErrorFile("Error :", entity+" computeMeasures" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
	    			+ portNo + " Instance : "+ instance, e.toString());
	    	e.printStackTrace();
	    }
				finally {
							
							// The result set, statement and connection are closed whether the loop
							// finished or failed.
							if (rs2 != null)
								closeRs(rs2);
							if (st1 != null)
								closeStmt(st1);
							if (connection != null)
								closeConn(connection);
						}							
				
	}//computeMeasures
//******************************************************************************************************	
	public void freeTest() {
		 // Replacing the table drops every stored detail list so the next cycle starts empty.
		 msSqlTabSizeHashtableDD = new Hashtable();
	}	

	/**
	 * Returns null if the statement cannot be created or the query fails; otherwise a list of all
	 * names, possibly empty.
	 */
	private ArrayList databaseNameList(Connection con) 
	   {         
        ArrayList NameList                  = null;
        ResultSet rs1                       = null;
        connection              = con;
        NameList=new ArrayList();
	    
	    String query1            = "";
	    Statement st             = null;
	    try {//create statement
	         st = con.createStatement();
	        } catch (Exception e) {
	        	logToErrorFile("Error : ","MsSqlTabSizeTest ", " Failed to create Statment" );
	        	e.printStackTrace();
	        	return null;
	    } // create stmt
	    
	    try 
	      {
	        query1 ="select name as Database_Name from master.dbo.sysdatabases";
	        rs1 = st.executeQuery(query1);
	        if(debugFlag)
	         System.out.println("[MsSqlTabSizeTest] Fetching database names query is   "+ query1);
		   while (rs1.next()) 
	        {
	    		   
	            String name = rs1.getString(1);
	            NameList.add(name);
	            if(debug)
	            System.out.println("Database name   "+ name);
	        }// while 
		 if(debug)
		   System.out.println("Total No of Databaseas  in MSSQL SERVER  " + NameList.size());
		 return NameList;
	     
	      }
	      catch (Exception e1) 
		   {
	    	  System.out.println("Failed to fetcing total DB Names  query in databaseNameList() ");
	    	  return null;
	        } // catch e1
	}
//*********************************************************************************************
	
private void closeRs(ResultSet rs) {
		
		// Close errors are swallowed silently, unlike closeStmt and closeConn, which print them.
		if(rs!=null)
		{
			try
			{
				rs.close();
				rs = null;
			}
			catch(Exception e)
			{
				
			}
		
		}
		
	}
//**********************************************************************************************
private void closeStmt(Statement smt)
{
	// Throwable is caught as well, so even an Error from close is printed rather than thrown to
	// the caller.
	if(smt!=null)
	{
		try
		{
			smt.close();
			smt = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}

//********************************************************************************************
private void closeConn(Connection conn)
{
	// As in closeStmt, nothing thrown by close reaches the caller, which lets the finally block in
	// computeMeasures run all three closers.
	if(conn!= null)
	{
	    try
	    {
	    	conn.close();
	    	conn = null;
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    catch(Throwable e)
	    {
	    	e.printStackTrace();
	    }
		
		
	}
}

/**
 * Runs one measurement cycle with the command-line arguments as test input and an empty parameter
 * table.
 */
public static void main(String args[])
{

	new MsSqlTabSizeTest(args).computeMeasures(new Hashtable());
	
	}

}
