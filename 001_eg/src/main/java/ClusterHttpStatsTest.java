/*
 * Polls an SNMP cluster table and reports four values per cluster: the active listen-request count
 * as read, and the per-poll increase of the total, GET and POST listen-request counters. Cluster
 * names are rediscovered on the first call and every twelfth call after it, and rows are matched
 * to clusters by the last component of each row's lhs. Raw counter values are kept between calls
 * in maps keyed by the full lhs string so each poll can subtract the previous one. -5.0 marks any
 * value that could not be read or derived. main repeats the poll once a second without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class  ClusterHttpStatsTest extends EgSnmpGenericTest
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
	 * Last raw counter per table row, keyed by the full lhs string, used as the baseline for the
	 * next poll's difference.
	 */
	private Hashtable prevHTTPStatsListenReqTotalMap = new Hashtable();
	private Hashtable prevHTTPStatsListenGETReqMap = new Hashtable();
	private Hashtable prevHTTPStatsListenPOSTReqMap = new Hashtable();
	private Hashtable indexToName = new Hashtable();
	
	public ClusterHttpStatsTest(String[] args)
	{
		super(args);
		isSnmpV2 = true;
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
	}
	/**
	 * Parses rhs[index] as a number; unparsable text or an index outside rhs gives -5.0.
	 */
	private double getValue(int index)
	{
		double result = -5.0;
		try{
			result = Double.parseDouble(rhs[index]);
		}catch (Exception ex)
		{
			ex.printStackTrace();
			result = -5.0;
		}
		return result;
	}
	/**
	 * Builds a fresh map on each call, so clusters no longer listed drop out; if the name walk
	 * fails the map stays empty. Keys are the lhs strings of the walk, values the names.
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
					// Quotes become spaces and are trimmed away, so "\"web\"" becomes "web".
					rhs[i] = rhs[i].replace('\"', ' ').trim();
					rhs[i] = rhs[i].replace('\'', ' ').trim();

					indexToName.put(lhs[i],rhs[i]);
				}
			}
		}
		System.out.println(indexToName);
	}
	public void computeMeasures(Hashtable params)
	{
		double httpStatsListenReqActive = -5.0;
		double httpStatsListenReqTotal = -5.0;
		double httpStatsListenGETReq = -5.0;
		double httpStatsListenPOSTReq = -5.0;
		int foundInSnmp0 = 0;
		int foundInSnmp1 = 0;
		int foundInSnmp2 = 0;
		int foundInSnmp3 = 0;
		
		ArrayList aList = null;
		Hashtable httpStatsListenReqActivePerCluster = new Hashtable();
		Hashtable httpStatsListenReqTotPerCluster = new Hashtable();
		Hashtable httpStatsListenGETReqPerCluster   = new Hashtable();
		Hashtable httpStatsListenPOSTReqPerCluster   = new Hashtable();

		if (count == 0)
		{
			discoverClusters();
		}
		count++;
		if (count == discCount)
		{
			count = 0;
		}

		// With no clusters known, all baselines are cleared and no measures are added, so a later
		// poll starts without stale baselines.
		if (indexToName.size() == 0) 
		{
			prevHTTPStatsListenReqTotalMap = new Hashtable();
			prevHTTPStatsListenGETReqMap = new Hashtable(); 
			prevHTTPStatsListenPOSTReqMap = new Hashtable();
			return;
		}
		
		
		if (runSnmpCmdForOid(OID_clusterTable))
		{ 
			for (int i = 0; i < lhs.length; i++)
			{
				// index2 is the text after the last dot, e.g. "1.3.7" gives "7"; with no dot, or a
				// dot only at position 0, it stays "".
				int index = lhs[i].lastIndexOf('.');
				
				String index2 = "";
				if (index > 0)
					index2 = lhs[i].substring(index+1, lhs[i].length());

				// The prefix picks the column: 1.2. active, 1.3. total, 1.4. GET, 1.5. POST; rows
				// with any other prefix are ignored.
				if (lhs[i].startsWith("1.2."))
				{
					// reported as is, not as a difference to the previous poll
					httpStatsListenReqActive = getValue(i);
					foundInSnmp0 = 1;
					if (httpStatsListenReqActive < 0)
						httpStatsListenReqActive = -5.0;
					httpStatsListenReqActivePerCluster.put(index2, new Double(httpStatsListenReqActive));
				}
				else if (lhs[i].startsWith("1.3."))
				{
					httpStatsListenReqTotal = getValue(i);
					foundInSnmp1 = 1;
					double diffListenReq = -5.0;
					double prevHTTPStatsListenReq = -5.0;
					try
					{
						Double prevListenReqObj = (Double)(prevHTTPStatsListenReqTotalMap.get(lhs[i]));
						if (prevListenReqObj != null)
							prevHTTPStatsListenReq = prevListenReqObj.doubleValue();
						else
							prevHTTPStatsListenReq = -5.0;
					}catch (Exception ee)
					{
						prevHTTPStatsListenReq = -5.0;
					}
					// A difference is taken only against a non-negative baseline: previous 100 and
					// current 130 give 30, current 90 gives -10 which becomes -5.0, and no
					// baseline gives -5.0.
					if (prevHTTPStatsListenReq >= 0.0)
						diffListenReq = httpStatsListenReqTotal - prevHTTPStatsListenReq;
					if (diffListenReq < 0)
						diffListenReq = -5.0;
					// The raw value becomes the next baseline even when the difference was -5.0,
					// so after a drop to 90 a following 95 reports 5.
					prevHTTPStatsListenReqTotalMap.put(lhs[i], new Double(httpStatsListenReqTotal));
					httpStatsListenReqTotPerCluster.put(index2, new Double(diffListenReq));
				}
				else if (lhs[i].startsWith("1.4."))
				{
					httpStatsListenGETReq = getValue(i);
					foundInSnmp2 = 1;
					double diffListenGETReq = -5.0;
					double prevHTTPStatsListenGETReq = -5.0;
					try
					{
						Double prevHttpStatsGETReqObj = (Double)(prevHTTPStatsListenGETReqMap.get(lhs[i]));
						if (prevHttpStatsGETReqObj != null)
							prevHTTPStatsListenGETReq = prevHttpStatsGETReqObj.doubleValue();
						else
							prevHTTPStatsListenGETReq = -5.0;
					}catch (Exception ee)
					{
						prevHTTPStatsListenGETReq = -5.0;
					}
					if (prevHTTPStatsListenGETReq >= 0.0)
						diffListenGETReq = httpStatsListenGETReq - prevHTTPStatsListenGETReq;
					if (diffListenGETReq < 0)
						diffListenGETReq = -5.0;
					prevHTTPStatsListenGETReqMap.put(lhs[i], new Double(httpStatsListenGETReq));
					httpStatsListenGETReqPerCluster.put(index2, new Double(diffListenGETReq));
				}
				else if (lhs[i].startsWith("1.5."))
				{
					httpStatsListenPOSTReq = getValue(i);
					foundInSnmp3 = 1;
					double diffListenPOSTReq = -5.0;
					double prevHTTPStatsListenPOSTReq = -5.0;
					try
					{
						Double prevHttpStatsPOSTReqObj = (Double)(prevHTTPStatsListenPOSTReqMap.get(lhs[i]));
						if (prevHttpStatsPOSTReqObj != null)
							prevHTTPStatsListenPOSTReq = prevHttpStatsPOSTReqObj.doubleValue();
						else
							prevHTTPStatsListenPOSTReq = -5.0;
					}catch (Exception ee)
					{
						prevHTTPStatsListenPOSTReq = -5.0;
					}
					if (prevHTTPStatsListenPOSTReq >= 0.0)
						diffListenPOSTReq = httpStatsListenPOSTReq - prevHTTPStatsListenPOSTReq;
					if (diffListenPOSTReq < 0)
						diffListenPOSTReq = -5.0;
					prevHTTPStatsListenPOSTReqMap.put(lhs[i], new Double(httpStatsListenPOSTReq));
					httpStatsListenPOSTReqPerCluster.put(index2, new Double(diffListenPOSTReq));
				}
			}
		}

		if (foundInSnmp0 == 0)
			httpStatsListenReqActivePerCluster = new Hashtable();

		// clear previous iteration records
		if (foundInSnmp1 == 0)
			prevHTTPStatsListenReqTotalMap = new Hashtable(); 
		// A column missing from this walk loses its baseline, so when it comes back its first poll
		// reports -5.0 instead of a difference over the gap.
		if (foundInSnmp2 == 0)
		 prevHTTPStatsListenGETReqMap = new Hashtable();
		if (foundInSnmp3 == 0)
			prevHTTPStatsListenPOSTReqMap = new Hashtable();
		
		// One row per discovered cluster, in the order active, total, GET, POST; a cluster with no
		// entry in a table gets -5 in that slot.
		Enumeration keys = indexToName.keys();
		while(keys.hasMoreElements())
		{
			aList = null;
			String appId = (String)keys.nextElement();
			String appName = (String)indexToName.get(appId);

			
			aList = new ArrayList();
			Double val = (Double)httpStatsListenReqActivePerCluster.get(appId);
			if (val == null)
			aList.add(new Double(-5));
			else
			aList.add(new Double(val.doubleValue()));
			
			val = (Double)httpStatsListenReqTotPerCluster.get(appId);
			if (val == null)
			aList.add(new Double(-5));
			else
			aList.add(new Double(val.doubleValue()));
			
			val = (Double)httpStatsListenGETReqPerCluster.get(appId);
			if (val == null)
			aList.add(new Double(-5));
			else
			aList.add(new Double(val.doubleValue()));
			
			val = (Double)httpStatsListenPOSTReqPerCluster.get(appId);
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
	
	  ClusterHttpStatsTest ccTest = new ClusterHttpStatsTest(args);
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
