import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Monitors two Oracle response-time measures from v$sysmetric and uploads them as one pair; a pair
 * of -5.0 values stands for "no data".
 */
public class OraServRespTest extends GenericTest
{
	public String oraSid = "";
    //fields to get the parameter values
	public String username= "";
	public String password = "";
	
	//fields to know oracle versions and other variables
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;

	/**
	 * Every upload holds exactly this many values, in the order returned by the query.
	 */
	private static final int i_measureCount = 2;
	//holds the DG status
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version lookup succeeds, so the Data Guard and version checks repeat on
	 * each run until then.
	 */
	private boolean isInitCheckNeeded = true;
	
	
	public OraServRespTest(String[] strArr) 
	{
		super(strArr);  	
		setMeasureCount(i_measureCount);
		
		username= getValueForParam("username");
	    if(username == null)
	    	username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		
	    // The parameters may hold the literal text "NULL" or "none"; both are treated the same as
	    // a missing value.
	    if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
	    	username = "";
	    if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
	    	password = "";
	    if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
	    	oraSid = "";
	    
	    setSid(oraSid);
	    isNewDynamicInfoTest = true;
	}

	
	
	/**
	 * Collects the SQL service response time and the response time per transaction and uploads them as measures.
	 */
	public void computeMeasures(Hashtable params)
	{
		if(isInitCheckNeeded)
		{
			//check whether dataguard is configured for this instance
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			
			//get the oracle version details
	    	ArrayList hashOfDiffParams = new ArrayList();
	    	hashOfDiffParams = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
	    	// Three entries are needed: the version, the CDB flag and the multitenant flag, which
	    	// is read only for version 12 and later.
	    	if(hashOfDiffParams!=null && hashOfDiffParams.size()> 2)
	    	{
	    		//get the oracle version
	    		int oracleVersion = ((Integer)hashOfDiffParams.get(0)).intValue();
        	    //get cdb status
        	    String isCdbStr = (String)hashOfDiffParams.get(1);
        	    if(isCdbStr.equalsIgnoreCase("true"))
        	    	isCDB = true;
        	    if(oracleVersion >= 12)
        	    {
        	    	isOracle12c = true;
        	    	isCdbStr = (String)hashOfDiffParams.get(2);
        	    	if(isCdbStr.equalsIgnoreCase("true"))
        	    		isMultitenantDb = true;
        	    }
        	    // Cleared only on success, so a failed lookup is tried again on the next run.
        	    isInitCheckNeeded = false;
	    	}
	    	else
	    	{
	    		//the check is retried on the next run
	    		logToErrorFile("Error  :" ,entity , "Failed to find the Oracle version detail for targetHost:"+ targetHost+" reportingName :"+reportingName+" Port :"+ portNo+ " SID :"+oraSid);
	    	}
		}
		
		
		//if the Dataguard is enabled, then we have to fetch the data guard status.
    	//So, get the data guard status here.
		if(isDataguardEnabled)
		{
	    	//get the hashtable having details for all db's
	    	Hashtable htFinalDG = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
	    	// When the Data Guard status cannot be read, nothing is uploaded for this run, not
	    	// even the default values.
	    	if(htFinalDG == null || htFinalDG.size() ==0)
	    			return;
			
			ArrayList dgDetails = (ArrayList)htFinalDG.get(reportingName+":"+oraSid);
			if(dgDetails == null || dgDetails.size() <= 0)
				return;
			// Indexes 2 and 3 are read as the status and the mode; the list is only checked for
			// being non-empty.
			String dgStatus = (String)dgDetails.get(2); //get target status value
			String dgMode = (String)dgDetails .get(3);  //get dataguard mode
			//skip a mounted standby database
			if(!dgStatus.equalsIgnoreCase("PRIMARY") && dgMode.equalsIgnoreCase("MOUNTED"))
				return;
		}
		
        	// Query to find out the SQL service response time and the response time per transaction
        	String query     = "select metric_name,value from v$sysmetric "+
		"where intsize_csec >= 6000 "+
                            		 "and metric_name in ('SQL Service Response Time','Response Time Per Txn') "+
                           			 	"order by 1";
	    Connection con     = null;
	    Statement  stmt    = null;
	    ResultSet  rs      = null;
		
		try
		{
				// A multitenant database that is not a CDB is reached through a service
				// connection; every other case uses the SID connection.
				if(isMultitenantDb && !isCDB)
				{
					//service connection to support the multitenant database
					con     = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
				}
				else
					con     = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
				
				if(con == null)
				{
					logToErrorFile("ERROR", entity, "Oracle connection  is null for host "+targetHost+" reportingName :"+reportingName+" Port :"+ portNo+ " SID :"+oraSid);
				}
				else
				{
					try
					{
						stmt    = con.createStatement();
					}
					catch(Exception e)
					{
						logToErrorFile("Error :" ,"OraServRespTest Failed to Create Statement targetHost:"+ targetHost+"  reportingName :"+reportingName+" Port :"+ portNo+ " SID :"+oraSid, e.toString());
						e.printStackTrace();
						//the connection is closed in the finally block
						return;
					}
					
					rs  = stmt.executeQuery(query);		
				
					// -5.0 is the marker for "no value", and a column read failure also falls back
					// to it.
					double hitRatio    = -5.0D;
					double recallHR    = -5.0D;
					ArrayList values = new ArrayList();
					
					while(rs.next())
					{
						try
						{
							hitRatio  = rs.getDouble(2);
						}
						catch(Exception e)
						{
							hitRatio    = -5.0D;
						}
						// Each value is divided by 100, so a metric value of 250 is uploaded as
						// 2.5.
						values.add(new Double(hitRatio/100));//divided by 100 to get the values in seconds
			    	}
			
					// Only when both metric rows come back is the pair uploaded; any other row
					// count gives the -5.0 defaults.
					if( (values!=null) && (values.size() == 2) )
					{
						addNewMeasure(values);
					}
					else
					{
						addDefaultMeasure();
					}
				}
			
		}
		catch (Exception e)
		{
			logToErrorFile("Error  :" , entity+" ComputeMeasures() exception while uploading targetHost:"+ targetHost+"  reportingName :"+reportingName+" Port :"+ portNo+ " SID :"+oraSid, e.toString());
			System.out.println("Exception Occured in [" + getClass().getName() +"].computeMeasures():" + e.toString() );
			e.printStackTrace();
				// After an exception, defaults are uploaded only when isPassive is set; otherwise
				// this run uploads nothing.
				if (isPassive)
				{
					
					addDefaultMeasure();
				}
				return;
			}
			finally
			{
				try
				{
					// Closed in reverse order of creation; a failure here is printed and never
					// reaches the caller.
					if(rs != null ) rs.close();
					if(stmt != null) stmt.close();
					if(con != null ) con.close();
				}
				catch(Exception e)
				{
					System.out.println("Exception Occured in [" + getClass().getName() +"].computeMeasures() - finally block :" + e.toString() );
				}
			}
    }
		
    /**
     * Uploads two -5.0 values, one for each measure, so the pair shape stays the same when there
     * is no data.
     */
    public void addDefaultMeasure()
    {
		ArrayList dafaultValues = new ArrayList();
		dafaultValues.add(new Double(-5.0));
		dafaultValues.add(new Double(-5.0));
		addNewMeasure(dafaultValues);
    }
	
	public static void main(String[] args) 
	{
		Hashtable snmpData = new Hashtable();
				
		OraServRespTest peakMeasureComp = new OraServRespTest(args);
		peakMeasureComp.computeMeasures(snmpData);
	}

}
