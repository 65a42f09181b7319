/*
 * Collects per-volume status and performance measures from a storage server through the ONTAP API
 * and reports them, along with averaged rows for three top-volume groups. Each run of
 * debugComputeMeasures opens a connection and builds eight status values per volume with
 * getStatusForAllVolumes. It then builds fourteen rate and latency values with getPerfOfAllVolumes
 * and appends them to each volume's status list. Rates need two counter snapshots, so the first
 * successful poll only stores a baseline in prevPerfHT, and that run reports dummyPerfList
 * instead. Volumes that cross a configured threshold are gathered into paired name/value lists,
 * and their averages and detail tables (Utilized_dd, Busy_dd, slow_dd, errorDDTbl) are published
 * for NAUSDVolTest_DD to read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDVolTest extends NAUSDBase {
	/**
	 * Counter snapshot from the previous successful poll, keyed by volume name. It stays null
	 * until the first poll succeeds, and is then compared with the next snapshot to turn
	 * cumulative counters into rates.
	 */
	private Hashtable prevPerfHT = null;
   
    /**
     * The lists are filled in pairs by addToSortedLists when a volume crosses a threshold:
     * top10Utilized with top10PctUsed, top10Busy with top10TotalOps, and top10Slow with
     * top10AvgLat. The utilized pair is rebuilt in getStatusForAllVolumes and the other two pairs
     * in getPerfOfAllVolumes.
     */
    private ArrayList top10Utilized = new ArrayList();
    private ArrayList top10PctUsed = new ArrayList();
    private ArrayList top10Busy = new ArrayList();
    private ArrayList top10TotalOps = new ArrayList();
    private ArrayList top10Slow = new ArrayList();
    private ArrayList top10AvgLat = new ArrayList();
    
    /**
     * Each reported row holds eight status values followed by fourteen performance values, 22 in
     * all. getStatusForAllVolumes and calcPerfMeas produce exactly these counts.
     */
    private static final int numStatusMeas = 8;
    private static final int numPerfMeas = 14;
    private static final int numMeas = numStatusMeas + numPerfMeas;
    /**
     * Placeholder performance values used when no rates exist yet, such as on the first run or for
     * a volume missing from the performance results.
     */
    private static ArrayList dummyPerfList = getDummyList(numPerfMeas);
    
    /**
     * These labels name the aggregated rows passed to addNewMeasure, and
     * NAUSDVolTest_DD.Volume_count_dd matches them by text in the site name.
     */
    private static final String TOP_UTILIZED_INFO = "Highly utilized volumes";
    private static final String TOP_BUSY_INFO = "Busy volumes";
    private static final String TOP_SLOW_INFO = "Slow volumes";
        
    /**
     * Number of volumes that crossed each threshold this run; each count is passed to
     * getAverageValue with the matching name list.
     */
    private int numHighlyUtilized = 0;
    private int numBusy = 0;
    private int numSlow = 0;
    
    /**
     * POSITIVE_INFINITY means the threshold is disabled. Every comparison first checks for it, so
     * no volume enters a top list unless its parameter was set.
     */
    private double utilizationThresh = Double.POSITIVE_INFINITY;
    private double totalOpsThresh = Double.POSITIVE_INFINITY;
    private double avgLatThresh = Double.POSITIVE_INFINITY;
    
    /**
     * Set once the plain counter query returns no volumes, so that later runs go straight to the
     * query that names each volume instance.
     */
    private boolean getInstanceList = false;
    
    /**
     * A volume's state is reported as its position in this list, so "offline" gives 3; a state not
     * in the list gives -5.
     */
    private static final ArrayList stateList = new ArrayList();
    static {
        stateList.add("online");
        stateList.add("creating");
        stateList.add("restricted");
        stateList.add("offline");
        stateList.add("partial");
        stateList.add("unknown");
        stateList.add("failed");
    }
    
    // This is the list of performance counters that need to be returned
    // by perf counter api.
    private static final String[] perfCountersArr = {
        "total_ops", "write_ops", "read_ops", // 0 1 2
        "avg_latency", "read_latency", "write_latency", "read_data", "write_data", // 3 4 5 6 7
        "cifs_read_ops", "cifs_write_ops", "cifs_other_ops", // 8 9 10
        "cifs_read_latency", "cifs_write_latency", "cifs_other_latency", // 11 12 13
        "nfs_read_ops", "nfs_write_ops", "nfs_other_ops", // 14 15 16
        "nfs_read_latency", "nfs_write_latency", "nfs_other_latency", //17 18 19
        "san_read_ops", "san_write_ops", "san_other_ops", // 20 21 22
        "san_read_latency", "san_write_latency", "san_other_latency" // 23 24 25
    };
    
    /**
     * Error text per volume name, added in getStatusForAllVolumes for volumes with a critical
     * condition and read by NAUSDVolTest_DD.Error_volume_dd.
     */
    public Hashtable errorDDTbl = new Hashtable();

    /**
     * Detail tables built by getDDList for the three aggregated rows.
     * NAUSDVolTest_DD.Volume_count_dd looks them up by site name and reads each value as a list of
     * strings, and freeTest replaces them with empty tables.
     */
    public Hashtable Utilized_dd=new Hashtable();
    public Hashtable Busy_dd=new Hashtable();
    public Hashtable slow_dd=new Hashtable();
    
    /**
     * Registers 22 measures and reads the three threshold parameters. A missing value or "none"
     * leaves a threshold disabled, and so does a value that fails to parse, which is also logged.
     * For example, "85" for Used_percentage_threshold(%) makes volumes at 85% or more count as
     * highly utilized.
     */
    public NAUSDVolTest(String[] args) {
        super(args);
        setMeasureCount(numMeas);
        System.out.println("[NAUSDVolTest]inside constructor=======>");
        // Read value of thresholds from test parameters
        String value = "";
        {
            try {
                value = getValueForParam("Used_percentage_threshold(%)");
                if (value != null && !(value.equalsIgnoreCase("none"))) {
                    utilizationThresh = Double.parseDouble(value);
                }
            }
            catch (Exception e) {
                utilizationThresh = Double.POSITIVE_INFINITY;
                logToErrorFile("ERROR", entity, "Error parsing parameter Utilization_Threshold value " + value);
            }
            System.out.println("[NAUSDVolTest]=======>utilizationThresh"+utilizationThresh);
            
        }
        {
            try {
                value = getValueForParam("Operations_threshold(Ops/sec)");
                if (value != null && !(value.equalsIgnoreCase("none"))) {
                    totalOpsThresh = Double.parseDouble(value);
                }
            }
            catch (Exception e) {
                totalOpsThresh = Double.POSITIVE_INFINITY;
                logToErrorFile("ERROR", entity, "Error parsing parameter Total_Ops_Threshold value " + value);
            }
            System.out.println("[NAUSDVolTest]=======>totalOpsThresh"+totalOpsThresh);
        }
        {
            try {
                value = getValueForParam("Avg_latency_threshold(Milliseconds)");
                if (value != null && !(value.equalsIgnoreCase("none"))) {
                    avgLatThresh = Double.parseDouble(value);
                }
            }
            catch (Exception e) {
                avgLatThresh = Double.POSITIVE_INFINITY;
                logToErrorFile("ERROR", entity, "Error parsing parameter Avg_Latency_Threshold value " + value);
            }
            System.out.println("[NAUSDVolTest]=======>avgLatThresh"+avgLatThresh);
        }
    }

    /**
     * Walks all volumes with the iter-start, iter-next and iter-end calls and returns a table of
     * volume name to its eight status values, or null if the start call or any next call fails.
     * The first next call is made before the loop. records starts as the count from iter-start and
     * is then replaced by the count each next call returns, so the loop ends when a next call
     * returns no records. Along the way it refills the highly utilized lists and adds to
     * errorDDTbl.
     */
    public Hashtable getStatusForAllVolumes(NaServer serv) {
        // This is the API that uses volume iterator to return info of all volumes
        NaElement out = null;
        NaElement inp = new NaElement("volume-list-info-iter-start");
        int records = 0;
        String tag = null;
        
        // Measure lists to be returned, keyed by volume name
        Hashtable measuresList = null;
        
        // Init new lists
        top10Utilized = new ArrayList();
        top10PctUsed = new ArrayList();
        
        numHighlyUtilized = 0;
        
        // Start the volume iterator
        out = execONTAPI(serv, inp);
        if (out == null) {
            return null;
        }
        
        tag = out.getChildContent("tag");
        records = out.getChildIntValue("records", 0);

        measuresList = new Hashtable();
        printOut("DEBUG", "Total number of volumes = " + records);

        // Do volume-list-info-iter-next
        inp = new NaElement("volume-list-info-iter-next");
        // maxIterRecs caps how many volumes each next call returns, and the same tag ties every
        // call to this one iterator.
        inp.addNewChild("maximum", maxIterRecs);
        inp.addNewChild("tag", tag);
        out = execONTAPI(serv, inp);
        {
        if (out == null)
            return null;
        }
        
        while (records > 0) {
            double actualSize = -5.0;
            double reserveSize = -5.0;

            // Get all volume objects
            List volList = out.getChildByName("volumes").getChildren();
            
            // Collect the status measures of each volume
            for (int i = 0; i < volList.size(); i++) {
                ArrayList measures = new ArrayList();
                // Error details of this volume
                String error = "";
                Double criticalFlag = FalseDbl;
                NaElement volEntry = (NaElement) volList.get(i);
                String volName = volEntry.getChildContent("name");
            
                // Get state of the volume
                String  state = volEntry.getChildContent("state");
                
                // The state is lowercased before lookup, so "Online" still matches.
                int stateIdx = stateList.indexOf(state.toLowerCase());
                if (stateIdx == -1) {
                    stateIdx = -5;      // default value for state that we don't expect.
                }
                Double stateDD = new Double(stateIdx);
                
                // Get percentage utilization of volume
                long pctUsed = volEntry.getChildLongValue("percentage-used", 0L);
                Double pctUsedDD = new Double(pctUsed);
                // Put in list if utilization reaches threshold
                if (utilizationThresh != Double.POSITIVE_INFINITY) {
                    // Compared only when a threshold was configured. With a threshold of 90, a
                    // volume at 92% is added to the list and counted.
                    if (pctUsedDD >= utilizationThresh) {
                        // Add volume name and pct to the list
                        addToSortedLists(top10Utilized, top10PctUsed, volName, pctUsedDD);
                        numHighlyUtilized++;
                    }
                }
                
                // Get the 'size-total' sub-element
                long volSizeTotal = volEntry.getChildLongValue("size-total", 0L);
                Double volSizeTotalDD = new Double(volSizeTotal);
                if(volSizeTotalDD != null)
                {
               	 // Total and reserve sizes are converted from bytes to megabytes before reporting.
               	 actualSize = convertBytesToMB(volSizeTotalDD);
                }
                
           	 
                // Get the 'reserve' sub-element
                long volReserveTotal = volEntry.getChildLongValue("reserve", 0L);   // Indicates reservation size
                Double volReserveTotalDD = new Double(volReserveTotal);
                if(volReserveTotalDD != null)
                {
               	 reserveSize = convertBytesToMB(volReserveTotalDD);
                }
                
               	 
                // Get the 'reserve-used-actual' sub-element
                long volReserveUsed = volEntry.getChildLongValue("reserve-used-actual", 0L);  // Indicates reservation used
                Double volReserveUsedDD = new Double(volReserveUsed);
                
                // Calculate percentage reservation used
                Double pctReserveUsedDD;
                // Reserve usage is reported as a percentage, so 50 used of 200 reserved gives
                // 25.0. A zero reserve reports NADbl instead of dividing.
                if (volReserveTotalDD > 0) {
                    pctReserveUsedDD = new Double((volReserveUsedDD.doubleValue() / volReserveTotalDD.doubleValue()) * 100);
                }
                else {
                    pctReserveUsedDD = NADbl;
                }

                
                // Get the total files and used files to calculate percentage used
              	int filesUsed = volEntry.getChildIntValue("files-used" , 0);
                int filesTotal = volEntry.getChildIntValue("files-total" , 0);
                
                Double percentFilesUsed = NADbl;
                
                // Files follow the same pattern: 300 of 1000 files used gives 30.0, and a zero
                // file total reports NADbl.
                if (filesTotal  > 0)
                		percentFilesUsed = new Double (((double)filesUsed/(double)filesTotal)*100);
                
                // Each condition found sets the critical flag and appends ", reason" to the error
                // text; a last SIS operation error counts the same way.
                if ("true".equalsIgnoreCase(volEntry.getChildContent("is-inconsistent"))) {
                    criticalFlag = TrueDbl;
                    error +=(", inconsistent");
                }
                
                if ("true".equalsIgnoreCase(volEntry.getChildContent("is-invalid"))) {
                    criticalFlag = TrueDbl;
                    error +=(", invalid");
                }
                
                if ("true".equalsIgnoreCase(volEntry.getChildContent("is-unrecoverable"))) {
                    criticalFlag = TrueDbl;
                    error +=(", unrecoverable");
                }
                NaElement sis = volEntry.getChildByName("sis");
                if(null != sis){
                	String ero = sis.getChildContent("last-operation-error");
                	if(null != ero){
                		criticalFlag = TrueDbl;
                		error +=(", SIS Error : " + ero);
                	}
                }
                // The identity comparison works because criticalFlag only ever holds the FalseDbl
                // or TrueDbl reference. substring(2) turns ", inconsistent, invalid" into
                // "inconsistent, invalid".
                if (criticalFlag == TrueDbl)
                {
                	// Drop the leading ", "
                	error = error.substring(2);
                	errorDDTbl.put(volName, error);
                }
                // Element 0 is NADbl, and this order is the reported layout. debugComputeMeasures
                // later calls getAverageValue on these rows with positions 3 and 7.
                measures.add(NADbl);
                measures.add(stateDD);              // state
                measures.add(criticalFlag);         // critical flag
                measures.add(pctUsedDD);            // percentage used
                measures.add(new Double(actualSize));              // total size, MB
                measures.add(new Double(reserveSize));             // reserve size, MB
                measures.add(pctReserveUsedDD);     // percentage of reserve used
                measures.add(percentFilesUsed);     // percentage of files used
                // The list stays referenced in measuresList, so debugComputeMeasures later appends
                // the performance values to this same object.
                measuresList.put(volName, measures);
                printOut("DEBUG", "Got Status measures for volume " + volName + " = " + measures);    
            }
            
            // Do volume-list-info-iter-next
            inp = new NaElement("volume-list-info-iter-next");
            inp.addNewChild("maximum", maxIterRecs);
            inp.addNewChild("tag", tag);
            out = execONTAPI(serv, inp);
            if (out == null)
                return null;
            records = out.getChildIntValue("records", 0);
        }
 
        // Release list.
        inp = new NaElement("volume-list-info-iter-end");
        inp.addNewChild("tag", tag);
        out = execONTAPI(serv, inp);
        
        return measuresList;
    }
   
   /**
    * Turns one volume's current and previous counter lists into fourteen rates and latencies using
    * getDiffList. In that difference list, element 0 is the divisor for every per-second rate and
    * element i+1 holds the change in perfCountersArr[i]. For example, stats.get(1) is total_ops
    * and stats.get(26) is san_other_latency, so reordering perfCountersArr shifts every reading.
    * It also adds the volume to the busy and slow lists when their thresholds are crossed.
    */
   private ArrayList calcPerfMeas(String volName, ArrayList curList, ArrayList prevList)
   {
       ArrayList measures = new ArrayList();
       ArrayList stats = getDiffList(curList, prevList);
            
       // Total_ops    (total Ops per second)
       Double total_ops = divide(stats.get(1), stats.get(0));
       if (totalOpsThresh != Double.POSITIVE_INFINITY) {    // Option is specified
           if (total_ops >= totalOpsThresh) {
               addToSortedLists(top10Busy, top10TotalOps, volName, total_ops);
               numBusy++;
           }
       }
       
       // read_ops is at index 3 and write_ops at index 2 because perfCountersArr lists write_ops
       // before read_ops.
       Double read_ops = divide(stats.get(3), stats.get(0));
       
       Double write_ops = divide(stats.get(2), stats.get(0));
       
       // avg_latency  (Average Latency, ms)
       Double avg_latency = divide(divide(stats.get(4), stats.get(1)), new Double(1000.0));
       if (avgLatThresh != Double.POSITIVE_INFINITY) {    // Option is specified
           if (avg_latency >= avgLatThresh) {
               addToSortedLists(top10Slow, top10AvgLat, volName, avg_latency);
               numSlow++;
           }
       }
       
       // Each latency is divided by the op change of its own kind, not by total ops.
       Double read_latency = divide(divide(stats.get(5), stats.get(3)), new Double(1000.0));
       
       Double write_latency = divide(divide(stats.get(6), stats.get(2)), new Double(1000.0));
       
       // read_data    (Read Bytes per second)
       Double read_data = divide(stats.get(7), stats.get(0));
       
       // write_data   (Write Bytes per second)
       Double write_data = divide(stats.get(8), stats.get(0));
       
       // cifs_read_ops (Read CIFS Ops per second)
       Double cifs_read_ops = divide(stats.get(9), stats.get(0));
       
       // cifs_write_ops (Write CIFS Ops per second)
       Double cifs_write_ops = divide(stats.get(10), stats.get(0));
       
       // cifs_other_ops (Other CIFS Ops per second)
       Double cifs_other_ops = divide(stats.get(11), stats.get(0));
       
       // Each protocol's total is the sum of its three per-second rates.
       Double tot_cifs_ops = new Double(cifs_read_ops.doubleValue() + cifs_write_ops.doubleValue() + cifs_other_ops.doubleValue());
       
       // cifs latency (average of cifs read, write and other latency, ms)
       Double cifs_latency = divide(getAvgProtocolLatency(divide(stats.get(12), stats.get(9)), cifs_read_ops,
               divide(stats.get(13), stats.get(10)), cifs_write_ops,
               divide(stats.get(14), stats.get(11)), cifs_other_ops), new Double(1000.0));

       // nfs_read_ops (Read NFS Ops per second)
       Double nfs_read_ops = divide(stats.get(15), stats.get(0));
       
       // nfs_write_ops (Write NFS Ops per second)
       Double nfs_write_ops = divide(stats.get(16), stats.get(0));
       
       // nfs_other_ops (Other NFS Ops per second)
       Double nfs_other_ops = divide(stats.get(17), stats.get(0));
       
       Double tot_nfs_ops = new Double(nfs_read_ops.doubleValue() + nfs_write_ops.doubleValue() + nfs_other_ops.doubleValue());
       
       // nfs latency (average of nfs read, write and other latency, ms)
       Double nfs_latency = divide(getAvgProtocolLatency(divide(stats.get(18), stats.get(15)), nfs_read_ops,
               divide(stats.get(19), stats.get(16)), nfs_write_ops,
               divide(stats.get(20), stats.get(17)), nfs_other_ops), new Double(1000.0));

       // san_read_ops (Read SAN Ops per second)
       Double san_read_ops = divide(stats.get(21), stats.get(0));
       
       // san_write_ops (Write SAN Ops per second)
       Double san_write_ops = divide(stats.get(22), stats.get(0));
       
       // san_other_ops (Other SAN Ops per second)
       Double san_other_ops = divide(stats.get(23), stats.get(0));
       
       Double tot_san_ops = new Double(san_read_ops.doubleValue() + san_write_ops.doubleValue() + san_other_ops.doubleValue());
       
       // san latency (average of san read, write and other latency, ms)
       Double san_latency = divide(getAvgProtocolLatency(divide(stats.get(24), stats.get(21)), san_read_ops,
               divide(stats.get(25), stats.get(22)), san_write_ops,
               divide(stats.get(26), stats.get(23)), san_other_ops), new Double(1000.0));
       
       // This order is the performance half of the reported row; debugComputeMeasures appends this
       // list after the eight status values.
       measures.add(total_ops);             // 0
       measures.add(read_ops);              // 1
       measures.add(write_ops);             // 2
       measures.add(avg_latency);           // 3
       measures.add(read_latency);          // 4
       measures.add(write_latency);         // 5
       measures.add(read_data);             // 6
       measures.add(write_data);            // 7
       measures.add(tot_cifs_ops);          // 8
       measures.add(cifs_latency);          // 9
       measures.add(tot_nfs_ops);           // 10
       measures.add(nfs_latency);           // 11
       measures.add(tot_san_ops);           // 12
       measures.add(san_latency);           // 13
       
       return measures;
   }
   
   /**
    * Unweighted mean of up to three latencies, each given with its op rate. A latency counts only
    * when its rate is above zero and the latency is not negative. For example, latencies 2.0, 4.0
    * and 9.0 with rates 5, 1 and 0 give (2.0 + 4.0) / 2 = 3.0. If none qualifies, the result is
    * NADbl.
    */
   private Double getAvgProtocolLatency (Double op1, Double op2, Double op3, Double op4, Double op5, Double op6) {
	   int numAvg = 0;
	   double sum = 0;
	   
	   printOut("DEBUG", "getAvgProtLat : op1 ( " + op1 + "," + op2 + "), op2 ( " + op3 + "," + op4 + "), op3 : ("+ op5 + "," + op6 +")" );
	   
	   if (op2 > 0 && op1 >= 0) {
		   sum = sum + op1.doubleValue();
		   numAvg++;
	   }
	   if (op4 > 0 && op3 >= 0) {
		   sum = sum + op3.doubleValue();
		   numAvg++;
	   }
	   if (op6 > 0 && op5 >= 0) {
		   sum = sum + op5.doubleValue();
		   numAvg++;
	   }
	   if (numAvg == 0)
		   return NADbl; 
	   sum = sum /numAvg;
	   return new Double(sum);
   }  
   /**
    * Returns per-volume performance lists, or null when counters could not be fetched or on the
    * first successful poll, which only stores a baseline. numBusy and numSlow are reset first, but
    * the busy and slow name lists are reset only once a baseline exists, just before calcPerfMeas
    * fills them.
    */
   private Hashtable getPerfOfAllVolumes(NaServer serv)
   {
       // This is the API that uses performance counter functions to return performance of all volumes
       numBusy = 0;
       numSlow = 0;
       
       Hashtable curperfHT = null;
       
       if (getInstanceList) {
           String[] volInstances = getPerfInstanceList(serv, "volume");
           curperfHT = getPerfInstance(serv, perfCountersArr, volInstances, "volume", null);
       }
       else {
           curperfHT = getPerfInstance(serv, perfCountersArr, "volume", null);
           // A null result means the query failed; an empty one triggers a retry that lists the
           // volume instances explicitly.
           if (curperfHT == null) {
               return null;
           }
           if (curperfHT.size() == 0) {
               printOut("WARN", "Did not get any performance measure for volumes. Trying again by providing specific volume instances...");
               String[] volInstances = getPerfInstanceList(serv, "volume");
               curperfHT = getPerfInstance(serv, perfCountersArr, volInstances, "volume", null);
               getInstanceList = true;
           }
       }
       
       // On failure prevPerfHT is left as it was, so the next successful poll is measured against
       // the older snapshot.
       if (curperfHT == null)
           return null;
       
       if (prevPerfHT == null) {
           // No action required here. Everything will happen when the second call is made to this test.
           prevPerfHT = curperfHT;
           return null;
       }
       
       // Calculate measures only if previous HT is present.
       top10Busy = new ArrayList();
       top10TotalOps = new ArrayList();
       top10Slow = new ArrayList();
       top10AvgLat = new ArrayList();
       
       Enumeration ifEn = null;
       ifEn = curperfHT.keys();
       
       String ifName;
       
       ArrayList ifStats;
       Hashtable completePerfList = new Hashtable();
       
       // Rates are computed for each volume in the current snapshot, matched by name to the
       // previous snapshot.
       while (ifEn.hasMoreElements()) {
           ifName = (String) ifEn.nextElement();
           
           ifStats = calcPerfMeas (ifName, (ArrayList) curperfHT.get(ifName), (ArrayList) prevPerfHT.get(ifName));
           printOut("DEBUG", "Got performance measures for volume = " + ifName + " Measures = " + ifStats);
           completePerfList.put(ifName, ifStats);
           
       }
       // The current snapshot becomes the baseline for the next run.
       prevPerfHT = curperfHT;
       return completePerfList;
   }
   
   /**
    * Normal entry point; it runs the same cycle as debugComputeMeasures with results reported.
    */
   public void computeMeasures(Hashtable params)
   {
       debugComputeMeasures(params, false);
   }
   
   /**
    * Runs one polling cycle. When debug is true, rows are only logged and never passed to
    * addNewMeasure. A failed connection or status call reports nothing, while missing performance
    * data only swaps in dummyPerfList.
    */
   public void debugComputeMeasures(Hashtable params, boolean debug)
   {
       NaServer serv = null;
       
       serv = getConnection();
       if (serv == null) {
           closeConnection(serv);
           return;
       }
       
       // Get the status hashtable of all volumes
       Hashtable statList = getStatusForAllVolumes(serv);
       if (statList == null) {
           closeConnection(serv);
           return;
       }
       
       statList.keys();
       
       // Get the performance statistics of all volumes
       Hashtable perfList = getPerfOfAllVolumes(serv);
       if (perfList != null) {
           // A count mismatch is only logged; volumes without performance data fall back to
           // dummyPerfList below.
           if (perfList.size() != statList.size()) {
               printOut("DEBUG", "Error : Volume count mismatch between status API and perf API calls. Num Measure lists for status = " + statList.size() + ", perf = " + perfList.size());
           }
       }
       
       Enumeration statEn = statList.keys();
       
       String volName;
       ArrayList curStatList = null;
       ArrayList curPerfList = null;
       
       while (statEn.hasMoreElements()) {
           volName = (String) statEn.nextElement();
           curStatList = (ArrayList) statList.get(volName);
           
           if (perfList == null) {
               curPerfList = dummyPerfList;
           }
           else {
               // Get the list of measures for the volume from perfList, if present.
               curPerfList = (ArrayList) perfList.get(volName);
               if (curPerfList == null) {
                   printOut("DEBUG", "Error : No performance measures found for volume " + volName);
                   curPerfList = dummyPerfList;
               }
           }
           
           // Add status list and perfList
           curStatList.addAll(curPerfList);
           printOut("DEBUG", "Obtained measure list for volume " + volName + " : " + curStatList.toString());
           if (!debug) {
               // Call the addNewMeasure() method and pass the instance and the list of measures.
               addNewMeasure(volName, curStatList);
           }
       }
       
       // Calculate average and add to measureList for the Top 10 lists as well
       if (top10Utilized != null && top10Utilized.size() > 0) {
           curStatList = getAverageValue(statList, top10Utilized, 3, (numStatusMeas - 1), numHighlyUtilized);
           // Builds the detail table that NAUSDVolTest_DD reads for the highly utilized row.
           Utilized_dd = getDDList(top10Utilized,top10PctUsed,TOP_UTILIZED_INFO);
           System.out.println("[NAUSDVolTEst]Utilized_dd=====>"+Utilized_dd);

           if (perfList == null) {
               curPerfList = dummyPerfList;
           }
           else {
               // Calculate the average for the perfList for these volumes as well.
               curPerfList = getAverageValue(perfList, top10Utilized, 0, (numPerfMeas - 1), -5);
               curPerfList.remove(0);
           }
           // Add to curStatList
           curStatList.addAll(curPerfList);
           printOut("DEBUG", "Obtained measure list for Top 10 utilized volumes  : " + curStatList.toString());
           if (!debug) {
               addNewMeasure(TOP_UTILIZED_INFO, curStatList);
           }
       }
       
       // Only calcPerfMeas fills the busy and slow lists, so on the first run they are still empty
       // and these rows are skipped.
       if (top10Busy != null && top10Busy.size() > 0) {
           curStatList = getAverageValue(statList, top10Busy, 3, (numStatusMeas - 1), numBusy);
            
           Busy_dd = getDDList(top10Busy,top10TotalOps,TOP_BUSY_INFO);
           System.out.println("[NAUSDVolTEst]Busy_dd=====>"+Busy_dd);

           if (perfList == null) {
               curPerfList = dummyPerfList;
           }
           else {
               // Calculate the average for the perfList for these volumes as well.
               curPerfList = getAverageValue(perfList, top10Busy, 0, (numPerfMeas - 1), -5);
               curPerfList.remove(0);
           }
           
           // Add to curStatList
           curStatList.addAll(curPerfList);
           printOut("DEBUG", "Obtained measure list for Top 10 Busy volumes  : " + curStatList.toString());
           // Send the list to be added to Busy volumes.
           if (!debug) {
               addNewMeasure(TOP_BUSY_INFO, curStatList);
           }
       }
       
       if (top10Slow != null && top10Slow.size() > 0) {
           curStatList = getAverageValue(statList, top10Slow, 3, (numStatusMeas - 1), numSlow);
           
           slow_dd = getDDList(top10Slow,top10AvgLat,TOP_SLOW_INFO);
           System.out.println("[NAUSDVolTEst]slow_dd=====>"+slow_dd);

           if (perfList == null) {
               curPerfList = dummyPerfList;
           }
           else {
               // Calculate the average for the perfList for these volumes as well.
               curPerfList = getAverageValue(perfList, top10Slow,  0, (numPerfMeas - 1), -5);
               curPerfList.remove(0);
           }
           
           // Add to curStatList
           curStatList.addAll(curPerfList);
           printOut("DEBUG", "Obtained measure list for Top 10 SLOW volumes  : " + curStatList.toString());
           // Send the list to be added to Slow volumes.
           if (!debug) {
               addNewMeasure(TOP_SLOW_INFO, curStatList);
           }
       }
       
       // Every return path in this method closes the connection, including the path where
       // getConnection returned null.
       closeConnection(serv);
   }
   
    // Frees up memory allotted to the test object at the end of each run.
    public void freeTest() {
		// New tables are created so the next run's detail lines do not mix with this run's.
		Utilized_dd = new Hashtable();
		Busy_dd = new Hashtable();
		slow_dd = new Hashtable();
    }
    

   /**
    * Runs three debug cycles two seconds apart. The first only stores the performance baseline, so
    * rates appear from the second cycle on, and nothing is passed to addNewMeasure.
    */
   public static void main(String[] args)
   {
       NAUSDVolTest obj = new NAUSDVolTest(args);
       obj.debugComputeMeasures(new Hashtable(), true);
       try {Thread.sleep(2000);} catch (InterruptedException z) {}
       obj.debugComputeMeasures(new Hashtable(), true);
       try {Thread.sleep(2000);} catch (InterruptedException z) {}
       obj.debugComputeMeasures(new Hashtable(), true);
   }
}
