/*
 * Builds an SMcli command from the test parameters, writes it once into a generated batch or shell
 * script, and on each computeMeasures call runs that script, which saves storage subsystem
 * performance statistics to a text file. The file is then read back and every line that mentions
 * LOGICAL becomes one measure row of six values, keyed by its first field. The constructor must
 * succeed in setting sys_OS, rptName and tmpCmd before computeMeasures is called, since both build
 * the same script and file paths from them. Unparsable or absent values are reported as -5.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class retrieves performance statistics of the logical drives
 * of the storage subsystem.
 */
public class IbmDsLdevPerfTest extends GenericTest{

	EgUtilities egu;
	String smCLILoc = "";
	String debugFlag = "";
	String subSystemIP = "";
	String storageName = "";
	String rptName = "";
	String procName = "";
	String tmpCmd="";
	String sys_OS=null;
	
	boolean debug = false;
	/**
	 * Maps a row id to the first numeric column seen earlier; the first measure is -5 for any id
	 * not found here.
	 */
	private Hashtable prevIOHsh = new Hashtable();
	private Hashtable currIOHsh = new Hashtable();
	
	/**
	 * Seconds passed to getExecOutputLines on non-Unix systems; blank or non-numeric configuration
	 * falls back to 15.
	 */
	long timeout = 15L;

	public IbmDsLdevPerfTest(String args[]) {
		super(args);
		
		this.isNewDynamicInfoTest = true;
		setMeasureCount(6);
		
		try {
			smCLILoc = getValueForParam("SMCliLocation");
			debugFlag = getValueForParam("debug");
			storageName = getValueForParam("Storage_Subsystem");

			// IP of the target. For dual controllers, more than one IP's may
			// be specified as a comma separated string.
			subSystemIP = getValueForParam("AlternateControllerIP");
			// With alternate IPs given, each comma-separated entry that differs from the target
			// host is appended after it, and a storage name adds a -n option; for example, target
			// A, parameter "A,B" and storage S give "A B -n S".
			if (subSystemIP == null
					|| subSystemIP.trim().equalsIgnoreCase("none")
					|| subSystemIP.length() == 0) {
				subSystemIP = targetHost;
			} else {
				StringTokenizer sTok = new StringTokenizer(subSystemIP, ",");
				String IPString = "";
				String IPStringNew = "";
				String ipAddr = "";
				while (sTok.hasMoreTokens()) {
					ipAddr = sTok.nextToken();
					if (ipAddr != null
							&& !ipAddr.trim().equalsIgnoreCase(targetHost)) {
						IPString += ipAddr + " ";
					}
				}
				IPStringNew = IPString.trim();

				if ((storageName == null
						|| storageName.trim().equalsIgnoreCase("none") || storageName
						.length() == 0)) {
					subSystemIP = targetHost + " " + IPStringNew;
				} else {
					subSystemIP = targetHost + " " + IPStringNew + " "
							+ "-n " + storageName;
				}
			}
			
			// Time taken by the batch file for execution...
			String timeOutFromConf = this.getValueForParam("timeout");
			if (timeOutFromConf == null || timeOutFromConf.trim().length() == 0) {
				this.timeout = 15L;
			} else {
				try {
					this.timeout = Long.parseLong(timeOutFromConf);
				} catch (Exception e) {
					this.timeout = 15L;
				}
			}
			
			egu = EgUtilities.createInstance();			
			rptName = this.reportingName;

			// Debug output is enabled only by "true" or "yes", in any case.
			if (debugFlag == null)
				debug = false;
			if (debugFlag != null) {
				if (debugFlag.equalsIgnoreCase("true")
						|| debugFlag.equalsIgnoreCase("yes"))
					debug = true;
			}
			
			if (smCLILoc == null)
				smCLILoc = "";
			else
				smCLILoc = replace(smCLILoc, "\\", "\\\\");

			if (subSystemIP == null)
				subSystemIP = "";
			// The index test is greater than zero, so a comma at the very start is left in place.
			if (subSystemIP.indexOf(",") > 0)
				subSystemIP = replace(subSystemIP, ",", " ");

			// sys_OS decides between the .bat and .sh script; if the property is missing, the
			// constructor returns before any command or script is built.
			sys_OS = System.getProperty("os.name");
			if (sys_OS == null) {
				this.logToErrorFile("Error", "IbmDsLdevPerfTest.constructor",
						"Operating System Name not Found");
				return;
			} else
				sys_OS = sys_OS.toUpperCase();
			StringBuffer buf = new StringBuffer();
			buf.append("SMcli ");
			buf.append(subSystemIP + " -c ");

			// Save the performance statistics to a file
			buf.append("\"set session performanceMonitorInterval=60 performanceMonitorIterations=1;");
			// Quotes around the file path are escaped as \" so the path stays inside the
			// double-quoted -c argument; the path matches the one computeMeasures reads.
			buf.append("save storageSubsystem performanceStats " + "file=\\\""
					+ EgInstallInfo.getInstallDir() + "/lib/" + rptName
					+ "_LdevPerf.txt\\\";\"");
						
			tmpCmd = buf.toString();			
			
			if (!this.createBatchFile(this.tmpCmd)) {
				this.logToErrorFile("Error", "IbmDsLdevPerfTest.execCommand",
						"Batch File not created");
				return;
			} else {
				if (debug)
					System.out
							.println("[IbmDsLdevPerfTest] Batch File created successfully");
			}

		} catch (Exception e) {
			logToErrorFile(
					"Exception in the IbmDsLdevPerfTest class constructor for target ",
					rptName, " Exception: " + e.toString());
			e.printStackTrace();
		}

	}

	public void computeMeasures(Hashtable params) {
		String line="";	
		ArrayList output = null;
		BufferedReader br = null;
		// The command text is passed to getExecOutputLines alongside the script path.
		procName=this.tmpCmd;
		
		String osBatchFile = EgInstallInfo.getInstallDir() + "/lib/" + rptName
				+ "LdevPerf" + ".bat";
		// This OS-name test mirrors the one in createBatchFile, so the script run here is the one
		// that was written.
		if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0
				|| sys_OS.indexOf("SOLARIS") >= 0
				|| sys_OS.indexOf("SUNOS") >= 0) {
			osBatchFile = EgInstallInfo.getInstallDir() + "/lib/" + rptName
					+ "LdevPerf" + ".sh";
			output = egu.getCommandOutputLines(osBatchFile, true, true);
		} else {
			if (debug) {
				output = egu.getExecOutputLines(osBatchFile, timeout,
						procName, debug);
			} else {
				output = egu.getExecOutputLines(osBatchFile, timeout,
						procName);
			}
		}
		if (debug) {
			System.out
					.println("[IbmDsLdevPerfTest]==> Executed getExecuteOutputLines() successfully"
							+ new Date());
		}

		if (output == null) {
			this.logToErrorFile("Error", "IbmDsLdevPerfTest.execCommand",
					"Command Output is NULL");
		} else {
					
			// Index 0 holds standard output and index 1 error lines; any error line ends the call
			// before the statistics file is read.
			ArrayList cmdOutLines = (ArrayList) output.get(0);
			ArrayList errorLines = (ArrayList) output.get(1);
			
			if(errorLines!=null && errorLines.size()>0){
				System.out.println("[IbmDsLdevPerfTest] Command Execution Failed "+errorLines);
				this.logToErrorFile("Error", "IbmDsLdevPerfTest.execCommand","Command execution error "+errorLines);
				return ;
			}
					
		try {
			String id;
			id = "";
			double[] val = new double[]{-5,-5};
			
			ArrayList measuresList = null;

			File statFile = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "_LdevPerf.txt");
			if (!statFile.exists()) {
				this.logToErrorFile("Error","IbmDsLdevPerfTest.computeMeasures","Measures file not available");
				return ;
			}
			// Open the file				
			br = new BufferedReader(new FileReader(EgInstallInfo.getInstallDir() + "/lib/"+ rptName + "_LdevPerf.txt"));
			while ((line = br.readLine()) != null) {
				line = line.toUpperCase().trim();
				if (line.length() == 0) {
					continue;
				}
				// Only upper-cased lines containing LOGICAL are parsed; quotes become spaces so
				// the fields split cleanly on commas, and the first field is the id.
				if(line.indexOf("LOGICAL")<0) {
					continue;
				}					
		
				String lineSplit = ",";				
				if ((line.indexOf("\"") > -1)) {
					line = replace(line, "\"", " ");
				}					
				
				measuresList = new ArrayList();
				StringTokenizer lineToken = new StringTokenizer(line, lineSplit);
				id = (lineToken.nextToken()).trim(); 
								
				// The first value is reported as the change since the previous run
				try {
					// On a parse failure the caught exception adds -5 and val[0] keeps its value
					// from an earlier row.
					double currVal = Double.parseDouble(lineToken.nextToken().trim());
					currIOHsh.put(id,new Double(currVal));
					Double prevDiskIOVal = (Double) prevIOHsh.get(id);					
					if(prevDiskIOVal==null) {
						measuresList.add(new Double(-5));
					}else {
						val[0] = currVal -prevDiskIOVal;
						measuresList.add(new Double(val[0]));
					}					
				} catch (Exception e) {
					measuresList.add(new Double(-5));
				}
							
				try {
					val[1]= Double.parseDouble(lineToken.nextToken().trim());
					measuresList.add(new Double(val[1]));				
				} catch (Exception e) {
					measuresList.add(new Double(-5));
				}
				
				try {
					// The third measure is 100 minus the second column when val[0] is positive,
					// else 0; for example, a difference of 12 and a second column of 30 give 70.
					if(val[0]>0) {
						measuresList.add(new Double(100-val[1]));
					}else {
						measuresList.add(new Double(0));
					}							
				} catch (Exception e) {
					measuresList.add(new Double(-5));
				}
								
				try {
					double val2 = Double.parseDouble(lineToken.nextToken().trim());
					measuresList.add(new Double(val2));	
				} catch (Exception e) {
					measuresList.add(new Double(-5));
				}
				
				try {
					double val3 = Double.parseDouble(lineToken.nextToken().trim());
					measuresList.add(new Double(val3));
				} catch (Exception e) {
					measuresList.add(new Double(-5));
				}
				
				// Skip one column
				lineToken.nextToken();
				try {
					double val4 = Double.parseDouble(lineToken.nextToken().trim());
					measuresList.add(new Double(val4));	
				} catch (Exception e) {
					measuresList.add(new Double(-5));
				}
				
				if (debug)
					System.out.println("[IbmDsLdevPerfTest].computeMeasures "+ id + " ==> " + measuresList);
				addNewMeasure(id, measuresList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error",
					"[IbmDsLdevPerfTest].computeMeasures", e.toString());
		}finally{
			try{
				if(br!=null){
					br.close();
				}
			}catch(IOException ioe){
					ioe.printStackTrace();
			}
		}
		// The next call looks up earlier values in the map filled during this call.
		prevIOHsh = currIOHsh;
	}

}

	/**
	 * Writes the script to the install lib directory with a cd to the CLI location; cd /D on
	 * Windows also switches drive. On Unix it then runs chmod 755 and returns false if that
	 * reports any error line. Returns true only if the script file exists after writing, and false
	 * on any exception.
	 */
	private boolean createBatchFile(String command) {
		
		if (command == null)
			return false;
		boolean val = false;
		PrintWriter writer = null;
		ArrayList tmp=null;
		try {			
			if (sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0
					&& sys_OS.indexOf("SOLARIS") < 0
					&& sys_OS.indexOf("SUNOS") < 0) {
				writer = new PrintWriter(new FileWriter(EgInstallInfo
						.getInstallDir()
						+ "/lib/" + rptName + "LdevPerf" + ".bat"));
				writer.println("cd /D " + smCLILoc);
				writer.println(command);
				if (new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName
						+ "LdevPerf" + ".bat").exists()) {
					val = true;
				}
			} else {
				writer = new PrintWriter(new FileWriter(EgInstallInfo
						.getInstallDir()
						+ "/lib/" + rptName + "LdevPerf" + ".sh"));
				writer.println("\n#!/bin/sh");
				writer.println("cd " + smCLILoc);
				writer.println(command);

				// Make the shell script executable
				StringBuffer command1 = new StringBuffer();
				command1.append("chmod 755 " + EgInstallInfo.getInstallDir()
						+ "/lib/" + rptName + "LdevPerf" + ".sh");
				String filePerm = command1.toString();				
				tmp = egu.getExecOutputLines(filePerm);
				if (tmp != null) {
					ArrayList errorLst = (ArrayList) tmp.get(1);
					if (errorLst != null && errorLst.size() > 0) {
						this.logToErrorFile("Error",
								"IbmDsLdevPerfTest.execCommand",
								"Shell Script File permission error "
										+ errorLst);
						return false;
					}
				}
				if (new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName
						+ "LdevPerf" + ".sh").exists()) {
					val = true;
				}
			}
			writer.close();
		} catch (Exception e) {
			this.logToErrorFile("Error", "IbmDsLdevPerfTest.getMeasures",
					"Batch file creation problem " + e.toString());
			return false;
		} finally {
			
			try {
				if (writer != null)
					writer.close();

			} catch (Exception e) {
				return false;
			}

		}

		return val;

	}
	
	/**
	 * Replaces every occurrence of os with ns, scanning the unchanged source from the end so each
	 * replacement, even one longer than os, leaves earlier match positions in the buffer valid.
	 */
	public static final String replace(String source, String os, String ns) {
		StringBuffer source1 = new StringBuffer(source);
		int len = os.length();
		int index = source.length();
		while ((index = source.lastIndexOf(os, index - 1)) > -1) {
			source1.replace(index, index + len, ns);
		}
		return source1.toString();
	}
	
	/**
	 * Runs two collection cycles twenty seconds apart, so the second cycle finds first-column
	 * values stored by the first.
	 */
	public static void main(String[] args) {
		IbmDsLdevPerfTest obj = new IbmDsLdevPerfTest(args);
		obj.computeMeasures(new Hashtable());
		
		try {
			Thread.sleep(20 * 1000);
			obj.computeMeasures(new Hashtable());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
