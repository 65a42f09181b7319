/*
 * Turns the per-flow records collected by the base class into top-source measures. After
 * collectMetrics(), six tables are read from totalHash under reportingName, and the role table is
 * split by key prefix into per-flow maps. Flows are then summed per source, optionally sorted by
 * volume and cut to a configured count, and filtered by a minimum share of total traffic. Each
 * remaining source is published through addNewMeasure as KB, percent and packets, and the per-flow
 * rows behind it are kept in htDD_TopSrcFlowTest for the drill-down class to read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TopSrcFlowTest extends NetFlowBase {

	/**
	 * Reads the test's parameters once, so a change to them needs a new instance. The flags become
	 * true only for "true" or "yes" in any case; anything else, including a missing value, leaves
	 * them false.
	 */
	public TopSrcFlowTest(String[] args) {
		super(args);
		// The port tables are static and shared by every instance, so they are filled only while
		// empty; a later instance leaves the existing entries as they are.
		if(tcpPortMap.size()==0) {
			tcpPortMap.put("80","http");
			tcpPortMap.put("443","https");
			tcpPortMap.put("110","pop3");
			tcpPortMap.put("143","imap");
			tcpPortMap.put("25","smtp");
			tcpPortMap.put("995","spop3");
			tcpPortMap.put("993","simap4");
			tcpPortMap.put("465","ssmtp");
			tcpPortMap.put("23","telnet");
		}
		if(udpPortMap.size()==0) udpPortMap.put("8200","gotomeeting");
		
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		
		this.reportHostnames = getValueForParam("Report_Hostnames");

		if(reportHostnames!=null && (reportHostnames.equalsIgnoreCase("true")||reportHostnames.equalsIgnoreCase("yes")))
			isReportHostnames = true;
		setReportNames(isReportHostnames);
		
		

		this.reportBWLimit = getValueForParam("Minimum_flow_percent");

		// A missing value or "none" keeps the limit at 0, which lets every flow pass the
		// percentage filter later; a value that does not parse also falls back to 0.
		if (this.reportBWLimit != null && !this.reportBWLimit.equalsIgnoreCase("none")) {
			try {
				this.bandwidthLimit = Double.parseDouble(this.reportBWLimit);
			} catch (NumberFormatException e) {
				this.bandwidthLimit = 0.0D;
				e.printStackTrace();
			}
		}

		this.ignoreLocalTraffic = getValueForParam("Ignore_Local_Traffic");

		if(ignoreLocalTraffic!=null && (ignoreLocalTraffic.equalsIgnoreCase("true")||ignoreLocalTraffic.equalsIgnoreCase("yes")))
			isIgnoreLocalTraffic = true;
		
		this.reportNoOfFlows = getValueForParam("Report_No_Of_Flows_limit");
		// With no value, all sources are reported. Otherwise the text is kept and parsed as a
		// count only in computeMeasures, where a non-numeric value other than "all" falls back to
		// reporting all sources.
		if (this.reportNoOfFlows != null) {
			this.isAllFlows = this.reportNoOfFlows.equalsIgnoreCase("all");
		} else {
			this.isAllFlows = true;
		}
		this.isNewDynamicInfoTest = true;
		
	}
	/**
	 * Drill-down rows per published source key: each value is a list of six-item rows (source,
	 * source subnet, destination, destination subnet, KB, packets). It is rebuilt on a full
	 * computeMeasures run and read by TopSrcFlowTest_DD.
	 */
	protected Hashtable htDD_TopSrcFlowTest = new Hashtable();
	/**
	 * This is 1/2^20, so multiplying a byte count gives megabytes; e.g. 2097152 bytes gives 2.0.
	 */
	private static final double bytesPerMB = 9.5367431640625e-07;
	private static final double bytesPerMb = 7.62939453125e-06;
	private static final double bitsPerMb = 9.5367431640625e-07;
	
	private String reportHostnames = null;
	private boolean isReportHostnames = false;
	private String reportBWLimit = null;
	private double bandwidthLimit = 0.0D;
	private String reportNoOfFlows = null;
	private String ignoreLocalTraffic = null;
	private boolean isIgnoreLocalTraffic = false;
	private boolean isAllFlows = true;
	private static Hashtable tcpPortMap = new Hashtable();
	private static Hashtable udpPortMap = new Hashtable();

	/**
	 * Replaces the drill-down table with an empty one, after which TopSrcFlowTest_DD finds no rows
	 * for any source.
	 */
	public void freeTest() {
		htDD_TopSrcFlowTest = new Hashtable();
	}

	/**
	 * Runs one collection cycle. Each measure published here carries three values in order: flow
	 * in KB, percent of total flow, and packets.
	 */
	public void computeMeasures(Hashtable params) {
		Hashtable destnName = new Hashtable();
		Hashtable destnNetwGrp = new Hashtable();
		Hashtable destnRole = new Hashtable();
		Hashtable net_src_ip = new Hashtable();
		Hashtable net_dst_ip = new Hashtable();
		Hashtable dnsFlowMap = new Hashtable();
		collectMetrics();
		Object htFlowHash = null;
		ArrayList storedData = null;
		// The entry for reportingName must be a list of at least six tables, read by position.
		// With fewer entries, or no entry, the locals stay empty and the checks below end the
		// cycle without publishing.
		if (totalHash != null && reportingName != null) {
			htFlowHash = totalHash.get(reportingName);
			if(htFlowHash == null) return;
			storedData = (ArrayList) htFlowHash;
			int size = storedData.size();
			if (htFlowHash != null && size > 5) {
				destnName = (Hashtable) storedData.get(0);
				destnNetwGrp = (Hashtable) storedData.get(1);
				destnRole = (Hashtable) storedData.get(2);
				net_src_ip = (Hashtable) storedData.get(3);
				net_dst_ip = (Hashtable) storedData.get(4);
				dnsFlowMap = (Hashtable) storedData.get(5);
			}
		}

		// Without name or network-group tables no source can be resolved, so the cycle ends.
		// htDD_TopSrcFlowTest is not reset on these early returns and keeps the previous cycle's
		// rows.
		if (destnName == null || destnName.size() == 0)
			return;
		if (destnNetwGrp == null || destnNetwGrp.size() == 0)
			return;

		int size = 0;
		if (destnName != null)
			size = destnName.size();
		String key = null;
		String value = null;
		String destnNameValues[] = new String[size];
		String destnNameKeys[] = new String[size];
		int i = 0;
		// A key whose value is null does not advance i, so the next key overwrites its slot. Keys
		// and values therefore stay aligned, and slots at the end may stay null.
		if (destnName != null && size > 0) {
			Enumeration destnIPAddrEnum = destnName.keys();
			for (; destnIPAddrEnum.hasMoreElements();) {
				key = (String) destnIPAddrEnum.nextElement();
				destnNameKeys[i] = key;
				value = null;
				value = (String) destnName.get(key);

				if (value == null)
					continue;
				destnNameValues[i] = value;
				i++;
			}

		}
		int size1 = 0;
		if (destnNetwGrp != null)
			size1 = destnNetwGrp.size();
		String destnNetKeys[] = new String[size1];
		String destnNetValues[] = new String[size1];
		int j = 0;
		if (destnNetwGrp != null && size1 > 0) {
			Enumeration destnNetKeysEnum = destnNetwGrp.keys();
			for (; destnNetKeysEnum.hasMoreElements();) {
				key = (String) destnNetKeysEnum.nextElement();
				destnNetKeys[j] = key;
				value = null;
				if (destnNetwGrp.containsKey(key))
					value = (String) destnNetwGrp.get(key);
				destnNetValues[j] = value;
				j++;
			}

		}

		// Reset only once the tables are known to be present, so the previous cycle's rows are
		// replaced here.
		htDD_TopSrcFlowTest = new Hashtable();
		Hashtable subNetSrc = new Hashtable();
		Hashtable subNetDst = new Hashtable();
		Hashtable inOctets = new Hashtable();
		Hashtable inPackets = new Hashtable();
		Hashtable subNetTypeSrc = new Hashtable();
		Hashtable subNetTypeDst = new Hashtable();
		// keys look like "<field>.<flow key>"; split the values per field, keyed by the flow key
		if (destnRole != null) {
			Enumeration ipaddrsEnum = destnRole.keys();
			for (; ipaddrsEnum.hasMoreElements();) {
				key = (String) ipaddrsEnum.nextElement();
				// The text before the first dot selects the target map; e.g. key "24.7" with value
				// "1048576" stores "1048576" in inOctets under flow key "7". Keys with other
				// prefixes are ignored.
				if (key.startsWith("10")) {
					value = null;
					if (destnRole.containsKey(key))
						value = (String) destnRole.get(key);
					subNetSrc.put(key.substring(key.indexOf(".") + 1), value);
					continue;
				}
				if (key.startsWith("11")) {
					value = null;
					if (destnRole.containsKey(key))
						value = (String) destnRole.get(key);
					subNetDst.put(key.substring(key.indexOf(".") + 1), value);
					continue;
				}
				if (key.startsWith("24")) {
					value = null;
					if (destnRole.containsKey(key))
						value = (String) destnRole.get(key);
					inOctets.put(key.substring(key.indexOf(".") + 1), value);
					continue;
				}
				if (key.startsWith("25")) {
					value = null;
					if (destnRole.containsKey(key))
						value = (String) destnRole.get(key);
					inPackets.put(key.substring(key.indexOf(".") + 1), value);
					continue;
				}
				if (key.startsWith("14")) {
					value = null;
					if (destnRole.containsKey(key))
						value = (String) destnRole.get(key);
					subNetTypeSrc.put(key.substring(key.indexOf(".") + 1),
							value);
					continue;
				}
				if (key.startsWith("15")) {
					value = null;
					if (destnRole.containsKey(key))
						value = (String) destnRole.get(key);
					subNetTypeDst.put(key.substring(key.indexOf(".") + 1),
							value);
				}
			}

		}
		// First pass: sums the byte counts of every flow that has both addresses and no subnet
		// equal to "0". This total is the base for each source's percentage, and flows dropped
		// later for a missing type or local traffic are still counted in it.
		double totalFlow = 0.0D;
		if (net_src_ip != null) {
			Enumeration ipaddrsEnum = net_src_ip.keys();
			for (; ipaddrsEnum.hasMoreElements();) {
				key = (String) ipaddrsEnum.nextElement();
				String srcIP = null;
				String dstIP = null;
				String temp = null;
				if (net_src_ip.containsKey(key)) {
					temp = (String) net_src_ip.get(key);
					srcIP = temp;
				} else {
					srcIP = null;
				}
				temp = null;
				if (net_dst_ip.containsKey(key)) {
					temp = (String) net_dst_ip.get(key);
					dstIP = temp;
				} else {
					dstIP = null;
				}
				if (srcIP == null || dstIP == null)
					continue;

				String srcSubNet = null;
				String dstSubNet = null;
				if (subNetSrc != null)
					srcSubNet = (String) subNetSrc.get(key);
				if (subNetDst != null)
					dstSubNet = (String) subNetDst.get(key);
				if ((srcSubNet != null && srcSubNet.equals("0"))
						|| (dstSubNet != null && dstSubNet.equals("0")))
					continue;
				// -5 marks a missing or unparsable count, so that flow is left out of the total
				// rather than counted.
				double flow = -5D;
				String inB = null;
				double totAttRate = 0.0D;
				if (inOctets != null)
					inB = (String) inOctets.get(key);
				if (inB != null && inB.trim().length() > 0)
					try {
						flow = Double.parseDouble(inB);
					} catch (Exception _ex) {
					}
				if (flow >= 0.0D && flow > 0.0D)
					totalFlow += flow;
			}

		}
		// Converted to MB so the total matches the per-source flows, which are scaled by the same
		// constant.
		double totalMBytes = totalFlow * bytesPerMB;

		Hashtable netFlowInfo = new Hashtable();
		Hashtable flowDtlsInfo = new Hashtable();
		// Second pass: builds per-source totals in netFlowInfo and per-flow rows in flowDtlsInfo.
		// Both are keyed by the source address or, when hostnames are reported, by the name
		// dnsFlowMap holds for it, falling back to the address itself when there is none.
		if (net_src_ip != null) {
			Enumeration ipaddrsEnum = net_src_ip.keys();
			for (; ipaddrsEnum.hasMoreElements();) {
				key = (String) ipaddrsEnum.nextElement();
				String newKey = null;
				String srcIP = null;
				String dstIP = null;

				if (isReportHostnames) {
					String tempIP = null;
					if (net_src_ip.containsKey(key)) {
						tempIP = (String) net_src_ip.get(key);

						if (dnsFlowMap.containsKey(tempIP))
							newKey = (String) dnsFlowMap.get(tempIP);
						else
							newKey = tempIP;
					} else {
						newKey = null;
					}
					srcIP = newKey;
				} else if (net_src_ip.containsKey(key))
					srcIP = (String) net_src_ip.get(key);
				else
					srcIP = null;
				if (isReportHostnames) {
					newKey = null;
					String tempIP = null;
					if (net_dst_ip.containsKey(key)) {
						tempIP = (String) net_dst_ip.get(key);
						if (dnsFlowMap.containsKey(tempIP))
							newKey = (String) dnsFlowMap.get(tempIP);
						else
							newKey = tempIP;
					} else {
						newKey = null;
					}
					dstIP = newKey;
				} else if (net_dst_ip.containsKey(key))
					dstIP = (String) net_dst_ip.get(key);
				else
					dstIP = null;
				// Flows missing either address, or with either subnet "0", are skipped just as in
				// the first pass.
				if (srcIP == null || dstIP == null)
					continue;

				String srcSubNet = null;
				String dstSubNet = null;
				if (subNetSrc != null && subNetSrc.containsKey(key))
					srcSubNet = (String) subNetSrc.get(key);
				if (subNetDst != null && subNetDst.containsKey(key))
					dstSubNet = (String) subNetDst.get(key);
				if ((srcSubNet != null && srcSubNet.equals("0"))
						|| (dstSubNet != null && dstSubNet.equals("0")))
					continue;

				// Unlike the first pass, a missing or bad byte count counts as 0 here, so the flow
				// is still kept with zero volume.
				double flow = 0.0D;
				String inB = null;
				double totAttRate = 0.0D;
				if (inOctets != null && inOctets.containsKey(key))
					inB = (String) inOctets.get(key);
				if (inB != null && inB.trim().length() > 0)
					try {
						flow = Double.parseDouble(inB);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				double flowInBytes = flow * bytesPerMB;
				String flowData = new Double(flowInBytes).toString();
				String inP = null;
				double totalPackets = 0.0D;
				if (inPackets != null)
					inP = (String) inPackets.get(key);
				if (inP != null && inP.trim().length() > 0)
					try {
						totalPackets = Double.parseDouble(inP);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				String srcType = null;
				if (subNetTypeSrc != null)
					srcType = (String) subNetTypeSrc.get(key);
				// A flow needs both type values, because the types later pick the names looked up
				// in destnName.
				if (srcType == null || srcType.length() == 0)
					continue;
				String dstType = null;
				if (subNetTypeDst != null)
					dstType = (String) subNetTypeDst.get(key);
				if (dstType == null || dstType.length() == 0)
					continue;
				// With Ignore_Local_Traffic set, a flow whose source and destination types match,
				// ignoring case, is dropped.
				if (isIgnoreLocalTraffic && dstType.equalsIgnoreCase(srcType))
					continue;

				double tempTotalFlow = 0.0D;
				double tempTotalPackets = 0.0D;
				ArrayList subFlwInf = new ArrayList();
				// Each entry holds seven items: source subnet, destination, destination subnet,
				// MB, packets, source type and destination type. For a repeated source, MB and
				// packets are summed while the other items are replaced by the latest flow's; e.g.
				// flows of 1.5 MB and 0.5 MB give 2.0.
				if (!netFlowInfo.containsKey(srcIP)) {
					subFlwInf.add(srcSubNet);
					subFlwInf.add(dstIP);
					subFlwInf.add(dstSubNet);
					subFlwInf.add(new Double(flowInBytes));
					subFlwInf.add(new Double(totalPackets));
					subFlwInf.add(srcType);
					subFlwInf.add(dstType);
					if (subFlwInf != null)
						netFlowInfo.put(srcIP, subFlwInf);
				} else {
					ArrayList oldFlwInf = null;
					double oldFlow = 0.0D;
					double oldPkt = 0.0D;
					oldFlwInf = (ArrayList) netFlowInfo.get(srcIP);
					if (oldFlwInf != null && oldFlwInf.size() > 6) {
						oldFlow = ((Double) oldFlwInf.get(3)).doubleValue();
						oldPkt = ((Double) oldFlwInf.get(4)).doubleValue();
					}
					double flw = flowInBytes + oldFlow;
					double pkt = totalPackets + oldPkt;
					subFlwInf.add(srcSubNet);
					subFlwInf.add(dstIP);
					subFlwInf.add(dstSubNet);
					subFlwInf.add(new Double(flw));
					subFlwInf.add(new Double(pkt));
					subFlwInf.add(srcType);
					subFlwInf.add(dstType);
					if (subFlwInf != null)
						netFlowInfo.put(srcIP, subFlwInf);
				}
				// Every kept flow gets its own row, appended to its source's list; MB times 1024
				// stores the flow in KB.
				ArrayList dtls = new ArrayList();
				if (!flowDtlsInfo.containsKey(srcIP)) {
					ArrayList oldDtls = new ArrayList();
					oldDtls.add(srcIP);
					oldDtls.add(srcSubNet);
					oldDtls.add(dstIP);
					oldDtls.add(dstSubNet);
					oldDtls.add(new Double(flowInBytes * 1024D));
					oldDtls.add(new Double(totalPackets));
					dtls.add(oldDtls);
					if (dtls != null)
						flowDtlsInfo.put(srcIP, dtls);
				} else {
					ArrayList oldDtls = new ArrayList();
					dtls = (ArrayList) flowDtlsInfo.get(srcIP);
					oldDtls.add(srcIP);
					oldDtls.add(srcSubNet);
					oldDtls.add(dstIP);
					oldDtls.add(dstSubNet);
					oldDtls.add(new Double(flowInBytes * 1024D));
					oldDtls.add(new Double(totalPackets));
					dtls.add(oldDtls);
					if (dtls != null)
						flowDtlsInfo.put(srcIP, dtls);
				}
			}

		}
		// Parallel arrays of source keys and their summed MB, filled in hash order.
		int finalSize = 0;
		if (netFlowInfo != null)
			finalSize = netFlowInfo.size();
		String srcIPkeys[] = new String[finalSize];
		double netFlowsValues[] = new double[finalSize];
		int aa = 0;
		if (netFlowInfo != null) {
			Enumeration srcIPenum = netFlowInfo.keys();
			for (; srcIPenum.hasMoreElements();) {
				double totFlow = 0.0D;
				double totPkt = 0.0D;
				key = (String) srcIPenum.nextElement();
				srcIPkeys[aa] = key;
				storedData = null;
				storedData = (ArrayList) netFlowInfo.get(key);
				if (storedData != null && storedData.size() > 6)
					totFlow = ((Double) storedData.get(3)).doubleValue();
				netFlowsValues[aa] = totFlow;
				aa++;
			}

		}
		// With a numeric flow limit, the two arrays are sorted together, largest flow first, by
		// swapping whenever a later entry is bigger. With "all" they keep hash order.
		if (!isAllFlows) {
			int length = netFlowsValues.length;
			for (int i3 = 0; i3 < length; i3++) {
				double valBefore = 0.0D;
				for (int h = i3 + 1; h < length; h++)
					if (netFlowsValues[i3] < netFlowsValues[h]) {
						double val = netFlowsValues[i3];
						netFlowsValues[i3] = netFlowsValues[h];
						netFlowsValues[h] = val;
						String statString = srcIPkeys[i3];
						srcIPkeys[i3] = srcIPkeys[h];
						srcIPkeys[h] = statString;
					}

			}

		}
		// The count is capped at the number of sources; e.g. a limit of 10 with 4 sources reports
		// 4. A count of 0 or less publishes nothing.
		int noOfFlows = finalSize;
		if (!isAllFlows)
			try {
				noOfFlows = Integer.parseInt(reportNoOfFlows);
				if (noOfFlows > finalSize)
					noOfFlows = finalSize;
			} catch (NumberFormatException e) {
				noOfFlows = finalSize;
				e.printStackTrace();
			}
		if (netFlowInfo != null) {

			// k counts published sources, so sources dropped by the filters below do not use up
			// the limit.
			for (int i2 = 0, k = 1; i2 < srcIPkeys.length && k <= noOfFlows; i2++) {
				double srcFlow = 0.0D;
				double totalPackets = 0.0D;
				String srcType = null;
				String dstType = null;
				storedData = null;
				if (netFlowInfo.containsKey(srcIPkeys[i2]))
					storedData = (ArrayList) netFlowInfo.get(srcIPkeys[i2]);
				if (storedData != null && storedData.size() > 6) {
					srcFlow = ((Double) storedData.get(3)).doubleValue();
					totalPackets = ((Double) storedData.get(4)).doubleValue();
					srcType = (String) storedData.get(5);
					dstType = (String) storedData.get(6);
				}

				String nw = null;
				String lo = null;
				String srcNw = null;
				String dstNw = null;
				// Sources whose source or destination type equals "0" are not published.
				if (srcType == null || !srcType.equals("0")) {
					if (dstType == null || !dstType.equals("0")) {
						// nw and lo come from the source type, and srcNw and dstNw from the
						// destination type, each found by matching the type against the keys of
						// destnName.
						for (int ii = 0; ii < size; ii++) {
							if (srcType != null
									&& srcType.equals(destnNameKeys[ii])) {
								nw = destnNameValues[ii];
								lo = (String) destnNetwGrp.get(srcType);
								break;
							}
						}

						for (int ii = 0; ii < size; ii++) {
							if (dstType != null
									&& dstType.equals(destnNameKeys[ii])) {
								srcNw = destnNameValues[ii];
								dstNw = (String) destnNetwGrp.get(dstType);
								break;
							}
						}

						// With local traffic ignored, a source whose two types resolve to the same
						// name is also dropped; if the source type has no name, it passes.
						if ((!isIgnoreLocalTraffic || nw == null
								|| !nw.equals(srcNw))) {
							// val is the source's share of all counted traffic; e.g. 50 MB of 200
							// MB gives 25. It stays -5 when the total is 0 or the flow is
							// negative.
							double val = -5D;
							if (totalMBytes > 0.0D && srcFlow >= 0.0D)
								val = (srcFlow / totalMBytes) * 100D;
							// A source is published when its share is at least
							// Minimum_flow_percent, or when no share could be computed.
							if (val < 0.0D || !(bandwidthLimit > val)) {
								ArrayList storedValues = new ArrayList();
								try {
									// MB times 1024 gives KB; e.g. 2.0 MB is published as 2048.
									double temp = srcFlow;
									if (temp > 0.0D)
										temp *= 1024D;
									storedValues.add(new Double(temp));
								} catch (Exception e2) {
									storedValues.add(new Double(-5D));
								}
								storedValues.add(new Double(val));
								try {
									storedValues.add(new Double(totalPackets));
								} catch (Exception e2) {
									storedValues.add(new Double(-5D));
								}
								// Keys longer than 120 characters are cut to 120 and get "..."
								// appended; the cut key serves both as the measure name and as the
								// drill-down key.
								if (srcIPkeys[i2].length() > 120) {
									srcIPkeys[i2] = srcIPkeys[i2].substring(0,
											120);
									srcIPkeys[i2] += "...";
								}
								addNewMeasure(srcIPkeys[i2], storedValues);
								if (flowDtlsInfo != null) {
									ArrayList tempVal = null;
									if (flowDtlsInfo.containsKey(srcIPkeys[i2]))
										tempVal = (ArrayList) flowDtlsInfo
												.get(srcIPkeys[i2]);
									if (tempVal != null
											&& srcIPkeys[i2] != null
											&& srcIPkeys[i2].length() > 0)
										htDD_TopSrcFlowTest.put(srcIPkeys[i2],
												tempVal);
								}
								k++;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Standalone run: builds the test from the command-line arguments and calls computeMeasures
	 * once a second forever, ignoring any exception a cycle throws.
	 */
	public static void main(String args[]) {
		TopSrcFlowTest obj = new TopSrcFlowTest(args);
		do
			try {
				Thread.sleep(1000L);
				obj.computeMeasures(new Hashtable());
			} catch (Exception _ex) {
			}
		while (true);
	}
}
