import com.citrix.netscaler.nitro.resource.config.gslb.gslbservice;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbsite;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbvserver;
import com.citrix.netscaler.nitro.resource.config.ssl.sslcertkey;
import com.citrix.netscaler.nitro.resource.config.ssl.sslservice;
import com.citrix.netscaler.nitro.resource.config.ssl.sslservicegroup;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnparameter;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnvserver;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base for tests that read configuration from an NS through NITRO. Each setter fills one static
 * table keyed by the inherited reportingName. The value is a Hashtable from object name to an
 * ArrayList of attribute values in fixed positions. Readers find an attribute by its index, so the
 * order of the add calls is the contract.
 */
public class CtxNsConfigTestBase extends GenericTest
{
	
	// Holds the GSLB virtual servers present on Test NS
	protected static Hashtable gslbVirtualServersHash = new Hashtable();
	
	// Holds the GSLB Services present on Test NS
	protected static Hashtable gslbServicesHash = new Hashtable();
	
	// Holds the GSLB Sites present on Test NS 
	protected static Hashtable gslbSitesHash = new Hashtable();
	
	// Holds the SSL Certificates present on Test NS 
	protected static Hashtable sslCertificatesHash = new Hashtable();
	
	// Holds the SSL Services present on Test NS 
	protected static Hashtable sslServicesHash = new Hashtable();
	
	// Holds the SSL ServiceGroups present on Test NS 
	protected static Hashtable sslServiceGroupsHash = new Hashtable();
	
	// Holds the VPN Virtual Servers present on Test NS
	protected static Hashtable virtualServersHash = new Hashtable();
	
	//Holds the VPN parameters present on Test NS 
	protected static Hashtable vpnParameterHash = new Hashtable();
	/**
	 * Fetches the Tested GSLB VServers on the given NS
	 * 
	 * @param ns NS on which the GSLB VServers needs to be fetched
	 */
	private void setGSLBVServers(nitro_service ns)
	{
			try
			{
				gslbvserver[] tempGSLBVServers = gslbvserver.get(ns);
			
				if(tempGSLBVServers == null || tempGSLBVServers.length == 0)
				{
					// An empty table is stored rather than no entry, so readers can tell "fetched,
					// none found" from "never fetched".
					gslbVirtualServersHash.put(reportingName,new Hashtable());
					return;
				}

				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempGSLBVServers.length;i++)
				{
					// Null elements and entries without a name are skipped. Hashtable rejects null
					// keys, so putting one would throw and drop the whole snapshot.
					if(tempGSLBVServers[i] == null)
						continue;

					String vserverName = tempGSLBVServers[i].get_name();
					if(vserverName == null)
						continue;

                        		// Initialize all the parameters.
                        		String servicetype = tempGSLBVServers[i].get_servicetype();
                        		String state = tempGSLBVServers[i].get_state();
                        		Integer status = tempGSLBVServers[i].get_status();
                        		String iptype = tempGSLBVServers[i].get_iptype();
                        		String dnsrecordtype = tempGSLBVServers[i].get_dnsrecordtype();
                        		String persistencetype = tempGSLBVServers[i].get_persistencetype();
                        		Long persistenceid = tempGSLBVServers[i].get_persistenceid();
                        		String lbmethod = tempGSLBVServers[i].get_lbmethod();
                        		String backuplbmethod = tempGSLBVServers[i].get_backuplbmethod();
                        		Long tolerance = tempGSLBVServers[i].get_tolerance();
                        		Long timeout = tempGSLBVServers[i].get_timeout();
                        		String netmask = tempGSLBVServers[i].get_netmask();
                        		Long v6netmasklen = tempGSLBVServers[i].get_v6netmasklen();
                        		String persistmask = tempGSLBVServers[i].get_persistmask();
                        		Long v6persistmasklen = tempGSLBVServers[i].get_v6persistmasklen();
                        		String servicename = tempGSLBVServers[i].get_servicename();
                        		Long weight = tempGSLBVServers[i].get_weight();
                        		String domainname = tempGSLBVServers[i].get_domainname();
                        		Long ttl = tempGSLBVServers[i].get_ttl();
                        		String backupip = tempGSLBVServers[i].get_backupip();
                        		String cookie_domain = tempGSLBVServers[i].get_cookie_domain();
                        		Long cookietimeout = tempGSLBVServers[i].get_cookietimeout();
                        		Long sitedomainttl = tempGSLBVServers[i].get_sitedomainttl();
                        		String backupvserver = tempGSLBVServers[i].get_backupvserver();
                        		String disableprimaryondown = tempGSLBVServers[i].get_disableprimaryondown();
                        		String dynamicweight = tempGSLBVServers[i].get_dynamicweight();
                        		// Always null. It still goes into the list at index 26 so the
                        		// positions after it do not shift.
                        		Object netprofile = null;
                        		String sitepersistence = tempGSLBVServers[i].get_sitepersistence();
                        		String comment = tempGSLBVServers[i].get_comment();
                        		String vsvrbindsvcip = tempGSLBVServers[i].get_vsvrbindsvcip();
                        		Integer vsvrbindsvcport = tempGSLBVServers[i].get_vsvrbindsvcport();
                        		// policysuffix and priority are always null. They fill indexes 31
                        		// and 32 and must stay last.
                        		Object policysuffix = null;
                        		Object priority = null;


					// ArrayList accepts null elements, so attributes the NS leaves unset keep
					// their slot as null.
					ArrayList tempArr = new ArrayList();
					
                        		tempArr.add(servicetype);
                        		tempArr.add(state);
                        		tempArr.add(status);
                        		tempArr.add(iptype);
                        		tempArr.add(dnsrecordtype);
                        		tempArr.add(persistencetype);
                        		tempArr.add(persistenceid);
                        		tempArr.add(lbmethod);
                        		tempArr.add(backuplbmethod);
                        		tempArr.add(tolerance);
                        		tempArr.add(timeout);
                        		tempArr.add(netmask);
                        		tempArr.add(v6netmasklen);
                        		tempArr.add(persistmask);
                        		tempArr.add(v6persistmasklen);
                        		tempArr.add(servicename);
                        		tempArr.add(weight);
                        		tempArr.add(domainname);
                        		tempArr.add(ttl);
                        		tempArr.add(backupip);
                        		tempArr.add(cookie_domain);
                        		tempArr.add(cookietimeout);
                        		tempArr.add(sitedomainttl);
                        		tempArr.add(backupvserver);
                        		tempArr.add(disableprimaryondown);
                        		tempArr.add(dynamicweight);
                        		tempArr.add(netprofile);
                        		tempArr.add(sitepersistence);
                        		tempArr.add(comment);
                        		tempArr.add(vsvrbindsvcip);
                        		tempArr.add(vsvrbindsvcport);
                        		tempArr.add(policysuffix);
                        		tempArr.add(priority);

					// If two vservers share a name, the later one replaces the earlier list.
					tempHash.put(vserverName,tempArr);
				}

				// Only a complete table is published. If any getter throws partway through, the
				// catch below runs and the previous entry for reportingName stays as it was.
				gslbVirtualServersHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				// Failures are logged and swallowed, so callers get no signal beyond a missing or
				// stale entry. The same holds for every setter below.
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}
	
	/**
	 * Fetches the Tested GSLB Services on the given NS
	 * 
	 * @param ns NS on which the GSLB Services needs to be fetched
	 */
	private void setGSLBServices(nitro_service ns)
	{
			try
			{
				gslbservice[] tempGSLBServices = gslbservice.get(ns);
			
				if(tempGSLBServices == null || tempGSLBServices.length == 0)
				{
					// An empty table marks "fetched, no services".
					gslbServicesHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempGSLBServices.length;i++)
				{
					// Services with a null name are skipped because Hashtable cannot hold a null
					// key.
					if(tempGSLBServices[i] == null)
						continue;

					String serviceName = tempGSLBServices[i].get_servicename();
					if(serviceName == null)
						continue;


                        		// Initialize all the parameters.
                        		String gslb = tempGSLBServices[i].get_gslb();
                        		String sitename = tempGSLBServices[i].get_sitename();
                        		String ipaddress = tempGSLBServices[i].get_ipaddress();
                        		String ip = tempGSLBServices[i].get_ip();
                        		String servername = tempGSLBServices[i].get_servername();
                        		Integer port = tempGSLBServices[i].get_port();
                        		String publicip = tempGSLBServices[i].get_publicip();
                        		Integer publicport = tempGSLBServices[i].get_publicport();
                        		Long maxclient = tempGSLBServices[i].get_maxclient();
                        		Long maxaaausers = tempGSLBServices[i].get_maxaaausers();
                        		Long monthreshold = tempGSLBServices[i].get_monthreshold();
                        		String state = tempGSLBServices[i].get_state();
                        		String cip = tempGSLBServices[i].get_cip();
                        		String cipheader = tempGSLBServices[i].get_cipheader();
                        		String sitepersistence = tempGSLBServices[i].get_sitepersistence();
                        		String siteprefix = tempGSLBServices[i].get_siteprefix();
                        		Long clttimeout = tempGSLBServices[i].get_clttimeout();
                        		Long svrtimeout = tempGSLBServices[i].get_svrtimeout();
                        		String preferredlocation = tempGSLBServices[i].get_preferredlocation();
                        		Long maxbandwidth = tempGSLBServices[i].get_maxbandwidth();
                        		String downstateflush = tempGSLBServices[i].get_downstateflush();
                        		String cnameentry = tempGSLBServices[i].get_cnameentry();
                        		String comment = tempGSLBServices[i].get_comment();

					// The order here fixes the index of each attribute. For example, port is index
					// 5 and state is index 11.
					ArrayList tempArr = new ArrayList();

                        		tempArr.add(gslb);
                        		tempArr.add(sitename);
                        		tempArr.add(ipaddress);
                        		tempArr.add(ip);
                        		tempArr.add(servername);
                        		tempArr.add(port);
                        		tempArr.add(publicip);
                        		tempArr.add(publicport);
                        		tempArr.add(maxclient);
                        		tempArr.add(maxaaausers);
                        		tempArr.add(monthreshold);
                        		tempArr.add(state);
                        		tempArr.add(cip);
                        		tempArr.add(cipheader);
                        		tempArr.add(sitepersistence);
                        		tempArr.add(siteprefix);
                        		tempArr.add(clttimeout);
                        		tempArr.add(svrtimeout);
                        		tempArr.add(preferredlocation);
                        		tempArr.add(maxbandwidth);
                        		tempArr.add(downstateflush);
                        		tempArr.add(cnameentry);
                        		tempArr.add(comment);
					
					// A duplicate service name overwrites the earlier entry.
					tempHash.put(serviceName,tempArr);
				}

				gslbServicesHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

	/**
	 * Fetches the Tested GSLB Sites on the given NS
	 * 
	 * @param ns NS on which the GSLB Sites needs to be fetched
	 */
	private void setGSLBSites(nitro_service ns)
	{
			try
			{
				gslbsite[] tempGSLBSites = gslbsite.get(ns);
			
				if(tempGSLBSites == null || tempGSLBSites.length == 0)
				{
					gslbSitesHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempGSLBSites.length;i++)
				{
					if(tempGSLBSites[i] == null)
						continue;

					String sitename = tempGSLBSites[i].get_sitename();
					// Sites with a null name are skipped because Hashtable cannot hold a null key.
					if(sitename == null)
						continue;


                        		// Initialize all the parameters.
                        		String sitetype = tempGSLBSites[i].get_sitetype();
                        		String siteipaddress = tempGSLBSites[i].get_siteipaddress();
                        		String publicip = tempGSLBSites[i].get_publicip();
                        		String metricexchange = tempGSLBSites[i].get_metricexchange();
                        		String persistencemepstatus = tempGSLBSites[i].get_persistencemepstatus();
                        		String nwmetricexchange = tempGSLBSites[i].get_nwmetricexchange();
                        		String sessionexchange = tempGSLBSites[i].get_sessionexchange();
                        		String parentsite = tempGSLBSites[i].get_parentsite();
                        		String clip = tempGSLBSites[i].get_clip();
                        		String publicclip = tempGSLBSites[i].get_publicclip();
                        		String triggermonitor = tempGSLBSites[i].get_triggermonitor();
                        		// Always null. It keeps index 11 occupied so the list length stays
                        		// 12.
                        		Object newname = null;

					ArrayList tempArr = new ArrayList();

                        		
					tempArr.add(sitetype);
                        		tempArr.add(siteipaddress);
                        		tempArr.add(publicip);
                        		tempArr.add(metricexchange);
                        		tempArr.add(persistencemepstatus);
                        		tempArr.add(nwmetricexchange);
                        		tempArr.add(sessionexchange);
                        		tempArr.add(parentsite);
                        		tempArr.add(clip);
                        		tempArr.add(publicclip);
                        		tempArr.add(triggermonitor);
                        		tempArr.add(newname);
					
					// A duplicate site name overwrites the earlier entry.
					tempHash.put(sitename,tempArr);
				}

				gslbSitesHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

	/**
	 * Fetches the Tested SSL Certificates on the given NS
	 * 
	 * @param ns NS on which the SSL Certificates needs to be fetched
	 */
	private void setSSLCertificates(nitro_service ns)
	{
			try
			{
				sslcertkey[] tempSSLCertkey = sslcertkey.get(ns);
			
				if(tempSSLCertkey == null || tempSSLCertkey.length == 0)
				{
					sslCertificatesHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempSSLCertkey.length;i++)
				{
					if(tempSSLCertkey[i] == null)
						continue;

					String certkey = tempSSLCertkey[i].get_certkey();
					// Entries without a certkey name are skipped because the name is the table
					// key.
					if(certkey == null)
						continue;


                        		// Initialize all the parameters.
                        		String issuer = tempSSLCertkey[i].get_issuer();
                        		String cert = tempSSLCertkey[i].get_cert();
                        		String key = tempSSLCertkey[i].get_key();
                        		Integer publickeysize = tempSSLCertkey[i].get_publickeysize();
                        		String clientcertnotbefore = tempSSLCertkey[i].get_clientcertnotbefore();
                        		String clientcertnotafter = tempSSLCertkey[i].get_clientcertnotafter();
                        		Integer daystoexpiration = tempSSLCertkey[i].get_daystoexpiration();
                        		// Always null. It holds index 7 so linkcertkeyname stays at index
                        		// 8.
                        		Object expirymonitor = null;
                        		String linkcertkeyname = tempSSLCertkey[i].get_linkcertkeyname();

					ArrayList tempArr = new ArrayList();

                        		tempArr.add(issuer);
                        		tempArr.add(cert);
                        		tempArr.add(key);
                        		tempArr.add(publickeysize);
                        		tempArr.add(clientcertnotbefore);
                        		tempArr.add(clientcertnotafter);
                        		tempArr.add(daystoexpiration);
                        		tempArr.add(expirymonitor);
                        		tempArr.add(linkcertkeyname);

					
					// A duplicate certkey name overwrites the earlier entry.
					tempHash.put(certkey,tempArr);
				}

				sslCertificatesHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

	/**
	 * Fetches the Tested SSL Services on the given NS
	 * 
	 * @param ns NS on which the SSL Services needs to be fetched
	 */
	private void setSSLServices(nitro_service ns)
	{
			try
			{
				sslservice[] tempSSLServices = sslservice.get(ns);
			
				if(tempSSLServices == null || tempSSLServices.length == 0)
				{
					sslServicesHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempSSLServices.length;i++)
				{
					if(tempSSLServices[i] == null)
						continue;

					String servicename = tempSSLServices[i].get_servicename();
					// Entries without a service name are skipped because the name is the table
					// key.
					if(servicename == null)
						continue;


                        		// Initialize all the parameters.
                        		String dh = tempSSLServices[i].get_dh();
                        		String dhfile = tempSSLServices[i].get_dhfile();
                        		Long dhcount = tempSSLServices[i].get_dhcount();
                        		// Always null. It holds index 3 between dhcount and ersa.
                        		Object dhkeyexpsizelimit = null;
                        		String ersa = tempSSLServices[i].get_ersa();
                        		Long ersacount = tempSSLServices[i].get_ersacount();
                        		String sessreuse = tempSSLServices[i].get_sessreuse();
                        		Long sesstimeout = tempSSLServices[i].get_sesstimeout();
                        		String cipherredirect = tempSSLServices[i].get_cipherredirect();
                        		String cipherurl = tempSSLServices[i].get_cipherurl();
                        		String sslv2redirect = tempSSLServices[i].get_sslv2redirect();
                        		String sslv2url = tempSSLServices[i].get_sslv2url();
                        		String clientauth = tempSSLServices[i].get_clientauth();
                        		String clientcert = tempSSLServices[i].get_clientcert();
                        		String sslredirect = tempSSLServices[i].get_sslredirect();
                        		String ssl2 = tempSSLServices[i].get_ssl2();
                        		String ssl3 = tempSSLServices[i].get_ssl3();
                        		String tls1 = tempSSLServices[i].get_tls1();
                        		String tls11 = tempSSLServices[i].get_tls11();
                        		String tls12 = tempSSLServices[i].get_tls12();
                        		String snienable = tempSSLServices[i].get_snienable();
                        		String serverauth = tempSSLServices[i].get_serverauth();
                        		String commonname = tempSSLServices[i].get_commonname();
                        		String pushenctrigger = tempSSLServices[i].get_pushenctrigger();
                        		String sendclosenotify = tempSSLServices[i].get_sendclosenotify();
                        		String dtlsprofilename = tempSSLServices[i].get_dtlsprofilename();
                        		String sslprofile = tempSSLServices[i].get_sslprofile();

					// This layout differs from the service-group list below. For example, tls11 is
					// index 18 here but index 19 there, so the two cannot be read with the same
					// indexes.
					ArrayList tempArr = new ArrayList();

                        		tempArr.add(dh);
                        		tempArr.add(dhfile);
                        		tempArr.add(dhcount);
                        		tempArr.add(dhkeyexpsizelimit);
                        		tempArr.add(ersa);
                        		tempArr.add(ersacount);
                        		tempArr.add(sessreuse);
                        		tempArr.add(sesstimeout);
                        		tempArr.add(cipherredirect);
                        		tempArr.add(cipherurl);
                        		tempArr.add(sslv2redirect);
                        		tempArr.add(sslv2url);
                        		tempArr.add(clientauth);
                        		tempArr.add(clientcert);
                        		tempArr.add(sslredirect);
                        		tempArr.add(ssl2);
                        		tempArr.add(ssl3);
                        		tempArr.add(tls1);
                        		tempArr.add(tls11);
                        		tempArr.add(tls12);
                        		tempArr.add(snienable);
                        		tempArr.add(serverauth);
                        		tempArr.add(commonname);
                        		tempArr.add(pushenctrigger);
                        		tempArr.add(sendclosenotify);
                        		tempArr.add(dtlsprofilename);
                        		tempArr.add(sslprofile);


					
					// A duplicate service name overwrites the earlier entry.
					tempHash.put(servicename,tempArr);
				}

				sslServicesHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

	/**
	 * Fetches the Tested SSL Service Groups on the given NS
	 * 
	 * @param ns NS on which the SSL Service Groups needs to be fetched
	 */
	private void setSSLServiceGroups(nitro_service ns)
	{
			try
			{
				sslservicegroup[] tempSSLSvcGrp = sslservicegroup.get(ns);
			
				if(tempSSLSvcGrp == null || tempSSLSvcGrp.length == 0)
				{
					sslServiceGroupsHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempSSLSvcGrp.length;i++)
				{
					if(tempSSLSvcGrp[i] == null)
						continue;

					String servicegroupname = tempSSLSvcGrp[i].get_servicegroupname();
					// Entries without a group name are skipped because the name is the table key.
					if(servicegroupname == null)
						continue;


                        		// Initialize all the parameters.
                        		String dh = tempSSLSvcGrp[i].get_dh();
                        		String dhfile = tempSSLSvcGrp[i].get_dhfile();
                        		Long dhcount = tempSSLSvcGrp[i].get_dhcount();
                        		// Always null. It holds index 3, matching the SSL service layout
                        		// up to this point.
                        		Object dhkeyexpsizelimit = null;
                        		String ersa = tempSSLSvcGrp[i].get_ersa();
                        		Long ersacount = tempSSLSvcGrp[i].get_ersacount();
                        		String sessreuse = tempSSLSvcGrp[i].get_sessreuse();
                        		Long sesstimeout = tempSSLSvcGrp[i].get_sesstimeout();
                        		String cipherredirect = tempSSLSvcGrp[i].get_cipherredirect();
                        		String cipherurl = tempSSLSvcGrp[i].get_cipherurl();
                        		String sslv2redirect = tempSSLSvcGrp[i].get_sslv2redirect();
                        		String sslv2url = tempSSLSvcGrp[i].get_sslv2url();
                        		String clientauth = tempSSLSvcGrp[i].get_clientauth();
                        		String clientcert = tempSSLSvcGrp[i].get_clientcert();
                        		String sslredirect = tempSSLSvcGrp[i].get_sslredirect();
                        		String nonfipsciphers = tempSSLSvcGrp[i].get_nonfipsciphers();
                        		String ssl2 = tempSSLSvcGrp[i].get_ssl2();
                        		String ssl3 = tempSSLSvcGrp[i].get_ssl3();
                        		String tls1 = tempSSLSvcGrp[i].get_tls1();
                        		// tls11, tls12 and dtlsv1 are always null here. They fill indexes
                        		// 19 to 21 so serverauth stays at index 22.
                        		Object tls11 = null;
                        		Object tls12 = null;
                        		Object dtlsv1 = null;
                        		String serverauth = tempSSLSvcGrp[i].get_serverauth();
                        		String commonname = tempSSLSvcGrp[i].get_commonname();
                        		String ocspcheck = tempSSLSvcGrp[i].get_ocspcheck();
                        		String crlcheck = tempSSLSvcGrp[i].get_crlcheck();
                        		// This is a separate attribute from the group name used as the
                        		// key. It is stored at index 26.
                        		String servicename = tempSSLSvcGrp[i].get_servicename();
                        		// ca and snicert are stored as Boolean objects and may be null.
                        		// Readers should not unbox them without a check.
                        		Boolean ca = tempSSLSvcGrp[i].get_ca();
                        		Boolean snicert = tempSSLSvcGrp[i].get_snicert();
                        		String sendclosenotify = tempSSLSvcGrp[i].get_sendclosenotify();
                        		String sslprofile = tempSSLSvcGrp[i].get_sslprofile();

					ArrayList tempArr = new ArrayList();

                        		tempArr.add(dh);
                        		tempArr.add(dhfile);
                        		tempArr.add(dhcount);
                        		tempArr.add(dhkeyexpsizelimit);
                        		tempArr.add(ersa);
                        		tempArr.add(ersacount);
                        		tempArr.add(sessreuse);
                        		tempArr.add(sesstimeout);
                        		tempArr.add(cipherredirect);
                        		tempArr.add(cipherurl);
                        		tempArr.add(sslv2redirect);
                        		tempArr.add(sslv2url);
                        		tempArr.add(clientauth);
                        		tempArr.add(clientcert);
                        		tempArr.add(sslredirect);
                        		tempArr.add(nonfipsciphers);
                        		tempArr.add(ssl2);
                        		tempArr.add(ssl3);
                        		tempArr.add(tls1);
                        		tempArr.add(tls11);
                        		tempArr.add(tls12);
                        		tempArr.add(dtlsv1);
                        		tempArr.add(serverauth);
                        		tempArr.add(commonname);
                        		tempArr.add(ocspcheck);
                        		tempArr.add(crlcheck);
                        		tempArr.add(servicename);
                        		tempArr.add(ca);
                        		tempArr.add(snicert);
                        		tempArr.add(sendclosenotify);
                        		tempArr.add(sslprofile);


					
					// A duplicate group name overwrites the earlier entry.
					tempHash.put(servicegroupname,tempArr);
				}

				sslServiceGroupsHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

	/**
	 * Fetches the Tested VPN Virtual Servers on the given NS
	 * 
	 * @param ns NS on which the VPN Virtual Servers needs to be fetched
	 */
	private void setVirtualServers(nitro_service ns)
	{
			try
			{
				vpnvserver[] tempVPNVServers = vpnvserver.get(ns);
			
				if(tempVPNVServers == null || tempVPNVServers.length == 0)
				{
					virtualServersHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempVPNVServers.length;i++)
				{
					if(tempVPNVServers[i] == null)
						continue;

					String vserverName = tempVPNVServers[i].get_name();
					// Unlike the other setters, this one also skips names that are empty or only
					// whitespace.
					if(vserverName == null || vserverName.trim().length() == 0)
						continue;


                        		// Initialize all the parameters.
                        		Object servicetype = null;
                        		String ipv46 = tempVPNVServers[i].get_ipv46();
                        		Integer port = tempVPNVServers[i].get_port();
                        		Object netmask = null;
                        		Long maxaaausers = tempVPNVServers[i].get_maxaaausers();
                        		Long maxloginattempts = tempVPNVServers[i].get_maxloginattempts();
                        		Long failedlogintimeout = tempVPNVServers[i].get_failedlogintimeout();
                        		Object dnsvservername = null;
                        		Object vserverfqdn = null;
                        		Object tcpprofilename = null;
                        		Object httpprofilename = null;
                        		String icaonly = tempVPNVServers[i].get_icaonly();
                        		String authentication = tempVPNVServers[i].get_authentication();
                        		String doubleHop = tempVPNVServers[i].get_doublehop();
                        		String downstateflush = tempVPNVServers[i].get_downstateflush();
                        		Long range = tempVPNVServers[i].get_range();
                        		Object listenpolicy = null;
                        		String appflowlog = tempVPNVServers[i].get_appflowlog();
                        		String icaproxysessionmigration = tempVPNVServers[i].get_icaproxysessionmigration();
                        		String state = tempVPNVServers[i].get_state();
                        		String devicecert = tempVPNVServers[i].get_devicecert();
				
					// The order below fixes the indexes. For example, port is index 2 and state is
					// index 19.
					ArrayList tempList = new ArrayList();

                        		tempList.add(servicetype);
                        		tempList.add(ipv46);
                        		tempList.add(port);
                        		tempList.add(netmask);
                        		tempList.add(maxaaausers);
                        		tempList.add(maxloginattempts);
                        		tempList.add(failedlogintimeout);
                        		tempList.add(dnsvservername);
                        		tempList.add(vserverfqdn);
                        		tempList.add(tcpprofilename);
                        		tempList.add(httpprofilename);
                        		tempList.add(icaonly);
                        		tempList.add(authentication);
                        		tempList.add(doubleHop);
                        		tempList.add(downstateflush);
                        		tempList.add(range);
                        		tempList.add(listenpolicy);
                        		tempList.add(appflowlog);
                        		tempList.add(icaproxysessionmigration);
                        		tempList.add(state);
                        		tempList.add(devicecert);
					
					// A duplicate vserver name overwrites the earlier entry.
					tempHash.put(vserverName,tempList);
				}

				virtualServersHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

	/**
	 * Fetches the Tested VPN Parameters on the given NS
	 * 
	 * @param ns NS on which the VPN Parameters needs to be fetched
	 */
	private void setVPNParameter(nitro_service ns)
	{
			try
			{
				vpnparameter vpnparameters = vpnparameter.get(ns);
			
				if(vpnparameters == null)
				{
					// An empty list, not an empty Hashtable, marks "nothing returned". Readers
					// must expect a list type for this table.
					vpnParameterHash.put(reportingName,new ArrayList());
					return;
				}

			
				// Despite its name, this list holds the VPN parameter values.
				ArrayList tempGSLBSites = new ArrayList();

                        	// Initialize all the parameters.
                        	String emailHome = vpnparameters.get_emailhome();
                        	Long sessTimeout = vpnparameters.get_sesstimeout();
                        	Long clientIdletimeoutWarning = vpnparameters.get_clientidletimeoutwarning();
                        	String sso = vpnparameters.get_sso();
                        	String ssoCredential = vpnparameters.get_ssocredential();
                        	String windowsAutoLogon = vpnparameters.get_windowsautologon();
                        	String splitTunnel = vpnparameters.get_splittunnel();
                        	String localLanAccess = vpnparameters.get_locallanaccess();
                        	String windowsClientType = vpnparameters.get_windowsclienttype();
                        	// dnsServer, dnsSuffix, proxyHost and proxyOverride are always null.
                        	// They hold indexes 9 to 12.
                        	Object dnsServer = null;
                        	Object dnsSuffix = null;
                        	Object proxyHost = null;
                        	Object proxyOverride = null;
                        	String clientlessVpnMode = vpnparameters.get_clientlessvpnmode();
                        	String clientlessModeUrlEncoding = vpnparameters.get_clientlessmodeurlencoding();
                        	String clientlessPersistentCookie = vpnparameters.get_clientlesspersistentcookie();
                        	String kcdAccount = vpnparameters.get_kcdaccount();
                        	String clientCleanupPrompt = vpnparameters.get_clientcleanupprompt();
                        	String uiTheme = vpnparameters.get_uitheme();
                        	String loginScript = vpnparameters.get_loginscript();
                        	String logoutScript = vpnparameters.get_logoutscript();
                        	Long appTokenTimeout = vpnparameters.get_apptokentimeout();
                        	Long mdxTokenTimeout = vpnparameters.get_mdxtokentimeout();
                        	// Stored as the String[] itself at index 23, not flattened into the
                        	// list. Readers must cast it to an array.
                        	String[] clientConfiguration = vpnparameters.get_clientconfiguration();
                        	String clientChoices = vpnparameters.get_clientchoices();
                        	// Always null. It is the last slot, index 25.
                        	Object appent = null;
                        	

				tempGSLBSites.add(emailHome);
				tempGSLBSites.add(sessTimeout);
				tempGSLBSites.add(clientIdletimeoutWarning);
				tempGSLBSites.add(sso);
				tempGSLBSites.add(ssoCredential);
				tempGSLBSites.add(windowsAutoLogon);
				tempGSLBSites.add(splitTunnel);
				tempGSLBSites.add(localLanAccess);
				tempGSLBSites.add(windowsClientType);
				tempGSLBSites.add(dnsServer);
				tempGSLBSites.add(dnsSuffix);
				tempGSLBSites.add(proxyHost);
				tempGSLBSites.add(proxyOverride);
				tempGSLBSites.add(clientlessVpnMode);
				tempGSLBSites.add(clientlessModeUrlEncoding);
				tempGSLBSites.add(clientlessPersistentCookie);
				tempGSLBSites.add(kcdAccount);
				tempGSLBSites.add(clientCleanupPrompt);
				tempGSLBSites.add(uiTheme);
				tempGSLBSites.add(loginScript);
				tempGSLBSites.add(logoutScript);
				tempGSLBSites.add(appTokenTimeout);
				tempGSLBSites.add(mdxTokenTimeout);
				tempGSLBSites.add(clientConfiguration);
				tempGSLBSites.add(clientChoices);
				tempGSLBSites.add(appent);

				// Only a fully built list is published. On an exception the earlier entry for
				// reportingName is left in place.
				vpnParameterHash.put(reportingName,tempGSLBSites);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

}
