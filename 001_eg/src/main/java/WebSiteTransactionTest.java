/*
 * Collects per-website transaction statistics from a shared memory segment through a native
 * library and reports them as rates and percentages. Each executeTest run locates the shared
 * memory id (shmId, via the inherited searchFiles) and attaches to it once per id, recording the
 * pointer as a string in serverSharedId keyed by shmString. It registers this object's hash code
 * in the shmIdTestObjects list for that id, reloads the website, alias and transaction layout from
 * topology in openConfigFile, and pushes that layout with sendConfigInfo when it changed. Then it
 * reads counters with getResult into categoryResult, which printResult turns into output values.
 * Shared memory work runs between getExclusiveAccess and deleteLockFile, and resetTest or stopTest
 * detach the segment once the last registered object leaves.
 */
import com.eg.EgAgentTopoInfo;

import java.util.ArrayList;

public class WebSiteTransactionTest extends WebAdapterTest 
{
    /* re-read the configuration info from topology */
    public boolean reread = false;
    /**
     * openConfigFile pairs each name here with every selected port, as "name:port", to ask
     * topology for websites.
     */
    public ArrayList reportingNames = new ArrayList();

    /**
     * Indexes 0 to 5 address the third dimension of categoryResult and also serve as the output
     * field numbers given to addValueToResultSet, matching numOutputFields = 6.
     */
    private int     requestRateIndex      = 0;
    private int     pctErrorsIndex        = 1;
    private int     pctAbortsIndex        = 2;
    private int     kbytesSentRateIndex   = 3;
    private int     avgResponseTimeIndex  = 4;
    private int     numCurrentRequestsIndex = 5;

    /**
     * Used when no valid -period argument is given, and passed to sendConfigInfo for every
     * website.
     */
    private int     monitorPeriod   = 300;
    private String  index           ;

    /**
     * Transaction names as [website][category], filled by openConfigFile; only the first
     * categoryCount[i] entries of row i are used.
     */
    private String[][] categoryName;
    /**
     * Pattern looked up from topology for each transaction, in the same [website][category] slots
     * as categoryName.
     */
    private String[][] categoryInfo      ;
    private String[] webSites            ;
    /**
     * Up to MAX_NUM_ALIASES alias names per website; a row is null when the site has none.
     */
    private String[][] aliasSites        ;
    private int[] aliasSiteCount     ;
    private int[] categoryCount      ;
    /**
     * [website][category][field] counters filled by getResult; allocated at the start of each
     * executeTest and set to null before it returns.
     */
    private double[][][] categoryResult ;

    private int     numWebSites     ;
    private  String  webAdapterFile  = egConfigDir + "webadapter.ini.";
    /**
     * These limits are read from configInfo once, when the object is built, and cap the website,
     * alias and category arrays.
     */
    private int MAX_NUM_CATEGORIES = configInfo.maxCategories;
    private int MAX_NUM_WEBSITES   = configInfo.maxNumWebSites;
    private int MAX_NUM_ALIASES    = configInfo.maxAliasSites;
    private boolean debug          = false;
    private EgAgentTopoInfo     topo= null;
    /**
     * Set true whenever openConfigFile rebuilds the layout; while true, results are fetched but
     * not reported, so one run passes after a change before values appear.
     */
    private boolean            isConfigFileModified = false;
    /**
     * String form of shmId, the key into both serverSharedId and shmIdTestObjects.
     */
    private String shmString = null;
    /**
     * Identifies this object in the per-id list of users kept in shmIdTestObjects.
     */
    private String hashCodeString = null;
    ArrayList                  objectList = null;
    private String temp = null;

  /**
   * -1 means not attached; otherwise it comes from checkShmid or is parsed back from
   * serverSharedId by getAccess.
   */
  private long     sharedMemPtr = -1;

  static {
        // Runs when the class is initialised, so the native methods below can be bound; a missing
        // library makes class loading fail.
        System.loadLibrary("eg_reptr_cat");
    }

  /**
   * The callers treat -1 as a failed attach and any other value as the segment pointer.
   */
  public native long checkShmid (int shmid, boolean bool);
  /**
   * Fills one [category][field] block for website i; a false return makes executeTest reset this
   * test.
   */
  public native boolean getResult (int i, double array[][], int j, int k, 
                                   int l, int m, long ptr);
  /**
   * Sends one website's names, patterns, alias list and counts to shared memory; a false return is
   * treated as failure.
   */
  public native boolean sendConfigInfo (int i, String array1[], 
                                        String array2[], int j, int k, int l, 
                                        String str, int m, String array3[],
                                        int n, long ptr);
  public native boolean detachSharedId(long sharedMemPtr);
  /**
   * Runs six polls in total, one at once and five more at 5 second intervals; an interrupted sleep
   * is ignored and the next poll still runs.
   */
  public static void main (String[] args) 
  { 

        WebSiteTransactionTest test = new WebSiteTransactionTest (args);
        test.executeTest ();
        for (int i=0; i<5; i++)
        {
            try 
            {
                Thread.sleep (5000L);
            } catch (Exception e) {}
            test.executeTest ();
        }
   }

  public WebSiteTransactionTest (String[] args)
  { 
        super (args);
        // Needs at least six arguments with -host first and -port third, for example "-host h
        // -port 80 -period 60"; anything else prints usage and exits with -1.
        if (args.length < 6 || !args[0].equalsIgnoreCase ("-host") ||
                               !args[2].equalsIgnoreCase ("-port")) {
            System.err.println (
            "Usage: WebServerTest -host <serverName> -port <portNo> -period <period>\n");
            System.exit (-1);
        }

        numOutputFields = 6;
        targetHost = new String (args [1]);
        portNo = new String (args [3]);
        // The first -period followed by a number sets monitorPeriod and ends the scan; if parsing
        // fails the stack trace is printed and the scan goes on, so a later -period can still
        // apply.
        for (int i=0; i<args.length; i++)
        {
            if (args[i].equalsIgnoreCase ("-period"))
            {
                try
                {
                monitorPeriod = Integer.parseInt (args [i+1]);
                break;
                } catch (NumberFormatException nfe)
                {
                    nfe.printStackTrace ();
                }
            }
        }
        // The identity hash code, as a string, is the token this object registers under each
        // shared memory id.
        hashCodeString = String.valueOf (hashCode ());
        hashCodeString = hashCodeString.trim ();
    }

   /**
    * Removes this object's token from the list for shmString, and detaches and drops the pointer
    * entry only when that leaves the list empty.
    */
   public void stopTest ()
   {
        if (debug)
            System.out.println ("STOPPING TEST with shmid "+shmId);
        /* 
         * Detach and remove the shared memory id once no other
         * test object uses it any more.
         */
        boolean detachAndRemove = false;
        // Only the list bookkeeping is done under this lock; the detach and the serverSharedId
        // removal follow under their own lock.
        synchronized (shmIdTestObjects)
        {
            objectList=(ArrayList) shmIdTestObjects.get (shmString);
            if (objectList != null && objectList.size () > 0 )
            {
                if (objectList.contains (hashCodeString))
                {
                    int index=objectList.indexOf(hashCodeString);
                    if (index != -1)
                        objectList.remove(index);
                    if (objectList.size () == 0)
                        detachAndRemove  = true ;
                }
            }
        }
        // Cleared so that a later executeTest has to search for the id again.
        shmId = -1;
        if (detachAndRemove)
        {
            if (sharedMemPtr != -1)
                detachSharedId (sharedMemPtr);
            synchronized (serverSharedId)
            {
                serverSharedId.remove (shmString);
            }
        }
    }

/*
 * Release this test object's use of the shared memory; it is detached
 * and its id removed from the hashtables once no other test object
 * uses it, so this test object has to get access again.
*/
  public void resetTest ()
  {
        // The current id is kept as the key before shmId is cleared, so the entries for that id
        // can still be found.
        shmString = String.valueOf (shmId);
        shmId = -1;
        // serverSharedId is locked before shmIdTestObjects, the same order executeTest uses when
        // getAccess runs inside its serverSharedId block.
        synchronized (serverSharedId)
        {
            synchronized (shmIdTestObjects)
            {
                objectList = (ArrayList) shmIdTestObjects.get (shmString);
                if (objectList != null)
                    objectList.remove (hashCodeString);
                // With no list, or no users left, the segment is detached if a pointer was
                // recorded for this id, and both table entries are removed.
                if (objectList == null || objectList.size () == 0)
                {
                    if (sharedMemPtr != -1 && serverSharedId.containsKey (shmString))
                        detachSharedId (sharedMemPtr);
                    serverSharedId.remove (shmString);
                    shmIdTestObjects.remove (shmString);
                }
            }
        }
        // After a reset shmString reads "-1", so getAccess finds no pointer until getSharedId sets
        // a new id.
        shmString = String.valueOf (shmId);
    }

    /**
     * searchFiles is expected to set shmId; the result is true only when it left a value other
     * than -1.
     */
    public boolean getSharedId ()
    {
        shmId = -1;
        super.searchFiles ();
        shmString = String.valueOf (shmId);
        shmString = shmString.trim ();
        if (shmId == -1)
            return false;
        else return true;
    }

    /**
     * Returns false with errorMsg set on access or native failures, and true when results were
     * read or the layout could not be loaded; every path that reaches shared memory releases the
     * lock with deleteLockFile.
     */
    public boolean executeTest (){

        initTest ();
        // Sized by the configured maximums, not by the current site count, since getResult writes
        // into whole rows.
        categoryResult = new double[configInfo.maxNumWebSites][configInfo.maxCategories][numOutputFields] ; 

        /* Check if the file exists if it does not then reset. */ 
        if (!isFileExist ())
            resetTest ();

        /* shmid is -1, get shmid */
        if (shmId == -1) 
        {
         // Taken when no id is held yet: find the id, attach once per id, load the layout, send it
         // and read counters without reporting them.
         if (getSharedId ())
         {
        // Shared ID is found
          if (shmId == -1)
            {
                updateAllResultSets ();
                categoryResult = null;
                return  true; 
            } else 
            { /* We have got the shmid */
                try
                {
                  // The check for a stored pointer and the attach share one lock, so two objects
                  // using the same id attach it only once.
                  synchronized (serverSharedId)
                  {
                    // If the exclusive lock is not obtained, shmId stays -1 and the next run tries
                    // again from the search.
                    if (!getExclusiveAccess ())
                    {
                        shmId = -1;
                        errorMsg = "getExclusiveAccess() failed ..";
                        return false;
                    }
                    // false means no pointer is stored for this id yet; when a pointer is stored,
                    // getAccess loads it and registers this object.
                    if (!getAccess ())
                    {
                        // Not registered yet: attach to the shared memory.
                        sharedMemPtr = checkShmid(shmId,false);
                        // Only a successful attach is published; this object registers itself
                        // under the id later, when getAccess runs again before the layout is sent.
                        if (sharedMemPtr != -1)
                        {
                            // add it to the hashtable.
                            String value = String.valueOf (sharedMemPtr);
                            serverSharedId.setProperty (shmString, value);
                        }
                    }
                    // The lock is released before the topology is read and taken again for the
                    // native calls.
                    deleteLockFile ();
                    if (sharedMemPtr == -1)
                    {
                        errorMsg = new String ("Shared memory not available for "+
                                    reportingName+":"+portNo);
                        shmId = -1;
                        updateAllResultSets ();
                        categoryResult = null;
                        return false;
                    }
                  }
                } catch (RuntimeException re)
                {
                    deleteLockFile ();
                    shmId = -1;
                    errorMsg = new String ("JNI exception in"+
                                     "checkShmid() for " +reportingName+ 
                                    ":"+portNo);
                    updateAllResultSets ();
                    categoryResult = null;
                    return false;
                }

                /* Open the configuration file. */
                if (!openConfigFile())
                {
                    // When the layout cannot be loaded the test resets and returns true, so the
                    // next run starts over.
                    resetTest ();
                    categoryResult = null;
                    updateAllResultSets ();
                    return true;
                } else 
                {
                    // used get exclusive access when using the sharedmemid
                    if (getExclusiveAccess ())
                    {
                        try
                        {
                        // Loads the stored pointer and adds this object to the users of the id;
                        // false means the id was dropped meanwhile.
                        if (!getAccess ())
                        {
                            deleteLockFile ();
                            shmId = -1;
                            return false;
                        }
                        // One sendConfigInfo call per website; the first failure resets the test
                        // and ends the run with an error.
                        for (int i=0; i<numWebSites; i++ )
                        {
                            if (!sendConfigInfo (i,categoryName[i],
                                        categoryInfo[i], categoryCount[i],shmId, 
                                        monitorPeriod, webSites[i], numWebSites,
                                        aliasSites[i], aliasSiteCount[i],
                                        sharedMemPtr))
                            {
                              resetTest ();
                              errorMsg = new StringBuffer ("could not send config info for ")
                                                .append(reportingName)
                                                .append(":")
                                                .append(portNo).toString ();
                              updateAllResultSets ();
                              categoryResult = null;
                              deleteLockFile ();
                              return false;
                            }
                        }
                        // Cleared because the new layout has just been sent, so the next run will
                        // report results.
                        isConfigFileModified = false;
                        } catch (RuntimeException re)
                        {
                            resetTest ();
                            errorMsg = new StringBuffer(" Jni returns false in ")
                                        .append("sendConfigInfo() for ")
                                        .append(reportingName)
                                        .append(":")
                                        .append(portNo).toString ();
                            updateAllResultSets ();
                            categoryResult = null;
                            deleteLockFile ();
                            return false;
                        }

                        try
                        {
                        if (!getAccess ())
                        {
                            deleteLockFile ();
                            shmId = -1;
                            return false;
                        }
                        // Counters read in this first pass are not printed; updateAllResultSets is
                        // still called below.
                        for (int i = 0; i < numWebSites; i++)
                        {
                            if (!getResult (i,categoryResult[i],categoryCount[i],
                                  numStructures,shmId,(numWebSites-1), sharedMemPtr))
                            {
                                // A failed read resets the test but still falls through to release
                                // the lock and return true.
                                resetTest ();
                                break;
                            }
                        }
                        } catch (RuntimeException re)
                        {
                                resetTest ();
                                errorMsg = new String("JNI Exception in"+
                                            "getResult() for " + reportingName +
                                            ":"+portNo);
                                updateAllResultSets ();
                                categoryResult = null;
                                deleteLockFile ();
                                return false;
                        }

                        deleteLockFile ();
                    } else
                        reread = true;
                  // Reached both when the lock was refused and after a full first pass; either way
                  // the run ends with true.
                  categoryResult = null;
                  updateAllResultSets ();
                  return true;
                }
            }
          }
         else
          {
            errorMsg = new String ("WebAdapterData file could not be opened");
            updateAllResultSets ();
            categoryResult = null;
            return false;
          }
        } else 
        {
            /* Shared memory Id is valid start from here */
            if (!openConfigFile()) 
            { 
               // Reading the configuration failed, so reset this test.
                categoryResult = null;
                // Clears the held id and its registration, so the next run searches and attaches
                // again.
                resetTest ();
                updateAllResultSets ();
                return  true;
            } else 
            { 
                // Send the configuration again if it was modified.
                if (isConfigFileModified)
                {
                    // Sends the layout again only when openConfigFile rebuilt it in this run.
                    try
                    {
                      // When the lock is refused, reread makes the next openConfigFile reload and
                      // mark the layout modified again.
                      if (getExclusiveAccess ())
                      {
                        if (!getAccess ())
                        {
                            deleteLockFile ();
                            shmId = -1;
                            return false;
                        }

                        for (int i=0; i<numWebSites; i++
                            )
                        {
                            // Each website is sent with the current sharedMemPtr; the first
                            // failure resets the test and returns an error.
                            if(!sendConfigInfo (i,categoryName[i],
                                categoryInfo[i], categoryCount[i],shmId, 
                                monitorPeriod, webSites[i], numWebSites,
                                aliasSites[i], aliasSiteCount[i],
                                sharedMemPtr))
                            {
                                // on return false here reset it.
                                categoryResult = null;
                                resetTest ();
                                errorMsg = new StringBuffer(
                                            "could not send config info for ")
                                                .append( reportingName)
                                                .append(":")
                                                .append(portNo).toString ();
                                updateAllResultSets ();
                                deleteLockFile ();
                                return false;
                            } 
                        }
                        deleteLockFile ();
                      } else
                        reread = true;
                    } catch (RuntimeException e)
                    {
                       resetTest ();
                       deleteLockFile ();
                       categoryResult = null;
                       errorMsg = new StringBuffer("Jni Returns False in ")
                                        .append("sendConfigInfo() for ")
                                        .append(reportingName)
                                        .append(":")
                                        .append(portNo).toString ();
                       updateAllResultSets ();
                       return false;
                    }
              }

              try {
                // If the lock is refused no counters are read in this run, and values are reported
                // through updateAllResultSets only when the layout is unchanged.
                if (getExclusiveAccess ())
                {
                    if (!getAccess ())
                    {
                        deleteLockFile ();
                        shmId = -1;
                        return false;
                    } 

                    // numWebSites - 1 is passed as the last website index, next to the index of
                    // the site being read.
                    for (int i = 0; i < numWebSites; i++)
                    {
                        if (getResult (i,categoryResult[i],categoryCount[i],
                              numStructures,shmId,numWebSites-1, sharedMemPtr))
                        {
                               /* Results are not reported right after the
                                  configuration was modified. */
                             if (! isConfigFileModified)  
                                 printResult (i,categoryCount[i]);
                        } else 
                        {
                                 // A failed read resets and drops this object's use of the id, but
                                 // the run still returns true.
                                 categoryResult = null;
                                 resetTest ();
                                 updateAllResultSets ();
                                 deleteLockFile ();
                                 return true;
                        }
                    }
                    deleteLockFile ();
                } // getExclusiveAccess ()
              // Reporting is skipped in the run that changed the layout, matching the skipped
              // printResult calls above.
              if (! isConfigFileModified)  
                updateAllResultSets ();
               categoryResult = null;
               return true;
              } catch ( RuntimeException re)
              {
                // The lock is released first, so a native exception never leaves it held.
                deleteLockFile ();
                categoryResult = null;
                updateAllResultSets ();
                errorMsg = new String("JNI Exception in "+
                            " getResult() for " + reportingName +
                            ":"+portNo);
                return false;
              }
            }
        }
    }

    /**
     * Returns false when no pointer is stored for shmString; otherwise it parses the stored
     * pointer into sharedMemPtr and adds hashCodeString to the id's user list only once, even over
     * repeated calls. A non-numeric entry throws NumberFormatException, a RuntimeException that
     * each caller's catch block handles.
     */
    boolean getAccess ()
    {
        if (!serverSharedId.containsKey (shmString))
        {
            return false;
        }

        temp = serverSharedId.getProperty (shmString);
        sharedMemPtr= Long.parseLong (temp);
        synchronized (shmIdTestObjects)
        {
            if (!shmIdTestObjects.containsKey (shmString))
            {
                objectList = new ArrayList ();
                objectList.add (hashCodeString);
                shmIdTestObjects.put (shmString, objectList);
            } else 
            {
                objectList=(ArrayList) shmIdTestObjects.get (shmString);
                if (objectList != null && !objectList.contains(hashCodeString))
                   objectList.add (hashCodeString); 
            }
         }
         return true;
    }

   /**
    * Copies as many entries as both arrays hold; for example 12 names into a 10-slot row copy the
    * first 10 and drop the rest.
    */
   private void printAndCopy(String[] srcArray, String[] destArray) 
   {
        for (int i=0; i<srcArray.length && i<destArray.length; i++)
            destArray[i] = srcArray[i];
   }

   public boolean openConfigFile()
   {

        // Fast path: with a topology already loaded, no forced reread and no update reported, the
        // current layout is kept and marked unchanged.
        if (!reread &&  topo != null && !topo.checkForUpdate())
        {
            isConfigFileModified = false;
            return true;
        }
        reread = false;
        // The topology object is created on first use and reused; its checkForUpdate drives later
        // reloads.
        if (topo == null)
            topo = new EgAgentTopoInfo ("agent");
        /* Reset the value */
        isConfigFileModified = true;
        ArrayList tempServerPorts = new ArrayList ();

        /* Get a list of ports and websites for this reporting site */

        //Add the small list of servers to be monitored
        for (int i=0; i<srvrAddress.length; i++)
        {
          // srvrAddress and srvrPorts are parallel; the ports of entries for "*", this host's
          // address or "_default_" are kept once each, so ("*","80"), ("_default_","80"),
          // ("other","443") give just ["80"].
          if (srvrAddress[i] != null && (srvrAddress[i].equals ("*")
              || srvrAddress[i].equals (hostIpAddress) || srvrAddress[i].equals ("_default_")))
          {
            int k=0;
            for (; k<tempServerPorts.size (); k++)
                if (((String)tempServerPorts.get(k)).equals (srvrPorts[i]))
                    break;
            if (k == tempServerPorts.size ())
                tempServerPorts.add (srvrPorts[i]);
          }
        }
        // When no server entry matches, the port from -port is used.
        if (tempServerPorts.size ()  == 0)
            tempServerPorts.add (portNo);
        int eSize = tempServerPorts.size ();

        /* Now we got all the ports we need to get website for this port. */
        ArrayList previousContent = new ArrayList ();
        // Every reporting name is tried with every port; websites are merged without duplicates,
        // in the order they are first seen.
        for (int j=0; j < eSize; j++)
        {
            for (int reportNameToken=0;reportNameToken<reportingNames.size ();
                     reportNameToken++)
            {
                String reportingName = (String) reportingNames.get (
                                                    reportNameToken);
                String[] stringContent=topo.getWebSitesForServer(reportingName+
                                                ":"+(String)tempServerPorts.get(j));
                if (stringContent != null && stringContent.length != 0)
                {
                    for (int k=0; k<stringContent.length; k++)
                    {
                        int hu=0;
                        for (; hu<previousContent.size ();hu++)
                        { 
                            if (stringContent[k].equals((String) 
                                            previousContent.get (hu)))
                                break;
                        }
                        if (hu==previousContent.size ())
                            previousContent.add (stringContent[k]);
                    }
                }
            }
        }
           
        // With no websites found the method returns true and keeps the arrays from any earlier
        // load; on a first load numWebSites stays 0, so the send and read loops do nothing.
        if (previousContent.size () == 0) 
        {
            if (debug)
                    System.out.println ("WebSiteTest:  No WebSites to Monitor for "+
                        reportingName +":"+portNo);
            return  true;
        }
        else 
        {
            webSites = new String [previousContent.size ()];
            for (int i=0; i< previousContent.size (); i++)
            {
                webSites[i] = (String) previousContent.get (i);
            }
            numWebSites = webSites.length;
            // Extra websites are dropped after setting errorMsg; with 12 sites and a limit of 10,
            // only the first 10 are monitored.
            if (numWebSites > MAX_NUM_WEBSITES)
            {
               errorMsg =   new String ("Number of websites exceed the"+
                    "limit webadapter limit "+MAX_NUM_WEBSITES+ " for "+
                    reportingName +":"+portNo);
               numWebSites = MAX_NUM_WEBSITES;
            }
         }

        /* Get Alias Sites for the Website. */
        aliasSites = new String[numWebSites][MAX_NUM_ALIASES];
        aliasSiteCount = new int[numWebSites];
        categoryCount = new int[numWebSites];
        for (int i=0; i<numWebSites; i++)
        {
            /* Get the Aliases only if configurator specified. */
            String[] stringContent=topo.getSiteAlias (webSites[i]);
            // Sites without aliases get a null row and a count of 0.
            if (stringContent == null || stringContent.length == 0)
            {
                aliasSites[i] = null;
                aliasSiteCount[i] = 0;
            } else 
            {
                // Alias lists longer than MAX_NUM_ALIASES are cut to that length, and
                // aliasSiteCount holds the number kept.
                int maxSites = stringContent.length;
                if (maxSites > MAX_NUM_ALIASES)
                    maxSites = MAX_NUM_ALIASES;
                for (int j=0; j<maxSites; j++)
                    aliasSites[i][j] = stringContent[j];
                aliasSiteCount[i] = maxSites;
            }
        }

        /* Initialize all the categoryInfo. */
        categoryName = new String[MAX_NUM_WEBSITES][MAX_NUM_CATEGORIES];
        // Both tables get MAX_NUM_WEBSITES rows even when fewer sites are loaded.
        categoryInfo = new String[MAX_NUM_WEBSITES][MAX_NUM_CATEGORIES];
        for (int i=0; i<numWebSites; i++)
        {
            String[] stringContent=topo.getTransactionsForWebSite (webSites[i]);
            // A website with no transaction list gets a count of 0, so no patterns are looked up
            // for it.
            if (stringContent == null)
            {
                categoryCount[i] = 0;
            } else 
            {
                categoryCount[i] = Math.min (stringContent.length, MAX_NUM_CATEGORIES);
                // categoryName rows hold MAX_NUM_CATEGORIES slots, so transactions beyond that
                // are dropped and categoryCount is capped to match.
                printAndCopy (stringContent, categoryName[i]);
            }
        }
        // Runs after all names are copied; only the counted slots get a pattern for their site and
        // transaction name.
        for (int i=0; i<numWebSites; i++)
        {
            for (int j=0; j<categoryCount[i]; j++)
            {
                categoryInfo[i][j] = topo.getPatternForTransaction(
                                            webSites[i],categoryName[i][j]);
            }
        }
        return true;
    }

    /**
     * Turns website i's first numTransactions counters into six output values, with the data
     * source name built from the site name and the transaction name.
     */
    private void printResult(int i,int numTransactions) 
    {
       double percentError, percentAborted;
       double avgRequestRate, avgTransferRate;
       String dataSourceName; 

       for (int j=0; j<numTransactions; j++)
       {
           dataSourceName = webSites[i] + siteAndInfoSeparator + infoFieldSeparator + 
                        categoryName[i][j];
           // Percentages are taken against the request counter: 5 errors out of 200 requests give
           // 2.5; no requests give 0, which avoids dividing by zero.
           if (categoryResult[i][j][requestRateIndex] <= 0)
           {
            percentError = 0.0;
            percentAborted = 0.0;
           } else 
           {
            percentError = (categoryResult[i][j][pctErrorsIndex ] * 100.0)/
                        categoryResult[i][j][requestRateIndex];
            percentAborted = (categoryResult[i][j][pctAbortsIndex] * 100.0)/
                        categoryResult[i][j][requestRateIndex];
            // Counter values larger than the request count would give more than 100, so both
            // percentages are capped there.
            if (percentError > 100.0)
                percentError = 100.0;
            if (percentAborted > 100.0)
                percentAborted= 100.0;
          }

          // Without a positive interval both rates report -1.0; otherwise 300 requests over 300
          // give 1.0, and 614400 in the transfer counter over 300 give 614400 / (300 * 1024) =
          // 2.0.
          if (timeSinceLastTest <= 0) {
              avgRequestRate = -1.0;
              avgTransferRate =  -1.0;
          } else {
              avgRequestRate = categoryResult[i][j][requestRateIndex] / timeSinceLastTest;
              avgTransferRate = categoryResult[i][j][kbytesSentRateIndex] / (timeSinceLastTest * 1024);
          }
          addValueToResultSet (dataSourceName, requestRateIndex, avgRequestRate);
          addValueToResultSet (dataSourceName, pctErrorsIndex, percentError);
          addValueToResultSet (dataSourceName, pctAbortsIndex, percentAborted);
          addValueToResultSet (dataSourceName, kbytesSentRateIndex, avgTransferRate);
          // The response time counter is reported as read, without scaling.
          addValueToResultSet (dataSourceName, avgResponseTimeIndex, 
                        categoryResult[i][j][avgResponseTimeIndex]);
          addValueToResultSet (dataSourceName, numCurrentRequestsIndex, -5.0);
      }
    }
}
