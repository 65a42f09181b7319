/*
 * Polls a database's m_disks view for rows whose lowercased host equals the monitored host's name,
 * and reports for each path and usage type the total size, free size, free percentage and a growth
 * rate of used space. The constructor reads credentials and agentless connection options from
 * parameters. computeMeasures resolves the host name (locally, or by running hostname over ssh or
 * rexec) until it succeeds, then queries and keys four values per row by "path:usage_type". It
 * compares each key against prevHash, the previous run's table, to derive the rate before calling
 * addNewMeasure. main decrypts the password once and calls computeMeasures every 30 seconds
 * without end.
 */
import com.eg.EgLangInfo;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class HanaDiskUsageTest extends GenericTest {
  /**
   * Length of the value list built for each row; it is passed to setMeasureCount, and lists of any
   * other length are skipped when measures are reported.
   */
  private static final int DISK_USAGE_MEASURE_COUNT = 4;

  private String userName = "";

  private String password = "";

  private static String myDatePattern = "dd/MM/yy hh:mm:ss a";

  private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

  /**
   * Maps "path:usage_type" to the list [totalMb, usedMb, freeMb, freePct] from an earlier query;
   * only index 1, the used size, is read back to compute growth.
   */
  private Hashtable prevHash = new Hashtable();

  /**
   * Bound to the query's single parameter, which is compared with lower(host), so it is kept
   * lowercased and trimmed.
   */
  private String hostNameToFilter = "";

  /**
   * Stays true until host resolution gets past its checks; while true, every call tries to resolve
   * the name again before querying.
   */
  private boolean checkHostName = true;

  /**
   * User and password given as "NULL" or "none" in any case become empty. Flags are set only for
   * "true" or "yes" after trimming, otherwise the inherited values stand. sshPort falls back to
   * 7077 when absent or not a number, e.g. "abc" gives 7077.
   */
  public HanaDiskUsageTest(String args[]) {
    super(args);

    this.setMeasureCount(DISK_USAGE_MEASURE_COUNT);
    this.needAgentlessDD = true;
    userName = getValueForParam("user");
    password = getValueForParam("password");

    // Agentless parameters
    String isSSHIf = getValueForParam("isSSH");
    String isRexecIf = getValueForParam("isRexec");
    String alosIf = getValueForParam("alos");
    String sshPortIf = getValueForParam("sshPort");
    String agentlessIf = getValueForParam("meAgentless");
    String perfmonIf = getValueForParam("isPerfmon");
    if (userName == null || userName.equalsIgnoreCase("NULL")
        || userName.equalsIgnoreCase("none")) {
      userName = "";
    }
    if (password == null || password.equalsIgnoreCase("NULL")
        || password.equalsIgnoreCase("none")) {
      password = "";
    }

    if (isSSHIf != null
        && (isSSHIf.trim().equalsIgnoreCase("true") || isSSHIf.trim()
            .equalsIgnoreCase("yes"))) {
      this.isSSH = true;
    }
    if (isRexecIf != null
        && (isRexecIf.trim().equalsIgnoreCase("true") || isRexecIf.trim()
            .equalsIgnoreCase("yes"))) {
      this.isRexec = true;
    }
    if (alosIf != null) {
      this.alos = alosIf.trim();
    }
    if (sshPortIf != null) {
      try {
        this.sshPort = Integer.parseInt(sshPortIf);
      } catch (Exception e) {
        this.sshPort = 7077;
      }
    } else {
      this.sshPort = 7077;
    }
    if (agentlessIf != null) {
      if (agentlessIf.trim().equalsIgnoreCase("true")
          || agentlessIf.trim().equalsIgnoreCase("yes")) {
        this.meAgentless = true;
      }
    }
    if (perfmonIf != null) {
      if (perfmonIf.trim().equalsIgnoreCase("true")
          || perfmonIf.trim().equalsIgnoreCase("yes")) {
        this.isPerfmon = true;
      }
    }

  }

  public void computeMeasures(Hashtable params) {
    if (checkHostName) {
      // Local mode uses the name of the machine running this code as the filter; an empty name or
      // a lookup failure returns before querying and leaves checkHostName true, so the next call
      // retries.
      if (!meAgentless) {
        try {
          hostNameToFilter = InetAddress.getLocalHost().getHostName();
          if (hostNameToFilter == null || hostNameToFilter.length() <= 0)
            return;
          hostNameToFilter = hostNameToFilter.toLowerCase().trim();
          System.out.println(entity + " hostNameToFilter::"
              + hostNameToFilter);
        } catch (Exception e) {
          this.logToErrorFile("Error :", entity,
              "Failed to find the Hostname for targetHost:" + targetHost);
          e.printStackTrace();
          checkHostName = true;
          return;
        }
      } else {
        String connectionTool = "";
        if (isSSH || isRexec) {
          // This check only logs the misconfiguration; execution still goes on to the lookup
          // below.
          if (alos.equalsIgnoreCase("none")
              || aluser.equalsIgnoreCase("NONE")) {
            errorMsg = entity
                + " is configured in Agentless and os/aluser can't  be NONE for "
                + targetHost;
            logToErrorFile("ERROR :", entity, errorMsg);
            System.out.println("[" + entity + "]  Error    "
                + errorMsg);
          }

          // get hostname through ssh
          if (isSSH)
            connectionTool = "ssh";
          else if (isRexec)
            connectionTool = "rexec";

          // alos is uppercased in place. For Windows targets no remote lookup is done, so the
          // filter keeps its earlier value; on a first call that is empty and the check below logs
          // and returns.
          alos = alos.toUpperCase();
          if (!alos.startsWith("WIN")) {
            hostNameToFilter = getHostName(connectionTool,
                targetHost, sshPort, aluser,
                alpassword);
          }
          if (hostNameToFilter == null
              || hostNameToFilter.length() == 0) {
            this.logToErrorFile("Error :", entity,
                "Failed to find the Hostname for targetHost:"
                    + targetHost);
            checkHostName = true;
            return;
          }
        }
        System.out.println(entity + " hostNameToFilter::"
            + hostNameToFilter);
      }
      // Once set false, later calls skip resolution and reuse hostNameToFilter. In agentless mode
      // with neither ssh nor rexec no lookup happens, and the filter keeps whatever it held.
      checkHostName = false;
      if (hostNameToFilter != null && hostNameToFilter.length() > 0)
        hostNameToFilter = hostNameToFilter.toLowerCase().trim();
    }

    Connection con = null;
    ResultSet rs = null;
    PreparedStatement stmt = null;
    String disk_id = "";
    String device_Id = "";
    String hostName = "";
    String path = "";
    String subPath = "";
    String usage_Type = "";
    double total_size_mbSum = 0.0;
    double used_size_mbSum = 0.0;
    double free_size_mbSum = 0.0;
    double usedPctSum = 0.0;
    String path_lastId = "";
    Hashtable htCurrentMeasures = new Hashtable();
    String measureName = "";
    String pathType = "";
    String status = "";
    String source = "";
    // -5 marks a value that can't be computed: it fills freePct when the total is not positive and
    // the rate slot when no earlier table exists.
    double noValue = -5;
    double daysToExpirey = -5;
    StringBuffer sbQuery = new StringBuffer();
    // Columns 8 and 9 are scaled to MB in SQL, while column 7 (total_size) and column 10
    // (used_size) come back unscaled, so each is read and scaled differently below.
    sbQuery.append("select disk_id"
        + ", device_id"
        + ", host"
        + ",path"
        + ", subpath"
        + ", usage_type"
        + ", total_size,"
        + "used_size/1024/1024 used_size_mb,"
        + "(total_size - used_size)/1024/1024  free_size_mb, "
        + "used_size from m_disks where lower(host)=?");
    String query = sbQuery.toString();
    try {
      // A connection is opened on each call and closed in the finally block, whatever path the
      // method takes.
      con = ConnectionManager.getConnection(entity, targetHost, portNo,
          userName, password, debug);
      if (con != null) {
        try {
          stmt = con.prepareStatement(query);
        } catch (Exception e) {
          this.logToErrorFile("ERROR:", entity
              + " Failed to Create Statement targetHost :"
              + targetHost + " reportingName :" + reportingName
              + " Port :" + portNo, e.toString());
          this.closeSt(stmt);
          this.closeConn(con);
          e.printStackTrace();
          return;
        }

        stmt.setString(1, hostNameToFilter);
        rs = stmt.executeQuery();
        while (rs.next()) {
        	disk_id = rs.getString(1);
        	device_Id =rs.getString(2);
        	hostName = rs.getString(3);
            path = rs.getString(4);
            subPath = rs.getString(5);
            usage_Type = rs.getString(6);
          ArrayList values = new ArrayList();
          // The raw total is divided by 1048576 (1024 * 1024) to match the MB columns scaled in
          // SQL; e.g. 2147483648 becomes 2048.0.
          double totalSizeMb = getDoubleValue(rs
              .getString(7))/ 1048576.0;
          totalSizeMb = roundDouble(totalSizeMb);
          // getDoubleValue turns null, empty, "none" or unparseable text into 0, so a missing size
          // is reported as 0 MB.
          double usedSizeMb =getDoubleValue(rs.getString(8));
          usedSizeMb = roundDouble(usedSizeMb);
          double freeSizeMb = getDoubleValue(rs.getString(9));
          freeSizeMb = roundDouble(freeSizeMb);
          // ResultSet.getDouble returns 0 for SQL NULL, so a null total sends freePct to -5 rather
          // than dividing by zero.
          double totalSize = rs.getDouble(7);
          double usedSize = rs.getDouble(10);
          double freePct;
          if(totalSize>0){
        	  // Column 7 is the raw total_size and column 10 the raw used_size, both unscaled, so
        	  // this is (total - used) / total * 100. Example: total 1000, used 250 gives 75.0.
        	  freePct = ((totalSize - usedSize) / totalSize) * 100d;
        	  freePct = roundDouble(freePct);
          }else{
        	  freePct = noValue;
          }
          
          // Rows sharing a path and usage type map to one key, and the later row replaces the
          // earlier one.
          String measureKey = path+":"+usage_Type;
          // Stored order is total, used, free, freePct; the reporting code below reads these
          // positions by index 0 to 3.
          values.add(new Double(totalSizeMb));
          values.add(new Double(usedSizeMb));
          values.add(new Double(freeSizeMb));
          values.add(new Double(freePct));
          htCurrentMeasures.put(measureKey, values);
        }
        // if previous ids exist for this class
        // find the difference
        
        if (htCurrentMeasures != null && htCurrentMeasures.size() > 0) {
          double totalSizeMb = 0.0;
          double usedSizeMb = 0.0;
          double freeSizeMb = 0.0;
          double usageRate = 0.0;

          Enumeration e = htCurrentMeasures.keys();
          while (e.hasMoreElements()) {
        	  String measureKey = (String)e.nextElement();
            // if previous contents are found
            if (prevHash != null && prevHash.size() > 0) {
              ArrayList list1 = (ArrayList) prevHash.get(measureKey);
              ArrayList list2 = (ArrayList) htCurrentMeasures.get(measureKey);

              double usedSizePrev = 0.0;
              // A key with no entry in the earlier table is skipped, so nothing is reported for it
              // in this pass.
              if (list1 != null) {
                usedSizePrev = ((Double) list1.get(1)).doubleValue();
              } else {
                continue;
              }

              if (list2 == null || list2.size() != DISK_USAGE_MEASURE_COUNT) {
                continue;
              }
              totalSizeMb = ((Double) list2.get(0)).doubleValue();
              usedSizeMb = ((Double) list2.get(1)).doubleValue();
              freeSizeMb = ((Double) list2.get(2)).doubleValue();
              double freePct = ((Double) list2.get(3)).doubleValue();

              // Calculate the difference in the sizes sincethe last update.
              double usedDiff = 0.0;
              // Growth counts only when used size has not shrunk; a drop yields 0. Example:
              // previous 100.5, now 110.75 gives a diff of 10.25, and with timeSinceLastTest 30
              // the rate 0.3416… rounds to 0.34.
              if (usedSizePrev >= 0 && usedSizeMb >= usedSizePrev) {
                usedDiff = usedSizeMb - usedSizePrev;
              }
              double diff = usedDiff;
              usageRate = 0.0;
              if (diff > 0) {
                // Calculate the usage rate.
                if (timeSinceLastTest > 0) {
                  usageRate = diff / timeSinceLastTest;
                }
                // Round to two decimal places.
                if (usageRate > 0) {
                  usageRate = roundDouble(usageRate);
                }
              }
              // The reported order is total, free, freePct, rate; used size is not reported, so
              // this differs from the stored list order.
              ArrayList measures = new ArrayList();
              measures.add(new Double(totalSizeMb));
              measures.add(new Double(freeSizeMb));
              measures.add(new Double(freePct));
              measures.add(new Double(usageRate));
              addNewMeasure(measureKey, measures);

            } else {
              // Without an earlier table no growth can be measured, so -5 goes in the rate slot
              // while the other three values are still reported.
              ArrayList list2 = (ArrayList) htCurrentMeasures.get(measureKey);

              if (list2 == null || list2.size() != DISK_USAGE_MEASURE_COUNT) {
                continue;
              }
              totalSizeMb = ((Double) list2.get(0)).doubleValue();
              freeSizeMb = ((Double) list2.get(2)).doubleValue();
              double freePct = ((Double) list2.get(3)).doubleValue();

              ArrayList measures = new ArrayList();
              measures.add(new Double(totalSizeMb));
              measures.add(new Double(freeSizeMb));
              measures.add(new Double(freePct));
              measures.add(new Double(-5));
              addNewMeasure(measureKey, measures);
            }
            // set the prev Hash to the last measured disk_values.
            prevHash = (Hashtable) htCurrentMeasures.clone();
          }
        }
      } else {
        printOut("  Connection is null   ");
        this.logToErrorFile("ERROR :", entity,
            "Connection is null for targetHost :" + targetHost
                + " reportingName :" + reportingName + " Port :" + portNo);
      }
    } catch (SQLException se) {
      this.logToErrorFile("ERROR :", entity
          + " SQL Error in computeMeasures targetHost :" + targetHost
          + " reportingName :" + reportingName + " Port :" + portNo,
          se.toString());
      se.printStackTrace();
      printOut("SQL Error  " + se);
    } catch (Exception e) {
      this.logToErrorFile("ERROR :", entity + " computeMeasures targetHost :"
          + targetHost + " reportingName :" + reportingName + " Port :"
          + portNo, e.toString());
      e.printStackTrace();
      printOut(" Error  : " + e);
    } finally {
      // Each helper swallows its own close errors, so a failure closing the result set does not
      // stop the statement and connection from being closed.
      try {
        this.closeRs(rs);
        this.closeSt(stmt);
        this.closeConn(con);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Accepts null and ignores close errors; the same holds for closeSt and closeConn below.
   */
  private void closeRs(ResultSet rs) {
    try {
      if (rs != null) {
        rs.close();
      }
      rs = null;
    } catch (Exception e) {
    }
  }

  private void closeSt(Statement stmt) {
    try {
      if (stmt != null) {
        stmt.close();
      }
      stmt = null;
    } catch (Exception e) {
    }
  }

  private void closeConn(Connection con) {
    try {
      if (con != null) {
        con.close();
      }
      con = null;
    } catch (Exception e) {
    }
  }

  /**
   * Null, empty, "none" in any case, and any parse exception all map to 0, so callers can't tell a
   * missing value from a true zero.
   */
  private double getDoubleValue(String val) {
    double ret = 0;
    try {
      if (val != null && val.length() != 0 && !val.equalsIgnoreCase("none")) {
        ret = EgLangInfo.getDoubleValue(val.trim());
      }
    } catch (Exception e) {
      ret = 0;
    }
    return ret;
  }

  /**
   * DecimalFormat(".##") keeps at most two fraction digits, rounding half-even, e.g. 12.3456
   * formats as "12.35" and is parsed back to 12.35. The text uses the default locale's symbols
   * before EgLangInfo.getDoubleValue parses it.
   */
  private double roundDouble(double val) {
	    DecimalFormat df = new DecimalFormat(".##");
	    double d = EgLangInfo.getDoubleValue(df.format(val));
	    return d;
  }

  /**
   * Prints logging information with reporting name, entity and
   * time of the logging event.
   * 
   * @param strWhatToLog
   *            data to be logged
   */
  public void printOut(String strWhatToLog) {
    System.out.println(" >> " + reportingName + " : " + entity + ": [ "
        + mySDF.format(new Date()) + " ] : >> " + strWhatToLog);
  }
  
  /**
   * Runs hostname on the target over ssh or rexec, chosen by connectionTool. It returns null when
   * the tool is neither, the command throws, or output is empty. It returns the line when output
   * has exactly one line and "" when it has several; computeMeasures treats both null and "" as
   * failure.
   */
  private String getHostName(String connectionTool, String targetHost, int sshPort,
		  					String aluser, String alpassword){
	    String sshHost = connectionTool;
	    String sshHostName = targetHost;
	    int sshTargetPort = sshPort;
	    String sshUser = aluser;
	    String sshPassword = alpassword;

	    // These locals, set from connectionTool, shadow the isSSH and isRexec fields for the rest
	    // of this method.
	    boolean isSSH = false;
	    boolean isRexec = false;
	    if (sshHost.equalsIgnoreCase("ssh"))
	      isSSH = true;
	    else if (sshHost.equalsIgnoreCase("rexec"))
	      isRexec = true;
	    String hostName = "";
	    ArrayList outList = null;
	    String command = "hostname";
	    try {
	      if (isSSH) {
	        // EgMainAgent.bUseJavaSshForRemoteAgent selects the Java SSH client; its result is
	        // used only when it is a two-element list, whose first element is taken as the output
	        // lines.
	        if (EgMainAgent.bUseJavaSshForRemoteAgent) {
	          EgJavaSSH sshObj = new EgJavaSSH(sshHostName, sshTargetPort,
	              sshUser, sshPassword, alencrypt, alkeyfile,
	              EgMainAgent.TIME_OUT_JavaSsh);
	          ArrayList alResult = sshObj.executeCommand(command);
	          if (alResult != null && alResult.size() == 2) {
	            outList = (ArrayList) alResult.get(0);
	          }
	        } else {
	          outList = EgSSHUtil.getExecResults(sshHostName, sshTargetPort,
	              sshUser, sshPassword, command);
	        }
	      } else if (isRexec) {
	        // rexec uses the same port value as ssh, so sshPort (default 7077) also applies here.
	        outList = EgRexecUtil.getExecResults(sshHostName, sshTargetPort,
	            sshUser, sshPassword, command);
	      }
	      int outSize = 0;
	      if (outList != null) {
	        outSize = outList.size();
	      }
	      if (outSize <= 0) {
	        System.out
	            .println("Problem while executing the command " + command
	                + " for " + sshHostName);
	        logToErrorFile("ERROR  :", entity,
	            "Problem while executing the command " + command
	                + " for " + sshHostName);
	        outList = null;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	      System.out.println("Problem while executing the command " + command
	          + " for " + sshHostName);
	      logToErrorFile("ERROR  :", entity,
	          "Problem while executing the command " + command + " for "
	              + sshHostName);
	      outList = null;
	    }
	    ArrayList hostNamedata = outList;

	    System.out.println(entity + " getHostName() outdata:"
	        + hostNamedata + " for " + sshHostName);
	    if (hostNamedata == null)
	      return null;
	    if (hostNamedata.size() == 1)
	      hostName = (String) hostNamedata.get(0);
	    return hostName;

	  }

  /**
   * Runs standalone: the password read by the constructor is replaced by its decrypted form once,
   * then computeMeasures runs with a fresh empty table every 30 seconds. Exceptions are printed
   * and the loop goes on.
   */
  public static void main(String[] args) {
	  HanaDiskUsageTest asg = new HanaDiskUsageTest(args);
	  asg.password = EgCrypt.decrypt(asg.password);
	  while (true) {
	    try {
	      Hashtable htResultsList = new Hashtable();
	      asg.computeMeasures(htResultsList);
	      Thread.sleep(30 * 1000);
	    } catch (Exception e) {
	      System.out.println(e.toString());
	    }
	  }
	}

}
