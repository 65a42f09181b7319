/*
 * Turns the per-service rows found under reportingName in gslbServiceHash into thirteen numeric
 * values per service for addNewMeasure, and into a detail entry [primary domain, bound domain,
 * weight] in ddHash for CtxNsGslbSrvTest_DD. The state string becomes a code from -1 to 4, or -5
 * when it is absent or not recognised. Byte, packet and recovery-time values become differences
 * against those saved in prevValueHash on the last run. When the Show_up_server_only parameter is
 * True or Yes, services whose state code is above zero are left out of the run entirely.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGslbSrvTest extends CtxNsTestBase
{	
	/**
	 * Maps service name to [primary domain String, bound domain Integer, weight String]; the
	 * detail-data class reads it directly.
	 */
	public  Hashtable ddHash = new Hashtable();
	/**
	 * Maps service name to five Doubles from the last run: rx bytes, tx bytes, rx packets, tx
	 * packets and recovery time, with -5 where the value was null.
	 */
	private Hashtable prevValueHash = new Hashtable();
	private boolean isShowOnlyUpServer = false;
	
	public CtxNsGslbSrvTest(String[] params)
	{
		super(params);
		this.setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;
		// The parameter is matched after trimming and ignoring case; any other value, or no value
		// at all, leaves the filter off.
		String show_upServer_only_str = getValueForParam("Show_up_server_only");
		if (show_upServer_only_str != null)
		{
			if (show_upServer_only_str.trim().equalsIgnoreCase("True") || show_upServer_only_str.trim().equalsIgnoreCase("Yes") )
			{
				isShowOnlyUpServer = true;	
			}
			else
			{
				isShowOnlyUpServer = false;
			}
		}
				
	}
	
	public void freeTest()
	{
		// Only the detail map is cleared; the baselines survive for the next run.
		ddHash = new Hashtable();
	}
	
		
	public void computeMeasures(Hashtable params)
	{
		
		try
		{
			collectMetrics();
		
		
			Hashtable serviceTable = null; 
			if ( (gslbServiceHash != null) && ( gslbServiceHash.containsKey(reportingName) == true ) )
			{
				serviceTable = (Hashtable)gslbServiceHash.get(reportingName);
			}
			
			
			if ( (serviceTable == null) || (serviceTable.size() == 0 ) )
			{
				// With no services the baselines are dropped too, so every delta is -1 on the
				// first run after services come back.
				prevValueHash = new Hashtable();
				return;
			}
			
			ddHash = new Hashtable();
			Hashtable tempPrevValueHash = new Hashtable();
			
			Enumeration iterator = serviceTable.keys();
			
			while (iterator.hasMoreElements())
			{
				
				String serviceName = ( String )iterator.nextElement();
				ArrayList arrVal = (ArrayList)serviceTable.get(serviceName);
				// Rows with fewer than 14 entries are skipped and get no baseline or detail entry.
				if (arrVal == null || arrVal.size() < 14 )
					continue;
					
				// Index 0 is the state string, 1-10 are Long values, 11 and 13 are Strings and 12
				// is an Integer; any other type throws and ends the whole run in the catch.
				String state = (String)arrVal.get(0);
				Long veryCurrentTimeLong = (Long)arrVal.get(1);
				Long lastStateChangeTimeLong = (Long)arrVal.get(2);						
				Long throughput_recvdWrittenBytesLong = (Long)arrVal.get(3);
				Long throughput_sentWrittenBytesLong = (Long)arrVal.get(4);
				Long avgTtfb = (Long)arrVal.get(5);
				Long totalRxBytesLong = (Long)arrVal.get(6);
				Long totalTxBytesLong = (Long)arrVal.get(7);
				Long totalRxPacketsLong = (Long)arrVal.get(8);
				Long totalTxPacketsLong = (Long)arrVal.get(9);
				Long recoverytimeLong = (Long)arrVal.get(10);
				
				String primaryDomain = (String)arrVal.get(11);
				Integer boundDomain = (Integer)arrVal.get(12);
				String serviceWeight = (String)arrVal.get(13);
				
				
				// The code stays -5 for a null or unrecognised state and UNKNOWN gives -1; the
				// short and long forms of each out-of-service state map to the same code.
				double stateCode = -5.0;
				
				if ( state != null )
				{
					if (state.equalsIgnoreCase("UP") )
						stateCode = 0.0;		
					else if (state.equalsIgnoreCase("DOWN") )
						stateCode = 1.0;	
					else if( state.equalsIgnoreCase("OFS")|| (state.equalsIgnoreCase("Out of Service")))
						stateCode = 2.0;
					else if( state.equalsIgnoreCase("TROFS")|| (state.equalsIgnoreCase("Transition Out of Service")))
						stateCode = 3.0;
					else if( state.equalsIgnoreCase("TROFS_DOWN")|| (state.equalsIgnoreCase("Down When going Out of Service")))
						stateCode = 4.0;
					else if( state.equalsIgnoreCase("UNKNOWN"))
						stateCode = -1.0;
					
					// Codes 1 to 4 (down or out of service) are filtered out, while UNKNOWN,
					// unrecognised and null states are kept. A filtered service gets no baseline,
					// so its first deltas after it returns to UP are -1.
					if (isShowOnlyUpServer && (stateCode > 0)) {
						System.out.println("[CtxNsGslbSrvTest] " + "This server is not UP serviceName " + serviceName);
						continue;
					}
				}
				
				double veryCurrentTime = -5;
				if ( veryCurrentTimeLong != null )
					veryCurrentTime = veryCurrentTimeLong.doubleValue();
					
				double lastStateChangeTime = -5;
				if ( lastStateChangeTimeLong != null )
					lastStateChangeTime = lastStateChangeTimeLong.doubleValue();
					 
				double recvdBytes = -5;
				if ( throughput_recvdWrittenBytesLong != null )
					recvdBytes = throughput_recvdWrittenBytesLong.doubleValue();
					 
				double sentBytes = -5;
				if ( throughput_sentWrittenBytesLong != null )
					sentBytes = throughput_sentWrittenBytesLong.doubleValue();
					
				double avgTtfbl = -5;
				if ( avgTtfb != null )
					avgTtfbl = avgTtfb.doubleValue();
					
				double totalRxBytes = -5;
				if ( totalRxBytesLong != null )
					totalRxBytes = totalRxBytesLong.doubleValue();
						
				double totalTxBytes = -5;
				if ( totalTxBytesLong != null )
					totalTxBytes = totalTxBytesLong.doubleValue();
					
				double totalRxPackets = -5;
				if ( totalRxPacketsLong != null )
					totalRxPackets = totalRxPacketsLong.doubleValue();
					 
				double totalTxPackets = -5;
				if ( totalTxPacketsLong != null )
					totalTxPackets = totalTxPacketsLong.doubleValue();
					
				double recoverytime = -5;
				if ( recoverytimeLong != null )
					recoverytime = recoverytimeLong.doubleValue();
		
	
				// -1 means there is no usable baseline: the service's first run, a stored list
				// that is not exactly five long, or a negative previous or current value.
				double rxBandwidth = -1;
				double txBandwidth = -1;
				double rxPacketsPerSec = -1;
				double txPacketsPerSec = -1;
				double recoverytimeChange = -1;
								
				// Deltas are computed against the counters stored in the previous run
				if ( prevValueHash != null && prevValueHash.containsKey(serviceName) )
				{								
					ArrayList arr = (ArrayList)prevValueHash.get(serviceName);
					if (arr != null && arr.size() == 5 )
					{						
						double prevTotalRxBytes = ((Double)arr.get(0)).doubleValue();
						double prevTotalTxBytes = ((Double)arr.get(1)).doubleValue();	
						double prevTotalRxPackets = ((Double)arr.get(2)).doubleValue();
						double prevTotalTxPackets = ((Double)arr.get(3)).doubleValue();
						double prevRecoverytime = ((Double)arr.get(4)).doubleValue();
						
						// A previous or current value below zero (the -5 "not reported" marker) gives -1.
						// Each result is the raw difference per run, not divided by the interval.
						if (timeSinceLastTest < 0 || prevTotalRxBytes < 0 || totalRxBytes < 0 )
							rxBandwidth = -1;
						else
							rxBandwidth = totalRxBytes - prevTotalRxBytes;
								
						if (timeSinceLastTest < 0 || prevTotalTxBytes < 0 || totalTxBytes < 0 )
							txBandwidth = -1;
						else
							txBandwidth = totalTxBytes - prevTotalTxBytes;
								
						if (timeSinceLastTest < 0 || prevTotalRxPackets < 0 || totalRxPackets < 0 )
							rxPacketsPerSec = -1;
						else
							rxPacketsPerSec = totalRxPackets- prevTotalRxPackets;
							
						if (timeSinceLastTest < 0 || prevTotalTxPackets < 0 || totalTxPackets < 0 )
							txPacketsPerSec = -1;
						else
							txPacketsPerSec = totalTxPackets - prevTotalTxPackets;
							
						if (timeSinceLastTest < 0 || prevRecoverytime < 0 || recoverytime < 0 )
							recoverytimeChange = -1;
						else
							recoverytimeChange = recoverytime - prevRecoverytime;
					}
				}
					
				// Only positive byte deltas are scaled to megabytes, e.g. 3,145,728 bytes becomes
				// 3.0; zero, -1 and negative differences pass through unchanged.
				if (rxBandwidth > 0)
					rxBandwidth = rxBandwidth/1048576.0;
					
				if (txBandwidth > 0)
					txBandwidth = txBandwidth/1048576.0;
					
				ArrayList linelist4PrevValue = new ArrayList();	
				// The raw values are stored, -5 included, so a value missing now also makes the
				// next run's delta for it -1.
				linelist4PrevValue.add(new Double(totalRxBytes));
				linelist4PrevValue.add(new Double(totalTxBytes));
				linelist4PrevValue.add(new Double(totalRxPackets));
				linelist4PrevValue.add(new Double(totalTxPackets));
				linelist4PrevValue.add(new Double(recoverytime));
				tempPrevValueHash.put(serviceName,linelist4PrevValue);								
				ArrayList ddValues = new ArrayList();
				ddValues.add(primaryDomain);
				ddValues.add(boundDomain);
				ddValues.add(serviceWeight);
			ddHash.put(serviceName, ddValues);
					ArrayList linelist4utt = new ArrayList();
					// Thirteen values in fixed order: state code, two times, received and sent
					// bytes and average TTFB as read (not differenced), rx and tx megabytes, rx
					// and tx packet deltas, two fixed slots and the recovery-time change.
					linelist4utt.add(new Double(stateCode));
					linelist4utt.add(new Double(veryCurrentTime));
					linelist4utt.add(new Double(lastStateChangeTime));				
					linelist4utt.add(new Double(recvdBytes));
					linelist4utt.add(new Double(sentBytes));
					linelist4utt.add(new Double(avgTtfbl));
					linelist4utt.add(new Double(rxBandwidth));
					linelist4utt.add(new Double(txBandwidth));
					linelist4utt.add(new Double(rxPacketsPerSec));
					linelist4utt.add(new Double(txPacketsPerSec));	
					// These two slots are always -5; no value from the row is placed in them.
					linelist4utt.add(new Double(-5));
					linelist4utt.add(new Double(-5));					
					linelist4utt.add(new Double(recoverytimeChange));
					
					addNewMeasure(serviceName, linelist4utt);	
				
			}
					
			// Replacing the map drops the baselines of services that were skipped, filtered or
			// absent in this run.
			prevValueHash	= tempPrevValueHash;
			
			
				
		}
		catch (Exception errEx)
		{
			System.out.println("[CtxNsGslbSrvTest] " + "Exception occured while calling the computeMeasures method " + errEx);
			logToErrorFile("ERROR", "CtxNsGslbSrvTest", EgInstallInfo.getStackTraceAsString(errEx));
			errEx.printStackTrace();
		}
	}
	
}
