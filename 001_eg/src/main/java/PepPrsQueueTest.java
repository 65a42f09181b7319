/*
 * Runs the process scheduler script with the pq command and reports running, pending, cancelled
 * and total counts per user, process instance and process type. computeMeasures skips output up to
 * the dashed separator and parses each seven-column row. Rows that share a key are summed in a
 * local Hashtable, and then one four-value measure is added per key. convertDouble turns any
 * unparsable column into 0, so a bad value does not drop a row. The constructor must run first, as
 * it fixes the command line and environment.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class PepPrsQueueTest extends GenericTest
{
	private String psAdmin_home = "";
	private String domain 		= "";
	private String cmd 			= "";
	private String exeCmc 		= "";
	private String debugFlag    = "";
	private	String sys_OS       = "" ;
	
	private String[] envp = null;

	private boolean debug = false;


	/**
	*method to initialize from the teslet description
	*/
	public PepPrsQueueTest(String[] args)
	{
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;
		psAdmin_home = getValueForParam("psAdmin_home");
		domain       = getValueForParam("domain");
		debugFlag    = getValueForParam("debug");
		envp = new String[2];
		// A missing home or domain, or the word NULL or none in any case, becomes an empty
		// argument.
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
		cmd = "pq";
		sys_OS = System.getProperty("os.name").toUpperCase();
		// Windows runs the batch file under lib; other systems run the shell script under bin with
		// envp as the process environment.
		if(sys_OS.trim().startsWith("WIN"))
		{
			psAdmin_home = psAdmin_home.replace('/','\\');
			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat "+psAdmin_home+" "+domain+" "+cmd;
		}
		else
		{
			psAdmin_home = psAdmin_home.replace('\\','/');
			//environment passed to the script
			envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh "+psAdmin_home+" "+domain+" "+cmd;
		}
	}

	/**
	*method to compute the measure
	*/
	public void computeMeasures(Hashtable data)
	{
		int myCounter = 0;
		ArrayList measureList = new ArrayList();
		ArrayList outputList  = new ArrayList();
		Hashtable queueList = new Hashtable();
		EgUtilities obj = EgUtilities.createInstance();

		if(sys_OS.trim().startsWith("WIN"))
			outputList = obj.getExecOutputLines(exeCmc);
		else
			outputList = obj.getExecOutputLinesForUnix(exeCmc,envp);

		if (outputList == null || outputList.size() == 0)
		{
			logToErrorFile("Error:","PepPrsQueueTest.computeMeasures","output is null:"+targetHost+" reportingName:"+reportingName);
			System.out.println("[PepPrsQueueTest] Error in executing the command ..."+exeCmc);
			return;
		}

		ArrayList pgData = (ArrayList)outputList.get(0);

		if (pgData == null || pgData.size() == 0)
		{
			logToErrorFile("Error:","PepPrsQueueTest.computeMeasures","output is null:"+targetHost+" reportingName:"+reportingName);
			return;
		}

		// myCounter ends one past the dashed line, so rows start right after it; if there is no
		// such line, nothing is parsed and no measures are added.
		String line = "" ;
		//find the line at which -------- starts
		for(int i=0; i<pgData.size(); i++)
		{
			line = (String)pgData.get(i);
			myCounter++;
			if(line.startsWith("---------"))
				break;
		}

		try
		{
			for(int i=myCounter; i<pgData.size(); i++)
			{
				line = (String)pgData.get(i);

				// Blank lines and a lone > are skipped.
				if( line != null && line.trim().length() != 0 && !line.trim().equals(">") && line != null && line.trim().length() > 0)
				{
					String lkey = "";
					String userid = "";
					String process_instance = "";
					String process_type = "";
					String running = "";
					String pending = "";
					String cancelled = "";
					String total = "";

					StringTokenizer st = new StringTokenizer(line.trim()," ");
					st.countTokens();

					// Columns are user, process instance, running, pending, cancelled, total and
					// type. A row with any other token count leaves every field empty, so it is
					// filed under the key ## with all four values 0, because convertDouble maps an
					// empty string to 0.
					if(st.countTokens() == 7 )
					{
						userid					= st.nextToken();
						process_instance					= st.nextToken();
						running					= st.nextToken();
						pending					= st.nextToken();
						cancelled					= st.nextToken();
						total 					= st.nextToken();
						process_type					= st.nextToken();
					}
					// Key example: user PS, instance 12 and type SQR give PS#12#SQR.
					lkey =   userid + "#" + process_instance + "#" + process_type;
					double running_value =   convertDouble(running);
					double pending_value =   convertDouble(pending)  ;
					double cancelled_value =  convertDouble(cancelled) ;
					double total_value 			= convertDouble(total);
					
					//Populating the Queue values

					if (queueList.containsKey(lkey) )
					{
						// Rows with the same key are summed value by value, so running counts of 1
						// and 2 give 3 for that key.
						ArrayList valueList = (ArrayList) queueList.get(lkey);
						double value_running =   ((Double)valueList.get(0)).doubleValue();
						double value_pending =   ((Double)valueList.get(1)).doubleValue();
						double value_cancelled =   ((Double)valueList.get(2)).doubleValue();
						double value_total =   ((Double)valueList.get(3)).doubleValue();
							
						ArrayList list = new ArrayList();
						list.add(new Double(running_value+value_running )) ;
						list.add(new Double(pending_value+value_pending )) ;
						list.add(new Double(cancelled_value+value_cancelled )) ;
						list.add(new Double(total_value+value_total )) ;
						queueList.put(lkey,list);
					}
					else
					{
						ArrayList qlist = new ArrayList();
						qlist.add(new Double(running_value)) ;
						qlist.add(new Double(pending_value)) ;
						qlist.add(new Double(cancelled_value)) ;
						qlist.add(new Double(total_value)) ;
						queueList.put(lkey,qlist);
					}

				}
			}


			// Keys come back in Hashtable order, not row order. Each key is written to the
			// inherited info field before its four values are added.
			if (queueList != null)
			{
				Enumeration enum1 = queueList.keys();

				while(enum1.hasMoreElements())
				{
					info = (String)enum1.nextElement();
					measureList =(ArrayList)queueList.get(info);
					
					System.out.println("[PepPrsQueueTest]info====>"+info+"value===>"+measureList);
					addNewMeasure(info, measureList);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:","PepPrsQueueTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+e.toString());
		}


	}

	/**
	 * Returns 0 for any text that does not parse as a double, including the empty string; a null
	 * val also gives 0 because the exception is caught.
	 */
	private double convertDouble(String val)
	{
		double retVal =0;
		try{
			retVal = Double.parseDouble(val);
		}catch(Exception e)
		{
			retVal = 0;
		}
		return retVal;
	}

	public static void main(String args[])
	{
	 	PepPrsQueueTest pptest = new PepPrsQueueTest(args);
		Hashtable data = new Hashtable();
		// One collection runs before the loop, and the loop then repeats it every second.
		pptest.computeMeasures(data);
		try
		{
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
