/*
 * Collects NFS performance values from a storage system through a command-line tool. One command
 * lists instance ids. Five metric commands then run over a time window, and each one's
 * per-interval rows and summary averages and maximums are parsed. The ids key a table whose lists
 * grow to the id plus one maximum/average pair per metric command, so the order of the commands
 * fixes where each value sits. Per-interval rows are rewritten into the five public detail tables
 * by instance, and each instance's ten summary values go through addNewMeasure. -5.0 marks a
 * missing value, and freeTest swaps the detail tables for empty ones.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class VNXeNFSTest extends VNXeBase
{
	/**
	 * Five metric commands, each with a maximum and an average value, give the ten values sent per
	 * instance. The constructor registers this count, and the fallback paths send this many -5.0
	 * placeholders.
	 */
	private static final int VNXE_NFS_MEASURE_COUNT = 10;

	/**
	 * Read-operation detail rows by uppercased instance id. Each row is a string of seven
	 * fieldSep-separated fields: instance, operation, then the value in field three and '-' in
	 * fields four to seven. An entry stays until freeTest runs or a later run stores rows for the
	 * same id.
	 */
	public java.util.Hashtable vnxENFSReadIOPSDDHT = new java.util.Hashtable();
	/**
	 * Same layout as the read table, with the write-operation value in field four.
	 */
	public java.util.Hashtable vnxENFSWriteIOPSDDHT = new java.util.Hashtable();
	/**
	 * Same layout, filled from the total-calls command, with the value in field five.
	 */
	public java.util.Hashtable vnxENFSTotalIOPSDDHT = new java.util.Hashtable();
	/**
	 * Same layout, filled from the read-bytes command, with the value in field six after division
	 * by 1024.
	 */
	public java.util.Hashtable vnxENFSReadBandwidthDDHT = new java.util.Hashtable();
	/**
	 * Same layout, filled from the write-bytes command, with the value in field seven after
	 * division by 1024.
	 */
	public java.util.Hashtable vnxENFSWriteBandwidthDDHT = new java.util.Hashtable();

	/**
	 * Passes the arguments to the base class and sets the measure count to ten, which matches the
	 * length of each list that collectMeasures sends.
	 */
	public VNXeNFSTest(String argsArray[])
	{
		super(argsArray);
		setMeasureCount(VNXE_NFS_MEASURE_COUNT);
	}

	/**
	 * Replaces all five detail tables with new empty ones. Without this, rows for an instance that
	 * a later run no longer reports stay in place, because collectMeasures only overwrites the ids
	 * it sees.
	 */
	public void freeTest()
	{
		vnxENFSReadIOPSDDHT = new java.util.Hashtable();
		vnxENFSWriteIOPSDDHT = new java.util.Hashtable();
		vnxENFSTotalIOPSDDHT = new java.util.Hashtable();
		vnxENFSReadBandwidthDDHT = new java.util.Hashtable();
		vnxENFSWriteBandwidthDDHT = new java.util.Hashtable();
	}

	/**
	 * Normal run: collects from spaIP and sends the results.
	 */
	public void computeMeasures(java.util.Hashtable debugMeasures)
	{
		debugComputeMeasures(debugMeasures, false);
	}

	/**
	 * Same path as computeMeasures, but passing true parses and logs everything without any call
	 * to addNewMeasure.
	 */
	public void debugComputeMeasures(java.util.Hashtable debugMeasures, boolean debugDontSendMeasures)
	{
		collectMeasures(debugMeasures, spaIP, debugDontSendMeasures);
	}

	/**
	 * Runs the instance-listing command, then the five metric commands, and sends one ten-value
	 * list per instance. A failed command or a recognised server error message returns early and
	 * sends nothing. If no ids are found, ten -5.0 values are sent without an instance name. Any
	 * exception ends in the final catch, so instances already sent stay sent and the rest are
	 * skipped.
	 */
	public void collectMeasures(java.util.Hashtable debugMeasures, String ipAddress, boolean debugDontSendMeasures)
	{
		try
		{
			java.util.ArrayList outputList = null;
			String command = null;
			// Holds the id from the previous id line, so each id is stored only when the next id
			// line arrives or after the loop ends.
			String firstTokenValue = null;
			String tokenValue = null;

			// store the NFS instance id and the values(array list) into the vnxeNFSHT.
			java.util.Hashtable vnxeNFSHT = new java.util.Hashtable();
			// The listing command comes from the table of the matching model version; for any
			// other version it stays null.
			if (vnxeVersion.equalsIgnoreCase("1600"))
				command = (String)VNXE_1600_CMDS.get("SP");
			else if (vnxeVersion.equalsIgnoreCase("3200"))
				command = (String)VNXE_3200_CMDS.get("SP");

			// The debug print uses cmdPathDebug, so the logged command line can differ from the
			// one actually run.
			String spCommand = cmdPath + " " + command;
			if (debug) printOut(cmdPathDebug + " " + command);
			// The casts below take index 0 of the result as the output lines and index 1 as the
			// error lines.
			outputList = egu.getExecOutputLines(spCommand, tmp_timeout, spCommand, "UTF-16");

			// With fewer than two lists the result cannot be read, and the final else returns
			// without sending anything.
			if (outputList != null && !outputList.isEmpty() && outputList.size() >= 2)
			{
				java.util.ArrayList outputlineList = (java.util.ArrayList)(outputList.get(0));
				java.util.ArrayList errorlineList = (java.util.ArrayList)(outputList.get(1));
				// Error lines are only logged here; parsing of the output lines still goes on
				// below.
				if (errorlineList != null && !errorlineList.isEmpty() && errorlineList.size() > 0)
				{
					printOut("[Error] OutputArrayList error line " + errorlineList + " OutputArrayList lines "
						+ outputlineList, debug);

					putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorlineList
						+ " OutputArrayList lines " + outputlineList);

					printOut("Error in execute commands", debug);

					putErrorMessageToLogfile("Error in execute commands");
				}
				else if (outputlineList == null || outputlineList.isEmpty() || outputlineList.size() == 0)
				{
					printOut("[Error] OutputArrayList error line " + errorlineList + " OutputArrayList lines "
						+ outputlineList, debug);

					putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorlineList
						+ " OutputArrayList lines " + outputlineList);

					printOut("Error in execute commands output null", debug);

					putErrorMessageToLogfile("Error in execute commands output null");

					return;
				}

				if (outputlineList != null && !outputlineList.isEmpty() && outputlineList.size() > 0)
				{
					java.util.ArrayList vnxeNFSList = null;
					String outputLine = null;
					String tempLine = null;

					// Blank lines are skipped. Matching uses the lowercased copy, while values are
					// taken from the trimmed original line.
					for (int ii = 0, n = outputlineList.size(); ii < n; ii++)
					{
						outputLine = (String)outputlineList.get(ii);
						if (outputLine != null)
						{
							if (outputLine.trim().length() == 0)
							{
								continue;
							}
							outputLine = outputLine.trim();
							tempLine = outputLine.toLowerCase();

							printOut("OutputLine-------> :" + outputLine, debug);

							printOut("OutputTmpLine-------> :" + tempLine, debug);

							// Example: for id lines A, B and C, A is stored when B is read, B when
							// C is read, and C after the loop.
							if (isIdLine(tempLine))
							{
								tokenValue = getTokens(outputLine, "=");
								// The first id line only remembers its id; each later one first
								// stores the id remembered before it.
								if (firstTokenValue != null && firstTokenValue.trim().length() != 0)
								{
									// Each instance list starts with its id at index 0; the metric
									// loop appends the value pairs after it.
									vnxeNFSList = new java.util.ArrayList();
									vnxeNFSList.add(firstTokenValue);
									if (firstTokenValue != null && firstTokenValue.trim().length() >= 0
										&& !firstTokenValue.equalsIgnoreCase("-5"))
									{
										// Keys are uppercased, so summary ids from the metric
										// commands are found only if they match in upper case. An
										// id of -5 is never stored.
										vnxeNFSHT.put(firstTokenValue.toUpperCase(), vnxeNFSList);
									}
									firstTokenValue = tokenValue;
								}
								else
								{
									firstTokenValue = tokenValue;
								}
							}

							// Each of these four server messages ends the run at once without
							// sending measures, even if ids were already read.
							if (tempLine.startsWith("the system was unable to connect to the storage server"))
							{
								printOut(outputLine);
								putErrorMessageToLogfile(outputLine);
								return;
							}
							if (tempLine.startsWith("you do not have access to perform the requested operation"))
							{
								printOut("Error in Connection either user/pass incorrect : " + outputLine);
								putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + outputLine);
								return;
							}
							if (tempLine.startsWith("internal error on server side"))
							{
								printOut("Error Internal error on server side : " + outputLine);
								putErrorMessageToLogfile("Error Internal error on server side : " + outputLine);
								return;
							}
							if (tempLine.startsWith("remote server is not available"))
							{
								printOut("Error Remote server is not available : " + outputLine);
								putErrorMessageToLogfile("Error Remote server is not available : " + outputLine);
								return;
							}

						}
					}
					// Stores the last remembered id, since no following id line exists for it. A
					// null, empty or -5 id is not stored.
					vnxeNFSList = new java.util.ArrayList();
					vnxeNFSList.add(firstTokenValue);
					if (firstTokenValue != null && firstTokenValue.trim().length() > 0 && !firstTokenValue.equalsIgnoreCase("-5"))
					{
						vnxeNFSHT.put(firstTokenValue.toUpperCase(), vnxeNFSList);
					}

				}

				printOut("vnxeNFSHT " + vnxeNFSHT);

				// With no instance ids, the else branch sends ten -5.0 values without an instance
				// name.
				if (vnxeNFSHT != null && !vnxeNFSHT.isEmpty() && vnxeNFSHT.size() != 0)
				{
					java.util.ArrayList measureList = new java.util.ArrayList();
					String commandPart = null;
					String command1 = null;
					java.util.ArrayList commandList = null;
					java.util.ArrayList spCountArrList = null;

					// timeConvertion must return exactly the from and to times; otherwise the run
					// returns without sending.
					java.util.ArrayList timelist = timeConvertion();
					if (timelist != null && !timelist.isEmpty() && timelist.size() == 2)
					{
						String fromTime = (String)timelist.get(0);
						String toTime = (String)timelist.get(1);
						// Every metric command gets the same window, the -interval 5 option and a
						// request for a summary section.
						String timeString = "-from '" + fromTime + "' " + "-to  '" + toTime + "' " + "-interval 5 " + "-summary";

						java.util.Hashtable tempHT = null;
						java.util.ArrayList templistByID = null;

						// Maps READIOPS, WRITEIOPS, TOTALIOPS, READBANDWIDTH and WRITEBANDWIDTH to
						// the per-instance detail rows built by getDDHT.
						java.util.Hashtable vnxenfsDDListHT = new java.util.Hashtable();
						commandList = new java.util.ArrayList();
						// The order reads, writes, total calls, read bytes, write bytes must stay
						// as it is. The loop index picks both the detail key and where each pair
						// lands in the instance lists.
						if (vnxeVersion.equalsIgnoreCase("1600"))
						{
							commandList.add(VNXE_1600_CMDS.get("nfsReads"));
							commandList.add(VNXE_1600_CMDS.get("nfsWrites"));
							commandList.add(VNXE_1600_CMDS.get("nfsTotalCalls"));
							commandList.add(VNXE_1600_CMDS.get("nfsReadBytes"));
							commandList.add(VNXE_1600_CMDS.get("nfsWriteBytes"));
						}
						else if (vnxeVersion.equalsIgnoreCase("3200"))
						{
							commandList.add(VNXE_3200_CMDS.get("nfsReads"));
							commandList.add(VNXE_3200_CMDS.get("nfsWrites"));
							commandList.add(VNXE_3200_CMDS.get("nfsTotalCalls"));
							commandList.add(VNXE_3200_CMDS.get("nfsReadBytes"));
							commandList.add(VNXE_3200_CMDS.get("nfsWriteBytes"));
						}

						for (int j = 0; j < commandList.size(); j++)
						{
							commandPart = (String)commandList.get(j);
							command1 = cmdPath + " " + commandPart + " " + timeString;

							if (debug) printOut(cmdPathDebug + " " + commandList.get(j) + " " + timeString);

							java.util.ArrayList outList = egu.getExecOutputLines(command1, tmp_timeout, command1,
								"UTF-16");

							// A missing result from any one command ends the whole run, so no
							// instance gets measures even if earlier commands worked.
							if (outList == null || outList.isEmpty() || outList.size() < 2)
							{
								printOut("Error  outarraylist value is null");
								putErrorMessageToLogfile("Error  outarraylist value is null");
								return;
							}
							java.util.ArrayList outputlineList1 = (java.util.ArrayList)(outList.get(0));
							java.util.ArrayList errorlineList1 = (java.util.ArrayList)(outList.get(1));

							// As with the listing command, error lines are only logged and the
							// output lines are still parsed.
							if (errorlineList1 != null && !errorlineList1.isEmpty() && errorlineList1.size() > 0)
							{
								printOut("[Error] OutputArrayList error line " + errorlineList1 + " OutputArrayList lines "
									+ outputlineList1, debug);

								putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorlineList1
									+ " OutputArrayList lines " + outputlineList1);

								printOut("Error in execute commands", debug);

								putErrorMessageToLogfile("Error in execute commands");

							}
							else if (outputlineList1 == null || outputlineList1.isEmpty() || outputlineList1.size() == 0)
							{
								printOut("[Error] OutputArrayList error line " + errorlineList1 + " OutputArrayList lines "
									+ outputlineList1, debug);

								putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorlineList1
									+ " OutputArrayList lines " + outputlineList1);

								printOut("Error in execute commands output null", debug);

								putErrorMessageToLogfile("Error in execute commands output null");

								return;
							}

							// An empty list gets here only with error lines; every instance then
							// gets -5.0 for this command, so the later commands keep their places.
							if (outputlineList1 != null)
							{
								// For one command: maximum and average by instance id from the
								// summary section, and per-interval rows by instance id from the
								// lines before it.
								java.util.Hashtable spMaxValueHT = new java.util.Hashtable();
								java.util.Hashtable spAvgValueHT = new java.util.Hashtable();
								java.util.Hashtable spLineValueHT = new java.util.Hashtable();
								// isSummaryFound switches from per-interval rows to summary lines.
								// isAverage and isMaximum then choose which table a summary row
								// fills, and a maximum line turns averaging off.
								boolean isSummaryFound = false;
								boolean isAverage = false;
								boolean isMaximum = false;
								String line = null;
								String value = null;
								String headerName = "";
								double dd = 0.0;
								String tmp = null;
								String spIDvalue = null;

								String tempLine = null;

								for (int ii = 0, n1 = outputlineList1.size(); ii < n1; ii++)
								{
									line = (String)outputlineList1.get(ii);
									if (line != null)
									{
										if (line.trim().length() == 0)
										{
											continue;
										}
										line = line.trim();
										tempLine = line.toLowerCase();

										printOut("OutputLine-------> :" + line, debug);

										printOut("OutputTmpLine-------> :" + tempLine, debug);

										// A line starting with summary switches parsing for the
										// rest of this command's output.
										if (tempLine.startsWith("summary"))
										{
											isSummaryFound = true;
										}
										if (!isSummaryFound)
										{
											// Only lines mentioning spa or spb, in any case, are
											// treated as data rows.
											if (tempLine.indexOf("spa") > -1 || (tempLine.indexOf("spb") > -1))
											{
												StringTokenizer dashtoken = new StringTokenizer(line, "|");
												tmp = null;
												if (dashtoken.countTokens() == 0)
												{
													tmp = "-";
												}
												else
												{
													tmp = dashtoken.nextToken().trim();
												}
												// A first cell other than SPA or SPB becomes the
												// header for this row and the rows after it. A row
												// whose first cell is SPA or SPB reuses the last
												// header.
												if (tmp.trim().length() > 0 && tmp != null && !tmp.equalsIgnoreCase("SPA")
													&& !tmp.equalsIgnoreCase("SPB"))
												{
													headerName = tmp;
												}
												if (tempLine.indexOf("spa") > -1 || (tempLine.indexOf("spb") > -1))
												{
													spIDvalue = null;
													value = "-";
													dd = 0;
													// getSPLineValues must return exactly an id and a
													// Double; otherwise the row is skipped.
													spCountArrList = getSPLineValues(line);
													if (spCountArrList != null && !spCountArrList.isEmpty() && spCountArrList.size() == 2)
													{
														spIDvalue = (String)spCountArrList.get(0);
														dd = ((Double)spCountArrList.get(1)).doubleValue();
														// Rows for one id keep their input order as [header,
														// id, value] lists, with the value stored as a
														// string such as 12.5.
														if (spLineValueHT.containsKey(spIDvalue))
														{
															java.util.ArrayList tempList = (java.util.ArrayList)spLineValueHT.get(spIDvalue);
															java.util.ArrayList templist = null;
															value = "" + dd;
															templist = new java.util.ArrayList();
															templist.add(headerName);
															templist.add(spIDvalue);
															templist.add(value);
															tempList.add(templist);
															spLineValueHT.put(spIDvalue, tempList);
														}
														else
														{
															java.util.ArrayList templist = null;
															value = "" + dd;
															templist = new java.util.ArrayList();
															templist.add(headerName);
															templist.add(spIDvalue);
															templist.add(value);
															java.util.ArrayList arr = new java.util.ArrayList();
															arr.add(templist);
															spLineValueHT.put(spIDvalue, arr);
														}
													}
												}
											}
										}
										if (isSummaryFound)
										{
											if (tempLine.startsWith("average"))
											{
												isAverage = true;

											}
											// A maximum line clears isAverage, so rows after it go
											// to the maximum table instead of the average one.
											if (tempLine.startsWith("maximum"))
											{
												isAverage = false;
												isMaximum = true;

											}
											// A later average row for the same id overwrites the
											// earlier one.
											if (isAverage)
											{
												if (tempLine.indexOf("spa") > -1 || (tempLine.indexOf("spb") > -1))
												{
													spIDvalue = null;
													spCountArrList = getSPLineValues(line);
													if (spCountArrList != null && !spCountArrList.isEmpty() && spCountArrList.size() == 2)
													{
														spIDvalue = (String)spCountArrList.get(0);
														dd = ((Double)spCountArrList.get(1)).doubleValue();
														spAvgValueHT.put(new String(spIDvalue), new Double(dd));

													}
												}
											}
										}

										// Rows after a maximum line fill the maximum table, and
										// the last row for an id wins.
										if (isMaximum)
										{
											if (tempLine.indexOf("spa") > -1 || (tempLine.indexOf("spb") > -1))
											{
												spIDvalue = null;
												spCountArrList = getSPLineValues(line);
												if (spCountArrList != null && !spCountArrList.isEmpty() && spCountArrList.size() == 2)
												{
													spIDvalue = (String)spCountArrList.get(0);
													dd = ((Double)spCountArrList.get(1)).doubleValue();
													spMaxValueHT.put(new String(spIDvalue), new Double(dd));
												}
											}
										}
									}
								}
								printOut("spMaxValueHT " + spMaxValueHT);
								printOut("spAvgValueHT " + spAvgValueHT);

								// Detail rows are kept only if per-interval rows were found. The
								// loop index picks the key; for example, j=3 stores them under
								// READBANDWIDTH.
								if (spLineValueHT != null && !spLineValueHT.isEmpty() && spLineValueHT.size() > 0)
								{
									tempHT = getDDHT(spLineValueHT);
									if (j == 0) vnxenfsDDListHT.put(new String("READIOPS"), tempHT);
									if (j == 1) vnxenfsDDListHT.put(new String("WRITEIOPS"), tempHT);

									if (j == 2) vnxenfsDDListHT.put(new String("TOTALIOPS"), tempHT);

									if (j == 3) vnxenfsDDListHT.put(new String("READBANDWIDTH"), tempHT);
									if (j == 4) vnxenfsDDListHT.put(new String("WRITEBANDWIDTH"), tempHT);

								}

								// If no instance were known, ten -5.0 values would be sent without
								// an instance name and the run would stop.
								if (vnxeNFSHT == null || vnxeNFSHT.isEmpty() || vnxeNFSHT.size() <= 0)
								{
									measureList = new java.util.ArrayList();
									for (int i = 0; i < VNXE_NFS_MEASURE_COUNT; i++)
									{
										measureList.add(new Double(-5.0));
									}
									if (!debugDontSendMeasures) addNewMeasure(measureList);

									printOut("Error : measureArrayList value is empty");
									putErrorMessageToLogfile("measureArrayList value is empty");
									return;
								}

								String ID = null;
								ArrayList vnxeNFSSPlist = null;
								double maxValue = 0.0;
								double avgValue = 0.0;

								// append this command's maximum and average value to every NFS instance
								for (java.util.Enumeration VnxeNFSKeyEnum = vnxeNFSHT.keys(); VnxeNFSKeyEnum != null
									&& VnxeNFSKeyEnum.hasMoreElements();)
								{
									// The maximum is appended before the average, and an id
									// missing from the summary gets -5.0 in its place, so the list
									// grows by exactly two per command. After command j the pair
									// sits at indexes 2j+1 and 2j+2; for example, j=2 (total
									// calls) fills indexes 5 and 6.
									ID = (String)VnxeNFSKeyEnum.nextElement();
									vnxeNFSSPlist = (java.util.ArrayList)vnxeNFSHT.get(ID);

									if (spMaxValueHT.containsKey(ID))
									{
										maxValue = ((Double)spMaxValueHT.get(ID)).doubleValue();
										vnxeNFSSPlist.add(new Double(maxValue));
									}
									else
									{
										vnxeNFSSPlist.add(new Double(-5.0));
									}

									if (spAvgValueHT.containsKey(ID))
									{
										avgValue = ((Double)spAvgValueHT.get(ID)).doubleValue();
										vnxeNFSSPlist.add(new Double(avgValue));
									}
									else
									{
										vnxeNFSSPlist.add(new Double(-5.0));
									}

								}
							}

						}

						printOut("Before adding measure " + "vnxeNFSDDListHT " + vnxenfsDDListHT);
						printOut("Before adding measure " + "vnxeNFSHT " + vnxeNFSHT);
						// After the metric loop has run its five commands, each instance list
						// holds the id and ten values in the order read below.
						if (vnxeNFSHT != null && !vnxeNFSHT.isEmpty() && vnxeNFSHT.size() > 0)
						{
							String Vnxe_NFS = null;
							ArrayList tmppList1 = null;
							ArrayList ply_NFSListByOperationName = null;
							StringTokenizer st = null;
							double dblvalue = 0.0;

							double Vnxe_NFS_READIOPSMAX = 0.0;
							double Vnxe_NFS_READIOPSAVG = 0.0;
							double Vnxe_NFS_WRITEIOPSMAX = 0.0;
							double Vnxe_NFS_WRITEIOPSAVG = 0.0;
							double Vnxe_NFS_TOTALIOPSMAX = 0.0;
							double Vnxe_NFS_TOTALIOPSAVG = 0.0;
							double Vnxe_NFS_READBANDWIDTHMAX = 0.0;
							double Vnxe_NFS_READBANDWIDTHAVG = 0.0;
							double Vnxe_NFS_WRITEBANDWIDTHMAX = 0.0;
							double Vnxe_NFS_WRITEBANDWIDTHAVG = 0.0;

							// Handles one instance at a time: its summary values, its five sets of
							// detail rows, then its measure list.
							for (java.util.Enumeration Vnxe_NFSValueEnum = vnxeNFSHT.keys(); Vnxe_NFSValueEnum != null
								&& Vnxe_NFSValueEnum.hasMoreElements();)
							{
								Vnxe_NFS = (String)Vnxe_NFSValueEnum.nextElement();
								tmppList1 = (java.util.ArrayList)vnxeNFSHT.get(Vnxe_NFS);
								// index 0 is the instance id, followed by maximum/average pairs per command
								Vnxe_NFS_READIOPSMAX = ((Double)tmppList1.get(1)).doubleValue();
								Vnxe_NFS_READIOPSAVG = ((Double)tmppList1.get(2)).doubleValue();
								Vnxe_NFS_WRITEIOPSMAX = ((Double)tmppList1.get(3)).doubleValue();
								Vnxe_NFS_WRITEIOPSAVG = ((Double)tmppList1.get(4)).doubleValue();
								Vnxe_NFS_TOTALIOPSMAX = ((Double)tmppList1.get(5)).doubleValue();
								Vnxe_NFS_TOTALIOPSAVG = ((Double)tmppList1.get(6)).doubleValue();
								Vnxe_NFS_READBANDWIDTHMAX = ((Double)tmppList1.get(7)).doubleValue();
								Vnxe_NFS_READBANDWIDTHAVG = ((Double)tmppList1.get(8)).doubleValue();
								Vnxe_NFS_WRITEBANDWIDTHMAX = ((Double)tmppList1.get(9)).doubleValue();
								Vnxe_NFS_WRITEBANDWIDTHAVG = ((Double)tmppList1.get(10)).doubleValue();

								// Bandwidth values are divided by 1024 unless they hold the -5.0
								// marker. For example, a read-bytes maximum of 204800 becomes
								// 200.0 and -5.0 stays -5.0.
								if (Vnxe_NFS_READBANDWIDTHMAX != -5.0)
									Vnxe_NFS_READBANDWIDTHMAX = Vnxe_NFS_READBANDWIDTHMAX / 1024;
								if (Vnxe_NFS_READBANDWIDTHAVG != -5.0)
									Vnxe_NFS_READBANDWIDTHAVG = Vnxe_NFS_READBANDWIDTHAVG / 1024;
								if (Vnxe_NFS_WRITEBANDWIDTHMAX != -5.0)
									Vnxe_NFS_WRITEBANDWIDTHMAX = Vnxe_NFS_WRITEBANDWIDTHMAX / 1024;
								if (Vnxe_NFS_WRITEBANDWIDTHAVG != -5.0)
									Vnxe_NFS_WRITEBANDWIDTHAVG = Vnxe_NFS_WRITEBANDWIDTHAVG / 1024;

								// removeExpAndRound is applied to all ten values, the -5.0 markers
								// included.
								Vnxe_NFS_READIOPSMAX = removeExpAndRound(Vnxe_NFS_READIOPSMAX);
								Vnxe_NFS_READIOPSAVG = removeExpAndRound(Vnxe_NFS_READIOPSAVG);
								Vnxe_NFS_WRITEIOPSMAX = removeExpAndRound(Vnxe_NFS_WRITEIOPSMAX);
								Vnxe_NFS_WRITEIOPSAVG = removeExpAndRound(Vnxe_NFS_WRITEIOPSAVG);
								Vnxe_NFS_TOTALIOPSMAX = removeExpAndRound(Vnxe_NFS_TOTALIOPSMAX);
								Vnxe_NFS_TOTALIOPSAVG = removeExpAndRound(Vnxe_NFS_TOTALIOPSAVG);
								Vnxe_NFS_READBANDWIDTHMAX = removeExpAndRound(Vnxe_NFS_READBANDWIDTHMAX);
								Vnxe_NFS_READBANDWIDTHAVG = removeExpAndRound(Vnxe_NFS_READBANDWIDTHAVG);
								Vnxe_NFS_WRITEBANDWIDTHMAX = removeExpAndRound(Vnxe_NFS_WRITEBANDWIDTHMAX);
								Vnxe_NFS_WRITEBANDWIDTHAVG = removeExpAndRound(Vnxe_NFS_WRITEBANDWIDTHAVG);

								// Rebuilds the read detail rows for this instance, looked up by
								// its uppercased id. A row that does not split into exactly three
								// fieldSep tokens keeps '-' in every field and parses to -5.
								if (vnxenfsDDListHT.containsKey("READIOPS"))
								{
									tempHT = (java.util.Hashtable)vnxenfsDDListHT.get(new String("READIOPS"));
									if (tempHT.containsKey(Vnxe_NFS.toString()))
									{
										ply_NFSListByOperationName = (java.util.ArrayList)tempHT.get(Vnxe_NFS.toString());
										templistByID = new java.util.ArrayList();
										String PlyerReadLineValues = null;

										String inst = "-";
										String val = "-";
										String operation = "-";
										for (int j = 0; j < ply_NFSListByOperationName.size(); j++)
										{
											PlyerReadLineValues = (String)ply_NFSListByOperationName.get(j);
											st = new StringTokenizer(PlyerReadLineValues, fieldSep);
											inst = "-";
											operation = "-";
											val = "-";
											dblvalue = 0;

											if (st.countTokens() == 3)
											{
												inst = st.nextToken();
												operation = st.nextToken();
												val = st.nextToken().trim();
											}
											// A value that is not a number, including the '-'
											// default, becomes -5 and its stack trace is printed.
											try
											{
												dblvalue = Double.parseDouble(val);

											}
											catch (Exception ee)
											{
												dblvalue = -5;
												ee.printStackTrace();
											}
											dblvalue = removeExpAndRound(dblvalue);
											val = "" + dblvalue;

											// The value goes in the third of seven fields. The
											// blocks below use fields four to seven, so the five
											// tables share one layout and differ only in which
											// field holds the value.
											templistByID.add(inst + fieldSep + operation + fieldSep + val + fieldSep + "-" + fieldSep + "-"
												+ fieldSep + "-" + fieldSep + "-");
										}
										vnxENFSReadIOPSDDHT.put(Vnxe_NFS.toString(), templistByID);
									}
								}

								// Same rebuild as the read block, with the write value placed in
								// field four.
								if (vnxenfsDDListHT.containsKey("WRITEIOPS"))
								{

									tempHT = (java.util.Hashtable)vnxenfsDDListHT.get(new String("WRITEIOPS"));
									if (tempHT.containsKey(Vnxe_NFS.toString()))
									{
										ply_NFSListByOperationName = (java.util.ArrayList)tempHT.get(Vnxe_NFS.toString());
										templistByID = new java.util.ArrayList();
										String PlyerWriteLineValues = null;
										String inst = "-";
										String val = "-";
										String operation = "-";
										for (int j = 0; j < ply_NFSListByOperationName.size(); j++)
										{
											inst = "-";
											operation = "-";
											val = "-";
											dblvalue = 0;
											PlyerWriteLineValues = (String)ply_NFSListByOperationName.get(j);
											st = new StringTokenizer(PlyerWriteLineValues, fieldSep);
											if (st.countTokens() == 3)
											{
												inst = st.nextToken();
												operation = st.nextToken();
												val = st.nextToken().trim();
											}
											try
											{
												dblvalue = Double.parseDouble(val);

											}
											catch (Exception ee)
											{
												dblvalue = -5;
												ee.printStackTrace();
											}
											dblvalue = removeExpAndRound(dblvalue);
											val = "" + dblvalue;

											templistByID.add(inst + fieldSep + operation + fieldSep + "-" + fieldSep + val + fieldSep + "-"
												+ fieldSep + "-" + fieldSep + "-");

										}
										vnxENFSWriteIOPSDDHT.put(Vnxe_NFS.toString(), templistByID);

									}
								}

								// Same rebuild for the total-calls rows, with the value in field
								// five.
								if (vnxenfsDDListHT.containsKey("TOTALIOPS"))
								{

									tempHT = (java.util.Hashtable)vnxenfsDDListHT.get(new String("TOTALIOPS"));
									if (tempHT.containsKey(Vnxe_NFS.toString()))
									{
										ply_NFSListByOperationName = (java.util.ArrayList)tempHT.get(Vnxe_NFS.toString());
										templistByID = new java.util.ArrayList();
										String PlyerLineValues = null;
										String inst = "-";
										String val = "-";
										String operation = "-";
										for (int j = 0; j < ply_NFSListByOperationName.size(); j++)
										{
											PlyerLineValues = (String)ply_NFSListByOperationName.get(j);
											inst = "-";
											operation = "-";
											val = "-";
											dblvalue = 0;
											st = new StringTokenizer(PlyerLineValues, fieldSep);
											if (st.countTokens() == 3)
											{
												inst = st.nextToken();
												operation = st.nextToken();
												val = st.nextToken().trim();
											}
											try
											{
												dblvalue = Double.parseDouble(val);

											}
											catch (Exception ee)
											{
												dblvalue = -5;
												ee.printStackTrace();
											}
											dblvalue = removeExpAndRound(dblvalue);
											val = "" + dblvalue;

											templistByID.add(inst + fieldSep + operation + fieldSep + "-" + fieldSep + "-" + fieldSep + val
												+ fieldSep + "-" + fieldSep + "-");

										}
										vnxENFSTotalIOPSDDHT.put(Vnxe_NFS.toString(), templistByID);

									}
								}

								// Same rebuild for the read-bytes rows, with the value in field
								// six.
								if (vnxenfsDDListHT.containsKey("READBANDWIDTH"))
								{

									tempHT = (java.util.Hashtable)vnxenfsDDListHT.get(new String("READBANDWIDTH"));
									if (tempHT.containsKey(Vnxe_NFS.toString()))
									{
										ply_NFSListByOperationName = (java.util.ArrayList)tempHT.get(Vnxe_NFS.toString());
										templistByID = new java.util.ArrayList();
										String PlyerLineValues = null;
										String inst = "-";
										String val = "-";
										String operation = "-";
										for (int j = 0; j < ply_NFSListByOperationName.size(); j++)
										{

											inst = "-";
											operation = "-";
											val = "-";
											dblvalue = 0;
											PlyerLineValues = (String)ply_NFSListByOperationName.get(j);
											st = new StringTokenizer(PlyerLineValues, fieldSep);
											if (st.countTokens() == 3)
											{
												inst = st.nextToken();
												operation = st.nextToken();
												val = st.nextToken().trim();
											}
											try
											{
												dblvalue = Double.parseDouble(val);

											}
											catch (Exception ee)
											{
												dblvalue = -5;
												ee.printStackTrace();
											}
											// Detail bandwidth values are divided by 1024 before
											// rounding; for example, 2048 becomes 2.0.
											dblvalue = removeExpAndRound(dblvalue / 1024);
											val = "" + dblvalue;

											templistByID.add(inst + fieldSep + operation + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
												+ fieldSep + val + fieldSep + "-");

										}
										vnxENFSReadBandwidthDDHT.put(Vnxe_NFS.toString(), templistByID);

									}
								}

								// Same rebuild for the write-bytes rows, with the value in field
								// seven, also divided by 1024.
								if (vnxenfsDDListHT.containsKey("WRITEBANDWIDTH"))
								{

									tempHT = (java.util.Hashtable)vnxenfsDDListHT.get(new String("WRITEBANDWIDTH"));
									if (tempHT.containsKey(Vnxe_NFS.toString()))
									{
										ply_NFSListByOperationName = (java.util.ArrayList)tempHT.get(Vnxe_NFS.toString());
										templistByID = new java.util.ArrayList();
										String PlyerLineValues = null;
										String inst = "-";
										String val = "-";
										String operation = "-";
										for (int j = 0; j < ply_NFSListByOperationName.size(); j++)

										{
											inst = "-";
											operation = "-";
											val = "-";
											dblvalue = 0;
											PlyerLineValues = (String)ply_NFSListByOperationName.get(j);
											st = new StringTokenizer(PlyerLineValues, fieldSep);
											if (st.countTokens() == 3)
											{
												inst = st.nextToken();
												operation = st.nextToken();
												val = st.nextToken().trim();
											}
											try
											{
												dblvalue = Double.parseDouble(val);

											}
											catch (Exception ee)
											{
												dblvalue = -5;
												ee.printStackTrace();
											}
											dblvalue = removeExpAndRound(dblvalue / 1024);
											val = "" + dblvalue;

											templistByID.add(inst + fieldSep + operation + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
												+ fieldSep + "-" + fieldSep + val);

										}
										vnxENFSWriteBandwidthDDHT.put(Vnxe_NFS.toString(), templistByID);

									}
								}

								// The ten values follow the instance list order: maximum then
								// average for read IOPS, write IOPS, total IOPS, read bandwidth
								// and write bandwidth.
								measureList = new java.util.ArrayList();
								measureList.add(new Double(Vnxe_NFS_READIOPSMAX));
								measureList.add(new Double(Vnxe_NFS_READIOPSAVG));
								measureList.add(new Double(Vnxe_NFS_WRITEIOPSMAX));
								measureList.add(new Double(Vnxe_NFS_WRITEIOPSAVG));
								measureList.add(new Double(Vnxe_NFS_TOTALIOPSMAX));
								measureList.add(new Double(Vnxe_NFS_TOTALIOPSAVG));
								measureList.add(new Double(Vnxe_NFS_READBANDWIDTHMAX));
								measureList.add(new Double(Vnxe_NFS_READBANDWIDTHAVG));
								measureList.add(new Double(Vnxe_NFS_WRITEBANDWIDTHMAX));
								measureList.add(new Double(Vnxe_NFS_WRITEBANDWIDTHAVG));

								printOut("Info " + Vnxe_NFS + "MeasureList " + measureList, debug);

								printOut("vnxENFSReadIOPSDDHTInfo " + Vnxe_NFS + "MeasureList " + vnxENFSReadIOPSDDHT, debug);

								printOut("vnxENFSWriteIOPSDDHTInfo " + Vnxe_NFS + "MeasureList " + vnxENFSWriteIOPSDDHT, debug);

								printOut("vnxENFSTotalIOPSDDHTInfo " + Vnxe_NFS + "MeasureList " + vnxENFSTotalIOPSDDHT, debug);

								printOut("vnxENFSReadBandwidthDDHTInfo " + Vnxe_NFS + "MeasureList " + vnxENFSReadBandwidthDDHT, debug);

								printOut("vnxENFSWriteBandwidthDDHTInfo " + Vnxe_NFS + "MeasureList " + vnxENFSWriteBandwidthDDHT, debug);

								// Each instance is sent on its own under its uppercased id. With
								// debugDontSendMeasures set, only the logs are written.
								if (!debugDontSendMeasures) addNewMeasure(Vnxe_NFS, measureList);
							}
						}
						else
						{
							// Sends ten -5.0 values without an instance name; in debug mode the
							// list stays empty and nothing is sent.
							measureList = new java.util.ArrayList();
							for (int i = 0; i < VNXE_NFS_MEASURE_COUNT; i++)
							{

								if (!debugDontSendMeasures) measureList.add(new Double(-5.0));
							}
							if (!debugDontSendMeasures) addNewMeasure(measureList);
							printOut("Error : Measurelist value is empty.So adding default values");
							putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
							return;
						}

					}
					else
					{
						// Without a valid time window nothing is sent; the empty list only appears
						// in the log text.
						measureList = new java.util.ArrayList();
						printOut("Error in getting time in vnxe " + measureList);
						putErrorMessageToLogfile("Error in getting time in vnxe " + measureList);
						return;

					}

				}
				else
				{
					// No ids were found in the listing output, so ten -5.0 values are sent without
					// an instance name.
					java.util.ArrayList measureList = new java.util.ArrayList();
					for (int k = 0; k < VNXE_NFS_MEASURE_COUNT; k++)
					{
						measureList.add(new Double(-5.0));
					}
					if (!debugDontSendMeasures) addNewMeasure(measureList);
					printOut("Error : vnxeNFSHT value is empty");
					putErrorMessageToLogfile("vnxeNFSHT value is empty");
					return;
				}

			}
			else
			{
				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}
		}
		catch (Exception Exp)
		{
			// Any exception ends the run here, such as a failed cast or a too-short instance list.
			// Measures already sent for earlier instances are not withdrawn.
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			Exp.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		// Runs one collection with an empty debug table and sends the resulting measures.
		new VNXeNFSTest(args).computeMeasures(new java.util.Hashtable());
	}

}
