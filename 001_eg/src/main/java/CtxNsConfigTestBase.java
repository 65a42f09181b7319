/*
 * Gathers a snapshot of one NetScaler appliance's configuration over the NITRO API and publishes
 * it into protected static Hashtables keyed by the inherited reportingName, where other code can
 * read it. The constructor registers a lock object and an alias for each reporting name, reads the
 * credentials and the SSL flag, and loads the API timeout from an ini file. collectMetrics lets a
 * collection run when at least 0.9 of measurePeriod has passed since the last start, using a
 * timestamp shared by all instances with that name. setMetrics opens a session on a
 * CtxNsConnectionThread and waits for it in checkForTimeout, then calls a fixed sequence of set*
 * collectors; each one fetches one resource type and replaces its own table entry. A single
 * settings object becomes an ArrayList of values in fixed positions, and a collection becomes a
 * Hashtable from a name or id to such a list; when no session is obtained, clearMetrics publishes
 * empty containers instead.
 */
import com.citrix.netscaler.nitro.service.nitro_service;
import com.eg.IniFile;
import java.util.ArrayList;
import java.util.Hashtable;
import com.citrix.netscaler.nitro.resource.config.ns.nsconfig;
import com.citrix.netscaler.nitro.resource.config.ns.nsfeature;
import com.citrix.netscaler.nitro.resource.config.ns.nshardware;
import com.citrix.netscaler.nitro.resource.config.ns.nslicense;
import com.citrix.netscaler.nitro.resource.config.ns.nsmode;
import com.citrix.netscaler.nitro.resource.config.ha.hanode;
import com.citrix.netscaler.nitro.resource.config.network.rnatparam;
import com.citrix.netscaler.nitro.resource.config.network.rsskeytype;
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
import java.util.List;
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
import com.citrix.netscaler.nitro.resource.config.appflow.appflowaction;
import com.citrix.netscaler.nitro.resource.config.appflow.appflowpolicylabel;
import com.citrix.netscaler.nitro.resource.config.network.Interface;
import com.citrix.netscaler.nitro.resource.config.network.channel;
import com.citrix.netscaler.nitro.resource.config.network.vlan;
import com.citrix.netscaler.nitro.resource.config.network.vxlan;
import com.citrix.netscaler.nitro.resource.config.ns.nsip;
import com.citrix.netscaler.nitro.resource.config.ns.nspbr;
import com.citrix.netscaler.nitro.resource.config.ns.nspbr6;
import com.citrix.netscaler.nitro.resource.config.ns.nsrpcnode;
import com.citrix.netscaler.nitro.resource.config.ns.nssimpleacl;
import com.citrix.netscaler.nitro.resource.config.ns.nstrafficdomain;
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
import com.citrix.netscaler.nitro.resource.config.gslb.gslbservice;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbsite;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbvserver;
import com.citrix.netscaler.nitro.resource.config.ssl.sslcertkey;
import com.citrix.netscaler.nitro.resource.config.ssl.sslservice;
import com.citrix.netscaler.nitro.resource.config.ssl.sslservicegroup;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnparameter;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnvserver;
import com.citrix.netscaler.nitro.resource.config.responder.responderaction;
import com.citrix.netscaler.nitro.resource.config.responder.responderpolicy;
import com.citrix.netscaler.nitro.resource.config.rewrite.rewriteaction;
import com.citrix.netscaler.nitro.resource.config.rewrite.rewritepolicy;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnglobal_staserver_binding;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnintranetapplication;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnsessionaction;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnsessionpolicy;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnurl;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import javax.net.ssl.SSLSocketFactory;

/*
 * Collects the configuration of a NetScaler device through the NITRO API and keeps
 * the results per reporting name in shared tables.
 */
public class CtxNsConfigTestBase extends GenericTest{

    /**
     * The username and password stay empty strings unless the constructor finds non-blank
     * NetScaler_username and NetScaler_password parameters. They are passed unchanged to the
     * connection thread in setMetrics together with the host and protocol.
     */
    private String netscalerUsername = "";
    private String netscalerPassword = "";
    /**
     * The constructor switches this to "https" when the ssl parameter reads Yes or True. The value
     * goes to CtxNsConnectionThread, so it sets the scheme used for every NITRO request in a
     * cycle.
     */
    private String protocol = "http";

    /**
     * Shared by all instances. It maps reportingName to a Long holding the millisecond time at
     * which the last collection for that name started, so several instances monitoring the same
     * name throttle against one clock.
     */
    private static Hashtable lastTimeHash = new Hashtable(); 
    /**
     * Maps reportingName to a separate String object used as that name's lock. An entry is created
     * once, under globalSynch, by the first constructor that sees the name, and later instances
     * reuse it.
     */
    private static Hashtable syncStringHash = new Hashtable();
    /**
     * Maps reportingName to an alias such as CitrixNetScaler_0. The same String object becomes
     * nsSynch, the lock that serializes collectMetrics across all instances for that name.
     */
    private static Hashtable vmHash = new Hashtable();
    /**
     * Class-wide lock around the check-and-register step in the constructor. It also covers the
     * increment of nsCount, so two aliases can't get the same number.
     */
    private static String globalSynch = new String("gk");
    /**
     * The constructor overwrites this with the vmHash alias for this reporting name. As a result,
     * instances that share a name synchronize on the identical object in collectMetrics.
     */
    private String nsSynch = new String("CitrixNetScaler");
    /**
     * The constructor overwrites this with the shared syncStringHash entry. It guards the reading
     * of connection parameters and the SSL setup, so instances for one name don't run that part at
     * the same time.
     */
    public String lockstr = new String("NS");
    /**
     * Suffix counter for aliases, read and incremented only under globalSynch. Example: the first
     * new reporting name gets CitrixNetScaler_0 and the second gets CitrixNetScaler_1. The counter
     * only increases, so an alias number is never handed out twice while the class is loaded.
     */
    private static int nsCount = 0;
    /**
     * This instance's copy of the shared start timestamp, in milliseconds. getLastExectionTime
     * loads it from lastTimeHash and setLastExecutionTime publishes it back. It stays 0 until a
     * collection starts.
     */
    private long lastTime = 0;

    /**
     * Holds the throttle decision made in collectMetrics; true means setMetrics runs during that
     * call.
     */
    private boolean isDataCollected = false;

    /**
     * Timeout in seconds for the connection thread; checkForTimeout multiplies it by 1000. Because
     * the field is public and static, a value loaded from the ini file by any instance applies to
     * all of them.
     */
    public static long NITRO_API_TIMEOUT = 120;
    /**
     * Per-instance SSL choice taken from the ssl parameter. It selects the https protocol and
     * triggers the one-time SSL installation.
     */
    private boolean isSsl = false;
    /**
     * Static flag that becomes true only after installSSL finishes without an exception. If the
     * installation fails, the next constructor that asks for SSL tries again.
     */
    private static boolean isSslDone = false;
    /**
     * Lock object held for the whole of installSSL, so that two installations can't change the
     * process-wide SSL defaults at the same time.
     */
    private static String sslSynch = new String("sslSynch");
    
    /**
     * The tables from here on each hold the latest result for one device under its reportingName.
     * Slots that are not read from the device hold null or "-", so that the values after them keep
     * their index.
     */
    protected static Hashtable systemInfoHash = new Hashtable();
    protected static Hashtable licensesHash = new Hashtable();
    protected static Hashtable modesHash = new Hashtable();
    protected static Hashtable basicFeaturesHash = new Hashtable();
    protected static Hashtable advancedFeaturesHash = new Hashtable();
    protected static Hashtable globalSysSettingsHash = new Hashtable();
    protected static Hashtable nsVLANSettingsHash = new Hashtable();
    protected static Hashtable httpParamSettingsHash = new Hashtable();
    protected static Hashtable tcpParamSettingsHash = new Hashtable();
    protected static Hashtable diameterParamSettingsHash = new Hashtable();
    protected static Hashtable encryParamSettingsHash = new Hashtable();
    protected static Hashtable timeZoneSettingsHash = new Hashtable();
    protected static Hashtable timeoutValuesSettingHash = new Hashtable();
    protected static Hashtable rssKeyTypeSettingsHash = new Hashtable();
    protected static Hashtable cuxipSettingsHash = new Hashtable();
    /**
     * clearMetrics gives auditSysLogParamHash, gslbParameterHash and vpnParameterHash an empty
     * ArrayList and every other table from here on an empty Hashtable. That follows from those
     * three resources being a single object per device rather than a named collection.
     */
    protected static Hashtable highAvailabilityHash = new Hashtable();
    protected static Hashtable ntpServersHash = new Hashtable();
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
    protected static Hashtable authRadiusServersHash = new Hashtable();
    protected static Hashtable authLdapPoliciesHash = new Hashtable();
    protected static Hashtable authLdapServersHash = new Hashtable();
    protected static Hashtable authTacacsPoliciesHash = new Hashtable();
    protected static Hashtable authTacacsServersHash = new Hashtable();
    protected static Hashtable authVServersHash = new Hashtable();
    protected static Hashtable snmpCommunityHash = new Hashtable();
    protected static Hashtable snmpTrapsHash = new Hashtable();
    protected static Hashtable snmpManagersHash = new Hashtable();
    protected static Hashtable snmpAlarmsHash = new Hashtable();
    protected static Hashtable snmpViewsHash = new Hashtable();
    protected static Hashtable snmpGroupsHash = new Hashtable();
    protected static Hashtable snmpUsersHash = new Hashtable();
    protected static Hashtable appFlowCollectorsHash = new Hashtable();
    protected static Hashtable appFlowPoliciesHash = new Hashtable();
    protected static Hashtable appFlowActionsHash = new Hashtable();
    protected static Hashtable appFlowPolicyLabelsHash = new Hashtable();
    protected static Hashtable networkIpsHash = new Hashtable();
    protected static Hashtable networkInterfacesHash = new Hashtable();
    protected static Hashtable networkVlansHash = new Hashtable();
    protected static Hashtable networkTrafficDomainHash = new Hashtable();
    protected static Hashtable networkSimpleAclHash = new Hashtable();
    protected static Hashtable networkPbrHash = new Hashtable();
    protected static Hashtable networkPbr6Hash = new Hashtable();
    protected static Hashtable networkRpcNodeHash = new Hashtable();
    protected static Hashtable networkChannelsHash = new Hashtable();
    protected static Hashtable networkVxlansHash = new Hashtable();
    protected static Hashtable networkRoutesHash = new Hashtable();
    protected static Hashtable auditSysLogParamHash = new Hashtable();
    protected static Hashtable auditSysLogPoliciesHash = new Hashtable();
    protected static Hashtable auditSysLogActionsHash = new Hashtable();
    protected static Hashtable lbVirtualServersHash = new Hashtable();
    protected static Hashtable lbServicesHash = new Hashtable();
    protected static Hashtable lbServiceGroupsHash = new Hashtable();
    protected static Hashtable lbMonitorsHash = new Hashtable();
    protected static Hashtable lbServersHash = new Hashtable();
    protected static Hashtable lbPersistencyGroupsHash = new Hashtable();
    protected static Hashtable csVirtualServersHash = new Hashtable();
    protected static Hashtable csPolicyLabelsHash = new Hashtable();
    protected static Hashtable csPoliciesHash = new Hashtable();
    protected static Hashtable csActionsHash = new Hashtable();
    protected static Hashtable crVServersHash = new Hashtable();
    protected static Hashtable crPoliciesHash = new Hashtable();
    protected static Hashtable dnsNameServersHash = new Hashtable();
    protected static Hashtable dnsAddrRecordsHash = new Hashtable();
    protected static Hashtable dnsCanonicalRecordsHash = new Hashtable();
    protected static Hashtable dnsMXRecordsHash = new Hashtable();
    protected static Hashtable dnsNSRecordsHash = new Hashtable();
    protected static Hashtable dnsSOARecordsHash = new Hashtable();
    protected static Hashtable dnsAAAARecordsHash = new Hashtable();
    protected static Hashtable gslbParameterHash = new Hashtable();
    protected static Hashtable gslbVirtualServersHash = new Hashtable();
    protected static Hashtable gslbServicesHash = new Hashtable();
    protected static Hashtable gslbSitesHash = new Hashtable();
    protected static Hashtable sslCertificatesHash = new Hashtable();
    protected static Hashtable sslServicesHash = new Hashtable();
    protected static Hashtable sslServiceGroupsHash = new Hashtable();
    protected static Hashtable virtualServersHash = new Hashtable();
    protected static Hashtable vpnParameterHash = new Hashtable();
    protected static Hashtable staServerBindingHash = new Hashtable();
    protected static Hashtable intranetAppsHash = new Hashtable();
    protected static Hashtable bookMarksHash = new Hashtable();
    protected static Hashtable sessPoliciesHash = new Hashtable();
    protected static Hashtable sessActionsHash = new Hashtable();
    protected static Hashtable responderPoliciesHash = new Hashtable();
    protected static Hashtable responderActionsHash = new Hashtable();
    protected static Hashtable rewritePoliciesHash = new Hashtable();
    protected static Hashtable rewriteActionsHash = new Hashtable();

    /**
     * Runs once per test instance. reportingName, read straight after the super call, is an
     * inherited field, so the super(args) call has to come first to set it up.
     */
    public CtxNsConfigTestBase(String[] args){
        super(args);

        // The check and the registration run under one class-wide lock. Without it, two instances
        // built together for a new name could both register it, which would give them different
        // lock objects and different aliases.
        synchronized(globalSynch) {

            // First instance for this name: it stores a lock copy and assigns the next alias. It
            // then publishes lastTime, which is still 0, so the first collectMetrics call for the
            // name collects at once.
            if((String)syncStringHash.get(reportingName) == null) {
                // new String makes an object distinct from reportingName itself, so the lock's
                // identity belongs to this table and not to whatever else holds that string.
                String reportingCopy = new String(reportingName);
                syncStringHash.put(reportingName, reportingCopy);
                // Example: when nsCount is 2, the alias becomes CitrixNetScaler_2 and the counter
                // moves on to 3.
                String nsName = new String("CitrixNetScaler_"+nsCount);
                nsCount++;
                vmHash.put(reportingName, nsName);
                setLastExecutionTime();
            }
            // Every instance takes the stored object, whether it registered the name or not, so
            // all instances for a name end up holding the same lock String.
            lockstr = (String)syncStringHash.get(reportingName);
        }

        // Parameter reads and SSL setup run under the per-name lock, so they don't overlap between
        // instances that share a reporting name.
        synchronized(lockstr) {
            String usernameValue = getValueForParam("NetScaler_username");
            // A missing or blank value keeps the "" default. A non-blank value is trimmed, so "
            // admin " becomes "admin".
            if(usernameValue != null && usernameValue.trim().length() > 0) {
                netscalerUsername = usernameValue.trim();
            }

            String passwordValue = getValueForParam("NetScaler_password");
            if(passwordValue != null && passwordValue.trim().length() > 0) {
                netscalerPassword = passwordValue.trim();
            }

            String sslParam = getValueForParam("ssl");
            if(sslParam != null && sslParam.trim().length() > 0) {
            }
            // A null parameter becomes "", which matches neither accepted word, so SSL stays off.
            String sslValue = sslParam == null ? "" : sslParam.trim();
            // The comparison ignores case, so "yes", "TRUE" and "True" turn SSL on. Other values
            // such as "1" or "on" leave it off.
            if(sslValue.equalsIgnoreCase("Yes") || sslValue.equalsIgnoreCase("True")) {
                isSsl = true;
            }

            if(isSsl) {
                protocol = "https";
                // isSslDone is static, so once one install succeeds, later instances skip it. The
                // flag is read here without sslSynch; installSSL takes that lock itself.
                if(!isSslDone) {
                    installSSL();
                }
            }
        }

        // Publishes this instance's lastTime, still 0 here, into lastTimeHash. This also happens
        // for a name that was already registered, so the next collectMetrics for that name
        // collects whatever the stored timestamp was.
        setLastExecutionTime();

        // The alias is read outside globalSynch. An earlier constructor or the block above has
        // already stored it for this reporting name, so the lookup finds it.
        nsSynch = (String)vmHash.get(reportingName);
        
        // Code to initialize NITRO API Timeout
        String value = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini",false).getValue("AGENT_SETTINGS","Netscaler_API_Timeout");
        // A missing or blank Netscaler_API_Timeout keeps the current static value. That is 120
        // unless an earlier instance loaded something else.
        if (value != null && value.trim().length() > 0) {
            try{
                // The value is read as seconds. Example: "300" makes checkForTimeout wait up to
                // 300000 ms for the connection thread.
                NITRO_API_TIMEOUT = Long.parseLong(value.trim()); 
            }catch(Exception e){
                // A value that doesn't parse, such as "2m", resets the timeout to 120 and logs the
                // stack trace instead of failing construction.
                NITRO_API_TIMEOUT = 120;
                logToErrorFile("ERROR", "CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
            }
        }
    }

    /*
     * This will collect all metric information
     */
    protected void collectMetrics(){
        // Entry point of one cycle. It holds the alias lock, so only one instance per reporting
        // name checks the throttle and collects at a time. It reloads the shared timestamp first,
        // so a recent run by another instance with the same name counts.
        synchronized(nsSynch){
            getLastExectionTime();
            // Collects when at least 90% of measurePeriod has passed since the last start, so a
            // call that arrives slightly early still runs. Example: with measurePeriod 300000, a
            // call 280000 ms after the last start collects, while one at 260000 ms does not.
            if((System.currentTimeMillis() - lastTime) >= (0.9 * measurePeriod)){
                isDataCollected = true;
                // The timestamp is taken and published before setMetrics runs. That way the next
                // interval is measured from the start of this collection, not from its end.
                lastTime = System.currentTimeMillis();
                setLastExecutionTime();
            }else{
                isDataCollected = false;
            }

            if(isDataCollected){
                setMetrics();
                // Publishes the same lastTime again after collecting; setMetrics doesn't change
                // lastTime.
                setLastExecutionTime();
            }
        }
    }

    /*
     * This method will get all metric data for a given NetScaler
     */
    private void setMetrics(){
    	// Opens one NITRO session through a connection thread and waits for it. Then it runs the
    	// collectors one after another on that session and logs out at the end.
    	nitro_service nsSession = null;

        try {

            // create NetScaler session
            CtxNsConnectionThread thread = new CtxNsConnectionThread(targetHost,protocol,netscalerUsername,netscalerPassword);

            // checkForTimeout blocks until the thread reports done or NITRO_API_TIMEOUT runs out.
            // A false result means the wait expired and the thread was stopped, so every table for
            // this name is reset to empty for this cycle.
            if (! checkForTimeout(thread))
            {
                clearMetrics();
                if(nsSession != null) {
                    nsSession.logout();
                }
                return;
            }

            // A second guard on the same done flag before the session is read. A thread that
            // didn't finish also leads to empty tables and an early return.
            if (! thread.done) {
                clearMetrics();
                if(nsSession != null) {
                    nsSession.logout();
                }
                return;
            }
            // The session comes from the connection thread and is shared by every collector below,
            // so all of them work over one login.
            nsSession = thread.ns_session;

            // The order is fixed. Each collector fetches its resources and replaces only its own
            // table entry. Collectors catch their own exceptions, so later ones still run, and a
            // failed table keeps the value from the previous cycle.
            setSystemInfo(nsSession);
            setLicensesConfig(nsSession);
            setConfigureModes(nsSession);
            // nsfeature is fetched twice in a cycle, once by the basic and once by the advanced
            // collector. nsconfig, nsparam and systemparameter are likewise requested once by each
            // collector that needs them.
            setConfigureBasicFeatures(nsSession);
            setConfigureAdvancedFeatures(nsSession);
            setConfigureGlobalSysSettings(nsSession);
            setConfigureNSVLANSettings(nsSession);
            setConfigureHttpParamSettings(nsSession);
            setConfigureTcpParamSettings(nsSession);
            setConfigureDiameterParamSettings(nsSession);
            setConfigureEncryParamSettings(nsSession);
            setTimeZoneSettings(nsSession);
            setTimeoutValuesSetting(nsSession);
            setRssKeyTypeSetting(nsSession);
            setCUXIPSettings(nsSession);
            setHighAvailability(nsSession);
            setNTPServers(nsSession);
            setTcpProfiles(nsSession);
            setHttpProfiles(nsSession);
            setDatabaseProfiles(nsSession);
            setSSLProfiles(nsSession);
            setDTLSProfiles(nsSession);
            setDNSProfiles(nsSession);
            setAdminPartitions(nsSession);
            setSystemUsers(nsSession);
            setSystemGroups(nsSession);
            setCommandPolicies(nsSession);
            setAuthLocalPolicy(nsSession);
            setAuthRadiusPolicy(nsSession);
            setAuthRadiusServers(nsSession);
            setAuthLdapPolicy(nsSession);
            setAuthLdapServers(nsSession);
            setAuthTacacsPolicy(nsSession);
            setAuthTacacsServers(nsSession);
            setAuthVirtualServer(nsSession);
            setSnmpCommunity(nsSession);
            setSnmpTraps(nsSession);
            setSnmpManagers(nsSession);
            setSnmpAlarms(nsSession);
            setSnmpViews(nsSession);
            setSnmpGroups(nsSession);
            setSnmpUsers(nsSession);
            setAppFlowCollectors(nsSession);
            setAppFlowPolicies(nsSession);
            setAppFlowActions(nsSession);
            setAppFlowPolicyLabels(nsSession);
            setNetworkIps(nsSession);
            setNetworkInterfaces(nsSession);
            setNetworkVLANs(nsSession);
            setNetworkTrafficDomain(nsSession);
            setNetworkSimpleAcl(nsSession);
            setNetworkPbr(nsSession);
            setNetworkPbr6(nsSession);
            setNetworkRpcNodes(nsSession);
            setNetworkChannels(nsSession);
            setNetworkVxlans(nsSession);
            setNetworkRoutes(nsSession);
            setAuditingSyslogParams(nsSession);
            setAuditingSyslogPolicies(nsSession);
            setAuditingSyslogActions(nsSession);
            setLBVirtualServers(nsSession);
            setLBServices(nsSession);
            setLBServiceGroups(nsSession);
            setLBMonitors(nsSession);
            setLBServers(nsSession);
            setLBPersistencyGroups(nsSession);
            setCSVirtualServers(nsSession);
            setCSPolicyLabels(nsSession);
            setCSPolicies(nsSession);
            setCSActions(nsSession);
            setCRVirtualServers(nsSession);
            setCRPolicies(nsSession);
            setDNSNameServers(nsSession);
            setDNSAddrRecords(nsSession);
            setDNSCanonicalRecords(nsSession);
            setDNSMXRecords(nsSession);
            setDNSNSRecords(nsSession);
            setDNSSOARecords(nsSession);
            setDNSAAAARecords(nsSession);
            setGSLBParameters(nsSession);
            setGSLBVServers(nsSession);
            setGSLBServices(nsSession);
            setGSLBSites(nsSession);
            setSSLCertificates(nsSession);
            setSSLServices(nsSession);
            setSSLServiceGroups(nsSession);
            setVirtualServers(nsSession);
            setVPNParameter(nsSession);
            setSTAServerBinding(nsSession);
            setIntranetApp(nsSession);
            setBookmark(nsSession);
            setSessPolicies(nsSession);
            setSessActions(nsSession);
            setResponderPolicies(nsSession);
            setResponderActions(nsSession);
            setRewritePolicies(nsSession);
            setRewriteActions(nsSession);
            
            // Logout on the success path, after the last collector.
            nsSession.logout();
        }
        catch (Exception e) {
            // An exception that reaches this point, from starting the connection or from the
            // logout above, still gets a logout attempt. A failure in that logout is ignored, so
            // the original exception is the one logged.
            try {
                if(nsSession != null) {
                    nsSession.logout();
                }
            } catch (Exception ex) {}

            logToErrorFile("ERROR", "CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }
    
    /**
     * Used when no session could be obtained. For this reporting name it stores an empty ArrayList
     * in tables whose collectors build a single list, and an empty Hashtable in tables whose
     * collectors build a name-keyed table. Readers can therefore cast an entry the same way in a
     * failed cycle.
     */
    private void clearMetrics() {
        systemInfoHash.put(reportingName, new ArrayList());
        licensesHash.put(reportingName, new ArrayList());
        modesHash.put(reportingName, new ArrayList());
        basicFeaturesHash.put(reportingName, new ArrayList());
        advancedFeaturesHash.put(reportingName, new ArrayList());
        globalSysSettingsHash.put(reportingName, new ArrayList());
        nsVLANSettingsHash.put(reportingName, new ArrayList());
        httpParamSettingsHash.put(reportingName, new ArrayList());
        tcpParamSettingsHash.put(reportingName, new ArrayList());
        diameterParamSettingsHash.put(reportingName, new ArrayList());
        encryParamSettingsHash.put(reportingName, new ArrayList());
        timeZoneSettingsHash.put(reportingName, new ArrayList());
        timeoutValuesSettingHash.put(reportingName, new ArrayList());
        rssKeyTypeSettingsHash.put(reportingName, new ArrayList());
        cuxipSettingsHash.put(reportingName, new ArrayList());
        // From here on, the tables hold name-keyed collections, apart from the three single-object
        // entries given an ArrayList below.
        highAvailabilityHash.put(reportingName, new Hashtable());
        ntpServersHash.put(reportingName, new Hashtable());
        tcpProfilesHash.put(reportingName, new Hashtable());
        httpProfilesHash.put(reportingName, new Hashtable());
        databaseProfilesHash.put(reportingName, new Hashtable());
        sslProfilesHash.put(reportingName, new Hashtable());
        dtlsProfilesHash.put(reportingName, new Hashtable());
        dnsProfilesHash.put(reportingName, new Hashtable());
        adminPartitionsHash.put(reportingName, new Hashtable());
        systemUsersHash.put(reportingName, new Hashtable());
        systemGroupsHash.put(reportingName, new Hashtable());
        commandPoliciesHash.put(reportingName, new Hashtable());
        authLocalPoliciesHash.put(reportingName, new Hashtable());
        authRadiusPoliciesHash.put(reportingName, new Hashtable());
        authRadiusServersHash.put(reportingName, new Hashtable());
        authLdapPoliciesHash.put(reportingName, new Hashtable());
        authLdapServersHash.put(reportingName, new Hashtable());
        authTacacsPoliciesHash.put(reportingName, new Hashtable());
        authTacacsServersHash.put(reportingName, new Hashtable());
        authVServersHash.put(reportingName, new Hashtable());
        snmpCommunityHash.put(reportingName, new Hashtable());
        snmpTrapsHash.put(reportingName, new Hashtable());
        snmpManagersHash.put(reportingName, new Hashtable());
        snmpAlarmsHash.put(reportingName, new Hashtable());
        snmpViewsHash.put(reportingName, new Hashtable());
        snmpGroupsHash.put(reportingName, new Hashtable());
        snmpUsersHash.put(reportingName, new Hashtable());
        appFlowCollectorsHash.put(reportingName, new Hashtable());
        appFlowPoliciesHash.put(reportingName, new Hashtable());
        appFlowActionsHash.put(reportingName, new Hashtable());
        appFlowPolicyLabelsHash.put(reportingName, new Hashtable());
        networkIpsHash.put(reportingName, new Hashtable());
        networkInterfacesHash.put(reportingName, new Hashtable());
        networkVlansHash.put(reportingName, new Hashtable());
        networkTrafficDomainHash.put(reportingName, new Hashtable());
        networkSimpleAclHash.put(reportingName, new Hashtable());
        networkPbrHash.put(reportingName, new Hashtable());
        networkPbr6Hash.put(reportingName, new Hashtable());
        networkRpcNodeHash.put(reportingName, new Hashtable());
        networkChannelsHash.put(reportingName, new Hashtable());
        networkVxlansHash.put(reportingName, new Hashtable());
        networkRoutesHash.put(reportingName, new Hashtable());
        // Syslog parameters are one object per device, so this entry is a list rather than a
        // table.
        auditSysLogParamHash.put(reportingName, new ArrayList());
        auditSysLogPoliciesHash.put(reportingName, new Hashtable());
        auditSysLogActionsHash.put(reportingName, new Hashtable());
        lbVirtualServersHash.put(reportingName, new Hashtable());
        lbServicesHash.put(reportingName, new Hashtable());
        lbServiceGroupsHash.put(reportingName, new Hashtable());
        lbMonitorsHash.put(reportingName, new Hashtable());
        lbServersHash.put(reportingName, new Hashtable());
        lbPersistencyGroupsHash.put(reportingName, new Hashtable());
        csVirtualServersHash.put(reportingName, new Hashtable());
        csPolicyLabelsHash.put(reportingName, new Hashtable());
        csPoliciesHash.put(reportingName, new Hashtable());
        csActionsHash.put(reportingName, new Hashtable());
        crVServersHash.put(reportingName, new Hashtable());
        crPoliciesHash.put(reportingName, new Hashtable());
        dnsNameServersHash.put(reportingName, new Hashtable());
        dnsAddrRecordsHash.put(reportingName, new Hashtable());
        dnsCanonicalRecordsHash.put(reportingName, new Hashtable());
        dnsMXRecordsHash.put(reportingName, new Hashtable());
        dnsNSRecordsHash.put(reportingName, new Hashtable());
        dnsSOARecordsHash.put(reportingName, new Hashtable());
        dnsAAAARecordsHash.put(reportingName, new Hashtable());
        gslbParameterHash.put(reportingName, new ArrayList());
        gslbVirtualServersHash.put(reportingName, new Hashtable());
        gslbServicesHash.put(reportingName, new Hashtable());
        gslbSitesHash.put(reportingName, new Hashtable());
        sslCertificatesHash.put(reportingName, new Hashtable());
        sslServicesHash.put(reportingName, new Hashtable());
        sslServiceGroupsHash.put(reportingName, new Hashtable());
        virtualServersHash.put(reportingName, new Hashtable());
        vpnParameterHash.put(reportingName, new ArrayList());
        staServerBindingHash.put(reportingName, new Hashtable());
        intranetAppsHash.put(reportingName, new Hashtable());
        bookMarksHash.put(reportingName, new Hashtable());
        sessPoliciesHash.put(reportingName, new Hashtable());
        sessActionsHash.put(reportingName, new Hashtable());
        responderPoliciesHash.put(reportingName, new Hashtable());
        responderActionsHash.put(reportingName, new Hashtable());
        rewritePoliciesHash.put(reportingName, new Hashtable());
        rewriteActionsHash.put(reportingName, new Hashtable());
    }

	/**
	 * Stores lastTime as a Long under this reporting name, replacing the previous value. Other
	 * instances for the name read it back through getLastExectionTime.
	 */
	private void setLastExecutionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	/**
	 * Copies the shared timestamp into lastTime. If no entry exists yet, lastTime keeps its
	 * current value instead of being reset.
	 */
	private void getLastExectionTime() {
		Long l = (Long) lastTimeHash.get(reportingName);
		if (l != null) {
			lastTime = l.longValue();
		}
	}

	/**
	 * Corresponds to the System Information column
	 */
	private void setSystemInfo(nitro_service service) {

		// Builds a 15-slot list. Positions 0-5 come from nsconfig: address, netmask, system type,
		// timezone, last change time and last save time. Positions 6-14 come from nshardware. A
		// null nsconfig stores an empty list and skips the hardware query.
		try {
			nsconfig config = nsconfig.get(service);

			if (config == null) {
				systemInfoHash.put(reportingName, new ArrayList());
				return;
			}

			String ip = config.get_ipaddress();
			String mask = config.get_netmask();
			String systemType = config.get_systemtype();
			String timezone = config.get_timezone();
			String lastConfigChangedTime = config
					.get_lastconfigchangedtime();
			String lastConfigSaveTime = config
					.get_lastconfigsavetime();

			// Defaults used when nshardware returns null: the description and both serial strings
			// stay "" and the numeric fields stay null, so the list still has 15 slots.
			String hwDescription = "";
			Long sysid = null;
			Integer day = null;
			Integer month = null;
			Integer year = null;
			Integer cpuFreq = null;
			String host = null;
			String serialNo = "";
			String encodedSerialNo = "";

			// Corresponds to Hardware Information
			nshardware hardware = nshardware.get(service);
			// With hardware present, slot 7 holds the system id as a Long, slots 8-10 the
			// manufacture day, month and year, slot 11 the CPU frequency, and slot 13 the serial
			// number.
			if (hardware != null) {
				hwDescription = hardware.get_hwdescription();
				sysid = hardware.get_sysid();
				day = hardware.get_manufactureday();
				month = hardware.get_manufacturemonth();
				year = hardware.get_manufactureyear();
				cpuFreq = hardware.get_cpufrequncy();
				host = hardware.get_host();
				serialNo = hardware.get_serialno();
				encodedSerialNo = hardware.get_encodedserialno();
			}

			// Positions are fixed. Appending a new value keeps the existing indices, while
			// inserting one would shift every value after it.
			ArrayList a = new ArrayList();
			a.add(ip);
			a.add(mask);
			a.add(systemType);
			a.add(timezone);
			a.add(lastConfigChangedTime);
			a.add(lastConfigSaveTime);

			a.add(hwDescription);
			a.add(sysid);
			a.add(day);
			a.add(month);
			a.add(year);
			a.add(cpuFreq);
			a.add(host);
			a.add(serialNo);
			a.add(encodedSerialNo);

			systemInfoHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	private void setLicensesConfig(nitro_service service) {

		try {
			// Produces a 46-slot list describing the installed license. A null nslicense stores an
			// empty list.
			nslicense license = nslicense.get(service);

			if (license == null) {
				licensesHash.put(reportingName, new ArrayList());
				return;
			}

			// The license type is the first of standard, enterprise and platinum whose flag is
			// non-null and true. If none qualifies the slot holds "-". Example: standard null and
			// enterprise true gives "Enterprise".
			String licType = "-";
			if (license.get_isstandardlic() != null
					&& license.get_isstandardlic().booleanValue()) {
				licType = "Standard";
			} else if (license.get_isenterpriselic() != null
					&& license.get_isenterpriselic().booleanValue()) {
				licType = "Enterprise";
			} else if (license.get_isplatinumlic() != null
					&& license.get_isplatinumlic().booleanValue()) {
				licType = "Platinum";
			}

			// The model id stays a Long. Each feature flag after it goes through
			// getBooleanAsYesOrNo and becomes "Yes", "No", or "-" when the device leaves it null.
			Long lmid = license.get_modelid();
			String lb = getBooleanAsYesOrNo(license.get_lb());
			String sslvpn = getBooleanAsYesOrNo(license.get_sslvpn());
			String cs = getBooleanAsYesOrNo(license.get_cs());
			String cr = getBooleanAsYesOrNo(license.get_cr());
			String gslb = getBooleanAsYesOrNo(license.get_gslb());
			String gslbp = getBooleanAsYesOrNo(license.get_gslbp());
			String aaa = getBooleanAsYesOrNo(license.get_aaa());
			String nsxn = getBooleanAsYesOrNo(license.get_nsxn());
			// The two user-count limits are kept as Long values, not turned into Yes/No strings.
			Long fsslvpn = license.get_f_sslvpn_users();
			Long fica = license.get_f_ica_users();

			String cluster = getBooleanAsYesOrNo(license.get_cluster());
			String wl = getBooleanAsYesOrNo(license.get_wl());
			String ic = getBooleanAsYesOrNo(license.get_ic());
			String feo = getBooleanAsYesOrNo(license.get_feo());
			String rw = getBooleanAsYesOrNo(license.get_rewrite());
			String res = getBooleanAsYesOrNo(license.get_responder());
			String cmp = getBooleanAsYesOrNo(license.get_cmp());
			String cf = getBooleanAsYesOrNo(license.get_cf());

			String appfw = getBooleanAsYesOrNo(license.get_appfw());
			String cb = getBooleanAsYesOrNo(license.get_cloudbridge());
			String pq = getBooleanAsYesOrNo(license.get_pq());
			String sc = getBooleanAsYesOrNo(license.get_sc());
			String sp = getBooleanAsYesOrNo(license.get_sp());
			String dos = getBooleanAsYesOrNo(license.get_hdosp());
			String af = getBooleanAsYesOrNo(license.get_appflow());
			String vf = getBooleanAsYesOrNo(license.get_appflowica());
			String v6 = getBooleanAsYesOrNo(license.get_ipv6pt());
			String routing = getBooleanAsYesOrNo(license.get_routing());
			String bgp = getBooleanAsYesOrNo(license.get_bgp());
			String ospf = getBooleanAsYesOrNo(license.get_ospf());
			String rip = getBooleanAsYesOrNo(license.get_rip());
			String isis = getBooleanAsYesOrNo(license.get_isis());
			String ca = getBooleanAsYesOrNo(license.get_contentaccelerator());
			String qoe = getBooleanAsYesOrNo(license.get_appqoe());
			String push = getBooleanAsYesOrNo(license.get_push());
			String wl2 = getBooleanAsYesOrNo(license.get_wl());
			String vp = getBooleanAsYesOrNo(license.get_vpath());
			String rise = getBooleanAsYesOrNo(license.get_rise());
			String ch = getBooleanAsYesOrNo(license.get_ch());

			// These three slots hold a fixed "-" and are not read from the license.
			String ssl = "-";
			String link = "-";
			String imasynch = "-";

			String rip2 = getBooleanAsYesOrNo(license.get_rip());
			String delta = getBooleanAsYesOrNo(license.get_delta());

			// Layout: the type at 0 and the model id at 1; eight feature flags at 2-9; the user
			// counts at 10-11; 29 further flags at 12-40; the three "-" slots at 41-43; and two
			// more flags at 44-45.
			ArrayList a = new ArrayList();
			a.add(licType);
			a.add(lmid);
			a.add(lb);
			a.add(sslvpn);
			a.add(cs);
			a.add(cr);
			a.add(gslb);
			a.add(gslbp);
			a.add(aaa);
			a.add(nsxn);
			a.add(fsslvpn);
			a.add(fica);

			a.add(cluster);
			a.add(wl);
			a.add(ic);
			a.add(feo);
			a.add(rw);
			a.add(res);
			a.add(cmp);
			a.add(cf);
			a.add(appfw);
			a.add(cb);
			a.add(pq);
			a.add(sc);
			a.add(sp);
			a.add(dos);
			a.add(af);
			a.add(vf);
			a.add(v6);
			a.add(routing);
			a.add(bgp);
			a.add(ospf);
			a.add(rip);
			a.add(isis);
			a.add(ca);
			a.add(qoe);
			a.add(push);
			a.add(wl2);
			a.add(vp);
			a.add(rise);
			a.add(ch);
			a.add(ssl);
			a.add(link);
			a.add(imasynch);
			a.add(rip2);
			a.add(delta);

			licensesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	private void setConfigureModes(nitro_service service) {

		try {
			// Stores a 19-slot list of mode flags, each "Yes", "No" or "-". A null nsmode stores
			// an empty list.
			nsmode mode = nsmode.get(service);
			if (mode == null) {
				modesHash.put(reportingName, new ArrayList());
				return;
			}

			String fr = getBooleanAsYesOrNo(mode.get_fr());
			String usip = getBooleanAsYesOrNo(mode.get_usip());
			String tcpb = getBooleanAsYesOrNo(mode.get_tcpb());
			
			String edge = getBooleanAsYesOrNo(mode.get_edge());
			
			String l3 = getBooleanAsYesOrNo(mode.get_l3());
			String sradv = getBooleanAsYesOrNo(mode.get_sradv());
			String iradv = getBooleanAsYesOrNo(mode.get_iradv());
			String dradv = getBooleanAsYesOrNo(mode.get_dradv());
			// Slot 8 holds a fixed "-". The value from get_mbf is stored later, at slot 13.
			String mbf = "-";

			String apnr = getBooleanAsYesOrNo(mode.get_rise_apbr());
			String rhi = getBooleanAsYesOrNo(mode.get_rise_rhi());

			String l2 = getBooleanAsYesOrNo(mode.get_l2());
			String cka = getBooleanAsYesOrNo(mode.get_cka());
			String mbf2 = getBooleanAsYesOrNo(mode.get_mbf());
			String urp = getBooleanAsYesOrNo(mode.get_usnip());
			String pmtud = getBooleanAsYesOrNo(mode.get_pmtud());
			String dradv6 = getBooleanAsYesOrNo(mode.get_dradv6());
			String sradv6 = getBooleanAsYesOrNo(mode.get_sradv6());
			String bdg = getBooleanAsYesOrNo(mode.get_bridgebpdus());

			// Layout: 0-8 hold fr through the "-" slot, 9-10 the two rise flags, and 11-18 l2
			// through the bridgebpdus flag.
			ArrayList a = new ArrayList();
			a.add(fr);
			a.add(usip);
			a.add(tcpb);
			a.add(edge);
			a.add(l3);
			a.add(sradv);
			a.add(iradv);
			a.add(dradv);
			a.add(mbf);

			a.add(apnr);
			a.add(rhi);

			a.add(l2);
			a.add(cka);
			a.add(mbf2);
			a.add(urp);
			a.add(pmtud);
			a.add(dradv6);
			a.add(sradv6);
			a.add(bdg);

			modesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	private void setConfigureBasicFeatures(nitro_service service) {

		try {
			// Ten feature flags, each "Yes", "No" or "-". This nsfeature request is separate from
			// the one in setConfigureAdvancedFeatures.
			nsfeature feature = nsfeature.get(service);
			if (feature == null) {
				basicFeaturesHash.put(reportingName, new ArrayList());
				return;
			}

			String ssl = getBooleanAsYesOrNo(feature.get_ssl());
			String lb = getBooleanAsYesOrNo(feature.get_lb());
			String cf = getBooleanAsYesOrNo(feature.get_cf());
			String rw = getBooleanAsYesOrNo(feature.get_rewrite());
			String aaa = getBooleanAsYesOrNo(feature.get_aaa());
			String cmp = getBooleanAsYesOrNo(feature.get_cmp());
			String cs = getBooleanAsYesOrNo(feature.get_cs());
			String ic = getBooleanAsYesOrNo(feature.get_ic());
			// Slot 8 holds a fixed "-" and is not read from the device.
			String vpn = "-";
			String appfw = getBooleanAsYesOrNo(feature.get_appfw());

			ArrayList a = new ArrayList();
			a.add(ssl);
			a.add(lb);
			a.add(cf);
			a.add(rw);
			a.add(aaa);
			a.add(cmp);
			a.add(cs);
			a.add(ic);
			a.add(vpn);
			a.add(appfw);

			basicFeaturesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	private void setConfigureAdvancedFeatures(nitro_service service) {

		try {
			// A 26-slot list built from its own nsfeature request. A null result stores an empty
			// list.
			nsfeature feature = nsfeature.get(service);
			if (feature == null) {
				advancedFeaturesHash.put(reportingName, new ArrayList());
				return;
			}

			String sp = getBooleanAsYesOrNo(feature.get_sp());
			String pq = getBooleanAsYesOrNo(feature.get_pq());
			String cr = getBooleanAsYesOrNo(feature.get_cr());
			String wl = getBooleanAsYesOrNo(feature.get_wl());
			String rip = getBooleanAsYesOrNo(feature.get_rip());
			String v6pt = getBooleanAsYesOrNo(feature.get_ipv6pt());
			String lfh = getBooleanAsYesOrNo(feature.get_htmlinjection());
			String vpc = getBooleanAsYesOrNo(feature.get_appflow());
			String isis = getBooleanAsYesOrNo(feature.get_isis());
			String qoe = getBooleanAsYesOrNo(feature.get_appqoe());
			String ca = getBooleanAsYesOrNo(feature
					.get_contentaccelerator());
			String vp = getBooleanAsYesOrNo(feature.get_vpath());
			// Slot 12 holds a fixed "-".
			String nr = "-";
			String sc = getBooleanAsYesOrNo(feature.get_sc());
			String dos = getBooleanAsYesOrNo(feature.get_hdosp());
			String glb = getBooleanAsYesOrNo(feature.get_gslb());
			String ospf = getBooleanAsYesOrNo(feature.get_ospf());
			String bgp = getBooleanAsYesOrNo(feature.get_bgp());
			String res = getBooleanAsYesOrNo(feature.get_responder());
			String push = getBooleanAsYesOrNo(feature.get_push());
			String cb = getBooleanAsYesOrNo(feature.get_cloudbridge());
			String ch = getBooleanAsYesOrNo(feature.get_ch());
			String fe = getBooleanAsYesOrNo(feature.get_feo());
			// Slots 23 and 24 hold a fixed "-". rise stays at 25, the last slot.
			String dnn = "-";
			String ftf = "-";
			String rise = getBooleanAsYesOrNo(feature.get_rise());

			ArrayList a = new ArrayList();
			a.add(sp);
			a.add(pq);
			a.add(cr);
			a.add(wl);
			a.add(rip);
			a.add(v6pt);
			a.add(lfh);
			a.add(vpc);
			a.add(isis);
			a.add(qoe);
			a.add(ca);
			a.add(vp);
			a.add(nr);
			a.add(sc);
			a.add(dos);
			a.add(glb);
			a.add(ospf);
			a.add(bgp);
			a.add(res);
			a.add(push);
			a.add(cb);
			a.add(ch);
			a.add(fe);
			a.add(dnn);
			a.add(ftf);
			a.add(rise);

			advancedFeaturesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	/**
	 * Merges eight resources into one 38-slot list: nsspparams, nsparam, nsratecontrol, nsconfig,
	 * systemparameter, nsconsoleloginprompt, nsweblogparam and rnatparam. An absent resource
	 * leaves its slots null instead of emptying the list.
	 */
	private void setConfigureGlobalSysSettings(nitro_service m_ns )
	{
		// An exception here is caught without logging and leaves the previous entry in place.
		try {
			// The fully qualified name is needed because the local variable nsspparams is already
			// in scope inside its own initializer and would hide the class. The same pattern
			// repeats for the other resources below.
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
			
			// Only timeout, restrictedtimeout, rbaonresponse and localauth come from
			// systemparameter. The prompt, weblog and rnat values are filled from three further
			// requests below.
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
			
			
			// Layout: 0-7 surge protection, PMTU and rate control; 8-9 null; 10-13 quota; 14-19
			// null; 20-27 global policy, with 24, 26 and 27 null; 28-30 web logging, where 29-30
			// are String arrays; 31-37 network, where 31 is an Integer array and 35-37 are null.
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

	private void setConfigureNSVLANSettings(nitro_service _nitroService) {
		try {
			// A three-slot list: the NS VLAN id as a Long, the interface list as a String array,
			// and the tagged setting. A null nsconfig stores an empty list.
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

	private void setConfigureHttpParamSettings(nitro_service _nitroService) {
		try {
			// This list always has 15 slots. 0-6 come from nsparam and 7-14 from nshttpparam; if
			// either resource is missing, its slots stay null rather than the list being emptied.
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
				// httpport is an Integer array, so slot 0 holds an array, not a single port.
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

	private void setConfigureTcpParamSettings( nitro_service _nitroService) {

		try {
			// SystemBuffer Settings
			Long    size = null;
			Long    memlimit = null;
			
			// Buffer size and memory limit fill slots 0 and 1, ahead of the nstcpparam values.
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
			
			
			// The 38 nstcpparam values fill slots 2-39. A null nstcpparam leaves all of them null
			// while slots 0-1 keep their values.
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
			
			
			// Order is ws first, then the window, SYN-hold, MSS, retransmission and flag settings,
			// and the ten mptcp values last at 30-39.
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

	private void setConfigureDiameterParamSettings( nitro_service _nitroService ) {
		try {
			// Three slots: identity, realm and server close propagation. A null nsdiameter stores
			// an empty list.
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

	private void setConfigureEncryParamSettings( nitro_service _nitroService ) {		
		try {
			// A one-slot list holding the encryption method string. A null result stores an empty
			// list.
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

	private void setTimeZoneSettings( nitro_service _nitroService ) {
		try {
			// This timezone comes from nsparam, while setSystemInfo reads one from nsconfig. A
			// null nsparam stores an empty list.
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
			// Slot 1 is always null; it keeps the list at two entries.
			timezoneSettings.add(localtimeinfo);
			timeZoneSettingsHash.put(reportingName, timezoneSettings);
		} catch(Exception e)  {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	private void setTimeoutValuesSetting( nitro_service _nitroService ) {
		try {
			// timeout parameters
			nstimeout _nstimeout = nstimeout.get(_nitroService);
			// A null nstimeout stores an empty list.
			if (_nstimeout == null) {
				timeoutValuesSettingHash.put(reportingName, new ArrayList());
				return;
			}
			
			// Fourteen slots: the six client and server idle timeouts at 0-5, null at 6-7, and the
			// halfclose, zombie and reduced timeouts at 8-13, all as Long values.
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

    private void setRssKeyTypeSetting( nitro_service _nitroService ){
    	try {
	        rsskeytype rsskeytype = null;
	        // One slot holding the RSS key type string. A null result stores an empty list.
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

	private void setCUXIPSettings(nitro_service _nitroService) {
		try {
			// systemparameter is fetched only to choose the shape of the entry. If it is present,
			// the entry is a one-slot list holding null; if absent, an empty list. An exception is
			// caught without logging.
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

	private void setHighAvailability( nitro_service _nitroService ) {
    	try {
    		// Builds a table of HA nodes keyed by their Long id, each with six slots: address,
    		// name, state, HA status, inc and route monitor state.
    		hanode[] hanode = com.citrix.netscaler.nitro.resource.config.ha.hanode.get(_nitroService);
    		
    		// A null or empty array stores an empty table, so readers always find a Hashtable
    		// after a successful call.
    		if (hanode == null || hanode.length == 0) {
    			highAvailabilityHash.put(reportingName, new Hashtable());
    			return;
    		}
    		
    		Hashtable hanodes = new Hashtable();
    		for (hanode _hanode : hanode) {
    			if (_hanode == null) 
    				continue;
    			
    			// Nodes with a null id are skipped, because Hashtable.put throws on a null key.
    			// The same rule applies to the name checks in the collectors below.
    			Long id = _hanode.get_id();
    			if (id == null) 
    				continue;
       			String ipaddress      = _hanode.get_ipaddress();
    			String name      	  = _hanode.get_name();
    			String state          = _hanode.get_state();
    			String hastatus       = _hanode.get_hastatus();
    			String inc            = _hanode.get_inc();
    			String routemonitorstate    = _hanode.get_routemonitorstate();
    			
    			List nodeProperties = new ArrayList();
    			nodeProperties.add(ipaddress);
    			nodeProperties.add(name);
    			nodeProperties.add(state);
    			nodeProperties.add(hastatus);
    			nodeProperties.add(inc);
    			nodeProperties.add(routemonitorstate);
    			
    			// Hashtable.put replaces, so if two nodes report the same id the later one in the
    			// array wins.
    			hanodes.put(id, nodeProperties);
    		}
    		highAvailabilityHash.put(reportingName, hanodes);
			
    	} catch(Exception e) {
    		logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
    		e.printStackTrace();
    	}
    }

	private void setNTPServers( nitro_service _nitroService ) {
    	try {
    		// NTP servers keyed by server name, each with five slots: min poll, max poll,
    		// preferred flag, autokey and key.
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
    			 
    			// Entries without a server name are skipped, since they can't serve as a Hashtable
    			// key.
    			if (servername == null) 
    				continue;
    			
    			Long minpoll             = _ntpserver.get_minpoll();
    			Long maxpoll             = _ntpserver.get_maxpoll();
    			String preferredntpserver      = _ntpserver.get_preferredntpserver();
    			// autokey is stored as "Yes", "No" or "-", while the key itself stays a Long in
    			// slot 4.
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

	private void setTcpProfiles(nitro_service n_service){
		try {
			// TCP profiles keyed by name. A null or empty array stores an empty table.
			nstcpprofile[] profilesList = nstcpprofile.get(n_service);
			if (profilesList == null || profilesList.length == 0) {
				tcpProfilesHash.put(this.reportingName, new Hashtable());
				return;
			}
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
				// Slot 13 is always null.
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
				// Slot 33 is always null.
				String ackaggressiveperiod = null;
				String ackonpush = tcpProfile.get_ackonpush();
				String dynamicreceivebuffering = tcpProfile.get_dynamicreceivebuffering();
				String rstmaxack = tcpProfile.get_rstmaxack();
				String ecn = tcpProfile.get_ecn();
				String dsack = tcpProfile.get_dsack();
				String frto = tcpProfile.get_frto();
				
				// Forty slots in the order of the assignments above: window scaling and congestion
				// values at 0-12, flavor at 14, keep-alive at 17-21, mptcp at 22-25, and the flag
				// settings at 26-39.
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
				
				// A later profile with the same name replaces the earlier one in this table.
				currProfilesList.put(name, tcpProf);
			}
			tcpProfilesHash.put(this.reportingName, currProfilesList);
		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}

	private void setHttpProfiles(nitro_service n_service){
		try {
			// HTTP profiles keyed by name, each a 28-slot list.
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
				
				// Slot 0 and slots 10-15 are the null placeholders. The read values sit at 1-9
				// (reuse pool through client IP header expression) and 16-27 (connection
				// multiplexing through adaptive timeout).
				ArrayList<Object> httpProf = new ArrayList<Object>();
				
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

	private void setDatabaseProfiles(nitro_service n_service){
		try {
			// Database profiles keyed by name, each with five string slots: KCD account, interpret
			// query, connection multiplexing, stickiness and caching with multiplexing off.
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

	private void setSSLProfiles(nitro_service n_service){
		try{
			// SSL profiles keyed by name, each a 36-slot list.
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
				
				// Layout: profile type at 0, push and trigger settings at 1-8, clear-text port at
				// 9 as an Integer, DH and ERSA at 10-14, session reuse and timeout at 15-16, then
				// the remaining flags to 27, null at 28-31, and the ssl3, tls1, tls11 and tls12
				// settings at 32-35.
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

	private void setDTLSProfiles(nitro_service n_service){
		try {
			// DTLS profiles keyed by name, each with six slots: max record size, max packet size,
			// max retry time, PMTU discovery, terminate session and hello verify request.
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

	private void setDNSProfiles(nitro_service n_service){
		try {
			// Always stores an empty table for this name and makes no request; the session
			// argument is not used.
			Hashtable currProfilesList = new Hashtable();

			dnsProfilesHash.put(this.reportingName, currProfilesList);
			return;

		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}

	private void setAdminPartitions(nitro_service n_service){
		try {
			// Same as setDNSProfiles: an empty table is stored and the session argument is not
			// used.
			Hashtable currProfilesList = new Hashtable();

			adminPartitionsHash.put(this.reportingName, currProfilesList);
			return;

		}catch(Exception ep) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(ep));
			ep.printStackTrace();
		}
	}

	private void setSystemUsers(nitro_service n_service){
		try{
			// System users keyed by username, each a six-slot list. An exception is caught without
			// logging.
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
				
				// Slots 0 and 3 are always null. The prompt string, timeout, logging and external
				// auth fill 1, 2, 4 and 5.
				String clientcrtlabel = null;
				String promptstring = profile.get_promptstring();
				Long timeout = profile.get_timeout();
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

	private void setSystemGroups(nitro_service n_service){
		try{
			// System groups keyed by group name. Prompt string and timeout fill slots 0-1; slots
			// 2-3 are always null. Exceptions are caught without logging.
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
				Long timeout = profile.get_timeout();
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

	private void setCommandPolicies(nitro_service n_service){
		try{
			// Command policies keyed by policy name, each holding the action and the command spec.
			// Exceptions are caught without logging.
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

	private void setAuthLocalPolicy(nitro_service n_service){
		try{
			// Local authentication policies keyed by name, each holding the request action and the
			// rule. Exceptions are caught without logging.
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

	private void setAuthRadiusPolicy(nitro_service n_service){
		try{
			// RADIUS policies keyed by name, with the same two-slot request action and rule layout
			// as the local policies.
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

	private void setAuthRadiusServers(nitro_service client) {

		try {
			// RADIUS action objects keyed by action name, each an 18-slot list running from server
			// name to default authentication group. Exceptions are caught without logging.
			com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiusaction[] servers = com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiusaction
			.get(client);

			if(servers == null || servers.length == 0) {
				authRadiusServersHash.put(reportingName, new Hashtable());
				return;
			}
			Hashtable serversHash = new Hashtable();
			
			// Null entries and entries without a name are skipped by the nested checks below,
			// instead of with continue as in the collectors above.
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
			authRadiusServersHash.put(reportingName, serversHash);

		} catch (Exception e) {
			;

		}

	}

	private void setAuthLdapPolicy(nitro_service client) {

		try {
			// LDAP policies keyed by name, each holding the request action and the rule.
			// Exceptions are caught without logging.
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

	private void setAuthLdapServers(nitro_service client) {

		try {
			// LDAP action objects keyed by name, each a 21-slot list. Slot 18 is always null;
			// server port at 3 is an Integer and max referrals at 17 a Long.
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

	private void setAuthTacacsPolicy(nitro_service client) {

		try {
			// TACACS policies keyed by name, each holding the request action and the rule.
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

	private void setAuthTacacsServers(nitro_service client) {

		try {
			// TACACS action objects keyed by name, each with six slots: server IP, port, auth
			// timeout, authorization, accounting and default authentication group.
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

	private void setSnmpCommunity(nitro_service client) {

		try {
			// SNMP communities keyed by community name, each holding a one-slot list with the
			// permissions.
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
					
					// Traps are keyed by their td value, and only values above zero qualify, so a
					// trap with a null or 0 td is left out. Two traps with the same td collapse
					// into one entry, the later one.
					if(td != null && td > 0) {
						// The key is the decimal text of td, e.g. td 3 becomes "3", so readers
						// look it up with a String, not a Long.
						String key = new StringBuffer().append(td.longValue()).append("").toString(); 
						String trapclass = null;

						trapclass = trap.get_trapclass();
						
						String version = trap.get_version();

						String trapdestination = trap.get_trapdestination();

						Integer destport = trap.get_destport();

						String srcip = trap.get_srcip();

						String severity = trap.get_severity();

						String communityname = trap.get_communityname();
						
						
						// Seven slots: trap class, version, destination, destination port, source
						// IP, severity and community name.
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

					// A manager is keyed by its ipaddress. If that is null the ip value is used
					// instead, and a manager with neither is skipped.
					key = manager.get_ipaddress();
					
					if(key == null) {
						key = manager.get_ip();
					}
					
					if(key != null) {
						String netmask = null;

						netmask = manager.get_netmask();
						
						Integer domainresolveretry = manager.get_domainresolveretry();
						
						String domain = manager.get_domain();

						// Three slots: netmask, domain resolve retry and domain.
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

	private void setSnmpAlarms(nitro_service client) {

		try {
			// SNMP alarms keyed by trap name, each holding threshold, normal value, severity,
			// logging and state.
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

	private void setSnmpViews(nitro_service client) {

		try {
			// SNMP views keyed by name, each holding subtree, type, storage type and status.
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

	private void setSnmpGroups(nitro_service client) {

		try {
			// SNMP groups keyed by name, each holding security level, read view name, storage type
			// and status.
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

	private void setSnmpUsers(nitro_service client) {

		try {
			// SNMP users keyed by name, each with six slots: group, auth type, privacy type,
			// engine id, storage type and status.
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

	private void setAppFlowCollectors(nitro_service client) {

		try {
			// AppFlow collectors keyed by name, each holding address, port and net profile.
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

	private void setAppFlowPolicies(nitro_service client) {

		try {
			// AppFlow policies keyed by name, each holding rule and action; slot 2 is always null.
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

	private void setAppFlowActions(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			// AppFlow actions keyed by name. The collector list in slot 0 is a String array.
			appflowaction objs[] = appflowaction.get(srv);
			if (objs == null || objs.length == 0) {
				appFlowActionsHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (appflowaction obj : objs) {
				if (obj == null) continue;
				String key = obj.get_name();
                if (key == null) continue;
				String typekey = key;
                
                String[] field0 = obj.get_collectors();
                Long field1 = obj.get_referencecount();
                String field2 = obj.get_clientsidemeasurements();
                // Slot 3 is always null. The reference count in slot 1 is a Long and the
                // client-side measurements setting is in slot 2.
                Object field3 = null;
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
						
				table.put(typekey, attrHash);	
			}
			appFlowActionsHash.put(reportingName, table);
            }
		catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setAppFlowPolicyLabels(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		try {
			appflowpolicylabel objs[] = appflowpolicylabel.get(srv);
			if (objs == null || objs.length == 0) {
				appFlowPolicyLabelsHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (appflowpolicylabel obj : objs) {
				if (obj == null) continue;
				// Policy labels are keyed by get_policyname, not by a label name, so two labels
				// reporting the same policy name share one entry.
				String key = obj.get_policyname();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_policylabeltype();
                // Slot 1 holds a fixed "-". The priority is a Long in slot 2.
                String field1 = "-";
                Long field2 = obj.get_priority();
                String field3 = obj.get_gotopriorityexpression();
                String field4 = obj.get_invoke_labelname();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
						
				table.put(typekey, attrHash);	
			}
			appFlowPolicyLabelsHash.put(reportingName, table);
        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkIps(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		try {
			nsip objs[] = nsip.get(srv);
			if (objs == null || objs.length == 0) {
				networkIpsHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nsip obj : objs) {
				if (obj == null) continue;
				// NITRO IP entries keyed by IP address, each a 26-slot list.
				String key = obj.get_ipaddress();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_netmask();
				// Slot 1 holds the IP type as a String array. Readers expecting a single string at
				// that index need to handle the array.
				String[] field1 = obj.get_iptype();	//array
				Long field2 = obj.get_vrid();
				String field3 = obj.get_icmpresponse();
				String field4 = obj.get_arpresponse();
				Long field5 = obj.get_td();
				String field6 = obj.get_state();
				String field7 = obj.get_arp();
				String field8 = obj.get_vserver();
				String field9 = obj.get_icmp();
				String field10 = obj.get_dynamicrouting();
				String field11 = obj.get_hostroute();
				String field12 = obj.get_hostrtgw();
				Integer field13 = obj.get_metric();
				String field14 = obj.get_ospflsatype();
				String field15 = obj.get_ospf();
				String field16 = obj.get_vserverrhilevel();
				String field17 = obj.get_vserverrhimode();
				String field18 = obj.get_mgmtaccess();
				String field19 = obj.get_telnet();
				String field20 = obj.get_ssh();
				String field21 = obj.get_gui();
				String field22 = obj.get_restrictaccess();
				String field23 = obj.get_ftp();
				String field24 = obj.get_snmp();
				// Slot 25 is always null. Traffic domain sits at 5 and the management access flags
				// at 18-24.
				Object field25 = null;
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
				attrHash.add(field14);
				attrHash.add(field15);
				attrHash.add(field16);
				attrHash.add(field17);
				attrHash.add(field18);
				attrHash.add(field19);
				attrHash.add(field20);
				attrHash.add(field21);
				attrHash.add(field22);
				attrHash.add(field23);
				attrHash.add(field24);
				attrHash.add(field25);
						
				table.put(typekey, attrHash);	
			}
			networkIpsHash.put(reportingName, table);
        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkInterfaces(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			Interface objs[] = Interface.get(srv);
			if (objs == null || objs.length == 0) {
				networkInterfacesHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (Interface obj : objs) {
				if (obj == null) continue;
				// Interfaces are keyed by their id string.
				String key = obj.get_id();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_speed();
                String field1 = obj.get_duplex();
                String field2 = obj.get_flowctl();
                Long field3 = obj.get_mtu();
                String field4 = obj.get_autoneg();
                String field5 = obj.get_hamonitor();
                String field6 = obj.get_tagall();
                String field7 = obj.get_ifalias();
                Long field8 = obj.get_throughput();
                Long field9 = obj.get_bandwidthhigh();
                Long field10 = obj.get_bandwidthnormal();
                String field11 = obj.get_lldpmode();
                Long field12 = obj.get_lacppriority();
                String field13 = obj.get_mac();
                String field14 = obj.get_vmac();
                String field15 = obj.get_vmac6();
                Object field16 = null;
                String field17 = obj.get_state();
                
				// The stored list has thirteen slots, speed through LACP priority, in the order of
				// field0 to field12.
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
						
				table.put(typekey, attrHash);	
			}
			networkInterfacesHash.put(reportingName, table);
        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkVLANs(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			vlan objs[] = vlan.get(srv);
			if (objs == null || objs.length == 0) {
				networkVlansHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (vlan obj : objs) {
				if (obj == null) continue;
				// VLANs are keyed by a Long id, unlike traffic domains and VXLANs, which convert
				// their ids to Strings. A lookup here needs a Long key.
				Long key = obj.get_id();
                if (key == null) continue;
				Long typekey = key;
                
                // Slots 0 and 4 are always null. Slot 1 holds the tagged flag as a Boolean, not as
                // "Yes"/"No".
                String[] field0 = null;
                Boolean field1 = obj.get_tagged();
                Long field2 = obj.get_mtu();
                String field3 = obj.get_ipv6dynamicrouting();
                Object field4 = null;
                String field5 = obj.get_aliasname();
                String field6 = obj.get_linklocalipv6addr();
                Long field7 = obj.get_vlantd();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
						
				table.put(typekey, attrHash);	
			}
			networkVlansHash.put(reportingName, table);
        }
			catch (Exception e) {
            logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkTrafficDomain(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
        try {
			nstrafficdomain objs[] = nstrafficdomain.get(srv);
			if (objs == null || objs.length == 0) {
				networkTrafficDomainHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nstrafficdomain obj : objs) {
				if (obj == null) continue;
				// Traffic domains with a null or non-positive td are skipped. Example: td 0 is
				// left out, and td 5 is stored under "5".
				Long tmp = obj.get_td();
                String typekey = "";
                if ((tmp == null) || (tmp <= 0)) continue;
				else typekey = tmp + "";							
                
                String field0 = obj.get_state();
                String field1 = obj.get_aliasname();
                String field2 = obj.get_vmac();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
						
				table.put(typekey, attrHash);	
			}
			networkTrafficDomainHash.put(reportingName, table);
		}	
        catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

	private void setNetworkSimpleAcl(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			nssimpleacl objs[] = nssimpleacl.get(srv);
			if (objs == null || objs.length == 0) {
				networkSimpleAclHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nssimpleacl obj : objs) {
				if (obj == null) continue;
				// Simple ACLs keyed by ACL name, with action, source IP, protocol, destination
				// port and traffic domain.
				String key = obj.get_aclname();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_aclaction();
                String field1 = obj.get_srcip();
                String field2 = obj.get_protocol();
                Integer field3 = obj.get_destport();
                Long field4 = obj.get_td();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
						
				table.put(typekey, attrHash);	
			}
			networkSimpleAclHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkPbr(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
		try {
			nspbr objs[] = nspbr.get(srv);
			if (objs == null || objs.length == 0) {
				networkPbrHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nspbr obj : objs) {
				if (obj == null) continue;
				// PBR entries keyed by name, each a 23-slot list: action, state and td at 0-2,
				// source MAC at 3, and protocol and port/IP match values and operators at 5-14.
				String key = obj.get_name();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_action();
                String field1 = obj.get_state();
                Long field2 = obj.get_td();
                String field3 = obj.get_srcmac();
                // Slots 4 and 21 are always null. VLAN, VXLAN, interface, priority, next hop and
                // tunnel name fill 15-20, and the monitor name fills 22.
                Object field4 = null;
                String field5 = obj.get_protocol();
                Long field6 = obj.get_protocolnumber();
                String field7 = obj.get_srcportval();
                String field8 = obj.get_srcportop();
                String field9 = obj.get_destportval();
                String field10 = obj.get_destportop();
                String field11 = obj.get_srcipval();
                String field12 = obj.get_srcipop();
                String field13 = obj.get_destipval();
                String field14 = obj.get_destipop();
                Long field15 = obj.get_vlan();
                Long field16 = obj.get_vxlan();
                String field17 = obj.get_Interface();
                Long field18 = obj.get_priority();
                String field19 = obj.get_nexthopval();
                String field20 = obj.get_iptunnelname();
                Object field21 = null;
                String field22 = obj.get_monitor();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
				attrHash.add(field14);
				attrHash.add(field15);
				attrHash.add(field16);
				attrHash.add(field17);
				attrHash.add(field18);
				attrHash.add(field19);
				attrHash.add(field20);
				attrHash.add(field21);
				attrHash.add(field22);
						
				table.put(typekey, attrHash);	
			}
			networkPbrHash.put(reportingName, table);

        }
			catch (Exception e) {
            logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkPbr6(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
		try {
			nspbr6 objs[] = nspbr6.get(srv);
			if (objs == null || objs.length == 0) {
				networkPbr6Hash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nspbr6 obj : objs) {
				if (obj == null) continue;
				String key = obj.get_name();
                if (key == null) continue;
				String typekey = key;
                                
                String field0 = obj.get_action();
                String field1 = obj.get_state();
                Long field2 = obj.get_td();
                String field3 = obj.get_srcmac();
                Object field4 = null;
                String field5 = obj.get_protocol();
                Long field6 = obj.get_protocolnumber();
                String field7 = obj.get_srcportval();
                String field8 = obj.get_srcportop();
                String field9 = obj.get_destportval();
                String field10 = obj.get_destportop();
                // Same layout as the IPv4 PBR table, but slots 11 and 13 hold the IPv6 source and
                // destination values.
                String field11 = obj.get_srcipv6val();
                String field12 = obj.get_srcipop();
                String field13 = obj.get_destipv6val();
                String field14 = obj.get_destipop();
                Long field15 = obj.get_vlan();
                Long field16 = obj.get_vxlan();
                String field17 = obj.get_Interface();
                Long field18 = obj.get_priority();
                String field19 = obj.get_nexthopval();
                // Slots 4, 20 and 21 are always null here. In the IPv4 table slot 20 holds the
                // tunnel name.
                Object field20 = null;
                Object field21 = null;
                String field22 = obj.get_monitor();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
				attrHash.add(field14);
				attrHash.add(field15);
				attrHash.add(field16);
				attrHash.add(field17);
				attrHash.add(field18);
				attrHash.add(field19);
				attrHash.add(field20);
				attrHash.add(field21);
				attrHash.add(field22);
						
				table.put(typekey, attrHash);	
			}
			networkPbr6Hash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkRpcNodes(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
		try {
			nsrpcnode objs[] = nsrpcnode.get(srv);
			if (objs == null || objs.length == 0) {
				networkRpcNodeHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nsrpcnode obj : objs) {
				if (obj == null) continue;
				// RPC nodes keyed by IP address, each holding source IP and the secure setting.
				String key = obj.get_ipaddress();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_srcip();
                String field1 = obj.get_secure();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
						
				table.put(typekey, attrHash);	
			}
			networkRpcNodeHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkChannels(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		try {
			channel objs[] = channel.get(srv);
			if (objs == null || objs.length == 0) {
				networkChannelsHash.put(reportingName, new Hashtable());		
				return; 
			}		
			Hashtable table = new Hashtable();
			for (channel obj : objs) {
				if (obj == null) continue;
				// Channels keyed by id, each a 14-slot list from device name to actual flow
				// control; slot 13 is always null.
				String key = obj.get_id();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_devicename();
                String field1 = obj.get_ifalias();
                String field2 = obj.get_hamonitor();
                String field3 = obj.get_state();
                String field4 = obj.get_reqspeed();
                String field5 = obj.get_tagall();
                Long field6 = obj.get_mtu();
                String field7 = obj.get_mac();
                Long field8 = obj.get_throughput();
                Long field9 = obj.get_bandwidthhigh();
                Long field10 = obj.get_bandwidthnormal();
                String field11 = obj.get_speed();
                String field12 = obj.get_actflowctl();
                Object field13 = null;
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
						
				table.put(typekey, attrHash);	
			}
			networkChannelsHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkVxlans(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		try {
			vxlan objs[] = vxlan.get(srv);
			if (objs == null || objs.length == 0) {
				networkVxlansHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (vxlan obj : objs) {
				if (obj == null) continue;
				Long key = obj.get_id();
                String typekey = "";
                // VXLANs with a null or non-positive id are skipped; id 10 is stored under "10".
                if ((key == null) || (key <= 0)) continue;
				else typekey = key + "";
                
                Integer field0 = obj.get_port();
                // Slots 1-4 are always null, between the port at 0 and the VLAN at 5.
                Object field1 = null;
                Object field2 = null;
                Object field3 = null;
                Object field4 = null;
                Long field5 = obj.get_vlan();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
						
				table.put(typekey, attrHash);	
			}
			networkVxlansHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkRoutes(nitro_service remoteNsService){
		// The table is created before the try, so the empty case stores this same still-empty
		// object.
		Hashtable networkRoutesHashObj = new Hashtable();

		try{
			route[] routes = route.get(remoteNsService);
			if ((routes==null) || routes.length ==0) {
				networkRoutesHash.put(reportingName, networkRoutesHashObj);
				return;
			}
			
			// Only routes with a non-null network are kept, since the network string becomes the
			// key.
			for (route route : routes) {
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
					// The four routing-protocol flags become "Yes", "No" or "-". The td value
					// stored in slot 5 is held in a variable named vxLanId.
					String  ospf       =  this.getBooleanAsYesOrNo( route.get_ospf() ) ;    // returns yes or no
					String  rip        =  this.getBooleanAsYesOrNo( route.get_rip()) ;  
					String  bgp        =  this.getBooleanAsYesOrNo( route.get_bgp() ) ; 
					String  isis       =  this.getBooleanAsYesOrNo( route.get_isis() ) ;
					String msr         =  route.get_msr() ;
					
					
					// Eleven slots: netmask, gateway, distance, weight, cost, td, the four
					// protocol flags and msr. The network itself is only the key.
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
					
					// Keyed by network alone, so a later route with the same network value
					// replaces the earlier entry.
					networkRoutesHashObj.put(network, alObj);
				}
			}
			
		
			networkRoutesHash.put(reportingName, networkRoutesHashObj);
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}

	private void setAuditingSyslogParams(nitro_service remoteNsService){
		
		try{
			// Syslog parameters are one object, stored as a ten-slot list. A null result stores an
			// empty list.
			auditsyslogparams auditsyslogparamsObj = auditsyslogparams.get(remoteNsService);
			if ( auditsyslogparamsObj == null) {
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
			
			// Slot 3 holds the log levels as a String array. Here the date format comes before it
			// at slot 2; the action table below uses a different order.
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
			// Syslog policies keyed by name, each holding rule and action. The empty case stores
			// the table created before the try.
			auditsyslogpolicy[] auditsyslogpolicyArr = auditsyslogpolicy.get(remoteNsService);
			
			if ( (auditsyslogpolicyArr== null) || auditsyslogpolicyArr.length==0) {
				auditSysLogPoliciesHash.put(reportingName, auditAuditSysLogPoliciesHashObj);
				return;
			}
			
			for (auditsyslogpolicy auditsyslogpolicyObj :  auditsyslogpolicyArr) {
				
				if ( 
						 (auditsyslogpolicyObj != null)
					 && (auditsyslogpolicyObj.get_name() != null)
				   ){
					String name   = auditsyslogpolicyObj.get_name();
					String rule   = auditsyslogpolicyObj.get_rule();
					String action = auditsyslogpolicyObj.get_action();
					
					ArrayList alObj = new ArrayList();
					alObj.add(rule);
					alObj.add(action);
					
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
					
					// In the action lists the log-level array is at slot 2 and the date format at
					// 3, the reverse of the parameter list. Logfacility, timezone and tcp follow
					// at 4-6.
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
			// Authentication virtual servers keyed by name, each a 39-slot list with the name
			// itself left out.
			authenticationvserver[] authenticationvserverArry =authenticationvserver.get(remoteNsService);
			if ((authenticationvserverArry==null)  || authenticationvserverArry.length==0){
				authVServersHash.put(reportingName, authVirtualServerHashObj);
				return;
			} 

			for (authenticationvserver authenticationvserverObj : authenticationvserverArry) {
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

					// Layout from 0: address, value, port, service type, type, state and status at
					// 0-6, the redirect and authentication settings at 7-13, the null slot at 14,
					// then policy through group extraction at 15-38.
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
			authVServersHash.put(reportingName, authVirtualServerHashObj);
			
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}
	}

	private void setLBVirtualServers(nitro_service nsObj){
	
		Hashtable LBVServerHashObj = new Hashtable();
		
		try {
			// LB virtual servers keyed by name. A null or empty array stores the table created
			// before the try.
			lbvserver[] list = lbvserver.get(nsObj);
			
			if ((list==null) || list.length==0) {
				lbVirtualServersHash.put(this.reportingName,	LBVServerHashObj); 
				return;
			}
				
			for (lbvserver obj : list ) {	
				// Besides null names, empty names are rejected here too, which the collectors
				// above don't do.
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
						
						// Seventeen slots. The trailing numbers count positions from 1, so
						// ippattern, marked 3, is at index 2 and health, marked 17, at index 16.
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
			// LB services keyed by name, skipping null or empty names. The empty case stores the
			// table created before the try.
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
						
						// Sixteen slots, with the address at 0, state at 1, port at 3 as an
						// Integer, and max client and max request at 14-15.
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
			// Service groups keyed by group name, skipping null or empty names.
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
					
					
					// Fourteen slots. Here the trailing numbers are zero-based: cacheType, marked
					// 2, is at index 2.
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
			// Monitors keyed by monitor name, skipping null or empty names. Each entry is a
			// 26-slot list.
			lbmonitor[] monitorsList = lbmonitor.get(nsObj);
			
			if ((monitorsList==null)  || monitorsList.length==0){
				lbMonitorsHash.put(this.reportingName,	LBMonitorHash); 
				return;
			}
		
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
					
					// The list order doesn't follow the read order at the end: reverse is at 21,
					// transparent 22, lrtm 23, secure 24 and iptunnel 25. Slot 13 holds
					// get_resptimeoutthresh and slot 14 get_alertretries.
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

	private void setLBServers(nitro_service nsObj){ 
		Hashtable LBServerHashObj = new Hashtable();

		try{
		
		// LB servers keyed by name, each holding address, state and td.
		server[] serversarray = server.get(nsObj);
		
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
		
		lbServersHash.put(this.reportingName,	LBServerHashObj); 
	
		}catch(Exception e){
			logToErrorFile("ERROR" , "CtxNsConfigTestBase" , EgInstallInfo.getStackTraceAsString(e) );	
			e.printStackTrace();
		}
	}

	private void setLBPersistencyGroups(nitro_service nservice) {
		try {
			// Persistency groups keyed by name, skipping null or empty names. Each holds new name,
			// persistence type, timeout, backup persistence and backup timeout.
			lbgroup[] lbpersisGrps = lbgroup.get(nservice);
			if (lbpersisGrps == null || lbpersisGrps.length == 0) {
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

						ArrayList configVal = new ArrayList();
						configVal.add(newname);
						configVal.add(persistencetype);
						configVal.add(timeout);
						configVal.add(persistencebackup);
						configVal.add(backuppersistencetimeout);

						ht.put(name, configVal);
					}
				}
			}
			lbPersistencyGroupsHash.put(reportingName, ht);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	private void setCSVirtualServers(nitro_service nservice) {
		try {
			// Content-switching virtual servers keyed by name, each a 13-slot list.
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
						// Slot 1 is always null. Address, pattern, mask and port follow at 2-5,
						// and the appflow log setting is last at 12.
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
					// Labels are keyed by get_invoke_labelname, and each holds a one-slot list
					// with the label type.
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
					// CS policies keyed by policy name, each holding action, log action, URL, rule
					// and domain.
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
					// CS actions keyed by name, each holding the target expression and the target
					// LB virtual server.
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
					// Cache-redirection virtual servers keyed by name, each with twelve slots from
					// current state to cache virtual server.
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
						// Slots 0 and 1 are always null; only the rule at slot 2 is read from the
						// device.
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
					// Name servers keyed by IP. Slot 3 holds the local flag as a Boolean.
					String ip = hcd.get_ip();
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
					// A records keyed by host name. A later record for the same host name replaces
					// the earlier one in this table.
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
					// CNAME records keyed by alias, each holding canonical name, TTL and auth
					// type.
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
					// MX records keyed by domain, each holding exchanger, TTL, auth type and
					// preference. A domain with several MX records keeps the last one read.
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
					// NS records keyed by name server, with the domain in slot 0, then TTL and
					// auth type.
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
					// SOA records keyed by origin server, each with nine slots from domain through
					// minimum. Serial, TTL and the timers are Long values.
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
					// AAAA records keyed by host name, each holding IPv6 address, TTL, auth type
					// and virtual server name.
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

	private void setGSLBParameters(nitro_service nservice) {
		try {
			// GSLB parameters are one object stored as a six-slot list. A null result stores an
			// empty list.
			gslbparameter arr = gslbparameter.get(nservice);
			if (arr == null) {
				gslbParameterHash.put(reportingName, new ArrayList());
				return;
			}

			Long ldnsentrytimeout = arr.get_ldnsentrytimeout();
			Long rtttolerance = arr.get_rtttolerance();
			String ldnsmask = arr.get_ldnsmask();
			Long v6ldnsmasklen = arr.get_v6ldnsmasklen();
			String dropldnsreq = arr.get_dropldnsreq();
			String[] ldnsprobeorder = arr.get_ldnsprobeorder();

			// Slot 5 holds the LDNS probe order as a String array.
			ArrayList configVal = new ArrayList();
			configVal.add(ldnsentrytimeout);
			configVal.add(rtttolerance);
			configVal.add(ldnsmask);
			configVal.add(v6ldnsmasklen);
			configVal.add(dropldnsreq);
			configVal.add(ldnsprobeorder);
			
			gslbParameterHash.put(reportingName, configVal);
		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the Tested GSLB VServers on the given NS
	 * 
	 * @param ns NS on which the GSLB VServers needs to be fetched
	 */
	private void setGSLBVServers(nitro_service ns)
	{
			try
			{
				// Tables are keyed by virtual server name; entries that are null or have a null
				// name are skipped.
				gslbvserver[] tempGSLBVServers = gslbvserver.get(ns);
			
				if(tempGSLBVServers == null || tempGSLBVServers.length == 0)
				{
					gslbVirtualServersHash.put(reportingName,new Hashtable());
					return;
				}

				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempGSLBVServers.length;i++)
				{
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
                        		// Slot 26 is always null, as are 31 and 32 further down.
                        		Object netprofile = null;
                        		String sitepersistence = tempGSLBVServers[i].get_sitepersistence();
                        		String comment = tempGSLBVServers[i].get_comment();
                        		String vsvrbindsvcip = tempGSLBVServers[i].get_vsvrbindsvcip();
                        		Integer vsvrbindsvcport = tempGSLBVServers[i].get_vsvrbindsvcport();
                        		Object policysuffix = null;
                        		Object priority = null;


					// 33 slots from service type to the priority placeholder. Status at 2 and
					// bound service port at 30 are Integers.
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

					tempHash.put(vserverName,tempArr);
				}

				gslbVirtualServersHash.put(reportingName,tempHash);
			}
			catch(Exception e)
			{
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
				// GSLB services keyed by service name, each a 23-slot list.
				gslbservice[] tempGSLBServices = gslbservice.get(ns);
			
				if(tempGSLBServices == null || tempGSLBServices.length == 0)
				{
					gslbServicesHash.put(reportingName,new Hashtable());
					return;
				}

			
				Hashtable tempHash = new Hashtable();
				for(int i=0;i<tempGSLBServices.length;i++)
				{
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

					// Order: gslb and site at 0-1, address fields and ports at 2-7, limits at
					// 8-10, then state, client IP settings, site persistence and prefix, timeouts,
					// preferred location, bandwidth, downstate flush, CNAME entry and comment.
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
				// GSLB sites keyed by site name, each a 12-slot list.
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
                        		// Slot 11 is always null. Site type through trigger monitor fill
                        		// 0-10.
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
				// Certificate-key pairs keyed by their certkey name.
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
                        		// Slot 7 is always null. Days to expiration sits at 6 as an
                        		// Integer and the linked cert-key name at 8.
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
				// SSL services keyed by service name, each a 27-slot list.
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
					if(servicename == null)
						continue;


                        		// Initialize all the parameters.
                        		String dh = tempSSLServices[i].get_dh();
                        		String dhfile = tempSSLServices[i].get_dhfile();
                        		Long dhcount = tempSSLServices[i].get_dhcount();
                        		// Slot 3 is always null. The protocol flags ssl2 through tls12 sit
                        		// at 15-19.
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

					// The DTLS and SSL profile names are the last two slots, 25 and 26.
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
				// SSL service groups keyed by group name, each a 31-slot list.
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
					if(servicegroupname == null)
						continue;


                        		// Initialize all the parameters.
                        		String dh = tempSSLSvcGrp[i].get_dh();
                        		String dhfile = tempSSLSvcGrp[i].get_dhfile();
                        		Long dhcount = tempSSLSvcGrp[i].get_dhcount();
                        		// Slot 3 is always null, like the same slot in the SSL service
                        		// lists.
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
                        		// Slots 19-21 are always null. The ssl2, ssl3 and tls1 settings
                        		// sit at 16-18.
                        		Object tls11 = null;
                        		Object tls12 = null;
                        		Object dtlsv1 = null;
                        		String serverauth = tempSSLSvcGrp[i].get_serverauth();
                        		String commonname = tempSSLSvcGrp[i].get_commonname();
                        		String ocspcheck = tempSSLSvcGrp[i].get_ocspcheck();
                        		String crlcheck = tempSSLSvcGrp[i].get_crlcheck();
                        		String servicename = tempSSLSvcGrp[i].get_servicename();
                        		Boolean ca = tempSSLSvcGrp[i].get_ca();
                        		Boolean snicert = tempSSLSvcGrp[i].get_snicert();
                        		String sendclosenotify = tempSSLSvcGrp[i].get_sendclosenotify();
                        		String sslprofile = tempSSLSvcGrp[i].get_sslprofile();

					// The CA and SNI-cert flags at 27-28 are Booleans; the other read values are
					// Strings or Longs.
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
				// VPN virtual servers keyed by name. Unlike the other collectors, this one trims
				// the name and also skips it when blank.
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
					// Example: a name of "  " is skipped, while " vs1 " is kept and stored
					// untrimmed, since the trim is only used for the test.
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
				
					// 21 slots; 0, 3, 7-10 and 16 are always null. Address and port are at 1-2,
					// and state and device certificate at 19-20.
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
				// VPN parameters are one object stored as a 26-slot list. A null result stores an
				// empty list.
				vpnparameter vpnparameters = vpnparameter.get(ns);
			
				if(vpnparameters == null)
				{
					vpnParameterHash.put(reportingName,new ArrayList());
					return;
				}

			
				// Slots 9-12 and 25 are always null. Client configuration at slot 23 is a String
				// array.
				ArrayList vpnParamValues = new ArrayList();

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
                        	String[] clientConfiguration = vpnparameters.get_clientconfiguration();
                        	String clientChoices = vpnparameters.get_clientchoices();
                        	Object appent = null;
                        	

				vpnParamValues.add(emailHome);
				vpnParamValues.add(sessTimeout);
				vpnParamValues.add(clientIdletimeoutWarning);
				vpnParamValues.add(sso);
				vpnParamValues.add(ssoCredential);
				vpnParamValues.add(windowsAutoLogon);
				vpnParamValues.add(splitTunnel);
				vpnParamValues.add(localLanAccess);
				vpnParamValues.add(windowsClientType);
				vpnParamValues.add(dnsServer);
				vpnParamValues.add(dnsSuffix);
				vpnParamValues.add(proxyHost);
				vpnParamValues.add(proxyOverride);
				vpnParamValues.add(clientlessVpnMode);
				vpnParamValues.add(clientlessModeUrlEncoding);
				vpnParamValues.add(clientlessPersistentCookie);
				vpnParamValues.add(kcdAccount);
				vpnParamValues.add(clientCleanupPrompt);
				vpnParamValues.add(uiTheme);
				vpnParamValues.add(loginScript);
				vpnParamValues.add(logoutScript);
				vpnParamValues.add(appTokenTimeout);
				vpnParamValues.add(mdxTokenTimeout);
				vpnParamValues.add(clientConfiguration);
				vpnParamValues.add(clientChoices);
				vpnParamValues.add(appent);

				vpnParameterHash.put(reportingName,vpnParamValues);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR","CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
	}

    /**
     * Installs process-wide SSL defaults once. It registers the provider, points the URL handler
     * property at it, and sets a default socket factory and hostname verifier on the
     * com.sun.net.ssl HttpsURLConnection.
     */
    private void installSSL()
    {
        // Serializes installers; the isSslDone check in the constructor happens before this lock
        // is taken.
        synchronized(sslSynch)
        {
            try
            {
                // Security.addProvider is JVM-wide, so this affects all code in the process, not
                // only NITRO requests.
                Security.addProvider(new Provider());
                String urlHandler = "com.sun.net.ssl.internal.www.protocol";
                // System property read by the URL machinery when it resolves protocol handlers; it
                // too is process-wide.
                System.setProperty("java.protocol.handler.pkgs", urlHandler);

                SSLSocketFactory sslocketfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                KeyStore keystore = null;
                KeyManager[] akeymanager = null;
                // No key managers are supplied, so no client certificate is presented. The trust
                // decisions are made by MyX509TrustManager.
                TrustManager atrustmanager[] = {new MyX509TrustManager()};
                // The context is built with the trust manager above and a fresh SecureRandom.
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(akeymanager, atrustmanager, new java.security.SecureRandom());
                // The default factory and the MyHostnameVerifier set below apply to HTTPS
                // connections created afterwards through this HttpsURLConnection class.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                // The flag is set only at the end, so an exception anywhere above leaves it false
                // and a later constructor retries.
                isSslDone = true;
            } catch (Exception e)
            {
                logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
                e.printStackTrace();

            }
        }
    }

    /**
		 * Returns "Yes" or "No" for the given value, or "-" when it is null.
		 */
    protected String getBooleanAsYesOrNo(Boolean value) {
        // Example: Boolean.TRUE gives "Yes", Boolean.FALSE gives "No", and null gives "-". This is
        // the three-way encoding used in the flag slots of the license, mode and feature lists.
        String str = "-";
        if(value == null) {
            return str;
        }

        if(value.booleanValue()) {
            str = "Yes";
        } else {
            str = "No";
        }
        return str;
    }

    /**
		 * Returns the value rounded to the given number of places, or -5 when
		 * the rounded value is empty or can't be parsed.
		 */
    protected double getParseDoubleValue(double value, int places) {
        // round is inherited and returns a String. Blank output short-circuits to -5, and text
        // that doesn't parse as a double also becomes -5, so -5 marks a failure to the caller.
        String roundedValue = round(value, places);
        if (roundedValue==null||roundedValue.trim().length()==0)
            return -5;
        double doubleValue=-5;
        try
        {
            doubleValue = Double.parseDouble(roundedValue.trim());
        }
        catch(Exception e)
        {
            doubleValue = -5;
        }

        return doubleValue;
    }

    private void setSTAServerBinding(nitro_service s) {
        try {
            // Secure Ticket Authority bindings keyed by STA server, each holding auth id and
            // address type.
            vpnglobal_staserver_binding[ ] staServerBinding = vpnglobal_staserver_binding.get(s);

            if(staServerBinding == null || staServerBinding.length == 0) {
                staServerBindingHash.put(reportingName, new Hashtable());
                return;
            }

            //To lookup the staServer key and collect the additional information associated with the sta Server key
            Hashtable staserverHash = new Hashtable();
            // Indexed loop over the array; null entries and entries without a server are skipped
            // like in the other collectors.
            int k = staServerBinding.length;

            for(int i = 0; i < k; i++) {
                System.out.println("k: " + i);
                vpnglobal_staserver_binding sta = staServerBinding[i];
                // get the name
                if(sta != null) {
                    String staserver = sta.get_staserver();
                    if(staserver != null) {
                        String staAuthId = sta.get_staauthid();
                        String staAddrType = sta.get_staaddresstype();
                        ArrayList valueList = new ArrayList();
                        valueList.add(staAuthId);
                        valueList.add(staAddrType);
                        staserverHash.put(staserver, valueList);
                    }
                }
            }

            staServerBindingHash.put(reportingName, staserverHash);

        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }

    private void setIntranetApp(nitro_service s) {

        try {
            // Intranet applications keyed by name, each an 11-slot list.
            vpnintranetapplication[ ] intranetApp = vpnintranetapplication.get(s);

            if(intranetApp == null || intranetApp.length == 0) {
                intranetAppsHash.put(reportingName, new Hashtable());
                return;
            }

            Hashtable intarnetAppHash = new Hashtable();
            int k = intranetApp.length;

            for(int i = 0; i < k; i++) {
                vpnintranetapplication app = intranetApp[i];

                // get the name
                if(app != null) {
                    String intranetapplication = app.get_intranetapplication();

                    if(intranetapplication != null) {
                        String protocol = app.get_protocol();
                        String destip = app.get_destip();
                        String netmask = app.get_netmask();
                        String iprange = app.get_iprange();
                        String hostname = app.get_hostname();
                        String[ ] clientapplication = app.get_clientapplication();
                        String spoofiip = app.get_spoofiip();
                        String destport = app.get_destport();
                        String interception = app.get_interception();
                        String srcip = app.get_srcip();
                        Integer srcport = app.get_srcport();

                        // Slot 5 holds the client application list as a String array, and slot 10
                        // the source port as an Integer.
                        ArrayList valueList = new ArrayList();
                        valueList.add(protocol);
                        valueList.add(destip);
                        valueList.add(netmask);
                        valueList.add(iprange);
                        valueList.add(hostname);
                        valueList.add(clientapplication);
                        valueList.add(spoofiip);
                        valueList.add(destport);
                        valueList.add(interception);
                        valueList.add(srcip);
                        valueList.add(srcport);

                        intarnetAppHash.put(intranetapplication, valueList);
                    }
                }

            }
            intranetAppsHash.put(reportingName, intarnetAppHash);

        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }

    private void setBookmark(nitro_service s) {
        try {
            // Bookmarks keyed by URL name, each a nine-slot list.
            vpnurl[ ] vPNBookMark = vpnurl.get(s);
            if(vPNBookMark == null || vPNBookMark.length == 0) {
                bookMarksHash.put(reportingName, new Hashtable());
                return;
            }
            Hashtable bookMarkHash = new Hashtable();
            int k = vPNBookMark.length;

            for(int i = 0; i < k; i++) {
                vpnurl bookmark = vPNBookMark[i];

                // get the name
                if(bookmark != null) {
                    String urlname = bookmark.get_urlname();
                    if(urlname != null) {
                        String linkname = bookmark.get_linkname();
                        String actualurl = bookmark.get_actualurl();
                        // empty slots keep the value list layout
                        String type = null;
                        String clientlessaccess = bookmark.get_clientlessaccess();
                        String comment = bookmark.get_comment();
                        String iconurl = null;
                        Integer gotopriorityexpression = null;
                        String primaryurl = null;
                        String children = null;

                        // Only link name, actual URL, clientless access and comment are read, into
                        // slots 0, 1, 3 and 4. Slots 2 and 5-8 are always null.
                        ArrayList valueList = new ArrayList();
                        valueList.add(linkname);
                        valueList.add(actualurl);
                        valueList.add(type);
                        valueList.add(clientlessaccess);
                        valueList.add(comment);
                        valueList.add(iconurl);
                        valueList.add(gotopriorityexpression);
                        valueList.add(primaryurl);
                        valueList.add(children);
                        bookMarkHash.put(urlname, valueList);
                    }
                }
            }
            bookMarksHash.put(reportingName, bookMarkHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setSessPolicies(nitro_service s) {
        try {
            // Session policies keyed by name, each holding rule and action.
            vpnsessionpolicy[ ] vpnsessionPolicy = vpnsessionpolicy.get(s);

            if(vpnsessionPolicy == null || vpnsessionPolicy.length == 0) {
                sessPoliciesHash.put(reportingName, new ArrayList()); //put a empty list
                return;
            }
            Hashtable sessionPolHash = new Hashtable();
            int k = vpnsessionPolicy.length;
            for(int i = 0; i < k; i++) {
                vpnsessionpolicy SessPolcy = vpnsessionPolicy[i];
                // get the name
                if(SessPolcy != null) {
                    String sessPolName = SessPolcy.get_name();
                    if(sessPolName != null) {
                        String rule = SessPolcy.get_rule();
                        String action = SessPolcy.get_action();

                        // The third slot is always null.
                        ArrayList valueList = new ArrayList();
                        valueList.add(rule);
                        valueList.add(action);
                        valueList.add(null);

                        sessionPolHash.put(sessPolName, valueList);
                    }
                }
            }
            sessPoliciesHash.put(reportingName, sessionPolHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setSessActions(nitro_service s) {
        try {
            // Session actions keyed by name, each a 26-slot list.
            vpnsessionaction[ ] sessionActions = vpnsessionaction.get(s);

            if(sessionActions == null || sessionActions.length == 0) {
                sessActionsHash.put(reportingName, new ArrayList()); //put a empty list
                return;
            }

            Hashtable sessionActionHash = new Hashtable();
            int k = sessionActions.length;

            for(int i = 0; i < k; i++) {
                vpnsessionaction sessAction = sessionActions[i];
                // get the name
                if(sessAction != null) {
                    String sessActionName = sessAction.get_name();
                    if(sessActionName != null) {
                        String emailhome = sessAction.get_emailhome();
                        Long sesstimeout = sessAction.get_sesstimeout();
                        Long clientidletimeout = sessAction.get_clientidletimeout();
                        String sso = sessAction.get_sso();
                        String ssocredential = sessAction.get_ssocredential();
                        String windowsautologon = sessAction.get_windowsautologon();
                        String splittunnel = sessAction.get_splittunnel();
                        String locallanaccess = sessAction.get_locallanaccess();
                        String windowsclienttype = sessAction.get_windowsclienttype();
                        // empty slots keep the value list layout
                        Integer clientkeepalive = null;
                        Integer proxyip = null;
                        String wihome = null;
                        String winicaccess = null;
                        String clientlessvpnmode = sessAction.get_clientlessvpnmode();
                        String clientlessmodeurlencoding = sessAction.get_clientlessmodeurlencoding();
                        String clientlesspersistentcookie = sessAction.get_clientlesspersistentcookie();
                        String kcdaccount = sessAction.get_kcdaccount();
                        String clientcleanupprompt = sessAction.get_clientcleanupprompt();
                        Integer sesstimeoutlocal = null;
                        String loginscript = sessAction.get_loginscript();
                        String logoutscript = sessAction.get_logoutscript();
                        String splitdns = null;
                        String allprotocolbypass = null;
                        String[ ] clientconfiguration = sessAction.get_clientconfiguration();
                        String clientchoices = sessAction.get_clientchoices();
                        String reasonformessage = null;

                        // Slots 9-12, 18, 21, 22 and 25 are always null. Client configuration at
                        // 23 is a String array and the session timeout at 1 a Long.
                        ArrayList valueList = new ArrayList();
                        valueList.add(emailhome);
                        valueList.add(sesstimeout);
                        valueList.add(clientidletimeout);
                        valueList.add(sso);
                        valueList.add(ssocredential);
                        valueList.add(windowsautologon);
                        valueList.add(splittunnel);
                        valueList.add(locallanaccess);
                        valueList.add(windowsclienttype);
                        valueList.add(clientkeepalive);
                        valueList.add(proxyip);
                        valueList.add(wihome);
                        valueList.add(winicaccess);
                        valueList.add(clientlessvpnmode);
                        valueList.add(clientlessmodeurlencoding);
                        valueList.add(clientlesspersistentcookie);
                        valueList.add(kcdaccount);
                        valueList.add(clientcleanupprompt);
                        valueList.add(sesstimeoutlocal);
                        valueList.add(loginscript);
                        valueList.add(logoutscript);
                        valueList.add(splitdns);
                        valueList.add(allprotocolbypass);
                        valueList.add(clientconfiguration);
                        valueList.add(clientchoices);
                        valueList.add(reasonformessage);

                        sessionActionHash.put(sessActionName, valueList);
                    }
                }
            }
            sessActionsHash.put(reportingName, sessionActionHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setResponderPolicies(nitro_service s) {
        try {
            // Responder policies keyed by name, each a seven-slot list.
            responderpolicy[ ] responderPolcy = responderpolicy.get(s);

            if(responderPolcy == null || responderPolcy.length == 0) {
                responderPoliciesHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }
            Hashtable responderPolicyHash = new Hashtable();
            int k = responderPolcy.length;
            for(int i = 0; i < k; i++) {
                responderpolicy responPolicy = responderPolcy[i];
                // get the name
                if(responPolicy != null) {
                    String responderPolname = responPolicy.get_name();
                    if(responderPolname != null) {
                        String rule = responPolicy.get_rule();
                        String action = responPolicy.get_action();
                        String logaction = responPolicy.get_logaction();
                        String appflowaction = responPolicy.get_appflowaction();
                        String undefaction = responPolicy.get_undefaction();
                        String comment = responPolicy.get_comment();

                        // Slot 2 is always null. Log action, appflow action, undefined action and
                        // comment follow at 3-6.
                        ArrayList valueList = new ArrayList();
                        valueList.add(rule);
                        valueList.add(action);
                        valueList.add(null);
                        valueList.add(logaction);
                        valueList.add(appflowaction);
                        valueList.add(undefaction);
                        valueList.add(comment);
                        responderPolicyHash.put(responderPolname, valueList);
                    }
                }
            }
            responderPoliciesHash.put(reportingName, responderPolicyHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setResponderActions(nitro_service s) {
        try {
            // Responder actions keyed by name, holding type and target at 0-1, null at 2, and
            // comment at 3.
            responderaction[ ] responderActions = responderaction.get(s);

            if(responderActions == null || responderActions.length == 0) {
                responderActionsHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }

            Hashtable responderActionHash = new Hashtable();
            int k = responderActions.length;
            for(int i = 0; i < k; i++) {
                responderaction resAct = responderActions[i];
                // get the name
                if(resAct != null) {
                    String responderActName = resAct.get_name();
                    if(responderActName != null) {
                        String Action_type = resAct.get_type();
                        String target = resAct.get_target();
                        String comment = resAct.get_comment();

                        ArrayList valueList = new ArrayList();
                        valueList.add(Action_type);
                        valueList.add(target);
                        valueList.add(null);
                        valueList.add(comment);

                        responderActionHash.put(responderActName, valueList);
                    }
                }
            }
            responderActionsHash.put(reportingName, responderActionHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setRewritePolicies(nitro_service s) {
        try {
            // Rewrite policies keyed by name: rule, action, null, log action, undefined action and
            // comment.
            rewritepolicy[ ] insertPolicies = rewritepolicy.get(s);

            if(insertPolicies == null || insertPolicies.length == 0) {
                rewritePoliciesHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }
            Hashtable rewritePolicyHash = new Hashtable();
            int k = insertPolicies.length;

            for(int i = 0; i < k; i++) {
                rewritepolicy rewPolcy = insertPolicies[i];
                // get the name
                if(rewPolcy != null) {
                    String rewritePolName = rewPolcy.get_name();
                    if(rewritePolName != null) {
                        String rule = rewPolcy.get_rule();
                        String action = rewPolcy.get_action();
                        String logaction = rewPolcy.get_logaction();
                        String undefaction = rewPolcy.get_undefaction();
                        String comment = rewPolcy.get_comment();

                        // Slot 2 is always null, like in the responder policy lists, so rule and
                        // action stay at 0-1.
                        ArrayList valueList = new ArrayList();
                        valueList.add(rule);
                        valueList.add(action);
                        valueList.add(null);
                        valueList.add(logaction);
                        valueList.add(undefaction);
                        valueList.add(comment);
                        rewritePolicyHash.put(rewritePolName, valueList);
                    }
                }
            }
            rewritePoliciesHash.put(reportingName, rewritePolicyHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setRewriteActions(nitro_service s) {
        try {
            // Rewrite actions keyed by name: type, target, string builder expression and comment.
            rewriteaction[ ] insertActions = rewriteaction.get(s);
            if(insertActions == null || insertActions.length == 0) {
                rewriteActionsHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }
            Hashtable rewriteActionHash = new Hashtable();
            int k = insertActions.length;
            for(int i = 0; i < k; i++) {

                rewriteaction rewAction = insertActions[i];
                // get the name
                if(rewAction != null) {
                    String rewriteActionName = rewAction.get_name();
                    if(rewriteActionName != null) {

                        String Action_type = rewAction.get_type();
                        String target = rewAction.get_target();
                        String builder = rewAction.get_stringbuilderexpr();
                        String comment = rewAction.get_comment();

                        // Unlike the responder action lists, slot 2 here holds a read value, the
                        // string builder expression, not null.
                        ArrayList valueList = new ArrayList();
                        valueList.add(Action_type);
                        valueList.add(target);
                        valueList.add(builder);
                        valueList.add(comment);
                        rewriteActionHash.put(rewriteActionName, valueList);
                    }
                }
            }
            rewriteActionsHash.put(reportingName, rewriteActionHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /**
     * Polls the connection thread until it is done or NITRO_API_TIMEOUT seconds of measured sleep
     * have passed. It returns true on done. On timeout it interrupts the thread, gives it about 50
     * ms, stops it and returns false.
     */
    private boolean checkForTimeout(CtxNsConnectionThread connectThd) {
        // hits sums the measured length of each sleep, not the planned wait, so sleeps that run
        // longer count in full.
        long hits = 0;
        long hitWait = 200;
        //keep track of the timeout period in milliseconds.
        timeout = NITRO_API_TIMEOUT * 1000;

        // Worked case with timeout 120000: each pass sleeps about 200 ms. Once hits reaches 119900
        // the next wait shrinks to 100, and after that sleep hits reaches 120000 and the first
        // exit fires.
        while (true) {
            long checkTime = System.currentTimeMillis();
            // The done flag is checked only after a sleep, so even a thread that is already done
            // costs one wait of about hitWait.
            suspendForPeriod(hitWait);
            if (connectThd.done)
                return true;
            // The duration is measured around the sleep because suspendForPeriod can run longer
            // than asked when it raises short waits to the minimum sleep.
            long dur = System.currentTimeMillis() - checkTime;
            //keep track of how long we're waiting so we can timeout if required.
            hits += dur;
            //give up after the timeout interval, or if the clock went backwards.
            if (hits >= timeout || dur < 0) {
                System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded inside if loop ... " + hits);
                //drop this thread
                connectThd.interrupt();
                Thread.currentThread().yield();
                try
                {
                    Thread.currentThread().sleep(50);
                }
                catch (Exception e){}
                // Thread.stop ends the thread by throwing ThreadDeath inside it.
                connectThd.stop();
                return false;
            }

            // Shortens the last wait to the time left. Example: with 150 ms remaining, hitWait
            // drops from 200 to 150, so the total doesn't overshoot by a full step.
            hitWait = (timeout - hits < hitWait) ? (timeout - hits) : hitWait;
            // Reached when no time remains before the hits check fires. It drops the thread the
            // same way as the branch above.
            if (hitWait <= 0)
            {
                //TOO LONG.  BREAK OUT.
                //drop this thread
                connectThd.interrupt();
                Thread.currentThread().yield();
                try
                {
                    Thread.currentThread().sleep(50);
                }
                catch (Exception e){}
                connectThd.stop();
                System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded ... " + hits);
                return false;
            }
        }

    }

    /**
     * Sleeps until wakeUp milliseconds after the call, sleeping again for the remainder if a sleep
     * ends early or is interrupted. Interruptions are printed and do not end the wait.
     */
    private void suspendForPeriod(long wakeUp)
    {
        // The end time is fixed up front, so repeated sleeps can't push the deadline later.
        long stop = System.currentTimeMillis() + wakeUp;
        long rem = wakeUp;
        while (rem > 0)
        {
            // A remainder below EgAgentCommon.minimumSleep is raised to it, so the total can
            // exceed wakeUp by up to that amount.
            if (rem < EgAgentCommon.minimumSleep) rem = EgAgentCommon.minimumSleep;
            try
            {
                Thread.sleep(rem);
            }
            catch (Exception e){System.out.println(e); }
            // Recomputed from the clock after each sleep. The loop ends once the deadline has
            // passed, because rem is then zero or negative.
            rem = stop -  System.currentTimeMillis();
        }
        return;
    }

    /**
	 * Prints "Hello World!" when run.
	 * 
	 * @param args
	 *            the command line arguments
	 */
    public static void main(String[ ] args) {
        // Prints "Hello World!" to the terminal window.
        System.out.println("Hello World!");
    }
}
