package com.eg;

import com.egurkha.util.EgUtilities;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class AgentDiscoveryHelper{
	String osName=null;
	public static ArrayList gatewayList=new ArrayList();
	private static ArrayList selectedServerTypeList =null;
	private static ArrayList lowPriorityDependencyServerList = null;
	private static boolean lowPriorityDepedencyRequired	=	false; 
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
				if((dependencyValue != null)&&(dependencyValue.indexOf(":")>0)){
					dependencyValue		=	dependencyValue.substring(0,dependencyValue.indexOf(":"));
				}
				// The key must contain ":" before the first type; with no colon, indexOf gives -1
				// and substring throws.
				index		=	dependencyServer.indexOf(":");
				serverType	=	dependencyServer.substring(0,index);
				// Both ends of the dependency, the key's leading type and the value's type, must
				// be among the selected server types; a null selection list drops every entry.
				if((selectedServerTypeList != null)&&(selectedServerTypeList.contains(serverType))&&(selectedServerTypeList.contains(dependencyValue)))
					serverTypeSelected=true;
				if(serverTypeSelected){
					if((lowPriorityDependencyServerList != null)&&(lowPriorityDependencyServerList.contains(serverType))){
						isLowPriority=true;
					}
					else if((lowPriorityDependencyServerList != null)&&(lowPriorityDependencyServerList.contains(dependencyValue))){
						isLowPriority=true;
					}					
					boolean add	=	 false;
					// A low-priority match on either end is written only when
					// lowPriorityDepedencyRequired is set; all other selected pairs are always
					// written.
					if(isLowPriority){
						if(lowPriorityDepedencyRequired)
							add	=	true;
					}
					else
						add	=	true;
					
					if(add){
						// Oracle dependencies carry their SID after the "S~i~D" marker
						if((dependencyValue.equals("Oracle_server"))&&(dependencyServer.indexOf("S~i~D") > 0)){
							agentDiscoveryFile.setValue("DEPENDENCY_COMPONENTS", dependencyServer.substring(dependencyServer.indexOf("S~i~D")),dependencyServer.substring(dependencyServer.indexOf("S~i~D")+5));
						}else{
							agentDiscoveryFile.setValue("DEPENDENCY_COMPONENTS", dependencyServer,"Yes");
						}
					}
				}
			}
			// The file is saved only when the table had entries, even if no entry passed the
			// filters.
			agentDiscoveryFile.saveFile();
		}
	}
	public	void getDetailsFromIni(){
		IniFile iniFile	=	new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentdiscover.ini");
		String[] subjects	=	iniFile.getSubjects();
		List	subjectsList	=	Arrays.asList(subjects);
		ArrayList	subjectsArrayList	=	new ArrayList(subjectsList);
		String[] linesUnderSubjectArray;
		String	linesUnderSubject	=	"";
		String	gatewayAddress	=	"";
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
					// Everything after the first "=" is a comma list read in triples of instance
					// name, IP and port; a token count not divisible by three makes nextToken
					// throw NoSuchElementException.
					String tempLine	=	linesUnderSubject.substring(linesUnderSubject.indexOf("=")+1);
					StringTokenizer st	=	new StringTokenizer(tempLine,",");
					while(st.hasMoreTokens()){
						String instanceName	=	st.nextToken();
						String ip	=	st.nextToken();
						String port = st.nextToken();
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
							// The value is the subject name, which validateDependencyResults
							// checks against the selected server types.
							finalResult.put(keyBuffer.toString(),searchSubjectList.get(i));
							}
						}
					}
				}
			}
		}
		validateDependencyResults(finalResult);
	}

	private ArrayList getRunningWinServices() {
		ArrayList result = new ArrayList();
		ArrayList commandOutput = new ArrayList();
		// osName is never assigned in this class, so it must be set before this call or startsWith
		// throws NullPointerException.
		if ((osName.startsWith("win"))||(osName.startsWith("microsoft"))||osName.indexOf("win")>0) {
			String winCommand="cmd /c "+EgInstallInfo.getInstallDir()+"/lib/services-config.exe";
			commandOutput =executeWinCommands(winCommand);
			if (commandOutput != null && commandOutput.size() > 0) {
			for (int i = 0; i < commandOutput.size(); i++) {
				String tempServiceString = (String) commandOutput.get(i);
				String tempString = tempServiceString.substring(tempServiceString.indexOf("=")+1);
				StringTokenizer st = new StringTokenizer(tempString,"#");
				// Only lines with exactly six "#" fields count; the first is the service name and
				// the sixth the status.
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

	public ArrayList executeWinCommands(String winCommand){
		ArrayList result = new ArrayList();
		ArrayList commandOutput=EgUtilities.createInstance().getExecOutputLines(winCommand);
		// Exactly two elements are expected from getExecOutputLines, and the first is taken as the
		// output lines; any other shape gives an empty list.
		if((commandOutput != null)&&(commandOutput.size() == 2))
		result=(ArrayList)commandOutput.get(0);
		return result ;
	}
	
	/**
	 * Returns null, not an empty list, when xenServersHash is null or empty.
	 */
	public	ArrayList getXenServersDetails(Hashtable	xenServersHash,String xenType){
		ArrayList	list=null;
		if((xenServersHash != null)&&(xenServersHash.size() != 0)){
			Enumeration xenKeys=xenServersHash.keys();
			list=new ArrayList();
			// poolName stays "NULL" for every entry; the pool keys of xenServersHash are only used
			// to reach each name-to-IP table.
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
						if((serverName != null)&&(ip != null)){
							addToIpHostTable(ip,serverName);
							StringBuffer buffer=new StringBuffer();
							buffer.append(xenType).append(":").append(ip).append(":").append(poolName);
							// Each line reads "type:ip:NULL=type,ip,ip,NULL,no", with the IP
							// standing in both the second and third fields.
							buffer.append("=").append(xenType).append(",").append(ip).append(",").append(ip).append(",").append(poolName).append(",no");
							list.add(buffer.toString());
						}
					}
				}
			}
		}
		return list;
	}
	
}
