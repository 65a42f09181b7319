/*
 * Polls an SNMP cluster table and reports four per-cluster values, each the increase since the
 * previous poll: active listen requests and the 3xx, 4xx and 5xx target response counters. Cluster
 * names are rediscovered on the first call and every twelfth call after it, and rows are matched
 * to clusters by the last component of each row's lhs. Raw values persist between calls in maps
 * keyed by the full lhs string, and each poll subtracts them from the new reading. -5.0 marks a
 * value that could not be read or derived. main repeats the poll once a second without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class  ClusterHttpTest extends EgSnmpGenericTest
{
	private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.2.5.1.2";
	private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.2.5.1.1";
	private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.2.2";

	/**
	 * Four values per cluster row, matching the four entries added for each cluster in
	 * computeMeasures.
	 */
	private static int numMeasures = 4;
	private int    numClusters;
	/**
	 * count cycles through 0..11 and discovery runs when it is 0, so the 1st, 13th, 25th call and
	 * so on refresh the cluster names.
	 */
	private int discCount = 12;
	private int count = 0;

	/**
	 * Last raw value per table row, keyed by the full lhs string, used as the baseline for the
	 * next poll's difference.
	 */
	private Hashtable prevListenReqActiveMap = new Hashtable();
	private Hashtable prevTargetRespCode3xxMap = new Hashtable();
	private Hashtable prevTargetRespCode4xxMap = new Hashtable();
	private Hashtable prevTargetRespCode5xxMap = new Hashtable();
	private Hashtable indexToName = new Hashtable();
	
	public ClusterHttpTest(String[] args)
	{
		super(args);
		isSnmpV2 = true;
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
	}
	/**
	 * Parses rhs[index] as a number; unparsable text or an index outside rhs gives -5.0, with
	 * nothing printed.
	 */
	private double getValue(int index)
	{
		double result = -5.0;
		try{
			result = Double.parseDouble(rhs[index]);
		}catch (Exception ex)
		{
			result = -5.0;
		}
		return result;
	}
	/**
	 * Builds a fresh map on each call, so clusters no longer listed drop out; if the name walk
	 * fails the map stays empty. Quotes in names become spaces and are trimmed, so "\"web\""
	 * becomes "web".
	 */
	private void discoverClusters()
	{
		indexToName = new Hashtable();
		if (runSnmpCmdForOid(OID_clusterName))
		{ 
			if (rhs != null && rhs.length > 0)
			{
				for (int i = 0; i < rhs.length; i++)
				{
					rhs[i] = rhs[i].replace('\"', ' ').trim();
					rhs[i] = rhs[i].replace('\'', ' ').trim();
					indexToName.put(lhs[i],rhs[i]);
				}
			}
		}
	}
	public void computeMeasures(Hashtable params)
	{
		double listenReqActive = -5.0;
		double targetRespCode3xx = -5.0;
		double targetRespCode4xx = -5.0;
		double targetRespCode5xx = -5.0;
		int foundInSnmp1 = 0;
		int foundInSnmp2 = 0;
		int foundInSnmp3 = 0;
		int foundInSnmp4 = 0;
		
		ArrayList aList = null;
		Hashtable listenReqActivePerCluster = new Hashtable();
		Hashtable targetRespCode3xxPerCluster   = new Hashtable();
		Hashtable targetRespCode4xxPerCluster   = new Hashtable();
		Hashtable targetRespCode5xxPerCluster   = new Hashtable();

		if (count == 0)
			discoverClusters();

		count++;
		if (count == discCount)
			count = 0;

		// With no clusters known, all baselines are cleared and no measures are added, so a later
		// poll starts without stale baselines.
		if (indexToName.size() == 0) 
		{
		 prevListenReqActiveMap = new Hashtable(); 
		 prevTargetRespCode3xxMap = new Hashtable(); 
		 prevTargetRespCode4xxMap = new Hashtable();
		 prevTargetRespCode5xxMap = new Hashtable(); 
		 return;
		}

		if (runSnmpCmdForOid(OID_clusterTable))
		{ 
			for (int i = 0; i < lhs.length; i++)
			{
				// index2 is the text after the last dot, e.g. "1.28.4" gives "4"; with no dot, or
				// a dot only at position 0, it stays "".
				int index = lhs[i].lastIndexOf('.');
				String index2 = "";
				if (index > 0)
					index2 = lhs[i].substring(index+1, lhs[i].length());
				// The prefix picks the column: 1.2. active requests, 1.28. 3xx, 1.30. 4xx, 1.31.
				// 5xx; rows with any other prefix are ignored. Unlike the raw active count
				// elsewhere, this column is also reported as a difference.
				if (lhs[i].startsWith("1.2."))
				{
					listenReqActive = getValue(i);
					foundInSnmp1 = 1;
					double diffListenReq = -5.0;
					double prevListenReqActive = -5.0;
					try
					{
						Double prevLR = (Double)(prevListenReqActiveMap.get(lhs[i]));
						if (prevLR != null)
							prevListenReqActive = prevLR.doubleValue();
						else
							prevListenReqActive = -5.0;
					}catch (Exception ee)
					{
						prevListenReqActive = -5.0;
					}
					// A difference is taken only against a non-negative baseline: previous 40 and
					// current 55 give 15, current 30 gives -10 which becomes -5.0, and no baseline
					// gives -5.0.
					if (prevListenReqActive >= 0.0)
						diffListenReq = listenReqActive - prevListenReqActive;
					if (diffListenReq < 0)
						diffListenReq = -5.0;
					prevListenReqActive = listenReqActive;
					// The raw value becomes the next baseline even when the difference was -5.0,
					// so after a drop to 30 a following 33 reports 3.
					prevListenReqActiveMap.put(lhs[i], new Double(listenReqActive));
					listenReqActivePerCluster.put(index2, new Double(diffListenReq));
				}
				else if (lhs[i].startsWith("1.28."))
				{
					targetRespCode3xx = getValue(i);
					foundInSnmp2 = 1;
					double diffTargetRespCode3xx = -5.0;
					double prevTargetRespCode3xx = -5.0;
					try
					{
						Double prevLR = (Double)(prevTargetRespCode3xxMap.get(lhs[i]));
						if (prevLR != null)
							prevTargetRespCode3xx = prevLR.doubleValue();
						else
							prevTargetRespCode3xx = -5.0;
					}catch (Exception ee)
					{
						prevTargetRespCode3xx = -5.0;
					}
					// Same rule as the other columns: previous 7 and current 9 give 2, and a lower
					// current value reports -5.0.
					if (prevTargetRespCode3xx >= 0.0)
						diffTargetRespCode3xx = targetRespCode3xx - prevTargetRespCode3xx;
					if (diffTargetRespCode3xx < 0)
						diffTargetRespCode3xx = -5.0;
					prevTargetRespCode3xx = targetRespCode3xx;
					prevTargetRespCode3xxMap.put(lhs[i], new Double(targetRespCode3xx));
					targetRespCode3xxPerCluster.put(index2, new Double(diffTargetRespCode3xx));
				}
				else if (lhs[i].startsWith("1.30."))
				{
					targetRespCode4xx = getValue(i);
					foundInSnmp3 = 1;
					double diffTargetRespCode4xx = -5.0;
					double prevTargetRespCode4xx = -5.0;
					try
					{
						Double prevLR = (Double)(prevTargetRespCode4xxMap.get(lhs[i]));
						if (prevLR != null)
							prevTargetRespCode4xx = prevLR.doubleValue();
						else
							prevTargetRespCode4xx = -5.0;
					}catch (Exception ee)
					{
						prevTargetRespCode4xx = -5.0;
					}
					if (prevTargetRespCode4xx >= 0.0)
						diffTargetRespCode4xx = targetRespCode4xx - prevTargetRespCode4xx;
					if (diffTargetRespCode4xx < 0)
						diffTargetRespCode4xx = -5.0;
					prevTargetRespCode4xx = targetRespCode4xx;
					prevTargetRespCode4xxMap.put(lhs[i], new Double(targetRespCode4xx));
					targetRespCode4xxPerCluster.put(index2, new Double(diffTargetRespCode4xx));
				}
				else if (lhs[i].startsWith("1.31."))
				{
					targetRespCode5xx = getValue(i);
					foundInSnmp4 = 1;
					double diffTargetRespCode5xx = -5.0;
					double prevTargetRespCode5xx = -5.0;
					try
					{
						Double prevLR = (Double)(prevTargetRespCode5xxMap.get(lhs[i]));
						if (prevLR != null)
							prevTargetRespCode5xx = prevLR.doubleValue();
						else
							prevTargetRespCode5xx = -5.0;
					}catch (Exception ee)
					{
						prevTargetRespCode5xx = -5.0;
					}
					if (prevTargetRespCode5xx >= 0.0)
						diffTargetRespCode5xx = targetRespCode5xx - prevTargetRespCode5xx;
					if (diffTargetRespCode5xx < 0)
						diffTargetRespCode5xx = -5.0;
					prevTargetRespCode5xx = targetRespCode5xx;
					prevTargetRespCode5xxMap.put(lhs[i], new Double(targetRespCode5xx));
					targetRespCode5xxPerCluster.put(index2, new Double(diffTargetRespCode5xx));
				}
			}
		}

		// clear previous iteration records.
		if (foundInSnmp1 == 0)
			prevListenReqActiveMap = new Hashtable(); 
		// A column missing from this walk loses its baseline, so when it comes back its first poll
		// reports -5.0 instead of a difference over the gap.
		if (foundInSnmp2 == 0)
		 prevTargetRespCode3xxMap = new Hashtable();
		if (foundInSnmp3 == 0)
			prevTargetRespCode4xxMap = new Hashtable(); 
		if (foundInSnmp4 == 0)
			prevTargetRespCode5xxMap = new Hashtable();
		
		// One row per discovered cluster, in the order active, 3xx, 4xx, 5xx; a cluster with no
		// entry in a table gets -5 in that slot.
		Enumeration keys = indexToName.keys();
		while(keys.hasMoreElements())
		{
			aList = null;
			String appId = (String)keys.nextElement();
			String appName = (String)indexToName.get(appId);

			
			aList = new ArrayList();
			Double val = (Double)listenReqActivePerCluster.get(appId);
			if (val == null)
				aList.add(new Double(-5));
			else
				aList.add(new Double(val.doubleValue()));
			
			val = (Double)targetRespCode3xxPerCluster.get(appId);
			if (val == null)
				aList.add(new Double(-5));
			else
				aList.add(new Double(val.doubleValue()));

			val = (Double)targetRespCode4xxPerCluster.get(appId);
			if (val == null)
				aList.add(new Double(-5));
			else
				aList.add(new Double(val.doubleValue()));

			val = (Double)targetRespCode5xxPerCluster.get(appId);
			if (val == null)
				aList.add(new Double(-5));
			else
				aList.add(new Double(val.doubleValue()));
			
			// The descriptor is the cleaned cluster name from discovery.
			addNewMeasure(appName, aList);
		}
	}

  /**
   * Polls once a second forever; an interrupted sleep is ignored and the loop goes on.
   */
  public static void main(String[] args)
	{
	  ClusterHttpTest ccTest = new ClusterHttpTest(args);
		do {
		ccTest.computeMeasures(new Hashtable());

	  try
	  {
	  	Thread.sleep(1000);
	  }catch (Exception e)
	  {
		}
	}while(true);
	}
}
