import com.citrix.netscaler.nitro.resource.config.cr.crpolicy;
import com.citrix.netscaler.nitro.resource.config.cr.crvserver;
import com.citrix.netscaler.nitro.resource.config.cs.csaction;
import com.citrix.netscaler.nitro.resource.config.cs.cspolicy;
import com.citrix.netscaler.nitro.resource.config.cs.cspolicylabel;
import com.citrix.netscaler.nitro.resource.config.cs.csvserver;
import com.citrix.netscaler.nitro.resource.config.dns.dnsaaaarec;
import com.citrix.netscaler.nitro.resource.config.dns.dnsaddrec;
import com.citrix.netscaler.nitro.resource.config.dns.dnscnamerec;
import com.citrix.netscaler.nitro.resource.config.dns.dnsmxrec;
import com.citrix.netscaler.nitro.resource.config.dns.dnsnameserver;
import com.citrix.netscaler.nitro.resource.config.dns.dnsnsrec;
import com.citrix.netscaler.nitro.resource.config.dns.dnssoarec;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbparameter;
import com.citrix.netscaler.nitro.resource.config.lb.lbgroup;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base class for the config change tests.
 */
public class CtxNsConfigTestBase extends GenericTest {

	/**
	 * Map holding Persistency groups. Structure:
	 * reporting name - map
	 * 	  key = LB Persistency Group Name - value:array list of fields- 0th - New Name,
	 *    1st - Persistence type, 2nd - timeout, 3rd - Persistency Backup, 4th - Persistency Backup Timeout.
	 */
	protected static Hashtable lbPersistencyGroupsHash = new Hashtable();
	
	/**
	 * Map holding Content Switching Virtual Servers. Structure:
	 * reporting name - map
	 * 	  key = CS VServer Name- value:array list of fields- 0th - Service Type, 
	 *    1st - TargetLBVServer (always null),2nd - IP,3rd - IP Pattern,4th - IP Mask,
	 *    5th - Port, 6th - State,7th - RHI State,8th - TD, 9th - Range,
	 *    10th - listenPriority,11th - Listen Policy, 12th - APPFLOW LOG.
	 */
	protected static Hashtable csVirtualServersHash = new Hashtable();
	
	/**
	 * Map holding CS Policy Labels. Structure:
	 * reporting name - map
	 * 	  key = CS Policy Label Name - value:array list of fields- 0th - LabelType. 
	 */
	protected static Hashtable csPolicyLabelsHash = new Hashtable();
	
	/**
	 * Map holding CS Policies. Structure:
	 * reporting name - map
	 * 	  key = CS Policy - value:array list of fields- 0th - Action, 
	 *    1st - logaction,2nd - url,3rd - rule,4th - domain.
	 */
	protected static Hashtable csPoliciesHash = new Hashtable();
	
	/**
	 * Map holding CS Actions. Structure:
	 * reporting name - map
	 * 	  key = CS Action Name - value:array list of fields- 0th - TargetVserverExpr, 
	 *    1st - TargetLBVserver.
	 */
	protected static Hashtable csActionsHash = new Hashtable();
	
	/**
	 * Map holding Cache Redirection Virtual Servers. Structure:
	 * reporting name - map
	 * 	  key = CR Virtual Server Name- value:array list of fields- 0th - CurState, 
	 *    1st - IpV4/6,2nd - Service Type,3rd - Port,4th - Cache Type,5th - td,6th - Range,
	 *    7th - ListenPriority,8th - Listen Policy,9th - RHI State,10th - appflow Log, 11th - Cache Vserver. 
	 */
	protected static Hashtable crVServersHash = new Hashtable();
	
	/**
	 * Map holding Cache Redirection Policies. Structure:
	 * reporting name - map
	 * 	  key = CR Policy Name- value:array list of fields- 0th - cr_vserver_name (always null), 
	 *    1st - resaction (always null),2nd - rule.
	 */
	protected static Hashtable crPoliciesHash = new Hashtable();
	
	/**
	 * Map holding DNS Name Servers. Structure:
	 * reporting name - map
	 * 	  key = Name Server IP- value:array list of fields- 0th - State, 
	 *    1st - Type,2nd - Name Server State,3rd - Local,4th - DNS VServer Name.
	 */
	protected static Hashtable dnsNameServersHash = new Hashtable();
	
	/**
	 * Map holding DNS Address Records. Structure:
	 * reporting name - map
	 * 	  key = Hostname - value:array list of fields- 0th - IP Address, 
	 *    1st - Time To Live,2nd - Authorative Type.
	 */
	protected static Hashtable dnsAddrRecordsHash = new Hashtable();
	
	/**
	 * Map holding Canonical Records. Structure:
	 * reporting name - map
	 * 	  key = Alias Name - value:array list of fields- 0th - Canonical Name, 
	 *    1st - Time To Live,2nd - Authorative Type.
	 */
	protected static Hashtable dnsCanonicalRecordsHash = new Hashtable();
	
	/**
	 * Map holding MX Records. Structure:
	 * reporting name - map
	 * 	  key = Domain - value:array list of fields- 0th - MX, 
	 *    1st - Time To Live,2nd - Authorative Type,3rd - Preference.
	 */
	protected static Hashtable dnsMXRecordsHash = new Hashtable();
	
	/**
	 * Map holding DNS NS Records. Structure:
	 * reporting name - map
	 * 	  key = Name Server - value:array list of fields- 0th - Domain, 
	 *    1st - Time To Live,2nd - Authorative Type.
	 */
	protected static Hashtable dnsNSRecordsHash = new Hashtable();
	
	/**
	 * Map holding DNS SOA Records. Structure:
	 * reporting name - map
	 * 	  key = Origin Server - value:array list of fields- 0th - Domain, 
	 *    1st - Contact name,2nd - Serial,3rd - Time To Live,4th - Authorative Type,
	 *    5th - Refresh,6th - Retry,7th - Expire,8th - Minimum.
	 */
	protected static Hashtable dnsSOARecordsHash = new Hashtable();
	
	/**
	 * Map holding DNS AAAA Records. Structure:
	 * reporting name - map
	 * 	  key = Hostname - value:array list of fields- 0th - IP Address, 
	 *    1st - Time To Live,2nd - Authorative Type, 3rd - VServer Name.
	 */
	protected static Hashtable dnsAAAARecordsHash = new Hashtable();
	
	/**
	 * Map holding GSLB Parameters. Structure:
	 * reporting name - array list of fields- 0th - LDNS Entry Timeout, 
	 *    1st - RTT Tolerance, 2nd - LDNS mask, 3rd - V6 LDNS Mask Length, 
	 *    4th - Drop LDNS Request, 5th - LDNS Probe Order.
	 */
	protected static Hashtable gslbParameterHash = new Hashtable();

	/**
	 * Fetches all LB groups through the given session and records them under the current reporting
	 * name. Only groups with a non-empty name are kept, and null array elements are skipped.
	 */
	private void setLBPersistencyGroups(nitro_service nservice) {
		try {
			lbgroup[] lbpersisGrps = lbgroup.get(nservice);
			if (lbpersisGrps == null || lbpersisGrps.length == 0) {
				// An empty map is stored rather than leaving the entry absent, so a later
				// comparison sees "no groups" instead of "not collected", and any map from an
				// earlier poll for this reporting name is replaced.
				lbPersistencyGroupsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (lbgroup hcd : lbpersisGrps) {
				if (hcd != null) {
					String name = hcd.get_name();
					if (name != null && name.length() != 0) {
						String newname = hcd.get_newname();
						String persistencetype = hcd.get_persistencetype();
						Long timeout = hcd.get_timeout();
						String persistencebackup = hcd.get_persistencebackup();
						Long backuppersistencetimeout = hcd.get_backuppersistencetimeout();

						// Field order here is the contract with readers of
						// lbPersistencyGroupsHash: new name, persistence type, timeout, backup
						// persistence, backup timeout. Changing the order or count breaks
						// index-based lookups.
						ArrayList configVal = new ArrayList();
						configVal.add(newname);
						configVal.add(persistencetype);
						configVal.add(timeout);
						configVal.add(persistencebackup);
						configVal.add(backuppersistencetimeout);

						// Hashtable.put replaces any earlier entry, so if two groups return the
						// same name only the last one in the array is kept.
						ht.put(name, configVal);
					}
				}
			}
			lbPersistencyGroupsHash.put(reportingName, ht);
		} catch (Exception e) {
			// On any failure, including a failed fetch, nothing is put for this reporting name, so
			// an entry from an earlier successful poll is left in place.
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects content switching vservers into a map keyed by name; each value holds 13 fields in
	 * the order documented on csVirtualServersHash.
	 */
	private void setCSVirtualServers(nitro_service nservice) {
		try {
			csvserver[] arr = csvserver.get(nservice);
			if (arr == null || arr.length == 0) {
				csVirtualServersHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (csvserver hcd : arr) {
				if (hcd != null) {
					String name = hcd.get_name();
					if (name != null && name.length() != 0) {
						String servicetype = hcd.get_servicetype();
						// Target LB vserver is always stored as null but still added, keeping
						// every later field at its documented index; removing this slot shifts
						// port, state and the rest by one.
						String targetlbvserver = null;
						String ip = hcd.get_ip();
						String ippattern = hcd.get_ippattern();
						String ipmask = hcd.get_ipmask();
						Integer port = hcd.get_port();
						String state = hcd.get_state();
						String rhistate = hcd.get_rhistate();
						Long td = hcd.get_td();
						Long range = hcd.get_range();
						Long listenpriority = hcd.get_listenpriority();
						String listenpolicy = hcd.get_listenpolicy();
						String appflowfrom = hcd.get_appflowlog();

						// Values are added in the documented order; port is an Integer while td,
						// range and listen priority are Longs, so readers must cast accordingly.
						ArrayList configVal = new ArrayList();
						configVal.add(servicetype);
						configVal.add(targetlbvserver);
						configVal.add(ip);
						configVal.add(ippattern);
						configVal.add(ipmask);
						configVal.add(port);
						configVal.add(state);
						configVal.add(rhistate);
						configVal.add(td);
						configVal.add(range);
						configVal.add(listenpriority);
						configVal.add(listenpolicy);
						configVal.add(appflowfrom);
						ht.put(name, configVal);
					}
				}
			}
			csVirtualServersHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects CS policy labels, each mapped to a single-element list holding the label type.
	 */
	private void setCSPolicyLabels(nitro_service nservice) {
		try {
			cspolicylabel[] arr = cspolicylabel.get(nservice);
			if (arr == null || arr.length == 0) {
				csPolicyLabelsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (cspolicylabel hcd : arr) {
				if (hcd != null) {
					// Entries are keyed by the invoke label name rather than a plain name field;
					// an object whose invoke label name is null or empty is not recorded.
					String name = hcd.get_invoke_labelname();
					if (name != null && name.length() != 0) {
						String cspolicylabeltype = hcd.get_cspolicylabeltype();

						ArrayList configVal = new ArrayList();
						configVal.add(cspolicylabeltype);
						ht.put(name, configVal);
					}
				}
			}
			csPolicyLabelsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects CS policies keyed by policy name; each value holds action, log action, url, rule
	 * and domain at indices 0 to 4.
	 */
	private void setCSPolicies(nitro_service nservice) {
		try {
			cspolicy[] arr = cspolicy.get(nservice);
			if (arr == null || arr.length == 0) {
				csPoliciesHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (cspolicy hcd : arr) {
				if (hcd != null) {
					String name = hcd.get_policyname();
					if (name != null && name.length() != 0) {
						String action = hcd.get_action();
						String logaction = hcd.get_logaction();
						String url = hcd.get_url();
						String rule = hcd.get_rule();
						String domain = hcd.get_domain();

						ArrayList configVal = new ArrayList();
						configVal.add(action);
						configVal.add(logaction);
						configVal.add(url);
						configVal.add(rule);
						configVal.add(domain);
						ht.put(name, configVal);
					}
				}
			}
			csPoliciesHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects CS actions keyed by action name, with the target vserver expression at index 0 and
	 * the target LB vserver at index 1.
	 */
	private void setCSActions(nitro_service nservice) {
		try {
			csaction[] arr = csaction.get(nservice);
			if (arr == null || arr.length == 0) {
				csActionsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (csaction hcd : arr) {
				if (hcd != null) {
					String name = hcd.get_name();
					if (name != null && name.length() != 0) {
						String targetvserverexpr = hcd.get_targetvserverexpr();
						String targetlbvserver = hcd.get_targetlbvserver();

						ArrayList configVal = new ArrayList();
						configVal.add(targetvserverexpr);
						configVal.add(targetlbvserver);
						ht.put(name, configVal);
					}
				}
			}
			csActionsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects cache redirection vservers keyed by name into 12-field lists in the order
	 * documented on crVServersHash.
	 */
	private void setCRVirtualServers(nitro_service nservice) {
		try {
			crvserver[] arr = crvserver.get(nservice);
			if (arr == null || arr.length == 0) {
				crVServersHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (crvserver hcd : arr) {
				if (hcd != null) {
					String name = hcd.get_name();
					if (name != null && name.length() != 0) {
						String curstate = hcd.get_curstate();
						String ipv46 = hcd.get_ipv46();
						String servicetype = hcd.get_servicetype();
						Integer port = hcd.get_port();
						String cachetype = hcd.get_cachetype();
						Long td = hcd.get_td();
						Long range = hcd.get_range();
						Long listenpriority = hcd.get_listenpriority();
						String listenpolicy = hcd.get_listenpolicy();
						String rhistate = hcd.get_rhistate();
						String appflowlog = hcd.get_appflowlog();
						String cachevserver = hcd.get_cachevserver();

						ArrayList configVal = new ArrayList();
						configVal.add(curstate);
						configVal.add(ipv46);
						configVal.add(servicetype);
						configVal.add(port);
						configVal.add(cachetype);
						configVal.add(td);
						configVal.add(range);
						configVal.add(listenpriority);
						configVal.add(listenpolicy);
						configVal.add(rhistate);
						configVal.add(appflowlog);
						configVal.add(cachevserver);
						ht.put(name, configVal);
					}
				}
			}
			crVServersHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects cache redirection policies keyed by policy name; only the rule is read from the
	 * device.
	 */
	private void setCRPolicies(nitro_service nservice) {
		try {
			crpolicy[] arr = crpolicy.get(nservice);
			if (arr == null || arr.length == 0) {
				crPoliciesHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (crpolicy hcd : arr) {
				if (hcd != null) {
					String name = hcd.get_policyname();
					if (name != null && name.length() != 0) {
						// The vserver name and response action are stored as null placeholders so
						// the rule stays at index 2, matching the layout documented for
						// crPoliciesHash.
						String cr_vserver_name = null;
						String resaction = null;
						String rule = hcd.get_rule();

						ArrayList configVal = new ArrayList();
						configVal.add(cr_vserver_name);
						configVal.add(resaction);
						configVal.add(rule);
						ht.put(name, configVal);
					}
				}
			}
			crPoliciesHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects DNS name servers keyed by IP address, so an entry without an IP is dropped.
	 */
	private void setDNSNameServers(nitro_service nservice) {
		try {
			dnsnameserver[] arr = dnsnameserver.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsNameServersHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnsnameserver hcd : arr) {
				if (hcd != null) {
					String ip = hcd.get_ip();
					// Unlike the name-keyed collectors, DNS entries are only checked for null, so
					// an empty string key is accepted and stored.
					if (ip != null) {
						String state = hcd.get_state();
						String type = hcd.get_type();
						String nameserverstate = hcd.get_nameserverstate();
						Boolean local = hcd.get_local();
						String dnsvservername = hcd.get_dnsvservername();

						ArrayList configVal = new ArrayList();
						configVal.add(state);
						configVal.add(type);
						configVal.add(nameserverstate);
						// Local is a Boolean, unlike the string fields around it.
						configVal.add(local);
						configVal.add(dnsvservername);
						ht.put(ip, configVal);
					}
				}
			}
			dnsNameServersHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects DNS A records keyed by hostname; a later record with the same hostname overwrites
	 * an earlier one, so only one address per hostname is kept.
	 */
	private void setDNSAddrRecords(nitro_service nservice) {
		try {
			dnsaddrec[] arr = dnsaddrec.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsAddrRecordsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnsaddrec hcd : arr) {
				if (hcd != null) {
					String hostname = hcd.get_hostname();
					if (hostname != null) {
						String ipaddress = hcd.get_ipaddress();
						Long ttl = hcd.get_ttl();
						String authType = hcd.get_authtype();

						ArrayList configVal = new ArrayList();
						configVal.add(ipaddress);
						configVal.add(ttl);
						configVal.add(authType);
						ht.put(hostname, configVal);
					}
				}
			}
			dnsAddrRecordsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects CNAME records keyed by alias name, with canonical name, TTL and auth type at
	 * indices 0 to 2.
	 */
	private void setDNSCanonicalRecords(nitro_service nservice) {
		try {
			dnscnamerec[] arr = dnscnamerec.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsCanonicalRecordsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnscnamerec hcd : arr) {
				if (hcd != null) {
					String aliasname = hcd.get_aliasname();
					if (aliasname != null) {
						String canonicalname = hcd.get_canonicalname();
						Long ttl = hcd.get_ttl();
						String authtype = hcd.get_authtype();

						ArrayList configVal = new ArrayList();
						configVal.add(canonicalname);
						configVal.add(ttl);
						configVal.add(authtype);
						ht.put(aliasname, configVal);
					}
				}
			}
			dnsCanonicalRecordsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects MX records keyed by domain; several MX entries for one domain collapse to the last
	 * one returned.
	 */
	private void setDNSMXRecords(nitro_service nservice) {
		try {
			dnsmxrec[] arr = dnsmxrec.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsMXRecordsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnsmxrec hcd : arr) {
				if (hcd != null) {
					String domain = hcd.get_domain();
					if (domain != null) {
						String mx = hcd.get_mx();
						Long ttl = hcd.get_ttl();
						String authtype = hcd.get_authtype();
						Long pref = hcd.get_pref();
						ArrayList configVal = new ArrayList();
						configVal.add(mx);
						configVal.add(ttl);
						configVal.add(authtype);
						configVal.add(pref);
						ht.put(domain, configVal);
					}
				}
			}
			dnsMXRecordsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects NS records keyed by name server, so one name server serving several domains keeps
	 * only the last domain.
	 */
	private void setDNSNSRecords(nitro_service nservice) {
		try {
			dnsnsrec[] arr = dnsnsrec.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsNSRecordsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnsnsrec hcd : arr) {
				if (hcd != null) {
					String nameserver = hcd.get_nameserver();
					if (nameserver != null) {
						String domain = hcd.get_domain();
						Long ttl = hcd.get_ttl();
						String authtype = hcd.get_authtype();

						ArrayList configVal = new ArrayList();
						configVal.add(domain);
						configVal.add(ttl);
						configVal.add(authtype);
						ht.put(nameserver, configVal);
					}
				}
			}
			dnsNSRecordsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects SOA records keyed by origin server into nine-field lists; the serial is at index 2
	 * and the TTL is at index 3.
	 */
	private void setDNSSOARecords(nitro_service nservice) {
		try {
			dnssoarec[] arr = dnssoarec.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsSOARecordsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnssoarec hcd : arr) {
				if (hcd != null) {
					String originserver = hcd.get_originserver();
					if (originserver != null) {
						String domain = hcd.get_domain();
						String contact = hcd.get_contact();
						Long serial = hcd.get_serial();
						Long ttl = hcd.get_ttl();
						String authtype = hcd.get_authtype();
						Long refresh = hcd.get_refresh();
						Long retry = hcd.get_retry();
						Long expire = hcd.get_expire();
						Long minimum = hcd.get_minimum();
						
						ArrayList configVal = new ArrayList();
						configVal.add(domain);
						configVal.add(contact);
						configVal.add(serial);
						configVal.add(ttl);
						configVal.add(authtype);
						configVal.add(refresh);
						configVal.add(retry);
						configVal.add(expire);
						configVal.add(minimum);
						ht.put(originserver, configVal);
					}
				}
			}
			dnsSOARecordsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects AAAA records keyed by hostname, with the IPv6 address, TTL, auth type and vserver
	 * name in that order.
	 */
	private void setDNSAAAARecords(nitro_service nservice) {
		try {
			dnsaaaarec[] arr = dnsaaaarec.get(nservice);
			if (arr == null || arr.length == 0) {
				dnsAAAARecordsHash.put(reportingName, new Hashtable());
				return;
			}

			Hashtable ht = new Hashtable();
			for (dnsaaaarec hcd : arr) {
				if (hcd != null) {
					String hostname = hcd.get_hostname();
					if (hostname != null) {
						String ipv6address = hcd.get_ipv6address();
						Long ttl = hcd.get_ttl();
						String authtype = hcd.get_authtype();
						String vservername = hcd.get_vservername();
						ArrayList configVal = new ArrayList();
						configVal.add(ipv6address);
						configVal.add(ttl);
						configVal.add(authtype);
						configVal.add(vservername);
						ht.put(hostname, configVal);
					}
				}
			}
			dnsAAAARecordsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the GSLB parameter settings into a six-field list in the order documented on
	 * gslbParameterHash.
	 */
	private void setGSLBParameters(nitro_service nservice) {
		try {
			// The global GSLB parameter resource is a single object rather than an array, so this
			// entry maps the reporting name straight to a list of fields with no inner per-name
			// map; readers of gslbParameterHash must not expect a Hashtable here.
			gslbparameter arr = gslbparameter.get(nservice);
			if (arr == null) {
				// A missing parameter object is stored as an empty list, so a lookup by reporting
				// name returns an empty list rather than null, and index access on it would fail.
				gslbParameterHash.put(reportingName, new ArrayList());
				return;
			}

			Long ldnsentrytimeout = arr.get_ldnsentrytimeout();
			Long rtttolerance = arr.get_rtttolerance();
			String ldnsmask = arr.get_ldnsmask();
			Long v6ldnsmasklen = arr.get_v6ldnsmasklen();
			String dropldnsreq = arr.get_dropldnsreq();
			String[] ldnsprobeorder = arr.get_ldnsprobeorder();

			ArrayList configVal = new ArrayList();
			configVal.add(ldnsentrytimeout);
			configVal.add(rtttolerance);
			configVal.add(ldnsmask);
			configVal.add(v6ldnsmasklen);
			configVal.add(dropldnsreq);
			// The probe order is stored as the raw String array, so comparing two snapshots with
			// equals on the list compares array identity, not contents.
			configVal.add(ldnsprobeorder);
			
			gslbParameterHash.put(reportingName, configVal);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
