/*
 * Samples each Oracle cluster instance's load by wait class and reports it as measures. The
 * constructor reads connection parameters and normalizes them into fields, which computeMeasures
 * later passes to ConnectionManager.getOraClstrConn. computeMeasures runs one query that pivots
 * average active sessions per non-idle wait class, plus CPU, into one row per instance. Each row
 * becomes an 11-value list given to addNewMeasure under the instance label, while column totals
 * across all rows build up and are reported last under the key "Sum". The statement, result set
 * and connection are closed at the end of the success path and again in finally.
 */
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacSesInfTest extends GenericTest {

	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
  private boolean service = true;
	private String serviceName = "";

	/**
	 * Set to a fresh list for every result row, so after computeMeasures it holds only the values
	 * of the last row processed.
	 */
	ArrayList measureList = null;

	/**
	 * Parameter lookups fall back from "username" to "user" and from "orasid" to "sid" when the
	 * first key yields null.
	 */
	public OraRacSesInfTest(String args[]) {
		super(args);
		// Eleven matches the length of each measure list built in computeMeasures: ten wait-class
		// columns plus the sub total.
		setMeasureCount(11);
    isDynamicInfoTest = true;

		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		if (userName == null) 
			userName = getValueForParam("user");

		userPasswd = getValueForParam("password");

		if (oraSid == null) 
			oraSid = getValueForParam("sid");
    serviceName = getValueForParam("servicename");

		// A null debug value turns debug off, and "true" or "yes" in any case turns it on; any
		// other value leaves debug as inherited.
		String debugStr = getValueForParam("debug");
		if (debugStr == null) 
			debug = false;
		if (debugStr != null && 
			(debugStr.equalsIgnoreCase("true") || 
				debugStr.equalsIgnoreCase("yes"))
		) {
			debug = true;
		}

    // Null, "NULL", "none" (any case) and empty all collapse to an empty string, so later code
    // sees "" rather than null for user, SID and password.
    if ((userName == null) || userName.equalsIgnoreCase ("NULL") || userName.equalsIgnoreCase ("none") || (userName.length() == 0)) userName = "";
    if ((oraSid == null) || oraSid.equalsIgnoreCase ("NULL") || oraSid.equalsIgnoreCase ("none") || (oraSid.length() == 0)) oraSid = "";
    if ((userPasswd == null) || userPasswd.equalsIgnoreCase ("NULL") || userPasswd.equalsIgnoreCase ("none") || (userPasswd.length() == 0)) userPasswd = "";
    // The service name itself is not cleared; a missing value only sets service to false, and the
    // possibly null serviceName is still passed to the connection call.
    if ((serviceName == null) || serviceName.equalsIgnoreCase ("NULL") || serviceName.equalsIgnoreCase ("none") || (serviceName.length() == 0)) service = false;

	}

	public void computeMeasures(Hashtable params) {

    // The label column is 'DB0' concatenated with inst_id, so instance 1 becomes "DB01"; columns 2
    // to 12 are the pivoted values, in the order the loop below reads them.
    StringBuffer buf = new StringBuffer();
    buf.append("SELECT 'DB0'||inst_id,");
    buf.append("sum(decode(class,'CPU Usage Per Sec', asl, 0)) ");
    buf.append("\"CPU\",");
    buf.append("sum(decode(class,'User I/O', asl, 0)) \"I/O\",");
    buf.append("sum(decode(class,'Cluster', asl, 0)) \"Cluster\",");
    buf.append("sum(decode(class,'Commit', asl, 0)) \"Commit\",");
    buf.append("sum(decode(class,'Application', asl, 0)) \"TXLock\",");
    buf.append("sum(decode(class,'Concurrency', asl, 0)) \"Latch\",");
    buf.append("sum(decode(class,'Configuration', asl, 0)) \"Config\",");
    buf.append("sum(decode(class,'System I/O', asl, 0)) \"SYS I/O\", ");
    buf.append("sum(decode(class,'Network', asl, 0)) \"Network\",");
    buf.append("sum(decode(class,'Other', asl, 0)) \"Other\",");
    buf.append("sum(asl) \"Sub total\" ");
    buf.append(" FROM  ");
    // Each wait-class ASL is the total time waited divided by the average metric interval,
    // rounded; for example, 9000 waited over a 6000 interval gives round(1.5) = 2.
    buf.append("(SELECT inst_id, en.wait_class class,");
    buf.append("round(SUM(wc.time_waited)/AVG(wc.intsize_csec)) ASL ");
    buf.append(" FROM gv$waitclassmetric wc,");
    buf.append("(SELECT UNIQUE wait_class,wait_class#  FROM  v$event_name) en");
    buf.append(" WHERE wc.wait_class# = en.wait_class# ");
    buf.append("AND en.wait_class != 'Idle' ");
    buf.append(" GROUP BY inst_id, en.wait_class ");
    buf.append("UNION ALL ");
    // The CPU branch divides the summed metric by 100 and rounds, so 250 becomes 3; UNION ALL
    // feeds it in as its own class, so the outer decode reports it as "CPU" and it also counts
    // toward the sub total.
    buf.append("SELECT inst_id, metric_name class,round(SUM(value)/100) ASL  ");
    buf.append("FROM gv$sysmetric");
    buf.append(" WHERE metric_name='CPU Usage Per Sec' ");
    buf.append(" GROUP BY inst_id, metric_name) ");
    buf.append(" GROUP BY inst_id ORDER BY inst_id");
   

    String sql= buf.toString();
    Connection con = null;
    java.sql.Statement  stmt_rs = null;
    java.sql.ResultSet rs = null;

    if (debug) 
      System.out.println("OraRacSesInfTest..............." + sql);

    try {
      
      // A null connection is only reported on stdout, and no measures are added.
      con = ConnectionManager.getOraClstrConn(this.entity, targetHost, portNo, oraSid, this.service, serviceName, userName, userPasswd, debug);

      if (con!=null){
                        
        stmt_rs = con.createStatement();
        rs = stmt_rs.executeQuery(sql);

        ArrayList sum = new ArrayList();
        double sumCpu= 0, sumIo=0,sumCluster=0,sumCommit=0,sumTxLock=0,sumLatch=0, sumConfig=0,sumSysIo=0,sumNetwork=0,sumOther=0,sumSubTotal=0;

        while (rs.next()) {

          measureList = new ArrayList();

          // A null column makes trim throw. The catch block then prints the trace, rows already
          // added stay recorded, and "Sum" is skipped.
          String instId = rs.getString(1).trim();

          String cpu= rs.getString(2);
          String io=rs.getString(3);
          String cluster=rs.getString(4);
          String commit=rs.getString(5);
          String txLock=rs.getString(6);
          String latch=rs.getString(7);
          String config=rs.getString(8);
          String sysIo=rs.getString(9); 
          String network=rs.getString(10);
          String other=rs.getString(11);
          String subTotal=rs.getString(12);

          // Totals span all instances; for example, CPU 2 on DB01 and 3 on DB02 give 5 in the Sum
          // list.
          sumCpu+=Double.parseDouble(cpu.trim());
          sumIo+=Double.parseDouble(io.trim());
          sumCluster+=Double.parseDouble(cluster.trim());
          sumCommit+=Double.parseDouble(commit.trim());
          sumTxLock+=Double.parseDouble(txLock.trim());
          sumLatch+=Double.parseDouble(latch.trim());
          sumConfig+=Double.parseDouble(config.trim());
          sumSysIo+=Double.parseDouble(sysIo.trim());
          sumNetwork+=Double.parseDouble(network.trim());
          sumOther+=Double.parseDouble(other.trim());
          sumSubTotal+=Double.parseDouble(subTotal.trim());

          // The order CPU, I/O, Cluster, Commit, TXLock, Latch, Config, SYS I/O, Network, Other,
          // Sub total must match both the query columns and the Sum list.
          measureList.add(new Double(cpu.trim()));
          measureList.add(new Double(io.trim()));
          measureList.add(new Double(cluster.trim()));
          measureList.add(new Double(commit.trim()));
          measureList.add(new Double(txLock.trim()));
          measureList.add(new Double(latch.trim()));
          measureList.add(new Double(config.trim())); 
          measureList.add(new Double(sysIo.trim()));
          measureList.add(new Double(network.trim()));
          measureList.add(new Double(other.trim()));
          measureList.add(new Double(subTotal.trim()));

          if (debug) {
            System.out.println("[OraRacSesInfTest]:====>instId:==" + instId);
            System.out.println("[OraRacSesInfTest]:====>cpu:==" + cpu);
            System.out.println("[OraRacSesInfTest]:====>io:==" + io);
            System.out.println("[OraRacSesInfTest]:====>cluster:==" + cluster);
            System.out.println("[OraRacSesInfTest]:====>commit:==" + commit);
            System.out.println("[OraRacSesInfTest]:====>txLock:==" + txLock);
            System.out.println("[OraRacSesInfTest]:====>latch:==" + latch);
            System.out.println("[OraRacSesInfTest]:====>config:==" + config);
            System.out.println("[OraRacSesInfTest]:====>sysIO:==" + sysIo);
            System.out.println("[OraRacSesInfTest]:====>network:==" + network);
            System.out.println("[OraRacSesInfTest]:====>other:==" + other);
            System.out.println("[OraRacSesInfTest]:====>subtotal:==" + subTotal);
            System.out.println("[OraRacSesInfTest]:====>measureList:==" + measureList);
            System.out.println();
          }

          addNewMeasure(instId, measureList);
        }

        sum.add(new Double(sumCpu));
        sum.add(new Double(sumIo));
        sum.add(new Double(sumCluster));
        sum.add(new Double(sumCommit));
        sum.add(new Double(sumTxLock));
        sum.add(new Double(sumLatch));
        sum.add(new Double(sumConfig));
        sum.add(new Double(sumSysIo));
        sum.add(new Double(sumNetwork));
        sum.add(new Double(sumOther));
        sum.add(new Double(sumSubTotal));

        if (debug) {
        System.out.println("[OraRacSesInfTest]:====>sumCpu:==" + sumCpu);
        System.out.println("[OraRacSesInfTest]:====>sumIo:==" + sumIo);
        System.out.println("[OraRacSesInfTest]:====>sumCluster:==" + sumCluster);
        System.out.println("[OraRacSesInfTest]:====>sumCommit:==" + sumCommit);
        System.out.println("[OraRacSesInfTest]:====>sumTxlock:==" + sumTxLock);
        System.out.println("[OraRacSesInfTest]:====>sumLatch:==" + sumLatch);
        System.out.println("[OraRacSesInfTest]:====>sumConfig:==" + sumConfig);
        System.out.println("[OraRacSesInfTest]:====>sumSysIo:==" + sumSysIo);
        System.out.println("[OraRacSesInfTest]:====>sumNetwork:==" + sumNetwork);
        System.out.println("[OraRacSesInfTest]:====>sumOther:==" + sumOther);
        System.out.println("[OraRacSesInfTest]:====>sumSubTotal:==" + sumSubTotal);
        System.out.println("[OraRacSesInfTest]:====>sumList:==" + sum);
        }

        // Added after the per-instance measures; if the query returned no rows, it is still added,
        // with eleven zeros.
        addNewMeasure("Sum", sum);
        
        // Closing here and again in finally does no harm, because closing an already closed JDBC
        // object has no effect.
        if (rs != null) {
          rs.close();
        }
        if (stmt_rs != null) {
          stmt_rs.close();
        }
        if (con != null) {
          con.close();
        }
      } else {
        System.out.println("Connection is null ");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt_rs != null) {
          stmt_rs.close();
        }
        if (con != null) {
          con.close();
        }
      } catch (java.sql.SQLException sqe) {
        System.out.println("Could not connect to the database(2): "
                           + sqe.getMessage());
      }
    }
  }

	/**
	 * Runs one sample from command-line arguments; computeMeasures does not read the Hashtable it
	 * is given.
	 */
	public static void main(String args[]) {
		OraRacSesInfTest runner = new OraRacSesInfTest(args);
		runner.computeMeasures(new Hashtable());
   }

}
