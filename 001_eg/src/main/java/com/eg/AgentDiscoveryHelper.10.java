package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class is used to discover the applications like Citrix XenApp/XenDesktop,Terminal Services
 * and MS SQL
*/
public class AgentDiscoveryHelper {
    public static boolean isPSSignedScriptEnabled = false;
	
	public static String eGRunAs = EgInstallInfo.getInstallDir()+"/bin/eGRunAS.exe";
	
	private static Hashtable ipHostTable = new Hashtable();
	
	public static boolean isWindows = false;

	
	/**
	 * Runs the XenApp7 discovery script and collects the XenDesktop controllers
	 * and RDS license servers it reports
	 * @return a Hashtable keyed by server type, each value a Hashtable of the discovered servers
	 */
	public Hashtable getXcXenAppDiscovery(){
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
			// Lines from just after the "XenDesktop Controller" label up to the "RDS License
			// Server" label are controller names. If the first label is missing, indexOf gives -1
			// and the scan starts at index 0. If the second label is missing, the loop runs zero
			// times.
			for(int i=XenDesktopLabelIndex+1;i<TerminalLabelIndex;i++){
				String value = (String)resultData.get(i);
				// startsWith runs before the null check, so a null line would throw here. Lines
				// starting with "-" are skipped.
				if(!value.startsWith("-") && value != null && value.length()>0){
					// A line containing a comma is split on commas; any other line is split on
					// spaces. For example, "a, b" yields "a" and "b" after trimming.
					String strIpSep = getIpSeparater(value);
					StringTokenizer codStTokens = new StringTokenizer(value,strIpSep);
					while(codStTokens.hasMoreTokens()){
						String codToken = codStTokens.nextToken();
						xenDesktopController.put(codToken.trim(),codToken.trim());
					}
				}
		    }
			  // Every line after the "RDS License Server" label is taken as a license server. If
			  // that label is missing, the scan starts at index 0 and the XenDesktop label line is
			  // stored as well.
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
			
			// Both tables are added only when the script produced output. Otherwise the caller
			// gets an empty Hashtable with neither key.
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
						// Only the first line in the file that starts with one of these PVS test
						// names supplies the credentials; the search stops there.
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
							
							// nextToken throws if the flag is the last token on the line. The
							// outer catch then abandons discovery, and an empty list is returned.
							if(eToken.equalsIgnoreCase("-domain_user")){
								String tmpStr = st.nextToken();
								tmpStr = tmpStr.trim();
								// The placeholder values "Null", "$unconfigured" and "none" leave
								// the field empty, which blocks the mcli calls below.
								if(!tmpStr.equalsIgnoreCase("Null") && !tmpStr.equalsIgnoreCase("$unconfigured") && !tmpStr.equalsIgnoreCase("none")){
									domainuser_name = tmpStr;
								}
							}
							if(eToken.equalsIgnoreCase("-domain_password")){
								String tmpStr = st.nextToken();
								tmpStr = tmpStr.trim();
								if(!tmpStr.equalsIgnoreCase("Null") && !tmpStr.equalsIgnoreCase("$unconfigured") && !tmpStr.equalsIgnoreCase("none")){
									// The stored password is re-encoded with EgCrypt before it
									// goes on the eGRunAS command line.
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
						
						// Both a user and a password are needed. Without them no command runs and
						// both result lists stay null.
						if(domainuser_name.length() > 0 && passwd_name.length() > 0 && !domainuser_name.equalsIgnoreCase("none") && !passwd_name.equalsIgnoreCase("none")){
							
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
				// mcli prints each server as a "serverFqdn:" line, usually followed by an "ip:"
				// line. When the ip line is present, it is consumed by the i++ below.
				if(eGValue != null && eGValue.startsWith("serverFqdn:")){
					int index = eGValue.indexOf(":");
					serverFqdn = eGValue.substring(index+1).trim();
					// get(i+1) throws IndexOutOfBoundsException if "serverFqdn:" is the last line,
					// and nothing here catches it.
					eGValue = (String)resultData_server.get(i+1);
					eGValue = eGValue.trim();
					if(eGValue != null && eGValue.startsWith("ip:")){
						index = eGValue.indexOf(":");
						serverIpAddress = eGValue.substring(index+1).trim();
						i++;
					}
					// A server with no "ip:" line is stored with an empty ip. A repeated FQDN
					// overwrites the earlier entry.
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
				if(eGValue != null && eGValue.startsWith("licenseServer:")){
					int index = eGValue.indexOf(":");
					licenseServerName = eGValue.substring(index+1).trim();
					// This has the same one-line lookahead as the server loop, so it throws if
					// "licenseServer:" is the last line.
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
				// Every PVS server entry uses the fixed port 54321.
				String serverPort = "54321";
				// The entry format is "type:ip:port=type,ip,ip,port,no", with the ip written twice
				// after the "=".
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
					InetAddress[] ipAddressArr = InetAddress.getAllByName(license_server);
					for(int i =0;i<ipAddressArr.length;i++){
						String tempIP = ipAddressArr[i].getHostAddress();
						// Addresses are kept only if they are IPv4, not link-local 169.254.x, not
						// loopback 127.x and not 0.0.0.0. They are joined with spaces as fping
						// arguments.
						if((tempIP != null) && (tempIP.length() > 0) && !tempIP.startsWith("169.254") && (tempIP.indexOf(":") < 0) && !tempIP.startsWith("127.") && !tempIP.equals("0.0.0.0")){
								allIps = allIps + " " + tempIP;
						}
					}
					if(allIps != null && allIps.length() > 0){
						// Only the first reachable address is used. getValidIpForGuest removes
						// duplicates through a HashSet, so "first" follows no set order.
						ArrayList backUpIps = getValidIpForGuest(allIps,false);
						if(backUpIps != null && backUpIps.size() > 0){
							license_server_ip = (String)backUpIps.get(0);
							license_server_ip = license_server_ip.trim();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// If resolution or ping fails, the entry still goes out with an empty ip.
				addToIpHostTable(license_server_ip,license_server);
				resultArrayList.add("Citrix_license_server:"+license_server_ip+":"+license_server_port+"="+"Citrix_license_server"+","+license_server_ip+","+license_server_ip+","+license_server_port+","+"no");
			}
		}
		
		if(mssqlServerList != null && mssqlServerList.size() > 0){
			for(int i=0;i<mssqlServerList.size();i++){
				String mssqlServer = (String)mssqlServerList.get(i);
				String mssqlServerIp = "";
				// MS SQL entries always get the default port 1433, whatever the server actually
				// listens on.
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
		return ipHostTable;
	}
	
	
	public static void putIpHostTable(String key,String value){
		// This is first-writer-wins: an existing key is never overwritten, and null keys or values
		// are ignored.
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

        // An ip that is already in the table keeps its first host. An empty ip is a valid key, so
        // the first unresolved host claims it.
        if (! ipHostTable.containsKey(ipAddress)){                      
                // A null host falls back to reverse lookup, which returns the ip itself when the
                // lookup fails.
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
		if (ipList == null) {
			return null;
		}
		ArrayList validIPList = new ArrayList();
		String eGInstallDir = EgInstallInfo.getInstallDir();
		String tmpResult = null;
		if (isWindows) {
			// On Windows, nfping takes the ip list before "-t 100", where fping takes it after.
			// ipList is pasted into the command line unchanged.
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
								// fping prints "<ip> is alive" for a reachable host, so the first
								// token is kept when the third token is "alive".
								if (strToken3.equalsIgnoreCase("alive")) { 
									validIPList.add(strToken1); 
								} 
							} 
						}
				} 
			} 
		} 
		// Duplicates are removed through a HashSet, so the result order does not follow the ping
		// output.
		ArrayList finalValidIp = new ArrayList(new HashSet(validIPList));
		return finalValidIp;
	}
	
	
	/**
	 * This method is used to run the command and gets the results
	 * @param command
	 * @return the output lines, or null if the command failed or gave no output
	 */
	private ArrayList getMeasures(String command) {
		ArrayList oidList = null;
		ArrayList CliResults = null;
		EgUtilities utility = EgUtilities.createInstance();
		CliResults = utility.getExecOutputLines(command);
		// Fewer than two result lists counts as a failure. Only the first list, the output lines,
		// is returned.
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
		String strIpSep = "";
		if(value != null && value.indexOf(",")>=0){
			strIpSep = ",";
		}else{
			strIpSep = " ";
		}
		return strIpSep;
	}

}
