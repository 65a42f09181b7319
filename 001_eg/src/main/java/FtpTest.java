/**
 * Command-line test that parses FTP options, runs one FtpHelperThread and polls it in 250 ms
 * slices up to the time-out. It then writes the helper's six result fields under one index and
 * updates the result sets.
 */
public class FtpTest extends EgTest {

    private String user="", pass="", localFile="", remoteFile="", cmd="";

    private int port=0;
    private String index;
    /**
     * Read in seconds from -timeout (default 30) and turned into milliseconds at the end of the
     * constructor.
     */
    private int timeOut=30;

    private String localIp = null;

    /**
     * Output column positions; numOutputFields in the constructor is set to match these six.
     */
    private static int availabilityIndex=0;
    private static int totalResponseTimeIndex=1;
    private static int tcpAvailabilityIndex=2;
    private static int tcpConnectionTimeIndex=3;
    private static int authenticationStatusIndex=4;
    private static int authenticationTimeIndex=5;

    private String syntax = "FtpTest -host <ServerIP> -port <Port> -user <User> -password <Pass> -localfile <LocalFile> -remotefile <RemoteFile> -cmd <Command> -timeout <TimeOut>";

    public static void main(String args[])
    {
        FtpTest t = new FtpTest(args);
        t.executeTest();
    }

    public FtpTest(String args[])
    {
	super(args);

    	numOutputFields = 6;

	// With no arguments, all settings keep their defaults.
	if(args.length == 0)
	{
	    System.err.println(syntax);
	    return;
	}

	for(int i=0; i<args.length; i++)
	{
	    if(i+1 > args.length)
	    {
		System.err.println(syntax);
		return;
	    }	
	
	    // Option names match in any case; each option takes the next argument as its value.
	    if(args[i].equalsIgnoreCase("-host"))
	    {
	    	i++;
	    	targetHost = args[i].trim();
	    }
	    else
	    if(args[i].equalsIgnoreCase("-port"))
	    {
	    	i++;
	    	// A bad number returns here, before the remaining arguments are read.
	    	portNo = args[i];
		try
		{
	    	    port = Integer.parseInt(portNo);
		}
		catch(NumberFormatException e)
		{
		    System.out.println(e.getMessage());
		    return;
		}
	    }
	    else
	    if(args[i].equalsIgnoreCase("-user"))
	    {
	    	i++;
	    	user = args[i].trim();
	    }
	    else
	    if(args[i].equalsIgnoreCase("-password"))
	    {
	    	i++;
	    	pass = args[i].trim();
	    }
	    else
	    if(args[i].equalsIgnoreCase("-localfile"))
	    {
	    	i++;
	    	localFile = args[i].trim();
	    }
	    else
	    if(args[i].equalsIgnoreCase("-remotefile"))
	    {
	    	i++;
	    	remoteFile = args[i].trim();
	    }
	    else
	    if(args[i].equalsIgnoreCase("-cmd"))
	    {
	    	i++;
	    	cmd = args[i];
		// Only GET or PUT is accepted, in any case.
		if(! (cmd.equalsIgnoreCase("GET") || cmd.equalsIgnoreCase("PUT")))
		{
		    System.err.println("Command should  be GET or PUT!");
		    return;
		}
	    }
	    else
	    if(args[i].equalsIgnoreCase("-timeout"))
	    {
	    	i++;
		try
		{
	    	    timeOut = Integer.parseInt(args[i]);
		}
		catch(NumberFormatException e)
		{
		    System.out.println("time out should be integer");
		    return;
		}
	    }
                
	}
	
	// Example: 30 becomes 30000, the limit compared against elapsed in executeTest.
	timeOut = timeOut * 1000;

    }

    public boolean executeTest()
    {
	FtpHelperThread helper;
	boolean notInterrupted;
	long elapsed = 0;
	long sleepSlice = 250;

        index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
	initTest();
	
	// The helper starts running as soon as it is constructed; the polling loop below limits how
	// long it may run.
	helper = new FtpHelperThread(targetHost, port, user, pass, cmd, remoteFile, localFile, timeOut, null);

        // Example: with timeOut 30000, elapsed reaches 30250 after 121 slices and the helper is
        // stopped.
        do
	{
	    try
	    {
		Thread.sleep(sleepSlice);

		if(helper.done)
		{
		    notInterrupted = true;
		    break;
		}

		elapsed += sleepSlice;
		if(elapsed > timeOut)
		{
		    // Results read afterwards are whatever the helper had written by then, such as its
		    // defaults of 0 and -1.
		    helper.interrupt();
		    helper.stop();
		    notInterrupted = false;
		    break;
		}
	    }
	    catch(Exception e)
	    {
		// An interrupted sleep does not add to elapsed, so that slice is not counted.
		System.out.println("connect error");
		continue;
	    }
    	} while(true);

        // Written whether the helper finished or was stopped.
        addValueToResultSet(index, availabilityIndex, helper.availability);	
        addValueToResultSet(index, totalResponseTimeIndex, helper.totalResponseT);	
        addValueToResultSet(index, tcpAvailabilityIndex, helper.tcpAvailability);
        addValueToResultSet(index, tcpConnectionTimeIndex, helper.tcpConnectionTime);
        addValueToResultSet(index, authenticationStatusIndex, helper.authenticationStatus);
        addValueToResultSet(index, authenticationTimeIndex, helper.authTime);

	updateAllResultSets();

	helper = null;

	return true;
    }

}
