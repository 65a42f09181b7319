/*
 * Reports transaction log space for each database on a SQL Server instance. The constructor
 * normalizes the parameters and prepares the connection option and properties; computeMeasures
 * checks the server version on its first call and keeps the result. Each call then opens a
 * connection and runs one of two counter queries: a sysperfinfo query for older servers, or one
 * that also joins the log files in sys.master_files for growth and size limits. Rows come back
 * three per database and are folded into one measure list per database, passed to addNewMeasure.
 */
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlTransSpaceTest extends GenericTest {
    private String user = "";
    private String passwd = "";
    private String instance = "";
    private String domain = "";
    private String ssl = "false";
    int defValue = -1;
    private Connection connection=null;
    private boolean isNTLMv2=false;
	public String useoption="";
    /**
     * Makes the version check run once; isAboveSql2000 then picks the query on every call.
     */
    private boolean isFirstTime = true;
	private boolean isAboveSql2000 = false;
	private Properties infoProperties;


    public MsSqlTransSpaceTest(String[] input)
    {
        super(input);
        user = getValueForParam("user");
        passwd = getValueForParam("password");
        instance = getValueForParam("instance");
        domain = getValueForParam("domain");
        ssl = getValueForParam("ssl");
        portNo = getValueForParam("port");
        isNewDynamicInfoTest = true;
        // null, "NULL" and "none" in any case become empty for user, password, instance and
        // domain.
        if( user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
            user = "";

        if( passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
            passwd = "";

        if( instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none"))
            instance = "";

        if( domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
            domain = "";


		String option_value=getValueForParam("isntlmv2");
		if( option_value!=null && (option_value.trim().equalsIgnoreCase("true")|| option_value.trim().equalsIgnoreCase("yes")|| option_value.trim().equalsIgnoreCase("y")))
		{
			isNTLMv2 = true;
		}
		else
		{
			isNTLMv2 = false;
		}
		// y or yes becomes "true"; other values pass through unchanged.
		if(ssl!=null && (ssl.trim().equalsIgnoreCase("y")|| ssl.trim().equalsIgnoreCase("yes")))
		{
			ssl = "true";
		}
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		// Set up against master; useoption and infoProperties feed the checkVersion and
		// getConnection calls in computeMeasures.
		useoption = ConnectionManager.establishConnection(entity,targetHost,user,passwd, instance,"master",portNo,ssl,isNTLMv2, domain,debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);	
		if( isPassive )
		{
			defValue = -5;
		}

    }

    public void computeMeasures(Hashtable params)
    {
        ResultSet rs = null;
        Statement stmt = null;
        String query = "";
		// -5.0 marks a value that was not read or does not apply, and is passed on as such in the
		// measure list.
		double  logSizeKB = -5.0, logSizeMB = -5.0;
		double usedLogSizeKB = -5.0, maxSize = -5.0, maxSizePer = -5.0;
		double growthType = -5.0;
		String databaseName = "";
		String growthEnabled="";
		double auto_growth=-5.0;
		double auto_growth_kb=-5.0;
		int count=0;
		String countType="";
        ArrayList measureList = new ArrayList();
		if(isFirstTime)
		{
			isFirstTime = false;
			isAboveSql2000 = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug);
		}
		connection = ConnectionManager.getConnection(entity,targetHost,useoption,infoProperties,debug);

		if (connection == null) {
			logToErrorFile("ERROR:", entity, " connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" 
					+ portNo + " Instance : "+ instance);
			return;
		}
		try
		{
			try {
				stmt = connection.createStatement();
			} catch(Exception e1)
			{
				logToErrorFile("ERROR:", entity+" Failed to Create Statement" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
						+ portNo + " Instance : "+ instance, e1.toString());
				closeStmt(stmt);
				closeConn(connection);
				e1.printStackTrace();
				return;
			}
			 // Both queries order by database and counter name, so each database's three counters
			 // arrive as Log File(s) Size, Log File(s) Used Size, then Percent Log Used.
			 if( (!isAboveSql2000) )
            {
				query = "select instance_name database_name, counter_name measure_name ,cntr_value size_KB " +
				                "from master.dbo.SysperfInfo where counter_name in ('Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used' ) " +
				                "and instance_name not in ('_Total') order by instance_name, counter_name";
            }
            else
            {
                // growth and max_size in sys.master_files count 8 KB pages unless growth is a
                // percent, which is why the code below multiplies them by 8.
                query = "select instance_name database_name, counter_name measure_name, cntr_value size_KB, " +
				                "case when growth=0 then 'No' when growth > 0 then 'Yes' end as is_growth_enabled, " +
								 "case when is_percent_growth=1 then '%' when is_percent_growth<>1 then 'size' end as autogrowth, " +
								 "growth autogrowth_value, max_size log_max_size  " +
				                 "from sys.dm_os_performance_counters osp, " +
						              " sys.master_files mf " +
                                "where mf.type=1 and  " +
								   "db_name(mf.database_id) = osp.instance_name and  " +
								   "osp.counter_name in (  " +
				                "'Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used' ) and  " +
						         "osp.instance_name not in ('_Total') order by osp.instance_name, osp.counter_name";
		    }
               
			rs = stmt.executeQuery(query);
			count=0;
           			while(rs.next())
			{
				// count 0 is the log size row: for example 204800 KB is reported as 200 MB, the
				// first value in the list.
				if(count==0)
				{
				
					logSizeKB  = rs.getDouble(3);
					logSizeMB = logSizeKB/1024;
					measureList.add(new Double(logSizeMB));
					
				}
				else if(count==1)
				{
					// count 1 holds the used size in KB, kept only to compute the max-size
					// percentage.
					usedLogSizeKB = rs.getDouble(3);
				}
				else if(count==2)
				{
					// count 2 is the Percent Log Used row; its value goes into logSizeKB and
					// becomes the second measure, and this row's database name labels the whole
					// list.
					logSizeKB  = rs.getDouble(3);
					databaseName = rs.getString(1);
					if(isAboveSql2000)
					{
						growthEnabled = rs.getString(4);
						// The growth flag becomes 100 or 0. A percent growth of 10 sets growthType
						// to 10 and the KB value to -5; a fixed growth of 1024 pages sets the KB
						// value to 8192 and growthType to -5.
						if(growthEnabled.equalsIgnoreCase("yes"))
						{
							growthEnabled="100";   //true
							countType = rs.getString(5);
						    auto_growth = rs.getDouble(6);
						
						  if(countType.equalsIgnoreCase("%"))
							{
                               growthType=auto_growth;
								auto_growth=-5.0;
								auto_growth_kb=-5.0;
							}
							else
							{
							   auto_growth_kb=auto_growth*8;
							   growthType=-5.0;
                               auto_growth = -5.0;
							}
						}
						else
						{
							growthEnabled = "0";
							growthType = -5.0;
							auto_growth_kb = -5.0;
						}
						maxSize = rs.getDouble(7);
						// A max_size of -1 means unlimited and is reported as -2 with no
						// percentage. Otherwise, with 51200 KB used and a limit of 25600 pages
						// (204800 KB), the percentage is 25 and the size 200 MB.
						if( maxSize == -1)
						{
							maxSize = -2;
							maxSizePer = -5.0;
						}
						else
						{
							maxSizePer = ((usedLogSizeKB)/(maxSize*8))*100;
							maxSize = (maxSize*8)/1024;
						}
						// With more than two measures configured, the list holds seven values: log
						// size MB, percent used, growth flag, growth percent, growth KB, max size
						// MB and max size percent; otherwise just the first two.
						if(measureCount > 2)
						{
							measureList.add(new Double(logSizeKB));
							measureList.add(new Double(stringtoDouble(growthEnabled))); // growthEnabled
							measureList.add(new Double(growthType)); //%
							measureList.add(new Double(auto_growth_kb)); //kb
							measureList.add(new Double(maxSize));
							measureList.add(new Double(maxSizePer));
						}
						else
						{
							measureList.add(new Double(logSizeKB));
						}

					}
					else
					{
						// Older servers give no growth data, so the five extra slots are filled
						// with -5 to keep the list the same length.
						measureList.add(new Double(logSizeKB));
						if(measureCount > 2)
						{
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
						}
					}
					// Reset to -1 so the increment below starts the next database at 0; a fresh
					// list avoids reusing the one just handed to addNewMeasure.
					count=-1;
					addNewMeasure(databaseName,measureList);
					measureList = new ArrayList();
				}
				
				count++;
			}// while loop 
			closeRs(rs);
		closeStmt(stmt);
		closeConn(connection);
        } // try
		catch(Exception e)
	    {
	    	logToErrorFile("Error :", entity+" computeMeasures" + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
	    			+ portNo + " Instance : "+ instance, e.toString());
	    	e.printStackTrace();
	    }
		finally {	
	
			// The result set, statement and connection are closed whether the query succeeded or
			// failed.
			if (rs != null)
				closeRs(rs);
			if (stmt != null)
				closeStmt(stmt);
			if (connection != null)
				closeConn(connection);
				} 
	}//computeMeasures
	/**
	 * Returns the parsed number, or -5.0 after printing the stack trace when value is null or not
	 * numeric.
	 */
	public double stringtoDouble(String value)
	{
		double num = -5.0;
		try
		{
			num = Double.parseDouble(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return num;
		}
		return num;
	}
private void closeRs(ResultSet rs) {
		
		// Close errors are ignored without printing.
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
private void closeStmt(Statement smt)
{
	// Catches Throwable too, so nothing from close reaches the caller.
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
	// Same handling as closeStmt: errors from close are printed, never thrown.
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
     * Runs one cycle with the command-line arguments as test input.
     */
    public static void main(String args[])
    {

        new MsSqlTransSpaceTest(args).computeMeasures(new Hashtable());

    }

}
