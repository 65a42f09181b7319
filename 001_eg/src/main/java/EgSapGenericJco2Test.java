/*
 * Polls SAP CCMS monitors through JCo and caches their current values per server in static tables
 * that every instance shares. setData takes a lock for each target host and samples only when at
 * least 90% of measurePeriod has passed since the last sample for thisServer. A sample connects,
 * logs on, lists the monitors of one fixed monitor set and walks each monitor's tree, storing
 * performance values and status messages as string lists keyed by monitor name. The readers
 * getData, getSystemWideStatusMessage, getValue, getStatus and getSapVersion copy those lists
 * under syncString2 and filter entries by the text before '#'. main decrypts the password
 * argument, then calls setData in an endless loop with a three-second sleep between runs.
 */
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class EgSapGenericJco2Test extends AsAbapJco2Base {
    private String XMIAuditLevel = "";
    private int AuditLevel = 0;
    /**
     * Parses the "date time" string that getPerfValueForTID joins from ALRELVALDT and ALRELVALTI.
     * A string that does not match this pattern leaves the parsed date null, and the staleness
     * check is then skipped.
     */
    public final SimpleDateFormat MTETimeStampSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keyed by thisServer, holding the wall-clock millis of the last sample taken or attempted.
     * setData compares against it to decide whether to skip. It is also written after connection
     * or logon failures, so a failed attempt still waits out the period.
     */
    private static Hashtable ht_lastTime = new Hashtable();
     /**
      * Maps thisServer to a Hashtable from monitor name to an ArrayList of strings shaped
      * "uiid#object|shortName|value", filled by populateMonValuesFromTree.
      */
     protected static Hashtable ht_ht_monValues = new Hashtable();
    /**
     * Maps thisServer to a Hashtable from monitor name to an ArrayList of strings shaped
     * "uiid#message".
     */
    protected static Hashtable ht_ht_StatusValues = new Hashtable();
    protected static Hashtable ht_sapVersion = new Hashtable();
    /**
     * Maps thisServer to a Boolean recording whether the last sampling attempt logged on; setData
     * sets isDynamicInfoTest from it even on skipped runs.
     */
    protected static Hashtable ht_testStatus = new Hashtable();
    /**
     * Maps thisServer to a Hashtable from an MTE key (monitor|object|context|shortName) to the
     * Date of the last value change seen for it, used to detect stale values.
     */
    protected static Hashtable ht_ht_mteTimeStamps = new Hashtable();
    protected static Hashtable errCodeTbl;
    private IRepository rep = null;
    /**
     * When null or empty, getSystemWideStatusMessage keeps every status entry instead of filtering
     * by "_SID_".
     */
    String SID = null;
  /**
   * Maps targetHost to the String used as that host's lock. A new String per host gives each host
   * its own monitor object, distinct from any other reference to the same text.
   */
  private static Hashtable syncHash = new Hashtable();
  /**
   * Created with new String so that this lock and syncString2 are two separate monitors despite
   * equal text. This one only guards the creation of per-host locks in syncHash.
   */
  private static final String syncString = new String("SAP");
  /**
   * Guards the shared value tables; every reader and most writers of ht_lastTime, ht_ht_monValues,
   * ht_ht_StatusValues and ht_sapVersion synchronize on it.
   */
  private static final String syncString2 = new String("SAP");
  /**
   * Performance nodes are collected only for monitors whose name is in this list. For any other
   * monitor the performance list stays empty, and only status messages are stored.
   */
  private static final ArrayList perfAttrList = new ArrayList();
    static {
      perfAttrList.add("Background Processing");
        perfAttrList.add("Buffers");
        perfAttrList.add("Communications");
        perfAttrList.add("Database");
        perfAttrList.add("Enqueue");
        perfAttrList.add("Entire System");
        perfAttrList.add("Spool System");
        perfAttrList.add("System Configuration");
    }
  private String sapVersion = "";
   /**
    * The monitor set passed both to the monitor list call and to each tree call, so the tree
    * lookups address monitors of the same set.
    */
   private static final String MON_SET_NAME = "SAP CCMS Monitor Templates";

    
     /**
      * instanceName is taken once here and is later the key that getData, getValue and
      * cloneHashtable compare with the prefix before '#'.
      */
     public EgSapGenericJco2Test(String[] args) {
        super(args);
        instanceName = getInstanceName();
    }
/**
 * Runs one sampling cycle for thisServer. It either skips, or connects, logs on, collects all
 * monitors and logs off. Failures store empty tables for the server, so readers then find no data
 * rather than values from an earlier sample. Every path ends by setting isDynamicInfoTest from the
 * recorded logon status.
 */
protected void setData() {
        long sapStartTime = 0L;
        long sapEndTime =0L;
        sapStartTime = System.currentTimeMillis();
       
      int libfactor=0;
        JCO.Client currentServer = null;
       Object mon = null;

       // one lock object per target host
       String sapLockObject = (String) syncHash.get(targetHost);
       // Double-checked lookup. The unlocked get avoids contention once the host is known, and the
       // second get under syncString makes two threads racing on a new host end up with the same
       // lock object.
       if (sapLockObject == null) {
             synchronized (syncString) {
                  sapLockObject = (String) syncHash.get(targetHost);
                  if ( sapLockObject == null) {
                      syncHash.put(targetHost, new String(targetHost) );
              sapLockObject = (String) syncHash.get(targetHost);
                  }
              }
        }

      // Everything below runs under the host's lock, so only one sample per target host is in
      // progress at a time.
      synchronized ( sapLockObject ) {
       // Reset first; it becomes true only when ht_testStatus for thisServer holds true at the end
       // of this method.
       isDynamicInfoTest = false;
            long curTime = System.currentTimeMillis();
            Long lastSkippedTimeMillis = null;
            try {
                lastSkippedTimeMillis = (Long) ht_lastTime.get(thisServer);
            }
            catch(Exception ecollected) {
                ecollected.printStackTrace();
            }
            // With no earlier sample ltime stays 0, so diff equals the current epoch millis and
            // the first call for a server always samples.
            long ltime = 0;
            if (lastSkippedTimeMillis != null) {
                ltime = lastSkippedTimeMillis.longValue();
            }

            long diff = curTime - ltime;
            // Used only in the debug message. Example: a measurePeriod of 60000 gives 54000, so a
            // call 50000 ms after the last sample is skipped and one 55000 ms after samples.
            long mp = (long) ((0.9 * (double) measurePeriod));
            if ( isDebugOn )
                printOut(entity + " diff " + diff + " mp " + mp);

            boolean skipSampling = true;
            // if time elapsed since previous test is >= 0.9 * measurePeriod then don't skip this sample test
            if (diff >= (0.9 * (double) measurePeriod)) {
                // The timestamp is recorded before collecting, so another caller for the same
                // server that arrives during the sample sees a small diff and skips.
                skipSampling = false;
                try {
                    synchronized(syncString2) {
                            ht_lastTime.put(thisServer, new Long(curTime));
                    }
                }
                catch(Exception ecollected) {
                        ecollected.printStackTrace();
                        printOut("ERROR : ht_lasttime put exception " + ecollected.toString());
                        return;
                }
            }
            else skipSampling = true;

            printOut("sapdatastatus:" + skipSampling);

            if (!skipSampling) {
                boolean loggedOn = false;
        long cmStart = System.currentTimeMillis();
        // Empty tables used only on the failure paths, where they replace the server's earlier
        // values. On success the shared tables are extended in place by populateMonValuesFromTree
        // instead.
        Hashtable ht_monValues = new Hashtable();
        Hashtable ht_StatusValues = new Hashtable();
        try {
             // No connection: the server gets empty value tables, the current sapVersion and a
             // fresh timestamp, and is marked as not logged on.
             if ( (currentServer = getConnection()) == null ) {
                  synchronized(syncString2) {
                    try {
                       ht_ht_monValues.put(thisServer, ht_monValues );
                       ht_ht_StatusValues.put(thisServer, ht_StatusValues );
                       ht_sapVersion.put(thisServer , new String(sapVersion) );
                       ht_lastTime.put(thisServer, new Long( System.currentTimeMillis() ) );
                    } catch ( Exception ex ) {
                        printOut("Exception while setting data values (after connection failure) : " + ex.toString() );
                    }
                    releaseClient(currentServer);
                  }
              printOut("server:" + thisServer);
            // Written outside syncString2; readers only ever read this table inside the host lock
            // in setData.
            ht_testStatus.put(thisServer , new Boolean(false) );
            return;
              }
        
        long a1 = System.currentTimeMillis();
        if ( isDebugOn )
            printOut("Tracing - - getConnection method took " +(a1 -cmStart) + " ms" );

            // Logon happens on the same client that all later function calls in this sample use.
            loggedOn = logonToXMI(currentServer);
            
            if (loggedOn) {
                    ht_testStatus.put(thisServer , new Boolean(true) );
            }
            else {
                  // Logon failed: the same reset as for a missing connection, then the client is
                  // logged off and released before returning.
                  synchronized(syncString2) {
                     try {
                            ht_ht_monValues.put(thisServer, ht_monValues );
                             ht_ht_StatusValues.put(thisServer, ht_StatusValues );
                             ht_sapVersion.put(thisServer , new String(sapVersion) );
                        ht_lastTime.put(thisServer, new Long( System.currentTimeMillis() ) );
                     } catch ( Exception ex ) {
                        printOut("Exception while setting data values (after logon error) : " + ex.toString() );
                     }
                }

                ht_testStatus.put(thisServer , new Boolean(false) );
                logoffAndReleaseClient(currentServer);
                return;
            }
            long cmxmi = System.currentTimeMillis();
            if(isDebugOn)
              printOut("Tracing - - logged on to XMI " + (cmxmi -cmStart));

            // Returns the monitor table positioned at its first row, or null on any failure, in
            // which case no tree is walked but logoff still happens.
            JCO.Table table = getMonitors(currentServer);
            printOut("Tracing - Got Monitors in " +(System.currentTimeMillis() -cmStart));
            if (table != null) {
                    int rowcnt = table.getNumRows();
                    // The loop reads through the table's current-row pointer, so nextRow must run
                    // on every path, including the skip of empty names, or the same row would be
                    // read again.
                    for (int iter=0; iter < rowcnt; iter++) {
                            String monitorName = table.getString("MONI_NAME");
                            // An empty name is skipped, and the row pointer still moves on.
                            if ((monitorName == null) || (monitorName.length() <= 0)) {
                                    table.nextRow();
                                    continue;
                            }
                            if (isDebugOn)
                                    printOut("Trying to get data from monitor  tree root : " + monitorName);
                            // Each call merges one monitor's lists into the shared tables for
                            // thisServer under syncString2.
                            populateMonValuesFromTree(monitorName, currentServer);
                    table.nextRow();
                } // end of traversal of monitors table
            }
         
            // Logoff happens before the debug dump, so the connection is not held while printing.
            logoffAndReleaseClient(currentServer);

        // Dumps what is now stored for the server, including monitors kept from earlier samples.
        Hashtable local5 = (Hashtable)ht_ht_monValues.get(thisServer);
        if (local5 != null ) {
                Enumeration enumer = local5.keys();
                while (enumer.hasMoreElements()) {
                        String local6 = (String)enumer.nextElement();
                printOut("Monitor Values. key ( " + local6 + " ) Value = " + (ArrayList) local5.get(local6) );
            }
        }
        Hashtable local7 = (Hashtable)ht_ht_StatusValues.get(thisServer);
        if (local7 != null ) {
                Enumeration enumer = local7.keys();
                while (enumer.hasMoreElements()) {
                        String local8 = (String)enumer.nextElement();
                printOut("Status Values. key ( " + local8 + " ) Value =  " + (ArrayList) local7.get(local8) );
            }
        }
        }
      catch (Exception collected) {
          // Any exception after connecting ends collection early. Results for monitors already
          // walked stay stored, and logoff is attempted with its own catch so that a second
          // failure does not skip the timestamp update below.
          collected.printStackTrace();
          try {
                logoffAndReleaseClient(currentServer);
          }
          catch(Exception logoffClientException) {
               logoffClientException.printStackTrace();
          }
          } // end of catch

          // Stamped again after collection, so the next 90% window is measured from when this
          // sample finished, not from when it started.
          synchronized(syncString2) {
             try {
                 ht_lastTime.put(thisServer, new Long( System.currentTimeMillis() ) );
             }  catch ( Exception exc ) {
                   exc.printStackTrace();
                   return;
             }
          }

        } // end of if skipSampling ...
    // Also runs on skipped samples, so a skipped run reports the logon result of the last real
    // attempt.
    Boolean testStatus = (Boolean) ht_testStatus.get(thisServer);
    if (testStatus != null ) {
            if ((testStatus.booleanValue()) == true) 
           isDynamicInfoTest = true;
    }
    }


    if (isDebugOn)
 printOut("setData took " + (System.currentTimeMillis() - sapStartTime) + "ms.");
    }
    /**
     * Calls BAPI_SYSTEM_MON_GETLIST for the XMI user and MON_SET_NAME. It returns the
     * MONITOR_NAMES table, or null if the function cannot be created, the set structure is
     * missing, execution fails or the table is absent.
     */
    private JCO.Table getMonitors(JCO.Client client) {
        long sapStartTime = System.currentTimeMillis();
        Object mon = null;
        JCO.Function function;
        try {
            function = createFunction("BAPI_SYSTEM_MON_GETLIST");
        }
        catch (Exception exception) {
            printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MON_GETLIST not found in SAP " + exception.toString());
            exception.printStackTrace();
            return null;
        }

        JCO.ParameterList funImport = function.getImportParameterList();
        funImport.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        JCO.Structure setName = funImport.getStructure("MONI_SET_NAME");
        if ( setName == null ) return null;
        setName.setValue( MON_SET_NAME, "NAME" );
        
        try {
                executeFunction(function, client, true);
            JCO.Table table = function.getTableParameterList().getTable("MONITOR_NAMES");
           if (table == null) {
               printOut( "Could not obtain monitor_names table");
               return null;
           }
            // Rewinds the table so that the caller's loop starts at row 0 and advances with
            // nextRow.
            table.setRow(0);
          if (isDebugOn)
            printOut("getMonitorsForSet [MON_GETLIST] for set 'SAP CCMS Monitor Templates' took " + (System.currentTimeMillis() - sapStartTime) + "ms.");

            return table;
        }
        // end of try{}
        catch (Exception exception) {
            printOut("Error getting monitors : " + exception.toString());
            logToErrorFile("ERROR", entity, "Error getting monitors : " + exception.toString());
            exception.printStackTrace();
                return null;
        } // end of catch 
    }

  /**
   * Calls BAPI_SYSTEM_MON_GETTREE for one monitor and walks its TREE_NODES. Performance nodes are
   * read through getPerfValueForTID only for monitors in perfAttrList, and status-message nodes
   * through getStatusMessageValue for any monitor. The two resulting lists then replace any
   * earlier lists stored under this monitor name for thisServer.
   */
  private void populateMonValuesFromTree(String monitorName, JCO.Client client) {
      long sapStartTime = System.currentTimeMillis();
      JCO.Table table = null;
      
      JCO.Function function = createFunction("BAPI_SYSTEM_MON_GETTREE");
      if (function == null) return;
      ArrayList perfVals = new ArrayList();
      ArrayList statusVals = new ArrayList();
      Object mon = null;

        String nodeName = new String();
        String objName = "";
      String mcName = "";
      boolean isPerfAttr = false;
        int tableRows;
        try {
                JCO.ParameterList funImport = function.getImportParameterList();
                funImport.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");

                JCO.Structure monName = funImport.getStructure("MONITOR_NAME");
                monName.setValue(monitorName, "MONI_NAME");
        monName.setValue( MON_SET_NAME, "MS_NAME");
        
        executeFunction(function, client, true);
            table = function.getTableParameterList().getTable("TREE_NODES");
        printOut( "Time taken to get monitor tree [MON_GETTREE] for monitor " + monitorName + " is " + (System.currentTimeMillis() - sapStartTime) + "ms.");
        // Decided once per monitor, so every performance node in this tree is either collected or
        // skipped together.
        isPerfAttr = perfAttrList.contains(monitorName);
        tableRows = table.getNumRows();
            
        }
        // end of try{}
        catch (Exception e) {
            printOut( "Exception while trying to get monitor tree: " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
            e.printStackTrace();
                // With zero rows the loop does nothing, and empty lists are still stored for this
                // monitor, which clears its earlier values.
                tableRows = 0;
        } 
        // end of catch             
        // go through all rows in the tree table
        for (int iter=0; iter < tableRows; iter++) {
                nodeName = table.getString("MSEGNAME");
                if (nodeName == null) {
                  table.nextRow();
                  continue;
                } 
                nodeName = nodeName.trim();
                // Names shorter than 10 characters are skipped, so the substring from index 9
                // below has at least one character. For example, "ABCDEFGHIJK" yields "JK".
                if ((nodeName == null) || (nodeName.length() < 10)) {
                    table.nextRow();
                    continue;
                }

                // This suffix becomes the prefix before '#'. getData, getValue and cloneHashtable
                // compare it with instanceName; getSystemWideStatusMessage searches it for
                // "_SID_".
                String mtUiid = nodeName.substring(9);
                objName = table.getString("OBJECTNAME");
                String mtClass = table.getString("MTCLASS");
                String mtNameshrt = table.getString("MTNAMESHRT");
                String mcNmae = table.getString( "MTMCNAME" );
                
                
                // The row's class decides the branch. Rows matching neither class are passed over,
                // and only nextRow runs for them.
                if (isPerformanceAttribute(mtClass)) {
                        if (isPerfAttr ) {
                                         String sysId = table.getString("MTSYSID");
                                         String mcNmae2 = mcNmae;
                                         String numRange = table.getString("MTNUMRANGE");
                                         String mtUid = table.getString("MTUID");
                                         String mtClass2 = table.getString("MTCLASS");
                                         String mtIndex = table.getString("MTINDEX");
                                         String extIndex = table.getString("EXTINDEX");
                                         String nameShrt = mtNameshrt;
                                         String mn1 = monitorName;
                                         String objName2 = objName;
                                         JCO.Client client1 = client;

                                         String itemval = getPerfValueForTID( sysId, mcNmae2, numRange, mtUid, mtClass2, mtIndex, extIndex, nameShrt, mn1, objName2, client1 );
                                         // Stored as "uiid#object|shortName|value". The value may
                                         // be "" when the MTE has no timestamp, is stale, or its
                                         // function call failed.
                                         perfVals.add( mtUiid + "#" + objName + "|" + table.getString("MTNAMESHRT") + "|" + itemval);
                    }
                } // end of if performance attribute
              else if (isStatusMessageAttribute(mtClass)) {
                      String sysid = table.getString("MTSYSID");
                      String mcNam = mcNmae;
                      String mtRang = table.getString("MTNUMRANGE");
                      String mtUd = table.getString("MTUID");
                      String mtCls = table.getString("MTCLASS");
                      String mtInde = table.getString("MTINDEX");
                      String mtExtIdx = table.getString("EXTINDEX");
                      String mtSchrt = mtNameshrt;
                      String  monitrNam = monitorName;
                      JCO.Client  client3 = client;

           String itemval = getStatusMessageValue( sysid, mcNam, mtRang, mtUd, mtCls, mtInde, mtExtIdx, mtSchrt, monitrNam, client3 );
              // Stored as "uiid#message"; the message carries an "Ok" suffix for the severities
              // getStatusMessageValue treats as fine.
              statusVals.add( mtUiid + "#" + itemval);
            }

                // end of status message case
              
                table.nextRow();


        } // end of for
      
        Hashtable monitorValues = null;
        Hashtable statusValues = null;
        
        try {
           // The server's existing tables are reused, so entries for other monitors, from this
           // sample or earlier ones, stay in place. A missing table starts fresh below.
           monitorValues = (Hashtable) ht_ht_monValues.get(thisServer);
           statusValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
        } catch ( Exception ex ) {
           printOut ( "Exception while setting data values. Resetting to null and initialized shortly : " + ex.toString() );
           monitorValues = null;
           statusValues = null;
        }
        
        if ( monitorValues == null ) monitorValues = new Hashtable();
        if ( statusValues == null ) statusValues = new Hashtable();

        monitorValues.put(monitorName, perfVals);
        statusValues.put(monitorName, statusVals);
        synchronized(syncString2) {
            try {
               // Re-putting the same table objects is what creates the server's entry the first
               // time; later calls only replace an entry with itself.
               ht_ht_monValues.put(thisServer, monitorValues);
               ht_ht_StatusValues.put(thisServer, statusValues);
               printOut("Updated monitor values and status values for server " + thisServer );
               // The version is stored only when non-empty, so an earlier non-empty value is not
               // overwritten by "".
               if ( (sapVersion != null) && (sapVersion.length()>0) )
                 ht_sapVersion.put ( thisServer, sapVersion );
            } catch ( Exception ex ) {
               printOut ("Exception while storing measures for " + thisServer + " : " + ex.toString() );
             logToErrorFile( "ERROR", "Exception while storing measures for " + thisServer, ex.toString() );
            }
        }


    }

  /**
   * Returns the performance entries stored for monitorName that belong to this instance. An entry
   * without '#' is kept whole. An entry with '#' is kept, minus its prefix, only if the prefix
   * equals instanceName ignoring case. Example: "ABC#obj|Short|12.5" with instanceName "abc"
   * yields "obj|Short|12.5". Null means there is no data for the server or the monitor.
   */
  protected ArrayList getData(String monitorName) {
        Object mon = null;
        ArrayList copyList = new ArrayList();    
      ArrayList returnValue = new ArrayList();
      
      synchronized (syncString2) {
            try {
               if ( ht_ht_monValues == null) {
                   return null;
               }
                  Hashtable monVals = (Hashtable)ht_ht_monValues.get(thisServer);
                if (monVals == null || monVals.size() == 0) {
                    printOut("No data for " + entity);
                    return null;
                }
                ArrayList values = (ArrayList) monVals.get(monitorName);
                if (values == null) {
                  return null;
                } else {
                        // The clone is taken under the lock so that filtering can run outside it,
                        // while populateMonValuesFromTree may replace the list.
                        copyList = (ArrayList) values.clone();
                }
            } catch(Exception ecollected) { 
              // An exception leaves copyList empty, so the caller gets an empty list instead of
              // null.
              printOut ("Exception in getData : " + ecollected.toString() );
            }
        }

      String sValue = null;
      int lenlist = copyList.size();
      for (int i=0; i <lenlist; i++) {
          sValue = (String) copyList.get(i);
          int sepIndex = sValue.indexOf("#");
          if (sepIndex < 0) {
            returnValue.add(sValue);
          continue;
        } else {
          String keyValue = sValue.substring(0, sepIndex);
        if (instanceName.equalsIgnoreCase(keyValue)) {
            returnValue.add(sValue.substring(sepIndex+1));
         } // end of if keyValue / instanceName equals
        } // end of else check for index
      } // end of for i < lenList

      if ( isDebugOn )
            printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorName + " : " + returnValue);
      return returnValue;
    }

  
  /**
   * Same as getData, but reads status entries and filters by SID instead of instanceName. An entry
   * is kept when SID is unset or its prefix contains "_SID_". Example: SID "PRD" keeps
   * "host_PRD_00#Disk full" as "Disk full".
   */
  protected ArrayList getSystemWideStatusMessage(String monitorName) {
        Object mon = null;
        ArrayList copyList = new ArrayList();    
      ArrayList returnValue = new ArrayList();
      
      synchronized (syncString2) {
            try {
               if ( ht_ht_StatusValues == null) {
                   return null;
               }
                  Hashtable statValues = (Hashtable)ht_ht_StatusValues.get(thisServer);
                if (statValues == null || statValues.size() == 0) {
                    printOut("No data for " + entity);
                    return null;
                }
                ArrayList values = (ArrayList) statValues.get(monitorName);
                if (values == null) {
                  return null;
                } else {
                        copyList = (ArrayList) values.clone();
                }
            } catch(Exception ecollected) { 
              printOut ("Exception in getData : " + ecollected.toString() );
            }
        }

      String sValue = null;
      int lenlist = copyList.size();
      for (int i=0; i <lenlist; i++) {
          sValue = (String) copyList.get(i);
          int sepIndex = sValue.indexOf("#");
          if (sepIndex < 0) {
            returnValue.add(sValue);
          continue;
        } else {
          String keyValue = sValue.substring(0, sepIndex);
         if ( (SID == null) || (SID.equals("")) || (keyValue.indexOf("_" + SID + "_") != -1) ) {
            returnValue.add(sValue.substring(sepIndex+1));
         } // end of if keyValue contains SID
        } // end of else check for index
      } // end of for i < lenList

      if ( isDebugOn )
            printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorName + " : " + returnValue);
      printOut("Got system specific values : " + returnValue );
      return returnValue;
    }

    /**
     * Returns a new table holding, for each key, a new list filtered the same way getData filters:
     * entries without '#' are kept whole, and prefixed entries are kept without the prefix only
     * for instanceName. Null input gives an empty table. Values are cast to ArrayList of String.
     */
    public Hashtable cloneHashtable(Hashtable ht) {
        Hashtable htCopy = new Hashtable();
        if ( ht == null ) return htCopy;

        String key = null;
        Enumeration enm = ht.keys();
        while(enm.hasMoreElements()) {
              key = (String) enm.nextElement();
              ArrayList values = (ArrayList)ht.get(key);

          ArrayList myValues = new ArrayList();
        String sValue = null;
            int lenlist = values.size();
          for (int i=0; i <lenlist; i++) {
                sValue = (String) values.get(i);
                int sepIndex = sValue.indexOf("#");
                if (sepIndex < 0) {
                  myValues.add(sValue);
                continue;
              } else {
                String keyValue = sValue.substring(0, sepIndex);
              if (instanceName.equalsIgnoreCase(keyValue)) {
                  myValues.add(sValue.substring(sepIndex+1));
              } // end of if keyValue / instanceName equals
              } // end of else check for index
            } // end of for i < lenList
              htCopy.put(key, myValues);
        } 
        return htCopy;  
  }


   /**
    * Null only if the static table is null. An empty table is returned when no server has status
    * data. Otherwise the result is the filtered copy of thisServer's table, which is also empty
    * when this server has none.
    */
   protected Hashtable getStatus() {
        synchronized (syncString2) {
          if ( ht_ht_StatusValues == null) {
                  return null;
             }
             if (ht_ht_StatusValues.size() == 0) {
                   return new Hashtable();
             }
             return cloneHashtable((Hashtable)ht_ht_StatusValues.get(thisServer));
        }
    }

    /**
     * Like getData, but reads the status table for mname. The inner catch leaves values empty on a
     * failing get or clone, giving an empty result rather than null.
     */
    public ArrayList getValue(String mname) {
        ArrayList values = new ArrayList();    
      ArrayList returnValue = new ArrayList();

        synchronized (syncString2) {
            try {
               if ( ht_ht_StatusValues == null) {
                   return null;
               }
                  Hashtable ht_StatusValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
                if (ht_StatusValues == null || ht_StatusValues.size() == 0) {
                    printOut("No value");
                     return null;
                }
                
                ArrayList rawList = null;
              try {
                  rawList = (ArrayList) ht_StatusValues.get(mname);
                if (rawList == null) {
                    return null;
                } else {
                        values = (ArrayList) rawList.clone();
                }
              } catch(Exception ecollected) { 
                         printOut ( "Exception in getValue(): " + ecollected.toString() );
              }
            } catch(Exception e1) {
              printOut ("Exception in getValue() : " + e1.toString() );
              }
        }
      
      String sValue = null;
      int lenlist = values.size();
       for (int i=0; i <lenlist; i++) {
          sValue = (String) values.get(i);
          int sepIndex = sValue.indexOf("#");
          if (sepIndex < 0) {
            returnValue.add(sValue);
          continue;
        } else {
          String keyValue = sValue.substring(0, sepIndex);
        if (instanceName.equalsIgnoreCase(keyValue)) {
            returnValue.add(sValue.substring(sepIndex+1));
         } // end of if keyValue / instanceName equals
        } // end of else check for index
      } // end of for i < lenList

            return returnValue;
    }

    /**
     * Null when nothing is stored for thisServer.
     */
    protected String getSapVersion() {
        synchronized (syncString2) {
          printOut ( "htsapversion: '" + ht_sapVersion + "'");
            if ( ht_sapVersion == null) {
                  return null;
            }
            return (String) ht_sapVersion.get(thisServer);
        }
    }

  /**
   * Inserts a decimal point so that the last `decimal` digits become the fraction, padding with
   * leading zeros first. Examples: "1234" with "2" gives "12.34"; "5" with "3" pads to "005",
   * decpos is 0 and the result is "0.005". A decimal of 0 or less returns the value unchanged, and
   * a null argument returns null.
   */
  private String formatValue ( String value, String decimal ) {
    String newVal = value;
    int val = 0;

    if ( (value == null ) || (decimal == null) )
        return null;

    // A non-numeric decimal throws NumberFormatException here. getPerfValueForTID catches it and
    // returns the unformatted value.
    val = Integer.parseInt(decimal);

    if ( val > 0 ) {
      // first of all prepend the value with as many zeros as needed to have val digits ...
      int vallen = newVal.length();
      if ( val > vallen ) {
        for ( int i = 0; i < ( val - vallen); i++ )
          newVal = "0" + newVal;
      }

      int newvallen = newVal.length();
      // Padding guarantees newvallen >= val, so decpos is never negative.
      int decpos = newvallen - val;

      if ( decpos == 0 ) {
        newVal = "0." + newVal;
      }
      else {
        newVal = newVal.substring(0, decpos ) + "." + newVal.substring( decpos );
      }
    }

    return ( newVal );
   }

   /**
    * Reads the current value of one performance MTE through BAPI_SYSTEM_MTE_GETPERFCURVAL. It
    * returns "" when the function is missing, execution fails, the timestamp is blank or the value
    * is stale. Otherwise it returns the value scaled by the DECIMALS property, and the raw value
    * if formatting or a later step fails.
    */
   private String getPerfValueForTID(String sysid, String mcnam, String ranges, String mtuid, String mtClass, String mtIndex, String mtextindex, String mtnamesHrt, String mnitor, String objectname, JCO.Client client) {
        String vall = "";
        long stime = System.currentTimeMillis();

        JCO.Function function = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
        if (function == null) {
                printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP.");
                logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP");
                return vall;
        }

        JCO.ParameterList inputParams = function.getImportParameterList();
        inputParams.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        
        JCO.Structure tid = inputParams.getStructure("TID");
        tid.setValue(sysid, "MTSYSID");
        tid.setValue(mcnam, "MTMCNAME");
        tid.setValue(ranges, "MTNUMRANGE");
        tid.setValue(mtuid, "MTUID");
        tid.setValue(mtClass, "MTCLASS");
        tid.setValue(mtIndex, "MTINDEX");
        tid.setValue(mtextindex, "EXTINDEX");
        try {
          executeFunction(function, client, true);
        } catch ( Exception ecol ) {
          printOut( "Exception while executing getPerfValueForTID : " + ecol.toString() );
          return vall;
        }

        try {
                JCO.ParameterList outputParams = function.getExportParameterList();
                JCO.Structure currValFields = outputParams.getStructure("CURRENT_VALUE");
                vall = currValFields.getString("ALRELEVVAL");
          String valDate = currValFields.getString("ALRELVALDT").trim();
          String valTime = currValFields.getString("ALRELVALTI").trim();
          
          // Without a timestamp the value is dropped before any change time is recorded.
          if ( (valDate.length() == 0 ) || (valTime.length() == 0) ) return "";
          
          String timeStamp = valDate + " " + valTime;

          // Identifies the MTE within thisServer's timestamp table; two nodes with the same
          // monitor, object, context and short name share an entry.
          String mteKey = mnitor + "|" + objectname + "|" + mcnam + "|" + mtnamesHrt;

          Date lastChanged = null;
          try {
             lastChanged = MTETimeStampSDF.parse( timeStamp );
          } catch ( Exception parsEx ) {
             printOut ( "Exception while parsing MTE timestamp " + timeStamp + " : " + parsEx.toString() );
          }
          if ( lastChanged != null ) {
             Hashtable mteChangeTime = (Hashtable) ht_ht_mteTimeStamps.get ( thisServer );
             if ( mteChangeTime == null ) {
               mteChangeTime = new Hashtable();
                 ht_ht_mteTimeStamps.put ( thisServer, mteChangeTime );
             }
             Date lastDate = (Date) mteChangeTime.get ( mteKey );
             // Staleness is judged only when a previous change time exists and the new one is
             // later; an unchanged timestamp (diff 0) keeps the value.
             if ( lastDate != null ) {
              long lastMillis = lastDate.getTime();
              long currMillis = lastChanged.getTime();
                    long diffMillis = (currMillis - lastMillis);
                    printOut ( "prevMillis = " + lastMillis + ", currMillis " + currMillis + ", diffMillis = " + diffMillis );
                    if ( diffMillis > 0 ) {
                      long secondsSinceLastChange = ( diffMillis / 1000);
                      // a value that has not changed for too long is considered stale
                      if ( secondsSinceLastChange > ( 3.0 * timeSinceLastTest ) ) {
                      printOut ( "diffSecs "  + secondsSinceLastChange + ". 3 * timeSinceLastTest = " + (3.0 * timeSinceLastTest) );
                      printOut ( "Stale measure found " + mteKey + ". prevDate " + lastDate.toString() + ", currDate " + lastChanged.toString() );
                      // Returning here skips the put below, so the next comparison is still made
                      // against the older date.
                      return "";
                    }
                  }
                }
                // Recorded only for values that passed the stale check, including the first
                // sighting of a key.
                mteChangeTime.put ( mteKey, lastChanged );
          }

        // Fetch the performance properties to apply the DECIMALS setting to the value

          String[] props = getPerfPropsForTID ( sysid, mcnam, ranges, mtuid, mtClass, mtIndex, mtextindex, mtnamesHrt, client );
          if ( props != null ) {
            // Index 9 holds DECIMALS in the array that getPerfPropsForTID fills.
            vall = formatValue ( vall, props[9] );
          }
        } catch ( Exception ecol ) {
          printOut( "BAPI_SYSTEM_MTE_GETPERFCURVAL : " + ecol.toString() );
          logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFCURVAL : " + ecol.toString() );
          ecol.printStackTrace();
        }
        

        if (isDebugOn) {
        long etime = System.currentTimeMillis();
                printOut("getPerfValueForTID for monitor name " + mnitor + " and mtNameshrt " + mtnamesHrt + "  returning " + vall + " and took " + (etime - stime) + "ms.");
        }
        return vall;
    }


    /**
     * Calls BAPI_SYSTEM_MTE_GETPERFPROP with the same TID fields and returns the PROPERTIES fields
     * in a fixed order: value type, threshold direction, the four threshold transitions, message
     * class, message id, unit and DECIMALS at index 9. It returns null on any failure.
     */
    private String[] getPerfPropsForTID(String sysid, String mcnam, String ranges, String mtuid, String mtClass, String mtIndex, String mtextindex, String mtnamesHrt, JCO.Client client) {
        long stime = System.currentTimeMillis();

        String[] propertyList = new String[10];

        JCO.Function function = createFunction("BAPI_SYSTEM_MTE_GETPERFPROP");
        if (function == null) {
                printOut("BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP.");
                logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP");
                return null;
        }

        JCO.ParameterList inputParams = function.getImportParameterList();
        inputParams.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        JCO.Structure tid = inputParams.getStructure("TID");
        tid.setValue(sysid, "MTSYSID");
        tid.setValue(mcnam, "MTMCNAME");
        tid.setValue(ranges, "MTNUMRANGE");
        tid.setValue(mtuid, "MTUID");
        tid.setValue(mtClass, "MTCLASS");
        tid.setValue(mtIndex, "MTINDEX");
        tid.setValue(mtextindex, "EXTINDEX");
        try {
          executeFunction(function, client, true);
        } catch ( Exception ecol ) {
          printOut( "Exception while executing getPerfPropsForTID " + ecol.toString() );
          return null;
        }

        try {
           JCO.ParameterList outputParams = function.getExportParameterList();
           JCO.Structure props = outputParams.getStructure("PROPERTIES");
            
          propertyList[0] = props.getString("RELVALTYPE");
          propertyList[1] = props.getString("THRESHDIR");
          propertyList[2] = props.getString("TRESHG2Y");
          propertyList[3] = props.getString("TRESHY2R");
          propertyList[4] = props.getString("TRESHY2G");
          propertyList[5] = props.getString("TRESHR2Y");
          propertyList[6] = props.getString("MSGCLASS");
          propertyList[7] = props.getString("MSGID");
          propertyList[8] = props.getString("VALUNIT");
          propertyList[9] = props.getString("DECIMALS");

                return propertyList;
        } catch ( Exception ecol ) {
          printOut( "BAPI_SYSTEM_MTE_GETPERFPROP : " + ecol.toString() );
          logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP : " + ecol.toString() );
          ecol.printStackTrace();
          return null;
        }
   }

    /**
     * Calls BAPI_SYSTEM_MTE_GETSMVALUE for one status-message MTE. It returns the MSG text with
     * "Ok" appended for severities "0" and "1", or "" when the function, the TID or VALUE
     * structure is missing or a call fails.
     */
    private String getStatusMessageValue(String sysid, String mcnam, String ranges, String mtuid, String mtClass, String mtIndex, String mtextindex, String mtnamesHrt, String mname, JCO.Client client) {
        String stats = "";
        long stime = System.currentTimeMillis();
        JCO.Function function = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
        if (function == null) {
        return stats;
        }

        JCO.ParameterList inputParams = function.getImportParameterList();
        
          String severity = "";
          String msgText = "";

        inputParams.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");

        JCO.Structure tid = inputParams.getStructure("TID");
        if (tid == null) return stats;
        tid.setValue(sysid, "MTSYSID");
        tid.setValue(mcnam, "MTMCNAME");
        tid.setValue(ranges, "MTNUMRANGE");
        tid.setValue(mtuid, "MTUID");
        tid.setValue(mtClass, "MTCLASS");
        tid.setValue(mtIndex, "MTINDEX");
        tid.setValue(mtextindex, "EXTINDEX");   

        try {
          executeFunction(function, client, true);
        } catch ( Exception ecol ) {
          printOut( "Exception while executing executeFunction : " + ecol.toString() );
          return stats;
        }

        try {
                JCO.ParameterList outputParams = function.getExportParameterList();
                JCO.Structure currValFields = outputParams.getStructure("VALUE");
            if (currValFields == null) return stats;

                severity = currValFields.getString("SMSGVALUE");
                msgText = currValFields.getString("MSG");
          } catch ( Exception ecol ) {
            printOut( "BAPI_SYSTEM_MTE_GETSMVALUE : " + ecol.toString() );
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETSMVALUE : " + ecol.toString() );
            ecol.printStackTrace();
            return stats;
          }

        if ((msgText.length() == 0) || (msgText == null)) {
            stats = msgText;
        } else {
            stats = msgText;    
        }
        
        // Example: message "Queue full" with severity "0" gives "Queue fullOk"; an empty message
        // with severity "1" gives "Ok".
        if ( (severity != null) && ( (severity.equals("1") || severity.equals("0")) ) )
              stats = stats + "Ok";

        if ( isDebugOn ) {
            long etime = System.currentTimeMillis();
            printOut("getStatusMessageValue [MTE_GETSMVALUE] for monitor name " + mname + " and mtNameShrt " + mtnamesHrt + " returning " + stats  + " and took " + (etime-stime) + "ms." );
        }

      return stats;
   }

    /**
     * True only for class "100"; null or empty gives false. populateMonValuesFromTree tests this
     * before the status-message check.
     */
    private boolean isPerformanceAttribute(String mtc) {
        if ((mtc == null) || (mtc.length() == 0))
                return false;
        return mtc.equals("100");
    }

    /**
     * True only for class "101"; null or empty gives false.
     */
    private boolean isMessageLogAttribute(String mtc) {
        if ((mtc == null) || (mtc.length() == 0))
                return false;
        return mtc.equals("101");
    }
    /**
     * True only for class "102"; rows of this class become status entries.
     */
    private boolean isStatusMessageAttribute(String mtc) {
        if ((mtc == null) || (mtc.length() == 0))
                return false;
        return mtc.equals("102");
    }

    /**
     * True only for classes "110" and "111"; null or empty gives false.
     */
    private boolean isTextAttribute(String mtc) {
        if ((mtc == null) || (mtc.length() == 0))
                return false;
      return (  mtc.equals("110") ||  mtc.equals("111") );
    }

    /**
     * Only the first "-password" argument is replaced, by EgCrypt.decrypt of the argument that
     * follows it, before the constructor reads args. The loop never ends; an interrupted sleep is
     * ignored and the next cycle starts at once.
     */
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                    args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                    break;
            }
        }
            EgSapGenericJco2Test jc = new EgSapGenericJco2Test(args);
            while(true) {
                   jc.setData();
                   jc.printOut("Waiting 3 seconds");
             try {
                  Thread.sleep(3000);
               } catch ( InterruptedException ex ) {}
        }
    }

}
