/*
 * Wraps the eg_aggregate.ini file of an agent or manager configuration directory and answers many
 * lookups over its subjects, mostly by scanning the key list of one subject and splitting keys or
 * values on '#', ':', '|' or ','. Each read path first calls checkForUpdate, which compares the
 * file's current timestamp and size with a stored snapshot and, when either differs, replaces
 * aggregateFilePtr with a freshly loaded IniFile. Most accesses to aggregateFilePtr hold the
 * monitor of the aggComponent string constant, so all instances share one lock. Edits go through
 * setValue, deleteValue and deleteSubject and are followed by saveFile, which writes the file and
 * calls init to take a new snapshot. Several methods also read other files in the same directory
 * (eg_tests.ini, eg_agents.ini, eg_external.ini, eg_ui.ini, eg_topology.ini), and a few build SQL
 * DDL for per-type data tables.
 */
package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class EgAggregateInfo
{
  /**
   * Either "manager" (any case), which selects the manager config dir and creates egser and specs,
   * or anything else, which selects the agent config dir; lastModified and lastSize separately
   * test it against "agent".
   */
  private String entity     = null;
  private String aggregateFileName  = null;
  private String topoFileName = null;
  /**
   * Used for the timestamp and size only when entity is "agent"; init recreates it if it is null.
   */
  private File aggregateFile   = null;
  /**
   * The loaded copy of eg_aggregate.ini that every lookup reads; checkForUpdate, init and saveFile
   * replace it as a whole, so it reflects the last version of the file that was detected.
   */
  private IniFile aggregateFilePtr    = null;
  /**
   * lastModifiedTime and lastSize form the snapshot of the file version currently loaded into
   * aggregateFilePtr; checkForUpdate compares fresh readings against it.
   */
  public long lastModifiedTime    = 0;
  public long lastSize            = 0;
  /**
   * newTime and length hold the latest readings taken inside checkForUpdate; init sets them equal
   * to the snapshot.
   */
  public long newTime             = 0;
  public long length              = 0;
  /**
   * Subject (section) names looked up in eg_aggregate.ini by the methods below.
   */
  public static final String aggTest  = "AGGREGATE_TEST";
  public static final String preDefinedAggTest = "PRE_DEFINED_AGGREGATE_TEST";
  public static final String aggFunction  = "AGGREGATE_FUNCTION";
  public static final String groupFunction = "GROUP_FUNCTIONS";
  /**
   * Besides naming the AGGREGATE_COMPONENTS subject, this constant is the monitor for the
   * synchronized blocks of the class; as an interned string literal it is one object for all
   * instances, so loads, reads and writes across instances are serialized.
   */
  public static final String aggComponent = "AGGREGATE_COMPONENTS";
  public static final String compTypeMapping = "COMPONENT_TYPE_MAPPING";
  public static final String testInfoExclude = "AGGREGATE_TEST_INFOS_EXCLUDED";
  public static final String aggType  = "AGGREGATE_TYPES";
  public static final String NO_AGGREGATE_SUPPORT_TYPES  = "NO_AGGREGATE_SUPPORT_TYPES";
  public static final String columnNameMapping = "COLUMN_NAME_MAPPING";
  public static final String componentMetricView = "COMPONENT_METRIC_VIEW";
  public static final String siteSupport = "SITE_SUPPORT";
  public static final String compAssociation = "COMPONENT_ASSOCIATION";
  public static final String siteAggregateTest = "SITE_AGGREGATE_TEST";
  public static final String set_zero_measure = "SET_ZERO_MEASURE";
  public static final String anchorComponent = "ANCHOR_COMPONENT";
  public static final String ANCHOR_COMPONENT_SETTINGS = "ANCHOR_COMPONENT_SETTINGS";
  public static final String COMPARISON = "COMPARISON";

  /**
   * Used as a plain prefix for every config file name, so the file names only resolve inside the
   * directory when the value ends with a separator.
   */
  public String configDir = null;
  /**
   * Created only for the manager entity; on any other instance egser and specs stay null, so
   * methods that call them (server relevance, DB components, template and test filters) need a
   * manager instance.
   */
  private EgServicesInfo egser = null;
  private EgSpecsInfo specs  = null;
  
  /**
   * Static cache shared by all instances and handed out directly by getPreDefinedAggregateTests;
   * on a super manager it is filled once and then reused.
   */
  public static  Vector preDefinedAggregateTests = new Vector();

  /**
   * Builds both file paths from the chosen config directory, takes a first timestamp and size
   * snapshot and loads the file; init then repeats the snapshot and load under the lock.
   */
  public EgAggregateInfo(String entity)
  {
    this.entity       = entity;

    if(this.entity.equalsIgnoreCase("manager"))
    {
      this.configDir    = EgConfigInfo.egMgrConfigDir;
      egser=new EgServicesInfo("manager");
      specs=new EgSpecsInfo("manager");
    }
    else
    {
      this.configDir = EgConfigInfo.egAgentConfigDir;
    }
    // The aggregate and topology paths are the config dir with the bare file name appended.
    this.aggregateFileName = new String(new StringBuffer().append(this.configDir).append("eg_aggregate.ini").toString());
    this.topoFileName      = new String(new StringBuffer().append(this.configDir).append("eg_topology.ini").toString());
    this.aggregateFile     = new File(aggregateFileName);
    this.lastModifiedTime  = lastModified();
    this.lastSize          = lastSize();
    this.aggregateFilePtr  = new IniFile(aggregateFileName);
 
    init();
  }

  /**
   * Defaults to the agent configuration.
   */
  public EgAggregateInfo()
  {
    this("agent");
  }

  /**
   * For the "agent" entity the timestamp comes straight from the File; every other entity, manager
   * included, gets it from IniFile.getLastModified on the same path.
   */
  public long lastModified()
  {
    if(this.entity.equalsIgnoreCase("agent"))
    {
      return aggregateFile.lastModified();
    }
    else
    {
      return IniFile.getLastModified(aggregateFileName);
    }
  }

  /**
   * Same split as lastModified: File.length for "agent", IniFile.getLastSize for everything else.
   */
  public long lastSize()
  {
    if(this.entity.equalsIgnoreCase("agent"))
    {
      return aggregateFile.length();
    }
    else
    {
      return IniFile.getLastSize(aggregateFileName);
    }
  }

  /**
   * Double-checked reload: a cheap comparison outside the lock, then a second reading inside it,
   * so when several threads notice the same change only the first reloads and the others find the
   * refreshed snapshot and return false. Returns true only to the caller that replaced
   * aggregateFilePtr.
   */
  public boolean checkForUpdate()
  {
    long lastModifiedTime  = lastModified();
    long lastSize          = lastSize();
    
    // Either a different timestamp or a different size is enough to count as a change.
    if(lastModifiedTime != this.lastModifiedTime
      || lastSize != this.length)
    {
      synchronized(aggComponent)
      {
        // Fresh readings are taken again because another thread may have reloaded between the
        // first check and acquiring the lock.
        this.newTime  = lastModified();
        this.length   = lastSize();
        if(this.newTime != this.lastModifiedTime
          || this.lastSize != this.length)
        {
          this.lastModifiedTime = this.newTime;
          this.lastSize     = this.length;
          // The previous IniFile object is dropped, so anything set on it and not yet saved is no
          // longer seen by later reads.
          this.aggregateFilePtr = new IniFile(aggregateFileName);
          return true;
        }
        else
        {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Resets the snapshot to the file's current state and reloads it; afterwards stored and current
   * readings match, so checkForUpdate reports no change until the file is modified again.
   */
  public void init()
  {
    synchronized(aggComponent)
    {
      if(this.aggregateFile == null)
      {
        this.aggregateFile  = new File(aggregateFileName);
      }
      this.lastModifiedTime = lastModified();
      this.lastSize         = lastSize();
      this.newTime          = lastModifiedTime;
      this.length           = lastSize;
      this.aggregateFilePtr = new IniFile(aggregateFileName);
    }
  }

  /**
   * The two-argument form always checks for a newer file first.
   */
  public String getValue(String subject, String classname)
  {
    return getValue(subject, classname, true);
  }

  /**
   * Callers that have just run checkForUpdate pass false to skip a second timestamp and size read.
   */
  public String getValue(String subject, String classname, boolean needToCheckUpdate)
  {
    if(needToCheckUpdate)
      checkForUpdate();
    String value = null;

    synchronized(aggComponent)
    {
      value = this.aggregateFilePtr.getValue(subject, classname);
    }
    return value;
  }

  /**
   * No update check is made, so the change goes into the currently loaded aggregateFilePtr; the
   * callers in this class follow their edits with saveFile.
   */
  public boolean setValue(String subject, String classname, String value)
  {
    boolean status = false;
    synchronized(aggComponent)
    {
      status = this.aggregateFilePtr.setValue(subject, classname, value);
    }
    return status;
  }

  public void deleteSubject(String subject)
  {
    synchronized(aggComponent)
    {
      this.aggregateFilePtr.deleteSubject(subject);
    }
  }

  public void deleteValue(String subject, String classname)
  {

    synchronized(aggComponent)
    {
      this.aggregateFilePtr.deleteValue(subject,classname);
    }
  }

  /**
   * Key names of a subject after an update check; several methods below rely on index i here
   * naming the same entry as index i of getAllValues for that subject.
   */
  public String[] getVariables(String subject)
  {
    checkForUpdate();
    String variables[] = null;
    synchronized(aggComponent)
    {
      variables = this.aggregateFilePtr.getVariables(subject);
    }
    return variables;
  }

  /**
   * The boolean parameter is ignored; true is always passed to IniFile.getVariables, which returns
   * a Vector here.
   */
  public Vector getVariables(String subject,boolean dummy)
  {
    checkForUpdate();
    Vector varInfo = null;
    synchronized(aggComponent)
    {
      varInfo = this.aggregateFilePtr.getVariables(subject,true);
    }
    return varInfo;
  }

  /**
   * Passes true to IniFile.getAllValues, unlike the direct one-argument getAllValues calls used
   * elsewhere in the class.
   */
  public Vector getAllValues(String subject)
  {
    checkForUpdate();
    Vector allInfo = null;
       synchronized(aggComponent)
    {
      allInfo = this.aggregateFilePtr.getAllValues(subject,true);
    }
    return allInfo;
  }

  /**
   * The write runs under the lock, then init takes a new snapshot so that the change just written
   * is not treated as an external update and reloaded on the next read.
   */
  public void saveFile()
  {
    synchronized(aggComponent)
    {
      this.aggregateFilePtr.saveFile();
    }
    init();
  }

  /**
   * Finds the first "Function" key (any case) under GROUP_FUNCTIONS, splits its value on commas,
   * drops the entry "pct" and returns the rest sorted; e.g. "max,pct,avg,min" gives [avg, max,
   * min]. Returns null when the key is absent and an empty array when "pct" was the only entry.
   */
  public String[] getGroupFunctions()
  {
    checkForUpdate();
    String[] groupFunctions = null;
    String[] vars = getVariables(groupFunction);

    Vector allValues = null;
    synchronized(aggComponent)
    {
      allValues = this.aggregateFilePtr.getAllValues(groupFunction);
    }
    
    if(vars != null && vars.length > 0)
    {
      for(int i = 0; i< vars.length; i++)
      {
        if(vars[i].equalsIgnoreCase("Function"))
        {
          // The value is taken by position, relying on getVariables and getAllValues listing the
          // subject's entries in the same order.
          String funcs = (String) allValues.get(i);
          Vector funcInfo = new Vector();
          StringTokenizer stFuncs = new StringTokenizer(funcs, ",");
          while(stFuncs.hasMoreTokens())
          {
            String tmp = stFuncs.nextToken();
            if(!tmp.equals("pct"))
              funcInfo.add(tmp);
          }
          groupFunctions = new String[funcInfo.size()];
          funcInfo.copyInto(groupFunctions);
          // Only the first matching key is used.
          break;
        }
      }
      if (groupFunctions!=null && groupFunctions.length>0)
        Arrays.sort(groupFunctions);
    }
    return groupFunctions;
  }

  /**
   * Case-insensitive lookup of an AGGREGATE_TEST key that returns its value by position; null when
   * no key matches.
   */
  public String getTestName(String testName)
  {
    checkForUpdate();
    String aggTestName = null;
    String[] vars = getVariables(aggTest);

    Vector allValues = null;
    synchronized(aggComponent)
    {
      allValues = this.aggregateFilePtr.getAllValues(aggTest);
    }
    if(vars != null && vars.length > 0)
    {
      for( int i = 0; i< vars.length; i++)
      {
        if(vars[i].equalsIgnoreCase(testName))
        {
          aggTestName = (String) allValues.get(i);
          return aggTestName;
        }
      }
    }
    return aggTestName;
  }

  /**
   * Collects the values of AGGREGATE_FUNCTION keys that begin with metric followed by ':'; null
   * when the subject has no keys, an empty Vector when none match.
   */
  public Vector getMeasurementsName(String metric)
  {
    Vector aggTestFuncs = null;
    checkForUpdate();
    String[] vars    = getVariables(aggFunction);

    Vector allValues = null;
    synchronized(aggComponent)
    {
      allValues = this.aggregateFilePtr.getAllValues(aggFunction);
    }
    if(vars != null && vars.length > 0)
    {
      aggTestFuncs = new Vector();
      for( int i = 0; i< vars.length; i++)
      {
        if(vars[i].startsWith(new StringBuffer().append(metric).append(":").toString()))
        {
          aggTestFuncs.add((String)allValues.get(i));
        }
      }
    }
    return aggTestFuncs;
  }
  
  /**
   * Linear scan for the smallest element; every element must be a Double, and an empty list yields
   * 0.0 rather than null.
   */
  public Double getMinValue(ArrayList measureData)
  {
    double minValue=0;
    if (measureData.size() > 0) 
    { 
    	minValue = ((Double)measureData.get(0)).doubleValue(); 
      for (int j=1; j<measureData.size(); j++) 
      { 
        double temp = ((Double)measureData.get(j)).doubleValue(); 
        if (minValue > temp) 
      	minValue = temp; 
      } 
    }
    return  new Double(minValue);
  }

  /**
   * Filters all server types from egser by specs.isTestRelevantForServer and returns them sorted;
   * an empty Vector when none qualify. Needs a manager instance.
   */
  public Vector getServerTypeRelevantForTest(String testName)
  {
    Vector relevantServers=new Vector();
    
    String[] allservertypes=egser.getAllServerTypes();
    
    if (allservertypes!=null && allservertypes.length>0)
    {
      for (int j=0;j<allservertypes.length;j++)
      {
        if(specs.isTestRelevantForServer(allservertypes[j],testName))
        {
          relevantServers.add(allservertypes[j]);
        }
      }
    }
    Collections.sort(relevantServers);
    return relevantServers;
  }

  /**This method is used to manage a component after it is unmanaged
   * @return true - associated, given component is managed again.
   *         false - component is not managed(already managed or Unmanaged)
   **/
  public boolean manageAggregateComponent(String compInfo)
  {
    // compInfo needs at least two ':' with the first one not at position 0, e.g. "a:b:c";
    // otherwise nothing is changed and the file is not saved.
    boolean manage = false;
    int ind = compInfo.indexOf(":");
    if(compInfo.indexOf(":") > 0 && compInfo.lastIndexOf(":") > ind)
    {
      String[] aggComp = getVariables(aggComponent);
      for(int j = 0; j < aggComp.length; j++)
      {
        String comp = aggComp[j];
        String status = "";
        // Now show only those components whose state was earlier unmanaged
        if(comp.startsWith("#Unmanage") && comp.lastIndexOf("#") > 0 && compInfo.equals(comp.substring(comp.indexOf("|") + 1, comp.lastIndexOf("#"))))
        {
          // Changing #Unmanage|AggComp#Server:Instance ---> AggComp#Server:Instance
          setValue(aggComponent, comp.substring(comp.indexOf("|") + 1), "associated");
          // The new key is written before the old one is deleted; every matching key is handled,
          // and the file is saved whenever compInfo is well formed, even if none matched.
          deleteValue(aggComponent, comp);
          manage = true;
        }
      }
      saveFile();
    }
    return manage;
  }

  /**
   * Returns AGGREGATE_COMPONENTS entries whose key starts with "dbServerName:dbOraName" and whose
   * member part names a relevant instance, formatted into quoted, comma-separated batches by
   * getCommaSepStrings. The instances list passed in is modified: entries for which
   * specs.isTestRelevantForServer fails with compType are removed from it.
   */
  public List getComponentsForDb(String dbServerName, String dbOraName ,String compType, List instances){
    List comp = new ArrayList();
    List associatedComp = new ArrayList();
    boolean isHostLevel = false;
    // For component types listed by egser.getHostSysTest the member part has no database instance
    // field, so "NULL" is written in its place.
    if(egser.getHostSysTest().contains(compType))
    {
      isHostLevel = true;
    }
    int instanceSize = instances.size();

    String compName = new StringBuffer().append(dbServerName).append(":").append(dbOraName).toString();
    // An empty list is returned when no instances are given or none survive the relevance filter.
    if(instances != null && instanceSize > 0){
      ListIterator li = instances.listIterator();
      while(li.hasNext()){
        String checkInst = (String) li.next();
        if(!specs.isTestRelevantForServer(checkInst, compType))
          li.remove();
      }
    
      if(instances == null || instances.size() <= 0)
        return comp;
        
      String[] aggComps = getVariables(aggComponent);
      if(aggComps != null && aggComps.length > 0){
        String aggDbInst = new String();
        String aggServer = new String();
        String aggComp =  new String();
        for(int i = 0; i< aggComps.length; i++){
          aggComp = aggComps[i];
            if(aggComp.startsWith(compName))
            {
              // The part after the first '#' is split on ':' as "<instance>:<server>[:<db>]"; e.g.
              // "s:o#inst:host:db" with inst in instances gives "host:db", or "host:NULL" for
              // host-level types.
              StringTokenizer st = new StringTokenizer(aggComp,"#");
              st.nextToken();
              String agComps = st.nextToken();
              StringTokenizer stnew = new StringTokenizer(agComps, ":");
              String temp = stnew.nextToken();
              if(instances.contains(temp))
              {
                if(isHostLevel)
                {
                  aggServer  = stnew.nextToken();
                  aggDbInst  = "NULL";
                }  
                else
                {
                  aggServer  = stnew.nextToken();
                  aggDbInst  = stnew.nextToken();
                }
                comp.add(new StringBuffer().append(aggServer).append(":").append(aggDbInst).toString());
              }
            }
        }
      }
      associatedComp = getCommaSepStrings(comp);
    }
    return associatedComp;
  }

  
   /**
    * Wraps each string in single quotes and joins them with commas into batches of at most
    * MAX_WORDS entries, read from MAX_WORDS_IN_CLAUSE in eg_tests.ini; a missing, unparsable or
    * non-positive setting means 50. With ["a","b","c"] and a limit of 2 the result is ["'a','b'",
    * "'c'"]; an empty input gives an empty list.
    */
   public List getCommaSepStrings(List str){
    String wordsPerClause = "50";
    int words = 50;
    try{
      IniFile eg_tests_info = new IniFile(new StringBuffer().append(configDir).append("eg_tests.ini").toString());
      wordsPerClause = eg_tests_info.getValue("MAX_WORDS_IN_CLAUSE","MAX_WORDS");
      if(wordsPerClause != null && wordsPerClause.length() > 0)
        words = Integer.parseInt(wordsPerClause);
    }catch(Exception ex){
      wordsPerClause = "50";
      words = 50;
    }
    if(words < 1)
      words = 50;
    List associatedComp = new ArrayList();
    int strSize = str.size();
    String comma = ",";
    String s;
    int counter = 0;
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < strSize; i++)
    {
      counter++;
      s = (String) str.get(i);
      sb.append("'");
      sb.append(s);
      sb.append("'");
      sb.append(comma);
      // A batch is closed when it reaches the limit or at the last element, and its trailing comma
      // is cut off before it is stored.
      if(counter == words || i == (strSize - 1))
      {
        counter = 0;
        s = sb.toString();
        associatedComp.add(s.substring(0, s.length() - 1));
        sb = new StringBuffer();
      }
    }
    return associatedComp;
  }


  /**
   * Returns a new six-element array on each call, so callers may change it freely.
   */
  public static String[] allowedTestTypes()
  {
    String[] aggregateType = new String[6];
    aggregateType[0] = "Custom";
    aggregateType[1] = "Script/Batch File";
    aggregateType[2] = "Sql Query";
    aggregateType[3] = "Perfmon";
    aggregateType[4] = "Snmp";
    aggregateType[5] = "Jmx";
    return aggregateType;
  }

  /**
   * Adds testType under AGGREGATE_TYPES with value "yes" when it is not already a key;
   * getAggregateTypes never returns null, so saveFile runs on every call, even when nothing was
   * added.
   */
  public void setAggregateType(String testType)
  {
    Vector aggregateTypes = getAggregateTypes();
    if(aggregateTypes != null)
    {
      if(!aggregateTypes.contains(testType))
      {
        setValue(aggType,testType,"yes");
      }
      saveFile();
    }
  }

  /**
   * The TreeSet removes duplicate keys and orders them; an empty Vector, never null, when the
   * subject has no keys.
   */
  public Vector getAggregateTypes()
  {
    checkForUpdate();
    String[] variables = getVariables(aggType);

    if(variables == null || variables.length == 0)
    {
      return new Vector();
    }
    else
    {
      Set types = new TreeSet();
      types.addAll(Arrays.asList(variables));
      Vector availableTests = new Vector(types);
      Collections.sort(availableTests);
      return availableTests;
    }
  }

  /**
   * Sorted keys of NO_AGGREGATE_SUPPORT_TYPES; unlike getAggregateTypes, duplicates are kept.
   */
  public Vector getNoAggregateSupportTypes()
  {
    checkForUpdate();
    String[] variables = getVariables(NO_AGGREGATE_SUPPORT_TYPES);
    if(variables == null || variables.length == 0)
    {
      return new Vector();
    }
    else
    {      
      List types = Arrays.asList(variables);
      Vector availableTests = new Vector(types);
      Collections.sort(availableTests);
      return availableTests;
    }
  }

  /**
   * Keeps only aggregate types whose trimmed COMPONENT_TYPE_MAPPING value, or the type itself when
   * that value is empty or missing, is among the server types reported by a manager EgDiscInfo.
   * Returns an empty Vector when either list is empty.
   */
  public Vector getValidAggregateTypes()
  {
   Vector aggregateTypes      = getAggregateTypes();
   EgDiscInfo discInfo        = new EgDiscInfo("manager");
   String [] checkServerTypes = discInfo.getServerTypes();
   if(aggregateTypes == null || aggregateTypes.size() == 0 || checkServerTypes == null || checkServerTypes.length == 0)
     return new Vector();
   else
   {
     
     Vector checkTypes = new Vector(Arrays.asList(checkServerTypes));
     int size = aggregateTypes.size();
     // Walks from the end so that remove(i) does not shift entries still to be visited.
     for( int i = size-1; i>=0; i--)
     {
       String mappedType = getValue(compTypeMapping,
                                    aggregateTypes.get(i).toString(),
                                    false);
       if(mappedType != null && (mappedType = mappedType.trim()).length() > 0)
       {
         if(!checkTypes.contains(mappedType))
           aggregateTypes.remove(i);
       }
       else if(!checkTypes.contains(aggregateTypes.get(i)))
       {
         aggregateTypes.remove(i);
       }
     }
   }
   return aggregateTypes;
  }

  /**
   * Case-insensitive test of whether testType is a key under AGGREGATE_TEST; the loop keeps going
   * after a match, but the result is the same.
   */
  public boolean isAggregateTest(String testType)
  {
    boolean isAggTest = false;
    String[] defaultTests = getVariables(aggTest);
    for(int i = 0; i<defaultTests.length; i++)
    {
      if(defaultTests[i].equalsIgnoreCase(testType))
      {
        isAggTest = true;
      }
    }
    return isAggTest;
  }

  /**
   * Returns the AGGREGATE_TEST value for the key testType, after one update check.
   */
  public String getWrappedTest(String testType)
  {
    checkForUpdate();
    String aggTestName = null;
    aggTestName = getValue(aggTest,testType,false);
    return aggTestName;
  }

  /**
   * Scans managed AGGREGATE_COMPONENTS keys laid out as "<type>:<name>#..." and returns the type
   * part of the first key whose name part equals compName; e.g. "T:agg1#x" with compName "agg1"
   * gives "T".
   */
  public String getWrapperType(String compName)
  {
    String  retStr="";
    String  mappedComp="";
    String[] associatedArray = getVariables(EgAggregateInfo.aggComponent);
    
     for(int i=0; i<associatedArray.length; i++)
     {
         int ind = associatedArray[i].indexOf("#");
         if(!associatedArray[i].startsWith("#Unmanage|") && ind > -1)
         {
            mappedComp=associatedArray[i].substring(0,ind);
            int ind1=mappedComp.indexOf(":");
            retStr=mappedComp.substring(0,ind1);
            if(mappedComp.substring(ind1+1).equals(compName))
              return retStr;
         }
     }
    return retStr;
  }

  /**
   * For keys starting with wrappedComp, takes the text after the first '#' up to its first ':' and
   * collects each distinct value in first-seen order; e.g. "A:x#Srv:h:p" yields "Srv".
   */
  public ArrayList getAssociatedComponentTypes(String wrappedComp)
  {
    ArrayList associatedMembers=new ArrayList();
    String wrappedType="";
    String[] associatedArray = getVariables(EgAggregateInfo.aggComponent);
    for(int i=0; i<associatedArray.length; i++)
     {
	if (associatedArray[i].startsWith(wrappedComp))
	{
	    String wrapperComp=associatedArray[i].substring((associatedArray[i].indexOf((int)'#'))+1, associatedArray[i].length());
	    wrappedType=wrapperComp.substring(0,wrapperComp.indexOf((int)':'));
	    if (!associatedMembers.contains(wrappedType))
		 associatedMembers.add(wrappedType);
	}
     }
    return associatedMembers;
 }

  /**
   * Looks up measurement as a key of funInfo and splits its value on '#', adding a value without
   * '#' whole. Returns null for a null or empty table and an empty list when the key is absent.
   */
  public List getFunctionsForMeasurement(String measurement,Hashtable funInfo)
  {
    List measureFuncs = null;
    
    if (funInfo!=null && funInfo.size()!=0)
    {
      measureFuncs = new ArrayList();
      
      Set keys = null;
      keys = funInfo.keySet();
      Iterator it = keys.iterator();
      while(it.hasNext())
      {
        String key = (String) it.next();
        if (key.equals(measurement))
        {
          String value = (String) funInfo.get(key);
          if(value.indexOf("#") > -1)
          {
            StringTokenizer stToken = new StringTokenizer(value,"#");
            while(stToken.hasMoreTokens())
            {
              measureFuncs.add(stToken.nextToken());
            }
          }
          else
          {
            measureFuncs.add(value);
          }
        }
      }
    } 
    
    return measureFuncs;
  }
  
  /**
   * Two key layouts are handled. For compType "TT" the part before the first '#' needs at least
   * three ':'-fields, whose second and third joined by ':' must equal compName; for any other type
   * the key must start with "compType:compName". Either way the element returned is the second
   * ':'-field after the first '#', e.g. "T:n#Srv:host:port" gives "host". Null for blank arguments
   * or an empty subject.
   */
  public List getAggComp(String compType,String compName)
  {
    if(compType == null || compType.length() == 0 || compName == null || compName.length() == 0) return null;
    String[] associatedTypes = getVariables(EgAggregateInfo.aggComponent);
    
    if(associatedTypes == null || associatedTypes.length == 0) return null;
    
    List components = new ArrayList();
    boolean isTransacionTest = false;
    if(compType.equals("TT")) isTransacionTest = true;
    String aggComp           = null;
    String aggCompName       = null;
    String member            = null;
    
    String aggSite           = null;
    String aggHost           = null;
    String aggApp            = null;

    String dispName          = null;
    String compName1         = new StringBuffer().append(compType).append(":").append(compName).toString();
    if(isTransacionTest)
    {
      StringTokenizer st      = null;
      StringTokenizer stnew   = null;
      for(int i = 0; i<associatedTypes.length; i++)
      {
        aggComp = associatedTypes[i];
        st            = new StringTokenizer(aggComp, "#");
        member        = st.nextToken();
        stnew         = new StringTokenizer(member, ":");
        // Keys with fewer than three fields are skipped instead of failing on nextToken.
        if(stnew.countTokens() < 3) continue;
        aggSite       = stnew.nextToken();
        aggHost       = stnew.nextToken();
        aggApp        = stnew.nextToken();
        dispName      = new StringBuffer().append(aggHost).append(":").append(aggApp).toString();
        if(dispName.equals(compName))
        {
          aggCompName = st.nextToken();
          stnew       = new StringTokenizer(aggCompName, ":");
          stnew.nextToken();
          aggCompName = stnew.nextToken();
          components.add(aggCompName);
        }
      }
    }
    else
    {
      StringTokenizer stnew = null;
      for(int i = 0; i<associatedTypes.length; i++)
      {
        if(associatedTypes[i].startsWith(compName1))
        {
          aggComp   = associatedTypes[i];
          StringTokenizer st = new StringTokenizer(aggComp, "#");
          member    = st.nextToken();
          aggCompName = st.nextToken();
          stnew     = new StringTokenizer(aggCompName, ":");
          stnew.nextToken();
          aggCompName = stnew.nextToken();
          components.add(aggCompName);
        }
      }
    }
    return components;
  }
  
  /**
   * Looks under AGGREGATE_TEST_INFOS_EXCLUDED for keys starting with testType whose part before
   * '#' reads "<x>:<type>:<component>:<display>", and when "component:display" equals cmpNm
   * delegates to getAggComp with that type. When the subject is empty, nothing matches or the
   * match yields no components, it falls back to getAggComp("TT", cmpNm). Null for blank
   * arguments.
   */
  public List getAggregateComponents(String testType,String cmpNm)
  {
    List aggregateComponents = new ArrayList();
    if(testType == null || testType.length() == 0 || cmpNm == null || cmpNm.length() == 0)return null;
    else
    {
      String[] associatedComp = getVariables(EgAggregateInfo.testInfoExclude);
      if(associatedComp == null || associatedComp.length == 0) return getAggComp("TT",cmpNm);
      
      String member = null;
      String dispName = null;
      String component = null;
      String compType = null;
      StringTokenizer st = null;
      StringTokenizer stnew = null;
      String actComp = null;
      for(int i = 0; i< associatedComp.length; i++)
      {
        if(associatedComp[i].startsWith(testType))
        {          
          actComp        = associatedComp[i];          
          st             = new StringTokenizer(actComp, "#");
          member         = st.nextToken();
          stnew          = new StringTokenizer(member, ":");
          stnew.nextToken();
          compType       = stnew.nextToken();
          component      = stnew.nextToken();
          dispName       = stnew.nextToken();
          dispName       = new StringBuffer().append(component).append(":").append(dispName).toString();
          if(dispName.equals(cmpNm))
          {
            aggregateComponents = getAggComp(compType,dispName);
            break;
          }
        }
      }
      if ((aggregateComponents == null) || (aggregateComponents.size() == 0))
      {
      	aggregateComponents = getAggComp("TT",cmpNm);
      }

    }
    return aggregateComponents;
  }

  /**
   * Returns the text after the first '#' for every AGGREGATE_TEST_INFOS_EXCLUDED key that starts
   * with aggComp and whose third and fourth ':'-fields before '#', joined by ':', equal testInfo;
   * e.g. "a:b:c:d#info" with testInfo "c:d" yields "info". Null when the subject is empty.
   */
  public List getComponentsInfo(String aggComp,String testInfo)
  {
    String[] associatedComp = getVariables(EgAggregateInfo.testInfoExclude);

    if(associatedComp == null || associatedComp.length == 0) return null;

    List components = new ArrayList();
    String component = null;
    String typeComp = null;
    String compInfo = null;
    StringTokenizer st = null;
    StringTokenizer stnew = null;
    String comp = null;
    String inst = null;
    String dispName = null;

    for(int i = 0; i< associatedComp.length; i++)
    {
      if(associatedComp[i].startsWith(aggComp))
      {
        component = associatedComp[i];
        st        = new StringTokenizer(component, "#");
        typeComp  = st.nextToken();
        compInfo  = st.nextToken();

        stnew      = new StringTokenizer(typeComp, ":");
        stnew.nextToken();
        stnew.nextToken();
        comp       = stnew.nextToken();
        inst       = stnew.nextToken();
        dispName   = new StringBuffer().append(comp).append(":").append(inst).toString();
        if(dispName.equals(testInfo))
        {
          components.add(compInfo);
        }
      }
    }
    return components;
  }

  /**
   * Numeric "Factor" of GROUP_FUNCTIONS; a missing, empty or non-numeric value gives 2.
   */
  public long getMeasureFactor()
  {
    checkForUpdate();
    String factor = getValue(groupFunction,"Factor",false);
    long value  = 2;

    if(factor != null && factor.length() != 0)
    {
      try
      {
        value = Long.parseLong(factor);
      }
      catch(NumberFormatException nfe)
      {
        value = 2;
      }
      catch(Exception e)
      {
        value = 2;
      }
    }
    return value;
  }

  /**
   * "MeasurePeriod" of GROUP_FUNCTIONS split on commas, in file order; an empty list when unset.
   */
  public final List getMeasurePeriod()
  {
    checkForUpdate();
    List measurePeriod = new ArrayList();
    String period      = getValue(groupFunction, "MeasurePeriod", false);

    if(period != null && period.length() > 0)
    {
      StringTokenizer stPer = new StringTokenizer(period, ",");
      while(stPer.hasMoreTokens())
      {
        measurePeriod.add(stPer.nextToken());
      }
    }
    return measurePeriod;
  }
  
  /**
   * Managed AGGREGATE_COMPONENTS keys with everything from their last ':' removed, e.g.
   * "A:g#Srv:h:80" becomes "A:g#Srv:h"; unmanaged keys are skipped, and null is returned when the
   * subject is empty.
   */
  public List getAssociatedComponent()
  {
    checkForUpdate();
    List measuredPath = new ArrayList();
    String[] associatedComp = getVariables(EgAggregateInfo.aggComponent);
    if(associatedComp == null || associatedComp.length == 0) return null;
    for(int i = 0; i<associatedComp.length; i++)
    {
      String component = associatedComp[i];
      component        = component.substring(0,component.lastIndexOf(":"));
      if(!component.startsWith("#Unmanage|"))
      {
        measuredPath.add(component);
      }
    }
    return measuredPath;
  }

  /**
   * Finds keys whose text before the last '#' is exactly aggComponent, unmanaged keys excluded,
   * and returns the text after the last '#'. With prefixRequired false only the second ':'-field
   * of that text is kept, e.g. "Srv:h:80" gives "h". Null when EgUtils.isNull rejects the name or
   * the key list, otherwise a possibly empty list.
   */
  public List getAssociatedComponents(String aggComponent,boolean prefixRequired)
  {
    List associatedComponents = null;
    if(!EgUtils.isNull(aggComponent))
    {
      String[] aggComponents = getVariables(EgAggregateInfo.aggComponent);
      if(!EgUtils.isNull(aggComponents))
      {
        associatedComponents = new ArrayList();
        String compName = null;
        String compInfo = null;
        for(int i = 0; i < aggComponents.length; i++)
        {
          compName = aggComponents[i];
          compInfo = compName.substring(0, compName.lastIndexOf("#"));
          if(!compInfo.startsWith("#Unmanage|"))
          {
            compName = aggComponents[i].substring(aggComponents[i].lastIndexOf(("#")) + 1);
            if(aggComponent.equals(compInfo))
            {
              if(prefixRequired)
              {
                associatedComponents.add(compName);
              }
              else
              {
                 String temp = compName.substring(compName.indexOf(":") + 1);
                 associatedComponents.add(temp.substring(0, temp.indexOf(":")));
              }
            }
          }
        }
      }
    }
    return associatedComponents;
  }



  /**
   * Reverse lookup: the first '#'-token of each key whose second '#'-token equals aggCompName.
   * StringTokenizer skips the empty token before a leading '#', so an unmanaged key
   * "#Unmanage|A#B" gives the tokens "Unmanage|A" and "B". Null when the subject is empty or the
   * name is blank.
   */
  public List getAssociatedAggList(String aggCompName)
  {
    List associateList = new ArrayList();
    String[] aggComps = getVariables(EgAggregateInfo.aggComponent);
    if(aggComps == null || aggComps.length == 0) return null;

    if(aggCompName == null || aggCompName.length() == 0) return null;

    StringTokenizer st = null;
    String aggComp = null;
    String agg     = null;
    String comp    = null;

    for(int i = 0; i< aggComps.length; i++)
    {
      aggComp = aggComps[i];
      st      = new StringTokenizer(aggComp, "#");
      agg     = st.nextToken();
      comp    = st.nextToken();
      if(aggCompName.equals(comp))
        associateList.add(agg);
    }

    return associateList;
  }

  /**
   * Returns the first COMPONENT_TYPE_MAPPING key whose comma-separated value contains
   * componentType exactly (case-sensitive), or null; the labelled break leaves both loops at the
   * first hit.
   */
  public String getAggregateType(String componentType)
  {
    checkForUpdate();
    String aggregateType = null;
    String[] aggTypes = getVariables(compTypeMapping);

    if(aggTypes != null && aggTypes.length > 0)
    {
      String type = null;

      label:
      for(int i = 0; i< aggTypes.length; i++)
      {
        type = getValue(compTypeMapping, aggTypes[i], false);
        StringTokenizer st = new StringTokenizer(type, ",");
        while(st.hasMoreTokens())
        {
          if(componentType.equals(st.nextToken()))
          {
            aggregateType = aggTypes[i];
            break label;
          }
        }
      }
    }
    return aggregateType;
  }

  /**
   * Reverse lookup under AGGREGATE_TEST: the first key whose value equals testName, or null for a
   * blank name or no match.
   */
  public String getRelatedAggregateTest(String testName)
  {
    checkForUpdate();
    String relatedTest = null;
    if(testName != null && testName.trim().length()>0)
    {
      boolean found = false;
      String[] vars = getVariables(aggTest);

      if(vars == null || vars.length == 0) return null;

      for(int i = 0; i< vars.length; i++)
      {
        relatedTest = getValue(aggTest, vars[i], false);

        if(relatedTest != null && relatedTest.equals(testName))
        {
          found = true;
          relatedTest = vars[i];
          break;
        }
      }

      if(found)
        return relatedTest;
      else
        return null;
    }
    else
      return null;
  }

  /**
   * Same reverse lookup as the one-argument form, returning the first AGGREGATE_TEST key whose
   * value equals testName or null; it also reads specs.getEnabledTests(mgr, false), so it needs a
   * manager instance.
   */
  public String getRelatedAggregateTest(String testName, String mgr)
  {
    checkForUpdate();
    String relatedTest = null;
    if(testName != null && testName.trim().length()>0)
    {
        ArrayList enabledList = specs.getEnabledTests(mgr, false);
      String[] vars = getVariables(aggTest);

      if(vars == null || vars.length == 0) return null;
      boolean flag = true;

      for(int i = 0; i< vars.length; i++)
      {
        relatedTest = getValue(aggTest, vars[i], false);

        if(relatedTest != null && relatedTest.equals(testName))
        {
            if (enabledList != null && enabledList.contains(vars[i]))
                flag=false;
            return vars[i];
        }
      }
    }

    return null;
  }

  /**
   * True when any AGGREGATE_COMPONENTS key begins with aggServerType; it is a plain prefix test,
   * so "App" also matches keys of "AppX".
   */
  public boolean isComponentAvailableForAggServerType(String aggServerType)
  {
    boolean available = false;
    String[] aggComps = getVariables(aggComponent);

    if(aggComps == null || aggComps.length == 0) return false;

    for(int i = 0; i < aggComps.length; i++)
    {
      if(aggComps[i].startsWith(aggServerType))
      {
        available = true;
        break;
      }
    }
    return available;
  }

   /**
    * Distinct, sorted key prefixes (text before the first '#') that start with aggCompName; for
    * unmanaged keys that prefix is empty, so they only count when aggCompName is empty. Null when
    * the subject is empty.
    */
   public ArrayList getAllAggregateComponents(String aggCompName)
  {
    ArrayList associateList = null;
    String[] aggComps = getVariables(EgAggregateInfo.aggComponent);
    String aggComp = null;
    if(!EgUtils.isNull(aggComps))
    {
      associateList = new ArrayList();
      for(int i = 0; i< aggComps.length; i++)
      {
        aggComp = aggComps[i].substring(0, aggComps[i].indexOf("#"));
        if(aggComp.startsWith(aggCompName))
        {
          if(!associateList.contains(aggComp))
          associateList.add(aggComp);
        }
      }
    }
    if(associateList != null && associateList.size() > 1)
    {
      Collections.sort(associateList);
    }
    return associateList;
  }

  /**
   * Reads one test setting from eg_agents.ini. The agent comes from eg_external.ini for the part
   * of aggComp before its first ':'; the key is "testName::aggComp" when specs says the test uses
   * a port, else "testName::<that part>". The value is split on '-', and the first token starting
   * with the property name supplies the text after its first space. "testFreq" is looked up as
   * "mCount": for "mCount 5,10", mCount returns "5" and testFreq returns "10".
   */
  public String getAggregateInformation(String aggComp, String testName, String property)
  {
    String propertyInfo = property;
    String newPropertyInfo = "";
    String newCompName = "";
    String newDiscTestName = "";
    // propertyInfo keeps the requested name so the mCount and testFreq cases can still be told
    // apart after the rename below.
    if(property != null)
    {
      if(property.equals("testFreq"))
      {
        property = "mCount";
      }
    }
    if(aggComp != null && aggComp.indexOf(":") > -1)
    {
        newCompName=aggComp.substring(0,aggComp.indexOf(":"));
        newPropertyInfo=aggComp.substring(aggComp.indexOf(":")+1);
    }
    else
        newCompName=aggComp;

    String propertyValue = null;
    String fileName = new StringBuffer().append(configDir).append("eg_agents.ini").toString();
    IniFile eg_agents_info = new IniFile(fileName);
    String agent = getAgentForAggComponent(newCompName);
    EgSpecsInfo specs = new EgSpecsInfo("manager");
    boolean displayPort = specs.isPortRelevantForTest(testName);

    if(displayPort)
       newDiscTestName = new StringBuffer().append(testName).append("::").append(aggComp).toString();
    else
       newDiscTestName = new StringBuffer().append(testName).append("::").append(newCompName).toString();
    String value = eg_agents_info.getValue(agent, newDiscTestName);
    if(value != null && !value.equals(""))
    {
      StringTokenizer st = new StringTokenizer(value, "-");
      String tmp = null;
      while(st.hasMoreTokens())
      {
        tmp = st.nextToken();
        if(tmp != null && tmp.startsWith(property))
        {
          int ind = tmp.indexOf(" ");
          if(ind > -1)
          {

            propertyValue = tmp.substring(ind+1,tmp.length());
            if(property.equals("mCount"))
            {
              if(propertyValue.indexOf(",") > -1)
              {
                if(propertyInfo.equals("mCount"))
                {
                  propertyValue = propertyValue.substring(0,propertyValue.indexOf(","));
                }
                else
                {
                  propertyValue = propertyValue.substring(propertyValue.indexOf(",") + 1);
                }
              }
            }
            if(propertyValue != null)
              propertyValue = propertyValue.trim();
          }
          // The scan stops at the first token with the prefix, even when it has no space and so
          // yields null.
          break;
        }
      }
    }
    return propertyValue;
  }

  /**
   * Agent name stored for compInfo in Test_Mapping_Section of eg_external.ini; null for a null
   * compInfo.
   */
  public String getAgentForAggComponent(String compInfo)
  {
    String agent = null;
    String configFile       = new StringBuffer().append(configDir).append("eg_external.ini").toString();
    IniFile eg_external_ini = new IniFile(configFile);
    if(compInfo != null)
      agent = eg_external_ini.getValue("Test_Mapping_Section", compInfo);
    return agent;
  }
  
  /**
   * Resolves the COLUMN_NAME_MAPPING key "aggType:testName" to a "table:column" value and asks a
   * manager EgDbInfo for the column of that measure; null when an argument is blank or the value
   * has no ':' after its first character.
   */
  public String getMemberColumnName(String aggType, String testName)
  {
   checkForUpdate();
   String columnName = null;
   if(aggType == null || aggType.equals("") || testName == null || testName.equals("")) return columnName;
   String colInfo = getValue(columnNameMapping, new StringBuffer().append(aggType).append(":").append(testName).toString(),false);
   if(colInfo != null && !colInfo.equals("") && colInfo.indexOf(":") > 0)
   {
    String tblName = colInfo.substring(0, colInfo.indexOf(":"));
    String colName = colInfo.substring(colInfo.indexOf(":") + 1);
    EgDbInfo dbInfo = new EgDbInfo("manager");
    columnName = dbInfo.getColumnForMeasure(tblName, colName);
   }
   return columnName;
  }

  /**
   * Counterpart of getAssociatedComponents for unmanaged keys "#Unmanage|<aggComp>#<member>":
   * returns each member, or only its second ':'-field when prefixRequired is false.
   */
  public List getUnmanagedAssociatedComponents(String aggComp, boolean prefixRequired)
  {
    List associatedComponents = null;
    if(!EgUtils.isNull(aggComp))
    {
      String[] aggComponents = getVariables(EgAggregateInfo.aggComponent);
      if(!EgUtils.isNull(aggComponents))
      {
        associatedComponents = new ArrayList();
        String compName = null;
        String compInfo = null;
        for(int i = 0; i < aggComponents.length; i++)
        {
          compName = aggComponents[i];
          compInfo = compName.substring(0, compName.lastIndexOf("#"));
          if(compName.startsWith(new StringBuffer().append("#Unmanage|").append(aggComp).append("#").toString().trim()))
          {
            compInfo = compInfo.substring(compInfo.indexOf("|") + 1);
            compName = aggComponents[i].substring(aggComponents[i].lastIndexOf(("#")) + 1);
            if(aggComp.equals(compInfo))
            {
              if(prefixRequired)
              {
                associatedComponents.add(compName);
              }
              else
              {
                 String temp = compName.substring(compName.indexOf(":") + 1);
                 associatedComponents.add(temp.substring(0, temp.indexOf(":")));
              }
            }
          }
        }
      }
    }
    return associatedComponents;
  }

  /**
   * Members (text after the last '#') of unmanaged keys whose name, taken from the first "Agg" in
   * the key up to the last '#', equals aggCompName.
   */
  public ArrayList getAllUnmanagedAggregateComponents(String aggCompName)
  {
    ArrayList associateList = null;
    String[] aggComps = getVariables(EgAggregateInfo.aggComponent);
    String aggComp = null;
    if(!EgUtils.isNull(aggComps))
    {
      associateList = new ArrayList();
      String aggName = null;
      for(int i = 0; i< aggComps.length; i++)
      {
        aggComp = aggComps[i].substring(0, aggComps[i].lastIndexOf("#"));
        aggName = aggComp.substring(aggComp.indexOf("Agg"));
        if(aggComp.startsWith("#Unmanage|") && aggName.equals(aggCompName))
        {
          associateList.add(aggComps[i].substring(aggComps[i].lastIndexOf("#") + 1));
        }
      }
    }
    return associateList;
  }
  /**
   * eg_ui.ini is loaded anew on every call.
   */
  public String getView()
  {
    IniFile eg_ui_ini = new IniFile(new StringBuffer().append(configDir).append("eg_ui.ini").toString(), false);
    return eg_ui_ini.getValue(componentMetricView, "AggregateComp");
  }
  /**
   * Union of getAssociatedAggList over all members, deduplicated and sorted by the TreeSet; an
   * empty list for null or empty input.
   */
  public ArrayList getAggComponentsForMembers(ArrayList members)
  {
    ArrayList associateList = null;

    TreeSet treeSet = new TreeSet();
    if(members != null && members.size() > 0)
    {
      List associatedMembers = null;
      for(int i = 0; i < members.size(); i++)
      {
        associatedMembers = getAssociatedAggList((String)members.get(i));
        if(associatedMembers != null && associatedMembers.size() != 0)
          treeSet.addAll(associatedMembers);
      }
    }
    associateList = new ArrayList(treeSet);
    return associateList;
  }
  /**
   * Site support needs a name with at least two ':' (the first not at position 0) and a
   * SITE_SUPPORT value of "yes" in any case.
   */
  public boolean isAggregateSiteSupported(String aggCompName)
  {
    checkForUpdate();
    boolean supported = false;
    String value = null;
    int ind = aggCompName.indexOf(":");
    if(aggCompName.indexOf(":") > 0 && aggCompName.lastIndexOf(":") > ind)
    {
      value = getValue(siteSupport,aggCompName,false);
      if(value != null && value.equalsIgnoreCase("yes"))
        supported = true;
    }
    return supported;
  }

  /**
   * True when aggSiteName is a key of AGG_SITE_MAP in eg_topology.ini; the topology file is loaded
   * on every call.
   */
  public boolean isAggregateSite(String aggSiteName)
  {
    boolean isSite = false;
    if(aggSiteName != null && !aggSiteName.equals(""))
    {
      IniFile topoFile = new IniFile(topoFileName, false);
      String[] topoSiteNames = null;
      topoSiteNames = topoFile.getVariables("AGG_SITE_MAP");
      if(topoSiteNames != null && topoSiteNames.length > 0)
      {
        for(int i = 0; i < topoSiteNames.length; i++)
        {
          if(topoSiteNames[i].equals(aggSiteName))
          {
            isSite = true;
            break;
          }
        }
      }
    }
    return isSite;
  }

  /**
   * SITE_SUPPORT keys whose value is "yes" in any case; null when the subject has no key list,
   * empty when none are enabled.
   */
  public ArrayList getSiteSupportedAggregateComponents()
  {
   checkForUpdate();
   ArrayList supportedAggComps = new ArrayList();
   String[] aggComps    = getVariables(siteSupport);
   if (aggComps == null) return null;
   String compName = null;
   String value = null;
   if(aggComps != null && aggComps.length > 0)
   {
     for(int i = 0; i < aggComps.length; i++)
     {
       compName = aggComps[i];
       value = getValue(siteSupport,compName,false);
       if(value != null && value.equalsIgnoreCase("yes"))
         supportedAggComps.add(compName);
     }
   }
   return supportedAggComps;
  }

/**
 * This and the next three getters each load eg_ui.ini again and read one AGGREGATE_DASHBOARD
 * value.
 */
public String getAllowedTabsForType()
    {
        IniFile obj = new IniFile(new StringBuffer().append(configDir).append("eg_ui.ini").toString(),false);
        return obj.getValue("AGGREGATE_DASHBOARD","COMPONENTTYPELINK");
    }


    public String getAllowedTabsForAggregates()
    {
        IniFile obj = new IniFile(new StringBuffer().append(configDir).append("eg_ui.ini").toString(),false);
        return obj.getValue("AGGREGATE_DASHBOARD","AGGREGATESLINK");
    }


    public String getAvailableTabs()
    {
        IniFile obj = new IniFile(new StringBuffer().append(configDir).append("eg_ui.ini").toString(),false);
        return obj.getValue("AGGREGATE_DASHBOARD","AVAILABLETABS");
    }
    
    public String getAllowedTabsForComponent()
    {
        IniFile obj = new IniFile(new StringBuffer().append(configDir).append("eg_ui.ini").toString(),false);
        return obj.getValue("AGGREGATE_DASHBOARD","COMPONENTLINK"); 
    }

  /**
   * Only constructs a manager instance, which loads the manager's eg_aggregate.ini.
   */
  public static void main(String args[])
  {
    EgAggregateInfo obj = new EgAggregateInfo("manager");
  }

  /**
   * For each key whose first '#'-token, trimmed, ends with serverType, returns the text after the
   * first ':' of the second token; e.g. "A:g:T#Srv:h:80" with serverType "T" gives "h:80". Falls
   * back to getAggComp("TT", serverType) when the subject is empty or nothing is found.
   */
  public List getManagedComponents(String serverType)
  {
    if(serverType == null || serverType.length() == 0) return null;
    List aggComponents = new ArrayList();
    String[] comps = getVariables(aggComponent);
    if(comps == null || comps.length == 0) return getAggComp("TT",serverType);

    StringTokenizer st = null;
    String tmpStr = null;
    String compServerType = null;
    String mangComp = null;
    int pos = 0;
    for(int i = 0; i<comps.length; i++)
    {
      st = new StringTokenizer(comps[i], "#");
      tmpStr = st.nextToken();
      compServerType = tmpStr;
      if(compServerType.trim().endsWith(serverType))
      {
        mangComp = st.nextToken();
        pos      = mangComp.indexOf(":");
        mangComp = mangComp.substring(pos+1);
        aggComponents.add(mangComp);
      }
    }
    if(aggComponents == null || aggComponents.size() == 0)
      aggComponents = getAggComp("TT",serverType);

    return aggComponents;
  }

  /**
   * Finds the value of a command-line style parameter for aggComp across the agents EgExternalInfo
   * returns. The server is the text before the first ':' of aggComp, the site the text between its
   * first and last ':', the instance everything after the first ':'. For each agent the
   * eg_agents.ini keys type:server:instance, type:server:site, type::instance and type::site are
   * tried in that order; the matched value is parsed by getParameterList and the entry after the
   * flag is taken, so a later agent with a match overrides an earlier one.
   */
  public String getParameterValue(String comp_type,String aggComp,String paraName)
   {
     String value=null;
     EgExternalInfo extinfo=new EgExternalInfo("manager");
     String comp_type1=comp_type;
     String serverName=aggComp.substring(0,aggComp.indexOf(":"));
     String maccName="";
		 try
		 {
     	maccName=aggComp.substring(aggComp.indexOf(":")+1, aggComp.lastIndexOf(":"));
		 }
		 catch(StringIndexOutOfBoundsException sioe)
		 {
			System.out.println("EgAggregateInfo.getParameterValue component    "+aggComp);
		 }
     String siteName=aggComp.substring(aggComp.indexOf(":")+1, aggComp.lastIndexOf(":"));
     String instanceName=aggComp.substring(aggComp.indexOf(":")+1, aggComp.length());
     List agents=extinfo.getAgentsFor(comp_type1, serverName, siteName);
     // This path always points into the manager configuration of the install directory, not
     // configDir.
     String fileName=EgInstallInfo.getInstallDir()+"/manager/config/"+"eg_agents.ini";
     IniFile eg_agents_info=new IniFile(fileName);
     for(int i=0;i<agents.size();i++)
     {
        String propValue=null;
        String[] var_arr=eg_agents_info.getVariables((String)agents.get(i));
        String key1=comp_type1+":"+serverName+":"+instanceName;
        String key2=comp_type1+":"+serverName+":"+siteName;
        String key3=comp_type1+"::"+instanceName;
        String key4=comp_type1+"::"+siteName;
        String match_key="";
        List prop=Arrays.asList(var_arr);
        if (prop.contains(key1))
          match_key=key1;
        else if (prop.contains(key2))
          match_key=key2;
        else if (prop.contains(key3))
          match_key=key3;
        else if (prop.contains(key4))
          match_key=key4;
        if(!match_key.equalsIgnoreCase(""))
        {
          propValue=eg_agents_info.getValue((String)agents.get(i),match_key);
              if(propValue!=null)
                {
                 propValue=propValue.trim();
                 if(propValue.length()>0)
                 {
                    ArrayList paramList=getParameterList(propValue);
                    String srcParam=paraName;
                    // The flag is given a leading '-' when it lacks one, so "port" and "-port" are
                    // looked up alike.
                    if (srcParam.charAt(0)!='-')
                        srcParam = "-"+srcParam;
                    int ind=paramList.indexOf(srcParam);
                    if (ind>-1)
                    {
                       ind=ind+1;
                       // A flag that is the last entry has no value and leaves value unchanged.
                       if (ind<paramList.size())
                          value=(String)paramList.get(ind);
                     }
                 }
                }
        }
     }
     return value;
  }

  /**
   * Splits a value of flags and arguments into a flat list of flag, value, flag, value. Scanning
   * starts at the first '-' and pieces are cut at each " -". A piece starting with "- " is
   * appended to the previous value, and a piece containing a double quote is extended to the
   * closing quote so the quoted value stays one entry, quotes kept. "-host 10 -port 80" gives
   * [-host, 10, -port, 80]; "-n a - b" gives [-n, a - b]; -m "a -b" -c 1 gives [-m, "a -b", -c,
   * 1].
   */
  private ArrayList getParameterList(String paramValue)
    {
       String match=" -";
       ArrayList paramList=new ArrayList();
       String tempPrevious="";
       String paramStr=paramValue.substring(paramValue.indexOf("-"));
       int ind=paramStr.indexOf(match);
       while(ind!=-1)
       {
           String retStr=paramStr.substring(0,ind);
           // A piece without an inner space is a flag whose value itself begins with '-', so the
           // text up to the following " -" is joined to it; e.g. "-d -5 -e 1" gives [-d, -5, -e,
           // 1].
           if (retStr.trim().indexOf(" ")==-1 )
           {
                String nextStr=paramStr.substring(retStr.length()+1);
                String NewStr=nextStr.substring(0,nextStr.indexOf(match));
                retStr=retStr+" "+NewStr;
                ind=retStr.length();
           }
           if (retStr.indexOf("\"")!=-1)
           {
                paramStr=paramStr.substring(ind);
                String quotStr=paramStr.substring(0,paramStr.indexOf("\"")+1);
                retStr=retStr+quotStr;
                String arg1=retStr.substring(0,retStr.indexOf(" "));
                String arg2=retStr.substring(retStr.indexOf(" ")+1);

                paramList.add(arg1.trim());
                paramList.add(arg2.trim());
                paramStr=paramStr.substring(paramStr.indexOf("\"")+1).trim();
                if (paramStr.length()==0)
                {
                    ind=-1;
                }
                else
                    ind=paramStr.indexOf(match);
                continue;
           }
           else
           {
           if (retStr.startsWith("- "))
           {
                int val=paramList.indexOf(tempPrevious);
                String varyStr=(String)paramList.get(val+1);
                String finalStr=varyStr+" "+retStr;
                paramList.remove(val+1);
                paramList.add(finalStr);
                paramStr=paramStr.substring(retStr.length()+1);
           }
           else
           {
                String arg1=retStr.substring(0,retStr.indexOf(" "));
                String arg2=retStr.substring(retStr.indexOf(" ")+1);
                paramList.add(arg1.trim());
                paramList.add(arg2.trim());
                tempPrevious=arg1.trim();
                paramStr=paramStr.substring(ind+1);
           }
           }
           ind=paramStr.indexOf(match);
       }
       // Whatever remains after the last " -" is handled by the same two rules as inside the loop.
       if (paramStr.length()>0)
       {
       if (paramStr.startsWith("- "))
       {
            //match with last prev and insert as appended to last
                int val=paramList.indexOf(tempPrevious);
                String varyStr=(String)paramList.get(val+1);
                String finalStr=varyStr+" "+paramStr;
                paramList.remove(val+1);
                paramList.add(finalStr);
       }
       else
       {
            String arg1=paramStr.substring(0,paramStr.indexOf(" "));
            String arg2=paramStr.substring(paramStr.indexOf(" ")+1);
            paramList.add(arg1.trim());
            paramList.add(arg2.trim());
       }
       }
       return paramList;
    }

  /**
   * Distinct managed aggregate names (text before the first '#'), sorted; an empty list, never
   * null.
   */
  public ArrayList getAllAggregateComponents()
  {
    Set uniqueAggregateComponent = new TreeSet();
    String[] aggComps = getVariables(EgAggregateInfo.aggComponent);
    if(!EgUtils.isNull(aggComps))
    {
      for(int i = 0; i < aggComps.length; i++)
      {
        if(!aggComps[i].startsWith("#Unmanage|"))
          uniqueAggregateComponent.add(aggComps[i].substring(0, aggComps[i].indexOf("#")));
      }
    }
    ArrayList associateList = new ArrayList(uniqueAggregateComponent);
    if(associateList.size() > 1)
    {
      Collections.sort(associateList);
    }
    return associateList;
  }

  /**
   * Builds the same list as getAllAggregateComponents(): managed names before the first '#',
   * distinct and sorted.
   */
  public ArrayList getComponentsBasedOnState()
  {
    Set uniqueAggregateComponent = new TreeSet();
    String[] aggComps = getVariables(EgAggregateInfo.aggComponent);
    if(!EgUtils.isNull(aggComps))
    {
      for(int i = 0; i < aggComps.length; i++)
      {
        if(!aggComps[i].startsWith("#Unmanage|"))
          uniqueAggregateComponent.add(aggComps[i].substring(0, aggComps[i].indexOf("#")));
      }
    }
    ArrayList associateList = new ArrayList(uniqueAggregateComponent);
    if(associateList.size() > 1)
    {
      Collections.sort(associateList);
    }
    return associateList;
  }
  
  /**
   * Among COMPONENT_ASSOCIATION keys that start with "aggCompType:" and end with
   * "#hostName#instance", returns the alphabetically first text before the first '#', or "" when
   * none match.
   */
  public String getDefaultAggregateComponent(String hostName, String instance, String aggCompType)
  {
    ArrayList aggNames = null;
    String[] aggComps = getVariables(EgAggregateInfo.compAssociation);
    String association = null;
    if(!EgUtils.isNull(aggComps))
    {
      aggNames = new ArrayList();
      for(int i = 0; i < aggComps.length; i++)
      {
        association = new StringBuffer().append(aggCompType).append(":").toString();
        if(aggComps[i].startsWith(association)
          && aggComps[i].endsWith(new StringBuffer().append("#").append(hostName).append("#").append(instance).toString()))
        {
          aggNames.add(aggComps[i].substring(0, aggComps[i].indexOf("#")));
        }
      }
    }
    if(aggNames != null && aggNames.size() > 1)
    {
      Collections.sort(aggNames);
    }
    if(aggNames != null && aggNames.size() > 0)
    {
      return aggNames.get(0).toString();
    }
    return "";
  }

  /**
   * For the first COMPONENT_ASSOCIATION key starting with "aggCompName#", splits the rest at its
   * next '#' into two elements, e.g. "A#h#i" gives [h, i]; null when that rest has no '#' after
   * position 0 or no key matches.
   */
  public String[] getElementsOfAggregateComponent(String aggCompName)
  {
    String aggName = null;
    String[] aggComps = getVariables(EgAggregateInfo.compAssociation);
    if(!EgUtils.isNull(aggComps))
    {
      for(int i = 0; i < aggComps.length; i++)
      {
        if(aggComps[i].startsWith(new StringBuffer().append(aggCompName).append("#").toString()))
        {
          aggName = aggComps[i].substring(aggComps[i].indexOf("#") + 1);
          if(aggName.indexOf("#") > 0)
          {
            String[] names = new String[2];
            names[0] = aggName.substring(0, aggName.indexOf("#"));
            names[1] = aggName.substring(aggName.indexOf("#") + 1);
            return names;
          }
          else
            return null;
        }
      }
    }
    else
      return null;
    return null;
  }
  /**
   * Names before the first '#' of COMPONENT_ASSOCIATION keys ending with "#hostName#instance";
   * null when the subject is empty. Unlike getAnchorComponentsOfElement, hostName is matched as
   * given, not lower-cased.
   */
  public ArrayList getAggregateComponentsOfElement(String hostName, String instance)
  {
    String[] aggComps = getVariables(EgAggregateInfo.compAssociation);
    if(!EgUtils.isNull(aggComps))
    {
      ArrayList aggNames = new ArrayList();
      for(int i = 0; i < aggComps.length; i++)
      {
        if(aggComps[i].endsWith(new StringBuffer().append("#").append(hostName).append("#").append(instance).toString()))
        {
          aggNames.add(aggComps[i].substring(0, aggComps[i].indexOf("#")));
        }
      }
      return aggNames;
    }
    else
      return null;
  }

  /**
   * For keys containing "#aggCompName#" after position 0, reads the value at the same index and
   * collects the text after its first '#', without duplicates; key and value lists must be
   * index-aligned.
   */
  public ArrayList getAssociatedElementNames(String aggCompName)
  {
    String[] aggComps = getVariables(EgAggregateInfo.compAssociation);
    if(!EgUtils.isNull(aggComps))
    {
      String name = null;
      ArrayList names = new ArrayList();
      String aggregateToMatch = new StringBuffer().append("#").append(aggCompName).append("#").toString();
      String aggCompInfo = null;
      Vector allValues = null;
      synchronized(aggComponent)
      {
        allValues = this.aggregateFilePtr.getAllValues(compAssociation);
      }

      for(int i = 0; i < aggComps.length; i++)
      {
        if(aggComps[i].indexOf(aggregateToMatch) > 0)
        {
          aggCompInfo = (String)allValues.get(i);
          if(aggCompInfo != null && aggCompInfo.indexOf(("#")) > 0)
          {
            name = aggCompInfo.substring(aggCompInfo.indexOf("#") + 1);
            if(!names.contains(name))
            {
              names.add(name);
            }
          }
        }
      }
      return names;
    }
    else
      return null;
  }

  /**
   * Text before the first '#' of each key containing "#aggCompName#" after position 0; duplicates
   * are kept, null when the subject is empty.
   */
  public ArrayList getComponentsOfAssociatedElement(String aggCompName)
  {
    String[] aggComps = getVariables(EgAggregateInfo.compAssociation);
    if(!EgUtils.isNull(aggComps))
    {
      ArrayList instanceNames = new ArrayList();
      String aggregateToMatch = new StringBuffer().append("#").append(aggCompName).append("#").toString();
      for(int i = 0; i < aggComps.length; i++)
      {
        if(aggComps[i].indexOf(aggregateToMatch) > 0)
        {
          instanceNames.add(aggComps[i].substring(0, aggComps[i].indexOf("#")));
        }
      }
      return instanceNames;
    }
    else
      return null;
  }

  /**
   * Distinct AGGREGATE_TEST keys in TreeSet order; never null.
   */
  public Vector getAggregateTests()
  {
    checkForUpdate();
    String[] data    = getVariables(aggTest);
    
    if (data != null && data.length > 0)
    {
      Set types = new TreeSet();
      types.addAll(Arrays.asList(data));
      return new Vector(types);
    }
    return new Vector();
  }

  /**
   * On a super manager the static cache is returned without re-reading once it has content;
   * otherwise it is cleared and refilled from PRE_DEFINED_AGGREGATE_TEST on every call. The
   * returned Vector is the shared static object, so callers see later refills and any change they
   * make reaches all instances. With no keys the cache stays empty and a fresh empty Vector is
   * returned.
   */
  public Vector getPreDefinedAggregateTests()
  {
  	if(EgInstallInfo.isSuperManager && !preDefinedAggregateTests.isEmpty())
  	  return preDefinedAggregateTests;
  	
    checkForUpdate();
    preDefinedAggregateTests.clear();
    String[] data    = getVariables(preDefinedAggTest);
    
    if (data != null && data.length > 0)
    {
      Set types = new TreeSet();
      types.addAll(Arrays.asList(data));
      preDefinedAggregateTests.addAll(types);
      return preDefinedAggregateTests;
    }
    return new Vector();
  }
  
  // Returns the measures of the test ordered by the number after their last ':'.
  public ArrayList getMeasuresForTest(String test)
  {
    ArrayList measure_List = new ArrayList();
    Hashtable temp_Hash=new Hashtable();
    // The value holds '#'-separated pairs whose text after the last ':' must be an integer, else
    // parseInt throws; pairs without ':' are skipped. "m:x:3#m:y:1" gives [m:y:1, m:x:3]. When two
    // pairs end in the same number the later pair fills both positions; an empty list when
    // MEASURES has no value for test.
    String dummyVal  =getValue("MEASURES",test);
    if(dummyVal!=null && dummyVal.length()!=0)
    {
      StringTokenizer stToken = new StringTokenizer(dummyVal,"#");
      if(stToken.countTokens() < 1) return measure_List;
      String measurePair = null;
      String measureName=null;
      while (stToken.hasMoreTokens())
      {
        measurePair = stToken.nextToken().trim();
        int pos= measurePair.lastIndexOf(":");
        if (pos<0) continue;
        measureName=measurePair.substring(pos+1);
        Integer i=new Integer(Integer.parseInt(measureName));
        measure_List.add(i);
        temp_Hash.put(i,measurePair);
      }
      Collections.sort(measure_List);
      ArrayList new_measurelist=new ArrayList();
      for (int j=0;j<measure_List.size();j++)
      {
        String val=(String)temp_Hash.get((Integer)measure_List.get(j));
        new_measurelist.add(val);
      }
      return new_measurelist;
    }
      return measure_List;
  }

  /**
   * Highest index among AGGREGATE_TEST keys whose value equals comp_test_name, keys ending in
   * "_ag" ignored; 0 when none. The index is the text between the first and last '_' of the key,
   * e.g. "Http_3_agx" gives 3; when comp_test_name ends in "_ex" it is the last '_'-field before
   * the final '_', e.g. "A_b_ex_2_agx" gives 2. Non-numeric fields are printed by printStackTrace
   * and skipped.
   */
  private int getNewTestIndex(String comp_test_name, Vector classNames, Vector vals)
  {
    int lastTestIndex=0;
    if(classNames != null && classNames.size() > 0)
    {
      if(vals != null && vals.size() > 0)
      {
        if(vals.contains((Object)comp_test_name))
        {
          int length = vals.size();
          String classValue  = null;
          String tmp         = null;
          String Index=null;
          int value=0;
          for(int i = 0; i < length; i++)
          {
            if(comp_test_name.equals((String)vals.get(i)))
            {
              classValue = (String)classNames.get(i);
              if(!classValue.endsWith("_ag"))
              {
                try
                {
                  if (comp_test_name.endsWith("_ex"))
                  {
                    Index=classValue.substring(0,classValue.lastIndexOf("_"));
                    tmp=Index.substring(Index.lastIndexOf("_")+1);
                  }
                  else
                     tmp = classValue.substring((classValue.indexOf("_") + 1), classValue.lastIndexOf("_"));

                  if(tmp.length()  > 0)
                  {
                    value = Integer.parseInt(tmp);
                    if(lastTestIndex  <value)
                      lastTestIndex=value;
                  }
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
    }
    return lastTestIndex;
  }

  /**
   * Proposes a new AGGREGATE_TEST key for comp_test_name: one more than getNewTestIndex, followed
   * by "_agx". A name ending in "_ex" loses that suffix, so "Foo_ex" with highest index 2 gives
   * "Foo_3_agx"; other names are cut to 13 characters first. Returns "" when there are no keys or
   * values, or when the proposed name already exists.
   */
  public String getDisplayTestName(String comp_test_name)
  {
    checkForUpdate();
    String newName="";
    Vector classNames=null;
    Vector vals=null ;
    synchronized(aggComponent)
    {
      classNames=this.aggregateFilePtr.getVariables(aggTest,true);
      vals = this.aggregateFilePtr.getAllValues(aggTest);
    }
    if (classNames==null || classNames.isEmpty()) return newName;
    if (vals==null || vals.isEmpty()) return newName;
    int lastTestIndex =getNewTestIndex(comp_test_name,classNames,vals);
      if (comp_test_name.endsWith("_ex"))
    {
      String tmpname=comp_test_name.substring(0,comp_test_name.lastIndexOf("_"));
    	newName = tmpname+"_"+ String.valueOf(++lastTestIndex) + "_agx";
    }
    else
    {
      if (comp_test_name.length() > 13)
        comp_test_name = comp_test_name.substring(0, 13);
      	newName = comp_test_name + "_" + String.valueOf(++lastTestIndex) + "_agx";
     }

    if(!classNames.contains((Object)newName))
    {
      classNames.clear();
      vals.clear();
    }
    else
    {
      newName = "";
    }
    return newName;
  }


  /**
   * Subject names ending in "_Template", sorted ignoring case; the lock also covers reading the
   * subject list.
   */
  public ArrayList getAllTestTemplates()
  {
    checkForUpdate();
    ArrayList templates=new ArrayList();
    synchronized(aggComponent){
      String[] var_arr=this.aggregateFilePtr.getSubjects();
      if (var_arr!=null && var_arr.length>0)
      {
        for(int i=0;i<var_arr.length;i++)
        {
          if (var_arr[i].endsWith("_Template"))
             templates.add(var_arr[i]);
        }
      }
      Collections.sort(templates,String.CASE_INSENSITIVE_ORDER);
    }
    return templates;
  }


  /*This method returns the all templates which are enabled by default*/
    public ArrayList getDefaultEnbaledTemplates()
    {
        // DEFAULT_ENABLED_TEMPLATES keys whose value is exactly "true"; an empty list when none.
        checkForUpdate();
        String[]variables=getVariables("DEFAULT_ENABLED_TEMPLATES");
        if(variables==null || variables.length==0)
            return new ArrayList();
        
        ArrayList enbaledTemplates=null;
        String result=null;
        
        enbaledTemplates=new ArrayList();
        for(int i=0;i<variables.length;i++)
        {
            result=getValue("DEFAULT_ENABLED_TEMPLATES",variables[i],false);
            if(result!=null && result.equals("true"))
                enbaledTemplates.add(variables[i]);
        }
        
        return enbaledTemplates;
    }
  
  

 /*This method is used for getting the template names these are available in eg_aggregate.ini file*/
  public ArrayList filteredTemplates(String instanceType)
  {
      // Template names "<test>_Template" for each default test of the server type that has such a
      // subject. instanceType must have at least four characters; the first four are dropped
      // before the lookup. Needs a manager instance for specs.
      ArrayList templatesArr=new ArrayList();
      String[]views=specs.getDefaultTestsForServer(instanceType.substring(4));
      
      ArrayList allTemplates=getAllTestTemplates();
      if(views==null || views.length<=0)
      {
          return templatesArr;
      }
      String res=null;
      for(int i=0;i<views.length;i++)
      {
          res=views[i];
          if(allTemplates.indexOf(res+"_Template")>-1)
          {
              templatesArr.add(res+"_Template");
          }
      }
      return templatesArr;
    }
    
    /*This Method returns the default tests of the server type that have a template.*/
    public ArrayList getValidTemplateTests(String instanceType)
    {
         // Same filter as filteredTemplates, but returns the test names without the "_Template"
         // suffix.
         ArrayList templatesArr=new ArrayList();
        String[]views=specs.getDefaultTestsForServer(instanceType.substring(4));
        
        ArrayList allTemplates=getAllTestTemplates();
        if(views==null || views.length<=0)
        {
            return templatesArr;
        }
        String res=null;
        
        for(int i=0;i<views.length;i++)
        {
            res=views[i];
            if(allTemplates.indexOf(res+"_Template")>-1)
            {
                templatesArr.add(res);
            }
        }
        return templatesArr;
    }
    
    /*This method will return the list of aggregate tests available for the server type*/
    public ArrayList getValidAggTests(String instanceType)
    {
        // AGGREGATE_TEST keys whose value is one of the default tests of the server type, found
        // after dropping the first four characters of instanceType.
        ArrayList validAggTests=new ArrayList();
        String[]views=specs.getDefaultTestsForServer(instanceType.substring(4));
        
        if(views==null || views.length<=0)
        {
            return validAggTests;
        }

        List testsList=Arrays.asList(views);
        checkForUpdate();
        String[]tests=null;
        String result=null;
        
        tests=getVariables("AGGREGATE_TEST");
        if(tests!=null)
        {
            if(tests.length>0)
            {
                for(int i=0;i<tests.length;i++)
                {
                    result=getValue("AGGREGATE_TEST",tests[i],false);
                    if(testsList.contains(result))
                    validAggTests.add(tests[i]);
                }
            }
        }
        
        return validAggTests;
    }

  /**
   * Maps each requested type that has a non-blank COMPONENT_TYPE_NICK_MAPPING value to that
   * trimmed value; types without one are left out of the table.
   */
  public java.util.Hashtable getDisplayNames(ArrayList ttypes)
  {
    java.util.Hashtable valHash=new java.util.Hashtable();
    String[] comp_arr=getVariables("COMPONENT_TYPE_NICK_MAPPING");
		if(!EgUtils.isNull(comp_arr))
    {
      String var=null;
      String val=null;
      String val1=null;
      for (int i=0;i<comp_arr.length;i++)
    	{
    		var=comp_arr[i];
        if(ttypes.contains(var))
        {
      	  val=getValue("COMPONENT_TYPE_NICK_MAPPING",var,false);
        	if(val!=null)
      		{
        	  val1=val.trim();
      		  if(val1.length()>0)
            {
      		     valHash.put(var,val1);
        	  }
    		  }
        }
      }
    }
    return valHash;
  }

  /**
   * True only for the exact value "single" of association under COMPONENT_TYPE_ASSOCIATION.
   */
  public boolean isSingleComponentTypeAssociation()
  {
    checkForUpdate();
    String currValue=getValue("COMPONENT_TYPE_ASSOCIATION", "association", false);
    boolean single=false;
    if (currValue!=null && currValue.equals("single"))
      single=true;
    return single;
  }

  /**
   * Case-insensitive key test under SITE_AGGREGATE_TEST; false for a blank name.
   */
  public boolean isSiteOrientedTest(String testName)
  {
    if(testName == null || testName.trim().length() == 0) return false;
    checkForUpdate();
    String[] vars = getVariables(EgAggregateInfo.siteAggregateTest);
    if(vars != null && vars.length > 0)
    {
      for(int i = 0; i< vars.length; i++)
      {
        if(vars[i].equalsIgnoreCase(testName))
        {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * AGGREGATE_TEST keys whose trimmed value is "WebSiteTest", without duplicates; an empty Vector
   * when key and value counts differ, because matching relies on equal positions.
   */
  public Vector getWebSiteAggTests()
  {
    checkForUpdate();
    Vector classNames = null;
    Vector vals       = null;
    Vector testInfo  = new Vector();
    synchronized(aggComponent)
    {
      classNames = this.aggregateFilePtr.getVariables(aggTest,true);
      vals       = this.aggregateFilePtr.getAllValues(aggTest);
    }
    if(classNames == null || classNames.isEmpty() ||
       vals  == null || vals.isEmpty()) return testInfo;
    
    int length1 = classNames.size();
    int length2 = vals.size();
    if(length1 != length2) return testInfo;
    
    String val = null;
    for(int i = 0; i< length2; i++)
    {
      val = ((String)vals.get(i)).trim();
      if(val.equals("WebSiteTest"))
      {
        val = (String)classNames.get(i);
        if(!testInfo.contains(val))
          testInfo.add(val);
      }
    }
    return testInfo;

  }

  /**
   * Same as getWebSiteAggTests for the value "WebSiteTransactionTest".
   */
  public Vector getWebSiteTransactionAggTests()
  {
    checkForUpdate();
    Vector classNames = null;
    Vector vals       = null;
    Vector testInfo  = new Vector();
    synchronized(aggComponent)
    {
      classNames = this.aggregateFilePtr.getVariables(aggTest,true);
      vals       = this.aggregateFilePtr.getAllValues(aggTest);
    }
    if(classNames == null || classNames.isEmpty() ||
       vals  == null || vals.isEmpty()) return testInfo;

    int length1 = classNames.size();
    int length2 = vals.size();
    if(length1 != length2) return testInfo;

    String val = null;
    for(int i = 0; i< length2; i++)
    {
      val = ((String)vals.get(i)).trim();
      if(val.equals("WebSiteTransactionTest"))
      {
        val = (String)classNames.get(i);
        if(!testInfo.contains(val))
          testInfo.add(val);
      }
    }
    return testInfo;
  }
  /**
   * Numeric TimeLag under TIMELAG; 1 when missing or not a number, since Long.parseLong throws
   * NumberFormatException for null as well.
   */
  public long getTimeLag()
  {
    long td = 1;
    try
    {
      String gmtTimeLag=getValue("TIMELAG","TimeLag",true);
      td=Long.parseLong(gmtTimeLag);
    }
    catch (Exception e)
    {
      td =1;
    }
    catch (Throwable th)
    {
      td =1;
    }
    return td;
  }

  /**
   * Reads SET_ZERO_MEASURE entries for the test that getTestName maps compType to; an empty table
   * when there is no such test, no entries, or key and value counts differ. Trimmed keys beginning
   * "testName:" whose trimmed value contains '#' get a two-element Vector of Doubles parsed from
   * the value; non-numeric text throws NumberFormatException.
   */
  public Hashtable getZeroMeasures(String compType)
  {
    checkForUpdate();
    Hashtable retHash = new Hashtable();
    Vector classNames = null;
    Vector vals       = null;
    synchronized(aggComponent)
    {
      classNames = this.aggregateFilePtr.getVariables(EgAggregateInfo.set_zero_measure,true);
      vals       = this.aggregateFilePtr.getAllValues(EgAggregateInfo.set_zero_measure);
    }
    if(classNames == null || classNames.isEmpty() ||
       vals == null || vals.isEmpty()) return retHash;
    int length1 = classNames.size();
    int length2 = vals.size();
    if(length1 != length2) return retHash;

    String testName  = null;
    String classname = null;
    String value     = null;
    String address1  = null;
    String address2  = null;
    int pos          = -1;

    testName = getTestName(compType);
    if(testName == null || testName.trim().length() == 0)
    {
      if(classNames != null)
        classNames.clear();
      if(vals != null)
        vals.clear();
      return new Hashtable();
    }
    Vector addVec = null;

    for(int i = 0; i< length1; i++)
    {
      classname = ((String)classNames.get(i));
      value     = ((String)vals.get(i));
      if(classname != null && (classname = classname.trim()).length() > 0)
      {
        if(classname.startsWith(new StringBuffer().append(testName).append(":").toString()))
        {
          if(value != null && (value = value.trim()).length() > 0 &&
             value.indexOf("#") > -1)
          {
            pos = value.indexOf("#");
            address1 = value.substring(0,pos);
            address2 = value.substring(0,pos);
            if(address1.length() > 0 && address2.length() > 0)
            {
              addVec = new Vector();
              addVec.add(new Double(Double.parseDouble(address1)));
              addVec.add(new Double(Double.parseDouble(address2)));
              retHash.put(classname, addVec);
            }
          }
        }
      }
    }

    return retHash;
  }

  /**
   * Two-step lookup for compType in "domain#subdomain". An ANCHOR_COMPONENT key whose text before
   * the first ':' equals compType and whose text after the first '#' equals "domain#subdomain",
   * ignoring case, decides first, returning its part before '#'. Otherwise COMPONENT_ASSOCIATION
   * keys of the same form are candidates, and the one with the most associated components by
   * getAssociatedComponents wins, earlier ones on ties; null if none has any.
   */
  public String getAnchorComponent(String domain, String subdomain, String compType)
  {
    checkForUpdate();
    String[] anchorNames   = null;
    synchronized(aggComponent)
    {
      anchorNames = this.aggregateFilePtr.getVariables(anchorComponent);
    }
    
    String anchor = null;
    String domain1 = null;
    String subDomain1 = null;
    String temp = null;
    int pos = 0;
    for(int i = 0; i < anchorNames.length; i++)
    {
      anchor = anchorNames[i].trim();
      domain1 = anchor.substring(0, anchor.indexOf(":"));
      pos = anchor.indexOf("#");
      temp = anchor.substring(pos + 1);
      if(domain1.equals(compType) && 
         temp.equalsIgnoreCase(new StringBuffer().append(domain).append("#").append(subdomain).toString()))
      {
        return anchor.substring(0, pos);
      }    
    }

    String compName = null;
    int maxSize     = 0;
    String[] associations = null;
    synchronized(aggComponent)
    {
      associations = this.aggregateFilePtr.getVariables(compAssociation);
    }
    String candidate = null;
    int size         = 0;
    for (int i = 0; i< associations.length; i++)
    {
      anchor = associations[i];
      domain1 = anchor.substring(0,anchor.indexOf(":"));
      pos = anchor.indexOf("#");
      subDomain1 = anchor.substring(pos + 1);
      if(domain1.equals(compType) && 
         subDomain1.equalsIgnoreCase(new StringBuffer().append(domain).append("#").append(subdomain).toString()))
      {
        candidate = anchor.substring(0,pos);
        size    = getAssociatedComponents(candidate,false).size();
        if(anchorComponent == null)
        {
         compName = candidate;
         maxSize  = size;
        }
        else if(maxSize < size)
        {
          maxSize  = size;
          compName = candidate;
        }
      }
    }
    return compName;
  }

  /**
   * True for "true", "yes", "t" or "y" in any case; false for any other or missing value.
   */
  public boolean isAutoAssociateComponentToAnchor()
  {
    checkForUpdate();
    boolean status = false;
    String value = getValue(ANCHOR_COMPONENT_SETTINGS, "AutoAssociateComponent");
    if(value != null)
    {
      if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
         || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("y"))
      {
        status = true;
      }    
    }
    return status;
  }

  /**
   * Same rule as isAutoAssociateComponentToAnchor, applied to ShowOnlyAnchor.
   */
  public boolean showOnlyAnchorComponents()
  {
    checkForUpdate();
    boolean status = false;
    String value = getValue(ANCHOR_COMPONENT_SETTINGS, "ShowOnlyAnchor");
    if(value != null)
    {
      if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
         || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("y"))
      {
        status = true;
      }    
    }
    return status;
  }

  /**
   * For ANCHOR_COMPONENT keys ending with "#host#instance", with hostName lower-cased first, maps
   * the anchor name before the first '#' to its managed associated components with prefix kept;
   * anchors without any are left out. Null when the subject is empty.
   */
  public Hashtable getAnchorComponentsOfElement(String hostName, String instance)
  {
    Hashtable aggNames = new Hashtable();
    String[] aggComps = getVariables(EgAggregateInfo.anchorComponent);
    if(!EgUtils.isNull(aggComps))
    {
      hostName = hostName.toLowerCase();
      List associatedComps = null;
      String aggName = null;
      for(int i = 0; i < aggComps.length; i++)
      {
        if(aggComps[i].endsWith(new StringBuffer().append("#").append(hostName).append("#").append(instance).toString()))
        {
          aggName = aggComps[i].substring(0, aggComps[i].indexOf("#"));
          associatedComps = getAssociatedComponents(aggName,true);
          if(associatedComps != null && !associatedComps.isEmpty())
            aggNames.put(aggName, associatedComps);
        }
      }
      return aggNames;
    }
    else
      return null;  
  }

  /**
   * Maps each measure of compType to a database column name. Column names are the entries at
   * indexes 0, 2, 4 and so on of the manager EgDbInfo list for the test of compType. For types
   * ending in "_ag" the "test:measure" to "compType:measure" pairs come from the "<test>_Template"
   * subject; otherwise they are built one-to-one. Each pair's key is replaced by its column, then
   * each measure of compType is resolved through its "compType:measure" value; a measure without a
   * pair makes the result null.
   */
  public String[] getColumnNamesForTest(String compType)
  {
    String testName = getTestName(compType);
    EgDbInfo dbInfo = new EgDbInfo("manager");
    String[] dispNames = dbInfo.getColumnNamesForTest(testName);

    if(dispNames == null || dispNames.length == 0) return null;

    ArrayList columnNames = new ArrayList();

    if(dispNames != null && dispNames.length > 0)
    {
      for(int i = 0; i < dispNames.length; i = i + 2)
      {
        columnNames.add(dispNames[i]);
      }
    }

    String[] cols = (String[])columnNames.toArray(new String[columnNames.size()]);
    columnNames.clear();

    String templateName = new StringBuffer().append(testName).append("_Template").toString();
    Vector classNames = null;
    Vector vals       = null;

    EgThresholdInfo thInfo = new EgThresholdInfo("manager");
    String[] measureNames = thInfo.getMeasurementsForTest(testName);

    if(compType.endsWith("_ag"))
    {
      classNames = new Vector(getVariables(templateName, true));
      vals       = new Vector(getAllValues(templateName));
    }
    else
    {
      if(measureNames != null && measureNames.length > 0)
      {
        classNames = new Vector();
        vals = new Vector();
        String measureName = null;
        for(int i = 0; i < measureNames.length; i++)
        {
          measureName = measureNames[i];
          classNames.add(new StringBuffer().append(testName).append(":").append(measureName).toString());
          vals.add(new StringBuffer().append(compType).append(":").append(measureName).toString());
        }
      }
    }
    if(classNames == null || vals == null ||
      classNames.size() <= 0 || classNames.size() != vals.size())
        return null;

    Vector measures = (Vector)classNames.clone();
    int index       = 0;
    // cols[i] is taken as the column of measureNames[i]; the two lists are matched by position.
    for(int i = 0; i< measureNames.length; i++)
    {
      index = measures.indexOf(new StringBuffer().append(testName).append(":").append(measureNames[i]).toString());
      if(index != -1)
      {
        measures.set(index, cols[i]);
      }
    }

    measureNames = thInfo.getMeasurementsForTest(compType);
    if(measureNames == null || measureNames.length <= 0) return null;

    String measure = null;
    int size           = measureNames.length;
    String[] measureColumns = new String[size];
    int colIndex       = 0;

    // The resolved mapping is also printed to standard output.
    System.out.println();
    System.out.println(new StringBuffer().append(compType).append(" TEST:MEASURE >>> COLUMN NAME").toString());
    for(int i = 0; i< size; i++)
    {
      measure = new StringBuffer().append(compType).append(":").append(measureNames[i]).toString();
      colIndex  = vals.indexOf(measure);
      if(colIndex == -1) return null;
      measureColumns[i] = (String)measures.get(colIndex);
      System.out.println(new StringBuffer().append(measure).append(" >>> ").append(measureColumns[i]).toString());
    }
    System.out.println();
    measures.clear();
    return measureColumns;
  }

  /**
   * Builds 13 DDL statements for compType: drop, create, MSMT_TIME index and primary key for the
   * base table; drop, create and primary key for compType_TREND; drop, create, primary key and two
   * indexes for compType_THRESH; and a final (MSMT_TIME,PERIOD) index on the trend table. isOracle
   * selects VARCHAR2, NUMBER, DATE and CASCADE CONSTRAINTS, otherwise VARCHAR, DECIMAL and
   * DATETIME. The statements are also written to a text file named after compType under the
   * install directory.
   */
  public Vector getQueries(String compType, boolean isOracle)
  {
    String[] cols = getColumnNamesForTest(compType);
    if(cols == null || cols.length == 0)
    {
      return null;
    }
    // A compType longer than 23 characters yields null before any statement is built.
    if(compType.length() > 23)
    {
      return null;
    }

    int aggSize = cols.length;
    Vector queries = new Vector();
    String dropQuery = null;
    String createQuery = null;
    String indx       = null;
    String primaryKey = null;

    if(isOracle)
    {
      dropQuery = new StringBuffer().append("DROP TABLE ").append(compType).append(" CASCADE CONSTRAINTS").toString();
    }
    else
    {
      dropQuery = new StringBuffer().append("DROP TABLE ").append(compType).toString();
    }
    queries.add(dropQuery);
    StringBuffer sb = new StringBuffer();

    String columnName = null;

    sb.append("CREATE TABLE ");
    sb.append(compType);
    sb.append("(");
    if(isOracle)
    {
      sb.append("TRGT_HOST VARCHAR2(32) NOT NULL,");
      sb.append("PORT_NO VARCHAR2(32) NOT NULL,");
      sb.append("SITE_NAME VARCHAR2(64) NOT NULL,");
      sb.append("INFO VARCHAR2(128) NOT NULL,");
      sb.append("MSMT_HOST VARCHAR2(32) NOT NULL,");
      sb.append("MSMT_TIME DATE NOT NULL,");
    }
    else
    {
      sb.append("TRGT_HOST VARCHAR(32) NOT NULL,");
      sb.append("PORT_NO VARCHAR(32) NOT NULL,");
      sb.append("SITE_NAME VARCHAR(64) NOT NULL,");
      sb.append("INFO VARCHAR(128) NOT NULL,");
      sb.append("MSMT_HOST VARCHAR(32) NOT NULL,");
      sb.append("MSMT_TIME DATETIME NOT NULL,");
    }

    // Each measure column gets a value column and a "_ST" column, and only the last "_ST" omits
    // the trailing comma; cols [A, B] give "A ..., A_ST ..., B ..., B_ST ...".
    for(int i = 0; i< aggSize; i ++)
    {
      columnName = cols[i];
      if(isOracle)
      {
        sb.append(columnName).append(" NUMBER(20,4) NOT NULL,");
        if((i + 1) == aggSize)
        {
          sb.append(columnName).append("_ST VARCHAR2(32) NOT NULL");
        }
        else
        {
          sb.append(columnName).append("_ST VARCHAR2(32) NOT NULL,");
        }
      }
      else
      {
        sb.append(columnName).append(" DECIMAL(20,4) NOT NULL,");
        if((i + 1) == aggSize)
        {
          sb.append(columnName).append("_ST VARCHAR(32) NOT NULL");
        }
        else
        {
          sb.append(columnName).append("_ST VARCHAR(32) NOT NULL,");
        }
      }
    }
    sb.append(")");
    createQuery = sb.toString();
    queries.add(createQuery);
    sb.setLength(0);
    indx = new StringBuffer().append("IDX_").append(compType).toString();
    sb.append("CREATE INDEX ").append(indx).append(" ON ").append(compType).append("(MSMT_TIME)");
    indx = sb.toString();
    queries.add(indx);

    primaryKey = new StringBuffer().append("PK_").append(compType).toString();
    sb.setLength(0);
    sb.append("ALTER TABLE ").append(compType).append(" ADD CONSTRAINT ").append(primaryKey).append(" PRIMARY KEY");
    sb.append("(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME)");
    primaryKey = sb.toString();
    queries.add(primaryKey);

    //QUERY FOR TREND TABLE

    dropQuery = null;
    createQuery = null;
    indx       = null;
    primaryKey = null;

    if(isOracle)
    {
      dropQuery = new StringBuffer().append("DROP TABLE ").append(compType).append("_TREND CASCADE CONSTRAINTS").toString();
    }
    else
    {
      dropQuery = new StringBuffer().append("DROP TABLE ").append(compType).append("_TREND").toString();
    }
    queries.add(dropQuery);

    sb.setLength(0);
    sb.append("CREATE TABLE ");
    sb.append(new StringBuffer().append(compType).append("_TREND(").toString());

    columnName = null;
    if(isOracle)
    {
      sb.append("TRGT_HOST VARCHAR2(32) NOT NULL,");
      sb.append("PORT_NO VARCHAR2(32) NOT NULL,");
      sb.append("SITE_NAME VARCHAR2(64) NOT NULL,");
      sb.append("INFO VARCHAR2(128) NOT NULL,");
      sb.append("MSMT_HOST VARCHAR2(32) NOT NULL,");
      sb.append("MSMT_TIME DATE NOT NULL,");
      sb.append("PERIOD VARCHAR2(32) NOT NULL,");
    }
    else
    {
      sb.append("TRGT_HOST VARCHAR(32) NOT NULL,");
      sb.append("PORT_NO VARCHAR(32) NOT NULL,");
      sb.append("SITE_NAME VARCHAR(64) NOT NULL,");
      sb.append("INFO VARCHAR(128) NOT NULL,");
      sb.append("MSMT_HOST VARCHAR(32) NOT NULL,");
      sb.append("MSMT_TIME DATETIME NOT NULL,");

      sb.append("PERIOD VARCHAR(32) NOT NULL,");
    }
    // Trend rows carry _MIN, _MAX and _STCNT columns per measure column.
    for(int i = 0; i< aggSize; i ++)
    {
      columnName = cols[i];
      if(isOracle)
      {
        sb.append(columnName).append("_MIN NUMBER(20,4) NOT NULL,");
        sb.append(columnName).append("_MAX NUMBER(20,4) NOT NULL,");
        if((i + 1) == aggSize)
        {
          sb.append(columnName).append("_STCNT VARCHAR2(32) NOT NULL");
        }
        else
        {
          sb.append(columnName).append("_STCNT VARCHAR2(32) NOT NULL,");
        }
      }
      else
      {
        sb.append(columnName).append("_MIN DECIMAL(20,4) NOT NULL,");
        sb.append(columnName).append("_MAX DECIMAL(20,4) NOT NULL,");
        if((i + 1) == aggSize)
        {
          sb.append(columnName).append("_STCNT VARCHAR(32) NOT NULL");
        }
        else
        {
          sb.append(columnName).append("_STCNT VARCHAR(32) NOT NULL,");
        }
      }
    }
    sb.append(")");
    createQuery = sb.toString();
    queries.add(createQuery);
    sb.setLength(0);
    primaryKey  = new StringBuffer().append("PK_").append(compType).append("_TD").toString();
    sb.append("ALTER TABLE ").append(compType).append("_TREND ").append("ADD CONSTRAINT ").append(primaryKey);
    sb.append(" PRIMARY KEY(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME,PERIOD)");
    primaryKey = sb.toString();
    queries.add(primaryKey);

    //QUERY FOR THRESHOLD DATA TABLE

    dropQuery = null;
    createQuery = null;
    indx       = null;
    primaryKey = null;

    if(isOracle)
    {
      dropQuery = new StringBuffer().append("DROP TABLE ").append(compType).append("_THRESH CASCADE CONSTRAINTS").toString();
    }
    else
    {
      dropQuery = new StringBuffer().append("DROP TABLE ").append(compType).append("_THRESH").toString();
    }
    queries.add(dropQuery);

    sb.setLength(0);
    sb.append("CREATE TABLE ");
    sb.append(new StringBuffer().append(compType).append("_THRESH(").toString());

    columnName = null;
    if(isOracle)
    {
      sb.append("TRGT_HOST VARCHAR2(32) NOT NULL,");
      sb.append("PORT_NO VARCHAR2(32) NOT NULL,");
      sb.append("SITE_NAME VARCHAR2(64) NOT NULL,");
      sb.append("INFO VARCHAR2(128) NOT NULL,");
      sb.append("MSMT_HOST VARCHAR2(32) NOT NULL,");
      sb.append("MSMT_TIME_START DATE NOT NULL,");
      sb.append("MSMT_TIME_END DATE NOT NULL,");
    }
    else
    {
      sb.append("TRGT_HOST VARCHAR(32) NOT NULL,");
      sb.append("PORT_NO VARCHAR(32) NOT NULL,");
      sb.append("SITE_NAME VARCHAR(64) NOT NULL,");
      sb.append("INFO VARCHAR(128) NOT NULL,");
      sb.append("MSMT_HOST VARCHAR(32) NOT NULL,");
      sb.append("MSMT_TIME_START DATETIME NOT NULL,");
      sb.append("MSMT_TIME_END DATETIME NOT NULL,");
    }
    // Threshold rows carry _MIN and _MAX per measure column, both as text.
    for(int i = 0; i< aggSize; i ++)
    {
      columnName = cols[i];
      if(isOracle)
      {
        sb.append(columnName).append("_MIN VARCHAR2(256) NOT NULL,");
        if((i + 1) == aggSize)
        {
          sb.append(columnName).append("_MAX VARCHAR2(256) NOT NULL");
        }
        else
        {
          sb.append(columnName).append("_MAX VARCHAR2(256) NOT NULL,");
        }
      }
      else
      {
        sb.append(columnName).append("_MIN VARCHAR(256) NOT NULL,");
        if((i + 1) == aggSize)
        {
          sb.append(columnName).append("_MAX VARCHAR(256) NOT NULL");
        }
        else
        {
          sb.append(columnName).append("_MAX VARCHAR(256) NOT NULL,");
        }
      }
    }
    sb.append(")");
    createQuery = sb.toString();
    queries.add(createQuery);
    sb.setLength(0);
    primaryKey  = new StringBuffer().append("PK_").append(compType).append("_TH").toString();
    sb.append("ALTER TABLE ").append(compType).append("_THRESH ").append("ADD CONSTRAINT ").append(primaryKey);
    sb.append(" PRIMARY KEY(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME_START)");
    primaryKey = sb.toString();
    queries.add(primaryKey);

    sb.setLength(0);
    indx = new StringBuffer().append("IDX_").append(compType).append("_TH").toString();
    sb.append("CREATE INDEX ").append(indx).append(" ON ").append(compType).append("_THRESH ");
    sb.append("(MSMT_HOST,MSMT_TIME_START,MSMT_TIME_END)");
    indx = sb.toString();
    queries.add(indx);

    sb.setLength(0);
    indx = new StringBuffer().append("IDX_TH_").append(compType).toString();
    sb.append("CREATE INDEX ").append(indx).append(" ON ").append(compType).append("_THRESH ");
    sb.append("(MSMT_TIME_START)");
    indx = sb.toString();
    queries.add(indx);

    sb.setLength(0);
    indx = new StringBuffer().append("IDX_TR_").append(compType).toString();
    sb.append("CREATE INDEX ").append(indx).append(" ON ").append(compType).append("_TREND ");
    sb.append("(MSMT_TIME,PERIOD)");
    indx = sb.toString();
    queries.add(indx);
    try
    {
      try
      {
        String path = null;
        String file_sep = System.getProperty("file.separator");
        File fileHandler = null;
        PrintWriter pw = null;
        if (isOracle)
        {
          path = new StringBuffer().append(EgInstallInfo.getInstallDir()).append(file_sep).
                 append("bin").append(file_sep).append("database").append(file_sep).
                 append("Aggregate_Test_Query").toString();
          String fileName = new StringBuffer().append(path).append(file_sep).append(compType).
                            append(".txt").toString();

          fileHandler = new File(path);
          // mkdir creates only the last directory level; if a parent is missing, FileWriter fails,
          // the exception is printed and the query list is still returned.
          if (!fileHandler.isDirectory())
            fileHandler.mkdir();
          pw     = new PrintWriter(new FileWriter(fileName, false));
        }
        else
        {
          path = new StringBuffer().append(EgInstallInfo.getInstallDir()).append(file_sep).
                 append("bin").append(file_sep).append("database").append(file_sep).
                 append("mssql").append(file_sep).append("Aggregate_Test_Query").toString();
          String fileName = new StringBuffer().append(path).append(file_sep).append(compType).
                            append(".txt").toString();
          fileHandler = new File(path);
          if (!fileHandler.isDirectory())
            fileHandler.mkdir();
          pw = new PrintWriter(new FileWriter(fileName, false));
        }
        // Writes every generated query, each followed by a blank line
        for(int i = 0; i < queries.size(); i++)
        {
          pw.println((String)queries.get(i));
          pw.println();
        }

        pw.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Throwable th)
    {
    }

    return queries;
  }

  /**
   * Reverse lookup under PRE_DEFINED_AGGREGATE_TEST: the trimmed key whose value equals
   * aggCompName, or null; keys and values are matched by index.
   */
  public String getMappedPredefinedAggTest(String aggCompName)
      {
          String[]keys=getVariables(preDefinedAggTest);
      if (keys!=null && keys.length>0)
      {
          Vector fileValues=aggregateFilePtr.getAllValues(preDefinedAggTest);
          for (int i=0;i<fileValues.size();i++)
          {
              String key=keys[i].trim();
              if(fileValues.get(i).toString().equals(aggCompName))
               return key;
          }
      }
      return null;
  }
  
   /**
    * Value of the COMPARISON key equal, ignoring case, to "aggTestName:comp_type"; null when there
    * are no keys, the counts differ or nothing matches.
    */
   public String getDetailsForComparison(String aggTestName, String comp_type)
  {
    String[] keys = getVariables(COMPARISON);
    if (keys  == null || keys.length <= 0) return null;
    String match_str = new StringBuffer().append(aggTestName).append(":").append(comp_type).toString();
    Vector tests = aggregateFilePtr.getAllValues(COMPARISON);
    if (tests == null || tests == null || keys.length != tests.size()) return null;
    for (int i= 0; i<keys.length; i++)
    {
      if (keys[i].toString().equalsIgnoreCase(match_str)) 
      {
        return (String)tests.get(i);
      }
    }
     return null;
  }
  
   /**
    * Builds a table from AGGREGATE_FUNCTION values to COLUMN_NAME_MAPPING keys for one aggregate
    * test. COLUMN_NAME_MAPPING keys beginning "aggTestName:" are first indexed by their upper-case
    * form. Then, for each AGGREGATE_FUNCTION key with the same prefix whose upper-case form is
    * indexed, the text before the first ':' of its value becomes the key and the original
    * column-mapping key the value. Null when AGGREGATE_FUNCTION has no keys.
    */
   public Hashtable getTestMeasureNames(String aggTestName)
  {
    checkForUpdate();
    String[] arr=null;
    Hashtable memKeys=null;
     String var=null;
    Vector vals=null;
    String part=null;
    arr=getVariables(EgAggregateInfo.columnNameMapping);
    synchronized(aggComponent)
      {
	vals=this.aggregateFilePtr.getAllValues(EgAggregateInfo.columnNameMapping);
      }

    if (arr!=null){
    	memKeys=new Hashtable();
    for(int j=0;j<arr.length;j++){
      var=arr[j];    
      if(!(var.startsWith(new StringBuffer().append(aggTestName).append(":").toString())) || memKeys.contains(var))
      	continue;
      else
      	memKeys.put(var.toUpperCase(),var);
      }
    }
    
    Hashtable aggFunKeys=null;
    checkForUpdate();
    arr=getVariables(EgAggregateInfo.aggFunction);
   
    synchronized(aggComponent)
    {
        vals=this.aggregateFilePtr.getAllValues(EgAggregateInfo.aggFunction);
    }
    if (arr!=null && arr.length>0)
    {
    	aggFunKeys=new Hashtable();
        for(int k=0;k<arr.length;k++)
        {
            var=arr[k];
            if ((var.startsWith(new StringBuffer().append(aggTestName).append(":").toString())))
            {
                String funcname=var.toUpperCase();
                if (memKeys.containsKey(funcname))
                {
                   part=(String)vals.get(k);
                   aggFunKeys.put(part.substring(0,part.indexOf(":")),(String)memKeys.get(funcname));
                }
            }
        }
    }
    return aggFunKeys;
  }    

    /**
     * AGGREGATE_TEST keys whose value equals aggName ignoring case; null when the subject is
     * empty. Keys and values are matched by position.
     */
    public ArrayList getAssociatedAggTests(String aggName){
    	ArrayList associatedAggTests=null;
		String[]variables=getVariables(aggTest);
		Vector allValues=null;
		synchronized(aggComponent){
			allValues=getAllValues(aggTest);
		}
		
		if(variables!=null && variables.length>0 && allValues!=null && !allValues.isEmpty()){
			associatedAggTests=new ArrayList();
			for(int i=0;i<allValues.size();i++){
				if(((String)allValues.get(i)).equalsIgnoreCase(aggName))
					associatedAggTests.add(variables[i]);
			}
		}
		return associatedAggTests;
	}

	/**
	 * "LEAST" only for that value in any case; any other value, a missing one or a failing lookup
	 * gives "ALL".
	 */
	public String getTargetViolationByDescriptorsType(){
		String type="ALL";
		try
	 	{
			type=getValue("TARGET_VIOLATION_BY_DESCRIPTORS","Default",true);
			if (type==null || type.trim().length()==0){
			    return "ALL";
			}
			if(type.trim().equalsIgnoreCase("LEAST")){
			    return "LEAST";
			}
			else{
			    return "ALL";
			}
	 	}
	 	catch (Exception e)
	 	{
		    return "ALL";
	 	}
	 	catch (Throwable th)
	 	{
		    return "ALL";
	 	}
	}
  /**
   * For AGGREGATE_FUNCTION keys "compType:<measure>", maps the measure to the trimmed text between
   * the first and last ':' of the value, e.g. "f:avg:x" gives "avg"; null when no key matches.
   */
  public Hashtable getAggregateFunctions(String compType)
   {
     String[] arr         = null;
     Hashtable memKeys    = null;
     String var           = null;
     Vector vals          = null;
     String part          = null;

     checkForUpdate();
     arr = getVariables(EgAggregateInfo.aggFunction);
     synchronized(aggComponent)
     {
       vals = this.aggregateFilePtr.getAllValues(EgAggregateInfo.aggFunction);
     }
     if (arr!=null && arr.length>0)
     {
       for(int k = 0; k< arr.length; k++)
       {
         var = arr[k];
         if ((var.startsWith(new StringBuffer().append(compType).append(":").toString())))
         {
           if(memKeys == null)
             memKeys = new Hashtable();
           part = var.substring(var.indexOf(":") + 1);
           String value = (String)vals.get(k);
           value = value.substring(value.indexOf(":") + 1, value.lastIndexOf(":"));
           memKeys.put(part, value.trim());
         }
       }
     }
     return memKeys;
  }

  /**
   * Recreates only a threshold table with the non-Oracle column types of getQueries: drop, create,
   * primary key and two indexes. threshTable must contain "_THRESH"; the text before it is the
   * compType whose columns come from getColumnNamesForTest, and null is returned when none
   * resolve.
   */
  public Vector getAggThreshQueries(String threshTable)
  {
    String compType = threshTable.substring(0,threshTable.indexOf("_THRESH"));
    String[] cols = getColumnNamesForTest(compType);
    if(cols == null || cols.length == 0)
      return null;
    int aggSize = cols.length;
    Vector queries = new Vector();
    String dropQuery = null;
    String createQuery = null;
    String indx       = null;
    String primaryKey = null;
    StringBuffer sb = new StringBuffer();

    String columnName = null;

    dropQuery = new StringBuffer().append("DROP TABLE ").append(threshTable).toString();

    queries.add(dropQuery);

    sb.append("CREATE TABLE ");
    sb.append(new StringBuffer().append(threshTable).append("(").toString());

    sb.append("TRGT_HOST VARCHAR(32) NOT NULL,");
    sb.append("PORT_NO VARCHAR(32) NOT NULL,");
    sb.append("SITE_NAME VARCHAR(64) NOT NULL,");
    sb.append("INFO VARCHAR(128) NOT NULL,");
    sb.append("MSMT_HOST VARCHAR(32) NOT NULL,");
    sb.append("MSMT_TIME_START DATETIME NOT NULL,");
    sb.append("MSMT_TIME_END DATETIME NOT NULL,");

    for(int i = 0; i< aggSize; i ++)
    {
      columnName = cols[i];

      sb.append(columnName).append("_MIN VARCHAR(256) NOT NULL,");
      if((i + 1) == aggSize)
      {
        sb.append(columnName).append("_MAX VARCHAR(256) NOT NULL");
      }
      else
      {
        sb.append(columnName).append("_MAX VARCHAR(256) NOT NULL,");
      }
    }
    sb.append(")");
    createQuery = sb.toString();
    queries.add(createQuery);
    sb.setLength(0);
    primaryKey  = new StringBuffer().append("PK_").append(threshTable).append("_TH").toString();
    sb.append("ALTER TABLE ").append(threshTable).append(" ").append("ADD CONSTRAINT ").append(primaryKey);
    sb.append(" PRIMARY KEY(TRGT_HOST,PORT_NO,SITE_NAME,INFO,MSMT_HOST,MSMT_TIME_START)");
    primaryKey = sb.toString();
    queries.add(primaryKey);

    sb.setLength(0);
    indx = new StringBuffer().append("IDX_").append(threshTable).append("_TH").toString();
    sb.append("CREATE INDEX ").append(indx).append(" ON ").append(threshTable).append(" ");
    sb.append("(MSMT_HOST,MSMT_TIME_START,MSMT_TIME_END)");
    indx = sb.toString();
    queries.add(indx);

    sb.setLength(0);
    indx = new StringBuffer().append("IDX_TH_").append(threshTable).toString();
    sb.append("CREATE INDEX ").append(indx).append(" ON ").append(threshTable).append(" ");
    sb.append("(MSMT_TIME_START)");
    indx = sb.toString();
    queries.add(indx);

    return queries;
  }
}
