/*
 * Turns the per-site rows found under reportingName in gslbSiteHash into one list of numeric
 * values per site for addNewMeasure, and into a three-string detail entry per site in ddHash,
 * which CtxNsGslbSiteTest_DD reads. State strings become codes (0 for UP, 1 for DOWN) and so do
 * enabled/disabled strings (0 for ENABLED, 1 for DISABLED); anything else stays -5. Byte and
 * packet counters become differences against the counters the previous computeMeasures call saved
 * in prevValueHash. That map is rebuilt on each run, so only sites handled in the latest run carry
 * a baseline into the next one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGslbSiteTest extends CtxNsTestBase
{
	
	/**
	 * Maps site name to [site type, domain name, active/standby mode] and is rebuilt on each run
	 * that finds sites; it is public because the detail-data class reads it straight off the test
	 * object.
	 */
	public  Hashtable ddHash = new Hashtable();
	/**
	 * Maps site name to the four counters of the last run as Doubles: rx bytes, tx bytes, rx
	 * packets, tx packets, with -5 where a counter was null. These are the baseline for the next
	 * run's deltas.
	 */
	private Hashtable prevValueHash = new Hashtable();
	
	public CtxNsGslbSiteTest(String[] params)
	{
		super(params);
		this.setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;		
	}
	
	/**
	 * Clears only the detail map; prevValueHash is kept, so the next run still has a baseline for
	 * its deltas.
	 */
	public void freeTest()
	{
		ddHash = new Hashtable();
	}
	
	public void computeMeasures(Hashtable params)
	{
		try
		{
			
			collectMetrics();
			
			Hashtable siteTable = null;
			if ((gslbSiteHash != null) && ( gslbSiteHash.containsKey(reportingName) == true ))
			{
				siteTable = (Hashtable)gslbSiteHash.get(reportingName);
			}
			
			if ( (siteTable == null) || (siteTable.size() == 0 ) )
			{
				// No sites for this reportingName: the baseline is dropped as well and ddHash
				// keeps its old contents, so the first run after sites reappear reports -1 for
				// every delta.
				prevValueHash = new Hashtable();
				return;
			}
			
			ddHash = new Hashtable();
			// New baselines collect here and replace prevValueHash only after the loop ends; an
			// exception before that point leaves the old baseline in place.
			Hashtable tempPrevValueHash = new Hashtable();
			
			Enumeration iterator = siteTable.keys();
			while (iterator.hasMoreElements())
			{
				
				String siteName = ( String )iterator.nextElement();
				ArrayList arrVal = (ArrayList)siteTable.get(siteName);
				// Rows with fewer than 15 entries are skipped, so that site gets no baseline, no
				// detail entry and no measures in this run.
				if (arrVal == null || arrVal.size() < 15 )
					continue;
					
				// Indices 0-5 are Long times and counters, 6-8 state strings, 9-11
				// enabled/disabled strings and 12-14 detail strings; a value of another type
				// throws ClassCastException, which ends the whole run in the catch below.
				Long veryCurrentTimeLong = (Long)arrVal.get(0);
				Long lastStateChangeTimeLong = (Long)arrVal.get(1);						
				Long totalRxBytesLong = (Long)arrVal.get(2);
				Long totalTxBytesLong = (Long)arrVal.get(3);
				Long totalRxPacketsLong = (Long)arrVal.get(4);
				Long totalTxPacketsLong = (Long)arrVal.get(5);
				
				String state_1 = (String)arrVal.get(6);						
				String state_2 = (String)arrVal.get(7);	
				String state_3 = (String)arrVal.get(8);	
				
				String enabledDisabled_1 = (String)arrVal.get(9);						
				String enabledDisabled_2 = (String)arrVal.get(10);
				String enabledDisabled_3 = (String)arrVal.get(11);
								
				String siteType = (String)arrVal.get(12);
				String domainName = (String)arrVal.get(13);
				String activeStandbyMode = (String)arrVal.get(14);
				
				
				// -5 marks a value that was not reported; the delta code below treats any negative
				// counter as missing.
				double veryCurrentTime = -5;
				if ( veryCurrentTimeLong != null )
					veryCurrentTime = veryCurrentTimeLong.doubleValue();
					
				double lastStateChangeTime = -5;
				if ( lastStateChangeTimeLong != null )
					lastStateChangeTime = lastStateChangeTimeLong.doubleValue();
					
				double totalRxPackets = -5;
				if ( totalRxPacketsLong != null )
					totalRxPackets = totalRxPacketsLong.doubleValue();
					
				double totalTxPackets = -5;
				if ( totalTxPacketsLong != null )
					totalTxPackets = totalTxPacketsLong.doubleValue();
					
				double totalRxBytes = -5;
				if ( totalRxBytesLong != null )
					totalRxBytes = totalRxBytesLong.doubleValue();
					
				double totalTxBytes = -5;
				if ( totalTxBytesLong != null )
					totalTxBytes = totalTxBytesLong.doubleValue();
					
					
					
				double stateCode_1 = -5;
				double stateCode_2 = -5;
				double stateCode_3 = -5;						
				
				double enabledDisabledCode_1 = -5;
				double enabledDisabledCode_2 = -5;
				double enabledDisabledCode_3 = -5;
				
				
				// The first two state codes are decoded only for sites whose trimmed type is
				// remote, ignoring case; for other sites they stay -5.
				if (siteType != null && siteType.trim().equalsIgnoreCase("remote") )
				{
					if ( state_1 != null )
					{
						if (state_1.equalsIgnoreCase("UP") )
							stateCode_1 = 0.0;								
						else if (state_1.equalsIgnoreCase("DOWN") )
							stateCode_1 = 1.0;						
					}	
						
					if ( state_2 != null )
					{
						if (state_2.equalsIgnoreCase("UP") )
							stateCode_2 = 0.0;								
						else if (state_2.equalsIgnoreCase("DOWN") )
							stateCode_2 = 1.0;						
					}	
				}	
				
				if ( state_3 != null )
				{
					if (state_3.equalsIgnoreCase("UP") )
						stateCode_3 = 0.0;								
					else if (state_3.equalsIgnoreCase("DOWN") )
						stateCode_3 = 1.0;						
				}
					
									
				
				if ( enabledDisabled_1 != null )
				{
					if (enabledDisabled_1.equalsIgnoreCase("ENABLED") )
						enabledDisabledCode_1 = 0.0;		
					else if ( enabledDisabled_1.equalsIgnoreCase("DISABLED") )
						enabledDisabledCode_1 = 1.0;						
				}
					
				if ( enabledDisabled_2 != null )
				{
					if (enabledDisabled_2.equalsIgnoreCase("ENABLED") )
						enabledDisabledCode_2 = 0.0;								
					else if (enabledDisabled_2.equalsIgnoreCase("DISABLED") )
						enabledDisabledCode_2 = 1.0;					
				}
				
				if ( enabledDisabled_3 != null )
				{
					if (enabledDisabled_3.equalsIgnoreCase("ENABLED") )
						enabledDisabledCode_3 = 0.0;								
					else if (enabledDisabled_3.equalsIgnoreCase("DISABLED") )
						enabledDisabledCode_3 = 1.0;					
				}
				
				
				// -1 is reported when there is no usable baseline: the site's first run, a stored
				// list of the wrong size, or a negative previous or current value.
				double rxBandwidth = -1;
				double txBandwidth = -1;
				double rxPacketsPerSec = -1;
				double txPacketsPerSec = -1;
				
				// Deltas are computed against the counters stored in the previous run
				if ( prevValueHash != null && prevValueHash.containsKey(siteName) )
				{								
					// A stored list that is not exactly four long leaves all four deltas at -1.
					ArrayList arr = (ArrayList)prevValueHash.get(siteName);
					if (arr != null && arr.size() == 4 )
					{
						double prevTotalRxBytes = ((Double)arr.get(0)).doubleValue();
						double prevTotalTxBytes = ((Double)arr.get(1)).doubleValue();	
						double prevTotalRxPackets = ((Double)arr.get(2)).doubleValue();
						double prevTotalTxPackets = ((Double)arr.get(3)).doubleValue();
	
						// A previous or current counter below zero (the -5 "not reported" marker) gives -1
						// rather than a bogus difference. The result is the raw difference per run
						// and is not divided by timeSinceLastTest.
						if (timeSinceLastTest < 0 || prevTotalRxPackets < 0 || totalRxPackets < 0 )
							rxPacketsPerSec = -1;
						else
							rxPacketsPerSec = totalRxPackets- prevTotalRxPackets;
							
						if (timeSinceLastTest < 0 || prevTotalTxPackets < 0 || totalTxPackets < 0 )
							txPacketsPerSec = -1;
						else
							txPacketsPerSec = totalTxPackets - prevTotalTxPackets;
							
						if (timeSinceLastTest < 0 || prevTotalRxBytes < 0 || totalRxBytes < 0 )
							rxBandwidth = -1;
						else
							rxBandwidth = totalRxBytes- prevTotalRxBytes;
							
						if (timeSinceLastTest < 0 || prevTotalTxBytes < 0 || totalTxBytes < 0 )
							txBandwidth = -1;
						else
							txBandwidth = totalTxBytes - prevTotalTxBytes;						
					}
				}
				
				
				// Only positive byte deltas are turned into megabytes: 12,582,912 now minus
				// 10,485,760 before gives 2,097,152 bytes, which becomes 2.0. Zero stays 0, -1
				// stays -1, and a negative difference from a counter that went down is passed on
				// unscaled.
				if (rxBandwidth > 0)
					rxBandwidth = rxBandwidth/1048576.0;
					
				if (txBandwidth > 0)
					txBandwidth = txBandwidth/1048576.0;
								
	
				// The raw values are stored, -5 included, so a counter missing now also makes the
				// next run's delta for it -1.
				ArrayList linelist4PrevValue = new ArrayList();
	
				linelist4PrevValue.add(new Double(totalRxBytes));
				linelist4PrevValue.add(new Double(totalTxBytes));
				linelist4PrevValue.add(new Double(totalRxPackets));
				linelist4PrevValue.add(new Double(totalTxPackets));
	
				tempPrevValueHash.put(siteName,linelist4PrevValue);								
				ArrayList ddValues = new ArrayList();
				ddValues.add(siteType);
				ddValues.add(domainName);
				ddValues.add(activeStandbyMode);
	
				// Keyed by site name, the same key passed to addNewMeasure below.
				ddHash.put(siteName, ddValues);
				
				ArrayList linelist4utt = new ArrayList();
			
				// Twelve values in fixed order: two times, rx and tx megabytes, rx and tx packet
				// deltas, three state codes and three enabled/disabled codes. Moving one shifts
				// every later slot.
				linelist4utt.add(new Double(veryCurrentTime));
				linelist4utt.add(new Double(lastStateChangeTime));				
				linelist4utt.add(new Double(rxBandwidth));
				linelist4utt.add(new Double(txBandwidth));
				linelist4utt.add(new Double(rxPacketsPerSec));
				linelist4utt.add(new Double(txPacketsPerSec));
				linelist4utt.add(new Double(stateCode_1));
				linelist4utt.add(new Double(stateCode_2));
				linelist4utt.add(new Double(stateCode_3));				
				
				linelist4utt.add(new Double(enabledDisabledCode_1));
				linelist4utt.add(new Double(enabledDisabledCode_2));
				linelist4utt.add(new Double(enabledDisabledCode_3));				
				
				
				addNewMeasure(siteName, linelist4utt);			
			}
			
			// Swapping in the new map drops the baselines of sites that were absent or skipped in
			// this run.
			prevValueHash	= tempPrevValueHash;
		}
		catch (Exception errEx)
		{
			System.out.println("[CtxNsGslbSiteTest] " + "Exception occured while calling the computeMeasures method " + errEx);
			logToErrorFile("ERROR", "CtxNsGslbSiteTest", EgInstallInfo.getStackTraceAsString(errEx));
			errEx.printStackTrace();
		}
	}
	
}
