package com.eg;

import com.egurkha.util.EgUtilities;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Builds the discovery entries and dependency keys for a monitored component from registry
 * queries, helper lookups and PowerShell output.
 */
public class AgentDiscoveryHelper {

	String osName = null;
	/**
	 * Static, so shared by all instances; this file only reads it.
	 */
	private static ArrayList dnsServerList = new ArrayList();
	/**
	 * Public and static; this file only reads it for Active Directory dependencies.
	 */
	public static ArrayList domainIpList = new ArrayList();

	/**
	 * LDAP port used for every Active Directory target.
	 */
	String searchDomainPort = "389";
	public static boolean isPSSignedScriptEnabled = false;
	/**
	 * Static, and set true on any Windows call; never reset here.
	 */
	public static boolean isWindows = false;

	/**
	 * Discovers the components the given component depends on. Discovered entries have the form
	 * "type:host:port=type,ip,host,port,no"; dependencies are passed to validateDependencyResults.
	 */
	public ArrayList discoverDependentComponents(String componentType, String hostName, String ipAddress, boolean flag) {
		ArrayList discoveredList = new ArrayList();
		Hashtable dependencyTable = new Hashtable();
		// osName must be set and lower-case before this call, since the tests match "win" and
		// "microsoft" case-sensitively; on any other OS no branch runs, and the method returns an
		// empty list after validating an empty table.
		if (osName.startsWith("win") || osName.startsWith("microsoft") || osName.indexOf("win") > 0) {
			isWindows = true;
			if (componentType.equals("Citrix_server")) {
				int xenAppFlag = 0;
				int xenApp6Flag = 0;
				int ddcFlag = 0;
				int xenDesktopFlag = 0;
				boolean win32Bit = isWin32Bit();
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
					if (citrixXenAppVersion != null && citrixXenAppVersion.length() > 0) {
						try {
							// Only 6.x versions set xenApp6Flag, e.g. "6.5" gives 1 while "7.0" or
							// "5.0" give 0; a value that does not parse leaves the flag at 0.
							double version = Double.parseDouble(citrixXenAppVersion);
							if (version >= 6.0 && version < 7.0) {
								xenApp6Flag = 1;
							}
						} catch (Exception e) {
						}
					}
					// Windows 2008 and above with XenApp 6 takes the XenApp PowerShell path;
					// otherwise on 2008 and above the XenServer VDI path is tried, and older
					// Windows uses neither.
					if (windows2008AndAbove && xenApp6Flag != 0) {
						Hashtable psDiscovery = null;
						if (isitXenAppController()) {
							psDiscovery = getXenAppPSDiscovery();
						}
						// PowerShell discovery only runs on the controller; elsewhere psDiscovery
						// stays null, and this block adds nothing.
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
						Hashtable xenServerVdiPSDiscovery = getXenServerVdiPSDiscovery();
						if (xenServerVdiPSDiscovery != null && xenServerVdiPSDiscovery.size() > 0) {
							Hashtable xenServerVDIOutput = getXenServerVDIOutput(xenServerVdiPSDiscovery);
							// Exactly two keys, DISCOVERY and DEPENDENCY, are expected; output
							// with any other number of keys is ignored as a whole.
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
					String[] citrixLicenseServer = getCitrixLicenseServer(win32Bit);
					String icaPort = null;
					String ddcPort = "80";
					// A license server is used only when exactly two values come back; only the
					// first, its IP, is read, and the port is fixed at 7279.
					if (citrixLicenseServer != null && citrixLicenseServer.length == 2) {
						String licenseIp = citrixLicenseServer[0];
						String licensePort = "7279";
						String licenseHost = licenseIp;
						// the license server runs on this host
						if (ipAddress.equals(licenseIp)) {
							licenseHost = hostName;
						}
						discoveredList.add(new StringBuffer().append("Citrix_license_server:").append(licenseHost).append(":").append(licensePort)
								.append("=").append("Citrix_license_server").append(",").append(licenseIp).append(",")
								.append(licenseHost).append(",").append(licensePort).append(",no").toString());
						if (xenAppFlag != 0) {
							// The ICA port is converted to its string form; an entry and
							// dependencies are added only when that string is not empty.
							icaPort = new StringBuffer().append("").append(getICAPort()).toString();
							if (icaPort != null && icaPort.length() > 0) {
								discoveredList.add(new StringBuffer().append("Citrix_server:").append(hostName).append(":").append(icaPort)
										.append("=").append("Citrix_server").append(",").append(ipAddress).append(",")
										.append(hostName).append(",").append(icaPort).append(",no").toString());
								if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
									ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
								}
								if ((licenseIp.indexOf("[") <= -1 || licenseIp.indexOf("]") <= -1) && licenseIp.indexOf(":") > -1) {
									licenseIp = new StringBuffer().append("[").append(licenseIp).append("]").toString();
								}
								// Dependency keys have the form
								// "sourceType:ip:port#targetType:ip:port", and the value is the
								// target type. The same key put twice keeps a single entry.
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("Citrix_server").append(":").append(ipAddress).append(":").append(icaPort).append("#");
								dependencyKey.append("Citrix_license_server").append(":").append(licenseIp).append(":").append(licensePort);
								dependencyTable.put(dependencyKey.toString(), "Citrix_license_server");
								// Each domain IP adds one dependency to ActiveDirectory_server on
								// port 389; an empty list adds none.
								if (domainIpList != null && domainIpList.size() > 0) {
									for (int index = 0; index < domainIpList.size(); index++) {
										String domainIp = (String) domainIpList.get(index);
										// ipAddress may already be wrapped from an earlier step;
										// the bracket test makes re-wrapping a no-op, so repeating
										// it per loop pass is harmless.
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
							// DDC entries use the IP as the key host and port 80.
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
							// XenDesktop entries, like DDC, use the IP and port 80.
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
					// The SQL lookup for XenDesktop runs only when the host is neither XenApp nor
					// DDC; those two take their database from the data source details instead.
					if (xenAppFlag == 0 && ddcFlag == 0) {
						if (xenDesktopFlag != 0) {
							String sqlServerInfo = getSQLServerInfo();
							String sqlPort = "1433";
							// The same value is used as key host, IP and host name of the entry.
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
							String serverType = (String) dataSourceDetails.get("SERVER");
							// Only "SQL" and "ORACLE" are handled; any other server type adds
							// nothing.
							if (serverType.equals("SQL")) {
								String dbHost = (String) dataSourceDetails.get("HOST_NAME");
								String dbPort = (String) dataSourceDetails.get("PORT");
								discoveredList.add(new StringBuffer().append("MS_sql_server:").append(dbHost).append(":").append(dbPort)
										.append("=").append("MS_sql_server").append(",").append(dbHost).append(",")
										.append(dbHost).append(",").append(dbPort).append(",no").toString());
								// icaPort is set only in the license-server step above, so without
								// a license server no database dependency is added for a XenApp
								// host, although the database entry itself still is.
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
				if (isWindows2008AndAbove(osName)) {
					Hashtable xenDesktop7PSDiscovery = getXenDesktop7PSDiscovery();
					if (xenDesktop7PSDiscovery != null && xenDesktop7PSDiscovery.size() > 0) {
						Hashtable xd7Output = getXD7Output(xenDesktop7PSDiscovery);
						// As for the other script outputs, only a table of exactly two entries is
						// used.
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
					Hashtable xcDependencies = new Hashtable();
					Hashtable xcXenAppDiscovery = getXcXenAppDiscovery();
					if (xcXenAppDiscovery != null && xcXenAppDiscovery.size() > 0) {
						// The XcXenApp entry uses the IP for both address and host, with the fixed
						// port 1494.
						int xenAppPort = 1494;
						discoveredList.add(new StringBuffer().append("Citrix_XcXenApp_server:").append(ipAddress).append(":").append(xenAppPort)
								.append("=").append("Citrix_XcXenApp_server").append(",").append(ipAddress).append(",")
								.append(ipAddress).append(",").append(xenAppPort).append(",no").toString());
						// The IP is wrapped only after the discovery entry is built, so the entry
						// keeps the bare address while the dependency keys get the bracketed one.
						if ((ipAddress.indexOf("[") <= -1 || ipAddress.indexOf("]") <= -1) && ipAddress.indexOf(":") > -1) {
							ipAddress = new StringBuffer().append("[").append(ipAddress).append("]").toString();
						}
						// Each discovered table maps a server name to its IP; the name is resolved
						// for the host table, while the entry itself uses only the IP.
						Hashtable desktopServers = (Hashtable) xcXenAppDiscovery.get("Citrix_XcXenDesktop_server");
						if (desktopServers != null && desktopServers.size() > 0) {
							int desktopPort = 80;
							for (String serverName : (Set<String>) desktopServers.keySet()) {
								String serverIp = (String) desktopServers.get(serverName);
								addToIpHostTable(serverIp, getHostName(serverName));
								discoveredList.add(new StringBuffer().append("Citrix_XcXenDesktop_server:").append(serverIp).append(":")
										.append(desktopPort).append("=").append("Citrix_XcXenDesktop_server").append(",")
										.append(serverIp).append(",").append(serverIp).append(",").append(desktopPort).append(",no")
										.toString());
								// The edge runs from the desktop server to this XenApp server, the
								// reverse of the licensing edge below.
								StringBuffer dependencyKey = new StringBuffer();
								dependencyKey.append("Citrix_XcXenDesktop_server").append(":").append(serverIp).append(":")
										.append(desktopPort).append("#");
								dependencyKey.append("Citrix_XcXenApp_server").append(":").append(ipAddress).append(":").append(xenAppPort);
								xcDependencies.put(dependencyKey.toString(), "Citrix_XcXenApp_server");
							}
						}
						Hashtable licensingServers = (Hashtable) xcXenAppDiscovery.get("TerminalLicensing_server");
						if (licensingServers != null && licensingServers.size() > 0) {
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
					// This validates even when nothing was discovered, passing an empty table.
					validateDependencyResults(xcDependencies);
				}
			} else if (componentType.equals("Windows_server")) {
				// A matching line looks like "CurrentVersion REG_SZ <version>", so the third of
				// exactly three tokens is the version; lines with any other token count are
				// skipped.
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
								// Only the prefixes 8.00, 9.00 and 10. map to a year; any other
								// version leaves sqlVersion at 0, and no instance lookup is done.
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
					String instancesQuery = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\" /v InstalledInstances";
					ArrayList instances = new ArrayList();
					ArrayList instancesOutput = executeWinCommands(instancesQuery);
					if (instancesOutput.size() > 0) {
						for (int index = 0; index < instancesOutput.size(); index++) {
							String line = (String) instancesOutput.get(index);
							if (line != null && line.length() > 0 && line.indexOf("InstalledInstances") > 0
									&& line.indexOf("REG_MULTI_SZ") > 0) {
								// The offset 13 skips the 12 characters of "REG_MULTI_SZ" plus one
								// separator. The delimiter string holds two characters, a
								// backslash and the digit '0', and each one splits on its own, not
								// the pair as a unit.
								String instanceNames = line.substring(line.indexOf("REG_MULTI_SZ") + 13);
								StringTokenizer tokenizer = new StringTokenizer(instanceNames, "\\0");
								tokenizer.countTokens();
								while (tokenizer.hasMoreTokens()) {
									instances.add(tokenizer.nextToken().trim());
								}
							}
						}
					}
					if (instances.size() > 0) {
						if (sqlVersion == 2000) {
							for (int index = 0; index < instances.size(); index++) {
								String instance = (String) instances.get(index);
								String portQuery;
								// The default instance MSSQLServer keeps its TCP settings under a
								// different key than named instances.
								if (instance.equalsIgnoreCase("MSSQLServer")) {
									portQuery = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\MSSQLServer\\SuperSocketNetLib\\TCP\" /v TcpPort";
								} else {
									portQuery = new StringBuffer()
											.append("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\")
											.append(instance).append("\\MSSQLServer\\SuperSocketNetLib\\TCP\" /v TcpPort")
											.toString();
								}
								ArrayList portOutput = executeWinCommands(portQuery);
								for (int lineIndex = 0; lineIndex < portOutput.size(); lineIndex++) {
									String portLine = (String) portOutput.get(lineIndex);
									if (portLine != null && portLine.length() > 0 && portLine.indexOf("TcpPort") > 0) {
										StringTokenizer tokenizer = new StringTokenizer(portLine);
										// Only a line of exactly three tokens yields a port; a
										// value with spaces or an empty value adds no entry.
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
							// Each instance line is expected as "name REG_SZ id"; the third token
							// is the instance id used in the per-instance port path.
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
				ArrayList buildOutput = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\Setup\\ServicePackBuild\" ");
				// If ServicePackBuild gives no lines, NewestBuild is tried; any non-empty line
				// from either marks the server as 2003.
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
				// Exchange 2003 is added directly with port 691; the 2007 and 2010 role probes run
				// only when it is not found.
				if (exchangeVersion != 0) {
					String exchangePort = "691";
					discoveredList.add(new StringBuffer().append("XChange_server:").append(hostName).append(":").append(exchangePort).append("=")
							.append("XChange_server").append(",").append(ipAddress).append(",").append(hostName).append(",")
							.append(exchangePort).append(",no").toString());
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
					// Any non-empty line under the v8.0 key marks 2007. A role counts only when
					// its name appears after the start of the line.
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
				// The v14 key is read only when neither 2003 nor 2007 was found, so it marks 2010.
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
				String exchangeType = "";
				if (exchangeVersion == 2007) {
					exchangeType = "XChange2007_server";
				} else if (exchangeVersion == 2010) {
					exchangeType = "XChange2010_server";
				}
				// For 2007 and 2010 every role entry uses port 691, except client access, which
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
				// This runs in addition to the block above for 2010 on Windows 2008 and above, so
				// the XChange2010 server entry and its dependencies are put again; roles here come
				// from PowerShell and use their own ports.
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
					// When the PowerShell details are empty, only the server entry above is added,
					// with no DNS or directory dependencies.
					if (xchangeServerDetailsPS != null && xchangeServerDetailsPS.size() > 0) {
						Enumeration enumeration = xchangeServerDetailsPS.keys();
						while (enumeration.hasMoreElements()) {
							// Role codes are MB, CAS, HT and ET; any other code is ignored.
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
				String scriptPath = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/lib/HorizonDiscovery.ps1")
						.toString();
				// With signed scripts enabled, the script is taken from the PSSignedScripts folder
				// instead.
				if (isPSSignedScriptEnabled) {
					scriptPath = new StringBuffer().append(EgInstallInfo.getInstallDir())
							.append("/bin/PSSignedScripts/lib/HorizonDiscovery.ps1").toString();
				}
				ArrayList psOutput = EgUtilities.createInstance().getExecOutputLinesForPSCommand(scriptPath);
				// Element 0 of the output holds the stdout lines; output with fewer than two
				// elements is ignored.
				if (psOutput != null && psOutput.size() >= 2) {
					ArrayList lines = (ArrayList) psOutput.get(0);
					if (lines != null && lines.size() > 0) {
						int lineCount = lines.size();
						// the script output is split into sections; entries start two lines after each header
						int connectionServersIndex = lines.indexOf("[View Connection Servers]");
						int vCenterIndex = lines.indexOf("[vCenter Server]");
						int dbServerIndex = lines.indexOf("[DB Server]");
						int rdsHostsIndex = lines.indexOf("[RDS Hosts]");
						int securityServerIndex = lines.indexOf("[Horizon Security Server]");
						int identityServerIndex = lines.indexOf("[Horizon Identity Server]");
						int activeDirectoryIndex = lines.indexOf("[ActiveDirectory_server]");
						int composerIndex = lines.indexOf("[Composer_server]");
						ArrayList viewServers = new ArrayList();
						ArrayList vCenters = new ArrayList();
						ArrayList sqlServers = new ArrayList();
						ArrayList oracleServers = new ArrayList();
						ArrayList rdsHosts = new ArrayList();
						ArrayList securityServers = new ArrayList();
						ArrayList identityServers = new ArrayList();
						ArrayList adServers = new ArrayList();
						ArrayList composers = new ArrayList();
						Hashtable desktopGroupHosts = new Hashtable();
						ArrayList desktopGroups = new ArrayList();
						String serverName = "";
						String httpsPort = "443";
						// A section runs from two lines after its header up to the next header. If
						// the next header is missing, its index is -1, so the bound check fails
						// and the section is skipped.
						if (connectionServersIndex >= 0 && vCenterIndex > 0) {
							for (int index = connectionServersIndex + 2; index < vCenterIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									String host = line;
									// A name is cut at its first dot, e.g. "view1.corp.local"
									// gives "view1".
									if (host.indexOf(".") > 0) {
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
									discoveredList.add(new StringBuffer().append("VMware_View_server:").append(host).append(":")
											.append(httpsPort).append("=").append("VMware_View_server").append(",").append(host)
											.append(",").append(host).append(",").append(httpsPort).append(",no").toString());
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
									// A database line looks like "SQLServer=dbhost:1433". The type
									// prefix, matched case-insensitively, picks SQL Server or
									// Oracle, and other types are skipped.
									StringTokenizer tokenizer = new StringTokenizer(line, "=");
									if (tokenizer.countTokens() == 2) {
										String dbType = tokenizer.nextToken().trim();
										String dbAddress = tokenizer.nextToken().trim();
										StringTokenizer addressTokenizer = new StringTokenizer(dbAddress, ":");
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
									String rdsHost = line;
									if (rdsHost.indexOf(".") > 0) {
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
									// RDS hosts use the fixed port 4172.
									String rdsPort = "4172";
									discoveredList.add(new StringBuffer().append("VMWareView_RDS:").append(rdsHost).append(":")
											.append(rdsPort).append("=").append("VMWareView_RDS").append(",").append(rdsHost)
											.append(",").append(rdsHost).append(",").append(rdsPort).append(",no").toString());
									// A DGroup-to-RDS link is added to the discovered list itself,
									// as "DGroup:group:NULL#VMWareView_RDS:host:4172".
									discoveredList.add(new StringBuffer().append("DGroup:").append(desktopGroup).append(":NULL#")
											.append("VMWareView_RDS").append(":").append(rdsHost).append(":").append(rdsPort)
											.toString());
									rdsHosts.add(new StringBuffer().append("VMWareView_RDS:").append(rdsHost).append(":")
											.append(rdsPort).toString());
									String rdsKey = new StringBuffer().append("VMWareView_RDS:").append(rdsHost).append(":")
											.append(rdsPort).toString();
									// RDS keys are gathered per desktop group, and each group name
									// is kept once in desktopGroups.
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
						if (securityServerIndex >= 0 && identityServerIndex > 0) {
							for (int index = securityServerIndex + 2; index < identityServerIndex; index++) {
								String line = (String) lines.get(index);
								if (line != null && line.length() != 0) {
									String host = line;
									if (host.indexOf(".") > 0) {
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
												// Security servers also drop addresses starting with
												// "10.", unlike the other sections.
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
									// Only URL lines have the scheme and path removed and are
									// resolved; a plain line is used unchanged.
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
									// An AD line looks like "key=a,b"; each comma-separated server
									// becomes an entry on port 389. A value containing '=' gives
									// more than two tokens and is skipped.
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
						// The composer section is last, so it runs to the end of the output.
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
						// Identity servers depend on every View server and AD server, and security
						// servers depend on every View server.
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
								// Composer links are built only when vCenters exist too; each
								// composer then depends on each vCenter. Without composers, View
								// servers link to vCenters directly.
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
								// Each View server depends on every desktop group, keyed
								// "DGroup:group:NULL".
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
						// Each desktop group then depends on each of its RDS hosts.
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
						validateDependencyResults(viewDependencies);
					}
				}
			} else if (componentType.equals("Citrix_PS_server")) {
				ArrayList pvsDiscovery = getPVSDiscovery();
				if (pvsDiscovery != null && pvsDiscovery.size() > 0) {
					discoveredList.addAll(pvsDiscovery);
				}
			}
		}
		// This runs for every component type, even branches that already validated their own
		// tables, so the shared table is handed on even when empty.
		validateDependencyResults(dependencyTable);
		return discoveredList;
	}
}
