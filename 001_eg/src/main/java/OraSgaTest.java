/*
 * Collects thirteen Oracle memory and parse measures on each call. computeMeasures first resolves
 * version, multitenant and Data Guard state, and stops early for pluggable databases or mounted
 * standbys. It then runs V$ queries on one connection and reports the values through
 * addNewMeasure. Cache, sort and redo ratios come from the change in cumulative counters since the
 * previous call, kept in the prev* fields, so the first successful call reports -5 for them. Parse
 * and buffer percentages come from single-value queries through executeQry, capped at 100, and the
 * per-component SGA sizes are kept in sgaUsageList for OraSgaTest_DD.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraSgaTest extends GenericTest {

    // local declarations
	private String oraSid;
	private String userName;
	private String userPasswd;
	/**
	 * Monitor for the one-time lazy setup of fieldSep; being static, it is shared by every
	 * instance.
	 */
	private static String syncLock = new String("x");
	/**
	 * Separator placed between component name and size in each sgaUsageList entry; it stays empty
	 * until the first constructor fills it from EgTesterInfo, and later instances reuse it.
	 */
	private static String fieldSep = new String("");
	/**
	 * Replaced on each run that reaches the SGA usage query and read directly by OraSgaTest_DD; a
	 * run that returns earlier leaves the previous run's entries in place.
	 */
	ArrayList sgaUsageList = new ArrayList();	
	private double defValue = -5;

	// Statements for SGA Gets and Misses
	private String libraryCacheQueryStmt = "SELECT Sum(pins), Sum(reloads) from V$LIBRARYCACHE";
	private String dictCacheQueryStmt = "SELECT Sum(getmisses), Sum(gets) from V$ROWCACHE";
	/**
	 * Logical reads are db block gets plus consistent gets; the three V$SYSSTAT rows, each
	 * filtered to one name, join into a single result row.
	 */
	private String dbCacheQueryStmt = " SELECT a.value+b.value \"Logical reads\", c.value \"Physical reads\" " + 
			 " FROM V$SYSSTAT A, V$SYSSTAT B, V$SYSSTAT C " + 
			 " WHERE  A.name='db block gets' and  B.name='consistent gets' and  C.name='physical reads' ";
	/**
	 * Returns one row per sort counter; computeMeasures tells them apart by the name column.
	 */
	private String sortAreaQueryStmt = " SELECT name, value "+ 
			" FROM V$SYSSTAT "+ 
			" WHERE name in ('sorts (disk)', 'sorts (memory)')";
	/**
	 * Joins latch rows to latch names so that only the redo copy latch counters are returned.
	 */
	private String redoLogQueryStmt = " SELECT immediate_misses, immediate_gets "+
			 " FROM V$LATCH, V$LATCHNAME "+
			 " WHERE V$latch.latch#=V$latchname.latch# "+
	   		 "    and V$latch.name='redo copy'";
	/**
	 * Sizes are divided by 1024 twice, so each component is reported in megabytes; components of
	 * size zero are left out.
	 */
	private String sgaUsageQry = "select component,current_size/1024/1024 from V$SGA_DYNAMIC_COMPONENTS where current_size > 0";
	/**
	 * Share of total parses that were not hard parses, rounded to two decimals; for example, 1000
	 * total and 25 hard gives 97.5.
	 */
	private String softParseQry = "select to_char(round(100 * ((a.value - b.value) / a.value ),2)) Soft_Parse_Ratio from (select value from v$sysstat where name like 'parse count (total)') a, (select value from v$sysstat where name like 'parse count (hard)') b ";
	/**
	 * For example, 400 parses against 1000 executions gives 100 - 40 = 60.
	 */
	private String executeParseQry = "select to_char(round(100 - ((a.value / b.value)* 100),2)) Execute_Parse_Ratio from (Select value from v$sysstat where name like 'parse count (total)') a,(select value from v$sysstat where name like 'execute count') b";
	private String cpuPraseElapsedQry = "select to_char(round((a.value / b.value)* 100,2)) Parse_CPU_to_Elapsed_Ratio from (Select value from v$sysstat where name like 'parse time cpu') a, (select value from v$sysstat where name like 'parse time elapsed') b";
	/**
	 * For example, 200 units of parse CPU against 1000 units of session CPU gives 100*(1-0.2) =
	 * 80.
	 */
	private String  nonparseCpuQry= "select round(100*(1-(b.value/a.value)),2) Non_parse_Cpu_pct from v$sysstat a, v$sysstat b where a.name='CPU used by this session' and b.name='parse time cpu'";

	// Initialize to past values
	private double prevPins = -5;
	/**
	 * Each prev* counter starts at -5, meaning no earlier sample; each ratio block checks for a
	 * negative previous value to report -5, then stores the current counters for the next call.
	 */
	private double prevReloads = -5;
	private double prevGetMisses = -5;
	private double prevGets = -5;
	private double prevLogicalReads = -5;
	private double prevPhysicalReads = -5;
	private double prevMemSorts = -5;
	private double prevDiskSorts = -5;
	private double prevImmediateMisses = -5;
	private double prevImmediateGets = -5;
	/**
	 * isOracle12c, isCDB and isMultitenantDb are only ever set to true, from the version details
	 * read during the init check.
	 */
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Chooses the buffer-wait and size queries in the switch and decides whether the PGA target is
	 * subtracted.
	 */
	private int versionNum = 8; //Default assumed version is 8i.
	/**
	 * Counts runs skipped on a pluggable database, so the skip message is logged on the first skip
	 * and then on every fourth one.
	 */
	private int msgLogCounter =0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
    /**
     * Remains true until a version lookup returns at least three entries, so version and Data
     * Guard detection repeat on every call until then.
     */
    private boolean isInitCheckNeeded = true;

    // main method for stand alone testing
    public static void main(String[] args) {
    	// computeMeasures never reads this table; it only fills the method's parameter.
    	Hashtable currentValues = new Hashtable();
    	new OraSgaTest(args).computeMeasures(currentValues);
    }

    public  OraSgaTest(String[] args){
    	super(args);
    	// Must match the thirteen values added to currentMeasures in computeMeasures.
    	setMeasureCount(13); // Measures to collect
    	userName = getValueForParam("username");
    	if (userName == null) {
    		// Falls back to the user parameter when username is absent.
    		userName = getValueForParam("user");
    	}
    	userPasswd = getValueForParam("password");
    	oraSid = getValueForParam("info");
    	// Null, or the text NULL or none in any case, means no value and becomes an empty string;
    	// password and info get the same treatment below.
    	if (userName == null || (userName.equalsIgnoreCase("NULL")) ||
    		(userName.equalsIgnoreCase("none"))) {
    		userName = "";
    	}
    	if (userPasswd == null || (userPasswd.equalsIgnoreCase("NULL") ||
    				   (userPasswd.equalsIgnoreCase("none")))) {
    		userPasswd = "";
    	}
    	if (oraSid == null || (oraSid.equalsIgnoreCase("NULL") ||
    				   (oraSid.equalsIgnoreCase("none")))) {
    		oraSid = "";
    	}
        setSid(oraSid);


    	if (isPassive) {
    		defValue = -5;
    	}
    	isNewDynamicInfoTest = true;

    	// The outer test skips the lock once the separator is set; the repeated test inside the
    	// lock stops two threads from both filling it.
    	if (fieldSep.length() == 0) {
    		synchronized(syncLock) {
    			if (fieldSep.length() == 0) {
    				EgTesterInfo testerInfo = new EgTesterInfo("agent");
    				fieldSep = testerInfo.getDDSeparator1();
    			}
    		}
    	}
    }

    public void computeMeasures(Hashtable params){


		if (isInitCheckNeeded ) {
			// Re-evaluated on every call while isInitCheckNeeded is true, so a later successful
			// check can still turn Data Guard handling on.
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);

			ArrayList  oracVersionDetailsList = new ArrayList();
			// reportingName + ":" + oraSid identifies the primary/standby node
			oracVersionDetailsList =ConnectionManager.getOracleVersionDetail(new StringBuffer().append(reportingName).append(":").append(oraSid).toString());

			// Index 0 must hold the version as an Integer, index 1 the CDB flag and index 2 the
			// PDB flag, both as strings compared with true ignoring case.
			if (oracVersionDetailsList != null && oracVersionDetailsList.size()>2)
			{
				int versionNum  = ((Integer)oracVersionDetailsList.get(0)).intValue();
				String  cdbInfo = (String) oracVersionDetailsList.get(1);
				if (cdbInfo.equalsIgnoreCase("true")) {
					this.isCDB = true;
				}
				if (versionNum >= 12) {
					this.isOracle12c = true;
					String  pdbEnabled = (String) oracVersionDetailsList.get(2);
					if (pdbEnabled.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				// Cleared only on success; on failure the error is logged and the whole check runs
				// again on the next call.
				isInitCheckNeeded = false ;
			}else {
				logToErrorFile("Error  :", entity,"Failed to find the Oracle version detail for targetHost:"+ targetHost + " reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid);
			}
		}

		if(isDataguardEnabled)
		{
			// Queried on every call; a null or empty result ends the run without measures.
			Hashtable replication_role_status = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);

			if (replication_role_status == null || replication_role_status.size()==0)
			{
				return ;
			}

			// The status table is keyed like the version details, as reportingName:oraSid; index 2
			// holds the role and index 3 the open mode.
			ArrayList  list=(ArrayList)replication_role_status.get(new StringBuffer().append(reportingName).append(":").append(oraSid).toString());
			if(list == null || list.size() <= 0)
			{
				return;
			}
			String  Role = (String) list.get(2);
			String  Open_Mode = (String) list.get(3);

			// Skip a mounted standby database
			if (!(Role.equalsIgnoreCase("PRIMARY")) && (Open_Mode.equalsIgnoreCase("MOUNTED")))
			{
				return;
			}
		}

        // Initialize local measurements
        double libraryCacheRatio = 0.0;
        double dictCacheRatio = 0.0;
        double bufferCacheRatio = 0.0;
        double redoCopyRatio = 0.0;
        double sortRatio = 0.0;
        double sgaTotal = 0.0;
        // These single-query measures start at -5 and keep it unless their query yields a value.
        double buffersWaitPct = -5;
        double softParseMiss = -5;
        double softParsePct = -5;
        double executeParsePct = -5;
        double parseCpuPct = -5;
        double nonParseCpuPct = -5;
        double sgaMaxSize = -5;
        // Remain 0 when the sort query returns no row for that counter.
        double memSorts = 0.0;
        double diskSorts = 0.0;

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

      try {
          // Test should not execute for PDB
          if (isMultitenantDb && !isCDB){
				// Logs when the counter is 0 or has passed 3, then resets it; traced, skips 1, 5,
				// 9 and so on are logged and the others stay silent.
				if(msgLogCounter > 3 || msgLogCounter == 0 ){
        		logToErrorFile("INFO", "OraSgaTest doesnot run for PDB : ", "targetHost:"+ targetHost + " reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid);
        			msgLogCounter = 0;
	        	}
				msgLogCounter++;
        		return;
            }

         // One connection serves every query of the run and is closed in finally.
         conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
         if(conn == null) 
			{	
				logToErrorFile("Error  :", entity,"Connection is null targetHost:"+ targetHost + " reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid);
				return;
			}

        
         try
         {
      		stmt = conn.createStatement();
         }
         catch (Exception ex)
         {	logToErrorFile("Error :","OraSgaTest Failed to Create Statement targetHost:"+ targetHost + "  reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid, ex.toString());
            ex.printStackTrace();
            // The connection is released here because without a statement none of the queries can
            // run.
            closeConn(conn);
            
            return;
         }
            // Library Stats
            rs = stmt.executeQuery(libraryCacheQueryStmt);
            if (rs.next()) {
                // Get the delta values
                double currPins       = 0;
                double currReloads    = 0;
                currPins       = rs.getDouble(1);
                currReloads    = rs.getDouble(2);
                double deltaPins = 0;
                double deltaReloads = 0;
                // A delta stays 0 while there is no previous sample or while the current value is
                // below the previous one.
                if ((prevPins >= 0) && (currPins >= prevPins)) {
                    deltaPins = currPins - prevPins;
                }
                if (prevReloads >= 0) {
                    deltaReloads = currReloads - prevReloads;
                }
                // For example, pins going from 1000 to 1200 and reloads from 10 to 14 give deltas
                // of 200 and 4, so 100*(1-4/200) = 98; if either delta is not positive, the ratio
                // is 100.
                if (prevPins < 0) {
                    libraryCacheRatio = -5;
                } else if (deltaPins > 0 && deltaReloads > 0) {
                    libraryCacheRatio = 100.0*(1-(deltaReloads/deltaPins));
                } else {
                    libraryCacheRatio = 100.0;
                }
                prevPins = currPins;
                prevReloads = currReloads;
            }
            rs.close();

            // Dictionary Stats
            rs = stmt.executeQuery(dictCacheQueryStmt);
            if (rs.next()) {
                // Get the delta values
                double currGetMisses       = 0;
                double currGets    = 0;
                currGetMisses       = rs.getDouble(1);
                currGets    = rs.getDouble(2);
                double deltaGetMisses = 0;
                double deltaGets = 0;
                if ((prevGetMisses >= 0) && (currGetMisses >= prevGetMisses)) {
                    deltaGetMisses = currGetMisses - prevGetMisses;
                }
                if ((prevGets >= 0) && (currGets>= prevGets)) {
                    deltaGets = currGets - prevGets;
                }
                // Uses the same delta rule; for example, 5000 new gets with 50 new misses give
                // 100*(1-50/5000) = 99.
                if (prevGetMisses < 0) {
                    dictCacheRatio = -5;
                } else if (deltaGets > 0 && deltaGetMisses > 0) {
                    dictCacheRatio = 100.0*(1-(deltaGetMisses/deltaGets));
                } else {
                    dictCacheRatio = 100.0;
                }
                prevGetMisses = currGetMisses;
                prevGets = currGets;
            }
            rs.close();

            // Buffer Cache Hit ratio
            rs = stmt.executeQuery(dbCacheQueryStmt);
            if (rs.next()) {
                // Get the delta values
                double currLogicalReads       = 0;
                double currPhysicalReads      = 0;
                currLogicalReads       = rs.getDouble(1);
                currPhysicalReads      = rs.getDouble(2);
                double deltaLogicalReads = 0;
                double deltaPhysicalReads = 0;
                if ((prevLogicalReads >= 0) && (currLogicalReads >= prevLogicalReads)) {
                    deltaLogicalReads = currLogicalReads - prevLogicalReads;
                }
                if ((prevPhysicalReads >= 0) && (currPhysicalReads>= prevPhysicalReads)) {
                    deltaPhysicalReads = currPhysicalReads - prevPhysicalReads;
                }
                // For example, 5000 new logical reads and 250 new physical reads give
                // 100*(1-250/5000) = 95.
                if (prevLogicalReads < 0) {
                    bufferCacheRatio = -5;
                } else if (deltaLogicalReads > 0 && deltaPhysicalReads > 0) {
                    bufferCacheRatio = 100.0*(1-(deltaPhysicalReads/deltaLogicalReads));
                } else {
                    bufferCacheRatio = 100.0;
                }
                prevLogicalReads = currLogicalReads;
                prevPhysicalReads = currPhysicalReads;
            }
            rs.close();

            // Sort area ratio
            rs = stmt.executeQuery(sortAreaQueryStmt);
            // The rows can arrive in either order, so each is matched by its name column.
            while (rs.next()) {
                // Get the current sort counters

                if (rs.getString(1).equalsIgnoreCase("sorts (memory)"))
                    memSorts = rs.getDouble(2);
                else if(rs.getString(1).equalsIgnoreCase("sorts (disk)")){
                    diskSorts = rs.getDouble(2);
                }
            }
            rs.close();

            double deltaMemSorts = 0;
            double deltaDiskSorts = 0;
            if ((prevMemSorts >= 0) && memSorts >= prevMemSorts) {
                deltaMemSorts = memSorts - prevMemSorts;
            }
            if ((prevDiskSorts >= 0) && diskSorts >= prevDiskSorts) {
                deltaDiskSorts = diskSorts - prevDiskSorts;
            }
            // Percentage of new sorts done on disk; for example, 90 memory and 10 disk sorts give
            // 100*10/100 = 10, and unless both deltas are positive the ratio is 0.
            if (prevMemSorts < 0) {
                sortRatio = -5;
            }else if (deltaMemSorts > 0 && deltaDiskSorts > 0) {
                sortRatio = 100.0*(deltaDiskSorts/(deltaDiskSorts+deltaMemSorts));
            } else {
                sortRatio = 0;
            }
            prevMemSorts = memSorts;
            prevDiskSorts = diskSorts;

            // Redo Log Copy Latches
            rs = stmt.executeQuery(redoLogQueryStmt);
            if (rs.next()) {
                // Get the delta values
                double currImmediateMisses = rs.getDouble(1);
                double currImmediateGets = rs.getDouble(2);
                double deltaImmediateMisses = 0;
                double deltaImmediateGets = 0;
                if ((prevImmediateMisses >= 0) && currImmediateMisses >= prevImmediateMisses) {
                    deltaImmediateMisses = currImmediateMisses - prevImmediateMisses;
                }
                if ((prevImmediateGets >= 0) && currImmediateGets >= prevImmediateGets) {
                    deltaImmediateGets = currImmediateGets - prevImmediateGets;
                }
                // Immediate misses as a percentage of immediate gets; for example, 5 misses in
                // 1000 gets give 0.5, and unless both deltas are positive the ratio is 0.
                if (prevImmediateMisses < 0) {
                    redoCopyRatio = -5;
                } else if (deltaImmediateMisses > 0 && deltaImmediateGets > 0) {
                    redoCopyRatio = 100.0*(deltaImmediateMisses/deltaImmediateGets);
                } else {
                    redoCopyRatio = 0;
                }

                prevImmediateMisses = currImmediateMisses;
                prevImmediateGets = currImmediateGets;

            }
            rs.close();
            // Build SGA usage return values
            sgaUsageList = new ArrayList();
            rs = stmt.executeQuery(sgaUsageQry);
            // Each row becomes the component name, fieldSep and the size in MB, and its size is
            // added to sgaTotal through stringToDouble.
            while (rs.next()) {
                String compName = rs.getString(1);
                String  size = rs.getString(2);
                sgaTotal =  sgaTotal + stringToDouble(size);
                String strSgaInfo = new StringBuffer().append(compName).append(fieldSep).append(size).toString();
                sgaUsageList.add(strSgaInfo);
            }
            rs.close();


		String multistring = "";
		String   bufferNowaitQry = "" ;
		String   sgaMaxSizeQry = "" ;
		double pgaTargetSize = 0;

		// Versions 8 and 9 read buffer waits from v$system_event and the size from sga_max_size;
		// 10 uses V$BUFFER_POOL_STATISTICS and sga_target; any other value uses memory_target and
		// also reads pga_aggregate_target in MB.
		switch (versionNum)
		{
			case 8:
			case 9:
				bufferNowaitQry = "select round(100*(1-(a.total_waits/(b.value+c.value)))) buffer_nowaits from v$system_event a, v$sysstat b, v$sysstat c where a.event='buffer busy waits' and b.name='db block gets' and c.name='consistent gets'";
				sgaMaxSizeQry = "select VALUE/1024/1024 SGA_MAX_SIZE_MB from v$parameter where name='sga_max_size'";
				break;

			case 10:
				bufferNowaitQry = "select round(100*(1-(buffer_busy_wait/(db_block_gets+consistent_gets)))) buffer_nowaits from V$BUFFER_POOL_STATISTICS";
				sgaMaxSizeQry = "select VALUE/1024/1024 SGA_target_SIZE_MB from v$parameter where name='sga_target'";
				break;

			default:
				bufferNowaitQry = "select round(100*(1-(buffer_busy_wait/(db_block_gets+consistent_gets)))) buffer_nowaits from V$BUFFER_POOL_STATISTICS";
				sgaMaxSizeQry = "select VALUE/1024/1024 memory_target_SIZE_MB from v$parameter where name='memory_target'";

				rs = stmt.executeQuery("select value/1024/1024 pga_target_size_mb  from v$parameter where name='pga_aggregate_target'");

				// Keeps the value of the last row, or 0 when the parameter returns no row.
				while (rs.next())
					pgaTargetSize = rs.getDouble(1);
				rs.close();
				break;
		}

		rs = stmt.executeQuery(sgaMaxSizeQry);
            // The last row wins; null or unparsable text gives -5 through stringToDouble, and no
            // row leaves the starting -5.
            while (rs.next())
                sgaMaxSize = stringToDouble(rs.getString(1));
            rs.close();

		// Each executeQry call opens its own statement on the shared connection; a failure returns
		// -5, which the cap leaves unchanged.
		buffersWaitPct = checkExceedsCentum(executeQry(conn,bufferNowaitQry));
		softParsePct     = checkExceedsCentum(executeQry(conn,softParseQry));
		executeParsePct  = checkExceedsCentum(executeQry(conn,executeParseQry));
		parseCpuPct      = checkExceedsCentum(executeQry(conn,cpuPraseElapsedQry));
		nonParseCpuPct   = checkExceedsCentum(executeQry(conn,nonparseCpuQry));

		//The Current Cache Miss should be difference of 100 and the current Soft Parsing Ratio
		if(softParsePct > 0)
			softParseMiss = 100.0 - softParsePct;

		// For example, memory_target of 1500 MB and pga_aggregate_target of 500 MB leave 1000 MB.
		if (versionNum == 11 || versionNum == 12) {
			// Exclude the PGA target from the memory target
			sgaMaxSize =sgaMaxSize - pgaTargetSize;
		}

		// Turns the size into the percentage in use; for example, 800 MB of components over 1000
		// MB gives 80, and a size of zero or less is reported unchanged.
		if (sgaMaxSize > 0)
			sgaMaxSize = (sgaTotal /sgaMaxSize ) * 100.0;

            // Send the updated measurement values
            // Assuming sgaUsageList has been populated
            ArrayList currentMeasures = new ArrayList();
            currentMeasures.add(new Double(libraryCacheRatio)); // 0
            currentMeasures.add(new Double(dictCacheRatio)); // 1
            currentMeasures.add(new Double(bufferCacheRatio)); // 2
            currentMeasures.add(new Double(redoCopyRatio)); // 3
            currentMeasures.add(new Double(sortRatio)); // 4
            currentMeasures.add(new Double(sgaTotal)); // 5
            currentMeasures.add(new Double(buffersWaitPct)); // 6
            currentMeasures.add(new Double(softParsePct)); // 7
            currentMeasures.add(new Double(executeParsePct)); // 8
            currentMeasures.add(new Double(parseCpuPct)); // 9
            currentMeasures.add(new Double(nonParseCpuPct)); // 10
            currentMeasures.add(new Double(softParseMiss)); // 11
            currentMeasures.add(new Double(sgaMaxSize)); // 12
            // Thirteen values in the order given by the index comments; an early return or an
            // exception adds no measure for the run.
            addNewMeasure(currentMeasures);
        }

        catch(Exception e)  {
			e.printStackTrace();
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+ targetHost + " reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid, e.toString());                           
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);

            // Set only when an exception occurred, in which case no measures were added for this
            // run.
            errorMsg = new String("Exception while executing OraSgaTest for target: " + targetHost);
        }
        finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /**
     * Values above 100 become 100; zero and negative values, such as the -5 failure marker, pass
     * through unchanged.
     */
    private double checkExceedsCentum(double value) {
        if (value > 0 && value > 100){
            value = 100;
        }
        return value;
    }

    // does the actual job
    private double executeQry(Connection conn,String query)
    {
        // Returns the first column of the last row, where a SQL NULL reads as 0; it returns -5 for
        // a null connection, a failed statement or query, or no rows.
        ResultSet rs = null;
        Statement stmt = null;
        double value = -5;
        try {
                if(conn == null)
                {
					System.out.println("OraSgaTest Connection is null targetHost:"+ targetHost +" CurrentTime:"+new Date());
					logToErrorFile("Error  :", entity, "Connection is null executeQry() reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid);
                    return -5;
                }

            try
            {
            	stmt = conn.createStatement();
            }
            catch (Exception ex)
            {
            	logToErrorFile("Error :","OraSgaTest Failed to Create Statement reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid, ex.toString());
            	ex.printStackTrace();
            	// Closes the caller's connection, so later executeQry calls in the same
            	// computeMeasures run also fail and return -5.
            	try {
            	if(conn != null)
            	{
            		conn.close();
            	}
            		return -5;
            	}catch(Exception e){
            		
            		return -5;
            	}
            }
            
            rs = stmt.executeQuery(query);
            while (rs.next()) {

               value  =  rs.getDouble(1);
                        }
        } catch (Exception e) {
			logToErrorFile("Error  :", entity + " executeQry()  reportingName :"+reportingName + " Port :"+portNo + " SID :"+ oraSid, e.toString());                          
            e.printStackTrace();
                    return -5;
        } finally {
                // Only the result set and statement are closed here; the connection stays with
                // computeMeasures.
                closeRs(rs);
            closeStmt(stmt);
        }
        return value;
    }


    /**
     * The close helpers swallow errors so the remaining closes in a catch or finally still run.
     */
    private  void closeRs(ResultSet rs) {
            if(rs != null) {
                    try {
                            rs.close();
                            rs = null;
                    } catch(Exception ex) {}
            }
    }
    private void closeStmt(Statement stmt){
            if(stmt != null){
                    try{
                            stmt.close();
                             stmt = null;
                     }catch(Exception e){
                             e.printStackTrace();
                     }catch(Throwable t){
                             t.printStackTrace();
                     }
            }
     }

    private void closeConn(Connection conn){
            if(conn != null){
                    try{
                            conn.close();
                             conn = null;
                     }catch(Exception e){
                             e.printStackTrace();
                     }catch(Throwable t){
                             t.printStackTrace();
                     }
            }
            
     }

    /**
     * Returns -5 for null or unparsable text; for example, "12.5" gives 12.5 and "abc" gives -5.
     */
    public double stringToDouble(String s) {
        double d=-5.0;
        try{
           d = Double.parseDouble(s);
        }catch(Exception e){
            d=-5;
        }
        return d;
   }

}
