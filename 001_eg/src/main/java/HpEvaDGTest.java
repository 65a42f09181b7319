import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class computes the disk group statistics for HP EVA SAN <br>
 * The created instance name starts with disk group name
 *                       
 */

public class HpEvaDGTest extends GenericTest
{
	EgUtilities egu;
	String evaPerfPath = "";
	String debugFlag = "";
	String arrayName = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	boolean debug = false;
	String sys_OS = null;
	long timeout = 15;

	/**
	 * This constructor invoke its super class and initialize required instance variables
	 * @param	args	Array of String, containing all test parameters 
	 */
	public HpEvaDGTest(String[] args)
	{
		super(args);
		// Each disk group row yields eight values in the order added in computeMeasures.
		setMeasureCount(8);
		evaPerfPath = getValueForParam("EvaPerfLocation");
		String timeoutStr = getValueForParam("timeout");
		debugFlag = getValueForParam("debug");
		arrayName = getValueForParam("ArrayName");
		rptName = reportingName;
		egu = EgUtilities.createInstance();
		if(debugFlag == null) {
			debug = false;
		}
		if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		if(evaPerfPath == null) {
			evaPerfPath = "";
		}
		else {
			// Each backslash in the path is doubled before it is written into the script.
			evaPerfPath = replace(evaPerfPath, "\\", "\\\\");
		}
		if(arrayName == null) {
			arrayName = "";
		}
		// A comma-separated list of array names becomes space-separated, so quoteArgs quotes each
		// name as a separate argument.
		if(arrayName.indexOf(",") > 0) {
			arrayName = replace(arrayName, ",", " ");
		}
		// The timeout falls back to 15 when it is blank or not a whole number.
		if(timeoutStr == null || timeoutStr.trim().length() == 0) {
			timeout = 15;
		}
		else {
			try {
				timeout = Long.parseLong(timeoutStr);
			}
			catch(Exception e) {
				timeout = 15;
			}
		}
		sys_OS = System.getProperty("os.name");
		if(sys_OS == null) {
			logToErrorFile("Error","HpEvaDGTest.constructor","Operating System Name not Found");
			return;
		}
		sys_OS= sys_OS.toUpperCase();
		// The script is generated once here, and every later poll runs that same file.
		if(! createBatchFile()) {
			logToErrorFile("Error","HpEvaDGTest","Batch File not created");
			return;
		}
		if(debug) {
			System.out.println("[HpEvaDGTest] Batch File created successfully");
		}
	}	//End of HpEvaDGTest() constructor


	/** 
	 * This method fetches the measures and updates the measures hashtable
	 * @param	measures	Instance of Hashtable
	 */
	public void computeMeasures(java.util.Hashtable measures)
	{
		ArrayList cmdOutput = null;
		boolean headerFound = false;
		String lineStr = "";
		double freeSpace = -5;
		double usedSpace = -5;
		double reservedSpace = -5;
		double usePercent = -5;
		double physSize = -5;
		double hotSpare = -5;
		double availCapacity = -5;
		double sparePct = -5;
		//Execute the generated batch/shell script and collect its output to be parsed
		if(debug) {
			System.out.println("[HpEvaDGTest] Configured Array Name ==> "+ arrayName);
			System.out.println("[HpEvaDGTest] Executing Batch File");
		}
		procName = tmpCmd;
		if(debug) {
			System.out.println("[HpEvaDGTest]==> Going to invoke getExecuteOutputLines() "+ new Date());
		}
		// The script name is built from the reporting name and the suffix DG, so it must match the
		// name used in createBatchFile.
		String batFile = EgInstallInfo.getInstallDir() + "/lib/"+ rptName + "DG" + ".bat";
		if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
			batFile = EgInstallInfo.getInstallDir() + "/lib/"+ rptName + "DG" + ".sh";
			cmdOutput = egu.getCommandOutputLines(batFile, true, true);
		}
		else {
			if(debug) {
				cmdOutput = egu.getExecOutputLines(batFile, timeout, procName, debug); 
			}
			else {
				cmdOutput = egu.getExecOutputLines(batFile, timeout, procName); 
			}
		}
		if(debug) {
			System.out.println("[HpEvaDGTest]==> Executed getExecuteOutputLines() successfully"+ new Date());
		}
		if(cmdOutput == null) {
			logToErrorFile("Error","HpEvaDGTest.execCommand","Command Output is NULL");
			return;
		}
		// Index 0 is treated as the command's output lines and index 1 as its error lines, so any
		// content at index 1 aborts the poll.
		ArrayList stdErr = (ArrayList)cmdOutput.get(0);
		ArrayList stdOut = (ArrayList)cmdOutput.get(1);
		if(stdOut != null && stdOut.size() > 0) {
			System.out.println("[HpEvaDGTest] Command Execution Failed "+ stdOut);
			logToErrorFile("Error","HpEvaDGTest.execCommand","Command execution error "+stdOut);
			return;
		}
		try {   
			if(debug) {
				System.out.println("HpEvaDGTest=================COMMAND OUTPUT=====================");
				for(int i=0;i<stdErr.size();i++) {
					String pline = (String)stdErr.get(i);
					System.out.println(pline);
				}
				System.out.println("HpEvaDGTest==================OUTPUT END=======================");
				System.out.println();
			}

			for(int i=0;i<stdErr.size();i++) {
				lineStr = (String)stdErr.get(i);
				if(lineStr.trim().length() == 0) {
					continue;
				}
				// Lines before the "--" separator are headings; only lines after it are parsed as
				// disk group rows.
				if(lineStr.startsWith("--")) {
					headerFound = true;
				}
				else if(headerFound) {
					ArrayList tmpData = new ArrayList();
					StringTokenizer tokens = new StringTokenizer(lineStr," ");
					// Columns are split on spaces, so a disk group name containing a space would
					// shift every later column.
					String instance = tokens.nextToken().trim();
					availCapacity = getValue(tokens.nextToken().trim());                      // capacity
					// The third and the last column are skipped.
					tokens.nextToken();
					freeSpace = getValue(tokens.nextToken().trim());
					reservedSpace = getValue(tokens.nextToken().trim());
					physSize = getValue(tokens.nextToken().trim());                          // physical capacity
					usedSpace = getValue(tokens.nextToken().trim());
					usePercent = getValue(tokens.nextToken().trim());
					hotSpare = getValue(tokens.nextToken().trim());
					sparePct = getValue(tokens.nextToken().trim());
					// If a row has too few columns, nextToken throws, the catch below logs it, and
					// the remaining rows are not processed.
					tokens.nextToken();
					tmpData.add(new Double(freeSpace));
					tmpData.add(new Double(usedSpace));
					tmpData.add(new Double(reservedSpace));
					tmpData.add(new Double(usePercent));
					tmpData.add(new Double(physSize)); 
					tmpData.add(new Double(hotSpare));
					tmpData.add(new Double(availCapacity));
					tmpData.add(new Double(sparePct)); 
					if(debug) {
						System.out.println("[HpEvaDGTest] ==>"+ instance + " ==> "+ tmpData);
					}
					addNewMeasure(instance, tmpData);
				}
			} //End of for(int i=0;i<stdErr.size();i++)
		}
		catch(Exception e) {
			logToErrorFile("Error","[HpEvaDGTest].computeMeasures",e.toString());
		}
	}	//End of computeMeasures()



	/**
	 * This method fetch double value from given string
	 * @param	valStr	String value
	 * @return	value	double value
	 */
	public double getValue(String valStr)
	{
		double retVal = 0;
		try {
			retVal = Double.parseDouble(valStr);
		}
		catch(Exception e) {
			// Any text that does not parse as a number becomes -5, the same unavailable marker
			// used elsewhere.
			retVal = -5;
		}
		return retVal;
	}	//End of getValue()

	/**
	 * This method creates the batch/shell script file, which runs evaperf for the configured array
	 * @return	true	if file created else false
	 */
	private boolean createBatchFile()
	{
		boolean unix = sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0;
		// The evaperf command is shared with computeMeasures through tmpCmd, which serves as the
		// process name on Windows.
		tmpCmd = "evaperf pdg -sz " + quoteArgs(arrayName, unix) + " -nots";
		// An empty path is left unquoted, so the script gets a bare cd.
		String cdPath = evaPerfPath.length() > 0 ? quoteArg(evaPerfPath, unix) : evaPerfPath;
		boolean isFileCreated = false;
		PrintWriter pw = null;
		String err_message = "";
		try {
			if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+
						rptName + "DG" + ".sh"));
				// The leading newline puts the shebang on the second line of the file.
				pw.println("\n#!/bin/sh");
				pw.println("cd "+ cdPath);
				pw.println(tmpCmd);
				ArrayList cmdOutput = null;
				String cmndToExecute = "chmod 755 "+ EgInstallInfo.getInstallDir() + "/lib/"+
				rptName + "DG" + ".sh";
				// chmod runs while the writer is still open, so the script body may not be flushed
				// to disk yet.
				cmdOutput = egu.getExecOutputLines(cmndToExecute);
				if(cmdOutput != null) {
					ArrayList stdErr = (ArrayList)cmdOutput.get(1);
					if(stdErr != null && stdErr.size() > 0) {
						logToErrorFile("Error","HpEvaDGTest.execCommand","Shell Script File permission error "+stdErr);
						return false;
					}
				}
				File fl = new File(EgInstallInfo.getInstallDir() + "/lib/"+
						rptName + "DG" + ".sh");
				// Success is reported from the file's existence, not from whether the write
				// succeeded.
				if(fl.exists()) {
					isFileCreated = true;
				}
			}
			else {
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+
						rptName + "DG" + ".bat"));
				pw.println("cd /D "+ cdPath);
				pw.println(tmpCmd);
				File fl = new File(EgInstallInfo.getInstallDir() + "/lib/"+
						rptName + "DG" + ".bat");
				if(fl.exists()) {
					isFileCreated = true;
				}
			}
			pw.close();
		} 		
		catch(Exception e) 
		{
			err_message = "Batch file creation problem " + e.toString();
			logToErrorFile("Error","HpEvaDGTest.getMeasures", err_message);          
			return false;     
		}//end of catch
		finally {
			try {
				if(pw != null) {
					pw.close();
				}
			}
			catch(Exception e) {return false;}
		}
		return isFileCreated;
	}	//End of createBatchFile()

	/**
	 * Quotes a single argument for the shell script or batch file
	 * @param	value	argument value
	 * @param	unix	true for a shell script, false for a batch file
	 * @return	quoted argument
	 */
	private String quoteArg(String value, boolean unix)
	{
		if(unix) {
			// In single quotes, an embedded quote is closed, escaped and reopened; for example
			// it's becomes 'it'\''s'.
			return "'" + replace(value, "'", "'\\''") + "'";
		}
		// For the batch file, double quotes are removed and % is doubled so cmd does not expand
		// variables.
		return "\"" + replace(replace(value, "\"", ""), "%", "%%") + "\"";
	}	//End of quoteArg()

	/**
	 * Quotes each space separated argument for the shell script or batch file
	 * @param	values	space separated arguments
	 * @param	unix	true for a shell script, false for a batch file
	 * @return	quoted arguments separated by spaces
	 */
	private String quoteArgs(String values, boolean unix)
	{
		StringBuffer sb = new StringBuffer();
		// Consecutive spaces produce no empty arguments, and an empty input returns "".
		StringTokenizer tokens = new StringTokenizer(values, " ");
		while(tokens.hasMoreTokens()) {
			if(sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(quoteArg(tokens.nextToken(), unix));
		}
		return sb.toString();
	}	//End of quoteArgs()

	/**
	 * Replaces a sequence of characters in a string with another set of characters.
	 *
	 * @param str  A string to search and replace in.
	 * @param from The string to search for.
	 * @param to   The string to replace search matches with.
	 *
	 * Example:
	 * String result = replace("peanuts and jelly", "and", "&");
	 * result contains: "peanuts & jelly"
	 **/
	public static final String replace(String str, String from, String to) {
		StringBuffer sb = new StringBuffer(str);
		int len1 = from.length();
		int i = str.length();
		// Scanning backwards from the end means replaced text is never searched again, so a
		// replacement that contains from cannot loop.
		while ((i=str.lastIndexOf(from, i - 1)) > -1) {
			sb.replace(i, i + len1, to);
		}
		return sb.toString();
	}	//End of replace()

	/**
	 * This is the Main method
	 * @param	args	No arguments required
	 */
	public static void main(String args[])
	{
		HpEvaDGTest ct = new HpEvaDGTest(args);
		Hashtable measures = new Hashtable();
		ct.computeMeasures(measures);
	}	//End of main()
}	//End of HpEvaDGTest class
