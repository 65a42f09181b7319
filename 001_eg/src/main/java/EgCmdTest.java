/*
 * Runs a script from the installation's bin/ic directory and turns its standard output into
 * measures for the base test. computeMeasures checks the parameters, makes sure the script
 * resolves inside bin/ic, and builds an argument string from the command-line arguments that the
 * test does not use itself. It then picks a launcher from the OS and the file extension. The
 * output comes back as a stdout list and a stderr list. Each stdout line is split into tokens, and
 * the token count decides whether the first token is a descriptor name. The scriptType field
 * carries the launcher choice into the parsing step.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Test that runs a script or batch file from the bin/ic directory of the
 * installation and turns its output lines into measures.
 */
public class EgCmdTest extends EgSmartTest {

	/**
	 * Script name taken from the scriptFile parameter and cut at its first comma.
	 */
	private String scriptFile;

	private EgUtilities egutil = EgUtilities.createInstance();

	/**
	 * The full constructor argument array, kept so that arguments the test does not use can be
	 * passed on to the script.
	 */
	String[] realArgs = null;

	/**
	 * Set to true for .vbs and .ps1 launches, whose output is then filtered and split on colons;
	 * it is reset to false after that filtering.
	 */
	boolean scriptType = false;

	/**
	 * @param args1
	 *            command line arguments; those not used by the test itself are
	 *            passed on to the script
	 */
	public EgCmdTest(String[] args1) {

		super(args1);
		realArgs = args1;
	}

	/**
	 * Resolves both the base and the name canonically, so a name with ".." or a link that leads
	 * outside bin/ic fails. For example, "../x.sh" resolves to bin/x.sh, which lacks the base
	 * prefix. The target must also be a regular file, and any IOException counts as false.
	 */
	private static boolean isScriptInScriptDir(String name) {
		try {
			File base = new File(EgInstallInfo.getInstallDir() + "/bin/ic")
					.getCanonicalFile();
			File script = new File(base, name).getCanonicalFile();
			// Adding the separator stops a sibling directory such as bin/icx from matching the
			// bin/ic prefix.
			return script.isFile()
					&& script.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs the configured script and stores the measures parsed from its
	 * output.
	 * 
	 * @param props
	 *            test parameters
	 */
	public void computeMeasures(Hashtable props) {

		if (!loadMethods()) {
			return;
		}
		if (!props.containsKey("scriptFile")) {
			setErrorMessage("Script File not defined");
			return;
		}

		if (!getOs(props)) {
			return;
		}
		scriptFile = (String) props.get("scriptFile");

		// For example, "disk.sh,extra" becomes "disk.sh".
		int index = scriptFile.indexOf(",");
		if (index >= 0) {
			scriptFile = scriptFile.substring(0, index);

		}
		if (!isScriptInScriptDir(scriptFile)) {
			System.out.println("Failed to run" + scriptFile);
			setErrorMessage("Error executing script/batch file "
					+ scriptFile);
			return;
		}
		String cmd = "";
		if ((realArgs != null) && (realArgs.length > 0)) {
			// Arguments are read as flag and value pairs, with one leading dash stripped from the
			// flag. The test's own flags are skipped together with their value. For example,
			// {"-host","h1","-limit","5"} gives "-limit 5 ".
			for (int i = 0; i < realArgs.length; i++) {
				String tmp = realArgs[i];
				if (tmp.startsWith("-"))
					tmp = tmp.substring(1);
				if (tmp.equalsIgnoreCase("host")
						|| tmp.equalsIgnoreCase("port")
						|| tmp.equalsIgnoreCase("mcount")
						|| tmp.equalsIgnoreCase("os")
						|| tmp.equalsIgnoreCase("egMeasHost")
						|| tmp.equalsIgnoreCase("scriptFile")
						|| tmp.equalsIgnoreCase("egMeasPeriod")
						|| tmp.equalsIgnoreCase("trgtHost")
						|| tmp.equalsIgnoreCase("rptName")) {
					i++;
					continue;
				}
				String value = realArgs[i + 1];
				if (value == null)
					break;
				cmd = cmd + "-" + tmp + " " + value + " ";
				i++;
			}

		}

		String batFile = "";
		ArrayList stdoutData = null;
		String egRunAsCmd = null;

		// Unix runs the script path directly. Windows uses cscript for .vbs, PowerShell helpers
		// for .ps1 and cmd.exe /c for anything else.
		if (os.equals("Unix")) {
			batFile = EgInstallInfo.getInstallDir() + "/bin/ic/"
					+ scriptFile + " " + cmd;
			stdoutData = egutil.getExecOutputLines(batFile);
		} else if (os.equals("Windows")) {
			if (scriptFile.endsWith(".vbs")) {
				batFile = "cscript.exe " + EgInstallInfo.getInstallDir()
						+ "/bin/ic/" + scriptFile + " " + cmd;
				System.out.println("Executing CmdTest: " + batFile);
				scriptType = true;
				stdoutData = egutil.getExecOutputLines(batFile);
			} else if (scriptFile.endsWith(".ps1")) {
				// privileged_mode falls back to use_egrunas. Only "true" or "yes" turn it on, and
				// a missing value or "none" leaves it off.
				boolean privileged_mode = false;
				String privileged_mode_val = null;
				privileged_mode_val = (String) props.get("privileged_mode");
				if (privileged_mode_val == null) {
					privileged_mode_val = (String) props.get("use_egrunas");
				}
				if ((privileged_mode_val != null)
						&& (!(privileged_mode_val.equalsIgnoreCase("none")))) {
					privileged_mode = privileged_mode_val
							.equalsIgnoreCase("true")
							|| privileged_mode_val
									.equalsIgnoreCase("yes");
				}
				if (privileged_mode) {
					String userName = (String) props.get("username");
					String password = (String) props.get("password");
					String domain = (String) props.get("domain");

					if (userName == null) {
						userName = "";
					}
					if (password == null) {
						password = "";
					}
					if (domain == null) {
						domain = "";
					}

					userName = userName.trim();
					password = password.trim();
					domain = domain.trim();
					// A blank user name or "none" falls through to the ordinary PowerShell run.
					if ((userName.trim().length() > 0)
							&& (!(userName.equalsIgnoreCase("none")))) {
						String encPassword = EgCrypt.oldencrypt(password);
						egRunAsCmd = (EgInstallInfo.getInstallDir()
								+ "/bin/eGRunAS.exe " + userName + " "
								+ encPassword + " " + domain + " "
								+ "powershell.exe -InputFormat none -ExecutionPolicy ByPass -command ");
						// keep the password out of the console output
						String loggedRunAsCmd = egRunAsCmd;
						if ((encPassword != null) && (encPassword.length() > 0)) {
							loggedRunAsCmd = egRunAsCmd.replace(encPassword, "****");
						}
						System.out.println("CmdTest egRunAsCmd : " + loggedRunAsCmd);
						batFile = EgInstallInfo.getInstallDir()
								+ "/bin/ic/" + scriptFile;
						System.out.println("CmdTest cmd : " + batFile);

						// The script path and its arguments are wrapped in double quotes so they
						// reach powershell -command as one argument.
						String execCmd = egRunAsCmd + "\"" + batFile + " " + cmd + "\"";
						scriptType = true;
						System.out.println("Executing CmdTest execCmd : "
								+ loggedRunAsCmd + "\"" + batFile + "\"");
						stdoutData = egutil.getExecOutputLinesFromeGRunas(execCmd);
						System.out
								.println("CmdTest PowerShell output from eGRunAS : "
										+ stdoutData);
					} else {
						batFile = EgInstallInfo.getInstallDir()
								+ "/bin/ic/" + scriptFile + " " + cmd;
						scriptType = true;
						System.out.println("Executing CmdTest: " + batFile);
						stdoutData = egutil.getExecOutputLinesForPSCommand(batFile);
						System.out
								.println("CmdTest PowerShell output : " + stdoutData);
					}
				} else {
					batFile = EgInstallInfo.getInstallDir() + "/bin/ic/"
							+ scriptFile + " " + cmd;
					scriptType = true;
					System.out.println("Executing CmdTest: " + batFile);
					stdoutData = egutil.getExecOutputLinesForPSCommand(batFile);
					System.out.println("CmdTest PowerShell output : "
							+ stdoutData);
				}

			} else {
				batFile = "cmd.exe /c " + EgInstallInfo.getInstallDir()
						+ "/bin/ic/" + scriptFile + " " + cmd;
				System.out.println("Executing CmdTest: " + batFile);
				stdoutData = egutil.getExecOutputLines(batFile);
			}
		} else {
			setErrorMessage("Unexpected Operating System entry");
			return;
		}
		// The result must hold the stdout list at index 0 and the stderr list at index 1; anything
		// shorter counts as a failed run.
		if ( (stdoutData == null) || (stdoutData.size() < 2) ) {
			System.out.println("Failed to run" + batFile);
			setErrorMessage("Error executing script/batch file "
					+ scriptFile);
			return;
		}

		ArrayList measureValues;
		String measureName_in = null;
		StringTokenizer st = null;
		ArrayList results = null;
		String line;
		try {
			ArrayList stdout = (ArrayList) stdoutData.get(0);
			
			ArrayList this_stderr = (ArrayList) stdoutData.get(1);

			if ( scriptType == false ) { 

				if ( (stdout != null) && (stdout.size() > 0) ) {
					int tSize = stdout.size();
					for ( int i = 0; i < tSize; i++) {
						line = ((String) stdout.get(i)).trim();
						// A line that contains a double quote is split on quotes, so a quoted
						// field with spaces stays one token; otherwise it is split on whitespace.
						if ( line.indexOf('"') > -1 ) { // have quoted fields
							st = new StringTokenizer(line, "\"");
						}
						else {
							st = new StringTokenizer(line);
						}
						if ( isConfigTest == false ) {
							// A line must have measureCount or measureCount+1 tokens, and the
							// extra token is the descriptor name. With measureCount 3, "disk1 10
							// 20 30" gives name disk1 and values 10, 20, 30. "10 20 30" has no
							// name, and "10 20" is skipped.
							if ( (st.countTokens() < measureCount)
									|| (st.countTokens() > measureCount+1) ) {
								continue;
							}
							if ( st.countTokens() > measureCount ) {
								measureName_in = st.nextToken();
							}
							else {
								measureName_in = null;
							}
						}
						else {
							// Config tests skip the token-count check here and take a name only
							// when the test is descriptor based.
							if ( isDescriptorBased ) {
								measureName_in = st.nextToken();
							}
							else {
								measureName_in = null;
							}
						}
						measureValues = new ArrayList();
						// A row without a name, or named "NONE", is stored once through
						// processMeasures(list), and the loop then stops, so only the first such
						// line is used.
						if ( (measureName_in == null)
								|| (measureName_in.equalsIgnoreCase("NONE")) ) {
							while ( st.hasMoreTokens() ) {
								try {
									if ( isConfigTest == true ) {
										measureValues.add(st.nextToken());
									}
									else {
										measureValues.add(new Double(Double.parseDouble(st.nextToken())));
									}
								}
								catch (Exception e) {
									setErrorMessage("Error parsing measure from script/batch file : " + scriptFile);
									// A token that does not parse still adds -1 in its place and
									// sets an error message, so the row keeps its length and is
									// still stored.
									measureValues.add(new Double(-1));
								}
							}
							results = processMeasures(measureValues);
							if ( (results == null) || (results.size() == 0) ) {
								break;
							}
							addNewMeasure(results); // store values
							break; // only one tag record handled			
						}
						else {
							while ( st.hasMoreTokens() ) {
								try {
									if ( isConfigTest == false ) {
										measureValues.add(new Double(Double.parseDouble(st.nextToken())));
									}
									else {
										String tok = st.nextToken();
										// For config tests, blank tokens are dropped and the rest
										// are kept as trimmed strings.
										if ( (tok != null) && (tok.trim().length() > 0) ) {
											measureValues.add(tok.trim());
										}
									}
								}
								catch (Exception e) {
									setErrorMessage("Error parsing measure from script/batch file : " + scriptFile);
									measureValues.add(new Double(-1));
								}
							}
							// Config values are stored as they are, while numeric values first go
							// through processMeasures(name, list).
							if ( isConfigTest == false ) {
								measureValues = processMeasures(measureName_in, measureValues);
							}
							// A null or empty result stops the processing of all remaining lines.
							if ( (measureValues == null) || (measureValues.size() == 0) ) {
								break;
							}
							addNewMeasure(measureName_in, measureValues); // store values
						}
					}
				}
			} else {
				 String stdout_line;
				 ArrayList new_stdout = new ArrayList();

				 // drop banner and separator lines printed by the script host
				 int tSize = stdout.size();
				 for ( int i = 0; i < tSize; i++ ) {
				 	stdout_line = (String) stdout.get(i);
					System.out.println(stdout_line);
					stdout_line = stdout_line.trim();
					if ( stdout_line.startsWith("Microsoft") ) {
						continue;
					}
					if ( stdout_line.startsWith("Copyright") ) {
						continue;
					}
					if ( stdout_line.startsWith(" ") ) {
						continue;
					}
					if ( stdout_line.startsWith("--") ) {
						continue;
					}
					new_stdout.add(stdout_line); 
				 }
				stdout = new_stdout; 
				// Without this reset, a later call that runs a plain script would still take this
				// colon-split path, since nothing else sets the flag to false.
				scriptType = false;
				if ( (stdout != null) && (stdout.size() > 0) ) {
					tSize = stdout.size();
					for ( int i = 0; i < tSize; i++) {
						line = ((String) stdout.get(i)).trim();
						// Here the token-count check also applies to config tests. With
						// measureCount 2, "C:45:70" gives name C and values 45 and 70.
						st = new StringTokenizer(line, ":");
						if ( (st.countTokens() < measureCount)
								|| (st.countTokens() > measureCount+1) ) {
							continue;
						}
						if ( isConfigTest == false ) {
							if ( st.countTokens() > measureCount ) {
								measureName_in = st.nextToken();
							}
							else {
								measureName_in = null;
							}
						}
						else {
							if ( isDescriptorBased ) {
								measureName_in = st.nextToken();
							}
							else {
								measureName_in = null;
							}
						}
						measureValues = new ArrayList();
						if ( (measureName_in == null)
								|| (measureName_in.equalsIgnoreCase("NONE")) ) {
							while ( st.hasMoreTokens() ) {
								try {
									if ( isConfigTest == true ) {
										measureValues.add(st.nextToken());
									}
									else {
										measureValues.add(new Double(Double.parseDouble(st.nextToken())));
									}
								}
								catch (Exception e) {
									setErrorMessage("Error parsing measure from script/batch file : "
													+ scriptFile);
									measureValues.add(new Double(-1));
								}
							}
							results = processMeasures(measureValues);
							if ( (results == null) || (results.size() == 0) ) {
								break;
							}
							addNewMeasure(results); // store values
							break; // only one tag record handled			
						}
						else {
							while ( st.hasMoreTokens() ) {
								try {
									if ( isConfigTest == false ) {
										measureValues.add(new Double(Double.parseDouble(st.nextToken())));
									}
									else {
										String tok = st.nextToken();
										if ( (tok != null) && (tok.trim().length() > 0) ) {
											measureValues.add(tok.trim());
										}
									}
								}
								catch (Exception e) {
									setErrorMessage("Error parsing measure from script/batch file : " + scriptFile);
									measureValues.add(new Double(-1));
								}
							}
							if ( isConfigTest == false ) {
								measureValues = processMeasures(measureName_in, measureValues);
							}
							if ( (measureValues == null) || (measureValues.size() == 0) ) {
								break;
							}
							addNewMeasure(measureName_in, measureValues); // store values
						}
					}
				}
			}
		}	catch (Exception e) {
			// Any exception while reading the lists or tokens ends parsing with this single error
			// message.
			setErrorMessage("Error executing script/batch : " + scriptFile);
		}
	}
}
