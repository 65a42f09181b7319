/*
 * Turns per-interface counter samples into per-interval measures for the interfaces reported under
 * reportingName. After collectMetrics, interfaceHash is read, and each interface gets a state
 * code, dropped times in minutes, counter deltas against the previous run, and optional megabit
 * rates. The raw counters of each run are kept in prevValueHash, keyed by interface ID, so the
 * next run can subtract them. Two constructor flags decide which interfaces are reported: up-only,
 * and whether interfaces that were down on the first run are shown. Results leave through
 * addNewMeasure as one list per interface.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsIfaceTest extends CtxNsTestBase {
	/**
	 * Maps an interface ID to 15 Doubles holding the raw counters from the last completed run,
	 * with -5 for a missing value. The whole table is replaced on each run that finds data, so an
	 * interface skipped or absent in one run has no previous sample in the next.
	 */
	private Hashtable prevValueHash = new Hashtable();
	/**
	 * The constructor always overwrites this initial value.
	 */
	private boolean isShowUpInterfaceOnly = false;
	private boolean isShowDefaultDownIface = true;
	/**
	 * Stays true until the first run that finds interface data finishes without an exception.
	 * While it is true, interfaces that report DOWN are recorded as default-down.
	 */
	private boolean isFirstTime = true;
	/**
	 * Holds the IDs that were DOWN on the first run with data. An ID is removed only when it
	 * reports UP while isShowDefaultDownIface is false.
	 */
	private ArrayList defaultDownIfaces = new ArrayList();

	public CtxNsIfaceTest(String[] args) {
		super(args);
		// measureCount is inherited; it is also checked before the two rate entries are appended
		// to each measure list.
		setMeasureCount(measureCount);

		//Used to show only up interfaces, default is true
		String showUpIfaceOnly = getValueForParam("Show_up_interface_only");
		
		// Only a trimmed, case-insensitive "false" or "no" turns the flag off. A missing or any
		// other value, such as "0", leaves it on.
		if(showUpIfaceOnly != null && (showUpIfaceOnly.trim().equalsIgnoreCase("false") || showUpIfaceOnly.trim().equalsIgnoreCase("no"))){
			isShowUpInterfaceOnly = false;
		}else {
			isShowUpInterfaceOnly = true;
		}

		//Used to show interfaces that were down from the first run, default is true
		String showDefaultDonwIfaces = getValueForParam("Show_default_down_interface");
		
		// Same parsing rule as above: anything but "false" or "no", including absence, means true.
		if(showDefaultDonwIfaces != null && (showDefaultDonwIfaces.trim().equalsIgnoreCase("false") || showDefaultDonwIfaces.trim().equalsIgnoreCase("no"))){
			isShowDefaultDownIface = false;
		}else {
			isShowDefaultDownIface = true;
		}
		
		isNewDynamicInfoTest = true;
	}

	/**
	 * Any exception inside the loop is caught at the end. It leaves prevValueHash and isFirstTime
	 * unchanged, so the next run subtracts from the older sample, even if some interfaces were
	 * already passed to addNewMeasure.
	 */
	public void computeMeasures(Hashtable params) {
		try {
			collectMetrics();
			Hashtable nsIfaceHash = null;
			if (interfaceHash != null && interfaceHash.containsKey(reportingName)) {
				nsIfaceHash = (Hashtable) interfaceHash.get(reportingName);
			}
			// isFirstTime is not cleared on this path, so default-down interfaces are recorded on
			// the first run that does have data.
			if (nsIfaceHash == null || nsIfaceHash.size() == 0) {
				// no interface data, reset the previous values
				prevValueHash = new Hashtable();
				return;
			} else {
				Hashtable curValueHash = new Hashtable();
				Enumeration en = nsIfaceHash.keys();
				String ifaceID = null;
				ArrayList currentResult = null;
				while (en.hasMoreElements()) {
					ifaceID = (String) en.nextElement();
					currentResult = (ArrayList) nsIfaceHash.get(ifaceID);
					// The list has a fixed layout: 0–3 are Strings and 4–26 are Longs. An entry
					// with fewer than 27 fields is skipped and not stored, which drops its
					// history. A field of the wrong type throws ClassCastException, which aborts
					// the whole run.
					if (currentResult == null || currentResult.size() < 27) {
						continue;
					}

					String state = (String) currentResult.get(0);
					String ifConfigLinkStatus = (String) currentResult.get(1);
					String RX_Dropped = (String) currentResult.get(2);
					String TX_Dropped = (String) currentResult.get(3);

					Long RX_Bytes = (Long) currentResult.get(4);
					Long TX_Bytes = (Long) currentResult.get(5);
					Long RX_packets = (Long) currentResult.get(6);
					Long TX_packets = (Long) currentResult.get(7);

					Long RX_errors = (Long) currentResult.get(8);
					Long TX_errors = (Long) currentResult.get(9);
					Long RX_frame = (Long) currentResult.get(10);
					Long TX_Colisions = (Long) currentResult.get(11);
					Long TX_carrier = (Long) currentResult.get(12);

					Long RX_fifo = (Long) currentResult.get(13);
					Long TX_fifo = (Long) currentResult.get(14);
					Long RX_overruns = (Long) currentResult.get(15);
					Long TX_overruns = (Long) currentResult.get(16);

					Long RX_kB = (Long) currentResult.get(17);
					Long TX_kB = (Long) currentResult.get(18);
					Long RX_MB = (Long) currentResult.get(19);
					Long TX_MB = (Long) currentResult.get(20);
					Long RX_GB = (Long) currentResult.get(21);
					Long TX_GB = (Long) currentResult.get(22);
					Long errors = (Long) currentResult.get(23);

					Long drop = (Long) currentResult.get(24);
					Long overruns = (Long) currentResult.get(25);
					Long framp = (Long) currentResult.get(26);

					// 0 = up, 1 = down, -5 = unknown
					double ifaceState = getIfaceState(state);
					// ifaceState 1 means DOWN. Each ID appears once per enumeration, so the list
					// gets no duplicates.
					if(isFirstTime && ifaceState == 1){
						defaultDownIfaces.add(ifaceID);
					}
					
					// Example: eth1 is DOWN on the first run and the flag is false. It is skipped
					// on every run until it reports UP. It is then removed and reported from then
					// on, so a later DOWN is hidden only by the up-only filter. Skipped interfaces
					// are not stored in curValueHash, so their first reported run has -1 deltas.
					if(!isShowDefaultDownIface && defaultDownIfaces.contains(ifaceID)){
						if(ifaceState == 0){
							defaultDownIfaces.remove(ifaceID);
						}else{
							System.out.println("[CtxNsIfaceTest] ifaceState is down from beginning. So continue ");
							continue;
						}
					}

					// An unknown state (-5) is not filtered out by this check.
					if(isShowUpInterfaceOnly && ifaceState == 1){
						System.out.println("[CtxNsIfaceTest] ifaceState  is down. So continue ");
						continue;
					}

					// the link state is evaluated but not reported
					getLinkState(ifConfigLinkStatus);
					// getTimes returns minutes, or -5 when the text has fewer than three
					// colon-separated fields.
					double rxDropped = getTimes(RX_Dropped);
					double txDropped = getTimes(TX_Dropped);

					// -5 marks a missing counter. Because it is negative, the delta checks below
					// turn it into -1.
					double rxBytes = RX_Bytes == null ? -5 : RX_Bytes.doubleValue();
					double txBytes = TX_Bytes == null ? -5 : TX_Bytes.doubleValue();
					double rxPackets = RX_packets == null ? -5 : RX_packets.doubleValue();
					double txPackets = TX_packets == null ? -5 : TX_packets.doubleValue();

					double rxErrors = RX_errors == null ? -5 : RX_errors.doubleValue();
					double txErrors = TX_errors == null ? -5 : TX_errors.doubleValue();
					double rxFrame = RX_frame == null ? -5 : RX_frame.doubleValue();
					double txColisions = TX_Colisions == null ? -5 : TX_Colisions.doubleValue();
					double txCarrier = TX_carrier == null ? -5 : TX_carrier.doubleValue();

					double rxFifo = RX_fifo == null ? -5 : RX_fifo.doubleValue();
					double txFifo = TX_fifo == null ? -5 : TX_fifo.doubleValue();
					double rxOverruns = RX_overruns == null ? -5 : RX_overruns.doubleValue();
					double txOverruns = TX_overruns == null ? -5 : TX_overruns.doubleValue();

					double rxKB = RX_kB == null ? -5 : RX_kB.doubleValue();
					double txKB = TX_kB == null ? -5 : TX_kB.doubleValue();
					double rxMB = RX_MB == null ? -5 : RX_MB.doubleValue();
					double txMB = TX_MB == null ? -5 : TX_MB.doubleValue();
					double rxGB = RX_GB == null ? -5 : RX_GB.doubleValue();
					double txGB = TX_GB == null ? -5 : TX_GB.doubleValue();
					double errorsBytes = errors == null ? -5 : errors.doubleValue();

					double dropBytes = drop == null ? -5 : drop.doubleValue();
					double overrunsBytes = overruns == null ? -5 : overruns.doubleValue();
					double frampBytes = framp == null ? -5 : framp.doubleValue();

					// -1 means there is no previous sample. It stays negative, so every delta
					// below becomes -1 unless a stored value replaces it.
					double prevRxBytes = -1;
					double prevTxBytes = -1;
					double prevRxPackets = -1;
					double prevTxPackets = -1;

					double prevRxErrors = -1;
					double prevTxErrors = -1;
					double prevRxFrame = -1;
					double prevTxColisions = -1;
					double prevTxCarrier = -1;

					double prevRxFifo = -1;
					double prevTxFifo = -1;
					double prevRxOverruns = -1;
					double prevTxOverruns = -1;

					double prevRxKB = -1;
					double prevTxKB = -1;

					//calculate the difference values based on the previous values
					if (prevValueHash != null && prevValueHash.containsKey(ifaceID)) {
						ArrayList previousResult = (ArrayList) prevValueHash.get(ifaceID);
						// Lists built by this method always hold exactly 15 entries, so this guard
						// passes for them.
						if (previousResult != null && previousResult.size() >= 15) {
							prevRxBytes = ((Double) previousResult.get(0)).doubleValue();
							prevTxBytes = ((Double) previousResult.get(1)).doubleValue();
							prevRxPackets = ((Double) previousResult.get(2)).doubleValue();
							prevTxPackets = ((Double) previousResult.get(3)).doubleValue();

							prevRxErrors = ((Double) previousResult.get(4)).doubleValue();
							prevTxErrors = ((Double) previousResult.get(5)).doubleValue();
							prevRxFrame = ((Double) previousResult.get(6)).doubleValue();
							prevTxColisions = ((Double) previousResult.get(7)).doubleValue();
							prevTxCarrier = ((Double) previousResult.get(8)).doubleValue();

							prevRxFifo = ((Double) previousResult.get(9)).doubleValue();
							prevTxFifo = ((Double) previousResult.get(10)).doubleValue();
							prevRxOverruns = ((Double) previousResult.get(11)).doubleValue();
							prevTxOverruns = ((Double) previousResult.get(12)).doubleValue();

							prevRxKB = ((Double) previousResult.get(13)).doubleValue();
							prevTxKB = ((Double) previousResult.get(14)).doubleValue();
						}
					}
					// A delta is only taken when a prior sample, a current value and a valid interval
					// exist; otherwise -1 marks "no delta". A counter that reset or wrapped gives a
					// negative difference, which passes through unchanged.
					double intRxBytes = (timeSinceLastTest < 0 || prevRxBytes < 0 || rxBytes < 0) ? -1 : rxBytes - prevRxBytes;
					double intTxBytes = (timeSinceLastTest < 0 || prevTxBytes < 0 || txBytes < 0) ? -1 : txBytes - prevTxBytes;
					double intRxPackets = (timeSinceLastTest < 0 || prevRxPackets < 0 || rxPackets < 0) ? -1 : rxPackets - prevRxPackets;
					double intTxPackets = (timeSinceLastTest < 0 || prevTxPackets < 0 || txPackets < 0) ? -1 : txPackets - prevTxPackets;

					double intRxErrors = (timeSinceLastTest < 0 || prevRxErrors < 0 || rxErrors < 0) ? -1 : rxErrors - prevRxErrors;
					double intTxErrors = (timeSinceLastTest < 0 || prevTxErrors < 0 || txErrors < 0) ? -1 : txErrors - prevTxErrors;
					double intRxFrame = (timeSinceLastTest < 0 || prevRxFrame < 0 || rxFrame < 0) ? -1 : rxFrame - prevRxFrame;
					double intTxColisions = (timeSinceLastTest < 0 || prevTxColisions < 0 || txColisions < 0) ? -1 : txColisions - prevTxColisions;
					double intTxCarrier = (timeSinceLastTest < 0 || prevTxCarrier < 0 || txCarrier < 0) ? -1 : txCarrier - prevTxCarrier;

					double intRxFifo = (timeSinceLastTest < 0 || prevRxFifo < 0 || rxFifo < 0) ? -1 : rxFifo - prevRxFifo;
					double intTxFifo = (timeSinceLastTest < 0 || prevTxFifo < 0 || txFifo < 0) ? -1 : txFifo - prevTxFifo;
					double intRxOverruns = (timeSinceLastTest < 0 || prevRxOverruns < 0 || rxOverruns < 0) ? -1 : rxOverruns - prevRxOverruns;
					double intTxOverruns = (timeSinceLastTest < 0 || prevTxOverruns < 0 || txOverruns < 0) ? -1 : txOverruns - prevTxOverruns;

					double intRxKB = (timeSinceLastTest < 0 || prevRxKB < 0 || rxKB < 0) ? -1 : rxKB - prevRxKB;
					double intTxKB = (timeSinceLastTest < 0 || prevTxKB < 0 || txKB < 0) ? -1 : txKB - prevTxKB;

					//calculate the Megabits per sec value
					double rxMegaBitsPerSecRate = 0;
					double txMegaBitsPerSecRate = 0;
					// Example: a delta of 10,485,760 bytes with timeSinceLastTest 10 gives
					// 83,886,080 bits, then 80 megabits, then a rate of 8. A zero delta skips the
					// division and stays 0. Any negative delta, including the -1 marker, leaves
					// the rate at 0.
					if (intRxBytes >= 0) {
						rxMegaBitsPerSecRate = intRxBytes * 8;
						if (rxMegaBitsPerSecRate > 0) {
							rxMegaBitsPerSecRate = rxMegaBitsPerSecRate / (1024 * 1024) / timeSinceLastTest;
						}
					}
					if (intTxBytes >= 0) {
						txMegaBitsPerSecRate = intTxBytes * 8;
						if (txMegaBitsPerSecRate > 0) {
							txMegaBitsPerSecRate = txMegaBitsPerSecRate / (1024 * 1024) / timeSinceLastTest;
						}
					}
					// The conversion to MB runs after the rates because the rates need the raw
					// byte delta. For example, 10,485,760 becomes 10, while 0 and negative values
					// pass through unchanged, so -1 still means no delta.
					intRxBytes = intRxBytes > 0 ? intRxBytes / (1024 * 1024) : intRxBytes;
					intTxBytes = intTxBytes > 0 ? intTxBytes / (1024 * 1024) : intTxBytes;

					// The 15 slots must stay in the same order they are read back from
					// previousResult. Changing one side without the other would subtract the wrong
					// counters.
					ArrayList currVirtualList = new ArrayList();
					currVirtualList.add(new Double(RX_Bytes == null ? -5 : RX_Bytes.doubleValue()));
					currVirtualList.add(new Double(TX_Bytes == null ? -5 : TX_Bytes.doubleValue()));
					currVirtualList.add(new Double(RX_packets == null ? -5 : RX_packets.doubleValue()));
					currVirtualList.add(new Double(TX_packets == null ? -5 : TX_packets.doubleValue()));

					currVirtualList.add(new Double(RX_errors == null ? -5 : RX_errors.doubleValue()));
					currVirtualList.add(new Double(TX_errors == null ? -5 : TX_errors.doubleValue()));
					currVirtualList.add(new Double(RX_frame == null ? -5 : RX_frame.doubleValue()));
					currVirtualList.add(new Double(TX_Colisions == null ? -5 : TX_Colisions.doubleValue()));
					currVirtualList.add(new Double(TX_carrier == null ? -5 : TX_carrier.doubleValue()));

					currVirtualList.add(new Double(RX_fifo == null ? -5 : RX_fifo.doubleValue()));
					currVirtualList.add(new Double(TX_fifo == null ? -5 : TX_fifo.doubleValue()));
					currVirtualList.add(new Double(RX_overruns == null ? -5 : RX_overruns.doubleValue()));
					currVirtualList.add(new Double(TX_overruns == null ? -5 : TX_overruns.doubleValue()));

					currVirtualList.add(new Double(RX_kB == null ? -5 : RX_kB.doubleValue()));
					currVirtualList.add(new Double(TX_kB == null ? -5 : TX_kB.doubleValue()));
					curValueHash.put(ifaceID, currVirtualList);

					// This is the reported list of 27 entries. Index 1 is always -5 because the
					// link state is not reported. Indexes 19–26 are current raw values from the
					// sample, not deltas.
					ArrayList diffVirtualList = new ArrayList();
					diffVirtualList.add(new Double(ifaceState));
					diffVirtualList.add(new Double(-5));
					diffVirtualList.add(new Double(rxDropped));
					diffVirtualList.add(new Double(txDropped));

					diffVirtualList.add(new Double(intRxBytes));
					diffVirtualList.add(new Double(intTxBytes));
					diffVirtualList.add(new Double(intRxPackets));
					diffVirtualList.add(new Double(intTxPackets));

					diffVirtualList.add(new Double(intRxErrors));
					diffVirtualList.add(new Double(intTxErrors));
					diffVirtualList.add(new Double(intRxFrame));
					diffVirtualList.add(new Double(intTxColisions));
					diffVirtualList.add(new Double(intTxCarrier));

					diffVirtualList.add(new Double(intRxFifo));
					diffVirtualList.add(new Double(intTxFifo));
					diffVirtualList.add(new Double(intRxOverruns));
					diffVirtualList.add(new Double(intTxOverruns));

					diffVirtualList.add(new Double(intRxKB));
					diffVirtualList.add(new Double(intTxKB));
					diffVirtualList.add(new Double(rxMB));
					diffVirtualList.add(new Double(txMB));
					diffVirtualList.add(new Double(rxGB));
					diffVirtualList.add(new Double(txGB));
					diffVirtualList.add(new Double(errorsBytes));
					diffVirtualList.add(new Double(dropBytes));
					diffVirtualList.add(new Double(overrunsBytes));
					diffVirtualList.add(new Double(frampBytes));

					// The two rate entries are appended only when more than 27 measures are
					// configured, which makes 29 entries.
					if (measureCount > 27) {
						diffVirtualList.add(new Double(rxMegaBitsPerSecRate));
						diffVirtualList.add(new Double(txMegaBitsPerSecRate));
					}
					addNewMeasure(ifaceID, diffVirtualList);
				}


				// Only interfaces that passed every filter in this run carry history into the next
				// one.
				prevValueHash = curValueHash;
				// This line is reached only after a run with data and no exception, so the
				// default-down list is built from exactly one run.
				if(isFirstTime){
					isFirstTime = false;
				}
			}
		} catch (Exception ex) {
			// The same exception is printed, logged to the error file with its stack trace, and
			// printed again as a trace.
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the computeMeasures method " + ex);
			logToErrorFile("ERROR", "CtxNsIfaceTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}
	}

	/**
	 * Maps a case-insensitive "UP" to 0 and "DOWN" to 1. Anything else, including null, gives -5.
	 * There is no trimming, so " UP" also gives -5.
	 */
	private double getIfaceState(String state) {
		double iface = -5;

		try {
			if (state != null) {
				if (state.equalsIgnoreCase("UP")) {
					iface = 0;
				} else if (state.equalsIgnoreCase("DOWN")) {
					iface = 1;
				}
			}

		} catch (Exception ex) {
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the getIfaceState method " + ex);
			logToErrorFile("ERROR", "CtxNsIfaceTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}

		return iface;
	}

	/**
	 * Uses the same mapping as getIfaceState: UP is 0, DOWN is 1, and anything else, including
	 * null, is -5.
	 */
	private double getLinkState(String status) {
		double iface = -5;

		try {
			if (status != null) {
				if (status.equalsIgnoreCase("UP")) {
					iface = 0;
				} else if (status.equalsIgnoreCase("DOWN")) {
					iface = 1;
				}
			}

		} catch (Exception ex) {
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the getLinkState method " + ex);
			logToErrorFile("ERROR", "CtxNsIfaceTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}

		return iface;
	}

	// Converts "[days.]hours:minutes:seconds" into minutes
	private double getTimes(String timestamp) {
		// Example: "2.03:15:30" splits into "2.03", "15" and "30", with days 2 and hours 3. That
		// gives 2880 + 180 + 15 + 0.5 = 3075.5 minutes. Tokens after the third are ignored.
		double finalTime = -5;
		try {
			if (timestamp != null && timestamp.trim().length() > 0) {
				StringTokenizer tokens = new StringTokenizer(timestamp, ":");
				if (tokens.countTokens() >= 3) {
					String hours = tokens.nextToken();
					String mins = tokens.nextToken();
					String secs = tokens.nextToken();
					String days = "";
					// Checking for an index above 0 means a leading dot is not read as a day
					// separator. For ".5", hours stays ".5" and parses to 0.5.
					if (hours.indexOf(".") > 0) {
						int index = hours.indexOf(".");
						days = hours.substring(0, index);
						hours = hours.substring(index + 1);
					}

					double dayNum = 0;
					double hNum = 0;
					double mNum = 0;
					double sNum = 0;
					// Each field is parsed on its own. A field that is blank or not a number
					// counts as 0 instead of failing the whole value.
					if (days != null && days.trim().length() > 0) {
						try {
							dayNum = Double.parseDouble(days.trim());
						} catch (Exception ignore) {
						}
					}
					if (hours != null && hours.trim().length() > 0) {
						try {
							hNum = Double.parseDouble(hours.trim());
						} catch (Exception ignore) {
						}
					}

					if (mins != null && mins.trim().length() > 0) {
						try {
							mNum = Double.parseDouble(mins.trim());
						} catch (Exception ignore) {
						}
					}

					if (secs != null && secs.trim().length() > 0) {
						try {
							sNum = Double.parseDouble(secs.trim());
						} catch (Exception ignore) {
						}
					}

					//days
					dayNum = dayNum * 24 * 60;
					//hours
					hNum = hNum * 60;
					//seconds
					sNum = sNum / 60;

					// The sum is in minutes: days times 1440, hours times 60, minutes as they are,
					// and seconds divided by 60.
					finalTime = dayNum + hNum + mNum + sNum;
				}
			}

		} catch (Exception ex) {
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the getTimes method " + ex);
			logToErrorFile("ERROR", "CtxNsIfaceTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}

		return finalTime;
	}
}
