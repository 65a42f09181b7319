/*
 * Collects per-tablespace space, I/O-rate and autoextend readings from an Oracle database and
 * reports one list of eleven numbers per tablespace through addNewMeasure. The constructor reads
 * the connection and filter parameters and builds the SQL text once. On each call, computeMeasures
 * first settles the version, container and Data Guard state; this step repeats until the version
 * lookup succeeds. It then opens a connection and runs three queries in a fixed order. The space
 * query (query4) fills a table keyed by tablespace name and marks which names are active. The I/O
 * query (query1) turns cumulative read and write counters into rates, using baselines kept in
 * fields between calls, and the autoextend query (query3) fills one more slot before every stored
 * list is reported.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraTablespacesTest extends GenericTest
{

	/**
	 * SID handed to every ConnectionManager call and used in the reportingName:oraSid lookup keys;
	 * the constructor turns a missing value, or NULL or none in any case, into an empty string.
	 */
	private String oraSid;
	/**
	 * Credentials get the same normalization as the SID, so the connection calls receive non-null
	 * strings.
	 */
	private String userName;
	private String userPasswd;
	/**
	 * Overwritten in the constructor by the mode parameter; a null result gives no status filter,
	 * because every branch that reads it checks for null first.
	 */
	private String mode = "All";
	/**
	 * Name of a view read instead of dba_free_space in the space query; it is used only if it
	 * passes isViewIdentifier.
	 */
	private String viewName;
	/**
	 * Tablespace names that already have an I/O baseline. Index i here matches index i in
	 * prevPhysReads and prevPhysWrites. The three lists grow together, are never shrunk, and keep
	 * their contents across computeMeasures calls.
	 */
	private ArrayList <String> tableSpaceNames = new ArrayList <>();
	private ArrayList <Double> prevPhysReads = new ArrayList <> ();
	private ArrayList <Double> prevPhysWrites = new ArrayList <>();
	
	/**
	 * Built in the constructor: query1 returns cumulative physical reads and writes per
	 * tablespace, query3 whether any datafile can autoextend, and query4 the space figures.
	 */
	private String query1 = null;
	private String query2 = null;
	private String query3 = null;
	private String query4 = null;
	/**
	 * True when isCluster, or isExternal if isCluster yields null, is true or yes, ignoring case
	 * and surrounding blanks; in that case the SID is not passed to setSid.
	 */
	private boolean isExternal = false;
	/**
	 * Divisor that turns byte counts into megabytes: 1024*1024 = 1048576, so 5242880 bytes become
	 * 5 MB.
	 */
	private static double bToMb = (1024* 1024);
	private static double kbToMb = 1024;
	private double defValue = -1;
	/**
	 * Set by the one-time version check in computeMeasures; isMultitenantDb true with isCDB false
	 * selects the service connection.
	 */
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	/**
	 * Recomputed on every call while isInitCheckNeeded stays true; when it is set, each round
	 * first checks the database role and open mode.
	 */
	private boolean isDataguardEnabled = false;
	/**
	 * Cleared only after the version lookup returns at least three entries, so a failed lookup is
	 * retried on the next call.
	 */
	private boolean isInitCheckNeeded = true;
	
            /**
             * Runs a single collection from the command line: the parameters come from args
             * through the superclass constructor, and computeMeasures receives an empty table.
             */
            public static void main(String[] args)
            {
                        OraTablespacesTest tStatus = new OraTablespacesTest(args);
                        Hashtable measures = new Hashtable();
                        tStatus.computeMeasures(measures);
            }

            /**
             * Reads the parameters, normalizes the credentials and SID, and builds the three SQL
             * strings; nothing connects to the database here.
             */
            public OraTablespacesTest(String[] args)
            {
                        super(args);
                        setMeasureCount(measureCount);
                        
                        
                        // username takes precedence; user is read only when username yields null.
                        userName = getValueForParam("username");
                        if (userName == null)
                                userName = getValueForParam("user");

                        userPasswd = getValueForParam("password");
                        oraSid = getValueForParam("info");
                        mode = getValueForParam("mode");
                        viewName = getValueForParam("alternate_view");
                        String cluster = getValueForParam("isCluster");
                        if(cluster == null)
                            cluster = getValueForParam("isExternal");
                        if (cluster != null && (cluster.trim().equalsIgnoreCase("true") || cluster.trim().equalsIgnoreCase("yes")))
                            isExternal = true;
                        
                        // NULL and none, in any case, count as not given, so after these checks
                        // userName, userPasswd and oraSid are never null.
                        if (userName == null || userName.equalsIgnoreCase("NULL") || 
                        		userName.equalsIgnoreCase("none"))
                                userName = "";

                        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || 
                        		userPasswd.equalsIgnoreCase("none"))
                                userPasswd = "";

                        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || 
                        		oraSid.equalsIgnoreCase("none"))
                                oraSid = "";

                        if (!isExternal)
                            setSid(oraSid);
                            
                        isNewDynamicInfoTest = true;
                        if (isPassive)
                                defValue = -5;
                        
                        // The condition is placed inside the max_size subquery of query4. The
                        // outer WHERE joins max_size to the other subqueries with plain
                        // equalities, so tablespaces filtered out here vanish from the result. Any
                        // other mode value, or null, leaves the condition empty, which behaves
                        // like All.
                        String modeCondition = "";                        
                        if (mode != null && mode.equalsIgnoreCase("All"))
                        {
                                modeCondition = "";
                        } else if (mode != null && mode.equalsIgnoreCase("Read/Write"))
                        {
                                // Read/Write maps to status ONLINE and ReadOnly to READ ONLY; the
                                // mode names are compared ignoring case.
                                modeCondition = " and ts.status = 'ONLINE' ";
                        } else if (mode != null && mode.equalsIgnoreCase("ReadOnly"))
                        {
                                modeCondition = " and ts.status = 'READ ONLY' ";
                        }
                        // Sums the cumulative PHYRDS and PHYWRTS of every datafile in each
                        // tablespace, matched through the file number. The sums only grow while
                        // the instance runs, so computeMeasures derives rates from two samples.
                        query1 = " SELECT TS.NAME,SUM(FS.PHYRDS) AS PHYSICAL_READS,SUM(FS.PHYWRTS) AS PHYSICAL_WRITES FROM V$FILESTAT FS,V$DATAFILE DF,V$TABLESPACE TS,DBA_DATA_FILES DDF WHERE FS.FILE#=DF.FILE# AND \tDDF.FILE_ID=DF.FILE# AND \tDDF.TABLESPACE_NAME=TS.NAME GROUP BY  TS.NAME ";        
                        // MAX over the per-file YES/NO flags gives YES if any datafile of the
                        // tablespace can autoextend, because YES sorts after NO.
                        query3 = "SELECT   TABLESPACE_NAME, MAX(AUTOEXTENSIBLE) AS AUTOEXTENSIBLE  FROM DBA_DATA_FILES GROUP BY TABLESPACE_NAME ";

                        // A custom free-space source is spliced into the SQL text only when it is
                        // non-empty, not NULL or none, and shaped like an object name; otherwise
                        // the default text reading dba_free_space is used. Both branches select
                        // the same seven columns in order: name, size MB, biggest and smallest
                        // free extent in bytes, maximum size MB, remaining extent count (-3 when
                        // it cannot be computed) and used MB.
                        if (viewName != null && !viewName.equals("") && !viewName.equalsIgnoreCase("NULL") && !viewName.equalsIgnoreCase("none")
                                && isViewIdentifier(viewName)){
                        	    // Only the first FROM item, free_size, differs between the
                        	    // branches. The rest of the statement is appended after the
                        	    // if/else, so this text must end with the trailing comma.
                        	    query4 = new StringBuffer("SELECT ").
                                    append("nvl(max_size.tablespace_name,0),nvl(\"SIZE\"/(1024*1024),0) \"SIZE(MB)\", ").
                                    append("nvl(free_size.biggest,0),nvl(free_size.smallest,0), ").
                                    append("nvl(max_size.max_extend / (1024 * 1024),0) \"MAX_SIZE(MB)\",").
                                    append("nvl(TRUNC ((max_size.max_extend - \"SIZE\" + free)/ seg_max_next.next_extent),-3) \"EXHAUST_AFTER\",").
                                    append("decode(free_size.contents,'UNDO',undo_size.undo_used_size_mb,((\"SIZE\"-free_size.free)/1024/1024)) \"USED\" ").                                 
                                    append("FROM ").
                                    append("(SELECT B.tablespace_NAME as tablespace_name, nvl(A.FREE,0) as free,nvl(A.BIGGEST,0) as biggest,nvl(A.SMALLEST,0) as smallest,b.contents FROM ").
                                    append("(SELECT /*+ use_hash (A.ts A.fi) */ tablespace_name,SUM (BYTES) \"FREE\",MAX (BYTES) \"BIGGEST\",MIN (BYTES) \"SMALLEST\" FROM ").
                                    append(viewName).
                                    append(" A GROUP BY tablespace_name) A,").
                                    append("(SELECT ").
                                    append("TABLESPACE_NAME,CONTENTS FROM DBA_TABLESPACES ").
                                    append(") B WHERE A.TABLESPACE_NAME(+)=B.tablespace_NAME) free_size,").toString();
                        }else {
                                // Same statement as the branch above, with dba_free_space as the
                                // free-space source.
                                query4 = "SELECT nvl(max_size.tablespace_name,0),nvl(\"SIZE\"/(1024*1024),0) \"SIZE(MB)\",nvl(free_size.biggest,0),nvl(free_size.smallest,0), nvl(max_size.max_extend / (1024 * 1024),0) \"MAX_SIZE(MB)\",nvl(TRUNC ((max_size.max_extend - \"SIZE\" + free)/ seg_max_next.next_extent),-3) \"EXHAUST_AFTER\",decode(free_size.contents,'UNDO',undo_size.undo_used_size_mb,((\"SIZE\"-free_size.free)/1024/1024)) \"USED\" FROM (SELECT B.tablespace_NAME as tablespace_name, nvl(A.FREE,0) as free,nvl(A.BIGGEST,0) as biggest,nvl(A.SMALLEST,0) as smallest,b.contents FROM (SELECT /*+ use_hash (A.ts A.fi) */ tablespace_name,SUM (BYTES) \"FREE\",MAX (BYTES) \"BIGGEST\",MIN (BYTES) \"SMALLEST\" FROM dba_free_space A GROUP BY tablespace_name) A,(SELECT TABLESPACE_NAME,CONTENTS FROM DBA_TABLESPACES ) B WHERE A.TABLESPACE_NAME(+)=B.tablespace_NAME) free_size,";
                        }

                        // Appends four subqueries. phy_size holds the allocated bytes per
                        // tablespace and seg_max_next the largest next_extent of any segment.
                        // max_size holds the sum of GREATEST(maxbytes, bytes) over the datafiles,
                        // the ceiling autoextend can reach, and undo_size the MB of non-expired
                        // undo extents. For UNDO tablespaces, USED comes from undo_size instead of
                        // size minus free; undo_size is outer-joined, so tablespaces without undo
                        // extents still appear. EXHAUST_AFTER is (max - size + free) / next
                        // extent, e.g. (2000 MB - 1000 MB + 200 MB) / 100 MB = 12.
                        query4 = query4.concat(new StringBuffer("(SELECT B.NAME as tablespace_name, nvl(A.\"SIZE\",0) as \"SIZE\" FROM (SELECT tablespace_name,SUM (BYTES) \"SIZE\" ").
                        append("FROM dba_data_files GROUP BY tablespace_name) A,(SELECT NAME FROM V$TABLESPACE ) B WHERE ").
                        append("A.TABLESPACE_NAME(+)=B.NAME ) phy_size, (SELECT B.NAME as tablespace_name,  A.NEXT_EXTENT  as next_extent ").
                        append("FROM (SELECT tablespace_name, MAX (next_extent) next_extent FROM dba_segments GROUP BY tablespace_name ) A,").  
                        append("(SELECT NAME FROM V$TABLESPACE ) B WHERE A.TABLESPACE_NAME(+)=B.NAME ) seg_max_next,").
                        append("(SELECT B.NAME as tablespace_name,a.max_extend FROM (SELECT ts.tablespace_name,SUM (ts_size) max_extend FROM dba_tablespaces ts,").
                        append("(SELECT tablespace_name, autoextensible,GREATEST (maxbytes,BYTES) \"TS_SIZE\" FROM dba_data_files ) df ").
                        append("WHERE df.tablespace_name = ts.tablespace_name").append(modeCondition).append(" GROUP BY ts.tablespace_name) A,  (SELECT NAME FROM V$TABLESPACE) B ").
                        append("WHERE B.NAME(+)=A.TABLESPACE_NAME) max_size,(SELECT\ttablespace_name,sum(bytes)/1024/1024 undo_used_size_mb \t").
                        append("from dba_undo_extents\t").
                        append("where\tstatus <> 'EXPIRED' group by tablespace_name ) undo_size WHERE max_size.tablespace_name = seg_max_next.tablespace_name AND ").
                        append("max_size.tablespace_name = phy_size.tablespace_name AND max_size.tablespace_name = free_size.tablespace_name ").
                        append("and\tmax_size.tablespace_name = undo_size.tablespace_name(+)").toString());
            }        

            private static boolean isViewIdentifier(String name)
            {
                        String part = "(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\x00]+\")";
                        String qualified = part + "(?:\\." + part + ")*";
                        return name.trim().matches(qualified + "(?:@" + qualified + ")?");
            }
            
           /**
            * Collects one round of readings. An early return leaves no measures for the round; it
            * happens after a failed Data Guard lookup, on a mounted standby, on a null connection
            * or when a statement cannot be created. Other exceptions are logged and set errorMsg.
            */
           public void computeMeasures(Hashtable params)
           {           
        	      if(isInitCheckNeeded){
	        	      isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,
	                                     userPasswd,debug,reportingName);
	        	      ArrayList otempList = new ArrayList();
	        	      otempList = ConnectionManager.getOracleVersionDetail(new StringBuffer().append(reportingName).append(":").
	                                                                              append(oraSid).toString());
	        	      // Entry 0 is the major version as an Integer, and entries 1 and 2 are the
	        	      // CDB and multitenant flags as strings compared with true ignoring case. The
	        	      // multitenant flag is read only for version 12 and above.
	        	      if(otempList != null && otempList.size() > 2){
	        	    	     int majVersion = (Integer) otempList.get(0); //Major version
	        	    	     String isCDBstatus = (String) otempList.get(1);
	        	    	     if(isCDBstatus.equalsIgnoreCase("true"))
	        	    	    	 isCDB = true;
	        	    	     if(majVersion >= 12){
	        	    	    	 isOracle12c = true;
		        	    	     String isMultiTenantStatus = (String) otempList.get(2); //Multitenant DB Status
		        	    	     if(isMultiTenantStatus.equalsIgnoreCase("true")){
		        	    	    	 isMultitenantDb = true;
		        	    	     }
	        	    	     }
	        	    	     
	        	    	     isInitCheckNeeded = false;
	        	      }else{
	        	    	  	logToErrorFile ("Error  :", entity,new StringBuffer("Failed to find the Oracle version detail for targetHost:")
	         	    	                                 .append(targetHost).append(" reportingName :").
	         	    	                                  append(reportingName).append(" Port :").append(portNo).
	         	    	                                  append(" SID :").append(oraSid).toString());
	        	      }
        	      }
                  // Status is looked up under reportingName:oraSid, the same key form as the
                  // version lookup; entries 2 and 3 hold the database role and the open mode.
                  if(isDataguardEnabled){
	         	      Hashtable dataGuardStatusHt = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,
	                          userPasswd,debug,reportingName);
                      if(dataGuardStatusHt == null || dataGuardStatusHt.size() == 0)
                    	  return;
	         	      ArrayList dgStatusList = (ArrayList)dataGuardStatusHt.get(new StringBuffer().append(reportingName).append(":")
	                                                             .append(oraSid).toString());
	         	      if(dgStatusList == null || dgStatusList.size() <= 0)
	         	    	  return;
	         	      String dataGuardCategory = (String)dgStatusList.get(2);
	         	      String openMode = (String)dgStatusList.get(3);
	         	      // a mounted standby cannot be queried
	         	      if(!dataGuardCategory.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
	         	    	  return;
                  }
                            // pctUsed seeds pctUtilLevel, so -5 remains in slot 0 until a row with
                            // a positive allocated size has been seen.
                            double pctUsed = -5;
                            ArrayList <String> activeTablespaces = new ArrayList<>();
                            Statement stmt = null;
                            ResultSet rs = null;
                            // Maps each tablespace name to its list of eleven readings. query4
                            // fills it, and query1 and query3 update it before reporting; a
                            // duplicate name replaces the earlier list.
                            Hashtable<String, ArrayList> storePoint = new Hashtable<>();
                            double freeSpace = 0;

                            Connection con = null;
                            ArrayList tempVector = null;
                            try
                            {
                            	// A non-CDB database in a multitenant setup is reached through the
                            	// service connection, and every other database through the plain
                            	// connection.
                            	if(isMultitenantDb && !isCDB)
                                	con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
                                else
                               	 con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
                                  
                                if (con == null)
                                {
                                    logToErrorFile ("Error  :", entity,new StringBuffer("Connection is null targetHost:")
                                    		                    .append(targetHost).append(" reportingName :").
                                                                 append(reportingName).append(" Port :").append(portNo).
                                                                 append(" SID :").append(oraSid).toString());
                                        return;
                                }
                                // If no statement can be created, the connection is closed and the
                                // round ends without measures; the same pattern comes before each
                                // of the three queries.
                                try
                                {
                                    stmt = con.createStatement();
                                } catch (Exception se)
                                {
                                	logToErrorFile ("Error :", new StringBuffer("OraTableSpacesTest Failed to Create Statement targetHost:")
                                	                          .append(targetHost).append(" reportingName :").append(reportingName).append(" Port :")
                                	                          .append(portNo).append(" SID :").append(oraSid).toString(),
                                	                          se.toString());
                                    se.printStackTrace();
                                    try
                                    {
                                    	if (con != null)
                                    		con.close();
                                    } catch (Exception ee)
                                    {
                                    }
                                    return;
                                }

                                rs = stmt.executeQuery(query4);

                                double pctUtilLevel = pctUsed;
                                double kbUtilLevel = freeSpace;
                                String tsName = "";
                                ArrayList <String> tableSpaces = new ArrayList<String> ();
                                // One row per tablespace that survives the mode filter and the
                                // joins in query4.
                                while (rs.next())
                                {
                                        tempVector = new ArrayList ();
                                        tsName = rs.getString(1);
                                        double tablespaceSize = rs.getDouble(2);
                                	    // Free extent sizes arrive in bytes and are converted to
                                	    // MB; the other size columns are already in MB.
                                	    double biggest = rs.getDouble(3)/bToMb;
	                                    double smallest = rs.getDouble(4)/bToMb;
	                                    double maxSize = rs.getDouble(5);
	                                    // A zero maximum size, which nvl produces from a NULL
	                                    // max_extend, would divide by zero below. Such tablespaces
	                                    // are neither stored nor marked active, so the later loops
	                                    // skip them too.
	                                    if (maxSize ==0) continue;
	                                    double exhaustAfter = rs.getDouble(6);
	                                    double usedSize = rs.getDouble(7);
	                                    double availSize = maxSize - usedSize;
                                        // Percent of allocated size in use: 300 MB used of 1000 MB
                                        // allocated gives 30. When the allocated size is 0, the
                                        // value from the previous row, or -5, is kept.
                                        if (tablespaceSize > 0)
                                            pctUtilLevel = ((usedSize) / tablespaceSize) * 100;
                                        // Only tablespaces listed here get I/O rates in the second
                                        // loop.
                                        if (activeTablespaces != null)
                                                if (!activeTablespaces.contains(tsName))
                                                        activeTablespaces.add(tsName);
                                        // Available space is the headroom up to the maximum size.
                                        // With a maximum of 2000 MB and 500 MB used, it is 1500
                                        // MB, and kbUtilLevel becomes 1500*100/2000 = 75 percent.
                                        // Used space above the maximum clamps both values to 0.
                                        if (availSize <0){ 
                                        	availSize = 0;
                                        	kbUtilLevel = 0;}
                                        else kbUtilLevel = availSize*100/maxSize;
                                        // Slot order is fixed: 0 percent used, 1 read rate, 2
                                        // write rate, 3 autoextend flag, 4 max MB, 5 allocated MB,
                                        // 6 available MB, 7 percent available, 8 biggest free MB,
                                        // 9 smallest free MB, 10 exhaust-after count. Slots 1 to 3
                                        // start at -1 and are overwritten by the later queries
                                        // when they have data.
                                        tempVector.add(new Double(pctUtilLevel));
                                        tempVector.add(new Double(-1));
                                        tempVector.add(new Double(-1));
                                        tempVector.add(new Double(-1));
                                        tempVector.add(new Double(maxSize));
                                        tempVector.add(new Double(tablespaceSize));
                                        tempVector.add(new Double(availSize));
                                        tempVector.add(new Double(kbUtilLevel));
                                        tempVector.add(new Double(biggest));
                                        tempVector.add(new Double(smallest));
                                        tempVector.add(new Double(exhaustAfter));
                                        storePoint.put(tsName, tempVector);
                                        
                                }
                                // Closing here before creating the next statement keeps only one
                                // statement open on the connection at a time.
                                rs.close();
                                stmt.close();
                                
                                try
                                {
                                    stmt = con.createStatement();
                                } catch (Exception se)
                                {
                                	logToErrorFile ("Error :", new StringBuffer("OraTableSpacesTest Failed to Create Statement targetHost:")
                                	.append(targetHost).append(" reportingName :").append(reportingName).append(" Port :")
                                	.append(portNo).append(" SID :").append(oraSid).toString(),se.toString());                                	                                	
                                    se.printStackTrace();
                                    try
                                    {
                                            if (con != null) con.close();
                                    } catch (Exception ee){}
                                    return;
                                }

                                rs = stmt.executeQuery(query1);

                                double currPhysReads = pctUtilLevel;
                                double currPhysWrites = pctUtilLevel;
                                double physReads = pctUtilLevel;
                                double physWrites = pctUtilLevel;
                                tableSpaces = new ArrayList<String> ();
                                while (rs.next())
                                {
                                        tsName = rs.getString(1);
                                        if (tableSpaces != null)
                                                if (!tableSpaces.contains(tsName))
                                                        tableSpaces.add(tsName);
                                        // Counters are cumulative totals, not per-interval values.
                                        currPhysReads = rs.getDouble(2);
                                        currPhysWrites = rs.getDouble(3);
                                        // Rates are kept only for tablespaces accepted by the
                                        // space loop; other rows change no stored baseline.
                                        if(activeTablespaces.contains(tsName)){
                                            int currIdx = tableSpaceNames.indexOf(tsName);
                                            // On first sighting, the counters are stored as the
                                            // baseline and the rate slots stay at -1, so a
                                            // tablespace reports rates from its second round on.
                                            if(currIdx == -1){
                                            	tableSpaceNames.add(tsName);
                                            	prevPhysReads.add(new Double(currPhysReads));
                                            	prevPhysWrites.add(new Double(currPhysWrites));
                                            	continue;
                                            }else if(timeSinceLastTest < 0){
                                            	prevPhysReads.set(currIdx, new Double(currPhysReads));
                                            	prevPhysWrites.set(currIdx, new Double(currPhysWrites));
                                            	continue;
                                            }
                                            double prevPhysReads1 =  (prevPhysReads.get(currIdx)).doubleValue();
                                            double prevPhysWrites1 =  (prevPhysWrites.get(currIdx)).doubleValue();
                                            // Rate per unit of timeSinceLastTest: 1600 reads now,
                                            // 1000 before and an interval of 60 give
                                            // (1600-1000)/60 = 10. A counter that has dropped, as
                                            // after an instance restart, yields a negative
                                            // difference, which is reported as -1.
                                            physReads = (currPhysReads - prevPhysReads1) / timeSinceLastTest;
                                            physReads = (physReads < 0)?-1:physReads;
                                            physWrites = (currPhysWrites - prevPhysWrites1) / timeSinceLastTest;
                                            physWrites = (physWrites < 0)?-1:physWrites;
	                                        tempVector = storePoint.get(tsName);
                                            if(tempVector != null){
		                                        // Slots 1 and 2 receive the read and write rates.
		                                        tempVector.set(1,new Double(physReads));
		                                		tempVector.set(2,new Double(physWrites));
	                                        	storePoint.put(tsName, tempVector);
	                                        }
                                            // The baseline moves to the current counters after
                                            // every computed rate, so the next round measures only
                                            // its own interval.
                                            prevPhysReads.set(currIdx, new Double(currPhysReads));
                                            prevPhysWrites.set(currIdx, new Double(currPhysWrites));                                                                                        
                                        }
                                }
                                rs.close();
                                stmt.close();
                                
                                try
                                {
                                    stmt = con.createStatement();
                                } catch (Exception se)
                                {
                                	logToErrorFile ("Error :", new StringBuffer("OraTableSpacesTest Failed to Create Statement targetHost:")
                                	.append(targetHost).append(" reportingName :").append(reportingName).append(" Port :")
                                	.append(portNo).append(" SID :").append(oraSid).toString(),se.toString());
                                	
                                    se.printStackTrace();
                                    try
                                    {
                                            if (con != null) con.close();
                                    } catch (Exception ee){}
                                    return;
                                }
                                
                                String autoextend = null;
                                rs = stmt.executeQuery(query3);
                                while (rs.next())
                                {
                                	tsName = rs.getString(1);
                                	tempVector = storePoint.get(tsName);
                                	if(tempVector == null)
                                		continue;
                                	autoextend = rs.getString(2);
                                	int statusVal = 0;
                                	// Slot 3 becomes 1 for YES and 0 for NO or null; names missing
                                	// from storePoint, because they were skipped or filtered by
                                	// mode, are ignored.
                                	if(autoextend != null && autoextend.equalsIgnoreCase("Yes")){
                                		statusVal = 1;
                                	}
                                	tempVector.set(3,new Double(statusVal));
                                	storePoint.put(tsName, tempVector);
                                }
                                // send readings corresponding to the active tableSpaces
                                activeTablespaces.clear();
                                // Every stored tablespace is reported, in the table's unspecified
                                // enumeration order. A list is sent even when some of its slots
                                // still hold -1.
                                Enumeration enumKey = storePoint.keys();
                                while(enumKey.hasMoreElements()){
                                	String currKey = (String)enumKey.nextElement();
                                	tempVector = storePoint.get(currKey);
                                	if(tempVector != null)
                                		addNewMeasure(currKey,tempVector);
                                }
                                rs.close();
                                stmt.close();
                                // The connection is closed at the end of each round; the next call
                                // opens a new one.
                                con.close();
                            } catch (Exception e)
                            {
                            	// Any SQL or other failure after the version and Data Guard checks
                            	// ends here. The partly filled storePoint is discarded, failures
                            	// while closing are ignored, and errorMsg names the target host.
                            	System.out.println("GET CONN FAILED!!!");
                            	e.printStackTrace();
                            	logToErrorFile ("Error  :", new StringBuffer().append(entity)
                            	                                 .append(" ComputeMeasures() exception while uploading targetHost:")
                            	                                 .append(targetHost)
                            	                                 .append(" reportingName :").append(reportingName).append(" Port :")
 											                     .append(portNo).append(" SID :").append(oraSid).toString(),e.toString());
                                if (rs != null)
                                    try
                                    {
                                        rs.close();
                                    } catch (Exception ee){}

                                if (stmt != null)
                                    try
                                    {
                                        stmt.close();
                                    } catch (Exception ee){}
                                e.printStackTrace();
                            	try
                                {
                                	// con is still null here if the connection call itself threw;
                                	// the resulting exception is absorbed by the empty catch.
                                	con.close();
                                } catch (Exception ee){}
                                errorMsg = new String(new StringBuffer("Exception while executing OraTablespacesTest for target: ")
                                		                  .append(targetHost).toString());
                            }
                        }   
}
