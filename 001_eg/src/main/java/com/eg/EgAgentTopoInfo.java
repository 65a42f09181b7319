/*
 * Reads and edits a topology INI file taken from either the agent or the manager configuration
 * directory. It answers questions about web sites, transactions, segments, group memberships and
 * dependency chains between components. All lookups go through one IniFile handle. Methods that
 * call checkForUpdate first reload that handle and empty the four lookup caches whenever the
 * file's modification time or size has changed; the rest use whatever handle is loaded, and
 * several of them recreate it when release has cleared it. Site membership comes from a crawler
 * class that initCrawler loads by reflection. Group edits write the topology file and then rewrite
 * the member lists held by a separate EgTestInfo store so the two stay in step.
 */
package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class EgAgentTopoInfo{

	/**
	 * Handle on the parsed topology file; checkForUpdate replaces it when the file changes and
	 * release sets it to null.
	 */
	private IniFile topoFilePtr;

	private String topoFileName;

	private String entity;

	private File topoFile;

	private static String webSiteMappingSection = "WEB_SITE_MAPPING";

	private static String webSiteTransactionSection = "TRANSACTIONS";

	private static String physTopoSection = "PHYSICAL_TOPOLOGY";
	
	private static String logicalTopoSection = "LOGICAL_TOPOLOGY";

	private static String webSiteAliasSection = "SITE_ALIAS";

	private static String ejbGroups = "EJB_GROUPS";
	
	private static String TestGroups = "TEST_GROUPS";
	
	private static String svcSection = "SERVICE";
	
	private static String groupRelationship = "GROUP_RELATIONSHIP";
	
	private static String aggregateSiteMapping = "AGG_SITE_MAP";

	/**
	 * Baseline modification time and size, recorded at construction or at the last reload;
	 * checkForUpdate compares the file's current values against these two.
	 */
	public long lastModifiedTime;

	public long lastSize;
	
	public int maxWebSites = -1;

	/**
	 * Cache from an "owner:component" key to the segment names found by getSegment; like the three
	 * caches below, it is emptied whenever checkForUpdate sees the file change.
	 */
	private Hashtable compSegmentMap = new Hashtable();
	
	/**
	 * Cache from segment name to the Vector built by getComponentsForSegment.
	 */
	private Hashtable segmentCompMap = new Hashtable();

	/**
	 * Cache from a "name:type" key to the site list built by getSitesForComponent; callers get
	 * clones, never the cached list itself.
	 */
	private Hashtable compSiteMap = new Hashtable();

	/**
	 * Cache from site name to the "name:type" Vector built by getComponentsForSite.
	 */
	private Hashtable siteCompMap = new Hashtable();

	/**
	 * Crawler class resolved by name in initCrawler. It stays null when loading failed or the
	 * entity is not the manager, and getAssociatesForSite then returns an empty Vector.
	 */
	private Class EgCrawler = null;

	/**
	 * Crawler constructor taking an IniFile and a Boolean; getAssociatesForSite uses it to build a
	 * fresh crawler over the current handle on every query.
	 */
	private Constructor ctor = null;
	
	/**
	 * Discovery data, set only by the one-argument constructor for the manager entity;
	 * getSegmentServiceAssociation depends on it.
	 */
	EgDiscInfo discinfo = null;

	/**
	 * Only the exact entity "agent" selects the agent directory; any other value selects the
	 * manager directory. The constructor records the file's time and size as the change baseline,
	 * then loads the file. The manager entity, matched without regard to case, also gets discovery
	 * data and the crawler.
	 */
	public EgAgentTopoInfo(String entity){
		this.entity = entity;
		if (entity.equals("agent"))
			topoFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egTopologyConfigFile);
		else
			topoFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egTopologyConfigFile);
		topoFile = new File(topoFileName);
		// The baseline is taken before the file is loaded, so a write that lands between the two
		// steps shows up as a change on the next checkForUpdate.
		lastModifiedTime = IniFile.getLastModified(topoFileName);
		lastSize = IniFile.getLastSize(topoFileName);
		topoFilePtr = new IniFile(topoFileName);
		compSegmentMap = new Hashtable();
		compSiteMap = new Hashtable();
		siteCompMap = new Hashtable();
		segmentCompMap = new Hashtable();
		if (entity.equalsIgnoreCase("manager")){
			discinfo = new EgDiscInfo("manager");
			initCrawler();
		}
	}

	/**
	 * Resolves the crawler class and its (IniFile, Boolean) constructor. Any failure is printed
	 * and leaves EgCrawler null, so every crawler-based lookup then yields an empty result rather
	 * than an error.
	 */
	private void initCrawler(){
		try{
			EgCrawler = Class.forName("egurkha.EgCrawler");
			Class[] params = { Class.forName("com.eg.IniFile"), Class.forName("java.lang.Boolean") };
			ctor = EgCrawler.getConstructor(params);
		}catch (Exception e){
			e.printStackTrace();
			EgCrawler = null;
		}
	}

	/**
	 * Same setup as the one-argument constructor, except that the flag goes to IniFile. This
	 * constructor does not set discinfo.
	 */
	public EgAgentTopoInfo(String entity, boolean single){
		this.entity = entity;
		if (entity.equals("agent"))
			topoFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egTopologyConfigFile);
		else
			topoFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egTopologyConfigFile);
		topoFile = new File(topoFileName);
		lastModifiedTime = IniFile.getLastModified(topoFileName);
		lastSize = IniFile.getLastSize(topoFileName);
		topoFilePtr = new IniFile(topoFileName, single);
		compSegmentMap = new Hashtable();
		compSiteMap = new Hashtable();
		siteCompMap = new Hashtable();
		segmentCompMap = new Hashtable();
		if (entity.equalsIgnoreCase("manager")){
			initCrawler();
		}
	}

	/**
	 * Refreshes the handle first, so the value reflects the file's current contents.
	 */
	public String getValue(String section, String key){
		checkForUpdate();
		return topoFilePtr.getValue(section, key);
	}

	public String[] getVariables(String section){
		checkForUpdate();
		return topoFilePtr.getVariables(section);
	}

	/**
	 * Concatenates six sections, always in this order, into one list of INI-style lines: each
	 * section's "[NAME]" header followed by its "key=value" lines. For example, a TRANSACTIONS
	 * section holding key "shop:login" with value "p1" contributes "[TRANSACTIONS]" and then
	 * "shop:login=p1". A section without keys still contributes its header.
	 */
	public ArrayList getAgentSections(){
		ArrayList l2 = getEntriesFor(webSiteMappingSection);
		l2 = merge(l2, getEntriesFor(webSiteTransactionSection));
		l2 = merge(l2, getEntriesFor(webSiteAliasSection));
		l2 = merge(l2, getEntriesFor(ejbGroups));
		l2 = merge(l2, getEntriesFor(TestGroups));
		l2 = merge(l2, getEntriesFor(groupRelationship));
		return l2;
	}

	/**
	 * Appends l2's items to l1 in place and returns l1. A null l2 leaves l1 unchanged; a null l1
	 * gives null.
	 */
	private ArrayList merge(ArrayList l1, ArrayList l2){
		if (l1 == null)
			return null;
		if (l2 == null)
			return l1;
		int l2Size = l2.size();
		for (int i = 0; i < l2Size; i++)
			l1.add((String)l2.get(i));
		return l1;
	}

	/**
	 * Builds the header line, then pairs each key with the value at the same position in
	 * getAllValues. A key whose position has no value (the get throws) or whose value is null is
	 * dropped. A section with no keys or no values yields only the header.
	 */
	private ArrayList getEntriesFor(String section){
		ArrayList l = new ArrayList();
		StringBuffer buf = new StringBuffer(100);
		synchronized (buf) {
			buf.append("[");
			buf.append(section);
			buf.append("]");		
		}
		l.add(buf.toString());	
		String[] vars = topoFilePtr.getVariables(section);
		Vector vals = topoFilePtr.getAllValues(section);
		if ((vars == null) || (vals == null)){
			return l;
		}
		for (int i = 0; i < vars.length; i++){
			String val = null;
			try{
				val = (String)vals.get(i);
			}catch (Exception e){
				continue;	
			}
			if (val != null){
				StringBuffer buf2 = new StringBuffer(512);
				synchronized (buf2) {
					buf2.append(vars[i]);
					buf2.append("=");
					buf2.append(val);	
				}
				l.add(buf2.toString());
			}
		}
		return l;
	}

	/**
	 * Parses EJB_GROUPS keys of the form addEjbGroup writes (site, "::", service, "#", member,
	 * ":", name) and, for the given site and service, maps each member to its names joined by
	 * commas. Example: keys "S1::svc#G1:b1" and "S1::svc#G1:b2", with site "S1" and service "svc",
	 * rebuild as "S1svc#G1:b1" and "S1svc#G1:b2"; both start with "S1svc#", so the result is G1 →
	 * "b1,b2". Returns null when the section has no keys and an empty table when nothing matches.
	 */
	public Hashtable getEjbGroups(String site, String service){
		String[] vars = topoFilePtr.getVariables(ejbGroups);
		if (vars == null || vars.length == 0)
			return null;
		Hashtable h = new Hashtable();
		String main = null, other = null, sName = null, val = null;
		int index = 0;
		// The search text ends in '#' so that service "svc" does not also match keys for service
		// "svc2".
		String sSearch = new StringBuffer().append(site).append(service).append(
				'#').toString();
		for (int i = 0; i < vars.length; ++i) {
			index = vars[i].indexOf(':');
			if (index < 0)
				continue;
			main = vars[i].substring(0, index);
			other = vars[i].substring(index + 1);
			index = other.indexOf(':');
			if (index < 0)
				continue;
			// Cutting at the second colon removes the empty piece between the two colons of "::",
			// leaving "service#member:name".
			other = other.substring(index + 1);
			index = other.indexOf('#');
			if (index < 0)
				continue;
			sName = new StringBuffer().append(main).append(other).toString();
			if (!sName.startsWith(sSearch))
				continue;
			// Keeps only "member:name"; the part before the colon becomes the map key.
			other = other.substring(index + 1);
			index = other.indexOf(':');
			if (index < 0)
				continue;
			main = other.substring(0, index);
			val = other.substring(index + 1);
			// A member seen before gets the new name appended after a comma, so names keep the
			// order of the file's keys.
			other = (String) h.get(main);
			if (other != null) {
				StringBuffer buf2 = new StringBuffer(512);
				synchronized (buf2) {
					buf2.append(other);
					buf2.append(",");
					buf2.append(val);						
				}
				h.put(main, buf2.toString());
			} else if (val != null)
				h.put(main, val);
		}
		return h;
	}

	/**
	 * Returns the member names from getEjbGroups in Hashtable enumeration order, which need not
	 * match the file order; returns null when there are none.
	 */
	public ArrayList getEjbGroupNames(String site, String service){
		Hashtable group = getEjbGroups(site, service);
		if ((group == null) || (group.size() == 0))
			return null;
		Enumeration en = group.keys();
		ArrayList l = new ArrayList();
		while (en.hasMoreElements())
		{
			l.add((String) en.nextElement());
		}
		return l;
	}

	/**
	 * True only when gName is exactly, including case, one of the members found in EJB_GROUPS for
	 * this site and service.
	 */
	public boolean doesGroupExist(String site, String service, String gName){
		ArrayList names = getEjbGroupNames(site, service);
		if ((names == null) || (names.size() == 0))
			return false;
		if (names.indexOf(gName) >= 0)
			return true;
		return false;
	}

	/**
	 * Puts member into a group in two steps. First it takes member out of the EgTestInfo list for
	 * the site and service. Then it writes one EJB_GROUPS key per entry in names, each with value
	 * "managed". For names "b1, b2, b1" the keys written are "S1::svc#G1:b1" and "S1::svc#G1:b2",
	 * because tokenizeInfo trims entries and drops repeats. The topology file is saved only when
	 * names yields at least one entry.
	 */
	public void addEjbGroup(String site, String service, String group,
			String member, String names){
		EgTestInfo testinfo = new EgTestInfo(true);
		ArrayList l = testinfo.getTestInfo(site, service);
		String testgrouplist = "";
		// The rebuilt list keeps every entry except member and is stored under "group:service".
		// When member was the only entry, an empty list is stored.
		if (l != null && l.indexOf(member) >= 0){
			//member is already in some group, so delete him from there'
			String gp = null;
			for(int i=0; i<l.size(); i++){
				gp = (String)l.get(i);
				if(!gp.equals(member)){
					testgrouplist = testgrouplist + gp + ",";
				}
			}
			// Strips the trailing comma the loop leaves, so "a,b," becomes "a,b".
			if(testgrouplist.length() != 0)
				testgrouplist = testgrouplist.substring(0, testgrouplist.length() - 1);
			StringBuffer buf2 = new StringBuffer(256);
			synchronized (buf2) {
				buf2.append(group);
				buf2.append(":");
				buf2.append(service);			
			}
			testinfo.setTestInfo(buf2.toString(), site, testgrouplist);
		}
		l = tokenizeInfo(names);
		if ((l == null) || (l.size() == 0))
			return;
		for (int i = 0; i < l.size(); ++i)
			topoFilePtr.setValue(ejbGroups, new StringBuffer().append(site)
					.append("::").append(service).append('#').append(member)
					.append(':').append((String) l.get(i)).toString(), "managed");
		topoFilePtr.saveFile();
	}

	/**
	 * Reverses addEjbGroup. It removes every EJB_GROUPS key for this site and service whose member
	 * part equals member, then saves the file. It then appends member to the EgTestInfo list for
	 * the site and service and stores the result under "group:service". An existing list [a, b]
	 * becomes "a,b,member"; with no list, member is stored alone.
	 */
	public void deleteEjbGroup(String site, String service, String group,
			String member)
	{
		String[] vars = topoFilePtr.getVariables(ejbGroups);
		if ((vars == null) || (vars.length == 0))
			return;
		String sName = null;
		String oName = null;
		String main = null;
		String other = null;
		int index = 0;
		String sSearch = new StringBuffer().append(site).append(service)
		.toString();
		for (int i = 0; i < vars.length; ++i) {
			// Splits the key at '#' into "site::service" and "member:name"; the two colons of "::"
			// are then skipped one at a time to recover the service.
			index = vars[i].indexOf('#');
			if (index < 0)
				continue;
			other = vars[i].substring(index + 1);
			main = vars[i].substring(0, index);
			index = main.indexOf(':');
			if (index < 0)
				continue;
			sName = main.substring(0, index);
			oName = main.substring(index + 1);
			index = oName.indexOf(':');
			if (index < 0)
				continue;
			oName = oName.substring(index + 1);
			// Uses whole-string equality against site+service here, unlike the prefix match in
			// getEjbGroups.
			if (!new StringBuffer().append(sName).append(oName).toString()
					.equals(sSearch))
				continue;
			index = other.indexOf(':');
			if (index < 0)
				continue;
			main = other.substring(0, index);
			if (main.equals(member))
				topoFilePtr.deleteValue(ejbGroups, vars[i]);
		}
		topoFilePtr.saveFile();
		EgTestInfo testinfo = new EgTestInfo(true);
		ArrayList l = testinfo.getTestInfo(site, service);
		if((l != null) && (l.size() != 0)){
			String gName = null;
			String testgrouplist = "";
			for(int i=0; i< l.size(); i++){
				gName = (String)l.get(i);
					testgrouplist	=	testgrouplist + gName + ",";
			}
			testgrouplist = testgrouplist + member;
			testinfo.setTestInfo(group + ":" + service, site, testgrouplist);
		}else{
			testinfo.setTestInfo(group + ":" + service, site, member);
		}	
	}

	/**
	 * Splits on commas, trims each token and keeps only first occurrences, preserving order. Null
	 * or empty input gives an empty list rather than null.
	 */
	private ArrayList tokenizeInfo(String info){
		ArrayList l = new ArrayList();
		if ((info == null) || (info.length() == 0))
			return l;
		StringTokenizer tokenizer = new StringTokenizer(info, ",");
		if (tokenizer.countTokens() < 1)
			return l;
		String s = null;
		while (tokenizer.hasMoreTokens()){
			s = tokenizer.nextToken().trim();
			if (l.indexOf(s) < 0)
				l.add(s);
		}
		return l;
	}

	/**
	 * Drops the handle. Methods that test for null reopen the file from topoFileName; the others,
	 * such as getValue, use the handle directly and need it reloaded first.
	 */
	public void release()
	{
		topoFilePtr = null;
	}

	/**
	 * For the agent the time comes from the File captured at construction or at the last reload;
	 * for any other entity it comes from IniFile's static helper.
	 */
	public long lastModified()
	{
		if (entity.equalsIgnoreCase("agent"))
			return topoFile.lastModified();
		else
			return IniFile.getLastModified(topoFileName);
	}

	public long lastSize()
	{
		if (entity.equalsIgnoreCase("agent"))
			return topoFile.length();
		else
			return IniFile.getLastSize(topoFileName);
	}

	/**
	 * Reloads only when the current modification time or size differs from the stored baseline, so
	 * a rewrite that leaves both unchanged is not seen. On reload all four caches are replaced,
	 * because their entries came from the old contents. Returns whether a reload happened. The
	 * method is synchronized, so two callers cannot interleave the baseline update with the handle
	 * swap.
	 */
	public synchronized boolean checkForUpdate(){
		long lModified = IniFile.getLastModified(topoFileName);
		long lSize = IniFile.getLastSize(topoFileName);
		if ((lModified != lastModifiedTime) || (lSize != lastSize)){
			topoFile = new File(topoFileName);
			lastModifiedTime = IniFile.getLastModified(topoFileName);
			lastSize = IniFile.getLastSize(topoFileName);
			topoFilePtr = new IniFile(topoFileName);
			compSegmentMap = new Hashtable();
			compSiteMap = new Hashtable();
			siteCompMap = new Hashtable();
			segmentCompMap = new Hashtable();
			return true;
		}
		return false;
	}

	/**
	 * With useIniFile set, returns the raw WEB_SITE_MAPPING keys with their prefix; otherwise
	 * returns the bare site names from getWebSites().
	 */
	public String[] getWebSites(boolean useIniFile){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		if (useIniFile){
			String[] sites = topoFilePtr.getVariables(webSiteMappingSection);
			return sites;
		}
		return getWebSites();
	}
	
	public String getDirection(String webSite){
		String p = "N";
		return p;
	}

	/**
	 * A site name is the text after the first colon of a WEB_SITE_MAPPING key, so "Web_site:shop"
	 * gives "shop". A key without a colon leaves a null slot at its position, and an empty section
	 * gives null.
	 */
	public String[] getWebSites(){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] vars = topoFilePtr.getVariables(webSiteMappingSection);
		if(vars.length == 0)
			return null;
		String[] webSites = new String[vars.length];
		for (int i = 0; i < vars.length; i++){
			int index = vars[i].indexOf(':');
			if (index >= 0){
				webSites[i] = vars[i].substring(index + 1);
			}
		}
		return webSites;
	}

	/**
	 * Looks up "Web_site:"+site and returns its comma-separated entries trimmed but otherwise as
	 * stored, including any text before their colon. Returns null when the site has no mapping.
	 */
	public String[] getMappingForWebSite(String site){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String mapping = topoFilePtr.getValue(webSiteMappingSection,
				new StringBuffer().append("Web_site:").append(site).toString());
		if (mapping == null)
			return null;
		StringTokenizer tokenizer = new StringTokenizer(mapping, ",");
		String[] servers = new String[tokenizer.countTokens()];
		int counter = 0;
		while (tokenizer.hasMoreElements())
		{
			servers[counter] = tokenizer.nextToken().trim();
			counter++;
		}
		return servers;
	}

	/**
	 * Returns the sites whose mapping lists server after the colon of one of its entries; a site
	 * mapped to "T:h1, T:h2" is returned for server "h1". A site is added once per matching entry,
	 * and the method returns null as soon as a listed site has no mapping value.
	 */
	public String[] getWebSitesForServer(String server)
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] vars = topoFilePtr.getVariables(webSiteMappingSection);
		if(vars.length == 0)
			return null;
		String[] webSites = new String[vars.length];
		for (int i = 0; i < vars.length; i++){
			int index = vars[i].indexOf(':');
			if (index >= 0){
				webSites[i] = vars[i].substring(index + 1);	
			}
		}
		String mapping = null;
		ArrayList desiredSites = new ArrayList();
		for (int i = 0; i < webSites.length; i++){
			mapping = topoFilePtr.getValue(webSiteMappingSection, new StringBuffer()
			.append("Web_site:").append(webSites[i]).toString());
			if (mapping == null)
				return null;
			StringTokenizer tokenizer = new StringTokenizer(mapping, ",");
			while (tokenizer.hasMoreElements()) {
				String str = tokenizer.nextToken().trim();
				// Compares the text after the first colon; an entry with no colon is compared
				// whole, because indexOf returns -1 and the substring then starts at 0.
				String srv = str.substring(str.indexOf(':') + 1);
				srv.trim();
				if (srv.equals(server))
					desiredSites.add(webSites[i]);
			}
		}
		String[] returnSites = new String[desiredSites.size()];
		for (int i = 0; i < desiredSites.size(); ++i)
		{
			returnSites[i] = ((String) desiredSites.get(i));
		}
		return returnSites;
	}

	/**
	 * Splits each TRANSACTIONS key at its last colon into site and transaction, so "shop:login"
	 * counts as transaction "login" of site "shop" and any earlier colons stay in the site part.
	 * Returns the matching transaction names in key order; an empty array when none match; null
	 * when the section is empty.
	 */
	public String[] getTransactionsForWebSite(String webSite){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] vars = topoFilePtr.getVariables(webSiteTransactionSection);
		if(vars.length == 0)
			return null;
		String[] webSites = new String[vars.length];
		ArrayList desiredTransactions = new ArrayList();
		for (int i = 0; i < vars.length; i++){
			int index = vars[i].lastIndexOf(':');
			if (index >= 0){
				webSites[i] = vars[i].substring(0, index);	
				if (webSites[i].equals(webSite)){
					desiredTransactions.add(vars[i].substring(index+1));
				}
			}
		}
		String[] returnTrans = new String[desiredTransactions.size()];
		for (int i = 0; i < desiredTransactions.size(); ++i)
		{
			returnTrans[i] = ((String) desiredTransactions.get(i));
		}
		return returnTrans;
	}

	/**
	 * Collects the servers mapped to every site that has at least one transaction key, without
	 * repeats and in first-seen order. A site named in several transaction keys is looked up each
	 * time but adds no duplicates.
	 */
	public String[] getServersUnderTransactions(){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] vars = topoFilePtr.getVariables(webSiteTransactionSection);
		if(vars.length == 0)
			return null;
		String[] webSites = new String[vars.length];
		String[] servers = null;
		ArrayList allServers = new ArrayList();
		for (int i = 0; i < vars.length; i++){
			int index = vars[i].lastIndexOf(":");
			if(index >=0){
				webSites[i] = vars[i].substring(0,index);
				servers = getServersForSite(webSites[i]);
				if((servers == null)||(servers.length == 0))
					continue;
				for (int j = 0;j<servers.length;j++)
					if(allServers.indexOf(servers[j])<0)
						allServers.add(servers[j]);
			}
		}
		int size = allServers.size();
		servers = new String[size];
		for (int i = 0; i < size; ++i)
		{
			servers[i] = ((String) allServers.get(i));
		}
		return servers;
	}

	/**
	 * Scans every WEB_SITE_MAPPING value and gathers, without repeats, the part after the first
	 * colon of each comma-separated entry; entries with no colon are skipped.
	 */
	public String[] getServersUnderSites(){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] vars = topoFilePtr.getVariables(webSiteMappingSection);
		if(vars.length == 0)
			return null;
		String[] servers = new String[vars.length];
		ArrayList allServers = new ArrayList();
		for (int i = 0; i < vars.length; i++){
			servers[i] = 	topoFilePtr.getValue(webSiteMappingSection, vars[i]);
			if((servers[i] == null)||(servers[i].equals("")))
				continue;
			else{
				StringTokenizer tokens = new StringTokenizer(servers[i], ",");
				while(tokens.hasMoreTokens()){
					String s = tokens.nextToken();
					int index = s.indexOf(":");
					if(index < 0 )
						continue;
					String s2 = s.substring(index+1);
					if(allServers.indexOf(s2)<0)
						allServers.add(s2);
				}
			}
		}
		int size = allServers.size();
		servers = new String[size];
		for (int i = 0; i < size; ++i)
		{
			servers[i] = ((String) allServers.get(i));
		}
		return servers;
	}


	/**
	 * Reads the site's mapping straight from the handle, with no null check or refresh. Returns
	 * the part after the colon of each entry in order, keeping duplicates and skipping entries
	 * with no colon; null for a missing or empty mapping.
	 */
	public String[] getServersForSite(String siteName){
		String servers = topoFilePtr.getValue(webSiteMappingSection,
				new StringBuffer().append("Web_site:").append(siteName).toString());
		if((servers != null) && (servers.length() != 0)){
			ArrayList allServer = new ArrayList();
			StringTokenizer st = new StringTokenizer(servers,",");
			while(st.hasMoreTokens()){
				String temp = st.nextToken();
				int index = temp.indexOf(":");
				if(index < 0)
					continue;
				allServer.add(temp.substring(index + 1));	
			}
			int size = allServer.size();
			String[] serverArray = new String[size];
			for(int i=0; i<size; i++){
				serverArray[i] = (String)allServer.get(i);
			}
			allServer = null;
			return serverArray;
		}
		return null;
	}	

	/**
	 * Reads the value under site+":"+transaction, the key layout getTransactionsForWebSite splits,
	 * and trims it. The key must exist, because the value is trimmed without a null check.
	 */
	public String getPatternForTransaction(String siteName,
			String transactionName){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String well = topoFilePtr.getValue(webSiteTransactionSection,
				new StringBuffer().append(siteName).append(":").append(
						transactionName).toString());
		return well.trim();
	}

	/**
	 * Returns the PHYSICAL_TOPOLOGY keys, one for each component that has a dependency line.
	 */
	public String[] getAllServers() {
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] components = topoFilePtr.getVariables(physTopoSection);
		return components;
	}

	/**
	 * Splits the server's PHYSICAL_TOPOLOGY value on commas and trims each entry, keeping any
	 * suffix after a colon; null when the value is missing or empty.
	 */
	public String[] getDependenciesForServer(String server)
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String dependers = topoFilePtr.getValue(physTopoSection, server);
		if ((dependers == null) || (dependers.equals(""))) {
			return null;
		}
		StringTokenizer tok = new StringTokenizer(dependers, ",");
		String[] returnVal = new String[tok.countTokens()];
		int count = 0;
		while (tok.hasMoreTokens()) {
			String depMate = tok.nextToken().trim();
			returnVal[count] = depMate;
			count++;
		}
		return returnVal;
	}

	/**
	 * Walks section depType in two directions with one shared visited list, so nothing is listed
	 * twice. getRhsDependentsOf collects the component and everything its value leads to. Then
	 * every key whose value mentions "component:" is collected, together with whatever mentions
	 * that key, through getLhsDependentsOf. Example: A = "B:x", B = "null", C = "A:y". The first
	 * walk gives A and B, the second gives C, and asking about A returns [B, C].
	 */
	public String[] getDependenciesForComponent(String component,
			String depType)
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		ArrayList depMates = new ArrayList();

		getRhsDependentsOf(component, depMates, depType);
		String[] components = topoFilePtr.getVariables(depType);
		Vector depVals = topoFilePtr.getAllValues(depType);
		if (components == null) {
			return null;
		}
		String target = component + ':';
		if (components.length > 0) {
			for (int i = 0; i < components.length; ++i) {
				String depMate = null;
				try{
					depMate = (String) depVals.get(i);
				}catch(Exception e){
					continue;
				}
				if (depMate.indexOf(target) >= 0)
				{
					getLhsDependentsOf(components[i], depMates, components,
							depType);
				}
			}
		}

		int arraySize = depMates.size();
		if (arraySize == 0) {
			return null;
		}
		// One slot fewer: the first walk adds the component itself whenever it has a key in the
		// section, and the loop below skips it.
		String[] returnComponents = new String[arraySize - 1];
		int ct = 0;
		for (int i = 0; i < arraySize; ++i) {
			String comp = (String) depMates.get(i);
			if (!(comp.equals(component))) {
				returnComponents[ct] = comp;
				ct++;
			}
		}

		return returnComponents;
	}

	/**
	 * Same collection as the two-argument form, fixed to PHYSICAL_TOPOLOGY and reading each value
	 * by key rather than by position.
	 */
	public String[] getDependenciesForComponent(String component)
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		ArrayList depMates = new ArrayList();

		getRhsDependentsOf(component, depMates);	
		String[] components = topoFilePtr.getVariables(physTopoSection);
		if (components == null) {
			return null;
		}
		String target = component + ":";
		if (components.length > 0) {
			for (int i = 0; i < components.length; ++i) {
				String depMate = topoFilePtr.getValue(physTopoSection, components[i]);
				if (depMate.indexOf(target) >= 0)
				{
					getLhsDependentsOf(components[i], depMates, components);
				}
			}
		}

		int arraySize = depMates.size();
		if (arraySize == 0) {
			return null;
		}
		String[] returnComponents = new String[arraySize - 1];
		int ct = 0;
		for (int i = 0; i < arraySize; ++i) {
			String comp = (String) depMates.get(i);
			if (!(comp.equals(component))) {
				returnComponents[ct] = comp;
				ct++;
			}
		}

		return returnComponents;
	}

	/**
	 * Adds component, then recurses into every key whose value contains "component:" as a
	 * substring, gathering everything that depends on component directly or through others. The
	 * visited check ends the walk on cycles, such as A mentioning B while B mentions A.
	 */
	private void getLhsDependentsOf(String component, ArrayList depMates,
			String[] components)	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		if (depMates.contains(component)) {
			//avoid infinite loop
			return;
		}

		depMates.add(component);
		String target = component + ":";
		for (int i = 0; i < components.length; i++) {
			String depMate = topoFilePtr.getValue(physTopoSection,
					components[i]);
			if (depMate.indexOf(target) >= 0) {
				getLhsDependentsOf(components[i], depMates, components);
			}
		}
	}

	/**
	 * Same upward walk as the three-argument form, reading values from section depType.
	 */
	private void getLhsDependentsOf(String component, ArrayList depMates,
			String[] components, String depType)	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		if (depMates.contains(component)) {
			//avoid infinite loop
			return;
		}

		depMates.add(component);
		String target = component + ":";
		for (int i = 0; i < components.length; i++) {
			String depMate = topoFilePtr.getValue(depType,
					components[i]);
			if (depMate.indexOf(target) >= 0) {
				getLhsDependentsOf(components[i], depMates, components, depType);
			}
		}
	}

	/**
	 * Adds component only when it has a key, then follows each entry of its value cut at the last
	 * colon, so "B:x, C:y" leads to B and C. The literal value "null" marks a component with no
	 * dependencies. A component without a key is not added at all. The visited list stops cycles.
	 */
	private void getRhsDependentsOf(String component, ArrayList depMates) {
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String dependers = topoFilePtr.getValue(physTopoSection, component);
		if (dependers == null) {
			return;
		}
		if (depMates.contains(component)) {
			//avoid infinite loop
			return;
		}

		depMates.add(component);
		if (dependers.equals("null")) {
			return;
		}
		StringTokenizer tok = new StringTokenizer(dependers, ",");
		String[] returnVal = new String[tok.countTokens()];
		int count = 0;
		while (tok.hasMoreElements()) {
			String depMate = new String(tok.nextToken().trim());
			returnVal[count] = depMate.substring(0, depMate.lastIndexOf(':'));
				count++;
		}
		for (int i = 0; i < returnVal.length; i++) {
			getRhsDependentsOf(returnVal[i], depMates);
		}
	}

	/**
	 * Same downward walk as the two-argument form, reading values from section depType.
	 */
	private void getRhsDependentsOf(String component, ArrayList depMates, String depType) {
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String dependers = topoFilePtr.getValue(depType, component);
		if (dependers == null) {
			return;
		}
		if (depMates.contains(component)) {
			//avoid infinite loop
			return;
		}

		depMates.add(component);
		if (dependers.equals("null")) {
			return;
		}
		StringTokenizer tok = new StringTokenizer(dependers, ",");
		String[] returnVal = new String[tok.countTokens()];
		int count = 0;
		while (tok.hasMoreElements()) {
			String depMate = new String(tok.nextToken().trim());
			returnVal[count] = depMate.substring(0, depMate.lastIndexOf(':'));
				count++;
		}
		for (int i = 0; i < returnVal.length; i++) {
			getRhsDependentsOf(returnVal[i], depMates, depType);
		}
	}

	/**
	 * True when some site's mapping holds an entry equal to componentName as stored, for example
	 * "T:h1" rather than "h1".
	 */
	public boolean isWebSiteDependent(String componentName){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] webSites = getWebSites();
		if (webSites == null)
			return false;
		String[] mappedServers;
		for (int z=0; z < webSites.length; z++){
			mappedServers = getMappingForWebSite(webSites[z]);
			for (int j=0; j < mappedServers.length; j++){
				if (mappedServers[j].equals(componentName)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Builds "X+Y" pairs from value entries ending in ":L" and ignores entries with other
	 * suffixes. Each new pair is joined with the listed pairs that end at its left side or start
	 * at its right side. The inner loop re-reads the list size, so pairs added during the scan are
	 * joined too. For P = "Q:L" and Q = "R:L" the result holds P+Q, Q+R and P+R, whichever key
	 * comes first. Duplicates collapse in the returned table, where each pair maps to true.
	 */
	public Hashtable getAllLeftDependencies()
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] components = topoFilePtr.getVariables(physTopoSection);
		Vector depVals = topoFilePtr.getAllValues(physTopoSection);
		if ((components == null) || (components.length == 0) || (depVals == null)) {
			return null;
		}
		ArrayList returnList = new ArrayList();
		Hashtable h = new Hashtable();
		for (int i = 0; i < components.length; ++i) {
			String depMate = null;
			try{
				depMate = (String) depVals.get(i);
			}catch(Exception e){
				continue;
			}
			if ((depMate == null) || (depMate.equals("")) || (depMate.equalsIgnoreCase("null")))
				continue;
			StringTokenizer tok = new StringTokenizer(depMate, ",");
			if (tok.countTokens() <= 0)
				continue;
			while (tok.countTokens() > 0) {
				String dependent = tok.nextToken().trim();
				if (dependent.endsWith(":L")) {
					int index = dependent.lastIndexOf(":");
					if (index < 0)
						continue;
					dependent = dependent.substring(0, index);
					returnList.add(new StringBuffer().append(
							components[i]).append("+").append(
									dependent).toString());
					for (int j = 0; j < returnList.size(); ++j) {
						String dependency = (String) returnList
						.get(j);
						if (dependency
								.endsWith(new StringBuffer().append(
								"+").append(components[i])
								.toString()))
						{
							String leftParent = dependency.substring(
									0, dependency.indexOf('+'));
							returnList.add(new StringBuffer().append(
									leftParent).append("+").append(
									dependent).toString());
						} else if (dependency
								.startsWith(new StringBuffer().append(
								dependent).append("+")
								.toString()))
						{
							String rightchild = dependency.substring(dependency
									.indexOf('+') + 1);
							returnList.add(new StringBuffer().append(
									components[i]).append("+").append(
									rightchild).toString());
						}
					}
				}
			}
		}

		for (int i = 0; i < returnList.size(); ++i) {
			h.put((String) returnList.get(i), new Boolean(true));
		}
		return h;
	}

	/**
	 * For section depType, records each key's ":L" dependents and each dependent's parents. It
	 * then emits "component+dependent" for every direct pair, plus "parent+dependent" for each
	 * parent of the component, which reaches one level up. With P = "Q:L" and Q = "R:L",
	 * processing Q gives Q+R and, since P is Q's parent, P+R; processing P gives P+Q. Each pair
	 * maps to true.
	 */
	public Hashtable getLeftDependencies(String depType)
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] components = topoFilePtr.getVariables(depType);
		Vector depVals = topoFilePtr.getAllValues(depType);
		if ((components == null) || (components.length == 0) || (depVals == null)) {
			return null;
		}
		ArrayList returnList = new ArrayList();
		Hashtable dependentMap = new Hashtable();
		Hashtable dependentMap2 = new Hashtable();
		Hashtable dependentMap3 = new Hashtable();
		for (int i = 0; i < components.length; ++i) {
			String depMate = null;
			try{
				depMate = (String) depVals.get(i);
			}catch(Exception e){
				continue;
			}
			if ((depMate == null) || (depMate.equals("")) || (depMate.equalsIgnoreCase("null")))
				continue;
			StringTokenizer tok = new StringTokenizer(depMate, ",");
			if (tok.countTokens() <= 0)
				continue;
			while (tok.countTokens() > 0) {
				String dependent = tok.nextToken().trim();
				if (dependent.endsWith(":L")) {
					int index = dependent.lastIndexOf(":");
					if (index < 0)
						continue;
					dependent = dependent.substring(0, index);
					ArrayList dependencies = (ArrayList) dependentMap
					.get(components[i]);
					if (dependencies == null)
						dependencies = new ArrayList();
					if (!dependencies.contains(dependent))
						dependencies.add(dependent);
					dependentMap.put(components[i], dependencies);
					ArrayList parents = (ArrayList) dependentMap2
					.get(dependent);
					if (parents == null)
						parents = new ArrayList();
					if (!parents.contains(components[i]))
						parents.add(components[i]);
					dependentMap2.put(dependent, parents);
				}
			}
		}
		ArrayList dependencies = null;
		String dependent = null;
		for (int i = 0; i < components.length; ++i) {
			dependencies = (ArrayList) dependentMap.get(components[i]);
			if (dependencies == null)
				continue;
			for (int j = 0; j < dependencies.size(); ++j) {
				dependent = (String) dependencies.get(j);
				returnList.add(new StringBuffer().append(
						components[i]).append('+').append(
								dependent).toString());
				ArrayList parents = (ArrayList) dependentMap2
				.get(components[i]);
				if (parents != null) {
					for (int k = 0; k < parents.size(); ++k) {
						String parent = (String) parents
						.get(k);
						returnList
						.add(new StringBuffer().append(
								parent).append('+')
								.append(dependent)
								.toString());
					}
				}
				ArrayList secondLevel = (ArrayList) dependentMap
				.get(dependent);
				if (secondLevel == null)
					continue;
				for (int k = 0; k < secondLevel.size(); ++k) {
					String secondDependent = (String) secondLevel
					.get(k);
					returnList.add(new StringBuffer().append(
							components[i]).append('+').append(
									dependent).toString());
				}
			}

		}
		for (int i = 0; i < returnList.size(); ++i) {
			dependentMap3.put((String) returnList.get(i), new Boolean(true));
		}
		return dependentMap3;
	}

	/* Function to get all the noncomponents for a web Site
	 * return string array of non components 
	 */

	public String[] getNoncomponentsForWebSite(String websiteName)
	{
		// Uses the first LOGICAL_TOPOLOGY key whose text after its first colon equals the site
		// name and whose value is non-empty. Each comma-separated entry is trimmed and cut before
		// its last colon, so "h1:a, h2:b" gives h1 and h2. Returns null when no key qualifies.
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] components = topoFilePtr.getVariables(logicalTopoSection);
		Vector depVals = topoFilePtr.getAllValues(logicalTopoSection);
		if ((components == null) || (components.length == 0) || (depVals == null)) {
			return null;
		}
		for (int i = 0; i < components.length; ++i) {
			int index = components[i].indexOf(':');
			if ((index >= 0)&&(components[i].substring(index+1).equals(websiteName))){
				String depMate = null;
				try{
					depMate = (String) depVals.get(i);
				}catch(Exception e){
					continue;
				}
				if ((depMate == null) || (depMate.equals("")))
					continue;
				StringTokenizer tok = new StringTokenizer(depMate, ",");
				if (tok.countTokens() == 0)
					return null;
				String[] non_components = new String[tok.countTokens()]; 
				for (int j = 0; j < non_components.length; ++j) {
					non_components[j] = tok.nextToken().trim();
					int index2 = non_components[j].lastIndexOf(':');
					if((index2 >= 0))
						non_components[j] = non_components[j].substring(0, index2);	
				}
				return non_components;
			}
		}
		return null;
	}

	/* This is an internal Debugging mechanism to write data to a log in /tmp directory
	 */
	public void logToTmpFile(String data){
		// Reopens the writer in append mode on every call, writes one line prefixed with the date,
		// then closes it. If the file cannot be opened, the failure is reported on standard error
		// and the data is dropped.
		EgDateInfo doi = new EgDateInfo();
		String debugDate = doi.egetDate();
		PrintWriter out1 = null;
		try{
			out1 = new PrintWriter (new FileWriter ("/tmp/eg_debug", true));
		}catch(Exception e){
			System.err.println("Cannot open log file /tmp/eg_debug");	
			return;
		}
		out1.println(new String(debugDate + " " + data));
		out1.close();
	}
	
	/**
	 * Returns the same PHYSICAL_TOPOLOGY keys as getAllServers().
	 */
	public String[] getAllComponents(){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] components = topoFilePtr.getVariables(physTopoSection);
		if (components == null){
			return null;
		}
		return components;
	}
	
	/**
	 * Matches "Web_site:"+site against the SITE_ALIAS keys without regard to case, then reads the
	 * value under the key as spelled in the file and splits it on commas without trimming. Returns
	 * null when the section is empty, no key matches or the value is missing.
	 */
	public String[] getSiteAlias(String siteName){
		boolean alias_exists = false;
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] variables = topoFilePtr.getVariables(webSiteAliasSection);
		if ((variables == null) || (variables.length == 0))
			return null;
		String key = new StringBuffer().append("Web_site:").append(
				siteName).toString();
		for (int i = 0; i < variables.length; i++){
			if(variables[i].equalsIgnoreCase(key)){
				alias_exists = true;
				key = variables[i];
				break;
			}
		}
		if(!alias_exists){
			return null;
		}
		String aliases = topoFilePtr.getValue(webSiteAliasSection,
				key);
		if (aliases == null)
			return null;
	
		StringTokenizer tok = new StringTokenizer(aliases, ",");
		int size = tok.countTokens();
		String[] returned_aliases = new String[size];
		for (int i = 0; i < size; i++)
			returned_aliases[i] = (String)tok.nextElement();
		return returned_aliases;
	}

	/*
	 * Get the Test groups that apply to a particular site and service.
	 */
	public Hashtable getTestInfos(String site, String service) {
		// Parses TEST_GROUPS keys laid out like the EJB ones (first part, "::", service, "#",
		// member, ":", name) and maps each member to its names joined by commas. A key qualifies
		// when its first part is the site, or when GROUP_RELATIONSHIP lists the site for that
		// first part. In both cases its service part must equal service. With relationship "grp =
		// S1,S2", key "grp::svc#G1:t1" counts for site S1 and service svc.
		checkForUpdate();
		String[] vars = topoFilePtr.getVariables(TestGroups);
		if (vars == null || vars.length == 0)
			return null;

		Hashtable h = new Hashtable();
		String gName = null, other = null, sName = null, val = null;
		int index = 0;
		String sSearch = new StringBuffer().append(site).append(service).append("#").toString();
		for (int i = 0; i < vars.length; ++i) {
			index = vars[i].indexOf(':');
			if (index < 0)
				continue;
			gName = vars[i].substring(0, index);
			// Keeps the key's first part for the relationship lookup, because gName is reused
			// below.
			String SerName = gName;
			other = vars[i].substring(index + 1);
			index = other.indexOf(':');
			if (index < 0)
				continue;
			other = other.substring(index + 1);
			index = other.indexOf('#');
			if (index < 0)
				continue;
			sName = new StringBuffer().append(gName).append(other).toString();
			if (!sName.startsWith(sSearch) && !doesThisGroupApplyToThisTest(site, SerName))
				continue;
			
			// skip groups whose service does not match the requested service
			if(!other.substring(0,index).equals(service)){
				continue;
			}
			other = other.substring(index + 1);
			index = other.indexOf(':');
			if (index < 0)
				continue;
			gName = other.substring(0, index);
			val = other.substring(index + 1);
			other = (String) h.get(gName);
			if (other != null) {
				//means we already have something in this group field
				StringBuffer buf2 = new StringBuffer(512);
				synchronized (buf2) {
					buf2.append(other);
					buf2.append(",");
					buf2.append(val);				
				}
				h.put(gName, buf2.toString());
			} else if (val != null)
				h.put(gName, val);
		}
		return h;
	}
	
	/**
	 * True when the GROUP_RELATIONSHIP value for groupName, split on commas, holds site exactly.
	 * Tokens are not trimmed, so "S1, S2" does not match "S2".
	 */
	private boolean doesThisGroupApplyToThisTest(String site, String groupName){
		String test_related = topoFilePtr.getValue(groupRelationship,groupName);
		if(test_related == null || test_related.length() == 0){
			return false;
		}// list of all the tests to which this group applies
			StringTokenizer testList = new StringTokenizer(test_related, ",");
			while(testList.hasMoreTokens()){
				if(testList.nextToken().equals(site)){
					return true;
				}
			}
			return false;
	}
	
	/*
	 * Delete the Test groups that needs to be deleted.
	 */
	public void deleteTestInfos(String site, String service, String gName,
			String member, String action, String oper){
		
		// With action "empty" in any case, deletes TEST_GROUPS keys whose site and service equal
		// the arguments and whose member part equals member. Otherwise oper is a comma-separated
		// list of targets, and a key is considered for a target when its first part is that target
		// or GROUP_RELATIONSHIP lists the target for it. After saving, member is appended to the
		// EgTestInfo list and stored under "gName:service" for the site, or for each target in
		// oper.
		String[] vars = topoFilePtr.getVariables(TestGroups);
		if ((vars == null) || (vars.length == 0))
			return;
		String sName = null;
		String oName = null;
		String main = null;
		String other = null;
		int index = 0;
		String sSearch = new StringBuffer().append(site).append(service).toString();
		for (int i = 0; i < vars.length; ++i) {
			index = vars[i].indexOf('#');
			if (index < 0)
				continue;
			other = vars[i].substring(index + 1);
			main = vars[i].substring(0, index);
			index = main.indexOf(':');
			if (index < 0)
				continue;
			sName = main.substring(0, index);
			oName = main.substring(index + 1);
			index = oName.indexOf(':');
			if (index < 0)
				continue;
			oName = oName.substring(index + 1);
			if(action != null && action.equalsIgnoreCase("empty")){
				if (!new StringBuffer().append(sName).append(oName).toString().equals(sSearch))
					continue;
				index = other.indexOf(':');
				if (index < 0)
					continue;
				main = other.substring(0, index);
				if (main.equals(member))
					topoFilePtr.deleteValue(TestGroups, vars[i]);
			}else{
				StringTokenizer tok = new StringTokenizer(oper, ",");
				while(tok.hasMoreTokens()){
					String str = tok.nextToken();
					if(!(new StringBuffer().append(sName).append(oName).toString().equals(new StringBuffer().append(str).append(service).toString()) || doesThisGroupApplyToThisTest(str, sName)))
						continue;
					index = other.indexOf(':');
					if (index < 0)
						continue;
					other = other.substring(0, index);
					System.out.println("gp : "+other+":"+vars[i]);
					if (other.equals(member))
						topoFilePtr.deleteValue(TestGroups, vars[i]);
				}
			}
		}
		topoFilePtr.saveFile();
		EgTestInfo testinfo = new EgTestInfo(true);
		// In the target branch, l ends up holding the list read for the last target, and that same
		// list is written to every target.
		ArrayList l = new ArrayList();
		if(action != null && action.equalsIgnoreCase("empty"))
			l = testinfo.getTestInfo(site, service);
		else{
			StringTokenizer tok = new StringTokenizer(oper, ",");
			while(tok.hasMoreTokens()){
				String str = tok.nextToken();
				l = testinfo.getTestInfo(str,service);
			}
		}
		if((l != null) && (l.size() != 0)){
			String gN = null;
			String testgrouplist = "";
			for(int i=0; i< l.size(); i++){
				gN = (String)l.get(i);
				testgrouplist	=	testgrouplist + gN + ",";
			}
			testgrouplist = testgrouplist + member;
			if(action != null && action.equalsIgnoreCase("empty"))
				testinfo.setTestInfo(gName + ":" + service, site, testgrouplist);
			else{
				StringTokenizer tok = new StringTokenizer(oper, ",");
				while(tok.hasMoreTokens()){
					String str = tok.nextToken();
					testinfo.setTestInfo(gName + ":" + service, str, testgrouplist);
				}				
			}
		}else{
			if(action != null && action.equalsIgnoreCase("empty"))
				testinfo.setTestInfo(gName + ":" + service, site, member);
			else{
				StringTokenizer tok = new StringTokenizer(oper, ",");
				while(tok.hasMoreTokens()){
					String str = tok.nextToken();
					testinfo.setTestInfo(gName + ":" + service, str, member);
				}				
			}			
		}
	}
	
	//same function overloaded
	public void deleteTestInfos(String site, Vector serviceList, String gName, String member, String action, String oper){
		// Applies the single-service deletion to each service in serviceList, except that a key
		// matches the member by containing ":service#member:" anywhere. EgTestInfo is refreshed
		// before its lists are read, the calls pass true, and saveTestInfo runs once after all
		// services are handled.
		String[] vars = topoFilePtr.getVariables(TestGroups);
		if ((vars == null) || (vars.length == 0))
			return;
		String sName = null;
		String oName = null;
		String main = null;
		String other = null;
		int index = 0, i=0, j=0;
		int svclistsize = serviceList.size();
		String service = null;
		for (i=0;i<svclistsize;i++){
			service = (String)serviceList.get(i);
			String sSearch = new StringBuffer().append(site).append(service).toString();
			for (j = 0; j < vars.length; ++j){
				index = vars[j].indexOf('#');
				if (index < 0)
					continue;
				other = vars[j].substring(index + 1);
				main = vars[j].substring(0, index);
				index = main.indexOf(':');
				if (index < 0)
					continue;
				sName = main.substring(0, index);
				oName = main.substring(index + 1);
				index = oName.indexOf(':');
				if (index < 0)
					continue;
				oName = oName.substring(index + 1);
				if(action != null && action.equalsIgnoreCase("empty")){
					if (!new StringBuffer().append(sName).append(oName).toString().equals(sSearch))
						continue;
					// The surrounding colons keep member "G1" from matching "G12" and service
					// "svc" from matching "xsvc".
					if((vars[j].indexOf(":"+service+"#"+member+":"))>-1){
						topoFilePtr.deleteValue(TestGroups, vars[j]);
					}
				}else{
					StringTokenizer tok = new StringTokenizer(oper, ",");
					while(tok.hasMoreTokens()){
						String str = tok.nextToken();
						if(!(new StringBuffer().append(sName).append(oName).toString().equals(new StringBuffer().append(str).append(service).toString()) || doesThisGroupApplyToThisTest(str, sName)))
							continue;
						if((vars[j].indexOf(":"+service+"#"+member+":"))>-1){
								topoFilePtr.deleteValue(TestGroups, vars[j]);
						}
					}
				}
			}
		}
		
		topoFilePtr.saveFile();
		EgTestInfo testinfo = new EgTestInfo(true);
		ArrayList l = new ArrayList();
		testinfo.checkForUpdate();
		for(i=0;i<svclistsize;i++){
			 service = (String)serviceList.get(i);
			if(action != null && action.equalsIgnoreCase("empty"))
				l = testinfo.getTestInfo(site, service, true);
			else{
				StringTokenizer tok = new StringTokenizer(oper, ",");
				while(tok.hasMoreTokens()){
					String str = tok.nextToken();
					l = testinfo.getTestInfo(str,service, true);
				}
			}
			if((l != null) && (l.size() != 0)){
				String gN = null;
				String testgrouplist = "";
				for(j=0; j< l.size(); j++){
					gN = (String)l.get(j);
					testgrouplist	=	testgrouplist + gN + ",";
				}
				testgrouplist = testgrouplist + member;
				if(action != null && action.equalsIgnoreCase("empty"))
					testinfo.setTestInfo(gName + ":" + service, site, testgrouplist, true);
				else{
					StringTokenizer tok = new StringTokenizer(oper, ",");
					while(tok.hasMoreTokens()){
						String str = tok.nextToken();
						testinfo.setTestInfo(gName + ":" + service, str, testgrouplist, true);
					}				
				}
			}else{
				if(action != null && action.equalsIgnoreCase("empty"))
					testinfo.setTestInfo(gName + ":" + service, site, member, true);
				else{
					StringTokenizer tok = new StringTokenizer(oper, ",");
					while(tok.hasMoreTokens()){
						String str = tok.nextToken();
						testinfo.setTestInfo(gName + ":" + service, str, member, true);
					}				
				}			
			}
		}
		testinfo.saveTestInfo();
	}
	
	/*
	 * Add the Test groups that are to be added.
	 */
	public void addTestInfos(String site, String service, String gName, String member, String svcGrpType, String action, String oper){
		// Reads the current EgTestInfo list: for the site when action is "empty", otherwise for
		// the last target in oper. If member is in it, the list without member is stored under
		// "gName:service" for the site or for each target. Then one TEST_GROUPS key per distinct
		// entry of svcGrpType is written with value "managed". The key's first part is the site in
		// "empty" mode and the action string otherwise, a form getTestInfos accepts when
		// GROUP_RELATIONSHIP lists the site under it. action must be non-null, because it is
		// compared before any null check.
		EgTestInfo testinfo = new EgTestInfo(true);
		ArrayList l = new ArrayList();
		if(action.equalsIgnoreCase("empty"))
			l = testinfo.getTestInfo(site, service);
		else{
			StringTokenizer tok = new StringTokenizer(oper, ",");
			int nCount = tok.countTokens();
			for(int i=0; i<nCount; i++){
				String str = tok.nextToken();
				l = testinfo.getTestInfo(str,service);
			}
		}
		String testgrouplist = "";
		if (l != null && l.indexOf(member) >= 0){
			//member is already in some group, so delete him from there'
			String gp = null;
			for(int i=0; i<l.size(); i++){
				gp = (String)l.get(i);
				if(!gp.equals(member)){
					testgrouplist = testgrouplist + gp + ",";
				}
			}
			if(testgrouplist.length() != 0)
				testgrouplist = testgrouplist.substring(0, testgrouplist.length() - 1);
			if(action.equalsIgnoreCase("empty"))
				testinfo.setTestInfo(gName + ":" + service, site, testgrouplist);
			else{
				StringTokenizer tok = new StringTokenizer(oper, ",");
				int nCount = tok.countTokens();
				for(int i=0; i<nCount; i++){
					String str = tok.nextToken();
					testinfo.setTestInfo(gName + ":" + service, str, testgrouplist);
				}
			}
		}
		// Example: svcGrpType "t1, t2" with site S1, service svc, member G1 and action "empty"
		// writes "S1::svc#G1:t1" and "S1::svc#G1:t2".
		l = tokenizeInfo(svcGrpType);
		if ((l == null) || (l.size() == 0))
			return;
		for (int i = 0; i < l.size(); ++i){
			if(action != null && action.equalsIgnoreCase("empty"))
				topoFilePtr.setValue(TestGroups, new StringBuffer().append(site)
						.append("::").append(service).append("#").append(member)
						.append(":").append((String) l.get(i)).toString(), "managed");
			else
				topoFilePtr.setValue(TestGroups, new StringBuffer().append(action) //instead of site it comes action--correct
						.append("::").append(service).append("#").append(member)
						.append(":").append((String) l.get(i)).toString(), "managed");				
		}
		topoFilePtr.saveFile();
	}
	
	//another overloaded function
	public void addTestInfos(String site, Vector serviceList, String gName, String member, String svcGrpType, String action, String oper){
		// Repeats the single-service steps for each service in serviceList, skipping the key
		// writes for a service when svcGrpType is empty. The topology file and EgTestInfo are each
		// saved once, after the loop.
		ArrayList l = new ArrayList();
		EgTestInfo testinfo = new EgTestInfo(true);
		testinfo.checkForUpdate();
		int svclistsize = serviceList.size();
		for(int i=0;i<svclistsize;i++){
			String service = (String)serviceList.get(i);
			if(action.equalsIgnoreCase("empty"))
				l = testinfo.getTestInfo(site, service, true);
			else{
				StringTokenizer tok = new StringTokenizer(oper, ",");
				int nCount = tok.countTokens();
				for(int j=0; j<nCount; j++){
					String str = tok.nextToken();
					l = testinfo.getTestInfo(str,service, true);
				}
			}
			String testgrouplist = "";
			if (l != null && l.indexOf(member) >= 0){
				//member is already in some group, so delete him from there'
				String gp = null;
				for(int k=0; k<l.size(); k++){
					gp = (String)l.get(k);
					if(!gp.equals(member)){
						testgrouplist = testgrouplist + gp + ",";
					}
				}
				if(testgrouplist.length() != 0)
					testgrouplist = testgrouplist.substring(0, testgrouplist.length() - 1);
				if(action.equalsIgnoreCase("empty"))
					testinfo.setTestInfo(gName + ":" + service, site, testgrouplist, true);
				else{
					StringTokenizer tok = new StringTokenizer(oper, ",");
					int nCount = tok.countTokens();
					for(int m=0; m<nCount; m++){
						String str = tok.nextToken();
						testinfo.setTestInfo(gName + ":" + service, str, testgrouplist, true);
					}
				}
			}
			l = tokenizeInfo(svcGrpType);
			if ((l == null) || (l.size() == 0))
				continue;
			for (int j = 0; j < l.size(); ++j){
				if(action != null && action.equalsIgnoreCase("empty"))
					topoFilePtr.setValue(TestGroups, new StringBuffer().append(site)
							.append("::").append(service).append("#").append(member)
							.append(":").append((String) l.get(j)).toString(), "managed");
				else
					topoFilePtr.setValue(TestGroups, new StringBuffer().append(action) //instead of site it comes action--correct
							.append("::").append(service).append("#").append(member)
							.append(":").append((String) l.get(j)).toString(), "managed");				
			}
		}
		topoFilePtr.saveFile();
		testinfo.saveTestInfo();
	}
	/*
	 * Check whether the group exists for the given site and service.
	 */
	
	public boolean doesInfoGroupExist(String site, String service,	String gName){
		// Looks the name up among the EJB_GROUPS members from getEjbGroupNames, so it gives the
		// same answer as doesGroupExist.
		ArrayList names = getEjbGroupNames(site, service);
		if ((names == null) || (names.size() == 0))
			return false;
		if (names.indexOf(gName) >= 0)
			return true;
		return false;	
	}
	/*
	 * Check whether the component is a service (returns true) or a site (returns  false).
	 */
	
	public boolean isSiteService(String svcName){
		// A missing or empty SERVICE type counts as a service, as does "service" in any case; any
		// other type, such as "site", returns false.
		String type = topoFilePtr.getValue(svcSection,svcName);
		if((type == null) || (type.equals("")))
			return true;
		else if(type.equalsIgnoreCase("service"))
			return true;
		else
			return false;
	}
	/*
	 * Check whether the segment contains a web server component.
	 */
	
	public boolean isSiteSegment(String segName){
		// Scans the segment's keys unchanged (depth 2 leaves them as is) and returns true when any
		// key contains one of the four web-server type names below. An empty or missing segment
		// section gives false.
		Vector affectedVector = getAssociatesForSegment(segName,2);
		if (affectedVector == null)
			return false;
		for(int i = 0; i < affectedVector.size(); i++){
			String compName = (String)affectedVector.get(i);
			if(compName.indexOf("IIS_web_server")> -1) return true;
			else if(compName.indexOf("IIS_ssl_server")> -1) return true;
			else if(compName.indexOf("Ssl_web_server")> -1) return true;
			else if(compName.indexOf("Web_server")> -1) return true;
		}
		return false;
	}
	
	
	
	/**
	 * Builds a search string from the component type, each server value and the nick, then looks
	 * for a key starting with it in every segment section. With one server value the string keeps
	 * the type, for example "T:h1:n1". With several it starts with a colon, as in ":h1:n1", and
	 * segment keys are then compared from their first colon on, so any type matches. The first hit
	 * returns true; otherwise the result is false.
	 */
	public boolean isNickInTopology(String component, String[] serverVals, String nickAdditionalInfo){
		boolean nickExists = false; 
		int index = -1;
		boolean skipNickVerification = false;
		if(nickAdditionalInfo == null || nickAdditionalInfo.length() == 0)
			skipNickVerification = true;//validate only Server type - no nick name given
		String[] pSegments = getSegmentNames();
		if (topoFilePtr == null){
			topoFileName = new StringBuffer().append(EgConfigInfo.egMgrConfigDir)
			.append(EgConfigInfo.egTopologyConfigFile).toString();
			topoFilePtr = new IniFile(topoFileName);
		}
		if(!skipNickVerification && component.equals("Oracle_server")){ //additional info will come as AdditionalInfo:HOST1,HOST2
			if(nickAdditionalInfo == null)
				return false;
			index = nickAdditionalInfo.indexOf(":");
			if(index < 0)
				return false;
			StringTokenizer hosts = new StringTokenizer(nickAdditionalInfo.substring(index+1), ",");
			if(hosts.countTokens() ==0)
				return false;
			// Every server value is combined with every listed host, so two servers and two hosts
			// give four search strings.
			String[] hostname = new String[hosts.countTokens()];
			for(int j=0; j<hostname.length; j++){
				hostname[j] = hosts.nextToken();
			}
			String server = null;
			String dbname = nickAdditionalInfo.substring(0,index);//the nick name is the first part
			for(int i=0 ; i<serverVals.length; i++){
				for(int j=0; j<hostname.length; j++){
					StringBuffer buf = new StringBuffer(512);
					synchronized (buf) {
						if(serverVals.length == 1)
							buf.append(component);//with a single server value the component type is prefixed
						buf.append(":");
						buf.append(serverVals[i]);
						buf.append(":");
						buf.append(dbname);	
						buf.append(":");
						buf.append(hostname[j]);
					}
					server = buf.toString();
					for(int k=0;k<pSegments.length; k++){
						String[] vars = topoFilePtr.getVariables(pSegments[k]);
						for(int l=0; l<vars.length; l++){
							if(vars[l].indexOf(server) > -1){
								int pos = vars[l].indexOf(":");
								if(pos >= 0){
									String cName = vars[l];
									if(server.startsWith(":")){
										cName = cName.substring(pos); //if the component type is not given, compare without it, e.g. "server:HOST:NICK" becomes ":HOST:NICK"
									}
									if(cName.startsWith(server))//check only for start since a nick named "N1" can also be found inside another comp named as "N123" etc
										return true;										
								}
							}
						}
					}
				}
			}
		}else{
			for(int i=0 ; i<serverVals.length; i++){
				StringBuffer buf = new StringBuffer(512);
				synchronized (buf) {
					if(serverVals.length == 1)
						buf.append(component);
					buf.append(":");
					buf.append(serverVals[i]);
					buf.append(":");
					buf.append(nickAdditionalInfo);	
				}
				String server = buf.toString();
				for(int k=0;k<pSegments.length; k++){
					String[] vars = topoFilePtr.getVariables(pSegments[k]);
					for(int l=0; l<vars.length; l++){
						if(vars[l].indexOf(server) > -1){
							int pos = vars[l].indexOf(":");
							if(pos >= 0){
								String cName = vars[l];
								if(server.startsWith(":")){
									cName = cName.substring(pos); //if the component type is not given, compare without it
								}
								if(cName.startsWith(server))//check only for start since a nick named "N1" can also be found inside another comp named as "N123" etc
									return true;										
							}
						}
					}
				}
			}	
		}
		return nickExists;	
	}

	/**
	 * True when server appears in the mapping of at least one web site that SERVICE also marks as
	 * "site".
	 */
	public boolean isComponentMapsToSite(String server){
		String[] sites = getWebSitesForServer(server);
		if(sites == null || sites.length == 0)
			return false;
		ArrayList list = getAllSitesOnly();//all sites are listed here
		for(int i=0; i<sites.length; i++){
			if(list.indexOf(sites[i]) >= 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the SERVICE keys whose value is "site" in any case. Values are paired with keys by
	 * position, a missing position is skipped, and the result is never null.
	 */
	public ArrayList getAllSitesOnly(){
		ArrayList returnList = new ArrayList();
		String[] vars = topoFilePtr.getVariables(svcSection);
		Vector vals = topoFilePtr.getAllValues(svcSection);
		if ((vars == null) || (vars.length == 0) || (vals == null))
			return returnList;
		for (int i = 0; i < vars.length; ++i) {
			String val = null;
			try{
				val = (String)vals.get(i);
			}catch(Exception e){
				continue;
			}
			if(val.equalsIgnoreCase("site"))
				returnList.add(vars[i]);
		}
		return returnList;
	}
	/*
	 *function to get all the segment names in the topology file 
	 */

	public String[] getSegmentNames()
	{
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);

		// Segment names are the keys of TOPOLOGY_SEGMENTS; their values are not read.
		return topoFilePtr.getVariables("TOPOLOGY_SEGMENTS");
	}

	/*
	 * Function to get all the segments a component belongs to.
	 * return an String array of segments. if none found returns NULL
	 */

	public String[] getSegmentsForComponent(String componentName)
	{
		// For each segment name, looks for componentName among the keys of that segment's section;
		// a component listed in SEG_A and SEG_B gives ["SEG_A", "SEG_B"]. When nothing matches,
		// the result is the one-element array ["NULL"] rather than null, a marker that getSegment
		// and getSegmentServiceAssociation test for.
		String[] segmentArray = getSegmentNames();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<segmentArray.length;i++){
			String[] compInSegment = getAllServers(segmentArray[i]);
			for(int j=0; j<compInSegment.length; j++){
				if(compInSegment[j].equals(componentName))
					sb.append(segmentArray[i]+",");
			}
		}
		String list = sb.toString();
		if(list.endsWith(",")){
			list = list.substring(0,list.lastIndexOf(","));	
		}
		if(list.equals(""))
			list = "NULL";
		return getTokens(list,",");
	}
	
	/*Function to get all the segments a component belongs to.
	 *if none found returns "Independent_servers"
	 */
	
	public String[] getSegment(String compName, String owner, boolean include)
	{ String[] mapping = null;
	// With include set, turns the ["NULL"] marker into ["Independent_servers"]; with include false
	// the result is always null.
	if(include){	
	mapping = getSegment(compName,owner);
	if(mapping == null)
	return null;
	   if (mapping[0].equals("NULL"))
	               return new String[]{"Independent_servers"};
	return mapping;
	}
	return null;
	}
/*Function to get all the segments a component belongs to.
	 *return an String array of segments. if none found returns NULL
	 */

	public String[] getSegment(String compName, String owner)
	{
		// Searches with owner + ":" + compName, the layout of segment keys, so owner is the part
		// before the colon. Results are cached per key until checkForUpdate sees the file change.
		checkForUpdate();
		String key = new StringBuffer().append(owner).append(":").append(compName).toString();
		String[] mapping = (String[])compSegmentMap.get(key);
		if(mapping != null){
			return mapping;
		}
		mapping =  getSegmentsForComponent(key);
		if(mapping == null)
			return null;
		// The static section-name string serves as the lock for cache writes, so the lock is
		// shared by all instances.
		synchronized (webSiteMappingSection) {
			this.compSegmentMap.put(key, mapping);
		}
		return mapping;
	}
	
	
	/*
	 * Get all the Servers configured in particular segment.
	 * return String Array
	 */

	public String[] getAllServers(String segment) {
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String[] components = topoFilePtr.getVariables(segment);
		return components;
	}

	/*
	 * Function to get all the segments under a site.
	 * return a comma separated String
	 */
	public String  getSegmentsForSite(String siteName){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		// Returns the raw comma-separated segment list stored under "Web_site:"+site in
		// WEB_SITE_SEGMENTS.
		String segments = topoFilePtr.getValue("WEB_SITE_SEGMENTS", new StringBuffer().append("Web_site:").append(siteName).toString());
		return segments;
	}
	/*
	 * Function to get all the components disassociated for a site.
	 * return a comma separated String
	 */

	public String getDisassociatedComponents(String siteName){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		// Returns the raw LOGICAL_TOPOLOGY value for the site, the same entry
		// getNoncomponentsForWebSite splits.
		String compList = topoFilePtr.getValue("LOGICAL_TOPOLOGY",new StringBuffer().append("Web_site:").append(siteName).toString());
		return compList;
	}
	
	// expects Type:Name, returns the sites the component belongs to
	public ArrayList getSitesForComponent(String serverName){
		// The argument must contain a colon; "T:h1" is passed on as name "h1" and type "T".
		String cType = serverName.substring(0,serverName.indexOf(":"));
		return getSitesForComponent(serverName.substring(serverName.indexOf(":")+1),cType);
	}	

	// returns the sites the component belongs to
	public ArrayList getSitesForComponent(String serverName, String serverType){
		String type = serverName;//the type is appended to the key so that servers with identical names but different types are cached separately
		ArrayList segments = new ArrayList();
		checkForUpdate();
		
		// The cache key is "name:type", for example "h1:T", the same order getComponentsForSite
		// produces, so it can be looked up directly in each site's list.
		String key = new StringBuffer().append(type).append(':').append(serverType).toString();
		try{
			segments = (ArrayList)this.compSiteMap.get(key);
		}catch(Exception e){
		}			
		// Any cached list counts as a hit, even an empty one; the caller gets a clone, so the
		// cached list cannot be changed through it.
		if(segments != null && segments.size() >= 0){
			segments = (ArrayList)segments.clone();
			return segments;
		}
		// On a miss, each site's component list is fetched and the site is kept when the key is in
		// it; the result is cached even when empty.
		String[] webSites = getWebSites();
		if(webSites == null || webSites.length==0){
			segments = new ArrayList();
			synchronized (webSiteMappingSection) {
				this.compSiteMap.put(key, segments);
			}
			return segments;
		}
		segments = new ArrayList();
		for(int i=0;i<webSites.length;i++){
			Vector internalSegments = getComponentsForSite(webSites[i]);
			if(internalSegments == null || internalSegments.size() == 0){
				continue;
			}
			if(internalSegments.indexOf(key) >= 0){
				if(!segments.contains(webSites[i]))
					segments.add(webSites[i]);
			}
		}
		if(segments != null && segments.size() >= 0){
			synchronized (webSiteMappingSection) {
				this.compSiteMap.put(key, segments);
			}
		}
		segments = (ArrayList)segments.clone();
		return segments;
	}

	//return vector of servers under a site
	public Vector getComponentsForSite(String siteName){
		// Answers from the cache only when the cached Vector is non-empty, so an empty crawl is
		// repeated on every call. The cached Vector itself is returned and shared with later
		// callers; its entries are "name:type" from depth 3.
		checkForUpdate();
		Vector list =  (Vector)this.siteCompMap.get(siteName);
		if(list != null && list.size() > 0){
			return list;
		}
		list = getAssociatesForSite(siteName,3);
		if(list == null){
			list = null;
			return list;
		}
		synchronized (webSiteMappingSection) {
			this.siteCompMap.put(siteName, list);
		}
		return list;
	}

	/**
	 * Crawls at the requested depth without using or filling the cache.
	 */
	public Vector getComponentsForSite(String siteName, int depth){
		checkForUpdate();
		return getAssociatesForSite(siteName, depth);
	}
	
	// Get the complete list of components under a segment.
	// returns a vector of the following format NodeName:Servertype associations.
	public Vector getComponentsForSegment(String siteName){
		// A null segment gives null. Otherwise results are cached like getComponentsForSite, with
		// "name:type" entries taken from the segment section's keys.
		checkForUpdate();
		Vector list = null;
		if (siteName == null)
			return list;
		list = (Vector)this.segmentCompMap.get(siteName);
		if(list != null && list.size() > 0){
			return list;
		}
		list = getAssociatesForSegment(siteName,3);
		if(list == null){
			list = null;
			return list;
		}
		synchronized (webSiteMappingSection) {
			this.segmentCompMap.put(siteName, list);
		}
		return list;
	}

	public Vector getAssociatesForSite(String ServiceName){
		return getAssociatesForSite(ServiceName, 2);
	}
	
	// Crawl for the Associates.
	// Based on the flag (depth) value return different results.
	private Vector getAssociatesForSite(String ServiceName, int depth){
		// Builds a new crawler over the current handle on each call and asks it for the site's
		// associates. Each "a:b" item is then reshaped by depth: 0 keeps "a", 1 keeps "b", 3 gives
		// "b:a", and 2 or any other value leaves the item as is. For "T:h1", depth 3 gives "h1:T".
		// Items without a colon are kept unchanged. A missing crawler or a failed reflective call
		// gives an empty Vector.
		Vector list = new Vector();
		String type = "";
		if (EgCrawler == null)
			return list;
		try{
			Object[] arg1 = { topoFilePtr, new Boolean(false) };
			Class[] arg2 = { Class.forName("java.lang.String") };
			Object ptr = ctor.newInstance(arg1);
			Object[] callArgs = { ServiceName };
			list = (Vector)EgCrawler.getMethod("getAssociates", arg2).invoke(ptr, callArgs);
		}catch (Exception e){
			e.printStackTrace();
			return list;
		}
		for(int i = 0; i < list.size(); i++){
			String item = (String)list.get(i);
			int pos = item.indexOf(":");
			if(pos >= 0){
				if(depth == 0)
					item = item.substring(0,pos);
				else if(depth == 1)
					item = item.substring(pos+1,item.length());
				else if(depth == 3)
					item = new StringBuffer().append(item.substring(pos+1,item.length())).append(":").append(item.substring(0,pos)).toString();
				list.set(i, item);
			}
		}
		return list;
	}
	
	public Vector getAssociatesForSegment(String segmentName, int depth){
		Vector list = new Vector();
		// Applies the same reshaping as getAssociatesForSite to the segment section's keys, read
		// straight from the handle; "#Format:" lines are skipped and repeats dropped. Returns null
		// for an empty or missing section.
		String[] components = topoFilePtr.getVariables(segmentName);
		if ((components == null) || (components.length == 0))
			return null;

		for (int i = 0; i < components.length; i++) {
//			Ignore if the Config line starts with "#Format:"
			if(components[i].startsWith("#Format:"))
				continue;
			if(depth == 0)
				addUniqueData(list, components[i].substring(0, components[i].indexOf(":")));
			else if(depth == 1)
				addUniqueData(list, components[i].substring(components[i].indexOf(":")+1, components[i].length()));
			else if(depth == 3){
				String item = components[i].substring(components[i].indexOf(":")+1, components[i].length());
				item = new StringBuffer().append(item).append(":").append(components[i].substring(0, components[i].indexOf(":"))).toString();
				addUniqueData(list, item);
			}
			else
				addUniqueData(list, components[i]);
		}
		return list;
	}

	/**
	 * Uses a linear contains check, so each insertion scans the whole list.
	 */
	private void addUniqueData(Vector dependentList, Object list){
		if(!dependentList.contains(list)){
			dependentList.addElement(list);
		}
	}
	// Get the RHS dependents for the component mentioned depending on the section mentioned
	public ArrayList getRhsDependents(String component, ArrayList depMates, String section){
		// Skips checkForUpdate and appends to the caller's list, which doubles as the visited set:
		// components already in it are not walked again.
		getRhsDependentsOf(component, depMates, section);
		return depMates;
	}

	public ArrayList getRhsDependents(String component, String section){
		checkForUpdate();
		ArrayList depMates = new ArrayList();
		getRhsDependentsOf(component, depMates, section);
		return depMates;
	}

	// Get the LHS dependents for the component provided depending on the section mentioned
	public ArrayList getLhsDependents(String component, String section){
		// Returns direct dependents only, with no recursion: the keys of section whose value
		// contains "component:". An empty section gives an empty list.
		checkForUpdate();
		ArrayList leftDepMates = new ArrayList();
		String[] LHSs = getAllServers(section);
		if(LHSs.length == 0)
			return leftDepMates;
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		String target = component + ":";
		if(LHSs != null){
			for(int i=0; i<LHSs.length; i++){
				String depMate = topoFilePtr.getValue(section,LHSs[i]);
				if(depMate.indexOf(target) >= 0)
					leftDepMates.add(LHSs[i]);
			}
		}
		return leftDepMates;
	}

	// Get the Sites for a particular segment.
	public ArrayList getSitesForSegment(String segmentName){
		// Keeps a site when its WEB_SITE_SEGMENTS value contains the segment name as a substring.
		checkForUpdate();
		String[] siteList = getWebSites();
		ArrayList sitesInSegment = new ArrayList();
		if(siteList != null){
			for(int i=0; i < siteList.length; i++){
				String segments = topoFilePtr.getValue("WEB_SITE_SEGMENTS",new StringBuffer().append("Web_site:").append(siteList[i]).toString());
				if(segments.indexOf(segmentName) > -1)
					sitesInSegment.add(siteList[i]);
			}
		}
		return sitesInSegment;
	}
	
	// Get the Related Segments for a segment
	public TreeSet getRelatedSegmentsForSegment(String segmentName){
		// Returns a sorted set of the other segments that share at least one key with this
		// segment, found by looking each key up with getSegmentsForComponent. The segment itself
		// is removed.
		checkForUpdate();
		String[] components = getVariables(segmentName);
		TreeSet list = new TreeSet();
		if(components == null)
			return list;
		for(int j=0; j<components.length; j++){
			String[] segmentNames = getSegmentsForComponent(components[j]);
			if(segmentNames != null){
				list.addAll(Arrays.asList(segmentNames));
			}
		}
		list.remove(segmentName);
		return list;
	}
	
	// Get the Segments for a site.
	public ArrayList getSegmentsForSite(String siteName, boolean formatted){
		// Splits the site's WEB_SITE_SEGMENTS value on commas; a value without a comma becomes a
		// one-element list.
		checkForUpdate();
		String segmentNames = getSegmentsForSite(siteName);
		ArrayList segmentList = new ArrayList();
		if(segmentNames.indexOf(",") > -1){
			StringTokenizer st = new StringTokenizer(segmentNames, ",");
			while (st.hasMoreTokens()) {
				segmentList.add(st.nextToken());
			}
		}else
			segmentList.add(segmentNames);
		return segmentList;
	}
	
	/**
	 * Maps each node to the sorted set of labels it is connected to; labels take the forms
	 * "Service:site:NULL" and "Segment:seg:NULL". Keys are every discovered component, every
	 * segment label and every site label, plus the components in a site's "Independent_servers"
	 * section. The method needs discinfo, which only the one-argument constructor sets, and only
	 * for the manager entity.
	 */
	public Hashtable getSegmentServiceAssociation(){
		checkForUpdate();
		Hashtable matrixRelationMap = new Hashtable();
		String[] compTypeList = discinfo.getServerTypes();
		if(compTypeList != null){
			//adding the main components to the list which has site and segment associations
			for(int i=0; i<compTypeList.length; i++){
				String[] compList = discinfo.getAllServersOfType(compTypeList[i]);
				if(compList != null){
					for(int j=0; j<compList.length; j++){
						TreeSet list = new TreeSet();
						String[] segmentList = getSegmentsForComponent(compList[j]);
						ArrayList siteList = getSitesForComponent(compList[j]);
						if(siteList != null){
							for(int k=0; k< siteList.size(); k++){
								list.add(new StringBuffer().append("Service").append(":").append(siteList.get(k)).append(":NULL").toString());
							}
						}
						if(segmentList != null){
							for(int k=0; k<segmentList.length; k++){
								String segment = segmentList[k];
								// "NULL" and "Independent_servers" are markers rather than
								// segments, so they get no label and no expansion.
								if(segment.equals("NULL") || segment.equalsIgnoreCase("Independent_servers"))
									continue;
								list.add(new StringBuffer().append("Segment").append(":").append(segment).append(":NULL").toString());
								list.addAll(addAssociationsForSegment(segment));
							}
						}
						matrixRelationMap.put(compList[j],list);
					}
				}
			}
		}
		//adding the main segments to the list
		String[] segmentList = getSegmentNames();
		if(segmentList != null){
			for(int i=0; i<segmentList.length; i++){
				TreeSet list = new TreeSet();
				list.addAll(addAssociationsForSegment(segmentList[i]));
				matrixRelationMap.put(new StringBuffer().append("Segment").append(":").append(segmentList[i]).append(":NULL").toString(),list);
			}
		}
		//adding the main sites and independent services to the list.
		String[] sitesList = getWebSites();
		if(sitesList != null){
			for(int i=0; i<sitesList.length; i++){
				TreeSet list = new TreeSet();
				String segmentNames = getSegmentsForSite(sitesList[i]);
				if(segmentNames != null && !segmentNames.equals("NULL")){
					StringTokenizer st = new StringTokenizer(segmentNames, ",");
					while (st.hasMoreTokens()) {
						String segment = st.nextToken();
						if(!(segment.equals("NULL") || segment.equalsIgnoreCase("Independent_servers"))){
							list.add(new StringBuffer().append("Segment").append(":").append(segment).append(":NULL").toString());
							list.addAll(addAssociationsForSegment(segment));
						}
						// For a site using independent servers, each component listed in the
						// site+"_INDEPENDENT" section adds its own sites and segments to the
						// site's set. Each such component is mapped to that same set object, so
						// later additions to the site's set also show up under them.
						if(segment.equalsIgnoreCase("Independent_servers")){
							String[] independentServList = getVariables(new StringBuffer().append(sitesList[i]).append("_INDEPENDENT").toString());
							if(independentServList != null){
								for(int j=0; j<independentServList.length; j++){
									String[] segmentList2 = getSegmentsForComponent(independentServList[j]);
									ArrayList siteList = getSitesForComponent(independentServList[j]);
									if(siteList != null){
										for(int k=0; k< siteList.size(); k++){
											list.add(new StringBuffer().append("Service").append(":").append(siteList.get(k)).append(":NULL").toString());
										}
									}
									if(segmentList2 != null){
										for(int k=0; k<segmentList2.length; k++){
											String segment2 = segmentList2[k];
											if(segment2.equals("NULL") || segment2.equalsIgnoreCase("Independent_servers"))
												continue;
											list.add(new StringBuffer().append("Segment").append(":").append(segment2).append(":NULL").toString());
											list.addAll(addAssociationsForSegment(segment2));
										}
									}		
									matrixRelationMap.put(independentServList[j], list);								
								}
							}
						}
					}
					// A site is keyed only when its WEB_SITE_SEGMENTS value exists and is not
					// "NULL".
					matrixRelationMap.put(new StringBuffer().append("Service").append(":").append(sitesList[i]).append(":NULL").toString(),list);
				}
			}
		}
		return matrixRelationMap;
	}
	

	
	//get the connected items for the provided segment
	public TreeSet addAssociationsForSegment(String rootNode){
		// Starts from the segment and the segments sharing keys with it, then grows the set
		// through sites. Each queued site adds its label, and each of that site's segments not yet
		// labelled adds a label and queues the segment's sites. A segment is labelled only once,
		// which bounds the walk. For "NULL" or "Independent_servers" the start set stays empty,
		// and so does the result. The walk returns early when a site has no segment value or only
		// "NULL".
		checkForUpdate();
		TreeSet connectedList = new TreeSet();
		TreeSet relatedSegmentList = new TreeSet();
		if(rootNode.equals("NULL") || rootNode.equalsIgnoreCase("Independent_servers"));
		else{
			relatedSegmentList = getRelatedSegmentsForSegment(rootNode);
			relatedSegmentList.add(rootNode);
		}
		Iterator it = relatedSegmentList.iterator();
		String tempSeg = null;
		while(it.hasNext()) {
			tempSeg = (String)it.next();
			if(!(tempSeg.equals("NULL") || tempSeg.equalsIgnoreCase("Independent_servers")))
				connectedList.add(new StringBuffer().append("Segment").append(":").append(tempSeg).append(":NULL").toString());
			ArrayList relatedSitesList = getSitesForSegment(tempSeg);
			if(relatedSitesList == null)
				return connectedList;
			// relatedSitesList works as a queue: the head site is processed, newly found sites are
			// appended, and the head is removed at the end of each pass.
			while(relatedSitesList.size()>0){
				String tempSite = (String)relatedSitesList.get(0);
				connectedList.add(new StringBuffer().append("Service").append(":").append(tempSite).append(":NULL").toString());
				String segmentNames = getSegmentsForSite(tempSite);
				if(segmentNames == null || segmentNames.equals("NULL"))
					return connectedList;
				StringTokenizer st2 = new StringTokenizer(segmentNames, ",");
				while (st2.hasMoreTokens()) {
					String segment = st2.nextToken();
					if(connectedList.contains(new StringBuffer().append("Segment").append(":").append(segment).append(":NULL").toString())
							|| segment.equals("NULL") || segment.equalsIgnoreCase("Independent_servers"))
						continue;
					else{
						connectedList.add(new StringBuffer().append("Segment").append(":").append(segment).append(":NULL").toString());
						ArrayList tempSites = getSitesForSegment(segment);
						if(tempSites == null)
							return connectedList;
						for(int h=0; h<tempSites.size(); h++){
							String site = (String)tempSites.get(h);
							if(!relatedSitesList.contains(site))
								relatedSitesList.add(site);
						}
					}
				}
				relatedSitesList.remove(tempSite);
			}
			connectedList.addAll(relatedSitesList);
		}//while it has NEXT
		
		return connectedList;
	}
	
	//get the connected items for the provided service
	public TreeSet addAssociationsForService(String rootNode){
		// Labels the root with a lower-case "service" prefix, then adds each of the site's
		// segments and their associations. The site must have a WEB_SITE_SEGMENTS value, because
		// getTokens receives it directly.
		checkForUpdate();
		TreeSet connectedList = new TreeSet();
		if(rootNode.equals("NULL") || rootNode.equalsIgnoreCase("Independent_servers"));
		else{
			connectedList.add(new StringBuffer().append("service").append(":").append(rootNode).append(":NULL").toString());
		}
		String segmentNames = getSegmentsForSite(rootNode);
		String[] relatedSegments = getTokens(segmentNames,",");
		if(relatedSegments == null)
			return connectedList;
		for(int i=0; i<relatedSegments.length; i++){
			String segment = relatedSegments[i];
			connectedList.add(new StringBuffer().append("Segment").append(":").append(segment).append(":NULL").toString());
			connectedList.addAll(addAssociationsForSegment(segment));
		}
		return connectedList;
	}
	
	//get all elements type under a provided segment
	public TreeSet getAllElementsTypeUnderSegment(String rootNode){
		// Returns the distinct, sorted text before the first colon of each key in the segment
		// section, skipping keys that contain '#'; keys "T:h1" and "T:h2" give {"T"}.
		checkForUpdate();
		TreeSet vchildList = new TreeSet();
		String[] connectedList1 = getVariables(rootNode);
		for(int i=0; i<connectedList1.length; i++){
			String cnn = connectedList1[i];
			if(cnn.indexOf("#") > -1) continue;
			vchildList.add(cnn.substring(0, cnn.indexOf(":")));
		}
	return vchildList;
	}
	
	//get all elements type under a provided site or service
	public TreeSet getAllElementsTypeUnderService(String rootNode){
		// Same as the segment version, applied to the crawler's depth-2 items for the site.
		checkForUpdate();
		TreeSet vchildList = new TreeSet();
		Vector connectedList1 = getAssociatesForSite(rootNode,2);
		for(int i=0; i<connectedList1.size(); i++){
			String cnn = (String)connectedList1.get(i);
			if(cnn.indexOf("#") > -1) continue;
			vchildList.add(cnn.substring(0, cnn.indexOf(":")));
		}
		return vchildList;		
	}
	
	//get all elements type under all segments
	public TreeSet getAllElementsFromSegments(){
		// Returns the sorted union of the unchanged keys of every segment section.
		checkForUpdate();
		TreeSet allElements = new TreeSet(); 
		String[] segmentNames = getSegmentNames();
		for(int i=0;i<segmentNames.length;i++){
			Vector vchildList = getAssociatesForSegment(segmentNames[i],2);
			allElements.addAll(vchildList);
		}
		return allElements;		
	}
	//get all elements type under all services or sites
	public TreeSet getAllElementsFromServices(){
		// Returns the sorted union of the crawler's unchanged items for every site; a null site
		// list ends in an empty set through the caught exception.
		checkForUpdate();
		TreeSet allElements = new TreeSet(); 
		String[] serviceNames = getWebSites();
		try{
			for(int i=0;i<serviceNames.length;i++){
				Vector vchildList = getAssociatesForSite(serviceNames[i],2);
				allElements.addAll(vchildList);
			}
		}catch(NullPointerException e){
		}
		return allElements;
	}
	
	/**
	 * When isChecked is set, the given Vector itself is returned. Otherwise the servers starting
	 * with any selected service name are kept, grouped by service order, and a server matching two
	 * prefixes appears twice.
	 */
	public Vector getSiteServers(boolean isChecked, Vector selectedServices, Vector allServers){
		if(isChecked)
			return allServers;
		Vector selServers = new Vector();
		for(int i=0; i<selectedServices.size(); i++){
			String serv = (String)selectedServices.get(i);
			for(int j=0; j<allServers.size(); j++){
				String server = (String)allServers.get(j);
				if(server != null && server.startsWith(serv))
					selServers.add(server);	
			}
		}
		return selServers;
	}
	
	/**
	 * Splits line on any delim character and drops empty tokens; "a,,b" gives ["a", "b"] and an
	 * empty line gives an empty array.
	 */
	public static final String[] getTokens(String line, String delim){
		StringTokenizer st = new StringTokenizer(line,delim);
		int count = st.countTokens();
		String[] list = new String[count];
		for(int i=0; i<count;i++){
			list[i] = st.nextToken();
		}
		return list;
	}
	
	public String getSiteForAggregateSite(String aggregateSiteName){
		if (topoFilePtr == null)
			topoFilePtr = new IniFile(topoFileName);
		// Reads the value stored under the aggregate site name in AGG_SITE_MAP.
		return topoFilePtr.getValue(aggregateSiteMapping,aggregateSiteName);		
	}
	
	public static void main(String[] args) {
		// Prints the manager's full association map, which exercises discovery, segments and the
		// crawler together.
		EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("manager");
		System.out.println(topoInfo.getSegmentServiceAssociation());
	}
}
