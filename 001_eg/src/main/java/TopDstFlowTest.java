/*
 * Turns the per-flow records gathered by collectMetrics into one measure per destination address.
 * computeMeasures splits the flow attribute table into groups by key prefix and sums the bytes of
 * all flows not excluded into a grand total. It then aggregates bytes and packets per destination,
 * drops flows by name, local traffic and minimum percentage, and optionally sorts and limits the
 * destinations. For each destination it reports kilobytes, percent of total and packets through
 * addNewMeasure. The constructor reads the report options once, and computeMeasures relies on them
 * and on collectMetrics filling totalHash for reportingName.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TopDstFlowTest extends NetFlowBase {

	/**
	 * Maps each reported destination key to its list of per-flow rows [source, group-10 value,
	 * destination, group-11 value, kilobytes, packets], read by TopDstFlowTest_DD. computeMeasures
	 * only adds or overwrites entries, so the table keeps growing across runs until freeTest
	 * replaces it.
	 */
	protected Hashtable htDD_TopDstFlowTest = new Hashtable();

	/**
	 * Multiplier from bytes to megabytes, 1/1048576, so 2,097,152 bytes become 2.0. The float
	 * literals give an exact value because the divisor is a power of two.
	 */
	private final static double bytesPerMB = 1.0f / (1024.0f * 1024.0f);

	private final static double bytesPerMb = 8.0f / (1024.0f * 1024.0f);

	private final static double bitsPerMb = 1.0f / (1024.0f * 1024.0f);

	private String reportHostnames = null;

	/**
	 * Set only when Report_Hostnames is "true" or "yes" in any case; addresses are then swapped
	 * for their hostNames entry where one exists.
	 */
	private boolean isReportHostnames = false;

	private String reportBWLimit = null;

	/**
	 * Minimum share of total bytes, in percent, that a destination needs to be reported. At 0, the
	 * default, nothing is filtered, because the check below only applies to percentages of 0 or
	 * more.
	 */
	private double bandwidthLimit = 0;

	private String reportNoOfFlows = null;

	private String ignoreLocalTraffic = null;

	private boolean isIgnoreLocalTraffic = false;

	/**
	 * False only when Report_No_Of_Flows_limit is present and is not "all"; destinations are then
	 * sorted by bytes and reportNoOfFlows is parsed as the count to report.
	 */
	private boolean isAllFlows = true;

	private static Hashtable tcpPortMap = new Hashtable();

	private static Hashtable udpPortMap = new Hashtable();

	public TopDstFlowTest(String[] args) {

		super(args);

		// The port tables are static, so only the first instance fills them; later instances see a
		// non-zero size and skip this step.
		if (tcpPortMap.size() == 0) {
			tcpPortMap.put("80", "http");
			tcpPortMap.put("443", "https");
			tcpPortMap.put("110", "pop3");
			tcpPortMap.put("143", "imap");
			tcpPortMap.put("25", "smtp");
			tcpPortMap.put("995", "spop3");
			tcpPortMap.put("993", "simap4");
			tcpPortMap.put("465", "ssmtp");
			tcpPortMap.put("23", "telnet");

		}

		if (udpPortMap.size() == 0) {
			udpPortMap.put("8200", "gotomeeting");

		}

		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		reportHostnames = getValueForParam("Report_Hostnames");
		if (reportHostnames != null
				&& (reportHostnames.equalsIgnoreCase("true") || reportHostnames
						.equalsIgnoreCase("yes"))) {
			isReportHostnames = true;
		}
		setReportNames(isReportHostnames);
		reportBWLimit = getValueForParam("Minimum_flow_percent");

		// A missing value or "none" leaves the limit at 0, and a non-numeric value prints the
		// trace and also falls back to 0.
		if (reportBWLimit != null
				&& !reportBWLimit.equalsIgnoreCase("none")) {
			try {
				bandwidthLimit = Double.parseDouble(reportBWLimit);
			} catch (NumberFormatException e) {
				bandwidthLimit = 0;
				e.printStackTrace();
			}
		}

		ignoreLocalTraffic = getValueForParam("Ignore_Local_Traffic");
		if (ignoreLocalTraffic != null
				&& (ignoreLocalTraffic.equalsIgnoreCase("true") || ignoreLocalTraffic
						.equalsIgnoreCase("yes"))) {
			isIgnoreLocalTraffic = true;
		}

		reportNoOfFlows = getValueForParam("Report_No_Of_Flows_limit");
		if (reportNoOfFlows != null
				&& !reportNoOfFlows.equalsIgnoreCase("all")) {
			isAllFlows = false;
		} else {
			isAllFlows = true;
		}

		isNewDynamicInfoTest = true;
	}

	/**
	 * Swaps in an empty detail table; this is the only place in the class that clears the stored
	 * rows.
	 */
	public void freeTest() {
		htDD_TopDstFlowTest = new Hashtable();

	}

	/**
	 * The params argument is not read; all input comes from totalHash after collectMetrics. If
	 * totalHash or reportingName is null, the local tables stay empty and the check on srcNames
	 * returns early.
	 */
	public void computeMeasures(Hashtable params) {
		Hashtable srcNames = new Hashtable();
		Hashtable srcLabels = new Hashtable();
		Hashtable ipGroups = new Hashtable();
		Hashtable srcAddrs = new Hashtable();
		Hashtable dstAddrs = new Hashtable();
		Hashtable hostNames = new Hashtable();
		collectMetrics();
		/* hashvalues extracted in the following order:- 
		 * srcNames
		 * srcLabels
		 * ipGroups
		 * srcAddrs
		 * dstAddrs
		 * hostNames
		 *  */
		if (totalHash != null && reportingName != null) {
			Object val = null;
			ArrayList tempAllVals = (ArrayList) totalHash.get(reportingName);
			if (tempAllVals == null) {
				return;
			}
			int s = tempAllVals.size();
			// At least six tables are needed; with fewer, srcNames stays empty and the method
			// returns at the next check.
			if (tempAllVals != null && s > 5) {
				srcNames = (Hashtable) tempAllVals.get(0);
				srcLabels = (Hashtable) tempAllVals.get(1);
				ipGroups = (Hashtable) tempAllVals.get(2);
				srcAddrs = (Hashtable) tempAllVals.get(3);
				dstAddrs = (Hashtable) tempAllVals.get(4);
				hostNames = (Hashtable) tempAllVals.get(5);
			}

		}

		if (srcNames == null || srcNames.size() == 0) {
			return;
		}

		if (srcLabels == null || srcLabels.size() == 0) {
			return;
		}

		// Moving the source names to two arrays
		int allSourceNames_size = 0;
		if (srcNames != null) {
			allSourceNames_size = srcNames.size();
		}

		// Parallel arrays where index i holds a source name and its label, used later for linear
		// label lookups. A Hashtable never stores null values, so counter advances for each key.
		String allSourceNames_key[] = new String[allSourceNames_size];
		String allSourceNames_val[] = new String[allSourceNames_size];
		String sourceName = null;
		int counter = 0;
		if (srcNames != null && allSourceNames_size > 0) {
			Enumeration enumeration = srcNames.keys();
			while (enumeration.hasMoreElements()) {
				sourceName = (String) enumeration.nextElement();
				allSourceNames_key[counter] = sourceName;
				String sourceLabel = null;
				sourceLabel = (String) srcNames.get(sourceName);
				if (sourceLabel == null)
					continue;
				allSourceNames_val[counter] = sourceLabel;
				counter++;
			}
		}

		// Moving all the SourceLabelGroups to arrays
		int srcLabels_size = 0;
		if (srcLabels != null) {
			srcLabels_size = srcLabels.size();
		}

		String allSourceLabels_key[] = new String[srcLabels_size];
		String allSourceLabels_val[] = new String[srcLabels_size];
		String srcLabel = null;
		counter = 0;
		if (srcLabels != null && srcLabels_size > 0) {
			Enumeration enumeration = srcLabels.keys();
			while (enumeration.hasMoreElements()) {
				srcLabel = (String) enumeration.nextElement();
				allSourceLabels_key[counter] = srcLabel;
				String labelTag = null;
				if (srcLabels.containsKey(srcLabel)) {
					labelTag = (String) srcLabels.get(srcLabel);
				}
				allSourceLabels_val[counter] = labelTag;
				counter++;
			}
		}

		String tempString = null;

		// Each ipGroups key is "<prefix>.<flowKey>". The prefix picks the group and the text after
		// the first dot becomes the key, so "24.f7" with value "1500" becomes groupC_24net["f7"] =
		// "1500". Below, groups 10 and 11 act as exclusion flags, 24 holds bytes, 25 packets, 14
		// source names and 15 target names. Prefixes are tested with startsWith in this order, and
		// the first match wins.
		Hashtable groupA_10net = new Hashtable();
		Hashtable groupB_11net = new Hashtable();

		Hashtable groupC_24net = new Hashtable();

		Hashtable groupD_25net = new Hashtable();
		Hashtable groupE_14net = new Hashtable();
		Hashtable groupF_15net = new Hashtable();
		if (ipGroups != null) {
			Enumeration enumeration = ipGroups.keys();
			while (enumeration.hasMoreElements()) {
				tempString = (String) enumeration.nextElement();
				if (tempString.startsWith("10")) {
					String groupA_10val = null;
					if (ipGroups.containsKey(tempString)) {
						groupA_10val = (String) ipGroups.get(tempString);
					}
					groupA_10net.put(tempString.substring(tempString
							.indexOf(".") + 1), groupA_10val);
				} else if (tempString.startsWith("11")) {
					String groupB_11val = null;
					if (ipGroups.containsKey(tempString)) {
						groupB_11val = (String) ipGroups.get(tempString);
					}
					groupB_11net.put(tempString.substring(tempString
							.indexOf(".") + 1), groupB_11val);
				} else if (tempString.startsWith("24")) {

					String groupC_24val = null;
					if (ipGroups.containsKey(tempString)) {
						groupC_24val = (String) ipGroups.get(tempString);
					}

					groupC_24net.put(tempString.substring(tempString
							.indexOf(".") + 1), groupC_24val);

				} else if (tempString.startsWith("25")) {

					String groupD_25val = null;
					if (ipGroups.containsKey(tempString)) {
						groupD_25val = (String) ipGroups.get(tempString);
					}

					groupD_25net.put(tempString.substring(tempString
							.indexOf(".") + 1), groupD_25val);
				} else if (tempString.startsWith("14")) {

					String groupE_14val = null;
					if (ipGroups.containsKey(tempString)) {
						groupE_14val = (String) ipGroups.get(tempString);
					}

					groupE_14net.put(tempString.substring(tempString
							.indexOf(".") + 1), groupE_14val);
				} else if (tempString.startsWith("15")) {

					String groupF_15val = null;
					if (ipGroups.containsKey(tempString)) {
						groupF_15val = (String) ipGroups.get(tempString);
					}

					groupF_15net.put(tempString.substring(tempString
							.indexOf(".") + 1), groupF_15val);
				}
			}
		}


		// Total bytes of all counted flows, used for the percentage below
		double dstAddrs_size = 0;
		// First pass: sums the bytes of flows that have both addresses and no "0" flag. Unlike the
		// second pass it neither requires source and target names nor applies
		// Ignore_Local_Traffic, so the total can include flows that are dropped later.
		if (dstAddrs != null) {
			Enumeration enumeration = dstAddrs.keys();
			String flowKey = null;
			String tempDstAddr = null;
			String tempSrcAddr = null;
			String Net10val = null;
			String Net11val = null;
			String NumBytesVal = null;
			while (enumeration.hasMoreElements()) {
				flowKey = (String) enumeration.nextElement();
				Object NumPktsArryList = null;
				Object NumBytesArryList = null;
				tempSrcAddr = (String) srcAddrs.get(flowKey);
				tempDstAddr = (String) dstAddrs.get(flowKey);
				if (tempSrcAddr != null && tempDstAddr != null) {
					// check for eliminate 10 network traffic - if true dont
					// count and measure
					Net10val = null;
					if ((groupA_10net != null)
							&& groupA_10net.containsKey(flowKey)) {

						Net10val = (String) groupA_10net.get(flowKey);

					}

					// check for eliminate 11 network traffic - if true dont
					// count and measure
					Net11val = null;
					if ((groupB_11net != null)
							&& groupB_11net.containsKey(flowKey)) {

						Net11val = (String) groupB_11net.get(flowKey);

					}

					// A "0" in group 10 or group 11 for this flow excludes it from both the total
					// and the report.
					if ((Net10val != null && Net10val.equals("0"))
							|| (Net11val != null && Net11val.equals("0"))) {

						continue;

					} else {
						NumBytesVal = null;

						// -5 marks missing or unparsable bytes; only strictly positive values are
						// added to the total.
						double NumBytesValInt = -5;

						if (groupC_24net != null) {
							NumBytesVal = (String) groupC_24net.get(flowKey);
						}

						if (NumBytesVal != null && NumBytesVal.trim().length() > 0) {
							try {
								NumBytesValInt = Double.parseDouble(NumBytesVal);
							} catch (Exception e) {
								NumBytesValInt = -5;
							}

						}
						if (NumBytesValInt >= 0) {
							if (NumBytesValInt > 0) {
								dstAddrs_size += NumBytesValInt;
							}

						}
					}

				}
			}
		}

		// Grand total in MB, used as the denominator of each destination's percentage. It stays 0
		// when no flow has positive bytes, which later leaves the percent at -5.
		double dstAddrTotal = dstAddrs_size * bytesPerMB;

		/* This block of code makes the "flow total for destinations" come here */
		Hashtable targetNetworks_flows = new Hashtable();
		// Keyed by destination, which is a hostname when Report_Hostnames is set and known:
		// [source, group-10 value, group-11 value, MB total, packet total, source name, target
		// name]. Totals accumulate over flows, while the other fields come from the latest flow.
		// targetNetworks_flows uses the same keys and holds one row per flow for the detail table.
		Hashtable srcNetworkFlowTotal = new Hashtable();
		if (dstAddrs != null) {
			Enumeration enumeration = dstAddrs.keys();
			String flowKey = null;
			String tempDstAddr = null;
			String tempSrcAddr = null;
			String Net10val = null;
			String Net11val = null;
			String NumBytesVal = null;
			while (enumeration.hasMoreElements()) {
				flowKey = (String) enumeration.nextElement();
				tempSrcAddr = null;
				tempDstAddr = null;
				Object NumPktsArryList = null;
				Object NumBytesArryList = null;
				// Falls back to the raw address when Report_Hostnames is off or hostNames has no
				// entry; a flow missing either address is skipped.
				if (isReportHostnames) {
					if (srcAddrs.containsKey(flowKey)) {
						tempSrcAddr = (String) srcAddrs.get(flowKey);
						if (hostNames.containsKey(tempSrcAddr)) {
							tempSrcAddr = (String) hostNames.get(tempSrcAddr);
						}
					}
				} else {
					if (srcAddrs.containsKey(flowKey)) {
						tempSrcAddr = (String) srcAddrs.get(flowKey);

					}
				}

				if (isReportHostnames) {
					if (dstAddrs.containsKey(flowKey)) {
						tempDstAddr = (String) dstAddrs.get(flowKey);
						if (hostNames.containsKey(tempDstAddr)) {
							tempDstAddr = (String) hostNames.get(tempDstAddr);
						}
					}
				} else {
					if (dstAddrs.containsKey(flowKey)) {
						tempDstAddr = (String) dstAddrs.get(flowKey);

					}
				}


				if ((tempSrcAddr == null) || (tempDstAddr == null)) {
					continue;
				} else {
					// check for eliminate 10 network traffic - if true dont
					// count and measure
					Net10val = null;
					if ((groupA_10net != null)
							&& groupA_10net.containsKey(flowKey)) {

						Net10val = (String) groupA_10net.get(flowKey);

					}

					// check for eliminate 11 network traffic - if true dont
					// count and measure
					Net11val = null;
					if ((groupB_11net != null)
							&& groupB_11net.containsKey(flowKey)) {

						Net11val = (String) groupB_11net.get(flowKey);

					}

					if ((Net10val != null && Net10val.equals("0"))
							|| (Net11val != null && Net11val.equals("0"))) {

						continue;

					} else {

						NumBytesVal = null;

						// Unlike the first pass, missing or unparsable bytes count as 0 here, so
						// the flow still contributes its packets.
						double NumBytesValInt = 0;
						if (groupC_24net != null) {
							NumBytesVal = (String) groupC_24net
									.get(flowKey);
						}

						if (NumBytesVal != null
								&& NumBytesVal.trim().length() > 0) {
							try {
								NumBytesValInt = Double
										.parseDouble(NumBytesVal);
							} catch (NumberFormatException e) {
								NumBytesValInt = 0;
								e.printStackTrace();
							}

						}

						double NumBytesValstrInt = NumBytesValInt
								* bytesPerMB;

						String NumBytesValstr = new Double(
								NumBytesValstrInt).toString();

						String NumPktsVal = null;
						double NumPktsValInt = 0;
						if (groupD_25net != null) {
							NumPktsVal = (String) groupD_25net
									.get(flowKey);
						}

						if (NumPktsVal != null
								&& NumPktsVal.trim().length() > 0) {
							try {
								NumPktsValInt = Double
										.parseDouble(NumPktsVal);
							} catch (NumberFormatException e) {
								NumPktsValInt = 0;
								e.printStackTrace();
							}
						}

						String srcName = null;
						if (groupE_14net != null) {
							srcName = (String) groupE_14net.get(flowKey);
						}

						// A flow is reported only if it has both a source name from group 14 and a
						// target name from group 15.
						if (srcName == null || srcName.length() == 0) {
							continue;
						}

						String targetName = null;
						if (groupF_15net != null) {
							targetName = (String) groupF_15net.get(flowKey);
						}

						if (targetName == null || targetName.length() == 0) {
							continue;
						}

						// With Ignore_Local_Traffic set, a flow whose target name equals its
						// source name, ignoring case, is dropped; labels are compared again per
						// destination later.
						if (isIgnoreLocalTraffic
								&& targetName.equalsIgnoreCase(srcName)) {

							continue;
						}

						double NetFlowTotalAddr = 0;

						double NumPktsArryList_size = 0;

						ArrayList storedFlowVals = new ArrayList();
						// The first flow for a destination stores its own values, and later flows
						// add their MB and packets to the stored totals, e.g. 1.5 MB then 0.5 MB
						// give 2.0 MB.
						if (!srcNetworkFlowTotal.containsKey(tempDstAddr)) {

							storedFlowVals.add(tempSrcAddr);
							storedFlowVals.add(Net10val);
							storedFlowVals.add(Net11val);
							storedFlowVals.add(new Double(
									NumBytesValstrInt));
							storedFlowVals
									.add(new Double(NumPktsValInt));
							storedFlowVals.add(srcName);
							storedFlowVals.add(targetName);
							if (storedFlowVals != null) {
								srcNetworkFlowTotal.put(tempDstAddr,
										storedFlowVals);
							}

						} else {
							Object storedFlowValsTmp = null;
							ArrayList pre_storedFlowVals = (ArrayList) srcNetworkFlowTotal
									.get(tempDstAddr);

							double preTotal_NumBytes = 0;
							double preTotal_NumPkts = 0;
							if (pre_storedFlowVals != null
									&& pre_storedFlowVals.size() > 6) {

								preTotal_NumBytes = ((Double) pre_storedFlowVals.get(3))
										.doubleValue();
								preTotal_NumPkts = ((Double) pre_storedFlowVals.get(4))
										.doubleValue();
							}
							double total_NumBytes = NumBytesValstrInt
									+ preTotal_NumBytes;
							double total_NumPkts = NumPktsValInt
									+ preTotal_NumPkts;

							storedFlowVals.add(tempSrcAddr);
							storedFlowVals.add(Net10val);
							storedFlowVals.add(Net11val);
							storedFlowVals.add(new Double(
									total_NumBytes));
							storedFlowVals
									.add(new Double(total_NumPkts));
							storedFlowVals.add(srcName);
							storedFlowVals.add(targetName);
							if (storedFlowVals != null) {
								srcNetworkFlowTotal.put(tempDstAddr,
										storedFlowVals);
							}
						}

						// Per-flow detail row, with bytes stored in KB (MB times 1024) to match
						// the unit of the measure's byte value.
						ArrayList tempForHT = new ArrayList();
						if (!targetNetworks_flows.containsKey(tempDstAddr)) {

							ArrayList tempArry = new ArrayList();
							tempArry.add(tempSrcAddr);
							tempArry.add(Net10val);
							tempArry.add(tempDstAddr);
							tempArry.add(Net11val);
							tempArry
									.add(new Double(NumBytesValstrInt * 1024));
							tempArry.add(new Double(NumPktsValInt));
							tempForHT.add(tempArry);

							if (tempForHT != null) {
								targetNetworks_flows.put(tempDstAddr,
										tempForHT);
							}
						} else {

							ArrayList tempArry = new ArrayList();

							tempForHT = (ArrayList) targetNetworks_flows
									.get(tempDstAddr);
							tempArry.add(tempSrcAddr);
							tempArry.add(Net10val);
							tempArry.add(tempDstAddr);
							tempArry.add(Net11val);
							tempArry
									.add(new Double(NumBytesValstrInt * 1024));
							tempArry.add(new Double(NumPktsValInt));
							tempForHT.add(tempArry);

							if (tempForHT != null) {
								targetNetworks_flows.put(tempDstAddr,
										tempForHT);
							}
						}

					}

				}


			}
		}

		String[] targetNetworks_flows_keys = null;
		int targetNetworks_flows_size = 0;
		if (srcNetworkFlowTotal != null) {
			targetNetworks_flows_size = srcNetworkFlowTotal.size();
		}
		targetNetworks_flows_keys = new String[targetNetworks_flows_size];

		double[] targetNetworks_flows_values = new double[targetNetworks_flows_size];

		int key_index = 0;
		if (srcNetworkFlowTotal != null) {
			Enumeration enumeration = srcNetworkFlowTotal.keys();
			while (enumeration.hasMoreElements()) {
				double NetFlowTotalAddr = 0;
				double NumPktsArryList_size = 0;
				tempString = (String) enumeration.nextElement();
				targetNetworks_flows_keys[key_index] = tempString;

				ArrayList tempArry = (ArrayList) srcNetworkFlowTotal
						.get(tempString);

				if (tempArry != null && tempArry.size() > 6) {

					NetFlowTotalAddr = ((Double) tempArry.get(3))
							.doubleValue();

				}
				targetNetworks_flows_values[key_index] = NetFlowTotalAddr;
				key_index++;
			}

			// sort descending by total bytes
			if (!isAllFlows) {
				// Exchange sort, descending by MB total, with keys swapped alongside: [2, 5, 3]
				// becomes [5, 2, 3] and then [5, 3, 2]. Without a limit, the order is the
				// Hashtable's enumeration order.
				int t = targetNetworks_flows_values.length;
				for (int a = 0; a < t; a++) {
					Object previous = null;
					double tempPrevious = 0;
					for (int b = a + 1; b < t; b++) {
						if (targetNetworks_flows_values[a] < targetNetworks_flows_values[b]) {
							double tempVal = targetNetworks_flows_values[a];
							targetNetworks_flows_values[a] = targetNetworks_flows_values[b];
							targetNetworks_flows_values[b] = tempVal;
							String tempKey = targetNetworks_flows_keys[a];
							targetNetworks_flows_keys[a] = targetNetworks_flows_keys[b];
							targetNetworks_flows_keys[b] = tempKey;

						}

					}
				}
			}
		}

		// An unparsable limit reports every destination and a limit above the count is capped. A
		// limit of 0 or below reports nothing, since moniStartCount starts at 1.
		int reportNoOfFlows_limit = 0;
		if (!isAllFlows) {
			try {
				reportNoOfFlows_limit = Integer.parseInt(reportNoOfFlows);

				if (reportNoOfFlows_limit > targetNetworks_flows_size) {
					reportNoOfFlows_limit = targetNetworks_flows_size;
				}
			} catch (NumberFormatException e) {
				reportNoOfFlows_limit = targetNetworks_flows_size;
				e.printStackTrace();
			}
		} else {
			reportNoOfFlows_limit = targetNetworks_flows_size;
		}

		if (srcNetworkFlowTotal != null) {
			int moniStartCount = 1;

			// moniStartCount grows only when a measure is emitted, so skipped destinations don't
			// use up the limit and later, smaller ones take their place.
			for (int i = 0; i < targetNetworks_flows_keys.length
							&& moniStartCount <= reportNoOfFlows_limit; i++) {
				double NetFlowTotalAddr_double = 0;
				double NumPktsArryList_size_double = 0;
				String srcName = null;
				String targetName = null;
				ArrayList tempArry = null;
				if (srcNetworkFlowTotal
						.containsKey(targetNetworks_flows_keys[i])) {
					tempArry = (ArrayList) srcNetworkFlowTotal
							.get(targetNetworks_flows_keys[i]);
				}
				if (tempArry != null && tempArry.size() > 6) {
					NetFlowTotalAddr_double = ((Double) tempArry.get(3)).doubleValue();
					NumPktsArryList_size_double = ((Double) tempArry.get(4)).doubleValue();

					srcName = (String) tempArry.get(5);
					targetName = (String) tempArry.get(6);

				}
				// A stored source or target name of "0" drops the destination.
				if ((srcName != null && srcName.equals("0"))
								|| (targetName != null && targetName
								.equals("0"))) {
					continue;
				} else {
					String sourceLabel_cal = null;
					String targetLabel_cal = null;
					// Look up the labels of the source and the target
					for (int srcNameCont = 0; srcNameCont < allSourceNames_size; srcNameCont++) {
						if (srcName != null
								&& srcName
										.equals(allSourceNames_key[srcNameCont])) {
							sourceLabel_cal = allSourceNames_val[srcNameCont];
							String labelTag_cal = (String) srcLabels.get(srcName);
							break;
						}
					}

					for (int srcNameCont = 0; srcNameCont < allSourceNames_size; srcNameCont++) {
						if (targetName != null
								&& targetName
										.equals(allSourceNames_key[srcNameCont])) {
							targetLabel_cal = allSourceNames_val[srcNameCont];
							String labelTag_cal = (String) srcLabels.get(targetName);
							break;
						}
					}

					// Equal non-null labels count as local traffic, so a null source label never
					// causes a skip.
					if (isIgnoreLocalTraffic && sourceLabel_cal != null && sourceLabel_cal.equals(targetLabel_cal)) {
						continue;
					}

					double badPercent = -5;
					// Percent of the grand total, so 2 MB out of 8 MB gives 25. If the total is 0
					// it stays -5, and the limit check below lets it through.
					if (dstAddrTotal > 0 && NetFlowTotalAddr_double >= 0) {
						badPercent = NetFlowTotalAddr_double
								/ dstAddrTotal * 100;

					}

					// With Minimum_flow_percent at 30, the 25% destination above is skipped.
					if (badPercent >= 0 && bandwidthLimit > badPercent) {

						continue;
					}

					ArrayList t = new ArrayList();
					try {
						// Measure values in order: kilobytes (MB times 1024), percent, packets.
						double NetFlowTotalAddr_temp = NetFlowTotalAddr_double;
						if (NetFlowTotalAddr_temp > 0) {
							NetFlowTotalAddr_temp *= 1024;
						}
						t
								.add(new Double(
										NetFlowTotalAddr_temp));
					} catch (Exception e) {
						t.add(new Double(-5));
					}
					t.add(new Double(badPercent));

					try {
						t.add(new Double(
								NumPktsArryList_size_double));
					} catch (Exception e) {
						t.add(new Double(-5));
					}

					// Keys longer than 120 characters are cut to 120 and given "...", making 123;
					// the shortened key is used for both the measure and the detail lookup below.
					if (targetNetworks_flows_keys[i].length() > 120) {
						targetNetworks_flows_keys[i] = targetNetworks_flows_keys[i]
								.substring(0, 120);
						targetNetworks_flows_keys[i] = "" + targetNetworks_flows_keys[i] + "...";
					}

					addNewMeasure(targetNetworks_flows_keys[i], t);

					// keep the flows of this destination for the detailed diagnosis
					if (targetNetworks_flows != null) {

						ArrayList test_flow = null;
						if (targetNetworks_flows
								.containsKey(targetNetworks_flows_keys[i])) {
							test_flow = (ArrayList) targetNetworks_flows
									.get(targetNetworks_flows_keys[i]);
						}

						if (test_flow != null
								&& targetNetworks_flows_keys[i] != null
								&& targetNetworks_flows_keys[i].length() > 0) {

							htDD_TopDstFlowTest.put(
									targetNetworks_flows_keys[i],
									test_flow);
						}

					}

					moniStartCount++;
				}

			}
		}
	}

	/**
	 * Calls computeMeasures once a second forever; exceptions from a run are discarded and the
	 * loop goes on.
	 */
	public static void main(String args[]) {
		TopDstFlowTest flowTest = new TopDstFlowTest(args);
		while (true) {
			Hashtable allTestsData = new Hashtable();
			try {
				Thread.sleep(1000);
				flowTest.computeMeasures(allTestsData);
			} catch (Exception e) {
			}
		}
	}

}
