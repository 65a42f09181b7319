/*
 * Runs the process scheduler script with the printconn command against the configured home and
 * domain. It parses each Originator block in the output into one separator-joined record and
 * reports the number of blocks as its single measure. The constructor builds the command line and
 * environment once, and computeMeasures runs it each cycle, refills the public orginDDArray and
 * adds the count. PepPrsConnsTest_DD reads orginDDArray after the measure is computed, and
 * freeTest empties it. The field separator is static and shared by every instance.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

class PepPrsConnsTest extends GenericTest
{
	private String psAdmin_home = "";
	private String domain 		= "";
	private String cmd 			= "";
	private String exeCmc 		= "";
	private String debugFlag    = "";
	private	String sys_OS       = "" ;

	private String[] envp = null;

	private boolean debug = false;
	public ArrayList orginDDArray = null;

	/**
	 * Shared by all instances; it stays empty until a constructor loads it from EgTesterInfo, and
	 * every record in orginDDArray is joined with it.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	/**
	*method to initialize from the teslet description
	*/
	public PepPrsConnsTest(String[] args)
	{
		super(args);
		setMeasureCount(1);
		isDynamicInfoTest = true;
		psAdmin_home = getValueForParam("psAdmin_home");
		domain       = getValueForParam("domain");
		debugFlag    = getValueForParam("debug");
		envp = new String[2];
		// A missing value, or the word NULL or none in any case, becomes an empty argument on the
		// command line.
		if(psAdmin_home == null  || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none"))
			psAdmin_home = "";

		if(domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
			domain = "";

		// Only true or yes, ignoring case, turns on debug printing; any other value, or a missing
		// one, leaves it off.
		if(debugFlag == null)
			debug = false;
		else
			if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes") ))
				debug = true;
			else
				debug = false;

 		cmd = "printconn";
		sys_OS = System.getProperty("os.name").toUpperCase();
		// On Windows the batch file under the install lib directory runs with no extra
		// environment; elsewhere the shell script under bin gets PATH and LD_LIBRARY_PATH from
		// envp. The arguments are home, domain and command, separated by spaces.
		if(sys_OS.trim().startsWith("WIN"))
		{
			psAdmin_home = psAdmin_home.replace('/','\\');

			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat "+psAdmin_home+
						" "+domain+" "+cmd;
		}
		else
		{
			psAdmin_home = psAdmin_home.replace('\\','/');
			envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh "+psAdmin_home+
						" "+domain+" "+cmd;
		}

		// Double-checked under sync0: the unlocked test skips the lock once the separator is set,
		// and the second test inside the lock stops two constructors from both loading it.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
				{
					EgTesterInfo obj = new EgTesterInfo("agent");
					fieldSep = obj.getDDSeparator1();
				}
			}
		}
	}

	/**
	*method to compute the measure
	*/
	public void computeMeasures(Hashtable data)
	{
		ArrayList measureList = new ArrayList();
		ArrayList outputList = new ArrayList();
		EgUtilities obj = EgUtilities.createInstance();

		if(sys_OS.trim().startsWith("WIN"))
			outputList = obj.getExecOutputLines(exeCmc);
		else
			outputList = obj.getExecOutputLinesForUnix(exeCmc,envp);

		if (outputList == null || outputList.size() == 0)
		{
			logToErrorFile("Error:","PepPrsConnsTest.computeMeasures","PepPrsConnsTest Connection details measures not available");
			System.out.println(" [PepPrsConnsTest] Error in executing the command ..."+exeCmc);
			return;
		}

		// The first element of the exec result is cast to the list of output lines.
		ArrayList connList = (ArrayList)outputList.get(0);

		if (connList == null || connList.size() == 0)
		{
			logToErrorFile("Error:","PepPrsConnsTest.computeMeasures","Connection measures not available:"+targetHost+" reportingName:"+reportingName);
			return;
		}

		// A new list each cycle, so records from the previous run are not carried over to the
		// dependent test.
		orginDDArray = new ArrayList();
		int counter  = 0;
		String line  = "";
		String originator = "";
		String originatorType = "";
		String originAddress = "";
		String pId = "";
		String userId = "";
		String ipPort = "";
		String sessionTimeOut = "";
		String ddStr = "";


		try
		{
			for(int i=0; i<connList.size(); i++)
			{
				line = (String)connList.get(i);
				line = line.trim();

				if(line == null || line.trim().length() == 0)
					continue;

				// Only a line equal to Originator, ignoring case, starts a block. The eight lines
				// after it supply the fields, each taking the text after the first colon. If fewer
				// than eight lines follow, get throws, the catch logs it and no count is added for
				// this cycle.
				if(line.trim().equalsIgnoreCase("Originator"))
				{
					// the detail lines follow the header, each as "label : value"
					line = (String)connList.get(i+1);
					originator = line.substring(line.indexOf(":")+1).trim();

					line = (String)connList.get(i+2);
					originatorType = line.substring(line.indexOf(":")+1).trim();

					line = (String)connList.get(i+3);
					originAddress = line.substring(line.indexOf(":")+1).trim();

					// line i+4 is skipped

					line = (String)connList.get(i+5);
					pId = line.substring(line.indexOf(":")+1).trim();

					line = (String)connList.get(i+6);
					userId = line.substring(line.indexOf(":")+1).trim();

					line = (String)connList.get(i+7);
					ipPort = line.substring(line.indexOf(":")+1).trim();

					line = (String)connList.get(i+8);
					sessionTimeOut = line.substring(line.indexOf(":")+1).trim();

					// Field order is originator, type, address, process id, user, ip and port,
					// timeout; for example, with a separator written as | the values A, B, C, 12,
					// U, P, 30 give A|B|C|12|U|P|30.
					ddStr = originator+fieldSep+originatorType+fieldSep+originAddress+fieldSep+
							pId+fieldSep+userId+fieldSep+ipPort+fieldSep+sessionTimeOut;
					orginDDArray.add(ddStr);
					counter++;
				}
			}


			ArrayList alValues = new ArrayList();
			// The single measure is the number of Originator blocks found, so three blocks give
			// 3.0.
			alValues.add(new Double(counter));
			measureList = alValues;


			addNewMeasure(measureList);

			if(debug)
				System.out.println("[PepPrsConnsTest]measureList:=====================>"+measureList);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:","PepPrsConnsTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+e.toString());
		}
	}


	/**
	 * free test resources
	 */
	public void freeTest()
	{
		// Replaced with an empty list so the dependent test finds nothing to add.
		orginDDArray	= new ArrayList();
	}
	public static void main(String args[])
	{
	 	PepPrsConnsTest pptest = new PepPrsConnsTest(args);
		Hashtable data = new Hashtable();
		try
		{
			// Standalone run that repeats the collection every second until an exception stops it.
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
