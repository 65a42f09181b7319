/*
 * Collects summary system measures for one host from vmstat and swapinfo output. The constructor
 * checks the arguments, reads optional flags, builds the result key `index` and starts a
 * `RunVmstat` sampler. `executeTest` first tries to replay recent values from the static
 * `lastResults` cache, which all instances share under the `dsync` lock. Otherwise it reads swap
 * usage and the last vmstat line, records seven values under `index` and refreshes the cache.
 * `stopTest` empties the cache, and `freeTest` resets the flags that `SystemTest_DD` sets when its
 * data dogear methods run.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * File name: SystemTest.java
 *
 */

class SystemTest extends EgTest{


	/**
	 * To control synchroniztion
	 */
	private static String dsync = new String("trr");
	//sampling repeats
	private int repeat=2;
	// period of sampling
	private int period;
	/**
	 * Hold the values parsed from the latest vmstat line. A vmstat line with fewer columns leaves
	 * the earlier values in place.
	 */
	private double cpuUtil = 0;
	private double run = 0;
	private double block = 0;
	private double swap = 0;
	private double free = 0;
	private double scan = 0;
	private double usrCpu = 0;
	private double sysCpu = 0;
	private double idleCpu = 0;

	private String index;
	/**
	 * Result-set positions 0 to 6; the cached list built in `executeTest` is added in this same
	 * order, and a cache replay uses each value's list position as its index, so the two orders
	 * must stay in step.
	 */
	private static int cpuUtilIndex = 0;
	private static int sysCpuIndex = 1;
	private static int runIndex = 2;
	private static int blockIndex = 3;
	private static int swapIndex = 4;
	private static int freeIndex = 5;
	private static int scanIndex = 6;

	//  command to calculate swap utilization
	private static String cmd1 = "/usr/sbin/swapinfo -tm";
	private EgUtilities egutil = null;

	/**
	 * Get last cached time
	 */
	private static long lastCacheTime = 0;

	/**
	 * This is used to store last collected results
	 */
	private static Hashtable lastResults = new Hashtable() ;

	/** To check whether the Data Dogear for Free Memory is enabled or not
	 */
    public boolean isEnabledFreeMemDD = true ;

	/**
	 * Set by `SystemTest_DD` when `EgMainAgent.isDDOptimized` is on, so that each data dogear runs
	 * once until `freeTest` clears them.
	 */
	public boolean isDoneCpuDD = false ;
	public boolean isDoneMemDD = false ;	

	/**
	 * Page size in bytes, used to turn vmstat's free-page count into KB.
	 */
	private int pageSize = EgInstallInfo.pageSize ;


    /**
     * Overrided on test stop
     */
    public void stopTest(){
        // We will reset cacheTime and last results on test stop
        if (cacheTestResults) {
            // The lock is needed because `lastResults` and `lastCacheTime` are static and shared
            // by every `SystemTest` instance.
            synchronized(dsync) {
				lastResults.clear() ;
				lastCacheTime = 0 ;
			}
        }
    }

	/* To check the test is running in glance or native mode */
	boolean isGlance =false;

	/**
	 * When true, CPU utilisation is 100 minus idle rather than user plus system.
	 */
	public boolean isCpuFromIdle = false ;


	/**
	 * Main method
	 */
	public static void main(String[] args){
		new SystemTest(args).executeTest();
	}

	/**
     * Free test: resets the data dogear flags
     */
    public void freeTest()  {
		isDoneCpuDD = false ;
		isDoneMemDD = false ;
	}

	/**
	 * Constructor
	 * @params args
	 * vmstat outputs the following fields f for CPU state
	 BASE
	 procs cpu
	 r b w us sy id

	 We need to get
	 cpuUtil, run, block, swap, free
	 * Example line:   2 0 0 28 24 22532 460820 71370 111 653 828 24424  5 67 573 10 11 79
	 */
	public SystemTest(String args[]){
		// The test only starts if args[0] is `-host` and args[2] is `-duration`; a non-numeric
		// args[3] makes `parseInt` throw out of the constructor.
		super(args);
		if(args.length >= 4  && args[0].equalsIgnoreCase("-host")
				&& args[2].equalsIgnoreCase("-duration") ) {
			numOutputFields = 7;
			targetHost = new String(args[1]);
			period = Integer.parseInt(args[3]);

			// Each optional flag takes the next argument as its value; True, Yes or Y (any case)
			// switch it on.
			for(int i=0; i<args.length; i++) {

				if (args[i].equalsIgnoreCase("-enable_memory_diagnosis") && 
					i+1 < args.length) {
					String isEnabled = args[i+1].trim() ;

					if (isEnabled != null && (isEnabled.equalsIgnoreCase("True") ||
											isEnabled.equalsIgnoreCase("Yes") ||
											isEnabled.equalsIgnoreCase("Y")) ) { 	
								isEnabledFreeMemDD = true;
					} else {
						// Any other value turns the memory data dogear off; it is on when the flag
						// is absent.
						isEnabledFreeMemDD = false;
					}

				} else if (args[i].equalsIgnoreCase("-include_wait") &&
						i+1 < args.length) {
					String isInWaitIncluded = args[i+1].trim();
					if (isInWaitIncluded != null &&
								(isInWaitIncluded.equalsIgnoreCase("True") ||
								isInWaitIncluded.equalsIgnoreCase("Yes") ||
								isInWaitIncluded.equalsIgnoreCase("Y")) ) {
									isCpuFromIdle = true;
					} else {
							isCpuFromIdle = false;
					}
				}else if (args[i].equalsIgnoreCase("-useGlance") && i+1 < args.length){
					String ds = args[i+1];
					if (ds==null) continue;
					ds = ds.trim();
					if (ds.length() > 0 && !ds.equalsIgnoreCase("none") && !ds.equalsIgnoreCase("null")) {
						if (ds.equalsIgnoreCase("True") || ds.equalsIgnoreCase("Yes") || ds.equalsIgnoreCase("Y")){
							isGlance = true;
						}
					}
				}

			}

			index = new String(siteName + siteAndInfoSeparator
					+ infoFieldSeparator + "Summary");
			egutil = EgUtilities.createInstance() ;
			// The sampler object is not kept; `executeTest` fetches its output later through the
			// static `RunVmstat.runCmd`.
			new RunVmstat(repeat, period);

		}
		else {
			System.err.println("Usage: SystemTest -host <hostName> "
					+ "-duration <period> ");
		}
	}

    /**
    * find swap used, from the last line of the swapinfo output
    */
    private double findSwapUsed() {
        // The result must hold at least two entries, and its first entry is read as the list of
        // output lines.
        ArrayList data = egutil.getExecOutputLines(cmd1);
        if(data == null || data.size() < 2)
            return -5;
        ArrayList datainfo = (ArrayList)data.get(0);
        if(datainfo == null || datainfo.size() == 0)
            return -5;

        // Only the last line is parsed, and its third token is the value returned.
        String hsBuf = (String)datainfo.get(datainfo.size() - 1);
        if(hsBuf == null || hsBuf.length() == 0)
            return -5;

		StringTokenizer hstl=new StringTokenizer(hsBuf);
		int count=hstl.countTokens();
		if(count < 3)
			return -5;
		String sutil = null;
		hstl.nextToken();
		hstl.nextToken();
		sutil = hstl.nextToken();
		double val = -5;
		try {
			val = Double.parseDouble(sutil);
		}
		catch(Exception e) {
			// -5 marks swap usage as unavailable and is reported as is.
			val = -5;
		}
		return val;
    }

	/**
	 * executeTest Method
	 */
	public boolean executeTest() {

        initTest() ;
		try {
			if (cacheTestResults) {
				synchronized(dsync) {
					if (lastResults != null && lastResults.size() > 0) {
						long cacheTime = (System.currentTimeMillis() - lastCacheTime) ;

						// It is less than one third time of minMeasurePeriod
						Hashtable clonedResults = null ;
						// For example, with minMeasurePeriod 300000, results cached less than
						// 100000 ms ago are replayed instead of running the commands again.
						if (cacheTime < minMeasurePeriod/3) {
							clonedResults = (Hashtable) lastResults.clone() ;

							// Report the cached data
							if (lastCacheTime != 0){
								for(Enumeration en = clonedResults.keys(); en.hasMoreElements() ;) {
									String key = (String)en.nextElement() ;
									if (key != null && key.length() != 0) {
										ArrayList lastData = (ArrayList) clonedResults.get(key) ;
										if (lastData != null && lastData.size() > 0) {
											for (int i=0 ; i < lastData.size(); i++) {
												Double d = (Double) lastData.get(i) ;
												double value = -5 ;
												if (d != null) {
													value = d.doubleValue() ;
												}
												// Position 0 is CPU utilisation, so `cpuUtil` is
												// restored to match the replayed value.
												if (i == 0) {
													cpuUtil = value ;
												} 
												addValueToResultSet(key,i, value) ;
											}
										}
									}
								}
								updateAllResultSets() ;
								return true ;
							}
						}
					}
				}
			}

            // This result, not vmstat's swap column, is what gets reported at `swapIndex`.
            double hs = findSwapUsed();

            /** Get results of vmstat run. */
			ArrayList Result = RunVmstat.runCmd();
			if(Result == null || Result.size() < 2){
				errorMsg = new String("Failed to run vmstat");
				updateAllResultSets();
				stopTest();
				return false;
			}

			ArrayList Temp = (ArrayList)Result.get(0);

  			/** Check if result from vmstat command is valid. */
			if(Temp== null || Temp.size() <= 0){
				errorMsg = new String("Failed to run vmstat");
				updateAllResultSets();
				stopTest();
				return false;
			}
			// Only the last vmstat line, the most recent sample, is parsed.
			int lastRow = Temp.size()-1;

			String output = (String)Temp.get(lastRow);
			StringTokenizer hstl=new StringTokenizer(output);

			String[] value = new String[hstl.countTokens()];
			int count=hstl.countTokens();
			for(int i = 0; i<count; i++) {
				value[i]=hstl.nextToken();

				// Columns are picked by position. For the example line in the constructor comment,
				// run=2, block=0, scan=24424, usr=10, sys=11 and idle=79.
				switch(i) {
					case 0:
						run = Double.parseDouble(value[i]);
						break;
					case 1:
						block = Double.parseDouble(value[i]);
						break;
					case 3:
						swap = Double.parseDouble(value[i])/256; 
						break;
					case 4:    
                        // Convert to KB.
						free = Double.parseDouble(value[i])*pageSize/1024; 
						break;
					case 11:     
						scan =Double.parseDouble(value[i]);
						break;
					case 15:
						usrCpu = Double.parseDouble(value[i]);
						break;
					case 16:
						sysCpu = Double.parseDouble(value[i]);
						break;
					case 17:
						idleCpu = Double.parseDouble(value[i]);
						break;
				}
			}
			// With the example line, 100-79 = 21 here, and 10+11 = 21 on the other branch; both
			// results are capped at 100.
			if(isCpuFromIdle) {
				if(idleCpu > 100) idleCpu = 100;
				cpuUtil = 100 - idleCpu;
			}
			else
				cpuUtil = usrCpu + sysCpu;
			if(cpuUtil > 100) cpuUtil = 100; 
			//Score the measures
			addValueToResultSet(index, cpuUtilIndex, cpuUtil);
			addValueToResultSet(index, sysCpuIndex, sysCpu);
			addValueToResultSet(index, runIndex, run);
			addValueToResultSet(index, blockIndex, block);
			addValueToResultSet(index, swapIndex, hs);
			addValueToResultSet(index, freeIndex, free);
			addValueToResultSet(index, scanIndex, scan);

            // Cache the last collected values
            if (cacheTestResults) {
				// The cached list must follow the index order 0 to 6, because a replay maps list
				// positions straight back to result-set positions.
				synchronized(dsync) {	
					ArrayList newResult = new ArrayList() ;
					newResult.add(new Double(cpuUtil)) ;
					newResult.add(new Double(sysCpu)) ;
					newResult.add(new Double(run)) ;
					newResult.add(new Double(block)) ;
					newResult.add(new Double(hs)) ;
					newResult.add(new Double(free)) ;
					newResult.add(new Double(scan)) ;
					lastResults.put(index , newResult) ;
					lastCacheTime  = System.currentTimeMillis() ;
				}
            }

			updateAllResultSets();


			return true;
		}
		catch (Exception e) {
			errorMsg = new String("Exception in SystemTest");
			updateAllResultSets();
			stopTest();
			return false;
		}

	}

}
