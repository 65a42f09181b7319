/*
 * Reports a status value for each SSL virtual server instance found by an SNMP name walk.
 * computeMeasures rediscovers names on its first call and every twelfth call after. It then walks
 * the status table, reduces each status row to 0 or 100 keyed by the text after the row's last
 * dot, and passes one single-value list per discovered instance to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Description   : TrgtSvrStatusTest.java
 *                 Implementation class for Status Test.
 *                 This class will return Status of SSL virtual Server in a target.
 *                 
 **/
public class TrgtSvrStatusTest extends EgSnmpGenericTest
{
	/* OIDs to discover INSTANCES of SSL Virtual Server Configured. */
	private static final String OID_clusterOperName = ".1.3.6.1.4.1.6213.2.4.5.4.1.2";
	private static final String OID_clusterOperIndex = ".1.3.6.1.4.1.6213.2.4.5.4.1.1";

	/* OID for table from which measures of each instance is collected. */
	private static final String OID_clusterOperTable = ".1.3.6.1.4.1.6213.2.4.5.4";

	private static int numMeasures = 1;
	private int numClusters;
	private int count = 0;
	/**
	 * Discovery runs whenever count is 0; count wraps to 0 at this value, giving one discovery per
	 * twelve calls.
	 */
	private int discCount = 12;

	private Hashtable indexToName = new Hashtable();

	/** Constructor : Call to superclass EgSnmpGenericTest's constructor. */
	public TrgtSvrStatusTest(String args[])
	{
		super(args);
		isSnmpV2 = true;
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true; 
	}

	/**
	 * Returns -5 when rhs at this position cannot be parsed, which the caller then clamps to 0.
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
	 * Rebuilds the name map from a fresh walk; quote characters in names become spaces and the
	 * ends are trimmed. An empty result makes computeMeasures return before polling.
	 */
	private void discoverClusters()
	{
		indexToName = new Hashtable();
		boolean isRun = runSnmpCmdForOid(OID_clusterOperName);
		if(isRun && (rhs != null) && (rhs.length > 0))
		{
			for(int i=0;i<rhs.length;i++)
			{
				rhs[i] = rhs[i].replace('\"',' ').trim();
				rhs[i] = rhs[i].replace('\'',' ').trim();
				indexToName.put(lhs[i], rhs[i]);
			}
		}
		System.out.println(indexToName);
	}

	public void computeMeasures(Hashtable params)
	{
		double status = 0;
		Hashtable statusMap = new Hashtable();

		if(count == 0)
			discoverClusters();
		count++;
		if(count == discCount)
			count = 0;
		if(indexToName.size() == 0)
			return;

		boolean isRun = runSnmpCmdForOid(OID_clusterOperTable);
		if(isRun)
		{
			for(int i=0;i<lhs.length;i++)
			{
				int inx = lhs[i].lastIndexOf('.');
				String instanceIndex = "";
				if(inx > 0)
					instanceIndex = lhs[i].substring(inx+1, lhs[i].length());
				
				if(lhs[i].startsWith("1.5."))
				{
					// Values below 0, including the -5 parse fallback, become 0, and values of 1
					// or more become 100. For example, 2 gives 100, while 0.5 would pass through
					// unchanged.
					status = getValue(i);
					if(status < 0)
						status = 0;
					if(status >= 1)
						status = 100;
					statusMap.put(instanceIndex, new Double(status));
				}
			}
		}

		Enumeration enu = indexToName.keys();
		while(enu.hasMoreElements())
		{
			Double dd = null;
			String instanceIndex = (String)enu.nextElement();
			String instanceName = (String)indexToName.get(instanceIndex);

			ArrayList sslMetricsList = new ArrayList();
			dd  = (Double) statusMap.get(instanceIndex);
			// Instances with no status row in this walk are reported as -5.
			if(dd == null)
				sslMetricsList.add(new Double(-5.0));
			else
				sslMetricsList.add(new Double(dd.doubleValue()));

			addNewMeasure(instanceName, sslMetricsList);

		}

	}

	public static void main(String args[])
	{
		TrgtSvrStatusTest test = new TrgtSvrStatusTest(args);
		test.computeMeasures(new Hashtable());
	}
}
