/*
 * Runs the process scheduler script with the printjdbcconnpool command and turns each row of its
 * table into four measures for one user and database pair. The constructor normalises the home and
 * domain parameters and builds the platform-specific command line. computeMeasures runs that
 * command each cycle, skips everything up to the dashed separator line and adds one measure set
 * per row.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class PepPrsJdbcConnTest extends GenericTest
{
	private String psAdmin_home = "";
	private String domain 		= "";
	private String cmd 			= "";
	private String exeCmc 		= "";
	private String debugFlag    = "";
	private	String sys_OS       = "" ;

	private String[] envp = null;

	private boolean debug 		= false;


	/**
	*method to initialize from the teslet description
	*/
	public PepPrsJdbcConnTest(String[] args)
	{
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;
		psAdmin_home = getValueForParam("psAdmin_home");
		domain       = getValueForParam("domain");
		debugFlag    = getValueForParam("debug");
		envp = new String[2];
		if(psAdmin_home == null  || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none"))
			psAdmin_home = "";

		if(domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
			domain = "";

		if(debugFlag == null)
			debug = false;
		else
			if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes") ))
				debug = true;
			else
				debug = false;

 		cmd = "printjdbcconnpool";
		sys_OS = System.getProperty("os.name").toUpperCase();
		// Windows uses the batch file under lib, with slashes turned into backslashes; other
		// systems use the shell script under bin, with PATH and LD_LIBRARY_PATH passed in envp.
		if(sys_OS.trim().startsWith("WIN"))
		{
			psAdmin_home = psAdmin_home.replace('/','\\');
			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat "+psAdmin_home+" "+domain+" "+cmd;
		}
		else
		{
			psAdmin_home = psAdmin_home.replace('\\','/');
			envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh "+psAdmin_home+" "+domain+" "+cmd;
		}
	}


	/**
	* method to compute the measure
	*/
	public void computeMeasures(Hashtable data)
	{
		int myCounter = 0;

		ArrayList measureList = new ArrayList();
		ArrayList outputList = new ArrayList();
		EgUtilities obj = EgUtilities.createInstance();

		if(sys_OS.trim().startsWith("WIN"))
			outputList = obj.getExecOutputLines(exeCmc);
		else
			outputList = obj.getExecOutputLinesForUnix(exeCmc,envp);


		if (outputList == null || outputList.size() == 0 )
		{
			logToErrorFile("Error:","PepPrsJdbcConnTest.computeMeasures","Jdbc connection details measures not available:"+targetHost+" reportingName:"+reportingName);
			System.out.println("[PepPrsJdbcConnTest] Error in executing the command ..."+exeCmc);
			return;
		}

		ArrayList jdbcList = (ArrayList)outputList.get(0);

		if (jdbcList == null || jdbcList.size() == 0)
			return;

		// myCounter ends one past the dashed line, so row parsing starts right after it; with no
		// dashed line it equals the list size and no rows are read.
		String line = "";
		//find the line at which -------- starts
		for(int i=0; i<jdbcList.size(); i++)
		{
			line = (String)jdbcList.get(i);
			myCounter++;
			if(line.startsWith("---------"))
				break;
		}

		String sKey = "";

		try
		{
			// Each row needs at least six space-separated tokens: database, user, an ignored third
			// column, maximum, in use and available. A shorter row throws, the catch logs it and
			// later rows are not read, though rows already added stay.
			for(int i=myCounter; i<jdbcList.size(); i++)
			{
				line = (String)jdbcList.get(i);
				StringTokenizer stringtokenizer = new StringTokenizer(line, " ");
				stringtokenizer.countTokens();

				measureList = new ArrayList();

				String database_name		   = stringtokenizer.nextToken();
				String user_id		   = stringtokenizer.nextToken();
				stringtokenizer.nextToken();
				String max_conncs          = stringtokenizer.nextToken();
				String in_use  		   = stringtokenizer.nextToken();
				String available		       = stringtokenizer.nextToken();

				// Instances are keyed user:database, so user PS and database HR give PS:HR.
				sKey = user_id+":"+database_name;

				double max_value = Double.valueOf(max_conncs).doubleValue();
				// Utilisation is the share of the pool that is not available: a maximum of 10 with
				// 4 available gives (10 - 4) / 10 * 100 = 60. A maximum of 0 yields NaN or
				// infinity in double arithmetic, not an exception.
				double percent_utilization = (max_value - Double.valueOf(available).doubleValue()) / max_value * 100;

				// The order is in use, maximum, available, utilisation, matching the four measures
				// set in the constructor.
				measureList.add(new Double(in_use));
				measureList.add(new Double(max_conncs));
				measureList.add(new Double(available));
				measureList.add(new Double(percent_utilization));


				if(debug)
					System.out.println("[PepPrsJdbcConnTest] Info ======>"+sKey+"MeasureList=====>"+measureList);
				addNewMeasure(sKey, measureList);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:","PepPrsJdbcConnTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+e.toString());
		}
	}

	public static void main(String args[])
	{
	 	PepPrsJdbcConnTest pptest = new PepPrsJdbcConnTest(args);
		Hashtable data = new Hashtable();
		try
		{
			// Standalone loop that runs one collection per second.
			while(true)
			{
				pptest.computeMeasures(data);
				Thread.sleep(1000);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
