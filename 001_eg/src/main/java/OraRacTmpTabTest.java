/*
 * Reads temporary sort-segment usage from an Oracle RAC cluster and reports one set of six
 * measures per instance, plus a cluster-wide total. The constructor reads and normalizes the
 * connection parameters. computeMeasures opens one connection, runs a single aggregate query and
 * turns each result row into a measure list. Each list is handed to addNewMeasure under an info
 * name built from that row. The connection, statement and result set are closed in a finally block
 * whatever happens.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacTmpTabTest extends GenericTest {
  private String oraSid = "";
  private String userName = "";
  private String userPasswd = "";
  /**
   * Starts true and is switched off by the constructor when no usable servicename parameter is
   * given; the value is passed to getOraClstrConn together with serviceName.
   */
  private boolean service = true;
  private String serviceName = "";
  ArrayList measureList = null;

  /**
   * Measure count 6 matches the six values computeMeasures adds per row. Parameters fall back from
   * "username" to "user" and from "orasid" to "sid". Debug output is on only when "debug" is
   * "true" or "yes", ignoring case.
   */
  public OraRacTmpTabTest(String[] args) {
    super(args);
    setMeasureCount(6);
    isDynamicInfoTest = true;
    oraSid = getValueForParam("orasid");
    userName = getValueForParam("username");
    if (userName == null) {
      userName = getValueForParam("user");
    }
    userPasswd = getValueForParam("password");
    serviceName = getValueForParam("servicename");
    String debugTemp = getValueForParam("debug");
    if (debugTemp == null) {
      debug = false;
    }
    if (debugTemp != null && (debugTemp.equalsIgnoreCase("true") || debugTemp.equalsIgnoreCase("yes"))) {
      debug = true;
    }
    if (oraSid == null) {
      oraSid = getValueForParam("sid");
    }
    // The values "NULL", "none" (any case), an empty string and a missing parameter are all
    // treated alike and stored as "", so later code never sees null here.
    if ((userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none")) ||
        (userName.length() == 0)) {
      userName = "";
    }
    if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")) ||
        (oraSid.length() == 0)) {
      oraSid = "";
    }
    if ((userPasswd == null) || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none")) ||
        (userPasswd.length() == 0)) {
      userPasswd = "";
    }
    if ((serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) ||
        (serviceName.length() == 0)) {
      service = false;
    }
  }

  /**
   * Reads nothing from the table argument; every result comes from the query and goes out through
   * addNewMeasure. If the connection is null, only a message is printed.
   */
  public void computeMeasures(Hashtable table) {
    // cube(inst_id) yields one row per instance plus one row whose inst_id is null. decode turns
    // that null into 'Sum', so instance 1 gives db "DB01" and the total row gives "DB0Sum". The
    // *_mbytes columns are block sums scaled by 8/1024 inside the SQL.
    String query =
        "select  'DB0'||decode(inst_id,null,'Sum',inst_id) db,min(tablespace_name) tablespace_name,sum(used_blocks*8/1024) used_mbytes,sum(free_blocks*8/1024) free_mbytes,sum(total_blocks*8/1024) total_mbytes,sum(max_blocks*8/1024) max_mbytes from    gv$sort_segment group by cube(inst_id) order by 1, 2, 3";
    String queryValue = "";
    Connection conn = null;
    Statement st = null;
    ResultSet rs = null;
    if (debug) {
      System.out.println("OraRacTmpTabTest..............".concat(String.valueOf(String.valueOf(query))));
    }
    try {
      conn =
          ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);

      if (conn == null) {
        System.out.println("Connection is null ");
      } else {
        st = conn.createStatement();

        rs = st.executeQuery(query);
        while (rs.next()) {
          // A fresh list per row, so each addNewMeasure call gets its own six values in the order
          // used, free, total, max, percent used, percent available.
          measureList = new ArrayList();
          String infoType = rs.getString(1).trim();
          String info = rs.getString(2).trim();
          String usedTempSpace = rs.getString(3);
          String freeTempSpace = rs.getString(4);
          String totalTempSpace = rs.getString(5);
          String maxTempSpace = rs.getString(6);
         
          double usedTempSpaceD = Double.valueOf(usedTempSpace.trim()).doubleValue();
          double freeTempSpaceD = Double.valueOf(freeTempSpace.trim()).doubleValue();
          double totalTempSpaceD = Double.valueOf(totalTempSpace.trim()).doubleValue();
          double maxTempSpaceD = Double.valueOf(maxTempSpace.trim()).doubleValue();

          // Both percentages are relative to max, not total. With used 50 and max 200, that gives
          // 25 used and 75 available. A max of 0 yields NaN or Infinity in double arithmetic, not
          // an exception.
          double perTempSpaceUsed = usedTempSpaceD/maxTempSpaceD*100;
          double perTempSpaceAvail = ((maxTempSpaceD-usedTempSpaceD)/maxTempSpaceD)*100;
         
          measureList.add(new Double(usedTempSpaceD));
          measureList.add(new Double(freeTempSpaceD));
          measureList.add(new Double(totalTempSpaceD));
          measureList.add(new Double(maxTempSpaceD));
          measureList.add(new Double(perTempSpaceUsed));
          measureList.add(new Double(perTempSpaceAvail));

          if (debug) {
            String debugString = infoType+"_"+info;
            System.out.println("[OraRacTmpTabTest]:====>info:==".concat(String.valueOf(String.valueOf(debugString))));
            System.out.println("[OraRacTmpTabTest]:====>used:==".concat(String.valueOf(String.valueOf(usedTempSpaceD))));
            System.out.println("[OraRacTmpTabTest]:====>free:==".concat(String.valueOf(String.valueOf(freeTempSpaceD))));
            System.out.println("[OraRacTmpTabTest]:====>total:==".concat(String.valueOf(String.valueOf(totalTempSpaceD))));
            System.out.println("[OraRacTmpTabTest]:====>max:==".concat(String.valueOf(String.valueOf(maxTempSpaceD))));
            System.out.println("[OraRacTmpTabTest]:====>usedPer:==".concat(String.valueOf(String.valueOf(perTempSpaceUsed))));
            System.out.println("[OraRacTmpTabTest]:====>freePer:==".concat(String.valueOf(String.valueOf(perTempSpaceAvail))));
            System.out.println("[OraRacTmpTabTest]:====>measureList:==".concat(String.valueOf(String.valueOf(measureList))));
          }
          if (measureList != null && measureList.size() > 0) {
              String info1 = null;
              // the cube's total row is reported as the cluster summary
              if (infoType != null && infoType.indexOf("Sum") > -1) {
            	  info1 = infoType.substring(infoType.indexOf("Sum"),infoType.length());
                  info1 = "Summary";
              }else {
               // A per-instance row is named instance plus tablespace, for example "DB01_TEMP".
               info1 = infoType+"_"+info;
            }
           addNewMeasure(info1, measureList);
          }
        }
        // The finally block closes these again. closeRS and closeST tolerate a second close
        // because they swallow any exception.
        closeRS(rs);
        closeST(st);
      }
    } catch (SQLException e) {
      // Returning here still runs the finally block, so the connection is closed on query failures
      // as well.
      System.out.println("Could not connect to the database(2): " + e.getMessage());
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        closeRS(rs);
        closeST(st);
        closeConn(conn);
      } catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
  }

/**
 * Each close helper ignores null and discards any exception from close(), so cleanup can never
 * throw out of computeMeasures.
 */
void closeRS ( ResultSet res) {
try {
if ( res != null ) res.close();
res = null;
} catch ( Exception e ){}
}
  void closeST ( Statement st ) {
  try {
  if ( st != null ) st.close();
  st = null;
  } catch ( Exception e ){}
  }
  void closeConn ( Connection c) {
  try {
  if ( c != null ) c.close();
  c = null;
  } catch ( Exception e ){}
  }

  /**
   * Standalone entry point: builds the test from command-line args and runs one measurement pass.
   */
  public static void main(String[] args) {
    OraRacTmpTabTest test = new OraRacTmpTabTest(args);
    test.computeMeasures(new Hashtable());
  }
}
