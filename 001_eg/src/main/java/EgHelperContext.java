/*
 * Runs the scheduled tests of one entity on its own thread and reports their results to a manager.
 * startTester builds one EgTest per command string, using reflection on the entity or a substitute
 * class, and then starts the thread. Each loop of run refreshes the tests and runs the due ones in
 * random order, either inline or on EgThread workers capped by a thread limit, and kills workers
 * that overrun. It then turns finished results into tab-separated records, adds placeholder
 * records for aggregate items that dropped out, sends everything with outputResults and sleeps
 * until the next test is due. Thread counts and sleep times are shared with the rest of the agent
 * through static hashtables on EgMainAgent, keyed by entity.
 */
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgHelperContext extends EgTester {
    /**
     * Entities named here (compared case-insensitively) are limited to one thread, and their
     * inline runs are serialized across every instance by locking singleTestersSynch.
     */
    public static String[] singleTesters = { "CitraTest", "ClientTest", "SyntheticTransTest", "CtxXcXALogonSimTest", "HrznLogonSimTest", "XchgLogonSimTest", "HrznWLogonSimTest", "AWSLogonSimTest" };
    /**
     * Created with new String so the lock object is distinct; a string literal would be interned
     * and could be shared with any other code that locks the same literal.
     */
    public static String singleTestersSynch = new String("singleTestersSynch");
    public EgMainAgent parent = null;
    /**
     * Role name passed to EgTesterInfo when looking up the substitute test class.
     */
    private static String whoami = "agent";
    /**
     * Set by generateTest; when non-empty, that class is instantiated instead of the entity, and
     * the tests' entity field is overwritten with this.entity.
     */
    private String smartTest = null;
    /**
     * Kept across loop rounds for aggregate tests: the key is entity, reportingName, port, site,
     * host and value count joined by tabs, and the value lists every info string seen for that
     * key. measureTimeHt maps the same key to the latest test time, so placeholder records can
     * carry it.
     */
    private Hashtable loadInfosHt = new Hashtable();
    private Hashtable measureTimeHt = new Hashtable();
    
    /**
     * The help name is passed to the superclass twice and also becomes the entity, which selects
     * the test class and keys all shared hashtables.
     */
    public EgHelperContext(ThreadGroup tg, String help, EgMainAgent p, String mgrIp, String portNo1, Long inMp){ 
        super(tg, help, help, p);
    	this.entity = help;
    	this.mgrIp = mgrIp;
    	this.mgrPortNo = portNo1;
    	this.parent = p;
    }

    /**
     * A null table means no entity is a single tester.
     */
    private static boolean isSingleTester(String te) {
      if (singleTesters == null) return false;

      int len = singleTesters.length;
      for (int i=0; i<len; i++) {
        if (singleTesters[i].equalsIgnoreCase(te)) return true;
      }
      return false;
    }

    /**
     * Returns a new array holding the same strings in random order by repeatedly moving a randomly
     * chosen element from the remaining list to the output. An empty array yields an empty array,
     * and any exception returns the input unchanged.
     */
    private static String[] shuffle(String[] strs) {
      if (strs == null || strs.length == 1) return strs;
      try {
        ArrayList al = new ArrayList();
        for (int i=0; i<strs.length; i++) al.add(strs[i]);
        int n, j;
        ArrayList an = new ArrayList();
        for (int i=0; i<strs.length; i++) {
          n = al.size()-1;
          j = (int)(EgMainAgent.getRandom()*n);
          an.add((String)al.get(j));
          al.remove(j);
        }
        String[] as = new String[an.size()];
        for (int i=0; i<as.length; i++) as[i] = (String)an.get(i);
        return (String[])an.toArray(as);
      } catch (Exception e) {
        return strs;
      }
    }
    
    /**
     * Does nothing if the entity is listed among the "agent" threshold tests. Otherwise it fills
     * this.tests, where a test that fails to build stays null and is skipped later, and then calls
     * start(), so run begins on the new thread.
     */
    public void startTester(String[] testStrArray, Integer testPeriod) {
      ArrayList at = new EgTesterInfo("agent").getThresholdTests();
      if (at != null && at.size() > 0) {
        if (at.contains(entity)) return;
      }

      this.measurePeriod = testPeriod;
      this.tests = new EgTest[testStrArray.length];
            // Computed once per entity and copied to every test; it changes how run formats and
            // orders the result records.
            boolean isConfigTest = EgInstallInfo.isConfigTest(entity);
	
      for(int i=0; i<this.tests.length; i++){
        tests[i] = generateTest(testStrArray[i]);
        if (tests[i] == null) continue;
        // smartTest has already been set by the generateTest call just above, so this check sees
        // the current lookup.
        if (smartTest != null && smartTest.length()!=0) tests[i].entity = this.entity;
                tests[i].isConfigTest = isConfigTest;
      }
      this.start();
    }

    /**
     * Splits the command line into a flag/value list and strips double quotes that may span
     * several tokens: the first token that starts with a quote loses it, and the next token ending
     * with one loses that. A single token such as "\"My site\"" loses both quotes, because the
     * second check runs after the first has set found.
     */
    public EgTest generateTest(String str){
	    ArrayList al = getParameterList(str);
	    int size = al.size();
	    String[] cmd = new String[size];
	    String temp = null;
			boolean found = false;

      for (int i=0; i<size; i++) {
				temp = (String)al.get(i);
				if (!found && temp.startsWith("\"")) {
					temp = temp.substring(1);	
					found = true;
				}
				if (found && temp.endsWith("\"")) {
					temp = temp.substring(0, temp.length()-1);
					found = false;
				}
        cmd[i] = temp;
      }

      EgTest test = null;
      EgTesterInfo ei = null;

      // Picks the class to load: entities ending in _ag or _agx use EgAggregateTest, those ending
      // in _rx use EgCompositeTest, and all others ask EgTesterInfo, falling back to the entity
      // name itself when it returns nothing.
      try {
        ei = new EgTesterInfo(whoami);
        if(entity.endsWith("_ag") || entity.endsWith("_agx")){
          this.smartTest = "EgAggregateTest";
        }
        else if(entity.endsWith("_rx")){
          this.smartTest = "EgCompositeTest";
        }
        else {
          this.smartTest = ei.getSmartTest(this.entity);
        }
        Class c = null;
        boolean hasSmartTest = false;

	      if (this.smartTest != null && this.smartTest.length()!=0) {
          c = Class.forName(this.smartTest);
          hasSmartTest = true;
	      } else {
					c = Class.forName(this.entity);
	      }
        // The class needs a public constructor taking a String[]. The array is wrapped in an
        // Object[] so it is passed as one argument and not spread out as the argument list.
        Constructor con = c.getConstructor(new Class[]{Class.forName("[Ljava.lang.String;")});
	      test = (EgTest)con.newInstance(new Object[]{cmd});
	      // A substitute class does not know which entity it serves, so entity is set on the
	      // instance before setSmartDdForTest runs.
	      if (hasSmartTest) {
					test.entity = this.entity;
					test.setSmartDdForTest();
				}
      } catch (Exception e) {
        test = null;
        logToErrorFile("ERROR-generate", this.entity, e.toString());
        Throwable t = e.getCause();
        if(t != null){
	        t.printStackTrace();
	      } else {
	        e.printStackTrace(); 
	      }
        synchronized(this.parent) {
          this.parent.downloadTest.download(this.parent.testsToRun);
        }
	    }
	    return test;
  }

  /**
	*	All new tester threads end up here first !!!
	*/
  public void run() {
		long spendTime = -1;
		// One-time setup inherited from EgTester, done before the loop.
		initializeEgTester();
		Vector vt = new Vector();

		// Fixed for the life of the thread, since the entity does not change.
		boolean isSingleTester = isSingleTester(entity);
		int maxTestThreads;
	  // Runs forever; it only exits when updateTester returns null or shuffle returns null.
	  while(true){
			boolean hasVirtualTest = false;

      // Read again each round so changes to the parent's limit take effect, and reset here because
      // agentless tests can raise it during a round.
      maxTestThreads = this.parent.maxTestThreads;

      if (isSingleTester) maxTestThreads = 1;

	    ArrayList results = new ArrayList();
	      
	    // updateTester may replace the array, so every later step uses the refreshed this.tests.
	    this.tests = updateTester(this.tests);
	    if(this.tests == null) return;
	    
      long currentTime = System.currentTimeMillis();
			boolean isRemote = false;
	    // With several tests, each valid due test is given the smallest measurePeriod among them
	    // and result caching follows the agent flag. For example, periods of 300000 and 60000 give
	    // every such test a minMeasurePeriod of 60000. A lone test never caches.
	    if (tests.length > 1) {
        long tempMp = -1;
        int len = tests.length;
        
        for (int j = 0; j < len; j++) {
          if(tests[j] != null && tests[j].isValid && tests[j].executeNow){
            if(tempMp < 0 ){
              tempMp = tests[j].measurePeriod;
            }
						else if(tempMp > tests[j].measurePeriod){
              tempMp = tests[j].measurePeriod;
            }
          }
        }
        if(tempMp > 0){
          for (int j = 0; j < len; j++){
            if(tests[j] != null && tests[j].isValid && tests[j].executeNow){
              tests[j].minMeasurePeriod = tempMp;
              tests[j].cacheTestResults = EgMainAgent.isCacheResultEnabled;
            }
          }
        }
      } else {
        for (int j = 0; j < this.tests.length; j++) {
					if ( tests[j] != null && tests[j].isValid && tests[j].executeNow ) tests[j].cacheTestResults = false;
        }
      }

      // shuffle
			String[] nums = new String[tests.length];
			for (int i=0; i<nums.length; i++) nums[i] = ""+i;
			nums = shuffle(nums);
			if (nums == null) return;

			int[] nums2 = new int[nums.length];
			for (int i=0; i<nums2.length; i++) {
        // An index that fails to parse stays 0.
        try { nums2[i] = Integer.parseInt(nums[i]); } catch(Exception e) { e.printStackTrace(); }
			}

			for (int k=0; k<nums2.length; k++) {
        int i = nums2[k];
	      // Only tests that are valid, due, idle, not being ended and holding no unreported
	      // results are started.
	      if( this.tests[i] != null && this.tests[i].isValid && this.tests[i].executeNow && !this.tests[i].isRunning && !this.tests[i].toEnd && !this.tests[i].isReporting){
	        boolean ok = false;
					// A test with a fixed period makes the end-of-round sleep use measurePeriod
					// directly, without getNextPeriod.
					if (tests[i].fixedTestPeriod) hasVirtualTest = true;

	        // An agentless test takes the remote thread limit and, unless it has its own default
	        // timeout, the remote timeout. It also raises the round's maxTestThreads and marks the
	        // round as remote, which affects threading, sleep length and sleep accounting below.
	        if(tests[i].meAgentless){
						isRemote = true;
	          tests[i].maxThreads = this.parent.maxRemoteTestThreads;
	          maxTestThreads = this.parent.maxRemoteTestThreads;
	          if(tests[i].defaultTimeout <= 0) tests[i].timeout = this.parent.remoteTimeout;
	          tests[i].maxDiscCount = parent.maxDiscCount;
	        }
	        else {
	          tests[i].maxThreads = maxTestThreads;
            if(tests[i].defaultTimeout <= 0) tests[i].timeout = this.parent.activityTimeout;
	        }

          // ht_TesterDetailHash holds, per entity, a two-element list: [0] the thread limit and
          // [1] the number of running workers, both as Double. An existing entry is only updated
          // when it has exactly two elements.
          if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
            ArrayList al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
            if (al0 != null && al0.size() == 2) al0.set(0, new Double(maxTestThreads));
            EgMainAgent.ht_TesterDetailHash.put(entity, al0);
          }
          else {
            ArrayList al0 = new ArrayList(2);
            al0.add(new Double(maxTestThreads));
            al0.add(new Double(0.0));
            EgMainAgent.ht_TesterDetailHash.put(entity, al0);
          }

	        // for test which takes long time to finish, run as thread
					if( maxTestThreads>1 && tests.length>1 && (isRemote || EgMainAgent.isExternalAgent) ){
	          //hack for preventing overloading agent because of running threads
	          while(vt.size() >= maxTestThreads){
	            if(vt.size() > 0){
	              for(int j=0; j< vt.size(); j++){
	                long curr = System.currentTimeMillis();
	                EgThread cT = null;
	                try{
	                  cT = (EgThread)vt.get(j);
	                }
	                catch(Exception e){ continue; }
	                if(cT == null) {
	                  vt.remove(j);
	                  j--;
	                  //update ht_TesterDetailHash
	                  ArrayList al0;
                    if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
                      al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
                    }
                    else {
                      al0 = new ArrayList(2);
                    }
                    al0.set(0, new Double(maxTestThreads));
                    al0.set(1, new Double(vt.size()));
                    EgMainAgent.ht_TesterDetailHash.put(entity, al0);
	                }
	                else {
	                  // The kill limit is the larger of 80% of the period and twice the timeout.
	                  // For example, a 300000 ms period and a 60000 ms timeout give max(240000,
	                  // 120000) = 240000 ms.
	                  long timeout = (long)(cT.test.measurePeriod * 0.8);
	                  long thrd2 = cT.test.timeout * 2;
	                  if( timeout < thrd2){
	                    timeout = thrd2;
	                  }
	                  if( curr - cT.startTime >= timeout){
                      cT.test.toEnd = true;
                      try { System.err.println("Test for "+this.entity+" timed out - "+
                      "current "+curr+" startTime "+startTime+"newmax timeout "+timeout+" timeout "+cT.test.timeout*2); cT.interrupt(); } catch (Exception e) {}
                      cT.test.killProcess();
                      // A killed test is pushed back by the larger of 120% of its period and the
                      // time since realStartTime, or by 5 minutes if that is not positive. For
                      // example, a 300000 ms period run for 200000 ms is next due 360000 ms from
                      // now.
                      long cTmp = (long)(cT.test.measurePeriod * 1.2);
                      long realSt = dateInfo.egetUTCDate(false) - cT.test.realStartTime;
                      if(cTmp < realSt){
                        cTmp = realSt;
                      }
        
                      if( cTmp <= 0 ){
                        cTmp = 5 * configInfo.msecPerMin;
                      }
                      cT.test.nextExecutionTime =  dateInfo.egetUTCDate(false) + cTmp;
	                    try{
	                      synchronized(this){
	                        vt.remove(j);
	                        j--;
	                        //update ht_TesterDetailHash
                          ArrayList al0;
                          if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
                            al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
                          }
                          else {
                            al0 = new ArrayList(2);
                          }
                          al0.set(0, new Double(maxTestThreads));
                          al0.set(1, new Double(vt.size()));
                          EgMainAgent.ht_TesterDetailHash.put(entity, al0);
	                      }
	                    }
	                    catch(Exception e){ }
	                  }
	                }
	              }
	            }
	            if( vt.size() > 0 ){
	              if( vt.size() >= maxTestThreads ){
                  suspendTesterForPeriod(100);
	              }
	            }
	          }
	          // The worker gets the shared vt list along with this instance and the test.
	          EgThread et = new EgThread(this, this.tests[i], vt);
	          // Changes to vt and to the running count are made while holding this object's lock.
	          synchronized(this){
	            vt.add(et);
	            //update ht_TesterDetailHash
        
              ArrayList al0;
              if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
                al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
              }
              else {
                al0 = new ArrayList(2);
              }
              al0.set(0, new Double(maxTestThreads));
              al0.set(1, new Double(vt.size()));
              EgMainAgent.ht_TesterDetailHash.put(entity, al0);
	          }
            // Staggers launches: 300 ms after an agentless test, 100 ms otherwise.
            if (tests[i].meAgentless) suspendTesterForPeriod(300);
            else suspendTesterForPeriod(100);
	        }
	        else{
	          try{
	            // The flags are set around the call so the scheduler treats the test as busy while
	            // it runs inline.
	            this.tests[i].toEnd = false;
	            this.tests[i].isRunning = true;
              // Single testers hold the class-wide singleTestersSynch lock, so only one of them
              // runs at a time across all instances.
              if (isSingleTester) {
                synchronized (singleTestersSynch) {
									ok = this.tests[i].executeTest();
								}
              } else ok = this.tests[i].executeTest();
	            this.tests[i].toEnd = false;
	            this.tests[i].isRunning = false;
              // After a successful inline run, the running count is recorded as 1.
              if (ok) {
                ArrayList al0;
                if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
                  al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
                }
                else {
                  al0 = new ArrayList(2);
                }
                al0.set(0, new Double(maxTestThreads));
                al0.set(1, new Double(1));
                EgMainAgent.ht_TesterDetailHash.put(entity, al0);
              }
	          } catch(Exception e){
	            e.printStackTrace();
	            this.tests[i].isRunning = false;
	          }
	    			// A failed run is logged only when the test supplied an error message.
	    			if (!ok && this.tests[i].errorMsg != null) {
	    				logToErrorFile("ERROR", this.entity, this.tests[i].errorMsg);
	    			}
	        }
	      }
	    }

      //hack to handle remote testers -> to find out if tests is finished
      if(vt.size() > 0){
        for(int j=0; j< vt.size(); j++){
          long curr = System.currentTimeMillis();
          EgThread cT = null;
          try{
            cT = (EgThread)vt.get(j);
          }catch(Exception e){  continue; }
          if(cT == null) {
            vt.remove(j);
            j--;
            //update ht_TesterDetailHash
            ArrayList al0;
            if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
              al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
            }
            else {
              al0 = new ArrayList(2);
            }
            al0.set(0, new Double(maxTestThreads));
            al0.set(1, new Double(vt.size()));
            EgMainAgent.ht_TesterDetailHash.put(entity, al0);
          }
          else {
            long timeout = cT.test.timeout*2;
            if(timeout == 0){
              if(cT.test.meAgentless){
                timeout = this.parent.remoteTimeout*2;
              }
              else{
                timeout = this.parent.activityTimeout*2;
              }
            }
            long tmpTimeout = (long)(cT.test.measurePeriod * 0.8);
            if( tmpTimeout < timeout){
              tmpTimeout = timeout;
            }

            if(  curr - cT.startTime >= tmpTimeout){
              System.err.println("Test for "+this.entity+" timed out - "+
                "current "+curr+" startTime "+startTime+"maxtimeout "+tmpTimeout+" timeout "+cT.test.timeout*2);
              cT.test.toEnd = true;
              try{ cT.interrupt(); } catch (Exception e) {}
              cT.test.killProcess();
              long cTmp = (long)(cT.test.measurePeriod * 1.2);
              long realSt = dateInfo.egetUTCDate(false) - cT.test.realStartTime;
              if(cTmp < realSt){
                cTmp = realSt;
              }

              if( cTmp <= 0 ){
                cTmp = 5 * configInfo.msecPerMin;
              }
              cT.test.nextExecutionTime =  dateInfo.egetUTCDate(false) + cTmp;
            
              synchronized(this){
                vt.remove(j);
                j--;
                //update ht_TesterDetailHash
                ArrayList al0;
                if (EgMainAgent.ht_TesterDetailHash.containsKey(entity)) {
                  al0 = (ArrayList)EgMainAgent.ht_TesterDetailHash.get(entity);
                }
                else {
                  al0 = new ArrayList(2);
                }
                al0.set(0, new Double(maxTestThreads));
                al0.set(1, new Double(vt.size()));
                EgMainAgent.ht_TesterDetailHash.put(entity, al0);
              }
            }
          }
        }
      }
	    //find smallest test exec time
	    Enumeration keys;
	    // Earliest nextExecutionTime over idle valid tests that hold a results table; values of 0
	    // or below are ignored, and -1 means none was found.
	    long minNextTestExecInterval = -1;
      boolean hasAggregateTest = false;
      Hashtable ht = new Hashtable();
	    for(int i=0; i< this.tests.length; i++){
	      if(  this.tests[i] == null ||  this.tests[i].results == null || !this.tests[i].isValid || this.tests[i].isRunning) continue;
	      if(minNextTestExecInterval < 0){
	        if( this.tests[i].nextExecutionTime > 0){
	          minNextTestExecInterval = this.tests[i].nextExecutionTime;
	        }
	      }
	      else if( this.tests[i].nextExecutionTime > 0 ){
	        if(minNextTestExecInterval > this.tests[i].nextExecutionTime){
	          minNextTestExecInterval = this.tests[i].nextExecutionTime;
	        }
	      }
	
	      // Builds records from a test's results. A record is reportingName, port, site, info,
	      // host and time separated by tabs, followed by a value and a threshold state per
	      // measure, or by the value alone for config tests.
	      if(  this.tests[i].isReporting && this.tests[i].results != null){
          if (this.tests[i].measurementHost == null) {
            logToErrorFile("ERROR", this.entity, "Measurement Host is Null!");
            continue;
          }
	        ArrayList deferredList = new ArrayList();
          boolean isConfigTest = this.tests[i].isConfigTest;

	        keys = this.tests[i].results.keys();
	        String key1 = null;
	        String key4 = this.tests[i].reportingName+"\t"+this.tests[i].portNo+"\t";
          String key5 = "\t"+this.tests[i].measurementHost+"\t"+this.tests[i].testDateAndTime;
          // Keys ending with "+" plus EgTest.resetInfo are moved to the front of keyList, so reset
          // records are sent before the others.
          String key6 = "+"+EgTest.resetInfo;
          ArrayList keyList = new ArrayList();
          ArrayList keyList2 = new ArrayList();

          while (keys.hasMoreElements()) {
            key1 = (String)keys.nextElement();
            if (key1.endsWith(key6)) keyList2.add(key1); else keyList.add(key1);
          }
          
          if (keyList2.size() > 0) {
            int num = keyList.size();
            for (int z=0; z<num; z++) keyList2.add((String)keyList.get(z));
            keyList = keyList2;
          }

          int num = keyList.size();
          for (int z=0; z<num; z++) {
            key1 = (String)keyList.get(z);
            EgResultSet resultSet = (EgResultSet)this.tests[i].results.get(key1);
             
            //index preserves the order, keys are not sorted!
            String[] as = getSiteAndInfo(resultSet.index);

            if (as != null) {
              // Aggregate results are remembered under key s both across rounds (loadInfosHt,
              // measureTimeHt) and for this round only (ht), so infos that stop appearing can be
              // detected below.
              if (this.tests[i].isAggregateTest) {
                hasAggregateTest = true;
                String s = this.tests[i].entity+"\t"+this.tests[i].reportingName+"\t"+this.tests[i].portNo+"\t"+as[0]+"\t"+this.tests[i].measurementHost+"\t"+resultSet.values.length;
                measureTimeHt.put(s, this.tests[i].testDateAndTime);
                if (loadInfosHt.containsKey(s)) {
                  ArrayList al1=(ArrayList)loadInfosHt.get(s);
                  if (al1 != null && !al1.contains(as[1])) al1.add(as[1]);
                } else {
                  ArrayList al1 = new ArrayList();
                  al1.add(as[1]);
                  loadInfosHt.put(s, al1);
                }

                if (ht.containsKey(s)) {
                  ArrayList al1=(ArrayList)ht.get(s);
                  if (al1 != null && !al1.contains(as[1])) al1.add(as[1]);
                } else {
                  ArrayList al1 = new ArrayList();
                  al1.add(as[1]);
                  ht.put(s, al1);
                }
              }
            
              String rec = key4+as[0]+"\t"+as[1]+key5;

				      boolean allValuesAreOne = false;
				      boolean allValuesAreZero = true;

              // For non-config tests, a null value becomes "-5" and a missing threshold becomes a
              // default Threshold whose state is emitted. Config tests use "-" and emit no state.
              // Every value is then cleared to "", so a result is never reported twice.
              for(int k=0; k<resultSet.values.length; k++){
								if (!isConfigTest) {
                if(resultSet.values[k] == null){
                  resultSet.values[k] = "-5";
                }
                if(resultSet.thresholds[k] == null){
                  resultSet.thresholds[k] = new Threshold("-1", "-1", 1, 1, false);
                }
                rec = rec+"\t"+resultSet.values[k]+"\t"+resultSet.thresholds[k].state;
								allValuesAreZero = false;
								} else {
									if(resultSet.values[k] == null){
										resultSet.values[k] = "-";
									}
                  rec = rec+"\t"+resultSet.values[k];
									if (!resultSet.values[k].equals("-")) allValuesAreZero = false;
								}
                resultSet.values[k] = "";
              }

			      	// A result set with no values is dropped, and so is a config result whose
			      	// values were all "-".
			      	if (allValuesAreZero | allValuesAreOne) continue;

              // For config tests, records containing "##R##" are held back and appended after all
              // of that test's other records.
              if (isConfigTest && rec.indexOf("##R##") != -1) {
                //everything else reported first
                deferredList.add(rec);
              } else {
                results.add(rec);
              }
            }
          }
            
          if (isConfigTest && !deferredList.isEmpty()) results.addAll(deferredList);
            
          // Clearing the flag lets the test be scheduled again next round.
          this.tests[i].isReporting = false;
	      }
      }
	    
      // h2 is a shallow copy of loadInfosHt, so its lists are shared. A key seen this round is
      // dropped if this round covered every remembered info; otherwise this round's infos are
      // removed from its list. What remains in h2 are infos reported earlier but missing now.
      if (hasAggregateTest) {
        try {
          Hashtable h2 = new Hashtable();
          h2.putAll(loadInfosHt);
          Enumeration en = ht.keys();
          while (en.hasMoreElements()) {
            String key = (String)en.nextElement();
            ArrayList al2 = (ArrayList)h2.get(key);
            ArrayList al1 = (ArrayList)ht.get(key);
            if (al2 != null && al1 != null) {
              if (al1.containsAll(al2)) h2.remove(key); else al2.removeAll(al1);
            }
          }
          en = h2.keys();
          while (en.hasMoreElements()) {
            String key = (String)en.nextElement();
            ArrayList al1 = (ArrayList)h2.get(key);
            if (al1 == null) continue;
            int num = al1.size();
            for (int z=0; z<num; z++) {
              String key2 = key;
              String loadInfo = (String)al1.get(z);
              // An info of "+" gets no placeholder record.
              if (loadInfo != null && loadInfo.equals("+")) continue;
              // The last tab field of the key is the value count, and the entity token is skipped.
              // For example, key "E\tR\t80\tS\tH\t2" with info "x" becomes "R\t80\tS\tx\tH\t" plus
              // the stored time, followed by "\t-5.0\t" and AG_GOOD_STATE twice.
              int j1 = Integer.parseInt(key2.substring(key2.lastIndexOf("\t")+1));
              key2 = key2.substring(0, key2.lastIndexOf("\t"));
              StringTokenizer st2 = new StringTokenizer(key2, "\t");
              String key5 = "";
              st2.nextToken();
              key5 = st2.nextToken()+"\t";
              key5 = key5+st2.nextToken()+"\t";
              key5 = key5+st2.nextToken()+"\t";
              key5 = key5+loadInfo+"\t";
              key5 = key5+st2.nextToken()+"\t";
              String tmpTestTime = (String)measureTimeHt.get(key);
              key5 = key5+tmpTestTime;
              for (int j=0; j<j1; j++) key5 += "\t-5.0\t"+configInfo.AG_GOOD_STATE;
              results.add(key5);
            }
            // Once its placeholders are emitted, the key is forgotten, so each missing item is
            // filled in only once.
            loadInfosHt.remove(key);
            measureTimeHt.remove(key);
          }
          h2.clear(); h2 = null;
          ht.clear(); ht = null;
        } catch (Exception ee) {
          System.out.println("error block 2");
          ee.printStackTrace();
        }
      }

	    String[] outVals= new String[results.size()];
	    for(int j=0; j< outVals.length; j++){
	      outVals[j] = (String)results.get(j);
	    }

      // Sent every round, even when there are no records.
      outputResults(outVals, mgrIp, this.mgrPortNo);

	    long numMTime = -1;

      // With no scheduled time, the sleep is the measurement period, or getNextPeriod's result
      // unless a fixed-period test ran. For remote or external runs, the time spent since
      // currentTime is subtracted. Otherwise the sleep lasts until the earliest due test, capped
      // at one hour.
      if( minNextTestExecInterval < 0 ){
        long endTime = System.currentTimeMillis();
        long sleepInterval = this.measurePeriod;

				if (!hasVirtualTest) sleepInterval = getNextPeriod(this.measurePeriod);

        if(EgMainAgent.isExternalAgent || isRemote){
          numMTime = sleepInterval + currentTime - endTime;
        }
        else{
          numMTime = sleepInterval;
	      }
	    }
	    else{
	      numMTime = minNextTestExecInterval - dateInfo.egetUTCDate(false);
	      if(numMTime > configInfo.msecPerHour ){
          numMTime = configInfo.msecPerHour; //hour
        }
	    }

	    // A due time already in the past gives a sleep of 0.
	    if(numMTime < 0){
        numMTime = 0;
	    }
	    ArrayList activeThreads = new ArrayList();

	    //sleep at most 2 seconds while test threads are still running
	    if(vt.size() > 0){
        if( numMTime > 2000){
          numMTime = 2000;
        }
	    }
	    
      long now = System.currentTimeMillis();
      // The sleep start is recorded before sleeping so that setTestSleepTimeInHash can add the
      // elapsed time afterwards; a zero sleep still waits 1000 ms.
      if (numMTime > 0) {
        EgMainAgent.ht_SleepStartTimeHash.put(entity, new Long(now));
        suspendTesterForPeriod(numMTime);
        setTestSleepTimeInHash(this.entity, isRemote);
      } else {
        EgMainAgent.ht_SleepStartTimeHash.put(entity, new Long(now));
        suspendTesterForPeriod(1000);
        setTestSleepTimeInHash(this.entity, isRemote);
      }
	  }
  }

  /**
   * Builds tests only for the slots from newTestIndex onward, using the stored argsStore command
   * strings, then refreshes thresholds for the whole array. It returns early when the array is
   * empty or no new slots exist.
   */
  public void initNewTests(EgTest[] tests) {
    if (tests == null || tests.length==0) return;

    if (this.newTestIndex == tests.length) {
      return;
    }

    for(int i=this.newTestIndex; i< tests.length; i++){
      tests[i] = generateTest(argsStore[i]);
      if (tests[i] == null) continue;
      if (this.smartTest != null && smartTest.length()!=0) tests[i].entity = this.entity;
    }

    updateThresholds(tests);
  }

  /**
   * Polls ct.done after each sleep of up to 250 ms, until getResponseCodeTimeout is used up, and
   * trims the last sleep to fit. For example, a 600 ms timeout sleeps 250, 250 and then 100 ms. A
   * negative elapsed time, from the clock going back, counts as a timeout. On timeout the thread
   * is interrupted and stopped, and false is returned.
   */
  private boolean checkForTimeout(ConnectionThread ct){
    long timeout = configInfo.getResponseCodeTimeout;
    long sleepTimeInterval = 250;
    long totalSleepTime = 0;
    while(true){
      long st = System.currentTimeMillis();
      suspendTesterForPeriod(sleepTimeInterval);
      if(ct.done == true){
        return true;
      }
      long et = System.currentTimeMillis();
      long tleeptime = et - st;
      totalSleepTime = totalSleepTime + tleeptime;
      if( totalSleepTime >= timeout || tleeptime < 0){
        ct.interrupt();
        Thread.yield();
        ct.stop();
        return false;
      }
      else if( timeout - totalSleepTime < sleepTimeInterval){
        sleepTimeInterval = timeout - totalSleepTime;
      }

      if( sleepTimeInterval <= 0 ){
        ct.interrupt();
        Thread.yield();
        ct.stop();
        return false;
      }
        
    }
  }

  /**
   * Splits a command line into an alternating flag/value list, starting at the first "-" and
   * cutting at each " -". The input must contain "-", or substring(-1) throws. For example, "-host
   * -x -port 80" yields [-host, -x, -port, 80], because a flag with no space before the next cut
   * takes the following segment as its value.
   */
  private ArrayList getParameterList(String test) {
    String startChar = "-";
    String toFind = " "+startChar;
    ArrayList arrayList = new ArrayList();
    String param1 = "";
    String param2 = "";
    String startTest = test.substring(test.indexOf(startChar));
    int ind = startTest.indexOf(toFind);
    
    while( ind != -1){
      String subStr = startTest.substring(0,ind);
      if(subStr.trim().indexOf(" ") == -1){
        String temp = startTest.substring(subStr.length()+1);
        int tempEnd = temp.indexOf(toFind);
        String temp2 = (tempEnd == -1) ? temp : temp.substring(0, tempEnd);
        subStr = subStr+" "+temp2;
        ind = subStr.length();
      }
      // A segment with a single quote is extended up to the next quote in the remainder, so a
      // quoted value may contain " -". The flag and the quoted value are added as a pair.
      if(subStr.indexOf("\"") != -1){//linklabel
        //find another "
        int currLength = ind;
        String temp = startTest.substring(currLength);
        int closeQuote = (subStr.indexOf("\"", subStr.indexOf("\"")+1) != -1) ? -1 : temp.indexOf("\"");
        String temp2 = temp.substring(0, closeQuote+1);
        subStr = subStr+temp2;
        currLength = subStr.indexOf(" ");
        String quotedParam = subStr.substring(0, currLength);
        param2 = subStr.substring(currLength+1);
        arrayList.add(quotedParam.trim());
        arrayList.add(param2.trim());
        startTest = temp.substring(closeQuote+1);
        startTest = startTest.trim();
        if(startTest.length() == 0){
          ind = -1;
        } else {
          ind = startTest.indexOf(toFind);
        }
      }
      else{
        // A segment starting with "- " is not a flag; it is appended to the value of the last
        // plain flag, param1.
        if( subStr.startsWith("- ")){
          int index = arrayList.indexOf(param1);
          String tempParam = (String)arrayList.get(index+1);
          String tempSubStr = tempParam+" "+subStr;
          arrayList.remove(index+1);
          arrayList.add(tempSubStr);
          startTest = startTest.substring( subStr.length()+1);
        }
        else {
          param1 = subStr.substring(0,subStr.indexOf(" "));
          param2 = subStr.substring( subStr.indexOf(" ")+1);
          arrayList.add(param1.trim());
          arrayList.add(param2.trim());
          param1 = param1.trim();
          startTest = startTest.substring( Math.min(ind+1, startTest.length()) );
        }
        ind = startTest.indexOf(toFind);
      }
    }

    if( startTest.length() > 0 ){
      if( startTest.startsWith("- ")){
        int index = arrayList.indexOf(param1);
        String tempParam = (String)arrayList.get(index+1);
        String tempSubStr = tempParam+" "+startTest;
        arrayList.remove(index+1);
        arrayList.add(tempSubStr);
      } else if (startTest.indexOf(" ") == -1) {
        arrayList.add(startTest.trim());
        arrayList.add("");
      } else {
        param1 = startTest.substring(0,startTest.indexOf(" "));
        param2 = startTest.substring( startTest.indexOf(" ")+1);
        arrayList.add(param1.trim());
        arrayList.add(param2.trim());
      }
    }
    return arrayList;
  }
  
  /**
   * Replaces every occurrence of target from left to right; for example, replace("a-b-c", "-",
   * "+") gives "a+b+c".
   */
  private String replace(String parent, String target, String replacement){
    StringBuffer result = new StringBuffer();
    String temp = null;
    while( parent.indexOf(target) > -1){
      temp = parent.substring(0, parent.indexOf(target));
      result.append(temp+replacement);
      parent = parent.substring( parent.indexOf(target)+target.length(), parent.length());
    }
    
    if(parent.length() > 0){
      result.append(parent);
    }
    return result.toString();
  }

  /**
   * Only tracked when the agent computes sleep for all tests, or when the run is remote or
   * external. It adds the time since the recorded sleep start to the entity's running total. For
   * example, a start of 1000 read at 6000 adds 5000.
   */
  private void setTestSleepTimeInHash(String testName, boolean isRemote) {
    if (EgMainAgent.isComputeForAllTest || isRemote || EgMainAgent.isExternalAgent) {
    } else return;
    Long totalSleepTimeLong = null;
    long startTime = System.currentTimeMillis();
    long sleepStartTime = 0L;
    if (EgMainAgent.ht_SleepStartTimeHash.containsKey(testName)) {
      Long tmpL = (Long)EgMainAgent.ht_SleepStartTimeHash.get(testName);
      if (tmpL != null) sleepStartTime = tmpL.longValue();
      // Resetting the start to 0 means a second call without a new start adds nothing.
      EgMainAgent.ht_SleepStartTimeHash.put(testName, new Long(0));
    }

    if (sleepStartTime > 0) {
      long timeForTest = (startTime - sleepStartTime);
      if (EgMainAgent.ht_TotalSleepTimeHash.containsKey(testName)) {
        totalSleepTimeLong = (Long)EgMainAgent.ht_TotalSleepTimeHash.get(testName);
      }
      if(totalSleepTimeLong != null){
        long total = totalSleepTimeLong.longValue();
        total += timeForTest;
        totalSleepTimeLong = new Long(total);
      }
      else{
        totalSleepTimeLong = new Long(timeForTest);
      }   
      EgMainAgent.ht_TotalSleepTimeHash.put(testName, totalSleepTimeLong);
    }
  }
}
