/*
 * Polls an SNMP agent for twelve per-interface counters and reports how much each counter grew
 * since the previous poll. Each computeMeasures call clears the delta tables, lets discIds refresh
 * the interface list on every fourth call, then queries each counter OID in turn. After each query
 * the superclass fields lhs and rhs hold instance keys and values, paired by index. Each delta is
 * the current reading minus the reading kept in the matching prev table under the same key.
 * Finally one list of twelve values per discovered interface is handed to addNewMeasure, with -5.0
 * marking any value that could not be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * 
 * example implementation of a snmp-based test to get 
 * interface based statistics, and to generate deltas from 
 * previous readings
 * 
 */ 
public class CpInterfaceTest extends EgSnmpGenericTest 
{
	// snmp oids for various interface related metrics
	private static String interfaceName = ".1.3.6.1.4.1.2620.1.1.25.5.1.2"; 

	private static String Inbound_packets = ".1.3.6.1.4.1.2620.1.1.25.5.1.3";

	private static String Outbound_packets = ".1.3.6.1.4.1.2620.1.1.25.5.1.4";

	private static String Inbound_packets_accepted = ".1.3.6.1.4.1.2620.1.1.25.5.1.5";

	private static String Outbound_packets_accepted = ".1.3.6.1.4.1.2620.1.1.25.5.1.6";

	private static String Inbound_data_accepted = ".1.3.6.1.4.1.2620.1.1.25.5.1.7";

	private static String Outbound_data_accepted = ".1.3.6.1.4.1.2620.1.1.25.5.1.8";

	private static String Inbound_packets_dropped = ".1.3.6.1.4.1.2620.1.1.25.5.1.9";

	private static String Outbound_packets_dropped = ".1.3.6.1.4.1.2620.1.1.25.5.1.10";

	private static String Inbound_packets_rejected = ".1.3.6.1.4.1.2620.1.1.25.5.1.11";

	private static String Outbound_packets_rejected = ".1.3.6.1.4.1.2620.1.1.25.5.1.12";

	private static String Login = ".1.3.6.1.4.1.2620.1.1.25.5.1.13";

	private static String Logout = ".1.3.6.1.4.1.2620.1.1.25.5.1.14";

	/**
	 * Must equal the number of values added per interface in the final loop of computeMeasures;
	 * the constructor declares this count through setMeasureCount.
	 */
	private static int numMeasures = 12;
	
	// use this for periodic rediscovery (eg every 4th time) of
	// the dynamic list of interface names so that newly 
	// added interfaces will be assimilated.
        private int rediscCount = -1;

	/**
	 * With rediscCount starting at -1, the first call increments it to 0 and discovers. Calls two
	 * to four see 1, 2 and 3 and skip, and the fifth call wraps to 0 again, so discovery runs on
	 * calls 1, 5, 9 and so on.
	 */
	private static int maxRediscPeriod = 4;
	
	// containers for interface names and previous readings
	ArrayList ifNames   = new ArrayList();
	/**
	 * Maps each instance key from the name query to its interface name; its keys drive the output
	 * loop and join the per-counter delta tables.
	 */
	private Hashtable ifNameMap = new Hashtable();
	/**
	 * Each prev table holds the last non-negative raw reading per instance key and persists across
	 * calls. It is replaced with an empty table when its own query fails or when discIds sees the
	 * interface set change.
	 */
	private Hashtable prevInbound_packets   = new Hashtable();
	private Hashtable prevOutbound_packets   = new Hashtable();
	private Hashtable prevInbound_packets_accepted   = new Hashtable();
	private Hashtable prevOutbound_packets_accepted   = new Hashtable();
	private Hashtable prevInbound_data_accepted   = new Hashtable();
	private Hashtable prevOutbound_data_accepted   = new Hashtable();
	private Hashtable prevInbound_packets_dropped   = new Hashtable();
	private Hashtable prevOutbound_packets_dropped   = new Hashtable();
	private Hashtable prevInbound_packets_rejected   = new Hashtable();
	private Hashtable prevOutbound_packets_rejected   = new Hashtable();
	private Hashtable prevLogin   = new Hashtable();
	private Hashtable prevLogout   = new Hashtable();

	// delta data
	private Hashtable Inbound_packets_map;
	private Hashtable Outbound_packets_map;
	private Hashtable Inbound_packets_accepted_map;
	private Hashtable Outbound_packets_accepted_map;
	private Hashtable Inbound_data_accepted_map;
	private Hashtable Outbound_data_accepted_map;
	private Hashtable Inbound_packets_dropped_map;
	private Hashtable Outbound_packets_dropped_map;
	private Hashtable Inbound_packets_rejected_map;
	private Hashtable Outbound_packets_rejected_map;
	private Hashtable Login_map;
	private Hashtable Logout_map;

	/**
	 * Stays 0 until a discovery succeeds, which makes computeMeasures return without adding any
	 * measures.
	 */
	private int numIfName = 0;

	/**
	 * Passes the arguments to the superclass and declares twelve measures per instance.
	 */
	public CpInterfaceTest(String[] args) 
	{
		super(args);
		this.setMeasureCount(numMeasures);
	}

	private void initAll() 
	{
		// Fresh delta maps on every call mean an instance missing from a query's response falls
		// back to -5.0 in the output instead of repeating a stale delta.
		Inbound_packets_map = new Hashtable();
		Outbound_packets_map = new Hashtable();
		Inbound_packets_accepted_map = new Hashtable();
		Outbound_packets_accepted_map = new Hashtable();
		Inbound_data_accepted_map = new Hashtable();
		Outbound_data_accepted_map = new Hashtable();
		Inbound_packets_dropped_map = new Hashtable();
		Outbound_packets_dropped_map = new Hashtable();
		Inbound_packets_rejected_map = new Hashtable();
		Outbound_packets_rejected_map = new Hashtable();
		Login_map = new Hashtable();
		Logout_map = new Hashtable();
	}

	private void initPrev() 
	{
		// Dropping all stored readings makes the next poll report -5.0 everywhere and reseed, so
		// no delta is taken between readings of different interface sets.
		prevInbound_packets = new Hashtable();
		prevOutbound_packets = new Hashtable();
		prevInbound_packets_accepted = new Hashtable();
		prevOutbound_packets_accepted = new Hashtable();
		prevInbound_data_accepted = new Hashtable();
		prevOutbound_data_accepted = new Hashtable();
		prevInbound_packets_dropped = new Hashtable();
		prevOutbound_packets_dropped = new Hashtable();
		prevInbound_packets_rejected = new Hashtable();
		prevOutbound_packets_rejected = new Hashtable();
		prevLogin = new Hashtable();
		prevLogout = new Hashtable();
	}

	// use to dynamically re-discover interface names
	private void discIds() 
	{
		// Advances the cycle counter; setting it to -1 elsewhere forces discovery on the very next
		// call.
		rediscCount++;
		if (rediscCount >= maxRediscPeriod) {
			rediscCount = 0;
		}
		// Skips discovery unless the counter has just reached 0.
		if (rediscCount != 0) {
			return;
		}
    	
		boolean status = false;
		// On success lhs holds instance keys and rhs the interface names, index by index.
		if ((status = super.runSnmpCmdForOid(interfaceName)) == true) {
			// lhs and rhs set from snmp response
			if (lhs == null || lhs.length == 0) {
				// no interface names found
				// go back to fast discovery interval
				rediscCount = -1;
				// Returning here leaves ifNameMap, ifNames and numIfName as they were, so
				// previously discovered interfaces keep being reported; the failed-query branch
				// below behaves the same way.
				return;
			}
			// Rebuilt from scratch on each successful discovery. If a key repeats, the later name
			// wins.
			ifNameMap = new Hashtable();
			boolean bfReset = false;
			ArrayList newIfSet = new ArrayList();
			for (int i = 0; i < lhs.length; i++) {
				ifNameMap.put(lhs[i],rhs[i]);
				newIfSet.add(rhs[i]);
			}
			// The sets are compared by name, not by order. For example, old [eth0, eth1] against
			// new [eth1, eth0] keeps the prev tables, while old [eth0, eth1] against new [eth1,
			// eth2] resets them because eth2 is not in the old list.
			if (newIfSet.size() != ifNames.size()) {
				bfReset = true;
			} else {
				for (int i = 0; i < newIfSet.size(); i++) {
					String newIf = (String) newIfSet.get(i);
					if (ifNames.contains(newIf) == false) {
						bfReset = true;
						break;
					}
				}
				// With equal sizes and every new name present in the old list, an old name can
				// still be missing only when the new list repeats a name. For example, old [a, b]
				// against new [a, a] is caught here.
				if (bfReset == false) {
					for (int i = 0; i < ifNames.size(); i++) {
						String oldName = (String) ifNames.get(i);
						if (newIfSet.contains(oldName) == false) {
							bfReset = true;
							break;
						}
					}
				}
			}
			if (bfReset == true) {
				initPrev();
			}
			ifNames = newIfSet;
			// Counts response rows, including repeated keys or names.
			numIfName = lhs.length;
		} else {
			// snmp test failed
			// go back to fast discovery interval
			rediscCount = -1;
		}
	}

	/**
	 * Returns -5.0 when the text is not numeric; Double.parseDouble throws on null or bad input,
	 * and the catch absorbs it. A genuinely negative reading parses, but the callers treat it like
	 * a missing one because they only accept values of 0 or more.
	 */
	private double getValue(String ret) 
	{
		double mval = -5.0;
		try {
			Double dblVal = Double.parseDouble(ret);
			if (dblVal != null) {
				mval = dblVal.doubleValue();
			}
		}
		catch (Exception e) {
		}
		return mval;
	}

	/**
	 * The twelve counter blocks run in a fixed order after discovery. Each block only touches its
	 * own prev table and delta map, and the final loop assembles the results per interface.
	 */
	public void computeMeasures(Hashtable conf) 
	{
		boolean status = false;
		double mval = -5.0;
		// initAll runs before the early return below so that no delta map from an earlier call
		// survives into this one.
		initAll();
		discIds();
		// Guards the whole poll until at least one discovery has found interfaces.
		if (numIfName == 0) {
			// no interfaces available
			return;
		}
		// snmp query for inbound packets for all interfaces
		if ((status = super.runSnmpCmdForOid(Inbound_packets)) == true) {
			// A successful query with no rows leaves this delta map empty and the prev table
			// untouched.
			if (lhs == null || lhs.length == 0) {
			} else {
			  // Example: a stored reading of 1000 and a current reading of 1250 give a delta of
			  // 250. A current reading of 900, from a counter reset or wrap, gives a negative
			  // difference, so -5.0 is reported but 900 is still stored for the next poll. An
			  // instance seen for the first time has no stored reading, so it reports -5.0 and
			  // seeds its prev entry.
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevInbound_packets.containsKey(lhs[i])) {
					prev = ((Double) prevInbound_packets.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				// Only valid readings replace the stored one. After an unparsable reading the
				// older value stays, so the next delta spans two intervals.
				if (cur >= 0.0) {
					prevInbound_packets.put(lhs[i], new Double(cur));
				}
				Inbound_packets_map.put(lhs[i], new Double(mval));
				// mval is shared across iterations and blocks; without this reset an instance with
				// no delta would inherit the previous instance's value.
				mval = -5.0;
			  }
			}
		} else {
			// if snmp failed, reset prev values
			prevInbound_packets = new Hashtable();
		}
		// snmp query for outbound packets for all interfaces
		if ((status = super.runSnmpCmdForOid(Outbound_packets)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevOutbound_packets.containsKey(lhs[i])) {
					prev = ((Double) prevOutbound_packets.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevOutbound_packets.put(lhs[i], new Double(cur));
				}
				Outbound_packets_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			// A failed query leaves this delta map empty, so every interface reports -5.0 for this
			// counter this time. The next successful poll only reseeds the table, so a real delta
			// appears again one poll after that.
			prevOutbound_packets = new Hashtable();
		}
		// snmp query for inbound packets accepted for all interfaces
		if ((status = super.runSnmpCmdForOid(Inbound_packets_accepted)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevInbound_packets_accepted.containsKey(lhs[i])) {
					prev = ((Double) prevInbound_packets_accepted.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevInbound_packets_accepted.put(lhs[i], new Double(cur));
				}
				Inbound_packets_accepted_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevInbound_packets_accepted = new Hashtable();
		}
		// The remaining blocks repeat the same pattern. Each block pairs one OID field with its
		// own prev table and delta map, and copying a block means renaming all three consistently.
		if ((status = super.runSnmpCmdForOid(Outbound_packets_accepted)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevOutbound_packets_accepted.containsKey(lhs[i])) {
					prev = ((Double) prevOutbound_packets_accepted.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevOutbound_packets_accepted.put(lhs[i], new Double(cur));
				}
				Outbound_packets_accepted_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevOutbound_packets_accepted = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Inbound_data_accepted)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevInbound_data_accepted.containsKey(lhs[i])) {
					prev = ((Double) prevInbound_data_accepted.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevInbound_data_accepted.put(lhs[i], new Double(cur));
				}
				Inbound_data_accepted_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevInbound_data_accepted = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Outbound_data_accepted)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevOutbound_data_accepted.containsKey(lhs[i])) {
					prev = ((Double) prevOutbound_data_accepted.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevOutbound_data_accepted.put(lhs[i], new Double(cur));
				}
				Outbound_data_accepted_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevOutbound_data_accepted = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Inbound_packets_dropped)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevInbound_packets_dropped.containsKey(lhs[i])) {
					prev = ((Double) prevInbound_packets_dropped.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevInbound_packets_dropped.put(lhs[i], new Double(cur));
				}
				Inbound_packets_dropped_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevInbound_packets_dropped = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Outbound_packets_dropped)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevOutbound_packets_dropped.containsKey(lhs[i])) {
					prev = ((Double) prevOutbound_packets_dropped.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevOutbound_packets_dropped.put(lhs[i], new Double(cur));
				}
				Outbound_packets_dropped_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevOutbound_packets_dropped = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Inbound_packets_rejected)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevInbound_packets_rejected.containsKey(lhs[i])) {
					prev = ((Double) prevInbound_packets_rejected.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevInbound_packets_rejected.put(lhs[i], new Double(cur));
				}
				Inbound_packets_rejected_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevInbound_packets_rejected = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Outbound_packets_rejected)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevOutbound_packets_rejected.containsKey(lhs[i])) {
					prev = ((Double) prevOutbound_packets_rejected.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevOutbound_packets_rejected.put(lhs[i], new Double(cur));
				}
				Outbound_packets_rejected_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevOutbound_packets_rejected = new Hashtable();
		}
		// This counter and the next are also reported as per-poll increases, not as absolute
		// values.
		if ((status = super.runSnmpCmdForOid(Login)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevLogin.containsKey(lhs[i])) {
					prev = ((Double) prevLogin.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevLogin.put(lhs[i], new Double(cur));
				}
				Login_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevLogin = new Hashtable();
		}
		if ((status = super.runSnmpCmdForOid(Logout)) == true) {
			if (lhs == null || lhs.length == 0) {
			} else {
			  for (int i = 0; i < lhs.length; i++) {
				double prev = -5.0;
				double cur = getValue(rhs[i]);
				if (prevLogout.containsKey(lhs[i])) {
					prev = ((Double) prevLogout.get(lhs[i])).doubleValue();
				}
				if (cur >= 0.0 && prev >= 0.0) {
					double tmp = cur - prev;
					if (tmp >= 0) {
						mval = tmp;
					}
				}
				if (cur >= 0.0) {
					prevLogout.put(lhs[i], new Double(cur));
				}
				Logout_map.put(lhs[i], new Double(mval));
				mval = -5.0;
			  }
			}
		} else {
			prevLogout = new Hashtable();
		}

		// Iterates only the interfaces from the last successful discovery. Counter rows whose keys
		// are absent from ifNameMap are dropped, and Hashtable enumeration order is unspecified,
		// so measures are added in no fixed order.
		for (Enumeration e = ifNameMap.keys() ; e.hasMoreElements() ;) {
 			 String keyVal = (String) e.nextElement();
 			 String name = (String) ifNameMap.get(keyVal);
 			 // These locals share names with the static OID fields and shadow them inside this
 			 // loop. Each starts at -5.0, so a counter with no delta for this key is reported as
 			 // unavailable.
 			 double Inbound_packets = -5.0;
 			 double Outbound_packets = -5.0;
 			 double Inbound_packets_accepted = -5.0;
 			 double Outbound_packets_accepted = -5.0;
 			 double Inbound_data_accepted = -5.0;
 			 double Outbound_data_accepted = -5.0;
 			 double Inbound_packets_dropped = -5.0;
 			 double Outbound_packets_dropped = -5.0;
 			 double Inbound_packets_rejected = -5.0;
 			 double Outbound_packets_rejected = -5.0;
 			 double Login = -5.0;
 			 double Logout = -5.0;
 			    
			// Joins on the same instance key that the name query returned, so a counter row
			// contributes only when its key matches a discovered key exactly.
			if (Inbound_packets_map != null && Inbound_packets_map.containsKey(keyVal)) {
  				Inbound_packets = ((Double) Inbound_packets_map.get(keyVal)).doubleValue();
			}
			if (Outbound_packets_map != null && Outbound_packets_map.containsKey(keyVal)) {
  				Outbound_packets = ((Double) Outbound_packets_map.get(keyVal)).doubleValue();
			}
			if (Inbound_packets_accepted_map != null && Inbound_packets_accepted_map.containsKey(keyVal)) {
  				Inbound_packets_accepted = ((Double) Inbound_packets_accepted_map.get(keyVal)).doubleValue();
			}
			if (Outbound_packets_accepted_map != null && Outbound_packets_accepted_map.containsKey(keyVal)) {
  				Outbound_packets_accepted = ((Double) Outbound_packets_accepted_map.get(keyVal)).doubleValue();
			}
			if (Inbound_data_accepted_map != null && Inbound_data_accepted_map.containsKey(keyVal)) {
  				Inbound_data_accepted = ((Double) Inbound_data_accepted_map.get(keyVal)).doubleValue();
			}
			if (Outbound_data_accepted_map != null && Outbound_data_accepted_map.containsKey(keyVal)) {
  				Outbound_data_accepted = ((Double) Outbound_data_accepted_map.get(keyVal)).doubleValue();
			}
			if (Inbound_packets_dropped_map != null && Inbound_packets_dropped_map.containsKey(keyVal)) {
  				Inbound_packets_dropped = ((Double) Inbound_packets_dropped_map.get(keyVal)).doubleValue();
			}
			if (Outbound_packets_dropped_map != null && Outbound_packets_dropped_map.containsKey(keyVal)) {
  				Outbound_packets_dropped = ((Double) Outbound_packets_dropped_map.get(keyVal)).doubleValue();
			}
			if (Inbound_packets_rejected_map != null && Inbound_packets_rejected_map.containsKey(keyVal)) {
  				Inbound_packets_rejected = ((Double) Inbound_packets_rejected_map.get(keyVal)).doubleValue();
			}
			if (Outbound_packets_rejected_map != null && Outbound_packets_rejected_map.containsKey(keyVal)) {
  				Outbound_packets_rejected = ((Double) Outbound_packets_rejected_map.get(keyVal)).doubleValue();
			}
			if (Login_map != null && Login_map.containsKey(keyVal)) {
  				Login = ((Double) Login_map.get(keyVal)).doubleValue();
			}
			if (Logout_map != null && Logout_map.containsKey(keyVal)) {
  				Logout = ((Double) Logout_map.get(keyVal)).doubleValue();
			}
			// The position of each value in this list defines the measure order, and the list must
			// hold exactly numMeasures entries.
			ArrayList retList = new ArrayList();
			retList.add(new Double(Inbound_packets));
			retList.add(new Double(Outbound_packets));
			retList.add(new Double(Inbound_packets_accepted));
			retList.add(new Double(Outbound_packets_accepted));
			retList.add(new Double(Inbound_data_accepted));
			retList.add(new Double(Outbound_data_accepted));
			retList.add(new Double(Inbound_packets_dropped));
			retList.add(new Double(Outbound_packets_dropped));
			retList.add(new Double(Inbound_packets_rejected));
			retList.add(new Double(Outbound_packets_rejected));
			retList.add(new Double(Login));
			retList.add(new Double(Logout));
			// Adds one row of twelve values under the interface name taken from ifNameMap.
			this.addNewMeasure(name,retList);
		}
	}
}
