/*
 * Runs commands on a remote Windows host by appending them to a prebuilt command line for a
 * remote-execution helper in the install's bin folder, then capturing the output and error lines.
 * Each instance is bound to one machine, and its constructor builds the remoteCmd prefix from
 * config values and optional credentials. The public execute methods check a shared result cache
 * and claim a slot through startExecution. They then run through runRemoteCommands, classify the
 * result with processResults, cache it and free the slot with doneExecution. Caches, slot lists,
 * failed machines and alternate-helper machines live in statics shared by all instances, guarded
 * by installDir and syncVector as locks.
 */
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances keep per-machine settings (remoteCmd, cache lifetime, useWin32) and are not
 * synchronized themselves; all cross-thread coordination goes through the static fields below.
 */
public class XCmdGeneric {

    /**
     * Target host; also the key used in currentlyExecuting, failedTargets and netbioslist, so
     * instances for the same host share slot and failure state.
     */
    String machine;
    /**
     * Command-line prefix ending in " /R "; every execute method appends the user command to it,
     * and the result also serves as the cache key.
     */
    String remoteCmd;
    /**
     * Besides locating files, this static string is the monitor for the cache maps, the one-time
     * helper check and netbioslist.
     */
    private static String installDir = EgInstallInfo.getInstallDir();
    /**
     * Machines with a run in progress; index-aligned with times, so both lists must be changed
     * together under syncVector.
     */
    private static Vector currentlyExecuting = new Vector();
    /**
     * Used only as a lock guarding currentlyExecuting and times.
     */
    private static Vector syncVector = new Vector();
    /**
     * Poll interval in milliseconds while waiting for a free slot.
     */
    private static long retryPeriod = 250;
    /**
     * Age in milliseconds after which a slot entry counts as hung and is dropped by doneExecution;
     * constructors may raise it but never lower it.
     */
    private static long timeOut = 5 * EgConfigInfo.msecPerMin;
    /**
     * Start time of each entry in currentlyExecuting, at the same index.
     */
    private static Vector times = new Vector();

    /**
     * Time of the last hung-entry sweep; with timeCheckPeriod it limits sweeps to one every three
     * minutes.
     */
    private static long lastCheck = 0;
    private static long timeCheckPeriod = 3 * EgConfigInfo.msecPerMin;
    /**
     * Upper bound on how long runRemoteCommands(String) polls before stopping the run; raised like
     * timeOut.
     */
    private static long threadTimeOut = 5 * EgConfigInfo.msecPerMin;
    /**
     * Number of attempts each retrying execute method makes.
     */
    private static int maxRetries = 3;

    /**
     * Loaded by every instance, including one made with the no-argument constructor; supplies the
     * xCmdTimeOut and xCmdCacheTime settings.
     */
    IniFile egtest = new IniFile(installDir + "/agent/config/eg_tests.ini");
    /**
     * Helper timeout in seconds passed as /T:. It is static, so the last constructor that finds
     * the setting changes it for later instances; when the setting is absent, the previous value
     * is kept.
     */
    private static int xcmdTimeOut = 120;

    /**
     * Full command line to the time its output was stored, or to a future time for failure entries
     * (see addToCache).
     */
    private static Hashtable cmdTimeCache = new Hashtable();
    /**
     * Full command line to the stored output list; read and written alongside cmdTimeCache.
     */
    private static Hashtable cmdOutputCache = new Hashtable();
    /**
     * How long in milliseconds a cached result stays fresh; per instance, default 30 seconds.
     */
    private long xcmdOutputCacheTime =  30 * 1000;

    /**
     * Longest time startExecution waits for a slot before giving up.
     */
    private static long maxWaitTime =  60 * 1000;
    /**
     * Interval after which checkCache drops both caches entirely.
     */
    private static long cacheCleanup = 15 * EgConfigInfo.msecPerMin;
    private static long lastCleanupTime = System.currentTimeMillis();
    private static boolean win32CheckDone = false;
    /**
     * Set by runRemoteCommands when the error output reports an invalid Win32 image; the retry
     * loops then switch the command to the alternate helper.
     */
    private boolean useWin32 = false;
    /**
     * True when the alternate helper whose name ends in 32 exists in bin; checked once per
     * process.
     */
    private static boolean isit64agent = false;
    /**
     * Machines that needed the alternate helper; constructors for these machines start with it in
     * their prefix.
     */
    private static ArrayList netbioslist = new ArrayList();
    /**
     * Lexical comparison of the version string: "1.8.0" and "1.5.0" both compare greater than
     * "1.5", so they select explicit UTF-8 decoding of process output.
     */
    private static boolean java15Version  = System.getProperty("java.version").compareTo("1.5")> 0;
    /**
     * Machine to the time it was marked failed; while the entry is younger than
     * failedTargetTimeout, every execute path returns an empty list without running.
     */
    public static Hashtable failedTargets = new Hashtable();
    public static long failedTargetTimeout = 12 * EgConfigInfo.msecPerMin;
    /**
     * Keys of the form machine:exeName already seen by checkForExeOnRemote.
     */
    private static Hashtable latestScriptAvailHash = new Hashtable();

    /**
     * Leaves machine and remoteCmd unset; only the field initializers run.
     */
    public  XCmdGeneric(){

    }

    /**
     * Double-checked under installDir. The maps are replaced rather than cleared because inCache
     * and getFromCache read them without a lock. Failure entries are dropped too.
     */
    private void checkCache() {
        if ((System.currentTimeMillis() - lastCleanupTime) > cacheCleanup) {
            synchronized(installDir) {
                long tt = System.currentTimeMillis();
                if ((tt - lastCleanupTime) > cacheCleanup) {
                   cmdTimeCache = new Hashtable();
                   cmdOutputCache = new Hashtable();
                   lastCleanupTime = tt;
                }
            }
        }
    }

    /**
     * A hit needs a stamp younger than xcmdOutputCacheTime. With 30 s, a stamp 10 s old is fresh.
     * A failure entry stamped 7 minutes ahead gives a negative difference, so it stays fresh for
     * about 7.5 minutes.
     */
    private boolean inCache(String cmd) {
         Long cTime = (Long)cmdTimeCache.get(cmd);
         if (cTime == null) {
             return false;
         } else {
             if (System.currentTimeMillis() - cTime < xcmdOutputCacheTime) {
                 return true;
             }  else {
                 return false;
             }
         }
    }

    /**
     * Returns the stored list object itself, so every caller that hits the same key receives the
     * same list.
     */
    private ArrayList getFromCache(String cmd) {
        Object v = cmdOutputCache.get(cmd);
        if (v != null) {
            return (ArrayList)v;
        } else {
            return null;
        }
    }
    /**
     * A null output is stored as an empty list stamped seven minutes in the future, keeping it
     * fresh longer. A real result, including an empty list from a failed run, is stamped now and
     * lasts xcmdOutputCacheTime.
     */
    private void addToCache(String cmd, ArrayList output) {

        if (output == null) {
           ArrayList list = new ArrayList();
           synchronized(installDir) {
              cmdTimeCache.put(cmd, new Long((System.currentTimeMillis()+ 7*EgConfigInfo.msecPerMin)));
              cmdOutputCache.put(cmd,list);
            }
        } else {
            synchronized(installDir) {
                cmdTimeCache.put(cmd, new Long((System.currentTimeMillis())));
                cmdOutputCache.put(cmd,output);
            }
        }
    }

    // Masks the password argument so that commands can be logged safely.
    private static String hidePassword(String cmd) {
        // Each "/pwd:" followed by a run of non-whitespace is masked, so "/user:a /pwd:xyz /R"
        // becomes "/user:a /pwd:**** /R".
        return cmd.replaceAll("/pwd:\\S+", "/pwd:****");
    }


    /**
     * Builds the prefix without credentials. It adds /T: only for a positive timeout, and a
     * non-numeric xCmdTimeOut makes Integer.parseInt throw out of the constructor. It also reads
     * the cache lifetime, raises the shared timeouts and may switch to the alternate helper.
     */
    public XCmdGeneric(String machine) {

        this.machine = machine;

        String timeout = egtest.getValue("AGENT_SETTINGS", "xCmdTimeOut");

        if ( (timeout != null) && ((timeout.length() > 0))) {
            // Written to the static field, so the value also applies to instances created later
            // that find no setting.
            xcmdTimeOut = Integer.parseInt(timeout);
            if (xcmdTimeOut > 0) {
               remoteCmd = "cmd.exe /c " + installDir + "/bin/eGRemote.exe \\\\" + this.machine + " " + " /T:" + xcmdTimeOut + " /R ";
            } else {
               remoteCmd = "cmd.exe /c " + installDir + "/bin/eGRemote.exe \\\\" + this.machine + " /R ";
            }
        } else {
            remoteCmd = "cmd.exe /c " + installDir + "/bin/eGRemote.exe \\\\" + this.machine + " /R ";
        }

        // Value is in seconds; a value that does not parse as a long falls back to 30 seconds.
        String cacheTime = egtest.getValue("AGENT_SETTINGS", "xCmdCacheTime");
        if ( (cacheTime != null) && ((cacheTime.length() > 0))) {
           try {
              long l = Long.parseLong(cacheTime);
              xcmdOutputCacheTime = l * 1000;
           } catch(Exception s)  {

             xcmdOutputCacheTime = 30 * 1000;
           }

        }

        // Allows half again the helper's own timeout: 120 s gives 180000 ms, below the 5-minute
        // default, so nothing changes; 300 s gives 450000 ms, which raises both limits to 7.5
        // minutes for every instance.
        double dtimeOut  = (1.5 * (double)xcmdTimeOut * (double)1000);

        if (timeOut < dtimeOut) {
           timeOut = (long)dtimeOut;
        }

        if (threadTimeOut < dtimeOut) {
            threadTimeOut = (long)dtimeOut;
        }

        // The unlocked test skips the lock after the first instance; the locked re-test makes
        // exactly one thread probe the file.
        if (!win32CheckDone) {
           synchronized(installDir)  {

               if (!win32CheckDone) {
                  win32CheckDone = true;
                  String s = installDir + "/bin/eGRemote32.exe";

                  File f1 = new File(s);
                  if (f1.exists()) {
                    isit64agent = true;
                  } else {
                     isit64agent = false;
                  }
               }
           }
        }
        // Reuses the alternate helper for machines where an earlier run showed the default one
        // could not start.
        if (isit64agent) {
          synchronized(installDir) {
              if (netbioslist.contains(this.machine)) {
                  remoteCmd = replaceAll(remoteCmd, "eGRemote.exe", "eGRemote32.exe");
              }
          }
        }

    }

    /**
     * The credential constructor embeds the user and password in remoteCmd in clear text, which is
     * why log lines pass the command through hidePassword. It does not read xCmdCacheTime, so the
     * cache lifetime stays at 30 seconds.
     */
    public XCmdGeneric(String machine, String user, String password) {

        this.machine = machine;

        String timeout = egtest.getValue("AGENT_SETTINGS", "xCmdTimeOut");

        if ( (timeout != null) && ((timeout.length() > 0))) {
            xcmdTimeOut = Integer.parseInt(timeout);
            if (xcmdTimeOut > 0) {
               remoteCmd = "cmd.exe /c " + installDir + "/bin/eGRemote.exe \\\\" + this.machine + " /user:" +
                           user + " /pwd:" + password + " " + " /T:" + xcmdTimeOut + " /R ";
            } else {
               remoteCmd = "cmd.exe /c " + installDir + "/bin/eGRemote.exe \\\\" + this.machine +
                           " /user:" + user + " /pwd:" + password + " /R ";
            }
        } else {
            remoteCmd = "cmd.exe /c " + installDir + "/bin/eGRemote.exe \\\\" + this.machine +
                        " /user:" + user + " /pwd:" + password + " /R ";
        }
        double dtimeOut  = (1.5 * (double)xcmdTimeOut * (double)1000);

        if (timeOut < dtimeOut) {
           timeOut = (long)dtimeOut;
        }
        if (threadTimeOut < dtimeOut) {
            threadTimeOut = (long)dtimeOut;
        }


         if (!win32CheckDone) {
           synchronized(installDir)  {
               if (!win32CheckDone) {
                  win32CheckDone = true;
                  String s = installDir + "/bin/eGRemote32.exe";

                  File f1 = new File(s);
                  if (f1.exists()) {
                    isit64agent = true;
                  } else {
                     isit64agent = false;
                  }
               }
           }
        }
        if (isit64agent && netbioslist.contains(this.machine)) {
            remoteCmd = replaceAll(remoteCmd, "eGRemote.exe", "eGRemote32.exe");
        }

    }

    /**
     * Runs ipconfig on a sample host with sample credentials and prints the nested [output,
     * errors] list.
     */
    public static void main(String args[]) {
        XCmdGeneric ex = new XCmdGeneric("192.168.10.41", "testuser", "<PASSWORD>");
        ArrayList op = ex.executeRemoteCommand("ipconfig");
        System.out.println(op);

    }

    /**
     * An interrupt is swallowed, so the caller simply resumes early.
     */
    private  void sleep(long ms) {
        try {
            Thread.currentThread().sleep(ms);
        } catch (Exception e) {
        }
    }

    /**
     * Expires stale entries lazily: with a 12-minute timeout, a machine marked at time T is
     * reported failed at T+5 min. At T+13 min its entry is removed and false is returned.
     */
    public static boolean checkFailed(String machine) {

        Object obj = failedTargets.get(machine);

        if (obj != null) {

            Long timeTaken = (Long)obj;
            long tt = timeTaken.longValue();

            if (((System.currentTimeMillis() - tt)) > failedTargetTimeout) {
               failedTargets.remove(machine);
               return false;
            }  else {
               System.out.println("Failed target! - " + machine);
               return true;
            }
        }

        return false;
    }


    /**
     * Claims a slot for this machine and returns true after recording it. A true result must be
     * paired with a later doneExecution. At most one run per machine is allowed at a time, and the
     * total is capped by the agent-wide parallel limit, where a negative limit means unlimited.
     */
    private  boolean startExecution(String cmd) {

         // Failed machines are refused at once, so callers return an empty list without running
         // anything.
         if (checkFailed(machine)) {
             return false;
         }

         long initialTime = System.currentTimeMillis();
         while (true) {

             // Total wait across all polls is capped at maxWaitTime (60 s).
             if ((System.currentTimeMillis() - initialTime ) > maxWaitTime) {
                // waited longer than maxWaitTime for a free slot - give up
                 System.out.println("################# waited too long - giving up " + machine + " " + hidePassword(cmd));
                 return false;
             }

             // Another run for the same machine is in progress, so wait and poll again.
             if (currentlyExecuting.contains(machine)) {
                 sleep(retryPeriod);
                 if (checkFailed(machine)) return false;
                 continue;
             }

             if (checkFailed(machine)) return false;


             if (EgMainAgent.maxParalleleGRemote >= 0) {
                // With a limit of 4 and 5 entries (hung entries can exceed it), this branch waits;
                // with exactly 4, the test below fails and the loop sleeps at the end instead.
                if (currentlyExecuting.size() > EgMainAgent.maxParalleleGRemote) {
                   sleep(retryPeriod);
                   if (checkFailed(machine)) return false;
                   continue;
                }
             }

             // Cheap unlocked pre-check; the same condition is re-tested under syncVector because
             // another thread may claim the slot in between.
             if ((!currentlyExecuting.contains(machine)) &&
                 ((EgMainAgent.maxParalleleGRemote < 0) || (currentlyExecuting.size() < EgMainAgent.maxParalleleGRemote))) {
                 synchronized(syncVector) {
                     if (checkFailed(machine)) return false;

                     if ((!currentlyExecuting.contains(machine)) &&
                         ((EgMainAgent.maxParalleleGRemote < 0) || (currentlyExecuting.size() < EgMainAgent.maxParalleleGRemote)))
                     {
                        currentlyExecuting.add(machine);
                        times.add(new Long(System.currentTimeMillis()));
                        return true;
                     }
                 }
             }

             if (checkFailed(machine)) return false;
             sleep(retryPeriod);
         }

    }

    /**
     * Removes the first entry for this machine and its time at the same index, keeping both lists
     * aligned. It then sweeps out hung entries at most once per timeCheckPeriod. If no entry
     * exists, the removal does nothing.
     */
    private  void doneExecution() {

         synchronized(syncVector) {
            int i = currentlyExecuting.indexOf(machine);
            if (i >= 0) {
               currentlyExecuting.remove(i);
               times.remove(i);
            }
         }

         long tt = System.currentTimeMillis();
         if ((tt - lastCheck)  > timeCheckPeriod) {


             synchronized(syncVector) {
                 if ((tt - lastCheck) > timeCheckPeriod) {
                    // drop entries of executions that appear to be hung;
                    // this check runs only once per timeCheckPeriod
                    lastCheck = tt;
                    for (int i = 0; i < times.size(); i++) {
                        long tt1 = ((Long)times.get(i)).longValue();

                        // With timeOut at 5 minutes, an entry started 6 minutes ago is removed,
                        // freeing its slot even if that run has not finished.
                        if ((tt-tt1) >  timeOut) {
                           times.remove(i);
                           currentlyExecuting.remove(i);
                           // Removal shifts later elements down, so the same index is examined
                           // again.
                           i--;
                        }
                    }
                 }
             }
         }
    }

    /**
     * Quotes the command and serves it from the cache when fresh. Otherwise it retries up to
     * maxRetries times. Each failed attempt releases the slot and backs off 250 ms, then 500 ms.
     * The third failure marks the machine failed for failedTargetTimeout and keeps the slot until
     * the final doneExecution.
     */
    public  ArrayList  executeRemoteCommand(String cmd) {
        cmd = remoteCmd + "\"" + cmd + "\"";
        checkCache();

        if (inCache(cmd)) {
            ArrayList list = getFromCache(cmd);
            if (list != null)
                return list;
        }

        ArrayList v = new ArrayList();
        for (int z = 0; z < maxRetries; z++) {
           if (!startExecution(cmd)) {
              return new ArrayList();
           }
            // another thread may have cached the output while we waited
            if (inCache(cmd)) {
               ArrayList list = getFromCache(cmd);
               if (list != null) {
                   // The slot taken by startExecution must be released before returning a cached
                   // result.
                   doneExecution();
                   return list;
               }
            }


           ArrayList output = runRemoteCommands(cmd);
           ArrayList errors = new ArrayList();
           // processResults returns null to mean retry; any non-null list, including an empty one
           // after a timeout, is final.
           v = processResults(output, errors);
           if (v != null) break;
           // A connectivity or logon error leaves a marker in errors; retrying would not help, so
           // the machine is marked failed and the loop stops.
           if ((errors!= null) && (errors.size() > 0)) {
               v = new ArrayList();
               failedTargets.put(machine,new Long(System.currentTimeMillis()));
               break;
           }
           if (z != maxRetries-1) {
              doneExecution();
              sleep(250 * (z+1));
           }  else {
              failedTargets.put(machine,new Long(System.currentTimeMillis()));
           }
           v = new ArrayList();
           System.out.println("-------------------------------------------------");
           System.out.println("The command " + hidePassword(cmd) + " failed!!!. Trying again ...");
           System.out.println("-------------------------------------------------");

           // Switches to the alternate helper for the remaining attempts and records the machine
           // so later instances start with it.
           if (useWin32) {
             cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
             synchronized(installDir){
               if (!netbioslist.contains(machine))
                 netbioslist.add(machine);
             }
           }
        }
        // The key is the possibly switched command line, so a later call with the original prefix
        // does not hit this entry.
        addToCache(cmd, v);
        doneExecution();
        return v;
    }



    /**
     * Same flow as executeRemoteCommand(String) but appends the arguments unquoted, as
     * copyExeToRemote needs for strings such as "/c name".
     */
    public  ArrayList  executeRemoteCommandWithCopy(String cmd) {
        cmd = remoteCmd + cmd;
        checkCache();

        if (inCache(cmd)) {
            ArrayList list = getFromCache(cmd);
            if (list != null)
                return list;
        }

        ArrayList v = null;
        for (int z = 0; z < maxRetries; z++) {
            if (!startExecution(cmd)) {
              return new ArrayList();
            }
            // another thread may have cached the output while we waited
            if (inCache(cmd)) {
               ArrayList list = getFromCache(cmd);
               if (list != null) {
                   doneExecution();
                   return list;
               }
            }

            ArrayList output = runRemoteCommands(cmd);
            ArrayList errors = new ArrayList();
            v = processResults(output, errors);
            if (v != null) break;

            if ((errors!= null) && (errors.size() > 0)) {
               v = new ArrayList();
               failedTargets.put(machine,new Long(System.currentTimeMillis()));
               break;
            }

            if (z != maxRetries-1) {
              doneExecution();
              sleep(250 * (z+1));
            } else {
              failedTargets.put(machine,new Long(System.currentTimeMillis()));
            }
            v = new ArrayList();

            System.out.println("-------------------------------------------------");
            System.out.println("The command " + hidePassword(cmd) + " failed!!!. Trying again ...");
            System.out.println("-------------------------------------------------");

            if (useWin32) {
             cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
             synchronized(installDir){
               if (!netbioslist.contains(machine))
                 netbioslist.add(machine);
             }
           }
       }
       addToCache(cmd, v);
       doneExecution();
       return v;
    }

     /**
      * The timeOut parameter shadows the static hung-entry limit. It bounds only this run in
      * runRemoteCommands(String, long), so a 10000 ms value stops the helper after about ten
      * seconds while the slot sweep keeps its own limit.
      */
     public  ArrayList  executeRemoteCommand(String cmd, long timeOut) {
        cmd = remoteCmd + "\"" + cmd + "\"";
        checkCache();

        if (inCache(cmd)) {
            ArrayList list = getFromCache(cmd);
            if (list != null)
                return list;
        }

        ArrayList v = null;
        for (int z = 0; z < maxRetries; z++) {

            if (!startExecution(cmd)) {
               return new ArrayList();
            }
           if (inCache(cmd)) {
               ArrayList list = getFromCache(cmd);
               if (list != null) {
                  doneExecution();
                  return list;
               }
           }

           ArrayList t = runRemoteCommands(cmd, timeOut);
           ArrayList errors = new ArrayList();
           v = processResults(t, errors);
           if (v != null) break;
           if ((errors!= null) && (errors.size() > 0)) {
               v = new ArrayList();
               failedTargets.put(machine,new Long(System.currentTimeMillis()));
               break;
           }
           if (z != maxRetries-1) {
              doneExecution();
              sleep(250 * (z+1));
           } else {
              failedTargets.put(machine,new Long(System.currentTimeMillis()));
           }
           v = new ArrayList();
           System.out.println("-------------------------------------------------");
           System.out.println("The command " + hidePassword(cmd) + " failed!!!. Trying again ...");
           System.out.println("-------------------------------------------------");

           if (useWin32) {
              cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
              synchronized(installDir){
               if (!netbioslist.contains(machine))
                 netbioslist.add(machine);
              }
           }

        }
        addToCache(cmd, v);
        doneExecution();
        return v;
    }



    /**
     * Unquoted-argument variant with a per-call timeout in milliseconds; otherwise the same cache,
     * slot and retry flow.
     */
    public  ArrayList  executeRemoteCommandWithCopy(String cmd, long timeOut) {

        cmd = remoteCmd + cmd;
        checkCache();

        if (inCache(cmd)) {
            ArrayList list = getFromCache(cmd);
            if (list != null)
                return list;
        }

        ArrayList v = null;
        for (int z = 0; z < maxRetries; z++) {
            if (!startExecution(cmd)) {
               return new ArrayList();
            }

            // another thread may have cached the output while we waited
            if (inCache(cmd)) {
               ArrayList list = getFromCache(cmd);
               if (list != null) {
                  doneExecution();
                  return list;
               }
            }

            ArrayList t = runRemoteCommands(cmd, timeOut);
            ArrayList errors = new ArrayList();
            v = processResults(t, errors);
            if (v != null) break;
            if ((errors!= null) && (errors.size() > 0)) {
               v = new ArrayList();
               failedTargets.put(machine,new Long(System.currentTimeMillis()));
               break;
           }

           if (z != maxRetries-1) {

              doneExecution();
              sleep(250 * (z+1));
           } else {
              failedTargets.put(machine,new Long(System.currentTimeMillis()));
           }

           v = new ArrayList();
           System.out.println("-------------------------------------------------");
           System.out.println("The command "+ hidePassword(cmd) + " is failed!!!!. Try again");
           System.out.println("-------------------------------------------------");

           if (useWin32) {
              cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
              synchronized(installDir){
               if (!netbioslist.contains(machine))
                 netbioslist.add(machine);
              }
           }

        }
        addToCache(cmd, v);
        doneExecution();

        return v;
    }

     /**
      * Bypasses the cache in both modes. When waiting, the slot is released right after each run
      * and a result is returned without being stored. With noWait the helper is started directly,
      * with no slot, failure check or retry, and the method returns null.
      */
     public  ArrayList  executeRemoteCommand(String cmd, boolean noWait) {
        cmd = remoteCmd + "\"" + cmd + "\"";
        ArrayList v = null;
        if (!noWait) {

           for (int z = 0; z < maxRetries; z++) {
                if (!startExecution(cmd)) {
                   return new ArrayList();
                }

               ArrayList output = runRemoteCommands(cmd);

               doneExecution();
               ArrayList errors = new ArrayList();
               v = processResults(output, errors);
               // A usable result returns at once; the slot was already released above, so no
               // doneExecution is needed here.
               if (v != null) return v;
               if ((errors!= null) && (errors.size() > 0) ) {
                   v = new ArrayList();
                   failedTargets.put(machine,new Long(System.currentTimeMillis()));
                   break;
               }


               if (z != maxRetries-1) {
                  sleep(250 * (z+1));
               } else {
                  failedTargets.put(machine,new Long(System.currentTimeMillis()));
               }
               v = new ArrayList();

               System.out.println("-------------------------------------------------");
               System.out.println("The command "+ hidePassword(cmd) + " failed !!!!. Try again");
               System.out.println("-------------------------------------------------");


               if (useWin32) {
                  cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
                  synchronized(installDir){
                     if (!netbioslist.contains(machine))
                        netbioslist.add(machine);
                  }
               }
           }
           return v;

        } else {
           BufferedReader br = null;
           Process p = null;
           String line  = null;
           try {

                System.out.println("xcmd with runtime exec $$$$$$$$$$$$$$$$$$$");
                // The noWait path starts the process directly with Runtime.exec.
                p = Runtime.getRuntime().exec(cmd);
                if (java15Version) {
                    br = new BufferedReader(new InputStreamReader(p.getInputStream(),"UTF-8"));
                } else {
                   br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                }

                // readLine blocks until the helper prints its first line or closes its output, so
                // the process has started before the pause.
                if ((line = br.readLine()) != null) {

                }
                try {
                   Thread.sleep(1000);
                } catch (Exception e){}

                br.close();
                // The local process is destroyed about a second after its first output line,
                // whatever its state.
                p.destroy();

           } catch (Exception e ){

                if (br != null) {
                   try {br.close();} catch(Exception ex){}
                }

                if ( p != null) {
                    try {p.destroy();} catch(Exception ex){}
                }
           }
        }
        return null;
    }


    /**
     * Appends each file as a separate quoted argument with a leading space inside the quote.
     * Command x with files [a.txt, b.log] becomes the quoted x followed by " \" a.txt\" \"
     * b.log\"". fileList must be non-null; it may be empty.
     */
    public  ArrayList  executeRemoteCommand(String cmd, ArrayList fileList, boolean noWait) {
        cmd = remoteCmd + "\"" + cmd + "\"";
        String fileListStr = "";
        for (int i = 0; i < fileList.size(); i++) {
            fileListStr = fileListStr + " \" " + fileList.get(i) +  "\"";
        }

        cmd = cmd + fileListStr;
        ArrayList v = null;
        if (!noWait) {
           for (int z = 0; z < maxRetries; z++) {
                if (!startExecution(cmd)) {
                   return new ArrayList();
                }

               ArrayList output = runRemoteCommands(cmd);

               doneExecution();
               ArrayList errors = new ArrayList();
               v = processResults(output, errors);
               if (v != null) return v;
               if ((errors!= null) && (errors.size() > 0)) {
                   v = new ArrayList();
                   failedTargets.put(machine,new Long(System.currentTimeMillis()));
                   break;
               }


               if (z != maxRetries-1) {
                  sleep(250 * (z+1));
               } else {
                  failedTargets.put(machine,new Long(System.currentTimeMillis()));
               }
               v = new ArrayList();

               System.out.println("-------------------------------------------------");
               System.out.println("The command "+ hidePassword(cmd) + " failed !!!!. Try again");
               System.out.println("-------------------------------------------------");


               if (useWin32) {
                  cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
                  synchronized(installDir){
                     if (!netbioslist.contains(machine))
                        netbioslist.add(machine);
                  }
               }
           }
           return v;

        } else {
           BufferedReader br = null;
           Process p = null;
           String line  = null;
           try {
                p = Runtime.getRuntime().exec(cmd);
                if (java15Version) {
                    br = new BufferedReader(new InputStreamReader(p.getInputStream(),"UTF-8"));
                } else {
                   br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                }

                if ((line = br.readLine()) != null) {

                }
                try {
                   Thread.sleep(1000);
                } catch (Exception e){}

                br.close();
                p.destroy();

           } catch (Exception e ){

                if (br != null) {
                   try {br.close();} catch(Exception ex){}
                }

                if ( p != null) {
                    try {p.destroy();} catch(Exception ex){}
                }
           }
        }
        return null;
    }



    /**
     * Cached, retrying variant of the file-list form; the file list is part of the cache key, so a
     * different list is a different entry.
     */
    public  ArrayList  executeRemoteCommand(String cmd, ArrayList fileList) {
        cmd = remoteCmd +  "\"" + cmd + "\"";
        String fileListStr = "";
        for (int i = 0; i < fileList.size(); i++) {
            fileListStr = fileListStr + " \" " + fileList.get(i) + "\"";
        }

        cmd = cmd + fileListStr;

        checkCache();
        if (inCache(cmd)) {
            ArrayList list = getFromCache(cmd);
            if (list != null)
                return list;
        }


        ArrayList v = new ArrayList();
        for (int z = 0; z < maxRetries; z++) {
            if (!startExecution(cmd)) {
             return new ArrayList();
            }
            if (inCache(cmd)) {
               ArrayList list = getFromCache(cmd);
               if (list != null) {
                   doneExecution();
                   return list;
               }
            }

            ArrayList output = runRemoteCommands(cmd);
            ArrayList errors = new ArrayList();

            v = processResults(output, errors);
            if (v != null) break;
            if ((errors!= null) && (errors.size() > 0)) {
               v = new ArrayList();
               failedTargets.put(machine,new Long(System.currentTimeMillis()));
               break;
            }

            if (z != maxRetries-1) {
              doneExecution();
              sleep(250 * (z+1));
            }  else {
              failedTargets.put(machine,new Long(System.currentTimeMillis()));
            }

            v = new ArrayList();
            System.out.println("-------------------------------------------------");
            System.out.println("The command "+ hidePassword(cmd) +  " failed!!!. Trying again ...");
            System.out.println("-------------------------------------------------");
            if (useWin32) {
              cmd = replaceAll(cmd, "eGRemote.exe", "eGRemote32.exe");
              synchronized(installDir){
                 if (!netbioslist.contains(machine))
                    netbioslist.add(machine);
              }
            }
        }
        addToCache(cmd, v);
        doneExecution();
        return v;
    }

    /**
     * Runs "/c exeName" through the unquoted, cached path; the returned output is discarded.
     */
    public void copyExeToRemote(String exeName) {

           String cmd   = "";
           cmd = "/c " + exeName ;

           executeRemoteCommandWithCopy(cmd);
    }

     /**
      * With noExec the helper receives "/noexec /c exeName", followed by a 250 ms pause before
      * returning.
      */
     public void copyExeToRemote(String exeName, boolean noExec) {

           String cmd   = "";
           cmd = "/c " + exeName ;

           if (!noExec) {
               executeRemoteCommandWithCopy(cmd);
           } else {
               executeRemoteCommandWithCopy("/noexec " + cmd);
               try {
                   Thread.sleep(250);
               } catch (Exception e){}

           }
    }


    /**
     * The first call for a given machine and exeName only records the key and returns false
     * without contacting the host. Later calls list the file with dir and parse the listing. The
     * result is true only when a line contains the name past its first character, no failure line
     * appears and execFailed stays false.
     */
    public boolean checkForExeOnRemote(String exeName) {

           String cmd  = "dir " + EgInstallInfo.getXCmdRemoteDirectory() + exeName;
           String key = new String(machine + ":" + exeName);

           if (!latestScriptAvailHash.containsKey(key)) {
               latestScriptAvailHash.put(key,cmd);
               return false;
           }
           // Goes through the cached path, so repeated checks within the cache lifetime reuse the
           // same listing.
           ArrayList v = executeRemoteCommand(cmd);

           if ((v != null) && (v.size() > 0)) {
               int len = v.size();
               // The first element is the standard-output list produced by runRemoteCommands.
               ArrayList  v1 =  (ArrayList)v.get(0);
               if (v1 == null) return false;
               len = v1.size();

               String line = null;
               boolean scriptAvail = true;
               boolean fileFound   = false;
               boolean execFailed  = false;


               for (int j = 0; j < len; j++) {

                   line =  (String)v1.get(j);
                   if (line == null) continue;
                   if (line.length() > 0) {
                      line = line.trim();
                   } else {
                       continue;
                   }

                   // A "File Not Found", "Failed" or "TimedOut" line ends the scan with a false
                   // result.
                   if ((line.startsWith("File Not Found")) || (line.startsWith("Failed")) || (line.startsWith("TimedOut")) ){
                        if (line.startsWith("TimedOut")) {
                            System.out.println("================Timed out ==================");
                        }
                        scriptAvail = false;
                        break;
                   } else{
                        int idx = line.indexOf(exeName);
                        // A line such as "12,345 probe.exe" matches for probe.exe because the name
                        // starts past index 0; a line that begins with the name is skipped.
                        if (idx > 0) {
                            fileFound = true;
                            if (line.endsWith(exeName)) {

                               StringTokenizer st = new StringTokenizer(line);
                               ArrayList vtok = new ArrayList();
                               while (st.hasMoreTokens()) {
                                  vtok.add(st.nextToken());
                               }

                               int tsz = vtok.size();
                               if (tsz >= 2) {
                                  String t1 = (String)vtok.get(tsz-1);
                                  if (t1.equalsIgnoreCase("0")) {
                                      execFailed = true;
                                  }
                               }
                            }
                        } else {
                            continue;
                        }
                   }

               }

               // No matching line, or a trailing "0" token, turns the result false even without a
               // failure line.
               if ((!fileFound) || (execFailed)) {
                  scriptAvail = false;
               }


               return scriptAvail;
            } else {
               return false;
            }
    }

    /**
     * Cached, retrying run of a quoted command; returns an empty list on failure, never null.
     */
    public ArrayList getRemoteCmdOutput(String cmd) {
         ArrayList list = null;
         list =  executeRemoteCommand(cmd);
         return list;
    }

    /**
     * Classifies a [stdout, stderr] pair. null means the caller should retry, and any list is
     * final. A list with fewer than two elements, such as the empty list from a timed-out run, is
     * returned as is. stdout containing a "Failed" or "EgFailed" line yields an empty list if it
     * also has a "TimedOut" line, otherwise null.
     */
    public ArrayList processResults(ArrayList ERROUT, ArrayList retryErrors) {
           if (ERROUT == null) return null;
           if (ERROUT.size() < 2) {
              System.out.println("Failed data " + ERROUT);
              System.out.println("Currently executing " + currentlyExecuting);
              return (ERROUT);
           }

           boolean timedOut = false;
           ArrayList list  = (ArrayList)ERROUT.get(0);
           ArrayList error = (ArrayList)ERROUT.get(1);
           if (list != null) {
               timedOut = list.contains("TimedOut");
               // contains compares whole elements, so only lines exactly equal to these markers
               // count, not lines that merely include them.
               if ( (list.contains("Failed")) || (list.contains("EgFailed")) ) {
                     System.out.println("FAILED DATA " + list);
                     System.out.println("ERROR is " + error);
                     String errStr = null;
                     if ((error != null) && (error.size() > 0 )) {
                          for (int i = 0; i < error.size(); i++) {
                            errStr = (String)error.get(i);
                            // Lower-casing makes the phrase checks case-insensitive.
                            errStr = errStr.toLowerCase();
                            if  ( (errStr.indexOf("network path was not found") >= 0) ||
                                  (errStr.indexOf("no longer available") >= 0) ||
                                  (errStr.indexOf("no network provider") >= 0) ||
                                  (errStr.indexOf("unknown user name") >= 0) ||
                                  (errStr.indexOf("logon failure") >= 0) )
                            {

                                 // One marker is enough; the caller only tests that retryErrors is
                                 // non-empty, then stops retrying and marks the machine failed.
                                 retryErrors.add(new Boolean(true));
                                 break;
                            }
                          }

                     }


                 if (timedOut) {
                    System.out.println("***************Timed Out *********************"
                                       + list);
                    System.out.println("Currently executing "
                                       + currentlyExecuting);
                    // A timeout returns an empty, final result before the caller checks
                    // retryErrors, so a timed-out run is not marked failed even when a
                    // connectivity phrase was found.
                    return new ArrayList();
                 } else {
                    return null;
                 }
              } else {
               return ERROUT;
              }
           } else {
               return null;
           }

    }

    /**
     * Polls the ExecThread's done flag every 113 ms. kk adds the nominal sleep, not measured time,
     * so with threadTimeOut at 300000 the run stops after 2655 polls, when kk reaches 300015. On
     * timeout the run is stopped and an empty list returned; otherwise the result is [output,
     * errlist or empty list].
     */
    public ArrayList runRemoteCommands(String cmd) {
        ArrayList VEC = null;
        ExecThread t = new ExecThread(cmd);
        long TTT = 113;
        long kk = 0;
        while (true) {
            if (kk > threadTimeOut) {
                     System.out.println(hidePassword(cmd) + " TIMEOUT!!!!");
                     try {
                        t.stopExec();
                     } catch(Exception e){e.printStackTrace();}

                     return new ArrayList();
            }
            if (t.done) break;
            try {
                Thread.sleep(TTT);
            } catch (Exception e) {
            }
            kk += TTT;
        }

        // useWin32 changes only when there is error output, so it keeps its previous value after a
        // run with no errors.
        if (isit64agent) {
           if (t.errlist != null) {
              if (t.errlist.size() > 0) {
                 useWin32 = findWin32Errors(t.errlist);
              }
           }
        }
        VEC = new ArrayList();
        VEC.add(t.output);
        if (t.errlist != null) {
            VEC.add(t.errlist);
        } else {
            VEC.add(new ArrayList());
        }
        return VEC;
    }


    /**
     * Returns true at the first error line containing the invalid-Win32 message; a null or empty
     * list gives false.
     */
    private  boolean findWin32Errors(ArrayList errlist) {
        String line = null;
        boolean found = false;
        if (errlist == null) return found;

        int sz = errlist.size();
        if (sz == 0) return found;
        for (int i = 0; i < sz; i++) {
           line = (String)errlist.get(i);
           if (line.indexOf("is not a valid Win32") >= 0) {
              found = true;
              break;
           }
        }

        return found;
    }

    /**
     * Same as runRemoteCommands(String) with a caller limit in milliseconds. With 1000 the checks
     * run at kk 0, 113, …, 904, 1017, and the run is stopped at 1017. With 0, a thread already
     * done at the first check is still treated as timed out.
     */
    public ArrayList runRemoteCommands(String cmd, long timeOut) {
        ArrayList VEC = null;
        ExecThread t = new ExecThread(cmd);
        long TTT = 113;
        long kk = 0;
        while (true) {

            // reaching the limit counts as a timeout even if the command just finished
            if (kk > timeOut || (t.done && kk >= timeOut)) {
                 System.out.println(hidePassword(cmd) + " TIMEOUT!!!!");
                 try {
                     t.stopExec();
                     // Gives other threads a chance to run after the stop request.
                     Thread.currentThread().yield();
                 } catch(Exception e){e.printStackTrace();}

                 return new ArrayList();
            }

            if (t.done) break;
            try {
                Thread.sleep(TTT);
            } catch (Exception e) {}
            kk += TTT;
        }

        if (isit64agent) {
           if (t.errlist != null) {
              if (t.errlist.size() > 0) {
                 useWin32 = findWin32Errors(t.errlist);
              }
           }
        }
        VEC = new ArrayList();
        VEC.add(t.output);
        if (t.errlist != null) {
            VEC.add(t.errlist);
        } else {
            VEC.add(new ArrayList());
        }

        return VEC;
    }

    /**
     * Literal, non-regex replacement of every non-overlapping match from left to right, unlike
     * String.replaceAll, where a "." in a file name would match any character. Tracing ("x-y-z",
     * "-", "+"): res becomes "x+", then "x+y+", then the remainder "z" is appended, giving
     * "x+y+z".
     */
    public static String replaceAll(String input, String find, String replace){
        String retval = "";
        String restOfString = input;
        StringBuffer res = new StringBuffer();
        String tmp = "";
        while (restOfString.indexOf(find) > -1) {
               tmp = res.toString() + restOfString.substring(0, restOfString.indexOf(find));
               res = new StringBuffer(tmp + replace);
               restOfString = restOfString.substring(restOfString.indexOf(find)+find.length(), restOfString.length());
        }

       if(restOfString.length() > 0)
              res.append(restOfString);
       retval = res.toString();

       return retval;
    }

}
