/*
 * Runs one command on a remote host over SSH by starting an SSHThread and polling it until it
 * finishes or timeOut milliseconds pass. The output list is returned only when it holds at least
 * two items. The two-argument executeCommand first picks a port from EgMainAgent.Ssh_Port, probing
 * candidates with doesSocketExist(), which polls its HelperThread the same way. Ports that failed
 * a probe go into a static table shared by every instance and are skipped until
 * EgMainAgent.workingVmIpCachePeriod milliseconds have passed.
 */
import com.eg.HelperThread;

import java.util.ArrayList;
import java.util.Hashtable;

public class EgJavaSSH
{
    String hostName = "";
    String userName = "";
    String pass = "";
    String cmd = "";
    int port = 22;
    String encryptType = "";
    String keyFileName ="";
    // milliseconds
    public long timeOut = EgConfigInfo.msecPerMin * 1L;

    /**
     * Maps host:port to the time in milliseconds of its last failed probe, and is written only
     * when more than one port is configured.
     */
    @SuppressWarnings("rawtypes")
    private static Hashtable htFailedHostPortHash = new Hashtable();
    
    public EgJavaSSH(String hostName, int port, String userName, String pass)
    {
        this.hostName = hostName;
        this.port = port;
        this.userName = userName;
        this.pass = pass;
    }
    
    /**
     * timeOut is given in seconds and kept in milliseconds, so 60 becomes 60000.
     */
    public EgJavaSSH(String hostName, int port, String userName, String pass, long timeOut)
    {
        this.hostName = hostName;
        this.port = port;
        this.userName = userName;
        this.pass = pass;
        this.timeOut = timeOut * 1000;
    }

    /**
     * A port string that does not parse, such as abc, leaves the default 22.
     */
    public EgJavaSSH(String hostName, String port, String userName, String pass, long timeOut)
    {
        this.hostName = hostName;
        int prt = 22;
        try
        {
            prt = Integer.parseInt(port);
        }
        catch(Exception x)
        {
        } 
        
        this.port = prt;
        this.userName = userName;
        this.pass = pass;
        this.timeOut = timeOut*1000;
    }
    
       public EgJavaSSH(String hostName, int port, String userName, String pass, String encryptionType, String keyFile, long timeOut)
    {
        this.hostName = hostName;
        this.port = port;
        this.userName = userName;
        this.pass = pass;
        this.timeOut = timeOut * 1000;
        this.encryptType = encryptionType;
        this.keyFileName = keyFile;
    }
    
    /**
     * Polls the HelperThread with sleeps of 5, 10, 20 and then 30 ms, adding each to waitSeconds,
     * which counts milliseconds. With timeOut 100 the sleeps are 5, 10, 20, 30, 30 and a trimmed
     * 5, which reach 100, so the helper is interrupted and false is returned.
     */
    public boolean doesSocketExist(String ipAddress, int port)
    {
        HelperThread ht = new HelperThread(ipAddress, port, (int)timeOut);
        long waitSeconds = 0;
        long sleepTime = 5;
        while(true)
        {
            suspendForPeriod(sleepTime);
            if(ht.done)
            {
                return ht.status;
            }
            waitSeconds += sleepTime;
            if(waitSeconds >= timeOut)
            {
                ht.interrupt();
                Thread.currentThread().yield();
                ht = null;
                return false;
            }
            sleepTime *= 2;
            if(sleepTime > 30)
            {
                sleepTime = 30;
            }
            // Trims the last sleep so the total wait never passes timeOut.
            if(timeOut - waitSeconds < sleepTime)
            {
                sleepTime = timeOut - waitSeconds;
            }
            if(sleepTime <= 0)
            {
                ht.interrupt();
                Thread.currentThread().yield();
                ht= null;
                return false;
            }
        }
    }    
    
    public ArrayList executeCommand(String cmd)
    {
        // Strips one double quote at each end, so a quoted uname -a runs as uname -a.
        if(cmd.startsWith("\""))
        {
            cmd = cmd.substring(1);
        }
        if(cmd.endsWith("\""))
        {
            cmd = cmd.substring(0, cmd.length() -1);
        }
        SSHThread sshThread = new SSHThread(this.hostName, this.userName, this.pass, this.port);
		sshThread.setTimeOut(timeOut);
        sshThread.setEncryptionType(this.encryptType);
        sshThread.setKeyFile(this.keyFileName);
        sshThread.executeCommand(cmd);
        // data is read only if the thread finished before the timeout; a timed-out run returns
        // null.
        boolean isAlive = checkForTimeout(sshThread);
        ArrayList data = null;
        if ( isAlive ) 
        {
            data = sshThread.data;
        }
        sshThread = null;
        // Output with fewer than two items also yields null.
        if(data!= null && data.size() >= 2)
        {
            return data;
        }
        return null;        
    }
    
    public ArrayList executeCommand(String cmd, boolean disableMapping)
    {
        if(cmd.startsWith("\""))
        {
            cmd = cmd.substring(1);
        }
        if(cmd.endsWith("\""))
        {
            cmd = cmd.substring(0, cmd.length() -1);
        }
      	// No configured ports means port 22, and a single port is used without probing.
      	int[] Ssh_Ports = EgMainAgent.Ssh_Port;
	if(Ssh_Ports == null)
	{
                 this.port = 22;
        }
        else
        {
                if( Ssh_Ports.length == 1 )
                {
                    this.port = Ssh_Ports[0];
                }
                else
                {
                    boolean wrkable = false;
                    for( int pcount = 0 ; pcount < Ssh_Ports.length; pcount++ )
                    {
                        int tmpport = Ssh_Ports[pcount];
                        String hpKey = hostName + ":" + tmpport;
			if(Ssh_Ports.length > 1)
			{
        		        // A port that failed within workingVmIpCachePeriod ms is skipped; an older
        		        // failure is removed and the port is probed again.
        		        if( htFailedHostPortHash.containsKey(hpKey) )
		                {
					Long ll = (Long) htFailedHostPortHash.get(hpKey);
		                        long cl = 0;
		                        if( ll != null )
		                        {
		                            cl = ll.longValue();
		                        }

		                        if( System.currentTimeMillis() - cl < EgMainAgent.workingVmIpCachePeriod )
		                        {
		                            continue;
		                        }

		                        htFailedHostPortHash.remove(hpKey);
		                }
			}
			
 		        // The first reachable port wins and stays in this.port for later calls on this
 		        // instance; each unreachable port is stamped with the current time.
 		        if( doesSocketExist(hostName, tmpport ) )
                        {
		   	    this.port = tmpport;
                            wrkable = true;
                            break;
                        }
                        else
                        {
                            if(Ssh_Ports.length > 1)
                            {
                                htFailedHostPortHash.put(hpKey, new Long(System.currentTimeMillis()));
                            }
                        }
                    }		
                    // When every candidate was skipped or unreachable, port 22 is used.
                    if(!wrkable)
                    {
		        this.port = 22;
                    }
                }
	}	

        SSHThread sshThread = new SSHThread(this.hostName, this.userName, this.pass, this.port);
	sshThread.setTimeOut(timeOut);
        sshThread.setEncryptionType(this.encryptType);
        sshThread.setKeyFile(this.keyFileName);
        sshThread.executeCommand(cmd);
        boolean isAlive = checkForTimeout(sshThread);
        ArrayList data = null;
        if ( isAlive ) 
        {
            data = sshThread.data;
        }
        sshThread = null;
        if(data!= null && data.size() >= 2)
        {
            return data;
        }
        return null;        
    }
    
    /**
     * Polls every 250 ms, raised to EgAgentCommon.minimumSleep when that is larger, and returns
     * true once t.done is set. With timeOut 1000 and no higher minimum, four polls reach 1000, so
     * the thread is interrupted and stopped and false is returned.
     */
    private boolean checkForTimeout(SSHThread t)
    {
        long waitSeconds = 0;
	long sleepTime = 250;
        while(true)
        {
            if(sleepTime < EgAgentCommon.minimumSleep)
            {
                sleepTime = EgAgentCommon.minimumSleep;
            }
                
            suspendForPeriod(sleepTime);
            if(t.done)
            {
                return true;
            }
            waitSeconds += sleepTime;
            if(waitSeconds >= timeOut)
            {
                t.interrupt();
                Thread.currentThread().yield();
                t.stop();
                t = null;
                return false;
            }
            if(timeOut - waitSeconds < sleepTime)
            {
                sleepTime = timeOut - waitSeconds;
            }
            if(sleepTime <= 0)
            {
                t.interrupt();
                Thread.currentThread().yield();
                t.stop();
                t = null;
                return false;
            }
        }
    }
    /**
     * Sleeps until a fixed deadline and resumes after any interruption, so an interrupt never
     * shortens the wait; zero or negative ms returns at once.
     */
    private void suspendForPeriod (long ms) 
    {
        long deadLine = System.currentTimeMillis() + ms;
        while ((ms = deadLine - System.currentTimeMillis()) > 0) 
        {
            try 
            {
                Thread.sleep(ms);
            }
            catch (Exception e) 
            {
            }
        }
    }
        
    /**
     * Runs hostname with a 60-second timeout and prints the output list, or null.
     */
    public static void main(String[] av)
    {
        if(av.length < 4)
        {
            System.out.println("Usage: java EgJavaSSH <ip> <port> <user> <pass>");
            System.exit(-1);
        }
        EgJavaSSH ssh = new EgJavaSSH(av[0], av[1], av[2], av[3], 60);
        ArrayList data = ssh.executeCommand("hostname");
        System.out.println(data);
    }
}
