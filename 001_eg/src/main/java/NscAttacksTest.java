/*
 * Polls eleven per-interface attack counters over SNMP and reports, for every known interface, how
 * much each counter grew since the previous call. Each computeMeasures call resets the increase
 * tables and lets discIds refresh the interface list on every fourth call. It then walks each
 * counter OID, subtracts the stored previous reading from the current one per row index, and emits
 * one eleven-value measure list per interface name. Only the prev tables survive between calls;
 * they are cleared when the interface set changes or, per counter, when that counter's walk fails.
 * The value -5 marks any reading or increase that cannot be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NscAttacksTest extends EgSnmpGenericTest
{
	/**
	 * Column walked by discIds; each row's index becomes an interface id, and its value becomes
	 * the interface name that labels that interface's measures.
	 */
	private static String			iFaceName  = ".1.3.6.1.4.1.3224.9.1.1.2";
	/**
	 * Each of the eleven counter OIDs below is walked once per computeMeasures call, and its row
	 * indexes are matched against the interface ids from iFaceName; their order here is the order
	 * of values in each measure list.
	 */
	private static String			synAttks   = ".1.3.6.1.4.1.3224.3.2.1.3";
	private static String			tearDropAttks  = ".1.3.6.1.4.1.3224.3.2.1.4";
	private static String			srcRtAttks = ".1.3.6.1.4.1.3224.3.2.1.5";
	private static String 			pingDthAttks = ".1.3.6.1.4.1.3224.3.2.1.6";
	private static String			addrSpfAttks = ".1.3.6.1.4.1.3224.3.2.1.7";
	private static String			landAttks    = ".1.3.6.1.4.1.3224.3.2.1.8";
	private static String			icmpFldAttks = ".1.3.6.1.4.1.3224.3.2.1.9";
	private static String			udpFldAttks = ".1.3.6.1.4.1.3224.3.2.1.10";
	private static String netbiosAttks = ".1.3.6.1.4.1.3224.3.2.1.11";
	private static String			portScanAttks = ".1.3.6.1.4.1.3224.3.2.1.12";
	private static String			ipSwpAttks = ".1.3.6.1.4.1.3224.3.2.1.13";
	
	
	/**
	 * Must equal the number of values added to each measureList in computeMeasures, which is one
	 * per counter OID.
	 */
	private static int numMeasures = 11; 
	
	
	
	/**
	 * Starts at -1 so the first discIds call raises it to 0 and discovers at once; it is set back
	 * to -1 after a failed discovery so the very next call retries.
	 */
	private int		rediscCount = -1;
	private static int	maxRediscPeriod = 4;
	/**
	 * Interface names from the last successful discovery, compared as a set against each new
	 * discovery to decide whether the stored readings still apply.
	 */
	ArrayList idNames = new ArrayList();
	
	
	/**
	 * Interface id to interface name from the last successful discovery; its keys decide which
	 * rows get reported.
	 */
	private Hashtable iFaceNameMap = new Hashtable();
	
	
	/**
	 * Last valid reading per interface id for each counter, kept across calls so the next call can
	 * compute the increase.
	 */
	private Hashtable prevSynAttks = new Hashtable();
	private Hashtable prevTearDropAttks = new Hashtable();
	private Hashtable prevSrcRtAttks = new Hashtable();
	private Hashtable prevPingDthAttks = new Hashtable();
	private Hashtable prevAddrSpfAttks = new Hashtable();
	private Hashtable prevLandAttks = new Hashtable();
	private Hashtable prevIcmpFldAttks = new Hashtable();
	private Hashtable prevUdpFldAttks = new Hashtable();
	private Hashtable prevNetbiosAttks = new Hashtable();
	private Hashtable prevPortScanAttks = new Hashtable();
	private Hashtable prevIpSwpAttks = new Hashtable();
	
	

	/**
	 * Per-call increase per interface id for each counter, filled by the counter walks in
	 * computeMeasures and read only by its final loop.
	 */
	private Hashtable synAttksMap;
	private Hashtable tearDropAttksMap;
	private Hashtable srcRtAttksMap;
	private Hashtable pingDthAttksMap;
	private Hashtable addrSpfAttksMap;
	private Hashtable landAttksMap;
	private Hashtable icmpFldAttksMap;
	private Hashtable udpFldAttksMap;
	private Hashtable netbiosAttksMap;
	private Hashtable portScanAttksMap;
	private Hashtable ipSwpAttksMap;
	

	/**
	 * Row count of the last successful discovery; while it is 0, computeMeasures walks no counters
	 * and reports nothing.
	 */
	private int			numIFaceName = 0;
	
	
	public NscAttacksTest(String[] strArr)
	{
		super(strArr);
		
		setMeasureCount(numMeasures);
	}

	/**
	 * Gives each counter a fresh, empty increase table at the start of a call, so rows from an
	 * earlier call cannot be reported again.
	 */
	private void initAll()
	{
		synAttksMap = new Hashtable();
		tearDropAttksMap = new Hashtable();
		srcRtAttksMap = new Hashtable();
		pingDthAttksMap = new Hashtable();
		addrSpfAttksMap = new Hashtable();
		landAttksMap = new Hashtable();
		icmpFldAttksMap = new Hashtable();
		udpFldAttksMap = new Hashtable();
		netbiosAttksMap = new Hashtable();
		portScanAttksMap = new Hashtable();
		ipSwpAttksMap = new Hashtable();
	
	}
	
	/**
	 * Forgets every stored reading, so each counter yields -5 for every interface on its next walk
	 * and only the walk after that produces increases.
	 */
	private void initPrev()
	{
		prevSynAttks = new Hashtable();
		prevTearDropAttks = new Hashtable();
		prevSrcRtAttks = new Hashtable();
		prevPingDthAttks = new Hashtable();
		prevAddrSpfAttks = new Hashtable();
		prevLandAttks = new Hashtable();
		prevIcmpFldAttks = new Hashtable();
		prevUdpFldAttks = new Hashtable();
		prevNetbiosAttks = new Hashtable();
		prevPortScanAttks = new Hashtable();
		prevIpSwpAttks = new Hashtable();
				
	}
	
	/**
	 * Drops the increase tables once the measures are emitted; initAll replaces them again at the
	 * start of the next call.
	 */
	private void emptyAll()
	{
		synAttksMap = new Hashtable();
		tearDropAttksMap = new Hashtable();
		srcRtAttksMap = new Hashtable();
		pingDthAttksMap = new Hashtable();
		addrSpfAttksMap = new Hashtable();
		landAttksMap = new Hashtable();
		icmpFldAttksMap = new Hashtable();
		udpFldAttksMap = new Hashtable();
		netbiosAttksMap = new Hashtable();
		portScanAttksMap = new Hashtable();
		ipSwpAttksMap = new Hashtable();
	
	}
	
	public void stopTest()
	{
	}
	
	/**
	 * Refreshes iFaceNameMap, idNames and numIFaceName, and clears the stored readings when the
	 * interface set changes. With maxRediscPeriod 4 and rediscCount starting at -1, calls one,
	 * five, nine and so on walk the interface column, while the calls in between return early.
	 */
	private void discIds()
	{
		// interfaces are rediscovered only once every maxRediscPeriod calls
		rediscCount++;
		if(rediscCount >= maxRediscPeriod)
		{
			rediscCount = 0;
		}
		
		if(rediscCount != 0)
		{
			return;
		}
		
		
		if(runSnmpCmdForOid(iFaceName) == true)
		{
			// An empty walk is treated like a failed one: the old map and count are kept and the
			// next call retries.
			if((lhs != null) && (lhs.length > 0))
			{
				// A new map is built rather than updating the old one, so ids that disappeared are
				// no longer reported.
				iFaceNameMap = new Hashtable();
				boolean reset = false;
				ArrayList tidNames = new ArrayList();
				
				for(int kk = 0; kk < lhs.length; kk++)
				{
					iFaceNameMap.put(lhs[kk], rhs[kk]);
					tidNames.add(rhs[kk]);
				}	
				
				// a changed set of interfaces invalidates the previous counters
				if(tidNames.size() == idNames.size())
				{
					// Equal size alone is not enough, so containment is checked both ways: old [a,
					// b] and new [a, a] pass this loop but fail the next on b, while old [a, b]
					// and new [b, a] pass both and keep the stored readings.
					for(int kk = 0; kk < tidNames.size(); kk++)
					{
						String interf = (String)tidNames.get(kk);
						
						if(idNames.contains(interf) == false)
						{
							reset = true;
							break;
						}
					}
					
					if(reset == false)
					{
						for(int kk = 0; kk < idNames.size(); kk++)
						{
							String interf = (String)idNames.get(kk);
							if(tidNames.contains(interf) == false)
							{
								reset = true;
								break;
							}
						}
					}
				}
				else
				{
					reset = true;
				}
				
				if(reset == true)
				{
					initPrev();
				}
				
				// Replaced even when nothing changed, so the next discovery is compared against
				// this one.
				idNames = tidNames;
				numIFaceName = lhs.length;
				
			}
			else
			{
				rediscCount = -1;
			}	
				
				
		}
		else
		{
			// A failed walk leaves the previous interfaces and count in place; only the timing
			// resets so the next call tries again.
			rediscCount = -1;
		}
		
		
	}
	
	// returns -5 when the value cannot be parsed
	private double getValue(String val)
	{
		// Negative numbers parse normally, but the callers treat any negative reading as
		// unavailable, the same as a parse failure.
		double ret = -5;
		try
		{
			ret = Double.parseDouble(val);
		}
		catch(Exception e)
		{
			
		}
		
		return ret;
	}
	public void computeMeasures(Hashtable params)
	{
		// The increase tables must be fresh before any counter is walked, and discIds runs next so
		// that the interface set and any reset of stored readings are settled before counters are
		// compared.
		initAll();
		
		discIds();
		
		// Returning here skips the counter walks, so stored readings are neither used nor updated
		// until a discovery has found at least one interface.
		if(numIFaceName == 0)
		{
			return;
		}
		
		
		// each measure is the increase of the counter since the previous run, -5 if unavailable
		if(runSnmpCmdForOid(synAttks) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					// Example: stored 120 and current 135 give 15; current 100 after stored 120
					// gives a negative difference, reported as -5; a first sighting has no stored
					// value and also gives -5.
					if(prevSynAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevSynAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					// Only non-negative readings replace the stored one. After 100 follows 120 the
					// stored value becomes 100, so the next call measures from there, while an
					// unparseable reading leaves the older stored value in place.
					if(currTotBytes >= 0)
					{
						prevSynAttks.put(lhs[kk], new Double(currTotBytes));
					}
					// Rows are stored under their own index whether or not it is a known interface
					// id; only ids present in iFaceNameMap are read back later.
					synAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			// A failed walk forgets this counter's readings and leaves its increase table empty,
			// so this call reports -5 for it on every interface, and the next successful walk only
			// re-seeds the stored values.
			prevSynAttks = new Hashtable();
		}
		
		
		// The ten blocks from here repeat the same increase logic for one counter each, each with
		// its own stored and increase tables.
		if(runSnmpCmdForOid(tearDropAttks ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevTearDropAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevTearDropAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevTearDropAttks.put(lhs[kk], new Double(currTotBytes));
					}
					tearDropAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevTearDropAttks = new Hashtable();
		}
		
		
		
		if(runSnmpCmdForOid(srcRtAttks ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevSrcRtAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevSrcRtAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevSrcRtAttks.put(lhs[kk], new Double(currTotBytes));
					}
					srcRtAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevSrcRtAttks = new Hashtable();
		}		
		
		
		if(runSnmpCmdForOid(  pingDthAttks ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevPingDthAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevPingDthAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevPingDthAttks.put(lhs[kk], new Double(currTotBytes));
					}
					pingDthAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevPingDthAttks = new Hashtable();
		}			
		
		
		
		if(runSnmpCmdForOid( addrSpfAttks  ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevAddrSpfAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevAddrSpfAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevAddrSpfAttks.put(lhs[kk], new Double(currTotBytes));
					}
					addrSpfAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevAddrSpfAttks = new Hashtable();
		}			
		
		
		if(runSnmpCmdForOid( landAttks  ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevLandAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevLandAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevLandAttks.put(lhs[kk], new Double(currTotBytes));
					}
					landAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevLandAttks = new Hashtable();
		}			
		
		if(runSnmpCmdForOid(icmpFldAttks  ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevIcmpFldAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevIcmpFldAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevIcmpFldAttks.put(lhs[kk], new Double(currTotBytes));
					}
					icmpFldAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevIcmpFldAttks = new Hashtable();
		}		
		
		
		if(runSnmpCmdForOid( udpFldAttks ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevUdpFldAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevUdpFldAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevUdpFldAttks.put(lhs[kk], new Double(currTotBytes));
					}
					udpFldAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevUdpFldAttks = new Hashtable();
		}	
		
		if(runSnmpCmdForOid( netbiosAttks  ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevNetbiosAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevNetbiosAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevNetbiosAttks.put(lhs[kk], new Double(currTotBytes));
					}
					netbiosAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevNetbiosAttks = new Hashtable();
		}		
		
		
		if(runSnmpCmdForOid( portScanAttks  ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevPortScanAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevPortScanAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevPortScanAttks.put(lhs[kk], new Double(currTotBytes));
					}
					portScanAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevPortScanAttks = new Hashtable();
		}			
		
		
		if(runSnmpCmdForOid( ipSwpAttks  ) == true)
		{
			if((lhs != null) && (lhs.length > 0))
			{
				for(int kk = 0; kk < lhs.length; kk++)
				{
					double currTotBytes = getValue(rhs[kk]);
					double prevTotBytes = -5;
					
					if(prevIpSwpAttks.containsKey(lhs[kk]) == true)
					{
						prevTotBytes = ((Double)prevIpSwpAttks.get(lhs[kk])).doubleValue();
					}
					
					double utilVal = -5;
					if((currTotBytes < 0) || (prevTotBytes < 0))
					{
						utilVal = -5;
					}
					else
					{
						utilVal = currTotBytes - prevTotBytes;
						if(utilVal < 0)
						{
							utilVal = -5;
						}
					}
					
					if(currTotBytes >= 0)
					{
						prevIpSwpAttks.put(lhs[kk], new Double(currTotBytes));
					}
					ipSwpAttksMap.put(lhs[kk], new Double(utilVal));
					
				}
			}
				
				
		}
		else
		{
			prevIpSwpAttks = new Hashtable();
		}			
		
		
		
		
		
		// Iterates the interfaces from the last successful discovery, not the rows returned by the
		// counter walks; Hashtable key order is unspecified, so interfaces are reported in no
		// fixed order.
		Enumeration e = iFaceNameMap.keys();
		
		while(e.hasMoreElements())
		{
			String id = (String)e.nextElement();
			String info = (String)iFaceNameMap.get(id);
			
		
			// Each value stays -5 when its counter walk failed, returned no rows, or had no row
			// for this id.
			double synVal = -5;
			double tearDropVal = -5;
			double srcRtVal = -5;
			double pingDthVal = -5;
			double addrSpfVal = -5;
			double landVal = -5;
			double icmpFldVal = -5;
			double udpFldVal = -5;
			double netbiosVal = -5;
			double portScanVal = -5;
			double ipSwpVal = -5;
			
		
			
			if((synAttksMap != null) && (synAttksMap.containsKey(id) == true))
			{
				synVal = ((Double)synAttksMap.get(id)).doubleValue();
			}	
			

			
			if((tearDropAttksMap != null) && (tearDropAttksMap.containsKey(id) == true))
			{
				tearDropVal = ((Double)tearDropAttksMap.get(id)).doubleValue();
			}	
			
			
			
			if((srcRtAttksMap != null) && (srcRtAttksMap.containsKey(id) == true))
			{
				srcRtVal = ((Double)srcRtAttksMap.get(id)).doubleValue();
			}	
			
			
			
			if((pingDthAttksMap != null) && (pingDthAttksMap.containsKey(id) == true))
			{
				pingDthVal = ((Double)pingDthAttksMap.get(id)).doubleValue();
			}	
			
			
			if((addrSpfAttksMap != null) && (addrSpfAttksMap.containsKey(id) == true))
			{
				addrSpfVal = ((Double)addrSpfAttksMap.get(id)).doubleValue();
			}	
			
			
			if((landAttksMap != null) && (landAttksMap.containsKey(id) == true))
			{
				landVal = ((Double)landAttksMap.get(id)).doubleValue();
			}	
				
			
			
			if((icmpFldAttksMap != null) && (icmpFldAttksMap.containsKey(id) == true))
			{
				icmpFldVal = ((Double)icmpFldAttksMap.get(id)).doubleValue();
			}	
			
			
			if((udpFldAttksMap != null) && (udpFldAttksMap.containsKey(id) == true))
			{
				udpFldVal = ((Double)udpFldAttksMap.get(id)).doubleValue();
			}	
			
			
			if((netbiosAttksMap != null) && (netbiosAttksMap.containsKey(id) == true))
			{
				netbiosVal = ((Double)netbiosAttksMap.get(id)).doubleValue();
			}	
			
			
			if((portScanAttksMap != null) && (portScanAttksMap.containsKey(id) == true))
			{
				portScanVal = ((Double)portScanAttksMap.get(id)).doubleValue();
			}	
			
			
			if((ipSwpAttksMap != null) && (ipSwpAttksMap.containsKey(id) == true))
			{
				ipSwpVal = ((Double)ipSwpAttksMap.get(id)).doubleValue();
			}	
			
			
			
			
			
			// Must stay eleven entries in this fixed counter order to agree with
			// setMeasureCount(numMeasures) in the constructor.
			ArrayList measureList = new ArrayList();
		
			measureList.add(new Double(synVal));
			measureList.add(new Double(tearDropVal));
			measureList.add(new Double(srcRtVal));
			measureList.add(new Double(pingDthVal));
			measureList.add(new Double(addrSpfVal));
			measureList.add(new Double(landVal));
			measureList.add(new Double(icmpFldVal));
			measureList.add(new Double(udpFldVal));
			measureList.add(new Double(netbiosVal));
			measureList.add(new Double(portScanVal));
			measureList.add(new Double(ipSwpVal));
			
			// One measure row per interface, labelled with the interface name rather than its id.
			addNewMeasure(info, measureList);
		}
		
		
		
		
		
		emptyAll();
		
	}	

}
