package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Internal object, maintains information about run time hosting of the application
 * or eg_external.ini file.
 */

public class EgExternalInfo {

	public static ArrayList allSnmpTests = new ArrayList();
	public static final String internalMapSection   = "Internal_Agent_Mapping";
	public static final String extAgentsSection     = "Eg_External_Agents";
	public static final String testMapSection       = "Test_Mapping_Section";
	public static final String remoteAgentsSection  = "Eg_Remote_Agents";
	public static final String remoteAgentMappingSection  = "Remote_Agent_Mapping_Section";
	public static final String emulationByExtAgent = "Emulation_by_external_agents";
	public static final String emulationTests       = "Emulated_tests";
	public static final String agentlessInfoSection = "Agentless_Infos_Section";
	public static final String virtualSection 		= "VIRTUAL_MAPPING";
	public static final String uniqueAgents 		= "UNIQUE_AGENTS";
	public static final String bannedAgentsSection	= "BANNED_AGENTS";
	public static final String esxServers 			= "Virtual_Hosts";
	public static final String esxServercomp 		= "Virtual_Components";
	public static final String virtual_server		= "Virtual_Servers";
	public static final String virtual_desktops     = "Virtual_Desktops";

	public static final String cloudServers				= "Cloud_Hosts";
	public static final String cloudServercomp 			= "Cloud_Components";
	public static final String cloud_server				= "Cloud_Servers";


	public static Vector bannedAgents = new Vector();

	public static final String YES = "Yes";
	public static final String NO = "No";
	public static final String TRUE = "True";
	public static final String FALSE = "False";
	private static IniFile extFilePtr;
	private static String whoami;
	private static File extFile = null;
	private static String extFileName;
	private static boolean discUniqueTargets = false;
	
	private static Hashtable internalAgentMap = null;
	private static Hashtable reverseAgentMap = null;

	public static  String  syncFlag = new String ("EgExt");
	public static long lastModifiedTime;
	public static long lastSize;
	public static Hashtable virtualMap = new Hashtable();
	public static Hashtable virtualComponentsMap = new Hashtable();
	public static Hashtable cloudComponentsMap = new Hashtable();
	public static Hashtable uniqueAgentsMap = null;
	public static Vector uniques = new Vector();

	public static Vector vm = null;
	public static Vector cloud = null;
	public static Vector vmserver = null;
	public static Vector cloudserver = null;
	public static Vector vmdesktop = null;
	public static Hashtable vmguest = new Hashtable();
	public static Hashtable vm1 = new Hashtable();
	public static Hashtable cloud1 = new Hashtable();
	public static Hashtable vhmap=null;
	public static Hashtable chmap=null;

	public static void main(String args[]) {
	}

	public EgExternalInfo(String who) {
		whoami = who;
		// Double-checked init: the unsynchronized null test skips the lock once loaded, and the
		// second test under the lock stops two threads both loading the file. extFile is assigned
		// last, so other threads only skip the lock after the rest of this block is done.
		if (extFile == null) {
			synchronized (syncFlag) {
				if (extFile == null) {
					EgConfigInfo ptr = new EgConfigInfo(who);
					extFileName = ptr.getExternalFile(who);
					Object obj = null;
					File file=new File(extFileName);
					// The time and size are recorded before the file is parsed, so a write that
					// lands during parsing changes them and is reloaded by the next
					// checkForUpdate.
					lastModifiedTime =lastModified();
					lastSize =lastSize();
					extFilePtr = new IniFile(extFileName);
					extFile = file;
					setSnmpTests();
					// These caches are static and are rebuilt lazily by their getters, so clearing
					// them here forces the first reader to build them from the file just loaded.
					virtualMap=null;
					virtualComponentsMap=null;
					cloudComponentsMap=null;
					uniqueAgentsMap = null;
					uniques.clear();
					bannedAgents = null;

					vhmap = null;
			    	chmap = null;
				}
			}
		}
		// This runs on every construction, outside the once-only block, so each new instance reads
		// the unique discovery flag again.
		setUniqueTargets(who); // Check if Unique targets is set or not
		
	}
	
	public long lastModified(){
		return IniFile.getLastModified(extFileName);
	}//end lastModified
	
	public long lastSize(){
		return IniFile.getLastSize(extFileName);
	}//end lastSize

	public void release() { }

	public void  setClientEmulation(String ip, boolean ct) {
		String egExtFile = EgInstallInfo.getInstallDir() + "/manager/config/eg_external.ini";
		IniFile egExtFilePtr  = EgConfigFilesSync.getInstance(egExtFile);
		if (ct)
			egExtFilePtr.setValue(emulationByExtAgent, ip, "True");
		else
			egExtFilePtr.setValue(emulationByExtAgent, ip, "False");
		egExtFilePtr.saveFile();
		EgConfigFilesSync.releaseInstance(egExtFilePtr);
		checkForUpdate();
	}
	/**
	 * This method is used to set unique discovery targets flag
	 */
	private void setUniqueTargets(String who){
		 EgServicesInfo servInfo = new EgServicesInfo(who);
		 String flag = servInfo.getUniqueDiscTargets();
		 synchronized(syncFlag){
		 	if(flag.equalsIgnoreCase(TRUE) || flag.equalsIgnoreCase(YES))
		 		discUniqueTargets = true;
		 	else
		 		discUniqueTargets = false;
		}
	}
	/**
	 * Before every call of API this function has been called,
	 * to make sure that data is the most recent copy from file and
	 * all hashmaps/hashtable updated accordingly.
	 * Returns true if reloaded, otherwise, returns false.
	 */
	public boolean checkForUpdate() {
		// Cheap check without the lock: when neither the time nor the size has changed, no reload
		// happens. A change that keeps both values the same is not detected.
		long newLM = lastModified(); 
		long newLS = lastSize();
		if (newLM == lastModifiedTime && newLS == lastSize)
			return false;
		// The time and size are read again under the lock, so when several threads see a change
		// only the first one reloads and the rest return false.
		synchronized (syncFlag) {
			newLM = lastModified();
			newLS = lastSize();
			if (newLM == lastModifiedTime && newLS == lastSize)
				return false;

			lastModifiedTime = newLM;
			lastSize = newLS;
			// The file is parsed again and every cached map and list is dropped, so each getter
			// rebuilds from the new content on first use. Any new cache field must also be reset
			// here.
			extFilePtr = new IniFile(extFileName);
			setUniqueTargets(whoami);
			setSnmpTests();
			internalAgentMap = null;
			reverseAgentMap = null;
			virtualMap=null;
			virtualComponentsMap=null;
			cloudComponentsMap=null;
			uniqueAgentsMap = null;
			uniques.clear();
			bannedAgents = null;
			vm = null;
			cloud = null;
			vmguest.clear();
			vm1.clear();
			cloud1.clear();
			vmserver = null;
			cloudserver = null;
			vmdesktop = null;

			vhmap = null;
	    	chmap = null;

	    	return true;
		}
	}

	public Vector getBannedAgents(){
		checkForUpdate();
		synchronized (syncFlag) {
			// A super manager never uses the cache and rereads the section on every call. Other
			// installs reuse the list built since the last reload.
			if((!EgInstallInfo.isSuperManager &&
					bannedAgents !=null)) {
				return bannedAgents;
			}
			bannedAgents = new Vector();
			// Names are copied once each, so a name listed twice in the section appears once.
			String[] vars=extFilePtr.getVariables(bannedAgentsSection);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
					if(!bannedAgents.contains(vars[i]))
						bannedAgents.add(vars[i]);
				}
			}
		}//end synchronized (syncFlag)
		return bannedAgents;
	 }//end getBannedAgents()

	/**
	 * Gets list of unique agents for the management runtime
	 * @return Hashtable of unique agents
	 */
	public Hashtable getUniqueAgentsMap(){
		checkForUpdate();
		synchronized (syncFlag) {
			if((!EgInstallInfo.isSuperManager &&
					uniqueAgentsMap !=null)) {
				// The caller gets a clone, so changes to the returned table do not reach the
				// cache.
				return (Hashtable)uniqueAgentsMap.clone();
			}
			uniqueAgentsMap = new Hashtable();
			// uniques holds every key and every value of the section, each once. It is rebuilt
			// together with uniqueAgentsMap.
			uniques.clear();
			String[] vars=extFilePtr.getVariables(uniqueAgents);
			if(vars==null || vars.length==0){
				return uniqueAgentsMap;
			}
			Vector values=extFilePtr.getAllValues(uniqueAgents);
			for(int i=0;i<vars.length;i++){
				// This relies on getAllValues returning values in the same order and count as
				// getVariables, so index i pairs a key with its value.
				String agent = (String)values.get(i);
				if(!uniques.contains(vars[i]))
					uniques.add(vars[i]);
				if(!uniques.contains(agent))
					uniques.add(agent);
				uniqueAgentsMap.put(vars[i],agent);	
			}
			return (Hashtable)uniqueAgentsMap.clone();
		}//end synchronized (syncFlag)
	}//end getUniqueAgentsMap

	/**
	 * Return Esx Servers Mapping if any in eg_external
	 */
	public Hashtable getVirtualMap() {
		return getVirtualMap(true);
	}//end getVirtualMap

	public Hashtable getVirtualMap(boolean check) {
		if(check)
			checkForUpdate();
		synchronized (syncFlag) {
			if((!EgInstallInfo.isSuperManager && virtualMap !=null)) {
				// Unlike getUniqueAgentsMap, the cached table itself is returned, so callers share
				// it and must not change it.
				return virtualMap;
			}
			virtualMap=new Hashtable();

			String[] vars=extFilePtr.getVariables(virtualSection);
		    if (vars==null || vars.length==0) {
				return virtualMap;
			}
			Vector values=extFilePtr.getAllValues(virtualSection);
			for(int i=0;i<vars.length;i++){
				String agent = (String)values.get(i);
				virtualMap.put(vars[i],agent);
			}
			return virtualMap;
		}//end synchronized (syncFlag)
	}//end getVirtualMap

	public String[] getAllExternalAgents() {
		checkForUpdate();
		Object obj = null;
		synchronized (syncFlag) {
			String vars[] = extFilePtr.getVariables(extAgentsSection);
			// An empty external agents section forces a reload here even when the time and size
			// are unchanged. Only the parsed file, the unique flag and the agent maps are reset;
			// the other caches are kept.
			if (vars==null || vars.length==0) {
				long newLM = lastModified();
				long newLS = lastSize();
				lastModifiedTime = newLM;
				lastSize = newLS;
				extFilePtr = new IniFile(extFileName);
				setUniqueTargets(whoami);
				internalAgentMap = null;
				reverseAgentMap = null;
				vars = extFilePtr.getVariables(extAgentsSection);
			}
		return vars;
		}
	}//end getAllExternalAgents

	public String[] getAllRemoteAgents() {
		checkForUpdate();
		Object obj = null;
		synchronized (syncFlag) {
			return extFilePtr.getVariables(remoteAgentsSection);
		}
	}//end getAllRemoteAgents

	public String[] getExternalAgentsForHost(String host) {
		checkForUpdate();
		String vals[] = null;
		String agent;
		Object obj = null;
		synchronized (syncFlag) {
			agent = extFilePtr.getValue(testMapSection, host);
		}
		// The value is split on commas and each part is trimmed, e.g. "a1, a2" gives {"a1","a2"}.
		// This assumes the host has an entry in the section.
		if (agent.indexOf(',')>=0) {
			ArrayList v = myTokenizer(agent, ",");
			vals = new String[v.size()];
			for (int i=0; i<vals.length; i++)
				vals[i]=((String)v.get(i)).trim();
		} else {
			vals = new String[1];
			vals[0] = agent.trim();
		}
		return vals;
	}//end getExternalAgentsForHost

	public String getIpForAgent(String agentName) {
		checkForUpdate();
		String rv;
		Object obj = null;
		synchronized (syncFlag) {
			rv = extFilePtr.getValue(extAgentsSection, agentName);
		}
		ArrayList v = myTokenizer(rv, ",");
		/* The first value is the IP */
		if (v == null || v.size() == 0)
			return null;
		else
			return (String)v.get(0);
	}//end getIpForAgent

	public String getIpForRemoteAgent(String agentName) {
		checkForUpdate();
		String rv;
		Object obj = null;
		synchronized (syncFlag) {
			rv = extFilePtr.getValue(remoteAgentsSection, agentName);
		}
		ArrayList v = myTokenizer(rv, ",");
		/* The first value is the IP */
		if (v == null || v.size() == 0)
			return null;
		else
			return (String)v.get(0);
	}//end getIpForRemoteAgent

	public final boolean isClientEmulationEnabled(String ip) {
		checkForUpdate();
		String agent;
		Object obj = null;
		synchronized (syncFlag) {
			agent = extFilePtr.getValue(emulationByExtAgent, ip);
		}
		// Only "Yes" or "True", in any case, enables emulation. This assumes the IP has an entry
		// in the section.
		if (agent.equalsIgnoreCase(YES) || agent.equalsIgnoreCase(TRUE))
			return true;
		/* by default (or if set to no) it is not enabled */
		return false;
	}//end isClientEmulationEnabled

	/**
	 * General tokenizer for external package
	 * @param val may be delimited if there is need to split
	 * @return ArrayList always a valid one (maybe 0 size one)
	 */
	private ArrayList myTokenizer(String val, String arg) {
		// Splits on every occurrence of arg and keeps empty parts. Only the first character of arg
		// is skipped after a match, so arg must be one character. Example: "a,,b" gives
		// ["a","","b"]; null or "" gives an empty list.
		if (val == null || val.length()==0)
			return new ArrayList();
		ArrayList v = new ArrayList();
		Object obj = null;
		int pos = 0;
		int index = val.indexOf(arg);
		while (index>=0) {
			v.add(val.substring(pos,index));
			pos=index+1;
			index = val.indexOf(arg, pos);
		}
		v.add(val.substring(pos));
		return v;
	}//end myTokenizer

	/**
	 * Is the test valid to be run on current manager on the host specified?
	 * @param agentName is the agent
	 * @param test is class name
	 * @return true if test can be run on the host by this manager
	 */
	public boolean isValid(String agentName, String test) {
		checkForUpdate();
		// Without unique discovery targets, only the agent named is checked.
		if (discUniqueTargets == false)
			return findValidity(agentName, test);
		if (findValidity(agentName, test)) // if it checks good, return success
			return true;
		// if this is a target, then see if the "other" agent
		// has a right to run or not ..
		EgDiscInfo info = new EgDiscInfo(whoami);
		// With unique targets, every nickname sharing the agent's IP may stand in for it. The
		// IP-to-nick value is colon separated, e.g. "n1:n2".
		Hashtable nickIpMap = info.getNickIpMap();
		Hashtable ipNickMap = info.getIpNickMap();
		String ipName = (String)nickIpMap.get(agentName);
		// An agent whose IP is unknown, or whose IP has no nick list, is allowed to run the test.
		if (ipName == null)
			return true; // no IP for current agent, so, go for it
		String nickList = (String)ipNickMap.get(ipName);
		if (nickList == null)
			return true; // couldn't get list, let it be
		ArrayList nicks = myTokenizer(nickList, ":");
		for (int i=0; i<nicks.size(); i++) {
			String otherAgentName = (String)nicks.get(i);
			if (otherAgentName.equals(agentName))
				continue; // done already
			if (findValidity(otherAgentName, test)) // done
				return true;
		}
		return false;
	}//end isValid

	private boolean findValidity(String agentName, String test) {
		checkForUpdate();
		Object obj = null;
		String agents;
		synchronized (syncFlag) {
			// The test mapping section has the test as key and a comma separated agent list as
			// value. The agent match is exact and case sensitive.
			agents = extFilePtr.getValue(testMapSection, test);
		}
		if (agents == null || agents.length()==0)
			return false;
		ArrayList v = myTokenizer(agents, ",");
		for (int i=0; i<v.size(); i++)
			if (((String)v.get(i)).equals(agentName))
				return true;
		return false;
	}//end findValidity

	public String getRemoteAgentForHost(String host) {
		checkForUpdate();
		Object obj = null;
		synchronized (syncFlag) {
			return extFilePtr.getValue(remoteAgentMappingSection, host);
		}
	}//end getRemoteAgentForHost

	public Vector getRemoteAgentVarVals() {
		checkForUpdate();
		Vector rv = new Vector();
		synchronized (syncFlag) {
			String[] vars = extFilePtr.getVariables(remoteAgentMappingSection);
			Vector vals = extFilePtr.getAllValues(remoteAgentMappingSection);

			rv.add(vars);
			rv.add(vals);
		}
		return rv;
	}//end getRemoteAgentVarVals

	public String[] getRemoteComponents() {
		checkForUpdate();
		Object obj = null;
		synchronized (syncFlag) {
			String[] vars = extFilePtr.getVariables(remoteAgentMappingSection);
			if(vars==null || vars.length==0){
				return null;
			}
			else{
				return vars;
			} 
		}
	}//end getRemoteComponents


	public String getAgentlessInfos(String host) {
		checkForUpdate();
		Object obj = null;
		synchronized (syncFlag) {
			String agentlessInfos = extFilePtr.getValue(agentlessInfoSection, host);
			if(agentlessInfos == null) agentlessInfos = "";
			return (agentlessInfos);
		}
	}//end getAgentlessInfos

	public String getOSNameForAgentlessComp(String ipAddr){
		String os = "";
		if(ipAddr != null && ipAddr.trim().length() > 0){
			String info = getAgentlessInfos(ipAddr);
			String type = "";
			Object obj = null;
			synchronized (syncFlag) {
				if(info != null && info.trim().length() > 0){
					StringTokenizer st = new StringTokenizer(info, ",");
					// At least five comma separated tokens are needed, and the fourth one is read
					// as the type. In "a,b,c,T,e" the type is "T".
					if(st.countTokens() > 4){
						// the fourth token is the type
						st.nextToken();
						st.nextToken();
						st.nextToken();
						type = st.nextToken();
						st.nextToken();
					}
				}
				if( type != null && type.trim().length() > 0){
					// Default_Operating_Systems is keyed by type. When it has no entry,
					// Specific_Operating_Systems values of the form "type:os" are searched and the
					// first match wins.
					os = extFilePtr.getValue("Default_Operating_Systems", type.trim());
					if(os == null || os.trim().length() == 0){
						obj = null;
						String[] specifics = extFilePtr.getVariables("Specific_Operating_Systems");
						if(specifics != null && specifics.length > 0){
							for(int cnt = 0; cnt < specifics.length; cnt++){
								String val_str = extFilePtr.getValue("Specific_Operating_Systems", specifics[cnt]);
								if(val_str != null && val_str.trim().length() > 0){
									StringTokenizer st = new StringTokenizer(val_str, ":");
									if(st.countTokens() > 1){
										String a_type = st.nextToken();
										String a_os = st.nextToken();
										if(a_type != null && a_type.equals(type.trim())){
											os = a_os;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			if(os == null) os = "";
		}
		return os;
	}


	public Object[] getClientEmulatingAgents() {
		checkForUpdate();
		List ev  = new LinkedList();
		Object obj = null;
		String[] agents;
		synchronized (syncFlag) {
			agents = extFilePtr.getVariables(emulationByExtAgent);
		}
		// This assumes the emulation section exists. Each agent is checked again through
		// isClientEmulationEnabled.
		for (int i=0; i<agents.length; i++)
			if (isClientEmulationEnabled(agents[i]))
				ev.add(agents[i]);
		return ev.toArray();
	}//end getClientEmulatingAgents


	public Hashtable getReverseInternalAgentMap() {
		return getReverseInternalAgentMap(true);
	}//end getReverseInternalAgentMap

	public Hashtable getReverseInternalAgentMap(boolean check) {
		if(check)
			checkForUpdate();
		// This cache check runs without the lock, and a second null check under the emulationTests
		// lock stops the reverse map from being built twice.
		if ((!EgInstallInfo.isSuperManager && reverseAgentMap !=null)) {
			return reverseAgentMap;
		}
		// With check false, the file is not rechecked inside the call, since it was just checked
		// above.
		Hashtable ht = getInternalAgentMap(false); /* for SuperManager, we won't have to
			refresh 2 times consecutively */
		if (ht == null || ht.size()==0) {
			synchronized (syncFlag) {
				reverseAgentMap = ht;
				return reverseAgentMap;
			}
		}
		// The build of the map happens under a separate lock, so syncFlag is held only to publish
		// the result. The result maps each agent to the list of hosts it serves, each host once.
		synchronized (emulationTests) {
			if (reverseAgentMap != null)
				return reverseAgentMap; // updated already
			Enumeration keyEnum = ht.keys();
			Hashtable rev = new Hashtable();
			while (keyEnum.hasMoreElements()) {
				String key = (String)keyEnum.nextElement();
				String val = (String)ht.get(key);
				String agent = val;
				ArrayList v = (ArrayList)rev.get(agent);
				if (v == null) {
					v = new ArrayList();
					v.add(key);
				} else if (!v.contains(key))
					v.add(key);
				rev.put(agent, v);
			}
			synchronized (syncFlag) {
				reverseAgentMap = rev;
			}
		}
		return reverseAgentMap;
	}//end getReverseInternalAgentMap

	public Hashtable getInternalAgentMap() {
		return getInternalAgentMap(true);
	}//end getInternalAgentMap

	public Hashtable getInternalAgentMap(boolean check) {
		if(check)
			checkForUpdate();
		synchronized (syncFlag) {
			if ((!EgInstallInfo.isSuperManager && internalAgentMap !=null)) {
				return internalAgentMap;
			}

			Object obj = null;
			Object obj1 = null;
			Object obj2 = null;

			// Hosts and agents are paired by position. If the counts differ, an empty map is
			// cached and returned instead of a misaligned one.
			String[] hosts = getInternalAgentHosts();
			//Check the value pointed to by 'hosts' returned to us
			if( hosts==null || hosts.length ==0 ){
				internalAgentMap = new Hashtable();
				return internalAgentMap;
			}
			Hashtable ht = new Hashtable();

			Vector vals = getAllAgents();

			if(vals==null || hosts.length != vals.size()) {
				internalAgentMap = new Hashtable();
				return internalAgentMap;
			}
			for (int i=0; i<vals.size(); i++) {
				String agent = (String)vals.get(i);
				ht.put(hosts[i], agent);
			}
			// The cache keeps a clone and the caller gets ht, so changes the caller makes to ht do
			// not reach the cache.
			internalAgentMap = (Hashtable)ht.clone();
			return ht;
		}
	}//end getInternalAgentMap

	public String[] getInternalAgentHosts() {
		Object obj = null;
		synchronized (syncFlag) {
			return extFilePtr.getVariables(internalMapSection);
		}
	}//end getInternalAgentHosts

	public boolean isAnyIntAgent() {
		checkForUpdate();
		synchronized (syncFlag) {
			if (internalAgentMap == null)
				getInternalAgentMap(false);
			if (internalAgentMap == null || internalAgentMap.size()==0)
				return false;
			return true;
		}
	}//end isAnyIntAgent
	
	/**
	 * Gets internal agent, external agents hosting specified host to run
	 * by the test.
	 * @param test is the execution module name
	 * @param clsType is the class type of the test
	 * @param host is the host to be run on
	 * @return list of agents representing allowed hosting devices for the host
	 */
	public List getAgentsFor(String test, String clsType,
			String host) {
		return getAgentsFor(test, clsType, host, true);
	}
	/**
	 * Which agents, execution module can run for host (may be external)
	 * @param test is the execution module name
	 * @param clsType is the class type of the test
	 * @param host is the host to be run on
	 * @param check whether to reload the file if it changed.
	 * @return list of agents representing allowed hosting devices for the host
	 */
	public List getAgentsFor(String test, String clsType,
			String host, boolean check) {
		if(check)
			checkForUpdate();
		if (test == null || clsType == null || host == null)
			return null;
		List results = new LinkedList();
		String internalAgent = "", remoteAgent = "";
		EgSpecsInfo ptr = new EgSpecsInfo("manager");

		// For an internal test, one agent is returned: the remote agent if the host has one, else
		// its internal agent, else the host itself. Otherwise, the host's external agents are
		// returned.
		if (ptr.isTestInternal(test, clsType)) { /* Currently, internal on client host? */
			remoteAgent = getRemoteAgentForHost(host);	// If there is a remote host or not.
			internalAgent = getAgentFor(host); /* maps to internal agent? */
			if(remoteAgent != null && !remoteAgent.equals("")){	// If there is a remote host
				results.add(remoteAgent);					// Add that once and only.
			}
			else if (internalAgent != null && !internalAgent.equals(""))
				results.add(internalAgent);
			else
				results.add(host);
		} else { /* External hosting requested? */
			// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it on
			// this path.
			results = Arrays.asList(getExternalAgentsForHost(host));
		}

		return results;
	}//end getAgentsFor

	public String getAgentFor(String host){
		checkForUpdate();
		synchronized (syncFlag) {
			if (internalAgentMap == null)
				getInternalAgentMap(false);
			String agentFor = (String)internalAgentMap.get(host);
			return agentFor;
		}
	}//end getAgentFor

	public List getAgentsForHost( String ipAddr ){
		List agents = null;
		//Check
		if((ipAddr == null) || (ipAddr.length() == 0) )
			return agents;

		//Move thru the internalAgentMap to get the host
		//    internalAgentMap = <IP_ADDR,AGENT>
		String host = getAgentFor( ipAddr );
		if(isNull( host )){ 	// If no agent is returned, then that IP_ADDR is a remote agent.
								// Check the remoteAgentMap.
			host = getRemoteAgentForHost( ipAddr );
		}
		else{					// If agent is returned, then the returned agent is also for
								// some other agent. Check for that hosts-agent too.
			String prev = host;
			if(!isNull( host )){
				// The internal agent chain is followed until no further mapping exists, or until a
				// host maps to itself, compared ignoring case. A longer cycle such as a to b to a
				// never ends.
				do{
					host = getAgentFor( host );
					if(!isNull(host))
						prev = host;
				}while( (!isNull(host)) && (!prev.equalsIgnoreCase(host)));
				host = prev;
			}
		}

		// With no mapped agent, the IP itself is the first entry. The external agents for the IP
		// follow it in the list.
		if(isNull(host))
			host = ipAddr;
		String[] externalAgents = getExternalAgentsForHost( ipAddr );
		agents = new ArrayList();
		agents.add(host);
		if(externalAgents != null){
			for(int i = 0; i < externalAgents.length; i++){
				//Add all the external agents and return this list
				agents.add(externalAgents[i]);
			}
		}

		return agents;
	}
	public Hashtable getAgentsForHosts( String[] ipList ){
		Hashtable hostsTable=null;
		// Returns null, not an empty table, when the list is empty or holds only null-like
		// entries.
		if((ipList == null) || (ipList.length == 0))
			return hostsTable;
		for(int i=0;i<ipList.length;i++){
			if(isNull(ipList[i]))
				continue;
			if(hostsTable==null)
				hostsTable=new Hashtable();
			List agents=getAgentsForHost( ipList[i] );
			hostsTable.put(ipList[i],agents);
		}//end for


		return hostsTable;
	}


	/**
	 * Returns all the agents listed in the internal agent mapping section.
	 */

	public Vector getAllAgents() {
		checkForUpdate();
		Object obj=null;
		synchronized (syncFlag) {
			return extFilePtr.getAllValues(internalMapSection);
		}
	}//end getAllAgents


	public String[] getEmulatedTests() {
		checkForUpdate();
		Object obj = null;
		synchronized (syncFlag) {
			String vals[] = extFilePtr.getVariables(emulationTests);
			if (vals == null || vals.length==0) {
				// When the section is empty, the two built-in emulated test names are used.
				vals = new String[2];
				vals[0] = "CitraTest";
				vals[1] = "ClientTest";
			}
			return vals;
		}
	}//end getEmulatedTests

	public String[] getVirtualServerHosts(){
		checkForUpdate();
		Object obj=null;
		synchronized (syncFlag) {
			return extFilePtr.getVariables(esxServers);

		 }
	}//end getVirtualServerHosts

	public String[] getCloudServerHosts(){
		checkForUpdate();
		Object obj=null;
		synchronized (syncFlag) {
			return extFilePtr.getVariables(cloudServers);

		 }
	}//end getCloudServerHosts

	public String[] getVirtualCenterHosts(String center){
		checkForUpdate();
		Object obj=null;
		synchronized (syncFlag) {
			return extFilePtr.getVariables(center);

		 }
	}//end getVirtualCenterHosts

	public Hashtable getVirtualHostsMap(){
		return getVirtualHostsMap(true);
	}//end getVirtualHostsMap

	public Hashtable getVirtualHostsMap(boolean check) {
		if(check)
			checkForUpdate();
		// The super manager skips this cache as well. The result groups hosts by the text after
		// the first colon, each host once per group, e.g. "h1:vc" and "h2:vc" give vc to [h1, h2].
		if (!EgInstallInfo.isSuperManager && vhmap !=null) {
			return  vhmap;
 	 		}
		synchronized (syncFlag) {
			Vector valuesV = extFilePtr.getVariables(esxServers,true);
			Hashtable tempvhmap = new Hashtable();
			if(valuesV!=null){
				int valT = valuesV.size();
				for (int i = 0; i < valT; i++) {
				    String temp = (String)valuesV.get(i);
				    int tempint = temp.indexOf(":");
				    if(tempint >=0){
				    	String remhost = temp.substring(0, tempint);
				    	String mastervircenter = temp.substring(tempint+1);
				    	ArrayList getremotelist = (ArrayList)tempvhmap.get(mastervircenter);
				    	if(getremotelist==null)
				    		getremotelist = new ArrayList();
				    	if(!getremotelist.contains(remhost))
				    		getremotelist.add(remhost);
				    	/* Just add into instead of replacing, so that each vcenter has
				    	all the available hosts*/
				    	tempvhmap.put(mastervircenter,getremotelist);
				    }

				}
			}
			vhmap = (Hashtable)tempvhmap.clone();
			return vhmap;
		 }
	}//end getVirtualHostsMap

	public Hashtable getCloudHostsMap(){
		return getCloudHostsMap(true);
	}//end getCloudHostsMap

	public Hashtable getCloudHostsMap(boolean check) {
		// Unlike getVirtualHostsMap, check is ignored and the cache is used even on a super
		// manager.
		checkForUpdate();

		if (chmap !=null) {
			return  chmap;
		}

		synchronized (syncFlag) {
			Vector valuesV = extFilePtr.getVariables(cloudServers,true);
			Hashtable tempchmap = new Hashtable();
			if(valuesV!=null){
				int valT = valuesV.size();
				for (int i = 0; i < valT; i++) {
				    String temp = (String)valuesV.get(i);
				    int tempint = temp.indexOf(":");
				    if(tempint >=0){
				    	String remhost = temp.substring(0, tempint);
				    	String mastervircenter = temp.substring(tempint+1);
				    	ArrayList getremotelist = (ArrayList)tempchmap.get(mastervircenter);
				    	if(getremotelist==null)
				    		getremotelist = new ArrayList();
				    	if(!getremotelist.contains(remhost))
				    		getremotelist.add(remhost);
				    	/* Just add into instead of replacing, so that each vcenter has
				    	all the available hosts*/
				    	tempchmap.put(mastervircenter,getremotelist);
				    }

				}
			}
			chmap = (Hashtable)tempchmap.clone();
			return chmap;
		 }
	}//end getCloudHostsMap


	public Vector getvmWareHosts(){
		checkForUpdate();
		synchronized (syncFlag) {
			if (vm != null) {
				return (Vector)vm.clone();
			}

			vm = new Vector();
			String[] vars=extFilePtr.getVariables(esxServers);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
						if(!vm.contains(vars[i]))
							vm.add(vars[i]);
				}
			}
			return (Vector)vm.clone();
		 }

	}//end getvmWareHosts

	public Vector getCloudHosts(){
		checkForUpdate();
		synchronized (syncFlag) {
			if (cloud != null) {
				return (Vector)cloud.clone();
			}

			cloud = new Vector();
			String[] vars=extFilePtr.getVariables(cloudServers);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
						if(!cloud.contains(vars[i]))
							cloud.add(vars[i]);
				}
			}
			return (Vector)cloud.clone();
		 }

	}//end getCloudHosts

	public Vector getvmWareComponents(String host){

		checkForUpdate();
		// The components file is read again on each call. vm1 is filled but never read here, so
		// every call rebuilds the result.
		IniFile vcptr=new IniFile(EgConfigInfo.egMgrConfigDir+"eg_virtualcomponents.ini");
		synchronized (syncFlag) {
			Vector rv = new Vector();
			String hoststring = "";
			String [] vars1 = extFilePtr.getVariables(esxServers);
			if(vars1!=null 	&& vars1.length>0){
				for(int i=0;i<vars1.length;i++){
					if(vars1[i].equals(host)){
						hoststring = vars1[i];
						break;
					}
				}
			}

			vars1 = vcptr.getVariables(esxServercomp);
			if(vars1!=null 	&& vars1.length>0){
				Vector vec = vcptr.getAllValues(esxServercomp);
				for(int i=0;i<vars1.length;i++){
					String vals=(String)vec.get(i);
					// Lists the components whose value equals host. If host is not among the
					// virtual hosts, hoststring stays "" and only components with an empty value
					// match.
					if((vals).equals(hoststring)){
						if(!rv.contains(vars1[i])) rv.add(vars1[i]);
					}
				}
			}
			vm1.put(host,rv);
			return (Vector)rv.clone();
		}//end synchronized (syncFlag)
	}//end getvmWareComponents


	public Vector getCloudComponents(String host){

		checkForUpdate();
		synchronized (syncFlag) {
			Vector rv= (Vector)cloud1.get(host);
			if (rv!= null) {
				return (Vector)rv.clone();
			}

				rv = new Vector();
				String hoststring = "";
				String [] vars1 = extFilePtr.getVariables(cloudServers);
				if(vars1!=null 	&& vars1.length>0){
					for(int i=0;i<vars1.length;i++){
						if(vars1[i].equals(host)){
							hoststring = vars1[i];
							break;
						}
					}
				}

			IniFile vcptr=new IniFile(EgConfigInfo.egMgrConfigDir+"eg_virtualcomponents.ini");
			vars1 = vcptr.getVariables(cloudServercomp);
			if(vars1!=null 	&& vars1.length>0){
				Vector vec = vcptr.getAllValues(cloudServercomp);
				for(int i=0;i<vars1.length;i++){
					String vals=(String)vec.get(i);
					if((vals).equals(hoststring)){
						if(!rv.contains(vars1[i]))
							rv.add(vars1[i]);
					}
				}
			}
			cloud1.put(host,rv);
			return (Vector)rv.clone();
		}//end synchronized (syncFlag)
	}//end getCloudComponents

	public Vector getvmWareGuests(String vmname){
		checkForUpdate();
		synchronized (syncFlag) {
			Vector rv= (Vector)vmguest.get(vmname);
			if((!EgInstallInfo.isSuperManager &&  rv != null)) {
				return (Vector)rv.clone();
			}

			rv = new Vector();
			String [] vars = extFilePtr.getVariables(esxServers);
			Vector vec=extFilePtr.getAllValues(esxServers);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
					// Lists the virtual hosts whose value equals vmname. This relies on the values
					// lining up with the variables by position.
					if(((String)vec.get(i)).equals(vmname)){
						if(!rv.contains(vars[i]))
							rv.add(vars[i]);
					}
				}
			}
			vmguest.put(vmname,rv);
			return (Vector)rv.clone();
		}//end synchronized (syncFlag)
	}//end getvmWareGuests

	public Vector getVirtualServers(){
		checkForUpdate();
		synchronized (syncFlag) {
			if((!EgInstallInfo.isSuperManager && vmserver != null)) {
				return (Vector)vmserver.clone();
			}

			vmserver = new Vector();
			String[] vars=extFilePtr.getVariables(virtual_server);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
						if(!vmserver.contains(vars[i]))
							vmserver.add(vars[i]);
				}
			}
			return (Vector)vmserver.clone();
		 }

	}//end getVirtualServers

	public Vector getCloudServers(){
		checkForUpdate();
		synchronized (syncFlag) {
			if((!EgInstallInfo.isSuperManager && cloudserver != null)) {
				return (Vector)cloudserver.clone();
			}

			cloudserver = new Vector();
			String[] vars=extFilePtr.getVariables(cloud_server);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
						if(!cloudserver.contains(vars[i]))
							cloudserver.add(vars[i]);
				}
			}
			return (Vector)cloudserver.clone();
		 }

	}//end getCloudServers

	public boolean isEmulatedAgentAssigned(String agent){
		checkForUpdate();
		Object obj = null;
		String vals[];
		synchronized (syncFlag) {
			vals = extFilePtr.getVariables(testMapSection);
		}//end synchronized (syncFlag)
		if(vals!=null){
			for(int i=0;i<vals.length;i++){
				if(findValidity(agent, vals[i]))
					return true;
			}
		}
		return false;
	}//end isEmulatedAgentAssigned

	public Vector getVirtualDesktops(){
		checkForUpdate();
		synchronized (syncFlag) {
			if((!EgInstallInfo.isSuperManager && vmdesktop != null)) {
				return (Vector)vmdesktop.clone();
			}

			vmdesktop = new Vector();
			String[] vars=extFilePtr.getVariables(virtual_desktops);
			if(vars!=null 	&& vars.length>0){
				for(int i=0;i<vars.length;i++){
						if(!vmdesktop.contains(vars[i]))
							vmdesktop.add(vars[i]);
				}
			}
			return (Vector)vmdesktop.clone();
		 }

	}//end getVirtualDesktops

	/**
	 * Return true if Automatic Virtual Mapping is enabled else false
	 */
	public boolean isAutoVirtualMapping(){
		return isAutoVirtualMapping(true);
	}//end isAutoVirtualMapping

	public boolean isAutoVirtualMapping(boolean check){
		if(check)
			checkForUpdate();
		boolean retBool = false;
		String section = "MISC",key="AutoVirtualMapping";
		synchronized (syncFlag) {
			String value = extFilePtr.getValue(section, key);
			if(value != null && (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("yes")))
				retBool = true;
		 }
		return retBool;
	}//end isAutoVirtualMapping

	public boolean isAutoCloudMapping(){
		return isAutoCloudMapping(true);
	}//end isAutoCloudMapping

	public boolean isAutoCloudMapping(boolean check){
		if(check)
			checkForUpdate();
		boolean retBool = false;
		String section = "MISC",key="AutoCloudMapping";
		synchronized (syncFlag) {
			String value = extFilePtr.getValue(section, key);
			if(value != null && (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("yes")))
				retBool = true;
		 }
		return retBool;
	}//end isAutoCloudMapping

	public Hashtable getAllRemoteAgentMap() {
		checkForUpdate();

		Object obj = null;
		Object obj1 = null;
		Object obj2 = null;

		synchronized (syncFlag) {
			String[] rhosts =
				extFilePtr.getVariables(remoteAgentMappingSection);

			if (rhosts == null || rhosts.length == 0)
				return new Hashtable();
			Vector rEgEntities =
				extFilePtr.getAllValues(remoteAgentMappingSection);

			Hashtable remoteAgentMap = new Hashtable();
			for(int b=0; b<rhosts.length; b++)
				remoteAgentMap.put(rhosts[b],(String)rEgEntities.get(b));

			return remoteAgentMap;
		}
	}//end getAllRemoteAgentMap

	/**
	 * This method returns true if the agent provided by the user has been configured for
	 * ssh communication, else false
	 * @param agent
	 */

	public static boolean isSSHModeSelected(String agent){
		boolean retBool = false;
		String info = "";
		synchronized (syncFlag) {
			// No checkForUpdate runs here, and this is static, so it uses whatever file the last
			// instance loaded. At least one instance must exist before this is called.
			info = extFilePtr.getValue(agentlessInfoSection, agent);
		}
		if(info != null && info.length() > 0){
			StringTokenizer st = new StringTokenizer(info, ",");
			if(st != null ){
				int tcount = st.countTokens() ;
				// Only an entry with exactly five tokens counts, and its third token must be
				// "SSH", in any case.
				if(tcount == 5){ // Entry + agentless
					st.nextToken();
					st.nextToken();
					String type = st.nextToken();
					if(type.equalsIgnoreCase("SSH"))
						retBool = true;
				}
			}
		}

		return retBool;
	}//end isSSHModeSelected

	public ArrayList getSnmpTests() {
		return allSnmpTests;
	}//end getSnmpTests

	public void setSnmpTests() {
		ArrayList al = new ArrayList();
		String vlist[] = extFilePtr.getVariables("SNMP_Tests");
		if(vlist != null  && vlist.length > 0)
			al.addAll(Arrays.asList(vlist));
		// The list is replaced as a whole, not changed in place, so a list already returned by
		// getSnmpTests stays unchanged.
		allSnmpTests = al;
	}//end setSnmpTests

	/**
	 * Checks Extension File with the given key for checking whether to
	 * expand the snmp mib result or not
	 * @return boolean value
	 */

	public boolean needToExpandMib() {
		boolean retval = false;
		checkForUpdate();
		synchronized (syncFlag) {
			String mibvalue = extFilePtr.getValue("MISC","ExpandMib");

			if ("true".equalsIgnoreCase(mibvalue) || "yes".equalsIgnoreCase(mibvalue) )
				retval = true;
		}//end synchronized (syncFlag)

		return retval;
	}//end needToExpandMib

	private boolean isDiff(Vector origList, Vector newList){
		if(origList == null && newList == null)
			return false;
		else if(origList == null && newList != null)
			return true;
		else if(origList != null && newList == null)
			return true;
		else if(origList.size() != newList.size())
			return true;
		else{
			// Lists are compared as sets: equal sizes with every original element found in the new
			// list. Duplicates can make different lists compare equal.
			for(int i = 0; i < origList.size(); i++){
				String comp = (String) origList.get(i);
				if(!newList.contains(comp))
					return true;
			}
		}

		return false;
	}

	/**
	 * Looks up the external agents for the IP specified.
	 * @param agentName is the IP of the external agent
	 * @param host is the host
	 * @return pairs of agent and flag; empty if nothing matches
	 */
	public Vector getAllExternalHostsForIP(String agentName, String host) {
		checkForUpdate();
		Vector vect = new Vector();
		Object obj = null;
		synchronized (syncFlag) {
			String eva[] = extFilePtr.getVariables(extAgentsSection);
			if(eva == null) return vect;
			int l = eva.length;
			for (int j=0; j<l; j++) {
				String extHost = eva[j].trim();
				String extHostName = extFilePtr.getValue(extAgentsSection, extHost);
				if(extHostName == null || extHostName.length() == 0)
					continue;
				else{
					StringTokenizer st = new StringTokenizer(extHostName, ",");
					// The first comma separated token of each external agent entry is its IP. A
					// matching IP adds the pair (agent, "true"); the entry named host adds the
					// pair (its IP, "false").
					String hostsIp = st.nextToken();
					if(hostsIp.equals(agentName)){
						if(!vect.contains(host)){ // use legacy behavior
							vect.add(extHost);
							vect.add("true");
						}
					}
					else{
						if(extHost.equalsIgnoreCase(host) &&
							!vect.contains(host)){
							vect.add(hostsIp);
							vect.add("false");
						}
					}
				}
			}
		}

		return vect;
	}//end getAllExternalHostsForIP


	public Vector getAllRemoteHostsForIP(String agentName, String host) {
		checkForUpdate();
		Vector vect = new Vector();
		Object obj = null;
		synchronized (syncFlag) {
			String eva[] = extFilePtr.getVariables(remoteAgentsSection);
			if(eva == null) return vect;
			int l = eva.length;
			for (int j=0; j<l; j++) {
				String extHost = eva[j].trim();
				String extHostName = extFilePtr.getValue(remoteAgentsSection, extHost);
				if(extHostName == null || extHostName.length() == 0)
					continue;
				else{
					StringTokenizer st = new StringTokenizer(extHostName, ",");
					String hostsIp = st.nextToken();
					if(hostsIp.equals(agentName)){
						if(!vect.contains(host)){	// Legacy behavior
							vect.add(extHost);
							vect.add("true");
						}
					}
					else{
						if(extHost.equalsIgnoreCase(host) &&
							!vect.contains(host)){
							vect.add(hostsIp);
							vect.add("false");
						}
					}
				}
			}
		}

		return vect;
	}//end getAllRemoteHostsForIP



	public boolean isRemoteBased(String host){
		boolean ret = false;
		Object obj = null;
		String value = null;
		synchronized (syncFlag) {
			value = extFilePtr.getValue(remoteAgentMappingSection,host);
		}
		if(value != null && value.length() > 0)
			ret = true;
		return ret;

	}//end isRemoteBased


	public boolean hasExternalAgent(String agent){
		boolean retBool = false;
		Object obj = null;
		String vals[];
		synchronized (syncFlag) {
			vals = extFilePtr.getVariables(testMapSection);
			if(vals != null && vals.length > 0){
				ArrayList vlist = new ArrayList(Arrays.asList(vals));
				if(vlist.size() > 0){
					retBool = vlist.contains(agent);
				}
			}
		}
		return retBool;
	}//end hasExternalAgent

	/**
	 * Null, blank, or the literal "null" in any case all count as null.
	 */
	public static final boolean isNull( String comp ){
		if(comp == null)
            return true;
		comp = comp.trim();
		return (comp.length() ==0 ||comp.equalsIgnoreCase("null") );

	}
}
