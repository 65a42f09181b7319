import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Disk test that turns user-set thresholds into busy and slow disk measures plus one measure per
 * physical disk; the three public tables hold drilldown data read by NAUSDDiskTest_DD.
 */
public class NAUSDDiskTest extends NAUSDDiskBase
{
        private String userbusy = new String("");
	private String readlat = new String("");
	private String writelat = new String("");
	private static final int measureCount = 12;

        /**
         * -1 means the threshold is unset or unparseable; computeMeasures skips the matching
         * summary measure when the value is below zero.
         */
        double userbusyval = -1;
        double readlatval = -1;
        double writelatval = -1;
//Hashtable which stores the values and its arraylist

        public Hashtable busy_dd  = new Hashtable();
        public Hashtable read  = new Hashtable();
        public Hashtable write   = new Hashtable();


	public NAUSDDiskTest(String userInput[])
	{
		super(userInput);
		userbusy = getValueForParam("Disk_busy_threshold(%)");// retrieves value configured by the user
		readlat = getValueForParam("read_latency_threshold(Millisecs)");// retrieves value configured by the user
		writelat = getValueForParam("write_latency_threshold(Millisecs)");// retrieves value configured by the user
		printOut("DEBUG","disk busy threshold = "+userbusy+" and read latency threshold = "+readlat+" and write latency threshold = "+writelat);
        	
                // An empty, null or non-numeric threshold leaves the value at -1 rather than
                // failing construction.
                if(userbusy != null && userbusy.length()>0)
	        {
		   try
		   {
                   userbusyval = (Double.parseDouble(userbusy));
		   }catch(Exception e)
		   {
                   userbusyval = -1;
		   }
	        }
		
		if(readlat != null && readlat.length()>0)
	        {
		   try
		   {
                       readlatval = (Double.parseDouble(readlat));
		   }catch(Exception e)
		   {
                       readlatval = -1;
		   }
	        }

		if(writelat != null && writelat.length()>0)
	        {
		   try
		   {
                       writelatval = (Double.parseDouble(writelat));
		   }catch(Exception e)
		   {
                       writelatval = -1;
		   }
	        }

		setMeasureCount(measureCount);
	}

	/**
	 * Builds measures from the base class disk details; params is not read here.
	 */
	public void computeMeasures(Hashtable params)
	{       
                collectMetrics();                                         // Calls collect metrics in the base class
		Hashtable disksData = getDiskDetails(userbusyval,readlatval,writelatval); // Gets the details for all physical disks

                // ht_physicaldisk, busy_dd, read and write are all looked up by reportingName, so
                // this must run after collectMetrics fills the base class tables.
                Hashtable ht_physicaldisk  = (Hashtable)ht_FullInf0.get(reportingName);//stores the measure name and unique key of each physical disk
                busy_dd = (Hashtable)Diskbusy_dd.get(reportingName); //holds  the arraylist of keys and its maximum corrosponding values//
                read = (Hashtable)Diskread_dd.get(reportingName); //holds the arraylist of keys and its maximum corrosponding values//
                write =   (Hashtable)Diskwrite_dd.get(reportingName);//holds the arraylist of keys and its maximum corrosponding value//

		// An empty or null result adds no measures at all, not even the summaries.
		if(disksData != null && disksData.size() > 0)
		{
			
			// The enumeration is taken before the summary keys are read, but those keys are
			// filtered out in the loop below.
			Enumeration keysData = disksData.keys();//enumerate the phydisk count-threshold value
			String keyStr = "";
			String key = "",lat_key="";
                       	ArrayList disks = null;
			disks = (ArrayList)disksData.get("Busy Disks"); //get the arraylist belonging to key Busy disks//
			// A summary measure is added only when its threshold was configured and at least one
			// disk is listed under it.
			if(userbusyval>=0 && disks!=null && disks.size() > 0)
                        {
				printOut("DEBUG","Adding busy disks measure : "+disks.toString());
                                addNewMeasure("Busy Disks",disks);//add the measure : key value//
                        }
			
			disks = (ArrayList)disksData.get("Slow(read) Disks");
			if(readlatval>=0 && disks!=null && disks.size() > 0)
			{
				printOut("DEBUG","Adding slow read disks measure : "+disks.toString());
				addNewMeasure("Slow(read) Disks",disks);
			}

			disks = (ArrayList)disksData.get("Slow(write) Disks");
			if(writelatval >= 0 && disks!=null && disks.size() > 0)
			{
				printOut("DEBUG","Adding slow write disks measure : "+disks.toString());
				addNewMeasure("Slow(write) Disks",disks);
			}

                        int addedCount = 0;

			while(keysData.hasMoreElements())
			{
                            ArrayList measureList = new ArrayList();
			    key = (String)keysData.nextElement(); // get the next key from the disksData
			    
			    // Every key other than the three summary names is taken as a physical disk name.
			    if(!key.equalsIgnoreCase("Busy Disks") && !key.equalsIgnoreCase("Slow(read) Disks")&&!key.equalsIgnoreCase("Slow(write) Disks"))
		            {
			        // If ht_physicaldisk has no entry for the disk, uniqkey is null and that null
			        // is passed to addNewMeasure as the measure key.
			        String uniqkey = (String)ht_physicaldisk.get(key); //get the uniquekey from the ht_physicalDisk belonging to the key from disksData// 
				measureList = (ArrayList)disksData.get(key); //get the arraylist belonging to key//

			        addNewMeasure(uniqkey,measureList);//add each phy disk to be added to the measure : uniquekey and key value//
                                addedCount++;
			    }

			}
                     printOut("DEBUG","Added measures for "+addedCount+" disks."); 
		}
		
	}

	/**
	 * Drops the drilldown tables so data from one run is not served after the test is freed.
	 */
	public void freeTest()
	{
          busy_dd = new Hashtable();
          read = new Hashtable();
          write  = new Hashtable();
	}

	/**
	 * Standalone run: polls every 10 seconds without end and ignores every exception.
	 */
	public static void main(String[] args)
	{
		NAUSDDiskTest udt = new NAUSDDiskTest(args);
		while(true)
		{
			try
			{
				Thread.sleep(10000);
				udt.computeMeasures(new Hashtable());
			}catch(Exception e){}
		}
	}
}
