package com.eg;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgManagersIniForManager extends EgManagersIniCommon {
	private static String mySync = new String("mySync");
	private static EgManagersIniForManager managerIni = null;
	private boolean haveSecondaryManagers=false;
	private boolean haveOtherManagers=false;
	private static String loaded = "";
	private EgManagerIniInfo mgrIniInfo = new EgManagerIniInfo("manager");
	public static Vector reportingAgentsForThisManager = new Vector();
	EgDiscInfo discInfo = new EgDiscInfo("manager");
	Hashtable ipNickMap = discInfo.getIpNickMap();

	private EgManagersIniForManager() {
		super("manager");
		loaded = loadFile();
	}

	/**
	 * Return the EgManagersIniForManager object
	 */
	public static synchronized EgManagersIniForManager getInstance() {
		if (managerIni == null) {
			managerIni = new EgManagersIniForManager();
			if (loaded == null) {
				return null;
			}
		}
		return managerIni;
	}

	/**
	 * Reads eg_managers.ini into thisManager and otherManagers. Returns null only when the file
	 * has no subjects. Returns "" otherwise, and the constructor stores that in loaded.
	 */
	private String loadFile() {
		// EG_SERVER in eg_specs.ini is this installation's own manager address. It is matched
		// against the PRIMARY and SECONDARY entries below to find which entry is thisManager.
		String primaryMgrIP = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_specs.ini").getValue("SETTINGS", "EG_SERVER");
        String proxyHost = null ;
        String proxyPort = null ;
        String proxyUserName = null ;
        String proxyPassword = null ;
        boolean proxy ;
        // proxy settings of this manager, applied to the other managers
        boolean mgrProxy = false;
		// read it from file
		IniFile tempFileObjM = new IniFile(egManagersFile);
		String managerSubjects[] = tempFileObjM.getSubjects();
		// An empty or unreadable file leaves thisManager and otherManagers untouched and makes
		// loaded null.
		if (managerSubjects == null || managerSubjects.length == 0) {
			return null;
		}

		String primaryManagerName[] = tempFileObjM.getVariables("PRIMARY");
		String key = "none";
		// A file with subjects but no PRIMARY entry ends the whole process rather than returning.
		if (primaryManagerName == null || primaryManagerName.length == 0) {
			System.err.println("Primary Manager not found!!! - Exiting");
			System.out.println("Primary Manager not found!!! - Exiting");
			System.exit(-1);
		}

		// Only the first PRIMARY variable is used. Its name is both the manager address and the
		// section holding its settings.
		String primaryManagerIP = primaryManagerName[0];
		boolean authentication = new Boolean(tempFileObjM.getValue(primaryManagerIP, "authentication")).booleanValue();
		proxy = new Boolean(tempFileObjM.getValue(primaryManagerIP, "proxy")).booleanValue();
		boolean ssl = new Boolean(tempFileObjM.getValue(primaryManagerIP, "ssl")).booleanValue();
		boolean encryption = new Boolean(tempFileObjM.getValue(primaryManagerIP, "encryption")).booleanValue();
		String isRunning = tempFileObjM.getValue(primaryManagerIP, "isRunning");
		// A missing or empty isRunning counts as running, so a freshly added entry starts as up.
		if (isRunning == null || isRunning.equals("")) isRunning = "true";

		boolean pmIsRunning = new Boolean(isRunning).booleanValue();
		String natUrl = tempFileObjM.getValue(primaryManagerIP, "natUrl");
		// "none" marks a manager without a NAT URL.
		if(natUrl==null || natUrl.equals("")) natUrl = "none";

		// Get the agents assigned to the primary manager
		String bothAAnP[] = tempFileObjM.getVariables("ASSIGNED_AGENTS");
		HashSet primgrAssignedAgents=new HashSet();

		if (bothAAnP!=null) {
			for (int i = 0; i < bothAAnP.length; i++) {
				// Each ASSIGNED_AGENTS line maps an agent to a manager address. Only agents mapped
				// to this primary are collected.
				if ((tempFileObjM.getValue("ASSIGNED_AGENTS", bothAAnP[i])).equals(primaryManagerIP)) {
					primgrAssignedAgents.add(bothAAnP[i]);
				}
			}
		}
		EgManagerInfo tempObj = new EgManagerInfo(true , primaryManagerIP, primgrAssignedAgents , authentication, proxy, ssl , encryption, tempFileObjM.getValue(primaryManagerIP, "url") ,
			tempFileObjM.getValue(primaryManagerIP, "proxyHost") ,  tempFileObjM.getValue(primaryManagerIP, "proxyPort") ,
			tempFileObjM.getValue(primaryManagerIP, "proxyUser") ,
			tempFileObjM.getValue(primaryManagerIP, "proxyPassword") , pmIsRunning , natUrl );

		// Here the match ignores case. The secondary match further down uses equals.
		if (isManager && primaryMgrIP.equalsIgnoreCase(primaryManagerIP)) { // this manager is the primary manager
			// This manager's own proxy settings are kept. The loop at the end copies them onto
			// every other manager.
			thisManager = tempObj;
			mgrProxy = proxy;
        	proxyHost = tempFileObjM.getValue(primaryManagerIP, "proxyHost");
        	proxyPort = tempFileObjM.getValue(primaryManagerIP, "proxyPort");
        	proxyUserName = tempFileObjM.getValue(primaryManagerIP, "proxyUser");
        	proxyPassword = tempFileObjM.getValue(primaryManagerIP, "proxyPassword");
		} else { // if it is a different primary manager
			// On a reload, the running state and chosen URL of an entry already known are carried
			// over. Without this, every reload would reset a manager that was marked down back to
			// the file's value and re-pick its URL.
			if (otherManagers.get(primaryManagerIP) != null) {
				EgManagerInfo temp = (EgManagerInfo) otherManagers.get(primaryManagerIP);
				tempObj.resetManagerState(temp.isManagerRunning());
				tempObj.setValidUrl(temp.getURL(), temp.checkIfBothIpsFailed());
			} else {
				tempObj.setValidUrlForManager();
			}
			// put replaces any earlier entry for the same address. Entries dropped from the file
			// are not removed here.
			otherManagers.put(primaryManagerIP, tempObj);
		}

		IniFile tempFileObjSM = new IniFile(egManagersFile);
		String secondaryManagerName[] = tempFileObjSM.getVariables("SECONDARY");
		String secondaryManagerIP = "";
		// Each SECONDARY variable name is a manager address and the name of its settings section.
		if (secondaryManagerName != null && secondaryManagerName.length > 0) {
			for (int tempIndex = 0 ; tempIndex < secondaryManagerName.length ; tempIndex++) {
				secondaryManagerIP = secondaryManagerName[tempIndex];
				key = "none";
				authentication = new Boolean(tempFileObjSM.getValue(secondaryManagerIP , "authentication")).booleanValue();
				proxy = new Boolean(tempFileObjSM.getValue(secondaryManagerIP , "proxy")).booleanValue();
				ssl = new Boolean(tempFileObjSM.getValue(secondaryManagerIP , "ssl")).booleanValue();
		              encryption = new Boolean(tempFileObjSM.getValue(secondaryManagerIP, "encryption")).booleanValue();
	              isRunning = tempFileObjSM.getValue(secondaryManagerIP, "isRunning");
		              if (isRunning == null || isRunning.equals("")) isRunning = "true";
				boolean smIsRunning = new Boolean(isRunning).booleanValue();
				natUrl = tempFileObjSM.getValue(secondaryManagerIP, "natUrl");
				if(natUrl==null || natUrl.equals("")) natUrl = "none";

				HashSet secgrAssignedAgents=new HashSet();

				if (bothAAnP!=null) {
					for (int i = 0; i < bothAAnP.length; i++)
						if ((tempFileObjSM.getValue("ASSIGNED_AGENTS",bothAAnP[i])).equals(secondaryManagerIP)) secgrAssignedAgents.add(bothAAnP[i]);
				}
				tempObj = new EgManagerInfo(false , secondaryManagerIP, secgrAssignedAgents , authentication, proxy, ssl , encryption, tempFileObjSM.getValue(secondaryManagerIP, "url") ,
					tempFileObjSM.getValue(secondaryManagerIP, "proxyHost") ,  tempFileObjSM.getValue(secondaryManagerIP, "proxyPort") ,
					tempFileObjSM.getValue(secondaryManagerIP, "proxyUser") ,
					tempFileObjSM.getValue(secondaryManagerIP, "proxyPassword") , smIsRunning , natUrl );
				// When this manager is a secondary, its settings become thisManager and supply the
				// proxy used to reach the other managers.
				if (isManager && primaryMgrIP.equals(secondaryManagerIP)) { // if it is this manager (secondary manager)
					mgrProxy = proxy;
					proxyHost = tempFileObjSM.getValue(secondaryManagerIP, "proxyHost");
					proxyPort = tempFileObjSM.getValue(secondaryManagerIP, "proxyPort");
					proxyUserName = tempFileObjSM.getValue(secondaryManagerIP, "proxyUser");
					proxyPassword = tempFileObjSM.getValue(secondaryManagerIP, "proxyPassword");
					thisManager = tempObj;
				} else {
					if (otherManagers.get(secondaryManagerIP) != null) {
						EgManagerInfo temp = (EgManagerInfo) otherManagers.get(secondaryManagerIP);
						tempObj.resetManagerState(temp.isManagerRunning());
						tempObj.setValidUrl(temp.getURL(), temp.checkIfBothIpsFailed());
					} else {
						tempObj.setValidUrlForManager();
					}

					otherManagers.put(secondaryManagerIP, tempObj);
				}
			}
			// The flag is set whenever SECONDARY has entries, even if the only one is this
			// manager.
			haveSecondaryManagers = true;
		} else {
			haveSecondaryManagers = false;
		}

		// Setting haveOtherManagers
		if (otherManagers.size() > 0)
			haveOtherManagers = true;
		else
			haveOtherManagers = false;

		// Every other manager except the one at this installation's own address is contacted
		// through this manager's proxy. The proxy values come from this manager's own section, not
		// from the target's section. If no entry matched EG_SERVER, the values are false and null.
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			tempObj = (EgManagerInfo) obt.nextElement();
			String manager = tempObj.getManagerIP();
			if(manager != null && !(manager.equals(primaryMgrIP))) {
				tempObj.setProxy(mgrProxy);
				tempObj.setProxyHost(proxyHost);
				tempObj.setProxyPort(proxyPort);
				tempObj.setProxyUserName(proxyUserName);
				tempObj.setProxyPassword(proxyPassword);
			}
		}

		return "";
	}

	/**
	 * This returns boolean true if this installation has more managers
	 * @return boolean stating "true" if this installation has more managers
	 */
	public boolean areThereOtherManagers() {
		// Reloads the file first if it changed on disk.
		return areThereOtherManagers(true);
	}

	/**
	 * This returns boolean true if this installation has more managers
	 * @return boolean true if this installation has more managers
	 */
	public boolean areThereOtherManagers(boolean reloadData) {
		// Passing false skips the disk check and answers from the last load.
		if (reloadData) {
			if (mgrIniInfo.checkForUpdate()) {
				reloadManagersIni();
			}
		}
		return haveOtherManagers;
	}

	/**
	 * This reloads the eg_managers.ini fresh
	 */
	public void reloadManagersIni() {
		// The shared mySync lock serializes reloads with every read-modify-save of the file in
		// this class.
		synchronized (mySync) {
			loadFile();
		}
	}

	/**
	 * This adds a secondary manager to the entire system
	 * @param newSecondaryIP The IP address of the secondary manager to be added
	 * @param authentication Authentication enabled on secondary manager
	 * @param proxy Proxy enabled for communication
	 * @param ssl SSL enabled for communication
	 * @param encryption Encryption for Messages enabled for communication
	 * @param url The URL of the secondary manager to be added
	 * @param proxyHost The Proxy server host used to contact the secondary manager
	 * @param proxyPort The Proxy server port used to contact the secondary manager
	 * @param proxyUserName The User name to the Proxy server used to contact the secondary manager
	 * @param proxyPassword The Password for the Proxy server used to contact secondary manager
	 * @param natUrl The NAT URL of the secondary manager
	 * @return boolean true if added successfully
	 */
	public boolean addASecondaryManager(String newSecondaryIP, boolean authentication, boolean proxy, boolean ssl, boolean encryption, String url,String proxyHost, String proxyPort, String proxyUserName, String proxyPassword, String natUrl) {
		// The reload happens before the primary check, so thisManager reflects the current file.
		if (mgrIniInfo.checkForUpdate()) reloadManagersIni(); // if modified on disk reload it
		boolean isRunning = true;

		// Only the primary manager may add a secondary. Otherwise nothing is written and false is
		// returned.
		if(!(thisManager.isPrimaryManager())) return false;
		synchronized (mySync) {
			EgManagerInfo tempObj1;
			Enumeration obt = otherManagers.elements();
			HashSet tempAAnP = new HashSet();
			// If the address is already known, its assigned-agent set is reused and then extended
			// with the agents the file maps to it.
			while(obt.hasMoreElements()) {
				tempObj1 = (EgManagerInfo) obt.nextElement();
				if (tempObj1.getManagerIP().equals(newSecondaryIP)) {
					tempAAnP = tempObj1.getAA();
					break;
				}
			}

			IniFile tempFileObjM = new IniFile(egManagersFile);
			String bothAAnP[] = tempFileObjM.getVariables("ASSIGNED_AGENTS");

			if (bothAAnP!=null) {
				for (int i = 0; i < bothAAnP.length; i++) {
					if ((tempFileObjM.getValue("ASSIGNED_AGENTS",bothAAnP[i])).equals(newSecondaryIP)) tempAAnP.add(bothAAnP[i]);
				}
			}

			// The new entry always starts as running and picks its URL afresh.
			EgManagerInfo temp = new EgManagerInfo(false, newSecondaryIP, tempAAnP, authentication, proxy, ssl, encryption, url, proxyHost, proxyPort, proxyUserName,proxyPassword, isRunning, natUrl);
			temp.setValidUrlForManager();
			otherManagers.put(newSecondaryIP, temp);
			haveSecondaryManagers = true;
			haveOtherManagers = true;
			// The second IniFile argument opens the file for writing. All settings and agent
			// mappings are written in one save.
			IniFile tempObj = new IniFile(egManagersFile , true);
			tempObj.setValue(newSecondaryIP , "url", url);
			tempObj.setValue(newSecondaryIP , "natUrl", natUrl);
			tempObj.setValue(newSecondaryIP , "ssl", ssl+"");
			tempObj.setValue(newSecondaryIP, "proxy", proxy + "");
			tempObj.setValue(newSecondaryIP, "encryption",encryption+"");
			tempObj.setValue(newSecondaryIP , "proxyHost", proxyHost);
			tempObj.setValue(newSecondaryIP , "proxyPort", proxyPort);
			tempObj.setValue(newSecondaryIP , "proxyUser", proxyUserName);
			tempObj.setValue(newSecondaryIP , "proxyPassword", proxyPassword);
			tempObj.setValue(newSecondaryIP , "authentication", authentication+"");
			tempObj.setValue(newSecondaryIP , "isRunning", isRunning+"");
			Iterator it = tempAAnP.iterator();
			while(it.hasNext()) {
				tempObj.setValue("ASSIGNED_AGENTS" , (String)it.next() , newSecondaryIP);
			}

			// Under SECONDARY the address is both the key and the value.
			tempObj.setValue("SECONDARY", newSecondaryIP , newSecondaryIP);
			tempObj.saveFile();
		}
		return true;
	}

	/**
	 * Removes every REPORTING_AGENTS line whose value is the given manager and saves once.
	 */
	public void clearReportingAgents(String manager) {
		synchronized (mySync) {
			IniFile tempObj = new IniFile(egManagersFile , true);
			String tempStr[] = tempObj.getVariables("REPORTING_AGENTS");
			for(int i = 0 ; i< tempStr.length ; i++) {
				if(tempObj.getValue("REPORTING_AGENTS", tempStr[i]).equals(manager)) {
					tempObj.deleteValue("REPORTING_AGENTS",tempStr[i]);
				}
			}

			tempObj.saveFile();
		}
	}

	/**
	 * Makes ASSIGNED_AGENTS match allAgents exactly. Listed agents not yet in the file are added,
	 * and file entries not in the list are deleted. In-memory assigned sets are kept in step.
	 */
	public void assignTheseAgentsToManager(String allAgents[]) {
		if (mgrIniInfo.checkForUpdate()) reloadManagersIni(); // if modified on disk reload it
		EgServicesInfo serv = new EgServicesInfo("manager");
		String ipFor = null;
		boolean autoIpNameCheck = serv.autoIpNameCheck();
		Hashtable nickIpMap = discInfo.getNickIpMap();
		synchronized (mySync) {
			IniFile tempObj = new IniFile(egManagersFile,true);
			String bothAA[] = tempObj.getVariables("ASSIGNED_AGENTS");

			for (int f = 0; f < allAgents.length; f++) {
				// Agents already present keep their current manager.
				if (!contains(bothAA , allAgents[f])) {
					// Without automatic IP/name matching, every new agent goes to the primary
					// manager.
					if (!autoIpNameCheck) {
						tempObj.setValue("ASSIGNED_AGENTS", allAgents[f], getPrimaryManagerIP());
						EgManagerInfo mgrInfo = getManagerlInfo(getPrimaryManagerIP());
						if (mgrInfo != null) mgrInfo.addToAgentsAssigned(allAgents[f]);
					} else {
						String nickIps = null;
						// With matching on, the agent's nick name gives an address. That address
						// gives a ":"-separated list of all addresses of the same machine.
						String ip = (String) nickIpMap.get(allAgents[f]);
						if (ip != null)
							nickIps = (String) ipNickMap.get(ip);
						if (nickIps != null) {
							StringTokenizer tempStr = new StringTokenizer(nickIps, ":");
							while(tempStr.hasMoreTokens()) {
								// The loop stops at the first address already assigned to a
								// manager, and that manager decides below.
								ip = tempStr.nextToken();
								// look up the manager assigned to each address of the machine
								ipFor = tempObj.getValue("ASSIGNED_AGENTS",ip);
								if (ipFor != null && !ipFor.equals("")) {
									break;
								}
							}

							// Otherwise a new agent follows the manager already assigned to its
							// machine's address, so one machine stays under one manager.
							if (ipFor != null && !ipFor.equals("")) {
								tempObj.setValue("ASSIGNED_AGENTS", allAgents[f], ipFor);
								EgManagerInfo mgrInfo = getManagerlInfo(ipFor);
								if (mgrInfo != null) mgrInfo.addToAgentsAssigned(allAgents[f]);
							} else {
								tempObj.setValue("ASSIGNED_AGENTS", allAgents[f], getPrimaryManagerIP());
								EgManagerInfo mgrInfo = getManagerlInfo(getPrimaryManagerIP());
								if (mgrInfo != null) mgrInfo.addToAgentsAssigned(allAgents[f]);
							}
						} else { // as name-ip mapping not present assign agent to the primary manager
							tempObj.setValue("ASSIGNED_AGENTS", allAgents[f], getPrimaryManagerIP());
							EgManagerInfo mgrInfo = getManagerlInfo(getPrimaryManagerIP());
							if (mgrInfo != null) mgrInfo.addToAgentsAssigned(allAgents[f]);
						}
					}
				}
			}

			// Entries removed from the file are also removed from the in-memory set of the manager
			// they pointed to.
			for (int f = 0; f < bothAA.length; f++) {
				if ( !contains(allAgents , bothAA[f])) {
					String str = tempObj.getValue("ASSIGNED_AGENTS",bothAA[f]);
					tempObj.deleteValue("ASSIGNED_AGENTS",bothAA[f]);
					if ((str != null) && !str.equals("")) {
						EgManagerInfo mgrInfo = getManagerlInfo(str);
						if (mgrInfo != null) mgrInfo.deleteFromAgentsAssigned(bothAA[f]);
					}
				}
			}
			tempObj.saveFile();
			// Discovery data is re-read after the save, so later calls see the current
			// address-to-nick mapping.
			discInfo = new EgDiscInfo("manager");
			ipNickMap = discInfo.getIpNickMap();
		}
	}

	/**
	 * This method re-assigns a set of Agents to another manager
	 * @param toBeManagedAgents Set of agents which are to be managed by some other manager
	 * @param newManagerIP New manager IP that will manage the agents
	 */
	public void manageTheseAgents(String toBeManagedAgents[], String newManagerIP) {
		if (mgrIniInfo.checkForUpdate()) reloadManagersIni(); // if modified on disk reload it
		EgServicesInfo serv = new EgServicesInfo("manager");
		boolean autoIpNameCheck = serv.autoIpNameCheck();
		String ipFor = null;
		EgDiscInfo tempD = new EgDiscInfo("manager");
		Hashtable ipNickMap = tempD.getIpNickMap();
		Hashtable nickIpMap = tempD.getNickIpMap();
		synchronized (mySync) {
			IniFile tempObj = new IniFile(egManagersFile,true);
			String bothAA[] = tempObj.getVariables("ASSIGNED_AGENTS");
			String oldMgr = null;
			EgManagerInfo oldMgrInfo = null;
			for (int f = 0; f < toBeManagedAgents.length; f++) {
				oldMgr = tempObj.getValue("ASSIGNED_AGENTS",toBeManagedAgents[f]);
				tempObj.setValue("ASSIGNED_AGENTS", toBeManagedAgents[f], newManagerIP);
				if ((oldMgr != null) && !oldMgr.equals("")) {
					oldMgrInfo = getManagerlInfo(oldMgr);
					if (oldMgrInfo != null) oldMgrInfo.deleteFromAgentsAssigned(toBeManagedAgents[f]);
				}
				EgManagerInfo newMgrInfo = getManagerlInfo(newManagerIP);
				if (newMgrInfo != null) newMgrInfo.addToAgentsAssigned(toBeManagedAgents[f]);
				// With matching on, the machine's other addresses are moved too, but only those
				// already in ASSIGNED_AGENTS. No new entries are created for them.
				if (autoIpNameCheck) {
					String ip = (String) nickIpMap.get(toBeManagedAgents[f]);
					ipFor = (ip != null) ? (String) ipNickMap.get(ip) : null;
					if (ipFor != null) {
						StringTokenizer nicNe = new StringTokenizer(ipFor, ":");
						while(nicNe.hasMoreTokens()) {
							ip = nicNe.nextToken();
							if (contains(bothAA,ip)) {
								oldMgr = tempObj.getValue("ASSIGNED_AGENTS",ip);
								tempObj.setValue("ASSIGNED_AGENTS", ip , newManagerIP);
								if ((oldMgr != null) && !oldMgr.equals("")) {
									oldMgrInfo = getManagerlInfo(oldMgr);
									if (oldMgrInfo != null) oldMgrInfo.deleteFromAgentsAssigned(ip);
								}
								EgManagerInfo newMgrInfo1 = getManagerlInfo(newManagerIP);
								if (newMgrInfo1 != null) newMgrInfo1.addToAgentsAssigned(ip);
							}
						}
					}
				}
			}
			tempObj.saveFile();
		}
	}

	/**
	 * This reassigns the given agents to the primary manager
	 * @param agentsToUnmanage Set of agents to be handed back to the primary manager
	 */
	public void unmanageTheseAgents(String agentsToUnmanage[]) {
		if (mgrIniInfo.checkForUpdate()) reloadManagersIni(); // if modified on disk reload it
		synchronized (mySync) {
			IniFile tempObjM = new IniFile(egManagersFile,true);
			EgManagerInfo tempObj = null;
			String oldMgr = null;
			for (int f = 0; f < agentsToUnmanage.length; f++) {
				oldMgr = tempObjM.getValue("ASSIGNED_AGENTS",agentsToUnmanage[f]);
				tempObjM.setValue("ASSIGNED_AGENTS", agentsToUnmanage[f], getPrimaryManagerIP());
				if ((oldMgr != null) && !oldMgr.equals("")) {
					tempObj = getManagerlInfo(oldMgr);
					if (tempObj != null) tempObj.deleteFromAgentsAssigned(agentsToUnmanage[f]);
				}
			}
			tempObjM.saveFile();
		}
	}

	/**
	 * Builds a map from manager address to assigned-agent set. The sets are those held by the
	 * manager entries, not copies made here.
	 */
	public Hashtable getManagerAgentMap() {
		if (mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		Hashtable temp = new Hashtable();
		temp.put(thisManager.getManagerIP(),thisManager.getAA());
		EgManagerInfo mg ;
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			mg = (EgManagerInfo)obt.nextElement();
			temp.put(mg.getManagerIP() , mg.getAA());
		}
		return temp;
	}

	/**
	 * This returns the IP address of the manager in question
	 * @return IP Address of the manager
	 */
	public String getManagerIP() {
		return thisManager.getManagerIP();
	}

	/**
	 * This returns the Primary Manager IP address
	 * @return Primary Manager IP Address
	 */
	public String getPrimaryManagerIP() {
		// The primary is this manager, or the first other manager flagged primary. Returns null if
		// none is.
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		if (thisManager.isPrimaryManager()) return thisManager.getManagerIP();
		EgManagerInfo temp;
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			temp = (EgManagerInfo)obt.nextElement();
			if (temp.isPrimaryManager())
				return temp.getManagerIP();
		}
		return null;
	}

	/**
	 * This returns the Primary Manager in an EgManagerInfo object
	 * @return EgManagerInfo This is the EgManagerInfo object referred for the Primary manager
	 */
	public EgManagerInfo getPrimaryManager() {
		if(mgrIniInfo.checkForUpdate()) {
			reloadManagersIni();
		}
		if (thisManager.isPrimaryManager()) return thisManager;
		EgManagerInfo temp;
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			temp = (EgManagerInfo)obt.nextElement();
			if (temp.isPrimaryManager())
				return temp;
		}
		return null;
	} // getPrimaryManager

	/**
	 * This returns if the manager in question is the primary manager
	 * @return boolean true if the manager in question is the primary manager
	 */
	public boolean isPrimaryManager() {
		// This overload always checks the file, whatever reloadData says.
		return isPrimaryManager(true);
	}

	public boolean isPrimaryManager(boolean reloadData) {
		// reloadData is not consulted, so the file is always checked.
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		return thisManager.isPrimaryManager();
	} // isPrimaryManager

	/**
	 * This manager is listed first when it is a secondary. The order of the others follows the
	 * table.
	 */
	public ArrayList getSecondaryManagers()	{
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		ArrayList tempList = new ArrayList();
		if(! thisManager.isPrimaryManager()) {
			tempList.add(thisManager.getManagerIP());
		}
		EgManagerInfo mg ;
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			mg = (EgManagerInfo)obt.nextElement();
			if(! mg.isPrimaryManager())
				tempList.add(mg.getManagerIP());
		}
		return tempList;
	}	// getSecondaryManagers

	public ArrayList getOtherManagers() {
		return getOtherManagers(true);
	}

	/**
	 * This returns an ArrayList which contain the array of Manager IP addresses other than this Manager
	 * @return ArrayList This is an ArrayList of the IP addresses of of other managers
	 */
	public ArrayList getOtherManagers(boolean reloadData) {
		if(reloadData) {
			if(mgrIniInfo.checkForUpdate()){
				reloadManagersIni();
			}
		}

		ArrayList tempList = new ArrayList();
		EgManagerInfo mg ;
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			mg = (EgManagerInfo)obt.nextElement();
			tempList.add(mg.getManagerIP());
		}
		return tempList;
	} // getOtherManagers

	public EgManagerInfo getManagerlInfo(String itsIP) {
		return getManagerlInfo(itsIP, true);
	}

	/**
	 * This returns the EgManagerInfo(Manager Info) of the Manager IP address ihat is passed
	 * @param itsIP It is the Manager IP address of the manager which is requested
	 * @return EgManagerInfo This returns the EgManagerInfo of the requested Manager
	 */
	public EgManagerInfo getManagerlInfo(String itsIP, boolean reloadData) {
		if(reloadData) {
			if(mgrIniInfo.checkForUpdate()){
				reloadManagersIni();
			}
		}

		// This manager is checked first. Unknown addresses give null.
		if (thisManager.getManagerIP().equals(itsIP)) return thisManager;

		String temp;
		Enumeration obt = otherManagers.keys();
		while(obt.hasMoreElements()) {
			temp = (String) obt.nextElement();
			if (temp.equals(itsIP))
				return (EgManagerInfo)otherManagers.get(itsIP);
		}
		return null;
	} // getManagerlInfo

	public EgManagerInfo getManagerlInfoOf(String url) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		// A manager matches when its URL occurs anywhere within the given string, not only when
		// the two are equal.
		if (url.indexOf(thisManager.getURL()) > -1) {
			return thisManager;
		}
		String temp;
		EgManagerInfo totry;
		Enumeration obt = otherManagers.keys();
		while(obt.hasMoreElements()) {
			temp = (String) obt.nextElement();
			totry = (EgManagerInfo) otherManagers.get(temp);
			if (url.indexOf(totry.getURL()) > -1) return totry;
		}

		return null;
	}	// getManagerlInfoOf

	public Enumeration getOtherManagerDetails() {
		if(mgrIniInfo.checkForUpdate()) {
			reloadManagersIni();
		}
		// The enumeration is over the live table, not a snapshot.
		return otherManagers.elements();
	}	// getOtherManagerDetails

	/**
	 * This returns an String[] which contain the array of all Manager IP addresses
	 * @return String[] This is an String[] of the IP addresses of of managers
	 */
	public String[] getAllManagerIPs() {
		return getAllManagerIPs(true);
	}


	/**
	 * Only the primary manager answers. Secondaries get null. Index 0 holds the primary; for
	 * example, two other managers give a 3-element array.
	 */
	public String[] getAllManagerIPs(boolean reloadData) {
		if(reloadData) {
			if(mgrIniInfo.checkForUpdate()){
				reloadManagersIni();
			}
		}

		if (!isPrimaryManager()) return null;
		String temp[] = new String[otherManagers.size() + 1];

		temp[0] = getPrimaryManagerIP();
		int x =1;
		Enumeration obt = otherManagers.keys();
		while(obt.hasMoreElements()) {
			temp[x] = (String) obt.nextElement();
			x = x + 1;
		}
		return temp;
	} // getAllManagerIPs

	/**
	 * This method records that the agent now reports to this manager
	 * @param ip ID of the agent that reports to this manager
	 */
	public void updateAgentsReportingList(String ip) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		// The agent ID may hold several addresses. Each one gets its own REPORTING_AGENTS line
		// below.
		Vector temp = tokenizeAgentID(ip);
		thisManager.addToAgentsReporting(ip);
		EgManagerInfo tempInf ;
		boolean stt = false;
		Enumeration obt = otherManagers.elements();
		while(obt.hasMoreElements()) {
			tempInf = (EgManagerInfo)obt.nextElement();
			// The agent is removed from the first other manager that held it as reporting, and no
			// further.
			stt = tempInf.removeFromAgentsReportingList(ip);
			if (stt) break;
		}

		synchronized (mySync) {
			IniFile tempFile = new IniFile(egManagersFile,true);
			for (int x = 0; x < temp.size(); x++) {
				tempFile.setValue("REPORTING_AGENTS",(String)temp.get(x),thisManager.getManagerIP());
			}
			tempFile.saveFile();
		}
	}

	/**
	 * Records that the agent now reports to manager myIp. It is removed from this manager and from
	 * the first other manager that held it.
	 */
	public void updateAgentsReportingList(String ip , String myIp) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		boolean stt = thisManager.removeFromAgentsReportingList(ip);
		synchronized (mySync) {
			try {
				Vector temp = tokenizeAgentID(ip);
				IniFile tempFile = new IniFile(egManagersFile,true);
				EgManagerInfo tempInf;
				int done = 0;
				Enumeration obt = otherManagers.elements();
				while(obt.hasMoreElements()) {
					tempInf = (EgManagerInfo)obt.nextElement();
					if (!stt) {
						stt = tempInf.removeFromAgentsReportingList(ip);
					}
					// done makes only the first manager matching myIp take the agent. The loop
					// stops once both the removal and the add are done.
					if ((done == 0) && tempInf.getManagerIP().equals(myIp)) {
						tempInf.addToAgentsReporting(ip);
						for (int x = 0; x < temp.size(); x++) {
							tempFile.setValue("REPORTING_AGENTS",(String)temp.get(x),myIp);
						}
						done = 1;
					}
					if (stt && (done == 1)) break;
				}
				tempFile.saveFile();
			} catch(Exception e) {}
		}
	}

	/**
	 * This method resets the running state of the manager
	 * @param manIP IP address of manager to be reset
	 * @param stt  New state of Manager
	 */
	public void resetManagerState(String manIP, boolean stt) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		synchronized (mySync) {
			// Both this manager and the others get the new state in memory. An address not in
			// otherManagers throws here.
			if (manIP.equals(thisManager.getManagerIP())) {
				thisManager.resetManagerState(stt);
			} else {
				EgManagerInfo temp = (EgManagerInfo)otherManagers.get(manIP);
				temp.resetManagerState(stt);
			}
			// Only this manager's own state is written to the file. Other managers' states live
			// only in memory.
			if (manIP.equals(thisManager.getManagerIP())) {
				IniFile tempF = new IniFile(egManagersFile,true);
				tempF.setValue(manIP, "isRunning", stt + "");
				tempF.saveFile();
			}
		}
	}

	/**
	 * This returns boolean true if passed agent is assigned to here
	 * @param agentID Agent ID of the agent that is being checked
	 * @return boolean true if agent is assigned to us
	 */
	public boolean isThisAgentAssignedToMe(String agentID) {
		if(mgrIniInfo.checkForUpdate()) {
			reloadManagersIni();
		}
		return thisManager.isThisAgentAssignedToMe(agentID);
	}

	/**
	 * This returns boolean true if passed agent is assigned to here
	 * @param agentID Agent ID of the agent that is being checked
	 * @param autoIpNameCheck state of AutoIPnameCheck
	 * @param nickIpMap Map of nick names to IP addresses
	 * @return boolean true if agent is assigned to us
	 */
	public boolean isThisAgentAssignedToMe(String agentID,boolean autoIpNameCheck,Hashtable nickIpMap){
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		return thisManager.isThisAgentAssignedToMe(agentID,autoIpNameCheck,nickIpMap);
	}


	/**
	 * This returns true if the other manager the agent is assigned to is running
	 * @param agentID The Agent ID whose manager is being queried for manager state
	 * @return boolean true if the manager is running
	 */
	public boolean isThisAgentsManagerRunning(String agentID) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		try {
			EgManagerInfo tempInf;
			Enumeration obt = otherManagers.elements();
			while(obt.hasMoreElements()) {
				tempInf = (EgManagerInfo) obt.nextElement();
				if (tempInf.isThisAgentAssignedToMe(agentID)) {
					if (tempInf.isManagerRunning()) return true;
					return false;
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Splits an agent ID into its addresses. The IPv6 separator is used only when it appears after
	 * position 0. Otherwise EgInstallInfo.ipSep is used.
	 */
	public Vector tokenizeAgentID(String ip) {
		Vector temp = new Vector();
		StringTokenizer nicNe = null;
		if ( ip.indexOf(EgInstallInfo.ipV6Sep) > 0) {
			nicNe = new StringTokenizer(ip, EgInstallInfo.ipV6Sep);
		} else {
			nicNe = new StringTokenizer(ip, EgInstallInfo.ipSep);
		}

		while (nicNe.hasMoreTokens()) {
			temp.add(nicNe.nextToken());
		}
		return temp;
	}

	/**
	 * This returns the manager to which one of the passed agents is assigned
	 * @param agentIDs List of agents that are to be checked for
	 * @return EgManagerInfo the assigned manager, or null if none is found
	 */
	public EgManagerInfo getAssignedManager(String agentIDs[]) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		try {
			HashSet myAgents = thisManager.getAA();

			for (int x = 0; x < agentIDs.length; x++) {
				Vector nn = tokenizeAgentID(agentIDs[x]);
				for (int n = 0; n < nn.size(); n++) {
					if (myAgents.contains((String) nn.get(n))) return thisManager;
				}
			}

			EgManagerInfo tempInf;
			Enumeration  obt = otherManagers.elements();
			while(obt.hasMoreElements()) {
				tempInf = (EgManagerInfo)obt.nextElement();
				myAgents = tempInf.getAA();

				for (int x = 0; x < agentIDs.length; x++) {
					Vector nn = tokenizeAgentID(agentIDs[x]);
					for (int n = 0; n < nn.size(); n++) {
						if (myAgents.contains((String) nn.get(n))) return tempInf;
					}
				}
			}
			return null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * This returns the details of the agent obtained from eg_managers.ini
	 * @param agentID The Agent ID which is queried for details
	 * @return ArrayList This is an ArrayList of Strings containing the eg_manager.ini values of the agent in question
	 */
	public ArrayList getAgentRelatedDetails(String agentID) {
		EgServicesInfo egServ = new EgServicesInfo("manager");
		boolean autoIpNameCheck = egServ.autoIpNameCheck();
		return getAgentRelatedDetails(agentID, autoIpNameCheck, null);
	}

	/**
	 * Returns every section of eg_managers.ini as "[name]" followed by its lines. ASSIGNED_AGENTS
	 * is cut down to this agent's entries, and REPORTING_AGENTS is left out entirely.
	 */
	public ArrayList getAgentRelatedDetails(String agentID,boolean autoIpNameCheck, Hashtable nickIpMap) {
		if(mgrIniInfo.checkForUpdate()){
			reloadManagersIni();
		}
		boolean nameCheckEnabled = autoIpNameCheck;

		// A null map is filled from discovery data, so name matching still works for callers that
		// pass none.
		if (nickIpMap == null) {
			EgDiscInfo tempD = new EgDiscInfo("manager");
			nickIpMap = tempD.getNickIpMap();
		}
		String varName = null;
		Vector nicNe = tokenizeAgentID(agentID);
		ArrayList da = new ArrayList();
		IniFile tempObjM = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_managers.ini");
		String subjects[] = tempObjM.getSubjects();
		String allNames[];
		String tempArr[];
		Vector h;
		String allValues = null;
		if (subjects != null) {
			for (int x = 0; x < subjects.length; x++) {
				allValues = subjects[x];
				if (allValues.equals("REPORTING_AGENTS")) continue;
				da.add("[" + allValues + "]");
				if (allValues.equals("ASSIGNED_AGENTS")) {
					allNames = tempObjM.getVariables(allValues);
					if (allNames != null) {
						// getAllValues is indexed in step with getVariables, so h.get(i) is the
						// value of allNames[i].
						h = tempObjM.getAllValues(allValues);
						for (int i = 0; i < allNames.length; i++) {
							varName = allNames[i];
							if (nameCheckEnabled) {
								String nickName = null;

								if (nickIpMap != null) {
									nickName = (String) nickIpMap.get(varName);
								}
								// An entry matches by any of the agent's addresses, or by the
								// address its nick name maps to.
								if (nicNe.contains(allNames[i]) || ((nickName != null) && nicNe.contains(nickName))) {
									allValues = (String) h.get(i);
									da.add(varName + "=" + allValues);
								}
							} else {
								if (nicNe.contains(allNames[i])) {
									allValues = (String)h.get(i);
									da.add(varName + "=" + allValues);
								}
							}
						}
					}
				} else {
					tempArr =tempObjM.getLinesUnderSubject(allValues);
					if (tempArr != null) {
						for (int i = 0; i < tempArr.length; i++) {
							da.add(tempArr[i]);
						}
					}
				}
			}
		}
		return da;
	}

	/**
	 * Sets the value to the specified file, subject and key values, and saves it on the disk.
	 *
	 * @param fileName The ini file to write to
	 * @param subject  The subject in question
	 * @param key      The key in question
	 * @param value    The value to be put
	 */
	public void setValue(String fileName, String subject , String key , String value) {
		synchronized(mySync) {
			IniFile tempFileObjM = new IniFile(fileName,true);
			tempFileObjM.setValue(subject , key , value);
			tempFileObjM.saveFile();
		}

		reloadManagersIni();
	}

	/**
	 * Sets the value to the specified file, subject and key values with the given preserve comments option using setValue in IniFile and saves it to the disk.
	 */
	public void setValue(String fileName, boolean preserveComments, String subject , String key , String value) {
		synchronized(mySync) {
			IniFile tempFileObjM = new IniFile(fileName,true,preserveComments);
			tempFileObjM.setValue(subject , key , value);
			tempFileObjM.saveFile();
		}
		reloadManagersIni();
	}

	/**
	 * This operation deletes the value of the specified file, subject and key values with the given preserve comments option using the deleteValue in IniFile and saves it to the disk.
	 */
	public void deleteValue(String fileName, boolean preserveComments, String subject , String key) {
		synchronized(mySync) {
			IniFile tempFileObjM = new IniFile (fileName, true, preserveComments);
			tempFileObjM.deleteValue(subject, key);
			tempFileObjM.saveFile();
		}

		reloadManagersIni();
	}

	/**
	 * Deletes the specifed subject and all the values under it from the file specified and saves to disk with the given preserve comments option.
	 * @param preserveComments If this is false, all comments present in the opened ini file are deleted.
	 */
	public void deleteSubject(String fileName, boolean preserveComments, String subject ) {
		synchronized(mySync) {
			IniFile tempFileObjM = new IniFile (fileName, true, preserveComments);
			tempFileObjM.deleteSubject(subject);
			tempFileObjM.saveFile();
		}

		reloadManagersIni();
	}

	/**
	 * A null array or a null object gives false.
	 */
	public boolean contains(Object arr[] , Object obj) {
		int index = -1;
		if (arr != null && obj != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equals(obj)) {
					index = i;
					break;
				}
			}
		}
		boolean contains = index!=-1;
		return contains;
	} // contains

	/**
	 * Gives null for any manager other than this one. Each stored entry is split into addresses.
	 */
	public Vector getReportingAgentsFor(String managerIP) {
		if (managerIP.equals(thisManager.getManagerIP())) {
			Vector repAgents = reportingAgentsForThisManager;
			Vector tempVec = new Vector();
			for (int i=0; i<repAgents.size(); i++) {
				String temp = (String) repAgents.get(i);
				StringTokenizer stk = null;
				// The IPv6 identifier is stripped from the front by its length before splitting on
				// the IPv6 separator. Other entries split on ":".
				if (temp.indexOf(EgInstallInfo.ipV6Identifier) >= 0) {
					temp = temp.substring ( EgInstallInfo.ipV6Identifier.length() ) ;
					 stk = new StringTokenizer(temp, EgInstallInfo.ipV6Sep);
				} else {
					stk = new StringTokenizer(temp, ":");
				}
				while (stk.hasMoreTokens()) {
					tempVec.add(stk.nextToken());
				}
			}
			return tempVec;
		} else {
			return null;
		}
	}

}
