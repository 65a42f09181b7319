import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Test class to measure overall Smart Agent statistics.   
 */
class EgAgentOverviewTest extends GenericTest 
{
	
	String d2;
	boolean isFirstTime = true;
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	public EgAgentOverviewTest(String[] args) 
	{
		super(args);
		// Creating this test marks agent self-monitoring as enabled.
		EgMainAgent.is_eGAgentMonitoringEnabled = true;
		setMeasureCount(measureCount);
	}
	
	public void  freeTest() 
	{ 
		d2 = null;
	}
	
	public void computeMeasures(Hashtable params) 
	{
		if( isFirstTime )//the first run reports nothing
		{
			isFirstTime = false;
			return;
		}
		
		double testCount = -5.0;

		// Measure order: test count, data file count, data size in MB, upload-within-period flag,
		// last update time in seconds.
		addNewMeasure(getSize(getTestCount(EgMainAgent.ht_AgentSelfTestInfo)));
		
	}
	public static void main(String[] args)
	{
		EgAgentOverviewTest test = new EgAgentOverviewTest(args);
		test.computeMeasures(new Hashtable());
	}
	/** 
	 * Returns total number of tests.
	 */
	private int getTestCount(Hashtable ht_AgentSelfTestInfo)
	{
		// Counts the keys, excluding EgDummyTest and names ending in "_cf".
		if ( ht_AgentSelfTestInfo == null || 
			(ht_AgentSelfTestInfo.size() == 0) ) return 0;
			
		
		int count = 0;
		String testName = null;
		if(ht_AgentSelfTestInfo==null)  return count;
		else {
			Enumeration en = ht_AgentSelfTestInfo.keys();
			while ( en.hasMoreElements() ) 
			{
				testName = (String) en.nextElement();
				if(testName.equalsIgnoreCase("EgDummyTest")) continue;
				//excluding *_cf entries from the test list
				else if(testName.endsWith("_cf")) continue;
				else count ++;
			}
		}
		return count;
	}		
	
	/** 
	 * Returns the test count, the number and total size in MB of the files in the
	 * Smart Agent data directory, whether the last successful upload lies within
	 * the measure period, and the last upload update time in seconds.
	 */
	public  ArrayList getSize(double testCount)
	{
		int counter = 0;
		File dir = new File(EgInstallInfo.getInstallDir() + "/agent/data");
		double  size = 0.0;
		double mbytes = 0.0;
		if(dir.isDirectory())
		{
			File[] d = dir.listFiles();
			for(int i=0;i<d.length;i++)
			{
				// Skips the EgDummyTest entry. Every other entry adds its length to the size.
				if(!d[i].getName().equalsIgnoreCase("EgDummyTest")) 
				{
					size = size + d[i].length();
					counter ++;
				}
			}
			//converting to MB
			mbytes = size/1048576 ;	
		}
		long lastUploadTime = EgMgrUpload.lastSuccessfulUploadTime;
		long l1 = System.currentTimeMillis();
		d2 = dateInfo.egetDate(lastUploadTime);
		long diff = l1 - lastUploadTime;
		int i2 = 0;
		// i2 is 1 when the last successful upload lies within measurePeriod, else 0.
		if(diff > measurePeriod)
		{
			i2 = 0;		
		}
		else i2 = 1;
		// Converts milliseconds to seconds.
		double dtimediff = EgMgrUpload.lastUpdateTime/1000.0 ;
			
		ArrayList al = new ArrayList();
		al.add(new Double(testCount));
		al.add(new Double(counter));
		al.add(new Double(mbytes));
		al.add(new Double(i2));
		al.add(new Double(dtimediff));

		return al;
	}
}
