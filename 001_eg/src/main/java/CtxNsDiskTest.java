import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The class CtxNsDiskTest collects all the Disk space related metrics from 
 * the Citrix NetScaler and reports them as measures.
 **/
public class CtxNsDiskTest extends CtxNsTestBase
{
	/**
	* Constructor
	**/
	public CtxNsDiskTest(String[] args)
	{
		super(args);
		setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	* This function is to collect the Disk statistics measures from the specified Citrix NetScaler,
	* compute all the performance metrics and report them as measures.
	**/	
	public void computeMeasures(Hashtable env)
	{
		try
		{
			/**
			* Call the collectMetrics() method in CitrixNetScaler base class to 
			* collect all the performance data exposed by Citrix NetScaler and cache 
			* them, so that they can be used by other test classes. 
			**/
			collectMetrics();

			Hashtable diskMetricValues = null;

			// Get the cached data to get the performance data for Netscaler Disk Space performance.
			if ((this.systemHash != null) && this.systemHash.containsKey(this.reportingName))
				diskMetricValues = (Hashtable) this.systemHash.get(this.reportingName);

			if (diskMetricValues == null || diskMetricValues.size() == 0)
				return;

			// Disk0 Stats
			// Get the measurement values
			double disk0Sizeval= ((Double)diskMetricValues.get("disk0Size")).doubleValue();
			double disk0Usedval= ((Double)diskMetricValues.get("disk0Used")).doubleValue();
			// The usage percentage is rounded to two places and capped at 100, for example 100.3
			// is reported as 100.0.
			double disk0PerUsageval = getParseDoubleValue(((Double)diskMetricValues.get("disk0PerUsage")).doubleValue(),2);
			// Values below 100, including negative ones, are left unchanged.
			if(disk0PerUsageval >=100)
				disk0PerUsageval = 100.0;
				
			double disk0Availval= ((Double)diskMetricValues.get("disk0Avail")).doubleValue();
	
			// Add to metricsList
			ArrayList diskStatsList = new ArrayList();
			
								
			// The order of the list is size, used, percentage used, available, and must match the
			// measure definitions.
			diskStatsList.add(new Double(disk0Sizeval));
			diskStatsList.add(new Double(disk0Usedval));
			diskStatsList.add(new Double(disk0PerUsageval));
			diskStatsList.add(new Double(disk0Availval));

			
			// Add the measures of the /flash disk
			addNewMeasure("/flash", diskStatsList);

			// Disk1 Stats
			// Get the measurement values
			double disk1Sizeval= ((Double)diskMetricValues.get("disk1Size")).doubleValue();
			// A missing disk1 key throws after "/flash" has already been added, so only "/var" is
			// lost in that case.
			double disk1Usedval= ((Double)diskMetricValues.get("disk1Used")).doubleValue();
			double disk1PerUsageval = getParseDoubleValue(((Double)diskMetricValues.get("disk1PerUsage")).doubleValue(),2);
			if(disk1PerUsageval >=100)
				disk1PerUsageval = 100.0;
				
			double disk1Availval= ((Double)diskMetricValues.get("disk1Avail")).doubleValue();
	
			// Add to metricsList
			ArrayList disk1StatsList = new ArrayList();
			
			disk1StatsList.add(new Double(disk1Sizeval));
			disk1StatsList.add(new Double(disk1Usedval));
			disk1StatsList.add(new Double(disk1PerUsageval));
			disk1StatsList.add(new Double(disk1Availval));
		
			// Add the measures of the /var disk
			addNewMeasure("/var", disk1StatsList);
		}
		catch(Exception e)
		{
			/**
			* If the test fails, the test should not throw an exception. Instead,
			* an error measure should be sent from the test.
			**/
			System.out.println("[CtxNsDiskTest] Exception occured while calling the computeMeasures method " + e);
            
			//Adding the Error Message in the Error File
			logToErrorFile("ERROR", "CtxNsDiskTest", EgInstallInfo.getStackTraceAsString(e));

			// Failures are written to the console and to the error file, and no measure is added
			// for the failed part.
			e.printStackTrace();
		}
	}
}
