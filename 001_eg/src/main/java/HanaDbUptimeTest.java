/*
 * Reports, for each SAP HANA database whose host matches this machine, its uptime in minutes and,
 * when more than one measure is configured, a restart flag. The constructor reads credentials and
 * remote-access settings and fixes a state file per target host and port. computeMeasures first
 * resolves the host name, either locally or by running hostname over ssh or rexec, and caches it.
 * It then queries m_database for that host and compares each database's uptime with the value
 * saved on the previous run. The state file holds one name=uptime line per database and is
 * rewritten after every row.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

//get the uptime of the hana database in minutes
public class HanaDbUptimeTest extends GenericTest {
	
    private static final int UPTIME_MEASURE_COUNT = 1;
    private String userName = "";
    private String password = "";
    /**
     * Opened and closed inside readDoubleFromFile and writeDoubleToFile only; neither stream stays
     * open between calls.
     */
    private DataOutputStream dos = null;
    private DataInputStream dis = null;
    /**
     * State file that carries each database's uptime from one run to the next.
     */
    private File f = null;
    private String installdir = "";
    /**
     * Uptimes read back from the state file, keyed by database name; the map is only ever added to
     * during a run.
     */
    private Hashtable    prevHashUptime = new Hashtable();
    /**
     * Uptimes computed in the current run, keyed by database name; this is what gets written back
     * to the file.
     */
    private Hashtable    curUptime      = new Hashtable();
    /**
     * Lower-cased host name that the SQL filters on, so only databases on this host are reported.
     */
    private String hostNameToFilter=""; 
    /**
     * Stays true until a host name has been resolved, so the lookup is retried on each call until
     * it succeeds and then skipped.
     */
    private boolean checkHostName = true;

    public HanaDbUptimeTest(String args[]) {
        super(args);
        needAgentlessDD = true;
        userName = getValueForParam("user");
        password = getValueForParam("password");
        String debugStr = getValueForParam("debug");
        String isSSHStr = getValueForParam("isSSH");
        String isRexecStr = getValueForParam("isRexec");
        String alosStr = getValueForParam("alos");
        String sshPortStr = getValueForParam("sshPort");
        String meAgentlessStr=getValueForParam("meAgentless");
        String isPerfmonStr=getValueForParam("isPerfmon");

		// "NULL" or "none" in any case means no value and becomes an empty string.
		if (userName  == null || userName.equalsIgnoreCase("NULL")
				|| userName.equalsIgnoreCase("none")) {
			userName = "";
		}
		if (password  == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none")) {
			password = "";
		}
		// Each flag below is switched on only by "true" or "yes", ignoring case and surrounding
		// spaces.
		if(debugStr != null && (debugStr.trim().equalsIgnoreCase("true") || debugStr.trim().equalsIgnoreCase("yes"))) {
				debug=true;
		}
		if(isSSHStr != null && ( isSSHStr.trim().equalsIgnoreCase("true") || isSSHStr.trim().equalsIgnoreCase("yes"))) {
				isSSH=true;
		}
		if(isRexecStr != null && ( isRexecStr.trim().equalsIgnoreCase("true") || isRexecStr.trim().equalsIgnoreCase("yes"))) {
				isRexec=true;
		}
		if(alosStr != null) {
				alos=alosStr.trim();
		}
		if(sshPortStr != null) {
			// Falls back to 7077 when the parameter is absent or not an integer, e.g. "abc" gives
			// 7077.
			try { sshPort = Integer.parseInt(sshPortStr); } catch (Exception e){ sshPort = 7077; }
		}else {sshPort = 7077;}
		if(meAgentlessStr != null && ( meAgentlessStr.trim().equalsIgnoreCase("true") || meAgentlessStr.trim().equalsIgnoreCase("yes"))) {
					meAgentless=true;
			}
		if(isPerfmonStr != null && ( isPerfmonStr.trim().equalsIgnoreCase("true") || isPerfmonStr.trim().equalsIgnoreCase("yes"))) {
					isPerfmon=true;
		}

        // Host and port are part of the file name, so tests against different targets keep
        // separate state.
        installdir = EgInstallInfo.getInstallDir() + "/agent/logs/hanadbuptime" + "_" + targetHost+"_"+portNo + ".log";
        f = new File(installdir);
        fixedTestPeriod=true;
        isDynamicInfoTest =true;
    }

    public void computeMeasures(Hashtable params) {
    	String connectMethod = "";
    	if(checkHostName) {
    	    if ( !meAgentless ){
    	        try{
    	            // With a local agent, the database is assumed to be on the machine the agent
    	            // runs on.
    	            hostNameToFilter = InetAddress.getLocalHost().getHostName();
                    if (hostNameToFilter != null && hostNameToFilter.length() > 0) {
                        hostNameToFilter=hostNameToFilter.toLowerCase().trim();
                        System.out.println(entity + "hostNameToFilter::" + hostNameToFilter);
                    }else {
                        // Returns without measures; checkHostName is still true, so the next call
                        // tries again.
                        return;
                    }
    	        }catch(Exception e){
    	            logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost  );
                    e.printStackTrace();
    	            checkHostName = true;
                    return;
    	        }
    	    }else{
                /*Check to see if we have enough data to connect to the remote system */
                if (isSSH || isRexec){
                    // Only logs the problem; execution goes on to the lookup below.
                    if (alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")) {
                        errorMsg = entity + " is configured in Agentless and os/aluser can't  be NONE for " +targetHost ;
                        logToErrorFile("ERROR :",entity,errorMsg);
                        System.out.println("["+entity+"]  Error    "+ errorMsg);
                      }
                    if(isSSH) {
                        connectMethod = "ssh";
                    }else if(isRexec) {
                        connectMethod = "rexec";
                    }
                    // Upper-cased so that any "win..." spelling matches the prefix test.
                    alos = alos.toUpperCase();
                    // For Windows targets no lookup is made, so the check below passes only if a
                    // name is already held.
                    if(!alos.startsWith("WIN")) {
                        hostNameToFilter=getHostName(connectMethod, targetHost, sshPort, aluser, alpassword);
                    }
                    if (hostNameToFilter == null || hostNameToFilter.length() == 0){
                        logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost  );
                        checkHostName = true;
                        return;
                    }
                }
                System.out.println(entity + "hostNameToFilter::" + hostNameToFilter);
            }
    	    // Cleared only after a name is in hand; later calls skip this whole block and reuse
    	    // the cached name.
    	    checkHostName = false;
    		if(hostNameToFilter != null && hostNameToFilter.length() > 0) {
    			hostNameToFilter = hostNameToFilter.toLowerCase().trim();
    		}

    	}
        Connection dbconn = null;
        ResultSet rs = null;
        Statement st = null;

        String dbname = "";
        String server = "";
        String startTime = "";
		String curTime = "";
		String version= "";
        double uptimeMinutesRounded = 0;
		String uptimeMinutes = "";

		double restartFlag = 0;
		double dstatus = 0;
		double percentCPUUtilized = 0;

        /*
         * +----------------------------------------------------------+ | Find
         * the uptime of the hana databases on this host
         * +----------------------------------------------------------+
         */
		prevHashUptime = new Hashtable();
		curUptime = new Hashtable();
		// Quotes in the host name are doubled, e.g. o'host becomes o''host, and seconds_between
		// gives the uptime in seconds.
		String querySQL = "select database_name, host, to_char(start_time,'YYYY/MM/DD HH24:MI:SS') start_time,  to_char(current_timestamp,'YYYY/MM/DD HH24:MI:SS')  time, version,seconds_between (start_time,current_timestamp)  uptime_sec from m_database where lower(host)='"+hostNameToFilter.replace("'", "''")+"'";
        try {
            System.out.println(entity +"==>Query:"+querySQL +" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo );
            dbconn = ConnectionManager.getConnection(entity, targetHost,
                    portNo, userName, password, debug);

            // A null connection ends the run with no measures.
            if (dbconn == null) {
                logToErrorFile("ERROR :",entity,"Connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                return;
            } else {
                try {
                    st = dbconn.createStatement();
                } catch (Exception e) {
                    logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo , e.toString());
                    closeSt(st);
                    closeConn(dbconn);
                    e.printStackTrace();
                    return;
                }
            }

            rs = st.executeQuery(querySQL);

            while (rs.next()) {
                restartFlag = 0;
                // Trimmed because the name is the key in both maps and in the state file.
                dbname = rs.getString(1).trim();
				server = rs.getString(2);
				startTime = rs.getString(3);
				curTime = rs.getString(4);
				version = rs.getString(5);
				uptimeMinutesRounded = getDoubleValue(rs.getString(6));
				// Seconds to minutes, rounded to two places: 8131 seconds gives 135.5166... and
				// then 135.52.
				uptimeMinutesRounded = roundDouble(uptimeMinutesRounded/60.0);

				uptimeMinutes = Double.toString(uptimeMinutesRounded);
				// Stored as a string because the state file holds text values.
				curUptime.put(dbname, new String(uptimeMinutes));

				// The file is reread and rewritten for every row. Earlier rows overwrite only
				// their own keys, so this row's previous value from the first read is still in
				// prevHashUptime.
				readDoubleFromFile();

				String prevUptime = (String) prevHashUptime.get(dbname);
				// On the first run, or for a database new to the file, no restart can be detected
				// and the flag stays 0.
				if(prevUptime == null) {
					System.out.println("Previous uptime is null in HanaDBUptimeTest");
				}else {
					// a smaller uptime than last time means the database was restarted
					if(uptimeMinutesRounded < Double.parseDouble(prevUptime)) {
							// E.g. previous 1440.0 and current 12.5 give 1; an equal or larger
							// value leaves 0.
							restartFlag = 1;
					}
				}
				writeDoubleToFile();

                if (debug)
                    System.out.println(" Up time " + uptimeMinutesRounded);

                ArrayList measures = new ArrayList();

                /*
                 * +----------------------------------------------------------+
                 * | Create our measures +
                 * +----------------------------------------------------------+
                 */
                // Create an ArrayList containing one or more measures as
                // Doubles (Number)
                measures.add(new Double(uptimeMinutesRounded));
				// measureCount is inherited; the restart flag is reported only when a second
				// measure is configured.
				if (measureCount > 1) {
					measures.add(new Double(restartFlag));
				}
                // Measures are keyed by database name, one set per returned row.
                addNewMeasure(dbname, measures);
            }

        } catch (SQLException e) {
            logToErrorFile("ERROR :", entity + " SQL Error in computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());
            System.out.println("ERROR : Exception occured in "+ entity+ "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Exception:"+ e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            logToErrorFile("ERROR :", entity + " computeMeasures targetHost :"
                    + targetHost + " reportingName :" + reportingName + " Port :"
                    + portNo, e.toString());
            System.out.println("ERROR : Exception occured in "+ entity+ "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Exception:"+ e.toString());
            e.printStackTrace();
        } finally {
            // Runs after success or failure; each close helper ignores null and swallows its own
            // errors.
            try {
                closeRs(rs);
                closeSt(st);
                closeConn(dbconn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns 0 for null, empty, "none" or non-numeric text; " 60 " gives 60.0 after trimming.
	 */
	private double getDoubleValue(String temp) {

			double temp1 = 0;
			if((temp == null) || (temp.length() == 0) || (temp.equalsIgnoreCase("none"))) {
					return temp1;
			}	
			try {
					temp1 = Double.parseDouble(temp.trim());
			}catch(Exception e) {
				temp1 = 0;
			}

			return temp1;
	}
    private void closeRs(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                // Clears only the local parameter; the caller's reference is unchanged.
                rs = null;
            }
        } catch (Exception e) {}
    }

    private void closeSt(Statement st) {
        try {
            if (st != null) {
                st.close();
                // Clears only the local parameter; the caller's reference is unchanged.
                st = null;
            }
        } catch (Exception e) {}
    }

    // Close the database connection.
    private void closeConn(Connection c) {
        try {
            if (c != null) {
                c.close();
                // Clears only the local parameter; the caller's reference is unchanged.
                c = null;
            }
        } catch (Exception e) {}
    }
    /**
     * Rounds to two decimal places via formatting, e.g. 135.456 becomes 135.46. The formatter uses
     * fixed US symbols, so the decimal separator is always a point whatever the default locale.
     */
    private double roundDouble(double number) {
        return (Double.parseDouble(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US)).format(number)));
    }

	private void readDoubleFromFile()
	{
			try {
				String tempName = "";
				String tempValue = "";
				// No file yet, as on the first run, leaves prevHashUptime as it is.
				if (!f.exists())
					return;
				dis = new DataInputStream(new FileInputStream(f));
                String eachLine = null;
            // each line is stored as name=uptime
            StringTokenizer st;
                    // readLine turns each byte into one char, which matches the single bytes
                    // written by writeBytes.
                    while ((eachLine = dis.readLine()) != null) {
                     st = new StringTokenizer( eachLine,"=");
			// A line without "=" throws here; the catch below ends reading but keeps the entries
			// already loaded.
			tempName = st.nextToken();
			tempValue = st.nextToken();
                prevHashUptime.put(tempName, new String(tempValue));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// dis is still null if opening the file failed; the resulting exception is
				// swallowed.
				dis.close();
			} catch (Exception e) {}
			dis = null;
		}
	}
	
    /**
     * Truncates the file and writes every entry of curUptime as name=uptime; Hashtable order is
     * unspecified, so line order can change between runs.
     */
    private void writeDoubleToFile()
	{
			try {
				dos = new DataOutputStream(new FileOutputStream(f));
				Enumeration e = curUptime.keys();
				String tempName = "";
				String tempValue = "";
				String uptimeString = "";

				while(e.hasMoreElements()) {
						tempName = (String)e.nextElement();
						uptimeString = (String)curUptime.get(tempName);
						tempValue=tempName+"="+uptimeString;
						dos.writeBytes(tempValue);
						dos.writeBytes("\n");
						// Flushed after each line so complete lines are already written if a later
						// write fails.
						dos.flush();

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dos.close();
				} catch (Exception e) {}
				dos = null;
			}
	}

    /**
     * Runs the hostname command on the remote system. ssh uses EgJavaSSH or EgSSHUtil, depending
     * on EgMainAgent.bUseJavaSshForRemoteAgent, and rexec uses EgRexecUtil. Returns null when
     * there is no output or an error, the single output line when there is exactly one, and
     * otherwise an empty string. The caller rejects both null and an empty string.
     */
    private String getHostName(String connectMethod, String hostname, int sPort, String user, String passwd) {
        String cli = hostname;
        int portNumber = sPort;
        String userName = user;
        String userPass = passwd;
        boolean useSsh = false;
        boolean useRexec = false;

        if(connectMethod.equalsIgnoreCase("ssh")) {
            useSsh = true;
        }else if(connectMethod.equalsIgnoreCase("rexec")) {
            useRexec = true;
        }

                String retVal = "";
                ArrayList cmdOutArrayList = null;
                String cmd = "hostname";

        try{
                    if(useSsh) {
                        if(EgMainAgent.bUseJavaSshForRemoteAgent==true){
                         ArrayList cmdOutput = (new EgJavaSSH(cli, portNumber, userName, userPass, alencrypt, alkeyfile,EgMainAgent.TIME_OUT_JavaSsh)).executeCommand(cmd);
                         // the first element holds the command output lines
                         if(cmdOutput != null && cmdOutput.size()==2)
                            cmdOutArrayList = (ArrayList)cmdOutput.get(0);
                        }else{
                            cmdOutArrayList = EgSSHUtil.getExecResults(cli, portNumber, userName, userPass, cmd);
                        }
                    }else if(useRexec) {
                        cmdOutArrayList = EgRexecUtil.getExecResults(cli, portNumber, userName, userPass, cmd);
                    }
                System.out.println("cmdOutputArrayList:"+cmdOutArrayList);
                    int cmdOutputArraySize = 0;
                    if(cmdOutArrayList != null) {
                        cmdOutputArraySize = cmdOutArrayList.size();
                    }
                    // Empty output counts as a failure and is handled the same way as an
                    // exception.
                    if ( cmdOutputArraySize <= 0 ) {
                        System.out.println("Problem while executing the command " + cmd +" for "+cli );
                        logToErrorFile("ERROR  :",entity,"Problem while executing the command " + cmd +" for "+cli);
                        cmdOutArrayList = null;
                    }
         }catch ( Exception e ) {
            e.printStackTrace();
            System.out.println("Problem while executing the command " + cmd +" for "+cli );
            logToErrorFile("ERROR  :",entity,"Problem while executing the command " + cmd +" for "+cli);
            cmdOutArrayList = null;
        }

        /* for trouble shooting */
        ArrayList outData = cmdOutArrayList;
        System.out.println(entity + " getHostName() outdata:" + outData +  " for " + cli  );
        if (outData == null){
            return null;
        }else if( outData.size() == 1){
            retVal = (String)outData.get(0);
        }

        return retVal;
    }

    /**
     * Builds the test from the command-line arguments and runs one pass with an empty parameter
     * table, which computeMeasures does not read.
     */
    public static void main(String[] s) {
        HanaDbUptimeTest hm = new HanaDbUptimeTest(s);
        Hashtable testHashTable = new Hashtable();

        hm.computeMeasures(testHashTable);
    }
}
