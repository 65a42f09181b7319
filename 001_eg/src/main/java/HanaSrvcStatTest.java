/*
 * Collects per-service CPU and memory figures from the m_service_statistics view for a single
 * host, and reports nine measures for each service row. computeMeasures first works out which host
 * name to filter on. Without an agent it reads the local machine name; agentless, it runs a remote
 * hostname command over ssh or rexec. The result is cached, and checkHostName stops it being
 * looked up again once found. The method then opens a connection through ConnectionManager, runs a
 * parameterised query, parses and rounds each row and passes it to addNewMeasure keyed by service
 * name. The constructor reads credentials and a debug flag; main runs one collection from
 * command-line arguments.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class HanaSrvcStatTest extends GenericTest {

    /**
     * Credentials given as null, "NULL" or "none" (in any case) become empty strings, and debug is
     * switched on only for "true" or "yes" after trimming.
     */
    public HanaSrvcStatTest(String args[]) {
        super(args);
        // The count of 9 matches the nine values each row adds in computeMeasures, so the two must
        // change together.
        setMeasureCount(SERVICE_STATS_MEASURE_COUNT);
        needAgentlessDD = true;
        userName = getValueForParam("user");
        password = getValueForParam("password");
        String dbg = getValueForParam("debug");
        getValueForParam("isSSH");
        getValueForParam("isRexec");
        getValueForParam("alos");
        getValueForParam("sshPort");
        getValueForParam("meAgentless");
        getValueForParam("isPerfmon");
        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
            userName = "";
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
            password = "";
        if (dbg != null && (dbg.trim().equalsIgnoreCase("true") || dbg.trim().equalsIgnoreCase("yes")))
            debug = true;
    }

    public void computeMeasures(Hashtable params)
    {
        String protocol="";
        // Each failure path below returns with checkHostName still true, so the next call retries
        // the lookup; only success reaches the line that clears it.
        if( checkHostName )
        {
            if( ! meAgentless ) 
            {
                try 
                {
                    // The name is lowercased and trimmed because the query compares it against
                    // lower(host).
                    hostNameToFilter = InetAddress.getLocalHost().getHostName();
                    if (hostNameToFilter != null && hostNameToFilter.length() > 0) 
                        hostNameToFilter = hostNameToFilter.toLowerCase().trim();
                    else
                        return;
                    System.out.println(entity + "hostNameToFilter::" + hostNameToFilter);
                }
                catch (Exception e)
                {
                    logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
                    e.printStackTrace();
                    checkHostName = true;
                    return;
                }
            }
            else 
            {
                // When neither ssh nor rexec is set, no lookup happens and the current
                // hostNameToFilter is used as it stands.
                if( isSSH || isRexec ) //Agentless
                {
                    // The error is logged, but the lookup below still runs.
                    if( alos.equalsIgnoreCase("none") ||  aluser.equalsIgnoreCase("NONE")) 
                    {
                        errorMsg = entity +" is configured in Agentless and os/aluser can\'t  be NONE for " + targetHost;
                        logToErrorFile( "ERROR :", entity, errorMsg );
                        System.out.println("["+ entity +"]  Error    " + errorMsg ); 
                    }
                    if( isSSH )
                        protocol = "ssh";
                    else if( isRexec )
                        protocol = "rexec";
                    // Uppercasing lets the Windows test match any case; for example "windows"
                    // becomes "WINDOWS" and skips the remote lookup.
                    alos = alos.toUpperCase();
                    if ( !alos.startsWith("WIN")) //EXCLUDES WINDOWS :)
                    {
                        hostNameToFilter = getHostName(protocol, targetHost, sshPort, aluser, alpassword);
                    }
                    // A Windows target never gets a remote lookup, so it passes only if
                    // hostNameToFilter already holds a name; otherwise the call ends before any
                    // query.
                    if( hostNameToFilter == null || hostNameToFilter.length() == 0 )
                    {
                        logToErrorFile("Error :", entity, "Failed to find the Hostname for targetHost:" + targetHost);
                        checkHostName = true;
                        return;
                    }                    
                }
                System.out.println(entity + "hostNameToFilter::" + hostNameToFilter);
            }
            checkHostName = false;
            // Lowercasing here also covers the remotely fetched name, which the agentless branch
            // does not normalise itself.
            if (hostNameToFilter != null && hostNameToFilter.length() > 0)
                hostNameToFilter = hostNameToFilter.toLowerCase().trim();
        }
        
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement statement = null;
        String serviceName = "", processId = "", host = "", port = "", activeStatus = "", startTime = "", processLogicalMem="", processPhysicalMem="",                
               totalMemMB="",usedMemMB="", freeMemMB="", freeMemPCT="", phyMemUsagePCT="";
        double processCPUUsage =0.0d,totalCPUUsage=0.0d,processLogicalMemMB = 0.0d,processPhysicalMemMB=0.0d,usedMemMB2=0.0d,freeMemMB2=0.0d,totalMemMB2=0.0d,freeMemPCT2=0.0d,phyMemUsagePCTs=0.0d;
        // Memory columns are divided by 1024 twice to turn bytes into MB, so 2147483648 bytes
        // becomes 2048. Free memory is available minus total, and rows whose process_cpu is -1 or
        // lower are left out.
        StringBuffer sb = new StringBuffer();
        sb.append(" select  host, port,  service_name,  process_id,  active_status,  start_time,");
        sb.append(" process_cpu process_cpu_percent, total_cpu total_cpu_percent,");
        sb.append(" (process_memory/1024/1024) process_logical_memory_mb, (process_physical_memory/1024/1024) process_phy_mem_mb,");
        sb.append(" (total_memory/1024/1024) used_memory_mb, ((available_memory-total_memory)/1024/1024) free_memory_mb,");
        sb.append(" (available_memory/1024/1024) total_memory_mb, (total_memory/available_memory)*100 used_memory_percent,");
        sb.append(" ((available_memory-total_memory)/available_memory)*100 free_memory_percent,");
        sb.append(" (process_physical_memory/physical_memory)*100 physical_mem_usage");
        sb.append(" from  m_service_statistics where process_cpu >-1 and lower(host)=?");
        String reportSql = sb.toString();
        System.out.println(entity + "==>Query:" + reportSql + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo );
        try
        {
            // A new connection is opened on every call and closed in the finally block.
            conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.userName, this.password, this.debug);
            if(conn == null)
            {
                logToErrorFile("ERROR :", entity, "Connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo );
                return;
            }
            // On failure this block closes the statement and connection and returns, after which
            // the finally block closes them again; the close helpers ignore any error from that.
            try{
               statement = conn.prepareStatement(reportSql);
            }catch(Exception sqlex)
            {
                logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo , sqlex.toString());
                closeSt(statement);
                closeConn(conn);
                sqlex.printStackTrace(); 
                return;
            }
            // host name is bound as a parameter, not concatenated into the query
            statement.setString(1, hostNameToFilter);
            rs = statement.executeQuery();            
            // Each row becomes one measure set named after its service; an empty result adds
            // nothing.
            while(rs.next())
            {
                host = rs.getString(1);
                port = rs.getString(2);
                serviceName = rs.getString(3);
                processId = rs.getString(4);
                activeStatus = rs.getString(5);
                startTime = rs.getString(6);
                // Columns are read as text and go through getDoubleValue, so a null or non-numeric
                // value becomes 0.0 instead of throwing.
                processCPUUsage = getDoubleValue(rs.getString(7));
                totalCPUUsage = getDoubleValue(rs.getString(8));
                processLogicalMemMB = getDoubleValue(rs.getString(9));
                processPhysicalMemMB = getDoubleValue(rs.getString(10));
                usedMemMB2 = getDoubleValue(rs.getString(11));
                freeMemMB2 = getDoubleValue(rs.getString(12));
                totalMemMB2 = getDoubleValue(rs.getString(13));
                // Column 14 (used_memory_percent) is not read; the nine measures use columns 7 to
                // 13, 15 and 16.
                freeMemPCT2 = getDoubleValue(rs.getString(15));
                phyMemUsagePCTs = getDoubleValue(rs.getString(16));
                
                // Memory and percentage values are rounded to two places and turned into strings,
                // which the list below parses back into Double. The two CPU values are not
                // rounded.
                processLogicalMem = String.valueOf(roundDouble(processLogicalMemMB));
                processPhysicalMem = String.valueOf(roundDouble(processPhysicalMemMB));
                totalMemMB = String.valueOf(roundDouble(totalMemMB2));
                usedMemMB = String.valueOf(roundDouble(usedMemMB2));
                freeMemMB = String.valueOf(roundDouble(freeMemMB2));
                freeMemPCT = String.valueOf(roundDouble(freeMemPCT2));
                phyMemUsagePCT = String.valueOf(roundDouble(phyMemUsagePCTs));
                
                System.out.println("processCPUUsage  "+processCPUUsage);
                System.out.println(" totalCPUUsage   " +totalCPUUsage);
                System.out.println(" processLogicalMem   " +processLogicalMem);
                System.out.println(" processPhysicalMem    " +processPhysicalMem);
                System.out.println(" usedMemMB    "+usedMemMB);
                System.out.println(" freeMemMB  " +freeMemMB);
                System.out.println(" totalMemMB   " +totalMemMB);
                System.out.println(" freeMemPCT   " +freeMemPCT);
                System.out.println(" phyMemUsagePCT   " +phyMemUsagePCT);
                
                // The list order sets the measure order: process CPU, total CPU, logical memory,
                // physical memory, used, free, total, free percent, physical usage percent.
                ArrayList mesArr = new ArrayList();
                mesArr.add(new Double(processCPUUsage)); 
                mesArr.add(new Double(totalCPUUsage));
                mesArr.add(new Double(processLogicalMem)); 
                mesArr.add(new Double(processPhysicalMem)); 
                mesArr.add(new Double(usedMemMB)); 
                mesArr.add(new Double(freeMemMB)); 
                mesArr.add(new Double(totalMemMB)); 
                mesArr.add(new Double(freeMemPCT));
                mesArr.add(new Double(phyMemUsagePCT));

                System.out.println("["+ entity +"]info===>" + serviceName + " measure===>" +mesArr );
                addNewMeasure(serviceName, mesArr);
            }
        }
        catch(SQLException sqlex)
        {
            logToErrorFile("ERROR :", entity + " SQL Error in computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo , sqlex.toString());
            System.out.println("ERROR : Exception occured in " + entity + "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Exception:" + sqlex.toString() ); 
            sqlex.printStackTrace(); 
        } catch(Exception ex)
        { 
            logToErrorFile("ERROR :", entity + " computeMeasures targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo , ex.toString());
            System.out.println("ERROR : Exception occured in " + entity + "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " Exception:" + ex.toString() ); 
            ex.printStackTrace();
        }
        finally {
        // The result set, statement and connection are closed in the reverse order of opening.
        try
        {
            closeRs(rs);
            closeSt(statement);
            closeConn(conn);
        }
        catch(Exception cleanUpException)
        { 
            cleanUpException.printStackTrace();
        }
       }
    }
    /**
     * Null, empty or "none" (in any case) gives 0.0, as does text that fails to parse; " 12.5 " is
     * trimmed and gives 12.5.
     */
    private double getDoubleValue(String str) {
		double atrValD = 0.0d;
		try {
			if (str != null && str.length() != 0 && !str.equalsIgnoreCase("none"))
				atrValD = Double.parseDouble(str.trim());
		} catch (Exception e) {
			atrValD = 0.0d;
		}
		return atrValD;
	}

    /**
     * Each close helper skips null and swallows exceptions. Setting the parameter to null affects
     * only the local copy, not the caller's variable.
     */
    private void closeRs(ResultSet rs)
    { 
        try {
            if (rs != null) rs.close();
            rs = null;
        } catch (Exception e) {} 
    }
    private void closeSt(Statement st)
    { 
        try {
            if (st != null) st.close();
            st = null;
        } catch (Exception e) {}
        
    }
    private void closeConn(Connection conn)
    { 
        try {
            if (conn != null) conn.close();
            conn = null;
        } catch (Exception e) {}
    }
    /**
     * Rounds to two decimal places through text. For example, 3.14159 becomes "3.14" and then
     * 3.14. The pattern always uses a dot as the decimal separator, whatever the default locale,
     * so parseDouble can read the text back.
     */
    private double roundDouble(double d)
	{
		// The pattern has no required integer digit, so 0.456 formats as ".46", which parseDouble
		// reads back as 0.46.
		DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
		String dx = df.format(d);
		d = Double.parseDouble(dx);
		return d;
	}
    /**
     * Runs the hostname command on the target. It returns null when the command fails or prints
     * nothing, the single output line when there is exactly one, and an empty string otherwise.
     * The caller treats both null and empty as failure.
     */
    private String getHostName(String protocol, String targetHost, int sshport, String username, String password)
    {
        String host = "";            
        ArrayList log= null;        
        String shellCMD = "";
        int isSSHProtocol = 0, isRexecProtocol = 0;
        shellCMD = "hostname";
        try
        {
            if( protocol.equalsIgnoreCase("ssh"))
                isSSHProtocol = 1;
            else if(protocol.equalsIgnoreCase("rexec"))
                isRexecProtocol =1;
            
            // ssh uses EgJavaSSH or EgSSHUtil depending on EgMainAgent.bUseJavaSshForRemoteAgent.
            // rexec uses EgRexecUtil with the same port argument, and any other protocol leaves
            // log null.
            if( isSSHProtocol == 1 )
                if (EgMainAgent.bUseJavaSshForRemoteAgent)
                {
                    ArrayList outDataArr = new EgJavaSSH(targetHost, sshport, username, password,
                            alencrypt, alkeyfile, EgMainAgent.TIME_OUT_JavaSsh).executeCommand(shellCMD);
                    // Only a two-element result is used, with its first element taken as the
                    // output lines; any other size leaves log null.
                    if (null != outDataArr && outDataArr.size() == 2) {
                        log = (ArrayList) outDataArr.get(0);
                    }
                }
                else
                    log = EgSSHUtil.getExecResults( targetHost, sshport, username, password, shellCMD );
            else if( isRexecProtocol == 1 )
                log = EgRexecUtil.getExecResults( targetHost, sshport, username, password, shellCMD );
            
            int logSize = 0;
            if (log != null)
                logSize = log.size();

            // No output counts as a failure and is logged the same way as an exception.
            if (logSize <= 0)
            {
                System.out.println("Problem while executing the command " + shellCMD + " for " + targetHost);
                logToErrorFile("ERROR  :", entity, "Problem while executing the command " + shellCMD + " for " + targetHost);
                log = null;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.out.println("Problem while executing the command " + shellCMD + " for " + targetHost);
            logToErrorFile("ERROR  :", entity, "Problem while executing the command " + shellCMD + " for " + targetHost);
            log = null;
        }
        
        ArrayList outdata = log;
        System.out.println(entity + " getHostName() outdata:"+outdata+" for "+targetHost);
        // Output of more than one line leaves host as the empty string.
        if( outdata == null )
            return null;
        else if( outdata.size() == 1 )
            host = (String)outdata.get(0);
        return host;
    }
    private String userName = "";
    private String password = "";
    /**
     * Cached across calls once resolved; it is bound as the query's only parameter.
     */
    private String hostNameToFilter = "";
    /**
     * True until a host name has been resolved; computeMeasures clears it after a successful
     * lookup.
     */
    private boolean checkHostName = true;

    /**
     * The Hashtable passed in is empty; computeMeasures as shown does not read it.
     */
    public static void main(String args[])
    {
        HanaSrvcStatTest t = new HanaSrvcStatTest(args);
        Hashtable ht = new Hashtable();
        t.computeMeasures(ht);
    }

    private static final int SERVICE_STATS_MEASURE_COUNT = 9;
}
