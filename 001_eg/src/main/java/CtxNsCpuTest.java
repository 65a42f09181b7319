import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class CtxNsCpuTest collects all the CPU related metrics from 
 * Citrix NetScaler and reports them as measures.
 **/
public class CtxNsCpuTest extends CtxNsTestBase
{
	/**
	* Constructor
	**/
	public CtxNsCpuTest(String[] args)
	{
		super(args);
		// This test reports per-CPU rows and one "Summary" row, all using the same measure count.
		setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	* This function is to collect the performance measures from the CPU resource of Citrix NetScaler,
	* compute all the performance metrics and report them as measures.
	**/	
	public void computeMeasures(Hashtable env)
	{
		try
		{
			/**
			* Call the collectMetrics() method in the NetScaler base class to 
			* collect all the performance data related to Citrix NetScaler and cache 
			* them, so that they can be used by other test classes. 
			**/
			collectMetrics();

			Hashtable cpuMetricValues = null;

			// Get the cached data to get the performance data for Netscaler Hardware.
			if ((this.systemCpuHash != null) && this.systemCpuHash.containsKey(this.reportingName))
				cpuMetricValues = (Hashtable) this.systemCpuHash.get(this.reportingName);

			if (cpuMetricValues != null && cpuMetricValues.size() > 0)
			{
				/**
				* Using keys to get the list of all resources
				* in the cpuMetricValues hashTable.
				**/
				Enumeration cpuKeys = cpuMetricValues.keys();

				while (cpuKeys.hasMoreElements())
				{
					// get a resource name
					String cpuName = (String) cpuKeys.nextElement();
				
					ArrayList cpuValues = (ArrayList) cpuMetricValues.get(cpuName);

					// Only single-value entries get three -5 values appended, so every reported
					// row has four values. Entries of any other size are not reported. The cached
					// list itself is modified, so once it has grown it is not reported again.
					if (cpuValues != null && cpuValues.size() == 1)
					{
						cpuValues.add(new Double(-5));
						cpuValues.add(new Double(-5));
						cpuValues.add(new Double(-5));
						addNewMeasure(cpuName,cpuValues);
					}
				}
			}

			// Calculate average metrics
			// Get the cached data to get the system performance data of Netscaler.
			if ((this.systemHash != null) && this.systemHash.containsKey(this.reportingName))
				cpuMetricValues = (Hashtable) this.systemHash.get(this.reportingName);

			if (cpuMetricValues == null || cpuMetricValues.size() == 0)
				return;

			// Get the measurement values
			double cpuUsagePctval= ((Double)cpuMetricValues.get("cpuUsagePct")).doubleValue();
			double mgmtCpuUsagePctval= ((Double)cpuMetricValues.get("mgmtCpuUsagePct")).doubleValue();
			double packetCpuUsagePctval= ((Double)cpuMetricValues.get("packetCpuUsagePct")).doubleValue();
			double numCpusval= ((Double)cpuMetricValues.get("numCpus")).doubleValue();

		
			// A percentage above 100 is treated as invalid and replaced with -5 before rounding.
			if(cpuUsagePctval > 100)
				cpuUsagePctval=-5;
			if(mgmtCpuUsagePctval > 100)
				mgmtCpuUsagePctval=-5;
			if(packetCpuUsagePctval > 100)
				packetCpuUsagePctval=-5;					
				
			double tempcpuUsagePct = getParseDoubleValue(cpuUsagePctval,2); 
			double tempmgmtCpuUsagePct = getParseDoubleValue(mgmtCpuUsagePctval,2);
			double temppacketCpuUsagePct = getParseDoubleValue(packetCpuUsagePctval,2);
		
			// Create an ArrayList to store the performance measures of this test.
			ArrayList averageStatsList = new ArrayList();
			averageStatsList.add(new Double(tempcpuUsagePct));
			averageStatsList.add(new Double(tempmgmtCpuUsagePct));
			averageStatsList.add(new Double(temppacketCpuUsagePct));
			// numCpus is reported as it is, without rounding.
			averageStatsList.add(new Double(numCpusval));

			// Add the measures of this test
			addNewMeasure("Summary", averageStatsList);
		}
		catch(Exception e)
		{
			/**
			* If the test fails, the test should not throw an exception. Instead,
			* an error measure should be sent from the test.
			**/
			System.out.println("[CtxNsCpuTest] Exception occured while calling the computeMeasures method " + e);
			
			//Adding the Error Message in the Error File
			logToErrorFile("ERROR", "CtxNsCpuTest", EgInstallInfo.getStackTraceAsString(e));
			
			e.printStackTrace();
		}
	}
}
