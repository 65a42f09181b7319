/*
 * Measures the bulletin board of a process scheduler domain by running a helper script twice: once
 * with the subcommand bbp for the configured limits, and once with bbs for the current usage. The
 * constructor builds both command lines once from the psAdmin_home and domain parameters. On
 * Windows it uses a .bat under the install lib directory; elsewhere it uses a .sh under the
 * install bin directory with its own PATH and LD_LIBRARY_PATH. On each call, computeMeasures runs
 * both commands, parses their label: value lines, derives three free-capacity percentages and
 * passes eleven values to addNewMeasure. main repeats this every second.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Test that reports the bulletin board limits and current usage of a
 * PeopleSoft process scheduler domain.
 */

class PepPrsBBDetailTest extends GenericTest  {

	  /* Test specific parameters */

	    private String	psAdmin_home	        = "";
	    private String	domain		        =  "";

        /**
         * The output of the bbs command is scanned for current counts, and that of bbp for the MAX
         * limits.
         */
        private String	bbstatsCmd	        =  "";
	    private String	bbparmsCmd	        =  "";

	    /**
	     * Full command lines, built once by the constructor and reused by every computeMeasures
	     * call.
	     */
	    private String	exebbstats		    = "";
	    private String	exebbparms		    =  "";

        private String debugFlag = "";

    private String	sys_OS			        =  "";
    /**
     * Environment for the Unix branch only; on Windows it stays two null entries and is never
     * passed to the exec helper.
     */
    private String	envp[]					= null;
	private boolean debug = false;


/**
 * PepPrsBBDetailTest constructor.
 * @param args the test activation string
 */
    public PepPrsBBDetailTest(String[] args) {
	            super(args);

   		// Matches the eleven values that computeMeasures adds per call.
   		setMeasureCount(11);

        isDynamicInfoTest = true;

        // The checks below turn null, NULL and none into an empty string, so the script still
        // receives a blank argument in that position.
        psAdmin_home  = getValueForParam("psAdmin_home");
       	domain  =  getValueForParam("domain");;

		debugFlag = getValueForParam("debug");

        envp = new String[2];

        /* Check for invalid parameters */
        if (psAdmin_home == null || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none"))  {psAdmin_home = ""; }
	if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))  {domain = ""; }

	// Only true or yes, in any letter case, turns on debug printing; null or any other value
	// leaves it off.
	if (debugFlag == null)
			debug = false;
		else if ((debugFlag != null) &&( (debugFlag.equalsIgnoreCase("true")) || debugFlag.equalsIgnoreCase("yes")) )
			debug = true;
		else
			debug= false;

 	    bbstatsCmd	        =  "bbs";
		bbparmsCmd	        =  "bbp";
	    // The upper-cased OS name picks both the script built here and the exec helper that
	    // computeMeasures calls, so the two stay in step.
	    sys_OS  = System.getProperty( "os.name" ).toUpperCase();

	if (sys_OS.trim().startsWith("WIN")) {

	 		(psAdmin_home).replace('/','\\');

	// For Windows
	 		exebbstats = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat " + psAdmin_home + " " + domain +" " +bbstatsCmd;
	 		exebbparms = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat " + psAdmin_home + " " + domain +" " +bbparmsCmd;
		}
	else {

			(psAdmin_home).replace('\\','/');


			// For Unix/Solaris
			envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";

			exebbstats = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh " + psAdmin_home + " " + domain +" " +bbstatsCmd;
	 		exebbparms = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh " + psAdmin_home + " " + domain +" " +bbparmsCmd;

		}
	 }


	/**
	 * Runs bbp first and returns without adding measures if it yields nothing, then does the same
	 * for bbs. Each value is the trimmed text after the first colon of its labelled line.
	 */
	public void computeMeasures(Hashtable hashTab){


        // These stay empty when their label line is absent; Double.valueOf then throws on the
        // empty string, so the outer catch logs the error and no measures are added for this call.
        String		maxServers 			= "";
        String		maxServices 		= "";
        String		maxInterfaces 		= "";

        String		curServers 			= "";
        String		curServices 		= "";
        String		curInterfaces 		= "";
        String		curQueues 			= "";
        String		curServerGroups 	= "";

        ArrayList measureList		= new ArrayList(); /* Holder for measures */

    	ArrayList		linesList_std=new ArrayList();
        ArrayList		linesList_err=new ArrayList();

	try {
		ArrayList execParms	= null;
		ArrayList execStats	= null;
		EgUtilities utilities = EgUtilities.createInstance();

		// Only element 0 of each result is read, as the list of output lines.
		if (sys_OS.trim().startsWith("WIN"))
		{
    		 execParms	= utilities.getExecOutputLines(exebbparms);
    		 execStats	= utilities.getExecOutputLines(exebbstats);
		}
		else
		{
    		 execParms	= utilities.getExecOutputLinesForUnix(exebbparms,envp);
		 	 execStats = utilities.getExecOutputLinesForUnix(exebbstats,envp);
		}


        if (execParms == null || execParms.size() == 0)
	   	{		System.out.println("[PepPrsBBDetailTest] Error in executing the command ..." + execParms);
	  			logToErrorFile("Error:","PepPrsBBDetailTest.computeMeasures","BBParms measures not available");
              	return;
	  	}



		ArrayList parmList=(ArrayList)execParms.get(0); //Bbparms
	 	if (parmList == null || parmList.size() == 0  )
	     	{	return;		}

       for (int i=0;i<parmList.size(); i++)
       {
         String line  = ((String) parmList.get(i)).trim();
         if (line == null || line.trim().length() == 0) {continue;}

		// Limit lines are matched case-sensitively on their upper-case label; for example,
		// MAXSERVERS: 50 gives maxServers the text 50.
		if (line.startsWith("MAXSERVERS"))
         		{ maxServers 	= (line.substring(line.indexOf(":")+1) ).trim(); }
	   else if	(line.startsWith("MAXSERVICES"))
         		{  maxServices   = (line.substring(line.indexOf(":")+1) ).trim(); }
	   else if	(line.startsWith("MAXINTERFACES"))
         		{  maxInterfaces = (line.substring(line.indexOf(":")+1) ).trim(); }

        }

		 if (execStats == null || execStats.size() == 0)
		 {
		 logToErrorFile("Error:","PepPrsBBDetailTest.computeMeasures","Tuxedo BBStats measures not available");
		 System.out.println("[PepPrsBBDetailTest] Error in executing the command ..." + execStats);
         return;
		 }
       linesList_std = (ArrayList)execStats.get(0);

	if (linesList_std == null || linesList_std.size() == 0  )
		{
		logToErrorFile("Error:","PepPrsBBDetailTest.computeMeasures","PepPrsBBDetailTest output is null:"+targetHost+" reportingName:"+reportingName);
		return; }

		// Gives -1 if the exact header line is absent; the scan then starts from the first line
		// and finds the header by its trimmed, upper-case text.
		int beginIndex =linesList_std.indexOf ("> Current Bulletin Board Status:");
 	try {
			boolean busyfound = false;
	       // Lines are upper-cased before matching, and current counts are taken only after the
	       // status header has been seen, so matching labels that appear earlier are ignored.
	       for (int i=Math.max(beginIndex, 0);i<linesList_std.size(); i++)
    	   {
           	String line  = ((String) linesList_std.get(i)).trim().toUpperCase();

        	   if (line == null || line.trim().length() == 0) {continue;}

		       if (line != null && line.startsWith("> CURRENT BULLETIN BOARD STATUS:")  )
        	    	busyfound = true;
			   else if (line != null && busyfound && line.startsWith("CURRENT NUMBER OF SERVERS:")  )
  			   		{ curServers = line.substring(line.indexOf(":")+1).trim(); }
		   else if	(line != null && busyfound && line.startsWith("CURRENT NUMBER OF SERVICES:") )
	    	   		{curServices  = line.substring(line.indexOf(":")+1).trim(); }
		   else if	(line != null && busyfound && line.startsWith("CURRENT NUMBER OF INTERFACES:")  )
  			   		{curInterfaces  = line.substring(line.indexOf(":")+1).trim(); }
        	else if	(line != null && busyfound && line.startsWith("CURRENT NUMBER OF REQUEST QUEUES:")  )
	    	   		{curQueues  = line.substring(line.indexOf(":")+1).trim(); }
  		   	else if	(line != null && busyfound && line.startsWith("CURRENT NUMBER OF SERVER GROUPS:")  )
  			  		{curServerGroups  = line.substring(line.indexOf(":")+1).trim(); }

 	    }

 } catch (Exception e)
   {
   		e.printStackTrace();
	  	logToErrorFile("Error:","PepPrsBBDetailTest.computeMeasures","PepPrsBBDetailTest BBStats measures not available");
   }

    		double dblMaxServers		= Double.valueOf(maxServers).doubleValue();
	        double dblMaxServices		= Double.valueOf(maxServices).doubleValue();
        	double dblMaxInterfaces		= Double.valueOf(maxInterfaces).doubleValue();

    	   	double dblCurServers		= Double.valueOf(curServers).doubleValue();
        	double dblCurServices		= Double.valueOf(curServices).doubleValue();
        	double dblCurInterfaces		= Double.valueOf(curInterfaces).doubleValue();

        	// Percentage still free: MAXSERVERS 50 with 10 current servers gives (50 - 10) / 50 *
        	// 100 = 80. A limit of 0 yields an infinite or NaN value, not an exception, because
        	// the math is in double.
        	double dblPctServers		= ((dblMaxServers - dblCurServers)/dblMaxServers)*100;
        	double dblPctServices		= ((dblMaxServices - dblCurServices)/dblMaxServices)*100;
        	double dblPctInterfaces		= ((dblMaxInterfaces - dblCurInterfaces)/dblMaxInterfaces)*100;


  			// The order is fixed: for servers, services and interfaces in turn, the limit, the
  			// current count and the free percentage, followed by request queues and server groups.
  			// An empty curQueues or curServerGroups makes new Double throw, which drops the whole
  			// list.
  			measureList.add(new Double(maxServers));
   			measureList.add(new Double(curServers));
 			measureList.add(new Double(dblPctServers));
			measureList.add(new Double(maxServices));
 			measureList.add(new Double(curServices));
  			measureList.add(new Double(dblPctServices));
			measureList.add(new Double(maxInterfaces));
 			measureList.add(new Double(curInterfaces));
  			measureList.add(new Double(dblPctInterfaces));
    		measureList.add(new Double(curQueues));
  			measureList.add(new Double(curServerGroups));

	if (debug) System.out.println("[PepPrsBBDetailTest]measureList:============================>"+measureList);

    // Reached only when all eleven values parsed; any earlier failure lands in the catch below.
    addNewMeasure(measureList);

	} catch (Exception e) {
		e.printStackTrace();

		logToErrorFile("Error:","PepPrsBBDetailTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+e.toString());

    }

}

/**
* @param args java.lang.String[]
*/
public static void main(String[] args) {

        PepPrsBBDetailTest javaTest=	new 	PepPrsBBDetailTest(args);

		try{


			// Runs the test standalone, recomputing every 1000 ms until Thread.sleep is
			// interrupted, since exceptions inside computeMeasures are caught there.
			while(true)
			{ javaTest.computeMeasures(new Hashtable());
			   Thread.sleep(1000);
			}

        }catch(Exception e) { e.printStackTrace();  }
    }
}
