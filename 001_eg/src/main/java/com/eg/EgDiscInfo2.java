package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*
** Class Name : EgDiscInfo2
**
** This is a class that provides functionality to get/set values in the discovery config file.
** This class is a wrapper around IniFile class which also checks if the discovery config file is modified
** or not using the checkForUpdate method. The last modified time of the file is compared with the one
** recorded at the last load, and the file is reloaded if it changed.
** The following methods are used to get certain values from the discovery config file:
** 1. getServerTypes() This method is to be used instead of the getSubjects() method of the inifile class which
** would also return the Site_servers subject. That subject is removed so that only server types remain.
** 2. getAllServersOfType(String type) returns all the variables of the given type, leaving out comments (#)
** and the Format: entries.
** 3. getAllHostsWithPort() Method loops through the file putting out all the host:port combinations taken from
** the third and fourth fields of each record.
** 4. getAllIpsOfType(String type) Returns the second field of every record of the given type, without duplicates.
** 5. getAllEntries(String type) Returns all the <variable>=<record> pairs in an arraylist.
** 6. deleteEntry(String subject, String nick, String ip) Deletes the variable whose part after the first colon
** is nick:ip.
** 7. getFieldsForServer(String serverType) Returns the fields that are contained in the Format: entry for the given
** server type.
** 8. getFieldValuesForServer(String serverType, String variable) While the above method returns the Format: contents for
** the server type, this one returns the comma separated values of the given variable.
** 9. getTypeOfServer(String server) method to get the types that contain a variable <type>:<server>.
** 10. getNickIpMap() / getIpNickMap() These return hashtables mapping between the second and third fields of the records.
** 11. getAllIps() Returns the list of the second fields of all the records.
** 12. getAllHostsOfTypes(ArrayList list) Returns all the hosts of all the types in the types arraylist
** 13. getAllHostsExceptType(String type) Returns all the hosts of all types except the type given.
** 14. getAllExternalHosts() Returns the hosts of all the external server types.
** 15. addEntry(String serverType, String variable, String entry) Adds a new entry to the file. The second part of the
** variable is replaced with the third field of the entry.
** 16. getVariable(String subject , String value) Gets the name of the variable that has the given value.
** 17. getAllHosts() Method returns the second colon separated part of all the variables in the file.
** 18. getAllManagedComponents() Returns the values of all the variables that are not comments, Format: entries
** or marked as unmanaged.
** 19. getAllUnManagedComponents() This returns all the lines that use the prefix #Unmanage in the file.
** 20. updateAllServers(...) These methods look for matching records in all the server entries, substitute the
** new value in the record and in its variable name, and save the file.
*/
public class EgDiscInfo2{
	private IniFile discFilePtr;
	private String discFileName;
	private String whoami;
	private File discFile;
	private static String siteServerSection = "Site_servers";
	private String whomai;
	public long lastModifiedTime;
	public String[] types;
	public static void main(String[] s){
		EgDiscInfo2 egDiscInfo2 = new EgDiscInfo2("manager");
		System.out.println(egDiscInfo2.getVariable("Web_server","192.168.10.7"));

	}
	public EgDiscInfo2(String who){
		whoami = who;
		EgConfigInfo egConfig = new EgConfigInfo(whoami);
		if (whoami.equals("agent"))
			discFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		else
			discFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		discFilePtr = null;
		discFilePtr = new IniFile(discFileName);
		discFile = new File(discFileName);
		lastModifiedTime = discFile.lastModified();
		types = getServerTypes();

	}

	/**
	 * Leaves discFilePtr null and types unset. initialize() loads the file but does not fill
	 * types, and whoami stays unset.
	 */
	public EgDiscInfo2(String who, int ignored){
		EgConfigInfo egConfig = new EgConfigInfo(who);
		if (who.equals("agent"))
			discFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		else
			discFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		discFilePtr = null;
		discFile = new File(discFileName);
		lastModifiedTime = discFile.lastModified();
	}

	public EgDiscInfo2(String who, boolean flag){
		whoami = who;
		EgConfigInfo egConfig = new EgConfigInfo(who);
		if (who.equals("agent"))
			discFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		else
			discFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		discFilePtr = null;
		discFilePtr = new IniFile(discFileName, flag);
		discFile = new File(discFileName);
		lastModifiedTime = discFile.lastModified();
		types = getServerTypes();
	}

	/**
	 * The given IniFile is used as is. The file name is still computed so that checkForUpdate can
	 * compare modification times and reload from it.
	 */
	public EgDiscInfo2(String who, IniFile f1){
		whoami = who;
		EgConfigInfo egConfig = new EgConfigInfo(who);
		if (who.equals("agent"))
			discFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		else
			discFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDiscoveryConfigFile);
		discFilePtr = null;
		discFilePtr = f1;
		discFile = new File(discFileName);
		lastModifiedTime = discFile.lastModified();
		types = getServerTypes();
	}

	public void initialize(){
		discFilePtr = new IniFile(discFileName);
	}

	public long lastModified(){
		return discFile.lastModified();
	}

	/**
	 * After this, every reader fails until initialize() or a reload by checkForUpdate sets a new
	 * IniFile.
	 */
	public void release(){
		discFilePtr = null;
	}

	/**
	 * Reloads only when the file's modification time differs from the one recorded at the last
	 * load, in either direction. It then also rebuilds the cached types array, which
	 * getTypeOfServer, the map and host methods and updateAllServers rely on. It returns true only
	 * when a reload happened.
	 */
	public synchronized boolean checkForUpdate(){
		boolean status = false;
		long msec = discFile.lastModified();
		if (msec != lastModifiedTime){
			status = true;
			lastModifiedTime = msec;
			discFilePtr = new IniFile(discFileName);
			types = getServerTypes();
		}
		return status;
	}

	/**
	 * Site_servers is excluded here regardless of case. The loops over types compare with equals,
	 * so this step is what removes a differently cased section.
	 */
	public String[] getServerTypes(){
		String subjects[] = discFilePtr.getSubjects();
		ArrayList serverTypes = new ArrayList();
		for (int i=0;i<subjects.length;i++){
			if (!subjects[i].equalsIgnoreCase(siteServerSection))
				serverTypes.add(subjects[i]);
		}
		String finalSubjects[] = new String[serverTypes.size()];
		for (int i=0;i<serverTypes.size();i++)
			finalSubjects[i] = (String)serverTypes.get(i);
		serverTypes = null;
		subjects = null;
		return finalSubjects;
	}

	/**
	 * Leaves out variables starting with # or Format:.
	 */
	public String[] getAllServersOfType(String serverType){
		String servers[] = discFilePtr.getVariables(serverType);
		ArrayList serverList = new ArrayList();
		for (int i=0;i<servers.length;i++){
			if (!servers[i].startsWith("#") && !servers[i].startsWith("Format:"))
				serverList.add(servers[i]);
		}
		String finalVars[] = new String[serverList.size()];
		for (int i=0;i<serverList.size();i++)
			finalVars[i] = (String)serverList.get(i);
		serverList = null;
		servers = null;
		return finalVars;
	}

	/**
	 * Collects the third and fourth fields of each record as host:port, each only once. Every
	 * non-comment, non-Format record must have at least four fields, otherwise nextToken throws.
	 * Only the joined string is trimmed.
	 */
	public ArrayList getAllHostsWithPort(){
		String tokens[] = null;
		String[] serverTypes = getServerTypes();
		ArrayList finalServerList = new ArrayList();
		if (serverTypes == null || serverTypes.length == 0)
			return finalServerList;
		for (int i=0;i<serverTypes.length;i++){
			if (serverTypes[i].equals(siteServerSection))
				continue;
			String[] servers = discFilePtr.getVariables(serverTypes[i]);
			if (servers == null)
				continue;
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format:"))
					continue;
				if (servers[j].startsWith("#")) continue;

				String val = discFilePtr.getValue(serverTypes[i], servers[j]);
				StringTokenizer st = new StringTokenizer(val, ",");
				tokens = new String[4];
				tokens[0] = st.nextToken();
				tokens[1] = st.nextToken();
				tokens[2] = st.nextToken();
				tokens[3] = st.nextToken();
				String tmp = tokens[2] + ":" + tokens[3];
				tmp = tmp.trim();
				if (finalServerList.indexOf(tmp) < 0)
					finalServerList.add(tmp);
			}
		}
		return finalServerList;
	}

	/**
	 * Unlike most readers here, this one does not skip variables starting with #. Values with
	 * fewer than two fields are ignored, and each second field is returned once.
	 */
	public ArrayList getAllIpsOfType(String type){
		ArrayList ips = new ArrayList();
		String[] servers = discFilePtr.getVariables(type);
		if (servers == null || servers.length == 0)
			return ips;
		for (int i=0;i<servers.length;i++){
			if (servers[i].startsWith("Format:")) continue;
			String val = discFilePtr.getValue(type, servers[i]);
			StringTokenizer st = new StringTokenizer(val, ",");
			if (st.countTokens() >= 2){
				st.nextToken();
				String ip = st.nextToken();
				if (ips.indexOf(ip) < 0)
					ips.add(ip);
			}
		}
		return ips;
	}

	/**
	 * Variables starting with # are kept. Only Format: entries are left out.
	 */
	public ArrayList getAllEntries(String type){
		ArrayList allEntries = new ArrayList();
		String[] servers = discFilePtr.getVariables(type);
		for (int i=0;i<servers.length;i++){
			if (servers[i].startsWith("Format:")) continue;
			String val = discFilePtr.getValue(type, servers[i]);
			allEntries.add(servers[i] + "=" + val);
		}
		return allEntries;
	}

	/**
	 * Compares everything after the first colon of each variable with nick:ip. Only the first
	 * match is removed, and the file is not saved.
	 */
	public void deleteEntry(String subject, String nick, String ip){
		String[] servers = discFilePtr.getVariables(subject);
		if (servers == null || servers.length == 0)
			return;
		for (int i=0;i<servers.length;i++){
			String var = servers[i];
			int idx = var.indexOf(":");
			if (idx < 0){
				continue;
			}else{
				var = var.substring(idx+1);
				if (var.equals(nick + ":" + ip)){
					discFilePtr.deleteValue(subject, servers[i]);
					break;
				}
			}
		}
	}

	public void deleteEntry(String subject, String var){
		discFilePtr.deleteValue(subject, var);
	}

	/**
	 * Returns the trimmed fields of the first Format: variable, or null when the type has none.
	 */
	public String[] getFieldsForServer(String serverType) {
	    String[] servers = discFilePtr.getVariables(serverType);
	    for (int i=0;i<servers.length;i++){
		if (servers[i].startsWith("Format:")){
		    String formatFields = discFilePtr.getValue(serverType, servers[i]);
		    StringTokenizer st = new StringTokenizer(formatFields, ",");
		    int nt = st.countTokens();
		    String[] finalList = new String[nt];
		    for (int j=0;j<nt;j++)
			finalList[j] = st.nextToken().trim();
		    return finalList;
		}
	    }
	    return null;
	}
	
	/**
	 * Returns null for a missing or empty value.
	 */
	public String[] getFieldValuesForServer(String serverType, String varName) {
	    checkForUpdate();
	    String values = discFilePtr.getValue(serverType, varName);
	    if (values == null || values.equals(""))
		return null;
	    StringTokenizer st = new StringTokenizer(values, ",");
	    int nt = st.countTokens();
	    String[] finalList = new String[nt];
	    for (int j=0;j<nt;j++)
		finalList[j] = st.nextToken().trim();
	    return finalList;
	}

	/**
	 * Matches only a variable named exactly <type>:<ip> with a non-empty value. The types searched
	 * are those cached at the last load.
	 */
	public String[] getTypeOfServer(String ip){
		ArrayList serverList = new ArrayList();
		for (int i=0;i<types.length;i++){
			String var = types[i] + ":" + ip;
			String vals = discFilePtr.getValue(types[i], var);
			if (vals != null && !vals.equals(""))
				serverList.add(types[i]);
		}
		String finalList[] = new String[serverList.size()];
		for (int i=0;i<serverList.size();i++)
			finalList[i] = (String)serverList.get(i);
		return finalList;
	}

	/**
	 * Keys are the third field of each record and values are the second field. When one key has
	 * several different second fields they are joined with ':', newest first. For example, a then
	 * b for the same key gives b:a.
	 */
	public Hashtable getNickIpMap(){
		Hashtable map = new Hashtable();
		for (int i=0;i<types.length;i++){
			if (types[i].equals(siteServerSection)) continue;
			String[] servers = discFilePtr.getVariables(types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format") || servers[j].startsWith("#"))
					continue;
				String serverSpecs = discFilePtr.getValue(types[i], servers[j]);
				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				String nick = st.nextToken();
				String ip = st.nextToken();
				if (!map.containsKey(ip))
					map.put(ip, nick);
				else{
					String val = (String) map.get(ip);
					if (!val.equals(nick)){
							// A substring hit is not enough, because a appears inside ab. The
							// existing value is split on ':' and the nick is added only if no
							// token equals it.
							if (val.indexOf(nick) >= 0){
								//the nick may already be one of the colon separated values
								StringTokenizer st1 = new StringTokenizer(val, ":");
								int n1 = st1.countTokens();
								boolean f = true;
								for (int k=0;k<n1;k++){
									String tok = st1.nextToken();
									if (tok.trim().equals(nick)){
										f = false;
										break;
									}
								}
								if (f) map.put(ip, nick + ":" + val);
							}else{
								map.put(ip, nick + ":" + val);
							}
					}
				}
			}
		}
		return map;
	}
	/**
	 * Same joining rules as getNickIpMap, but keyed by the second field with the third field as
	 * value.
	 */
	public Hashtable getIpNickMap(){
		Hashtable map = new Hashtable();
		for (int i=0;i<types.length;i++){
			if (types[i].equals(siteServerSection)) continue;
			String[] servers = discFilePtr.getVariables(types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format") || servers[j].startsWith("#"))
					continue;
				String serverSpecs = discFilePtr.getValue(types[i], servers[j]);

				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				String ip = st.nextToken();
				String nick = st.nextToken();
				if (!map.containsKey(ip))
					map.put(ip, nick);
				else{
					String val = (String) map.get(ip);
					if (!val.equals(nick)){
						if (val.indexOf(nick) >= 0){
							//the nick may already be one of the colon separated values
							StringTokenizer st1 = new StringTokenizer(val, ":");
							int n1 = st1.countTokens();
							boolean f = true;
							for (int k=0;k<n1;k++){
								String tok = st1.nextToken();
								if (tok.trim().equals(nick)){
                  f = false;
									break;
								}
							}
							if (f) map.put(ip, nick + ":" + val);
						}else{
							map.put(ip, nick + ":" + val);
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Unlike the host methods, this one does not skip variables starting with #. Every remaining
	 * value needs at least two fields.
	 */
	public ArrayList getAllIps(){
		ArrayList ips = new ArrayList();
		for (int i=0;i<types.length;i++){
			if (types[i].equals(siteServerSection)) continue;
			String[] servers = discFilePtr.getVariables(types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format"))
					continue;
				String serverSpecs = discFilePtr.getValue(types[i], servers[j]);

				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				String ip = st.nextToken();
				if (ips.indexOf(ip) < 0)
					ips.add(ip);
			}
		}
		return ips;
	}

	/**
	 * Returns the third field of each record, each only once. Every record needs at least three
	 * fields.
	 */
	public ArrayList getAllHostsFromRhs(){
		ArrayList hosts = new ArrayList();
		for (int i=0;i<types.length;i++){
			if (types[i].equals(siteServerSection)) continue;
			String[] servers = discFilePtr.getVariables(types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format") || servers[j].startsWith("#"))
					continue;
				String serverSpecs = discFilePtr.getValue(types[i], servers[j]);

				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				st.nextToken();
				String host = st.nextToken();
				if (hosts.indexOf(host) < 0)
					hosts.add(host);
			}
		}
		return hosts;
	}

	/**
	 * Membership of a type in the list uses equals, so the case must match the section name.
	 */
	public ArrayList getAllHostsOfTypes(ArrayList types){
		if (this.types == null || this.types.length == 0)
			return new ArrayList();
		if (types == null || types.size() == 0)
			return new ArrayList();
		ArrayList hosts = new ArrayList();
		for (int i=0;i<this.types.length;i++){
			if (this.types[i].equals(siteServerSection)) continue;
			if (types.indexOf(this.types[i]) < 0)
				continue;
			String[] servers = discFilePtr.getVariables(this.types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format") || servers[j].startsWith("#"))
					continue;
				String serverSpecs = discFilePtr.getValue(this.types[i], servers[j]);

				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				st.nextToken();
				String host = st.nextToken();
				if (hosts.indexOf(host) < 0)
					hosts.add(host);
			}
		}
		return hosts;
	}

	public ArrayList getAllHostsExceptType(String type){
		ArrayList hosts = new ArrayList();
		for (int i=0;i<types.length;i++){
			if (types[i].equals(siteServerSection)) continue;
			if (types[i].equals(type))
				continue;
			String[] servers = discFilePtr.getVariables(types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format") || servers[j].startsWith("#"))
					continue;
				String serverSpecs = discFilePtr.getValue(types[i], servers[j]);

				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				st.nextToken();
				String host = st.nextToken();
				if (hosts.indexOf(host) < 0)
					hosts.add(host);
			}
		}
		return hosts;
	}

	/**
	 * The reverse of getAllHostsOfTypes. An empty or null list excludes nothing and returns every
	 * host.
	 */
	public ArrayList getAllHostsExceptTypes(ArrayList types){
		if (this.types == null || this.types.length == 0)
			return new ArrayList();
		if (types == null || types.size() == 0)
			types = new ArrayList();
		ArrayList hosts = new ArrayList();
		for (int i=0;i<this.types.length;i++){
			if (this.types[i].equals(siteServerSection)) continue;
			if (types.indexOf(this.types[i]) >= 0)
				continue;
			String[] servers = discFilePtr.getVariables(this.types[i]);
			for (int j=0;j<servers.length;j++){
				if (servers[j].startsWith("Format") || servers[j].startsWith("#"))
					continue;
				String serverSpecs = discFilePtr.getValue(this.types[i], servers[j]);

				StringTokenizer st = new StringTokenizer(serverSpecs, ",");
				st.nextToken();
				st.nextToken();
				String host = st.nextToken();
				if (hosts.indexOf(host) < 0)
					hosts.add(host);
			}
		}
		return hosts;
	}

	public ArrayList getAllExternalHosts(){
		EgSpecsInfo egSpecsInfo = new EgSpecsInfo(whoami);
		String[] externalTypes = egSpecsInfo.getAllExternalServerTypes();
		if (externalTypes == null || externalTypes.length == 0)
			return new ArrayList();
		ArrayList types = new ArrayList();
		for (int i=0;i<externalTypes.length;i++)
			types.add(externalTypes[i]);
		return getAllHostsOfTypes(types);
	}

	/**
	 * Needs at least three comma fields in entry and two colon parts in variable, otherwise it
	 * returns without change. The second part of the variable is replaced by the entry's third
	 * field. For example, Web:old:80 with entry f,n,h is stored as Web:h:80. Nothing is saved
	 * until saveFile is called.
	 */
	public void addEntry(String subject, String variable, String entry){
		StringTokenizer st = new StringTokenizer(entry, ",");
		if (st.countTokens() < 3) //not a valid entry
			return;
		String format = st.nextToken();
		String nick   = st.nextToken();
		String ip     = st.nextToken();

		StringTokenizer st1 = new StringTokenizer(variable, ":");
		if (st1.countTokens() < 2) //not a valid variable
			return;
		String shouldBe = st1.nextToken();
		String nick1    = st1.nextToken();
		String extra = "";
		while (st1.hasMoreTokens())
			extra += ":" + st1.nextToken();
		variable = shouldBe + ":" + ip + extra;

		discFilePtr.setValue(subject, variable, entry);
	}

	public void saveFile(){
		discFilePtr.saveFile();
	}

	public String getVariable(String subject, String value){
		String[] vars = discFilePtr.getVariables(subject);
		if (vars == null || vars.length == 0)
			return null;
		for (int i=0;i<vars.length;i++){
			String val = discFilePtr.getValue(subject, vars[i]);
			StringTokenizer st = new StringTokenizer(val, ",");
			if (st.countTokens() >= 4){
				st.nextToken();
				String ip = st.nextToken();
				st.nextToken();
				String port = st.nextToken();
				String fullIp = ip + ":" + port;
				if (value.equals(fullIp) || value.equals(ip))
					return vars[i].trim();
			}
		}
		return null;
	}
	/**
	* This method is used to get all the hosts contained in the file.
	* @return the vector containing the hostnames
	*/
	public Vector getAllHosts(){
		String subjects[] = discFilePtr.getSubjects();
		Vector retVector= new Vector();
		for(int i=0;i<subjects.length;i++)
		{
		       if(!subjects[i].equalsIgnoreCase(siteServerSection))
		       {
				String vars[]=discFilePtr.getVariables(subjects[i]);
				for(int j=0;j<vars.length;j++)
				{
					if(vars[j].startsWith("Format:")||vars[j].startsWith("#"))
					{
						continue;
					}
				       StringTokenizer st = new StringTokenizer(vars[j], ":");
					st.nextToken();
					String value=st.nextToken();
					if(!retVector.contains(value))
					{
					       retVector.addElement(value );
					}

				}

		      }

		}

		return retVector;

	}
	/**
	* This method is used to get all the managed components and
	*returns the vector containing the values of the
	*corresponding variables.
	* @return returnVector -  containing the values of the managed components.
	*/
	public Vector getAllManagedComponents(){
		 String subjects[] = discFilePtr.getSubjects();

		 Vector returnVector = null;
		 returnVector = new Vector();
		 for(int i=0;i<subjects.length;i++)
		 {
			if(!subjects[i].equalsIgnoreCase(siteServerSection))
			{
				String vars[] = discFilePtr.getVariables(subjects[i]);

				for(int j=0;j<vars.length;j++)
				{
					if(vars[j].startsWith("Format:")||vars[j].startsWith("#")||vars[j].startsWith("UnManaged"))
						continue;

					String value = discFilePtr.getValue(subjects[i], vars[j]);
					returnVector.addElement(new String(value));
				}
			}
		}
		subjects=null;

		return returnVector;
	}
	/**
	* This method is used to get all the unmanaged components
	*returns the vector containing the comp as for unmanaged.
	* @return returnVector -  containing the comps which are unmanaged.
	*/
	public Vector getAllUnManagedComponents(){
		 String subjects[] = discFilePtr.getSubjects();

		 Vector returnVector = null;
		 returnVector = new Vector();
		 for(int i=0;i<subjects.length;i++)
		 {
			if(!subjects[i].equalsIgnoreCase(siteServerSection))
			{
				String vars[] = discFilePtr.getVariables(subjects[i]);

				for(int j=0;j<vars.length;j++){
					System.out.println("s_var[" + j + "]=" + vars[j]);
					if (vars[j].startsWith("#Unmanage")){
						String comp =
						vars[j].substring(vars[j].indexOf("|")+1);
						returnVector.addElement(new String(comp));
					}
				}
			}
		}
		subjects=null;

		return returnVector;
	}
	public Vector updateAllServers(String shoulBeMadeOf,String makeIt){
		// Reloads first if the file changed, so the rewrite works on current content and types.
		checkForUpdate();
		Vector retVal = new Vector();
		String rhs;
		int numColons=0,numColons1=0;
		StringTokenizer st=null;
		StringTokenizer st_var=null;
		for(int i=0;i<types.length;i++)
		{
			String subject = types[i];
			String[] variables=discFilePtr.getVariables(subject);
			for(int j=0;j<variables.length;j++)
			{
			      if(variables[j].startsWith("Format:")||variables[j].startsWith("#Unmanage"))
				      continue;
			      String val = discFilePtr.getValue(subject,variables[j]);
			      // Every record not skipped needs at least five comma fields, otherwise nextToken
			      // throws NoSuchElementException.
			      st = new StringTokenizer(val, ",");
			      numColons=st.countTokens();
			      String oldHost=st.nextToken();
			      String oldIp=st.nextToken();
			      st.nextToken();
			      String oldprefix=st.nextToken();
			      String oldTr = st.nextToken();
			      if(!shoulBeMadeOf.equals(oldIp))
				      continue;
			      // At most a sixth field is carried into the new record.
			      if(numColons>5)
			     {
				 rhs = oldHost+","+oldIp+","+makeIt+","+oldprefix+","+oldTr+","+st.nextToken();
			      }
			      else
			      {
				 rhs = oldHost+","+oldIp+","+makeIt+","+oldprefix+","+oldTr;
			      }
			      // the second part of the variable name is replaced by the new value
			      st_var  =  new StringTokenizer(variables[j],":");
			      numColons1=st_var.countTokens();
			      String targetToReturn = st_var.nextToken();
			      st_var.nextToken();
			      String lhsRest = st_var.nextToken();
			      String temp="";
			      if(numColons1>3)
			      {
				 temp   =  targetToReturn+":"+makeIt+":"+lhsRest+":"+st_var.nextToken();
			      }

			      else
			      {
				 temp  =  targetToReturn+":"+makeIt+":"+lhsRest;
			      }

			      // The old key is deleted before the new one is set, because the variable name
			      // itself changes. Setting first would leave both names in the file.
			      discFilePtr.deleteValue(subject,variables[j]);
			      discFilePtr.setValue(subject,temp,rhs);
			      // The returned name is the first colon part of the variable, cut after its first
			      // '|'. Each name is returned once.
			      if(targetToReturn.indexOf("|")>-1)
				  targetToReturn = targetToReturn.substring(targetToReturn.indexOf("|")+1);
			      if(!retVal.contains(targetToReturn))
				      retVal.add(targetToReturn);
			    }
		      }

	// The file is saved even when no record matched.
	discFilePtr.saveFile();
	return retVal;
	}

	/**
	 * Same rewrite as the two-argument form, but a record must also have its trimmed third field
	 * equal to target.
	 */
	public Vector updateAllServers(String shoulBeMadeOf,String makeIt,String target ){
		checkForUpdate();
		Vector retVal = new Vector();
		String rhs;
		int numColons=0,numColons1=0;
		StringTokenizer st=null;
		StringTokenizer st_var=null;
		for(int i=0;i<types.length;i++)
		{
			String subject = types[i];
			String[] variables=discFilePtr.getVariables(subject);
			for(int j=0;j<variables.length;j++)
			{
				if(variables[j].startsWith("Format:")||variables[j].startsWith("#Unmanage"))
				       continue;
				String val = discFilePtr.getValue(subject,variables[j]);
				// Unmatched records keep their value, since rhs starts as the old value.
				rhs=val;
				st = new StringTokenizer(val, ",");
				numColons=st.countTokens();
				String oldHost=st.nextToken() ;
				String oldIp=st.nextToken();
				String desi   = st.nextToken();
				desi=desi.trim();
				String  oldprefix=st.nextToken();
				String oldTr = st.nextToken();
				if(shoulBeMadeOf.equals(oldIp)&& desi.equals(target))
				{
				      if(numColons>5)
				      {
					      rhs = oldHost+","+oldIp+","+makeIt+","+oldprefix+","+oldTr+","+st.nextToken();
				      }
				      else
				      {
					      rhs = oldHost+","+oldIp+","+makeIt+","+oldprefix+","+oldTr;
				      }

				      // the second part of the variable name is replaced by the new value
				      st_var  =  new StringTokenizer(variables[j],":");
				      numColons1=st_var.countTokens();
				      String targetToReturn = st_var.nextToken();
				      st_var.nextToken();
				      String lhsRest = st_var.nextToken();

				      String temp = "";
				      if(numColons1>3)
				      {
					      temp   =  targetToReturn+":"+makeIt+":"+lhsRest+":"+st_var.nextToken();
				      }

				      else
				      {
					      temp  =  targetToReturn+":"+makeIt+":"+lhsRest;
				      }

				      discFilePtr.deleteValue(subject,variables[j]);
				      discFilePtr.setValue(subject,temp,rhs);
				      if(targetToReturn.indexOf("|")>-1)
					      targetToReturn = targetToReturn.substring(targetToReturn.indexOf("|")+1);
				      if(!retVal.contains(targetToReturn))
					      retVal.add(targetToReturn);
				    }
			     }
		     }

		     discFilePtr.saveFile();

		     return retVal;
	 }
}
