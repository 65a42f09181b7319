/*
 * Reports per-device I/O activity from the monDeviceIO monitoring table as the change since the
 * previous computeMeasures call. Each call sums the counters of adjacent rows that share a
 * LogicalName (compared ignoring case) into curHash. When prevHash holds a previous snapshot, the
 * call subtracts it device by device and adds seven measures keyed by logical name. The new
 * snapshot is then kept, so the first call, or a call after one that read no rows, adds no
 * measures. As in SybDeadLockTest, the server character set is fetched first because getConnection
 * sends it.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class SybDeviceIOTest extends GenericTest {

    private String user;
    private String passwd;
    private String s_debug = "false";
    private boolean isDebug = false;
    private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
    /**
     * Matches the seven values put in each device's measure list.
     */
    private static final int i_measureCount = 7;
    /**
     * Per-device totals from the last successful call, keyed by logical name; each list holds the
     * six counters at positions 0 to 5, the physical name at 6 and the summed row percentages at
     * 7.
     */
    private Hashtable prevHash = new Hashtable();
    /**
     * Built once by the constructor; it has no ORDER BY, so the grouping in computeMeasures
     * depends on the order in which the server returns rows.
     */
    private String query = "";

    private boolean isFirstTime = true;

    private String defaultCharSet = "iso_1";

    
    public SybDeviceIOTest(String[] args) {
        super(args);
        setMeasureCount(i_measureCount);
	this.isDynamicInfoTest = true;
       user = getValueForParam("user");
        passwd = getValueForParam("password");
        s_debug = getValueForParam("isdebug");
        try {
            isDebug = new Boolean(s_debug).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            isDebug = false;
        }
        
        // The column aliases are only labels; the values are read by position, 1 to 8, below.
        StringBuffer sb = new StringBuffer();
        sb.append(" select Reads num_of_reads, APFReads num_of_apfreads, ");
        sb.append("  Writes num_of_writes, DevSemaphoreRequests num_io_request, ");
        sb.append("  DevSemaphoreWaits num_io_waits, IOTime tot_io_time_mls, ");
        sb.append("  LogicalName, PhysicalName ");
        sb.append(" from monDeviceIO ");
        this.query = sb.toString();
    }

    public void computeMeasures(Hashtable params) {
        // While the character set lookup returns nothing, the call ends here with no query and no
        // measures, and the next call tries again.
        if(this.isFirstTime) {
            String temp = SybDbStats.getCharSetName(targetHost, portNo, user, passwd);
            if (null != temp && temp.length() > 0) {
                    defaultCharSet = temp;
                    this.isFirstTime = false;
            } else {
                this.isFirstTime = true;
                return;
            }     
        }

        SybConnection conn = getConnection(targetHost, portNo, user, passwd);         
        SybStatement stmt = null;
        ResultSet rs = null;
        // No connection means no measures and an unchanged prevHash, so the next deltas span both
        // intervals.
        if (conn == null) {
            return;
        } else {
            try {
                stmt = (SybStatement) conn.createStatement();
            } catch (Exception e) {
                e.printStackTrace();
                if(conn != null) {
                   closeConn(conn);
                }            
                return;
            }

            // Snapshot built by this call; it replaces prevHash only if the whole read and delta
            // step succeeds.
            Hashtable curHash = new Hashtable();

            // Totals of the rows belonging to the current logical device
            double num_of_reads = 0; 
            double num_of_apfreads = 0;
            double num_of_writes = 0;
            double num_io_request = 0; 
            double num_io_waits = 0;
            double tot_io_time_mls = 0;

            String lname = "";
            String pname = "";
            // Sum of the per-row percentages for the current group, not an average; two rows at 75
            // and 50 give 125.
            double r_percent = 0;

            ArrayList tmp = null;

            // Stays 1 until the first row is seen, then becomes 0; if it is still 1 after the
            // loop, the query returned no rows and curHash stays empty.
            int i = 1;
            try {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    double reads = rs.getDouble(1);
                    double apfreads = rs.getDouble(2);
                    double writes = rs.getDouble(3);
                    double io_request = rs.getDouble(4);
                    double io_waits = rs.getDouble(5);
                    double io_time_mls = rs.getDouble(6);
                    String logicalName = rs.getString(7);
                    pname = rs.getString(8);
                    double percent = 0;

                    // Share of requests that did not wait for this row: 200 requests with 50 waits
                    // gives (200 - 50) / 200 * 100 = 75; rows with no requests keep 0.
                    if (io_request > 0) {
                        percent = ((io_request - io_waits) / io_request) * 100;
                    }
                    // The first row only seeds the running totals, since there is no earlier group
                    // to store.
                    if (i != 0) {
                           num_of_reads = reads;
                           num_of_apfreads = apfreads;
                           num_of_writes = writes;
                           num_io_request = io_request;
                           num_io_waits = io_waits;
                           tot_io_time_mls = io_time_mls;
                           r_percent = percent;
                           i = 0;
                    } else if (lname.equalsIgnoreCase(logicalName)) {
                           num_of_reads += reads;
                           num_of_apfreads += apfreads;
                           num_of_writes += writes;
                           num_io_request += io_request;
                           num_io_waits += io_waits;
                           tot_io_time_mls += io_time_mls;
                           r_percent += percent;
                    } else {
                            tmp = new ArrayList();
                            tmp.add(new Double(num_of_reads));
                            tmp.add(new Double(num_of_apfreads));
                            tmp.add(new Double(num_of_writes));
                            tmp.add(new Double(num_io_request));
                            tmp.add(new Double(num_io_waits));
                            tmp.add(new Double(tot_io_time_mls));
                            tmp.add(pname);
                            tmp.add(new Double(r_percent));
                                         
                            curHash.put(lname, tmp);
                                             
                            num_of_reads = reads;
                            num_of_apfreads = apfreads;
                            num_of_writes = writes;
                            num_io_request = io_request;
                            num_io_waits = io_waits;
                            tot_io_time_mls = io_time_mls;
                            r_percent = percent;
                    }   
                                     
                    // Remembered for comparison with the next row and as the key when its group is
                    // stored.
                    lname = logicalName;
                    }

                    // The loop stores a group only when the next name appears, so the last group
                    // is stored here.
                    if (i == 0) {
                            tmp = new ArrayList();
                            tmp.add(new Double(num_of_reads));
                            tmp.add(new Double(num_of_apfreads));
                            tmp.add(new Double(num_of_writes));
                            tmp.add(new Double(num_io_request));
                            tmp.add(new Double(num_io_waits));
                            tmp.add(new Double(tot_io_time_mls));
                            tmp.add(pname);
                            tmp.add(new Double(r_percent));

                            curHash.put(lname,tmp);
                        }
                        if(isDebug)
                        System.out.println("[" + this.getClass().getName()
                                                       + "]-curHash : " + curHash);
                        if(isDebug)
                        System.out.println("[" + this.getClass().getName()
                                                       + "]-prevHash: " + prevHash);

                        // Deltas need a previous snapshot. On the first call, or after a call
                        // whose query returned no rows, only the snapshot is saved.
                        if (prevHash != null && prevHash.size() > 0) {
                            Enumeration keys = curHash.keys();
                            String kname = "";
                            ArrayList curAList = null;
                            ArrayList prevAList = null;

                            double v_curnumr = 0;
                            double v_prevnumr = 0;
                            double v_curnumApfr = 0;
                            double v_prevnumApfr = 0;
                            double v_curnumwr = 0;
                            double v_prevnumwr = 0;
                            double v_curnumis = 0;
                            double v_prevnumis = 0;
                            double v_curnumisw = 0;
                            double v_prevnumisw = 0;
                            double v_curiot = 0;
                            double v_previot = 0;

                            String v_lname = "";

                            double v_numr = 0;
                            double v_numApfr = 0;
                            double v_numwr = 0;
                            double v_numis = 0;
                            double v_numisw = 0;
                            double v_iot = 0;
                            double v_pIO = 0;
                        
                            while (keys.hasMoreElements()) {
                                  kname = (String) keys.nextElement();

                                  curAList = (ArrayList) curHash.get(kname);
                                  prevAList = (ArrayList) prevHash.get(kname);

                                   // A device missing from the previous snapshot gets no measures
                                   // on this call; it is compared from the next call on.
                                   if (prevAList == null) {
                                       continue;
                                   }

                                   v_curnumr =  ((Double)curAList.get(0)).doubleValue();
                                   v_prevnumr = ((Double)prevAList.get(0)).doubleValue();
                                   v_curnumApfr = ((Double)curAList.get(1)).doubleValue();
                                   v_prevnumApfr = ((Double)prevAList.get(1)).doubleValue();
                                   v_curnumwr = ((Double)curAList.get(2)).doubleValue();
                                   v_prevnumwr = ((Double)prevAList.get(2)).doubleValue();
                                   v_curnumis = ((Double)curAList.get(3)).doubleValue();
                                   v_prevnumis = ((Double)prevAList.get(3)).doubleValue();
                                   v_curnumisw = ((Double)curAList.get(4)).doubleValue();
                                   v_prevnumisw = ((Double)prevAList.get(4)).doubleValue();
                                   v_curiot = ((Double)curAList.get(5)).doubleValue();
                                   v_previot = ((Double)prevAList.get(5)).doubleValue();
                                   v_lname = (String) curAList.get(6);

                                   v_numr = 0;
                                   v_numApfr = 0;
                                   v_numwr = 0;
                                   v_numis = 0;
                                   v_numisw = 0;
                                   v_iot = 0;
                                   v_pIO = 0;

                                   // A counter lower than before means it was reset
                                   if (v_curnumr >= v_prevnumr){  
                                   v_numr = (v_curnumr - v_prevnumr);
                                   } else {
                                    v_numr = v_curnumr;
                                    }

                                   if (v_curnumApfr >= v_prevnumApfr){  
                                   v_numApfr = (v_curnumApfr - v_prevnumApfr );
                                   } else {
                                    v_numApfr = v_curnumApfr;
                                   }

                                   if (v_curnumwr >= v_prevnumwr) {
                                   v_numwr = (v_curnumwr -  v_prevnumwr);
                                   } else {
                                    v_numwr = v_curnumwr;
                                   }

                                   if (v_curnumis >= v_prevnumis) {
                                   v_numis = (v_curnumis - v_prevnumis);
                                   } else {
                                    v_numis = v_curnumis;
                                   }

                                   if (v_curnumisw >= v_prevnumisw) {
                                    v_numisw = (v_curnumisw - v_prevnumisw);
                                   } else {
                                    v_numisw = v_curnumisw;
                                   }

                                   if (v_curiot >= v_previot) {
                                    v_iot = (v_curiot - v_previot);
                                   } else {
                                    v_iot = v_curiot;
                            }

                            // Share of this interval's requests that did not wait: 40 new requests
                            // with 10 new waits give 75. With no new requests, -5 is reported
                            // instead of dividing by zero.
                            if (v_numis > 0) {
                           v_pIO= ((v_numis - v_numisw)/v_numis)*100;                                   
                            } else { 
                                v_pIO = -5;
                                                           
                                }
                            // Seven values in this order: reads, APF reads, writes, requests,
                            // waits, I/O time and the non-waiting percentage, matching
                            // i_measureCount.
                            ArrayList lst = new ArrayList();
                                   
                            lst.add(new Double(v_numr));
                            lst.add(new Double(v_numApfr));
                            lst.add(new Double(v_numwr));
                            lst.add(new Double(v_numis));
                            lst.add(new Double(v_numisw));
                            lst.add(new Double(v_iot));
                            lst.add(new Double(v_pIO));

                            if(isDebug)
                            System.out
                                         .println("["
                                                         + this.getClass().getName()
                                                         + "]-Final MeasureList:" + kname + "-->"
                                                         + lst);

                            // One measure list per logical name that also appears in the previous
                            // snapshot.
                            addNewMeasure(kname, lst);
                        }
                    }         
            
                    // Set current hashtable to previous hashtable
                    prevHash = (Hashtable) curHash.clone();

            } catch (Exception e) {
                logToErrorFile("Error :"," SybDeviceIOTest execute query ",e.toString());
                e.printStackTrace();
                // After a failure no further devices are reported and prevHash is kept; the
                // finally block then closes the result set, statement and connection.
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

   /**
    * Same connection setup as in SybDeadLockTest: URL jdbc:sybase:Tds:host:port, credentials and
    * defaultCharSet as properties, and auto-commit off. Any failure is logged and returns null.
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

  /**
   * Close errors are ignored silently here, while closeStmt and closeConn print them.
   */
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
   * A single call only stores the first snapshot, so this run adds no measures.
   */
  public static void main(String[] args) {
 	    SybDeviceIOTest poolTest = new SybDeviceIOTest(args);
        Hashtable prev = new Hashtable();
        poolTest.computeMeasures(prev);
  } 
}
