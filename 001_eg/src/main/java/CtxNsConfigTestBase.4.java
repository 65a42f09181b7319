import com.citrix.netscaler.nitro.resource.config.authentication.authenticationlocalpolicy;
import com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiuspolicy;
import com.citrix.netscaler.nitro.resource.config.db.dbdbprofile;
import com.citrix.netscaler.nitro.resource.config.ns.nshttpprofile;
import com.citrix.netscaler.nitro.resource.config.ns.nstcpprofile;
import com.citrix.netscaler.nitro.resource.config.ssl.ssldtlsprofile;
import com.citrix.netscaler.nitro.resource.config.ssl.sslprofile;
import com.citrix.netscaler.nitro.resource.config.system.systemcmdpolicy;
import com.citrix.netscaler.nitro.resource.config.system.systemgroup;
import com.citrix.netscaler.nitro.resource.config.system.systemuser;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each static table maps a reporting name to an inner Hashtable of object name to an ArrayList of
 * field values. The tables are static, so every instance shares them and each instance only
 * replaces its own reportingName entry. A second instance with the same reportingName overwrites
 * the first.
 */
public class CtxNsConfigTestBase extends GenericTest {
	
	//nstcpprofile
	protected static Hashtable tcpProfilesHash = new Hashtable();
	protected static Hashtable httpProfilesHash = new Hashtable();
	protected static Hashtable databaseProfilesHash = new Hashtable();
	
	protected static Hashtable sslProfilesHash = new Hashtable();
	protected static Hashtable dtlsProfilesHash = new Hashtable();
	protected static Hashtable dnsProfilesHash = new Hashtable();
	protected static Hashtable adminPartitionsHash = new Hashtable();
	protected static Hashtable systemUsersHash = new Hashtable();
	protected static Hashtable systemGroupsHash = new Hashtable();
	protected static Hashtable commandPoliciesHash = new Hashtable();
	
	protected static Hashtable authLocalPoliciesHash = new Hashtable();
	protected static Hashtable authRadiusPoliciesHash = new Hashtable();
			
	/**
	 * Reads all TCP profiles from the appliance and stores them under this.reportingName. An empty
	 * or null result stores an empty table so the key is always present after a successful call.
	 * Entries that are null or have a null name are skipped. A later profile with the same name
	 * replaces an earlier one.
	 */
	private void setTcpProfiles(nitro_service n_service){
		try {
			nstcpprofile[] profilesList = nstcpprofile.get(n_service);
			if (profilesList == null || profilesList.length == 0) {
				tcpProfilesHash.put(this.reportingName, new Hashtable());
				return;
			}
			// Built fully before being published, so a failure part-way through leaves the
			// previous snapshot for this reportingName in place rather than a partial one.
			Hashtable currProfilesList = new Hashtable();
			for (nstcpprofile tcpProfile : profilesList) {
				if (tcpProfile == null) {
					continue;
				}
				String name = tcpProfile.get_name();
				if (name == null) {
					continue;
				}
				
				String ws = tcpProfile.get_ws();
				Long wsval = tcpProfile.get_wsval();
				Long maxburst = tcpProfile.get_maxburst();
				Long initialcwnd = tcpProfile.get_initialcwnd();
				Long delayedack = tcpProfile.get_delayedack();
				Long oooqsize = tcpProfile.get_oooqsize();
				Long mss = tcpProfile.get_mss();
				Long maxpktpermss = tcpProfile.get_maxpktpermss();
				Long pktperretx = tcpProfile.get_pktperretx();
				Long minrto = tcpProfile.get_minrto();
				Long slowstartincr = tcpProfile.get_slowstartincr();
				Long buffersize = tcpProfile.get_buffersize();
				Long sendbuffsize = tcpProfile.get_sendbuffsize();
				// Held as null so position 13 of the row still exists; dropping it would shift
				// every later field down by one.
				Long dsackval = null;
				String flavor = tcpProfile.get_flavor();
				String establishclientconn = tcpProfile.get_establishclientconn();
				String tcpsegoffload = tcpProfile.get_tcpsegoffload();
				String ka = tcpProfile.get_ka();
				Long kaconnidletime = tcpProfile.get_kaconnidletime();
				Long kaprobeinterval = tcpProfile.get_kaprobeinterval();
				Long kamaxprobes = tcpProfile.get_kamaxprobes();
				String kaprobeupdatelastactivity = tcpProfile.get_kaprobeupdatelastactivity();
				String mptcp = tcpProfile.get_mptcp();
				String mptcpdropdataonpreestsf = tcpProfile.get_mptcpdropdataonpreestsf();
				String mptcpfastopen = tcpProfile.get_mptcpfastopen();
				Long mptcpsessiontimeout = tcpProfile.get_mptcpsessiontimeout();
				String sack = tcpProfile.get_sack();
				String nagle = tcpProfile.get_nagle();
				String syncookie = tcpProfile.get_syncookie();
				String rstwindowattenuate = tcpProfile.get_rstwindowattenuate();
				String spoofsyndrop = tcpProfile.get_spoofsyndrop();
				String timestamp = tcpProfile.get_timestamp();
				String ackaggregation = tcpProfile.get_ackaggregation();
				// Held as null to keep position 33 in the row; the remaining adds after it depend
				// on this slot being present.
				String ackaggressiveperiod = null;
				String ackonpush = tcpProfile.get_ackonpush();
				String dynamicreceivebuffering = tcpProfile.get_dynamicreceivebuffering();
				String rstmaxack = tcpProfile.get_rstmaxack();
				String ecn = tcpProfile.get_ecn();
				String dsack = tcpProfile.get_dsack();
				String frto = tcpProfile.get_frto();
				
				// Every value goes into the list by position, not by name, so the add order below
				// is the row layout a reader of this list depends on. Inserting, removing or
				// reordering an add shifts every later index; add new fields only at the end.
				ArrayList<Object> tcpProf = new ArrayList<Object>();
				
				tcpProf.add(ws);
				tcpProf.add(wsval);
				tcpProf.add(maxburst);
				tcpProf.add(initialcwnd);
				tcpProf.add(delayedack);
				tcpProf.add(oooqsize);
				tcpProf.add(mss);
				tcpProf.add(maxpktpermss);
				tcpProf.add(pktperretx);
				tcpProf.add(minrto);
				tcpProf.add(slowstartincr);
				tcpProf.add(buffersize);
				tcpProf.add(sendbuffsize);
				tcpProf.add(dsackval);
				tcpProf.add(flavor);
				tcpProf.add(establishclientconn);
				tcpProf.add(tcpsegoffload);
				tcpProf.add(ka);
				tcpProf.add(kaconnidletime);
				tcpProf.add(kaprobeinterval);
				tcpProf.add(kamaxprobes);
				tcpProf.add(kaprobeupdatelastactivity);
				tcpProf.add(mptcp);
				tcpProf.add(mptcpdropdataonpreestsf);
				tcpProf.add(mptcpfastopen);
				tcpProf.add(mptcpsessiontimeout);
				tcpProf.add(sack);
				tcpProf.add(nagle);
				tcpProf.add(syncookie);
				tcpProf.add(rstwindowattenuate);
				tcpProf.add(spoofsyndrop);
				tcpProf.add(timestamp);
				tcpProf.add(ackaggregation);
				tcpProf.add(ackaggressiveperiod);
				tcpProf.add(ackonpush);
				tcpProf.add(dynamicreceivebuffering);
				tcpProf.add(rstmaxack);
				tcpProf.add(ecn);
				tcpProf.add(dsack);
				tcpProf.add(frto);
				
				currProfilesList.put(name, tcpProf);
			}
			tcpProfilesHash.put(this.reportingName, currProfilesList);
		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as TCP profiles: empty result stores an empty table, null entries and null
	 * names are skipped, and each row is a 28-entry positional list.
	 */
	private void setHttpProfiles(nitro_service n_service){
		try {
			nshttpprofile[] profilesList = nshttpprofile.get(n_service);
			if (profilesList == null || profilesList.length == 0) {
				httpProfilesHash.put(this.reportingName, new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			for (nshttpprofile httpProfile : profilesList) {
				if (httpProfile == null) {
					continue;
				}
				String name = httpProfile.get_name();
				if (name == null) {
					continue;
				}
				
				// unread fields are added to the list as null
				Object reserved0 = null;
				Long maxReusePool = httpProfile.get_maxreusepool();
				Long reusePoolTimeout = httpProfile.get_reusepooltimeout();
				Long incompHdrDelay = httpProfile.get_incomphdrdelay();
				Long reqTimeout = httpProfile.get_reqtimeout();
				Long maxReq = httpProfile.get_maxreq();
				String reqTimeoutAction = httpProfile.get_reqtimeoutaction();
				String spdy = httpProfile.get_spdy();
				Long maxHeaderLen = httpProfile.get_maxheaderlen();
				String clientIpHdrExpr = httpProfile.get_clientiphdrexpr(); 
				Object reserved1 = null;
				Object reserved2 = null;
				Object reserved3 = null;
				Object reserved4 = null;
				Object reserved5 = null;
				Object reserved6 = null;
				String conmultiplex = httpProfile.get_conmultiplex();
				String markConnReqInval = httpProfile.get_markconnreqinval();
				String websocket = httpProfile.get_websocket();
				String weblog = httpProfile.get_weblog();
				String dropInvalReqs = httpProfile.get_dropinvalreqs();
				String cmponpush = httpProfile.get_cmponpush();
				String rtsptunnel = httpProfile.get_rtsptunnel();
				String persistentETag = httpProfile.get_persistentetag();
				String markHttp09Inval = httpProfile.get_markhttp09inval();
				String dropExtraCrlf = httpProfile.get_dropextracrlf();
				String dropExtraData = httpProfile.get_dropextradata();
				String adaptiveTimeout = httpProfile.get_adpttimeout();
				
				ArrayList<Object> httpProf = new ArrayList<Object>();
				
				// Position 0 is always null; it stays so that maxReusePool sits at index 1 and
				// every later field keeps its index.
				httpProf.add(reserved0);
				httpProf.add(maxReusePool);
				httpProf.add(reusePoolTimeout);
				httpProf.add(incompHdrDelay);
				httpProf.add(reqTimeout);
				httpProf.add(maxReq);
				httpProf.add(reqTimeoutAction);
				httpProf.add(spdy);
				httpProf.add(maxHeaderLen);
				httpProf.add(clientIpHdrExpr);
				// Positions 10 to 15 are six fixed null slots; conmultiplex must land at index 16,
				// so all six adds are needed even though they carry no data.
				httpProf.add(reserved1);
				httpProf.add(reserved2);
				httpProf.add(reserved3);
				httpProf.add(reserved4);
				httpProf.add(reserved5);
				httpProf.add(reserved6);
				httpProf.add(conmultiplex);
				httpProf.add(markConnReqInval);
				httpProf.add(websocket);
				httpProf.add(weblog);
				httpProf.add(dropInvalReqs);
				httpProf.add(cmponpush);
				httpProf.add(rtsptunnel);
				httpProf.add(persistentETag);
				httpProf.add(markHttp09Inval);
				httpProf.add(dropExtraCrlf);
				httpProf.add(dropExtraData);
				httpProf.add(adaptiveTimeout);

				
				currProfilesList.put(name, httpProf);
			}
			httpProfilesHash.put(this.reportingName, currProfilesList);
		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}
	
	
	/**
	 * Database profiles produce a five-entry row: KCD account, interpret query, connection
	 * multiplexing, stickiness and caching with multiplexing off, in that order.
	 */
	private void setDatabaseProfiles(nitro_service n_service){
		try {
			dbdbprofile[] dbProfilesList = dbdbprofile.get(n_service);
			if (dbProfilesList == null || dbProfilesList.length == 0) {
				databaseProfilesHash.put(this.reportingName, new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			for (dbdbprofile dbProfile : dbProfilesList) {
				if (dbProfile == null) {
					continue;
				}
				String name = dbProfile.get_name();
				if (name == null) {
					continue;
				}
				
				String kcdAccount = dbProfile.get_kcdaccount();
				String interpretQuery = dbProfile.get_interpretquery();
				String conMux = dbProfile.get_conmultiplex();
				String stickyness = dbProfile.get_stickiness();
				String cachingConmuxOff = dbProfile.get_enablecachingconmuxoff();
				
				ArrayList<Object> dbProf = new ArrayList<Object>();
				
				dbProf.add(kcdAccount);
				dbProf.add(interpretQuery);
				dbProf.add(conMux);
				dbProf.add(stickyness);
				dbProf.add(cachingConmuxOff);
				
				currProfilesList.put(name, dbProf);
			}
			databaseProfilesHash.put(this.reportingName, currProfilesList);
		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}
	
	/**
	 * SSL profile rows have 36 entries; the profile type is always at index 0.
	 */
	private void setSSLProfiles(nitro_service n_service){
		try{
			sslprofile[] profilesList = sslprofile.get(n_service);
			if(profilesList == null || profilesList.length == 0)
			{
				sslProfilesHash.put(this.reportingName,new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			
			
			for(sslprofile sslProfile : profilesList)
			{
				if(sslProfile == null)
				{
					continue;
				}
				String name = sslProfile.get_name();
				if(name == null)
				{
					continue;
				}
				
				
				String sslprofiletype = sslProfile.get_sslprofiletype();

			
				String pushenctrigger = sslProfile.get_pushenctrigger();
				Long encrypttriggerpktcount = sslProfile.get_encrypttriggerpktcount();		
				Long pushflag = sslProfile.get_pushflag();
				Long pushenctriggertimeout = sslProfile.get_pushenctriggertimeout();
				Long ssltriggertimeout = sslProfile.get_ssltriggertimeout();
				String insertionencoding = sslProfile.get_insertionencoding();
				String denysslreneg = sslProfile.get_denysslreneg();
				String quantumsize = sslProfile.get_quantumsize();
				// cleartextport is the only Integer in this row; every other numeric field is
				// Long.
				Integer cleartextport = sslProfile.get_cleartextport();
				String dh = sslProfile.get_dh();
				Long dhcount = sslProfile.get_dhcount();				
				String dhfile  = sslProfile.get_dhfile();		
				String ersa = sslProfile.get_ersa();		
				Long ersacount = sslProfile.get_ersacount();			
				String sessreuse  = sslProfile.get_sessreuse();			
				Long sesstimeout = sslProfile.get_sesstimeout();		
				String cipherredirect = sslProfile.get_cipherredirect();
				String cipherurl = sslProfile.get_cipherurl();
				String clientauth = sslProfile.get_clientauth();
				String clientcert = sslProfile.get_clientcert();
				String sslredirect = sslProfile.get_sslredirect();
				String redirectportrewrite = sslProfile.get_redirectportrewrite();
				String snienable = sslProfile.get_snienable();
				String sendclosenotify = sslProfile.get_sendclosenotify();
				String nonfipsciphers = sslProfile.get_nonfipsciphers();
				String strictcachecks = sslProfile.get_strictcachecks();
				String dropreqwithnohostheader = sslProfile.get_dropreqwithnohostheader();
				// unread fields are added to the list as null
				Object reserved1 = null;
				Object reserved2 = null;
				Object reserved3 = null;
				Object reserved4 = null;
				String ssl3 = sslProfile.get_ssl3();
				String tls1 = sslProfile.get_tls1();
				String tls11 = sslProfile.get_tls11();
				String tls12 = sslProfile.get_tls12();
				
				ArrayList<Object> sslProf = new  ArrayList<Object>();				
				sslProf.add(sslprofiletype);
				sslProf.add(pushenctrigger);
				sslProf.add(encrypttriggerpktcount);
				sslProf.add(pushflag);
				sslProf.add(pushenctriggertimeout);
				sslProf.add(ssltriggertimeout);
				sslProf.add(insertionencoding);
				sslProf.add(denysslreneg);
				sslProf.add(quantumsize);
				sslProf.add(cleartextport);
				sslProf.add(dh);
				sslProf.add(dhcount);
				sslProf.add(dhfile);
				sslProf.add(ersa);
				sslProf.add(ersacount);
				sslProf.add(sessreuse);
				sslProf.add(sesstimeout);
				sslProf.add(cipherredirect);
				sslProf.add(cipherurl);
				sslProf.add(clientauth);
				sslProf.add(clientcert);
				sslProf.add(sslredirect);
				sslProf.add(redirectportrewrite);
				sslProf.add(snienable);
				sslProf.add(sendclosenotify);
				sslProf.add(nonfipsciphers);
				sslProf.add(strictcachecks);
				sslProf.add(dropreqwithnohostheader);
				// Positions 28 to 31 are four fixed null slots, placing ssl3 at index 32 and tls12
				// at index 35. Removing any of them moves the protocol flags to the wrong indices.
				sslProf.add(reserved1);
				sslProf.add(reserved2);
				sslProf.add(reserved3);
				sslProf.add(reserved4);
				sslProf.add(ssl3);
				sslProf.add(tls1);
				sslProf.add(tls11);
				sslProf.add(tls12);
				
				currProfilesList.put(name,sslProf);				
			}
			sslProfilesHash.put(this.reportingName,currProfilesList);
		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}	
	}
	
	/**
	 * DTLS rows have six entries: three Long limits followed by three String flags.
	 */
	private void setDTLSProfiles(nitro_service n_service){
		try {
			ssldtlsprofile[] dtlsProfilesList = ssldtlsprofile.get(n_service);
			if (dtlsProfilesList == null || dtlsProfilesList.length == 0) {
				dtlsProfilesHash.put(this.reportingName, new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			for (ssldtlsprofile dtlsProfile : dtlsProfilesList) {
				if (dtlsProfile == null) {
					continue;
				}
				String name = dtlsProfile.get_name();
				if (name == null) {
					continue;
				}
				
				Long maxRecordSize = dtlsProfile.get_maxrecordsize();
				Long maxPacketSize = dtlsProfile.get_maxpacketsize();
				Long maxRetryTime = dtlsProfile.get_maxretrytime();
				String pmtuDiscovery = dtlsProfile.get_pmtudiscovery();
				String terminateSession = dtlsProfile.get_terminatesession();
				String helloVerifyRequest = dtlsProfile.get_helloverifyrequest();
				
				ArrayList<Object> dtlsProf = new ArrayList<Object>();
				
				dtlsProf.add(maxRecordSize);
				dtlsProf.add(maxPacketSize);
				dtlsProf.add(maxRetryTime);
				dtlsProf.add(pmtuDiscovery);
				dtlsProf.add(terminateSession);
				dtlsProf.add(helloVerifyRequest);
				
				currProfilesList.put(name, dtlsProf);
			}
			dtlsProfilesHash.put(this.reportingName, currProfilesList);
		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}
	
	/**
	 * No query is made; this always stores an empty table so that lookups by reportingName find an
	 * entry instead of null. n_service is not used.
	 */
	private void setDNSProfiles(nitro_service n_service){
		try {
			Hashtable currProfilesList = new Hashtable();

			dnsProfilesHash.put(this.reportingName, currProfilesList);
			return;

		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}

	/**
	 * Like the DNS variant, this stores an empty table under reportingName without contacting the
	 * appliance.
	 */
	private void setAdminPartitions(nitro_service n_service){
		try {
			Hashtable currProfilesList = new Hashtable();

			adminPartitionsHash.put(this.reportingName, currProfilesList);
			return;

		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}

	/**
	 * Keyed by username, not name. Unlike the profile readers above, failures here are swallowed
	 * silently with nothing logged, so an exception leaves the earlier snapshot in place and
	 * leaves no trace.
	 */
	private void setSystemUsers(nitro_service n_service){
		try{
			systemuser[] profilesList = systemuser.get(n_service);
			if(profilesList == null || profilesList.length == 0)
			{
				systemUsersHash.put(this.reportingName,new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			
			for(systemuser profile : profilesList)
			{
				if(profile == null)
				{
					continue;
				}
				String username = profile.get_username();
				if(username == null)
				{
					continue;
				}
				
				// The row always has six entries; clientcrtlabel at index 0 and password at index
				// 3 are always null, so only prompt string, timeout, logging and external auth
				// carry data.
				String clientcrtlabel = null;
				String promptstring = profile.get_promptstring();
				// The cast assumes the getter returns a Long; a different runtime type throws
				// here, and the catch below drops the whole refresh for this collection.
				Long timeout = (Long) profile.get_timeout();
				String password = null;
				String logging = profile.get_logging();
				String externalauth = profile.get_externalauth();
				
				
				ArrayList<Object> sysUserList = new ArrayList<Object>();
				sysUserList.add(clientcrtlabel);
				sysUserList.add(promptstring);
				sysUserList.add(timeout);
				sysUserList.add(password);
				sysUserList.add(logging);
				sysUserList.add(externalauth);
				
				currProfilesList.put(username, sysUserList);
			}
			systemUsersHash.put(this.reportingName,currProfilesList);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Keyed by group name; each row has four entries. Exceptions are discarded without logging.
	 */
	private void setSystemGroups(nitro_service n_service){
		try{
			systemgroup[] profilesList = systemgroup.get(n_service);
			if(profilesList == null || profilesList.length == 0)
			{
				systemGroupsHash.put(this.reportingName,new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			
			for(systemgroup profile : profilesList)
			{
				if(profile == null)
				{
					continue;
				}
				String groupname = profile.get_groupname();
				if(groupname == null)
				{
					continue;
				}
				
				String promptstring = profile.get_promptstring();
				Long timeout = (Long) profile.get_timeout();
				// Indices 2 and 3 are always null, giving every group row four entries.
				String comments = null;
				String externalgroupname = null;
				
				
				ArrayList<Object> sysGrpList = new ArrayList<Object>();
				sysGrpList.add(promptstring);
				sysGrpList.add(timeout);
				sysGrpList.add(comments);
				sysGrpList.add(externalgroupname);
				
				currProfilesList.put(groupname, sysGrpList);
			}
			systemGroupsHash.put(this.reportingName,currProfilesList);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Keyed by policy name; each row is action at index 0 and command spec at index 1. Exceptions
	 * are discarded without logging.
	 */
	private void setCommandPolicies(nitro_service n_service){
		try{
			systemcmdpolicy[] profilesList = systemcmdpolicy.get(n_service);
			if(profilesList == null || profilesList.length == 0)
			{
				commandPoliciesHash.put(this.reportingName,new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			
			for(systemcmdpolicy profile : profilesList)
			{
				if(profile == null)
				{
					continue;
				}
				
				String policyname = profile.get_policyname();
				if(policyname == null)
				{
					continue;
				}
				
				String action = profile.get_action();
				String cmdspec = profile.get_cmdspec();
								
				ArrayList<Object> sysCmdPolList = new ArrayList<Object>();
				
				sysCmdPolList.add(action);
				sysCmdPolList.add(cmdspec);
								
				currProfilesList.put(policyname, sysCmdPolList);
			}
			commandPoliciesHash.put(this.reportingName,currProfilesList);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Keyed by policy name; each row is request action at index 0 and rule at index 1, the same
	 * layout as the RADIUS policies. Exceptions are discarded without logging.
	 */
	private void setAuthLocalPolicy(nitro_service n_service){
		try{
			authenticationlocalpolicy[] profilesList = authenticationlocalpolicy.get(n_service);
			if(profilesList == null || profilesList.length == 0)
			{
				authLocalPoliciesHash.put(this.reportingName,new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			
			for(authenticationlocalpolicy profile : profilesList)
			{
				if(profile == null)
				{
					continue;
				}
				
				String name = profile.get_name();
				if(name == null)
				{
					continue;
				}
				
				String reqaction = profile.get_reqaction();
				String rule = profile.get_rule();
								
				ArrayList<Object> authLocPolList = new ArrayList<Object>();
				
				authLocPolList.add(reqaction);
				authLocPolList.add(rule);
								
				currProfilesList.put(name, authLocPolList);
			}
			authLocalPoliciesHash.put(this.reportingName,currProfilesList);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Same two-entry layout as the local policies, so code reading either table can use the same
	 * indices.
	 */
	private void setAuthRadiusPolicy(nitro_service n_service){
		try{
			authenticationradiuspolicy[] profilesList = authenticationradiuspolicy.get(n_service);
			if(profilesList == null || profilesList.length == 0)
			{
				authRadiusPoliciesHash.put(this.reportingName,new Hashtable());
				return;
			}
			Hashtable currProfilesList = new Hashtable();
			
			for(authenticationradiuspolicy profile : profilesList)
			{
				if(profile == null)
				{
					continue;
				}
				
				String name = profile.get_name();
				if(name == null)
				{
					continue;
				}
				
				String reqaction = profile.get_reqaction();
				String rule = profile.get_rule();
								
				ArrayList<Object> authRadPolList = new ArrayList<Object>();
				
				authRadPolList.add(reqaction);
				authRadPolList.add(rule);
								
				currProfilesList.put(name, authRadPolList);
			}
			authRadiusPoliciesHash.put(this.reportingName,currProfilesList);
		}catch(Exception ex){
			
		}
	}
	
}
