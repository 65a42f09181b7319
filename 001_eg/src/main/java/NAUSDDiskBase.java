/*
 * Gathers disk, raid-group and ungrouped-disk metrics from a storage controller through ONTAPI
 * calls and publishes them into static Hashtables keyed by reportingName, so every instance with
 * the same reportingName reads and overwrites the same entries. collectMetrics, under a class-wide
 * lock, calls getDiskList when the time since the stored lastTime reaches 0.9 of measurePeriod.
 * getDiskList fills per-disk status, per-group totals, ungrouped-disk counts and detail rows for
 * prefailed and replacing disks. getraidDetails and getDiskDetails build their results from those
 * tables, so they return empty tables for a reportingName until getDiskList has stored data for
 * it. getDiskDetails also keeps the previous performance sample per reportingName and turns
 * counter differences into busy percentages and latencies, so real rates appear only from its
 * second call onward.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * getConnection, execONTAPI, closeConnection, printOut, reportingName, measurePeriod and NADbl are
 * not declared here and come from the superclass chain.
 */
public class NAUSDDiskBase extends NAUSDBase 
{

    private boolean connOk = false;
    /**
     * Set to true at the start of every getDiskDetails call.
     */
    private boolean getInstancesList = false;
 	/**
 	 * Milliseconds of the last disk-list refresh as loaded from lastTimeHash; it starts at 0, so
 	 * the first elapsed-time check in collectMetrics measures from the epoch.
 	 */
 	private long lastTime = 0;
    /**
     * Used only as the monitor in collectMetrics; being static, it serialises that method across
     * all instances, and creating it with new keeps it a separate object from the interned
     * literal.
     */
    private static String nausdDiskBase = new String ("NAUSD_Disk");

    /**
     * Counters requested for each disk instance in getDiskDetails; display_name is also passed on
     * its own as the key counter in the getPerfInstance calls.
     */
    private static String counters[] = new String[] {
        "display_name",
        "total_transfers",
        "user_reads",
        "user_read_latency",
        "user_writes",
        "user_write_latency",
        "disk_busy",
        "user_read_blocks",
        "user_write_blocks",
        "base_for_disk_busy",
    };
    
     /**
      * Per reportingName, a shallow clone of the last performance rows table, which the next
      * getDiskDetails call diffs against.
      */
     private static Hashtable ht_prevperf = new Hashtable ();
	 /**
	  * Per reportingName: disk name to [raid state code, NA, physical space, NA, NA], written by
	  * getDiskList and read by getDiskDetails.
	  */
	 private static Hashtable ht_Disk = new Hashtable ();
	 /**
	  * Per reportingName: disk name to an aggregate/plex/raid-group/disk path with no leading
	  * slash.
	  */
	 public static Hashtable ht_FullInf0 = new Hashtable ();
     /**
      * Per reportingName: "/aggr/plex/rg" key to [prefailed count, replacing count, summed
      * physical space], read by getraidDetails.
      */
     private static Hashtable ht_raid = new Hashtable ();
     /**
      * Per reportingName: [zeroed count, offline count, broken count, average media-scrub
      * percentage] for disks outside any raid group.
      */
     protected static Hashtable ht_ungrouped = new Hashtable ();
     /**
      * Per reportingName: three row lists (zeroed, offline, broken) of fieldSep-joined strings.
      */
     protected static Hashtable ungrouped_dd= new Hashtable();
        /**
         * Per reportingName: group key to rows of disk, copy destination and copy percent for
         * prefailed disks; raidReplace_dd holds the same for disks being replaced.
         */
        public static Hashtable raidFail_dd= new Hashtable();
        public static Hashtable raidReplace_dd= new Hashtable();
        /**
         * Per reportingName detail tables from getDDList for the busy, slow-read and slow-write
         * rankings in getDiskDetails.
         */
        public static Hashtable Diskbusy_dd= new Hashtable();
        public static Hashtable Diskread_dd= new Hashtable();
        public static Hashtable Diskwrite_dd= new Hashtable();
    	/**
    	 * reportingName to lastTime as a Long.
    	 */
    	private static Hashtable lastTimeHash = new Hashtable ();
	    /**
	     * Separator placed between the fields of detail rows; the empty value marks it as not yet
	     * loaded.
	     */
	    private static String fieldSep = new String ("");
	    /**
	     * Monitor for the one-time load of fieldSep.
	     */
	    private static String sync0 = new String("x");

    public NAUSDDiskBase(String args[]) 
    {
        super(args);
        // Stores lastTime, still 0 here, under this reportingName, replacing any entry an earlier
        // instance with the same name left.
        fillObjects();
        
		// The separator is shared by all instances; initialize it only once
		if (fieldSep.length() == 0)
		{
			synchronized (sync0)
			{
				// Checked again under the lock so that two constructors that both passed the first
				// check load the separator only once.
				if (fieldSep.length() == 0)
				{
				    EgTesterInfo ei = new EgTesterInfo ("agent");
				    fieldSep = ei.getDDSeparator1();
	    		}
			}
		}
    }

	public void collectMetrics ()
	{
		// The lock is static, so collection for every instance and every reportingName runs one at
		// a time.
		synchronized (nausdDiskBase)
		{
			// Reloads lastTime from the shared table before the elapsed-time test.
			getObjects ();
			boolean getInstances = false;
			// Elapsed milliseconds are compared with 90% of measurePeriod; for example, with
			// measurePeriod 300000 the disk list is fetched once 270000 ms have passed since
			// lastTime.
			if (System.currentTimeMillis() - lastTime >= 0.9*measurePeriod)
			{
				getInstances = true;
				// fillObjects runs before lastTime is updated below, so it stores the value that
				// getObjects just loaded.
				fillObjects ();
			}
			if (getInstances)
			{
				getDiskList();
				lastTime = System.currentTimeMillis();
			}
		}

	}
	
	private void fillObjects ()
    {
        lastTimeHash.put (reportingName, new Long (lastTime));
    }
	
	private void getObjects ()
    {
        // The cast unboxes the stored Long, so a missing entry throws NullPointerException; the
        // constructor's fillObjects must have run for this reportingName first.
        lastTime = (Long) lastTimeHash.get (reportingName);
    }

/**
 * Fetches disk-list-info over one connection and sends each disk down either the ungrouped path or
 * the raid-group path. It then publishes the results to the static tables under reportingName and
 * closes the connection; getMediaScrub reuses that same connection before the close.
 */
protected void getDiskList ()
{

    Hashtable raidStatus = new Hashtable();
	Hashtable diskStatusHash = new Hashtable();
	Hashtable raidpfailht = new Hashtable();
	Hashtable raidreplaceht = new Hashtable();
	Hashtable FullInformationht = new Hashtable();
	ArrayList diskStatus = new ArrayList();
    ArrayList ungroupedStatus = new ArrayList ();
	

 	NaServer s;
	    // With no connection nothing is fetched, and every shared table keeps its previous
	    // contents.
	    if ((s = getConnection()) == null)
	        return;
    NaElement xi4 = new NaElement("disk-list-info");
    NaElement xi5 = execONTAPI(s,xi4);
    if (xi5 == null)
    {
	// A failed call closes the connection before returning, again leaving earlier results in
	// place.
	closeConnection (s);
	return;
    }
// The disk rows sit under disk-details, one child element per disk.
xi5 = xi5.getChildByName("disk-details");
    List diskDetailsList = xi5.getChildren();
    printOut ("DEBUG", "Disk list size is " + diskDetailsList.size());
	String diskname = "";

	String serial = "";
	String physicalSpaceStr = "";
	String raidStateStr = "";
	String raidgroup = "";
	String aggrname = "";
	String plexstr = "";
	String isPrefailedstr = "";
	String isreplacing = "";
	String copydest = "";
 	String copyper = "";
	String zeroing = "";
	String isOffline = "";
	String brokendetailsstr = "";
	String growndeflistcountstr = "";

    ArrayList zeroeddiskslist = new ArrayList();
    ArrayList offlinediskslist = new ArrayList();
    ArrayList brokendiskslist = new ArrayList();
	ArrayList dd_rows = new ArrayList();

	int zeroeddiskscount = 0;
    int offlinediskscount = 0;
    int breoknediskscount = 0;

	double rp=-5;
	double db=-5;
	double rb=-5;
	double wb=-5;

// Declared outside the loop, so a disk without is-prefailed or is-replacing keeps the value set by
// an earlier disk.
int isPrefailed = 0;
int isreplacingint = 0;


for(Iterator it = diskDetailsList.iterator(); it.hasNext();)
{
    NaElement xi = (NaElement)it.next();
	diskname = xi.getChildContent("name");

    serial = xi.getChildContent("serial-number");	
	physicalSpaceStr = xi.getChildContent("physical-space");	
	raidStateStr = xi.getChildContent("raid-state");
    raidgroup = xi.getChildContent("raid-group");	
	aggrname = xi.getChildContent("aggregate");	
	plexstr = xi.getChildContent("plex");	
	isPrefailedstr = xi.getChildContent("is-prefailed");	
	isreplacing = xi.getChildContent("is-replacing");	
	brokendetailsstr = xi.getChildContent("broken-details");
	growndeflistcountstr = xi.getChildContent("grown-defect-list-count");

	copydest = xi.getChildContent("copy-destination");	
	copyper = xi.getChildContent("copy-percent");	

	// Disks outside any raid group are reported as ungrouped
	if (raidgroup == null || raidgroup.length() == 0)
	{
    // is-zeroed is read as an int with 0 as the default; any positive value counts the disk as
    // zeroed and adds a row of its name, serial and that value.
    int iii = xi.getChildIntValue("is-zeroed", 0);
    zeroing = String.valueOf(iii);
    if(iii > 0)
   {
       zeroeddiskslist.add(diskname+fieldSep+serial+fieldSep+zeroing);
	   zeroeddiskscount++;
   }
    isOffline = xi.getChildContent("is-offline");
    // Any non-empty is-offline text counts the disk as offline, whatever the text says.
    if(isOffline != null && isOffline.length() > 0)
    {
        offlinediskscount++;
        offlinediskslist.add(diskname+fieldSep+serial+fieldSep+raidStateStr+fieldSep+growndeflistcountstr);
   }
   if(raidStateStr.equalsIgnoreCase("broken"))
    {
        breoknediskscount++;
        brokendiskslist.add(diskname+fieldSep+serial+fieldSep+brokendetailsstr+fieldSep+growndeflistcountstr);
   }
	
	// Ungrouped disks stop here and never enter raidStatus, diskStatusHash or the prefailed and
	// replacing tables.
	continue;
	}
	if (raidStateStr != null && raidStateStr.length() > 0)
	{
		// Replaces the state name with the numeric code string from checkRaid, which is parsed to
		// a Double further down.
		raidStateStr = checkRaid (raidStateStr);
	}

	// A missing or unparsable physical-space becomes -5 through getDouble, and that -5 is still
	// added into the group total.
	double physicalSpace = getDouble(physicalSpaceStr);	
	double total_transfers = -5;
	double user_reads = -5;
	double user_writes = -5;

	if (isPrefailedstr != null && isPrefailedstr.length() > 0)
	{
	if (isPrefailedstr.equalsIgnoreCase ("true"))
		isPrefailed = 1;
	else
		isPrefailed = 0;
	}

	if (isreplacing != null && isreplacing.length() > 0)
	{
	if (isreplacing.equalsIgnoreCase ("true"))
		isreplacingint = 1;
	else
		isreplacingint = 0;
	}

	String rgName = raidgroup;
	// The group key is the full path: aggregate aggr0, plex plex0 and group rg0 give
	// /aggr0/plex0/rg0. rgName keeps the bare group name for the path stored in FullInformationht.
	raidgroup = "/"+ aggrname+"/"+plexstr+"/"+raidgroup;
	
// Placeholder text keeps the detail rows at three fields when copy data is absent.
if (copyper == null || copyper.length() == 0)
	copyper = "Not Available";
if (copydest == null || copydest.length() == 0)
	copydest = "Not Available";

// Rows are grouped per raid-group key; after an add to an existing list, the put stores that same
// list object again.
if(isPrefailed == 1)
{
if(raidpfailht.containsKey(raidgroup))
    {
        ArrayList al = (ArrayList)raidpfailht.get(raidgroup);
        al.add(diskname+fieldSep+copydest+fieldSep+copyper);
        raidpfailht.put(raidgroup, al);
    }
    else
    {
        ArrayList al = new ArrayList();
        al.add(diskname+fieldSep+copydest+fieldSep+copyper);
        raidpfailht.put(raidgroup, al);
    }
}
if(isreplacingint == 1)
{
        if(raidreplaceht.containsKey(raidgroup))
        {
                ArrayList al = (ArrayList)raidreplaceht.get(raidgroup);
                al.add(diskname+fieldSep+copydest+fieldSep+copyper);
                raidreplaceht.put(raidgroup, al);
        }
        else
        {
                ArrayList al = new ArrayList();
                al.add(diskname+fieldSep+copydest+fieldSep+copyper);
                raidreplaceht.put(raidgroup, al);
	}
}

	// Per-group totals are rebuilt as a new list each time; for example, an existing [1, 0, 500]
	// plus a prefailed disk of size 300 becomes [2, 0, 800].
	if (raidStatus.containsKey(raidgroup))
	{
		ArrayList values_from_hash = (ArrayList) raidStatus.get(raidgroup);
		double v1 = (Double) values_from_hash.get(0);
		double v2 = (Double) values_from_hash.get(1);
		double v3 = (Double) values_from_hash.get(2);
		ArrayList tmplist = new ArrayList ();
		tmplist.add (new Double (v1+isPrefailed));
		tmplist.add (new Double (v2+isreplacingint));
		tmplist.add (new Double (v3+physicalSpace));
		raidStatus.put (raidgroup, tmplist);
	}
	else
	{
		ArrayList tmplist = new ArrayList ();
		tmplist.add (new Double (isPrefailed));
		tmplist.add (new Double (isreplacingint));
		tmplist.add (new Double (physicalSpace));
		raidStatus.put (raidgroup, tmplist);

	}
        // Per-disk layout is [raid code, NA, physical space, NA, NA]; getDiskDetails reads
        // positions 0 to 4 in this order.
        diskStatus.add (new Double (raidStateStr));
        diskStatus.add (NADbl);
        diskStatus.add (new Double (physicalSpace));
	diskStatus.add(NADbl);
	diskStatus.add(NADbl);
        // This path has no leading slash, unlike the raidStatus key.
        FullInformationht.put(diskname,aggrname+"/"+plexstr+"/"+rgName+"/"+diskname);
        diskStatusHash.put (diskname, diskStatus);
        // A fresh list is needed because the previous one is now held by diskStatusHash.
        diskStatus = new ArrayList();
    }

    dd_rows.add(zeroeddiskslist);
    dd_rows.add(offlinediskslist);
    dd_rows.add(brokendiskslist);
    // Stored on every successful pass, so empty lists replace earlier rows.
    ungrouped_dd.put(reportingName,dd_rows);

    int iii = 0;
    iii = zeroeddiskscount;
    ungroupedStatus.add(new Double(iii));
    ungroupedStatus.add(new Double(offlinediskscount));
    ungroupedStatus.add(new Double(breoknediskscount));
    
    // Uses the connection that is still open, so it must run before the closeConnection at the
    // end.
    double mediaScrub = getMediaScrub(s);
    ungroupedStatus.add(new Double(mediaScrub));

	// These tables are replaced only when non-empty; otherwise the previous pass's data for
	// reportingName stays visible.
	if (diskStatusHash != null && diskStatusHash.size() > 0)
	{
		printOut ("DEBUG", "Got disk status metrics for " + diskStatusHash.size() + " disks.");
		ht_Disk.put (reportingName, diskStatusHash);
                ht_FullInf0.put(reportingName, FullInformationht);
	}
	if (raidStatus != null && raidStatus.size() > 0)
	{
		printOut ("DEBUG", "Got raid status metrics for " + raidStatus.size() + " raid groups.");
		ht_raid.put (reportingName, raidStatus);
	}
	// ungroupedStatus always holds four values at this point, so it is always stored.
	if (ungroupedStatus != null && ungroupedStatus.size() > 0)
	{
		printOut ("DEBUG", "Got status metrics for " + ungroupedStatus.size() + " ungrouped disks.");
		ht_ungrouped.put (reportingName, ungroupedStatus);
	}
        if(raidpfailht != null && raidpfailht.size() > 0)
        {
                printOut ("DEBUG", "Got " + raidpfailht.size() + " raidpfail dd rows.");
                raidFail_dd.put(reportingName, raidpfailht);
        }
        if(raidreplaceht != null && raidreplaceht.size() > 0)
        {
                printOut ("DEBUG", "Got " + raidreplaceht.size() + " raidreplace dd rows.");
                raidReplace_dd.put(reportingName, raidreplaceht);
        }
 closeConnection (s);
}

	/**
	 * Averages percentage-complete over the media-scrub entries through getAverageValue, which
	 * leaves out -5 values, and returns -5 when the call fails. An entry without spare-disk adds
	 * whatever perCompStr still holds from the entry before it, which is -5 until a spare entry
	 * sets it; entries spare 40, non-spare, spare 60 give [40, 40, 60] and an average of about
	 * 46.67.
	 */
	private double getMediaScrub (NaServer s)
	{
			printOut ("DEBUG", "Getting media scrub info");
			double perComp = -5;
			ArrayList perCompList = new ArrayList ();
			NaElement xi = new NaElement ("aggr-mediascrub-list-info");
			NaElement xi1 = execONTAPI(s,xi);
			if (xi1 == null)
					return perComp;
			String raidgroup = "";
			String perCompStr = "-5";

			 xi1 = xi1.getChildByName("mediascrub-details");
			List diskDetailsList = xi1.getChildren();
		
			for (Iterator it = diskDetailsList.iterator(); it.hasNext();)
			{
				NaElement ele = (NaElement) it.next();
				String spareStr = ele.getChildContent("spare-disk");
				if (spareStr != null && spareStr.length() > 0)
				{
					perCompStr = ele.getChildContent("percentage-complete");
					if (perCompStr == null || perCompStr.length() == 0)
					perCompStr = "-5";	
				}
				perCompList.add (new Double (perCompStr));
			}
			perComp = getAverageValue (perCompList);
			
			return perComp;
		}

	/**
	 * Maps raid-group names from aggr-mediascrub-list-info to percentage-complete text, with "-5"
	 * when empty. It uses its own connection and closes it right after the call; entries without a
	 * raid-group are skipped, and a later duplicate group overwrites an earlier one.
	 */
	private Hashtable getMediaScrubForRaid ()
	{
			Hashtable mediaScrub = new Hashtable ();
			NaServer s;
			if ((s = getConnection()) == null)
					return mediaScrub;
			NaElement xi = new NaElement ("aggr-mediascrub-list-info");
			NaElement xi1 = execONTAPI(s,xi);
			closeConnection (s);
			if (xi1 == null)
					return mediaScrub;
			String raidgroup = "";
			String perCompStr = "";
	
			 xi1 = xi1.getChildByName("mediascrub-details");
			List diskDetailsList = xi1.getChildren();
		
			for (Iterator it = diskDetailsList.iterator(); it.hasNext();)
			{
				NaElement ele = (NaElement) it.next();
				raidgroup = ele.getChildContent("raid-group");
				if (raidgroup == null || raidgroup.length() == 0)
					continue;
				perCompStr = ele.getChildContent("percentage-complete");	
				if (perCompStr == null || perCompStr.length() == 0)
					perCompStr = "-5";	
				mediaScrub.put (raidgroup, perCompStr);
			}

			return mediaScrub;
		}


	/**
	 * Works like getMediaScrubForRaid but reads aggr-scrub-list-info and its scrub-details
	 * element.
	 */
	private Hashtable getAggrScrubForRaid ()
	{
			Hashtable aggrScrub = new Hashtable ();
			NaServer s;
			if ((s = getConnection()) == null)
					return aggrScrub;

            NaElement xi = new NaElement ("aggr-scrub-list-info");
			NaElement xi1 = execONTAPI(s,xi);
			
			closeConnection (s);
			if (xi1 == null)
					return aggrScrub;
			String raidgroup = "";
			String perCompStr = "";
	
			xi1 = xi1.getChildByName("scrub-details");
			List diskDetailsList = xi1.getChildren();
	
			for (Iterator it = diskDetailsList.iterator(); it.hasNext();)
			{
				NaElement ele = (NaElement) it.next();
				raidgroup = ele.getChildContent("raid-group");
				if (raidgroup == null || raidgroup.length() == 0)
					continue;
				perCompStr = ele.getChildContent("percentage-complete");	
				if (perCompStr == null || perCompStr.length() == 0)
					perCompStr = "-5";	
				aggrScrub.put (raidgroup, perCompStr);
			}
	
		return aggrScrub;

	}
	
	/**
	 * Returns -5 when every value is -5 or the list is empty; the catch only covers bad casts or a
	 * null list.
	 */
	private double getAverageValue (ArrayList valueList)
	{
		double avgVal = -5;
		double tempSum = 0;
		double temp1 = 0;

		try
		{
			int size = valueList.size();
			int count = 0;

			// -5 marks a missing value and is left out of the average
			for (int ii=0; ii<size; ii++)
			{
				temp1 = (Double) valueList.get(ii);
				if (temp1 != -5)
				{
					tempSum += temp1;
					count++;
				}
			}
			// For example, [10, -5, 30] sums to 40 over a count of 2, giving 20.
			if (count > 0)
				avgVal = tempSum / count;
		}
		catch (Exception e)
		{
			avgVal = -5;
			}	
			return avgVal;
	}

    /**
     * Matches the state case-insensitively; partner and any state not listed both give "1", so the
     * two cannot be told apart later.
     */
    private String checkRaid (String raidState)
	{
		String ret = "1";


        if (raidState.equalsIgnoreCase("partner"))
		{
            ret = "1";
		}
	    else if (raidState.equalsIgnoreCase("broken"))
		{
            ret = "8";	
        }
	    else if (raidState.equalsIgnoreCase("zeroing"))
		{
            ret = "3";
        }	
	    else if (raidState.equalsIgnoreCase("spare"))
		{
            ret = "4";	
        }
	    else if (raidState.equalsIgnoreCase("copy"))
		{
            ret = "5";
        }
	    else if (raidState.equalsIgnoreCase("pending"))
		{
            ret = "6";
        }
	    else if (raidState.equalsIgnoreCase("reconstructing"))
		{
            ret = "7";
        }	
	    else if (raidState.equalsIgnoreCase("present"))
		{
            ret = "2";	
		}

		return ret;
	}

	/**
	 * Builds one row per group, [prefailed count, replacing count, size in MB, NA, NA, media scrub
	 * %, aggregate scrub %], from ht_raid for this reportingName plus two fresh scrub queries. It
	 * fills in -5 when a group has no scrub entry.
	 */
	protected Hashtable getraidDetails ()
	{
		printOut ("DEBUG", "Getting raid details");
		Hashtable raidDetails = new Hashtable ();
		Hashtable mediaScrub = getMediaScrubForRaid ();
		Hashtable aggrScrub = getAggrScrubForRaid ();
		// This is null until getDiskList has stored groups for reportingName, which leads to the
		// warning branch and an empty result.
		Hashtable raidStatus = (Hashtable) ht_raid.get (reportingName);

		String rgNameStr = "";
		String phySpaceStr = "";
		String perMediaStr = "";
		String perAggrStr = "";
		double pfailed = -5;
		double recon = -5;
		double psize = -5;
		double permed = -5;
		double peraggr = -5;
		ArrayList valuesList = new ArrayList ();
		ArrayList valuesFromRaid = new ArrayList ();
		int raidGroups = 0;
		String valueFromRaid = "";

		if (raidStatus != null)
		{
			Enumeration en = raidStatus.keys();
			while (en.hasMoreElements())
			{
				raidGroups++;
				valuesList = new ArrayList ();
				valueFromRaid = (String) en.nextElement();
				valuesFromRaid = (ArrayList) raidStatus.get (valueFromRaid);
				if (valuesFromRaid != null && valuesFromRaid.size() > 0)
				{
					pfailed = (Double) valuesFromRaid.get (0);
					recon = (Double) valuesFromRaid.get (1);
					psize = convertBytesToMB((Double) valuesFromRaid.get (2));
				}
				// Scrub lookups use the "/aggr/plex/rg" key, so a value is found only when the
				// API's raid-group text equals that key exactly.
				perMediaStr = (String) mediaScrub.get (valueFromRaid);
				perAggrStr = (String) aggrScrub.get (valueFromRaid);
				valuesList.add (new Double (pfailed));
				valuesList.add (new Double (recon));
				valuesList.add (new Double (psize));
				valuesList.add (NADbl);
				valuesList.add (NADbl);

				// The percentage text must parse as a number: new Double(String) throws
				// NumberFormatException otherwise, and nothing here catches it.
				if (perMediaStr != null && perMediaStr.length() > 0)
					valuesList.add (new Double (perMediaStr));
				else
					valuesList.add (new Double (-5));
				
				if (perAggrStr != null && perAggrStr.length() > 0)
					valuesList.add (new Double (perAggrStr));
				else
					valuesList.add (new Double (-5));
				raidDetails.put (valueFromRaid, valuesList);
			}

			printOut ("DEBUG", "Obtained data for " + raidGroups + " raid groups.");
		}
		else
		{
			printOut ("DEBUG", "Warning : Raid details null");
		}

		return raidDetails;
	}


	/**
	 * Returns disk name to a 12-value row. Real rates appear only once a previous sample exists,
	 * and from then on one summary row is added for each enabled threshold. A negative threshold
	 * turns off that ranking, and its sorted lists stay null.
	 */
	protected Hashtable getDiskDetails (double busyThreshold, double readThreshold, double writeThreshold)
	{
		printOut ("DEBUG", "Getting disk details ");
		Hashtable disksList = new Hashtable ();
	    NaServer s;
    	if ((s = getConnection()) == null)
        	return disksList;
		ArrayList sortedBusyKeys = null;
		ArrayList sortedBusyValues = null;
		ArrayList sortedReadKeys = null;
		ArrayList sortedReadValues = null;
		ArrayList sortedWriteKeys = null;
		ArrayList sortedWriteValues = null;

		if (busyThreshold >= 0)
		{
			sortedBusyKeys = new ArrayList ();
			sortedBusyValues = new ArrayList ();
		}
		if (readThreshold >= 0)
		{
			sortedReadKeys = new ArrayList ();
			sortedReadValues =  new ArrayList ();
		}			
		if (writeThreshold >= 0)
		{
			sortedWriteKeys = new ArrayList ();
			sortedWriteValues = new ArrayList ();
		}
		
        // The set of disks comes from getDiskList; disks that appear in the performance rows but
        // not there are ignored.
        Hashtable diskStatus = (Hashtable) ht_Disk.get (reportingName);
		ArrayList rowList = new ArrayList();
 	    Hashtable rows = null;

		// Always query the explicit instance list
		getInstancesList = true;
		if (getInstancesList)
		{
			// Asks for the disk instance names first, then requests the counters for exactly those
			// instances.
			String arr[] = getPerfInstanceList (s, "disk");
			rows = getPerfInstance (s, counters, arr, "disk", "display_name");
		}
		else
		{
			rows = getPerfInstance (s, counters, "disk", "display_name");
	        	if (rows.size () == 0)
	        	{
	        		String arr[] = getPerfInstanceList (s, "disk");
		        	rows = getPerfInstance (s, counters, arr, "disk", null);
	        	}
			getInstancesList = true;
		}
			
        closeConnection (s);
		// Previous sample for this reportingName; on the first call it is null, and every disk
		// then gets -5 rates.
		Hashtable prevperf = (Hashtable) ht_prevperf.get (reportingName);
		double busyDisks = -5;
		double readDisks = -5;
		double writeDisks = -5;
		double busyAverage = -5;
		double max = -5;
		double tempBusy = 0;
		double tempRead = 0;
		double tempWrite = 0;
		int countBusy = 0;
		int countRead = 0;
		int countWrite = 0;

        if(diskStatus != null && rows != null)
        {
                Enumeration en = diskStatus.keys();
                while(en.hasMoreElements())
                {
                    rowList = new ArrayList();
                    String diskname = (String)en.nextElement();
                    ArrayList vallist = (ArrayList)diskStatus.get(diskname);
                    double raid = (Double) vallist.get(0);
                    double partner = (Double) vallist.get(1);
                    double size = convertBytesToMB((Double)vallist.get(2));
                    double scrub = (Double)vallist.get(3);
                    double reconst = (Double) vallist.get(4);

	    	    // Rates need two samples: the current counters are diffed against the previous
	    	    // sample by disk name.
	    	    if(prevperf != null  && prevperf.size() > 0)
		    {	
			ArrayList tempList1 = (ArrayList)rows.get(diskname);
			ArrayList tempList2 = (ArrayList)prevperf.get(diskname);
			// A disk missing from either sample is logged and left out of the result.
			if(tempList2 != null && tempList1 != null)
		 	{
			  ArrayList tempList = getDiffList (tempList1,tempList2);
			   	// Busy is calculatePercentage of diffed entries 6 over 9, and the read and write
			   	// latencies are entries 3/7 and 5/8 converted from micro to milli. Read, Write and
			   	// Singlereadness divide entries 1, 2 and 4 by entry 0. The null checks below show
			   	// these helpers can return null, and such a null goes into the row as is.
			   	Double Busyper = calculatePercentage(tempList.get(6),tempList.get(9));
                 	   	Double Write = divide(tempList.get(2),tempList.get(0));
                  	 	Double Sigcomplread = convertMicroToMilli(divide(tempList.get(3),tempList.get(7)));
                   	 Double Read = divide(tempList.get(1),tempList.get(0));
                   	 Double Singlereadness = divide(tempList.get(4),tempList.get(0));
                   	 Double SigcompWrite = convertMicroToMilli(divide(tempList.get(5),tempList.get(8)));
									// tempBusy, tempRead and tempWrite are declared outside the
									// loop, so when a value is null the previous disk's value is
									// the one compared with the threshold.
									if (Busyper != null)
										tempBusy = Busyper;
									if (SigcompWrite != null)
										tempWrite = SigcompWrite;
									if (Sigcomplread != null)
										tempRead = Sigcomplread;
									// Only values strictly above the threshold count; with
									// busyThreshold 50, a disk at 50.0 is not ranked and one at
									// 50.1 is.
									if ((busyThreshold >=0) && (tempBusy > busyThreshold))
									{
										addToSortedLists (sortedBusyKeys, sortedBusyValues, diskname, Busyper);
										countBusy++;
									}
									if ((readThreshold >=0) && (tempRead > readThreshold))
									{
										addToSortedLists (sortedReadKeys, sortedReadValues, diskname, Sigcomplread);
										countRead++;
									}
									if (writeThreshold >= 0 && tempWrite > writeThreshold)
									{
										addToSortedLists (sortedWriteKeys, sortedWriteValues, diskname, SigcompWrite);
										countWrite++;
									}


                            // Row layout: position 0 is -5, positions 1 to 5 come from getDiskList
                            // with size converted to MB, and 6 to 11 are the computed rates; the
                            // summary averaging below is given positions 6 and 11.
                            rowList.add(new Double(-5));
                            rowList.add(new Double(raid));
                            rowList.add(new Double(partner));
                            rowList.add(new Double(size));
                            rowList.add(new Double(scrub));
                            rowList.add(new Double(reconst));
                            rowList.add(Read);
                            rowList.add(Write);
                            rowList.add(Sigcomplread);
                            rowList.add(Singlereadness);
                            rowList.add(SigcompWrite);
                            rowList.add(Busyper);
                        disksList.put(diskname,rowList);
		 	 }
		 	else 
			{	
				printOut ("ERROR", "Lists are null for info " + diskname + ". Cannot diff");
			}
		    }
		    else
		    {
// On the first sample, the row has the same layout with -5 in every rate position.
rowList = new ArrayList();
rowList.add(new Double(-5));
rowList.add(new Double(raid));
rowList.add(new Double(partner));
rowList.add(new Double(size));
rowList.add(new Double(scrub));
rowList.add(new Double(reconst));
rowList.add(new Double(-5));
rowList.add(new Double(-5));
rowList.add(new Double(-5));
rowList.add(new Double(-5));
rowList.add(new Double(-5));
rowList.add(new Double(-5));

                        disksList.put(diskname,rowList);
		    }

        }
	// Summary rows go in under fixed names such as "Busy Disks", in the same table as the disk
	// names.
	if ( prevperf != null  && prevperf.size() > 0)
	{
		if (busyThreshold >=0)
		{
			disksList.put ("Busy Disks",getAverageValue (disksList,sortedBusyKeys,6,11,countBusy));
			Hashtable dd = getDDList (sortedBusyKeys, sortedBusyValues, "Busy Disks");
			// Detail tables are replaced only when getDDList returns entries, so an interval with
			// no disk over the threshold leaves the earlier table in place.
			if (dd != null && dd.size() > 0)
				Diskbusy_dd.put (reportingName, dd);
		}
		if (readThreshold >= 0)
		{
			disksList.put ("Slow(read) Disks",getAverageValue (disksList,sortedReadKeys,6,11,countRead));
			Hashtable dd = getDDList (sortedReadKeys, sortedReadValues, "Slow(read) Disks");
			if (dd != null && dd.size() > 0)
				Diskread_dd.put (reportingName, dd);
		}
		if (writeThreshold >=0)
		{
			disksList.put ("Slow(write) Disks",getAverageValue (disksList,sortedWriteKeys,6,11,countWrite));
			Hashtable dd = getDDList (sortedWriteKeys, sortedWriteValues, "Slow(write) Disks");
			if (dd != null && dd.size() > 0)
				Diskwrite_dd.put (reportingName, dd);
		}
	}
    // Stores a shallow clone of this sample as the baseline for the next call's diff; because this
    // sits inside the diskStatus and rows check, no baseline is kept while disk status is missing.
    Hashtable rowsclone = (Hashtable)rows.clone();
    ht_prevperf.put(reportingName, rowsclone); 
}

printOut ("DEBUG", "Got details for " + disksList.size() + " disks");
    closeConnection (s);
    return disksList;
	}	

	/**
	 * Null or non-numeric text gives -5, the value used throughout for missing data.
	 */
	private double getDouble (String dblStr)
	{
		double dbl = -5;
		try
		{
			dbl = Double.parseDouble (dblStr);
		}
		catch (Exception e)
		{
			dbl = -5;
		}

		return dbl;
	}	

	
}
