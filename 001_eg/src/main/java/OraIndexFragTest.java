/*
 * Collects index fragmentation percentages from an Oracle database for each entry of the
 * object_name parameter, or table fragmentation when include_index is no or false. The constructor
 * reads and defaults the parameters and picks the SQL prefix. computeMeasures then checks the
 * version and Data Guard state, opens a helper connection, refreshes statistics for each schema or
 * table through the helper, and runs the fragmentation query. Each entry's measure list is added
 * under its descriptor. Rows above the high and very high limits go into two public hashtables
 * that OraIndexFragTest_DD reads afterwards.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraIndexFragTest extends  GenericTest {

    OraIndexFragHelper helper = null;

    private String username = "";
    private String password = "";
    private String oraSid = "";
    private String objectName = "";
    private String debugFlag= "";
    private String fragQuery = "";
    private String defEstFactor = "";
    /**
     * Parsed form of Default_Estimate_Factor; stays 30 when the value is missing, "none" or not a
     * number.
     */
    private double def_EstFactor = 30;
    private boolean needIndexFrag = true;

    private ArrayList tableList = null;
    private ArrayList asteriskList = null;
    private ArrayList pureAsteriskList = null;

    private StringTokenizer strToken = null;

    private Hashtable finalHash = null;
	/**
	 * Maps each descriptor to its detail rows above the high limit; rebuilt on each
	 * computeMeasures run and read by OraIndexFragTest_DD.
	 */
	public Hashtable highFragDDHash = null;
	public Hashtable veryHighFragDDHash = null;
    private StringBuffer strBuff = null;
  	/**
  	 * Detail-row field separator shared by all instances and loaded once in the constructor.
  	 */
  	static String fieldSep=new String("");
	private static String sync0=new String("x");

    /**
     * Fragmentation percentage thresholds handed to the helper, which uses them to split rows into
     * the high and very high lists.
     */
    double	highlimit=30;
	double	veryhighlimit=50;
    /**
     * Per-object statistics timeout in milliseconds; the Query_Time_out parameter is given in
     * minutes.
     */
    long queryTimeout = 30*60*1000;

    private boolean isOracle12c = false;         //to be initialized in first run.
    private boolean checkOracleVersion = true;  // check oracle version
    private boolean isCDB = false;
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;

    private boolean isDataguardEnabled = false;
    /**
     * Cleared only after the version lookup succeeds, so a failed lookup is tried again on the
     * next run.
     */
    private boolean isInitCheckNeeded = true;  //to be initialized in first run.

    public OraIndexFragTest(String targ_args[]) {
        super(targ_args);
        setMeasureCount(2);
        tableList = new ArrayList();
        asteriskList = new ArrayList();
        finalHash = new Hashtable();

		username	= getValueForParam("username");
		if (username == null)
			username = getValueForParam("user");
		
		password	= getValueForParam("password");
		oraSid		= getValueForParam("info");
	       	objectName	= getValueForParam("object_name");

		String qryTimeOut=getValueForParam("Query_Time_out");
		if(qryTimeOut != null && qryTimeOut.trim().length() !=0){
			try{
				// Converts minutes to milliseconds, so "45" gives 45*60*1000 = 2,700,000; a
				// non-numeric value falls back to 30 minutes.
				queryTimeout = Long.parseLong(qryTimeOut.trim())*60*1000;
			}catch(Exception e){
				queryTimeout = 30*60*1000;  // if not given or invalid in the scheduler file.
				e.printStackTrace();
			}
		}
		else
			queryTimeout = 30*60*1000;
		defEstFactor = getValueForParam("Default_Estimate_Factor");
		if(defEstFactor!=null && defEstFactor.trim().length() !=0  && !defEstFactor.equalsIgnoreCase("none")){
			try{
				def_EstFactor	=	Double.parseDouble(defEstFactor.trim());
			}catch(Exception e){
				def_EstFactor	=	30; // default given.
				e.printStackTrace();
			}
		}
		else
			def_EstFactor	=	30;

		String highlm="";
		highlm	=	getValueForParam("Min_High_Fragment_Limit");
		if(highlm!=null && highlm.trim().length() != 0){
			try{
				// Parsed with Long.parseLong, so a fractional value such as "30.5" throws and the
				// limit falls back to 30.
				highlimit	=	Long.parseLong(highlm.trim());
			}catch(Exception e){
				highlimit	=	30;  // high fragmentation limit
				e.printStackTrace();
			}
		}
		else
			highlimit	=	30;


		String verhighlm="";
		verhighlm	=	getValueForParam("Min_Very_High_Fragment_Limit");
		if(verhighlm!=null && verhighlm.trim().length() != 0){
			try{
				veryhighlimit	=	Long.parseLong(verhighlm.trim());
			}catch(Exception e){
				veryhighlimit	=	50;  // Very high fragmentation limit
				e.printStackTrace();
			}
		}
		else
			veryhighlimit	=	50;

		// Index fragmentation is the clustering factor as a percent of row count, so 5,000 over
		// 10,000 rows gives 50. The prefix ends in "and" so that computeMeasures can append the
		// owner or table filter, and num_rows > 0 keeps the division off zero.
		fragQuery = "select owner,table_name,INDEX_NAME,(CLUSTERING_FACTOR/NUM_ROWS)*100 as fragmentation_info from dba_indexes where num_rows > 0 and ";

		if (username==null || username.equalsIgnoreCase("NULL") ||
		    username.equalsIgnoreCase("none"))
			username =	"";

		if (password==null || password.equalsIgnoreCase("NULL") || 
		    password.equalsIgnoreCase("none"))
			password =	"";
		
		if (oraSid==null || oraSid.equalsIgnoreCase("NULL") ||  
			oraSid.equalsIgnoreCase("none"))
			oraSid =	"";

		// objectName becomes "none" rather than empty, so the tokenizer later still yields one
		// entry.
		if (objectName==null || objectName.equalsIgnoreCase("NULL") || 
				objectName.equalsIgnoreCase("none"))
			objectName ="none";

		setSid(oraSid);

		String includeIndex	=	getValueForParam("include_index");

		if (includeIndex != null && includeIndex.trim().length() != 0)
		{
			if (includeIndex.equalsIgnoreCase("no") || includeIndex.equalsIgnoreCase("false"))
			{
				this.needIndexFrag					=	false;
			}
			else
			{
				this.needIndexFrag					=	true;
			}
		}
		else
		{
			this.needIndexFrag						=	true;
		}

		isNewDynamicInfoTest = true;
		// Double-checked lock on sync0, so only the first instance to see an empty separator loads
		// it from EgTesterInfo.
		if(fieldSep.length()==0){
			synchronized(sync0){
				if(fieldSep.length()==0){
					EgTesterInfo egTI =   new EgTesterInfo("agent") ;
					fieldSep=egTI.getDDSeparator1();
				}
			}
		}
		if (!this.needIndexFrag)
		{
			// Table-level form of the query, which treats each block as 8 KB. For example, 1,000
			// blocks give 7.81 MB allocated, and 100,000 rows of 40 bytes give about 3.81 MB used,
			// so (7.81-3.81)/7.81*100 is about 51 percent.
			fragQuery = "select owner,table_name,'index_name' index_name, " +
				"(round(((blocks*8/1024)-(num_rows*avg_row_len/1024/1024)),2) / round(((blocks*8/1024)),2)) * 100 fragment_pct " +
				"from dba_tables where num_rows > 0 and ";
		}
    }  /* Constructor Ends */

    public void computeMeasures(Hashtable ht) {
		//Dataguard block is used for dataguard enabled database if standby is in mount mode then no need to proceed.

		if( isInitCheckNeeded ) {

			// Runs once only: the Data Guard availability check and the version detail list, whose
			// entries 0, 1 and 2 hold the major version, the CDB flag and the multitenant flag.
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			/*call single method and get both versions of oracle and multitenant values*/
			ArrayList regOraVersionDetail = new ArrayList();
			String oraSource = reportingName+":"+oraSid;
			regOraVersionDetail = ConnectionManager.getOracleVersionDetail(oraSource);

			if(regOraVersionDetail != null && regOraVersionDetail.size() > 2){
				int oraMajorVer = (Integer)regOraVersionDetail.get(0);
				String cdbFlag = (String)regOraVersionDetail.get(1);
				if(cdbFlag.equalsIgnoreCase("true"))
					isCDB = true;

				// The multitenant flag is read only for version 12 or later.
				if(oraMajorVer >= 12){
					isOracle12c = true;
					String mtDbFlag = (String)regOraVersionDetail.get(2);
						if(mtDbFlag.equalsIgnoreCase("true"))
							isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}else {
				logToErrorFile("Error  :", entity,"Failed to find the Oracle version detail for targetHost:"+targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
				return;
			}
		}

		if(isDataguardEnabled){
			// Status is looked up by reportingName:SID; entries 2 and 3 of its list are the
			// database role and the mount status.
			Hashtable regDataGuardStatus = ConnectionManager.getDataGuardStatus( entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			if(regDataGuardStatus == null || regDataGuardStatus.size() == 0)
				return;
			else{
			ArrayList tempDGStatusList = (ArrayList)(regDataGuardStatus.get(reportingName+":"+oraSid));
				if(tempDGStatusList == null || tempDGStatusList.size()<= 0)
					return;
			/* a standby database in mount mode is skipped */
				String databaseRole = (String)tempDGStatusList.get(2);
				String mountStatus = (String)tempDGStatusList.get(3);

				// Continues for a primary or for any database not in MOUNTED state; a mounted
				// standby ends the run here.
				if(databaseRole.equalsIgnoreCase("PRIMARY") || (!mountStatus.equalsIgnoreCase("MOUNTED"))){

				}else
					return;
			}
		}

		// Fresh tables on every run, so detail rows from an earlier run do not carry over.
		this.highFragDDHash = new Hashtable();
		this.veryHighFragDDHash = new Hashtable();

		ArrayList[] retLsts = new ArrayList[3];
		String userName = "";
		String tabName = "";
		String estValue = "";
		String partStr = "";
		String tmpSchema="";

		String connStr = "";

		// A multitenant non-CDB is reached with the /service form of the thin URL, and any other
		// database with the :SID form.
		if(isMultitenantDb){
			if(isCDB){
				// Skipping a CDB is logged on the first call and then on every fourth call: the
				// counter runs 1, 2, 3, 4, and at 4 the message is logged and the counter resets.
				if(msgLogCounter > 3 || msgLogCounter == 0){
					logToErrorFile("INFO","OraIndexFragTest doesnot run for CDB : "," targetHost:"+targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
				msgLogCounter = 0;
				}
			msgLogCounter++;
			return;
			}else
				connStr = "jdbc:oracle:thin:@"+targetHost+":"+portNo+"/"+oraSid;
		}
		else
			connStr = "jdbc:oracle:thin:@"+targetHost+":"+portNo+":"+oraSid;


		helper = new OraIndexFragHelper();

		if (debug)
		{
			helper.debug = true;
		}
		// Without a connection nothing is measured, and both hashtables stay empty for this run.
		if(!helper.setConnection(connStr,username,password)){
			System.out.println("Unable to establish connection");
			logToErrorFile("ERROR","OraIndexFragTest","Unable to establish connection targetHost :"+targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
			return;
		}

   		int index = 0;

		String desc="";	
		String est_factor_val = "";	
		System.out.println("OraIndexFrgTest:computeMeasures objectName is "+this.objectName);

		// Each comma-separated entry has the form desc:schema.table@factor or
		// desc:schema.*@factor. For example, "HR1:HR.EMP@20" gives descriptor HR1, schema HR,
		// table EMP and factor 20.
		strToken = new StringTokenizer(this.objectName,",");
		while(strToken.hasMoreTokens())
		{
            String currStr = strToken.nextToken();
            retLsts = null;
			System.out.println("OraIndexFrgTest:computeMeasures token "+currStr);
			// Without a ":" prefix, the whole entry, including any @factor, becomes the
			// descriptor.
			if(currStr.indexOf(":")>0)
			{
				desc=currStr.substring(0,currStr.indexOf(":"));
            	currStr = currStr.substring(currStr.indexOf(":")+1);
			}
			else
           	desc=currStr;

			System.out.println("OraIndexFrgTest:computeMeasures desc "+desc);
			String pureVal="";
			if(currStr.indexOf("@")>0)
			{
				pureVal = currStr.substring(currStr.indexOf("@")+1);
            	currStr = currStr.substring(0,currStr.indexOf("@"));
			}else {
				pureVal = defEstFactor;
			}

			if(pureVal==null) pureVal = defEstFactor;
			System.out.println("OraIndexFrgTest:computeMeasures estFactor "+pureVal);

  	        	// The factor must parse as an integer; otherwise the raw Default_Estimate_Factor
  	        	// text is used in its place.
  	        	try{  //checking EstimateValue is digit in the object_name
		        	est_factor_val = pureVal.trim();
			        Integer.parseInt(est_factor_val);
		    	}catch(Exception e){
			        est_factor_val = defEstFactor;
            	}

            	/*	Need metrics for the entire schema */
            	if(currStr.indexOf("*")>0 )
			{  //finding whole Schema
				// The character before "*" is dropped, so "HR.*" gives schema HR (indexOf("*") is
				// 3, substring 0 to 2). The > 0 test means a leading "*" is not treated as a
				// schema request.
				if(currStr.indexOf(":")>0)
					tmpSchema=currStr.substring(currStr.indexOf(":")+1, currStr.indexOf("*")-1);
				else
					tmpSchema=currStr.substring(0, currStr.indexOf("*")-1);

				System.out.println("OraIndexFrgTest:computeMeasures need metrics for complete schema "+tmpSchema);
				// Statistics are refreshed table by table first, and the schema-wide query runs
				// only when every table succeeds; it is ordered by fragmentation, highest first.
				if(!estimateStatisticsForSchema(tmpSchema,est_factor_val)){
					System.out.println("OraIndexFrgTest:computeMeasures Unable to proceed to collect statistics for Schema "+ tmpSchema);
					logToErrorFile("OraIndexFragTest", "Unable to proceed to collect statistics ", tmpSchema);	
				}
				else
				{
					retLsts = helper.getFragmentationStatistics(fragQuery + " owner = '"+ escapeLiteral(tmpSchema.toUpperCase()) +"' order by 4 desc", fieldSep, highlimit, veryhighlimit,this.needIndexFrag);
				}

	    		}
			else
			{ //on particular object

            	String pureTabName = this.objectName;

				//checking tabname with . pattern i.e schema.tabName
				if(currStr != null && currStr.indexOf(".")!=-1 )
					{
            	tmpSchema=currStr.substring(0, currStr.indexOf("."));
             			pureTabName=currStr.substring(currStr.indexOf(".")+1);
				}

				System.out.println("OraIndexFrgTest:computeMeasures need metrics for  schema "+tmpSchema +" and for Obect "+pureTabName);
				if(!estimateStatisticsForObject(tmpSchema,pureTabName,est_factor_val)){
					System.out.println("OraIndexFrgTest:computeMeasures estimate statistics for   schema "+tmpSchema+" and object "+pureTabName+" Failed or timedout");
					logToErrorFile("OraIndexFragTest","estimate statistics for schema "+tmpSchema,"failed and timed out ");
				}
				else
				{
					retLsts=helper.getFragmentationStatistics(fragQuery+" table_name='"+escapeLiteral(pureTabName.toUpperCase())+"' and owner = '"+
										escapeLiteral(tmpSchema.toUpperCase())+"' order by 4 desc", fieldSep, highlimit, veryhighlimit,this.needIndexFrag);
				}

			}

	        // A failed estimate or query leaves retLsts null, so the entry is logged and skipped
	        // and no measure is added for its descriptor.
	        if(retLsts == null)
			{
				System.out.println("OraIndexFragTest:Metrics for schema "+tmpSchema+" is null ");
				logToErrorFile("OraIndexFragTest","Metrics for schema "+tmpSchema," is null  targetHost:"+targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
				continue;
			}

			// Index 0 holds the measure list, 1 the rows above the high limit and 2 the rows above
			// the very high limit; the detail lists are stored only when non-empty, keyed by
			// descriptor.
			for (int i=0 ; i <3; i++)
			{
				if (retLsts != null && true) // always add the measure
	        	{
                    System.out.println("OraIndexFrgTest:computeMeasures Measure list for descriptor " + desc + " is "  + retLsts[0]);                            
                    this.addNewMeasure(desc,retLsts[0]);
				}
				if (retLsts[1] != null && retLsts[1].size()>0)
		 		{
                    System.out.println("OraIndexFrgTest:computeMeasures DD high Measure list for descriptor " + desc + " is "  + retLsts[1]);    
					this.highFragDDHash.put(desc,retLsts[1]);
				}
                if (retLsts[2] != null && retLsts[2].size()>0)
                {
                    System.out.println("OraIndexFrgTest:computeMeasures DD very high Measure list for descriptor " + desc + " is "  + retLsts[2]);    
                    this.veryHighFragDDHash.put(desc,retLsts[2]);
                }

			}
		}//while ends
		// The connection is released once, after all entries are processed.
		helper.releaseConnection();
	}   // computeMeasures ends here..

	/**
	 * Doubles single quotes so that a name such as O'NEIL becomes O''NEIL inside the quoted SQL
	 * literal.
	 */
	private static String escapeLiteral(String value){
		return value.replace("'", "''");
	}

	/**
	 * Returns false for a missing or empty table list, on the first table whose estimate fails, or
	 * on any exception; the remaining tables are then not processed.
	 */
	private boolean estimateStatisticsForSchema(String schemaName,String percentToEst){

		try{
			ArrayList tabListForSchema = new ArrayList();

			tabListForSchema = helper.getListOfTables(schemaName);

			if(tabListForSchema == null || tabListForSchema.size()==0){
		    	System.out.println("OraIndexFrgTest:estimateStatisticsForSchema getListOfTables for  schemaName "+ schemaName +" is null ");
			    logToErrorFile("OraIndexFragTest:","Error getListOfTables for  schemaName :"+schemaName,"is null or empty");
		    	return false;
			}else
		    	System.out.println("OraIndexFrgTest:estimateStatisticsForSchema getListOfTables for  schemaName "+ schemaName +" is "+tabListForSchema);

			int lsTabSize = tabListForSchema.size();
		    for(int i = 0 ; i < lsTabSize ; i++){
					if(!estimateStatisticsForObject(schemaName,(String)tabListForSchema.get(i),percentToEst)){
				    	logToErrorFile("OraIndexFragTest:estimateStatisticsForSchema :"+schemaName," and for object "+(String)tabListForSchema.get(i), " timed out and executon cancelled reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
				    	return false;
					}
				}
		}catch(Exception e){
		    	logToErrorFile("OraIndexFragTest:","Error for estimateStatisticsForSchema method :"+ schemaName+" targetHost:"+targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid,e.toString());
		    	e.printStackTrace();
		    	return false;
		}
		return true;
	}

	private boolean estimateStatisticsForObject(String schemaName ,String objectName,String percentToEst){

		try{
	    	System.out.println("OraIndexFrgTest:Inside estimateStatisticsForObject  for  object "+objectName);
		    // Success is read from helper.executionFlag after executeThread returns; the query
		    // timeout and both limits are passed through to it.
		    helper.executeThread(schemaName,objectName,percentToEst,queryTimeout,highlimit,veryhighlimit,this.needIndexFrag);
		    System.out.println("OraIndexFrgTest:After excuting estimateStatisticsForObject  for  object "+objectName + " and the result is "+helper.executionFlag);
		    if(helper.executionFlag)
				return true;
		    return false;
		}catch(Exception e){
		    logToErrorFile("[OraIndexFragTest] proc.execute()", "Exception finding fragmentation for table"+objectName+" targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid,e.toString());
		    e.printStackTrace();
		}
		return false;
	}

    /**
     * Replaces both detail tables with empty ones, which drops the rows kept for diagnosis.
     */
    public void freeTest()  {
    	highFragDDHash= new Hashtable();
    	veryHighFragDDHash= new Hashtable();
    }//freetest ends

    public static void main(String[] arg)
    {

		// Runs one measurement from the command-line parameters, with an empty hashtable.
		OraIndexFragTest ux = new OraIndexFragTest(arg);

		Hashtable ht = new Hashtable();

        ux.computeMeasures(ht);

    }//main test
}
