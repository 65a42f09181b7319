/*
 * Measures the target JVM's CPU usage as one value, over JMX or SNMP depending on isSnmp. In JMX
 * mode a JvmHelperThread calls pullResourcesStatistics on this object, and computeMeasures polls
 * it until it finishes or timeout passes, then reads "CpuUsage". In SNMP mode the process id is
 * taken from the nameOID reading and the method of measuring depends on the target OS. On Windows,
 * usage comes from the change in a per-process CPU counter and in JVM uptime since the previous
 * run, stored through getPreviousValue and setCurrentValue. On Solaris it is read from prstat, and
 * elsewhere from an AIX LPAR helper or ps, run locally or through execCommand.
 */
import com.eg.snmpgetsubtree;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class JvmCpuTest extends JVMInstrumentation
{
    /**
     * The three OIDs are read through runSnmpCmdForOid: nameOID gives the text whose part before
     * "@" is used as the process id, upTimeOID feeds getJVMRunTime and noProcessorOID feeds
     * getLocalProcessors.
     */
    private static String upTimeOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.11";
    private static String noProcessorOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.6.4";
    private static String nameOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.1";
    /**
     * One measure is reported per run, so this value goes both to setMeasureCount and to
     * setUnknownMeasure.
     */
    private int measureCount = 1;
    public JvmCpuTest( String[] argsTable )
    {
        super( argsTable );
        needAgentlessDD = true;
        setMeasureCount( measureCount );
    }    
    public void computeMeasures( Hashtable params )
    {
        ArrayList measures    = new ArrayList();
        // Starts at zero and is replaced only by a branch that reads a value; it is reported only
        // when isJmxSuccess or isSnmpSuccess is set.
        Double jvmUsage       = new Double( 0 );
        
        //means not snmp then go for jmx
        if( !isSnmp ) // JMX MODE
        {
            Hashtable result = null;
            // The helper starts its own thread in its constructor and, because entity names this
            // test, calls pullResourcesStatistics on this object; the loop below only polls it.
            JvmHelperThread jmxworker = new JvmHelperThread( entity, this, urlStr, userName, password );
            long intervalTime       = 0;
            long leftouttime        = timeout;	    
            long SLEEP_PERIOD       = 250;
            int interruptionCount   = 0;
            int statusCode          = 0;
            long starttime          = System.currentTimeMillis();
            boolean status          = false;
            
            // Polls every 250 ms until the worker is done or timeout has passed. Every fifth poll
            // re-reads the wall clock so that oversleeping does not pile up, and the other polls
            // just add the sleep period. With a timeout of 1000, four polls bring the estimate to
            // 1000, and the loop stops and closes the connection.
            while( true )
            {
                suspendForPeriod(SLEEP_PERIOD);
                if( jmxworker.isDone() == true ) 
                {
                    statusCode = jmxworker.getStatusCode();
                    status     = jmxworker.isStatus();
                    result     = jmxworker.getResult();       
                    break;
                }
                interruptionCount++;
                if( interruptionCount >= 5) 
                {
                    interruptionCount = 0;
                    intervalTime      = System.currentTimeMillis() - starttime;
                } 
                else 
                {
                    intervalTime += SLEEP_PERIOD;
                }
                if (intervalTime >= timeout) 
                {
                    jmxworker.closeJVMconnectionWhenInterrupt();
                    break;
                }
                if (SLEEP_PERIOD <= 0) 
                {
                    jmxworker.closeJVMconnectionWhenInterrupt();
                    break;
                }
                // Shortens the last sleep so the wait does not run past timeout; for example, 900
                // ms spent of 1000 leaves a final 100 ms sleep.
                leftouttime = timeout - intervalTime;
                if (leftouttime < SLEEP_PERIOD) 
                {
                    SLEEP_PERIOD = leftouttime;
                }
            }
            
            // Returning here skips addNewMeasure, so a failed or timed-out JMX read reports the
            // measure as unknown for this run.
            if( statusCode != 100 || !status ) 
            {
                setUnknownMeasure( measureCount );
                return;
            }
            try 
            {
                // An empty or null table leaves jvmUsage at zero and isJmxSuccess unchanged; a
                // value that is not a Double throws ClassCastException, which the catch below
                // logs.
                if( result != null && result.size() > 0 ) 
                {
                    jvmUsage = (Double) result.get("CpuUsage");                       
                    isJmxSuccess = true;
                }
            }
            catch( Exception e ) 
            {
                System.out.println( e.toString() + " in " + entity + " JMX mode..." );
            }
        }
        else //SNMP MODE
        {
            try
            {
                if( runSnmpCmdForOid( nameOID ) )
                {                    
                    // rhs is filled by the preceding runSnmpCmdForOid call; a value without "@"
                    // makes substring throw, which ends in the SNMP-mode catch with nothing
                    // reported.
                    String task = rhs[0];
                    String pid = task.substring( 0, task.indexOf( "@" ) );
                    long jvmstarttime = 0;
                    long timeaged = 0;
                    long upTimeInMS = 0;
                    long oldjvmUpTime = 0;
                    long oldcpuTime = 0;
                    String mystartTime = new String();
                    // Windows targets are measured from a per-process CPU counter read over a
                    // subtree walk, compared against the values stored by the previous run.
                    if( targetJVMOsName.startsWith( "win" ) ) 
                    {
                        String snmpArgs[] = 
                        {
                            "-p",
                            "161",
                            "-c",
                            "public",
                            "-v",
                            null,
                            null,
                            "-w",
                            "2",
                            ".1.3.6.1.2.1.25.5.1.1.1"
                        };
                        
                        // Maps "v1", "v2" and "v3" to the version argument at index 5, and the
                        // target host fills index 6, so these positions have to stay aligned with
                        // the flag list above.
                        if( snmpVersion.equals( "v1" ) )
                            snmpArgs[5] = "1";
                        else if( snmpVersion.equals( "v2" ) )
                            snmpArgs[5] = "2";
                        else if( snmpVersion.equals( "v3" ) )
                            snmpArgs[5] = "3";
                        snmpArgs[6] = targetHost;
                        snmpgetsubtree ob = new snmpgetsubtree( snmpArgs, 10000 );
                        ArrayList lvs = ob.getSubTree();
                        String s = "";
                        int index = 0;
                        
                        // Scans lines of the form name=value for the first name ending with the
                        // pid and keeps its value; if none matches, s stays empty and parseLong
                        // below throws, so no usage is reported.
                        while( index < lvs.size() ) 
                        {
                            String temp = (String) lvs.get( index );
                            if( temp.substring( 0 , temp.indexOf( "=" ) ).endsWith(pid) )
                               s = temp.substring( temp.indexOf( "=" ) + 1 ); 
                            if( s.length() > 0 ) 
                                break;
                            index++;
                        }
                        // The counter is scaled by 10000000 here, and the divisor below is
                        // upTimeInMS * 10000 * procCount. For example, a counter of 50 gives
                        // 500000000, and with no stored values, 100000 ms of uptime and 2
                        // processors, the usage is 500000000 / 2000000000 = 0.25.
                        long cpuTime = ( Long.parseLong( s.trim() ) ) * 10000000L;
                        // The stored value has the form uptime|cpuTime from the previous run; a
                        // malformed value is logged and leaves both old values at zero.
                        String readoldValue = getPreviousValue();
                        if ((readoldValue != null) && (readoldValue.length() > 0)) 
                        {
                            try 
                            {
                                if (readoldValue.indexOf("|") > -1) 
                                {
                                    oldjvmUpTime  = Long.parseLong(readoldValue.substring(0, readoldValue.indexOf("|")));
                                    oldcpuTime    = Long.parseLong(readoldValue.substring((readoldValue.indexOf("|"))+1));		      
                                }
                            } 
                            catch( Exception ex ) 
                            {
                                ex.printStackTrace();
                            }
                        }
                        // getJVMRunTime returns -1 when its SNMP read fails; zeroing the old
                        // uptime then gives upTimeInMS of -1, which skips the usage computation
                        // below.
                        jvmstarttime = getJVMRunTime();
                        if(jvmstarttime < 0) 
                        {
                            oldjvmUpTime = 0L;
                        }
                        // A current uptime below the stored one means the counter went backwards,
                        // so the whole current value is used as the interval instead of a negative
                        // difference; the CPU counter is handled the same way below.
                        if (jvmstarttime < oldjvmUpTime )
                        {
                            upTimeInMS = jvmstarttime;
                        }
                        else 
                        {
                            upTimeInMS = (jvmstarttime - oldjvmUpTime);
                        }
                        String cp = mystartTime + String.valueOf(jvmstarttime);                               
                        long clk = 0;
                        jvmUsage = new Double(0);
                        if (cpuTime < oldcpuTime ) 
                        {
                            timeaged = cpuTime;
                        }
                        else 
                        {
                            timeaged = (cpuTime - oldcpuTime);
                        }
                        
                        int procCount = getLocalProcessors();      
                        String setValue;
                        if(cp != null && cp.length() > 0) 
                        {
                            setValue = cp+"|"+String.valueOf(cpuTime);
                        }
                        else 
                        {
                            setValue = cp+String.valueOf(cpuTime);
                        }
                        // Stored before the usage check, so the next run measures from this sample
                        // even when this run reports nothing.
                        setCurrentValue(setValue);
                        // getLocalProcessors returns 0 when its SNMP read fails, so this check
                        // also guards the division; the result is capped at 99.9.
                        if (upTimeInMS > 0 && procCount != 0) 
                        {
                            jvmUsage = new Double( Math.min( 99.9, timeaged/( upTimeInMS * 10000.0 * procCount ) ) );
                            isSnmpSuccess = true;
                        }
                        else 
                        {
                            long testT=0;
                        }
                    } 
                    else if(targetJVMOsName.startsWith("sunos") || targetJVMOsName.startsWith("solaris")) 
                    {
                        // Runs prstat once for the pid, either through execCommand for agentless
                        // monitoring or locally through EgUtilities; a pid that is not all digits
                        // is refused before either runs.
                        String cmd = "prstat -p "+pid.trim()+" 0 1";
                        jvmUsage = new Double(0);
                        ArrayList data = null;
                        if(!isProcessId(pid)) 
                        {
                            System.out.println("Unexpected process id received for " + targetHost);
                        }
                        else if(meAgentless) 
                        {
                            data = this.execCommand(cmd);
                        }
                        else 
                        {
                            EgUtilities egutils = EgUtilities.createInstance();
                            ArrayList li = egutils.getExecOutputLines(cmd);
                            if(li != null && li.size() > 0) 
                            {
                                data = (ArrayList)li.get(0);
                            }
                        }
                        if(data != null) 
                        {
                            // Takes the second output line and reads the three characters just
                            // before its first "%", so " 2.5%" gives "2.5"; a "%" with fewer than
                            // three characters before it throws and ends in the SNMP-mode catch.
                            String temp = (String) data.get(1);
                            int ttl = temp.indexOf("%");
                            String s = temp.substring(ttl-3, ttl);
                            if(s != null) 
                            {
                                jvmUsage = new Double( Double.parseDouble(s.trim()) );
                                isSnmpSuccess = true;
                            }
                        }
                    }
                    else
                    {
                        // On AIX the LPAR helper is tried first; when isLpar is false, the ps
                        // branch below still runs and overwrites the value it set.
                        if( targetJVMOsName.equalsIgnoreCase("aix") ) 
                        {
                            //For AIX LPAR
                            Double percentCPU = isProcessId(pid) ? getPercentCpuFromLPAR(pid) : null;
                            if (percentCPU != null && (percentCPU.doubleValue() >= 0) ) 
                            {
                                jvmUsage = new Double(percentCPU.doubleValue() );			
                                isSnmpSuccess = true;
                            }
                        }
                        if (!isLpar) 
                        {
                            //most of the OS's goes through here
                            String cmd = "ps -o pcpu -p "+pid.trim();
                            jvmUsage = new Double(0);
                            ArrayList data = null;
                            if(!isProcessId(pid)) 
                            {
                                System.out.println("Unexpected process id received for " + targetHost);
                            }
                            else if(meAgentless) 
                            {
                                data = this.execCommand(cmd);
                            }
                            else 
                            { 
                                EgUtilities egutils = EgUtilities.createInstance();
                                ArrayList li = egutils.getExecOutputLines(cmd);
                                if(li != null && li.size() > 0) 
                                {
                                    data = (ArrayList)li.get(0);
                                }
                            }
                            if(data != null) 
                            {
                                String value = (String) data.get(1);
                                if(value != null) 
                                {
                                    jvmUsage = new Double( Double.parseDouble(value.trim()) );
                                    isSnmpSuccess = true;
                                }
                            }
                        }
                    }
                }
                else 
                {
                    System.out.println("SNMP & SNMP Trap Services might not be running for " + reportingName);
                }
            }
            catch( Exception e ) 
            {
                System.out.println( e.toString() + " in " + entity + " SNMP mode..." );
            }
        }
        if( isJmxSuccess || isSnmpSuccess )
        {
            measures.add(jvmUsage);
            addNewMeasure( measures );
        } 
        else
            setUnknownMeasure( measureCount );
    }
    
    private long getJVMRunTime() 
    {
        // Returns the first right-hand value of the uptime read as a long, or -1 when the read
        // fails; a non-numeric value throws to the caller's catch.
        if( runSnmpCmdForOid( upTimeOID ) )
        {
            return Long.parseLong( getRHS( 0 ) );
        } 
        return -1;
    }
    
    /**
     * Accepts only digits after trimming, so an empty pid or one like "12a" is refused before it
     * is put into the prstat or ps command.
     */
    private static boolean isProcessId( String pid ) 
    {
        return pid != null && pid.trim().matches( "\\d+" );
    }
    
    private int getLocalProcessors() 
    {
        int noofProcessors = 0;
        
        // Stays 0 when the SNMP read fails, which the Windows branch treats as having no usable
        // processor count.
        if( runSnmpCmdForOid( noProcessorOID ) )
        {
            noofProcessors = Integer.parseInt( getRHS( 0 ) );
        } 
        return noofProcessors;
    }
    
    /**
     * Runs the command only when isSSH is set, using EgJavaSSH when
     * EgMainAgent.bUseJavaSshForRemoteAgent is true and EgSSHUtil otherwise; without SSH the
     * result stays null. Empty output or an exception is logged and gives null, so callers get
     * either null or a non-empty list.
     */
    private ArrayList execCommand( String cmd ) 
    {
        ArrayList result = null;
        String command = cmd;
        try
        {
            if( isSSH ) 
            {
                if( EgMainAgent.bUseJavaSshForRemoteAgent ) 
                {
                    ArrayList dd = new EgJavaSSH(targetHost, sshPort, aluser, alpassword, EgMainAgent.TIME_OUT_JavaSsh).executeCommand(command);
                    // Only a two-element reply is accepted, and its first element is taken as the
                    // list of output lines.
                    if( dd != null && dd.size() == 2 ) 
                    {
                        result = (ArrayList) dd.get(0);
                    }
                }
                else 
                {
                    result = EgSSHUtil.getExecResults(targetHost, sshPort, aluser, alpassword, command);
                }
            }                
            if( result == null ) 
            {               
                return result;
            }
            if( result.size() > 0 ) 
            {
                return result;
            }
            else 
            {
                System.out.println( new StringBuffer( "Problem while executing the command " ).append( command ).append( " for " ).append( targetHost ).toString() );
                return null;
            }
        } 
        catch(Exception e) 
        {
            e.printStackTrace();
            System.out.println( new StringBuffer( "Problem while executing the command " ).append( command ).append( " for " ).append( targetHost ).toString() );
        }
        return null;
    }
}
