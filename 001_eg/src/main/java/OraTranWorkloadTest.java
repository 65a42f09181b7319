/*
 * Samples system-wide Oracle statistics from v$sysstat on each call. It reports twelve workload
 * figures per transaction: the growth of each counter since the previous call, divided by the
 * growth in user commits plus transaction rollbacks. computeMeasures first works out whether Data
 * Guard is present and whether the target is a pluggable database, and it may skip a standby that
 * is only mounted. It then opens a connection, reads thirteen raw counters through executeQry and
 * turns them into deltas with getDiff. The raw counters are kept in prevList between calls, so the
 * first call only sets the baseline and reports -5 for every measure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public
class OraTranWorkloadTest  extends GenericTest {

    private String oraSid = "";
    private String username = "";
    private String password = "";
    /**
     * Connection used by the current call; executeQry checks this field but runs its query on the
     * statement it is given.
     */
    private Connection conn = null;
    /**
     * Starting value of each raw counter in computeMeasures: -5 when passive, otherwise -1.
     */
    private double defValue = -1;
    /**
     * True until the first call reaches the query stage; that call only records the baseline.
     */
    private boolean isFirstTime = true;
    /**
     * The thirteen raw counters from the last query pass, in the order they are added at the end
     * of computeMeasures; index 12 is the commits-plus-rollbacks total used as the divisor.
     */
    ArrayList prevList = new ArrayList();
    /**
     * Set by the version check. isCDB comes from the second entry of the version detail.
     * isMultitenantDb is set only for version 12 or later when the third entry is true. Together
     * they choose the connection method.
     */
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;  
    /**
     * When true, every call checks the instance role and open mode before collecting anything.
     */
    private boolean isDataguardEnabled = false;
    /**
     * Stays true, so the Data Guard and version checks run again on every call, until version
     * detail with more than two entries comes back.
     */
    private boolean isInitCheckNeeded = true;

    /**
     * Constructor
     */
    public OraTranWorkloadTest(String[] args) {
        super(args);

        // Twelve measures are reported although thirteen counters are read; the thirteenth only
        // serves as the divisor.
        setMeasureCount(12);


        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");

        // Null or the placeholders "NULL" and "none", in any case, are treated as an empty value.
        if ((username == null) || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if ((password == null) || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }
        if ((oraSid == null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        setSid(oraSid);
       
        isNewDynamicInfoTest = true;
        //if the measures are in passive state- making test failure result as -5
        if (isPassive) {
            defValue = -5;
        }


    }

    /**
     * This method computes the measure to be given to the server.
     *
     * @param params
     */


    public void computeMeasures(Hashtable params) {
     // A failed version lookup leaves the flag set, so the lookup is retried on the next call; the
     // Data Guard availability check is repeated along with it.
     if (isInitCheckNeeded) {
		    isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			ArrayList oraVersionList = new ArrayList();			
			// The version detail is looked up by reportingName and SID joined with a colon;
			// entries 0, 1 and 2 are read as the major version, the container flag and the
			// pluggable flag.
			oraVersionList = ConnectionManager.getOracleVersionDetail(new StringBuffer().append(reportingName).append(":").append(oraSid).toString()); //get all details for version check
					if (oraVersionList != null && oraVersionList.size() > 2) {
					int intOraVersion = (Integer) oraVersionList.get(0);
					String isMulti = (String) oraVersionList.get(1);
					String isPDB = (String) oraVersionList.get(2);
					if (isMulti.equalsIgnoreCase("true")) {
						isCDB = true;
					}
					
					// For versions below 12, isMultitenantDb stays false whatever the third entry
					// says.
					if (intOraVersion >= 12) {
						isOracle12c = true;
						if (isPDB.equalsIgnoreCase("true")) {
							isMultitenantDb = true;
						}
						
					}
					isInitCheckNeeded = false;
				} else {
					logToErrorFile("Error  :", entity, new StringBuffer().append("Failed to find the Oracle version detail for targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
			}
		}
		// On a Data Guard setup, a missing status or a non-collectable role ends the call with
		// nothing sent and prevList unchanged, so the next delta spans the skipped interval.
		if (isDataguardEnabled) {

				Hashtable status = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);//getting dataguard status of target instance
				if (status == null || status.size() == 0) {
					return;
				} else {
					// Status entries are keyed like the version detail; index 2 holds the role and
					// index 3 the open mode.
					ArrayList statusVal = (ArrayList) status.get(new StringBuffer().append(reportingName).append(":").append(oraSid).toString());
					if (statusVal != null && statusVal.size() > 0) {
					String DATAGUARDSTATUS = (String) statusVal.get(2);//get Role of Instance
					String DB_OPEN_MODE = (String) statusVal.get(3);//get open mode of Instance
					// A primary is always collected; any other role is collected only when its
					// open mode is something other than MOUNTED.
					if (DATAGUARDSTATUS.equalsIgnoreCase("PRIMARY") || !DB_OPEN_MODE.equalsIgnoreCase("MOUNTED")) {
							//Actual collection is done here	
						} else {
							return;
					  }
					} else {
					return;
					}
				}
		}
                   



        Statement stmt = null;
        String msg = "";
        ArrayList output = new ArrayList();

        // These starting values are all overwritten by executeQry below, which returns -5 rather
        // than defValue when a query fails.
        double redoSizeBytes = defValue;
        double logicalReads = defValue;
        double blockChanges = defValue;
        double physicalReads = defValue;
        double physicalWrites = defValue;
        double userCalls = defValue;
        double parseCount = defValue;
        double parseCountHard = defValue;
        double WAMemoryMB = defValue;
        double logons = defValue;
        double executeCount = defValue;
        double rollbacks = defValue;
        double userCommitsAndRollbacks = defValue;


        //get redo size
        String sqlStr_redo_size_bytes = "select value redo_size_bytes from v$sysstat where name='redo size'";

        //get logical reads
        String sqlStr_logical_reads = "select value logical_reads_count from v$sysstat where name='session logical reads'";


        //get Block Changes
        String sqlStr_bLockChanges = "select value block_changes_count from v$sysstat where name='db block changes'";

        //get Physical reads
        String sqlStr_physical_reads = "select value physical_reads_count from v$sysstat where name='physical reads'";

        //get Physical writes
        String sqlStr_physical_writes = "select value physical_writes_count from v$sysstat where name='physical writes'";

        //get user calls
        String sqlStr_user_calls = "select value user_calls_count from v$sysstat where name='user calls'";

        //get parse count total
        String sqlStr_parse_count = "select value parse_count from v$sysstat where name='parse count (total)'";

        //get parse count hard
        String sqlStr_parse_count_hard = "select value hard_parse_count from v$sysstat where name ='parse count (hard)'";


        //get workarea memory
        String sqlStr_wa_memory_mb = "select value/1024 WA_memory_MB from v$sysstat where name='workarea memory allocated'";


        //get logons
        String sqlStr_logons = "select value as count_in_number from v$sysstat where lower(name) ='logons cumulative'";

        //get execute count

        String sqlStr_execute_count = "select value execute_count from v$sysstat where name='execute count'";

        // Transaction rollbacks are reported as a measure and are also part of the divisor query
        // below, which sums them with user commits.
        String sqlStr_rollbacks =
                "select value transaction_rollbacks_count from v$sysstat where name='transaction rollbacks'";
        //get user commit and roll back
        String sqlStr_user_commit_rollbacks =
                "select sum(value) from v$sysstat where NAME in ('user commits','transaction rollbacks')";

        // The outer try catches failures while querying and computing; its finally closes the
        // statement and connection once the connection attempt has been made.
        try {
            try {
               // A pluggable database that is not a container is reached through a service
               // connection; every other case uses the plain connection.
               if (isMultitenantDb && !isCDB) {
			                System.out.println(new StringBuffer().append("OraTranWorkloadTest before getting connection targetHost:").append(targetHost).append(" CurrentTime:").append(new java.util.Date()).toString());
						conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
					} else {
						System.out.println(new StringBuffer().append("OraTranWorkloadTest before getting connection targetHost:").append(targetHost).append(" CurrentTime:").append(new java.util.Date()).toString());
						conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
					}
            }
            catch (Exception e) {
                // A connection exception ends the call without sending any measures.
                e.printStackTrace();
                logToErrorFile("[OraTranWorkloadTest] compute Measure()", new StringBuffer().append("failed to connect database targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString(), e.toString());
                return;
            }
            // With no connection, nothing is sent and prevList keeps the older baseline.
            if (conn == null) {
				System.out.println(new StringBuffer().append("OraTranWorkloadTest Connection is null targetHost:").append(targetHost).append(" CurrentTime:").append(new java.util.Date()).toString());
                logToErrorFile("Error  :", entity, new StringBuffer().append("Connection is null targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
                return;
            } else {
                try {
                    stmt = conn.createStatement();
                }

                catch (Exception e) {
                    logToErrorFile("Error :", new StringBuffer().append("OraTranWorkloadTest Failed to Create Statement targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString(), e.toString());
                    e.printStackTrace();
                    closeConn(conn);
                    return;
                }

                // Each counter is read by its own query on the same statement. A failed or empty
                // query yields -5, which getDiff later carries through as -5.
                redoSizeBytes = executeQry(stmt, sqlStr_redo_size_bytes);
                logicalReads = executeQry(stmt, sqlStr_logical_reads);
                blockChanges = executeQry(stmt, sqlStr_bLockChanges);
                physicalReads = executeQry(stmt, sqlStr_physical_reads);
                physicalWrites = executeQry(stmt, sqlStr_physical_writes);
                userCalls = executeQry(stmt, sqlStr_user_calls);
                parseCount = executeQry(stmt, sqlStr_parse_count);
                parseCountHard = executeQry(stmt, sqlStr_parse_count_hard);
                WAMemoryMB = executeQry(stmt, sqlStr_wa_memory_mb);
                logons = executeQry(stmt, sqlStr_logons);
                executeCount = executeQry(stmt, sqlStr_execute_count);
                rollbacks = executeQry(stmt, sqlStr_rollbacks);
                userCommitsAndRollbacks = executeQry(stmt, sqlStr_user_commit_rollbacks);


                //first run has no previous values, so send -5 for every measure
                if (isFirstTime) {
                    output = new ArrayList();
                    isFirstTime = false;
                    for (int i = 0; i < measureCount; i++) {
                        output.add(new Double(-5.0));
                    }
                }


                else if (prevList != null && prevList.size() > 0) {

                    // Positions 0 to 12 must match the order in which the raw values are added to
                    // prevList at the end of this method.
                    double prRedoSizeBytes = ((Double) prevList.get(0)).doubleValue();
                    double prLogicalReads = ((Double) prevList.get(1)).doubleValue();
                    double prBlockChanges = ((Double) prevList.get(2)).doubleValue();
                    double prPhysicalReads = ((Double) prevList.get(3)).doubleValue();
                    double prPhysicalWrites = ((Double) prevList.get(4)).doubleValue();
                    double prUserCalls = ((Double) prevList.get(5)).doubleValue();
                    double prParseCount = ((Double) prevList.get(6)).doubleValue();
                    double prParseCountHard = ((Double) prevList.get(7)).doubleValue();
                    double prWAMemoryMB = ((Double) prevList.get(8)).doubleValue();
                    double prLogons = ((Double) prevList.get(9)).doubleValue();
                    double prExecuteCount = ((Double) prevList.get(10)).doubleValue();
                    double prRollbacks = ((Double) prevList.get(11)).doubleValue();
                    double prUserCommitsAndRollbacks = ((Double) prevList.get(12)).doubleValue();

                    // getDiff gives -5 when either reading is negative, so a failed query in this
                    // pass or the last one marks that measure as unavailable.
                    double modValueBytes = getDiff(redoSizeBytes, prRedoSizeBytes);
                    double modLogicalReads = getDiff(logicalReads, prLogicalReads);
                    double modBlockChanges = getDiff(blockChanges, prBlockChanges);
                    double modPhyReads = getDiff(physicalReads, prPhysicalReads);
                    double modPhyWrites = getDiff(physicalWrites, prPhysicalWrites);
                    double modUserCalls = getDiff(userCalls, prUserCalls);
                    double modParseCount = getDiff(parseCount, prParseCount);
                    double modParseCountHard = getDiff(parseCountHard, prParseCountHard);
                    double modWAMemoryMB = getDiff(WAMemoryMB, prWAMemoryMB);
                    double modLogons = getDiff(logons, prLogons);
                    double modExecuteCount = getDiff(executeCount, prExecuteCount);
                    double modRollbacks = getDiff(rollbacks, prRollbacks);
                    double modUserCommitsAndRollbacks = getDiff(userCommitsAndRollbacks, prUserCommitsAndRollbacks);
                    // Redo size is converted from bytes to MB before dividing; for example,
                    // 10485760 bytes over 5 transactions gives 10 MB and then 2 MB per
                    // transaction.
                    if (modValueBytes > 0)
                        modValueBytes = modValueBytes / (1024 * 1024);

                    double normRedoSizeBytes;
                    double normLogicalReads;
                    double normBlockChanges;
                    double normPhysicalReads;
                    double normPhysicalWrites;
                    double normUserCalls;
                    double normParseCount;
                    double normParseCountHard;
                    double normWAMemoryMB;
                    double normLogons;
                    double normExecuteCount;
                    double normRollbacks;

                    // Each counter delta is divided by the change in user commits plus transaction
                    // rollbacks; for example, 400 logical reads over 8 transactions gives 50 per
                    // transaction.
                    if (modUserCommitsAndRollbacks > 0) {
                        normRedoSizeBytes = modValueBytes / modUserCommitsAndRollbacks;
                        normLogicalReads = modLogicalReads / modUserCommitsAndRollbacks;
                        normBlockChanges = modBlockChanges / modUserCommitsAndRollbacks;
                        normPhysicalReads = modPhyReads / modUserCommitsAndRollbacks;
                        normPhysicalWrites = modPhyWrites / modUserCommitsAndRollbacks;
                        normUserCalls = modUserCalls / modUserCommitsAndRollbacks;
                        normParseCount = modParseCount / modUserCommitsAndRollbacks;
                        normParseCountHard = modParseCountHard / modUserCommitsAndRollbacks;
                        normWAMemoryMB = modWAMemoryMB / modUserCommitsAndRollbacks;
                        normLogons = modLogons / modUserCommitsAndRollbacks;
                        normExecuteCount = modExecuteCount / modUserCommitsAndRollbacks;
                        normRollbacks = modRollbacks / modUserCommitsAndRollbacks;
                    } else {
                        // Without a positive transaction count there is nothing to divide by. A
                        // negative delta, from a failed read or a total that went down, gives -5
                        // for every measure, and zero transactions gives 0 for every measure.
                        double noTranValue = (modUserCommitsAndRollbacks < 0) ? (-5) : 0;
                        normRedoSizeBytes = noTranValue;
                        normLogicalReads = noTranValue;
                        normBlockChanges = noTranValue;
                        normPhysicalReads = noTranValue;
                        normPhysicalWrites = noTranValue;
                        normUserCalls = noTranValue;
                        normParseCount = noTranValue;
                        normParseCountHard = noTranValue;
                        normWAMemoryMB = noTranValue;
                        normLogons = noTranValue;
                        normExecuteCount = noTranValue;
                        normRollbacks = noTranValue;
                    }

                    //normalize the values to -5 if the value < 0;
                    normRedoSizeBytes = (normRedoSizeBytes < 0) ? (-5) : normRedoSizeBytes;
                    // A -5 delta divided by a positive count becomes a small negative number (for
                    // example, -5 over 10 transactions is -0.5), and this clamp turns it back into
                    // -5.
                    normLogicalReads = (normLogicalReads < 0) ? (-5) : normLogicalReads;
                    normBlockChanges = (normBlockChanges < 0) ? (-5) : normBlockChanges;
                    normPhysicalReads = (normPhysicalReads < 0) ? (-5) : normPhysicalReads;
                    normPhysicalWrites = (normPhysicalWrites < 0) ? (-5) : normPhysicalWrites;
                    normUserCalls = (normUserCalls < 0) ? (-5) : normUserCalls;
                    normParseCount = (normParseCount < 0) ? (-5) : normParseCount;
                    normParseCountHard = (normParseCountHard < 0) ? (-5) : normParseCountHard;
                    normWAMemoryMB = (normWAMemoryMB < 0) ? (-5) : normWAMemoryMB;
                    normLogons = (normLogons < 0) ? (-5) : normLogons;
                    normExecuteCount = (normExecuteCount < 0) ? (-5) : normExecuteCount;
                    normRollbacks = (normRollbacks < 0) ? (-5) : normRollbacks;


                    // Twelve values in the same order as the counters, leaving out the divisor.
                    output = new ArrayList();
                    output.add(new Double(normRedoSizeBytes));
                    output.add(new Double(normLogicalReads));
                    output.add(new Double(normBlockChanges));
                    output.add(new Double(normPhysicalReads));
                    output.add(new Double(normPhysicalWrites));
                    output.add(new Double(normUserCalls));
                    output.add(new Double(normParseCount));
                    output.add(new Double(normParseCountHard));
                    output.add(new Double(normWAMemoryMB));
                    output.add(new Double(normLogons));
                    output.add(new Double(normExecuteCount));
                    output.add(new Double(normRollbacks));

                } else { //if prevList was unexpectedly empty
                    //so make it updated with default values and send to Ns
                    output = new ArrayList();
                    for (int i = 0; i < measureCount; i++) {
                        output.add(new Double(-5.0));
                    }

                }
                // Measures are sent before the baseline is replaced; if sending throws, the catch
                // below runs and prevList keeps the older readings.
                addNewMeasure(output);

                //storing the raw values in prevList for the next run
                prevList = new ArrayList();
                // The raw readings become the next baseline, including -5 for failed queries; a -5
                // stored here makes the matching measure -5 again on the next pass.
                prevList.add(new Double(redoSizeBytes));
                prevList.add(new Double(logicalReads));
                prevList.add(new Double(blockChanges));
                prevList.add(new Double(physicalReads));
                prevList.add(new Double(physicalWrites));
                prevList.add(new Double(userCalls));
                prevList.add(new Double(parseCount));
                prevList.add(new Double(parseCountHard));
                prevList.add(new Double(WAMemoryMB));
                prevList.add(new Double(logons));
                prevList.add(new Double(executeCount));
                prevList.add(new Double(rollbacks));
                prevList.add(new Double(userCommitsAndRollbacks));

                closeStmt(stmt);
                closeConn(conn);
            } //end else

        }

        catch (Exception e) {
            // An exception before addNewMeasure means nothing is sent for this call.
            e.printStackTrace();


            logToErrorFile("Error  :", new StringBuffer().append(entity).append(" ComputeMeasures() exception while uploading targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString(), e.toString());


        }

        finally {


            closeStmt(stmt);
            closeConn(conn);
        }


    }

    /**
     * Runs one query whose first column is a number and returns it as a double. It returns -5 if
     * conn is null, a statement cannot be made, the query throws or no row comes back.
     */
    private double executeQry(Statement stmt, String qry) {
        ResultSet rs = null;
        double value = -5;
        try {
            if (conn == null) {
				System.out.println(new StringBuffer().append("OraTranWorkloadTest Connection is null targetHost:").append(targetHost).append(" CurrentTime:").append(new java.util.Date()).toString());
                logToErrorFile("Error  :", entity, new StringBuffer().append(" executeQry() Connection is null targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
                return value;
            } else {
                // When no statement is passed, one is created from conn for this query.
                if (stmt == null) {
                    try {
                        stmt = conn.createStatement();
                    }

                    catch (Exception e) {
                        logToErrorFile("Error :", new StringBuffer().append("OraTranWorkloadTest executeQry() Failed to Create Statement targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString(), e.toString());
                        e.printStackTrace();
                        return value;
                    }
                }

                rs = stmt.executeQuery(qry);
                // Each row overwrites value, so with several rows the result is the last row's
                // first column.
                while (rs.next()) {

                    value = rs.getDouble(1);
                } //end while
                closeRs(rs);
            }//end else

        }//end try
        catch (Exception e) {
            logToErrorFile("Error  :", new StringBuffer().append(entity).append(" executeQry() targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString(), e.toString());
            e.printStackTrace();
            return value;
        }
        finally {
            closeRs(rs);
        }
        return value;

    }

    /**
     * Returns d1 minus d2, or -5 when either is negative, because -5 and -1 mark missing readings.
     * For example, getDiff(150, 100) is 50 and getDiff(-5, 100) is -5. A counter that fell gives a
     * negative result, which the caller later turns into -5.
     */
    private double getDiff(double d1, double d2) {
        double del = -5;
        if (d1 < 0 || d2 < 0) {
            del = -5;
        } else {
            del = (d1 - d2);
        }
        return del;
    }


    /**
     * Closes the result set if present and ignores any error.
     */
    private void closeRs(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();

            rs = null;
        }
        catch (Exception e) {
        }
    }

    /**
     * Closes the statement if present, printing any error or throwable instead of passing it on,
     * so cleanup never ends the caller.
     */
    private void closeStmt(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();

            stmt = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Closes the connection if present, printing any error or throwable instead of passing it on.
     */
    private void closeConn(Connection conn) {
        try {
            if (conn != null)
                conn.close();

            conn = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Runs two passes two seconds apart, so the second one has a baseline and reports
     * per-transaction rates; computeMeasures does not read the table it is given.
     */
    public static void main(String[] args) {

        OraTranWorkloadTest test = new OraTranWorkloadTest(args);
        Hashtable monitor = new Hashtable();
        test.computeMeasures(monitor);
        try {
            Thread.sleep(1000 * 2);
        }
        catch (InterruptedException e) {
        }
        test.computeMeasures(monitor);

    }


}
