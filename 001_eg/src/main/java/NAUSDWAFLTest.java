/*
 * Polls WAFL performance counters from a storage system every ten seconds and turns each pair of
 * consecutive samples into 17 measures. computeMeasures fetches the "wafl" instance for the
 * counters array and keeps the sample in prevlist, so the next call can difference against it
 * through getDiffList. Most measures are a counter delta passed to divide, with difference element
 * 0 as the divisor. When there is no baseline yet, a placeholder measure of -5.0 values is added
 * instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import netapp.manage.NaServer;

public class NAUSDWAFLTest extends NAUSDBase {

    /**
     * Counter names requested from the "wafl" instance; their order fixes the positions read back
     * from currlist and from the difference list.
     */
    private static String[] counters = { "name_cache_hit",
		    		     "name_cache_miss",
		    		     "find_dir_hit",
		    		     "find_dir_miss",
		    		     "buf_hash_hit",
		    		     "buf_hash_miss",
		    		     "buf_load_cnt",
		    		     "buf_miss_cnt",
		    		     "inode_cache_hit",
		    		     "inode_cache_miss",
		    		     "wafl_bufs_total",
			             "wafl_bufs_available",
		    		     "wafl_total_blk_reads",
		    		     "wafl_total_blk_writes",
		    		     "wafl_msg_total",
		    		     "avg_wafl_msg_latency",
		    		     "extent-alloc-fail"
		    		   };
    private static String[] instanceArr = { "wafl" };

    /**
     * Must equal both the 17 values computeMeasures adds to newlist and the placeholders
     * defaultMeasure adds.
     */
    private final static int measureCount = 17;

    /**
     * Previous sample; null or empty means there is no baseline, so the next call stores one
     * instead of measuring.
     */
    private ArrayList prevlist = new ArrayList();

    public NAUSDWAFLTest(String[] args) {
	super(args);
	setMeasureCount(measureCount);
    }

    public void computeMeasures(Hashtable data) {
        NaServer server = null;
		if((server = getConnection()) == null)
		{
            closeConnection(server);
            return ;
		}

		Hashtable instances = null;
        instances = getPerfInstance(server, counters, instanceArr,"wafl",null);
        ArrayList currlist = (ArrayList)instances.get("wafl");
        ArrayList newlist = new ArrayList();
       // First call, or the first call after an empty sample: currlist is kept as the baseline
       // only if it has data, and placeholders are reported.
       if((prevlist == null)||(prevlist.size()==0))
        {
            if((currlist != null) && (currlist.size())> 0)
            {
        		prevlist = currlist;
            }
	    printOut("INFO","Returning after setting prevMeasList to "+prevlist);
	    defaultMeasure();
        closeConnection(server);
	    return;
        }
        if((currlist == null)||(currlist.size()==0))
        {
            // Clearing the baseline sends the next call back through the baseline branch above, so
            // no delta spans the gap.
            prevlist = null;
            closeConnection(server);
            return ;
        }

        ArrayList diffresults = null;
        diffresults = getDiffList(currlist,prevlist);
		
	// Positions run one past the counters array: position 1 pairs with name_cache_hit at counters
	// index 0, and position 0 is the divisor for each rate below.
	Double name_cache_hit_per = divide(diffresults.get(1), diffresults.get(0));
        Double name_cache_miss_per = divide(diffresults.get(2), diffresults.get(0));
        Double find_dir_hit_per = divide(diffresults.get(3), diffresults.get(0));
        Double find_dir_miss_per = divide(diffresults.get(4), diffresults.get(0));
        Double buf_hash_hit_per = divide(diffresults.get(5), diffresults.get(0));
        Double buf_hash_miss_per = divide(diffresults.get(6), diffresults.get(0));
        Double buf_load_count_per = divide(diffresults.get(7), diffresults.get(0));
        Double buf_miss_count_per = divide(diffresults.get(8), diffresults.get(0));
        Double inode_cache_hit_per = divide(diffresults.get(9),diffresults.get(0));
        Double inode_cache_miss_per = divide(diffresults.get(10),diffresults.get(0));

	Double wafl_total_block_reads_per = divide(diffresults.get(13), diffresults.get(0));
        Double wafl_total_block_writes_per= divide(diffresults.get(14), diffresults.get(0));
        Double wafl_msg_total_per = divide(diffresults.get(15), diffresults.get(0));
	
	// Buffer totals come from the current sample at positions 11 and 12 and are not differenced,
	// so they report the latest value.
	Double wafl_buf_total = (Double)currlist.get(11);
	Double wafl_buf_available= (Double)currlist.get(12);
	
	// The divisor is the message-count delta at position 15 rather than position 0, so latency is
	// taken per message in the interval.
	Double avg_wafl_msg_latency= divide(diffresults.get(16),diffresults.get(15));
	
	// Reported as the raw change since the previous sample, with no division.
	Double extent_alloc_fail=(Double)diffresults.get(17);
	
        newlist.add(name_cache_hit_per);
        newlist.add(name_cache_miss_per);
        newlist.add(find_dir_hit_per);
        newlist.add(find_dir_miss_per);
        newlist.add(buf_hash_hit_per);
        newlist.add(buf_hash_miss_per);
	newlist.add(buf_load_count_per);
        newlist.add(buf_miss_count_per);
        newlist.add(inode_cache_hit_per);
        newlist.add(inode_cache_miss_per);
	newlist.add(wafl_buf_total);
	newlist.add(wafl_buf_available);
	newlist.add(wafl_total_block_reads_per);
	newlist.add(wafl_total_block_writes_per);
	newlist.add(wafl_msg_total_per);
	newlist.add(avg_wafl_msg_latency);
	newlist.add(extent_alloc_fail);
			
        System.out.println("measure=======>"+newlist);
        addNewMeasure(newlist);
        // Advancing the baseline only after the measure is added makes each measure cover one
        // polling interval.
        prevlist = currlist;
        closeConnection(server);
        return;
    }

    private void defaultMeasure()
    {
	ArrayList newlist = new ArrayList();
	int index =0;
	while(index < measureCount)
	{
	    newlist.add(new Double(-5.0));
	    index++;
        }
	addNewMeasure(newlist);
    }

    public static void main(String[] argv)
    {
	NAUSDWAFLTest nausdfscache = new NAUSDWAFLTest(argv);
        for (;;)
        {
            try 
            {
                // Sleeping before each call spaces samples ten seconds apart; an exception is
                // printed and the loop continues.
                Thread.sleep(10000);
                nausdfscache.computeMeasures(new Hashtable());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
