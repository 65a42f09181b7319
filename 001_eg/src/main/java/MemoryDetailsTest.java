import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 *
 *This class is used to collect the memory details status 
 */
public class  MemoryDetailsTest extends GenericTest
{
    private static String cmd2 = "vmstat -S 5 2";
    /**
     * Shared by every instance and guarded by sync. It holds the last vmstat output so tests
     * running close together do not each start the command.
     */
    public static ArrayList al_lastResults = new ArrayList();
    public static String sync = new String("trr");
    private static long lastCacheTime = 0;
	
    public void stopTest()
    {
        if (cacheTestResults)
        {
            synchronized(sync)
            {
                // Only done when caching is on. Resetting lastCacheTime to 0 also makes the next
                // run fetch fresh output.
                al_lastResults.clear(); // dont keep objects of older tests!
                lastCacheTime = 0;
            }
        }
    }// stopTest

    public MemoryDetailsTest(String[] targs)
    {
        super(targs);
        setMeasureCount(measureCount);
    }// end constructor

    public void computeMeasures( Hashtable params )
    {
        ArrayList r = null;
        if (cacheTestResults && al_lastResults != null 
            && al_lastResults.size() > 0)
        {
            // The cache is used only while it is younger than a third of minMeasurePeriod. For
            // example, with a 300000 ms period, results up to 99999 ms old are reused.
            boolean useCache = 
                (System.currentTimeMillis() - lastCacheTime) < (minMeasurePeriod / 3);
            if (useCache == true)
            {
                synchronized(sync)
                {// make a copy and pass it when cache is used !
                    // The list is cloned under the lock so that a concurrent stopTest or refresh
                    // cannot change the list this run reads. The clone is shallow, so the inner
                    // lists are shared.
                    r = (ArrayList)al_lastResults.clone();
                }
            }
        }

        if (r == null || r.size() == 0)
        {
            r = RunVmstat.runCmd(true);
            // Only output with at least two entries is cached, which is the same minimum the check
            // below requires.
            if (cacheTestResults && r != null && r.size() >= 2)
            {
                synchronized(sync)
                {// make a copy and pass it when cache is used !
                    al_lastResults = (ArrayList)r.clone();
                    lastCacheTime = System.currentTimeMillis();
                }
            }//
        }

        if ( r == null || r.size() < 2)
        {
            System.out.println("Failed to run" + cmd2);
            setErrorMessage("MemoryDetailsTest: Failed to run " + cmd2);
            stopTest();
            return ;
        }

        ArrayList vminfo = (ArrayList) r.get(0);
        if (vminfo == null || vminfo.size() == 0)
        {
            stopTest();
            return ;
        }

        /*
		  === LAST LINE of vmstat
	    memory: kthr          page  faults     cpu
	 ----------- -------- -----------------  ----------- -----------------
	 r b Cs swap free   re mf pi po fr de sr   in   sy cs   us sy id wa
	  0  0  0  0    0    0  0  0  0  0  0  0 1291   42  4    0  0  0  0
	 
        */
        String lastLine = (String)vminfo.get(vminfo.size() -1);
	// The last line is split on whitespace. The first seven tokens are skipped, then the 8th and
	// 9th are read as swap in and swap out, so at least nine tokens are needed.
	StringTokenizer st1 = new StringTokenizer(lastLine);

        if ( st1.countTokens() < 9)
        {
            // With too few tokens, no measures are added for this run.
            return;
        }

        String swapIn = null;
        String swapOut = null;

        for (int i=0; i < 7; i++)
        {
            st1.nextToken();
        }

        swapIn = st1.nextToken();
        swapOut = st1.nextToken();

        double swapIn_r = -5.0;
        double swapOut_r = -5.0;

        // If either value does not parse, its value stays -5.0. When only swapOut fails, swapIn
        // keeps its parsed value.
        try{
            swapIn_r = Long.parseLong(swapIn);
            swapOut_r = Long.parseLong(swapOut);
        }catch (Exception e){
        }

        // default for non-available items
        double inAvail = -5.0;
        double outAvail = -5.0;
        double totAvail = -5.0;

        // Then place them into an ArrayList of Doubles
        ArrayList a = new ArrayList();
			
        a.add (new Double ( inAvail ));
        a.add (new Double ( outAvail ));
        a.add (new Double ( totAvail ));
        a.add (new Double ( swapIn_r ));
        a.add (new Double ( swapOut_r ));

        double pagesFreeValue_r = -5.0;
        a.add (new Double ( pagesFreeValue_r ));

        a.add (new Double ( -5.0 ));


        // pad the remaining measures with defaults
        int toAdd = measureCount - a.size();
  
        if (toAdd > 0)
        {
            for (int i=0; i < toAdd; i++)
            {
                a.add (new Double(-5.0));
            }
        }

        addNewMeasure(a);   
        return;
    }
}// end of class
