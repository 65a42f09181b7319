/*
 * Runs one FTP session on its own thread: connect and log in, then optionally download or upload
 * one file, then close. The constructor stores settings and calls start itself, so a caller only
 * builds the object and polls done. Results are left in public fields, 100 or 0 for each status
 * and -1 for a time that was not measured.
 */
import ftp.FtpBean;

class FtpHelperThread extends Thread
{
    /**
     * Set at the end of every path through run, after the result fields are written.
     */
    public boolean done = false;

    int connPort;

    String userName;
    String passWord;
    String command;

    String remote;
    String local;
    String connHost;

    public int availability=0;
    public int tcpAvailability=0;
    public int authenticationStatus=-1;

    public double totalResponseT=-1.0;
    public double tcpConnectionTime=-1.0;
    public double authTime=-1.0;

    public FtpHelperThread(
		    String ch, int cp, String un, String pd, String cmd, 
	    	String rem, String loc, int to, String ftpWithSSL
    )
    {
	connHost = ch;
	connPort = cp;
	userName = un;
	passWord = pd;
	command = cmd;

	remote = rem;
	local = loc;

	// Example: dir\a.txt becomes dir/a.txt; both paths are used only in this form.
	local = local.replace('\\', '/');
	remote = remote.replace('\\','/');

	start();
    }

    public void run()
    {
	FtpBean ftp = new FtpBean();
	boolean exceptionName = false;

	long before; 
	long after;

	before = System.currentTimeMillis();

	try
	{
	    ftp.ftpConnect(connHost, connPort, userName, passWord, "");
	}
	catch(Exception e)
	{
	    System.out.println(e);
	    exceptionName = true;
	}

	// Read even after a connect exception, so a TCP connection that succeeded before the login
	// failed is still reported.
	if(ftp.connectSuccess)
	{
	    tcpAvailability = 100;
	    tcpConnectionTime = ftp.connectTime;
	}
	else
	{
	    tcpAvailability = 0;
	    tcpConnectionTime = -1.0;
	}


	if(ftp.authSuccess)
	{
	    authenticationStatus = 100;
	    authTime = ftp.authTime;
	}
	else
	{
	    authenticationStatus = 0;
	    authTime = -1.0;
	}

    	// Any exception from ftpConnect means availability 0 and no transfer.
    	if(exceptionName)
	{
            availability = 0;
	    totalResponseT = -1.0;
	    try{ftp.close();}
	    catch(Exception ee){}
	    done = true;
	    return;
	}

    	availability = 100;
   
	// A command other than get or put only connects and closes, leaving availability 100.
	if(command.equalsIgnoreCase("get"))
	{
	    // The value "none" skips the transfer; for get, a local path of null or "none" uses the
	    // one-argument getBinaryFile.
	    if(!remote.equalsIgnoreCase("none"))
	    {
		try
		{
		    if((local==null) || local.equalsIgnoreCase("none"))
		    {
		      ftp.getBinaryFile(remote);
		    }
		    else
		    {
	    		ftp.getBinaryFile(remote, local);
		    }
		}
		catch(Exception e)
		{
		    System.out.println(e);
		    availability = 0;	
		}
	    }
	}
	else
	if(command.equalsIgnoreCase("put"))
	{
	    if(!local.equalsIgnoreCase("none"))
	    {
		try
		{
		    ftp.putBinaryFile(local, remote);
		}
		catch(Exception e)
		{
		    System.out.println(e);
		    availability = 0;	
		}
	    }
	}

	try{ftp.close();}
	catch(Exception ee){}

	after = System.currentTimeMillis();
	
	// Covers connect through close, in seconds; 2350 ms gives 2.35. Left at -1.0 if the transfer
	// failed.
	if(availability == 100)
	    totalResponseT = (after - before)/1000.0;
	
	done = true;
    }
}
