/*
 * Runs as one background thread that, once per cycle, turns per-test counters kept in static
 * tables of EgMainAgent into two percentages and writes them to an ini file. The first pass
 * deletes both result sections. Each pass computes a reporting ratio from total time and count
 * lists, and a busy percentage from accumulated and ongoing sleep times, then resets those
 * counters for the next cycle. putValueInHash keeps the last twelve values per test, and setValues
 * writes them as comma-separated strings under the section headings. The thread then sleeps in
 * bounded chunks, using the same startWork scheme as EgAgentCommon.
 */
import com.eg.EgDbInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Records the test reporting ratio and the tester busy percentage of
 * Smart Agent tests in a performance ini file.
 * 
 */
public class EgAgentPerfThread extends Thread {
    private  String ini = new String(EgInstallInfo.getInstallDir() + "/agent/logs/eGAgent_performance.ini");
    private  String syncString = new String("syncString");
    private  String heading1 = "Test_Reporting_Ratio";
    private  String heading2 = "Tester_Busy_Percentage";
        
    /**
     * Holds the single instance created lazily by getInstance, reached only through that method
     * because the constructor is private.
     */
    static EgAgentPerfThread thread = null;
    /**
     * Static, so the lock around startWork is shared by every instance.
     */
    private  static Boolean syncFlag = new Boolean(true);
    private  boolean startWork;
    private boolean veryFirstTime = true;
    private long threadSleepTime = 15L*EgConfigInfo.msecPerMin;
    /**
     * Start of the first measured interval; each cycle's timePeriod runs from here, or from the
     * previous cycle, to now.
     */
    private long lastThreadRunTime = System.currentTimeMillis();
    
    private EgAgentPerfThread ()  { 
        
    }

    public static EgAgentPerfThread getInstance () {
       if (thread == null) {
           thread = new EgAgentPerfThread(); 
        }
        return thread;
    }
    public void run () {
        while ( true ) {
            if ( veryFirstTime ) {  //clean up performance.ini
                deleteSubject(heading1);
                deleteSubject(heading2);
                veryFirstTime = false;
           }
            long now = System.currentTimeMillis();
            // The cycle length is reread from EgMainAgent on every pass, so a change takes effect
            // at the next sleep.
            threadSleepTime = EgMainAgent.egAgentPerfThreadTime;
            long timePeriod = now - lastThreadRunTime;  
            
            //First generate Test to Report ratio information.
            Enumeration en = EgMainAgent.ht_TotalTimeHash.keys();
            Vector vecTest = new Vector();
            Vector vecPerf = new Vector();
            while (en.hasMoreElements()) {
                String testName = (String) en.nextElement();
                ArrayList arr = (ArrayList)EgMainAgent.ht_TotalTimeHash.get(testName);
                if (arr != null && arr.size() >= 2) {
                    Double dpTotal = (Double)arr.get(0);
                    Long lpCount = (Long) arr.get(1);
                    synchronized(syncString) {
                        // The list is emptied under the lock so the next cycle counts from zero;
                        // lists with fewer than two entries are left for a later cycle.
                        arr.clear();    
                        EgMainAgent.ht_TotalTimeHash.put(testName, arr);
                    }
                    double ndTotal = 0.0;
                    if (dpTotal != null) {
                        ndTotal = dpTotal.doubleValue();
                    }
                    double nlCount = 0.0;
                    if (lpCount != null) {
                        nlCount = lpCount.longValue();
                    }
                    double ndRatio = 0.0;
                    if (nlCount > 0.0) {
                        // Example: a total of 3.0 over a count of 4 gives 75.0, stored as "75.00";
                        // a zero count gives 0.0.
                        ndRatio = (ndTotal/nlCount)*100.0;
                    }
                    
                    Vector finalArr = putValueInHash(testName, round(ndRatio,2), EgMainAgent.ht_FinalTotalTimeHash);
                    String perf = finalArr.toString();
                    // Vector.toString gives "[a, b]"; the brackets are removed so the ini value
                    // reads "a, b".
                    if (perf != null && perf.startsWith("[") && perf.endsWith("]")) {
                        perf = perf.substring(1, perf.length()-1);
                    }
                    vecTest.add(testName);
                    vecPerf.add(perf);
                }
            }
            if ((vecTest.size() > 0) && (vecPerf.size() > 0)) {
                setValues(heading1, vecTest, vecPerf);
            }
            
            //Second generate Tester busy/sleep percentage time.
            Enumeration en2 = EgMainAgent.ht_TotalSleepTimeHash.keys();
            Vector vecTest2 = new Vector();
            Vector vecPerf2 = new Vector();
            while (en2.hasMoreElements()) {
                String testName = (String) en2.nextElement(); 
                Long lp = (Long)EgMainAgent.ht_TotalSleepTimeHash.get(testName);
                Long lastSleepStart = (Long)EgMainAgent.ht_SleepStartTimeHash.get(testName);
                // Tests without a recorded sleep start are skipped and their totals are not reset.
                if ( lastSleepStart == null )
                    continue;
                synchronized(syncString) {
                    EgMainAgent.ht_TotalSleepTimeHash.put(testName, new Long(0));
                }
                long lastSleepStartTime = lastSleepStart.longValue();
                long now2 = System.currentTimeMillis();
                long totalSleepTime = 0;
                if (lp != null) {
                    totalSleepTime = lp.longValue();
                }
                long currentSleepTime = 0;
                if ( lastSleepStartTime > 0 ) {
                    currentSleepTime = now2 - lastSleepStartTime;
                }
                double busyPerformance = 0.0;
                if ( currentSleepTime > 0 ) {
                    totalSleepTime = totalSleepTime + currentSleepTime;
                }
                if ( timePeriod > 0 ) {
                    // Example: over 900000 ms, 600000 ms of recorded sleep plus 90000 ms of
                    // ongoing sleep is 76.67% asleep, giving a busy value of 23.33.
                    busyPerformance = 100.0 - 
                       ((double)totalSleepTime/(double)timePeriod)*100.0;
                }
                // reset sleep counter...
                if ( lastSleepStartTime > 0 ) {
                    synchronized(syncString) {
                       // Moving the sleep start to now2 keeps the counted part from being counted
                       // again next cycle; a start of 0 (the tester is not asleep) stays 0.
                       EgMainAgent.ht_SleepStartTimeHash.put(testName, new Long(now2));
                    }
                }

                Vector finalArr = putValueInHash(testName, round(busyPerformance,2), EgMainAgent.ht_FinalTotalSleepTimeHash);
                String perf2 = finalArr.toString();
                if (perf2 != null && perf2.startsWith("[") && perf2.endsWith("]")) {
                    perf2 = perf2.substring(1, perf2.length()-1);
                }
                vecTest2.add(testName);
                vecPerf2.add(perf2);
            } 
            if ((vecTest2.size() > 0) && (vecPerf2.size() > 0)) {
                setValues(heading2, vecTest2, vecPerf2);
            }
            // The next interval starts at this cycle's start time, not at the end of its work.
            lastThreadRunTime = now;
            sleepForSomeTime(threadSleepTime);
        }
    }
    
    public String round(double value, int places){
		// With no decimal places the value is rounded half away from zero and truncated to an int.
		if(places <= 0) return "" + (int)(value + (value > 0 ? 0.5 : -0.5));
		String prefix = "";
		if(value < 0){
			prefix = prefix + "-";
			value = -value;
		}
		// Adds half a unit in the last place so truncation rounds, e.g. 1.234 to two places
		// becomes 1.239 and then "1.23".
		value += 0.5 * Math.pow(10, -places);
		String num = "";
		double fraction = value;
		if(value >= 1){
			long integralPart = (long) value;
			num = prefix + integralPart;
			fraction = value - integralPart;
		}
		else num = prefix + "0";
		if(fraction > 0) // add fraction
		{
			// A leading 1 is added so leading zeros survive the conversion to long, e.g. fraction
			// 0.05 gives "105" and then ".05".
			String fractionS = ""+(long)((fraction+1)*Math.pow(10, places));
			num = num + "." + fractionS.substring(1); // add dropping leading 1
		}
        // The result is passed to EgDbInfo.formatValue, and the unformatted string is kept if that
        // returns null or blank.
        String value1 = EgDbInfo.formatValue(num);
        if(value1 != null && value1.trim().length() != 0) ;
        else        value1 = num;
        return value1;
	}

	private  void sleepForSomeTime (final long sleepT0) {
        long sleepTime = sleepT0;
        // The end time is fixed here, and every chunk is clamped to EgAgentCommon.minimumSleep and
        // maxSleep.
        long endTime = System.currentTimeMillis() + sleepTime;
        boolean allowSleep = true;;
        synchronized(syncFlag) {
            startWork = false;            
		}
		boolean infiniteLoop = true;
		while(infiniteLoop) { 
            if (sleepTime > 0) {
                if(sleepTime < EgAgentCommon.minimumSleep)
                sleepTime = EgAgentCommon.minimumSleep;
                else if(sleepTime > EgAgentCommon.maxSleep)
                sleepTime = EgAgentCommon.maxSleep;
                try { 
					Thread.sleep(sleepTime);    
				} catch (InterruptedException exception) { }
                // Interrupts are ignored; only startWork set to true by another thread ends the
                // wait after the current chunk.
                allowSleep = !(startWork);
            } else  allowSleep = false; 
			if(!allowSleep) break;
			sleepTime = endTime - System.currentTimeMillis();
        }
        synchronized(syncFlag) {
            startWork = true;
        } 
    }
       
    public boolean setValue(String sub, String key, String val) {
      synchronized(syncString) {
         // Each write reloads the ini file, changes it and saves it under syncString, so writes
         // from this instance do not overlap.
         IniFile ib = new IniFile(ini, true);
         ib.setValue(sub, key, val);
         ib.saveFile();
      }

      return true;
    }
    
    public boolean setValues(String sub, Vector key, Vector val) {
      synchronized(syncString) {
         IniFile ib = new IniFile(ini, true);
         ib.setValues(sub, key, val, false);
         ib.saveFile();
      }
      return true;
    }
    
    public void deleteSubject(String sub) {
      synchronized(syncString) {
         IniFile ib = new IniFile(ini, true);
         ib.deleteSubject(sub);
         ib.saveFile();
      }
    }
   
    public Vector putValueInHash( String test, String val, Hashtable ht ) {
        Vector vec = null;
        if (ht.containsKey(test)) {
            vec = (Vector)ht.get(test);
        }
        if (vec == null) vec = new Vector(12);
        // Keeps a rolling window of twelve values: once full, the oldest is dropped and the new
        // value is appended at index 11.
        if (vec.size() < 12) {
            vec.add(val);
        } else {
            vec.removeElementAt(0);
            vec.add(11, val);
        } 
        ht.put(test,vec);
        return vec;
    }
    
    public static void main(String args[]) {
        
    }
}
