/*
 * Reads host memory and swap figures for a single host from a HANA database view and reports them
 * as eight measures. The constructor copies run parameters into fields inherited from GenericTest.
 * computeMeasures first works out which host name to filter on: the local machine's name, or, for
 * agentless SSH or rexec, the output of running hostname remotely through getHostName. It then
 * queries m_host_resource_utilization, rounds the megabyte figures, derives free percentages and
 * passes the list to addNewMeasure. The shared flag checkHostName makes the name lookup happen
 * once, and the JDBC objects are released through the close helpers in a finally block.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class HanaHostMemTest extends GenericTest {
    /**
     * Must equal the number of values computeMeasures adds to its measure list, which is eight, in
     * a fixed order.
     */
    private static final int HOST_MEM_MEASURE_COUNT  = 8;

    private String userName = "";
    private String password = "";
    /**
     * Lower-cased, trimmed name compared against lower(host) in the query; empty until a lookup
     * succeeds.
     */
    private String hostNameToFilter = "";

    /**
     * True means the next computeMeasures call resolves the host name; after a lookup that gets
     * past the failure returns it is set false, so later calls reuse hostNameToFilter.
     */
    private boolean checkHostName = true;

    /**
     * Each flag is turned on only when its parameter, once trimmed, is "true" or "yes" in any
     * case; any other value, including null, leaves the inherited field as it was.
     */
    public HanaHostMemTest(String[] a) {
        super(a);

        setMeasureCount(HOST_MEM_MEASURE_COUNT );
        this.needAgentlessDD = true;

        userName = getValueForParam("user");
        password = getValueForParam("password");
        String sDebug = getValueForParam("debug");
        String isSSH = getValueForParam("isSSH");
        String isRexec = getValueForParam("isRexec");
        String alos = getValueForParam("alos");
        String sshPort = getValueForParam("sshPort");
        String meAgentless = getValueForParam("meAgentless");
        String sPerfmon = getValueForParam("isPerfmon");

        // A user or password given as "NULL" or "none" in any case is treated as empty.
        if (userName == null || userName.equalsIgnoreCase("NULL") ||
            userName.equalsIgnoreCase("none"))
            userName = "";
        if (password == null || password.equalsIgnoreCase("NULL") ||
            password.equalsIgnoreCase("none"))
            password = "";

        if (sDebug != null &&
            (sDebug.trim().equalsIgnoreCase("true") ||
            sDebug.trim().equalsIgnoreCase("yes")))
            super.debug = true;

        if (isSSH != null &&
            (isSSH.trim().equalsIgnoreCase("true") || isSSH.trim().equalsIgnoreCase("yes")))
            super.isSSH = true;
        if (isRexec != null &&
            (isRexec.trim().equalsIgnoreCase("true") || isRexec.trim().equalsIgnoreCase("yes")))
            super.isRexec = true;
        if (alos != null)
            super.alos = alos.trim();
        // parseInt does not trim, so " 22" fails just like "abc", and either one falls back to
        // 7077, as does a missing parameter.
        if (sshPort != null) {
            try {
                super.sshPort = Integer.parseInt(sshPort);
            } catch (Exception e) {
                super.sshPort = 7077;
            }
        } else {
            super.sshPort = 7077;
        }
        if (meAgentless != null &&
            (meAgentless.trim().equalsIgnoreCase("true") || meAgentless.trim().equalsIgnoreCase("yes")))
            super.meAgentless = true;

        if (sPerfmon != null &&
            (sPerfmon.trim().equalsIgnoreCase("true") || sPerfmon.trim().equalsIgnoreCase("yes")))
            super.isPerfmon = true;
    }

    /**
     * Returns without adding any measure when the host name cannot be found or no connection is
     * obtained. If the query simply returns no rows, eight zeros are still reported.
     */
    public void computeMeasures(Hashtable params) {

        String sProtocol = "";
//>>>>>>>>>HostName retrieval>>>>>>>>
        if (this.checkHostName) {
            if (!meAgentless) {
                try {
                    // Without agentless mode, the name of the machine running this code is used as
                    // the filter.
                    hostNameToFilter = InetAddress.getLocalHost().getHostName();
                    if (hostNameToFilter == null || hostNameToFilter.length() <= 0) {
                        return;
                    } else {
                        hostNameToFilter = hostNameToFilter.toLowerCase().trim();
                    }
                    System.out.println(entity + " hostNameToFilter::" + hostNameToFilter);
                } catch (Exception e) {
                    // checkHostName stays true, so the lookup is tried again on the next call.
                    logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
                    e.printStackTrace();
                    checkHostName = true;
                    return;
                }
            } else {
                if (isSSH || isRexec) {
                    //os and user must be configured for agentless SSH/REXEC access
                    if (alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")) {
                        this.errorMsg = entity + " is configured in Agentless and os/aluser can't  be NONE for " +
                            targetHost;
                        logToErrorFile("ERROR :", entity, this.errorMsg);
                        System.out.println("[" + entity + "]  Error    " + this.errorMsg);
                    }
                    if (isSSH) {
                        sProtocol = "ssh";
                    } else if (isRexec) {
                        sProtocol = "rexec";
                    }
                    // Upper-casing lets values such as "windows" match the WIN prefix. For those,
                    // no remote command runs, so on a first call the name is still empty and the
                    // method returns below with an error.
                    alos = alos.toUpperCase();
                    if (!alos.startsWith("WIN")) {
                        hostNameToFilter = this.getHostName(sProtocol, targetHost, sshPort, aluser, alpassword);
                    }
                    if (hostNameToFilter == null || hostNameToFilter.length() == 0) {
                        logToErrorFile("Error :", entity,
                                       "Failed to find the Hostname for targetHost:" + targetHost);
                        checkHostName = true;
                        return;
                    }
                }
                // Also reached in agentless mode when neither SSH nor rexec is set;
                // hostNameToFilter is then left unchanged, possibly empty.
                System.out.println(entity + " hostNameToFilter::" + hostNameToFilter);
            }
            // From here on the lookup is skipped, even if the name stayed empty on the agentless
            // path without SSH or rexec.
            checkHostName = false;
            if (hostNameToFilter != null && hostNameToFilter.length() > 0) {
                hostNameToFilter = hostNameToFilter.toLowerCase().trim();
            }
        }


//>>>>>>>>>HANA query>>>>>>>>
        Connection con = null;
        ResultSet rs = null;
        Statement st = null;

        StringBuffer sbHanaHostQry = new StringBuffer(4096);

        // Totals are computed as used plus free, and each value is divided by 1024 twice to turn
        // bytes into megabytes; for example, 17179869184 bytes gives 16384.
        sbHanaHostQry.append("select host, (used_physical_memory+free_physical_memory)/1024/1024 total_physical_memory_mb, free_physical_memory/1024/1024 free_physical_memory_mb, used_physical_memory/1024/1024 used_physical_memory_mb, ");
        sbHanaHostQry.append("(used_swap_space+free_swap_space)/1024/1024  total_swap_space_mb, free_swap_space/1024/1024 free_swap_space_mb,");
        // quotes in the host name are doubled so the SQL literal stays closed
        sbHanaHostQry.append("used_swap_space/1024/1024 used_swap_space_mb from m_host_resource_utilization where lower(host)='" +
                             String.valueOf(hostNameToFilter).replace("'", "''") + "'");


        String sHanaHostQry = sbHanaHostQry.toString();
        System.out.println(entity + "==>Query:" + sHanaHostQry + " targetHost :" + targetHost + " reportingName :" +
                           reportingName + " Port :" + portNo);

//>>>>>>>>>Measure initialize>>>>>>>>
        double totalPhysicalMemory = 0.0;
        double freePhysicalMemory = 0.0;
        double usedPhysicalMemory = 0.0;
        double totalSwapSpace = 0.0;
        double freeSwapSpace = 0.0;
        double usedSwapSpace = 0.0;
        double freePhysicalMemoryPercent = 0.0;
        double freeSwapSpacePercent = 0.0;

        String sHost = "";
        String sTotalPhysicalMemory = "";
        String sFreePhysicalMemory = "";
        String sUsedPhysicalMemory = "";
        String sTotalSwapSpace = "";
        String sFreeSwapSpace = "";
        String sUsedSwapSpace = "";


//>>>>>>>>>Execute HANA Query>>>>>>>>
        try {
            // A null return is handled below; any exception falls to the generic catch, and the
            // finally block still runs.
            con = ConnectionManager.getConnection(entity, targetHost, portNo, userName, password, debug);
            if (con == null) {
                logToErrorFile("ERROR :", entity,
                               "Connection is null for targetHost :" + targetHost + " reportingName :" + reportingName +
                                   " Port :" + portNo);
                return;
            }
            try {
                st = con.createStatement();
            } catch (Exception e) {
                logToErrorFile("ERROR:",
                               entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" +
                                   reportingName + " Port :" + portNo, e.toString());
                // st is still null on this path, so only the connection is really closed; the
                // finally block closes both again, and JDBC close on an already-closed object has
                // no effect.
                closeSt(st);
                closeConn(con);
                e.printStackTrace();
                return;
            }

            rs = st.executeQuery(sHanaHostQry);
            // If several rows match, the last row's values are the ones reported; if none match,
            // every measure stays 0.0.
            while (rs.next()) {
                sHost = rs.getString(1);
                sTotalPhysicalMemory = rs.getString(2);
                sFreePhysicalMemory = rs.getString(3);
                sUsedPhysicalMemory = rs.getString(4);
                sTotalSwapSpace = rs.getString(5);
                sFreeSwapSpace = rs.getString(6);
                sUsedSwapSpace = rs.getString(7);

                // getDoubleValue maps null, empty, "none" or unparsable text to 0, so a bad column
                // becomes a zero measure rather than an exception.
                totalPhysicalMemory = roundDouble(getDoubleValue(sTotalPhysicalMemory));
                freePhysicalMemory = roundDouble(getDoubleValue(sFreePhysicalMemory));
                usedPhysicalMemory = roundDouble(getDoubleValue(sUsedPhysicalMemory));
                totalSwapSpace = roundDouble(getDoubleValue(sTotalSwapSpace));
                freeSwapSpace = roundDouble(getDoubleValue(sFreeSwapSpace));
                usedSwapSpace = roundDouble(getDoubleValue(sUsedSwapSpace));

                // When a total is zero, the division would give NaN or Infinity, which roundDouble
                // cannot read back, so that percentage stays at 0.0.
                freePhysicalMemoryPercent = totalPhysicalMemory > 0 ? roundDouble((freePhysicalMemory / totalPhysicalMemory) * 100) : 0.0;
                // Example: 4096 MB of swap free out of 16384 MB gives 25.0.
                freeSwapSpacePercent = totalSwapSpace > 0 ? roundDouble((freeSwapSpace / totalSwapSpace) * 100) : 0.0;

//>>>>>>>>>Print measure data>>>>>>>>
                System.out.println("totalPhysicalMemory         " + totalPhysicalMemory);
                System.out.println("freePhysicalMemory          " + freePhysicalMemory);
                System.out.println("usedPhysicalMemory          " + usedPhysicalMemory);
                System.out.println("totalSwapSpace              " + totalSwapSpace);
                System.out.println("freeSwapSpace               " + freeSwapSpace);
                System.out.println("usedSwapSpace               " + usedSwapSpace);
                System.out.println("freePhysicalMemoryPercent   " + freePhysicalMemoryPercent);
                System.out.println("freeSwapSpacePercent        " + freeSwapSpacePercent);

            }
//>>>>>>>>>Add new data as measures>>>>>>>>
            ArrayList alMeasureData = new ArrayList();

            alMeasureData.add(new Double(totalPhysicalMemory));
            alMeasureData.add(new Double(freePhysicalMemory));
            alMeasureData.add(new Double(usedPhysicalMemory));
            alMeasureData.add(new Double(totalSwapSpace));
            alMeasureData.add(new Double(freeSwapSpace));
            alMeasureData.add(new Double(usedSwapSpace));
            alMeasureData.add(new Double(freePhysicalMemoryPercent));
            alMeasureData.add(new Double(freeSwapSpacePercent));

            addNewMeasure(alMeasureData);
        } catch (SQLException e) {
            logToErrorFile("ERROR :",
                           entity + " SQL Error in computeMeasures targetHost :" + targetHost + " reportingName :" +
                               reportingName + " Port :" + portNo, e.toString());
            System.out.println("ERROR : Exception occured in " + entity + "targetHost :" + targetHost +
                               " reportingName :" + reportingName + " Port :" + portNo + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            logToErrorFile("ERROR :",
                           entity + " computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName +
                               " Port :" + portNo, e.toString());
            System.out.println("ERROR : Exception occured in " + entity + "targetHost :" + targetHost +
                               " reportingName :" + reportingName + " Port :" + portNo + e.toString());
            e.printStackTrace();
        } finally {
            // Runs after the early returns inside the try as well, so the connection is released
            // on every path that reached it.
            try {
                closeRs(rs);
                closeSt(st);
                closeConn(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: " 12.5 " is trimmed and parsed to 12.5, while "abc" gives 0.
     */
    private double getDoubleValue(String sVal) {
        double dValue = 0d;
        if (sVal == null || sVal.length() == 0 || sVal.equalsIgnoreCase("none")) {
            dValue = 0;
        } else {
            try {
                dValue = Double.parseDouble(sVal.trim());
            } catch (Exception e) {
                dValue = 0d;
            }
        }
        return dValue;
    }


    /**
     * Close failures are ignored. Setting rs to null clears only this local parameter, not the
     * caller's variable; the same holds for the two helpers below.
     */
    private void closeRs(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
            rs = null;
        } catch (Exception e) {}
    }

    private void closeSt(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
            st = null;
        } catch (Exception e) {}
    }


    private void closeConn(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
            con = null;
        } catch (Exception e) {}
    }

    /**
     * The value is rounded to at most two decimals, so 12.3456 becomes 12.35 and 5.0 stays 5.0.
     * The format always uses a dot as the decimal separator, so parseDouble can read it.
     */
    private double roundDouble(double value) {
        double returnValue = -1.0;
        // The pattern forces no integer digit, so 0.5 formats as ".5", which parseDouble still
        // reads back as 0.5.
        DecimalFormat formatter = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        String newVal = formatter.format(value);
        returnValue = Double.parseDouble(newVal);
        return returnValue;
    }


//#############################################
//################ DUMMY MAIN #################
//#############################################

    public static void main(String[] args) {
        // Runs one collection cycle with the command-line arguments as parameters.
        HanaHostMemTest testClass = new HanaHostMemTest(args);
        Hashtable ht = new Hashtable();
        testClass.computeMeasures(ht);
    }


//####################################################################
//     for agent less monitoring
//####################################################################

    private String getHostName(String type, String host, int port, String user,
                               String password) {
        // type selects the transport, ssh or rexec, matched in any case. Any other value runs no
        // command and leads to the null return below.
        String sType = type;
        String sHost = host;
        int sPort = port;
        String sUsr = user;
        String sPwd = password;
        int iIsSSH = 0;
        int iIsrexec = 0;

        if (sType.equalsIgnoreCase("ssh")) {
            iIsSSH = 1;
        } else if (sType.equalsIgnoreCase("rexec")) {
            iIsrexec = 1;
        }
        String strHostName = "";
        String command = "hostname";
        java.util.ArrayList outdata = null;
        try {
            if (iIsSSH != 0) {
                // A global agent setting chooses between EgSSHUtil and EgJavaSSH. The EgJavaSSH
                // result is used only when it holds exactly two entries, of which the first is
                // taken as the output line list.
                if (!EgMainAgent.bUseJavaSshForRemoteAgent) {
                    outdata =
                            EgSSHUtil.getExecResults(sHost, sPort, sUsr,
                                                     sPwd, command);
                } else {
                    ArrayList alOutput = new EgJavaSSH(sHost, sPort, sUsr, sPwd,
                                                       alencrypt, alkeyfile,
                                                       EgMainAgent.TIME_OUT_JavaSsh).executeCommand(command);
                    if (alOutput != null && alOutput.size() == 2) {
                        outdata = (ArrayList)alOutput.get(0);
                    }
                }
            } else if (iIsrexec != 0) {
                // rexec receives the same port value that the caller passes as sshPort.
                outdata =
                        EgRexecUtil.getExecResults(sHost, sPort,
                                                   sUsr, sPwd,
                                                   command);
            }
            int cntOutData = 0;
            if (outdata != null) {
                cntOutData = outdata.size();
            }
            // A null or empty output list is logged and treated the same as a failed command.
            if (cntOutData <= 0) {
                System.out.println("Problem while executing the command " +
                                   command + " for " + sHost);
                logToErrorFile("ERROR  :", entity,
                               "Problem while executing the command " +
                               command + " for " + sHost);
                outdata = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Problem while executing the command " + command +
                               " for " + sHost);
            logToErrorFile("ERROR  :", entity,
                           "Problem while executing the command " + command +
                           " for " + sHost);
            outdata = null;

        }
        java.util.ArrayList outputData = outdata;
        System.out.println(entity + " getHostName() outdata:" + outputData +
                           " for " + sHost);
        // A null return means the command failed, while an empty string means the output did not
        // have exactly one line. The caller treats both as failure and leaves checkHostName true.
        if (outputData == null) {
            return null;
        } else {
            if (outputData.size() ==   1) {
                strHostName = (String)outputData.get(0);
            }
        }
        return strHostName;
    }
}
