/*
 * Reports how many transactions are blocked on the monitored SAP HANA host, counted by lock mode,
 * and keeps one detail line per blocked transaction for later upload. The constructor reads user,
 * password and remote-access flags from the test parameters. computeMeasures first resolves the
 * host name to filter on. It does this from the local machine, or over SSH or rexec in agentless
 * mode, and does it once until it succeeds. It then queries m_blocked_transactions and fills two
 * tables keyed by lock mode: counts go out through addNewMeasure, and detail lines stay in
 * hanaBlockedTransDDHashtable until freeTest replaces it.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A single instance is reused across runs, so hostNameToFilter, checkHostName and the detail table
 * carry over from one computeMeasures call to the next.
 */
public class HanaBlockTransTest extends GenericTest {
	private String userName="";
	private String password="";
	/**
	 * Passed to setMeasureCount; one measure is reported per lock-mode key.
	 */
	private static final int BLOCKED_TRANS_MEASURE_COUNT=1;
	
	  // Detailed diagnosis lines of the blocked transactions, keyed by lock mode
	public Hashtable hanaBlockedTransDDHashtable=new Hashtable();
	
	  /**
	   * Static, so every instance shares one separator; it is filled once, from the constructor,
	   * while it is still empty.
	   */
	  private static String fieldSep = new String("");

	  /**
	   * Monitor for the one-time fill of fieldSep.
	   */
	  private static String syncLock = new String("x");
	  /**
	   * Lower-cased, trimmed host name used in the query's host filter; it stays empty until
	   * resolved.
	   */
	  private String hostNameToFilter = "";

	  /**
	   * True until a host name has been resolved; it is cleared only after a successful lookup, so
	   * failed lookups are retried on the next call.
	   */
	  private boolean checkHostName = true;

	public HanaBlockTransTest(String[] args) {
		super(args);
		setMeasureCount(BLOCKED_TRANS_MEASURE_COUNT);
        needAgentlessDD =true;
        isDynamicInfoTest = true;
		
		userName=getValueForParam("user");
		password=getValueForParam("password");
		
		 String debugStr = getValueForParam("debug");
		    String isSSHStr = getValueForParam("isSSH");
		    String isRexecStr = getValueForParam("isRexec");
		    String alosStr = getValueForParam("alos");

		    String sshPortStr = getValueForParam("sshPort");
		    String meAgentlessStr = getValueForParam("meAgentless");
		    String isPerfmonStr = getValueForParam("isPerfmon");
		 
		
		 // "NULL", "none" and null all mean no credential and become the empty string.
		 if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
		      userName = "";
		    }
		 
		    if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
		      password = "";
		    }
		 
		 
	    // Each boolean flag is switched on only by "true" or "yes", ignoring case and surrounding
	    // spaces; any other value leaves it unchanged.
	    if ((debugStr != null) && ((debugStr.trim().equalsIgnoreCase("true")) || (debugStr.trim().equalsIgnoreCase("yes"))))
	        debug = true;

	      if ((isSSHStr != null) && ((isSSHStr.trim().equalsIgnoreCase("true")) || (isSSHStr.trim().equalsIgnoreCase("yes"))))
	        isSSH = true;

	      if ((isRexecStr != null) && ((isRexecStr.trim().equalsIgnoreCase("true")) || (isRexecStr.trim().equalsIgnoreCase("yes"))))
	        isRexec = true;

	      if (alosStr != null) {
	        this.alos = alosStr.trim();
	      }

	      // A missing or non-numeric sshPort falls back to 7077; for example "abc" makes parseInt
	      // throw, so the port becomes 7077.
	      if (sshPortStr != null) {
	        try {
	          this.sshPort = Integer.parseInt(sshPortStr);
	        } catch (Exception e) {
	          this.sshPort = 7077;
	        }
	      } else {
	        this.sshPort = 7077;
	      }

	      if ((meAgentlessStr != null) && ((meAgentlessStr.trim().equalsIgnoreCase("true")) || (meAgentlessStr.trim().equalsIgnoreCase("yes"))))
	        this.meAgentless = true;

	      if ((isPerfmonStr != null) && ((isPerfmonStr.trim().equalsIgnoreCase("true")) || (isPerfmonStr.trim().equalsIgnoreCase("yes"))))
	        this.isPerfmon = true;
	      
	      // Double-checked so that only the first instance to find the separator empty fetches it,
	      // while later constructors skip the lock entirely.
	      if (fieldSep.length() == 0) {
	  	        synchronized (syncLock) {
	  	          if (fieldSep.length() == 0) {
	  	            fieldSep = new EgTesterInfo("agent").getDDSeparator1();
	  	          }
	  	        }
	  	      }

		

	}

	/**
	 * Resolves the host filter if needed, runs the blocked-transaction query, counts rows per lock
	 * mode and stores their detail lines. The params argument is not read here.
	 */
	public void computeMeasures(Hashtable params) {
	    Connection connection = null;
	    ResultSet resultSet = null;
	    Statement statement = null;
	    String remoteType = "";
	    if (this.checkHostName) {
	      if (!(this.meAgentless)) {
	        try {
	          // With an agent the filter is the name of the machine this code runs on, not
	          // targetHost.
	          this.hostNameToFilter = InetAddress.getLocalHost().getHostName();
	          if ((this.hostNameToFilter == null) || (this.hostNameToFilter.length() <= 0)) {
	            return;
	          }
	          this.hostNameToFilter = this.hostNameToFilter.toLowerCase().trim();

	          System.out.println(this.entity + "hostNameToFilter::" + this.hostNameToFilter);
	        } catch (Exception e) {
	          logToErrorFile("Error :", this.entity, "Failed to find the Hostname for targetHost:" + this.targetHost);
	          e.printStackTrace();
	          // Left true so that the next call tries the lookup again; this run reports nothing.
	          this.checkHostName = true;
	          return;
	        }
	      } else {
	        if (this.isSSH || this.isRexec) {
	          // This only logs; the remote lookup below is still attempted with these values.
	          if (this.alos.equalsIgnoreCase("none") || this.aluser.equalsIgnoreCase("NONE")) {
	            this.errorMsg = (this.entity + " is configured in Agentless and os/aluser can't  be NONE for " + this.targetHost);

	            logToErrorFile("ERROR :", this.entity, this.errorMsg);
	            System.out.println("[" + this.entity + "]  Error    " + this.errorMsg);
	          }
	          if (this.isSSH)
	            remoteType = "ssh";
	          else if (this.isRexec) {
	            remoteType = "rexec";
	          }
	          this.alos = this.alos.toUpperCase();
	          // For Windows hosts no remote command is run, so the filter keeps its current value;
	          // while that is still empty, the check below logs an error and returns.
	          if (!(this.alos.startsWith("WIN"))) {
	            this.hostNameToFilter = getHostName(remoteType, this.targetHost, this.sshPort, this.aluser, this.alpassword);
	          }
	          if ((this.hostNameToFilter == null) || (this.hostNameToFilter.length() == 0)) {
	            logToErrorFile("Error :", this.entity, "Failed to find the Hostname for targetHost:" + this.targetHost);

	            this.checkHostName = true;
	            return;
	          }
	        }
	        System.out.println(this.entity + "hostNameToFilter::" + this.hostNameToFilter);
	      }

	      // Reached on success, and also in agentless mode without SSH or rexec, where the filter
	      // stays empty and the query compares against ''.
	      this.checkHostName = false;
	      if ((this.hostNameToFilter != null) && (this.hostNameToFilter.length() > 0)) {
	        this.hostNameToFilter = this.hostNameToFilter.toLowerCase().trim();
	      }
	    }
	    String host="";
	    String port="";
	    String blockedTransId="";
	    String lockOwnerTransId="";
	    String blockedTime="";
	    String waitingRecordId="";
	    String waitingSchemaName="";
	    String waitingTableName="";
	    String lockType="";
	    String lockMode="";
	    Hashtable hanaBlockedTransHash = new Hashtable();
	    Object firstValue = null;
	    Object secondValue = null;
	    String info = "";
	    Object thirdValue = null;

	    double count = 0.0D;

	    // All three keys share this one list; counting never changes it, because each increment
	    // stores a fresh list under the key instead.
	    ArrayList zeroList = new ArrayList();

	    zeroList.add(new Double(count));

	    // Only these three lock modes are counted and reported, always starting at zero, so a mode
	    // with no blocked rows is reported as 0. Rows with any other mode still get detail lines
	    // but no count.
	    hanaBlockedTransHash.put("SHARED",zeroList);
	    hanaBlockedTransHash.put("EXCLUSIVE",zeroList);
	    hanaBlockedTransHash.put("INTENTIONAL EXCLUSIVE",zeroList);

	    StringBuffer queryBuffer = new StringBuffer();

	    queryBuffer.append(" Select host, port, blocked_transaction_id, lock_owner_transaction_id,");
	    queryBuffer.append(" to_char(blocked_time,'YYYY/MM/DD HH24:MI:SS') blocked_time, ");
	    queryBuffer.append(" waiting_record_id, waiting_schema_name, waiting_table_name, lock_type,  ");
	    // quotes are doubled so the host name stays a plain SQL literal
	    queryBuffer.append("lock_mode from m_blocked_transactions where lower(host)='"+String.valueOf(hostNameToFilter).replace("'", "''")+"' order by blocked_time desc");
	    String query = queryBuffer.toString();
	    System.out.println(this.entity + "==>Query:" + query + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);

	    try {
	      // A null connection ends the run with no measures reported.
	      connection = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo, this.userName, this.password, this.debug);

	      if (connection == null) {
	        logToErrorFile("ERROR :", this.entity, "Connection is null for targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);

	        return;
	      }
	      try
	      {
	        statement = connection.createStatement();
	      } catch (Exception e) {
	        logToErrorFile("ERROR:", this.entity + " Failed to Create Statement targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo, e.toString());

	        closeSt(statement);
	        closeConn(connection);
	        e.printStackTrace();
	        return;
	      }

	      resultSet = statement.executeQuery(query);

	      while (resultSet.next())
	      {
	        // checkStringValue turns null, empty or "none" columns into "-", so each detail line
	        // always has ten non-empty fields.
	        host = checkStringValue(resultSet.getString(1));
	        port = checkStringValue(resultSet.getString(2));
	        blockedTransId = checkStringValue(resultSet.getString(3));
	        lockOwnerTransId = checkStringValue(resultSet.getString(4));
	        blockedTime = checkStringValue(resultSet.getString(5));
	        waitingRecordId = checkStringValue(resultSet.getString(6));
	        waitingSchemaName = checkStringValue(resultSet.getString(7));
	        waitingTableName = checkStringValue(resultSet.getString(8));
	        lockType = checkStringValue(resultSet.getString(9));
	        lockMode = checkStringValue(resultSet.getString(10));

	        System.out.println("host   "+host);
	        System.out.println("port   "+port);
	        System.out.println("blockedTransID    "+blockedTransId);
	        System.out.println("lockOwnerTransID    "+lockOwnerTransId);
	        System.out.println("blockedTime    "+blockedTime);
	        System.out.println("waitingRecordID    "+waitingRecordId);
	        System.out.println("waitingSchemaName     "+waitingSchemaName);
	        System.out.println("waitingTableName    "+waitingTableName);
	        System.out.println("lockType   "+lockType);
	        System.out.println("lockMode     "+lockMode);

	        StringBuffer ddLineBuffer = new StringBuffer();
	        // Field order is host, port, blocked id, owner id, time, record id, schema, table,
	        // lock type, lock mode, each separated by fieldSep.
	        ddLineBuffer.append(host + fieldSep + port + fieldSep + blockedTransId + fieldSep + lockOwnerTransId + fieldSep);
	        ddLineBuffer.append(blockedTime + fieldSep + waitingRecordId + fieldSep + waitingSchemaName + fieldSep);
	        ddLineBuffer.append(waitingTableName + fieldSep + lockType + fieldSep + lockMode);

	        String hanaBlockedTransDDStr = ddLineBuffer.toString();
	        // Lines are grouped by lock mode. This table is not cleared here, so lines keep
	        // accumulating across runs until freeTest replaces it.
	        if (hanaBlockedTransDDHashtable.containsKey(lockMode)){
	          	ArrayList ddLines = (ArrayList)hanaBlockedTransDDHashtable.get(lockMode);
	          	ddLines.add(hanaBlockedTransDDStr); 
	          	hanaBlockedTransDDHashtable.put(lockMode,ddLines);
	        }else{
	        	ArrayList ddLines = new ArrayList();
	        	ddLines.add(hanaBlockedTransDDStr);
	        	hanaBlockedTransDDHashtable.put(lockMode,ddLines);
	        }
	        System.out.println("DD Line is "+hanaBlockedTransDDStr);
	        if (hanaBlockedTransHash.containsKey(lockMode))
	        {
	          // Example: two EXCLUSIVE rows read 0.0 and store 1.0, then read 1.0 and store 2.0.
	          // Unknown modes are not added as keys.
	          count = ((Double)((ArrayList)hanaBlockedTransHash.get(lockMode)).get(0)).doubleValue();
	          ArrayList countList = new ArrayList();
	          countList.add(new Double(count + 1.0D));
	          hanaBlockedTransHash.put(lockMode, countList);
	        }
	        
	      }

	      // Each lock-mode key is reported as one measure, with its info equal to the key and its
	      // value a one-element list holding the count.
	      if (hanaBlockedTransHash != null) {
	        Enumeration keys = hanaBlockedTransHash.keys();
	        while (keys.hasMoreElements()) {
	          String key = (String)keys.nextElement();
	          ArrayList values = (ArrayList)hanaBlockedTransHash.get(key);
	          addNewMeasure(key, values);

	          System.out.println("[ " + this.entity + " ] info====>  " + key + "  value===>  " + values);
	        }
	      }
	    }
	    catch (SQLException e) {
	      logToErrorFile("ERROR :", this.entity + " SQL Error in computeMeasures targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo, e.toString());

	      System.out.println("ERROR : Exception occured in " + this.entity + "targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " Exception:" + e.toString());

	      e.printStackTrace();
	    } catch (Exception e) {
	      logToErrorFile("ERROR :", this.entity + " computeMeasures targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo, e.toString());

	      System.out.println("ERROR : Exception occured in " + this.entity + "targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " Exception:" + e.toString());

	      e.printStackTrace();
	    } finally {
	      // Closed in reverse order of opening; each close helper ignores its own errors and skips
	      // null.
	      try {
	        closeRs(resultSet);
	        closeSt(statement);
	        closeConn(connection);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	  }

	  /**
	   * Closes the result set when present and discards any exception.
	   */
	  private void closeRs(ResultSet resultSet)
	  {
	    try {
	      if (resultSet != null)
	        resultSet.close();
	      resultSet = null;
	    }
	    catch (Exception e) {
	    }
	  }

	  private void closeSt(Statement statement) {
	    try {
	      if (statement != null)
	        statement.close();
	      statement = null;
	    }
	    catch (Exception e) {
	    }
	  }

	  private void closeConn(Connection connection) {
	    try {
	      if (connection != null)
	        connection.close();
	      connection = null;
	    }
	    catch (Exception e) {
	    }
	  }

	  /**
	   * Normalizes a column value: null, "" or "none" in any case give "-", while any other value
	   * is returned as it is.
	   */
	  private String checkStringValue(String value) {
	    String result = "";
	    if ((value == null) || (value.length() == 0) || (value.equalsIgnoreCase("none")))
	    {
	      result = "-".toString();
	    }
	    else {
	      result = value;
	    }
	    return result;
	  }

	  /**
	   * Starts a new, empty detail table, dropping the lines gathered by earlier runs.
	   */
	  public void freeTest()
	  {
	    this.hanaBlockedTransDDHashtable = new Hashtable();
	  }



	/**
	 * Runs one measurement from the command line, with parameters taken from args.
	 */
	public static void main(String[] args) {
		HanaBlockTransTest htbj = new HanaBlockTransTest(args);
		Hashtable table = new Hashtable();
		htbj.computeMeasures(table);
		

	}
	
	

	  /**
	   * Runs "hostname" on the remote host over SSH or rexec. It returns null when nothing comes
	   * back or the command fails, the single output line when there is exactly one, and "" when
	   * there are several lines.
	   */
	  private String getHostName(String type, String host, int port, String user, String password)
	  {
	    int isSSH=0;
	    int isRexec=0;
	    
	    if (type.equalsIgnoreCase("ssh")) {
	    	isSSH=1;
	    } else if (type.equalsIgnoreCase("rexec")) {
	    	isRexec=1;
	    }

	    String cmd = "";
	    String retVal = "";
	    cmd = "hostname";

	    ArrayList outdata = null;
	    try {
	      if (isSSH!=0) {
	        if (EgMainAgent.bUseJavaSshForRemoteAgent) {
	          EgJavaSSH sshObj = new EgJavaSSH(host, port, user, password, this.alencrypt, this.alkeyfile, EgMainAgent.TIME_OUT_JavaSsh);

	          ArrayList sshResult = sshObj.executeCommand(cmd);
	          // The Java SSH path uses only a result of exactly two elements, reading output lines
	          // from the first one.
	          if ((sshResult != null) && (sshResult.size() == 2))
	            outdata = (ArrayList)sshResult.get(0);
	        }
	        else {
	          outdata = EgSSHUtil.getExecResults(host, port, user, password, cmd);
	        }

	      }
	      else if(isRexec!=0){
	        outdata = EgRexecUtil.getExecResults(host, port, user, password, cmd);
	      }

	      int size = 0;
	      if (outdata != null) {
	        size = outdata.size();
	      }
	      // Empty output is treated the same as a failure, giving null.
	      if (size <= 0) { System.out.println("Problem while executing the command " + cmd + " for " + host);

	        logToErrorFile("ERROR  :", this.entity, "Problem while executing the command " + cmd + " for " + host);

	        outdata = null;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	      System.out.println("Problem while executing the command " + cmd + " for " + host);
	      logToErrorFile("ERROR  :", this.entity, "Problem while executing the command " + cmd + " for " + host);
	      outdata = null;
	    }
	    System.out.println(this.entity + " getHostName() outdata:" + outdata + " for " + host);
	    if (outdata == null) {
	      return null;
	    }
	    // Multi-line output is not parsed, so retVal stays "".
	    if (outdata.size() == 1) {
	      String line = (String)outdata.get(0);
	      retVal = line;
	    }
	    return retVal;
	  }

}
