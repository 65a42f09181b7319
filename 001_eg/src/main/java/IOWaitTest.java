/*
 * Reports processor I/O wait as a single percentage by running sar -u for one sample and taking
 * the fourth column of its last output line. Raw output is cached in static fields shared by every
 * instance and guarded by the sync string. When cacheTestResults is on, instances polling within a
 * third of minMeasurePeriod reuse one command run. stopTest empties that cache, and
 * computeMeasures calls it when the output is missing or empty.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 * This class is for finding the io waiting time.
 */
public class IOWaitTest extends GenericTest
{
    public EgUtilities egutil = null;
    private String cmd = "sar -u ";
    private String duration = null;

    /**
     * Holds a copy of the last command output; it and lastCacheTime are read and replaced only
     * while holding sync.
     */
    static public ArrayList al_lastResults = new ArrayList();
    static public String sync = new String("trr");
    private static long lastCacheTime = 0; 
    
    public void stopTest()
    {
        if( cacheTestResults )
        {   
            synchronized(sync)
            {
                al_lastResults.clear();
                lastCacheTime = 0;
            }
        }
    }
    
    public IOWaitTest(String argv[])
    {
        super(argv);
        egutil = EgUtilities.createInstance();
        setMeasureCount(1);
        String durVal = getValueForParam("duration");
        if(durVal==null){ durVal = "5"; }
        // Only a null duration falls back to 5, giving "sar -u 5 1": one sample over five seconds.
        // Any other value is appended as given.
        cmd = cmd + durVal +" 1";
    }

    /**
     * Test program
     */
    public static void main(String args[])
    {
        IOWaitTest pt = new IOWaitTest(args);
        pt.computeMeasures(new Hashtable());
    }

    /**
     * Implemented by this class to provide the io wait measure,
     * taken from the last line of the sar output.
     */
    public void computeMeasures(Hashtable h)
    {
	  ArrayList measures = null; 
        ArrayList outLines = null;
        if( cacheTestResults )
        {
            synchronized(sync)
            {
                if( (al_lastResults != null) && (al_lastResults.size() > 0) ) 
                {
                    long curEpoch = System.currentTimeMillis();
                    // Cached output is reused only while it is younger than a third of
                    // minMeasurePeriod; older output forces a new run.
                    if( ((curEpoch-lastCacheTime) < (minMeasurePeriod/3)) )
                    {
                        // Cloning lets parsing go on outside the lock while another thread may
                        // replace the cache.
                        outLines = (ArrayList)al_lastResults.clone();
                    }
                }
            }
        }
        if( (outLines == null) || (outLines.size() == 0) )
        {
            outLines = egutil.getExecOutputLines(cmd);
            // Only output with at least two entries is cached, the same size the parsing below
            // requires.
            if( cacheTestResults && (outLines != null) && (outLines.size() >= 2) )
            { 
                synchronized(sync)
                {
                   al_lastResults = (ArrayList)outLines.clone();
                   lastCacheTime = System.currentTimeMillis();
                }
            }
        }
        
	  if( (outLines != null) && (outLines.size() >= 2) )
	  {
            // The first entry is itself a list of output lines, and only its last line is parsed.
            ArrayList lines = (ArrayList)outLines.get(0);
            if( (lines != null) && (lines.size() != 0) )
            {
                String cpuout = (String)lines.get(lines.size()-1);
                StringTokenizer tkz = new StringTokenizer(cpuout);
                // A line with fewer than five tokens lacks the expected columns, so no measure is
                // added for this run.
                if( (tkz.countTokens()) < 5 )
    		    {
			        return;
    		    }		   
                tkz.nextToken();    // ignore the time stamp 
                tkz.nextToken();    // ignore usr
                tkz.nextToken();    // ignore sys
                // -5 is reported when the fourth token is not a number.
                double io_wait=-5;
                try
                {
                    io_wait = Double.parseDouble(tkz.nextToken());
                }
                catch(Exception e){}
                measures = new ArrayList();
                measures.add(new Double(io_wait));
                addNewMeasure(measures);
	  	        return;
            }
            else 
            {
                stopTest();
            }
	  }
	  else
	  {
            System.out.println("Failed to run"+cmd);
            setErrorMessage("PagingTest: Failed to run "+cmd);
            stopTest();
	  }
    }
}
