package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AgentDiscoveryHelper is used to discover Other Virtual Components
 */
public class AgentDiscoveryHelper
{
	File netScalerini = null;
	File vCenterini = null;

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
		// One reader variable is shared by both files; each is closed in its own finally block
		// before the next file is opened.
		BufferedReader bReader = null;
		Hashtable depComponentsTabl = new Hashtable();
		ArrayList allDiscComponentList = new ArrayList();
		/* Discovering Xen Components */
		XenServerDiscovery xenDiscObj = new XenServerDiscovery();
		Hashtable xenCompMapping = xenDiscObj.getAllServersDetails();
		if (xenCompMapping!=null && xenCompMapping.size()>0)
		{
			// The Xen discovery results are grouped by component type; each group is converted
			// separately and appended only when non-empty.
			if (xenCompMapping.containsKey("Xen_virtual_server"))
			{
				ArrayList xenSvrList = (ArrayList)getXenServersDetails((Hashtable)xenCompMapping.get("Xen_virtual_server"),"Xen_virtual_server");
				if (xenSvrList!=null && xenSvrList.size()>0)
				{
					allDiscComponentList.addAll(xenSvrList);
				}
			}
			if (xenCompMapping.containsKey("Xen_desktop_server"))
			{
				ArrayList xenDesktopSvrList = (ArrayList)getXenServersDetails((Hashtable)xenCompMapping.get("Xen_desktop_server"),"Xen_desktop_server");
				if (xenDesktopSvrList!=null && xenDesktopSvrList.size()>0)
				{
					allDiscComponentList.addAll(xenDesktopSvrList);
				}
			}
		}
		/* Discovering NetScaler Components */
		String netScalerFile = EgInstallInfo.getInstallDir()+"/agent/logs/eg_netscalermapping.ini"; 
		netScalerini = new File(netScalerFile);
		if (netScalerini.exists())
		{
			try 
			{
				BufferedReader bReaderObj = null;
				Hashtable resultsTable = null;
				ArrayList keyList = null;
				// Lines that come before any header are stored under the empty section name and
				// then reported as a NetScaler with an empty name.
				String sectionName = "";
				bReader = new BufferedReader(new FileReader(netScalerini));
				try 
				{
					String resultStr = bReader.readLine();
					resultsTable = new Hashtable();
					while (resultStr!=null)
					{
						if (resultStr.startsWith("["))
						{
							// Text between the first '[' and the first ']' becomes the section
							// name; a header without ']' throws, and the outer catch then ends
							// this file's parsing with whatever sections were read so far.
							sectionName = resultStr.substring(resultStr.indexOf("[")+1,resultStr.indexOf("]"));
							if (resultsTable.containsKey(sectionName))
							{
								// Reading stops at the first repeated section header, so any later
								// entries for an already-seen section are dropped.
								break;
							}
							else
							{
								resultStr = bReader.readLine();
							}	
						}
						else
						{
							// The null-and-empty test can never pass for a table created just
							// above, so every line after a header is added through one of the two
							// branches below.
							if (resultsTable==null && resultsTable.size()==0)
							{	
								keyList = new ArrayList();
								keyList.add(resultStr);
								resultsTable.put(sectionName,keyList);
							}
							else if (resultsTable.containsKey(sectionName))
							{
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
				if (resultsTable!=null && resultsTable.size()>0)
				{
					// Sections come out of the Hashtable in no fixed order, so the order of
					// entries in the result list is not stable.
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
									String compHostname = compStr.substring(compStr.indexOf("=")+1);
									StringTokenizer str = new StringTokenizer(compHostname, ",");
									String componentType = "";
									String componentName = "";
									String componentIP = "";
									String componentOS = "";
									// Only the type, name, IP and OS tokens are used, but a fifth
									// token must exist or the entry is skipped; a value such as
									// "a,b,c,d,e" after '=' qualifies.
									if (str.countTokens()>=5)
									{
										componentType = str.nextToken();
										componentName = str.nextToken();
										componentIP = str.nextToken();
										componentOS = str.nextToken();
										// Only StoreFront and XcXenDesktop entries are reported;
										// StoreFront alone is also recorded as a dependency of its
										// NetScaler.
										if (componentType.equalsIgnoreCase("Citrix_StoreFront_server"))
										{
											addToIpHostTable(componentName, componentIP);
											// Each result has the form
											// "type:name:os=type,name,name,os,no", so the name is
											// repeated in the position where an IP could go.
											allDiscComponentList.add(new StringBuffer().append(componentType).append(":").append(componentName)
													.append(":").append(componentOS).append("=").append(componentType).append(",")
													.append(componentName).append(",").append(componentName).append(",")
													.append(componentOS).append(",no").toString());
													// The dependency key joins parent and child
													// identifiers with '#', for example
													// "Citrix_NetScaler:ns1:NULL#Citrix_StoreFront_server:sf1:Win".
													StringBuffer depTableKey = new StringBuffer();
													depTableKey.append("Citrix_NetScaler").append(":").append(netScalerKey).append(":").append("NULL").append("#");
													depTableKey.append(componentType).append(":").append(componentName).append(":").append(componentOS);
										
											depComponentsTabl.put(depTableKey.toString(), componentType);
										}else if (componentType.equalsIgnoreCase("Citrix_XcXenDesktop_server"))
										{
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
						allDiscComponentList.add(new StringBuffer().append("Virtual_center").append(":")
						.append(vCenterKey).append(":").append("NULL=")
						.append("Virtual_center").append(",").append(vCenterKey)
						.append(",").append(vCenterKey).append(",")
						.append("NULL").append(",").append("no").toString());
						
						ArrayList vmList = (ArrayList) resultsTable	.get(vCenterKey);
						// A vCenter section with fewer than two lines still reports the vCenter
						// itself but none of its entries.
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
								if(tokens.countTokens() >= 5){
									compType = tokens.nextToken();
									compHostName = tokens.nextToken();
									//Vcentre discovery
									String compIP = tokens.nextToken();									
									// Unlike the NetScaler file, every vCenter entry with enough
									// tokens is reported and added as a dependency, whatever its
									// type.
									addToIpHostTable(compHostName, compIP);									
									
									compOs = tokens.nextToken();	
									allDiscComponentList.add(new StringBuffer().append(compType)
									.append(":").append(compHostName).append(":").append(compOs)
									.append("=").append(compType).append(",").append(compHostName)
									.append(",").append(compHostName).append(",").append(compOs)
									.append(",no").toString());
									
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
		// Dependencies from both mapping files are checked together only after both files have
		// been read.
		validateDependencyResults(depComponentsTabl);
		return allDiscComponentList;
	}

	/*
		Used to get Gateways/DNS Information for a compenent/interface available
	*/
	private String[] getGateways(String dataCollectionCommand)
	{
		boolean isIpConfig = false;
		if (dataCollectionCommand.equals("ipconfig /all"))
		{
			isIpConfig = true;
		}
		String[] gatewayIp = null;
		Vector ipCheckList = new Vector();
		try
		{
			ArrayList commandResult = executeWinCommands(dataCollectionCommand);
			if (isIpConfig)
			{
				int index = 0;
				ArrayList keySet = new ArrayList();
				// The search keys come from the localized alias list, with the English label added
				// when it differs, so non-English ipconfig output still matches.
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
					for (int k=0;k<keySet.size();k++)
					{
						// Once a key matches, index stays non-negative; if no key matches, index
						// keeps the last miss and is negative.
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
							ipCheckList.add("GATEWAY:"+roughIp);
						}	
					}	
				}
				keySet = new ArrayList();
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
					// Non-ipconfig output is treated as a route table: a line whose flags contain
					// "UG" gives its second column as the gateway.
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
		// Returns null rather than an empty array when nothing was found; entries keep duplicates
		// despite the variable name.
		int nrOfUnique = ipCheckList.size();
		if (nrOfUnique>0)
		{
			gatewayIp = new String[nrOfUnique];
		}	
		for (int i=0;i<nrOfUnique;i++)
		{
			gatewayIp[i] = (String)ipCheckList.get(i);
		}	
		return gatewayIp;
	}
	/* Get the ICA Port Number for the Citrix Server Compoenent */
	private String getCitrixServerICAPort(){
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
						// A registry value line reads "name type data", so the third token holds
						// the value; for example 0x5D6 becomes "1494".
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
						// Only a three-token line is accepted, so a version value that contains
						// spaces is ignored.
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
					// Only a key that ends in \IMA counts, so deeper subkeys under IMA are
					// ignored.
					if (currTmline.endsWith("\\IMA"))
					{
						isImaServer = true;
					}
				}	
			}
			// XenApp is chosen whenever the Citrix key lists XenApp and no Delivery Controller;
			// XenDesktop or DDC need both controller and DesktopServer keys, and other
			// combinations give null.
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
		// toLowerCase runs before the null check, so a missing os.arch property throws here.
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
		String[] citrixLicSvrData = null;
		String citrixLicSvrRegPath = null;
		if(isx86)
		{
			citrixLicSvrRegPath = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\\Licensing\"";
		}
		else
		{
			// Anything other than x86 reads the 32-bit registry view under Wow6432Node.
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
					if (currTmline.indexOf("MFCM_LSPortNumber")>0 || currTmline.indexOf("MFCM_LSHostName")>0)
					{
						StringTokenizer str = new StringTokenizer(currTmline);
						if (str.countTokens()==3)
						{
							String nextStr = str.nextToken();
							nextStr = str.nextToken();
							nextStr = str.nextToken();
							// Hex data is taken as the port and any other value as the host; both
							// must be found or null is returned.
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
}
