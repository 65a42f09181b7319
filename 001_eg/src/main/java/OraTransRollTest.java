/*
 * Reports user commits, transaction rollbacks and the rollback share of all transactions since the
 * previous call, using counters from V$SYSSTAT. computeMeasures checks the Oracle version once and
 * picks a service or plain connection from the result. It reads the counters by row position and
 * keeps the current readings in prevList for the next call. The first call, a counter that went
 * down, or any exception sends -1 for all three measures; a null connection sends nothing.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public
class OraTransRollTest extends GenericTest {

    /**
     * Connection settings from the user, password and info parameters; the constructor turns null,
     * "NULL" or "none" into an empty string.
     */
    public String oraSid = "";
    public String username = "";
    public String password = "";
    int defValue = -1;
    /**
     * Last readings: index 0 is user commits and index 1 is transaction rollbacks.
     */
    ArrayList prevList = new ArrayList();
    private boolean isOracle12c = false;
    /**
     * Cleared on the first call whatever the lookup returns, so the version check runs once and is
     * not retried.
     */
    private boolean checkOracleVersion = true;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;


    public OraTransRollTest(String[] args) {
        super(args);

        setMeasureCount(3);

        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");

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

    public void computeMeasures(Hashtable params) {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String SQL_TEST =
                "SELECT NAME, " + " VALUE FROM V$SYSSTAT WHERE NAME IN " +
                "('user commits', 'user rollbacks', 'transaction rollbacks')";

        double dCommits = -5.0;
        double dUserRollbacks = -5.0;
        double dTransRollbacks = -5.0;
        double dRollbackPercent = -5.0;
        int iRowNumber = 0;

        ArrayList alReturnedValues = new ArrayList();
        ArrayList alCurrValues = new ArrayList();
        ArrayList alTextMeasures = new ArrayList();

        if (checkOracleVersion) {
            ArrayList oraVersionList = new ArrayList();
            // Entries 0, 1 and 2 of the result are read as the major version, the container flag
            // and the pluggable flag.
            oraVersionList = ConnectionManager.checkOracleVersion(entity, targetHost, portNo, oraSid, username, password, debug); //get all details for version check
            checkOracleVersion = false;
            if (oraVersionList != null && oraVersionList.size() > 2) {
                int intOraVersion = ((Integer) oraVersionList.get(0)).intValue();
                String isMulti = (String) oraVersionList.get(1);
                String isPDB = (String) oraVersionList.get(2);
                if (isMulti.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                // Only version 12 or later can set isMultitenantDb; with isCDB false, that leads
                // to the service connection below.
                if (intOraVersion >= 12) {
                    isOracle12c = true;
                    if (isPDB.equalsIgnoreCase("true"))
                        isMultitenantDb = true;
                }
            }
        }
        try {

            if (isMultitenantDb && !isCDB) {
                con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
            } else {
                con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            }
            // With no connection, the call returns without sending measures and prevList stays as
            // it was.
            if (con == null) {
                logToErrorFile("Error", "OraTransRollTest connection is null for : ", targetHost);
                return;
            }
            stmt = con.createStatement();
            rs = stmt.executeQuery(SQL_TEST);
            // Rows are taken by position, not by the NAME column: row 0 as user commits, row 1
            // skipped, row 2 as transaction rollbacks.
            while (rs.next()) {
                if (iRowNumber == 0) {
                    dCommits = rs.getDouble(2);
                    alCurrValues.add(new Double(dCommits));
                } else if (iRowNumber == 1) {

                }    // Not for user rollbacks
                else if (iRowNumber == 2) {
                    dTransRollbacks = rs.getDouble(2);
                    alCurrValues.add(new Double(dTransRollbacks));

                    // All three results are worked out when the third row arrives; with fewer rows
                    // the list sent stays empty.
                    if (!prevList.isEmpty()) {

                        double prevCommits = ((Double) prevList.get(0)).doubleValue();
                        double prevRollbacks = ((Double) prevList.get(1)).doubleValue();

                        // A counter lower than last time gives no usable delta, so -1 is sent for
                        // all three measures and the new readings become the baseline.
                        if ((dCommits < prevCommits) || (dTransRollbacks < prevRollbacks)) {
                            prevList = (ArrayList) alCurrValues.clone();
                            alReturnedValues.add(new Double(-1.0));
                            alReturnedValues.add(new Double(-1.0));
                            alReturnedValues.add(new Double(-1.0));
                        } else {
                            dCommits = dCommits - prevCommits;
                            dTransRollbacks = dTransRollbacks - prevRollbacks;
                            double dTotal = dCommits + dTransRollbacks;
                            // no transactions in the interval means no rollbacks
                            dRollbackPercent = (dTotal > 0) ? (dTransRollbacks * 100) / dTotal : 0.0;
                            prevList = (ArrayList) alCurrValues.clone();
                            alReturnedValues.add(new Double(dCommits));
                            alReturnedValues.add(new Double(dTransRollbacks));
                            alReturnedValues.add(new Double(dRollbackPercent));
                        }
                    } else {
                        // First pass: only the baseline is stored, and -1 is sent for each
                        // measure.
                        prevList = (ArrayList) alCurrValues.clone();
                        alReturnedValues.add(new Double(-1.0));
                        alReturnedValues.add(new Double(-1.0));
                        alReturnedValues.add(new Double(-1.0));
                    }
                }
                iRowNumber++;
            }

            if (debug)
                System.out.println("[OraTransRollTest]===>output" + alReturnedValues);

            //sending the data to NS server
            addNewMeasure(alReturnedValues);
        } catch (Exception e) {
            System.out.println("Exception Occured in OraTransRollTest.computeMeasures():" + e.toString());
            logToErrorFile("Exception Occured in OraTransRollTest:", ".computeMeasures()", "Unable to getconnection " + e.toString());
            e.printStackTrace();
            // Any exception, including one thrown while connecting or querying, sends -1 for all
            // three measures; the finally still closes whatever was opened.
            double msg = -1.0;
            ArrayList output2 = new ArrayList();
            output2.add(new Double(msg));
            output2.add(new Double(msg));
            output2.add(new Double(msg));
            addNewMeasure(output2);
            return;
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(con);
        }
    }

    private void closeRs(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            rs = null;
        } catch (Exception e) {
        }
    }

    private void closeStmt(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
            stmt = null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void closeConn(Connection conn) {
        try {
            if (conn != null)
                conn.close();
            conn = null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * A single pass, so the measures sent are the first-call values of -1.
     */
    public static void main(String[] args) {
        OraTransRollTest c = new OraTransRollTest(args);
        Hashtable t = new Hashtable();
        c.computeMeasures(t);
    }
}
