/*
 * Writes a small script that runs "evaperf vdg -sz <array> -nots" from the configured EvaPerf
 * directory. Each computeMeasures call then runs that script and turns every data row of its
 * output into nine numeric measures, keyed by a name built from the row's first column and its
 * controller columns. The constructor must finish first: it reads the parameters, cleans up the
 * path and array name, uppercases the OS name and writes a .sh file on Unix-like systems or a .bat
 * file otherwise. When an SSSU location, user name or password is set, the helper's controller
 * list is used to rename the first controller column.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class executes command on HpEvaSan storage arrays for VDisk group details
 */
public class HpEvaVDiskGrpTest extends GenericTest
{
	/**
	 * Filled from EgHpEvaSanHelper.getter when discovery is on. ctlrNameMapping reads it in steps
	 * of three: the value to match is at index i and the name to report is at index i-1.
	 */
	private ArrayList mapList=new ArrayList();
	/**
	 * Recomputed on every computeMeasures call, so it follows the current SSSU location, user name
	 * and password values.
	 */
	private boolean isDiscover=false;
	/**
	 * Stays null if the constructor returns early, which happens when the OS name is missing or
	 * the script could not be written.
	 */
	private EgHpEvaSanHelper sanhelper=null;

	/** EGurkha's utilities - it will be used for command execution */
	EgUtilities egu ;

	/**just member variable, path of HpEvaSan Performance Collection utility*/
	String evaPerfPath="";

	/** Flag for debugging */
	String debugFlag="";

	/** just member variable- will be assigned to alias Name of the Array*/
	String arrayName="";

	/** just member variable- will be assigned to REPORTING NAME of the Array*/
	String rptName="";

	/** just member variable - will be assigned to process name/command name*/
	String procName="";

	/** the evaperf command written to the script file*/
	String tmpCmd="";

	/** for storing debugging flag*/
	boolean debug=false;

	/** Operating System name */
	String sys_OS=null;

	/** maximum timeout for command execution*/
	long timeout=15;

	/** SSSU location */
	String sssulocation="";

	/** User Name for SSSU */
	String username="";

	/** Password for SSSU */
	String password="";


	/**
	 * Creates a new instance of HpEvaVDiskGrpTest
	 */
	public HpEvaVDiskGrpTest (String[] args)
	{
		super (args) ;
		// Nine, matching the nine values added for each output row in computeMeasures.
		setMeasureCount(9);

		//getting the configured values from parameters
		evaPerfPath=getValueForParam("EvaPerfLocation");
		// Parsed below; a blank or unparsable value falls back to 15.
		String valueForParam=getValueForParam("timeout");
		debugFlag=getValueForParam("debug");
		arrayName=getValueForParam("ArrayName");

		sssulocation=getValueForParam("SSSULocation");
		username=getValueForParam("username");
		password=getValueForParam("password");

		//assigning reporting name to rptName!
		rptName = reportingName ;
		egu = EgUtilities.createInstance() ;
		//setting the debugging
		if(debugFlag==null)
		{
			debug=false;
		}
		if(debugFlag!=null)
		{
			// Only "true" or "yes", in any case, turn debugging on; any other value leaves it
			// false.
			if(debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))
				debug=true;
		}

		if(evaPerfPath==null)
		{
			evaPerfPath="";
		}
		else
		{
			// Doubles every backslash, so C:\evaperf becomes C:\\evaperf.
			evaPerfPath=replace(evaPerfPath,"\\","\\\\");
		}

		if(arrayName==null)
			arrayName="";
		// A comma-separated list such as "A,B" becomes "A B", so the names reach the evaperf
		// command line as separate words.
		if(arrayName.indexOf(",")>0)
		{
			arrayName=replace(arrayName,","," ");
		}

		//setting the timeout
		if(valueForParam==null || valueForParam.trim().length()==0)
			timeout=15;
		else
		{
			try
			{
				// For example, "30" gives 30, while "abc" throws NumberFormatException and falls
				// back to 15.
				timeout=Long.parseLong(valueForParam);
			}
			catch(Exception ee)
			{
				timeout=15;
			}
		}
		//getting the operating system name
		sys_OS=System.getProperty("os.name");
		// Returning here leaves the script unwritten and sanhelper null.
		if(sys_OS==null)
		{
			logToErrorFile("Error", "HpEvaVDiskGrpTest.constructor", "Operating System Name not Found");
			return;
		}
		// Uppercased so the UNIX, LINUX, SOLARIS and SUNOS substring checks match; for example,
		// "Linux" becomes "LINUX".
		sys_OS=sys_OS.toUpperCase();

		//creating the batch or shell script file
			if(!createBatchFile())
		{
			logToErrorFile("Error", "HpEvaVDiskGrpTest", "Batch File not created");
			return;
		}

		if(debug)
			System.out.println("[HpEvaVDiskGrpTest] Batch File created successfully");
		// Reached only after the script file has been written.
		sanhelper=new EgHpEvaSanHelper(args);

	}

	/** method of the measurement and calculate actual measures
	* @param params The parameters that will be used by the test
	*/
	public void computeMeasures(Hashtable params)
	{
		Object measureValue = null ;
		String controllerName = "" ;
		String controllerName1 = "" ;
		double vdisk_basecontainerCount = -5.0 ;
		double vdisk_LunCount = -5.0 ;
		double vdisk_occupancy = -5.0 ;
		double totalCapacity = -5.0 ;
		double percentFullness = -5.0 ;
		double avail_capacity = -5.0 ;
		double snapshot_capacity = -5.0 ;
		double parent_capacity = -5.0 ;
		double log_capacity = -5.0 ;
		String line="";
		// Stays 0 until a line starting with "--" is seen, so every header line before the dashes
		// is skipped.
		int flag=0;
		if(debug)
		{
		System.out.println("[HpEvaVDiskGrpTest] Configured Array Name ==> "+arrayName);
		System.out.println("[HpEvaVDiskGrpTest] Command Executing ");
			}
		if(debug)
			System.out.println("[HpEvaVDiskGrpTest]==> Going to invoke getExecuteOutputLines() "+new Date());
		ArrayList outputLines  = null;
		ArrayList errorLines = null;
		// Must be the same path createBatchFile wrote: the install dir, then /lib/, then the
		// reporting name, then "VDG" and the extension.
		String scriptFile = EgInstallInfo.getInstallDir()+ "/lib/"+rptName+"VDG"+".bat";
		if ((sys_OS.indexOf("UNIX") >= 0) || (sys_OS.indexOf("LINUX") >= 0) || (sys_OS.indexOf("SOLARIS") >= 0) || (sys_OS.indexOf("SUNOS") >= 0))
		{
			scriptFile = EgInstallInfo.getInstallDir()+ "/lib/"+rptName+"VDG"+".sh";
			// Unix-like systems run the .sh file directly. Other systems pass the .bat path, the
			// timeout and tmpCmd to getExecOutputLines.
			ArrayList tmpLists = egu.getCommandOutputLines(scriptFile,true,true) ;
			outputLines=tmpLists;
		}
		else
		{
			
			if (debug)
			{
			ArrayList tmpLists = egu.getExecOutputLines(scriptFile,timeout,tmpCmd,debug) ;
			outputLines=tmpLists;
	}
	else
	{
		ArrayList tmpLists = egu.getExecOutputLines(scriptFile,timeout,tmpCmd) ;
		outputLines=tmpLists;
	}
		}
		if(debug)
			System.out.println("[HpEvaVDiskGrpTest]==> Executed getExecuteOutputLines() successfully"+new Date());
		if(outputLines==null)
		{
			logToErrorFile("Error", "HpEvaVDiskGrpTest.execCommand", "Command Output is NULL");
			return;
		}
		else
		{
			// The result is read as a two-element list, with output lines at index 0 and error
			// lines at index 1. Any error line ends the run before any measure is added.
			errorLines = (ArrayList)outputLines.get(1) ;
			outputLines = (ArrayList)outputLines.get(0) ;
			if(errorLines!=null && errorLines.size()>0)
			{
				System.out.println("[HpEvaVDiskGrpTest] Command Execution Failed "+errorLines);
				logToErrorFile("Error", "HpEvaVDiskGrpTest.execCommand", "Command execution error "+errorLines);
				return;
			}
		}

		// Any one of the three being non-empty turns discovery on. setData refreshes the helper
		// before getter is asked for the controller list.
		if((sssulocation!=null && sssulocation.length()>0) || (username!=null && username.length()>0)|| (password!=null && password.length()>0))
		{
			isDiscover=true;
			if(sanhelper!=null)
				sanhelper.setData();
		}
		else
			isDiscover=false;
		if(debug)
		System.out.println("[HpEvaVDiskGrpTest]-isDiscover : "+isDiscover);
		try
		{
			if(debug)
			{
				//printing the command output lines!
				System.out.println("HpEvaVDiskGrpTest=================COMMAND OUTPUT=====================");
				for(int i=0;i<outputLines.size();i++)
				{
					line=(String)outputLines.get(i);
					System.out.println(line);
				}
				System.out.println("HpEvaVDiskGrpTest==================OUTPUT END=======================");
				System.out.println();
			}

			//method for getting the controller information
			if(isDiscover)
				mapList=EgHpEvaSanHelper.getter(arrayName,"CONTROLLER","");
			//method for computing the measures
			ArrayList measureValues = null ;
			String measureName = "" ;
			String vdiskgraph = "" ;
			StringTokenizer st = null ;
			line="";
			for(int i=0;i<outputLines.size();i++)
			{
				line=(String)outputLines.get(i);
				// Blank lines are skipped before the dash check, so they neither start the data
				// section nor get split into tokens.
				if(line.trim().length()==0)
					continue;
				//data lines start after the dashed header line
				if(line.startsWith("--"))
					flag=1;
				else if(flag!=0)
					{
						measureValues = new ArrayList() ;
						// Columns are separated by spaces: column 1 is the name, columns 2 to 10
						// are the nine values in measure order, columns 11 to 13 are skipped, and
						// columns 14 and 15 are the controllers. A row with fewer tokens throws
						// NoSuchElementException, which ends the whole loop; rows already added
						// remain.
						st=new StringTokenizer(line," ");
						vdiskgraph = st.nextToken().trim();
						// getValue turns a non-numeric token into -5.0 instead of failing the row.
						double basedisks_req_reads = getValue(st.nextToken().trim());
						double basedisks_req_writes = getValue(st.nextToken().trim());
						double basedisks_avg_read_latency = getValue(st.nextToken().trim());
						double basedisks_avg_write_latency = getValue(st.nextToken().trim());
						double basedisks_kB_read = getValue(st.nextToken().trim());
						double basedisks_kB_written = getValue(st.nextToken().trim());
						double basedisks_queue_depth = getValue(st.nextToken().trim());
						double basedisks_util = getValue(st.nextToken().trim());
						double avg_queue_wait = getValue(st.nextToken().trim());
						measureValues.add(new Double(basedisks_req_reads)) ;
						measureValues.add(new Double(basedisks_req_writes)) ;
						measureValues.add(new Double(basedisks_avg_read_latency)) ;
						measureValues.add(new Double(basedisks_avg_write_latency)) ;
						measureValues.add(new Double(basedisks_kB_read)) ;
						measureValues.add(new Double(basedisks_kB_written)) ;
						measureValues.add(new Double(basedisks_queue_depth)) ;
						measureValues.add(new Double(basedisks_util)) ;
						measureValues.add(new Double(avg_queue_wait)) ;
						for(int j = 0 ; j < 3 ; j++)
							st.nextToken();
						controllerName = st.nextToken().trim() ;
						controllerName1 = st.nextToken().trim() ;
						String portName ="";
						// Without discovery, a row "vdg1 … c1 c2" is reported as "vdg1_c1_c2".
						// With discovery, only the first controller is kept after mapping, giving
						// "vdg1_<mapped name>".
						if(!isDiscover)
							portName=vdiskgraph+"_"+controllerName+"_"+controllerName1;
						else
						{
							controllerName = ctlrNameMapping(controllerName);
							portName = vdiskgraph+"_"+controllerName;
						}
						if(debug)
							System.out.println("[HpEvaVDiskGrpTest] ==>"+portName+" ==> "+measureValues);
						addNewMeasure(portName,measureValues);
					}
			}
		}
		catch(Exception e)
		{
			// Because the try wraps the whole loop, one bad row stops processing of every row
			// after it.
			System.out.println("[HpEvaVDiskGrpTest].computeMeasures : "+e.toString());
			e.printStackTrace();
		}
	}

	/** method for mapping the controller name in the evaperf output to the discovered controller name */
		private String ctlrNameMapping(String value)
		{
			try
			{
				String result=value;
				// A null or empty list returns the input unchanged.
				if(mapList!=null && mapList.size()!=0)
				{
				int size=mapList.size();
				String mapperValue="";
				// A value matches when it equals the tail of a candidate of the same length. For
				// example, "5678" matches "ID-12345678", and the trimmed entry just before that
				// candidate is returned. The first match wins.
				for(int i=1;i<=size;i=i+3)
				{
					mapperValue = (String)mapList.get(i);
					int mapperLength=mapperValue.length();
					int valueLength=value.length();
					if(valueLength<=mapperLength)
					{
					mapperValue=mapperValue.substring(mapperLength-valueLength);
					if(value.trim().equals(mapperValue))
					{
						result = (String)mapList.get(i-1);
						result=result.trim();
						break;
					}
					}
				}
				}
				// If nothing matches, the input value is returned unchanged.
				return result;
			}
			catch(Exception e)
			{
				// Any exception, such as reading past the end of the list, makes the method return
				// an empty string rather than the input.
				e.printStackTrace();
			}
			return "";
		}

	/** converts to Double value*/

	 public double getValue(String line)
	 {
		try
		{
		// For example, "12.5" gives 12.5, while "n/a" or null gives -5.0.
		return Double.parseDouble(line);
		}
		catch(Exception e)
		{
			return -5.0;
		}
  	 }

  	/** writes the script file that runs the evaperf command*/
  	private boolean createBatchFile( )
	{
		// Built here because computeMeasures also passes it to getExecOutputLines on non-Unix
		// systems.
		tmpCmd = "evaperf vdg  -sz "+arrayName+" -nots";
		boolean flag = false ;
		PrintWriter pw = null ;
		String command = "" ;
		try
		{
			if ((sys_OS.indexOf("UNIX") >= 0) || (sys_OS.indexOf("LINUX") >= 0) || (sys_OS.indexOf("SOLARIS") >= 0) || (sys_OS.indexOf("SUNOS") >= 0))
			{
				// FileWriter replaces any script already at this path.
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+ "/lib/"+rptName+"VDG"+".sh")) ;
				pw.println("\n#!/bin/sh") ;
				pw.println("cd "+evaPerfPath);
				pw.println(tmpCmd);
				StringBuffer cmdBuffnew = null ;
				String temppath = EgInstallInfo.getInstallDir() ;
				// Runs while the writer is still open; the file already exists because FileWriter
				// created it. Any chmod error line makes the method return false, and the finally
				// block still closes the writer.
				cmdBuffnew = new StringBuffer("chmod 755 "+temppath+"/lib/"+rptName+"VDG"+".sh") ;
				ArrayList tmpOutputLines = egu.getExecOutputLines(cmdBuffnew.toString()) ;
				if(tmpOutputLines!=null)
				{
					ArrayList errorLines = (ArrayList)tmpOutputLines.get(1) ;
					if(errorLines!=null && errorLines.size()>0)
					{
						logToErrorFile("Error", "HpEvaVDiskGrpTest.execCommand", "Shell Script File permission error "+errorLines);
						return false;
					}
				}
				// Success means only that the file exists; its content is flushed when pw is
				// closed.
				File shFile = new File(EgInstallInfo.getInstallDir()+ "/lib/"+rptName+"VDG"+".sh") ;
				if (shFile.exists())
					flag = true ;
			}
			else
			{
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+ "/lib/"+rptName+"VDG"+".bat")) ;
				pw.println("cd /D "+evaPerfPath);
				pw.println(tmpCmd);
				File batFile = new File(EgInstallInfo.getInstallDir()+ "/lib/"+rptName+"VDG"+".bat") ;
				if (batFile.exists())
					flag = true ;
			}
			pw.close() ;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "HpEvaVDiskGrpTest.getMeasures", "Batch file creation problem "+e.toString());
			flag = false ;
		}
		finally
		{
			// The finally block closes the writer on every path, including the early return after
			// a chmod error.
			try
			   {
					if (pw != null)
						pw.close() ;
			   }
			catch (Exception e) {flag = false ;}
		}
		return flag ;
	}

	/** replace string*/
	public static final String replace (String line, String oldString,
     String newString) {
    StringBuffer buf = new StringBuffer(line);
    int oLength = oldString.length();
    // Replaces from the end backwards so that each earlier index in line is still the right
    // position in buf. For example, replace("a,b,c", ",", " ") handles index 3, then index 1,
    // giving "a b c".
    int i = line.length();
    // replaces from the end so the earlier indexes stay valid
    while ((i = line.lastIndexOf(oldString, i - 1)) > -1) {
     buf.replace(i, i + oLength, newString);
    }
    return buf.toString();
   }//end replace(.,.,.)


	/**
	 * Runs one measurement with an empty parameter table.
	 */
	public static void main(String args[])
	{
		Hashtable params = new Hashtable() ;
			HpEvaVDiskGrpTest obj = new HpEvaVDiskGrpTest(args) ;
		obj.computeMeasures(params) ;
	}
}
