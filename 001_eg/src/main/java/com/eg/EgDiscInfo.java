package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class EgDiscInfo
{
	/**
	 * Set by every constructor call from its whoami argument, so with several instances the last
	 * one built decides; checkForUpdate consults the external info file only while this is true.
	 */
	private static boolean iAmManager = false;
	/**
	 * Parsed view of the discovery file; initDisc replaces it with a fresh IniFile on each reload,
	 * and most reads of it sit inside the siteServerSection lock.
	 */
	private static IniFile discFilePtr;
	/**
	 * Null until the first constructor call; once set it stops later constructors from locating
	 * and parsing the file again, so that happens once for the loaded class.
	 */
	private static String discFileName;
	/**
	 * Role string given to this instance; initDisc passes it on to EgSpecsInfo.
	 */
	private	String whoami;
	/**
	 * initDisc polls this file's length and waits until it is non-empty before parsing.
	 */
	private static File discFile = null;
	private static File discFile2 = null;

	/**
	 * Serves both as the name of the section that lists site servers and as the shared lock
	 * object; new String gives a distinct object rather than the interned literal, so code
	 * elsewhere that locks on the same literal text cannot contend for this monitor.
	 */
	private static String siteServerSection	= new String("Site_servers");
	private static String genericServerSection	= new String("Generic_server");
	/**
	 * Modification time and size of the discovery file at the last parse (lastSize below pairs
	 * with it); checkForUpdate reloads when either differs from the value reported now.
	 */
	public static long lastModifiedTime;
	private static long lastSize;

	/**
	 * The same snapshot for the external info file, kept only for a manager instance.
	 */
	private static long lastExtModifiedTime;
	private static long lastExtSize;

	/**
	 * Specs reader recreated by initDisc; lastSpecsModTime records its modification time when the
	 * app, device and external-host caches were last cleared, so a specs change drops those caches
	 * without reparsing the discovery file.
	 */
	private static EgSpecsInfo specsInfo;
	private static long lastSpecsModTime = 0;

	// STATIC VARS
	public static String[] types = null;
	/**
	 * Cached "host:port" list built by getAllHostsWithPort; null means not built yet, and initDisc
	 * resets it.
	 */
	private static ArrayList hostWithPort = null;
	private static ArrayList allIps = null;
	private static ArrayList allExternalHosts=null;
	private static ArrayList allHostsFromRhs=null;

	/**
	 * Type to the trimmed column names taken from that type's "Format:" key, filled by
	 * getFieldsForServer.
	 */
	private static Hashtable fieldServerMap = new Hashtable();
	/**
	 * Type to its entry keys without "#" or "Format:" keys, filled by getAllServersOfType(type,
	 * runUpdateCheck).
	 */
	private static Hashtable serverTypeMap = new Hashtable();
	/**
	 * Type to its entry keys with only "Format:" keys removed, filled by the three-argument
	 * getAllServersOfType.
	 */
	private static Hashtable manageSystemsMappingTable = new Hashtable();
	//ServerName=>TypeOfServer,
	public static Hashtable oneServerTypeMap = new Hashtable();
	/**
	 * Type to distinct second value fields of all its non-"Format:" entries, filled by
	 * getAllIpsOfType.
	 */
	private static Hashtable ipsTypeMap = new Hashtable();
	/**
	 * Type to distinct second value fields of its "#New|" and "#Unmanage|" entries, filled by
	 * getAllUnmanagedIPsOfType.
	 */
	private static Hashtable unManagedIPsTypeMap = new Hashtable();
	/**
	 * Nick-to-IP and IP-to-nick caches built by the getNickIpMap, getAllNicksIpMap and
	 * getIpNickMap variants; nickIpMap and ipNickMap skip "#" keys while the Config, allNicks and
	 * 2 variants count them, and initDisc nulls all of them.
	 */
	private static Hashtable nickIpMap	 = null;
	private static Hashtable nickIpMapConfig = null;	
	private static Hashtable allNicksIpMap	 = null;
	private static Hashtable ipNickMap	 = null;
	private static Hashtable ipNickMapConfig = null;
	private static Hashtable ipNickMap2 = null;
	/**
	 * Entry lists split by checkForAppsNDevices into applications and network devices; allApps2 is
	 * the split that also leaves out user certificate types.
	 */
	private static ArrayList allApps 	 	= null;
	private static ArrayList allApps2 	 	= null;
	private static ArrayList allNetworkDevices 	 = null;
	/**
	 * Formatted managed and new component strings cached by getAllManagedComponents and
	 * getNewComponents.
	 */
	private static ArrayList manComps 	 	= null;
	private static ArrayList newComps 	 	= null;
	/**
	 * Host names taken from entry keys, cached by getAllHosts, and lowercase nicks cached by
	 * getAllNicks.
	 */
	private static ArrayList allHosts	 	= null;
	private static ArrayList allNicks 		= null;


	/**
	 * External info reader created by the first manager-side constructor and polled by
	 * checkForUpdate.
	 */
	private static EgExternalInfo externalInfo = null;

	/**
	 * Separate lock objects for building the nick/IP maps and the component lists; new String
	 * keeps them distinct from each other and from any interned literal even though both hold the
	 * same text.
	 */
	private static String nickIpSync = new String("testing");
	private static String manCompSync = new String("testing");

	/**
	 * Nick to list of types, built in one pass by getServerTypesForNicks and trusted only while
	 * isServerTypeNickMapValid is true; manageSystemsNickMap with the second flag plays the same
	 * role for the variant that counts "#" keys.
	 */
	private static Hashtable serverTypeNickMap = new Hashtable();
	private static Hashtable manageSystemsNickMap = new Hashtable();
	/**
	 * Results of the four-argument getServersForHost keyed by "host:flag"; initDisc clears it.
	 */
	private static Hashtable serversForHost = new Hashtable();
	private static boolean isServerTypeNickMapValid = false ;
	private static boolean isServerTypeNickMapValid2 = false ;
	/**
	 * Every entry key of every type with the text up to "|" removed, collected once by
	 * getTypeOfServer_supermanager and reused until initDisc clears it.
	 */
	private static Set componentSet=new TreeSet();//for getTypeOfServer_supermanager method
	/**
	 * Wall-clock time of the last initDisc; fillers copy it before scanning and compare afterwards
	 * so that a result computed from a file that has since been reparsed is not cached.
	 */
	private static long lastUpdatedTime = 0;


	/**
	 * Sets the role and, on the first construction only, locates the discovery file and parses it;
	 * the whole step runs under the shared lock, so concurrent first constructions parse once. A
	 * role equal to "agent" in exact case reads the agent directory; any other role, "manager" in
	 * any case included, reads the manager directory and also snapshots the external info file.
	 */
	public	EgDiscInfo(String whoami)
	{
		this.whoami = whoami;
		synchronized(siteServerSection)
		{
			if(this.whoami.equalsIgnoreCase("manager"))
				iAmManager = true;
			else
				iAmManager = false;

			if(discFileName == null)
			{
				// EgConfigInfo is constructed before its static directory and file-name fields are
				// read below.
				new EgConfigInfo(this.whoami);
				if(whoami.equals("agent"))
				{
					// On the agent side no external info reader is created, so checkForUpdate
					// watches only the discovery file there.
					discFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDiscoveryConfigFile);
				}
				else
				{
					discFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDiscoveryConfigFile);
					externalInfo = new EgExternalInfo("manager");
					// Snapshot taken now so that the first checkForUpdate on a manager does not
					// reload for an unchanged external file.
					lastExtModifiedTime = externalInfo.lastModified();
					lastExtSize = externalInfo.lastSize();
				}
				discFile = 	new File(discFileName);
				discFile2 = 	new File(discFileName);
				// initialise here.
				initDisc();
			}
		}
	}

	/**
	 * Rebuilds all shared state from the discovery file; each caller shown holds the
	 * siteServerSection lock, so no reader that locks sees a half-cleared cache. It waits for a
	 * non-empty file, drops every cache, recreates the specs reader, reparses until getServerTypes
	 * finds the Site_servers section, then clears the nick maps, stamps lastUpdatedTime and
	 * rebuilds oneServerTypeMap.
	 */
	private void initDisc()
	{

		// Polls once a second with no limit, and the caller keeps the lock while waiting.
		while (discFile.length() ==0)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(Exception e)
			{
			}
		}

		serverTypeMap.clear();
		manageSystemsMappingTable.clear();
		componentSet.clear();
		fieldServerMap.clear();
		ipsTypeMap.clear();
		unManagedIPsTypeMap.clear();
		
		specsInfo = new EgSpecsInfo(whoami);
		hostWithPort = null;
		allExternalHosts=null;
		allHostsFromRhs=null;
		nickIpMap	 = null;
		nickIpMapConfig = null;
		allNicksIpMap	 = null;
		ipNickMap	 = null;
		ipNickMapConfig = null;
		ipNickMap2 = null;
		manComps 	 	= null;
		newComps 	 	= null;
		allHosts	 	= null;
		allNicks 		= null;
		allIps 	 		= null;
		allApps 	 	= null;
		allApps2 	 	= null;
		allNetworkDevices 	 = null;
		// Snapshot taken before parsing, so a write that lands during the parse changes the time
		// or size and is picked up by the next checkForUpdate.
		lastModifiedTime = this.lastModified();
		lastSize = this.lastSize();

		discFilePtr = new IniFile(discFileName);
		String[] tempTypes = null;
		int index = 0;
		// Up to ten attempts: each failure increments index and the tenth failure breaks out, so
		// there are at most nine half-second waits; on success types is replaced and the continue
		// re-tests the loop condition, which then ends the loop. If every attempt fails, types
		// keeps its previous value.
		while (tempTypes == null)
		{	
			//second boolean is to indicate whether it is called from checkForUpdate
			tempTypes = getServerTypes(true,false);
			if (tempTypes != null)
			{
				types = tempTypes;
				continue;
			}
			if (++index >= 10)
				break;

			try
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
			}
			// The file is re-snapshotted and reparsed before the next attempt so that a later
			// write can supply the missing section.
			lastModifiedTime = this.lastModified();
			lastSize = this.lastSize();
			discFilePtr = new IniFile(discFileName);

			System.out.println("ooops ... discFile doesnt have siteServerSection ...");
		}

		// Nick maps and the per-host cache are cleared only after types is settled, and
		// lastUpdatedTime is stamped afterwards so that any filler that started before this reload
		// sees a different stamp and discards its result.
		serverTypeNickMap.clear();
		manageSystemsNickMap.clear();
		serversForHost.clear();
		isServerTypeNickMapValid = false;
		isServerTypeNickMapValid2 = false;

		lastUpdatedTime = System.currentTimeMillis();

		//Initialize ipserverMap
	 	Hashtable ipServerMap = new Hashtable();

		//Loop through all types to initialize ipserverMap
		for (int i = 0; types != null && i < types.length; i++)
		{
			String[] fields = discFilePtr.getVariables(types[i]);

			// A type whose section has no keys adds nothing.
			if (fields == null || fields.length == 0)
				continue;

			for (int j = 0; j < fields.length; j++)
			{	
				// Each key is split at its first colon into a prefix and a remainder;
				// "#New|TypeA:host1:80" first loses everything up to "|", giving prefix "TypeA"
				// and remainder "host1:80". Keys starting "#" without "|" are kept whole, and keys
				// starting "Format:name" are skipped.
				String field=fields[j];
				if (field.startsWith("Format:name"))
					continue;

				if (field.startsWith("#"))
				{
					int index1 = field.indexOf("|");
					if (index1 >= 0)
					{
						field = field.substring(index1 + 1);
					}
				}

				// Keys with no colon are left out of the map.
				int index2 = field.indexOf(":");
				if (index2 >= 0)
				{
					String ipStr = field.substring(0,index2);
					String serverType = field.substring(index2+1);

					// Grouped by remainder, so two types that both list "host1:80" produce one key
					// holding both prefixes.
					ArrayList serverTypeList = (ArrayList)ipServerMap.get(serverType);

					if (serverTypeList == null)
					{
						serverTypeList = new ArrayList();	
						ipServerMap.put(serverType,serverTypeList); 
					}

					serverTypeList.add(ipStr);
				}

			}
		}

		// ipServerMap will NOT grow over time. So no need to lock it.
		Hashtable _oneServerTypeMap = new Hashtable();

		Enumeration keysEnum = ipServerMap.keys();
		while(keysEnum.hasMoreElements())
		{
			String serverType = (String)keysEnum.nextElement();
			ArrayList serverTypeList = (ArrayList)ipServerMap.get(serverType);

			if (serverTypeList != null)
			{
				int size = serverTypeList.size();

				// Lists become arrays so getTypeOfServer can hand them out directly.
				String[] tempArr = (String[])serverTypeList.toArray(new String[size]);

				_oneServerTypeMap.put(serverType,tempArr);
			}
		}

		// Assigned in one step after being fully built, so a reader that takes the map without the
		// lock sees either the old map or the complete new one.
		oneServerTypeMap = _oneServerTypeMap;
	}

	/**
	 * The int argument is not read; construction is the same as the one-argument form.
	 */
	public EgDiscInfo(String whoami, int i)
	{	
		this(whoami);
	}

	public	void	initialize()
	{
	}
  
	/**
	 * Current modification time of the discovery file as reported by IniFile; lastSize does the
	 * same for the size, and checkForUpdate compares both with the stored snapshot.
	 */
	public	long lastModified()
	{
		return(IniFile.getLastModified(discFileName));
	}
	public	long lastSize()
	{
		return(IniFile.getLastSize(discFileName));
	}

	public	void	release()
	{

	}

	/**
	 * Reloads when the discovery file changed, or on a manager when the external info file
	 * changed, and returns true only when it reloaded. The first comparison runs without the lock
	 * so the common unchanged case costs no contention; it is repeated under the lock because
	 * another thread may have reloaded while this one waited. Example: if the size goes from 2048
	 * to 2100 bytes, one thread runs initDisc, and a second thread entering afterwards finds 2100
	 * already recorded and returns false.
	 */
	public boolean checkForUpdate()
	{
		long discModTime = lastModified();
		long discSize = lastSize();

		if ( (discModTime == lastModifiedTime) && (discSize == lastSize))
		{
			// On a manager an unchanged discovery file is not enough; the external info file must
			// also match its snapshot. Other roles return false here at once.
			if (iAmManager && externalInfo != null)
			{
				long extModTime = externalInfo.lastModified();
				long extSize = externalInfo.lastSize();
				if ( (extModTime == lastExtModifiedTime) && (extSize == lastExtSize))
					return false;
			}
			else
				return false;
		}

		synchronized(siteServerSection)
		{
			// Re-read under the lock so the decision uses the values another thread may have just
			// recorded.
			discModTime = lastModified();
			discSize = lastSize();
			if ( (discModTime == lastModifiedTime) && (discSize == lastSize))
			{
				if (iAmManager && externalInfo != null)
				{
					long extModTime = externalInfo.lastModified();
					long extSize = externalInfo.lastSize();
					if ( (extModTime == lastExtModifiedTime) && (extSize == lastExtSize))
						return false;
					else
					{
						// Only the external file changed: reparse, then record its new snapshot,
						// because initDisc records only the discovery file's time and size.
						initDisc();
						lastExtModifiedTime = extModTime;
						lastExtSize = extSize;
						return true;
					}
				}
			}
			else
			{
				// The discovery file changed; initDisc records its new time and size.
				initDisc();
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Reparses unconditionally under the lock and reports true; the argument is not read.
	 */
	public boolean checkForUpdate(boolean bez)
	{
        synchronized(siteServerSection)
        {
            initDisc();
            
        }
        
        return true;
	}

	/**
	 * Small manual check that builds a manager instance and prints the prefixes found for one
	 * "name:port" remainder.
	 */
	public static void main(String[] args) {
		EgDiscInfo eg = new EgDiscInfo("manager");
		System.out.println( Arrays.asList( eg.getTypeOfServer("component.example:80") ) );
	}

	/**
	 * Returns the cached types array itself when it is non-empty, so callers share it; otherwise
	 * the section list is parsed again.
	 */
	public	String[]	getServerTypes()
	{
		checkForUpdate();
		if ((types != null) && (types.length != 0))
		{
			return types;
		}
		return (getServerTypes(true));
	}


	/**
	 * Section names except Site_servers, in file order, or null when the file has no sections or
	 * no Site_servers section, which is the condition initDisc retries on. The section list is
	 * read under the lock and filtered outside it. Example: sections Site_servers, TypeA, TypeB
	 * give [TypeA, TypeB].
	 */
	public	String[]	getServerTypes(boolean dummy1, boolean contextCheckForUpdate)
	{
		if(contextCheckForUpdate)
			checkForUpdate();
		String[] subjects;
		synchronized(siteServerSection)
		{
			subjects = discFilePtr.getSubjects();
		}
		ArrayList	typesList = new ArrayList();
		
		if (subjects == null)
			return null;
		
		boolean found = false;
		for (int i = 0; i < subjects.length; i++)
		{
			// Compared ignoring case, so the section counts as found and is excluded whatever its
			// spelling.
			if (subjects[i].equalsIgnoreCase(siteServerSection))
			{
				found = true;
				continue;
			}
			typesList.add(subjects[i]);
		}

		if (found == false)
			return(null);

		// Without a named or concurrent user license, the types returned by
		// EgInstallInfo.getUserCertSpecificTypes are removed from the result.
		if(!EgInstallInfo.isnamedUserLicense && !EgInstallInfo.isconcurrentUserLicense)
			typesList.removeAll(EgInstallInfo.getUserCertSpecificTypes());
		
		int	size 		= typesList.size();
		String[] returnArr = new String[size];
		for (int i = 0; i < size; i++)
			returnArr[i]	= (String) typesList.get(i);
		typesList = null;
		return(returnArr);
	}


	public	String[]	getServerTypes(boolean dummy1)
	{
		return(this.getServerTypes(dummy1, true));
	}
  
	/**
	 * Maps each type to its entry keys, passing false so the per-type lookups skip a second update
	 * check and can be served from serverTypeMap.
	 */
	public	Hashtable	getcomponentTypeMap() 
	{
		String[] types = this.getServerTypes(true);
		Hashtable	componentTypeMap = new Hashtable();

		if ((types == null) || (types.length == 0))
			return(componentTypeMap);

		for (int i = 0; i < types.length; i++)
		{ 
		 	String[] arr = getAllServersOfType(types[i],false);
			componentTypeMap.put(types[i], arr);
		}

		return(componentTypeMap);
	}

	public	String[]	getAllServersOfType(String type)
	{
		return(getAllServersOfType(type, true));
	}

	/**
	 * Entry keys of one type in file order, "#" and "Format:" keys left out, or null when the
	 * section is missing; values are not read. Non-super managers are served from serverTypeMap,
	 * but an empty array is not treated as a hit, so a type with no entries is rescanned on each
	 * call. Super managers skip the cache on read yet still store into it.
	 */
	public	String[]	getAllServersOfType(String type, boolean runUpdateCheck)
	{
		if(runUpdateCheck)
			checkForUpdate();

		if (EgInstallInfo.isSuperManager == false)
		{
			String[] tempVar = (String[])serverTypeMap.get(type);
			if (tempVar != null && tempVar.length > 0)
				return(tempVar);
		}

		/*To avoid updating of old values again in ServerTypeMap 
		in case of IniFile update while executing getAllServersOfType*/
		long lastTime = lastUpdatedTime;

		String[] fields = null;

		synchronized(siteServerSection)
		{
			fields = discFilePtr.getVariables(type);
		}

		ArrayList	arrList = new ArrayList();
 
		if (fields == null)
			return(null);

		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].startsWith("#") || fields[i].startsWith("Format:"))
				continue;

			 arrList.add(fields[i]);
		}

		int	size 		= arrList.size();
		String[] returnArr = new String[size];
		for (int i = 0; i < size; i++)
			returnArr[i]	= (String) arrList.get(i);
			
		arrList = null;

		// Stored only if no reload happened during the scan; otherwise the array reflects the old
		// file and the next call rebuilds it.
		if(lastTime == lastUpdatedTime)
		{
			synchronized(siteServerSection)
			{
				serverTypeMap.put(type,returnArr);  
			}
		}
		
		return(returnArr);
	}

	public	ArrayList	getAllHostsWithPort()
	{
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if (hostWithPort != null)
			{
				return(hostWithPort);
			}
	  		
		        String[] types = this.getServerTypes();

			ArrayList hostList = new ArrayList();

			if ((types == null) || (types.length == 0))
				return(hostList);

			for (int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueVect = null;
				// Values are matched to keys by index j, which relies on getAllValues listing
				// entries in the same order as getVariables; an index with no value is skipped by
				// the catch.
				fields = discFilePtr.getVariables(types[i]);
				valueVect = discFilePtr.getAllValues(types[i]);


				if ((fields == null) || (valueVect == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueVect.get(j);
					}
					catch (Exception e)
					{
						continue;
					}

					// myTokenizer keeps empty fields, so positions stay fixed when a middle field
					// is blank: "c,,host1,80" still yields host1 and 80.
					ArrayList valueArray = myTokenizer(value,',');

					// Values with fewer than four fields have no port position and are skipped.
					if ((valueArray == null) || (valueArray.size() < 4))
						continue;

					String host = (String)valueArray.get(2);
					String port = (String)valueArray.get(3);

					StringBuffer sbf = new StringBuffer(256);
					synchronized(sbf)
					{
						sbf.append(host);
						sbf.append(":");
						sbf.append(port);
					}

					// Only leading and trailing spaces are trimmed, after joining: fields "host1 "
					// and " 80" give "host1 : 80".
					host = sbf.toString().trim();
					if (hostList.contains(host) == false)
					{
						hostList.add(host);
					}
				}
			}
			hostWithPort = hostList;
			return(hostList);
		}	
	}

	/**
	 * Distinct second value fields of the entries whose keys start "#New|" or "#Unmanage|", in
	 * file order. A missing section or missing values give a new empty list without caching; an
	 * empty scan result is cached but, like a miss, fails the size check, so it is recomputed next
	 * time. A cached list is returned itself, not a copy.
	 */
	public	ArrayList	getAllUnmanagedIPsOfType(String type)
	{
		this.checkForUpdate();
		ArrayList allUnManagedIPsOfType = (ArrayList)unManagedIPsTypeMap.get(type);

		if (allUnManagedIPsOfType != null)
		{
			if(allUnManagedIPsOfType.size() > 0 )
				return(allUnManagedIPsOfType);
		}

		ArrayList ipList = new ArrayList();
	  
		String[] fields	= null;
		Vector valueArr = null;
		/*To avoid updating of old values again in ServerTypeMap 
		in case of IniFile update while executing getAllUnmanagedIPsOfType*/
		long lastTime = lastUpdatedTime;

		synchronized(siteServerSection)
		{
				fields		= discFilePtr.getVariables(type);
				valueArr	= discFilePtr.getAllValues(type);
		}
	
		if ((fields == null || fields.length == 0) || valueArr == null)
			return(ipList);

		for (int j = 0; j < fields.length; j++)
		{
			if (fields[j].startsWith("Format:"))
				continue;

			// Only these two marked states are counted; other "#" keys and unmarked entries are
			// passed over.
			if (fields[j].startsWith("#New|") || fields[j].startsWith("#Unmanage|"))
			{
				String	value	= null;
				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				ArrayList valueArray = myTokenizer(value,',');

				// Fewer than two fields means there is no IP position, so the entry is skipped.
				if ((valueArray == null) || (valueArray.size() < 2))
					continue;

				String ip = (String)valueArray.get(1);

				if (ipList.contains(ip) == false)
					ipList.add(ip);
			}
		}
							
		if(lastTime == lastUpdatedTime)
		{
			synchronized(siteServerSection)
			{
				unManagedIPsTypeMap.put(type,ipList);
			}
		}	

		return(ipList);
	}


	public	ArrayList	getAllIpsOfType(String type)
	{
		this.checkForUpdate();
		ArrayList allIpsOfType = (ArrayList)ipsTypeMap.get(type);

		if (allIpsOfType != null)
		{
			if(allIpsOfType.size() > 0 )
				return(allIpsOfType);
		}

		ArrayList ipList = new ArrayList();
	  
		String[] fields	= null;
		Vector valueArr = null;
		/*To avoid updating of old values again in ServerTypeMap 
		in case of IniFile update while executing getAllIpsOfType*/
		long lastTime = lastUpdatedTime;

		synchronized(siteServerSection)
		{
				fields		= discFilePtr.getVariables(type);
				valueArr	= discFilePtr.getAllValues(type);
		}
	
		if ((fields == null || fields.length == 0) || valueArr == null)
			return(ipList);

		for (int j = 0; j < fields.length; j++)
		{
			if (fields[j].startsWith("Format:"))
				continue;

			String	value	= null;
			try
			{
				value = (String)valueArr.get(j);
			}
			catch (Exception e)
			{
				continue;
			}
			ArrayList valueArray = myTokenizer(value,',');

			if ((valueArray == null) || (valueArray.size() < 2))
				continue;

			String ip = (String)valueArray.get(1);

			if (ipList.contains(ip) == false)
				ipList.add(ip);
		}
							
		if(lastTime == lastUpdatedTime)
		{
			synchronized(siteServerSection)
			{	
				ipsTypeMap.put(type,ipList);
			}
		}	

		return(ipList);
	}

	public ArrayList getAllEntries(String type)
	{

		this.checkForUpdate();
		ArrayList list = new ArrayList();
	  
		String[] fields	= null;
		Vector valueArr = null;
		synchronized(siteServerSection)
		{
				fields		= discFilePtr.getVariables(type);
				valueArr	= discFilePtr.getAllValues(type);
		}
	
		if (fields == null || valueArr == null)
			return(list);

		for (int j = 0; j < fields.length; j++)
		{

			if (fields[j].startsWith("Format:"))
				continue;

			String	value	= null;
			try
			{
				value = (String)valueArr.get(j);
			}
			catch (Exception e)
			{
				continue;
			}
			StringBuffer sb = new StringBuffer(256);
			synchronized(sb)
			{
				sb.append(fields[j]);
				sb.append("=");
				sb.append(value);
			}
			list.add(sb.toString());
		}

		return(list);
	}

	/**
	 * Removes the first key of section ini whose text after the character found by indexOf(58)
	 * equals ip and nick joined by a colon, then stops, so later duplicates stay. Keys without
	 * that character are passed over. Nothing cached in this class is cleared here.
	 */
	public void deleteEntry(String ini,String ip,String nick)
	{
		this.checkForUpdate();
		StringBuffer sb = new StringBuffer(128);
		synchronized(sb)
		{
			sb.append(ip);
			sb.append(":");
			sb.append(nick);
		}
		String value = sb.toString();
		String[] fields	= null;
		synchronized(siteServerSection)
		{
			fields = discFilePtr.getVariables(ini);
		}
		if (fields == null || fields.length == 0)
		{
			return;
		}
		for (int j = 0; j < fields.length; j++)
		{
	
			int index = fields[j].indexOf(58);
			if (index >= 0 && fields[j].substring(index+1).equals(value))
			{
				//deleting
				synchronized(siteServerSection)
				{
					discFilePtr.deleteValue(ini,fields[j]);
				}
				break;
			}	
		}

	}

	// UPDATEABLE
	public void deleteEntry(String ini,String value)
	{
		// Deletes one key from a section under the lock, with no update check and no cache
		// clearing.
		synchronized(siteServerSection)
		{
			discFilePtr.deleteValue(ini,value);
		}
	}

	/**
	 * Column names for a type, read from the value of its first "Format:" key, split on commas and
	 * trimmed; StringTokenizer drops empty pieces, so "name,,ip" gives two names. Returns null
	 * when the section is missing or has no "Format:" key, and only a non-empty cached array
	 * counts as a hit.
	 */
	public	String[]	getFieldsForServer(String type)
	{
		this.checkForUpdate();
		String[] tempVar = (String[])fieldServerMap.get(type);
		if (tempVar != null && tempVar.length > 0)
			return(tempVar);

		String[] fieldsforServer = null;
		Vector valueArr = null;
		/*To avoid updating of old values again in ServerTypeMap 
		in case of IniFile update while executing getFieldsForServer*/
		long lastTime = lastUpdatedTime;

		synchronized(siteServerSection)
		{
				fieldsforServer	= discFilePtr.getVariables(type);
				valueArr	= discFilePtr.getAllValues(type);
		}
	
		if ((fieldsforServer == null) || (valueArr == null))
			return(null);

		for (int j = 0; j < fieldsforServer.length; j++)
		{
			// Only the first "Format:" key is used; the loop returns as soon as it has been
			// parsed.
			if (fieldsforServer[j].startsWith("Format:") == false)
				continue;

			String	value	= null;

			try
			{
				value = (String)valueArr.get(j);
			}
			catch (Exception e)
			{
				continue;
			}

			StringTokenizer strTok = new StringTokenizer(value,",");
			int size1 = strTok.countTokens();
			String[] returnArr = new String[size1];

			for (int k = 0; k < size1; k++)
			{
				returnArr[k] = strTok.nextToken().trim();
			}

			// Cached only if no reload happened during the scan.
			if(lastTime == lastUpdatedTime)
			{
				synchronized(siteServerSection)
				{
					fieldServerMap.put(type,returnArr);
				}
			}
			return(returnArr);
		}

		return(null);
	}


	public	Vector	getAllFieldValuesForServer(String type, String[] nicks)
	{
		return(this.getAllFieldValuesForServer(type, nicks, true));
	}

	/**
	 * One String[] per requested nick, in the order of nicks, so callers can pair result j with
	 * nicks[j]. A nick is found by exact key match starting from the section's second key (index
	 * 1); a miss adds an empty array. A found value is split with myTokenizer and each field
	 * trimmed. Null is returned when the section has no values; nicks must not be null.
	 */
	public	Vector	getAllFieldValuesForServer(String type, String[] nicks, boolean arg3)
	{
		if(arg3)
			checkForUpdate();

		String[] fieldsforServer = null;
		Vector valueArr = null;
		synchronized(siteServerSection)
		{
			fieldsforServer	= discFilePtr.getVariables(type);
			valueArr	= discFilePtr.getAllValues(type);
		}

	
		if ((valueArr == null) || (valueArr.size() == 0))
			return(null);

		int nicksLength = nicks.length;
		Vector returnVect = new Vector();

		for(int i = 0; i < nicksLength; i++)
		{
			int index = -1;
			for (int j = 1; j < fieldsforServer.length; j++)
			{
				if (nicks[i].equals(fieldsforServer[j]))
				{
					index = j;
					break;
				}
			}

			if (index < 0)
			{
				String[] finalArr = new String[0];
				returnVect.add(finalArr);
			}	
			else
			{
				String value	= null;
				// The value index equals the key index, relying on getVariables and getAllValues
				// listing entries in the same order.
				value = (String)valueArr.get(index);

				ArrayList valueArray = myTokenizer(value,',');
				int 	valueArrSize = 0;
				if (valueArray != null)
					valueArrSize = valueArray.size();
				String[] finalArr = new String[valueArrSize];
				for(int k = 0; k < valueArrSize; k++)
				{
					finalArr[k] = ((String)valueArray.get(k)).trim();
				}
				returnVect.add(finalArr);
			}
		}

		return(returnVect);
	}

	public	String[]	getFieldValuesForServer(String type, String nick)
	{
		this.checkForUpdate();
		String value = null;

		synchronized(siteServerSection)
		{
			value = discFilePtr.getValue(type,nick);
		}
	
		if ((value == null) || (value.length() == 0))
			return(null);
		

		ArrayList valueArray = myTokenizer(value,',');
		int 	valueArrSize = 0;
		if (valueArray != null)
			valueArrSize = valueArray.size();

		String[] finalArr = new String[valueArrSize];
		for(int k = 0; k < valueArrSize; k++)
		{	
			finalArr[k] = ((String)valueArray.get(k)).trim();
		}

		return(finalArr);
	}
  
	// Retruns all the types of server the given server is in
	public String[] getTypeOfServer(String server)
	{
		return(this.getTypeOfServer(server,true));
	}

	/**
	 * On a non-super manager the answer comes only from oneServerTypeMap, built in initDisc, and
	 * the length test accepts any non-null array, empty ones included. A name not in the map gets
	 * an empty array, which is stored so later lookups return it until the next reload.
	 */
	public String[] getTypeOfServer(String server, boolean doCheck)
	{
		if (EgInstallInfo.isSuperManager == true)
		{
			return(getTypeOfServer_supermanager(server,doCheck));
		}

		if(doCheck)
			this.checkForUpdate();

		String[] tempVar = (String[])oneServerTypeMap.get(server);
		if (tempVar != null && tempVar.length >= 0)
		{
			return(tempVar);
		}
		String[] retType = new String[0];

		synchronized(siteServerSection)
		{
			// initDisc discards these placeholders by replacing the whole map.
			oneServerTypeMap.put(server,retType);	
		}

		return(retType);
	}

	/**
	 * Super-manager lookup: instead of the prebuilt map it tests "type:serverName" for every known
	 * type against componentSet and returns the matching types in sorted order. Example: with
	 * "TypeA:host1:80" and "TypeB:host1:80" in the set, serverName "host1:80" yields [TypeA,
	 * TypeB]. The result is cached in oneServerTypeMap when no reload intervened, and any cached
	 * array, empty or not, answers later calls.
	 */
	public String[] getTypeOfServer_supermanager(String serverName, boolean doCheckForUpdate)
	{
		if(doCheckForUpdate)
			this.checkForUpdate();

		String[] serverNameArrayList = (String[])oneServerTypeMap.get(serverName);
		if (serverNameArrayList != null)
		{
			if (serverNameArrayList.length >= 0)
				return(serverNameArrayList);
		}
		
		String temp = null;
		synchronized(siteServerSection)
		{
		// The set is filled once and reused until initDisc clears it. Only sections with more than
		// one key contribute; exact "Format:name" keys are skipped and text up to the first "|" is
		// removed, so "#New|TypeA:host1:80" is stored as "TypeA:host1:80".
		if(this.componentSet.isEmpty())
		{
			for (int k = 0; k < types.length; k++)
			{
				String fields[] = discFilePtr.getVariables(types[k]);
				if ( (fields != null) && (fields.length > 1) )
				{
					for (int i = 0; i < fields.length; i++)
					{
						temp = fields[i];
						if(temp.equals("Format:name"))
							continue;
						else
						{
							int index = temp.indexOf('|');
							if ( (index >= 0) && (index <= (temp.length()-1) ))
								this.componentSet.add(temp.substring(index+1));
							else
								this.componentSet.add(temp);
						}
					}
				}
			}
		}

		}
		// Stamp taken after the set is ready and before matching, so a reload during matching
		// prevents caching.
		long lastTime = lastUpdatedTime;
		Set serverTypeSet = new TreeSet();
		synchronized(siteServerSection)
		{
		for (int i = 0; i < types.length; i++)
		{
			String type = types[i];
			StringBuffer sbf = new StringBuffer(128);
			synchronized(sbf)
			{
				sbf.append(type);
				sbf.append(":");
				sbf.append(serverName);
			}
			String namePort = sbf.toString();
			
			for(String componentString:(Set<String>)this.componentSet)
			{
				if(namePort.equals(componentString))
				{
					serverTypeSet.add(type);
				}
			}
		}
		}
		// TreeSet output is sorted and holds no duplicates.
		String[] returnServerNameArrayList =(String[] ) serverTypeSet.toArray(new String[serverTypeSet.size()]);
				
		if(lastTime == lastUpdatedTime)
		{
			synchronized(siteServerSection)
			{
				oneServerTypeMap.put(serverName,returnServerNameArrayList);
			}
		}

		return returnServerNameArrayList;
	}

	// Returns all the MANAGED INFRAS (Excapt of those in ignores)
	private ArrayList getAllInfrasExcept(String[] ignores)
	{
		// Collects entry keys, "#" and "Format:" keys left out, from every section other than
		// Site_servers that is not named in ignores, names compared ignoring case; duplicates
		// across sections are kept. Returns null when the file has no sections. The app and device
		// split passes the basic types as ignores.
		this.checkForUpdate();
		String[] types=null;
		synchronized(siteServerSection)
		{
				types = discFilePtr.getSubjects();
		}
		if ((types == null) || (types.length == 0))
			return(null);
		
		ArrayList	typesList = new ArrayList();

		for (int i = 0; i < types.length; i++)
		{
			String[] fields = null;
			if (types[i].equalsIgnoreCase(siteServerSection))
				continue;

			if (ignores != null)
			{
				boolean	flag	= false;
				for (int j = 0; j < ignores.length; j++)
				{
					if (types[i].equalsIgnoreCase(ignores[j]))
					{
						flag	= true;
						break;
					}
				}
				if (flag == true)
					continue;
			}
			synchronized(siteServerSection)
			{
				fields = discFilePtr.getVariables(types[i]);
			}
			if ((fields == null) || (fields.length == 0))
				continue;
			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:") || fields[j].startsWith("#"))
					continue;

				typesList.add(fields[j]);
			}
		}
		return(typesList);
	}

	// MANAGED INFRAS, external infras, OTHERS. 
	public	ArrayList	getAllApps()
	{

		// When the specs changed since the last split, the app, device and external-host caches
		// are dropped; then checkForAppsNDevices rebuilds allApps and allNetworkDevices together.
		// The cached list itself is returned.
		this.checkForUpdate();
		if ( specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified() )
		{
			synchronized(siteServerSection)
			{
				lastSpecsModTime = specsInfo.lastModified();
				allExternalHosts = null;
				allApps = null;
				allApps2 = null;
				allNetworkDevices = null;
			}
		}

		if (allApps != null)
			return (allApps);

		checkForAppsNDevices();

		return(allApps);
	}

	/**
	 *	This method checks for all apps and also docks Monitored User Client 
	 *  that should be in distinct categories.
	 **/
	public	ArrayList	getAllApps2()
	{
		// Same pattern as getAllApps, driving checkForAppsNDevices2 and the allApps2 cache.
		this.checkForUpdate();
		if ( specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified() )
		{
			synchronized(siteServerSection)
			{
				lastSpecsModTime = specsInfo.lastModified();
				allExternalHosts = null;
				allApps2 = null;
				allNetworkDevices= null;
			}
		}

		if (allApps2 != null)
			return (allApps2);

		checkForAppsNDevices2();

		return(allApps2);
	}


	/**
	 * Application and device entries whose second colon-separated field, trimmed, equals host
	 * ignoring case; host "HOST1" picks "TypeA:host1:80". Nothing is cached, and unlike the
	 * four-argument form no basic-type entries are added.
	 */
	public	ArrayList	getServersForHost(String host)
	{
		ArrayList allApps = getAllApps();
		ArrayList allDevs = getAllNetworkDevices();
		ArrayList result = new ArrayList();
		if (allApps != null)
		{
			int size = allApps.size();
			for(int i = 0; i < size; i++)
			{
				String nameNickHost = (String)allApps.get(i);
				StringTokenizer strTok = new StringTokenizer(nameNickHost,":");
				if (strTok.countTokens() >= 2)
				{
					String x1 = strTok.nextToken();
					String x2 = strTok.nextToken();
					if (x2.trim().equalsIgnoreCase(host))
						result.add(nameNickHost);
				}
			}
		}
		
		if (allDevs != null)
		{
			int size1 = allDevs.size();
			for(int i = 0; i < size1; i++)
			{
				String nameNickHost = (String)allDevs.get(i);
				StringTokenizer strTok = new StringTokenizer(nameNickHost,":");
				if (strTok.countTokens() >= 2)
				{
					String x1 = strTok.nextToken();
					String x2 = strTok.nextToken();
					if (x2.trim().equalsIgnoreCase(host))
						result.add(nameNickHost);
				}
			}
		}
		return(result);
	}
	

	/**
	 * The flag only becomes part of the cache key of the four-argument form; fetching the app and
	 * device lists here may rebuild their caches.
	 */
	public ArrayList getServersForHost(String host,boolean param2)
	{
		ArrayList allApps = getAllApps();
		ArrayList allDevs = getAllNetworkDevices(); 
		return(this.getServersForHost(host,param2,allApps,allDevs));
	}

	/**
	 * Returns one list per input host, in input order, reading the app and device lists once for
	 * the whole batch.
	 */
	public ArrayList getServersForHost(ArrayList inputList, boolean param2)
	{
		ArrayList allApps = getAllApps();
		ArrayList allDevs = getAllNetworkDevices();

		ArrayList retList = new ArrayList();

		for (int i = 0; i < inputList.size(); i++)
		{
			retList.add(this.getServersForHost((String)inputList.get(i),param2,allApps,allDevs));
		}
		return(retList);
	}

	/**
	 * Cached per "host:flag" key until initDisc clears serversForHost; the cache holds a clone and
	 * each hit returns another clone, so a caller changing its list cannot alter the cache. On a
	 * miss it scans the given app and device lists, then adds matching entries of each basic type,
	 * which the app and device split leaves out.
	 */
	public ArrayList getServersForHost(String host,boolean param2,ArrayList allApps,ArrayList allDevs)
	{
		// Looking for key in cache..
		String key = host + ":" + param2;
		// Lookup without the lock; Hashtable methods are themselves synchronized.
		ArrayList arr = (ArrayList)serversForHost.get(key);
		if (arr != null)
		{
			return((ArrayList) arr.clone());
		}

		ArrayList result = new ArrayList();
		if (allApps != null)
		{
			int size = allApps.size();
			for (int i = 0; i < size; i++)
			{
				String nameNickHost = (String)allApps.get(i);
				StringTokenizer strTok = new StringTokenizer(nameNickHost,":");
				if (strTok.countTokens() >= 2)
				{
					String x1 = strTok.nextToken();
					String x2 = strTok.nextToken();
					if (x2.trim().equalsIgnoreCase(host))
						result.add(nameNickHost);
				}
			}
		}
		
		if (allDevs != null)
		{
			int size1 = allDevs.size();
			for (int i = 0; i < size1; i++)
			{
				String nameNickHost = (String)allDevs.get(i);
				StringTokenizer strTok = new StringTokenizer(nameNickHost,":");
				if (strTok.countTokens() >= 2)
				{
					String x1 = strTok.nextToken();
					String x2 = strTok.nextToken();
					if (x2.trim().equalsIgnoreCase(host))
						result.add(nameNickHost);
				}
			}
		}

		ArrayList types = EgInstallInfo.getBasicTypes();

		// Adding the servers of the basic types for the host
		if(types != null && types.size() > 0)
		{
			String[] serversOfType;
			int serverSize=0;

			for(int i = 0; i < types.size(); i++)
			{			
				// Fetched without a further update check, so repeated calls are served from the
				// per-type cache.
				serversOfType = this.getAllServersOfType((String)types.get(i), false);
				
				if(serversOfType != null)
				{
					serverSize=serversOfType.length;

					for(int k = 0; k < serverSize; k++)
					{
						String nameNickHost = serversOfType[k];
						StringTokenizer strTok = new StringTokenizer(nameNickHost,":");
						if (strTok.countTokens() >= 2)
						{
							String x1 = strTok.nextToken();
							String x2 = strTok.nextToken();
							if (x2.trim().equalsIgnoreCase(host))
								result.add(nameNickHost);
						}
					}
				}
				
			}
			
		}


		serversForHost.put(key,result.clone());
		return(result);
	}

  	public	List	getServerTypesForNick(String nick)
	{
		return(getServerTypesForNick(nick, true));
	}

	/**
	 * Types that list the nick, returned as a fresh LinkedList so callers cannot change the shared
	 * map. While the map is valid, the answer comes under the lock and a miss stores an empty
	 * list; otherwise the whole map is built outside the lock, so the file scan does not block
	 * other threads, and installed if still invalid.
	 */
	public	List	getServerTypesForNick(String nick, boolean checkUpdate)
	{
		if(checkUpdate)
			this.checkForUpdate();
		
		// Stamp read before any lookup; the stores below are skipped once initDisc has run since,
		// because initDisc clears the map and a stored entry would then come from a stale check.
		long discModTime = lastUpdatedTime;

		synchronized(siteServerSection)
		{
			if (isServerTypeNickMapValid == true)
			{
				List tempList = (List)serverTypeNickMap.get(nick);
				// Updating the serverTypeNickMap with the nick
				// so that next request for the same host will get it 
				// from the map..
				if (tempList == null)
				{
					tempList = new LinkedList();
					if(discModTime == lastUpdatedTime)
					{
						serverTypeNickMap.put(nick,tempList);
					}
				}
				return (new LinkedList(tempList));
			}
		}


		Hashtable temp = getServerTypesForNicks();
		if (isServerTypeNickMapValid == false)
		{
			synchronized(siteServerSection)
			{
				if (isServerTypeNickMapValid == false)
				{
				// no need to clone if the map has got initialized by this 
				// thread...
					serverTypeNickMap = temp;
					isServerTypeNickMapValid = true;
				}

				// serverTypeNickMap may have been built by some other thread,
				// so a copy of its entry is returned instead of "temp".
				List tempList = (List)serverTypeNickMap.get(nick);
				// Updating the serverTypeNickMap with the nick
				// so that next request for the same host will get it 
				// from the map..
				if (tempList == null)
				{
					tempList = new LinkedList();
					if(discModTime == lastUpdatedTime)
					{
						serverTypeNickMap.put(nick,tempList);
					}
				}

				return(new LinkedList(tempList));
			}
		}

		

		// reaching here means serverTypeNickMap is valid...
		// Any test for contains followed by put should be
		// surrounded by synchronized block...
		synchronized(siteServerSection)
		{
			// Reached only when the flag was already true at the unlocked test above, meaning
			// another thread installed its map between the first locked check and that test.
			if (isServerTypeNickMapValid == true)
			{
				List tempList = (List)serverTypeNickMap.get(nick);
				if (tempList == null)
				{
					tempList = new LinkedList();
					if(discModTime == lastUpdatedTime)
					{
						serverTypeNickMap.put(nick,tempList);	
					}
				}
				return(new LinkedList(tempList));
			}
		}
		
		
		// fall back to the freshly built map
		List tempList = (List)temp.get(nick);
		// Reaching here means a reload reset the flag between the checks, so the freshly built map
		// answers without being cached.
		if(tempList == null)
			tempList = new LinkedList();

		return(new LinkedList(tempList));
		
	}

  	/**
  	 * Same protocol as the two-argument form, but over manageSystemsNickMap and
  	 * isServerTypeNickMapValid2, with the map built from entries that include "#" keys.
  	 */
  	public	List	getServerTypesForNick(String nick, boolean checkUpdate, String manageSystem)
	{
		if(checkUpdate)
			this.checkForUpdate();
		
		long discModTime = lastUpdatedTime;

		synchronized(siteServerSection)
		{
			if (isServerTypeNickMapValid2 == true)
			{
				List tempList = (List)manageSystemsNickMap.get(nick);
				// Updating the manageSystemsNickMap with the nick
				// so that next request for the same host will get it 
				// from the map..
				if (tempList == null)
				{
					tempList = new LinkedList();
					if(discModTime == lastUpdatedTime)
					{
						manageSystemsNickMap.put(nick,tempList);
					}
				}
				return (new LinkedList(tempList));
			}
		}


		Hashtable temp = this.getServerTypesForNicks(manageSystem);
		if (isServerTypeNickMapValid2 == false)
		{
			synchronized(siteServerSection)
			{
				if (isServerTypeNickMapValid2 == false)
				{
				// no need to clone if the map has got initialized by this 
				// thread...
					this.manageSystemsNickMap = temp;
					isServerTypeNickMapValid2 = true;
				}

				// manageSystemsNickMap may have been built by some other thread,
				// so a copy of its entry is returned instead of "temp".
				List tempList = (List)this.manageSystemsNickMap.get(nick);
				// Updating the manageSystemsNickMap with the nick
				// so that next request for the same host will get it 
				// from the map..
				if (tempList == null)
				{
					tempList = new LinkedList();
					if(discModTime == lastUpdatedTime)
					{
						this.manageSystemsNickMap.put(nick,tempList);
					}
				}

				return(new LinkedList(tempList));
			}
		}

		

		// reaching here means manageSystemsNickMap is valid...
		// Any test for contains followed by put should be
		// surrounded by synchronized block...
		synchronized(siteServerSection)
		{
			if (isServerTypeNickMapValid2 == true)
			{
				List tempList = (List)this.manageSystemsNickMap.get(nick);
				if (tempList == null)
				{
					tempList = new LinkedList();
					if(discModTime == lastUpdatedTime)
					{
						this.manageSystemsNickMap.put(nick,tempList);	
					}
				}
				return(new LinkedList(tempList));
			}
		}
		
		
		// fall back to the freshly built map
		List tempList = (List)temp.get(nick);
		if(tempList == null)
			tempList = new LinkedList();

		return(new LinkedList(tempList));
		
	}

	private	Hashtable	getServerTypesForNicks(String manageSystem)
	{
		this.checkForUpdate();
		Hashtable tempHash = new Hashtable();

    	String[] serverTypes = this.getServerTypes();
		for (int i=0; i < serverTypes.length; i++)
		{
			String[] serverNicks = getAllServersOfType(serverTypes[i], manageSystem, false);

			List fields = getAllFieldValuesForServer(serverTypes[i], serverNicks, false);
			if ((fields == null) || (fields.isEmpty()))
				continue;

			for (int j=0; j<serverNicks.length; j++)
			{
				// fields.get(j) belongs to serverNicks[j] because getAllFieldValuesForServer keeps
				// the request order.
				String[] field = (String[])fields.get(j);

				if (field.length < 3)
					continue;

				List typeList = (List)tempHash.get(field[2]);
				if (typeList == null)
					typeList = new LinkedList();

				if (typeList.contains(field[0]) == false)
					typeList.add(field[0]);
				tempHash.put(field[2], typeList);
			}
		}

		return(tempHash);
	}

	public	String[]	getAllServersOfType(String type, String manageSystem)
	{
		return(getAllServersOfType(type, manageSystem, true));
	}

	/**
	 * Entry keys of a type with only "Format:" keys removed, so "#New|..." and other "#" keys
	 * stay; cached per type in manageSystemsMappingTable under the same rules as the two-argument
	 * form.
	 */
	public	String[]	getAllServersOfType(String type, String manageSystem, boolean doCheck)
	{
		if(doCheck)
			this.checkForUpdate();

		if (EgInstallInfo.isSuperManager == false)
		{
			String[] tempVar = (String[])manageSystemsMappingTable.get(type);
			if (tempVar != null && tempVar.length > 0)
				return(tempVar);
		}

		//To avoid updating of old values again in ServerTypeMap 
		//in case of IniFile update while executing getAllServersOfType
		long lastTime = lastUpdatedTime;

		String[] fields = null;
		synchronized(siteServerSection)
		{
			fields = discFilePtr.getVariables(type);
		}
	
		ArrayList	arrList = new ArrayList();
 
		if (fields == null)
			return(null);

		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].startsWith("Format:"))
				continue;

			 arrList.add(fields[i]);
		}

		int	size 		= arrList.size();
		String[] returnArr = new String[size];
		for (int i = 0; i < size; i++)
			returnArr[i]	= (String) arrList.get(i);
			
		arrList = null;

		if(lastTime == lastUpdatedTime)
		{
			synchronized(siteServerSection)
			{
				manageSystemsMappingTable.put(type,returnArr);
			}
		}
		
		return(returnArr);
	}

	
	/**
	 * Copies the map with a new LinkedList per key, so callers get lists they can change without
	 * touching the shared ones.
	 */
	private Hashtable cloneServerTypeNickMap()
	{
		Hashtable result = new Hashtable();


		Enumeration keysEnum = serverTypeNickMap.keys();
		while(keysEnum.hasMoreElements())	
		{
			String key = (String)keysEnum.nextElement();
			List temp = (List)serverTypeNickMap.get(key);
			result.put(key,new LinkedList(temp));
		}

		return result;	
	}
	
	/**
	 * Nick to types for all nicks, handed out as a copy on both paths. When the shared map is not
	 * marked valid it is rebuilt from the file, installed and copied; the valid flag is not set
	 * here, so getServerTypesForNick still builds its own map on its next call.
	 */
	public	Hashtable	getServerTypesForAllNicks()
	{
		/* Returning cloned map so that there is no chance of data scrambling there is 
		   no guarentee that map we are holding is cloned one 
		*/
		synchronized(siteServerSection)
		{
			if (isServerTypeNickMapValid == true)
			{
				return(cloneServerTypeNickMap());
			}
		}


		Hashtable temp = getServerTypesForNicks();

		if (isServerTypeNickMapValid == false)
		{
			synchronized(siteServerSection)
			{
				if (isServerTypeNickMapValid == false)
				{
				// no need to clone if the map has got initialized by this 
				// thread...
					serverTypeNickMap = temp;
				}
			}
		}
		return(cloneServerTypeNickMap());
	}

	/**
	 * Same as the manageSystem variant, except that "#" keys are left out because each type's keys
	 * come from the two-argument getAllServersOfType.
	 */
	private	Hashtable	getServerTypesForNicks()
	{
		this.checkForUpdate();
		Hashtable tempHash = new Hashtable();

    	String[] serverTypes = this.getServerTypes();
		for (int i=0; i < serverTypes.length; i++)
		{
			String[] serverNicks = getAllServersOfType(serverTypes[i], false);

			Vector fields = getAllFieldValuesForServer(serverTypes[i], serverNicks, false);
			if ((fields == null) || (fields.isEmpty()))
				continue;

			for (int j=0; j<serverNicks.length; j++)
			{
				String[] field = (String[])fields.get(j);

				if (field.length < 3)
				{
					continue;
		
				}
				List typeList = (List)tempHash.get(field[2]);
				if (typeList == null)
					typeList = new LinkedList();

				if (typeList.contains(field[0]) == false)
					typeList.add(field[0]);
				tempHash.put(field[2], typeList);
			}
		}

		return(tempHash);
	}



	// This function checks for the component name and port and returns the type
	// of server for this componentNamePort
	public String getServerTypesForComponentNamePort(String componentNamePort) {
		// Returns the prefix of the first entry, over types in getServerTypes order, whose text
		// after the first colon equals componentNamePort ignoring case, or "" when none does.
		// Example: "TypeA:host1:80" with "HOST1:80" gives "TypeA". Every entry key is expected to
		// contain a colon.
		this.checkForUpdate();
		String namePort = "";
		String serverName = "";

		String[] types = this.getServerTypes();
		boolean match = false;
		for (int i=0; i < types.length; i++) {
			String[] serverNamesPorts = this.getAllServersOfType(types[i],false);
			for (int j=0; j<serverNamesPorts.length; j++) {
				namePort = serverNamesPorts[j];
				int index = namePort.indexOf(':');
				serverName = namePort.substring(0,index); 	
				if (componentNamePort.equalsIgnoreCase((namePort.substring(index+1)))) {
					match = true;
					break;
				}
			}
			if(match)
				break;
		}

		if(match)
			return (serverName);
		else
			return ("");
	}


	// This function checks for the component name and returns the types
	// in a list
	public List getServerTypesForComponent(String component)
	{
		// Collects the prefix of every entry whose text after the first colon equals component
		// ignoring case, so a component listed under two types yields both. A trailing ":NULL" is
		// cut first, so "host1:80:NULL" is looked up as "host1:80"; text with no colon at all is
		// treated as a nick and answered by getServerTypesForNick.
		this.checkForUpdate();
		List typesList = new ArrayList();

    	if(component.endsWith(":NULL"))
	    	component = component.substring(0, component.lastIndexOf(":NULL"));

    	if(component.indexOf(":") == -1)
    		return this.getServerTypesForNick(component); 

		String[] types = this.getServerTypes();

		for(int i = 0; i < types.length; i++)
    	{
    		String[] nickHostPort = this.getAllServersOfType(types[i], false);
    		for(int j = 0; j < nickHostPort.length; j++)
		    {
		    	String nickHostPort2 = nickHostPort[j];
		    	int index = nickHostPort2.indexOf(':');
		    	String serverName = nickHostPort2.substring(0,index); 	

		    	if(component.equalsIgnoreCase((nickHostPort2.substring(index+1))))
		    	{
			    	typesList.add(serverName);
		    	}
		    } 
    	}

		return (typesList);

	}


	/**
	 * Device list built together with the application list; the build runs under the lock, so
	 * concurrent callers wait for one build and then share the cached list.
	 */
	public	ArrayList	getAllNetworkDevices() 
	{
			this.checkForUpdate();
			if ( specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified() )
			{
				synchronized(siteServerSection)
				{
					lastSpecsModTime = specsInfo.lastModified();
					allApps2 = null;
					allExternalHosts = null;
					allApps = null;
					allNetworkDevices= null;
				}
			}
		
			synchronized(siteServerSection)
			{
				if (allNetworkDevices != null)
				{
					return(allNetworkDevices);
				}
				checkForAppsNDevices();
				return(allNetworkDevices);
			}
	}															

	/**
	 * Splits the non-basic entries into applications and network devices. Entries of the external
	 * server types reported by specsInfo become devices, and one matching copy of each is removed
	 * from the application list; when the external agent runs all aggregate tests, "Agg_" types
	 * are not collected and "Agg_" entries are removed from the applications. With no non-basic
	 * entries both lists end up empty rather than null, so the getters treat them as built.
	 */
	private	void	checkForAppsNDevices()
	{
		this.checkForUpdate();
		if (allApps != null)
		{
			return;
		}
		// Get the list of INFRAS excluding BASIC INFRAS.
		ArrayList basicTypes = EgInstallInfo.getBasicTypes();
 
		String[] basicTypesArr = new String[basicTypes.size()];
		for (int i = 0; i < basicTypes.size(); i++)
			basicTypesArr[i] = (String)basicTypes.get(i);

		ArrayList allInfrasExcept = new ArrayList();

		ArrayList	allExtServTypes = new ArrayList();
		// Default results are empty lists; the device list stays empty when specsInfo reports no
		// external types.
		ArrayList	localAllApps = allInfrasExcept;
		ArrayList	localAllNetworkDevices  = allExtServTypes;

		synchronized (siteServerSection)
		{
			allInfrasExcept = getAllInfrasExcept(basicTypesArr);
		
			if ((allInfrasExcept != null) && (allInfrasExcept.size() > 0))
			{
				// Specs rechecked inside the lock; allApps and allNetworkDevices cleared here are
				// reassigned at the end, and advancing lastSpecsModTime keeps later getters from
				// clearing the new lists.
				if (specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified())
				{
					lastSpecsModTime = specsInfo.lastModified();
					allExternalHosts = null;
					allApps = null;
					allApps2 = null;
					allNetworkDevices= null;
				}
				boolean  isExternalAggTestRunning=new EgTesterInfo("manager").externalAgentRunsAllAggTests();

				String[] allExtServTypesArr = specsInfo.getAllExternalServerTypes();
	
				if (allExtServTypesArr == null || allExtServTypesArr.length == 0)
				{
					localAllApps = allInfrasExcept;
				}
				else
				{
					ArrayList	serverTypeList = new ArrayList();
					for (int i = 0; i < allExtServTypesArr.length; i++)
					{
						if(isExternalAggTestRunning&&allExtServTypesArr[i].startsWith("Agg_"))
							continue;
						// Remove the server type from the manged Infras list. Add the server type to external
						// server types list.

						String[] fields = null;
						fields = discFilePtr.getVariables(allExtServTypesArr[i]);
						if (fields != null)
						{
							for (int j = 0; j < fields.length; j++)
							{
								if (fields[j].startsWith("#") || fields[j].startsWith("Format:"))
									continue;
				 
								 serverTypeList.add(fields[j]);
					 	   	}
						}			 
					}

					localAllNetworkDevices = serverTypeList;
					int size = localAllNetworkDevices.size();
					if (size > 0)
					{
						for (int m = 0; m < size; m++)
						{
							String instNickHost = (String)localAllNetworkDevices.get(m);
		
							// indexOf and remove drop only the first copy, so an entry listed
							// twice among the non-basic entries leaves one copy among the
							// applications.
							int index = allInfrasExcept.indexOf(instNickHost);
							if (index >= 0)
							{
								allInfrasExcept.remove(index);
							}
						}
					}
		
					localAllApps = allInfrasExcept;
					if(isExternalAggTestRunning)
					{
						// Iterates backwards so each removal shifts only elements already visited.
						for(int i=localAllApps.size()-1;i>=0;i--)
						{
			      				String s=(String) localAllApps.get(i);
							if(s.startsWith("Agg_"))
								localAllApps.remove(i);
						}
					}
				}
			}
			allNetworkDevices = localAllNetworkDevices;
			allApps = localAllApps; 
		}
	}


	/**
	 *	This method checks for all apps and also docks Monitored User Client 
	 *  that should be in distinct categories.
	 **/
	private	void	checkForAppsNDevices2()
	{
		// Same split as checkForAppsNDevices into allApps2, except that the types listed under
		// User_Cert_Types in eg_ui.ini, each passed through EgCrypt.olddecrypt, are excluded along
		// with the basic types. The shared allNetworkDevices cache is overwritten by whichever
		// split ran last.
		this.checkForUpdate();

		if (allApps2 != null)
		{
			return;
		}

		// Get the list of INFRAS excluding BASIC INFRAS.
		ArrayList basicTypes = EgInstallInfo.getBasicTypes();

		// the user certificate types are excluded along with the basic types
		ArrayList certUserTypes=new ArrayList();
		IniFile infoFile1 = new IniFile(EgConfigInfo.egMgrConfigDir+"eg_ui.ini");
		String[] userTypes=infoFile1.getVariables("User_Cert_Types");
		
		if(userTypes!=null)
			for(int i=0;i<userTypes.length;i++)
				certUserTypes.add(EgCrypt.olddecrypt(userTypes[i]));

		basicTypes.addAll(certUserTypes);	
		String[] basicTypesArr = new String[basicTypes.size()];
		for (int i = 0; i < basicTypes.size(); i++)
			basicTypesArr[i] = (String)basicTypes.get(i);

		ArrayList allInfrasExcept = new ArrayList();

		ArrayList	allExtServTypes = new ArrayList();
		ArrayList localAllApps2 = allInfrasExcept;
		ArrayList localAllNetworkDevices = allExtServTypes;

		synchronized (siteServerSection)
		{
			allInfrasExcept = this.getAllInfrasExcept(basicTypesArr);
		
			if ((allInfrasExcept != null) && (allInfrasExcept.size() > 0))
			{
				if (specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified())
				{
					lastSpecsModTime = specsInfo.lastModified();
					allExternalHosts = null;
					allApps2 = null;
					allNetworkDevices= null;
				}

				boolean isExternalAggTestRunning = new EgTesterInfo("manager").externalAgentRunsAllAggTests();
				String[] allExtServTypesArr = specsInfo.getAllExternalServerTypes();
	
				if (allExtServTypesArr == null || allExtServTypesArr.length == 0)
				{
					localAllApps2 = allInfrasExcept;
				}
				else
				{
					ArrayList serverTypeList = new ArrayList();
					for (int i = 0; i < allExtServTypesArr.length; i++)
					{
						if(isExternalAggTestRunning && allExtServTypesArr[i].startsWith("Agg_"))
							continue;
						// Remove the server type from the manged Infras list. Add the server type to external
						// server types list.

						String[] fields = null;
						fields = discFilePtr.getVariables(allExtServTypesArr[i]);
						if (fields != null)
						{
							for (int j = 0; j < fields.length; j++)
							{
								if (fields[j].startsWith("#") || fields[j].startsWith("Format:"))
									continue;
				 
								serverTypeList.add(fields[j]);
					 	   	}
						}			 
					}

					localAllNetworkDevices = serverTypeList;
				
					int size = localAllNetworkDevices.size();
					if (size > 0)
					{
						for (int m = 0; m < size; m++)
						{
							String instNickHost = (String)localAllNetworkDevices.get(m);		
							int index = allInfrasExcept.indexOf(instNickHost);
							if (index >= 0)
							{
								allInfrasExcept.remove(index);
							}
						}
					}
		
					localAllApps2 = allInfrasExcept;
					if(isExternalAggTestRunning)
					{
						for(int i = localAllApps2.size() - 1; i >= 0; i--)
						{
							String s = (String) localAllApps2.get(i);
							if(s.startsWith("Agg_"))
								localAllApps2.remove(i);
						}
					}
				}
			}
			allNetworkDevices = localAllNetworkDevices;
			allApps2 = localAllApps2;
		}

	}


	public	Hashtable getNickIpMap()
	{
		return(getNickIpMap(true));
	}

	public	Hashtable getNickIpMap(boolean checkUpdate)
	{
		if(checkUpdate)
			this.checkForUpdate();

		// A super manager skips this unlocked fast path, but the check inside nickIpSync still
		// returns an existing map.
		if (	(EgInstallInfo.isSuperManager == false) &&
			(nickIpMap != null)
		   )
			return(nickIpMap);

		Hashtable result = new Hashtable();

		synchronized(nickIpSync)
		{
	   		if (nickIpMap != null)
			{
	    			return(nickIpMap);
	   		}		
			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;
					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	  = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					//In case of shared modes ,there may be same nick for same type of servers
					if (!result.containsKey(nick))
					{
						result.put(nick,ip);
					}
					else
					{
						String temp = (String)result.get(nick);
						if (!temp.equals(ip))
						{
							if (temp.indexOf(ip) >= 0)
							{
								boolean x = true;
								StringTokenizer tempST = new StringTokenizer(temp,":");
								int size = tempST.countTokens();
								for (int k = 0; k < size; k++)
								{
									String ip1 = tempST.nextToken().trim();
									if (ip1.equals(ip))
									{
										x = false;
										break;
									}
								}
								if (x == true)
									result.put(nick,ip + ":" + temp);
							}
							else
								result.put(nick,ip+':'+temp);
						}
					}
				}

			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			String temp = null;

			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{

					// An agent with no IP is skipped; an agent whose name is already a nick gets
					// its IP merged with the same exact-token check.
					String ip = externalInfo.getIpForAgent(externalAgents[i]);

					if (ip == null)
						continue;

					if ((temp = (String)result.get(externalAgents[i])) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String tempHost = tempST.nextToken().trim();
							if (tempHost.equals(ip))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(externalAgents[i],ip + ":" + temp);
					}
					else
					{
						result.put(externalAgents[i],ip);
					}
				}
			}
			temp = null;
			String[] remoteAgents = externalInfo.getAllRemoteAgents();
			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{
					String ip = externalInfo.getIpForRemoteAgent(remoteAgents[i]);
					if (ip == null)
						continue;

					if ((temp = (String)result.get(remoteAgents[i])) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String tempHost = tempST.nextToken().trim();
							if (tempHost.equals(ip))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(remoteAgents[i],ip + ":" + temp);
					}
					else
					{
						result.put(remoteAgents[i],ip);
					}
				}
			}
			temp = null;
		}
		synchronized(siteServerSection)
		{	
			nickIpMap = result;
		}
		return(result);
    }



	/**
	 * Same as getNickIpMap(boolean), except that "#" keys are included and the cache is
	 * nickIpMapConfig.
	 */
	public	Hashtable getNickIpMap(boolean checkUpdate, String fileType)
	{
		if(checkUpdate)
			this.checkForUpdate();

		if (	(EgInstallInfo.isSuperManager == false) && (nickIpMapConfig != null) )
			return(nickIpMapConfig);

		Hashtable result = new Hashtable();

		synchronized(nickIpSync)
		{
	   		if (nickIpMapConfig != null)
			{
	    			return(nickIpMapConfig);
	   		}		

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					String	value	= null;
					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	  = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					//In case of shared modes ,there may be same nick for same type of servers
					if (!result.containsKey(nick))
					{
						result.put(nick,ip);
					}
					else
					{
						String temp = (String)result.get(nick);
						if (!temp.equals(ip))
						{
							if (temp.indexOf(ip) >= 0)
							{
								boolean x = true;
								StringTokenizer tempST = new StringTokenizer(temp,":");
								int size = tempST.countTokens();
								for (int k = 0; k < size; k++)
								{
									String ip1 = tempST.nextToken().trim();
									if (ip1.equals(ip))
									{
										x = false;
										break;
									}
								}
								if (x == true)
									result.put(nick,ip + ":" + temp);
							}
							else
								result.put(nick,ip+':'+temp);
						}
					}
				}

			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			String temp = null;

			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{

					String ip = externalInfo.getIpForAgent(externalAgents[i]);

					if (ip == null)
						continue;

					if ((temp = (String)result.get(externalAgents[i])) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String tempHost = tempST.nextToken().trim();
							if (tempHost.equals(ip))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(externalAgents[i],ip + ":" + temp);
					}
					else
					{
						result.put(externalAgents[i],ip);
					}
				}
			}
			temp = null;
			String[] remoteAgents = externalInfo.getAllRemoteAgents();
			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{
					String ip = externalInfo.getIpForRemoteAgent(remoteAgents[i]);
					if (ip == null)
						continue;

					if ((temp = (String)result.get(remoteAgents[i])) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String tempHost = tempST.nextToken().trim();
							if (tempHost.equals(ip))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(remoteAgents[i],ip + ":" + temp);
					}
					else
					{
						result.put(remoteAgents[i],ip);
					}
				}
			}
			temp = null;
		}
		synchronized(siteServerSection)
		{	
			nickIpMapConfig = result;
		}
		return(result);
    }

	/**
	 * Nick to IP including "#" keys, plus external and remote agents, merged as in getNickIpMap
	 * and cached separately in allNicksIpMap; getValidNick reads its keys.
	 */
	public	Hashtable getAllNicksIpMap()
	{
		this.checkForUpdate();
		if (	(EgInstallInfo.isSuperManager == false) &&
			(allNicksIpMap != null)
		   )
			return(allNicksIpMap);

		Hashtable result = new Hashtable();

		synchronized (nickIpSync)
		{
    		if (allNicksIpMap != null)
			{
	    		return(allNicksIpMap);
    		}		

			String[] fields;
			Vector valueArr;

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					String	value	= null;
					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	  = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					//In case of shared modes ,there may be same nick for same type of servers
					if (!result.containsKey(nick))
					{
						result.put(nick,ip);
					}
					else
					{
						String temp = (String)result.get(nick);
						if (!temp.equals(ip))
						{
							if (temp.indexOf(ip) >= 0)
							{
								boolean x = true;
								StringTokenizer tempST = new StringTokenizer(temp,":");
								int size = tempST.countTokens();
								for (int k = 0; k < size; k++)
								{
									String ip1 = tempST.nextToken().trim();
									if (ip1.equals(ip))
									{
										x = false;
										break;
									}
								}
								if (x == true)
									result.put(nick,ip + ":" + temp);
							}
							else
								result.put(nick,ip+':'+temp);
						}
					}
				}

			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			String temp = null;

			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{
					String ip = externalInfo.getIpForAgent(externalAgents[i]);

					if (ip == null)
						continue;

					if ((temp = (String)result.get(externalAgents[i])) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String tempHost = tempST.nextToken().trim();
							if (tempHost.equals(ip))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(externalAgents[i],ip + ":" + temp);
					}
					else
					{
						result.put(externalAgents[i],ip);
					}
				}
			}
			temp = null;

			String[] remoteAgents = externalInfo.getAllRemoteAgents();

			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{
					String ip = externalInfo.getIpForRemoteAgent(remoteAgents[i]);

					if (ip == null)
						continue;

					if ((temp = (String)result.get(remoteAgents[i])) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String tempHost = tempST.nextToken().trim();
							if (tempHost.equals(ip))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(remoteAgents[i],ip + ":" + temp);
					}
					else
					{
						result.put(remoteAgents[i],ip);
					}
				}
			}
			temp = null;
		}
		synchronized(siteServerSection)
		{	
			allNicksIpMap = result;
		}
		return(result);
    }

	/**
	 * Distinct lowercased third value fields of all entries, "#" keys included, followed by
	 * external and remote agent names, also lowercased. Duplicates are removed after lowercasing,
	 * so "Host1" and "host1" count once.
	 */
	public	ArrayList	getAllNicks()
	{
		this.checkForUpdate();
		if (	(EgInstallInfo.isSuperManager == false) &&
			(allNicks != null)
		   )
			return(allNicks);

		ArrayList nickList = new ArrayList();

		synchronized (nickIpSync)
		{
    		if (allNicks != null)
			{
	    		return(allNicks);
    		}		
			String[] fields;
			Vector valueArr;

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					String	value	= null;
					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{

						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	  = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					nick = nick.toLowerCase();
					// removing duplicates
					if(nickList.contains(nick) == false)
						nickList.add(nick);
				}
			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{
					String nick = externalAgents[i];
					nick = nick.toLowerCase();
					if(nickList.contains(nick) == false)
						nickList.add(nick);
				}
			}
			String[] remoteAgents = externalInfo.getAllRemoteAgents();

			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{
					String nick = remoteAgents[i];
					nick = nick.toLowerCase();
					// removing duplicates
					if(nickList.contains(nick) == false)
					{
						nickList.add(nick);
					}
				}
			}
		}
		synchronized(siteServerSection)
		{	
			allNicks = nickList;
		}
		return(nickList);
    }

	// Nicks of all the components (without external and remote agents)
	public	ArrayList	getAllComponentNicks()
	{
		// Lowercased distinct nicks of all entries, "#" keys included, without agents and without
		// caching; the nick lock only serialises the scan.
		this.checkForUpdate();
		ArrayList nickList = new ArrayList();

		synchronized (nickIpSync)
		{
			String[] fields;
			Vector valueArr;

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					String	value	= null;
					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{

						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	  = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					nick = nick.toLowerCase();
					// removing duplicates
					if(nickList.contains(nick) == false)
						nickList.add(nick);
				}
			}
	
		}
		return(nickList);
    }
	
	// Unless fromGA is set, unmanaged and new components are left out
	public ArrayList getAllComponentNicks(boolean fromGA)
	{
		// With fromGA false, duplicates are kept: a nick listed under two types appears twice,
		// lowercased.
		if(fromGA)
			return (getAllComponentNicks());
		this.checkForUpdate();
		ArrayList nickList = new ArrayList();

		synchronized (nickIpSync)
		{
			String[] fields;
			Vector valueArr;

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;
					
					if(fields[j].startsWith("#Unmanage") || fields[j].startsWith("#New"))
						continue;

					String	value	= null;
					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{

						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	  = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					nickList.add(nick.toLowerCase());
				}
			}
	
		}
		return(nickList);
    }
	/**
	 * Reverse map from IP to nick for entries without "#" keys, plus each external and remote
	 * agent IP mapped to the agent name. Several nicks on one IP are joined by colons, newest
	 * first, with an exact-token check, so "host1" is still added when "host10" is there:
	 * "host1:host10".
	 */
	public	Hashtable	getIpNickMap()
	{
		this.checkForUpdate();
		if (	(EgInstallInfo.isSuperManager == false) &&
			(ipNickMap != null)
		   )
			return(ipNickMap);

		Hashtable result = new Hashtable();

		synchronized (nickIpSync)
		{
			if (ipNickMap != null)
			{
	    		return(ipNickMap);
			}

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{

						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	   = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					//In case of shared modes ,there may be same nick for same type of servers
					if (!result.containsKey(ip))
					{
						result.put(ip,nick);
					}
					else
					{
						String temp = (String)result.get(ip);
						if (!temp.equals(nick))
						{
							if (temp.indexOf(nick) >= 0)
							{
								boolean x = true;
								StringTokenizer tempST = new StringTokenizer(temp,":");
								int size = tempST.countTokens();
								for (int k = 0; k < size; k++)
								{
									String nick2 = tempST.nextToken().trim();
									if (nick2.equals(nick))
									{
										x = false;
										break;
									}
								}
								if (x == true)
									result.put(ip,nick + ":" + temp);
							}
							else
								result.put(ip,nick+':'+temp);
						}
					}
				}

			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			String temp = null;
			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{
	
					String ip = externalInfo.getIpForAgent(externalAgents[i]);
	
					if (ip == null)
						continue;
					if ((temp = (String)result.get(ip)) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String externalAgent = tempST.nextToken().trim();
							if (externalAgent.equals(externalAgents[i]))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(ip,externalAgents[i] + ":" + temp);
					}
					else
					{
						result.put(ip, externalAgents[i]);
					}
				}
			}
			temp = null;
			String[] remoteAgents = externalInfo.getAllRemoteAgents();

			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{	
					String ip = externalInfo.getIpForRemoteAgent(remoteAgents[i]);

					if (ip == null)
					{
						continue;
					}
					if ((temp = (String)result.get(ip)) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String remoteAgent = tempST.nextToken().trim();
							if (remoteAgent.equals(remoteAgents[i]))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(ip,remoteAgents[i] + ":" + temp);
					}
					else
					{
						result.put(ip, remoteAgents[i]);
					}
				}
			}
			temp = null;
		}

		synchronized(siteServerSection)
		{	
			ipNickMap = result;
		}
		return(result);
	}

	/**
	 * Same as getIpNickMap() with "#" keys included and its own cache, ipNickMapConfig.
	 */
	public	Hashtable	getIpNickMap(String fileType)
	{
		this.checkForUpdate();
		if (	(EgInstallInfo.isSuperManager == false) &&
			(ipNickMapConfig != null)
		   )
			return(ipNickMapConfig);

		Hashtable result = new Hashtable();

		synchronized (nickIpSync)
		{
			if (ipNickMapConfig != null)
			{
	    		return(ipNickMapConfig);
			}

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{

						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	   = strTok.nextToken();
					String ip     	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					//In case of shared modes ,there may be same nick for same type of servers
					if (!result.containsKey(ip))
					{
						result.put(ip,nick);
					}
					else
					{
						String temp = (String)result.get(ip);
						if (!temp.equals(nick))
						{
							if (temp.indexOf(nick) >= 0)
							{
								boolean x = true;
								StringTokenizer tempST = new StringTokenizer(temp,":");
								int size = tempST.countTokens();
								for (int k = 0; k < size; k++)
								{
									String nick2 = tempST.nextToken().trim();
									if (nick2.equals(nick))
									{
										x = false;
										break;
									}
								}
								if (x == true)
									result.put(ip,nick + ":" + temp);
							}
							else
								result.put(ip,nick+':'+temp);
						}
					}
				}

			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			String temp = null;
			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{
	
					String ip = externalInfo.getIpForAgent(externalAgents[i]);
	
					if (ip == null)
						continue;
					if ((temp = (String)result.get(ip)) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String externalAgent = tempST.nextToken().trim();
							if (externalAgent.equals(externalAgents[i]))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(ip,externalAgents[i] + ":" + temp);
					}
					else
					{
						result.put(ip, externalAgents[i]);
					}
				}
			}
			temp = null;
			String[] remoteAgents = externalInfo.getAllRemoteAgents();

			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{	
					String ip = externalInfo.getIpForRemoteAgent(remoteAgents[i]);

					if (ip == null)
					{
						continue;
					}
					if ((temp = (String)result.get(ip)) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String remoteAgent = tempST.nextToken().trim();
							if (remoteAgent.equals(remoteAgents[i]))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(ip,remoteAgents[i] + ":" + temp);
					}
					else
					{
						result.put(ip, remoteAgents[i]);
					}
				}
			}
			temp = null;
		}

		synchronized(siteServerSection)
		{	
			ipNickMapConfig = result;
		}
		return(result);
	}
	
	/**
	 * The same scan as getIpNickMap(String), "#" keys included, cached separately in ipNickMap2.
	 */
	public	Hashtable	getIpNickMap(boolean param1)
	{
		this.checkForUpdate();
		if (	(EgInstallInfo.isSuperManager == false) &&
			(ipNickMap2 != null)
		   )
			return(ipNickMap2);

		Hashtable result = new Hashtable();

		synchronized (nickIpSync)
		{
			if (ipNickMap2 != null)
			{
	    		return(ipNickMap2);
			}

			for(int i = 0; i < types.length; i++)
			{
				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				synchronized(siteServerSection)
				{
						fields		= discFilePtr.getVariables(types[i]);
						valueArr	= discFilePtr.getAllValues(types[i]);
				}	

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{

						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String channel 	   = strTok.nextToken();
					String ip   	  = strTok.nextToken();
					String nick		  = strTok.nextToken();

					//In case of shared modes ,there may be same nick for same type of servers
					if (!result.containsKey(ip))
					{
						result.put(ip,nick);
					}
					else
					{
						String temp = (String)result.get(ip);
						if (!temp.equals(nick))
						{
							if (temp.indexOf(nick) >= 0)
							{
								boolean x = true;
								StringTokenizer tempST = new StringTokenizer(temp,":");
								int size = tempST.countTokens();
								for (int k = 0; k < size; k++)
								{
									String nick2 = tempST.nextToken().trim();
									if (nick2.equals(nick))
									{
										x = false;
										break;
									}
								}
								if (x == true)
									result.put(ip,nick + ":" + temp);
							}
							else
								result.put(ip,nick+':'+temp);
						}
					}
				}

			}
	
			EgExternalInfo externalInfo = new EgExternalInfo("manager");
			String[] externalAgents = externalInfo.getAllExternalAgents();

			String temp = null;
			if (externalAgents != null)
			{
				for (int i = 0; i < externalAgents.length; i++)
				{
	
					String ip = externalInfo.getIpForAgent(externalAgents[i]);
	
					if (ip == null)
						continue;
					if ((temp = (String)result.get(ip)) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String externalAgent = tempST.nextToken().trim();
							if (externalAgent.equals(externalAgents[i]))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(ip,externalAgents[i] + ":" + temp);
					}
					else
					{
						result.put(ip, externalAgents[i]);
					}
				}
			}
			temp = null;
			String[] remoteAgents = externalInfo.getAllRemoteAgents();

			if (remoteAgents != null)
			{
				for (int i = 0; i < remoteAgents.length; i++)
				{	
					String ip = externalInfo.getIpForRemoteAgent(remoteAgents[i]);

					if (ip == null)
					{
						continue;
					}
					if ((temp = (String)result.get(ip)) != null)
					{
						boolean x = true;
						StringTokenizer tempST = new StringTokenizer(temp,":");
						int size = tempST.countTokens();
						for (int k = 0; k < size; k++)
						{
							String remoteAgent = tempST.nextToken().trim();
							if (remoteAgent.equals(remoteAgents[i]))
							{
								x = false;
								break;
							}
						}
						if (x == true)
							result.put(ip,remoteAgents[i] + ":" + temp);
					}
					else
					{
						result.put(ip, remoteAgents[i]);
					}
				}
			}
			temp = null;
		}
		synchronized(siteServerSection)
		{	
			ipNickMap2 = result;
		}
		return(result);
	}

	/**
	 * Distinct second value fields of entries without "#" keys across all types, built under the
	 * main lock and cached in allIps, which getAllManagedIps shares.
	 */
	public	ArrayList	getAllIps()
	{
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ((EgInstallInfo.isSuperManager == false) &&
				(allIps != null)
		   )
				return(allIps);

			ArrayList result = new ArrayList();

			for(int i = 0; i < types.length; i++)
			{

				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				fields		= discFilePtr.getVariables(types[i]);
				valueArr	= discFilePtr.getAllValues(types[i]);

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String	  dummy	   = strTok.nextToken();
					String    ip       = strTok.nextToken();

					if (result.indexOf(ip) < 0)
						result.add(ip);
				}
			}
			allIps = result;
			return(result);
		}
	}

	public	ArrayList	getAllHostsFromRhs()
	{
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ((EgInstallInfo.isSuperManager == false) &&
				(allHostsFromRhs != null)
		   )
				return(allHostsFromRhs);

			ArrayList result = new ArrayList();

			for(int i = 0; i < types.length; i++)
			{

				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				fields		= discFilePtr.getVariables(types[i]);
				valueArr	= discFilePtr.getAllValues(types[i]);

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String	  dummy	   = strTok.nextToken();
					String    dummy2	   = strTok.nextToken();
					String    host     = strTok.nextToken();

					if (result.indexOf(host) < 0)
						result.add(host);
				}
			}
			allHostsFromRhs = null;
			return(result);
		}
	}

	/**
	 * Same as getAllHostsFromRhs but skips the types listed under User_Cert_Types in eg_ui.ini
	 * after each name passes through EgCrypt.olddecrypt.
	 */
	public	ArrayList	getAllHostsFromRhs2()
	{
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ((EgInstallInfo.isSuperManager == false) &&
				(allHostsFromRhs != null)
			   )
				return(allHostsFromRhs);
			
			ArrayList allHosts = new ArrayList();
			ArrayList UserCertTypes=new ArrayList();
			IniFile infoFile1 = new IniFile(EgConfigInfo.egMgrConfigDir+"eg_ui.ini");
			String[] userTypes=infoFile1.getVariables("User_Cert_Types");
			if(userTypes!=null)
				for(int i=0;i<userTypes.length;i++)
					UserCertTypes.add(EgCrypt.olddecrypt(userTypes[i]));

			for(int i = 0; i < types.length; i++)
			{

				if (types[i].equals(siteServerSection)||UserCertTypes.contains(types[i]))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				fields		= discFilePtr.getVariables(types[i]);
				valueArr	= discFilePtr.getAllValues(types[i]);

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String	  dummy	   = strTok.nextToken();
					String    dummy2	   = strTok.nextToken();
					String    host     = strTok.nextToken();

					if (allHosts.indexOf(host) < 0)
						allHosts.add(host);
				}
			}
			allHostsFromRhs = null;
			return(allHosts);
		}
	}

	
	/**
	 * Distinct third value fields of entries without "#" keys, limited to the types in the
	 * argument; the parameter shadows the static field, so this.types is the known section list
	 * and types is the filter. A new empty list comes back when there are no known types or the
	 * filter is empty.
	 */
	public	ArrayList	getAllHostsOfTypes(List types)
	{
		this.checkForUpdate();

		if ((this.types == null) || (this.types.length == 0))
			return(new ArrayList());

		if ((types == null) || (types.size() == 0))
			return(new ArrayList());

		ArrayList allHosts = new ArrayList();

		for(int i = 0; i < this.types.length; i++)
		{
			if (this.types[i].equals(siteServerSection))
				continue;

			// Membership uses the list's indexOf, so matching is exact and case-sensitive for
			// strings.
			if (types.indexOf(this.types[i]) < 0)
				continue;

			String[] fields = null;
			Vector valueArr = null;
			synchronized(siteServerSection)
			{
				fields		= discFilePtr.getVariables(this.types[i]);
				valueArr	= discFilePtr.getAllValues(this.types[i]);
			}	

			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:"))
					continue;

				if (fields[j].startsWith("#"))
					continue;

				String	value	= null;

				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(value,",");
				String	  dummy	   = strTok.nextToken();
				String    dummy2	   = strTok.nextToken();
				String    host     = strTok.nextToken();

				if (allHosts.indexOf(host) < 0)
					allHosts.add(host);
			}
		}
		return(allHosts);
	}

	/**
	 * Distinct third value fields of every type except Site_servers and exceptThisType, both
	 * compared exactly.
	 */
	public	ArrayList	getAllHostsExceptType(String exceptThisType)
	{
		this.checkForUpdate();
		ArrayList allHosts = new ArrayList();

		for(int i = 0; i < types.length; i++)
		{

			if (types[i].equals(siteServerSection) || types[i].equals(exceptThisType))
				continue;

			String[] fields = null;
			Vector valueArr = null;
			synchronized(siteServerSection)
			{
					fields		= discFilePtr.getVariables(types[i]);
					valueArr	= discFilePtr.getAllValues(types[i]);
			}	

			if ((fields == null) || (valueArr == null))
				continue;

			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:"))
					continue;

				if (fields[j].startsWith("#"))
					continue;

				String	value	= null;

				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(value,",");
				String	  dummy	   = strTok.nextToken();
				String    dummy2	   = strTok.nextToken();
				String    host     = strTok.nextToken();

				if (allHosts.indexOf(host) < 0)
					allHosts.add(host);
			}
		}
		return(allHosts);
	}

	/**
	 * Same as the String form with a list of excluded types; a null list excludes nothing.
	 */
	public	ArrayList	getAllHostsExceptType(ArrayList exceptTypes)
	{
		this.checkForUpdate();
		ArrayList allHosts = new ArrayList();

		for(int i = 0; i < types.length; i++)
		{

			if (types[i].equals(siteServerSection) || ((exceptTypes != null) && (exceptTypes.contains(types[i]) == true)))
				continue;

			String[] fields = null;
			Vector valueArr = null;
			synchronized(siteServerSection)
			{
					fields		= discFilePtr.getVariables(types[i]);
					valueArr	= discFilePtr.getAllValues(types[i]);
			}	

			if (fields == null)
				continue;

			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:"))
					continue;

				if (fields[j].startsWith("#"))
					continue;

				String	value	= null;

				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(value,",");
				String	  dummy	   = strTok.nextToken();
				String    dummy2	   = strTok.nextToken();
				String    host     = strTok.nextToken();

				if (allHosts.indexOf(host) < 0)
					allHosts.add(host);
			}
		}
		return(allHosts);
	}

	/**
	 * Same again for a List; a null or empty list is replaced by an empty one so the indexOf test
	 * needs no null check.
	 */
	public	ArrayList	getAllHostsExceptTypes(List exceptTypes)
	{
		this.checkForUpdate();

		if ((types == null) || (types.length == 0))
			return(new ArrayList());

		if ((exceptTypes == null) || (exceptTypes.size() == 0))
			exceptTypes = new ArrayList();

		ArrayList allHosts = new ArrayList();

		for(int i = 0; i < types.length; i++)
		{
			if (types[i].equals(siteServerSection))
				continue;

			if (exceptTypes.indexOf(types[i]) >= 0)
				continue;

			String[] fields = null;
			Vector valueArr = null;
			synchronized(siteServerSection)
			{
				fields		= discFilePtr.getVariables(types[i]);
				valueArr	= discFilePtr.getAllValues(types[i]);
			}	

			if ((fields == null) || (valueArr == null))
				continue;

			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:"))
					continue;

				if (fields[j].startsWith("#"))
					continue;

				String	value	= null;

				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(value,",");
				String	  dummy	   = strTok.nextToken();
				String    dummy2	   = strTok.nextToken();
				String    host     = strTok.nextToken();

				if (allHosts.indexOf(host) < 0)
					allHosts.add(host);
			}
		}
		return(allHosts);
	}

	// no need of nicks for external agents..
	public	ArrayList	getAllExternalHosts()
	{
		// Hosts, the third value fields, of the external server types reported by specsInfo,
		// cached under the main lock and dropped by the specs checks here and in the app and
		// device getters. When no external types exist a new empty list is returned without
		// caching.
		this.checkForUpdate();
		if ( specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified() )
		{
			synchronized(siteServerSection)
			{
				lastSpecsModTime = specsInfo.lastModified();
				allApps2 = null;
				allExternalHosts = null;
				allApps = null;
				allNetworkDevices= null;
			}
		}

		synchronized(siteServerSection)
		{
			if (allExternalHosts != null)
			{
				return(allExternalHosts);
			}

			String[] allExtServicesArr = specsInfo.getAllExternalServerTypes();
	
			if (allExtServicesArr == null || allExtServicesArr.length == 0)
				return(new ArrayList());
			ArrayList services = new ArrayList();
			for (int i = 0; i < allExtServicesArr.length; i++)
			{ 
				services.add(allExtServicesArr[i]);
			}

			ArrayList temp = getAllHostsOfTypes(services);
			allExternalHosts = temp;
			return(allExternalHosts);
		}
	}

	// helps to get the patameter value
  	public	String		getVariable(String sectionName, String paramName)
	{
		// Returns the trimmed key of the first entry whose value has at least four non-empty comma
		// fields and whose second and fourth fields, joined by a colon, equal paramName; null
		// otherwise. Example: value "c,host1,x,80" matches "host1:80". StringTokenizer drops empty
		// fields, so in "c,,host1,x,80" host1 counts as the second field.
		this.checkForUpdate();

		String variable = null;

		String[] fields = null;
		Vector valueArr = null;
		synchronized(siteServerSection)
		{
				fields = discFilePtr.getVariables(sectionName);
				valueArr = discFilePtr.getAllValues(sectionName);
		}

		if ((fields == null) || fields.length == 0 || valueArr == null)
			return(null);


		for (int i = 0; i < fields.length; i++)
      		{
			String	value	= null;

			try
			{
				value = (String)valueArr.get(i);
			}
			catch (Exception e)
			{
				continue;
			}

			StringTokenizer strTok = new StringTokenizer(value,",");

			int countTok = strTok.countTokens();

			if (countTok < 4)
				continue;
			String dummy1	   = strTok.nextToken();
			String dummy2	   = strTok.nextToken();
			String dummy3	   = strTok.nextToken();
			String dummy4	   = strTok.nextToken();

			// the component name is the second field, a colon and the fourth
			String compName = dummy2 + ":" + dummy4;
			if (paramName.equals(compName))
			{ 
				variable = fields[i];
				return (variable.trim());
			}
		}
		return (variable);
	}

		//getallhosts from all types
 	public	Vector		getAllHosts()
	{
		// Distinct second colon fields of entry keys, not values, across all sections, "#" and
		// "Format:" keys skipped: "TypeA:host1:80" gives host1. Only a non-empty cache counts as
		// built, and cache hits return a new Vector copied from it.
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ((allHosts != null) && (allHosts.size() > 0))
			{
				Vector hosts = new Vector();
				int size = allHosts.size();

				for (int i = 0; i < size; i++)
				{
					hosts.add((String)allHosts.get(i));
				}
				return(hosts);
			}
			String sections[] = null;
			sections=discFilePtr.getSubjects();
		
			Vector AllHosts =new Vector();
			String[] fields;

			for(int i =0;i < sections.length ;i++)
			{
				if (sections[i].equalsIgnoreCase(siteServerSection))
					continue;

				fields=null;
				synchronized(siteServerSection)
				{
						fields = discFilePtr.getVariables(sections[i]);
				}
				if (fields==null)
					continue;
				for(int j=0;j<fields.length;j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					StringTokenizer strTok=new StringTokenizer(fields[j],":");
					String 	 dummy=strTok.nextToken();
					String      ip=strTok.nextToken();
					
					if(AllHosts.contains(ip))
						continue;
					else
						AllHosts.addElement(ip);
				}
			}
			// The cache is a copy of the Vector returned to this first caller, so changes that
			// caller makes do not reach it.
			allHosts = new ArrayList();
			int size = AllHosts.size();
			for(int i = 0; i < size; i++)
			{
				allHosts.add((String)AllHosts.get(i));
			}
			return(AllHosts);
		}
	}

	//getAllManagedComponents will return vector of allmanaged components which share same component nick
	public	Vector getAllManagedComponents()
	{
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ( (EgInstallInfo.isSuperManager == false) && ((manComps != null) && (manComps.size() > 0)))
			{
				Vector components = new Vector();
				int size = manComps.size();

				for (int i = 0; i < size; i++)
				{
					components.add((String)manComps.get(i));
				}
				return(components);
			}
			String sections[] = null;
			sections=discFilePtr.getSubjects();
		
			Vector managedCompVect =new Vector();

			synchronized(manCompSync)
			{
				if ( (manComps != null) && (manComps.size() > 0))
				{
					Vector components = new Vector();
					int size = manComps.size();

					for (int i = 0; i < size; i++)
					{
						components.add((String)manComps.get(i));
					}
					return(components);
				}

				String[] fields;
				Vector valueArr = null;

				for(int i =0;i < sections.length ;i++)
				{
					if(sections[i].equalsIgnoreCase(siteServerSection))
					continue;

					fields=null;
					valueArr = null;
					synchronized(siteServerSection)
					{
						fields = discFilePtr.getVariables(sections[i]);
						valueArr = discFilePtr.getAllValues(sections[i]);
					}
					if ( (fields != null) && (valueArr != null))
					{
						for(int j = 0; j < fields.length; j++)
						{
							if ( (fields[j].startsWith("Format:")) || (fields[j].startsWith("#")) || (fields[j].startsWith("UnManaged")) )
								continue;

							String val;

							try
							{
								val = (String)valueArr.get(j);

							}
							catch(Exception e)
							{
								// A missing value ends the scan of the whole section, not just
								// this key.
								break;
							} 
							ArrayList valueArray = myTokenizer(val,',');
							String component = "";
							if ( (valueArray != null) && (valueArray.size() >= 5))
							{
								for (int k = 0; k < valueArray.size(); k++)
								{
									if (k == 4)
										continue;
									// Index 4 is skipped, and the trailing comma is cut after the
									// loop.
									component = component + (valueArray.get(k)) + ',';
								}
								int len = component.length();
								if (len != 0)
								{
									managedCompVect.addElement(component.substring(0, len -1));
								}
							}
						}
					}
				}
				Vector AllManagedComponents = null;

				manComps = new ArrayList();
				for (int i = 0; i < managedCompVect.size(); i++)
				{
				    manComps.add((String)managedCompVect.get(i));
				}
				AllManagedComponents = managedCompVect;
				return(AllManagedComponents);
			}
		}
	}

	// getallmanagedips from all types
 	public	ArrayList		getAllManagedIps()
	{
		// Same result and same allIps cache as getAllIps.
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ( (EgInstallInfo.isSuperManager == false) && (allIps != null				))
			{
				return(allIps);
			}
			
			ArrayList result = new ArrayList();

			for(int i = 0; i < types.length; i++)
			{

				if (types[i].equals(siteServerSection))
					continue;

				String[] fields = null;
				Vector valueArr = null;
				fields		= discFilePtr.getVariables(types[i]);
				valueArr	= discFilePtr.getAllValues(types[i]);

				if ((fields == null) || (valueArr == null))
					continue;

				for (int j = 0; j < fields.length; j++)
				{
					if (fields[j].startsWith("Format:"))
						continue;

					if (fields[j].startsWith("#"))
						continue;

					String	value	= null;

					try
					{
						value = (String)valueArr.get(j);
					}
					catch (Exception e)
					{
						continue;
					}
					StringTokenizer strTok = new StringTokenizer(value,",");
					String	  dummy	   = strTok.nextToken();
					String    ip       = strTok.nextToken();

					if (result.indexOf(ip) < 0)
						result.add(ip);
				}
			}
			allIps = result;
			return(result);
		}
	}

	/**
	 * Distinct key names of the Site_servers section in file order, or null when the section is
	 * missing.
	 */
	public	ArrayList	getSiteServers()
	{
		this.checkForUpdate();
		//code for getting all sections
		String[] fields = null;
		ArrayList returnArr=null;
		synchronized(siteServerSection)
		{
			fields = discFilePtr.getVariables(siteServerSection);
		}
		if(fields == null)
		{
			return (null);
		}
		returnArr = new ArrayList();

		for (int j= 0; j< fields.length; j++)
		{
			if(returnArr.contains(fields[j]) == false)
			returnArr.add(fields[j]);
		}
		return (returnArr);	
	}

	/**
	 * Treats each Site_servers key as a type name and concatenates that type's entry keys; names
	 * with no section are skipped.
	 */
	public	ArrayList	getSiteServerList()
	{
		this.checkForUpdate();
		ArrayList siteServerArrayList = getSiteServers();
		String inst;
		String[] instService;
		ArrayList siteServerList =new ArrayList();
		if (siteServerArrayList != null)
		{
			for(int j = 0; j < siteServerArrayList.size(); j++)
			{
				inst = (String)siteServerArrayList.get(j);
				
				if (inst != null)
				{
					instService  = getAllServersOfType(inst,false);
					if(instService != null)
						siteServerList.addAll(Arrays.asList(instService));
				}
			}
		}
		return(siteServerList);
    }
		 
	/**
	 * Distinct third value fields of entries without "#" keys across all types.
	 */
	public	ArrayList		getAllManagedNames()
	{
		this.checkForUpdate();

		ArrayList result = new ArrayList();

		for(int i = 0; i < types.length; i++)
		{
			if (types[i].equals(siteServerSection))
				continue;

			String[] fields;
			Vector valueArr;
			synchronized(siteServerSection)
			{
					fields		= discFilePtr.getVariables(types[i]);
					valueArr	= discFilePtr.getAllValues(types[i]);
			}	
			
			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:"))
					continue;

				if (fields[j].startsWith("#"))
					continue;

				String	value	= null;

				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(value,",");
				String	  dummy	   = strTok.nextToken();
				String    dummy2   = strTok.nextToken();
				String    name     = strTok.nextToken();

				if (result.indexOf(name) < 0)
					result.add(name);
			}
		}
		return(result);
	}

	public	ArrayList		getAllManagedNames(boolean fromGA)
	{
		this.checkForUpdate();
		if(fromGA == false)
			return (getAllManagedNames());

		ArrayList result = new ArrayList();

		for(int i = 0; i < types.length; i++)
		{
			if (types[i].equals(siteServerSection))
				continue;

			String[] fields;
			Vector valueArr;
			synchronized(siteServerSection)
			{
					fields		= discFilePtr.getVariables(types[i]);
					valueArr	= discFilePtr.getAllValues(types[i]);
			}	
			
			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j].startsWith("Format:"))
					continue;

				if (fields[j].startsWith("#"))
					continue;

				String	value	= null;

				try
				{
					value = (String)valueArr.get(j);
				}
				catch (Exception e)
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(value,",");
				String	  host	   	= strTok.nextToken();
				String    dummy		= strTok.nextToken();
				String    name     	= strTok.nextToken();
				String    port     	= strTok.nextToken();

				String instNickHost = host + ":" + name +":"+port;

				if (result.indexOf(instNickHost) < 0)
				{
					result.add(instNickHost);
				}
			}
		}
		return(result);
	}

	/**
	 * Returns the first type, in getServerTypes order, for which specsInfo says the test applies
	 * and which has an entry starting with "type:host:", or null. The trailing colon keeps host1
	 * from matching "TypeA:host10:80".
	 */
	public 	String 	getTypeForHostTest(String host,String testName)
	{
		this.checkForUpdate();

		String returnStr = null;
		if ( specsInfo.checkForUpdate() || lastSpecsModTime != specsInfo.lastModified() )
		{
			synchronized(siteServerSection)
			{
				lastSpecsModTime = specsInfo.lastModified();
				allApps2 = null;
				allExternalHosts = null;
				allApps = null;
				allNetworkDevices= null;
			}
		}



		String[] serverTypes = getServerTypes();
		if(serverTypes != null)
		{	
			for (int i = 0; i < serverTypes.length; i++)
			{
				if (specsInfo.isTestRelevantForServer(serverTypes[i],testName))
				{
					String[] instancesOfType = getAllServersOfType(serverTypes[i],false);
					if(instancesOfType != null)
					{
						String tempStr = serverTypes[i] + ":" + host; 
						// Skipped when host is empty or already ends with a colon, so the prefix
						// never ends in two colons.
						if (tempStr.endsWith(":") == false)
							tempStr = tempStr + ":";

						int len = instancesOfType.length;
						for (int j = 0; j < len; j++)
						{
							if (instancesOfType[j].startsWith(tempStr) == true)
							{
								returnStr = serverTypes[i];
								break;
							}
						}
						if (returnStr != null)
							break;
					}
	
				}
			}
		}
		
		return(returnStr);
	}
	
	// Splits str at every delimiter, keeping empty tokens
	// (StringTokenizer drops them).
	// Returns null for a null or empty string.
    private ArrayList myTokenizer(String str, char delimiter)
    {
		// Example: "a,,b," yields ["a", "", "b", ""]: each delimiter closes the current field, and
		// the text after the last one is always added, even when empty.
		if ( (str == null) || (str.length() == 0))
			return(null);

        ArrayList result = new ArrayList();
        int index1 = 0;

        int index2 = str.indexOf(delimiter);
        while ( index2 >= 0)
        {
            result.add(str.substring(index1,index2));
            index1 = index2 + 1;
            index2 = str.indexOf(delimiter,index1);
        }

        String temp = str.substring(index1);
        result.add(temp);
        return(result);
    }

	/**
	 * Known types, minus the aggregate types from EgAggregateInfo when EgInstallInfo reports
	 * aggregation unsupported, with order kept; otherwise the array from getServerTypes is
	 * returned unchanged.
	 */
	public String[] getComponentTypes()
	{
		String types[] = getServerTypes();
		if (!EgInstallInfo.isAggregationSupported())
		{
			List lt = Arrays.asList(types);
			ArrayList li = new ArrayList();
			EgAggregateInfo egAggregateInfo = new EgAggregateInfo("manager");
			Vector aggTypes = egAggregateInfo.getAggregateTypes();
			for (int i = 0; i < lt.size(); i++)
			{	
				if (!aggTypes.contains(lt.get(i)))
					li.add(lt.get(i));
			}
			types = new String[li.size()];
			for (int i = 0; i < li.size(); i++)
			{	
				types[i] = (String) li.get(i);
			}			
		}
		return types;
	}

	/**
	 * Port text of the last entry from EgDiscInfo2.getAllServersOfType whose first two colon
	 * fields equal serverType and host: entries with four or more fields join the third and
	 * fourth, so "Oracle_server:h1:1521:ORCL" gives "1521:ORCL", while "TypeA:h1:80" gives "80".
	 * Null when nothing matches.
	 */
	public String getPortForHost(String host, String serverType)
		{
			String port = null;
			EgDiscInfo2 egDiscInfo2 = new EgDiscInfo2("manager");
			String ipSearch = serverType + ":" + host;
			List tempList = Arrays.asList(egDiscInfo2.getAllServersOfType(serverType));
			int len = 0;
			len = tempList.size();
			String t = "";
			for (int i=0; i<len; i++)
			{
				String temp = (String) tempList.get(i);
				StringTokenizer tok = new StringTokenizer(temp, ":");
				if (tok.countTokens() > 3)
				{
					t = tok.nextToken();
					t = t + ":" + tok.nextToken();
					if ((t.equals(ipSearch)))
					{
						port = tok.nextToken();
						port += ":" + tok.nextToken();
					}
				}
				else
				{
					t = tok.nextToken();
					t = t + ":" + tok.nextToken();
					if ((t.equals(ipSearch)))
						port = tok.nextToken();
				}
			}
			return port;
		}			


	// Support for multiport
		public ArrayList getPort(String serverType, String host)
		{
			// Every port for host among the entries from EgDiscInfo2, in order: for Oracle_server
			// entries the text after the second colon, so "Oracle_server:h1:1521:ORCL" gives
			// "1521:ORCL"; otherwise the text after the last colon, so "TypeA:h1:80" gives "80".
			ArrayList pollPorts = new ArrayList();
			EgDiscInfo2 egDiscInfo2 = new EgDiscInfo2("manager");	
			List tempList = Arrays.asList(egDiscInfo2.getAllServersOfType(serverType));
			String port = "";
			String temp = serverType + ":" + host + ":";
			int len = tempList.size();
			for (int i=0; i<len; i++)
			{
				String eachElement = (String) tempList.get(i);
				if (eachElement.startsWith(temp))
				{
					if (eachElement.startsWith("Oracle_server"))
					{
						port = eachElement.substring(eachElement.indexOf(":")+1);
						port = port.substring(port.indexOf(":")+1);
					}
					else{
						port = eachElement.substring(eachElement.lastIndexOf(":") + 1);
					}
					pollPorts.add(port);
				}
			}
			return pollPorts;
		}

		/**
		 * True when serverType is one of the known section names, compared exactly.
		 */
		public boolean isServerTypeAvailable(String serverType)
		{
			boolean found = false;
			String tempTypes[] = getServerTypes();
			if (tempTypes != null)
			found = Arrays.asList(tempTypes).contains(serverType);
			return found;
		}
		
		// checks whether  is serverenabled or not
		public boolean isPassiveEnabled(String serverType, String Name)
		{
			// True only when EgServicesInfo lists the type as passive, an entry of the type starts
			// with "type:Name" (for Oracle_server the colon after Name is required), and the fifth
			// field of that entry's value is "yes" or "true" in any case. Any exception, such as a
			// value with fewer than five fields, is printed and yields false.
			boolean isPassive = false;
			try
			{
		    	// Addeed for getting passive servers 
		    	EgServicesInfo egServInfo = new EgServicesInfo("manager");

		    	ArrayList tempPassiveList = egServInfo.getPassiveServers();

		    	if (tempPassiveList == null){
		    		return isPassive;
		    	}
		    	if (tempPassiveList.contains(serverType) == false){
		    		return isPassive;
		    	}
		    	Object value = null;
		    	String[] allServersOfType = getAllServersOfType(serverType,false);
				boolean found = false;
				if ((allServersOfType == null) || (allServersOfType.length == 0))
					return isPassive;
				for (int i = 0; i < allServersOfType.length; i++){
					
					if(serverType.equals("Oracle_server"))
					{
						if (allServersOfType[i].startsWith(serverType + ":" + Name + ":")== false){
							continue;
						}
					}
					else{
						if (allServersOfType[i].startsWith(serverType + ":" + Name)== false)
							continue;
						}
					synchronized(siteServerSection)
					{
		    			value = discFilePtr.getValue(serverType,allServersOfType[i]);
					}
		    	  	found = true;
		    		break;
		    	}
		    	if (found == false)
		    		return isPassive;
		    	String passiveFlag = "";
		    	if ((value == null) || (value.toString().length() == 0) )
		    		return isPassive;
				ArrayList temp = myTokenizer(value.toString(),',');
		    	passiveFlag = (String) temp.get(4) ;
		    	if ( (passiveFlag.equalsIgnoreCase("yes")) || (passiveFlag.equalsIgnoreCase("true")) ){
		    		isPassive = true;
		    	}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return isPassive;	
		}
	

	// Returns the SIDs of the Oracle servers configured for the given listener nick
    public List getAllSIDs(String listenerNick)
    {
        // Text after the last colon of each Oracle_server entry whose key starts
        // "Oracle_server:listenerNick:", so "Oracle_server:lsn1:1521:ORCL" gives "ORCL". Returns
        // null, not an empty list, when there are none.
        List oracleServer = null;
        String serverType = "Oracle_server";
                
        String[] allServersOfType = getAllServersOfType(serverType);
        
        if ((allServersOfType == null) || (allServersOfType.length == 0))
            return(oracleServer);
        
        for (int i = 0; i < allServersOfType.length; i++)
        {
            String serNameHostPort = allServersOfType[i].trim();
			if (serNameHostPort.startsWith(serverType + ":" + listenerNick + ":") == false)
            	continue;
            if (oracleServer == null)
            	oracleServer = new ArrayList();

            String sid = serNameHostPort.substring(serNameHostPort.lastIndexOf(":")+1);
            oracleServer.add(sid);
        }
        
        return(oracleServer);
    }
    	                        


	// getNewComponents will return vector of newly added components which share same component nick
	public	Vector getNewComponents()
	{
		// Same formatting and caching as getAllManagedComponents, but only for keys starting
		// "#New", cached in newComps.
		this.checkForUpdate();
		synchronized(siteServerSection)
		{
			if ( (EgInstallInfo.isSuperManager == false) && ((newComps != null) && (newComps.size() > 0)))
			{
				Vector components = new Vector();
				int size = newComps.size();

				for (int i = 0; i < size; i++)
				{
					components.add((String)newComps.get(i));
				}
				return(components);
			}
			String sections[] = null;
			sections=discFilePtr.getSubjects();
		
			Vector newCompVect =new Vector();

			synchronized(manCompSync)
			{
				if ( (newComps != null) && (newComps.size() > 0))
				{
					Vector components = new Vector();
					int size = newComps.size();

					for (int i = 0; i < size; i++)
					{
						components.add((String)newComps.get(i));
					}
					return(components);
				}

				String[] fields;
				Vector valueArr = null;

				for(int i =0;i < sections.length ;i++)
				{
					if(sections[i].equalsIgnoreCase(siteServerSection))
					continue;

					fields=null;
					valueArr = null;
					synchronized(siteServerSection)
					{
						fields = discFilePtr.getVariables(sections[i]);
						valueArr = discFilePtr.getAllValues(sections[i]);
					}
					if ( (fields != null) && (valueArr != null))
					{
						for(int j = 0; j < fields.length; j++)
						{
							if ( ! (fields[j].startsWith("#New")) )
								continue;

							String val;

							try
							{
								val = (String)valueArr.get(j);

							}
							catch(Exception e)
							{
								break;
							} 
							ArrayList valueArray = myTokenizer(val,',');
							String component = "";
							if ( (valueArray != null) && (valueArray.size() >= 5))
							{
								for (int k = 0; k < valueArray.size(); k++)
								{
									if (k == 4)
										continue;
									component = component + (valueArray.get(k)) + ',';
								}
								int len = component.length();
								if (len != 0)
								{
									newCompVect.addElement(component.substring(0, len -1));
								}
							}
						}
					}
				}
				Vector AllNewComponents = null;

				newComps = new ArrayList();
				for (int i = 0; i < newCompVect.size(); i++)
				{
				    newComps.add((String)newCompVect.get(i));
				}
				AllNewComponents = newCompVect;
				return(AllNewComponents);
			}
		}
	}

	// Returns true if the component is found in the managed systems file.
	public boolean isComponentExist(String type, String componentName)
	{
		// True when an entry key of the type, "#" keys excluded, equals "type:componentName"; for
		// Oracle_server an entry that starts with "type:componentName:" also counts.
		String[] epList = getAllServersOfType(type);
		boolean found = false;
		String temp = "";
		int i = 0;
		if ((epList == null) || (epList.length == 0))
		{
			found = false;
			return(found); 
		}
		boolean isOracle = false;
		if (type.equals("Oracle_server"))
		{
			isOracle = true;
		}

		for (i = 0; i < epList.length; i++)
		{
			temp = epList[i];
			if (temp.equals(type + ":" + componentName))
			{
				found = true;
				return(found);
			}
			else if(isOracle)
			{
				if (temp.startsWith(type + ":" + componentName + ":") == true)
				{
					found = true;
					return(found);
				}
			}
		}
		return(found);
	}

	// This method returns list of "all managed components" ie returns a list
	// of the managed component types
	public ArrayList getManagedComponentTypes()
	{
		// Types that have at least one entry without "#" or "Format:" keys, in getServerTypes
		// order.
		String[] types = getServerTypes();
		if ((types == null) || (types.length == 0))
		{
			return(new ArrayList());
		}
		ArrayList managedEntitiesArrayList = new ArrayList();

		int len = types.length;
		for (int i = 0; i < len; i++)
		{
			String tempType = types[i];

			String[] instances = getAllServersOfType(tempType,false);
			if (instances == null)
			{
				continue;
			}	
			if (instances.length > 0)
			{
				managedEntitiesArrayList.add(tempType);
			}
		}
		return(managedEntitiesArrayList);
	}

	// Returns all component details for topology links, grouped by host
	public Hashtable getAllCompForTopology(ArrayList newDevices)
	{
	    // Groups strings by the text after their last colon, each group listing the text before it
	    // in input order. Example: "A:B:h1" and "C:h1" give h1 -> ["A:B", "C"]. Returns null for
	    // null or empty input.
	    Hashtable allCompDet = new Hashtable();
	    if ((newDevices == null) || (newDevices.size() == 0))
	      return(null);
	    
	    if (newDevices.size() > 0)
	    {
	    	for (int i = 0; i < newDevices.size(); i++)
	    	{
	    		String dev = (String)newDevices.get(i);
				
	    		String host = dev.substring(dev.lastIndexOf(":") + 1);
	    		String host_aggtype = dev.substring(0,dev.lastIndexOf(":"));
	    		ArrayList temp = new ArrayList();
	    		temp.add(host_aggtype);
				
	    		if (allCompDet.containsKey(host))
	    		{
	    			ArrayList temp2 = (ArrayList) allCompDet.get(host);
					temp2.add(host_aggtype);
					allCompDet.put(host,temp2);
	    		}
	    		else
	    			allCompDet.put(host,temp);
	    		
	    	}
	    }
	    
	    return(allCompDet);
	  
	  }
	
	// Returns all association component details for topology links, grouped by host
	public Hashtable getAllAssoCompForTopology(Vector allAssoCompVt)
	{
	    // The same grouping for a Vector of strings.
	    Hashtable allCompDet = new Hashtable();
	    if ((allAssoCompVt == null) || (allAssoCompVt.size()) == 0)
	      return(null);
	    
	    if ((allAssoCompVt != null) && (allAssoCompVt.size()) > 0)
	    {
	    	for (int i = 0; i < allAssoCompVt.size(); i++)
	    	{
	    		String dev =(String) allAssoCompVt.get(i);
				
	    		String host = dev.substring(dev.lastIndexOf(":") + 1);
	    		String host_aggtype = dev.substring(0,dev.lastIndexOf(":"));
	    		ArrayList temp = new ArrayList();
	    		temp.add(host_aggtype);
				
	    		if (allCompDet.containsKey(host))
	    		{
	    			ArrayList temp2 = (ArrayList) allCompDet.get(host);
					temp2.add(host_aggtype);
					allCompDet.put(host,temp2);
	    		}
	    		else
	    			allCompDet.put(host,temp);
	    		
	    	}
	    }
	    
	    return(allCompDet);
	  
	  }
	
	/**
	 * True when any key of the section, with text up to its first "|" removed, equals
	 * "serverType:namePort"; "#" and "Format:" keys are tested too, so "#New|TypeA:h1:80" matches
	 * namePort "h1:80" for TypeA.
	 */
	public boolean isCompAlreadyExist(String serverType, String namePort)
	{
		String compStr = serverType + ":" + namePort;
		boolean found = false;
		String temp = "";
		int i = 0;
		checkForUpdate();

		String[] fields=null;

		synchronized(siteServerSection)
		{	
			fields	= discFilePtr.getVariables(serverType);	
		}

		if (fields == null)
			return(false);

		for (i = 0; i < fields.length; i++)
		{
			temp = fields[i];
	
			int index = temp.indexOf("|");
			if (index > -1)
			{
				temp = temp.substring(index+1);
			}
		
			if (temp.equals(compStr))
			{
				found = true;
				return(found);
			}
		}
		return(found);
	}

	public String getComponentIP(String serverType,String NamePort)
	{
		String serverNamePort = serverType + ":" + NamePort;
		checkForUpdate();

		String IP = "";
		String IP_details = "";
		synchronized(siteServerSection)
		{
			IP_details = discFilePtr.getValue(serverType,serverNamePort);
		}
		if(IP_details == null)
		{
			return "";
		}
		else
		{
			int index = IP_details.indexOf(",");
			String temp = IP_details.substring(index+1);
			index = temp.indexOf(",");
			temp = temp.substring(0,index);
			IP = temp;
		}
		return IP;	
	}


	/**
	 * Methode to return nick as per the nick case selected
	 * @param nick
	 * @return
	 */
	public String getValidNick(String nick )
	{
		// Applies the configured nick case (Lower when unset, Upper, or unchanged for any other
		// setting) to the part before the first colon, then prefers the spelling of a
		// getAllNicksIpMap key that matches ignoring case; the colon suffix is put back unchanged.
		// Example: "HOST1:80" with case Lower and a known key "Host1" gives "Host1:80".
		EgServicesInfo egServiceInfo = new EgServicesInfo("manager");
		String nickCase = egServiceInfo.getDiscoverComponentCase();
		if(nickCase == null)
			nickCase = "Lower";
		
		int i = nick.indexOf(":");
		String nick_port = "";
		String temp = nick;
		// A colon at position 0 is not treated as a separator, so the whole text is converted.
		if(i > 0 )
		{	temp = nick.substring(0,i);
			nick_port = nick.substring(i);
		}
		
		if(nickCase.equalsIgnoreCase("Lower"))
			temp = temp.toLowerCase();
		else if(nickCase.equalsIgnoreCase("Upper"))
			temp = temp.toUpperCase();
		
		Hashtable nickIPNames = this.getAllNicksIpMap();
		ArrayList allNicksList = new ArrayList();
		
		if(nickIPNames != null)
			allNicksList = new ArrayList(nickIPNames.keySet());
		ArrayList allNicksLowerList = new ArrayList();
		for(int j=0;j<allNicksList.size();j++)
			allNicksLowerList.add(allNicksList.get(j).toString().toLowerCase());
		
		// The lowercased list mirrors the key list index for index, so the found index picks the
		// original spelling.
		int index = allNicksLowerList.indexOf(temp.toLowerCase());			
		String validNick = temp;
		if(index != -1)
			validNick = allNicksList.get(index).toString();
		
		validNick = validNick + nick_port;
		return validNick;
	}

}	// end of class EgDiscInfo
