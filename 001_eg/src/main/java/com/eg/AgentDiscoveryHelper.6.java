package com.eg;

import com.egurkha.util.EgUtilities;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AgentDiscoveryHelper {

	public static boolean isPSSignedScriptEnabled = false;

	private Hashtable getDataSourceDetails(){
		
		ArrayList commandOutputLines = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\\IMA\" /v DataSourceName");
		
		boolean datasourceLocFound = false;
		String datasourceLocValue = null;
		
		Hashtable dataSourceDtls = new Hashtable();
		
		if(commandOutputLines != null && commandOutputLines.size() > 0){
			java.lang.String line ="";
			
			for(int i = 0; i<commandOutputLines.size(); i++){
				line = (String)commandOutputLines.get(i);
				
				// The name must be found past column 0, which holds for indented reg query output;
				// if several lines match, the last one wins.
				if(line != null && line.length() > 0 && (line.indexOf("DataSourceName")) > 0 && (line.indexOf("REG_SZ")) > 0){
					// Skips past "REG_SZ" (6 characters) so the rest of the line is the file path;
					// trim() below removes the whitespace between type and value.
					datasourceLocValue = line.substring((line.indexOf("REG_SZ")+6));
					datasourceLocFound = true;
				}
			}
			
			if(datasourceLocFound){
				
				Properties datasrcProps = new Properties();
				
				try{
					// If the file cannot be read the error is only printed and the empty
					// Properties lead to an empty result.
					FileInputStream propfile = new FileInputStream(datasourceLocValue.trim());
					datasrcProps.load(propfile);
					propfile.close();
				}catch(Exception e){
					System.out.println("Exception ...");
					e.printStackTrace();
				}
				
				String driver = datasrcProps.getProperty("DRIVER");
				String address = datasrcProps.getProperty("Address");
				String server = datasrcProps.getProperty("SERVER");
				
				if(driver != null && driver.length() > 0){
					driver = driver.toLowerCase();
					
					// The driver name must start with "sql" (checked after lower-casing); the
					// Address value is split at the first comma, so "dbhost,1433" gives host
					// "dbhost" and port "1433".
					if(driver.indexOf("sql") == 0){
						//this is MS sql
						String host = null;
						String port = null;
						
						// An address with no comma, or one starting with a comma, adds nothing, so
						// no SQL entry is recorded.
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
						
						if(server != null && server.length() > 0){
							host = server;
							// Oracle entries always get port 1521 and are added only when both
							// SERVER and DBQ are non-empty; DBQ becomes the SID.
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
		// Returns an empty table, never null, when the registry value, file or driver type gives
		// nothing usable.
		return dataSourceDtls;
	}

	private String getSQLServerInfo(){
		
		ArrayList commandOutputLines = executeWinCommands("reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Citrix\\DesktopServer\\DataStore\\Connections\\Controller\" /v ConnectionString");
		String server_port = null;
		
		if(commandOutputLines != null && commandOutputLines.size() > 0){
			java.lang.String line ="";
			
			for(int i = 0; i<commandOutputLines.size(); i++){
				line = (String)commandOutputLines.get(i);
				
				// Takes the text after "Server=" up to the next ";", so "Server=sql01;Initial
				// Catalog=x" gives "sql01"; the result is null when no such line exists.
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
		int icaPort = 1494;
			
		try{
			ArrayList commandOutputLines = executeWinCommands("icaport /query");
			
			if(commandOutputLines != null && commandOutputLines.size() > 0){
				java.lang.String line ="";
				String substr = "";
				for(int i = 0; i<commandOutputLines.size(); i++){
					line = (String)commandOutputLines.get(i);
					// Keeps only the last token of the last output line, so for a final line "ICA
					// port number = 1494" substr becomes "1494"; when that last token is not a
					// number the 1494 default stays.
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
		ArrayList commandOutputLines = executeWinCommands("query farm /continue");
		
		if(commandOutputLines != null && commandOutputLines.size() > 3) {
			ArrayList farmServersList = new ArrayList();
			ArrayList citrixServersList = new ArrayList();
			
			// The first three lines of "query farm" output are skipped as headers; rows need at
			// least three space-separated tokens, and the third is taken as the IP address.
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
			farmOuput.put("Citrix_server", citrixServersList);
			farmOuput.put("Citrix_XP_farm", farmServersList);
			
		}
		
		return farmOuput;
	}

	
	/**
	 * True when any whitespace-separated token of the OS name is an integer of at least 2008, e.g.
	 * "Windows Server 2012 R2" matches at "2012".
	 */
	private boolean isWindows2008AndAbove(String os){
		boolean is2008AndAbove = false;	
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


	private Hashtable getXenServerVdiPSDiscovery(){
		
		Hashtable allServersDtls = new Hashtable();
		EgUtilities egUtils = EgUtilities.createInstance();

		// The signed-script path is used in place of the plain one when the static flag is set;
		// the same choice is made for each PowerShell script below.
		String psCommand = EgInstallInfo.getInstallDir() + "/lib/XenDesktopDiscovery.ps1";
		if (isPSSignedScriptEnabled) {
			psCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/XenDesktopDiscovery.ps1";
		}


		ArrayList xenVdiList = egUtils.getExecOutputLinesForPSCommand(psCommand);

		// The result must hold at least two elements; only the first, the list of stdout lines, is
		// read here.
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
	
		// Each section runs from the line after its own marker up to the next marker, so the
		// script must print the markers in this order; a missing marker gives indexOf -1, which
		// makes a loop start at 0 or end before it starts.
		for(int i = (webInterfaceMarker+1); i<licServerMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && line.length() > 0){
				if(line.equalsIgnoreCase("Web Interface installed locally")){
					
				}
				// Every non-empty line in this section marks the web interface as local, whatever
				// its text; the equalsIgnoreCase branch above it has no effect on the result.
				webInterface.put("LOCAL", "LOCAL");				
			}
		}
		
		for(int i = (licServerMarker+1); i<controllersMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=")+1).trim();
				
				licServer.put(key, value);
			}
		}
		
		for(int i = (controllersMarker+1); i<hypervisorsMarker; i++){
			String line = (String)xenVdiLines.get(i);	
			
			if(line != null && (line.indexOf("=")) > 0){
				String key = line.substring(0, line.indexOf("=")).trim();
				// The value is not trimmed before splitting; each address token is trimmed
				// instead, with the separator chosen by getIpSeparater for this value.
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
			
			// Only connection strings that begin with "Server=" and name an "Initial Catalog" are
			// read.
			if(line != null && (line.indexOf("Initial Catalog")) > 0 && line.startsWith("Server=")){
				
				String sep = getIpSeparater(line);
				StringTokenizer str = new StringTokenizer(line,sep);
				
				if(str.countTokens() > 0){
					String svrLine = str.nextToken();
					// Takes the text between "Server=" and the first backslash, so
					// "Server=DB01\SQLEXPRESS" gives "DB01"; a line with no backslash makes
					// substring throw, and only resolution failures are caught below.
					String dbSvrName = svrLine.substring((svrLine.indexOf("=")+1), svrLine.indexOf("\\"));
					InetAddress[] ipAddress = null;
					String addr = null;
					try{
						// A host that does not resolve throws, is swallowed, and leaves that
						// server out of the result entirely instead of adding it with an empty
						// list.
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
			// Lines with surrounding spaces still match because of trim().
			if (line != null && line.trim().equalsIgnoreCase("Controller")) {
				return true;
			}
		}

		return isXenApp;
	}


	private Hashtable getXenAppPSDiscovery(){

		Hashtable allServersDtls = new Hashtable();
		EgUtilities egUtils = EgUtilities.createInstance();
	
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
		
		int xpServMarker = xenVdiLines.indexOf("[Citrix_server]");
		int xpFarmMarker = xenVdiLines.indexOf("[Citrix_XP_farm]");		
		int sqlServMarker = xenVdiLines.indexOf("[IMA Data Store]");
		int licServMarker = xenVdiLines.indexOf("[Citrix_license_server]");
		int adServerMarker = xenVdiLines.indexOf("[ActiveDirectory_server]");
		int workGroupMarker = xenVdiLines.indexOf("[Citrix_WorkerGroups]");
	
		// The same marker-order rule applies here: the script must print these sections in this
		// order, and the worker group section runs to the end of the output.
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
				// The value must hold "^^" between the worker group name and its server list;
				// without it indexOf returns -1 and substring throws, ending the whole discovery.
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
				
				// Builds key -> (worker group -> servers); lines that repeat a key and group
				// append their servers to the existing list, so duplicates are kept, not merged.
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
}
