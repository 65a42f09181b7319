/*
 * Polls the monDeadLock monitoring table once per computeMeasures call and reports how many
 * deadlocks were resolved since the previous call. Each call first makes sure the server character
 * set is known, because getConnection passes it to the driver. A call with no baseline time runs
 * the query unfiltered, reports defValue and keeps the last row's ResolveTime as the baseline.
 * Later calls ask only for newer rows, append each row's fields to ddList as one "~!~"-joined line
 * and report the row count. prevTime and curTime carry the baseline from one call to the next,
 * SybDeadLockTest_DD reads ddList, and freeTest empties it.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class  SybDeadLockTest extends GenericTest{

    private String user;
    private String passwd;
    private String s_debug = "false";
    private boolean isDebug = false;
    private String driver = "com.sybase.jdbc2.jdbc.SybDriver";

    private static final int i_measureCount = 1;

    /**
     * Detail lines for deadlocks found after the baseline, one "~!~"-joined line of 14 fields per
     * row; computeMeasures only appends to it, and only freeTest replaces it.
     */
    public ArrayList ddList = new ArrayList();

    /**
     * ResolveTime of the last row read by the previous successful call; while it is empty the
     * query is unfiltered and the measure is defValue.
     */
    private String prevTime = "";

    /**
     * Kept across calls, so a call that reads no rows copies the old value back into prevTime and
     * the baseline stays where it was.
     */
    private String curTime = "";
	/**
	 * Reported when there is no baseline yet, in passive mode, and after a failed query in passive
	 * mode.
	 */
	private double defValue = -5;

    /**
     * Stays true until SybDbStats.getCharSetName returns a non-empty name, so the lookup is
     * retried on every call until it succeeds.
     */
    private boolean isFirstTime = true;

    private String defaultCharSet = "iso_1";

    public SybDeadLockTest(String[] args) {
        super(args);
        setMeasureCount(i_measureCount);
        user = getValueForParam("user");
        passwd = getValueForParam("password");
        s_debug = getValueForParam("isdebug");
        try {
            // new Boolean(String) gives true only for "true" in any letter case, and false for
            // null or any other text.
            isDebug = new Boolean(s_debug).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            isDebug = false;
        }
	if(isPassive) {	
	  defValue = -5;
	}
    }

    public void computeMeasures(Hashtable params) {

        // While the character set lookup returns nothing, the call ends here without connecting or
        // adding a measure.
        if (isFirstTime) {
            String temp = SybDbStats.getCharSetName(targetHost, portNo, user,
                    passwd);
            if (null != temp && temp.length() > 0) {
                defaultCharSet = temp;
                isFirstTime = false;
            } else {
                isFirstTime = true;
                return;
            }
        }

        SybConnection conn = getConnection(targetHost, portNo, user, passwd);
        SybStatement stmt = null;
        ResultSet rs = null;

        StringBuffer sb = new StringBuffer();
        sb.append(" Select DeadlockID,VictimKPID, ResolveTime, ObjectDBID, ObjectName, ");
        sb.append(" RowNumber, HeldSPID, HeldKPID, HeldUserName, HeldCommand, ");
        sb.append(" HeldLockType, WaitSPID, WaitKPID, WaitUserName, ");
        sb.append(" WaitTime WaitTimeMillSec, WaitLockType ");
        sb.append(" From monDeadLock  ");

        // Only deadlocks resolved since the previous run
        if ((prevTime != null) && (prevTime.length() > 0)) {
            // ORDER BY makes the last row read the latest one, so its ResolveTime becomes the next
            // baseline; rows resolved at times T1 < T2 leave prevTime at T2, and the next call
            // asks only for times after T2.
            sb.append("  where ResolveTime > '" + prevTime
                    + "' order by ResolveTime ");
        }

        String select_query = sb.toString();

        if (isDebug) {
            System.out.println("[" + this.getClass().getName()
                    + "]-Query String ::: " + select_query);
        }

        // Without a connection no measure is added and prevTime keeps its value, so the next call
        // also covers the missed interval.
        if (conn == null) {
            return;
        } else {
            try {
                stmt = (SybStatement) conn.createStatement();
            } catch (Exception e) {
                e.printStackTrace();

                if (conn != null) {
                    closeConn(conn);
                }
                return;
            }
            try {
                String deadlockID = "";
                String victimKPID = "";
                String resolveTime = "";
                String objectDBID = "";
                String objectName = "";
                String rowNumber = "";
                String heldSPID = "";
                String heldKPID = "";
                String heldUserName = "";
                String heldCommand = "";
                String heldLockType = "";
                String waitSPID = "";
                String waitKPID = "";
                String waitUserName = "";
                // Counts every row the query returns; it is a double because it is reported as a
                // Double measure.
                double dlock_cnt = 0;
                rs = stmt.executeQuery(select_query);
                while (rs.next()) {
                      dlock_cnt++;
                      deadlockID = rs.getString(1);
                      victimKPID = rs.getString(2);
                      resolveTime = rs.getString(3);
                      objectDBID = rs.getString(4);
                      objectName = rs.getString(5);
                      rowNumber = rs.getString(6);
                      heldSPID = rs.getString(7);
                      heldKPID = rs.getString(8);
                      heldUserName = rs.getString(9);
                      heldCommand = rs.getString(10);
                      heldLockType = rs.getString(11);
                      waitSPID = rs.getString(12);
                      waitKPID = rs.getString(13);
                      waitUserName = rs.getString(14);

                      curTime = resolveTime;

				if (isDebug) {
				    System.out.println("[" + this.getClass().getName()
					    + "]- prevTime : " + prevTime);
				    System.out.println("[" + this.getClass().getName()
					    + "]- ::: Query Output :::");
				    System.out.println("[" + this.getClass().getName()
					    + "]- deadlockID : " + deadlockID + "-victimKPID : "
					    + victimKPID);
				    System.out.println("[" + this.getClass().getName()
					    + "]- resolveTime : " + resolveTime + "-objectDBID : "
					    + objectDBID);
				    System.out.println("[" + this.getClass().getName()
					    + "]- objectName : " + objectName + "-rowNumber : "
					    + rowNumber);
				    System.out.println("[" + this.getClass().getName()
					    + "]- heldSPID : " + heldSPID + "-heldKPID : "
					    + heldKPID);
				    System.out.println("[" + this.getClass().getName()
					    + "]- heldUserName : " + heldUserName
					    + "-heldCommand : " + heldCommand);
				    System.out.println("[" + this.getClass().getName()
					    + "]- heldLockType : " + heldLockType
					    + "-waitSPID : " + waitSPID);
				    System.out.println("[" + this.getClass().getName()
					    + "]- waitKPID : " + waitKPID
					    + "-waitUserName : " + waitUserName);
		                }

                   //Check for previous time
                   if ((prevTime != null) && (prevTime.length() > 0)) {	
		      // Rows from the unfiltered baseline call are counted but not stored.
		      // SybDeadLockTest_DD reads these 14 fields by position after splitting on "~!~" and
		      // skips any line that does not give exactly 14 fields.
		      String lineValues = deadlockID + "~!~" + victimKPID + "~!~"
			  + resolveTime + "~!~" + objectDBID + "~!~" + objectName
			  + "~!~" + rowNumber + "~!~" + heldSPID + "~!~" + heldKPID + "~!~"
			  + heldUserName + "~!~" + heldCommand + "~!~" + heldLockType
			  + "~!~" + waitSPID + "~!~" + waitKPID + "~!~"
			  + waitUserName ;
		     
			  ddList.add(lineValues);
		   
		   
			       if (isDebug) {
				   System.out.println("[" + this.getClass().getName()
					 	          + "]-DD List  : " + ddList);
			        }
		         }
					
		  } // End of while

              ArrayList totalMeasureList = new ArrayList();

              // For example, the first call (empty prevTime) reports -5, and a later call that
              // finds 3 new rows reports 3.0. A prevTime of only spaces still filters the query
              // but reports defValue, because only this check trims.
              if ((prevTime == null) || (prevTime.trim().length() == 0) || isPassive) {
		    totalMeasureList.add(new Double(defValue));
		   
              } else {
			          totalMeasureList.add(new Double(dlock_cnt));
			        if(isDebug) 
			            System.out.println("[" + this.getClass().getName() + "]-Final MeasureList : " + totalMeasureList);
				                
                   
              }
              addNewMeasure(totalMeasureList);

                // Advanced only after the measure is added; if the query or a read fails, control
                // goes to the catch block, and the same rows are read again on the next call.
                prevTime = curTime;

            } catch (Exception e) {
                logToErrorFile("Error :"," SybDeadLockTest execute query ",e.toString());
                e.printStackTrace();
		// After a query failure only passive mode adds a measure, so that mode still reports
		// defValue for this call.
		if(isPassive) {	
        	   ArrayList tempList = new ArrayList();
                   tempList.add(new Double(defValue));
        	   addNewMeasure(tempList);

		} // End of isPassive	
                return;
            } finally {
                if (rs != null) {
                    closeRs(rs);
                }
                if (stmt != null) {
                    closeStmt(stmt);
                }
                if (conn != null) {
                    closeConn(conn);
                }
            }

        }
    }

    public void freeTest() {
        // Replaces the detail list with an empty one; until this runs, every call appends to the
        // lines already there.
        ddList = new ArrayList();
    }

    /**
     * Builds a URL such as jdbc:sybase:Tds:dbhost:5000 from host "dbhost" and port "5000", sends
     * the credentials and defaultCharSet as properties, and turns auto-commit off. Any failure is
     * logged and returns null, which computeMeasures treats as "skip this call".
     */
    private SybConnection getConnection(String host, String port, String user,
            String password) {
        SybConnection conn = null;
        try {
            Class.forName(driver);
            String url = "jdbc:sybase:Tds:" + host + ":" + port;
            Properties prop = new Properties();
            prop.put("user", user);
            prop.put("password", password);
            prop.put("charset", defaultCharSet);
            prop.put("IS_CLOSED_TEST", "INTERNAL");
            prop.put("REPEAT_READ", "false");
            conn = (SybConnection) DriverManager.getConnection(url, prop);
            conn.setAutoCommit(false);

        } catch (Exception e) {
            logToErrorFile("Error :","Exception while Connection ",e.toString());
            e.printStackTrace();
            return null;
        }
        return conn;
    }

    private void closeRs(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
            }
        }
    }

    private void closeStmt(SybStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }

        }
    }

    private void closeConn(SybConnection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }

        }
    }

    /**
     * Runs two measurements five seconds apart, so the second one has a baseline and, outside
     * passive mode, reports a count instead of defValue.
     */
    public static void main(String[] args) {
        SybDeadLockTest poolTest = new SybDeadLockTest(args);
        Hashtable prev = new Hashtable();
        poolTest.computeMeasures(prev);

         try {
         Thread.sleep(5000);
         } catch (Exception e) {
         }

        prev = new Hashtable();
        poolTest.computeMeasures(prev);
    }
}
