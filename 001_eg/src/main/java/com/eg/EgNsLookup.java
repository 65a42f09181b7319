/*
 * Turns an address into a short host name by running the system nslookup command chosen from the
 * ManagerOS value in the MISC_ARGS section of the manager's services file. convertToHostName
 * starts the process through executeProgram, which keeps the Process in a field and returns its
 * stdout and stderr readers, then parses the fourth stdout line and returns the first
 * dot-separated label of its value. Every path after a successful start ends in cleanup, which
 * destroys the process and drains and closes both readers. Any failure or unexpected output yields
 * null.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class EgNsLookup {

	Process process = null;
	String processStr = "";
	String hostIp;
	/**
	 * Index 0 holds the command's stdout and index 1 its stderr, as set by executeProgram and read
	 * by cleanup.
	 */
	BufferedReader[] temprd;

	private EgConfigInfo configInfo = new EgConfigInfo("manager");
	private IniFile discptr;
	private String serviceFile;
	private String osName;


	/**
	 * Only the services file is opened here; the OS setting is read on each convertToHostName
	 * call.
	 */
	public EgNsLookup(String ip) {

		hostIp = ip;

		serviceFile = configInfo.getServicesFile();
		discptr = new IniFile(serviceFile);

	}

	public String convertToHostName() {

		osName = discptr.getValue("MISC_ARGS","ManagerOS");

		// Any OS other than the three listed returns null before a process is started.
		if(osName.equalsIgnoreCase("WINDOWS")) processStr = "cmd /c nslookup ";
		else if(osName.equalsIgnoreCase("LINUX")) processStr = "/usr/bin/nslookup ";
		else if(osName.equalsIgnoreCase("SOLARIS")) processStr = "/usr/sbin/nslookup ";
		else return null;

		// only plain host names and addresses are passed on to the command line
		if (hostIp == null || !hostIp.matches("[A-Za-z0-9.:\\-]+")) return null;

		processStr = processStr + hostIp;


		temprd = executeProgram(processStr);

		// executeProgram returns null only when starting the command or wrapping its streams
		// throws.
		if(temprd == null) {
			if(process != null) 
				destroy(process);
			return null;
		}

		String hostNameStr="";

		if (temprd[0] != null) {
			try
			{
				String str;

				//skip first 3 lines
				str = temprd[0].readLine();
				str = temprd[0].readLine();
				str = temprd[0].readLine();

				// This fourth line is split on ':'; only the text between the first and second
				// colon is used.
				str = temprd[0].readLine();

				if(str != null)  {
					StringTokenizer tokenizer = new StringTokenizer(str,":");

					String nameStr = tokenizer.nextToken();

					// A line without a colon makes nextToken throw, which the catch below turns
					// into cleanup and null.
					str = tokenizer.nextToken().trim();

					// For example "host1.corp.local" gives "host1", while "host1.lan" gives null
					// because fewer than three labels remain.
					hostNameStr = getValue(str,".");

					// This success path releases the process and its streams before returning.
					cleanup();
					return hostNameStr;			
				}

				cleanup();
				return null;

			} catch (Exception e) {
				cleanup();
				return null;
			}    
		}

		cleanup();
		return null;    
	}

	/**
	 * Runtime.exec splits the command string on whitespace; the Process is kept in the field so
	 * cleanup can destroy it.
	 */
	public  BufferedReader[] executeProgram(String command)
	{
		Runtime runtime = Runtime.getRuntime();
		BufferedReader[] readers = new BufferedReader[2];

		try {
			process = runtime.exec(command);

			readers[1] = new BufferedReader(new InputStreamReader(
				process.getErrorStream()));
			readers[0] = new BufferedReader(new InputStreamReader(
				process.getInputStream()));

			return readers;

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads to end of stream before closing, ignoring any I/O error.
	 */
	public void closeReader(BufferedReader reader) {
		if(reader == null) return ;
		try {
			while((reader.readLine()) != null) ;
		} catch(Exception e) {}

		try {
			reader.close();
		} catch(Exception e) {}
	}


	/**
	 *  Release any resources used by process, shutting down any
	 *  open file descriptors.
	 *  @see java.lang.Process
	 */
	public void destroy(Process pr)	{

		pr.destroy();
		// Clears only the parameter; the process field still refers to the destroyed process.
		pr = null;          // be kind to gc
	}


	/**
	 * Must follow a non-null executeProgram result, since temprd is indexed without a null check.
	 */
	private void cleanup() {
		if(process != null) destroy(process);
		if(temprd[0] != null) closeReader(temprd[0]);
		if(temprd[1] != null) closeReader(temprd[1]);
	}

	/**
	 * Splitting is done on '.', and at least three tokens are needed.
	 */
	private String getValue(String varString, String delim) {


		if (varString.indexOf(delim) != -1) {
			StringTokenizer st = new StringTokenizer(varString,".");

			if(st.countTokens()<3) return null;
			String tempString = st.nextToken().trim();

			st = null;
			return tempString;
		}
		return null;
	}



	/**
	 * Only constructs the object; no lookup is run.
	 */
	public static void main(String args[]) {
		new EgNsLookup(args[0]);
	}
}
