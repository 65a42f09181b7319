package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Collects discovery inputs (gateways, DNS servers, domain controllers, running Windows services)
 * into static lists shared by every instance.
 */
public class  AgentDiscoveryHelper {
	IniFile agentsIni = null;
	File netScalerini = null;
	File vCenterini = null;
	private static final String subjectName = "DEPENDENCY_COMPONENTS";
	private static String agentIpAddress[] = null;
	String osName = null;

	public static ArrayList gatewayList = new ArrayList();
	private static ArrayList dnsServerList = new ArrayList();
	public static ArrayList runningWinServices = new ArrayList();
	public static ArrayList domainIpList = new ArrayList();
	String searchDomainPort = "389";
	private static int first = 0;
	public static boolean isPSSignedScriptEnabled=false;
	
	public static String XD7command = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/lib/XD7Discovery.ps1").toString();
	public static String XD7command1 = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/bin/PSSignedScripts/lib/XD7Discovery.ps1").toString();
	public static String eGRunAs = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/bin/eGRunAS.exe").toString();
	public static String localHostName = null;
	private static Hashtable ipHostTable = new Hashtable();
	private static ArrayList selectedServerTypeList = null; 
	private static ArrayList lowPriorityDependencyServerList = null;
	private static boolean lowPriorityDepedencyRequired = false;
	private static final String YES_STRING = "Yes";
	private static final String COLON = ":";

	public static boolean isWindows =  false; 


	public AgentDiscoveryHelper(String dependentServers, String[] agentips ,ArrayList selectedServerTypeList,ArrayList lowPriorityDependencyServerList,boolean lowPriorityDepedencyRequired) {
		this.osName = System.getProperty("os.name").toLowerCase();

		this.agentIpAddress = agentips;
		this.selectedServerTypeList=selectedServerTypeList;
		this.lowPriorityDepedencyRequired= lowPriorityDepedencyRequired;
		this.lowPriorityDependencyServerList = lowPriorityDependencyServerList;
		agentsIni = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_agentTests.ini").toString());
		String gatewayCmd = null;
		// Host resolution runs once per JVM; later instances reuse localHostName and the
		// ipHostTable entries filled here.
		if(localHostName == null){
			localHostName = getHostName();
			if(localHostName != null && localHostName.length() > 0 && agentIpAddress != null && agentIpAddress.length > 0){
				// When agent IPs are given, the name resolved from the first IP replaces the local
				// host name, and that name is mapped to every agent IP.
				localHostName = getHostName(agentIpAddress[0]);
			}
			if(localHostName != null && localHostName.length() > 0 && agentIpAddress != null){
				for(int i=0 ; i < agentIpAddress.length ; i++){
					this.ipHostTable.put(agentIpAddress[i], localHostName);
				}
			}
		}
		String gateways[];
		// The null check covers only the first test, so a null osName would still be dereferenced
		// by the later ones.
		if (this.osName != null && this.osName.startsWith("win")
				|| this.osName.startsWith("microsoft") || this.osName.indexOf("win") > 0) {
			gatewayCmd = "ipconfig /all";
			gateways = getGateways(gatewayCmd);
			runningWinServices = getRunningWinServices();		
			// Directory lookups use port 389, the standard LDAP port, held in searchDomainPort.
			domainIpList = new DomainNameDiscover().getDomainName(searchDomainPort);
			if(domainIpList != null && domainIpList.size() > 0){
				int size = domainIpList.size();
				for(int i=0 ; i < size ; i++){
					String ip = (String)domainIpList.get(i);
					// Only unseen IPs are resolved, so an address already mapped keeps its first
					// host name.
					if(!(ipHostTable.containsKey(ip))){
						String hostName = getHostName(ip);
						ipHostTable.put(ip,hostName);
					}
				}
			}
		} else {
			gatewayCmd = "netstat -rn";
			gateways = getGateways(gatewayCmd);
		}

		// each entry has the form TYPE:address, with TYPE being DNS or GATEWAY
		if (gateways != null && gateways.length > 0) {
			for (int g = 0; g < gateways.length; g++) {
				String entry = gateways[g];
				// An entry without a colon makes indexOf return -1 and substring throw.
				String entryType = entry.substring(0, entry.indexOf(COLON));
				String address = entry.substring(entry.indexOf(COLON) + 1);

				if (entryType.equalsIgnoreCase("DNS")) {
					// The DNS and gateway lists are static and never cleared, so each new instance
					// appends to what earlier instances found.
					dnsServerList.add(address);
				} else if (entryType.equalsIgnoreCase("GATEWAY")) {
					gatewayList.add(address);
				}
			}
		}
		int dnsSize = dnsServerList.size();
		for(int i=0 ; i < dnsSize ; i++){
			String ip = (String)dnsServerList.get(i);
			if(!(ipHostTable.containsKey(ip))){
				String hostName = getHostName(ip);
				ipHostTable.put(ip,hostName);
			}
		}
		first = 0;
	}

	/**
	 * Sets only osName and agentsIni; the static lists and host table stay as earlier instances
	 * left them.
	 */
	public AgentDiscoveryHelper() {
		this.osName = System.getProperty("os.name").toLowerCase();
		agentsIni = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_agentTests.ini").toString());
	}
}
