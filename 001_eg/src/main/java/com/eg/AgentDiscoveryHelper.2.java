package com.eg;

import com.egurkha.util.EgUtilities;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class AgentDiscoveryHelper
{

	IniFile agentsIni = null;
	private static String[] agentIpAddress = null;
	String osName = null;
	public static ArrayList gatewayList = new ArrayList();
	private static ArrayList dnsServerList = new ArrayList();
	public static ArrayList runningWinServices = new ArrayList();
	public static ArrayList domainIpList = new ArrayList();

	String searchDomainPort = "389";

	private static int first = 0;

	public static String localHostName = null;
	
	public static boolean isWindows = false;

	/**
	 * Builds discovery entries as "Type:ip:port=Type,host,ip,port,no" strings and collects
	 * dependency pairs as "child#parent" keys; the result also carries whatever
	 * discoverDependentComponents returns. osName must be set before this is called, since it is
	 * dereferenced without a null check.
	 */
	public ArrayList componentDiscover(String componentName, String ipAddress, String host)
	{

		ArrayList componentsList = new ArrayList();
		Hashtable dependencyTable = new Hashtable();

		// osName is matched in lowercase only, so a value such as "Windows" does not match unless
		// it was lowercased earlier.
		if (this.osName.startsWith("win") || this.osName.startsWith("microsoft") || this.osName.indexOf("win") > 0)
		{

			// The flag is static and is set but never cleared here, so once one Windows call runs
			// it stays true for every later caller in the process.
			isWindows = true;

			// DNS servers, gateways and domain controllers are reported only once
			if (first == 0)
			{
				// first is static, so the DNS, gateway and Active Directory entries appear in the
				// result of only the first Windows call made in the process, whatever
				// componentName that call had.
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
						// Gateways carry no port, so the literal "NULL" takes the port field on
						// both sides of the "=".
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
						// Domain controllers are keyed on searchDomainPort, 389 by default, and
						// that port must match the one used in the Citrix-to-Active Directory
						// dependency keys further down.
						String dnsKeyNew = "ActiveDirectory_server" + ":" + domainIpAdress + ":" + this.searchDomainPort;
						dnsKeyNew += "=";
						String componetId = "ActiveDirectory_server" + "," + domainIpAdress
								+ "," + domainIpAdress + ",";
						componetId += this.searchDomainPort + "," + "no";
						dnsKeyNew += componetId;
						componentsList.add(dnsKeyNew);
					}
				}

				// Set only after all three lists have been emitted; a later change to those lists
				// is not reported by this method again.
				first = 1;
			}



			// The Citrix farm probe runs on every Windows call, whatever componentName is, so
			// Citrix entries can show up in IIS, Windows or Oracle discoveries.
			CitrixWebInterface citrixWeb = new CitrixWebInterface();

			ArrayList citrixXPServers = citrixWeb.getXPFarmDetails();
			String cmdCitirxDiscover = "";

			int nfuse_port = citrixWeb.nfuse_port;
			boolean ZDC = citrixWeb.isZdc;
			boolean ddc = citrixWeb.isDDC;

			if (citrixXPServers != null && citrixXPServers.size() > 0)
			{

				int citrix_fport = 80;
				String parentComponent = "";
				String childComponent = "";
				Hashtable storeFrontMap = null;

				// When both ZDC and ddc are true, the ddc branch runs second and its parent type,
				// child type and port 80 win.
				if (ZDC)
				{
					parentComponent = "Citrix_XP_farm";
					citrix_fport = getICAPort();
					childComponent = "Citrix_Nfuse_server";
				}
				// Only this branch loads storeFrontMap, so the StoreFront loop further down runs
				// for DDC farms only.
				if (ddc)
				{
					parentComponent = "Citrix_XcXenDesktop_server";
					citrix_fport = 80;
					childComponent = "Citrix_StoreFront_server";
					storeFrontMap = citrixWeb.getstoreFrontList(AgentDiscoveryHelper.agentIpAddress,
							AgentDiscoveryHelper.localHostName);
				}

				// agentIpAddress is static and read without a null check. Each local address gets
				// one child entry and is paired with every farm server, so n addresses and m
				// servers give n*m dependency keys.
				for (int i = 0; i < agentIpAddress.length; i++)
				{

					String curIpAddress = (String) agentIpAddress[i];
					// When neither ZDC nor ddc is set, childComponent and parentComponent stay
					// empty and the keys begin with ":".
					String npServerKey = childComponent + ":" + curIpAddress + ":" + nfuse_port;
					npServerKey += "=";
					String componentsEntry = childComponent + "," + curIpAddress + "," + curIpAddress + "," + nfuse_port
							+ ",no";
					npServerKey += componentsEntry;
					componentsList.add(npServerKey);



					for (int k = 0; k < citrixXPServers.size(); k++)
					{
						String XPServerIp = (String) citrixXPServers.get(k);
						addToIpHostTable(XPServerIp, null);

						// IPv6 addresses are enclosed in brackets
						if (! (curIpAddress.indexOf("[") > -1 && curIpAddress.indexOf("]") > -1) && curIpAddress.indexOf(":") > -1)
							curIpAddress = "[" + curIpAddress + "]";

						// This bracketing runs after addToIpHostTable, so the host table receives
						// the bare IPv6 form.
						if (! (XPServerIp.indexOf("[") > -1 && XPServerIp.indexOf("]") > -1) && XPServerIp.indexOf(":") > -1)
							XPServerIp = "[" + XPServerIp + "]";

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
						// Dependency keys are "child#parent" with the parent type as the value; a
						// Hashtable drops duplicate pairs, so the nested loops can repeat a pair
						// without harm.
						dependencyTable.put(tempDep.toString(), parentComponent);
					}

				}

				if (storeFrontMap != null && storeFrontMap.size() > 0)
				{

					Set set = storeFrontMap.keySet();
					Iterator iterator = set.iterator();
					while (iterator.hasNext())
					{
						String curipAddress = (String) iterator.next();
						// Each StoreFront entry is registered with the host name taken from the
						// map, while farm servers are registered with null.
						addToIpHostTable(curipAddress, (String) storeFrontMap.get(curipAddress));
						String npServerKeyNew = childComponent + ":" + curipAddress + ":" + nfuse_port;
						npServerKeyNew += "=";
						String componentsEntry = childComponent + "," + curipAddress + "," + curipAddress + "," + nfuse_port
								+ ",no";
						npServerKeyNew += componentsEntry;
						componentsList.add(npServerKeyNew);
						for (int k = 0; k < citrixXPServers.size(); k++)
						{
							String XPServerIp = (String) citrixXPServers.get(k);
							// Bracketing updates the loop variable, so after the first pass the
							// address stays bracketed, and the entry at 175 has already been built
							// with the bare form.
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

			if (componentName.equals("IIS_web_server") || componentName.equals("IIS_ssl_server"))
			{
				// The script output is expected as "x=httpSites^sslSites". Each site list is
				// comma-separated and each site is "addr#port#third"; the third field is read and
				// discarded.
				cmdCitirxDiscover = "cscript.exe " + EgInstallInfo.getInstallDir() + "/lib/iis-identities.vbs";
				ArrayList iisList = this.executeWinCommands(cmdCitirxDiscover);

				if (iisList != null && iisList.size() > 0)
				{
					for (int k = 0; k < iisList.size(); k++)
					{
						String iisEntry = (String) iisList.get(k);
						if (iisEntry != null && iisEntry.indexOf("=") > 0)
						{
							// the second "^" separated part lists the SSL sites
							String iisSiteEntry = iisEntry.substring(iisEntry.indexOf("=") + 1);
							StringTokenizer siteStTok = new StringTokenizer(iisSiteEntry, "^");
							int siteTokenCount = siteStTok.countTokens();
							// A line without exactly two "^" parts is skipped as a whole, so a
							// host with no SSL list produces nothing for that line.
							if (siteTokenCount == 2)
							{
								boolean sslSite = false;
								for (int st = 0; st < siteTokenCount; st++)
								{
									String iisSiteVal = null;
									// Tokens are read in order, so the first part is always HTTP
									// and the second is always SSL.
									if (st == 1)
									{
										sslSite = true;
									}
									iisSiteVal = siteStTok.nextToken();
									StringTokenizer iisComTok = new StringTokenizer(iisSiteVal, ",");
									while (iisComTok.hasMoreTokens())
									{
										String iisComEntry = iisComTok.nextToken();
										StringTokenizer tokenizer = new StringTokenizer(iisComEntry, "#");
										int noOfTokens = tokenizer.countTokens();
										// Site records that do not have exactly three "#" fields
										// are skipped.
										if (noOfTokens == 3)
										{

											String hostAdd = tokenizer.nextToken();
											String hostPort = tokenizer.nextToken();
											tokenizer.nextToken();
											// An address beginning with "All_U" is replaced by the
											// host argument, so a site bound to every address is
											// reported under the machine's name.
											if (hostAdd.startsWith("All_U"))
											{
												hostAdd = host;
											}

											String componentTypeKey = "IIS_web_server";

											if (sslSite)
											{
												// The key uses ipAddress and the site port while the
												// entry carries the site address, so two sites on
												// the same port give the same key text.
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

											if (dnsServerList != null && dnsServerList.size() > 0)
											{
												for (int d = 0; d < dnsServerList.size(); d++)
												{

													String dnsIpAddress = (String) dnsServerList.get(d);
													// hostAdd is bracketed for IPv6 before the
													// dependency key is built; the entry strings above
													// still hold the bare form.
													if (! (hostAdd.indexOf("[") > -1 && hostAdd.indexOf("]") > -1)
															&& hostAdd.indexOf(":") > -1)
														hostAdd = "[" + hostAdd + "]";

													if (! (dnsIpAddress.indexOf("[") > -1 && dnsIpAddress.indexOf("]") > -1)
															&& dnsIpAddress.indexOf(":") > -1)
														dnsIpAddress = "[" + dnsIpAddress + "]";

													StringBuffer depSb = new StringBuffer();
													depSb.append(componentTypeKey).append(":").append(hostAdd).append(":")
															.append(hostPort).append("#");
													depSb.append("Dns_server").append(":").append(dnsIpAddress).append(":")
															.append(53);
													// Here the IIS site depends on each DNS server at
													// port 53.
													dependencyTable.put(depSb.toString(), "Dns_server");

												}

											}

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
													// The direction is reversed here: the gateway key
													// comes first and the IIS site second.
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
				Hashtable farmDetails = this.getQueryFarmOutput();

				if (farmDetails != null && farmDetails.size() > 0)
				{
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

						String xpNewIpAdd = xpServer;
						// The farm server that matches the local host name is reported under
						// ipAddress instead of its own name or address.
						if (xpServer.equalsIgnoreCase(host))
						{
							xpNewIpAdd = ipAddress;
						}

						// Port comes from getICAPort and is used for both farm and server keys, so
						// the farm and every member share one port.
						String componentKey = "Citrix_XP_farm" + ":" + xpNewIpAdd + ":" + Port;
						componentKey += "=";
						String componentVal = "Citrix_XP_farm" + "," + xpServer + "," + xpNewIpAdd + "," + Port + "," + "no";
						componentKey += componentVal;

						componentsList.add(componentKey);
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

							// These keys use "Citrix_XP_farm" as the type but take the member
							// server's address, and they sit inside the per-farm loop, so the same
							// pairs are rebuilt once per farm server.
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

						// Farm-to-domain pairs need domainIpList to be filled before this call;
						// the list is never filled here.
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

				// WinDns_server is reported once for each configured service name that is running,
				// so two matching services give two identical entries.
				String port = "53";

				// A missing ini value throws at the tokenizer if getValue returns null.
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

				String shareInfo = "net share";
				ArrayList shareList = this.executeWinCommands(shareInfo);
				int shareSize = 0;
				if (shareList != null)
				{
					shareSize = shareList.size();
				}
				// The file server is reported only when "net share" prints more than 7 lines; with
				// 7 or fewer lines it is treated as having no user shares.
				if ((shareList != null) && (shareSize > 7))
				{
					port = "NULL";
					String iisKey = "MS_file_server" + ":" + ipAddress + ":" + port;
					iisKey += "=";
					String iisVal = "MS_file_server" + "," + host + "," + ipAddress + "," + port + "," + "no";
					iisKey += iisVal;
					componentsList.add(iisKey);
				}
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
					// Helper, OLAP and Agent services are excluded; named instances count through
					// "$" and the default instance through "MSSQLSERVER". Only one MS_sql_server
					// entry is added, on 1433, however many instances there are.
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
				String port = "1521";

				for (int k = 0; k < runningWinServices.size(); k++)
				{
					String service = (String) runningWinServices.get(k);

					if (service != null && service.startsWith("Oracle"))
					{
						// The text after "OracleService" becomes the SID and is added as a sixth
						// field; for "OracleServiceORCL" that field is "ORCL".
						if (service.startsWith("OracleService"))
						{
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
							String oraService = "Oracle_cluster_service" + ":" + ipAddress + ":" + port;
							oraService += "=";
							String oraVal = "Oracle_cluster_service" + "," + host + "," + ipAddress + "," + port + ","
									+ "no";
							oraService += oraVal;
							componentsList.add(oraService);

						}
						else if (service.indexOf("HTTP") > 0 || service.indexOf("DBCosole") > 0)
						{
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
				String gatewayCmds = "netstat -rn";
				String[] gwList = this.getGateways(gatewayCmds);
				if (gwList != null && gwList.length > 0)
				{
					for (int k = 0; k < gwList.length; k++)
					{
						String curGateway = gwList[k];
						// Each gateway string must contain ":" as "title:addr"; a string without
						// one throws here.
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
				// Each running pmon process contributes the third "_"-separated field of its ps
				// line as the SID, giving one Oracle entry per SID and all of them on 1521.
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

		// Runs on every path, including non-Windows ones where dependencyTable is always empty.
		validateDependencyResults(dependencyTable);
		ArrayList depList = discoverDependentComponents(componentName, ipAddress, host, true);
		componentsList.addAll(depList);
		return componentsList;
	}

}
