/*
 * Collects iSCSI front-end health and performance measures from a storage system by running an
 * external command-line tool and parsing its text output. computeMeasures and debugComputeMeasures
 * both lead to collectMeasures, which first runs the model-specific "iscsi" command to build one
 * entry per SP and id holding a health value. It then runs four statistics commands over a time
 * window from timeConvertion and appends a maximum and an average per command. Each entry's nine
 * values go to addNewMeasure, and each statistic's per-interval rows are kept in four public
 * tables that persist between calls until freeTest. Command tables, paths, version, timeout,
 * logging and the parsing helpers are inherited.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VNXeiSCSITest extends VNXeBase {
	/**
	 * Nine values per entry: one health value plus a maximum and an average for each of the four
	 * statistics commands. It is also the length of the all -5 list that is reported when nothing
	 * can be parsed.
	 */
	private static final int VNXE_ISCSI_MEASURE_COUNT = 9;

	// HISTORICAL DATA HT FOR FE iscsi
	public Hashtable vnxEISCSIReadIOPSDDHT = new Hashtable();
	/**
	 * Each table maps an entry key such as "SPA/<id>" to that entry's rows for one statistic.
	 * collectMeasures only puts into these tables and never removes, so a key missing from a later
	 * run keeps its old rows until freeTest.
	 */
	public Hashtable vnxEISCSIWriteIOPSDDHT = new Hashtable();
	public Hashtable vnxEISCSIDataReadDDHT = new Hashtable();
	public Hashtable vnxEISCSIDatawriteDDHT = new Hashtable();

	public VNXeiSCSITest(String[] args) {
		super(args);
		
		// Set right after the base constructor so the base class knows each reported list holds
		// nine values.
		setMeasureCount(VNXE_ISCSI_MEASURE_COUNT);
	}

	/**
	 * Assigns new empty tables instead of clearing the old ones, so a reference to an old table
	 * taken earlier keeps its contents.
	 */
	public void freeTest() {
		vnxEISCSIReadIOPSDDHT = new Hashtable();
		vnxEISCSIWriteIOPSDDHT = new Hashtable();
		vnxEISCSIDataReadDDHT = new Hashtable();
		vnxEISCSIDatawriteDDHT = new Hashtable();

	}

	/**
	 * Runs a collection that reports through addNewMeasure; with debugFlag true the same parsing
	 * and table filling happen but nothing is reported.
	 */
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}

	public void debugComputeMeasures(Hashtable params, boolean debugFlag) {
		collectMeasures(params, spaIP, debugFlag);
	}

	/**
	 * Runs the health command, then the four statistics commands, and builds one nine-value list
	 * per entry key. It returns early on tool errors, on empty output, when no entry is found or
	 * when the time window can't be built; every exception ends in the catch block at the bottom.
	 */
	public void collectMeasures(Hashtable ddListHT, String spIP,
			boolean debugFlag) {

		try {

			ArrayList outArrayList = null;
			String cmdLine = null;
			int listCnt = 0;

			ArrayList errMsgList = null;
			ArrayList outMsgList = null;

			Hashtable measureArrayListHT = new Hashtable();
			// Only "1600" and "3200", compared without case, choose a command table; the same
			// choice picks the four statistics commands further down.
			if (vnxeVersion.equalsIgnoreCase("1600")) {
				cmdLine = (String) VNXE_1600_CMDS.get("iscsi");
			} else if (vnxeVersion.equalsIgnoreCase("3200")) {
				cmdLine = (String) VNXE_3200_CMDS.get("iscsi");
			}
			String cmd = cmdPath + " " + cmdLine;

			if (debug) {
				printOut(cmdPathDebug + " " + cmdLine);
			}
			// Element 0 of the result is treated as the standard output lines and element 1 as the
			// error lines; fewer than two elements ends the run with nothing reported.
			outArrayList = egu.getExecOutputLines(cmd, tmp_timeout, cmd,
					"UTF-16");

			if (outArrayList == null || outArrayList.isEmpty()
					|| outArrayList.size() < 2) {

				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}

			else {
				outMsgList = (ArrayList) outArrayList.get(0);
				errMsgList = (ArrayList) outArrayList.get(1);

				// Error lines alone are only logged and parsing goes on with whatever output lines
				// came back; the run stops here only when there are no error lines and no output
				// lines.
				if (errMsgList != null && !errMsgList.isEmpty()
						&& errMsgList.size() > 0) {
					printOut("[Error] OutputArrayList error line "
							+ errMsgList
							+ " OutputArrayList lines "
							+ outMsgList, debug);

					putErrorMessageToLogfile("[Error] OutputArrayList error line "
							+ errMsgList
							+ " OutputArrayList lines "
							+ outMsgList);
					printOut("Error in execute commands", debug);
					putErrorMessageToLogfile("Error in execute commands");

				} else if (outMsgList == null || outMsgList.isEmpty()
						|| outMsgList.size() == 0) {
					printOut("[Error] OutputArrayList error line "
							+ errMsgList
							+ " OutputArrayList lines "
							+ outMsgList, debug);

					putErrorMessageToLogfile("[Error] OutputArrayList error line "
							+ errMsgList
							+ " OutputArrayList lines "
							+ outMsgList);
					printOut("Error in execute commands output null", debug);
					putErrorMessageToLogfile("Error in execute commands output null");
					return;
				}

			}

			if (outMsgList != null && !outMsgList.isEmpty()
					&& outMsgList.size() > 0) {

				ArrayList healthListAL = null;
				double iscsiValue = 0.0;

				String smpID = null;
				String smpIDVal = null;
				String stateVal = null;
				String ipVal = null;

				listCnt = outMsgList.size();
				for (int i = 0; i < listCnt; i++) {
					String tmpLine = ((String) outMsgList.get(i));
					if (tmpLine == null
							|| tmpLine.trim().length() == 0) {
						continue;
					}

					tmpLine = tmpLine.trim();
					String tmpLine1 = tmpLine.toLowerCase();

					printOut("OutputLine-------> :" + tmpLine, debug);
					printOut("OutputTmpLine-------> :" + tmpLine1, debug);

					// Four known tool messages, matched on the start of the lowercased line, end
					// the run at once, and entries already parsed from earlier lines are then not
					// reported.
					if (tmpLine1
							.startsWith("the system was unable to connect to the storage server")) {
						printOut(tmpLine);
						putErrorMessageToLogfile(tmpLine);
						return;
					}

					if (tmpLine1
							.startsWith("you do not have access to perform the requested operation")) {
						printOut("Error in Connection either user/pass incorrect : "
								+ tmpLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "
								+ tmpLine);
						return;

					}

					if (tmpLine1
							.startsWith("internal error on server side")) {
						printOut("Error Internal error on server side : "
								+ tmpLine);
						putErrorMessageToLogfile("Error Internal error on server side : "
								+ tmpLine);
						return;

					}
					if (tmpLine1
							.startsWith("remote server is not available")) {
						printOut("Error Remote server is not available : "
								+ tmpLine);
						putErrorMessageToLogfile("Error Remote server is not available : "
								+ tmpLine);
						return;

					}

					// A line whose key is "id", after an optional record number, is read as the
					// id of a new entry. The entry before it is stored only when that next id line
					// arrives, so the values for an id are the state and SP lines that came after
					// that id.
					if (isIdLine(tmpLine1)) {
						// The id is the text getTokens returns for "="; the first id line only
						// opens an entry, because nothing has been gathered for a previous one
						// yet.
						smpID = getTokens(tmpLine, "=").trim();

						if (smpIDVal == null || smpIDVal.trim().length() == 0) {
							smpIDVal = smpID;
						} else {
							// a new id starts, so the previous entry is stored
							String stateName = stateVal;
							// stateVal and ipVal are never reset between entries, so an entry
							// without its own health or SP line takes the value left by an earlier
							// entry.
							iscsiValue = checkState(stateName);

							healthListAL = new ArrayList();
							healthListAL.add(new Double(iscsiValue));

							if (smpIDVal != null
									&& smpIDVal.trim().length() > 0) {
								// The key joins the upper-cased SP value and the id; if getTokens
								// gave "spa" and "if_4", the key is "SPA/if_4". Statistics values
								// are later matched by exact equality with this key.
								measureArrayListHT.put(ipVal.toUpperCase()
										+ "/" + smpIDVal, healthListAL);
							}
							smpIDVal = smpID;

						}
					}

					if (tmpLine1.startsWith("health state")) {
						stateVal = getTokens(tmpLine, "=").trim();
					}

					// Any line whose key starts with "sp" overwrites ipVal, so the last such line
					// before the next id wins.
					if (tmpLine1.startsWith("sp")) {
						ipVal = getTokens(tmpLine, "=").trim();
						printOut("SP " + ipVal);
					}
				}

				// For end item need to add the values
				String stateName = stateVal;
				// The last entry has no following id line to trigger storing, so it is stored once
				// the loop ends.
				iscsiValue = checkState(stateName);

				healthListAL = new ArrayList();
				healthListAL.add(new Double(iscsiValue));

				if (smpIDVal != null && smpIDVal.trim().length() > 0) {
					measureArrayListHT.put(ipVal.toUpperCase() + "/" + smpIDVal,
							healthListAL);
				}

			}

			// With no entry parsed, a single keyless list of nine -5 values is reported so the
			// measure set still gets a value.
			if (measureArrayListHT == null
					|| measureArrayListHT.size() == 0) {
				ArrayList measureArrayList = new ArrayList();
				for (int j = 0; j < VNXE_ISCSI_MEASURE_COUNT; j++) {
					measureArrayList.add(new Double(-5));
				}
				if (!debugFlag) {
					addNewMeasure(measureArrayList);
				}
				printOut("Error : vnxEiSCSIHT value is empty");
				putErrorMessageToLogfile("vnxEiSCSIHT value is empty");
				return;
			}

			// getting latest time to get historical data
			ArrayList timeOutArr = null;

			// The two strings are used as the from and to times of the statistics window.
			timeOutArr = timeConvertion();

			if (timeOutArr == null || timeOutArr.isEmpty()
					|| timeOutArr.size() != 2) {
				ArrayList timeErrAL = new ArrayList();
				printOut("Error in getting time in vnxe " + timeErrAL);
				putErrorMessageToLogfile("Error in getting time in vnxe "
						+ timeErrAL);
				return;
			}

			else {

				String fromTime = (String) timeOutArr.get(0);
				String toTime = (String) timeOutArr.get(1);

				// With times A and B this builds "-from 'A' -to  'B' -interval 5 -summary", which
				// is appended to each of the four statistics commands.
				String statsCmdLine = "-from '"
						+ fromTime
						+ "' -to  '"
						+ toTime
						+ "' -interval 5 "
						+ "-summary";

				Hashtable vnxEISCSIHT = new Hashtable();
				Hashtable iscsiListHT = new Hashtable();
				Hashtable vnxeISCSIDDListHT = new Hashtable();
				ArrayList statsCmdList = new ArrayList();
				// The order matters: the loop index v names each command's table (0 read IOPS, 1
				// write IOPS, 2 data read, 3 data write), and the maximum/average pairs are
				// appended in this same order.
				if (vnxeVersion.equalsIgnoreCase("1600")) {
					statsCmdList.add(VNXE_1600_CMDS.get("iscsiFEReads"));
					statsCmdList.add(VNXE_1600_CMDS.get("iscsiFEWrites"));
					statsCmdList.add(VNXE_1600_CMDS.get("iscsiFEReadBytes"));
					statsCmdList.add(VNXE_1600_CMDS.get("iscsiFEWriteBytes"));
				} else if (vnxeVersion.equalsIgnoreCase("3200")) {
					statsCmdList.add(VNXE_3200_CMDS.get("iscsiFEReads"));
					statsCmdList.add(VNXE_3200_CMDS.get("iscsiFEWrites"));
					statsCmdList.add(VNXE_3200_CMDS.get("iscsiFEReadBytes"));
					statsCmdList.add(VNXE_3200_CMDS.get("iscsiFEWriteBytes"));
				}

				for (int v = 0; v < statsCmdList.size(); v++) {

					String hstCmd = null;
					if (debug) {
						printOut(cmdPathDebug
								+ " "
								+ statsCmdList.get(v)
								+ " "
								+ statsCmdLine);
					}
					hstCmd = cmdPath + " " + (String) statsCmdList.get(v) + " "
							+ statsCmdLine;

					outArrayList = egu.getExecOutputLines(hstCmd, tmp_timeout,
							hstCmd, "UTF-16");

					if (outArrayList == null || outArrayList.size() < 2) {

						printOut("Error  outarraylist value is null");
						putErrorMessageToLogfile("Error  outarraylist value is null");
						return;
					}

					else {
						outMsgList = (ArrayList) outArrayList.get(0);
						errMsgList = (ArrayList) outArrayList
								.get(1);

						// Output on the error stream is only logged here. Parsing still goes on
						// with whatever standard output came back, and only empty standard output
						// without error lines ends the run.
						if (errMsgList != null && !errMsgList.isEmpty()
								&& errMsgList.size() > 0) {
							printOut("[Error] OutputArrayList error line "
									+ errMsgList
									+ " OutputArrayList lines "
									+ outMsgList, debug);

							putErrorMessageToLogfile("[Error] OutputArrayList error line "
									+ errMsgList
									+ " OutputArrayList lines "
									+ outMsgList);

							printOut("Error in execute commands", debug);
							putErrorMessageToLogfile("Error in execute commands");

						} else if (outMsgList == null || outMsgList.isEmpty()
								|| outMsgList.size() == 0) {
							printOut("[Error] OutputArrayList error line "
									+ errMsgList
									+ " OutputArrayList lines "
									+ outMsgList, debug);

							putErrorMessageToLogfile("[Error] OutputArrayList error line "
									+ errMsgList
									+ " OutputArrayList lines "
									+ outMsgList);
							printOut("Error in execute commands output null",
									debug);
							putErrorMessageToLogfile("Error in execute commands output null");
							return;
						}

					}

					// An empty list gets here only with error lines; every entry then gets -5
					// for this command, so the later commands keep their positions.
					if (outMsgList != null) {
						String spdata = "";
						String uuID = "";
						// Output is read in two parts: per-interval rows before a line starting
						// with "summary", then an "average" block and a "maximum" block after it.
						boolean summaryFlag = false;
						boolean avgFlag = false;
						boolean maxFlag = false;
						Hashtable spAvgValAL = new Hashtable();
						Hashtable spMaxValAL = new Hashtable();

						Hashtable spDDHT = new Hashtable();

						listCnt = outMsgList.size();
						for (int i = 0; i < listCnt; i++) {
							String tmpLine = ((String) outMsgList.get(i));

							if (tmpLine == null
									|| tmpLine.trim().length() == 0) {
								continue;
							}

							tmpLine = tmpLine.trim();
							String tmpLine1 = tmpLine.toLowerCase();

							printOut("OutputLine-------> :" + tmpLine, debug);
							printOut("OutputTmpLine-------> :" + tmpLine1,
									debug);

							if (tmpLine1
									.startsWith("summary")) {
								summaryFlag = true;
							}

							if (summaryFlag == false) {

								// A row before the summary counts only if its lowercased text
								// contains "spa" or "spb".
								if ((tmpLine1.indexOf("spa") > -1)
										|| (tmpLine1.indexOf("spb") > -1)) {
									StringTokenizer stPort = new StringTokenizer(
											tmpLine, "|");
									if (stPort.countTokens() == 0) {
										uuID = "-";
									} else {
										uuID = stPort.nextToken().trim();
									}

									// A row whose first "|" column is not "SPA" or "SPB" sets
									// spdata, and later SPA or SPB rows reuse that column until
									// another such row replaces it.
									if (uuID.trim().length() > 0 && uuID != null
											&& !uuID.equalsIgnoreCase("SPA")
											&& !uuID.equalsIgnoreCase("SPB")) {
										spdata = uuID;
									}

									if (tmpLine1.indexOf("spa") > -1
											|| tmpLine1.indexOf("spb") > -1) {

										String avgSpData = null;

										// Rows that getSPLineKeyValues doesn't split into exactly
										// key, text and number are skipped; for the rest, [spdata,
										// text, number] is appended to the list kept under that
										// key.
										ArrayList outSSPLineAL = getSPLineKeyValues(tmpLine);
										String spData = "-";
										String spKey = "-";
										double avgVal = 0;

										if (outSSPLineAL == null
												|| outSSPLineAL.isEmpty()
												|| outSSPLineAL.size() != 3) {
										} else {
											spKey = (String) outSSPLineAL
													.get(0);
											spData = (String) outSSPLineAL
													.get(1);
											avgVal = (Double) outSSPLineAL
													.get(2);

											// Rows are grouped by key in arrival order, so each
											// key ends up with one three-element list per interval
											// row.
											if (spDDHT.containsKey(spKey)) {
												avgSpData = "" + avgVal;
												ArrayList tempAL = (ArrayList) spDDHT
														.get(spKey);
												ArrayList tmpSPDataAL = new ArrayList();
												tmpSPDataAL.add(spdata);
												tmpSPDataAL.add(spData);
												tmpSPDataAL.add(avgSpData);
												tempAL.add(tmpSPDataAL);
												spDDHT.put(spKey, tempAL);
											} else {
												avgSpData = "" + avgVal;
												ArrayList tempAL = new ArrayList();
												tempAL.add(spdata);
												tempAL.add(spData);
												tempAL.add(avgSpData);

												ArrayList tmpAL = new ArrayList();
												tmpAL.add(tempAL);
												spDDHT.put(spKey, tmpAL);
											}
										}
									}
								}
							}

							if (summaryFlag == true) {

								if (tmpLine1
										.startsWith("average")) {

									avgFlag = true;
								}

								// Once "maximum" is seen the average block is over for good, since
								// maxFlag is never cleared for the rest of this command's output.
								if (tmpLine1
										.startsWith("maximum")) {

									avgFlag = false;
									maxFlag = true;
								}

								if (avgFlag == true) {
									if ((tmpLine1.indexOf("spa") > -1)
											|| (tmpLine1.indexOf("spb") > -1)) {
										ArrayList outSSPLineAL = getSPLineKeyValues(tmpLine);
										String spData = "-";
										String spKey = "-";
										double avgVal = 0;

										if (outSSPLineAL == null
												|| outSSPLineAL.isEmpty()
												|| outSSPLineAL.size() != 3) {
										} else {
											spKey = (String) outSSPLineAL
													.get(0);
											spData = (String) outSSPLineAL
													.get(1);
											avgVal = (Double) outSSPLineAL
													.get(2);
											// A later row with the same key overwrites the earlier
											// value, so each key keeps the last average and the
											// last maximum seen.
											spAvgValAL.put(new String(spKey),
													new Double(avgVal));
										}
									}
								}

								if (maxFlag == true) {
									if ((tmpLine1.indexOf("spa") > -1)
											|| (tmpLine1.indexOf("spb") > -1)) {
										ArrayList outSSPLineAL = getSPLineKeyValues(tmpLine);
										String spData = "-";
										String spKey = "-";
										double avgVal = 0;

										if (outSSPLineAL == null
												|| outSSPLineAL.isEmpty()
												|| outSSPLineAL.size() != 3) {
										} else {
											spKey = (String) outSSPLineAL
													.get(0);
											spData = (String) outSSPLineAL
													.get(1);
											avgVal = (Double) outSSPLineAL
													.get(2);
											spMaxValAL.put(new String(spKey),
													new Double(avgVal));

										}
									}
								}
							}

						}

						printOut("spMaxValueHT " + spMaxValAL);
						printOut("spAvgValueHT " + spAvgValAL);

						if (spDDHT == null || spDDHT.isEmpty()
								|| spDDHT.size() <= 0) {
						}

						else {
							// getDDHT reshapes the grouped rows and the result is filed under the
							// statistic name for v; a command that gave no interval rows leaves
							// its name absent, so that statistic gets no history rows for any
							// entry.
							Hashtable SPddHT = getDDHT(spDDHT);
							if(v==0){
							vnxeISCSIDDListHT.put("READIOPS", SPddHT);
							}
							if(v==1){
								vnxeISCSIDDListHT.put("WRITEIOPS", SPddHT);
								}
							if(v==2){
								vnxeISCSIDDListHT.put("DATAREAD", SPddHT);
								}
							if(v==3){
								vnxeISCSIDDListHT.put("DATAWRITE", SPddHT);
								}
						}

						if (measureArrayListHT == null
								|| measureArrayListHT.isEmpty()
								|| measureArrayListHT.size() <= 0) {
							ArrayList measureArrayList = new ArrayList();
							for (int k = 0; k < VNXE_ISCSI_MEASURE_COUNT; k++) {
								measureArrayList.add(new Double(-5));
							}
							if (!debugFlag) {
								addNewMeasure(measureArrayList);
							}
							printOut("Error : measureArrayList value is empty");
							putErrorMessageToLogfile("measureArrayList value is empty");
							return;
						}

						// each command appends its maximum and then its average value
						Enumeration vnxeSIKeys = measureArrayListHT.keys();
						while (vnxeSIKeys != null
								&& vnxeSIKeys.hasMoreElements()) {
							String keyValues = (String) vnxeSIKeys
									.nextElement();
							ArrayList measureArrayListAll = (ArrayList) measureArrayListHT
									.get(keyValues);

							// Maximum first, then average, with -5 for a value whose key did not
							// match; after all four commands each list holds 1 + 4 × 2 = 9 values.
							if (spMaxValAL.containsKey(keyValues)) {
								double maxValueTemp = ((Double) spMaxValAL
										.get(keyValues)).doubleValue();
								measureArrayListAll.add(new Double(maxValueTemp));
							} else {
								measureArrayListAll.add(new Double(-5));
							}
							if (spAvgValAL.containsKey(keyValues)) {
								double avgValueTemp = ((Double) spAvgValAL
										.get(keyValues)).doubleValue();
								measureArrayListAll.add(new Double(avgValueTemp));
								continue;
							}
							measureArrayListAll.add(new Double(-5));
						}

					}

				}

				printOut("Before adding measure vnxEiSCSIHT "
						+ measureArrayListHT, debug);
				printOut("Before adding measure vnxeISCSIDDListHT "
						+ vnxeISCSIDDListHT, debug);

				if (measureArrayListHT != null
						&& !measureArrayListHT.isEmpty()
						&& measureArrayListHT.size() > 0) {
					Enumeration vnxeSIKeys = measureArrayListHT.keys();
					while (vnxeSIKeys != null
							&& vnxeSIKeys.hasMoreElements()) {
						String keyValues = (String) vnxeSIKeys
								.nextElement();
						ArrayList measureArrayListAll = (ArrayList) measureArrayListHT
								.get(keyValues);

						// health state, then maximum and average of the four
						// statistics commands in their order
						double stateValue = ((Double) measureArrayListAll
								.get(0)).doubleValue();
						double readIOPSMax = ((Double) measureArrayListAll
								.get(1)).doubleValue();
						double readIOPSAvg = ((Double) measureArrayListAll
								.get(2)).doubleValue();
						double writeIOPSMax = ((Double) measureArrayListAll
								.get(3)).doubleValue();
						double writeIOPSAvg = ((Double) measureArrayListAll
								.get(4)).doubleValue();
						double readBytesMax = ((Double) measureArrayListAll
								.get(5)).doubleValue();
						double readBytesAvg = ((Double) measureArrayListAll
								.get(6)).doubleValue();
						double writeBytesMax = ((Double) measureArrayListAll
								.get(7)).doubleValue();
						double writeBytesAvg = ((Double) measureArrayListAll
								.get(8)).doubleValue();

						// The -5 marker is kept out of the division, or it would become
						// -0.0048828125; other byte values go to kilobytes, e.g. 2048 becomes 2.0.
						if (readBytesMax != -5) {
							readBytesMax = readBytesMax / 1024;
						}
						if (readBytesAvg != -5) {
							readBytesAvg = readBytesAvg / 1024;
						}
						if (writeBytesMax != -5) {
							writeBytesMax = writeBytesMax / 1024;
						}
						if (writeBytesAvg != -5) {
							writeBytesAvg = writeBytesAvg / 1024;
						}

						// Every one of the eight statistics values is passed through
						// removeExpAndRound before reporting; the health value is not.
						readIOPSMax = removeExpAndRound(readIOPSMax);
						writeIOPSMax = removeExpAndRound(writeIOPSMax);
						readIOPSAvg = removeExpAndRound(readIOPSAvg);
						writeIOPSAvg = removeExpAndRound(writeIOPSAvg);
						readBytesMax = removeExpAndRound(readBytesMax);
						readBytesAvg = removeExpAndRound(readBytesAvg);
						writeBytesMax = removeExpAndRound(writeBytesMax);
						writeBytesAvg = removeExpAndRound(writeBytesAvg);

						// Each stored row is split on fieldSep into three parts and rebuilt as six
						// fields: the first two parts, then slots for read IOPS, write IOPS, data
						// read and data write, with only this statistic's slot filled and the rest
						// "-".
						if(vnxeISCSIDDListHT != null && !vnxeISCSIDDListHT.isEmpty() && vnxeISCSIDDListHT.containsKey("DATAREAD")){
							Hashtable tempHT= (Hashtable)vnxeISCSIDDListHT.get("DATAREAD");
							if ( tempHT!= null && !tempHT.isEmpty() && tempHT.containsKey(keyValues)){
								ArrayList tempAL=(ArrayList)tempHT.get(keyValues);
								ArrayList tmpAL=new ArrayList();
								for(int k=0 ; k < tempAL.size() ;k++){
									String tempStr=(String)tempAL.get(k);
									StringTokenizer st= new StringTokenizer(tempStr,fieldSep);
									String ipStr="-";
									String time="-";
									String iop="-";
									double strDoubleVal=0.0;
									// A row that doesn't split into exactly three tokens keeps "-"
									// everywhere, so its value fails to parse and becomes -5.0.
									if(st.countTokens() == 3){
										ipStr = st.nextToken();
										time=st.nextToken();
										iop=st.nextToken().trim();
									}
									try{
										strDoubleVal=Double.parseDouble(iop);
									}catch(Exception e){
										strDoubleVal= -5.0;
										e.printStackTrace();
									}
									// Byte rows are divided by 1024 before rounding, the same
									// conversion as the byte measures above.
									strDoubleVal=removeExpAndRound(strDoubleVal/1024);
									String tempRound = "" + strDoubleVal;
									tmpAL.add(ipStr+fieldSep+time+fieldSep+"-"+fieldSep+"-"+fieldSep+tempRound+fieldSep+"-");

								}
								// put replaces any rows an earlier run stored under this key.
								vnxEISCSIDataReadDDHT.put(keyValues, tmpAL);	
							}
						}

						if(vnxeISCSIDDListHT != null && !vnxeISCSIDDListHT.isEmpty() && vnxeISCSIDDListHT.containsKey("DATAWRITE")){
							Hashtable tempHT= (Hashtable)vnxeISCSIDDListHT.get("DATAWRITE");
							if ( tempHT!= null && !tempHT.isEmpty() && tempHT.containsKey(keyValues)){
								ArrayList tempAL=(ArrayList)tempHT.get(keyValues);
								ArrayList tmpAL=new ArrayList();
								for(int k=0 ; k < tempAL.size() ;k++){
									String tempStr=(String)tempAL.get(k);
									StringTokenizer st= new StringTokenizer(tempStr,fieldSep);
									String ipStr="-";
									String time="-";
									String iop="-";
									double strDoubleVal=0.0;
									if(st.countTokens() == 3){
										ipStr = st.nextToken();
										time=st.nextToken();
										iop=st.nextToken().trim();
									}
									try{
										strDoubleVal=Double.parseDouble(iop);
									}catch(Exception e){
										strDoubleVal= -5.0;
										e.printStackTrace();
									}
									strDoubleVal=removeExpAndRound(strDoubleVal/1024);
									String tempRound = "" + strDoubleVal;
									tmpAL.add(ipStr+fieldSep+time+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+tempRound);

								}
								vnxEISCSIDatawriteDDHT.put(keyValues, tmpAL);	
							}
						}

						if(vnxeISCSIDDListHT != null && !vnxeISCSIDDListHT.isEmpty() && vnxeISCSIDDListHT.containsKey("READIOPS")){
							Hashtable tempHT= (Hashtable)vnxeISCSIDDListHT.get("READIOPS");
							if ( tempHT!= null && !tempHT.isEmpty() && tempHT.containsKey(keyValues)){
								ArrayList tempAL=(ArrayList)tempHT.get(keyValues);
								ArrayList tmpAL=new ArrayList();
								for(int k=0 ; k < tempAL.size() ;k++){
									String tempStr=(String)tempAL.get(k);
									StringTokenizer st= new StringTokenizer(tempStr,fieldSep);
									String ipStr="-";
									String time="-";
									String iop="-";
									double strDoubleVal=0.0;
									if(st.countTokens() == 3){
										ipStr = st.nextToken();
										time=st.nextToken();
										iop=st.nextToken().trim();
									}
									try{
										strDoubleVal=Double.parseDouble(iop);
									}catch(Exception e){
										strDoubleVal= -5.0;
										e.printStackTrace();
									}
									// IOPS rows keep the parsed number as is, without division or
									// rounding.
									String tempRound = "" + strDoubleVal;
									tmpAL.add(ipStr+fieldSep+time+fieldSep+tempRound+fieldSep+"-"+fieldSep+"-"+fieldSep+"-");

								}
								vnxEISCSIReadIOPSDDHT.put(keyValues, tmpAL);	
							}
						}

						if(vnxeISCSIDDListHT != null && !vnxeISCSIDDListHT.isEmpty() && vnxeISCSIDDListHT.containsKey("WRITEIOPS")){
							Hashtable tempHT= (Hashtable)vnxeISCSIDDListHT.get("WRITEIOPS");
							if ( tempHT!= null && !tempHT.isEmpty() && tempHT.containsKey(keyValues)){
								ArrayList tempAL=(ArrayList)tempHT.get(keyValues);
								ArrayList tmpAL=new ArrayList();
								for(int k=0 ; k < tempAL.size() ;k++){
									String tempStr=(String)tempAL.get(k);
									StringTokenizer st= new StringTokenizer(tempStr,fieldSep);
									String ipStr="-";
									String time="-";
									String iop="-";
									double strDoubleVal=0.0;
									if(st.countTokens() == 3){
										ipStr = st.nextToken();
										time=st.nextToken();
										iop=st.nextToken().trim();
									}
									try{
										strDoubleVal=Double.parseDouble(iop);
									}catch(Exception e){
										strDoubleVal= -5.0;
										e.printStackTrace();
									}
									String tempRound = "" + strDoubleVal;
									tmpAL.add(ipStr+fieldSep+time+fieldSep+"-"+fieldSep+tempRound+fieldSep+"-"+fieldSep+"-");

								}
								vnxEISCSIWriteIOPSDDHT.put(keyValues, tmpAL);	
							}
						}

						// The reported list keeps the layout of measureArrayListAll, but with
						// bytes in kilobytes and every statistics value rounded.
						ArrayList allIscsiInfoAL = new ArrayList();

						allIscsiInfoAL.add(new Double(stateValue));
						allIscsiInfoAL.add(new Double(readIOPSMax));
						allIscsiInfoAL.add(new Double(readIOPSAvg));
						allIscsiInfoAL.add(new Double(writeIOPSMax));
						allIscsiInfoAL.add(new Double(writeIOPSAvg));
						allIscsiInfoAL.add(new Double(readBytesMax));
						allIscsiInfoAL.add(new Double(readBytesAvg));
						allIscsiInfoAL.add(new Double(writeBytesMax));
						allIscsiInfoAL.add(new Double(writeBytesAvg));

						printOut("info " + keyValues + " measureArrayList "
								+ allIscsiInfoAL, debug);
						printOut("DATAREADinfo " + keyValues + " measureArrayList "
								+ vnxEISCSIDataReadDDHT, debug);
						printOut("DATAWRITEinfo " + keyValues + " measureArrayList "
								+ vnxEISCSIDatawriteDDHT, debug);
						printOut("READIOPSinfo " + keyValues + " measureArrayList "
								+ vnxEISCSIReadIOPSDDHT, debug);
						printOut("WRITEIOPSinfo " + keyValues + " measureArrayList "
								+ vnxEISCSIWriteIOPSDDHT, debug);

						// In debug mode the history tables are still filled, but no measures are
						// reported.
						if (!debugFlag) {
							addNewMeasure(keyValues, allIscsiInfoAL);
						}

					}
					// Ends the run once every entry has been reported, so the default list below
					// is built only when no entry remains.
					return;

				}

				// Fallback of nine -5 values reported without a key, the same shape as the
				// empty-health case above.
				ArrayList measureArrayList = new ArrayList();
				for (int j = 0; j < VNXE_ISCSI_MEASURE_COUNT; j++) {
					measureArrayList.add(new Double(-5));
				}

				if (!debugFlag) {
					addNewMeasure(measureArrayList);
				}

				printOut("Error : Measurelist value is empty.So adding default values");
				putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
				return;

			}

		} catch (Exception e) {
			// An exception anywhere stops the run; entries reported before it stay reported and
			// the remaining ones are not.
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			e.printStackTrace();
			return;
		}

	}

	// main() for dev. test.
	public static void main(String[] args) {
		// Builds the test from command-line arguments and runs one collection with reporting on,
		// passing an empty table.
		Hashtable ddListHT = new Hashtable();
		VNXeiSCSITest test = new VNXeiSCSITest(args);
		test.computeMeasures(ddListHT);
	}
}
