/*
 * Gathers Oracle optimizer statistics for one schema object on a worker thread under a time limit,
 * and sorts the rows of a caller-supplied fragmentation query into high and very high lists.
 * setConnection must run first, because it opens the connection and the single Statement that the
 * worker executes on and that monitorThread cancels on timeout. executeThread starts a RunThread,
 * monitorThread polls it every ten seconds up to waitTime and sets executionFlag from the outcome,
 * and executeThread logs a failure when that flag ends false. getListOfTables and
 * getFragmentationStatistics use the same connection with their own statements, and return null
 * when it is absent or the query fails.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class OraIndexFragHelper extends EgTest {
    /**
     * Set only by monitorThread, to true on a finished successful run and to false on any timeout
     * or failure; executeThread reads it after monitorThread returns or throws.
     */
    boolean executionFlag = false;
    /**
     * Shared with RunThread, which fails with status ERR when it is null; also used directly by
     * getListOfTables and getFragmentationStatistics.
     */
    Connection conn = null;
    /**
     * The one statement the worker thread runs DBMS_STATS on; monitorThread cancels this same
     * object to stop a call that overran, so it must not be swapped while a RunThread is alive.
     */
    Statement csproc = null;
    /**
     * Gates only console tracing; errors go to logToErrorFile whatever its value.
     */
    boolean debug = false;

    /**
     *   A connection is established using connection string passed
     */
    public boolean setConnection(String connString, String user, String pass) {
        try {
            Properties oraProp = new Properties();
            oraProp.put("user", user);
            oraProp.put("password", pass);
            // Credentials travel as JDBC properties alongside the Oracle driver class name and the
            // caller's connect string.
            conn = ConnectionManager.newConnection(entity, "oracle.jdbc.driver.OracleDriver", connString,
                    oraProp, debug);
            // A null connection counts as failure, so the method returns false and leaves no
            // half-open statement behind.
            if(conn == null) {
                logToErrorFile("Error  :", entity, "Connection is null for" + " targetHost:" + targetHost
                        + " reportingName :" + reportingName + " connString:" + connString);
                releaseConnection();
                return false;
            }
            if(debug)
                System.out.println("OraIndexFragHelper: " + "Database Connection Established Successfully");
            // Created only after a connection exists; RunThread later executes on it, so skipping
            // setConnection makes the worker fail with ERR.
            csproc = conn.createStatement();
            return true;
        } catch(Exception e) {
            if(debug)
                System.out.println("OraIndexFragHelper: " + "Database Connection Failed");
            logToErrorFile("OraIndexFragHelper", " Failed to establish Connection" + " for target " + targetHost, " "
                    + e.toString());
            e.printStackTrace();
            // Any exception, including one from createStatement, releases whatever was opened
            // before returning false.
            releaseConnection();
        }
        return false;
    }

    /**
     *   Closes the statement and the connection
     *
     */
    public void releaseConnection() {
        if(debug)
            System.out.println("OraIndexFragHelper: " + "release Connection called ");
        // The statement is cancelled before it is closed so a call still running on the worker
        // thread is stopped first; a cancel failure is ignored so close still happens.
        if(csproc != null) {
            try {
                csproc.cancel();
            } catch(Exception e) {
            } // ignore
            try {
                csproc.close();
            } catch(Exception e) {
                csproc = null;
            }
        }
        if(conn != null) {
            try {
                conn.close();
            } catch(Exception e) {
                conn = null;
            }
        }
    }

    /**
     * wrapper for executeThread
     */
    public void executeThread(String schema, String objName, String factor, long waitTime, double hiThr, double vhiThr) {
        // Defaults indexfrag to true, which leaves cascade out of the DBMS_STATS call.
        executeThread(schema, objName, factor, waitTime, hiThr, vhiThr, true);
    }

    /**
     *
     * Used to create a thread for running this test as a thread.
     */
    public void executeThread(String schema, String objName, String factor, long waitTime, double hiThr, double vhiThr,
            boolean indexfrag) {
        // The worker gets this helper so it can reach the shared connection, statement and error
        // log.
        RunThread eh = new RunThread(this, schema, objName, factor, hiThr, vhiThr, indexfrag);
        if(debug)
            System.out.println("OraIndexFragHelper: " + "executeThread RunThread created" + " for schema " + schema
                    + " objName " + objName);
        try {
            if(debug)
                System.out.println("OraIndexFragHelper: " + "executeThread Going to create " + " monitorThread "
                        + " for schema " + schema + " objName " + objName);
            // monitorThread throws on any timeout or failed run; the exception is caught here so
            // the flag check below still runs and logs the failure.
            monitorThread(eh, objName, waitTime);
        } catch(Exception e) {
            if(debug)
                System.out.println("OraIndexFragHelper: "
                        + "Exception while creating monitorThread" + " for schema " + schema + " objName " + objName);
            e.printStackTrace();
        }
        // False here means monitorThread threw, whether by timeout, worker error or an unset
        // status.
        if(executionFlag == false) {
            if(debug)
                System.out.println("OraIndexFragHelper: " + "Execution flag is flase" + " for " + " for schema "
                        + schema + " objName " + objName);
            logToErrorFile("OraIndexFragHelper", " Failed to estimate" + " for schema " + schema + " for Object ",
                    objName);
        }
    }

    /**
     *
     * Used to monitor the thread with a configured waitTime once the thread is spawned.
     */
    protected boolean monitorThread(RunThread eh, String objToCheck, long waitTime) throws Exception {
        // Starts the worker before timing begins, so the measured duration covers the whole run.
        eh.start();
        long startTime = System.currentTimeMillis();
        // Does not guarantee that the thread is active at this point
        try {
            // The first check always comes after ten seconds, so even a run that finishes at once
            // costs about ten seconds here.
            Thread.sleep(10 * 1000);
        } // wait for 10 seconds
        catch(InterruptedException e) {
            e.printStackTrace();
        }
        long duration = System.currentTimeMillis() - startTime;
        // Polls in ten second steps, so a deadline can be overshot by up to one step; with
        // waitTime 25000 the checks fall at about 10, 20 and 30 seconds, and the loop stops at 30.
        while(eh.isAlive() && duration < waitTime) {
            if(debug)
                System.out.println("OraIndexFragHelper: " + "Execution for " + objToCheck + " still alive" + " "
                        + new Date());
            try {
                Thread.sleep(10 * 1000);
            } // wait for 10 seconds
            catch(InterruptedException e) {
                if(debug)
                    System.out.println("OraIndexFragHelper: " + "Exception " + " for " + objToCheck + " still alive"
                            + " " + new Date());
                e.printStackTrace();
            }
            duration = System.currentTimeMillis() - startTime;
        }
        boolean timeout = false;
        String timeoutReason = "";
        // A thread still alive after the loop has reached waitTime; an ERR status at that point is
        // reported as a timeout with exception.
        if(eh.isAlive()) { // Did not finish successfull, timeout
            // Thread did not complete ... get status
            if(eh.status == RunThread.ERR) {
                timeout = true;
                timeoutReason = " timed out with exception.";
                executionFlag = false;
            } else {
                timeoutReason = " timed out.";
                timeout = true;
            }
        } else { // execution got over
            if(debug)
                System.out.println("Execution for " + objToCheck + " completed successfully in " + duration + " ms.");
            // Only SUCCESS counts as a good result once the thread has ended; ERR and the still
            // UNSET status both lead to the timeout path below.
            if(eh.status == RunThread.SUCCESS) {
                if(debug)
                    System.out.println("OraIndexFragHelper: " + "Exception " + " for " + objToCheck + " Success" + " "
                            + new Date());
            } else if(eh.status == RunThread.ERR) {
                timeout = true;
                timeoutReason = " got done with exception.";
                if(debug)
                    System.out.println("OraIndexFragHelper: " + "Exception " + " for " + objToCheck + " " + " "
                            + timeoutReason + " " + new Date());
            } else { // UNSET
                // UNSET after the thread ended means run() left without setting a status.
                timeout = true;
                timeoutReason = " aborted without exception";
                if(debug)
                    System.out.println("OraIndexFragHelper: " + "Exception " + " for " + objToCheck + " " + " "
                            + timeoutReason + " " + new Date());
            }
        }
        if(timeout) {
            // halt execution, return
            executionFlag = false;
            try {
                if(csproc != null) {
                    if(debug)
                        System.out.println("OraIndexFragHelper: " + "Before calling calleaable"
                                + " statement.cancel " + new Date());
                    // Cancelling the shared statement asks the database to stop the DBMS_STATS
                    // call the worker is blocked in.
                    csproc.cancel();
                    if(debug)
                        System.out.println("OraIndexFragHelper: " + "After  calling calleaable"
                                + " statement.cancel " + new Date());
                }
            } catch(Exception e) {
                if(debug)
                    System.out.println("OraIndexFragHelper: " + "Exception " + " calling calleaable"
                            + " statement.cancel   " + new Date());
                e.printStackTrace();
            }
            // Interrupt follows the cancel; the worker may still be alive when the exception below
            // is thrown.
            eh.interrupt();
            Thread.currentThread();
            Thread.yield();
            System.out.println("Error: Thread " + timeoutReason);
            logToErrorFile("ERROR", entity, "Object " + objToCheck + timeoutReason);
            // Callers see every failure as an exception whose message carries the reason string.
            throw new Exception("Thread " + timeoutReason);
        }
        // Reached only when the thread ended with SUCCESS.
        executionFlag = true;
        return executionFlag;
    }

    /**
     * Thread that gathers table statistics through DBMS_STATS
     */
    static class RunThread extends Thread {
        /**
         * Status values written by run() and read by monitorThread after polling.
         */
        protected static final int UNSET = 0, SUCCESS = 1, ERR = -1;
        /**
         * Starts as UNSET in both constructors and is set to SUCCESS or ERR only by run().
         */
        protected int status;
        private final OraIndexFragHelper helper;
        String schema = "";
        String objName = "";
        String factor = "";
        double hiThr = 30;
        double vhiThr = 50;
        boolean indexfrag = true;

        /**
         * Leaves indexfrag at its default of true.
         */
        RunThread(OraIndexFragHelper helper, String schema, String objName, String factor, double hiThr, double vhiThr) {
            this.helper = helper;
            status = UNSET;
            this.schema = schema;
            this.objName = objName;
            this.factor = factor;
            this.hiThr = hiThr;
            this.vhiThr = vhiThr;
        }

        RunThread(OraIndexFragHelper helper, String schema, String objName, String factor, double hiThr, double vhiThr,
                boolean indexfrag) {
            this.helper = helper;
            status = UNSET;
            this.schema = schema;
            this.objName = objName;
            this.factor = factor;
            this.hiThr = hiThr;
            this.vhiThr = vhiThr;
            this.indexfrag = indexfrag;
        }

        @Override
        public void run() {
            // Since conn resides in the helper:
            try {
                System.out.println("Ima herererere ");
                // Without a connection the run fails at once with ERR instead of throwing.
                if(helper.conn == null) {
                    System.out.println("OraIndexFragHelper:RunThread:run() method connection is null ");
                    status = ERR;
                    return;
                }
                if(helper.debug)
                    System.out.println("OraIndexFragHelper: " + "Before  before calling "
                            + "calleaable statement.Exeuctee   " + objName + " " + new Date());
                // This method may run for a long time ....
                double dblFactor = 0.0;
                try {
                    // A factor that does not parse leaves 0.0, which selects
                    // DBMS_STATS.AUTO_SAMPLE_SIZE below; for example "abc" or "0" both take the
                    // automatic sample.
                    dblFactor = Double.parseDouble(factor);
                } catch(Exception e) {
                }

                // Quotes are doubled so the names stay inside the SQL string literals
                String quotedSchema = schema.toUpperCase().replace("'", "''");
                // Both names are upper-cased before quoting, so a mixed-case name given by the
                // caller is looked up in upper case.
                String quotedObjName = objName.toUpperCase().replace("'", "''");

                System.out.println("OraIndexFragHelper: " + "Before  before calling "
                        + "calleaable statement.Exeuctee   " + objName + " " + new Date());
                // A positive factor is placed into the call as the raw string, so "10" becomes
                // ESTIMATE_PERCENT =>10.
                if(dblFactor > 0.0) {
                    // With indexfrag false the call adds cascade=> FALSE; with true cascade is
                    // omitted, leaving the DBMS_STATS default.
                    if(!indexfrag)
                        helper.csproc.executeUpdate("{call " + "DBMS_STATS" + ".gather_table_stats('"
                                + quotedSchema + "','" + quotedObjName + "',"
                                + "ESTIMATE_PERCENT =>" + factor + ",cascade=> FALSE)}");
                    else
                        helper.csproc.executeUpdate("{call " + "DBMS_STATS" + ".gather_table_stats('"
                                + quotedSchema + "','" + quotedObjName + "'," + "ESTIMATE_PERCENT =>"
                                + factor + ")}");
                } else {
                    // Same split on cascade as above, but sampling is left to
                    // DBMS_STATS.AUTO_SAMPLE_SIZE.
                    if(!indexfrag)
                        helper.csproc.executeUpdate("{call " + "DBMS_STATS" + ".gather_table_stats('"
                                + quotedSchema + "','" + quotedObjName
                                + "',ESTIMATE_PERCENT =>DBMS_STATS.AUTO_SAMPLE_SIZE,cascade=> FALSE)}");
                    else
                        helper.csproc.executeUpdate("{call " + "DBMS_STATS" + ".gather_table_stats('"
                                + quotedSchema + "','" + quotedObjName + "',"
                                + "ESTIMATE_PERCENT =>DBMS_STATS.AUTO_SAMPLE_SIZE)}");
                }
                System.out.println("OraIndexFragHelper: " + "AFter  calling "
                        + "calleaable statement.Exeuctee   " + objName + " " + new Date());
                if(helper.debug)
                    System.out.println("OraIndexFragHelper: " + "AFter  calling "
                            + "calleaable statement.Exeuctee   " + objName + " " + new Date());
                // Set only after executeUpdate returns, so a cancelled or failed call lands in the
                // catch and becomes ERR.
                status = SUCCESS;
            } catch(Exception e) {
                // Any exception, including a cancel from monitorThread, is logged with the object
                // name and marks the run as ERR.
                helper.logToErrorFile("ERROR", helper.entity, "Exception while executing index fragmentation"
                        + " check for object " + objName + "  " + e.toString());
                e.printStackTrace();
                status = ERR;
            }
        }
    }

    /**
     *
     * method used to retrieve the list of all Tables from the oracle db
     */
    public ArrayList getListOfTables(String userName) {
        // Returns null rather than an empty list, so callers can tell a missing connection from a
        // schema with no tables.
        if(conn == null) {
            logToErrorFile("ERROR", entity, " DB Connetion Object is null ");
            return null;
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The owner is bound as given, without the upper-casing RunThread applies to names.
        String helpQuery = "select table_name from dba_tables where owner=?";
        ArrayList resultVec = new ArrayList();
        try {
            String temp = "";
            stmt = conn.prepareStatement(helpQuery);
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            while(rs.next()) {
                resultVec.add(rs.getString(1));
            }
        } catch(Exception e) {
            logToErrorFile("[OraIndexFragTest] compute Measure()", "Exception while getting table"
                    + " Names for schema " + userName, e.toString());
            // A failed query also yields null, even if some names were already read.
            resultVec = null;
        }

        // Reached on both the success and the failure path, so the result set and statement are
        // closed either way.
        closeRS(rs);
        closeStmt(stmt);

        return resultVec;
    }

    private void closeRS(ResultSet rs) {
        // Close failures are printed and swallowed so cleanup never throws to the caller.
        if(rs != null) {
            try {
                rs.close();
                rs = null;
            } catch(Exception sqlEx) {
                sqlEx.printStackTrace();
                rs = null;
            }
        }
    }

    private void closeStmt(Statement stmt) {
        // Catches Throwable as well, so no close failure escapes to the caller.
        if(stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch(Exception sqlEx) {
                sqlEx.printStackTrace();
                stmt = null;
            } catch(Throwable ex) {
                ex.printStackTrace();
                stmt = null;
            }
        }
    }

    /**
     * Runs the given query and sorts its rows into high and very high fragmentation lists.
     * Returns the counts, the high list and the very high list, or null on failure.
     */
    public ArrayList[] getFragmentationStatistics(String helpQuery, String delimeter, double hiThr, double vhiThr,
            boolean indexfrag) {
        // Unlike getListOfTables this logs nothing when the connection is missing.
        if(conn == null)
            return null;
        ArrayList fragVector = new ArrayList();
        ArrayList fragVector1 = new ArrayList();
        // <Status, number of segments affect>
        ArrayList fragStatus = new ArrayList();
        // Slot 0 holds the two counts, slot 1 the high rows and slot 2 the very high rows.
        ArrayList[] results = new ArrayList[3];
        results[0] = null; // status
        results[1] = null; // fragVector
        results[2] = null; // fragVector1
        int fragNum = 0, fragNum1 = 0;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            if(debug)
                System.out.println("OraIndexFragHelper: " + "getFragmentationStatistics method "
                        + "Before executeQuery" + new Date());
            if(debug)
                System.out.println("OraIndexFragHelper: " + "getFragmentationStatistics method " + ".Query  is "
                        + helpQuery);
            // The query must return owner, object, subobject and a numeric fragmentation value as
            // its first four columns.
            rs = stmt.executeQuery(helpQuery);
            if(debug)
                System.out.println("OraIndexFragHelper: " + "getFragmentationStatistics method "
                        + "After executeQuery" + new Date());
            while(rs.next()) {
                String ownerName = rs.getString(1);
                String objName = rs.getString(2);
                String subObjName = rs.getString(3);
                // A null or non-numeric fourth column throws, which ends the whole call with null
                // rather than skipping the row.
                double externalFrag = Double.parseDouble(rs.getString(4));
                // Null names become "-" and names longer than 64 characters are cut to their first
                // 63, so a 70 character owner keeps 63.
                if(ownerName == null) {
                    ownerName = "-";
                } else if(ownerName.length() > 64) {
                    ownerName = ownerName.substring(0, 63);
                }
                if(objName == null) {
                    objName = "-";
                } else if(objName.length() > 64) {
                    objName = objName.substring(0, 63);
                }
                if(subObjName == null) {
                    subObjName = "-";
                } else if(subObjName.length() > 64) {
                    subObjName = subObjName.substring(0, 63);
                }
                // Without indexfrag the subobject is always shown as "-".
                if(!indexfrag)
                    subObjName = "-";
                // Rounding applies only to the text; classification below uses the unrounded
                // value, so with hiThr 30 and vhiThr 50 a value of 49.6 is listed as high yet
                // shown as 50.
                String listQuery = ownerName + delimeter + objName + delimeter + subObjName + delimeter
                        + Math.round(externalFrag);
                // create vector of delimited strings here
                if((externalFrag >= hiThr) && (externalFrag < vhiThr)) {
                    // add to Hi
                    fragNum++;
                    // High means hiThr inclusive up to vhiThr exclusive; a value below hiThr is
                    // dropped.
                    fragVector.add(listQuery);
                } else if(externalFrag >= vhiThr) {
                    // add to Vhi
                    fragNum1++;
                    fragVector1.add(listQuery);
                }
            }
            // The counts are stored as Doubles, high count first and very high second, and always
            // equal the sizes of the two lists.
            fragStatus.add(new Double(fragNum));
            fragStatus.add(new Double(fragNum1));
            results[0] = fragStatus; // status
            results[1] = fragVector; // fragVector
            results[2] = fragVector1; // fragVector1
            closeRS(rs);
            closeStmt(stmt);
            // Closed before returning on success; the catch below closes them on failure and the
            // method then returns null.
            return results;
        } catch(Exception ex) {
            ex.printStackTrace();
            closeRS(rs);
            closeStmt(stmt);
        }
        return null;
    }
}
