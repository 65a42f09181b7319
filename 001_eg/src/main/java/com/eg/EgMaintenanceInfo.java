/*
 * Decides whether a monitored target is inside a maintenance window by reading eg_maintenance.ini
 * from EgConfigInfo.egAgentConfigDir when the entity type is "agent", and from egMgrConfigDir
 * otherwise. Lookups turn a host, port, instance, tag or criteria into string keys and match them
 * against the entries of the SERVERS or UNPLANNED_POLICY_MAPPING section. The matched group and
 * policy names are then expanded into window strings made of a time range, "#" and a day spec.
 * Every field is static, so all instances share one reader and four caches keyed by those strings.
 * Each lookup first calls checkForUpdate, which rebuilds the reader and empties the caches when
 * the file's time or size changes. Most isItMaintenanceTime overloads merge planned and unplanned
 * windows and test a "day/month/year hour:minute:second" timestamp against each one with isMatch
 * and checkTime.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds no per-instance state: the constructor only fills static fields. An instance must be
 * created before any lookup, because the lookups read maintenanceFilePointer, which stays null
 * until then. A later instance keeps the file opened by the first one but still overwrites entity.
 */
public class EgMaintenanceInfo
{
  /**
   * Compared case-insensitively with "agent". That value makes lastModified and lastSize read the
   * File directly; any other value sends them to the IniFile helpers with the file name.
   */
  private static String entity = null;
  /**
   * INI reader for the whole file. checkForUpdate swaps in a new one, and reads from it are
   * wrapped in synchronized blocks on the section-name constants.
   */
  private static IniFile maintenanceFilePointer = null;
  /**
   * Stays null until the first constructor has finished, and that constructor tests it so the file
   * is opened just once. While it is null, lastModified and lastSize return 0.
   */
  private static File maintenanceFile = null;
  private static String maintenanceFileName = null;
  /**
   * Time and size seen at the last load; checkForUpdate reloads when either one differs from the
   * current value.
   */
  private static long lastModifiedTime = 0, lastSize = 0;

  /**
   * File name appended to a configuration directory from EgConfigInfo. The constants below name
   * INI sections, and policySection and unplannedPolicySection also serve as lock objects.
   */
  private static final String egMaintenanceFile = "eg_maintenance.ini";
  private static final String policySection = "POLICIES";
  private static final String groupSection = "GROUPS";
  private static final String serverSection = "SERVERS";
  /**
   * Group used when the SERVERS section is empty or none of its entries matches the keys of a
   * planned lookup; unplanned lookups have no such fallback.
   */
  private static final String defaultGroup = "default";
  private static final String unplannedPolicySection = "UNPLANNED_POLICIES";
  private static final String unplannedPolicyMappingSection = "UNPLANNED_POLICY_MAPPING";

  /**
   * Cache from lookup key to the list of window strings for the planned overloads without a
   * boolean flag. Only non-empty lists are stored, so a key that resolves to nothing is worked out
   * again on each call.
   */
  private static Hashtable maintenancePeriods = new Hashtable();
  /**
   * Same kind of cache for the planned overloads that take a boolean flag; checkForUpdate empties
   * it together with maintenancePeriods.
   */
  private static Hashtable maintenanceDetails = new Hashtable();
  /**
   * Caches for the unplanned lookups: the first serves the overloads without a boolean flag, the
   * second those with one. Like the planned caches, they are only given non-empty lists.
   */
  private static Hashtable unplannedMaintenancePeriods = new Hashtable();
  private static Hashtable unplannedMaintenanceDetails = new Hashtable();

  /**
   * Demonstration: builds an instance for a non-agent entity and resolves the windows for one
   * host, with the port text "NULL" and no instance. It then prints whether a fixed timestamp
   * falls in any of them.
   */
  public static void main(String[] args)
  {
    EgMaintenanceInfo mt = new EgMaintenanceInfo("manager");
    ArrayList al = mt.getMaintenancePeriods("192.168.10.37", "NULL", null);
    System.out.println(mt.isItMaintenanceTime("31/12/2003 21:30:00", al));
  }

  /**
   * Records the entity type on every call, but only the first construction picks the file and
   * loads it. "agent" in any case selects the agent directory; anything else selects the
   * egMgrConfigDir one.
   */
  public EgMaintenanceInfo(String entityType)
  {
    entity = entityType;

    if (maintenanceFile == null)
    {
      // The file is chosen and loaded while holding the policySection lock, the same lock the
      // lookups take around their reads of the reader.
      synchronized(policySection)
      {
        if (entityType.equalsIgnoreCase("agent"))
        {
          maintenanceFileName = new String(EgConfigInfo.egAgentConfigDir+egMaintenanceFile);
        }
        else
        {
          maintenanceFileName = new String(EgConfigInfo.egMgrConfigDir+egMaintenanceFile);
        }

        File tempFile = new File(maintenanceFileName);
        // Starts both flagless caches empty; maintenanceDetails and unplannedMaintenanceDetails
        // keep their initial empty tables.
        maintenancePeriods = new Hashtable();
        unplannedMaintenancePeriods = new Hashtable();

        // maintenanceFile is still null here, so both calls return 0. The first checkForUpdate
        // then sees a change whenever the file reports a nonzero time or size, and builds a fresh
        // reader and caches.
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        maintenanceFilePointer = new IniFile(maintenanceFileName,false);

        // Assigned last. Once it is non-null, later constructors skip loading, and lastModified
        // and lastSize start reading the real file.
        maintenanceFile = tempFile;
      }
    }
  }

  /**
   * Current modification time of the file, or 0 before the first constructor has set
   * maintenanceFile. The agent side asks java.io.File, which gives 0 for a missing file; the other
   * side delegates to IniFile.getLastModified with the stored name.
   */
  public static long lastModified()
  {
    long result = 0l;
    if (maintenanceFile != null)
    {
        if (entity.equalsIgnoreCase("agent"))
        {
          result = maintenanceFile.lastModified();
        }
        else
        {
            result = IniFile.getLastModified(maintenanceFileName);
        }
    }
    return result;
  }

  /**
   * Current file size, chosen the same way as lastModified. The agent side uses File.length, which
   * is 0 for a missing file; the other side uses IniFile.getLastSize; before initialization the
   * result is 0.
   */
  public static long lastSize()
  {
    long result = 0l;
    if (maintenanceFile != null)
    {
        if (entity.equalsIgnoreCase("agent"))
        {
          result = maintenanceFile.length();
        }
        else
        {
            result = IniFile.getLastSize(maintenanceFileName);
        }
    }
    return result;
  }

  /**
   * Static and synchronized on the class, so two callers cannot both act on the same change at
   * once. A change in either time or size counts: an edit that keeps the size but moves the time
   * still reloads. The return value tells whether a reload happened; every caller here ignores it.
   */
  private static synchronized boolean checkForUpdate()
  {
    long tempTime = lastModified(), tempSize = lastSize();
    if ((tempTime != lastModifiedTime) || (tempSize != lastSize))
    {
      // The reader and the planned caches are replaced under the policySection lock. Planned
      // lookups take that same lock to read the reader and to store into the caches.
      synchronized (policySection)
      {
        lastModifiedTime = tempTime;
        lastSize = tempSize;
        // The reload uses the absolute path and the one-argument IniFile constructor, not the
        // two-argument form the constructor uses.
        maintenanceFilePointer = new IniFile(maintenanceFile.getAbsolutePath());
        maintenancePeriods = new Hashtable();
        maintenanceDetails = new Hashtable();
      }
      // The unplanned caches are replaced outside that lock; unplanned lookups synchronize on
      // unplannedPolicySection instead.
      unplannedMaintenancePeriods = new Hashtable();
      unplannedMaintenanceDetails= new Hashtable();
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Splits on every occurrence of the exact delimiter text and trims each piece. Unlike
   * StringTokenizer, it keeps empty pieces: "a, b,,c" on "," gives [a, b, "", c], and "a," gives
   * [a, ""]. Text without the delimiter comes back as a one-element list. Null or empty input
   * gives null rather than an empty list.
   */
  private static ArrayList myTokenizer(String inputString, String delimited)
  {
    if ((inputString == null) || (inputString.length() == 0))
    {
      return null;
    }

    ArrayList ret = new ArrayList();

    int index = 0, oldIndex = 0;
    String subStr = null;

    // Each next search starts one character past the last delimiter, which fits the one-character
    // delimiters every caller here passes.
    for (index=inputString.indexOf(delimited); index>=0 ; oldIndex=index+1, index=inputString.indexOf(delimited, oldIndex))
    {
      String temp1 = inputString.substring(oldIndex, index);
      String temp2 = temp1.trim();
      subStr = temp2;
      ret.add(subStr);
    }

    // Adds the text after the last delimiter, or the whole input when none was found, so the list
    // has one more element than there are delimiters.
    String temp1 = inputString.substring(oldIndex);
    String temp2 = temp1.trim();
    subStr = temp2;
    ret.add(subStr);
    return ret;
  }

  /**
   * Returns the raw value of a policy in the POLICIES section, a comma list of window strings,
   * untrimmed. It returns null when the name is missing or the value is only whitespace.
   */
  private String  getPolicyInfo(String policyName)
  {
    checkForUpdate();

    String result = null;
    synchronized(policySection)
    {
      result = maintenanceFilePointer.getValue(policySection, policyName);
    }

    if ((result == null) || (result.trim().length() == 0))
    {
      return null;
    }
    else
    {
      return result;
    }
  }

  /**
   * Expands a group from the GROUPS section into its windows. The value lists policy names; each
   * name is looked up with getPolicyInfo, and each policy value is split into windows, kept in
   * first-seen order without repeats. Example: g = "p1, p2", p1 = "08:00-09:00#*" and p2 =
   * "08:00-09:00#*,22:00-23:00#sun" give [08:00-09:00#*, 22:00-23:00#sun].
   */
  private ArrayList getGroupInfo(String groupName)
  {
    checkForUpdate();

    String result = null;
    synchronized(policySection)
    {
      result = maintenanceFilePointer.getValue(groupSection, groupName);
    }

    // A blank value, or the word none in any case, means the group has no policies and yields
    // null, the same as a missing group.
    if ((result == null) || (result.trim().length() == 0) || (result.equalsIgnoreCase("none")))
    {
      return null;
    }
    else
    {
      // myTokenizer trims the names, so spaces after the commas do not matter; an empty name from
      // a doubled comma is still looked up.
      ArrayList policiesList = myTokenizer(result, ",");
      if ((policiesList == null) || (policiesList.size() == 0))
      {
        return null;
      }
      else
      {
        // If every named policy is missing, the list stays empty; callers do not cache an empty
        // list, and isItMaintenanceTime treats it as no windows.
        ArrayList msg = new ArrayList();
        int size = policiesList.size();
        for (int i=0; i<size; i++)
        {
          String tempPolicyInfo = getPolicyInfo((String)(policiesList.get(i)));
          if (tempPolicyInfo == null)
          {
            continue;
          }
          else
          {
            ArrayList policyInfo = myTokenizer(tempPolicyInfo, ",");
            if (policyInfo == null)
            {
              continue;
            }
            else
            {
              int policiesCount = policyInfo.size();
              for (int j=0; j<policiesCount; j++)
              {
                String tempMsg = (String)(policyInfo.get(j));
                // contains compares with String.equals, so windows that differ only in case or
                // inner spacing are both kept.
                if (!msg.contains(tempMsg))
                {
                  msg.add(tempMsg);
                }
              }
            }
          }
        }
        return msg;
      }
    }
  }


  /**
   * Planned windows for a host, port and optional instance. Example: h, 80, i builds the
   * candidates "h", "h:80" and "h:80:i" and uses "h:80:i" as the cache key; with no instance the
   * key is "h:80". Every SERVERS entry equal to any candidate contributes its groups, so a
   * host-wide entry and a port entry both apply.
   */
  public ArrayList getMaintenancePeriods(String host, String port, String instance)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort = new StringBuffer().append(host).append(":").append(port).toString();
    String ip = host;
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	key = ipPortAndInstance; 
    }

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    // With no SERVERS entries at all, every target falls back to the default group.
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }            
      }
      return maintenanceData;
    }
    else
    {
        ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      // Filled across all matching entries; a window that several groups share is added once.
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ipPort)) || ( ipPortAndInstance != null &&(totalGroups[i].equals(ipPortAndInstance))))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          // An entry with an empty value still counts as a match, so the default group is not used
          // and the result can be empty.
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            // StringTokenizer skips empty tokens but does not trim, so a group name written after
            // ", " reaches getGroupInfo with its leading space.
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      // The default group applies only when no entry matched, not when matched entries produced no
      // windows.
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      // Only non-empty results are cached; an empty or null result is rebuilt on the next call.
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }
  }

  /**
   * Variant keyed by tag and criteria as well. Without an instance, h, 80, T, C gives the
   * candidates "h#T:C" and "h:80#T:C", the latter also being the cache key. With instance i, the
   * candidates are "h#T:C", the bare "h:80" and "h:80:i#T:C", which is the key. Matching and
   * default handling then follow the three-argument overload.
   */
  public ArrayList getMaintenancePeriods(String tag,String host, String port, String instance,String criteria)
  {
    String key = null;
    String args = "";
    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort=null;
    if(instance!=null && instance.length()>0)
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).toString();
    }
    else
    {
      // The tag and criteria go on the host:port form only when there is no instance; with an
      // instance they go after the instance below.
      ipPort = new StringBuffer().append(host).append(":").append(port).append('#').append(tag).append(":").append(criteria).toString();
    }
    String ip = new StringBuffer().append(host).append('#').append(tag).append(":").append(criteria).toString();
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	ipPortAndInstance=new StringBuffer().append(ipPortAndInstance).append('#').append(tag).append(":").append(criteria).toString();
	key = ipPortAndInstance; 
    }
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ipPort)) || ( ipPortAndInstance != null &&(totalGroups[i].equals(ipPortAndInstance))))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }

  }

  /**
   * Same scheme without criteria. h, 80, T gives "h#T" and "h:80#T". With instance i it gives
   * "h#T", "h:80" and "h:80:i#T", the last one being the cache key.
   */
  public ArrayList getMaintenancePeriods(String tag, String host, String port, String instance)
  {
    String key = null;
    String args = "";
    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort=null;
    if(instance!=null && instance.length()>0)
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).toString();
    }
    else
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).append('#').append(tag).toString();
    }
    String ip = new StringBuffer().append(host).append('#').append(tag).toString();
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	ipPortAndInstance=new StringBuffer().append(ipPortAndInstance).append('#').append(tag).toString();
	key = ipPortAndInstance; 
    }
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ipPort)) || ( ipPortAndInstance != null &&(totalGroups[i].equals(ipPortAndInstance))))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }

  }


  /**
   * Looks up only the exact entry made of "#" and the argument, for example "#T" for T; no host or
   * port forms are tried. The result shares maintenancePeriods with the other flagless planned
   * overloads.
   */
  public ArrayList getMaintenancePeriods(String host)
  {
   String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ip = new StringBuffer().append('#').append(host).toString();
    key = ip;

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        // Only one key form is compared here, unlike the host-based overloads.
        if (totalGroups[i].equals(key))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }

  }

  /**
   * Exact-entry lookup on "#" + host + ":" + instance, for example "#T:i" for T and i; the
   * instance is not trimmed, unlike in the unplanned counterpart.
   */
  public ArrayList getMaintenancePeriods(String host, String instance)
  {
   String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ip = new StringBuffer().append('#').append(host).append(":").append(instance).toString();
    key = ip;

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if (totalGroups[i].equals(key))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenancePeriods.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }

  }

  /**
   * Splits a "day/month/year hour:minute:second" timestamp into [day, month, year, hour, minute],
   * dropping the seconds. Date and time must be separated by one space, and the time must have at
   * least hour and minute, or get throws IndexOutOfBoundsException. Null or empty input makes
   * myTokenizer return null, and calling get on it throws NullPointerException.
   */
  private static ArrayList splitDate(String inputDate)
  {
    ArrayList dateTimeInfo = myTokenizer(inputDate, " ");
    String date = (String)(dateTimeInfo.get(0));
    String time = (String)(dateTimeInfo.get(1));

    ArrayList dateInfo = myTokenizer(date, "/");
    ArrayList ret = new ArrayList();
    ret.add((String)(dateInfo.get(0)));
    ret.add((String)(dateInfo.get(1)));
    ret.add((String)(dateInfo.get(2)));

    ArrayList timeInfo = myTokenizer(time, ":");
    ret.add((String)(timeInfo.get(0)));
    ret.add((String)(timeInfo.get(1)));
    return ret;
  }

  /**
   * Returns false at once for a null or empty list, without parsing the timestamp. Otherwise it
   * parses the timestamp once and returns true at the first window isMatch accepts. checkForUpdate
   * may reload the file, but the windows already in policyList are used as given.
   */
  public boolean isItMaintenanceTime(String dateTime, ArrayList policyList)
  {
    checkForUpdate();
    if ((policyList == null) || (policyList.size() == 0))
    {
      return false;
    }
    else
    {
      ArrayList dateInfo = splitDate(dateTime);
      String day = (String)(dateInfo.get(0));
      String month = (String)(dateInfo.get(1));
      String year = (String)(dateInfo.get(2));
      String hour = (String)(dateInfo.get(3));
      String minute = (String)(dateInfo.get(4));

      int size = policyList.size();
      for (int i=0; i<size; i++)
      {
        if (isMatch(day, month, year, hour, minute, (String)(policyList.get(i))))
        {
          return true;
        }
      }
      return false;
    }
  }


  /**
   * Builds a new list with the planned windows first, then the unplanned ones for the same host,
   * port and instance, and tests the timestamp against it. A window present in both lists is
   * tested twice, which changes no result. Returns false when neither lookup yields anything.
   */
  public boolean isItMaintenanceTime(String dateTime, String host, String port, String instance)
  {
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(host, port, instance);
   ArrayList policyDetails=new ArrayList();
   ArrayList unplannedPolicyList = new ArrayList();
   details=getUnplannedMaintenancePeriods(host, port, instance);
   boolean b=false;
   if(policyList!=null)
   {
	// addAll copies the planned list, so appending unplanned windows leaves the cached list
	// unchanged.
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
 }

  public boolean isItMaintenanceTime(String dateTime,String tag, String host, String port, String instance)
  {
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(dateTime,host, port, instance);
   ArrayList unplannedPolicyList = new ArrayList();
   details=getUnplannedMaintenancePeriods(dateTime,host, port, instance);
   ArrayList policyDetails=new ArrayList();
   boolean b=false;
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(tag, policyDetails);
   return b;
  }

  /**
   * Tag-only form: the planned and unplanned windows are looked up under "#" + tag in the flagless
   * caches.
   */
  public boolean isItMaintenanceTime(String tag,String dateTime)
  {
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag);
   ArrayList unplannedPolicyList = new ArrayList();
   details=getUnplannedMaintenancePeriods(tag);
   ArrayList policyDetails=new ArrayList();
   boolean b=false;
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
  }

  /**
   * Tag and instance form, keyed "#" + tag + ":" + instance. The unplanned lookup calls trim on
   * the instance, so a null instance throws NullPointerException there.
   */
  public boolean isItMaintenanceTime(String tag,String dateTime,String instance)
  {
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag,instance);
   ArrayList unplannedPolicyList = new ArrayList();
   details=getUnplannedMaintenancePeriods(tag,instance);
   ArrayList policyDetails=new ArrayList();
   boolean b=false;
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
  }

/**
 * Tag, host, port, instance and criteria form; both lookups build the criteria keys described at
 * the five-string getMaintenancePeriods.
 */
public boolean isItMaintenanceTime(String tag,String dateTime, String host, String port, String instance,String criteria)
  {
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag,host, port, instance,criteria);
   ArrayList policyDetails=new ArrayList();
   ArrayList unplannedPolicyList = new ArrayList();
   details=getUnplannedMaintenancePeriods(tag,host, port, instance,criteria);
   boolean b=false;
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
 }


  // the flag only selects this overload and is not used otherwise
  public boolean isItMaintenanceTime(String tag,String dateTime, String instance,boolean flag)
  {
   // Runs the same lookups as the three-string tag and instance overload, copying the planned list
   // before the unplanned windows are added.
   ArrayList details=null;
   boolean b=false;
   ArrayList policyList = getMaintenancePeriods(tag, instance);
   details=getUnplannedMaintenancePeriods(tag, instance);
   ArrayList policyDetails=new ArrayList();
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
 }

  /**
   * Calls the flagless criteria lookups, so its windows come from maintenancePeriods and
   * unplannedMaintenancePeriods, as in the six-string overload.
   */
  public boolean isItMaintenanceTime(String tag,String dateTime, String host, String port, String instance,String criteria,boolean flag)
  {
   boolean b=false;
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag, host, port, instance,criteria);
   details=getUnplannedMaintenancePeriods(tag,host, port, instance,criteria);
   ArrayList policyDetails=new ArrayList();
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
 }




  /**
   * Tests one window string, made of a time range, "#" and a day spec, against a parsed timestamp.
   * The day spec may be "*" for every day, LDM or FDM for the last or first day of the month, a
   * three-letter weekday name in any case, or a date or "|"-separated date range. Unparseable day,
   * month or year values give false.
   */
  private boolean isMatch(String day, String month, String year, String hour, String min, String policy)
  {
    int dayValue = 0, monthValue = 0, yearValue = 0;
    try
    {
      dayValue = Integer.parseInt(day);
      monthValue = Integer.parseInt(month);
      yearValue = Integer.parseInt(year);
    }
    catch(NumberFormatException ex)
    {
      // ignore this parameter, and ignore the entire policy also
      return false;
    }

    // Day 1 of the timestamp's month; GregorianCalendar months start at 0, hence monthValue-1. It
    // is used only to find the month's length for LDM.
    GregorianCalendar systemDate = new GregorianCalendar(yearValue, monthValue-1, 1);

    // The window must contain "#": without one the list has one element and get(1) throws
    // IndexOutOfBoundsException. myTokenizer trims both parts.
    ArrayList policyInfo = myTokenizer(policy, "#");
    String weekDay = (String)(policyInfo.get(1));
    String timeInfo = (String)(policyInfo.get(0));
    // Daily window. Only the hours of the start and end decide whether the range runs past
    // midnight.
    if (weekDay.equals("*"))
    {
      String startTime = "";
      String endTime = "";
      // indexOf > 0 needs a dash after at least one character. Without one, both times stay empty
      // and both hours stay 0.
      if ((timeInfo != null) && (timeInfo.indexOf("-") > 0))
      {
       // Text before and after the first dash: "22:00-02:00" gives "22:00" and "02:00".
       startTime = timeInfo.substring(0, timeInfo.indexOf("-"));
       endTime = timeInfo.substring(timeInfo.indexOf("-") + 1, timeInfo.length());
      }
      int sT = 0, eT = 0;
      if ((startTime != null) && (startTime.indexOf(":") > 0))
      {
        // Only the text before the first colon is parsed; a non-numeric hour throws
        // NumberFormatException here, which this method does not catch.
        sT = Integer.parseInt(startTime.substring(0, startTime.indexOf(":")));
      }
      if ((endTime != null) && (endTime.indexOf(":") > 0))
      {
        eT = Integer.parseInt(endTime.substring(0, endTime.indexOf(":")));
      }

  // a start hour after the end hour means the range wraps past midnight
  if(sT <= eT)
        return checkTime(timeInfo, hour, min);
      else
      {
        // check if it fits between starttime and 23hr 59min
        // and if not check between 0hr 0min and endtime
        String startT = startTime +"-23:59", eT2 = "00:00-"+endTime;
        // Example "22:00-02:00#*": sT = 22 and eT = 2, so the halves 22:00-23:59 and 00:00-02:00
        // are tried. 23:15 passes the first half, 01:30 the second, and 12:00 neither. When both
        // fail, control falls to the weekday tests below, which "*" cannot pass, and ends at
        // return false.
        boolean B = checkTime(startT, hour, min);
        if(B) // its almost like its a single day match. we donno of next day's info
          return true;
        else
        {
          B = checkTime(eT2, hour, min);
          if(B) // its almost like its a single day match. we donno of next day's info
            return true;
        }
      }
    }
    else if(weekDay.equalsIgnoreCase("LDM"))
    {
      // it's the last day of the month
      if(dayValue == systemDate.getActualMaximum(Calendar.DAY_OF_MONTH)) 
      {
        // getActualMaximum gives the real length of the month, so LDM matches day 30 in a 30-day
        // month and day 29 in a leap-year February.
        return checkTime(timeInfo, hour, min);
      }
      else
      {
        return false;
      }
    }
    else if(weekDay.equalsIgnoreCase("FDM"))
    {
      // it's the first day of the month
      if(dayValue == 1) 
      {
        // FDM needs no calendar: it matches day 1 of any month, with the window's time range
        // checked as usual.
        return checkTime(timeInfo, hour, min);
      }
      else
      {
        return false;
      }
    }
      // The full date, used to read the weekday. It is reached for every spec other than *, LDM
      // and FDM, and for a daily window whose wrapped halves both failed.
      GregorianCalendar sysDate = new GregorianCalendar(yearValue, monthValue-1, dayValue);
      // Weekday names are compared case-insensitively with the three-letter English forms sun to
      // sat; any other text goes on to the date test.
      if ( (weekDay.equalsIgnoreCase("sun") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY )  ||
        (weekDay.equalsIgnoreCase("mon") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ) ||
        (weekDay.equalsIgnoreCase("tue") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY )  ||
        (weekDay.equalsIgnoreCase("wed") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY )  ||
        (weekDay.equalsIgnoreCase("thu") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY )  ||
        (weekDay.equalsIgnoreCase("fri") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY )  ||
        (weekDay.equalsIgnoreCase("sat") && sysDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY )  )
      {
        return checkTime(timeInfo, hour, min);
      }
      else if (weekDay.indexOf("/") > 1)
      {
        // A date spec needs its first "/" at index 2 or later, so its leading field must have at
        // least two characters.
        String sDate = "", eDate="";
        // A "|" splits a range into start and end dates; without one, the spec is a single date
        // used as both ends.
        if ((weekDay != null) && (weekDay.indexOf("|") > 0))
        {
          sDate = weekDay.substring(0, weekDay.indexOf("|"));
          eDate = weekDay.substring(weekDay.indexOf("|") + 1, weekDay.length());
        }
        else
        {
          // weekDay holds no "#" after the split, so indexOf returns -1 and each substring is the
          // whole spec.
          sDate = weekDay.substring(weekDay.indexOf("#") + 1, weekDay.length());
          eDate = weekDay.substring(weekDay.indexOf("#") + 1, weekDay.length());
        }
        String date = new StringBuffer().append(dayValue).append("/").append(monthValue).append("/").append(yearValue).toString();

        String startTime = "";
        String endTime = "";
        if ((timeInfo != null) && (timeInfo.indexOf("-") > 0))
        {
          startTime = timeInfo.substring(0, timeInfo.indexOf("-"));
          endTime = timeInfo.substring(timeInfo.indexOf("-") + 1, timeInfo.length());
        }
        // Parsed by the deprecated Date(String) constructor, which reads a number before a slash
        // as the month, so policy dates are month/day/year; it uses the local time zone.
        // Unparseable text throws IllegalArgumentException, which is not caught. The start date
        // takes the start time and the end date the end time, forming one continuous span:
        // "09:00-17:00#A|B" covers every moment from 09:00 on A to 17:00 on B.
        java.util.Date sDt = new java.util.Date(new StringBuffer().append(sDate).append(" ").append(startTime).toString());
        java.util.Date eDt = new java.util.Date(new StringBuffer().append(eDate).append(" ").append(endTime).toString());
        // The timestamp is rebuilt month first to match that parse; seconds are dropped, so the
        // comparison is to the minute.
        java.util.Date dt = new java.util.Date(new StringBuffer().append(monthValue).append("/").append(dayValue).append("/").append(yearValue).append(" ").append(hour).append(":").append(min).toString());
        // Both ends are inclusive.
        if(
          ( dt.after(sDt) || dt.equals(sDt) ) &&
          ( dt.before(eDt) || dt.equals(eDt) ) )
        {
          return true;
        }
      }
    return false;
  }


  /**
   * Tests whether hour:minute lies in an "HH:MM-HH:MM" range, both ends inclusive, by converting
   * all three to minutes of the day. Example "08:30-17:45": start 510, end 1065; 12:00 is 720 and
   * matches, 17:46 is 1066 and does not. A start later than the end matches nothing, which is why
   * isMatch splits wrapping daily ranges before calling here.
   */
  private boolean checkTime(String range, String hour, String min)
  {
    try
    {
      // A range without "-" leaves one element, and get(1) throws IndexOutOfBoundsException, which
      // the catch below does not take because it only handles NumberFormatException.
      ArrayList timeInfo = myTokenizer(range, "-");
      String startTime = (String)(timeInfo.get(0));
      String endTime = (String)(timeInfo.get(1));

      ArrayList startTimeInfo = myTokenizer(startTime, ":");
      int startHour = Integer.parseInt((String)(startTimeInfo.get(0)));
      int startMin = Integer.parseInt((String)(startTimeInfo.get(1)));

      ArrayList endTimeInfo = myTokenizer(endTime, ":");
      int endHour = Integer.parseInt((String)(endTimeInfo.get(0)));
      int endMin = Integer.parseInt((String)(endTimeInfo.get(1)));

      // Rejects negative hours or minutes. Values above 23 or 59 are not checked and simply raise
      // the minute count; for example, 25:00 counts as 1500.
      if ((startHour < 0) || (startMin < 0) || (endHour < 0) || (endMin < 0))
      {
        return false;
      }
      long startTimeValue = (startHour * 60) + startMin;
      long endTimeValue = (endHour * 60) + endMin;
      // Uses long arithmetic for the timestamp's minute of day; a non-numeric hour or minute lands
      // in the catch and gives false.
      long timeValue = (Integer.parseInt(hour)*60L) + Integer.parseInt(min);
      if ((timeValue < startTimeValue) || (timeValue > endTimeValue))
      {
        return false;
      }
    }
    catch(NumberFormatException ex)
    {
      // failed, so return false
      return false;
    }
    return true;
  }

  /**
   * Unlike most overloads, the timestamp comes first here. Both lookups use the flagged forms
   * keyed by the tag, with ":" + host and ":" + instance appended when present. They read
   * maintenanceDetails and unplannedMaintenanceDetails.
   */
  public boolean isItMaintenanceTime(String dateTime,String tag, String host, String instance,boolean flag)
  {
   boolean b=false;
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag, host, instance, true);
   details=getUnplannedMaintenancePeriods(tag, host, instance, true);
   ArrayList policyDetails=new ArrayList();
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
 }

/**
 * Uses the flagged lookups keyed host[:port][:instance]#tag, read from the flagged caches.
 */
public boolean isItMaintenanceTime(String tag,String dateTime, String host, String port, String instance,boolean flag)
  {
   boolean b=false;
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag, host, port, instance, true);
   details=getUnplannedMaintenancePeriods(tag,host, port, instance, true);
   ArrayList policyDetails=new ArrayList();
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
 }

  /**
   * Flagged tag-only form: both lookups use the key "#" + tag in the flagged caches, so results
   * stay apart from the flagless "#" + tag lookups.
   */
  public boolean isItMaintenanceTime(String tag,String dateTime,boolean flag)
  {
   ArrayList details=null;
   ArrayList policyList = getMaintenancePeriods(tag, true);
   details=getUnplannedMaintenancePeriods(tag, true);
   ArrayList policyDetails=new ArrayList();
   boolean b=false;
   if(policyList!=null)
   {
	policyDetails.addAll(policyList);
   } 
   if(policyDetails!=null)
   {
     if(details!=null)
	policyDetails.addAll(details);		
   }
   else
   {
     if(details!=null)
	policyDetails=details;
   } 
   if((policyDetails!=null) && (policyDetails.size()> 0))
   b=isItMaintenanceTime(dateTime, policyDetails);
   return b;
  }


  // includeTag only selects this overload; results are cached in maintenanceDetails
  public ArrayList getMaintenancePeriods(String host, boolean includeTag)
  {
    // Same exact-match lookup as the flagless single-argument overload, on the key "#" + host, but
    // cached in maintenanceDetails.
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ip = new StringBuffer().append('#').append(host).toString();
    key = ip;

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenanceDetails.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenanceDetails.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if (totalGroups[i].equals(key))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenanceDetails.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }

  }

  /**
   * Flagged lookup on one exact key: the tag, then ":" + host unless host is null or empty, then
   * ":" + instance when present. T, h, i gives "T:h:i", and T, "", i gives "T:i". No shorter forms
   * are tried, so an entry must spell the full key.
   */
  public ArrayList getMaintenancePeriods(String tag ,String host, String instance, boolean includeTag)
  {
    String key = null;
    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort = tag;
    if((host!=null) && (!host.equals("")))
    ipPort = new StringBuffer().append(tag).append(":").append(host).toString();
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	key = ipPortAndInstance; 
    }
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenanceDetails.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenanceDetails.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
        ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if (totalGroups[i].equals(key))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenanceDetails.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
  }

  /**
   * Flagged lookup on one exact key: host, then ":" + port and ":" + instance when non-empty, then
   * "#" + tag. h, 80, i, T gives "h:80:i#T"; with an empty port it is "h:i#T". A null or empty
   * port is left out here, while the flagless overloads always append it.
   */
  public ArrayList getMaintenancePeriods(String tag ,String host, String port, String instance,boolean includeTag)
  {
    String key = null;
    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort=host;
    if(port !=null && port.length()>0)
    {
    	ipPort = new StringBuffer().append(ipPort).append(":").append(port).toString();
    }
    if(instance!=null && instance.length()>0)
    {
    	String ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
    	key=new StringBuffer().append(ipPortAndInstance).append('#').append(tag).toString();
    }
    else
    {
    	key = new StringBuffer().append(ipPort).append('#').append(tag).toString();
    }

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(maintenanceDetails.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(policySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(serverSection);
    }
    if ((totalGroups == null) || (totalGroups.length == 0))
    {
      // there is no server group info, so use the default
      maintenanceData = getGroupInfo(defaultGroup);
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenanceDetails.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
    else
    {
        ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if (totalGroups[i].equals(key))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(policySection)
          {
            groupsList = maintenanceFilePointer.getValue(serverSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getGroupInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
      if (!isMatchFound)
      {
        // there is no server group info, so use the default
        maintenanceData = getGroupInfo(defaultGroup);
      }
      if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(policySection)
        {
          maintenanceDetails.put(key, maintenanceData);
        }
      }
      return maintenanceData;
    }
  }

 /**
  * Unplanned windows for a host, port and optional instance, built from the same candidates as the
  * planned three-argument overload. Matching entries of UNPLANNED_POLICY_MAPPING list unplanned
  * policy names directly, with no group level, and getUnplannedPolicyInfo expands each name. There
  * is no default fallback: no match gives an empty list.
  */
 public ArrayList getUnplannedMaintenancePeriods(String host, String port, String instance)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort = new StringBuffer().append(host).append(":").append(port).toString();
    String ip = host;
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	key = ipPortAndInstance; 
    }

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    // Reads here use the unplannedPolicySection lock rather than policySection.
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ipPort)) || ( ipPortAndInstance != null &&(totalGroups[i].equals(ipPortAndInstance))))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              // Each name from the mapping goes to getUnplannedPolicyInfo untrimmed; windows
              // shared by several names are added once.
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          // Only non-empty results are cached, as in the planned lookups.
          unplannedMaintenancePeriods.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }

  /**
   * Splits an UNPLANNED_POLICIES value into windows with StringTokenizer, which drops empty tokens
   * but keeps surrounding spaces. isMatch trims the parts it splits out, so a leading space does
   * not stop a match. Blank or missing values give null.
   */
  private ArrayList getUnplannedPolicyInfo(String policyName)
 {
   checkForUpdate();

   String result = null;
   synchronized(unplannedPolicySection)
   {
     result = maintenanceFilePointer.getValue(unplannedPolicySection, policyName);
   }

   ArrayList temp = new ArrayList();
   if ((result == null) || (result.trim().length() == 0))
   {
     return null;
   }
   else
   {
     StringTokenizer tokenizer = new StringTokenizer(result, ",");
     while(tokenizer.hasMoreTokens())
     {
       temp.add(tokenizer.nextToken());     	
     }
     return temp;
   }
 }

/**
 * Unplanned counterpart of the four-string tag lookup, with the same candidates and cache key, for
 * example "h:80:i#T".
 */
public ArrayList getUnplannedMaintenancePeriods(String tag,String host, String port, String instance)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort=null;
    if(instance!=null && instance.length()>0)
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).toString();
    }
    else
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).append('#').append(tag).toString();
    }
    String ip = new StringBuffer().append(host).append('#').append(tag).toString();
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	ipPortAndInstance=new StringBuffer().append(ipPortAndInstance).append('#').append(tag).toString();
	key = ipPortAndInstance; 
    }

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ipPort)) || ( ipPortAndInstance != null &&(totalGroups[i].equals(ipPortAndInstance))))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenancePeriods.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }

/**
 * Unplanned counterpart of the criteria lookup; candidates and key are built as in the planned
 * five-string overload.
 */
public ArrayList getUnplannedMaintenancePeriods(String tag,String host, String port, String instance,String criteria)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort=null;
    if(instance!=null && instance.length()>0)
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).toString();
    }
    else
    {
      ipPort = new StringBuffer().append(host).append(":").append(port).append('#').append(tag).append(":").append(criteria).toString();
    }
    String ip = new StringBuffer().append(host).append('#').append(tag).append(":").append(criteria).toString();
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	ipPortAndInstance=new StringBuffer().append(ipPortAndInstance).append('#').append(tag).append(":").append(criteria).toString();
	key = ipPortAndInstance; 
    }

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenancePeriods.get(key.trim()));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ipPort)) || ( ipPortAndInstance != null &&(totalGroups[i].equals(ipPortAndInstance))))
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenancePeriods.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }


/**
 * Exact-entry lookup on "#" + tag in the unplanned mapping, cached in unplannedMaintenancePeriods.
 */
public ArrayList getUnplannedMaintenancePeriods(String tag)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
  
    String ip = new StringBuffer().append('#').append(tag).toString();
    key = ip;
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) 
	)
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenancePeriods.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }

  /**
   * Trims the instance before building "#" + tag + ":" + instance, so "i " and "i" share an entry
   * and a cache slot; a null instance throws NullPointerException.
   */
  public ArrayList getUnplannedMaintenancePeriods(String tag,String instance)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section

    instance=instance.trim();
    String ip = new StringBuffer().append('#').append(tag).append(":").append(instance).toString();
    key = ip;
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenancePeriods.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
      if ((totalGroups[i].equals(ip)) || (totalGroups[i].equals(ip)) 	)
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenancePeriods.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }


/**
 * Flagged tag-only unplanned lookup on "#" + tag, cached in unplannedMaintenanceDetails.
 */
public ArrayList getUnplannedMaintenancePeriods(String tag,boolean includeTag)
  {
    String key = null;

    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    
    String ip = new StringBuffer().append('#').append(tag).toString();
    key=ip;
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenanceDetails.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(ip)) 
	)
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenanceDetails.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }

  /**
   * Unplanned counterpart of the flagged tag, host and instance lookup, using the same single
   * exact key.
   */
  public ArrayList getUnplannedMaintenancePeriods(String tag ,String host, String instance, boolean includeTag)
  {
    String key = null;
    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort = tag;
    if((host!=null) && (!host.equals("")))
    ipPort = new StringBuffer().append(tag).append(":").append(host).toString();
    String ipPortAndInstance=null;
    key = ipPort;
    if(instance !=null && instance.length()> 0)
    {
	ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
	key = ipPortAndInstance; 
    }
    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenanceDetails.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(key))) 
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenanceDetails.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }


/**
 * Unplanned counterpart of the flagged host, port, instance and tag lookup; the key is
 * host[:port][:instance]#tag.
 */
public ArrayList getUnplannedMaintenancePeriods(String tag ,String host, String port, String instance,boolean includeTag)
  {
    String key = null;
    checkForUpdate();

    // check if the ip address or ip:port or ip:port:instance is specified in the that section
    String ipPort=host;
    if(port !=null && port.length()>0)
    {
    	ipPort = new StringBuffer().append(ipPort).append(":").append(port).toString();
    }
    if(instance!=null && instance.length()>0)
    {
    	String ipPortAndInstance = new StringBuffer().append(ipPort).append(":").append(instance).toString();
    	key=new StringBuffer().append(ipPortAndInstance).append('#').append(tag).toString();
    }
    else
    {
    	key = new StringBuffer().append(ipPort).append('#').append(tag).toString();
    }

    // check here itself, dont even proceed further
    ArrayList maintenanceData = (ArrayList)(unplannedMaintenanceDetails.get(key));
    if ((maintenanceData != null) && (maintenanceData.size() > 0))
    {
      return maintenanceData;
    }

    String[] totalGroups = null;
    synchronized(unplannedPolicySection)
    {
      totalGroups = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
    }
     
      ArrayList policiesList = null;

      int totalGroupCount = totalGroups.length;
      // there is a definition, so check if host/ipaddr is matching
      boolean isMatchFound = false;
      maintenanceData = new ArrayList();

      for (int i=0; i<totalGroupCount; i++)
      {
        if ((totalGroups[i].equals(key))) 
        {
          isMatchFound = true;
          String groupsList = null;
          synchronized(unplannedPolicySection)
          {
            groupsList = maintenanceFilePointer.getValue(unplannedPolicyMappingSection, totalGroups[i]);
          }
          if ((groupsList == null) || (groupsList.length()== 0))
          {
            // group info not found, so continue
          }
          else
          {
            StringTokenizer stk1 = new StringTokenizer(groupsList, ",");
            while (stk1.hasMoreTokens())
            {
              policiesList = getUnplannedPolicyInfo(stk1.nextToken());
              if (policiesList != null)
              {
                int policiesCount = policiesList.size();
                for (int l=0; l<policiesCount; l++)
                {
                  String tempMsg = (String)(policiesList.get(l));
                  if (!maintenanceData.contains(tempMsg))
                  {
                    maintenanceData.add(tempMsg);
                  }
                }
              }
            }
          }
        }
      }
       if ((maintenanceData != null) && (maintenanceData.size() > 0))
      {
        synchronized(unplannedPolicySection)
        {
          unplannedMaintenanceDetails.put(key, maintenanceData);
        }    	
      }
      return maintenanceData;
    }
  
 }
