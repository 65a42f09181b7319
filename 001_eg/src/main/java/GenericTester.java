/*
 * Runs a set of test objects for one entity in an endless loop and reports their results.
 * startTester turns each argument string into an EgTest by reflection and then calls start(),
 * which launches run(). Each pass of run() executes due tests, either inline or on EgThread
 * workers capped by a thread limit, and stops workers that overrun. It then formats the results of
 * each reporting test into tab-separated lines, adds placeholder lines for aggregate sites that
 * stopped reporting, passes every line to outputResults and sleeps until the next test is due. The
 * manager servlet is checked once a day, and a failed check ends the loop.
 */
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class  GenericTester extends EgTester
{
  /**
   * Supplies the manager address, proxy settings, thread limits and timeouts, and the downloader
   * used when a test cannot be built; generateTest also locks on it.
   */
  public  EgMainAgent parent=null;
  /**
   * Wall-clock time of the last manager check; run() repeats the check once msecPerDay has passed
   * since this time.
   */
  private long lastCheckTime = 0L; // milliseconds
  /**
   * Passed to EgTesterInfo to look up the smart test class for the entity.
   */
  private static String whoami="agent";
  /**
   * Overwritten by every generateTest call; when it is non-empty, the callers set the new test's
   * entity to this tester's entity.
   */
  private String smartTest = null;
  /**
   * Keeps its entries from one run() pass to the next: the key joins entity, reporting name, port,
   * first site part, host and value count with tabs, and the value lists every second site part
   * reported under that key.
   */
  private Hashtable loadInfosHt = new Hashtable(); // for aggregate load tests
  /**
   * Shares its keys with loadInfosHt and holds the testDateAndTime of the latest report, which is
   * reused on placeholder lines.
   */
  private Hashtable measureTimeHt = new Hashtable(); // for aggregate load tests

  /**
   * 
   * @param tg ThreadGroup
   * @param entity Entity
   * @param parent EgMainAgent
   * @param mgrIp String
   * @param mgrPortNo String
   * @param startTime Long
   */
   public GenericTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime)
   {      
        // The entity is passed to the superclass in both name positions.
        super(tg, entity, entity, parent);
        this.entity = entity;
        this.mgrIp = mgrIp;
        this.mgrPortNo = mgrPortNo;
        this.parent = parent;    
   }

   /** 
   * This method is used to shuffle the given strings into a random order.
   * @param srcArray String[]
   * @return String[]
   */
   private static String[] shuffle(String[] srcArray)
   {
    // A null or one-element array is returned unchanged, because there is nothing to reorder.
    if (srcArray==null)
      return srcArray;
      if (srcArray.length==1)
        return srcArray;
     try
     {
          // Works on a copy, so each chosen element can be removed and is output exactly once.
          ArrayList al = new ArrayList();
          for (int i=0; i<srcArray.length; i++)
            al.add(srcArray[i]);
          
          ArrayList destArray = new ArrayList();
          for (int i=0; i<srcArray.length; i++)
          {
            int length = al.size()-1;
            // The index is the remaining size minus one, scaled by the random value, so it stays
            // inside the list while getRandom returns a value from 0 to 1.
            int rand = (int)(length*EgMainAgent.getRandom());
            destArray.add(al.get(rand));
            al.remove(rand);
    
          }
          String[] retStrArr = new String[destArray.size()];
          for (int i=0; i<retStrArr.length; i++)
          {
            retStrArr[i] =(String) destArray.get(i);          
          }
          return retStrArr;
      }
      catch (Exception e)
      {
        // Any failure, such as a bad index, falls back to the input order.
        return srcArray;
      }
  }
   
  /*
    param1 argsStore - command line parameters to parse into tests
    param2 measurePeriod - the period after which the tests are run again
  */
   
   public void startTester(String[] argsStore, Integer measurePeriod)
   {
    // The tester refuses to start unless the manager check succeeds.
    if (!checkForValidity())
      return;
    // Starts the 24-hour clock for the next manager check in run().
    lastCheckTime = System.currentTimeMillis();
    this.measurePeriod = measurePeriod;
    // There is one slot per argument string, and a slot stays null when its test cannot be
    // created; run() skips null slots.
    this.tests = new EgTest[argsStore.length];
    boolean isConfigTest=EgInstallInfo.isConfigTest(entity);
    for (int i=0; i<argsStore.length; i++)
    { 
      tests[i]=generateTest(argsStore[i]); 
      if (tests[i]==null)
        continue;
      // smartTest holds the value set by the generateTest call just above, so this check applies
      // to that test.
      if (smartTest!=null && smartTest.length()!=0)
        tests[i].entity = entity;
      tests[i].isConfigTest=isConfigTest;        
    }
    // Called only after every slot is filled, so run() sees the complete array.
    start();
   }

   
   
   private boolean checkForValidity()
   {
        URL url = null;
        // Targets the servlet on the manager host and port held by parent, using the install's URL
        // prefix.
        String urlStr = EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port
                          +"/final/servlet/com.eg.EgUDServlet";
        try
        {
          url = new URL(urlStr);
        }
        catch (MalformedURLException me)
        {
          // A malformed URL is logged and counts as a failed check.
          logToErrorFile("ERROR", entity, "unable to connect to url"+urlStr);
          return false;
        }
        try
        {
          HttpURLConnection connection = null;
          if (parent.isProxySet)
          {
                  int pPort = 0;
                  try
                  {
                    // A missing or unparsable proxy port leaves the port at 0.
                    if (parent.proxyPort!=null) 
                     pPort = Integer.parseInt(parent.proxyPort.trim());
                  }
                  catch (Exception e)
                  {
                  }
                  InetSocketAddress addr =
                          new InetSocketAddress(parent.proxyHost,pPort);
                  Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                  connection =(HttpURLConnection) url.openConnection(proxy);
          }
          else
            connection =(HttpURLConnection) url.openConnection();
          connection.setRequestMethod("GET");
          connection.setDoOutput(true);
          connection.setDoInput(true);
          connection.setRequestProperty("Content-Type", "text/html");
          connection.connect();
          // The response is read on a separate ConnectionThread, and checkForTimeout polls it
          // until it finishes or the time budget runs out.
          ConnectionThread ct=new ConnectionThread(connection, false);
          ArrayList responseStrings=null; int responseCode = 0;
          boolean ok = checkForTimeout(ct);
          if (ok)
          {
           responseStrings = ct.data;
           responseCode = ct.code;
          }
          ct=null;         
          connection.disconnect();
          // A 403 returns true here, and every other code or a timeout also reaches the final
          // true. Only a malformed URL or an exception gives false.
          if (ok && responseCode==403)
          {
            return true;
          }
        }
        catch (Exception e)
        {
          // An exception while opening or connecting makes the check fail.
          e.printStackTrace();
          return false;
        }
         return true;
   }
     
   public EgTest generateTest(String argTest)   
   {
     ArrayList list = getParameterList(argTest);
     int length = list .size();
     // commaHit is true while the loop is inside a quoted run of list entries. The opening quote
     // is stripped from the first entry and the closing quote from the last. Example: the entries
     // -url and "a b" become -url and a b.
     boolean commaHit = false;
     String[] args = new String[length];
     for (int i=0; i<length; i++)
     {
        String arg = (String) list.get(i);
        //find arguments that start or end with a quote        
        if (commaHit==false)
        {
          if (arg.startsWith("\""))
          {
            commaHit=true;
            arg = arg.substring(1);
          }
        }
        if (commaHit==true)
        {
         if (arg.endsWith("\""))
         {
           commaHit=false;
           arg = arg.substring(0, arg.length()-1);
         }
       }
       args[i] = arg;
     }

     Class clas =null;
     try 
     {
       // A smart test class registered for the entity takes precedence, and otherwise the entity
       // name itself is used as the class name.
       smartTest = new EgTesterInfo(whoami).getSmartTest(entity);  
       if (smartTest!=null && smartTest.length()!=0)
         clas = Class.forName(smartTest);
       else
         clas = Class.forName(entity);
       // Calls the constructor that takes a String[]. The array is wrapped in an Object[] so that
       // reflection passes it as a single argument.
       EgTest test = (EgTest) clas.getConstructor(  Class.forName("[Ljava.lang.String;")).newInstance( new Object[] {args });
       return test;
     }
     catch (Exception e)
     {
       // A missing class or constructor, a throwing constructor or a failed cast is logged, and
       // the test list is downloaded again while holding the lock on parent.
       this.logToErrorFile("ERROR", entity,e.toString());
       //the test could not be created, so download the tests to run again
       synchronized(parent)
       {
        parent.downloadTest.download(parent.testsToRun);
       }
     }
    // Callers treat null as an empty slot.
    return null;
   }

   public void run()
   {
      // Holds msecPerDay and serves as the interval between manager checks.
      long nDays1970 = EgConfigInfo.msecPerDay; 
      initializeEgTester();
      
      // Holds the EgThread workers started by this tester, and the list is also given to each
      // worker. Removals and additions here are made while holding the lock on this object.
      Vector threadChecker = new Vector();
      //added in order to check on total threads running.
      while (true)
      {
        // Set when a test with fixedTestPeriod runs in this pass. In that case the plain
        // measurePeriod is used for the wait instead of getNextPeriod.
        boolean hasVaryTestMeasPeriod=false;
        // Re-read from parent on every pass, because an agentless test replaces it with the remote
        // limit for the rest of that pass.
        int maxTestThreads = parent.maxTestThreads;
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastCheckTime;
        if (diffTime>=nDays1970) // after 24 hours
        {
          if (!checkForValidity())
          {
           // bail out of the thread instead of looping
           return;            
          }
          lastCheckTime = currentTime;
        }

        EgResultSet resultSet =null;
        ArrayList outputLine = new ArrayList();
        // updateTester may replace the array, and a null result ends the thread.
        tests = updateTester(tests);
        if (tests==null)
          return;
        // Used at the end of the pass to subtract the time the pass took from the wait.
        long loopStartTime = System.currentTimeMillis(); 
        boolean isAgentLessPresent=false;
        for (int i=0; i<tests.length; i++)
        {
          // Runs only valid tests that are due and are not running, ending or still holding
          // unreported results.
          if (tests[i] == null || !tests[i].isValid || !tests[i].executeNow || 
              tests[i].isRunning || tests[i].toEnd || tests[i].isReporting)
               continue;
          if (tests[i].fixedTestPeriod)
            hasVaryTestMeasPeriod=true;
          if (tests[i].meAgentless)
          {  
           // Once set, this stays true for the rest of the pass, so later local tests are also
           // sent to worker threads.
           isAgentLessPresent = true;
           //remote tests use the remote thread limit and timeout
           tests[i].maxThreads=parent.maxRemoteTestThreads;
           maxTestThreads=parent.maxRemoteTestThreads;
           // A test without its own default timeout takes the parent's remote timeout.
           if (tests[i].defaultTimeout<=0)
             tests[i].timeout = parent.remoteTimeout;
           tests[i].maxDiscCount = parent.maxDiscCount;
          }
          else
          {
            tests[i].maxThreads=maxTestThreads;
            if (tests[i].defaultTimeout<=0)
              tests[i].timeout = parent.activityTimeout;
          }
          // A test runs inline when there is only one test, when the limit is 1 or less, or when
          // neither an agentless test nor an external agent is involved.
          if (tests.length <= 1 || maxTestThreads<= 1 ||
               (!isAgentLessPresent && !EgMainAgent.isExternalAgent)) 
          { 
            boolean result =false;
            try
            {
              tests[i].toEnd = false;
              tests[i].isRunning = true;
              // The flags are set around the call so that the skip check and the reporting loop
              // see the test as busy.
              result = tests[i].executeTest(); 
              tests[i].toEnd = false;
              tests[i].isRunning = false;
            }
            catch (Exception ee)
            {
              ee.printStackTrace();
              // After an exception, result stays false and only errorMsg is logged.
              tests[i].isRunning = false;
            }          
            if (!result)
            {
               if (tests[i].errorMsg!=null)
                 logToErrorFile("ERROR", entity,tests[i].errorMsg);
            }
          }
          else
          { 
           // first make sure max threads is never exceeded
            while (threadChecker.size() >=maxTestThreads)
            {
               // While every worker slot is taken, the loop scans the workers for overdue ones,
               // stops them, and sleeps 100 ms between scans.
               if (threadChecker.size() > 0) 
               {
                for (int thrs=0; thrs<threadChecker.size(); thrs++)
                {
                 long currentTime1 =System.currentTimeMillis();
                 EgThread execThread = null;
                 try
                 {
                  execThread=(EgThread)threadChecker.get(thrs);
                 }
                 catch (Exception ee)
                 {
                   continue;
                 }
                 if (execThread ==null)
                 {
                  threadChecker.remove(thrs);
                  thrs--;
                 }
                 else
                 {
                  // The overdue limit is the larger of 80% of the measure period and twice the
                  // timeout. Example: a period of 300000 and a timeout of 60000 give max(240000,
                  // 120000) = 240000.
                  long newMaxTimeout = 
                      (long)(execThread.test.measurePeriod*0.8);
                  long timeoutThresHold = execThread.test.timeout;
                  timeoutThresHold = 2*timeoutThresHold;
                  if (newMaxTimeout < timeoutThresHold)
                    newMaxTimeout = timeoutThresHold;
                  if ((currentTime1- execThread.startTime) >= newMaxTimeout)
                  {
                    execThread.test.toEnd =true;
                    try
                    {
                      System.err.println("Test for "+entity+" timed out - current "+currentTime1+" startTime "+startTime+"newmax timeout "+newMaxTimeout+" timeout "+(execThread.test.timeout*2));
                      execThread.interrupt();
                    }
                    catch (Exception ee)
                    {}
                    //wait for 20% more than measure period and then try
                    //executing again; also add in the time the test
                    //actually ran to avoid overlaps
                    execThread.test.killProcess();
                    // The test is rescheduled after the larger of 120% of its period and the time
                    // it actually ran, with 5 minutes used when that comes to zero or less.
                    // Example: a period of 300000 gives 360000, unless the run took longer.
                    newMaxTimeout = (long)(execThread.test.measurePeriod*1.2);
                    long actualExecTime = dateInfo.egetUTCDate(false) -
                                      execThread.test.realStartTime;
                    if (newMaxTimeout < actualExecTime)
                      newMaxTimeout = actualExecTime;
                    if (newMaxTimeout <=0)
                      newMaxTimeout = 5*EgConfigInfo.msecPerMin;
                    execThread.test.nextExecutionTime = 
                      dateInfo.egetUTCDate(false) + newMaxTimeout;
        
                    try
                    {
                      // thrs-- keeps the index on the element that moved into the removed slot.
                      synchronized(this)
                      {
                        threadChecker.remove(thrs);
                        thrs--;
                      }
                    }
                    catch (Exception ee)
                    {}
                  }
                 }
               }
              }
              //sleep briefly so this loop does not spin on the CPU
              if (threadChecker.size() > 0)
              {
                if (threadChecker.size()>= maxTestThreads)
                  suspendTesterForPeriod(100);
              }
           }//end of while
           // The worker receives the tester, the test and the shared list.
           EgThread testThread= new EgThread(this, tests[i], threadChecker);
           synchronized(this)
           {
            threadChecker.add(testThread);
           }
           // Dispatches are spaced by 300 ms after an agentless test and 100 ms after any other
           // test.
           if (tests[i].meAgentless)
             suspendTesterForPeriod(300);
           else
             suspendTesterForPeriod(100);
          }
        }
        // After dispatching, the same overdue sweep runs once over all workers, so overruns are
        // caught even when the limit was never reached.
        if (threadChecker.size() > 0) 
        {
          for (int thrs=0; thrs<threadChecker.size(); thrs++)
          {
           long currentTime1 =System.currentTimeMillis();
           EgThread execThread = null;
           try
           {
            execThread=(EgThread)threadChecker.get(thrs);
           }
           catch (Exception ee)
           {
             continue;
           }
           if (execThread ==null)
           {
            threadChecker.remove(thrs);
            thrs--;
           }
           else
           {
            long timeoutThresHold = execThread.test.timeout;
            timeoutThresHold = 2*timeoutThresHold;
            
            // A zero timeout falls back to twice the parent's remote or activity timeout. Example:
            // with an activityTimeout of 30000 and a period of 50000, the limit is max(40000,
            // 60000) = 60000.
            if (timeoutThresHold == 0)
            {
              if (execThread.test.meAgentless)
                timeoutThresHold = 2*parent.remoteTimeout;
              else
                timeoutThresHold = 2*parent.activityTimeout;
            }
            long newMaxTimeout = 
                (long) (execThread.test.measurePeriod*0.8);
            if (newMaxTimeout < timeoutThresHold)
              newMaxTimeout = timeoutThresHold;
            if ((currentTime1- execThread.startTime) >= newMaxTimeout)
            {
              System.err.println("Test for "+entity+" timed out - current "+currentTime1+" startTime "+startTime+"maxtimeout "+newMaxTimeout+" timeout "+(execThread.test.timeout*2));
              execThread.test.toEnd =true;
              try
              {
                execThread.interrupt();
              }
              catch (Exception ee)
              {}
              //wait for 20 % more than measure period and then try
              //executing again.
              execThread.test.killProcess();
              //also add in the time the test actually ran to avoid overlaps
              newMaxTimeout = (long)(execThread.test.measurePeriod*1.2);
              long actualExecTime = dateInfo.egetUTCDate(false) -
                                execThread.test.realStartTime;
              if (newMaxTimeout < actualExecTime)
                newMaxTimeout = actualExecTime;
              if (newMaxTimeout <=0)
                newMaxTimeout = 5*EgConfigInfo.msecPerMin;
              execThread.test.nextExecutionTime =
                dateInfo.egetUTCDate(false) + newMaxTimeout;
              synchronized(this)
              {
                threadChecker.remove(thrs);
                thrs--;
              }
            }
          }
         }
       }

       // Becomes the earliest positive nextExecutionTime among idle valid tests that have results,
       // or stays -1 when there is none.
       long minNextExecTime = -1;
       int throughputFlag=0;
       Hashtable highestPeriodHt = new Hashtable();
       for (int i=0; i<tests.length; i++)
       {          
         if (tests[i] == null || tests[i].results==null || 
              !tests[i].isValid || tests[i].isRunning)
          continue;
         if (minNextExecTime<0)
         {
           if (tests[i].nextExecutionTime>0)
            minNextExecTime = tests[i].nextExecutionTime;
         }
         else
         {         
           if ((tests[i].nextExecutionTime>0) &&
               (minNextExecTime > tests[i].nextExecutionTime))
               minNextExecTime = tests[i].nextExecutionTime;
         }
         if (tests[i].isReporting)
         {
           if (tests[i].measurementHost==null)
           {
              this.logToErrorFile("ERROR", entity,"Measurement Host is Null!");
           }
           else
           {
             //config test results containing ##R## are collected separately
             //and written out after the others
             ArrayList outputLineRecovery = new ArrayList();
             boolean isConfigTest = tests[i].isConfigTest;

             Enumeration enums = tests[i].results.keys();
             // Each output line is handle, then the two site parts, then handle2, then the
             // per-value fields.
             String handle = tests[i].reportingName+"\t"+tests[i].portNo+"\t";
             String handle2 = "\t"+tests[i].measurementHost+"\t"+tests[i].testDateAndTime;
             // Keys ending in the reset marker are moved in front of the other keys so their rows
             // are written first.
             String resetAppend = ("+"+EgTest.resetInfo);
             ArrayList list1 = new ArrayList();
             ArrayList list2 = new ArrayList();
             while (enums.hasMoreElements())
             {
               String key = (String)enums.nextElement();
               if (key.endsWith(resetAppend))
                 list2.add(key);
               else
                 list1.add(key);
             }
             if (list2.size() >0 )
             {
              for (int m=0; m<list1.size(); m++)
                list2.add((String)list1.get(m));
              list1 = list2;
             }
             int keyCount = list1.size();
             for (int j=0; j<keyCount; j++)
             {
              String key = (String)list1.get(j);
              resultSet= (EgResultSet)tests[i].results.get(key);
              // A null split means the result row is skipped.
              String[] breakupStr = getSiteAndInfo(resultSet.index);
              if (breakupStr!=null)
              {
                try
                {
                 // For aggregate tests, the second site part is recorded both in the lasting
                 // loadInfosHt and in this pass's highestPeriodHt, so sites missing from this pass
                 // can be found later.
                 if (tests[i].isAggregateTest)
                 {
                  throughputFlag=1;
                  //have a hashtable of site names vs key
                  String infoKey = tests[i].entity+"\t"+tests[i].reportingName+"\t"+tests[i].portNo+"\t"+breakupStr[0]+"\t"+tests[i].measurementHost+"\t"+resultSet.values.length;
                  measureTimeHt.put(infoKey, tests[i].testDateAndTime);
                  
                  if (loadInfosHt.containsKey(infoKey))
                  {
                    ArrayList sitesList = 
                        (ArrayList)loadInfosHt.get(infoKey);
                    if (sitesList !=null && !sitesList.contains(breakupStr[1]))
                      sitesList.add(breakupStr[1]);
                  }
                  else
                  {
                    ArrayList sitesList = new ArrayList();
                    sitesList.add(breakupStr[1]);
                    loadInfosHt.put(infoKey,sitesList);
                  }  
                  if (highestPeriodHt.containsKey(infoKey))
                  {
                    ArrayList sitesList = 
                        (ArrayList)highestPeriodHt.get(infoKey);
                    if (sitesList !=null && !sitesList.contains(breakupStr[1]))
                      sitesList.add(breakupStr[1]);
                  }
                  else
                  {
                    ArrayList sitesList = new ArrayList();
                    sitesList.add(breakupStr[1]);
                    highestPeriodHt.put(infoKey,sitesList);
                  }                                                       
                }
               }
               catch (Exception eItem)
               {
                  System.out.println("error block 1");
                  eItem.printStackTrace();
               }
               String str=handle+breakupStr[0]+"\t"+breakupStr[1]+handle2;
               boolean allErrors = true;
                // In a non-config test, a null value becomes -5 and a null threshold gets a
                // default Threshold, so any row with at least one value is written. A config row
                // is written only if some value is not -.
                for (int k=0;k<resultSet.values.length; k++)               
                {
                  if  (!isConfigTest)
                  {                   
                   if (resultSet.values[k]==null)
                   {
                      resultSet.values[k] = "-5";
                   }
                   if (resultSet.thresholds[k] ==null)
                   {
                    resultSet.thresholds[k] = new Threshold("-1", "-1",
                          1,
                          1, false);
                   }                  
                    str =str+("\t"+resultSet.values[k]+"\t"+
                          resultSet.thresholds[k].state);
                   allErrors = false;
                  }
                  else
                  {
                   //There are no thresholds for config tests
                   if (resultSet.values[k]==null)
                     resultSet.values[k] = "-";                
                   str =str+("\t"+resultSet.values[k]);
                   if (!resultSet.values[k].equals("-"))
                     allErrors = false;
                  }
                  // Each value is blanked after it has been copied into the line.
                  resultSet.values[k] = "";
                }
                
                //Only if component is up should we print out the resultset
                if (!allErrors)
                {
                  // Config lines containing ##R## are collected separately and added after this
                  // test's other lines.
                  if (isConfigTest &&
                      str.indexOf("##R##")!=-1)
                    outputLineRecovery.add(str); 
                  else
                    outputLine.add (str); 
                }
              }
            }
            if (isConfigTest && !outputLineRecovery.isEmpty())
              outputLine.addAll(outputLineRecovery);
            // Clearing isReporting lets the skip check at the top of the pass run this test again.
            tests[i].isReporting= false;
           }
         }
        }
        //take out the throughput objects  and measurement times if 
        //there are no accompanying data packets in the results file
        //meaning the component is down
        try
        {
          if (throughputFlag !=0)
          {
            // putAll copies only references, so the removeAll below also shrinks the lists held in
            // loadInfosHt.
            Hashtable newLoadsHt = new Hashtable();
            newLoadsHt.putAll(loadInfosHt);
            Iterator highIter = highestPeriodHt.keySet().iterator();
            while (highIter.hasNext())
            {
                String handle = (String) highIter.next();
                ArrayList previousList = (ArrayList) newLoadsHt.get(handle);
                
                ArrayList currentList = (ArrayList) highestPeriodHt.get(handle);
                
                if (previousList == null || currentList == null)
                  continue;
                
                // A key whose earlier sites all reported in this pass is dropped. Otherwise only
                // the missing sites stay. Example: earlier sites [A,B,C] and current sites [A,C]
                // leave [B]. Keys that did not report at all in this pass keep their full list.
                if (currentList.containsAll(previousList))
                {
                 newLoadsHt.remove(handle);
                }
                else //remove only those for which no info is sent
                //from highestPeriodHt
                {
                    previousList.removeAll(currentList);
                    
                }
            }
          Iterator iter = newLoadsHt.keySet().iterator();
          while (iter.hasNext())
          {
              String handle = (String)iter.next();
              ArrayList infoList =(ArrayList)newLoadsHt.get(handle);
              if (infoList==null)//in case the reference is wrong
                continue;
              for (int m=0; m<infoList.size(); m++)
              {
                 String handle2 = handle;
                 String endPoint = (String)infoList.get(m);
                 // A site recorded as + never gets a placeholder.
                 if (endPoint!=null && endPoint.equals("+")) 
                   continue;
                 //get the no of loads first
                 int pos = handle2.lastIndexOf("\t");
                 // The last tab field of the key is the number of values, which sets how many
                 // placeholder pairs are written.
                 int measureSets = Integer.parseInt(handle2.substring(pos+1));
                 handle2 = handle2.substring(0, handle2.lastIndexOf("\t"));
                 StringTokenizer parser = new StringTokenizer(handle2,"\t");
                 String appHandle = "";
                 // Rebuilds the normal line layout from the key, with the missing site put in
                 // place of the second site part. Example: a key E, R, 80, S, H, 2 (tab-separated)
                 // with site B gives R, 80, S, B, H, the time, and then two pairs of -5.0 and the
                 // good state.
                 parser.nextToken(); //skip the entity name
                 appHandle=parser.nextToken() +"\t";
                 appHandle=appHandle+parser.nextToken()+"\t";
                 appHandle=appHandle+parser.nextToken()+"\t";
                 appHandle=appHandle+endPoint+"\t";
                 appHandle=appHandle+parser.nextToken()+"\t";
                 String measureTime = (String)measureTimeHt.get(handle);
                 appHandle=appHandle+measureTime;
                for (int n=0; n< measureSets; n++)
                   appHandle=appHandle+"\t-5.0"+"\t"+EgConfigInfo.AG_GOOD_STATE;
                outputLine.add(appHandle);
              }
            // Placeholders are written once per key, because the key is then dropped from both
            // lasting tables.
            loadInfosHt.remove(handle);
            measureTimeHt.remove(handle);
          }
          
          //clear containers
          newLoadsHt.clear();
          newLoadsHt=null;
          highestPeriodHt.clear();
          highestPeriodHt=null;
         } 
         }
        catch (Exception e)
        {
          System.out.println("error block 2");
          e.printStackTrace();
        }
          
        String[] outputInfo = new String[outputLine.size()];
        for (int i=0; i<outputInfo.length; i++)
        {
          outputInfo[i] = (String)outputLine.get(i);
        }  
        // Every line built in this pass is handed over together, and the array may be empty.
        outputResults(outputInfo, mgrIp, mgrPortNo);
        long nextWaitTime=-1;
        if (minNextExecTime<0)
        {
          long currTimeNow = System.currentTimeMillis();
          //if to run according to fixed period or not
          long currentPeriod = measurePeriod; //not vary, according to test period
          // getNextPeriod is used unless a fixed-period test ran in this pass.
          if (!hasVaryTestMeasPeriod)
            currentPeriod = getNextPeriod(measurePeriod);
           
          if (EgMainAgent.isExternalAgent || isAgentLessPresent)
          {
           //if agentless present or external agent then need to adjust the wait 
           //time according to how much time was taken to execute
           long dTime = currentPeriod + loopStartTime - currTimeNow;
           nextWaitTime=dTime;
          }
          else
          {
            //start the next set of tests in a fixed number of seconds 
            //after the tests are exhausted
            nextWaitTime=currentPeriod;

          }
        }
        else
        {        
          long currTimeNow = dateInfo.egetUTCDate(false);
          // Waits until the earliest scheduled test, measured on the same UTC clock used to set
          // nextExecutionTime.
          nextWaitTime=minNextExecTime-currTimeNow;
          //never wait longer than an hour
          if (nextWaitTime> EgConfigInfo.msecPerHour)
            nextWaitTime = EgConfigInfo.msecPerHour;
        }
        // A test that is already overdue gives a wait of zero, not a negative one.
        if (nextWaitTime<0)
          nextWaitTime=0;
        ArrayList removeList = new ArrayList();
        // While workers are running, the wait is capped at 2 seconds so the overdue sweep runs
        // often.
        if (threadChecker.size()>0 && nextWaitTime>2000)
          nextWaitTime =2000;
                        
        // A zero wait still sleeps 1 second.
        if (nextWaitTime > 0)
         suspendTesterForPeriod(nextWaitTime); 
        else
         suspendTesterForPeriod(1000);
      }//end while
   }
   
  
   public void initNewTests(EgTest[] tests)
   {
    if ((tests==null || tests.length==0)) // return immediately
      return;
    // Nothing is built when newTestIndex has already reached the end of the array.
    if (newTestIndex == tests.length)
      return;
    for (int i=newTestIndex; i< tests.length; i++)
    {
        // Builds only the slots from newTestIndex onward, using the argsStore field and not a
        // parameter.
        tests[i]=generateTest(argsStore[i]); 
        if (tests[i]==null)
          continue;
        if (smartTest!=null && smartTest.length()!=0)
          tests[i].entity = entity;
    }
    // Runs after all the new slots are built.
    updateThresholds(tests);
   }
        
   private boolean checkForTimeout(ConnectionThread ct)
   {
     // The total budget is getResponseCodeTimeout, polled in steps of 250 ms, and the measured
     // sleep time is added up after each step.
     long currentWait = EgConfigInfo.getResponseCodeTimeout;
     long AVERAGE_WAIT_INTERVAL=250;
     long timeoutValue = 0;
       while (true)
       {
        long initialTime = System.currentTimeMillis();
        suspendTesterForPeriod(AVERAGE_WAIT_INTERVAL);          
        if (ct.done)
        {
           return true;
        }
        else
        {
           long actualWait=(System.currentTimeMillis()-initialTime);
           timeoutValue =timeoutValue+actualWait;

           // A negative elapsed time, as when the clock moves backwards, also counts as a timeout.
           if ((timeoutValue >= currentWait) || actualWait<0)
           {
           ct.interrupt();
           Thread.yield();
           ct.stop();
           return false;
           }
         //never wait past the overall timeout
         if ((currentWait-timeoutValue)<AVERAGE_WAIT_INTERVAL)
           AVERAGE_WAIT_INTERVAL = currentWait-timeoutValue;
        if (AVERAGE_WAIT_INTERVAL>0)
          continue;
        else
          break;
        }
       }
       // Leaving the loop through break also stops the thread and reports failure.
       ct.interrupt();
       Thread.yield();
       ct.stop();
       return false;    
   }

   /*
   This returns a flat list of name and value pairs:
   each parameter name is followed by its value
   */
   private ArrayList getParameterList(String argTest)
   {
     // A new parameter name starts after a space followed by a dash.
     String sep = " -";
     ArrayList list = new ArrayList();
     String correctName ="";
     // Text before the first dash is dropped. A string with no dash makes indexOf return -1, and
     // substring throws.
     argTest = argTest.substring(argTest.indexOf("-"));
     int index = argTest.indexOf(sep);
     while(index!=-1)
     {
       String nameAndVal =argTest.substring(0, index); 
       // A chunk with no inner space is a name whose value starts with a dash, so the next chunk
       // becomes its value. Example: "-a -5 -b x" gives -a, -5, -b, x.
       if (nameAndVal.trim().indexOf(" ")==-1)
       {
         String remain = argTest.substring(nameAndVal.length()+1);
         int midEnd = remain.indexOf(sep);
         if (midEnd==-1)
         {
           midEnd = remain.length();
           // When no further separator exists, a space is appended so the later substring(index+1)
           // stays in range.
           argTest = argTest+" ";
         }
         String mid = remain.substring(0, midEnd);
         nameAndVal = nameAndVal+" "+mid;
         index = nameAndVal.length();
       }
       //if there is a quote in the argument
       //read in nameAndVal till you get to a quote
       if (nameAndVal.indexOf("\"")!= -1)
       {
         String subStr = argTest.substring(index);
         String extractStr = subStr.substring(0,
               subStr.indexOf("\"")+1);
         extractStr = nameAndVal+extractStr;
         
         String testArg = extractStr.substring(0, extractStr.indexOf(" "));
         String testVal = extractStr.substring(extractStr.indexOf(" ")+1);
         list.add(testArg.trim());
         list.add(testVal.trim());
         argTest = subStr.substring(subStr.indexOf("\"")+1);
         argTest = argTest.trim();
         if (argTest.length()==0)
         {
           index = -1;
           continue;
         }
         index = argTest.indexOf(sep);
         continue;
       }
       // A chunk that starts with "- " is joined onto the value of the last named parameter.
       // Example: -d a - b gives -d with the value a - b.
       if (nameAndVal.startsWith("- "))
       {
         int index1 = list.indexOf(correctName);
         String oldVal = (String)list.get(index1+1);
         oldVal = oldVal+" "+nameAndVal;
         list.remove(index1+1);
         list.add(oldVal);
         argTest = argTest.substring(nameAndVal.length()+1);
         index = argTest.indexOf(sep);
         continue;
       }
       String testArg = nameAndVal.substring(0, nameAndVal.indexOf(" "));
       String testVal = nameAndVal.substring(nameAndVal.indexOf(" ")+1);
       list.add(testArg.trim());
       list.add(testVal.trim());
       correctName = testArg.trim();      
       // Skips the space in front of the next dash.
       argTest = argTest.substring(index+1);
       index = argTest.indexOf(sep);
     }
     //in the case where parameter is only partially processed (after the 
     //previous loop) we need to extract the values here
     if (argTest.length() >0)
     {
       if (argTest.startsWith("- "))
       {
         //correctName must be set
         int index1 = list.indexOf(correctName);
         String oldVal = (String)list.get(index1+1);
         oldVal = oldVal+" "+argTest;
         list.remove(index1+1);
         list.add(oldVal);
       }
       else
       {
        String testArg = argTest.substring(0, argTest.indexOf(" "));
        String testVal = argTest.substring(argTest.indexOf(" ")+1);
        list.add(testArg.trim()); 
        list.add(testVal.trim());
       }
     }
     return list;
   }	

   private String replace(String orig, String searchStr, 
                       String repWith)
   {
     StringBuffer strBuf = new StringBuffer();
     // Replaces every occurrence from left to right without overlaps. Example: "a.b.c" with "."
     // replaced by "-" gives "a-b-c".
     while (orig.indexOf(searchStr)> -1)
     {
       strBuf.append(orig.substring(0, 
         orig.indexOf(searchStr))+repWith);
       orig = orig.substring(orig.indexOf(searchStr) + searchStr.length(), 
         orig.length()); 
     }
     if (orig.length() >0)
      strBuf.append(orig);
     return strBuf.toString();
   }
}
