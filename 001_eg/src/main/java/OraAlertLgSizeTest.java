/*
 * Measures the size in megabytes of an Oracle instance's alert log and reports it as one measure
 * each time computeMeasures runs. Until version details are found, each run checks Data Guard
 * availability and reads version and container flags from ConnectionManager. Every run then skips
 * mounted standby instances and pluggable databases. Otherwise it reads background_dump_dest from
 * v$parameter and passes that directory to getFileSize, which looks there for the alert file named
 * after the SID. main builds one instance and calls computeMeasures about once a second without
 * end.
 */
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraAlertLgSizeTest extends GenericTest
{
	private String			oraSid				= "";
	private String			username			= "";
	private String			password			= "";
	private String			debugFlag			= "";
	private boolean			debug				= false;
	/**
	 * Starts at -1 and becomes -5 in passive mode (set in the constructor).
	 */
	private long				defValue			= -1;
	private boolean 		isOracle12c   		= false;
	private boolean 		isCDB   	  		= false;
	/**
	 * Throttles the PDB skip message: it is logged on the first skipped run and then on every
	 * fourth one (runs 1, 5, 9, ...), because the counter resets to 0 and is then incremented.
	 */
	private int 		 	msgLogCounter   	= 0;
	private boolean			isMultitenantDb		= false;
	private boolean			isDataguardEnabled	= false;
	/**
	 * Stays true until version details with at least three entries are found, so the Data Guard
	 * and version lookups repeat on every run until then.
	 */
	private boolean			isInitCheckNeeded	= true;

	
    public OraAlertLgSizeTest(String args[])
    {
        super(args);
        setMeasureCount(1);
        isNewDynamicInfoTest = true;

        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        
		// Null, or "NULL" or "none" in any case, all mean that no value was given and become an
		// empty string.
		if ((oraSid == null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
			oraSid = "";
		}
		if ((username == null) || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
		{
			username = "";
		}
		if ((password == null) || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
		{
			password = "";
		}
        
        setSid(oraSid);
  		if(isPassive)
  		{
  	 		defValue=-5; 
  		}
    }

	public void computeMeasures(Hashtable data)
	{
		if(isInitCheckNeeded)
		{
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			ArrayList oracleVersionDetailList = new ArrayList();
			oracleVersionDetailList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			// Index 0 holds the major version as an Integer, index 1 the CDB flag and index 2 the
			// multitenant flag. A list with fewer than three entries is logged and leaves the init
			// check pending.
			if((oracleVersionDetailList != null) && (oracleVersionDetailList.size()>2))
			{
				int oraVersion = ((Integer) oracleVersionDetailList.get(0)).intValue();
				String isCDB_str = (String) oracleVersionDetailList.get(1);
				if(isCDB_str.equalsIgnoreCase("true"))
				{
					isCDB = true;
				}
				// The multitenant flag is read only for version 12 or later; a version of 11
				// leaves isMultitenantDb false whatever index 2 says.
				if(oraVersion >= 12)	
				{
					isOracle12c = true;
					String isMCDB_str = (String) oracleVersionDetailList.get(2);
					if(isMCDB_str.equalsIgnoreCase("true"))
					{
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}
			else
			{
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
			}
		}
		
		if(isDataguardEnabled)			//Don't upload data if its standby and mounted 
		{
			Hashtable dgStatusHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);			
			if(dgStatusHash == null || dgStatusHash.size() == 0)
			{
				return; 
			} 
			ArrayList dgStatusList = (ArrayList) dgStatusHash.get(reportingName + ":" + oraSid);			//-- Keyed by reportingName and oraSid separated by :
			if(dgStatusList == null || dgStatusList.size() <= 0)
			{
				return; 
			} 
			// Index 2 holds the database role and index 3 the open mode. A role other than PRIMARY
			// with open mode MOUNTED ends the run without a measure.
			String db_role = (String) dgStatusList.get(2);
			String db_open_mode = (String) dgStatusList.get(3);
			if(!db_role.equalsIgnoreCase("PRIMARY") && db_open_mode.equalsIgnoreCase("MOUNTED"))		//-- Except Primary If other instance is mounted then exit without uploading 
			{
				return;
			}
		}
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String errStr = "";
		ArrayList sessionHistoryInfoList = new ArrayList();
		try
		{
			// A multitenant database that is not a CDB is a PDB, so no connection is made and no
			// measure is sent.
			if ((isMultitenantDb && !isCDB))
			{
				if(msgLogCounter > 3 || msgLogCounter == 0)
				{
					logToErrorFile("INFO","OraAlertLgSizeTest doesnot run for PDB : ","targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}

			con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
			if (con == null)
			{
				logToErrorFile("Error  :",entity,"Connection is null for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			}

			String query  = "select name, value from v$parameter where name='background_dump_dest'";
			System.out.println("[OraAlertLgSizeTest] Query is ---- "+query);
			// If the statement cannot be created, the error is logged, the connection is closed
			// and the run ends without a measure.
			try
			{
				stmt = con.createStatement();
			}
			catch (Exception e)
			{
				logToErrorFile("Error :","OraAlertLgSizeTest Failed to Create Statement " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());
				e.printStackTrace();
				try
				{
					if (con != null)
					{
						con.close();
					}
				}
				catch (Exception e1)
				{
				}

				return;
			}
			rs = stmt.executeQuery(query);
	
			// Stays -5 if there are no rows, the directory is missing or no file matches. A null
			// value stops the loop, and with several rows the last existing directory wins.
			double fileSize = -5;
			while (rs != null && rs.next())
			{
				String fName = rs.getString(2);	//-- Background Dump Dest Path
				if (fName != null)
				{
					// The path is used with its original case, trimmed of surrounding spaces.
					fName = fName.trim();
					File f = new File(fName);
					if (f.exists())
					{
						fileSize = getFileSize(f);
					}
				}
				else
				{
					break;
				}
			}
			// Holds exactly one value, matching setMeasureCount(1) in the constructor.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(fileSize));
			System.out.println("[OraAlertLgSizeTest]" + "measureList==============>" + measureList);
			addNewMeasure(measureList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{

			// Each close has its own guard, so a failure closing one resource does not stop the
			// others from being closed.
			try
			{
				if (rs != null)
				{
					try
					{
						rs.close();
					}
					catch (Exception e)
					{
					}
				}
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch (Exception e)
					{
					}
				}
				if (con != null)
				{
					try
					{
						con.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			catch (Exception e)
			{
				logToErrorFile("Error  :",entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());
				System.out.println(" [OraAlertLgSizeTest] Could not connect to the database: " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid + " " + e.getMessage());
			}
		}
	}

	/**
	 * A file matches when its name starts with "alert_" + SID + ".log" and ends with ".log". For
	 * SID ORCL, a 3,145,728-byte alert_ORCL.log gives 3.0. If several files match, the last one in
	 * listing order wins, and -5 is returned if none match.
	 */
	private double getFileSize(File f)
	{
		String fileSize = "-5";
		String fName = "";
		double retStatus = -5;
		String alertLogFileName = "alert_" + oraSid + ".log";

		File[] files = f.listFiles();
		double noOfDays = 0;
		
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				fName = files[i].getName();
				if ((fName.startsWith(alertLogFileName)) && (fName.endsWith(".log")))
				{
					// Size in MB, rounded to 4 decimals
					fileSize = round(((files[i].length()) / (1024.00 * 1024)), 4);
				}
			}
		}
		retStatus = Double.parseDouble(fileSize);
		return retStatus;
	}

	/**
	 * Runs the test standalone, logging any exception and carrying on with the next cycle.
	 */
	public static void main(String[] args)
	{
		OraAlertLgSizeTest newTest = new OraAlertLgSizeTest(args);
		while(true)
		{
			try
			{
				newTest.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
