/*
 * Probes a host for a named component and returns discovery lines, each shaped
 * "type:host:port=type,ip,host,port,no", after a fixed header line. startTest parses a
 * space-separated option string into fields. When agent discovery is requested, it loads a
 * component-to-Windows-service mapping from the agent's eg_agentTests.ini into a static table
 * shared by all instances, and re-reads it only after the file's modification time advances. It
 * then checks the mapped services with getServiceType and adds lines from AgentDiscoveryHelper.
 * doesSocketExist separately polls a HelperThread with growing sleeps until it finishes or timeOut
 * elapses.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public  class ServiceBaseDiscovery{
	
	public static  long lastruntime = -1;
	public static  long lastmodifiedtime = -1;
	/**
	 * Maps a trimmed component name to a three-element list: the service-name list, the port
	 * string and a Boolean telling whether all services must run. It persists across calls and
	 * instances.
	 */
	public static  Hashtable component_Servicemapping = new Hashtable() ;
	public static ArrayList prev_list = new ArrayList() ;
	String hostName ;
	String serverType;
	String hostIp; 
	int[] portNos;
	String[] output;
	HelperThread ph;
	int timeOut;
	 EgDateInfo dateInfo = new EgDateInfo();
	 private int IMAport=2512;
	 
	 /**
	  * Runs startTest on a fixed sample argument string and prints each returned line.
	  */
	 public static void main(String args[]){
			ServiceBaseDiscovery crawler = new ServiceBaseDiscovery();
			
			String testArgs = "-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494";
			String[] output = crawler.startTest(testArgs);
			for (int i = 0; i < output.length; i++) {
				System.out.println(output[i]);
			}

		}
		
	 
	/**
	 * Options must come in the exact order -timeout, -server, -hostIp, -hostName, -port. Any other
	 * keyword prints a message and returns null. The optional agent-discovery block follows them.
	 * The first element of a normal result is always the header line.
	 */
	public  String[] startTest(String parameters) {
		int i=1;
		String fromAgentDiscovery ="false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		String hostName;
		StringTokenizer st=new StringTokenizer(parameters," ");
		// Counted before any token is consumed, so this is the total token count of the whole
		// string.
		int numAdds = st.countTokens();
		if(st.nextToken().equals("-timeout")){
			timeOut=Integer.parseInt(st.nextToken());

			if(st.nextToken().equals("-server"))
			{
				serverType=new String(st.nextToken());

				if(new String(st.nextToken()).equals("-hostIp"))
				{
					hostIp=new String(st.nextToken());

					if(new String(st.nextToken()).equals("-hostName"))
					{ 
						hostName = new String(st.nextToken());

						if(new String(st.nextToken()).equals("-port"))
						{
							String port = st.nextToken();

							// A port of "NULL" in any case ends discovery early and returns only a
							// header, without the isPassive field.
							if (port.equalsIgnoreCase("NULL")) {
								output = new String[1];
								output[0] = "Format:name=serverType,hostIp,hostName,portNo";
								return output;
							} else { 

							// Colon-separated ports are split, so "80:443" gives {80, 443}, while
							// a single value gives a one-element array. Each part is trimmed
							// before parsing.
							if(port.indexOf(":")!=-1){
								StringTokenizer st1=new StringTokenizer(port,":");

								int nm=st1.countTokens();
								portNos=new int[nm];

								for(int j=0;j<nm;j++)
									portNos[j]=Integer.parseInt(st1.nextToken().trim());
							}else
							{
								portNos=new int[1];
								portNos[0]=Integer.parseInt(port.trim());
							}
							}
						} else {
							System.out.println("please pass the proper argument");
							return null;
						}
					}
					else{
						System.out.println("please pass the proper argument");
						return null;
					}
				}
				else{
					System.out.println("please pass the proper argument");
					return null;
				}
			}
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
		}
		else{
			System.out.println("please pass the proper argument");
			return null;
		}

		
		// The required options take 10 tokens, so this block runs only when more than 12 tokens
		// exist. It then reads four flag/value pairs in this fixed order.
		if(st.hasMoreTokens() && numAdds > 12) {
			if(new String(st.nextToken()).equals("-fromAgentDiscovery")) {
				fromAgentDiscovery = new String(st.nextToken()); 
			} else {
				System.out.println("please pass the proper argument");
				return null;
			}
			if(new String(st.nextToken()).equals("-isPortBased")) {
				isPortBased = new String(st.nextToken());
			} else {
				System.out.println("please pass the proper argument");
				return null;
			}
			if(new String(st.nextToken()).equals("-isNonPortBased")) {
				isNonPortBased = new String(st.nextToken());
			} else {
				System.out.println("please pass the proper argument");
				return null;
			}
			if(new String(st.nextToken()).equals("-isDependencyBased")) {
				isDependencyBased = new String(st.nextToken());
			} else {
				System.out.println("please pass the proper argument");
				return null;
			}
		}
		
		boolean status = false;
		
		int totalDiscoveredItems = 0;
		int discoveredItems = 0;
		int pnm = 0;
		if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")) {
			pnm =portNos.length;
		}		
		
		ArrayList results = new ArrayList();
		// This header is present even when nothing is discovered, so a result of size 1 means no
		// component was found.
		results.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
	
		 if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")) {
			 
			File agntestfile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
			// File.lastModified gives 0 for a missing file, and lastmodifiedtime starts at -1, so
			// the reload check still passes on the first call.
			long lastmodfied = agntestfile.lastModified();
			// reload the component-to-service mapping only when the ini file has changed
			if((lastmodfied-lastmodifiedtime)>0){
				IniFile inifile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
				String[] servkeys= inifile.getVariables("COMPONENTS_WINDOWS_SERVICE_MAPPING");
				if(servkeys!= null && servkeys.length>0){
					for(int t=0;t<servkeys.length;t++){
						ArrayList info = new ArrayList();
						String key = servkeys[t];
						String value = inifile.getValue("COMPONENTS_WINDOWS_SERVICE_MAPPING",key);
						if(value != null && value.length()>0){
							String srname = null;
							// The text before "-port" names the services and the text after it is
							// the port. For example, "svcA:svcB -port 8080" gives servicename
							// "svcA:svcB" and portno "8080".
							String servicename = value.substring(0,value.indexOf("-port")).trim();
							String portno = value.substring(value.indexOf("-port")+"-port".length()).trim();
							boolean result = false;
							ArrayList servicenames = new ArrayList();
							StringTokenizer st1 =null;
							// ':' separated services must all be running, ',' separated need any one
							boolean allServiceRequired = false;
							if(servicename.indexOf(":")>=0){
								allServiceRequired = true;
								st1 = new StringTokenizer(servicename,":");
								while(st1.hasMoreTokens()){
									servicenames.add(st1.nextToken());
								}
							}else if(servicename.indexOf(",")>=0){
								st1 = new StringTokenizer(servicename,",");
								while(st1.hasMoreTokens()){
									servicenames.add(st1.nextToken());
								}
							}else{
								servicenames.add(servicename);
							}
							// The order here is fixed, because the lookup below reads the entries
							// back by index: 0 for the services, 1 for the port, 2 for the
							// all-required flag.
							info.add(servicenames);
							info.add(new String(portno));
							info.add(new Boolean(allServiceRequired));
							// A reload adds keys or replaces existing ones, but never removes keys
							// that have disappeared from the file.
							component_Servicemapping.put(key.trim(),info);
							result = false;
						}
					}
					// The timestamp is stored only when the section has keys, so a file with an
					// empty or absent section is parsed again on every call.
					lastmodifiedtime = lastmodfied;
				}
			}
			if(component_Servicemapping != null && component_Servicemapping.size()>0){
				// Keys were trimmed when stored, but serverType is looked up exactly as it was
				// passed.
				ArrayList info= (ArrayList)component_Servicemapping.get(serverType);
				if(info != null && info.size()== 3){
					ArrayList servicenames = (ArrayList)info.get(0);
					String servicemngrname = (String)info.get(1);
					boolean allservicerequired = ((Boolean)info.get(2)).booleanValue();
					
					boolean result= false;
					// In the all-required case, result starts true and the loop stops at the first
					// service that getServiceType reports as not running.
					if(allservicerequired){
						result = true;
						for(int l=0;l<servicenames.size();l++){
							if(!getServiceType(((String)servicenames.get(l)).trim())){
								result = false;
								break;
							}
						}
						if(result){
							// With serverType "Web", hostName "h" and port string "8080", this
							// builds "Web:h:8080=Web,<hostIp>,h,8080,no". The same port string
							// fills both the name part and the port field.
							String str = new StringBuffer().append(serverType).append(":").append(hostName).append(":").append(servicemngrname).toString();
							str = new StringBuffer().append(str).append("=").append(serverType).toString();
							str = new StringBuffer().append(str).append(",").append(hostIp).toString();
							str = new StringBuffer().append(str).append(",").append(hostName).toString();
							str = new StringBuffer().append(str).append(",").append(servicemngrname).append(",").append("no").toString();
							results.add(str);
						}
					}else{
						// In the any-one case, result starts false and the loop stops at the first
						// running service.
						result = false;
						for(int l=0;l<servicenames.size();l++){
							if(getServiceType(((String)servicenames.get(l)).trim())){
								result = true;
								break;
							}
						}
						if(result){
							String str = new StringBuffer().append(serverType).append(":").append(hostName).append(":").append(servicemngrname).toString();
							str = new StringBuffer().append(str).append("=").append(serverType).toString();
							str = new StringBuffer().append(str).append(",").append(hostIp).toString();
							str = new StringBuffer().append(str).append(",").append(hostName).toString();
							str = new StringBuffer().append(str).append(",").append(servicemngrname).append(",").append("no").toString();
							results.add(str);
						}
					}
				}
			}
		} 
		 // Extra discovery runs only when the service check has already added at least one line
		 // after the header.
		 if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true") && results.size() > 1) {
			 if (isNonPortBased != null && isNonPortBased.equals("true")) {
				 // Lines already in results are skipped, so the same component is not listed
				 // twice.
				 ArrayList emlist = new AgentDiscoveryHelper().componentDiscover(serverType,hostName,hostIp);
				 if (emlist != null && emlist.size() > 0) {
					 for (int ii=0;ii<emlist.size();ii++) {
						 String tem = (String) emlist.get(ii);
						 if (!results.contains(tem)) {
							 results.add(tem);
						 }
					 }
				 }
			 }
			 if (isDependencyBased != null && isDependencyBased.equals("true") && results.size() > 1) {
				 ArrayList emlist = new AgentDiscoveryHelper().discoverDependentComponents(serverType,hostName,hostIp);
				 if (emlist != null && emlist.size() > 0) {
					 for (int ii=0;ii<emlist.size();ii++) {
						 String tem = (String) emlist.get(ii);
						 if (!results.contains(tem)) {
							 results.add(tem);
						 }
					 }
				 } 
			 }
		 }
		// The list is copied to an array in insertion order, which keeps the header at index 0.
		String[] result = new String[results.size()];
		for(int ii=0;ii<results.size();ii++) {
			result[ii] = (String)results.get(ii);
		}
			 
		return result;
	}
	
	
	/**
	 * Starts a HelperThread for ip:port and polls its done flag. Sleeps double each time, starting
	 * at 5 ms, and are clipped so their total ends at timeOut. With timeOut 100, the sleeps are 5,
	 * 10, 20, 40 and then 25, after which the total reaches 100 and the method returns false.
	 */
	public  boolean doesSocketExist(String ip, int port) {
		ph = new HelperThread(ip, port, timeOut);
		long sleepPeriod = 5, totalCycletime = 0;
		do {
			suspendForPeriod(sleepPeriod);
			if (ph.done) {
				return ph.status;
			}
			totalCycletime += sleepPeriod;
			if (totalCycletime >= timeOut) {
				// On timeout, the helper is interrupted and the field reference is dropped, so a
				// late status is never read.
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			}
			sleepPeriod = sleepPeriod * 2;
			// This clips the last sleep to the time remaining, so the wait never overshoots
			// timeOut.
			if ((timeOut - totalCycletime) < sleepPeriod) {
				sleepPeriod = timeOut - totalCycletime;
			}
		} while (sleepPeriod > 0);
		ph.interrupt();
		Thread.currentThread();
		Thread.yield();
		ph = null;
		return false;
	}
	// sleeps until the given period has fully elapsed, resuming after early wake-ups
	private  void suspendForPeriod(long period) {
		long d1 = dateInfo.egetUTCDate() + period, d2;
		d2 = period;
		while (d2 > 0) {
			// An exception during the sleep is ignored, and the remaining time is recomputed from
			// the clock below.
			try {
				Thread.sleep(d2);
			} catch (Exception e) {
			};
			d2 = d1 - dateInfo.egetUTCDate();
		}
	}
	/**
	 * Returns true only on Windows, when the output of the "sc query" command contains a line with
	 * RUNNING. On every other OS, and whenever no such line is found, it returns false.
	 */
	public  boolean getServiceType(String str){
		boolean status = false;
		String os = System.getProperty("os.name").toLowerCase();
		if( os != null && (os.indexOf("win") >= 0 || os.startsWith("microsoft") || os.startsWith("win"))){
			// For service svcA, this builds: sc query "svcA" | find "RUNNING"
			str = new StringBuffer().append("sc query \"").append(str).append("\" | find \"RUNNING\"").toString();
			ArrayList cmdop = EgUtilities.createInstance().getExecOutputLines(str);
			String name = "";
			// The output is inspected only when the returned list has at least two elements. Its
			// first element is scanned as a list of lines.
			if(cmdop != null && cmdop.size()>=2) {
				ArrayList op = (ArrayList)cmdop.get(0);
				for(int t=0;t<op.size();t++){
					if(((String)op.get(t)).trim().indexOf("RUNNING")>=0){
						return true;
					}
				}
			}
		}
		return status;
	}
	
	
}
