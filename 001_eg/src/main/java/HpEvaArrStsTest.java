/*
 * Runs an evaperf "as" command against the configured arrays and reports one measure of two values
 * for each data row it prints. The constructor reads and normalizes the parameters. It then calls
 * createBatchFile, which writes a script under the install's lib directory: a shell script when
 * the OS name marks a Unix-like system, and a batch file otherwise. computeMeasures builds the
 * same path again, runs the script through EgUtilities and parses the rows that follow the dashed
 * separator line. The quoting helpers escape the path and each array name for the target shell.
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
 * Title:        HP EvaArrSts
 * 
 */

public class HpEvaArrStsTest extends GenericTest
{
	EgUtilities egu = null;
	String evaPerfPath = "";
	String debugFlag = "";
	String arrayName = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	String sys_OS = null;
	
	boolean debug = false;
	/**
	 * Default of 15, used when the timeout parameter is missing, blank or not a valid long. Only
	 * the Windows execution path passes it on.
	 */
	long timeout = 15;

    public HpEvaArrStsTest(String args[]) 
    {
		super(args);
		setMeasureCount(2);
		
		//read command line arguments
		evaPerfPath = getValueForParam("EvaPerfLocation");
		String tmout = getValueForParam("timeout");
		debugFlag = getValueForParam("debug");		
		arrayName = getValueForParam("ArrayName");
		rptName = reportingName;
		
		egu = EgUtilities.createInstance();
			
		if (debugFlag == null) debug = false;
		// Debug output is on only for "true" or "yes", in any case; any other value, including
		// null, leaves it off.
		if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") ||  debugFlag.equalsIgnoreCase("yes") ) ) 
			debug = true;
		
        // Doubles every backslash before the path goes into the script; for example C:\Eva becomes
        // C:\\Eva.
        if (evaPerfPath == null) evaPerfPath = "";
		else    evaPerfPath = replace(evaPerfPath, "\\", "\\\\");
		
		if (arrayName == null) arrayName = "";
		// Turns a comma-separated list into a space-separated one, so that quoteArgs later quotes
		// each name as its own argument. For example, eva1,eva2 becomes eva1 eva2. A string whose
		// only comma is at index 0 is left unchanged.
		if ( arrayName.indexOf(",") > 0 ) arrayName = replace(arrayName, ",", " ");
        
        if (tmout == null || tmout.trim().length() == 0) timeout = 15;
        else
        {
            try{ timeout=Long.parseLong(tmout); }
            catch(Exception e){ timeout = 15; }
        }

		sys_OS = System.getProperty("os.name");    
	    
    	// Without an OS name no script is written, because createBatchFile needs sys_OS to pick
    	// the script type.
    	if (sys_OS == null )
		{
			logToErrorFile("Error", "HpEvaArrStsTest.constructor", "Operating System Name not Found");
			return;
		}
		
		sys_OS = sys_OS.toUpperCase();
		
		// The script file name is install dir + "/lib/" + reportingName + "AS" + extension.
		// computeMeasures builds the same name, so the two must stay in step.
		if (!createBatchFile())
		{
			logToErrorFile("Error", "HpEvaArrStsTest", "Batch File not created");
			return;		
		}
		else if (debug)  System.out.println("[HpEvaArrStsTest] Batch File created successfully");
	} 


    
    public void computeMeasures(Hashtable params)
	{
		Object oo = null;
		
		ArrayList values = null;
		boolean found = false;
		String line = "";
				
		double on = -5, cl = -5;
		
		if (debug) 
		{
		 	System.out.println("[HpEvaArrStsTest] Configured Array Name ==> " + arrayName);
			System.out.println("[HpEvaArrStsTest] Command Executing ");
		}
		// Set by createBatchFile; the Windows branch below passes it to getExecOutputLines along
		// with the timeout.
		procName = tmpCmd;

		if (debug) System.out.println("[HpEvaArrStsTest]==> Going to invoke getExecuteOutputLines() " + new Date()); 
		
        ArrayList outArray = null;
        String scriptName = EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".bat";
        // Same OS test as in createBatchFile, so the .sh or .bat chosen here matches the file that
        // was written.
        if ( sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 ||
            sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
            
            scriptName = EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".sh";
            outArray = egu.getCommandOutputLines(scriptName, true, true);
        }
        else { 
        	if (debug) outArray =  egu.getExecOutputLines(scriptName, timeout, procName,true);
        	else outArray =  egu.getExecOutputLines(scriptName, timeout, procName);
        }
        	
        
        if (debug) System.out.println("[HpEvaArrStsTest]==> Executed getExecuteOutputLines() successfully" + new Date());
		
        if (outArray == null) {
			logToErrorFile("Error", "HpEvaArrStsTest.execCommand", "Command Output is NULL");
			return;
		}
		
		// The result holds two lists: index 0 is the output lines and index 1 is the error lines.
		// Any error line aborts the run with no measures.
		ArrayList errorArray = (ArrayList) outArray.get(1);
		outArray= (ArrayList) outArray.get(0);
		
		if (errorArray!= null && errorArray.size() > 0) 
		{
			System.out.println("[HpEvaArrStsTest] Command Execution Failed " + errorArray);
			logToErrorFile("Error", "HpEvaArrStsTest.execCommand", 
						"Command execution error " + errorArray);
			return;
		}		
		
		try 
		{
			if (debug)
			{
				System.out.println("[HpEvaArrStsTest]=================COMMAND OUTPUT=====================");					
				for (int i =0; i< outArray.size(); i++ )
				{
					String s = (String) outArray.get(i);
					System.out.println( s );

				}		
				System.out.println("[HpEvaArrStsTest]==================OUTPUT END=======================");					
				System.out.println();
			}
			
			
			for (int i =0; i< outArray.size(); i++ )
			{
				line = (String) outArray.get(i);
				if ( line.trim().length() == 0 ) continue;
				
				// data rows follow the dashed separator line
				if ( line.startsWith("--")) 
				{
					found = true;
					values = new ArrayList();
					continue;
				}

				// Every non-blank line after the first "--" line is a data row. A row with fewer
				// than two tokens throws from nextToken. The catch below logs it, and the rows
				// after it are not processed.
				if (found)
				{
					values = new ArrayList();
					StringTokenizer tkn = new StringTokenizer(line, " ");

					// For a row "12 3", the measure added is [12.0, 3.0]. A token that is not
					// numeric becomes -5.
					on = getValue(tkn.nextToken().trim());	
					cl = getValue(tkn.nextToken().trim());	

					values.add( new Double(on) );
					values.add( new Double(cl) );

					if (debug) System.out.println("[HpEvaArrStsTest] ==> " + values);
					addNewMeasure(values);
				}    							
			}
		}
		catch (Exception e) {
			logToErrorFile("Error", "[HpEvaArrStsTest].computeMeasures", e.toString());
		}
	}
	
	public double getValue(String str)
	{
		// Returns -5 for any text Double.parseDouble rejects, including null.
		double d = -5;
		try {
			d = Double.parseDouble(str);
		} catch (Exception e){ d = -5; }
		return d;
	}
	

	private boolean createBatchFile()
	{
		// Built for every OS, but only the Windows execution path in computeMeasures uses it.
		tmpCmd = "evaperf as -sz "+ arrayName + " -nots";

		PrintWriter out = null;
		Object oo = null;
		ArrayList errorArray = null;
		String pmonLoc = "";
		boolean created = false;

		try
		{ 
			if ( sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 ||
	            sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) 
	        {
	            out = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".sh"));
	        	out.println("\n#!/bin/sh");
				out.println(evaPerfPath.length() == 0 ? "cd " : "cd " + quoteArg(evaPerfPath, true));
				// Each array name is single-quoted on its own, so a name with spaces or shell
				// characters stays one argument.
				out.println("evaperf as -sz " + quoteArgs(arrayName, true) + " -nots");
				oo = null;

				// Makes the script executable. Any error output here ends the method with false.
				String comm= "chmod 755 "+ EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".sh";
				ArrayList arr = egu.getExecOutputLines(comm);
				if ( arr != null ) {
					errorArray = (ArrayList) arr.get(1);
					if (errorArray!= null && errorArray.size() > 0) {
						logToErrorFile("Error", "HpEvaArrStsTest.execCommand", "Shell Script File permission error "+errorArray);
						return created;
					}
				}
				comm = null; 
				
				// Success is decided by whether the file exists afterwards, not by the write
				// itself.
				if ( (new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".sh")).exists())
					created = true;
	        	
	        }
	        else
		    {
				// Double quotes and line breaks cannot be escaped inside the double-quoted batch
				// arguments that quoteArg produces. Such input is rejected, so no .bat file is
				// written.
				if (!isBatchArg(evaPerfPath) || !isBatchArg(arrayName))
				{
					logToErrorFile("Error", "HpEvaArrStsTest.getMeasures", 
						"Batch file creation problem: invalid characters in EvaPerfLocation or ArrayName");
					return created;
				}
				out = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".bat"));
				out.println(evaPerfPath.length() == 0 ? "cd /D " : "cd /D " + quoteArg(evaPerfPath, false));
				out.println("evaperf as -sz " + quoteArgs(arrayName, false) + " -nots");
				
				if ( (new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "AS" + ".bat")).exists())
					created = true;
			}
			out.close();
		}
		catch (Exception e) 
		{ 	
			logToErrorFile("Error", "HpEvaArrStsTest.getMeasures", 
				"Batch file creation problem " + e.toString()); 
			return created;
		}
		finally
		{
			try{
				if (out !=null) out.close();
				out = null; oo = null; pmonLoc = null;
				// This return runs on every path through the method, so the result is always the
				// created flag as it stands here.
				return created;
			}
			catch(Exception e) { return false; }
		}
	}
	
	private static boolean isBatchArg(String s)
	{
		return s.indexOf('"') < 0 && s.indexOf('\r') < 0 && s.indexOf('\n') < 0;
	}

	private static String quoteArg(String s, boolean unix)
	{
		// On Unix, each embedded single quote is written as '\'' so that it ends, escapes and
		// reopens the quoting; for example it's becomes 'it'\''s'. On Windows, % is doubled so the
		// batch file does not expand it; for example 50% becomes "50%%".
		if (unix) return "'" + replace(s, "'", "'\\''") + "'";
		return "\"" + replace(s, "%", "%%") + "\"";
	}

	private static String quoteArgs(String args, boolean unix)
	{
		StringBuffer buf = new StringBuffer();
		// Splits on spaces and tabs, drops empty tokens and joins the quoted tokens with single
		// spaces. For example, on Unix "a  b" becomes 'a' 'b'.
		StringTokenizer tkn = new StringTokenizer(args, " \t");
		while (tkn.hasMoreTokens())
		{
			if (buf.length() > 0) buf.append(' ');
			buf.append(quoteArg(tkn.nextToken(), unix));
		}
		return buf.toString();
	}

	public static final String replace(String source, String sFrom, String sTo)
	{
		StringBuffer buf = new StringBuffer(source);
		int len = sFrom.length();
		int inilen = source.length();
		int ind = inilen;

		// Searches the unchanged source from the end backwards and edits buf from the rightmost
		// match leftwards. Earlier match positions therefore stay valid, and inserted text is
		// never searched again. For example, "a,b,c" with "," to " " replaces index 3 and then
		// index 1, giving "a b c".
		while ((ind = source.lastIndexOf(sFrom, ind - 1)) > -1)
		{
			buf.replace(ind, ind + len, sTo);
		}
		return buf.toString();
	}

	public static void main(String[] args) {
		// Standalone entry point that runs a single measurement with empty parameters.
		new HpEvaArrStsTest( args ).computeMeasures( new Hashtable() );
	}
}
