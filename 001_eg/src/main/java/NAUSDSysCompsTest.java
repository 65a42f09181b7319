/*
 * Each cycle reports one measure from system CPU counters, NVRAM counters, the spare-low check and
 * vFiler store status. Counters are sampled and differenced against the previous cycle's samples,
 * held in prevlist and prevramList. The first cycle, or the one after a reset, only stores a
 * baseline. srvConn is set at the start of each cycle and is used by the helper methods, so they
 * must run before it is closed. Each vfstore that is not online is also recorded as a drill-down
 * string in ddlist, which only freeTest clears.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDSysCompsTest extends NAUSDBase  {
	/**
	 * Set by debugComputeMeasures and read by getnvRam, getSpareStatus and getvfilerCount; it is
	 * valid only between getConnection and closeConnection.
	 */
	NaServer srvConn;
	private static String[] counters = {"cpu_busy", "cpu_elapsed_time", "avg_processor_busy",
		"cpu_elapsed_time1"};
	private final static int measureCount = 7;

	private ArrayList prevlist = new ArrayList();
	private ArrayList prevramList = new ArrayList();
	//for vFiler
	public ArrayList ddlist = new ArrayList();
	private boolean Aggr = true;
	/**
	 * Cleared after the first 13008 error, so the missing-license message is logged only once per
	 * instance.
	 */
	private boolean vfiler = true;
	/**
	 * Static and shared by all instances; the empty string marks it as not yet loaded.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	// constructor
	public NAUSDSysCompsTest(String params[])
	{
		super(params);

		this.setMeasureCount(measureCount);
		this.isDynamicInfoTest = true;
		
		// Double-checked under sync0, so the separator is read from EgTesterInfo only once even
		// when several instances are built at once.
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

		ArrayList dummy = getnvRam();
		ArrayList nvlist = dummy;
				
		ArrayList chlist = null;
		
		// The baseline is stored only if both samples are non-empty. Otherwise prevlist stays
		// empty and the next cycle tries again. No measure is added on this path.
		if (prevlist == null || prevlist.size() == 0)
		{
			// if this is the 1st time, set and return...
			if (vlist != null && vlist.size() > 0 && nvlist != null && nvlist.size() > 0)
			{
				prevlist = vlist;
				prevramList = nvlist;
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
		
		ArrayList diffrawlist = getDiffList(nvlist, prevramList);
		ArrayList rawlist = new ArrayList ();
		
		if (chlist != null)
		{
			// our % CPU busy
			Double cpu = calculatePercentage(chlist.get(1),chlist.get(2));
			Double cpuidle = calculatePercentage(chlist.get(3),chlist.get(4));
			
			rawlist.add(cpu);
			rawlist.add(cpuidle);
			
			// The third value is always NADbl when the CPU values are computed.
			rawlist.add(NADbl);
		}
		
		if (diffrawlist != null && diffrawlist.size() > 0)
		{
			// Both values come from the NVRAM deltas: element 1 divided by element 2, then element
			// 2 divided by element 0.
			Double ramPct = divide(diffrawlist.get(1),diffrawlist.get(2));
		
			Double diskFlushFreq = divide(diffrawlist.get(2),diffrawlist.get(0));
		
			rawlist.add(ramPct);
			rawlist.add(diskFlushFreq);
		}
		else
		{
			// Two NADbl values keep the spare and vFiler values at the same list positions as when
			// NVRAM data is present.
			rawlist.add(NADbl);
			rawlist.add(NADbl);
		}

		double spStatus = getSpareStatus();
		rawlist.add(new Double(spStatus));
		
		// Adding Multistore vfiler module.
		int vfilerCnt = getvfilerCount();
		rawlist.add(new Double(vfilerCnt));
	
		closeConnection(srvConn);
		// add this measure
		this.printOut("INFO", "Going to add measure " + rawlist.toString());
		
		this.addNewMeasure(rawlist);
			
		// store our current value for next round
		prevlist = vlist;

		// store NVRAM data also
		prevramList = nvlist;
		
		return;		
	}

	/**
	 * Reads dma_wait_latency and transaction_count from the nvram object. An exception yields an
	 * empty list, which the caller then reports as NADbl.
	 */
	private ArrayList getnvRam()
    {

    	ArrayList templi = new ArrayList();
    	try
    	{
            String[] getPcntnvram = {"dma_wait_latency","transaction_count"} ;

            Hashtable returnVal = getPerfInstance(srvConn,getPcntnvram,"nvram",null);
          
            if(returnVal != null && returnVal.size() > 0)
        	{            	
    			templi = (ArrayList)returnVal.get("nvram");
            }
    	}
    	catch (Exception e) {
    		this.printOut("ERROR", "NVRAM method error : " + e.toString());
    		logToErrorFile("ERROR", this.entity, "NVRAM method error : " + e.toString());
    		templi = new ArrayList();
		}
    	
    	return templi;
        
    }
	
	
	//method added to get spare status
	private double getSpareStatus()
	{
	    // Returns -5.0 with no connection, a failed call, or an exception before the response is
	    // read. It returns 0 only for is-spare-low equal to "false"; any other content, including
	    // a missing value, gives 1.
	    double status = -5.0;
	    double temp = -5.0;
	    try{
	        if(srvConn==null)
	            return status;
	        String Ntapapi = "aggr-check-spare-low";
	        
	        NaElement req = new NaElement(Ntapapi);
	        NaElement res = null;

	        res = execONTAPI(srvConn, req);
	        if(res == null){
	            return status;
	        }

	        String val = res.getChildContent("is-spare-low");
	        if("false".equals(val))
	        	temp = 0;
	        else
	        	temp = 1;
	 	   
 	 }
	    catch(Exception e){
	    }
	    status = temp;
	    
		return status;
	}

	/**
	 * execONTAPIlog returns either an exception or the response. A failed call leaves the count at
	 * 0 and only logs: errno 13008 is logged once, using the vfiler flag, and any other failure on
	 * every call. An exception while parsing the response returns -5.
	 */
	private int getvfilerCount(){
		
		int Ec = 0;
		
		try{
			
		NaElement req = new NaElement("vfiler-list-info");
		
		Object result = execONTAPIlog(srvConn, req);
		NaElement vname = null;
		NaElement grname = null;
		
		if(result instanceof Exception){
			
			if(result instanceof NaAPIFailedException)
			{
				NaAPIFailedException nafe = (NaAPIFailedException)result;
	            
				if(13008 == nafe.getErrno()){
					
	                if(vfiler)
	                {
	                	
                        logToErrorFile("INFO", "NAUSDSyCompsTest", "NaAPIFailedException This test cannot be monitored without Multistore License");
                        vfiler = false;
	                }
				}
				else
				{
					logToErrorFile("INFO", "NAUSDSyCompsTest", "NaAPIFailedException API is not Executing" + nafe.toString());
				}
			}
			else{
                logToErrorFile("INFO", "NAUSDSyCompsTest", "Exception" + result.toString());
            }
    	}else
    	{
    		NaElement res = null;
    		res = (NaElement)result;
		
    		List vlist = res.getChildByName("vfilers").getChildren();
		
    		Iterator vi = vlist.iterator();
    		
    		
    		while(vi.hasNext()){
    			
    			grname = (NaElement) vi.next();
            
    			String vfName = grname.getChildContent("name");
            
    			List vlistlist = grname.getChildByName("vfstores").getChildren();
            
    			Iterator li = vlistlist.iterator();
            
    			while(li.hasNext()){
    				
                vname = (NaElement) li.next();
                
                String vfStatus = vname.getChildContent("status");                
                String vfPath = vname.getChildContent("path");
                // count vfstores that are not online
                if(! "online".equals(vfStatus)){
                	Ec++;
                	// Drill-down entry: vFiler name, store path and status, joined by the shared
                	// fieldSep.
                	String dd = vfName+fieldSep+vfPath+fieldSep+vfStatus;
                	ddlist.add(dd);
                }
    		}
    	}    
	}
		
	}
	catch(Exception e)
	{
		logToErrorFile("ERROR", this.entity, "Obtained exception " + e.toString() + " while retrieving vFiler data"); Ec = -5;
	}
	
	return Ec;	
	
	}		
		
	/**
	 * Clears the drill-down entries gathered by getvfilerCount.
	 */
	public void freeTest()
	{
		ddlist = new ArrayList();
	}


	/**
	 * Runs three cycles 2 seconds apart; the first only sets the baseline. The debug flag is not
	 * consulted in this class, so these runs add measures.
	 */
	public static void main(String args[])
	{
		NAUSDSysCompsTest test = new NAUSDSysCompsTest(args);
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
