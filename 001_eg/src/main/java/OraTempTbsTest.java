/*
 * Collects usage figures for Oracle temporary tablespaces. On the first call it checks Data Guard
 * availability and reads the version and container flags through ConnectionManager, then caches
 * the results so later calls skip that lookup. On each call it skips collection on a non-primary
 * standby that is only mounted, then picks a query by version and opens a connection. For every
 * tablespace row it derives six numbers and passes them to addNewMeasure. The result set,
 * statement and connection are closed in a finally block.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraTempTbsTest extends GenericTest {

    /**
     * Empty string, not null, is the unset value; the constructor maps null, "NULL" and "none" to
     * it.
     */
    private  String oraSid = "", username = "", password = "";
    /**
     * Matches the six values added to each row's list in computeMeasures.
     */
    private static final int TEMP_DATAFILES_MEASURE_COUNT = 6;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isAboveOracle10G = false ;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled=false;
    /**
     * Cleared only after the version lookup succeeds, so a failed lookup is retried on the next
     * call.
     */
    private boolean isInitCheckNeeded=true;
    
    public OraTempTbsTest(String[] args) {
        super(args);
        setMeasureCount(TEMP_DATAFILES_MEASURE_COUNT);
        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        // setSid receives the raw parameter, before the "NULL"/"none" normalisation below.
        setSid(oraSid);
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username = "";
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
            password = "";
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {

        if(isInitCheckNeeded)
        {
         // This flag is stored even when the version lookup below fails and returns early.
         isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
         ArrayList arr =new ArrayList();   
         // The list is keyed by reportingName:oraSid: element 0 is the Integer version, element 1
         // the CDB flag string and element 2 the multitenant flag string, so at least three
         // entries are required.
         arr = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
         if(arr == null || arr.size() <= 2){
             logToErrorFile("Error  :", entity ,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
             return;
         }

        int oracleVersion = (Integer)arr.get(0);
        String isCDBString = (String)arr.get(1);
        if(isCDBString.equalsIgnoreCase("true") ) {
            isCDB = true;

        }
        // For example, version 12 sets isOracle12c and reads the multitenant flag, while version
        // 11 only sets isAboveOracle10G.
        if(oracleVersion >= 12) {
            isOracle12c=true;


            String isMultitenantDbString = (String) arr.get(2);
            if(isMultitenantDbString.equalsIgnoreCase("true")) {
                isMultitenantDb = true;

            }
        }

        // Version 10 or lower selects the v$sort_segment query below.
        if(oracleVersion > 10){
           isAboveOracle10G = true;
        }else {
     	isAboveOracle10G = false ;
     	}

        isInitCheckNeeded = false;
        }
        // The database role is rechecked on every call, because it can change after the initial
        // check.
        if(isDataguardEnabled){    
           Hashtable ht = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
           if(ht == null || ht.size()==0)
           return;
           ArrayList arr = (ArrayList) ht.get(reportingName+":"+oraSid);
           if(arr == null || arr.size() <= 0)
           return;
           String databaseRole=(String)arr.get(2);
           String openMode=(String)arr.get(3);
           // For example, role PHYSICAL STANDBY with open mode MOUNTED skips collection, while a
           // PRIMARY database in any mode is still queried.
           if(!(databaseRole.equalsIgnoreCase("PRIMARY")) && (openMode.equalsIgnoreCase("MOUNTED")))
           return;    
        }
        Connection oraServiceConn = null;
        Statement stmt = null;
        ResultSet rs = null;        
        String query = "";
        Connection conn;
              
        try
        {
            if (isAboveOracle10G == false) {  //for 10g and earlier versions.
                          // Converts block counts to MB using db_block_size from v$parameter. The
                          // total is the summed maxbytes of the temp files in each tablespace.
                          query = "select ss.tablespace_name," +
                        "dtf.max_size_mb total_size_mb," +
                        "(allocated_blocks*ss.block_size)/1024/1024 allocated_size_mb," +
                        "(ss.free_blocks*ss.block_size)/1024/1024 free_allocated_size_mb " +
                        "from " +
                        "(" +
                        "select tablespace_name,used_blocks,free_blocks,(used_blocks+free_blocks) allocated_blocks," +
                        "(select value from v$parameter where lower(name)='db_block_size') block_size from v$sort_segment" +
                        ") ss," +
                        "(select tablespace_name, sum(maxbytes)/1024/1024 Max_Size_MB from dba_temp_files group by tablespace_name) dtf " +
                        "where ss.tablespace_name = dtf.tablespace_name";
                    } else { //for above 10g versions.
                        // Reads allocated and free bytes from dba_temp_free_space and rounds them
                        // to whole MB. The total is again the summed maxbytes from dba_temp_files.
                        query = "select A.TABLESPACE_NAME,B.MAXSIZE_MB TOTAL_SIZE_MB,ROUND(A.TABLESPACE_SIZE / 1048576 ) ALLOCATED_SIZE_MB,ROUND(A.FREE_SPACE / 1048576 ) FREE_ALLOCATED_SIZE_MB"
                                + " from dba_temp_free_space a,(select tablespace_name,round(sum(maxbytes / 1048576)) MAXSIZE_MB FROM DBA_TEMP_FILES GROUP BY TABLESPACE_NAME ) B "
                                + " WHERE A.TABLESPACE_NAME=B.TABLESPACE_NAME";
                    }


                // A service connection is used only when the multitenant flag is set and the CDB
                // flag is not.
                if(isMultitenantDb && !isCDB) {
                    conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);

                }else {
                    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
                }
        } catch (Exception ex) {
            // No connection exists yet on this path, so nothing needs closing before returning.
            ex.printStackTrace();
            return;
        }
            oraServiceConn = conn;
            if(oraServiceConn==null)
            {
                logToErrorFile("Error  :", entity ,"Connection is null"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                return;
            }
            try {
                stmt = oraServiceConn.createStatement();
            } catch (Exception sqe) {
                logToErrorFile("Error :", "OraTempTbsTest Failed to Create Statement"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, sqe.toString());
                sqe.printStackTrace();
                // The connection is closed here because this return happens before the try/finally
                // below is entered.
                closeConn(oraServiceConn);
                return;

            }
        try
        {
            String sTablespaceName = "";
            String sTotalSizeMB = "";
            String sAllocatedSizeMB = "";
            String sFreeAllocatedSizeMB = "";
            String sFreeSizeMB = "";
            String sUsedSizeMB = "";
            String sFreePercentage = "";



            // The value -5.0 marks a figure that could not be parsed or computed.
            double dTotalSizeMB = -5.0;
            double dAllocatedSizeMB = -5.0;
            double dFreeSizeMB = -5.0;
            double dFreeAllocatedSizeMB = -5.0;
            double dUsedSizeMB = -5.0;
            double dFreePercentage = -5.0;

            

            rs = stmt.executeQuery(query);

            while(rs.next())
            {
                ArrayList al = new ArrayList();
                // Reset for each row so that a row with no positive total does not carry over the
                // previous row's free values.
                dFreeSizeMB = -5.0;
                dFreePercentage = -5.0;
                sTablespaceName = rs.getString(1);
                sTotalSizeMB = rs.getString(2);
                sAllocatedSizeMB = rs.getString(3);
                sFreeAllocatedSizeMB = rs.getString(4);


                dTotalSizeMB = stringToDouble(sTotalSizeMB);
                dAllocatedSizeMB = stringToDouble(sAllocatedSizeMB);
                dFreeAllocatedSizeMB = stringToDouble(sFreeAllocatedSizeMB);


                // For example, allocated 100 and free allocated 30 give used 70. If either value
                // is -5.0, used becomes 0.
                if (dAllocatedSizeMB >= 0 && dFreeAllocatedSizeMB >= 0) {
                    if (dAllocatedSizeMB > dFreeAllocatedSizeMB)
                        dUsedSizeMB = dAllocatedSizeMB - dFreeAllocatedSizeMB;
                    else
                        dUsedSizeMB = dFreeAllocatedSizeMB - dAllocatedSizeMB;
                } else {
                    dUsedSizeMB = 0.0;
                }

                // With total 500 and used 70, free is 430 and the percentage is 86. Without a
                // positive total, the percentage falls back to free allocated over allocated
                // (30/100 gives 30) and free size stays -5.0.
                if (dTotalSizeMB > 0) {
                    dFreeSizeMB = dTotalSizeMB - dUsedSizeMB;
                    dFreePercentage = (dFreeSizeMB / dTotalSizeMB) * 100;
                } else {
                    if (dAllocatedSizeMB > 0)
                        dFreePercentage = (dFreeAllocatedSizeMB / dAllocatedSizeMB) * 100;
                }

                // The order is total, allocated, used, free allocated, free, free percent;
                // consumers of the list rely on these positions.
                al.add(new Double(dTotalSizeMB));
                al.add(new Double(dAllocatedSizeMB));
                al.add(new Double(dUsedSizeMB));
                al.add(new Double(dFreeAllocatedSizeMB));
                al.add(new Double(dFreeSizeMB));
                al.add(new Double(dFreePercentage));

                if (debug) {
                    System.out.println("[OraTempTbsTest]info======>" + sTablespaceName + "output" + al);
                }

                // Each tablespace name becomes one measure row.
                addNewMeasure(sTablespaceName, al);
            }

        } catch (Exception e) {

            logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
            System.out.println("Exception Occured in "+ "OraTempTbsTest" +".computeMeasures():"+e.toString());
		// The finally block still closes the result set, statement and connection after this
		// return.
		return;
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(oraServiceConn);
        }
	}
              /**
               * A SQL NULL column arrives as null, and Double.parseDouble throws on null. The
               * catch then turns it into -5.0, the same as any unparsable text.
               */
              public double stringToDouble(String sMeasureValue)
	{
            double d = -5.0;
            try {
                d = Double.parseDouble(sMeasureValue);
            } catch (Exception e) {
                d = -5.0;
            }
            return d;
	}

	/**
	 * Close failures are ignored silently here, while the statement and connection helpers print
	 * them.
	 */
	private void closeRs(ResultSet rs)
	{
		try{
			if(rs!=null)
			{
				rs.close();
				rs=null;
			}
		}catch (Exception sqe) {}
	}

	/**
	 * Catches Throwable as well as Exception so that errors during close do not escape the finally
	 * block.
	 */
	private void closeStmt(Statement stmt)
	{
		try{
			if(stmt!=null)
			{
				stmt.close();
				stmt=null;
			}
		}catch (Exception sqe)
		{
			sqe.printStackTrace();
		}catch (Throwable sqe)
		{
			sqe.printStackTrace();
		}

	}

	private void closeConn(Connection conn)
	{
		try{
			if(conn!=null)
			{
				conn.close();
				conn=null;
			}
		}
		catch(Exception sqe)
		{
			sqe.printStackTrace();
		}
		catch(Throwable sqe)
		{
			sqe.printStackTrace();
		}
	}

        
	/**
	 * Runs a single collection with parameters taken from the command-line arguments and an empty
	 * params table.
	 */
	public static void main(String[] a)
	{
            Hashtable tempHashtable = new Hashtable();
            OraTempTbsTest ciot = new OraTempTbsTest(a);
            ciot.computeMeasures(tempHashtable);
	}

}
