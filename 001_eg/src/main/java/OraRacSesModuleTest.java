/*
 * Samples which modules are active on each Oracle cluster instance, split by wait class, and
 * reports per-module and overall figures as measures. The constructor normalizes connection
 * parameters into fields that computeMeasures hands to ConnectionManager.getOraClstrConn.
 * computeMeasures runs one active-session-history query and merges its rows by module name in a
 * local Hashtable, summing values element-wise. It then emits one seven-value measure per module,
 * followed by a "Summary" measure holding column totals over all rows. The close helpers release
 * JDBC resources while ignoring close failures, and main repeats the sample about once a second.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacSesModuleTest extends GenericTest {

  private String oraSid = "";
  private String userName = "";
  private String userPasswd = "";
  private boolean service = true;
  private String serviceName = "";
  private int timeCount = 0;
  private String time = "";

  public OraRacSesModuleTest(String args[]) {
    super(args);
    // Seven matches the values each module list carries: CPU, user I/O, cluster, commit, TX lock,
    // latch and other.
    setMeasureCount(7);
    isDynamicInfoTest = true;

    oraSid = getValueForParam("orasid");
    userName = getValueForParam("username");
    if (userName == null)
      userName = getValueForParam("user");

    userPasswd = getValueForParam("password");

    if (oraSid == null)
      oraSid = getValueForParam("sid");
    serviceName = getValueForParam("servicename");

    // Null, "NULL", "none" (any case) or empty become "" for user, SID and password; for the
    // service name they only set service to false and leave serviceName as read.
    if ((userName == null) || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") ||
        (userName.length() == 0))
      userName = "";
    if ((oraSid == null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") ||
        (oraSid.length() == 0))
      oraSid = "";
    if ((userPasswd == null) || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") ||
        (userPasswd.length() == 0))
      userPasswd = "";
    if (
      (serviceName == null) || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") ||
        (serviceName.length() == 0))
      service = false;

  }

  public void computeMeasures(Hashtable params) {
    // Created fresh on every call, so module values never carry over between passes of main's
    // loop.
    Hashtable htblModule = new Hashtable();

    Connection conn = null;
    java.sql.Statement  stmt_rs = null;
    java.sql.ResultSet rs_phys = null;
    java.sql.ResultSet rs = null;

    // Per instance, the innermost subquery finds the newest foreground sample_id in the last ten
    // seconds (10/86400 of a day), and the join keeps only sessions from that sample. Sessions are
    // counted per ten-second bucket, module (null becomes '*') and wait class, skipping module
    // 'mon' and programs like 'oracle@g%'. The time label drops the last seconds digit and appends
    // '0', so second 47 becomes 40. Decode against '' matches rows whose class is null, since
    // Oracle treats '' as NULL, and that sum is the cpu column. Only rows with a total above 1 are
    // kept, ordered by cpu.
    String sql = "select time,decode(module,'','sub total',module) module,total,cpu,userio,cluste,commit,txlock,latch,other from (" +
      "select time,decode(time,'','total',module) module, " +
      "sum(decode(class, '', asl, 0)) cpu,sum(decode(class, 'User I/O', asl, 0)) userio,sum(decode(class, 'Cluster', asl, 0)) cluste," +
      "sum(decode(class, 'Commit', asl, 0)) commit, sum(decode(class, 'Application', asl, 0)) txlock,sum(decode(class, 'Concurrency', asl, 0)) latch," +
      "sum(decode(class, 'Other', asl, 0)) other,  sum(asl) total " +
      "from  " +
      "    (select substr(to_char(max(a.sample_time),'YYMMDD HH24MISS'),1,12)||'0' time,nvl(a.module,'*') module,  a.wait_class class, count(*) asl " +
      "from  " +
      "    gv$active_session_history a,(select inst_id,max(sample_id) max_sid from  " +
      "    gv$active_session_history where " +
      "  sample_time > sysdate-(10/(60*60*24)) and session_type='FOREGROUND' group by inst_id " +
      " ) b where  " +
      " a.inst_id=b.inst_id and a.sample_id=b.max_sid and a.program not like 'oracle@g%' and nvl(a.module,'*') != 'mon' group by substr(to_char(a.sample_time,'HH24MISS'),1,5), a.module, a.wait_class " +
      ") s group by time,module " +
      " )" +
      "where   " +
      "module != 'sub total' " +
      "and  " +
      "total > 1 order by 4";

    if (debug)
      System.out.println("OraRacSesModuleTest..............." + sql);

    try {

      conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);

      if (conn == null) {
        System.out.println("Connection is null ");
      } else {
        double sumCpu = 0, sumIo = 0, sumCluster = 0, sumCommit = 0, sumTxLock = 0, sumLatch = 0, sumOther = 0;

        stmt_rs = conn.createStatement();
        rs = stmt_rs.executeQuery(sql);

        java.util.ArrayList sumVal = new java.util.ArrayList();

        while (rs.next()) {

          java.util.ArrayList modVal = new java.util.ArrayList();

          // Columns are read by position: 2 is the module and 4 to 10 are the pivoted classes,
          // while time (1) and total (3) go unused. Classes that are not pivoted, such as
          // Configuration or Network, count only in total and so appear in no measure.
          String modName = rs.getString(2).trim();
          String cpu = rs.getString(4).trim();
          String userIo = rs.getString(5).trim();
          String cluster = rs.getString(6).trim();
          String commit = rs.getString(7).trim();
          String txLock = rs.getString(8).trim();
          String latch = rs.getString(9).trim();
          String other = rs.getString(10).trim();

          if (debug) {
            System.out.println("[OraRacSesModuleTest]:====>modName:==" + modName);
            System.out.println("[OraRacSesModuleTest]:====>cpu:==" + cpu);
            System.out.println("[OraRacSesModuleTest]:====>userIO:==" + userIo);
            System.out.println("[OraRacSesModuleTest]:====>cluster:==" + cluster);
            System.out.println("[OraRacSesModuleTest]:====>commit:==" + commit);
            System.out.println("[OraRacSesModuleTest]:====>txlock:==" + txLock);
            System.out.println("[OraRacSesModuleTest]:====>latch:==" + latch);
            System.out.println("[OraRacSesModuleTest]:====>other:==" + other);
            System.out.println();
          }

          // These totals cover every row regardless of module, so they equal the column sums of
          // all the per-module lists.
          sumCpu += Double.parseDouble(cpu);
          sumIo += Double.parseDouble(userIo);
          sumCluster += Double.parseDouble(cluster);
          sumCommit += Double.parseDouble(commit);
          sumTxLock += Double.parseDouble(txLock);
          sumLatch += Double.parseDouble(latch);
          sumOther += Double.parseDouble(other);

          // The same module can return in several rows when instances' latest samples fall into
          // different time buckets. Such rows are merged by adding each of the seven values to the
          // stored ones; for example, cpu 2 and then 3 gives 5.
          if (htblModule.containsKey(modName)) {

            ArrayList temp = (ArrayList) htblModule.get(modName);

            double curCpu = ( (Double) temp.get(0)).doubleValue();
            double curIo = ( (Double) temp.get(1)).doubleValue();
            double curCluster = ( (Double) temp.get(2)).doubleValue();
            double curCommit = ( (Double) temp.get(3)).doubleValue();
            double curTxLock = ( (Double) temp.get(4)).doubleValue();
            double curLatch = ( (Double) temp.get(5)).doubleValue();
            double curOther = ( (Double) temp.get(6)).doubleValue();

            double preCpu = curCpu + Double.valueOf(cpu.trim()).doubleValue();
            double preIo = curIo + Double.valueOf(userIo.trim()).doubleValue();
            double preCluster = curCluster + Double.valueOf(cluster.trim()).doubleValue();
            double preCommit = curCommit + Double.valueOf(commit.trim()).doubleValue();
            double preTxLock = curTxLock + Double.valueOf(txLock.trim()).doubleValue();
            double preLatch = curLatch + Double.valueOf(latch.trim()).doubleValue();
            double preOther = curOther + Double.valueOf(other.trim()).doubleValue();

            modVal.add(new Double(preCpu));
            modVal.add(new Double(preIo));
            modVal.add(new Double(preCluster));
            modVal.add(new Double(preCommit));
            modVal.add(new Double(preTxLock));
            modVal.add(new Double(preLatch));
            modVal.add(new Double(preOther));

            if (debug) {
              System.out.println("[OraRacSesModuleTest]:====>modName:==" + modName);
              System.out.println("[OraRacSesModuleTest]:====>prewait:==" + preCpu);
              System.out.println("[OraRacSesModuleTest]:====>curwait:==" + preIo);
              System.out.println("[OraRacSesModuleTest]:====>pretime:==" + preCluster);
              System.out.println("[OraRacSesModuleTest]:====>curtime:==" + preCommit);
              System.out.println("[OraRacSesModuleTest]:====>totWait:==" + preTxLock);
              System.out.println("[OraRacSesModuleTest]:====>totTime:==" + preLatch);
              System.out.println("[OraRacSesModuleTest]:====>average:==" + preOther);
              System.out.println();
            }

            htblModule.put(modName, modVal);
          } else {
            modVal.add(new Double(cpu));
            modVal.add(new Double(userIo));
            modVal.add(new Double(cluster));
            modVal.add(new Double(commit));
            modVal.add(new Double(txLock));
            modVal.add(new Double(latch));
            modVal.add(new Double(other));

            htblModule.put(modName, modVal);
          }
        }
        // Closing here and again in finally does no harm, because closing a closed JDBC object has
        // no effect.
        closeRS(rs);
        closeST(stmt_rs);

        if (htblModule != null && htblModule.size() > 0) {
          // Hashtable key order is unspecified, so module measures are added in no fixed order;
          // each list holds seven values, so none is skipped.
          for (Object o : htblModule.keySet()) {
            String key = (String) o;
            ArrayList temp = (ArrayList) htblModule.get(key);
            if (debug)
              System.out.println("[OraRacSesModuleTest]:====>temp................." + temp);
            if (temp != null && temp.size() > 0) {
              addNewMeasure(key, temp);
            }
          }
        }
        sumVal.add(new Double(sumCpu));
        sumVal.add(new Double(sumIo));
        sumVal.add(new Double(sumCluster));
        sumVal.add(new Double(sumCommit));
        sumVal.add(new Double(sumTxLock));
        sumVal.add(new Double(sumLatch));
        sumVal.add(new Double(sumOther));

        // Printed on every run, not only in debug mode; Summary is added after the module
        // measures, with zeros when no row qualified.
        System.out.println("[OraRacSesModuleTest]:====>sum................." + sumVal);
        addNewMeasure("Summary", sumVal);
        closeConn(conn);
      }

    } catch (SQLException sqe) {
      // Any SQLException raised in the try, from connecting or from the query, ends here;
      // number-parsing and other failures go to the next catch.
      System.out.println("Could not connect to the database(2): " +
                         sqe.getMessage());
    } catch (java.lang.Exception e) {
      e.printStackTrace();
    } finally {
      try {
        closeRS(rs);
        closeRS(rs_phys);
        closeST(stmt_rs);
        closeConn(conn);
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Closes if present and swallows any exception, so finally can call it on objects already closed
   * or never opened and still go on to the other closes.
   */
  void closeRS(ResultSet rs){
    try{
      if(rs!=null) rs.close();
      rs = null;
    } catch(Exception e){
      rs = null;
    }
  }
  void closeST(Statement st){
    try{
      if(st!=null) st.close();
      st = null;
    } catch(Exception e){
      st = null;
    }
  }
  /**
   * Also called at the end of the success path, before finally calls it again on the same
   * connection.
   */
  void closeConn(Connection conn){
    try{
      if(conn!=null) conn.close();
      conn = null;
    } catch(Exception e){
      conn = null;
    }
  }

  /**
   * Polls without end: each pass runs computeMeasures and then sleeps one second, so the period is
   * one second plus query time; exceptions are printed and the loop continues.
   */
  public static void main(String args[]) {
    OraRacSesModuleTest runner = new OraRacSesModuleTest(args);
    while (true){
      try{
        runner.computeMeasures(new Hashtable());
        Thread.sleep(1000);
      } catch(Exception e){
        e.printStackTrace();
      }
    }
  }

}
