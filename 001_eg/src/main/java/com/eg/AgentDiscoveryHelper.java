/*
 * Discovers the components on and around this agent host and the servers they depend on, by
 * running shell commands, registry queries and PowerShell scripts and parsing their text. The
 * five-argument constructor fills the static state the other methods read, shared by every
 * instance: agent IPs, type filters, gateway and DNS lists, running services, domain controllers
 * and the ipHostTable of IP-to-name pairs. The discovery methods return entries
 * "type:key:port=type,a,b,port,no", where a and b hold a name and an address in varying order, and
 * collect "A#B" dependency pairs. validateDependencyResults writes pairs whose two types are both
 * selected to eg_discover.ini.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import com.egurkha.util.EgUtilities;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.net.InetAddress;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;
import java.io.FileInputStream;
import java.util.Properties;
import java.net.URL;
import java.util.HashSet;

public class  AgentDiscoveryHelper {
	/**
	 * Loaded from agent/config/eg_agentTests.ini by both constructors; componentDiscover reads
	 * comma-separated Windows service names for WinDns_server and Windows_cluster from its
	 * COMPONENTS_WINDOWS_SERVICE_MAPPING section.
	 */
	IniFile agentsIni = null;
	/**
	 * Set by discoverVirtualComponents to agent/logs/eg_netscalermapping.ini; that method reads
	 * the file only when it exists.
	 */
	File netScalerini = null;
	/**
	 * Set by discoverVirtualComponents to agent/logs/eg_vcentermapping.ini, which is read with the
	 * same section rules as the file above.
	 */
	File vCenterini = null;
	private static final String subjectName = "DEPENDENCY_COMPONENTS";
	/**
	 * Static although the constructor assigns it through this, so the last five-argument
	 * construction decides the agent IPs for every instance. getXenServerVDIOutput builds one
	 * local web entry per element, and componentDiscover passes the array to the store-front
	 * lookup.
	 */
	private static String agentIpAddress[] = null;
	/**
	 * Lower-cased os.name; the Windows branches test it for a "win" or "microsoft" prefix or a
	 * "win" substring after the first character, and isWindows2008AndAbove scans its tokens for a
	 * year.
	 */
	String osName = null;

	/**
	 * Gateway addresses, appended to by the five-argument constructor from getGateways entries
	 * tagged GATEWAY; both discovery methods, getDetailsFromIni and getXenAppOutput read it to add
	 * Network_node dependencies.
	 */
	public static ArrayList gatewayList = new ArrayList();
	/**
	 * DNS server addresses from entries tagged DNS, appended to by the five-argument constructor;
	 * each yields a Dns_server entry on port 53 and dependency keys from web-site and XChange
	 * components.
	 */
	private static ArrayList dnsServerList = new ArrayList();
	/**
	 * Names of Windows services whose status column reads Running, replaced by the five-argument
	 * constructor on Windows; componentDiscover matches it against configured service names and
	 * against MSSQL and Oracle name prefixes.
	 */
	public static ArrayList runningWinServices = new ArrayList();
	/**
	 * Domain controller IPs from DomainNameDiscover, replaced on Windows by the five-argument
	 * constructor; getXenDesktop7PSDiscovery falls back to this list when its script names no
	 * directory servers.
	 */
	public static ArrayList domainIpList = new ArrayList();
	/**
	 * Port text used for every ActiveDirectory_server entry and dependency key, and passed to
	 * DomainNameDiscover.getDomainName.
	 */
	String searchDomainPort = "389";
	/**
	 * 0 until a Windows componentDiscover call has emitted the DNS, gateway and directory entries,
	 * then 1; the five-argument constructor resets it to 0, so on Windows those entries come out
	 * once per construction.
	 */
	private static int first = 0;
	/**
	 * Public switch read whenever a PowerShell script path is built; when true, each script is
	 * taken from bin/PSSignedScripts/lib instead of lib under the install directory.
	 */
	public static boolean isPSSignedScriptEnabled=false;
	
	/**
	 * Script paths for the credentialed run in getXenDesktop7PSDiscovery; XD7command1 is chosen
	 * when isPSSignedScriptEnabled is set. Both are built once, when the class loads, from the
	 * install directory.
	 */
	public static String XD7command = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/lib/XD7Discovery.ps1").toString();
	public static String XD7command1 = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/bin/PSSignedScripts/lib/XD7Discovery.ps1").toString();
	/**
	 * Launcher through which getXenDesktop7PSDiscovery and getPVSDiscovery run commands as a
	 * configured domain user, passing user, password and domain as its first three arguments.
	 */
	public static String eGRunAs = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/bin/eGRunAS.exe").toString();
	/**
	 * Resolved by the first five-argument construction and reused afterwards, since the
	 * constructor only resolves it while it is null; every agent IP maps to it in ipHostTable.
	 */
	public static String localHostName = null;
	/**
	 * IP-to-host-name table shared by all instances and exposed by getIpHostTable.
	 * addToIpHostTable and putIpHostTable keep the first value stored for a key, while the
	 * constructor's direct put calls overwrite.
	 */
	private static Hashtable ipHostTable = new Hashtable();
	/**
	 * Types chosen for dependency reporting; validateDependencyResults writes a pair only when
	 * both of its types are in this list, so a null list writes nothing.
	 */
	private static ArrayList selectedServerTypeList = null; 
	/**
	 * Types whose pairs are written only when lowPriorityDepedencyRequired is true; a pair counts
	 * as low priority if either of its two types is listed.
	 */
	private static ArrayList lowPriorityDependencyServerList = null;
	private static boolean lowPriorityDepedencyRequired = false;
	private static final String YES_STRING = "Yes";
	/**
	 * Separator between the tag and the address in each getGateways entry.
	 */
	private static final String COLON = ":";

	/**
	 * Set to true by componentDiscover and the four-argument discoverDependentComponents on
	 * Windows and never reset; getValidIpForGuest reads it to pick nfping and its reply format, so
	 * calling that method before either discovery call uses the fping form.
	 */
	public static boolean isWindows =  false; 


	/**
	 * Fills the shared static state the discovery methods read. On Windows it runs ipconfig /all,
	 * the services list and the domain controller search; elsewhere it runs netstat -rn. It then
	 * resolves names for DNS servers and domain controllers missing from ipHostTable and resets
	 * first.
	 */
	public AgentDiscoveryHelper(String dependentServers, String[] agentips ,ArrayList selectedServerTypeList,ArrayList lowPriorityDependencyServerList,boolean lowPriorityDepedencyRequired) {
		this.osName = System.getProperty("os.name").toLowerCase();

		// These four assignments go to static fields, so they overwrite the values every other
		// instance sees.
		this.agentIpAddress = agentips;
		this.selectedServerTypeList=selectedServerTypeList;
		this.lowPriorityDepedencyRequired= lowPriorityDepedencyRequired;
		this.lowPriorityDependencyServerList = lowPriorityDependencyServerList;
		agentsIni = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_agentTests.ini").toString());
		String gatewayCmd = null;
		// Runs only while localHostName is still null, so the first construction fixes the name.
		// getHostName() returns an empty string on failure, which leaves the agent IPs unmapped.
		if(localHostName == null){
			localHostName = getHostName();
			// A non-empty local name is needed before the first agent IP is reverse-resolved; when
			// both exist, the agent IP's name wins, and getHostName(String) gives the IP text
			// itself when that lookup fails.
			if(localHostName != null && localHostName.length() > 0 && agentIpAddress != null && agentIpAddress.length > 0){
				localHostName = getHostName(agentIpAddress[0]);
			}
			// Every agent IP maps to the same name, overwriting any earlier value; with agentips
			// null the table is left unchanged.
			if(localHostName != null && localHostName.length() > 0 && agentIpAddress != null){
				for(int i=0 ; i < agentIpAddress.length ; i++){
					this.ipHostTable.put(agentIpAddress[i], localHostName);
				}
			}
		}
		String gateways[];
		if (this.osName != null && this.osName.startsWith("win")
				|| this.osName.startsWith("microsoft") || this.osName.indexOf("win") > 0) {
			// ipconfig output yields both GATEWAY and DNS entries; the services list and the
			// domain controllers are gathered only on this branch.
			gatewayCmd = "ipconfig /all";
			gateways = getGateways(gatewayCmd);
			runningWinServices = getRunningWinServices();		
			// Replaces the static list rather than appending; the loop below resolves each
			// controller IP once, since IPs already in ipHostTable, such as agent IPs, keep their
			// existing name.
			domainIpList = new DomainNameDiscover().getDomainName(searchDomainPort);
			if(domainIpList != null && domainIpList.size() > 0){
				int size = domainIpList.size();
				for(int i=0 ; i < size ; i++){
					String ip = (String)domainIpList.get(i);
					if(!(ipHostTable.containsKey(ip))){
						String hostName = getHostName(ip);
						ipHostTable.put(ip,hostName);
					}
				}
			}
		} else {
			// netstat -rn yields GATEWAY entries only, so dnsServerList gains nothing on this
			// branch.
			gatewayCmd = "netstat -rn";
			gateways = getGateways(gatewayCmd);
		}

		// each entry has the form TYPE:address, with TYPE being DNS or GATEWAY
		if (gateways != null && gateways.length > 0) {
			for (int g = 0; g < gateways.length; g++) {
				String entry = gateways[g];
				// Splits at the first colon, so "DNS:x" gives tag DNS and address x; entries with
				// other tags are ignored. getGateways drops any address containing a colon, so the
				// rest of the entry is one address.
				String entryType = entry.substring(0, entry.indexOf(COLON));
				String address = entry.substring(entry.indexOf(COLON) + 1);

				if (entryType.equalsIgnoreCase("DNS")) {
					dnsServerList.add(address);
				} else if (entryType.equalsIgnoreCase("GATEWAY")) {
					gatewayList.add(address);
				}
			}
		}
		// Resolves each DNS server not already in ipHostTable; getHostName(String) stores the IP
		// itself when no name is found.
		int dnsSize = dnsServerList.size();
		for(int i=0 ; i < dnsSize ; i++){
			String ip = (String)dnsServerList.get(i);
			if(!(ipHostTable.containsKey(ip))){
				String hostName = getHostName(ip);
				ipHostTable.put(ip,hostName);
			}
		}
		// Resetting here makes the next Windows componentDiscover call emit the DNS, gateway and
		// directory entries again.
		first = 0;
	}

	/**
	 * Sets only osName and agentsIni; all static state, including the type filters used by
	 * validateDependencyResults, stays as the last five-argument construction left it.
	 */
	public AgentDiscoveryHelper() {
		this.osName = System.getProperty("os.name").toLowerCase();
		agentsIni = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_agentTests.ini").toString());
	}

	/**
	 * Returns discovery entries for componentName. On Windows the first call after construction
	 * adds DNS, gateway and directory entries, then farm entries reported by CitrixWebInterface
	 * and type-specific entries from web sites, farm queries, running services or shell commands.
	 * Dependency pairs built along the way are written by validateDependencyResults before
	 * discoverDependentComponents runs and its entries are appended. For address a, a DNS entry
	 * reads "Dns_server:a:53=Dns_server,a,a,53,no".
	 */
	public ArrayList componentDiscover(String componentName, String ipAddress, String host)
	{

		ArrayList componentsList = new ArrayList();
		// Maps dependency keys "typeA:addrA:portA#typeB:addrB:portB" to a type name that
		// validateDependencyResults checks against the selected list; a repeated key just replaces
		// the earlier value.
		Hashtable dependencyTable = new Hashtable();

		if (this.osName.startsWith("win") || this.osName.startsWith("microsoft") || this.osName.indexOf("win") > 0)
		{

			// Recorded here so that getValidIpForGuest builds nfping commands and parses nfping
			// replies.
			isWindows = true;

			// DNS servers, gateways and domain controllers are reported only once
			if (first == 0)
			{
				int k = 0;

				if (dnsServerList != null && dnsServerList.size() > 0)
				{
					for (k = 0; k < dnsServerList.size(); k++)
					{
						String dnsIpAddress = (String) dnsServerList.get(k);
						String dnsKeyNew = "Dns_server" + ":" + dnsIpAddress + ":" + "53";
						dnsKeyNew += "=";
						String componetId = "Dns_server" + "," + dnsIpAddress + "," + dnsIpAddress + ",";
						componetId += "53" + "," + "no";
						dnsKeyNew += componetId;
						componentsList.add(dnsKeyNew);
					}
				}
				if (gatewayList != null && gatewayList.size() > 0)
				{
					for (k = 0; k < gatewayList.size(); k++)
					{
						String gwipAddress = (String) gatewayList.get(k);
						// Gateway entries carry the text NULL in the port field, so gateway g
						// gives "Network_node:g:NULL=Network_node,g,g,NULL,no".
						String dnsKeyNew = "Network_node" + ":" + gwipAddress + ":" + "NULL";
						dnsKeyNew += "=";
						String componetId = "Network_node" + "," + gwipAddress + "," + gwipAddress
								+ ",";
						componetId += "NULL" + "," + "no";
						dnsKeyNew += componetId;
						componentsList.add(dnsKeyNew);
					}
				}
				if (domainIpList != null && domainIpList.size() > 0)
				{
					for (k = 0; k < domainIpList.size(); k++)
					{
						String domainIpAdress = (String) domainIpList.get(k);
						// Directory entries use searchDomainPort, so address a gives
						// "ActiveDirectory_server:a:389=ActiveDirectory_server,a,a,389,no".
						String dnsKeyNew = "ActiveDirectory_server" + ":" + domainIpAdress + ":" + this.searchDomainPort;
						dnsKeyNew += "=";
						String componetId = "ActiveDirectory_server" + "," + domainIpAdress
								+ "," + domainIpAdress + ",";
						componetId += this.searchDomainPort + "," + "no";
						dnsKeyNew += componetId;
						componentsList.add(dnsKeyNew);
					}
				}

				// Set only after all three lists are emitted; later calls skip this block until a
				// new five-argument construction resets it.
				first = 1;
			}



			// nfuse_port, isZdc and isDDC are read from this object after getXPFarmDetails has run
			// on it.
			CitrixWebInterface citrixWeb = new CitrixWebInterface();

			ArrayList citrixXPServers = citrixWeb.getXPFarmDetails();
			String cmdCitirxDiscover = "";

			int nfuse_port = citrixWeb.nfuse_port;
			boolean ZDC = citrixWeb.isZdc;
			boolean ddc = citrixWeb.isDDC;

			// A null or empty farm list skips every farm and store-front entry and key below.
			if (citrixXPServers != null && citrixXPServers.size() > 0)
			{

				int citrix_fport = 80;
				String parentComponent = "";
				String childComponent = "";
				Hashtable storeFrontMap = null;

				// isZdc selects the Citrix_XP_farm parent with the port from getICAPort; isDDC,
				// tested second, overrides it with the controller parent on port 80 and also
				// fetches store-front servers. With neither flag set, both type names stay empty
				// and the port stays 80.
				if (ZDC)
				{
					parentComponent = "Citrix_XP_farm";
					citrix_fport = getICAPort();
					childComponent = "Citrix_Nfuse_server";
				}
				if (ddc)
				{
					parentComponent = "Citrix_XcXenDesktop_server";
					citrix_fport = 80;
					childComponent = "Citrix_StoreFront_server";
					storeFrontMap = citrixWeb.getstoreFrontList(AgentDiscoveryHelper.agentIpAddress,
							AgentDiscoveryHelper.localHostName);
				}

				// Each agent IP becomes a child entry on nfuse_port, and for every farm server the
				// loop adds a parent entry and a child-to-parent dependency. With two agent IPs
				// the same parent entry is added twice, so the list can hold repeats.
				for (int i = 0; i < agentIpAddress.length; i++)
				{

					String curIpAddress = agentIpAddress[i];
					String npServerKey = childComponent + ":" + curIpAddress + ":" + nfuse_port;
					npServerKey += "=";
					String componentsEntry = childComponent + "," + curIpAddress + "," + curIpAddress + "," + nfuse_port
							+ ",no";
					npServerKey += componentsEntry;
					componentsList.add(npServerKey);



					// curIpAddress may be bracketed on the first pass of this loop and stays
					// bracketed for the remaining passes, since the test skips text that already
					// has both brackets.
					for (int k = 0; k < citrixXPServers.size(); k++)
					{
						String XPServerIp = (String) citrixXPServers.get(k);
						// Recorded before bracket wrapping, so ipHostTable is keyed by the bare
						// address; a null host makes addToIpHostTable resolve the name.
						addToIpHostTable(XPServerIp, null);

						// IPv6 addresses are enclosed in brackets
						if (! (curIpAddress.indexOf("[") > -1 && curIpAddress.indexOf("]") > -1) && curIpAddress.indexOf(":") > -1)
							curIpAddress = "[" + curIpAddress + "]";

						if (! (XPServerIp.indexOf("[") > -1 && XPServerIp.indexOf("]") > -1) && XPServerIp.indexOf(":") > -1)
							XPServerIp = "[" + XPServerIp + "]";

						// Dependency keys use the bracketed forms while the child entry above
						// keeps the bare agent address; with child C on port n and parent P on
						// port f, the key reads "C:cur:n#P:xp:f".
						String xpServerKey = parentComponent + ":" + XPServerIp + ":" + citrix_fport;
						xpServerKey += "=";
						String xpServerEntry = parentComponent + "," + XPServerIp + "," + XPServerIp + "," + citrix_fport
								+ ",no";
						xpServerKey += xpServerEntry;
						componentsList.add(xpServerKey);

						StringBuffer tempDep = new StringBuffer();
						tempDep.append(childComponent).append(":").append(curIpAddress).append(":").append(nfuse_port)
								.append("#");
						tempDep.append(parentComponent).append(":").append(XPServerIp).append(":").append(citrix_fport);
						// The value is the parent type, which validateDependencyResults tests
						// together with the type before the key's first colon.
						dependencyTable.put(tempDep.toString(), parentComponent);
					}

				}

				// Filled only on the controller path. Keys are store-front addresses and values
				// their host names, stored in ipHostTable as given; each store front then depends
				// on every farm server, like the agent IPs above.
				if (storeFrontMap != null && storeFrontMap.size() > 0)
				{

					Set set = storeFrontMap.keySet();
					Iterator iterator = set.iterator();
					while (iterator.hasNext())
					{
						String curipAddress = (String) iterator.next();
						addToIpHostTable(curipAddress, (String) storeFrontMap.get(curipAddress));
						String npServerKeyNew = childComponent + ":" + curipAddress + ":" + nfuse_port;
						npServerKeyNew += "=";
						String componentsEntry = childComponent + "," + curipAddress + "," + curipAddress + "," + nfuse_port
								+ ",no";
						npServerKeyNew += componentsEntry;
						componentsList.add(npServerKeyNew);
						// Bracketing happens inside this loop, so the store-front entry above is
						// built with the bare address.
						for (int k = 0; k < citrixXPServers.size(); k++)
						{
							String XPServerIp = (String) citrixXPServers.get(k);
							if (! (curipAddress.indexOf("[") > -1 && curipAddress.indexOf("]") > -1)
									&& curipAddress.indexOf(":") > -1)
								curipAddress = "[" + curipAddress + "]";

							if (! (XPServerIp.indexOf("[") > -1 && XPServerIp.indexOf("]") > -1)
									&& XPServerIp.indexOf(":") > -1)
								XPServerIp = "[" + XPServerIp + "]";
							StringBuffer tempDepNew = new StringBuffer();
							tempDepNew.append(childComponent).append(":").append(curipAddress).append(":").append(nfuse_port)
									.append("#");
							tempDepNew.append(parentComponent).append(":").append(XPServerIp).append(":")
									.append(citrix_fport);
							dependencyTable.put(tempDepNew.toString(), parentComponent);
						}

					}

				}

			}

			// Web-site discovery runs iis-identities.vbs through cscript. Each output line is
			// "name=plainSites^sslSites", where a site list holds comma-separated "host#port#x"
			// triples.
			if (componentName.equals("IIS_web_server") || componentName.equals("IIS_ssl_server"))
			{
				// executeWinCommands returns an empty list when the script fails, which skips the
				// whole block.
				cmdCitirxDiscover = "cscript.exe " + EgInstallInfo.getInstallDir() + "/lib/iis-identities.vbs";
				ArrayList iisList = this.executeWinCommands(cmdCitirxDiscover);

				if (iisList != null && iisList.size() > 0)
				{
					for (int k = 0; k < iisList.size(); k++)
					{
						// Lines without an equals sign after the first character are ignored.
						String iisEntry = (String) iisList.get(k);
						if (iisEntry != null && iisEntry.indexOf("=") > 0)
						{
							// the second "^" separated part lists the SSL sites
							String iisSiteEntry = iisEntry.substring(iisEntry.indexOf("=") + 1);
							StringTokenizer siteStTok = new StringTokenizer(iisSiteEntry, "^");
							int siteTokenCount = siteStTok.countTokens();
							// StringTokenizer skips empty tokens, so a line whose plain or SSL
							// part is empty yields one token and is skipped entirely.
							if (siteTokenCount == 2)
							{
								boolean sslSite = false;
								// The first part holds plain sites and the second SSL sites;
								// sslSite switches on when the loop reaches the second token.
								for (int st = 0; st < siteTokenCount; st++)
								{
									String iisSiteVal = null;
									if (st == 1)
									{
										sslSite = true;
									}
									iisSiteVal = siteStTok.nextToken();
									StringTokenizer iisComTok = new StringTokenizer(iisSiteVal, ",");
									while (iisComTok.hasMoreTokens())
									{
										String iisComEntry = iisComTok.nextToken();
										// Each site entry splits on #, so "h#443#x" gives host h
										// and port 443; entries without exactly three parts are
										// skipped and the third part is read and dropped.
										StringTokenizer tokenizer = new StringTokenizer(iisComEntry, "#");
										int noOfTokens = tokenizer.countTokens();
										if (noOfTokens == 3)
										{

											String hostAdd = tokenizer.nextToken();
											String hostPort = tokenizer.nextToken();
											tokenizer.nextToken();
											// A host token starting with All_U is replaced by the
											// host parameter.
											if (hostAdd.startsWith("All_U"))
											{
												hostAdd = host;
											}

											// componentTypeKey follows the part being read, so
											// dependency keys name the SSL type for SSL sites.
											String componentTypeKey = "IIS_web_server";

											// Entries are keyed by ipAddress and hostPort while
											// the second field carries hostAdd; for host h,
											// address a and port 443 an SSL site gives
											// "IIS_ssl_server:a:443=IIS_ssl_server,h,a,443,no".
											if (sslSite)
											{
												String sslKey = "IIS_ssl_server" + ":" + ipAddress + ":" + hostPort;
												sslKey += "=";

												String sslEntry = "IIS_ssl_server" + "," + hostAdd + "," + ipAddress + ",";
												sslEntry += hostPort + "," + "no";

												sslKey += sslEntry;

												componentsList.add(sslKey);

												componentTypeKey = "IIS_ssl_server";
											}
											else
											{
												String httpKey = "IIS_web_server" + ":" + ipAddress + ":" + hostPort;
												httpKey += "=";

												String httpEntry = "IIS_web_server" + "," + hostAdd + "," + ipAddress + ",";
												httpEntry += hostPort + "," + "no";

												httpKey += httpEntry;
												componentsList.add(httpKey);

											}

											// Every site depends on every DNS server at port 53;
											// the key uses hostAdd, bracketed when it is a bare
											// colon form.
											if (dnsServerList != null && dnsServerList.size() > 0)
											{
												for (int d = 0; d < dnsServerList.size(); d++)
												{

													String dnsIpAddress = (String) dnsServerList.get(d);
													if (! (hostAdd.indexOf("[") > -1 && hostAdd.indexOf("]") > -1)
															&& hostAdd.indexOf(":") > -1)
														hostAdd = "[" + hostAdd + "]";

													if (! (dnsIpAddress.indexOf("[") > -1 && dnsIpAddress.indexOf("]") > -1)
															&& dnsIpAddress.indexOf(":") > -1)
														dnsIpAddress = "[" + dnsIpAddress + "]";

													// Key form "IIS_web_server:h:80#Dns_server:d:53"
													// with value Dns_server.
													StringBuffer depSb = new StringBuffer();
													depSb.append(componentTypeKey).append(":").append(hostAdd).append(":")
															.append(hostPort).append("#");
													depSb.append("Dns_server").append(":").append(dnsIpAddress).append(":")
															.append(53);
													dependencyTable.put(depSb.toString(), "Dns_server");

												}

											}

											// Gateway pairs run the other way: the Network_node
											// key comes first and the site second, with the site
											// type as value, e.g.
											// "Network_node:g:NULL#IIS_web_server:h:80".
											if (gatewayList != null && gatewayList.size() > 0)
											{
												for (int gr = 0; gr < gatewayList.size(); gr++)
												{

													String gwIpAddress = (String) gatewayList.get(gr);

													if (! (gwIpAddress.indexOf("[") > -1 && gwIpAddress.indexOf("]") > -1)
															&& gwIpAddress.indexOf(":") > -1)
														gwIpAddress = "[" + gwIpAddress + "]";

													if (! (hostAdd.indexOf("[") > -1 && hostAdd.indexOf("]") > -1)
															&& hostAdd.indexOf(":") > -1)
														hostAdd = "[" + hostAdd + "]";

													StringBuffer depSb = new StringBuffer();
													depSb.append("Network_node").append(":").append(gwIpAddress).append(":")
															.append("NULL").append("#");
													depSb.append(componentTypeKey).append(":").append(hostAdd).append(":")
															.append(hostPort);

													dependencyTable.put(depSb.toString(), componentTypeKey);

												}
											}

										}

									}

								}
							}

						}

					}
				}

			}
			else if (componentName.equals("Citrix_server"))
			{
				// getQueryFarmOutput returns lists under Citrix_server and Citrix_XP_farm; both
				// locals start empty, so a missing key simply skips its loop.
				Hashtable farmDetails = this.getQueryFarmOutput();

				if (farmDetails != null && farmDetails.size() > 0)
				{
					// One port from getICAPort is used for every farm and server entry and key
					// built below.
					int Port = getICAPort();

					ArrayList citrixServers = new ArrayList();
					ArrayList xpServers = new ArrayList();
					if (farmDetails.containsKey("Citrix_server"))
					{
						citrixServers = (ArrayList) farmDetails.get("Citrix_server");
					}
					if (farmDetails.containsKey("Citrix_XP_farm"))
					{
						xpServers = (ArrayList) farmDetails.get("Citrix_XP_farm");
					}

					for (int f = 0; f < xpServers.size(); f++)
					{
						String xpServer = (String) xpServers.get(f);
						addToIpHostTable(xpServer, null);

						// A farm server listed under this machine's host name, compared ignoring
						// case, is entered with ipAddress as its address and its listed name in
						// the second field.
						String xpNewIpAdd = xpServer;
						if (xpServer.equalsIgnoreCase(host))
						{
							xpNewIpAdd = ipAddress;
						}

						String componentKey = "Citrix_XP_farm" + ":" + xpNewIpAdd + ":" + Port;
						componentKey += "=";
						String componentVal = "Citrix_XP_farm" + "," + xpServer + "," + xpNewIpAdd + "," + Port + "," + "no";
						componentKey += componentVal;

						componentsList.add(componentKey);
						// Every farm server depends on every listed server on the same port, and
						// each listed server also receives a pair from every gateway.
						for (int d = 0; d < citrixServers.size(); d++)
						{
							String dependServerIp = (String) citrixServers.get(d);
							addToIpHostTable(dependServerIp, null);

							if (! (xpServer.indexOf("[") > -1 && xpServer.indexOf("]") > -1) && xpServer.indexOf(":") > -1)
								xpServer = "[" + xpServer + "]";

							if (! (dependServerIp.indexOf("[") > -1 && dependServerIp.indexOf("]") > -1)
									&& dependServerIp.indexOf(":") > -1)
								dependServerIp = "[" + dependServerIp + "]";

							StringBuffer dependItem = new StringBuffer();
							dependItem.append("Citrix_XP_farm").append(":").append(xpServer).append(":").append(Port)
									.append("#");
							dependItem.append("Citrix_server").append(":").append(dependServerIp).append(":").append(Port);

							dependencyTable.put(dependItem.toString(), "Citrix_server");

							if (gatewayList != null && gatewayList.size() > 0)
							{
								for (int gr = 0; gr < gatewayList.size(); gr++)
								{

									String gwIpAddress = (String) gatewayList.get(gr);

									if (! (gwIpAddress.indexOf("[") > -1 && gwIpAddress.indexOf("]") > -1)
											&& gwIpAddress.indexOf(":") > -1)
										gwIpAddress = "[" + gwIpAddress + "]";

									if (! (dependServerIp.indexOf("[") > -1 && dependServerIp.indexOf("]") > -1)
											&& dependServerIp.indexOf(":") > -1)
										dependServerIp = "[" + dependServerIp + "]";

									StringBuffer depSb = new StringBuffer();
									depSb.append("Network_node").append(":").append(gwIpAddress).append(":").append("NULL")
											.append("#");
									depSb.append("Citrix_XP_farm").append(":").append(dependServerIp).append(":").append(Port);
									dependencyTable.put(depSb.toString(), "Citrix_XP_farm");

								}
							}

						}

						// Directory pairs are added once per farm server, after the inner loop may
						// have bracketed xpServer.
						if (domainIpList != null && domainIpList.size() > 0)
						{
							for (int gr = 0; gr < domainIpList.size(); gr++)
							{

								String gwIpAddress = (String) domainIpList.get(gr);

								if (! (xpServer.indexOf("[") > -1 && xpServer.indexOf("]") > -1) && xpServer.indexOf(":") > -1)
									xpServer = "[" + xpServer + "]";

								if (! (gwIpAddress.indexOf("[") > -1 && gwIpAddress.indexOf("]") > -1)
										&& gwIpAddress.indexOf(":") > -1)
									gwIpAddress = "[" + gwIpAddress + "]";

								StringBuffer depSb = new StringBuffer();
								depSb.append("Citrix_XP_farm").append(":").append(xpServer).append(":").append(Port)
										.append("#");
								depSb.append("ActiveDirectory_server").append(":").append(gwIpAddress).append(":")
										.append(this.searchDomainPort);
								dependencyTable.put(depSb.toString(), "ActiveDirectory_server");

							}
						}

					}

					// Entries for all listed servers, with the same name-to-ipAddress swap as for
					// farm servers, plus a pair from every gateway to each server.
					for (int c = 0; c < citrixServers.size(); c++)
					{
						String curCSServerip = (String) citrixServers.get(c);
						String citrixServerIpAddress = curCSServerip;
						if (curCSServerip.equalsIgnoreCase(host))
						{
							citrixServerIpAddress = ipAddress;
						}

						String componentKey = "Citrix_server" + ":" + citrixServerIpAddress + ":" + Port;
						componentKey += "=";
						String componentVal = "Citrix_server" + "," + curCSServerip + "," + citrixServerIpAddress + ","
								+ Port + "," + "no";
						componentKey += componentVal;

						componentsList.add(componentKey);


						if (gatewayList != null && gatewayList.size() > 0)
						{
							for (int gr = 0; gr < gatewayList.size(); gr++)
							{

								String gwIpAddress = (String) gatewayList.get(gr);

								if (! (gwIpAddress.indexOf("[") > -1 && gwIpAddress.indexOf("]") > -1)
										&& gwIpAddress.indexOf(":") > -1)
									gwIpAddress = "[" + gwIpAddress + "]";

								if (! (citrixServerIpAddress.indexOf("[") > -1 && citrixServerIpAddress.indexOf("]") > -1)
										&& citrixServerIpAddress.indexOf(":") > -1)
									citrixServerIpAddress = "[" + citrixServerIpAddress + "]";

								StringBuffer depSb = new StringBuffer();
								depSb.append("Network_node").append(":").append(gwIpAddress).append(":").append("NULL")
										.append("#");
								depSb.append("Citrix_server").append(":").append(citrixServerIpAddress).append(":")
										.append(Port);
								dependencyTable.put(depSb.toString(), "Citrix_server");

							}
						}

					}

				}
			}
			else if (componentName.equals("Windows_server"))
			{

				// Windows_server discovery derives extra components from running services and from
				// net share output.
				String port = "53";

				// The mapping value is a comma-separated list of service names; each one found
				// running adds a WinDns_server entry on port 53.
				String windowsDns = this.agentsIni.getValue("COMPONENTS_WINDOWS_SERVICE_MAPPING", "WinDns_server");

				StringTokenizer st = new StringTokenizer(windowsDns, ",");
				while (st.hasMoreTokens())
				{
					String windowsService = st.nextToken();
					if (runningWinServices.contains(windowsService))
					{
						String windowsKey = "WinDns_server" + ":" + ipAddress + ":" + port;
						windowsKey += "=";
						String windowsVal = "WinDns_server" + "," + host + "," + ipAddress + "," + port + "," + "no";
						windowsKey += windowsVal;

						componentsList.add(windowsKey);
					}
				}

				// net share lists shared folders; only the number of output lines is used.
				String shareInfo = "net share";
				ArrayList shareList = this.executeWinCommands(shareInfo);
				int shareSize = 0;
				if (shareList != null)
				{
					shareSize = shareList.size();
				}
				// An MS_file_server entry is added only when net share prints more than seven
				// lines; shareList is never null because executeWinCommands returns an empty list
				// on failure.
				if ((shareList != null) && (shareSize > 7))
				{
					port = "NULL";
					String iisKey = "MS_file_server" + ":" + ipAddress + ":" + port;
					iisKey += "=";
					String iisVal = "MS_file_server" + "," + host + "," + ipAddress + "," + port + "," + "no";
					iisKey += iisVal;
					componentsList.add(iisKey);
				}
				// Cluster detection works like the DNS mapping above but with the port text NULL.
				String windowsCLuster = this.agentsIni.getValue("COMPONENTS_WINDOWS_SERVICE_MAPPING", "Windows_cluster");
				port = "NULL";
				StringTokenizer sk = new StringTokenizer(windowsCLuster, ",");
				while (sk.hasMoreTokens())
				{
					String clusterService = sk.nextToken();
					if (runningWinServices.contains(clusterService))
					{
						String clusterKey = "Windows_cluster" + ":" + ipAddress + ":" + port;
						clusterKey += "=";
						String clusterVal = "Windows_cluster" + "," + host + "," + ipAddress + "," + port + "," + "no";
						clusterKey += clusterVal;
						componentsList.add(clusterKey);

					}
				}


				port = "1433";

				ArrayList uniqueInstances = new ArrayList();
				for (int r = 0; r < runningWinServices.size(); r++)
				{
					String newService = (String) runningWinServices.get(r);
					// Counts engine services: names starting MSSQL, minus those containing
					// ADHelper, OLAPService or Agent. A named instance "MSSQL$NAME" contributes
					// NAME and the default service MSSQLSERVER contributes itself; other matches
					// add nothing.
					if (newService.startsWith("MSSQL") && newService.indexOf("ADHelper") < 0
							&& newService.indexOf("OLAPService") < 0 && newService.indexOf("Agent") < 0)
					{
						String instanceName = null;
						if (newService.indexOf("$") > 0)
						{
							instanceName = newService.substring(newService.indexOf("$") + 1);
							uniqueInstances.add(instanceName);
						}
						else if (newService.equalsIgnoreCase("MSSQLSERVER"))
						{
							uniqueInstances.add(newService);
						}

					}
				}


				// Any number of instances yields a single MS_sql_server entry on port 1433.
				if (uniqueInstances != null && uniqueInstances.size() > 0)
				{
					String sqlKey = "MS_sql_server" + ":" + ipAddress + ":" + port;
					sqlKey += "=";
					String sqlVal = "MS_sql_server" + "," + host + "," + ipAddress + "," + port + "," + "no";
					sqlKey += sqlVal;
					componentsList.add(sqlKey);
				}

			}

			else if (componentName.equals("Oracle_server"))
			{
				// Only services whose names start with Oracle are classified, all on port 1521
				// except the HTTP case.
				String port = "1521";

				for (int k = 0; k < runningWinServices.size(); k++)
				{
					String service = (String) runningWinServices.get(k);

					if (service != null && service.startsWith("Oracle"))
					{
						if (service.startsWith("OracleService"))
						{
							// The SID is the text after OracleService, so "OracleServiceORCL"
							// gives ORCL, appended as a sixth field after no.
							String sidInfo = service.substring(service.indexOf("OracleService")
									+ "OracleService".length());

							String oraService = "Oracle_server" + ":" + ipAddress + ":" + port;
							oraService += "=";
							String oraVal = "Oracle_server" + "," + host + "," + ipAddress + "," + port + "," + "no,"
									+ sidInfo;
							oraService += oraVal;
							componentsList.add(oraService);


						}
						else if (service.indexOf("CMService") > 0)
						{
							// A service containing CMService becomes an Oracle_cluster_service
							// entry on the same port.
							String oraService = "Oracle_cluster_service" + ":" + ipAddress + ":" + port;
							oraService += "=";
							String oraVal = "Oracle_cluster_service" + "," + host + "," + ipAddress + "," + port + ","
									+ "no";
							oraService += oraVal;
							componentsList.add(oraService);

						}
						else if (service.indexOf("HTTP") > 0 || service.indexOf("DBCosole") > 0)
						{
							// Services containing HTTP or DBCosole give an Ora_Http_server entry
							// on the fixed port 7777.
							String httpPort = "7777";
							String oraService = "Ora_Http_server" + ":" + ipAddress + ":" + httpPort;
							oraService += "=";
							String oraVal = "Ora_Http_server" + "," + host + "," + ipAddress + "," + httpPort + "," + "no";
							oraService += oraVal;
							componentsList.add(oraService);

						}
					}

				}
			}
		}
		else
		{
			if (componentName.equals("Network_node"))
			{
				// Off Windows, Network_node entries come straight from netstat -rn; only GATEWAY
				// entries are used, and isWindows is not set on this branch.
				String gatewayCmds = "netstat -rn";
				String[] gwList = this.getGateways(gatewayCmds);
				if (gwList != null && gwList.length > 0)
				{
					for (int k = 0; k < gwList.length; k++)
					{
						String curGateway = gwList[k];
						// Entries are "GATEWAY:address"; the tag is compared ignoring case.
						String title = curGateway.substring(0, curGateway.indexOf(":"));
						String ipAddr = curGateway.substring(curGateway.indexOf(":") + 1);
						if (title.equalsIgnoreCase("GATEWAY"))
						{
							String component = "Network_node" + ":" + ipAddr + ":" + "NULL";
							String componentEntry = "Network_node" + "," + ipAddr + "," + ipAddr + ",";
							componentEntry += "NULL" + "," + "no";
							component += "=" + componentEntry;
							componentsList.add(component);
						}
					}
				}
			}
			else if (componentName.equals("Oracle_server"))
			{
				// Takes the third underscore-separated field of each matching ps line as a SID;
				// for a line ending in x_pmon_SID, the fields before are the line up to x and
				// pmon, so SID is returned. Each SID line adds one entry on port 1521 with the SID
				// as sixth field.
				String cmd = "ps -ef | grep \"pmon\" | grep -v grep | cut -f 3 -d_";
				EgUtilities egUtility = EgUtilities.createInstance();
				ArrayList sidList = egUtility.getCommandOutputLines(cmd);
				String port = "1521";

				for (int k = 0; k < sidList.size(); k++)
				{
					String sidVal = (String) sidList.get(k);
					String component = "Oracle_server" + ":" + ipAddress + ":" + port;
					component += "=";
					component += "Oracle_server" + "," + host + "," + ipAddress + ",";
					component += port + "," + "no," + sidVal;
					componentsList.add(component);


				}
			}
		}

		// Dependency pairs are written before dependent discovery runs, and that discovery's
		// entries are appended after this method's own.
		validateDependencyResults(dependencyTable);
		ArrayList depList = discoverDependentComponents(componentName, ipAddress, host, true);
		componentsList.addAll(depList);
		return componentsList;
	}

	/**
	 * Filters a dependency table and writes accepted pairs to the DEPENDENCY_COMPONENTS section of
	 * agent/config/eg_discover.ini, saving once after the loop. A null or empty table touches no
	 * file.
	 */
	private	void validateDependencyResults(Hashtable dependencyFinalResults){
		if ((dependencyFinalResults != null)&&(dependencyFinalResults.size() > 0)){
			IniFile agentDiscoveryFile	=	new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_discover.ini",true);
			Set	dependencyServers	=	dependencyFinalResults.keySet();
			Iterator dependcyServerIterator	=	dependencyServers.iterator();
			String	dependencyServer			=	"",serverType	=	"",dependencyValue	=	"";
			int	index	=	0;

			while(dependcyServerIterator.hasNext()){
				boolean serverTypeSelected	=	false;
				boolean isLowPriority		=	false;
				dependencyServer	=	(String)dependcyServerIterator.next();
				dependencyValue		=	(String)dependencyFinalResults.get(dependencyServer);
				// Values that are full keys, such as "VMware_View_server:h:443" from the View
				// branch, are cut to the type before the first colon.
				if((dependencyValue != null)&&(dependencyValue.indexOf(":")>0)){
					dependencyValue		=	dependencyValue.substring(0,dependencyValue.indexOf(":"));
				}
				// The first type of the pair is the text before the key's first colon, so
				// "Network_node:g:NULL#Dns_server:d:53" gives Network_node.
				index		=	dependencyServer.indexOf(":");
				serverType	=	dependencyServer.substring(0,index);
				// Both types must be selected; a null selection list rejects every pair.
				if((selectedServerTypeList != null)&&(selectedServerTypeList.contains(serverType))&&(selectedServerTypeList.contains(dependencyValue)))
					serverTypeSelected=true;
				// A selected pair counts as low priority when either type is in the low-priority
				// list, and is then written only if lowPriorityDepedencyRequired is true.
				if(serverTypeSelected){
					if((lowPriorityDependencyServerList != null)&&(lowPriorityDependencyServerList.contains(serverType))){
						isLowPriority=true;
					}
					else if((lowPriorityDependencyServerList != null)&&(lowPriorityDependencyServerList.contains(dependencyValue))){
						isLowPriority=true;
					}					
					boolean add	=	 false;
					if(isLowPriority){
						if(lowPriorityDepedencyRequired)
							add	=	true;
					}
					else
						add	=	true;
					
					if(add){
						// Oracle dependencies carry their SID after the "S~i~D" marker
						if((dependencyValue.equals("Oracle_server"))&&(dependencyServer.indexOf("S~i~D") > 0)){
							// The marker is five characters long, so
							// "A:a:1#Oracle_server:h:1521S~i~DORCL" is written with key
							// "A:a:1#Oracle_server:h:1521" and value ORCL.
							agentDiscoveryFile.setValue("DEPENDENCY_COMPONENTS", dependencyServer.substring(0, dependencyServer.indexOf("S~i~D")),dependencyServer.substring(dependencyServer.indexOf("S~i~D")+5));
						}else{
							// All other accepted pairs are written with the value Yes.
							agentDiscoveryFile.setValue("DEPENDENCY_COMPONENTS", dependencyServer,"Yes");
						}
					}
				}
			}
			// Saved even when no pair was accepted.
			agentDiscoveryFile.saveFile();
		}
	}

	/**
	 * Re-reads components listed in agent/logs/eg_agentdiscover.ini under a fixed set of subjects
	 * and records a pair from every known gateway to each of them. gatewayList is filled only by
	 * the five-argument constructor, so nothing is written when it is empty.
	 */
	public	void getDetailsFromIni(){
		IniFile iniFile	=	new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentdiscover.ini");
		String[] subjects	=	iniFile.getSubjects();
		List	subjectsList	=	Arrays.asList(subjects);
		ArrayList	subjectsArrayList	=	new ArrayList(subjectsList);
		String[] linesUnderSubjectArray;
		String	linesUnderSubject	=	"";
		String	gatewayAddress	=	"";
		// Subjects that may appear in the file; only those present in it are read.
		ArrayList	searchSubjectList	=	new ArrayList();
		searchSubjectList.add("Terminal_server");
		searchSubjectList.add("Tomcat_server");
		searchSubjectList.add("Apache_web_server");
		searchSubjectList.add("WebLogic_server");
		searchSubjectList.add("IIS_web_server");
		searchSubjectList.add("JRun_server");
		searchSubjectList.add("Citrix_Nfuse_server");
		searchSubjectList.add("Xen_desktop_server");
		searchSubjectList.add("Xen_virtual_server");
		searchSubjectList.add("Citrix_XenDesktop_server");
		
		searchSubjectList.add("Sun1_App_server");
		searchSubjectList.add("Ssl_web_server");		
	
		

		Hashtable	finalResult	=	new	Hashtable();
		for(int i	=	0; i < searchSubjectList.size(); i++){
			if(subjectsArrayList.contains(searchSubjectList.get(i))){
				linesUnderSubjectArray	=	iniFile.getLinesUnderSubject((String)searchSubjectList.get(i));
				for(int j	=	0; j < linesUnderSubjectArray.length; j++){
					linesUnderSubject	=	linesUnderSubjectArray[j];
					// The text after the first equals sign is consumed three comma-separated
					// tokens at a time, as instance name, address and port.
					String tempLine	=	linesUnderSubject.substring(linesUnderSubject.indexOf("=")+1);
					StringTokenizer st	=	new StringTokenizer(tempLine,",");
					while(st.hasMoreTokens()){
						String instanceName	=	st.nextToken();
						String ip	=	st.nextToken();
						String port = st.nextToken();
						// Each gateway gives "Network_node:g:NULL#Subject:ip:port" with the
						// subject as value; ip is bracketed once and then kept.
						if((gatewayList != null)&&(gatewayList.size() > 0)){
							for(int m=0;m<gatewayList.size();m++){
								gatewayAddress	=	(String)gatewayList.get(m);
								// IPv6 addresses are wrapped in brackets
								if(((ip.indexOf("[")<=-1) || (ip.indexOf("]")<=-1))&& (ip.indexOf(":")>-1))
								{
									ip="["+ip+"]";
								}
								if(((gatewayAddress.indexOf("[")<=-1) || (gatewayAddress.indexOf("]")<=-1))&& (gatewayAddress.indexOf(":")>-1))
								{
									gatewayAddress="["+gatewayAddress+"]";
								}
							StringBuffer keyBuffer	=	new	StringBuffer();
							keyBuffer.append("Network_node").append(":").append(gatewayAddress).append(":").append("NULL").append("#");
							keyBuffer.append(searchSubjectList.get(i)).append(":").append(ip).append(":").append(port);
							finalResult.put(keyBuffer.toString(),searchSubjectList.get(i));
							}
						}
					}
				}
			}
		}
		// The combined table goes through the same type filter as live discovery.
		validateDependencyResults(finalResult);
	}

	/**
	 * Returns names of running Windows services parsed from services-config.exe output; off
	 * Windows, or when the tool prints nothing, the list is empty.
	 */
	private ArrayList getRunningWinServices() {
		ArrayList result = new ArrayList();
		ArrayList commandOutput = new ArrayList();
		if ((osName.startsWith("win"))||(osName.startsWith("microsoft"))||osName.indexOf("win")>0) {
			String winCommand="cmd /c "+EgInstallInfo.getInstallDir()+"/lib/services-config.exe";
			commandOutput =executeWinCommands(winCommand);
			if (commandOutput != null && commandOutput.size() > 0) {
			for (int i = 0; i < commandOutput.size(); i++) {
				String tempServiceString = (String) commandOutput.get(i);
				// Each line is "key=f1#f2#f3#f4#f5#f6"; only lines with exactly six fields count,
				// the first being the service name and the sixth its status, which must equal
				// Running exactly.
				String tempString = tempServiceString.substring(tempServiceString.indexOf("=")+1);
				StringTokenizer st = new StringTokenizer(tempString,"#");
				if (st.countTokens() == 6){
				String service_name=st.nextToken();
				String temp1=st.nextToken();	
				String temp2=st.nextToken();
				String temp3=st.nextToken();
				String temp4=st.nextToken();
				String service_status=st.nextToken();
					if (service_status.equals("Running")){
						result.add(service_name);
					}	
				}
			  }
			}
		}
	return result;
	}

	/**
	 * Runs a command through EgUtilities and returns element 0 of the result when that result has
	 * exactly two elements. Any other shape gives an empty list, never null, so callers can test
	 * the size alone.
	 */
	public ArrayList executeWinCommands(String winCommand){
		ArrayList result = new ArrayList();
		ArrayList commandOutput=EgUtilities.createInstance().getExecOutputLines(winCommand);
		if((commandOutput != null)&&(commandOutput.size() == 2))
		result=(ArrayList)commandOutput.get(0);
		return result ;
	}

	/**
	 * Turns a pool-to-servers table into entries of the given type. Pool names are dropped and the
	 * port field is NULL, so address a gives "xenType:a:NULL=xenType,a,a,NULL,no". Returns null
	 * for a null or empty input.
	 */
	public	ArrayList getXenServersDetails(Hashtable	xenServersHash,String xenType){
		ArrayList	list=null;
		if((xenServersHash != null)&&(xenServersHash.size() != 0)){
			Enumeration xenKeys=xenServersHash.keys();
			list=new ArrayList();
			String serverName="",ip="",poolName="NULL";
			Hashtable ipNameTable=null;
			while(xenKeys.hasMoreElements()){
				String poolKey=(String)xenKeys.nextElement();
				ipNameTable=(Hashtable)xenServersHash.get(poolKey);
				if((ipNameTable != null)&&(ipNameTable.size() != 0)){
					Enumeration ipNameKeys=ipNameTable.keys();
					while(ipNameKeys.hasMoreElements()){
						serverName=(String)ipNameKeys.nextElement();
						ip=(String)ipNameTable.get(serverName);
						// Each pair is recorded in ipHostTable with its server name before its
						// entry is built; pairs with a null name or address are skipped.
						if((serverName != null)&&(ip != null)){
							addToIpHostTable(ip,serverName);
							StringBuffer buffer=new StringBuffer();
							buffer.append(xenType).append(":").append(ip).append(":").append(poolName);
							buffer.append("=").append(xenType).append(",").append(ip).append(",").append(ip).append(",").append(poolName).append(",no");
							list.add(buffer.toString());
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Discovers the components the given component depends on. Discovered entries have the form
	 * "type:host:port=type,ip,host,port,no"; dependencies are passed to validateDependencyResults.
	 */
	public ArrayList discoverDependentComponents(String componentType, String hostName, String ipAddress, boolean flag) {
		// Entries returned to the caller; pairs from the plainer branches collect in
		// dependencyTable and are validated at the end, while the script-based branches validate
		// their own tables on the spot.
		ArrayList discoveredList = new ArrayList();
		Hashtable dependencyTable = new Hashtable();
		if (osName.startsWith("win") || osName.startsWith("microsoft") || osName.indexOf("win") > 0) {
			isWindows = true;
			// This branch first classifies the machine from registry subkeys, then picks a
			// discovery path from the Windows year and the product version.
			if (componentType.equals("Citrix_server")) {
				int xenAppFlag = 0;
				int xenApp6Flag = 0;
				int ddcFlag = 0;
				int xenDesktopFlag = 0;
				// The bitness decides which registry path getCitrixLicenseServer reads.
				boolean win32Bit = isWin32Bit();
				// Null means none of the recognised subkey patterns matched, and the whole branch
				// adds nothing.
				String citrixComponentType = getCitrixComponentType();
				if (citrixComponentType != null && citrixComponentType.length() > 0) {
					if (citrixComponentType.equals("Citrix_server")) {
						xenAppFlag = 1;
					} else if (citrixComponentType.equals("Xen_DDC_server")) {
						ddcFlag = 1;
					} else if (citrixComponentType.equals("Citrix_XenDesktop_server")) {
						xenDesktopFlag = 1;
					}
					boolean windows2008AndAbove = isWindows2008AndAbove(osName);
					String citrixXenAppVersion = getCitrixXenAppVersion();
					// A version from 6.0 up to but not including 7.0 sets xenApp6Flag; "6.5" sets
					// it, while "7.0" or a non-numeric value leaves it 0.
					if (citrixXenAppVersion != null && citrixXenAppVersion.length() > 0) {
						try {
							double version = Double.parseDouble(citrixXenAppVersion);
							if (version >= 6.0 && version < 7.0) {
								xenApp6Flag = 1;
							}
						} catch (Exception e) {
						}
					}
					// On Windows 2008 or later with that version, the script path runs only if
					// isitXenAppController reports a controller; its DEPENDENCY table is validated
					// directly, and validateDependencyResults ignores a null or empty one.
					if (windows2008AndAbove && xenApp6Flag != 0) {
						Hashtable psDiscovery = null;
						if (isitXenAppController()) {
							psDiscovery = getXenAppPSDiscovery();
						}
						if (psDiscovery != null && psDiscovery.size() > 0) {
							Hashtable xenAppOutput = getXenAppOutput(psDiscovery);
							if (xenAppOutput != null && xenAppOutput.size() > 0) {
								ArrayList discovery = (ArrayList) xenAppOutput.get("DISCOVERY");
								Hashtable dependency = (Hashtable) xenAppOutput.get("DEPENDENCY");
								if (discovery != null && discovery.size() > 0) {
									discoveredList.addAll(discovery);
								}
								validateDependencyResults(dependency);
							}
						}
					} else if (windows2008AndAbove) {
						// Other 2008-or-later machines use the desktop script;
						// getXenServerVDIOutput always fills both DISCOVERY and DEPENDENCY, so the
						// size check passes whenever the script produced tables.
						Hashtable xenServerVdiPSDiscovery = getXenServerVdiPSDiscovery();
						if (xenServerVdiPSDiscovery != null && xenServerVdiPSDiscovery.size() > 0) {
							Hashtable xenServerVDIOutput = getXenServerVDIOutput(xenServerVdiPSDiscovery);
							if (xenServerVDIOutput != null && xenServerVDIOutput.size() == 2) {
								ArrayList discovery = (ArrayList) xenServerVDIOutput.get("DISCOVERY");
								Hashtable dependency = (Hashtable) xenServerVDIOutput.get("DEPENDENCY");
								if (discovery != null && discovery.size() > 0) {
									discoveredList.addAll(discovery);
								}
								validateDependencyResults(dependency);
							}
						}
					}
					// An array comes back only when the registry gave both a host and a port;
					// otherwise no license entry and none of the dependent keys in this block are
					// built.
					String[] citrixLicenseServer = getCitrixLicenseServer(win32Bit);
					String icaPort = null;
					String ddcPort = "80";
					if (citrixLicenseServer != null && citrixLicenseServer.length == 2) {
						String licenseIp = citrixLicenseServer[0];
						// The entry uses the fixed port 7279. licenseHost is this machine's host
						// name when the license address equals ipAddress, and the license address
						// otherwise.
						String licensePort = "7279";
						String licenseHost = licenseIp;
						// the license server runs on this host
						if (ipAddress.equals(licenseIp)) {
							licenseHost = hostName;
						}
						// Entry form
						// "Citrix_license_server:<licenseHost>:7279=Citrix_license_server,<licenseIp>,<licenseHost>,7279,no".
						discoveredList.add(new StringBuffer().append("Citrix_license_server:").append(licenseHost).append(":").append(licensePort)
								.append("=").append("Citrix_license_server").append(",").append(licenseIp).append(",")
								.append(licenseHost).append(",").append(licensePort).append(",no").toString());
						if (xenAppFlag != 0) {
							// getICAPort always returns a number, so icaPort is non-empty on this
							// path; it stays null when no license server was found, which later
							// suppresses the database pair.
							icaPort = new StringBuffer().append("").append(getICAPort()).toString();
							if (icaPort != null && icaPort.length() > 0) {
								discoveredList.add(new StringBuffer().append("Citrix_server:").append(hostName).append(":").append(icaPort)
										.append("=").append("Citrix_server").append(",").append(ipAddress).append(",")
										.append(hostName).append(",").append(icaPort).append(",no").toString());
								// From here ipAddress is bracketed if it is a bare colon form, and
								// every later key in this call reuses that form.
								if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
									ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
								}
								if ((licenseIp.indexOf("[") <= -1 || licenseIp.indexOf("]") <= -1) && licenseIp.indexOf(":") > -1) {
									licenseIp = new StringBuffer().append("[").append(licenseIp).append("]").toString();
								}
								// Key "Citrix_server:a:p#Citrix_license_server:l:7279" with the
								// license type as value.
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("Citrix_server").append(":").append(ipAddress).append(":").append(icaPort).append("#");
								dependencyKey.append("Citrix_license_server").append(":").append(licenseIp).append(":").append(licensePort);
								dependencyTable.put(dependencyKey.toString(), "Citrix_license_server");
								// The server also depends on every domain controller found by the
								// constructor, at searchDomainPort.
								if (domainIpList != null && domainIpList.size() > 0) {
									for (int index = 0; index < domainIpList.size(); index++) {
										String domainIp = (String) domainIpList.get(index);
										if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
											ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
										}
										if ((domainIp.indexOf("[") <= -1 || domainIp.indexOf("]") <= -1) && domainIp.indexOf(":") > -1) {
											domainIp = new StringBuffer().append("[").append(domainIp).append("]").toString();
										}
										StringBuffer adDependencyKey = new StringBuffer();
										adDependencyKey.append("Citrix_server").append(":").append(ipAddress).append(":").append(icaPort)
												.append("#");
										adDependencyKey.append("ActiveDirectory_server").append(":").append(domainIp).append(":")
												.append(searchDomainPort);
										dependencyTable.put(adDependencyKey.toString(), "ActiveDirectory_server");
									}
								}
							}
						} else if (ddcFlag != 0) {
							// Xen_DDC_server entries are keyed by ipAddress on port 80, unlike the
							// Citrix_server entry above, which is keyed by hostName.
							discoveredList.add(new StringBuffer().append("Xen_DDC_server:").append(ipAddress).append(":").append(ddcPort)
									.append("=").append("Xen_DDC_server").append(",").append(ipAddress).append(",").append(hostName)
									.append(",").append(ddcPort).append(",no").toString());
							if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
								ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
							}
							if ((licenseIp.indexOf("[") <= -1 || licenseIp.indexOf("]") <= -1) && licenseIp.indexOf(":") > -1) {
								licenseIp = new StringBuffer().append("[").append(licenseIp).append("]").toString();
							}
							StringBuffer dependencyKey = new StringBuffer();
							dependencyKey.append("Xen_DDC_server").append(":").append(ipAddress).append(":").append(ddcPort).append("#");
							dependencyKey.append("Citrix_license_server").append(":").append(licenseIp).append(":").append(licensePort);
							dependencyTable.put(dependencyKey.toString(), "Citrix_license_server");
							if (domainIpList != null && domainIpList.size() > 0) {
								for (int index = 0; index < domainIpList.size(); index++) {
									String domainIp = (String) domainIpList.get(index);
									if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
										ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
									}
									if ((domainIp.indexOf("[") <= -1 || domainIp.indexOf("]") <= -1) && domainIp.indexOf(":") > -1) {
										domainIp = new StringBuffer().append("[").append(domainIp).append("]").toString();
									}
									StringBuffer adDependencyKey = new StringBuffer();
									adDependencyKey.append("Xen_DDC_server").append(":").append(ipAddress).append(":").append(ddcPort)
											.append("#");
									adDependencyKey.append("ActiveDirectory_server").append(":").append(domainIp).append(":")
											.append(searchDomainPort);
									dependencyTable.put(adDependencyKey.toString(), "ActiveDirectory_server");
								}
							}
						} else if (xenDesktopFlag != 0) {
							// This role depends only on the license server here; its database pair
							// is added below.
							discoveredList.add(new StringBuffer().append("Citrix_XenDesktop_server:").append(ipAddress).append(":")
									.append(ddcPort).append("=").append("Citrix_XenDesktop_server").append(",").append(ipAddress)
									.append(",").append(hostName).append(",").append(ddcPort).append(",no").toString());
							if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
								ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
							}
							if ((licenseIp.indexOf("[") <= -1 || licenseIp.indexOf("]") <= -1) && licenseIp.indexOf(":") > -1) {
								licenseIp = new StringBuffer().append("[").append(licenseIp).append("]").toString();
							}
							StringBuffer dependencyKey = new StringBuffer();
							dependencyKey.append("Citrix_XenDesktop_server").append(":").append(ipAddress).append(":").append(ddcPort)
									.append("#");
							dependencyKey.append("Citrix_license_server").append(":").append(licenseIp).append(":").append(licensePort);
							dependencyTable.put(dependencyKey.toString(), "Citrix_license_server");
						}
					}
					// Database discovery: with only xenDesktopFlag set, the controller connection
					// string is read; with xenAppFlag or ddcFlag, the data-source file named in
					// the registry is read.
					if (xenAppFlag == 0 && ddcFlag == 0) {
						if (xenDesktopFlag != 0) {
							// Gives the text after Server= up to the first semicolon, used as both
							// name and address on port 1433.
							String sqlServerInfo = getSQLServerInfo();
							String sqlPort = "1433";
							if (sqlServerInfo != null && sqlServerInfo.length() > 0) {
								discoveredList.add(new StringBuffer().append("MS_sql_server:").append(sqlServerInfo).append(":")
										.append(sqlPort).append("=").append("MS_sql_server").append(",")
										.append(sqlServerInfo).append(",").append(sqlServerInfo).append(",").append(sqlPort)
										.append(",no").toString());
								if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
									ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
								}
								if ((sqlServerInfo.indexOf("[") <= -1 || sqlServerInfo.indexOf("]") <= -1)
										&& sqlServerInfo.indexOf(":") > -1) {
									sqlServerInfo = new StringBuffer().append("[").append(sqlServerInfo).append("]")
											.toString();
								}
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("Citrix_XenDesktop_server").append(":").append(ipAddress).append(":").append(ddcPort)
										.append("#");
								dependencyKey.append("MS_sql_server").append(":").append(sqlServerInfo).append(":").append(sqlPort);
								dependencyTable.put(dependencyKey.toString(), "MS_sql_server");
							}
						}
					} else {
						Hashtable dataSourceDetails = getDataSourceDetails();
						if (dataSourceDetails != null && dataSourceDetails.size() > 0) {
							// A non-empty table always carries SERVER, since both branches of
							// getDataSourceDetails that fill it put SERVER.
							String serverType = (String) dataSourceDetails.get("SERVER");
							if (serverType.equals("SQL")) {
								String dbHost = (String) dataSourceDetails.get("HOST_NAME");
								String dbPort = (String) dataSourceDetails.get("PORT");
								discoveredList.add(new StringBuffer().append("MS_sql_server:").append(dbHost).append(":").append(dbPort)
										.append("=").append("MS_sql_server").append(",").append(dbHost).append(",")
										.append(dbHost).append(",").append(dbPort).append(",no").toString());
								// The xenAppFlag pair needs the port set in the license block;
								// ddcFlag pairs use port 80.
								if (xenAppFlag != 0) {
									if (icaPort != null && icaPort.length() > 0) {
										if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
											ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
										}
										if ((dbHost.indexOf("[") <= -1 || dbHost.indexOf("]") <= -1) && dbHost.indexOf(":") > -1) {
											dbHost = new StringBuffer().append("[").append(dbHost).append("]").toString();
										}
										StringBuffer dependencyKey = new StringBuffer();
										dependencyKey.append("Citrix_server").append(":").append(ipAddress).append(":").append(icaPort)
												.append("#");
										dependencyKey.append("MS_sql_server").append(":").append(dbHost).append(":").append(dbPort);
										dependencyTable.put(dependencyKey.toString(), "MS_sql_server");
									}
								} else if (ddcFlag != 0) {
									if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
										ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
									}
									if ((dbHost.indexOf("[") <= -1 || dbHost.indexOf("]") <= -1) && dbHost.indexOf(":") > -1) {
										dbHost = new StringBuffer().append("[").append(dbHost).append("]").toString();
									}
									StringBuffer dependencyKey = new StringBuffer();
									dependencyKey.append("Xen_DDC_server").append(":").append(ipAddress).append(":").append(ddcPort)
											.append("#");
									dependencyKey.append("MS_sql_server").append(":").append(dbHost).append(":").append(dbPort);
									dependencyTable.put(dependencyKey.toString(), "MS_sql_server");
								}
							} else if (serverType.equals("ORACLE")) {
								String dbHost = (String) dataSourceDetails.get("HOST_NAME");
								String dbPort = (String) dataSourceDetails.get("PORT");
								// The SID becomes the sixth entry field and is appended to the
								// dependency key after S~i~D so that validateDependencyResults can
								// split it off.
								String oracleSid = (String) dataSourceDetails.get("SID");
								discoveredList.add(new StringBuffer().append("Oracle_server:").append(dbHost).append(":").append(dbPort)
										.append("=").append("Oracle_server").append(",").append(dbHost).append(",")
										.append(dbHost).append(",").append(dbPort).append(",no,").append(oracleSid).toString());
								if (xenAppFlag != 0) {
									if (icaPort != null && icaPort.length() > 0) {
										if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
											ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
										}
										if ((dbHost.indexOf("[") <= -1 || dbHost.indexOf("]") <= -1) && dbHost.indexOf(":") > -1) {
											dbHost = new StringBuffer().append("[").append(dbHost).append("]").toString();
										}
										// The key ends with the marker and the SID, e.g.
										// "Citrix_server:a:p#Oracle_server:h:1521S~i~DORCL".
										StringBuffer dependencyKey = new StringBuffer();
										dependencyKey.append("Citrix_server").append(":").append(ipAddress).append(":").append(icaPort)
												.append("#");
										dependencyKey.append("Oracle_server").append(":").append(dbHost).append(":").append(dbPort)
												.append("S~i~D").append(oracleSid);
										dependencyTable.put(dependencyKey.toString(), "Oracle_server");
									}
								} else if (ddcFlag != 0) {
									if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
										ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
									}
									if ((dbHost.indexOf("[") <= -1 || dbHost.indexOf("]") <= -1) && dbHost.indexOf(":") > -1) {
										dbHost = new StringBuffer().append("[").append(dbHost).append("]").toString();
									}
									StringBuffer dependencyKey = new StringBuffer();
									dependencyKey.append("Xen_DDC_server").append(":").append(ipAddress).append(":").append(ddcPort)
											.append("#");
									dependencyKey.append("Oracle_server").append(":").append(dbHost).append(":").append(dbPort)
											.append("S~i~D").append(oracleSid);
									dependencyTable.put(dependencyKey.toString(), "Oracle_server");
								}
							}
						}
					}
				}
			} else if (componentType.equals("Citrix_XcXenDesktop_server")) {
				// On Windows 2008 or later, runs the credentialed XD7 script and converts its
				// tables; getXD7Output fills exactly two keys, so the size check holds whenever
				// the script produced tables.
				if (isWindows2008AndAbove(osName)) {
					Hashtable xenDesktop7PSDiscovery = getXenDesktop7PSDiscovery();
					if (xenDesktop7PSDiscovery != null && xenDesktop7PSDiscovery.size() > 0) {
						Hashtable xd7Output = getXD7Output(xenDesktop7PSDiscovery);
						if (xd7Output != null && xd7Output.size() == 2) {
							ArrayList discovery = (ArrayList) xd7Output.get("DISCOVERY");
							Hashtable dependency = (Hashtable) xd7Output.get("DEPENDENCY");
							if (discovery != null && discovery.size() > 0) {
								discoveredList.addAll(discovery);
							}
							validateDependencyResults(dependency);
						}
					}
				}
			} else if (componentType.equals("Citrix_XcXenApp_server")) {
				if (isWindows2008AndAbove(osName)) {
					// Pairs here are collected separately and validated at the end of the branch,
					// even when empty.
					Hashtable xcDependencies = new Hashtable();
					Hashtable xcXenAppDiscovery = getXcXenAppDiscovery();
					if (xcXenAppDiscovery != null && xcXenAppDiscovery.size() > 0) {
						// This machine is entered on port 1494 using ipAddress for both name and
						// address.
						int xenAppPort = 1494;
						discoveredList.add(new StringBuffer().append("Citrix_XcXenApp_server:").append(ipAddress).append(":").append(xenAppPort)
								.append("=").append("Citrix_XcXenApp_server").append(",").append(ipAddress).append(",")
								.append(ipAddress).append(",").append(xenAppPort).append(",no").toString());
						if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
							ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
						}
						// The discovery table holds two inner tables keyed by type; either may be
						// missing or empty.
						Hashtable desktopServers = (Hashtable) xcXenAppDiscovery.get("Citrix_XcXenDesktop_server");
						if (desktopServers != null && desktopServers.size() > 0) {
							int desktopPort = 80;
							// getXcXenAppDiscovery stores each token as both key and value, so
							// serverName and serverIp are the same text; the recorded host name is
							// the reverse lookup of it.
							for (String serverName : (Set<String>) desktopServers.keySet()) {
								String serverIp = (String) desktopServers.get(serverName);
								addToIpHostTable(serverIp, getHostName(serverName));
								discoveredList.add(new StringBuffer().append("Citrix_XcXenDesktop_server:").append(serverIp).append(":")
										.append(desktopPort).append("=").append("Citrix_XcXenDesktop_server").append(",")
										.append(serverIp).append(",").append(serverIp).append(",").append(desktopPort).append(",no")
										.toString());
								// Each controller depends on this machine:
								// "Citrix_XcXenDesktop_server:c:80#Citrix_XcXenApp_server:a:1494".
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("Citrix_XcXenDesktop_server").append(":").append(serverIp).append(":")
										.append(desktopPort).append("#");
								dependencyKey.append("Citrix_XcXenApp_server").append(":").append(ipAddress).append(":").append(xenAppPort);
								xcDependencies.put(dependencyKey.toString(), "Citrix_XcXenApp_server");
							}
						}
						Hashtable licensingServers = (Hashtable) xcXenAppDiscovery.get("TerminalLicensing_server");
						if (licensingServers != null && licensingServers.size() > 0) {
							// License servers are entered on port 135, and this machine depends on
							// each of them.
							int licensingPort = 135;
							for (String serverName : (Set<String>) licensingServers.keySet()) {
								String serverIp = (String) licensingServers.get(serverName);
								addToIpHostTable(serverIp, getHostName(serverName));
								discoveredList.add(new StringBuffer().append("TerminalLicensing_server:").append(serverIp).append(":")
										.append(licensingPort).append("=").append("TerminalLicensing_server").append(",")
										.append(serverIp).append(",").append(serverIp).append(",").append(licensingPort).append(",no")
										.toString());
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("Citrix_XcXenApp_server").append(":").append(ipAddress).append(":").append(xenAppPort)
										.append("#");
								dependencyKey.append("TerminalLicensing_server").append(":").append(serverIp).append(":").append(licensingPort);
								xcDependencies.put(dependencyKey.toString(), "TerminalLicensing_server");
							}
						}
					}
					validateDependencyResults(xcDependencies);
				}
			} else if (componentType.equals("Windows_server")) {
				// Reads the engine version from the registry; a value line "CurrentVersion REG_SZ
				// 9.00.x" splits into three tokens, and the third maps 8.00 to 2000, 9.00 to 2005
				// and 10. to 2008. Any other version leaves 0 and skips the rest.
				ArrayList versionOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\MSSQLServer\\CurrentVersion\" /v CurrentVersion");
				int sqlVersion = 0;
				if (versionOutput.size() > 0) {
					for (int index = 0; index < versionOutput.size(); index++) {
						String line = (String) versionOutput.get(index);
						if (line != null && line.length() > 0 && line.indexOf("CurrentVersion") > 0) {
							StringTokenizer tokenizer = new StringTokenizer(line);
							if (tokenizer.countTokens() == 3) {
								tokenizer.nextToken();
								tokenizer.nextToken();
								String version = tokenizer.nextToken();
								if (version.startsWith("8.00")) {
									sqlVersion = 2000;
								} else if (version.startsWith("9.00")) {
									sqlVersion = 2005;
								} else if (version.startsWith("10.")) {
									sqlVersion = 2008;
								}
							}
						}
					}
				}
				if (sqlVersion != 0) {
					// Instance names are read only when a known version was found.
					String instancesQuery = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\" /v InstalledInstances";
					ArrayList instances = new ArrayList();
					ArrayList instancesOutput = executeWinCommands(instancesQuery);
					if (instancesOutput.size() > 0) {
						for (int index = 0; index < instancesOutput.size(); index++) {
							String line = (String) instancesOutput.get(index);
							if (line != null && line.length() > 0 && line.indexOf("InstalledInstances") > 0
									&& line.indexOf("REG_MULTI_SZ") > 0) {
								// Skips past REG_MULTI_SZ, which is 12 characters, plus one
								// separating character.
								String instanceNames = line.substring(line.indexOf("REG_MULTI_SZ") + 13);
								// The delimiter set holds the two characters backslash and zero,
								// which split the literal \0 separators printed between names.
								StringTokenizer tokenizer = new StringTokenizer(instanceNames, "\\0");
								tokenizer.countTokens();
								while (tokenizer.hasMoreTokens()) {
									instances.add(tokenizer.nextToken().trim());
								}
							}
						}
					}
					if (instances.size() > 0) {
						// Version 2000 keeps each instance's TCP port under the MSSQLServer key
						// for the default instance, matched ignoring case, or under the instance's
						// own key otherwise.
						if (sqlVersion == 2000) {
							for (int index = 0; index < instances.size(); index++) {
								String instance = (String) instances.get(index);
								String portQuery;
								if (instance.equalsIgnoreCase("MSSQLServer")) {
									portQuery = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\MSSQLServer\\SuperSocketNetLib\\TCP\" /v TcpPort";
								} else {
									portQuery = new StringBuffer()
											.append("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\")
											.append(instance).append("\\MSSQLServer\\SuperSocketNetLib\\TCP\" /v TcpPort")
											.toString();
								}
								// Each instance gets its own port query; several TcpPort lines add
								// several entries.
								ArrayList portOutput = executeWinCommands(portQuery);
								for (int lineIndex = 0; lineIndex < portOutput.size(); lineIndex++) {
									String portLine = (String) portOutput.get(lineIndex);
									if (portLine != null && portLine.length() > 0 && portLine.indexOf("TcpPort") > 0) {
										StringTokenizer tokenizer = new StringTokenizer(portLine);
										// A port line "TcpPort REG_SZ p" gives port p; each port
										// adds an entry keyed by hostName, with ipAddress as the
										// first field after the type.
										if (tokenizer.countTokens() == 3) {
											tokenizer.nextToken();
											tokenizer.nextToken();
											String tcpPort = tokenizer.nextToken();
											discoveredList.add(new StringBuffer().append("MS_sql_server:").append(hostName).append(":")
													.append(tcpPort).append("=").append("MS_sql_server").append(",")
													.append(ipAddress).append(",").append(hostName).append(",").append(tcpPort)
													.append(",no").toString());
										}
									}
								}
							}
						} else if (sqlVersion == 2005 || sqlVersion == 2008) {
							// For 2005 and 2008 the Instance Names\SQL key maps names to instance
							// IDs; each three-token REG_SZ line gives the ID as its third token,
							// which names the key holding the IPAll port.
							ArrayList instanceNamesOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\Instance Names\\SQL\"");
							ArrayList instanceIds = new ArrayList();
							for (int index = 0; index < instanceNamesOutput.size(); index++) {
								String line = (String) instanceNamesOutput.get(index);
								if (line != null && line.length() > 0 && line.indexOf("REG_SZ") > 0) {
									StringTokenizer tokenizer = new StringTokenizer(line);
									if (tokenizer.countTokens() == 3) {
										tokenizer.nextToken();
										tokenizer.nextToken();
										instanceIds.add(tokenizer.nextToken());
									}
								}
							}
							for (int index = 0; index < instanceIds.size(); index++) {
								String instanceId = (String) instanceIds.get(index);
								// One port query per instance ID, under that ID's IPAll subkey.
								ArrayList portOutput = executeWinCommands(new StringBuffer()
										.append("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\")
										.append(instanceId).append("\\MSSQLServer\\SuperSocketNetLib\\TCP\\IPAll\" /v TcpPort")
										.toString());
								for (int lineIndex = 0; lineIndex < portOutput.size(); lineIndex++) {
									String portLine = (String) portOutput.get(lineIndex);
									if (portLine != null && portLine.length() > 0 && portLine.indexOf("TcpPort") > 0) {
										StringTokenizer tokenizer = new StringTokenizer(portLine);
										if (tokenizer.countTokens() == 3) {
											tokenizer.nextToken();
											tokenizer.nextToken();
											String tcpPort = tokenizer.nextToken();
											discoveredList.add(new StringBuffer().append("MS_sql_server:").append(hostName).append(":")
													.append(tcpPort).append("=").append("MS_sql_server").append(",")
													.append(ipAddress).append(",").append(hostName).append(",").append(tcpPort)
													.append(",no").toString());
										}
									}
								}
							}
						}
					}
				}
			} else if (componentType.equals("XChange_server")) {
				int exchangeVersion = 0;
				// Version detection: any output under ServicePackBuild, or failing that
				// NewestBuild, means 2003.
				ArrayList buildOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\Setup\\ServicePackBuild\" ");
				// executeWinCommands never returns null, so an empty result triggers the second
				// query.
				if (buildOutput != null && buildOutput.size() == 0) {
					buildOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\Setup\\NewestBuild\" ");
				}
				for (int index = 0; index < buildOutput.size(); index++) {
					String line = (String) buildOutput.get(index);
					if (line != null && line.length() > 0) {
						exchangeVersion = 2003;
						break;
					}
				}
				int mailboxRole = 0;
				int clientAccessRole = 0;
				int hubTransportRole = 0;
				int edgeTransportRole = 0;
				if (exchangeVersion != 0) {
					// Version 2003 gives one XChange_server entry on port 691 keyed by hostName,
					// with pairs to every DNS server and domain controller.
					String exchangePort = "691";
					discoveredList.add(new StringBuffer().append("XChange_server:").append(hostName).append(":").append(exchangePort).append("=")
							.append("XChange_server").append(",").append(ipAddress).append(",").append(hostName).append(",")
							.append(exchangePort).append(",no").toString());
					// ipAddress is bracketed once when it is a bare colon form, and the change
					// persists for later keys in this call.
					if (dnsServerList != null && dnsServerList.size() > 0) {
						for (int index = 0; index < dnsServerList.size(); index++) {
							String dnsServer = (String) dnsServerList.get(index);
							if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
								ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
							}
							if ((dnsServer.indexOf("[") <= -1 || dnsServer.indexOf("]") <= -1) && dnsServer.indexOf(":") > -1) {
								dnsServer = new StringBuffer().append("[").append(dnsServer).append("]").toString();
							}
							StringBuffer dependencyKey = new StringBuffer();
							dependencyKey.append("XChange_server").append(":").append(ipAddress).append(":").append(exchangePort).append("#");
							dependencyKey.append("Dns_server").append(":").append(dnsServer).append(":").append(53);
							dependencyTable.put(dependencyKey.toString(), "Dns_server");
						}
					}
					if (domainIpList != null && domainIpList.size() > 0) {
						for (int index = 0; index < domainIpList.size(); index++) {
							String domainIp = (String) domainIpList.get(index);
							if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
								ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
							}
							if ((domainIp.indexOf("[") <= -1 || domainIp.indexOf("]") <= -1) && domainIp.indexOf(":") > -1) {
								domainIp = new StringBuffer().append("[").append(domainIp).append("]").toString();
							}
							StringBuffer dependencyKey = new StringBuffer();
							dependencyKey.append("XChange_server").append(":").append(ipAddress).append(":").append(exchangePort).append("#");
							dependencyKey.append("ActiveDirectory_server").append(":").append(domainIp).append(":")
									.append(searchDomainPort);
							dependencyTable.put(dependencyKey.toString(), "ActiveDirectory_server");
						}
					}
				} else {
					// Otherwise the v8.0 key is read: any line sets 2007, and subkey names
					// containing MailboxRole, ClientAccessRole, HubTransportRole or
					// EdgeTransportRole set the matching role flags through an else-if chain per
					// line.
					ArrayList rolesOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\v8.0\" ");
					for (int index = 0; index < rolesOutput.size(); index++) {
						String line = (String) rolesOutput.get(index);
						if (line != null && line.length() > 0) {
							exchangeVersion = 2007;
							if (line.indexOf("MailboxRole") > 0) {
								mailboxRole = 1;
							} else if (line.indexOf("ClientAccessRole") > 0) {
								clientAccessRole = 1;
							} else if (line.indexOf("HubTransportRole") > 0) {
								hubTransportRole = 1;
							} else if (line.indexOf("EdgeTransportRole") > 0) {
								edgeTransportRole = 1;
							}
						}
					}
				}
				// Only when neither key gave a version is the v14 key read, in the same way, to
				// detect 2010.
				if (exchangeVersion == 0) {
					ArrayList rolesOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\ExchangeServer\\v14\" ");
					for (int index = 0; index < rolesOutput.size(); index++) {
						String line = (String) rolesOutput.get(index);
						if (line != null && line.length() > 0) {
							exchangeVersion = 2010;
							if (line.indexOf("MailboxRole") > 0) {
								mailboxRole = 1;
							} else if (line.indexOf("ClientAccessRole") > 0) {
								clientAccessRole = 1;
							} else if (line.indexOf("HubTransportRole") > 0) {
								hubTransportRole = 1;
							} else if (line.indexOf("EdgeTransportRole") > 0) {
								edgeTransportRole = 1;
							}
						}
					}
				}
				// exchangeType stays empty for other versions, and nothing below uses it then.
				String exchangeType = "";
				if (exchangeVersion == 2007) {
					exchangeType = "XChange2007_server";
				} else if (exchangeVersion == 2010) {
					exchangeType = "XChange2010_server";
				}
				// For 2007 and 2010 the server entry uses a version-specific type, followed by one
				// entry per detected role; every role shares port 691 except client access, which
				// uses 110.
				if (exchangeVersion == 2007 || exchangeVersion == 2010) {
					String exchangePort = "691";
					discoveredList.add(new StringBuffer().append(exchangeType).append(":").append(hostName).append(":").append(exchangePort).append("=")
							.append(exchangeType).append(",").append(ipAddress).append(",").append(hostName).append(",").append(exchangePort)
							.append(",no").toString());
					if (dnsServerList != null && dnsServerList.size() > 0) {
						for (int index = 0; index < dnsServerList.size(); index++) {
							String dnsServer = (String) dnsServerList.get(index);
							if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
								ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
							}
							if ((dnsServer.indexOf("[") <= -1 || dnsServer.indexOf("]") <= -1) && dnsServer.indexOf(":") > -1) {
								dnsServer = new StringBuffer().append("[").append(dnsServer).append("]").toString();
							}
							StringBuffer dependencyKey = new StringBuffer();
							dependencyKey.append(exchangeType).append(":").append(ipAddress).append(":").append(exchangePort).append("#");
							dependencyKey.append("Dns_server").append(":").append(dnsServer).append(":").append(53);
							dependencyTable.put(dependencyKey.toString(), "Dns_server");
						}
					}
					if (domainIpList != null && domainIpList.size() > 0) {
						for (int index = 0; index < domainIpList.size(); index++) {
							String domainIp = (String) domainIpList.get(index);
							if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
								ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
							}
							if ((domainIp.indexOf("[") <= -1 || domainIp.indexOf("]") <= -1) && domainIp.indexOf(":") > -1) {
								domainIp = new StringBuffer().append("[").append(domainIp).append("]").toString();
							}
							StringBuffer dependencyKey = new StringBuffer();
							dependencyKey.append(exchangeType).append(":").append(ipAddress).append(":").append(exchangePort).append("#");
							dependencyKey.append("ActiveDirectory_server").append(":").append(domainIp).append(":")
									.append(searchDomainPort);
							dependencyTable.put(dependencyKey.toString(), "ActiveDirectory_server");
						}
					}
					if (mailboxRole != 0) {
						discoveredList.add(new StringBuffer().append("Exchange_mailbox:").append(hostName).append(":").append(exchangePort)
								.append("=").append("Exchange_mailbox").append(",").append(ipAddress).append(",").append(hostName)
								.append(",").append(exchangePort).append(",no").toString());
					}
					if (hubTransportRole != 0) {
						discoveredList.add(new StringBuffer().append("Exchange_hub_transport:").append(hostName).append(":").append(exchangePort)
								.append("=").append("Exchange_hub_transport").append(",").append(ipAddress).append(",")
								.append(hostName).append(",").append(exchangePort).append(",no").toString());
					}
					if (edgeTransportRole != 0) {
						discoveredList.add(new StringBuffer().append("Exchange_edge_transport:").append(hostName).append(":").append(exchangePort)
								.append("=").append("Exchange_edge_transport").append(",").append(ipAddress).append(",")
								.append(hostName).append(",").append(exchangePort).append(",no").toString());
					}
					if (clientAccessRole != 0) {
						discoveredList.add(new StringBuffer().append("Exchange_client_access:").append(hostName).append(":")
								.append("110").append("=").append("Exchange_client_access").append(",").append(ipAddress)
								.append(",").append(hostName).append(",").append("110").append(",no").toString());
					}
				}
				// On Windows 2008 or later with 2010, a PowerShell script is also consulted. The
				// server entry is added a second time, and the repeated DNS and directory keys
				// simply replace the earlier ones in the Hashtable.
				if (isWindows2008AndAbove(osName) && exchangeVersion == 2010) {
					int psMailboxRole = 0;
					int psClientAccessRole = 0;
					int psHubTransportRole = 0;
					int psEdgeTransportRole = 0;
					String exchangePort = "691";
					discoveredList.add(new StringBuffer().append("XChange2010_server:").append(hostName).append(":").append(exchangePort)
							.append("=").append("XChange2010_server").append(",").append(ipAddress).append(",").append(hostName)
							.append(",").append(exchangePort).append(",no").toString());
					Hashtable xchangeServerDetailsPS = getXchangeServerDetailsPS();
					if (xchangeServerDetailsPS != null && xchangeServerDetailsPS.size() > 0) {
						Enumeration enumeration = xchangeServerDetailsPS.keys();
						while (enumeration.hasMoreElements()) {
							// Each element of every value list is compared with the role codes MB,
							// CAS, HT and ET.
							ArrayList roles = (ArrayList) xchangeServerDetailsPS.get((String) enumeration.nextElement());
							if (roles != null && roles.size() > 0) {
								for (int index = 0; index < roles.size(); index++) {
									String role = (String) roles.get(index);
									if (role.equals("MB")) {
										psMailboxRole = 1;
									} else if (role.equals("CAS")) {
										psClientAccessRole = 1;
									} else if (role.equals("HT")) {
										psHubTransportRole = 1;
									} else if (role.equals("ET")) {
										psEdgeTransportRole = 1;
									}
								}
							}
						}
						if (dnsServerList != null && dnsServerList.size() > 0) {
							for (int index = 0; index < dnsServerList.size(); index++) {
								String dnsServer = (String) dnsServerList.get(index);
								if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
									ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
								}
								if ((dnsServer.indexOf("[") <= -1 || dnsServer.indexOf("]") <= -1) && dnsServer.indexOf(":") > -1) {
									dnsServer = new StringBuffer().append("[").append(dnsServer).append("]").toString();
								}
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("XChange2010_server").append(":").append(ipAddress).append(":").append(exchangePort)
										.append("#");
								dependencyKey.append("Dns_server").append(":").append(dnsServer).append(":").append(53);
								dependencyTable.put(dependencyKey.toString(), "Dns_server");
							}
						}
						if (domainIpList != null && domainIpList.size() > 0) {
							for (int index = 0; index < domainIpList.size(); index++) {
								String domainIp = (String) domainIpList.get(index);
								if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
									ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
								}
								if ((domainIp.indexOf("[") <= -1 || domainIp.indexOf("]") <= -1) && domainIp.indexOf(":") > -1) {
									domainIp = new StringBuffer().append("[").append(domainIp).append("]").toString();
								}
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("XChange2010_server").append(":").append(ipAddress).append(":").append(exchangePort)
										.append("#");
								dependencyKey.append("ActiveDirectory_server").append(":").append(domainIp).append(":")
										.append(searchDomainPort);
								dependencyTable.put(dependencyKey.toString(), "ActiveDirectory_server");
							}
						}
						// Script-detected roles use their own ports: 6001 for mailbox, 50389 for
						// edge transport, 110 for client access and 691 for hub transport.
						if (psMailboxRole != 0) {
							String mailboxPort = "6001";
							discoveredList.add(new StringBuffer().append("Exchange_mailbox:").append(hostName).append(":").append(mailboxPort)
									.append("=").append("Exchange_mailbox").append(",").append(ipAddress).append(",")
									.append(hostName).append(",").append(mailboxPort).append(",no").toString());
						}
						if (psHubTransportRole != 0) {
							discoveredList.add(new StringBuffer().append("Exchange_hub_transport:").append(hostName).append(":")
									.append(exchangePort).append("=").append("Exchange_hub_transport").append(",").append(ipAddress)
									.append(",").append(hostName).append(",").append(exchangePort).append(",no").toString());
						}
						if (psEdgeTransportRole != 0) {
							String edgePort = "50389";
							discoveredList.add(new StringBuffer().append("Exchange_edge_transport:").append(hostName).append(":")
									.append(edgePort).append("=").append("Exchange_edge_transport").append(",").append(ipAddress)
									.append(",").append(hostName).append(",").append(edgePort).append(",no").toString());
						}
						if (psClientAccessRole != 0) {
							String clientAccessPort = "110";
							discoveredList.add(new StringBuffer().append("Exchange_client_access:").append(hostName).append(":")
									.append(clientAccessPort).append("=").append("Exchange_client_access").append(",").append(ipAddress)
									.append(",").append(hostName).append(",").append(clientAccessPort).append(",no").toString());
						}
					}
				}
			} else if (componentType.equals("VMware_View_server")) {
				// VMware_View_server discovery runs HorizonDiscovery.ps1 and reads its output as
				// sections, each ending at the next section header.
				String scriptPath = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/lib/HorizonDiscovery.ps1")
						.toString();
				if (isPSSignedScriptEnabled) {
					scriptPath = new StringBuffer().append(EgInstallInfo.getInstallDir())
							.append("/bin/PSSignedScripts/lib/HorizonDiscovery.ps1").toString();
				}
				// Output is used only when the call returns at least two elements, element 0
				// holding the lines.
				ArrayList psOutput = EgUtilities.createInstance().getExecOutputLinesForPSCommand(scriptPath);
				if (psOutput != null && psOutput.size() >= 2) {
					ArrayList lines = (ArrayList) psOutput.get(0);
					if (lines != null && lines.size() > 0) {
						int lineCount = lines.size();
						// the script output is split into sections; entries start two lines after each header
						int connectionServersIndex = lines.indexOf("[View Connection Servers]");
						// A section is read only when its own header exists and the next header
						// has an index above 0; a missing header therefore skips its own section
						// and the one before it.
						int vCenterIndex = lines.indexOf("[vCenter Server]");
						int dbServerIndex = lines.indexOf("[DB Server]");
						int rdsHostsIndex = lines.indexOf("[RDS Hosts]");
						int securityServerIndex = lines.indexOf("[Horizon Security Server]");
						int identityServerIndex = lines.indexOf("[Horizon Identity Server]");
						int activeDirectoryIndex = lines.indexOf("[ActiveDirectory_server]");
						int composerIndex = lines.indexOf("[Composer_server]");
						// These lists hold the bare "type:host:port" keys of discovered components
						// and feed the dependency block after all sections are read.
						ArrayList viewServers = new ArrayList();
						ArrayList vCenters = new ArrayList();
						ArrayList sqlServers = new ArrayList();
						ArrayList oracleServers = new ArrayList();
						ArrayList rdsHosts = new ArrayList();
						ArrayList securityServers = new ArrayList();
						ArrayList identityServers = new ArrayList();
						ArrayList adServers = new ArrayList();
						ArrayList composers = new ArrayList();
						// desktopGroupHosts maps a group name to its RDS keys; desktopGroups keeps
						// group names in first-seen order.
						Hashtable desktopGroupHosts = new Hashtable();
						ArrayList desktopGroups = new ArrayList();
						String serverName = "";
						String httpsPort = "443";
						if (connectionServersIndex >= 0 && vCenterIndex > 0) {
							// Each connection-server line is a host. A dotted name that is not
							// IPv4 is cut to its first label, an IPv4 address is trimmed, an IPv6
							// address is bracketed, and any other name is resolved.
							for (int index = connectionServersIndex + 2; index < vCenterIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									String host = line;
									if (host.indexOf(".") > 0 && !IPV6Helper.validateIPV4(host.trim())) {
										host = host.substring(0, host.indexOf("."));
									}
									boolean isIPv4 = IPV6Helper.validateIPV4(host);
									int resolved = 0;
									if (isIPv4) {
										host = host.trim();
									} else if (IPV6Helper.validateIPV6(host)) {
										if ((host.indexOf("[") <= -1 || host.indexOf("]") <= -1) && host.indexOf(":") > -1) {
											host = new StringBuffer().append("[").append(host).append("]").toString();
										}
									} else {
										if (host.indexOf(".") > -1) {
											host = host.substring(0, host.indexOf("."));
										}
										try {
											String addresses = "";
											InetAddress[] addressList = InetAddress.getAllByName(host);
											for (int addressIndex = 0; addressIndex < addressList.length; addressIndex++) {
												String hostAddress = addressList[addressIndex].getHostAddress();
												if (hostAddress != null && hostAddress.length() > 0
														&& !hostAddress.startsWith("169.254")
														&& hostAddress.indexOf(":") < 0
														&& !hostAddress.startsWith("127.")
														&& !hostAddress.equals("0.0.0.0")) {
													addresses = new StringBuffer().append(addresses).append(" ").append(hostAddress)
															.toString();
												}
											}
											if (addresses != null && addresses.length() > 0) {
												ArrayList validIps = getValidIpForGuest(addresses, false);
												if (validIps != null && validIps.size() > 0) {
													host = ((String) validIps.get(0)).trim();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Connection servers use port 443 and the same text for name
									// and address.
									discoveredList.add(new StringBuffer().append("VMware_View_server:").append(host).append(":")
											.append(httpsPort).append("=").append("VMware_View_server").append(",").append(host)
											.append(",").append(host).append(",").append(httpsPort).append(",no").toString());
									// The bare key "VMware_View_server:h:443" is kept for the
									// dependency block.
									viewServers.add(new StringBuffer().append("VMware_View_server:").append(host).append(":")
											.append(httpsPort).toString());
								}
							}
						}
						if (vCenterIndex >= 0 && dbServerIndex > 0) {
							for (int index = vCenterIndex + 2; index < dbServerIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0 && line.startsWith("https://")) {
									String address = line.substring(8);
									if (address.indexOf(":") > 0) {
										StringTokenizer tokenizer = new StringTokenizer(address, ":");
										if (tokenizer.countTokens() == 2) {
											String vCenterHost = tokenizer.nextToken().trim();
											String vCenterPort = "NULL";
											discoveredList.add(new StringBuffer().append("Virtual_center:").append(vCenterHost).append(":")
													.append(vCenterPort).append("=").append("Virtual_center").append(",")
													.append(vCenterHost).append(",").append(vCenterHost).append(",").append(vCenterPort)
													.append(",no").toString());
											vCenters.add(new StringBuffer().append("Virtual_center:").append(vCenterHost)
													.append(":").append(vCenterPort).toString());
										}
									}
								}
							}
						}
						if (dbServerIndex >= 0 && rdsHostsIndex > 0) {
							for (int index = dbServerIndex + 2; index < rdsHostsIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									// Database lines read "type=host:port"; a type starting with
									// sqlserver or oracle, ignoring case, selects the entry type,
									// and other types are ignored.
									StringTokenizer tokenizer = new StringTokenizer(line, "=");
									if (tokenizer.countTokens() == 2) {
										String dbType = tokenizer.nextToken().trim();
										String dbAddress = tokenizer.nextToken().trim();
										StringTokenizer addressTokenizer = new StringTokenizer(dbAddress, ":");
										// The address must split on colons into exactly two parts,
										// so "db:1433" gives host db and port 1433.
										if (addressTokenizer.countTokens() == 2) {
											String dbHost = addressTokenizer.nextToken().trim();
											String dbPort = addressTokenizer.nextToken().trim();
											if (dbType.toLowerCase().startsWith("sqlserver")) {
												discoveredList.add(new StringBuffer().append("MS_sql_server:").append(dbHost)
														.append(":").append(dbPort).append("=").append("MS_sql_server")
														.append(",").append(dbHost).append(",").append(dbHost).append(",")
														.append(dbPort).append(",no").toString());
												sqlServers.add(new StringBuffer().append("MS_sql_server:").append(dbHost)
														.append(":").append(dbPort).toString());
											} else if (dbType.toLowerCase().startsWith("oracle")) {
												discoveredList.add(new StringBuffer().append("Oracle_server:").append(dbHost)
														.append(":").append(dbPort).append("=").append("Oracle_server")
														.append(",").append(dbHost).append(",").append(dbHost).append(",")
														.append(dbPort).append(",no").toString());
												oracleServers.add(new StringBuffer().append("Oracle_server:").append(dbHost)
														.append(":").append(dbPort).toString());
											}
										}
									}
								}
							}
						}
						if (rdsHostsIndex >= 0 && securityServerIndex > 0) {
							Object groupEntry = null;
							for (int index = rdsHostsIndex + 2; index < securityServerIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									// an RDS line is "host=desktopGroup"
									String desktopGroup = "";
									String entry = line;
									if (line.indexOf("=") >= 0) {
										line = entry.substring(0, entry.indexOf("="));
										desktopGroup = entry.substring(entry.indexOf("=") + 1);
									}
									// Without an equals sign the whole line is the host and the
									// group is empty. The host then goes through the same
									// normalisation as connection servers.
									String rdsHost = line;
									if (rdsHost.indexOf(".") > 0 && !IPV6Helper.validateIPV4(rdsHost.trim())) {
										rdsHost = rdsHost.substring(0, rdsHost.indexOf("."));
									}
									boolean isIPv4 = IPV6Helper.validateIPV4(rdsHost);
									int resolved = 0;
									if (isIPv4) {
										rdsHost = rdsHost.trim();
									} else if (IPV6Helper.validateIPV6(rdsHost)) {
										if ((rdsHost.indexOf("[") <= -1 || rdsHost.indexOf("]") <= -1) && rdsHost.indexOf(":") > -1) {
											rdsHost = new StringBuffer().append("[").append(rdsHost).append("]").toString();
										}
									} else {
										if (rdsHost.indexOf(".") > -1) {
											rdsHost = rdsHost.substring(0, rdsHost.indexOf("."));
										}
										try {
											String addresses = "";
											InetAddress[] addressList = InetAddress.getAllByName(rdsHost);
											for (int addressIndex = 0; addressIndex < addressList.length; addressIndex++) {
												String hostAddress = addressList[addressIndex].getHostAddress();
												if (hostAddress != null && hostAddress.length() > 0
														&& !hostAddress.startsWith("169.254")
														&& hostAddress.indexOf(":") < 0
														&& !hostAddress.startsWith("127.")
														&& !hostAddress.equals("0.0.0.0")) {
													addresses = new StringBuffer().append(addresses).append(" ").append(hostAddress)
															.toString();
												}
											}
											if (addresses != null && addresses.length() > 0) {
												ArrayList validIps = getValidIpForGuest(addresses, false);
												if (validIps != null && validIps.size() > 0) {
													rdsHost = ((String) validIps.get(0)).trim();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// RDS hosts use port 4172. A membership string
									// "DGroup:group:NULL#VMWareView_RDS:h:4172" is also placed in
									// the returned list, beside the entry itself.
									String rdsPort = "4172";
									discoveredList.add(new StringBuffer().append("VMWareView_RDS:").append(rdsHost).append(":")
											.append(rdsPort).append("=").append("VMWareView_RDS").append(",").append(rdsHost)
											.append(",").append(rdsHost).append(",").append(rdsPort).append(",no").toString());
									discoveredList.add(new StringBuffer().append("DGroup:").append(desktopGroup).append(":NULL#")
											.append("VMWareView_RDS").append(":").append(rdsHost).append(":").append(rdsPort)
											.toString());
									rdsHosts.add(new StringBuffer().append("VMWareView_RDS:").append(rdsHost).append(":")
											.append(rdsPort).toString());
									String rdsKey = new StringBuffer().append("VMWareView_RDS:").append(rdsHost).append(":")
											.append(rdsPort).toString();
									// All three branches amount to get-or-create: the host's key
									// is appended to its group's list, and the group name is added
									// to desktopGroups once.
									if (desktopGroupHosts != null && desktopGroupHosts.size() != 0) {
										if (desktopGroupHosts.containsKey(desktopGroup)) {
											ArrayList groupMembers = (ArrayList) desktopGroupHosts.get(desktopGroup);
											groupMembers.add(rdsKey);
											desktopGroupHosts.put(desktopGroup, groupMembers);
										} else {
											ArrayList groupMembers = new ArrayList();
											groupMembers.add(rdsKey);
											desktopGroupHosts.put(desktopGroup, groupMembers);
										}
									} else {
										ArrayList groupMembers = new ArrayList();
										groupMembers.add(rdsKey);
										desktopGroupHosts.put(desktopGroup, groupMembers);
									}
									if (desktopGroups != null && desktopGroups.size() != 0) {
										if (!desktopGroups.contains(desktopGroup)) {
											desktopGroups.add(desktopGroup);
										}
									} else {
										desktopGroups.add(desktopGroup);
									}
								}
							}
						}
						// Security servers are normalised like connection servers, except that
						// resolution also drops addresses starting with 10.
						if (securityServerIndex >= 0 && identityServerIndex > 0) {
							for (int index = securityServerIndex + 2; index < identityServerIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									String host = line;
									if (host.indexOf(".") > 0 && !IPV6Helper.validateIPV4(host.trim())) {
										host = host.substring(0, host.indexOf("."));
									}
									boolean isIPv4 = IPV6Helper.validateIPV4(host);
									int resolved = 0;
									if (isIPv4) {
										host = host.trim();
									} else if (IPV6Helper.validateIPV6(host)) {
										if ((host.indexOf("[") <= -1 || host.indexOf("]") <= -1) && host.indexOf(":") > -1) {
											host = new StringBuffer().append("[").append(host).append("]").toString();
										}
									} else {
										if (host.indexOf(".") > -1) {
											host = host.substring(0, host.indexOf("."));
										}
										try {
											String addresses = "";
											InetAddress[] addressList = InetAddress.getAllByName(host);
											for (int addressIndex = 0; addressIndex < addressList.length; addressIndex++) {
												String hostAddress = addressList[addressIndex].getHostAddress();
												if (hostAddress != null && hostAddress.length() > 0
														&& !hostAddress.startsWith("169.254")
														&& hostAddress.indexOf(":") < 0
														&& !hostAddress.startsWith("127.")
														&& !hostAddress.startsWith("10.")
														&& !hostAddress.equals("0.0.0.0")) {
													addresses = new StringBuffer().append(addresses).append(" ").append(hostAddress)
															.toString();
												}
											}
											if (addresses != null && addresses.length() > 0) {
												ArrayList validIps = getValidIpForGuest(addresses, false);
												if (validIps != null && validIps.size() > 0) {
													host = ((String) validIps.get(0)).trim();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									discoveredList.add(new StringBuffer().append("VMWareView_Security_server:").append(host)
											.append(":").append(httpsPort).append("=").append("VMWareView_Security_server")
											.append(",").append(host).append(",").append(host).append(",").append(httpsPort)
											.append(",no").toString());
									securityServers.add(new StringBuffer().append("VMWareView_Security_server:").append(host)
											.append(":").append(httpsPort).toString());
								}
							}
						}
						if (identityServerIndex >= 0 && activeDirectoryIndex > 0) {
							for (int index = identityServerIndex + 2; index < activeDirectoryIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									String host = line;
									int resolved = 0;
									if (host.startsWith("https://") || host.startsWith("http://")) {
										host = host.substring(host.indexOf("//") + 2);
										if (host.indexOf("/") > -1) {
											host = host.substring(0, host.indexOf("/"));
										}
										boolean isIPv4 = IPV6Helper.validateIPV4(host);
										int lookedUp = 0;
										if (isIPv4) {
											host = host.trim();
										} else if (IPV6Helper.validateIPV6(host)) {
											if ((host.indexOf("[") <= -1 || host.indexOf("]") <= -1) && host.indexOf(":") > -1) {
												host = new StringBuffer().append("[").append(host).append("]").toString();
											}
										} else {
											if (host.indexOf(".") > -1) {
												host = host.substring(0, host.indexOf("."));
											}
											try {
												String addresses = "";
												InetAddress[] addressList = InetAddress.getAllByName(host);
												for (int addressIndex = 0; addressIndex < addressList.length; addressIndex++) {
													String hostAddress = addressList[addressIndex].getHostAddress();
													if (hostAddress != null && hostAddress.length() > 0
															&& !hostAddress.startsWith("169.254")
															&& hostAddress.indexOf(":") < 0
															&& !hostAddress.startsWith("127.")
															&& !hostAddress.equals("0.0.0.0")) {
														addresses = new StringBuffer().append(addresses).append(" ")
																.append(hostAddress).toString();
													}
												}
												if (addresses != null && addresses.length() > 0) {
													ArrayList validIps = getValidIpForGuest(addresses, false);
													if (validIps != null && validIps.size() > 0) {
														host = ((String) validIps.get(0)).trim();
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									// Identity servers use port 443, like connection and security
									// servers.
									discoveredList.add(new StringBuffer().append("VMWareView_Identity_server:").append(host)
											.append(":").append(httpsPort).append("=").append("VMWareView_Identity_server")
											.append(",").append(host).append(",").append(host).append(",").append(httpsPort)
											.append(",no").toString());
									identityServers.add(new StringBuffer().append("VMWareView_Identity_server:").append(host)
											.append(":").append(httpsPort).toString());
								}
							}
						}
						if (activeDirectoryIndex >= 0 && composerIndex > 0) {
							for (int index = activeDirectoryIndex + 2; index < composerIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.trim().length() != 0) {
									String trimmedLine = line.trim();
									// Directory lines are "key=dc1,dc2"; each comma-separated
									// server becomes an entry on searchDomainPort.
									StringTokenizer tokenizer = new StringTokenizer(trimmedLine, "=");
									if (tokenizer.countTokens() == 2) {
										tokenizer.nextToken();
										String adValue = tokenizer.nextToken();
										StringTokenizer serverTokenizer = new StringTokenizer(adValue, ",");
										while (serverTokenizer.hasMoreTokens()) {
											String adServer = serverTokenizer.nextToken().trim();
											discoveredList.add(new StringBuffer().append("ActiveDirectory_server:").append(adServer)
													.append(":").append(searchDomainPort).append("=")
													.append("ActiveDirectory_server").append(",").append(adServer)
													.append(",").append(adServer).append(",").append(searchDomainPort)
													.append(",no").toString());
											adServers.add(new StringBuffer().append("ActiveDirectory_server:").append(adServer)
													.append(":").append(searchDomainPort).toString());
										}
									}
								}
							}
						}
						if (composerIndex >= 0 && lineCount > 0) {
							for (int index = composerIndex + 2; index < lineCount; index++) {
								String line = (String) lines.get(index);
								System.out.println(new StringBuffer().append("[AgentDiscoveryHelper] line-->")
										.append(line).toString());
								if (line.startsWith("https://")) {
									String address = line.substring(8);
									if (address.indexOf(":") > 0) {
										StringTokenizer tokenizer = new StringTokenizer(address, ":");
										int countTokens = tokenizer.countTokens();
										System.out.println(new StringBuffer().append("[AgentDiscoveryHelper] line-->")
												.append(address).toString());
										if (countTokens == 2) {
											String composerHost = tokenizer.nextToken().trim();
											String composerPort = tokenizer.nextToken().trim();
											System.out.println(new StringBuffer()
													.append("[AgentDiscoveryHelper]composerHostname-->").append(composerHost)
													.toString());
											System.out.println(new StringBuffer()
													.append("[AgentDiscoveryHelper]composerPort-->").append(composerPort)
													.toString());
											System.out.println("[AgentDiscoveryHelper]EgComponentType.VMWAREVIEW_COMPOSER_SERVER-->VMWareView_composer");
											discoveredList.add(new StringBuffer().append("VMWareView_composer:").append(composerHost)
													.append(":").append(composerPort).append("=").append("VMWareView_composer")
													.append(",").append(composerHost).append(",").append(composerHost).append(",")
													.append(composerPort).append(",no").toString());
											composers.add(new StringBuffer().append("VMWareView_composer:").append(composerHost)
													.append(":").append(composerPort).toString());
										}
									}
								}
							}
						}
						// The list sizes reduce to presence flags; the table below maps "A#B" to
						// the full key of B, which validateDependencyResults cuts back to B's
						// type.
						int hasViewServers = 0;
						int hasVCenters = 0;
						int hasSqlServers = 0;
						int hasOracleServers = 0;
						int hasRdsHosts = 0;
						int hasSecurityServers = 0;
						int hasIdentityServers = 0;
						int hasAdServers = 0;
						int hasComposers = 0;
						int hasDesktopGroups = 0;
						int hasDesktopGroupHosts = 0;
						Hashtable viewDependencies = new Hashtable();
						if (viewServers != null && viewServers.size() > 0) {
							hasViewServers = 1;
						}
						if (vCenters != null && vCenters.size() > 0) {
							hasVCenters = 1;
						}
						if (sqlServers != null && sqlServers.size() > 0) {
							hasSqlServers = 1;
						}
						if (oracleServers != null && oracleServers.size() > 0) {
							hasOracleServers = 1;
						}
						if (rdsHosts != null && rdsHosts.size() > 0) {
							hasRdsHosts = 1;
						}
						if (securityServers != null && securityServers.size() > 0) {
							hasSecurityServers = 1;
						}
						if (identityServers != null && identityServers.size() > 0) {
							hasIdentityServers = 1;
						}
						if (adServers != null && adServers.size() > 0) {
							hasAdServers = 1;
						}
						if (composers != null && composers.size() > 0) {
							hasComposers = 1;
						}
						if (desktopGroupHosts != null && desktopGroupHosts.size() > 0) {
							hasDesktopGroupHosts = 1;
						}
						if (desktopGroups != null && desktopGroups.size() > 0) {
							hasDesktopGroups = 1;
						}
						// Identity servers depend on every connection server and directory server;
						// security servers depend on every connection server.
						if (hasIdentityServers != 0) {
							for (int index = 0; index < identityServers.size(); index++) {
								String identityServer = (String) identityServers.get(index);
								if (hasViewServers != 0) {
									for (int target = 0; target < viewServers.size(); target++) {
										String viewServer = (String) viewServers.get(target);
										viewDependencies.put(new StringBuffer().append(identityServer).append("#").append(viewServer).toString(),
												viewServer);
									}
								}
								if (hasAdServers != 0) {
									for (int target = 0; target < adServers.size(); target++) {
										String adServer = (String) adServers.get(target);
										viewDependencies.put(new StringBuffer().append(identityServer).append("#").append(adServer).toString(),
												adServer);
									}
								}
							}
						}
						if (hasSecurityServers != 0) {
							for (int index = 0; index < securityServers.size(); index++) {
								String securityServer = (String) securityServers.get(index);
								if (hasViewServers != 0) {
									for (int target = 0; target < viewServers.size(); target++) {
										String viewServer = (String) viewServers.get(target);
										viewDependencies.put(new StringBuffer().append(securityServer).append("#").append(viewServer).toString(),
												viewServer);
									}
								}
							}
						}
						// Each connection server depends on every database, directory server and
						// desktop group. When composers and vCenters both exist it depends on each
						// composer, each composer on each vCenter, and the server on each vCenter;
						// with vCenters alone only the direct pair is added.
						if (hasViewServers != 0) {
							for (int index = 0; index < viewServers.size(); index++) {
								String viewServer = (String) viewServers.get(index);
								if (hasSqlServers != 0) {
									for (int target = 0; target < sqlServers.size(); target++) {
										String sqlServer = (String) sqlServers.get(target);
										viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(sqlServer).toString(),
												sqlServer);
									}
								}
								if (hasOracleServers != 0) {
									for (int target = 0; target < oracleServers.size(); target++) {
										String oracleServer = (String) oracleServers.get(target);
										viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(oracleServer).toString(),
												oracleServer);
									}
								}
								if (hasComposers != 0 && hasVCenters != 0) {
									for (int target = 0; target < composers.size(); target++) {
										String composer = (String) composers.get(target);
										viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(composer).toString(),
												composer);
										if (hasVCenters != 0) {
											for (int vCenterIndexInList = 0; vCenterIndexInList < vCenters.size(); vCenterIndexInList++) {
												String vCenter = (String) vCenters.get(vCenterIndexInList);
												viewDependencies.put(new StringBuffer().append(composer).append("#").append(vCenter)
														.toString(), vCenter);
												viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(vCenter)
														.toString(), vCenter);
											}
										}
									}
								} else if (hasVCenters != 0) {
									for (int target = 0; target < vCenters.size(); target++) {
										String vCenter = (String) vCenters.get(target);
										viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(vCenter).toString(),
												vCenter);
									}
								}
								if (hasAdServers != 0) {
									for (int target = 0; target < adServers.size(); target++) {
										String adServer = (String) adServers.get(target);
										viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(adServer).toString(),
												adServer);
									}
								}
								// Desktop group keys have the form "DGroup:g:NULL".
								if (hasDesktopGroups != 0) {
									for (int target = 0; target < desktopGroups.size(); target++) {
										String desktopGroup = (String) desktopGroups.get(target);
										String groupKey = new StringBuffer().append("DGroup:").append(desktopGroup).append(":NULL")
												.toString();
										viewDependencies.put(new StringBuffer().append(viewServer).append("#").append(groupKey).toString(),
												groupKey);
									}
								}
							}
						}
						// Each desktop group depends on every RDS host recorded under it.
						if (hasDesktopGroupHosts != 0) {
							for (String desktopGroup : (Set<String>) desktopGroupHosts.keySet()) {
								ArrayList groupMembers = (ArrayList) desktopGroupHosts.get(desktopGroup);
								for (int index = 0; index < groupMembers.size(); index++) {
									String member = (String) groupMembers.get(index);
									viewDependencies.put(new StringBuffer().append("DGroup:").append(desktopGroup).append(":NULL#")
											.append(member).toString(), member);
								}
							}
						}
						// Pairs involving DGroup keys are written only if DGroup is among the
						// selected types, like any other pair.
						validateDependencyResults(viewDependencies);
					}
				}
			} else if (componentType.equals("Citrix_PS_server")) {
				// PVS servers and their license and database servers come from getPVSDiscovery; no
				// pairs are built for them.
				ArrayList pvsDiscovery = getPVSDiscovery();
				if (pvsDiscovery != null && pvsDiscovery.size() > 0) {
					discoveredList.addAll(pvsDiscovery);
				}
			}
		}
		// Validates the pairs built by the non-script branches; an empty table writes nothing.
		validateDependencyResults(dependencyTable);
		return discoveredList;
	}

	/*
		Dependent component discovery is not done here; an empty list is returned.
	*/
	public ArrayList discoverDependentComponents(String targetClass, String targetName, String credData){
		ArrayList virtualCompList = new ArrayList();
		
		return virtualCompList;
	}

	/*
		Used to discover other virtual components: Xen servers, and the components
		listed in the NetScaler and vCenter mapping files
	*/
	public ArrayList discoverVirtualComponents(){
		BufferedReader bReader = null;
		// Pairs from both mapping files collect here for one validateDependencyResults call at the
		// end.
		Hashtable depComponentsTabl = new Hashtable();
		ArrayList allDiscComponentList = new ArrayList();
		/* Discovering Xen Components */
		XenServerDiscovery xenDiscObj = new XenServerDiscovery();
		// XenServerDiscovery returns tables keyed by type; only Xen_virtual_server and
		// Xen_desktop_server are used, and they add entries without pairs.
		Hashtable xenCompMapping = xenDiscObj.getAllServersDetails();
		if (xenCompMapping!=null && xenCompMapping.size()>0)
		{
			if (xenCompMapping.containsKey("Xen_virtual_server"))
			{
				ArrayList xenSvrList = getXenServersDetails((Hashtable)xenCompMapping.get("Xen_virtual_server"),"Xen_virtual_server");
				if (xenSvrList!=null && xenSvrList.size()>0)
				{
					allDiscComponentList.addAll(xenSvrList);
				}
			}
			if (xenCompMapping.containsKey("Xen_desktop_server"))
			{
				ArrayList xenDesktopSvrList = getXenServersDetails((Hashtable)xenCompMapping.get("Xen_desktop_server"),"Xen_desktop_server");
				if (xenDesktopSvrList!=null && xenDesktopSvrList.size()>0)
				{
					allDiscComponentList.addAll(xenDesktopSvrList);
				}
			}
		}
		/* Discovering NetScaler Components */
		String netScalerFile = EgInstallInfo.getInstallDir()+"/agent/logs/eg_netscalermapping.ini"; 
		// The file is read only when it exists; a read error stops reading and keeps what was
		// parsed so far.
		netScalerini = new File(netScalerFile);
		if (netScalerini.exists())
		{
			try 
			{
				BufferedReader bReaderObj = null;
				Hashtable resultsTable = null;
				ArrayList keyList = null;
				String sectionName = "";
				bReader = new BufferedReader(new FileReader(netScalerini));
				try 
				{
					// Builds a section-name-to-lines table. A "[name]" line starts a section; a
					// section name seen a second time ends reading, and lines before the first
					// header are filed under the empty name.
					String resultStr = bReader.readLine();
					resultsTable = new Hashtable();
					while (resultStr!=null)
					{
						if (resultStr.startsWith("["))
						{
							// The name is the text between the first [ and the first ].
							sectionName = resultStr.substring(resultStr.indexOf("[")+1,resultStr.indexOf("]"));
							if (resultsTable.containsKey(sectionName))
							{
								break;
							}
							else
							{
								resultStr = bReader.readLine();
							}	
						}
						else
						{
							if (resultsTable==null && resultsTable.size()==0)
							{	
								keyList = new ArrayList();
								keyList.add(resultStr);
								resultsTable.put(sectionName,keyList);
							}
							else if (resultsTable.containsKey(sectionName))
							{
								// Lines are appended to the current section's list, created on
								// first use.
								keyList = (ArrayList)resultsTable.get(sectionName);
								keyList.add(resultStr);
								resultsTable.put(sectionName,keyList);
							}
							else
							{
								keyList = new ArrayList();
								keyList.add(resultStr);
								resultsTable.put(sectionName,keyList);
							}	
							resultStr = bReader.readLine();
						}	
					}
				}
				catch (Exception e) 
				{
					//ignoring it
				}
				finally
				{
					if (bReader!=null)
					{
						try 
						{
							bReader.close();	
						} 
						catch (Exception excp) 
						{
							//ignoring it
						}
					}
				}
				// Every section yields a Citrix_NetScaler entry named after it with port NULL,
				// followed by entries for its lines.
				if (resultsTable!=null && resultsTable.size()>0)
				{
					Iterator netScalerMapKey = resultsTable.keySet().iterator();
					while (netScalerMapKey.hasNext())
					{
						String netScalerKey = (String)netScalerMapKey.next();
						/*First lets add the netscaler to result list */
						allDiscComponentList.add(new StringBuffer().append("Citrix_NetScaler").append(":").append(netScalerKey).append(":NULL")
										.append("=").append("Citrix_NetScaler").append(",").append(netScalerKey).append(",").append(netScalerKey).append(",NULL,no").toString());
						
						ArrayList slaveList = (ArrayList)resultsTable.get(netScalerKey);
						if (slaveList!=null && slaveList.size()>0)
						{
							for (int k = 0;k < slaveList.size();k++)
							{
								String compStr = (String)slaveList.get(k);
								if (compStr.indexOf("=")>=0)
								{
									// Lines read "key=type,name,ip,fourth,..." with at least five
									// fields; the fourth fills the port position, so
									// "k=Citrix_StoreFront_server,sf,ip,443,x" gives
									// "Citrix_StoreFront_server:sf:443=Citrix_StoreFront_server,sf,sf,443,no".
									String compHostname = compStr.substring(compStr.indexOf("=")+1);
									StringTokenizer str = new StringTokenizer(compHostname, ",");
									String componentType = "";
									String componentName = "";
									String componentIP = "";
									String componentOS = "";
									if (str.countTokens()>=5)
									{
										componentType = str.nextToken();
										componentName = str.nextToken();
										componentIP = str.nextToken();
										componentOS = str.nextToken();
										if (componentType.equalsIgnoreCase("Citrix_StoreFront_server"))
										{
											// The name is passed as the table key and the IP as
											// the value; the store front then gets a pair from its
											// section's Citrix_NetScaler key.
											addToIpHostTable(componentName, componentIP);
											allDiscComponentList.add(new StringBuffer().append(componentType).append(":").append(componentName)
													.append(":").append(componentOS).append("=").append(componentType).append(",")
													.append(componentName).append(",").append(componentName).append(",")
													.append(componentOS).append(",no").toString());
													// Key form
													// "Citrix_NetScaler:<section>:NULL#Citrix_StoreFront_server:<name>:<fourth>".
													StringBuffer depTableKey = new StringBuffer();
													depTableKey.append("Citrix_NetScaler").append(":").append(netScalerKey).append(":").append("NULL").append("#");
													depTableKey.append(componentType).append(":").append(componentName).append(":").append(componentOS);
										
											depComponentsTabl.put(depTableKey.toString(), componentType);
										}else if (componentType.equalsIgnoreCase("Citrix_XcXenDesktop_server"))
										{
											// Citrix_XcXenDesktop_server lines give an entry only,
											// with no pair; other types are ignored.
											addToIpHostTable(componentName, componentIP);		
											allDiscComponentList.add(new StringBuffer().append(componentType).append(":").append(componentName)
																.append(":").append(componentOS).append("=").append(componentType).append(",")
																.append(componentName).append(",").append(componentName).append(",")
																.append(componentOS).append(",no").toString());
										}
									}	
								}	
							}	
						}	
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		/* Discover VMWare vCenter Components */
		String VcenterFile = EgInstallInfo.getInstallDir()+"/agent/logs/eg_vcentermapping.ini"; 
		vCenterini= new File(VcenterFile);
		if (vCenterini.exists())
		{
			try 
			{
				BufferedReader bReaderObj = null;
				Hashtable resultsTable = null;
				ArrayList keyList = null;
				String sectionName = "";				
				
				// The vCenter mapping file is read with the same section rules as the first file.
				bReader = new BufferedReader(new FileReader(vCenterini));
				try 
				{
					String resultStr = bReader.readLine();
					resultsTable = new Hashtable();
					while(resultStr!=null)
					{
						if(resultStr.startsWith("["))
						{
							sectionName = resultStr.substring(resultStr.indexOf("[")+1,resultStr.indexOf("]"));
							if(resultsTable.containsKey(sectionName))
							{
								break;
							}
							else
							{
								resultStr = bReader.readLine();
							}
						}
						else
						{
							if(resultsTable==null && resultsTable.size()==0)
							{
								keyList = new ArrayList();
								keyList.add(resultStr);
								resultsTable.put(sectionName, keyList);
							}
							else if(resultsTable.containsKey(sectionName))
							{
								keyList = (ArrayList)resultsTable.get(sectionName);
								keyList.add(resultStr);
								resultsTable.put(sectionName, keyList);							
							}
							else
							{
								keyList = new ArrayList();
								keyList.add(resultStr);
								resultsTable.put(sectionName, keyList);
							}	
							resultStr = bReader.readLine();
						}
						
					}
					
				} 
				catch (Exception e) 
				{
					//ignoring it
				}
				finally
				{
					if(bReader!=null)
					{
						try 
						{
							bReader.close();	
						} 
						catch (Exception e2) 
						{
							//ignoring it
						}
					}
				}
				if(resultsTable!=null && resultsTable.size()>0)
				{
					Iterator vCenterMapKey = resultsTable.keySet().iterator();
					while (vCenterMapKey.hasNext()) 
					{
						String vCenterKey = (String) vCenterMapKey.next();
						// Each section yields a Virtual_center entry with port NULL.
						allDiscComponentList.add(new StringBuffer().append("Virtual_center").append(":")
						.append(vCenterKey).append(":").append("NULL=")
						.append("Virtual_center").append(",").append(vCenterKey)
						.append(",").append(vCenterKey).append(",")
						.append("NULL").append(",").append("no").toString());
						
						ArrayList vmList = (ArrayList) resultsTable	.get(vCenterKey);
						// Sections with fewer than two lines add only that entry.
						if(vmList == null || vmList.size() < 2) continue;
						for(int i=0 ; i<vmList.size() ; i++){
							String resultLine = (String) vmList.get(i);							
							if(resultLine.indexOf("=") >=0){
								String str =	resultLine.substring(resultLine.indexOf("=")+1);
								StringTokenizer tokens = new StringTokenizer(str, ",");																
								String compType = "";
								String compHostName = "";
								String compIp = "";
								String compOs = "";
								// Lines with at least five fields give an entry from type, host
								// and fourth field, and record the host with its IP in
								// ipHostTable, host as key.
								if(tokens.countTokens() >= 5){
									compType = tokens.nextToken();
									compHostName = tokens.nextToken();
									//Vcentre discovery
									String compIP = tokens.nextToken();									
									addToIpHostTable(compHostName, compIP);									
									
									compOs = tokens.nextToken();	
									allDiscComponentList.add(new StringBuffer().append(compType)
									.append(":").append(compHostName).append(":").append(compOs)
									.append("=").append(compType).append(",").append(compHostName)
									.append(",").append(compHostName).append(",").append(compOs)
									.append(",no").toString());
									
									// Key form
									// "Virtual_center:<section>:NULL#<type>:<host>:<fourth>", with
									// the type as value.
									StringBuffer depTableKey = new StringBuffer();
									depTableKey.append("Virtual_center").append(":").append(vCenterKey).append(":").append("NULL").append("#");
									depTableKey.append(compType).append(":").append(compHostName).append(":").append(compOs);
									
									depComponentsTabl.put(depTableKey.toString(), compType);									
								}
							}								
						}
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}		
		// All mapping-file pairs are filtered and written in one call.
		validateDependencyResults(depComponentsTabl);
		return allDiscComponentList;
	}

	/*
		Used to get Gateways/DNS Information for a compenent/interface available
	*/
	private String[] getGateways(String dataCollectionCommand)
	{
		// Parses gateway and DNS addresses from ipconfig /all, or gateway addresses from netstat
		// -rn, into "GATEWAY:address" and "DNS:address" entries. Failures are swallowed, so the
		// result holds whatever was parsed.
		boolean isIpConfig = false;
		// Only the exact text "ipconfig /all" selects the ipconfig parser; any other command is
		// parsed as a route table.
		if (dataCollectionCommand.equals("ipconfig /all"))
		{
			isIpConfig = true;
		}
		String[] gatewayIp = null;
		Vector ipCheckList = new Vector();
		try
		{
			// executeWinCommands returns an empty list on failure, so both parsers then see no
			// lines.
			ArrayList commandResult = executeWinCommands(dataCollectionCommand);
			if (isIpConfig)
			{
				int index = 0;
				ArrayList keySet = new ArrayList();
				// Labels come from EgLangInfo as a comma-separated list, with Default appended
				// when the returned text is not Default itself.
				String defAlias = EgLangInfo.getAgentCommandSearch(dataCollectionCommand,"Default");
				StringTokenizer strTok = new StringTokenizer(defAlias,",");
				while(strTok.hasMoreTokens())
				{
					keySet.add(strTok.nextToken());
				}
				if (!defAlias.equalsIgnoreCase("Default"))
				{
					keySet.add("Default");
				}
				for (int i=0;i<commandResult.size();i++)
				{
					String eachLine = (String)commandResult.get(i);
					// index ends non-negative only when some label occurs in the line; the inner
					// loop stops at the first label found.
					for (int k=0;k<keySet.size();k++)
					{
						index = eachLine.indexOf((String)keySet.get(k));
						if (index>=0)
						{
							break;
						}
					}
					if (index>=0)
					{
						// The value is the text after the first colon with every hyphen removed
						// and then trimmed, so a line "Default Gateway . . : g" gives g.
						index = eachLine.indexOf(':');
						String gwayIp = eachLine.substring(index+1);
						StringTokenizer str = new StringTokenizer(gwayIp,"-");
						String roughIp = "";
						while (str.hasMoreTokens())
						{
							roughIp+=str.nextToken();
						}
						roughIp = roughIp.trim();
						if (roughIp.length()>0 && roughIp.indexOf(":")<0 && ! roughIp.equals("0.0.0.0") && !roughIp.startsWith("127."))
						{
							ipCheckList.add("GATEWAY:"+roughIp);
						}	
					}	
				}
				keySet = new ArrayList();
				// The same scan, repeated with the DNS Servers label set, tags its matches as DNS.
				defAlias = EgLangInfo.getAgentCommandSearch(dataCollectionCommand,"DNS Servers");
				strTok = new StringTokenizer(defAlias,",");
				while(strTok.hasMoreTokens())
				{
					keySet.add(strTok.nextToken());
				}
				if (!defAlias.equalsIgnoreCase("DNS Servers"))
				{
					keySet.add("DNS Servers");
				}
				for (int i=0;i<commandResult.size();i++)
				{
					String eachLine = (String)commandResult.get(i);
					for (int k=0;k<keySet.size();k++)
					{
						index = eachLine.indexOf((String)keySet.get(k));
						if (index>=0)
						{
							break;
						}
					}
					if (index>=0)
					{
						index = eachLine.indexOf(':');
						String gwayIp = eachLine.substring(index+1);
						StringTokenizer str = new StringTokenizer(gwayIp,"-");
						String roughIp = "";
						while (str.hasMoreTokens())
						{
							roughIp+=str.nextToken();
						}
						roughIp = roughIp.trim();
						if (roughIp.length()>0 && roughIp.indexOf(":")<0 && ! roughIp.equals("0.0.0.0") && !roughIp.startsWith("127."))
						{
							ipCheckList.add("DNS:"+roughIp);
						}	
					}	
				}	
			}
			else
			{
				for (int i=0;i<commandResult.size();i++)
				{
					String eachLine = (String)commandResult.get(i);
					// Route lines whose flags contain UG at an index above 0 count as gateway
					// routes; the second whitespace token is the gateway, so "dest g mask UG ..."
					// yields g.
					if (eachLine.indexOf("UG")>0)
					{
						StringTokenizer strtoken = new StringTokenizer(eachLine);
						if (strtoken.countTokens()>2)
						{
							strtoken.nextToken();
							String gwayIp = strtoken.nextToken();
							String roughIp = gwayIp.trim();
							if (roughIp!=null)
							{
								if (roughIp.length()>0 && roughIp.indexOf(":")<0 && !roughIp.startsWith("127."))
								{
									ipCheckList.add("GATEWAY:"+roughIp);
								}	
							}
						}	
					}	
				}	
			}	
		}
		catch(Exception exp)
		{
			//ignoring thie error for now
		}
		// Returns null rather than an empty array when nothing was found; entries keep duplicates.
		int nrOfGateways = ipCheckList.size();
		if (nrOfGateways>0)
		{
			gatewayIp = new String[nrOfGateways];
		}	
		for (int i=0;i<nrOfGateways;i++)
		{
			gatewayIp[i] = (String)ipCheckList.get(i);
		}	
		return gatewayIp;
	}

	/* Get the ICA Port Number for the Citrix Server Compoenent */
	private String getCitrixServerICAPort(){
		// Reads the listener port from the registry; only a hexadecimal value is converted, so
		// "PortNumber REG_DWORD 0x5d6" gives "1494". Returns null when no such line exists.
		String icaPort = null;
		ArrayList resultSet = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Terminal Server\\WinStations\\ICA-tcp\" /v PortNumber");
		if (resultSet!=null && resultSet.size()>0)
		{
			for (int i=0;i<resultSet.size();i++)
			{
				String currTmline = (String)resultSet.get(i);
				if (currTmline!=null && currTmline.length()>0)
				{
					if (currTmline.indexOf("PortNumber")>0)
					{
						StringTokenizer str = new StringTokenizer(currTmline);
						// The line must split into exactly three tokens: name, type and value.
						if (str.countTokens()==3)
						{
							String nxtStr = str.nextToken();
							nxtStr = str.nextToken();
							nxtStr = str.nextToken();
							if (nxtStr.startsWith("0x") || nxtStr.startsWith("0X"))
							{
								icaPort = Integer.toString(Integer.parseInt(nxtStr.substring(2),16));
							}	
						}	
					}	
				}	
			}	
		}	
		return icaPort;
	}

	/* Get the Citrix Xen App Version */
	private String getCitrixXenAppVersion()
	{
		// Returns the third token of the trimmed ProductVersion line, so "ProductVersion REG_SZ
		// 6.5" gives "6.5"; a later matching line overwrites an earlier one, and no match gives
		// null.
		String xenappVersion = null;
		ArrayList resultSet = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Citrix\" /v ProductVersion");
		if (resultSet!=null && resultSet.size()>0)
		{
			for (int i=0;i<resultSet.size();i++)
			{
				String currTmline = (String)resultSet.get(i);
				if (currTmline!=null && currTmline.length()>0)
				{
					currTmline = currTmline.trim();
					if (currTmline.startsWith("ProductVersion"))
					{
						StringTokenizer str = new StringTokenizer(currTmline);
						if (str.countTokens()==3)
						{
							String nxtStr = str.nextToken();
							nxtStr = str.nextToken();
							nxtStr = str.nextToken();
							xenappVersion = nxtStr;
						}
					}
				}
			}
		}
		return xenappVersion;	
	}

	/* Get the Citrix Component Type - Like Xen Desktop, Xen App, DDC.... */
	private String getCitrixComponentType()
	{
		// Classifies this machine from the subkey names under SOFTWARE\Citrix, each flag set when
		// any output line contains the matching subkey.
		String compTypeCitrix = null;
		ArrayList resultSet = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\" ");
		boolean isxenApp = false;
		boolean isddcserver = false;
		boolean isbrokerDesktop = false;
		boolean isImaServer = false;
		boolean isDdcDesktopSvr = false;
		boolean isdesktopStudio = false;
		
		if (resultSet!=null && resultSet.size()>0)
		{
			for(int i=0;i<resultSet.size();i++)
			{
				String currTmline = (String)resultSet.get(i);
				if (currTmline.indexOf("\\Citrix XenApp")>0 || currTmline.indexOf("\\XenApp")>0)
				{
					isxenApp = true;
				}
				// These tests form an else-if chain, so a line matching Broker is not checked for
				// the later names; IMA counts only when the line ends with it.
				if (currTmline.indexOf("\\Broker")>0)
				{
					isbrokerDesktop = true;
				}
				else if (currTmline.indexOf("\\DesktopStudio")>0)
				{
					isdesktopStudio = true;
				}
				else if (currTmline.indexOf("\\Citrix Desktop Delivery Controller")>0)
				{
					isddcserver = true;
				}
				else if (currTmline.indexOf("\\DesktopServer")>0)
				{
					isDdcDesktopSvr = true;
				}
				else if (currTmline.indexOf("\\IMA")>0)
				{
					if (currTmline.endsWith("\\IMA"))
					{
						isImaServer = true;
					}
				}	
			}
			// XenApp without a DDC key gives Citrix_server. DDC with DesktopServer gives
			// Citrix_XenDesktop_server when DesktopStudio and Broker are present and IMA absent,
			// or Xen_DDC_server when Broker is absent and IMA present; any other mix returns null.
			if (isxenApp && !isddcserver)
			{
				compTypeCitrix = "Citrix_server";
			}
			else if (isddcserver && isDdcDesktopSvr)
			{
				if (isdesktopStudio && isbrokerDesktop && !isImaServer)
				{
					compTypeCitrix = "Citrix_XenDesktop_server";
				}
				else if (!isbrokerDesktop && isImaServer)
				{
					compTypeCitrix = "Xen_DDC_server";
				}
			}
		}
		return compTypeCitrix;
	}

	private boolean isWin32Bit()
	{
		boolean is32bit = false;
		// Only an os.arch of x86 counts as 32-bit; every other value makes getCitrixLicenseServer
		// read the Wow6432Node path.
		String osArchProp = System.getProperty("os.arch").toLowerCase();
		if(osArchProp!=null && osArchProp.equals("x86"))
		{
			is32bit = true;	
		}	
		return is32bit;
	}

	/* Get the Citrix Licenser Server. */
	private String[] getCitrixLicenseServer(boolean isx86)
	{
		// Returns {host, port} of the license server from the registry, or null unless both were
		// found.
		String[] citrixLicSvrData = null;
		String citrixLicSvrRegPath = null;
		if(isx86)
		{
			citrixLicSvrRegPath = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\\Licensing\"";
		}
		else
		{
			citrixLicSvrRegPath = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Citrix\\Licensing\"";
		}	
		ArrayList resultSet = executeWinCommands(citrixLicSvrRegPath);
		String svrIP = null;
		String svrPort = null;
		if (resultSet!=null && resultSet.size()>0)
		{
			for (int i=0;i<resultSet.size();i++)
			{
				String currTmline = (String)resultSet.get(i);
				if (currTmline!=null && currTmline.length()>0)
				{
					// Values on the port and host-name lines are told apart by form: a hexadecimal
					// value becomes the decimal port, so 0x1c6f gives 7279, and any other value is
					// taken as the host.
					if (currTmline.indexOf("MFCM_LSPortNumber")>0 || currTmline.indexOf("MFCM_LSHostName")>0)
					{
						StringTokenizer str = new StringTokenizer(currTmline);
						if (str.countTokens()==3)
						{
							String nextStr = str.nextToken();
							nextStr = str.nextToken();
							nextStr = str.nextToken();
							if (nextStr.startsWith("0x") || nextStr.startsWith("0X"))
							{
								svrPort = Integer.toString(Integer.parseInt(nextStr.substring(2),16));
							}
							else
							{
								svrIP = nextStr;
							}	
						}	
					}	
				}
			}
			if (svrIP!=null && svrPort!=null)
			{
				citrixLicSvrData = new String[2];
				citrixLicSvrData[0] = svrIP;
				citrixLicSvrData[1] = svrPort;
			}	
		}
		return citrixLicSvrData;
	}

	private Hashtable getDataSourceDetails(){
		
		// Finds the file named by DataSourceName and reads it as Java properties to locate the
		// farm database; returns an empty table, never null, unless a SQL or Oracle driver with
		// usable settings is found.
		ArrayList commandOutputLines = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\\IMA\" /v DataSourceName");
		
		boolean datasourceLocFound = false;
		String datasourceLocValue = null;
		
		Hashtable dataSourceDtls = new Hashtable();
		
		if(commandOutputLines != null && commandOutputLines.size() > 0){
			java.lang.String line ="";
			
			for(int i = 0; i<commandOutputLines.size(); i++){
				line = (String)commandOutputLines.get(i);
				
				if(line != null && line.length() > 0 && (line.indexOf("DataSourceName")) > 0 && (line.indexOf("REG_SZ")) > 0){
					// REG_SZ is six characters, so the path starts right after it and is trimmed
					// before opening; a later matching line replaces an earlier one.
					datasourceLocValue = line.substring((line.indexOf("REG_SZ")+6));
					datasourceLocFound = true;
				}
			}
			
			if(datasourceLocFound){
				
				Properties datasrcProps = new Properties();
				
				// A missing or unreadable file is reported and leaves the properties empty, which
				// yields an empty result.
				try{
					FileInputStream propfile = new FileInputStream(datasourceLocValue.trim());
					datasrcProps.load(propfile);
					propfile.close();
				}catch(Exception e){
					System.out.println("Exception ...");
					e.printStackTrace();
				}
				
				// Property names are case-sensitive: DRIVER, Address and SERVER, plus DBQ below.
				String driver = datasrcProps.getProperty("DRIVER");
				String address = datasrcProps.getProperty("Address");
				String server = datasrcProps.getProperty("SERVER");
				
				if(driver != null && driver.length() > 0){
					driver = driver.toLowerCase();
					
					// A driver starting with sql, after lower-casing, uses Address as "host,port"
					// split at the first comma, so "db,1433" gives host db and port 1433; an
					// address without a comma adds nothing.
					if(driver.indexOf("sql") == 0){
						//this is MS sql
						String host = null;
						String port = null;
						
						if(address != null && address.length() > 0 && address.indexOf(",") > 0){
							host = address.substring(0, address.indexOf(","));
							port = address.substring(address.indexOf(",") + 1);
							
							if(host != null && port != null){
								dataSourceDtls.put("SERVER", "SQL");
								dataSourceDtls.put("HOST_NAME", host);
								dataSourceDtls.put("PORT", port);
							}
						}
					}else if(driver.indexOf("oracle") == 0){
						//this is oracle
						String host = null;
						String port = null;
						
						// A driver starting with oracle needs SERVER and DBQ; the port is fixed at
						// 1521 and DBQ becomes the SID.
						if(server != null && server.length() > 0){
							host = server;
							port = "1521";
							String dbq = datasrcProps.getProperty("DBQ");
							
							if(dbq != null && dbq.length() > 0){
								dataSourceDtls.put("SERVER", "ORACLE");
								dataSourceDtls.put("HOST_NAME", host);
								dataSourceDtls.put("PORT", port);
								dataSourceDtls.put("SID", dbq);
							}				
						}
					}else if(driver.indexOf("access driver")>0){
						//this is microsoft access; do nothing
					}
				}
			}
		}
		return dataSourceDtls;
	}

	private String getSQLServerInfo(){
		
		// Returns the server from the controller connection string, so "ConnectionString REG_SZ
		// Server=db;Initial Catalog=x" gives db; null when there is no Server= or no following
		// semicolon.
		ArrayList commandOutputLines = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\\DesktopServer\\DataStore\\Connections\\Controller\" /v ConnectionString");
		String server_port = null;
		
		if(commandOutputLines != null && commandOutputLines.size() > 0){
			java.lang.String line ="";
			
			for(int i = 0; i<commandOutputLines.size(); i++){
				line = (String)commandOutputLines.get(i);
				
				if(line != null && line.length() > 0 && (line.indexOf("ConnectionString")) > 0 && (line.indexOf("Server=")) > 0){
					String data = line.substring((line.indexOf("Server=")+7));
					if(data != null){
						if((data.indexOf(";")) > 0){
							String server = data.substring(0, data.indexOf(";"));
							server_port = server;
						}
					}
				}
			}
		}
		return server_port;
	}

	private int getICAPort(){
		// Default used when the command fails or its output does not end in a number.
		int icaPort = 1494;
			
		try{
			ArrayList commandOutputLines = executeWinCommands("icaport /query");
			
			if(commandOutputLines != null && commandOutputLines.size() > 0){
				java.lang.String line ="";
				String substr = "";
				// substr ends as the last token of the last line that has one, so output ending in
				// "... 1500" gives 1500.
				for(int i = 0; i<commandOutputLines.size(); i++){
					line = (String)commandOutputLines.get(i);
					StringTokenizer str = new StringTokenizer(line," ");
					while(str.hasMoreTokens()){
						substr = str.nextToken().trim();
					}
				}
				
				try{
					icaPort = Integer.parseInt(substr);
				}
				catch(Exception e){}
			}
			
		}catch(Exception e){
			icaPort = 1494;
		}
		
		return icaPort;
	}

	private Hashtable getQueryFarmOutput(){
		Hashtable farmOuput = new Hashtable();
		// Lists servers from query farm output. Lines from index 3 on are read; with three or more
		// tokens the third is an address, and lines with more than three tokens also list it as a
		// farm server.
		ArrayList commandOutputLines = executeWinCommands("query farm /continue");
		
		if(commandOutputLines != null && commandOutputLines.size() > 3) {
			ArrayList farmServersList = new ArrayList();
			ArrayList citrixServersList = new ArrayList();
			
			for(int i = 3, size = commandOutputLines.size(); i<size; i++){
				String line = (String)commandOutputLines.get(i);
				StringTokenizer str = new StringTokenizer(line," ");
				int numTokens = str.countTokens();
				
				if(numTokens >= 3) {
					str.nextToken();
					str.nextToken();
					String ipAddr = str.nextToken();
					
					// link-local addresses are skipped
					if(ipAddr == null || ipAddr.length() <= 0 || !ipAddr.startsWith("169.254.")) {
						citrixServersList.add(ipAddr);						
						if(numTokens > 3) farmServersList.add(ipAddr);	
					}
				}				
			}
			// Both keys are set whenever output has more than three lines; otherwise the table is
			// empty.
			farmOuput.put("Citrix_server", citrixServersList);
			farmOuput.put("Citrix_XP_farm", farmServersList);
			
		}
		
		return farmOuput;
	}

	private boolean isWindows2008AndAbove(String os){
		boolean is2008AndAbove = false;	
		// True when any whitespace token of the OS name parses as an integer of at least 2008, so
		// "windows server 2008 r2" is true and "windows 10" is false.
		StringTokenizer str = new StringTokenizer(os);		
		int version = 0;
		while(str.hasMoreTokens()){
			String token = str.nextToken();
			try{
				version = Integer.parseInt(token);
				if(version>=2008){
					is2008AndAbove = true;
					break;
				}
			}
			catch(Exception e){}
		}
		return is2008AndAbove;
	}

	/**
	 * Runs XenDesktopDiscovery.ps1 and splits its output into tables keyed by component type for
	 * getXenServerVDIOutput. Returns an empty table when the script gives no usable output.
	 */
	private Hashtable getXenServerVdiPSDiscovery(){
		
		Hashtable allServersDtls = new Hashtable();
		EgUtilities egUtils = EgUtilities.createInstance();

		String psCommand = EgInstallInfo.getInstallDir() + "/lib/XenDesktopDiscovery.ps1";
		if (isPSSignedScriptEnabled) {
			psCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/XenDesktopDiscovery.ps1";
		}


		ArrayList xenVdiList = egUtils.getExecOutputLinesForPSCommand(psCommand);

		if(xenVdiList == null || xenVdiList.size() < 2){
			return allServersDtls;
		}
		
		ArrayList xenVdiLines = (ArrayList)xenVdiList.get(0);
		
		Hashtable webInterface = new Hashtable();
		Hashtable licServer = new Hashtable();
		Hashtable controllers = new Hashtable();
		Hashtable hypervisorSvrs = new Hashtable();
		Hashtable dbSvrs = new Hashtable();
		Hashtable adServers = new Hashtable();
		
		int webInterfaceMarker = xenVdiLines.indexOf("[Web_interface]");
		int licServerMarker = xenVdiLines.indexOf("[License_server]");		
		int controllersMarker = xenVdiLines.indexOf("[Controllers]");
		int hypervisorsMarker = xenVdiLines.indexOf("[Hypervisor_Details]");
		int datastoreMarker = xenVdiLines.indexOf("[DataSource]");
		int adServerMarker = xenVdiLines.indexOf("[ActiveDirectory_server]");
	
		// Any non-empty line in the web section marks the web interface as LOCAL.
		for(int i = (webInterfaceMarker+1); i<licServerMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && line.length() > 0){
				if(line.equalsIgnoreCase("Web Interface installed locally")){
					
				}
				webInterface.put("LOCAL", "LOCAL");				
			}
		}
		
		// License lines are "name=value", trimmed on both sides; getXenServerVDIOutput later
		// splits the value at its first colon into address and port.
		for(int i = (licServerMarker+1); i<controllersMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1).trim();
				
				licServer.put(key, value);
			}
		}
		
		// Controller lines are "name=ip1,ip2" or space-separated, as chosen by getIpSeparater;
		// every address is kept.
		for(int i = (controllersMarker+1); i<hypervisorsMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);				
				
				ArrayList svrIpAddrs = new ArrayList();
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					svrIpAddrs.add(addr);
				}
				controllers.put(key, svrIpAddrs);				
			}
		}
		
		for(int i = (hypervisorsMarker+1); i<datastoreMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			// Hypervisor lines containing http and // store the text after //, path included, as
			// both key and value.
			if(line != null && (line.indexOf("http")) >= 0){
				if((line.indexOf("//")) > 0){					
					String svrName = line.substring(line.indexOf("//")+2);
					String svrIp = svrName;					
					
					hypervisorSvrs.put(svrIp, svrName);				
				}
			}
		}

		for(int i = (datastoreMarker+1); i<adServerMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("Initial Catalog")) > 0 && line.startsWith("Server=")){
				
				String sep = getIpSeparater(line);
				StringTokenizer str = new StringTokenizer(line,sep);
				
				if(str.countTokens() > 0){
					String svrLine = str.nextToken();
					// Takes the text between "Server=" and the first backslash, so
					// "Server=DB01\SQLEXPRESS" gives "DB01"; a line with no backslash ends the
					// name at the first ";" or at the end of the token.
					int dbSvrEnd = svrLine.indexOf("\\") >= 0 ? svrLine.indexOf("\\") : (svrLine.indexOf(";") >= 0 ? svrLine.indexOf(";") : svrLine.length());
					String dbSvrName = svrLine.substring((svrLine.indexOf("=")+1), dbSvrEnd);
					InetAddress[] ipAddress = null;
					String addr = null;
					try{
						// The name is resolved to all its addresses; a name that does not resolve
						// is dropped.
						ipAddress = InetAddress.getAllByName(dbSvrName);
						ArrayList addrList = new ArrayList();
						for(int j = 0; j<ipAddress.length; j++){
							addr = ipAddress[j].getHostAddress();
							addrList.add(addr); 
						}
						dbSvrs.put(dbSvrName, addrList);
					}catch (Exception e) {}
				}
			}
		}					

		// The directory section runs to the end of output; each "name=ips" line keeps all its
		// addresses.
		for(int i = (adServerMarker+1); i<xenVdiLines.size(); i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				ArrayList addrlist = new ArrayList();

				String value = line.substring(line.indexOf("=")+1);
				
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					addrlist.add(addr);				
				}
				adServers.put(key, addrlist);	
			}
		}					
		
		// All six keys are put even when a table is empty.
		allServersDtls.put("Citrix_Nfuse_server",webInterface);
		allServersDtls.put("Citrix_XenDesktop_server",controllers);
		allServersDtls.put("Xen_desktop_server", hypervisorSvrs);
		allServersDtls.put("MS_sql_server", dbSvrs);
		allServersDtls.put("Citrix_license_server",licServer);
		allServersDtls.put("ActiveDirectory_server", adServers);
		
		return allServersDtls;
	}

	//Checks whether the XenApp detection script reports this machine as a controller
	private boolean isitXenAppController(){
		// Returns true as soon as a line equals Controller, ignoring case and surrounding spaces;
		// missing output gives false.
		boolean isXenApp = false;
		EgUtilities egUtils = EgUtilities.createInstance();
	
		String psCommand = EgInstallInfo.getInstallDir() + "/lib/XenAppDetect.ps1";
		if (isPSSignedScriptEnabled) {
			psCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/XenAppDetect.ps1";
		}

		ArrayList xenVdiList = egUtils.getExecOutputLinesForPSCommand(psCommand);

		if(xenVdiList == null || xenVdiList.size() < 2){
			return isXenApp;
		}
		
		ArrayList xenVdiLines = (ArrayList)xenVdiList.get(0);
		
		int numLines = xenVdiLines.size();
		
		for(int i=0; i<numLines; i++){
			String line =(String)xenVdiLines.get(i);
			if (line != null && line.trim().equalsIgnoreCase("Controller")) {
				return true;
			}
		}

		return isXenApp;
	}

	private Hashtable getXenAppPSDiscovery(){

		Hashtable allServersDtls = new Hashtable();
		EgUtilities egUtils = EgUtilities.createInstance();
	
		// Runs XenAppDiscovery.ps1 and splits its output into tables for getXenAppOutput: servers,
		// farms, data store, license and directory servers map a name to its address list, and
		// worker-group details nest a group table under each name.
		String psCommand = EgInstallInfo.getInstallDir() + "/lib/XenAppDiscovery.ps1";
		
		if (isPSSignedScriptEnabled) {
			psCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/XenAppDiscovery.ps1";
		}

		ArrayList xenVdiList = egUtils.getExecOutputLinesForPSCommand(psCommand);

		if(xenVdiList == null || xenVdiList.size() < 2){
			return allServersDtls;
		}
		
		ArrayList xenVdiLines = (ArrayList)xenVdiList.get(0);
		
		Hashtable XPServers = new Hashtable();
		Hashtable XPFarms = new Hashtable();
		Hashtable dbServers = new Hashtable();
		Hashtable licServer = new Hashtable();
		Hashtable adServers = new Hashtable();
		Hashtable workerGroups = new Hashtable();
		
		// Sections follow the header order read here; each loop runs from one header to the next.
		int xpServMarker = xenVdiLines.indexOf("[Citrix_server]");
		int xpFarmMarker = xenVdiLines.indexOf("[Citrix_XP_farm]");		
		int sqlServMarker = xenVdiLines.indexOf("[IMA Data Store]");
		int licServMarker = xenVdiLines.indexOf("[Citrix_license_server]");
		int adServerMarker = xenVdiLines.indexOf("[ActiveDirectory_server]");
		int workGroupMarker = xenVdiLines.indexOf("[Citrix_WorkerGroups]");
	
		// Server lines "name=ip1,ip2" keep every address under the name; the farm, data store,
		// license and directory sections use the same form.
		for(int i = (xpServMarker+1); i<xpFarmMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);
				
				ArrayList svrIpAddrs = new ArrayList();
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					svrIpAddrs.add(addr);
				}
				
				XPServers.put(key, svrIpAddrs);
			}
		}
		
		for(int i = (xpFarmMarker+1); i<sqlServMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);
				
				ArrayList svrIpAddrs = new ArrayList();
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					svrIpAddrs.add(addr);
				}				
				XPFarms.put(key, svrIpAddrs);
			}
		}
		
		for(int i = (sqlServMarker+1); i<licServMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);	
				
				ArrayList svrIpAddrs = new ArrayList();
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					svrIpAddrs.add(addr);
				}				
				dbServers.put(key, svrIpAddrs);
			}
		}

		for(int i = (licServMarker+1); i<adServerMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);				
				
				ArrayList svrIpAddrs = new ArrayList();
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					svrIpAddrs.add(addr);
				}				
				licServer.put(key, svrIpAddrs);
			}
		}					

		for(int i = (adServerMarker+1); i<workGroupMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);
				
				ArrayList svrIpAddrs = new ArrayList();
				String sep = getIpSeparater(value);
				StringTokenizer str = new StringTokenizer(value,sep);
				while(str.hasMoreTokens()){
					String addr = str.nextToken().trim();
					svrIpAddrs.add(addr);
				}				
				adServers.put(key, svrIpAddrs);
			}
		}					

		for(int i = (workGroupMarker+1); i<xenVdiLines.size(); i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1);
				// Worker-group lines read "name=group^^ip1,ip2"; the text before ^^ is the group
				// and the rest its servers.
				String workerGroup = value.substring(0, value.indexOf("^^"));
				String serversCSV = value.substring(value.indexOf("^^")+2);
				
				String sep = getIpSeparater(serversCSV);
				
				ArrayList servers = new ArrayList();
				String addr = null;
				StringTokenizer str = new StringTokenizer(serversCSV,sep);

				while(str.hasMoreTokens()){
					addr = str.nextToken().trim();
					servers.add(addr);
				}
				
				// Builds name, then group, then servers, appending to an existing group's list
				// when the same name and group recur.
				if(workerGroups == null || workerGroups.size() == 0) {
					Hashtable workGroupSrvrHash = new Hashtable();
					workGroupSrvrHash.put(workerGroup, servers);
					workerGroups.put(key, workGroupSrvrHash);
				}
				else {
					if(workerGroups.containsKey(key)) {
						Hashtable workGroupSrvrHash = (Hashtable)workerGroups.get(key);
						if(workGroupSrvrHash != null && workGroupSrvrHash.containsKey(workerGroup)) {
							ArrayList existingServers = (ArrayList)workGroupSrvrHash.get(workerGroup);
							existingServers.addAll(servers);
							workGroupSrvrHash.put(workerGroup, existingServers);
							workerGroups.put(key, workGroupSrvrHash);
						}
						else {
							workGroupSrvrHash.put(workerGroup, servers);
							workerGroups.put(key, workGroupSrvrHash);
						}						
					}
					else {
						Hashtable workGroupSrvrHash = new Hashtable();
						workGroupSrvrHash.put(workerGroup, servers);
						workerGroups.put(key, workGroupSrvrHash);
					}
				}													
			}
		}			
		
		allServersDtls.put("Citrix_server",XPServers);
		allServersDtls.put("Citrix_XP_farm",XPFarms);
		allServersDtls.put("MS_sql_server", dbServers);
		allServersDtls.put("Citrix_license_server",licServer);
		allServersDtls.put("ActiveDirectory_server",adServers);
		allServersDtls.put("WorkGroupDetails",workerGroups);
		
		return allServersDtls;
	}

    /**
     * Controller name to chosen IP, filled by getXenDesktop7PSDiscovery and read by getXD7Output
     * to attach hypervisors and applications recorded under that IP, so getXD7Output needs a prior
     * discovery call on the same instance. The table is never cleared.
     */
    Hashtable controller_IPtab = new Hashtable();

    /**
     * Turns the desktop-script tables into a DISCOVERY list of entries and a DEPENDENCY table of
     * pairs. Each component also gets a "type:address:port" key in a per-type list, and the pairs
     * are built from those lists.
     */
    private Hashtable getXenServerVDIOutput(Hashtable disutputXS) {
	Hashtable discMap = new Hashtable();

	ArrayList disoutput = new ArrayList();
	Hashtable deptab = new Hashtable();

	ArrayList citrixNfuseList = new ArrayList();
	ArrayList xenDesktopList = new ArrayList();
	ArrayList citrixLicenseList = new ArrayList();
	ArrayList citrixServerList = new ArrayList();
	ArrayList activeDirectoryList = new ArrayList();
	ArrayList msSqlServerList = new ArrayList();

	// NFUSE SERVER DISC
	Hashtable nfuse_server = (Hashtable) disutputXS
		.get("Citrix_Nfuse_server");
	if ((nfuse_server != null) && (nfuse_server.size() > 0)) {
	    int nfusecount = nfuse_server.keySet().size();

	    String ltype = "Citrix_Nfuse_server";

	    // Only a table holding just LOCAL counts; every agent IP then becomes a web entry on port
	    // 80.
	    if ((nfusecount == 1) && (nfuse_server.containsKey("LOCAL"))) {
		int icaPort = 80;
		for (int i = 0; i < agentIpAddress.length; i++) {

		    String hostname = agentIpAddress[i];
		    addToIpHostTable(hostname, null);

		    disoutput.add(ltype + ":" + hostname + ":" + icaPort + "=" + ltype + ","
			    + hostname + "," + hostname + "," + icaPort + ",no");

		    citrixNfuseList.add(ltype + ":" + hostname + ":" + icaPort);
		}
	    }
	}

	// Controller entries are keyed by name on port 80 with each address as the first field, while
	// the key list uses the address.
	Hashtable sub_lst_XDS = (Hashtable) disutputXS.get("Citrix_XenDesktop_server");
	if ((sub_lst_XDS != null) && (sub_lst_XDS.size() > 0)) {
	    String localhostname = null;
	    ArrayList xdlst = null;
	    int xenstport = 80;
	    String ltype = "Citrix_XenDesktop_server";
	    Iterator hostit = sub_lst_XDS.keySet().iterator();

	    while (hostit.hasNext()) {
		localhostname = (String) hostit.next();
		xdlst = (ArrayList) sub_lst_XDS.get(localhostname);
		for (int j = 0; j < xdlst.size(); j++) {
		    String ip = (String) xdlst.get(j);

		    addToIpHostTable(ip, localhostname);

		    disoutput.add(ltype + ":" + localhostname + ":" + xenstport + "=" + ltype + ","
			    + ip + "," + localhostname + "," + xenstport + ",no");
		    citrixServerList
			    .add(ltype + ":" + ip + ":" + xenstport);
		}

	    }

	}

	Hashtable sub_lst_ctrxLSS = (Hashtable) disutputXS
		.get("Citrix_license_server");
	if ((sub_lst_ctrxLSS != null) && (sub_lst_ctrxLSS.size() > 0)) {
	    String localhostname = null;
	    String ip = null;
	    int icaPort = 7279;
	    String ltype = "Citrix_license_server";
	    Iterator it = sub_lst_ctrxLSS.keySet().iterator();
	    while (it.hasNext()) {
		localhostname = (String) it.next();
		String tmpip = (String) sub_lst_ctrxLSS.get(localhostname);

		// License values are "address:port"; values without a colon after the first character are
		// skipped, and the entry uses port 7279.
		if ((tmpip == null) || (tmpip.indexOf(":") <= 0)) {
		    continue;
		}

		ip = tmpip.substring(0, tmpip.indexOf(":"));

		addToIpHostTable(ip, localhostname);

		disoutput.add(ltype + ":" + localhostname + ":" + icaPort + "=" + ltype + "," + ip
			+ "," + localhostname + "," + icaPort + ",no");

		citrixLicenseList.add(ltype + ":" + ip + ":"
			+ icaPort);
	    }
	}

	Hashtable sub_lst_xenServer = (Hashtable) disutputXS
		.get("Xen_desktop_server");
	// Hypervisors are entered by their key alone with port NULL; the key is the text after // from
	// the script.
	if ((sub_lst_xenServer != null) && (sub_lst_xenServer.size() > 0)) {
	    String localhostname = null;
	    String ltype = "Xen_desktop_server";
	    Iterator hostit = sub_lst_xenServer.keySet().iterator();

	    while (hostit.hasNext()) {
		localhostname = (String) hostit.next();

		addToIpHostTable(localhostname, null);

		disoutput.add(ltype + ":" + localhostname + ":" + "NULL" + "=" + ltype + ","
			+ localhostname + "," + localhostname + "," + "NULL" + ",no");
		xenDesktopList.add(ltype + ":" + localhostname + ":" + "NULL");
	    }

	}

	Hashtable sub_lst_xenDBserver = (Hashtable) disutputXS
		.get("MS_sql_server");

	// Database entries use port 1433, keyed by name, one per resolved address.
	if ((sub_lst_xenDBserver != null) && (sub_lst_xenDBserver.size() > 0)) {
	    String localhostname = null;
	    ArrayList icalst = null;
	    int xenstport = 1433;
	    String dbtype = "MS_sql_server";
	    Iterator hostit = sub_lst_xenDBserver.keySet().iterator();

	    while (hostit.hasNext()) {
		localhostname = (String) hostit.next();

		icalst = (ArrayList) sub_lst_xenDBserver.get(localhostname);

		for (int i = 0; i < icalst.size(); i++) {
		    String hostname = (String) icalst
			    .get(i);

		    addToIpHostTable(hostname, localhostname);

		    disoutput.add(dbtype + ":" + localhostname + ":" + xenstport + "=" + dbtype + ","
			    + hostname + "," + localhostname + "," + xenstport + ",no");

		    msSqlServerList
			    .add(dbtype + ":" + hostname + ":" + xenstport);
		}
	    }

	}
	Hashtable sub_lst_zx = (Hashtable) disutputXS
		.get("ActiveDirectory_server");

	if ((sub_lst_zx != null) && (sub_lst_zx.size() > 0)) {
	    String ltype = "ActiveDirectory_server";
	    Iterator hostit = sub_lst_zx.keySet().iterator();
	    String hostip;
	    String hostname;
	    ArrayList citrixServerIpList;
	    while (hostit.hasNext()) {
		hostname = (String) hostit.next();
		citrixServerIpList = (ArrayList) sub_lst_zx.get(hostname);
		for (int i = 0; i < citrixServerIpList.size(); i++) {
		    hostip = (String) citrixServerIpList.get(i);

		    addToIpHostTable(hostip, hostname);

		    disoutput.add(ltype + ":" + hostname + ":" + searchDomainPort + "=" + ltype + ","
			    + hostip + "," + hostname + "," + searchDomainPort + ",no");

		    activeDirectoryList.add(ltype + ":"
			    + hostip + ":" + searchDomainPort);
		}
	    }
	}

	// DEPENDENCY

	boolean citrixLicenseDeps = false;
	// citrixServerDeps records that Xen_desktop_server keys exist, and citrixXenDesktopDeps that
	// controller keys exist.
	boolean citrixServerDeps = false;
	boolean activeDirectoryDeps = false;
	boolean msSqlServerDeps = false;
	boolean citrixXenDesktopDeps = false;

	if (citrixLicenseList != null && citrixLicenseList.size() > 0) {
	    citrixLicenseDeps = true;
	}

	if (activeDirectoryList != null && activeDirectoryList.size() > 0) {
	    activeDirectoryDeps = true;
	}

	if (msSqlServerList != null && msSqlServerList.size() > 0) {
	    msSqlServerDeps = true;
	}

	if (xenDesktopList != null && xenDesktopList.size() > 0) {
	    citrixServerDeps = true;
	}

	if (citrixServerList != null && citrixServerList.size() > 0) {
	    citrixXenDesktopDeps = true;
	}

	//Between Nfuse server & XenDesktop server
	if (citrixNfuseList != null && citrixNfuseList.size() > 0
		&& citrixXenDesktopDeps
		) {
	    // Web interfaces depend on every controller; every controller depends on every license,
	    // directory, database and hypervisor key; hypervisors depend on every license server.
	    for (int i = 0; i < citrixNfuseList.size(); i++) {
		String nfuseUVMName = (String) citrixNfuseList.get(i);
		for (int j = 0; j < citrixServerList.size(); j++) {
		    String citrixServerUVMName = (String) citrixServerList
			    .get(j);
		    deptab.put(nfuseUVMName + "#" + citrixServerUVMName,
			    citrixServerUVMName);
		}
	    }
	}

	//Between XenDesktop server & license, Active Directory, SQL and Xen desktop servers
	if (citrixXenDesktopDeps) {
	    for (int i = 0; i < citrixServerList.size(); i++) {
		String xenDesktopServerUVMName = (String) citrixServerList
			.get(i);
		if (citrixLicenseDeps) {
		    for (int j = 0; j < citrixLicenseList.size(); j++) {
			String citrixLicenseServerUVMName = (String) citrixLicenseList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ citrixLicenseServerUVMName,
				citrixLicenseServerUVMName);
		    }
		}
		if (activeDirectoryDeps) {
		    for (int j = 0; j < activeDirectoryList.size(); j++) {
			String activeDirectoryServerUVMName = (String) activeDirectoryList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ activeDirectoryServerUVMName,
				activeDirectoryServerUVMName);
		    }
		}
		

		if (msSqlServerDeps) {
		    for (int j = 0; j < msSqlServerList.size(); j++) {
			String msSqlServerUVMName = (String) msSqlServerList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ msSqlServerUVMName, msSqlServerUVMName);
		    }
		}

		if (citrixServerDeps) {
		    for (int j = 0; j < xenDesktopList.size(); j++) {
			String citrixServerUVMName = (String) xenDesktopList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ citrixServerUVMName, citrixServerUVMName);
		    }
		}

	    }
	}

	// Xen Desktop Server to Citrix License Server
	if (citrixServerDeps && citrixLicenseDeps) {
	    for (int i = 0; i < xenDesktopList.size(); i++) {
		String citrixServerUVMName = (String) xenDesktopList.get(i);
		for (int j = 0; j < citrixLicenseList.size(); j++) {
		    String citrixLicenseServerUVMName = (String) citrixLicenseList
			    .get(j);
		    deptab
			    .put(citrixServerUVMName + "#"
				    + citrixLicenseServerUVMName,
				    citrixLicenseServerUVMName);
		}
	    }
	}

	discMap.put("DISCOVERY", disoutput);
	discMap.put("DEPENDENCY", deptab);

	return discMap;
    }

    /**
     * Turns the XenApp script tables into DISCOVERY and DEPENDENCY. Farms and servers use the port
     * from getICAPort, license servers 7279, directory servers searchDomainPort and databases
     * 1433; entries are keyed by name and the per-type key lists by address.
     */
    private Hashtable getXenAppOutput(Hashtable disutput) {

	Hashtable discMap = new Hashtable();

	ArrayList disoutput = new ArrayList();
	Hashtable deptab = new Hashtable();

	ArrayList citrixLicenseList = new ArrayList();
	ArrayList xenappList = new ArrayList();
	ArrayList citrixServerList = new ArrayList();
	ArrayList activeDirectoryList = new ArrayList();
	ArrayList msSqlServerList = new ArrayList();
	ArrayList whList = new ArrayList();
	int icaport = getICAPort();
	Iterator dskitr = disutput.keySet().iterator();
	String dktype;
	while (dskitr.hasNext()) {
	    dktype = (String) dskitr.next();
	    Hashtable sub_lst = (Hashtable) disutput.get(dktype);
	    if ((sub_lst != null) && (sub_lst.size() > 0)) {
		Iterator fsIT = sub_lst.keySet().iterator();

		if (dktype.equals("Citrix_XP_farm")) {
		    while (fsIT.hasNext()) {
			String farm = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(farm);
			for (int b = 0; b < hostlst.size(); b++) {
			    String hostIpAdd = (String) hostlst.get(b);

			    // Addresses go into ipHostTable with the farm name; farm f at address a gives
			    // "Citrix_XP_farm:f:p=Citrix_XP_farm,a,f,p,no".
			    addToIpHostTable(hostIpAdd, farm);

			    disoutput.add(dktype + ":" + farm + ":" + icaport + "=" + dktype + ","
				    + hostIpAdd + "," + farm + "," + icaport + ",no");
			    xenappList.add(dktype + ":" + hostIpAdd + ":" + icaport);
			}

		    }
		} else if (dktype.equals("Citrix_server")) {
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String hostIpAdd = (String) hostlst.get(b);
			    addToIpHostTable(hostIpAdd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + icaport + "=" + dktype + ","
				    + hostIpAdd + "," + fsName + "," + icaport + ",no");
			    citrixServerList.add(dktype + ":" + hostIpAdd + ":" + icaport);
			}

		    }
		} else if (dktype.equals("Citrix_license_server")) {
		    int licport = 7279;
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String licipadd = (String) hostlst.get(b);
			    addToIpHostTable(licipadd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + licport + "=" + dktype + ","
				    + licipadd + "," + fsName + "," + licport + ",no");
			    citrixLicenseList.add(dktype + ":" + licipadd + ":" + licport);
			}

		    }

		} else if (dktype.equals("ActiveDirectory_server")) {
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String licipadd = (String) hostlst.get(b);
			    addToIpHostTable(licipadd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + searchDomainPort + "="
				    + dktype + "," + licipadd + "," + fsName + ","
				    + searchDomainPort + ",no");
			    activeDirectoryList.add(dktype + ":" + licipadd + ":" + searchDomainPort);
			}

		    }

		} else if (dktype.equals("MS_sql_server")) {
		    int sqlport = 1433;
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String licipadd = (String) hostlst.get(b);
			    addToIpHostTable(licipadd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + sqlport + "=" + dktype + ","
				    + licipadd + "," + fsName + "," + sqlport + ",no");
			    msSqlServerList.add(dktype + ":" + licipadd + ":" + sqlport);
			}

		    }

		} else if (dktype.equals("WorkGroupDetails")) {
		    // Worker-group details add membership strings to DISCOVERY: "DGroup:<outer
		    // key>:NULL#Citrix_server:<host>:<port>" for every server of every inner group.
		    while (fsIT.hasNext()) {

			String workgroup = (String) fsIT.next();
			String dgroup = "DGroup" + ":" + workgroup + ":" + "NULL";
			Hashtable grouptab = (Hashtable) sub_lst.get(workgroup);

			if ((grouptab != null) && (grouptab.size() > 0)) {
			    Iterator hostit = grouptab.keySet().iterator();
			    String grouptype;
			    while (hostit.hasNext()) {
				grouptype = (String) hostit.next();
				ArrayList hostlst = (ArrayList) grouptab.get(grouptype);

				for (int b = 0; b < hostlst.size(); b++) {
				    String hostname = (String) hostlst.get(b);

				    String hostrow = "Citrix_server" + ":" + hostname + ":" + icaport;

				    disoutput.add(dgroup + "#" + hostrow);
				}
			    }
			}
		    }
		}
	    }
	}

	// DEPENDENCY

	boolean ctrxDeps = false;
	boolean xpcDeps = false;
	boolean licDeps = false;
	boolean activedirDeps = false;
	boolean msSqlDeps = false;
	if (citrixServerList != null && citrixServerList.size() > 0)
	    ctrxDeps = true;
	if (xenappList != null && xenappList.size() > 0)
	    xpcDeps = true;
	if (citrixLicenseList != null && citrixLicenseList.size() > 0)
	    licDeps = true;
	if (msSqlServerList != null && msSqlServerList.size() > 0)
	    msSqlDeps = true;
	if (activeDirectoryList != null && activeDirectoryList.size() > 0)
	    activedirDeps = true;

	// All pairs require at least one server: farms depend on servers, servers on license servers,
	// and farms on license, directory and database servers, while each gateway gets a pair on each
	// farm.
	if (ctrxDeps) {
	    for (int q = 0; q < citrixServerList.size(); q++) {
		String cs = (String) citrixServerList.get(q);
		if (xpcDeps) {
		    for (int t = 0; t < xenappList.size(); t++) {
			String xl = (String) xenappList.get(t);
			deptab.put(xl + "#" + cs, cs);
		    }
		}
		if (licDeps) {
		    for (int t = 0; t < citrixLicenseList.size(); t++) {
			String cl = (String) citrixLicenseList.get(t);
			deptab.put(cs + "#" + cl, cl);
		    }
		}

	    }

	    if (xpcDeps) {
		for (int x = 0; x < xenappList.size(); x++) {
		    String xl = (String) xenappList.get(x);
		    if (licDeps) {
			for (int t = 0; t < citrixLicenseList.size(); t++) {
			    String cl = (String) citrixLicenseList.get(t);
			    deptab.put(xl + "#" + cl, cl);
			}
		    }
		    if (activedirDeps) {
			for (int t = 0; t < activeDirectoryList.size(); t++) {
			    String ad = (String) activeDirectoryList.get(t);
			    deptab.put(xl + "#" + ad, ad);
			}
		    }

		    if (msSqlDeps) {
			for (int t = 0; t < msSqlServerList.size(); t++) {
			    String msq = (String) msSqlServerList.get(t);
			    deptab.put(xl + "#" + msq, msq);
			}
		    }

		    // Gateway pairs use the gateway text without bracketing.
		    if ((gatewayList != null) && (gatewayList.size() > 0)) {
			for (int t = 0; t < gatewayList.size(); t++) {
			    String gatehost = (String) gatewayList.get(t);
			    deptab.put("Network_node:" + gatehost + ":" + "NULL" + "#" + xl, xl);
			}
		    }

		}
	    }

	}

	discMap.put("DISCOVERY", disoutput);
	discMap.put("DEPENDENCY", deptab);

	return discMap;
    }

    /**
     * Runs ExchRolesAgentDiscovery.ps1 and returns role code to server list.
     */
    private Hashtable getXchangeServerDetailsPS() {
	Hashtable exchangeCorrolesTable = new Hashtable();
	EgUtilities egUtil = EgUtilities.createInstance();

	String cmd = EgInstallInfo.getInstallDir() + "/lib/ExchRolesAgentDiscovery.ps1";
	
	if (isPSSignedScriptEnabled){
	  cmd = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/ExchRolesAgentDiscovery.ps1";
	}

	ArrayList execOutputList = egUtil.getExecOutputLinesForPSCommand(cmd);

	if (execOutputList != null && execOutputList.size() >= 2) {
	    ArrayList discoveryDataList = (ArrayList) execOutputList.get(0);

	    // the first three lines are header output
	    for (int t = 3; t < discoveryDataList.size(); t++) {

		ArrayList serversList = new ArrayList();
		String serversRow = ((String) discoveryDataList.get(t)).trim();

		String exchRole = "";
		String extendedRole = "";

		if (serversRow.length() > 0) {

		    // A row reads "ROLE server1,server2": the role is the text before the first space and
		    // the rest is split on commas, or kept whole without one. A later row for the same
		    // role replaces the earlier list.
		    exchRole = serversRow.substring(0, serversRow.indexOf(" "));

		    serversRow = serversRow.substring(serversRow.indexOf(" ") + 1).trim();
		    String roleKey = exchRole.trim();

		    if (serversRow.indexOf(",") == -1) {
			serversList.add(serversRow);

		    } else {
			StringTokenizer st = new StringTokenizer(serversRow, ",");

			while (st.hasMoreTokens()) {
			    serversList.add(st.nextToken().trim());
			}
		    }

		    if (roleKey.length() > 0 && serversList.size() > 0) {
			exchangeCorrolesTable.put(roleKey, serversList);
		    }
		}

	    }
	}

	return exchangeCorrolesTable;
    }

    /**
     * Runs the XD7 script as a configured user and parses its sections into tables keyed by
     * component type for getXD7Output. Credentials come from the first CtxXcXDCGroupTest line of
     * eg_agents.ini; without a user and password the script is not run and the returned table is
     * empty.
     */
    private Hashtable getXenDesktop7PSDiscovery() {
        Hashtable out;
        Hashtable xa_controller_tab;
        Hashtable xa_license_server_tab;
        Hashtable xa_hypervisor_server_tab;
        Hashtable xa_hypervisor_vdi_server_tab;
        Hashtable xa_vmw_vCenter;
        Hashtable xa_xen_desktop_server_tab;
        Hashtable xa_xen_virtual_server_tab;
        Hashtable xa_ms_sql_server_tab;
        Hashtable xa_domain_tab;
        Hashtable xa_xen_app_server_tab;
        Hashtable awsCitrixEc2RegionNameIPtab;
        Hashtable citrixPsServerTab;

        out = new Hashtable();
        xa_controller_tab = new Hashtable();
        xa_license_server_tab = new Hashtable();
        xa_hypervisor_server_tab = new Hashtable();
        xa_hypervisor_vdi_server_tab = new Hashtable();
        xa_vmw_vCenter = new Hashtable();
        xa_xen_desktop_server_tab = new Hashtable();
        xa_xen_virtual_server_tab = new Hashtable();
        xa_ms_sql_server_tab = new Hashtable();
        xa_domain_tab = new Hashtable();
        xa_xen_app_server_tab = new Hashtable();
        awsCitrixEc2RegionNameIPtab = new Hashtable();
        citrixPsServerTab = new Hashtable();

        ArrayList clist = null;
        ArrayList alls = null;

        EgUtilities utils = EgUtilities.createInstance();
        String userName = "";
        String password = "";
        String domain = "";

        try {
          String configFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_agents.ini";
          File file = new File(configFile);
            if (file.exists()) {
              // credentials are taken from the configured XenDesktop group test line
              String line = "";
              BufferedReader br = null;
              br = new BufferedReader(new FileReader(file));
              try {
                String str;
                while ((str = br.readLine()) != null) 
                  if (str.startsWith("CtxXcXDCGroupTest")) {
                    line = str;
                    break;
                  } 
              } catch (Exception exception) {
              } finally {
                if (br != null)
                  try {
                    br.close();
                  } catch (Exception exception) {} 
              } 
              // The test line is scanned for -username, -password and -domain, each followed by
              // its value; Null, $unconfigured and none count as unset. The stored password is
              // decrypted and re-encoded with EgCrypt.oldencrypt before it goes on the eGRunAs
              // command line.
              if (line != null && line.length() > 0) {
                StringTokenizer strTok = new StringTokenizer(line);
                String nextToken = "";
                while (strTok.hasMoreTokens()) {
                  nextToken = strTok.nextToken();
                  nextToken = nextToken.toLowerCase();
                  if (nextToken.equalsIgnoreCase("-username")) {
                    String toggleString = strTok.nextToken();
                    toggleString = toggleString.trim();
                    if (!toggleString.equalsIgnoreCase("Null") && !toggleString.equalsIgnoreCase("$unconfigured") && !toggleString.equalsIgnoreCase("none"))
                      userName = toggleString; 
                  } 
                  if (nextToken.equalsIgnoreCase("-password")) {
                    String toggleString = strTok.nextToken();
                    toggleString = toggleString.trim();
                    if (!toggleString.equalsIgnoreCase("Null") && !toggleString.equalsIgnoreCase("$unconfigured") && !toggleString.equalsIgnoreCase("none"))
                      password = EgCrypt.oldencrypt(EgCrypt.decrypt(toggleString)); 
                  } 
                  if (nextToken.equalsIgnoreCase("-domain")) {
                    String toggleString = strTok.nextToken();
                    toggleString = toggleString.trim();
                    if (!toggleString.equalsIgnoreCase("Null") && !toggleString.equalsIgnoreCase("$unconfigured") && !toggleString.equalsIgnoreCase("none"))
                      domain = toggleString; 
                  } 
                } 
                if (userName.length() > 0 && password.length() > 0 && !userName.equalsIgnoreCase("none") && !password.equalsIgnoreCase("none")) {
                  // PowerShell runs with the execution policy bypassed; the quoted script path
                  // depends on isPSSignedScriptEnabled.
                  String command = eGRunAs + " " + userName + " " + password + " " + domain + " " + "powershell.exe -InputFormat none -ExecutionPolicy ByPass -command ";
                  if (isPSSignedScriptEnabled) {
                    command = command + "\"" + XD7command1 + "\"";
                  } else {
                    command = command + "\"" + XD7command + "\"";
                  } 
                  alls = utils.getExecOutputLinesFromeGRunas(command);
                } 
                if (alls != null && alls.size() > 0)
                  clist = (ArrayList) alls.get(0); 
              } 
            } 
          } catch (Exception exception) {
          exception.printStackTrace();
        } 

        // Parsing needs script output; with no credentials or no output the table stays empty.
        if (clist != null && clist.size() > 0) {
          Hashtable xa_hypervisorType = new Hashtable();

          Hashtable xa_xendesktop_controller_sites_tab = new Hashtable();

          ArrayList xa_group_names = null;
          Hashtable xa_group_xenapp_tab = new Hashtable();
          
          // the script output is split into sections by these header lines
          int xa_xss_ip_index1 = clist.indexOf("[License_server]");
          int xa_exp_index = clist.indexOf("[Controllers]");
          int xa_pxc_index = clist.indexOf("[Hypervisor_Details]");
          int xa_hypervisor_type_index = clist.indexOf("[Hypervisor_Type]");
          int xa_db_index = clist.indexOf("[DataSource]");
          int xa_group_index = clist.indexOf("[ActiveDirectory_server]");
          int xa_pxc_ip_index1 = clist.indexOf("[XenApp]");
          int xa_exporter_index = clist.indexOf("[PVS]");
          int xa_group_index2 = clist.indexOf("[XD_Site]");
            
          int i;
          // Hypervisor types are read first because the classification below consults them; lines
          // are "name=type".
          for (i = xa_hypervisor_type_index + 1; i < xa_db_index; i++) {
            String str = (String) clist.get(i);
            String server_str = "";
            if (str != null && str.indexOf("=") > 0) {
              int jj = str.indexOf("=");
              server_str = str.substring(0, jj);
              String hypervtype_str = "";
              hypervtype_str = str.substring(jj + 1);
              xa_hypervisorType.put(server_str.trim(), hypervtype_str.trim());
            } 
          } 
          
          String fa;
          // License lines are "name=values"; the last token of the value list is what stays stored
          // for the name.
          for (i = xa_xss_ip_index1 + 1; i < xa_exp_index; i++) {
            String str = (String) clist.get(i);
            String server_str = "";
            if (str != null && str.indexOf("=") > 0) {
              int jj = str.indexOf("=");
              server_str = str.substring(0, jj);
              String license_str = str.substring(jj + 1).trim();
              fa = "";
              String sep = getIpSeparater(license_str);
              StringTokenizer strTok = new StringTokenizer(license_str, sep);
              while (strTok.hasMoreTokens()) {
                fa = strTok.nextToken();
                xa_license_server_tab.put(server_str.trim(), fa.trim());
              } 
            } 
          } 
          
          // Controller addresses are joined with spaces and pinged, and the first reachable one is
          // stored for the controller in controller_IPtab and the controller table. A controller
          // with no reachable address is left out, and hypervisors under it are filed under the
          // empty IP.
          for (i = xa_exp_index + 1; i < xa_pxc_index; i++) {
            String str = (String) clist.get(i);
            String controller_str = "";
            String line_str = "";
            if (str != null && str.indexOf("=") > 0) {
              String str2 = "";
              controller_str = str.substring(0, str.indexOf("="));
              controller_str = controller_str.trim();
              line_str = str.substring(str.indexOf("=") + 1);
              ArrayList pxc;
              pxc = new ArrayList();
              String sep = getIpSeparater(line_str);
              StringTokenizer strTok = new StringTokenizer(line_str, sep);
              while (strTok.hasMoreTokens()) {
                String toggleString = strTok.nextToken();
                str2 = str2 + " " + toggleString;
              } 
              String nextToken = str2.trim();
              if (nextToken != null && nextToken.length() > 0) {
                ArrayList nexTokenList = getValidIpForGuest(nextToken, false);
                if (nexTokenList != null && nexTokenList.size() > 0) {
                  String toggleString = (String) nexTokenList.get(0);
                  pxc.add(toggleString.trim());
                  this.controller_IPtab.put(controller_str.trim(), toggleString.trim());
                  xa_controller_tab.put(controller_str.trim(), toggleString.trim());
                } 
              } 
            } 
          } 
          
          // Hypervisor lines are "controller=Prefix;url". The text after the first semicolon is
          // parsed as a URL, and results are grouped under the controller's chosen IP as
          // address-to-address tables.
          for (i = xa_pxc_index + 1; i < xa_hypervisor_type_index; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null) {
              String controller_ip = "";
              String hypervisor_str = "";
              boolean isDesktop = true;
              boolean isHypervVDI = true;
              if (st2.length() > 0 && st2.indexOf("=") > 0) {
                StringTokenizer strTok = new StringTokenizer(st2, "=");
                if (strTok.countTokens() >= 2) {
                  String controller_name = strTok.nextToken().trim();
                  if (this.controller_IPtab.containsKey(controller_name)) {
                    controller_ip = (String)this.controller_IPtab.get(controller_name);
                  } 
                  hypervisor_str = strTok.nextToken();
                  hypervisor_str = hypervisor_str.trim();
                } 
              } 
              // Text starting with VCenter: the URL host is resolved to one address. If that
              // fails, an IPv4 or IPv6 literal is used (IPv6 bracketed), a name is cut to its
              // first label and pinged, and the raw host is the last resort. A malformed URL falls
              // to the catch, which takes the text after // up to /sdk and applies the same rules.
              if (hypervisor_str.startsWith("VCenter")) {
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                String st1_host = "";
                try {
                  u = new URL(st);
                  st1_host = u.getHost();
                  InetAddress address = null;
                  try {
                    address = InetAddress.getByName(st1_host);
                  } catch (Exception exception) {}
                  if (address != null) {
                    str_urlListEntry = address.getHostAddress();
                    str_urlListEntry = str_urlListEntry.trim();
                  } else if (st1_host != null) {
                    String temp_urlListEntry = st1_host;
                    if (IPV6Helper.validateIPV4(temp_urlListEntry)) {
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else if (IPV6Helper.validateIPV6(temp_urlListEntry)) {
                      if (temp_urlListEntry.indexOf("[") <= -1 || temp_urlListEntry.indexOf("]") <= -1) {
                        if (temp_urlListEntry.indexOf(":") > -1) {
                          temp_urlListEntry = "[" + temp_urlListEntry + "]";
                          str_urlListEntry = temp_urlListEntry.trim();
                        } 
                      } 
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else {
                      // fall back to resolving the short host name
                      if (temp_urlListEntry.indexOf(".") > -1)
                        temp_urlListEntry = temp_urlListEntry.substring(0, temp_urlListEntry.indexOf(".")); 
                      try {
                        String ip_ = "";
                        InetAddress[] host_names = null;
                        try {
                          host_names = InetAddress.getAllByName(temp_urlListEntry);
                        } catch (Exception exception) {}
                        if (host_names != null && host_names.length > 0)
                          for (int j = 0; j < host_names.length; j++) {
                            String iPAddressFormatter = host_names[j].getHostAddress();
                            if (iPAddressFormatter != null && iPAddressFormatter.length() > 0)
                              if (!iPAddressFormatter.startsWith("169.254") && iPAddressFormatter.indexOf(":") < 0 && !iPAddressFormatter.startsWith("127.") && !iPAddressFormatter.equals("0.0.0.0"))
                                ip_ = ip_ + " " + iPAddressFormatter;  
                          }  
                        if (ip_ != null && ip_.length() > 0) {
                          ArrayList ipList = getValidIpForGuest(ip_, false);
                          if (ipList != null && ipList.size() > 0) {
                            str_urlListEntry = (String) ipList.get(0);
                            str_urlListEntry = str_urlListEntry.trim();
                          } 
                        } 
                      } catch (Exception wh) {}
                    } 
                    if (str_urlListEntry == null || str_urlListEntry.length() == 0)
                      str_urlListEntry = st1_host; 
                  } 
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 || (st.indexOf("https") >= 0 && st.indexOf("//") > 0)) {
                    Hashtable combinedHosts = new Hashtable();
                    String rm_dot = "";
                    rm_dot = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    if (rm_dot.indexOf("/sdk") > -1)
                      rm_dot = rm_dot.substring(0, rm_dot.indexOf("/sdk")).trim(); 
                    String temp_urlListEntry = rm_dot;
                    if (IPV6Helper.validateIPV4(temp_urlListEntry)) {
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else if (IPV6Helper.validateIPV6(temp_urlListEntry)) {
                      if (temp_urlListEntry.indexOf("[") <= -1 || temp_urlListEntry.indexOf("]") <= -1) {
                        if (temp_urlListEntry.indexOf(":") > -1) {
                          temp_urlListEntry = "[" + temp_urlListEntry + "]";
                          str_urlListEntry = temp_urlListEntry.trim();
                        } 
                      } 
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else {
                      if (temp_urlListEntry.indexOf(".") > -1)
                        temp_urlListEntry = temp_urlListEntry.substring(0, temp_urlListEntry.indexOf(".")); 
                      try {
                        String ip_ = "";
                        InetAddress[] host_names = null;
                        try {
                          host_names = InetAddress.getAllByName(temp_urlListEntry);
                        } catch (Exception exception) {}
                        if (host_names != null && host_names.length > 0)
                          for (int j = 0; j < host_names.length; j++) {
                            String iPAddressFormatter = host_names[j].getHostAddress();
                            if (iPAddressFormatter != null && iPAddressFormatter.length() > 0)
                              if (!iPAddressFormatter.startsWith("169.254") && iPAddressFormatter.indexOf(":") < 0 && !iPAddressFormatter.startsWith("127.") && !iPAddressFormatter.equals("0.0.0.0"))
                                ip_ = ip_ + " " + iPAddressFormatter;  
                          }  
                        if (ip_ != null && ip_.length() > 0) {
                          ArrayList ipList = getValidIpForGuest(ip_, false);
                          if (ipList != null && ipList.size() > 0) {
                            str_urlListEntry = (String) ipList.get(0);
                            str_urlListEntry = str_urlListEntry.trim();
                          } 
                        } 
                      } catch (Exception wh) {
                        wh.printStackTrace();
                      } 
                    } 
                    if (str_urlListEntry == null || str_urlListEntry.length() == 0)
                      str_urlListEntry = temp_urlListEntry; 
                  } 
                  e.printStackTrace();
                } 
                // Each hypervisor table maps a controller IP to an address table; an existing
                // controller entry gets the address added, otherwise a new one is created.
                if (xa_vmw_vCenter == null && xa_vmw_vCenter.size() == 0) {
                  Hashtable vcTab = new Hashtable();
                  vcTab.put(str_urlListEntry, str_urlListEntry);
                  xa_vmw_vCenter.put(controller_ip, vcTab);
                } else if (xa_vmw_vCenter.containsKey(controller_ip)) {
                  Hashtable vcTab1 = (Hashtable)xa_vmw_vCenter.get(controller_ip);
                  vcTab1.put(str_urlListEntry, str_urlListEntry);
                  xa_vmw_vCenter.put(controller_ip, vcTab1);
                } else {
                  Hashtable vcTabNew = new Hashtable();
                  vcTabNew.put(str_urlListEntry, str_urlListEntry);
                  xa_vmw_vCenter.put(controller_ip, vcTabNew);
                } 
              } else if (hypervisor_str.startsWith("XenServer")) {
                // Text starting with XenServer: a type of Server from the type table files the
                // address under Xen_virtual_server, anything else under Xen_desktop_server. A
                // failed parse falls back to the text after // or after a backslash.
                if (xa_hypervisorType != null && xa_hypervisorType.containsKey(hypervisor_str)) {
                  fa = (String)xa_hypervisorType.get(hypervisor_str);
                  if (fa != null && fa.equalsIgnoreCase("Server"))
                    isDesktop = false; 
                } 
                Hashtable vcTidbitBits = new Hashtable();
                Hashtable vcTabBits = new Hashtable();
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                try {
                  u = new URL(st);
                  String st1_host = u.getHost();
                  str_urlListEntry = InetAddress.getByName(st1_host).getHostAddress();
                  str_urlListEntry = str_urlListEntry.trim();
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 || st.indexOf("https") >= 0) {
                    String newIp = "";
                    if (st.indexOf("//") >= 0) {
                      newIp = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    } else if (st.indexOf("\\") >= 0) {
                      newIp = hypervisor_str.substring(hypervisor_str.indexOf("\\") + 1);
                    } 
                    newIp = newIp.trim();
                    str_urlListEntry = newIp;
                  } 
                  e.printStackTrace();
                } 

                if (isDesktop) {
                  if (xa_xen_desktop_server_tab == null && xa_xen_desktop_server_tab.size() == 0) {
                    Hashtable vcTab = new Hashtable();
                    vcTab.put(str_urlListEntry, str_urlListEntry);
                    xa_xen_desktop_server_tab.put(controller_ip, vcTab);
                  } else if (xa_xen_desktop_server_tab.containsKey(controller_ip)) {
                    Hashtable vcTab1 = (Hashtable)xa_xen_desktop_server_tab.get(controller_ip);
                    vcTab1.put(str_urlListEntry, str_urlListEntry);
                    xa_xen_desktop_server_tab.put(controller_ip, vcTab1);
                  } else {
                    Hashtable vcTabNew = new Hashtable();
                    vcTabNew.put(str_urlListEntry, str_urlListEntry);
                    xa_xen_desktop_server_tab.put(controller_ip, vcTabNew);
                  } 
                } else if (xa_xen_virtual_server_tab == null && xa_xen_virtual_server_tab.size() == 0) {
                  Hashtable vcTab = new Hashtable();
                  vcTab.put(str_urlListEntry, str_urlListEntry);
                  xa_xen_virtual_server_tab.put(controller_ip, vcTab);
                } else if (xa_xen_virtual_server_tab.containsKey(controller_ip)) {
                  Hashtable vcTab1 = (Hashtable)xa_xen_virtual_server_tab.get(controller_ip);
                  vcTab1.put(str_urlListEntry, str_urlListEntry);
                  xa_xen_virtual_server_tab.put(controller_ip, vcTab1);
                } else {
                  Hashtable vcTabNew = new Hashtable();
                  vcTabNew.put(str_urlListEntry, str_urlListEntry);
                  xa_xen_virtual_server_tab.put(controller_ip, vcTabNew);
                } 
              } else if (hypervisor_str.startsWith("AWS")) {
                // Text starting with AWS: a resolvable URL host gives its address; otherwise, for
                // a host of at least four dot-separated labels, the second label is taken, so
                // a.region.b.c gives region.
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                try {
                  u = new URL(st);
                  String st1_host = u.getHost();
                  str_urlListEntry = InetAddress.getByName(st1_host).getHostAddress();
                  str_urlListEntry = str_urlListEntry.trim();
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 && st.indexOf("//") > 0) {
                    String rm_dot = "";
                    rm_dot = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    StringTokenizer strTok2 = new StringTokenizer(rm_dot, ".");
                    if (strTok2.countTokens() >= 4) {
                      // the second label of the endpoint host is taken as the region
                      strTok2.nextToken();
                      String inc_basic = strTok2.nextToken();
                      inc_basic = inc_basic.trim();
                      if (inc_basic != null && inc_basic.length() > 0)
                        str_urlListEntry = inc_basic.trim(); 
                    } 
                  } 
                } 
                if (awsCitrixEc2RegionNameIPtab == null && awsCitrixEc2RegionNameIPtab.size() == 0) {
                  Hashtable vcTab = new Hashtable();
                  vcTab.put(str_urlListEntry, str_urlListEntry);
                  awsCitrixEc2RegionNameIPtab.put(controller_ip, vcTab);
                } else if (awsCitrixEc2RegionNameIPtab.containsKey(controller_ip)) {
                  Hashtable vcTab1 = (Hashtable)awsCitrixEc2RegionNameIPtab.get(controller_ip);
                  vcTab1.put(str_urlListEntry, str_urlListEntry);
                  awsCitrixEc2RegionNameIPtab.put(controller_ip, vcTab1);
                } else {
                  Hashtable vcTabNew = new Hashtable();
                  vcTabNew.put(str_urlListEntry, str_urlListEntry);
                  awsCitrixEc2RegionNameIPtab.put(controller_ip, vcTabNew);
                } 
              } else {
                // Any other prefix: type Server files a non-empty address under Hyperv_server,
                // anything else under HyperV_VDI_server.
                if (xa_hypervisorType != null && xa_hypervisorType.containsKey(hypervisor_str)) {
                  fa = (String)xa_hypervisorType.get(hypervisor_str);
                  if (fa != null && fa.equalsIgnoreCase("Server"))
                    isHypervVDI = false; 
                } 
                Hashtable vcTidbitBits = new Hashtable();
                Hashtable vcTabBits = new Hashtable();
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                try {
                  u = new URL(st);
                  String st1_host = u.getHost();
                  str_urlListEntry = InetAddress.getByName(st1_host).getHostAddress();
                  str_urlListEntry = str_urlListEntry.trim();
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 && st.indexOf("//") > 0) {
                    str_urlListEntry = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    str_urlListEntry = str_urlListEntry.trim();
                  } 
                } 
                if (isHypervVDI && str_urlListEntry.length() > 0) {
                  if (xa_hypervisor_vdi_server_tab == null && xa_hypervisor_vdi_server_tab.size() == 0) {
                    Hashtable vcTab = new Hashtable();
                    vcTab.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_vdi_server_tab.put(controller_ip, vcTab);
                  } else if (xa_hypervisor_vdi_server_tab.containsKey(controller_ip)) {
                    Hashtable vcTab1 = (Hashtable)xa_hypervisor_vdi_server_tab.get(controller_ip);
                    vcTab1.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_vdi_server_tab.put(controller_ip, vcTab1);
                  } else {
                    Hashtable vcTabNew = new Hashtable();
                    vcTabNew.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_vdi_server_tab.put(controller_ip, vcTabNew);
                  } 
                } else if (str_urlListEntry.length() > 0) {
                  if (xa_hypervisor_server_tab == null && xa_hypervisor_server_tab.size() == 0) {
                    Hashtable vcTab = new Hashtable();
                    vcTab.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_server_tab.put(controller_ip, vcTab);
                  } else if (xa_hypervisor_server_tab.containsKey(controller_ip)) {
                    Hashtable vcTab1 = (Hashtable)xa_hypervisor_server_tab.get(controller_ip);
                    vcTab1.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_server_tab.put(controller_ip, vcTab1);
                  } else {
                    Hashtable vcTabNew = new Hashtable();
                    vcTabNew.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_server_tab.put(controller_ip, vcTabNew);
                  } 
                } 
              } 
            } 
          } 
          
          // Database lines "Server=host\inst;Initial Catalog=..." give the host before the
          // backslash, or everything after Server= in the first semicolon field; all resolved
          // addresses are kept and unresolvable names dropped.
          for (i = xa_db_index + 1; i < xa_group_index; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null)
              if (st2.indexOf("Initial Catalog") > 0 && st2.startsWith("Server=")) {
                StringTokenizer intec_Path = new StringTokenizer(st2, ";");
                if (intec_Path.countTokens() > 0) {
                  String sqlip = "";
                  String index = intec_Path.nextToken();
                  if (index.indexOf("=") >= 0 && index.indexOf("\\") >= 0) {
                    sqlip = index.substring(index.indexOf("=") + 1, index.indexOf("\\"));
                  } else if (index.indexOf("=") >= 0) {
                    sqlip = index.substring(index.indexOf("=") + 1);
                  } 
                  try {
                    InetAddress[] ip_ = InetAddress.getAllByName(sqlip);
                    ArrayList ipList_ = new ArrayList();
                    for (int j = 0; j < ip_.length; j++) {
                      InetAddress address = ip_[j];
                      String iPAddressFormatter = address.getHostAddress();
                      ipList_.add(iPAddressFormatter);
                    } 
                    xa_ms_sql_server_tab.put(sqlip.trim(), ipList_);
                  } catch (Exception e) {}
                } 
              }  
          } 
          
          i = 0;
          // Directory lines are "name=ips"; the first reachable address is stored under its
          // reverse-looked-up host name.
          for (i = xa_group_index + 1; i < xa_pxc_ip_index1; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null && st2.indexOf("=") > 0) {
              String pxc_ip = "";
              String server_str = st2.substring(0, st2.indexOf("=")).trim();
              server_str = st2.substring(st2.indexOf("=") + 1);
              ArrayList goodIPList = new ArrayList();
              StringTokenizer strTok = new StringTokenizer(server_str, getIpSeparater(server_str));
              while (strTok.hasMoreTokens()) {
                String tempIP = strTok.nextToken();
                pxc_ip = pxc_ip + " " + tempIP;
              } 
              pxc_ip = pxc_ip.trim();
              if (pxc_ip != null && pxc_ip.length() > 0) {
                ArrayList tmpIpList = getValidIpForGuest(pxc_ip, false);
                if (tmpIpList != null && tmpIpList.size() > 0) {
                  String str_pxc = (String) tmpIpList.get(0);
                  String hostname = getHostName(str_pxc.trim());
                  goodIPList.add(str_pxc.trim());
                  xa_domain_tab.put(hostname.trim(), str_pxc.trim());
                } 
              } 
            } 
          } 
          // When the script names no directory servers, the constructor's domain controller IPs
          // are used as both key and value.
          if ((xa_domain_tab == null || xa_domain_tab.size() == 0) && domainIpList != null && domainIpList.size() > 0)
            for (i = 0; i < domainIpList.size(); i++) {
              String domainIP = (String)domainIpList.get(i);
              xa_domain_tab.put(domainIP, domainIP);
            }  
          // XenApp lines have the form controller^^server^^group=ips
          for (i = xa_pxc_ip_index1 + 1; i < xa_exporter_index; i++) {
            // Each line is parsed inside its own try, so a malformed line is printed and skipped
            // without ending the loop.
            try {
              String str = (String) clist.get(i);
              if (str != null && str.indexOf("=") > 0) {
                String pxc_ip = "";
                String controller_str = (String) clist.get(i);
                String controller_ip1 = "";
                String controller_str2 = "";
                // The controller part selects the controller IP, empty if unknown; the server part
                // becomes the key inside that controller's table, and its first reachable address
                // the value.
                controller_str2 = controller_str.substring(0, controller_str.indexOf("^^")).trim();
                if (this.controller_IPtab.containsKey(controller_str2)) {
                  controller_ip1 = (String)this.controller_IPtab.get(controller_str2);
                } 
                String rest_str = "";
                rest_str = controller_str.substring(controller_str.indexOf("^^") + 2);
                String elm_det = "";
                elm_det = rest_str.substring(0, rest_str.indexOf("^^"));
                elm_det = elm_det.trim();
                rest_str = rest_str.substring(rest_str.indexOf("^^") + 2);
                String group_key = "";
                String group_str = "";
                group_key = rest_str.substring(0, rest_str.indexOf("="));
                group_key = group_key.trim();
                group_str = rest_str.substring(rest_str.indexOf("=") + 1);
                group_str = group_str.trim();
                ArrayList pxc_ip_list;
                pxc_ip_list = new ArrayList();
                String sep = getIpSeparater(group_str);
                StringTokenizer strTok = new StringTokenizer(group_str, sep);
                while (strTok.hasMoreTokens()) {
                  String toggleString = strTok.nextToken();
                  pxc_ip = pxc_ip + " " + toggleString;
                } 
                String nextToken = pxc_ip.trim();
                if (nextToken != null && nextToken.length() > 0) {
                  ArrayList nexTokenList = getValidIpForGuest(nextToken, false);
                  if (nexTokenList != null && nexTokenList.size() > 0) {
                    String str_pxc = (String) nexTokenList.get(0);
                    if (xa_xen_app_server_tab == null || xa_xen_app_server_tab.size() == 0) {
                      Hashtable pxcTab = new Hashtable();
                      pxcTab.put(elm_det.trim(), str_pxc.trim());
                      xa_xen_app_server_tab.put(controller_ip1, pxcTab);
                    } else if (xa_xen_app_server_tab.containsKey(controller_ip1)) {
                      Hashtable pxcTab1 = (Hashtable)xa_xen_app_server_tab.get(controller_ip1);
                      pxcTab1.put(elm_det.trim(), str_pxc.trim());
                      xa_xen_app_server_tab.put(controller_ip1, pxcTab1);
                    } else {
                      Hashtable pxcTab1 = new Hashtable();
                      pxcTab1.put(elm_det.trim(), str_pxc.trim());
                      xa_xen_app_server_tab.put(controller_ip1, pxcTab1);
                    } 
                    // Also builds group to reachable server addresses, without repeats, and the
                    // list of group names.
                    if (xa_group_names == null || xa_group_names.size() == 0) {
                      xa_group_names = new ArrayList();
                      xa_group_names.add(group_key);
                      ArrayList tmpList = new ArrayList();
                      tmpList.add(str_pxc);
                      xa_group_xenapp_tab.put(group_key, tmpList);
                    } else {
                      if (!xa_group_names.contains(group_key))
                        xa_group_names.add(group_key); 
                      if (xa_group_xenapp_tab.containsKey(group_key)) {
                        ArrayList xenAppList = (ArrayList)xa_group_xenapp_tab.get(group_key);
                        if (!xenAppList.contains(str_pxc)) {
                          xenAppList.add(str_pxc);
                          xa_group_xenapp_tab.put(group_key, xenAppList);
                        } 
                      } else {
                        ArrayList tmpList = new ArrayList();
                        tmpList.add(str_pxc);
                        xa_group_xenapp_tab.put(group_key, tmpList);
                      } 
                    } 
                  } 
                } 
              } 
            } catch (Exception ex) {
              ex.printStackTrace();
            } 
          } 
          // PVS lines list addresses; each is stored under its reverse-looked-up host name.
          for (i = xa_exporter_index + 1; i < xa_group_index2; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null && st2.length() > 0) {
              ArrayList ip_list = new ArrayList();
              String sep = getIpSeparater(st2);
              StringTokenizer strTok = new StringTokenizer(st2, sep);
              while (strTok.hasMoreTokens()) {
                String ip = strTok.nextToken();
                String hostname = getHostName(ip);
                ip_list.add(ip.trim());
                citrixPsServerTab.put(hostname.trim(), ip.trim());
              } 
            } 
          } 
          // The site section is read only when its header exists and runs to the end of output;
          // each address is stored under the site name, the last one winning.
          if (xa_group_index2 >= 0)
            for (i = xa_group_index2 + 1; i < clist.size(); i++) {
              String str = (String) clist.get(i);
              String xd_site_key = "";
              String ip_ = "";
              int jj = str.indexOf("=");
              xd_site_key = str.substring(0, jj).trim();
              ip_ = str.substring(jj + 1);
              if (ip_ != null && ip_.length() > 0) {
                ArrayList ipList = new ArrayList();
                String sep = getIpSeparater(ip_);
                StringTokenizer strTok = new StringTokenizer(ip_, sep);
                while (strTok.hasMoreTokens()) {
                  String ipaddress = strTok.nextToken();
                  // drop a trailing port
                  if (ipaddress != null && ipaddress.indexOf(":") > 0)
                    ipaddress = ipaddress.substring(0, ipaddress.indexOf(":")); 
                  ipList.add(ipaddress.trim());
                  xa_xendesktop_controller_sites_tab.put(xd_site_key.trim(), ipaddress.trim());
                } 
              } 
            }  
          out.put("Citrix_XcXenDesktop_server", xa_controller_tab);
          out.put("MS_sql_server", xa_ms_sql_server_tab);
          out.put("Citrix_license_server", xa_license_server_tab);
          out.put("ActiveDirectory_server", xa_domain_tab);
          out.put("Xen_desktop_server", xa_xen_desktop_server_tab);
          out.put("Xen_virtual_server", xa_xen_virtual_server_tab);
          out.put("Virtual_center", xa_vmw_vCenter);
          out.put("Citrix_XcXenApp_server", xa_xen_app_server_tab);
          out.put("Citrix_XcXenDesktop_Site", xa_xendesktop_controller_sites_tab);
          // The hypervisor, region and PVS tables are added only when non-empty, so getXD7Output
          // finds those keys missing otherwise.
          if (xa_hypervisor_server_tab != null && xa_hypervisor_server_tab.size() > 0)
            out.put("Hyperv_server", xa_hypervisor_server_tab); 
          if (xa_hypervisor_vdi_server_tab != null && xa_hypervisor_vdi_server_tab.size() > 0)
            out.put("HyperV_VDI_server", xa_hypervisor_vdi_server_tab); 
          if (awsCitrixEc2RegionNameIPtab != null && awsCitrixEc2RegionNameIPtab.size() > 0)
            out.put("AWS_EC2_Region", awsCitrixEc2RegionNameIPtab); 
          if (citrixPsServerTab != null && citrixPsServerTab.size() > 0)
            out.put("Citrix_PS_server", citrixPsServerTab); 
          out.put("GroupNames", xa_group_names);
          out.put("Group_XenApp", xa_group_xenapp_tab);
        } 
        return out;
      }

	/**
	 * Builds DISCOVERY entries and DEPENDENCY pairs from the getXenDesktop7PSDiscovery tables.
	 * Tables grouped by controller IP become per-controller key lists, so each controller's
	 * hypervisors and applications attach to the matching controller entry.
	 */
	private Hashtable getXD7Output(Hashtable outputTables)	
	{
		Hashtable results = new Hashtable();
		
		ArrayList discoveries = new ArrayList();
		Hashtable dependencies = new Hashtable();
		ArrayList citrixSites = new ArrayList();
		ArrayList citrixAllDesktopsKeys = new ArrayList();
		ArrayList citrixAllLicenseKeys = new ArrayList();
		ArrayList adDomains = new ArrayList();
		ArrayList adDirectoryKeys = new ArrayList();
		ArrayList sqlServerKeys = new ArrayList();
		ArrayList citrixPsKeys = new ArrayList();
		ArrayList citrixSiteKeys = new ArrayList();
		
		//Create Citrix discovery
		Hashtable citrixServerTable = (Hashtable)outputTables.get("Citrix_XcXenDesktop_server");
		if(citrixServerTable!=null && citrixServerTable.size()>0)
		{
			// Controllers are entered on port 80 with the same address as name and address.
			int port = 80;
			Enumeration keys = citrixServerTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixServerTable.get(key);
				addToIpHostTable(server,key);

				String discKey = new StringBuffer().append("Citrix_XcXenDesktop_server:").append(server).append(":").append(port).append("=")
				.append("Citrix_XcXenDesktop_server").append(",")
				.append(server).append(",")
				.append(server).append(",")
				.append(port).append(",")
				.append("no")
				.toString();
				
				
				discoveries.add(discKey);
				citrixAllDesktopsKeys.add(new StringBuffer().append("Citrix_XcXenDesktop_server:").append(server).append(":").append(port).toString());
			}
		}
		
		//Citrix License Discovery
		Hashtable citrixLicenseTable = (Hashtable)outputTables.get("Citrix_license_server");
		if(citrixLicenseTable!=null && citrixLicenseTable.size()>0)
		{
			Enumeration keys = citrixLicenseTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixLicenseTable.get(key);
				// License values are "address:port"; only the address is used, on port 7279.
				if(server!=null && server.indexOf(":")>0)
				{
					server = server.substring(0,server.indexOf(":"));
					String port = "7279";
					addToIpHostTable(server,key);

					String discKey = new StringBuffer().append("Citrix_license_server:").append(server).append(":").append(port).append("=")
					.append("Citrix_license_server").append(",")
					.append(server).append(",")
					.append(server).append(",")
					.append(port).append(",")
					.append("no")
					.toString();
					
					discoveries.add(discKey);
					citrixAllLicenseKeys.add(new StringBuffer().append("Citrix_license_server:").append(server).append(":").append(port).toString());
				}
			}
		}
		
		//SQL server discovery
		Hashtable sqlServersTable = (Hashtable)outputTables.get("MS_sql_server");
		// Each resolved database address becomes an entry on port 1433, with its reverse-looked-up
		// name recorded in ipHostTable.
		if(sqlServersTable!=null && sqlServersTable.size()>0)
		{
			int port = 1433;
			Enumeration keys = sqlServersTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				ArrayList sqlservers = (ArrayList)sqlServersTable.get(key);

				for(int i=0;i<sqlservers.size();i++)
				{
					String sqlserver = (String)sqlservers.get(i);
					String sqlservername = getHostName(sqlserver);
					
					//Skip IPv6 loopback addresses
					String discKey = "";
					if(!sqlserver.equals("0:0:0:0:0:0:0:1") && !sqlserver.equals("::1")){
						addToIpHostTable(sqlserver,sqlservername);

						discKey = new StringBuffer().append("MS_sql_server:").append(sqlserver).append(":").append(port).append("=")
						.append("MS_sql_server").append(",")
						.append(sqlserver).append(",")
						.append(sqlserver).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						sqlServerKeys.add(new StringBuffer().append("MS_sql_server:").append(sqlserver).append(":").append(port).toString());
					}
				}
			}
		}

		//Active directory servers
		Hashtable aDomainServerTab = (Hashtable)outputTables.get("ActiveDirectory_server");
		// Directory servers are entered on searchDomainPort under their address.
		if(aDomainServerTab!=null && aDomainServerTab.size()>0)
		{
			Enumeration keys = aDomainServerTab.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)aDomainServerTab.get(key);
				addToIpHostTable(server,key);

				String discKey = new StringBuffer().append("ActiveDirectory_server:").append(server).append(":").append(searchDomainPort).append("=")
				.append("ActiveDirectory_server").append(",")
				.append(server).append(",")
				.append(server).append(",")
				.append(searchDomainPort).append(",")
				.append("no")
				.toString();
				
				discoveries.add(discKey);
				adDirectoryKeys.add(new StringBuffer().append("ActiveDirectory_server:").append(server).append(":").append(searchDomainPort).toString());
			}
		}

		Hashtable vcServerTable = new Hashtable();
		if(outputTables.containsKey("Virtual_center"))
		{
			// Virtual_center addresses are entered with port NULL; each controller's keys go into
			// vcServerTable under that controller IP.
			Hashtable vcServerHashtab = (Hashtable)outputTables.get("Virtual_center");
			if(vcServerHashtab!=null && vcServerHashtab.size()>0)
			{
				Iterator itr = vcServerHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xendesDiscs = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)vcServerHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Virtual_center:").append(server).append(":").append(port).append("=")
						.append("Virtual_center").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						
						discoveries.add(discKey);
						xendesDiscs.add(new StringBuffer().append("Virtual_center:").append(server).append(":").append(port).toString());
					}
					vcServerTable.put(key,xendesDiscs);
				}
			}
		}
		
		Hashtable xenDesktopTable = new Hashtable();
		if(outputTables.containsKey("Xen_desktop_server"))
		{
			Hashtable xendeskServerHashtab = (Hashtable)outputTables.get("Xen_desktop_server");
			if(xendeskServerHashtab!=null && xendeskServerHashtab.size()>0)
			{
				Iterator itr = xendeskServerHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xendesDiscs = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)xendeskServerHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						// A value "host:port" is split so the port fills the port field; a value
						// without a colon uses the port variable as it stands.
						if(server.indexOf(":")>-1)
						{
							port = server.substring(server.indexOf(":")+1);
							server = server.substring(0,server.indexOf(":"));
						}
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Xen_desktop_server:").append(server).append(":").append(port).append("=")
						.append("Xen_desktop_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						xendesDiscs.add(new StringBuffer().append("Xen_desktop_server:").append(server).append(":").append(port).toString());
					}
					xenDesktopTable.put(key,xendesDiscs);
				}
			}
		}

		Hashtable xenVSTable = new Hashtable();
		if(outputTables.containsKey("Xen_virtual_server"))
		{
			Hashtable xenServerVSHashtab = (Hashtable)outputTables.get("Xen_virtual_server");
			if(xenServerVSHashtab!=null && xenServerVSHashtab.size()>0)
			{
				Iterator itr = xenServerVSHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xeny = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)xenServerVSHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						if(server.indexOf(":")>-1)
						{
							port = server.substring(server.indexOf(":")+1);
							server = server.substring(0,server.indexOf(":"));
						}
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Xen_virtual_server:").append(server).append(":").append(port).append("=")
						.append("Xen_virtual_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						xeny.add(new StringBuffer().append("Xen_virtual_server:").append(server).append(":").append(port).toString());
					}
					xenVSTable.put(key,xeny);
				}
			}
		}
		
		Hashtable xenServerTable = new Hashtable();
		// Application servers use port 1494 and are grouped by controller IP like the hypervisors.
		if(outputTables.containsKey("Citrix_XcXenApp_server"))
		{
			Hashtable citrixXenAppHashtab = (Hashtable)outputTables.get("Citrix_XcXenApp_server");
			Iterator itr = citrixXenAppHashtab.keySet().iterator();
			String port = "1494";
			
			while(itr.hasNext())
			{
				ArrayList xKeys = new ArrayList();
				String key = (String)itr.next();
				Hashtable ttab = (Hashtable)citrixXenAppHashtab.get(key);
				Set keys = ttab.keySet();
				for(Object k : keys){
					String server = (String)ttab.get(k);
					String servername = getHostName(server);
					addToIpHostTable(server,servername);

					String discKey = new StringBuffer().append("Citrix_XcXenApp_server:").append(server).append(":").append(port).append("=")
					.append("Citrix_XcXenApp_server").append(",")
					.append(server).append(",")
					.append(server).append(",")
					.append(port).append(",")
					.append("no")
					.toString();
					
					discoveries.add(discKey);
					xKeys.add(new StringBuffer().append("Citrix_XcXenApp_server:").append(server).append(":").append(port).toString());
				}
				xenServerTable.put(key,xKeys);
			}
		}

		Hashtable hypervServerTable = new Hashtable();
		if(outputTables.containsKey("Hyperv_server"))
		{
			Hashtable hypervServersHashtab = (Hashtable)outputTables.get("Hyperv_server");
			if(hypervServersHashtab!=null && hypervServersHashtab.size()>0)
			{
				Iterator itr = hypervServersHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList nones = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)hypervServersHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Hyperv_server:").append(server).append(":").append(port).append("=")
						.append("Hyperv_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						nones.add(new StringBuffer().append("Hyperv_server:").append(server).append(":").append(port).toString());
					}
					hypervServerTable.put(key,nones);
				}
			}
		}

		Hashtable hypervVdiServersTable = new Hashtable();
		if(outputTables.containsKey("HyperV_VDI_server"))
		{
			Hashtable hypervVdiServersHashtab = (Hashtable)outputTables.get("HyperV_VDI_server");
			if(hypervVdiServersHashtab!=null && hypervVdiServersHashtab.size()>0)
			{
				Iterator itr = hypervVdiServersHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList nones = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)hypervVdiServersHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("HyperV_VDI_server:").append(server).append(":").append(port).append("=")
						.append("HyperV_VDI_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						nones.add(new StringBuffer().append("HyperV_VDI_server:").append(server).append(":").append(port).toString());
					}
					hypervVdiServersTable.put(key,nones);
				}
			}
		}

		//Citrix PS Server Discovery
		Hashtable citrixPsTable = (Hashtable)outputTables.get("Citrix_PS_server");
		// PVS servers are entered with port NULL.
		if(citrixPsTable!=null && citrixPsTable.size()>0)
		{
			Enumeration keys = citrixPsTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixPsTable.get(key);
				addToIpHostTable(server.trim(),key.trim());

				String discKey = new StringBuffer().append("Citrix_PS_server:").append(server).append(":").append("NULL").append("=")
				.append("Citrix_PS_server").append(",")
				.append(server).append(",")
				.append(server).append(",")
				.append("NULL").append(",")
				.append("no")
				.toString();
				
				discoveries.add(discKey);
				citrixPsKeys.add(new StringBuffer().append("Citrix_PS_server:").append(server).append(":").append("NULL").toString());
			}
		}
		
		Hashtable awsRegionTable = new Hashtable();
		// Regions are grouped by controller IP like the hypervisors, with port NULL.
		if(outputTables.containsKey("AWS_EC2_Region"))
		{
			Hashtable awsRegionHashtab = (Hashtable)outputTables.get("AWS_EC2_Region");
			if(awsRegionHashtab!=null && awsRegionHashtab.size()>0)
			{
				Iterator itr = awsRegionHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xendesDiscs = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)awsRegionHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("AWS_EC2_Region:").append(server).append(":").append(port).append("=")
						.append("AWS_EC2_Region").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						xendesDiscs.add(new StringBuffer().append("AWS_EC2_Region:").append(server).append(":").append(port).toString());
					}
					awsRegionTable.put(key,xendesDiscs);
				}
			}
		}

		//Citrix Site Discovery
		Hashtable citrixSiteTable = (Hashtable)outputTables.get("Citrix_XcXenDesktop_Site");
		// Sites are entered on port 80 with the site name in the second field.
		if(citrixSiteTable!=null && citrixSiteTable.size()>0)
		{
			int port = 80;
			Enumeration keys = citrixSiteTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixSiteTable.get(key);
				addToIpHostTable(server.trim(),key.trim());

				String discKey = new StringBuffer().append("Citrix_XcXenDesktop_Site:").append(server).append(":").append(port).append("=")
				.append("Citrix_XcXenDesktop_Site").append(",")
				.append(server).append(",")
				.append(key).append(",")
				.append(port).append(",")
				.append("no")
				.toString();
				
				discoveries.add(discKey);
				citrixSiteKeys.add(new StringBuffer().append("Citrix_XcXenDesktop_Site:").append(server).append(":").append(port).toString());
			}
		}
		
		ArrayList citrixGroupAppKeys = new ArrayList();
		// Group membership strings "DGroup:g:NULL#Citrix_XcXenApp_server:a:1494" go into DISCOVERY
		// itself rather than the dependency table.
		if(outputTables!=null && outputTables.containsKey("Group_XenApp")){
			Hashtable groupEntries = (Hashtable)outputTables.get("Group_XenApp");
			int port = 1494;
			Enumeration keys = groupEntries.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				ArrayList applicationEntries = (ArrayList)groupEntries.get(key);
				
				String ds = new StringBuffer().append("DGroup:").append(key).append(":").append("NULL").toString();
				
				for(int i=0;i<applicationEntries.size();i++){
					String host = (String)applicationEntries.get(i);
					String app = new StringBuffer().append("Citrix_XcXenApp_server:").append(host).append(":").append(port).toString();
					String dep = new StringBuffer().append(ds).append("#").append(app).toString();
					discoveries.add(dep);
				}
			}
		}
		
		boolean appPresent=false,desktopPresent=false,licensePresent=false,psServerPresent = false,adPresent=false,sqlPresent=false,sitePresent=false;
		boolean xenDeskSvrsPresent = false;
		boolean vcSvrsPresent = false;
		boolean xenAppPresent = false;
		boolean xenVSPresent = false;
		boolean hyperVSvrsPresent = false;
		boolean hyperVdiSvrsPresent = false;
		boolean citrixAwsEc2RegionPresent = false;
		
		if(citrixAllDesktopsKeys!=null && citrixAllDesktopsKeys.size()>0)desktopPresent = true;
		if(citrixAllLicenseKeys!=null && citrixAllLicenseKeys.size()>0)licensePresent = true;
		if(adDirectoryKeys!=null && adDirectoryKeys.size()>0)adPresent = true;
		if(sqlServerKeys!=null && sqlServerKeys.size()>0)sqlPresent = true;
		if(vcServerTable!=null && vcServerTable.size()>0)vcSvrsPresent = true;
		if(xenDesktopTable!=null && xenDesktopTable.size()>0)xenDeskSvrsPresent = true;
		if(xenServerTable!=null && xenServerTable.size()>0)xenAppPresent = true;
		if(xenVSTable!=null && xenVSTable.size()>0)xenVSPresent = true;
		if(hypervServerTable!=null && hypervServerTable.size()>0)hyperVSvrsPresent = true;
		if(hypervVdiServersTable!=null && hypervVdiServersTable.size()>0)hyperVdiSvrsPresent = true;
		if(citrixPsKeys!=null && citrixPsKeys.size()>0)psServerPresent = true;
		if(awsRegionTable!=null && awsRegionTable.size()>0)citrixAwsEc2RegionPresent = true;
		if(citrixSiteKeys!=null && citrixSiteKeys.size()>0)sitePresent = true;
		
		//Create the dependencies
		if(sitePresent)
		{
			// With sites and controllers present, every site depends on every controller, license,
			// directory and database server.
			if(desktopPresent)
			{
				for(int i=0;i<citrixSiteKeys.size();i++)
				{
					String site = (String) citrixSiteKeys.get(i);
					
					for(int j=0;j<citrixAllDesktopsKeys.size();j++)
					{
						String desktop = (String) citrixAllDesktopsKeys.get(j);
						dependencies.put(new StringBuffer().append(site).append("#").append(desktop).toString(),desktop);
					}
					
					if(licensePresent)
					{
						for(int j=0;j<citrixAllLicenseKeys.size();j++)
						{
							String license = (String) citrixAllLicenseKeys.get(j);
							dependencies.put(new StringBuffer().append(site).append("#").append(license).toString(),license);
						}
					}
					if(adPresent)
					{
						for(int j=0;j<adDirectoryKeys.size();j++)
						{
							String ad = (String) adDirectoryKeys.get(j);
							dependencies.put(new StringBuffer().append(site).append("#").append(ad).toString(),ad);
						}
					}
					if(sqlPresent)
					{
						for(int j=0;j<sqlServerKeys.size();j++)
						{
							String sql = (String) sqlServerKeys.get(j);
							dependencies.put(new StringBuffer().append(site).append("#").append(sql).toString(),sql);
						}
					}
				}
			}
		}
		
		if(desktopPresent)
		{
			for(int i=0;i<citrixAllDesktopsKeys.size();i++)
			{
				String xenDesktopKey = (String) citrixAllDesktopsKeys.get(i);
				
				// A controller's grouped components attach to a controller entry when that
				// controller's IP occurs in the entry's key, tested with indexOf.
				if(xenAppPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(xenServerTable.containsKey(ip))
							{
								ArrayList xenapps = (ArrayList)xenServerTable.get(ip);
								for(int j=0;j<xenapps.size();j++)
								{
									String xenapp = (String)xenapps.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(xenapp).toString(),xenapp);
								}
							}
						}
					}
				}
				
				// Without sites, controllers depend directly on license, directory and database
				// servers.
				if(!sitePresent)
				{
					if(licensePresent)
					{
						for(int j=0;j<citrixAllLicenseKeys.size();j++)
						{
							String license = (String) citrixAllLicenseKeys.get(j);
							dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(license).toString(),license);
						}
					}

					if(adPresent)
					{
						for(int j=0;j<adDirectoryKeys.size();j++)
						{
							String ad = (String) adDirectoryKeys.get(j);
							dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(ad).toString(),ad);
						}
					}
					if(sqlPresent)
					{
						for(int j=0;j<sqlServerKeys.size();j++)
						{
							String sql = (String) sqlServerKeys.get(j);
							dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(sql).toString(),sql);
						}
					}
				}
				
				if(xenDeskSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(xenDesktopTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)xenDesktopTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(xenVSPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(xenVSTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)xenVSTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(vcSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(vcServerTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)vcServerTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(hyperVSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(hypervServerTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)hypervServerTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(hyperVdiSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(hypervVdiServersTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)hypervVdiServersTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(citrixAwsEc2RegionPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(awsRegionTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)awsRegionTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				//Make the dependency to Citrix PS server
				if(psServerPresent)
				{
					// Every controller depends on every PVS server.
					for(int j=0;j<citrixPsKeys.size();j++)
					{
						String ps = (String) citrixPsKeys.get(j);
						dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(ps).toString(),ps);
					}
				}
				
			}
		}
		
		results.put("DISCOVERY",discoveries);
		results.put("DEPENDENCY",dependencies);
		
		return results;
	}

	/**
	 * Runs the XenApp7 discovery script and collects the XenDesktop controllers
	 * and RDS license servers it reports
	 * @return a Hashtable keyed by server type, each value a Hashtable of the discovered servers
	 */
	public Hashtable getXcXenAppDiscovery(){
		// Runs XenApp7Discover.ps1; lines between the XenDesktop Controller and RDS License Server
		// labels are controller addresses and later lines license servers. Lines starting with a
		// hyphen are skipped, and each token is stored as both key and value.
		ArrayList resultData=null;
		Hashtable xenAppServer = new Hashtable();
		Hashtable xenDesktopController = new Hashtable();
		Hashtable rdsLicenseServer = new Hashtable();
		EgUtilities utils = EgUtilities.createInstance();
		String xenApp7DiscoveryCmd = EgInstallInfo.getInstallDir()+"/lib/XenApp7Discover.ps1";
		if(isPSSignedScriptEnabled){
			xenApp7DiscoveryCmd = EgInstallInfo.getInstallDir()+"/bin/PSSignedScripts/lib/XenApp7Discover.ps1";
		}
		ArrayList data = utils.getExecOutputLinesForPSCommand(xenApp7DiscoveryCmd);
		if(data != null && data.size() > 0){
			resultData = (ArrayList)data.get(0);
		}
		if(resultData != null && resultData.size() > 0){
		
			int XenDesktopLabelIndex = resultData.indexOf("XenDesktop Controller");
			int TerminalLabelIndex = resultData.indexOf("RDS License Server");
			for(int i=XenDesktopLabelIndex+1;i<TerminalLabelIndex;i++){
				String value = (String)resultData.get(i);
				if(!value.startsWith("-") && value != null && value.length()>0){
					String strIpSep = getIpSeparater(value);
					StringTokenizer codStTokens = new StringTokenizer(value,strIpSep);
					while(codStTokens.hasMoreTokens()){
						String codToken = codStTokens.nextToken();
						xenDesktopController.put(codToken.trim(),codToken.trim());
					}
				}
		    }
			  for(int i=TerminalLabelIndex+1;i<resultData.size();i++){
				String value = (String)resultData.get(i);
				if(!value.startsWith("-") && value != null && value.length()>0){
					String strIpSep = getIpSeparater(value);
					StringTokenizer stTokens = new StringTokenizer(value,strIpSep);
					while(stTokens.hasMoreTokens()){
						String Token = stTokens.nextToken();
						rdsLicenseServer.put(Token.trim(),Token.trim());
					}
				}
		    }
			
			xenAppServer.put("Citrix_XcXenDesktop_server",xenDesktopController);
	        xenAppServer.put("TerminalLicensing_server",rdsLicenseServer);
		
		}
		return xenAppServer;
	}

	/**
	 * Uses the PVS test credentials from eg_agents.ini to query mcli for the PVS servers,
	 * license servers and database servers
	 * @return discovered component entries
	 */
	public ArrayList getPVSDiscovery(){
		// Credentials come from the first line in eg_agents.ini that starts with one of the PVS
		// test names, scanned for -domain_user, -domain_password and -domain_name.
		ArrayList resultData_server = null;
		ArrayList data_server = null;
		ArrayList resultData_farm = null;
		ArrayList data_farm = null;
		
		EgUtilities utils = EgUtilities.createInstance();		
		
		String domainuser_name = "";
		String passwd_name = "";
		String domain_name = "";
		String cliCommand_server = "C:/Progra~1/Citrix/Provis~2/mcli.exe";
		try {		
			String SERVER_CONFIG_FILE = EgInstallInfo.getInstallDir()+"/agent/config/eg_agents.ini";
			File propFile = new File(SERVER_CONFIG_FILE);
			if(propFile.exists()){
				String currentMoniterLine = "";
				BufferedReader br = new BufferedReader(new FileReader(propFile));
				try{					
					String moniterLine = br.readLine();
					while (moniterLine != null) {
						if(moniterLine.startsWith("PVSDeviceTest") || moniterLine.startsWith("PVSFarmTest") || moniterLine.startsWith("PVSSitesTest") || moniterLine.startsWith("PVSvDiskPoolTest") || moniterLine.startsWith("PVSServersTest") || moniterLine.startsWith("PVSRamCacheTest") || moniterLine.startsWith("PVSStoreTest") || moniterLine.startsWith("PVSStorePathTest") || moniterLine.startsWith("PVSWritePathTest") || moniterLine.startsWith("PVSAvailCheckTest")){
							currentMoniterLine = moniterLine;
							break;
						}
						moniterLine = br.readLine();
					}
				}catch(Exception e){
				}finally{
				  if (br != null){ 	
					try{
						br.close();
					}catch(Exception e) {
					}
				  }
				}
				if(currentMoniterLine != null && currentMoniterLine.length() > 0){
						StringTokenizer st = new StringTokenizer(currentMoniterLine);
						while (st.hasMoreTokens()) {
							String eToken = st.nextToken();
							eToken = eToken.toLowerCase();
							
							if(eToken.equalsIgnoreCase("-domain_user")){
								String tmpStr = st.nextToken();
								tmpStr = tmpStr.trim();
								if(!tmpStr.equalsIgnoreCase("Null") && !tmpStr.equalsIgnoreCase("$unconfigured") && !tmpStr.equalsIgnoreCase("none")){
									domainuser_name = tmpStr;
								}
							}
							if(eToken.equalsIgnoreCase("-domain_password")){
								String tmpStr = st.nextToken();
								tmpStr = tmpStr.trim();
								if(!tmpStr.equalsIgnoreCase("Null") && !tmpStr.equalsIgnoreCase("$unconfigured") && !tmpStr.equalsIgnoreCase("none")){
									passwd_name = EgCrypt.oldencrypt(EgCrypt.decrypt(tmpStr));
								}
							}		
							if(eToken.equalsIgnoreCase("-domain_name")){
								String tmpStr = st.nextToken();
								tmpStr = tmpStr.trim();
								if(!tmpStr.equalsIgnoreCase("Null") && !tmpStr.equalsIgnoreCase("$unconfigured") && !tmpStr.equalsIgnoreCase("none")){
									domain_name = tmpStr;
								}
							}
						}
						
						if(domainuser_name.length() > 0 && passwd_name.length() > 0 && !domainuser_name.equalsIgnoreCase("none") && !passwd_name.equalsIgnoreCase("none")){
							
							// Two mcli queries run through eGRunAs: one for server names and
							// addresses, one for the license server, its port and database server
							// names.
							data_server = utils.getExecOutputLinesFromeGRunas(eGRunAs+" "+domainuser_name+" "+passwd_name+" "+domain_name+" \""+cliCommand_server+" get server -f serverFqdn ip\"");
							data_farm = utils.getExecOutputLinesFromeGRunas(eGRunAs+" "+domainuser_name+" "+passwd_name+" "+domain_name+" \""+cliCommand_server+" get farm -f licenseServer licenseServerPort databaseServerName\"");				
						}
						if(data_server != null && data_server.size() > 0){
							resultData_server = (ArrayList)data_server.get(0);
						}
						if(data_farm != null && data_farm.size() > 0){
							resultData_farm = (ArrayList)data_farm.get(0);
						}
				}
			}
		}catch (Exception e) {			
			e.printStackTrace();
		}
		
		ArrayList resultArrayList = new ArrayList();
		Hashtable serverTable = new Hashtable();
		Hashtable licenseServerTable = new Hashtable();
		ArrayList mssqlServerList = new ArrayList();
		if(resultData_server != null && resultData_server.size() > 0){
			for(int i=0; i<resultData_server.size(); i++){
				String serverFqdn = "";
				String serverIpAddress = "";
				String eGValue = (String)resultData_server.get(i);
				eGValue = eGValue.trim();
				// Server output comes in line pairs "serverFqdn: n" then "ip: a"; when the ip line
				// follows it is consumed too, otherwise the server maps to an empty address.
				if(eGValue != null && eGValue.startsWith("serverFqdn:")){
					int index = eGValue.indexOf(":");
					serverFqdn = eGValue.substring(index+1).trim();
					eGValue = (String)resultData_server.get(i+1);
					eGValue = eGValue.trim();
					if(eGValue != null && eGValue.startsWith("ip:")){
						index = eGValue.indexOf(":");
						serverIpAddress = eGValue.substring(index+1).trim();
						i++;
					}
					serverTable.put(serverFqdn, serverIpAddress);
				}
			}
		}
		if(resultData_farm != null && resultData_farm.size() > 0){
			for(int j=0; j<resultData_farm.size(); j++){
				String licenseServerName = "";
				String licenseServerPort = "";
				String licenseServerIpAddress = "";		
				String eGValue = (String)resultData_farm.get(j);
				eGValue = eGValue.trim();
				// Farm output pairs "licenseServer: n" with a following "licenseServerPort: p";
				// each "databaseServerName: d" line adds a database server.
				if(eGValue != null && eGValue.startsWith("licenseServer:")){
					int index = eGValue.indexOf(":");
					licenseServerName = eGValue.substring(index+1).trim();
					eGValue = (String)resultData_farm.get(j+1);
					eGValue = eGValue.trim();
					if(eGValue != null && eGValue.startsWith("licenseServerPort:")){
						index = eGValue.indexOf(":");
						licenseServerPort = eGValue.substring(index+1).trim();	
						j++;
					}
					licenseServerTable.put(licenseServerName, licenseServerPort);
				}else if(eGValue != null && eGValue.startsWith("databaseServerName:")){
					int index = -1;
					index = eGValue.indexOf(":");
					eGValue = eGValue.substring(index+1).trim();
					mssqlServerList.add(eGValue);
				}
			}
		}
		
		if(serverTable != null && serverTable.size() > 0){
			Set serverKeys = serverTable.keySet();
			Iterator serverIterator = serverKeys.iterator();
			while(serverIterator.hasNext()){
				String server = (String)serverIterator.next();
				String serverIp = (String)serverTable.get(server);
				addToIpHostTable(serverIp, server);
				// PVS servers are entered by address on port 54321.
				String serverPort = "54321";
				resultArrayList.add("Citrix_PS_server:"+serverIp+":"+serverPort+"="+"Citrix_PS_server"+","+serverIp+","+serverIp+","+serverPort+","+"no");
			}
		}
		
		if(licenseServerTable != null && licenseServerTable.size() > 0){
			Set licenseserverKeys = licenseServerTable.keySet();
			Iterator licenseserverIterator = licenseserverKeys.iterator();
			while(licenseserverIterator.hasNext()){
				String license_server = (String)licenseserverIterator.next();
				String license_server_port = (String)licenseServerTable.get(license_server);
				String license_server_ip = "";
								
				try{					
					String allIps = "";
					// License and database names are resolved to IPv4 addresses, pinged, and the
					// first reachable one used; if none answer, the entry carries an empty
					// address.
					InetAddress[] ipAddressArr = InetAddress.getAllByName(license_server);
					for(int i =0;i<ipAddressArr.length;i++){
						String tempIP = ipAddressArr[i].getHostAddress();
						if((tempIP != null) && (tempIP.length() > 0) && !tempIP.startsWith("169.254") && (tempIP.indexOf(":") < 0) && !tempIP.startsWith("127.") && !tempIP.equals("0.0.0.0")){
								allIps = allIps + " " + tempIP;
						}
					}
					if(allIps != null && allIps.length() > 0){
						ArrayList backUpIps = getValidIpForGuest(allIps,false);
						if(backUpIps != null && backUpIps.size() > 0){
							license_server_ip = (String)backUpIps.get(0);
							license_server_ip = license_server_ip.trim();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				addToIpHostTable(license_server_ip,license_server);
				resultArrayList.add("Citrix_license_server:"+license_server_ip+":"+license_server_port+"="+"Citrix_license_server"+","+license_server_ip+","+license_server_ip+","+license_server_port+","+"no");
			}
		}
		
		if(mssqlServerList != null && mssqlServerList.size() > 0){
			for(int i=0;i<mssqlServerList.size();i++){
				String mssqlServer = (String)mssqlServerList.get(i);
				String mssqlServerIp = "";
				String mssql_port = "1433";
				try{
					
					String allIps = "";
					InetAddress[] ipAddressArr = InetAddress.getAllByName(mssqlServer);
					for(int j =0;j<ipAddressArr.length;j++){
						String tempIP = ipAddressArr[j].getHostAddress();
						if((tempIP != null) && (tempIP.length() > 0) && !tempIP.startsWith("169.254") && (tempIP.indexOf(":") < 0) && !tempIP.startsWith("127.") && !tempIP.equals("0.0.0.0")){
								allIps = allIps + " " + tempIP;
						}
					}
					if(allIps != null && allIps.length() > 0){
						ArrayList backUpIps = getValidIpForGuest(allIps,false);
						if(backUpIps != null && backUpIps.size() > 0){
							mssqlServerIp = (String)backUpIps.get(0);
							mssqlServerIp = mssqlServerIp.trim();
						}
					}			
					
				} catch (Exception e){
					e.printStackTrace();
				}
				addToIpHostTable(mssqlServerIp, mssqlServer);
				resultArrayList.add("MS_sql_server:"+mssqlServerIp+":"+mssql_port+"="+"MS_sql_server"+","+mssqlServerIp+","+mssqlServerIp+","+mssql_port+","+"no");
			}
		}
		return resultArrayList;
	}

	/**
	 * @param ip_add -->ip address of myhost
	 * @return lower-cased host name, or ip_add if the lookup fails
	 */
	public static String getHostName(String ip_add){
		// getByName on an IP literal followed by getHostName performs a reverse lookup, giving the
		// IP text back when no name is found. Success lower-cases the result; a failed call
		// returns the input unchanged.
		try{		
			InetAddress loc_add = InetAddress.getByName(ip_add);
			String hname = loc_add.getHostName();
			return hname.toLowerCase();
		}catch(Exception e){
			return ip_add;
		}
	}

	/**
	 * @return agent hostname
	 */
	public String getHostName(){
		// Returns the local host name, or an empty string if it cannot be determined.
		String hostnamee = "";
		try{			
			InetAddress localhost = InetAddress.getLocalHost();
			hostnamee = localhost.getHostName();
			return hostnamee;
		}catch(Exception e){
		}
		return hostnamee;
	}

	/**
	 * @return a Hashtable containing IPHost Table
	 */
	public static Hashtable getIpHostTable(){
		// Returns the live static table, not a copy, so callers see later additions.
		return ipHostTable;
	}

	public static void putIpHostTable(String key,String value){
		// Adds a pair only when key and value are non-null and the key is new, so the first value
		// for an IP stays.
		if((key != null)&& (ipHostTable != null) && (value != null) && (!(ipHostTable.containsKey(key)))){
			ipHostTable.put(key,value);
		}
	}

	/**
	 * Adds ip and hostname pair to ipHostTable
	 * @param ipAddress
	 * @param host
	 */
	private void addToIpHostTable(String ipAddress, String host){       

        // Existing keys are left alone; a null host is replaced by a reverse lookup, which yields
        // the IP itself when no name is found.
        if (! ipHostTable.containsKey(ipAddress)){                      
                if (host == null) {
                     host = getHostName(ipAddress);                                  
                }
                if (host != null){
                     ipHostTable.put(ipAddress ,host);
                }
        } 
}	

	/**
	 * returns ips from the List which are reachable
	 * @param ipList
	 * @param isIpV6
	 * @return the reachable ips without duplicates, or null if ipList is null
	 */
	public ArrayList getValidIpForGuest(final String ipList, final boolean isIpV6){
		// Pings every address in the space-separated list at once and returns those that answered,
		// deduplicated through a HashSet, so the result order is not the input order. Returns null
		// for null input and an empty list when the ping command fails.
		if (ipList == null) {
			return null;
		}
		ArrayList validIPList = new ArrayList();
		String eGInstallDir = EgInstallInfo.getInstallDir();
		String tmpResult = null;
		// isWindows picks nfping, whose reply lines "Reply from a: ..." give a as the third token
		// minus its colon; otherwise fping, or fping6 when isIpV6, gives lines "a is alive" whose
		// first token is kept.
		if (isWindows) {
			tmpResult = eGInstallDir+"\\bin\\nfping.exe "+ ipList +" -t 100"; 
		} else {
			tmpResult = new String(eGInstallDir + "/bin/fping -t 100 " +ipList); 
			if(isIpV6) {
				tmpResult =  new String(eGInstallDir + "/bin/fping6 -t 100 " +ipList);
			}	
		}
		String strToken1 ;
		String strToken2;
		String strToken3;
		ArrayList record;
		record = getMeasures(tmpResult);
		if ((record != null) && (record.size() > 0)) {
			int total_records = record.size();
			for (int i = 0; i < total_records; i++) {
				String tmpValue = ((String) record.get(i));
				if (tmpValue != null) {
					if (isWindows) {
						if (tmpValue.startsWith("Reply")) {
							strToken1 = "";
							strToken2 = "";
							strToken3 = "";
							StringTokenizer stinner = new StringTokenizer(tmpValue);
							if (stinner.countTokens() >= 3) {
								strToken1 = stinner.nextToken().trim();
								strToken2 = stinner.nextToken().trim();
								strToken3 = stinner.nextToken().trim();
								if (strToken3 != null) {
									if (strToken3.endsWith(":")) {
										strToken3 = strToken3.substring(0,strToken3.length() - 1);
									}
									validIPList.add(strToken3);
								}
							}
						}
					}  else { 
							strToken1 = ""; 
							strToken2 = "";
							strToken3 = ""; 
							StringTokenizer stinner = new StringTokenizer(tmpValue); 
							if (stinner.countTokens() >= 3) { 
								strToken1 = stinner.nextToken(); 
								strToken2 = stinner.nextToken(); 
								strToken3 = stinner.nextToken(); 
								if (strToken3.equalsIgnoreCase("alive")) { 
									validIPList.add(strToken1); 
								} 
							} 
						}
				} 
			} 
		} 
		ArrayList finalValidIp = new ArrayList(new HashSet(validIPList));
		return finalValidIp;
	}

	/**
	 * This method is used to run the command and gets the results
	 * @param command
	 * @return the output lines, or null if the command failed or gave no output
	 */
	private ArrayList getMeasures(String command) {
		// Returns element 0 of getExecOutputLines when that result has at least two elements and a
		// non-empty first element; otherwise it prints a message and returns null.
		ArrayList oidList = null;
		ArrayList CliResults = null;
		EgUtilities utility = EgUtilities.createInstance();
		CliResults = utility.getExecOutputLines(command);
		if ((CliResults == null) || (CliResults.size() < 2)) {
			System.out.println("EsxGuestsMonitor  " + command + "command failed to execute");
			return null;
		}
		oidList = (ArrayList) CliResults.get(0);
		if(oidList == null || oidList.size() <= 0 ) {
			System.out.println("In EsxGuestsMonitor the command  " + command  + " is not in expected format");
			return null;
		}
		return  oidList;
	}

	/**
	 * returns separater depend upon string
	 * @param value
	 * @return
	 */
	private String getIpSeparater(String value){
		// A comma when the value contains one, else a space; callers trim each token, so "a, b"
		// splits into a and b.
		String strIpSep = "";
		if(value != null && value.indexOf(",")>=0){
			strIpSep = ",";
		}else{
			strIpSep = " ";
		}
		return strIpSep;
	}
}
