/*
 * Computes self-monitoring measures for the agent's own tests. Each computeMeasures call walks the
 * shared EgMainAgent.ht_AgentSelfTestInfo table and converts each test's recorded run statistics
 * into minutes and percentages. It derives a tester busy percentage from the sleep time that has
 * built up since the previous call, and adds one nine-value row per test through addNewMeasure. As
 * it goes, it resets the shared per-test entries so the next interval starts from zero. It also
 * keeps each test's frequency list and max-time string, keyed by test name, for the
 * detailed-diagnosis handlers to read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
     * Test used for monitoring the agent's own tests (total time, max time, participation, tester busy time etc)
 **/

class EgTestOverviewTest extends GenericTest
{
	/** HashTable to hold the per-test frequency lists, keyed by test name
	 */
    Hashtable 	ddMeasure = new Hashtable();
	/** HashTable to hold the per-test max time details, keyed by test name */
	Hashtable	maxTimeddMeasure = new Hashtable();

	/**
	 * Lock held around writes to the shared EgMainAgent tables; new String gives each test object
	 * its own lock object rather than the interned literal.
	 */
	public String syncString = new String("syncTest");

    public EgTestOverviewTest(String tmpParameters[]){
        super(tmpParameters);
	    EgMainAgent.is_eGAgentMonitoringEnabled = true; /*enable agent self-monitoring*/
	    setMeasureCount(measureCount);
    }

	/**
	 * Start of the current interval: computeMeasures uses the time from here to now as the
	 * denominator of the sleep percentage and moves it forward after every call.
	 */
	private long lastTestRunTime = System.currentTimeMillis();
    /** free local hash tables
     */
    public void freeTest(){
        // The diagnosis handlers check these tables for null, so after this they upload nothing
        // until computeMeasures builds new tables.
        ddMeasure = null;
	    maxTimeddMeasure = null;
    }

    /** compute the measures of every test recorded in the agent's self test info
     */
    public void computeMeasures(Hashtable params) {

	    long currentTimeTemp = System.currentTimeMillis();
	    // Interval length in milliseconds since the previous call, or since construction on the
	    // first call.
	    long diff = currentTimeTemp - lastTestRunTime;

	    // Fresh tables each call, so tests that have dropped out of the self-test table leave no
	    // stale details behind.
	    ddMeasure = new Hashtable();
	    maxTimeddMeasure = new Hashtable();
	    Hashtable AgentPerfTest_ht = EgMainAgent.ht_AgentSelfTestInfo;
	    Hashtable TesterDetailHash_ht = EgMainAgent.ht_TesterDetailHash;
	    Hashtable ht_TotalSleepTimeHash = EgMainAgent.ht_TotalSleepTimeHash;

	    // A value of -5 marks a measure that could not be computed; it is reported as is when a
	    // test lacks the needed data.
	    double totalTime_In_Mins = -5;
	    double maxTime_In_Mins = -5;
	    double averageTimeTaken_In_Mins = -5;
	    double participationPercent = -5;
	    double testerBusyPercent = -5;
	    double testerTimeTaken = -5;
	    double testerTimeBusy = -5;
	    double testerBusyPer = -5;


        if ( AgentPerfTest_ht != null ) {
            Enumeration testNames = AgentPerfTest_ht.keys();
            while (testNames.hasMoreElements()){
            // Reset for every test so that values from the previous test never carry into this
            // test's row.
            totalTime_In_Mins = -5;
            maxTime_In_Mins = -5;
            averageTimeTaken_In_Mins = -5;
            participationPercent = -5;
            testerBusyPercent = -5;
            totalTime_In_Mins = -5;
            averageTimeTaken_In_Mins = -5;
            testerBusyPercent = -5;
            testerTimeTaken = -5;
            testerTimeBusy = -5;
            testerBusyPer = -5;

            // Stays -5 when the list is missing, too short or fails before its size is read, and
            // becomes the first reported value.
            int arraySize = -5;
                String testName = (String) testNames.nextElement();
                ArrayList measuresList = (ArrayList) AgentPerfTest_ht.get(testName);
                // The dummy test and names ending in _cf are skipped entirely: they get no row,
                // and their shared entries are not reset.
                if (!testName.equalsIgnoreCase("EgDummyTest") && !testName.endsWith("_cf")){
                    // The list needs at least six entries; EgTest.updateAllResultSets always stores
                    // seven, so index 6 is read as well.
                    if ( measuresList != null && measuresList.size()>=6){
                        try{
                            Double participationPer = (Double)measuresList.get(0);
                            Long testRunCount = (Long) measuresList.get(1);
                            Double totalAPITime_In_Secs = (Double) measuresList.get(2);
                            Double maxTime_In_Secs = (Double) measuresList.get(3);
                            Double avgTime_In_Secs = (Double) measuresList.get(4);

                            totalTime_In_Mins = totalAPITime_In_Secs.doubleValue()/60;
                            maxTime_In_Mins = maxTime_In_Secs.doubleValue()/60;
                            // Index 4 holds the total time of all runs (EgTest.updateAllResultSets), so
                            // dividing by the run count gives the average; 120 s over 4 runs gives
                            // 120/4/60 = 0.5.
                            averageTimeTaken_In_Mins = avgTime_In_Secs.doubleValue()/testRunCount.longValue()/60;
                            // Index 0 divided by the run count, as a percentage; 3 over 4 runs
                            // gives 75.
                            participationPercent = (participationPer.doubleValue()/testRunCount.longValue())*100;

                            ArrayList freqList = (ArrayList)measuresList.get(5);
		                    String temp_ddMeasure = (String)measuresList.get(6);
                            arraySize = freqList.size();

		                    // Stored by test name so the diagnosis handlers can find it from the
		                    // info string they receive.
		                    maxTimeddMeasure.put ( testName,temp_ddMeasure);
                            ddMeasure.put (testName,freqList);
                        }
                        catch ( Exception exp){
                            // A wrong element type lands here; values already computed are kept
                            // and the rest stay -5.
                            exp.printStackTrace();
                        }
                    }

                    synchronized(syncString){
                        // Replaces the test's list with an empty one, even when it was too short,
                        // so the next interval collects only new runs.
                        EgMainAgent.ht_AgentSelfTestInfo.put(testName, new ArrayList());
                    }

                    if(ht_TotalSleepTimeHash != null && ht_TotalSleepTimeHash.containsKey(testName))
                    {
                        Long totalTimeInSleep = (Long)ht_TotalSleepTimeHash.get(testName);
                        Long tempSleepStartTime = (Long)(EgMainAgent.ht_SleepStartTimeHash.get(testName));
                        System.out.println (" [EgTestOverview] testName = "+ testName+" totalSleepTime ="+totalTimeInSleep+"\t\tsleepStartTime ="+tempSleepStartTime);
                        long timeInSleep = 0;
                        long sleepDiff  = 0;
                        if ( totalTimeInSleep!=null ){
                            timeInSleep = totalTimeInSleep;
                        }
                        if ( tempSleepStartTime != null ){
                            long sleepStartTime = tempSleepStartTime;
                            long tempTimeNow = System.currentTimeMillis();
                            // A positive start time means the test is asleep now, so the time
                            // slept since then counts toward this interval.
                            if ( sleepStartTime > 0){
                                sleepDiff = tempTimeNow - sleepStartTime;
                            }
                            if ( sleepDiff > 0 ){
                                timeInSleep = timeInSleep + sleepDiff;

                            }
                            if ( sleepStartTime > 0){
                                synchronized(syncString){
                                    // The start is moved to now so this stretch of sleep is not
                                    // counted again in the next interval.
                                    EgMainAgent.ht_SleepStartTimeHash.put(testName, new Long(tempTimeNow));
                                }
                            }
                        }
                        System.out.println (" [EgTestOverview] testName = "+ testName+" actualSleepTime ="+timeInSleep+"\tdiff ="+diff);
                        if ( diff > 0 ){
                        // For example, 45000 ms asleep over a 60000 ms interval gives 75, so the
                        // busy percentage becomes 25.
                        double dSleeppercent = (double)timeInSleep/diff*100;
                           // round returns a String that is parsed back; if it is null or cannot
                           // be parsed, the unrounded value is kept.
                           String strSleepPerc = round(dSleeppercent,0);
                           if ( strSleepPerc != null ){
                                try{
                                    dSleeppercent = Double.parseDouble(strSleepPerc);
                                }
                                catch(Exception exp){
                                }
                            }
                            System.out.println (" [EgAgentPerfThread] testName = "+ testName+"\tstrSleepPerc ="+strSleepPerc+" sleepinPerc ="+dSleeppercent);
                            testerBusyPercent = 100 - dSleeppercent;
                            System.out.println (" [EgAgentPerfThread] testName = "+testName+"\ttesterBusyPerc ="+testerBusyPercent);
                        }
                        synchronized(syncString){
                            // The total goes back to zero so the next interval adds up only new
                            // sleep.
                            EgMainAgent.ht_TotalSleepTimeHash.put(testName, new Long(0));
                        }
                    }
                    if (TesterDetailHash_ht != null && TesterDetailHash_ht.containsKey(testName) ){
                        ArrayList TesterDetailHash_measureList = (ArrayList)TesterDetailHash_ht.get(testName);
                        // Only a two-element list is read: the time taken first, then the busy
                        // time.
                        if ( TesterDetailHash_measureList != null && TesterDetailHash_measureList.size()==2){
                            Double tempTesterTimeTaken = (Double)TesterDetailHash_measureList.get(0);
                            if ( tempTesterTimeTaken != null ){
                                testerTimeTaken = tempTesterTimeTaken.doubleValue();
                            }
                            Double tempTesterTimeBusy = (Double)TesterDetailHash_measureList.get(1);
                            if ( tempTesterTimeBusy != null ){
                                testerTimeBusy = tempTesterTimeBusy.doubleValue();
                            }
                        }

                    }

                    if ( testerTimeTaken > 0 && testerTimeBusy >= 0 ){
                        // For example, a busy time of 30 out of a time taken of 120 gives 25.
                        testerBusyPer = testerTimeBusy/testerTimeTaken*100;
                    }

                    String str_participationPercent_rounded = round(participationPercent,0);
                    if (str_participationPercent_rounded != null){
                        try{
                            participationPercent = Double.parseDouble(str_participationPercent_rounded);
                        }
                        catch (Exception exp){
                        }
                    }
                    // Any rounded value from 0 to 120 is reported as 100; -5 and values above 120
                    // pass through unchanged.
                    if ( participationPercent >= 0 && participationPercent <=120)
                        participationPercent = 100;
                    // The order here is the order of the test's measures: frequency-list size,
                    // total, max and average minutes, participation, tester busy percent, tester
                    // time taken, tester busy time, and tester busy share.
                    ArrayList values = new ArrayList();
                    values.add ( new Double(arraySize));
                    values.add(new Double(totalTime_In_Mins));
                    values.add(new Double(maxTime_In_Mins));
                    values.add(new Double(averageTimeTaken_In_Mins));
                    values.add(new Double(participationPercent));
                    values.add(new Double(testerBusyPercent));
                    values.add(new Double(testerTimeTaken));
                    values.add(new Double(testerTimeBusy));
                    values.add(new Double(testerBusyPer));

                    addNewMeasure(testName,values);
                }
            }
        }
		// The end of this interval becomes the start of the next, and it is set only after every
		// test has been handled.
		lastTestRunTime = currentTimeTemp;
    }


    /**
     * Runs a single computation with the command-line arguments as test parameters;
     * computeMeasures never reads the empty table passed to it.
     */
    public static void main(String args[])
    {
        EgTestOverviewTest egExtendTest = new EgTestOverviewTest ( args);
        Hashtable test_ht = new Hashtable();
        egExtendTest.computeMeasures ( test_ht);
    }


}
