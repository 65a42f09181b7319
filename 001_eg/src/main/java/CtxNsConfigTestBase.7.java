import com.citrix.netscaler.nitro.resource.config.audit.auditsyslogaction;
import com.citrix.netscaler.nitro.resource.config.audit.auditsyslogparams;
import com.citrix.netscaler.nitro.resource.config.audit.auditsyslogpolicy;
import com.citrix.netscaler.nitro.resource.config.authentication.authenticationvserver;
import com.citrix.netscaler.nitro.resource.config.basic.server;
import com.citrix.netscaler.nitro.resource.config.basic.service;
import com.citrix.netscaler.nitro.resource.config.basic.servicegroup;
import com.citrix.netscaler.nitro.resource.config.lb.lbmonitor;
import com.citrix.netscaler.nitro.resource.config.lb.lbvserver;
import com.citrix.netscaler.nitro.resource.config.network.route;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

// Keeps static lookup tables of NetScaler configuration entries, keyed by reporting name,
// and fills them from the Nitro service.
public class CtxNsConfigTestBase extends GenericTest {

	protected static Hashtable lbVirtualServersHash = new Hashtable();
	protected static Hashtable lbServicesHash = new Hashtable();
	protected static Hashtable lbServiceGroupsHash = new Hashtable();
	protected static Hashtable lbMonitorsHash = new Hashtable();
	protected static Hashtable lbServersHash = new Hashtable();
	
	
	protected static Hashtable authVServersHash = new Hashtable();
	

	protected static Hashtable networkRoutesHash = new Hashtable(); 
	protected static Hashtable auditSysLogParamHash = new Hashtable();
	protected static Hashtable auditSysLogPoliciesHash = new Hashtable();
	protected static Hashtable auditSysLogActionsHash = new Hashtable();
	
	/**
	 * Rebuilds the route table for this reportingName. Inner key is the network only, so two
	 * routes to the same network with different netmasks or gateways collide and the later one in
	 * the returned array wins.
	 */
	private void setNetworkRoutes(nitro_service remoteNsService){
		Hashtable networkRoutesHashObj = new Hashtable();

		try{
			route[] routes = route.get(remoteNsService);
			// An empty table is still stored so a lookup by reportingName finds an entry, not
			// null, when the device has no routes.
			if ((routes==null) || routes.length ==0) {
				networkRoutesHash.put(reportingName, networkRoutesHashObj);
				return;
			}
			
			for (route route : routes) {
				// Hashtable rejects null keys, so routes without a network are skipped instead of
				// throwing out of the loop.
				if (	  
						(route != null) 
						&& (route.get_network() != null)
				) {
					String network     =  route.get_network();
					String netmask 	   =  route.get_netmask();
					String gateway     =  route.get_gateway();
					Long   distance    =  route.get_distance();
					Long   weight      =  route.get_weight();
					Long   cost        =  route.get_cost();
					Long   vxLanId     =  route.get_td();
					String  ospf       =  this.getBooleanAsYesOrNo( route.get_ospf() ) ;    // returns yes or no
					String  rip        =  this.getBooleanAsYesOrNo( route.get_rip()) ;  
					String  bgp        =  this.getBooleanAsYesOrNo( route.get_bgp() ) ; 
					String  isis       =  this.getBooleanAsYesOrNo( route.get_isis() ) ;
					String msr         =  route.get_msr() ;
					
					
					// Layout: 0 netmask, 1 gateway, 2 distance, 3 weight, 4 cost, 5 td, 6-9
					// ospf/rip/bgp/isis as yes or no, 10 msr. Elements may be null; ArrayList
					// allows it.
					ArrayList alObj = new ArrayList();
					alObj.add(netmask);
					alObj.add(gateway);
					alObj.add(distance);
					alObj.add(weight);
					alObj.add(cost);
					alObj.add(vxLanId);
					alObj.add(ospf);
					alObj.add(rip);
					alObj.add(bgp);
					alObj.add(isis);
					alObj.add(msr);
					
					networkRoutesHashObj.put(network, alObj);
				}
			}
			
		
			// Stored only after the whole array is read; if an exception is thrown earlier, the
			// entry from a previous run for this reportingName is left unchanged.
			networkRoutesHash.put(reportingName, networkRoutesHashObj);
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}
	

	/**
	 * Unlike the other setters this stores a flat list, not a table, because the device returns a
	 * single params object.
	 */
	private void setAuditingSyslogParams(nitro_service remoteNsService){
		
		try{
			auditsyslogparams auditsyslogparamsObj = auditsyslogparams.get(remoteNsService);
			if ( auditsyslogparamsObj == null) {
				// An empty list stands for no params, so readers must check the size before
				// indexing.
				auditSysLogParamHash.put(reportingName, new ArrayList());
				return;
			}
			
			String serverip = 			auditsyslogparamsObj.get_serverip();
			Integer serverport = 		auditsyslogparamsObj.get_serverport();
			String dateformat =			auditsyslogparamsObj.get_dateformat();
			String[] loglevelArray = 	auditsyslogparamsObj.get_loglevel();
			String logfacility =  		auditsyslogparamsObj.get_logfacility();
			String tcp=			 		auditsyslogparamsObj.get_tcp();
			String acl =		 		auditsyslogparamsObj.get_acl();
			String timezone =	 		auditsyslogparamsObj.get_timezone();
			String userdefinedauditlog = auditsyslogparamsObj.get_userdefinedauditlog();
			String appflowexport = 		auditsyslogparamsObj.get_appflowexport();
			
			// Layout: 0 serverip, 1 serverport, 2 dateformat, 3 loglevel as a String array held as
			// one element, 4 logfacility, 5 tcp, 6 acl, 7 timezone, 8 userdefinedauditlog, 9
			// appflowexport. The action list puts loglevel before dateformat, so the two are not
			// interchangeable.
			ArrayList alObj = new ArrayList();
			alObj.add(serverip);
			alObj.add(serverport);
			alObj.add(dateformat);
			alObj.add(loglevelArray);
			alObj.add(logfacility);
			alObj.add(tcp);
			alObj.add(acl);
			alObj.add(timezone);
			alObj.add(userdefinedauditlog);
			alObj.add(appflowexport);
			
			
			auditSysLogParamHash.put(reportingName, alObj);
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}
	
	private void setAuditingSyslogPolicies(nitro_service remoteNsService){
		Hashtable auditAuditSysLogPoliciesHashObj = new Hashtable();
		try{
			auditsyslogpolicy[] auditsyslogpolicyArr = auditsyslogpolicy.get(remoteNsService);
			
			if ( (auditsyslogpolicyArr== null) || auditsyslogpolicyArr.length==0) {
				auditSysLogPoliciesHash.put(reportingName, auditAuditSysLogPoliciesHashObj);
				return;
			}
			
			for (auditsyslogpolicy auditsyslogpolicyObj :  auditsyslogpolicyArr) {
				
				// Nameless policies are skipped because a null key would make Hashtable throw.
				if ( 
						 (auditsyslogpolicyObj != null)
					 && (auditsyslogpolicyObj.get_name() != null)
				   ){
					String name   = auditsyslogpolicyObj.get_name();
					String rule   = auditsyslogpolicyObj.get_rule();
					String action = auditsyslogpolicyObj.get_action();
					
					// Layout: 0 rule, 1 action.
					ArrayList alObj = new ArrayList();
					alObj.add(rule);
					alObj.add(action);
					
					// A repeated policy name replaces the earlier entry.
					auditAuditSysLogPoliciesHashObj.put(name, alObj);
				}
			}
	
			auditSysLogPoliciesHash.put(reportingName, auditAuditSysLogPoliciesHashObj);
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}
	private void setAuditingSyslogActions(nitro_service remoteNsService){
		Hashtable auditSysLogActionHashObj = new Hashtable();
		
		try{
			auditsyslogaction[] auditsyslogactionArr = auditsyslogaction.get(remoteNsService);
			if ( (auditsyslogactionArr== null) || auditsyslogactionArr.length==0) {
				auditSysLogActionsHash.put(reportingName, auditSysLogActionHashObj);
				return;
			}
			
			for (auditsyslogaction auditsyslogactionObj :  auditsyslogactionArr) {
				
				// A null name would be rejected as a Hashtable key, so such actions are skipped.
				if (
						(auditsyslogactionObj != null)
					&& (auditsyslogactionObj.get_name() != null)
					
					){
					String name = auditsyslogactionObj.get_name();
					String serverip = auditsyslogactionObj.get_serverip();
					Integer serverport = auditsyslogactionObj.get_serverport();
					String[] loglevelArray = auditsyslogactionObj.get_loglevel();
					String dateformat = auditsyslogactionObj.get_dateformat();
					String logfacility = auditsyslogactionObj.get_logfacility();
					String timezone = auditsyslogactionObj.get_timezone();
					String tcp = auditsyslogactionObj.get_tcp();
					String acl = auditsyslogactionObj.get_acl();
					String userdefinedauditlog = auditsyslogactionObj.get_userdefinedauditlog();
					String appflowexport = auditsyslogactionObj.get_appflowexport();
					
					// Layout: 0 serverip, 1 serverport, 2 loglevel array, 3 dateformat, 4
					// logfacility, 5 timezone, 6 tcp, 7 acl, 8 userdefinedauditlog, 9
					// appflowexport.
					ArrayList alObj = new ArrayList();
					alObj.add(serverip);
					alObj.add(serverport);
					alObj.add(loglevelArray);
					alObj.add(dateformat);
					alObj.add(logfacility);
					alObj.add(timezone);
					alObj.add(tcp);
					alObj.add(acl);
					alObj.add(userdefinedauditlog);
					alObj.add(appflowexport);
					
					auditSysLogActionHashObj.put(name, alObj);
				}
			}
	
			auditSysLogActionsHash.put(reportingName, auditSysLogActionHashObj);
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}		
	}



	private void setAuthVirtualServer(nitro_service remoteNsService){
		Hashtable authVirtualServerHashObj = new Hashtable();
		
		try{
			authenticationvserver[] authenticationvserverArry =authenticationvserver.get(remoteNsService);
			if ((authenticationvserverArry==null)  || authenticationvserverArry.length==0){
				authVServersHash.put(reportingName, authVirtualServerHashObj);
				return;
			} 

			for (authenticationvserver authenticationvserverObj : authenticationvserverArry) {
				// Only a null name is skipped here; an empty name is kept, unlike the load
				// balancing setters.
				if (
						( authenticationvserverObj != null)
						&&(authenticationvserverObj.get_name() != null)
					) {
					String name=                      authenticationvserverObj.get_name();
					String ip=                        authenticationvserverObj.get_ip();
					String value =                      authenticationvserverObj.get_value();
					Integer port =                      authenticationvserverObj.get_port();
					String servicetype=                      authenticationvserverObj.get_servicetype();
					String type=                      authenticationvserverObj.get_type();
					String curstate=                      authenticationvserverObj.get_curstate();
					Integer status=                      authenticationvserverObj.get_status();
					String cachetype=                      authenticationvserverObj.get_cachetype();
					String redirect=                      authenticationvserverObj.get_redirect();
					String precedence=                      authenticationvserverObj.get_precedence();
					String redirecturl=                      authenticationvserverObj.get_redirecturl();
					String authentication =                      authenticationvserverObj.get_authentication();
					String authenticationdomain =                      authenticationvserverObj.get_authenticationdomain();
					String rule =                      authenticationvserverObj.get_rule();
					Object policies =                      null;   // not read; keeps its slot in the list
					String policy =                      authenticationvserverObj.get_policy();
					Long weight =                      authenticationvserverObj.get_weight();
					String cachevserver =                      authenticationvserverObj.get_cachevserver();
					String backupvserver =                      authenticationvserverObj.get_backupvserver();
					Long clttimeout =                      authenticationvserverObj.get_clttimeout();
					String somethod =                      authenticationvserverObj.get_somethod();
					Long sothreshold =                      authenticationvserverObj.get_sothreshold();
					String sopersistence =                      authenticationvserverObj.get_sopersistence();
					Long sopersistencetimeout =                      authenticationvserverObj.get_sopersistencetimeout();
					Long priority =                      authenticationvserverObj.get_priority();
					String downstateflush =                      authenticationvserverObj.get_downstateflush();
					String disableprimaryondown =                      authenticationvserverObj.get_disableprimaryondown();
					String listenpolicy =                      authenticationvserverObj.get_listenpolicy();
					Long listenpriority =                      authenticationvserverObj.get_listenpriority();
					String tcpprofilename =                      authenticationvserverObj.get_tcpprofilename();
					String httpprofilename =                      authenticationvserverObj.get_httpprofilename();
					String comment =                      authenticationvserverObj.get_comment();
					String appflowlog =                      authenticationvserverObj.get_appflowlog();
					Long vstype =                      authenticationvserverObj.get_vstype();
					String ngname =                      authenticationvserverObj.get_ngname();
					Long maxloginattempts =                      authenticationvserverObj.get_maxloginattempts();
					Long failedlogintimeout =                      authenticationvserverObj.get_failedlogintimeout();
					Boolean secondary =                      authenticationvserverObj.get_secondary();
					Boolean groupextraction =                      authenticationvserverObj.get_groupextraction();

					// Positions 0 to 38 follow the declaration order above, name excluded; index
					// 14 is always null, and secondary and groupextraction at 37 and 38 are
					// Booleans, not yes or no strings.
					ArrayList alObj = new ArrayList();
					alObj.add(ip);
					alObj.add(value);
					alObj.add(port);
					alObj.add(servicetype);
					alObj.add(type);
					alObj.add(curstate);
					alObj.add(status);
					alObj.add(cachetype);
					alObj.add(redirect);
					alObj.add(precedence);
					alObj.add(redirecturl);
					alObj.add(authentication);
					alObj.add(authenticationdomain);
					alObj.add(rule);
					alObj.add(policies);
					alObj.add(policy);
					alObj.add(weight);
					alObj.add(cachevserver);
					alObj.add(backupvserver);
					alObj.add(clttimeout);
					alObj.add(somethod);
					alObj.add(sothreshold);
					alObj.add(sopersistence);
					alObj.add(sopersistencetimeout);
					alObj.add(priority);
					alObj.add(downstateflush);
					alObj.add(disableprimaryondown);
					alObj.add(listenpolicy);
					alObj.add(listenpriority);
					alObj.add(tcpprofilename);
					alObj.add(httpprofilename);
					alObj.add(comment);
					alObj.add(appflowlog);
					alObj.add(vstype);
					alObj.add(ngname);
					alObj.add(maxloginattempts);
					alObj.add(failedlogintimeout);
					alObj.add(secondary);
					alObj.add(groupextraction);
					
					authVirtualServerHashObj.put(name, alObj);
					
				}
			}
			// Written only when the whole loop finishes, so a failure keeps the earlier entry for
			// this reportingName.
			authVServersHash.put(reportingName, authVirtualServerHashObj);
			
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}
		
	
	private void setLBVirtualServers(nitro_service nsObj){
	
		Hashtable LBVServerHashObj = new Hashtable();
		
		try {
			lbvserver[] list = lbvserver.get(nsObj);
			
			if ((list==null) || list.length==0) {
				lbVirtualServersHash.put(this.reportingName,	LBVServerHashObj); 
				return;
			}
				
			for (lbvserver obj : list ) {	
				// Both null and empty names are skipped; an empty string would otherwise become a
				// valid but meaningless key.
				if (	
						 (obj != null)
					  && (obj.get_name() !=null)
					  && (obj.get_name()).length() != 0
					  
					) {
						String name 	 	=  obj.get_name();
						String servicetype 	=  obj.get_servicetype();
						String ipv46 		=  obj.get_ipv46();
						String ippattern 	=  obj.get_ippattern();
						String ipmask 		=  obj.get_ipmask();
						Integer port 		=  obj.get_port();
						Long vxLanId 		=  obj.get_td();
						Long range 			=  obj.get_range();
						String m  			=  obj.get_m();
						String curState 	=  obj.get_curstate();
						String effectivestate  = obj.get_effectivestate();
						String rhistate 	=  obj.get_rhistate();
						String appflowlog 	=  obj.get_appflowlog();
						Long listenpriority =  obj.get_listenpriority();
						String listenpolicy  = obj.get_listenpolicy();
						String lbmethod 	=  obj.get_lbmethod();
						String persistenceType = obj.get_persistencetype(); 
						Long health 		=  obj.get_health();
						
						// Name is the key, so index 0 is servicetype and 1 is ipv46; the number
						// comments that follow count from 1 and sit one above the real index.
						ArrayList alObj = new ArrayList();
						alObj.add(servicetype);
						alObj.add(ipv46);
						alObj.add(ippattern);		// 3
						alObj.add(ipmask);			// 4
						alObj.add(port);			// 5
						alObj.add(vxLanId);			// 6
						alObj.add(range);			// 7
						alObj.add(m);				// 8
						alObj.add(curState);		// 9
						alObj.add(effectivestate);	// 10
						alObj.add(rhistate);		// 11
						alObj.add(appflowlog);		// 12
						alObj.add(listenpriority);	// 13
						alObj.add(listenpolicy);	// 14
						alObj.add(lbmethod);		// 15
						alObj.add(persistenceType);	// 16
						alObj.add(health);			// 17
						
						
						
						// A repeated name overwrites the earlier entry; the last one in the
						// returned array wins.
						LBVServerHashObj.put(name, alObj);
				
					}	
				}
	
			lbVirtualServersHash.put(this.reportingName,	LBVServerHashObj); 
		
	
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
}
		
	
	private void setLBServices(nitro_service nsObj){
		Hashtable LBServiceHashObj = new Hashtable();
		
		try{
			service[] servicesList = service.get(nsObj);
			if ((servicesList==null) ||servicesList.length==0){
				lbServicesHash.put(this.reportingName,	LBServiceHashObj);
				return;
			} 
			
			for (service newService : servicesList) {
					if (	
							  	(newService != null)
							&&  (newService.get_name() != null) 
							&& (newService.get_name()).length() != 0
							) {

						String ipAddress 		= newService.get_ipaddress(); // 0
						String servicestate 	= newService.get_svrstate();
						String servicetype 		= newService.get_servicetype();
						Integer serviceport  	= newService.get_port();
						Long serviceVxlanId 	= newService.get_td();
						Long hashId			    = newService.get_hashid();
						Long serverId		    = newService.get_serverid();
						String cacheType 		= newService.get_cachetype();
						String cacheable 		= newService.get_cacheable();
						String dupState 		= newService.get_dup_state();
						String healthMonitor 	= newService.get_healthmonitor();
						String appflowlog 		= newService.get_appflowlog();
						Integer numofconns 		= newService.get_numofconnections();
						Object csobj			= null; // not read; keeps its slot in the list
						Long maxClient 			= newService.get_maxclient();
						Long  maxReq 			= newService.get_maxreq();
						
						String name = newService.get_name();
						
						// Layout: 0 ipaddress through 12 numofconnections as added, 13 always
						// null, 14 maxclient, 15 maxreq.
						ArrayList alObj = new ArrayList();
						alObj.add(ipAddress);
						alObj.add(servicestate);
						alObj.add(servicetype);
						alObj.add(serviceport);
						alObj.add(serviceVxlanId);
						alObj.add(hashId);
						alObj.add(serverId);
						alObj.add(cacheType);
						alObj.add(cacheable);
						alObj.add(dupState);
						alObj.add(healthMonitor);
						alObj.add(appflowlog);
						alObj.add(numofconns);
						alObj.add(csobj);
						alObj.add(maxClient);
						alObj.add(maxReq);
						
						LBServiceHashObj.put(name, alObj);
				
					}
			}
			
			
			lbServicesHash.put(this.reportingName,	LBServiceHashObj); 

		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}
	
	private void setLBServiceGroups(nitro_service nsObj){
		Hashtable LBServiceGrpHashObj = new Hashtable();
		
		try{
			servicegroup[] servicegroupsList = servicegroup.get(nsObj);
		
			if ( (servicegroupsList==null) || servicegroupsList.length==0){
				lbServiceGroupsHash.put(this.reportingName,	LBServiceGrpHashObj); 
				return;
			} 
			
			for (servicegroup grp : servicegroupsList) {
				if (	
					(grp != null)
				&&  (grp.get_servicegroupname() != null) 
				&&  grp.get_servicegroupname().length() != 0
				) {
	
					String name = grp.get_servicegroupname();
					String type = grp.get_servicetype();
					Long vxlanId = grp.get_td();
					String cacheType = grp.get_cachetype();
					String appflowlog = grp.get_appflowlog();
					String cacheable = grp.get_cacheable();
					String state = grp.get_state();
					String effectivestate = grp.get_servicegroupeffectivestate();
					Long maxclient = grp.get_maxclient();
					Long maxreq    = grp.get_maxreq();
					Long maxbandwidth = grp.get_maxbandwidth();
					String healthMonitor = grp.get_healthmonitor();
					String appflowLog =grp.get_appflowlog();
					Object cs  =  null; // not read; keeps its slot in the list
					Integer conns = grp.get_numofconnections();
					
					
					// The number comments here start at 2 for cacheType and match real indexes.
					// appflowlog is read twice and sits at both 3 and 11; index 12 is always null.
					ArrayList alObj = new ArrayList();
					alObj.add(type);
					alObj.add(vxlanId);
					alObj.add(cacheType);			// 2
					alObj.add(appflowlog);		// 3
					alObj.add(cacheable);		// 4
					alObj.add(state);			// 5
					alObj.add(effectivestate);	// 6
					alObj.add(maxclient);		// 7
					alObj.add(maxreq);			// 8
					alObj.add(maxbandwidth);	// 9
					alObj.add(healthMonitor);	// 10
					alObj.add(appflowLog);		// 11
					alObj.add(cs);				// 12
					alObj.add(conns);			// 13
					
					
					LBServiceGrpHashObj.put(name, alObj);
						
				}
			
			}

			lbServiceGroupsHash.put(this.reportingName,	LBServiceGrpHashObj); 
		
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}		
	}
	
	private void setLBMonitors(nitro_service nsObj){
		Hashtable LBMonitorHash = new Hashtable();
		
		try{
			lbmonitor[] monitorsList = lbmonitor.get(nsObj);
			
			if ((monitorsList==null)  || monitorsList.length==0){
				lbMonitorsHash.put(this.reportingName,	LBMonitorHash); 
				return;
			}
		
		// Monitors without a name or with an empty name are skipped so each key is a usable name.
		for (lbmonitor monitor : monitorsList) {
		   if (	
					(monitor != null)
				&&  (monitor.get_monitorname() != null)
				&& monitor.get_monitorname().length() != 0
			) {
				
				
					String monitorname = monitor.get_monitorname();
					String state = monitor.get_state();
					String type = monitor.get_type();
					Integer interval = monitor.get_interval();
					String destip = monitor.get_destip();
					Integer resptimeout = monitor.get_resptimeout();
					Integer destport = monitor.get_destport();
					Integer downtime = monitor.get_downtime();
					// not read; keep their slots in the list
					Object  lasResponse =  null;
					Object lastResponseTime = null;
					Integer dynamicresponsetimeout = monitor.get_dynamicresponsetimeout();
					Long deviation = monitor.get_deviation();
					Integer dynamicInterval = monitor.get_dynamicinterval();
					Integer retries = monitor.get_retries();
					Long  respTimeOut = monitor.get_resptimeoutthresh(); 
					Integer maxretries = monitor.get_alertretries();  
					String action = monitor.get_action();	
					Integer  successRetries = monitor.get_successretries();
					Integer failureRetries = monitor.get_failureretries();
					String netProfile = monitor.get_netprofile();
					String tos = monitor.get_tos();
					Long  tosId = monitor.get_tosid();
					String secure = monitor.get_secure();
					String transparent = monitor.get_transparent();
					String reverse = monitor.get_reverse();
					String lrtm = monitor.get_lrtm();
					String ipTunnel = monitor.get_iptunnel();
					
					// Add order differs from read order: reverse is at 21, transparent at 22, lrtm
					// at 23, secure at 24 and iptunnel at 25. Indexes 7 and 8 are always null.
					// Readers index by these positions, so do not reorder to match the
					// declarations.
					ArrayList alObj = new ArrayList();
					alObj.add(state);
					alObj.add(type);
					alObj.add(interval);
					alObj.add(destip);
					alObj.add(resptimeout);
					alObj.add(destport);
					alObj.add(downtime);
					alObj.add(lasResponse);
					alObj.add(lastResponseTime);
					alObj.add(dynamicresponsetimeout);
					alObj.add(deviation);
					alObj.add(dynamicInterval);
					alObj.add(retries);
					alObj.add(respTimeOut);
					// alertretries is stored in the slot named maxretries, at index 14.
					alObj.add(maxretries);
					alObj.add(action);
					alObj.add(successRetries);
					alObj.add(failureRetries);
					alObj.add(netProfile);
					alObj.add(tos);
					alObj.add(tosId);
					alObj.add(reverse);
					alObj.add(transparent);
					alObj.add(lrtm);
					alObj.add(secure);
					alObj.add(ipTunnel);
					
					LBMonitorHash.put(monitorname, alObj);
			
				}
		}
		
	
		lbMonitorsHash.put(this.reportingName,	LBMonitorHash); 

	
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
}

	/**
	 * Server layout: 0 ipaddress, 1 state, 2 td.
	 */
	private void setLBServers(nitro_service nsObj){ 
		Hashtable LBServerHashObj = new Hashtable();

		try{
		
		server[] serversarray = server.get(nsObj);
		
		// An empty table is stored so callers see no servers rather than a missing key.
		if ((serversarray==null) || serversarray.length==0 ){
			lbServersHash.put(this.reportingName,	LBServerHashObj); 
			return;
		} 
		
		for (server svr : serversarray) {
			if (

					(svr != null)
    		&&  (svr.get_name() != null)
			&& (svr.get_name()).length() != 0			
				
				) {
				
				String name = svr.get_name();
				String ipAddress = svr.get_ipaddress();
				String state = svr.get_state();
				Long vxLanId = svr.get_td();
				
				ArrayList alObj = new ArrayList();
				alObj.add(ipAddress);
				alObj.add(state);
				alObj.add(vxLanId);
				
				LBServerHashObj.put(name, alObj);
					
				}
			}
		
		// Put only after the loop finishes; an exception leaves the previous table for this
		// reportingName in place.
		lbServersHash.put(this.reportingName,	LBServerHashObj); 
	
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );	
			e.printStackTrace();
		}
	}
	
}
