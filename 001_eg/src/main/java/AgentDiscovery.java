/*
 * Runs as a background thread that finds applications listening on this host's addresses, records
 * them in a local discovery INI and posts them to a manager servlet. The constructor downloads
 * discovery settings from the manager into eg_agentTests.ini. run() then loops forever: on each
 * pass it decides whether to rediscover, either because the helper INI's UpdatedTime changed or
 * because the rediscovery period has elapsed. startDiscover() probes every usable address, filters
 * the findings by priority, uploads them and persists what was sent. The state shared across these
 * methods is discoverResult, the static ipHostTable and the priority tables, and
 * suspendTesterForPeriod paces every wait.
 */
import com.eg.AgentDiscoveryHelper;
import com.eg.EgManagerInfo;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.NoDiscovery;
import com.eg.PortDiscovery;
import com.eg.SSLWebServerDiscovery;
import com.egurkha.util.EgUtilities;
import com.egurkha.util.IniFile2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class AgentDiscovery extends Thread {

  /**
   * Cleared when a sleep in suspendTesterForPeriod begins and set again when it finishes; if it
   * becomes true while the sleep is in progress, the sleep ends after the current chunk.
   */
  public boolean startWork;
  /**
   * Static, so every instance shares the last agent passed to a constructor; all manager
   * addresses, proxy settings and error logging come from it.
   */
  private static EgMainAgent parent = null;
  /**
   * Only used as the monitor for writes to startWork, so it must stay the same object for the
   * lifetime of the class.
   */
  public static Boolean syncFlag = new Boolean(true);
  /**
   * Maps each address seen in this cycle to a host name. run() clears it at the start of every
   * pass, preUpdateDiscoverIni and updateIpHostTableForGroup fill it, and it is serialized after
   * discoverResult in every upload.
   */
  private static Hashtable ipHostTable = new Hashtable();

  /**
   * Record of components already reported: section is the server type, variable is "type:ip:port"
   * and value is "type,ip,port". A Send_Failed_Server section holds triples whose upload failed.
   */
  IniFile discoverAgentsIni = new IniFile(EgInstallInfo.getInstallDir()+ "/agent/logs/eg_agentdiscover.ini",true);

  String timeOut;
  String nickNames;
  /**
   * Minutes. It sets the first delay in run(), and in startDiscover it is the minimum total wait
   * before upload retries give up; zero stops run() from calling startDiscover at all.
   */
  public long updatePeriod;
  String[] ipAddresses;
  /**
   * HTTP status of the most recent upload. It is reset to 0 at the start of each startDiscover,
   * and the retry loop only ends normally on 200.
   */
  int responseCode;
  /**
   * Counts upload attempts in the current cycle: the first two failures wait the short period,
   * later ones wait 30 minutes. It is reset to 0 at the end of each cycle.
   */
  int contactManagerCount = 0;
  /**
   * Becomes false only when an upload attempt throws. That triggers the NAT-URL retry and, at the
   * end of the cycle, saves the unsent triples under Send_Failed_Server.
   */
  boolean isSuccessfullSent = true;
  /**
   * Set when upload retries give up. While it is true, run() skips its short sleep between passes;
   * a successful upload clears it.
   */
  boolean isRediscoverPeriodReached = false;

  /**
   * Flat list with a fixed layout: index 0 is the nickname list, index 1 the address list, and
   * every later group of three entries is server type, address (or "address,host") and port. The
   * upload, filter and persist steps all walk it from index 2 in steps of three.
   */
  ArrayList discoverResult = new ArrayList();
  /**
   * When set to "IP" (any case), missing nicknames are filled with the address itself instead of a
   * resolved host name.
   */
  String discBase = "";
  String hostName = "";
  /**
   * primaryMgrIp and primaryMgrPort start as the agent's own manager and are replaced from the
   * PRIMARY section only when ClusterSupported is true.
   */
  String primaryMgrIp;
  String primaryMgrPort;
  String primaryMgrUrlPrefix;
  String thisMgrIp;
  String thisMgrPort;
  /**
   * Ports kept as strings and skipped by every netstat scan. It is rebuilt on each discovery pass
   * from ExcludeSpecificPorts.
   */
  ArrayList excludePortList;
  /**
   * Enables the netstat-based port probing in startDiscover. It is only ever set to true, by a
   * "true" token in ExcludeSpecificPorts.
   */
  boolean connectListenPort = false;

  /**
   * Kept as the strings "true"/"false" because they are pasted directly into the argument strings
   * handed to the discovery classes.
   */
  private String isPortBased = "false";
  private String isNonPortBased = "false";
  private String isDependencyBased = "false";

  /**
   * Wall-clock milliseconds at which the current rediscovery period began; run() resets it
   * whenever its pass counter is back at 1.
   */
  public long firsttime;
  /**
   * Milliseconds, taken from AgentReDiscoverPeriod minutes on each pass of run().
   */
  public long rediscoverPeriod;
  /**
   * Last UpdatedTime value seen in the helper INI. It starts as "0", so on the first pass any
   * other value counts as a change.
   */
  String updateTime = "0";

  String sep = System.getProperty("file.separator");

  /**
   * When a NAT URL is configured for the primary manager, an upload that threw is repeated once
   * against primaryNATUrl.
   */
  boolean natURLExists = false;
  String primaryNATUrl = "none";

  /**
   * Server types whose findings may be recorded at all. startDiscover rebuilds it from
   * AGENT_DISCOVERY, may extend it with dependent types, or may replace it with the aggregate
   * list.
   */
  private ArrayList selectedServerTypeList = null;

  /**
   * Server type to the constant HIGH. A type in this table is recorded immediately and marks its
   * address as owned by a high-priority component.
   */
  private Hashtable highPriorityServerTypes = null;
  /**
   * Server type to its weightage string; findings of these types are held back and merged by
   * weightage after probing.
   */
  private Hashtable lowPriorityServerTypes = null;
  /**
   * Inverted from the DiscoverBasedOnPriority setting: "true" or "yes" there turns priority
   * filtering off here, and any other value leaves it on.
   */
  boolean discoverBasedOnPriority = true;
  boolean considerDependentComponents = false;
  boolean lowPriorityDepedencyRequired = false;

  private static final String HIGH = "HIGH";

  // classes that make up the discovery information sent by the manager
  private static final Set DISCOVERY_INFO_CLASSES = new HashSet(Arrays.asList(new String[] {
    "java.util.ArrayList",
    "java.util.Hashtable",
    "java.lang.String",
    "[Ljava.lang.String;",
    "java.lang.Boolean"
  }));

  /**
   * Address to the list of high-priority types found on it. Any address in this table is excluded
   * from low-priority results. It is created only in the constructor, so it accumulates over the
   * life of the thread.
   */
  private Hashtable highPriorityIPServerTypeMap = null;
  /**
   * Weightage string to a list of three-element lists [type, address, port]. Duplicate triples are
   * kept out, and entries accumulate over the life of the thread.
   */
  private Hashtable lowPriorityListTable = null;
  /**
   * Address to a sorted set of the weightages recorded for it, filled only from already-discovered
   * entries in considerAlreadyDiscovered.
   */
  private Hashtable lowPriorityIPWeightageMap = null;
  /**
   * Raw result strings containing "DGroup:" from the discovery classes. The list is rebuilt per
   * startDiscover and uploaded as a third object when it is not empty.
   */
  ArrayList grpList = null;

  /**
   * From Agg_Automanage. Combined with discovery being disabled, it turns a pass into an
   * aggregate-only discovery.
   */
  boolean agg_Automanage = false;

  /**
   * aggregateServerTypeList comes from AGGREGATE_SERVER_TYPES. isSpecialCaseForAggregate marks a
   * pass where only those types are probed and only group entries are kept.
   */
  private ArrayList aggregateServerTypeList = null;
  private boolean isSpecialCaseForAggregate = false;

  /**
   * thisMgrIp and thisMgrPort must be assigned before downloadDiscoverInfo, because that call
   * builds its URL from them when no cluster manager is chosen. The priority tables are created
   * after the download, so they exist before run() starts.
   */
  public AgentDiscovery(EgMainAgent p) {
    parent = p;
    hostName = parent.getHostName();
    primaryMgrIp = parent.mgrIp;
    primaryMgrPort = parent.port;    
    thisMgrIp = parent.mgrIp;
    thisMgrPort = parent.port;
    downloadDiscoverInfo();
    highPriorityIPServerTypeMap = new Hashtable();
    lowPriorityListTable = new Hashtable();
    lowPriorityIPWeightageMap = new Hashtable();
    try {
      IniFile filegrp = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini");
      nickNames = filegrp.getValue("NICKNAME","Nick") ;
      // Writes the format line under Send_Failed_Server. getSendFailedServers relies on it being
      // the first line of that section and skips it.
      discoverAgentsIni.setValue("Send_Failed_Server","Format:name","serverType,hostIp,portNo");
    }
    catch(Exception e) {
      System.out.println("Exception in AgentDiscovery.AgentDiscovery() constructor:"+e.toString()); 
      e.printStackTrace();
    }
  }

  /**
   * Refreshes the discovery flags from eg_agentTests.ini; run() calls it before the first delay
   * and again at the top of every pass.
   */
  private void getDiscoverySettings() {
    IniFile file = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");

    String agentDelay = file.getValue("AGENT_SETTINGS", "AgentDiscDelay");
    // updatePeriod is only changed when the setting is present; a value that is not a number falls
    // back to 3 minutes.
    if (agentDelay != null && agentDelay.length() != 0) {
      try {
        updatePeriod = new Long(agentDelay).longValue();
      }
      catch (Exception e1) {
        updatePeriod = 3;
      }
    }

    String portBased = file.getValue("AGENT_SETTINGS", "PortBasedDiscovery");
    // Only "true" or "yes", in any case, enables a mode; a missing or empty value, or anything
    // else, gives "false". The same rule applies to the three checks that follow.
    if(portBased != null && portBased.length() > 0 && (portBased.equalsIgnoreCase("true") ||  portBased.equalsIgnoreCase("yes"))) {
      isPortBased = "true";
    }
    else {
      isPortBased = "false";
    }
    String nonPortBased = file.getValue("AGENT_SETTINGS", "NonPortBasedDiscovery");
    if(nonPortBased != null && nonPortBased.length() > 0 && (nonPortBased.equalsIgnoreCase("true") ||  nonPortBased.equalsIgnoreCase("yes"))) {
      isNonPortBased = "true";
    }
    else {
      isNonPortBased = "false";
    }
    String dependencyBased = file.getValue("AGENT_SETTINGS", "DependencyDiscovery");
    if(dependencyBased != null && dependencyBased.length() > 0 && (dependencyBased.equalsIgnoreCase("true") ||  dependencyBased.equalsIgnoreCase("yes"))) {
      isDependencyBased = "true";
    }
    else {
      isDependencyBased = "false";
    }

    String automanage = file.getValue("AGENT_SETTINGS", "Agg_Automanage");
    if(automanage != null && automanage.length() > 0 && (automanage.equalsIgnoreCase("true") ||  automanage.equalsIgnoreCase("yes"))) {
      agg_Automanage = true;
    }
    else {
      agg_Automanage = false;
    }

  }

  public void run() {

    boolean agentDiscoverEnabled = false;
    getDiscoverySettings();

    // With updatePeriod at 0 this returns at once, because suspendTesterForPeriod never enters its
    // loop for a non-positive period.
    suspendTesterForPeriod(updatePeriod*60000);

    // Marker file holding "true" or "false": it is written "true" after an on-demand rediscovery
    // and reset to "false" when this thread starts or discovery is disabled in the helper INI.
    String DiscoverPropertyFile = EgInstallInfo.getInstallDir() +sep+"agent"+sep+ "logs"+sep + "AgentRediscover" + "."+"discover";
    String discoverValue = "false";

    File DiscoverFile = new File(DiscoverPropertyFile);
    try {
      // Resets the marker at thread start, so an earlier run's "true" cannot block the first
      // UpdatedTime-triggered rediscovery.
      BufferedWriter outdiscoverFile = new BufferedWriter(new FileWriter(DiscoverFile));
      outdiscoverFile.write(discoverValue);
      outdiscoverFile.close();
    }
    catch (IOException ix) {
      ix.printStackTrace();
    }

    // counts passes since the current rediscovery period started
    int startDiscover = 1;
    // 1 only during the first pass through the loop
    int flag = 1;
    while(true) {
      // Clearing at the top of each pass means an upload only carries the host names found in the
      // cycle that produced it.
      ipHostTable.clear();
      getDiscoverySettings();
      // startDiscover is 1 at thread start and after every full reload, so this starts a new
      // rediscovery period.
      if(startDiscover == 1) {
        firsttime = System.currentTimeMillis();
      }
      boolean enableRediscover = false;
      boolean loadDiscover = false;
      boolean updated = false;
      // Refreshes the discovery helper INI from the manager, but only when the agent reports no
      // testers running.
      if(parent!=null && parent.runningTesters == 0) {
        parent.getHttpFileFromMgr(parent.configInfo.getDiscoveryHelperFile(parent.remote),
          parent.configInfo.getDiscoveryHelperFile(parent.local));
      }

      IniFile filegrp = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
      IniFile egdiscoverySettingsFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_DiscoveryHelper.ini");
      String AgentDiscEnabledStr = egdiscoverySettingsFile.getValue("DISCOVERY_SETTINGS", "AgentDiscoveryEnabled");
      // When the helper INI disables agent discovery, the marker is rewritten as "false", so the
      // next enable with a new UpdatedTime can trigger again.
      if(AgentDiscEnabledStr != null && AgentDiscEnabledStr.equalsIgnoreCase("false")) {
        if (DiscoverFile != null && DiscoverFile.exists())
        {
          try
          {
                 //Delete the file
            DiscoverFile.delete();

                 //recreate the file and update the correct value
            discoverValue = "false";
            BufferedWriter outdiscoverFile = new BufferedWriter(new FileWriter(new File(DiscoverPropertyFile)));
            outdiscoverFile.write(discoverValue);
            outdiscoverFile.close();
          }
          catch (IOException ix) {
            ix.printStackTrace();
          }
        }
      }

      discoverValue = "";
      // Only the last line of the marker counts. A missing file reads as "false", and an empty one
      // leaves discoverValue as the empty string.
      if (DiscoverFile!=null && DiscoverFile.exists())
      {
        try
        {
          BufferedReader readdiscoverFile = new BufferedReader(new FileReader(DiscoverFile));
          String value = "";
          while ((value = readdiscoverFile.readLine()) != null)
          {
            discoverValue = value;
          }
          readdiscoverFile.close();

        }
        catch (IOException ix) {
          ix.printStackTrace();
        }
      }
      else {
        discoverValue = "false";
      }

      long periodApart = System.currentTimeMillis() - firsttime;

      // A missing or empty AgentReDiscoverPeriod logs two errors and ends run() for good; a value
      // that is not a number falls back to 60 minutes.
      String rediscoverPeriod = filegrp.getValue("AGENT_SETTINGS", "AgentReDiscoverPeriod");
      if(( rediscoverPeriod != null)&&(rediscoverPeriod.length() != 0)) {
        try {
          this.rediscoverPeriod = Integer.parseInt(rediscoverPeriod) * 60000;
        }
        catch (Exception ex) {
          this.rediscoverPeriod = 60 * 60000;
        }
      }
      else {
        parent.logToErrorFile("ERROR","AgentDiscovery","Something went wrong in"+EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
        parent.logToErrorFile("ERROR","AgentDiscovery","Stopping A G E N T  D I S C O V E R Y");
        return;
      }

      String updatetimeFile = egdiscoverySettingsFile.getValue("DISCOVERY_SETTINGS","UpdatedTime");
      // A change in UpdatedTime together with AgentDiscoveryEnabled=true forces discoverValue to
      // false, which triggers the immediate rediscovery branch below.
      if (updateTime == null ? updatetimeFile != null : !updateTime.equals(updatetimeFile)) {
        // Example: at thread start updateTime is "0". If the helper INI holds UpdatedTime=5 with
        // AgentDiscoveryEnabled=true, the first pass sets updated and rediscovers at once instead
        // of waiting for the period.
        if ("true".equalsIgnoreCase(AgentDiscEnabledStr)) {
          discoverValue = "false";
          updated = true;
        }
      }
      updateTime = updatetimeFile;

      // The on-demand rediscovery branch needs all four conditions. Because updated is only set
      // together with discoverValue "false", updated is what decides it in practice.
      if(( AgentDiscEnabledStr !=null)&&( discoverValue !=null)&&( AgentDiscEnabledStr .equalsIgnoreCase("true"))&&(discoverValue.equalsIgnoreCase("false"))&&(updated)) {
        enableRediscover = true;
      }
      else if(periodApart < this.rediscoverPeriod) {
        // On the very first pass with aggregate automanage on, a reload runs immediately after the
        // short sleep, without waiting for the period.
        if((flag == 1) && !enableRediscover && agg_Automanage) {
          loadDiscover = true;
        }
        // Skipped after an upload gave up, because those retries already waited at least
        // updatePeriod minutes.
        if(!isRediscoverPeriodReached) {
          String shortSleepStr = filegrp.getValue("AGENT_SETTINGS", "AgentDiscoveryShortSleepPeriod");
          // Default of 5 minutes; a value that is not a number keeps the default silently.
          long shortSleepPeriod = 5 * 60 * 1000;
          if(shortSleepStr != null && shortSleepStr.length() > 0) {
            try {
              shortSleepPeriod = Integer.parseInt(shortSleepStr) * 60 * 1000L;
            }
            catch(Exception e) {
            }
          }
          suspendTesterForPeriod(shortSleepPeriod);
        }
        startDiscover += 1;
      }
      else if(periodApart >= this.rediscoverPeriod) {
        // Once the period has elapsed, settings are downloaded again and a full discovery runs.
        loadDiscover = true;
      }

      if ((enableRediscover == true)||(loadDiscover == true)) {

        if(loadDiscover == true) {
          // A reload first pulls fresh settings from the manager, so everything read below
          // reflects the manager's current configuration.
          downloadDiscoverInfo();
        }
        if(enableRediscover == true) {
          if((AgentDiscEnabledStr != null)&&(AgentDiscEnabledStr.length() != 0)) {
            // agentDiscoverEnabled is declared outside the loop, so it keeps its value from an
            // earlier pass unless one of these two branches sets it. Boolean parsing yields true
            // only for "true" in any case.
            agentDiscoverEnabled = new Boolean(AgentDiscEnabledStr).booleanValue();
          }
        }

        try {
          IniFile file = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");

          if(loadDiscover == true) {
            // A reload takes the enable flag from eg_agentTests.ini, as written by the download,
            // rather than from the helper INI.
            String propVal = file.getValue("AGENT_SETTINGS", "AgentDiscover");
            if (propVal != null && propVal.length() != 0) {
              agentDiscoverEnabled = new Boolean(propVal).booleanValue();
            }

            String aggAutomanage = file.getValue("AGENT_SETTINGS", "Agg_Automanage");
            if(aggAutomanage != null && aggAutomanage.length() > 0 && (aggAutomanage.equalsIgnoreCase("true") ||  aggAutomanage.equalsIgnoreCase("yes"))) {
              agg_Automanage = true;
            }
            else {
              agg_Automanage = false;
            }
          }

          String val = file.getValue("AGENT_SETTINGS", "AgentReDiscoverPeriod");

          if (val != null && val.length() != 0) {
            // AgentReDiscoverPeriod also replaces updatePeriod. A value that is not a number
            // throws into the catch below, and the whole discovery for this pass is skipped.
            updatePeriod = new Long(val).longValue();
          }
          discBase = file.getValue("AGENT_SETTINGS", "DiscBase");

          boolean clusterSupported = false;
          String csupp = file.getValue("MANAGER_SETTINGS", "ClusterSupported");
          // A missing ClusterSupported value parses as false, leaving the primary manager equal to
          // the agent's own manager.
          clusterSupported = new Boolean(csupp).booleanValue();

          if(clusterSupported){
            // read primary server information from eg_agentTests.ini
            primaryMgrIp = file.getValue("PRIMARY","Ip");
            primaryMgrPort = file.getValue("PRIMARY","Port");
            primaryMgrUrlPrefix = file.getValue("PRIMARY","urlPrefix");
            primaryNATUrl = file.getValue("PRIMARY","natUrl");
            // Any non-empty natUrl other than "none" enables the NAT retry in
            // uploadAgentDiscoveryData.
            if(primaryNATUrl != null && primaryNATUrl.length() > 0 && !primaryNATUrl.equalsIgnoreCase("none")){
              natURLExists = true;
            }
            else {
              natURLExists = false;
            }
          }

          String portListStr = file.getValue("AGENT_SETTINGS", "ExcludeSpecificPorts");
          excludePortList = new ArrayList();
          // Example: "8080, 9090,true" excludes ports 8080 and 9090 and turns on listen-port
          // probing. Other non-numeric tokens are dropped, and "-" means no exclusions.
          if(portListStr != null && portListStr.length() > 0 && !portListStr.equals("-")) {
            StringTokenizer st1 = new StringTokenizer(portListStr, ",");
            while(st1.hasMoreTokens()) {
              String port = st1.nextToken().trim();
              // Add each port number to an arraylist
              try {
                Integer.parseInt(port);
                excludePortList.add(port);
              }catch (NumberFormatException nfe) {
                if(port.equalsIgnoreCase("true")) {
                  connectListenPort = true;
                }
              }
            }
          }
          //logic to read DiscoverBasedOnPriority
          discoverBasedOnPriority = true;
          considerDependentComponents = false;
          lowPriorityDepedencyRequired = false;
          String discoverBasedOnReference = file.getValue("AGENT_SETTINGS","DiscoverBasedOnPriority");
          if(discoverBasedOnReference != null && discoverBasedOnReference.length() > 0
            && (discoverBasedOnReference.equalsIgnoreCase("true") ||  discoverBasedOnReference.equalsIgnoreCase("yes"))) {
            // Enabling DiscoverBasedOnPriority in the settings switches priority filtering off, so
            // every selected type is recorded directly.
            discoverBasedOnPriority = false;
          }

          String includeDependent = file.getValue("AGENT_SETTINGS","IncludeDependencyComponents");
          if(includeDependent != null && includeDependent.length() > 0
            && (includeDependent.equalsIgnoreCase("true") ||  includeDependent.equalsIgnoreCase("yes"))) {
            considerDependentComponents = true;
          }
          String lowDependency = file.getValue("AGENT_SETTINGS","LowPriorityDepedencyMapping");
          if(lowDependency != null && lowDependency.length() > 0
            && (lowDependency.equalsIgnoreCase("true") ||  lowDependency.equalsIgnoreCase("yes"))) {
            lowPriorityDepedencyRequired = true;
          }
          // The variable names of the section are the server types; the "Format:serverType" line
          // in any case is skipped.
          String[] highPriorityServerTypesStr = file.getVariables("HIGH_PRIORITY_COMPONENTS");
          String highPriortyServerType = "";
          highPriorityServerTypes = new Hashtable();
          if(highPriorityServerTypesStr != null && highPriorityServerTypesStr.length > 0) {
            for(int hC = 0; hC < highPriorityServerTypesStr.length; hC++) {
              highPriortyServerType = highPriorityServerTypesStr[hC];
              if(highPriortyServerType != null && !highPriortyServerType.equalsIgnoreCase("Format:serverType")) {
                highPriorityServerTypes.put(highPriortyServerType,HIGH);
              }//end of if
            }//end of for loop
          }

          String[] lowPriorityServerTypesStr = file.getVariables("LOW_PRIORITY_COMPONENTS");
          String lowPriortyServerType = "";
          lowPriorityServerTypes = new Hashtable();
          if(lowPriorityServerTypesStr != null && lowPriorityServerTypesStr.length > 0) {
            for(int lC = 0; lC < lowPriorityServerTypesStr.length; lC++) {
              lowPriortyServerType = lowPriorityServerTypesStr[lC];
              if(lowPriortyServerType != null && !lowPriortyServerType.equalsIgnoreCase("Format:serverType")) {
                // The value under each low-priority type is its weightage; a missing value becomes
                // "0".
                String weightage = file.getValue("LOW_PRIORITY_COMPONENTS",lowPriortyServerType);
                if(weightage == null) {
                  weightage = "0";
                }
                lowPriorityServerTypes.put(lowPriortyServerType,weightage);
              }//end of if
            }//end of for loop
          }

          String[] aggregateServerTyepsString = file.getVariables("AGGREGATE_SERVER_TYPES");
          String aggregateSt = null;
          aggregateServerTypeList = new ArrayList();
          if(aggregateServerTyepsString != null && aggregateServerTyepsString.length > 0){
            for(int i = 0;i < aggregateServerTyepsString.length;i++){
              aggregateSt =  aggregateServerTyepsString[i];
              if(aggregateSt != null && aggregateSt.length() != 0) {
                aggregateServerTypeList.add(aggregateSt);
              }//end of if
            }//end of for loop
          }

          // Only on the first pass and only in priority mode, the tables are seeded from
          // components recorded earlier. Older high-priority finds therefore still suppress
          // low-priority types on the same address.
          if((flag == 1) && discoverBasedOnPriority) {
            //starting time, so fill High priority table
            considerAlreadyDiscovered();
          }
          // Aggregate-only case: discovery is disabled but aggregate automanage is on, so only
          // non-port discovery runs and startDiscover restricts the types to the aggregate list.
          if(!agentDiscoverEnabled && agg_Automanage) {
            isNonPortBased = "true";
            isDependencyBased = "false";
            isSpecialCaseForAggregate = true;
          }
          else {
            isSpecialCaseForAggregate = false;
          }


          // Either condition runs a discovery, but a zero updatePeriod disables both.
          if(agentDiscoverEnabled && (this.updatePeriod != 0)) {
            startDiscover();
          }
          else if(agg_Automanage && (this.updatePeriod != 0)) {
            startDiscover();
          }
        }catch(Exception e) {
          e.printStackTrace();
        }

        if(enableRediscover == true) {
          // The marker only becomes "true" if it already exists; it records that this UpdatedTime
          // change has been served.
          if ((DiscoverFile != null) && (DiscoverFile.exists())) {
            try
            {
              DiscoverFile.delete();
              discoverValue = "true";
              BufferedWriter outdiscoverFile = new BufferedWriter(new FileWriter(new File(DiscoverPropertyFile)));
              outdiscoverFile.write(discoverValue);
              outdiscoverFile.close();
            }
            catch (IOException ix) {
              ix.printStackTrace();
            }
          }
          startDiscover += 1;
        }
        if(loadDiscover == true) {
          // Resetting to 1 makes the next pass start a new period and take a fresh firsttime.
          startDiscover = 1;
        }
      }
      flag = 0;
    }
  }

  /**
   * Rebuilds ipAddresses and discoverResult, probes every address with each configured handler,
   * adds optional netstat, container and virtual-component checks, and then uploads. The finally
   * block always runs the merge, filter, upload and persist steps, even when probing threw.
   */
  public void startDiscover() {
    String usingString = "";
    String server = "";
    String hostIp = "";
    String port = "";
    responseCode = 0;
    String[] s = {""};

    String[] ipArr = parent.ipAddresses;
    ArrayList ipv4 = new ArrayList();
    ArrayList ipv6 = new ArrayList();
    ArrayList ipList = new ArrayList();
    for (int p = 0; p < ipArr.length; p++)
    {
      String ipAddress = ipArr[p].trim();
      // Loopback, link-local and the IPv6 loopback are never probed. Entries that are neither
      // valid IPv4 nor valid IPv6 per IPV6Helper go straight into ipList.
      if (ipAddress != null && ((!ipAddress.startsWith("127.")) && (!ipAddress.startsWith("169.254.")))
        && (!ipAddress.startsWith("0:0:0:0:0:0:0:1")))
      {
        if(IPV6Helper.validateIPV4(ipAddress))
        {
          ipv4.add(ipAddress);
        }
        else if (IPV6Helper.validateIPV6(ipAddress))
        {
          ipv6.add(ipAddress);
        }
        else {
          ipList.add(ipAddress);
        }
      }
    }

    if(ipv4 != null && ipv4.size() > 0){
      ipList.addAll(ipv4);
    }
    else {
      if(ipv6 != null && ipv6.size() > 0) {
        ipList.addAll(ipv6);
      }
    }
    int size = ipList.size();
    ipAddresses = new String[size];
    for(int k = 0; k < size; k++) {
      String addr = (String)ipList.get(k);
      ipAddresses[k] = addr;
    }
    System.out.println("=========== Agent Discovery Started ==============");
    try {
      IniFile file = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
      // Lines of AGENT_DISCOVERY; the loop below starts at index 1, so the section's first line is
      // never treated as a handler.
      String[] list = file.getLinesUnderSubject("AGENT_DISCOVERY");
      timeOut = file.getValue("AGENT_SETTINGS", "DiscTimeout");

      // Must run before any preUpdateDiscoverIni call, because it puts the nickname and address
      // lists at indexes 0 and 1, which every later triple walk skips.
      assignNickNameForIps();
      PortDiscovery po = new PortDiscovery();
      NoDiscovery noDiscovery = new NoDiscovery();

      String[] serverTypeStrs = file.getVariables("AGENT_DISCOVERY");
      selectedServerTypeList = new ArrayList();
      String sType = "";
      if(serverTypeStrs != null && serverTypeStrs.length > 0) {
        for(int sC = 0; sC < serverTypeStrs.length; sC++) {
          sType = serverTypeStrs[sC];
          // Every variable except the exact "Format:serverType" line becomes a selectable type.
          if(sType == null || !sType.equals("Format:serverType")) {
            selectedServerTypeList.add(sType);
          }
        }
      }

      if(considerDependentComponents) {
        // Each DEPENDENT_COMPONENTS line can add the types a selected type depends on; see
        // addDependencyServerTypes.
        String[] dependentLines = file.getLinesUnderSubject("DEPENDENT_COMPONENTS");
        addDependencyServerTypes(dependentLines);
      }

      ArrayList lowPriorityMapping = new ArrayList();
      String[] mappingServerTypes = file.getVariables("LOW_PRIORITY_DEPEDENTENCY_MAPPING");
      if(mappingServerTypes != null && mappingServerTypes.length > 0) {
        for(int mC = 0; mC < mappingServerTypes.length; mC++) {
          lowPriorityMapping.add(mappingServerTypes[mC]);
        }
      }
      if(isSpecialCaseForAggregate) {
        // In the aggregate-only case the normal selection is discarded and only the aggregate
        // types are eligible.
        selectedServerTypeList = new ArrayList();
        if(aggregateServerTypeList != null && aggregateServerTypeList.size() > 0 ) {
          selectedServerTypeList.addAll(aggregateServerTypeList);
        }
      }

      // The helper gets the final address list and selection. It is used later for
      // virtual-component discovery when non-port discovery is on.
      AgentDiscoveryHelper agentDiscoveryObj = new AgentDiscoveryHelper("agent",ipAddresses,selectedServerTypeList, lowPriorityMapping, lowPriorityDepedencyRequired);
      boolean kvmAvailable = false;
      boolean dockerAvailable = false;
      grpList = new ArrayList();
      for (int count = 0; count < ipAddresses.length; count++) {
        for (int index = 1; index < list.length; index++) {

          // Each line reads "type=Handler, port". Example: "Web_server=PortDiscovery, 80" gives
          // type "Web_server", handler "PortDiscovery" and port "80". A line without '=', ',' or a
          // space throws, which ends probing for the cycle, though the finally block still
          // uploads.
          String s1 = list[index].substring(0, list[index].indexOf("="));
          String s2 = list[index].substring(list[index].indexOf("=") + 1, list[index].indexOf(","));
          port = list[index].substring(list[index].indexOf(" "), list[index].length());

          if(port != null) {
            port = port.trim();
          }
          if(s2 != null) {
            s2 = s2.trim();
          }

          if (s2.equalsIgnoreCase("PortDiscovery")) {
            // The literal port "null" means the type has no fixed port, so port-based probing is
            // skipped for it.
            if (!port.equalsIgnoreCase("null")) {
              usingString = "-timeout "+timeOut +" "+ "-server" +" "+s1+" "+ "-hostIp" +" "+ipAddresses[count]+" "+ "-hostName" +" "+ipAddresses[count]+ " "+"-port"+" "+port + " " + "-fromAgentDiscovery"+" "+"true" + " "+"-isPortBased"+" "+isPortBased + " "+"-isNonPortBased"+" "+isNonPortBased + " " +"-isDependencyBased"+" "+isDependencyBased;
              s = po.startTest(usingString);
              // Handlers return a format line first, so fewer than two entries means nothing was
              // found.
              if ((s==null) || (s.length < 2)) {
                continue;
              }
              for (int k = 1; k < s.length; k++) {
                if (s[k]!=null) {
                  String s4 = s[k].substring(0, s[k].indexOf(":"));
                  String nameWithPort = s[k].substring(0, s[k].indexOf("="));
                  port = nameWithPort.substring(nameWithPort.lastIndexOf(":")+1,nameWithPort.length());
                  preUpdateDiscoverIni(s4, ipAddresses[count],port);
                }
              }
            }
          }
          else if (s2.equalsIgnoreCase("NoDiscovery")) {
            // This handler takes no real arguments; any second entry records the type with port
            // "0" on the current address.
            s = noDiscovery.startTest("nothing");
            if ((s==null) || (s.length < 2)) {
              continue;
            }
            if (s[1]!=null) {
              preUpdateDiscoverIni(s1, ipAddresses[count],"0");
            }
          }
          else {
            // Any other handler name is loaded by reflection from the com.eg package. Network_node
            // runs even when its port is "null".
            if (!port.equalsIgnoreCase("null") || s1.equals("Network_node")) {
              String client = "com.eg." + s2;
              usingString = "-timeout "+timeOut +" "+ "-server" +" "+s1+" "+ "-hostIp" +" "+ipAddresses[count]+" "+ "-hostName" +" "+ipAddresses[count]+ " "+"-port"+" "+port;
              String arguments = usingString + " "+"-fromAgentDiscovery"+" "+"true" + " "+"-isPortBased"+" "+isPortBased + " "+"-isNonPortBased"+" "+isNonPortBased + " " +"-isDependencyBased"+" "+isDependencyBased;
              s = loadDiscoverClass((new String[] {
                client,
                arguments
              }));
              if (s == null || s.length < 2) {
                continue;
              }
              for (int k = 1; k < s.length; k++) {
                if (s[k]!=null) {
                  String hostNameIP = ipAddresses[count];
                  String stValue = s[k];
                  // Group entries are kept whole for the upload and for host-name lookups, and are
                  // never recorded as triples.
                  if (stValue.indexOf("DGroup:") >= 0) {
                    grpList.add(stValue);
                    continue;
                  }
                  //in the aggregate-only case only group components are collected
                  if(isSpecialCaseForAggregate) {
                    // In the aggregate-only case only the group entries collected above matter.
                    continue;
                  }
                  // The value after '=' is "type,address,host,port"; entries with fewer than four
                  // comma-separated fields are ignored.
                  String tempString = stValue.substring(stValue.indexOf("=") + 1);
                  StringTokenizer stz = new StringTokenizer(tempString, ",");
                  if(stz.countTokens() < 4) {
                    continue;
                  }
                  String tserver = stz.nextToken();
                  String tipAddress = stz.nextToken();
                  String thost = stz.nextToken();
                  String tport = stz.nextToken();
                  // Both branches leave hostIp equal to the address the handler reported.
                  if (!tipAddress.equals(hostNameIP))
                    hostIp = tipAddress;
                  else {
                    hostIp = hostNameIP;
                  }
                  // Wildcard listen addresses cannot be monitored as a component, so they are
                  // dropped.
                  if ((hostIp.equals("0.0.0.0"))|| (hostIp.equals("0:0:0:0:0:0:0:1"))) {
                    continue;
                  }
                  // When the reported host is just the address, the plain form is recorded;
                  // otherwise the address field becomes "address,host".
                  if (tipAddress.equals(thost))
                    preUpdateDiscoverIni(tserver, hostIp,tport);
                  else {
                    preUpdateDiscoverIni(tserver, hostIp,tport,thost);
                  }
                }

              }


            }

          }
        }
        // Runs once per address inside the outer loop, over a grpList that accumulates across
        // addresses; lookups for addresses already in ipHostTable are skipped.
        if(isSpecialCaseForAggregate && (grpList != null && grpList.size() > 0)) {
          updateIpHostTableForGroup(grpList);
        }
        if(connectListenPort) {
          // Listen-port probing runs only when ExcludeSpecificPorts contained "true".
          runNetStatCommand(ipAddresses[count]);
        }

        // The container and virtualisation checks run once, on the first address, and their
        // results are applied to every address.
        if(count == 0) {
          AdditionalDiscoveryHelper helperObj = new AdditionalDiscoveryHelper();
          kvmAvailable =  helperObj.kvmDiscovery();
          dockerAvailable = helperObj.dockerDiscovery();
        }
        if(kvmAvailable) {
          preUpdateDiscoverIni("KVM_server", ipAddresses[count],"NULL");
          preUpdateDiscoverIni("KVM_vdi_server", ipAddresses[count],"NULL");
        }
        if(dockerAvailable) {
          preUpdateDiscoverIni("Docker_server", ipAddresses[count], "2375");
        }
      }

      // Non-port discovery adds virtual components through the helper, using the same
      // "type,address,host,port" format and the same wildcard filter.
      if( isNonPortBased != null && (isNonPortBased.equalsIgnoreCase("true") ||  isNonPortBased.equalsIgnoreCase("yes")) ){
        ArrayList resultList = agentDiscoveryObj.discoverVirtualComponents();
        String rString = "";
        for(int x = 0;x < resultList.size();x++){
          rString = (String)resultList.get(x);
          String tempString = rString.substring(rString.indexOf("=") + 1);
          StringTokenizer stz = new StringTokenizer(tempString, ",");
          if(stz.countTokens() < 4) {
            continue;
          }
          String tserver =  stz.nextToken();
          String tipAddress = stz.nextToken();
          String thost = stz.nextToken();
          String tport = stz.nextToken();
          if ((tipAddress.equals("0.0.0.0"))|| (tipAddress.equals("0:0:0:0:0:0:0:1"))) {
            continue;
          }
          if (tipAddress.equals(thost)) {
            preUpdateDiscoverIni(tserver,tipAddress,tport);
          }
          else {
            preUpdateDiscoverIni(tserver,tipAddress,tport,thost);
          }
        }
      }

      // Adds triples whose upload failed in an earlier cycle, unless the same triple was found
      // again.
      getSendFailedServers();
    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.startDiscocver():"+e.toString());
      e.printStackTrace();

    }
    finally {
      try {
        // Low-priority findings join discoverResult only now, after every address has been probed,
        // so the highest weightage per address can be chosen.
        if(discoverBasedOnPriority) {
          addLowPriorityTypesToResult();
        }
        // Drops triples already recorded in discoverAgentsIni, so only new components are
        // uploaded.
        filterAlreadyDiscoverServer(discoverResult);
        // evn there is group component we need to proceed
        if((discoverResult.size() > 2 )|| (grpList.size() > 0)) {
          long currTime = 0;
          long shortSleepPeriod = 5 * 60 * 1000;
          long updatePeriodInMillis = 30 * 60 * 1000;
          // Retry schedule example with updatePeriod 60: the first two failures each wait 5
          // minutes (total 10), the next two wait 30 each (40, then 70), and the fifth failure
          // gives up because 70 >= 60. A non-200 status that did not throw is retried the same
          // way.
          while(responseCode != 200) {
            responseCode = uploadAgentDiscoveryData();
            if(responseCode == 200) {
              // Dependency data is sent only after the main upload succeeded. The names it sent
              // are marked in the topology temp INI so later cycles skip them.
              if(isDependencyBased != null && isDependencyBased.equalsIgnoreCase("true") ) {
                Hashtable depedentComponentHt = new Hashtable();
                ArrayList dataArraylist = addDependencyDataToResult(depedentComponentHt);
                if(dataArraylist.size() > 0) {
                  boolean isSend = uploadTopoDiscoveryData(dataArraylist);
                  if(isSend) {
                    updateEgTopoTempIni(depedentComponentHt);
                  }
                }
              }
              isRediscoverPeriodReached = false;
              break;
            }
            else {
              if(contactManagerCount < 2) {
                suspendTesterForPeriod(shortSleepPeriod);
                currTime = currTime + shortSleepPeriod;
              }
              else {
                long minRediscoverTime = updatePeriod * 60 * 1000;
                if(currTime >= minRediscoverTime) {
                  isRediscoverPeriodReached = true; //do not continue to check result status
                  break;
                }
                else {
                  currTime = currTime + updatePeriodInMillis;
                  suspendTesterForPeriod(updatePeriodInMillis);
                }
              }
            }
            contactManagerCount++;
          }
        }
        if(responseCode == 200) {
          // The "none" sentinel switches preUpdateDiscoverIni to flush mode. That removes the two
          // header entries and writes every triple into discoverAgentsIni, so they count as
          // already discovered in later cycles.
          preUpdateDiscoverIni("none","none","0");
        }
        if(!isSuccessfullSent) {
          // Unsent triples are parked under Send_Failed_Server; the next cycle's
          // getSendFailedServers puts them back into discoverResult.
          updateSendFailedServers(discoverResult);
        }
        // Saves both the new records and the failed-server section in one write.
        discoverAgentsIni.saveFile();
        AgentDiscoveryHelper discvry = new AgentDiscoveryHelper();
        discvry.getDetailsFromIni();
        // Per-cycle state is reset here so the next cycle starts with no attempts counted and an
        // empty result list.
        contactManagerCount = 0;
        isSuccessfullSent = true;
        discoverResult.clear();
        System.out.println("=========== Agent Discovery Completed ==============");
        System.out.println(" AgentDiscovery . ipHostTable :"+ ipHostTable);
      }
      catch(Exception e) {
        System.out.println("Exception Occured in AgentDiscovery.startDiscocver() finally block:"+e.toString());
        e.printStackTrace();
      }
    }
  }

  /**
   * s[0] is a class name and s[1] the argument string. Any failure (unknown class, no startTest
   * method, an exception thrown) returns {""}, which callers treat as "nothing found" because it
   * has fewer than two entries.
   */
  public String[] loadDiscoverClass(String[] s) {
    String[] result = {""};
    try {
      Class c = Class.forName(s[0]);
      Object ob = c.newInstance();
      Method m = findDiscoverMethod(c);
      result = (String[]) m.invoke(ob, new String[] {
        s[1]
      });
    }catch(Exception e) {}
    return result;
  }

  /**
   * Returns the first public method named startTest, in getMethods order, or null.
   * loadDiscoverClass invokes it with a single String argument.
   */
  public Method findDiscoverMethod (Class c) {
    try {

      Method[] methods = c.getMethods();

      for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().equals("startTest")) {
          return methods[i];
        }

      }
    }catch(Exception exc) {
      System.out.println("Exception Occured in AgentDiscovery.findDiscoverMethod():"+exc.toString());
    }
    return null;

  }

  public void updateDiscoverIni(String key, String ip, String port) {
    try {
      if(key.startsWith("Send_Failed_Server")) {
        String keySubStr = key.substring(18);
        discoverAgentsIni.setValue("Send_Failed_Server",keySubStr+":"+ip+":"+port,keySubStr+","+ip+","+port);
      }
      else {
        // Otherwise the server type itself is the section name, which is the layout
        // considerAlreadyDiscovered and filterAlreadyDiscoverServer read back.
        discoverAgentsIni.setValue(key,key+":"+ip+":"+port,key+","+ip+","+port);
        System.out.println("the component "+key+"  "+ip+"  "+port+"  found.");
      }
    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.updateDiscoverIni():"+e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Builds the two header lists of discoverResult: configured nicknames first, then for each
   * remaining address either the address or a resolved local host name.
   */
  public void assignNickNameForIps() {
    try {
      //filling the nickname arraylist
      ArrayList nickNameList = new ArrayList();
      StringTokenizer st1 = null;
      ArrayList ipAddressesArraylist = new ArrayList();
      //for IP Discovery
      Hashtable compHt = new Hashtable();
      int nickToken = 0;

      //get nickNames Tokenizer
      st1 = new StringTokenizer(nickNames == null ? "" : nickNames, ":");
      // Nicknames come from one colon-separated value; a null value gives an empty list.
      nickToken = st1.countTokens();
      for (int nickLoop = 0; nickLoop < nickToken; nickLoop++) {
        nickNameList.add(st1.nextToken(":"));
      }
      String tempAddr = InetAddress.getLocalHost().getHostName();
      InetAddress addrs[] = InetAddress.getAllByName(tempAddr);
      String ip = "";
      // Only when the local host name resolves to several addresses does the first non-loopback,
      // non-link-local address without a colon get mapped to that name. Otherwise the table holds
      // "" mapped to the host name, and no probed address matches it.
      if(addrs != null && addrs.length > 1) {
        for(int a = 0; a < addrs.length; a++) {
          InetAddress addr = addrs[a];
          if(!isLoopbackAddress(addr)) {
            String address = addr.getHostAddress();
            if(address != null && !address.startsWith("169.254.") && address.indexOf(":") <=0) {
              ip = address;
              break;
            }
          }
        }
      }

      compHt.put(ip,tempAddr);
      for(int j = 0; j < ipAddresses.length; j++) {
        ipAddressesArraylist.add(ipAddresses[j]);
        // Nicknames are matched to addresses by position. Example: with the single nickname "web1"
        // and two addresses, the first keeps "web1" and only the second gets a generated name.
        if (nickNameList.size() == 0 || (nickNameList.size() <= j)) {
          if (discBase.equalsIgnoreCase("IP")) {
            nickNameList.add(ipAddresses[j]);
          }
          else {
            String hostNm = null;
            if (compHt!=null) {
              hostNm = (String )compHt.get(ipAddresses[j]);
            }
            if ( hostNm != null && hostNm.length() > 0) {
              nickNameList.add(hostNm);
            }
            else {
              nickNameList.add(ipAddresses[j]);
            }
          }
        }
      }
      // These two lists must stay at indexes 0 and 1; flush mode in preUpdateDiscoverIni removes
      // exactly two entries before writing triples.
      discoverResult.add(nickNameList);
      discoverResult.add(ipAddressesArraylist);
    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.assignNickNameForIps:"+e.toString());
      e.printStackTrace();
    }
  }

  /**
   * A purely textual test: IPv4 127.* or the fully written-out IPv6 loopback form.
   */
  private boolean isLoopbackAddress(InetAddress addr) {
    boolean isLoopBack = false;
    String address = addr.getHostAddress();
    if(address.startsWith("127.") || address.startsWith("0:0:0:0:0:0:0:1")) {
      isLoopBack = true;
    }

    return isLoopBack;
  }

  /**
   * Sleeps in chunks kept within EgAgentCommon's minimum and maximum sleep and recomputes the
   * remaining time after each chunk. A remainder below the minimum is rounded up, so the total can
   * run over by up to one minimum sleep.
   */
  public void suspendTesterForPeriod(long sleepT) {
    long endTime = System.currentTimeMillis();
    endTime += sleepT;


    synchronized(syncFlag) {
      startWork = false;
    }

    while(sleepT > 0) {
      if(sleepT < EgAgentCommon.minimumSleep) {
        sleepT = EgAgentCommon.minimumSleep;
      }
      else if(sleepT > EgAgentCommon.maxSleep) {
        sleepT = EgAgentCommon.maxSleep;
      }


      try {
        Thread.sleep(sleepT);
      }catch(InterruptedException e) {}

      // Returning here leaves startWork true, as set by whoever cut the sleep short.
      if(startWork) {
        return;
      }
      sleepT = endTime - System.currentTimeMillis();
    }

    // Reached for a normal finish and for a zero or negative period, which never sleeps.
    synchronized(syncFlag) {
      startWork = true;
    }

  }

  /**
   * Posts discoverResult to the primary manager when the agent's current manager has the same IP
   * (case-insensitive), otherwise to the current manager. If that send throws and a NAT URL is
   * configured, it tries once more there.
   */
  private int uploadAgentDiscoveryData() {
    URL obURL = null;
    try {
      thisMgrIp = parent.mgrIp;
      thisMgrPort = parent.port;
      if(primaryMgrIp.equalsIgnoreCase(thisMgrIp)) {
        //use primary IP address
        obURL = new URL(EgInstallInfo.urlPrefix+"//"+primaryMgrIp+":"+primaryMgrPort+"/final/servlet/com.eg.AgentDiscoverServlet");
      }
      else {
        //use this(current manager, used by this agent) IP address
        obURL = new URL(EgInstallInfo.urlPrefix+"//"+thisMgrIp+":"+thisMgrPort+"/final/servlet/com.eg.AgentDiscoverServlet");
      }
    }
    catch(MalformedURLException ex){
      ex.printStackTrace();
      System.out.println("Exception Occured in AgentDiscovery.uploadAgentDiscoveryData() in creating URL:"+ex);
    }

    responseCode = uploadAgentDiscoveryData(obURL);
    if(!isSuccessfullSent && natURLExists) {
      try {
        // The servlet class name is appended directly, so a configured natUrl must already end
        // with the servlet path and its trailing slash.
        obURL = new URL(primaryNATUrl +"com.eg.AgentDiscoverServlet");
      }
      catch(MalformedURLException ex) {
        ex.printStackTrace();
        System.out.println("Exception Occured in AgentDiscovery.uploadAgentDiscoveryData() in creating URL:"+ex);
      }
      responseCode = uploadAgentDiscoveryData(obURL);
    }

    return responseCode;
  }

  /**
   * Objects are written in a fixed order: discoverResult, ipHostTable, then grpList only when it
   * is not empty. The servlet has to read them in that order. Any exception, including a null URL,
   * returns 0 and marks the send as failed.
   */
  private int uploadAgentDiscoveryData(URL obURL) {
    HttpURLConnection obConn;
    ObjectOutputStream objOutputStream;
    int response = 0;
    System.out.println(" [AgentDiscovery] - uploading discovery information to the URL  :" + obURL);
    try {

      if (parent.isProxySet) {
        int port = 0;
        try {
          if (parent.proxyPort != null) {
            // A proxy port that is missing or not a number falls back to port 0.
            port = Integer.parseInt(parent.proxyPort.trim());
          }
        }
        catch (Exception e) {}
        InetSocketAddress addr = new InetSocketAddress(parent.proxyHost, port);
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
        obConn = (HttpURLConnection)obURL.openConnection(proxy);
      }
      else {
        obConn = (HttpURLConnection)obURL.openConnection();
      }
      obConn.setRequestMethod("POST");
      obConn.setDoOutput(true);
      obConn.setDoInput(true);
      obConn.setRequestProperty("Content-Type", "application/octet-stream");
      obConn.setRequestProperty("Content-length", "" + 0);
      objOutputStream = new ObjectOutputStream(obConn.getOutputStream());
      objOutputStream.writeObject(discoverResult);
      objOutputStream.writeObject(ipHostTable);
      if(grpList != null && grpList.size() > 0) {
        objOutputStream.writeObject(grpList);
      }
      objOutputStream.flush();
      objOutputStream.close();

      obConn.connect();
      ConnectionThread t = new ConnectionThread(obConn,false);
      response = obConn.getResponseCode();
      // Only an exception counts as a failed send; a non-200 response still leaves
      // isSuccessfullSent true.
      isSuccessfullSent = true;
    }
    catch (Exception e) {
      System.out.println("Manager could not be contacted...");
      isSuccessfullSent = false;
    }

    return response;
  }

  public void updateSendFailedServers(ArrayList serverList) {
    int rIndex = 2;
    try {
      // Walks the triples from index 2 and files each one under Send_Failed_Server via the
      // prefixed key.
      for(rIndex = 2; rIndex < serverList.size(); rIndex = rIndex + 3) {
        updateDiscoverIni("Send_Failed_Server"+(String)serverList.get(rIndex),(String)serverList.get(rIndex + 1),(String) serverList.get(rIndex +2));
      }

    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.updateSendFailedServers():"+e.toString());
      e.printStackTrace();
    }
  }

  public void getSendFailedServers() {
    String[] failedStrArray = {};
    String failedStr = "";
    String serverName = "";
    String serverIp = "";
    String serverPort = "";
    String s1 = "";
    String s2 = "";
    String failedCompName = "";
    StringTokenizer st = null;
    StringTokenizer st1 = null;
    boolean flag = true;
    try {

      failedStrArray = discoverAgentsIni.getLinesUnderSubject("Send_Failed_Server");
      if (failedStrArray.length != 0) {
        discoverAgentsIni.deleteSubject("Send_Failed_Server");
        discoverAgentsIni.setValue("Send_Failed_Server","Format:name","serverType,hostIp,portNo");
      }
      for (int fCount = 1; fCount < failedStrArray.length; fCount = fCount + 1) {
        st = new StringTokenizer(failedStrArray[fCount],"=");
        failedStr = st.nextToken(); //Send_Failed_Server
        s1 = st.nextToken();
        st1 = new StringTokenizer(s1,",");
        serverName = st1.nextToken();
        serverIp = st1.nextToken();
        serverPort = st1.nextToken();
        if (st1.hasMoreTokens()) {
          serverIp = serverIp + "," + serverPort;
          serverPort = st1.nextToken();
        }
        failedCompName = serverName+serverIp+serverPort;
        for (int tCount = 2; tCount < discoverResult.size(); tCount = tCount + 3) {
          if (failedCompName.equalsIgnoreCase( ((String) discoverResult.get(tCount))+
             ((String) discoverResult.get(tCount+1))+ ((String)discoverResult.get(tCount+2)))) {
            // Duplicates are detected by comparing the concatenated type, address and port
            // case-insensitively against every triple already present.
            flag = false;
            break;
          }
        }
        if(flag == true) {
          discoverResult.add(serverName);
          discoverResult.add(serverIp);
          discoverResult.add(serverPort);
        }
        flag = true;
      }
    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.getSendFailedServers():"+e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Removes every triple whose INI value exactly matches "type,address,port", ignoring case. The
   * index only advances when nothing is removed, because the three removals shift the next triple
   * into place.
   */
  public void filterAlreadyDiscoverServer(ArrayList sentServer) {
    int sCount = 2;
    String discoveryValue = "";
    try {
      while(sCount < sentServer.size()) {
        discoveryValue = discoverAgentsIni.getValue(sentServer.get(sCount).toString(),sentServer.get(sCount)+":"+sentServer.get(sCount+1)+":"+sentServer.get(sCount+2));
        // No recorded entry means the component is new, so it stays in the list.
        if(discoveryValue == null || discoveryValue == "") {
          sCount = sCount + 3;
        }
        else {
          if (discoveryValue.equalsIgnoreCase(sentServer.get(sCount)+","+sentServer.get(sCount+1)+","+sentServer.get(sCount+2))) {
            // Three removals at the same index delete type, address and port together.
            sentServer.remove(sCount);
            sentServer.remove(sCount);
            sentServer.remove(sCount);
          }
          else {
            sCount = sCount +3;
          }
        }
      }
      System.out.println("List of Discovered Components:"+sentServer);
    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.fileterAlreadyDiscoverServer():"+e.toString());
      e.printStackTrace();
    }
  }

  // add a server type, address and port triple to the discover result
  private void updateDiscoverResult(String serverType, String ipAddress, String port, String hostName) {
    // A non-null hostName turns the address field into "address,host"; every reader splits that
    // field on commas.
    discoverResult.add(serverType);
    if(hostName != null) {
      discoverResult.add(ipAddress+","+hostName);
    }
    else {
      discoverResult.add(ipAddress);
    }
    discoverResult.add(port);
  }

  /**
   * Merges held-back low-priority findings. It groups them by address and then by numeric
   * weightage, skips any address that has a high-priority type, and adds only the group with the
   * largest weightage for each address.
   */
  private void addLowPriorityTypesToResult() {
    if(lowPriorityListTable != null && lowPriorityListTable.size() > 0) {
      Hashtable finalLowPriorityHt = new Hashtable();
      Set weightageKeysSet = lowPriorityListTable.keySet();
      // The string keys sort lexicographically ("10" before "9"), but that only changes the
      // visiting order; selection below uses the parsed integers.
      Set sortedWeightage = new TreeSet(weightageKeysSet);
      Iterator weightageItr = sortedWeightage.iterator();
      String key = "";
      int value = 0;
      while(weightageItr.hasNext()) {
        key = (String) weightageItr.next();
        ArrayList tempLowList = (ArrayList) lowPriorityListTable.get(key);
        if((tempLowList != null) && (tempLowList.size() > 0)) {
          try {
            // A weightage that is not a number counts as 0.
            value = Integer.parseInt(key);
          }
          catch(NumberFormatException e) {
            value = 0;//set as default
          }
          for(int lC = 0; lC < tempLowList.size(); lC++) {
            ArrayList tempList = (ArrayList) tempLowList.get(lC);
            if(tempList != null  && tempList.size() == 3){
              String server = (String)tempList.get(0);
              String ipAddress = (String)tempList.get(1);
              String port = (String)tempList.get(2);
              //chk if ip address is in high priority table, if so discard
              if(!(highPriorityIPServerTypeMap != null && highPriorityIPServerTypeMap.containsKey(ipAddress))) {
                Hashtable insideInnerHt = null;
                if(finalLowPriorityHt.containsKey(ipAddress)) {
                  insideInnerHt = (Hashtable) finalLowPriorityHt.get(ipAddress);
                }
                if(insideInnerHt == null) {
                  insideInnerHt = new Hashtable();
                }
                ArrayList innerInnerList = null;
                Integer iVal = new Integer(value);
                if(insideInnerHt.containsKey(iVal)) {
                  innerInnerList = (ArrayList) insideInnerHt.get(iVal);
                }
                if(innerInnerList == null) {
                  innerInnerList = new ArrayList();
                }
                // Example: on one address, type A with weightage 2 and type B with weightage 5 go
                // into groups 2 and 5; only B is added. Two types that share weightage 5 are both
                // added.
                innerInnerList.add(tempList);

                insideInnerHt.put(iVal,innerInnerList);
                finalLowPriorityHt.put(ipAddress,insideInnerHt);
              }
            }
          }
        }
      }
      /* now finalLowPriorityHt
         contains combined data, take hightest weightage alone
       */
      if(finalLowPriorityHt != null && finalLowPriorityHt.size() > 0) {
        Set finalKeySet = finalLowPriorityHt.keySet();
        // Entries seeded from earlier records also take part. A new low-priority finding can lose
        // to a recorded one with higher weightage, and the recorded one is then removed again by
        // filterAlreadyDiscoverServer.
        for(String tempIp : (Set<String>) finalKeySet) {
          Hashtable tempData = (Hashtable) finalLowPriorityHt.get(tempIp);
          if(tempData != null && tempData.size() > 0) {
            Set keySet = tempData.keySet();
            Iterator it = keySet.iterator();

            List intList = new ArrayList(tempData.keySet());

            // sort weightages in ascending order
            Collections.sort(intList);

            // get list with the highest weightage
            ArrayList listWithMaxWeight = (ArrayList) tempData.get(intList.get(intList.size() - 1));

            if(listWithMaxWeight != null && listWithMaxWeight.size() > 0) {
              ArrayList reqList = null;
              for(int xC = 0; xC < listWithMaxWeight.size(); xC++) {
                reqList = (ArrayList) listWithMaxWeight.get(xC);
                if(reqList != null && reqList.size() == 3) {
                  updateDiscoverResult((String)reqList.get(0),(String)reqList.get(1),(String)reqList.get(2),null);
                }
              }//end of for reqList
            }
          }//end of data
        }//end of set
      }
    }//end of if
  }

  /**
   * Seeds the priority tables from components recorded in discoverAgentsIni, so priority decisions
   * also take earlier cycles into account.
   */
  private void considerAlreadyDiscovered(){
    String[] discoverLines = discoverAgentsIni.getSubjects();
    if(discoverLines != null && discoverLines.length > 0){
      for(int i = 0; i < discoverLines.length; i++) {
        String serverType = discoverLines[i];
        if(highPriorityServerTypes.containsKey(serverType)){
          String[] variables = discoverAgentsIni.getVariables(serverType);
          if((variables != null) && (variables.length > 0)) {
            for(int vCount = 0; vCount < variables.length; vCount++) {
              String variable = variables[vCount];
              if(variable != null) {
                StringTokenizer stz = new StringTokenizer(variable,":");
                // Only variables that split into exactly three colon parts are used, so IPv6
                // entries, which contain more colons, are skipped.
                if(stz.countTokens() == 3) {
                  String sT = stz.nextToken();
                  String ip = stz.nextToken();
                  updateHighPriorityTableData(sT,ip);
                }//end of chk count
              }//end not eq null
            }//end of vCount
          }//end of if variables
        }//end of if highPriorityHashtable
        else if(lowPriorityServerTypes.containsKey(serverType)){
          String[] variables = discoverAgentsIni.getVariables(serverType);
          if((variables != null) && (variables.length > 0)) {
            for(int vCount = 0; vCount < variables.length; vCount++) {
              String variable = variables[vCount];
              if(variable != null) {
                StringTokenizer stz = new StringTokenizer(variable,":");
                if(stz.countTokens() == 3) {
                  String sT = stz.nextToken();
                  String ip = stz.nextToken();
                  String port = stz.nextToken();
                  // Recorded entries carry no host name here, so they are stored with the plain
                  // address.
                  String hostName = null;
                  String val = (String)lowPriorityServerTypes.get(sT);
                  int weightage = 0;
                  if ((val != null) && (val.length() > 0)) {
                    try {
                      weightage = Integer.parseInt(val);
                    }
                    catch(NumberFormatException e) {
                      weightage = 0;//set default
                    }
                  }
                  updateLowPriorityTableData(sT,ip,port,hostName,weightage+"");
                  // Collects every weightage seen per address in a sorted set.
                  if(lowPriorityIPWeightageMap.containsKey(ip)) {
                    TreeSet sortedWeightage = (TreeSet) lowPriorityIPWeightageMap.get(ip);
                    sortedWeightage.add(new Integer(weightage));
                    lowPriorityIPWeightageMap.put(ip,sortedWeightage);
                  }
                  else {
                    TreeSet sortedWeightage = new TreeSet();
                    sortedWeightage.add(new Integer(weightage));
                    lowPriorityIPWeightageMap.put(ip,sortedWeightage);
                  }
                }//end of countTokens
              }//end of variable
            }
          }
        }// end of if low priority
      }//end of for
    }//end of if discoverline
  }

  /**
   * Each line reads "type=dep1,dep2"; dependencies are added only for types already selected. It
   * makes one pass in line order: a dependency added by an earlier line is expanded by a later
   * line naming it, but not by an earlier one.
   */
  private void addDependencyServerTypes(String[] lines) {
    if(lines != null && lines.length > 0) {
      for(int i = 0; i < lines.length; i++) {
        String line = lines[i];
        if(line.indexOf("=") > 0) {
          String v = line.substring(0,line.indexOf("="));
          if(selectedServerTypeList != null && selectedServerTypeList.contains(v)) {
            String sTypes = line.substring(line.indexOf("=") + 1);
            StringTokenizer stS = new StringTokenizer(sTypes,",");
            while(stS.hasMoreTokens()) {
              String sValue = stS.nextToken();
              if(sValue != null) {
                if(!selectedServerTypeList.contains(sValue)){
                  selectedServerTypeList.add(sValue);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Keeps each type once per address; the address's presence is what excludes low-priority
   * results.
   */
  private void updateHighPriorityTableData(String type, String ip) {
    if(highPriorityIPServerTypeMap.containsKey(ip)) {
      ArrayList tArraylist = (ArrayList) highPriorityIPServerTypeMap.get(ip);
      if(!tArraylist.contains(type)) {
        tArraylist.add(type);
        highPriorityIPServerTypeMap.put(ip,tArraylist);
      }
    }
    else {
      ArrayList tArraylist = new ArrayList();
      tArraylist.add(type);
      highPriorityIPServerTypeMap.put(ip,tArraylist);
    }
  }

  /**
   * Duplicate triples are ignored, because ArrayList equality compares the three elements in
   * order.
   */
  private void updateLowPriorityTableData(String type,String ip, String port, String hostName, String value) {
    ArrayList tempList = new ArrayList();
    tempList.add(type);
    if(hostName != null) {
      tempList.add(ip+","+hostName);
    }
    else {
      tempList.add(ip);
    }
    tempList.add(port);

    ArrayList tArraylist = null;

    if(lowPriorityListTable.containsKey(value)) {
      tArraylist = (ArrayList)lowPriorityListTable.get(value);
    }
    else {
      tArraylist = new ArrayList();
    }
    if(!tArraylist.contains(tempList)) {
      tArraylist.add(tempList);
      lowPriorityListTable.put(value,tArraylist);
    }
  }

  /**
   * In normal mode it records a host name for the address, then records or holds back the finding
   * according to selection and priority. Called with the literals "none" and "none" it instead
   * flushes every collected triple to discoverAgentsIni.
   */
  public void preUpdateDiscoverIni(String key, String ip, String port, String hostName) {
    try {
      if(key != "none" && ip != "none") {
        //fill ip,host name table
        Hashtable ht = AgentDiscoveryHelper.getIpHostTable();
        // Lookup order: a name already in this cycle's table wins, then the helper's table, then a
        // reverse DNS lookup. A failed lookup stores the address as its own name.
        if((ipHostTable != null && !ipHostTable.containsKey(ip)) && (ht != null && !ht.containsKey(ip))) {
          //get host name
          try {
            InetAddress addr =  InetAddress.getByName( ip);
            ipHostTable.put(ip, addr.getHostName());
          }
          catch(Exception e){
            System.out.println(" Cannot get the Host name of the IpAddress :"+ ip);
            ipHostTable.put(ip, ip);
            e.printStackTrace();
          }
        }
        else if( ht.containsKey(ip)){
          String tempHname = (String)ht.get(ip);
          ipHostTable.put(ip, tempHname);
        }
        else if (!ipHostTable.containsKey(ip)) {
          ipHostTable.put(ip, ip);
        }
        // Types outside the selection are never recorded. In priority mode, types in neither
        // priority table are dropped too.
        if((selectedServerTypeList != null) && (selectedServerTypeList.contains(key))) {
          if(discoverBasedOnPriority) {
            if(highPriorityServerTypes.containsKey(key)) {
              updateDiscoverResult(key,ip,port,hostName);
              updateHighPriorityTableData(key,ip);
            }
            else if(lowPriorityServerTypes.containsKey(key)) {
              String val = (String)lowPriorityServerTypes.get(key);
              // A low-priority type with no weightage counts as "0".
              if ((val == null) || (val.length() <= 0)) {
                val = "0";
              }
              updateLowPriorityTableData(key,ip,port,hostName,val);
            }
          }
          else {
            updateDiscoverResult(key,ip, port,hostName);
          }
        }

      }//end if none
      else {
        // The two header lists are removed first, so the loop below sees only triples.
        discoverResult.remove(0);
        discoverResult.remove(0);
        for(int i = 0; i< discoverResult.size(); i=i+3) {
          updateDiscoverIni(discoverResult.get(i).toString(), discoverResult.get(i+1).toString(),discoverResult.get(i+2).toString());
        }
      }
    }
    catch(Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.preUpdateDiscoverIni():"+ e.toString());
      e.printStackTrace();
    }
  }

  public void preUpdateDiscoverIni(String key, String ip, String port) {
    preUpdateDiscoverIni(key,  ip,  port, null);
  }

  /**
   * Asks the cluster helper's chosen manager for discovery settings, or the agent's current
   * manager if none is chosen, and rewrites eg_agentTests.ini from the reply. The request has no
   * body.
   */
  public void downloadDiscoverInfo() {
    URL url = null;
    HttpURLConnection conn = null;
    EgManagerInfo emi = AgentClusterHelper.getInstance().getManagerToUpload();
    if(emi == null) {
      try {
        url = new URL(EgInstallInfo.urlPrefix+"//"+thisMgrIp+":"+thisMgrPort+"/final/servlet/com.eg.DiscoveryInfoDownload");
      }catch (MalformedURLException ex) {
        ex.printStackTrace();
        System.out.println("Exception Occured in AgentDiscovery.downloadDiscoverInfo() in creating URL:"+ex);
      }
    }
    else {
      String curManagerURL = emi.getURL();
      try {
        url = new URL(curManagerURL +"com.eg.DiscoveryInfoDownload");
      }catch (MalformedURLException ex) {
        ex.printStackTrace();
        System.out.println("Exception Occured in AgentDiscovery.downloadDiscoverInfo() in creating URL:"+ex);
      }
    }

    System.out.println("Agent Discovery - downloading discovery information from the URL :" + url);

    try {
      if (parent.isProxySet) {
        int port = 0;
        try {
          if (parent.proxyPort != null) {
            port = Integer.parseInt(parent.proxyPort.trim());
          }
        }
        catch (Exception e) {}
        InetSocketAddress addr = new InetSocketAddress(parent.proxyHost, port);
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
        conn = (HttpURLConnection) url.openConnection(proxy);
      }
      else {
        conn = (HttpURLConnection) url.openConnection();
      }

      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("Content-Type", "application/octet-stream");
      conn.setRequestProperty("Content-length", "" + 0);

      // Deserialization is limited to the listed collection and string classes; anything else in
      // the stream throws InvalidClassException and abandons the download.
      ObjectInputStream ois = new ObjectInputStream(conn.getInputStream()) {
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!DISCOVERY_INFO_CLASSES.contains(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "unexpected class in discovery information");
          }
          return super.resolveClass(desc);
        }
      };
      Object inputObject;
      inputObject = ois.readObject();
      System.out.println("Discovered Input :"+ inputObject);
      ois.close();

      conn.connect();
      ConnectionThread t = new ConnectionThread(conn,false);
      // A list reply is the positional settings layout; any other object is cast to a keyed table,
      // and a cast failure lands in the catch below.
      if (inputObject instanceof ArrayList) {
        writeAgentTestsIni((ArrayList)inputObject);
      }
      else {
        writeAgentTestsIni((Hashtable)inputObject);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Exception Manager could not be contacted..."+e.toString());
    }
  }

  /**
   * Deletes every section of eg_agentTests.ini, then rebuilds it from the table. A String value
   * becomes an AGENT_SETTINGS entry, a String[] becomes "name=value" lines under a section named
   * by the key, and a nested table becomes that section's entries.
   */
  public void writeAgentTestsIni(Hashtable ht) {
    IniFile ini = new IniFile(EgInstallInfo.getInstallDir()+
      "/agent/config/eg_agentTests.ini", true);
    try {
      //Deleting all subjects
      String AGENT_SETTINGS = "AGENT_SETTINGS";
      String [] subjects = ini.getSubjects();
      if(subjects != null ) {
        if(subjects.length > 0 ) {
          for (int i=0; i < subjects.length; i++) {
            ini.deleteSubject(subjects[i]);
          }
        }
      }
      if ((ht.size())>0) {

        String key = "";
        // Process all the data case wise
        for (Iterator it =ht.keySet().iterator(); it.hasNext();) {
          key = (String)it.next() ;
          Object obj = ht.get(key) ;
          if (obj instanceof String) {
            ini.setValue(AGENT_SETTINGS,key,(String)obj);
          }
          else if (obj instanceof String[]) {
            String [] strValue = (String[])obj;
            for (int i=0;i<strValue.length;i++) {
              // Lines starting with '#' or ';' are comments and are skipped.
              if((strValue[i]).startsWith("#") || (strValue[i]).startsWith(";")) {
                continue;
              }
              StringTokenizer st = new StringTokenizer(strValue[i],"=");
              // Only the first two '='-separated tokens are used. Example: "a=b=c" stores a=b,
              // while "a=" has one token and is dropped.
              if(st.countTokens() >= 2) {
                ini.setValue(key,st.nextToken(),st.nextToken());
              }
            }
          }
          else if (obj instanceof Hashtable) {
            Hashtable htValue = (Hashtable)obj ;
            for (Iterator iter =htValue.keySet().iterator(); iter.hasNext();) {
              String nestedkey  = (String)iter.next() ;
              ini.setValue(key,nestedkey,(String)htValue.get(nestedkey));
            }
          }
        }
      }
    }
    catch (Exception e) {
      System.out.println(" Exception  Occured in writeAgentTestsIni - Hashtable Method....");
      e.printStackTrace();
    }finally{
      // Saved even after an exception, so a failed rewrite can leave a partial file.
      ini.saveFile();
    }
  }

  /**
   * Positional layout: indexes 0 to 7 are AGENT_SETTINGS strings, 8 the AGENT_DISCOVERY lines, 9
   * the service mapping lines and 10 a Boolean for cluster support. Everything after that is
   * located by a running index. Example: DISCOVERY_CREDENTIAL is at index 11 without cluster
   * support and 13 with it.
   */
  public void writeAgentTestsIni(ArrayList list) {
    IniFile ini = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini",true);
    try {
      //Deleting all subjects
      String [] subjects = ini.getSubjects();
      if(subjects != null ) {
        if(subjects.length > 0 ) {
          for (int i=0; i < subjects.length; i++) {
            ini.deleteSubject(subjects[i]);
          }
        }
      }


      ini.setValue("AGENT_SETTINGS","AgentDiscover",(String)list.get(0));
      ini.setValue("AGENT_SETTINGS","AgentDiscDelay",(String)list.get(1));
      ini.setValue("AGENT_SETTINGS","AgentReDiscoverPeriod",(String)list.get(2));
      ini.setValue("AGENT_SETTINGS","DiscTimeout",(String)list.get(3));
      ini.setValue("AGENT_SETTINGS","DiscBase",(String)list.get(4));
      ini.setValue("AGENT_SETTINGS","PortBasedDiscovery",(String)list.get(5));
      ini.setValue("AGENT_SETTINGS","NonPortBasedDiscovery",(String)list.get(6));
      ini.setValue("AGENT_SETTINGS","DependencyDiscovery",(String)list.get(7));

      String [] strValue = (String[])list.get(8);
      if(strValue != null && strValue.length > 0) {
        for (int i=0;i<strValue.length;i++) {
          if((strValue[i]).startsWith("#") || (strValue[i]).startsWith(";") ) {
            continue;
          }
          StringTokenizer st = new StringTokenizer(strValue[i],"=");
          if(st.countTokens() >= 2) {
            ini.setValue("AGENT_DISCOVERY",st.nextToken(),st.nextToken());
          }
        }
      }

      String [] serviceStrValue = (String[])list.get(9);
      if(serviceStrValue != null && serviceStrValue.length > 0) {
        for (int i=0;i<serviceStrValue.length;i++) {
          if((serviceStrValue[i]).startsWith("#") || (serviceStrValue[i]).startsWith(";") ) {
            continue;
          }
          StringTokenizer st = new StringTokenizer(serviceStrValue[i],"=");
          if(st.countTokens() >= 2) {
            ini.setValue("COMPONENTS_WINDOWS_SERVICE_MAPPING",st.nextToken(),st.nextToken());
          }
        }
      }

      boolean primaryServerTestConfiged = false;
      // Unboxing a null here throws into the outer catch, leaving the file saved with only the
      // entries written so far.
      boolean ClusterSupported = (Boolean) list.get(10);

      ini.setValue("MANAGER_SETTINGS","ClusterSupported", new String(((Boolean)list.get(10)).toString()));
      int index = 10;
      if((ClusterSupported)) {
        primaryServerTestConfiged = true;
        index = index + 1;
        String [] primaryMgrIpVal = (String[])list.get(index);

        // Each element overwrites the same key, so only the last primary IP is kept.
        for(int i = 0; i < primaryMgrIpVal.length; i++ ) {
          ini.setValue("PRIMARY","Ip",primaryMgrIpVal[i]);
        }
        index = index + 1;
        ini.setValue("PRIMARY","Port",(String)list.get(index));
      }
      index = index + 1;
      strValue = (String[])list.get(index);
      if(strValue != null && strValue.length > 0) {
        for (int i=0;i<strValue.length;i++) {
          if((strValue[i]).startsWith("#") || (strValue[i]).startsWith(";") ) {
            continue;
          }
          StringTokenizer st = new StringTokenizer(strValue[i],"=");
          if(st.countTokens() >= 2) {
            ini.setValue("DISCOVERY_CREDENTIAL",st.nextToken(),st.nextToken());
          }
        }
      }

      // From here each optional entry increments index inside its try before reading. If the list
      // ends early, every later get throws and its default or "missing" message applies.
      try {
        index = index + 1;
        strValue = (String[])list.get(index);
        if(strValue != null && strValue.length > 0) {
          for (int i=0;i<strValue.length;i++) {
            if((strValue[i]).startsWith("#") || (strValue[i]).startsWith(";") ) {
              continue;
            }
            StringTokenizer st = new StringTokenizer(strValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("EXCLUDE_PROCESS",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[EXCLUDE_PROCESS]\"  is missing / invalid in eg_tests.ini ");
      }

      try {
        index = index + 1;
        strValue = (String[])list.get(index);
        if(strValue != null && strValue.length > 0) {
          for (int i=0;i<strValue.length;i++) {
            if((strValue[i]).startsWith("#") || (strValue[i]).startsWith(";") ) {
              continue;
            }
            StringTokenizer st = new StringTokenizer(strValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("EXCLUDE_IPS",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[EXCLUDE_IPS]\"  is missing / invalid in eg_tests.ini ");
      }

      try {
        index = index + 1;
        strValue = (String[])list.get(index);
        if(strValue != null && strValue.length > 0) {
          for (int i=0;i<strValue.length;i++) {
            if((strValue[i]).startsWith("#") || (strValue[i]).startsWith(";") ) {
              continue;
            }
            StringTokenizer st = new StringTokenizer(strValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("PROCESS_MAPPING",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[PROCESS_MAPPING]\"  is missing / invalid in eg_tests.ini ");
      }



      try {
        index = index + 1;
        String tEnable = (String)list.get(index);
        index = index + 1;
        String tSendFreq = (String)list.get(index);

        index = index + 1;
        String tFreq = (String)list.get(index);

        index = index + 1;
        String tRDiscoverPeriod = (String)list.get(index);

        //chk and modify default values
        if (tEnable!=null && tEnable.length() == 0) {
          tEnable = "false";
        }
        if (tSendFreq!=null && tSendFreq.length() == 0) {
          tSendFreq = "5/5";
        }
        if (tFreq!=null && tFreq.length() == 0) {
          tFreq = "60";
        }
        if (tRDiscoverPeriod!=null  && tRDiscoverPeriod.length() == 0) {
          tRDiscoverPeriod = "360";
        }

        // Empty strings were replaced by defaults above, but a null entry is passed through as it
        // is.
        ini.setValue("AGENT_SETTINGS","TopoDiscoveryEnabled",tEnable);
        ini.setValue("AGENT_SETTINGS","TopoDiscoverySendFreqeuncy",tSendFreq);
        ini.setValue("AGENT_SETTINGS","TopoDiscoveryFrequency",tFreq);
        ini.setValue("AGENT_SETTINGS","TopoReDiscoverPeriod",tRDiscoverPeriod);

      }
      catch(Exception e) {
        //defaults when the topology entries are missing
        ini.setValue("AGENT_SETTINGS","TopoDiscoveryEnabled","false");
        // If any of the four topology entries is missing or of the wrong type, all four take these
        // defaults.
        ini.setValue("AGENT_SETTINGS","TopoDiscoverySendFreqeuncy","5/5");
        ini.setValue("AGENT_SETTINGS","TopoDiscoveryFrequency","60");
        ini.setValue("AGENT_SETTINGS","TopoReDiscoverPeriod","360");
      }

      if(primaryServerTestConfiged) {
        index = index + 1;
        String primaryMgrUrlPrefixVal = (String)list.get(index);
        if(primaryMgrUrlPrefixVal != null) {
          ini.setValue("PRIMARY","urlPrefix",primaryMgrUrlPrefixVal);
        }
      }

      String excludePort = "-";
      try {
        index = index + 1;
        excludePort =  (String)list.get(index);
      }catch(Exception e) {
      }

      ini.setValue("AGENT_SETTINGS","ExcludeSpecificPorts",excludePort);

      if(primaryServerTestConfiged) {
        String natURL = "none";
        try {
          index = index + 1;
          natURL =  (String)list.get(index);
        }catch(Exception e) {
        }
        ini.setValue("PRIMARY","natUrl",natURL);
      }

      String discoverBasedOnPreference = "false";
      try {
        index = index + 1;
        discoverBasedOnPreference =  (String)list.get(index);
      }catch(Exception e) {
      }
      ini.setValue("AGENT_SETTINGS","DiscoverBasedOnPriority",discoverBasedOnPreference);

      //high priority comp data
      String [] highPriorityStrValue = null;

      try {
        index = index + 1;
        highPriorityStrValue = (String[])list.get(index);
        if(highPriorityStrValue != null && highPriorityStrValue.length > 0) {
          for (int i=0;i<highPriorityStrValue.length;i++) {
            // Unlike the other sections, a leading '#' or ';' here is stripped and the line is
            // kept. Example: "#Web_server=HIGH" is stored as Web_server=HIGH.
            if((highPriorityStrValue[i]).startsWith("#") || (highPriorityStrValue[i]).startsWith(";") ){
              highPriorityStrValue[i] = highPriorityStrValue[i].substring(1);
            }
            StringTokenizer st = new StringTokenizer(highPriorityStrValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("HIGH_PRIORITY_COMPONENTS",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[HIGH_PRIORITY_COMPONENTS]\"  is missing.");
      }

      //Low Priority Card
      String [] lowPriortiyStrValue = null;
      try {
        index = index + 1;
        lowPriortiyStrValue = (String[])list.get(index);
        if(lowPriortiyStrValue != null && lowPriortiyStrValue.length > 0) {
          for (int i=0;i<lowPriortiyStrValue.length;i++) {
            if((lowPriortiyStrValue[i]).startsWith("#") || (lowPriortiyStrValue[i]).startsWith(";")) {
              lowPriortiyStrValue[i] = lowPriortiyStrValue[i].substring(1);
            }
            StringTokenizer st = new StringTokenizer(lowPriortiyStrValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("LOW_PRIORITY_COMPONENTS",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[LOW_PRIORITY_COMPONENTS]\"  is missing.");
      }

      //Dependent Components
      String [] dependentComponentStrValue = null;
      try {
        index = index + 1;
        dependentComponentStrValue = (String[])list.get(index);
        if(dependentComponentStrValue != null && dependentComponentStrValue.length > 0) {
          for (int i=0;i<dependentComponentStrValue.length;i++) {
            if((dependentComponentStrValue[i]).startsWith("#") || (dependentComponentStrValue[i]).startsWith(";") ) {
              continue;
            }

            StringTokenizer st = new StringTokenizer(dependentComponentStrValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("DEPENDENT_COMPONENTS",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[DEPENDENT_COMPONENTS]\"  is missing.");
      }

      //low Priority Components Dependency Mapping
      String [] lowPriorityCompDepMappingStrValue = null;
      try {
        index = index + 1;
        lowPriorityCompDepMappingStrValue = (String[])list.get(index);
        if(lowPriorityCompDepMappingStrValue != null && lowPriorityCompDepMappingStrValue.length > 0) {
          for (int i=0;i<lowPriorityCompDepMappingStrValue.length;i++) {
            if((lowPriorityCompDepMappingStrValue[i]).startsWith("#") || (lowPriorityCompDepMappingStrValue[i]).startsWith(";") ) {
              continue;
            }

            StringTokenizer st = new StringTokenizer(lowPriorityCompDepMappingStrValue[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("LOW_PRIORITY_DEPEDENTENCY_MAPPING",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[LOW_PRIORITY_DEPEDENTENCY_MAPPING]\"  is missing.");
      }

      String includeDependent = "no";
      try {
        index = index + 1;
        includeDependent =  (String)list.get(index);
      }catch(Exception e) {
      }
      ini.setValue("AGENT_SETTINGS","IncludeDependencyComponents",includeDependent);

      String lowDependencyMapping = "no";
      try {
        index = index + 1;
        lowDependencyMapping =  (String)list.get(index);
      }catch(Exception e) {
      }
      ini.setValue("AGENT_SETTINGS","LowPriorityDepedencyMapping",lowDependencyMapping);

      String shortSleep = "5";
      try {
        index = index + 1;
        shortSleep =  (String)list.get(index);
      }catch(Exception e) {
      }
      ini.setValue("AGENT_SETTINGS","AgentDiscoveryShortSleepPeriod",shortSleep);

      String agg_Automanage = "No";
      try {
        index = index + 1;
        agg_Automanage =  (String)list.get(index);
      }catch(Exception e) {
      }
      ini.setValue("AGENT_SETTINGS","Agg_Automanage",agg_Automanage);

      String [] aggregateServerTypes = null;
      try {
        index = index + 1;
        aggregateServerTypes = (String[])list.get(index);
        if(aggregateServerTypes != null && aggregateServerTypes.length > 0) {
          for (int i=0;i<aggregateServerTypes.length;i++) {
            if((aggregateServerTypes[i]).startsWith("#") || (aggregateServerTypes[i]).startsWith(";")) {
              continue;
            }
            StringTokenizer st = new StringTokenizer(aggregateServerTypes[i],"=");
            if(st.countTokens() >= 2) {
              ini.setValue("AGGREGATE_SERVER_TYPES",st.nextToken(),st.nextToken());
            }
          }
        }
      }catch(Exception e) {
        System.out.println(" Subject \"[AGGREGATE_SERVER_TYPES]\"  is missing.");
      }
    }

    catch (Exception e) {
      System.out.println("Exception Occured in AgentDiscovery.writeAgentTestsIni():"+e.toString());
      e.printStackTrace();
    }finally{
      ini.saveFile();
    }
  }

  /**
   * Picks a netstat variant from os.name. The exact name "windows 2000" has its own parser, and
   * operating systems matching none of the tests are not probed.
   */
  public void runNetStatCommand(String hostName) {
    String opSys = System.getProperty("os.name").toLowerCase();
    if (opSys.startsWith("windows") && !opSys.equalsIgnoreCase("Windows 2000")) {
      //on windows
      runWindowsNetstat(hostName);
    }
    else if (opSys.equalsIgnoreCase("windows 2000")) {
      runWindows2000Netstat(hostName);
    }
    else if (opSys.indexOf("sun") >= 0) {
      runSolarisNetstat(hostName);
    }
    else if (opSys.indexOf("linux") >= 0) {
      runLinuxNetstat(hostName);
    }
    else if (opSys.indexOf("aix") >= 0) {
      runAixNetstat(hostName);
    }
    else if(opSys.indexOf("hp-ux") >= 0){
      runUnixNetstat(hostName);
    }
  }


  public void runWindows2000Netstat(String hostName) {
    EgUtilities utilInstance;
    String command = "netstat -anp tcp";
    ArrayList output = new ArrayList();
    String line = null;
    String inputLine = null;
    String portId = null;
    String line2 = null;
    StringTokenizer st = null;
    utilInstance = EgUtilities.createInstance();

    output = (ArrayList)utilInstance.getExecOutputLines(command).get(0);
    for (int i = 0; i < output.size(); i++) {
      line2 = (String)output.get(i);
      if (line2.indexOf("LISTENING") > 0) {
        st = new StringTokenizer(line2);
        if (st.countTokens() == 4 ){
          String str = st.nextToken();
          String str1 = st.nextToken();
          if(str1.lastIndexOf(":") <= 0) {
            continue;
          }
          str1 = str1.substring(str1.lastIndexOf(":")+1);
          if (!excludePortList.contains(str1)) {
            checkWebServerType(Integer.parseInt(str1),hostName);
            checkJmx(hostName,Integer.parseInt(str1));
          }
        }
      }
    }

  }

  /**
   * Only lines with seven tokens are used, and the first token is the local address with the port
   * after the last dot. Example: "*.22 *.* 0 0 49152 0 LISTEN" gives port 22.
   */
  public void runSolarisNetstat(String hostName) {

    String addressString = null;
    StringTokenizer addressTokens = null;
    String command = "netstat -anP tcp | grep \"LISTEN\"";
    EgUtilities egUtilities = EgUtilities.createInstance();
    try {
      ArrayList commandOutput = egUtilities.getCommandOutputLines(command);
      for (int i = 0; i < commandOutput.size(); i++) {
        addressString = (String)commandOutput.get(i);
        addressTokens = new StringTokenizer(addressString);
        if (addressTokens.countTokens() == 7){
          String localIPAddress = addressTokens.nextToken();
          if(localIPAddress.lastIndexOf(".") <= 0) {
            continue;
          }
          String portNumber = localIPAddress.substring(localIPAddress.lastIndexOf(".")+1);
          // A '*' in the port position means a wildcard entry with no concrete port.
          if( portNumber.indexOf("*") > -1 ){
            continue;
          }
          if (!excludePortList.contains(portNumber)) {
            checkWebServerType(Integer.parseInt(portNumber), hostName);
            checkJmx(hostName,Integer.parseInt(portNumber));
          }
        }
      }
    }
    catch (Exception ex) {
      System.out.println("Exception Occured in runSolarisNetstat()");
      ex.printStackTrace();
    }

  }

  /**
   * Only lines with six tokens are used, and the fourth token is the local address with the port
   * after the last dot. Example: "tcp 0 0 *.22 *.* LISTEN" gives port 22.
   */
  public void runUnixNetstat(String hostName) {
    String addressString = null;
    StringTokenizer addressTokens = null;
    String command = "netstat -an | grep \"LISTEN\"";
    EgUtilities egUtilities = EgUtilities.createInstance();
    try {
      ArrayList commandOutput = egUtilities.getCommandOutputLines(command);
      for (int i = 0; i < commandOutput.size(); i++) {
        addressString = (String)commandOutput.get(i);
        addressTokens = new StringTokenizer(addressString);
        if (addressTokens.countTokens() == 6){
          String str = addressTokens.nextToken();
          String str2 = addressTokens.nextToken();
          String str3 = addressTokens.nextToken();
          String localIPAddress = addressTokens.nextToken();
          if(localIPAddress.indexOf(".") <= 0) {
            continue;
          }
          String portNumber = localIPAddress.substring(localIPAddress.lastIndexOf(".")+1);

          // skip wildcard ports
          if( portNumber.indexOf("*") > -1 ){
            continue;
          }

          if (!excludePortList.contains(portNumber)) {
            checkWebServerType(Integer.parseInt(portNumber), hostName);
            checkJmx(hostName,Integer.parseInt(portNumber));
          }

        }
      }
    }
    catch (Exception ex) {
      System.out.println("Exception Occured in runUnixNetstat()");
      ex.printStackTrace();
    }
  }

  public void runAixNetstat(String hostName) {
    String addressString = null;
    StringTokenizer addressTokens = null;
    String command = "netstat -tna | grep \"LISTEN\"";
    EgUtilities egUtilities = EgUtilities.createInstance();
    try {
      ArrayList commandOutput = (ArrayList) egUtilities.getExecOutputLines(command).get(0);
      for (int i = 0; i < commandOutput.size(); i++) {
        addressString = (String) commandOutput.get(i);
        addressTokens = new StringTokenizer(addressString);
        if (addressTokens.countTokens() == 6) {
          String str = addressTokens.nextToken();
          String str2 = addressTokens.nextToken();
          String str3 = addressTokens.nextToken();
          String localIPAddress = addressTokens.nextToken();
          if(localIPAddress.indexOf(":") <= 0) {
            continue;
          }
          String portNumber = localIPAddress.substring(localIPAddress.
              lastIndexOf(":") + 1);

          // skip wildcard ports
          if (portNumber.indexOf("*") > -1) {
            continue;
          }

          if (!excludePortList.contains(portNumber)) {
            checkWebServerType(Integer.parseInt(portNumber), hostName);
            checkJmx(hostName, Integer.parseInt(portNumber));
          }

        }
      }
    }
    catch (Exception ex) {
      System.out.println("Exception Occured in runAixNetstat()");
      ex.printStackTrace();
    }
  }

  public void runLinuxNetstat(String hostName) {
    String addressString = null;
    StringTokenizer addressTokens = null;
    String command = "netstat -tnpl";
    EgUtilities egUtilities = EgUtilities.createInstance();
    try {
      ArrayList commandOutput = (ArrayList) egUtilities.getExecOutputLines(command).get(0);
      for (int i = 0; i < commandOutput.size(); i++) {
        addressString = (String)commandOutput.get(i);
        addressTokens = new StringTokenizer(addressString);
        if (addressTokens.countTokens() == 7) {
          String str = addressTokens.nextToken();
          String str2 = addressTokens.nextToken();
          String str3 = addressTokens.nextToken();
          String str4 = addressTokens.nextToken();
          String localIPAddress = str4;
          if(localIPAddress.lastIndexOf(":") <= 0) {
            continue;
          }
          String portNumber = localIPAddress.substring(localIPAddress.
              lastIndexOf(":") + 1);

          // skip wildcard ports
          if (portNumber.indexOf("*") > -1) {
            continue;
          }

          if (!excludePortList.contains(portNumber)) {
            checkWebServerType(Integer.parseInt(portNumber), hostName);
            checkJmx(hostName, Integer.parseInt(portNumber));
          }

        }
      }
    }
    catch (Exception ex) {
      System.out.println("Exception Occured in runLinuxNetstat()");
      ex.printStackTrace();
    }
  }

  /**
   * Lines are trimmed and must start with TCP and contain LISTENING. The second token is the local
   * address, so "[::]:445" gives port 445.
   */
  public void runWindowsNetstat(String hostName) {
    String command = "netstat -an -p TCP";
    EgUtilities utilInstance;
    ArrayList output;
    String line = "";
    StringTokenizer st = null;
    String str = "";
    utilInstance = EgUtilities.createInstance();
    try {
      output = (ArrayList)utilInstance.getExecOutputLines(command).get(0);
      for (int i = 0; i < output.size(); i++) {
        line = (String)output.get(i);
        line = line.trim();
        if (line.startsWith("TCP") && (line.indexOf("LISTENING") > 0)) {
          st = new StringTokenizer(line);
          if (st.countTokens() > 3) {
            String w = st.nextToken();
            str = st.nextToken();
            if(str.lastIndexOf(":") <= 0) {
              continue;
            }
            str = str.substring(str.lastIndexOf(":") + 1);
            if (!excludePortList.contains(str)) {
              checkWebServerType(Integer.parseInt(str), hostName);
              checkJmx(hostName,Integer.parseInt(str));
            }
          }
        }
      }
    }
    catch (Exception e) {
      System.out.println("Exception Occured in runWindowsNetstat()");
      e.printStackTrace();
    }
  }

  /**
   * Records the port as a Java_virtual_machine component when a JMX connection to it succeeds; any
   * exception is treated as "not a JVM".
   */
  public void checkJmx(String host,int port){
    try{
      JmxDiscovery jmxDisObj = new JmxDiscovery();
      boolean isJvm = jmxDisObj.connectToJVM(host,port);
      if(isJvm){
        preUpdateDiscoverIni("Java_virtual_machine",host,Integer.toString(port));
      }
    }catch(Exception e){
    }
  }

  /**
   * Sends a bare HTTP/1.0 GET and classifies the reply from body markers and the last "Server:"
   * header line. When nothing is identified, including connection or read failures after
   * connecting, it falls back to the SSL web-server probe.
   */
  public void checkWebServerType(int port, String host) {

    boolean discoveryFlag = false;//set once a server type is identified
    Socket so = null;
    PrintWriter pr = null;
    BufferedReader in = null;
    String serverType = null;
    String locationType = "";
    String sourceString;
    try {
      so = new Socket(host, port);
      // The one-second limit applies to reads only; the Socket constructor connects with no
      // timeout of its own.
      so.setSoTimeout(1000);
    }
    catch (Exception e) {
      // nothing reachable on this port, so there is nothing to probe
      try {
        // A port that refuses the connection returns without the SSL fallback.
        if(so != null){
          so.close();
        }
      }catch (Exception e2) {
      }
      return;
    }
    try
    {
      pr = new PrintWriter(so.getOutputStream(), false);
      sourceString = "GET / HTTP/1.0\r\n\r\n";
      pr.print(sourceString);
      pr.flush();
      in = new BufferedReader(new InputStreamReader(so.getInputStream()));
      boolean isJboss = false;
      int checkLength = 0;
      if (in != null) {
        String strLine = in.readLine();
        while ((strLine != null)) {
          // read at most 2000 lines
          checkLength++;
          // Body markers are checked on every line, so a marker can record a type even when the
          // header test later records another one.
          if(strLine.indexOf("<address>Xapi Server</address>") >= 0) {
            preUpdateDiscoverIni("Xen_virtual_server",host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if ( strLine.indexOf("JBoss") >= 0) {
            preUpdateDiscoverIni("JBoss_server", host, Integer.toString(port));
            discoveryFlag = true;
            isJboss = true;
          }

          // Only the last "Server:" line read is kept for classification.
          if (strLine.startsWith("Server:")) {
            serverType = strLine;
          }
          else if (strLine.startsWith("Content-Location")) {
            locationType = strLine;
          }
          strLine = in.readLine();
          // Reading stops after 2000 lines, so a large body cannot keep the probe going
          // indefinitely.
          if(checkLength == 2000){
            break;
          }
        } //end while
        if (serverType != null) {
          // The header tests run in order and the first match wins. The combined test is skipped
          // when isJboss is set, and its matches never reach the later single-substring test.
          if ((serverType.indexOf("Microsoft") >= 0) || (serverType.indexOf("IIS") >= 0)) {
            preUpdateDiscoverIni("IIS_web_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if ( (serverType.indexOf("Apache") >= 0 && serverType.indexOf("Coyote") >= 0) ||
            (serverType.indexOf("Apache") >= 0 && serverType.indexOf("HTTP") >= 0) ||
            (serverType.indexOf("atalina") >= 0) ||
            (serverType.indexOf("Tomcat") >= 0) ) {
            if(!isJboss) {
              preUpdateDiscoverIni("Tomcat_server", host, Integer.toString(port));
              discoveryFlag = true;
            }
          }
          else if (serverType.indexOf("Apache/") >= 0) {
            preUpdateDiscoverIni("Apache_web_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if (serverType.indexOf("WebLogic") >= 0) {
            preUpdateDiscoverIni("WebLogic_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if (serverType.indexOf("Citrix") >= 0) {
            preUpdateDiscoverIni("Citrix_Nfuse_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if (serverType.indexOf("JRun") >= 0) {
            preUpdateDiscoverIni("JRun_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if (serverType.indexOf("Sun-ONE") >= 0) {
            preUpdateDiscoverIni("Sun1_App_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if ( serverType.indexOf("WebSphere Application Server") >= 0) {
            preUpdateDiscoverIni("IBM_WAS_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
          else if ( serverType.indexOf("GlassFish Server") >= 0){
            preUpdateDiscoverIni("GlassFish_server", host, Integer.toString(port));
            discoveryFlag = true;
          }
        }
      }
    }
    catch (Exception e1) {
    }finally {
      try {
        if(so != null){
          so.close();
        }
      }catch (Exception e) {
      }
      try {
        if(in != null) {
          in.close();
        }
      }catch (Exception e) {
      }
      try {
        if(pr != null){
          pr.close();
        }
      }catch (Exception e) {
      }
    }

    // Runs only when neither a body marker nor a header identified a server, including after a
    // read timeout.
    if(!discoveryFlag){
      SSLWebServerDiscovery sslWsObj = new SSLWebServerDiscovery();
      String paramStr = "-timeout 250 -server Web_server -hostIp "+
            host+" -hostName "+host+" -port "+port;
      String[] resultArray = sslWsObj.startTest(paramStr);

      for(int rC = 0; rC < resultArray.length; rC++){
        String r = resultArray[rC];
        // The format line and generic web-server entries are skipped. Other keys must split into
        // exactly three colon parts (type, address, port), so IPv6 results are ignored.
        if(r.startsWith("Format:name") ||
          r.startsWith("Web_server:")){
          continue;
        }
        String str3 = r.substring(0,r.indexOf("="));
        StringTokenizer stz = new StringTokenizer(str3,":");
        if(stz.countTokens() == 3){
          preUpdateDiscoverIni(stz.nextToken(), stz.nextToken(), stz.nextToken() );
        }
      }
    }

  }

  /**
   * Collects the DEPENDENCY_COMPONENTS lines of eg_discover.ini whose names are not yet under
   * DEPENDENCY_PREVIOUS in the topology temp INI. It returns them wrapped in one table, or an
   * empty list when there is nothing new.
   */
  private ArrayList addDependencyDataToResult(Hashtable depedentComponentHt) {
    ArrayList dataList = new ArrayList();
    try {
      IniFile ini = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_discover.ini",false);
      IniFile topoIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_topoTemp.ini",false);
      Hashtable tempHt = new Hashtable();
      String [] serverNames =  ini.getLinesUnderSubject("DEPENDENCY_COMPONENTS");
      if(serverNames != null) {
        Vector tempVector = topoIni.getVariables("DEPENDENCY_PREVIOUS", true);
        String servernameAndPort = "";
        String serverName = "";
        ArrayList tempList = new ArrayList();
        for(int i = 0; i < serverNames.length; i++) {
          servernameAndPort = serverNames[i];
          StringTokenizer st1 = new StringTokenizer(servernameAndPort,"=");
          int countTokens = st1.countTokens();
          // Only lines that split into exactly two '='-separated tokens are used; the whole line
          // is sent as it is.
          if(countTokens == 2) {
            serverName = st1.nextToken();
            st1.nextToken();//ipaddress and port...
            if(tempVector == null || !tempVector.contains(serverName)) {
              tempList.add(servernameAndPort);//adding whole string
              // Marks each name to be sent, so updateEgTopoTempIni can record it after a
              // successful upload.
              depedentComponentHt.put(serverName,"DONE");
            }
          }
        }
        if(tempList.size() > 0) {
          tempHt.put("AGENT_DEPENDENCY_COMPONENTS",tempList);
        }
      }
      int sizeOfList = dataList.size();
      if(tempHt.size() > 0 || (sizeOfList > 0)) {
        dataList.add(tempHt);
      }
    }catch(Exception e) {
      System.out.println("Exception in addDependencyDataToResult...... ");
      e.printStackTrace();
    }

    return dataList;
  }

  /**
   * Uses the same primary-or-current manager choice as the main upload but has no NAT retry. It
   * writes the dependency data and then ipHostTable.
   */
  private boolean uploadTopoDiscoveryData(ArrayList data) {

    URL obURL = null;
    HttpURLConnection obConn;
    ObjectOutputStream objOutputStream;
    int response = 0;

    try {
      thisMgrIp = parent.mgrIp;
      thisMgrPort = parent.port;
      if(primaryMgrIp.equalsIgnoreCase(thisMgrIp)) {
        //use primary IP address
        obURL = new URL(EgInstallInfo.urlPrefix+"//"+primaryMgrIp+":"+primaryMgrPort+"/final/servlet/com.eg.TopologyDiscoveryServlet");
      }
      else {
        //use this(current manager, used by this agent) IP address
        obURL = new URL(EgInstallInfo.urlPrefix+"//"+thisMgrIp+":"+thisMgrPort+"/final/servlet/com.eg.TopologyDiscoveryServlet");
      }
    }
    catch(MalformedURLException ex){
      ex.printStackTrace();
      System.out.println("Exception Occured in AgentDiscovery.uploadTopoDiscoveryData() in creating URL:"+ex);
    }

    boolean isTopoDataUploaded = true;
    try {

      if (parent.isProxySet) {
        int port = 0;
        try {
          if (parent.proxyPort != null) {
            port = Integer.parseInt(parent.proxyPort.trim());
          }
        }
        catch (Exception e) {}
        InetSocketAddress addr = new InetSocketAddress(parent.proxyHost, port);
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
        obConn = (HttpURLConnection)obURL.openConnection(proxy);
      }
      else {
        obConn = (HttpURLConnection)obURL.openConnection();
      }
      obConn.setRequestMethod("POST");
      obConn.setDoOutput(true);
      obConn.setDoInput(true);
      obConn.setUseCaches(false);
      obConn.setRequestProperty("Content-Type", "application/octet-stream");
      obConn.setRequestProperty("Content-length", "" + 0);

      objOutputStream = new ObjectOutputStream(obConn.getOutputStream());
      objOutputStream.writeObject(data);
      objOutputStream.writeObject(ipHostTable);
      objOutputStream.flush();
      objOutputStream.close();
      obConn.connect();
      ConnectionThread t = new ConnectionThread(obConn,false);

      int responseStatus = obConn.getResponseCode();
      // the response code is not checked; a completed send counts as uploaded
      isTopoDataUploaded = true;
    }catch (Exception e) {
      System.out.println("Manager could not be contacted...");
      isTopoDataUploaded = false;
    }

    return isTopoDataUploaded;
  }

  /**
   * Records each sent name with value "DONE" under DEPENDENCY_PREVIOUS, then clears the table.
   * Later calls to addDependencyDataToResult therefore skip those names.
   */
  public void updateEgTopoTempIni(Hashtable pushedData) {
    try {
      if(pushedData != null && pushedData.size() > 0) {
        IniFile2 ini = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/logs/eg_topoTemp.ini",true);
        Iterator it = pushedData.keySet().iterator();
        String serName = "";
        String prev = "DEPENDENCY_PREVIOUS";
        while(it.hasNext()) {
          serName = (String) it.next();
          ini.setValue(prev,serName,(String)pushedData.get(serName));
        }
        ini.saveFile();
        pushedData.clear();
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void updateIpHostTableForGroup(ArrayList group) {
    if((group == null) || (group.size() == 0)) {
      return;
    }
    for(int i = 0; i < group.size();i++) {
      String grpStr = (String)group.get(i);
      StringTokenizer st = new StringTokenizer(grpStr,"#");
      String typeString = null;
      String grpString = null;
      System.out.println(" [AgentDiscovery]  grpStr = "+grpStr);
      if(st.countTokens() == 2) {
        typeString = st.nextToken();
        grpString = st.nextToken();
      }
      if(grpString != null) {
        StringTokenizer stGrp = new StringTokenizer(grpString,":");
        if(stGrp.countTokens() == 3) {
          String grpName = stGrp.nextToken();
          String grpIp = stGrp.nextToken();
          // Addresses already named this cycle are left alone; otherwise the helper's table is
          // tried before reverse DNS.
          if(grpIp != null && !ipHostTable.containsKey(grpIp)){
            Hashtable ht = AgentDiscoveryHelper.getIpHostTable();
            if(ht != null && ht.containsKey(grpIp)){
              String grpHostName = (String)ht.get(grpIp);
              if(grpHostName != null) {
                ipHostTable.put(grpIp, grpHostName);
              }
            }
            else {
              // Reverse lookup; on failure the address is stored as its own host name, the same
              // way as in preUpdateDiscoverIni.
              try {
                InetAddress addr =  InetAddress.getByName(grpIp);
                ipHostTable.put(grpIp, addr.getHostName());
              }
              catch(Exception e){
                System.out.println(" Cannot get the Host name of the IpAddress :"+ grpIp);
                ipHostTable.put(grpIp, grpIp);
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }
}
