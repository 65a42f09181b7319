/*
 * Reports memory use per pool of a Cisco device from SNMP walks of pool names, validity flags,
 * used bytes and free bytes. executeTest rediscovers the valid pools once every reDiscoveryCount
 * runs and keeps them in validMemoryPoolNames between runs. Each run then fills memoryUsed and
 * memoryFree, and for every pool present in both it reports percent used, used megabytes and free
 * megabytes.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Measures memory utilization for Cisco boxes by scanning the
 * memory pool table (ciscoMemoryPoolTable). On each rediscovery we store the current valid
 * memory pools.  For each pool, the test reports percentage memory used, memory used and memory free.
 * 
 */
public class CiscoMemoryTest extends EgSnmpTest 
{
	private String memPoolNames = ".1.3.6.1.4.1.9.9.48.1.1.1.2";
	private String validMemPoolNames = ".1.3.6.1.4.1.9.9.48.1.1.1.4";
    private String memPoolUsed = ".1.3.6.1.4.1.9.9.48.1.1.1.5";
    private String memPoolFree = ".1.3.6.1.4.1.9.9.48.1.1.1.6";

    private int pctMemoryUsedIndex = 0;
    private int memUsedIndex = 1;
    private int memFreeIndex = 2;
    
    private double pctMemoryUsed = 0;
    private double memUsed = 0;
    private double memFree = 0;
    
    /**
     * Number of runs between pool rediscoveries; reRun counts runs since the last one.
     */
    private int reDiscoveryCount = 12;
    private int reRun = 0;

    private Hashtable validMemoryPoolNames;
    private Hashtable memoryUsed;
    private Hashtable memoryFree;
    
    public static boolean ft = true;
    /**
     * Static count of output fields, read once by the first instance through the ft flag and
     * shared by later ones.
     */
    private static int numMeasures = 1;
    
    public CiscoMemoryTest(String[] args) {
		super(args);
		if(ft) {
		    ft = false;
		    String[] mList = new EgThresholdInfo("agent").
		    getMeasurementsForTest("CiscoMemoryTest");
	
		    if(mList != null) {
		    	numMeasures = mList.length;
		    	mList = null;
		    }
		}
		numOutputFields = numMeasures;
    }
    
    public static void main(String args[])
	{
    	CiscoMemoryTest ti = new CiscoMemoryTest(args);
		ti.executeTest();
	}
    
    public boolean executeTest()
	{
    	initTest();
    	
    	// Discovery happens when reRun is 0, which with a count of 12 means runs 1, 13, 25 and so
    	// on.
    	if(reRun == 0)
    		findValidMemoryPools();
    	if(validMemoryPoolNames == null || validMemoryPoolNames.size() == 0)
    	{
	    	updateAllResultSets();
	    	// With no valid pools the counter resets, so the next run tries discovery again.
	    	reRun = 0;
    		return true;
    	}
    	
    	reRun++;
    	if(reRun >= reDiscoveryCount)
    		reRun = 0;
    	findMemoryUsed();
    	findMemoryFree();
    	Object poolij1 = null;
    	Enumeration keys = validMemoryPoolNames.keys();
    	while(keys.hasMoreElements())
    	{
    		poolij1 = keys.nextElement();
    		String memoryPoolName = (String)validMemoryPoolNames.get(poolij1);
    		// A pool missing from either the used or the free walk is left out of this run.
    		if(memoryUsed.containsKey(poolij1) && memoryFree.containsKey(poolij1))
    		{
    			double used = Double.parseDouble((String)memoryUsed.get(poolij1));
    			double free = Double.parseDouble((String)memoryFree.get(poolij1));
    			double pctused;
    			// Used plus free of zero gives 0 percent rather than a division by zero.
    			if((used + free) == 0)
    				pctused = 0.0;
    			else
    			    pctused = (used*100) / (used+free);
    			// Bytes to megabytes by 1048576; used 31457280 and free 73400320 give 30.0
    			// percent, 30.0 and 70.0.
    			used = used / (1024*1024);
    			free = free / (1024*1024);

    		    String memPoolMeasureString = siteName + 
    		    siteAndInfoSeparator + 
    		    infoFieldSeparator + 
    		    memoryPoolName;
    		    addValueToResultSet(memPoolMeasureString, pctMemoryUsedIndex, pctused);
    		    // Each extra measure is written only when the configured field count includes its
    		    // column.
    		    if(numOutputFields > 1)
    		    	addValueToResultSet(memPoolMeasureString, memUsedIndex, 
    		    			used);
    		    if(numOutputFields > memFreeIndex)
    		    	addValueToResultSet(memPoolMeasureString, memFreeIndex, free);
    		}
    	}
    	// Per-run tables are discarded, so each run must read fresh used and free values.
    	memoryUsed = null;
    	memoryFree = null;
    	updateAllResultSets();
    	return true;
	}
    public void findValidMemoryPools()
    {
    	validMemoryPoolNames = new Hashtable();
    	if(runSnmpCmdForOid(memPoolNames))
    	{
	    	for(int i = 0; i < lhs.length; i++)
	    	{
	    		validMemoryPoolNames.put(lhs[i], rhs[i]);
	    	}
	    	// Pools whose validity value is not "1" are removed; if this walk fails, every named
	    	// pool is kept.
	    	if(runSnmpCmdForOid(validMemPoolNames))
		    	for(int i = 0; i < lhs.length; i++)
		    	{
		    		if(!rhs[i].equals("1"))
		    			validMemoryPoolNames.remove(lhs[i]);
		    	}
    	}
    }
    public void findMemoryUsed()
    {
    	memoryUsed = new Hashtable();
    	if(runSnmpCmdForOid(memPoolUsed))
    	{
	    	for(int i = 0; i < lhs.length; i++)
	    	{
	    		memoryUsed.put(lhs[i], rhs[i]);
	    	}
    	}
    }
    public void findMemoryFree()
    {
    	memoryFree = new Hashtable();
    	if(runSnmpCmdForOid(memPoolFree))
    	{
	    	for(int i = 0; i < lhs.length; i++)
	    	{
	    		memoryFree.put(lhs[i], rhs[i]);
	    	}
    	}
    }
}
