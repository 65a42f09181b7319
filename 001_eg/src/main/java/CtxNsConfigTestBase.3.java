import com.citrix.netscaler.nitro.resource.config.ha.hanode;
import com.citrix.netscaler.nitro.resource.config.network.rnatparam;
import com.citrix.netscaler.nitro.resource.config.network.rsskeytype;
import com.citrix.netscaler.nitro.resource.config.ns.nsconfig;
import com.citrix.netscaler.nitro.resource.config.ns.nsconsoleloginprompt;
import com.citrix.netscaler.nitro.resource.config.ns.nsdiameter;
import com.citrix.netscaler.nitro.resource.config.ns.nsencryptionparams;
import com.citrix.netscaler.nitro.resource.config.ns.nshttpparam;
import com.citrix.netscaler.nitro.resource.config.ns.nsparam;
import com.citrix.netscaler.nitro.resource.config.ns.nsratecontrol;
import com.citrix.netscaler.nitro.resource.config.ns.nsspparams;
import com.citrix.netscaler.nitro.resource.config.ns.nstcpbufparam;
import com.citrix.netscaler.nitro.resource.config.ns.nstcpparam;
import com.citrix.netscaler.nitro.resource.config.ns.nstimeout;
import com.citrix.netscaler.nitro.resource.config.ns.nsweblogparam;
import com.citrix.netscaler.nitro.resource.config.ntp.ntpserver;
import com.citrix.netscaler.nitro.resource.config.system.systemparameter;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Raw Hashtable and List types are used throughout, so unchecked warnings are silenced for the
 * whole class.
 */
@SuppressWarnings("unchecked")
public class CtxNsConfigTestBase extends GenericTest {
	
	/**
	 * These tables are static, so every instance shares them. Each is keyed by reportingName, and
	 * a later call for the same name replaces the earlier entry. Hashtable rejects null keys, so
	 * reportingName must be set before any setter runs.
	 */
	protected static Hashtable		globalSysSettingsHash;
	protected static Hashtable 		nsVLANSettingsHash;
	protected static Hashtable 		httpParamSettingsHash;
	protected static Hashtable 		tcpParamSettingsHash;
	protected static Hashtable 		diameterParamSettingsHash;
	protected static Hashtable 		encryParamSettingsHash;
	protected static Hashtable 		timeZoneSettingsHash;
	protected static Hashtable 		timeoutValuesSettingHash;
	protected static Hashtable		rssKeyTypeSettingsHash;
	protected static Hashtable  	cuxipSettingsHash;
	protected static Hashtable  	highAvailabilityHash;
	protected static Hashtable  	ntpServersHash;
	
	static{
		globalSysSettingsHash = new Hashtable();
		nsVLANSettingsHash = new Hashtable();
		httpParamSettingsHash = new Hashtable();
		tcpParamSettingsHash = new Hashtable();
		diameterParamSettingsHash = new Hashtable();
		encryParamSettingsHash = new Hashtable();
		timeZoneSettingsHash = new Hashtable();
		timeoutValuesSettingHash = new Hashtable();
		rssKeyTypeSettingsHash = new Hashtable();
		cuxipSettingsHash = new Hashtable();
		highAvailabilityHash = new Hashtable();
		ntpServersHash = new Hashtable();
	}
	
	/**
	 * Builds a 38-slot positional list from several NITRO resources: 8 surge, PMTU and
	 * rate-control values, 2 empty slots, 4 quota values, 6 empty or unset slots, 8 global-policy
	 * slots, 3 web-logging values and 7 network slots. Readers index into it, so slot order must
	 * not change. A missing resource leaves its slots null rather than shortening the list.
	 */
	private void setConfigureGlobalSysSettings(nitro_service m_ns )
	{
		// If any call throws, nothing is stored, and any earlier entry for this reportingName
		// stays in place.
		try {
			nsspparams nsspparams = com.citrix.netscaler.nitro.resource.config.ns.nsspparams.get(m_ns);
			Integer basethreshold = null;
			String throttle = null;
			if(nsspparams != null){
				basethreshold = nsspparams.get_basethreshold();
				throttle = nsspparams.get_throttle();
			}
			nsparam nsparam = com.citrix.netscaler.nitro.resource.config.ns.nsparam.get(m_ns);
			Long pmtumin = null;
			Long pmtutimeout = null;
			Integer[] icaports = null;
			String useproxyport = null;
			if(nsparam != null){
				pmtumin  = nsparam.get_pmtumin();				
				pmtutimeout = nsparam.get_pmtutimeout();
				icaports = nsparam.get_icaports();
				useproxyport = nsparam.get_useproxyport();
			}
			
			nsratecontrol nsratecontrol = com.citrix.netscaler.nitro.resource.config.ns.nsratecontrol.get(m_ns);
			
			//ratecontrol
			Long udpthreshold = null;
			Long tcpthreshold = null;
			Long tcprstthreshold = null;
			Long icmpthreshold = null;
			if(nsratecontrol != null){
				udpthreshold = nsratecontrol.get_udpthreshold();
				tcpthreshold = nsratecontrol.get_tcpthreshold();
				tcprstthreshold = nsratecontrol.get_tcprstthreshold();
				icmpthreshold = nsratecontrol.get_icmpthreshold();
			}
			
			//nsconfig quota parameters
			Object natpcbforceflushlimit = null;
			Object natpcbrstontimeout = null;
			Long grantquotaspillover = null;
			Long exclusivequotaspillover = null;
			Long grantquotamaxclient = null;
			Long exclusivequotamaxclient = null;
			Object errorlogmsgsperiod = null;
			Object errorlogmsgslimit = null;
			Object loglimitbursty = null;
			
			nsconfig nsconfig = com.citrix.netscaler.nitro.resource.config.ns.nsconfig.get(m_ns);
			if(nsconfig != null){
				grantquotaspillover = nsconfig.get_grantquotaspillover();
				exclusivequotaspillover = nsconfig.get_exclusivequotaspillover();
				grantquotamaxclient = nsconfig.get_grantquotamaxclient();
				exclusivequotamaxclient = nsconfig.get_exclusivequotamaxclient();
			}
			
			systemparameter systemparameter = com.citrix.netscaler.nitro.resource.config.system.systemparameter.get(m_ns);
			Long timeout = null;
			String restrictedtimeout = null;
			String rbaonresponse = null;
			String localauth = null;
			String promptstring = null;
			Long buffersizemb = null;
			String[] customreqhdrs = null;
			String[] customrsphdrs = null;
			String tcpproxy = null;
			String srcippersistency = null;
			
			if(systemparameter != null){
				timeout = systemparameter.get_timeout();
				restrictedtimeout = systemparameter.get_restrictedtimeout();
				rbaonresponse = systemparameter.get_rbaonresponse();
				localauth = systemparameter.get_localauth();
			}
			
			nsconsoleloginprompt nsconsoleloginprompt = com.citrix.netscaler.nitro.resource.config.ns.nsconsoleloginprompt.get(m_ns);
			if(nsconsoleloginprompt != null){
				promptstring  = nsconsoleloginprompt.get_promptstring();
			}
			
			nsweblogparam nsweblogparam = com.citrix.netscaler.nitro.resource.config.ns.nsweblogparam.get(m_ns);
			if(nsweblogparam != null){
				buffersizemb = nsweblogparam.get_buffersizemb();
				customreqhdrs = nsweblogparam.get_customreqhdrs();
				customrsphdrs = nsweblogparam.get_customrsphdrs();
			}
			
			rnatparam rnatparam = com.citrix.netscaler.nitro.resource.config.network.rnatparam.get(m_ns);
			if(rnatparam != null){
				tcpproxy = rnatparam.get_tcpproxy();
				srcippersistency = rnatparam.get_srcippersistency();
			}
			
			
			// Adding, removing or reordering entries shifts every later index that readers rely
			// on.
			List globalSysSettings = new ArrayList();
			globalSysSettings.add(basethreshold);  //Surge Protection 
			globalSysSettings.add(throttle);
			globalSysSettings.add(pmtumin);        //PMTU parameters
			globalSysSettings.add(pmtutimeout);
			globalSysSettings.add(udpthreshold);        //Rate Control [ UDP ]
			globalSysSettings.add(tcpthreshold);        //Rate Control [ TCP ]
			globalSysSettings.add(tcprstthreshold);     //Rate Control [ TCP.rst ]
			globalSysSettings.add(icmpthreshold);       //Rate Control [ ICMP ]
			
			// Empty slots
			globalSysSettings.add(null);
			globalSysSettings.add(null);
			
			//Quota Parameters
			globalSysSettings.add(grantquotaspillover);
			globalSysSettings.add(exclusivequotaspillover);
			globalSysSettings.add(grantquotamaxclient);
			globalSysSettings.add(exclusivequotamaxclient);
			
			// Empty slots
			globalSysSettings.add(null);
			globalSysSettings.add(natpcbforceflushlimit);
			globalSysSettings.add(natpcbrstontimeout);
			globalSysSettings.add(errorlogmsgsperiod);
			globalSysSettings.add(errorlogmsgslimit);
			globalSysSettings.add(loglimitbursty);
			
			// Global Policy
			globalSysSettings.add(timeout);
			globalSysSettings.add(restrictedtimeout);
			globalSysSettings.add(rbaonresponse);
			globalSysSettings.add(promptstring);
			// Slots 24, 26 and 27 are always null here. They keep the policy block eight entries
			// wide.
			globalSysSettings.add(null);
			globalSysSettings.add(localauth);
			globalSysSettings.add(null);
			globalSysSettings.add(null);
			
			
			//Web logging
			globalSysSettings.add(buffersizemb);    //Logging File Size
			globalSysSettings.add(customreqhdrs);
			globalSysSettings.add(customrsphdrs);
			
			//Network Setting
			globalSysSettings.add(icaports);
			globalSysSettings.add(useproxyport);
			globalSysSettings.add(tcpproxy);
			globalSysSettings.add(srcippersistency);
			// The three trailing nulls complete the network block and bring the list to 38
			// entries.
			globalSysSettings.add(null);
			globalSysSettings.add(null);
			globalSysSettings.add(null);
			
			// Adding Global System Settings to Hash 
			globalSysSettingsHash.put(reportingName, globalSysSettings);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Stores nsvlan, the ifnum array and the tagged flag as a three-slot list. If nsconfig is
	 * unavailable, it stores an empty list instead, so the name still has an entry.
	 */
	private void setConfigureNSVLANSettings(nitro_service _nitroService) {
		try {
			nsconfig _nsconfig = nsconfig.get(_nitroService);
			
			if (_nsconfig == null) {
				nsVLANSettingsHash.put(reportingName, new ArrayList());
				return;
			}
			
			Long vlanid = _nsconfig.get_nsvlan();
			String[] vlanids = _nsconfig.get_ifnum();
			String vlantagvalue = _nsconfig.get_tagged();
			
			List vlanSettings = new ArrayList();
			vlanSettings.add(vlanid);
			vlanSettings.add(vlanids);
			vlanSettings.add(vlantagvalue);
			nsVLANSettingsHash.put(reportingName, vlanSettings);
		} catch(Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
		
	/**
	 * Builds a 15-slot list: 7 values from nsparam, then 8 from nshttpparam. If either resource is
	 * missing, its slots stay null, so the list length is always 15.
	 */
	private void setConfigureHttpParamSettings(nitro_service _nitroService) {
		try {
			Integer[]	httpport  = null;
			Long		maxconn   = null;
			Long		maxreq    = null;
			String		cip       = null;
			String	 	cipheader = null;
			String	 	cookieversion = null;
			String	 	securecookie  = null;
			String	 	dropinvalreqs = null;
			String	 	markhttp09inval = null;
			String	 	markconnreqinval = null;
			String	 	logerrresp = null;
			String	 	conmultiplex = null;
			Long		maxreusepool = null;
			String	 	insnssrvrhdr = null;
			String	 	nssrvrhdr  = null;
			
			nsparam n = nsparam.get(_nitroService);
			if (n != null) {
				httpport  = n.get_httpport();
				maxconn   = n.get_maxconn();
				maxreq    = n.get_maxreq();
				cip       = n.get_cip();
				cipheader = n.get_cipheader();
				cookieversion = n.get_cookieversion();
				securecookie  = n.get_securecookie();
			}
			
			nshttpparam nshttpparam = com.citrix.netscaler.nitro.resource.config.ns.nshttpparam.get(_nitroService);
			if (nshttpparam != null) {
				dropinvalreqs = nshttpparam.get_dropinvalreqs();
				markhttp09inval = nshttpparam.get_markhttp09inval();
				markconnreqinval = nshttpparam.get_markconnreqinval();
				logerrresp = nshttpparam.get_logerrresp();
				conmultiplex = nshttpparam.get_conmultiplex();
				maxreusepool = nshttpparam.get_maxreusepool();
				insnssrvrhdr = nshttpparam.get_insnssrvrhdr();
				nssrvrhdr    = nshttpparam.get_nssrvrhdr();
			}
				
			List httpParamSettings = new ArrayList();
			httpParamSettings.add(httpport);
			httpParamSettings.add(maxconn);
			httpParamSettings.add(maxreq);
			httpParamSettings.add(cip);
			httpParamSettings.add(cipheader);
			httpParamSettings.add(cookieversion);
			httpParamSettings.add(securecookie);
			httpParamSettings.add(dropinvalreqs);
			httpParamSettings.add(markhttp09inval);
			httpParamSettings.add(markconnreqinval);
			httpParamSettings.add(logerrresp);
			httpParamSettings.add(conmultiplex);
			httpParamSettings.add(maxreusepool);
			httpParamSettings.add(insnssrvrhdr);
			httpParamSettings.add(nssrvrhdr);
			httpParamSettingsHash.put(reportingName, httpParamSettings);
		} catch(Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds a 40-slot list: the 2 buffer values (size, memlimit) first, then 38 nstcpparam values
	 * in a fixed order. Readers depend on these positions.
	 */
	private void setConfigureTcpParamSettings( nitro_service _nitroService) {

		try {
			// SystemBuffer Settings
			Long    size = null;
			Long    memlimit = null;
			
			// This result is dereferenced without a null check. Any exception is caught below, and
			// nothing is stored for this name.
			nstcpbufparam m_nstcpbufparam = nstcpbufparam.get(_nitroService);
			size = m_nstcpbufparam.get_size();
			memlimit = m_nstcpbufparam.get_memlimit();
			
			String  	 ws = null;
			Long    	 wsval = null;
			Integer    	 slowstartincr = null;
			Long   		 maxdynserverprobes = null;
			Long  		 synholdfastgiveup = null;
			Long 		 maxsynholdperprobe = null;
			Long 		 maxsynhold = null;
			Long 		 msslearninterval = null;
			Long 		 msslearndelay = null;
			Long 		 maxtimewaitconn = null;
			String 		 connflushifnomem = null;
			Long 		 connflushthres = null;
			Long 		 tcpmaxretries = null;
			Long 		 maxburst = null;
			Long 		 initialcwnd = null;
			Long 		 delayedack = null;
			Long 		 oooqsize = null;
			Integer 	 maxpktpermss = null;
			Integer 	 pktperretx = null;
			Integer 	 minrto = null;
			Long 		 maxsynackretx = null;
			String 		 sack = null;
			String 		 ackonpush = null;
			String 		 downstaterst = null;
			String 		 learnvsvrmss = null;
			String 		 nagle = null;
			String 		 synattackdetection = null;
			String 		 limitedpersist = null;
			Long 		 mptcpsftimeout = null;
			Long 		 mptcpmaxsf = null;
			Long 		 mptcppendingjointhreshold = null;
			Long 		 mptcpsfreplacetimeout = null;
			Long 		 mptcpmaxpendingsf = null;
			Long 		 mptcprtostoswitchsf = null;
			String 		 mptcpusebackupondss = null;
			String 		 mptcpchecksum = null;
			String 		 mptcpconcloseonpassivesf = null;
			String 		 mptcpimmediatesfcloseonfin = null;
			
			
			// If nstcpparam is missing, all 38 of its slots stay null while the two buffer slots
			// keep their values.
			nstcpparam m_nstcpparam = nstcpparam.get(_nitroService);
			if (m_nstcpparam != null) {
				ws = m_nstcpparam.get_ws();
				wsval = m_nstcpparam.get_wsval();
				slowstartincr = m_nstcpparam.get_slowstartincr();
				maxdynserverprobes = m_nstcpparam.get_maxdynserverprobes();
				synholdfastgiveup = m_nstcpparam.get_synholdfastgiveup();
				maxsynholdperprobe = m_nstcpparam.get_maxsynholdperprobe();
				maxsynhold = m_nstcpparam.get_maxsynhold();
				msslearninterval = m_nstcpparam.get_msslearninterval();
				msslearndelay = m_nstcpparam.get_msslearndelay();
				maxtimewaitconn = m_nstcpparam.get_maxtimewaitconn();
				connflushifnomem = m_nstcpparam.get_connflushifnomem();
				connflushthres = m_nstcpparam.get_connflushthres();
				tcpmaxretries = m_nstcpparam.get_tcpmaxretries();
				maxburst = m_nstcpparam.get_maxburst();
				initialcwnd = m_nstcpparam.get_initialcwnd();
				delayedack = m_nstcpparam.get_delayedack();
				oooqsize = m_nstcpparam.get_oooqsize();
				maxpktpermss = m_nstcpparam.get_maxpktpermss();
				pktperretx = m_nstcpparam.get_pktperretx();
				minrto = m_nstcpparam.get_minrto();
				maxsynackretx = m_nstcpparam.get_maxsynackretx();
				sack = m_nstcpparam.get_sack();
				ackonpush = m_nstcpparam.get_ackonpush();
				downstaterst = m_nstcpparam.get_downstaterst();
				learnvsvrmss = m_nstcpparam.get_learnvsvrmss();
				nagle = m_nstcpparam.get_nagle();
				synattackdetection = m_nstcpparam.get_synattackdetection();
				limitedpersist = m_nstcpparam.get_limitedpersist();
				mptcpsftimeout = m_nstcpparam.get_mptcpsftimeout();
				mptcpmaxsf = m_nstcpparam.get_mptcpmaxsf();
				mptcppendingjointhreshold = m_nstcpparam.get_mptcppendingjointhreshold();
				mptcpsfreplacetimeout = m_nstcpparam.get_mptcpsfreplacetimeout();
				mptcpmaxpendingsf = m_nstcpparam.get_mptcpmaxpendingsf();
				mptcprtostoswitchsf = m_nstcpparam.get_mptcprtostoswitchsf();
				mptcpusebackupondss = m_nstcpparam.get_mptcpusebackupondss();
				mptcpchecksum = m_nstcpparam.get_mptcpchecksum();
				mptcpconcloseonpassivesf = m_nstcpparam.get_mptcpconcloseonpassivesf();
				mptcpimmediatesfcloseonfin = m_nstcpparam.get_mptcpimmediatesfcloseonfin();
			}
			
			
			List tcpParamSettings = new ArrayList();

			tcpParamSettings.add(size);
			tcpParamSettings.add(memlimit);
			
			//nstcpparam settings
			tcpParamSettings.add(ws);
			tcpParamSettings.add(wsval);
			tcpParamSettings.add(slowstartincr);
			tcpParamSettings.add(maxdynserverprobes);
			tcpParamSettings.add(synholdfastgiveup);
			tcpParamSettings.add(maxsynholdperprobe);
			tcpParamSettings.add(maxsynhold);
			tcpParamSettings.add(msslearninterval);
			tcpParamSettings.add(msslearndelay);
			tcpParamSettings.add(maxtimewaitconn);
			tcpParamSettings.add(connflushifnomem);
			tcpParamSettings.add(connflushthres);
			tcpParamSettings.add(tcpmaxretries);
			tcpParamSettings.add(maxburst);
			tcpParamSettings.add(initialcwnd);
			tcpParamSettings.add(delayedack);
			tcpParamSettings.add(oooqsize);
			tcpParamSettings.add(maxpktpermss);
			tcpParamSettings.add(pktperretx);
			tcpParamSettings.add(minrto);
			tcpParamSettings.add(maxsynackretx);
			tcpParamSettings.add(sack);
			tcpParamSettings.add(ackonpush);
			tcpParamSettings.add(downstaterst);
			tcpParamSettings.add(learnvsvrmss);
			tcpParamSettings.add(nagle);
			tcpParamSettings.add(synattackdetection);
			tcpParamSettings.add(limitedpersist);
			tcpParamSettings.add(mptcpsftimeout);
			tcpParamSettings.add(mptcpmaxsf);
			tcpParamSettings.add(mptcppendingjointhreshold);
			tcpParamSettings.add(mptcpsfreplacetimeout);
			tcpParamSettings.add(mptcpmaxpendingsf);
			tcpParamSettings.add(mptcprtostoswitchsf);
			tcpParamSettings.add(mptcpusebackupondss);
			tcpParamSettings.add(mptcpchecksum);
			tcpParamSettings.add(mptcpconcloseonpassivesf);
			tcpParamSettings.add(mptcpimmediatesfcloseonfin);
			
			tcpParamSettingsHash.put(reportingName, tcpParamSettings);
		} catch(Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}	
	
	}
	
	/**
	 * Stores identity, realm and serverclosepropagation as a three-slot list, or an empty list
	 * when the diameter resource is unavailable.
	 */
	private void setConfigureDiameterParamSettings( nitro_service _nitroService ) {
		try {
			nsdiameter m_nsdiameter = nsdiameter.get(_nitroService);
			
			if (m_nsdiameter == null) {
				diameterParamSettingsHash.put(reportingName, new ArrayList());
				return;
			}
			
			String identity              = m_nsdiameter.get_identity();
			String realm                 = m_nsdiameter.get_realm();
			String serverclosepropagation = m_nsdiameter.get_serverclosepropagation();
			
			List diameterParamSettings = new ArrayList();
			diameterParamSettings.add(identity);
			diameterParamSettings.add(realm);
			diameterParamSettings.add(serverclosepropagation);
			diameterParamSettingsHash.put(reportingName, diameterParamSettings);
		} catch(Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	
	}

	/**
	 * Stores the encryption method as a one-slot list, or an empty list when nsencryptionparams is
	 * unavailable.
	 */
	private void setConfigureEncryParamSettings( nitro_service _nitroService ) {		
		try {
			nsencryptionparams	m_nsencrptionparam = nsencryptionparams.get(_nitroService);
			
			if (m_nsencrptionparam == null) {
				encryParamSettingsHash.put(reportingName, new ArrayList());
				return;
			}
			
			String method = m_nsencrptionparam.get_method();
			List encryParamSettings = new ArrayList();			
			encryParamSettings.add(method);
			encryParamSettingsHash.put(reportingName, encryParamSettings);
		} catch(Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores a two-slot list: the timezone, then an always-null placeholder. An empty list means
	 * nsparam was unavailable.
	 */
	private void setTimeZoneSettings( nitro_service _nitroService ) {
		try {
			nsparam nsparam  = com.citrix.netscaler.nitro.resource.config.ns.nsparam.get(_nitroService);
			
			if (nsparam == null) {
				timeZoneSettingsHash.put(reportingName, new ArrayList());
				return;
			}
			
			String timezone  = nsparam.get_timezone();
			
			// Empty slot
			Object localtimeinfo = null ;
			
			List timezoneSettings = new ArrayList();
			timezoneSettings.add(timezone);
			timezoneSettings.add(localtimeinfo);
			timeZoneSettingsHash.put(reportingName, timezoneSettings);
		} catch(Exception e)  {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	/**
	 * Builds a 14-slot list: 6 client/server timeouts, 2 always-null placeholders, then 6 other
	 * timeouts. An empty list means nstimeout was unavailable.
	 */
	private void setTimeoutValuesSetting( nitro_service _nitroService ) {
		try {
			// timeout parameters
			nstimeout _nstimeout = nstimeout.get(_nitroService);
			if (_nstimeout == null) {
				timeoutValuesSettingHash.put(reportingName, new ArrayList());
				return;
			}
			
			Long  httpclient           = _nstimeout.get_httpclient();
			Long  httpserver           = _nstimeout.get_httpserver();
			Long  tcpclient            = _nstimeout.get_tcpclient();
			Long  tcpserver            = _nstimeout.get_tcpserver();
			Long  anyclient            = _nstimeout.get_anyclient();
			Long  anyserver            = _nstimeout.get_anyserver();
			
			// Empty slots
			Object  reducedclienttimeout   = null;
			Object  reducedservertimeout   = null;
			
			Long  halfclose            = _nstimeout.get_halfclose();
			Long  zombie               = _nstimeout.get_zombie();
			Long  nontcpzombie         = _nstimeout.get_nontcpzombie();
			Long  reducedfintimeout 	 = _nstimeout.get_reducedfintimeout();
			Long  newconnidletimeout 	 = _nstimeout.get_newconnidletimeout();
			Long  reducedrsttimeout 	 = _nstimeout.get_reducedrsttimeout();
			
			List timeoutValuesSetting = new ArrayList();
			timeoutValuesSetting.add(httpclient);       // HTTP parameters - Client, Server
			timeoutValuesSetting.add(httpserver);
			timeoutValuesSetting.add(tcpclient);        // TCP parameters - Client 
			timeoutValuesSetting.add(tcpserver);        // TCP parameters - Server 
			timeoutValuesSetting.add(anyclient);        // ANY parameters - Client
			timeoutValuesSetting.add(anyserver);        // ANY parameters - Server
			
			timeoutValuesSetting.add(reducedclienttimeout);
			timeoutValuesSetting.add(reducedservertimeout);
			
			//Other parameters
			timeoutValuesSetting.add(halfclose);
			timeoutValuesSetting.add(zombie);
			timeoutValuesSetting.add(nontcpzombie);
			timeoutValuesSetting.add(reducedfintimeout);
			timeoutValuesSetting.add(newconnidletimeout);
			timeoutValuesSetting.add(reducedrsttimeout);
			
			
			timeoutValuesSettingHash.put(reportingName, timeoutValuesSetting);
		} catch(Exception e)  {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
    /**
     * Stores the RSS key type as a one-slot list, or an empty list when the resource is
     * unavailable.
     */
    private void setRssKeyTypeSetting( nitro_service _nitroService ){
    	try {
	        rsskeytype rsskeytype = null;
	        rsskeytype = com.citrix.netscaler.nitro.resource.config.network.rsskeytype.get(_nitroService);

			if (rsskeytype == null) {
				rssKeyTypeSettingsHash.put(reportingName, new ArrayList());
				return;
			} 
	        
	        String rsstype = rsskeytype.get_rsstype();     
	        List rssKeyTypeSetting = new ArrayList();
	        rssKeyTypeSetting.add(rsstype);
   	        rssKeyTypeSettingsHash.put(reportingName, rssKeyTypeSetting);
    	} catch(Exception e) {
    		logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
    		e.printStackTrace();
    	}
    }

	/**
	 * When systemparameter is present, the stored list always holds a single null slot. When it is
	 * absent, the list is empty. Exceptions are dropped without logging.
	 */
	private void setCUXIPSettings(nitro_service _nitroService) {
		try {
			systemparameter m_systemparameter = systemparameter.get(_nitroService);
			
			if (m_systemparameter == null) {
				cuxipSettingsHash.put(reportingName, new ArrayList());
				return;
			}
			
			Object  usipcntrlseq    =  null;
			List    cuxip            = new ArrayList();
			cuxip.add(usipcntrlseq);
			cuxipSettingsHash.put(reportingName, cuxip);
		} catch(Exception e) {
	    	
		}
	}
	
	/**
	 * Maps each HA node id to a six-slot list: ipaddress, name, state, hastatus, inc and
	 * routemonitorstate. An empty Hashtable means no nodes were returned.
	 */
	private void setHighAvailability( nitro_service _nitroService ) {
    	try {
    		hanode[] hanode = com.citrix.netscaler.nitro.resource.config.ha.hanode.get(_nitroService);
    		
    		if (hanode == null || hanode.length == 0) {
    			highAvailabilityHash.put(reportingName, new Hashtable());
    			return;
    		}
    		
    		Hashtable hanodes = new Hashtable();
    		for (hanode _hanode : hanode) {
    			// Null nodes are skipped rather than failing the whole table.
    			if (_hanode == null) 
    				continue;
    			
    			Long id = _hanode.get_id();
    			// Nodes without an id are skipped because Hashtable cannot take a null key. If two
    			// nodes share an id, the later one replaces the earlier.
    			if (id == null) 
    				continue;
       			String ipaddress      = _hanode.get_ipaddress();
    			String name      	  = _hanode.get_name();
    			String state          = _hanode.get_state();
    			String hastatus       = _hanode.get_hastatus();
    			String inc            = _hanode.get_inc();
    			String routemonitorstate    = _hanode.get_routemonitorstate();
    			
    			// ArrayList accepts nulls, so attributes the node leaves unset still occupy their
    			// slots.
    			List nodeProperties = new ArrayList();
    			nodeProperties.add(ipaddress);
    			nodeProperties.add(name);
    			nodeProperties.add(state);
    			nodeProperties.add(hastatus);
    			nodeProperties.add(inc);
    			nodeProperties.add(routemonitorstate);
    			
    			hanodes.put(id, nodeProperties);
    		}
    		highAvailabilityHash.put(reportingName, hanodes);
			
    	} catch(Exception e) {
    		logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Maps each NTP server name to a five-slot list: minpoll, maxpoll, preferredntpserver, autokey
	 * as yes/no text, and key. An empty Hashtable means no servers were returned.
	 */
	private void setNTPServers( nitro_service _nitroService ) {
    	try {
    		ntpserver[] ntpserver = com.citrix.netscaler.nitro.resource.config.ntp.ntpserver.get(_nitroService);
    		
    		if (ntpserver == null || ntpserver.length == 0) {
    			ntpServersHash.put(reportingName, new Hashtable());
    			return;
    		}
    		
    		Hashtable ntpServers = new Hashtable();
    		for (ntpserver _ntpserver : ntpserver) {
    			if (_ntpserver == null) 
    				continue;

    			String servername               = _ntpserver.get_servername();
    			 
    			// Servers without a name are skipped because Hashtable cannot take a null key. If
    			// a name repeats, the later entry replaces the earlier.
    			if (servername == null) 
    				continue;
    			
    			Long minpoll             = _ntpserver.get_minpoll();
    			Long maxpoll             = _ntpserver.get_maxpoll();
    			String preferredntpserver      = _ntpserver.get_preferredntpserver();
    			// autokey is stored as converted text rather than the raw value returned by
    			// get_autokey.
    			String autokey             = getBooleanAsYesOrNo(_ntpserver.get_autokey());
    			Long key              = _ntpserver.get_key();
					
    			List ntpServerProperties = new ArrayList();
    			ntpServerProperties.add(minpoll);
    			ntpServerProperties.add(maxpoll);
    			ntpServerProperties.add(preferredntpserver);
    			ntpServerProperties.add(autokey);
    			ntpServerProperties.add(key);
    			ntpServers.put(servername, ntpServerProperties);
    		}
    		ntpServersHash.put(reportingName, ntpServers);
			
    	} catch(Exception e) {
       		logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
    		e.printStackTrace();
    	}
    }
}
