import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsConfigTestBase extends GenericTest{
	
	/**
	 * Each table maps a reportingName to a Hashtable of object name to a positional ArrayList of
	 * fields. These are static, so all instances share them; Hashtable methods are synchronized
	 * one call at a time.
	 */
	protected static  Hashtable authRadiusServersHash = new Hashtable();
	protected static  Hashtable authLdapPoliciesHash = new Hashtable();
	protected static  Hashtable authLdapServersHash = new Hashtable();
	protected static  Hashtable authTacacsPoliciesHash = new Hashtable();
	protected static  Hashtable authTacacsServersHash = new Hashtable();

	/**************** **************** ****************
	 *
	 * SNMP APIs
	 *
	 **************** **************** ****************/

	
	protected static  Hashtable snmpCommunityHash = new Hashtable();
	/**
	 * Keyed by reportingName; the inner table is keyed by the trap's td rendered as a string.
	 */
	protected static  Hashtable snmpTrapsHash = new Hashtable();
	/**
	 * Keyed by reportingName; the inner table is keyed by the manager's ipaddress, or by ip when
	 * ipaddress is null.
	 */
	protected static  Hashtable snmpManagersHash = new Hashtable();
    protected static  Hashtable snmpAlarmsHash = new Hashtable();
    protected static  Hashtable snmpViewsHash = new Hashtable();
    protected static  Hashtable snmpGroupsHash = new Hashtable();
    protected static  Hashtable snmpUsersHash = new Hashtable();
	
    
	/**************** **************** ****************
	 *
	 * AppFlow APIs
	 *
	 **************** **************** ****************/

    protected static  Hashtable appFlowCollectorsHash = new Hashtable();
    protected static  Hashtable appFlowPoliciesHash = new Hashtable();    

	

	/**************** **************** ****************
	 *
	 * Authentication APIs
	 *
	 **************** **************** ****************/
    
	private void setAuthRadiusServers(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiusaction[] servers = com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiusaction
			.get(client);

			// An empty table is stored when the appliance returns nothing, so readers can tell
			// "fetched, none configured" apart from "never fetched" (no entry at all).
			if(servers == null || servers.length == 0) {
				authRadiusServersHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable serversHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiusaction server : servers) {
				if(server != null) {
					String name = null;

					name = server.get_name();
					
					if(name != null) {
						String servername = server.get_servername();
						String serverip = server.get_serverip();
						Integer serverport = server.get_serverport();
						Long authtimeout = server.get_authtimeout();
						String callingstationid = server.get_callingstationid();
						String radnasid = server.get_radnasid();
						String radnasip = server.get_radnasip();
						Long radvendorid = server.get_radvendorid();
						String radgroupsprefix = server.get_radgroupsprefix();
						Long radattributetype = server.get_radattributetype();
						String radgroupseparator = server.get_radgroupseparator();
						Long ipvendorid = server.get_ipvendorid();
						Long ipattributetype = server.get_ipattributetype();
						Long pwdvendorid = server.get_pwdvendorid();
						Long pwdattributetype = server.get_pwdattributetype();
						String passencoding = server.get_passencoding();
						String accounting = server.get_accounting();
						String defaultauthenticationgroup = server.get_defaultauthenticationgroup();
						
						// The list is positional: readers find each field by index, so the order
						// of the adds below must match what they expect. Null fields are stored as
						// null, which ArrayList accepts.
						ArrayList list = new ArrayList();
						
						list.add(servername);
						list.add(serverip);
						list.add(serverport);
						list.add(authtimeout);
						list.add(callingstationid);
						list.add(radnasid);
						list.add(radnasip);
						list.add(radvendorid);
						list.add(radgroupsprefix);
						list.add(radattributetype);
						list.add(radgroupseparator);
						list.add(ipvendorid);
						list.add(ipattributetype);
						list.add(pwdvendorid);
						list.add(pwdattributetype);
						list.add(passencoding);
						list.add(accounting);
						list.add(defaultauthenticationgroup);
						
						serversHash.put(name, list);

					}

				}

			}
			// The per-appliance table replaces any earlier entry for the same reportingName, so
			// every call holds a fresh snapshot rather than a merge. Hashtable rejects null keys,
			// so a null reportingName makes this put throw.
			authRadiusServersHash.put(reportingName, serversHash);

		} catch (Exception e) {
			;

		}

	}

	
	/**
	 * Stores the reqaction and rule of each LDAP policy, in that order, under the policy name.
	 */
	private void setAuthLdapPolicy(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.authentication.authenticationldappolicy[] policies = com.citrix.netscaler.nitro.resource.config.authentication.authenticationldappolicy
			.get(client);

			if(policies == null || policies.length == 0) {
				authLdapPoliciesHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable authLdapPoliciesHashOfTestBed = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.authentication.authenticationldappolicy policy : policies) {
				if(policy != null) {
					String name = null;

					name = policy.get_name();
					
					if(name != null) {
						String reqaction = policy.get_reqaction();
						String rule = policy.get_rule();

						ArrayList list = new ArrayList();
						
						list.add(reqaction);
						list.add(rule);
						
						authLdapPoliciesHashOfTestBed.put(name, list);

					}

				}

			}
			authLdapPoliciesHash.put(reportingName, authLdapPoliciesHashOfTestBed);

		} catch (Exception e) {
			;

		}

	}


	/**
	 * Stores twenty-one positional fields per LDAP action name. The referraldnslookup slot is
	 * always null.
	 */
	private void setAuthLdapServers(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.authentication.authenticationldapaction[] servers = com.citrix.netscaler.nitro.resource.config.authentication.authenticationldapaction
			.get(client);

			if(servers == null || servers.length == 0) {
				authLdapServersHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable serversHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.authentication.authenticationldapaction server : servers) {
				if(server != null) {
					String name = null;

					name = server.get_name();
					
					if(name != null) {
						String servername = server.get_servername();
						String serverip = server.get_serverip();
						String sectype = server.get_sectype();
						Integer serverport = server.get_serverport();
						String svrtype = server.get_svrtype();
						Long authtimeout = server.get_authtimeout();
						String authentication = server.get_authentication();
						String ldapbase = server.get_ldapbase();
						String ldapbinddn = server.get_ldapbinddn();
						String ldaploginname = server.get_ldaploginname();
						String searchfilter = server.get_searchfilter();
						String groupattrname = server.get_groupattrname();
						String subattributename = server.get_subattributename();
						String ssonameattribute = server.get_ssonameattribute();
						String defaultauthenticationgroup = server
						.get_defaultauthenticationgroup();
						String requireuser = server.get_requireuser();
						String followreferrals = server.get_followreferrals();
						Long maxldapreferrals = server.get_maxldapreferrals();
						// This slot is always null but stays in the list so the positions of
						// validateservercert and ldaphostname do not shift; readers of this list
						// depend on the index of each field.
						Long referraldnslookup = null;
						String validateservercert = server.get_validateservercert();
						String ldaphostname = server.get_ldaphostname();
						
						ArrayList list = new ArrayList();
						
						list.add(servername);
						list.add(serverip);
						list.add(sectype);
						list.add(serverport);
						list.add(svrtype);
						list.add(authtimeout);
						list.add(authentication);
						list.add(ldapbase);
						list.add(ldapbinddn);
						list.add(ldaploginname);
						list.add(searchfilter);
						list.add(groupattrname);
						list.add(subattributename);
						list.add(ssonameattribute);
						list.add(defaultauthenticationgroup);
						list.add(requireuser);
						list.add(followreferrals);
						list.add(maxldapreferrals);
						list.add(referraldnslookup);
						list.add(validateservercert);
						list.add(ldaphostname);
						
						serversHash.put(name, list);

					}

				}

			}
			authLdapServersHash.put(reportingName, serversHash);
			

		} catch (Exception e) {
			;

		}

	}

	
	/**
	 * Stores the reqaction and rule of each TACACS policy, in that order, under the policy name.
	 */
	private void setAuthTacacsPolicy(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacspolicy[] policies = com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacspolicy
			.get(client);

			if(policies == null || policies.length == 0) {
				authTacacsPoliciesHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable authTacacsPoliciesHashOfTestBed = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacspolicy policy : policies) {
				if(policy != null) {
					String name = null;

					name = policy.get_name();
					
					if(name != null) {
						String reqaction = policy.get_reqaction();
						String rule = policy.get_rule();

						ArrayList list = new ArrayList();
						
						list.add(reqaction);
						list.add(rule);
						
						authTacacsPoliciesHashOfTestBed.put(name, list);

					}

				}

			}
			authTacacsPoliciesHash.put(reportingName, authTacacsPoliciesHashOfTestBed);

		} catch (Exception e) {
			;

		}

	}


	/**
	 * Stores six positional fields per TACACS action name, beginning with serverip.
	 */
	private void setAuthTacacsServers(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacsaction[] servers = com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacsaction
			.get(client);

			if(servers == null || servers.length == 0) {
				authTacacsServersHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable serversHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacsaction server : servers) {
				if(server != null) {
					String name = null;

					name = server.get_name();
					
					if(name != null) {
						String serverip = server.get_serverip();
						Integer serverport = server.get_serverport();
						Long authtimeout = server.get_authtimeout();
						String authorization = server.get_authorization();
						String accounting = server.get_accounting();
						String defaultauthenticationgroup = server.get_defaultauthenticationgroup();
						
						ArrayList list = new ArrayList();
						
						list.add(serverip);
						list.add(serverport);
						list.add(authtimeout);
						list.add(authorization);
						list.add(accounting);
						list.add(defaultauthenticationgroup);
						
						serversHash.put(name, list);

					}

				}

			}
			authTacacsServersHash.put(reportingName, serversHash);

		} catch (Exception e) {
			;

		}

	}
	

	
	/**************** **************** ****************
	 *
	 * SNMP APIs
	 *
	 **************** **************** ****************/
	
	private void setSnmpCommunity(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmpcommunity[] communityArray = com.citrix.netscaler.nitro.resource.config.snmp.snmpcommunity.get(client);

			if(communityArray == null || communityArray.length == 0) {
				snmpCommunityHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable communityHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmpcommunity community : communityArray) {
				if(community != null) {
					String communityname = null;

					communityname = community.get_communityname();
					
					// The permissions value may be null; it is stored as a null element rather
					// than skipping the community.
					if(communityname != null) {
						String permissions = null;

						permissions = community.get_permissions();
						
						
						ArrayList list = new ArrayList();
						
						list.add(permissions);
						
						communityHash.put(communityname, list);

					}

				}

			}
			snmpCommunityHash.put(reportingName, communityHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

	/**
	 * Stores seven positional fields per trap, keyed by td. Only traps with a positive td are
	 * kept.
	 */
	private void setSnmpTraps(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmptrap[] trapArray = com.citrix.netscaler.nitro.resource.config.snmp.snmptrap.get(client);

			if(trapArray == null || trapArray.length == 0) {
				snmpTrapsHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable trapsHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmptrap trap : trapArray) {
				if(trap != null) {
					Long td = trap.get_td();
					
					// Unboxing happens only after the null check, so a trap with no td is skipped
					// rather than raising an exception.
					if(td != null && td > 0) {
						// Trap entries are keyed by the decimal text of td, so td 5 gives the key
						// "5". Traps with a null td or a td of 0 or less are skipped, and traps
						// sharing a td overwrite each other, with the later one in the array kept.
						String key = new StringBuffer().append(td.longValue()).append("").toString(); 
						String trapclass = null;

						trapclass = trap.get_trapclass();
						
						String version = trap.get_version();

						String trapdestination = trap.get_trapdestination();

						Integer destport = trap.get_destport();

						String srcip = trap.get_srcip();

						String severity = trap.get_severity();

						String communityname = trap.get_communityname();
						
						
						ArrayList list = new ArrayList();
						
						list.add(trapclass);
						list.add(version);
						list.add(trapdestination);
						list.add(destport);
						list.add(srcip);
						list.add(severity);
						list.add(communityname);
						
						trapsHash.put(key, list);

					}

				}

			}
			snmpTrapsHash.put(reportingName, trapsHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

	/**
	 * Stores netmask, domainresolveretry and domain for each manager.
	 */
	private void setSnmpManagers(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmpmanager[] managerArray = com.citrix.netscaler.nitro.resource.config.snmp.snmpmanager.get(client);

			if(managerArray == null || managerArray.length == 0) {
				snmpManagersHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable managersHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmpmanager manager : managerArray) {
				if(manager != null) {
					String key = null;

					// The manager key is the ipaddress value when present and the ip value
					// otherwise. A manager with neither is left out, and two managers resolving to
					// the same key keep only the later one.
					key = manager.get_ipaddress();
					
					if(key == null) {
						key = manager.get_ip();
					}
					
					if(key != null) {
						String netmask = null;

						netmask = manager.get_netmask();
						
						Integer domainresolveretry = manager.get_domainresolveretry();
						
						String domain = manager.get_domain();

						ArrayList list = new ArrayList();
						
						list.add(netmask);
						list.add(domainresolveretry);
						list.add(domain);
						
						managersHash.put(key, list);

					}

				}

			}
			snmpManagersHash.put(reportingName, managersHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

	
	/**
	 * Stores thresholdvalue, normalvalue, severity, logging and state for each alarm, keyed by
	 * trap name.
	 */
	private void setSnmpAlarms(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmpalarm[] alarmArray = com.citrix.netscaler.nitro.resource.config.snmp.snmpalarm.get(client);

			if(alarmArray == null || alarmArray.length == 0) {
				snmpAlarmsHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable alarmsHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmpalarm alarm : alarmArray) {
				if(alarm != null) {
					String trapname = null;

					trapname = alarm.get_trapname();
					
					if(trapname != null) {
						Long thresholdvalue = alarm.get_thresholdvalue();

						Long normalvalue = alarm.get_normalvalue();

						String severity = alarm.get_severity();

						String logging = alarm.get_logging();

						String state = alarm.get_state();
						
						
						ArrayList list = new ArrayList();
						
						list.add(thresholdvalue);
						list.add(normalvalue);
						list.add(severity);
						list.add(logging);
						list.add(state);
						
						alarmsHash.put(trapname, list);

					}

				}

			}
			snmpAlarmsHash.put(reportingName, alarmsHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

	
	/**
	 * Stores subtree, type, storagetype and status for each view, keyed by view name.
	 */
	private void setSnmpViews(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmpview[] viewArray = com.citrix.netscaler.nitro.resource.config.snmp.snmpview.get(client);

			if(viewArray == null || viewArray.length == 0) {
				snmpViewsHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable viewsHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmpview view : viewArray) {
				if(view != null) {
					String name = null;

					name = view.get_name();
					
					if(name != null) {
						String subtree = view.get_subtree();

						String type = view.get_type();

						String storagetype = view.get_storagetype();

						String status = view.get_status();
												
						ArrayList list = new ArrayList();
						
						list.add(subtree);
						list.add(type);
						list.add(storagetype);
						list.add(status);
						
						viewsHash.put(name, list);

					}

				}

			}
			snmpViewsHash.put(reportingName, viewsHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}


	/**
	 * Stores securitylevel, readviewname, storagetype and status for each group, keyed by group
	 * name.
	 */
	private void setSnmpGroups(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmpgroup[] groupArray = com.citrix.netscaler.nitro.resource.config.snmp.snmpgroup.get(client);

			if(groupArray == null || groupArray.length == 0) {
				snmpGroupsHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable groupsHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmpgroup group : groupArray) {
				if(group != null) {
					String name = null;

					name = group.get_name();
					
					if(name != null) {
						String securitylevel = group.get_securitylevel();

						String readviewname = group.get_readviewname();

						String storagetype = group.get_storagetype();

						String status = group.get_status();
												
						ArrayList list = new ArrayList();
						
						list.add(securitylevel);
						list.add(readviewname);
						list.add(storagetype);
						list.add(status);
						
						groupsHash.put(name, list);

					}

				}

			}
			snmpGroupsHash.put(reportingName, groupsHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}


	/**
	 * Stores group, authtype, privtype, engineid, storagetype and status for each user, keyed by
	 * user name.
	 */
	private void setSnmpUsers(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.snmp.snmpuser[] userArray = com.citrix.netscaler.nitro.resource.config.snmp.snmpuser.get(client);

			if(userArray == null || userArray.length == 0) {
				snmpUsersHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable usersHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.snmp.snmpuser user : userArray) {
				if(user != null) {
					String name = null;

					name = user.get_name();
					
					if(name != null) {
						String group = user.get_group();

						String authtype = user.get_authtype();

						String privtype = user.get_privtype();
						
						String engineid = user.get_engineid();
						
						String storagetype = user.get_storagetype();

						String status = user.get_status();
												
						ArrayList list = new ArrayList();
						
						list.add(group);
						list.add(authtype);
						list.add(privtype);
						list.add(engineid);
						list.add(storagetype);
						list.add(status);
						
						usersHash.put(name, list);

					}

				}

			}
			snmpUsersHash.put(reportingName, usersHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}


	/**************** **************** ****************
	 *
	 * AppFlow APIs
	 *
	 **************** **************** ****************/

	private void setAppFlowCollectors(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.appflow.appflowcollector[] collectorArray = com.citrix.netscaler.nitro.resource.config.appflow.appflowcollector.get(client);

			if(collectorArray == null || collectorArray.length == 0) {
				appFlowCollectorsHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable collectorsHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.appflow.appflowcollector collector : collectorArray) {
				if(collector != null) {
					String name = null;

					name = collector.get_name();
					
					if(name != null) {
						String ipaddress = collector.get_ipaddress();
						
						Integer port = collector.get_port();

						String netprofile = collector.get_netprofile();
												
						ArrayList list = new ArrayList();
						
						list.add(ipaddress);
						list.add(port);
						list.add(netprofile);
						
						collectorsHash.put(name, list);

					}

				}

			}
			appFlowCollectorsHash.put(reportingName, collectorsHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

	
	/**
	 * Stores rule, action and a null hits slot for each policy, keyed by policy name.
	 */
	private void setAppFlowPolicies(nitro_service client) {

		try {
			com.citrix.netscaler.nitro.resource.config.appflow.appflowpolicy[] policiesArray = com.citrix.netscaler.nitro.resource.config.appflow.appflowpolicy.get(client);

			if(policiesArray == null || policiesArray.length == 0) {
				appFlowPoliciesHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable policiesHash = new Hashtable();
			
			for(com.citrix.netscaler.nitro.resource.config.appflow.appflowpolicy policy : policiesArray) {
				if(policy != null) {
					String name = null;

					name = policy.get_name();
					
					if(name != null) {
						String rule = policy.get_rule();

						String action = policy.get_action();

						// The hits slot is always null, but it keeps the list at three entries so
						// readers can index rule, action and hits by position.
						Long hits = null ;
												
						ArrayList list = new ArrayList();
						
						list.add(rule);
						list.add(action);
						list.add(hits);
						
						policiesHash.put(name, list);

					}

				}

			}
			appFlowPoliciesHash.put(reportingName, policiesHash);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

}
