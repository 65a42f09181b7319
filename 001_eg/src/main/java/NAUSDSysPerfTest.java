/*
 * Each cycle reports system throughput and latency ratios, plus one RAID read latency value. Nine
 * system counters and two RAID counters are sampled and differenced against the previous cycle,
 * kept in prevlist and prevLtncyList. The first cycle, or one after an empty system sample, only
 * stores a baseline. srvConn is set at the start of each cycle, and getLatency reads it, so
 * getLatency must run before the connection is closed.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import netapp.manage.NaServer;

public class NAUSDSysPerfTest extends NAUSDBase  {
	NaServer srvConn;
	private static String[] counters = {"disk_data_read", "disk_data_written", "net_data_recv", "net_data_sent",
		"http_ops","read_ops","write_ops","sys_avg_latency","total_ops"};
	private final static int measureCount = 9;

	private ArrayList prevlist = new ArrayList();
	private ArrayList prevLtncyList = new ArrayList();
	
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	// constructor
	public NAUSDSysPerfTest(String params[])
	{
		super(params);

		this.setMeasureCount(measureCount);

		if (fieldSep.length()==0)
		{
			synchronized(sync0)
			{
				if (fieldSep.length()==0)
				{
					EgTesterInfo einfo = new EgTesterInfo("agent");
					fieldSep = einfo.getDDSeparator1();
				}
			}

		}
	}

	public void computeMeasures(final Hashtable dyfi)
	{
		this.debugComputeMeasures(dyfi, false);
	}

	public void debugComputeMeasures(final Hashtable dyfi, boolean debug)
	{
		srvConn = getConnection();

		if (srvConn == null)
		{
			return;
		}
		Hashtable retMap = getPerfInstance(srvConn, counters, "system", null);
		ArrayList vlist = (ArrayList)retMap.get("system");
		ArrayList dummy = getLatency();
		ArrayList Ltncylist = dummy;
		ArrayList chlist = null;
		
		// The baseline is stored only if both samples are non-empty; no measure is added on this
		// path.
		if (prevlist == null || prevlist.size() == 0)
		{
			// if this is the 1st time, set and return...
			if (vlist != null && vlist.size() > 0 && Ltncylist != null && Ltncylist.size() > 0)
			{
				prevlist = vlist;
				prevLtncyList = Ltncylist;
			}
		
			this.printOut("INFO", "Returning after setting prevMeasList to " + prevlist);

			closeConnection(srvConn);
			return;
		}
		// OK, compute some values for our purpose
		if (vlist == null || vlist.size() == 0)
		{
			// Setting prevlist to null sends the next cycle back to the baseline branch.
			prevlist = null;	// reset it
			closeConnection(srvConn);
			return;
		}

		chlist = getDiffList(vlist, prevlist);
		
		ArrayList diffrawlist = getDiffList(Ltncylist, prevLtncyList);
		ArrayList rawlist = new ArrayList ();
		
		if (chlist != null)
		{
			// sysOps divides delta element 8 by element 9. The other seven values are each divided
			// by delta element 0.
			Double sysOps = divide(chlist.get(8), chlist.get(9));
			Double sysRead = divide(chlist.get(1), chlist.get(0));
			Double sysWrite = divide(chlist.get(2), chlist.get(0));
			Double diskRead = divide(chlist.get(3), chlist.get(0));
			Double diskWrite = divide(chlist.get(4), chlist.get(0));
			Double diskReadLat = divide(chlist.get(5), chlist.get(0));
			Double diskWriteLat = divide(chlist.get(6), chlist.get(0));
			Double diskLatency = divide(chlist.get(7), chlist.get(0));

			rawlist.add(sysOps);
			rawlist.add(sysRead);
			rawlist.add(sysWrite);
			rawlist.add(diskRead);
			rawlist.add(diskWrite);
			rawlist.add(diskReadLat);
			rawlist.add(diskWriteLat);
			rawlist.add(diskLatency);
		}
		
		if (diffrawlist != null && diffrawlist.size() > 0)
		{
			// RAID delta element 1 divided by element 2. If there are no RAID deltas, the last
			// value is NADbl.
			rawlist.add(divide(diffrawlist.get(1),diffrawlist.get(2)));
		
		}
		else
		{
			rawlist.add(NADbl);
		}

		closeConnection(srvConn);
		// add this measure
		System.out.println("NAUSDSysPerfTest[MeasureList]=======>"+rawlist);		
		// Adds nine values when the system deltas are present, or only the RAID value otherwise.
		this.addNewMeasure(rawlist);
			
		// store our current value for next round
		prevlist = vlist;

		// store latency data also
		prevLtncyList = Ltncylist;
		
		return;		
	}
	
	/**
	 * Reads raid_read_latency and raid_read_ops from the raid object. An exception yields an empty
	 * list.
	 */
	private ArrayList getLatency()
    {

    	ArrayList templi = new ArrayList();
    	try
    	{
            String[] getPcntnvram = {"raid_read_latency","raid_read_ops"} ;

            Hashtable returnVal = getPerfInstance(srvConn,getPcntnvram,"raid",null);
          
            if(returnVal != null && returnVal.size() > 0)
        	{            	
    			templi = (ArrayList)returnVal.get("raid");
            }
    	}
    	catch (Exception e) {
    		logToErrorFile("ERROR", this.entity, "getLatency method error : " + e.toString());
    		templi = new ArrayList();
		}
    	
    	return templi;
        
    }

	/**
	 * Runs three cycles 2 seconds apart; the first only sets the baseline, and the debug flag is
	 * not consulted here.
	 */
	public static void main(String args[])
	{
		NAUSDSysPerfTest test = new NAUSDSysPerfTest(args);
		test.debugComputeMeasures(new Hashtable(), true);
		
		try
		{
			Thread.sleep(2000);
		}
		catch(Exception e){}
		test.printOut("DEBUG", " ---- SECOND TIME --- ");
		test.debugComputeMeasures(new Hashtable(), true);

		try
		{
			Thread.sleep(2000);
		}
		catch(Exception e){}
		test.printOut("DEBUG", " ---- THIRD TIME --- ");
		test.debugComputeMeasures(new Hashtable(), true);
	}
}
