/*
 * Polls per-protocol traffic counters and interface names and speeds over SNMP. It turns the
 * difference between two successive polls into rates, shares and utilization, and reports one
 * 12-value measure per interface:protocol key. The constructor reads the filter parameters. Each
 * computeMeasures call fetches every table through getMeasure, builds curhash from the raw
 * counters, diffs it against prevhash into tmptable, then filters tmptable and passes the
 * remaining lists to addNewMeasure. prevhash carries the previous poll between calls, so nothing
 * is reported on the first call; tmptable is replaced only in freeTest, so its entries stay until
 * that is called.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*****************************************************************************************
 * This test collects per interface and per protocol traffic statistics from the         *
 * CISCO IOS Network based application recognition (NBAR) protocol discovery MIB:        *
 * 	1)      Data - Inbound							     *
 *	2)	Data - Outbound							     *
 *	3)	Data - Total								     *
 * 	4)	% Share of the interface data traffic					     *
 *	5)	Interface speed								     *
 *	6)	% Utilization of interface speed					     *
 *	7)	Packets - Inbound							     *
 *	8)	Packets - OutBound							     *
 *	9)	Packets - Total								     *
 * 	10)	% Share of the interface packet traffic					     *
 *	11)	Bit rate - Inbound							     *
 *	12)	Bit rate - Outbound							     *
 ****************************************************************************************/
public class NBarTest extends EgSnmpGenericTest {

        /**
         * curhash holds this poll's raw 7-value list per key, prevhash the previous poll's copy of
         * it, and tmptable the derived 10-value list per key built from both.
         */
        private Hashtable curhash, prevhash, tmptable;
        /**
         * Multiplied onto byte-count differences before they are divided by the elapsed time; with
         * this factor a difference of 1310720 bytes becomes 10.
         */
        private final static double convertToMb = 0.00000762939453125; //  Convert bytes to  MB
        /**
         * Scales the speed read from the interface speed table down by a million, so a speed of
         * 100000000 becomes 100.
         */
        private final static double mbpsPerBps = (1/1000000.0); //  Convert Mbps per Bps
	
        //protocol discovery mib Objects
	private final static String oid_interfaceNames = ".1.3.6.1.2.1.2.2.1.2"; // mib 2 mibI/f names
	private final static String oid_interfaceSpeed = ".1.3.6.1.2.1.2.2.1.5"; // mib 2 mibI/f speed
	private final static String oid_protocolNames = ".1.3.6.1.4.1.9.9.244.1.2.1.1.2"; // protocol name
	private final static String oid_inTrafficDatas = ".1.3.6.1.4.1.9.9.244.1.2.1.1.5"; // inbound byte count
	private final static String oid_outTrafficDatas = ".1.3.6.1.4.1.9.9.244.1.2.1.1.6"; // outbound byte count
	private final static String oid_inTrafficPackets = ".1.3.6.1.4.1.9.9.244.1.2.1.1.3"; // inbound packet count
	private final static String oid_outTrafficPackets = ".1.3.6.1.4.1.9.9.244.1.2.1.1.4"; // outbound packet count
	private final static String oid_inBoundBitRate = ".1.3.6.1.4.1.9.9.244.1.2.1.1.11"; // inbound bit rate
	private final static String oid_outBoundBitRate = ".1.3.6.1.4.1.9.9.244.1.2.1.1.12"; // outbound bit rate
	/**
	 * The 64-bit counters in this group are read first for each protocol; the matching 32-bit
	 * counters above are used only when a 64-bit table lacks that row index.
	 */
	private final static String oid_HCInTrafficPackets = ".1.3.6.1.4.1.9.9.244.1.2.1.1.7"; // 64 bit inbound packet count
	private final static String oid_HCOutTrafficPackets = ".1.3.6.1.4.1.9.9.244.1.2.1.1.8"; // 64 bit outbound packet count
	private final static String oid_HCInTrafficDatas = ".1.3.6.1.4.1.9.9.244.1.2.1.1.9";	// 64 bit inbound byte count
	private final static String oid_HCOutTrafficDatas = ".1.3.6.1.4.1.9.9.244.1.2.1.1.10";	// 64 bit outbound byte count

	/**
	 * Set from Active_Protocols_Only; when true, keys whose total data rate and total packet rate
	 * are both exactly zero are not reported.
	 */
	private boolean isValidTraffic = false;

	/**
	 * Upper-cased interface names from Ignore_interfaces; stays null when the parameter is
	 * missing, empty or "none", which turns the interface filter off.
	 */
	private ArrayList excludeInfo; // Interfaces to ignore
	/**
	 * Upper-cased protocol names from Show_protocols; stays null when the parameter is missing,
	 * empty or "all", in which case every protocol is shown.
	 */
	private ArrayList showProtocols; // Show protocols
	/**
	 * Minimum share of the interface data traffic, in percent, that a key needs to be reported.
	 * The filter applies only when this is above zero, so both the default and the 0.0 used for an
	 * unparsable value leave it off.
	 */
	private double minPct = -5; // Set threshold to -5


        /** Constructor, creates the hashtables and reads the test parameters. */
	public NBarTest(String argStr[]) {
                super(argStr);
                curhash		= new Hashtable();
                prevhash	= new Hashtable();
                tmptable	= new Hashtable();

		snmpPortNo 		= getValueForParam("snmpPort");
		snmpVersion 		= getValueForParam("snmpVersion");
		community		= getValueForParam("snmpCommunity");
		String str		= getValueForParam("Active_Protocols_Only");

		// Only "true" or "yes", in any letter case, turn the active-only filter on; any other
		// value or a missing parameter leaves it off.
		if(str != null && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes")))
			isValidTraffic = true;
		else
			isValidTraffic = false;

		// Minimum bandwidth filter
		String minBw		= getValueForParam("Min_Bandwith_Percent");

		if(minBw != null) {
			try {
				minPct 	= Double.parseDouble(minBw);
			} catch(Exception e) {
				minPct	= 0.0;
			}
		}

		// Get the interfaces to ignore
		String inclostr		= getValueForParam("Ignore_interfaces");

		// Names are upper-cased here because the filter upper-cases the interface part of each key
		// before looking it up in this list.
		if(inclostr != null && inclostr.length() > 0 && !inclostr.equalsIgnoreCase("none")) {
			StringTokenizer st = new StringTokenizer(inclostr, ",");
			excludeInfo = new ArrayList();
			String  name;
			while(st.countTokens() > 0) {
				name = st.nextToken().trim().toUpperCase();
				// Add it for exclusion
				excludeInfo.add(name);
			}
		}

		// Get the protocols to show
		String exclostr		= getValueForParam("Show_protocols");

		if(exclostr != null && exclostr.length() > 0 && !exclostr.equalsIgnoreCase("all")) {
			StringTokenizer st = new StringTokenizer(exclostr, ",");
			showProtocols = new ArrayList();
			String  name;
			while(st.countTokens() > 0) {
				// Upper-cased like the interface list, and matched later against the part of the
				// key after its first colon.
				name = st.nextToken().trim().toUpperCase();
				// Add it for display
				showProtocols.add(name);
			}
		}
	
		isNewDynamicInfoTest = true;

	}

        /**
         * Replaces curhash and tmptable but keeps prevhash, so the next poll is still diffed
         * against the last one.
         */
        public void freeTest() {
		curhash		= new Hashtable();
		tmptable	= new Hashtable();
	}

        /** Executes the snmp test. */
        public void computeMeasures(Hashtable params) {

                // Interface  info
                Hashtable ifNameTable	= getMeasure(oid_interfaceNames);
		// Without interface names no key can be tied to an interface, so the poll ends here with
		// errorMsg set; missing speeds and missing protocol names end it the same way below.
		if(ifNameTable == null || ifNameTable.size() == 0)  {
			System.out.println("No interfaces to monitor in NBarTest for "+reportingName);
			errorMsg	= "No interfaces to monitor in NBarTest for "+reportingName;
			return;
		}

                Hashtable ifSpeedTable	= getMeasure(oid_interfaceSpeed);
		if(ifSpeedTable == null || ifSpeedTable.size() == 0)  {
			System.out.println("No interface speed in NBarTest for "+reportingName);
			errorMsg	= "No interface speed in NBarTest for "+reportingName;
			return;
		}
		// Hashtable enumeration order is unspecified, so each index and its name are copied into
		// two parallel arrays at the same position mi, which keeps every name paired with its
		// index.
		int ifNamesCount	= 0;
		if(ifNameTable != null) ifNamesCount = ifNameTable.size();
		String ifNames[]	= new String[ifNamesCount];
		String ifIdx[]		= new String[ifNamesCount];
		int mi			= 0;
		String tstr;
		if(ifNameTable != null && ifNamesCount != 0) {
			for(Enumeration en = ifNameTable.keys();en.hasMoreElements();) {
				tstr		= (String) en.nextElement();
                		ifIdx[mi]  	= tstr;
				ifNames[mi++] 	= (String) ifNameTable.get(tstr);
			}
        	}

		int speedCount	= 0;
		if(ifSpeedTable != null) speedCount = ifSpeedTable.size();

		// Interface Speed
		String speed[]		= new String[speedCount];
		// The interface speed table is copied into the same kind of parallel arrays.
		String spdIdx[]		= new String[speedCount];
		int ai			= 0;
		if(ifSpeedTable != null && speedCount != 0) {
			for(Enumeration en = ifSpeedTable.keys();en.hasMoreElements();) {
				tstr		= (String) en.nextElement();
                		spdIdx[ai]  	= tstr;
				speed[ai++] 	= (String) ifSpeedTable.get(tstr);
			}
        	}

		// NBAR protocol info
                Hashtable protocolNameTable	= getMeasure(oid_protocolNames);

                if (protocolNameTable == null || protocolNameTable.size() == 0) {
			System.out.println("No protocols to monitor in NBarTest for "+reportingName);
			errorMsg	= "No protocols to monitor in NBarTest for "+reportingName;
			return;
		}

                Hashtable HCInTrafficDatasTable		= null;
		Hashtable HCOutTrafficDatasTable	= null;
                Hashtable inTrafficDatasTable		= null;
                Hashtable outTrafficDatasTable		= null;
                Hashtable HCInTrafficPacketsTable	= null;
		Hashtable HCOutTrafficPacketsTable	= null;
                Hashtable inTrafficPacketsTable		= null;
                Hashtable outTrafficPacketsTable	= null;
                Hashtable inBoundBitRateTable		= null;
                Hashtable outBoundBitRateTable		= null;

		// All ten counter tables are fetched before the loop. A failed fetch gives an empty table,
		// which the checks below treat the same as a missing value.
		HCInTrafficDatasTable  		= getMeasure(oid_HCInTrafficDatas);
		HCOutTrafficDatasTable		= getMeasure(oid_HCOutTrafficDatas);
		inTrafficDatasTable  		= getMeasure(oid_inTrafficDatas);
		outTrafficDatasTable		= getMeasure(oid_outTrafficDatas);
		HCInTrafficPacketsTable  	= getMeasure(oid_HCInTrafficPackets);
		HCOutTrafficPacketsTable	= getMeasure(oid_HCOutTrafficPackets);
		inTrafficPacketsTable  		= getMeasure(oid_inTrafficPackets);
		outTrafficPacketsTable		= getMeasure(oid_outTrafficPackets);
		inBoundBitRateTable  		= getMeasure(oid_inBoundBitRate);
		outBoundBitRateTable		= getMeasure(oid_outBoundBitRate);


		// -------------------------------------------------
		// In/Out data, packets and Bitrate
		// -------------------------------------------------
                int protoCount		= 0; // Protocol Counts
                String inData = null, outData = null, appName, idx, inPkts = null, outPkts = null, inRate, outRate;
                ArrayList tmplist; // Temporary list to add it to key
		boolean knownKey	= false;

		if(protocolNameTable != null) protoCount = protocolNameTable.size();
		
		// Clear the info
                curhash	= new Hashtable();


		// Parse protocol names
                if (protocolNameTable != null && protoCount > 0 ) {

                        // For each protocol row, idx is the row index shared by all the counter
                        // tables and appName is its protocol name.
                        for (Enumeration protoEnum = protocolNameTable.keys(); protoEnum.hasMoreElements();) {
                        	// Get protocol names
                        	idx 	 	= (String)protoEnum.nextElement();
                        	appName 	= (String)protocolNameTable.get(idx);

				// --------------------------------------------------------------------
				// Check 64 bit counter values first. If 64 bit data returns null values
				// then check for the data for 32 bit values
				// ---------------------------------------------------------------------
				
				// In bound data
				try {
						// Reset for each row so a value from the previous protocol never carries
						// over; knownKey records whether the 64-bit table supplied the value.
						inData		= null;
						knownKey	= false;
						if(HCInTrafficDatasTable != null && HCInTrafficDatasTable.size() > 0) {
							if(HCInTrafficDatasTable.containsKey(idx)) {
								inData 		= (String)HCInTrafficDatasTable.get(idx);
								knownKey	= true;
							}
						}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
	
				// Check for 32 bit 
				try {
						// Falls back to the 32-bit counter only when the 64-bit table had no entry
						// for this index. If neither table has one, inData stays null and becomes
						// -5 below.
						if(!knownKey && inTrafficDatasTable != null && inTrafficDatasTable.size() > 0) {
							if(inTrafficDatasTable.containsKey(idx)) {
								inData = (String)inTrafficDatasTable.get(idx);
							} 
						}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			
	
				// Out bound data
				try {
						// Outbound bytes here, and inbound and outbound packets below, follow the
						// same order: reset, read the 64-bit table, then fall back to the 32-bit
						// table.
						outData		= null;
						knownKey	= false;
						if(HCOutTrafficDatasTable != null && HCOutTrafficDatasTable.size() > 0) {
							if(HCOutTrafficDatasTable.containsKey(idx)) {
								outData 	= (String)HCOutTrafficDatasTable.get(idx);
								knownKey	= true;
							}
						}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// Check for 32 bit Data
				try {
						if(!knownKey && outTrafficDatasTable != null && outTrafficDatasTable.size() > 0) {
							if(outTrafficDatasTable.containsKey(idx)) {
								outData = (String)outTrafficDatasTable.get(idx);
							} 
						}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				

				// In bound  packets
				try {
						inPkts		= null;
						knownKey	= false;
						if(HCInTrafficPacketsTable != null && HCInTrafficPacketsTable.size() > 0) {
							if(HCInTrafficPacketsTable.containsKey(idx)) {
								inPkts 		= (String)HCInTrafficPacketsTable.get(idx);
								knownKey	= true;
							}
						}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// Check in 32 bit packets
				try {
					if(!knownKey && inTrafficPacketsTable != null && inTrafficPacketsTable.size() > 0) {
						if(inTrafficPacketsTable.containsKey(idx)) {
							inPkts = (String)inTrafficPacketsTable.get(idx);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				

				// Out boung packets 
				try {
						outPkts		= null;
						knownKey	= false;
						if(HCOutTrafficPacketsTable != null && HCOutTrafficPacketsTable.size() > 0) {
							if(HCOutTrafficPacketsTable.containsKey(idx)) {
								outPkts 	= (String)HCOutTrafficPacketsTable.get(idx);
								knownKey	= true;
							}
						}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				try {
					if(!knownKey && outTrafficPacketsTable != null && outTrafficPacketsTable.size() > 0) {
						if(outTrafficPacketsTable.containsKey(idx)) {
							outPkts = (String)outTrafficPacketsTable.get(idx);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}


				// In/Out bit rates
				inRate 	= (String)inBoundBitRateTable.get(idx);
				// Bit rates have no 64-bit variant and are read directly; an index missing from
				// the table gives null, which becomes -5 below.
				outRate	= (String)outBoundBitRateTable.get(idx);

				
				//------------------------------------
				// 	 Get the interface name
				//------------------------------------
				for(int i = 0; i < ifNamesCount; i++) {
					// The protocol index starts with the interface index. The first interface
					// whose index, followed by a dot, is a prefix of it supplies the name,
					// giving keys like "Ethernet0:http".
					if(idx.startsWith(ifIdx[i] + ".")) {
						// When no interface index matches, appName stays the bare protocol name,
						// and such keys are never removed by the interface or protocol filters
						// later.
						appName	= ifNames[i]+":"+appName;
						break;
					}
				}
				//------------------------------------
				//Get the interface Speed
				//------------------------------------
				double interfaceSpeed = 0.0;
				// Unlike the name loop, this loop has no break, so the last matching speed entry
				// wins; a missing or unparsable speed leaves 0.0.
				for(int i = 0; i < speedCount; i++) {
					if(idx.startsWith(spdIdx[i] + ".")) {
						try {
							interfaceSpeed = Double.parseDouble(speed[i]);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}


                                // The raw list has a fixed order that is read back by position: 0
                                // in bytes, 1 out bytes, 2 in packets, 3 out packets, 4 in bit
                                // rate, 5 out bit rate, 6 interface speed. A null or unparsable
                                // string makes new Double throw, and -5.0 is stored instead as the
                                // no-value marker.
                                tmplist = new ArrayList();
                                try {
                                        tmplist.add(new Double(inData));
                                } catch (Exception e) {
                                        tmplist.add(new Double(-5.0));
                                }

                                try {
                                        tmplist.add(new Double(outData));
                                } catch (Exception e) {
                                        tmplist.add(new Double(-5.0));
                                }

                                try {
                                         tmplist.add(new Double(inPkts));
                                } catch (Exception e) {
                                         tmplist.add(new Double(-5.0));
                                }

                                try {
                                        tmplist.add(new Double(outPkts));
                                } catch (Exception e) {
                                        tmplist.add(new Double(-5.0));
                                }


                                try {
                                        tmplist.add(new Double(inRate));
                                } catch (Exception e) {
                                        tmplist.add(new Double(-5.0));
                                }

                                try {
                                        tmplist.add(new Double(outRate));
                                } catch (Exception e) {
                                        tmplist.add(new Double(-5.0));
                                }

                                try {
                                         tmplist.add(new Double(interfaceSpeed));
                                } catch (Exception e) {
                                         tmplist.add(new Double(-5.0));
                                }
                                // Put the values to hashtable
                                curhash.put(appName, tmplist);
                        }

		}


		// Calculate the rates against the previous sample
		// Interface data rate
		double[] ifBitRate	= new  double[ifNamesCount];
		// Interface packet rate
		double[] ifPktsRate	= new  double[ifNamesCount];

		// ifBitRate and ifPktsRate are indexed like ifNames. They collect the summed data and
		// packet rates of every protocol on each interface and are the denominators of the share
		// percentages computed later.
		int ifNamesLength	= ifNames.length;
		int curSize		= 0;
		ArrayList prevbuffer;
		String  interfaceName;

		if(curhash != null) curSize = curhash.size();

		if(curhash != null && curSize != 0) {

			// Analyze the interface statistics
			for( Enumeration keys = curhash.keys(); keys.hasMoreElements(); ) {
				idx	= (String)keys.nextElement();

				// With no previous poll, as on the first call, no key gets derived values.
				if ((prevhash != null) && (prevhash.size() > 0))
				{

					tmplist = new ArrayList();
				
					prevbuffer	= (ArrayList)prevhash.get(idx);

					// Keys that are new in this poll have no previous sample to diff against and
					// are skipped until the next call.
					if ((prevbuffer == null) || (prevbuffer.size() == 0)) continue;

					ArrayList curbuffer   	= (ArrayList)curhash.get(idx);

					// Both lists must hold all seven raw values, because they are read by position
					// below.
					if (( curbuffer.size() < 7) || (prevbuffer.size() < 7))
						continue;

					try {
						double curInData        = ((Double)curbuffer.get(0)).doubleValue();
						double curOutData       = ((Double)curbuffer.get(1)).doubleValue();
						double curInPackets     = ((Double)curbuffer.get(2)).doubleValue();
						double curOutPackets    = ((Double)curbuffer.get(3)).doubleValue();
						double inputBoundRate   = ((Double)curbuffer.get(4)).doubleValue();
						double outboundBoundRate= ((Double)curbuffer.get(5)).doubleValue();
						// Example: a reported speed of 100000000 gives an intfSpeed of 100.
						double intfSpeed        = ((Double)curbuffer.get(6)).doubleValue() * mbpsPerBps;

						double preInData         = ((Double)prevbuffer.get(0)).doubleValue();
						double preOutData        = ((Double)prevbuffer.get(1)).doubleValue();
						double preInPackets      = ((Double)prevbuffer.get(2)).doubleValue();
						double preOutPackets     = ((Double)prevbuffer.get(3)).doubleValue();


						//-------------------------------------------
						// I/f Data(Bytes)
						// -------------------------
						double actualInBitRate   = curInData - preInData; // Inbound Datas difference
						// A -5 marker on either side means a missing counter, so the difference is
						// set to -5 instead of being computed from it.
						if ((curInData < 0) || (preInData < 0)) actualInBitRate = -5.0;

						double actualOutBitRate  = curOutData - preOutData; // Output Datas difference
						if ((curOutData < 0) || (preOutData < 0)) actualOutBitRate = -5.0;

						// Only positive differences are turned into per-second rates. Zero stays
						// 0, and a negative difference, where the current counter is below the
						// previous one, stays an unscaled raw difference. Example: 1310720 more
						// bytes with timeSinceLastTest 10 gives 10 after the factor and 1 after
						// the division.
						if (timeSinceLastTest > 0) {
							if (actualInBitRate > 0)
								actualInBitRate = (actualInBitRate * convertToMb)/timeSinceLastTest;
							if (actualOutBitRate > 0)
								actualOutBitRate = (actualOutBitRate * convertToMb)/timeSinceLastTest;
						}

						// Total data rate
						double actualBitRate = actualInBitRate + actualOutBitRate;

						// Utilization of the interface speed
						double utilPercentage = (actualBitRate * 100) / intfSpeed;
						// Utilization is the total data rate as a percent of intfSpeed, capped at
						// 100; a total rate of 1 on a speed of 100 gives 1.
						if (utilPercentage > 100.0) utilPercentage = 100.0;

						//-------------------------------------------
						// I/f Packets
						//-------------------------------------------
						double actualDeltaInPackets  = curInPackets - preInPackets; // Inbound Packets difference
						double actualDeltaOutPackets = curOutPackets - preOutPackets; // Output Packets difference

						// Packet differences are scaled by the elapsed time the same way as bytes,
						// and again only positive values are scaled.
						if (timeSinceLastTest > 0) {
							if (actualDeltaInPackets > 0)
								actualDeltaInPackets = actualDeltaInPackets/timeSinceLastTest;
							if (actualDeltaOutPackets > 0)
								actualDeltaOutPackets = actualDeltaOutPackets/timeSinceLastTest;
						}

						// On Total Packets
						double actualDeltaTotPackets = 0.0;
						// Total packets stays 0 unless both directional values are non-negative.
						if ((actualDeltaOutPackets >= 0) && (actualDeltaInPackets >= 0))
							actualDeltaTotPackets = actualDeltaInPackets + actualDeltaOutPackets;

						// Add up the totals per interface
						for (int cmpchk = 0; cmpchk < ifNamesLength; cmpchk++) {
							interfaceName = ifNames[cmpchk]+":";
							if(idx.startsWith(interfaceName)) {
								ifBitRate[cmpchk] += actualBitRate;
								ifPktsRate[cmpchk] += actualDeltaTotPackets;
								break;
							}
						}

						//-------------------------------------------
						// Temp HashTable is key = <interface>:<protocol>, value = list(10) which includes
						//      0) Data - Inbound
						//      1) Data - Outbound
						//      2) Data - Total
						//	3) interface speed
						//	4) % Utilization of interface speed
						//	5) Packets - Inbound
						//	6) Packets - OutBound
						//	7) Packets - Total
						//	8) Bit rate - Inbound
						//	9) Bit rate - Outbound
						//-------------------------------------------
						double none = -5.0;

						try {
							tmplist.add(0, new Double(actualInBitRate));
						} catch (Exception e) {
							tmplist.add(0, new Double(none));
						}

						try {
							tmplist.add(1, new Double(actualOutBitRate));
						} catch (Exception e) {
							tmplist.add(1, new Double(none));
						}

						try {
							tmplist.add(2, new Double(actualBitRate));
						} catch (Exception e) {
							tmplist.add(2, new Double(none));
						}

						try {
							tmplist.add(3, new Double(intfSpeed));
						} catch (Exception e) {
							tmplist.add(3, new Double(none));
						}

						try {
							tmplist.add(4, new Double(utilPercentage));
						} catch (Exception e) {
							tmplist.add(4, new Double(none));
						}

						try {
							tmplist.add(5, new Double(actualDeltaInPackets));
						} catch (Exception e) {
							tmplist.add(5, new Double(none));
						}

						try {
							tmplist.add(6, new Double(actualDeltaOutPackets));
						} catch (Exception e) {
							tmplist.add(6, new Double(none));
						}

						try {
							tmplist.add(7, new Double(actualDeltaTotPackets));
						} catch (Exception e) {
							tmplist.add(7, new Double(none));
						}

						try {
							tmplist.add(8, new Double(inputBoundRate));
						} catch (Exception e) {
							tmplist.add(8, new Double(none));
						}

						try {
							tmplist.add(9, new Double(outboundBoundRate));
						} catch (Exception e) {
							tmplist.add(9, new Double(none));
						}
						// Stored under the same interface:protocol key. tmptable is not cleared
						// per call, so keys from earlier calls remain until freeTest replaces it.
						tmptable.put(idx, tmplist);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
        	}

		// Save this instance
        	prevhash		= (Hashtable)curhash.clone();

		// Show Protocols
		if(tmptable == null || tmptable.isEmpty())  {
			// Returns with nothing to report, as on the first call when prevhash was still empty.
			return;
		}

		//-----------------------------------------------------------------------------------------
		// Parse tmptable, which includes interface statistics
		//-----------------------------------------------------------------------------------
                for (Enumeration authEnum = tmptable.keys(); authEnum.hasMoreElements(); )
                {
			try {
				appName	= (String)authEnum.nextElement();

				// Skip the ignored interfaces
				if(excludeInfo != null && excludeInfo.size() > 0) {
					// The interface part is everything before the first colon, compared
					// upper-cased with the ignore list; keys without a colon pass.
					int tindex	= appName.indexOf(":");
					if(tindex >= 0) {
						String substr	= appName.substring(0, tindex).toUpperCase();
						if(excludeInfo.contains(substr)) {
							continue;
						}
					}
				}


				// Show only the protocols in this list
				if(showProtocols != null && showProtocols.size() > 0) {
					int tindex	= appName.indexOf(":");
					if(tindex >= 0) {
						// The protocol part is everything after the first colon, upper-cased, so a
						// key ending in ":http" is kept only if the list holds "HTTP".
						String substr	= appName.substring(tindex+1).toUpperCase();
						if(!showProtocols.contains(substr)) {
							continue;
						}
					}
				}

                        	//-----------------------------------------------------------------------------
                        	// Temp HashTable is key = <interface>:<protocol>, value = list(10) which includes
                        	//      0) Data - Inbound
                        	//      1) Data - Outbound
                        	//      2) Data - Total
                        	//	3) interface speed
                        	//	4) % Utilization of interface speed
                        	//	5) Packets - Inbound
                        	//	6) Packets - OutBound
                        	//	7) Packets - Total
                        	//	8) Bit rate - Inbound
                        	//	9) Bit rate - Outbound
                        	//-----------------------------------------------------------------------------
                        	double actualInBoundDatas	= -5.0;
				double actualOutBoundDatas 	= -5.0;
				double actualDeltaTotData	= -5.0;
				double  interfaceSpeedInMbps	= -5.0;
				double utilPercentage1		= -5.0;
				double actualDeltaInPackets	= -5.0;
				double actualDeltaOutPackets	= -5.0;
				double actualDeltaTotPackets	= -5.0;
				double deltaInBitRate		= -5.0;
				double deltaOutBitRate		= -5.0;

                        	ArrayList templist	= (ArrayList)tmptable.get(appName);

				// Lists with fewer than ten values cannot be read by position below and are
				// skipped.
				if(templist != null && templist.size() < 10) continue;

				// Store it in different variable
				actualInBoundDatas	= ((Double)templist.get(0)).doubleValue();
				actualOutBoundDatas	= ((Double)templist.get(1)).doubleValue();
				actualDeltaTotData	= ((Double)templist.get(2)).doubleValue();
				interfaceSpeedInMbps= ((Double)templist.get(3)).doubleValue();
				utilPercentage1		= ((Double)templist.get(4)).doubleValue();
				actualDeltaInPackets= ((Double)templist.get(5)).doubleValue();
				actualDeltaOutPackets= ((Double)templist.get(6)).doubleValue();
				actualDeltaTotPackets= ((Double)templist.get(7)).doubleValue();
				deltaInBitRate		= ((Double)templist.get(8)).doubleValue();
				deltaOutBitRate		= ((Double)templist.get(9)).doubleValue();
                        	//-----------------------------------------------------------------------------

				// Share of the interface data and packet traffic
				double utilPercentage	= 0.0;
				double utilPercent	= 0.0;
					// The shares are this key's rates as a percent of its interface's summed
					// rates, capped at 100. They are computed only when the interface's packet sum
					// is positive; otherwise both stay 0. Example: a total data rate of 2 on an
					// interface that sums to 8 gives 25.
					for (int j = 0; j < ifNamesLength; j++)
					{
						interfaceName = ifNames[j]+":";
						if (appName.startsWith(interfaceName)) {
							if (ifPktsRate[j] > 0) {
								if (actualDeltaTotPackets > 0)
									utilPercent = (actualDeltaTotPackets * 100)/ifPktsRate[j];

								if (utilPercent > 100)	utilPercent = 100.0;

								if (actualDeltaTotData > 0)
									 utilPercentage = (actualDeltaTotData * 100)/ifBitRate[j];

								if (utilPercentage > 100)
                                                                         utilPercentage = 100.0;
	
								break;
							}
						}
					}

					// Add to the final hashtable
					ArrayList list1;
                               		double none = -5.0;
					double defaultValue = 0.0;
					// The empty branch drops the key: with active-only set, a key whose total data
					// rate and total packet rate are both exactly 0 is not reported.
					if(isValidTraffic && actualDeltaTotData == defaultValue && actualDeltaTotPackets == defaultValue) ;
					else {

					// Skip entries without any valid value
					if((actualInBoundDatas < 0) && (actualOutBoundDatas < 0) && (actualDeltaTotData < 0) &&
					(utilPercentage < 0) && (interfaceSpeedInMbps < 0) && (utilPercentage1 < 0) && (actualDeltaInPackets < 0) &&
					(actualDeltaOutPackets < 0) && (actualDeltaTotPackets < 0) && (utilPercent < 0) && (deltaInBitRate < 0) && (deltaOutBitRate < 0)) {
						// An entry is skipped here only when every one of its values, shares
						// included, is below zero.
						continue;
					}

                                	list1 = new ArrayList();

                                	try {
                                                list1.add(0, new Double(actualInBoundDatas));
                                        } catch (Exception e) {
                                                list1.add(0, new Double(none));
                                        }
                                        try {
                                                list1.add(1, new Double(actualOutBoundDatas));
                                        } catch (Exception e) {
                                                list1.add(1, new Double(none));
                                        }

                                	try {
                                                 list1.add(2, new Double(actualDeltaTotData));
                                        } catch (Exception e) {
                                                 list1.add(2, new Double(none));
                                        }

                                	try {
                                                list1.add(3, new Double(utilPercentage));
                                        } catch (Exception e) {
                                                list1.add(3, new Double(none));
                                        }

						// Compare percentages
						if((minPct > 0) && (utilPercentage < minPct)) continue;

                                	try {
                                                 list1.add(4, new Double(interfaceSpeedInMbps));
                                        } catch (Exception e) {
                                                 list1.add(4, new Double(none));
                                        }

                                	try {
                                                 list1.add(5, new Double(utilPercentage1));
                                        } catch (Exception e) {
                                                 list1.add(5, new Double(none));
                                        }

                                	try {
                                                 list1.add(6, new Double(actualDeltaInPackets));
                                        } catch (Exception e) {
                                                 list1.add(6, new Double(none));
                                        }

                                	try {
                                                 list1.add(7, new Double(actualDeltaOutPackets));
                                        } catch (Exception e) {
                                                 list1.add(7, new Double(none));
                                        }

                                	try {
                                                 list1.add(8, new Double(actualDeltaTotPackets));
                                        } catch (Exception e) {
                                                 list1.add(8, new Double(none));
                                        }

                                	try {
                                                 list1.add(9, new Double(utilPercent));
                                        } catch (Exception e) {
                                                 list1.add(9, new Double(none));
                                        }
                                	try {
                                                 list1.add(10, new Double(deltaInBitRate));
                                        } catch (Exception e) {
                                                 list1.add(10, new Double(none));
                                        }
                                	try {
                                                 list1.add(11, new Double(deltaOutBitRate));
                                        } catch (Exception e) {
                                                 list1.add(11, new Double(none));
                                        }

					// The reported list order matches the twelve statistics in the class header,
					// with the data share at 3, speed at 4, speed utilization at 5 and packet
					// share at 9.
					addNewMeasure(appName, list1);

				}


			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

        /**
         * Runs one SNMP request for the oid. If runSnmpCmdForOid reports success, it pairs each
         * lhs entry with the rhs entry at the same position, and callers use the keys as row
         * indexes. On failure the table is empty, never null, and a repeated key keeps its last
         * value.
         */
        public Hashtable getMeasure(String oid) {

                boolean succeeded = runSnmpCmdForOid(oid);
                Hashtable lhsRhs = new Hashtable();
                String dummy1 = "", dummy2 = "";

                if (succeeded == true) {
                        for(int i = 0; i < lhs.length; i++) {
                                lhsRhs.put(lhs[i], rhs[i]);
                        }
                }
                return lhsRhs;
        }

        public static void main(String[] args) {

                // Polls once a second forever with the same instance, so prevhash carries over and
                // rates appear from the second poll on; any exception is ignored and the loop
                // continues.
                NBarTest rtest = new NBarTest(args);
                while(true) {
                  try {
                        Thread.sleep(1000);
                        rtest.computeMeasures(new Hashtable());
                  } catch (Exception e) {
                  }
                }
        }
}
