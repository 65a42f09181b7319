/*
 * Discovers the server addresses and the port that a web front end on this Windows host points at,
 * reading configuration under a fixed folder of the system drive's web root. getXPFarmDetails
 * walks that folder's subfolders and either parses farm lines of a conf/Webinterface.conf for
 * addresses and xmlport/sslrelayport, or hands each web.config to getzdclist. Both paths store the
 * chosen port in nfuse_port and set isZdc or isDDC, which callers read after the call.
 * getstoreFrontList runs a PowerShell script and maps each listed server to an address, excluding
 * the local host and the given pattern servers. Host names are shortened to their first label and
 * resolved, keeping only IPv4 addresses that are not loopback, link-local or 0.0.0.0.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CitrixWebInterface {
	
	/**
	 * Overwritten by getXPFarmDetails or getzdclist; 80 only if neither sets it.
	 */
	public int nfuse_port = 80;
	public boolean isZdc = false;
	public boolean isDDC = false;
	public String systemDriveName = System.getenv("SystemDrive");	
	/**
	 * Static, so it switches the script path for every instance.
	 */
	public static boolean isPSSignedScriptEnabled = false;
	public CitrixWebInterface(){
	}
	
	public ArrayList getXPFarmDetails() {
		ArrayList result = new ArrayList();
		String confFileName = "";
		String pathForWebInterface = systemDriveName+"\\inetpub\\wwwroot\\Citrix";		
		FileReader fr = null;
		BufferedReader br = null;
		ArrayList infoList = new ArrayList() ;
		try{
			File confFile = new File(pathForWebInterface);
			if(!confFile.exists()){
				return new ArrayList();
			}

			boolean isConfFilefound = false;
			boolean isWebConfigfound = false;
			if(confFile.isDirectory()){
				String[] contents = confFile.list();
				if(contents == null){
					System.out.println("[CitrixWebInterface] no files in inetpubPath so return ");
					return new ArrayList();
				}
				for (int j = 0; j < contents.length; j++) {
					String tempStr = contents[j];
					if(tempStr == null){
						continue;
					}
					// These sub-folder names and names ending in web or auth are skipped; any
					// other folder is checked for a configuration file.
					if(tempStr.equalsIgnoreCase("PNAgent") || tempStr.equalsIgnoreCase("authentication") || tempStr.equalsIgnoreCase("roaming") ){
						continue;
					}else if(tempStr.toLowerCase().endsWith("web") || tempStr.toLowerCase().endsWith("auth")){
						continue;
					}else if(tempStr.equalsIgnoreCase("configuration")){
						continue;
					}else{
						// A Webinterface.conf stops the scan at once unless a web.config was
						// already found, in which case only further web.config files are collected
						// and their addresses accumulate in result.
						if(!isWebConfigfound){
							confFileName = pathForWebInterface+"\\"+tempStr+"\\conf\\Webinterface.conf";
							File cFile = new File(confFileName);
							if(cFile.exists()){
								isConfFilefound = true;
								break;
							}
						}
						confFileName = pathForWebInterface+"\\"+tempStr+"\\web.config";
						File wfile = new File(confFileName);
						if(wfile.exists()){
							isWebConfigfound = true;	
							ArrayList zdcResult = getzdclist(confFileName);
							if(zdcResult != null && zdcResult.size() > 0){
								result.addAll(zdcResult);
							}
							isConfFilefound = true;
						}	
					}

				}
			}

			if(!isConfFilefound){
				System.out.println("[CitrixWebInterface] webinterface.conf file not found ");
				return new ArrayList();
			}

		}catch(Exception e){
			e.printStackTrace();
			return new ArrayList();
		}

		try{
			// A web.config path means result was already filled by getzdclist, which also set
			// nfuse_port, so only isDDC is set here.
			if(confFileName.endsWith("web.config")){
				isDDC = true;
				return result;
			}
			File confFile = new File(confFileName);
			fr = new FileReader(confFile);
			br = new BufferedReader(fr);
			String line;	

			while((line = br.readLine()) != null){
				if(line.length()<=0) continue;

				String tempstr = line.toLowerCase();
				// Lines are lowercased first, so the "farm", "transport", "xmlport" and
				// "sslrelayport:" matches below are case-insensitive.
				if(tempstr.startsWith("farm")){
					infoList.add(tempstr);
				}		
			}

			int xmlPort = 80;
			int sslPort = -1;
			line = "";
			int count = infoList.size();		
			String zdcIPs = "";
			int index1 =0;
			int index2 = 0;	
			if(count > 0){
				isZdc = true;
				for(int i=0;i<count;i++){
					line = (String)infoList.get(i);
					// Takes the text from "sslrelayport:" up to the next comma, e.g.
					// "sslrelayport:443,..." gives 443; an unparsable value leaves sslPort
					// unchanged.
					int indx = line.indexOf("sslrelayport:");
					if(indx > 0){
						String rsLine = line.substring(indx);
						indx = rsLine.indexOf(",");
						if(indx > 0){
							String pstr = rsLine.substring(0,indx);
							StringTokenizer tokens = new StringTokenizer(pstr,":");
							if(tokens.countTokens() >= 2){
								tokens.nextToken();
								String port = tokens.nextToken();
								try{
									sslPort = Integer.parseInt(port.trim());
								}catch(Exception e){
								}
							}
						}	
					}

					// Keeps the text between the first '=' and the character before "transport",
					// e.g. "farm1=srva,srvb,name:f,xmlport:8080,transport:http" gives the comma
					// list "srva,srvb,name:f,xmlport:8080"; a line without "transport" makes
					// substring throw and ends parsing for the whole file.
					index1 = line.indexOf("transport") -1;
					zdcIPs = line.substring(0,index1);
					index2 = zdcIPs.indexOf("=") + 1;
					zdcIPs =zdcIPs.substring(index2);		
					StringTokenizer stk = new StringTokenizer(zdcIPs,",");
					while(stk.hasMoreTokens()){
						String nextToken = stk.nextToken();
						if(nextToken.startsWith("name") || nextToken.startsWith("xmlport")){
							if(nextToken.startsWith("xmlport")){
								// Drops the eight characters of "xmlport" plus its separator, so
								// "xmlport:8080" gives 8080; a bad value falls back to 80.
								String str = nextToken.substring(8);
								if(str != null){
									try{
										xmlPort = Integer.parseInt(str.trim());
									}catch(Exception e){
										xmlPort = 80;
									}
								}
							}
						}else if(nextToken.length() > 0 && nextToken.indexOf(":") < 0 && 
								!nextToken.equals("0.0.0.0") && !nextToken.startsWith("127.") && !nextToken.startsWith("169.254")){
							String ip = nextToken;
							boolean isIpv4 = IPV6Helper.validateIPV4(ip);
							if(isIpv4)
							{						
								if(!result.contains(ip)){
									result.add(ip);
								}
							}else{
								boolean isIpv6 = IPV6Helper.validateIPV6(ip);
								if(isIpv6){
									if(!result.contains(ip)){
										result.add(ip);
									}
									continue;
								}

								// Names are cut to their first label before resolving, e.g.
								// "srva.corp.local" becomes "srva".
								if(ip.indexOf(".") >-1) ip = ip.substring(0,ip.indexOf("."));
								InetAddress[] intetAddress;
								try {
									intetAddress = InetAddress.getAllByName(ip);
									for(int k=0;k<intetAddress.length;k++){
										String rip = intetAddress[k].getHostAddress();
										if(rip != null && rip.length() > 0  
												&& !rip.startsWith("169.254") 
												&& rip.indexOf(":")<0 && !rip.startsWith("127.") && !rip.equals("0.0.0.0") ){
											if(!result.contains(rip)){
												result.add(rip);
											}
										}
									}						
								} catch (Exception e) {
									e.printStackTrace();
								}						

							}
						}
					}				
				}
			}

			// An SSL relay port, if parsed, takes precedence; otherwise the last xmlport seen
			// (default 80) is used.
			if(sslPort > 0 ){
				nfuse_port = sslPort;
			}else{
				nfuse_port = xmlPort;				
			}		
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			if (fr != null) {
				fr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads <add server ...> lines from a web.config, resolves each server value to addresses and
	 * returns them without duplicates. As a side effect it sets nfuse_port from the Default Web
	 * Site binding reported by appcmd, or 443 when none is found.
	 */
	public ArrayList getzdclist(String filePath){

		ArrayList result = new ArrayList();
		ArrayList addresList = new ArrayList();
		FileReader fr = null;
		BufferedReader br = null;

		try{
			File confFile = new File(filePath);
			fr = new FileReader(confFile);
			br = new BufferedReader(fr);
			String line;	

			while((line = br.readLine()) != null){			
				if(line.length()<=0) continue;

				String tempstr = line.toLowerCase().trim();
				if(tempstr.startsWith("<add server")){
					result.add(tempstr);
				}		
			}

			int count = result.size();		
			if(count > 0){
				for(int i=0;i<count;i++){
					String line1 = (String)result.get(i);
					StringTokenizer stk = new StringTokenizer(line1,"=");
					// For `<add server="ddc1.corp" port="80" />` the second '='-token is
					// `"ddc1.corp" port`, and the text between its first and last quote gives
					// ddc1.corp.
					stk.nextToken();
					String host = stk.nextToken();
					if(host != null && host.length() != 0){
						String subst = host.substring(host.indexOf("\"")+1, host.lastIndexOf("\""));
						subst = subst.trim();
						if(!subst.equals("0.0.0.0") && !subst.startsWith("127.") && !subst.startsWith("169.254")){
							boolean isipv4 = IPV6Helper.validateIPV4(subst);
							if(isipv4){
								if(!addresList.contains(subst)){
									addresList.add(subst);
								}
							}else{
								boolean isipv6 = IPV6Helper.validateIPV6(subst);
								if(isipv6){
									if(!addresList.contains(subst)){
										addresList.add(subst);
									}
								}else{
									if(subst.indexOf(".") >-1) subst = subst.substring(0,subst.indexOf("."));
									InetAddress[] intetAddress;
									try {
										intetAddress = InetAddress.getAllByName(subst);
										for(int k=0;k<intetAddress.length;k++){
											String rip = intetAddress[k].getHostAddress();
											if(rip != null && rip.length() > 0  
													&& !rip.startsWith("169.254") 
													&& rip.indexOf(":")<0 && !rip.startsWith("127.") && !rip.equals("0.0.0.0") ){
												if(!addresList.contains(rip)){
													addresList.add(rip);
												}
											}
										}						
									} catch (Exception e) {
										e.printStackTrace();
									}						

								}
							}
						}
					}
				}
			}
			// Default when appcmd gives no usable binding; it replaces any earlier nfuse_port
			// value even then.
			int port = 443;
			if(systemDriveName != null && systemDriveName.length() > 0){
				String cmd = systemDriveName+"\\Windows\\System32\\inetsrv\\appcmd list site";				
				ArrayList cmdResult = EgUtilities.createInstance().getExecOutputLines(cmd);
				ArrayList cmdResult1 = new ArrayList();
				// The exec result must have exactly two elements; its first is the list of output
				// lines.
				if(cmdResult != null && cmdResult.size() == 2){
					cmdResult1 = (ArrayList)cmdResult.get(0);
				}
				if(cmdResult1 != null && cmdResult1.size() > 0){
					StringTokenizer stk;					
					int indx = 0;
					String temp = "";
					for(int k=0;k<cmdResult1.size();k++){
						line = (String)cmdResult1.get(k);
						if(line != null){
							indx = line.indexOf("Default Web Site");
							if(indx >= 0){
								stk = new StringTokenizer(line,",");
								if(stk.countTokens() >= 3){
									stk.nextToken();
									String portStr = stk.nextToken();
									if(portStr.indexOf("http") >= 0){
										StringTokenizer stk1 = new StringTokenizer(portStr,":");
										if(stk1.countTokens() >= 3){
											stk1.nextToken();
											stk1.nextToken();
											portStr = stk1.nextToken();
											temp = portStr;
										}
									}
								}								
							}
						}						
					}
					
					if(temp != null && temp.length() > 0){
						try{
							port = Integer.parseInt(temp);
						}catch(Exception e){							
						}
					}
				}
			}
			nfuse_port = port;
		}catch(Exception e){
			e.printStackTrace();
		}

		return addresList;
	}
	
	
	/**
	 * Returns a table keyed by address with the server name as value, one entry per "Server Name="
	 * line of the script output; a later line with the same key replaces the earlier entry.
	 */
	public Hashtable getstoreFrontList(String[] patternServers,String hostName){
		Hashtable result = new Hashtable();
		String cmd = EgInstallInfo.getInstallDir() + "/lib/storefront.ps1";
		if(isPSSignedScriptEnabled == true){
			cmd = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/storefront.ps1";
		}
		
		ArrayList cmdResult = EgUtilities.createInstance().getExecOutputLinesForPSCommand(cmd);
		
		
		if(cmdResult != null && cmdResult.size() >= 2){
			ArrayList lines = (ArrayList)cmdResult.get(0);
			if(lines != null && lines.size() > 0){
				for(int i=0;i<lines.size();i++){
					String line = (String)lines.get(i);
					line = line.trim();
					if(line != null && line.startsWith("Server Name=")){
						String line1 = line.substring(line.indexOf("=")+1).trim();
						// Skips the local host, whether listed by full name or by a short name
						// that prefixes hostName, e.g. "sf1" for host "sf1.corp.local".
						if(hostName.equalsIgnoreCase(line1) || hostName.toLowerCase().indexOf(line1.toLowerCase()+".") >= 0){
							continue;
						}
						
						boolean isFound = false;
						if(patternServers != null && patternServers.length > 0){
							for (int j=0;j<patternServers.length;j++){
								if(line1.equalsIgnoreCase(patternServers[j])){
									isFound = true;
									break;
								}
							}
						}	
						
						if(isFound) continue;
						boolean isIpv4 = IPV6Helper.validateIPV4(line1);
						boolean isIpv6 = IPV6Helper.validateIPV6(line1);
						// Set before the name is shortened, so if resolution fails or yields no
						// usable address, both key and value stay the full listed name.
						String key = line1;
						String value = line1;
						if(isIpv4 || isIpv6){
							key = line1;					
							// A listed IP is kept as the key and its resolved host name becomes
							// the value.
							value = AgentDiscoveryHelper.getHostName(line1);
						}else{
							if(line1.indexOf(".") >-1) line1 = line1.substring(0,line1.indexOf("."));
							try {
								InetAddress[] hns = InetAddress.getAllByName(line1);
								String hnStr = "";
								for(int j=0;j<hns.length;j++){
									String hn = hns[j].getHostAddress();
									if(hn != null && hn.length() > 0  
											&& !hn.startsWith("169.254") 
											&& hn.indexOf(":")<0 && !hn.startsWith("127.") && !hn.equals("0.0.0.0") ){
										// Resolved addresses are joined with spaces for
										// getValidIpForGuest, whose first returned address becomes
										// the key, with the short name as the value.
										hnStr = hnStr+" "+hn;
									}
								}
								if(hnStr != null && hnStr.length() > 0){
									ArrayList hns1 = new AgentDiscoveryHelper().getValidIpForGuest(hnStr, false);
									if(hns1 != null && hns1.size() > 0){
										String hn2 =(String) hns1.get(0);
										value = line1;
										key = hn2.trim();
									}									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						result.put(key, value);
					}
				}
				
			}
		}
		
		return result;
	}


}
