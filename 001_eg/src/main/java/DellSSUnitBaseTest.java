/*
 * Polls a stack of switch units under a throttle shared by all instances. The unit count comes
 * from one SNMP OID. For each unit, a CLI command is sent over an SSH shell channel, its output is
 * written to a per-reportingName file under the agent log directory, and the file is read back
 * line by line and parsed into five tables. collectMetrics guards each run with a static lock and
 * a per-reportingName last-run time, and collectMeasures stores the tables in the static
 * totalHash, where subclasses can read them. The SSH session and shell channel are kept in fields
 * and reopened only when they are no longer connected.
 */
import com.egurkha.util.EgUtilities;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base test for Dell stack units. The stack unit count is read over SNMP and
 * the unit details are read from the output of CLI commands run over SSH.
 * Subclasses are responsible to call this super class.
 */

public abstract class DellSSUnitBaseTest extends EgSnmpGenericTest {

	/**
	 * SSH credentials and the port text, all read from the test parameters in the constructor.
	 */
	String userName = "", password = "", portNumber = "";

	/**
	 * Numeric SSH port parsed from portNumber; connect passes it to JSch when building the
	 * session.
	 */
	int port;

	/**
	 * SSH session kept across calls; getSession reuses it while it is still connected.
	 */
	Session session;

	/**
	 * Shell channel reused by getChannel while connected. sendCommands ends every batch with exit,
	 * so it is normally closed after each unit and reopened for the next.
	 */
	ChannelShell unitChannel;

	/**
	 * Static, so all instances share it, but getUnitDetails rebuilds it on every call from the
	 * install dir and reportingName, so each reportingName gets its own file.
	 */
	private static String outputFilePath = "";

	/**
	 * File that readChannelOutput deletes and rewrites with raw shell output; readDataFromLog
	 * opens the same path by building the string again.
	 */
	File tmpFile;

	/**
	 * Latest results per reportingName. Each value is a Hashtable with the keys unitStatus,
	 * hwStatus, psStatus, fanTrayStatus and configStatus, or an empty Hashtable when the unit
	 * details could not be gathered.
	 */
	protected static Hashtable totalHash = new Hashtable();

	/**
	 * Last run time in milliseconds per reportingName; it is static, so instances that share a
	 * reportingName share one throttle.
	 */
	private static Hashtable lastTimeHash = new Hashtable();

	/**
	 * Static lock object: collectMetrics synchronizes on it, so collections of all instances run
	 * one at a time, not only those for the same host.
	 */
	private static String sync = new String("DellSSUnitBase");

	/**
	 * Working copy of this reportingName's entry in lastTimeHash; getLastExectionTime loads it and
	 * setLastExectionTime writes it back.
	 */
	private long lastTime = 0;

	EgUtilities egutil = EgUtilities.createInstance();

	public DellSSUnitBaseTest(String aParams[]) {
		super(aParams);
		needAgentlessDD = true;
		userName = getValueForParam("ssh_userName");
		password = getValueForParam("ssh_password");
		portNumber = getValueForParam("ssh_Port");
		// Integer.parseInt throws NumberFormatException here if ssh_Port is empty or not a number,
		// so the test cannot be built without a valid port.
		port = Integer.parseInt(portNumber);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		// Stores 0 as the last run time, so the first collectMetrics call for this reportingName
		// passes the 90% check; creating another instance with the same reportingName resets the
		// entry the same way.
		setLastExectionTime();
	}

	/**
	 * This method stores the last execution time with reportingName as a key.
	 */
	private void setLastExectionTime() {		
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	/**
	 * This method is to get/retrieve the last execution time.
	 */
	private void getLastExectionTime() {
		// Relies on the entry the constructor stored for reportingName; a missing entry would make
		// this unboxing throw NullPointerException.
		lastTime = ((Long) lastTimeHash.get(reportingName)).longValue();

	}

	/**
	 * Collects the Unit details measures when at least 90% of the measure
	 * period has passed since the last execution.
	 */
	public void collectMetrics() {

		boolean MEASURE_SEMANTICS = false;
		// Holding the static lock across both the time check and collectMeasures stops two
		// instances from both seeing an expired time and collecting together.
		synchronized (sync) {
			getLastExectionTime();
			long currentTime = System.currentTimeMillis();
			long timeSinceLastExec = currentTime - lastTime;
			// Worked example: with measurePeriod 300000 the threshold is 270000. A call 280000 ms
			// after the last run collects, and one 260000 ms after does nothing. A call arriving
			// slightly before a full period therefore still collects.
			long measurePeriods = (long) (measurePeriod * .9);
			if (timeSinceLastExec >= measurePeriods) {
				MEASURE_SEMANTICS = true;
				// Records the start time before collecting. The lines after collectMeasures
				// overwrite it with the finish time, so the next period is measured from the end
				// of this run.
				lastTime = currentTime;
				setLastExectionTime();
			}
			if (MEASURE_SEMANTICS) {
				collectMeasures();
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}

	}

	/**
	 * This method collects the Unit details measure values
	 */
	public void collectMeasures() {
		try {
			// With no target host nothing is collected, and totalHash keeps whatever it held for
			// this reportingName.
			if (targetHost == null || targetHost.equals(""))
				return;
			Hashtable hash = new Hashtable();
			// The value read at this OID is used as the number of stack units to query.
			String stackOID = ".1.3.6.1.4.1.6027.3.26.1.3.1.0";
			double stackValue = getMeasures(stackOID);
			// getMeasures returns -5 on any failure, so a negative value means no count; returning
			// here leaves the previous totalHash entry in place.
			if (stackValue < 0) {
				logToErrorFile("Info:", entity + ",Error occur for get "
						+ "stack info Value", targetHost);
				return;
			}

			ArrayList al = getUnitDetails(stackValue);
			// getUnitDetails adds all five tables only after its loop finishes, so any size other
			// than 5 means it threw. In that case the empty hash is stored, replacing the previous
			// results.
			if (al != null && al.size() == 5) {
				Hashtable unitStatusTable = (Hashtable) al.get(0);
				Hashtable hwStatusTable = (Hashtable) al.get(1);
				Hashtable psStatusTable = (Hashtable) al.get(2);
				Hashtable fanTrayStatusTable = (Hashtable) al.get(3);
				Hashtable configStatusTable = (Hashtable) al.get(4);
				hash.put("unitStatus", unitStatusTable);
				hash.put("hwStatus", hwStatusTable);
				hash.put("psStatus", psStatusTable);
				hash.put("fanTrayStatus", fanTrayStatusTable);
				hash.put("configStatus", configStatusTable);
			}
			totalHash.put(reportingName, hash);
		} catch (Exception exp) {
			exp.printStackTrace();
			System.out.println(entity
					+ ",Exception occur in collectMeasures:" + exp.toString()
					+ ",for targetHost-" + targetHost);
		}
	}

	/**
	 * This method to get the measure value specified of an oid.
	 * 
	 * @param oid :
	 *            String oid
	 * @return measureValue : double measure value of the oid, -5 on failure.	 
	 */
	private double getMeasures(String oid) {
		// On success, the lhs and rhs arrays are walked in step and each rhs entry is parsed in
		// turn. The last entry therefore decides the result, and an entry that fails to parse sets
		// -5 unless a later one parses.
		boolean status = runSnmpCmdForOid(oid);
		String value = "";
		double measureVal = -5.0;
		if (status) {
			for (int i = 0; i < lhs.length; i++) {
				String valStr = rhs[i];
				try {
					measureVal = Double.parseDouble(valStr);
				} catch (Exception exp) {
					measureVal = -5.0;
					System.out.println(entity + ",Exception occur in "
							+ "getMeasures " + exp.toString()
							+ ",for targetHost-" + targetHost);
				}
			}
		}
		return measureVal;
	}

	/**
	 * This method runs the unit details command for each stack unit and
	 * parses the values from the log file of the command output.
	 * 
	 * @param stackCount :
	 *            double unit Count
	 * @return ArrayList of the unit status, hardware status, power supply,
	 *         fan tray and configuration tables
	 */
	private ArrayList getUnitDetails(double stackCount) {
		// The path is per reportingName, so tests for different hosts write separate files;
		// readDataFromLog builds the same string independently.
		outputFilePath = com.eg.EgInstallInfo.getInstallDir()
				+ "/agent/logs/" + reportingName + "_DellSSUnitTest";
		tmpFile = new File(outputFilePath);
		ArrayList finalAl = new ArrayList();
		try {			
			Hashtable hwStatusTable = new Hashtable();
			Hashtable psStatusTable = new Hashtable();
			Hashtable fanTrayStatusTable = new Hashtable();
			Hashtable unitStatusTable = new Hashtable();
			Hashtable configStatusTable = new Hashtable();
			// stackCount is a double, so i runs from 1 up to its whole part: 3.0 gives units 1, 2
			// and 3, and 0 gives none, which returns five empty tables.
			for (int i = 1; i <= stackCount; i++) {
				ArrayList subAl = null;
				boolean onlineValue = false;
				String unitCmd = "show system stack-unit " + i;
				// "-5" marks a value not found in the output
				String statusStr = "-5";
				String unitTypeStr = "-5";
				String temparatureStr = "-5";
				String voltageStr = "-5";
				String versionStr = "-5";
				String macStr = "-5";
				String macNumberStr = "-5";
				String numPortStr = "-5";
				String reqTypeStr = "-5";
				String currTypeStr = "-5";
				String serialNumStr = "-5";
				String partNumStr = "-5";
				String autoRebootStr = "-5";
				String unitKeyName = "Unit-" + i;

				ArrayList<String> logCmdsAl = new ArrayList<String>();
				// The paging command goes first on each new shell. sendCommands appends exit after
				// these two, so the shell closes once both have run, and readChannelOutput can
				// then return.
				logCmdsAl.add("terminal length 0");
				logCmdsAl.add(unitCmd);
				executeCLICommands(logCmdsAl);

				// Reads back the whole file written for this unit; a missing file gives an empty
				// list, and this unit then adds nothing.
				ArrayList logAl = readDataFromLog();

				if (logAl != null && logAl.size() > 0) {
					String inputStr = "";
					// A single pass over the lines. Each branch below tests the same line, and the
					// power supply and fan table branches can move ct forward past the table they
					// read.
					for (int ct = 0; ct < logAl.size(); ct++) {
						inputStr = (String) logAl.get(ct);
						if (inputStr != null && inputStr.trim().length() > 0) {
							if (inputStr.trim().startsWith(
									"Unit Type")) {
								unitTypeStr = "-5";
								// Splitting on ":" with 2 tokens: "Unit Type : X" gives "Unit Type
								// " and " X", which are trimmed before use. A value that holds
								// another colon yields 3 tokens, so the field stays -5.
								subAl = splitData(inputStr, 1, 2);
								if (subAl != null && subAl.size() == 2) {
									String keyStr = (String) subAl.get(0);
									String valueStr = (String) subAl.get(1);
									if (keyStr != null
											&& keyStr.trim().length() > 0
											&& keyStr.trim().equals(
													"Unit Type")
											&& valueStr != null
											&& valueStr.trim().length() > 0) {
										unitTypeStr = valueStr.trim();
									}
								}
							}

							// Only the value "online" is kept; any other Status line resets
							// statusStr to -5. Once onlineValue is true it stays true for the rest
							// of this unit's lines, so the fields below are parsed only from lines
							// after an online Status line.
							if (inputStr.trim().startsWith("Status")) {
								statusStr = "-5";
								subAl = splitData(inputStr, 1, 2);
								if (subAl != null && subAl.size() == 2) {
									String keyStr = (String) subAl.get(0);
									String valueStr = (String) subAl.get(1);
									if (keyStr != null
											&& keyStr.trim().length() > 0
											&& keyStr.trim().equals("Status")
											&& valueStr != null
											&& valueStr.trim().length() > 0
											&& valueStr.trim().equals("online")) {
										statusStr = valueStr.trim();
										onlineValue = true;
									}
								}
							}

							if (onlineValue) {
								if (inputStr.trim().startsWith(
										"Temperature")) {
									temparatureStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr.trim().equals(
														"Temperature")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											// Worked example: "Temperature : 45C" splits to "
											// 45C", which is trimmed to "45C" and cut to "45".
											if (valueStr.trim().endsWith("C")) {
												valueStr = valueStr.trim();
												valueStr = valueStr
														.substring(
																0,
																valueStr
																		.length() - 1);
											}
											temparatureStr = valueStr;
										}
									}
								}
								if (inputStr.trim().startsWith(
										"Voltage")) {
									voltageStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr.trim().equals(
														"Voltage")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											voltageStr = valueStr.trim();
										}
									}
								}
								// The table header must be on the next line. Data rows start at
								// ct+3, so the line right after the header is skipped.
								if (inputStr.trim().indexOf("Power Supplies") > -1) {
									if ((ct + 1) < logAl.size()) {
										String psStr = (String) logAl
												.get(ct + 1);
										if (psStr != null
												&& psStr.trim().length() > 0
												&& psStr
														.trim()
														.startsWith(
																"Unit")
												&& psStr
														.trim()
														.endsWith(
																"FanSpeed(rpm)")
												&& psStr
														.trim()
														.indexOf(
																"Status") > -1
												&& psStr
														.trim()
														.indexOf(
																"Type") > -1
												&& psStr
														.trim()
														.indexOf(
																"FanStatus") > -1) {
											// The header must split into exactly 6 whitespace
											// tokens, the same count each data row needs: unit,
											// supply number and four status columns.
											subAl = splitData(psStr, 2, 6);
											if (subAl != null
													&& subAl.size() == 6
													&& (ct + 3) < logAl.size()) {
												// rows continue until an empty line
												int checkCt = ct + 3;
												// checkCt grows by one each time a stored row is
												// followed by a non-empty line, so the loop walks
												// the table row by row. Only rows whose unit column
												// equals i are stored or extend the walk. Example:
												// rows at ct+3 and ct+4 with a blank line at ct+5.
												// Row ct+3 extends checkCt to ct+4; row ct+4 sees
												// the blank and sets ct to ct+4, so the outer loop
												// resumes at the blank line.
												for (int mm = ct + 3; mm <= checkCt; mm++) {
													double givenUnitNum = 0;
													String unitNumString = "";
													double mm1 = -5;
													subAl = splitData(
															(String) logAl
																	.get(mm),
															2, 6);
													if (subAl != null
															&& subAl.size() == 6) {
														String unitStr = (String) subAl
																.get(0);
														String psNumStr = (String) subAl
																.get(1);
														String outPutStr1 = (String) subAl
																.get(2);
														String outPutStr2 = (String) subAl
																.get(3);
														String outPutStr3 = (String) subAl
																.get(4);
														String outPutStr4 = (String) subAl
																.get(5);
														// changeMyType returns -5 for text and for
														// negatives, and the check below also drops 0, so
														// only positive unit numbers can match.
														givenUnitNum = changeMyType(unitStr);
														if (givenUnitNum > 0) {
															if (i == givenUnitNum) {
																// Example: unit 1, supply 0 gives the key
																// "Unit-1_Power Supply-0", and the value list holds
																// the remaining four columns in row order.
																String personKeyName = "Power Supply-"
																		+ psNumStr;
																String psKeyName = unitKeyName
																		+ "_"
																		+ personKeyName;
																ArrayList v1 = new ArrayList();
																v1.add(outPutStr1);
																v1.add(outPutStr2);
																v1.add(outPutStr3);
																v1.add(outPutStr4);
																psStatusTable
																		.put(psKeyName,
																				v1);
																if ((mm + 1) < logAl
																		.size()) {
																	String nextStr = (String) logAl
																			.get(mm + 1);
																	if (nextStr == null
																			|| nextStr
																					.trim()
																					.length() <= 0) {
																		ct = mm;
																	} else {
																		checkCt = checkCt + 1;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
								// The match needs the two spaces exactly. The table is walked the
								// same way as the power supply table, but rows must have 7 tokens
								// (unit, tray number and five columns), and blank rows are skipped
								// before splitting.
								if (inputStr.trim().indexOf("Fan  Status") > -1) {
									if ((ct + 1) < logAl.size()) {
										String fanStr = (String) logAl
												.get(ct + 1);
										if (fanStr != null
												&& fanStr.trim().length() > 0
												&& fanStr
														.trim()
														.startsWith(
																"Unit")
												&& fanStr
														.trim()
														.endsWith(
																"Speed")
												&& fanStr
														.trim()
														.indexOf(
																"TrayStatus") > -1
												&& fanStr
														.trim()
														.indexOf(
																"Fan1") > -1
												&& fanStr
														.trim()
														.indexOf(
																"Fan2") > -1) {
											subAl = splitData(fanStr, 2, 7);
											if (subAl != null
													&& subAl.size() == 7
													&& (ct + 3) < logAl.size()) {
												int checkCt1 = ct + 3;
												for (int mm1 = ct + 3; mm1 <= checkCt1; mm1++) {
													double givenUnitNum1 = 0;
													String unitNumString1 = "";
													double mm11 = -5;
													String fanStr1 = (String) logAl
															.get(mm1);
													if (fanStr1 != null
															&& fanStr1.trim()
																	.length() > 0) {
														subAl = splitData(
																fanStr1, 2, 7);
														if (subAl != null
																&& subAl.size() == 7) {
															String unitNumStr = (String) subAl
																	.get(0);
															String trayNumStr = (String) subAl
																	.get(1);
															String txNoStr1 = (String) subAl
																	.get(2);
															String txNoStr2 = (String) subAl
																	.get(3);
															String txNoStr3 = (String) subAl
																	.get(4);
															String txNoStr4 = (String) subAl
																	.get(5);
															String txNoStr5 = (String) subAl
																	.get(6);
															givenUnitNum1 = changeMyType(unitNumStr);

															if (givenUnitNum1 > 0) {
																if (i == givenUnitNum1) {
																	// Example key: unit 2, tray 1 gives "Unit-2_Tray-1",
																	// holding the five remaining columns in row order.
																	String pTxNo = "Tray-"
																			+ trayNumStr;
																	String psKeyName1 = unitKeyName
																			+ "_"
																			+ pTxNo;
																	ArrayList v3 = new ArrayList();
																	v3.add(txNoStr1);
																	v3.add(txNoStr2);
																	v3.add(txNoStr3);
																	v3.add(txNoStr4);
																	v3.add(txNoStr5);
																	fanTrayStatusTable
																			.put(psKeyName1,
																					v3);
																	if ((mm1 + 1) < logAl
																			.size()) {
																		String nextStr1 = (String) logAl
																				.get(mm1 + 1);
																		if (nextStr1 == null
																				|| nextStr1
																						.trim()
																						.length() <= 0) {
																			ct = mm1;
																		} else {
																			checkCt1 = checkCt1 + 1;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
								// Parsed like Unit Type; together with the fields below, it counts
								// toward the config entry only once all nine have been found.
								if (inputStr
										.trim()
										.startsWith(
												"Dell Networking OS Version")) {
									versionStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Dell Networking OS Version")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											versionStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Burned In MAC")) {
									macStr = "-5";
									// Splits on whitespace, not ":", because the address itself
									// contains colons. "Burned In MAC : aa:bb:cc:dd:ee:ff" gives
									// Burned, In, MAC, ":" and the address, which is 5 tokens.
									// Whitespace tokens hold no spaces, so the value needs no
									// trim.
									subAl = splitData(inputStr, 2, 5);
									if (subAl != null && subAl.size() == 5) {
										String keyStr = (String) subAl.get(0);
										String keyStr1 = (String) subAl.get(1);
										String keyStr2 = (String) subAl.get(2);
										String keyStr3 = (String) subAl.get(3);
										String valueStr = (String) subAl.get(4);
										if (keyStr != null
												&& keyStr.trim()
														.equals("Burned")
												&& keyStr1 != null
												&& keyStr1.trim().equals("In")
												&& keyStr2 != null
												&& keyStr2.trim()
														.equals("MAC")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											macStr = valueStr;
										}
									}
								}
								if (inputStr.trim().startsWith(
										"No Of MACs")) {
									macNumberStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr.trim().equals(
														"No Of MACs")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											macNumberStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Num Ports")) {
									numPortStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Num Ports")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											numPortStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Required Type")) {
									reqTypeStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Required Type")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											reqTypeStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Current Type")) {
									currTypeStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Current Type")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											currTypeStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Serial Number")) {
									serialNumStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Serial Number")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											serialNumStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Part Number")) {
									partNumStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Part Number")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											partNumStr = valueStr.trim();
										}
									}
								}
								if (inputStr
										.trim()
										.startsWith(
												"Auto Reboot")) {
									autoRebootStr = "-5";
									subAl = splitData(inputStr, 1, 2);
									if (subAl != null && subAl.size() == 2) {
										String keyStr = (String) subAl.get(0);
										String valueStr = (String) subAl.get(1);
										if (keyStr != null
												&& keyStr.trim().length() > 0
												&& keyStr
														.trim()
														.equals("Auto Reboot")
												&& valueStr != null
												&& valueStr.trim().length() > 0) {
											autoRebootStr = valueStr.trim();
										}
									}
								}
							}
							// Checked after every line, so the entry is written as soon as the
							// last of the nine fields is seen and rewritten with the same values
							// on later lines. If any field never appears, the unit gets no config
							// entry.
							if (!versionStr.trim().equals("-5")
									&& !macStr.trim().equals("-5")
									&& !macNumberStr.trim().equals("-5")
									&& !numPortStr.trim().equals("-5")
									&& !reqTypeStr.trim().equals("-5")
									&& !currTypeStr.trim().equals("-5")
									&& !serialNumStr.trim().equals("-5")
									&& !partNumStr.trim().equals("-5")
									&& !autoRebootStr.trim().equals("-5")) {
								ArrayList valueal = new ArrayList();
								// Value order: version, MAC, MAC count, ports, required type,
								// current type, serial number, part number, auto reboot.
								valueal.add(versionStr);
								valueal.add(macStr);
								valueal.add(macNumberStr);
								valueal.add(numPortStr);
								valueal.add(reqTypeStr);
								valueal.add(currTypeStr);
								valueal.add(serialNumStr);
								valueal.add(partNumStr);
								valueal.add(autoRebootStr);
								configStatusTable.put(unitKeyName, valueal);
							}
							// statusStr differs from -5 only when it is "online", so units that
							// are not online get no unit status entry.
							if (!statusStr.trim().equals("-5")
									&& !unitTypeStr.trim().equals("-5")) {
								ArrayList valueal = new ArrayList();
								valueal.add(statusStr);
								valueal.add(unitTypeStr);
								unitStatusTable.put(unitKeyName, valueal);
							}
							// Temperature and voltage are parsed only after an online Status line,
							// so this entry also exists only for online units.
							if (!temparatureStr.trim().equals("-5")
									&& !voltageStr.trim().equals("-5")) {
								ArrayList valueal = new ArrayList();
								valueal.add(temparatureStr);
								valueal.add(voltageStr);
								hwStatusTable.put(unitKeyName, valueal);
							}
						}
					}
				}

			}
			// Order matters: collectMeasures reads index 0 as unit status through index 4 as
			// config status. Adding after the loop means an exception anywhere returns an empty
			// list.
			finalAl.add(unitStatusTable);
			finalAl.add(hwStatusTable);
			finalAl.add(psStatusTable);
			finalAl.add(fanTrayStatusTable);
			finalAl.add(configStatusTable);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity
					+ ",Exception occur in getUnitDetails " + e.toString()
					+ " for targetHost:" + targetHost);
		}
		return finalAl;
	}

	/**
	 * This method is to convert the given string value into a double value.
	 * 
	 * @param msg :
	 *            String value.
	 * @return double, -5 if empty, negative or not a number.
	 */
	private double changeMyType(String msg) {
		// "0" returns 0, which callers reject with their greater-than-zero check; "abc" throws
		// NumberFormatException, which is caught and gives -5.
		double value = -5;
		try {
			if (msg != null && msg.trim().length() > 0) {
				value = Double.parseDouble(msg);
				if (value < 0)
					value = -5;
			}
		} catch (Exception e) {
			value = -5;
			e.printStackTrace();
			System.out.println(entity + ",Exception occur in the changeMyType "
					+ e.toString() + ",for targetHost-" + targetHost);
		}
		return value;
	}

	/**
	 * This method splits the given string by ":" (index 1) or by whitespace
	 * (index 2) and returns the tokens only if their count matches.
	 * 
	 * @param str :
	 *            String str.
	 * @param index :
	 *            int index.
	 * @param tokens :
	 *            int tokens.
	 * @return ArrayList of the tokens, empty if the count does not match.	 
	 */
	private ArrayList splitData(String str, int index, int tokens) {
		ArrayList al = new ArrayList();
		try {
			if (str != null && str.trim().length() > 0) {
				// index picks the delimiter, and any other index returns an empty list.
				// StringTokenizer merges runs of delimiters and drops empty tokens, so "a  b"
				// split on whitespace gives 2 tokens.
				if (index == 1) {
					StringTokenizer strToken = new StringTokenizer(str, ":");
					// A count mismatch returns an empty list, which callers treat as no match by
					// checking the size.
					if (strToken.countTokens() == tokens) {
						while (strToken.hasMoreTokens()) {
							al.add(strToken.nextToken());
						}
					}
				}
				if (index == 2) {
					StringTokenizer strToken = new StringTokenizer(str);
					if (strToken.countTokens() == tokens) {
						while (strToken.hasMoreTokens()) {
							al.add(strToken.nextToken());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity + ",Exception occur in the Splitdata "
					+ e.toString() + ",for targetHost-" + targetHost);
		}
		return al;
	}

	/**
	 * This method is to read the logfile data line by line.
	 * 
	 * @return ArrayList of the lines.	 
	 */
	private ArrayList readDataFromLog() {
		ArrayList logData = new ArrayList();
		try {
			// Same path as outputFilePath. A missing or unreadable file is logged, and whatever
			// lines were read so far are returned.
			BufferedReader in = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(
									com.eg.EgInstallInfo.getInstallDir()
											+ "/agent/logs/"
											+ reportingName
											+ "_DellSSUnitTest")));
			String str;
			while ((str = in.readLine()) != null) {
				logData.add(str);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity + ",Exception occur in the readDataFromLog-"
					+ e.toString() + ",for targetHost-" + targetHost);
		}
		return logData;
	}

	/**
	 * This method is to execute the commands and write the output information
	 * into the log file.
	 * 
	 * @param commandsAL :
	 *            ArrayList commandsAL.
	 */
	private void executeCLICommands(ArrayList commandsAL) {
		try {
			// Order: get or reopen the channel, write the commands, then block until the shell
			// closes while copying its output to tmpFile.
			ChannelShell channel = getChannel();
			System.out.println("Sending commands...");
			sendCommands(channel, commandsAL);
			readChannelOutput(channel);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity + ",Error ocurred during executeCLICommands:"
					+ e.toString() + ",for targetHost-" + targetHost);
		}
	}

	/**
	 * This method is used to process the channel shell output data
	 * 
	 * @param channel :
	 *            ChannelShell object
	 */
	private void readChannelOutput(ChannelShell channel) {
		byte[] buffer = new byte[5024];
		int readt = 0;
		try {
			// Deleting first means the file holds only this unit's output, never text left from
			// the previous unit.
			if (tmpFile.exists())
				tmpFile.delete();
			BufferedWriter fromthreadf = new BufferedWriter(new FileWriter(
					tmpFile));
			InputStream inp = channel.getInputStream();
			String line = "";
			while (true) {

				// Polls instead of blocking on read. Waiting data is written and the loop reads
				// again at once; only when nothing is waiting does it check whether the channel
				// has closed, and otherwise it sleeps 100 ms.
				if (inp.available() > 0) {
					readt = inp.read(buffer, 0, 5024);
					if (readt < 0) {
					} else {
						// Each chunk of up to 5024 bytes is decoded separately with the platform
						// default charset.
						fromthreadf.write(new String(buffer, 0, readt));
						continue;
					}
				}
				// The exit sent by sendCommands is what closes the channel; this check is the
				// loop's only normal way out.
				if (channel.isClosed()) {
					fromthreadf.close();
					return;
				}
				try {
					Thread.sleep(100);
				} catch (Exception ie) {
					ie.printStackTrace();
					System.out.println(entity + ",Error while reading"
							+ "channeloutput threadMethod " + ie.toString()
							+ " for targetHost-" + targetHost);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(entity
					+ ",Error while reading channel output " + ex.toString()
					+ " for targetHost-" + targetHost);
		}
	}

	/**
	 * This method is to send all the specified commands over channel object.
	 * 
	 * @param channel :
	 *            ChannelShell channel object
	 * @param cmdsAL :
	 *            cmdsAL arraylist object
	 */
	private void sendCommands(ChannelShell channel, ArrayList cmdsAL) {
		try {
			PrintStream out = new PrintStream(channel.getOutputStream());
			for (int ii = 0; ii < cmdsAL.size(); ii++) {
				String command = (String) cmdsAL.get(ii);
				// println already adds a line end, so each command is followed by an extra empty
				// line.
				out.println(command + "\n");
			}
			// exit ends the remote shell, which lets readChannelOutput see the channel close and
			// return.
			out.println("exit");
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity
					+ ",Error while sending commands: " + e.toString()
					+ ",for targetHost-" + targetHost);
		}
	}

	/**
	 * This method is used to Open a channel to run the shell command and to
	 * capture the output in the channel.
	 * 
	 */
	private ChannelShell getChannel() {
		try {
			// A channel closed by the previous exit fails isConnected and is replaced; the session
			// underneath it is reused through getSession.
			if (unitChannel == null || !unitChannel.isConnected()) {
				try {
					unitChannel = (ChannelShell) getSession().openChannel(
							"shell");
					// No pseudo-terminal is requested for the shell.
					unitChannel.setPty(false);
					unitChannel.connect();
				} catch (Exception exp) {
					exp.printStackTrace();
					System.out
							.println(entity
									+ ",Error while opening channel: "
									+ exp.toString() + ",for host-"
									+ targetHost);
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			System.out.println(entity
					+ ",Exception occur in channel creation,"
					+ exp.toString() + ",for targetHost-" + targetHost);
		}
		// Can return null, or a channel that is not connected, if opening fails; the catch blocks
		// in the callers then log the resulting error.
		return unitChannel;
	}

	/**
	 * This method is used to get the session connection for target host.
	 * 
	 */
	private Session getSession() {
		try {
			// Reconnects only when there is no session or it has dropped, so all units and runs
			// share one SSH login while it stays up.
			if (session == null || !session.isConnected()) {
				session = connect(targetHost, userName, password);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			System.out.println(entity
					+ ",Exception occur in session creation" + exp.toString()
					+ ",for Host-" + targetHost);
		}
		return session;
	}

	/**
	 * This method is used to connect target host using JSch object.
	 */
	private Session connect(String host, String user, String passwd) {
		JSch jsch = new JSch();
		try {
			// The session field is assigned here as well as returned. On failure the unconnected
			// session is returned, and since isConnected is false, the next getSession call tries
			// again.
			session = jsch.getSession(user, host, port);

			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);

			session.setPassword(passwd);
			System.out.println(entity + ",Connecting SSH to " + host
					+ " - Please wait for few seconds... ");
			session.connect();
			System.out.println(entity + ",Connected!");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity
					+ ",An error occurred while connecting to " + host + ": "
					+ e.toString());
		}
		return session;
	}
}
