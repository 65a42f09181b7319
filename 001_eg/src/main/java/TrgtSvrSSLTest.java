/*
 * Polls an SNMP table of SSL virtual server counters and reports, per discovered instance, how
 * many new and how many reused sessions occurred since the previous poll. computeMeasures
 * rediscovers instance names through discoverClusters on its first call and every twelfth call
 * after. It then walks the counter table, turns each raw counter into a delta against the value
 * kept from the last call, and hands one two-value list per instance to addNewMeasure. The
 * previous-value maps persist between calls on the same object, so deltas only become non-negative
 * from the second poll onward.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Description   : TrgtSvrSSLTest.java
 *                 Implementation class for Session Test.
 *                 This class will return SSL New Sessions and Reused Sessions of SSL virtual Server in a target.
 **/
public class TrgtSvrSSLTest extends EgSnmpGenericTest
{
	/* OIDs to discover INSTANCES of SSL Virtual Server Configured. */
	private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.5.1.1.2";
	private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.5.1.1.1";

	/* OID for table from which measures of each instance is collected. */
	private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.5.3";

	/**
	 * Two values per instance, added in the order new sessions, reused sessions.
	 */
	private static int numMeasures = 2;
	private int numClusters;
	/**
	 * Counts calls between rediscoveries. Discovery runs when it is 0, and it wraps back to 0 on
	 * reaching discCount, so names are refreshed on calls 1, 13, 25 and so on.
	 */
	private int count = 0;
	private int discCount = 12;

	/**
	 * Maps the row identifier returned by the name walk to the cleaned display name; it is rebuilt
	 * on each discovery.
	 */
	private Hashtable indexToName = new Hashtable();

	/**
	 * Raw counters from the previous poll, keyed by the full row identifier, needed to compute the
	 * next delta.
	 */
	private Hashtable prevNewSessionsMap = new Hashtable();
	private Hashtable prevReusedSessionsMap = new Hashtable();

	/** Constructor : Call to superclass EgSnmpGenericTest's constructor. */
	public TrgtSvrSSLTest(String args[])
	{
		super(args);
		isSnmpV2 = true;
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true; 
	}

	/**
	 * Parses the string at this position of rhs from the latest walk; any failure, including a bad
	 * index or non-numeric text, yields -5.
	 */
	private double getValue(int index)
	{
		double retVal = -5;
		try
		{
	 		retVal = Double.parseDouble(rhs[index]);
		}
		catch(Exception e)
		{
		}
		return retVal;
	}

	/**
	 * Replaces the name map with the result of a fresh walk. If the walk fails or returns nothing,
	 * the map stays empty, which makes computeMeasures skip the poll.
	 */
	private void discoverClusters()
	{
		indexToName = new Hashtable();
		boolean isRun = runSnmpCmdForOid(OID_clusterName);
		if(isRun && (rhs != null) && (rhs.length > 0))
		{
			for(int i=0;i<rhs.length;i++)
			{
				// Quote characters become spaces before trimming, so quotes at either end vanish
				// while quotes inside a name turn into spaces.
				rhs[i] = rhs[i].replace('\"',' ').trim();
				rhs[i] = rhs[i].replace('\'',' ').trim();
				// Keys are stored exactly as the walk returns them; the reporting loop finds
				// values only when a key equals the text after the last dot of a table row.
				indexToName.put(lhs[i], rhs[i]);
			}
		}
		System.out.println(indexToName);
	}

	public void computeMeasures(Hashtable params)
	{
		double newSessions= -5;
		double reusedSessions = -5;
		double currNew = -5;
		double currReused = -5;
		boolean isNewPresent = false;
		boolean isReusedPresent = false;
		Hashtable newSessionsMap = new Hashtable();
		Hashtable reusedSessionsMap = new Hashtable();

		if(count == 0)
			discoverClusters();
		count++;
		if(count == discCount)
			count = 0;
		// With no known instances the previous counters are dropped too, so the next delta starts
		// over instead of spanning the gap.
		if(indexToName.size() == 0)
		{
			prevNewSessionsMap = new Hashtable();
			prevReusedSessionsMap = new Hashtable();
			return;
		}

		boolean isRun = runSnmpCmdForOid(OID_clusterTable);
		if(isRun)
		{
			for(int i=0;i<lhs.length;i++)
			{
				// The instance index is the text after the final dot, e.g. "1.5.3" gives "3"; a
				// row with no dot past position 0 gets an empty index.
				int inx = lhs[i].lastIndexOf('.');
				String instanceIndex = "";
				if(inx > 0)
					instanceIndex = lhs[i].substring(inx+1, lhs[i].length());
				
				// Rows whose identifier begins with "1.5." carry the new-session counter and rows
				// beginning "1.6." the reused-session counter; other rows are ignored.
				if(lhs[i].startsWith("1.5."))
				{
					isNewPresent = true;
					currNew = getValue(i);
					double prevNew;
					try
					{
						Double dd = (Double)prevNewSessionsMap.get(lhs[i]);
						if(dd == null)
							prevNew = -5;
						else
							prevNew = dd.doubleValue();
					}
					catch(Exception e)
					{
						prevNew = -5;
					}
					// Delta against the previous poll; -5 when unknown or the counter went back
					newSessions = -5;
					if(prevNew >= 0)
					{
						// For example, previous 100 and current 130 give 30, while current 90
						// gives -5.
						double diff = currNew - prevNew;
						if(diff < 0)
							newSessions = -5;
						else
							newSessions = diff;
					}
					// The raw value is stored even when the delta was -5, so the following poll
					// computes a normal delta again.
					prevNewSessionsMap.put(lhs[i],new Double(currNew));
					newSessionsMap.put(instanceIndex, new Double(newSessions));
				}
				else if(lhs[i].startsWith("1.6."))
				{
					isReusedPresent = true;
					currReused = getValue(i);					
					double prevReused;
					try
					{
						Double dd = (Double)prevReusedSessionsMap.get(lhs[i]);
						if(dd == null)
							prevReused = -5;
						else
							prevReused = dd.doubleValue();
					}
					catch(Exception e)
					{
						prevReused = -5;
					}
					reusedSessions = -5;
					if(prevReused >= 0)
					{
						double diff = currReused - prevReused;
						if(diff < 0)
							reusedSessions = -5;
						else
							reusedSessions = diff;
					}
					prevReusedSessionsMap.put(lhs[i],new Double(currReused));
					reusedSessionsMap.put(instanceIndex, new Double(reusedSessions));
				}
			}
		}
		// If a column was absent from this walk, its stored counters are discarded, so stale
		// values are never compared with a later poll.
		if(!isNewPresent)
		{
			prevNewSessionsMap = new Hashtable();
		}
		if(!isReusedPresent)
		{
			prevReusedSessionsMap = new Hashtable();
		}
		// Every discovered instance is reported, including ones with no row in this poll, which
		// get -5 for each missing value.
		Enumeration enu = indexToName.keys();
		while(enu.hasMoreElements())
		{
			Double dd = null;
			String instanceIndex = (String)enu.nextElement();
			String instanceName = (String)indexToName.get(instanceIndex);

			ArrayList sslMetricsList = new ArrayList();
			dd  = (Double) newSessionsMap.get(instanceIndex);
			if(dd == null)
				sslMetricsList.add(new Double(-5.0));
			else
				sslMetricsList.add(new Double(dd.doubleValue()));

			dd  = (Double) reusedSessionsMap.get(instanceIndex);
			if(dd == null)
				sslMetricsList.add(new Double(-5.0));
			else
				sslMetricsList.add(new Double(dd.doubleValue()));

			addNewMeasure(instanceName, sslMetricsList);

		}

	}

	public static void main(String args[])
	{
		TrgtSvrSSLTest test = new TrgtSvrSSLTest(args);
		test.computeMeasures(new Hashtable());
	}
}
